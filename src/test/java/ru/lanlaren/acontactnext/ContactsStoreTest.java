package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.model.BlockedNumber;
import app.model.BlockedNumberList;
import app.model.ContactStat;
import app.settings.ContactUtils;
import com.lanlaren.android.filedialogs.FileDialogsActivity;
import host.ContactsStubProvider;

/**
 * The data part's jobs: the store behind the lists (DBService's ContactsDatabase) fills from the
 * contacts and call-log providers and follows their changes, searches by keypad digits, letters and
 * numbers, keeps call statistics, exports and imports the call log from the settings; DBService runs
 * in the foreground with its notifications; the boot and phone-state receivers start it and log calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsStoreTest {
    private Application app;
    private ContentResolver resolver;
    private long anna;
    private long boris;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        ContactsStubProvider.install();
        boris = ContactsStubProvider.addContact("Boris Ivanov", "+79167654321");
        anna = ContactsStubProvider.addContact("Anna Petrova", "+79161234567");
        now = System.currentTimeMillis();
        ContactsStubProvider.addCall("+79161234567", CallLog.Calls.INCOMING_TYPE, now - 60000, 42);
        ContactsStubProvider.addCall("+79161234567", CallLog.Calls.OUTGOING_TYPE, now - 30000, 18);
        ContactsStubProvider.addCall("+79167654321", CallLog.Calls.MISSED_TYPE, now - 10000, 0);
        ContactsDatabase.instance = null; // each test's application gets its own store
        CallReceiver.lastCallState = TelephonyManager.CALL_STATE_IDLE; // and no call is under way
        CallReceiver.inCall = false;
        CallReceiver.blockedNumbers = null;
        CallReceiver.callAnswered = CallReceiver.callNotified = false;
        CallReceiver.callAnswerDate = null;
        MainActivity.hasSimFilter = false; // no screen has loaded the settings yet
    }

    @After
    public void tearDown() {
        ContactsDatabase.instance = null; // nor does a later test's
        CallReceiver.lastCallState = TelephonyManager.CALL_STATE_IDLE;
        CallReceiver.blockedNumbers = null;
        MainActivity.vibrateOnRing = false;
    }

    /** DBService as the screens bind it; returns its store. */
    private ContactsDatabase bindStore() {
        DBService service = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class),
                service.onBind(new Intent(app, DBService.class)));
        return ((DBService.ServiceBinder) service.onBind(null)).getService().callDatabase;
    }

    /** The contacts tab's list (src 2), searched by digits or, in text mode, by letters. */
    private static List<String> contacts(ContactsDatabase db, String query, boolean letters) {
        return names(db.queryContacts(query, 2, 0, 0, letters, null, false, null, null));
    }

    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("display_name")));
        c.close();
        return names;
    }

    private static int historyRows(ContactsDatabase db) {
        Cursor c = db.queryContacts("", 1, 0, 0, false, null, false, null, new HashSet<>(Arrays.asList("1", "2", "3", "5", "6")));
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Job 1: the store fills from the providers and follows a contact added, renamed, deleted, and a new call. */
    @Test
    public void storeFillsAndFollowsChanges() {
        ContactsDatabase db = bindStore();
        assertEquals(Arrays.asList("Anna Petrova", "Boris Ivanov"), contacts(db, "", false));
        assertEquals(3, historyRows(db));

        long vera = ContactsStubProvider.addContact("Vera Smirnova", "+79160000001");
        resolver.notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        idle();
        assertEquals(Arrays.asList("Anna Petrova", "Boris Ivanov", "Vera Smirnova"), contacts(db, "", false));

        ContentValues name = new ContentValues();
        name.put("data1", "Vera Kozlova");
        resolver.update(ContactsContract.Data.CONTENT_URI, name, "contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(vera), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna), null, null);
        idle();
        assertEquals(Arrays.asList("Boris Ivanov", "Vera Kozlova"), contacts(db, "", false));

        ContentValues call = new ContentValues();
        call.put("number", "+79160000001");
        call.put("type", CallLog.Calls.OUTGOING_TYPE);
        call.put("date", now);
        call.put("duration", 75);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
        assertEquals(4, historyRows(db));
        assertEquals(75, db.loadStatistics(vera).last_time_duration);
    }

    /** Job 2: names get T9 keys; digits, letters and numbers find the contacts, in name order. */
    @Test
    public void searchByKeypadDigitsLettersAndNumber() {
        ContactsDatabase db = bindStore();
        Cursor c = db.database.rawQuery("select key_display_name, lower_display_name from contacts where _id = ?", new String[] {String.valueOf(boris)});
        c.moveToFirst();
        assertEquals(" 26747 482668", c.getString(0));
        assertEquals("boris ivanov", c.getString(1));
        c.close();
        assertEquals(Arrays.asList("Anna Petrova", "Boris Ivanov"), contacts(db, "2", false));
        assertEquals(Arrays.asList("Boris Ivanov"), contacts(db, "26747", false));
        assertEquals(Arrays.asList("Boris Ivanov"), contacts(db, "4826", false));
        assertEquals(Arrays.asList("Anna Petrova"), contacts(db, "pet", true));
        assertEquals(Arrays.asList("Boris Ivanov"), contacts(db, "7654321", false));
        assertEquals(Arrays.asList(), contacts(db, "999", false));
    }

    /** Job 3: per contact and per number: count, last call's time, duration and type. */
    @Test
    public void callStatisticsComeFromTheCallLog() {
        ContactsDatabase db = bindStore();
        ContactStat a = db.loadStatistics(anna);
        assertEquals(2, a.times_contacted);
        assertEquals(now - 30000, a.last_time_contacted);
        assertEquals(18, a.last_time_duration);
        assertEquals(CallLog.Calls.OUTGOING_TYPE, a.type);
        ContactStat b = db.getPhoneStatistics("+79167654321", "9167654321");
        assertEquals(1, b.times_contacted);
        assertEquals(CallLog.Calls.MISSED_TYPE, b.type);
    }

    /** The call log's rows are written in the time formats the settings give for the list and for the details. */
    @Test
    public void callLogRowsTakeTheTimeFormatsOfTheSettings() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("callog_time_format_enabled", true).putString("callog_time_format_string", "'t' HH:mm")
                .putBoolean("calldetails_time_format_enabled", true).putString("calldetails_time_format_string", "'at' HH:mm").commit();
        ContactsDatabase db = bindStore();
        idle();
        Cursor details = db.queryCallLog(anna, null, 0);
        assertTrue(details.moveToFirst());
        assertTrue(details.getString(4), details.getString(4).startsWith("at "));
        details.close();
        Cursor history = db.queryContacts("", 1, 0, 0, false, null, false, null, new HashSet<>(Arrays.asList("1", "2", "3", "5", "6")));
        assertTrue(history.moveToFirst());
        String time = history.getString(history.getColumnIndex("time"));
        history.close();
        assertTrue(time, time.startsWith("t "));
    }

    /** Job 4: the settings' export item writes the call log to the file picked, the import item puts the rows back; a broken file is refused. */
    @Test
    public void callLogExportImportRoundTrip() throws Exception {
        bindStore();
        MainActivity main = ScreensTestSupport.startMain(); // the settings open from the main screen's menu
        ScreensTestSupport.mainMenu(main, ru.lanlaren.acontactnextdonateedition.R.string.menu_settings);
        Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        File file = new File(app.getFilesDir(), "calls.acn.callog.zip");
        pick(settings, "export_calllog_to_file", 7740, file);
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

        pick(settings, "import_callog_from_file", 7739, file);
        String done = ShadowToast.getTextOfLatestToast();
        assertTrue(done, done.startsWith(app.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed)));
        Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {"number", "type", "duration"}, null, null, "date");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getLong(2));
        c.close();
        assertEquals(Arrays.asList("+79161234567 1 42", "+79161234567 2 18", "+79167654321 3 0"), rows);

        File broken = new File(app.getFilesDir(), "broken.acn.callog.zip");
        byte[] bytes = Files.readAllBytes(file.toPath());
        Files.write(broken.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        pick(settings, "import_callog_from_file", 7739, broken);
        String refused = ShadowToast.getTextOfLatestToast();
        assertTrue(refused, refused.startsWith(app.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed)));
        assertTrue(refused, refused.contains("Unexpected end of ZLIB input stream"));
    }

    /** Taps a settings item and picks the file in the file dialog it opens. */
    private static void pick(Preferences settings, String key, int request, File file) {
        Preference item = settings.findPreference(key);
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        Intent dialog = shadowOf(settings).getNextStartedActivity();
        Robolectric.buildActivity(FileDialogsActivity.class, dialog).setup().get()
                .onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ScreensTestSupport.settle();
    }

    /** Job 5: the boot broadcast starts DBService (its retry counter reset), which runs in the foreground with its launcher notification. */
    @Test
    public void bootStartsTheServiceInTheForeground() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("boot_autostart_run_counter", 7).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("boot_autostart_run_counter", -1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DBService.class.getName(), started.getComponent().getClassName());

        DBService service = Robolectric.buildService(DBService.class, started).create().startCommand(0, 1).get();
        assertTrue(service.foregroundActive);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
    }

    /**
     * Job 5: a ring that ends unanswered vibrates; each call the phone logs shows once in the store's history, with the
     * status the phone-state receiver gave it: missed, blocked (the phone logs it as rejected), outgoing not answered.
     */
    @Test
    public void phoneStateBroadcastsLogCallsAndBlockedNumbers() throws Exception {
        ContactsDatabase db = bindStore();
        myApplication.needsPermissionPrompt = false; // the permissions above are granted
        MainActivity.vibrateOnRing = true;
        MainActivity.ringVibratePattern = new long[] {0, 500};
        BlockedNumberList blocked = new BlockedNumberList();
        blocked.list.add(new BlockedNumber(0, 0, "+7 916 000-00-09", "+79160000009", "spam"));
        new Persister().write(blocked, new File(ContactUtils.getStorageFilePath(app, "ru.lanlaren.acontactnext_blockednumbers.xml")));
        app.sendBroadcast(new Intent("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS").setPackage(app.getPackageName()));

        long start = System.currentTimeMillis();
        ring("+79161234567");
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        phoneLogs("+79161234567", CallLog.Calls.MISSED_TYPE, start);
        start = System.currentTimeMillis();
        ring("+79160000009");
        phoneLogs("+79160000009", CallLog.Calls.REJECTED_TYPE, start);
        start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_PHONE_NUMBER, "+79167654321"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneLogs("+79167654321", CallLog.Calls.OUTGOING_TYPE, start);

        Cursor c = db.database.rawQuery("select callog_phone_number, calls_type from calllog where datetime >= ? order by datetime", new String[] {String.valueOf(now)});
        List<String> logged = new ArrayList<>();
        while (c.moveToNext()) logged.add(c.getString(0) + " " + c.getInt(1));
        c.close();
        assertEquals(Arrays.asList("+79161234567 3", "+79160000009 6", "+79167654321 100"), logged);
        assertEquals(3, db.loadStatistics(anna).times_contacted);
    }

    /**
     * With the settings the app's start loads (defaults) and no precise phone-state permission, the
     * receiver tells an outgoing call's status by its length (pseudo recognition): one that ends at
     * once was busy, in the store and by the busy vibration. The precise call states tell a call that
     * rang out unanswered, which vibrates with the not-answered pattern.
     */
    @Test
    public void outgoingCallStatusesFollowTheSettings() throws Exception {
        ContactsDatabase db = bindStore();
        ScreensTestSupport.startMain();
        myApplication.needsPermissionPrompt = false;
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_PHONE_NUMBER, "+79167654321"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertArrayEquals(new long[] {0, 1000}, shadowOf(vibrator).getPattern());
        phoneLogs("+79167654321", CallLog.Calls.OUTGOING_TYPE, start);
        Cursor c = db.database.rawQuery("select calls_type from calllog where datetime >= ?", new String[] {String.valueOf(start)});
        assertTrue(c.moveToFirst());
        assertEquals(101, c.getInt(0));
        c.close();

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_PHONE_NUMBER, "+79161234567"));
        preciseState(3, -1); // dialing
        preciseState(4, -1); // alerting
        preciseState(7, 2); // disconnected
        assertArrayEquals(new long[] {0, 100, 100, 100, 100, 100, 100, 100, 100, 100}, shadowOf(vibrator).getPattern());
    }

    /**
     * With the settings the app's start loads (defaults) and no precise phone-state permission, the phone-state
     * broadcasts vibrate as the precise call states do: an incoming call answered, then ended; an outgoing call started.
     */
    @Test
    public void phoneStateBroadcastsVibrateAsTheSettingsSay() throws Exception {
        bindStore();
        ScreensTestSupport.startMain();
        myApplication.needsPermissionPrompt = false;
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+79161234567");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+79161234567");
        assertArrayEquals(new long[] {0, 100, 100, 100}, shadowOf(vibrator).getPattern());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+79161234567");
        assertArrayEquals(new long[] {0, 100, 100, 200, 200, 100}, shadowOf(vibrator).getPattern());
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_PHONE_NUMBER, "+79167654321"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertArrayEquals(new long[] {0, 100}, shadowOf(vibrator).getPattern());
    }

    private void preciseState(int foreground, int disconnectCause) {
        app.sendBroadcast(new Intent("android.intent.action.PRECISE_CALL_STATE").setPackage(app.getPackageName())
                .putExtra("ringing_state", 0).putExtra("foreground_state", foreground).putExtra("background_state", 0)
                .putExtra("disconnect_cause", disconnectCause).putExtra("precise_disconnect_cause", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** An incoming call that rings and ends, as the phone-state broadcasts tell it. */
    private void ring(String number) throws InterruptedException {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    /** The call's row as the phone writes it into the call log when the call ends (unanswered: 0 s). */
    private void phoneLogs(String number, int type, long date) {
        ContactsStubProvider.addCall(number, type, date, 0);
        resolver.notifyChange(CallLog.Calls.CONTENT_URI, null);
        idle();
    }

    private void phoneState(String state, String number) throws InterruptedException {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setPackage(app.getPackageName())
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(5);
    }
}
