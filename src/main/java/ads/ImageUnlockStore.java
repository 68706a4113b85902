/*
 * Stores one boolean flag per package and image in the same null-named shared preferences as the
 * package state. An image with no flag counts as locked.
 */
package ads;

import android.content.Context;

import prefs.PreferenceKeys;

/**
 * Remembers which images of each package are unlocked.
 */
public class ImageUnlockStore {

    private static String key(String packageName, int imageNumber) {
        // For example, ("Demo", 2) gives the key "Unlocked_Demo_2".
        return PreferenceKeys.buildKey("Unlocked", packageName, String.valueOf(imageNumber));
    }

    public static boolean isUnlocked(Context context, String packageName, int imageNumber) {
        return context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE)
                .getBoolean(key(packageName, imageNumber), false);
    }

    /**
     * The flag is only ever set to true here; nothing in this class locks an image again.
     */
    public static void unlock(Context context, String packageName, int imageNumber) {
        context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit()
                .putBoolean(key(packageName, imageNumber), true).commit();
    }
}
