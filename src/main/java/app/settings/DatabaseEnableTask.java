package app.settings;

import ru.lanlaren.acontactnext.ContactsDatabase;

// Re-enables queries and contact updates on the contacts database.

public class DatabaseEnableTask implements Runnable {
    public final ContactsDatabase database;

    /** Creates a DatabaseEnableTask.
     * @param database Contacts database to update.
     */
    public DatabaseEnableTask(final ContactsDatabase database) {
        this.database = database;
    }

    /** Re-enables queries and contact updates. */
    @Override
    public void run() {
        try {
            this.database.syncCallLogItems(true);
            this.database.syncRawContactsData(true);
        }
        catch (Exception e) {
            // Failures are ignored.
        }
    }
}
