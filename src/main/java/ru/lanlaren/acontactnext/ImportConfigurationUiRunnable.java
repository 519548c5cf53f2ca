/*
 * Carries out a configuration import on the UI thread, either restoring bundled defaults when no
 * path is given or unpacking a zip archive into the data directory and loading preference, theme
 * and widget-style files from it. Both paths write the raw default_configuration resource to
 * configuration2.xml and copy those values into the app preferences through
 * PreferenceHelper.copyPreferencesFiltered. The archive path then copies the extracted preference,
 * theme and style files into the preference directory, filters keys with lists read from raw text
 * files, and deletes the extracted files. Success stores a startup message and restarts the app;
 * failure shows an HTML toast.
 */
package ru.lanlaren.acontactnext;

import android.text.Html;
import android.text.TextUtils;

import app.files.FileUtils;
import app.files.PreferenceHelper;
import app.model.NullSafePreferences;
import app.model.VersionInfo;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.FileNameUtils;

import text.TextBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.FileNames;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

import util.TextJoiner;

import app.settings.HtmlBuilder;

public class ImportConfigurationUiRunnable implements Runnable {
    /**
     * Source of the configPath and mainActivity used throughout run().
     */
    final ImportConfigurationRunnable runnable;

    public ImportConfigurationUiRunnable(ImportConfigurationRunnable importConfigurationRunnable) {
        this.runnable=importConfigurationRunnable;
    }

    @Override
    public void run() {
        // Holds the failure toast's HTML; in the archive branch both failure paths fill it and
        // fall through to the shared append and toast at the end.
        StringBuilder sb;
        // TextUtils.isEmpty is true for null and for an empty string, so either one restores the
        // bundled default configuration instead of reading an archive.
        if (TextUtils.isEmpty(runnable.configPath)) {
            String title=runnable.mainActivity.getString(R.string.set_default_configuration_title);
            ContactUtils.getDataDir();
            VersionInfo versionInfo=new VersionInfo(runnable.mainActivity);
            // Preference caches are refreshed and custom icons always removed before the reset,
            // unlike the archive branch, which removes icons only when versionInfo.enabled.
            runnable.mainActivity.refreshPreferenceCaches();
            runnable.mainActivity.deleteCustomIcons();
            try {
                // Removes the stored THEMES.xml; a failure is logged and the reset continues.
                File themesFile=new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "THEMES.xml"));
                if (themesFile.exists()) {
                    themesFile.delete();
                }
            } catch (Exception e) {
                ErrorLogger.log(e, TextBuilder.start("MainActivity "), 'e', false, "AGC_MainActivity");
            }
            // Removes contact_appwidget_style0.xml through contact_appwidget_style5.xml, each in
            // its own try so one failure does not stop the others.
            for (int i=0; i < 6; i++) {
                try {
                    File styleFile=new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "contact_appwidget_style" + i + ".xml"));
                    if (styleFile.exists()) {
                        styleFile.delete();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, TextBuilder.start("MainActivity "), 'e', false, "AGC_MainActivity");
                }
            }
            boolean copied;
            try {
                // Makes sure configuration2.xml and its parent directory exist before overwriting
                // it with the bundled default_configuration resource.
                File file=new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "configuration2.xml"));
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                }
                InputStream rawStream=runnable.mainActivity.getResources().openRawResource(R.raw.default_configuration);
                FileOutputStream fileOutputStream=new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte resource takes
                // writes of 1024, 1024 and 452 bytes.
                byte[] buffer=new byte[1024];
                while (true) {
                    int read=rawStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                rawStream.close();
                // copied is true only if the whole copy and both closes succeed; any exception
                // leaves it false.
                copied = true;
            } catch (Exception e) {
                ErrorLogger.log(e, TextBuilder.start("MainActivity "), 'e', false, "AGC_MainActivity");
                copied = false;
            }
            if (copied) {
                // Loads the freshly written configuration2 values into the app preferences with no
                // key set (null) and the activity's own VersionInfo.
                PreferenceHelper.copyPreferencesFiltered(NullSafePreferences.open(runnable.mainActivity, "configuration2", 0), new NullSafePreferences(runnable.mainActivity), false, null, versionInfo);
            }
            if (copied) {
                ToastMaker.make(runnable.mainActivity, Html.fromHtml("<h1>" + runnable.mainActivity.getString(R.string.operation_completed) + "</h1>" + title + "<br><br>" + runnable.mainActivity.getString(R.string.operation_completed)), 1).toast.show();
                // The startup message is saved before restartApp(true), so it is already stored
                // when the app comes back.
                runnable.mainActivity.saveStringPreference("application_show_startup_message", runnable.mainActivity.getString(R.string.applying_program_setting_message));
                runnable.mainActivity.restartApp(true);
            } else {
                sb = new StringBuilder();
                sb.append("<h1><font color='#E00000'>");
                sb.append(runnable.mainActivity.getString(R.string.operation_failed));
                sb.append("</font></h1>");
                sb.append(title);
                // The default branch has no exception text, so an empty message is wrapped between
                // the bold fragments.
                HtmlBuilder.wrap(sb, "<br><br><b>", "", "</b><br><br>");
                sb.append(runnable.mainActivity.getString(R.string.operation_failed));
                ToastMaker.make(runnable.mainActivity, Html.fromHtml(sb.toString()), 1).toast.show();
            }
        } else {
            // Archive branch: versionInfo starts from the running app and is replaced by the
            // version recorded in the archive when readSettingVersion returns a non-empty string.
            String title=runnable.mainActivity.getString(R.string.load_configurations_from_file_title);
            String configPath=runnable.configPath;
            String dataDir=ContactUtils.getDataDir() + "/";
            String readSettingVersion=runnable.mainActivity.readSettingVersion(configPath, "");
            VersionInfo versionInfo=new VersionInfo(runnable.mainActivity);
            if (readSettingVersion.length() > 0) {
                VersionInfo parsedVersion=new VersionInfo();
                parsedVersion.fromString(readSettingVersion);
                versionInfo=parsedVersion;
            }
            runnable.mainActivity.refreshPreferenceCaches();
            // Custom icons are removed only for an enabled version, so an archive whose version
            // parses as not enabled keeps the existing icons.
            if (versionInfo.enabled) {
                runnable.mainActivity.deleteCustomIcons();
            }
            boolean extracted;
            String errorMessage;
            try {
                FileInputStream fileInputStream=new FileInputStream(configPath);
                ZipInputStream zipInputStream=new ZipInputStream(new BufferedInputStream(fileInputStream));
                byte[] buffer=new byte[1024];
                // The canonical data directory ends with a separator, so a sibling directory such
                // as data2 cannot pass a prefix check meant for data.
                String canonicalDataDir=new File(dataDir).getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry nextEntry=zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    String name=nextEntry.getName();
                    // entries that would land outside the data directory are skipped
                    if (!new File(dataDir + name).getCanonicalPath().startsWith(canonicalDataDir)) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    // Directory entries are created with mkdirs, so a file inside a folder needs
                    // that folder created by an earlier directory entry; otherwise
                    // FileOutputStream throws and the whole import is reported as failed.
                    boolean isDirectory=nextEntry.isDirectory();
                    if (!isDirectory) {
                        // Only these extensions are written, and matching is case-sensitive:
                        // theme.xml is extracted, while THEME.XML and notes.txt are skipped
                        // without being read.
                        if (name.endsWith(".9.png") || name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".mp4") || name.endsWith(".xml") || name.endsWith(".zip")) {
                            FileOutputStream entryOutputStream=new FileOutputStream(dataDir + name);
                            while (true) {
                                int read=zipInputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                entryOutputStream.write(buffer, 0, read);
                            }
                            entryOutputStream.close();
                        }
                    } else {
                        new File(dataDir + name).mkdirs();
                    }
                    zipInputStream.closeEntry();
                }
                zipInputStream.close();
                // Success leaves errorMessage empty, and that empty text is what the later failure
                // toast shows if only the preference copy fails.
                extracted = true;
                errorMessage = "";
            } catch (Exception e) {
                errorMessage = e.getMessage();
                ErrorLogger.log(e, TextBuilder.start("MainActivity "), 'e', false, "AGC_MainActivity");
                extracted = false;
            }
            if (!extracted) {
                sb = new StringBuilder();
                sb.append("<h1><font color='#E00000'>");
                sb.append(runnable.mainActivity.getString(R.string.operation_failed));
                sb.append("</font></h1>");
                sb.append(title);
                HtmlBuilder.wrap(sb, "<br><br><b>", errorMessage, "</b><br><br>");
            } else {
                boolean copied;
                try {
                    // This is the same default reset as in the other branch: default_configuration
                    // is written to configuration2.xml and copied into the app preferences before
                    // any archive preference is copied.
                    File configurationFile=new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "configuration2.xml"));
                    if (!configurationFile.exists()) {
                        if (!configurationFile.getParentFile().exists()) {
                            configurationFile.getParentFile().mkdirs();
                        }
                        if (!configurationFile.exists()) {
                            configurationFile.createNewFile();
                        }
                    }
                    InputStream rawStream=runnable.mainActivity.getResources().openRawResource(R.raw.default_configuration);
                    FileOutputStream fileOutputStream=new FileOutputStream(configurationFile);
                    byte[] buffer=new byte[1024];
                    while (true) {
                        int read=rawStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    rawStream.close();
                    copied = true;
                } catch (Exception e) {
                    ErrorLogger.log(e, TextBuilder.start("MainActivity "), 'e', false, "AGC_MainActivity");
                    copied = false;
                }
                if (copied) {
                    PreferenceHelper.copyPreferencesFiltered(NullSafePreferences.open(runnable.mainActivity, "configuration2", 0), new NullSafePreferences(runnable.mainActivity), false, null, versionInfo);
                }
                // The archive's ru.lanlaren.acontactnext_preferences.xml is copied to
                // configuration.xml in the preference directory; only a true result leads to the
                // key filtering, the theme and widget-style copies and the restart.
                boolean preferencesCopied=FileUtils.copyFileOrRemove(new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_preferences.xml")), new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "configuration.xml")), false);
                if (preferencesCopied) {
                    // Builds the key set passed to copyPreferencesFiltered from the non-empty
                    // strings read for configurations_filter; empty ones are dropped and
                    // duplicates collapse in the HashSet.
                    String[] filterKeys=runnable.mainActivity.readRawTextFile(runnable.mainActivity, "configurations_filter");
                    HashSet<String> hashSet=new HashSet<>();
                    for (String key : filterKeys) {
                        if (key.length() > 0) {
                            hashSet.add(key);
                        }
                    }
                    // Keys from configurations_dualsim join the set unless the archive version is
                    // enabled and MainActivity.dialingMode is 1.
                    if (!versionInfo.enabled || MainActivity.dialingMode != 1) {
                        for (String key : runnable.mainActivity.readRawTextFile(runnable.mainActivity, "configurations_dualsim")) {
                            if (key.length() > 0) {
                                hashSet.add(key);
                            }
                        }
                    }
                    // Unlike the configuration2 copy, this one uses the key set built above.
                    PreferenceHelper.copyPreferencesFiltered(NullSafePreferences.open(runnable.mainActivity, "configuration", 0), new NullSafePreferences(runnable.mainActivity), false, hashSet, versionInfo);
                    // THEMES.xml and contact_appwidget_style0 to 5 go to the preference directory;
                    // their boolean results are not checked.
                    FileUtils.copyFileOrRemove(new File(FileNames.path(dataDir, "THEMES.xml")), new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "THEMES.xml")), false);
                    for (int i=0; i < 6; i++) {
                        FileUtils.copyFileOrRemove(new File(FileNameUtils.indexedName(i, TextJoiner.join(dataDir, "contact_appwidget_style"), ".xml")), new File(PreferenceHelper.getPrefsFilePath(runnable.mainActivity, "contact_appwidget_style" + String.valueOf(i) + ".xml")), false);
                    }
                }
                // Extracted working files are deleted from the data directory whether or not the
                // preference copy succeeded; SIMIDs.xml and the dial-rule, blocked-number and
                // formatting-rule files are removed here without being read. For example, an
                // archive holding THEMES.xml has it extracted to the data directory, copied to the
                // preference directory above, then deleted here.
                File preferencesFile=new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_preferences.xml"));
                if (preferencesFile.exists()) {
                    preferencesFile.delete();
                }
                File simIdsFile=new File(FileNames.path(dataDir, "SIMIDs.xml"));
                if (simIdsFile.exists()) {
                    simIdsFile.delete();
                }
                for (int i=0; i < 6; i++) {
                    File styleFile=new File(FileNameUtils.indexedName(i, TextJoiner.join(dataDir, "contact_appwidget_style"), ".xml"));
                    if (styleFile.exists()) {
                        styleFile.delete();
                    }
                }
                File themesFile=new File(FileNames.path(dataDir, "THEMES.xml"));
                if (themesFile.exists()) {
                    themesFile.delete();
                }
                File dialRulesFile=new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_dialrules_backup.xml"));
                if (dialRulesFile.exists()) {
                    dialRulesFile.delete();
                }
                File storedBlockedNumbersFile=new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_blockednumbers_stored.xml"));
                if (storedBlockedNumbersFile.exists()) {
                    storedBlockedNumbersFile.delete();
                }
                File blockedNumbersFile=new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_blockednumbers.xml"));
                if (blockedNumbersFile.exists()) {
                    blockedNumbersFile.delete();
                }
                File formattingRulesFile=new File(FileNames.path(dataDir, "ru.lanlaren.acontactnext_formattingrules_backup.xml"));
                if (formattingRulesFile.exists()) {
                    formattingRulesFile.delete();
                }
                if (preferencesCopied) {
                    // Settings from archive versions 1.0 and 1.1 turn on correction flags: 1.0
                    // sets both flags, 1.1 only correct_cba_lists_listitem_actions, and other
                    // versions set neither.
                    if (versionInfo.version.equals("1.0")) {
                        runnable.mainActivity.putBooleanPreference("correct_dialpad_starpoundbuttons_longpress", true);
                        runnable.mainActivity.putBooleanPreference("correct_cba_lists_listitem_actions", true);
                    } else if (versionInfo.version.equals("1.1")) {
                        runnable.mainActivity.putBooleanPreference("correct_cba_lists_listitem_actions", true);
                    }
                    runnable.mainActivity.saveStringPreference("application_show_startup_message", runnable.mainActivity.getString(R.string.applying_program_setting_message));
                    runnable.mainActivity.restartApp(true);
                    // Returning skips the shared failure toast below.
                    return;
                }
                // Reached when extraction succeeded but the preference file copy failed;
                // errorMessage is empty here.
                sb = new StringBuilder();
                sb.append("<h1><font color='#E00000'>");
                sb.append(runnable.mainActivity.getString(R.string.operation_failed));
                sb.append("</font></h1>");
                sb.append(title);
                HtmlBuilder.wrap(sb, "<br><br><b>", errorMessage, "</b><br><br>");
            }
            // Both archive failure paths end here, appending the failure text after the header,
            // title and message before showing the toast.
            sb.append(runnable.mainActivity.getString(R.string.operation_failed));
            ToastMaker.make(runnable.mainActivity, Html.fromHtml(sb.toString()), 1).toast.show();
        }
    }
}
