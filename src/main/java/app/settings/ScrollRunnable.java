/*
 * Smoothly scrolls the main grid over 200 ms: by columnCount2 pixels when the activity is dirty,
 * otherwise back by the stored distance. animateChanges is false only while the scroll is being
 * started and is set back to true right after, not when the scroll ends.
 */
package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

public class ScrollRunnable implements Runnable {
    public final MainActivity activity;
    public final int distance;

    public ScrollRunnable(MainActivity activity2, int top) {
        activity = activity2;
        distance = top;
    }

    public void run() {
        activity.animateChanges = false;
        if (activity.dirty) {
            activity.gridView.smoothScrollBy(activity.columnCount2, 200);
        } else {
            activity.gridView.smoothScrollBy(-distance, 200);
        }
        activity.animateChanges = true;
    }
}
