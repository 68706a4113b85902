package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the User Messaging Platform's ConsentForm: an AlertDialog asking for consent to personalized ads. */
public class ConsentForm {
    private final ConsentInformation info;

    ConsentForm(Context context) {
        info = new ConsentInformation(context);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Asks with a plain AlertDialog of two buttons, not the real library's web form; either
        // answer reports success with a null error.
        new AlertDialog.Builder(activity)
                .setMessage("This app and its partners would like to use your data to show personalized ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(1, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(2, listener))
                .show();
    }

    private void answer(int type, OnConsentFormDismissedListener listener) {
        info.storeConsent(type);
        listener.onConsentFormDismissed(null);
    }
}
