/*
 * Copies the device call log into a local SQLite calllog table. Each provider row becomes
 * formatted number keys, a derived call type, formatted time strings, a minutes:seconds duration,
 * a day-start timestamp and an optional SIM index. Static settings such as the formatting mode,
 * digit limit, time formats, hour offset, SIM options and account flags are read from preferences
 * and consulted on every row. Before a row is written, events waiting in fillPhotoAndVideoColumn
 * or cached in contactsById are matched by time and number and merged into it. findPrefixMapping
 * separately looks up a comment for a number, first by exact number and then by prefix.
 */
/*
 * Holds the app's shared contact and call-log state: static settings read from preferences,
 * in-memory caches keyed by contact id or phone number, and a handle to the app's own SQLite
 * database. Settings loaded by loadPreferences decide whether setDualSimSettings probes the system
 * call log for a column that tells SIM cards apart, and that probe fixes both the projection used
 * for call-log queries and the persisted map from SIM values to indexes. The clearing and deleting
 * methods remove database rows and the matching in-memory entries together. Each database write
 * first reopens the connection through openDatabase if it is closed.
 */
/*
 * Loads app-wide settings into static fields and builds the lookup tables that map typed
 * characters to dial keys. It also matches stored per-SIM preferences to the slots known in
 * simIdMap. loadSettings first builds a grouped key table from button-label resources and
 * preferences, then a parallel label string. It packs the table's distinct characters into sorted
 * ranges (cachedGroups), with each character's key kept in charBuffer. It then reads the other
 * preferences, each falling back to a fixed default when no SharedPreferences object is present,
 * and runs the call log and group reloads. updateSimSlots expects simsPresent and simIdMap to be
 * set first, and records which stored SIM entry sits in which slot in simIdMap2.
 */
/*
 * Keeps a local SQLite copy of the system call log and raw contacts in step with the platform
 * providers, and builds place and carrier text for phone numbers. getGeoDescription parses a
 * number with libphonenumber against a locale, region and country code that are worked out once,
 * then stores the result per input string in formattingCache. syncCallLogItems compares local
 * calllog ids with provider ids, deletes ids that are gone, fills new ones, then reindexes and
 * broadcasts. syncRawContactsData merges two raw-contact lists, both sorted by contact id, to find
 * contacts that changed, then purges and rebuilds them across several tables and caches. Both sync
 * methods open the database themselves when it is closed, and they share the database, the
 * resolver and the static flags.
 */
/*
 * Holds app-wide contact and call-log settings in static fields, and per instance several
 * in-memory caches backed by a private SQLite database and the platform contacts and call-log
 * providers. Phone statistics are keyed by an "identify number" (the trailing digits of a phone
 * number); they are read from contactsByNumber first and from the phone_statistics table
 * otherwise, and addTimesContacted updates both. cacheCustomDisplayNames rebuilds namesById from
 * structured-name rows using the nameFormat template and the account filters. getMnpOperator and
 * loadCallLogCache open the database lazily, while loadPhoneStatistics uses the database field as
 * it stands. buildNameLikePermutations writes into the logBuffer and count fields, so the caller
 * must reset them before each use.
 */
/*
 * Rebuilds per-contact call statistics in a local SQLite database in three passes that share one
 * restriction clause. The first pass sums phone_statistics rows into contacts_statistics, using
 * identifynumber to map each number to a contact. The second, optional pass reconciles those rows
 * with the times_contacted counters of the platform contacts provider. The third copies every
 * stored statistic, plus a generated summary text, into the contacts table. Each pass runs in its
 * own transaction, and any exception is logged and ends only that pass, so a later pass can still
 * run on partly refreshed data.
 */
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
/*
 * Copies the device's contacts from the Android contacts provider into a local SQLite cache and
 * builds SQL search fragments over that cache. fillTableContacts first mirrors raw contact ids and
 * versions through fillTableRawContacts. It then writes one row per aggregated contact, filling
 * optional columns from the instance HashMaps keyed by contact id, so those maps must be loaded
 * before it runs. Static fields hold settings that every instance reads, such as which name column
 * to use, the nickname override and the time offset. buildLikeClause turns typed text with * and #
 * wildcards into LIKE conditions, normalizePhoneNumber formats numbers as E.164, and insertCallLog
 * stores one call event, reopening the database first if needed.
 */
/*
 * Imports a restored backup's call statistics and call log entries into the app's phone_statistics
 * table and into the call log provider. The work runs in three passes that share one map of
 * CallStats keyed by a phone number's trailing digits. The first pass folds the backup's
 * per-number statistics into that map. The second pass walks the backup's call entries, widens
 * each number's imported date range, assigns SIM slot indexes and either inserts each row at once
 * or queues it. The third pass rewrites phone_statistics from the map in one transaction, then
 * saves SIM mappings and runs the queued bulk insert. Static flags and the static simIdMap are
 * shared process-wide and are toggled or extended during the import.
 */
/*
 * Keeps the app's own SQLite copy of contact, call-log and rule data, next to the platform
 * contacts provider. Rule objects are written to the dialrules and formattingrules tables.
 * Call-log rows are read back joined with identified numbers and contacts, and they are grouped
 * into numbered series. The phone_statistics table is merged and rewritten whenever its stored SIM
 * index or number key no longer matches what the current settings produce. Most methods reopen the
 * database on demand through openDatabase. The static flags and the simIdMap are shared by all
 * callers and decide how rows are keyed.
 */
/*
 * Keeps one SQLite database of contacts, phone-number keys, call log rows and dial rules, and
 * answers lookups against it for the rest of the program. Every query method first calls
 * openDatabase when the shared handle is missing or closed, checks again, and returns a fallback
 * (null, -1, an empty string or a blank result object) if it is still unusable. Phone numbers are
 * matched through the key that PhoneNumberUtils2.lastDigits builds with numberIdDigits, compared
 * with the identify_number column, and contacts are linked to call log rows through
 * identifynumber.contact_id. Errors are logged through ContactUtils.logMessage and swallowed
 * rather than thrown. Two in-memory maps, keyed by number and by contact id, sit beside the tables
 * and are trimmed by removeFromNumberCache, removeFromIdCache and deleteContact.
 */
/*
 * Keeps a local SQLite copy of contacts, call log statistics, dial rules and formatting rules,
 * plus in-memory maps keyed by number and id, and offers lookups and updates over them. Nearly
 * every method first reopens the database through openDatabase when the handle is null or closed.
 * If the handle is still unusable, the method gives up quietly, returning -1, null, false or
 * nothing. Changes to starred flags send a reload broadcast so list screens refresh. clearAll
 * empties the tables and then reruns the loading, caching and fill steps in a fixed order to
 * rebuild them. Static fields hold settings that every instance shares.
 */
/*
 * Builds in-memory caches of contact data (nicknames, notes, organization with title, phone
 * numbers) from the Android contacts provider, and rewrites dialed numbers through an ordered list
 * of dial rules. Each cacheTable method clears its map, queries the provider with a selection made
 * from an optional contact id condition plus an optional raw clause, and refills the map keyed by
 * contact id. cacheTablePhones also writes every number into the identifynumber SQLite table in
 * one transaction. applyDialRules keeps its last input and output in instance fields, so a repeat
 * call with the same number skips the rule scan. The static appContext must be set before phone
 * labels or network checks are used, since it is dereferenced without checks.
 */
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
/*
 * Holds the shared state of a contacts and call-log store: an SQLite handle, a Handler bound to
 * the constructing thread's looper, status flags, a name cache and small value holders.
 * ContactsChangeObserver debounces contact changes by reposting refreshTask, so a burst of
 * notifications leads to one syncRawContactsData(true) run. CallStateListener sets dirty2 on
 * ringing or off-hook, which stops those refreshes from being scheduled. CallLogObserver clears
 * dirty2 after each call-log change, so contact refreshes resume once the log has been updated.
 * DisplayName merges a label, number and name into one display string.
 */
package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import app.files.PhoneNumbers;
import app.files.PreferenceHelper;
import app.mnp.MnpCacheManager;
import app.model.BlockedNumberList;
import app.model.ClassFormattingRule;
import app.model.ContactStat;
import app.model.DialRule;
import app.model.TimedEvent;
import app.settings.ContactInfo;
import app.settings.ContactTaskRunnable;
import app.settings.ContactUtils;
import app.settings.DatabaseEnableTask;
import app.settings.FixedRefreshTask;
import app.settings.IndexedRefreshTask;
import app.settings.ScheduledRefreshTask;
import app.settings.SubscriptionChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import app.callfilter.web.PhoneNumberUtils2;
import app.files.VcardShare;
import app.model.NullSafePreferences;
import java.util.Iterator;
import org.json.JSONObject;
import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import mnp.MnpResponse;
import app.settings.QuickContactLoader;
import telephony.SimInfoUtils;
import ru.lanlaren.acontactnext.contacts.quickcontact.ExpandingEntryCardView;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;
import app.model.NullSafeEditor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import q2.RegionResolver;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import com.nabinbhandari.android.permissions.AppPermissions;
import java.io.File;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Spanned;
import app.model.CallLogEntry;
import app.model.DeviceInfo;
import app.model.ShortcutEntry;
import app.model.ShortcutList;

import text.TextBuilder;
import unnamed.FileNames;
import app.settings.HtmlBuilder;
import clauses.LikeClauseUtil;
import app.callfilter.web.KeyBuilder;
import app.callfilter.web.StringAppender3;
import app.callfilter.web.StringAppender4;
import app.settings.LayoutSettings;
import strings.PairBuilder;
import util.TextJoiner;
import app.model.CallCounter;
import app.settings.ContactInfo2;
import app.model.IdHolder;
import app.filter.NetworkUtils;
import android.database.sqlite.SQLiteOpenHelper;
import app.settings.ErrorLogger;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ContactsDatabase {

    public class CallStatPair {
        public ContactStat first = null;
        public long firstStart = 0L;
        public long firstEnd = 0L;
        public int firstCount = 0;
        public ContactStat second = null;
        public long secondStart = 0L;
        public long secondEnd = 0L;
        public int secondCount = 0;
        public int total = 0;
    }


    public final class ReloadRunnable implements Runnable {
        public ReloadRunnable() {}

        @Override
        public void run() {
            syncRawContactsData(true);
        }
    }


  public static class NumberInfo {
    public NumberInfo(String p1, String p2, String p3, String ext) {
      displayNumber = p1;
      keyPhoneNumber = p2;
      allPhoneNumbers = p3;
      extra = ext;
    }

    public String displayNumber;
    public String keyPhoneNumber;
    public String allPhoneNumbers;
    public String extra;
  }


  // Key used to identify a contact name in the cache
  public static class NameKey {
    public NameKey(String p1) {
      note = p1;
      normalized = transliterate(p1);
    }

    public String note;
    public String normalized;
  }


  public static class CachedName {
    public CachedName(String p1) {
      nickname = p1;
      normalized = transliterate(p1);
    }

    public String nickname;
    public String normalized;
  }


  public static class ContactKey {
    public ContactKey(String p1, String p2) {
      company = p1;
      label = p2;
      // Only the label is transliterated; company is stored as given and has no normalized form.
      normalized = transliterate(p2);
    }

    public String company;
    public String label;
    public String normalized;
  }


    public class LetterRange {
        public int index;
        public char first;
        public char last;
    }


  // Schedules a delayed refresh unless a call is in progress
  public class ContactsChangeObserver extends ContentObserver {
    public ContactsChangeObserver() {
      super(null);
    }
    
    @Override
    public boolean deliverSelfNotifications() {
      // Returning true means changes made by this app's own writes also reach onChange.
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // Removing the pending task before posting restarts the 1500 ms timer, so changes at t=0 and
      // t=1000 give a single sync at about t=2500.
      if (!dirty2) {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500L);
      }
    }
  }


  public class CallStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      if (state == TelephonyManager.CALL_STATE_RINGING ||
          state == TelephonyManager.CALL_STATE_OFFHOOK) {
        // Only ringing and off-hook set the flag; returning to idle does not clear it, and only
        // CallLogObserver.onChange resets it.
        dirty2 = true;
      }
    }
  }


    public static Context appContext;

    public static DBService dbService;

    public static ContactsDatabase instance;

    public static String keypadCharGroups;

    public static boolean settingsLoaded;

    public static String keypadGroupLabels;

    public static String defaultRegion;

    public static HashMap<String, Integer> nameIndexes;

    public static boolean customDisplayNameEnabled = true;

    public static String nameFormat = "%g %m %f";

    public static boolean useNameFormat = true;

    public static int sortMode;

    public static int numberIdDigits = 10;

    public static int formatNumberRulesType = 3;

    public static int timeOffsetHours;

    public static boolean hideEmptyGroups;

    public static boolean showNotes;

    public static boolean showOrganization = true;

    public static boolean showNickname;

    public static boolean showPhonetic;

    public static boolean compactMode;

    public static String timeFormat = "HH:mm";

    public static boolean use24HourFormat;

    public static String timeFormat2 = "HH:mm";


	/**
	 * Read by cacheCustomDisplayNames; contacts belonging to each listed account are left out of
	 * namesById.
	 */
	public static Set<String> accountKeys = new HashSet<String>();

    public static int historyDepth = 6;

    public static boolean[] accountTypesEnabled = {true, true, true, true, true, true, false, false, true};

    public static final String[] accountTypes = {"com.whatsapp", "com.whatsapp.w4b", "com.viber.voip", "org.telegram.messenger",
            "com.skype.raider", "com.google.android.apps.tachyon", "com.zadarma.sip.account.type",
            "com.vkontakte.account", "org.thoughtcrime.securesms"};

    public static boolean enableCache = true;

    public static boolean enableSearch = true;

    public static boolean enableStatistics = true;

    public static boolean enableGrouping = true;

    public static boolean debugMode = false;

    public static int callLogMode = 1;

    public static boolean forceReloadDatabases = false;

    public static final String[] contactColumns = {"_id", "_id", "display_name", "key_display_name", "nickname", "key_nickname",
            "all_phone_numbers", "photo_id", "orgtitle", "key_orgtitle", "note", "key_note", "times_contacted",
            "last_time_contacted", "contacted_summury", "company_name", "phone_number", "starred"};

    public static CallStateListener phoneStateListener = null;

    public static ContactsChangeObserver contactsObserver = null;

    public static CallLogObserver callLogObserver = null;

    public static boolean firstStart = true;

    public static boolean reloading = false;

    public static final String[] searchColumns = {"ROWID as _id", "key", "title", "summary", "path"};

    public static char[] letters = new char[0];

    public static LetterRange[] letterRanges = new LetterRange[0];

    public static boolean showDialpad = true;

    public static boolean showHidden = false;

    public static boolean showCallLog = true;

    public static boolean showContacts = true;

    public static boolean showFavorites = true;

    public static HashMap<Integer, Integer> slotIndexes = null;

    public String lastNumber;

    public String lastFormatted;

    public int filterType;

    public boolean filterByCallType;

    public String lastMask;

    public String lastOutput;

    public Drawable defaultPhoto;

    public Drawable badge;

    public boolean closed;

    public boolean filterByCustomTimes;

	public static boolean useOwnStatistic = true;

    public boolean dbBlocked;

    public int callTypeFilter;

    public boolean sortDescending;

    public int refreshPending;

    public String displayName;

    public String[] projection;

    public ConditionVariable loadedSignal;

    public StringBuffer logBuffer;

    public int count;

    public Handler handler = new Handler();

    public boolean dirty = false;

    public boolean connected = false;

    public boolean paused = false;

    public BroadcastReceiver callProcessorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            TimedEvent tevent = intent.getParcelableExtra(TimedEvent.class.getCanonicalName());
            if (tevent != null) {
                addPendingCall(tevent);
            }
        }
    };

    public BroadcastReceiver blockedNumbersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS".equals(intent.getAction())) {
                loadBlockedNumbers();
            }
        }
    };

    public BlockedNumberList syncState = null;

    public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();

    public HashMap<Long, ContactStat> contactsById2 = new HashMap<>();

    public int pendingCount = 0;

    public HashMap<Long, ContactKey> contactCache = new HashMap<>();

    public HashMap<Long, CachedName> cache = new HashMap<>();

    public HashMap<Long, String> namesById = new HashMap<>();

    public HashMap<Long, NameKey> callLogsById = new HashMap<>();

    public HashMap<Long, NumberInfo> phoneInfos = new HashMap<>();

    public ArrayList<ClassFormattingRule> callLogEntries = new ArrayList<>();

    public ArrayList<DialRule> dialRules = new ArrayList<>();

    public boolean active = true;

    public HashMap<Long, TimedEvent> contactsById = new HashMap<>();

    public HashMap<Long, QuickContactActivity.PopupLayout> quickContactsById = new HashMap<>();

    public HashMap<String, QuickContactActivity.PopupLayout> quickContactsByNumber = new HashMap<>();

    public Locale locale = null;

    public String regionCode = null;

    public int countryCode = -1;

    public HashMap<String, DisplayName> formattingCache = new HashMap<>();

    public BroadcastReceiver mnpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                boolean noData = true;
                boolean dataValid = extras.getBoolean("data_valid", true);
                String operator = extras.getString("operator");
                String region = extras.getString("region");
                String movedToOperator = extras.getString("moved2operator");
                extras.getString("t_operator");
                extras.getString("t_region");
                extras.getString("t_moved2operator");
                String number = extras.getString("number");
                String callId = extras.getString("callid");
                extras.getString("tag");
                "3".equals(extras.getString("protocol_version", "1"));
                extras.getBoolean("inetavailable", false);
                extras.getLong("request_time");
                extras.getLong("request_duration");
                extras.getBoolean("response_cashed", false);
                int intentCount = extras.getInt("intent_count", 0);
                int intentProcessed = extras.getInt("intent_processed", 0);
                boolean showProgress = intentCount > 2;
                boolean resetData = extras.getBoolean("reset_data", false);
                boolean moved = !TextUtils.isEmpty(movedToOperator);
                if (dataValid && (!TextUtils.isEmpty(operator) || !TextUtils.isEmpty(region) || !TextUtils.isEmpty(movedToOperator))) {
                    noData = false;
                }
                if (showProgress) {
                    try {
                        Intent progressIntent = new Intent();
                        progressIntent.setAction("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                        progressIntent.putExtra("command", "progress_mnp");
                        progressIntent.putExtra("max", intentCount);
                        progressIntent.putExtra("progress", intentProcessed);
                        progressIntent.putExtra("title", String.valueOf(intentProcessed) + "/" + String.valueOf(intentCount) + " \u260f " + number);
                        StringBuilder builder = new StringBuilder().append("\u24d8 ");
                        String text;
                        if (noData) {
                            text = "";
                        } else {
                            // Operator line: "moved-to operator (original operator), region"
                            StringBuilder info = new StringBuilder();
                            boolean hasMoved;
                            if (!TextUtils.isEmpty(movedToOperator)) {
                                info.append(movedToOperator);
                                hasMoved = true;
                            } else {
                                hasMoved = false;
                            }
                            if (!TextUtils.isEmpty(operator)) {
                                if (hasMoved) {
                                    if (!operator.equals(movedToOperator)) {
                                        info.append(" (");
                                        info.append(operator);
                                        info.append(")");
                                    }
                                } else {
                                    info.append(operator);
                                }
                            }
                            if (!TextUtils.isEmpty(region)) {
                                if (info.length() != 0) {
                                    info.append(", ");
                                }
                                info.append(region);
                            }
                            text = info.toString();
                        }
                        progressIntent.putExtra("text", builder.append(text).toString());
                        appContext.sendBroadcast(progressIntent);
                    } catch (Exception e) {
                        ContactUtils.logByLevel('e', false, false, "AGC_DBContacts",
                                "receiverMNPServiceResponse: " + e.toString());
                    }
                }
                if (dataValid) {
                    if ("clearcache".equals(number)) {
                        if (resetData) {
                            clearMnpCache();
                        } else {
                            formattingCache.clear();
                            clearCaches();
                            contactsByNumber.clear();
                            contactsById2.clear();
                        }
                        return;
                    }
                    if ("delete_number".equals(number)) {
                        if (!TextUtils.isEmpty(callId)) {
                            if (database == null || !database.isOpen()) {
                                openDatabase();
                            }
                            if (database != null && database.isOpen()) {
                                execSqlSafely(database, "delete from mnp_phones WHERE mnp_number=" + DatabaseUtils.sqlEscapeString(callId));
                                MnpCacheManager mnpCache = MnpCacheManager.getInstance(appContext);
                                if (mnpCache.database == null || !mnpCache.database.isOpen()) {
                                    mnpCache.reopenDatabase();
                                }
                                if (mnpCache.database != null && mnpCache.database.isOpen()) {
                                    SQLiteDatabase mnpDatabase = mnpCache.database;
                                    String sql = "delete from mnp_records where number = " + DatabaseUtils.sqlEscapeString(callId);
                                    try {
                                        mnpDatabase.execSQL(sql);
                                    } catch (Exception e) {
                                        Log.e("MNPDBHelper", e.toString());
                                    }
                                }
                            }
                        }
                        return;
                    }
                    String storedOperator = moved ? movedToOperator : null;
                    if (database == null || !database.isOpen()) {
                        openDatabase();
                    }
                    boolean stored = false;
                    if (database != null && database.isOpen()) {
                        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO mnp_phones (mnp_number,mnp_operator) VALUES (?, ?)");
                        database.beginTransaction();
                        try {
                            bindStringOrNull(statement, 1, number);
                            bindStringOrNull(statement, 2, storedOperator);
                            statement.execute();
                            statement.clearBindings();
                            database.setTransactionSuccessful();
                            stored = true;
                        } catch (Exception e) {
                            Log.e("AGC_DBContacts", "putMNPPhone Exception=" + e.toString());
                        } finally {
                            database.endTransaction();
                        }
                    }
                    if (!stored) {
                        Log.e("AGC_DBContacts", "receiverMNPServiceResponse putMNPPhone error");
                    }
                    DisplayName request = formattingCache.get(callId);
                    if (request != null) {
                        request.label = !moved ? null : movedToOperator;
                        request.buildText();
                        request.hasName = false;
                    }
                    if (moved) {
                        ContactInfo contact = getNumberInfo(callId);
                        long contactId = contact.id;
                        if (contactId != -1L) {
                            removeFromIdCache(contactId);
                            removeQuickContact(contact.id);
                        }
                        if (quickContactsByNumber.containsKey(callId)) {
                            quickContactsByNumber.remove(callId);
                        }
                    }
                } else {
                    DisplayName request = formattingCache.get(callId);
                    if (request != null) {
                        request.hasLabel = false;
                    }
                }
            }
        }
    };

    public ReloadRunnable reloadTask = new ReloadRunnable();

    public boolean autoIdentify;

    public ContentResolver resolver;

	
    public ContactsDatabaseHelper dbHelper;

    public SQLiteDatabase database;

    public NetworkRequest networkRequest;

    public ConnectivityManager.NetworkCallback networkCallback;

    public List<TimedEvent> pendingCalls;


    public ContactsDatabase() {
        System.currentTimeMillis();
        appContext.getPackageManager();
        autoIdentify = true;
        SubscriptionManager sm = SubscriptionManager.from(appContext);
        if (sm != null) {
            try {
                sm.addOnSubscriptionsChangedListener(new SubscriptionChangeListener(this));
            } catch (Exception e) {
                ContactUtils.logError("AGC_DBContacts", e);
            }
        }
        PhoneNumbers.initialize(appContext);
        resolver = appContext.getContentResolver();
        loadPreferences(null);
        setDualSimSettings();
        probeCallLogWrite();
        loadSettings();
        dbHelper = new ContactsDatabaseHelper(appContext, "contactsdb", null, 100);
        db = database = dbHelper.getWritableDatabase();

        if (dbHelper.created) {
            loadFormattingRules();
            loadDialRules();
            loadCallLogCache();
            String accountFilter = buildAccountFilter(false);
            cacheTableOrgtitle(null, accountFilter);
            cacheTableNickname(null, accountFilter);
            cacheTableNote(null, accountFilter);
            cacheCustomDisplayNames(null);
            cacheTablePhones(database, null, accountFilter);
            String accountFilter2 = buildAccountFilter(true);
            fillTableContacts(database, null,accountFilter2);
            fillCallLogTable(database, null);
            reindexCallLog(database, null);
            initPhonesStatistics(database, null);
            refreshStatistics(database, null, null,true);
            clearCaches();
        } else if(forceReloadDatabases){
            PreferenceHelper.putBoolean(appContext,"force_reload_databases_on_startup",false);
            if (!dbHelper.created) {
                clearAll();
            }
        }else{
            loadFormattingRules();
            loadDialRules();
            loadCallLogCache();
            new Thread(new DatabaseEnableTask(this)).start();
        }
        networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (myApplication.debugCisService) {
                    ContactUtils.logCisService("AGC_DBContacts", "networkMonitoringCallback onAvailable");
                }
                if (checkNetworkConnected()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNetworkRetry(ContactsDatabase.this, 5);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNetworkRefresh(ContactsDatabase.this, 5);
                        }
                    });
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                if (connected != networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    if (connected) {
                        if (!checkNetworkConnected()) return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scheduleNetworkRetry(ContactsDatabase.this, 5);
                            }
                        });
                    } else {
                        if (checkNetworkConnected()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleNetworkRetry(ContactsDatabase.this, 5);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleNetworkRefresh(ContactsDatabase.this, 5);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                if (myApplication.debugCisService) {
                    ContactUtils.logCisService("AGC_DBContacts", "networkMonitoringCallback onLost");
                }
                if (checkNetworkConnected()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNetworkRetry(ContactsDatabase.this, 5);
                        }
                    });
                }
            }
        };
        if (networkRequest != null) {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(networkCallback);
        }
        contactsObserver = new ContactsChangeObserver();
        callLogObserver = new CallLogObserver();
        phoneStateListener = new CallStateListener();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) {
            appContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }
        appContext.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactsObserver);
        pendingCalls = new ArrayList<>();
        appContext.registerReceiver(callProcessorReceiver, new IntentFilter("ru.lanlaren.acontactnextdonateedition.CALLPROCESSOR"));

        if(autoIdentify)appContext.registerReceiver(mnpReceiver, new IntentFilter("ru.lanlaren.mnpservice"));
        new Thread(new ContactTaskRunnable(this)).start();
        appContext.registerReceiver(blockedNumbersReceiver, new IntentFilter("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS"));
    }


    public static void scheduleNetworkRetry(ContactsDatabase db, int retries) {
        if (db.networkCallback != null) {
            if (db.dirty) {
                int counter = retries-1;
                if (counter > 0) {
                    if (!db.checkInternetConnected()) {
                        db.handler.postDelayed(new ScheduledRefreshTask(db,counter), 2000);
                    }
                }
            }
        }
    }


    public static void scheduleNetworkRefresh(ContactsDatabase db, int retries) {
        if (db.networkCallback != null) {
            int counter = retries - 1;
            if (counter > 0) {
                if (db.checkNetworkConnected()) {
                    db.handler.post(new FixedRefreshTask(db));
                } else {
                    db.handler.postDelayed(new IndexedRefreshTask(db,counter), 2000);
                }
            }
        }
    }


    public static void fillContactPhotoColumn(ContactsDatabase _this,SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            cursor = _this.resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                String UPDATE_SQL = "UPDATE contacts SET name_photo_video= ? WHERE _id=?";
                SQLiteStatement statement = database.compileStatement(UPDATE_SQL);
                database.beginTransaction();
                try {

                    do {
                        if (!cursor.isNull(1)) {
                            statement.bindLong(2, cursor.getLong(0));
                            _this.bindStringOrNull(statement,1,cursor.getString(1));
                            statement.execute();
                            statement.clearBindings();
                        }
                    } while (cursor.moveToNext());
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("AGC_DBContacts", "fillContactsPhotoAndVideoColumn Exception=" + e.toString());
                }
                finally {
                    database.endTransaction();
                }
            }
        } catch (Exception ex) {
            Log.e("AGC_DBContacts", "fillContactsPhotoAndVideoColumn Exception=" + ex.toString());
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean autoSync;

    // When set, SIM ids are read as strings and mapped to indexes through simIdMap.
    public boolean mapSimIdStrings;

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

    public static boolean geoDescriptionsEnabled = true;

    public boolean dirty2 = false;

    public static boolean simEnabled = true;

    public static int simMode = 1;

    public static HashMap<Integer, Integer> simIdMap2 = null;

    /**
     * Maps SIM id strings to dense indexes given in order of first sight; it must be non-null
     * whenever mapSimIdStrings is set during a fill.
     */
    public static HashMap<String, Integer> simIdMap;

    public static boolean callogTimeFormatEnabled;

    public static boolean displayNameFormatEnabled;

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
        if (!com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) {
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
                    setDualSimSettings();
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
                        // number with plus replaced by zero, and its last numberIdDigits digits.
                        String replaceSymbolNociDigits = PhoneNumberUtils2.replacePlusWithZero(formattedNociDigits);
                        String nociDigits = PhoneNumberUtils2.lastDigits(formattedNociDigits, numberIdDigits);
                        if (hasLengthColumnIndex) {
                            recentNociDigits.add(nociDigits);
                        }
                        bindStringOrNull(stmt, 2, formattedNociDigits);
                        bindStringOrNull(stmt, 3, replaceSymbolNociDigits);
                        bindStringOrNull(stmt, 4, nociDigits);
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
                        bindStringOrNull(stmt, 8, timeText);
                        String timeDetails;
                        // Same choice as above for the timedetails column, using timeFormat2 and
                        // callDetailsTimeFormatEnabled.
                        if (callDetailsTimeFormatEnabled) {
                            try {
                                timeDetails = DateFormat.format(timeFormat2, event.startTime).toString();
                            } catch (Exception e2) {
                                ContactUtils.logMessage('e', false, "AGC_DBContacts", e2.toString());
                                timeDetails = DateUtils.formatDateTime(appContext, event.startTime, 1);
                            }
                        } else {
                            timeDetails = DateUtils.formatDateTime(appContext, event.startTime, 1);
                        }
                        bindStringOrNull(stmt, 12, timeDetails);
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
                        bindStringOrNull(stmt, 9, String.format("%d:%02d", Long.valueOf(min), Long.valueOf(event.endTime)));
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
                                    bindStringOrNull(stmt, 13, simIdValue);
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
        if (formatNumberRulesType == 0) {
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

        switch (formatNumberRulesType) {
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
                            ErrorLogger.log(ex, androidx.activity.result.ThreePartText.start("formatNumber ", intNumber2, ": "), "ClassFormattingRule");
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

  /**
   * Selection built by loadGroupFilter; it stays empty when no groups are stored.
   */
  public static String contactFilter;

  public static boolean groupInclusive;

  public static boolean deleteExisting = false;

	/**
	 * Runs of consecutive character codes over the distinct table characters, in
	 * CharRangeComparator order; for a character c inside a range, its key is charBuffer[index +
	 * (c - first)].
	 */
	public static CharMapping[] cachedGroups = new CharMapping[0];

  public static boolean primaryOptionEnabled = true;

  public static boolean alwaysShowCountry = false;

  public static boolean secondaryOptionEnabled = true;

  public static boolean tertiaryOptionEnabled = true;

  public boolean hasPostDialDigits;

  public boolean simColumnAvailable;

  public boolean simColumnFallback;

  public int simCardCount;

  public boolean simColumnDetected;

  /**
   * Cursor type code of the SIM column; a null type (0) is replaced by the first non-null value's
   * type, or by 3 (string) when every value is null.
   */
  public int simColumnType;

  public String simColumnName;


  /**
   * Try to fetch information from CallLog.
   * @return first call id & date in ms[len=2], else null
   */
  public final long[] getLastCallLogIdAndDate(){
    long idAndDate[] = null;
    Cursor cursor = null;
    try {
      // Appending LIMIT to the sort order makes the provider return only the oldest row, so the
      // result is {id, date} of the first call.
      cursor = resolver.query(myApplication.callLogUri,
                          new String[]{"_id", "date"},
                          null,
                          null,
                          "date ASC LIMIT 1"
                               );
      if (cursor != null) {
        if (cursor.moveToFirst()){
          idAndDate = new long[2];
          idAndDate[0] = cursor.getLong(0);
          idAndDate[1] = cursor.getLong(1);
        }
      }
    } catch (Exception ex) {
      // A failed query is logged and yields null, the same result as an empty call log.
      Log.e("AGC_DBContacts", "getCalllogLastIdAndDate Exception="+ex.toString());
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return idAndDate;
  }


  public boolean startMnpLookup(Context ctx,
                                String number,
                                String formatted_number,
                                NumberInfoCacheEntry nice){
    // No request is made without a context or a formatted number; the caller sees false, as for a
    // rejected request.
    if (ctx == null)
      return false;
    if (TextUtils.isEmpty(formatted_number))
      return false;

    boolean res = MnpResponse.requestLookup(ctx,
                                paused,
                                ctx.getPackageName(),
                                number,
                                formatted_number,
                                null,
                                false,
                                false);
    // The entry is marked as loading only when the request was accepted, so nothing waits on a
    // lookup that never started.
    if (res) {
      if (nice != null)
        nice.isLoadingMNPService = true;
    }
    return res;
  }


  public void clearMnpCache(){
    if (database==null || !database.isOpen())
      openDatabase();
    // If the app database cannot be opened the method returns here, leaving the MNP table and all
    // in-memory caches untouched.
    if (database!=null && database.isOpen())
      execSqlSafely(database, "delete from mnp_phones");
    else
      return;
    MnpCacheManager mnpCache = MnpCacheManager.getInstance(appContext);
    SQLiteDatabase mnpDatabase = mnpCache.database;
    if (mnpDatabase == null || !mnpDatabase.isOpen())
      mnpCache.reopenDatabase();
    // The field is read again because openDatabase may have replaced the database object fetched
    // above.
    mnpDatabase = mnpCache.database;
    if (mnpDatabase != null && mnpDatabase.isOpen()) {
      try {
        // A failure here is only logged; the in-memory caches below are still cleared.
        mnpDatabase.execSQL("delete from mnp_records");
      } catch (Exception ex) {
        Log.e("MNPDBHelper", ex.toString());
      }
    }
    // Caches built from lookup results are dropped so later calls rebuild them from the emptied
    // tables.
    formattingCache.clear();
    clearQuickContactCaches();
    contactsByNumber.clear();
    contactsById2.clear();
  }


  public void resetSimIds() {
    simIdMap = new HashMap<String, Integer>();
    saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
  }

  public final void saveSimIdMap(final String fileName, final String key, final HashMap<String,Integer> map) {
    NullSafePreferences prefs = NullSafePreferences.open(appContext, fileName, Context.MODE_PRIVATE);
    // The map is stored as a JSON object string, for example {"-":0,"1":1}.
    String st = new JSONObject(map).toString();
    NullSafeEditor editor = prefs.edit();
    // The key is removed and committed, then written and committed again; a null inner editor
    // skips that step but the commit still runs.
    SharedPreferences.Editor removeEditor = editor.editor;
    if (removeEditor != null)
      removeEditor.remove(key);
    editor.commit();
    SharedPreferences.Editor putEditor = editor.editor;
    if (putEditor != null)
      putEditor.putString(key, st);
    editor.commit();
    // Slot assignment is refreshed after every save so it follows the persisted map.
    updateSimSlots();
  }


  public void loadGroupFilter() {
    String s = "";
    // The shared filter is reset first, so when preferences cannot be read no group filter is
    // applied.
    String filter = contactFilter = "";
    SharedPreferences sharedPreferences = null;
    if (appContext != null) {
      try {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
      } catch (Exception ignored) {}
    }
    if (sharedPreferences != null)
      s = sharedPreferences.getString("contacts_groups_to_show_list_string", "");
    // Without preferences the group setting defaults to inclusive.
    groupInclusive = sharedPreferences != null ? sharedPreferences.getBoolean("contacts_groups_to_show_display", true) : true;
    int len = 0;
    if (s.length() > 0) {
      // len 1 means a single group id and 2 a comma-separated list; a string starting with a comma
      // counts as a single id.
      len = s.indexOf(',') > 0 ? 2 : 1;
    }
    if (len > 0) {
      // Example: "3,7" gives GROUP_ROW_ID IN (3,7) AND MIMETYPE='<group membership item type>',
      // while "3" gives GROUP_ROW_ID=3 with the same MIME condition.
      String exceptState = len == 1 ? "=" + s : " IN (" + s;
      String closeState = len == 1 ? "" : ")";
      filter = new StringBuilder()
                     .append(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)
                     .append(exceptState)
                     .append(closeState)
                     .append(" AND ")
                     .append(ContactsContract.Data.MIMETYPE)
                     .append("='")
                     .append(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                     .append("'")
                     .toString();
    }
    contactFilter = filter;
  }


  public QuickContactActivity.PopupLayout getContactCard(Activity activity,
                                                              long contactId,
                                                              String number,
                                                              boolean isIncoming){
    // A non-negative id means a stored contact, whose card is loaded once and cached per id.
    if (contactId >= 0) {
      if (quickContactsById.containsKey(contactId)) {
        return quickContactsById.get(contactId);
      } else {
        Uri lookUpUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                             String.valueOf(contactId));
        QuickContactLoader l = new QuickContactLoader(activity, this, lookUpUri, false, null);
        QuickContactActivity.PopupLayout qci = l.loadQuickContact();
        // Only successful loads are cached; a null card falls through to return null and is loaded
        // again on the next call.
        if (qci != null) {
          quickContactsById.put(contactId, qci);
          return qci;
        }
      }
    } else if (!TextUtils.isEmpty(number)) {
      // A negative id with a number yields a one-entry placeholder card, cached per number so it
      // is built only once.
      if (quickContactsByNumber.containsKey(number)) {
        return quickContactsByNumber.get(number);
      } else{
        // Placeholder card for a number without a contact
        QuickContactActivity.PopupLayout d = new QuickContactActivity.PopupLayout();
        d.title = "";
        d.subtitle = "";
        d.bottomGroups = new ArrayList<>();
        ArrayList<ExpandingEntryCardView.CardEntry> header = new ArrayList<>();
        ArrayList body = new ArrayList<>();
        if (lastNumber == null)
          lastNumber = activity.getResources().getString(ru.lanlaren.acontactnextdonateedition.R.string.UNKNOWN_NUMBER);
        if (lastFormatted == null)
          lastFormatted = activity.getResources().getString(ru.lanlaren.acontactnextdonateedition.R.string.call_other);
        if (defaultPhoto == null)
          defaultPhoto = activity.getDrawable(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_phone_24dp);
        if (badge == null)
          badge = activity.getDrawable(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_message_24dp_mirrored);

        // A geographic description is looked up only for incoming calls; outgoing placeholders
        // leave that field null.
        ExpandingEntryCardView.CardEntry e = new ExpandingEntryCardView.CardEntry();
        e.label = lastNumber;
        e.value = number;
        e.extra = isIncoming ? getGeoDescription(activity, number) : null;
        header.add(e);
        // topGroups is a list of groups, each a list of card entries; here it holds one group
        // with the single phone entry.
        body.add(header);
        d.topGroups = body;
        d.data = null;
        quickContactsByNumber.put(number, d);
        return d;
      }
    }
    // Reached when the id is negative and the number empty, or when loading a contact's card
    // failed.
    return null;
  }


  public void deleteCallLogs(String what) {
    if (database==null || !database.isOpen())
      openDatabase();
    if (database!=null && database.isOpen()) {
      if (database==null || !database.isOpen())
        openDatabase();
      String fnd = null;
      if (database!=null && database.isOpen()) {
        // The datetime values of the rows to delete are gathered first, because calllogprocessor
        // rows are matched by date rather than by _id.
        String w = "select datetime from calllog WHERE _id IN (" + what + ")";
        try {
          Cursor c = database.rawQuery(w, null);
          boolean ok = false;
          StringBuffer sb = new StringBuffer();
          // Builds a comma-separated list such as "d1,d2"; with no rows or a failed query fnd
          // stays null and the processor and map cleanup is skipped.
          if ((c != null) && (c.moveToFirst())) {
            boolean next = false;
            do {
              if (next) {
                sb.append(',');
              }
              sb.append(c.getString(0));
              next = true;
            } while(c.moveToNext());
            ok = true;
          }
          if (c != null) {
            c.close();
          }
          if (ok) {
            fnd = sb.toString();
          }
        } catch (Exception et) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", et.toString());
        }
      }
      if (fnd != null) {
        if (database==null || !database.isOpen())
          openDatabase();
        if (database!=null && database.isOpen()) {
          execSqlSafely(database, "delete from calllogprocessor where date IN (" + fnd + ")");
        }
        // Each date is parsed as a long and its entry removed from contactsById; an unparsable
        // value is logged and the loop goes on.
        String[] f = fnd.split(",");
        for (String s : f) {
          try {
            long L = Long.valueOf(s.trim());
            if (contactsById.containsKey(L)) {
              contactsById.remove(L);
            }
          } catch (Exception et) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", et.toString());
          }
        }
      }

      // Deletes the call log entries
      execSqlSafely(database, "delete from calllog where _id IN (" + what + ")");
    }
  }


  /**
   * Looks for the call log column that holds the SIM card of a call
   * and builds the call log projection.
   */
  public final void setDualSimSettings() {
    // A count of -1 is later read as unknown and, like several cards, allows a fallback SIM
    // column.
    simCardCount = SimInfoUtils.getSimCardCount(appContext);
    // The saved map is loaded first so values seen in earlier runs keep their indexes.
    simIdMap = loadJsonMap("SIMIDs", "mapSIMID");
    simColumnDetected = false;
    simColumnType = -1;
    // Candidates are tried in this order and the first one that really distinguishes SIMs is kept.
    String[] columns = {"iccid", "subscription_id", "simid", "moduletype", "subscription", "sim_id", "sim_index",
            "sub_id", "phone_type"};
    boolean postDialDigits = false;
    if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) {
      Cursor cursor = null;
      try {
        // A one-row query only tests whether the provider accepts the column; an exception counts
        // as the column being absent.
        cursor = resolver.query(myApplication.callLogUri, new String[]{"post_dial_digits"}, null, null,
                "date DESC LIMIT 1");
        postDialDigits = cursor != null && cursor.getColumnIndex("post_dial_digits") != -1;
      } catch (Exception ex) {
        ContactUtils.logByLevel('e', false, false, "AGC_DBContacts",
                "isPostDialDigitsExists " + ex.toString());
        postDialDigits = false;
      } finally {
        if (cursor != null)
          cursor.close();
      }
    }
    hasPostDialDigits = postDialDigits;
    simColumnAvailable = false;
    simColumnFallback = false;
    // Probing for a SIM column happens only when SIM support is enabled in settings.
    if (simEnabled && com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) {
      String fallbackColumn = "";
      int fallbackSize = 0;
      int fallbackType = -1;
      boolean firstSmallColumn = true;
      for (int index = 0; index < columns.length; index++) {
        String column = simColumnName = columns[index];
        Cursor cursor = null;
        boolean failed;
        try {
          cursor = resolver.query(myApplication.callLogUri, new String[]{column}, null, null, "date DESC LIMIT 1");
          if (cursor != null) {
            if (cursor.getColumnIndex(simColumnName) != -1) {
              simColumnAvailable = true;
              simColumnFallback = false;
            }
            failed = false;
          } else {
            failed = true;
          }
        } catch (Exception ex) {
          failed = true;
        } finally {
          if (cursor != null)
            cursor.close();
        }
        // Columns the provider rejects are skipped without reading their values.
        if (failed || !simColumnAvailable)
          continue;
        simColumnDetected = true;
        HashMap<String,Integer> values = new HashMap<>();
        Cursor valuesCursor = null;
        // A column with missing values needs more than two distinct values
        int maxSingleSimSize = 1;
        try {
          valuesCursor = resolver.query(myApplication.callLogUri, new String[]{simColumnName}, null, null,
                  simColumnName + " ASC");
          if (valuesCursor != null && valuesCursor.moveToFirst()) {
            simColumnType = valuesCursor.getType(0);
            boolean mapChanged = false;
            do {
              String value;
              if (valuesCursor.isNull(0)) {
                value = "-";
                maxSingleSimSize = 2;
              } else {
                value = valuesCursor.getString(0);
                if (simColumnType == 0)
                  simColumnType = valuesCursor.getType(0);
              }
              if (value == null) {
                value = "-";
                maxSingleSimSize = 2;
              }
              // A new value gets the current map size as its index, so indexes run 0..n-1 in the
              // order values are first seen.
              if (!simIdMap.containsKey(value)) {
                simIdMap.put(value, simIdMap.size());
                mapChanged = true;
              }
              if (!values.containsKey(value))
                values.put(value, values.size());
            } while (valuesCursor.moveToNext());
            if (simColumnType == 0)
              simColumnType = 3;
            // The map is written back only when a new value was added.
            if (mapChanged)
              saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
          }
        } catch (Exception ex) {
          Log.e("AGC_DBContacts", "setDualSIMSettings Exception=" + ex.toString());
        } finally {
          if (valuesCursor != null)
            valuesCursor.close();
        }
        int size = values.size();
        // A column with too few values is not used directly; the first such column is remembered
        // as a fallback and the search continues.
        if (size <= maxSingleSimSize) {
          if (firstSmallColumn) {
            fallbackColumn = simColumnName;
            fallbackType = simColumnType;
            fallbackSize = size;
            firstSmallColumn = false;
          }
          simColumnAvailable = false;
          simColumnFallback = false;
          continue;
        }
        break;
      }
      // The fallback is used only when no column qualified and the fallback column held at least
      // one value.
      if (!simColumnAvailable && fallbackSize > 0) {
        simColumnAvailable = true;
        simColumnFallback = true;
        simColumnName = fallbackColumn;
        simColumnType = fallbackType;
      }
    }
    if (simColumnAvailable) {
      int mode = simMode;
      // Except in mode 2, the SIM column is used when it qualified outright; a fallback column is
      // used only when the card count is unknown, above one, or mode is 0. Example: a fallback
      // column with one card and mode 1 gives a projection without it.
      if (mode != 2 && (!simColumnFallback || simCardCount == -1 || simCardCount > 1 || mode == 0)) {
        updateSimSlots();
        if (hasPostDialDigits) {
          projection = new String[]{"_id", "number", "type", "date", "duration", "post_dial_digits", simColumnName};
          return;
        }
        projection = new String[]{"_id", "number", "type", "date", "duration", simColumnName};
        return;
      }
    }
    // post_dial_digits is added whenever the earlier probe found that column, with or without a
    // SIM column.
    if (hasPostDialDigits) {
      projection = new String[]{"_id", "number", "type", "date", "duration", "post_dial_digits"};
    } else {
      projection = new String[]{"_id", "number", "type", "date", "duration"};
    }
  }


  public void loadPreferences(NullSafePreferences prefs) {
    // A null argument is replaced by a wrapper built from the app context.
    if (prefs == null) {
      prefs = new NullSafePreferences(appContext);
    }
    // The wrapped preferences may be null; each setting then takes the default shown in its read.
    SharedPreferences sp = prefs.prefs;
    deleteExisting = sp!=null ? sp.getBoolean("unlimited_callog",false):false;
    sp = prefs.prefs;
    simEnabled = sp!=null ? sp.getBoolean("disable_dualsim_support",true):true;
    sp = prefs.prefs;
    // The mode is stored as a string and parsed here; a non-numeric value makes parseInt throw
    // NumberFormatException.
    simMode = Integer.parseInt(sp!=null ? sp.getString("dual_sim_call_information_block_show_sim_cards","1"):"1");
  }

	public static boolean nameOrder;

	public static boolean removeCommaAfterLastName;

	public static boolean ftsSearchByWords = true;

	public static boolean useNicknameAsName;

	public static boolean dontShowPhoneTypes;

	public static boolean callDetailsTimeFormatEnabled;

	public static final String[] messengerPackages = {"com.whatsapp", "com.whatsapp.w4b", "com.viber.voip", "org.telegram.messenger",
			"com.skype.raider", "com.google.android.apps.tachyon", "com.zadarma.sip.account.type",
			"com.vkontakte.account", "org.thoughtcrime.securesms"};

	public static boolean rotateQueryWhenSearch = true;

	public static boolean insertSpacesBetweenWords = true;

	public static boolean replaceZeros = true;

	/**
	 * Key for each sorted distinct table character; it is sized to the full table length, but only
	 * as many leading entries as there are distinct characters are filled.
	 */
	public static char[] charBuffer = new char[0];

	public static boolean geoForUnknownNumbers = true;

	public static boolean geoShowCarrier = true;

	public static boolean pingForInternetCheck = true;

	public boolean mnpAvailable;

	public boolean simsPresent;

	public boolean dualSimDetected;


	/**
	 * Runnable that calls syncRawContactsData(true) on the enclosing instance when run.
	 */
	public final class RefreshTask implements Runnable {

		@Override
		public void run() {
			ContactsDatabase.this.syncRawContactsData(true);
		}
	}


	// Orders character ranges: single-letter ranges first, then by range bounds
	public class CharRangeComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2)
		{
			CharMapping mapping = (CharMapping)obj1;
			CharMapping mapping2 = (CharMapping)obj2;
			// A range that starts with a letter and spans more than one character sorts ahead of
			// any range starting with a non-letter; every other pair falls through to the width
			// comparison.
			if(!Character.isLetter(mapping.first) || !Character.isLetter(mapping2.first))
			{
				if(Character.isLetter(mapping.first))
				{
					if(mapping.first != mapping.endChar)
						return -1;
				} else
				{
					if(Character.isLetter(mapping2.first) && mapping2.first != mapping2.endChar)
						return 1;
				}
			}
			// Equals the width of mapping2 minus the width of mapping (width = endChar - first),
			// so wider ranges come first: a..z (25) against 0..9 (9) gives 9 - 25 = -16, placing
			// a..z first.
			return (mapping2.endChar - mapping.endChar - mapping2.first) + mapping.first;
		}

	}


	/**
	 * One run of consecutive character codes from first to endChar inclusive; index is where first
	 * sits in the sorted distinct-character array, and so in charBuffer.
	 */
	public class CharMapping
	{
		public int index;
		public char first;
		public char endChar;
	}


	/**
	 * Order matters here. The key tables are built first and region data is resolved before the
	 * other preferences. The SIM snapshot is taken just before applyPreferences so the reload
	 * check at the end can detect a change.
	 */
	public void loadSettings() {
		mnpAvailable = MnpResponse.isAvailable(appContext);
		SharedPreferences prefs = null;
		if (appContext != null) {
			// If getting the default preferences fails, prefs stays null and every key falls back
			// to its resource label.
			try {
				prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			} catch(Exception e) {
			}
		}
		// Indexed by key - '2' for keys 2 to 9, so the array needs at least eight entries.
		String[] names = appContext.getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.buttons_labels);
		// Build the key-to-characters table: each group is "<key><characters>%"
		keypadCharGroups = " !?,.^@$&()-_=;':\"/><\\{}[]%";
		keypadCharGroups += "1%";
		for(char key = '2'; key <= '9'; key=(char)(key+1)) {
			String val = names[(key-'2')];

			if(prefs != null) val = prefs.getString("button_labels_"+key, val);
			// A stored empty string counts as unset, so the resource label is used.
			if(val.length() == 0) val = names[(key-'2')];
			// Every digit group is made to contain '#', which the next line turns into '^'. '*'
			// becomes '|' there too, so '*' and '#' never appear inside a digit group, only in the
			// groups appended after the loop.
			if(val.indexOf('#') < 0) val += "#";
			keypadCharGroups += (key + (val.toLowerCase().replace('*', '|')).replace('#', '^') + "%");
		}
		// Closing groups: '*' alone, '0' with '+', and '#' alone.
		keypadCharGroups += "*%0+%#%";
		// For every character of the table, store the key of its group
		keypadGroupLabels = "";
		// lastChar carries the current group's label; the '%' that closes a group still gets that
		// label before the next character starts a new group.
		char lastChar = ' ';
		boolean expectLabel = true;
		for(int a = 0; a < keypadCharGroups.length(); a++) {
			if(expectLabel) {
				lastChar = keypadCharGroups.charAt(a);
				expectLabel = false;
			}else if(keypadCharGroups.charAt(a) == '%') expectLabel = true;
			keypadGroupLabels += lastChar;
		}
		int len = keypadCharGroups.length();
		// Keeps each character once, in first-seen order, before sorting.
		StringBuffer uniqueContacts = new StringBuffer(len);
		for(int a = 0; a < len; a++) {
			char c = keypadCharGroups.charAt(a);
			if(uniqueContacts.indexOf(String.valueOf(c)) < 0) uniqueContacts.append(c);
		}
		char[] chars = uniqueContacts.toString().toCharArray();
		charBuffer = new char[len];
		Arrays.sort(chars);
		// The fixed groups guarantee the table is never empty, so chars[0] always exists.
		char beginChar = chars[0];
		charBuffer[0] = keypadGroupLabels.charAt(keypadCharGroups.indexOf(beginChar));
		int beginPos = 0;
		int sz = chars.length;
		ArrayList lstRanges = new ArrayList();
		char curChar = beginChar;

		// Split the sorted unique characters into ranges of consecutive codes
		for(int pos = 1; pos < sz; pos++) {
			char nextChar = chars[pos];
			// A gap in codes closes the current range. For example, sorted a, b, c, e gives a..c
			// at index 0, and e starts a new range at index 3.
			if(nextChar != curChar + 1) {
				CharMapping range = new CharMapping();
				range.index = beginPos;
				range.first = beginChar;
				range.endChar = curChar;
				lstRanges.add(range);
				beginPos = pos;
				beginChar = nextChar;
			}
			// indexOf finds a character's first occurrence, so a character in several groups takes
			// the earliest group's key. '^' is in the punctuation group and in every digit group,
			// so it maps to the space label.
			charBuffer[pos] = keypadGroupLabels.charAt(keypadCharGroups.indexOf(nextChar));
			curChar = nextChar;
		}
		// The last open range is closed only after the loop ends.
		CharMapping range = new CharMapping();
		range.index = beginPos;
		range.first = beginChar;
		range.endChar = curChar;
		lstRanges.add(range);
		cachedGroups = new CharMapping[lstRanges.size()];
		lstRanges.toArray(cachedGroups);
		Arrays.sort(cachedGroups, new CharRangeComparator());
		// sharedPreferences is re-read and null-checked before every lookup, and the literal
		// default is used when it is null.
		NullSafePreferences pref = new NullSafePreferences(appContext);
		SharedPreferences sp = pref.prefs;
		pingForInternetCheck = sp != null ? sp.getBoolean("use_ping_command_for_check_internet", true) : true;
		sp = pref.prefs;
		geoDescriptionsEnabled = sp != null ? sp.getBoolean("show_geo_descriptions_enable", true) : true;
		sp = pref.prefs;
		geoForUnknownNumbers = sp != null ? sp.getBoolean("show_geo_descriptions_unknown_numbers", true) : true;
		sp = pref.prefs;
		geoShowCarrier = sp != null ? sp.getBoolean("show_geo_descriptions_carrier", true) : true;
		sp = pref.prefs;
		alwaysShowCountry = sp != null ? sp.getBoolean("show_geo_descriptions_homeland", false) : false;
		formattingCache = new HashMap<>();
		// Region and country code are resolved only when both geo descriptions and carrier display
		// are on, and only once, because later calls keep values already set.
		if(geoDescriptionsEnabled && geoShowCarrier) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			if(regionCode == null)
				regionCode = RegionResolver.getRegionCode(appContext, locale);
			if(countryCode == -1)
				countryCode = phoneUtil.getCountryCodeForRegion(regionCode);
		}
		sp = pref.prefs;
		useOwnStatistic = sp != null ? sp.getBoolean("use_own_statistic", true) : true;
		sp = pref.prefs;
		nameOrder = sp != null ? sp.getBoolean("name_order", false) : false;
		sp = pref.prefs;
		removeCommaAfterLastName = sp != null ? sp.getBoolean("remove_comma_after_last_name", false) : false;
		sp = pref.prefs;
		callogTimeFormatEnabled = sp != null ? sp.getBoolean("callog_time_format_enabled", false) : false;
		sp = pref.prefs;
		timeFormat = sp != null ? sp.getString("callog_time_format_string", "HH:mm") : "HH:mm";
		sp = pref.prefs;
		displayNameFormatEnabled = sp != null ? sp.getBoolean("custom_display_name_format_enabled", false) : false;
		sp = pref.prefs;
		nameFormat = sp != null ? sp.getString("custom_display_name_format_string", "%g %m %f") : "%g %m %f";
		sp = pref.prefs;
		callDetailsTimeFormatEnabled = sp != null ? sp.getBoolean("calldetails_time_format_enabled", false) : false;
		sp = pref.prefs;
		timeFormat2 = sp != null ? sp.getString("calldetails_time_format_string", "HH:mm") : "HH:mm";
		sp = pref.prefs;
		ftsSearchByWords = sp != null ? sp.getBoolean("fts_search_by_words", true) : true;
		loadAccountSettings(pref);
		sp = pref.prefs;
		// Integer.parseInt throws NumberFormatException if the stored text is not a plain integer,
		// which aborts the rest of loadSettings.
		numberIdDigits = Integer.parseInt(sp != null ? sp.getString("phone_number_id_digits", "10") : "10");
		sp = pref.prefs;
		formatNumberRulesType = Integer.parseInt(sp != null ? sp.getString("format_number_rules_type", "3") : "3");
		sp = pref.prefs;
		timeOffsetHours = sp != null ? sp.getInt("history_correct_time_hours", 0) : 0;
		sp = pref.prefs;
		useNicknameAsName = sp != null ? sp.getBoolean("use_nickname_as_name", false) : false;
		sp = pref.prefs;
		dontShowPhoneTypes = sp != null ? sp.getBoolean("dont_show_phones_types", false) : false;
		sp = pref.prefs;
		rotateQueryWhenSearch = sp != null ? sp.getBoolean("rotate_query_when_search", true) : true;
		sp = pref.prefs;
		insertSpacesBetweenWords = sp != null ? sp.getBoolean("manual_insert_spaces_between_words", true) : true;
		sp = pref.prefs;
		replaceZeros = sp != null ? sp.getBoolean("zero_as_space_for_text_fields", true) : true;
		sp = pref.prefs;
		forceReloadDatabases = sp != null ? sp.getBoolean("force_reload_databases_on_startup", false) : false;
		// Snapshot of the SIM settings taken before loadPreferences(pref); the check below
		// compares it with the values after that call.
		boolean simEnabled2 = simEnabled;
		int simMode2 = simMode;
		loadPreferences(pref);
		// Call log columns reload only when a SIM setting changed and one of these holds: SIM
		// support is now off while SIMs are present and simMode is not 2, or SIM support is on and
		// there are no SIMs, a dual SIM is detected, or simMode is 0.
		if((simEnabled2 != simEnabled || simMode2 != simMode) && (!simEnabled && simsPresent && simMode != 2 || simEnabled && (!simsPresent || dualSimDetected || simMode == 0))) setDualSimSettings();
		loadGroupFilter();
	}


	/**
	 * Returns true only when at least one slot preference was written and committed. Three passes
	 * match stored SIM entries to slots by subscription id, ICCID and PAH id, and each applies the
	 * same update. A later pass overwrites the simIdMap2 entry an earlier pass set for the same
	 * SIM index.
	 */
	public final boolean updateSimSlots() {
		if(!simsPresent) return false;
		simIdMap2 = new HashMap<Integer, Integer>();
		NullSafePreferences prefs = new NullSafePreferences(appContext);
		// Stored SIM entries are held in arrays of three, and the reading loop runs up to the
		// stored count, so that count must not exceed three.
		int max = 3;
		SharedPreferences sp = prefs.prefs;
		int count = sp != null ? sp.getInt("dualsim_sim_nsubs", 0) : 0;
		// These early returns leave simIdMap2 already reset to empty.
		if(count == 0) return false;
		if(simIdMap.size() == 0) return false;
		boolean isValidID[] = new boolean[max];
		String newDualSimLabels[] = new String[max];
		for(int sim = 0; sim < max; sim++) {
			isValidID[sim] = true;
			newDualSimLabels[sim] = "";
		}
		boolean isValidColors[] = new boolean[max];
		String simColors[] = new String[max];
		for(int sim = 0; sim < max; sim++) {
			isValidColors[sim] = true;
			simColors[sim] = "";
		}
		boolean isValidNsbids[] = new boolean[max];
		String nsbids[] = new String[max];
		for(int sim = 0; sim < max; sim++) {
			isValidNsbids[sim] = true;
			nsbids[sim] = "";
		}
		boolean isValidICCIDs[] = new boolean[max];
		String iccids[] = new String[max];
		for(int sim = 0; sim < max; sim++) {
			isValidICCIDs[sim] = true;
			iccids[sim] = "";
		}
		boolean isValidPAHIDs[] = new boolean[max];
		String pahids[] = new String[max];
		for(int sim = 0; sim < max; sim++) {
			isValidPAHIDs[sim] = true;
			pahids[sim] = "";
		}
		// Preference keys number entries from 1 (dualsim_sim1_...) while the arrays use 0-based
		// indexes. An empty stored id marks that id invalid, so later passes skip it.
		for(int sim = 0; sim < count; sim++) {
			newDualSimLabels[sim] = prefs.getString("dualsim_sim"+(sim+1)+"_title", "SIM"+(sim+1));
			iccids[sim] = prefs.getString("dualsim_sim"+(sim+1)+"_iccid", "");
			pahids[sim] = prefs.getString("dualsim_sim"+(sim+1)+"_pahid", "");
			simColors[sim] = prefs.getString("dualsim_sim"+(sim+1)+"_background_color", "");
			nsbids[sim] = prefs.getString("dualsim_sim"+(sim+1)+"_subid", "");
			if(nsbids[sim].length() == 0) isValidNsbids[sim] = false;
			if(iccids[sim].length() == 0) isValidICCIDs[sim] = false;
			if(pahids[sim].length() == 0) isValidPAHIDs[sim] = false;
			if(simColors[sim].length() == 0) isValidColors[sim] = false;
			if(newDualSimLabels[sim].length() == 0 || newDualSimLabels[sim].equals("SIM"+(sim+1))) isValidID[sim] = false;
		}
		boolean success = false;
		NullSafeEditor editor = prefs.edit();
		// Match SIMs to slots by subscription id
		boolean flag = false;
		// Pre-scan: the update loop runs only if at least one valid subscription id is a key of
		// simIdMap.
		for(int sim = 0; sim < count; sim++) {
			if(isValidNsbids[sim] && simIdMap.containsKey(nsbids[sim])) {
				flag = true;
				break;
			}
		}
		if(flag) {
			for(int sim = 0; sim < count; sim++) {
				if(isValidNsbids[sim]) {
					if (simIdMap.containsKey(nsbids[sim])) {
						int a = simIdMap.get(nsbids[sim]);
						int slot2 = a;
						String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
						String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
						String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
						String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));

						simIdMap2.put(sim, slot2);
						// The slot is relabelled when its name is empty or still the default "Slot
						// n". It is also relabelled when any id already stored for the slot is
						// non-empty, valid for this SIM, and different from it.
						if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[sim] && !iccid.equals(iccids[sim])) || (pahid.length() > 0 && isValidPAHIDs[sim] && !pahid.equals(pahids[sim])) || (nsbid.length() > 0 && isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[sim]);
							MainActivity.slotDescriptions[slot2] = newDualSimLabels[sim];
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[sim]);
							// Integer.parseInt throws NumberFormatException if this SIM's stored
							// colour is empty or not numeric.
							MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[sim]);

							success = true;
						}
						// Each id is written when the slot has none yet or when it differs from
						// this SIM's valid id; an empty slot value with an invalid SIM id writes
						// an empty string.
						if(iccid.length() == 0 || (isValidICCIDs[sim] && !iccid.equals(iccids[sim]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[sim]);
							success = true;
						}
						if(pahid.length() == 0 || (isValidPAHIDs[sim] && !pahid.equals(pahids[sim]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[sim]);
							success = true;
						}
						if(nsbid.length() == 0 || (isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[sim]);
							success = true;
						}

					}
				}
			}
		}
		// Match SIMs to slots by ICCID prefix or suffix
		boolean flag2 = false;
		// The ICCID pass runs only when hasEmptyElement(iccids, count) returns false.
		if(!hasEmptyElement(iccids, count)) {
			for(int sim = 0; sim < count; sim++) {
				// The validity check matters: startsWith("") and endsWith("") are true for every
				// key, so an empty ICCID would match any slot.
				if(isValidICCIDs[sim]) {
					Iterator<String> it = simIdMap.keySet().iterator();
					while(it.hasNext()) {
						String k = it.next();
						// A stored ICCID matches a key that begins or ends with it; "1234" matches
						// both "12349999" and "99991234".
						if(k.startsWith(iccids[sim]) || k.endsWith(iccids[sim])) {
							flag2 = true;
						}
					}
				}
			}

			if(flag2) {
				for(int sim = 0; sim < count; sim++) {
					if(isValidICCIDs[sim]) {
						Iterator<Map.Entry<String, Integer>> it = simIdMap.entrySet().iterator();
						while(it.hasNext()) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							Integer value = entry.getValue();
							if(k.startsWith(iccids[sim]) || k.endsWith(iccids[sim])) {
								int a = value;
								int slot2 = a;
								String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
								String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
								String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
								String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));
								simIdMap2.put(sim, slot2);

								if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[sim] && !iccid.equals(iccids[sim])) || (pahid.length() > 0 && isValidPAHIDs[sim] && !pahid.equals(pahids[sim])) || (nsbid.length() > 0 && isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[sim]);
									MainActivity.slotDescriptions[slot2] = newDualSimLabels[sim];
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[sim]);
									MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[sim]);

									success = true;
								}
								if(iccid.length() == 0 || (isValidICCIDs[sim] && !iccid.equals(iccids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[sim]);
									success = true;
								}
								if(pahid.length() == 0 || (isValidPAHIDs[sim] && !pahid.equals(pahids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[sim]);
									success = true;
								}
								if(nsbid.length() == 0 || (isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[sim]);
									success = true;
								}
								// Only the first matching key is used for each SIM entry, and
								// HashMap iteration order decides which key that is.
								break;
							}
						}
					}
				}
			}
		}
		// Match SIMs to slots by exact PAH id
		boolean hasData = false;
		// The PAH id pass runs only when hasEmptyElement(pahids, count) returns false, and unlike
		// the ICCID pass it needs exact equality.
		if(hasEmptyElement(pahids, count))
			hasData = false;
		else
		{
			for(int sim = 0; sim < count; sim++) {
				if(isValidPAHIDs[sim]) {
					Iterator<String> it = simIdMap.keySet().iterator();
					while(it.hasNext()) {
						String k = it.next();
						if(k.equals(pahids[sim])) {
							hasData = true;
						}
					}
				}
			}
			if(hasData) {
				for(int sim = 0; sim < count; sim++) {
					if(isValidPAHIDs[sim]) {
						Iterator<Map.Entry<String, Integer>> it = simIdMap.entrySet().iterator();
						while(it.hasNext()) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							int val2 = entry.getValue();
							if(k.equals(pahids[sim])) {
								int a = val2;
								int slot2 = a;
								String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
								String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
								String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
								String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));
								simIdMap2.put(sim, slot2);
								if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[sim] && !iccid.equals(iccids[sim])) || (pahid.length() > 0 && isValidPAHIDs[sim] && !pahid.equals(pahids[sim])) || (nsbid.length() > 0 && isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[sim]);
									MainActivity.slotDescriptions[slot2] = newDualSimLabels[sim];
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[sim]);
									MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[sim]);

									success = true;
								}
								if(iccid.length() == 0 || (isValidICCIDs[sim] && !iccid.equals(iccids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[sim]);
									success = true;
								}
								if(pahid.length() == 0 || (isValidPAHIDs[sim] && !pahid.equals(pahids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[sim]);
									success = true;
								}
								if(nsbid.length() == 0 || (isValidNsbids[sim] && !nsbid.equals(nsbids[sim]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[sim]);
									success = true;
								}
								break;
							}
						}
					}
				}
			}
		}
		// Preferences are committed once, and only if some value changed; the MainActivity slot
		// arrays were already updated in place before this commit.
		if(success) editor.commit();
		return success;
	}

    public int state;

    public static boolean category5Enabled2 = true;

    public static final String[] callLogProjection = new String[] {"ROWID as _id", "key", "title", "summary", "path"};

    public static String selectFilter;

    public boolean mnpEnabled;

    /**
     * While true, syncCallLogItems only fills new rows and skips the contact and statistics
     * updates, the reindexing and the broadcast.
     */
    public static boolean dialRulesLoaded       = false;

 // Кэш сведений о номере: номер телефона -> описание.
	
    /**
     * Returns the text of a cached or newly built DisplayName, or null when context is null, geoDescriptionsEnabled
     * is off or the number is empty.
     */
    public String getGeoDescription(Context context, String number) {
        if (context == null || !geoDescriptionsEnabled) return null;
        if ((number == null) || (TextUtils.isEmpty(number))) return null;

        DisplayName geo = null;
        // On a cache hit nothing is parsed again; the only extra work is the retry below, which
        // runs when hasName is set, hasLabel is clear and paused is true, and stores
        // startMnpLookup's result in hasLabel.
        if (formattingCache.containsKey(number)) {
            geo = formattingCache.get(number);
            if (geo != null && geo.hasName && !geo.hasLabel && paused)
                geo.hasLabel = startMnpLookup(appContext, geo.extra, number, null);
        } else {
            PhoneNumberUtil phoneUtil  = PhoneNumberUtil.getInstance();
            PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

            if (locale == null)
                locale = context.getResources().getConfiguration().locale;

            if (regionCode == null)
                regionCode = RegionResolver.getRegionCode(context, locale);
            if (countryCode == -1)
                countryCode = phoneUtil.getCountryCodeForRegion(regionCode);

            PhoneNumberToCarrierMapper carrierMapper = null;
            if (geoShowCarrier)
                carrierMapper = PhoneNumberToCarrierMapper.getInstance();

            boolean hasMnp = false, hasCare = false, nodata = false;
            Phonenumber.PhoneNumber pn;
            String description = null, origin = null, carrier = null, e164 = null;

            // An unparseable number leaves pn null, so an entry with all-null fields is still
            // cached and the same string is not parsed again.
            try {
                pn = phoneUtil.parse(number, regionCode);
            } catch (NumberParseException e) {
                pn = null;
            }

            if ((pn != null) && (phoneUtil != null) && (phoneUtil.isValidNumber(pn))) {
                description = geocoder.getDescriptionForValidNumber(pn, locale);
                String country = new Locale("", phoneUtil.getRegionCodeForNumber(pn)).getDisplayCountry(locale);

                // Example: with region code 7, a Moscow number gets just "Moscow", while a code-49
                // number with description "Berlin" and country "Germany" becomes "Berlin,
                // Germany"; the country is also left off when the description already contains it.
                if (!TextUtils.isEmpty(description)) {
                    if (!TextUtils.isEmpty(country) && (alwaysShowCountry || countryCode != pn.getCountryCode()) && (!description.contains(country)))
                        description = TextJoiner.concat(description, ", ", country);
                } else if (!TextUtils.isEmpty(country))
                    description = country;
                else
                    description = null;

                // The operator lookup runs only when all three flags are set, so e164 stays null
                // otherwise and is passed as null to DisplayName.
                if (autoIdentify && mnpEnabled && geoShowCarrier) {
                    e164   = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
                    origin = getMnpOperator(e164, number, true, null);
                    // Ответы "-1" и "-2" - служебные коды, а не название оператора.
                    if ("-1".equals(origin)) {
                        nodata = true;
                        origin = null;
                    } else if ("-2".equals(origin)) {
                        nodata = true;
                        hasCare = true;
                        origin = null;
                    }
                }

                // Uses offline carrier data only; hasMnp is set for mobile, fixed-line-or-mobile and pager numbers.
                if (carrierMapper != null) {
                    carrier = carrierMapper.getNameForNumber(pn, locale);
                    PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(pn);
                    hasMnp  = numberType == PhoneNumberUtil.PhoneNumberType.MOBILE || numberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE || numberType == PhoneNumberUtil.PhoneNumberType.PAGER;
                }
            }

            geo = new DisplayName(description, carrier, origin, hasMnp, nodata, hasCare, e164);
            formattingCache.put(number, geo);
        }

        return (geo != null) ? geo.text : null;
    }


    /**
     * Синхронизация таблицы calllog с системным журналом вызовов.
     */
    public boolean syncCallLogItems(boolean getKeys) {

        // Returns false before any database work when the h check fails.
        if (!com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) return false;

        // Opens the database lazily; the second check covers an openDatabase call that leaves it
        // null or closed.
        if ((database == null) || (!database.isOpen()))
            openDatabase();

        if ((database == null) || (!database.isOpen())) return false;

        boolean ok = false;
        // Holds the local calllog ids. After the provider pass it keeps only ids the provider no
        // longer has. If this query fails, the set stays empty and every provider id is treated as
        // new.
        HashSet<Long> existing = new HashSet<Long>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select _id from calllog", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    existing.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeCalllogItems Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Builds an SQL " IN (…)" tail. ok serves both as the comma flag and as the "something
        // new" flag. Example: provider ids 5,6,7 and local ids 5,9 give existing={9} and newIds "
        // IN (6,7)".
        StringBuffer newIds = new StringBuffer(" IN (");
        cursor = null;
        try {
            cursor = resolver.query(myApplication.callLogUri, new String[] {"_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    if (existing.contains(id))
                        existing.remove(id);
                    else {
                        if (ok)
                            newIds.append(',');

                        newIds.append(cursor.getString(0));
                        ok = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeCalllogItems Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The closing parenthesis is always appended, but the clause is only used when ok is true,
        // so an empty " IN ()" never reaches SQL.
        newIds.append(')');

        boolean deleted = false;
        if ((existing.size() > 0) && (!deleteExisting)) {
            StringBuffer removeIds = new StringBuffer(" IN (");
            boolean ok2 = false;
            for (long id : existing) {
                if (ok2)
                    removeIds.append(',');

                removeIds.append(id);
                ok2 = true;
            }
            removeIds.append(')');
            if (ok2) {
                String values = removeIds.toString();
                execSqlSafely(database, "delete from calllog where _id" + values);
                deleted = true;
            }
        }

        // changed stays true once new ids exist, even if filling throws, because the exception is
        // only logged; with no new ids it reports whether stale rows were deleted.
        boolean changed = true;
        if (ok) {
            String values = newIds.toString();
            try {
                String filter = "_id" + values;
                // The keys returned by fillCallLogTable drive the contact update and the
                // statistics refresh for just the inserted rows.
                String keys = fillCallLogTable(database, filter);
                if (!dialRulesLoaded) {
                    updateContactsByCalllog(keys);
                    reindexCallLog(database, filter);
                    initPhonesStatistics(database, values);
                    refreshStatistics(database, keys, null, false);
                }
            } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());			
        	    }
        } else
            changed = deleted;
        existing.clear();
        // Reindexing and the type-0 reload broadcast happen only after a real change, and the
        // broadcast also needs getKeys.
        if (!dialRulesLoaded) {
            if (changed)
                reindexCallLog(database, null);
            if (getKeys && changed)
                sendReloadBroadcast(0);	
        }
        return changed;
    }

	
    /**
     * Синхронизация id контактов и их версий с системными raw-контактами.
    */
    public void syncRawContactsData(boolean sendIntent) {
        if ((database == null) || (!database.isOpen()))
            openDatabase();

        if ((database == null) || (!database.isOpen())) return;

        long[] oldIds = null, newIds = null;
        int[]  oldVers = null;
        int j = 0, rowCount = 0;
        HashSet<Long> removed = new HashSet<Long>();
        Cursor cursor = null;
        try {
            // Provider rows are sorted by contact_id, then _id, to match the local query below.
            // The parallel arrays hold raw _id in oldIds, contact_id in newIds and version in
            // oldVers. If the query fails or returns nothing, rowCount is 0 and every local
            // contact ends up in removed.
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id", "contact_id", "version"}, buildAccountFilter(true), null, "contact_id ASC, _id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int num = cursor.getCount();
                if (num > 0) {
                    oldIds = new long[num];
                    newIds = new long[num];
                    oldVers = new int[num];
                    do {
                        oldIds[rowCount] = cursor.getLong(0);
                        newIds[rowCount] = cursor.getLong(1);
                        oldVers[rowCount] = cursor.getInt(2);
                        rowCount++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeRawContactsData Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Сравнение локальной таблицы raw_contacts с системной выборкой:
        // изменённые, удалённые и новые контакты попадают в removed.
        long id1 = -1;
        cursor = null;
        try {
            // Same ordering as the provider query, so one forward pass with index j into the
            // arrays is enough to compare them.
            cursor = database.rawQuery("select raw_contact_id, contact_id, version from raw_contacts order by contact_id ASC, raw_contact_id ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                rows:
                do {
                    long id = cursor.getLong(1);
                    // id1 is the contact id last marked or skipped; later local rows of that
                    // contact are ignored.
                    if (id1 == id)
                        continue;
                    long id0 = cursor.getLong(0);
                    int version = cursor.getInt(2);
                    // On the same contact id, rows whose raw id and version both match advance j.
                    // On any mismatch, j skips the rest of that contact's provider rows and the
                    // contact is marked below.
                    if (j < rowCount) {
                        if (id == newIds[j]) {
                            if ((id0 == oldIds[j]) && (version == oldVers[j])) {
                                j++;
                                continue;
                            }
                            while (++j < rowCount && newIds[j] == id) {}
                        } else if (id > newIds[j]) {
                            id1 = newIds[j];
                            if (!removed.contains(id1))
                                removed.add(id1);
                            while (true) {
                                if (j >= rowCount)
                                    continue rows;
                                if (newIds[j] != id1) {
                                    if (newIds[j] == id) {
                                        if ((id0 == oldIds[j]) && (version == oldVers[j])) {
                                            j++;
                                            continue rows;
                                        }
                                        while (++j < rowCount && newIds[j] == id) {}
                                        break;
                                    }
                                    if (newIds[j] > id)
                                        break;
                                    id1 = newIds[j];
                                    if (!removed.contains(id1))
                                        removed.add(id1);
                                }
                                j++;
                            }
                        }
                    }
                    if (!removed.contains(id))
                        removed.add(id);
                    id1 = id;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeRawContactsData Exception="+e.toString());
        } finally {
		if (cursor != null)
		    cursor.close();
        }
        // Provider rows left after the local pass belong to contacts that are missing locally;
        // each distinct contact id is marked.
        if (j < rowCount) {
            id1 = newIds[j];
            removed.add(id1);
            j++;
            while (j < rowCount) {
                if (id1 != newIds[j]) {
                    id1 = newIds[j];
                    if (!removed.contains(id1))
                        removed.add(id1);
                }
                j++;
            }
        }

        boolean ok = false;
        // removed mixes new, changed and deleted contact ids; all are purged and rebuilt the same
        // way, and the quick-contact, id and photo caches are cleared for each.
        if (removed.size() > 0) {
            StringBuffer removeIds = new StringBuffer(" IN (");
            boolean ok2 = false;
            for (long id : removed) {
                if (ok2)
                    removeIds.append(',');
                removeIds.append(id);
                removeQuickContact(id);
                removeFromIdCache(id);
                if (dbService != null)
                    if ((dbService.contactPhotoLoader != null) && (dbService.contactPhotoLoader.memoryCache.bitmaps.containsKey(id)))
                        dbService.contactPhotoLoader.memoryCache.bitmaps.remove(id);
                ok2 = true;
            }
            String values = removeIds.append(')').toString();
            try {
        	    // The cache steps run first, while the local rows for these ids still exist. Then
        	    // four tables lose those contacts, phones and contacts are refilled from the
        	    // provider, and the call log, caches and statistics are rebuilt in that order.
        	    String accountFilter = buildAccountFilter(false);
        	    cacheTableNickname(values, accountFilter);
        	    cacheTableNote(values, accountFilter);
        	    cacheTableOrgtitle(values, accountFilter);
        	    cacheCustomDisplayNames(values);
        	    execSqlSafely(database, "delete from raw_contacts where contact_id" + values);
        	    execSqlSafely(database, "delete from contacts where _id" + values);
        	    execSqlSafely(database, "delete from identifynumber where contact_id" + values);
        	    execSqlSafely(database, "delete from contacts_statistics where contact_id" + values);
        	    cacheTablePhones(database, values, accountFilter);
        	    fillTableContacts(database, values, buildAccountFilter(true));
        	    reindexCallLog(database, null);
        	    clearCaches();
        	    refreshStatistics(database, null, values, false);
            } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
            }
            removed.clear();
            ok = true;
        }
        if (sendIntent && ok)
            sendReloadBroadcast(1);
    }


	public static int keyGeneration;


	public static int cacheLimit = 6;


	public static boolean callLogEnabled = true;


	public static boolean featureEnabled = true;


	public static boolean optionEnabled = true;


	/**
	 * Returns the operator cached in mnp_phones, "-1" when there is no row or the database can't
	 * be opened, and "-2" when an online lookup was started and reported success.
	 */
	public String getMnpOperator(String phoneNumber, String identifyNumber, boolean forceQuery, NumberInfoCacheEntry mnpCache) {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		String operator = "-1";
		if (database != null && database.isOpen()) {
			Cursor cursor = null;

			try {
				cursor = database.rawQuery("SELECT mnp_operator FROM mnp_phones WHERE mnp_number=?", new String[] { String.valueOf(phoneNumber) });
				if (cursor != null && cursor.moveToFirst()) {
					operator = cursor.getString(0);
				} else if (forceQuery && paused) {
					boolean foundOnline = startMnpLookup(appContext, phoneNumber, identifyNumber, mnpCache);
					if (foundOnline) {
						operator = "-2";
					}
				}
			} catch (Exception e) {
				Log.e("AGC_DBContacts", "getMNPNumber Exception="+e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return operator;
	}


	public void flushIfDirty() {
		if (dirty) {
			checkInternetConnected();
		}
	}

	
	public ContactStat getPhoneStatistics(String phoneNumber, String identifyNumber) {
		ContactStat result = contactsByNumber.get(identifyNumber);
		return (result != null) ? result : loadPhoneStatistics(phoneNumber, identifyNumber);
	}

	
	/**
	 * The UPDATE runs on the db argument, but the current statistics are read through the database
	 * field via getPhoneStatistics. Unknown numbers return early, so this never inserts a row.
	 */
	public final void addTimesContacted(SQLiteDatabase db, String phoneNumber, long timesNumber) {
		String identifyNumber  = PhoneNumberUtils2.lastDigits(phoneNumber, numberIdDigits);
		ContactStat phoneStat = getPhoneStatistics(phoneNumber, identifyNumber);
		if (phoneStat == null)
			return;
		phoneStat.times_contacted += timesNumber;
		contactsByNumber.put(identifyNumber, phoneStat);
		SQLiteStatement stat = db.compileStatement("UPDATE phone_statistics SET times_contacted=? WHERE identify_number=?");
		try {
			stat.bindLong(1, phoneStat.times_contacted);
			bindStringOrNull(stat, 2, identifyNumber);
			stat.execute();
			stat.clearBindings();
		} catch (Exception e) {
		}
	}


	/**
	 * The column order in the SELECT must match the ContactStat constructor's parameter order.
	 * A query failure is logged and null is cached.
	 */
	public ContactStat loadPhoneStatistics(String phoneNumber, String identifyNumber) {
		ContactStat result = null;
		try {
			Cursor cursor = database.rawQuery("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM phone_statistics WHERE identify_number=?", new String[] { String.valueOf(identifyNumber) });
			if (cursor != null && cursor.moveToFirst()) {
				result = new ContactStat(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
		}
		contactsByNumber.put(identifyNumber, result);
		return result;
	}


	/**
	 * cacheId is appended directly after the contact-id column name, so it must carry its own
	 * operator, e.g. "=42" or " IN (1,2)". namesById is cleared first, so every early return
	 * leaves it empty.
	 */
	public final void cacheCustomDisplayNames(String cacheId) {
		namesById.clear();

		if (!customDisplayNameEnabled) return;

		if (!nameFormat.contains("%")) return;

		// Example: "%g %m %f" splits into "", "g ", "m ", "f". The empty piece is skipped, giving
		// columns given, middle, family with delimiters " ", " ", "".
		String[] fieldList = nameFormat.trim().split("%");
		ArrayList<String> columnList = new ArrayList<String>();
		ArrayList<String> delimiterList = new ArrayList<String>();
		columnList.add(Data.CONTACT_ID);
		for (String field : fieldList) {
			if (field.length() == 0)
				continue;

			String column;
			switch (field.charAt(0)) {
			case 'g' :
				column = StructuredName.GIVEN_NAME;
				break;
			case 'f' :
				column = StructuredName.FAMILY_NAME;
				break;
			case 'm' :
				column = StructuredName.MIDDLE_NAME;
				break;
			case 'p' :
				column = StructuredName.PREFIX;
				break;
			case 's' :
				column = StructuredName.SUFFIX;
				break;
			// An unrecognised letter drops that piece entirely, including its delimiter text.
			default :
				continue;
			}

			columnList.add(column);
			String delimiter = field.substring(1);
			delimiterList.add(delimiter);
		}

		// Only the contact id was collected, meaning no recognised field, so nothing is queried.
		if (columnList.size() == 1)
			return;

		int nameColumnCount = columnList.size();
		String[] projection = columnList.toArray(new String[nameColumnCount]);

		StringBuilder selection = new StringBuilder();
		selection.append(StructuredName.MIMETYPE);
		selection.append(" = '");
		selection.append(StructuredName.CONTENT_ITEM_TYPE);
		selection.append("'");
		if (cacheId != null) {
			selection.append(" AND ");
			selection.append(Data.CONTACT_ID);
			selection.append(cacheId);
		}

		selection.append(" AND ");
		StringBuilder filter = new StringBuilder();
		boolean isFilter = false, userAccount = false;
		// Each key holds the account name and the account type separated by a line feed
		for (String key : accountKeys) {
			String accountName = key.substring(0, key.indexOf((char) 10));
			String accountType = key.substring(key.indexOf((char) 10) + 1);
			if ("null".equals(accountName) && "null".equals(accountType)) {
				userAccount = true;
				continue;
			}
			if (isFilter)
				filter.append(" AND ");

			filter.append("NOT (");
			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append("='");
			filter.append(accountName.replace("'", "''"));
			filter.append("' AND ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append("='");
			filter.append(accountType.replace("'", "''"));
			filter.append("')");
			isFilter = true;
		}
		// The "null"/"null" key makes the filter require a non-null account name and type.
		if (userAccount) {
			if (filter.length() > 0)
				filter.append(" AND ");

			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append(" IS NOT NULL AND ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append(" IS NOT NULL");
		}
		if (filter.length() > 0)
			filter.append(" AND ");

		// These account types are always excluded, whatever accountKeys holds.
		filter.append(RawContacts.ACCOUNT_TYPE);
		filter.append(" NOT IN ('com.whatsapp.w4b','com.whatsapp','com.viber.voip','com.vkontakte.account','com.google.android.apps.tachyon','com.zadarma.sip.account.type','com.skype.raider','org.telegram.messenger','org.thoughtcrime.securesms')");
		// Without the "null"/"null" key, the filter becomes ((exclusions) OR name IS NULL OR type
		// IS NULL), so rows with no account always pass.
		if (!userAccount && filter.length() > 0) {
			filter.insert(0, '(');
			filter.append(") OR ");
			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append(" IS NULL OR ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append(" IS NULL");
			filter.insert(0, '(');
			filter.append(')');
		}
		selection.append(filter.toString());

		Cursor cursor = null;
		try {
			cursor = resolver.query(Data.CONTENT_URI, projection,
					selection.toString(), null, null);
			if (cursor.moveToFirst()) {
				do {
					// Rows without a contact id are skipped. A later row for the same contact
					// overwrites the earlier name.
					if (cursor.isNull(0))
						continue;

					long contactId = cursor.getLong(0);
					StringBuilder displayName = new StringBuilder();
					int delimiterIndex = -1;
					for (int i = 1; i < nameColumnCount; i++) {
						String nameField = cursor.getString(i);
						if (!TextUtils.isEmpty(nameField)) {
							// The delimiter inserted is the one following the previous non-empty
							// field. Example: given "Ann", empty middle, family "Lee" gives "Ann"
							// + " " (given's delimiter) + "Lee" = "Ann Lee"; the middle's
							// delimiter is never used.
							if (delimiterIndex >= 0) {
								displayName.append( delimiterList.get(delimiterIndex) );
							}
							displayName.append(nameField);
							delimiterIndex = i - 1;
						}
					}

					String displayField = displayName.toString();
					if (!TextUtils.isEmpty(displayField)) {
						namesById.put(contactId, displayField);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e("AGC_DBContacts", "cacheTableCustomDisplayNames Exception="+e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	// Appends LIKE conditions for every ordering of the words, up to a fixed number of conditions
	public final void buildNameLikePermutations(String selection, String[] words, int depth) {
		// At the deepest level, each permutation adds two conditions. For words ann, lee that is
		// col LIKE '% ann% lee%' (each word starting after a space) OR col LIKE 'ann% lee%' (text
		// starting with the first word).
		if (depth == words.length - 1) {
			// Once count passes 240, nothing more is appended, but the recursion still visits all
			// n! orderings.
			if (count > 240) {
				return;
			}
			if (logBuffer.length() > 0) {
				logBuffer.append(" OR ");
			}
			logBuffer.append(selection+" LIKE '");
			StringBuffer sb = new StringBuffer();
			for (String word : words) {
				sb.append("% ");
				sb.append(word.replace("'", "''"));
			}
			logBuffer.append(sb);
			logBuffer.append("%'");
			logBuffer.append(" OR "+selection+" LIKE '");
			sb.delete(0, 2);
			logBuffer.append(sb);
			logBuffer.append("%'");
			count += 2;
		} else {
			// Swaps a word into position depth, recurses, then swaps it back, so words is in its
			// original order after each call. An empty array appends nothing.
			for (int i = depth; i < words.length; i++) {
				String temp = words[depth];
				words[depth] = words[i];
				words[i] = temp;

				buildNameLikePermutations(selection, words, depth+1);
			
				temp = words[depth];
				words[depth] = words[i];
				words[i] = temp;
			}
		}

	}

	
	public boolean isSyncReady() {
		// False when no sync state has been set.
		return syncState != null ? !syncState.empty : false;
	}


	/* probes whether the call log is writable by inserting and removing a test entry */
	public void probeCallLogWrite() {
		boolean permissionCheck = AppPermissions.canReadCallLog(appContext);
		if (!permissionCheck) {
			return;
		}
		// Runs only when SIM support is enabled, the database isn't blocked and the call log is
		// empty. callLogEnabled stays false during the probe and is set back to true afterwards,
		// whatever the outcome.
		if (simEnabled && !dbBlocked && isCalllogEmpty()) {
			callLogEnabled = false;
			
			long testTime = System.currentTimeMillis();
			Uri uri = null;
			try {
				ContentValues values = new ContentValues();
				values.put(Calls.NUMBER, "1234567890");
				values.put(Calls.DATE, testTime);
				values.put(Calls.DURATION, 0);
				values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
				values.put(Calls.NEW, 0);
				values.put(Calls.CACHED_NAME, "");
				values.put(Calls.CACHED_NUMBER_TYPE, 0);
				values.put(Calls.CACHED_NUMBER_LABEL, "");
				uri = resolver.insert(myApplication.callLogUri, values);
				if (uri != null) {
					setDualSimSettings();
					// A simIdMap with exactly one entry after loadCallLogColumns is cleared and
					// saved empty.
					if (simIdMap.size() == 1) {
						simIdMap.clear();
						saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
					}
				}
			} catch (Exception e){
				ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
			}
			if (uri != null) {
				try {
					resolver.delete(uri, null, null);
				} catch (Exception ex) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
				}
			}
			// If the log is still not empty, for instance because the insert returned no uri or
			// the delete failed, the test row is deleted by matching the exact values inserted.
			// Note that this targets CallLog.Calls.CONTENT_URI, not myApplication.callLogUri.
			if (!isCalllogEmpty()) {
				try {
					resolver.delete(
							CallLog.Calls.CONTENT_URI, "number='1234567890'"+" AND date="+String.valueOf(testTime)+" AND duration="+0+" AND type="+String.valueOf(Calls.OUTGOING_TYPE)+" AND new="+0, null 					
							);
				} catch (Exception ex) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
				}
			}
			callLogEnabled = true;
		}
	}

	
	//Loads the cached call log entries from the private calllogprocessor table
	public final void loadCallLogCache () {
		contactsById.clear();
		Cursor cursor = null;
		try {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				try {
					 cursor = database.rawQuery("select date, number, type, duration from calllogprocessor ORDER BY date ASC", null);
				} catch (Exception er) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", er.toString());
				}
			}
		} catch (Exception e) {
			ContactUtils.logMessage('e', false, "AGC_DBContacts", e.getMessage());
		}
		// If the database can't be opened or the query fails, cursor stays null and contactsById
		// remains empty after the clear above.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long time = cursor.getLong(0);
				// Entries are keyed by date, so rows sharing a timestamp overwrite each other;
				// because of the ascending order, the last row read wins.
				contactsById.put(time, new TimedEvent(time, cursor.getString(1), cursor.getInt(2), cursor.getLong(3)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

  /**
   * Static context passed to ContactStat.buildSummary when the contacts table is updated, so it
   * must be set before refreshStatistics runs.
   */
  public static Context s_Context;


  /**
   * vbwList is spliced unquoted into an SQL IN list of identify numbers, so it must already be a
   * valid comma-separated literal list. excludeSelect, when given, is appended directly after a
   * contact id column, so it must begin with its own operator, such as " IN (1,2)". With both
   * null, every contact is processed.
   */
  public void refreshStatistics(SQLiteDatabase db, String vbwList, String excludeSelect,
      boolean allowSyncContacts) {
    String exclude = excludeSelect;
    // A ready clause takes precedence, and the numbers are turned into contact ids only when no
    // clause was passed. For example, numbers owned by contacts 12 and 40 give " IN (12,40)".
    if (excludeSelect == null && vbwList != null) {
      boolean parsed = false;
      StringBuffer exclude2 = new StringBuffer(" IN (");
      Cursor c = null;
      try {
        c = db.rawQuery("SELECT DISTINCT " + "contact_id" + " FROM " + "identifynumber" + " WHERE "
            + "identify_number" + " IN (" + vbwList + ")", null);
        if (c != null) {
          if (c.moveToFirst()) {
            do {
              // The comma goes before every id except the first, so no leading or trailing comma
              // appears.
              if (parsed)
                exclude2.append(',');
              exclude2.append(c.getString(0));
              parsed = true;
            } while (c.moveToNext());
          }
        }
        if (c != null)
          c.close();
      } catch (Exception e) {
        // A failed lookup is only logged, and if no id was read before the failure the method
        // returns below.
        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      exclude2.append(')');
      // no contacts belong to the given numbers: nothing to refresh
      if (!parsed)
        return;
      exclude = exclude2.toString();
    }

    // Ordering by contact id puts each contact's rows next to each other, and ordering by time
    // descending makes the first row of each group its most recent call.
    String qry = "select it.contact_id, ps.times_contacted, ps.last_time_contacted, ps.last_time_duration, ps.callog_phone_number, ps.calls_type, ps.trusted, ps.simid "
        + "from phone_statistics as ps, identifynumber as it where ps.identify_number= it.identify_number"
        + (exclude == null ? "" : " AND " + "it.contact_id" + exclude) + " order by it." + "contact_id" + ", ps."
        + "last_time_contacted" + " DESC";
    Cursor c = null;
    try {
      // do query
      c = db.rawQuery(qry, null);
      if (c != null && c.moveToFirst()) {
        // The first row seeds the first group, and its last-call fields stand for the whole group
        // because it is the newest.
        long prev_id = c.getLong(0); // id
        long total_time = 0;
        long last_time_contacted = c.getLong(2);
        long last_time_duration = c.getLong(3);
        String last_phone_number = c.getString(4); // last_phone_number
        int last_calls_type = c.getInt(5); // last_calls_type
        int simid = c.getInt(7); // simid
        int trusted = 0;
        // Compiled once and reused for every contact, with clearBindings after each execute.
        SQLiteStatement insrt = db.compileStatement(
            "INSERT OR REPLACE INTO contacts_statistics (" + "contact_id" + "," + "times_contacted" + ","
                + "last_time_contacted" + "," + "last_time_duration" + "," + "callog_phone_number" + ","
                + "calls_type" + "," + "trusted" + "," + "simid" + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        db.beginTransaction();
        try {
          do {
            long id = c.getLong(0); // id
            // A new id means the previous group is complete, so its totals are written and the
            // group state is reseeded from the current row. Rows for contacts 5, 5, 7 with counts
            // 3, 2, 4 write contact 5 with 5 here, and contact 7 with 4 after the loop.
            if (prev_id != id) {
              insrt.bindLong(1, prev_id);
              insrt.bindLong(2, total_time);
              insrt.bindLong(3, last_time_contacted);
              insrt.bindLong(4, last_time_duration);
              ContactsDatabase.this.bindStringOrNull(insrt, 5, last_phone_number);
              insrt.bindLong(6, last_calls_type); // last_calls_type
              insrt.bindLong(7, trusted);
              insrt.bindLong(8, simid); // simid
              insrt.execute();
              insrt.clearBindings();
              total_time = 0;
              prev_id = id;
              last_time_contacted = c.getLong(2);
              last_time_duration = c.getLong(3);
              last_phone_number = c.getString(4); // last_phone_number
              last_calls_type = c.getInt(5); // last_calls_type
              trusted = c.getInt(6);
              simid = c.getInt(7); // simid
            } else if (c.getInt(6) == 1) {
              trusted = 1;
            }
            // Added after any flush, so the current row counts toward the group it starts.
            total_time += c.getLong(1);
          } while (c.moveToNext());

          // No id change follows the last row, so the final group has to be written here.
          insrt.bindLong(1, prev_id);
          insrt.bindLong(2, total_time);
          insrt.bindLong(3, last_time_contacted);
          insrt.bindLong(4, last_time_duration);
          ContactsDatabase.this.bindStringOrNull(insrt, 5, last_phone_number);
          insrt.bindLong(6, last_calls_type); // last_calls_type
          insrt.bindLong(7, trusted);
          insrt.bindLong(8, simid); // simid
          insrt.execute();
          insrt.clearBindings();
          // Commits only if every group was written; an exception skips this line, and
          // endTransaction then rolls back the whole pass.
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "initContactsStatistics Exception=" + e.toString());
        } finally {
          db.endTransaction();
        }
      }
      if (c != null)
        c.close();
    } catch (Exception e) {
      ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }
    // The second pass uses the provider's own contact counters so that calls missing from the
    // local tables are still counted.
    if (allowSyncContacts) {
      StringBuilder select = new StringBuilder();
      select.append("times_contacted");
      select.append(">0");
      // The same clause is applied to the provider's _id column, so this pass stays limited to the
      // same contacts.
      if (exclude != null)
        select.append(" AND ").append("_id").append(exclude);
      c = null;
      try {
        c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
            new String[] { "_id", "times_contacted", "last_time_contacted" },
            select.toString(), null, null);
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
          SQLiteStatement insrt = db.compileStatement(
              "INSERT OR REPLACE INTO contacts_statistics (" + "contact_id" + "," + "times_contacted"
                  + "," + "last_time_contacted" + "," + "last_time_duration" + ","
                  + "callog_phone_number" + "," + "calls_type" + "," + "trusted" + ","
                  + "simid" + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
          db.beginTransaction();
          try {
            do {
              // In a do-while loop, continue jumps to the moveToNext condition, so a row with
              // missing counters is skipped without ending the loop.
              if (c.isNull(1) || c.isNull(2))
                continue;
              long id = c.getLong(0);
              int contacted_times = c.getInt(1);
              long last_time_contacted = c.getLong(2);
              if (ContactsDatabase.timeOffsetHours != 0) {
                last_time_contacted += (long) (ContactsDatabase.timeOffsetHours * 60 * 60 * 1000);
              }
              // without a stored row the contact counts as already up to date
              long last_total_time_contacted = contacted_times;
              long last_time_duration = 0;
              int last_calls_type = -1;
              int trusted = 0;
              String fulln = "";
              int simid = 0;
              Cursor c2 = null;
              try {
                c2 = db.rawQuery(
                    "SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM contacts_statistics WHERE contact_id="
                        + id,
                    null);
                // A stored row replaces the defaults, including the provider timestamp read above,
                // so the stored last-call data wins.
                if (c2 != null && c2.moveToFirst()) {
                  last_total_time_contacted = c2.getLong(0);
                  last_time_contacted = c2.getLong(1);
                  last_time_duration = c2.getLong(2);
                  fulln = c2.getString(3);
                  last_calls_type = c2.getInt(4);
                  trusted = c2.getInt(5);
                  simid = c2.getInt(6);
                }
                if (c2 != null)
                  c2.close();
              } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
              }
              // The row is rewritten only when the provider count is higher. It keeps the stored
              // call details, and the difference goes to addTimesContacted; for example, 4 stored
              // and 7 in the provider passes 3.
              if (last_total_time_contacted < contacted_times) {
                insrt.bindLong(1, id);
                insrt.bindLong(2, contacted_times);
                insrt.bindLong(3, last_time_contacted);
                insrt.bindLong(4, last_time_duration);
                ContactsDatabase.this.bindStringOrNull(insrt, 5, fulln);
                insrt.bindLong(6, last_calls_type);
                insrt.bindLong(7, trusted);
                insrt.bindLong(8, simid);
                insrt.execute();
                insrt.clearBindings();
                ContactsDatabase.this.addTimesContacted(db, fulln, contacted_times - last_total_time_contacted);
              } else if (contacted_times > 0) {
                if (fulln.length() == 0) {
                  fulln = PhoneNumberUtils2
                      .truncateAtLetter(ContactsDatabase.this.getContactPhoneNumber(id));
                  if (fulln.length() > 0) {
                    String shortn = PhoneNumberUtils2.lastDigits(fulln,
                        ContactsDatabase.numberIdDigits);
                    if (shortn.length() > 0) {
                      // A contact reached more than five times is stored as trusted in both
                      // tables.
                      boolean enabled = contacted_times > 5;
                      insrt.bindLong(1, id);
                      insrt.bindLong(2, contacted_times);
                      insrt.bindLong(3, last_time_contacted);
                      insrt.bindLong(4, last_time_duration);
                      ContactsDatabase.this.bindStringOrNull(insrt, 5, fulln);
                      insrt.bindLong(6, last_calls_type);
                      insrt.bindLong(7, enabled ? 1 : 0);
                      insrt.bindLong(8, simid);
                      insrt.execute();
                      insrt.clearBindings();
                      // Compiled inside the loop, once for each contact that reaches this branch.
                      SQLiteStatement phoneInsrt = db.compileStatement(
                          "INSERT OR REPLACE INTO phone_statistics (" + "identify_number" + ","
                              + "times_contacted" + "," + "last_time_contacted" + ","
                              + "last_time_duration" + "," + "callog_phone_number" + ","
                              + "calls_type" + "," + "trusted" + "," + "simid" + ","
                              + "simid_value" + ")"
                              + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                      try {
                        ContactsDatabase.this.bindStringOrNull(phoneInsrt, 1, shortn); // number
                        phoneInsrt.bindLong(2, contacted_times);
                        phoneInsrt.bindLong(3, last_time_contacted);
                        phoneInsrt.bindLong(4, last_time_duration);
                        ContactsDatabase.this.bindStringOrNull(phoneInsrt, 5, fulln); // number
                        phoneInsrt.bindLong(6, last_calls_type);
                        phoneInsrt.bindLong(7, enabled ? 1 : 0);
                        phoneInsrt.bindLong(8, simid);
                        // simid_value is always written as null by this path.
                        ContactsDatabase.this.bindStringOrNull(phoneInsrt, 9, null);
                        phoneInsrt.execute();
                        phoneInsrt.clearBindings();
                      } catch (Exception e) {
                        // a failed phone statistics insert is ignored
                      }
                    }
                  }
                }
              }
            } while (c.moveToNext());
            // Reached only if no exception escaped a row, so one failing row rolls back the whole
            // provider pass.
            db.setTransactionSuccessful();
          } catch (Exception e) {
            Log.e("AGC_DBContacts",
                "correctContactsStatisticByContactsDB Exception=" + e.toString());
          } finally {
            db.endTransaction();
          }
        }
      } catch (Exception e) {
        Log.e("AGC_DBContacts", "correctContactsStatisticByContactsDB Exception=" + e.toString());
      } finally {
        if (c != null)
          c.close();
      }
    }
    // The third pass reads back whatever contacts_statistics now holds for the selected contacts,
    // including rows left from earlier refreshes.
    qry = "SELECT " + "contact_id" + "," + "times_contacted" + "," + "last_time_contacted" + "," +
        "last_time_duration" + "," + "callog_phone_number" + "," + "calls_type" + "," + "trusted" + "," +
        "simid" + " FROM " + "contacts_statistics" +
        (exclude == null ? "" : " where " + "contact_id" + exclude) + " order by " + "contact_id";
    c = null;
    try {
      c = db.rawQuery(qry, null);
      if (c != null && c.moveToFirst()) {
        // Matches contacts._id against contact_id, so statistics for an id with no contacts row
        // update nothing.
        SQLiteStatement insrt = db.compileStatement(
            "UPDATE contacts SET " + "times_contacted" + "=?," + "last_time_contacted" + "=?,"
                + "contacted_summury" + "=? WHERE _id=?");
        db.beginTransaction();
        try {
          do {
            long id = c.getLong(0);
            long contacted_times = c.getLong(1);
            long last_time_contacted = c.getLong(2);
            long last_time_duration = c.getLong(3);
            String last_phone_number = c.getString(4);
            int cal_type = c.getInt(5);
            int trust = c.getInt(6);
            int simid = c.getInt(7);
            insrt.bindLong(1, contacted_times);
            insrt.bindLong(2, last_time_contacted);
            // The summary text is generated from the same values that are written into the other
            // columns.
            ContactStat ps = new ContactStat(contacted_times, last_time_contacted,
                last_time_duration, last_phone_number, cal_type, trust, simid);
            ContactsDatabase.this.bindStringOrNull(insrt, 3, ps.describe(ContactsDatabase.s_Context));
            insrt.bindLong(4, id);
            insrt.execute();
            insrt.clearBindings();
            // A second ContactStat is built for the cache, so it is a separate object from the
            // one used to build the summary.
            if (exclude != null) {
              contactsById2.put(id, new ContactStat(contacted_times, last_time_contacted,
                  last_time_duration, last_phone_number, cal_type, trust, simid));
            }
          } while (c.moveToNext());
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "initContactsStatistics Exception=" + e.toString());
        } finally {
          db.endTransaction();
        }
      }
      if (c != null)
        c.close();
    } catch (Exception e) {
      // A query failure is logged and the method returns normally, so callers are not told that
      // the refresh was incomplete.
      ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }
  }

    public static boolean pmEnabled = true;

    public static boolean allowProjection = false;

    public int contactType;

    /**
     * Running total of LIKE terms built by buildNameSearchClause. Calls add to it, and nothing
     * here resets it.
     */
    public int expressionCount = 0;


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
                                trusted = adjustCallState(trusted, statsCursor.getInt(2), statsCursor.getLong(4));
                                timesContacted++;
                            } else {
                                // The group being closed is written with its newest call's data
                                // (number, type, time, duration, SIM), plus the count and flag
                                // accumulated over all of its calls.
                                bindStringOrNull(insertStat, 1, prevIdentify);
                                insertStat.bindLong(2, timesContacted);
                                insertStat.bindLong(3, datetime);
                                insertStat.bindLong(4, duration);
                                bindStringOrNull(insertStat, 5, phoneNumber);
                                insertStat.bindLong(6, callsType);
                                insertStat.bindLong(7, trusted);
                                insertStat.bindLong(8, simid);
                                bindStringOrNull(insertStat, 9, simid_value);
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
                                trusted = adjustCallState(0, nextCallsType, nextDuration);
                                int nextSimid = statsCursor.getInt(5);
                                String nextSimidValue = statsCursor.getString(6);
                                long nextTimesContacted;
                                ContactStat nextStats = (queryString == null) ? null : getPhoneStatistics(nextPhone, nextIdentify);
                                if (nextStats != null) {
                                    nextTimesContacted = nextStats.times_contacted + 1;
                                    trusted = adjustCallState(nextStats.trusted, nextCallsType, nextDuration);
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
                                bindStringOrNull(insertStat, 1, prevIdentify);
                                insertStat.bindLong(2, timesContacted);
                                insertStat.bindLong(3, datetime);
                                insertStat.bindLong(4, duration);
                                bindStringOrNull(insertStat, 5, phoneNumber);
                                insertStat.bindLong(6, callsType);
                                insertStat.bindLong(7, trusted);
                                insertStat.bindLong(8, simid);
                                bindStringOrNull(insertStat, 9, simid_value);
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
        if (!com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext)) {
            return empty;
        }
        String[] FROM = {"_id"};
        Cursor calllogCursor = null;
        try {
            // Only the _id column is asked for, because the method only needs to know whether a
            // first row exists.
            calllogCursor = this.resolver.query(myApplication.callLogUri, FROM, null, null, null);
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

  public static int mode = 3;

  /**
   * When true, fillTableContacts reads display_name_alt as the name column, while display_name is
   * still fetched separately for name_photo_video.
   */
  public static boolean alternativeDisplayName;

  public static CallStateListener callStateListener = null;


  public String text;

  public ConditionVariable condition;

  /**
   * Used by insertCallLog, which calls openDatabase when this is null or closed.
   */
  public SQLiteDatabase db;


  /**
   * whereContacts is appended directly after "_id", so it must start with an operator, such as "
   * IN (5,7)". whereRawContacts is a complete condition on view_raw_contacts. A non-null
   * whereContacts switches the insert to INSERT OR REPLACE. Otherwise a duplicate _id makes
   * execute throw, which stops the loop and rolls back the batch.
   */
  public final void fillTableContacts(SQLiteDatabase database, String whereContacts,
    String whereRawContacts) {
    String[] contactProjection;
    // Placeholder company name for contacts without an organization
    String comma = String.valueOf((char)0xFFFF);
    // Index 1 is the name used for display and searching, while index 8 always reads display_name
    // and goes unchanged into name_photo_video.
    contactProjection = new String[9];
    contactProjection[0] = "_id";
    contactProjection[1] = alternativeDisplayName ? "display_name_alt" : "display_name";
    contactProjection[2] = "has_phone_number";
    contactProjection[3] = "photo_id";
    contactProjection[4] = "times_contacted";
    contactProjection[5] = "last_time_contacted";
    contactProjection[6] = "starred";
    contactProjection[7] = "lookup";
    contactProjection[8] = "display_name";
    // Raw contacts are filled first, with the arguments swapped to match that method's (selection,
    // contactSelection) order. This step runs even if the contact query below returns nothing.
    fillTableRawContacts(database, whereRawContacts, whereContacts);
    StringBuilder sb = new StringBuilder();
    // Example: whereContacts " IN (5,7)" and whereRawContacts "deleted=0" give "display_name IS
    // NOT NULL AND _id IN (5,7) AND _id IN (SELECT DISTINCT contact_id FROM view_raw_contacts
    // WHERE deleted=0)".
    sb.append("display_name IS NOT NULL");
    if (whereContacts != null) {
      sb.append(" AND ");
      sb.append("_id").append(whereContacts);
    }
    if (whereRawContacts != null) {
      sb.append(" AND ");
      sb.append("_id").append(" IN (SELECT DISTINCT ").append("contact_id");
      sb.append(" FROM view_raw_contacts WHERE ").append(whereRawContacts).append(")");
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection, sb.toString(), null, null); 
      if (cursor != null && cursor.moveToFirst()) {
        if (cursor.getCount() > 0) {
          // The 29 placeholders follow this column list, and every bind index below refers to it.
          // For example, 5 is name, 11 is phone_number, 24 is company_name and 28 is lookup_key.
          SQLiteStatement statement = database.compileStatement(new StringBuilder().append("INSERT ")
            .append(whereContacts != null ? "OR REPLACE " : "")
            .append("INTO ").append("contacts").append(" (")
            .append("_id").append(",").append("display_name").append(",")
            .append("key_display_name").append(",").append("lower_display_name").append(",")
            .append("name").append(",").append("key_name").append(",")
            .append("lower_name").append(",").append("nickname").append(",")
            .append("key_nickname").append(",").append("lower_nickname").append(",")
            .append("phone_number").append(",").append("key_phone_number").append(",")
            .append("all_phone_numbers").append(",").append("key_all_phone_numbers").append(",")
            .append("photo_id").append(",").append("orgtitle").append(",")
            .append("key_orgtitle").append(",").append("lower_orgtitle").append(",")
            .append("has_phone_number").append(",").append("times_contacted").append(",")
            .append("last_time_contacted").append(",").append("contacted_summury").append(",")
            .append("starred").append(",").append("company_name").append(",")
            .append("note").append(",").append("key_note").append(",")
            .append("lower_note").append(",").append("lookup_key").append(",")
            .append("name_photo_video").append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString());
          // All rows share one transaction. If any exception occurs, setTransactionSuccessful is
          // skipped, so endTransaction discards every row from this call.
          database.beginTransaction();
          try {
            do {
              // Skips rows whose chosen name column is null. The query filter only checks
              // display_name, not display_name_alt.
              if (!cursor.isNull(1)) {
                String displayNameRaw = null;
                long contactId = cursor.getLong(0);
                statement.bindLong(1, contactId);
                // lookup goes to lookup_key, and the raw display_name goes to name_photo_video.
                bindStringOrNull(statement, 28, cursor.getString(7));
                bindStringOrNull(statement, 29, cursor.getString(8));
                String displayNamePhone = null;
                // A namesById entry overrides the provider name only while
                // customDisplayNameEnabled is true.
                if (customDisplayNameEnabled) {
                  if (namesById.containsKey(contactId)) {
                    displayNamePhone = namesById.get(contactId);
                  } else {
                    displayNamePhone = stripComma(cursor.getString(1));
                  }
                } else {
                  displayNamePhone = stripComma(cursor.getString(1));
                }
                String displayNameNormalized = transliterate(displayNamePhone);
                String displayNameLower = normalizeKey(displayNamePhone);
                // The name column always holds the chosen display name, and columns 6 and 7 hold
                // forms derived from it.
                bindStringOrNull(statement, 5, displayNamePhone);
                bindStringOrNull(statement, 6, transliterate(displayNameNormalized));
                bindStringOrNull(statement, 7, transliterate(displayNameLower));
                String displayNumber = null;
                String keyPhoneNumber = null;
                String allPhoneNumbers = null;
                String extra = null;
                NumberInfo numberInfo;
                // Phone columns 11 to 14 are filled only when has_phone_number is positive and
                // phoneCache has an entry. Otherwise they stay unbound and are written as NULL.
                if (cursor.getInt(2) > 0 && (numberInfo = phoneCache.get(contactId)) != null) {
                  displayNumber = numberInfo.displayNumber;
                  keyPhoneNumber = numberInfo.keyPhoneNumber;
                  allPhoneNumbers = numberInfo.allPhoneNumbers;
                  extra = numberInfo.extra;
                }
                if (displayNumber != null) {
                  bindStringOrNull(statement, 11, displayNumber);
                  bindStringOrNull(statement, 12, keyPhoneNumber);
                  bindStringOrNull(statement, 13, allPhoneNumbers);
                  bindStringOrNull(statement, 14, extra);
                }
                // A missing photo_id is stored as -1 rather than NULL.
                statement.bindLong(15, cursor.isNull(3) ? -1L : cursor.getLong(3));
                String keyName = null;
                String keyNamePhone = null;
                String keyNameLower = null;
                String keyOrgTitle = null;
                // The orgTitleCache label fills orgtitle, key_orgtitle and lower_orgtitle, and its
                // company fills company_name.
                if (orgTitleCache.containsKey(contactId)) {
                  ContactKey contactKey = orgTitleCache.get(contactId);
                  keyName = contactKey.label;
                  keyNamePhone = contactKey.normalized;
                  keyNameLower = normalizeKey(keyName);
                  keyOrgTitle = contactKey.company;
                }
                // With no entry, or with a null label, company_name gets the placeholder character
                // instead, so that column is never left NULL. In that case a cached company is
                // ignored.
                if (keyName != null) {
                  bindStringOrNull(statement, 16, keyName);
                  bindStringOrNull(statement, 17, keyNamePhone);
                  bindStringOrNull(statement, 18, keyNameLower);
                  bindStringOrNull(statement, 24, keyOrgTitle);
                } else {
                  bindStringOrNull(statement, 24, comma);
                }
                String keyNickname = null;
                String nicknameNormalized = null;
                String nicknameLower = null;
                if (nicknameCache.containsKey(contactId)) {
                  CachedName cachedName = nicknameCache.get(contactId);
                  keyNickname = cachedName.nickname;
                  nicknameNormalized = cachedName.normalized;
                  nicknameLower = normalizeKey(keyNickname);
                }
                if (keyNickname != null) {
                  bindStringOrNull(statement, 8, keyNickname);
                  bindStringOrNull(statement, 9, nicknameNormalized);
                  bindStringOrNull(statement, 10, nicknameLower);
                }
                String cachedNickname = null;
                String transToEnglish = null;
                String normalizedNote = null;
                // noteCache entries fill the note, key_note and lower_note columns.
                if (noteCache.containsKey(contactId)) {
                  NameKey nameKey = noteCache.get(contactId);
                  cachedNickname = nameKey.note;
                  transToEnglish = nameKey.normalized;
                  normalizedNote = normalizeKey(cachedNickname);
                }
                if (cachedNickname != null) {
                  bindStringOrNull(statement, 25, cachedNickname);
                  bindStringOrNull(statement, 26, transToEnglish);
                  bindStringOrNull(statement, 27, normalizedNote);
                }
                // Columns 2 to 4 take the nickname values only when useNicknameAsName is on and a
                // nickname exists. In every other case they mirror the display name values.
                if (useNicknameAsName) {
                  if (keyNickname != null) {
                    bindStringOrNull(statement, 2, keyNickname);
                    bindStringOrNull(statement, 3, nicknameNormalized);
                    bindStringOrNull(statement, 4, nicknameLower);
                  } else {
                    bindStringOrNull(statement, 2, displayNamePhone);
                    bindStringOrNull(statement, 3, displayNameNormalized);
                    bindStringOrNull(statement, 4, displayNameLower);
                  }
                } else {
                  bindStringOrNull(statement, 2, displayNamePhone);
                  bindStringOrNull(statement, 3, displayNameNormalized);
                  bindStringOrNull(statement, 4, displayNameLower);
                }
                statement.bindLong(19, cursor.getInt(2));
                Integer timesContacted = cursor.getInt(4);
                statement.bindLong(20, timesContacted);
                statement.bindLong(23, cursor.getInt(6));
                // The summary is built only when times_contacted is positive. Otherwise
                // contacted_summury stays NULL and last_time_contacted is stored unshifted.
                Long lastTimeContacted = cursor.getLong(5);
                if (lastTimeContacted != null && timesContacted > 0) {
                  // Example: timeOffsetHours 3 adds 3 * 3600000 = 10,800,000 ms. The shifted value
                  // is both formatted and stored in last_time_contacted.
                  if (timeOffsetHours != 0) {
                    lastTimeContacted = lastTimeContacted + timeOffsetHours * 3600000;
                  }
                  // Example: a contact reached 4 times gets the formatted date and time followed
                  // by " [4]".
                  displayNameRaw = DateUtils.formatDateTime(appContext, lastTimeContacted, 23) + " [" + timesContacted + "]";
                }
                statement.bindLong(21, lastTimeContacted);
                bindStringOrNull(statement, 22, displayNameRaw);
                statement.execute();
                // Required because several columns are bound only conditionally. Without it, one
                // contact's phone, nickname, org or note values would carry over into the next
                // row.
                statement.clearBindings();
              }
            } while (cursor.moveToNext());
            database.setTransactionSuccessful();
          } catch (Exception e) {
            Log.e("AGC_DBContacts", "fillTableContacts Exception=" + e.toString());
          } finally {
            database.endTransaction();
          }
        }
      }
    } catch (Exception e) {
      Log.e("AGC_DBContacts", "fillTableContacts Exception=" + e.toString());
    } finally {
      // Runs on every path, including the early exits and the logged failures.
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Returns null for an empty number. Otherwise it collapses runs of spaces, splits the text into
   * words and lets buildNameLikePermutations write into logBuffer. Example: "  ab   cd " becomes
   * the words ["ab","cd"]. Input made only of spaces ends up as a single empty word.
   */
  public String buildFtsPermutations(String namePrefix, String number) {
    if (number.length() == 0) {
      return null;
    }
    // A fresh buffer and counter ensure the returned text and the logged count cover only this
    // call.
    this.logBuffer = new StringBuffer();
    this.count = 0;
    String cleanedNumber = number.trim();
    while(cleanedNumber.contains("  ")) {
      cleanedNumber = cleanedNumber.replace("  ", " ");
    }
    String[] words = cleanedNumber.trim().split(" ");
    buildNameLikePermutations(namePrefix, words, 0);
    ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", namePrefix + " geterateFTSLikePermutation, Count=" + String.valueOf(this.count));
    this.expressionCount += this.count;
    return this.logBuffer.toString();
  }


  /**
   * contactSelection is appended right after "contact_id", so it must begin with an operator.
   * selection is a complete condition, and the two are joined with AND. With both null, the query
   * selects every raw contact. INSERT OR REPLACE lets repeated runs replace conflicting rows
   * instead of failing.
   */
  public final void fillTableRawContacts(SQLiteDatabase database, String selection, String contactSelection) {
    StringBuilder sb = new StringBuilder();
    if (contactSelection != null) {
      sb.append("contact_id" + contactSelection);
    }
    if (selection != null) {
      if (sb.length() > 0) {
        sb.append(" AND ");
      }
      sb.append(selection);
    }
    String[] projection = new String[3];
    projection[0] = "_id";
    projection[1] = "contact_id";
    projection[2] = "version";
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, sb.length() > 0 ? sb.toString() : null, null, null);
      // A null or empty cursor returns early, and the finally block still closes it.
      if (cursor == null || !cursor.moveToFirst()) {
        return;
      }
      if (cursor.getCount() > 0) {
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO raw_contacts (raw_contact_id,contact_id,version) VALUES (?, ?, ?)");
        database.beginTransaction();
        try {
          do {
              long rawContactId = cursor.getLong(0);
              long contactId = cursor.getLong(1);
              int version = cursor.getInt(2);
              statement.bindLong(1, rawContactId);
              statement.bindLong(2, contactId);
              statement.bindLong(3, version);
              statement.execute();
              statement.clearBindings();
          } while (cursor.moveToNext());
          database.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "fillTableRawContacts Exception=" + e.toString());
        } finally {
          database.endTransaction();
        }
      }
    } catch (Exception e) {
      Log.e("AGC_DBContacts", "fillTableRawContacts Exception=" + e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Returns null for empty input. Example without fuzzy matching: "ab" becomes "f LIKE '% ab%' OR
   * f LIKE 'ab%'", which matches any word of the field that starts with ab.
   */
  public String buildLikeClause(String fieldName, String rawValue, boolean trimZeros, boolean fuzzyMatch) {
    String wildcardValue;
    if (rawValue.length() == 0) {
      return null;
    }
    char endChar;
    char startChar;
    // Example: "102" becomes "1 2", so each zero acts as a word break.
    if (trimZeros) {
      rawValue = rawValue.replace('0', ' ');
    }
    while (rawValue.contains("  ")) {
      rawValue = rawValue.replace("  ", " ");
    }
    // Only one leading space is dropped, which is enough because runs of spaces were already
    // collapsed to one.
    int offset = rawValue.charAt(0) == ' ' ? 1 : 0;
    wildcardValue = rawValue.substring(offset);
    // Quotes are doubled so the value stays inside its SQL string literal
    wildcardValue = wildcardValue.replace('*', '%').replace('#', '_').replace("'", "''");
    // Both ends are read before % is appended, so the branches below see the typed last character.
    // A trailing space marks a whole-word search.
    endChar = wildcardValue.charAt(wildcardValue.length() - 1);
    startChar = wildcardValue.charAt(0);
    // A trailing space or a trailing * suppresses the implicit prefix wildcard.
    if (endChar != '%' && endChar != ' ') {
      wildcardValue = wildcardValue + "%";
    }
    if (startChar != '%') {
      // Example fuzzyMatch with "ab": "f LIKE '%ab%'", which matches the text anywhere in the
      // field.
      if (fuzzyMatch) {
        String value = wildcardValue;
        String fuzzyClause = fieldName + " LIKE '%" + value + "'";
        return fuzzyClause;
      } else if (endChar == ' ') {
        StringBuilder clauseBuilder = new StringBuilder();
        clauseBuilder.append(fieldName);
        clauseBuilder.append(" LIKE '% ").append(wildcardValue).append("%' OR ").append(fieldName);
        clauseBuilder.append(" LIKE '% ").append(wildcardValue.substring(0, wildcardValue.length() - 1)).append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue.substring(0, wildcardValue.length() - 1));
        clauseBuilder.append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue).append("%'");
        return clauseBuilder.toString();
      } else {
        StringBuilder clauseBuilder = new StringBuilder();
        clauseBuilder.append(fieldName).append(" LIKE '% ").append(wildcardValue).append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue).append("'");
        return clauseBuilder.toString();
      }
    } else if (endChar == ' ') {
      StringBuilder clauseBuilder = new StringBuilder();
      clauseBuilder.append(fieldName);
      clauseBuilder.append(" LIKE '").append(wildcardValue).append("%' OR ").append(fieldName);
      clauseBuilder.append(" LIKE '").append(wildcardValue.substring(0, wildcardValue.length() - 1)).append("'");
      return clauseBuilder.toString();
    } else {
      String value = wildcardValue;
      String fuzzyClause = fieldName + " LIKE '" + value + "'";
      return fuzzyClause;
    }
  }


  /**
   * Null or empty input gives "". Parsing uses myApplication.countryCode as the default region.
   * Only numbers that libphonenumber judges valid are rewritten to E.164 ("+" followed by country
   * code and national number). Parseable but invalid numbers come back as the original string.
   */
  public String normalizePhoneNumber(String str) {
    if (str == null) {
      return "";
    }
    if (str.length() == 0) {
      return "";
    }
    String formatted = str;
    try {
      PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
      Phonenumber.PhoneNumber parsedNumber = numberUtil.parse(str, myApplication.countryCode);
      boolean isValid = numberUtil.isValidNumber(parsedNumber);
      if (isValid) {
        formatted = numberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
      }
    } catch (NumberParseException e) {
      // Unparseable numbers are returned unchanged
    }
    return formatted;
  }


  /**
   * Maps startTime to date, label to number, level to type and endTime to duration. If the
   * database is still not open after openDatabase, the event is dropped without any log. A failing
   * write is logged and does not propagate.
   */
  public void insertCallLog(TimedEvent event) {
    SQLiteDatabase database = this.db;
    if (database == null || !database.isOpen()) {
      openDatabase();
    }
    SQLiteDatabase reopened = this.db;
    if (reopened != null && reopened.isOpen()) {
      ContentValues values = new ContentValues();
      values.put("date", Long.valueOf(event.startTime));
      values.put("number", event.label);
      values.put("type", Integer.valueOf(event.level));
      values.put("duration", Long.valueOf(event.endTime));
      try {
        this.db.replace("calllogprocessor", null, values);
      } catch (Exception e) {
        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
    }
  }

    public static String currentName;

    public static Set setHeaders = new HashSet();

    public boolean stateFlag = false;

    public ArrayList<ClassFormattingRule> formattingRules = new ArrayList<>();

    public int lastPosition = -1;

    public ContentResolver contentResolver;


    /**
     * Returns false at once, or else whether any call row was queued or inserted. asyncTask must
     * be a Preferences.RestoreBackupTask because it is cast to one for progress. Progress dialog changes
     * are posted through activity.runOnUiThread, and the method can block on loadedSignal, so it
     * is meant for a worker thread.
     */
    public boolean importCallLog(final DeviceInfo deviceInfo,
            ShortcutList shortcuts2, String backupPath, final Activity activity,
            final ProgressDialog progressDialog,
            AsyncTask<Uri, Integer, Spanned> asyncTask) {
    	
        // Nothing is read or written when AppPermissions.canReadCallLog(appContext) returns false.
        if (!com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(appContext))
        	{ 
        		return false;
	        }
    	
        // Map keys are trailing-digit strings; hashSet2 holds call dates, which the entry loop
        // checks to spot calls that already exist. Both are handed to loadCurrentStatistics before
        // any backup data is read.
        final HashMap<String, CallStats> callStatsMap = new HashMap<String, CallStats>();
        final HashSet<Long> hashSet2 = new HashSet<Long>();
        loadCurrentStatistics(callStatsMap, hashSet2);

        // A null or empty backup statistics list skips this pass, leaving callLogStat unset for
        // every key.
        if ((deviceInfo.listStatistic != null)&&(deviceInfo.listStatistic.size() > 0)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(0);
                    progressDialog.setMessage("Synchronizing phone call statistics");
                    progressDialog.setMax(deviceInfo.listStatistic.size());
                    progressDialog.setIndeterminate(false);
                }
            });
            int i = 0;
            while (i < deviceInfo.listStatistic.size()) {
                ContactStat cs = deviceInfo.listStatistic.get(i);
                String lastDigits = PhoneNumberUtils2.lastDigits(
                        cs.phone_number, numberIdDigits);
                // The first backup statistic for a key is kept as callLogStat. A later one adds
                // its times_contacted only when its type, last time or duration differs, so exact
                // repeats are ignored. For example, records with counts 3 and 2 but different
                // types give 5.
                CallStats callStats = callStatsMap.get(lastDigits);
                if (callStats == null) {
                    callStats = new CallStats();
                    callStats.callLogStat = cs;
                    callStatsMap.put(lastDigits, callStats);
                } else if (callStats.callLogStat == null) {
                    callStats.callLogStat = cs;
                } else if ((callStats.callLogStat.type != cs.type)
                        || (callStats.callLogStat.last_time_contacted != cs.last_time_contacted)
                        || (callStats.callLogStat.last_time_duration != cs.last_time_duration)) {
                    callStats.callLogStat.times_contacted += cs.times_contacted;
                }
                ((Preferences.RestoreBackupTask) asyncTask).updateProgress(++i);
            }
        }
        boolean hasNewCalls = false;
        boolean hasSimIdChanges = false;
        // Collects sim_slot_ name, colour and icon preferences; these are committed only when a
        // SIM mapping was added.
        final NullSafeEditor editor = NullSafePreferences.forDefault(appContext).edit();
        probeCallLogWrite();
        ArrayList<ContentValues> bulkInsert = new ArrayList<ContentValues>();
        // Link map from raw SIM ids to indexes, used only by simColumnType 1 and saved back under
        // the same names if it grows.
        HashMap<String, Integer> linkMap = loadJsonMap("SIMIDLinks",
                "mapSIMIDLinks");
        if ((deviceInfo.list != null) && (deviceInfo.list.size() > 0)) {
            ((Preferences.RestoreBackupTask) asyncTask).updateProgress(0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(0);
                    progressDialog.setMessage("Synchronizing call log entries");
                    progressDialog.setMax(deviceInfo.list.size());
                    progressDialog.setIndeterminate(false);
                }
            });
            if (deleteExisting) {
                callLogEnabled = false;
                dialRulesLoaded = true;
            }
            int j = 0;
            while (j < deviceInfo.list.size()) {
                CallLogEntry callLogEntry = deviceInfo.list.get(j);
                // Incremented before reporting so the last reported progress equals the list size.
                j++;
                ((Preferences.RestoreBackupTask) asyncTask).updateProgress(j);
                String lastDigits = PhoneNumberUtils2.lastDigits(callLogEntry.number, numberIdDigits);
                // An entry whose exact date is already in hashSet2 counts as already present: it
                // updates the range and callFlags but is never inserted again.
                boolean containsKey = hashSet2.contains(Long.valueOf(callLogEntry.date));
                CallStats callStats = callStatsMap.get(lastDigits);
                // Only numbers already in the map take part in statistics; entries for other
                // numbers are still inserted but change no counts.
                if (null != callStats) {
                    // The first match sets both bounds; each later match widens them. For example,
                    // dates 300, 100 and 200 give firstDuration 300, endTime 100 and callCount2 3.
                    if (callStats.callCount2 == 0) {
                        callStats.endTime = callLogEntry.date;
                        callStats.firstDuration = callLogEntry.date;
                        callStats.callCount2 = 1;
                    } else {
                        if (callStats.firstDuration < callLogEntry.date) {
                            callStats.firstDuration = callLogEntry.date;
                        }
                        if (callStats.endTime > callLogEntry.date) {
                            callStats.endTime = callLogEntry.date;
                        }
                        callStats.callCount2++;
                    }
                    if (containsKey) {
                        callStats.callFlags++;
                    }
                }
                if (!containsKey) {
                    if (deleteExisting) {
                        // When an imported entry is older than the newest existing call log row,
                        // that row is deleted by _id before the insert.
                        long[] idDate = getLastCallLogIdAndDate();
                        if ((idDate != null) && (callLogEntry.date < idDate[1])) {
                            resolver.delete(
                            		CallLog.Calls.CONTENT_URI,
                                    TextBuilder.of("_id=").append(
                                            String.valueOf((long) idDate[0])).toString(),
                                    null);
                        }
                    }
                    // Entries carrying a non-zero exttype or extduration are also recorded as
                    // TimedEvent, keyed by date in contactsById and passed to insertCallLog.
                    if ((callLogEntry.exttype != 0) || (callLogEntry.extduration != 0L)) {
                        TimedEvent te = new TimedEvent(callLogEntry.date,
                                callLogEntry.number, callLogEntry.exttype,
                                callLogEntry.extduration);
                        contactsById.put(te.startTime, te);
                        insertCallLog(te);
                    }
                    // Imported rows are marked not new and get a blank cached name, number type
                    // and label.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("number", callLogEntry.number);
                    contentValues.put("date", callLogEntry.date);
                    contentValues.put("duration", callLogEntry.duration);
                    contentValues.put("type", callLogEntry.type);
                    contentValues.put("new", Integer.valueOf(0));
                    contentValues.put("name", "");
                    contentValues.put("numbertype", Integer.valueOf(0));
                    contentValues.put("numberlabel", "");
                    // The SIM column is filled only when SIM support is on, dbBlocked is set and
                    // the entry has a non-empty simid.
                    if ((simEnabled) && (dbBlocked)
                            && (!TextUtils.isEmpty(callLogEntry.simid))) {
                        int simIdToUse = 0;
                        switch (simColumnType) {
                            // Mode 3 writes the raw simid into the column. The index is still
                            // allocated so slot preferences can be keyed. For example, with two
                            // ids known, a new id gets 2 and the keys sim_slot_2_name and
                            // sim_slot_2_color.
                            case 3: {
                                if (!simIdMap.containsKey(callLogEntry.simid)) {
                                    simIdToUse = simIdMap.size();
                                    simIdMap.put(callLogEntry.simid, Integer.valueOf(simIdToUse));
                                    hasSimIdChanges = true;
                                    // Only the first shortcut whose key equals the simid supplies
                                    // name, colour and icon; with no match the slot gets no
                                    // preferences.
                                    for (ShortcutEntry se : shortcuts2.list) {
                                        if (se.key.equals(callLogEntry.simid)) {
                                            String prefix = FileNames.concat("sim_slot_", String.valueOf(simIdToUse));
                                            editor.putString(FileNames.concat(prefix, "_name"), se.name);
                                            editor.putString(prefix + "_color", se.bgcolor);
                                            // backupPath is concatenated directly with iconfile,
                                            // so it must end with a separator. The icon is copied
                                            // only when the name is non-empty and the file exists.
                                            if ((se.iconfile != null) && (se.iconfile.length() > 0) && new File(TextBuilder.of(backupPath).append(se.iconfile).toString()).exists()) {
                                                copyFile(new File(TextBuilder.of(backupPath).append(se.iconfile).toString()),
                                                		new File(ContactUtils.getDataDir()+"/" + prefix + "_customicon.png"), false);
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    simIdToUse = simIdMap.get(callLogEntry.simid);
                                }
                                contentValues.put(simColumnName, callLogEntry.simid);
                                break;
                            }
                            // Mode 1 writes a numeric index, looked up first in simIdMap, then in
                            // the link map. An unknown id gets simIdMap.size(); it is stored in
                            // the link map under the raw id and in simIdMap under its own string
                            // form, so the next new id gets the next index. For example, with "0"
                            // and "1" present, a new id becomes 2.
                            case 1: {
                                if (simIdMap.containsKey(callLogEntry.simid)) {
                                    simIdToUse = simIdMap.get(callLogEntry.simid);
                                } else if (linkMap.containsKey(callLogEntry.simid)) {
                                    simIdToUse = linkMap.get(callLogEntry.simid);
                                } else {
                                    simIdToUse = simIdMap.size();
                                    linkMap.put(callLogEntry.simid, Integer.valueOf(simIdToUse));
                                    hasSimIdChanges = true;
                                    simIdMap.put(String.valueOf(simIdToUse), Integer.valueOf(simIdToUse));
                                    for (ShortcutEntry se : shortcuts2.list) {
                                        if (se.key.equals(callLogEntry.simid)) {
                                            String prefix = FileNames.concat("sim_slot_", String.valueOf(simIdToUse));
                                            editor.putString(FileNames.concat(prefix, "_name"), se.name);
                                            editor.putString(prefix + "_color", se.bgcolor);
                                            if ((se.iconfile != null) && (se.iconfile.length() > 0) && new File(TextBuilder.of(backupPath).append(se.iconfile).toString()).exists()) {
                                                copyFile(new File(TextBuilder.of(backupPath).append(se.iconfile).toString()),
                                                		new File(ContactUtils.getDataDir()+"/" + prefix + "_customicon.png"), false);
                                            }
                                            break;
                                        }
                                    }
                                }
                                contentValues.put(simColumnName, Integer.valueOf(simIdToUse));
                                break;
                            }
                        }
                    }
                    // Each row is inserted alone and the loop waits on the fresh loadedSignal. A
                    // failed insert is logged and the loop goes on, and hasNewCalls is set in
                    // either case.
                    if (deleteExisting) {
                        try {
                            loadedSignal = new ConditionVariable();
                            resolver.insert(myApplication.getCallLogUri(), contentValues);
                            loadedSignal.block();
                        } catch (Exception e) {
                            ContactUtils.logMessage('e',false, "ImportCalllog", e.toString());
                        }
                        hasNewCalls = true;
                    } else {
                        // Queued rows are written in a single bulkInsert only after
                        // phone_statistics has been rewritten.
                        bulkInsert.add(contentValues);
                    }
                }
            }
            if (deleteExisting) {
                dialRulesLoaded = false;
                callLogEnabled = true;
            }
        }
        // The cache and the whole table are cleared, and the table is then refilled from
        // callStatsMap alone, so only numbers present in the map keep a row.
        contactsByNumber.clear();
        execSqlSafely(db, "delete from phone_statistics");
        if (callStatsMap.size() > 0) {
            // One compiled statement is reused for every row, with bindings cleared after each
            // execute, inside one transaction. An exception is logged, and the transaction is
            // ended without being marked successful, so the inserts roll back.
            SQLiteStatement stmt = db
                    .compileStatement("INSERT OR REPLACE INTO phone_statistics (identify_number,times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            db.beginTransaction();
            try {
                Iterator<Map.Entry<String, CallStats>> it = callStatsMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, CallStats> pair = it.next();
                    String lastDigits = pair.getKey();
                    CallStats callStats = pair.getValue();
                    long timesContacted = 0;
                    long lastTimeContacted = 0;
                    long lastTimeDuration = 0;
                    String phoneNumber = "";
                    int type = 0;
                    int trusted = 0;
                    int source = 0;
                    String simId = "";
                    int simIdValue = 0;
                    ContactStat statistic;
                    // Keys with neither a stored nor a backup statistic are skipped and get no
                    // row.
                    if ((callStats.statistic != null)
                            || (callStats.callLogStat != null)) {
                        // The stored statistic is the base; trusted always comes from it when it
                        // exists.
                        if (callStats.statistic != null) {
                            statistic = callStats.statistic;
                            timesContacted = statistic.times_contacted;
                            lastTimeContacted = statistic.last_time_contacted;
                            lastTimeDuration = statistic.last_time_duration;
                            phoneNumber = statistic.phone_number;
                            type = statistic.type;
                            trusted = statistic.trusted;
                            source = statistic.source;
                            simId = statistic.simid_value;
                            if (callStats.callLogStat != null) {
                                // The backup statistic replaces the last-call fields only when its
                                // last_time_contacted is strictly newer; it never replaces
                                // trusted.
                                statistic = callStats.callLogStat;
                                if (statistic.last_time_contacted > lastTimeContacted) {
                                    lastTimeContacted = statistic.last_time_contacted;
                                    lastTimeDuration = statistic.last_time_duration;
                                    phoneNumber = statistic.phone_number;
                                    type = statistic.type;
                                    source = statistic.source;
                                    simId = statistic.simid_value;
                                }
                                if ((callStats.callCount != 0) && (callStats.callCount2 != 0)) {
                                    // Estimate the merged count from how the stored and imported date ranges overlap
                                    long mergedCount;
                                    // Example: stored count 5, callCount2 3, callFlags 1,
                                    // firstTime 100, lastTime 50, endTime 60, firstDuration 120.
                                    // The first two tests fail, and 100 >= 60 >= 50 holds, so
                                    // mergedCount is 5 + 3 - 1 = 7.
                                    if ((callStats.endTime > callStats.firstTime)) {
                                        mergedCount = timesContacted + callStats.callCount2;
                                    } else if ((callStats.lastTime > callStats.firstDuration)) {
                                        mergedCount = callStats.callCount + callStats.callLogStat.times_contacted;
                                    } else if ((callStats.firstTime >= callStats.endTime)&& (callStats.endTime >= callStats.lastTime)) {
                                        mergedCount = timesContacted + callStats.callCount2- callStats.callFlags;
                                    } else if ((callStats.firstDuration >= callStats.lastTime)&& (callStats.lastTime >= callStats.endTime)) {
                                        mergedCount = callStats.callCount+ callStats.callLogStat.times_contacted - callStats.callFlags;
                                    } else {
                                        mergedCount = timesContacted;
                                    }
                                    // The merged estimate can only raise the stored count, and the
                                    // result is then raised to at least the backup count.
                                    if (mergedCount >= timesContacted) {
                                        timesContacted = mergedCount;
                                    }
                                    if (timesContacted < callStats.callLogStat.times_contacted) {
                                        timesContacted = callStats.callLogStat.times_contacted;
                                    }
                                } else if (timesContacted < callStats.callLogStat.times_contacted) {
                                    timesContacted = callStats.callLogStat.times_contacted;
                                }
                            }
                        } else if (callStats.callLogStat != null) {
                            // Only a backup statistic exists, so every field, including trusted,
                            // comes from it unchanged.
                            statistic = callStats.callLogStat;
                            timesContacted = statistic.times_contacted;
                            lastTimeContacted = statistic.last_time_contacted;
                            lastTimeDuration = statistic.last_time_duration;
                            phoneNumber = statistic.phone_number;
                            type = statistic.type;
                            trusted = statistic.trusted;
                            source = statistic.source;
                            simId = statistic.simid_value;
                        }
                        // simid is 0 when SIM support is off, dbBlocked is false or simId is
                        // empty; the raw simId string is still bound to simid_value.
                        if (!simEnabled) {
                        	simIdValue = 0;
                        } else if ((!dbBlocked) || (TextUtils.isEmpty(simId))) {
                            simIdValue = 0;
                        } else {
                            switch (simColumnType) {
                                // Uses the same allocation as the entry loop, so an id first seen
                                // here gets the next index and its slot preferences.
                                case 3: {
                                    if (!simIdMap.containsKey(simId)) {
                                        simIdValue = simIdMap.size();
                                        simIdMap.put(simId, Integer.valueOf(simIdValue));
                                        hasSimIdChanges = true;
                                        for (ShortcutEntry se : shortcuts2.list) {
                                            if (!se.key.equals(simId)) {
                                                continue;
                                            }
                                            String prefix = "sim_slot_"
                                                    + String.valueOf(simIdValue);
                                            editor.putString(prefix + "_name",
                                                    se.name);
                                            editor.putString(prefix + "_color",
                                                    se.bgcolor);
                                            if ((se.iconfile != null)
                                                    && (se.iconfile.length() > 0)
                                                    && new File(
                                                            backupPath
                                                                    + se.iconfile).exists()) {
                                                copyFile(
                                                        new File(backupPath+ se.iconfile),
                                                        new File(ContactUtils.getDataDir()+"/"+ prefix+ "_customicon.png"),
                                                        false);
                                            }
                                            break;
                                        }
                                    } else {
                                        simIdValue = simIdMap.get(simId);
                                    }
                                    break;
                                }
                                // Same lookup order as the entry loop: simIdMap first, then the
                                // link map, else a new index recorded in both.
                                case 1: {
                                    if (simIdMap.containsKey(simId)) {
                                        simIdValue = simIdMap.get(simId);
                                    } else if (linkMap.containsKey(simId)) {
                                        simIdValue = linkMap.get(simId);
                                    } else {
                                        simIdValue = simIdMap.size();
                                        linkMap.put(simId, Integer.valueOf(simIdValue));
                                        hasSimIdChanges = true;
                                        simIdMap.put(String.valueOf(simIdValue),Integer.valueOf(simIdValue));
                                        for (ShortcutEntry se : shortcuts2.list) {
                                            if (!se.key.equals(simId)) {
                                                continue;
                                            }
                                            String prefix = "sim_slot_"+ String.valueOf(simIdValue);
                                            editor.putString(prefix + "_name",se.name);
                                            editor.putString(prefix + "_color",se.bgcolor);
                                            if ((se.iconfile != null)
                                                    && (se.iconfile.length() > 0)
                                                    && new File(
                                                            backupPath
                                                                    + se.iconfile).exists()) {
                                                copyFile(
                                                        new File(backupPath+ se.iconfile),
                                                        new File(ContactUtils.getDataDir()+"/"+ prefix+ "_customicon.png"),
                                                        false);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // identify_number is the trailing-digit key, so INSERT OR REPLACE keeps
                        // one row per key; the numeric simid and the raw simid_value are bound
                        // separately.
                        bindStringOrNull(stmt, 1, lastDigits);
                        stmt.bindLong(2, timesContacted);
                        stmt.bindLong(3, lastTimeContacted);
                        stmt.bindLong(4, lastTimeDuration);
                        bindStringOrNull(stmt, 5, phoneNumber);
                        stmt.bindLong(6, type);
                        stmt.bindLong(7, trusted);
                        stmt.bindLong(8, simIdValue);
                        bindStringOrNull(stmt, 9, simId);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("AGC_DBContacts", "putCallogItemsList Exception="+ e.toString());
            } finally {
                db.endTransaction();
            }
        }
        // Preferences and both SIM maps are written only when either loop allocated a new index.
        if (hasSimIdChanges) {
            editor.commit();
            saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
            saveSimIdMap("SIMIDLinks", "mapSIMIDLinks", linkMap);
        }
        // In deleteExisting mode the rows are already inserted, so only reindexCallLog runs and
        // hasNewCalls keeps its loop value.
        if (deleteExisting) {
            reindexCallLog(db, null);
        } else {
            // In bulk mode the result is true whenever rows were queued, even if bulkInsert
            // throws, since the exception is only logged and callLogEnabled is restored
            // afterwards.
            hasNewCalls = bulkInsert.size() > 0;
            if (hasNewCalls) {
                callLogEnabled = false;
               
                try {
                    resolver.bulkInsert(myApplication.getCallLogUri(),bulkInsert.toArray(new ContentValues[bulkInsert.size()]));
                }catch (Exception e) {
                    ContactUtils.logMessage('e',false, "ImportCalllog", e.toString());
                }
               
                callLogEnabled = true;
            }
        }
        return hasNewCalls;
    }

    public static int countLimit = 10;

    public static boolean searchRotations = true;



    public Cursor queryContacts(String originalQuery, int src, int filter, int sortOrder, boolean allowEmptyClause, LayoutSettings layoutSettings, boolean startWith, String limitStr, Set<String> visibleCallTypes) {
        String q = originalQuery;
        if (this.database == null || !this.database.isOpen()) {
            this.openDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        boolean filterName = layoutSettings != null ? layoutSettings.searchDisplayName : true;
        boolean filterNickName = layoutSettings != null ? layoutSettings.searchNickName : true;
        boolean filterOrgTitle = layoutSettings != null ? layoutSettings.searchOrgTitle : true;
        boolean filterPhone = layoutSettings != null ? layoutSettings.searchPhones : true;
        boolean note = layoutSettings != null ? layoutSettings.searchNote : true;
        boolean useAsc = layoutSettings != null ? layoutSettings.directOrder : true;
        String sortDir = useAsc ? "ASC" : "DESC";
        String sortDirInv = useAsc ? "DESC" : "ASC";
        expressionCount = 0;
        String normalized;
        if (originalQuery.length() > 0) {
            normalized = PhoneNumberUtils2.getNumberOrEmpty(originalQuery);
            if (normalized.length() == 0) {
                filterPhone = false;
            }
        } else {
            normalized = "";
        }
        switch (src) {
            case 0: {
                String order = FileNames.concat("display_name COLLATE LOCALIZED ", sortDir);
                String selection;
                switch (filter) {
                    case 1: {
                        selection = "times_contacted>0";
                        break;
                    }
                    case 2: {
                        selection = "(starred=1 OR times_contacted>0)";
                        break;
                    }
                    default: {
                        selection = "starred=1";
                        break;
                    }
                }
                switch (sortOrder) {
                    case 1:
                        if (filter == 2) {
                            order = StringAppender3.appendThree(LikeClauseUtil.concat("starred ", sortDirInv, ", ", "times_contacted", " "), sortDirInv, ", ", order);
                        }
                        else {
                            order = "times_contacted " + sortDirInv + ", " + order;
                        }
                        break;
                    case 2:
                        order = "last_time_contacted " + sortDirInv + ", " + order;
                        break;
                }
                if (originalQuery.length() > 0) {
                    String tmpClause;
                    if (allowEmptyClause) {
                        if (startWith) {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                        }
                        else {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause)
                                        .append(filterNickName ? new StringBuilder()
                                                .append(tmpClause.length() > 0 ? " OR " : "")
                                                .append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString() : "")
                                        .toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString() : "")
                                    .toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "").toString();
                            StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            tmpClause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                            expressionCount++;
                        }
                    }
                    else if (startWith) {
                        if (ContactsDatabase.rotateQueryWhenSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.useNicknameAsName) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                    }
                    else {
                        StringBuilder clauseBuilder;
                        String phonePart;
                        if (ContactsDatabase.rotateQueryWhenSearch) {
                            String spaced = originalQuery.replace('\u2423', ' ');
                            PhoneNumberUtils2.normalizeForSearch(spaced);
                            if (ContactsDatabase.replaceZeros) {
                                spaced = spaced.replace('0', ' ');
                            }
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("key_display_name", spaced);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced))
                                        .toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced))
                                    .toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString()
                                    : "").toString();
                            clauseBuilder = TextBuilder.of(tmpClause);
                            if (!filterPhone) {
                                phonePart = "";
                            } else {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phoneBuilder.append("%'");
                                phonePart = phoneBuilder.toString();
                            }
                        } else {
                            int length = originalQuery.length();
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                            }
                            if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                                // also match every rotation of the query against the display name
                                for (int i = 0; i < q.length() - 1; i++) {
                                    q = q.substring(1) + q.charAt(0);
                                    tmpClause = TextBuilder.of(tmpClause).append(tmpClause.length() > 0 ? " OR " : "")
                                            .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                                }
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery))
                                        .toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery))
                                    .toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString()
                                    : "").toString();
                            clauseBuilder = TextBuilder.of(tmpClause);
                            if (!filterPhone) {
                                phonePart = "";
                            } else {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phoneBuilder.append("%'");
                                phonePart = phoneBuilder.toString();
                            }
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    if (tmpClause != null && tmpClause.length() == 0) {
                        tmpClause = null;
                    }
                    selection = TextBuilder.of(selection).append(tmpClause != null ? TextJoiner.join(" AND (", tmpClause, ")") : "").toString();
                }

                ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());
                try {
                    if (limitStr != null) return this.database.query("contacts", contactColumns, selection, null, null, null, order, limitStr);
                    else return this.database.query("contacts", contactColumns, selection, null, null, null, order);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            case 1: {
                String clause;
                if (originalQuery.length() > 0) {
                    if (allowEmptyClause) {
                        if (!startWith) {
                            clause = "";
                            if (filterName) {
                                clause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "")
                                    .toString();
                            StringBuilder clauseBuilder = TextBuilder.of(clause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            clause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_callog_phone_number Like, Count=1");
                            expressionCount++;
                        }
                        else {
                            clause = "";
                            if (filterName) {
                                clause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false))
                                        .toString() : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false))
                                    .toString() : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(filterPhone ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_callog_phone_number", normalized, false, true)).toString() : "").toString();
                        }
                    }
                    else if (!startWith) {
                        StringBuilder clauseBuilder;
                        String phonePart;
                        if (ContactsDatabase.rotateQueryWhenSearch) {
                            String spaced = originalQuery.replace('\u2423', ' ');
                            if (ContactsDatabase.replaceZeros) {
                                spaced = spaced.replace('0', ' ');
                            }
                            clause = "";
                            if (filterName) {
                                clause = this.buildFtsPermutations("key_display_name", spaced);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString() : "")
                                    .toString();
                            clauseBuilder = TextBuilder.of(clause);
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                        } else {
                            int length = originalQuery.length();
                            clause = "";
                            if (filterName) {
                                clause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                            }
                            if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                                // also match every rotation of the query against the display name
                                for (int i = 0; i < q.length() - 1; i++) {
                                    q = q.substring(1) + q.charAt(0);
                                    clause = TextBuilder.of(clause).append(clause.length() > 0 ? " OR " : "")
                                            .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                                }
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString() : "")
                                    .toString();
                            clauseBuilder = TextBuilder.of(clause);
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                        }
                        clause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_callog_phone_number Like, Count=1");
                        expressionCount++;
                    }
                    else {
                        if (ContactsDatabase.rotateQueryWhenSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        clause = "";
                        if (filterName) {
                            clause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.useNicknameAsName) {
                            clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        clause = TextBuilder.of(clause).append(filterPhone ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_callog_phone_number", normalized, false, true)).toString() : "").toString();
                    }
                } else {
                    clause = "";
                }
                StringBuilder where = new StringBuilder();
                where.append('(');
                where.append("calls_type");
                where.append("=-1");
                if (visibleCallTypes != null) {
                    for (String callsType : visibleCallTypes) {
                        where.append(" OR ");
                        where.append("calls_type");
                        where.append('=');
                        where.append(callsType);
                    }
                }
                where.append(')');

                String selection;
                if (clause.length() > 0) {
                    selection = where.toString() + " AND (" + clause + ")";
                } else {
                    selection = where.toString();
                }
                if (selection.length() > 0) {
                    selection = TextBuilder.of("WHERE ").append(selection.trim()).append(" ").toString();
                }
                String sql;
                buildSql: {
                    StringBuilder sqlBuilder;
                    if (sortOrder == 0) {
                        sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, 0, ht.simid, it.identify_phone_number, ht.datetime from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                selection, "ORDER BY ht.", "datetime", " ");
                    } else {
                        String orderPrefix;
                        if (sortOrder == 1) {
                            sqlBuilder = new StringBuilder();
                            sqlBuilder.append("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ");
                            sqlBuilder.append(selection);
                            sqlBuilder.append("GROUP BY ht.");
                            sqlBuilder.append("date");
                            StringAppender4.appendFour(sqlBuilder, ", IFNULL(ct.", "_id", ",ht.", "identify_number");
                            orderPrefix = ") ORDER BY ht.";
                        } else if (sortOrder != 2) {
                            String lastGroupColumn;
                            if (sortOrder == 3) {
                                sqlBuilder = new StringBuilder();
                                sqlBuilder.append("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ");
                                sqlBuilder.append(selection);
                                sqlBuilder.append("GROUP BY ht.");
                                sqlBuilder.append("date");
                                sqlBuilder.append(", ht.");
                                lastGroupColumn = "identify_number";
                            } else if (sortOrder == 4) {
                                sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection, "GROUP BY ht.", "date", ", IFNULL(ct.");
                                StringAppender4.appendFour(sqlBuilder, "_id", ", ht.", "identify_number", "), ht.");
                                lastGroupColumn = "cseries";
                            } else if (sortOrder == 5) {
                                sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection, "GROUP BY ht.", "date", ", ht.");
                                sqlBuilder.append("identify_number");
                                sqlBuilder.append(", ht.");
                                lastGroupColumn = "nseries";
                            } else {
                                if (sortOrder != 6) {
                                    sql = "";
                                    break buildSql;
                                }
                                sqlBuilder = PairBuilder.of("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection);
                                sqlBuilder.append("GROUP BY ht.");
                                lastGroupColumn = "identify_number";
                            }
                            sqlBuilder.append(lastGroupColumn);
                            orderPrefix = " ORDER BY ht.";
                        } else {
                            sqlBuilder = PairBuilder.of("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                    selection);
                            StringAppender4.appendFour(sqlBuilder, "GROUP BY IFNULL(ct.", "_id", ",ht.", "identify_number");
                            orderPrefix = ") ORDER BY ht.";
                        }
                        HtmlBuilder.append(sqlBuilder, orderPrefix, "datetime", " ");
                    }
                    sql = sqlBuilder.append(sortDirInv).toString();
                }

                ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());

                try {
                    if (limitStr != null) {
                        sql = sql + " LIMIT " + limitStr;
                    }
                    return this.database.rawQuery(sql, null);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            case 2: {
                String order = FileNames.concat("display_name COLLATE LOCALIZED ", sortDir);
                String selection;
                if (filter == 1) {
                    selection = "has_phone_number=1";
                } else if (filter == 2) {
                    selection = getGroupContactIds();
                } else {
                    selection = null;
                }
                StringBuilder orderBuilder;
                if (sortOrder == 1) {
                    orderBuilder = new StringBuilder();
                    orderBuilder.append("times_contacted ");
                    orderBuilder.append(sortDirInv);
                    order = KeyBuilder.build(orderBuilder, ", ", order);
                } else if (sortOrder != 2) {
                    if (sortOrder == 3) {
                        orderBuilder = PairBuilder.of("company_name ", sortDir);
                        order = KeyBuilder.build(orderBuilder, ", ", order);
                    }
                } else {
                    orderBuilder = new StringBuilder();
                    orderBuilder.append("last_time_contacted ");
                    orderBuilder.append(sortDirInv);
                    order = KeyBuilder.build(orderBuilder, ", ", order);
                }
                if (originalQuery.length() > 0) {
                    String tmpClause;
                    if (allowEmptyClause) {
                        if (startWith) {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                        }
                        else {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.useNicknameAsName) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "").toString();
                            StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            tmpClause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                            expressionCount++;
                        }
                    }
                    else if (startWith) {
                        if (ContactsDatabase.rotateQueryWhenSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.useNicknameAsName) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                    }
                    else if (ContactsDatabase.rotateQueryWhenSearch) {
                        String spaced = originalQuery.replace('\u2423', ' ');
                        if (ContactsDatabase.replaceZeros) {
                            spaced = spaced.replace('0', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildFtsPermutations("key_display_name", spaced);
                        }
                        if (!ContactsDatabase.useNicknameAsName) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString()
                                : "").toString();
                        StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                        String phonePart;
                        if (filterPhone) {
                            StringBuilder phoneBuilder = new StringBuilder();
                            StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                            phonePart = phoneBuilder.append("%'").toString();
                        } else {
                            phonePart = "";
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    else {
                        int length = originalQuery.length();
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                        }
                        if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                            // also match every rotation of the query against the display name
                            for (int i = 0; i < q.length() - 1; i++) {
                                q = q.substring(1) + q.charAt(0);
                                tmpClause = TextBuilder.of(tmpClause).append(tmpClause.length() > 0 ? " OR " : "")
                                        .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                            }
                        }
                        if (!ContactsDatabase.useNicknameAsName) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString()
                                : "").toString();
                        StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                        String phonePart;
                        if (filterPhone) {
                            StringBuilder phoneBuilder = new StringBuilder();
                            StringAppender4.appendFour(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                            phonePart = phoneBuilder.append("%'").toString();
                        } else {
                            phonePart = "";
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    if (tmpClause != null && tmpClause.length() == 0) {
                        tmpClause = null;
                    }
                    selection = selection != null ? TextBuilder.of(selection).append(tmpClause != null ? TextJoiner.join(" AND (", tmpClause, ")") : "").toString()
                            : tmpClause;
                }

                ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());
                try {
                    if (limitStr != null) return this.database.query("contacts", contactColumns, selection, null, null, null, order, limitStr);
                    else return this.database.query("contacts", contactColumns, selection, null, null, null, order);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            default: {
                return null;
            }
        }
    }

    public static String currentText;

    public static boolean started;

    public static String currentValue;


    public static boolean lookupEnabled = true;

    public static boolean secondaryLookupEnabled = true;

    public boolean lookupAllowed;

    public boolean useSimId;

    public boolean loaded = false;

    public boolean loading = false;

    public boolean cancelled = false;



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
                    phoneNumber2 = PhoneNumberUtils2.lastDigits(callog_phone_number, numberIdDigits);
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
                        bindStringOrNull(eStatement, 1, phoneNumber2);
                        eStatement.bindLong(2, statistic.times_contacted);
                        eStatement.bindLong(3, statistic.last_time_contacted);
                        eStatement.bindLong(4, statistic.last_time_duration);
                        bindStringOrNull(eStatement, 5, statistic.phone_number);
                        eStatement.bindLong(6, statistic.type);
                        eStatement.bindLong(7, statistic.trusted);
                        eStatement.bindLong(8, statistic.source);
                        bindStringOrNull(eStatement, 9, statistic.simid_value);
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
                    String hashKey = PhoneNumberUtils2.lastDigits(callog_phone_number, numberIdDigits);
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
                        hashKey = PhoneNumberUtils2.lastDigits(hashKey, numberIdDigits);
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
     * Acts only when both nameOrder and removeCommaAfterLastName are set. It removes just the first
     * comma, and only when that comma is not the first character. "12,34" becomes "1234", "1,2,3"
     * becomes "12,3", and ",12" is returned unchanged.
     */
    public final String stripComma(String paramString) {
        if (nameOrder && removeCommaAfterLastName) {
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


  public RefreshTask refreshTask = new RefreshTask();


    public boolean lastQuietValue;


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
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};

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
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};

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
                    args = new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};
                }
                break;
            }
            // Flag 3 always matches by number key, even when a contact id is given.
            case 3: {
                //Query calllog table only
                query =  "select _id from calllog WHERE " +
                        (dbId >= 0 ? ("date=" + String.valueOf(dbId) + " AND ") : "") +
                        "identify_number = ? ";
                args = new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};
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
                    String number2    = PhoneNumberUtils2.lastDigits(number, numberIdDigits);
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
                String number2 = PhoneNumberUtils2.lastDigits(number, numberIdDigits);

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
                args = new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};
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
            db = database = dbHelper.getWritableDatabase();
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
        String[] args = contactId >= 0 ? null : new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)};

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
            c = database.rawQuery("SELECT DISTINCT contact_id,identify_phone_number,identify_only_number,identify_only_label FROM identifynumber WHERE identify_number=?", new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)});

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
            c = database.rawQuery("SELECT DISTINCT contact_id FROM identifynumber WHERE identify_number=?", new String[]{PhoneNumberUtils2.lastDigits(number, numberIdDigits)});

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


    /**
     * Returns the _id of the first dialrules row that matches every set field of the rule, or -1
     * when the database can't be opened, no field is set, nothing matches or the query throws.
     * Text fields count only when non-empty, and the zone id counts only when it is zero or more.
     * For example, a rule with only a mask and zone id 2 gives "mask=? AND zone_id=2" with one
     * bound argument.
     */
    public long findDialRuleId(DialRule dialRule)
    {
      long ret = -1L;
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen())) {
              return ret;
      }

      StringBuilder filter = new StringBuilder();
      ArrayList<String> args = new ArrayList<String>();
      if (dialRule._DIALRULES_COLUMN_NAME.length() > 0)
      {
        filter.append("rule_name");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_NAME);
      }

      if (dialRule._DIALRULES_COLUMN_MASK.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("mask");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_MASK);
      }

      if (dialRule._DIALRULES_COLUMN_RULE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("rule");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_RULE);
      }

      // The zone id is numeric, so it is appended inline instead of bound; a negative value leaves
      // the zone out of the filter.
      if (dialRule._DIALRULES_COLUMN_ZONEID >= 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("zone_id");
        filter.append("=");
        filter.append(dialRule._DIALRULES_COLUMN_ZONEID);
      }

      if (dialRule._DIALRULES_COLUMN_ZONEVALUE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("zone_value");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_ZONEVALUE);
      }

      // With no criteria the query would match any row, so -1 is returned instead.
      if (filter.length() == 0)
        return ret;

      String query = new StringBuilder().append("select _id from dialrules WHERE ").append(filter.toString()).toString();
      try {
        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[0]));
        if ((cursor != null) && (cursor.moveToFirst()))
        	ret = cursor.getLong(0);
        if (cursor != null)
        	cursor.close();
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }

      return ret;
    }


    /**
     * Deletes every row tied to the given contact ids from four tables, using one IN list built by
     * joinIds. It then drops each id from the quick-contact and id caches so in-memory lookups no
     * longer return the removed contacts.
     */
    public void deleteContacts(HashSet<Long> tIds)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      String filter = PhoneNumberUtils2.joinIds(tIds);
      execSqlSafely(this.database, new StringBuilder().append("delete from raw_contacts where contact_id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from contacts where _id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from identifynumber where contact_id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from contacts_statistics where contact_id IN (").append(filter).append(')').toString());
      Iterator<Long> ids = tIds.iterator();
      while (ids.hasNext())
      {
        long contactId = ids.next().longValue();
        removeQuickContact(contactId);
        removeFromIdCache(contactId);
      }
    }


    /**
     * Returns a cursor over dialrules, highest priority first, or null on failure; the caller must
     * close it. The WHERE clause grows step by step: an optional is_active filter, then zone_id 2
     * rows whose zone_value starts with "appId|", then zone_id 0 rows whose mask equals
     * extraCriteria. For example, includeInactive=false, appId=5 and an empty extraCriteria give
     * "WHERE is_active=1 AND zone_id=2 AND zone_value LIKE '5|%' ORDER BY priority DESC".
     */
    public Cursor queryDialRules(boolean includeInactive, long appId, String extraCriteria) {
        SQLiteDatabase database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      openDatabase();
    database2 = this.database;
    if ((database2 == null) || (!database2.isOpen())) {
      return null;
    }
    String whereClause = "";
    if (!includeInactive)
      whereClause = "WHERE is_active=1 ";
    StringBuilder whereSb = new StringBuilder(whereClause);
    // A negative appId skips the application condition entirely.
    if (appId >= 0L) {
      StringBuilder cond = new StringBuilder();
      // The keyword depends on whether the is_active clause was written; every fragment ends with
      // a space so the next piece or ORDER BY can follow directly.
      cond.append(whereClause.length() == 0 ? "WHERE " : "AND ").append("zone_id").append("=2 AND ").append("zone_value");
      cond.append(" LIKE '").append(String.valueOf(appId)).append("|%' ");
      whereSb.append(cond.toString());
    }
    whereClause = whereSb.toString();
    whereSb = new StringBuilder(whereClause);
    if (extraCriteria.length() != 0) {
      StringBuilder maskCond = new StringBuilder();
      // The mask is written into the SQL text rather than bound, so it is escaped and quoted
      // by DatabaseUtils.sqlEscapeString.
      maskCond.append(whereClause.length() != 0 ? "AND " : "WHERE ").append("zone_id").append("=0 AND ").append("mask");
      maskCond.append("=").append(DatabaseUtils.sqlEscapeString(extraCriteria)).append(" ");
      whereSb.append(maskCond.toString());
    }
    whereClause = whereSb.toString();
    String query = new StringBuilder().append("select _id, rule_name, set_id, zone_id, zone_value, priority, mask, rule, dualsim_id, is_active, test_number, actions_list from dialrules ").append(whereClause).append("ORDER BY priority DESC").toString();
    try {
      return this.database.rawQuery(query, null);
    } catch (Exception e) {
      ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      return null;
    }
    }


    /**
     * Sets the starred flag of one local contact row and sends a mode-2 reload broadcast; if the
     * update throws, the error is logged and no broadcast is sent.
     */
    public void setStarred(long contactId, boolean isStarred)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      ContentValues values = new ContentValues();
      values.put("starred", Integer.valueOf(isStarred ? 1 : 0));
      try {
        this.database.update("contacts", values, "_id= ?", new String[] { String.valueOf(contactId) });
        sendReloadBroadcast(2);
      } catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
    }


    /**
     * Same lookup pattern as findDialRuleId, over mask and rule only: returns the first matching
     * formattingrules _id, or -1 when both fields are empty, nothing matches or the query fails.
     */
    public long findFormattingRuleId(ClassFormattingRule rule)
    {
      long ret = -1L;
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen())) {
    	  return ret;
      }

      StringBuilder filter = new StringBuilder();
      ArrayList<String> args = new ArrayList<String>();
      if (rule._FORMATTINGRULES_COLUMN_MASK.length() > 0)
      {
        filter.append("mask");
        filter.append("=?");
        args.add(rule._FORMATTINGRULES_COLUMN_MASK);
      }

      if (rule._FORMATTINGRULES_COLUMN_RULE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("rule");
        filter.append("=?");
        args.add(rule._FORMATTINGRULES_COLUMN_RULE);
      }

      if (filter.length() == 0)
        return ret;

      String query = new StringBuilder().append("select _id from formattingrules WHERE ").append(filter.toString()).toString();
      try {
        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[0]));
        if ((cursor != null) && (cursor.moveToFirst()))
        	ret = cursor.getLong(0);
        if (cursor != null)
        	cursor.close();
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }

      return ret;
    }


    /**
     * Sets the starred flag for all contacts in a comma-separated id list that the caller
     * supplies, inserted unchanged into an IN clause, then sends a mode-2 reload broadcast.
     */
    public void setStarredForIds(String starred, boolean isStarred)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      ContentValues values = new ContentValues();
      values.put("starred", Integer.valueOf(isStarred ? 1 : 0));
      try {
        this.database.update("contacts", values, new StringBuilder().append("_id IN (").append(starred).append(")").toString(), null);
        sendReloadBroadcast(2);
      } catch (Exception e) {
	        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
	    }
    }


    /**
     * Returns every formatting rule, highest priority first, or null when the database is
     * unavailable or the query throws; the caller closes the cursor.
     */
    public Cursor queryFormattingRules() {
        SQLiteDatabase database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      openDatabase();
    database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      return null;
    String query = "select _id, priority, mask, rule from formattingrules ORDER BY priority DESC";
    try {
      return this.database.rawQuery(query, null);
    } catch (Exception e) {
        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }
    return null;
    }


    /**
     * Gives the search key for text: phone-number normalization when ftsSearchByWords is set,
     * otherwise a lowercased copy.
     */
    public final String normalizeKey(String text) {
      if (ftsSearchByWords)
        return PhoneNumberUtils2.normalizeForSearch(text);
      return text.toLowerCase();
    }

    
    /**
     * Queues a timed event unless its level is 1 or 2; the list is created on the first accepted
     * event, so it stays null until then.
     */
    public void addPendingCall(TimedEvent call) {
        String separator = ContactUtils.lineSeparator;
        int level = call.level;
        if ((level == 1) || (level == 2))
            return;
        
        if (fillPhotoAndVideoColumn == null)
            fillPhotoAndVideoColumn = new ArrayList<TimedEvent>();
        
        fillPhotoAndVideoColumn.add(call);
    }


    /**
     * Rebuilds the local store from scratch and returns false only if the database can't be
     * opened. Delete failures are only logged, so the rebuild still runs and true is returned. The
     * steps run in order: clear quick contacts, empty the tables, reload call log entries and dial
     * rules, fill the caches, fill the contacts and call log tables, reindex, then recompute
     * statistics.
     */
    public boolean clearAll()
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return false;
      clearQuickContactCaches();
      try {
        this.database.delete("raw_contacts", null, null);
        this.database.delete("contacts", null, null);
        // With deleteExisting set, existing call log rows survive the wipe.
        if (!deleteExisting)
          this.database.delete("calllog", null, null);
        this.database.delete("identifynumber", null, null);
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      loadFormattingRules();

      loadDialRules();
      loadCallLogCache();

      // The account filter is built with false for the caching passes and with true for
      // fillTableContacts.
      String contactFilter2 = buildAccountFilter(false);
      cacheTableOrgtitle(null, contactFilter2);
      cacheTableNickname(null, contactFilter2);
      cacheTableNote(null, contactFilter2);
      cacheCustomDisplayNames(null);
      cacheTablePhones(this.database, null, contactFilter2);
      fillTableContacts(this.database, null, buildAccountFilter(true));

      fillCallLogTable(this.database, null);

      reindexCallLog(this.database, null);
      clearCaches();
      rebuildPhonesStatistics(this.database);
      // Entries stored by loadStatistics, including cached nulls, are dropped so the next lookups
      // read fresh rows after refreshStatistics.
      contactsById2.clear();
      refreshStatistics(this.database, null, null, false);
      return true;
    }

    
    /**
     * Broadcasts the reload action with paramInt as the "mode" extra (this class sends 0 and 2).
     * Any exception, including one from an unset appContext, is logged instead of thrown.
     */
    public final void sendReloadBroadcast(int paramInt)
    {
      try
      {
        Intent localIntent = new Intent();
        localIntent.setAction("ru.lanlaren.acontactnextdonateedition.RELOADLIST");
        localIntent.putExtra("mode", paramInt);
        appContext.sendBroadcast(localIntent);
        return;
      }
      catch (Exception localException)
      {
          ContactUtils.logByLevel('e', false, false, "AGC_DBContacts", new StringBuilder().append("SendRealoadListMessage: ").append(localException.toString()).toString());
      }
    }

    
    // Builds an "_id IN (...)" or "_id NOT IN (...)" selection from the contacts matching contactFilter;
    // returns null when no filter is set or the lookup failed before any id was read.
    public final String getGroupContactIds()
    {
      if (contactFilter.length() == 0)
        return null;
      StringBuffer sb = new StringBuffer(new StringBuilder().append("_id").append(groupInclusive ? " IN (" : " NOT IN (").toString());
      boolean hasResult = false;
      Cursor cursor = null;
      try
      {
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, contactFilter, null, null);
        // When no contact matches, "-1" is written so the list is never empty and the selection
        // stays valid SQL.
        if ((cursor == null) || (!cursor.moveToFirst()))
        {
          sb.append("-1");
          hasResult = true;
        }
        else
        {
          do
          {
            // Commas go only between ids. An id can appear more than once because Data holds
            // several rows per contact, and repeats in an IN list do no harm.
            if (hasResult)
              sb.append(',');
            sb.append(cursor.getString(0));
            hasResult = true;
          }
          while (cursor.moveToNext());
        }
      }
      catch (Exception e)
      {
        Log.e("AGC_DBContacts", "getGroupContactIDs Exception=" + e.toString());
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
      sb.append(')');
      // hasResult is still false only if the query threw before any id was read; null then tells
      // the caller to apply no group filter.
      if (hasResult)
        return sb.toString();
      return null;
    }


    /**
     * Takes phones as a ready-made SQL list of identify_number values and collects the distinct
     * local contact ids behind them. It then reads times_contacted and last_time_contacted for
     * those ids from the system Contacts provider and writes them, plus a summary, into the local
     * contacts table in one transaction. For example, a count of 3 gives a summary of the
     * formatted date followed by " [3]".
     */
    public final void updateContactsByCalllog(String phones)
    {
      if (useOwnStatistic)
    	return;
      if (phones == null)
    	return;
      StringBuffer sb = new StringBuffer("_id IN (");
      boolean replaceFirst = false;

      try
      {
        Cursor cursor = database.rawQuery(new StringBuilder().append("SELECT DISTINCT contact_id FROM identifynumber WHERE identify_number IN (" + phones + ")").toString(), null);

        if ((cursor != null) && (cursor.moveToFirst()))
        {
          do
          {
                if (replaceFirst)
                    sb.append(',');
                sb.append(cursor.getString(0));
                replaceFirst = true;
          }
          while (cursor.moveToNext());
        }

        if (cursor != null) {
      	  cursor.close();
        }
      } 
      catch (Exception e) 
      {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      sb.append(')');
      // If no numbers matched a contact the IN list is empty, so the provider query is skipped.
      if (!replaceFirst)
        return;

      Cursor cursor3 = null;
      try {
        cursor3 = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "times_contacted", "last_time_contacted" }, sb.toString(), null, null);
        if ((cursor3 != null) && (cursor3.moveToFirst()) && (cursor3.getCount() > 0))
        {
          // One compiled statement is reused for every row: bound, executed and cleared each time,
          // which saves reparsing the UPDATE per contact.
          SQLiteStatement statement = database.compileStatement("UPDATE contacts SET times_contacted=?,last_time_contacted=?,contacted_summury=? WHERE _id=?");
          database.beginTransaction();
          try
          {
            do
            {
              statement.bindLong(4, cursor3.getLong(0));
              Integer localInteger = cursor3.getInt(1);
              statement.bindLong(1, localInteger.intValue());
              Long localLong = cursor3.getLong(2);
              String str = null;
              // The summary stays null for contacts never contacted, so their contacted_summury
              // column is cleared rather than given a zero-count date.
              if ((localLong != null) && (localInteger.intValue() > 0))
              {
                if (timeOffsetHours != 0)
                  localLong = localLong + timeOffsetHours * 3600000;
                str = DateUtils.formatDateTime(appContext, localLong, 23) + " [" + localInteger + "]";
              }
              statement.bindLong(2, localLong);
              bindStringOrNull(statement, 3, str);
              statement.execute();
              statement.clearBindings();
            }
            while (cursor3.moveToNext());
            // Success is marked only after every row is written; an exception inside the loop
            // skips this line, so endTransaction rolls back all updates from this call.
            database.setTransactionSuccessful();
          }
          catch (Exception localExecption_3)
          {
            Log.e("AGC_DBContacts", new StringBuilder().append("updateContactsByCalllog Exception=").append(localExecption_3.toString()).toString());
          }
          finally
          {
            database.endTransaction();
          }
        }
      } catch (Exception e) {
          Log.e("AGC_DBContacts", new StringBuilder().append("updateContactsByCalllog Exception=").append(e.toString()).toString());
      } finally {
        if (cursor3 != null)
      	  cursor3.close();
      }

    }

    
    /**
     * Reopens the database if needed, then syncs call log items with false. While dial rules are
     * not yet loaded, it also asks the list screens to reload with mode 0.
     */
    public void refresh()
    {
      if ((database == null) || (!database.isOpen()))
        openDatabase();
      if ((database != null) && (database.isOpen()))
      {
        syncCallLogItems(false);
        if (!dialRulesLoaded)
          sendReloadBroadcast(0);
      }
    }

    
    /**
     * Reads one contacts_statistics row into a ContactStat and caches the result in contactsById2,
     * even when it is null, for example when the contact has no row. Unlike the other methods it
     * does not call openDatabase, so a null or closed handle ends in the catch block and caches
     * null.
     */
    public ContactStat loadStatistics(long contactId)
    {
    	ContactStat stat = null;
      try
      {
        Cursor cursor = database.rawQuery(new StringBuilder().append("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM contacts_statistics WHERE contact_id=").append(contactId).toString(), null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          stat = new ContactStat(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
        }
        if (cursor != null)
        	cursor.close();
      }
      catch (Exception e) {
           ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      contactsById2.put(contactId, stat);
      return stat;
    }


  public boolean identifyReady;


  public ConditionVariable conditionVariable;


  /**
   * checkNetworkConnected resets both flags to false before recomputing.
   */
  public boolean networkConnected = false;


  public boolean internetAvailable = false;


  public int operationCount = 0;


  public HashMap<Long, ContactKey> orgTitleCache = new HashMap<>();


  public HashMap<Long, CachedName> nicknameCache = new HashMap<>();


  public HashMap<Long, String> contactTextCache = new HashMap<>();


  public HashMap<Long, NameKey> noteCache = new HashMap<>();


  public HashMap<Long, NumberInfo> phoneCache = new HashMap<>();


  public HashMap<String, QuickContactActivity.PopupLayout> quickContactsByKey = new HashMap<>();


  // Applies the matching dial rules; while rules are active, matching starts over after each change
  // and a rule is used once. The last input and result are remembered.
  public String applyDialRules(String number, long contactId, IdHolder idHolder) {
    // Null or empty input returns an empty string and leaves the remembered fields untouched.
    if (TextUtils.isEmpty(number)) {
      return "";
    }
    // On a repeat, changes to dialRules or to the contact's accounts since the first call are not
    // seen.
    if (number.equals(this.displayName)) {
      if (this.autoSync) {
        idHolder.id = this.contactType;
      }
      return this.lastOutput;
    }
    // Reset before scanning; only a matching rule with a dual SIM id sets it again.
    this.autoSync = false;
    // Zone 1 rules look in this string for their zone value wrapped in bars.
    String accounts = getContactAccounts(contactId);
    String contactIdString = "";
    // A negative id means no contact, so the id text stays empty and zone 2 rules cannot match.
    if (contactId >= 0L) {
      contactIdString = String.valueOf(contactId);
    }
    // Each rule gets this normalized form next to the current text; it is recomputed after every
    // rewrite so later rules see the new number.
    String normalized = PhoneNumberUtils2.stripSeparators(number);
    HashSet<Integer> usedRules = new HashSet<>();
    String current = number;
    boolean restart = true;
    rulesLoop:
    while (restart) {
      for (int i = 0; i < this.dialRules.size(); i++) {
        if (this.active && usedRules.contains(i)) {
          continue;
        }
        DialRule rule = this.dialRules.get(i);
        // Zone 1 matches by account, zone 2 by contact id taken as the text before the first bar
        // of the zone value, and any other zone always matches. Example: zone value "42|x" matches
        // contact 42; "|42" has its bar at index 0 and never matches.
        int zoneId = rule._DIALRULES_COLUMN_ZONEID;
        boolean matches;
        if (zoneId == 1) {
          matches = accounts.contains("|" + rule._DIALRULES_COLUMN_ZONEVALUE + "|");
        } else if (zoneId != 2) {
          matches = true;
        } else if (contactId >= 0L) {
          int separator = rule._DIALRULES_COLUMN_ZONEVALUE.indexOf('|');
          matches = separator > 0 && contactIdString.equals(rule._DIALRULES_COLUMN_ZONEVALUE.substring(0, separator));
        } else {
          matches = false;
        }
        if (matches) {
          String result = rule.applyRule(current, normalized);
          // An empty result means the rule made no rewrite, so the scan moves to the next rule.
          if (result.length() != 0) {
            // A positive dual SIM id overwrites the caller's holder; a later chained rule may
            // overwrite it again.
            if (rule._DIALRULES_COLUMN_DUALSIMID > 0) {
              idHolder.id = rule._DIALRULES_COLUMN_DUALSIMID;
              this.autoSync = true;
            }
            // In this mode the remembered fields are not updated, so the next call with the same
            // number scans again.
            if (!this.active) {
              return result;
            }
            // Marking the index stops a rule from firing twice, which bounds the loop. Example:
            // with rules A then B, A rewrites, the rescan skips A, B rewrites, and the next pass
            // finds nothing and ends.
            usedRules.add(i);
            normalized = PhoneNumberUtils2.stripSeparators(result);
            current = result;
            restart = true;
            continue rulesLoop;
          }
        }
      }
      // Reached only after a full pass with no rewrite.
      restart = false;
    }
    // The remembered fields are stored only on this path.
    this.contactType = idHolder.id;
    this.displayName = number;
    this.lastOutput = current;
    return current;
  }


  /**
   * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
   */
  public final void bindStringOrNull(SQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }


  /**
   * Moves state 0 to 1 when type is 7, 2 or 1 and value is at least 10, and moves any nonzero
   * state to 0 on type 6. Example: (0, 2, 12) gives 1, (0, 2, 9) stays 0, (1, 6, 0) gives 0, (3,
   * 2, 50) stays 3.
   */
  public final int adjustCallState(int current, int type, long value) {
    if (current == 0) {
      if ((type == 7 || type == 2 || type == 1) && value >= 10L) {
        current = 1;
      }
    } else if (type == 6) {
      current = 0;
    }
    return current;
  }


  /**
   * contactIdFilter is appended right after the column name, so it must start with an operator
   * such as " = 7" or " IN (1,2)"; extraSelection is added as raw SQL after AND.
   */
  public final void cacheTableNickname(String contactIdFilter, String extraSelection) {
    nicknameCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/nickname");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"},
              builder.toString(), null, null);
      // A null cursor or any query failure lands in the catch and is only logged, leaving the map
      // empty or partly filled.
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String nickname = cursor.getString(1);
          // Empty nicknames are skipped; a later row for the same contact replaces an earlier one.
          if (!TextUtils.isEmpty(nickname)) {
            nicknameCache.put(contactId, new CachedName(nickname));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableNickname Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Same selection rules and failure handling as cacheTableNickname, applied to note rows.
   */
  public final void cacheTableNote(String contactIdFilter, String extraSelection) {
    noteCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/note");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"},
              builder.toString(), null, null);
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String note = cursor.getString(1);
          if (!TextUtils.isEmpty(note)) {
            noteCache.put(contactId, new NameKey(note));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableNote Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Example: company "Foo" with title "Lead" stores label "Foo, Lead"; company only stores label
   * "Foo"; title only stores label "Lead" and the marker as company.
   */
  public final void cacheTableOrgtitle(String contactIdFilter, String extraSelection) {
    // Stands in for the company when only a title is present.
    String emptyCompany = String.valueOf('\uffff');
    orgTitleCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/organization");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1", "data4"},
              builder.toString(), null, null);
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String company = cursor.getString(1);
          String title = cursor.getString(2);
          // Rows where both company and title are empty are skipped.
          if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
            if (company == null) {
              company = "";
            }
            if (title == null) {
              title = "";
            }
            // The company length is taken before the title is rewritten, and it decides whether
            // the marker is used.
            int length = company.length();
            if (length > 0) {
              if (title.length() > 0) {
                title = company + ", " + title;
              } else {
                title = company;
              }
            }
            company = length <= 0 ? emptyCompany : company;
            orgTitleCache.put(contactId, new ContactKey(company, title));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableOrgtitle Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  // Writes every phone number to the identifynumber table and caches the numbers of each contact;
  // numbers repeated with the same label within a contact are skipped.
  public void cacheTablePhones(SQLiteDatabase database, String contactIdFilter, String extraSelection) {
    phoneCache.clear();
    StringBuilder builder = new StringBuilder();
    // No mimetype clause is needed here, so when both parts are null the selection is passed as
    // null and every phone row is read.
    if (contactIdFilter != null) {
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      if (builder.length() > 0) {
        builder.append(" AND ");
      }
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
              new String[]{"contact_id", "data1", "data2", "data3"},
              builder.length() > 0 ? builder.toString() : null, null,
              "contact_id, is_super_primary DESC");
      // The sort groups rows by contact with the super-primary number first; the loop depends on
      // this to detect contact changes and to make that number the contact's display number.
      if (!cursor.moveToFirst()) {
        return;
      }
      HashSet<String> seen = new HashSet<>();
      int count = cursor.getCount();
      if (count <= 0) {
        return;
      }
      // OR REPLACE makes a conflicting row replace the stored one instead of failing the
      // transaction.
      SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO identifynumber (identify_number,contact_id,identify_phone_number,identify_only_number,identify_only_label) VALUES (?, ?, ?, ?, ?)");
      // All inserts share one transaction; an exception skips setTransactionSuccessful, so
      // endTransaction rolls back every insert.
      database.beginTransaction();
      try {
        long contactId = cursor.getLong(0);
        String number = formatNumber(cursor.getString(1));
        String key = PhoneNumberUtils2.replacePlusWithZero(number);
        String identifyKey = PhoneNumberUtils2.lastDigits(number, numberIdDigits);
        String typeLabel;
        if (!cursor.isNull(2) && !dontShowPhoneTypes) {
          typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                  cursor.getInt(2), cursor.getString(3));
        } else {
          typeLabel = "";
        }
        // Entries combine label and number, raw and normalized, so the same number with the same
        // label is written once per contact, while the same number under a different label counts
        // as new.
        seen.add(typeLabel + number);
        seen.add(typeLabel + key);
        String display;
        if (typeLabel.length() > 0) {
          display = number + " " + typeLabel;
        } else {
          display = number;
        }
        bindStringOrNull(statement, 1, identifyKey);
        statement.bindLong(2, contactId);
        bindStringOrNull(statement, 3, display);
        bindStringOrNull(statement, 4, number);
        bindStringOrNull(statement, 5, typeLabel);
        statement.execute();
        // Bindings are cleared so no value from this row carries over to the next execute.
        statement.clearBindings();
        // With a single row the contact's first and full values are the same strings.
        if (count == 1) {
          phoneCache.put(contactId, new NumberInfo(display, key, display, key));
        } else {
          String allDisplays = display;
          String allKeys = key;
          while (cursor.moveToNext()) {
            if (contactId == cursor.getLong(0)) {
              String nextNumber = formatNumber(cursor.getString(1));
              String nextIdentifyKey = PhoneNumberUtils2.lastDigits(nextNumber, numberIdDigits);
              String nextKey = PhoneNumberUtils2.replacePlusWithZero(nextNumber);
              String nextLabel;
              if (!cursor.isNull(2) && !dontShowPhoneTypes) {
                nextLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                        cursor.getInt(2), cursor.getString(3));
              } else {
                nextLabel = "";
              }
              // A duplicate is skipped entirely: no insert and no addition to the joined strings.
              if (seen.contains(nextLabel + nextNumber) || seen.contains(nextLabel + nextKey)) {
                continue;
              }
              seen.add(nextLabel + nextNumber);
              seen.add(nextLabel + nextKey);
              allKeys = allKeys + " " + nextKey;
              String nextDisplay;
              if (nextLabel.length() > 0) {
                nextDisplay = nextNumber + " " + nextLabel;
              } else {
                nextDisplay = nextNumber;
              }
              allDisplays = allDisplays + "\n" + nextDisplay;
              bindStringOrNull(statement, 1, nextIdentifyKey);
              statement.bindLong(2, contactId);
              bindStringOrNull(statement, 3, nextDisplay);
              bindStringOrNull(statement, 4, nextNumber);
              bindStringOrNull(statement, 5, nextLabel);
              statement.execute();
              statement.clearBindings();
            } else {
              phoneCache.put(contactId, new NumberInfo(display, key, allDisplays, allKeys));
              seen.clear();
              contactId = cursor.getLong(0);
              String firstNumber = formatNumber(cursor.getString(1));
              allKeys = PhoneNumberUtils2.replacePlusWithZero(firstNumber);
              String firstIdentifyKey = PhoneNumberUtils2.lastDigits(firstNumber, numberIdDigits);
              String firstLabel;
              if (!cursor.isNull(2) && !dontShowPhoneTypes) {
                firstLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                        cursor.getInt(2), cursor.getString(3));
              } else {
                firstLabel = "";
              }
              seen.add(firstLabel + firstNumber);
              seen.add(firstLabel + allKeys);
              if (firstLabel.length() > 0) {
                allDisplays = firstNumber + " " + firstLabel;
              } else {
                allDisplays = firstNumber;
              }
              bindStringOrNull(statement, 1, firstIdentifyKey);
              statement.bindLong(2, contactId);
              bindStringOrNull(statement, 3, allDisplays);
              bindStringOrNull(statement, 4, firstNumber);
              bindStringOrNull(statement, 5, firstLabel);
              statement.execute();
              statement.clearBindings();
              // display and key now refer to the new contact's first number, for the flush when
              // the next contact starts.
              display = allDisplays;
              key = allKeys;
            }
          }
          // Flushes the last contact, which no contact change ever reaches.
          phoneCache.put(contactId, new NumberInfo(display, key, allDisplays, allKeys));
        }
        database.setTransactionSuccessful();
      } catch (Exception exception) {
        Log.e("AGC_DBContacts", "cacheTablePhones Exception=" + exception.toString());
      } finally {
        database.endTransaction();
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTablePhones Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Checks only the first count entries, so count must not exceed the array length; returns true
   * at the first null or empty one.
   */
  public final boolean hasEmptyElement(String[] values, int count)
  {
    for (int i = 0; i < count; i++)
    {
      if (values[i] == null) {
        return true;
      }
      if (values[i].length() == 0) {
        return true;
      }
    }
    return false;
  }


  /**
   * A parse failure is swallowed and leaves parsed null, so nothing happens. Otherwise the
   * operator lookup runs only for a valid number with autoIdentify, identifyReady and geoShowCarrier all
   * set, and gets both the E.164 form and the raw text.
   */
  public final void identifyNumber(String phoneNumber) {
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber parsed = null;
    try {
      parsed = phoneUtil.parse(phoneNumber, this.regionCode);
    } catch (NumberParseException parseException) {}

    if ((parsed != null) && (phoneUtil != null) && (phoneUtil.isValidNumber(parsed)) && (this.autoIdentify)
            && (this.identifyReady) && (geoShowCarrier)) {
      getMnpOperator(phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164), phoneNumber, true, null);
    }
  }


  /**
   * Stores the result in internetAvailable as well as returning it; the debug log is written only
   * when the debug flag is on.
   */
  public final boolean checkInternetConnected()
  {
    this.internetAvailable = NetworkUtils.isOnline(appContext, pingForInternetCheck);
    if (myApplication.debugCisService) {
      ContactUtils.logCisService("AGC_DBContacts", "checkInternetConnected internetAvailable=" + this.internetAvailable);
    }
    return this.internetAvailable;
  }


  /**
   * Both flags start false and only networkConnected is recomputed, from whether an active network
   * exists and is connected; any exception counts as disconnected.
   */
  public final boolean checkNetworkConnected()
  {
    this.networkConnected = false;
    this.internetAvailable = false;
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");

      if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected())) {
        this.networkConnected = true;
      } else {
        this.networkConnected = false;
      }
    }
    catch (Exception exception)
    {
      this.networkConnected = false;
    }

    if (myApplication.debugCisService) {
      ContactUtils.logCisService("AGC_DBContacts", "networkConnected=" + this.networkConnected + ", internetAvailable=" + this.internetAvailable);
    }
    return this.networkConnected;
  }


  /**
   * Empties the five contact data caches; the quick contact maps are cleared only by
   * clearQuickContactCaches.
   */
  public final void clearCaches() {
    orgTitleCache.clear();
    nicknameCache.clear();
    noteCache.clear();
    contactTextCache.clear();
    phoneCache.clear();
  }


  /**
   * The maps are public fields that can be reassigned, so each is checked for null before
   * clearing.
   */
  public void clearQuickContactCaches() {
    HashMap<Long, QuickContactActivity.PopupLayout> byId = quickContactsById;
    if (byId != null) {
      byId.clear();
    }
    HashMap<String, QuickContactActivity.PopupLayout> byKey = quickContactsByKey;
    if (byKey != null) {
      byKey.clear();
    }
  }

    public static boolean calllogDisabled2 = true;

    public static boolean allowPrefixSearch2 = true;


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
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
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
            ContactUtils.logMessage('e', false, "AGC_DBContacts", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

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
                ContactsDatabase.this.cacheTableNickname(null, filter);
                cacheTableNote(null, filter);
                cacheTableOrgtitle(null, filter);
                cacheCustomDisplayNames(null);
                cacheTablePhones(db, null, filter);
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
                if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(ContactsDatabase.appContext)) {
                    if (simEnabled) {
                        int mode = simMode;
                        // updateSimInfo runs only when SIM handling is on, mode is not 2, and
                        // either the SIM id column is missing or the count limit applies, with the
                        // count unknown (-1), above 1, or mode 0. It runs before the loop reads
                        // hasSimIdColumn, simCount, useAltSimColumn and projection.
                        if (mode != 2 && (!hasSimIdColumn || limitBySimCount)) {
                            int simCountValue = simCount;
                            if (simCountValue == -1 || simCountValue > 1 || mode == 0) {
                                setDualSimSettings();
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
                                        bindStringOrNull(statement, 1, simValue);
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
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                }
                oldVersion = 97;
            }
            if ( oldVersion == 97 ) {
                // The column is added before fillPhotoVideoNames runs, because that fill writes
                // into it.
                execSql(db,
                        "ALTER TABLE contacts ADD COLUMN name_photo_video text ");
                ContactsDatabase.fillContactPhotoColumn(ContactsDatabase.this, db);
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
                    ContactsDatabase.fillContactPhotoColumn(ContactsDatabase.this, db);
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
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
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
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.getMessage());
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

  
  public class DisplayName {
    public String text;
    public String number;
    public String label;
    public String name;
    public String extra;
    public boolean showNumber;
    public boolean hasLabel;
    public boolean hasName;

    public DisplayName(String name_, String number_, String label_, boolean showNumber_, boolean hasName_,
        boolean hasLabel_, String extra_) {
      name = name_;
      number = number_;
      label = label_;
      showNumber = showNumber_;
      hasName = hasName_;
      hasLabel = hasLabel_;
      extra = extra_;
      buildText();
    }

    /**
     * Example with showNumber true, label "Work", number "123", name "Bob": "Work", then " (123)",
     * then ", Bob", giving "Work (123), Bob". With showNumber false the number moves to the end:
     * "Work, Bob, 123".
     */
    public final void buildText() {
      StringBuilder sb = new StringBuilder();

      boolean codeAdded = false; // is the label added?
      boolean numberAdded = false; // is the number added?

      if (!TextUtils.isEmpty(label)) {
        sb.append(label);
        codeAdded = true;
      }

      if (showNumber && !TextUtils.isEmpty(number)) {
        if (codeAdded) { // label is added

          if (!number.equals(label)) { // "84953221234 (84953221234)" disallowed
            sb.append(" (").append(number).append(')');
            numberAdded = true;
          }
        } else { // number is added
          sb.append(number);
          numberAdded = true;
        }
      }

      if (!TextUtils.isEmpty(name)) {
        if (sb.length() != 0) {
          // When the name already contains the shown number, the builder is reset so the number is
          // not printed twice: label "Work", number "123", name "123 Bob" gives "Work, 123 Bob".
          if (numberAdded && name.contains(number)) {
            sb.setLength(0);
            if (codeAdded) {
              sb.append(label).append(", ");
            }
          } else {
            sb.append(", ");
          }
        }
        sb.append(name);
      }

      if (!showNumber && !TextUtils.isEmpty(number)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(number);
      }

      // If every part was empty, text is null rather than an empty string.
      text = (sb.length() == 0) ? null : sb.toString();
    }
  }


  public class CallLogObserver extends ContentObserver {

    public CallLogObserver() {
      super(null);
    }

    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);

      // A closed or missing database is reopened first, and the work below runs only if that
      // succeeded.
      if (database == null || !database.isOpen()) {
        openDatabase();
      }

      if (database != null && database.isOpen()) {
        if (callLogEnabled) {

          refresh();
          int missedCalls = 0;
          if (AppPermissions.canReadCallLog(appContext)) {
            Cursor cursor = appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"},
                CallLog.Calls.DATE + " DESC ");

            // The count stays 0 when the cursor is null or has no rows, and it is never allowed
            // below 0.
            if (cursor != null && cursor.moveToFirst()) {
              missedCalls = cursor.getCount();
              if (0 >= missedCalls) {
                missedCalls = 0;
              }
            }
            if (cursor != null) cursor.close();
          }

          // The count is stored before any notification, so readers of the preference see the same
          // value that is sent.
          PreferenceHelper.putInt(appContext, "missed_calls_count", missedCalls);
          
          // A zero count is sent only when both DBService settings are on, while a positive count
          // is always sent. The cast requires appContext to be a DBService instance.
          if (missedCalls <= 0) {
            DBService sc = (DBService) appContext;
            if (sc.launcherInStatusBar && sc.showWidgetCallStatistics) {
              sendMissedCallsCounter(missedCalls);
            }
          } else {
            sendMissedCallsCounter(missedCalls);
          }
          
        } else if (dialRulesLoaded) {
          refresh();
          if (loadedSignal != null) {
            loadedSignal.open();
          }
        }
      }

      // dirty2 is cleared on every call-log change, even when the database could not be opened,
      // which lets ContactsChangeObserver schedule refreshes again.
      dirty2 = false;
    }
  }
}
