/*
 * Runnable that passes its stored database and remaining retry count to ContactsDatabase.scheduleNetworkRefresh
 * (the network-refresh retry that posts this task); both are fixed when it is built.
 */
package app.settings;

import ru.lanlaren.acontactnext.ContactsDatabase;

public class IndexedRefreshTask implements Runnable {
    public final ContactsDatabase target;
    public final int value;

    public IndexedRefreshTask(ContactsDatabase target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        ContactsDatabase.scheduleNetworkRefresh(this.target, this.value);
    }
}
