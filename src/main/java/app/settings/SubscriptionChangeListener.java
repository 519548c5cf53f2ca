/*
 * Keeps SIM-dependent data current whenever telephony subscriptions change. Each callback
 * refreshes phone numbers and SIM slots, then compares the SIM count stored on the database with a
 * fresh count. Only when the two differ is the call log table rebuilt and the statistics and cache
 * recomputed.
 */
package app.settings;

import android.telephony.SubscriptionManager;

import app.files.PhoneNumbers;
import telephony.SimInfoUtils;
import ru.lanlaren.acontactnext.ContactsDatabase;

// Refreshes SIM data and call data when telephony subscriptions change.

public class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener {
    public final ContactsDatabase database;

    /** Creates a new SubscriptionChangeListener.
     * @param database  Contacts database to refresh.
     */
    public SubscriptionChangeListener(final ContactsDatabase database) {
        this.database = database;
    }

    /** Refreshes subscription data and, if the SIM count changed, rebuilds the call data. */
    @Override
    public void onSubscriptionsChanged() {
        PhoneNumbers.refresh(ContactsDatabase.appContext);
        this.database.updateSimSlots();

        // Holds the count stored before this callback; for example a stored 1 against a fresh 2
        // triggers the rebuild.
        final int newSubscriptionCount = database.simCardCount;

        database.simCardCount = SimInfoUtils.getSimCardCount(ContactsDatabase.appContext);

        if (newSubscriptionCount != database.simCardCount)    {
            if ((database.database==null) || (!database.database.isOpen()))
                database.openDatabase();

            if ((database.database!=null) && (database.database.isOpen())) {
                // Clear call history.
                if (!ContactsDatabase.deleteExisting) {
                    try {
                        database.database.delete("calllog", null, null);
                    } catch (Exception e) {
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    }
                }

                // The steps run in sequence so that phone statistics, the cache and the refreshed
                // statistics are all derived from the refilled call log.
                database.fillCallLogTable(database.database, null);
                database.reindexCallLog(database.database, null);
                database.rebuildPhonesStatistics(database.database);

                database.cache.clear();
                database.refreshStatistics(database.database, null, null, false);
            }
        }
    }
}
