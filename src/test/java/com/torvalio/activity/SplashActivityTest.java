/*
 * Checks through Robolectric that SplashActivity animates the logo and later starts HomeActivity
 * and finishes, and that with the animator duration scale at zero it shows no animation and hands
 * over within 1 s. Both tests wait in real time through waitForNextActivity, because the handover
 * comes from another thread.
 */
package com.torvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Polls every 50 ms until a started intent appears, then every 10 ms until the splash is
     * finishing, both under one deadline (5000 ms puts end 5,000,000,000 ns ahead); returns null
     * if no intent came in time.
     */
    private static Intent waitForNextActivity(SplashActivity splash, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so it is read once per pass and
        // kept in next.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        // The timer thread finishes the splash just after starting Home.
        while (next != null && !splash.isFinishing() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void splashGrowsTheLogoThenOpensHome() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        assertNotNull(splash.findViewById(R.id.logo).getAnimation());
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = waitForNextActivity(splash, 5000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashHandsOverAtOnceWhenAnimationsAreOff() throws InterruptedException {
        // Written before the activity is built, so the zero scale is already in place when setup
        // runs.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(splash.findViewById(R.id.logo).getAnimation());
        // Well before the 2 s of the animated splash.
        assertNotNull(waitForNextActivity(splash, 1000));
    }
}
