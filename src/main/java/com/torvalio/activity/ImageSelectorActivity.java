/*
 * Shows a grid of thumbnails for one image package, where tapping an unlocked image opens it as a
 * puzzle and tapping a locked one offers a rewarded ad to unlock it. onCreate reads the package
 * name and image count from the launching intent, builds one ImageItem per image, marks image 1
 * unlocked and sizes the grid columns from the screen width. The interstitial and rewarded ads are
 * kept on the AdManager singleton: the load callbacks store them there, and the content callbacks
 * clear and re-request them. selectedIndex carries the tapped locked image from the click, through
 * the ad, to rewardListener. When a puzzle started with request code 1 returns, an interstitial is
 * shown unless PromptHelper shows its prompt first.
 */
package com.torvalio.activity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;

import adapter.ImageGridAdapter;
import data.ImageItem;
import ads.AdManager;
import ads.ImageUnlockStore;
import rating.PromptHelper;

public class ImageSelectorActivity extends FragmentActivity {
    /**
     * Item for image number n sits at list position n - 1, which the click handler relies on when
     * it adds 1 to the position; onDestroy sets the list to null.
     */
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    //GridView object
    private GridView gridView;
    // Width of one grid column in pixels
    public static int columnWidth;
    /**
     * Taken from the "packageName" intent extra and passed to the adapter, the unlock store and
     * the puzzle intent.
     */
    public String packageName;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; it is forwarded
     * to the puzzle activity as "imagesCount".
     */
    private static int imagesCount;
    /**
     * One-based number of the locked image waiting for a reward; -1 means none, and rewardListener
     * acts only on values above 0.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427357);

        // Both ads are requested up front so they may already be loaded by the first tap; results
        // arrive in the load callbacks declared below.
        AdManager.getInstance(this).loadInterstitialAd(this, interstitialLoadCallback);
        AdManager.getInstance(this).loadRewardedAd(this, rewardedLoadCallback);

        Bundle b = getIntent().getExtras();
        // Both extras are required: a missing key makes get return null and this call throws.
        packageName = b.get("packageName").toString();
        // The cast unboxes the extra, so it must have been stored as an int.
        imagesCount = (int) b.get("imagesCount");

        //Initializing grid view
        gridView = findViewById(2131230882);
        // one thumbnail item per image
        for (int i = 1; i <= imagesCount; i++) {
            // Image numbers run from 1 to imagesCount inclusive; a count of 0 leaves the grid
            // empty.
            ImageItem item = new ImageItem();
            item.packageName = packageName;
            item.folder = "thumbs";
            item.imageNumber = i;
            imageItems.add(item);
        }

        // The first image is free without an ad; the guard keeps an empty package from unlocking
        // anything.
        if (imagesCount > 0)
            ImageUnlockStore.unlock(this, packageName, 1);

        //density of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageGridAdapter adapter = new ImageGridAdapter(this, imageItems, packageName);
        gridView.setAdapter(adapter);

        //set each grid's width and height
        int minimumWidth = (int) (120 * metrics.density);
        int grid_width = metrics.widthPixels;
        // For example, density 2.0 gives a 240 px minimum, and a 1080 px wide screen gets 1080 /
        // 240 = 4 columns, each 270 px. This assumes the screen is at least minimumWidth wide,
        // since otherwise the count is 0 and the next division throws.
        int number_of_columns = grid_width / minimumWidth;
        // Integer division spreads the width left over after the minimum across the columns, which
        // is why the result can exceed minimumWidth.
        columnWidth = grid_width / number_of_columns;

        gridView.setNumColumns(number_of_columns);
        //set on item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // locked images can be unlocked by watching a rewarded ad
                int imageNum = position + 1;
                if (!ImageUnlockStore.isUnlocked(ImageSelectorActivity.this, packageName, imageNum)) {
                    // Stored before the ad is shown, so the reward callback knows which image to
                    // unlock.
                    selectedIndex = imageNum;

                    // The unlock dialog is offered only when a rewarded ad is already loaded;
                    // otherwise the else branch requests one.
                    if (AdManager.getInstance(ImageSelectorActivity.this).rewardedAd != null) {

                        AlertDialog.Builder builder;
                        // The Material alert theme is applied only on API 21 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(ImageSelectorActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        else
                            builder = new AlertDialog.Builder(ImageSelectorActivity.this);

                        builder.setTitle(getResources().getString(2131624061))
                                .setMessage(getResources().getString(2131624060))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read again at tap time, because the ad can be cleared by
                                        // a content callback or by onDestroy while the dialog is
                                        // open.
                                        RewardedAd rewardedAd = AdManager.getInstance(ImageSelectorActivity.this).rewardedAd;
                                        if (rewardedAd != null) {
                                            // The reward goes to rewardListener, while showing,
                                            // dismissal and failure go to rewardedContentCallback,
                                            // which is attached on load.
                                            rewardedAd.show(ImageSelectorActivity.this, rewardListener);
                                        } else {
                                            Log.d("Puzzle", "The Video ad wasn't ready yet.");
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // Declining only closes the dialog and leaves selectedIndex
                                    // set until the next tap or ad dismissal.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    } else {
                        // With no ad ready, another is requested and the user is told by a short
                        // toast to try again later.
                        AdManager.getInstance(ImageSelectorActivity.this).loadRewardedAd(ImageSelectorActivity.this, rewardedLoadCallback);
                        String message = getResources().getString(2131624030);
                        Toast.makeText(ImageSelectorActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Requested now so an interstitial may be ready when the puzzle returns and
                    // onActivityResult wants to show it.
                    AdManager.getInstance(ImageSelectorActivity.this).loadInterstitialAd(ImageSelectorActivity.this, interstitialLoadCallback);

                    // show the image
                    Intent intent = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);
                    Bundle b = new Bundle();

                    // These three extras are what the puzzle activity receives: the chosen image,
                    // its package and the package's image count.
                    b.putInt("imageNum", imageNum);
                    b.putString("packageName", packageName);
                    b.putInt("imagesCount", imagesCount);
                    intent.putExtras(b);
                    Bundle bundle = ActivityOptions.makeCustomAnimation(ImageSelectorActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    // Request code 1 is the value onActivityResult checks before showing an
                    // interstitial.
                    startActivityForResult(intent, 1, bundle);
                }
            }
        });
    }

    // This returns the result of the intent.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showPromptIfDue is evaluated first on every result, whatever the request code, and the
        // interstitial follows only when it returns false and the code is 1.
        PromptHelper helper = new PromptHelper(this);
        helper.configure(3, 1, 3, 7);
        // after a puzzle, show an interstitial unless the prompt is shown
        if (!helper.showPromptIfDue() && requestCode == 1) {
            AdManager.getInstance(ImageSelectorActivity.this).showInterstitialAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        this.imageItems = null;
        this.gridView = null;
        // Referenced statically, so this clears the one rewarded ad shared through AdManager,
        // whose content callback belongs to this activity.
        AdManager.rewardedAd = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // A fresh adapter is set on each resume, so the grid is rebuilt from the current item list
        // after returning from a puzzle or an ad.
        ImageGridAdapter adapter = new ImageGridAdapter(this, imageItems, packageName);
        gridView.setAdapter(adapter);
        super.onResume();
    }

    /**
     * A successful load stores the ad on AdManager and attaches the content callback that clears
     * it once shown; a failed load clears the reference so no stale ad is kept.
     */
    public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            AdManager.getInstance(ImageSelectorActivity.this).interstitialAd = ad;
            AdManager.getInstance(ImageSelectorActivity.this).interstitialAd.setFullScreenContentCallback(interstitialContentCallback);
            Log.i("Puzzle", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i("Puzzle", loadAdError.getMessage());
            AdManager.getInstance(ImageSelectorActivity.this).interstitialAd = null;
        }
    };

    public FullScreenContentCallback interstitialContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            Log.d("Puzzle", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            // Make sure to set your reference to null so you don't
            // show it a second time.
            AdManager.getInstance(ImageSelectorActivity.this).interstitialAd = null;
            Log.d("Puzzle", "The ad was shown.");
        }
    };

    /**
     * A successful load stores the ad and attaches rewardedContentCallback; a failed load clears
     * the reference and requests again at once, with no delay or retry limit.
     */
    public RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            AdManager.getInstance(ImageSelectorActivity.this).rewardedAd = ad;
            AdManager.getInstance(ImageSelectorActivity.this).rewardedAd.setFullScreenContentCallback(rewardedContentCallback);
            Log.d("Puzzle", "onAdFailedToLoad");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d("Puzzle", loadAdError.getMessage());
            AdManager.getInstance(ImageSelectorActivity.this).rewardedAd = null;
            AdManager.getInstance(ImageSelectorActivity.this).loadRewardedAd(ImageSelectorActivity.this, rewardedLoadCallback);
        }
    };

    /**
     * Every end state (shown, dismissed, failed to show) requests a new rewarded ad, so one may be
     * ready for the next locked tap.
     */
    public FullScreenContentCallback rewardedContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            selectedIndex = -1;
            // selectedIndex is cleared on dismissal, so the reward must arrive before the ad is
            // closed to unlock anything.
            AdManager.getInstance(ImageSelectorActivity.this).loadRewardedAd(ImageSelectorActivity.this, rewardedLoadCallback);
            Log.d("Puzzle", "The ad was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show: the unusable ad is dropped and another requested.
            AdManager.getInstance(ImageSelectorActivity.this).rewardedAd = null;
            AdManager.getInstance(ImageSelectorActivity.this).loadRewardedAd(ImageSelectorActivity.this, rewardedLoadCallback);
            Log.d("Puzzle", "The ad failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Make sure to set your reference to null so you don't show it a second time.
            AdManager.getInstance(ImageSelectorActivity.this).rewardedAd = null;
            // The shown ad cannot be reused, so a replacement is requested right after the
            // reference is cleared.
            AdManager.getInstance(ImageSelectorActivity.this).loadRewardedAd(ImageSelectorActivity.this, rewardedLoadCallback);
            Log.d("Puzzle", "The ad was shown.");
        }
    };

    /**
     * Unlocks the image remembered in selectedIndex and then resets it to -1, so each reward
     * unlocks one image at most.
     */
    OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            if (selectedIndex > 0) {
                ImageUnlockStore.unlock(ImageSelectorActivity.this, packageName, selectedIndex);
                selectedIndex = -1;
            }
        }
    };
}
