package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Asset Delivery's AssetPackManager. A pack is the folder packages/&lt;name&gt; of the app's own
 * assets; its size is the bytes of all files under it. Installed packs are kept in SharedPreferences
 * ("asset_packs"). A download steps PENDING, DOWNLOADING (half), COMPLETED, one step per main-looper message;
 * on a metered network it waits (WAITING_FOR_WIFI) after PENDING until the user accepts mobile data, which
 * is remembered, or until the system reports a default network that is not metered.
 */
public class AssetPackManager {
    static final int PENDING = 1;
    static final int DOWNLOADING = 2;
    static final int COMPLETED = 4;
    static final int CANCELED = 6;
    static final int WAITING_FOR_WIFI = 7;
    static final int NOT_INSTALLED = 8;

    /** One running download; it is live while it is the entry for its pack in {@code downloads}. */
    private static final class Download {
        final String name;
        final long total;
        int status = PENDING;
        long bytes;

        Download(String name, long total) {
            this.name = name;
            this.total = total;
        }

        AssetPackState state() {
            return new AssetPackState(name, status, 0, bytes, total);
        }
    }

    final Context context;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<String, Long> sizes = new HashMap<>();
    private boolean mobileDataAccepted;

    AssetPackManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("asset_packs", Context.MODE_PRIVATE);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm != null) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                        main.post(AssetPackManager.this::resumeWaiting);
                    }
                }
            });
        }
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        String error = check(packNames);
        if (error != null) {
            return Tasks.forException(new Exception(error));
        }
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            states.put(name, stateOf(name));
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        String error = check(packNames);
        if (error != null) {
            return Tasks.forException(new Exception(error));
        }
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            if (!isInstalled(name) && !downloads.containsKey(name)) {
                Download d = new Download(name, sizeOf(name));
                downloads.put(name, d);
                main.post(() -> start(d));
            }
            states.put(name, stateOf(name));
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        // A plain AlertDialog with fixed English text; the SDK shows Play's own confirmation
        // screen.
        new AlertDialog.Builder(activity)
                .setMessage("Download the picture packs over your mobile data connection?")
                .setCancelable(false)
                .setPositiveButton("Download", (dialog, which) -> {
                    result.setResult(Activity.RESULT_OK);
                    mobileDataAccepted = true;
                    resumeWaiting();
                })
                .setNegativeButton("Wait for Wi-Fi", (dialog, which) -> result.setResult(Activity.RESULT_CANCELED))
                .show();
        return result.getTask();
    }

    public synchronized AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            Download d = downloads.remove(name);
            if (d != null) {
                d.status = CANCELED;
                AssetPackState state = d.state();
                main.post(() -> report(state));
            }
            states.put(name, d != null ? d.state() : stateOf(name));
        }
        return new AssetPackStates(states);
    }

    public synchronized Task<Void> removePack(String packName) {
        downloads.remove(packName);
        // Only clears the installed flag; the SDK deletes the pack's files, while here they stay
        // in the app's assets.
        setInstalled(packName, false);
        AssetPackState state = stateOf(packName);
        main.post(() -> report(state));
        return Tasks.forResult(null);
    }

    /** First step of a download, on the main looper: reports PENDING. */
    private synchronized void start(Download d) {
        if (downloads.get(d.name) == d) {
            report(d.state());
            main.post(() -> advance(d));
        }
    }

    /** Next step of a download, on the main looper; a download no longer in {@code downloads} stops. */
    private synchronized void advance(Download d) {
        if (downloads.get(d.name) != d) {
            return;
        }
        if (d.status == PENDING && isMetered() && !mobileDataAccepted) {
            d.status = WAITING_FOR_WIFI;
        } else if (d.status == PENDING || d.status == WAITING_FOR_WIFI) {
            // DOWNLOADING is reported once, at half the total; the SDK reports progress as bytes
            // arrive.
            d.status = DOWNLOADING;
            d.bytes = d.total / 2;
        } else {
            // Goes straight to COMPLETED, skipping the TRANSFERRING status the SDK reports after
            // downloading, and no download here ever ends in FAILED.
            d.status = COMPLETED;
            d.bytes = d.total;
            downloads.remove(d.name);
            setInstalled(d.name, true);
        }
        report(d.state());
        if (d.status == DOWNLOADING) {
            main.post(() -> advance(d));
        }
    }

    /** After the user accepts mobile data, or on Wi-Fi (on the main thread): each waiting download goes on. */
    private synchronized void resumeWaiting() {
        for (Download d : new ArrayList<>(downloads.values())) {
            if (d.status == WAITING_FOR_WIFI) {
                advance(d);
            }
        }
    }

    private void report(AssetPackState state) {
        List<AssetPackStateUpdateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AssetPackStateUpdateListener listener : copy) {
            listener.onStateUpdate(state);
        }
    }

    /** A running download's state, else COMPLETED if installed, else NOT_INSTALLED. */
    private AssetPackState stateOf(String name) {
        Download d = downloads.get(name);
        if (d != null) {
            return d.state();
        }
        long size = sizeOf(name);
        return isInstalled(name)
                ? new AssetPackState(name, COMPLETED, 0, size, size)
                : new AssetPackState(name, NOT_INSTALLED, 0, 0, size);
    }

    /** Why packNames cannot be looked up now, or null when they can. */
    @SuppressWarnings("deprecation")
    private String check(List<String> packNames) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            return "No network connection";
        }
        for (String name : packNames) {
            if (!packExists(name)) {
                return "Unknown asset pack: " + name;
            }
        }
        return null;
    }

    private boolean isMetered() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        return cm != null && cm.isActiveNetworkMetered();
    }

    private boolean isInstalled(String name) {
        return prefs.getStringSet("installed", Set.of()).contains(name);
    }

    private void setInstalled(String name, boolean installed) {
        Set<String> set = new HashSet<>(prefs.getStringSet("installed", Set.of()));
        if (installed) {
            set.add(name);
        } else {
            set.remove(name);
        }
        prefs.edit().putStringSet("installed", set).apply();
    }

    private boolean packExists(String name) {
        try {
            // Existence and size come from assets bundled with the app, so nothing is fetched; the
            // SDK looks packs up on Google Play.
            String[] children = context.getAssets().list("packages/" + name);
            return children != null && children.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private long sizeOf(String name) {
        return sizes.computeIfAbsent(name, n -> bytesUnder(context.getAssets(), "packages/" + n));
    }

    /** Bytes of the asset file at path, or of all files under it when it is a folder. */
    private static long bytesUnder(AssetManager assets, String path) {
        try {
            String[] children = assets.list(path);
            if (children != null && children.length > 0) {
                long total = 0;
                for (String child : children) {
                    total += bytesUnder(assets, path + "/" + child);
                }
                return total;
            }
            long total = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = assets.open(path)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    total += n;
                }
            }
            return total;
        } catch (IOException e) {
            return 0;
        }
    }
}
