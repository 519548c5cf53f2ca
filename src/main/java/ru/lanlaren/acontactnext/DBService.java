/*
 * Keeps the app present in the status bar: an ongoing launcher notification with quick-call
 * contact widgets and a per-day call statistics panel, and a missed-call notification listing new
 * missed entries of the system call log joined with the app's call database. Broadcast commands
 * reach CommandReceiver and start intents reach onStartCommand; both route into setForegroundState
 * and the show or update methods, which build content through buildNotification. Below API 26
 * notification 101 carries either kind; from API 26 missed calls use 102. onCreate also starts
 * recorder-folder watchers and loads the native speech library and model that
 * startSpeechRecognizer needs.
 */
package ru.lanlaren.acontactnext;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.ibm.icu.impl.ICUBinary;

import badge.ComponentToggler;
import app.files.FileUtils;
import app.files.PhoneNumbers;
import app.files.PreferenceHelper;
import app.settings.HtmlBuilder;
import app.model.CallCounter;
import app.model.ContactWidgetSettings;
import app.model.NullSafePreferences;
import app.callfilter.web.PhoneNumberUtils2;
import app.cis.ReviewCacheUpdater;
import app.callback.ContactRecord;
import speech.SpeechRecognizer;
import util.TextJoiner;
import compat.ApiCheck;
import app.settings.ErrorLogger;
import text.TextBuilder;
import unnamed.TextConcat;
import app.settings.CallRecordingObserver;
import app.settings.ContactUtils;
import app.settings.ErrorMessages;
import i6.ExceptionLogger;
import app.settings.FileMoveObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.kaldi.Model;

/**
 * Android service that owns the status bar notifications, the shared ContactsDatabase handle, the
 * photo loader and the speech recognizer; as a ContactRecord it also receives the recognizer's
 * result, error and timeout callbacks at the end of the class.
 */
public class DBService extends Service implements ContactRecord {
    /**
     * True only after onCreate has copied and System.load-ed the native recognizer library;
     * together with modelLoaded it gates startSpeechRecognizer and stopSpeechRecognizer.
     */
    public static boolean kaldiLoaded;
    /**
     * Reset to false whenever a VoiceModelLoader is constructed and set to true in its
     * onPostExecute only when a model object was created, so recognition cannot start while a load
     * is in progress.
     */
    public static boolean modelLoaded;
    /**
     * Filled on the first findCurrentApplication call and reused afterwards; never cleared.
     */
    public static Context appContext;
    /**
     * Cached channel title for the launcher channel; getNotificationTitle refills it when empty,
     * onCreate sets it eagerly.
     */
    public static String launcherTitle;
    /**
     * Cached channel title for the missed-calls channel, filled the same way as launcherTitle.
     */
    public static String missedCallsTitle;
    /**
     * Display names for SIM slots 0..69, written by loadPreferences; buildNotification reads index
     * slot-1 for a call whose stored slot is 1..69.
     */
    public static String[] simSlotNames = new String[70];
    /**
     * This and the following status flags are written by loadPreferences and decide which counter
     * rows of the statistics panel are visible and filled.
     */
    public boolean outgoingBusyEnabled;
    public boolean outgoingCancelledEnabled;
    public boolean outgoingRejectedEnabled;
    public boolean voicemailEnabled;
    /**
     * Registered in onCreate for the service's receiver action and unregistered in onDestroy.
     */
    public CommandReceiver commandReceiver;
    /**
     * Held from the first startSpeechRecognizer until stopSpeechRecognizer, onTimeout or onDestroy
     * releases it; null means not held.
     */
    public PowerManager.WakeLock speechWakeLock;
    /**
     * Watcher on the recorder folder configured in preferences; replaced in onCreate and stopped
     * in onDestroy.
     */
    public FileObserver samsungRecorderObserver;
    /**
     * Watcher on a fixed recorder folder on external storage; replaced in onCreate and stopped in
     * onDestroy.
     */
    public FileObserver srsRecorderObserver;
    /**
     * Set by VoiceModelLoader on a background thread; null when no model folder exists or loading
     * failed.
     */
    public Model kaldiModel;
    /**
     * Created lazily by startSpeechRecognizer from kaldiModel and set back to null on stop or
     * timeout, so each new session gets a fresh instance.
     */
    public SpeechRecognizer speechRecognizer;
    /**
     * Shared ContactsDatabase singleton, assigned in onCreate only after the permission check
     * passes; buildNotification skips the statistics panel while it is null.
     */
    public ContactsDatabase callDatabase;
    /**
     * Decodes contact photos for the missed-call large icon; created and started in onCreate.
     */
    public PhotoSource contactPhotoLoader;
    public boolean rejectedCountersEnabled;
    public boolean answerExternallyEnabled;
    public boolean notAnsweredEnabled;
    /**
     * Returned from every onBind so bound clients in the same process can reach this service
     * instance.
     */
    public final IBinder binder = new ServiceBinder();
    /**
     * Default tint for the incoming-received counter icon; loadPreferences resets this and the
     * other colors below to these same defaults whenever the matching highlight preference is off.
     */
    public int incomingReceivedColor = -13990505;
    public int outgoingMadeColor = -16737676;
    public int missedColor = -4379064;
    public int voicemailColor = -7448278;
    public int rejectedColor = -3321568;
    public int blockedColor = -8885107;
    public int answerExternallyColor = -7448278;
    public int outgoingNotAnsweredColor = -4379064;
    public int outgoingBusyColor = -3321568;
    public int outgoingRejectedColor = -4292076;
    public int outgoingCancelledColor = -8885107;
    /**
     * Defaults here apply until loadPreferences runs in onCreate; each later updatesettings
     * broadcast reloads them.
     */
    public boolean autoRunInBackground = true;
    public boolean launcherInStatusBar = true;
    public boolean minimumNotificationPriority = false;
    public boolean showWidgetCallStatistics = true;
    public boolean showQuickCallWidgets = true;
    public boolean showStartButtons = true;
    /**
     * Last missed-call count received by broadcast or read from the call log; setForegroundState
     * zeroes it before recounting.
     */
    public int missedCallCount = 0;
    /**
     * Guards setForegroundState so startForeground and stopForeground run once per transition;
     * repeated requests in the same direction return early.
     */
    public boolean foregroundActive = false;
    /**
     * Whether launcher notification 101 is posted on API 26+; receiver commands rebuild 101 only
     * while this is true.
     */
    public boolean notificationShown = false;
    /**
     * Tracks whether notification 102 is posted: set when showCallNotification posts it and
     * cleared when it cancels it.
     */
    public boolean outgoingNotificationShown = false;
    /**
     * Midnight, in milliseconds, of the day shown in the statistics panel; buildNotification
     * writes it on every call, using today when passed -1.
     */
    public long statisticDate = -1L;
    /**
     * Created with the looper of the thread that constructs the service, so posted tasks run on
     * that thread.
     */
    public Handler handler = new Handler();
    /**
     * Posted three seconds after a counter description is shown; rebuilds with description id -1,
     * which clears that text while keeping the selected statisticDate.
     */
    public Runnable refreshStatisticsTask = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= 26) {
                DBService.showLauncherNotification(DBService.this, -1, DBService.this.statisticDate);
            } else {
                DBService.this.updateMissedCallNotification(0, -1, DBService.this.statisticDate);
            }
        }
    };

    /**
     * Dispatches on the "command" string extra of broadcasts sent to the service's receiver
     * action; the notification's own buttons (date arrows, counter rows, clear and dismiss) send
     * these broadcasts through pending intents built in buildNotification.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent or no command are ignored.
            if (intent == null) {
                return;
            }
            String stringExtra = intent.getStringExtra("command");
            if (stringExtra == null) {
                return;
            }
            // Statistics buttons send this command without a "counter" extra, so such a tap also
            // sets missedCallCount to 0; date and description id default to -1 meaning today and
            // no description.
            if (stringExtra.equals("missedcallscounter")) {
                DBService.this.missedCallCount = intent.getIntExtra("counter", 0);
                int intExtra = intent.getIntExtra("counter_description_id", -1);
                long longExtra = intent.getLongExtra("statistic_date", -1L);
                // Below API 26 one notification id serves both roles. With missed calls and
                // foreground active, the service leaves foreground and 101 then shows missed
                // calls; with no missed calls and foreground active, 101 is simply rebuilt with
                // the requested date and description.
                if (Build.VERSION.SDK_INT < 26) {
                    int count = DBService.this.missedCallCount;
                    if (count > 0) {
                        if (DBService.this.foregroundActive) {
                            DBService.this.setForegroundState(false, false);
                        }
                    } else {
                        if (DBService.this.foregroundActive) {
                            DBService.this.updateMissedCallNotification(count, intExtra, longExtra);
                            return;
                        }
                        // Zero missed calls and not in foreground: enter foreground, which posts
                        // the launcher when enabled; when the launcher preference is off the code
                        // falls through, and updateMissedCallNotification just cancels 101 because
                        // the count is 0.
                        DBService.this.setForegroundState(true, false);
                        SharedPreferences defaultSharedPreferences = null;
                        if (context != null) {
                            try {
                                defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            } catch (Exception e) {
                            }
                        }
                        // A missing preferences object counts as launcher enabled, the same
                        // default used by every read of this key.
                        if (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_in_status_bar", true) : true) {
                            return;
                        }
                    }
                    DBService dBService = DBService.this;
                    dBService.updateMissedCallNotification(dBService.missedCallCount, intExtra, longExtra);
                    return;
                }
                // On API 26+ the launcher is rebuilt with -1 and -1L, so it shows today with no
                // counter description; the date and description extras read above are not used on
                // this path.
                if (DBService.this.notificationShown) {
                    DBService.showLauncherNotification(DBService.this, -1, -1L);
                }
                // Nothing to do when there are no missed calls and 102 is not posted; otherwise
                // showCallNotification either posts 102 with the count or cancels it when the
                // count became 0.
                if (DBService.this.missedCallCount <= 0 && !DBService.this.outgoingNotificationShown) {
                    return;
                }
                DBService.this.showCallNotification(DBService.this.missedCallCount, -1, -1L);
            } else if (stringExtra.equals("markasreadcommand")) {
                // Needs call log write access; only rows still flagged new and of the missed type
                // get new = 0 and is_read = 1, and a rejected update is ignored.
                if (com.nabinbhandari.android.permissions.AppPermissions.canWriteCallLog(context)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("new", Integer.valueOf(0));
                    contentValues.put("is_read", Integer.valueOf(1));
                    try {
                        context.getContentResolver().update(CallLog.Calls.CONTENT_URI, contentValues, "new = 1 AND type = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE)});
                    } catch (IllegalArgumentException unused) {
                    }
                }
                // Also clears the telephony missed-call notification; any failure, such as missing
                // permission, is swallowed.
                try {
                    ((TelecomManager) context.getSystemService("telecom")).cancelMissedCallsNotification();
                } catch (Exception unused2) {
                }
                PreferenceHelper.putInt(context, "missed_calls_count", 0);
                // Rebroadcasts a zero counter so this receiver handles it as missedcallscounter;
                // on API 26+ that cancels 102 because outgoingNotificationShown is still true.
                try {
                    Intent intent2 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent2.putExtra("command", "missedcallscounter");
                    intent2.putExtra("counter", 0);
                    context.sendBroadcast(intent2);
                } catch (Exception unused3) {
                }
                // The icon preference selects which launcher component gets the badge refresh: 1
                // picks LaunchHistoryActivity, any other positive value MainActivity, and 0 or
                // less skips the refresh.
                int parseInt = Integer.parseInt(PreferenceHelper.getString(context, "missed_calls_counter_icon", "1"));
                if (parseInt > 0) {
                    try {
                        ComponentToggler.update(context, new ComponentName("ru.lanlaren.acontactnextdonateedition", (parseInt == 1 ? LaunchHistoryActivity.class : MainActivity.class).getName()));
                    } catch (Exception unused4) {
                    }
                }
            } else if (stringExtra.equals("startforeground")) {
                // Entering foreground from a broadcast also recounts missed calls from the call
                // log.
                DBService.this.setForegroundState(true, true);
            } else if (stringExtra.equals("stopforeground")) {
                DBService.this.setForegroundState(false, false);
            } else if (stringExtra.equals("updatesettings")) {
                // Reloads all preference-backed fields, then rebuilds with the sent counter,
                // today's date and no description.
                DBService.this.loadPreferences();
                DBService.this.missedCallCount = intent.getIntExtra("counter", 0);
                // Below API 26 only 101 exists, so the missed-call or launcher content goes there.
                if (Build.VERSION.SDK_INT < 26) {
                    DBService dBService4 = DBService.this;
                    dBService4.updateMissedCallNotification(dBService4.missedCallCount, -1, -1L);
                    return;
                }
                if (DBService.this.notificationShown) {
                    DBService.showLauncherNotification(DBService.this, -1, -1L);
                }
                DBService dBService3 = DBService.this;
                dBService3.showCallNotification(dBService3.missedCallCount, -1, -1L);
            } else if (stringExtra.equals("progress_mnp")) {
                int max = intent.getIntExtra("max", 0);
                int progress = intent.getIntExtra("progress", 0);
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("text");
                DBService service = DBService.this;
                NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                if (notificationManager == null) {
                    return;
                }
                if (max == progress) {
                    notificationManager.cancel(105);
                    return;
                }
                Notification.Builder builder;
                // Shares the silent launcher channel, creating it here at importance 1 without
                // vibration, lights, badge or sound when it does not exist yet.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (notificationManager.getNotificationChannel(DBService.getChannelId(false)) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(DBService.getChannelId(false), DBService.getNotificationTitle(service, false), 1);
                        notificationChannel.setDescription(DBService.getNotificationTitle(service, false));
                        notificationChannel.enableVibration(false);
                        notificationChannel.enableLights(false);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    builder = new Notification.Builder(service, DBService.getChannelId(false));
                } else {
                    builder = new Notification.Builder(service);
                }
                // Determinate progress bar; the notification is replaced in place on each
                // broadcast because id 105 is reused.
                builder.setContentTitle(title).setContentText(text).setSmallIcon(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher).setProgress(max, progress, false);
                notificationManager.notify(105, builder.build());
            } else if (stringExtra.equals("progress_cis")) {
                int max = intent.getIntExtra("max", 0);
                int progress = intent.getIntExtra("progress", 0);
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("text");
                DBService service = DBService.this;
                NotificationManager notificationManager = (NotificationManager) service.getSystemService("notification");
                if (notificationManager == null) {
                    return;
                }
                // Equal max and progress, including both missing, removes the progress
                // notification.
                if (max == progress) {
                    notificationManager.cancel(106);
                    return;
                }
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    if (notificationManager.getNotificationChannel(DBService.getChannelId(false)) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(DBService.getChannelId(false), DBService.getNotificationTitle(service, false), 1);
                        notificationChannel.setDescription(DBService.getNotificationTitle(service, false));
                        notificationChannel.enableVibration(false);
                        notificationChannel.enableLights(false);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    builder = new Notification.Builder(service, DBService.getChannelId(false));
                } else {
                    builder = new Notification.Builder(service);
                }
                builder.setContentTitle(title).setContentText(text).setSmallIcon(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher).setProgress(max, progress, false);
                notificationManager.notify(106, builder.build());
            } else if (stringExtra.equals("canceladdreview")) {
                ReviewCacheUpdater.cancelReview(context);
            }
        }
    }

    /**
     * Loads the speech model off the main thread, then announces success by broadcast; onCreate
     * runs it only after the native library loaded.
     */
    public static class VoiceModelLoader extends AsyncTask<Void, Void, Exception> {
        /**
         * Weak reference so the running task does not keep the service object reachable.
         */
        public WeakReference<DBService> serviceRef;

        public VoiceModelLoader(DBService dBService) {
            // Cleared at construction, before the task runs, so startSpeechRecognizer refuses to
            // start during loading.
            DBService.modelLoaded = false;
            this.serviceRef = new WeakReference<>(dBService);
        }

        @Override
        public Exception doInBackground(Void[] voidArr) {
            Exception e = null;
            try {
                // The previous model reference is dropped first, so a failed reload leaves no
                // stale model.
                this.serviceRef.get().kaldiModel = null;
                File file = new File(ContactUtils.getDataDir() + "/VoiceRecognizer/model");
                if (file.exists()) {
                    Log.e("AGC_DBService", "Voice recognition - Load model");
                    this.serviceRef.get().kaldiModel = new Model(file.getAbsolutePath());
                }
                // The ICU data folder is optional; when present, the code's ICU data search path
                // is pointed at it after the model load.
                File file2 = new File(ContactUtils.getDataDir() + "/VoiceRecognizer/data/icudt66b/");
                if (file2.exists()) {
                    String absolutePath = file2.getAbsolutePath();
                    // replace the ICU data search path with the downloaded data folder
                    ((ArrayList) ICUBinary.a).clear();
                    ICUBinary.b(absolutePath);
                }
            } catch (Exception e2) {
                DBService.modelLoaded = false;
                this.serviceRef.get().kaldiModel = null;
                ErrorLogger.log(e2, TextBuilder.start("Voice recognition - "), "AGC_DBService");
                e = e2;
            }
            return e;
        }

        @Override
        public void onPostExecute(Exception exc) {
            if (exc == null && this.serviceRef.get().kaldiModel != null) {
                DBService.modelLoaded = true;
                Log.e("AGC_DBService", "Voice recognition - Model loaded");
                DBService service = this.serviceRef.get();
                try {
                    Intent intent = new Intent();
                    // Listeners waiting for the model learn through this broadcast action that
                    // recognition may now start; send failures are ignored.
                    intent.setAction("ru.lanlaren.acontactnextdonateedition.VOICE_RECOGNIZER_MODEL_LOADED_EVENT");
                    service.sendBroadcast(intent);
                } catch (Exception e) {
                }
                return;
            }
            // A null exception here means the model folder did not exist.
            Log.e("AGC_DBService", "Voice recognition - Init recognizer failed: " + (exc != null ? exc.toString() : " model not found"));
        }
    }

    /**
     * Returns the cached title for the missed-calls or launcher channel, reading the string
     * resource only when the cache is null or empty.
     */
    public static String getNotificationTitle(Context context, boolean missedCalls) {
        if (missedCalls) {
            if (TextUtils.isEmpty(missedCallsTitle)) {
                missedCallsTitle = context.getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_calls_notifications_title);
            }
            return missedCallsTitle;
        }
        if (TextUtils.isEmpty(launcherTitle)) {
            launcherTitle = context.getString(ru.lanlaren.acontactnextdonateedition.R.string.application_launcher_in_status_bar_title);
        }
        return launcherTitle;
    }

    /**
     * Launcher-mode build (count 0) with the given description id and statistics date.
     */
    public final Notification buildDefaultNotification(int i, long j) {
        return buildNotification(0, i, j);
    }

    /**
     * Builds one quick-call contact view from widget settings stored under the given widget id;
     * buildNotification passes -1..-4 for its four slots. The two size arguments are forwarded to
     * text measuring.
     */
    public static RemoteViews buildContactWidget(Context context, int i, int i2, int i3) {
        ContactWidgetSettings contactWidgetSettings = new ContactWidgetSettings(i);
        contactWidgetSettings.loadPrefs(context, true, false);
        boolean isEmpty = contactWidgetSettings.isEmpty();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), (int) ru.lanlaren.acontactnextdonateedition.R.layout.notification_widget_contact);
        ContactUtils.applyRemoteViewStyle(context, remoteViews, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_background, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_background_layout, contactWidgetSettings.backgroundButton, -1);
        // The name row is shown only when enabled in the settings and the name is not empty.
        if (!contactWidgetSettings.showDisplayName || TextUtils.isEmpty(contactWidgetSettings.displayName)) {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_displayname_layout, 8);
        } else {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_displayname_layout, 0);
            int[] measureText = ContactUtils.measureText(context, contactWidgetSettings.displayName, contactWidgetSettings.textStyle, i2, i3);
            ContactUtils.applyRemoteTextStyle(remoteViews, ContactUtils.selectRemoteTextView(contactWidgetSettings.textStyle, remoteViews), ru.lanlaren.acontactnextdonateedition.R.id.appwidget_displayname_layout, contactWidgetSettings.displayName, contactWidgetSettings.textStyle);
        }
        // Photo comes from the contact, the stored picture or the image URI per the widget's photo
        // type.
        remoteViews.setImageViewBitmap(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_image, ContactUtils.loadContactPhoto(i, context, contactWidgetSettings.contactId, contactWidgetSettings.photoType, contactWidgetSettings.contactPicture, false, contactWidgetSettings.contactImageUri));
        ContactUtils.applyRemoteViewStyle(context, remoteViews, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_image, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_background, contactWidgetSettings.contactPictureButton, -1);
        // The add-action view stays visible only for an unconfigured widget.
        if (!isEmpty) {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_item_action, 8);
        }
        String str2 = contactWidgetSettings.phoneNumber;
        long j = contactWidgetSettings.contactId;
        // Call intent routes through SelectSIMCardActivity with the number and contact id; setting
        // the intent's own URI as data makes each widget's pending intent distinct, since all use
        // request code 0.
        Intent intent2 = new Intent(context, SelectSIMCardActivity.class);
        intent2.setAction("ru.lanlaren.acontactnextdonateedition.call_contact");
        intent2.putExtra("phoneNumber", str2);
        intent2.putExtra("contactID", j);
        intent2.setData(Uri.parse(intent2.toUri(1)));
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent2, 0);
        // SMS uses a SENDTO sms: URI with the number after stripPrefixCode.
        PendingIntent activity2 = PendingIntent.getActivity(context, 0, new Intent("android.intent.action.SENDTO", Uri.fromParts("sms", PhoneNumberUtils2.stripPrefixCode(contactWidgetSettings.phoneNumber), null)), 0);
        Intent intent3 = new Intent(context, WidgetContactConfigureActivity.class);
        intent3.putExtra("appWidgetId", i);
        intent3.setData(Uri.parse(intent3.toUri(1)));
        PendingIntent activity3 = PendingIntent.getActivity(context, 0, intent3, 0);
        // an unconfigured widget or one without a number opens the configuration
        remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_image, isEmpty || TextUtils.isEmpty(contactWidgetSettings.phoneNumber) ? activity3 : activity);
        // SMS and config buttons appear only for configured widgets whose settings enable them.
        if (contactWidgetSettings.showSendSmsButton && !isEmpty) {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_sms_layout, 0);
            ContactUtils.applyRemoteViewStyle(context, remoteViews, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_sms, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_sms_layout, contactWidgetSettings.sendSmsButton, ru.lanlaren.acontactnextdonateedition.R.drawable.round_textsms_36);
            remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_sms, activity2);
        } else {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_sms_layout, 8);
        }
        if (contactWidgetSettings.showConfigButton && !isEmpty) {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_config_layout, 0);
            ContactUtils.applyRemoteViewStyle(context, remoteViews, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_config, ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_config_layout, contactWidgetSettings.configButton, ru.lanlaren.acontactnextdonateedition.R.drawable.ic_settings_white_48dp);
            remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_config, activity3);
        } else {
            remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.appwidget_button_config_layout, 8);
        }
        return remoteViews;
    }

    /**
     * Posts the launcher notification on id 101 when the status-bar launcher preference is on
     * (default on) and records the result in notificationShown; when off it only clears the flag
     * and posts nothing.
     */
    public static void showLauncherNotification(DBService dBService, int i, long j) {
        NotificationManager notificationManager = (NotificationManager) dBService.getSystemService("notification");
        if (notificationManager == null) {
            return;
        }
        SharedPreferences defaultSharedPreferences = null;
        try {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(dBService);
        } catch (Exception e) {
        }
        if (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_in_status_bar", true) : true) {
            dBService.notificationShown = true;
            notificationManager.notify(101, dBService.buildNotification(0, i, j));
            return;
        }
        dBService.notificationShown = false;
    }

    /**
     * Entering foreground does nothing when already active or when the launcher preference is off,
     * so with the launcher disabled the service never calls startForeground. Leaving does nothing
     * unless active, and then removes 101 with stopForeground(true).
     */
    public void setForegroundState(boolean foreground, boolean countMissedCalls) {
        int missedCount;
        if (foreground) {
            if (this.foregroundActive) {
                return;
            }
            SharedPreferences defaultSharedPreferences = null;
            try {
                defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception e) {
            }
            boolean showInStatusBar = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_in_status_bar", true) : true;
            if (!showInStatusBar) {
                return;
            }
            // Marked active before any notification is posted; missedCallCount is zeroed and only
            // recounted when countMissedCalls is true.
            this.foregroundActive = foreground;
            com.nabinbhandari.android.permissions.AppPermissions.servicePermissionsChecked = false;
            this.missedCallCount = 0;
            if (countMissedCalls) {
                if (!com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
                    missedCount = 0;
                } else {
                    // Counts missed calls still flagged new; a null cursor or empty result gives
                    // 0, otherwise the row count, e.g. three unseen missed calls give 3.
                    Cursor query = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type = ? AND new = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, "date DESC ");
                    if (query == null || !query.moveToFirst() || (missedCount = query.getCount()) <= 0) {
                        missedCount = 0;
                    }
                    if (query != null) {
                        query.close();
                    }
                }
                this.missedCallCount = missedCount;
            }
            // Without call log read access the count is forced to 0 so no missed-call details are
            // shown.
            if (this.missedCallCount > 0 && !com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
                this.missedCallCount = 0;
            }
            // API 26+: 101 always carries the launcher as the foreground notification and missed
            // calls go to 102, which is refreshed only when they were counted here.
            if (Build.VERSION.SDK_INT >= 26) {
                this.notificationShown = true;
                startForeground(101, buildDefaultNotification(-1, -1L));
                if (countMissedCalls) {
                    showCallNotification(this.missedCallCount, -1, -1L);
                }
                return;
            }
            // Below API 26 101 carries the launcher when there are no missed calls, otherwise the
            // missed-call content posted through updateMissedCallNotification.
            int i2 = this.missedCallCount;
            if (i2 == 0) {
                startForeground(101, buildDefaultNotification(-1, -1L));
            } else {
                updateMissedCallNotification(i2, -1, -1L);
            }
            return;
        }
        if (!this.foregroundActive) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            this.notificationShown = false;
        }
        this.foregroundActive = foreground;
        stopForeground(true);
    }

    /**
     * Posts missed-call notification 102 for a positive count and cancels it for 0; a positive
     * count is treated as 0 without call log read access. Used on API 26+ paths.
     */
    public final void showCallNotification(int i, int i2, long j) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (notificationManager == null) {
            return;
        }
        com.nabinbhandari.android.permissions.AppPermissions.servicePermissionsChecked = false;
        if (i > 0 && !com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
            i = 0;
        }
        // Cancelling only happens when 102 was marked as posted; repeated zero counts are no-ops.
        if (i == 0) {
            if (this.outgoingNotificationShown) {
                this.outgoingNotificationShown = false;
                notificationManager.cancel(102);
            }
            return;
        }
        this.outgoingNotificationShown = true;
        notificationManager.notify(102, buildNotification(i, i2, j));
    }

    /**
     * Below API 26 decides the content of the single notification 101: it cancels 101, then posts
     * launcher content for count 0 or missed-call content otherwise. With the launcher preference
     * off, count 0 leaves 101 cancelled, e.g. count 3 posts the three-call list.
     */
    public final void updateMissedCallNotification(int i, int i2, long j) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (notificationManager == null) {
            return;
        }
        SharedPreferences defaultSharedPreferences = null;
        try {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        Notification notification;
        if (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_in_status_bar", true) : true) {
            com.nabinbhandari.android.permissions.AppPermissions.servicePermissionsChecked = false;
            if (i > 0 && !com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
                i = 0;
            }
            notificationManager.cancel(101);
            notification = i == 0 ? buildNotification(0, i2, j) : buildNotification(i, i2, j);
        } else {
            com.nabinbhandari.android.permissions.AppPermissions.servicePermissionsChecked = false;
            if (i > 0 && !com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
                i = 0;
            }
            notificationManager.cancel(101);
            if (i == 0) {
                return;
            }
            notification = buildNotification(i, i2, j);
        }
        notificationManager.notify(101, notification);
    }

    /**
     * Reads every preference-backed field; a failed preferences lookup leaves all reads at their
     * defaults.
     */
    public void loadPreferences() {
        SharedPreferences defaultSharedPreferences = null;
        try {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        // With phone-state permission or the in-call UI available, all outgoing call statuses are
        // tracked; answered-externally counters need API 25 or later in both branches.
        if (myApplication.hasPhoneStatePermission || myApplication.incallUiEnabled) {
            this.rejectedCountersEnabled = true;
            this.answerExternallyEnabled = Build.VERSION.SDK_INT >= 25;
            this.notAnsweredEnabled = true;
            this.outgoingBusyEnabled = true;
            this.outgoingCancelledEnabled = true;
            this.outgoingRejectedEnabled = true;
        } else {
            this.rejectedCountersEnabled = true;
            this.answerExternallyEnabled = Build.VERSION.SDK_INT >= 25;
            this.notAnsweredEnabled = true;
            // Without those sources, busy and cancelled counters follow the pseudo-recognition
            // preference (default on) and outgoing rejected is never tracked.
            boolean pseudoRecognition = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("pseudo_recognition_of_outgoing_call_statuses", true) : true;
            this.outgoingBusyEnabled = pseudoRecognition;
            this.outgoingCancelledEnabled = pseudoRecognition;
            this.outgoingRejectedEnabled = false;
        }
        this.voicemailEnabled = true;
        this.autoRunInBackground = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("auto_run_application_in_background", true) : true;
        // Each color takes the user's chosen value only when its highlight toggle is on; otherwise
        // it falls back to the same default as the field initializer.
        this.incomingReceivedColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_incoming_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_incoming_typeicon_color", -13990505) : -13990505;
        this.missedColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_missed_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_missed_typeicon_color", -4379064) : -4379064;
        this.rejectedColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_rejected_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_rejected_typeicon_color", -3321568) : -3321568;
        this.blockedColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_blocked_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_blocked_typeicon_color", -8885107) : -8885107;
        this.answerExternallyColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_answer_externally_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_answer_externally_typeicon_color", -7448278) : -7448278;
        this.outgoingMadeColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_outgoing_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_outgoing_typeicon_color", -16737676) : -16737676;
        this.outgoingNotAnsweredColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_outgoing_missed_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_outgoing_missed_typeicon_color", -4379064) : -4379064;
        this.outgoingBusyColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_outgoing_busy_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_outgoing_busy_typeicon_color", -3321568) : -3321568;
        this.outgoingRejectedColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_outgoing_rejected_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_outgoing_rejected_typeicon_color", -4292076) : -4292076;
        this.outgoingCancelledColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_outgoing_cancelled_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_outgoing_cancelled_typeicon_color", -8885107) : -8885107;
        this.voicemailColor = (defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("highlight_calls_voicemail_typeicon", false) : false) && defaultSharedPreferences != null ? defaultSharedPreferences.getInt("highlight_calls_voicemail_typeicon_color", -7448278) : -7448278;
        this.launcherInStatusBar = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_in_status_bar", true) : true;
        this.minimumNotificationPriority = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("application_launcher_minimum_notification_priority", true) : true;
        this.showWidgetCallStatistics = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("notification_app_launcher_show_widget_call_statistics", true) : true;
        this.showQuickCallWidgets = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("notification_app_launcher_show_widgets_quick_call", true) : true;
        this.showStartButtons = defaultSharedPreferences != null ? defaultSharedPreferences.getBoolean("notification_app_launcher_show_start_buttons", true) : true;
        // Slot names use key "sim_slot_<i>_name" with default "Slot <i>", e.g. i=1 reads
        // "sim_slot_1_name" and defaults to "Slot 1".
        for (int i = 0; i < 70; i++) {
            String valueOf = String.valueOf(i);
            String a = TextConcat.concat("sim_slot_", valueOf);
            String a2 = TextConcat.concat(a, "_name");
            String slotName = TextConcat.concat("Slot ", valueOf);
            if (defaultSharedPreferences != null) {
                slotName = defaultSharedPreferences.getString(a2, slotName);
            }
            simSlotNames[i] = slotName;
        }
    }

    /**
     * Copies source to target in 1 KB chunks, creating or overwriting the target; returns true on
     * success and false on any IOException, including a missing source. Both streams are also
     * closed quietly in finally.
     */
    public static boolean copyFile(File source, File target) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(source);
            if (!target.exists()) {
                target.createNewFile();
            }
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            inputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("MainActivity", "[copyFileFromAssets] IOException " + e.toString());
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(fileOutputStream);
        }
        return false;
    }

    /**
     * Returns the cached application context, fetching it once through reflection on
     * ActivityThread.currentApplication; any reflection failure becomes an IllegalStateException.
     */
    public static Context findCurrentApplication() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("LibraryLoader not initialized. Call LibraryLoader.initialize() before using library classes.", e);
            }
        }
        return appContext;
    }

    /**
     * These strings are the channel ids used for create and lookup; changing one makes the code
     * create a new channel and leaves the old one in place.
     */
    public static String getChannelId(boolean missedCalls) {
        return missedCalls ? "missed_calls" : "defaut";
    }

    /**
     * Builds either notification: i > 0 gives the missed-call list with that count, otherwise the
     * launcher. i2 picks the counter description shown in the statistics panel (-1 none) and j the
     * statistics day (-1 today). Can return null when no builder could be made.
     */
    public final Notification buildNotification(int i, int i2, long j) {
        boolean z = i > 0;
        // Midnight today in local time; used as the default statistics date and to decide whether
        // the panel shows a past day.
        Time time = new Time();
        time.setToNow();
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.normalize(true);
        long millis = time.toMillis(true);
        if (j == -1L) {
            this.statisticDate = millis;
        } else {
            this.statisticDate = j;
        }
        // Tapping the body opens history in missed-call mode and the main screen in launcher mode.
        Intent intent3 = new Intent(this, MainActivity.class);
        intent3.setAction(z ? "ru.lanlaren.acontactnextdonateedition.history" : "ru.lanlaren.acontactnextdonateedition.dbserviceaction.main");
        intent3.setData(Uri.parse(intent3.toUri(1)));
        // Every activity intent gets its own URI as data so the pending intents, all using request
        // code 0, stay distinct.
        PendingIntent activity3 = PendingIntent.getActivity(this, 0, intent3, 0);
        Intent intent4 = new Intent(this, MainActivity.class);
        intent4.setAction("ru.lanlaren.acontactnextdonateedition.contacts");
        intent4.setData(Uri.parse(intent4.toUri(1)));
        PendingIntent activity4 = PendingIntent.getActivity(this, 0, intent4, 0);
        Intent intent5 = new Intent(this, MainActivity.class);
        intent5.setAction("ru.lanlaren.acontactnextdonateedition.history");
        intent5.setData(Uri.parse(intent5.toUri(1)));
        PendingIntent activity5 = PendingIntent.getActivity(this, 0, intent5, 0);
        Intent intent6 = new Intent(this, MainActivity.class);
        intent6.setAction("ru.lanlaren.acontactnextdonateedition.favorites");
        intent6.setData(Uri.parse(intent6.toUri(1)));
        PendingIntent activity6 = PendingIntent.getActivity(this, 0, intent6, 0);
        // The settings button opens NotificationAppLauncherPreferences, with data taken from the
        // intent built by PhoneNumbers.createSettingsIntent.
        Intent settingsIntent = PhoneNumbers.createSettingsIntent(this);
        PendingIntent.getActivity(this, 0, settingsIntent, 0);
        Intent intent7 = new Intent(this, NotificationAppLauncherPreferences.class);
        intent7.setData(Uri.parse(settingsIntent.toUri(1)));
        PendingIntent activity7 = PendingIntent.getActivity(this, 0, intent7, 0);
        // Mark-as-read broadcast for the clear action and the delete intent; FLAG_UPDATE_CURRENT
        // with its own request code keeps it separate from the statistics broadcasts.
        Intent intent8 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
        intent8.putExtra("command", "markasreadcommand");
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 15, intent8, PendingIntent.FLAG_UPDATE_CURRENT);
        // Large icon: unknown-number picture in missed-call mode, app icon otherwise, retried with
        // the notify icon when decoding gives null.
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), z ? ru.lanlaren.acontactnextdonateedition.R.drawable.ic_unknown_number_list_picture : ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher);
        if (decodeResource == null) {
            decodeResource = BitmapFactory.decodeResource(getResources(), z ? ru.lanlaren.acontactnextdonateedition.R.drawable.ic_unknown_number_list_picture : ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher_notify);
        }
        if (z) {
            decodeResource = ContactUtils.maskBitmap(decodeResource, 2);
        }
        Notification.Builder builder;
        try {
            // Channels are created only when missing: missed calls at importance 4 with vibration,
            // lights and badge, the launcher at importance 1 silent and without badge. Existing
            // channels keep their first settings.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                if (notificationManager == null) {
                    return null;
                }
                if (notificationManager.getNotificationChannel(getChannelId(z)) == null) {
                    String channelId = getChannelId(z);
                    String notificationTitle = getNotificationTitle(this, z);
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, notificationTitle, z ? 4 : 1);
                    notificationChannel.setDescription(getNotificationTitle(this, z));
                    notificationChannel.enableVibration(z);
                    notificationChannel.enableLights(z);
                    notificationChannel.setShowBadge(z);
                    if (!z) {
                        notificationChannel.setSound(null, null);
                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder = new Notification.Builder(this, getChannelId(z));
            } else {
                builder = new Notification.Builder(this);
            }
        } catch (Exception unused) {
            builder = null;
        }
        if (builder == null) {
            return null;
        }
        builder.setSmallIcon(z ? ru.lanlaren.acontactnextdonateedition.R.drawable.ic_call_missed_white_36dp : ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher_notify).setContentIntent(activity3);
        // Missed-call notifications clear on tap, are not ongoing, and mark calls read when swiped
        // away; the launcher is ongoing.
        if (z) {
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setDeleteIntent(broadcast);
        } else {
            builder.setOngoing(true);
        }
        builder.setContentTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.agcontacts)).setTicker(getString(ru.lanlaren.acontactnextdonateedition.R.string.agcontacts));
        builder.setContentText(z ? getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_calls) + ": " + String.valueOf(i) : getString(ru.lanlaren.acontactnextdonateedition.R.string.application_launcher_in_status_bar_title));
        if (z) {
            builder.setLargeIcon(decodeResource);
        }
        String str7 = "";
        Intent callIntent = null;
        PendingIntent callAction = null;
        Intent messageIntent = null;
        PendingIntent messageAction = null;
        if (z) {
            StringBuilder sb = new StringBuilder();
            // Collects the ids of new missed calls newest first as a comma list such as
            // "41,40,37", which queryCallLog uses to fetch the app's enriched rows.
            Cursor query = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type = ? AND new = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, "date DESC ");
            if (query != null && query.moveToFirst() && query.getCount() > 0) {
                boolean appended = false;
                do {
                    if (!query.isNull(0)) {
                        if (appended) {
                            sb.append(',');
                        }
                        sb.append(query.getString(0));
                        appended = true;
                    }
                } while (query.moveToNext());
            }
            if (query != null) {
                query.close();
            }
            if (sb.length() > 0) {
                ContactsDatabase contactsDatabase = this.callDatabase;
                Cursor calls = contactsDatabase != null ? contactsDatabase.queryCallLog(sb.toString()) : null;
                // From the enriched rows the code reads contact id at 1, name 2, number label 3,
                // number 4, photo id 5, extra text 6, time 9 and SIM slot 11.
                if (calls != null && calls.moveToFirst()) {
                    int count = calls.getCount();
                    if (count > 0) {
                        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                        Spanned firstLine = null;
                        long contactId = -1L;
                        long photoId = -1L;
                        int callIndex = 0;
                        int lineCount = 0;
                        String firstNumber = "";
                        do {
                            // Rows with no number are skipped and do not advance callIndex, though
                            // count still includes them.
                            if (!calls.isNull(4)) {
                                String number = calls.getString(4);
                                if (!TextUtils.isEmpty(number)) {
                                    callIndex++;
                                    String callTime = calls.getString(9);
                                    String name = calls.getString(2);
                                    String label;
                                    // Number type labels are dropped when
                                    // ContactsDatabase.dontShowPhoneTypes is set.
                                    if (ContactsDatabase.dontShowPhoneTypes) {
                                        label = "";
                                    } else {
                                        label = calls.getString(3);
                                    }
                                    String extra = calls.getString(6);
                                    int simSlot = calls.getInt(11);
                                    String simName;
                                    boolean hasSim;
                                    // Stored slots 1..69 map to simSlotNames[slot-1], e.g. slot 2
                                    // shows simSlotNames[1]; 0 or values of 70 and up show no SIM
                                    // name.
                                    if (simSlot > 0 && simSlot < 70) {
                                        simSlot--;
                                        simName = simSlotNames[simSlot];
                                        hasSim = true;
                                    } else {
                                        hasSim = false;
                                        simName = "";
                                    }
                                    // Each entry is built as HTML with the call time in bold; a
                                    // four-character time gets two non-breaking spaces so it lines
                                    // up with five-character times.
                                    StringBuilder line = new StringBuilder("<b>");
                                    line.append(callTime);
                                    line.append("</b> ");
                                    if (callTime.length() == 4) {
                                        line.append("&nbsp;&nbsp;");
                                    }
                                    if (hasSim) {
                                        line.append(simName);
                                        line.append(' ');
                                    }
                                    boolean multiline;
                                    // Unknown number: the number itself (bold when a SIM name
                                    // precedes it), plus a geo description on a second line when
                                    // enabled and found.
                                    if (TextUtils.isEmpty(name)) {
                                        if (hasSim) {
                                            HtmlBuilder.append(line, "<b>", number, "</b>");
                                        } else {
                                            line.append(number);
                                        }
                                        ContactsDatabase database = this.callDatabase;
                                        if (ContactsDatabase.geoDescriptionsEnabled) {
                                            String location = database.getGeoDescription(this, number);
                                            if (!TextUtils.isEmpty(location)) {
                                                line.append(" \n/ <i>");
                                                line.append(location);
                                                line.append("</i> / ");
                                                multiline = true;
                                            } else {
                                                multiline = false;
                                            }
                                        } else {
                                            multiline = false;
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(label)) {
                                            HtmlBuilder.append(line, "<i>", label, "</i> - ");
                                        }
                                        if (hasSim) {
                                            line.append("<b>");
                                        }
                                        line.append(name);
                                        if (hasSim) {
                                            line.append("</b>");
                                        }
                                        line.append(' ');
                                        if (!TextUtils.isEmpty(extra)) {
                                            HtmlBuilder.append(line, "\n(", extra, ") ");
                                        }
                                        line.append("\n/ <i>");
                                        line.append(number);
                                        line.append("</i> / ");
                                        multiline = true;
                                    }
                                    // lineCount counts inbox lines used so far, including this
                                    // entry's first line.
                                    lineCount++;
                                    // the inbox style shows at most six lines, the rest is summed up
                                    if (multiline) {
                                        // A multi-line entry is split at its line breaks and kept
                                        // on separate lines when all parts fit in six, e.g.
                                        // lineCount 3 and two parts gives 2+3-1=4 < 6, so two
                                        // lines are added and lineCount becomes 4.
                                        String[] parts = line.toString().split("\n");
                                        if (parts.length + lineCount - 1 < 6) {
                                            lineCount += parts.length - 1;
                                            boolean indent = false;
                                            for (String part : parts) {
                                                // Continuation lines are indented with non-breaking
                                                // spaces; every part is trimmed and passed through
                                                // stripEnclosingBrackets.
                                                inboxStyle.addLine(Html.fromHtml(new StringBuilder().append(indent ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "").append(stripEnclosingBrackets(part.trim())).toString()));
                                                indent = true;
                                            }
                                        } else {
                                            // Once six lines are used and this is not the last
                                            // row, a "+N" line replaces the rest, with N counting
                                            // this call and those after it: count 9 at callIndex 5
                                            // gives "+5".
                                            if (lineCount >= 6 && callIndex != count) {
                                                StringBuilder more = TextBuilder.start("+");
                                                int remaining = count - callIndex + 1;
                                                more.append(String.valueOf(remaining));
                                                more.append(" ");
                                                inboxStyle.addLine(more.append(ContactUtils.getPluralForm(remaining, getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_call_calls).split("-"))).toString());
                                                break;
                                            }
                                            // An entry too tall for the remaining space but not
                                            // needing the overflow line is squeezed into one line
                                            // without its breaks.
                                            inboxStyle.addLine(Html.fromHtml(line.toString().replace("\n", "")));
                                        }
                                    } else {
                                        if (lineCount >= 6 && callIndex != count) {
                                            StringBuilder more = TextBuilder.start("+");
                                            int remaining = count - callIndex + 1;
                                            more.append(String.valueOf(remaining));
                                            more.append(" ");
                                            inboxStyle.addLine(more.append(ContactUtils.getPluralForm(remaining, getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_call_calls).split("-"))).toString());
                                            break;
                                        }
                                        inboxStyle.addLine(Html.fromHtml(line.toString()));
                                    }
                                    // The first shown call supplies the collapsed text, the
                                    // contact and photo ids for the large icon, and the number for
                                    // the call and message actions.
                                    if (firstLine == null) {
                                        if (!calls.isNull(1)) {
                                            contactId = calls.getLong(1);
                                        }
                                        if (!calls.isNull(5)) {
                                            photoId = calls.getLong(5);
                                        }
                                        firstLine = Html.fromHtml(line.toString().replace("\n", ""));
                                        firstNumber = number;
                                    }
                                }
                            }
                        } while (calls.moveToNext());
                        // Summary such as "4 " plus the plural form chosen by getPluralForm from
                        // the resource string split at "-".
                        String summary = String.valueOf(count) + " " + ContactUtils.getPluralForm(count, getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_call_calls).split("-"));
                        inboxStyle.setSummaryText(summary);
                        builder.setStyle(inboxStyle);
                        // Singular title only when exactly one row came back.
                        String title = getString(count == 1 ? ru.lanlaren.acontactnextdonateedition.R.string.missed_call : ru.lanlaren.acontactnextdonateedition.R.string.missed_calls);
                        builder.setContentTitle(title).setTicker(title);
                        builder.setContentText(firstLine);
                        builder.setSubText(summary);
                        Bitmap photo;
                        // A contact with a photo gets its decoded photo fitted and masked, falling
                        // back to the generic contact picture; a contact without a photo gets the
                        // generic picture; an unknown caller keeps the unknown-number icon set
                        // earlier.
                        if (photoId != -1L && contactId != -1L) {
                            photo = this.contactPhotoLoader.decodePhoto(contactId);
                            if (photo != null) {
                                photo = ContactUtils.fitBitmapToScreen(this, photo, true);
                            }
                            if (photo != null) {
                                photo = ContactUtils.maskBitmap(photo, 2);
                            }
                            if (photo == null) {
                                photo = BitmapFactory.decodeResource(getResources(), ru.lanlaren.acontactnextdonateedition.R.drawable.ic_contact_list_picture);
                                if (photo != null) {
                                    photo = ContactUtils.maskBitmap(photo, 2);
                                }
                                if (photo != null) {
                                    builder.setLargeIcon(photo);
                                }
                            } else {
                                builder.setLargeIcon(photo);
                            }
                        } else if (contactId != -1L) {
                            photo = BitmapFactory.decodeResource(getResources(), ru.lanlaren.acontactnextdonateedition.R.drawable.ic_contact_list_picture);
                            if (photo != null) {
                                photo = ContactUtils.maskBitmap(photo, 2);
                            }
                            if (photo != null) {
                                builder.setLargeIcon(photo);
                            }
                        }
                        // Call and message actions exist only when a first number was found.
                        if (!TextUtils.isEmpty(firstNumber)) {
                            // the SIM screen calls back / texts the number and clears the missed calls (its recall_contact, message_contact)
                            callIntent = new Intent(this, SelectSIMCardActivity.class);
                            callIntent.setAction("ru.lanlaren.acontactnextdonateedition.recall_contact");
                            callIntent.putExtra("phoneNumber", firstNumber);
                            callIntent.putExtra("contactID", contactId);
                            callIntent.setData(Uri.parse(callIntent.toUri(1)));
                            callAction = PendingIntent.getActivity(this, 0, callIntent, 0);
                            messageIntent = new Intent(this, SelectSIMCardActivity.class);
                            messageIntent.setAction("ru.lanlaren.acontactnextdonateedition.message_contact");
                            messageIntent.putExtra("phoneNumber", firstNumber);
                            messageIntent.putExtra("contactID", contactId);
                            messageIntent.setData(Uri.parse(messageIntent.toUri(1)));
                            messageAction = PendingIntent.getActivity(this, 0, messageIntent, 0);
                        }
                    }
                }
                if (calls != null) {
                    calls.close();
                }
            }
        } else {
            builder.setSubText(getString(ru.lanlaren.acontactnextdonateedition.R.string.notification_launcher_expand_message));
        }
        // Launcher mode: a hint under the title when no missed-call list is built.
        int sdkInt = Build.VERSION.SDK_INT;
        if (z) {
            // Missed-call actions: call back and message when available, then clear (labelled
            // clear all for more than one call) and history. Launcher actions: contacts, history
            // and favorites.
            if (callAction != null && callIntent != null) {
                builder.addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_call_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.callback), callAction);
            }
            if (messageAction != null && messageIntent != null) {
                builder.addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_textsms_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.message), messageAction);
            }
            builder.addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_done_all_white_48dp, getString(i > 1 ? ru.lanlaren.acontactnextdonateedition.R.string.clear_all : ru.lanlaren.acontactnextdonateedition.R.string.clear), broadcast);
            builder.addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_history_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_navigator_history), activity5);
        } else {
            builder.addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_person_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_navigator_contacts), activity4)
                    .addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_history_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_navigator_history), activity5)
                    .addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.round_favorite_36, getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_navigator_favorites), activity6);
        }
        if (z) {
            // Below API 26 there are no channels, so light, maximum priority, sound and vibration
            // are set on the notification itself when notifications are enabled.
            if (sdkInt < 26 && com.nabinbhandari.android.permissions.AppPermissions.notificationsEnabled(this)) {
                builder.setLights(-65536, 1000, 500);
                builder.setPriority(2);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                try {
                    if (PreferenceHelper.getBoolean(this, "vibrate_when_missed_call", true)) {
                        // The vibration pattern comes from preferences and is parsed by
                        // parseVibrationPattern; any failure leaves vibration unset.
                        builder.setVibrate(parseVibrationPattern(PreferenceHelper.getString(this, "vibrate_when_missed_call_pattern", "100,100,100,100,100,100,100,100,100")));
                    }
                } catch (Exception unused4) {
                }
            }
            try {
                // The count is also set as the notification number, which launchers may use as a
                // badge; failures are logged and ignored.
                builder.setNumber(i);
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setBadgeIconType(2);
                }
            } catch (Exception unused5) {
                ContactUtils.logMessage('e', false, "AGC_DBService", ErrorMessages.appendInt(i, TextBuilder.start("Notification setNumber ")));
            }
        } else {
            try {
                builder.setNumber(0);
            } catch (Exception unused6) {
                ContactUtils.logMessage('e', false, "AGC_DBService", ErrorMessages.appendInt(0, TextBuilder.start("Notification setNumber ")));
            }
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        Notification build;
        if (sdkVersion >= 26) {
            // On API 33+ with all three launcher sections off, the standard title and text
            // describe the launcher instead of the custom layout.
            if (!z && sdkVersion >= 33 && !this.showStartButtons && !this.showQuickCallWidgets && !this.showWidgetCallStatistics) {
                builder.setContentTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.agcontacts));
                builder.setContentText(getString(ru.lanlaren.acontactnextdonateedition.R.string.application_launcher_in_status_bar_title));
            }
            build = builder.build();
        } else {
            build = builder.build();
            if (z && sdkVersion < 26 && com.nabinbhandari.android.permissions.AppPermissions.notificationsEnabled(this)) {
                // Pre-26 missed-call notifications also set Notification.FLAG_SHOW_LIGHTS so the
                // light configured above is used.
                build.flags |= 1;
            }
        }
        // The launcher's expanded custom layout is built after build(), then attached to the built
        // notification's content views below.
        if (!z) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), (int) ru.lanlaren.acontactnextdonateedition.R.layout.launcher_notification_layout);
            if (this.showQuickCallWidgets) {
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, 0);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                myApplication.setDensity(displayMetrics.density);
                // Widget size is 64 dp in pixels, e.g. density 2.75 gives 176 px; the second size
                // is a quarter of the screen height, e.g. 2400 px gives 600.
                int widgetSize = (int) (myApplication.density * 64.0F);
                int i13 = displayMetrics.heightPixels / 4;
                remoteViews.removeAllViews(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets);
                // The four quick-call slots use widget ids -1..-4, each loaded from its own stored
                // settings.
                remoteViews.addView(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, buildContactWidget(this, -1, widgetSize, i13));
                remoteViews.addView(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, buildContactWidget(this, -2, widgetSize, i13));
                remoteViews.addView(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, buildContactWidget(this, -3, widgetSize, i13));
                remoteViews.addView(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, buildContactWidget(this, -4, widgetSize, i13));
            } else {
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_widgets, 8);
            }
            // The statistics panel needs the database; its buttons all send missedcallscounter
            // broadcasts, each with its own request code (1..14 here) because the intents differ
            // only in extras and FLAG_UPDATE_CURRENT would otherwise overwrite one with another.
            if (this.showWidgetCallStatistics && this.callDatabase != null) {
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic, 0);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.nbDate, 0);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.prevDate, 0);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, 0);
                Intent intent12 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent12.putExtra("command", "missedcallscounter");
                intent12.putExtra("counter_description_id", -1);
                // The previous-day arrow sends the date minus one day (86400000 ms); tapping the
                // date label jumps back to today.
                intent12.putExtra("statistic_date", this.statisticDate - 86400000L);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.prevDate, PendingIntent.getBroadcast(this, 12, intent12, PendingIntent.FLAG_UPDATE_CURRENT));
                Intent intent13 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent13.putExtra("command", "missedcallscounter");
                intent13.putExtra("counter_description_id", -1);
                intent13.putExtra("statistic_date", millis);
                PendingIntent broadcast2 = PendingIntent.getBroadcast(this, 14, intent13, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.nbDate, broadcast2);
                int dateButton;
                // A past day shows the next arrow, sending date plus one day: with today's
                // midnight M and statisticDate M minus two days, it moves to M minus one day.
                // Today shows the today button instead, wired to today's date.
                if (millis > this.statisticDate) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.todayDate, 8);
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.nextDate, 0);
                    Intent intent14 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent14.putExtra("command", "missedcallscounter");
                    intent14.putExtra("counter_description_id", -1);
                    intent14.putExtra("statistic_date", this.statisticDate + 86400000L);
                    broadcast2 = PendingIntent.getBroadcast(this, 13, intent14, PendingIntent.FLAG_UPDATE_CURRENT);
                    dateButton = ru.lanlaren.acontactnextdonateedition.R.id.nextDate;
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.nextDate, 8);
                    dateButton = ru.lanlaren.acontactnextdonateedition.R.id.todayDate;
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.todayDate, 0);
                }
                remoteViews.setOnClickPendingIntent(dateButton, broadcast2);
                // Each counter row sends its description id with the current date; the ids match
                // the keys of the map returned by queryCallTypeStats.
                Intent intent15 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent15.putExtra("command", "missedcallscounter");
                intent15.putExtra("counter_description_id", 1);
                intent15.putExtra("statistic_date", this.statisticDate);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingReceived, PendingIntent.getBroadcast(this, 1, intent15, PendingIntent.FLAG_UPDATE_CURRENT));
                Intent intent16 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent16.putExtra("command", "missedcallscounter");
                intent16.putExtra("counter_description_id", 3);
                intent16.putExtra("statistic_date", this.statisticDate);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingMissed, PendingIntent.getBroadcast(this, 2, intent16, PendingIntent.FLAG_UPDATE_CURRENT));
                Intent intent17 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent17.putExtra("command", "missedcallscounter");
                intent17.putExtra("counter_description_id", 6);
                intent17.putExtra("statistic_date", this.statisticDate);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingBlocked, PendingIntent.getBroadcast(this, 4, intent17, PendingIntent.FLAG_UPDATE_CURRENT));
                Intent intent18 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                intent18.putExtra("command", "missedcallscounter");
                intent18.putExtra("counter_description_id", 2);
                intent18.putExtra("statistic_date", this.statisticDate);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingMade, PendingIntent.getBroadcast(this, 6, intent18, PendingIntent.FLAG_UPDATE_CURRENT));
                // Optional rows are shown and wired only when their status is enabled by
                // loadPreferences; their icons get the colors loaded there.
                if (this.rejectedCountersEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingRejected, 0);
                    Intent intent19 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent19.putExtra("command", "missedcallscounter");
                    intent19.putExtra("counter_description_id", 5);
                    intent19.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingRejected, PendingIntent.getBroadcast(this, 3, intent19, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingRejectedIcon, "setColorFilter", this.rejectedColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingRejected, 8);
                }
                if (this.answerExternallyEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingAnswerExternally, 0);
                    Intent intent20 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent20.putExtra("command", "missedcallscounter");
                    intent20.putExtra("counter_description_id", 7);
                    intent20.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingAnswerExternally, PendingIntent.getBroadcast(this, 5, intent20, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingAnswerExternallyIcon, "setColorFilter", this.answerExternallyColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersIncomingAnswerExternally, 8);
                }
                if (this.notAnsweredEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingNotAnswered, 0);
                    Intent intent21 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent21.putExtra("command", "missedcallscounter");
                    intent21.putExtra("counter_description_id", 100);
                    intent21.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingNotAnswered, PendingIntent.getBroadcast(this, 7, intent21, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingNotAnsweredIcon, "setColorFilter", this.outgoingNotAnsweredColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingNotAnswered, 8);
                }
                if (this.outgoingBusyEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingBusy, 0);
                    Intent intent22 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent22.putExtra("command", "missedcallscounter");
                    intent22.putExtra("counter_description_id", 101);
                    intent22.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingBusy, PendingIntent.getBroadcast(this, 8, intent22, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingBusyIcon, "setColorFilter", this.outgoingBusyColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingBusy, 8);
                }
                if (this.outgoingCancelledEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingCancelled, 0);
                    Intent intent23 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent23.putExtra("command", "missedcallscounter");
                    intent23.putExtra("counter_description_id", 103);
                    intent23.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingCancelled, PendingIntent.getBroadcast(this, 10, intent23, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingCancelledIcon, "setColorFilter", this.outgoingCancelledColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingCancelled, 8);
                }
                if (this.outgoingRejectedEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingRejected, 0);
                    Intent intent24 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent24.putExtra("command", "missedcallscounter");
                    intent24.putExtra("counter_description_id", 102);
                    intent24.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingRejected, PendingIntent.getBroadcast(this, 9, intent24, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingRejectedIcon, "setColorFilter", this.outgoingRejectedColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersOutgoingRejected, 8);
                }
                if (this.voicemailEnabled) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersVoicemail, 0);
                    Intent intent25 = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    intent25.putExtra("command", "missedcallscounter");
                    intent25.putExtra("counter_description_id", 4);
                    intent25.putExtra("statistic_date", this.statisticDate);
                    remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.llCountersVoicemail, PendingIntent.getBroadcast(this, 11, intent25, PendingIntent.FLAG_UPDATE_CURRENT));
                    remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersVoicemailIcon, "setColorFilter", this.voicemailColor);
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.llCountersVoicemail, 8);
                }
                remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingReceivedIcon, "setColorFilter", this.incomingReceivedColor);
                remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingMissedIcon, "setColorFilter", this.missedColor);
                remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingBlockedIcon, "setColorFilter", this.blockedColor);
                remoteViews.setInt(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingMadeIcon, "setColorFilter", this.outgoingMadeColor);
                // Date label in "dd MMM, E" form for the selected day.
                remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbDate, DateFormat.format("dd MMM, E", this.statisticDate).toString());
                // Per-type counters for the selected day; a type missing from the map shows "0".
                HashMap<Integer, CallCounter> S = this.callDatabase.queryCallTypeStats(this.statisticDate);
                if (S.containsKey(1)) {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingReceived, S.get(1).toString());
                } else {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingReceived, "0");
                }
                if (S.containsKey(3)) {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingMissed, S.get(3).toString());
                } else {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingMissed, "0");
                }
                if (this.rejectedCountersEnabled) {
                    if (S.containsKey(5)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingRejected, S.get(5).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingRejected, "0");
                    }
                }
                if (S.containsKey(6)) {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingBlocked, S.get(6).toString());
                } else {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingBlocked, "0");
                }
                if (this.answerExternallyEnabled) {
                    if (S.containsKey(7)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingAnswerExternally, S.get(7).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersIncomingAnswerExternally, "0");
                    }
                }
                if (S.containsKey(2)) {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingMade, S.get(2).toString());
                } else {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingMade, "0");
                }
                if (this.notAnsweredEnabled) {
                    if (S.containsKey(100)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingNotAnswered, S.get(100).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingNotAnswered, "0");
                    }
                }
                if (this.outgoingBusyEnabled) {
                    if (S.containsKey(101)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingBusy, S.get(101).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingBusy, "0");
                    }
                }
                if (this.outgoingRejectedEnabled) {
                    if (S.containsKey(102)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingRejected, S.get(102).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingRejected, "0");
                    }
                }
                if (this.outgoingCancelledEnabled) {
                    if (S.containsKey(103)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingCancelled, S.get(103).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersOutgoingCancelled, "0");
                    }
                }
                if (this.voicemailEnabled) {
                    if (S.containsKey(4)) {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersVoicemail, S.get(4).toString());
                    } else {
                        remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbCountersVoicemail, "0");
                    }
                }
                // A non-negative description id shows that counter's details in the description
                // line, then the refresh task clears it three seconds later.
                if (i2 >= 0) {
                    CallCounter callCounter = new CallCounter(0, 0, 0L);
                    // completed calls show the talk time, all other kinds the wait time
                    boolean showWaitTime = true;
                    switch (i2) {
                        case 1:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.incoming_call_completed);
                            if (S.containsKey(1)) {
                                callCounter = S.get(1);
                            }
                            showWaitTime = false;
                            break;
                        case 2:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.outgoing_call_completed);
                            if (S.containsKey(2)) {
                                callCounter = S.get(2);
                            }
                            showWaitTime = false;
                            break;
                        case 3:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.incoming_call_missed);
                            if (S.containsKey(3)) {
                                callCounter = S.get(3);
                            }
                            break;
                        case 4:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.voice_mail);
                            if (S.containsKey(4)) {
                                callCounter = S.get(4);
                            }
                            break;
                        case 5:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.incoming_call_rejected);
                            if (S.containsKey(5)) {
                                callCounter = S.get(5);
                            }
                            break;
                        case 6:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.incoming_call_blocked);
                            if (S.containsKey(6)) {
                                callCounter = S.get(6);
                            }
                            break;
                        case 7:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.incoming_call_answer_externally);
                            if (S.containsKey(7)) {
                                callCounter = S.get(7);
                            }
                            break;
                        case 100:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.outgoing_call_not_answered);
                            if (S.containsKey(100)) {
                                callCounter = S.get(100);
                            }
                            break;
                        case 101:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.outgoing_call_busy);
                            if (S.containsKey(101)) {
                                callCounter = S.get(101);
                            }
                            break;
                        case 102:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.outgoing_call_rejected);
                            if (S.containsKey(102)) {
                                callCounter = S.get(102);
                            }
                            break;
                        case 103:
                            str7 = getString(ru.lanlaren.acontactnextdonateedition.R.string.outgoing_call_cancelled);
                            if (S.containsKey(103)) {
                                callCounter = S.get(103);
                            }
                            break;
                        default:
                            break;
                    }
                    String description;
                    // Text is label, count and plural word; a positive duration, read as seconds,
                    // is added as h:mm:ss, e.g. 3725 gives 1:02:05.
                    if (!callCounter.isEmpty()) {
                        description = TextJoiner.join(str7, " - ").append(callCounter.toString()).append(" ").append(ContactUtils.getPluralForm(callCounter.getCount(), getString(ru.lanlaren.acontactnextdonateedition.R.string.call_calls).split("-"))).toString();
                        if (callCounter.getDuration() > 0L) {
                            long duration = callCounter.getDuration();
                            long hours = duration / 3600L;
                            long rest = duration - 3600L * hours;
                            long minutes = rest / 60L;
                            String format = String.format("%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(rest - 60L * minutes));
                            StringBuilder withTime = TextJoiner.join(description, " (");
                            withTime.append(getString(showWaitTime ? ru.lanlaren.acontactnextdonateedition.R.string.wait_time : ru.lanlaren.acontactnextdonateedition.R.string.talk_time));
                            withTime.append(": ");
                            withTime.append(format);
                            description = withTime.append(")").toString();
                        }
                    } else {
                        // A counter with no calls shows the label with the no-calls text.
                        description = TextJoiner.join(str7, " - ").append(getString(ru.lanlaren.acontactnextdonateedition.R.string.no_calls)).toString();
                    }
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, description);
                    // Any earlier pending refresh is dropped so only the latest description is
                    // timed.
                    this.handler.removeCallbacks(this.refreshStatisticsTask);
                    this.handler.postDelayed(this.refreshStatisticsTask, 3000L);
                } else {
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, "");
                }
            } else {
                // Without statistics, all date controls and the counter panel are hidden; the
                // empty description line stays as a spacer when widgets or buttons remain.
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.todayDate, 8);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.nextDate, 8);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.prevDate, 8);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic, 8);
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.nbDate, 8);
                if (this.showQuickCallWidgets || this.showStartButtons) {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, 0);
                    remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, "");
                } else {
                    remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_statistic_description, 8);
                }
            }
            // Start buttons open contacts, history, favorites and launcher settings.
            if (this.showStartButtons) {
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_buttons, 0);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.nbContacts, activity4);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.nbHistory, activity5);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.nbFavorites, activity6);
                remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.nbSettings, activity7);
            } else {
                remoteViews.setViewVisibility(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_buttons, 8);
            }
            // The header always opens the launcher settings.
            remoteViews.setOnClickPendingIntent(ru.lanlaren.acontactnextdonateedition.R.id.ll_notification_header, activity7);
            // With every section off, the title line carries both texts. Below API 33, API 28+
            // without minimum priority swaps in the zero layout and hides the notification from
            // the lock screen; otherwise the full layout is used.
            if (!this.showStartButtons && !this.showQuickCallWidgets && !this.showWidgetCallStatistics) {
                remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbTitle, getString(ru.lanlaren.acontactnextdonateedition.R.string.agcontacts) + "  •  " + getString(ru.lanlaren.acontactnextdonateedition.R.string.application_launcher_in_status_bar_title));
                if (sdkVersion < 33) {
                    if (sdkVersion >= 28 && !this.minimumNotificationPriority) {
                        RemoteViews remoteViews2 = new RemoteViews(getPackageName(), (int) ru.lanlaren.acontactnextdonateedition.R.layout.launcher_notification_zero_layout);
                        build.bigContentView = remoteViews2;
                        build.contentView = remoteViews2;
                        build.visibility = -1;
                    } else {
                        if (sdkVersion >= 26) {
                            build.contentView = remoteViews;
                        }
                        build.bigContentView = remoteViews;
                    }
                }
            } else {
                remoteViews.setTextViewText(ru.lanlaren.acontactnextdonateedition.R.id.nbTitle, getString(ru.lanlaren.acontactnextdonateedition.R.string.agcontacts));
                // With any section on, only the expanded view uses the custom layout.
                build.bigContentView = remoteViews;
            }
        }
        // Below API 26 the launcher gets minimum priority when that preference is set; later
        // versions get it from the channel importance.
        if (!z && this.minimumNotificationPriority && sdkVersion < 26) {
            build.priority = -2;
        }
        // MIUI shows the missed call count on the launcher icon through its own notification extras
        if (z && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && !NullSafePreferences.forDefault(this).getString("missed_calls_counter_icon", "1").equals("0")) {
            try {
                Object extraNotification = build.getClass().getDeclaredField("extraNotification").get(build);
                extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, i);
            } catch (Exception unused7) {
            }
        }
        return build;
    }

    /**
     * Returns true when any running task's top activity belongs to the given package, compared
     * case-insensitively; from API 21 the platform returns only the caller's own tasks here.
     */
    public final boolean isAppInForeground(String str) {
        for (ActivityManager.RunningTaskInfo runningTaskInfo : ((ActivityManager) getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE)) {
            if (runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a vibration pattern starting with a 0 ms delay followed by one entry per
     * comma-separated value, clamped to 1..1000 with unparsable or non-positive values becoming
     * 100: "50, 2000,x" gives [0, 50, 1000, 100].
     */
    public final long[] parseVibrationPattern(String str) {
        int i = 0;
        long[] jArr = new long[str.split(",").length + 1];
        jArr[0] = 0;
        for (String str2 : str.split(",")) {
            int i2 = i + 1;
            try {
                jArr[i2] = Long.valueOf(str2.trim()).longValue();
            } catch (Exception unused) {
                jArr[i2] = 100;
            }
            if (jArr[i2] <= 0) {
                jArr[i2] = 100;
            }
            if (jArr[i2] > 1000) {
                jArr[i2] = 1000;
            }
            i = i2;
        }
        return jArr;
    }

    /**
     * Returns "" for null and short strings unchanged; when the first and last characters form a
     * matching pair of (), //, [], {} or ||, the string goes through EndTrimmer.cut(str, 1, 1).
     * The result is always trimmed.
     */
    public final String stripEnclosingBrackets(String str) {
        if (str == null) {
            return "";
        }
        if (str.length() < 2) {
            return str;
        }
        return (((str.charAt(0) == '(' && str.charAt(str.length() - 1) == ')') || (str.charAt(0) == '/' && str.charAt(str.length() - 1) == '/') || ((str.charAt(0) == '[' && str.charAt(str.length() - 1) == ']') || ((str.charAt(0) == '{' && str.charAt(str.length() - 1) == '}') || (str.charAt(0) == '|' && str.charAt(str.length() - 1) == '|')))) ? com.ibm.icu.impl.number.EndTrimmer.cut(str, 1, 1) : str).trim();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.nabinbhandari.android.permissions.AppPermissions.servicePermissionsChecked = false;
        boolean hasPermissions = com.nabinbhandari.android.permissions.AppPermissions.hasServicePermissions(this, true);
        String abi = null;
        SharedPreferences.Editor editor = null;
        if (!hasPermissions) {
            SharedPreferences defaultSharedPreferences = null;
            try {
                defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception e) {
            }
            // The boot autostart counter is tracked only when it exists (-1 means not tracked).
            // Values up to 15 are incremented and a retry is scheduled; past 15 it resets to 0
            // without retrying, e.g. 15 becomes 16, so it is reset and retries stop.
            int runCounter = defaultSharedPreferences != null ? defaultSharedPreferences.getInt("boot_autostart_run_counter", -1) : -1;
            if (runCounter != -1) {
                int nextCounter = runCounter + 1;
                if (nextCounter > 15) {
                    SharedPreferences defaultSharedPreferences2 = null;
                    try {
                        defaultSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this);
                    } catch (Exception e) {
                    }
                    if (defaultSharedPreferences2 != null) {
                        editor = defaultSharedPreferences2.edit();
                    }
                    if (editor != null) {
                        editor.putInt("boot_autostart_run_counter", 0).apply();
                    }
                } else {
                    SharedPreferences defaultSharedPreferences3 = null;
                    try {
                        defaultSharedPreferences3 = PreferenceManager.getDefaultSharedPreferences(this);
                    } catch (Exception e) {
                    }
                    if (defaultSharedPreferences3 != null) {
                        editor = defaultSharedPreferences3.edit();
                    }
                    if (editor != null) {
                        editor.putInt("boot_autostart_run_counter", nextCounter).apply();
                    }
                    ContactUtils.logMessage('e', false, "AGC_DBService", "alarmNotificationService " + nextCounter);
                    // retry starting the service in two seconds
                    try {
                        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
                        Intent intent = new Intent(this, DBService.class);
                        intent.setAction("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground");
                        intent.setData(Uri.parse(intent.toUri(1)));
                        alarmManager.set(1, System.currentTimeMillis() + 2000, PendingIntent.getService(this, 0, intent, 0));
                    } catch (Exception e) {
                        ExceptionLogger.log(e, TextBuilder.start("close "), 'e', false, "AGC_DBService");
                    }
                }
            }
            ContactUtils.logMessage('e', false, "AGC_DBService", "DBService No permissions... stop self...");
            stopSelf();
            return;
        }
        // Titles are cached eagerly here so later channel creation needs no lookup.
        launcherTitle = getString(ru.lanlaren.acontactnextdonateedition.R.string.application_launcher_in_status_bar_title);
        missedCallsTitle = getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_calls_notifications_title);
        loadPreferences();
        ContactsDatabase contactsDatabase;
        // The database singleton is created once under the class lock and shares this service as
        // its context.
        synchronized (ContactsDatabase.class) {
            ContactsDatabase.appContext = this;
            ContactsDatabase.s_Context = this;
            ContactsDatabase.dbService = this;
            if (ContactsDatabase.instance == null) {
                ContactsDatabase.instance = new ContactsDatabase();
            }
            contactsDatabase = ContactsDatabase.instance;
        }
        this.callDatabase = contactsDatabase;
        // Photo loader reads its settings before starting the cache update.
        PhotoSource photoSource = new PhotoSource(this, 0);
        this.contactPhotoLoader = photoSource;
        photoSource.loadSettings();
        photoSource.startCacheUpdate();
        // Receiver for the service's command broadcasts; on API 33+ it is registered as not
        // exported, so only broadcasts from this app reach it.
        this.commandReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.commandReceiver, intentFilter);
        }
        // An existing watcher is stopped before a new one is created; the recorder path preference
        // must name an existing directory for watching to start.
        FileObserver fileObserver = this.samsungRecorderObserver;
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        if (ApiCheck.check(this, false)) {
            String string = PreferenceHelper.getString(this, "samsung_system_recorder_path", "");
            String string2 = PreferenceHelper.getString(this, "samsung_system_recorder_contact_name_prefix", "");
            if (!TextUtils.isEmpty(string)) {
                File file = new File(string);
                if (file.exists() && file.isDirectory()) {
                    this.samsungRecorderObserver = new CallRecordingObserver(this, string, string, string2);
                    this.samsungRecorderObserver.startWatching();
                }
            }
        }
        FileObserver fileObserver2 = this.srsRecorderObserver;
        if (fileObserver2 != null) {
            fileObserver2.stopWatching();
        }
        if (ApiCheck.check(this, false)) {
            // The second watcher needs mounted external storage and an existing recorder folder
            // there; otherwise only a log line is written.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                Log.e("AGC_DBService", "startSRSFileObserver not external storage mounted or not have access permissions");
            } else {
                File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "System Voice Call Recorder/VoiceRecords");
                if (file2.exists() && file2.isDirectory()) {
                    String absolutePath = file2.getAbsolutePath();
                    this.srsRecorderObserver = new FileMoveObserver(this, absolutePath, absolutePath);
                    this.srsRecorderObserver.startWatching();
                } else {
                    Log.e("AGC_DBService", "startSRSFileObserver SRS internal folder not exists");
                }
            }
        }
        // A pending restart request on API 29+ replaces the old in-call channel with a new
        // high-importance channel using a bundled silent sound, posts a full-screen notification
        // tagged "restart" with id 999, and immediately sends its activity intent.
        if (PreferenceHelper.getBoolean(this, "need_restart_on_android_q", false)) {
            String string3 = PreferenceHelper.getString(this, "application_show_startup_message", "");
            if (TextUtils.isEmpty(string3)) {
                string3 = getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_program_setting_message);
            }
            if (Build.VERSION.SDK_INT > 28) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                if (notificationManager.getNotificationChannel("incallui_incoming") != null) {
                    notificationManager.deleteNotificationChannel("incallui_incoming");
                }
                if (notificationManager.getNotificationChannel("incallui_incoming_new") == null) {
                    Uri parse = Uri.parse("android.resource://" + getPackageName() + "/" + ru.lanlaren.acontactnextdonateedition.R.raw.silence);
                    AudioAttributes build = new AudioAttributes.Builder().setContentType(4).setUsage(4).build();
                    NotificationChannel notificationChannel2 = new NotificationChannel("incallui_incoming_new", getString(ru.lanlaren.acontactnextdonateedition.R.string.incallui_notifications_channel_high_importance_title), 4);
                    notificationChannel2.setDescription(getString(ru.lanlaren.acontactnextdonateedition.R.string.incallui_notifications_channel_summary));
                    notificationChannel2.enableVibration(true);
                    notificationChannel2.enableLights(true);
                    notificationChannel2.setShowBadge(false);
                    notificationChannel2.setSound(parse, build);
                    notificationManager.createNotificationChannel(notificationChannel2);
                }
                Notification build2 = new Notification.Builder(this, "incallui_incoming_new")
                        .setSmallIcon(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher_notify)
                        .setContentTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_changes))
                        .setContentText(Html.fromHtml(string3)).setPriority(2).setAutoCancel(true).setCategory("call")
                        .setFullScreenIntent(activity, true)
                        .addAction(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_launcher_notify, getString(ru.lanlaren.acontactnextdonateedition.R.string.ok), activity).build();
                notificationManager.cancel("restart", 999);
                notificationManager.notify("restart", 999, build2);
                try {
                    activity.send();
                } catch (Exception unused) {
                }
            }
        } else if (this.autoRunInBackground) {
            // With background autostart on, API 28 and lower relaunch the main activity hidden
            // when the app is not in front and no other edition is installed or running.
            myApplication.startInBackground(null);
            if (Build.VERSION.SDK_INT <= 28 && !isAppInForeground("ru.lanlaren.acontactnextdonateedition")) {
                String[] strArr = {"ru.lanlaren.acontactnext", "ru.lanlaren.acontactnextdonateedition", "ru.lanlaren.acontactnexttrial"};
                PackageManager packageManager = getPackageManager();
                // another edition that is installed or running takes over, otherwise relaunch hidden
                boolean otherEditionFound = false;
                for (String packageName : strArr) {
                    if ("ru.lanlaren.acontactnextdonateedition".equals(packageName)) {
                        continue;
                    }
                    boolean installed = false;
                    try {
                        packageManager.getPackageInfo(packageName, 0);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException unused3) {
                    }
                    if (installed || isAppInForeground(packageName)) {
                        otherEditionFound = true;
                        break;
                    }
                }
                if (!otherEditionFound) {
                    // Relaunch is limited to once per ten seconds: no stored time counts as due,
                    // and, e.g., a last restart six seconds ago gives 6, which is not above 10, so
                    // nothing is scheduled.
                    long currentTimeMillis = System.currentTimeMillis();
                    SharedPreferences defaultSharedPreferences4 = null;
                    try {
                        defaultSharedPreferences4 = PreferenceManager.getDefaultSharedPreferences(this);
                    } catch (Exception e) {
                    }
                    long j = defaultSharedPreferences4 != null ? defaultSharedPreferences4.getLong("last_restart_time", -1L) : -1L;
                    boolean z2 = j == -1L;
                    long j2 = 100L;
                    try {
                        j2 = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - j);
                    } catch (Exception unused4) {
                    }
                    if (!z2) {
                        z2 = j2 > 10L;
                    }
                    if (z2) {
                        PreferenceHelper.putLong(this, "last_restart_time", currentTimeMillis);
                        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
                        Intent intent2 = new Intent(this, MainActivity.class);
                        intent2.setAction("ru.lanlaren.acontactnextdonateedition.launchapphidden");
                        intent2.setData(Uri.parse(intent2.toUri(1)));
                        // Hidden launch of MainActivity 100 ms later through an alarm; the time is
                        // stored first so the next onCreate sees it.
                        alarmManager.set(1, System.currentTimeMillis() + 100L, PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT > 28) {
            // With autostart off, API 29+ still starts the background component.
            myApplication.startInBackground(null);
        }
        try {
            // Picks the first arm64-v8a or x86_64 ABI, else armeabi-v7a; a copy of the library
            // found under the data folder for that ABI is placed in the app-private "jniLibs"
            // directory and loaded from there.
            kaldiLoaded = false;
            Context findCurrentApplication = findCurrentApplication();
            if (findCurrentApplication != null) {
                for (String str6 : Build.SUPPORTED_64_BIT_ABIS) {
                    if ("arm64-v8a".equals(str6) || "x86_64".equals(str6)) {
                        abi = str6;
                        break;
                    }
                }
                if (abi == null) {
                    for (String str6 : Build.SUPPORTED_32_BIT_ABIS) {
                        if ("armeabi-v7a".equals(str6)) {
                            abi = str6;
                            break;
                        }
                    }
                }
                if (abi != null) {
                    Log.e("AGC_DBService", "KaldiLibraryLoad - " + abi);
                    File file3 = new File(ContactUtils.getDataDir() + "/VoiceRecognizer/libs/" + abi + "/libkaldi_jni.so");
                    if (file3.exists()) {
                        File dir = findCurrentApplication.getDir("jniLibs", 0);
                        File file4 = new File(dir.getAbsolutePath() + File.separator + "libkaldi_jni.so");
                        if (copyFile(file3, file4)) {
                            System.load(file4.getAbsolutePath());
                            kaldiLoaded = true;
                        }
                    }
                }
            }
        } catch (UnsatisfiedLinkError e3) {
            kaldiLoaded = false;
            Log.e("AGC_DBService", TextBuilder.start("KaldiLibraryLoad - UnsatisfiedLinkError: ").append(e3.toString()).toString());
        }
        Log.e("AGC_DBService", kaldiLoaded ? "KaldiLibraryLoad - done." : "KaldiLibraryLoad - failed");
        // The model is loaded only after the native library succeeded.
        if (kaldiLoaded) {
            new VoiceModelLoader(this).execute(new Void[0]);
        }
    }

    /**
     * Needs both the library and the model. Creates the recognizer once, re-adds the listener
     * after removing it so it is registered once, starts the recognizer thread if none runs, and
     * takes the wake lock on the first start.
     */
    public void startSpeechRecognizer(ContactRecord contactRecord) {
        if (kaldiLoaded && modelLoaded) {
            Log.e("AGC_DBService", "Voice recognition - startSpeechRecognizer");
            try {
                if (this.speechRecognizer == null) {
                    this.speechRecognizer = new SpeechRecognizer(this.kaldiModel);
                }
            } catch (Exception e) {
                ContactUtils.logError("AGC_DBService", e);
            }
            try {
                SpeechRecognizer recognizer = this.speechRecognizer;
                if (recognizer != null) {
                    synchronized (recognizer.listeners) {
                        recognizer.listeners.remove(contactRecord);
                    }
                    synchronized (recognizer.listeners) {
                        recognizer.listeners.add(contactRecord);
                    }
                    if (recognizer.recognizerThread == null) {
                        (recognizer.recognizerThread = recognizer.new RecognizerThread()).start();
                    }
                    if (this.speechWakeLock == null) {
                        // The wake lock is acquired without a timeout and stays held until stop,
                        // timeout or destroy releases it.
                        PowerManager.WakeLock newWakeLock = ((PowerManager) getSystemService("power")).newWakeLock(268435466, "tag");
                        this.speechWakeLock = newWakeLock;
                        if (newWakeLock != null) {
                            newWakeLock.acquire();
                        }
                    }
                }
            } catch (Exception e2) {
                ContactUtils.logError("AGC_DBService", e2);
            }
            Log.e("AGC_DBService", "Voice recognition - speechRecognizer started");
        }
    }

    /**
     * Releases the wake lock, removes the listener, then stops and discards the recognizer and its
     * recorder for all listeners; the next start builds a new recognizer.
     */
    public void stopSpeechRecognizer(ContactRecord contactRecord) {
        if (kaldiLoaded && modelLoaded) {
            Log.e("AGC_DBService", "Voice recognition - stopSpeechRecognizer");
            if (this.speechRecognizer != null) {
                PowerManager.WakeLock wakeLock = this.speechWakeLock;
                if (wakeLock != null) {
                    wakeLock.release();
                }
                this.speechWakeLock = null;
                SpeechRecognizer recognizer = this.speechRecognizer;
                synchronized (recognizer.listeners) {
                    recognizer.listeners.remove(contactRecord);
                }
                this.speechRecognizer.stopRecognition();
                this.speechRecognizer.recorder.release();
                this.speechRecognizer = null;
                Log.e("AGC_DBService", "Voice recognition - speechRecognizer stopped");
            }
        }
    }

    @Override
    public void onDestroy() {
        SpeechRecognizer speechRecognizer = this.speechRecognizer;
        if (speechRecognizer != null) {
            speechRecognizer.stopRecognition();
            this.speechRecognizer.recorder.release();
            Log.e("AGC_DBService", "Voice recognition - Stop recognize");
        }
        PowerManager.WakeLock wakeLock = this.speechWakeLock;
        if (wakeLock != null) {
            wakeLock.release();
            this.speechWakeLock = null;
        }
        if (this.samsungRecorderObserver != null) {
            this.samsungRecorderObserver.stopWatching();
        }
        if (this.srsRecorderObserver != null) {
            this.srsRecorderObserver.stopWatching();
        }
        try {
            // Unregistering fails when onCreate stopped before registering; the error is logged
            // and teardown continues.
            unregisterReceiver(this.commandReceiver);
        } catch (Exception e) {
            ExceptionLogger.log(e, TextBuilder.start("close "), 'e', false, "AGC_DBService");
        }
        try {
            ContactsDatabase contactsDatabase = this.callDatabase;
            if (contactsDatabase != null) {
                contactsDatabase.release();
            }
        } catch (Exception e2) {
            ExceptionLogger.log(e2, TextBuilder.start("close "), 'e', false, "AGC_DBService");
        }
        // schedule a restart of the service while permissions are granted
        if (com.nabinbhandari.android.permissions.AppPermissions.hasServicePermissions(this, true)) {
            try {
                AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
                Intent intent = new Intent(this, DBService.class);
                intent.setAction("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground");
                intent.setData(Uri.parse(intent.toUri(1)));
                alarmManager.set(1, System.currentTimeMillis() + 100L, PendingIntent.getService(this, 0, intent, 0));
            } catch (Exception e3) {
                ExceptionLogger.log(e3, TextBuilder.start("close "), 'e', false, "AGC_DBService");
            }
        }
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        if (intent == null || intent.getAction() == null) {
            return 1;
        }
        if (intent.getAction().equals("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground")) {
            setForegroundState(true, true);
            return 1;
        } else if (intent.getAction().equals("ru.lanlaren.acontactnextdonateedition.dbserviceaction.stopforeground")) {
            setForegroundState(false, false);
            return 1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Same binder instance for every client.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Ignores the recognizer's empty result literal and logs the "text" field of any other JSON
     * result; parse errors are logged.
     */
    @Override
    public void onResult(String str) {
        if ("{\"result\" : [  ], \"text\" : \"\" }".equals(str)) {
            return;
        }
        try {
            Log.e("AGC_DBService", "Voice recognition - Result: " + new JSONObject(str).getString("text"));
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.start("Voice recognition - Error parsing:"), "AGC_DBService");
        }
    }

    @Override
    public void onPartialResult(String str) {
    }

    @Override
    public void onError(Exception exc) {
        ErrorLogger.log(exc, TextBuilder.start("Voice recognition - onError: "), "AGC_DBService");
    }

    /**
     * On timeout the recognizer, its recorder and the wake lock are released and both fields
     * reset, matching stopSpeechRecognizer without removing a listener.
     */
    @Override
    public void onTimeout() {
        Log.e("AGC_DBService", "Voice recognition - onTimeout");
        SpeechRecognizer speechRecognizer = this.speechRecognizer;
        if (speechRecognizer != null) {
            speechRecognizer.stopRecognition();
            speechRecognizer.recorder.release();
            PowerManager.WakeLock wakeLock = this.speechWakeLock;
            if (wakeLock != null) {
                wakeLock.release();
            }
            this.speechWakeLock = null;
            this.speechRecognizer = null;
            Log.e("AGC_DBService", "Voice recognition - Stop recognize");
        }
    }

    /**
     * Local binder: in-process clients call getService to use this service directly.
     */
    public class ServiceBinder extends Binder {
        public DBService getService() {
            return DBService.this;
        }
    }
}
