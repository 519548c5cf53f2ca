package ru.lanlaren.acontactnext;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.TextUtils;
import app.files.PreferenceHelper;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import settings.HtmlBuilder;
import app.settings.PreferenceAppender;
import settings.ThemeManager;
import strings.TextAppender;
import text.TextBuilder;
import ui.ToastMaker;
import unnamed.FileNames;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import themes.ColorEntry;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.ViewStyle;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public CharSequence[] entryNames;
	public boolean restoreInProgress = false;

	public final void applyThemeFromUri(final Uri data, final boolean silent, final boolean flagImportCheckConfig, final int timeToWait, final boolean restartAfterApply) {
		final String message = getString(ru.lanlaren.acontactnextdonateedition.R.string.load_custom_theme_from_file_summary);
		final String dir = ContactUtils.getDataDir();
		boolean cancelResult = true;
		String cancelMessage = "";
		if (flagImportCheckConfig) {
			String exportSettings = readSettingVersion(data, "");
			int themeVersion = myApplication.themeId;
			String themeName = myApplication.themeName;
			int prefPicVersion = myApplication.prefPicVersionId;
			String prefPicVersionName = myApplication.prefPicVersionName;
			int prefConfigVersion = myApplication.prefConfigVersionId;
			String prefConfigVersionName = myApplication.prefConfigVersionName;
			int imoprtConfigVersion = -1;
			if ((exportSettings.length() > 0) && (!TextUtils.isEmpty(exportSettings))) {
				try {
					String[] inLines = exportSettings.split("\n");
					if (inLines.length == 6) {
						themeVersion = Integer.valueOf(inLines[0]);
						themeName = (inLines[1]);
						prefPicVersion = Integer.valueOf(inLines[2]);
						prefPicVersionName = (inLines[3]);
						imoprtConfigVersion = Integer.valueOf(inLines[4]);
						prefConfigVersionName = (inLines[5]);
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex, TextBuilder.create("fromString "), 'e', false, "CTI");
				}
			}
			boolean checkConfigVersion = false;
			if (((myApplication.prefConfigVersionId == myApplication.defaultConfigVersionId) && (imoprtConfigVersion == -1)) || (myApplication.prefConfigVersionId == imoprtConfigVersion)) {
				checkConfigVersion = false;
			} else {
				checkConfigVersion = true;
			}
			if (checkConfigVersion) {
				cancelMessage = getString(ru.lanlaren.acontactnextdonateedition.R.string.thema_not_applicable_to_current_configuration);
			}
			if (checkConfigVersion) {
				if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					TextAppender.appendAll(htmlMessage, "<br><br><b>", cancelMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), 1).show();
				}
			} else {
				cancelResult = false;
			}
		} else {
			cancelResult = false;
		}
		if (!cancelResult) {
			boolean flagSuccessOperation = false;
			String errorMessage = "";
			restoreInProgress = true;
			refreshIconCaches();
			try {
				InputStream is = getContentResolver().openInputStream(data);

				BufferedInputStream bis = new BufferedInputStream(is);
				ZipInputStream zis = new ZipInputStream(bis);
				ZipEntry ze;
				byte buffer[] = new byte[1024];
				// Файлы из архива распаковываются только внутрь каталога данных
				String dirCanonicalPath = new File(dir).getCanonicalPath() + File.separator;

				while ((ze = zis.getNextEntry()) != null) { //open file
					String fileNameUnzipped = ze.getName();
					if (!new File(dir + "/" + fileNameUnzipped).getCanonicalPath().startsWith(dirCanonicalPath)) {
						zis.closeEntry();
						continue;
					}
					if (ze.isDirectory()) {
						File f = new File(dir + "/" + fileNameUnzipped);
						f.mkdirs(); //make dir
					} else {
						if (fileNameUnzipped.endsWith(".9.png") || fileNameUnzipped.endsWith(".png") || fileNameUnzipped.endsWith(".jpg")
								|| fileNameUnzipped.endsWith(".gif") || fileNameUnzipped.endsWith(".webp") || 
								fileNameUnzipped.endsWith(".mp4") || fileNameUnzipped.equals("theme.xml")) {

							FileOutputStream fout = new FileOutputStream(dir + "/" + fileNameUnzipped);
							int size = 0;
							while ((size = zis.read(buffer)) != -1) {
								fout.write(buffer, 0, size);
							}
							fout.close();
						}
					}
					zis.closeEntry();
				}
				zis.close();
				flagSuccessOperation = true;
			} catch (Exception ex) {
				flagSuccessOperation = false;
				errorMessage = ex.getMessage();
				ErrorLogger.logException(ex, TextBuilder.create("Preferences "), 'e', false, "Preferences");
			}
			if (!flagSuccessOperation) {
				if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					TextAppender.appendAll(htmlMessage, "<br><br><b>", errorMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), 1).show();
				}
			} else {
				String themeSettingsFile = FileNames.concat(dir, "/theme.xml");
				String themeName = myApplication.themeName;
				int themeVersion = myApplication.themeId;
				String pictVersionName = myApplication.prefPicVersionName;
				int pictVersion = myApplication.prefPicVersionId;
				NullSafePreferences sharedPreferences = NullSafePreferences.forDefault(this);
				NullSafeEditor outEditor = sharedPreferences.edit();
				KeyValueList cfg;
				Serializer serializer = new Persister();
				String themeFileVer = "1.0";

				File source = new File(themeSettingsFile);
				try {
					cfg = serializer.read(KeyValueList.class, source);
					for (int j = 0; j < cfg.list.size(); j++) {
						KeyValueEntry keyValueEntry = cfg.list.get(j);
						if (keyValueEntry.itemKey.equals("PREF_THEME_VER")) {
							themeFileVer = (String) keyValueEntry.itemValue;
						}
					}

					if (!("|1.0|1.1|1.2|1.3|1.4|1.5|1.6|1.7|1.8|1.9|1.10|1.11|").contains("|" + themeFileVer + "|")) {
						errorMessage = getString(ru.lanlaren.acontactnextdonateedition.R.string.unknown_version_of_theme);
						flagSuccessOperation = false;
					} else {
						for (int j = 0; j < cfg.list.size(); j++) {
							KeyValueEntry keyValueEntry = cfg.list.get(j);
							if (keyValueEntry.itemKey.equals("PREF_THEME_ID")) {
								themeVersion = ((Integer) keyValueEntry.itemValue).intValue();
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_NAME")) {
								themeName = (String) keyValueEntry.itemValue;
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_PREFERENCES_ID")) {
								pictVersion = ((Integer) keyValueEntry.itemValue).intValue();
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_PREFERENCES_NAME")) {
								pictVersionName = (String) keyValueEntry.itemValue;
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_VER")) {
								themeFileVer = (String) keyValueEntry.itemValue;
							} else {
								Object objValue = keyValueEntry.itemValue;
								if ((objValue instanceof Boolean)) {
									outEditor.putBoolean(keyValueEntry.itemKey, ((Boolean) objValue).booleanValue());
								} else if ((objValue instanceof Float)) {
									outEditor.putFloat(keyValueEntry.itemKey, ((Float) objValue).floatValue());
								} else if ((objValue instanceof Integer)) {
									outEditor.putInt(keyValueEntry.itemKey, ((Integer) objValue).intValue());
								} else if ((objValue instanceof Long)) {
									outEditor.putLong(keyValueEntry.itemKey, ((Long) objValue).longValue());
								} else if ((objValue instanceof String)) {
									outEditor.putString(keyValueEntry.itemKey, (String) objValue);
								}
							}
						}
						flagSuccessOperation = true;
					}

				} catch (Exception ex) {
					flagSuccessOperation = false;
					errorMessage = ex.getMessage();
					ErrorLogger.logException(ex, TextBuilder.create("Preferences "), 'e', false, "Preferences");
				}
				if (source.exists()) {
					source.delete();
				}

				if (flagSuccessOperation) {
					outEditor.commit();
					// Преобразование настроек тем предыдущих версий
					boolean updateBaseColors = false;
					boolean updateNumpadButtons = false;
					boolean updateHeaderFooter = false;
					boolean updateInvertIcons = true;
					boolean updateInCallUi = true;
					boolean updateKeyboard = true;
					boolean updateCommunicationChannelSettings = true;
					boolean updateUnknownNumberPictures = true;
					if (themeFileVer.equals("1.0")) {
						for (int i = 0; i < myApplication.currentTheme.colorEntries.size(); i++) {
							ColorEntry colorEntry = myApplication.currentTheme.colorEntries.get(i);
							if (colorEntry.ID.startsWith("clr_theme_color_bottommenu")) {
								int color = (sharedPreferences.getInt(com.ibm.icu.impl.a_2.a(colorEntry.ID, "clr_theme_color_bottommenu".length(), TextBuilder.create("clr_theme_color_headerfooter")), colorEntry.themecolor));
								outEditor.putInt(colorEntry.ID, color);
							}
						}
						outEditor.putBoolean("transparent_status_bar", true);
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						outEditor.commit();
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_bottommenu_buttons_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_pressed", "cbs_bottommenu_buttons_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_selected", "cbs_bottommenu_buttons_selected");
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.1")) {
						outEditor.putBoolean("transparent_status_bar", true);
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						if (themeName.startsWith("MD") && (themeName.startsWith("MD.") || themeName.startsWith("MD "))) {
							outEditor.putBoolean("shadow_dualsim_call_buttons_list", false);
							outEditor.putBoolean("shadow_dualsim_call_buttons_menu", false);
							outEditor.putInt("clr_theme_color_bottommenu_text", 0xFF9E9E9E);
						}
						outEditor.commit();
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.2")) {
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						outEditor.commit();
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.3")) {
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.4")) {
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.5")) {
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.7")) {
						updateInvertIcons = false;
					} else if (themeFileVer.equals("1.8")) {
						updateInvertIcons = false;
						updateInCallUi = false;
					} else if (themeFileVer.equals("1.9")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
					} else if (themeFileVer.equals("1.10")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
						updateCommunicationChannelSettings = false;
					} else if (themeFileVer.equals("1.11")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
						updateCommunicationChannelSettings = false;
						updateUnknownNumberPictures = false;
					}
					if (updateBaseColors) {
						ThemeManager currentTheme = myApplication.currentTheme;
						currentTheme.applyTheme(sharedPreferences);
					}
					if (updateNumpadButtons) {
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_normal", "cbs_numpad_addbuttons_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_pressed", "cbs_numpad_addbuttons_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_normal", "cbs_numpad_dialednumber_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_pressed", "cbs_numpad_dialednumber_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_selected", "cbs_numpad_dialednumber_selected");
					}
					if (updateHeaderFooter) {
						boolean transparentStatusBar = sharedPreferences.getBoolean("transparent_status_bar", true);
						if (transparentStatusBar) {
							outEditor.putBoolean("transparent_navigation_bar", true);
						} else {
							outEditor.putBoolean("transparent_navigation_bar", false);
						}
						outEditor.putBoolean("transparent_navigation_bar_colored", true);
						outEditor.commit();
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_main_screen");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_other_screens");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_iconsbuttons_normal", "cbs_headerfooter_headingslike_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_iconsbuttons_pressed", "cbs_headerfooter_headingslike_pressed");
					}
					if (updateInvertIcons) {
						outEditor.putBoolean("invert_icons_color_for_main_screen", false);
						outEditor.putBoolean("invert_icons_color_for_other_screens", false);
						outEditor.commit();
					}
					if (updateInCallUi) {
						boolean transparentNavigationBarColored = sharedPreferences.getBoolean("transparent_navigation_bar_colored", true);
						if (transparentNavigationBarColored) {
							outEditor.putBoolean("navigation_bar_above_content", false);
							outEditor.putInt("clr_theme_color_activity_navbar", 0xff000000);
							outEditor.putInt("clr_theme_color_incallui_navbar", 0xff000000);
						} else {
							outEditor.putBoolean("navigation_bar_above_content", true);
						}
						outEditor.commit();
						boolean overrideBaseColorsOfTheme = sharedPreferences.getBoolean("override_base_colors_of_theme", false);
						if (overrideBaseColorsOfTheme) {
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_backgroud", "clr_theme_color_incallui_backgroud");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_background", "clr_theme_color_incallui_header_background");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_header", "clr_theme_color_incallui_header");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_subheader", "clr_theme_color_incallui_subheader");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_title", "clr_theme_color_incallui_title");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_text", "clr_theme_color_incallui_text");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_icons", "clr_theme_color_incallui_icons");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_buttons_background_endcolor", "clr_theme_color_incallui_numpad_background");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_icons", "clr_theme_color_incallui_numpad_icons");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_phone_number", "clr_theme_color_incallui_numpad_number");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_digit_symbol", "clr_theme_color_incallui_numpad_digits");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_primary_text", "clr_theme_color_incallui_numpad_text");
							outEditor.commit();
						}
						ThemeManager.copySettings(sharedPreferences, "cbs_application_other_screens", "cbs_application_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_bottommenu_other_screens", "cbs_bottommenu_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_listview_other_screens", "cbs_listview_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_other_screens", "cbs_headerfooter_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_frame_other", "cbs_headerfooter_frame_incallui");
					}
					if (updateKeyboard) {
						ViewStyle style_prt0 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt1 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt2 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt3 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 0, 0, 7, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt4 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_prt4.load(sharedPreferences);
						boolean prtShowDisplayName = sharedPreferences.getBoolean("show_keyb_port_dcdisplayname", true);
						ViewStyle style_prt_dp0 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp1 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp2 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp3 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 7, 0, true, 0, 0, 7, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp4 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_prt_dp4.load(sharedPreferences);
						ViewStyle style_prt_photo = new ViewStyle("font_keyb_port_dcphotowindow", 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF);
						if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt1)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp1))) {
							style_prt4.padding_right = 46;
							style_prt_dp4.padding_right = 46;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt0)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp0))) {
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt3)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp3))) {
							style_prt4.padding_right = 48;
							style_prt_dp4.padding_right = 48;
							style_prt_photo.change_margins = true;
							style_prt_photo.margin_right = 7;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt2)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp2))) {
							style_prt4.padding_right = 51;
							style_prt_dp4.padding_right = 51;
							style_prt_photo.change_margins = true;
							style_prt_photo.margin_right = 10;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else {
							outEditor.putBoolean("show_keyb_port_dcphotowindow", false);
						}
						ViewStyle style_l0 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l1 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l2 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l3 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l4 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_l4.load(sharedPreferences);
						boolean lndShowDisplayName = sharedPreferences.getBoolean("show_keyb_land_dcdisplayname", true);
						ViewStyle style_lnd0 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd1 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd2 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd3 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd4 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_lnd4.load(sharedPreferences);
						ViewStyle style_lnd_photo = new ViewStyle("font_keyb_land_dcphotowindow", 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF);
						if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l1)) && (!style_lnd4.hasLayoutChanged(style_lnd1))) {
							style_l4.padding_right = 46;
							style_lnd4.padding_right = 46;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l0)) && (!style_lnd4.hasLayoutChanged(style_lnd0))) {
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l3)) && (!style_lnd4.hasLayoutChanged(style_lnd3))) {
							style_l4.padding_right = 48;
							style_lnd4.padding_right = 48;
							style_lnd_photo.change_margins = true;
							style_lnd_photo.margin_right = 7;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l2)) && (!style_lnd4.hasLayoutChanged(style_lnd2))) {
							style_l4.padding_right = 51;
							style_lnd4.padding_right = 51;
							style_lnd_photo.change_margins = true;
							style_lnd_photo.margin_right = 10;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else {
							outEditor.putBoolean("show_keyb_land_dcphotowindow", false);
						}
						outEditor.commit();
					}
					if (updateCommunicationChannelSettings) {
						outEditor.putBoolean("font_communication_channel_address_word_wrap", true);
						outEditor.putBoolean("font_communication_channel_address_default_word_wrap", true);
						outEditor.commit();
					}
					if (updateUnknownNumberPictures) {
						ContactUtils.copyPictureFile("contact_list_picture", "unknown_number_list_picture", ".png");
						ContactUtils.copyPictureFile("incallui_empty_contact_picture", "incallui_unknown_number_picture", ".png");
					}
					if (flagImportCheckConfig) {
						myApplication.saveThemeSettings(themeVersion, themeName, pictVersion, pictVersionName, -1, "");
					}
					if (!silent) {
						StringBuilder htmlMessage = TextBuilder.create("<h1>");
						HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, htmlMessage, "</h1>",
								message);
						ToastMaker.makeText(this,
								PreferenceAppender.buildFileMessage(htmlMessage, "<br><br><b>", this, data, "</b><br><br>",
								ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), 1).show();
					}
					if (restartAfterApply) {
						PreferenceHelper.putString(this, "application_show_startup_message",
								getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_program_setting_message));
						restartApp();
					}
				} else if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					TextAppender.appendAll(htmlMessage, "<br><br><b>", errorMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), 1).show();
				}
			}
			if ((!flagSuccessOperation) || (!restartAfterApply)) {
				restoreInProgress = false;
			}
		}
	}

}
