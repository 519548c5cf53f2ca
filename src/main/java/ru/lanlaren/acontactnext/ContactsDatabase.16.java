/*
 * Keeps an SQLite store of contacts, call log entries, per-contact and per-number statistics, dial
 * and formatting rules, and settings search entries, alongside the in-memory maps and lists that
 * the rest of the program reads. The inner helper creates the schema on first open and moves older
 * databases forward one version step at a time. Several steps rebuild data from the system
 * providers through the shared ContentResolver and the SIM flags held here. The outer class also
 * loads formatting rules, answers blocked-number lookups, merges status pairs of timed events and
 * copies files. release tears down every registration and then closes the helper, so nothing that
 * needs the database should run after it.
 */
package ru.lanlaren.acontactnext;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.ConditionVariable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import settings.AppLogger;
import app.settings.ErrorLogger;
import app.util.TextBuilder;
import app.callfilter.web.PhoneNumberUtils2;
import app.model.BlockedNumberList;
import app.model.ClassFormattingRule;
import app.model.DialRule;
import app.model.TimedEvent;
import app.model.ContactStat;
import app.files.PhoneNumbers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;

/**
 * Most state is public and much of it static, so flags such as simEnabled and simMode are shared
 * by every instance and can be changed from outside between calls.
 */
public class ContactsDatabase {
    public static Context appContext = null;
    public ContactsDatabaseHelper dbHelper;
    public ContentResolver resolver;
    public static boolean calllogDisabled2 = true;
    /**
     * Nine per-column switches read by index; indexes 6 and 7 start off and the rest start on.
     */
    public static boolean[] columnEnabled = {true, true, true, true, true, true, false, false, true};
    public static boolean callogTimeFormatEnabled;
    public static boolean allowPrefixSearch2 = true;

    public static boolean contactsEnabled2 = true;
    public static boolean replaceZeros = true;
    public static boolean simEnabled = true;
    /**
     * Compared against 0 and 2 in the simid_value fill: 2 means no SIM value is stored, and 0
     * means the value is stored even when the SIM count is 0 or 1.
     */
    public static int simMode = 1;

    public boolean autoIdentify;
    public List<TimedEvent> fillPhotoAndVideoColumn;
    public static CallStateListener phoneStateListener = null;
    public static ContactsChangeObserver contactsObserver = null;
    public static CallLogObserver callLogObserver = null;
    /**
     * These aliases match the columns of the preferencessearch table; ROWID is exposed as _id
     * because Android cursor adapters require a column of that name.
     */
    public static final String[] callLogProjection = new String[]{"ROWID as _id", "key", "title", "summary",  "path"};

    public StringBuffer logBuffer;
    public ConditionVariable loadedSignal;

    public static HashMap<Integer, Integer> simIdMap2 = null;

    // SIM id handling while filling the call log
    public boolean useAltSimColumn;
    /**
     * With useAltSimColumn, these fields drive the simid_value fill in onUpgrade; simCount uses -1
     * for an unknown count.
     */
    public boolean hasSimIdColumn;
    public boolean limitBySimCount;
    public int simCount;
    public boolean replaceNullSimValue;
    public int count;
    public String[] projection;
    /**
     * Created when the instance is built, so it is bound to the Looper of the constructing thread.
     */
    public Handler handler = new Handler();
    public boolean paused = false;
    public boolean dirty2 = false;

    /**
     * Any other action, or a null intent, is ignored, so only this one broadcast triggers a reload
     * of the blocked-number list.
     */
    public BroadcastReceiver blockedNumbersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS".equals(action)) {
                loadBlockedNumbers();
            }
        }
    };
    /**
     * release unregisters this callback only when both it and networkRequest are non-null, and
     * then sets it to null.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    public NetworkRequest networkRequest;
    /**
     * isNumberBlocked returns false while this is still null, so no number counts as blocked until
     * a list has been loaded.
     */
    public BlockedNumberList syncState = null;
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();
    public HashMap<Long, ContactStat> contactsById2 = new HashMap<>();
    public HashMap<Long, String> namesById = new HashMap<>();

    public ArrayList<ClassFormattingRule> callLogEntries = new ArrayList<>();
    public ArrayList<DialRule> dialRules = new ArrayList<>();
    public HashMap<Long, TimedEvent> contactsById = new HashMap<>();
    public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
    public RefreshTask refreshTask = new RefreshTask(null);

    /**
     * Creates and migrates the database schema, and routes every DDL statement through execSql so
     * one failing statement never stops the statements after it.
     */
    public class ContactsDatabaseHelper extends SQLiteOpenHelper {
        public boolean created = false;

        public ContactsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The factory argument is not passed on; super always receives null, so the default
            // cursor factory is used.
            super(context, name, null, version);
        }

        /**
         * Exceptions are logged and swallowed. A plain create table on an existing table, or an
         * ALTER that adds an existing column, therefore only logs an error and the caller carries
         * on.
         */
        public final void execSql(SQLiteDatabase db, String sql) {
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                AppLogger.logMessage('e', false, "AGC_DBContacts", e.toString());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Set before any table is created, so it reads true after a fresh creation even if
            // some of the statements below fail.
            created = true;
            // The first seven tables use plain create table. dialrules, formattingrules,
            // calllogprocessor and preferencessearch use IF NOT EXISTS, so calling onCreate from
            // onUpgrade keeps their rows when they already exist.
            execSql(db,
                    "create table raw_contacts(" +
                            "raw_contact_id integer primary key, " +
                            "contact_id integer, " +
                            "version integer " +
                            ");");

            execSql(db,
                    "create table contacts_statistics(" +
                            "contact_id integer primary key, " +
                            "times_contacted integer, " +
                            "last_time_contacted integer, " +
                            "last_time_duration integer, " +
                            "callog_phone_number text, " +
                            "calls_type integer, " +
                            "calls_type_custom text, " +
                            "trusted integer, " +
                            "simid integer " +
                            ");");

            execSql(db,
                    "create table phone_statistics(" +
                            "identify_number text primary key, " +
                            "times_contacted integer, " +
                            "last_time_duration integer, " +
                            "last_time_contacted integer, " +
                            "callog_phone_number text, " +
                            "calls_type integer, " +
                            "calls_type_custom text, " +
                            "trusted integer, " +
                            "simid integer, " +
                            "simid_value text " +
                            ");");
            execSql(db,
                    "create table mnp_phones(" +
                            "mnp_number text primary key, " +
                            "mnp_operator text " +
                            ");");

            // This column list must stay the same as the one rebuilt in the version 91 upgrade
            // step, or fresh and upgraded databases will differ.
            execSql(db,
                    "create table contacts(" +
                            "_id integer primary key, " +
                            "display_name text, " +
                            "key_display_name text, " +
                            "lower_display_name text, " +
                            "name text, " +
                            "key_name text, " +
                            "lower_name text, " +
                            "nickname text, " +
                            "key_nickname text, " +
                            "lower_nickname text, " +
                            "phone_number text, " +
                            "key_phone_number text, " +
                            "all_phone_numbers text, " +
                            "key_all_phone_numbers text, " +
                            "photo_id integer, " +
                            "orgtitle text, " +
                            "key_orgtitle text," +
                            "lower_orgtitle text," +
                            "has_phone_number integer, " +
                            "times_contacted integer, " +
                            "last_time_contacted integer, " +
                            "contacted_summury text, " +
                            "starred integer, " +
                            "company_name text," +
                            "note text, " +
                            "key_note text, " +
                            "lower_note text, " +
                            "lookup_key text, " +
                            "name_photo_video text " +
                            ");");
            execSql(db,
                    "create table calllog(" +
                            "_id integer primary key, " +
                            "callog_phone_number text, " +
                            "key_callog_phone_number text, " +
                            "identify_number text, " +
                            "calls_type integer, " +
                            "datetime integer, " +
                            "date integer, " +
                            "time text, " +
                            "duration text, " +
                            "simid integer, " +
                            "duration_length integer, " +
                            "timedetails text, " +
                            "nseries integer, " +
                            "cseries integer, " +
                            "simid_value text " +
                            ");");
            execSql(db,
                    "create table identifynumber(" +
                            "identify_number text primary key, " +
                            "contact_id integer, " +
                            "identify_phone_number text, " +
                            "identify_only_number text, " +
                            "identify_only_label text " +
                            ");");
            execSql(db,
                    "create table IF NOT EXISTS dialrules(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "rule_name text, " +
                            "set_id integer NOT NULL, " +
                            "zone_id integer NOT NULL, " +
                            "zone_value text, priority integer NOT NULL, "+
                            "mask text NOT NULL, "+
                            "rule text NOT NULL, "+
                            "dualsim_id integer NOT NULL, "+
                            "is_active integer NOT NULL, "+
                            "test_number text, "+
                            "actions_list text "+
                            ");");

            execSql(db,
                    "create table IF NOT EXISTS formattingrules(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
                            "priority integer NOT NULL, "+
                            "mask text NOT NULL, "+
                            "rule text NOT NULL "+
                            ");");
            execSql(db,
                    "create table IF NOT EXISTS calllogprocessor(date INTEGER PRIMARY KEY NOT NULL, "+
                            "number text NOT NULL, "+
                            "type int NOT NULL, "+
                            "duration int NOT NULL "+
                            ");");
            execSql(db,
                    "create table IF NOT EXISTS preferencessearch(key text PRIMARY KEY NOT NULL, "+
                            "title text NOT NULL, "+
                            "summary text NOT NULL, "+
                            "path text NOT NULL, "+
                            "type text NOT NULL, "+
                            "categories text NOT NULL, "+
                            "tags text NOT NULL, "+
                            "textindex text NOT NULL "+
                            ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The message says all data is lost, but only the oldVersion < 88 branch drops tables
            // wholesale; later steps migrate in place.
            AppLogger.logMessage('e', false, "AGC_DBContacts", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

            // Drops five tables and rebuilds through onCreate, then returns, so no later step
            // runs. The statistics, mnp_phones and rule tables are not dropped. onCreate's plain
            // create table for an existing statistics or mnp_phones table only logs an error, and
            // the existing rows stay.
            if ( oldVersion < 88 ) {
                execSql(db,
                        "DROP TABLE IF EXISTS raw_contacts");
                execSql(db,
                        "DROP TABLE IF EXISTS contacts");
                execSql(db,
                        "DROP TABLE IF EXISTS calllog");
                execSql(db,
                        "DROP TABLE IF EXISTS identifynumber");
                execSql(db,
                        "DROP TABLE IF EXISTS preferencessearch");
                onCreate(db);
                return;
            }
            // upgrade version 89
            if ( oldVersion == 88 ) {
                execSql(db,
                        "create table raw_contacts(" +
                                "raw_contact_id integer primary key, " +
                                "contact_id integer, " +
                                "version integer " +
                                ");");
                // Fills the new table with the account filter built with true; the contacts
                // rebuild below also fills with true but caches with false.
                fillTableRawContacts(db, buildAccountFilter(true), null);
                oldVersion = 89;
            }
            // upgrade version 91
            if ( oldVersion <= 90 ) {
                // contacts and identifynumber are dropped and rebuilt from the providers, not
                // altered, so their old rows are discarded.
                execSql(db,
                        "DROP TABLE IF EXISTS identifynumber");
                execSql(db,
                        "DROP TABLE IF EXISTS contacts");

                execSql(db,
                        "create table identifynumber(" +
                                "identify_number text primary key, " +
                                "contact_id integer, " +
                                "identify_phone_number text, " +
                                "identify_only_number text, " +
                                "identify_only_label text " +
                                ");");
                execSql(db,
                        "create table contacts(" +
                                "_id integer primary key, " +
                                "display_name text, " +
                                "key_display_name text, " +
                                "lower_display_name text, " +
                                "name text, " +
                                "key_name text, " +
                                "lower_name text, " +
                                "nickname text, " +
                                "key_nickname text, " +
                                "lower_nickname text, " +
                                "phone_number text, " +
                                "key_phone_number text, " +
                                "all_phone_numbers text, " +
                                "key_all_phone_numbers text, " +
                                "photo_id integer, " +
                                "orgtitle text, " +
                                "key_orgtitle text," +
                                "lower_orgtitle text," +
                                "has_phone_number integer, " +
                                "times_contacted integer, " +
                                "last_time_contacted integer, " +
                                "contacted_summury text, " +
                                "starred integer, " +
                                "company_name text," +
                                "note text, " +
                                "key_note text, " +
                                "lower_note text, " +
                                "lookup_key text, " +
                                "name_photo_video text " +
                                ");");
                String filter = buildAccountFilter(false);

                // All cache calls come before fillTableContacts, and clearCaches comes after it;
                // only cachePhones receives the database handle.
                ContactsDatabase.this.cacheNicknames(null, filter);
                cacheNotes(null, filter);
                cacheOrganizations(null, filter);
                cacheCustomDisplayNames(null);
                cachePhones(db, null, filter);
                fillTableContacts(db, null, buildAccountFilter(true));
                clearCaches();

                oldVersion = 91;
            }
            // upgrade version 95
            if ( oldVersion <= 92 ) {
                execSql(db,
                        "ALTER TABLE calllog ADD COLUMN nseries integer");
                execSql(db,
                        "ALTER TABLE calllog ADD COLUMN cseries integer");
                reindexCallLog(db, null);
                oldVersion = 95;
             }
            // Versions 93 to 95, including 95 just set above, have no change of their own and go
            // straight to the version 96 step.
            if ( oldVersion >= 93 && oldVersion <= 95 ) {
                oldVersion = 96;
             }
            // upgrade version 97
            if ( oldVersion == 96 ) {
                execSql(db,
                        "ALTER TABLE calllog ADD COLUMN simid_value text ");
                // Both statistics tables are dropped and recreated empty; initPhonesStatistics and
                // refreshStatistics below refill them after simid_value has been populated.
                execSql(db,
                        "DROP TABLE IF EXISTS phone_statistics");
                execSql(db,
                        "DROP TABLE IF EXISTS contacts_statistics");
                execSql(db,
                        "create table contacts_statistics(" +
                                "contact_id integer primary key, " +
                                "times_contacted integer, " +
                                "last_time_contacted integer, " +
                                "last_time_duration integer, " +
                                "callog_phone_number text, " +
                                "calls_type integer, " +
                                "calls_type_custom text, " +
                                "trusted integer, " +
                                "simid integer " +
                                ");");

                execSql(db,
                        "create table phone_statistics(" +
                                "identify_number text primary key, " +
                                "times_contacted integer, " +
                                "last_time_duration integer, " +
                                "last_time_contacted integer, " +
                                "callog_phone_number text, " +
                                "calls_type integer, " +
                                "calls_type_custom text, " +
                                "trusted integer, " +
                                "simid integer, " +
                                "simid_value text " +
                                ");");
                // заполняем колонку simid_value
                if (com.nabinbhandari.android.permissions.a_2.h(ContactsDatabase.appContext)) {
                    if (simEnabled) {
                        int mode = simMode;
                        // updateSimInfo runs only when SIM handling is on, mode is not 2, and
                        // either the SIM id column is missing or the count limit applies, with the
                        // count unknown (-1), above 1, or mode 0. It runs before the loop reads
                        // hasSimIdColumn, simCount, useAltSimColumn and projection.
                        if (mode != 2 && (!hasSimIdColumn || limitBySimCount)) {
                            int simCountValue = simCount;
                            if (simCountValue == -1 || simCountValue > 1 || mode == 0) {
                                updateSimInfo();
                            }
                        }
                    }
                    // Position in projection of the column read as the SIM value: 6 when the
                    // alternative column is used, otherwise 5.
                    int simColumn = useAltSimColumn ? 6 : 5;
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(myApplication.callLogUri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // One compiled statement is reused for every row. clearBindings after
                            // each execute stops a previous row's values from leaking into the
                            // next.
                            SQLiteStatement statement = db.compileStatement("UPDATE calllog SET simid_value= ? WHERE _id=?");
                            // All updates share one transaction, marked successful only after the
                            // last row. An exception in any row rolls back every update, and
                            // endTransaction in finally always closes the transaction.
                            db.beginTransaction();
                            try {
                                do {
                                    // Column 0 of the provider row is matched against calllog._id,
                                    // which assumes local ids equal the provider's call ids.
                                    statement.bindLong(2, cursor.getLong(0));
                                    int currentMode = simMode;
                                    if (!hasSimIdColumn || currentMode == 2) {
                                        statement.bindNull(1);
                                    } else if (limitBySimCount && simCount != -1 && simCount <= 1 && currentMode != 0) {
                                        statement.bindNull(1);
                                    } else {
                                        String simValue = cursor.getString(simColumn);
                                        // Turns a missing provider value into "-" so it stays
                                        // apart from the null written when SIM values are off.
                                        if (replaceNullSimValue && simValue == null) {
                                            simValue = "-";
                                        }
                                        bindString(statement, 1, simValue);
                                    }
                                    statement.execute();
                                    statement.clearBindings();
                                } while (cursor.moveToNext());
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                Log.e("AGC_DBContacts", "fillSIMIDValueTableCalllog Exception=" + e.toString());
                            } finally {
                                db.endTransaction();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("AGC_DBContacts", "fillSIMIDValueTableCalllog Exception=" + e.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // заполняем таблицы статистики
                initPhonesStatistics(db, null);
                refreshStatistics(db, null, null, true);
                // Preference writes sit in their own try, so a failure here is only logged and the
                // migration still reaches oldVersion = 97.
                try {
                    Context ctx = ContactsDatabase.appContext;
                    SharedPreferences prefs = null;
                    if ( ctx != null ) {
                        try {
                            // The seven portrait and seven landscape ShowLastContacted keys are
                            // all forced to true. commit writes them synchronously before the
                            // upgrade moves on.
                            prefs =  PreferenceManager.getDefaultSharedPreferences(ctx);
                        } catch (Exception e) {
                            prefs = null;
                        }
                    }
                    SharedPreferences.Editor editor = null;
                    if ( prefs != null ) {
                        editor = prefs.edit();
                    }
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_0", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_1", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_2", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_3", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_4", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_5", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_port1_6", true);

                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_0", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_1", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_2", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_3", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_4", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_5", true);
                    if ( editor != null )
                        editor.putBoolean("mlvms_ShowLastContacted_land1_6", true);

                    if ( editor != null )
                        editor.commit();

                } catch (Exception e) {
                    AppLogger.logMessage('e', false, "AGC_DBContacts", e.toString());
                }
                oldVersion = 97;
            }
            if ( oldVersion == 97 ) {
                // The column is added before fillPhotoVideoNames runs, because that fill writes
                // into it.
                execSql(db,
                        "ALTER TABLE contacts ADD COLUMN name_photo_video text ");
                ContactsDatabase.fillPhotoVideoNames(ContactsDatabase.this, db);
                oldVersion = 98;
            }
            if ( oldVersion == 98 ) {
                // Dropped and recreated empty, so any stored number-to-operator rows are discarded
                // at this step.
                execSql(db,
                        "DROP TABLE IF EXISTS mnp_phones");
                execSql(db,
                        "create table mnp_phones(" +
                                "mnp_number text primary key, " +
                                "mnp_operator text " +
                                ");");
                oldVersion = 99;
            }
            // Version 99 gets no number bump, so this is the last step. It checks the current
            // schema because a database can be marked 99 and still have a contacts table without
            // name_photo_video.
            if ( oldVersion == 99 ) {
                Cursor c = db.rawQuery("PRAGMA table_info(contacts)", null);
                boolean isCol = false;
                if (c != null && c.moveToFirst()) {
                    do {
                        if ("name_photo_video".equals(c.getString(1))) {
                            isCol = true;
                            break;
                        }
                    } while (c.moveToNext());
                }
                if ( c != null )
                    c.close();
                // If the column exists, only mnp_phones is created when missing and its rows are
                // kept. Otherwise the column is added and filled, and mnp_phones is dropped and
                // rebuilt empty.
                if ( isCol ) {
                    execSql(db,
                            "create table IF NOT EXISTS mnp_phones(" +
                                    "mnp_number text primary key, " +
                                    "mnp_operator text " +
                                    ");");
                } else {
                    execSql(db,
                            "ALTER TABLE contacts ADD COLUMN name_photo_video text ");
                    ContactsDatabase.fillPhotoVideoNames(ContactsDatabase.this, db);
                    execSql(db,
                            "DROP TABLE IF EXISTS mnp_phones");
                    execSql(db,
                            "create table mnp_phones(" +
                                    "mnp_number text primary key, " +
                                    "mnp_operator text " +
                                    ");");
                }
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                execSql(db,
                        "PRAGMA foreign_keys=ON;");
                try {
                    Cursor cursor = db.rawQuery("PRAGMA foreign_keys", null);
                    if (cursor.moveToFirst()) {
                        cursor.getInt(0);
                    }

                    if(!cursor.isClosed())
                        cursor.close();
                } catch (Exception e) {
                    AppLogger.logMessage('e', false, "AGC_DBContacts", e.toString());
                }
            }
        }
    }

    /**
     * Clears the list before reading, so each call replaces the rules instead of adding to them.
     * If the query throws or returns no rows, the list is left empty.
     */
    public final void loadFormattingRules() {
        callLogEntries.clear();
        Cursor cursor;
        try {
            cursor = queryFormattingRules();
        } catch (Exception e) {
            AppLogger.logMessage('e', false, "AGC_DBContacts", e.getMessage());
            cursor = null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Reads positions 0 to 3 as long, int, string and string, in the order the
                // ClassFormattingRule constructor takes them. The query's column order must match.
                callLogEntries.add(new ClassFormattingRule(cursor.getLong(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public boolean isNumberBlocked(String phoneNumber) {
        // Separators are stripped before the lookup, so formatted and plain forms of the same
        // digits give the same answer. A null number, or no loaded list, returns false.
        return this.syncState != null && phoneNumber != null && this.syncState.isBlocked(PhoneNumberUtils2.stripSeparators(phoneNumber));
    }

    /**
     * Merges the second event's level and endTime into the first, in place, and returns whether
     * the first one changed. Only the first event's old level decides the branch; levels other
     * than 100, 2, 3 and 5 return false with no change.
     */
    public final boolean mergeCallStatus(TimedEvent timedEvent1, TimedEvent timedEvent2, boolean b) {
        int oldLevel = timedEvent1.level;
        boolean b2 = true;
        // Level 100 always takes the second level and returns true. endTime is copied unless the
        // second level is 101. Example: 100 merged with 3 and endTime 500 gives level 3 and
        // endTime 500.
        if (oldLevel == 100) {
            int level = (timedEvent1.level = timedEvent2.level);
            if (timedEvent2.level != 101) {
                timedEvent1.endTime = timedEvent2.endTime;
            }
            // The notify side effect fires only when the caller passes b, the phone-state
            // permission is absent, no permission prompt is pending, the SIM filter is on, the
            // selection is locked and the merged level is still 100.
            if (b && !myApplication.hasPhoneStatePermission && !myApplication.needsPermissionPrompt && MainActivity.hasSimFilter && level == 100 && MainActivity.isSelectionLocked) {
                PhoneNumbers.notifyStatus(appContext, MainActivity.recentIds);
            }
        } else {
            boolean b3 = false;
            // Level 2 never changes the event; with the same conditions as above it only notifies
            // with the alternate id list, and it returns false.
            if (oldLevel == 2) {
                if (b && !myApplication.hasPhoneStatePermission && !myApplication.needsPermissionPrompt && MainActivity.hasSimFilter && MainActivity.isAltSelectionLocked) {
                    PhoneNumbers.notifyStatus(appContext, MainActivity.altRecentIds);
                }
            } else if (oldLevel == 3) {
                // From level 3 the first event takes any different level. Then, unless the level
                // is now 6, an empty endTime (0) is filled from the second. At level 6 a set
                // endTime is cleared to 0. Example: 3 and endTime 0 merged with 3 and endTime 700
                // gives endTime 700 and returns true.
                if (timedEvent2.level != 3) {
                    timedEvent1.level = timedEvent2.level;
                    b3 = true;
                }
                if (timedEvent1.level != 6) {
                    if (timedEvent1.endTime == 0L) {
                        timedEvent1.endTime = timedEvent2.endTime;
                        return true;
                    }
                } else if (timedEvent1.endTime != 0L) {
                    timedEvent1.endTime = 0L;
                    return true;
                }
            } else if (oldLevel == 5) {
                // From level 5, only a second level of 6 changes the level, and it also clears
                // endTime. Otherwise an empty endTime is filled from the second event, and an
                // already set one returns false.
                if (timedEvent2.level == 6) {
                    timedEvent1.level = timedEvent2.level;
                    timedEvent1.endTime = 0L;
                    return true;
                }
                if (timedEvent1.endTime == 0L) {
                    timedEvent1.endTime = timedEvent2.endTime;
                    return true;
                }
            }
            b2 = b3;
        }
        return b2;
    }

    /**
     * Each unregistration has its own try, so a failure such as a receiver that was never
     * registered is logged and the rest still run. Call this only once no more database work will
     * follow.
     */
    public void release() {
        try {
            ((TelephonyManager)appContext.getSystemService("phone")).listen(phoneStateListener, 0);
        }
        catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        try {
            appContext.getContentResolver().unregisterContentObserver(ContactsDatabase.contactsObserver);
        }
        catch (Exception ex2) {
            ErrorLogger.log(ex2, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        try {
            appContext.getContentResolver().unregisterContentObserver(ContactsDatabase.callLogObserver);
        }
        catch (Exception ex3) {
            ErrorLogger.log(ex3, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        try {
            if (this.autoIdentify) {
                // The number-operator receiver is unregistered only when autoIdentify is set.
                appContext.unregisterReceiver(this.mnpReceiver);
            }
        }
        catch (Exception ex4) {
            ErrorLogger.log(ex4, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        try {
            appContext.unregisterReceiver(this.callProcessorReceiver);
        }
        catch (Exception ex6) {
            ErrorLogger.log(ex6, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        try {
            appContext.unregisterReceiver(this.blockedNumbersReceiver);
        }
        catch (Exception ex7) {
            ErrorLogger.log(ex7, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
        if (this.networkRequest != null && this.networkCallback != null) {
            try {
                ((ConnectivityManager)appContext.getSystemService("connectivity")).unregisterNetworkCallback(this.networkCallback);
                this.networkCallback = null;
            }
            catch (Exception ex8) {
                ErrorLogger.log(ex8, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
            }
        }
        try {
            // The list is cleared before the helper is closed, in the same try block.
            this.fillPhotoAndVideoColumn.clear();
            if (this.dbHelper != null) {
                this.dbHelper.close();
            }
        }
        catch (Exception ex9) {
            ErrorLogger.log(ex9, TextBuilder.create("close "), 'e', false, "AGC_DBContacts");
        }
    }

    /**
     * Copies the first file over the second in 1024-byte chunks, creating parent folders and the
     * target when needed. It returns true only after a full copy. A missing source returns false,
     * and if delete is set it first removes any existing target, so the target never keeps stale
     * content.
     */
    public final boolean copyFile(final File file, final File file2, boolean delete) {
        boolean b;
        if (!file.exists()) {
            b = false;
            if (delete) {
                b = false;
                // Removes the target only when the source is missing and delete is set; the result
                // of delete() is not checked and the method still returns false.
                if (file2.exists()) {
                    file2.delete();
                    b = false;
                }
            }
        }
        else {
            try {
                if (!file2.getParentFile().exists()) {
                    file2.getParentFile().mkdirs();
                }
                if (!file2.exists()) {
                    file2.createNewFile();
                }
                final FileInputStream fileInputStream = new FileInputStream(file);
                final FileOutputStream fileOutputStream = new FileOutputStream(file2);
                final byte[] array = new byte[1024];
                while (true) {
                    final int read = fileInputStream.read(array);
                    // read returns -1 at end of stream; treating any value <= 0 as the end also
                    // stops on a zero-length read.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(array, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.close();
                b = true;
            }
            catch (Exception obj) {
                // Any I/O failure, including failure to create folders or the target, returns
                // false.
                b = false;
            }
        }
        return b;
    }
}
