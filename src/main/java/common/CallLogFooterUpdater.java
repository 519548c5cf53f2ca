package common;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

/** Posted after the call list is filled: resizes its blank footer. */
public class CallLogFooterUpdater implements Runnable {
    public final ActivityCalllogDetails details;

    public CallLogFooterUpdater(ActivityCalllogDetails details) {
        this.details = details;
    }

    @Override
    public void run() {
        ActivityCalllogDetails.updateCallLogFooter(details);
    }
}
