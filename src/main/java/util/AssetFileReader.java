/*
 * Reads texts and images from the app's assets through one shared reader. Every method catches its
 * own read errors, logs them, and returns an empty string or null instead of throwing. Image files
 * are found under packages/<package>/<folder>/<number>.jpg, and package covers under
 * packages/<package>.jpg.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads texts and images from the app's assets.
 */
public class AssetFileReader {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static AssetFileReader instance;

    public static AssetFileReader getInstance() {
        if (instance == null) {
            instance = new AssetFileReader();
        }
        return instance;
    }

    public String readText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB blocks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 no matter what the platform's default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.d("Puzzle", "Cannot read " + path, e);
            // A file that cannot be read gives the same empty string as an empty file.
            return "";
        }
    }

    /**
     * The image packages/packageName/folder/imageNumber.jpg, or null when it cannot be read.
     */
    public Bitmap loadImage(Context context, int imageNumber, String folder, boolean isTestMode, String packageName) {
        String path = "packages/" + packageName + "/" + folder + "/" + imageNumber + ".jpg";
        // The assets are opened through a context created for the app's own package name. A
        // missing package name is handled like an I/O error.
        try (InputStream in = context.createPackageContext(context.getPackageName(), 0).getAssets().open(path)) {
            // decodeStream gives null when the bytes are not a decodable image, so callers get
            // null in that case as well.
            return BitmapFactory.decodeStream(in);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            Log.d("Puzzle", "Cannot read " + path, e);
            return null;
        }
    }

    /**
     * The cover image of a package, packages/packageName.jpg, or null when it cannot be read.
     */
    public Bitmap loadCover(Context context, String packageName) {
        try (InputStream in = context.getAssets().open("packages/" + packageName + ".jpg")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d("Puzzle", "Cannot read the cover of " + packageName, e);
            return null;
        }
    }

    public Bitmap loadDemoImage(Context context, int imageNumber, String folder, boolean isTestMode, String packageName) {
        // Loads the same path and file as loadImage.
        return loadImage(context, imageNumber, folder, isTestMode, packageName);
    }
}
