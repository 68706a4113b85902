/*
 * Maps modes to labels and bar slots.
 */
package util;

/**
 * Puzzle modes: their labels, and the mode of each progress bar of the puzzle panel.
 */
public class PuzzleModes {
    private static final String[] LABELS = {"", "2x2", "3x4", "3x3", "4x4", "5x5", "6x6"};
    /**
     * Mode of progress bar slot - 3, in the order ImagePuzzle lists its bars: 3x3, 4x4, 3x4,
     * 5x5, 6x6, drawable (2x2).
     */
    private static final int[] BAR_MODES = {3, 4, 2, 5, 6, 1};

    public static int barMode(int slot) {
        // Slots start at 3. Slot 5 reads index 2, which is mode 2 (3x4). Slots outside 3 to 8
        // throw.
        return BAR_MODES[slot - 3];
    }

    public static String label(int mode) {
        // The mode indexes the array directly, so any mode outside 0 to 6 throws.
        return LABELS[mode];
    }
}
