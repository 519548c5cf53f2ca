package ru.lanlaren.acontactnext;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nabinbhandari.android.permissions.AppPermissions;
import f1.TextFormatter;
import h.NumberChecker;
import h.StringBuilderHelper;
import i6.ExceptionLogger;
import i6.ExceptionMessages;
import i6.Log;
import j6.NotificationRefresher;
import k6.IntentProcessor;
import unnamed.MessageBuilder;
import x7.PhoneNumberResolver;
import x7.SettingsStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import ru.lanlaren.acontactnext.incallui.NotificationBroadcastReceiver;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StatusBarNotificationListService extends NotificationListenerService {
    public CommandReceiver commandReceiver;

    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.log('e', false, "AGC_SBNL", "ru.lanlaren.acontactnextdonateedition.STATUS_BAR_NOTIFICATION_SERVICE");
            if (intent == null) return;
            String command;
            command = intent.getStringExtra("command");
            if (command == null) return;
            else if (command.equals("debugnotifications")) {
                SharedPreferences preferences = null;
                try {
                    preferences = PreferenceManager.getDefaultSharedPreferences(StatusBarNotificationListService.this);
                } catch (Exception ignored) {
                }
                debugLogging = (preferences != null) && preferences.getBoolean("debug_notifications_about_missed_calls", false);

                Log.writeToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", MessageBuilder.of("Debug notifications: ").append(debugLogging ? "On" : "Off").toString());
            } else if (command.equals("checkconnected")) {
                SharedPreferences preferences = null;
                try {
                    preferences = PreferenceManager.getDefaultSharedPreferences(StatusBarNotificationListService.this);
                } catch (Exception ignored) {
                }
                if (preferences == null || preferences.getBoolean("direct_reset_notifications", DEFAULT_DIRECT_RESET_NOTIFICATIONS)) {
                    AppPermissions.servicePermissionsGranted = false;

                    if (!AppPermissions.hasServicePermissions(StatusBarNotificationListService.this, true)) return;

                    if (isNotificationListenerEnabled(context) && !isListenerServiceRunning(context)) {
                        reenableListener(context);
                        requestListenerRebind(context);
                        scheduleReconnect(15);
                    }
                }
            } else if (command.equals("startforeground")) {
                if (isNotificationListenerEnabled(context) && isListenerServiceRunning(context))
                    setForegroundMode(true);
            } else if (command.equals("stopforeground")) {
                setForegroundMode(false);
            } else if (command.equals("updatesettings")) {
                if (inStatusBar) {
                    NotificationManager mNotificationManager = (NotificationManager) StatusBarNotificationListService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager == null) return;
                    SharedPreferences preferences = null;
                    try {
                        preferences = PreferenceManager.getDefaultSharedPreferences(StatusBarNotificationListService.this);
                    } catch (Exception ignored) {
                    }

                    if ((preferences != null) && preferences.getBoolean("notification_service_in_status_bar", false))
                    {
                        inStatusBar = true;
                        mNotificationManager.notify(103, buildNotification());
                    } else
                        inStatusBar = false;
                }
            } else if (command.equals("resetmissedcalls")) {
                SharedPreferences preferences = null;
                if (StatusBarNotificationListService.this.debugLogging) {
                    Log.log('e', false, "AGC_SBNL", "Get command resetmissedcalls");
                    if (StatusBarNotificationListService.this.debugLogging) Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "Get command resetmissedcalls", true);
                }
                try {
                    preferences = PreferenceManager.getDefaultSharedPreferences(StatusBarNotificationListService.this);
                } catch (Exception ignored) {
                }
                if ((preferences == null) || preferences.getBoolean("direct_reset_notifications", DEFAULT_DIRECT_RESET_NOTIFICATIONS)) {
                    AppPermissions.servicePermissionsGranted = false;

                    if (!AppPermissions.hasServicePermissions(StatusBarNotificationListService.this, true)) return;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        if (!AppPermissions.ownInCallUiUnavailable) return;
                    }
                    if (StatusBarNotificationListService.this.debugLogging) {
                        Log.log('e', false, "AGC_SBNL", "Execute command resetmissedcalls");
                        if (StatusBarNotificationListService.this.debugLogging) Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "Execute command resetmissedcalls", true);
                    }
                    logNotification("MissedCallDetected", StatusBarNotificationListService.this.statusBarNotificationInfoMissedCall);
                    StatusBarNotification[] statusBarNotifications = null;

                    try {
                        statusBarNotifications = StatusBarNotificationListService.this.getActiveNotifications();
                    } catch (Exception e) {
                        Log.log('e', false, "AGC_SBNL", e.toString());
                    }
                    if (statusBarNotifications == null) {
                        if (StatusBarNotificationListService.this.debugLogging) {
                            Log.log('e', false, "AGC_SBNL", "statusBarNotifications is empty");
                            if (StatusBarNotificationListService.this.debugLogging)
                                Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "statusBarNotifications is empty", true);
                        }
                        try {
                            // Request to query access
                            Intent sbn_intent = new Intent("ru.lanlaren.acontactnextdonateedition.STATUS_BAR_NOTIFICATION_LISTENER");
                            sbn_intent.putExtra("requery_notification_access", "requery_notification_access");
                            StatusBarNotificationListService.this.sendBroadcast(sbn_intent);
                        } catch (Exception e) {
                            ExceptionLogger.log(e, MessageBuilder.of("requery_notification_access: "), 'e', false, "AGC_SBNL");
                        }
                        return;
                    } else {
                        StatusBarNotificationInfo statusBarNotificationInfo;
                        boolean fail;
                        int i = 0;
                        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                            statusBarNotificationInfo = createNotificationInfo(statusBarNotification);

                            if (statusBarNotificationInfo != null) {
                                logNotification(String.valueOf(i + 1) + " List", statusBarNotificationInfo);

                                fail = (statusBarNotificationInfoMissedCall != null) && statusBarNotificationInfoMissedCall.isSameAs(statusBarNotificationInfo);
                                if (fail)
                                    cancelNotificationInfo(StatusBarNotificationListService.this, statusBarNotificationInfo);
                                else if (statusBarNotificationInfo.isMissedCall) {
                                    if (StatusBarNotificationListService.this.debugLogging) {
                                        Log.log('e', false, "AGC_SBNL", "Try other");
                                        if (StatusBarNotificationListService.this.debugLogging)
                                            Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "Try other", true);
                                    }

                                    if (((Intent.ACTION_VIEW.equals(statusBarNotificationInfo.action) && "vnd.android.cursor.dir/calls".equals(statusBarNotificationInfo.mimeType)) || "com.android.dialer".equals(statusBarNotificationInfo.packageName) || "com.android.server.telecom".equals(statusBarNotificationInfo.packageName) || "com.google.android.dialer".equals(statusBarNotificationInfo.packageName) || ("com.android.contacts".equals(statusBarNotificationInfo.packageName) && "MissedCallNotifierImpl".equals(statusBarNotificationInfo.tag)) || ("com.samsung.android.dialer".equals(statusBarNotificationInfo.packageName) && "MissedCallNotification".equals(statusBarNotificationInfo.tag))))
                                        cancelNotificationInfo(StatusBarNotificationListService.this, statusBarNotificationInfo);
                                }
                                i++;
                            }
                        }
                    }

                    if (StatusBarNotificationListService.this.debugLogging) {
                        Log.log('e', false, "AGC_SBNL", "===== Notification List ====");
                        if (StatusBarNotificationListService.this.debugLogging)
                            Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "===== Notification List ====", true);
                    }
                    ContentValues content = new ContentValues(1);
                    content.put("new", "0");
                    StatusBarNotificationListService.this.getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, content, android.provider.CallLog.Calls.TYPE + "=" + android.provider.CallLog.Calls.MISSED_TYPE + " AND new=1", null);
                    if (StatusBarNotificationListService.this.newFlagColumn.length() > 0) {
                        StringBuilder filter = new StringBuilder(StringBuilderHelper.concat(new StringBuilder(), StatusBarNotificationListService.this.newFlagColumn, "=1"));
                        ContentValues content2 = new ContentValues(1);
                        content2.put(StatusBarNotificationListService.this.newFlagColumn, "0");
                        StatusBarNotificationListService.this.getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, content2, filter.toString(), null);
                    }
                }
            }
        }
    }

    public HashSet<String> ignoredPackages;
    public HashSet<String> handledPackages;
    public HashSet<String> skippedPackages;

    public boolean debugLogging = false;

    public IntentProcessor intentProcessor;
    public Handler handler = new Handler();

    public static String defaultDialerPackage;
    public static String notificationTitle;
    public boolean inStatusBar = false;
    public boolean foreground = false;

    public class StatusBarNotificationInfo {
        public StatusBarNotification statusBarNotification;
        public String packageName;
        public String tag;
        public String action;
        public String mimeType;
        public String tickerText;
        public String title;
        public boolean isMissedCall;

        public int notificationId;
        public String key;

        public boolean isSameAs(StatusBarNotificationInfo info) {
            return (notificationId == info.notificationId) &&
                    key.equals(info.key) &&
                    action.equals(info.action) &&
                    packageName.equals(info.packageName) &&
                    tag.equals(info.tag) &&
                    mimeType.equals(info.mimeType);
        }
    }

    public String newFlagColumn;

    public StatusBarNotificationInfo statusBarNotificationInfoMissedCall = null;

    public static void cancelNotificationInfo(StatusBarNotificationListService service, StatusBarNotificationInfo statusBarNotificationInfo) {
        if (statusBarNotificationInfo.key.length() > 0)
            service.cancelNotification(statusBarNotificationInfo.key);
        else
            service.cancelNotification(statusBarNotificationInfo.packageName, statusBarNotificationInfo.tag.length() == 0 ? null : statusBarNotificationInfo.tag, statusBarNotificationInfo.notificationId);

        if (service.debugLogging) {
            Log.log('e', false, "AGC_SBNL", "Try to cancel it!");
            if (service.debugLogging) Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "Try to cancel it!", true);
        }
    }

    private static final boolean DEFAULT_DIRECT_RESET_NOTIFICATIONS = true;

    public List<StatusBarNotificationInfo> pendingMissedCalls = new ArrayList<>();

    public String missedCallIds = "";
    public int missedCallCount = 0;

    public final class MissedCallsResetTask implements Runnable {

        @Override
        public void run() {
            StatusBarNotificationListService.this.missedCallIds = "";
            StatusBarNotificationListService.this.missedCallCount = 0;

            if (AppPermissions.canReadCallLog(StatusBarNotificationListService.this)) {
                Cursor cs = StatusBarNotificationListService.this.getContentResolver().query(
                        android.provider.CallLog.Calls.CONTENT_URI,
                        new String[] {android.provider.CallLog.Calls._ID},
                        android.provider.CallLog.Calls.TYPE + " = ? AND " +
                                android.provider.CallLog.Calls.NEW + " = ?",
                        new String[]{Integer.toString(android.provider.CallLog.Calls.MISSED_TYPE), "1"},
                        android.provider.CallLog.Calls.DEFAULT_SORT_ORDER + " ");
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        do {
                            StatusBarNotificationListService.this.missedCallIds = StatusBarNotificationListService.this.missedCallIds + cs.getString(0) + ",";
                            StatusBarNotificationListService.this.missedCallCount++;
                        } while (cs.moveToNext());

                        if (StatusBarNotificationListService.this.missedCallCount  > 0) {
                            StatusBarNotificationListService.this.missedCallIds = com.ibm.icu.impl.number.EndTrimmer.cut(StatusBarNotificationListService.this.missedCallIds, 1, 0);
                        }
                    }
                    cs.close();
                }
            }

            while (StatusBarNotificationListService.this.pendingMissedCalls.size() > 0) {
                StatusBarNotificationInfo statusBarNotificationInfo = StatusBarNotificationListService.this.pendingMissedCalls.get(0);
                if (statusBarNotificationInfo != null)
                    cancelNotificationInfo(StatusBarNotificationListService.this, statusBarNotificationInfo);
                StatusBarNotificationListService.this.pendingMissedCalls.remove(0);
            }

            StatusBarNotificationListService.this.handler.removeCallbacks(StatusBarNotificationListService.this.counterTask);
            StatusBarNotificationListService.this.handler.postDelayed(StatusBarNotificationListService.this.counterTask, 1500);
        }
    }

    public final class MissedCallsCounterTask implements Runnable {
        @Override
        public void run() {
            if ((StatusBarNotificationListService.this.missedCallIds.length() == 0) || !AppPermissions.canReadCallLog(StatusBarNotificationListService.this)) return;

            ContentValues content = new ContentValues(1);
            content.put("new", "1");
            StatusBarNotificationListService.this.getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, content, android.provider.CallLog.Calls.TYPE + "=" + android.provider.CallLog.Calls.MISSED_TYPE + " AND _id IN (" + StatusBarNotificationListService.this.missedCallIds + ")", null);

            int counter = 0;
            if (AppPermissions.canReadCallLog(StatusBarNotificationListService.this)) {
                Cursor cs = StatusBarNotificationListService.this.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, android.provider.CallLog.Calls.TYPE + " = ? AND " + "new" + " = ?", new String[]{Integer.toString(android.provider.CallLog.Calls.MISSED_TYPE), "1"}, CallLog.Calls.DEFAULT_SORT_ORDER + " ");
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        counter = cs.getCount();
                        if (counter <= 0)
                            counter = 0;
                    }
                    cs.close();
                }
            }

            SettingsStore.putInt(StatusBarNotificationListService.this, "missed_calls_count", counter);

            if (counter >= 0) {
                try {
                    Intent local_intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                    local_intent.putExtra("command", "missedcallscounter");
                    local_intent.putExtra("counter", counter);

                    StatusBarNotificationListService.this.sendBroadcast(local_intent);
                } catch (Exception e) {
                    Log.logDetailed('e', false, false, "AGC_SBNL", ExceptionMessages.format(e, MessageBuilder.of("sendDBServiceMissedCallsCounter: ")));
                }
            }

        }
    }
    public MissedCallsResetTask resetTask = new MissedCallsResetTask();
    public MissedCallsCounterTask counterTask = new MissedCallsCounterTask();

    static {
        HashMap<String, String> titleReplacements = new HashMap<>();
        titleReplacements.put("Нет информации о номере", "1");
        titleReplacements.put("Возможно, нежелательный звонок", "2");
        titleReplacements.put("Доставка товаров", "1");
        titleReplacements.put("Возможно, реклама товаров или услуг", "2");
        titleReplacements.put("Возможно, реклама", "2");
        titleReplacements.put("Возможно, уведомление о задолженности", "1");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.log('e', false, "AGC_SBNL", "onCreate");

        defaultDialerPackage = AppPermissions.getDefaultDialerPackage((TelecomManager)getSystemService(TELECOM_SERVICE));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences preferences = null;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception ignored) {
        }
        debugLogging = (preferences != null) && preferences.getBoolean("debug_notifications_about_missed_calls", false);
        notificationTitle = getString(R.string.notification_service_in_status_bar_title);

        ignoredPackages = new HashSet<>();
        ignoredPackages.add("ru.lanlaren.systemvoicecallrecorder");
        ignoredPackages.add("com.android.incallui");
        ignoredPackages.add("com.samsung.android.incallui");
        ignoredPackages.add("ru.lanlaren.acontactnext");
        ignoredPackages.add("ru.lanlaren.acontactnextdonateedition");
        ignoredPackages.add("ru.lanlaren.acontactnexttrial");
        ignoredPackages.add("android");
        ignoredPackages.add("com.catalinagroup.callrecorder");
        ignoredPackages.add("net.outlyer.nettype");
        ignoredPackages.add("com.android.chrome");
        ignoredPackages.add("com.whatsapp");
        ignoredPackages.add("com.android.settings");
        ignoredPackages.add("com.google.android.googlequicksearchbox");
        ignoredPackages.add("com.android.vending");
        ignoredPackages.add("com.android.systemui");
        ignoredPackages.add("ru.fourpda.client");
        ignoredPackages.add("com.bvblogic.nimbusnote");
        ignoredPackages.add("com.android.providers.downloads");
        ignoredPackages.add("ru.yandex.disk");
        ignoredPackages.add("org.dmfs.tasks");
        ignoredPackages.add("com.samsung.android.messaging");
        ignoredPackages.add("dummydomain.yetanothercallblocker");
        ignoredPackages.add("at.bitfire.davdroid");
        ignoredPackages.add("com.google.android.gm");
        ignoredPackages.add("ru.starlinex.app");
        ignoredPackages.add("com.samsung.android.game.gametools");
        ignoredPackages.add("ru.googs.marketplace");

        handledPackages = new HashSet<>();
        handledPackages.add("ru.yandex.searchplugin");
        handledPackages.add("ru.yandex.callerid");

        skippedPackages = new HashSet<>();
        skippedPackages.add("com.android.incallui");
        skippedPackages.add("com.samsung.android.incallui");
        skippedPackages.add("ru.lanlaren.acontactnext");
        skippedPackages.add("ru.lanlaren.acontactnextdonateedition");
        skippedPackages.add("ru.lanlaren.acontactnexttrial");
        skippedPackages.add("android");
        skippedPackages.add("com.catalinagroup.callrecorder");
        skippedPackages.add("net.outlyer.nettype");
        skippedPackages.add("com.android.chrome");
        skippedPackages.add("com.whatsapp");
        skippedPackages.add("com.android.settings");
        skippedPackages.add("com.google.android.googlequicksearchbox");
        skippedPackages.add("com.android.vending");
        skippedPackages.add("com.android.systemui");
        skippedPackages.add("ru.fourpda.client");
        skippedPackages.add("ru.yandex.searchplugin");
        skippedPackages.add("ru.yandex.callerid");
        skippedPackages.add("com.bvblogic.nimbusnote");
        skippedPackages.add("com.android.providers.downloads");
        skippedPackages.add("ru.yandex.disk");
        skippedPackages.add("org.dmfs.tasks");
        skippedPackages.add("com.samsung.android.messaging");
        skippedPackages.add("dummydomain.yetanothercallblocker");
        skippedPackages.add("at.bitfire.davdroid");
        skippedPackages.add("com.google.android.gm");
        skippedPackages.add("ru.starlinex.app");
        skippedPackages.add("com.samsung.android.game.gametools");
        skippedPackages.add("ru.googs.marketplace");

        intentProcessor = IntentProcessor.getInstance(this);

        newFlagColumn = "";

        // Static flag, must be reset
        AppPermissions.servicePermissionsGranted = false;

        commandReceiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.lanlaren.acontactnextdonateedition.STATUS_BAR_NOTIFICATION_SERVICE");
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(commandReceiver, filter);

        if (debugLogging) {
            Log.log('e', false, "AGC_SBNL", "registerReceiver");
            if (debugLogging)
                Log.writeToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", "registerReceiver");
        }

        if (AppPermissions.hasServicePermissions(this, true)) {
            if (isServiceClassRunning(DBService.class)) return;
            if (debugLogging) {
                Log.log('e', false, "AGC_SBNL", "DBService not running... Execute");
                if (debugLogging) Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "DBService not running... Execute", true);
            }
            try {
                Intent service = new Intent(this, DBService.class);
                service.setAction("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground");
                startService(service);
            } catch (Exception e) {
                Log.log('e', false, "AGC_SBNL", "DBService startService: " + e.toString());
            }
        }
        else if (isServiceClassRunning(DBService.class)) {
            try {
                stopService(new Intent(this, DBService.class));
            } catch (Exception e) {
                Log.log('e', false, "AGC_SBNL", "DBService stopService: " + e.toString());
            }
        }
    }

    public final void scheduleReconnect(int timeout) {
        Log.log('e', false, "AGC_SBNL", "alarmNotificationService");
        try {
            AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(this, StatusBarNotificationListService.class);
            i.setAction("ru.lanlaren.acontactnextdonateedition.SBNL_SERVICE_RECONNECT_EVENT");
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pending = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
            service.set(AlarmManager.RTC, System.currentTimeMillis() + timeout * 1000, pending);
        } catch (Exception e) {
            ExceptionLogger.log(e, MessageBuilder.of("close "), 'e', false, "AGC_SBNL");
        }
    }

    public final void logNotification(String intent, StatusBarNotificationInfo statusBarNotificationInfo) {
        if (debugLogging) {
            if (statusBarNotificationInfo == null) return;

            if (ignoredPackages.contains(statusBarNotificationInfo.packageName)) return;

            StringBuilder sender = new StringBuilder("**********  ");
            sender.append(intent);
            sender.append(" - Start **********");
            sender.append('\n');
            if (myApplication.missedCallCheckPending && statusBarNotificationInfo.isMissedCall) {
                sender.append('\n');
                sender.append("YES: ").append("MISSED CALL DETECTED !!!");
                sender.append('\n');
                sender.append('\n');
            }

            if ((statusBarNotificationInfoMissedCall != null) && statusBarNotificationInfoMissedCall.isSameAs(statusBarNotificationInfo)) {
                sender.append('\n');
                sender.append("YES: ").append("Equals ").append(" statusBarNotificationInfoMissedCall!!!");
                sender.append('\n');
                sender.append('\n');
            }

            sender.append("- Package: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.packageName, '\n', "- Tag: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.tag, '\n', "- Action: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.action, '\n', "- Type: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.mimeType, '\n', "- TickerTitle: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.title, '\n', "- TickerText: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.tickerText, '\n', "- Key: ");
            TextFormatter.appendField(sender, statusBarNotificationInfo.key, '\n', "- ID: ");
            sender.append(statusBarNotificationInfo.notificationId);
            sender.append('\n');
            sender.append("**********  ");
            sender.append(intent);
            sender.append(" - End **********");
            Log.log('e', false, "AGC_SBNL", sender.toString());
            if (debugLogging)
                Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, sender.toString(), true);
        }
    }

    public final StatusBarNotificationInfo createNotificationInfo(StatusBarNotification statusBarNotification) {
        StatusBarNotificationInfo statusBarNotificationInfo = new StatusBarNotificationInfo();

        if (statusBarNotification == null) return null;

        statusBarNotificationInfo.notificationId = statusBarNotification.getId();
        statusBarNotificationInfo.tag = statusBarNotification.getTag();
        statusBarNotificationInfo.statusBarNotification = statusBarNotification;
        if (statusBarNotificationInfo.tag == null)
            statusBarNotificationInfo.tag = "";

        statusBarNotificationInfo.key = "";
        try {
            statusBarNotificationInfo.key = statusBarNotification.getKey();
        } catch (Exception ignored) {

        }
        if (statusBarNotificationInfo.key == null)
            statusBarNotificationInfo.key = "";

        statusBarNotificationInfo.packageName = statusBarNotification.getPackageName();

        statusBarNotificationInfo.action = "";
        statusBarNotificationInfo.mimeType = "";
        statusBarNotificationInfo.tickerText = "";
        statusBarNotificationInfo.title = "";

        Notification notification = statusBarNotification.getNotification();
        if (notification != null) {
            if (notification.tickerText != null)
                statusBarNotificationInfo.tickerText = notification.tickerText.toString();
            Intent intent = null;
            if (notification.extras != null) {
                String tickerTitle = null;
                String tickerText = null;
                try {
                    tickerTitle = notification.extras.getString("android.title");
                } catch (Exception e) {
                }
                try {
                    tickerText = notification.extras.getString("android.text");
                } catch (Exception e) {
                }
                if (tickerTitle != null)
                    statusBarNotificationInfo.title = tickerTitle;
                if (!TextUtils.isEmpty(tickerText))
                    statusBarNotificationInfo.tickerText = tickerText;
            }

            if (notification.contentIntent != null) {
                // PendingIntent.getIntent is hidden, so it is called via reflection
                Method m = null;
                try {
                    m = PendingIntent.class.getDeclaredMethod("getIntent");
                } catch (NoSuchMethodException ignored) {
                }
                if (m != null) {
                    try {
                        intent = (Intent) m.invoke(notification.contentIntent);
                    } catch (IllegalAccessException | InvocationTargetException ignored) {
                    }
                }
            }
            if ((intent != null) && (intent.getAction() != null)) {
                statusBarNotificationInfo.action = intent.getAction().toString();
                if (intent.getType() != null)
                    statusBarNotificationInfo.mimeType = intent.getType().toString();
            }
        }

        // If action is empty - reset to default value
        if (statusBarNotificationInfo.action == null)
            statusBarNotificationInfo.action = "";
        if (statusBarNotificationInfo.mimeType == null)
            statusBarNotificationInfo.mimeType = "";
        if (statusBarNotificationInfo.tickerText == null)
            statusBarNotificationInfo.tickerText = "";
        statusBarNotificationInfo.isMissedCall = !skippedPackages.contains(statusBarNotificationInfo.packageName);

        return statusBarNotificationInfo;
    }

    public final void handleNotification(boolean bActiveNotifications, StatusBarNotificationInfo statusBarNotificationInfo) {
        if (statusBarNotificationInfo == null) return;
        if (statusBarNotificationInfo.packageName == null) return;
        String number = null, callid = null, tag = null;
        Intent local_intent;
        if (handledPackages.contains(statusBarNotificationInfo.packageName)) {
            if (("ru.yandex.searchplugin".equals(statusBarNotificationInfo.packageName)) ||
                ("ru.yandex.callerid".equals(statusBarNotificationInfo.packageName))) {
                if (TextUtils.isEmpty(statusBarNotificationInfo.tickerText)) return;
                if (("\u041e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u0435\u043b\u044c \u043d\u043e\u043c\u0435\u0440\u0430".equals(statusBarNotificationInfo.tickerText)) ||
                    ("\u042f\u043d\u0434\u0435\u043a\u0441 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u044f\u0435\u0442, \u043a\u0442\u043e \u0432\u0430\u043c \u0437\u0432\u043e\u043d\u0438\u0442".equals(statusBarNotificationInfo.tickerText)) ||
                    ("\u042f\u043d\u0434\u0435\u043a\u0441.\u0410\u041e\u041d \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u044f\u0435\u0442, \u043a\u0442\u043e \u0432\u0430\u043c \u0437\u0432\u043e\u043d\u0438\u0442".equals(statusBarNotificationInfo.tickerText)) ||
                    ("\u0418\u0437 \u0430\u0434\u0440\u0435\u0441\u043d\u043e\u0439 \u043a\u043d\u0438\u0433\u0438".equals(statusBarNotificationInfo.tickerText))) return;
                if (TextUtils.isEmpty(statusBarNotificationInfo.title)) return;
                if ("\u041f\u043e\u0438\u0441\u043a\u043e\u0432\u0430\u044f \u0441\u0442\u0440\u043e\u043a\u0430".equals(statusBarNotificationInfo.title)) return;
                if (NumberChecker.isNumber(statusBarNotificationInfo.tag) && statusBarNotificationInfo.title.startsWith("Пропущенный вызов")) {
                    pendingMissedCalls.add(statusBarNotificationInfo);
                    handler.removeCallbacks(resetTask);
                    handler.postDelayed(resetTask, 1000);
                    return;
                }
                if (!NumberChecker.isNumber(statusBarNotificationInfo.title)) return;
                number = PhoneNumberResolver.resolve(this, statusBarNotificationInfo.title);

                if (TextUtils.isEmpty(number)) return;
                boolean processIntent = false;
                if (!"Нет информации о номере".equals(statusBarNotificationInfo.tickerText)) {
                    local_intent = new Intent("ru.lanlaren.cisservice");
                    local_intent.setPackage(getPackageName());

                    if (intentProcessor.fillIntent(number, local_intent) && "2".equals(local_intent.getStringExtra("protocol_version"))) {
                        String company = local_intent.getStringExtra("di_company");
                        String tcompany = local_intent.getStringExtra("t_company");

                        if (TextUtils.isEmpty(company) || (statusBarNotificationInfo.packageName.equals(tcompany) && !company.equals(statusBarNotificationInfo.tickerText))) {
                            local_intent.putExtra("di_company", statusBarNotificationInfo.tickerText);
                            local_intent.putExtra("t_company", statusBarNotificationInfo.packageName);
                            local_intent.putExtra("data_valid", true);
                            processIntent = true;
                        }
                    } else {
                        WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
                        WSResponceParserMethods.getInstance(1).setResponseDataItemValue(2, "", statusBarNotificationInfo.tickerText, statusBarNotificationInfo.packageName, true);

                        local_intent.putExtra("number", number);
                        local_intent.putExtra("callid", callid);
                        local_intent.putExtra("tag", tag);
                        local_intent.putExtra("inetavailable", false);
                        local_intent.putExtra("requester", (String) null);
                        local_intent.putExtra("protocol_version", "2");
                        local_intent.putExtra("request_time", System.currentTimeMillis());
                        local_intent.putExtra("request_duration", 0L);
                        local_intent.putExtra("data_valid", true);
                        local_intent.putExtra("needrerequest", false);
                        local_intent.putExtra("captcharequest", false);
                        local_intent.putExtra("response_cashed", false);

                        WSResponceParserMethods.getInstance(1).putResponseDataItemsResultsToIntent(local_intent);

                        local_intent.putExtra("intent_count", 1);
                        local_intent.putExtra("intent_processed", 1);

                        processIntent = true;
                    }
                    if (processIntent) {
                        local_intent.putExtra("number", number);

                        intentProcessor.process(local_intent);

                        NotificationRefresher.refresh(this);
                    }
                }

                try {
                    Intent new_i = new Intent("ru.lanlaren.acontactnext.YANDEX_CALLERID_PROCESSED", null, this, NotificationBroadcastReceiver.class);
                    sendBroadcast(new_i);
                } catch (Exception e) {
                    Log.logException("AGC_SBNL", e);
                }
            }
        }
        else if (bActiveNotifications && defaultDialerPackage != null && defaultDialerPackage.equals(statusBarNotificationInfo.packageName)) {
                if (statusBarNotificationInfo.statusBarNotification != null) {
                    try {
                        statusBarNotificationInfo.statusBarNotification.getNotification().contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.log('e', false, "AGC_SBNL", e.toString());
                    }
                }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            return;

        StatusBarNotificationInfo statusBarNotificationInfo = createNotificationInfo(statusBarNotification);
        if (statusBarNotificationInfo == null) return;

        logNotification("onNotificationRemoved", statusBarNotificationInfo);

        if ((statusBarNotificationInfoMissedCall != null) && statusBarNotificationInfoMissedCall.isSameAs(statusBarNotificationInfo))
            statusBarNotificationInfoMissedCall = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        StatusBarNotificationInfo statusBarNotificationInfo = createNotificationInfo(statusBarNotification);

        if (statusBarNotificationInfo == null) return;

        if (statusBarNotificationInfo.packageName == null) return;

        handleNotification(false, statusBarNotificationInfo);

        if (!ignoredPackages.contains(statusBarNotificationInfo.packageName)) // debug
            logNotification("onNotificationPosted", statusBarNotificationInfo);

        // Process other missed call here ONLY for pre Android 7 devices
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            return;

        SharedPreferences preferences = null;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception ignored) {
        }
        boolean doResetProcess = true;
        if (preferences != null && !preferences.getBoolean("direct_reset_notifications", DEFAULT_DIRECT_RESET_NOTIFICATIONS))
            doResetProcess = false;

        if (preferences != null && !preferences.getBoolean("notifications_about_missed_calls_in_status_bar", true))
            doResetProcess = false;

        if (preferences != null && !preferences.getBoolean("remove_missed_call_notifications_on_the_fly", true))
            doResetProcess = false;

        if (doResetProcess && AppPermissions.notificationsEnabled(this)) {
            if (!statusBarNotificationInfo.isMissedCall) return;
            if ((Intent.ACTION_VIEW.equals(statusBarNotificationInfo.action) && "vnd.android.cursor.dir/calls".equals(statusBarNotificationInfo.mimeType)) || "com.android.dialer".equals(statusBarNotificationInfo.packageName) || "com.android.server.telecom".equals(statusBarNotificationInfo.packageName) || "com.google.android.dialer".equals(statusBarNotificationInfo.packageName) || ("com.android.contacts".equals(statusBarNotificationInfo.packageName) && "MissedCallNotifierImpl".equals(statusBarNotificationInfo.tag)) || ("com.samsung.android.dialer".equals(statusBarNotificationInfo.packageName) && "MissedCallNotification".equals(statusBarNotificationInfo.tag))) {
                pendingMissedCalls.add(statusBarNotificationInfo);
                handler.removeCallbacks(resetTask);
                handler.postDelayed(resetTask, 1000);
            }
        } else {
            if (!myApplication.missedCallCheckPending || !statusBarNotificationInfo.isMissedCall) {
                return;
            }
            statusBarNotificationInfoMissedCall = statusBarNotificationInfo;
        }

        myApplication.missedCallCheckPending = false;
    }

    @Override
    public void onListenerConnected() {
        Log.log('e', false, "AGC_SBNL", "onListenerConnected");
        super.onListenerConnected();
        StatusBarNotification[] statusBarNotifications = null;
        try {
            statusBarNotifications = getActiveNotifications();
        } catch (Exception e) {
            Log.log('e', false, "AGC_SBNL", e.toString());
        }
        if (statusBarNotifications != null)
            for (StatusBarNotification statusBarNotification : statusBarNotifications)
                handleNotification(true, createNotificationInfo(statusBarNotification));

        setForegroundMode(true);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.log('e', false, "AGC_SBNL", "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.log('e', false, "AGC_SBNL", "onRebind");
    }

    @Override
    public void onListenerDisconnected() {
        Log.log('e', false, "AGC_SBNL", "onListenerDisconnected");
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        Log.log('e', false, "AGC_SBNL", "onDestroy");

        try {
            unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            ExceptionLogger.log(e, MessageBuilder.of("onDestroy: "), 'e', false, "AGC_SBNL");
        }

        if (debugLogging) {
            Log.log('e', false, "AGC_SBNL", "onDestroy unregisterReceiver");
            if (debugLogging)
                Log.appendToFile("ru.lanlaren.acontactnextdonateedition_debug_notifications.txt", null, "unregisterReceiver", true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.log('e', false, "AGC_SBNL", "onBind");
        return super.onBind(intent);
    }

    @Override
    public void onLowMemory() {
        Log.log('e', false, "AGC_SBNL", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.log('e', false, "AGC_SBNL", MessageBuilder.of("onStartCommand ").append((intent == null) ? "Intent is null" : (TextUtils.isEmpty(intent.getAction()) ? "Action is null" : intent.getAction())).toString());

        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("ru.lanlaren.acontactnextdonateedition.SBNL_SERVICE_RECONNECT_EVENT")) {
                if (isNotificationListenerEnabled(this) && !isListenerServiceRunning(this)) {
                    reenableListener(this);
                    requestListenerRebind(this);
                    scheduleReconnect(15);
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.log('e', false, "AGC_SBNL", "onUnbind");
        if (isNotificationListenerEnabled(this)) {
            reenableListener(this);
            requestListenerRebind(this);
            scheduleReconnect(15);
        }

        return super.onUnbind(intent);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        Log.logDetailed('e', false, false, "AGC_SBNL", "isNotificationListenerEnabled true");
                        return true;
                    }
                }
            }
        }
        Log.logDetailed('e', false, false, "AGC_SBNL", "isNotificationListenerEnabled false");
        return false;
    }

    public static boolean isListenerServiceRunning(Context context) {
        ComponentName known = new ComponentName(context, StatusBarNotificationListService.class);

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return false;
        }

        boolean foundCurrentProcess = false;
        boolean foundListener = false;
        for (ActivityManager.RunningServiceInfo service: runningServices) {
            if (service.service.equals(known) && service.pid == android.os.Process.myPid()) {
                foundCurrentProcess = true;
                if (service.clientCount > 0 && !TextUtils.isEmpty(service.clientPackage))
                    foundListener = true;
            }
        }

        return foundCurrentProcess && foundListener;
    }

    public static void reenableListener(Context context) {
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(
                new ComponentName(context, StatusBarNotificationListService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(
                new ComponentName(context, StatusBarNotificationListService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void requestListenerRebind(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(context, StatusBarNotificationListService.class));
        }
    }

    public final boolean isServiceClassRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final Notification buildNotification() {
        SharedPreferences preferences;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("ru.lanlaren.acontactnextdonateedition.dbserviceaction.main");
        notificationIntent.setData(Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return null;

        String channelId = null;
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= 26) {
            channelId = "sbnl";
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel mChannel = new NotificationChannel(channelId, notificationTitle, NotificationManager.IMPORTANCE_MIN);
                // Configure the notification channel.
                mChannel.setDescription(notificationTitle);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setShowBadge(false);
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }
            builder = new Notification.Builder(this, channelId);
        }
        else
            builder = new Notification.Builder(this);

        builder.setSmallIcon(R.drawable.ic_notification_service_white_48dp).setContentIntent(pendingIntent);

        // Should be always worked
        builder.setOngoing(true);

        builder.setContentTitle(getString(R.string.agcontacts)).setTicker(getString(R.string.agcontacts));

        builder.setContentText(notificationTitle);

        Notification notification;

        notification = builder.build();

        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            PendingIntent infoIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_service_notification_layout);

            views.setTextViewText(R.id.nbTitle, getString(R.string.agcontacts) + "  •  " + notificationTitle);

            views.setOnClickPendingIntent(R.id.ll_notification_header, infoIntent != null ? infoIntent : pendingIntent);

            notification.bigContentView = views;
            notification.contentView = views;
        }

        if (Build.VERSION.SDK_INT < 26) {
            preferences = null;
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception ignored) {
            }

            boolean minPriority = (preferences == null) || preferences.getBoolean("notification_service_minimum_notification_priority", true);
            if (minPriority)
                notification.priority = Notification.PRIORITY_MIN;
        }

        return notification;
    }

    public void setForegroundMode(boolean start) {
        if (start) {
            if (!foreground) {
                // Check foreground pref
                SharedPreferences preferences = null;
                try {
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                } catch (Exception ignored) {
                }

                if ((preferences != null) && preferences.getBoolean("notification_service_in_status_bar", false))
                {
                    foreground = start;
                    inStatusBar = true;
                    startForeground(103, buildNotification());
                }
            }
        } else {
            if (foreground) {
                inStatusBar = false;
                foreground = start;
                stopForeground(true);
            }
        }
    }
}
