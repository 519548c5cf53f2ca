package cis;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.floatinfo.FloatingWindow;

/**
 * Closes the floating info window: saves where it stands, so the next window opens at the same
 * place, and takes it off the screen.
 */
public class DownloadFinishRunnable implements Runnable {
    public final FloatingWindow window;

    public DownloadFinishRunnable(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        if (window.context == null || window.params == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(window.context);
        prefs.edit()
                .putInt("BrowserRequestWindowx", window.params.x)
                .putInt("BrowserRequestWindowy", window.params.y)
                .apply();
        if (window.windowManager != null && window.view != null && window.view.isAttachedToWindow()) {
            window.windowManager.removeView(window.view);
        }
    }
}
