/*
 * Handles the result of a pack-state query for one named asset pack. On success it asks the asset
 * pack manager to fetch that pack and logs its download size. On failure it shows a dialog whose
 * confirm button reruns the query for the same pack through DownloadConfirmListener, which
 * attaches a new instance of this callback.
 */
package com.torvalio.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

class AssetDownloadCallback implements OnCompleteListener<AssetPackStates> {
    final PackageManagementActivity activity;
    final String packName;

    @Override
    public void onComplete(Task<AssetPackStates> taskResult) {
        if (taskResult.isSuccessful()) {
            try {
                // The state is read before the pack name is passed to fetch, and its size is only
                // logged.
                AssetPackState state = taskResult.getResult().packStates().get(packName);
                ArrayList<String> asset = new ArrayList<>();
                asset.add(packName);
                activity.assetPackManager.fetch(asset);
                Log.d("AssetDelivery", "AssetDelivery" + state.totalBytesToDownload());
            } catch (RuntimeExecutionException exception) {
                // The toast uses the localized message and falls back to the plain message; with
                // both null no toast appears, but the log line below still runs and writes "null".
                if (exception.getLocalizedMessage() != null) {
                    Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (exception.getMessage() != null) {
                    Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_LONG).show();
                }

                Log.d("AssetDelivery", String.valueOf(exception.getMessage()));
            }
        } else {
            // Tapping outside cannot dismiss this dialog; the negative button has no listener, so
            // it only closes the dialog and ends the retry loop.
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(android.R.string.dialog_alert_title))
                    .setMessage(activity.getString(2131624058)).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(2131624059, new DownloadConfirmListener(activity, packName)).setNegativeButton(2131623972, null).show();
        }

    }

    AssetDownloadCallback(PackageManagementActivity activity, String packName) {
        this.activity = activity;
        this.packName = packName;
    }
}
