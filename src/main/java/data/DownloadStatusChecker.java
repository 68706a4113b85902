/*
 * Keeps package and puzzle state as flat key-value pairs, with keys built by PreferenceKeys. A
 * package counts as downloaded only when its key holds the exact text "Downloaded", and the
 * selection is one string under "Selected_Package". Puzzle keys share a prefix of package, image
 * and mode, so each mode of an image keeps its own tile order and solved flag. restoreTiles fills
 * ImagePuzzle.tileOrder and then calls applyTileOrder, so the array must be allocated first.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.torvalio.activity.ImagePuzzle;
import com.torvalio.activity.R;

import java.util.Locale;

import prefs.PreferenceKeys;

/**
 * Reads and writes the stored state of packages and puzzles, all in the application's default
 * shared preferences: which packages are downloaded and selected, and each puzzle's tile order
 * and solved flag per package, image and mode.
 */
public class DownloadStatusChecker {

    private static SharedPreferences preferences(Context context) {
        // The same null name is used by ImageUnlockStore and by the tests that seed state, so they
        // all read and write one file.
        return context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    public static boolean isDownloaded(Context context, String packageName) {
        String key = PreferenceKeys.buildKey("Package", packageName, "Downloaded");
        // The key for "Birds" is "Package_Birds_Downloaded"; any other stored text, or no value,
        // means not downloaded.
        return "Downloaded".equals(preferences(context).getString(key, null));
    }

    public static boolean isSelected(Context context, String packageName) {
        // The method is called on packageName, so packageName must not be null; when nothing is
        // selected the result is false.
        return packageName.equals(preferences(context).getString("Selected_Package", null));
    }

    /**
     * Prefix of the keys of one puzzle; the tile keys append "tile" and the tile's home index.
     */
    public static String getKeyPrefix(String packageName, int imageNumber, int mode) {
        // For example, ("Demo", 2, 1) gives "Demo_2_1_". The first tile key is then
        // "Demo_2_1_tile0", and the solved key is "Demo_2_1_solved".
        return PreferenceKeys.buildKey(packageName, String.valueOf(imageNumber), String.valueOf(mode)) + "_";
    }

    /**
     * Stores the slot of each tile and whether the puzzle is solved.
     */
    public static void saveState(Context context, boolean solved, String packageName, int imageNumber,
                                 int gridSize, int mode, int[] tileOrder) {
        String prefix = getKeyPrefix(packageName, imageNumber, mode);
        SharedPreferences.Editor editor = preferences(context).edit();
        // One key is written per array entry, so a 3x3 board with nine entries writes tile0
        // through tile8.
        for (int t = 0; t < tileOrder.length; t++) {
            editor.putInt(prefix + "tile" + t, tileOrder[t]);
        }
        editor.putBoolean(prefix + "solved", solved);
        // commit writes synchronously, so the state is on disk before the caller goes on, for
        // example before leaving the puzzle.
        editor.commit();
    }

    public static boolean isSolved(Context context, String packageName, int imageNumber, int mode) {
        return preferences(context).getBoolean(getKeyPrefix(packageName, imageNumber, mode) + "solved", false);
    }

    /**
     * Reads the stored slots into the puzzle's tileOrder (-1 where none is stored) and applies
     * them to its board.
     */
    public static void restoreTiles(ImagePuzzle puzzle, String packageName, int imageNumber, int gridSize, int mode) {
        String prefix = getKeyPrefix(packageName, imageNumber, mode);
        // The puzzle activity serves as the Context.
        SharedPreferences preferences = preferences(puzzle);
        // Reads gridSize squared keys, for example 16 for a side of 4, so tileOrder must hold at
        // least that many entries. Any tile never saved comes back as -1 and is passed to
        // applyTileOrder like that.
        for (int t = 0; t < gridSize * gridSize; t++) {
            puzzle.tileOrder[t] = preferences.getInt(prefix + "tile" + t, -1);
        }
        puzzle.applyTileOrder();
    }

    /**
     * Stores the solved flag, shows the time taken since startTime and opens the panel when it is
     * closed.
     */
    public static void onPuzzleSolved(ImagePuzzle puzzle, String packageName, int imageNumber, long startTime,
                                      boolean panelOpen, int mode, ImagePuzzle.PanelListener panelListener) {
        // This writes the same key that isSolved reads, so the image shows as solved from now on
        // even if the tile order is never saved.
        preferences(puzzle).edit()
                .putBoolean(getKeyPrefix(packageName, imageNumber, mode) + "solved", true)
                .commit();

        // The division truncates: 125900 ms gives 125 s, which is shown as "2:05". Locale.US keeps
        // the digits ASCII on every device.
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        TextView totalScore = puzzle.findViewById(R.id.totalScore);
        totalScore.setText(puzzle.getString(R.string.time_taken,
                String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)));

        // When the panel is already open, only the time text changes.
        if (!panelOpen) {
            panelListener.open();
        }
    }
}
