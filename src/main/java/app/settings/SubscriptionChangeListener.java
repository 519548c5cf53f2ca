package app.settings;

import android.telephony.SubscriptionManager;

import app.files.PhoneNumbers;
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
        PhoneNumbers.initSubscriptions(ContactsDatabase.context);
        this.database.refreshSubscriptions();

        final int newSubscriptionCount = database.simCount;

        database.simCount = PhoneNumbers.getSimCount(ContactsDatabase.context);

        if (newSubscriptionCount != database.simCount)    {
            if ((database.db==null) || (!database.db.isOpen()))
                database.openDatabase();

            if ((database.db!=null) && (database.db.isOpen())) {
                // Clear call history.
                if (!ContactsDatabase.keepCallLog) {
                    try {
                        database.db.delete("calllog", null, null);
                    } catch (Exception e) {
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    }
                }

                database.reloadCallLog(database.db, null);
                database.reloadIdentifyNumbers(database.db, null);
                database.reloadStatistics(database.db);

                database.cache.clear();
                database.updateNumberStatistics(database.db, null, null, false);
            }
        }
    }
}
