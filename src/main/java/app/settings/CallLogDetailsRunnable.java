/*
 * Runnable that, when run, refreshes the contact footer of the given call-log details screen
 * through its static updater.
 */
package app.settings;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

public class CallLogDetailsRunnable implements Runnable {

    public final ActivityCalllogDetails details;

    public CallLogDetailsRunnable(ActivityCalllogDetails details) {
        this.details = details;
    }

    public void run() {
        ActivityCalllogDetails.updateContactFooter(details);
    }
}
