/*
 * Answers device questions from the configuration and system settings.
 */
package util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * A tablet is a device whose smallest width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The splash is skipped where the device's animations are turned off.
     */
    public static boolean shouldSkipSplash(Context context) {
        // When the setting is unset, the default of 1.0 applies and the splash is shown. Only an
        // exact scale of 0 skips it.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0F) == 0.0F;
    }
}
