/*
 * Keeps one SQLite database of contacts, phone-number keys, call log rows and dial rules, and
 * answers lookups against it for the rest of the program. Every query method first calls
 * openDatabase when the shared handle is missing or closed, checks again, and returns a fallback
 * (null, -1, an empty string or a blank result object) if it is still unusable. Phone numbers are
 * matched through the key that PhoneNumberUtils2.lastDigits builds with defaultLimit, compared
 * with the identify_number column, and contacts are linked to call log rows through
 * identifynumber.contact_id. Errors are logged through ContactUtils.logMessage and swallowed
 * rather than thrown. Two in-memory maps, keyed by number and by contact id, sit beside the tables
 * and are trimmed by removeFromNumberCache, removeFromIdCache and deleteContact.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import app.model.CallCounter;
import app.model.ContactStat;
import app.model.DialRule;
import app.callfilter.web.PhoneNumberUtils2;
import app.settings.ContactInfo;
import app.settings.ContactInfo2;
import app.settings.ContactUtils;

import java.util.HashMap;

public class ContactsDatabase {

    /**
     * Static context shared by every instance; openDatabase and sendMissedCallsCounter both read
     * it, so it must be set before either runs.
     */
    public static Context appContext;

    /**
     * Helper and handle are replaced together by openDatabase; callers only test database for null
     * or closed before using it.
     */
    public ContactsDatabaseHelper dbHelper;
    public SQLiteDatabase database;

    /**
     * Cache of ContactStat keyed by number string, trimmed one entry at a time by
     * removeFromNumberCache.
     */
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();

    public static String defaultCountryCode;
    public static String defaultCountryName;

    public RefreshTask refreshTask = new RefreshTask(null);

    public boolean connected;

    //Count of trailing digits used to identify a phone number
    public static int defaultLimit = 10;

    public boolean filterByCallType;
    public int callTypeFilter;

    /**
     * Cache of ContactStat keyed by contact id; deleteContact clears the deleted contact's entry
     * through removeFromIdCache.
     */
    public HashMap<Long, ContactStat> contactsById2 = new HashMap<>();

    public static char[] charBuffer = new char[0];

    public static ContactsDatabase.ThemeDownloadFinishedRunnable [] cachedGroups = new ContactsDatabase.ThemeDownloadFinishedRunnable [0];

    public ConnectivityManager.NetworkCallback networkCallback;

    public static boolean flagV = true;

    public static boolean flagX = true;

    public static HashMap<Integer, Integer> simIdMap2 = null;

    public boolean lastQuietValue;

    public boolean dbBlocked;

    public boolean quietMode;

    public String lastQueryMask;




    /**
     * Negative ids are skipped, so the -1 used elsewhere for "no contact" never touches the map.
     */
    public final void removeFromIdCache(long contactId) {

          if (contactId >= 0 && contactsById2.containsKey(contactId)) {
              contactsById2.remove(contactId);
          }
    }




    /**
     * Returns the call log _id values picked by flag as one comma-separated string, or null when
     * none match or the database cannot be opened. Flags 4 and 5 return the run of adjacent rows
     * for one contact or number that holds exclLogId; other flags hand a query and optional args
     * to the shared loop at the end. A dbId of 0 or more restricts rows to that date value.
     */
    public String queryCallLogIds(long contactId, String number, long dbId, int flag, long exclLogId, boolean strictExclLogId) {

        Cursor c;
        String resultString = "";
        boolean idsExist    = false;
        boolean lastIdFound = false;
        String query        = "";
        String[] args       = null;

        // Reopen once; if the handle is still unusable, give up with null.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return null;
        }

        // Flags -1 and 1 build identical queries: by number key when contactId is negative,
        // otherwise by contact through the identifynumber join.
        switch (flag) {
            case -1: {
                // A negative contactId means the number is unknown, so rows are matched by its key
                // alone and passed as a bound argument.
                if (contactId < 0) {
                    //Query calllog table only
                    query =  "select _id from calllog WHERE " +
                            (dbId >= 0 ? ("date=" + String.valueOf(dbId) + " AND ") : "") +
                            "identify_number = ? ";
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};

                }
                else {
                    // The contact id is written into the SQL text, so args stays null for this
                    // branch.
                    query = "select ht._id from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE " +
                            (dbId >= 0 ? ("ht.date=" + String.valueOf(dbId) + " AND ") : "") +
                            "it.contact_id = " + String.valueOf(contactId) + " ";
                }
                break;
            }
            case 1: {
                if (contactId < 0) {
                    //Query calllog table only
                    query =  "select _id from calllog WHERE " +
                            (dbId >= 0 ? ("date=" + String.valueOf(dbId) + " AND ") : "") +
                            "identify_number = ? ";
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};

                }
                else {
                    query = "select ht._id from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE " +
                            (dbId >= 0 ? ("ht.date=" + String.valueOf(dbId) + " AND ") : "") +
                            "it.contact_id = " + String.valueOf(contactId) + " ";
                }
                break;
            }
            // Flag 2 ignores dbId and returns all rows of the contact or number.
            case 2: {
                if (contactId >= 0) {
                    query = "select ht._id from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE it.contact_id = " +
                            String.valueOf(contactId) + " ";
                }
                else {
                    //Query calllog table only
                    query =  "select _id from calllog WHERE identify_number = ? ";
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};
                }
                break;
            }
            // Flag 3 always matches by number key, even when a contact id is given.
            case 3: {
                //Query calllog table only
                query =  "select _id from calllog WHERE " +
                        (dbId >= 0 ? ("date=" + String.valueOf(dbId) + " AND ") : "") +
                        "identify_number = ? ";
                args = new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};
                break;
            }
            // Scans the ordered rows once and keeps only the latest run of consecutive rows
            // belonging to the contact. Example with ascending order, rows 5(A), 6(B), 7(A), 8(A),
            // 9(C), contact A and exclLogId 7: "5" is collected, row 6 resets it, 7 sets
            // lastIdFound and starts "7", 8 gives "7,8", row 9 ends the run, so "7,8" is returned.
            case 4: {
                //Returns the run of adjacent records of the contact or number that holds exclLogId
                if (contactId >= 0) {
                    // The contact id is read as column 1 and compared in Java, not in the WHERE
                    // clause, so rows of other contacts stay in the scan and can break a run.
                    query = "select ht._id, it.contact_id from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE " +
                            (dbId >= 0 ? ("ht.date=" + String.valueOf(dbId)) : "") +
                            " ORDER BY ht.datetime " + (strictExclLogId ? "DESC" : "ASC");

                    // Holds the ids of the run being collected; it is replaced, not cleared,
                    // whenever a run ends before exclLogId is reached.
                    StringBuffer temp = new StringBuffer();

                    try {
                        c = database.rawQuery(query, null);
                        if (c != null && c.moveToFirst()) {

                            do {
                                // exclLogId is tested before the contact check, so if that row
                                // belongs to another contact the loop breaks on it and the run
                                // just before it is returned.
                                if (!lastIdFound) {
                                    if (c.getLong(0) == exclLogId) {
                                        lastIdFound = true;
                                    }
                                }
                                // Rows with no matching identifynumber entry give a null
                                // contact_id from the LEFT JOIN and count as not belonging to the
                                // contact.
                                if (!c.isNull(1) &&
                                        contactId == c.getLong(1)) {
                                    if (idsExist) {
                                        temp.append(',');
                                    }
                                    temp.append(c.getLong(0));
                                    idsExist = true;
                                }
                                else {
                                    // Once exclLogId has been seen, the first foreign row closes
                                    // the run; before that, a foreign row throws away the run
                                    // gathered so far.
                                    if (lastIdFound) {
                                        break;
                                    }
                                    else if (idsExist) {
                                        //Previous record was not for this contact
                                        temp     = new StringBuffer();
                                        idsExist = false;
                                    }
                                }
                            } while (c.moveToNext());

                        }
                        if (c != null) {
                            c.close();
                        }
                        // This branch returns from inside the try, so the shared loop below never
                        // runs for flag 4 with a contact.
                        if (idsExist) {
                            return temp.toString();
                        }
                    }
                    catch (Exception e) {
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    }
                    // Reached when no run was collected or the query threw.
                    return null;
                }
                else if (contactId == -1) {
                    //Query calllog table only
                    String number2    = PhoneNumberUtils2.lastDigits(number, defaultLimit);
                    StringBuffer temp = new StringBuffer();

                    // Same run scan for a number with no contact: rows are compared by their
                    // identify_number with the key built from number.
                    query = "select _id, identify_number from calllog WHERE " +
                            (dbId >= 0 ? ("date=" + String.valueOf(dbId)) : "") +
                            " ORDER BY datetime " + (strictExclLogId ? "DESC" : "ASC");

                    try {
                        c = database.rawQuery(query, null);
                        if (c != null && c.moveToFirst()) {

                            do {
                                if (!lastIdFound) {
                                    if (c.getLong(0) == exclLogId) {
                                        lastIdFound = true;
                                    }
                                }
                                // The key from lastDigits is compared as a string with the stored
                                // identify_number, so both must be built the same way to match.
                                if (!c.isNull(1) &&
                                        number2.equals(c.getString(1))) {
                                    if (idsExist) {
                                        temp.append(',');
                                    }
                                    temp.append(c.getLong(0));
                                    idsExist = true;
                                }
                                else {
                                    if (lastIdFound) {
                                        break;
                                    }
                                    else if (idsExist) {
                                        //Previous record was not for this number
                                        temp     = new StringBuffer();
                                        idsExist = false;
                                    }
                                }
                            } while (c.moveToNext());

                            // When exclLogId never appeared in the scan, the collected ids are
                            // thrown away.
                            if (!lastIdFound) {
                                temp = new StringBuffer();
                            }

                        }
                        if (c != null) {
                            c.close();
                        }
                        if (idsExist) {
                            resultString = temp.toString();
                        }
                        else {
                            resultString = null;
                        }
                        return resultString;
                    }
                    catch (Exception e) {
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                        return null;
                    }
                }
                break;
            }
            // Flag 5 runs the number-based run scan whatever contactId is, with the same ordering
            // and exclLogId rules as flag 4.
            case 5: {
                //Query calllog table only
                String number2 = PhoneNumberUtils2.lastDigits(number, defaultLimit);

                StringBuffer temp = new StringBuffer();

                // strictExclLogId flips the datetime order, so the scan runs newest first and the
                // ids come back in that order.
                query = "select _id, identify_number from calllog WHERE " +
                        (dbId >= 0 ? ("date=" + String.valueOf(dbId)) : "") +
                        " ORDER BY datetime " + (strictExclLogId ? "DESC" : "ASC");

                try {
                    c = database.rawQuery(query, null);
                    if (c != null && c.moveToFirst()) {

                        do {
                            if (!lastIdFound) {
                                if (c.getLong(0) == exclLogId) {
                                    lastIdFound = true;
                                }
                            }
                            if (!c.isNull(1) &&
                                    number2.equals(c.getString(1))) {
                                if (idsExist) {
                                    temp.append(',');
                                }
                                temp.append(c.getLong(0));
                                idsExist = true;
                            }
                            else {
                                if (lastIdFound) {
                                    break;
                                }
                                else if (idsExist) {
                                    //Previous record was not for this number
                                    temp     = new StringBuffer();
                                    idsExist = false;
                                }
                            }
                        } while (c.moveToNext());

                        if (!lastIdFound) {
                            temp = new StringBuffer();
                        }

                    }
                    if (c != null) {
                        c.close();
                    }
                    if (idsExist) {
                        resultString = temp.toString();
                    }
                    else {
                        resultString = null;
                    }
                    return resultString;
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            // Flag 6 ignores contactId and dbId and returns every row for the number key.
            case 6: {
                query = "select _id from calllog WHERE identify_number = ? ";
                args = new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};
                break;
            }
        }

        // Shared tail for the flags that only built a query: joins column 0 of each row with
        // commas, e.g. rows 12, 15, 20 give "12,15,20".
        StringBuffer temp = new StringBuffer();

        try {
            c = database.rawQuery(query, args);
            if (c != null && c.moveToFirst()) {

                do {
                    if (idsExist) {
                        temp.append(',');
                    }
                    else {
                        idsExist = true;
                    }
                    // Column 0 is read as a string, so the ids go into the result as text.
                    temp.append(c.getString(0));
                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }
            if (idsExist) {
                resultString = temp.toString();
            }
            else {
                resultString = null;
            }
            return resultString;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return null;
    }




    /**
     * Removes the cached entry for this exact string, so it must be the same form of the number
     * used when the entry was put.
     */
    public void removeFromNumberCache(String no) {
        if (contactsByNumber.containsKey(no)) {
            contactsByNumber.remove(no);
        }
    }




    /**
     * Groups the call log rows of one date value by calls_type and returns, per type, a
     * CallCounter built from the type, the row count and the summed duration_length. The map is
     * empty when nothing matches, the database is unusable or the query fails.
     */
    public HashMap<Integer, CallCounter> queryCallTypeStats(long dbId) {

        HashMap<Integer, CallCounter> statsForCallType = new HashMap<Integer, CallCounter>();

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database != null && database.isOpen()) {

            // dbId is compared with the date column, matching how the other methods filter by
            // dbId.
            String query = "select calls_type, count(calls_type), sum(duration_length) from calllog where date=" +
                    String.valueOf(dbId) + " group by " + "calls_type";
            try {
                Cursor c = database.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        // Each calls_type appears once because of GROUP BY, so put never
                        // overwrites an earlier counter.
                        statsForCallType.put(c.getInt(0), new CallCounter(c.getInt(0), c.getInt(1), c.getLong(2)));
                    } while (c.moveToNext());
                }
                if (c != null) {
                    c.close();
                }
            }
            catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
            }
        }

        return statsForCallType;
    }




    /**
     * Closes any earlier helper before making a new one, so at most one helper stays open through
     * this object. If creating or opening fails, the error is logged and callers see a closed or
     * null handle on their second check.
     */
    public final void openDatabase() {

        try {
            // Closing the old helper also closes the handle it gave, which is why callers must
            // test database again after this returns.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }

        try {
            // Opens "contactsdb" at schema version 100 through ContactsDatabaseHelper and takes a
            // writable handle.
            dbHelper = new ContactsDatabaseHelper(appContext, "contactsdb", null, 100);
            database = dbHelper.getWritableDatabase();
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
    }




    /**
     * Returns the call log rows for a contact or, when contactId is negative, for the number key,
     * newest first; a limit of 0 or less means no LIMIT. The open Cursor is handed to the caller,
     * who must close it; null is returned when the database is unusable or the query throws.
     */
    public Cursor queryCallLog(long contactId, String number, int limit) {

        Cursor c;

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return null;
        }

        // Both branches select eight columns in the same order, so callers can read either by
        // position; only column 1 differs, taken from identifynumber for a contact and from the
        // call log row for a bare number.
        String query = contactId >= 0 ? "select ht._id, it.identify_phone_number, ht.calls_type, ht.date, ht.timedetails, ht.duration, simid, datetime from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number WHERE it.contact_id = " + String.valueOf(contactId) + " ORDER BY " + "ht." + "datetime" + " DESC" + (limit > 0 ? " LIMIT " + limit : "") : "select _id, callog_phone_number, calls_type, date, timedetails, duration, simid, datetime from calllog WHERE identify_number = ? ORDER BY " + "datetime" + " DESC" + (limit > 0 ? " LIMIT " + limit : "");
        // Bound args are needed only for the number branch, the contact id being written into the
        // SQL text.
        String[] args = contactId >= 0 ? null : new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)};

        try {
            c = database.rawQuery(query, args);
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
            return null;
        }

        return c;
    }




    /**
     * Reads one row of the contacts table into a new ContactInfo2, turning null text columns into
     * "" so callers need not check for null. If the database is unusable, no row matches or the
     * query fails, the object is returned as constructed.
     */
    public ContactInfo2 getContactDetails(long contactId, boolean getNotes) {

        ContactInfo2 ci = new ContactInfo2();

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return ci;
        }

        try {

            Cursor c;

            // The note column is requested only when getNotes is set, so index 6 exists only in
            // that case.
            String [] cols = null;
            if (getNotes) {
                cols = new String[]{"display_name", "nickname", "orgtitle", "photo_id", "lookup_key",
                        "name_photo_video", "note"};
            }
            else {
                cols = new String[]{"display_name", "nickname", "orgtitle", "photo_id", "lookup_key",
                        "name_photo_video"};
            }

            c = database.query("contacts",
                    cols, "_id=" + contactId,
                    null, null, null, null);

            if (c != null && c.moveToFirst()) {

                if (!c.isNull(0)) {
                    ci.displayName  = c.getString(0);
                }
                else {
                    ci.displayName = "";
                }

                if (!c.isNull(1)) {
                    ci.nickname  = c.getString(1);
                }
                else {
                    ci.nickname = "";
                }

                if (!c.isNull(2)) {
                    ci.orgTitle = c.getString(2);
                }
                else {
                    ci.orgTitle = "";
                }

                // Both a null and a zero photo_id end up as -1, the single "no photo" value.
                ci.photoId = c.isNull(3) ? -1 : c.getLong(3);

                if (ci.photoId == 0) ci.photoId = -1;

                if (!c.isNull(4)) {
                    ci.lookupKey = c.getString(4);
                }
                else {
                    ci.lookupKey = "";
                }

                if (!c.isNull(5)) {
                    ci.namePhotoVideo = c.getString(5);
                }
                else {
                    ci.namePhotoVideo = "";
                }


                // Without getNotes the note field is left untouched.
                if (getNotes) {
                    if (!c.isNull(6)) {
                        ci.note = c.getString(6);
                    }
                    else {
                        ci.note = "";
                    }
                }


                // An empty lookup key becomes null, so callers test for null rather than for an
                // empty string.
                if (ci.lookupKey.length() == 0) {
                    ci.lookupKey = null;
                }
            }

            if (c != null) {
                c.close();
            }

            return ci;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return ci;
    }




    /**
     * Fills ContactInfo from the first identifynumber row whose key matches the number; when
     * several rows match, the others are ignored, and with no match the object stays as
     * constructed.
     */
    public ContactInfo getNumberInfo(String number) {

        ContactInfo ci = new ContactInfo();

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return ci;
        }

        try {

            Cursor c;

            // DISTINCT drops duplicate rows with the same four columns, but rows that differ can
            // still match more than once.
            c = database.rawQuery("SELECT DISTINCT contact_id,identify_phone_number,identify_only_number,identify_only_label FROM identifynumber WHERE identify_number=?", new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)});

            // Only ci.id, ci.number and ci.label are set; the number comes from
            // identify_only_number and the label from identify_only_label.
            if (c != null && c.moveToFirst()) {
                ci.id     = c.getLong(0);
                c.getString(1);
                ci.number = c.getString(2);
                ci.label  = c.getString(3);
            }

            if (c != null) {
                c.close();
            }

            return ci;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return ci;
    }




    /**
     * Runs one statement, logging and swallowing any exception so a sequence of statements keeps
     * going after a failure.
     */
    public final void execSqlSafely(SQLiteDatabase dbSql, String query) {

        try {
            dbSql.execSQL(query);
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
    }




    /**
     * Returns the contact id of the first identifynumber row matching the number key, or -1 when
     * nothing matches, the database is unusable or the query fails.
     */
    public long getContactIdByNumber(String number) {

        long contactId = -1;

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return contactId;
        }

        try {

            Cursor c;

            // A number key linked to several contacts yields whichever row comes first.
            c = database.rawQuery("SELECT DISTINCT contact_id FROM identifynumber WHERE identify_number=?", new String[]{PhoneNumberUtils2.lastDigits(number, defaultLimit)});

            if (c != null && c.moveToFirst()) {
                contactId = c.getLong(0);
            }

            if (c != null) {
                c.close();
            }

            return contactId;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return contactId;
    }




    /**
     * Returns the display_name of the contact, or "" when contactId is -1, no row exists, the
     * database is unusable or the query fails.
     */
    public String getContactName(long contactId) {

        String contactName = "";

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        // Only -1 is screened here; other negative ids still run the query and usually find no
        // row.
        if (database == null || !database.isOpen() || contactId == -1) {
            return contactName;
        }

        try {

            Cursor c;

            c = database.rawQuery("SELECT display_name FROM contacts WHERE _id=" + String.valueOf(contactId), null);

            if (c != null && c.moveToFirst()) {
                contactName = c.getString(0);
            }

            if (c != null) {
                c.close();
            }

            return contactName;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return contactName;
    }

    /**
     * Broadcasts the missed-calls count through the static appContext; any failure, including an
     * unset context, is logged and not rethrown.
     */
    public void sendMissedCallsCounter(int counter) {
          try {
              // Receivers tell this message apart by the "command" extra, and the value travels in
              // "counter".
              Intent i = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
              i.putExtra("command", "missedcallscounter");
              i.putExtra("counter", counter);
              ContactsDatabase.appContext.sendBroadcast(i);
          }
          catch (Exception e) {
              ContactUtils.logByLevel('e', false, false, "AGC_DBContacts", "sendDBServiceMissedCallsCounter: " + e.toString());
          }
    }


    /**
     * Returns the phone_number column of the contact, with the same "" fallbacks as
     * getContactName.
     */
    public String getContactPhoneNumber(long contactId) {

        String contactNumber = "";

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        // As in getContactName, only -1 returns early without a query.
        if (database == null || !database.isOpen() || contactId == -1) {
            return contactNumber;
        }

        try {

            Cursor c;

            c = database.rawQuery("SELECT phone_number FROM contacts WHERE _id=" + String.valueOf(contactId), null);

            if (c != null && c.moveToFirst()) {
                contactNumber = c.getString(0);
            }

            if (c != null) {
                c.close();
            }

            return contactNumber;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return contactNumber;
    }




    /**
     * Sets is_active on the dialrules row with the given _id; nothing happens when no row has that
     * id, and failures are only logged.
     */
    public void setDialRuleActive(long ruleId, boolean isActive) {

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return;
        }

        ContentValues cv = new ContentValues();

        // The flag is stored as 1 or 0, the value getDialRuleByMask tests with is_active=1.
        cv.put("is_active", isActive ? 1 : 0);

        try {
            database.update(
                    "dialrules",
                    cv,
                    "_id= ?",
                    new String[]{String.valueOf(ruleId)});
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
    }




    /**
     * Finds the first zone-0 dial rule whose mask equals the formatted mask, by default only among
     * active rules; withAllRules also returns inactive ones. A blank DialRule comes back for an
     * empty mask, an unusable database, a failed query or no match.
     */
    public DialRule getDialRuleByMask(String mask, boolean withAllRules) {

        DialRule dialrule = new DialRule();

        // An empty mask returns at once, before the database is opened.
        if (mask.length() == 0) {
            return dialrule;
        }

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return dialrule;
        }

        try {

            Cursor c;

            // The mask is passed through PhoneNumberUtils2.formatNumberForDial, so stored masks
            // must be in the same form to match.
            c = database.rawQuery(

            "select _id, rule_name, set_id, zone_id, zone_value, priority, mask, rule, dualsim_id, is_active, test_number, actions_list from dialrules WHERE zone_id=0 AND mask=? " +
                        (withAllRules ? "" : "AND is_active=1 ")
            , new String[]{PhoneNumberUtils2.formatNumberForDial(mask)});

            // Columns are copied by position, so the field order here must follow the SELECT list
            // above.
            if (c != null && c.moveToFirst()) {
                dialrule._DIALRULES_COLUMN_ID               = c.getLong(0);
                dialrule._DIALRULES_COLUMN_NAME             = c.getString(1);
                dialrule._DIALRULES_COLUMN_SETID            = c.getInt(2);
                dialrule._DIALRULES_COLUMN_ZONEID           = c.getInt(3);
                dialrule._DIALRULES_COLUMN_ZONEVALUE        = c.getString(4);
                dialrule._DIALRULES_COLUMN_PRIORITY         = c.getInt(5);
                dialrule._DIALRULES_COLUMN_MASK             = c.getString(6);
                dialrule._DIALRULES_COLUMN_RULE             = c.getString(7);
                dialrule._DIALRULES_COLUMN_DUALSIMID        = c.getInt(8);
                dialrule._DIALRULES_COLUMN_ISACTIVE         = c.getInt(9);
                dialrule._DIALRULES_COLUMN_TESTNUMBER       = c.getString(10);
                dialrule._DIALRULES_COLUMN_ACTIONS_LIST     = c.getString(11);
            }

            if (c != null) {
                c.close();
            }

            return dialrule;
        }
        catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        return dialrule;
    }




    /**
     * Removes a contact's rows from raw_contacts, contacts, identifynumber and
     * contacts_statistics, calls removeQuickContact, and finally drops the id cache entry. Each
     * statement goes through execSqlSafely, so one failed delete does not stop the next.
     */
    public void deleteContact(long contactId) {

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database == null || !database.isOpen()) {
            return;
        }

        // The contact id is written into each statement's text, the same id used by every delete.
        execSqlSafely(database, "delete from raw_contacts where contact_id=" + String.valueOf(contactId));
        execSqlSafely(database, "delete from contacts where _id=" + String.valueOf(contactId));
        execSqlSafely(database, "delete from identifynumber where contact_id=" + String.valueOf(contactId));
        // Runs after the identifynumber rows are gone and before the statistics rows are deleted.
        removeQuickContact(contactId);
        execSqlSafely(database, "delete from contacts_statistics where contact_id=" + String.valueOf(contactId));
        // The id cache is cleared last, after the rows are removed.
        removeFromIdCache(contactId);
    }

}
