/*
 * Robolectric tests for ImageSelectorActivity opened on the "Animals" pack with four images: cell
 * thumbnails and lock icons, a tap on an unlocked cell starting ImagePuzzle for a result, the
 * interstitial or rating prompt on return, and unlocking a locked image through a rewarded-ad
 * dialog. AdManager's static interstitialAd and rewardedAd fields are shared across tests, so
 * setup clears them before building the activity, and tests then read them to see what the
 * activity loaded, showed or dropped.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import ads.ImageUnlockStore;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {
    private ActivityController<ImageSelectorActivity> controller;
    private ImageSelectorActivity activity;
    private GridView grid;

    @Before
    public void start() {
        // Static fields outlive a test, so they are cleared here; otherwise an ad left by an
        // earlier test would pass the assertNotNull checks below.
        AdManager.interstitialAd = null;
        AdManager.rewardedAd = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
        intent.putExtra("packageName", "Animals");
        intent.putExtra("imagesCount", 4);
        // setup takes the activity through create, start, resume and being visible, so the grid is
        // laid out.
        controller = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
        activity = controller.get();
        idle();
        grid = activity.findViewById(R.id.imageGrid);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(int position) {
        // getChildAt counts only laid-out children, so the first visible position is subtracted;
        // with all four cells on screen position p is child p.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("cell " + position + " laid out", cell);
        return cell;
    }

    private boolean locked(int position) {
        return cell(position).findViewById(R.id.lockIcon).getVisibility() == View.VISIBLE;
    }

    private void tap(int position) {
        Touch.tap(activity, cell(position));
    }

    @Test
    public void opensWithThePacksThumbnailsAndOnlyImageOneUnlocked() {
        assertEquals(4, grid.getAdapter().getCount());
        for (int p = 0; p < 4; p++) {
            assertNotNull(((ImageView) cell(p).findViewById(R.id.thumbnail)).getDrawable());
            assertEquals("position " + p, p != 0, locked(p));
        }
    }

    @Test
    public void unlockedImageOpensPuzzleThenInterstitialOrRatingPromptOnReturn() {
        assertNotNull(AdManager.interstitialAd);
        tap(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePuzzle.class.getName(), started.intent.getComponent().getClassName());
        // Position 0 opens image 1, so image numbers start at 1, and the puzzle is started for a
        // result with request code 1.
        assertEquals(1, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("imageNum", -1));
        assertEquals("Animals", started.intent.getStringExtra("packageName"));
        assertEquals(4, started.intent.getIntExtra("imagesCount", -1));
        idle();

        // First return: the prompt is not due, so the held interstitial shows (and is cleared).
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(AdManager.interstitialAd);

        // Once the prompt is due it shows instead, and the interstitial (loaded by the next tap) is kept.
        tap(0);
        started = shadowOf(activity).getNextStartedActivityForResult();
        idle();
        InterstitialAd held = AdManager.interstitialAd;
        assertNotNull(held);
        // Five uses and a start three days back (3 * 24 * 60 * 60 * 1000 = 259,200,000 ms ago)
        // make the rating prompt due on the next return.
        activity.getSharedPreferences("rating", Context.MODE_PRIVATE).edit().putInt("uses", 5)
                .putLong("since", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());
        assertEquals(held, AdManager.interstitialAd);
    }

    @Test
    public void lockedImageUnlocksThroughRewardedAdOrToastsAndReloadsWithoutOne() {
        assertNotNull(AdManager.rewardedAd);
        tap(1);
        // A locked cell starts no puzzle and offers the rewarded ad instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(activity.getString(R.string.app_dialog_rv_ad_title), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Position 1 is image 2; only that image is unlocked, not the next one.
        assertTrue(ImageUnlockStore.isUnlocked(activity, "Animals", 2));
        assertFalse(ImageUnlockStore.isUnlocked(activity, "Animals", 3));
        // Pausing and resuming redraws the cells from the store, so the lock on cell 1 is gone
        // while cell 2 keeps its lock.
        controller.pause().resume();
        idle();
        assertFalse(locked(1));
        assertTrue(locked(2));

        // No rewarded ad held: a toast, no dialog, and a new load.
        AdManager.rewardedAd = null;
        tap(2);
        assertEquals(activity.getString(R.string.toast_ad_not_loaded), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the earlier offer, so this tap opened none.
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
        idle();
        assertNotNull(AdManager.rewardedAd);
        assertFalse(ImageUnlockStore.isUnlocked(activity, "Animals", 3));
    }

    @Test
    public void rewardWithNothingPendingUnlocksNothingAndExitDropsTheRewardedAd() {
        // A reward that arrives when no image is waiting to be unlocked leaves all of images 2 to
        // 4 locked.
        activity.rewardListener.onUserEarnedReward(new RewardItem() {
        });
        for (int n = 2; n <= 4; n++) {
            assertFalse("image " + n, ImageUnlockStore.isUnlocked(activity, "Animals", n));
        }
        assertNotNull(AdManager.rewardedAd);
        // Destroying the activity drops the held rewarded ad.
        controller.pause().stop().destroy();
        assertNull(AdManager.rewardedAd);
    }
}
