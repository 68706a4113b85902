/*
 * Counts uses in its own "rating" preferences and keeps the time counting started. Call configure
 * before showPromptIfDue, because the thresholds stay zero until then. "Later" sets "reminded" and
 * restarts the count, so later checks use the reminder thresholds. "Rate" and "No" set "done",
 * which makes every later call return false at once.
 */
package rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torvalio.activity.R;

/**
 * Asks the user to rate the app once it has been used often and long enough. "Later" starts the
 * count again with the reminder thresholds; "Rate" and "No" stop the asking.
 */
public class PromptHelper {
    /**
     * Long math, so day counts multiplied by it do not overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences preferences;
    /**
     * With every threshold still zero, the first call is already due: one use is at least 0, and 0
     * elapsed ms is at least 0.
     */
    private int usesUntilPrompt;
    private int daysUntilPrompt;
    private int usesUntilReminder;
    private int daysUntilReminder;

    public PromptHelper(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getApplicationContext().getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    public void configure(int usesUntilPrompt, int daysUntilPrompt, int usesUntilReminder, int daysUntilReminder) {
        this.usesUntilPrompt = usesUntilPrompt;
        this.daysUntilPrompt = daysUntilPrompt;
        this.usesUntilReminder = usesUntilReminder;
        this.daysUntilReminder = daysUntilReminder;
    }

    /**
     * Counts a use and shows the rate dialog when both the uses and the days since counting
     * started have reached the thresholds. Returns whether the dialog was shown.
     */
    public boolean showPromptIfDue() {
        if (preferences.getBoolean("done", false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The first counted use stores the current time as the start.
        long since = preferences.getLong("since", now);
        int uses = preferences.getInt("uses", 0) + 1;
        // The use is counted and saved before the thresholds are checked, so calls that are not
        // due still count.
        preferences.edit().putLong("since", since).putInt("uses", uses).commit();

        boolean reminded = preferences.getBoolean("reminded", false);
        int usesNeeded = reminded ? usesUntilReminder : usesUntilPrompt;
        int daysNeeded = reminded ? daysUntilReminder : daysUntilPrompt;
        // Both thresholds must be met. With 4 uses and 2 days configured, three uses on day one do
        // not prompt, but a fourth use two days later does.
        if (uses < usesNeeded || now - since < daysNeeded * DAY_MILLIS) {
            return false;
        }

        // "Later" resets uses to zero, restarts the day count from now and sets "reminded", so the
        // reminder thresholds apply from then on.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    preferences.edit().putBoolean("done", true).commit();
                    // Opens the app's page through a market link built from its own package name.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) -> preferences.edit()
                        .putInt("uses", 0).putLong("since", System.currentTimeMillis())
                        .putBoolean("reminded", true).commit())
                .setNegativeButton(R.string.rate_never, (dialog, which) ->
                        preferences.edit().putBoolean("done", true).commit())
                .show();
        // Reached only when the dialog was shown; the answer is handled later by the button
        // listeners.
        return true;
    }
}
