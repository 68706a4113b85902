package com.torvalio.activity;

import consent.ConsentFailureCallback;
import consent.ConsentResult;

/**
 * Load failures are ignored, and the activity passed in is not kept.
 */
class ConsentFailureListener implements ConsentFailureCallback {
    ConsentFailureListener(HomeActivity activity) { }

    @Override
    public void onConsentFormLoadFailure(ConsentResult consentResult) {
    }
}
