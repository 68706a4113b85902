/*
 * Builds the launcher activity and polls it until it starts another activity or finishes. It then
 * builds that next activity, drains the main looper and prints the visible views depth-first, with
 * two more spaces of indent per level.
 */
package com.torvalio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would: launches the manifest's launcher activity, lets the splash
 * hand over, and prints the activity then on screen with the views and texts it shows. Run it
 * with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity; the intent
        // is passed on so the activity's getIntent returns it.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next;
        // Loops until a started intent appears, or until the activity finishes without one, in
        // which case that activity is the one printed; there is no time limit.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null || !activity.isFinishing()) {
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Only one handover is followed; whatever the new activity starts in turn is not
                // looked at.
                break;
            }
            Thread.sleep(100);
        }
        // Runs main-looper tasks queued during setup so the printed views reflect them.
        ShadowLooper.idleMainLooper();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An id prints as its resource entry name, e.g. R.id.logo as #logo; views without an id
        // print none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
