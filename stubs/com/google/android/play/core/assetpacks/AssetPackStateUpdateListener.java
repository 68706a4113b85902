package com.google.android.play.core.assetpacks;

/** Stand-in for Play Asset Delivery's AssetPackStateUpdateListener: told of each change of a pack's state. */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
