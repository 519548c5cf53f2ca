/*
 * Copies the device call log into a local SQLite calllog table. Each provider row becomes
 * formatted number keys, a derived call type, formatted time strings, a minutes:seconds duration,
 * a day-start timestamp and an optional SIM index. Static settings such as the formatting mode,
 * digit limit, time formats, hour offset, SIM options and account flags are read from preferences
 * and consulted on every row. Before a row is written, events waiting in fillPhotoAndVideoColumn
 * or cached in contactsById are matched by time and number and merged into it. findPrefixMapping
 * separately looks up a comment for a number, first by exact number and then by prefix.
 */
package ru.lanlaren.acontactnext;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.settings.ContactUtils;
import app.callfilter.web.PhoneNumberUtils2;
import app.files.PhoneNumbers;
import app.files.VcardShare;
import app.model.BlockedNumberList;
import app.model.ClassFormattingRule;
import app.model.ContactStat;
import app.model.DialRule;
import app.model.NullSafePreferences;
import app.model.TimedEvent;
import logging.ErrorLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;

public class ContactsDatabase {
    public boolean autoSync;
    /**
     * Columns are read by position: 0 id, 1 number, 2 type, 3 date in ms, 4 duration in seconds,
     * then the SIM columns at 5 and 6 as chosen by connected, so the projection must keep this
     * order.
     */
    public String[] projection;
    public int callTypeFilter;
    public ContentResolver resolver;
    public ConditionVariable loadedSignal;
    public boolean dbBlocked;
    public String lastNumber;
    /**
     * Together with callTypeFilter and simMode, this decides both whether loadCallLogColumns runs
     * before a fill and whether SIM values are written per row.
     */
    public boolean filterByCallType;
    /**
     * Ordered rules used when batchSize is 3; the first rule whose pattern matches the whole
     * stripped number is applied and the rest are ignored.
     */
    public ArrayList<ClassFormattingRule> callLogEntries = new ArrayList<>();
    public NetworkRequest networkRequest;
    public String lastFormatted;
    public ConnectivityManager.NetworkCallback networkCallback;
    public boolean connected;
    // When set, SIM ids are read as strings and mapped to indexes through simIdMap.
    public boolean mapSimIdStrings;
    public ArrayList<DialRule> dialRules = new ArrayList<>();
    /**
     * Replaced wholesale by loadAccountSettings from the accounts_to_show_list string set, or by
     * an empty set when preferences are unavailable.
     */
    public static Set accountKeys = new HashSet<>();
    /**
     * One flag per entry of accountTypes at the same index; loadAccountSettings uses the same
     * defaults as this initializer, so indexes 6 and 7 start false.
     */
    public static boolean[] columnEnabled = {true, true, true, true, true, true, false, false, true};
    /**
     * Reset to 0 at the start of fillCallLogTable and incremented once per row that reaches the
     * insert, including inserts that then fail but not rows skipped for an empty formatted number.
     */
    public static int countryOffset;
    public static final String[] accountTypes = {"com.whatsapp", "com.whatsapp.w4b", "com.viber.voip", "org.telegram.messenger",
            "com.skype.raider", "com.google.android.apps.tachyon", "com.zadarma.sip.account.type",
            "com.vkontakte.account", "org.thoughtcrime.securesms"};
    public static boolean flagW = true;
    /**
     * Source for findPrefixMapping; when null, every lookup returns null.
     */
    public BlockedNumberList syncState = null;
    /**
     * Keyed by call start time in ms, so a full fill can find the cached event for a provider row
     * by exact start time.
     */
    public HashMap<Long, TimedEvent> contactsById = new HashMap<>();
    public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
    public HashMap<String, QuickContactActivity.QuickContactInfo> quickContactsByNumber = new HashMap<>();
    public boolean dirty = false;
    public boolean paused = false;
    public boolean dirty2 = false;
    public Locale locale = null;
    /**
     * Chooses the formatNumber mode: 0 returns numbers as given, 1 national format, 2
     * international format, 3 the callLogEntries rules, and any other value also returns them
     * unchanged.
     */
    public static int batchSize = 3;
    /**
     * Number of trailing digits kept for the identify_number key that fillCallLogTable writes and
     * returns.
     */
    public static int defaultLimit = 10;
    public static boolean simEnabled = true;
    public static int simMode = 1;
    public static HashMap<Integer, Integer> simIdMap2 = null;
    /**
     * Maps SIM id strings to dense indexes given in order of first sight; it must be non-null
     * whenever mapSimIdStrings is set during a fill.
     */
    public static HashMap<String, Integer> simIdMap;
    public static boolean callogTimeFormatEnabled;
    public static boolean callLogEnabled2;
    public static String timeFormat2 = "HH:mm";
    /**
     * Hours added to each call's start before it is stored; for example 3 adds 10,800,000 ms to
     * datetime and shifts the time text and day to match.
     */
    public static int timeOffsetHours;
    public static String timeFormat = "HH:mm";
    public static Context appContext;
    public static ContactsChangeObserver contactsObserver = null;
    public static CallLogObserver callLogObserver = null;
    public Handler handler = new Handler();
    /**
     * Events waiting to be paired with call log rows during a selective fill; an event is removed
     * from the list once it is matched.
     */
    public List<TimedEvent> fillPhotoAndVideoColumn;

    /**
     * Parses the JSON object stored under key and copies each entry into the map, casting the
     * value to Integer. With no preferences or no stored value it parses "{}" and returns an empty
     * map. Any exception is printed, and the map is returned holding whatever entries were copied
     * before the failure.
     */
    public final HashMap<String, Integer> loadJsonMap(String prefsName, String key) {
        HashMap<String, Integer> map = new HashMap<>();
        NullSafePreferences prefs = NullSafePreferences.open(appContext, prefsName, 0);
        try {
            String defaultJson = new JSONObject().toString();
            SharedPreferences sp = prefs.prefs;
            String jsonStr = sp != null ? sp.getString(key, defaultJson) : defaultJson;
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key2 = it.next();
                map.put(key2, (Integer) json.get(key2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each read falls back to its default when prefs.prefs is null, so the flags end up with the
     * same values as the static initializer. countEnabledRules runs last, after every flag has
     * been set.
     */
    public static void loadAccountSettings(NullSafePreferences prefs) {
        Set<String> empty = new HashSet<>();
        SharedPreferences sp_0 = prefs.prefs;
        accountKeys = sp_0 != null ? sp_0.getStringSet("accounts_to_show_list", empty) : empty;
        SharedPreferences sp = prefs.prefs;
        columnEnabled[0] = sp != null ? sp.getBoolean("disable_accounts_com_whatsapp", true) : true;
        sp = prefs.prefs;
        columnEnabled[1] = sp != null ? sp.getBoolean("disable_accounts_com_whatsapp_w4b", true) : true;
        sp = prefs.prefs;
        columnEnabled[2] = sp != null ? sp.getBoolean("disable_accounts_com_viber_voip", true) : true;
        sp = prefs.prefs;
        columnEnabled[3] = sp != null ? sp.getBoolean("disable_accounts_org_telegram_messenger", true) : true;
        sp = prefs.prefs;
        columnEnabled[4] = sp != null ? sp.getBoolean("disable_accounts_com_skype_raider", true) : true;
        sp = prefs.prefs;
        columnEnabled[5] = sp != null ? sp.getBoolean("disable_accounts_com_google_android_apps_tachyon", true) : true;
        sp = prefs.prefs;
        columnEnabled[6] = sp != null ? sp.getBoolean("disable_accounts_com_zadarma_sip_account_type", false) : false;
        sp = prefs.prefs;
        columnEnabled[7] = sp != null ? sp.getBoolean("disable_accounts_com_vkontakte_account", false) : false;
        sp = prefs.prefs;
        columnEnabled[8] = sp != null ? sp.getBoolean("disable_accounts_com_signal", true) : true;
        countEnabledRules();
    }

    /**
     * With a null selection the whole call log is written and null is returned. With a selection
     * only matching rows are written, and the method returns their identify digits as an
     * SQL-quoted, comma-separated list such as '5551234567','5559876543', or null if none were
     * collected. If the check on appContext fails, null is returned before anything is queried.
     */
    public final String fillCallLogTable(SQLiteDatabase database, String selection) {
        countryOffset = 0;
        if (!com.nabinbhandari.android.permissions.a_2.h(appContext)) {
            return null;
        }
        // loadCallLogColumns runs only when SIM support is on, simMode is not 2, the database is
        // not blocked or filtering by call type is on, and the filter is -1, above 1 or simMode is
        // 0.
        if (simEnabled) {
            int mode = simMode;
            if (mode != 2 && (!this.dbBlocked || this.filterByCallType)) {
                int filter = this.callTypeFilter;
                if (filter == -1 || filter > 1 || mode == 0) {
                    loadCallLogColumns();
                }
            }
        }
        HashSet<String> recentNociDigits = new HashSet<>();
        // When connected, column 5 holds an id that is appended to the number and column 6 holds
        // the SIM value; otherwise there is no id column and the SIM value is at column 5.
        int simIdColumnIndex = this.connected ? 5 : -1;
        int simColumnIndex = this.connected ? 6 : 5;
        boolean hasLengthColumnIndex = selection != null;
        Time time = new Time();
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(myApplication.callLogUri, this.projection, selection, null, null);
            // An empty or null cursor writes nothing, so the method returns null even for a
            // selective fill.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // INSERT OR REPLACE keyed on _id, so refilling overwrites rows that share a
                // provider id instead of duplicating them.
                SQLiteStatement stmt = database.compileStatement("INSERT OR REPLACE INTO calllog (_id,callog_phone_number,key_callog_phone_number,identify_number,calls_type,datetime,date,time,duration,simid,duration_length,timedetails,simid_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // All rows go into one transaction that is committed only when the loop ends
                // normally; an exception escaping the loop rolls back every row of this run.
                database.beginTransaction();
                boolean simIdChanged = false;
                try {
                    do {
                        // A missing or empty number is stored as "-1", so the call still gets a
                        // row.
                        String callogPhoneNumber = "-1";
                        if (!cursor.isNull(1)) {
                            String number = cursor.getString(1);
                            if (!TextUtils.isEmpty(number)) {
                                callogPhoneNumber = number;
                            }
                        }
                        stmt.bindLong(1, cursor.getLong(0));
                        if (simIdColumnIndex >= 0 && !cursor.isNull(simIdColumnIndex)) {
                            String simIdStr = cursor.getString(simIdColumnIndex);
                            // The id is appended unless the number already ends with it; for
                            // example, number 555 and id 12 give 55512.
                            if (!callogPhoneNumber.endsWith(simIdStr)) {
                                callogPhoneNumber = callogPhoneNumber + simIdStr;
                            }
                        }
                        String formattedNociDigits = formatNumber(callogPhoneNumber);
                        // Only an empty formatted number skips the row; in a do-while loop,
                        // continue goes straight to moveToNext, so nothing is executed or counted
                        // for that row.
                        if (TextUtils.isEmpty(formattedNociDigits)) {
                            continue;
                        }
                        // Three lookup keys come from the formatted number: the number itself, the
                        // number with plus replaced by zero, and its last defaultLimit digits.
                        String replaceSymbolNociDigits = PhoneNumberUtils2.replacePlusWithZero(formattedNociDigits);
                        String nociDigits = PhoneNumberUtils2.lastDigits(formattedNociDigits, defaultLimit);
                        if (hasLengthColumnIndex) {
                            recentNociDigits.add(nociDigits);
                        }
                        bindNullableString(stmt, 2, formattedNociDigits);
                        bindNullableString(stmt, 3, replaceSymbolNociDigits);
                        bindNullableString(stmt, 4, nociDigits);
                        int callsType = cursor.getInt(2);
                        long date = cursor.getLong(3);
                        long callsDuration = cursor.getLong(4);
                        long min = 0L;
                        // Type 2 with zero duration is stored as 100, and type 1 with zero
                        // duration as 5; every other type and duration keeps the provider's type.
                        if (callsType == 2) {
                            if (callsDuration == 0L) {
                                callsType = 100;
                            }
                        } else if (callsType == 1 && callsDuration == 0L) {
                            callsType = 5;
                        }
                        TimedEvent event = new TimedEvent(date, PhoneNumberUtils2.stripSeparators(callogPhoneNumber), callsType, callsDuration);
                        // On a match, the pending entry is removed so it cannot pair with a later
                        // row, takes the row's exact start time, and is cached and written through
                        // insertCallLog only if mergeCallStatus returns true.
                        if (selection != null) {
                            List<TimedEvent> pending = this.fillPhotoAndVideoColumn;
                            if (pending != null) {
                                // A pending event matches when it was logged up to 3 s before or 0.7 s after the call.
                                TimedEvent entry = null;
                                Iterator<TimedEvent> it = pending.iterator();
                                while (it.hasNext()) {
                                    TimedEvent candidate = it.next();
                                    if (event.startTime >= candidate.startTime - 3000L && event.startTime <= candidate.startTime + 700L
                                            && event.label.equals(PhoneNumberUtils2.stripSeparators(candidate.label))) {
                                        entry = candidate;
                                        break;
                                    }
                                }
                                if (entry != null) {
                                    this.fillPhotoAndVideoColumn.remove(entry);
                                    entry.startTime = event.startTime;
                                    if (mergeCallStatus(event, entry, true)) {
                                        this.contactsById.put(entry.startTime, entry);
                                        insertCallLog(entry);
                                    }
                                }
                            }
                        } else {
                            // During a full fill, an event cached under the same start time is
                            // merged into this row's event.
                            TimedEvent contact = this.contactsById.get(event.startTime);
                            if (contact != null) {
                                mergeCallStatus(event, contact, false);
                            }
                        }
                        // The level after any merge is what is stored as calls_type, so a merge
                        // can change the stored type.
                        stmt.bindLong(5, event.level);
                        int offsetHours = timeOffsetHours;
                        // The offset is applied after matching, so pending and cached events are
                        // compared against the provider's own time.
                        if (offsetHours != 0) {
                            event.startTime += (long) (offsetHours * 3600000);
                        }
                        stmt.bindLong(6, event.startTime);
                        String timeText;
                        // A custom pattern is used only when enabled; if formatting with it
                        // throws, the error is logged and the platform time-only format (flag 1,
                        // FORMAT_SHOW_TIME) is used instead.
                        if (callogTimeFormatEnabled) {
                            try {
                                timeText = DateFormat.format(timeFormat, event.startTime).toString();
                            } catch (Exception e) {
                                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                                timeText = DateUtils.formatDateTime(appContext, event.startTime, 1);
                            }
                        } else {
                            timeText = DateUtils.formatDateTime(appContext, event.startTime, 1);
                        }
                        bindNullableString(stmt, 8, timeText);
                        String timeDetails;
                        // Same choice as above for the timedetails column, using timeFormat2 and
                        // callLogEnabled2.
                        if (callLogEnabled2) {
                            try {
                                timeDetails = DateFormat.format(timeFormat2, event.startTime).toString();
                            } catch (Exception e2) {
                                ContactUtils.logMessage('e', false, "AGC_DBContacts", e2.toString());
                                timeDetails = DateUtils.formatDateTime(appContext, event.startTime, 1);
                            }
                        } else {
                            timeDetails = DateUtils.formatDateTime(appContext, event.startTime, 1);
                        }
                        bindNullableString(stmt, 12, timeDetails);
                        // duration_length receives the raw seconds before endTime is overwritten
                        // with the leftover seconds below.
                        stmt.bindLong(11, event.endTime);
                        long duration = event.endTime;
                        // For example, 125 s gives min 2 and remainder 5, formatted as 2:05;
                        // anything under 60 s keeps min 0, so 45 s becomes 0:45.
                        if (duration >= 60L) {
                            min = duration / 60L;
                            event.endTime = duration - 60L * min;
                        }
                        bindNullableString(stmt, 9, String.format("%d:%02d", Long.valueOf(min), Long.valueOf(event.endTime)));
                        // Clearing hour, minute and second and then normalizing gives local
                        // midnight of the shifted call day, which is bound to the date column for
                        // grouping by day.
                        time.set(event.startTime);
                        time.hour = 0;
                        time.minute = 0;
                        time.second = 0;
                        time.normalize(true);
                        stmt.bindLong(7, time.toMillis(true));
                        int simId;
                        // simid stays 0 with a null simid_value unless the database is blocked,
                        // simMode is not 2 and the call-type filter case does not apply; otherwise
                        // simid is the SIM index plus one, so 0 always means no SIM.
                        if (this.dbBlocked) {
                            int mode = simMode;
                            if (mode != 2) {
                                int filter;
                                if (this.filterByCallType && (filter = this.callTypeFilter) != -1 && filter <= 1 && mode != 0) {
                                    stmt.bindNull(13);
                                    simId = 0;
                                } else {
                                    String simIdValue;
                                    int simIndex;
                                    // Unseen strings get the next index, which is the current map
                                    // size, and null reads as "-"; the first new string in an
                                    // empty map gets index 0 and is stored as simid 1.
                                    if (this.mapSimIdStrings) {
                                        simIdValue = cursor.getString(simColumnIndex);
                                        if (simIdValue == null) {
                                            simIdValue = "-";
                                        }
                                        Integer mapped;
                                        if (simIdMap.containsKey(simIdValue)) {
                                            mapped = simIdMap.get(simIdValue);
                                        } else {
                                            mapped = Integer.valueOf(simIdMap.size());
                                            simIdMap.put(simIdValue, mapped);
                                            simIdChanged = true;
                                        }
                                        simIndex = mapped;
                                    } else {
                                        // Without mapping, the same column is read both as the
                                        // stored string and as the integer index.
                                        simIdValue = cursor.getString(simColumnIndex);
                                        simIndex = cursor.getInt(simColumnIndex);
                                    }
                                    simId = simIndex + 1;
                                    bindNullableString(stmt, 13, simIdValue);
                                }
                            } else {
                                stmt.bindNull(13);
                                simId = 0;
                            }
                        } else {
                            stmt.bindNull(13);
                            simId = 0;
                        }
                        stmt.bindLong(10, simId);
                        countryOffset++;
                        try {
                            stmt.execute();
                        } catch (Exception e) {
                            // A row that fails to insert is skipped.
                        }
                        // Bindings are reset so the next row starts from an empty statement.
                        stmt.clearBindings();
                    } while (cursor.moveToNext());
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.e("AGC_DBContacts", "fillTableCalllog Exception=" + ex.toString());
                } finally {
                    database.endTransaction();
                }
                // New ids are saved only after the transaction has ended, and this happens even if
                // the transaction was rolled back.
                if (simIdChanged) {
                    saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
                }
            }
        } catch (Exception ex3) {
            Log.e("AGC_DBContacts", "fillTableCalllog Exception=" + ex3.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!hasLengthColumnIndex) {
            return null;
        }
        // Digits come from a HashSet, so each appears once and the order of the list is not
        // defined.
        StringBuffer values = new StringBuffer();
        Iterator<String> it2 = recentNociDigits.iterator();
        while (it2.hasNext()) {
            if (values.length() > 0) {
                values.append(',');
            }
            values.append("'" + it2.next().toString() + "'");
        }
        if (values.length() > 0) {
            return values.toString();
        }
        return null;
    }

    /**
     * Normalizes the number, drops separators and plus signs, then passes the result through
     * sanitizeFileName; a null from normalizePhoneNumber becomes an empty string before
     * sanitizing.
     */
    public String normalizeNumber(String str) {
        String phone = normalizePhoneNumber(str);
        String digits;
        if (phone == null) {
            digits = "";
        } else {
            int length = phone.length();
            StringBuffer sb = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                char ch = phone.charAt(i);
                if (!PhoneNumberUtils2.isSeparator(ch) && ch != '+') {
                    sb.append(ch);
                }
            }
            digits = sb.toString();
        }
        return VcardShare.sanitizeFileName(digits);
    }

    /**
     * Checks run in this order: null gives "", mode 0 returns the input unchanged, empty gives "",
     * and star codes, or non-feature codes with an invalid pause order, are returned unchanged.
     * Only after these checks does the mode switch apply.
     */
    public String formatNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        if (batchSize == 0) {
            return phoneNumber;
        }
        if (phoneNumber.length() == 0) {
            return "";
        }
        if (PhoneNumberUtils2.isStarCode(phoneNumber)) {
            return phoneNumber;
        }
        if (!PhoneNumberUtils2.isFeatureCode(phoneNumber) && PhoneNumberUtils2.isInvalidPauseOrder(phoneNumber)) {
            return phoneNumber;
        }

        switch (batchSize) {
            case 1:
                return PhoneNumbers.formatNumber(appContext, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            case 2:
                return PhoneNumbers.formatNumber(appContext, phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            case 3:
                if (this.callLogEntries.size() == 0) {
                    return phoneNumber;
                }
                // Rules match against the number without separators. If no rule matches, the
                // original input is returned with its separators; a matching rule returns the
                // stripped number after replacement.
                String intNumber2 = PhoneNumberUtils2.stripSeparators(phoneNumber);
                for (int i = 0; i < this.callLogEntries.size(); i++) {
                    ClassFormattingRule rule = this.callLogEntries.get(i);
                    boolean matches = rule.pattern != null && rule.pattern.matcher(intNumber2).matches();
                    if (matches) {
                        try {
                            // If the replacement throws, the error is logged and the stripped,
                            // unreplaced number is still returned, because the return follows the
                            // catch.
                            intNumber2 = intNumber2.replaceFirst(rule.maskRegex, rule.ruleTemplate);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex, androidx.activity.result.d_2.a("formatNumber ", intNumber2, ": "), "ClassFormattingRule");
                        }
                        return intNumber2;
                    }
                }
                return phoneNumber;
            default:
                return phoneNumber;
        }
    }

    /**
     * Returns the comment stored for the exact number without separators when there is one.
     * Otherwise it scans prefixes in list order and the first match wins; for example, with
     * prefixes 7495 and 7, number 74951234 gets the comment for 7495. The prefix lists are used
     * only when they are non-empty and the same length, since they are read as parallel lists.
     * Otherwise the result is null.
     */
    public String findPrefixMapping(String phoneNumber) {
        BlockedNumberList list = this.syncState;
        String result = null;
        if (list != null && phoneNumber != null) {
            String phoneNumberNoSep = PhoneNumberUtils2.stripSeparators(phoneNumber);
            if (!TextUtils.isEmpty(phoneNumberNoSep)) {
                String comment = list.commentsByNumber.get(phoneNumberNoSep);
                if (comment != null) {
                    result = comment;
                } else if (list.prefixes.size() != 0 && list.prefixes.size() == list.prefixComments.size()) {
                    for (int i = 0; i < list.prefixes.size(); i++) {
                        if (phoneNumberNoSep.startsWith(list.prefixes.get(i))) {
                            return list.prefixComments.get(i);
                        }
                    }
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Holder for two sets of call counts, time bounds and durations plus a flags value. As a
     * non-static inner class, each instance needs an enclosing ContactsDatabase.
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
}
