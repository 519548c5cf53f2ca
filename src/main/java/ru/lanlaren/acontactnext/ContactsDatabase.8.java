/*
 * Maintains derived contact data in a local SQLite database and builds SQL selection text for
 * contact queries. initPhonesStatistics folds the calllog table into one phone_statistics row per
 * identify_number and, on incremental runs, also updates the in-memory contactsByNumber cache. The
 * dial-rule, formatting-rule and blocked-number methods clear, delete or load data into instance
 * fields, and each database method opens the database on demand. buildAccountFilter reads the
 * shared static accountKeys, columnEnabled and cacheLimit, so countEnabledRules must run after
 * columnEnabled changes. buildNameSearchClause turns a typed query into LIKE terms that match word
 * starts, and transliterate and mapChar map text through the static cachedGroups and charBuffer
 * tables.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;

import app.model.BlockedNumberList;
import app.model.ContactStat;
import app.model.DialRule;
import app.settings.ContactUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

// Part 8 of 17 of the ContactsDatabase class: phone statistics, dial and formatting
// rule loading, blocked-number setup, LIKE clause building and the account filter.
// Used here, declared in other parts:
//   public ContactStat getPhoneStatistics(String phoneNumber, String identifyNumber)
//   public final void openDatabase()
//   public final void execSqlSafely(SQLiteDatabase database, String sql)
//   public Cursor queryDialRules(boolean flag, long id, String name)
//   public final void bindNullableString(SQLiteStatement statement, int index, String value)
//   public final int adjustSimFlag(int trusted, int callsType, long duration)
//   public class ContactsChangeObserver extends ContentObserver
public class ContactsDatabase {
    /**
     * Static context used to locate the blocked-numbers file and passed to the check in
     * isCalllogEmpty, so it must be set before those methods run.
     */
    public static Context appContext;
    public static boolean pmEnabled = true;
    public static int batchSize = 3;
    public static boolean commaStrippingEnabled;
    public static boolean caseInsensitive;
    public static boolean dontShowPhoneTypes;
    public static boolean callogTimeFormatEnabled;
    /**
     * Entries have the form "name\ntype"; buildAccountFilter splits each one at the first newline,
     * so every entry must contain one.
     */
    public static Set<String> accountKeys = new HashSet<>();
    // Number of set entries in columnEnabled, see countEnabledRules()
    public static int cacheLimit = 6;
    // One entry per accountTypes element; a set entry hides that account type
    public static boolean[] columnEnabled = {true, true, true, true, true, true, false, false, true};
    /**
     * Positions line up with columnEnabled. buildAccountFilter writes these constants into SQL as
     * they are, without quote escaping.
     */
    public static final String[] accountTypes = {"com.whatsapp", "com.whatsapp.w4b", "com.viber.voip",
        "org.telegram.messenger", "com.skype.raider", "com.google.android.apps.tachyon",
        "com.zadarma.sip.account.type", "com.vkontakte.account", "org.thoughtcrime.securesms"
    };

    public static boolean contactsEnabled2 = true;
    public static boolean simEnabled = true;
    public static boolean deleteExisting = false;
    public static boolean allowProjection = false;
    public static final String[] contactColumns = {"_id", "_id", "display_name", "key_display_name", "nickname",
            "key_nickname", "all_phone_numbers", "photo_id", "orgtitle", "key_orgtitle", "note", "key_note",
            "times_contacted", "last_time_contacted", "contacted_summury", "company_name", "phone_number", "starred"};

    public static ContactsChangeObserver contactsObserver = null;

    /**
     * Target characters for mapChar. A CharMapping's index points into this array.
     */
    public static char[] charBuffer = new char[0];
    /**
     * Ranges scanned in order by mapChar. While this array is empty, as it is at start, every
     * character maps to a space.
     */
    public static CharMapping[] cachedGroups = new CharMapping[0];

    public static boolean flagV = true;
    public String displayName;
    public String lastOutput;
    public int contactType;
    public ConditionVariable loadedSignal;
    public Handler handler = new Handler();
    public boolean dirty2 = false;
    /**
     * Blocked-number list. It is never null after loadBlockedNumbers has run.
     */
    public BlockedNumberList syncState = null;

    /**
     * Statistics keyed by identify_number. initPhonesStatistics refreshes entries here only when
     * it is given a condition.
     */
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<String, ContactStat>();
    /**
     * Running total of LIKE terms built by buildNameSearchClause. Calls add to it, and nothing
     * here resets it.
     */
    public int expressionCount = 0;
    /**
     * Refilled by loadDialRules, which clears the list first. Each entry has already had prepare()
     * called.
     */
    public ArrayList<DialRule> dialRules = new ArrayList<DialRule>();
    public boolean active = true;
    public ContentResolver resolver;
    public SQLiteDatabase database;

    // Maps the character range first..endChar onto charBuffer, starting at index
    public class CharMapping {
        /**
         * A character c with first <= c <= endChar maps to charBuffer[index + c - first]. For
         * example, index 10 with first 'a' sends 'c' to charBuffer[12].
         */
        public int index;
        public char first;
        public char endChar;
    }

    /**
     * Rebuilds phone_statistics from the call log, one row per identify_number.
     * Each row takes the data of the number's newest call; the call count and the
     * trusted flag are accumulated over all of its calls. When a condition is given,
     * counting continues from the cached statistics and the cache is updated.
     *
     * @param database the database holding calllog and phone_statistics
     * @param queryString condition appended to " where _id", or null for the whole call log
     */
    public void initPhonesStatistics(SQLiteDatabase database, String queryString) {
        // The column order here fixes the cursor indexes 0..6 that are read below.
        String selection = "select identify_number, callog_phone_number, calls_type, datetime, duration_length, simid, simid_value from calllog";
        // Sorting by identify_number groups each number's calls together, and datetime DESC puts
        // the newest call first in each group. For example, a queryString of " > 500" gives "...
        // from calllog where _id > 500 order by identify_number, datetime DESC".
        String orderQuery = selection + (queryString == null ? "" : " where _id" + queryString)
                + " order by " + "identify_number" + ", " + "datetime" + " DESC";
        try {
            Cursor statsCursor = database.rawQuery(orderQuery, null);
            if (statsCursor != null && statsCursor.moveToFirst()) {
                String prevIdentify = statsCursor.getString(0);
                String phoneNumber    = statsCursor.getString(1);
                int callsType      = statsCursor.getInt(2);
                long datetime      = statsCursor.getLong(3);
                long duration      = statsCursor.getLong(4);
                int simid          = statsCursor.getInt(5);
                String simid_value = statsCursor.getString(6);
                long timesContacted;
                int trusted;
                // Only incremental runs start from cached totals, so new calls are added on top of
                // the stored count and trusted flag. A full rebuild starts from zero.
                ContactStat stats = (queryString == null) ? null : getPhoneStatistics(phoneNumber, prevIdentify);
                if (stats != null) {
                    timesContacted = stats.times_contacted;
                    trusted = stats.trusted;
                } else {
                    timesContacted = 0;
                    trusted = 0;
                }
                // Compiled once and reused for every group; clearBindings after each execute keeps
                // values from leaking into the next row.
                SQLiteStatement insertStat = database.compileStatement("INSERT OR REPLACE INTO phone_statistics (identify_number,times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // All groups are written in one transaction, so a failure anywhere in the loop
                // leaves phone_statistics unchanged.
                database.beginTransaction();
                try {
                    // The first iteration sees the same row that seeded the variables, so it takes
                    // the "same number" branch and counts that row once. Trace: rows A(300),
                    // A(200), B(100) give A a count of 2 after two iterations. The third sees B,
                    // writes A with count 2 and datetime 300, then starts B at 1. The end of the
                    // cursor then writes B with count 1.
                    while (true) {
                        try {
                            String nextIdentify = statsCursor.getString(0);
                            if (prevIdentify.equals(nextIdentify)) {
                                trusted = adjustSimFlag(trusted, statsCursor.getInt(2), statsCursor.getLong(4));
                                timesContacted++;
                            } else {
                                // The group being closed is written with its newest call's data
                                // (number, type, time, duration, SIM), plus the count and flag
                                // accumulated over all of its calls.
                                bindNullableString(insertStat, 1, prevIdentify);
                                insertStat.bindLong(2, timesContacted);
                                insertStat.bindLong(3, datetime);
                                insertStat.bindLong(4, duration);
                                bindNullableString(insertStat, 5, phoneNumber);
                                insertStat.bindLong(6, callsType);
                                insertStat.bindLong(7, trusted);
                                insertStat.bindLong(8, simid);
                                bindNullableString(insertStat, 9, simid_value);
                                insertStat.execute();
                                insertStat.clearBindings();
                                if (queryString != null) {
                                    ContactStat metadata = new ContactStat(timesContacted, datetime, duration, phoneNumber, callsType, trusted, simid);
                                    contactsByNumber.put(prevIdentify, metadata);
                                }
                                nextIdentify = statsCursor.getString(0);
                                String nextPhone = statsCursor.getString(1);
                                int nextCallsType = statsCursor.getInt(2);
                                long nextDatetime = statsCursor.getLong(3);
                                long nextDuration = statsCursor.getLong(4);
                                // The new group's first row is counted here, not by the equality
                                // branch. That is why nextTimesContacted starts at 1, or at the
                                // cached count + 1.
                                trusted = adjustSimFlag(0, nextCallsType, nextDuration);
                                int nextSimid = statsCursor.getInt(5);
                                String nextSimidValue = statsCursor.getString(6);
                                long nextTimesContacted;
                                ContactStat nextStats = (queryString == null) ? null : getPhoneStatistics(nextPhone, nextIdentify);
                                if (nextStats != null) {
                                    nextTimesContacted = nextStats.times_contacted + 1;
                                    trusted = adjustSimFlag(nextStats.trusted, nextCallsType, nextDuration);
                                } else {
                                    nextTimesContacted = 1;
                                }

                                prevIdentify = nextIdentify;
                                phoneNumber = nextPhone;
                                callsType = nextCallsType;
                                datetime = nextDatetime;
                                duration = nextDuration;
                                simid = nextSimid;
                                simid_value = nextSimidValue;
                                timesContacted = nextTimesContacted;
                            }

                            // No further row means the open group has not been written yet. It is
                            // flushed here before the transaction is marked successful.
                            if (!statsCursor.moveToNext()) {
                                bindNullableString(insertStat, 1, prevIdentify);
                                insertStat.bindLong(2, timesContacted);
                                insertStat.bindLong(3, datetime);
                                insertStat.bindLong(4, duration);
                                bindNullableString(insertStat, 5, phoneNumber);
                                insertStat.bindLong(6, callsType);
                                insertStat.bindLong(7, trusted);
                                insertStat.bindLong(8, simid);
                                bindNullableString(insertStat, 9, simid_value);
                                insertStat.execute();
                                insertStat.clearBindings();
                                if (queryString != null) {
                                    ContactStat finalStats = new ContactStat(timesContacted, datetime, duration, phoneNumber, callsType, trusted, simid);
                                    contactsByNumber.put(prevIdentify, finalStats);
                                }
                                database.setTransactionSuccessful();
                                break;
                            }
                        } catch (Exception e) {
                            Log.e("AGC_DBContacts", "initPhonesStatistics Exception=" + e.toString());
                            break;
                        }
                    }
                } finally {
                    database.endTransaction();
                }
            }
            if (statsCursor != null) {
                statsCursor.close();
            }
        } catch (Exception ex) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
        }
    }

    public final boolean isCalllogEmpty() {
        boolean empty = true;
        // When this check returns false, the call log is reported as empty without being queried.
        if (!com.nabinbhandari.android.permissions.a_2.h(appContext)) {
            return empty;
        }
        String[] FROM = {"_id"};
        Cursor calllogCursor = null;
        try {
            // Only the _id column is asked for, because the method only needs to know whether a
            // first row exists.
            calllogCursor = this.resolver.query(myApplication.deleteQuotedEntry_CallLogCalls_CONTENT_URI, FROM, null, null, null);
            if (calllogCursor != null && calllogCursor.moveToFirst()) {
                empty = false;
            }
            if (calllogCursor != null) {
                calllogCursor.close();
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "isCalllogEmpty Exception=" + e.toString());
            if (calllogCursor != null) {
                calllogCursor.close();
            }
        } catch (Throwable th) {
            if (calllogCursor != null) {
                calllogCursor.close();
            }
            throw th;
        }
        return empty;
    }

    /**
     * buildAccountFilter picks between "!=" and "NOT IN" from cacheLimit, so this must run after
     * columnEnabled changes.
     */
    public static void countEnabledRules() {
        cacheLimit = 0;
        for (int i = 0; i < columnEnabled.length; i++) {
            if (columnEnabled[i]) {
                cacheLimit++;
            }
        }
    }

    /**
     * The result is one character longer than the input: a leading space, then each character
     * lowercased and passed through mapChar. For example, "Ab" gives " " + mapChar('a') +
     * mapChar('b'). The leading space lets a pattern that needs a space before the text, such as
     * the ones buildNameSearchClause builds, match the first word as well.
     */
    public static String transliterate(String str) {
        if (str == null) {
            return "";
        }
        int len = str.length() + 1;
        StringBuffer sb = new StringBuffer(" " + str);
        for (int i = 1; i < len; i++) {
            sb.setCharAt(i, mapChar(Character.toLowerCase(str.charAt(i - 1))));
        }
        return sb.toString();
    }

    /**
     * Linear scan, where the first range containing ch wins. Characters outside every range become
     * a space.
     */
    public static char mapChar(char ch) {
        int groupCount = cachedGroups.length;
        for (int i = 0; i < groupCount; i++) {
            CharMapping mapping = cachedGroups[i];
            if (ch < mapping.first || ch > mapping.endChar) {
                continue;
            } else {
                return charBuffer[(mapping.index + ch) - mapping.first];
            }
        }
        return ' ';
    }

    /**
     * Builds an SQL selection that leaves out hidden accounts and hidden account types.
     *
     * Behaviour:
     * - Each entry of accountKeys is "name\ntype"; a "null"/"null" entry requires
     *   `account_name IS NOT NULL AND account_type IS NOT NULL`.
     * - Other entries exclude the account with that name and type.
     * - Account types whose columnEnabled entry is set are excluded.
     * - Without a "null"/"null" entry, rows with a null account name or type still match.
     *
     * @param excludeDeleted also require deleted=0
     * @return SQL selection or null if no condition would be produced.
     */
    public static String buildAccountFilter(boolean excludeDeleted) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean nullAccountHidden = false;
        boolean hasCondition = false;
        // An entry without a newline makes indexOf return -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        for (String str : accountKeys) {
            String accountName = str.substring(0, str.indexOf('\n'));
            String accountType = str.substring(str.indexOf('\n') + 1);
            // The pair of literal "null" strings does not exclude a named account. Instead it
            // switches on the non-null requirement added below.
            if ("null".equals(accountName) && "null".equals(accountType)) {
                nullAccountHidden = true;
            } else {
                if (hasCondition) {
                    stringBuilder.append(" AND ");
                }
                // Names and types are quote-escaped because they come from accountKeys and are
                // embedded in SQL string literals.
                stringBuilder.append("NOT (").append("account_name").append("='").append(quoteEscaped(accountName));
                stringBuilder.append("' AND ").append("account_type").append("='").append(quoteEscaped(accountType));
                stringBuilder.append("')");
                hasCondition = true;
            }
        }
        if (nullAccountHidden) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append("account_name").append(" IS NOT NULL AND ").append("account_type").append(" IS NOT NULL");
        }
        // Each set columnEnabled entry excludes the accountTypes value at the same position. A
        // single entry gives account_type!='x', and several give account_type NOT IN ('x','y').
        if (cacheLimit >= 1) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append("account_type");
            if (cacheLimit == 1) {
                int k = 0;
                while (k < columnEnabled.length) {
                    if (columnEnabled[k]) {
                        stringBuilder.append("!='");
                        stringBuilder.append(accountTypes[k]);
                        stringBuilder.append('\'');
                        break;
                    }
                    k++;
                }
            } else {
                stringBuilder.append(" NOT IN (");
                int k = 0;
                hasCondition = false;
                while (k < columnEnabled.length) {
                    if (columnEnabled[k]) {
                        if (hasCondition) {
                            stringBuilder.append(',');
                        }
                        stringBuilder.append("'");
                        stringBuilder.append(accountTypes[k]);
                        stringBuilder.append('\'');
                        hasCondition = true;
                    }
                    k++;
                }
                stringBuilder.append(')');
            }
        }
        // Unless null accounts are hidden, rows with a null name or type bypass every exclusion.
        // For example, one key "a\nt" and no enabled types give "((NOT (account_name='a' AND
        // account_type='t')) OR account_name IS NULL OR account_type IS NULL)".
        if (!nullAccountHidden && stringBuilder.length() > 0) {
            stringBuilder.insert(0, '(');
            stringBuilder.append(") OR ");
            stringBuilder.append("account_name");
            stringBuilder.append(" IS NULL OR ").append("account_type").append(" IS NULL");
            stringBuilder.insert(0, '(');
            stringBuilder.append(')');
        }
        // The deleted condition is added after the OR wrapping, so it applies to null-account rows
        // too.
        if (excludeDeleted) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" AND ");
            }
            stringBuilder.append("deleted");
            stringBuilder.append("=0");
        }
        // A null return means no selection is applied, so callers get every row.
        return stringBuilder.length() == 0 ? null : stringBuilder.toString();
    }

    /**
     * Opens the database on demand. If it still cannot be opened, the call does nothing and
     * reports nothing.
     */
    public void clearDialRules() {
        if (this.database == null || !this.database.isOpen()) {
            openDatabase();
        }
        if (this.database != null && this.database.isOpen()) {
            execSqlSafely(this.database, "delete from dialrules");
        }
    }

    /**
     * If the file is missing, syncState keeps whatever it held before. Read and index errors are
     * swallowed. If read throws, syncState is left as it was, and if buildIndex throws, the newly
     * read list stays in place.
     */
    public void loadBlockedNumbers() {
        String xmlPath = ContactUtils.getStorageFilePath(appContext, "ru.lanlaren.acontactnext_blockednumbers.xml");
        if (new File(xmlPath).exists()) {
            Serializer serializer = new Persister();
            try {
                this.syncState = (BlockedNumberList) serializer.read(BlockedNumberList.class, new File(xmlPath));
                this.syncState.buildIndex();
            } catch (Exception e) {
            }
        }
        // This guarantees a non-null, empty list when nothing could be loaded.
        if (this.syncState == null) {
            this.syncState = new BlockedNumberList();
        }
    }

    public void clearFormattingRules() {
        if (this.database == null || !this.database.isOpen()) {
            openDatabase();
        }
        if (this.database != null && this.database.isOpen()) {
            execSqlSafely(this.database, "delete from formattingrules");
        }
    }

    public void deleteDialRule(long id) {
        if (this.database == null || !this.database.isOpen()) {
            openDatabase();
        }
        if (this.database != null && this.database.isOpen()) {
            // Concatenating is enough here, because id is a long and cannot carry quote
            // characters.
            execSqlSafely(this.database, new StringBuilder()
                    .append("delete from dialrules where _id = ")
                    .append(String.valueOf(id)).toString());
        }
    }

    /**
     * displayName is cleared on every load.
     */
    public boolean loadDialRules() {
        boolean found = true;
        this.displayName = null;
        try {
            this.dialRules.clear();
            // The cursor's column order 0..11 must match the DialRule fields assigned below.
            Cursor cursor = queryDialRules(false, -1, "");
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    DialRule rule = new DialRule();
                    rule._DIALRULES_COLUMN_ID = cursor.getLong(0);
                    rule._DIALRULES_COLUMN_NAME = cursor.getString(1);
                    rule._DIALRULES_COLUMN_SETID = cursor.getInt(2);
                    rule._DIALRULES_COLUMN_ZONEID = cursor.getInt(3);
                    rule._DIALRULES_COLUMN_ZONEVALUE = cursor.getString(4);
                    rule._DIALRULES_COLUMN_PRIORITY = cursor.getInt(5);
                    rule._DIALRULES_COLUMN_MASK = cursor.getString(6);
                    rule._DIALRULES_COLUMN_RULE = cursor.getString(7);
                    rule._DIALRULES_COLUMN_DUALSIMID = cursor.getInt(8);
                    rule._DIALRULES_COLUMN_ISACTIVE = cursor.getInt(9);
                    rule._DIALRULES_COLUMN_TESTNUMBER = cursor.getString(10);
                    rule._DIALRULES_COLUMN_ACTIONS_LIST = cursor.getString(11);
                    // Each rule is prepared before it is stored, so every entry in dialRules is
                    // ready to use.
                    rule.prepare();
                    this.dialRules.add(rule);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ContactUtils.logByLevel('e', false, false, "AGC_DBContacts", new StringBuilder()
                    .append("loadListDialRules: ").append(e.toString()).toString());
        }
        // Returns true when at least one rule was loaded, even if an exception cut the load short
        // after some rules had been added.
        if (this.dialRules.size() <= 0) {
            found = false;
        }
        return found;
    }

    public void deleteFormattingRule(long id) {
        if (this.database == null || !this.database.isOpen()) {
            openDatabase();
        }
        if (this.database != null && this.database.isOpen()) {
            // Same lazy-open pattern as deleteDialRule, applied to the formattingrules table.
            execSqlSafely(this.database, new StringBuilder()
                    .append("delete from formattingrules where _id = ")
                    .append(String.valueOf(id)).toString());
        }
    }

    /**
     * Uses full split depth. Passing reducedDepth=true to buildNameSearchClause gives fewer terms
     * for long queries.
     */
    public String buildLikeQuery(String field, String query) {
        return buildNameSearchClause(field, query, false);
    }

    /**
     * Doubles single quotes for SQL literals, so O'Neil becomes O''Neil. A null value throws
     * NullPointerException.
     */
    private static String quoteEscaped(String value) {
        return value.replace("'", "''");
    }

    /**
     * Builds an OR-chain of LIKE conditions matching the query as the start of a word,
     * also split into up to five word starts in every possible way. The split depth
     * shrinks for longer queries; reducedDepth shrinks it further.
     *
     * @return the condition, or null for an empty query
     */
    public String buildNameSearchClause(String field, String query, boolean reducedDepth) {
        String searchResult = null;
        // query must not be null, because length() is called on it without a check.
        int queryLength = query.length();
        if (queryLength == 0) {
            return null;
        }
        // "% text%" matches the text at the start of any word that follows a space, not just
        // anywhere in the field.
        StringBuffer result = new StringBuffer(field + " LIKE '% " + quoteEscaped(query) + "%'");
        // useVariant is the maximum number of parts a query is split into, minus one. Lengths up
        // to 9 allow 5 parts, 10–12 allow 4, 13–26 allow 3, and longer queries allow only 2.
        int useVariant = 4;
        int firstPartSize = 1;
        if (queryLength > 26) {
            useVariant = 1;
        } else if (queryLength > 12) {
            useVariant = 2;
        } else if (queryLength > 9) {
            useVariant = 3;
        }
        // With reducedDepth, length 7 or less keeps the normal depth, 8 allows 4 parts, 9–10 allow
        // 3, and longer queries give 0. The two-part splits in the outer loop are still appended
        // even then.
        if (reducedDepth) {
            if (queryLength > 10) {
                useVariant = 0;
            } else if (queryLength > 8) {
                useVariant = 2;
            } else if (queryLength > 7) {
                useVariant = 3;
            }
        }
        // Trace for "abc" on field n: n LIKE '% abc%' OR n LIKE '% a% bc%' OR n LIKE '% a% b% c%'
        // OR n LIKE '% ab% c%'. That is 4 terms. Each split requires its parts to begin words in
        // that order, with any text allowed between them.
        for (int i = 1; i < queryLength; i++) {
            String complexNameFirst = query.substring(0, i);
            String complexNameSecond = query.substring(i);
            String firstVariant = new StringBuilder()
                    .append(" OR ")
                    .append(field).append(" LIKE '% ").append(quoteEscaped(complexNameFirst))
                    .append("% ").append(quoteEscaped(complexNameSecond)).append("%'").toString();
            // firstPartSize starts at 1 for the unsplit term and grows by one per appended term,
            // so it equals the number of LIKE terms. A 9-character query at full depth gives
            // 1+8+28+56+70 = 163 terms.
            firstPartSize++;
            ContactUtils.logByLevel('i', false, true, "AGC_DBContacts",
                    new StringBuilder().append("1sp (i=").append(String.valueOf(i)).append("): ")
                            .append(" LIKE '% ").append(complexNameFirst).append("% ")
                            .append(complexNameSecond).append("%'").toString());
            result.append(firstVariant);
            // Three-part splits divide the remainder after the first part at every position j.
            if (useVariant > 1) {
                int j = 1;
                while (true) {
                    // The loop stops when j reaches the length of complexNameSecond, so the second
                    // piece is never empty.
                    if (j >= queryLength - i) {
                        break;
                    }
                    String complexName2level2Second1st = complexNameSecond.substring(0, j);
                    String complexName2level2Second2nd = complexNameSecond.substring(j);
                    ContactUtils.logByLevel('i', false, true, "AGC_DBContacts", new StringBuilder()
                            .append("2sp, j<nLen-i (j=")
                            .append(String.valueOf(j))
                            .append("): ")
                            .append(" LIKE '% ")
                            .append(complexNameFirst)
                            .append("% ")
                            .append(complexName2level2Second1st)
                            .append("% ")
                            .append(complexName2level2Second2nd)
                            .append("%'").toString());
                    result.append(" OR " + field + " LIKE '% " + quoteEscaped(complexNameFirst) + "% "
                            + quoteEscaped(complexName2level2Second1st) + "% "
                            + quoteEscaped(complexName2level2Second2nd) + "%'");
                    firstPartSize++;
                    // Four-part splits further divide the last piece at k. The bound queryLength -
                    // i - j is that piece's length.
                    if (useVariant > 2) {
                        int k = 1;
                        while (true) {
                            if (k >= queryLength - i - j) {
                                break;
                            }
                            String complexName3level2Second1st = complexName2level2Second2nd
                                    .substring(0, k);
                            String complexName3level2Second2nd = complexName2level2Second2nd
                                    .substring(k);
                            result.append(" OR " + field + " LIKE '% "
                                    + quoteEscaped(complexNameFirst) + "% "
                                    + quoteEscaped(complexName2level2Second1st) + "% "
                                    + quoteEscaped(complexName3level2Second1st) + "% "
                                    + quoteEscaped(complexName3level2Second2nd) + "%'");
                            ContactUtils.logByLevel('i', false, true, "AGC_DBContacts", new StringBuilder()
                                    .append("3sp, k<nLen-i-j (k=")
                                    .append(String.valueOf(k))
                                    .append("): ")
                                    .append(" LIKE '% ")
                                    .append(complexNameFirst).append("% ")
                                    .append(complexName2level2Second1st).append("% ")
                                    .append(complexName3level2Second1st).append("% ")
                                    .append(complexName3level2Second2nd).append("%'").toString());
                            firstPartSize++;
                            // Five-part splits are the deepest level, reached only when useVariant
                            // is 4.
                            if (useVariant > 3) {
                                for (int m = 1; m < queryLength - i - j - k; m++) {
                                    String complexName4level2Second2nd = complexName3level2Second2nd
                                            .substring(0, m);
                                    String complexName4level2Second3rd = complexName3level2Second2nd
                                            .substring(m);
                                    result.append(" OR " + field + " LIKE '% "
                                            + quoteEscaped(complexNameFirst) + "% "
                                            + quoteEscaped(complexName2level2Second1st) + "% "
                                            + quoteEscaped(complexName3level2Second1st) + "% "
                                            + quoteEscaped(complexName4level2Second2nd) + "% "
                                            + quoteEscaped(complexName4level2Second3rd) + "%'");
                                    ContactUtils.logByLevel('i', false, true, "AGC_DBContacts", new StringBuilder()
                                            .append("4sp, l<nLen-i-j-k (l=")
                                            .append(String.valueOf(m))
                                            .append("): ")
                                            .append(" LIKE '% ")
                                            .append(complexNameFirst).append("% ")
                                            .append(complexName2level2Second1st).append("% ")
                                            .append(complexName3level2Second1st).append("% ")
                                            .append(complexName4level2Second2nd).append("% ")
                                            .append(complexName4level2Second3rd).append("%'").toString());
                                    firstPartSize++;
                                }
                            }
                            k++;
                        }
                    }
                    j++;
                }
            }
        }
        // The term count is added to the instance total before the clause is returned.
        expressionCount += firstPartSize;
        searchResult = result.toString();
        return searchResult;
    }
}
