package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdLoadCallback: no-op hooks for the outcome of loading an ad. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
