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
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import app.callfilter.web.PhoneNumberUtils2;
import app.model.CallLogEntry;
import app.model.ClassFormattingRule;
import app.model.ContactStat;
import app.model.DeviceInfo;
import app.model.DialRule;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.ShortcutEntry;
import app.model.ShortcutList;
import app.model.TimedEvent;
import settings.AppLogger;
import app.util.TextBuilder;
import unnamed.FileNames;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Static fields hold settings and maps shared by every instance; the instance fields hold the
 * caches, rule lists and database handles that importCallLog reads and rewrites.
 */
public class ContactsDatabase {
    public static Context appContext;
    public static String currentName;
    /**
     * Passed as the limit to PhoneNumberUtils2.lastDigits whenever a number is turned into a
     * CallStats map key, so backup statistics, stored statistics and call entries for one number
     * meet under the same key.
     */
    public static int defaultLimit = 10;
    public static Set setHeaders = new HashSet();
    public static boolean simEnabled = true;
    /**
     * Maps a SIM identifier string to a small slot index; a new identifier always gets the current
     * size as its index, so indexes run 0, 1, 2 as long as nothing is removed. When it changes
     * during an import it is saved under "SIMIDs"/"mapSIMID".
     */
    public static HashMap<String, Integer> simIdMap;
    /**
     * Chooses the import mode: when true, each call entry is inserted singly and waits on
     * loadedSignal, and an older entry first deletes the newest existing row; when false, entries
     * are queued for one bulkInsert.
     */
    public static boolean deleteExisting = false;
    public static int simMode = 1;
    public static CallLogObserver callLogObserver = null;
    /**
     * Set to false around call log writes and back to true afterwards in both import modes.
     */
    public static boolean callLogEnabled = true;
    /**
     * Set to true for the whole entry loop in deleteExisting mode and back to false after it.
     */
    public static boolean dialRulesLoaded = false;
    public static final String[] callLogProjection = { "ROWID as _id","key", "title", "summary","path" };
    public static boolean flagV = true;
    public static boolean flagW = true;

    /**
     * Together with simEnabled this gates every SIM value written, both to call log rows and to
     * phone_statistics.
     */
    public boolean dbBlocked;
    /**
     * Selects how SIM ids are stored: 3 writes the raw identifier, 1 writes a numeric slot index
     * resolved through simIdMap and the link map; any other value leaves the call log SIM column
     * unset and simid at 0.
     */
    public int simColumnType;
    /**
     * Used as the column name under which the SIM value is put into each call log ContentValues.
     */
    public String lastMask;
    /**
     * Replaced by a fresh ConditionVariable before each single insert; block() returns only after
     * some other thread opens that new instance, so each deleteExisting insert waits for that
     * signal.
     */
    public ConditionVariable loadedSignal;
    public boolean stateFlag = false;
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();
    public ArrayList<DialRule> dialRules = new ArrayList<>();
    public ArrayList<ClassFormattingRule> formattingRules = new ArrayList<>();
    /**
     * Keyed by the TimedEvent start time, which is the imported entry's call date.
     */
    public HashMap<Long, TimedEvent> contactsById = new HashMap<>();
    public int lastPosition = -1;
    public ContentResolver contentResolver;
    public ContactsDatabaseHelper dbHelper;
    public SQLiteDatabase db;

    /**
     * Per-number accumulator keyed by trailing digits, holding the stored statistic, the backup
     * statistic and the range of imported call dates used to merge the call counts.
     */
    public class CallStats {
        public ContactStat statistic = null;
        /**
         * firstTime, lastTime and callCount are only read in this class; the merge compares them
         * with the imported range endTime..firstDuration.
         */
        public long firstTime = 0;
        public long lastTime = 0;
        public int callCount = 0;
        public ContactStat callLogStat = null;
        /**
         * Despite its name, holds the latest imported call date, the maximum over all matching
         * entries.
         */
        public long firstDuration = 0;
        /**
         * Holds the earliest imported call date, the minimum over all matching entries.
         */
        public long endTime = 0;
        /**
         * Number of imported entries for this key; zero means no entry matched, which disables
         * range-based merging.
         */
        public int callCount2 = 0;
        /**
         * Counts imported entries whose date was already in the date set, used to subtract overlap
         * from merged counts.
         */
        public int callFlags = 0;
    }

    /**
     * Returns false at once, or else whether any call row was queued or inserted. asyncTask must
     * be a Preferences.RestoreTask because it is cast to one for progress. Progress dialog changes
     * are posted through activity.runOnUiThread, and the method can block on loadedSignal, so it
     * is meant for a worker thread.
     */
    public boolean importCallLog(final DeviceInfo deviceInfo,
            ShortcutList shortcuts2, String backupPath, final Activity activity,
            final ProgressDialog progressDialog,
            AsyncTask<Uri, Integer, Spanned> asyncTask) {
    	
        // Nothing is read or written when a_2.h(appContext) returns false.
        if (!com.nabinbhandari.android.permissions.a_2.h(appContext))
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
                        cs.phone_number, defaultLimit);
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
                ((Preferences.RestoreTask) asyncTask).updateProgress(++i);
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
            ((Preferences.RestoreTask) asyncTask).updateProgress(0);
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
                ((Preferences.RestoreTask) asyncTask).updateProgress(j);
                String lastDigits = PhoneNumberUtils2.lastDigits(callLogEntry.number, defaultLimit);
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
                            contentResolver.delete(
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
                                                		new File(AppLogger.getDataDir()+"/" + prefix + "_customicon.png"), false);
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    simIdToUse = simIdMap.get(callLogEntry.simid);
                                }
                                contentValues.put(lastMask, callLogEntry.simid);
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
                                                		new File(AppLogger.getDataDir()+"/" + prefix + "_customicon.png"), false);
                                            }
                                            break;
                                        }
                                    }
                                }
                                contentValues.put(lastMask, Integer.valueOf(simIdToUse));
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
                            contentResolver.insert(myApplication.getCallLogUri(), contentValues);
                            loadedSignal.block();
                        } catch (Exception e) {
                            AppLogger.logMessage('e',false, "ImportCalllog", e.toString());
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
                                                        new File(AppLogger.getDataDir()+"/"+ prefix+ "_customicon.png"),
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
                                                        new File(AppLogger.getDataDir()+"/"+ prefix+ "_customicon.png"),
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
                        bindNullableString(stmt, 1, lastDigits);
                        stmt.bindLong(2, timesContacted);
                        stmt.bindLong(3, lastTimeContacted);
                        stmt.bindLong(4, lastTimeDuration);
                        bindNullableString(stmt, 5, phoneNumber);
                        stmt.bindLong(6, type);
                        stmt.bindLong(7, trusted);
                        stmt.bindLong(8, simIdValue);
                        bindNullableString(stmt, 9, simId);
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
                    contentResolver.bulkInsert(myApplication.getCallLogUri(),bulkInsert.toArray(new ContentValues[bulkInsert.size()]));
                }catch (Exception e) {
                    AppLogger.logMessage('e',false, "ImportCalllog", e.toString());
                }
               
                callLogEnabled = true;
            }
        }
        return hasNewCalls;
    }


}
