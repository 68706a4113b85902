/*
 * Holds where one image's file lives in the assets; its fields are public and set directly.
 */
package data;

/**
 * One image of a package: packages/packageName/folder/imageNumber.jpg in the assets.
 */
public class ImageItem {
    public String packageName;
    public String folder;
    /**
     * 1-based number of the image in its package.
     */
    public int imageNumber;
}
