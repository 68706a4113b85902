/*
 * Keeps one controller at a time, bound to one activity. show and hide find the view with id
 * ad_view on each call and change its visibility. They do nothing when that activity has no such
 * view.
 */
package ads;

import android.app.Activity;
import android.view.View;

import com.torvalio.activity.R;

/**
 * Shows or hides the banner (the view with id ad_view) of the activity it is bound to.
 */
public class AdController {
    /**
     * The one shared controller; it keeps its activity referenced until a call replaces it.
     */
    private static AdController instance;
    private final Activity activity;

    private AdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * renew binds a new controller to the activity; so does a call from another activity.
     */
    public static AdController getInstance(Activity activity, boolean renew) {
        // A call from activity A makes a controller for A, and a later call from B replaces it
        // with one for B. A call from A again then makes a fresh controller for A.
        if (renew || instance == null || instance.activity != activity) {
            instance = new AdController(activity);
        }
        return instance;
    }

    public void show() {
        setBannerVisibility(View.VISIBLE);
    }

    public void hide() {
        setBannerVisibility(View.GONE);
    }

    private void setBannerVisibility(int visibility) {
        // The view is looked up each time rather than kept, and a missing view is skipped.
        View banner = activity.findViewById(R.id.ad_view);
        if (banner != null) {
            banner.setVisibility(visibility);
        }
    }
}
