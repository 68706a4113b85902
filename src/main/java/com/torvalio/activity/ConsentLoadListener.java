package com.torvalio.activity;

import android.view.View;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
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
        if (homeActivity.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            consentForm.show(
                homeActivity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError consentFormError) {
                            // A fresh pair of listeners reloads the form after dismissal, so the
                            // status is checked again and the form reappears while it stays required.
                            UserMessagingPlatform.loadConsentForm(homeActivity, new ConsentLoadListener(homeActivity), new ConsentFailureListener(homeActivity));
                        }
                    });
        } else if (homeActivity.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || homeActivity.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            HomeActivity.applyGdprConsent(homeActivity);
            homeActivity.privacyIcon.setVisibility(View.VISIBLE);
        }
    }
}
