/*
 * Builds preference keys from parts.
 */
package prefs;

/**
 * Builds the keys the app stores its state under.
 */
public class PreferenceKeys {

    /**
     * Joins the parts with "_"; ("Package", "Birds", "Downloaded") gives "Package_Birds_Downloaded".
     */
    public static String buildKey(String... parts) {
        // Nothing is escaped, so parts that contain "_" can collide. ("a_b", "c") and ("a", "b_c")
        // both give "a_b_c".
        return String.join("_", parts);
    }
}
