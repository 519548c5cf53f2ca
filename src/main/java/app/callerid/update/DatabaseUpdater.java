/*
 * Checks an update server for newer phone-number database data, then downloads and applies it in
 * two phases: a full replacement of the base data set, followed by accumulative region files
 * merged through OciCache.stableIndex. runUpdate drives the whole process. It queries the server
 * through fetchVersionInfo and buildUrl, downloads through OciWebUtils, rejects any alias that
 * resolves outside its target directory with isInside, and reports progress through
 * showNotification. State is shared through static OciCache fields, which are reloaded after each
 * phase, and through marker files and SharedPreferences entries that let an interrupted download
 * resume or wait for user consent. The static context must be set by getInstance or the
 * constructor before any instance method runs.
 */
package app.callerid.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import http.HttpResponse;

import app.fenvivex.OciDbFiles;
import app.fenvivex.OciNotifications;
import app.fenvivex.OciWebUtils;

import app.trie.DiffEntry;
import app.trie.UpdateDiff;

import app.proto.phone.CompiledDb;
import app.proto.phone.LongKeyedMap;
import app.proto.phone.PhoneMetadata;
import app.proto.phone.SettingsRecord;
import app.proto.phone.StatsRecord;

import app.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import ru.lanlaren.acontactnextdonateedition.R;
import ru.lanlaren.offlinecallerid.data.OCIUpdateService;
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;

public class DatabaseUpdater {

    /**
     * Static and shared by every instance; each method reads it for preferences, files, strings
     * and system services, so the last constructor call decides which Context they all use.
     */
    public static Context context = null;
    public static DatabaseUpdater instance = null;
    public static boolean running = false;

    /**
     * Overwrites the shared static context even when a singleton already exists.
     */
    public DatabaseUpdater(Context ctx){
        context = ctx;
    }
    /**
     * Lazily creates a single instance under the class lock; later calls return it unchanged and
     * ignore their ctx argument.
     */
    public static synchronized DatabaseUpdater getInstance(Context ctx){
        if (instance == null){
            instance =  new DatabaseUpdater(ctx);
        }
        return instance;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * Appending the separator matters: with base "/d/db", the path "/d/db2/x" fails the test,
     * while "/d/db/x" passes. An IOException from resolving either path counts as outside.
     */
    private static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Strips at most one leading slash, so "/getstablefile" and "getstablefile" both become the
     * base plus "getstablefile". The base comes from a JVM system property and falls back to a
     * built-in default.
     */
    public String buildUrl(String suffix, boolean isStable) {
        if (suffix.startsWith("/")) {
            suffix = suffix.substring(1);
        }
        return System.getProperty("oci.updates.url", "https://updates.example/reviews/") + suffix;
    }
    //спрашиваем у сервера, есть ли новая версия
    public HttpResponse fetchVersionInfo(String version, boolean isStable) {
        // The version is appended as a raw query value; runUpdate treats a null response as a
        // network failure.
        String requestUrl = buildUrl(isStable ? "hasnewstableversion" : "hasnewaccumulativeversion", isStable) + "?version=" + version;
        return OciWebUtils.fetchText(requestUrl);
    }

    //проверяем, пора ли обновлять базу данных
    public static boolean isUpdateDue() {
        // Decides from the cached labels alone, without contacting the server. stableInfo is
        // checked first, so updateInfo only matters when stableInfo is null, and having neither
        // means an update is due.
        SimpleDateFormat dateFormat;
        if (OciCache.stableInfo != null) {
            String dateString = OciCache.stableInfo.label_;
            // Minute-precision label read in UTC: a label of 10:00 becomes due only after 11:00
            // UTC.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar lastUpdateCal = Calendar.getInstance();
            try {
                lastUpdateCal.setTime(dateFormat.parse(dateString));
                lastUpdateCal.add(10, 1); // add one hour
                boolean updateNeeded = lastUpdateCal.getTime().before(Calendar.getInstance().getTime());
                return updateNeeded;
            } catch (ParseException e) {
                return true; // suspicious, ask for update
            }
        } else if (OciCache.updateInfo != null) {
            String dateString = OciCache.updateInfo.label_;
            // Day-precision label read in UTC: a label for some day at midnight becomes due only
            // after 01:00 UTC on the following day.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar lastUpdateCal = Calendar.getInstance();
            try {
                lastUpdateCal.setTime(dateFormat.parse(dateString));
                lastUpdateCal.add(5, 1); // add one day
                lastUpdateCal.add(10, 1); // and one hour
                boolean updateNeeded = lastUpdateCal.getTime().before(Calendar.getInstance().getTime());
                return updateNeeded;
            } catch (ParseException e) {
                return true; // suspicious, ask for update
            }
        }
        return true;
    }


    /**
     * Hands the work to OCIUpdateService through an explicit intent; the service is expected to
     * act on the "check_and_update" action and the automatic flag.
     */
    public void startUpdateService(boolean isAutomatic){
        Intent intent = new Intent(context, OCIUpdateService.class);
        intent.setAction("check_and_update");
        intent.putExtra("is_automatic",isAutomatic);
        context.startService(intent);
    }



    //выполняем обновление базы данных
    public int runUpdate(OciCache cache, OCIUpdateWorker oci_update_worker, boolean isAutomatic) {
        // Returns 0 when nothing was applied or a step failed, 2 when a full download is waiting
        // for user approval, and 1 otherwise. A 1 is also returned when the server gave an
        // unexpected answer and nothing was downloaded. The base phase reads OciCache.updateInfo
        // and the accumulative phase reads OciCache.stableInfo.
        SettingsRecord stableSettings = OciCache.updateInfo;
        boolean hasNewStable = stableSettings == null; //если наша база данных пустая
        boolean checkAccumulative = hasNewStable;
        // With no local base record, the server is not asked: both phases run unconditionally.
        if (!hasNewStable) {
            HttpResponse httpResponse = fetchVersionInfo(stableSettings.label_, true);
            if (httpResponse == null) {
                return 0;
            }
            if (204 == httpResponse.code) {
                return 0;
            }
            // Body "1" runs both phases, "0" runs only the accumulative phase. Any other 200 body
            // or any other status code leaves both flags false, so control skips to writing the
            // last-check file and returns 1.
            if (200 == httpResponse.code) {
                if ("1".equals(httpResponse.body)) {
                    hasNewStable = true;
                    checkAccumulative = true;
                } else if ("0".equals(httpResponse.body)) {
                    checkAccumulative = true;
                }
            }
        }

        //загружаем новую стабильную базу данных
        if (hasNewStable) {
            // The server-reported size gates the full download. A non-200 status or a body that
            // does not parse as a long leaves length at 0, which ends the run with 0.
            HttpResponse httpResponse = OciWebUtils.fetchText(buildUrl("getstabledbsize", true));
            if (httpResponse == null) {
                return 0;
            }
            if (204 == httpResponse.code) {
                return 0;
            }
            long length = 0;
            if (200 == httpResponse.code) {
                try {
                    length = Long.parseLong(httpResponse.body);
                } catch (Exception ex) {
                    length = 0;
                }
            }
            //если размер базы данных на сервере = 0
            if (0 == length) {
                return 0;
            }
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Saved before the consent check so the notification below, and any later UI, can show
            // the size of the pending download.
            pref.edit().putLong("oci_full_update_db_size", length).commit();
            // Automatic runs never start a full download until the user has enabled it. Instead a
            // request flag is stored, a consent notification is posted, and 2 is returned. Manual
            // runs skip this branch.
            if (isAutomatic && !pref.getBoolean("oci_full_update_db_enabled", false)) {
                pref.edit().putBoolean("oci_full_update_db_request", true).commit();
                //вывод сообщения
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    Notification.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (mNotificationManager.getNotificationChannel("ocidownload") == null) {
                            String channelName = context.getString(R.string.oci_download_updates);
                            // Importance 3 with sound, lights, vibration and badge all off; the
                            // channel is created only once and reused afterwards.
                            NotificationChannel notificationChannel = new NotificationChannel("ocidownload", channelName, 3);
                            notificationChannel.setDescription(channelName);
                            notificationChannel.enableVibration(false);
                            notificationChannel.enableLights(false);
                            notificationChannel.setShowBadge(false);
                            notificationChannel.setSound(null, null);
                            mNotificationManager.createNotificationChannel(notificationChannel);
                        }
                        mBuilder = new Notification.Builder(context, "ocidownload");
                    } else {
                        mBuilder = new Notification.Builder(context);
                    }
                    mBuilder.setSmallIcon(R.drawable.ic_baseline_cloud_download_24);
                    mBuilder.setOngoing(true);
                    mBuilder.setContentTitle(Html.fromHtml(context.getString(R.string.oci_db_updating)));
                    mBuilder.setContentText(Html.fromHtml(context.getString(R.string.oci_full_update_request)));
                    long len = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getLong("oci_full_update_db_size", 0);
                    // Rounds the size up to whole megabytes. 5,500,000 bytes gives 5 + 1 = 6; 40
                    // is shown only when the stored size reads back as 0.
                    long len_mb = 40;
                    if (len != 0) {
                        len_mb = 1 + len / (1024
                                * 1024); //TODO перепроверить что размер увеличивается не на 1 а в 1
                    }
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(context.getString(R.string.oci_full_update_request, String.valueOf(len_mb)))));
                    mBuilder.setCategory("service");
                    mBuilder.setPriority(0);
                    mBuilder.setAutoCancel(true);
                    Intent yesIntent = new Intent("oci_update_db_request");
                    yesIntent.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),"ru.lanlaren.acontactnext.MainActivity"));
                    yesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // All three PendingIntents share request code 0 with FLAG_CANCEL_CURRENT, but
                    // their actions differ, so Intent.filterEquals keeps them distinct and none
                    // cancels another. The content tap sends "oci_update_db_request", Yes sends
                    // "oci_update_db_start" and No sends "oci_update_db_later", all to the same
                    // activity in a new cleared task.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, yesIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Intent yesIntent1 = new Intent("oci_update_db_start");
                    yesIntent1.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),"ru.lanlaren.acontactnext.MainActivity"));
                    yesIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent resultPendingIntent1 = PendingIntent.getActivity(context, 0, yesIntent1, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Intent yesIntent2 = new Intent("oci_update_db_later");
                    yesIntent2.setComponent(new ComponentName(context.getApplicationContext().getPackageName(),"ru.lanlaren.acontactnext.MainActivity"));
                    yesIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent resultPendingIntent2 = PendingIntent.getActivity(context, 0, yesIntent2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.addAction(android.R.drawable.ic_media_play, context.getString(android.R.string.yes), resultPendingIntent1);
                    mBuilder.addAction(android.R.drawable.ic_media_pause, context.getString(android.R.string.no), resultPendingIntent2);
                    // Uses a different ID from the progress notifications posted by
                    // showNotification (10101), so the consent prompt is not replaced by them.
                    mNotificationManager.notify(10102, mBuilder.build());
                }
                return 2;
            }
            String msg = context.getString(R.string.oci_downloading_data);
            showNotification(oci_update_worker, OciNotifications.buildNotification(context, msg, "version"));
            boolean downloaded = false;
            // Each download stage deletes what it has staged so far on failure: first the version
            // record, then the index, then the current data file. A failed run therefore leaves
            // only fully downloaded data files and the resume marker.
            File versionFile = OciDbFiles.getVersionFile(context, true, true);
            if (OciWebUtils.downloadFile(buildUrl("getstableversion", true), versionFile)) {
                SettingsRecord settingsRecord = OciDbFiles.readDbVersion(context, true, true);
                if (settingsRecord == null) {
                    versionFile.delete();
                } else {
                    showNotification(oci_update_worker, OciNotifications.buildNotification(context, msg, "index"));
                    File newIndexFile = OciDbFiles.getIndexFile(context, true, true);
                    if (!OciWebUtils.downloadFile(buildUrl("getstableindex", true), newIndexFile)) {
                        versionFile.delete();
                    } else {
                        PhoneMetadata newIndex = OciDbFiles.readDbIndex(context, true, true);
                        if (newIndex == null) {
                            versionFile.delete();
                            newIndexFile.delete();
                        } else {
                            // All data files for this version go into a directory named after the
                            // downloaded label, separate from the directory of the version
                            // currently in use.
                            File stableDir = OciDbFiles.getDbFile(context, true, settingsRecord.label_);
                            final int totalFiles = newIndex.aliases_.size();
                            //если прервалась загрузка этой же версии, докачиваем только недостающие файлы
                            boolean isResume;
                            // The temp stable marker holds the label of a full download in
                            // progress. A matching label means files already on disk are reused. A
                            // different label means an abandoned download of another version,
                            // whose directory and marker are deleted before starting afresh.
                            String resumeVersion = FileUtils.readText(OciDbFiles.getTempStableDbFile(context));
                            if (resumeVersion == null) {
                                isResume = false;
                            } else if (resumeVersion.equals(settingsRecord.label_)) {
                                isResume = true;
                            } else {
                                FileUtils.deleteRecursively(OciDbFiles.getDbFile(context, true, resumeVersion));
                                OciDbFiles.getTempStableDbFile(context).delete();
                                isResume = false;
                            }
                            if (!isResume) {
                                // Written before any data file is fetched, so an interruption at
                                // any point leaves the marker for the next run to resume from.
                                FileUtils.writeText(OciDbFiles.getTempStableDbFile(context), settingsRecord.label_);
                            }
                            // Starting 500 ms in the past makes the first file show progress at
                            // once; after that, progress is posted at most once every 500 ms.
                            long lastUpdateTime = System.currentTimeMillis() - 500;
                            int currentFile = 0;
                            downloaded = true;
                            Iterator<String> it = newIndex.aliases_.iterator();
                            while (it.hasNext()) {
                                String value = it.next();
                                currentFile++;
                                long now = System.currentTimeMillis();
                                if (now - lastUpdateTime >= 500) {
                                    showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, msg, value, currentFile, totalFiles, false));
                                    lastUpdateTime = now;
                                }
                                File output = new File(stableDir, value);
                                // An alias such as "../x" would land outside the version
                                // directory, so the whole download is abandoned and the staged
                                // version and index files are removed.
                                if (!isInside(stableDir, output)) {
                                    versionFile.delete();
                                    newIndexFile.delete();
                                    downloaded = false;
                                    break;
                                }
                                // When resuming, only missing files are fetched; otherwise every
                                // file is downloaded. "+" is sent as %2B because a literal plus in
                                // a query string is decoded as a space.
                                if ((!isResume || !output.exists()) && !OciWebUtils.downloadFile(buildUrl("getstablefile", true) + "?file=" + value.replace("+", "%2B") + "&version=" + settingsRecord.label_, output)) {
                                    versionFile.delete();
                                    newIndexFile.delete();
                                    output.delete();
                                    downloaded = false;
                                    break;
                                }
                            }
                            // Commit order: clear the marker and staging files, save the new index
                            // and version as current, remove the previous version's directory,
                            // then reload. loadUpdateData runs before the accumulative directory
                            // is deleted, and loadStableData runs after it.
                            if (downloaded) {
                                OciDbFiles.getTempStableDbFile(context).delete();
                                versionFile.delete();
                                newIndexFile.delete();
                                OciDbFiles.saveDbIndex(context, true, false, newIndex);
                                OciDbFiles.saveDbVersion(context, true, false, settingsRecord);
                                if (stableSettings != null) {
                                    FileUtils.deleteRecursively(OciDbFiles.getDbFile(context, true, stableSettings.label_));
                                }
                                cache.loadUpdateData();
                                FileUtils.deleteRecursively(OciDbFiles.getAccumulativeDir(context));
                                cache.loadStableData();
                            }
                        }
                    }
                }
            }
            if (!downloaded) {
                return 0;
            }
            // Both consent flags are reset only after a successful full download, so a failed run
            // keeps any pending request.
            pref.edit().putBoolean("oci_full_update_db_enabled", false).commit();
            pref.edit().putBoolean("oci_full_update_db_request", false).commit();
        }
        if (checkAccumulative) {
            // Accumulative data is compared against OciCache.stableInfo, which the base phase may
            // have just reloaded.
            SettingsRecord accumulativeSettings = OciCache.stableInfo;
            boolean hasNewAccumulative = accumulativeSettings == null; //если наша база данных пустая
            if (!hasNewAccumulative) {
                HttpResponse getNewVersionResponse = fetchVersionInfo(accumulativeSettings.label_, false);
                if (getNewVersionResponse == null) {
                    return 0;
                }
                if (204 == getNewVersionResponse.code) {
                    return 0;
                }
                // Here only a 200 with body "1" means new data; any other 200 answer or other
                // status skips the phase and still counts as a successful check.
                if (200 == getNewVersionResponse.code && "1".equals(getNewVersionResponse.body)) {
                    hasNewAccumulative = true;
                }
            }
            if (hasNewAccumulative) {
                // Despite the getter's name, this is a single file holding a Java-serialized Set
                // of accumulative file names already applied. If it cannot be read, the set starts
                // empty, which forces the full reset below.
                File tempIndex = OciDbFiles.getProcessedDir(context);
                Set<String> tempIndexFiles = new HashSet();
                if (tempIndex.exists()) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(tempIndex);
                        try {
                            PhoneMetadata.parseFrom(fileInputStream);
                        } catch (Exception ignored) {
                        } finally {
                            fileInputStream.close();
                        }
                        fileInputStream = new FileInputStream(tempIndex);
                        ObjectInputStream ois = new ObjectInputStream(fileInputStream);
                        Set readFiles = (Set) ois.readObject();
                        ois.close();
                        tempIndexFiles = new HashSet(readFiles);
                    } catch (Exception e2) {
                        Log.e("OCIDBUtils", "Internal: readUpdateDBProcessedFile  Exception=" + e2.getMessage());
                        tempIndexFiles = new HashSet();
                    }
                }
                //проверяем, что все файлы текущего индекса на месте
                boolean tempDirValid = false;
                File tempDir = OciDbFiles.getAccumulativeDir(context);
                // The existing accumulative directory is valid only if every non-empty alias of
                // the current accumulative index is present there with a non-zero length. A null
                // index or null alias list counts as invalid.
                if (OciCache.stableSource != null && OciCache.stableSource.aliases_ != null) {
                    tempDirValid = true;
                    int totalFiles = OciCache.stableSource.aliases_.size();
                    long lastUpdateTime = System.currentTimeMillis() - 500;
                    int currentFile = 0;
                    Iterator<String> it = OciCache.stableSource.aliases_.iterator();
                    while (it.hasNext()) {
                        String value = it.next();
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }
                        currentFile++;
                        long now = System.currentTimeMillis();
                        if (now - lastUpdateTime >= 500) {
                            showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_data_verification), value, currentFile, totalFiles, false));
                            lastUpdateTime = now;
                        }
                        File tempFile = new File(tempDir, value);
                        if (!tempFile.exists() || 0 == tempFile.length()) {
                            tempDirValid = false;
                            break;
                        }
                    }
                }
                // An empty applied set cannot describe a complete directory, so it also forces the
                // reset. This is what happens after a failed save of the processed set at the end
                // of an earlier run.
                if (tempDirValid && tempIndexFiles.size() == 0) {
                    tempDirValid = false;
                }

                //если данные неполные, удаляем их и начинаем заново
                if (!tempDirValid || OciCache.stableInfo == null) {
                    if (OciCache.stableSource != null && OciCache.stableSource.aliases_ != null) {
                        int totalFiles = OciCache.stableSource.aliases_.size();
                        long lastUpdateTime = System.currentTimeMillis() - 500;
                        int currentFile = 0;
                        Iterator<String> it = OciCache.stableSource.aliases_.iterator();
                        while (it.hasNext()) {
                            String value = it.next();
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }
                            currentFile++;
                            long now = System.currentTimeMillis();
                            if (now - lastUpdateTime >= 500) {
                                showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_data_correction), value, currentFile, totalFiles, false));
                                lastUpdateTime = now;
                            }
                            File tempFile = new File(tempDir, value);
                            if (tempFile.exists() && isInside(tempDir, tempFile)) {
                                tempFile.delete();
                            }
                        }
                    }
                    File oldIndexFile = OciDbFiles.getIndexFile(context, false, false);
                    if (oldIndexFile.exists()) {
                        oldIndexFile.delete();
                    }
                    File newVersionFile2 = OciDbFiles.getVersionFile(context, false, false);
                    if (newVersionFile2.exists()) {
                        newVersionFile2.delete();
                    }
                    File tempIndexProcessedFile = OciDbFiles.getProcessedDir(context);
                    if (tempIndexProcessedFile.exists()) {
                        tempIndexProcessedFile.delete();
                    }
                    cache.loadStableData();
                    tempIndexFiles = new HashSet();
                }
                String message = context.getString(R.string.oci_download_updates);
                showNotification(oci_update_worker, OciNotifications.buildNotification(context, message, "version"));
                boolean applied = false;
                File newVersionFile = OciDbFiles.getVersionFile(context, false, true);
                if (OciWebUtils.downloadFile(buildUrl("getaccumulativeversion", false), newVersionFile)) {
                    SettingsRecord settingsRecord = OciDbFiles.readDbVersion(context, false, true);
                    if (settingsRecord != null) {
                        showNotification(oci_update_worker, OciNotifications.buildNotification(context, message, "index"));
                        File newAccumulativeIndexFile = OciDbFiles.getIndexFile(context, false, true);
                        if (OciWebUtils.downloadFile(buildUrl("getaccumulativeindex", false), newAccumulativeIndexFile)) {
                            PhoneMetadata newAccumulativeIndex = OciDbFiles.readDbIndex(context, false, true);
                            if (newAccumulativeIndex != null) {
                                tempDir = OciDbFiles.getAccumulativeDir(context);
                                // processedFiles collects the names that need merging in this run:
                                // newly downloaded files plus files already on disk that the
                                // applied set does not list.
                                int totalFiles = newAccumulativeIndex.aliases_.size();
                                ArrayList<String> processedFiles = new ArrayList();
                                long lastUpdateTime = System.currentTimeMillis() - 500;
                                int currentFile = 0;
                                boolean downloaded = true;
                                Iterator<String> it = newAccumulativeIndex.aliases_.iterator();
                                while (it.hasNext()) {
                                    String value = it.next();
                                    currentFile++;
                                    long now = System.currentTimeMillis();
                                    if (now - lastUpdateTime >= 500) {
                                        showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, message, value, currentFile, totalFiles, false));
                                        lastUpdateTime = now;
                                    }
                                    File output = new File(tempDir, value);
                                    if (!isInside(tempDir, output)) {
                                        newVersionFile.delete();
                                        newAccumulativeIndexFile.delete();
                                        downloaded = false;
                                        break;
                                    }
                                    // A file already present and listed in the applied set is
                                    // neither downloaded again nor merged again. A file present
                                    // but unlisted is kept and merged without downloading.
                                    if (output.exists()) {
                                        //файл уже загружен и обработан ранее
                                        if (tempIndexFiles.contains(value)) {
                                            continue;
                                        }
                                    } else if (!OciWebUtils.downloadFile(buildUrl("getaccumulativefile", false) + "?file=" + value.replace("+", "%2B"), output)) {
                                        newVersionFile.delete();
                                        newAccumulativeIndexFile.delete();
                                        output.delete();
                                        downloaded = false;
                                        break;
                                    }
                                    processedFiles.add(value);
                                }
                                if (downloaded) {
                                    newVersionFile.delete();
                                    newAccumulativeIndexFile.delete();
                                    totalFiles = processedFiles.size();
                                    lastUpdateTime = System.currentTimeMillis() - 500;
                                    // OciCache.stableIndex must already exist; requireNonNull
                                    // throws when it is null. Its three node sets are reset here
                                    // and filled by addRecord from every merged record.
                                    UpdateDiff updateDiff = OciCache.stableIndex;
                                    Objects.requireNonNull(updateDiff);
                                    updateDiff.allNodes = new HashSet<>();
                                    updateDiff.pendingNodes = new HashSet<>();
                                    updateDiff.splitNodes = new HashSet<>();
                                    updateDiff.cacheDir = tempDir;
                                    currentFile = 0;
                                    it = processedFiles.iterator();
                                    while (it.hasNext()) {
                                        String value = it.next();
                                        currentFile++;
                                        long now = System.currentTimeMillis();
                                        if (now - lastUpdateTime >= 500) {
                                            showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_applying_updates), value, currentFile, totalFiles, false));
                                            lastUpdateTime = now;
                                        }
                                        File tempFile = new File(tempDir, value);
                                        if (tempFile.exists()) {
                                            // The name is recorded as applied before parsing, so a
                                            // file that fails to read is still listed and will not
                                            // be merged on later runs.
                                            tempIndexFiles.add(value);
                                            CompiledDb tempDb = OciDbFiles.readRegionFile(tempFile);
                                            if (tempDb != null) {
                                                for (StatsRecord sr : tempDb.getStats().getEntries().values()) {
                                                    int i2;
                                                    // Only bits 768 are inspected: 0 maps to 1, 512 to 2
                                                    // and 768 to 3, while 256 gives 0 and the record is
                                                    // skipped. The phone and type strings come from the
                                                    // file's string table at indexes timeouts_ and
                                                    // drops_, and a negative index yields null.
                                                    int action = sr.retries_ & 768;
                                                    if (action != 0) {
                                                        if (action != 512) {
                                                            i2 = 0;
                                                            if (action == 768) {
                                                                i2 = 3;
                                                            }
                                                        } else {
                                                            i2 = 2;
                                                        }
                                                    } else {
                                                        i2 = 1;
                                                    }
                                                    if (i2 != 0) {
                                                        String getPhone = sr.timeouts_ < 0 ? null : tempDb.getString(sr.timeouts_);
                                                        String phoneType = sr.drops_ < 0 ? null : tempDb.getString(sr.drops_);
                                                        updateDiff.addRecord(sr, i2, getPhone, phoneType);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    PhoneMetadata.Builder newAccumulativeIndexBuilder = PhoneMetadata.DEFAULT_INSTANCE.toBuilder();
                                    String indexName = settingsRecord.label_;
                                    PhoneMetadata newAccumulativeIndex2 = newAccumulativeIndexBuilder.edit();
                                    Objects.requireNonNull(newAccumulativeIndex2);
                                    Objects.requireNonNull(indexName);
                                    newAccumulativeIndex2.name_ = indexName;
                                    // The new alias list starts as a copy of the current
                                    // accumulative index and is then edited by the three node sets
                                    // in a fixed order. Removals come first, so a key that is also
                                    // in allNodes or pendingNodes is added back once its file is
                                    // saved.
                                    HashSet<String> files = new HashSet();
                                    if (OciCache.stableSource != null && OciCache.stableSource.aliases_ != null) {
                                        files.addAll(OciCache.stableSource.aliases_);
                                    }
                                    totalFiles = updateDiff.splitNodes.size();
                                    lastUpdateTime = System.currentTimeMillis() - 500;
                                    Iterator<DiffEntry> it2 = updateDiff.splitNodes.iterator();
                                    currentFile = 0;
                                    while (it2.hasNext()) {
                                        DiffEntry entry = it2.next();
                                        final String value = (String) entry.key;
                                        currentFile++;
                                        long now = System.currentTimeMillis();
                                        if (now - lastUpdateTime >= 500) {
                                            showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_deleting_data), value, currentFile, totalFiles, false));
                                            lastUpdateTime = now;
                                        }
                                        String str3 = (String) entry.key;
                                        File file = new File(tempDir, str3);
                                        // The file is deleted only if it resolves inside the
                                        // accumulative directory; the name leaves the alias list
                                        // either way.
                                        if (file.exists() && isInside(tempDir, file)) {
                                            file.delete();
                                        }
                                        files.remove((String) entry.key);
                                    }
                                    totalFiles = updateDiff.allNodes.size();
                                    lastUpdateTime = System.currentTimeMillis() - 500;
                                    currentFile = 0;
                                    for (DiffEntry ad : updateDiff.allNodes) {
                                        final String value = (String) ad.key;
                                        currentFile++;
                                        long now = System.currentTimeMillis();
                                        if (now - lastUpdateTime >= 500) {
                                            showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_adding_data), value, currentFile, totalFiles, false));
                                            lastUpdateTime = now;
                                        }
                                        // Each entry is rebuilt into a CompiledDb from its stats
                                        // map and names, then the entry's working data is cleared.
                                        // The new file replaces any old one, and the alias is kept
                                        // only if the save succeeded inside the directory.
                                        CompiledDb.Builder compiledDB = CompiledDb.DEFAULT_INSTANCE.toBuilder();
                                        LongKeyedMap value1 = ad.data.build();
                                        CompiledDb compiledDb2 = compiledDB.edit();
                                        Objects.requireNonNull(compiledDb2);
                                        compiledDb2.stats = value1;
                                        compiledDB.putAllStrings(ad.names);
                                        ad.value = compiledDB.build();
                                        ad.clear();
                                        String str2 = (String) ad.key;
                                        File file2 = new File(tempDir, str2);
                                        boolean inside = isInside(tempDir, file2);
                                        if (inside && file2.exists()) {
                                            file2.delete();
                                        }
                                        if (inside && OciDbFiles.saveRegionFile(file2, (CompiledDb) ad.value)) {
                                            files.add((String) ad.key);
                                        } else {
                                            files.remove((String) ad.key);
                                        }
                                    }
                                    // Same rebuild-and-save as allNodes, applied to the pending
                                    // entries.
                                    totalFiles = updateDiff.pendingNodes.size();
                                    lastUpdateTime = System.currentTimeMillis() - 500;
                                    final Iterator<DiffEntry> it3 = updateDiff.pendingNodes.iterator();
                                    currentFile = 0;
                                    while (it3.hasNext()) {
                                        DiffEntry entry = it3.next();
                                        String value = (String) entry.key;
                                        currentFile++;
                                        long now = System.currentTimeMillis();
                                        if (now - lastUpdateTime >= 500) {
                                            showNotification(oci_update_worker, OciNotifications.buildProgressNotification(context, context.getString(R.string.oci_updating_data), value, currentFile, totalFiles, false));
                                            lastUpdateTime = now;
                                        }
                                        CompiledDb.Builder compiledDB = CompiledDb.DEFAULT_INSTANCE.toBuilder();
                                        LongKeyedMap value2 = entry.data.build();
                                        CompiledDb compiledDb3 = compiledDB.edit();
                                        Objects.requireNonNull(compiledDb3);
                                        compiledDb3.stats = value2;
                                        compiledDB.putAllStrings(entry.names);
                                        entry.value = compiledDB.build();
                                        entry.clear();
                                        String str = (String) entry.key;
                                        File file = new File(tempDir, str);
                                        boolean inside = isInside(tempDir, file);
                                        if (inside && file.exists()) {
                                            file.delete();
                                        }
                                        if (inside && OciDbFiles.saveRegionFile(file, (CompiledDb) entry.value)) {
                                            files.add((String) entry.key);
                                        } else {
                                            files.remove((String) entry.key);
                                        }
                                    }
                                    newAccumulativeIndexBuilder.addAllAliases(files);

                                    // Label, code, count and timestamp come from the downloaded
                                    // version record. enabled_, hidden_ and deprecated_ come from
                                    // the rule flags gathered in updateDiff, and priority_ is the
                                    // number of aliases in the rebuilt index.
                                    SettingsRecord.Builder newSettingsBuilder = SettingsRecord.DEFAULT_INSTANCE.toBuilder();
                                    String str = settingsRecord.label_;
                                    SettingsRecord settingsRecord3 = newSettingsBuilder.edit();
                                    Objects.requireNonNull(settingsRecord3);
                                    Objects.requireNonNull(str);
                                    settingsRecord3.label_ = str;
                                    boolean z = updateDiff.hasPlusRule;
                                    newSettingsBuilder.edit().enabled_ = z;
                                    int i = settingsRecord.code_;
                                    newSettingsBuilder.edit().code_ = i;
                                    i = settingsRecord.count_;
                                    newSettingsBuilder.edit().count_ = i;
                                    z = updateDiff.hasStarRule;
                                    newSettingsBuilder.edit().hidden_ = z;
                                    z = updateDiff.hasShortRule;
                                    newSettingsBuilder.edit().deprecated_ = z;
                                    long j = settingsRecord.timestamp_;
                                    newSettingsBuilder.edit().timestamp_ = j;
                                    i = newAccumulativeIndexBuilder.edit().aliases_.size();
                                    newSettingsBuilder.edit().priority_ = i;
                                    OciDbFiles.saveDbIndex(context, false, false, newAccumulativeIndexBuilder.build());
                                    OciDbFiles.saveDbVersion(context, false, false, newSettingsBuilder.build());
                                    // Persists the applied set, now including this run's files. A
                                    // failure is only logged; on the next run the missing file
                                    // makes the set empty, which triggers the full reset.
                                    try {
                                        File tempFile8 = OciDbFiles.getProcessedDir(context);
                                        if (!tempFile8.getParentFile().exists()) {
                                            tempFile8.getParentFile().mkdirs();
                                        }
                                        if (tempFile8.exists()) {
                                            tempFile8.delete();
                                        }
                                        FileOutputStream fs = new FileOutputStream(tempFile8);
                                        ObjectOutputStream os = new ObjectOutputStream(fs);
                                        os.writeObject(tempIndexFiles);
                                        os.close();
                                        fs.close();
                                    } catch (Exception e4) {
                                        Log.e("OCIDBUtils", "Internal: saveUpdateDBProcessedFile Exception=" + e4.getMessage());
                                    }
                                    // Drops the references to this run's node sets and directory
                                    // so updateDiff does not hold them after the merge; the cache
                                    // reload follows.
                                    updateDiff.cacheDir = null;
                                    updateDiff.allNodes = null;
                                    updateDiff.pendingNodes = null;
                                    updateDiff.splitNodes = null;
                                    cache.loadStableData();
                                    applied = true;
                                }
                            } else {
                                newVersionFile.delete();
                                newAccumulativeIndexFile.delete();
                            }
                        } else {
                            newVersionFile.delete();
                        }
                    } else {
                        newVersionFile.delete();
                    }
                }
                if (!applied) {
                    return 0;
                }
                // No time zone is set here, so the stamp is written in the device's default zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
                FileUtils.writeText(new File(OciDbFiles.getCacheDir(context), "lastdate"), dateFormat.format(Calendar.getInstance().getTime()));
            }
        }
        // Reached on every path that does not return early, including runs where the server
        // reported nothing new.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
        FileUtils.writeText(OciDbFiles.getLastCheckFile(context), dateFormat.format(Calendar.getInstance().getTime()));
        return 1;
    }

    /**
     * Status 2 passes through untouched. Otherwise the cache's version string is compared
     * lexicographically with version: when it sorts after version, or version is null, a reset
     * broadcast is sent and a completion notification is shown. A null cache version does neither.
     */
    public int onVersionChecked(OciCache cache, String version, int status, OCIUpdateWorker oci_update_worker) {
        if (status == 2) {
            return 2;
        }
        String str = cache.getVersionString();
        if (!(str == null || (version != null && str.compareTo(version) <= 0))) {
            if (OciCache.packageName != null) {
                // setPackage limits delivery to that one package; a failure to send is logged and
                // does not change the returned status.
                Intent intent = new Intent("ru.lanlaren.ocireset");
                intent.setPackage(OciCache.packageName);
                intent.putExtra("command", "reset");
                try {
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("OCINumberInfoDB", e.toString());
                }
            }
            String description = cache.getFormattedDataDate();
            Log.e("OCINumberInfoDB", "DB Update to version " + str + " (" + description + ")");
            // The completion notification needs a formatted data date; without one, only the log
            // line is written.
            if (description != null) {
                showNotification(oci_update_worker, OciNotifications.buildNotification(context, context.getString(R.string.oci_db_management_update_finished), context.getString(R.string.oci_db_management_update_result, description)));
            }
        }
        return status;
    }


    /**
     * Inside a worker, each notification becomes the worker's foreground notification, and get()
     * blocks until that is applied; any Throwable is logged and ignored. Outside a worker,
     * notifications go to the system under one fixed ID, so each progress update replaces the
     * previous one, and a null notification is skipped.
     */
    public final void showNotification(OCIUpdateWorker oci_update_worker, Notification notification) {
        Context applicationContext = context;
        if (oci_update_worker != null) {
            try {
                oci_update_worker.setForegroundAsync(OciNotifications.createForegroundInfo(notification)).get();
            } catch (Throwable th) {
                Log.e("FgLW", "Something bad happened", th);
            }
        } else if (notification != null) {
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.notify(10101, notification);
            }
        }
    }

}
