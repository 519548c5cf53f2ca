/*
 * Runnable that calls ContactsDatabase.scheduleNetworkRetry on its stored database with the fixed value 5 each
 * time it runs.
 */
package app.settings;

import ru.lanlaren.acontactnext.ContactsDatabase;

public class FixedRefreshTask implements Runnable {
    public final ContactsDatabase target;

    public FixedRefreshTask(ContactsDatabase target) {
        this.target = target;
    }

    @Override
    public void run() {
        ContactsDatabase.scheduleNetworkRetry(this.target, 5);
    }
}
