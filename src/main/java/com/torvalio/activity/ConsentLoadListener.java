package com.torvalio.activity;

import android.view.View;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Handles a loaded consent form for HomeActivity.
 */
class ConsentLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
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
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError consentFormError) {
                            HomeActivity activity = homeActivity;
                            // A fresh pair of listeners reloads the form after dismissal, so the
                            // status is checked again and the form reappears while it stays 2.
                            ConsentLoadListener loadListener = new ConsentLoadListener(activity);
                            ConsentFailureListener failureListener = new ConsentFailureListener(activity);
                            UserMessagingPlatform.loadConsentForm(activity, loadListener, failureListener);
                        }
                    });
        } else if (homeActivity.consentInformation.getConsentStatus() == 3 || homeActivity.consentInformation.getConsentStatus() == 0) {
            HomeActivity.applyGdprConsent(homeActivity);
            homeActivity.imageView.setVisibility(View.VISIBLE);
        }
    }
}
