package com.google.android.ump;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the User Messaging Platform's ConsentDebugSettings: a debug geography for listed test devices. */
public class ConsentDebugSettings {
    final int debugGeography;
    final List<String> testDeviceIds;

    private ConsentDebugSettings(int debugGeography, List<String> testDeviceIds) {
        this.debugGeography = debugGeography;
        this.testDeviceIds = testDeviceIds;
    }

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    public static class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            // These ids are later matched against the raw ANDROID_ID, unlike the real library,
            // whose test ids are hashed.
            testDeviceIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, new ArrayList<>(testDeviceIds));
        }
    }
}
