/*
 * Receives the User Messaging Platform's report that the consent form failed to load and does
 * nothing with it; the constructor keeps no reference to the activity it is given.
 */
package com.torvalio.activity;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class ConsentFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    ConsentFailureListener(HomeActivity activity) { }

    @Override
    public void onConsentFormLoadFailure(FormError consentResult) {
    }
}
