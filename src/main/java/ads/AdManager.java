/*
 * Keeps one shared manager and loads the app's ads. The interstitial and rewarded loads take their
 * unit ids from string resources, send a fresh AdRequest, and deliver the result only to the
 * caller's callback. Whatever a callback puts in the static fields is what showInterstitialAd
 * shows. refresh and loadBanner reload the banner view on the current screen.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.torvalio.activity.R;

/**
 * Loads the app's ads. The loaded interstitial and rewarded ads are held in static fields that
 * the callers' load callbacks fill and clear.
 */
public class AdManager {
    /**
     * Shared across all screens; null means no ad is ready. The tests reset both fields to null
     * before each run.
     */
    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;
    private static AdManager instance;

    public boolean tagForUnderAgeOfConsent = false;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadInterstitialAd(Context context, InterstitialAdLoadCallback callback) {
        // Asynchronous: nothing is stored here, and the ad reaches interstitialAd only if the
        // callback puts it there.
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit_id),
                new AdRequest.Builder().build(), callback);
    }

    public void loadRewardedAd(Context context, RewardedAdLoadCallback callback) {
        RewardedAd.load(context, context.getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().build(), callback);
    }

    /**
     * Shows the held interstitial, if one is loaded.
     */
    public void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            // The field is left as it is here; clearing it after a show lies with the callbacks.
            interstitialAd.show(activity);
        }
    }

    public void loadBanner(Activity activity, AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads the activity's banner (the view with id ad_view) again.
     */
    public void refresh(Activity activity) {
        AdView adView = activity.findViewById(R.id.ad_view);
        // Null when the activity's layout has no banner, in which case nothing is loaded.
        if (adView != null) {
            loadBanner(activity, adView);
        }
    }
}
