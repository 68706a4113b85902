package com.torvalio.activity;

import com.google.android.play.core.assetpacks.d_2;

import assetpack.PackStateCallback;

/**
 * Forwards each pack state change to an AssetStatusUpdater run on the activity's UI thread.
 */
class PackStateListener implements PackStateCallback {
    final PackageManagementActivity activity;

    @Override
    public void onPackStateChanged(Object o) {
        d_2 state = (d_2) o;
        activity.runOnUiThread(new AssetStatusUpdater(this, state));
    }

    PackStateListener(PackageManagementActivity activity) {
        super();
        this.activity = activity;
    }
}
