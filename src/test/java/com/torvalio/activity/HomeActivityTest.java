/*
 * Runs Robolectric tests of the home screen. They cover the package list, the thumbnail grid and
 * its locks, rewarded unlocking, the interstitial after a puzzle, sharing and the store link, the
 * consent form, and the rating prompt. Each test seeds the null-named shared preferences, starts
 * HomeActivity and drains the main looper before it checks views, dialogs and started intents.
 * setUp resets static state that would otherwise carry from one test to the next.
 */
package com.torvalio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ads.AdManager;
import ads.ImageUnlockStore;
import diagnostics.DiagnosticsController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The Robolectric application; its preferences are what the app's stores read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started by touch as on a phone: no initial focus, which scrolls the package list back to the top.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // These static fields live for the whole process, so each test starts with no ad held.
        AdManager.interstitialAd = null;
        AdManager.rewardedAd = null;
        // Every collection flag starts off, so tests that expect it on prove that the app turned
        // it on.
        DiagnosticsController.getInstance().setEnabled(false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(false);
        // Sets GDPR as required with no consent string, so the consent test can see the form's
        // answer change both values.
        AdColonyMediationAdapter.getAppOptions().setPrivacyFrameworkRequired("GDPR", true).setPrivacyConsentString("GDPR", null);
    }

    /**
     * Runs the tasks waiting on the main looper, such as ad load callbacks and click follow-ups.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void put(String key, String value) {
        // Uses the same null-named file that DownloadStatusChecker and ImageUnlockStore use.
        app.getSharedPreferences((String) null, 0).edit().putString(key, value).commit();
    }

    private void downloaded(String... packs) {
        // Writes the exact key and value that DownloadStatusChecker.isDownloaded accepts.
        for (String p : packs) put("Package_" + p + "_Downloaded", "Downloaded");
    }

    private static HomeActivity start() {
        // setup takes the activity through create, start and resume, and the idle then lets its
        // posted work finish.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return a;
    }

    private static HomeFragment fragment(Activity a) {
        return (HomeFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.homeFragment);
    }

    private static View item(Activity a, int listId, int pos) {
        // The holder is null for a position that has not been laid out, so only on-screen
        // positions may be passed.
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String title(Activity a, int pos) {
        return ((TextView) item(a, R.id.packages, pos).findViewById(R.id.packageTitle)).getText().toString();
    }

    private static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    private static boolean locked(Activity a, int pos) {
        // An image counts as locked when its lock icon is visible.
        return item(a, R.id.sampleImageGrid, pos).findViewById(R.id.lockIcon).getVisibility() == View.VISIBLE;
    }

    /**
     * Gives null when no dialog has been shown yet.
     */
    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * Each call takes the next started intent from the queue, so calls return intents in start
     * order.
     */
    private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    private static void click(AlertDialog dialog, int button) {
        // The idle after the click runs whatever the button's listener posted.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void listsPacksAndSelectedPacksThumbnails() {
        downloaded("Animals", "Nature");
        put("Selected_Package", "Nature");
        ImageUnlockStore.unlock(app, "Nature", 2);
        HomeActivity a = start();

        // Three rows: Demo plus the two downloaded packages.
        assertEquals(3, count(a, R.id.packages));
        assertEquals("Demo Animals Nature", title(a, 0) + " " + title(a, 1) + " " + title(a, 2));
        assertFalse(item(a, R.id.packages, 0).isSelected() || item(a, R.id.packages, 1).isSelected());
        assertTrue(item(a, R.id.packages, 2).isSelected());
        // Two rows fit; the selected third is scrolled fully into view.
        RecyclerView list = a.findViewById(R.id.packages);
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertEquals(3, count(a, R.id.sampleImageGrid));
        // The positions are the image numbers minus one, so only Nature's image 2, at position 1,
        // is unlocked.
        assertTrue(locked(a, 0) && !locked(a, 1) && locked(a, 2));
    }

    @Test
    public void tapOnPackSelectsIt() throws Exception {
        downloaded("Animals");
        HomeActivity a = start();
        // With no stored selection, Demo is selected; its grid has one cell per file in its thumbs
        // folder.
        assertTrue(item(a, R.id.packages, 0).isSelected());
        assertEquals(app.getAssets().list("packages/Demo/thumbs").length, count(a, R.id.sampleImageGrid));

        item(a, R.id.packages, 1).performClick();
        idle();
        // The tap stores the new selection under the key that DownloadStatusChecker.isSelected
        // reads.
        assertEquals("Animals", app.getSharedPreferences((String) null, 0).getString("Selected_Package", null));
        assertTrue(item(a, R.id.packages, 1).isSelected() && !item(a, R.id.packages, 0).isSelected());
        // Animals' grid has four images.
        assertEquals(4, count(a, R.id.sampleImageGrid));
    }

    @Test
    public void tapOnUnlockedImageOpensPuzzle() {
        ImageUnlockStore.unlock(app, "Demo", 2);
        HomeActivity a = start();

        // Position 1 is image 2, which was unlocked above.
        item(a, R.id.sampleImageGrid, 1).performClick();
        Intent puzzle = next(a);
        assertEquals(ImagePuzzle.class.getName(), puzzle.getComponent().getClassName());
        // The puzzle receives image 2 of Demo, Demo's image count of 3, and the 2x2 mode label.
        assertEquals("2 Demo 3 2x2", puzzle.getIntExtra("imageNum", 0) + " " + puzzle.getStringExtra("packageName")
                + " " + puzzle.getIntExtra("imagesCount", 0) + " " + puzzle.getStringExtra("mode"));

        // An interstitial was already loaded while the activity started.
        assertNotNull(AdManager.interstitialAd);
        // Simulates returning from the puzzle.
        fragment(a).onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(AdManager.interstitialAd); // shown (the rating prompt is not due yet)
        assertNull(dialog());
    }

    @Test
    public void tapOnLockedImageOffersRewardedUnlock() {
        HomeActivity a = start();
        // A rewarded ad was loaded at start, so the tap below offers it.
        assertNotNull(AdManager.rewardedAd);
        item(a, R.id.sampleImageGrid, 1).performClick();
        AlertDialog offer = dialog();
        assertEquals(a.getString(R.string.app_dialog_rv_ad_title), shadowOf(offer).getTitle().toString());
        // Accepting the offer unlocks the tapped image, image 2, and no other.
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ImageUnlockStore.isUnlocked(a, "Demo", 2));
        assertFalse(ImageUnlockStore.isUnlocked(a, "Demo", 1));

        // Without a rewarded ad, the tap shows a toast and opens no new dialog, so the latest
        // dialog is still the earlier offer.
        AdManager.rewardedAd = null;
        item(a, R.id.sampleImageGrid, 2).performClick();
        assertEquals(a.getString(R.string.toast_ad_not_loaded), ShadowToast.getTextOfLatestToast());
        assertSame(offer, dialog());
        // The idle lets the reload that the failed tap started finish.
        idle();
        assertNotNull(AdManager.rewardedAd);
    }

    @Test
    public void playShareAndInstall() {
        HomeActivity a = start();
        a.findViewById(R.id.play).performClick();
        // Play opens the package management screen.
        assertEquals(PackageManagementActivity.class.getName(), next(a).getComponent().getClassName());

        a.findViewById(R.id.shareApp).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text carries the app's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + a.getPackageName()));

        a.findViewById(R.id.install).performClick();
        Intent store = next(a);
        // Install opens the store page for the app's own package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + a.getPackageName(), store.getAction() + " " + store.getDataString());
    }

    @Test
    public void consentFormInEea() {
        // With the device id set to the testDeviceId resource, starting the app shows the consent
        // form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, app.getString(R.string.testDeviceId));
        HomeActivity a = start();
        View privacy = a.findViewById(R.id.imageView);
        AlertDialog form = dialog();
        assertTrue(form.isShowing());
        // The privacy icon stays hidden, and diagnostics stay off, until the form is answered.
        assertEquals(View.GONE, privacy.getVisibility());
        assertFalse(DiagnosticsController.getInstance().isEnabled());

        click(form, AlertDialog.BUTTON_POSITIVE);
        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
        assertEquals("1", options.getPrivacyConsentString("GDPR"));
        assertFalse(options.getPrivacyFrameworkRequired("GDPR")); // personalized consent: type 1
        // Once the form is answered, the privacy icon appears.
        assertEquals(View.VISIBLE, privacy.getVisibility());

        privacy.performClick();
        idle();
        // Tapping the privacy icon opens a new form.
        assertNotSame(form, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void collectionOnWhereConsentNotRequired() {
        start();
        // Without the test device id, no consent form is shown.
        assertNull(dialog());
        start();
        // After the next start, diagnostics, crash reporting and analytics collection are all on.
        assertTrue(DiagnosticsController.getInstance().isEnabled());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
    }

    @Test
    public void descriptionOfPackNotDownloadedIsSkipped() {
        downloaded("Nature");
        put("Selected_Package", "Nature");
        HomeActivity a = start();
        // Animals is not downloaded, so only Demo and Nature are listed.
        assertEquals(2, count(a, R.id.packages));
        assertEquals("Nature", title(a, 1));
        assertEquals(3, count(a, R.id.sampleImageGrid)); // Animals' entry says 4
    }

    @Test
    public void goneSelectionFallsBackToDemo() {
        downloaded("Nature");
        put("Selected_Package", "Animals");
        HomeActivity a = start();
        // Animals is selected but not downloaded, so the app falls back to Demo and shows Demo's
        // three images.
        assertEquals(3, count(a, R.id.sampleImageGrid));
        assertTrue("Demo is marked", item(a, R.id.packages, 0).isSelected());
    }

    /** System.currentTimeMillis follows ShadowSystemClock only in instrumented classes; app classes are not by default. */
    @Test
    @Config(instrumentedPackages = "rating")
    public void ratingPromptThresholds() {
        HomeActivity a = start();
        HomeFragment f = fragment(a);
        for (int i = 0; i < 3; i++) { // three uses on the first day
            f.onActivityResult(1, Activity.RESULT_OK, null);
        }
        assertNull(dialog());

        // Two days on, a fresh interstitial is loaded through the fragment's own callback, so one
        // is held when the prompt shows.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        AdManager.getInstance(a).loadInterstitialAd(a, f.interstitialLoadCallback);
        idle();
        f.onActivityResult(1, Activity.RESULT_OK, null);
        // The fourth use, two days after counting started, brings up the prompt.
        AlertDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        assertNotNull("no interstitial over the prompt", AdManager.interstitialAd);

        click(prompt, AlertDialog.BUTTON_NEUTRAL); // Later
        // "Later" reset the count to zero, so the uses below are counted from one again.
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        f.onActivityResult(1, Activity.RESULT_OK, null);
        f.onActivityResult(1, Activity.RESULT_OK, null); // the days are there, two uses are not enough
        assertSame(prompt, dialog());
        f.onActivityResult(1, Activity.RESULT_OK, null);
        // The third use after "Later" prompts again, so the reminder needs three uses once its
        // days have passed.
        assertNotSame(prompt, dialog());
    }
}
