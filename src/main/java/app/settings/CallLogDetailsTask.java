/*
 * Runnable that calls the static updateCallLogFooter for the held details activity each time it
 * runs.
 */
package app.settings;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

public class CallLogDetailsTask implements Runnable {
    public final ActivityCalllogDetails details;

    public CallLogDetailsTask(ActivityCalllogDetails activityCalllogDetails) {
        this.details = activityCalllogDetails;
    }

    @Override
    public void run() {
        ActivityCalllogDetails.updateCallLogFooter(this.details);
    }
}
