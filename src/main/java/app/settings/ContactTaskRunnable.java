/*
 * Runnable that refreshes the given contacts database and prints the stack trace of any exception,
 * so the exception never reaches the thread running it.
 */
package app.settings;

import ru.lanlaren.acontactnext.ContactsDatabase;

public class ContactTaskRunnable implements Runnable {
    public final ContactsDatabase task;

    public ContactTaskRunnable(ContactsDatabase task) {
        this.task = task;
    }

    public void run() {
        try {
            this.task.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
