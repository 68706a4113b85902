/*
 * Each getConsentInformation call builds a new ConsentInformation, and loadConsentForm posts
 * either callback to the main looper rather than calling it directly.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the User Messaging Platform's UserMessagingPlatform: gives the consent information and loads the consent form. */
public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        if (getConsentInformation(context).isConsentFormAvailable()) {
            ConsentForm form = new ConsentForm(context);
            main.post(() -> onSuccess.onConsentFormLoadSuccess(form));
        } else {
            main.post(() -> onFailure.onConsentFormLoadFailure(new FormError(3, "No consent form is available.")));
        }
    }
}
