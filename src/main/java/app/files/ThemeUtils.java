/*
 * Installs, resets and restarts the app's visual themes. A theme is a ZIP holding images and a
 * `theme.xml` key/value list. `applyTheme` runs in a fixed order: optional configuration check
 * against `setting_version.dat`, clearing the current theme pictures, extracting allowed entries
 * into the data directory, and copying `theme.xml` values into default preferences. It then
 * upgrades settings from older theme versions, saves the theme identity, shows a result toast and
 * can restart the process. `applyDefaultTheme` builds a one-entry ZIP from a raw resource and
 * feeds it to `applyTheme`, and `importTheme` chains the two.
 */
package app.files;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import app.settings.AppSettings2;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.HtmlBuilder;
import toast.ToastMaker;
import text.TextBuilder;
import app.model.BackgroundSettings;
import app.model.IconDrawables;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.ViewStyle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import unnamed.FileNames;

/**
 * Stateless static helpers; shared state lives in `myApplication`'s static theme fields, the data
 * directory returned by `ContactUtils.getDataDir()` and the default preferences.
 */
public class ThemeUtils {
    /**
     * Deletes picture files owned by the current theme so that images from a newly applied theme
     * cannot mix with stale ones. When `myApplication.defaultTheme` is null, names are derived
     * from `AppSettings2.getThemeNames()`. Otherwise the loaded theme object itself lists its
     * icons, backgrounds and view styles.
     */
    public static void clearThemeResources() {
        AppSettings2 embeddedSettings = myApplication.defaultTheme;

        // Without a loaded theme object, the picture names come from each theme name, bare and
        // with the six `_normal`/`_pressed` suffixes for bg, icn and gi.
        if (embeddedSettings == null) {
            for ( String themeName : AppSettings2.getThemeNames()) {
                ContactUtils.deletePictureFile(themeName);
            }
            for ( String themeName : AppSettings2.getThemeNames()) {
                ContactUtils.deletePictureFile(themeName);
            }
            for ( String themeName : AppSettings2.getThemeNames()) {
                ContactUtils.deletePictureFile(themeName + "_normal_bg");
                ContactUtils.deletePictureFile(themeName + "_pressed_bg");
                ContactUtils.deletePictureFile(themeName + "_normal_icn");
                ContactUtils.deletePictureFile(themeName + "_pressed_icn");
                ContactUtils.deletePictureFile(themeName + "_normal_gi");
                ContactUtils.deletePictureFile(themeName + "_pressed_gi");
            }
        } else {
            // With a loaded theme, every icon name, background preference prefix and image-bearing
            // view style is cleaned up through the object's own collections.
            for ( IconDrawables id : embeddedSettings.iconDrawables.values()) {
                ContactUtils.deletePictureFile(id.iconName);
            }
            // Reads `myApplication.defaultTheme` again rather than the local `embeddedSettings`.
            // Both point at the same object within this call.
            for ( BackgroundSettings bs : myApplication.defaultTheme.backgroundSettings.getAll()) {
                ContactUtils.deletePictureFile(bs.preference_prefix);
            }
            // стили с картинками
            for ( ViewStyle vs : myApplication.defaultTheme.viewStyles.values()) {
                vs.deleteImages();
            }
        }
    }

    /**
     * Applies a theme ZIP at `themeFileName`. `silent_mode` suppresses every toast.
     * `check_configuration_compatibility` both enables the configuration gate and, at the end,
     * persists the theme identity. `reloadApp` restarts the process after success. Each failure
     * path returns early. Preferences are only committed once `theme.xml` has been parsed
     * completely.
     */
    public static void applyTheme(Context context, String themeFileName, boolean silent_mode, boolean check_configuration_compatibility, int newDialogTheme, boolean reloadApp) {
        // Stays empty in silent mode. Toasts are never shown then, so the summary text is only
        // needed otherwise.
        String fileOkMessage = "";
        if (!silent_mode) {
            fileOkMessage = context.getString(R.string.load_custom_theme_from_file_summary);
        }
        String dir = ContactUtils.getDataDir();
        // Проверим что конфигурация текущей темы совпадает с конфигурацией попытки наложения
        if (check_configuration_compatibility) {
            // All `from*` values start from the running theme so that a missing or malformed
            // version file leaves them at their current values. `fromConfigurationId` starts at
            // -1, meaning "no configuration recorded in the file".
            boolean incompatibileConfigs = true;
            int fromConfigurationId = -1;
            int fromThemeId = myApplication.themeId;
            String fromThemeName = myApplication.themeName;
            int fromThemePreferencesId = myApplication.themePreferencesId;
            String fromThemePreferencesName = myApplication.themePreferencesName;
            int fromDefaultThemeId = myApplication.configurationId;
            String fromDefaultThemeName = myApplication.configurationName;
            // The version file is expected as six newline-separated fields: theme id, theme name,
            // preferences id, preferences name, configuration id and configuration name. Example:
            // "7\nBlue\n7\nBlue\n3\nPhone" gives `fromConfigurationId` 3.
            String readedVersion = readSettingVersion(themeFileName, "");
            if (readedVersion.length() > 0 && !TextUtils.isEmpty(readedVersion)) {
                try {
                    String[] parts = readedVersion.split("\n");
                    // Any other field count leaves `fromConfigurationId` at -1. A non-numeric id
                    // throws inside the `try`, is only logged, and also leaves it at -1, because
                    // the assignment to `fromConfigurationId` comes last.
                    if (parts.length == 6) {
                        fromThemeId = Integer.valueOf(parts[0]);
                        fromThemeName = parts[1];
                        fromThemePreferencesId = Integer.valueOf(parts[2]);
                        fromThemePreferencesName = parts[3];
                        fromDefaultThemeId = Integer.valueOf(parts[4]);
                        fromDefaultThemeName = parts[5];

                        fromConfigurationId = fromDefaultThemeId;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, TextBuilder.start("fromString "), 'e', false, "CTI");
                }
            }
            // The theme is compatible in two cases: when it records the current configuration id,
            // or when it records none (-1) while the app runs its default configuration. Example:
            // current 3 with file 3 is compatible. Current 3 with file -1 is compatible only if
            // `defaultConfigurationId` is also 3.
            incompatibileConfigs = ((myApplication.configurationId == myApplication.defaultConfigurationId && fromConfigurationId == -1)
                    || (myApplication.configurationId == fromConfigurationId)
            ) ? false : true;

            // On incompatibility nothing has been touched yet. Pictures, files and preferences
            // stay as they were.
            if (incompatibileConfigs) {
                if (!silent_mode) {
                    String readedMessage = context.getString(R.string.thema_not_applicable_to_current_configuration);
                    StringBuilder errMessage = TextBuilder.start("<h1><font color='#E00000'>");
                    errMessage.append(context.getString(R.string.operation_failed));
                    errMessage.append("</font></h1>");
                    errMessage.append(fileOkMessage);
                    HtmlBuilder.append(errMessage, "<br><br><b>", readedMessage, "</b><br><br>");
                    errMessage.append(context.getString(R.string.operation_failed));
                    ToastMaker.makeText(context, Html.fromHtml(errMessage.toString()), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

        // Удалим файлы ресурсов текущей темы
        clearThemeResources();

        // Извлечние файлов настроек темы из ZIP-файла
        String readedMessage = "";
        boolean fileOk = false;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        try {
            // Streams the archive entry by entry with a 1 KB copy buffer. `getNextEntry` positions
            // the stream at each entry's data.
            fin = new FileInputStream(themeFileName);
            zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            byte[] buffer = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                String entryName = ze.getName();
                // Directory entries are created only when their canonical path lies under the data
                // directory.
                if (ze.isDirectory()) {
                    File file = new File(dir + "/" + entryName);
                    if (isInsideDir(dir, file)) {
                        //noinspection ResultOfMethodCallIgnored
                        file.mkdirs();
                    }
                } else {
                    // Only image/video extensions and an entry named exactly `theme.xml` are
                    // written out. Any other entry is skipped by the `closeEntry` below without
                    // reading its data.
                    if (entryName.endsWith(".9.png") || entryName.endsWith(".png")
                            || entryName.endsWith(".jpg")
                            || entryName.endsWith(".gif") || entryName.endsWith(".webp") || entryName.endsWith(".mp4")
                            || entryName.equals("theme.xml")) {
                        File outFile = new File(dir + "/" + entryName);
                        // Entry names whose resolved path leaves the data directory (for example
                        // `../x.png`) are skipped. Without this check, a crafted name could write
                        // outside the directory.
                        if (!isInsideDir(dir, outFile)) {
                            zin.closeEntry();
                            continue;
                        }
                        // Overwrites any existing file of the same name; `read` returns -1 at the
                        // end of the current entry, not of the archive.
                        FileOutputStream fout = new FileOutputStream(outFile);
                        try {
                            int length;
                            while ((length = zin.read(buffer)) != -1) {
                                fout.write(buffer, 0, length);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                }
                zin.closeEntry();
            }
            zin.close();
            fileOk = true;
            readedMessage = "";
        } catch (Exception e) {
            // Any I/O or ZIP error lands here. Its message is shown in the toast when not silent.
            readedMessage = e.getMessage();
            ErrorLogger.log(e, TextBuilder.start("Preferences "), 'e', false, "ThemesUtils");
            fileOk = false;
        } finally {
            FileUtils.closeQuietly(zin);
            FileUtils.closeQuietly(fin);
        }
        if (!fileOk) {
            if (!silent_mode) {
                StringBuilder errMessage = TextBuilder.start("<h1><font color='#E00000'>");
                errMessage.append(context.getString(R.string.operation_failed));
                errMessage.append("</font></h1>");
                errMessage.append(fileOkMessage);
                HtmlBuilder.append(errMessage, "<br><br><b>", readedMessage, "</b><br><br>");
                errMessage.append(context.getString(R.string.operation_failed));
                ToastMaker.makeText(context, Html.fromHtml(errMessage.toString()), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The flag is reused for the second stage: parsing `theme.xml` and staging its values.
        fileOk = false;
        // Чтение параметров из файла настроек темы в Preferences
        String path = FileNames.concat(dir, "/theme.xml");
        int themeId = myApplication.themeId;
        String themeName = myApplication.themeName;
        int themePreferencesId = myApplication.themePreferencesId;
        String themePreferencesName = myApplication.themePreferencesName;
        // Used when `theme.xml` has no `PREF_THEME_VER` entry, so an unversioned file is treated
        // as version 1.0 and gets every upgrade step below.
        String readedVersion = "1.0";

        NullSafePreferences pref = NullSafePreferences.forDefault(context);
        NullSafeEditor editor = pref.edit();

        KeyValueList params = null;
        // Simple XML's `Persister` deserialises the extracted `theme.xml` into a `KeyValueList`. A
        // missing file or malformed XML throws and is reported as a failure.
        Serializer serializer = new Persister();
        File file = new File(path);
        try {
            params = serializer.read(KeyValueList.class, file);
            // Проверим версию файла настроек на совместимость
            boolean isSupportedVersion = false;
            // First pass finds only the version. If the key appears several times, the last
            // occurrence wins.
            for (KeyValueEntry kv : params.list) {
                if (kv.itemKey.equals("PREF_THEME_VER")) {
                    readedVersion = (String) kv.itemValue;
                }
            }
            // Each version is wrapped in `|` delimiters so the lookup is an exact match. "|1.1|"
            // matches 1.1 but not 1.10, and "1.12" gives "|1.12|", which is absent, so the version
            // is rejected.
            String compTable = "|1.0|1.1|1.2|1.3|1.4|1.5|1.6|1.7|1.8|1.9|1.10|1.11|";
            if (compTable.contains("|" + readedVersion + "|")) {
                isSupportedVersion = true;
            } else {
                isSupportedVersion = false;
                readedMessage = context.getString(R.string.unknown_version_of_theme);
            }
            if (isSupportedVersion) {
                // The four identity keys and the version go into locals rather than preferences.
                // Every other entry is staged in the editor by its runtime type. Values of any
                // other type are silently dropped. An identity value of the wrong type throws
                // `ClassCastException`, which the `catch` turns into a failure.
                for (KeyValueEntry kv : params.list) {
                    if (kv.itemKey.equals("PREF_THEME_ID")) {
                        themeId = (Integer) kv.itemValue;
                    } else if (kv.itemKey.equals("PREF_THEME_NAME")) {
                        themeName = (String) kv.itemValue;
                    } else if (kv.itemKey.equals("PREF_THEME_PREFERENCES_ID")) {
                        themePreferencesId = (Integer) kv.itemValue;
                    } else if (kv.itemKey.equals("PREF_THEME_PREFERENCES_NAME")) {
                        themePreferencesName = (String) kv.itemValue;
                    } else if (kv.itemKey.equals("PREF_THEME_VER")) {
                        readedVersion = (String) kv.itemValue;
                    } else {
                        if (kv.itemValue instanceof Boolean) {
                            editor.putBoolean(kv.itemKey, (Boolean) kv.itemValue);
                        } else if (kv.itemValue instanceof Float) {
                            editor.putFloat(kv.itemKey, (Float) kv.itemValue);
                        } else if (kv.itemValue instanceof Integer) {
                            editor.putInt(kv.itemKey, (Integer) kv.itemValue);
                        } else if (kv.itemValue instanceof Long) {
                            editor.putLong(kv.itemKey, (Long) kv.itemValue);
                        } else if (kv.itemValue instanceof String) {
                            editor.putString(kv.itemKey, (String) kv.itemValue);
                        }
                    }
                }
                fileOk = true;
            }
        } catch (Exception e) {
            fileOk = false;
            readedMessage = e.getMessage();
            ErrorLogger.log(e, TextBuilder.start("Preferences "), 'e', false, "ThemesUtils");
        }
        // The extracted `theme.xml` is removed whether parsing succeeded or not. Only the image
        // files stay in the data directory.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        // On failure the staged editor values are never committed here, so preferences keep their
        // previous contents. The pictures extracted above remain.
        if (!fileOk) {
            if (!silent_mode) {
                StringBuilder errMessage = TextBuilder.start("<h1><font color='#E00000'>");
                errMessage.append(context.getString(R.string.operation_failed));
                errMessage.append("</font></h1>");
                errMessage.append(fileOkMessage);
                HtmlBuilder.append(errMessage, "<br><br><b>", readedMessage, "</b><br><br>");
                errMessage.append(context.getString(R.string.operation_failed));
                ToastMaker.makeText(context, Html.fromHtml(errMessage.toString()), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // From here on, values written through the editor must be committed before code that only
        // receives `pref` can read them. That is why each upgrade block commits before calling
        // `copyButtonSetting` or reading back through `pref`.
        editor.commit();

        // актуализализируем настройки тем старых версий
        boolean apply_default_icons_buttons_list = false;
        boolean apply_default_buttons_numpad_buttons = false;
        boolean apply_default_navigation_bar_normal = false;

        // These five default to on and are switched off from the version that already contains the
        // setting. Example: 1.8 keeps keyboard photo window, word wrap and unknown-number picture
        // on, but turns the first two off.
        boolean apply_default_display_icon_on_main_activity = true;
        boolean apply_default_navigation_bar_incallui_override = true;
        boolean apply_default_keyb_photo_window = true;
        boolean apply_default_word_wrap_phone_number_address = true;
        boolean apply_default_unknown_number_picture = true;

        if (readedVersion.equals("1.0")) {
            apply_default_icons_buttons_list = true;
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;

            {
                // Seven bottom-menu colour keys are each passed to `copyColor` together with a
                // second key. That key is computed from the colour key by the helper call, using
                // 26 and a builder started with the header/footer colour prefix.
                String colorCodes[] = {
                        "clr_theme_color_bottommenu_background"
                        , "clr_theme_color_bottommenu_background_startcolor"
                        , "clr_theme_color_bottommenu_background_topline"
                        , "clr_theme_color_bottommenu_background_leftline"
                        , "clr_theme_color_bottommenu_background_rightline"
                        , "clr_theme_color_bottommenu_icons"
                        , "clr_theme_color_bottommenu_text"
                };
                for (int i = 0; i < colorCodes.length; i++) {
                    String cc = colorCodes[i];
                    AppSettings2.copyColor(pref, editor, cc,
                            com.ibm.icu.impl.TailAppender.appendFrom(cc, 26, TextBuilder.start("clr_theme_color_headerfooter")));
                }
            }

            editor.putBoolean("transparent_status_bar", true);
            editor.putInt("listview_section_divider_height", 0);
            editor.putBoolean("listview_section_new_style", false);
            // Committed before `copyButtonSetting`, which receives only `pref`. Header/footer
            // button settings are then duplicated into the bottom-menu keys.
            editor.commit();
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_buttons_normal", "cbs_bottommenu_buttons_normal");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_buttons_pressed", "cbs_bottommenu_buttons_pressed");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_buttons_selected", "cbs_bottommenu_buttons_selected");
            // Themes up to 1.3 carry no separate preferences identity, so the theme's own id and
            // name are used for it.
            themePreferencesName = themeName;
            themePreferencesId = themeId;
        } else if (readedVersion.equals("1.1")) {
            apply_default_icons_buttons_list = true;
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;

            editor.putBoolean("transparent_status_bar", true);
            editor.putInt("listview_section_divider_height", 0);
            editor.putBoolean("listview_section_new_style", false);
            {
                // Only theme names starting with "MD." or "MD " get the dual-SIM shadow flags
                // turned off and the bottom-menu text colour set. A name like "MDX" passes the
                // outer check but not the inner one.
                if (themeName.startsWith("MD")) {
                    if (themeName.startsWith("MD" + ".") || themeName.startsWith("MD" + " ")) {
                        editor.putBoolean("shadow_dualsim_call_buttons_list", false);
                        editor.putBoolean("shadow_dualsim_call_buttons_menu", false);
                        editor.putInt("clr_theme_color_bottommenu_text", 0xFF9E9E9E);
                    }
                }
            }
            editor.commit();
            themePreferencesName = themeName;
            themePreferencesId = themeId;
        } else if (readedVersion.equals("1.2")) {
            apply_default_icons_buttons_list = true;
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;

            editor.putInt("listview_section_divider_height", 0);
            editor.putBoolean("listview_section_new_style", false);
            editor.commit();
            themePreferencesName = themeName;
            themePreferencesId = themeId;
        } else if (readedVersion.equals("1.3")) {
            apply_default_icons_buttons_list = true;
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;
            themePreferencesName = themeName;
            themePreferencesId = themeId;
        } else if (readedVersion.equals("1.4")) {
            apply_default_icons_buttons_list = true;
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;
        } else if (readedVersion.equals("1.5")) {
            apply_default_buttons_numpad_buttons = true;
            apply_default_navigation_bar_normal = true;
        } else if (readedVersion.equals("1.6")) {
            // do nothing
        } else if (readedVersion.equals("1.7")) {
            apply_default_display_icon_on_main_activity = false;
        } else if (readedVersion.equals("1.8")) {
            apply_default_display_icon_on_main_activity = false;
            apply_default_navigation_bar_incallui_override = false;
        } else if (readedVersion.equals("1.9")) {
            apply_default_display_icon_on_main_activity = false;
            apply_default_navigation_bar_incallui_override = false;
            apply_default_keyb_photo_window = false;
        } else if (readedVersion.equals("1.10")) {
            apply_default_display_icon_on_main_activity = false;
            apply_default_navigation_bar_incallui_override = false;
            apply_default_keyb_photo_window = false;
            apply_default_word_wrap_phone_number_address = false;
        } else if (readedVersion.equals("1.11")) {
            apply_default_display_icon_on_main_activity = false;
            apply_default_navigation_bar_incallui_override = false;
            apply_default_keyb_photo_window = false;
            apply_default_word_wrap_phone_number_address = false;
            apply_default_unknown_number_picture = false;
        } else {
            // do nothing
        }



        // Resets the icon button layout for themes older than 1.5.
        if (apply_default_icons_buttons_list) {
            //default icon buttons settings
            AppSettings2.applyDefaultLayout(pref);
        }


        // Numpad extra buttons and dialed-number buttons inherit the main numpad button settings,
        // for themes up to 1.5.
        if (apply_default_buttons_numpad_buttons) {
            AppSettings2.copyButtonSetting(pref, "cbs_numpad_buttons_normal", "cbs_numpad_addbuttons_normal");
            AppSettings2.copyButtonSetting(pref, "cbs_numpad_buttons_pressed", "cbs_numpad_addbuttons_pressed");
            AppSettings2.copyButtonSetting(pref, "cbs_numpad_buttons_normal", "cbs_numpad_dialednumber_normal");
            AppSettings2.copyButtonSetting(pref, "cbs_numpad_buttons_pressed", "cbs_numpad_dialednumber_pressed");
            AppSettings2.copyButtonSetting(pref, "cbs_numpad_buttons_selected", "cbs_numpad_dialednumber_selected");
        }

        if (apply_default_navigation_bar_normal) {
            // The navigation bar follows the status bar's transparency, with true when the key is
            // absent. The committed value from the upgrade blocks above is what gets read here.
            boolean ts2 = pref.getBoolean("transparent_status_bar", true);
            if (ts2) {
                editor.putBoolean("transparent_navigation_bar", true);
            } else {
                editor.putBoolean("transparent_navigation_bar", false);
            }
            editor.putBoolean("transparent_navigation_bar_colored", true);
            editor.commit();

            // Header/footer button settings are copied to the main-screen and other-screen
            // variants. This happens after the commit above so the copies see the current
            // preference state.
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_main_screen");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_other_screens");
            // палитра для заголовков как у headingslike
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_iconsbuttons_normal", "cbs_headerfooter_headingslike_normal");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_iconsbuttons_pressed", "cbs_headerfooter_headingslike_pressed");
        }


        if (apply_default_display_icon_on_main_activity) {
            editor.putBoolean("invert_icons_color_for_main_screen", false);
            editor.putBoolean("invert_icons_color_for_other_screens", false);
            editor.commit();
        }


        // For themes before 1.8, in-call UI navigation bar and colours are derived from existing
        // settings. A coloured transparent navigation bar means the bar does not sit above content
        // and both navigation bar colours become opaque black.
        if (apply_default_navigation_bar_incallui_override) {
            boolean ts2 = pref.getBoolean("transparent_navigation_bar_colored", true);
            if (ts2) {
                editor.putBoolean("navigation_bar_above_content", false);
                editor.putInt("clr_theme_color_activity_navbar", 0xFF000000); // black
                editor.putInt("clr_theme_color_incallui_navbar", 0xFF000000); // black
            } else {
                editor.putBoolean("navigation_bar_above_content", true);
            }
            editor.commit();

            // Activity, header, numpad and icon colours are copied into their in-call counterparts
            // only when the theme overrides base colours.
            boolean transferColorPallete = pref.getBoolean("override_base_colors_of_theme", false);
            if (transferColorPallete) {
                AppSettings2.copyColor(pref, editor, "clr_theme_color_activity_backgroud", "clr_theme_color_incallui_backgroud");

                AppSettings2.copyColor(pref, editor, "clr_theme_color_headerfooter_background", "clr_theme_color_incallui_header_background");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_headerfooter_header", "clr_theme_color_incallui_header");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_headerfooter_subheader", "clr_theme_color_incallui_subheader");

                AppSettings2.copyColor(pref, editor, "clr_theme_color_activity_title", "clr_theme_color_incallui_title");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_activity_text", "clr_theme_color_incallui_text");

                AppSettings2.copyColor(pref, editor, "clr_theme_color_activity_icons", "clr_theme_color_incallui_icons");

                AppSettings2.copyColor(pref, editor, "clr_theme_color_numpad_buttons_background_endcolor", "clr_theme_color_incallui_numpad_background");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_numpad_icons", "clr_theme_color_incallui_numpad_icons");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_numpad_phone_number", "clr_theme_color_incallui_numpad_number");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_numpad_digit_symbol", "clr_theme_color_incallui_numpad_digits");
                AppSettings2.copyColor(pref, editor, "clr_theme_color_numpad_primary_text", "clr_theme_color_incallui_numpad_text");

                editor.commit();
            }

            // Переносим ButtonSettings
            AppSettings2.copyButtonSetting(pref, "cbs_application_other_screens", "cbs_application_incallui");
            AppSettings2.copyButtonSetting(pref, "cbs_bottommenu_other_screens", "cbs_bottommenu_incallui");
            AppSettings2.copyButtonSetting(pref, "cbs_listview_other_screens", "cbs_listview_incallui");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_other_screens", "cbs_headerfooter_incallui");
            AppSettings2.copyButtonSetting(pref, "cbs_headerfooter_frame_other", "cbs_headerfooter_frame_incallui");

        }

        // For themes before 1.9, the keyboard photo window is enabled only if the stored
        // contact-number and display-name styles still match a known earlier default. The portrait
        // block and the landscape block below repeat the same logic with `_port` and `_land` key
        // prefixes.
        if (apply_default_keyb_photo_window) {
            {
                String type = "_port";
                String prefix = "font_keyb" + type;
                String apName = prefix + "_dccontactnumber";
                String dpName = prefix + "_dcdisplayname";
                String pwName = prefix + "_dcphotowindow";

                // All three styles must already be saved. Otherwise this orientation is left
                // untouched, including the `show_` flag.
                if (ViewStyle.hasSavedStyle(pref, apName) && ViewStyle.hasSavedStyle(pref, dpName) && ViewStyle.hasSavedStyle(pref, pwName)) {
                    ViewStyle old_def_vs_a = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_2 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_3 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_4 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 0, 0, 7, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);

                    ViewStyle def_vs_c = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    // `def_vs_c` and `def_vs_b_w` are loaded from preferences. The other
                    // `ViewStyle` objects are fixed reference layouts used only for comparison
                    // through `hasLayoutChanged`.
                    def_vs_c.load(pref);

                    boolean visible_displayname = pref.getBoolean("show_keyb" + type + "_dcdisplayname", true);

                    ViewStyle def_vs_b = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_2 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_3 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_4 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 7, 0, true, 0, 0, 7, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);

                    ViewStyle def_vs_b_w = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    def_vs_b_w.load(pref);

                    ViewStyle def_vs_p = new ViewStyle(pwName, 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE);

                    // Branches are tried in order and the first match wins. Each matching pair
                    // yields a right padding (46, unchanged, 48 or 51) and, for the last two, a
                    // photo window right margin of 7 or 10. A hidden display name or a customised
                    // layout turns the photo window off.
                    if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_2) && !def_vs_b_w.hasLayoutChanged(def_vs_b_2)) {
                        def_vs_c.padding_right = 46;
                        def_vs_b_w.padding_right = 46;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a) && !def_vs_b_w.hasLayoutChanged(def_vs_b)) {
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_4) && !def_vs_b_w.hasLayoutChanged(def_vs_b_4)) {
                        def_vs_c.padding_right = 48;
                        def_vs_b_w.padding_right = 48;
                        def_vs_p.change_margins = true;
                        def_vs_p.margin_right = 7;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_3) && !def_vs_b_w.hasLayoutChanged(def_vs_b_3)) {
                        def_vs_c.padding_right = 51;
                        def_vs_b_w.padding_right = 51;
                        def_vs_p.change_margins = true;
                        def_vs_p.margin_right = 10;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else {
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", false);
                    }
                }
            }
            {
                String type = "_land";
                String prefix = "font_keyb" + type;
                String apName = prefix + "_dccontactnumber";
                String dpName = prefix + "_dcdisplayname";
                String pwName = prefix + "_dcphotowindow";

                // Same decision as the portrait block, against the landscape keys.
                if (ViewStyle.hasSavedStyle(pref, apName) && ViewStyle.hasSavedStyle(pref, dpName) && ViewStyle.hasSavedStyle(pref, pwName)) {
                    ViewStyle old_def_vs_a = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_2 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_3 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle old_def_vs_a_4 = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);

                    ViewStyle def_vs_c = new ViewStyle(apName, false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    def_vs_c.load(pref);

                    boolean visible_displayname = pref.getBoolean("show_keyb" + type + "_dcdisplayname", true);

                    ViewStyle def_vs_b = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_2 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_3 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    ViewStyle def_vs_b_4 = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);

                    ViewStyle def_vs_b_w = new ViewStyle(dpName, false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, 0, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE, false, 1, 0, 0, Color.BLACK);
                    def_vs_b_w.load(pref);

                    ViewStyle def_vs_p = new ViewStyle(pwName, 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, Color.BLACK, 0, 6, Color.RED, Color.BLUE);

                    if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_2) && !def_vs_b_w.hasLayoutChanged(def_vs_b_2)) {
                        def_vs_c.padding_right = 46;
                        def_vs_b_w.padding_right = 46;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a) && !def_vs_b_w.hasLayoutChanged(def_vs_b)) {
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_4) && !def_vs_b_w.hasLayoutChanged(def_vs_b_4)) {
                        def_vs_c.padding_right = 48;
                        def_vs_b_w.padding_right = 48;
                        def_vs_p.change_margins = true;
                        def_vs_p.margin_right = 7;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else if (visible_displayname && !def_vs_c.hasLayoutChanged(old_def_vs_a_3) && !def_vs_b_w.hasLayoutChanged(def_vs_b_3)) {
                        def_vs_c.padding_right = 51;
                        def_vs_b_w.padding_right = 51;
                        def_vs_p.change_margins = true;
                        def_vs_p.margin_right = 10;
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", true);
                        def_vs_c.save(pref);
                        def_vs_b_w.save(pref);
                        def_vs_p.save(pref);
                    } else {
                        editor.putBoolean("show_keyb" + type + "_dcphotowindow", false);
                    }
                }
            }
            // Commits the `show_…_dcphotowindow` flags staged in both orientation blocks. The
            // `ViewStyle.save` calls received `pref` directly.
            editor.commit();
        }


        // Themes before 1.10 get word wrap turned on for communication-channel addresses.
        if (apply_default_word_wrap_phone_number_address) {
            editor.putBoolean("font_communication_channel_address_word_wrap", true);
            editor.putBoolean("font_communication_channel_address_default_word_wrap", true);
            editor.commit();
        }


        // Themes before 1.11 reuse the contact-list and in-call empty-contact pictures as the
        // unknown-number pictures, copying `.png` files.
        if (apply_default_unknown_number_picture) {
            String src_name = "contact_list_picture";
            String dst_name = "unknown_number_list_picture";
            String a_extension = ".png";
            ContactUtils.copyPictureFile(src_name, dst_name, a_extension);

            src_name = "incallui_empty_contact_picture";
            dst_name = "incallui_unknown_number_picture";
            ContactUtils.copyPictureFile(src_name, dst_name, a_extension);

        }


        {
            // The theme identity is persisted only on the compatibility-checked path. The last two
            // arguments are -1 and an empty string.
            if (check_configuration_compatibility) {
                myApplication.saveThemeSettings(themeId, themeName, themePreferencesId, themePreferencesName, -1, "");
            }

            if (!silent_mode) {
                StringBuilder okMessage = TextBuilder.start("<h1>");
                okMessage.append(context.getString(R.string.operation_completed));
                okMessage.append("</h1>");
                okMessage.append(fileOkMessage);
                // The success toast shows the applied file path between two copies of the
                // completed message.
                HtmlBuilder.append(okMessage, "<br><br><b>", themeFileName, "</b><br><br>");
                okMessage.append(context.getString(R.string.operation_completed));
                ToastMaker.makeText(context, Html.fromHtml(okMessage.toString()), Toast.LENGTH_LONG).show();
            }



            if (reloadApp) {
                // перезагрузка
                PreferenceHelper.putString(context, "application_show_startup_message", context.getString(R.string.applying_program_setting_message));
                restartApp(context);
            }
        }


    }


    /**
     * Rebuilds and applies the built-in default theme. The raw resource `theme_default_values` is
     * copied to `theme.xml`, zipped alone into `default.acn.theme.zip`, and that archive is
     * applied silently without the configuration check. The archive has no `setting_version.dat`
     * and no images, so only preferences and the version upgrades change.
     */
    public static void applyDefaultTheme(Context context, int newDialogTheme, boolean reloadApp) {
        clearThemeResources();

        try {
            String settingsFilePath = ContactUtils.getDataDir() + "/default.acn.theme.zip";
            String tempFile = ContactUtils.getDataDir() + "/theme.xml";

            File file_p = new File(settingsFilePath);
            if (file_p.exists()) {
                // A stale archive is removed first, so the existence check at the end reflects
                // this build.
                file_p.delete();
            }

            {
                InputStream inputStream = context.getResources().openRawResource(R.raw.theme_default_values);
                byte[] buffer = new byte[1024];
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(tempFile);

                    int length;
                    //copy the file content in bytes
                    while ((length = inputStream.read(buffer)) != -1) {

                        outputStream.write(buffer, 0, length);

                    }

                    outputStream.close();
                } finally {
                    FileUtils.closeQuietly(outputStream);
                    FileUtils.closeQuietly(inputStream);
                }
            }

            // `addFileToZip` with `deleteFile` true removes the temporary `theme.xml` after adding
            // it, leaving only the archive.
            FileOutputStream fos = new FileOutputStream(settingsFilePath);
            ZipOutputStream zipOut = new ZipOutputStream(fos);
            addFileToZip(zipOut, tempFile, true);
            zipOut.close();
        } catch (Exception e) {
            // A failure anywhere in the build is only logged. The existence check below decides
            // what happens next.
            ErrorLogger.log(e, TextBuilder.start("Preferences "), 'e', false, "ThemesUtils");
        }

        String settingsFilePath = ContactUtils.getDataDir() + "/default.acn.theme.zip";
        // If the archive exists it is applied. Otherwise, unless `reloadApp` is already true, this
        // method calls itself with `reloadApp` forced to true and a dialog theme of -1.
        if (new File(settingsFilePath).exists()) {
            applyTheme(context, settingsFilePath, true, false, newDialogTheme, reloadApp);
        } else if (!reloadApp) {
            applyDefaultTheme(context, -1, true);
        }

    }

    /**
     * Tests whether `file` resolves to a path under `dir`. Canonical paths remove `..` and
     * symbolic links. The trailing separator makes "/data/app" reject "/data/apps/x", since
     * "/data/apps/x" does not start with "/data/app/". Throws `IOException` if canonicalisation
     * fails, which aborts extraction in the caller.
     */
    private static boolean isInsideDir(String dir, File file) throws IOException {
        String base = new File(dir + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Appends one file to an open ZIP stream under its base name only, so directory structure is
     * not kept. A missing file adds nothing. With `deleteFile` true the source is deleted
     * afterwards. The caller owns `zipOut` and must close it.
     */
    public static void addFileToZip(ZipOutputStream zipOut, String fileName, boolean deleteFile) throws IOException {
        File fileForCompress = new File(fileName);
        if (fileForCompress.exists()) {
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(fileForCompress);
            try {
                zipOut.putNextEntry(new ZipEntry(fileForCompress.getName()));
                int length;
                // Copies in 1 KB chunks until `read` reports no more data. Example: a 2500-byte file
                // is written as 1024, 1024 and 452 bytes.
                while ((length = fis.read(buffer)) > 0) {
                    zipOut.write(buffer, 0, length);
                }
                zipOut.closeEntry();
            } finally {
                fis.close();
            }
        }
        if (deleteFile) {
            if (fileForCompress.exists()) {
                //noinspection ResultOfMethodCallIgnored
                fileForCompress.delete();
            }
        }
    }


    /**
     * Returns the text of the first `setting_version.dat` entry in the ZIP at `fileName`, or
     * `defaultValue` if the entry is absent, empty or the archive cannot be read. The contents are
     * decoded with the platform default charset. Only one read of at most 1024 bytes is made, so
     * content past the first read is not returned.
     */
    public static String readSettingVersion(String fileName, String defaultValue) {
        String readedSettingVersion = defaultValue;
        FileInputStream fin = null;
        ZipInputStream zin = null;
        try {
            fin = new FileInputStream(fileName);
            zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String entryName = ze.getName();

                if (entryName.equals("setting_version.dat")) {
                    byte[] buffer = new byte[1024];
                    int length;
                    length = zin.read(buffer);
                    if (length != -1) {
                        readedSettingVersion = new String(buffer, 0, length);
                    }
                    zin.closeEntry();
                    // Stops at the first matching entry. Later entries of the same name are
                    // ignored.
                    break;
                } else {
                    zin.closeEntry();
                }
            }
            zin.close();
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.start("Preferences "), 'e', false, "ThemesUtils");
        } finally {
            FileUtils.closeQuietly(zin);
            FileUtils.closeQuietly(fin);
        }
        return readedSettingVersion;
    }


    /**
     * Resets to the default theme without restarting, then applies the chosen file silently with
     * the configuration check. If the file is rejected as incompatible, the default theme remains
     * in effect.
     */
    public static void importTheme(Context ctx, String clickedFile, boolean reloadApp) {
        applyDefaultTheme(ctx, -1, false);
        applyTheme(ctx, clickedFile, true, true, -1, reloadApp);
    }

    /**
     * Masks the night bits of `uiMode` and compares with `UI_MODE_NIGHT_YES`, so "not set" and
     * "no" both yield false.
     */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Restarts the app by scheduling `MainActivity` to launch 100 ms later through `AlarmManager`,
     * then killing the current process. The preference flags and static call-state resets must
     * come first, because nothing runs after the signal.
     */
    public static void restartApp(Context context) {


        PreferenceHelper.putBoolean(context, "force_reload_databases_on_startup", true);
        PreferenceHelper.putLong(context, "last_restart_time", System.currentTimeMillis());

        // SDK levels above 28 are Android 10 and later, where an extra restart flag is stored for
        // startup code to read.
        if (Build.VERSION.SDK_INT > 28) {
            PreferenceHelper.putBoolean(context, "need_restart_on_android_q", true);
        }
        MainActivity.callInProgress = false;
        MainActivity.callDialogShown = false;

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // `RTC` does not wake the device. The pending launch fires when the wall clock passes now
        // + 100 ms.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));


        // `SIGNAL_KILL` ends this process immediately. The scheduled intent then starts a fresh
        // process that re-reads the committed preferences.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);


    }
}
