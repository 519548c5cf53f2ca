/*
 * Answers offline caller-id lookups from two on-disk number databases, a stable set and an update
 * set, whose version records, trie indexes and data locations live in static fields shared by
 * every instance. The constructor loads the update set and then the stable set, and each load
 * recomputes the shared version time, preferring the stable label. queryNumberInfo classifies the
 * number, and readRegionData walks the matching trie to a region entry, reads that region's file
 * once and caches it in the entry. The record found is turned into an OciCacheEntry, with the
 * stable set tried before the update set. reset clears the cache directory and all loaded set
 * state.
 */
package app.callerid.update;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import app.fenvivex.OciDbFiles;
import app.proto.phone.CompiledDb;
import app.proto.phone.PhoneMetadata;
import app.proto.phone.SettingsRecord;
import app.trie.DiffEntry;
import app.trie.UpdateDiff;
import node.TrieNode;
import app.util.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class OciCache {
    /**
     * Created once by getInstance, but the public constructor can also be called directly, which
     * overwrites the static context and reloads every static field.
     */
    public static OciCache instance;

    /**
     * Static, yet assigned through this.context in the constructor, so every method uses the most
     * recently constructed instance's context.
     */
    public static Context context;

    /**
     * Update-set trie, version record, raw index and data file; readRegionData searches this set
     * only when the record, trie and file are all non-null.
     */
    public static UpdateDiff updateIndex;
    public static SettingsRecord updateInfo;
    public static PhoneMetadata updateSource;
    public static File updateDataFile;
    public static boolean hasUpdateDb;
    /**
     * Stable-set counterparts; localDataDir is the directory holding the stable set's per-region
     * files, each named by a trie entry's key.
     */
    public static UpdateDiff stableIndex;
    public static SettingsRecord stableInfo;
    public static PhoneMetadata stableSource;
    public static File localDataDir;
    public static boolean hasStableDb;
    /**
     * UTC epoch millis derived from a version label by updateVersionMillis; null when no label
     * parses, and hasValidVersion also treats -1 as invalid.
     */
    public static Long versionTimeMillis;
    public static String dataVersion;
    // set by the application at start: its package, debug logging, and whether offline caller id is on
    public static String packageName;
    public static boolean debugMode;
    public static boolean enabled;
    // counts of the loaded databases (update, else stable) shown in the settings
    public static database.DatabaseInfo currentInfo;
    public static database.DatabaseInfo fallbackInfo;

    public OciCache(Context context) {
        this.context = context;
        loadUpdateData();
        loadStableData();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * context argument.
     */
    public static synchronized OciCache getInstance(Context context) {
        if (instance == null) {
            instance = new OciCache(context);
        }
        return instance;
    }

    /**
     * Returns null when the record, trie or file is null, when the query type has no rule in the
     * trie, or when no region entry is reached. Types 2 and 3 use fixed root slots 10 and 11, just
     * past the ten digit slots used by the walk.
     */
    public final CompiledDb readRegionData(String str, int i, SettingsRecord settingsRecord, UpdateDiff updateDiff, File file) {
        DiffEntry diffEntry;
        if (settingsRecord != null && file != null && updateDiff != null) {
            long currentTimeMillis = System.currentTimeMillis();
            if (i != 1) {
                if (i != 2) {
                    if (i != 3 || !updateDiff.hasShortRule) {
                        diffEntry = null;
                    } else {
                        TrieNode node2 = updateDiff.children[11];
                        diffEntry = (DiffEntry) node2;
                    }
                } else if (!updateDiff.hasStarRule) {
                    diffEntry = null;
                } else {
                    TrieNode node2 = updateDiff.children[10];
                    diffEntry = (DiffEntry) node2;
                }
            } else if (!updateDiff.hasPlusRule) {
                diffEntry = null;
            } else {
                // Walk the trie digit by digit after the leading '+' until a region entry is reached
                TrieNode node = updateDiff;
                diffEntry = null;
                // Index 0 is skipped as the '+', and non-digits are passed over without moving.
                // For "+4930" the walk goes root, child 4, child 9 and stops at the first
                // DiffEntry, so the shortest matching prefix wins; a missing child ends it with no
                // match.
                for (int i2 = 1; i2 < str.length(); i2++) {
                    char charAt = str.charAt(i2);
                    if (charAt >= '0' && charAt <= '9') {
                        node = node.getChild(charAt - 48);
                        if (node == null) {
                            break;
                        }
                        if (node instanceof DiffEntry) {
                            diffEntry = (DiffEntry) node;
                            break;
                        }
                    }
                }
            }
            if (diffEntry == null) {
                return null;
            }
            // The region database is read from its file only on first use and kept in
            // diffEntry.value for later lookups; if the read yields null, the next call reads
            // again.
            CompiledDb db = (CompiledDb) diffEntry.value;
            if (db == null) {
                diffEntry.value = OciDbFiles.readRegionFile(new File(file, (String) diffEntry.key));
                db = (CompiledDb) diffEntry.value;
            }
            // The timing covers the trie walk and any file read.
            Log.e("OCINumberInfoService", "Read file - Duration: " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
            return db;
        }
        return null;
    }

    /**
     * Prefers the stable label over the update label; null when neither record is loaded.
     */
    public String getVersionString() {
        if (stableInfo != null) {
            return stableInfo.label_;
        }
        if (updateInfo != null) {
            return updateInfo.label_;
        }
        return null;
    }

    /**
     * A stable label is parsed as yyyy-MM-dd-HH-mm in UTC and shown as the locale's short date
     * (style 3) plus a time whose pattern follows the device's 12- or 24-hour setting; an
     * unparseable label is returned as is.
     */
    public String getFormattedDataDate() {
        String str;
        if (stableInfo != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar instance = Calendar.getInstance();
            try {
                instance.setTime(simpleDateFormat.parse(stableInfo.label_));
                if (DateFormat.is24HourFormat(context)) {
                    str = "Hm";
                } else {
                    str = "hm";
                }
                String bestDateTimePattern = DateFormat.getBestDateTimePattern(context.getApplicationContext().getResources().getConfiguration().locale, str);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(bestDateTimePattern, context.getApplicationContext().getResources().getConfiguration().locale);
                StringBuilder sb = new StringBuilder();
                sb.append(java.text.DateFormat.getDateInstance(3, context.getApplicationContext().getResources().getConfiguration().locale).format(instance.getTime()));
                sb.append(" ");
                sb.append(simpleDateFormat2.format(instance.getTime()));
                return sb.toString();
            } catch (ParseException e) {
                return stableInfo.label_;
            }
        } else if (updateInfo == null) {
            return null;
        } else {
            // An update label holds only yyyy-MM-dd; one day is added (field 5 is the day of
            // month) and only the short date is shown, matching updateVersionMillis.
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            simpleDateFormat3.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar instance2 = Calendar.getInstance();
            try {
                instance2.setTime(simpleDateFormat3.parse(updateInfo.label_));
                instance2.add(5, 1);
                return java.text.DateFormat.getDateInstance(3, context.getApplicationContext().getResources().getConfiguration().locale).format(instance2.getTime());
            } catch (ParseException e2) {
                return updateInfo.label_;
            }
        }
    }

    public static boolean hasValidVersion() {
        Long l = versionTimeMillis;
        return (l == null || l.longValue() == -1) ? false : true;
    }

    /**
     * Returns null for invalid or too-short input, for text Long.parseLong rejects, and when
     * neither set resolves the number.
     */
    public OciCacheEntry queryNumberInfo(String str) {
        // 1: international number with '+', 2: star code, 3: any other number
        int detectQueryType;
        boolean isNumberValid = isNumberValid(str);
        if (isNumberValid) {
            int length = str.length();
            // Only '+' numbers longer than seven characters count as international; "+12345"
            // (length 6) falls to the last branch and becomes type 3, while a lone "*" or a single
            // character gives 0.
            if (length > 7 && str.charAt(0) == '+') {
                detectQueryType = 1;
            } else if (str.charAt(0) == '*') {
                if (length >= 2) {
                    detectQueryType = 2;
                } else {
                    detectQueryType = 0;
                }
            } else {
                if (length >= 2) {
                    detectQueryType = 3;
                } else {
                    detectQueryType = 0;
                }
            }
        } else {
            detectQueryType = 0;
        }
        if (detectQueryType == 0) {
            return null;
        }
        // The stable set is searched first, and its record wins whenever it resolves.
        CompiledDb readRegionData = readRegionData(str, detectQueryType, stableInfo, stableIndex, localDataDir);
        long number;
        try {
            // After an optional leading '*' is dropped, spaces, parentheses, hyphens and '#' are
            // removed, and Long.parseLong accepts a leading '+', so "+49 (30) 12-34" becomes
            // 49301234. Characters isNumberValid allows but this leaves in, such as ',', ';', 'N',
            // '/' or '.', make the parse throw and the query return null.
            number = Long.parseLong((str.charAt(0) == '*' ? str.substring(1) : str).replaceAll("[ ()\\-#]", ""));
        } catch (Exception e) {
            Log.e("OCINumberInfoService", "Parse number error: Exception=" + e.getMessage());
            return null;
        }
        if (readRegionData != null) {
            try {
                // Any exception here is logged and the search falls through to the update set.
                OciCacheEntry fromRecord = OciCacheEntry.fromRecord(readRegionData, readRegionData.getStats().getEntry(number));
                Log.e("OCINumberInfoService", "UpdateDB found: " + fromRecord.toString());
                return fromRecord;
            } catch (Exception e) {
                Log.e("OCINumberInfoService", "Search number UpdateDB error: regionPhonesCount=" + (readRegionData.getStats() != null ? readRegionData.getStats().getEntries().size() : -1) + ", Exception=" + e.getMessage());
            }
        }
        // Reached only when the stable set had no region for the number or its lookup threw; an
        // exception here ends the query with null.
        CompiledDb readRegionData2 = readRegionData(str, detectQueryType, updateInfo, updateIndex, updateDataFile);
        if (readRegionData2 != null) {
            try {
                OciCacheEntry fromRecord2 = OciCacheEntry.fromRecord(readRegionData2, readRegionData2.getStats().getEntry(number));
                Log.e("OCINumberInfoService", "StableDB found: " + fromRecord2.toString());
                return fromRecord2;
            } catch (Exception e2) {
                Log.e("OCINumberInfoService", "Search number StableDB error: regionPhonesCount=" + (readRegionData2.getStats() != null ? readRegionData2.getStats().getEntries().size() : -1) + ", Exception=" + e2.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * The second argument to OciDbFiles is true for the update set and false for the stable set;
     * the trie is rebuilt from the freshly read index.
     */
    public void loadUpdateData() {
        updateInfo = OciDbFiles.readDbVersion(context, true, false);
        updateSource = OciDbFiles.readDbIndex(context, true, false);
        // Runs before the stable set is reloaded, so at construction it may see a stale or null
        // stable record; loadStableData recomputes it, which is why the constructor loads update
        // before stable.
        updateVersionMillis();
        updateIndex = new UpdateDiff(updateSource);
        // The data file is named from the update label, so it stays null when no update record was
        // read.
        updateDataFile = updateInfo != null ? OciDbFiles.getDbFile(context, true, updateInfo.label_) : null;
    }

    public void loadStableData() {
        stableInfo = OciDbFiles.readDbVersion(context, false, false);
        stableSource = OciDbFiles.readDbIndex(context, false, false);
        updateVersionMillis();
        stableIndex = new UpdateDiff(stableSource);
        // The region directory does not depend on the label but is set only when a stable record
        // exists.
        localDataDir = stableInfo != null ? OciDbFiles.getAccumulativeDir(context) : null;
    }

    /**
     * Returns false and changes nothing while DatabaseUpdater.running is set. Otherwise it deletes
     * the cache directory and empties both sets; with the records null, readRegionData returns
     * null for every query until the sets are reloaded. currentInfo, fallbackInfo, dataVersion and
     * the settings fields are left as they are.
     */
    public boolean reset() {
        if (DatabaseUpdater.running) {
            return false;
        }
        FileUtils.deleteRecursively(OciDbFiles.getCacheDir(context));
        updateIndex = new UpdateDiff();
        updateInfo = null;
        updateSource = null;
        updateDataFile = null;
        stableIndex = new UpdateDiff();
        stableInfo = null;
        stableSource = null;
        localDataDir = null;
        versionTimeMillis = null;
        return true;
    }

    /**
     * Follows the same rules as getFormattedDataDate: a stable label gives its own UTC minute, an
     * update label gives the start of the following day, and a parse failure or no record leaves
     * null.
     */
    public void updateVersionMillis() {
        Calendar instance;
        versionTimeMillis = null;
        if (stableInfo != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            instance = Calendar.getInstance();
            try {
                instance.setTime(formatter.parse(stableInfo.label_));
                versionTimeMillis = Long.valueOf(instance.getTimeInMillis());
            } catch (ParseException e) {
                versionTimeMillis = null;
            }
        } else if (updateInfo != null) {
            SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            fullFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            instance = Calendar.getInstance();
            try {
                instance.setTime(fullFormatter.parse(updateInfo.label_));
                instance.add(Calendar.DAY_OF_MONTH, 1);
                versionTimeMillis = Long.valueOf(instance.getTimeInMillis());
            } catch (ParseException e2) {
                versionTimeMillis = null;
            }
        }
    }

    /**
     * Accepts only digits and + * # space , ; N ( ) / . - characters; null or empty input is
     * rejected.
     */
    private boolean isNumberValid(String number) {
        if (number == null || number.length() == 0) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!(c >= '0' && c <= '9' || c == '+' || c == '*' || c == '#' ||
                    c == ' ' || c == ',' || c == ';' || c == 'N' ||
                    c == '(' || c == ')' || c == '/' || c == '.' || c == '-')) {
                return false;
            }
        }
        return true;
    }
}
