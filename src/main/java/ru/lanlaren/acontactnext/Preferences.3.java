package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import com.lanlaren.android.filedialogs.FileDialogs;
import app.settings.CheckboxRefreshTask;
import common.CompletedMessage;
import app.settings.ErrorLogger;
import common.FileUtils;
import app.settings.HtmlPrefBuilder;
import app.settings.ImagePickCallback;
import app.settings.ImageUriCallback;
import app.settings.PreferenceAppender;
import compat.ApiCheck;
import dialogs.BackgroundImageHelper;
import dialogs.DialogHelper;
import app.ui.FileChooserDialog;
import html.HtmlBuilder;
import app.model.ButtonAction;
import app.model.ButtonActions;
import model.DialRule;
import app.model.IconDrawables;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.ViewStyle;
import app.files.PreferenceHelper;
import textutil.TextBuilder;
import toast.ToastMaker;
import unnamed.FileNames;
import uriutil.UriNames;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public CharSequence[] entries = null;
    public CharSequence[] entryValues = null;
    public CharSequence[] entryTitles = null;
    public CharSequence[] entryValues2 = null;
    public CharSequence[] entryNames = null;
    public CharSequence[] entryLabels = null;
    public CharSequence[] entryLabels2 = null;
    public CharSequence[] iconEntryValues = null;
    public boolean changed = false;
    public boolean serviceBound = false;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDatabaseSummary();
        }
    };
    public DialogHelper dialogHelper;
    public List<DialRule> dialRules = null;
    public String pendingKey = "";
    public int firstIndex;
    public int fourthCount;
    public int categoriesNumber;
    public int[] selectedIndices = null;
    public Preference lastPreference;
    public HashSet<String> disabledPreferenceKeys = new HashSet<String>();
    public boolean restoreInProgress = false;
    public BackgroundImageHelper backgroundImageHelper;
    public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public HashMap<Integer, HashMap<String,String>> valuesByIndex;

    public final void fillEntryArrays()              // заполняет массивы разрешенных действий
    {
        ButtonActions actions = ButtonActions.getInstance(this);

        entries = new CharSequence[actions.totalContactActions];
        entryValues = new CharSequence[actions.totalContactActions];
        entryTitles = new CharSequence[actions.anyContactActions];
        entryValues2 = new CharSequence[actions.anyContactActions];
        entryNames = new CharSequence[actions.pickerActions];
        entryLabels = new CharSequence[actions.pickerActions];
        entryLabels2 = new CharSequence[actions.visibleActions];
        iconEntryValues = new CharSequence[actions.visibleActions];
        int ct = 0;
        int ct_3 = 0;
        int ct4 = 0;
        int ic = 0;
        int n = actions.getCount();
        for (int i = 0; i < n; i ++) {
            ButtonAction ba = actions.getAction(i);
            if (ba.isPhoneAction) {
                entries[ct] = ba.label;
                entryValues[ct] = ba.actionIdText;
                ct++;
            }
            if (ba.isContactAction) {
                entryTitles[ct_3] = ba.label;
                entryValues2[ct_3] = ba.actionIdText;
                ct_3++;
            }
            if (ba.isGroupAction) {
                entryNames[ct4] = ba.label;
                entryLabels[ct4] = ba.actionIdText;
                ct4 ++;
            }
            if (ba.isAvailable) {
                entryLabels2[ic] = ba.label;
                iconEntryValues[ic] = ba.actionIdText;
                ic ++;
            }
        }
    }

    public static void importIconset(Preferences p, Uri fileUri) {
        p.restoreInProgress = true;
        String success = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.load_iconset_from_file_summary);
        String fileDir = FileUtils.getApplicationDataPath();
        for (IconDrawables drawable : myApplication.defaultTheme.iconDrawables.values()) {
            FileUtils.deleteProfileFile(drawable.iconName);
        }
        String errorMessage = "";
        boolean isSuccess = true;

        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(p.getContentResolver().openInputStream(fileUri)));
            byte[] buffer = new byte[1024];

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = entry.getName();

                // Entries that point outside the target folder are skipped
                if (fileName.contains("..")) {
                    zipInputStream.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    new File(fileDir + "/" + fileName).mkdirs();
                } else if (fileName.endsWith(".png") || fileName.equals("iconset.xml")) {
                    FileOutputStream fos = new FileOutputStream(fileDir + "/" + fileName);
                    int byteCount;

                    while ((byteCount = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.close();
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            isSuccess = false;
            errorMessage = e.getMessage();
            ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
        }

        if (!isSuccess) {
            StringBuilder messageBuilder = TextBuilder.create("<h1><font color='#E00000'>");
            PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, "</font></h1>", success);
            HtmlBuilder.appendBlock(messageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
            HtmlPrefBuilder.buildHtmlPref(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, p, 1).dialog.show();
        } else {
            String iconsetFileName = FileNames.joinPath(fileDir, "/iconset.xml");
            String currentTheme = myApplication.themeName;
            SharedPreferences sharedPreferences = null;

            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }

            Serializer serializer = new Persister();
            File iconsetFile = new File(iconsetFileName);

            try {
                KeyValueList keyValuePairs = serializer.read(KeyValueList.class, iconsetFile);
                String iconsetVersion = "1.2";

                for (int ix3 = 0; ix3 < keyValuePairs.list.size(); ix3++) {
                    KeyValueEntry entry = keyValuePairs.list.get(ix3);
                    if (entry.itemKey.equals("PREF_ICONSET_VER")) {
                        iconsetVersion = (String) entry.itemValue;
                    }
                }

                if (!("|1.0|1.1|1.2|".contains("|" + iconsetVersion + "|"))) {
                    errorMessage = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.unknown_version_of_iconset);
                    isSuccess = false;
                } else {
                    for (int ix3 = 0; ix3 < keyValuePairs.list.size(); ix3++) {
                        KeyValueEntry entry = keyValuePairs.list.get(ix3);

                        if (entry.itemKey.equals("PREF_ICONSET_NAME") || entry.itemKey.equals("PREF_ICONSET_VER")) {
                            String iconsetInfo = (String) entry.itemValue;
                            continue;
                        }

                        if (entry.itemValue instanceof Boolean) {
                            if (editor != null) editor.putBoolean(entry.itemKey, (boolean) entry.itemValue);
                        } else if (entry.itemValue instanceof Float) {
                            if (editor != null) editor.putFloat(entry.itemKey, (float) entry.itemValue);
                        } else if (entry.itemValue instanceof Integer) {
                            if (editor != null) editor.putInt(entry.itemKey, (int) entry.itemValue);
                        } else if (entry.itemValue instanceof Long) {
                            if (editor != null) editor.putLong(entry.itemKey, (long) entry.itemValue);
                        } else if (entry.itemValue instanceof String) {
                            if (editor != null) editor.putString(entry.itemKey, (String) entry.itemValue);
                        }
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
                errorMessage = e.getMessage();
                ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
            }

            if (iconsetFile.exists()) {
                iconsetFile.delete();
            }

            if (!isSuccess) {
                StringBuilder messageBuilder = TextBuilder.create("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, "</font></h1>", success);
                HtmlBuilder.appendBlock(messageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, p, 1).dialog.show();
            } else {
                if (editor != null) {
                    editor.commit();
                }

                StringBuilder messageBuilder = TextBuilder.create("<h1>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, messageBuilder, "</h1>", success);
                ToastMaker.makeToast(p,
                        CompletedMessage.build(messageBuilder, "<br><br><b>", p, fileUri, "</b><br><br>",
                                ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), 1).dialog.show();

                PreferenceHelper.putString(p, "application_show_startup_message", p.getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_program_setting_message));
                p.restartApp();
            }
        }

        if (!isSuccess) {
            p.restoreInProgress = false;
        }
    }

    public static void exportIconset(Preferences p, Uri fileUri) {
        String iconFilePath = new File(FileUtils.getTempDir(), "iconset.xml").getAbsolutePath();
        String iconsetName = UriNames.getNameWithoutSuffix(p, fileUri, ".acn.iconset.zip");

        if (!TextUtils.isEmpty(iconsetName)) {
            KeyValueList prefsValues = new KeyValueList();
            prefsValues.list.add(new KeyValueEntry("PREF_ICONSET_NAME", new String(iconsetName)));
            prefsValues.list.add(new KeyValueEntry("PREF_ICONSET_VER", new String("1.2")));

            SharedPreferences sharedPreferences = null;
            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            p.collectPreferenceValues(sharedPreferences != null ? sharedPreferences.getAll() : new HashMap<>(), prefsValues, (PreferenceGroup) p.getPreferenceScreen().findPreference("preference_screen_setup_icons_files"), true);

            String success = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.save_iconset_to_file_summary);
            Serializer serializer = new Persister();
            File iconFile = new File(iconFilePath);
            boolean isSuccess = true;
            String errorMessage = "";

            try {
                serializer.write(prefsValues, iconFile);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                isSuccess = false;
                ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
            }

            String afterText;
            if (!isSuccess) {
                StringBuilder builder1 = TextBuilder.create("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, builder1, "</font></h1>", success);
                HtmlBuilder.appendBlock(builder1, "<br><br><b>", errorMessage, "</b><br><br>");
                String errorText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed);
                afterText = builder1.append(errorText).toString();
            } else {
                try {
                    ZipOutputStream zipOutputStream = new ZipOutputStream(p.getContentResolver().openOutputStream(fileUri, "wt"));
                    p.addEntryToZip(zipOutputStream, iconFilePath, true);

                    for (IconDrawables drawable : myApplication.defaultTheme.iconDrawables.values()) {
                        p.addFileToZip(zipOutputStream, drawable.iconName);
                    }

                    zipOutputStream.close();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    isSuccess = false;
                    ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
                }

                if (!isSuccess) {
                    StringBuilder builder2 = TextBuilder.create("<h1><font color='#E00000'>");
                    PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, builder2, "</font></h1>", success);
                    HtmlBuilder.appendBlock(builder2, "<br><br><b>", errorMessage, "</b><br><br>");
                    String errorText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed);
                    afterText = builder2.append(errorText).toString();
                } else {
                    StringBuilder builder3 = TextBuilder.create("<h1>");
                    PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, builder3, "</h1>", success);
                    String completedText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed);
                    afterText = builder3.append("<br><br><b>").append(String.valueOf(UriNames.getDisplayName(p, fileUri)))
                            .append("</b><br><br>").append(completedText).toString();
                }
            }

            ToastMaker.makeToast(p, Html.fromHtml(afterText), 1).dialog.show();
        }
    }

    public static void onIconCheckChanged(Preferences p, ViewStyle style, int slot, Boolean checked, boolean userAction) {
        AGCheckboxPreference checkBox = (AGCheckboxPreference)p.findPreference(style.preference_prefix + ViewStyle.slotSuffix(slot));

        if (checkBox == null) {
            return;
        }

        MainActivity.callInProgress = true;

        if (checked) {
            if (ApiCheck.isSupported()) {
                FileChooserDialog fileChooserDialog = new FileChooserDialog(
                    p,
                    "FileOpen",
                    new ImagePickCallback(p, style, slot, checkBox),
                    new CheckboxRefreshTask(p, checkBox, style, slot),
                    myApplication.currentTheme,
                    2,
                    72
                );
                fileChooserDialog.pngFilter = ".png";
                fileChooserDialog.jpgFilter = ".jpg";
                fileChooserDialog.jpegFilter = ".jpeg";
                fileChooserDialog.gifFilter = ".gif";
                fileChooserDialog.webpFilter = ".webp";
                fileChooserDialog.filterPrefix = "";
                fileChooserDialog.show(true);
            } else {
                FileDialogs.openDialog(
                    p,
                    0,
                    new String[]{".png", ".jpg", ".jpeg", ".gif", ".webp"},
                    "",
                    null,
                    new ImageUriCallback(p, style, slot, checkBox));
            }
        } else {
            style.removeSlotImage(slot);
            checkBox.setChecked(false);

            SharedPreferences sharedPreferences = null;
            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            style.setSlotFlag(slot, false);

            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }
            String preferenceKey = style.preference_prefix + ViewStyle.slotSuffix(slot);
            if (editor != null) {
                editor.putBoolean(preferenceKey, false);
            }

            if (editor != null) {
                editor.commit();
            }

            if (style.styleType < 5) {
                Preference scalingTypePref = p.findPreference(style.preference_prefix + "_scalingtype");
                if (scalingTypePref != null) {
                    scalingTypePref.setEnabled(false);
                }
            }
        }
    }

    public static void refreshScreen(Preferences p, String key) {
        PreferenceScreen prefs = (PreferenceScreen) p.findPreference(key);
        prefs.removeAll();
        p.buildGestureScreen(prefs, key);
    }

}
