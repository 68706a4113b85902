/*
 * Receives each asset-pack state update and hands it to PackageManagementActivity's UI thread by
 * posting an AssetStatusUpdater built from this listener and the new state.
 */
package com.torvalio.activity;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

class PackStateListener implements AssetPackStateUpdateListener {
    final PackageManagementActivity activity;

    @Override
    public void onStateUpdate(AssetPackState state) {
        activity.runOnUiThread(new AssetStatusUpdater(this, state));
    }

    PackStateListener(PackageManagementActivity activity) {
        super();
        this.activity = activity;
    }
}
