/*
 * Keeps the app's own SQLite copy of contact, call-log and rule data, next to the platform
 * contacts provider. Rule objects are written to the dialrules and formattingrules tables.
 * Call-log rows are read back joined with identified numbers and contacts, and they are grouped
 * into numbered series. The phone_statistics table is merged and rewritten whenever its stored SIM
 * index or number key no longer matches what the current settings produce. Most methods reopen the
 * database on demand through openDatabase. The static flags and the simIdMap are shared by all
 * callers and decide how rows are keyed.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.ConditionVariable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import app.model.ClassFormattingRule;
import app.model.ContactStat;
import app.model.DialRule;
import app.callfilter.web.PhoneNumberUtils2;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;
import app.settings.ContactUtils;

public class ContactsDatabase {
    public static ContactsDatabase instance;
    public static String currentText;
    public static boolean started;
    public static String currentValue;
    /**
     * Maps each distinct simid_value string to an index, given in order of first sighting. A null
     * value is stored under "-". The map is persisted through saveSimIdMap whenever
     * rebuildPhonesStatistics adds a key, and it must be non-null when groupInclusive is set.
     */
    public static HashMap<String, Integer> simIdMap;
    /**
     * Length passed to PhoneNumberUtils2.lastDigits when building the number key that groups
     * statistics and call-log rows.
     */
    public static int defaultLimit = 10;
    /**
     * Hours subtracted from every call-log datetime in loadCurrentStatistics. For example, 3
     * removes 10,800,000 ms from each call time.
     */
    public static int timeOffsetHours;
    public static boolean commaStrippingEnabled;
    public static boolean cacheReady;
    public static int simMode = 1;
    public static boolean dialRulesLoaded = false;
    public static final String[] callLogProjection = {"ROWID as _id", "key", "title", "summary", "path"};
    public static ListEntry[] listEntries = new ListEntry[0];
    public static boolean lookupEnabled = true;
    public static boolean secondaryLookupEnabled = true;

    public Drawable badge;
    public boolean lookupAllowed;
    public boolean useSimId;
    public boolean filterByCallType;
    public int callTypeFilter;
    public boolean groupInclusive;
    public ConditionVariable loadedSignal;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    public Handler handler = new Handler();
    public boolean loaded = false;
    public boolean loading = false;
    public boolean cancelled = false;
    /**
     * Call statistics keyed by number key. rebuildPhonesStatistics empties this map first.
     */
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();
    public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
    public String regionCode = null;
    public HashMap<String, KeyedRecord> recordsByKey = new HashMap<>();
    public boolean autoIdentify;
    public ContentResolver resolver;
    public SQLiteDatabase database;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Per-number accumulator filled by loadCurrentStatistics: the merged phone_statistics row plus
     * the call count and call times taken from calllog.
     */
    public class CallStats {
        public ContactStat statistic = null;
        public long firstTime = 0L;
        public long lastTime = 0L;
        public int callCount = 0;
        public ContactStat callLogStat = null;
        public long firstDuration = 0L;
        public long endTime = 0L;
        public int callCount2 = 0;
        public int callFlags = 0;
    }

    /**
     * A rule with a positive id is written with replace, so the row keeps that _id, and the id is
     * returned unchanged. Otherwise the rule is inserted and the row id from insert is returned,
     * which SQLiteDatabase gives as -1 on failure. If the database cannot be opened, or the write
     * throws (the exception is logged), the incoming id is returned.
     */
    public long saveDialRule(DialRule dialRule) {
        SQLiteDatabase database;
        long localId;
        localId = dialRule._DIALRULES_COLUMN_ID;
        if (this.database == null || !this.database.isOpen()) openDatabase();
        database = this.database;
        if ((database != null) && (database.isOpen())) {
            ContentValues dataContacts = new ContentValues();
            // _id is left out for new rules so that SQLite assigns it.
            if (dialRule._DIALRULES_COLUMN_ID > 0) {
                dataContacts.put("_id", dialRule._DIALRULES_COLUMN_ID);
            }
            dataContacts.put("rule_name", dialRule._DIALRULES_COLUMN_NAME);
            dataContacts.put("set_id", dialRule._DIALRULES_COLUMN_SETID);
            dataContacts.put("zone_id", dialRule._DIALRULES_COLUMN_ZONEID);
            dataContacts.put("zone_value", dialRule._DIALRULES_COLUMN_ZONEVALUE);
            dataContacts.put("priority", dialRule._DIALRULES_COLUMN_PRIORITY);
            dataContacts.put("mask", dialRule._DIALRULES_COLUMN_MASK);
            dataContacts.put("rule", dialRule._DIALRULES_COLUMN_RULE);
            dataContacts.put("dualsim_id", dialRule._DIALRULES_COLUMN_DUALSIMID);
            dataContacts.put("is_active", dialRule._DIALRULES_COLUMN_ISACTIVE);
            dataContacts.put("test_number", dialRule._DIALRULES_COLUMN_TESTNUMBER);
            dataContacts.put("actions_list", dialRule._DIALRULES_COLUMN_ACTIONS_LIST);
            try {
                if (dialRule._DIALRULES_COLUMN_ID > 0) {
                    database.replace("dialrules", null, dataContacts);
                } else {
                    localId = database.insert("dialrules", null, dataContacts);
                }
            } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
            }
        }
        return localId;
    }

    /**
     * Negative ids and ids not in the map are ignored.
     */
    public final void removeQuickContact(long contactId) {
        if (contactId >= 0 && quickContactsById.containsKey(contactId)) {
            quickContactsById.remove(contactId);
        }
    }

    /**
     * Same pattern as saveDialRule, applied to the formattingrules table: replace when the id is
     * positive, otherwise insert and return the new row id.
     */
    public long saveFormattingRule(ClassFormattingRule dialRule) {
        SQLiteDatabase db;
        long _popupId;
        _popupId = dialRule._FORMATTINGRULES_COLUMN_ID;
        if (this.database == null || !this.database.isOpen()) openDatabase();
        db = this.database;
        if ((db != null) && (db.isOpen())) {
            ContentValues dataContacts = new ContentValues();
            if (dialRule._FORMATTINGRULES_COLUMN_ID > 0) {
                dataContacts.put("_id", dialRule._FORMATTINGRULES_COLUMN_ID);
            }
            dataContacts.put("priority", dialRule._FORMATTINGRULES_COLUMN_PRIORITY);
            dataContacts.put("mask", dialRule._FORMATTINGRULES_COLUMN_MASK);
            dataContacts.put("rule", dialRule._FORMATTINGRULES_COLUMN_RULE);
            try {
                if (dialRule._FORMATTINGRULES_COLUMN_ID > 0) {
                    db.replace("formattingrules", null, dataContacts);
                } else {
                    _popupId = db.insert("formattingrules", null, dataContacts);
                }
            } catch (Exception ex) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
            }
        }
        return _popupId;
    }

    /**
     * Returns every call-log row, newest datetime first, with the matching identified number and
     * contact columns. Left joins keep calls that have no identified number or contact, with those
     * columns null. A non-empty argument is placed inside an IN list of ht._id values, for example
     * "3,7" limits the result to rows 3 and 7. Returns null when the database cannot be opened.
     */
    public Cursor queryCallLog(String paramString) {
        if (database == null || !database.isOpen()) openDatabase();
        if ((database != null) && (database.isOpen())) {
            String str = "select ht._id, ct._id, ct.display_name, ct.nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ht.calls_type, ht.date, ht.timedetails, ht.duration, ht.simid, it.identify_phone_number from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ";
            if (paramString.length() > 0) str += "WHERE ht._id IN (" + paramString.trim() + ") ";
            str += "ORDER BY ht.datetime DESC";
            return database.rawQuery(str, null);
        }
        return null;
    }

    /**
     * Reads phone_statistics newest first and recomputes each row's SIM index and number key. Rows
     * that share a key are merged in memory. The table is rewritten only when at least one stored
     * simid or identify_number differs from the recomputed value. Because rows arrive newest
     * first, the first row for a key supplies the kept time, duration, type and SIM fields.
     */
    public void rebuildPhonesStatistics(SQLiteDatabase db) {
        contactsByNumber.clear();
        Cursor cursor = null;
        // Despite their names, equals records a SIM index mismatch and insert records a key
        // mismatch. Either one triggers the rewrite.
        boolean equals = false;
        boolean insert = false;
        boolean simIdMapChanged = false;
        String phoneNumber2 = "";
        HashMap<String, ContactStat> hashMap = new HashMap<>();
        int simID = 0;
        ContactStat statistic = null;
        try {
            cursor = db.rawQuery("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value,identify_number FROM phone_statistics ORDER BY last_time_contacted DESC", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long times_contacted = cursor.getLong(0);
                    long last_time_contacted = cursor.getLong(1);
                    long last_duration = cursor.getLong(2);
                    String callog_phone_number = cursor.getString(3);
                    int calls_type = cursor.getInt(4);
                    int trusted = cursor.getInt(5);
                    int simid = cursor.getInt(6);
                    String simid_value = cursor.getString(7);
                    String identify_number = cursor.getString(8);
                    // SIM index of this row, 0 when SIM ids are not used
                    simID = 0;
                    // SIM indexes are computed only when useSimId is set and simMode is not 2. The
                    // call-type filter must also be off, set to -1, greater than 1, or simMode
                    // must be 0. In every other case simID stays 0.
                    if (useSimId && simMode != 2 && (!filterByCallType || callTypeFilter == -1 || callTypeFilter > 1 || simMode == 0)) {
                        if (groupInclusive) {
                            String key = (simid_value == null) ? "-" : simid_value;
                            Integer keyID = null;
                            if (simIdMap.containsKey(key)) {
                                keyID = simIdMap.get(key);
                            } else {
                                keyID = simIdMap.size();
                                simIdMap.put(key, keyID);
                                simIdMapChanged = true;
                            }
                            // Indexes are shifted by one so that 0 keeps meaning "no SIM". The
                            // first value seen in an empty map gets keyID 0 and is stored as simID
                            // 1.
                            simID = keyID + 1;
                        } else if (simid_value != null) {
                            try {
                                // A numeric simid_value such as "0" becomes 1. A value that does
                                // not parse falls back to 0.
                                simID = Integer.valueOf(simid_value) + 1;
                            } catch (Exception e) {
                                simID = 0;
                            }
                        } else simID = 0;
                    }
                    if (simID != simid) {
                        // The stored SIM index is outdated, the table has to be rebuilt
                        equals = true;
                    }
                    phoneNumber2 = PhoneNumberUtils2.lastDigits(callog_phone_number, defaultLimit);
                    if (!phoneNumber2.equals(identify_number)) {
                        // The stored key is outdated, the table has to be rebuilt
                        insert = true;
                    }

                    // Do i already have reference to this number?
                    statistic = null;
                    if (hashMap.containsKey(phoneNumber2)) {
                        statistic = hashMap.get(phoneNumber2);
                        // Merge counters
                        if (statistic != null && (statistic.type != calls_type || statistic.last_time_contacted != last_time_contacted || statistic.last_time_duration != last_duration)) {
                            statistic.times_contacted += times_contacted;
                        }
                    }
                    if (statistic == null) {
                        statistic = new ContactStat(times_contacted,
                                last_time_contacted, last_duration,
                                callog_phone_number, calls_type, trusted,
                                simID);
                        statistic.simid_value = simid_value;
                    }
                    hashMap.put(phoneNumber2, statistic);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
        }
        if (insert || equals) {
            // The old rows are deleted before the merged set is inserted, so each key ends up with
            // exactly one row.
            execSqlSafely(db, "delete from phone_statistics");
            if (hashMap.size() > 0) {
                SQLiteStatement eStatement = db.compileStatement("INSERT OR REPLACE INTO phone_statistics (identify_number,times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // All inserts run in one transaction. If any insert throws, the exception is
                // logged and endTransaction rolls back every insert, though the delete above has
                // already run.
                db.beginTransaction();
                try {
                    Iterator<Map.Entry<String, ContactStat>> iterator = hashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ContactStat> entry = iterator.next();
                        phoneNumber2 = entry.getKey();
                        statistic = entry.getValue();
                        bindNullableString(eStatement, 1, phoneNumber2);
                        eStatement.bindLong(2, statistic.times_contacted);
                        eStatement.bindLong(3, statistic.last_time_contacted);
                        eStatement.bindLong(4, statistic.last_time_duration);
                        bindNullableString(eStatement, 5, statistic.phone_number);
                        eStatement.bindLong(6, statistic.type);
                        eStatement.bindLong(7, statistic.trusted);
                        eStatement.bindLong(8, statistic.simId);
                        bindNullableString(eStatement, 9, statistic.simid_value);
                        eStatement.execute();
                        eStatement.clearBindings();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.e("AGC_DBContacts", "rebuildPhonesStatistics Exception=" + ex.toString());
                } finally {
                    db.endTransaction();
                }
            }
        }
        // New simIdMap entries are saved only after the table work, under the names "SIMIDs" and
        // "mapSIMID".
        if (simIdMapChanged) {
            saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
        }
    }

    private static final String GET_CALL_LOG_BY_NUMBER_QUERY = "select ht._id, ht.date, ht.identify_number, it.contact_id from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number";

    /**
     * Walks calllog rows in ascending datetime order, optionally limited by the where clause, and
     * writes two counters to each row inside one transaction. nseries goes up when identify_number
     * changes from the previous row. cseries goes up when the joined contact changes. Both
     * counters restart at 0 whenever the date column changes.
     */
    public final void reindexCallLog(SQLiteDatabase database, String where) {
        String query = "";
        // Contatto -1 significa 'sconosciuto'
        long contactId = -1;
        // Starts at -2 so that the first row, even one with an unknown contact (-1), always opens
        // a contact series.
        long previousContactId = -2;
        long nSerie = 0;
        long cSerie = 0;
        long previousDate = -1;
        query = GET_CALL_LOG_BY_NUMBER_QUERY;
        if (where != null)
            query += TextUtils.concat(" WHERE ", where).toString();
        query += " ORDER BY ht." + "datetime" + " ASC";
        String currentPhone = "";
        String previousPhone = "";
        Cursor lastItemCursor = null;
        lastItemCursor = database.rawQuery(query, null);
        if ((lastItemCursor != null) && lastItemCursor.moveToFirst()) {
            SQLiteStatement eStatement = database.compileStatement("UPDATE calllog SET nseries= ?, cseries=? WHERE _id=?");
            database.beginTransaction();
            try {
                do {
                    long id = lastItemCursor.getLong(0);
                    long date = lastItemCursor.getLong(1);
                    // If date changes, I reset series
                    if (date != previousDate) {
                        nSerie = 0;
                        cSerie = 0;
                        previousDate = date;
                    }
                    // If number is != to old one I do increase nSerie
                    currentPhone = lastItemCursor.getString(2);
                    boolean equals = previousPhone.equals(currentPhone);
                    if (!equals) {
                        nSerie++;
                        previousPhone = currentPhone;
                    }
                    contactId = lastItemCursor.isNull(3) ? -1 : lastItemCursor.getLong(3);
                    if (contactId != previousContactId) {
                        cSerie++;
                    } else {
                        // Trace for one date with rows A(contact 5), A(5), B(5), C(none), D(none):
                        // nseries is 1,1,2,3,4 and cseries is 1,1,1,2,3.
                        if (contactId == -1) {
                            if (!equals) {
                                // when ID is unknown, a new number should cause new series
                                cSerie++;
                            }
                        }
                    }
                    previousContactId = contactId;
                    eStatement.bindLong(1, nSerie);
                    eStatement.bindLong(2, cSerie);
                    eStatement.bindLong(3, id);
                    eStatement.execute();
                    eStatement.clearBindings();
                } while (lastItemCursor.moveToNext());
                // The updates commit only if every row succeeded. Otherwise the exception is
                // logged and all of them roll back.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Log.e("AGC_DBContacts", "reindexTableCalllog Exception=" + ex.toString());
            } finally {
                database.endTransaction();
            }
        }
        if (lastItemCursor != null) lastItemCursor.close();
    }

    /**
     * Uses this.database as it is, without reopening it. If a query fails, the error is logged and
     * that pass is skipped. The first pass merges phone_statistics rows into stats by number key,
     * using the same rule as rebuildPhonesStatistics. The second pass walks calllog, records every
     * call time in calls, and updates counts only for keys the first pass created.
     */
    public final void loadCurrentStatistics(HashMap<String, CallStats> stats, HashSet<Long> calls) {
        Cursor phonesCursor = null;
        try {
            phonesCursor = database.rawQuery("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value,identify_number FROM phone_statistics ORDER BY last_time_contacted DESC", null);
            if (phonesCursor != null && phonesCursor.moveToFirst()) {
                do {
                    long times_contacted = phonesCursor.getLong(0);
                    long last_time_contacted = phonesCursor.getLong(1);
                    long last_duration = phonesCursor.getLong(2);
                    String callog_phone_number = phonesCursor.getString(3);
                    int calls_type = phonesCursor.getInt(4);
                    int trusted = phonesCursor.getInt(5);
                    int simid = phonesCursor.getInt(6);
                    String simid_value = phonesCursor.getString(7);
                    String identify_number = phonesCursor.getString(8);
                    String hashKey = PhoneNumberUtils2.lastDigits(callog_phone_number, defaultLimit);
                    CallStats st = stats.get(hashKey);
                    // An existing entry without a statistic takes this row as its statistic. An
                    // entry with a statistic only has its times_contacted increased, and only when
                    // type, time or duration differ.
                    if (st != null) {
                        if (st.statistic != null) {
                            // Merge counters
                            if (st.statistic.type != calls_type || st.statistic.last_time_contacted != last_time_contacted || st.statistic.last_time_duration != last_duration) {
                                st.statistic.times_contacted += times_contacted;
                            }
                        } else {
                            // Unlike rebuildPhonesStatistics, the stored simid is used as it is
                            // and not recomputed.
                            st.statistic = new ContactStat(times_contacted, last_time_contacted, last_duration, callog_phone_number, calls_type, trusted, simid);
                            st.statistic.simid_value = simid_value;
                        }
                    } else {
                        st = new CallStats();
                        st.statistic = new ContactStat(times_contacted, last_time_contacted, last_duration, callog_phone_number, calls_type, trusted, simid);
                        st.statistic.simid_value = simid_value;
                        stats.put(hashKey, st);
                    }
                } while (phonesCursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("AGC_DBContacts", "readCurrentStatisticForSynchronize Exception=" + ex.toString());
        } finally {
            if (phonesCursor != null) phonesCursor.close();
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select _id, callog_phone_number, calls_type, datetime, duration_length, simid_value from calllog order by datetime ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        String hashKey = cursor.isNull(1) ? null : cursor.getString(1);
                        // Calls with no number are keyed as "-1" before lastDigits, so they can
                        // only match a stats entry built under that key.
                        if (TextUtils.isEmpty(hashKey)) hashKey = "-1";
                        long call_date = cursor.getLong(3);
                        if (timeOffsetHours != 0) call_date -= timeOffsetHours * 60 * 60 * 1000;
                        // The HashSet keeps one entry per adjusted timestamp, so two calls at the
                        // same millisecond count once in calls.
                        calls.add(call_date);
                        hashKey = PhoneNumberUtils2.lastDigits(hashKey, defaultLimit);
                        CallStats st = stats.get(hashKey);
                        if (st != null) {
                            // The first call for a key sets firstTime, lastTime and callCount to
                            // its values. Later calls add one to callCount and compare their time
                            // against both stored times.
                            if (st.callCount == 0) {
                                st.firstTime = call_date;
                                st.lastTime = call_date;
                                st.callCount = 1;
                            } else {
                                if (st.firstTime < call_date) st.firstTime = call_date;
                                if (st.lastTime > call_date) st.lastTime = call_date;
                                st.callCount += 1;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Log.e("AGC_DBContacts", "readCurrentStatisticForSynchronize Exception=" + ex.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Acts only when both commaStrippingEnabled and cacheReady are set. It removes just the first
     * comma, and only when that comma is not the first character. "12,34" becomes "1234", "1,2,3"
     * becomes "12,3", and ",12" is returned unchanged.
     */
    public final String stripComma(String paramString) {
        if (commaStrippingEnabled && cacheReady) {
            int comma = paramString.indexOf(',');
            if (comma > 0) {
                return paramString.substring(0, comma) + paramString.substring(comma + 1);
            } else {
                return paramString;
            }
        } else {
            return paramString;
        }
    }

    /**
     * Parses the number with libphonenumber for regionCode and, if valid, passes its E.164 form
     * and the original text to getMnpOperator. The result comes back only when autoIdentify,
     * lookupAllowed and lookupEnabled are all set and the result is neither "-1" nor "-2". Every
     * other path, including a parse failure, returns null.
     */
    public final String normalizePhoneNumber2(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(phone, regionCode);
        } catch (NumberParseException e) {
        }
        if (phoneNumber != null && phoneUtil != null && phoneUtil.isValidNumber(phoneNumber)) {
            if (autoIdentify && lookupAllowed && lookupEnabled) {
                phone = this.getMnpOperator(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164), phone, false, null);
                if (!"-1".equals(phone) && !"-2".equals(phone)) {
                    return phone;
                }
            }
        }
        return null;
    }

    /**
     * Collects the distinct account_name values of the contact's raw contacts as a pipe-delimited
     * list that starts and ends with "|". For example, accounts a, b, a give "|a|b|", and a
     * contact with no raw contacts gives "|".
     */
    public String getContactAccounts(long id) {
        Cursor accountsCursor = null;
        String accounts = "|";
        try {
            accountsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"account_name"}, "contact_id=" + String.valueOf(id), null, null);
            if (accountsCursor != null && accountsCursor.moveToFirst()) {
                do {
                    String account = accountsCursor.getString(0);
                    // Checking with the delimiters on both sides keeps one name from matching
                    // inside a longer one, so "ab" is not treated as already present when only
                    // "cab" is in the list.
                    if (!accounts.contains("|" + account + "|")) accounts += account + "|";
                } while (accountsCursor.moveToNext());
            }
        } catch (Exception ex) {
            // Query failures are logged, and the accounts gathered so far are still returned.
            Log.e("AGC_DBContacts", "getContactAccounts Exception=" + ex.toString());
        } finally {
            if (accountsCursor != null) accountsCursor.close();
        }

        return accounts;
    }
}
