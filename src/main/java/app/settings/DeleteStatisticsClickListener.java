/*
 * Deletes stored call statistics for a chosen set of contacts and a chosen set of phone numbers
 * when the dialog button is clicked, then asks the main activity to re-check permissions and
 * refresh. The constructor captures both sets. onClick handles contact IDs first and raw numbers
 * second, each against a contacts database it opens on demand. For contacts, the identify numbers
 * linked through the identifynumber table are gathered, and their phone statistics, related
 * call-log statistics and the contact statistics rows are removed. For raw numbers, each is cut to
 * its last identifyDigits digits before the same phone and call-log cleanup.
 */
package app.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

import app.callfilter.web.PhoneNumberUtils2;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.MainActivity;

// Implements DialogInterface.OnClickListener for deleting selected statistics.

public class DeleteStatisticsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Iterated as Long contact IDs further down; a null or empty set skips the whole contact part.
     */
    public final HashSet contactIds;
    /**
     * Iterated as String phone numbers further down; a null or empty set skips the whole number
     * part.
     */
    public final HashSet identifyNumbers;

    /** Creates a DeleteStatisticsClickListener.
     * @param activity Main activity.
     * @param contactIds Contact IDs whose statistics should be removed.
     * @param identifyNumbers Identify numbers whose statistics should be removed.
     */
    public DeleteStatisticsClickListener(final MainActivity activity, final HashSet contactIds, final HashSet identifyNumbers) {
        this.activity = activity;
        this.contactIds = contactIds;
        this.identifyNumbers = identifyNumbers;
    }

    /** Deletes statistics of the selected contacts and numbers, then refreshes the activity.
     * @param dialogInterface Clicked dialog.
     * @param n Unused.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // The two parts are independent: either set may be null or empty and the other still runs,
        // and the refresh at the end runs in every case.
        if (this.contactIds != null && this.contactIds.size() > 0) {
            final ContactsDatabase database = this.activity.contactsManager.database;
            final HashSet hashSet = this.contactIds;
            // Opens the database lazily; if opening leaves db null or closed, the check below
            // silently skips all contact work.
            if ((database.db==null) || (!database.db.isOpen()))
                database.openDatabase();

            if ((database.db!=null) && (database.db.isOpen()) && (hashSet!=null) && (hashSet.size()!=0)) {
                // Per-contact statistics are reset one ID at a time before any of the bulk SQL
                // deletions below.
                final Iterator iterator = hashSet.iterator();
                while (iterator.hasNext()) {
                    database.resetContactStatistics(((Long) iterator.next()));
                }
                // The joined IDs are spliced into SQL IN (...) lists for the queries below, so the
                // set must hold only Long values.
                final String joinIds = PhoneNumberUtils2.joinIds(hashSet);
                final StringBuffer sb = new StringBuffer();
                Cursor query = null;
                // needsComma puts a separator before every item except the first, so rows "123",
                // "" and "456" produce '123','456'; empty numbers are neither listed nor reset.
                boolean needsComma = false;
                try {
                    query = database.db.rawQuery("SELECT identify_number FROM identifynumber WHERE contact_id IN (" + joinIds + ")", null);
                    if (query != null && query.moveToFirst()) {
                        do {
                            final String string = query.getString(0);
                            if (!TextUtils.isEmpty((CharSequence) string)) {
                                if (needsComma) {
                                    sb.append(',');
                                } else {
                                    needsComma = true;
                                }
                                database.resetNumberStatistics(string);
                                sb.append('\'');
                                sb.append((CharSequence) string);
                                sb.append('\'');
                            }
                        }
                        while (query.moveToNext());
                    }
                } catch (Exception ex2) {
                    // A query failure is only logged; whatever numbers were gathered before it
                    // still drive the deletions below.
                    Log.e("AGC_DBContacts", "DeleteStatisticForSelectedContacts Exception=" + ex2.toString());
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
                final String numberList = sb.toString();
                // Skipped when no non-empty linked number was found, so no phone_statistics rows
                // are touched.
                if (!TextUtils.isEmpty((CharSequence) numberList)) {
                    database.execSql(database.db, ("delete from phone_statistics" + " where " + "identify_number" + " IN (" + numberList + ")"));
                }
                // Call-log IDs are read through the database reached via the static
                // ContactsDatabase.contactsManager, opened separately if needed, while every
                // deletion still goes through database.
                final ContactsDatabase database2 = ContactsDatabase.contactsManager.database;
                if ((database2.db==null) || (!database2.db.isOpen()))
                    database2.openDatabase();

                String callIds = null;
                if ((database2.db!=null) && (database2.db.isOpen())) {
                    final StringBuilder append = new StringBuilder();
                    append.append("select ");
                    append.append("ht");
                    append.append("._id from ");
                    append.append("calllog");
                    append.append(" as ");
                    append.append("ht");
                    // The WHERE on it.contact_id drops left-joined rows that found no match, so
                    // only calls whose identify_number links to one of the selected contacts are
                    // returned.
                    append.append(" LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE ");
                    append.append("it").append(".contact_id");
                    append.append(" IN (");
                    append.append(joinIds).append(") ");
                    final String callQuery = append.toString();
                    try {
                        final HashSet set = new HashSet();
                        query = database2.db.rawQuery(callQuery, null);
                        if (query != null && query.moveToFirst()) {
                            do {
                                set.add(query.getLong(0));
                            } while (query.moveToNext());
                        }
                        if (query != null) {
                            query.close();
                        }
                        String joinIds2;
                        // callIds stays null when no call matched, which later skips the call-log
                        // statistics deletion.
                        if (set.size() > 0) {
                            joinIds2 = PhoneNumberUtils2.joinIds(set);
                        } else {
                            joinIds2 = null;
                        }
                        callIds = joinIds2;
                    } catch (Exception ex) {
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
                    }
                }
                if (!TextUtils.isEmpty((CharSequence) callIds)) {
                    database.deleteCallLogStatistics(database.db, " IN (" + callIds + ")");
                }
                // Contact statistics rows are deleted whenever the database is open, even when no
                // numbers or calls were found for those contacts.
                database.execSql(database.db, ("delete from contacts_statistics" + " where " + "contact_id" + " IN (" + joinIds + ")"));
                if (!TextUtils.isEmpty((CharSequence) numberList)) {
                    // Runs last in the contact part, after phone, call-log and contact rows are
                    // gone, and only when linked numbers were gathered.
                    database.updateNumberStatistics(database.db, numberList, null, false);
                }
            }
        }
        if (this.identifyNumbers != null && this.identifyNumbers.size() > 0) {
            final ContactsDatabase database3 = this.activity.contactsManager.database;
            // In this part the numbers come straight from the caller, not from the identifynumber
            // table.
            final HashSet collection = this.identifyNumbers;
            if ((database3.db==null) || (!database3.db.isOpen()))
                database3.openDatabase();

            if ((database3.db!=null) && (database3.db.isOpen()) && (collection!=null) && (collection.size()!=0)) {
                final StringBuffer sb2 = new StringBuffer();
                boolean needsComma = false;
                for (final String number : (HashSet<String>) collection) {
                    // Each number is reduced to its trailing ContactsDatabase.identifyDigits
                    // digits, the form compared against identify_number below; a number yielding
                    // empty digits is skipped and not reset.
                    final String lastDigits = PhoneNumberUtils2.lastDigits(number, ContactsDatabase.identifyDigits);
                    if (TextUtils.isEmpty((CharSequence) lastDigits)) {
                        continue;
                    }

                    if (needsComma) {
                        sb2.append(',');
                    } else {
                        needsComma = true;
                    }
                    database3.resetNumberStatistics(lastDigits);
                    sb2.append('\'');
                    sb2.append((CharSequence) lastDigits);
                    sb2.append('\'');
                }
                final String numberList = sb2.toString();
                // Everything after this needs the quoted list; with no usable number nothing is
                // deleted.
                if (!TextUtils.isEmpty((CharSequence) numberList)) {
                    database3.execSql(database3.db, ("delete from " + "phone_statistics" + " where " + "identify_number" + " IN (" + numberList + ")"));
                    final ContactsDatabase database4 = ContactsDatabase.contactsManager.database;
                    if ((database4.db==null) || (!database4.db.isOpen()))
                        database4.openDatabase();

                    String callIds = null;
                    if ((database4.db!=null) && (database4.db.isOpen())) {
                        final StringBuilder append2 = new StringBuilder();
                        // Unlike the contact part, calls are matched directly on
                        // calllog.identify_number without a join.
                        append2.append("select _id from calllog WHERE ");
                        append2.append("identify_number");
                        append2.append(" IN (");
                        append2.append(numberList).append(") ");
                        final String callQuery = append2.toString();
                        try {
                            final HashSet set2 = new HashSet();
                            final Cursor query = database4.db.rawQuery(callQuery, null);
                            if (query != null && query.moveToFirst()) {
                                do {
                                    set2.add(query.getLong(0));
                                } while (query.moveToNext());
                            }
                            if (query != null) {
                                query.close();
                            }
                            if (set2.size() > 0) {
                                callIds = PhoneNumberUtils2.joinIds(set2);
                            }
                        } catch (Exception ex3) {
                            ContactUtils.logMessage('e', false, "AGC_DBContacts", ex3.toString());
                        }
                    }
                    // Call-log statistics are removed only when at least one matching call ID was
                    // collected.
                    if (!TextUtils.isEmpty((CharSequence) callIds)) {
                        database3.deleteCallLogStatistics(database3.db, " IN (" + callIds + ")");
                    }
                }
            }
        }
        // Runs after both parts whatever they did, including when both sets were empty or the
        // database could not be opened.
        this.activity.checkPermissionsAndRefresh();
    }
}
