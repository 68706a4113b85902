/*
 * Resizes bitmaps to fit a box.
 */
package imaging;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * The bitmap scaled, aspect kept, to the largest size that fits inside width x height.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins. A 200x100 bitmap fit into 100x100 gets min(0.5, 1.0) = 0.5 and
        // becomes 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
