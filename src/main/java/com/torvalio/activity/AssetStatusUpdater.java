/*
 * Applies one asset pack state update to the matching package entry and its on-screen row. The
 * pack is looked up by name, first in the activity's package list and then in its pending
 * downloads. The status code decides how progress, the downloading and downloaded flags, the
 * pending list and the row-view map change. The row is then redrawn through the package adapter if
 * a view is still mapped for the pack. Because it shows toasts and updates views, it has to run on
 * the UI thread.
 */
package com.torvalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackState;

import data.PackageInfo;
import prefs.PreferenceKeys;

class AssetStatusUpdater implements Runnable {
    final PackStateListener holder;
    final AssetPackState packState;

    AssetStatusUpdater(PackStateListener listener, AssetPackState state) {
        holder = listener;
        packState = state;
    }

    @Override
    public void run() {
        PackageInfo pack = PackageManagementActivity.findPackage(packState.name(), holder.activity.packages);
        // A pack found in neither list is ignored entirely, including the view refresh.
        if (pack == null) {
            pack = PackageManagementActivity.findPackage(packState.name(), holder.activity.pendingDownloads);
        }

        if (pack != null) {
            boolean remove = false;
            switch (packState.status()) {
                case 1:
                    Log.i("Puzzle", "Pending");
                    pack.progress = 0.0F;
                    pack.downloading = true;
                    break;
                case 2:
                    long totalBytes = packState.totalBytesToDownload();
                    long bytesDownloaded = packState.bytesDownloaded();
                    // The division is done in double, so 2,500,000 of 10,000,000 bytes gives 25.0;
                    // a zero total yields NaN or infinity instead of throwing.
                    double percentDone = 100.0 * (double) bytesDownloaded / (double) totalBytes;
                    pack.progress = (float) percentDone;
                    pack.downloading = true;
                    Log.i("Puzzle", "PercentDone=" + String.format("%.2f", pack.progress));
                    break;
                case 3:
                    Log.i("Puzzle", "AssetPackStatus.TRANSFERRING");
                    break;
                case 4:
                    // Once the download finishes, progress holds the pack size from toMegabytes
                    // rather than a percentage.
                    pack.progress = PackageManagementActivity.toMegabytes(packState.totalBytesToDownload());
                    pack.downloaded = true;
                    pack.downloading = false;
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.package_download_completed), Toast.LENGTH_SHORT).show();
                    // The completion flag is saved with commit, which writes synchronously, so it
                    // is stored before the pack leaves the pending list.
                    String key = PreferenceKeys.buildKey("Package", pack.name, "Downloaded");
                    SharedPreferences.Editor editor = holder.activity.getApplicationContext()
                            .getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
                    editor.putString(key, "Downloaded");
                    editor.commit();
                    // The row view is kept until after the refresh below, so the finished row gets
                    // one last redraw before its mapping is dropped.
                    remove = true;
                    holder.activity.pendingDownloads.remove(pack);
                    break;
                case 5:
                    Log.e("Puzzle", String.valueOf(packState.errorCode()));
                    pack.progress = PackageManagementActivity.toMegabytes(packState.totalBytesToDownload());
                    pack.downloading = false;
                    // Removing the view here means the refresh after the switch finds nothing and
                    // skips this row.
                    holder.activity.downloadViews.remove(pack.name);
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.package_download_error), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Log.e("Puzzle", "Request canceled");
                    pack.progress = PackageManagementActivity.toMegabytes(packState.totalBytesToDownload());
                    pack.downloading = false;
                    holder.activity.downloadViews.remove(pack.name);
                    break;
                case 7:
                    // Ask once for permission to download over mobile data
                    if (!holder.activity.downloading) {
                        holder.activity.assetPackManager.showCellularDataConfirmation(holder.activity).addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer resultCode) {
                                if (resultCode == Activity.RESULT_OK) {
                                    Log.d("Puzzle", "Confirmation dialog has been accepted.");
                                } else if (resultCode == Activity.RESULT_CANCELED) {
                                    Log.d("Puzzle", "Confirmation dialog has been denied by the user.");
                                    PackageInfo pack = PackageManagementActivity.findPackage(packState.name(), holder.activity.pendingDownloads);
                                    if (pack != null) {
                                        pack.progress = PackageManagementActivity.toMegabytes(packState.totalBytesToDownload());
                                        pack.downloading = false;
                                        holder.activity.downloadViews.remove(pack.name);
                                    }
                                }

                            }
                        });
                        holder.activity.downloading = true;
                    }
                    break;
                case 8:
                    Log.d("Puzzle", "AssetPackStatus.NOT_INSTALLED");
                    break;
                default:
                    break;
            }

            // pack.index is the adapter position at which the view is redrawn.
            View packageView = holder.activity.downloadViews.get(pack.name);
            if (packageView != null) {
                holder.activity.packageAdapter.updateItem(pack.index, packageView);
            }

            if (remove) {
                holder.activity.downloadViews.remove(pack.name);
            }
        }

    }
}
