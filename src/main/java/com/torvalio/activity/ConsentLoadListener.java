package com.torvalio.activity;

import android.view.View;

import com.google.android.gms.internal.consent_sdk.zzc;

import consent.ConsentForm;
import consent.ConsentLoadCallback;
import consent.ConsentResult;

/**
 * Handles a loaded consent form for HomeActivity.
 */
class ConsentLoadListener implements ConsentLoadCallback {
    final HomeActivity homeActivity;

    ConsentLoadListener(HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // Consent required: show the form and load it again once dismissed.
        if (homeActivity.consentInformation.getConsentStatus() == 2) {
            consentForm.show(
                homeActivity,
                    new ConsentForm.ConsentFormCallback() {
                        @Override
                        public void onConsentFormDismissed(ConsentResult consentFormError) {
                            HomeActivity activity = homeActivity;
                            // A fresh pair of listeners reloads the form after dismissal, so the
                            // status is checked again and the form reappears while it stays 2.
                            ConsentLoadListener loadListener = new ConsentLoadListener(activity);
                            ConsentFailureListener failureListener = new ConsentFailureListener(activity);
                            zzc.zza(activity).zzb().zza(loadListener, failureListener);
                        }
                    });
        } else if (homeActivity.consentInformation.getConsentStatus() == 3 || homeActivity.consentInformation.getConsentStatus() == 0) {
            HomeActivity.applyGdprConsent(homeActivity);
            homeActivity.imageView.setVisibility(View.VISIBLE);
        }
    }
}
