/*
 * Maps a mode to a side length.
 */
package util;

/**
 * Side, in tiles, of the square board of each puzzle mode.
 */
public class GridSizes {

    public static int getGridSize(int mode) {
        switch (mode) {
            case 1:
                return 2;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                // Mode 3, and every mode not listed above, gets a side of 3.
                return 3;
        }
    }
}
