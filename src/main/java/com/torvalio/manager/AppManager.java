/*
 * Application subclass that registers lifecycle callbacks at startup. It also offers a network
 * check that keeps prompting until the device is online or the user cancels.
 */
package com.torvalio.manager;

import com.torvalio.activity.R;

import lifecycle.AppLifecycleCallbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppManager extends Application {
    private static AppManager instance;

    /**
     * Returns the stored instance, creating one with the constructor when none is stored yet.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }
    public boolean checkNetworkConnection(final Activity activity, final boolean finishOnFailure) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network gives null info, which counts as disconnected, as does a
        // network that is neither connected nor connecting.
        boolean connected = (networkInfo != null) && networkInfo.isConnectedOrConnecting();
        if (!connected) {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.network_connection_error)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reruns the check, which opens another dialog if the device is
                            // still offline; its return value is dropped.
                            checkNetworkConnection(activity, finishOnFailure);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves the activity through onBackPressed only when
                            // finishOnFailure is set; otherwise the dialog just closes.
                            if (finishOnFailure) {
                                activity.onBackPressed();
                            }
                        }
                    }).show();
        }
        // The result is returned at once while the dialog is still open, so callers see false
        // before the user chooses.
        return connected;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // One object is registered for both activity lifecycle and component callbacks.
        AppLifecycleCallbacks appCallbacks = new AppLifecycleCallbacks();
        registerActivityLifecycleCallbacks(appCallbacks);
        registerComponentCallbacks(appCallbacks);
    }
}
