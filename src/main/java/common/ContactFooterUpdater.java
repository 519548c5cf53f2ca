package common;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;

/** Posted after the contact's number list is filled: resizes its blank footer. */
public class ContactFooterUpdater implements Runnable {
    public final ActivityCalllogDetails details;

    public ContactFooterUpdater(ActivityCalllogDetails details) {
        this.details = details;
    }

    @Override
    public void run() {
        ActivityCalllogDetails.updateContactFooter(details);
    }
}
