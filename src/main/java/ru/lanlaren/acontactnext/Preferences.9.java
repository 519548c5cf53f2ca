package ru.lanlaren.acontactnext;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;
import app.files.PreferenceHelper;
import format.HtmlAppender;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;
import app.model.BackgroundSettingKeys;
import app.model.BackgroundSettings;
import app.model.ButtonConfig;
import app.model.ButtonKeys;
import app.model.IconDrawables;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.NullSafePreferences;
import app.model.SwipeKeys;
import app.model.TextSettingKeys;
import model.ThemeVersion;
import app.model.ViewStyle;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import settings.HtmlBuilder;
import app.settings.HtmlPrefBuilder;
import app.settings.PreferenceAppender;
import text.SearchHighlighter;
import toast.ToastMaker;
import tools.PreferencesTool;
import app.callfilter.web.CommonUtils;

@SuppressWarnings("deprecation") // for PreferenceActivity
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static boolean globalFlag = true;

    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] extraEntries;

    public HashMap<Integer, HashMap<String,String> > valuesByIndex;

    public PreferencesTool preferencesTool;
    public int currentMode;
    public int currentPosition;
    public int currentOffset;

    public int[] simSlotIds = null;

    public PreferenceScreen savedScreen = null;

    public int targetIndex = -1;
    public boolean targetNotFound = false;

    public Dialog searchDialog = null;
    public List<Dialog> searchSubDialogs = null;

    public NullSafePreferences backupData = null;

    public String[] gravityColumnNames = null;
    public String[] gravityRowNames = null;
    // Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM
    public final int[] verticalGravities = {48, 16, 80};
    // Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT
    public final int[] horizontalGravities = {3, 1, 5};
    public PreferenceScreen currentScreen = null;

    public boolean modified = false;
    public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public String callLogSlotsBackupFileName = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
    public String blockedNumbersFileName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";
    public String formattingRulesBackupFileName = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

    public final void updateCustomButtonPreference(PreferenceScreen parentScreen, ButtonConfig dcs, String preferenceKey){
        String newName = dcs.buttonName;
        if (newName.length() > 0){
        } else {
            newName = dcs.copy.buttonName;
        }

        PreferenceScreen ps = (PreferenceScreen) findPreference(preferenceKey);
        if (ps == null) return;

        if (parentScreen == null){
            parentScreen = findContainingScreen(getPreferenceScreen(), ps, getPreferenceScreen());
        }
        ps.removeAll();
        populateButtonScreen(parentScreen, ps, preferenceKey);
        ps.setTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_title).replace("%s", newName));

        String sizeSummary = getString((dcs.sizeC == 3) ? ru.lanlaren.acontactnextdonateedition.R.string.cba_button_nobutton_summary : ru.lanlaren.acontactnextdonateedition.R.string.cba_button_button_summary).replace("%s", newName);
        String sizeInfo = " ";
        switch(dcs.sizeA){
            case 0:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_bottom_menu);
                break;
            case 1:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_top_menu);
                break;
            case 2:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_dialpad);
                break;
            default: break;
        }
        ps.setSummary(sizeSummary + sizeInfo);
        if (ps.getDialog() != null)
            ps.getDialog().setTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_title).replace("%s", newName));
        ((BaseAdapter)parentScreen.getRootAdapter()).notifyDataSetChanged();
    }

    public void openPreferenceByKey(String preferenceKey) {
        Preference pref = findPreference(preferenceKey);
        if (pref == null) {
            // The preference lives on a sub-screen that is built on demand: build it, then retry
            if (preferenceKey.startsWith("cbs_")){
                SearchHighlighter ph = BackgroundSettingKeys.parseKey(preferenceKey);
                if (ph != null){
                    PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null){
                        addBackgroundPreferences(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() { public void run() {
                            openPreferenceByKey(preferenceKey); }}, 100L
                        );
                        return;
                    }
                }
            } else if (preferenceKey.startsWith("cba_")) {
                SearchHighlighter ph = ButtonKeys.findKeySuffix(preferenceKey);
                if (ph != null) {
                    PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null){
                        PreferenceScreen parentScreen = findContainingScreen(getPreferenceScreen(), ps, getPreferenceScreen());
                        if (parentScreen != null) {
                            populateButtonScreen(parentScreen, ps, ph.tag);
                            new Handler().postDelayed(new Runnable() {public void run() {
                                openPreferenceByKey(preferenceKey);}}, 100L
                            );
                            return;
                        }
                    }
                }
            } else if (preferenceKey.startsWith("cga_")) {
                SearchHighlighter ph = SwipeKeys.parseKey(preferenceKey);
                if (ph != null) {
                    final PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null) {
                        buildGestureScreen(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    openPreferenceByKey(preferenceKey);
                                }
                            }, 100L
                        );
                        return;
                    }
                }
            } else if (preferenceKey.startsWith("font_")) {
                SearchHighlighter ph = TextSettingKeys.parseKey(preferenceKey);
                if (ph != null) {
                    final PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null) {
                        buildPagePreferences(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() {public void run() {
                                openPreferenceByKey(preferenceKey);}}, 100L
                        );
                        return;
                    }
                }
            }
        }
        if (pref != null){
            targetIndex = findPreferenceIndex(preferenceKey);
            if (targetIndex < 0){
                if (searchDialog != null){
                    if (searchSubDialogs != null){
                        if (searchSubDialogs.size() > 0) {
                            while (searchSubDialogs.size() > 0) {
                                Dialog cd = searchSubDialogs.get(searchSubDialogs.size()-1);
                                cd.dismiss();
                                searchSubDialogs.remove(cd);
                            }
                        }
                    }
                    searchDialog.dismiss();
                    searchDialog = null;
                    searchSubDialogs = null;
                    currentScreen = savedScreen;
                }
                savedScreen = currentScreen;
                targetIndex = findPreferenceIndex(preferenceKey);
                if (targetIndex < 0){
                    targetNotFound = true;
                    String where = resolveScreenPath("", preferenceKey, null, null, 0, null);
                    if (where.length() > 0)
                        navigateToPreference(preferenceKey, where);
                    return;
                }
            }
            highlightListItem(currentScreen, targetIndex);
            targetIndex = -1;
        }
    }

    public final boolean exportSettings(Uri backupFileUri, boolean toast_success, boolean is_autobackup) {
        String operationErrorDescription = "";
        String operationName = getString(
                (is_autobackup) ?
                        ru.lanlaren.acontactnextdonateedition.R.string.pref_title_backup_settings :
                        ru.lanlaren.acontactnextdonateedition.R.string.export_settings_to_file_summary
        );

        boolean success;
        try {
            ZipOutputStream out = new ZipOutputStream(getContentResolver().openOutputStream(backupFileUri, "wt"));

            writeZipEntry(out, "setting_version.dat", "1.1");
            addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, ""), "ru.lanlaren.acontactnext_preferences.xml", false);
            addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, "SIMIDs.xml"), "SIMIDs.xml", false);
            addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, "THEMES.xml"), "THEMES.xml", false);
            addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, "cis.xml"), "cis.xml", false);
            addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, "mnp.xml"), "mnp.xml", false);
            for (int i = 0; i < 6; i++) {
                String fn = "contact_appwidget_style" + String.valueOf(i) + ".xml";
                addBackupEntry(out, PreferenceHelper.getPrefsFilePath(this, fn), fn, false);
            }
            exportDialRules(ContactUtils.getStorageFilePath(this, dialRulesBackupFileName));
            addBackupEntry(out, ContactUtils.getStorageFilePath(this, dialRulesBackupFileName), dialRulesBackupFileName, true);
            exportBlockedNumbers(ContactUtils.getStorageFilePath(this, blockedNumbersFileName));
            addBackupEntry(out, ContactUtils.getStorageFilePath(this, blockedNumbersFileName), blockedNumbersFileName, true);
            exportFormattingRules(ContactUtils.getStorageFilePath(this, formattingRulesBackupFileName));
            addBackupEntry(out, ContactUtils.getStorageFilePath(this, formattingRulesBackupFileName), formattingRulesBackupFileName, true);

            for (IconDrawables icons : myApplication.defaultTheme.iconDrawables.values()){
                addFileToZip(out, icons.iconName);
            }
            for (BackgroundSettings bs : myApplication.defaultTheme.backgroundSettings.items()){
                addFileToZip(out, bs.preference_prefix);
            }
            for (ViewStyle style : myApplication.defaultTheme.viewStyles.values()) {
                if (style.is_png_normal_background) {
                    addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(0));
                }
                if (style.styleType >= 5) {
                    if (style.styleType == 7)
                        continue;
                    if (style.is_png_pressed_background) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(1));
                    }
                    if (style.is_png_normal_icon) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(2));
                    }
                    if (style.is_png_pressed_icon) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(3));
                    }
                    if (style.styleType == 5) {
                        if (style.is_png_normal_gi) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(4));
                        }
                        if (style.is_png_pressed_gi) {
                            addFileToZip(out,style.preference_prefix + ViewStyle.slotSuffix(5));
                        }
                    }
                }
            }
            if (simSlotIds != null)
                for (int i = 0; i < simSlotIds.length; i++)
                    addFileToZip(out, "sim_slot_"+String.valueOf(simSlotIds[i])+"_customicon");
            for (int i=0; i < 3; i++)
                addFileToZip(out, "dualsim_sim"+String.valueOf(i+1)+"_customicon");

            out.close();
            success = true;
        } catch (Exception e_23) {
            operationErrorDescription = e_23.getMessage();
            ErrorLogger.log(e_23, new StringBuilder("Preferences "), 'e', false, "Preferences");
            success = false;
        }
        if (success) {
            if (!toast_success){
                StringBuilder message = new StringBuilder();
                message.append("<h1>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, message, "</h1>", operationName);

                ToastMaker.make(this, HtmlBuilder.appendSetting(message, "<br><br><b>",
                    this, backupFileUri, "</b><br><br>", ru.lanlaren.acontactnextdonateedition.R.string.operation_completed),
                        Toast.LENGTH_LONG).toast.show();
            }
        } else {
            if (!toast_success){
                StringBuilder message = new StringBuilder();
                message.append("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
                HtmlAppender.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
            }
        }

        return success;
    }

    public final String getMappedStringPref(String prefKey, int defValueId, int arrayId, int valuesId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        if (valuesByIndex == null)
            valuesByIndex = new HashMap<Integer, HashMap<String,String> >();

        SharedPreferences preferences = backupData.preferences;
        String value = (preferences != null) ? preferences.getString(prefKey, null) : null;
        if (value == null) value = String.valueOf(defValueId);
        HashMap<String,String> hm = null;
        if (valuesByIndex.containsKey(Integer.valueOf(arrayId)))
            hm = valuesByIndex.get(Integer.valueOf(arrayId));
        else
            try {
                hm = new HashMap<String,String>();
                String[] labels = getResources().getStringArray(arrayId);
                String[] values = getResources().getStringArray(valuesId);
                if (labels.length > 0 && labels.length == values.length){
                    for (int i=0; i < labels.length; i++)
                        hm.put(values[i], labels[i]);
                    valuesByIndex.put(Integer.valueOf(arrayId), hm);
                }
            } catch (Exception e) {hm = null;}
        if (hm == null) return "";
        value = hm.get(value);
        if (value == null) return "";
        return value;
    }

    public final String getMappedCharSequencePref(String prefKey, int defValueId, CharSequence[] labels, CharSequence[] values, int arrayId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        if (valuesByIndex == null)
            valuesByIndex = new HashMap<Integer, HashMap<String,String> >();

        SharedPreferences preferences = backupData.preferences;
        String value = (preferences != null) ? preferences.getString(prefKey, null) : null;
        if (value == null) value = String.valueOf(defValueId);
        HashMap<String,String> hm = null;
        if (valuesByIndex.containsKey(Integer.valueOf(arrayId)))
            hm = valuesByIndex.get(Integer.valueOf(arrayId));
        else
            try {
                hm = new HashMap<String,String>();
                if (labels.length > 0 && labels.length == values.length){
                    for (int i=0; i < labels.length; i++)
                        hm.put(values[i].toString(), labels[i].toString());
                    valuesByIndex.put(Integer.valueOf(arrayId), hm);
                }
            } catch (Exception e) {hm = null;}
        if (hm == null) return "";
        value = hm.get(value);
        if (value == null) return "";
        return value;
    }

    public final void resetThemeToDefault(final int pi, final boolean redraw) {
        ContactUtils.getDataDir();
        refreshIconCaches();
        try {
            String filename = ContactUtils.getDataDir() + "/default.acn.theme.zip";
            String defaultFilename = ContactUtils.getDataDir() + "/theme.xml";

            File f = new File(filename);
            if (f.exists()) f.delete();
            InputStream in = getResources().openRawResource(ru.lanlaren.acontactnextdonateedition.R.raw.theme_default_values);

            byte[] buf = new byte[1024];
            int len;
            FileOutputStream out = new FileOutputStream(defaultFilename);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.close();

            ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(filename));
            addZipFileEntry(zout, defaultFilename, true);
            zout.close();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
        }
        applyDefaultThemeFile(pi, redraw);
    }

    public final String getColorPrefSummary(String prefKey, int defValueId, int nameId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        StringBuilder summary = new StringBuilder().append(getString(nameId)).append(" ");
        SharedPreferences preferences = backupData.preferences;
        int color = (preferences != null) ? preferences.getInt(prefKey, defValueId) : defValueId;
        return summary.append(String.format("#%08X", color & 0xFFFFFFFF)).toString();
    }

    public final String getGravityPrefSummary(String prefKey, int defValueIndex, int nameId){
        if (backupData == null) {
            backupData = new NullSafePreferences(this);
        }
        if (gravityColumnNames == null)
            gravityColumnNames = getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.gravity_values_column);
        if (gravityRowNames == null)
            gravityRowNames = getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.gravity_values_row);
        SharedPreferences preferences = backupData.preferences;
        int value = defValueIndex;
        if (preferences != null)
            value = preferences.getInt(prefKey, defValueIndex);
        String label = "";
        for (int i = 0; i < 3; i++){
            for (int j = 0; j < 3; j++) {
                if (value == (verticalGravities[i] | horizontalGravities[j])) {
                    label = gravityColumnNames[j] + ", " + gravityRowNames[i];
                    break;
                }
            }
        }
        return getString(nameId) + " " + label;
    }

    public final boolean exportTheme(Uri toUri, boolean propertyValues, boolean silent, boolean makeActive) {
        String defaultFilename = new File(ContactUtils.getTempDir(), "theme.xml").getAbsolutePath();
        String themeName = CommonUtils.getNameWithoutSuffix(this, toUri, ".acn.theme.zip");
        if (TextUtils.isEmpty(themeName))
            return false;

        KeyValueList settingsOut = new KeyValueList();
        ThemeVersion tv = (propertyValues) ? new ThemeVersion(this) : null;
        if (propertyValues){
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_ID", Integer.valueOf(myApplication.themeId)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_NAME", String.valueOf(themeName)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_VER", "1.11"));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_PREFERENCES_ID", Integer.valueOf(myApplication.themePreferencesId)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_PREFERENCES_NAME", String.valueOf(myApplication.themePreferencesName)));
        }
        SharedPreferences tp = null;
        try {
            tp = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e){ tp = null; }
        KeyValueList ts = new KeyValueList();
        Map<String,?> keys = (tp != null) ? tp.getAll() : new HashMap<String,Object>();
        PreferenceGroup pc = (PreferenceGroup) getPreferenceScreen().findPreference("customize_current_selected_theme");
        collectPreferenceValues(keys, ts, pc, true);

        Collections.sort(ts.list, new Comparator<KeyValueEntry>() {
            @Override
            public int compare(final KeyValueEntry lhs, KeyValueEntry rhs) {
                return lhs.itemKey.compareTo(rhs.itemKey);
            }
        });

        for (KeyValueEntry kve : ts.list){
            settingsOut.list.add(kve);
        }

        boolean success;
        String operationName = getString(ru.lanlaren.acontactnextdonateedition.R.string.save_current_theme_to_file_summary);
        String operationErrorDescription = "";

        Serializer serializer = new Persister();
        File result = new File(defaultFilename);
        try {
            serializer.write(settingsOut, result);
            success = true;
        } catch (Exception e) {
            operationErrorDescription = e.getMessage();
            ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
            success = false;
        }
        if (!success){
            if (silent) return false;
            StringBuilder message = new StringBuilder();
            message.append("<h1><font color='#E00000'>");
            PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
            HtmlAppender.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
            HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
        } else {
            try {
                ZipOutputStream out = new ZipOutputStream(getContentResolver().openOutputStream(toUri, "wt"));
                if (tv != null) writeZipEntry(out, "setting_version.dat", tv.toString());
                addZipFileEntry(out, defaultFilename, true);
                for (IconDrawables icons : myApplication.defaultTheme.iconDrawables.values()) {
                    addFileToZip(out, icons.iconName);
                }
                for (BackgroundSettings bs : myApplication.defaultTheme.backgroundSettings.items()) {
                    addFileToZip(out, bs.preference_prefix);
                }
                for (ViewStyle style : myApplication.defaultTheme.viewStyles.values()) {
                    if (style.is_png_normal_background) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(0));
                    }
                    if (style.styleType >= 5) {
                        if (style.styleType == 7)
                            continue;
                        if (style.is_png_pressed_background) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(1));
                        }
                        if (style.is_png_normal_icon) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(2));
                        }
                        if (style.is_png_pressed_icon) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(3));
                        }
                        if (style.styleType == 5) {
                            if (style.is_png_normal_gi) {
                                addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(4));
                            }
                            if (style.is_png_pressed_gi) {
                                addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(5));
                            }
                        }
                    }
                }
                out.close();
                success = true;
            } catch (Exception e) {
                operationErrorDescription = e.getMessage();
                ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
                success = false;
            }
            if (!success){
                if (silent) return false;
                StringBuilder message = new StringBuilder();
                message.append("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
                HtmlAppender.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
            } else {
                if (makeActive){
                    myApplication.saveThemeSettings(myApplication.themeId, themeName,
                            myApplication.themePreferencesId,
                            myApplication.themePreferencesName,
                            -1,
                            ""
                    );
                }
                if (!silent) {
                    StringBuilder message = new StringBuilder();
                    message.append("<h1>");
                    PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, message, "</h1>", operationName);

                    ToastMaker.make(this, HtmlBuilder.appendSetting(message, "<br><br><b>",
                        this, toUri, "</b><br><br>", ru.lanlaren.acontactnextdonateedition.R.string.operation_completed),
                            Toast.LENGTH_LONG).toast.show();
                }
            }
        }
        return success;
    }

    public void copyToClipboard(String what, String printPattern, String printData){
        final String logTxt = getDebugReportText(printPattern) + LINE_SEPARATOR + LINE_SEPARATOR + printData;
        CharSequence text = logTxt.replace(LINE_SEPARATOR, "\r\n");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(what, text);
        if (clip != null) {
            clipboard.setPrimaryClip(clip);
            ToastMaker.make(this, getResources().getText(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), Toast.LENGTH_SHORT).toast.show();
        }
    }
}
