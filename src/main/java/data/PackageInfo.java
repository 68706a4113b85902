/*
 * Plain state of one package, with public fields that the list screens read and the caller changes
 * directly.
 */
package data;

/**
 * One puzzle package: a folder of images under the "packages" assets, with its description and
 * its download state.
 */
public class PackageInfo {
    public String name;
    public String title;
    public String description;
    public int imageCount;
    /**
     * Position of the package in the list that shows it.
     */
    public int index;
    public boolean available;
    public boolean selected;
    public boolean downloaded;
    /**
     * Together with downloaded, this picks the grid's size text and buttons.
     */
    public boolean downloading;
    /**
     * Percent received while downloading.
     */
    public float progress;
    public float sizeMb;
}
