package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the User Messaging Platform's ConsentInformation: consent status, consent type and form
 * availability kept in SharedPreferences ("ump"); an update decides by (debug) geography whether consent is needed.
 */
public class ConsentInformation {
    /** EU 27 plus IS, LI, NO (the EEA), plus GB, which the real service also treats as needing consent. */
    private static final Set<String> EEA = Set.of("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump", Context.MODE_PRIVATE);
    }

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    /** 0 unknown, 1 personalized, 2 non-personalized. */
    public int getConsentType() {
        return prefs.getInt("type", 0);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean("formAvailable", false);
    }

    public void reset() {
        prefs.edit().clear().apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // The real library asks Google's server, which judges region from the request; here only
        // debug settings and the device locale's country decide, and the under-age tag is never
        // read.
        boolean inEea = isInEea(activity, params == null ? null : params.debugSettings);
        if (inEea) {
            int status = getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            prefs.edit().putInt("status", status).putBoolean("formAvailable", true).apply();
        } else {
            prefs.edit().putInt("status", ConsentStatus.NOT_REQUIRED).putBoolean("formAvailable", false).apply();
        }
        // Success is always posted and onFailure is never called, whereas the real update can
        // fail, for example without network.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /** Stores the user's answer to the consent form: status OBTAINED with the given type. */
    void storeConsent(int type) {
        prefs.edit().putInt("status", ConsentStatus.OBTAINED).putInt("type", type).apply();
    }

    private static boolean isInEea(Context context, ConsentDebugSettings debug) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (debug != null && deviceId != null && debug.testDeviceIds.contains(deviceId)) {
            if (debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) {
                return true;
            }
            if (debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA) {
                return false;
            }
        }
        return EEA.contains(Locale.getDefault().getCountry());
    }
}
