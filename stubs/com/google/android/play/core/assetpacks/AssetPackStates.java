package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

/** Stand-in for Play Asset Delivery's AssetPackStates: the states of several packs and their total size. */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = Collections.unmodifiableMap(packStates);
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState state : packStates.values()) {
            total += state.totalBytesToDownload();
        }
        return total;
    }
}
