package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnextdonateedition.R;

/** The main screen's jobs (issue 3), on rows held by the stand-in contacts and call-log providers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void rows() {
        MainActivity.bRunCreateOnce = true; // each test is a fresh start of the app
        ContactsDatabase.instance = null; // with its own store
        app.ui.ContactListFragment.emptyQuery = ""; // and no search typed before
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE);
        ContactsStubProvider.install();
        long anna = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        ContentValues star = new ContentValues();
        star.put(ContactsContract.Contacts.STARRED, 1);
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, star, ContactsContract.Contacts._ID + " = ?",
                new String[] {String.valueOf(anna)});
        ContactsStubProvider.addContact("Boris Ivanov", "+7 912 345-67-02");
        ContactsStubProvider.addCall("+7 912 345-67-02", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        DBService db = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DBService.class),
                db.onBind(new Intent(app, DBService.class)));
        // no start-up prompts unless a test asks for them
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putString("VERSION_NAME", "1.0").putBoolean("battery_optimisation_notifications", false).commit();
    }

    @After
    public void dropStore() {
        ContactsDatabase.instance = null; // later tests start with their own rows
        app.ui.ContactListFragment.emptyQuery = ""; // and no search typed here
    }

    private static MainActivity start(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return c.get();
    }

    /** Lets posted work and background tasks (the list's queries) finish. */
    private static void settle() {
        ru.lanlaren.acontactnext.ScreensTestSupport.settle();
    }

    /** The texts of the current list, laid out on a phone-sized screen (the list makes its rows in layout). */
    private static String screen(MainActivity a) {
        settle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(a.mainList.contactGrid);
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Jobs 1 and 2 (issue 14 point 2): contacts by default; the compact menu's side button, a swipe over it and the
     *  launcher aliases switch the mode and its rows. */
    @Test
    public void startsOnContactsAndSwitchesModes() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        MainActivity a = c.get();
        assertEquals(2, a.mainList.currentTab);
        String screen = screen(a);
        assertTrue(screen, screen.contains("Anna Petrova") && screen.contains("Boris Ivanov"));

        View left = a.findViewById(R.id.btnLeftCompact); // the default compact menu: from contacts its left side leads to the history
        assertTrue(left.isShown());
        left.performClick();
        settle();
        assertEquals(1, a.mainList.currentTab);
        String history = screen(a);
        assertTrue(history, history.contains("Boris Ivanov") && !history.contains("Anna Petrova"));

        swipe(left, 300f); // left to right: the previous mode
        assertEquals(0, a.mainList.currentTab);
        String swiped = screen(a);
        assertTrue(swiped, swiped.contains("Anna Petrova") && !swiped.contains("Boris Ivanov"));
        swipe(a.findViewById(R.id.btnRightCompact), -300f); // right to left: the next mode
        assertEquals(1, a.mainList.currentTab);

        // the aliases open the main screen (singleTask: the running one) in their mode
        c.newIntent(aliasIntent(LaunchContactsActivity.class));
        settle();
        assertEquals(2, a.mainList.currentTab);
        c.newIntent(aliasIntent(LaunchHistoryActivity.class));
        settle();
        assertEquals(1, a.mainList.currentTab);
        MainActivity f = start(aliasIntent(LaunchFavoritesActivity.class));
        assertEquals(0, f.mainList.currentTab);
        String favourites = screen(f);
        assertTrue(favourites, favourites.contains("Anna Petrova") && !favourites.contains("Boris Ivanov"));
    }

    /** The intent a launcher alias starts the main screen with. */
    private static Intent aliasIntent(Class<? extends android.app.Activity> alias) {
        Robolectric.buildActivity(alias).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A finger moved sideways over a view by dx, then lifted. */
    private static void swipe(View v, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    /** Picks an item of the main menu (its on-screen button, in the mode header the default start shows; the screen
     *  shows it as a dialog of the visible items). */
    private static void chooseMenuItem(MainActivity a, int title) {
        assertTrue(a.findViewById(R.id.ib_mainOptionsMenu).isShown());
        a.findViewById(R.id.ib_mainOptionsMenu).performClick();
        settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (a.getString(title).equals(items.getAdapter().getItem(i))) {
                shadowOf(items).performItemClick(i);
                settle();
                return;
            }
        fail("no menu item " + a.getString(title));
    }

    /** Job 3 (and issue 14 point 1: the menu button shows): go to, settings, edit groups and create contact open their screens; the view sub-mode regroups the list;
     *  in the history, clear call log asks, then clears. */
    @Test
    public void mainMenuHandlers() {
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        chooseMenuItem(a, R.string.menu_goto);
        assertEquals(LVFastSectionNavigator.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        chooseMenuItem(a, R.string.menu_view_mode_contacts);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        settle();
        assertEquals(1, a.mainList.groupMode);
        chooseMenuItem(a, R.string.menu_settings);
        assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        chooseMenuItem(a, R.string.menu_edit_groups);
        Intent groups = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactGroupsActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals(1, groups.getIntExtra("MODE", -1));
        chooseMenuItem(a, R.string.menu_new_contacts);
        assertEquals(Intent.ACTION_INSERT, shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.btnLeftCompact).performClick(); // the history
        settle();
        chooseMenuItem(a, R.string.menu_clear_calllog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Cursor calls = a.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(0, calls.getCount());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
    }

    /** Issue 14 points 5 and 3: the classic bottom menu chosen in the settings reaches a new main screen (setPreferences):
     *  its call button calls the number typed; a tap on the button of the mode shown opens the section navigator, another
     *  mode's button goes to that mode. */
    @Test
    public void classicBottomMenuFromTheSettings() {
        prefs().edit().putString("bottom_menu_mode", "0").commit();
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        for (int key : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
            assertTrue(a.findViewById(key).isShown());
            a.findViewById(key).performClick();
        }
        View dial = a.findViewById(R.id.dialButton);
        assertTrue(dial.isShown());
        dial.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://123", call.getDataString());

        View contacts = a.findViewById(R.id.btnContacts);
        assertTrue(contacts.isShown());
        contacts.performClick();
        settle();
        assertEquals(LVFastSectionNavigator.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnHistory).performClick();
        settle();
        assertEquals(1, a.mainList.currentTab);
    }

    /** Issue 14 point 6: a tap on the number typed on the pad calls it (the keyboard call button setting, on by default). */
    @Test
    public void tapOnTheTypedNumberCallsIt() {
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        for (int key : new int[] {R.id.button4, R.id.button5, R.id.button6}) a.findViewById(key).performClick();
        View digits = a.findViewById(R.id.digitsText);
        assertTrue(digits.isShown());
        digits.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://456", call.getDataString());
    }

    /** On a phone's display (360 x 640 dp, xxhdpi) the list shows its rows whole above the typed-number field, which is as
     *  tall as its setting gives (dialed_number_field_height_portrait, 42 dp); the slider above it keeps its 16 dp. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void phoneDisplayShowsTheRowsAboveTheNumberField() {
        MainActivity a = ScreensTestSupport.startMain();
        android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        View field = a.findViewById(R.id.dialingNumberFieldFrameLayout);
        assertTrue(field.isShown());
        assertEquals(Math.round(42 * dm.density), field.getHeight());
        assertEquals(Math.round(16 * dm.density), a.findViewById(R.id.keyboardUpDnView).getHeight());
        int[] fieldAt = new int[2];
        field.getLocationInWindow(fieldAt);
        for (String name : new String[] {"Anna Petrova", "Boris Ivanov"}) {
            View row = null;
            for (int i = 0; i < a.mainList.contactGrid.getChildCount() && row == null; i++)
                if (texts(a.mainList.contactGrid.getChildAt(i)).contains(name)) row = a.mainList.contactGrid.getChildAt(i);
            assertNotNull(name + " has no row on screen", row);
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(name, row.isShown() && row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
            assertTrue(name + " ends at " + seen.bottom + ", the field starts at " + fieldAt[1], seen.bottom <= fieldAt[1]);
        }
    }

    /** Issue 14 point 7: a number tapped in another app (VIEW tel:, browsable) opens the main screen with it typed, in the
     *  history. */
    @Test
    public void telLinkOfAnotherAppOpensTheDialer() {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tel:+79123456702")).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull(found);
        assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        MainActivity a = start(view.setClassName(RuntimeEnvironment.getApplication(), found.activityInfo.name));
        assertEquals("+79123456702", ((TextView) a.findViewById(R.id.digitsText)).getText().toString().trim());
        assertEquals(1, a.mainList.currentTab);
    }

    /** Issue 14 point 8: the SIM choice screen's restart of the main screen (call_contact, the number and contact as
     *  SelectSIMCardActivity puts them) calls the number. */
    @Test
    public void callContactFromTheSimScreenCallsTheNumber() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ru.lanlaren.acontactnextdonateedition.call_contact").putExtra("phoneNumber", "+79123456702")
                .putExtra("contactID", 2L).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        settle();
        Intent call = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://+79123456702", call.getDataString());
    }

    /** Issue 14 point 9: with a speech recogniser on the device the dial button starts voice search; the name heard
     *  reaches the number field as the pad's keys and narrows the list to it. */
    @Test
    public void voiceSearchFillsTheSearchField() {
        android.content.pm.ResolveInfo recogniser = new android.content.pm.ResolveInfo();
        recogniser.activityInfo = new android.content.pm.ActivityInfo();
        recogniser.activityInfo.packageName = "speech.recogniser";
        recogniser.activityInfo.name = "speech.recogniser.Listen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        View voice = a.findViewById(R.id.dialButton);
        assertTrue(voice.isShown());
        voice.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult listen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        java.util.ArrayList<String> heard = new java.util.ArrayList<>();
        heard.add("Boris");
        shadowOf(a).receiveResult(listen.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        settle();
        assertEquals("26747", ((TextView) a.findViewById(R.id.digitsText)).getText().toString().trim());
        String shown = screen(a);
        assertTrue(shown, shown.contains("Boris Ivanov") && !shown.contains("Anna Petrova"));
    }

    /** Issue 14 point 4: the buttons of the default screen show their art (a shape with its word): the compact menu's,
     *  the pad's delete, the main menu's and a row's right button. */
    @Test
    public void buttonsShowTheirArt() {
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        screen(a);
        View row = a.mainList.contactGrid.getChildAt(0);
        for (View b : new View[] {a.findViewById(R.id.btnLeftCompact), a.findViewById(R.id.btnMiddle0Compact),
                a.findViewById(R.id.btnRightCompact), a.findViewById(R.id.deleteButton), a.findViewById(R.id.ib_mainOptionsMenu),
                row.findViewById(R.id.ibRightButton)}) {
            assertTrue(a.getResources().getResourceEntryName(b.getId()), b.isShown());
            assertNotNull(a.getResources().getResourceEntryName(b.getId()), ((android.widget.ImageView) b).getDrawable());
        }
    }

    /** A finger put down on the window where a view shows, then lifted (the view the screen gives it to gets the tap). */
    private static void tap(MainActivity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The header's mode box (beside the menu button) shows the mode's icon, another after a change of mode; a tap on
     *  it or on the mode's title offers the groupings of the list shown, as a tap on the header does. */
    @Test
    public void modeIndicatorShowsTheModeAndOffersItsGroupings() {
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        screen(a);
        View mode = a.findViewById(R.id.ib_mainModeIndicator);
        assertTrue(mode.isShown());
        assertTrue(mode.getBackground() == myApplication.themeDrawables.ic_person_white_24dp);
        tap(a, mode);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(a.getResources().getStringArray(R.array.grouping_modes_contacts)[1], items.getAdapter().getItem(1));
        shadowOf(items).performItemClick(1);
        settle();
        assertEquals(1, a.mainList.groupMode);
        android.app.Dialog groupings = ShadowDialog.getLatestDialog();
        View title = a.findViewById(R.id.ll_main_header_title_subtitle); // the mode's title beside it, as well
        assertTrue(title.isShown());
        tap(a, title);
        assertTrue(ShadowDialog.getLatestDialog() != groupings && ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.btnLeftCompact).performClick(); // the history
        settle();
        assertTrue(mode.getBackground() == myApplication.themeDrawables.ic_history_white_24dp);
    }

    /** Job 4: after an update (what's new, then the initial setup) a row ticked in the quick settings dialog is
     *  saved and the list follows it (its word-spacing icon) and shows its rows again. */
    @Test
    public void quickSettingsChangeASetting() {
        prefs().edit().putString("VERSION_NAME", "0.9").putBoolean("show_dialog_initial_setup_after_updating", true).commit();
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // what's new
        settle();
        AlertDialog quick = (AlertDialog) a.activeDialog;
        ListView rows = ScreensTestSupport.find(quick.getWindow().getDecorView(), ListView.class);
        assertTrue(rows.getAdapter() instanceof QuickSettingsAdapter);
        boolean before = MainActivity.autoSpacingEnabled;
        shadowOf(rows).performItemClick(1); // spaces between words while searching
        quick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(!before, MainActivity.autoSpacingEnabled);
        assertEquals(!before, a.getBooleanPreference("manual_insert_spaces_between_words", before));
        assertEquals(before ? View.GONE : View.VISIBLE, a.mainList.findViewById(R.id.iv_SB_icon).getVisibility());
        String screen = screen(a); // the list, given its adapter again, shows its rows
        assertTrue(screen, screen.contains("Anna Petrova") && screen.contains("Boris Ivanov"));
    }

    /** Job 5: what's new after an update, then the battery prompt until declined; on a Huawei/Honor the next start
     *  asks about autostart until declined. */
    @Test
    public void startUpPrompts() {
        prefs().edit().putString("VERSION_NAME", "0.9").putBoolean("battery_optimisation_notifications", true).commit();
        MainActivity a = start(new Intent(Intent.ACTION_MAIN));
        AlertDialog whatsNew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(whatsNew);
        whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog battery = (AlertDialog) a.activeDialog;
        assertEquals(a.getString(R.string.startup_battery_optimization), shadowOf(battery).getTitle().toString());
        battery.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(a.getBooleanPreference("battery_optimisation_notifications", true));

        myApplication.isHonorOrHuawei = true; // what the application found at its start on such a device
        try {
            MainActivity b = start(new Intent(Intent.ACTION_MAIN));
            AlertDialog autostart = (AlertDialog) b.activeDialog;
            assertEquals(b.getString(R.string.start_autostart_title), shadowOf(autostart).getTitle().toString());
            autostart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            assertFalse(b.getBooleanPreference("emui810_autostart_optimization_notifications", true));
            MainActivity c = start(new Intent(Intent.ACTION_MAIN));
            assertEquals(null, c.activeDialog);
        } finally {
            myApplication.isHonorOrHuawei = false;
        }
    }

    /** Job 6: the first start asks the launcher for the three mode shortcuts (the history one opens the history) and
     *  publishes the blocking-mode shortcuts, whose only-contacts one sets that mode and is marked then; the
     *  phone-state listener sets the call in progress; a call the call log gets shows in the history. */
    @Test
    public void shortcutsAndCallState() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        MainActivity a = c.get();
        java.util.Map<String, Intent> launcher = new java.util.HashMap<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                launcher.put(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), (Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertEquals(3, launcher.size());
        c.newIntent(launcher.get(a.getString(R.string.bottom_navigator_phone)));
        settle();
        assertEquals(1, a.mainList.currentTab);

        ShortcutManager sm = a.getSystemService(ShortcutManager.class);
        assertFalse(shortcut(sm, "id3").getShortLabel().toString().startsWith("\u2022"));
        c.newIntent(shortcut(sm, "id3").getIntent());
        settle();
        assertTrue(a.getBooleanPreference("oci_block_everything_except_contacts", false));
        assertTrue(shortcut(sm, "id3").getShortLabel().toString().startsWith("\u2022"));
        assertFalse(shortcut(sm, "id1").getShortLabel().toString().startsWith("\u2022"));

        TelephonyManager tm = a.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+7 912 345-67-01");
        assertTrue(a.isCallActive());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(a.isCallActive());

        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+7 912 345-67-01");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        call.put(CallLog.Calls.DURATION, 30);
        a.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        settle();
        String history = screen(a);
        assertTrue(history, history.contains("Anna Petrova"));
    }

    /** Latest contacts: two contacts reached on the same day at different hours stand under one day header. */
    @Test
    public void latestContactsOfOneDayShareOneHeader() {
        String[] columns = new String[16];
        for (int i = 0; i < columns.length; i++) columns[i] = "c" + i;
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 11);
        Object[] row = new Object[16];
        row[13] = day.getTimeInMillis();
        cursor.addRow(row);
        row[13] = day.getTimeInMillis() - 3600000L;
        cursor.addRow(row);
        MainListViewIndexer indexer = new MainListViewIndexer(new String[0], "", null);
        indexer.setCursor(cursor, 1, 0);
        assertEquals(1, indexer.getSections().length);
    }

    private static android.content.pm.ShortcutInfo shortcut(ShortcutManager sm, String id) {
        for (android.content.pm.ShortcutInfo s : sm.getDynamicShortcuts()) if (s.getId().equals(id)) return s;
        throw new AssertionError("no shortcut " + id);
    }
}
