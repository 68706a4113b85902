/*
 * Home screen of a puzzle app that asks for ad consent through Google's User Messaging Platform,
 * then opens puzzles, prompts an instant-app install or shares a store link. onCreate and settings
 * both run requestConsentInfo, which stores a ConsentInformation in the shared field and loads the
 * consent form when one is available. applyGdprConsent reads that same field to pass GDPR settings
 * to AdColony, so it needs requestConsentInfo to have run first.
 */
package com.torvalio.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.AdManager;
import diagnostics.DiagnosticsController;

public class HomeActivity extends FragmentActivity {

   public ImageView privacyIcon;
   ConsentInformation consentInformation;
   public int puzzleMode = 1;
   public static final int INSTALL_REQUEST_CODE = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.home_activity);
      // The consent update runs asynchronously, so the status check below reads the status known
      // before its callback fires.
      requestConsentInfo();

      // enable diagnostics, crash reporting and analytics when no consent is required
      if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
         DiagnosticsController.getInstance().setEnabled(true);
         FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
         FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
      }
   }

   public void play(View view) {
      Intent intent = new Intent(HomeActivity.this, PackageManagementActivity.class);
      startActivity(intent, ActivityOptions.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
   }

   public void install(View view) {
      // The two flags make the installed app start in a fresh task at this screen, replacing any
      // existing task.
      Intent postInstallIntent = new Intent(HomeActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      InstantApps.showInstallPrompt(HomeActivity.this, postInstallIntent, INSTALL_REQUEST_CODE, "InstantApp");

   }

   public void settings(View view) {
      // Clearing the stored consent before asking again lets the consent form be shown once more.
      consentInformation.reset();
      requestConsentInfo();
   }

   //share app
   public void shareApp(View view) {
      // Any failure while building or starting the chooser is caught and only logged under the
      // "Puzzle" tag.
      try {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_SUBJECT, HomeActivity.this.getResources().getString(R.string.app_name));
         intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n");
         startActivity(Intent.createChooser(intent, "choose one"));
      } catch (Exception e) {
         Log.d("Puzzle", e.getMessage());
      }
   }

   /**
    * The debug settings make the test device with the configured hashed ID appear to be in the
    * EEA, so the consent form can be shown there.
    */
   private void requestConsentInfo() {
      // for debugging ease
      ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId(getString(R.string.testDeviceId))
            .build();
      ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .setTagForUnderAgeOfConsent(AdManager.getInstance(this).tagForUnderAgeOfConsent)
            .build();
      // The field is reassigned on every call, so applyGdprConsent and onCreate read the most
      // recently fetched instance.
      consentInformation = UserMessagingPlatform.getConsentInformation(this);
      consentInformation.requestConsentInfoUpdate(this,
            params,
            () -> {
               // A form is loaded only when one is available; an update error is just logged and
               // nothing else happens.
               if (consentInformation.isConsentFormAvailable()) {
                  loadForm();
               }
            }, (FormError formError) -> Log.d("Puzzle", formError.getMessage())
      );
   }

   static void applyGdprConsent(HomeActivity activity) {
      boolean gdprState;
      // gdprState is true only when getConsentType() returns 2.
      if (activity.consentInformation.getConsentType() == 2) {
         gdprState = true;
      } else {
         gdprState = false;
      }
      // The consent string is set to the same value whatever gdprState is; only the
      // framework-required flag depends on the consent type.
      AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
      appOptions.setPrivacyFrameworkRequired("GDPR", gdprState);
      appOptions.setPrivacyConsentString("GDPR", "1");
   }

   private void loadForm() {
      UserMessagingPlatform.loadConsentForm(this, new ConsentLoadListener(this), new ConsentFailureListener(this));
   }
}
