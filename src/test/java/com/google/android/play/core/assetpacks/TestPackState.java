/*
 * Builds AssetPackState values for tests. It sits in the library's own package so it can reach the
 * package-private constructor.
 */
package com.google.android.play.core.assetpacks;

/** Makes pack states the stand-in never reports (e.g. FAILED, 5); its constructor is package-private. */
public final class TestPackState {
    private TestPackState() {
    }

    public static AssetPackState of(String name, int status, long bytes, long total) {
        // The name, status and byte counts are passed through unchanged.
        return new AssetPackState(name, status, 0, bytes, total);
    }
}
