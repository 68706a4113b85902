package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics' FirebaseAnalytics: one instance holding whether collection is enabled.
 * Collection starts off (as when the manifest turns automatic collection off) so the app's consent call shows.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private volatile boolean enabled;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Held in memory only; the real setting persists across app restarts.
        this.enabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return enabled;
    }
}
