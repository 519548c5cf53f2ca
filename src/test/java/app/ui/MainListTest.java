package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/** The main list's jobs from the app's start: rows of both lists, T9 search, the dial pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListTest {
    private MainActivity a;
    private final long borisCall = System.currentTimeMillis() - 3600000L;

    @Before
    public void stores() {
        MainActivity.bRunCreateOnce = true;
        ContactsDatabase.instance = null; // a fresh store for each start
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE);
        ContactsStubProvider.install();
        ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        ContactsStubProvider.addContact("Boris Ivanov", "+7 912 345-67-02");
        ContactsStubProvider.addContact("Vera Smirnova", "+7 912 345-67-03");
        ContactsStubProvider.addCall("+7 912 345-67-02", CallLog.Calls.INCOMING_TYPE, borisCall, 75);
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("VERSION_NAME", "1.0").putBoolean("battery_optimisation_notifications", false).commit();
    }

    @After
    public void dropStore() {
        ContactsDatabase.instance = null; // later tests start with their own rows
    }

    /** Starts the app as the launcher does, with the contacts service its screens bind. */
    private void open() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DBService db = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DBService.class),
                db.onBind(new Intent(app, DBService.class)));
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
    }

    private static void settle() {
        ru.lanlaren.acontactnext.ScreensTestSupport.settle();
    }

    /** The list's rows laid out on a phone-sized window: each row's texts on one line. */
    private String rows() {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        ViewGroup grid = a.mainList.contactGrid;
        for (int i = 0; i < grid.getChildCount(); i++) sb.append(texts(grid.getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** A finger's tap in the middle of the view, through the window. */
    private void tap(int id) {
        rows();
        tap(a.findViewById(id));
    }

    private void tap(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Job 1: contact rows (name, number, avatar, the letter heading each letter's first row, calls count),
     *  then call rows in history (type icon, time, duration) and, grouped by number of calls, their count. */
    @Test
    public void listsRenderTheirRows() {
        for (int i = 1; i <= 2; i++)
            ContactsStubProvider.addCall("+7 912 345-67-03", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - i * 60000L, 0);
        ContactsStubProvider.addContact("Alex Orlov", "+7 912 345-67-04");
        open();
        String contacts = rows();
        // the first letter stands in the list's pinned heading, the others above their first row
        assertEquals("A", ((TextView) a.findViewById(R.id.tvGroupName)).getText().toString());
        assertTrue(contacts, contacts.startsWith("Alex Orlov|+7 912 345-67-04") && contacts.contains("\nAnna Petrova|+7 912 345-67-01"));
        assertTrue(contacts, contacts.contains("\nB|Boris Ivanov|+7 912 345-67-02") && contacts.contains("\nV|Vera Smirnova|+7 912 345-67-03"));
        assertTrue(contacts, contacts.contains("missed +7 912 345-67-03") && contacts.contains("[2]"));
        assertTrue(((ImageView) a.mainList.contactGrid.getChildAt(0).findViewById(R.id.roundedQuickContactBadgePhoto)).getDrawable() != null);
        a.findViewById(R.id.btnLeftCompact).performClick();  // the compact menu (the default): from the contacts its left side leads to the history
        settle();
        String history = rows();
        String time = android.text.format.DateUtils.formatDateTime(a, borisCall, android.text.format.DateUtils.FORMAT_SHOW_TIME);
        assertTrue(history, history.contains("Boris Ivanov|+7 912 345-67-02 Mobile|" + time + "|1:15|"));
        assertFalse(history, history.contains("Anna"));
        ViewGroup grid = a.mainList.contactGrid;
        android.graphics.drawable.Drawable missed = ((ImageView) grid.getChildAt(0).findViewById(R.id.ivCallogType)).getDrawable();
        android.graphics.drawable.Drawable incoming = ((ImageView) grid.getChildAt(2).findViewById(R.id.ivCallogType)).getDrawable();
        assertTrue(missed != null && incoming != null && missed != incoming);
        // the menu's view mode groups the history by number of calls: Vera's two missed calls are one row with their count
        a.findViewById(R.id.ib_mainOptionsMenu).performClick();
        settle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (a.getString(R.string.menu_view_mode_calllog).equals(menu.getAdapter().getItem(i))) shadowOf(menu).performItemClick(i);
        settle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        settle();
        history = rows();
        assertTrue(history, history.contains("Vera Smirnova|") && history.contains("[2]"));
    }

    /** Job 2: T9 digits narrow the list with the match in bold; no match empties it; clearing brings all back. */
    @Test
    public void dialPadDigitsSearchTheList() {
        open();
        tap(R.id.button2);  // A, B, C...
        tap(R.id.button6);  // ...N, O
        String found = rows();
        assertTrue(found, found.contains("Anna Petrova") && !found.contains("Vera"));
        TextView name = (TextView) a.mainList.contactGrid.getChildAt(0).findViewById(R.id.tvDisplayName);
        assertTrue(((Spanned) name.getText()).getSpans(0, name.length(), StyleSpan.class).length > 0);
        tap(R.id.button9);
        tap(R.id.button9);
        assertEquals("", rows().trim());
        for (int i = 0; i < 4; i++) tap(R.id.deleteButton);
        String all = rows();
        assertTrue(all, all.contains("Anna Petrova") && all.contains("Vera Smirnova"));
    }

    /** Job 2: the search box (the dial row's search icon) narrows the list by typed letters; no match empties it; closing it brings all back. */
    @Test
    public void searchBoxSearchesByLetters() {
        open();
        tap(R.id.iv_FTS_icon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_text_search_query_layout).getVisibility());
        TextView box = (TextView) a.findViewById(R.id.editFullTextSearchQuery);
        box.setText("smir");
        settle();
        String found = rows();
        assertTrue(found, found.contains("Vera Smirnova") && !found.contains("Anna"));
        box.setText("xyz");
        settle();
        assertEquals("", rows().trim());
        tap(R.id.ibFullTextSearchQueryClose);
        assertEquals(View.GONE, a.findViewById(R.id.full_text_search_query_layout).getVisibility());
        String all = rows();
        assertTrue(all, all.contains("Anna Petrova") && all.contains("Vera Smirnova"));
    }

    /** Job 3: keys build a number, delete takes one off, the call button calls it. */
    @Test
    public void dialPadBuildsAndCallsANumber() {
        open();
        // each key shows its Latin letters on one line, its Cyrillic letters on the other
        assertEquals("ABC", ((TextView) a.findViewById(R.id.btn2Primary)).getText().toString());
        assertEquals("АБВГ", ((TextView) a.findViewById(R.id.btn2Secondary)).getText().toString());
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button0}) tap(id);
        TextView digits = (TextView) a.findViewById(R.id.digitsText);
        assertEquals("1230", digits.getText().toString().trim());
        tap(R.id.deleteButton);
        assertEquals("123", digits.getText().toString().trim());
        tap(R.id.btnMiddle0Compact);  // the bottom menu's call button (compact menu, the default)
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://123", call.getDataString());
    }

    /** The pad's call runs the user's dial rules: a rule in the app's store rewrites the number called. */
    @Test
    public void dialPadCallRunsTheDialRules() {
        open();
        app.model.DialRule rule = new app.model.DialRule();
        rule._DIALRULES_COLUMN_NAME = rule._DIALRULES_COLUMN_MASK = "8*";
        rule._DIALRULES_COLUMN_RULE = "+7N";
        rule._DIALRULES_COLUMN_ISACTIVE = 1;
        a.dbService.callDatabase.saveDialRule(rule);
        a.dbService.callDatabase.loadDialRules();  // as the rules list does after an edit
        for (int id : new int[]{R.id.button8, R.id.button9, R.id.button1, R.id.button2}) tap(id);
        tap(R.id.btnMiddle0Compact);
        assertEquals("tel://+7912", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** A finger on the list's row at index i: pressed for ms, moved by dx on the way. */
    private void touchRow(int i, long ms, float dx) {
        rows();
        View v = a.mainList.contactGrid.getChildAt(i);
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View w = a.getWindow().getDecorView();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        w.dispatchTouchEvent(e);
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int k = 1; k <= 4 && dx != 0; k++) {
            e = MotionEvent.obtain(t, t + ms + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 4, y, 0);
            w.dispatchTouchEvent(e);
        }
        e = MotionEvent.obtain(t, t + ms + 50, MotionEvent.ACTION_UP, x + dx, y, 0);
        w.dispatchTouchEvent(e);
        settle();
    }

    /** Job 4: a row's tap (its numbers), long tap (the context menu) and swipes (call, details) run the actions the settings assign. */
    @Test
    public void rowGesturesRunTheirActions() {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putString("action_lr_gesture", "4").commit();  // a left-to-right swipe sends an SMS
        open();
        touchRow(0, 0, 0);  // the default tap lists the contact's numbers under its row
        TextView number = (TextView) a.mainList.contactGrid.getChildAt(0).findViewById(R.id.mlec_value);
        assertEquals("+7 912 345-67-01", number.getText().toString());
        touchRow(0, 0, -400);
        assertEquals("tel://+7 912 345-67-01", shadowOf(a).getNextStartedActivity().getDataString());
        touchRow(0, 0, 400);
        android.net.Uri sms = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("sms:+79123456701", sms.getScheme() + ":" + sms.getSchemeSpecificPart());
        touchRow(0, 1000, 0);
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Details", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ru.lanlaren.acontactnext.ActivityCalllogDetails.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getLongExtra("item_contact_id", -1) >= 0);
    }

    /** Job 4: a row's right button opens the contact's details (its default action). */
    @Test
    public void rightButtonOpensTheDetails() {
        open();
        rows();
        View right = a.mainList.contactGrid.getChildAt(0).findViewById(R.id.ibRightButton);
        assertTrue(right.isShown());
        tap(right);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ru.lanlaren.acontactnext.ActivityCalllogDetails.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getLongExtra("item_contact_id", -1) >= 0);
    }

    /** Job 4: the row menu's "Add to favorites" shows the contact in the favourites; its "Delete contact" takes it off the lists. */
    @Test
    public void rowMenuStarsAndDeletesAContact() {
        open();
        rowMenu(0, "Add to favorites");
        a.findViewById(R.id.btnFavorites).performClick();
        settle();
        assertTrue(rows(), rows().startsWith("Anna Petrova|"));
        a.findViewById(R.id.btnContacts).performClick();
        settle();
        rowMenu(0, "Delete contact");
        ru.lanlaren.acontactnext.ScreensTestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String left = rows();
        assertTrue(left, !left.contains("Anna") && left.contains("Boris Ivanov"));
    }

    /** Long press on the row at index i, then the row menu's item. */
    private void rowMenu(int i, String item) {
        touchRow(i, 1000, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++)
            if (item.equals(menu.getListView().getAdapter().getItem(k))) {
                shadowOf(menu).clickOnItem(k);
                settle();
                return;
            }
        throw new AssertionError("no " + item);
    }

    /** The history's row menu (long press): "Delete from call log" takes the row's calls, all that its grouping joined,
     *  out of the call log and the list; the other rows stay. */
    @Test
    public void historyRowMenuDeletesTheRowsCalls() {
        for (int i = 1; i <= 2; i++)
            ContactsStubProvider.addCall("+7 912 345-67-03", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - i * 60000L, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putInt("default_grouping_mode_history", 1).commit();  // Vera's two calls are one row
        open();
        a.findViewById(R.id.btnHistory).performClick();
        settle();
        assertTrue(rows().startsWith("Vera Smirnova|"));
        rowMenu(0, "Delete from call log");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String history = rows();
        assertTrue(history, history.startsWith("Boris Ivanov|") && !history.contains("Vera"));
        android.database.Cursor calls = a.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertEquals(1, calls.getCount());
        calls.close();
    }

    /** The history's row menu: "Details" of a number that is in no contact open on that number. */
    @Test
    public void historyRowDetailsOfAnUnknownNumber() {
        ContactsStubProvider.addCall("+7 900 555-44-33", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000L, 30);
        open();
        a.findViewById(R.id.btnHistory).performClick();
        settle();
        assertTrue(rows().startsWith("+7 900 555-44-33"));
        touchRow(0, 1000, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Details", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("+7 900 555-44-33", details.getStringExtra("item_number"));
    }

    /** Job 5: a touch on the fast scroller's track near its end jumps the list to the last letters;
     *  the menu's section navigator jumps it back to the letter tapped. */
    @Test
    public void fastScrollerAndNavigatorJumpToALetter() {
        for (char c = 'C'; c <= 'U'; c++) ContactsStubProvider.addContact(c + "ohn Doe", "+7 900 000-00-" + (int) c);
        open();
        settle();  // the searches the start runs have all answered
        rows();
        MainGridView grid = a.mainList.contactGrid;
        grid.scroller.setState(1);  // shown, as while the list scrolls
        float x = grid.scroller.trackRect.centerX(), y = grid.scroller.trackRect.bottom - 2;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + 50, action, x, y, 0);
            grid.dispatchTouchEvent(e);
            e.recycle();
        }
        rows();  // the next frame lays the list out at its new place
        settle();
        String shown = rows();
        assertTrue(shown, shown.contains("Vera Smirnova") && !shown.contains("Anna Petrova"));

        // the main menu's "Go to" opens the navigator; back without a pick leaves the list where it is
        Intent go = goTo();
        android.app.Activity nav = Robolectric.buildActivity(ru.lanlaren.acontactnext.LVFastSectionNavigator.class, go).setup().get();
        nav.onBackPressed();
        shadowOf(a).receiveResult(go, shadowOf(nav).getResultCode(), null);
        settle();
        shown = rows();
        assertTrue(shown, shown.contains("Vera Smirnova") && !shown.contains("Anna Petrova"));
        go = goTo();
        nav = Robolectric.buildActivity(ru.lanlaren.acontactnext.LVFastSectionNavigator.class, go).setup().get();
        java.util.ArrayList<View> keys = new java.util.ArrayList<>();
        nav.getWindow().getDecorView().findViewsWithText(keys, "B", View.FIND_VIEWS_WITH_TEXT);
        keys.get(0).performClick();
        shadowOf(a).receiveResult(go, shadowOf(nav).getResultCode(), null);
        settle();
        String atB = rows();
        assertTrue(atB, atB.startsWith("B|Boris Ivanov"));
    }

    /** The main menu's button (in the list's header) -> "Go to": answers the navigator's intent. */
    private Intent goTo() {
        View button = a.findViewById(R.id.ib_mainOptionsMenu);
        assertTrue(button.isShown());  // it and the header that holds it
        button.performClick();
        settle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (a.getString(R.string.menu_goto).equals(menu.getAdapter().getItem(i))) shadowOf(menu).performItemClick(i);
        settle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Job 5: the main screen's preview, opened by the settings screen of the list's base colours: a small popup;
     *  a double tap zooms it, a drag moves it. */
    @Test
    public void zoomablePreviewZoomsAndMoves() {
        open();
        a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4));  // the main menu's settings
        ru.lanlaren.acontactnext.Preferences p = Robolectric.buildActivity(ru.lanlaren.acontactnext.Preferences.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        for (long end = System.currentTimeMillis() + 15000; p.dialogHelper == null && System.currentTimeMillis() < end; ) settle();
        // customise theme -> base colours -> tick "override" -> the list's colours: its dialog shows the list's preview
        PreferenceScreen colors = tap(tap(p.getPreferenceScreen(), "customize_current_selected_theme"), "preference_screen_base_colors_of_theme");
        tap(colors, "override_base_colors_of_theme");
        View root = tap(colors, "clr_theme_color_listview_preferencescreen").getDialog().getWindow().getDecorView();
        ContactListFragment preview = p.dialogHelper;
        myApplication.defaultTheme.overrideBaseColors = false;  // the theme outlives this test's preferences
        assertTrue(preview.getRootView() == root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(0.4f, preview.getScaleX(), 0.001f);
        float x0 = preview.getTranslationX();
        long t = SystemClock.uptimeMillis();
        int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < drag.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 40, drag[i], 200 - i * 30, 200, 0);
            preview.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue(preview.getTranslationX() < x0);  // dragged to the left
        t += 1000;
        int[] taps = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < taps.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 40, taps[i], 200, 200, 0);
            preview.dispatchTouchEvent(e);
            e.recycle();
        }
        assertEquals(1f, preview.getScaleX(), 0.001f);
    }

    /** Taps a setting in a settings screen's list; answers the sub-screen it opens. */
    private static PreferenceScreen tap(PreferenceScreen screen, String key) {
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) screen.onItemClick(null, null, i, 0);
        settle();
        return screen.findPreference(key) instanceof PreferenceScreen ? (PreferenceScreen) screen.findPreference(key) : null;
    }
}
