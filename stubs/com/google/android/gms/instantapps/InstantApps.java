package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for Google Play Instant's InstantApps: the install prompt opens the app's Play Store page. */
public class InstantApps {
    private InstantApps() {
    }

    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        // postInstallIntent, requestCode and referrer are ignored here, unlike in the SDK.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
        return true;
    }
}
