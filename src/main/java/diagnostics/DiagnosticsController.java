/*
 * Holds one process-wide flag, shared through getInstance. A new controller starts disabled, and
 * the flag changes only through setEnabled.
 */
package diagnostics;

/**
 * Whether the app's own diagnostics are collected; they are off until enabled.
 */
public class DiagnosticsController {
    private static DiagnosticsController instance;
    /**
     * Starts false, as Java's default.
     */
    private boolean enabled;

    public static DiagnosticsController getInstance() {
        if (instance == null) {
            instance = new DiagnosticsController();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
