package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics: one instance holding whether collection is enabled.
 * Collection starts off (as when the manifest turns automatic collection off) so the app's consent call shows.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean enabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Held in memory only; the real setting persists across app restarts.
        this.enabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return enabled;
    }
}
