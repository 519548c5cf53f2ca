/*
 * Runnable that passes its stored database and int value to ContactsDatabase.refresh; both are
 * fixed when it is built, so every run repeats the same call.
 */
package app.settings;

import ru.lanlaren.acontactnext.ContactsDatabase;

public class ScheduledRefreshTask implements Runnable {
    public final ContactsDatabase target;
    public final int value;

    public ScheduledRefreshTask(ContactsDatabase target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        ContactsDatabase.scheduleNetworkRetry(this.target, this.value);
    }
}
