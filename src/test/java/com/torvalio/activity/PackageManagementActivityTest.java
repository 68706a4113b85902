/*
 * Robolectric tests for PackageManagementActivity, which shows the Animals and Nature packs in a
 * grid with download, open, remove and info buttons. Pack states come from the AssetPackManager
 * that AssetPackManagerFactory returns, and the network from a shadowed ConnectivityManager. A
 * pack counts as installed through the "installed" set in the "asset_packs" preferences, and as
 * downloaded through the "Package_<name>_Downloaded" string in the null-named preferences. Status
 * numbers are the Play asset pack codes: 1 pending, 2 downloading, 4 completed, 5 failed, 6
 * canceled, 7 waiting for Wi-Fi, 8 not installed. update() feeds a made-up state straight through
 * AssetStatusUpdater and PackStateListener, without the manager.
 */
package com.torvalio.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.google.android.play.core.assetpacks.TestPackState.of;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import data.PackageInfo;

@RunWith(RobolectricTestRunner.class)
public class PackageManagementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PackageManagementActivity> controller;
    private PackageManagementActivity activity;
    private GridView grid;

    private void start() {
        controller = Robolectric.buildActivity(PackageManagementActivity.class).setup();
        activity = controller.get();
        idle();
        grid = activity.findViewById(R.id.packageGrid);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void network(boolean wifi) { // else none; the default is metered mobile data
        // Wi-Fi is a connected TYPE_WIFI network info; a null network info leaves no active
        // network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi ? ShadowNetworkInfo
                .newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void install(String pack) {
        // Set.of holds one name, so each call replaces the whole installed set.
        app.getSharedPreferences("asset_packs", 0).edit().putStringSet("installed", Set.of(pack)).commit();
    }

    private SharedPreferences prefs() { return app.getSharedPreferences((String) null, 0); }

    private AssetPackManager packs() { return AssetPackManagerFactory.getInstance(app); }

    private int status(String pack) {
        // Reads the task's result at once, so the state query is expected to be complete by the
        // time it is called.
        return packs().getPackStates(List.of(pack)).getResult().packStates().get(pack).status();
    }

    /**
     * Children are indexed directly, which holds while both packs are on screen.
     */
    private View cell(int i) { return grid.getChildAt(i); }

    private void click(int cell, int button) { Touch.tap(activity, cell(cell).findViewById(button)); }

    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * Clicks a button of the newest dialog, then idles so the work that click posts has run.
     */
    private static void press(int button) { dialog().getButton(button).performClick(); idle(); }

    private static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    private void update(String pack, int status, long bytes) { // of 100
        // bytes is downloaded out of a total of 100, so 25 shows as 25%.
        new AssetStatusUpdater(new PackStateListener(activity), of(pack, status, bytes, 100)).run();
    }

    /** Download / open / remove shown, e.g. "D--" or "-OR". */
    private String buttons(int i) {
        String s = "";
        for (int id : new int[] {R.id.downloadButton, R.id.openButton, R.id.removeButton}) {
            // The string grows by one character per button, so its length picks the letter for
            // that slot: D, then O, then R, or '-' when the button is hidden.
            s += cell(i).findViewById(id).getVisibility() == View.VISIBLE ? "DOR".charAt(s.length()) : '-';
        }
        return s;
    }

    @Test
    public void gridListsPacksDownloadedByPackStateOrElseByStoredFlag() {
        install("Nature");
        // Nature is installed as a pack, while Animals only carries the stored flag.
        prefs().edit().putString("Package_Animals_Downloaded", "Downloaded").commit();
        start();
        assertEquals("Animals", text(cell(0), R.id.packageTitle));
        assertEquals("Nature", text(cell(1), R.id.packageTitle));
        assertEquals("0.0 MB", text(cell(1), R.id.packageSize)); // the packs are ~30 KB
        assertNotNull(((ImageView) cell(0).findViewById(R.id.packageCover)).getDrawable());
        // While the pack state can be read, it wins over the flag: Animals offers a download and
        // Nature can be opened or removed.
        assertEquals("D--", buttons(0));
        assertEquals("-OR", buttons(1));

        network(false);
        start();
        // Offline the flag decides instead, so the two cells trade places.
        assertEquals("-OR", buttons(0));
        assertEquals("D--", buttons(1));
    }

    @Test
    public void downloadAsksForNetworkThenOverWifiShowsProgressAndEndsDownloaded() {
        start();
        network(false);
        click(0, R.id.downloadButton);
        AlertDialog noNetwork = dialog();
        assertEquals(activity.getString(R.string.network_connection_error), shadowOf(noNetwork).getMessage());
        press(BUTTON_POSITIVE);
        // The positive button leads to a second dialog rather than closing the matter; its
        // negative button then leaves the screen open with the download still offered.
        assertNotSame(noNetwork, dialog());
        press(BUTTON_NEGATIVE);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
        assertEquals("D--", buttons(0));

        network(true);
        List<String> seen = new ArrayList<>();
        // Each state the manager reports is recorded with the size text shown at that moment, so
        // the mid-download progress can be checked after idling.
        packs().registerListener(s -> seen.add(s.status() + " " + text(cell(0), R.id.packageSize)));
        cell(0).findViewById(R.id.downloadButton).performClick();
        // While a download runs, all three buttons are hidden.
        assertEquals("---", buttons(0));
        idle();
        assertTrue(seen.toString(), seen.contains("2 50%"));
        assertEquals("-OR", buttons(0));
        assertEquals(activity.getString(R.string.package_download_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("Downloaded", prefs().getString("Package_Animals_Downloaded", null));

        // The home screen started afterwards lists the pack.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Child 1 of the home screen's packages list is the newly downloaded pack.
        assertEquals("Animals", text(((ViewGroup) home.findViewById(R.id.packages)).getChildAt(1), R.id.packageTitle));
    }

    @Test
    public void meteredNetworkAsksOnceForMobileDataForAllDownloads() {
        start();
        click(0, R.id.downloadButton);
        // The default network is metered, so the download first asks about mobile data; accepting
        // starts it.
        press(BUTTON_POSITIVE);
        assertEquals("-OR", buttons(0));
        // No second dialog is shown and Nature completes, status 4.
        click(1, R.id.downloadButton); // a download after the accept does not wait again
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("-OR", buttons(1));
        assertEquals(4, status("Nature"));
    }

    @Test
    public void downloadLeftWaitingForWifiGoesOnOnceOnWifi() {
        start();
        click(1, R.id.downloadButton);
        press(BUTTON_NEGATIVE); // wait for Wi-Fi
        // Declining mobile data leaves Nature waiting for Wi-Fi, status 7.
        assertEquals(7, status("Nature"));
        controller.pause().stop().destroy(); // the screen is closed and opened again while it waits
        start();
        network(true); // Wi-Fi connects while the screen is open
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // The not-metered capability is what lets the waiting download go on.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        idle();
        assertEquals(4, status("Nature"));
        assertEquals("Downloaded", prefs().getString("Package_Nature_Downloaded", null));
        assertEquals(1, ShadowToast.shownToastCount()); // none from the closed screen
        // With nothing pending, back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        start();
        assertEquals("-OR", buttons(1));
    }

    @Test
    public void failedStateQueryOffersRetryThatDownloads() {
        start();
        network(false);
        // The callback is handed a state query made while offline, which ends in the
        // download-failed dialog whose positive button retries.
        packs().getPackStates(List.of("Animals")).addOnCompleteListener(new AssetDownloadCallback(activity, "Animals"));
        idle();
        assertEquals(activity.getString(R.string.download_failed_message), shadowOf(dialog()).getMessage());
        network(true);
        press(BUTTON_POSITIVE);
        assertEquals(4, status("Animals"));
        assertEquals("Downloaded", prefs().getString("Package_Animals_Downloaded", null));
    }

    @Test
    public void removeAfterConfirmationClearsFlagAndPackAndRedrawsCell() {
        install("Nature");
        prefs().edit().putString("Package_Nature_Downloaded", "Downloaded").commit();
        start();
        click(1, R.id.removeButton);
        press(BUTTON_POSITIVE);
        assertNull(prefs().getString("Package_Nature_Downloaded", null));
        // Removal clears the flag and puts the pack back to not installed, status 8.
        assertEquals(8, status("Nature"));
        assertEquals("D--", buttons(1));
        assertEquals(activity.getString(R.string.package_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTitleAndDescriptionUntilClosedOrBack() {
        install("Nature");
        start();
        click(1, R.id.infoButton);
        View panel = activity.findViewById(R.id.infoPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Nature", text(panel, R.id.title));
        assertEquals("Three nature shapes to put together", text(panel, R.id.description));
        // The open panel covers the cell, so this tap opens no dialog.
        click(1, R.id.removeButton); // under the panel
        assertNull(dialog());
        // The close control is the third child of the panel's first child.
        Touch.tap(activity, ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(2)); // closeInfo
        assertEquals(View.GONE, panel.getVisibility());

        controller.pause().resume();
        idle();
        click(0, R.id.infoButton);
        assertEquals("Animals", text(panel, R.id.title));
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openStartsImageSelectorBehindLoadingLayerUntilItReturns() {
        install("Nature");
        start();
        click(1, R.id.openButton);
        View loading = activity.findViewById(R.id.internetAd);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Nature", intent.getStringExtra("packageName"));
        assertEquals(3, intent.getIntExtra("imagesCount", 0));
        // The loading layer covers the cell, so a second tap starts nothing until the selector
        // returns.
        click(1, R.id.openButton); // under the loading layer
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backWithPendingDownloadAsksThenCancelsItAndLeaves() {
        start();
        // The download is held until the mobile-data question is answered, so back asks first;
        // confirming cancels the pack, status 8, and finishes.
        click(0, R.id.downloadButton); // waits for the mobile-data answer
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(8, status("Animals"));
    }

    @Test
    public void statusUpdatesDrawProgressAndDropFailedOrCanceledDownloads() {
        start();
        cell(0).findViewById(R.id.downloadButton).performClick();
        cell(1).findViewById(R.id.downloadButton).performClick();
        // Status 2 with 25 of 100 bytes shows 25% on Animals.
        update("Animals", 2, 25);
        assertEquals("25%", text(cell(0), R.id.packageSize));
        // A failed update, status 5, shows the error toast and stops the pack downloading, so the
        // later update to 75 is ignored.
        update("Animals", 5, 25);
        assertEquals(activity.getString(R.string.package_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.packages.get(0).downloading);
        update("Animals", 2, 75);
        assertEquals("25%", text(cell(0), R.id.packageSize));

        update("Nature", 2, 10);
        int toasts = ShadowToast.shownToastCount();
        // A canceled update, status 6, stops Nature downloading without a toast, and its later
        // update to 50 is ignored.
        update("Nature", 6, 10);
        assertFalse(activity.packages.get(1).downloading);
        update("Nature", 2, 50);
        assertEquals("10%", text(cell(1), R.id.packageSize));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void megabytesAndPackLookupOverBothLists() {
        // The test expects 5.1 for 5,242,880 bytes, and a null list to give no pack.
        assertEquals(5.1f, PackageManagementActivity.toMegabytes(5_242_880f), 0f);
        assertNull(PackageManagementActivity.findPackage("Animals", null));
        start();
        PackageInfo pendingCopy = new PackageInfo(), onlyPending = new PackageInfo();
        pendingCopy.name = "Animals";
        onlyPending.name = "Extra";
        activity.pendingDownloads.addAll(List.of(pendingCopy, onlyPending));
        // A pending update for Animals marks the grid's entry, not the pending copy of the same
        // name, while Extra is found only in the pending list.
        update("Animals", 1, 0);
        update("Extra", 1, 0);
        assertTrue(activity.packages.get(0).downloading);
        assertFalse(pendingCopy.downloading);
        assertTrue(onlyPending.downloading);
        // An update for a pack in neither list shows no toast.
        update("Missing", 5, 0);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
