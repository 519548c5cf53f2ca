package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.files.VcardShare;
import app.model.ThemeStat;
import app.ui.FileChooserDialog;
import app.ui.OrderedListAdapter;
import app.settings.ContactUtils;
import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.incallui.InCallActivity;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import servers.CatalogServer;
import servers.UpdateServer;
import ru.lanlaren.acontactnextdonateedition.R;

/** The settings jobs (issue 6), from the settings screen the main menu opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    static {
        // A spinner tells its listener of a selection as Android does (only a change, after layout), not on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private SharedPreferences prefs;
    private DBService service;

    @Before
    public void service() {
        service = ScreensTestSupport.bindDbService();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("VERSION_NAME", "1.0").putBoolean("battery_optimisation_notifications", false).commit();
    }

    /** The settings screen as the main menu's settings item opens it. */
    private static Preferences openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreensTestSupport.settle();
        return openSettings(main);
    }

    /** The main screen's menu button, then its settings item: the settings screen it starts. */
    private static Preferences openSettings(MainActivity main) {
        int settings = menuItems(main).indexOf(main.getString(R.string.menu_settings));
        assertTrue(settings >= 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Preferences p = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        ScreensTestSupport.settle();
        return p;
    }

    /** The titles of the main menu the screen's menu button shows (a dialog of its visible items). */
    private static java.util.List<String> menuItems(MainActivity main) {
        View button = main.findViewById(R.id.ib_mainOptionsMenu);
        assertTrue(button.isShown());
        button.performClick();
        ScreensTestSupport.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(String.valueOf(items.getAdapter().getItem(i)));
        return titles;
    }

    private static void click(Preferences p, String key) {
        Preference pref = p.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        ScreensTestSupport.settle();
    }

    /** Job 1: a checkbox, a list, a seek bar, a colour and a text setting are stored and the main screen reads them back. */
    @Test
    public void settingsOfEachKindReachTheMainScreen() {
        Preferences p = openSettings();
        ((CheckBoxPreference) p.findPreference("manual_insert_spaces_between_words")).setChecked(true);
        ((ListPreference) p.findPreference("photo_drawtype")).setValue("0");
        ((SeekBarPreference) p.findPreference("photo_drawtype_stroke_width")).setValue(3);
        ColorPickerPreference colour = (ColorPickerPreference) p.findPreference("photo_drawtype_stroke_color");
        colour.selectedColor = Color.RED;
        colour.onDialogClosed(true);
        ((EditTextPreference) p.findPreference("vibrate_when_incoming_call_started_pattern")).setText("250");
        p.finish();

        Robolectric.buildActivity(MainActivity.class).setup();
        ScreensTestSupport.settle();
        assertTrue(MainActivity.autoSpacingEnabled);
        assertEquals(0, MainActivity.iconSize);
        assertEquals(3, MainActivity.scrollPosition);
        assertEquals(Color.RED, MainActivity.backgroundColor);
        assertEquals(250L, MainActivity.ringVibratePattern[1]);

        // an emptied pattern field: the main screen falls back to a short buzz
        p = openSettings();
        ((EditTextPreference) p.findPreference("vibrate_when_incoming_call_started_pattern")).setText("");
        p.finish();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(100L, MainActivity.ringVibratePattern[1]);
    }

    /** Job 2: a backup brings a changed setting back; restoring the defaults asks first. */
    @Test
    public void backupRestoreAndDefaults() {
        Preferences p = openSettings();
        prefs.edit().putBoolean("name_order", true).commit();
        click(p, "backup_settings_file");
        assertTrue(new File(ContactUtils.getDataDir(), "settings_backup.acn.settings.zip").exists());

        prefs.edit().putBoolean("name_order", false).commit();
        click(p, "restore_settings_file");
        assertTrue(prefs.getBoolean("name_order", false));

        click(p, "reset_settings_file");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(prefs.getBoolean("name_order", false));
        ScreensTestSupport.confirmLatestDialog();
        assertFalse(prefs.getBoolean("name_order", false));
    }

    /** Job 2: a configuration saved to a file (the settings item, then the file dialog) comes back when the file is loaded. */
    @Test
    public void exportAndLoadAConfiguration() {
        Preferences p = openSettings();
        File config = new File(ContactUtils.getDataDir(), "work.acn.config.zip");
        prefs.edit().putBoolean("name_order", true).commit();
        click(p, "save_current_configurations_to_file");
        pickFile(p, 7740, config);
        assertTrue(config.length() > 0);
        prefs.edit().putBoolean("name_order", false).commit();
        click(p, "load_configurations_from_file");
        pickFile(p, 7739, config);
        assertTrue(prefs.getBoolean("name_order", false));
        assertEquals("work", myApplication.configurationName);
    }

    /** The file dialog the settings item started returns the file as the system picker would. */
    private static void pickFile(Preferences p, int request, File file) {
        com.lanlaren.android.filedialogs.FileDialogsActivity dialog = Robolectric.buildActivity(
                com.lanlaren.android.filedialogs.FileDialogsActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        dialog.onActivityResult(request, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ScreensTestSupport.settle();
    }

    /** Job 3: the built-in theme switcher applies the chosen theme and the main screen comes up in it;
     *  the theme catalogue lists its server's entries and downloads one. */
    @Test
    public void switchThemeAndUseTheCatalogue() throws Exception {
        Preferences p = openSettings();
        click(p, "select_user_theme");
        SwitchThemeActivity s = Robolectric.buildActivity(SwitchThemeActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        assertTrue(s.themeListView.getAdapter().getCount() > 0);
        ThemeStat chosen = (ThemeStat) s.themeListView.getAdapter().getItem(1);
        s.themeListView.performItemClick(s.themeListView.getAdapter().getView(1, null, s.themeListView), 1, 1);
        ScreensTestSupport.confirmLatestDialog();
        assertEquals(chosen.styleId, myApplication.themeId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(themeBackground(new ContextThemeWrapper(main, chosen.styleId)), themeBackground(main));

        CatalogServer server = new CatalogServer();
        try {
            server.addTheme(7, "Night", "Dark", "Team", "1.0", server.url("/files/night.acn.theme.zip"));
            server.putFile("night.acn.theme.zip", new byte[]{'P', 'K', 3, 4});
            prefs.edit().putString("themes_catalog_url", server.url("/themes")).commit();
            click(p, "catalog_of_custom_themes");
            ActivityCatalogCustomThemes c = Robolectric.buildActivity(ActivityCatalogCustomThemes.class,
                    shadowOf(p).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 20 && (c.themes == null || c.themes.isEmpty()); i++) ScreensTestSupport.settle();
            ScreensTestSupport.settle();
            assertEquals("Night", c.themeAdapter.getItem(0).title);
            c.themeAdapter.getView(0, null, null).findViewById(ru.lanlaren.acontactnextdonateedition.R.id.customThemeDownloadAndInstall).performClick();
            for (int i = 0; i < 20 && !c.isFinishing(); i++) ScreensTestSupport.settle();
            assertEquals(4, new File(ContactUtils.getDataDir(), "download.acn.theme.zip").length());

            server.addConfiguration(8, "Work", "Office", "Team", "1.0", server.url("/files/work.acn.config.zip"));
            server.putFile("work.acn.config.zip", new byte[]{'P', 'K', 3, 4, 5, 6});
            prefs.edit().putString("configurations_catalog_url", server.url("/configurations")).commit();
            click(p, "catalog_of_custom_configurations");
            ActivityCatalogCustomConfigurations cc = Robolectric.buildActivity(ActivityCatalogCustomConfigurations.class,
                    shadowOf(p).getNextStartedActivity()).setup().get();
            waitFor(() -> cc.adapter != null && cc.adapter.getCount() == 1);
            assertEquals("Work", cc.adapter.getItem(0).title);
            cc.adapter.getView(0, null, null).findViewById(ru.lanlaren.acontactnextdonateedition.R.id.customThemeDownloadAndInstall).performClick();
            waitFor(cc::isFinishing);
            assertEquals(6, new File(ContactUtils.getDataDir(), "download.acn.config.zip").length());
        } finally {
            server.stop();
        }
    }

    /** Job 3: a theme saved to a file installs through ThemeInstallActivity and applies; a file that is no theme is refused. */
    @Test
    public void installAThemeFile() throws Exception {
        Preferences p = openSettings();
        File theme = new File(ContactUtils.getDataDir(), "Mine.acn.theme.zip");
        prefs.edit().putInt("clr_theme_color_activity_text", Color.RED).commit();
        assertTrue(p.exportTheme(Uri.fromFile(theme), true, true, false));
        prefs.edit().putInt("clr_theme_color_activity_text", Color.BLUE).commit();

        Uri shared = Uri.parse("content://files/Mine.acn.theme.zip");
        shadowOf(p.getContentResolver()).registerInputStream(shared, new java.io.FileInputStream(theme));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/zip");
        ThemeInstallActivity install = Robolectric.buildActivity(ThemeInstallActivity.class, view).setup().get();
        Intent toMain = shadowOf(install).getNextStartedActivity();
        assertEquals("ru.lanlaren.acontactnextdonateedition.install", toMain.getAction());
        File downloaded = new File(install.themeFilePath);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        ScreensTestSupport.settle();
        assertEquals(Color.RED, prefs.getInt("clr_theme_color_activity_text", 0));

        Uri bad = Uri.parse("content://files/notes.acn.theme.zip");
        shadowOf(p.getContentResolver()).registerInputStream(bad, new java.io.ByteArrayInputStream("not a zip".getBytes()));
        install = Robolectric.buildActivity(ThemeInstallActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(bad, "application/zip")).setup().get();
        assertNull(shadowOf(install).getNextStartedActivity().getAction());
        assertFalse(downloaded.exists());
    }

    private static int themeBackground(Context context) {
        android.content.res.TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{ru.lanlaren.acontactnextdonateedition.R.attr.theme_color_application_backgroud_color});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /** Job 4: a contact deleted with a backup (as the delete command does) comes back from the settings' undelete list. */
    @Test
    public void deletedContactComesBackFromItsBackup() {
        long id = host.ContactsStubProvider.addContact("Ann Lee", "+15551234");
        Preferences p = openSettings();
        File backup = new File(VcardShare.getTrashDirectory(), "contacts_deleted_1.vcf");
        backup.getParentFile().mkdirs();
        VcardShare.exportVcard(p, String.valueOf(id), backup, () -> ContactUtils.deleteContacts(p.getContentResolver(), String.valueOf(id)));
        waitFor(() -> phones(p) == 0);
        assertTrue(backup.length() > 0);

        Preferences again = openSettings();
        click(again, "recovering_deleted_contacts_from_file");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> phones(again) == 1);
        waitFor(() -> !backup.exists());
    }

    /** A contact's call-log details, opened as the main screen opens them. */
    private static ActivityCalllogDetails annLeesDetails() {
        long id = host.ContactsStubProvider.addContact("Ann Lee", "+15551234");
        MainActivity main = ScreensTestSupport.startMain();
        main.startActivityForResult(new Intent(main, ActivityCalllogDetails.class).putExtra("item_contact_id", id)
                .putExtra("item_calllog_id", -1L).putExtra("item_number", "+15551234").putExtra("item_cancall", true), 103);
        ActivityCalllogDetails d = Robolectric.buildActivity(ActivityCalllogDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        return d;
    }

    /** Job 4: from a contact's call-log details (as the main screen opens them), its QR code is made and shown,
     *  and its vCard is shared through the contacts file provider. */
    @Test
    public void showQrCodeAndShareVcard() {
        ActivityCalllogDetails d = annLeesDetails();
        d.onOptionsItemSelected(new RoboMenuItem(15));
        ScreensTestSupport.confirmLatestDialog();
        Intent show = shadowOf(d).getNextStartedActivity();
        assertEquals("image/*", show.getType());
        assertTrue(new File(d.getCacheDir(), "Ann Lee.png").length() > 0);

        d.onOptionsItemSelected(new RoboMenuItem(10));
        ScreensTestSupport.confirmLatestDialog();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (java.io.InputStream in = d.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(new String(in.readAllBytes()).contains("TEL;CELL:+15551234"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Job 4: all contacts exported to a file from the settings' import/export dialog come back when the file is imported. */
    @Test
    public void exportAllContactsAndImportTheFile() {
        host.ContactsStubProvider.addContact("Ann Lee", "+15551234");
        host.ContactsStubProvider.addContact("Bob Ray", "+15559876");
        FileChooserDialog.lastPath = null;
        Preferences p = openSettings();
        click(p, "accounts_import_export_contacts");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ScreensTestSupport.confirmLatestDialog(); // the file chooser saves "contacts" in the app's folder
        ScreensTestSupport.confirmLatestDialog(); // the fields to export
        File file = new File(FileChooserDialog.lastPath, "contacts.vcf");
        waitFor(() -> file.length() > 0);

        host.ContactsStubProvider.install();
        click(p, "accounts_import_export_contacts");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ListView files = ScreensTestSupport.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < files.getCount(); i++)
            if (file.equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        waitFor(() -> phones(p) == 2);
    }

    private static int phones(Context context) {
        try (android.database.Cursor c = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, null,
                "mimetype=?", new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            return c.getCount();
        }
    }

    /** Job 5: an ordered list reorders the contact editor's fields and hides an in-call screen item; the screens read it back. */
    @Test
    public void orderedListsReorderAndHide() {
        Preferences p = openSettings();
        click(p, "reorder_contact_editor_mimetypes_create_items");
        OrderedListActivity o = Robolectric.buildActivity(OrderedListActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        moveRow(o, 2, 0);
        CompactContactEditorActivity.createMimetypeItems(p);
        assertEquals("vnd.android.cursor.item/phone_v2", CompactContactEditorActivity.createMimetypes.get(1));
        assertEquals("vnd.android.cursor.item/nickname", CompactContactEditorActivity.createMimetypes.get(2));

        click(p, "reorder_incallui_screen_items");
        o = Robolectric.buildActivity(OrderedListActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        tickRow(o, 0);
        InCallActivity.setPreferences(p, true);
        assertFalse(InCallActivity.listIncallUIScreenItems.get(0).checked);
        assertTrue(InCallActivity.listIncallUIScreenItems.get(1).checked);
    }

    /** Drags the row at from by its handle onto the upper part of the row at to (the row lands above it). */
    private static void moveRow(OrderedListActivity o, int from, int to) {
        ListView list = o.findViewById(R.id.list1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(from), target = list.getChildAt(to);
        float x = row.findViewById(R.id.handler).getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() / 4f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, target.getTop() + target.getHeight() / 4f, 0));
    }

    /** Taps the tick of the row at position. */
    private static void tickRow(OrderedListActivity o, int position) {
        ListView list = o.findViewById(R.id.list1);
        OrderedListAdapter adapter = (OrderedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        adapter.getView(position, null, list).findViewById(R.id.text).performClick();
    }

    /** Issue 16 point 1: the about items' feedback mail, web site, support forum and 4pda pages open. */
    @Test
    public void aboutItemsOpenTheirAddresses() {
        Preferences p = openSettings();
        click(p, "about_feedback");
        Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        click(p, "about_www");
        assertEquals("http://www.site.example", shadowOf(p).getNextStartedActivity().getDataString());
        click(p, "about_support_forum");
        assertEquals("http://www.site.example/forum/", shadowOf(p).getNextStartedActivity().getDataString());
        click(p, "about_4pda");
        assertEquals("https://4pda.ru/forum/", shadowOf(p).getNextStartedActivity().getDataString());
    }

    /** Issue 16 point 2: on a fresh install the bottom, top and channels reorder items open the lists of the default modes. */
    @Test
    public void menuReorderItemsOpenOnAFreshInstall() {
        Preferences p = openSettings();
        click(p, "reorder_bottom_menu_items");
        assertEquals(4, shadowOf(p).getNextStartedActivity().getIntExtra("ordered_list_id", -1));
        click(p, "reaorder_top_menu_items");
        assertEquals(2, shadowOf(p).getNextStartedActivity().getIntExtra("ordered_list_id", -1));
        click(p, "reaorder_communications_channels_items");
        assertEquals(12, shadowOf(p).getNextStartedActivity().getIntExtra("ordered_list_id", -1));
    }

    /** Issue 16 point 3: the bottom menu's list holds the shown bar's buttons, and one moved first leads that bar when the
     *  main screen is next built; an item unticked in the main menu's list is gone from the menu back on the main screen. */
    @Test
    public void orderedListsChangeTheMainScreen() {
        MainActivity main = ScreensTestSupport.startMain();
        Preferences p = openSettings(main);
        click(p, "reorder_bottom_menu_items");
        OrderedListActivity o = Robolectric.buildActivity(OrderedListActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        moveRow(o, 3, 0);
        click(p, "interface_settings_screen_mainmenu");
        o = Robolectric.buildActivity(OrderedListActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        tickRow(o, 0); // "go to", the menu's first item
        p.finish();
        shadowOf(main).receiveResult(p.getIntent(), android.app.Activity.RESULT_OK, null);
        ScreensTestSupport.settle();
        java.util.List<String> menu = menuItems(main);
        assertFalse(menu.contains(main.getString(R.string.menu_goto)));
        assertEquals(main.getString(R.string.menu_favs), menu.get(0));

        View bar = ScreensTestSupport.startMain().findViewById(R.id.bottom_navigator_menu_compact);
        assertTrue(bar.isShown());
        assertEquals(R.id.btnRightCompact, ((android.view.ViewGroup) bar).getChildAt(0).getId());
    }

    /** Issue 16 point 4: on Android 10+ (the test host's level) the theme parts' file items (base colours, other theme
     *  settings, backgrounds in both places, fonts and sizes), which only the built-in file chooser serves, are taken out
     *  with their categories. */
    @Test
    public void themeFileItemsLeaveOnAndroid10() {
        Preferences p = openSettings();
        for (String part : new String[] {"base_colors_%s_xml_file", "other_theme_settings_%s_XML_file",
                "custom_backgrounds_%s_XML_file", "custom_backgrounds_%s_XML_file_2", "fonts_and_sizes_%s_XML_file"}) {
            assertNull(p.findPreference("export_" + String.format(part, "to")));
            assertNull(p.findPreference("import_" + String.format(part, "from")));
        }
    }

    /** Picks the entry titled entry in the list setting's dialog, as a user taps it. */
    private static void choose(Preferences p, String key, String entry) {
        p.findPreference(key).performClick(p.getPreferenceScreen());
        ScreensTestSupport.settle();
        ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int i = 0;
        while (i < entries.getCount() && !entry.equals(String.valueOf(entries.getItemAtPosition(i)))) i++;
        assertTrue(entry, i < entries.getCount());
        shadowOf(entries).performItemClick(i);
        ScreensTestSupport.settle();
    }

    /** The menu modes the main screen knows are offered: the top main navigator and the classic bottom menu chosen in
     *  the settings show on the next main screen; the channels' buttons mode reorders the buttons' list. */
    @Test
    public void menuModesShowOnANewMainScreen() {
        Preferences p = openSettings();
        choose(p, "top_menu_mode", "Main navigator");
        choose(p, "bottom_menu_mode", "Classic");
        choose(p, "communication_channels_menu_mode", "Buttons");
        click(p, "reaorder_communications_channels_items");
        assertEquals(7, shadowOf(p).getNextStartedActivity().getIntExtra("ordered_list_id", -1));
        p.finish();
        MainActivity main = ScreensTestSupport.startMain();
        assertTrue(main.findViewById(R.id.top_navigator_menu_main).isShown());
        assertTrue(main.findViewById(R.id.bottom_navigator_menu_main).isShown());
        assertFalse(main.findViewById(R.id.bottom_navigator_menu_compact).isShown());
    }

    /** The dial pad styles and dial modes the code reads are offered: the horizontal pad (letters under the digit) shows on
     *  the next main screen; going back to asking for the SIM sets two call buttons, as the compact menu reads them. */
    @Test
    public void keypadStyleAndDialModeListsOfferTheCodesValues() {
        Preferences p = openSettings();
        choose(p, "dialpad_keyboard_style", "Horizontal");
        choose(p, "dial_mode", "SIM 1");
        ScreensTestSupport.confirmLatestDialog();
        choose(p, "dial_mode", "Ask");
        ScreensTestSupport.confirmLatestDialog();
        assertTrue(((CheckBoxPreference) p.findPreference("add_2_call_buttons_in_phones_list")).isChecked());
        assertEquals("1", prefs.getString("compact_view_mode_numbers_of_call_button", null));
        p.finish();
        View letters = ScreensTestSupport.startMain().findViewById(R.id.btn1Primary);
        assertTrue(letters.isShown());
        assertEquals(R.id.btn1Number, ((android.widget.RelativeLayout.LayoutParams) letters.getLayoutParams())
                .getRule(android.widget.RelativeLayout.BELOW));
    }

    /** Issue 16 point 5: an account hidden in "accounts to show" takes its contacts off the main list on OK. */
    @Test
    public void hiddenAccountLeavesTheList() {
        host.ContactsStubProvider.addContact("Ann Lee", "+15551234");
        long bob = host.ContactsStubProvider.addContact("Bob Ray", "+15559876");
        android.content.ContentValues account = new android.content.ContentValues();
        account.put("account_name", "work@example");
        account.put("account_type", "com.example");
        RuntimeEnvironment.getApplication().getContentResolver().update(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                account, "contact_id=?", new String[] {String.valueOf(bob)});
        MainActivity main = ScreensTestSupport.startMain();
        assertEquals(2, main.mainList.contactGrid.getAdapter().getCount());
        Preferences p = openSettings(main);
        click(p, "select_accounts_to_show");
        ListView accounts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < accounts.getCount(); i++)
            if ("work@example\ncom.example".equals(accounts.getItemAtPosition(i))) accounts.performItemClick(null, i, i);
        ScreensTestSupport.confirmLatestDialog();
        p.finish();
        shadowOf(main).receiveResult(p.getIntent(), android.app.Activity.RESULT_OK, null);
        ScreensTestSupport.settle();
        assertEquals(1, main.mainList.contactGrid.getAdapter().getCount());
    }

    /** Issue 16 point 6: an extra launcher icon's checkbox starts unticked (the alias is disabled); ticking it puts the
     *  icon among the launcher's entries. */
    @Test
    public void launcherIconCheckboxEnablesItsAlias() {
        Preferences p = openSettings();
        CheckBoxPreference history = (CheckBoxPreference) p.findPreference("visible_launcher_icon_history");
        assertFalse(history.isChecked());
        history.performClick(p.getPreferenceScreen());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p.getPackageName());
        boolean listed = false;
        for (android.content.pm.ResolveInfo r : p.getPackageManager().queryIntentActivities(launcher, 0))
            listed |= LaunchHistoryActivity.class.getName().equals(r.activityInfo.name);
        assertTrue(listed);
    }

    /** Issue 16 point 7: deleting a contact from its call-log details tells so without a format placeholder. */
    @Test
    public void contactDeletedToastReadsPlainly() {
        ActivityCalllogDetails d = annLeesDetails();
        d.onOptionsItemSelected(new RoboMenuItem(8));
        ScreensTestSupport.confirmLatestDialog();
        waitFor(d::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Contact deleted\n"));
    }

    /** Issue 16 point 8: a device up to Android 10 grants the storage permission the manifest asks for there (the tests'
     *  Android drops it, as a device from Android 11 does); the contacts service then watches the system recorder's
     *  folder (it checks that permission first). */
    @Test
    public void grantedStoragePermissionStartsTheRecorderWatcher() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.res.XmlResourceParser manifest = app.getAssets().openXmlResourceParser("AndroidManifest.xml");
        String ns = "http://schemas.android.com/apk/res/android";
        for (int t; (t = manifest.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; )
            if (t == org.xmlpull.v1.XmlPullParser.START_TAG && manifest.getName().equals("uses-permission")
                    && manifest.getAttributeIntValue(ns, "maxSdkVersion", 29) >= 29)
                shadowOf(app).grantPermissions(manifest.getAttributeValue(ns, "name"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "System Voice Call Recorder/VoiceRecords").mkdirs());
        assertNotNull(Robolectric.setupService(DBService.class).srsRecorderObserver);
    }

    /** Job 6: a newer version on the update server is offered, downloaded and handed to the package installer;
     *  the installed version gets no offer. */
    @Test
    public void updateCheckDownloadsAndInstalls() throws Exception {
        UpdateServer server = new UpdateServer(999999, "99.0.0.1");
        server.apk = new byte[]{'P', 'K', 3, 4, 5};
        try {
            prefs.edit().putString("update_check_url", server.url("/version")).commit();
            Preferences p = openSettings();
            click(p, "about_check_for_updates_direct");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ScreensTestSupport.confirmLatestDialog();
            waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
            Intent install = shadowOf(p).getNextStartedActivity();
            assertEquals(5L, install.getLongExtra("apk_file_length", 0));
            InstallApkSessionApi i = Robolectric.buildActivity(InstallApkSessionApi.class, install).setup().get();
            i.findViewById(ru.lanlaren.acontactnextdonateedition.R.id.install_button).performClick();
            ScreensTestSupport.settle(); // the session is written on a worker thread
            assertFalse(i.isFinishing());
            assertEquals(1, i.getPackageManager().getPackageInstaller().getAllSessions().size());

            ShadowAlertDialog.reset();
            server.versionCode = 1;
            click(p, "about_check_for_updates_direct");
            for (int n = 0; n < 10; n++) ScreensTestSupport.settle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }
    }

    /** Job 6: a reply that names a plain http package link gets no offer (a package is fetched over https only). */
    @Test
    public void updateCheckOffersNoPlainHttpLink() throws Exception {
        UpdateServer server = new UpdateServer(999999, "99.0.0.1");
        server.link = server.url("/app.apk").replace("https:", "http:");
        try {
            prefs.edit().putString("update_check_url", server.url("/version")).commit();
            Preferences p = openSettings();
            ShadowAlertDialog.reset();
            click(p, "about_check_for_updates_direct");
            for (int n = 0; n < 10; n++) ScreensTestSupport.settle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }
    }

    /** Job 6: the status-bar launcher settings open from the settings; their checkbox takes the launcher out of the
     *  status bar and puts it back (the database service's foreground notification); the widget settings open from them. */
    @Test
    public void launcherSettingsOpen() {
        Preferences p = openSettings();
        click(p, "application_launcher_settings");
        NotificationAppLauncherPreferences launcher = Robolectric.buildActivity(NotificationAppLauncherPreferences.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        assertFalse(launcher.isFinishing());
        service.setForegroundState(true, true);
        CheckBoxPreference inStatusBar = (CheckBoxPreference) launcher.findPreference("application_launcher_in_status_bar");
        inStatusBar.setChecked(false);
        ScreensTestSupport.settle();
        assertFalse(service.foregroundActive);
        inStatusBar.setChecked(true);
        ScreensTestSupport.settle();
        assertTrue(service.foregroundActive);

        Preference widget = launcher.findPreference("notification_app_launcher_widget1_settings");
        widget.getOnPreferenceClickListener().onPreferenceClick(widget);
        WidgetContactConfigureActivity config = Robolectric.buildActivity(WidgetContactConfigureActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ScreensTestSupport.settle();
        config.settingsButton.performClick();
        WidgetContactPreferences widgetPrefs = Robolectric.buildActivity(WidgetContactPreferences.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        assertFalse(widgetPrefs.isFinishing());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // settles before each look: the worker that makes it hold still ends on the main looper (the import's toast)
        for (int n = 0; n < 50; n++) {
            ScreensTestSupport.settle();
            if (condition.getAsBoolean()) break;
        }
        assertTrue(condition.getAsBoolean());
    }
}
