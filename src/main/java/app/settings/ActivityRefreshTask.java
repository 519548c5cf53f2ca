/*
 * A Runnable that, when run, hands the activity and refresh id fixed at construction to
 * MainActivity.scrollItemIntoView.
 */
package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

public class ActivityRefreshTask implements Runnable {

    public final MainActivity activity;
    public final int refreshId;

    public ActivityRefreshTask(MainActivity activity, int refreshId) {
        this.activity = activity;
        this.refreshId = refreshId;
    }
    
    @Override
    public void run() {
        MainActivity.scrollItemIntoView(activity, refreshId);
    }
}
