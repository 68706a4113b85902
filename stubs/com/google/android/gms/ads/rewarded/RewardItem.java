package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's RewardItem: the reward of a rewarded ad, always 1 "reward". */
public interface RewardItem {
    default int getAmount() {
        // Fixed values here; the SDK's come from the ad unit.
        return 1;
    }

    default String getType() {
        return "reward";
    }
}
