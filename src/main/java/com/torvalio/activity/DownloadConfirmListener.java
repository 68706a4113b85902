package com.torvalio.activity;

import android.content.DialogInterface;

import java.util.Collections;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final PackageManagementActivity activity;
    final String packName;

    DownloadConfirmListener(PackageManagementActivity activity, String packName) {
        this.activity = activity;
        this.packName = packName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name passes every entry of packageNames to getPackStates, with packStatusListener as
        // callback. Any other name passes just that pack.
        if (!packName.equals("")) {
            activity.assetPackManager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new AssetDownloadCallback(activity, packName));
        } else {
            activity.assetPackManager.getPackStates(activity.packageNames).addOnCompleteListener(activity.packStatusListener);
        }

    }
}
