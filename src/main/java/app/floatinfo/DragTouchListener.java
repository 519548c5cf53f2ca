/*
 * Lets the user drag the floating window and remembers where it was left. On touch-down it records
 * the window offset and the raw screen point. Each move sets the offset to the start offset plus
 * the finger's travel and pushes it to the WindowManager. On release it writes x and y to the
 * default shared preferences under the keys WindowLoader reads back. While the window is locked,
 * every event is ignored.
 */
package app.floatinfo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DragTouchListener implements View.OnTouchListener {
    public final FloatingWindow window;
    public final WindowManager.LayoutParams params;
    /**
     * Window offset and raw pointer position captured at ACTION_DOWN; ACTION_MOVE measures travel
     * from these.
     */
    public double downWindowX;
    public double downWindowY;
    public double downRawX;
    public double downRawY;

    public DragTouchListener(final FloatingWindow window) {
        this.window = window;
        // Holds the params object the window has when this listener is built, so moves edit the
        // same params the view was added with.
        this.params = window.params;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Mapping a locked window to -1 sends every event to the default branch, so nothing moves
        // or is saved until the lock is toggled off.
        switch (window.locked
                ? -1
                : event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downWindowX = params.x;
            downWindowY = params.y;
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            if (null != window.params) {
                SharedPreferences prefs;
                if (null != window.context) {
                    try {
                        // Any failure getting preferences leaves prefs null, and the save is
                        // skipped rather than thrown out of the touch handler.
                        prefs = PreferenceManager.getDefaultSharedPreferences(window.context);
                    } catch (Exception e) {
                        prefs = null;
                    }
                } else {
                    prefs = null;
                }
                final SharedPreferences.Editor preferenceEditor = (null == prefs)
                        ? null
                        : prefs.edit();
                final int x = window.params.x;
                if (null != preferenceEditor) {
                    preferenceEditor.putInt("BrowserRequestWindowx", x);
                }
                final int y = window.params.y;
                if (null != preferenceEditor) {
                    preferenceEditor.putInt("BrowserRequestWindowy", y);
                }
                if (null != preferenceEditor) {
                    preferenceEditor.commit();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: window at x=100, finger down at raw 300 and now at 340, gives x=140.
            params.x = (int) (downWindowX + event.getRawX() - downRawX);
            params.y = (int) (downWindowY + event.getRawY() - downRawY);
            window.windowManager.updateViewLayout(window.view, params);
            break;
        case -1:
        default:
            return false;
        }
        // Every path returns false, so the event is never consumed here.
        return false;
    }
}
