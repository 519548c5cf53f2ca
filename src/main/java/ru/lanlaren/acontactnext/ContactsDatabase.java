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
            reloadContacts(true);
        }
    }

    public static class NumberInfo {
        public String number;
        public String name;
        public String label;
        public String type;

        public NumberInfo(String number, String name, String label, String type) {
            this.number = number;
            this.name = name;
            this.label = label;
            this.type = type;
        }
    }

    public static class NameKey {
        public String name;
        public String key;

        public NameKey(String name) {
            this.name = name;
            key = makeSortKey(name);
        }
    }

    public static class CachedName {
        public String name;
        public String key;

        public CachedName(String name) {
            this.name = name;
            key = makeSortKey(name);
        }
    }

    public static class ContactKey {
        public String label;
        public String name;
        public String key;

        public ContactKey(String label, String name) {
            this.label = label;
            this.name = name;
            key = makeSortKey(name);
        }
    }

    public class LetterRange {
        public int index;
        public char first;
        public char last;
    }

    public class ContactsChangeObserver extends ContentObserver {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Contact changes are ignored while a call is active; otherwise the reload is debounced
            if (!paused) {
                handler.removeCallbacks(reloadTask);
                handler.postDelayed(reloadTask, 1500L);
            }
        }

        public ContactsChangeObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    }

    public class CallStateListener extends PhoneStateListener {
        public CallStateListener() {}

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                paused = true;
            }
        }
    }

    public static Context appContext;
    public static DBService dbService;
    public static ContactsDatabase instance;
    public static String defaultCountryCode;
    public static boolean settingsLoaded;
    public static String defaultCountryName;
    public static String defaultRegion;
    public static HashMap<String, Integer> nameIndexes;
    public static boolean customDisplayNameEnabled = true;
    public static String nameFormat = "%g %m %f";
    public static boolean useNameFormat = true;
    public static int sortMode;
    public static int defaultLimit = 10;
    public static int batchSize = 3;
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
    public static Set accountKeys = new HashSet<>();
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
    public boolean calllogDisabled;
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
    public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
    public HashMap<String, QuickContactActivity.QuickContactInfo> quickContactsByNumber = new HashMap<>();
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
                        ContactUtils.log('e', false, false, "AGC_DBContacts",
                                "receiverMNPServiceResponse: " + e.toString());
                    }
                }
                if (dataValid) {
                    if ("clearcache".equals(number)) {
                        if (resetData) {
                            resetAllData();
                        } else {
                            formattingCache.clear();
                            clearNumberCaches();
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
                                execSql(database, "delete from mnp_phones WHERE mnp_number=" + DatabaseUtils.sqlEscapeString(callId));
                                MnpCacheManager mnpCache = MnpCacheManager.getInstance(appContext);
                                if (mnpCache.database == null || !mnpCache.database.isOpen()) {
                                    mnpCache.open();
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
                            bindNullableString(statement, 1, number);
                            bindNullableString(statement, 2, storedOperator);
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
                        request.operator = !moved ? null : movedToOperator;
                        request.refresh();
                        request.requestPending = false;
                    }
                    if (moved) {
                        ContactInfo contact = findContactByNumber(callId);
                        long contactId = contact.id;
                        if (contactId != -1L) {
                            invalidateContact(contactId);
                            refreshContact(contact.id);
                        }
                        if (quickContactsByNumber.containsKey(callId)) {
                            quickContactsByNumber.remove(callId);
                        }
                    }
                } else {
                    DisplayName request = formattingCache.get(callId);
                    if (request != null) {
                        request.requestActive = false;
                    }
                }
            }
        }
    };
    public ReloadRunnable reloadTask = new ReloadRunnable();
    public boolean autoIdentify;
    public ContentResolver resolver;
    public ESContactsDatabaseHelper dbHelper;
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
        applyAccountSettings(null);
        loadCallLogColumns();
        probeCallLogWrite();
        loadSettings();
        dbHelper = new ESContactsDatabaseHelper(appContext, "contactsdb", null, 100);
        database = dbHelper.getWritableDatabase();

        if (dbHelper.created) {
            reloadCallLogEntries();
            loadDialRules();
            loadCallLogCache();
            String accountFilter = buildAccountFilter(false);
            cacheOrganizations(null, accountFilter);
            cacheNicknames(null, accountFilter);
            cacheNotes(null, accountFilter);
            cacheCustomDisplayNames(null);
            cachePhones(database, null, accountFilter);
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
            reloadCallLogEntries();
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
        if (com.nabinbhandari.android.permissions.a_2.h(appContext)) {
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
                            _this.bindNullableString(statement,1,cursor.getString(1));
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
}
