package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import app.settings.CategoryPreferenceFactory;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import model.DialRule;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import app.ui.BackupImporter;
import app.ui.DialogsPreview;
import app.ui.ZoomablePopupLayout;
import toast.ToastMaker;
import util.TextBuilder;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
        public static final String LINE_SEPARATOR = System.getProperty("line.separator");

        public boolean changed = false;

        public boolean serviceBound = false;

        public int firstIndex;

        public CharSequence[] entryTitles;

        public CharSequence[] entryValues2;

        public int categoriesNumber;

        public int dialogSlotCount;

        public int fourthCount;

        public HashMap<Integer, HashMap<String, String>> valuesByIndex;

        public DBService dbService;

        public BackupImporter activityPreview;

        public DialogsPreview backgroundImageHelper;

        public ZoomablePopupLayout backupDialogHelper;

        public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Preferences.this.refreshPreferences();
                }
            };

        public List<DialRule> dialRules = null;

        public String pendingKey = "";

        public int[] selectedIndices = null;

        public Preference lastPreference;

        public int selectedIndex = -1;

        public boolean backupInProgress = false;

        public NullSafePreferences backupData = null;

        public String[] backupSlots = null;

        public String[] gravityRowNames = null;

        public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

        public final void buildIconSettings() {
        PreferenceScreen preferenceScreenSetupIcons = (PreferenceScreen) getPreferenceScreen().findPreference("preference_screen_setup_icons_files");
        preferenceScreenSetupIcons.removeAll();
        PreferenceCategory pref_category_icons_bottom_menu = new AGCategoryPreference(this);
        pref_category_icons_bottom_menu.setTitle(R.string.pref_category_icons_bottom_menu);
        preferenceScreenSetupIcons.addPreference(pref_category_icons_bottom_menu);
        for (int i = 0; i < 4; i++) {
            PreferenceScreen subScreen = getPreferenceManager().createPreferenceScreen(this);
            subScreen.setLayoutResource(R.layout.preferencescreen);
            subScreen.setKey(TextBuilder.create("pref_category_icons_bottom_menu_preference_screen_key_").append(String.valueOf(i)).toString());
            subScreen.setTitle(R.string.pref_category_icons_bottom_menu);
            switch (i) {
                case 0:
                    subScreen.setTitle(R.string.common_icons);
                    subScreen.setSummary(R.string.common_icons);
                    subScreen.setIcon(myApplication.defaultTheme.commonIcon);
                    break;
                case 1:
                    subScreen.setTitle(R.string.icons_sim1_sim2);
                    subScreen.setSummary(R.string.icons_sim1_sim2);
                    subScreen.setIcon(myApplication.defaultTheme.simIcon);
                    break;
                case 2:
                    subScreen.setTitle(R.string.icons_of_call_type_title);
                    subScreen.setSummary(R.string.icons_of_call_type_title);
                    subScreen.setIcon(myApplication.defaultTheme.callTypeIcon);
                    break;
                case 3:
                    subScreen.setTitle(R.string.icons_switches_and_controls);
                    subScreen.setSummary(R.string.icons_switches_and_controls);
                    subScreen.setIcon(myApplication.defaultTheme.switchesAndControlsIcon);
                    break;
            }
            preferenceScreenSetupIcons.addPreference(subScreen);
            CheckBoxPreference colorizeCustomIconsOfTheme = new AGCheckboxPreference(this);
            colorizeCustomIconsOfTheme.setKey(TextBuilder.create("colorize_custom_icons_of_theme_").append(String.valueOf(i)).toString());
            colorizeCustomIconsOfTheme.setTitle(R.string.colorize_custom_icons_of_theme_title);
            colorizeCustomIconsOfTheme.setSummary(R.string.colorize_custom_icons_of_theme_summary);
            colorizeCustomIconsOfTheme.setDefaultValue(Boolean.valueOf(myApplication.defaultTheme.colorizeIcons[i]));
            colorizeCustomIconsOfTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
              public boolean onPreferenceChange(Preference preference27, Object newValue) {
                if (newValue instanceof Boolean) {
                  MainActivity.callInProgress = true;
                  String key = preference27.getKey();
                  int index = Integer.valueOf(key.substring(key.length() - 1)).intValue();
                  myApplication.defaultTheme.colorizeIcons[index] = ((Boolean)newValue).booleanValue();
                  for (IconDrawables icon : myApplication.defaultTheme.iconsByKey.values()) {
                    if (icon.iconType == index && icon.fromFile) {
                      if (icon.settings.colorizeIcons[icon.iconType]) {
                        icon.tintDrawable(icon.mainIcon, icon.settings.mainIconColor);
                        icon.tintDrawable(icon.thumbIcon, icon.settings.thumbIconColor);
                        icon.tintDrawable(icon.badgeIcon, icon.settings.badgeIconColor);
                        if (icon.hasPressedState) {
                          icon.tintDrawable(icon.pressedIcon, icon.settings.pressedIconColor);
                          icon.tintDrawable(icon.focusedIcon, icon.settings.focusedIconColor);
                          icon.tintDrawable(icon.selectedIcon, icon.settings.selectedIconColor);
                        } 
                        if (icon.hasStatusIcon)
                          icon.tintDrawable(icon.statusIcon, icon.settings.statusIconColor); 
                        if (icon.hasRearIcon)
                          icon.tintDrawable(icon.rearIcon, icon.settings.statusIconColor); 
                        if (icon.hasActionIcon)
                          icon.tintDrawable(icon.actionIcon, icon.settings.actionIconColor); 
                        if (icon.hasCallIcon)
                          icon.tintDrawable(icon.callIcon, icon.settings.callIconColor); 
                        if (icon.hasMuteIcon)
                          icon.tintDrawable(icon.muteIcon, icon.settings.muteIconColor); 
                        if (icon.hasDeleteIcon)
                          icon.tintDrawable(icon.deleteIcon, -1); 
                        if (icon.hasOverlayIcon) {
                          icon.tintDrawable(icon.overlayIcon, icon.settings.overlayIconColor);
                          continue;
                        } 
                        continue;
                      } 
                      icon.clearColorFilter(icon.mainIcon);
                      icon.clearColorFilter(icon.thumbIcon);
                      icon.clearColorFilter(icon.badgeIcon);
                      if (icon.hasPressedState) {
                        icon.clearColorFilter(icon.pressedIcon);
                        icon.clearColorFilter(icon.focusedIcon);
                        icon.clearColorFilter(icon.selectedIcon);
                      } 
                      if (icon.hasStatusIcon)
                        icon.clearColorFilter(icon.statusIcon); 
                      if (icon.hasRearIcon)
                        icon.clearColorFilter(icon.rearIcon); 
                      if (icon.hasActionIcon)
                        icon.clearColorFilter(icon.actionIcon); 
                      if (icon.hasCallIcon)
                        icon.clearColorFilter(icon.callIcon); 
                      if (icon.hasMuteIcon)
                        icon.clearColorFilter(icon.muteIcon); 
                      if (icon.hasDeleteIcon)
                        icon.clearColorFilter(icon.deleteIcon); 
                      if (icon.hasOverlayIcon)
                        icon.clearColorFilter(icon.overlayIcon); 
                    } 
                  } 
                } 
                return true;
              }
            });
            subScreen.addPreference(colorizeCustomIconsOfTheme);
            PreferenceCategory selectCustomIconFile = new AGCategoryPreference(this);
            selectCustomIconFile.setTitle(R.string.pref_category_icons_bottom_menu);
            switch (i) {
              case 0:
                selectCustomIconFile.setTitle(R.string.common_icons);
                break;
              case 1:
                selectCustomIconFile.setTitle(R.string.icons_sim1_sim2);
                break;
              case 2:
                selectCustomIconFile.setTitle(R.string.icons_of_call_type_title);
                break;
              case 3:
                selectCustomIconFile.setTitle(R.string.icons_switches_and_controls);
                break;
            } 
            subScreen.addPreference(selectCustomIconFile);
            for (final IconDrawables iconDrawable : myApplication.defaultTheme.iconsByKey.values()) {
              if (iconDrawable.iconType != i) {
                continue;
              } 
              CheckBoxPreference selectPNGIconFile = new AGCheckboxPreference(this);
              selectPNGIconFile.setKey(TextBuilder.create("select_png_icon_file_").append(iconDrawable.iconName).toString());
              String fullTitle = getString(iconDrawable.iconSize);
              String title;
              String summary = "";
              int separatorIndex = fullTitle.indexOf(" - ");
              if (separatorIndex > 0) {
                summary = fullTitle.substring(separatorIndex + 3);
                fullTitle = fullTitle.substring(0, separatorIndex);
              } 
              title = fullTitle;
              selectPNGIconFile.setTitle(title);
              selectPNGIconFile.setSummary(summary);
              selectPNGIconFile.setDefaultValue(Boolean.valueOf(iconDrawable.fromFile));
              selectPNGIconFile.setIcon(iconDrawable.getMainIcon());
              selectPNGIconFile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference28, Object newValue) {
                      if (newValue instanceof Boolean)
                        Preferences.this.applyIconFileChange(iconDrawable, (Boolean)newValue, false, myApplication.defaultTheme.colorizeIcons[iconDrawable.iconType], 1, 28); 
                      return true;
                    }
                  });
              subScreen.addPreference(selectPNGIconFile);
            } 
            PreferenceCategory removeIconsCategory = new AGCategoryPreference(this);
            removeIconsCategory.setTitle(R.string.remove_icons);
            subScreen.addPreference(removeIconsCategory);
            Preference resetIconsOfConstructor = new Preference(this);
            resetIconsOfConstructor.setTitle(R.string.remove_custom_icons);
            resetIconsOfConstructor.setKey(TextBuilder.create("restore_custom_icons_of_theme").append(String.valueOf(i)).toString());
            resetIconsOfConstructor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                  public boolean onPreferenceClick(Preference preference27) {
                    String key = preference27.getKey();
                    final int iconType = Integer.valueOf(key.substring(key.length() - 1)).intValue();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context)Preferences.this);
                    alertDialogBuilder.setTitle(R.string.remove_icons).
                      setMessage(Preferences.this.getResources().getString(R.string.remove_custom_icons) + "?").
                      setCancelable(false).
                      setPositiveButton(17039379, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            boolean hasDeletedFiles = false;
                            for (IconDrawables icon : myApplication.defaultTheme.iconsByKey.values()) {
                              if (icon.iconType == iconType) {
                                CheckBoxPreference checkBoxPreference = (AGCheckboxPreference)Preferences.this.findPreference(TextBuilder.create("select_png_icon_file_").append(icon.iconName).toString());
                                if (checkBoxPreference == null)
                                  return; 
                                if (checkBoxPreference.isChecked()) {
                                  ContactUtils.deletePictureFile(icon.iconName);
                                  icon.reloadIcons();
                                  checkBoxPreference.setIcon(icon.getMainIcon());
                                  checkBoxPreference.setChecked(false);
                                  hasDeletedFiles = true;
                                } 
                              } 
                            } 
                            MainActivity.callInProgress = hasDeletedFiles;
                            ((ToastMaker)ToastMaker.makeText((Context)Preferences.this, R.string.restore_completed, 0)).toast.show();
                            dialog.cancel();
                          }
                        }).setNegativeButton(17039369, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                          }
                        });
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                    myApplication.uiStyler.applyDialogStyle(dialog, true);
                    return true;
                  }
                });
            subScreen.addPreference(resetIconsOfConstructor);
            if (i == 1) {
              PreferenceCategory mainModesCategory = new AGCategoryPreference(this);
              mainModesCategory.setTitle(getString(R.string.lists_of_main_modes_title));
              subScreen.addPreference(mainModesCategory);
              CheckBoxPreference colorizeDualSimCallButtonsList = new AGCheckboxPreference(this);
              colorizeDualSimCallButtonsList.setKey("colorize_dualsim_call_buttons_list");
              colorizeDualSimCallButtonsList.setTitle(R.string.colorize_two_call_buttons_title);
              colorizeDualSimCallButtonsList.setSummary(R.string.colorize_two_call_buttons_summary);
              colorizeDualSimCallButtonsList.setDefaultValue(Boolean.valueOf(true));
              mainModesCategory.addPreference(colorizeDualSimCallButtonsList);
              ((Preference)colorizeDualSimCallButtonsList).setDependency("add_2_call_buttons_in_phones_list");
              CheckBoxPreference shadowDualSimCallButtonsList = new AGCheckboxPreference(this);
              shadowDualSimCallButtonsList.setKey("shadow_dualsim_call_buttons_list");
              shadowDualSimCallButtonsList.setTitle(R.string.shadow_dualsim_call_buttons_title);
              shadowDualSimCallButtonsList.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              shadowDualSimCallButtonsList.setDefaultValue(Boolean.valueOf(false));
              mainModesCategory.addPreference(shadowDualSimCallButtonsList);
              ((Preference)shadowDualSimCallButtonsList).setDependency("colorize_dualsim_call_buttons_list");
              SeekBarPreference shadowSizeDualSimCallButtonsList = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeDualSimCallButtonsList.setKey("shadow_size_dualsim_call_buttons_list");
              shadowSizeDualSimCallButtonsList.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsList.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsList.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              shadowSizeDualSimCallButtonsList.setDefaultValue(Integer.valueOf(1));
              shadowSizeDualSimCallButtonsList.setPersistent(true);
              mainModesCategory.addPreference(shadowSizeDualSimCallButtonsList);
              shadowSizeDualSimCallButtonsList.setDependency("shadow_dualsim_call_buttons_list");
              PreferenceCategory compactModeCategory = new AGCategoryPreference(this);
              compactModeCategory.setTitle(getString(R.string.bottom_menu_settings_title) + " (" + getString(R.string.compact_view_mode_category) + ")");
              subScreen.addPreference(compactModeCategory);
              CheckBoxPreference colorizeDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              colorizeDualSimCallButtonsMenu.setKey("colorize_dualsim_call_buttons_menu");
              colorizeDualSimCallButtonsMenu.setTitle(R.string.colorize_two_call_buttons_title);
              colorizeDualSimCallButtonsMenu.setSummary(R.string.colorize_two_call_buttons_summary);
              colorizeDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(true));
              compactModeCategory.addPreference(colorizeDualSimCallButtonsMenu);
              ((Preference)colorizeDualSimCallButtonsMenu).setDependency("disable_dualsim_support");
              CheckBoxPreference shadowDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              shadowDualSimCallButtonsMenu.setKey("shadow_dualsim_call_buttons_menu");
              shadowDualSimCallButtonsMenu.setTitle(R.string.shadow_dualsim_call_buttons_title);
              shadowDualSimCallButtonsMenu.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              shadowDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(false));
              compactModeCategory.addPreference(shadowDualSimCallButtonsMenu);
              ((Preference)shadowDualSimCallButtonsMenu).setDependency("colorize_dualsim_call_buttons_menu");
              SeekBarPreference shadowSizeDualSimCallButtonsMenu = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeDualSimCallButtonsMenu.setKey("shadow_size_dualsim_call_buttons_menu");
              shadowSizeDualSimCallButtonsMenu.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsMenu.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsMenu.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              shadowSizeDualSimCallButtonsMenu.setDefaultValue(Integer.valueOf(1));
              shadowSizeDualSimCallButtonsMenu.setPersistent(true);
              compactModeCategory.addPreference(shadowSizeDualSimCallButtonsMenu);
              ((Preference)shadowSizeDualSimCallButtonsMenu).setDependency("shadow_dualsim_call_buttons_menu");
              PreferenceCategory inCallUICategory = new AGCategoryPreference(this);
              inCallUICategory.setTitle(getString(R.string.preference_screen_incallui_settings_title));
              subScreen.addPreference(inCallUICategory);
              CheckBoxPreference incaluiColorizeDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              incaluiColorizeDualSimCallButtonsMenu.setKey("incallui_colorize_mobile_operator_icon");
              incaluiColorizeDualSimCallButtonsMenu.setTitle(R.string.colorize_two_call_buttons_title);
              incaluiColorizeDualSimCallButtonsMenu.setSummary(R.string.colorize_two_call_buttons_summary);
              incaluiColorizeDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(true));
              inCallUICategory.addPreference(incaluiColorizeDualSimCallButtonsMenu);
              ((Preference)incaluiColorizeDualSimCallButtonsMenu).setDependency("disable_dualsim_support");
              CheckBoxPreference incaluiShadowDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              incaluiShadowDualSimCallButtonsMenu.setKey("incallui_shadow_mobile_operator_icon");
              incaluiShadowDualSimCallButtonsMenu.setTitle(R.string.shadow_dualsim_call_buttons_title);
              incaluiShadowDualSimCallButtonsMenu.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              incaluiShadowDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(false));
              inCallUICategory.addPreference(incaluiShadowDualSimCallButtonsMenu);
              ((Preference)incaluiShadowDualSimCallButtonsMenu).setDependency("incallui_colorize_mobile_operator_icon");
              SeekBarPreference incallUIshadowSizeDualSimCallButtonsMenu = new SeekBarPreference((Context)this, 1, 1, 20);
              incallUIshadowSizeDualSimCallButtonsMenu.setKey("incallui_shadow_size_mobile_operator_icon");
              incallUIshadowSizeDualSimCallButtonsMenu.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              incallUIshadowSizeDualSimCallButtonsMenu.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              incallUIshadowSizeDualSimCallButtonsMenu.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              incallUIshadowSizeDualSimCallButtonsMenu.setDefaultValue(Integer.valueOf(1));
              incallUIshadowSizeDualSimCallButtonsMenu.setPersistent(true);
              inCallUICategory.addPreference(incallUIshadowSizeDualSimCallButtonsMenu);
              ((Preference)incallUIshadowSizeDualSimCallButtonsMenu).setDependency("incallui_shadow_mobile_operator_icon");
            } else if (i == 2) {
              PreferenceCategory colorsForIconsForCallTypesCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.colors_for_icons_category, subScreen);
              PreferenceScreen colorsForTypesScreen = getPreferenceManager().createPreferenceScreen(this);
              colorsForTypesScreen.setLayoutResource(R.layout.preferencescreen);
              subScreen.setKey("colors_for_icons_for_call_types_title_preference_screen_key");
              colorsForTypesScreen.setTitle(R.string.colors_for_icons_for_call_types_title);
              colorsForTypesScreen.setSummary(R.string.colors_for_icons_for_call_types_summary);
              colorsForIconsForCallTypesCategory.addPreference(colorsForTypesScreen);
              CheckBoxPreference shadowCallTypeIcons = new AGCheckboxPreference(this);
              shadowCallTypeIcons.setKey("shadow_call_type_icons");
              shadowCallTypeIcons.setTitle(R.string.shadow_call_type_icons_title);
              shadowCallTypeIcons.setSummary(R.string.shadow_call_type_icons_summary);
              shadowCallTypeIcons.setDefaultValue(Boolean.valueOf(false));
              colorsForIconsForCallTypesCategory.addPreference(shadowCallTypeIcons);
              SeekBarPreference shadowSizeCallTypeIcons = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeCallTypeIcons.setKey("shadow_size_call_type_icons");
              shadowSizeCallTypeIcons.setTitle(R.string.shadow_size_call_type_icons_title);
              shadowSizeCallTypeIcons.setDialogTitle(R.string.shadow_size_call_type_icons_title);
              shadowSizeCallTypeIcons.setSummary(R.string.shadow_size_call_type_icons_summary);
              shadowSizeCallTypeIcons.setDefaultValue(Integer.valueOf(1));
              shadowSizeCallTypeIcons.setPersistent(true);
              colorsForIconsForCallTypesCategory.addPreference(shadowSizeCallTypeIcons);
              ((Preference)shadowSizeCallTypeIcons).setDependency("shadow_call_type_icons");
              PreferenceCategory consolidatedCallsCategory = new AGCategoryPreference(this);
              consolidatedCallsCategory.setTitle(R.string.consolidated_calls);
              colorsForTypesScreen.addPreference(consolidatedCallsCategory);
              CheckBoxPreference highlightConsolidatedCalls = new AGCheckboxPreference(this);
              highlightConsolidatedCalls.setKey("highlight_consolidated_calls_typeicon");
              highlightConsolidatedCalls.setTitle(R.string.change_color_title);
              highlightConsolidatedCalls.setSummary(R.string.change_color_summury);
              highlightConsolidatedCalls.setDefaultValue(Boolean.valueOf(false));
              highlightConsolidatedCalls.setIcon(myApplication.defaultTheme.consolidatedCallIcon.getPreviewIcon());
              consolidatedCallsCategory.addPreference(highlightConsolidatedCalls);
              ColorPickerPreference highlightConsolidatedCallsColor = new ColorPickerPreference((Context)this);
              highlightConsolidatedCallsColor.setDefaultValue(Integer.valueOf(-13990505));
              highlightConsolidatedCallsColor.setKey("highlight_consolidated_calls_typeicon_color");
              highlightConsolidatedCallsColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightConsolidatedCallsColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightConsolidatedCallsColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightConsolidatedCallsColor.setPersistent(true);
              consolidatedCallsCategory.addPreference(highlightConsolidatedCallsColor);
              ((Preference)highlightConsolidatedCallsColor).setDependency("highlight_consolidated_calls_typeicon");
              PreferenceCategory incomingCompletedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.incoming_call_completed, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingCompleted = new AGCheckboxPreference(this);
              highlightIncomingCompleted.setKey("highlight_calls_incoming_typeicon");
              highlightIncomingCompleted.setTitle(R.string.change_color_title);
              highlightIncomingCompleted.setSummary(R.string.change_color_summury);
              highlightIncomingCompleted.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingCompleted.setIcon(myApplication.defaultTheme.incomingCompletedIcon.getPreviewIcon());
              incomingCompletedCategory.addPreference(highlightIncomingCompleted);
              ColorPickerPreference highlightIncomingCompletedColor = new ColorPickerPreference((Context)this);
              highlightIncomingCompletedColor.setDefaultValue(Integer.valueOf(-13990505));
              highlightIncomingCompletedColor.setKey("highlight_calls_incoming_typeicon_color");
              highlightIncomingCompletedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingCompletedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingCompletedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingCompletedColor.setPersistent(true);
              incomingCompletedCategory.addPreference(highlightIncomingCompletedColor);
              ((Preference)highlightIncomingCompletedColor).setDependency("highlight_calls_incoming_typeicon");
              PreferenceCategory incomingMissedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.incoming_call_missed, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingMissed = new AGCheckboxPreference(this);
              highlightIncomingMissed.setKey("highlight_calls_missed_typeicon");
              highlightIncomingMissed.setTitle(R.string.change_color_title);
              highlightIncomingMissed.setSummary(R.string.change_color_summury);
              highlightIncomingMissed.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingMissed.setIcon(myApplication.defaultTheme.missedIcon.getPreviewIcon());
              incomingMissedCategory.addPreference(highlightIncomingMissed);
              ColorPickerPreference highlightIncomingMissedColor = new ColorPickerPreference((Context)this);
              highlightIncomingMissedColor.setDefaultValue(Integer.valueOf(-4379064));
              highlightIncomingMissedColor.setKey("highlight_calls_missed_typeicon_color");
              highlightIncomingMissedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingMissedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingMissedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingMissedColor.setPersistent(true);
              incomingMissedCategory.addPreference(highlightIncomingMissedColor);
              ((Preference)highlightIncomingMissedColor).setDependency("highlight_calls_missed_typeicon");
              PreferenceCategory incomingRejectedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.incoming_call_rejected, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingRejected = new AGCheckboxPreference(this);
              highlightIncomingRejected.setKey("highlight_calls_rejected_typeicon");
              highlightIncomingRejected.setTitle(R.string.change_color_title);
              highlightIncomingRejected.setSummary(R.string.change_color_summury);
              highlightIncomingRejected.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingRejected.setIcon(myApplication.defaultTheme.rejectedIcon.getPreviewIcon());
              incomingRejectedCategory.addPreference(highlightIncomingRejected);
              ColorPickerPreference highlightIncomingRejectedColor = new ColorPickerPreference((Context)this);
              highlightIncomingRejectedColor.setDefaultValue(Integer.valueOf(-3321568));
              highlightIncomingRejectedColor.setKey("highlight_calls_rejected_typeicon_color");
              highlightIncomingRejectedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingRejectedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingRejectedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingRejectedColor.setPersistent(true);
              incomingRejectedCategory.addPreference(highlightIncomingRejectedColor);
              ((Preference)highlightIncomingRejectedColor).setDependency("highlight_calls_rejected_typeicon");
              PreferenceCategory incomingBlockedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.incoming_call_blocked, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingBlocked = new AGCheckboxPreference(this);
              highlightIncomingBlocked.setKey("highlight_calls_blocked_typeicon");
              highlightIncomingBlocked.setTitle(R.string.change_color_title);
              highlightIncomingBlocked.setSummary(R.string.change_color_summury);
              highlightIncomingBlocked.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingBlocked.setIcon(myApplication.defaultTheme.blockedIcon.getPreviewIcon());
              incomingBlockedCategory.addPreference(highlightIncomingBlocked);
              ColorPickerPreference highlightIncomingBlockedColor = new ColorPickerPreference((Context)this);
              highlightIncomingBlockedColor.setDefaultValue(Integer.valueOf(-8885107));
              highlightIncomingBlockedColor.setKey("highlight_calls_blocked_typeicon_color");
              highlightIncomingBlockedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingBlockedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingBlockedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingBlockedColor.setPersistent(true);
              incomingBlockedCategory.addPreference(highlightIncomingBlockedColor);
              ((Preference)highlightIncomingBlockedColor).setDependency("highlight_calls_blocked_typeicon");
              PreferenceCategory answeredExternallyCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.incoming_call_answer_externally, colorsForTypesScreen);
              CheckBoxPreference highlightAnsweredExternally = new AGCheckboxPreference(this);
              highlightAnsweredExternally.setKey("highlight_calls_answer_externally_typeicon");
              highlightAnsweredExternally.setTitle(R.string.change_color_title);
              highlightAnsweredExternally.setSummary(R.string.change_color_summury);
              highlightAnsweredExternally.setDefaultValue(Boolean.valueOf(false));
              highlightAnsweredExternally.setIcon(myApplication.defaultTheme.answerExternallyIcon.getPreviewIcon());
              answeredExternallyCategory.addPreference(highlightAnsweredExternally);
              ColorPickerPreference highlightAnsweredExternallyColor = new ColorPickerPreference((Context)this);
              highlightAnsweredExternallyColor.setDefaultValue(Integer.valueOf(-7448278));
              highlightAnsweredExternallyColor.setKey("highlight_calls_answer_externally_typeicon_color");
              highlightAnsweredExternallyColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightAnsweredExternallyColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightAnsweredExternallyColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightAnsweredExternallyColor.setPersistent(true);
              answeredExternallyCategory.addPreference(highlightAnsweredExternallyColor);
              ((Preference)highlightAnsweredExternallyColor).setDependency("highlight_calls_answer_externally_typeicon");
              PreferenceCategory outgoingCompletedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.outgoing_call_сompleted, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingCompleted = new AGCheckboxPreference(this);
              highlightOutgoingCompleted.setKey("highlight_calls_outgoing_typeicon");
              highlightOutgoingCompleted.setTitle(R.string.change_color_title);
              highlightOutgoingCompleted.setSummary(R.string.change_color_summury);
              highlightOutgoingCompleted.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingCompleted.setIcon(myApplication.defaultTheme.outgoingCompletedIcon.getPreviewIcon());
              outgoingCompletedCategory.addPreference(highlightOutgoingCompleted);
              ColorPickerPreference highlightOutgoingCompletedColor = new ColorPickerPreference((Context)this);
              highlightOutgoingCompletedColor.setDefaultValue(Integer.valueOf(-16737676));
              highlightOutgoingCompletedColor.setKey("highlight_calls_outgoing_typeicon_color");
              highlightOutgoingCompletedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCompletedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCompletedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingCompletedColor.setPersistent(true);
              outgoingCompletedCategory.addPreference(highlightOutgoingCompletedColor);
              ((Preference)highlightOutgoingCompletedColor).setDependency("highlight_calls_outgoing_typeicon");
              PreferenceCategory outgoingNotAnsweredCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.outgoing_call_not_answered, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingNotAnswered = new AGCheckboxPreference(this);
              highlightOutgoingNotAnswered.setKey("highlight_calls_outgoing_missed_typeicon");
              highlightOutgoingNotAnswered.setTitle(R.string.change_color_title);
              highlightOutgoingNotAnswered.setSummary(R.string.change_color_summury);
              highlightOutgoingNotAnswered.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingNotAnswered.setIcon(myApplication.defaultTheme.outgoingNotAnsweredIcon.getPreviewIcon());
              outgoingNotAnsweredCategory.addPreference(highlightOutgoingNotAnswered);
              ColorPickerPreference highlightOutgoingNotAnsweredColor = new ColorPickerPreference((Context)this);
              highlightOutgoingNotAnsweredColor.setDefaultValue(Integer.valueOf(-4379064));
              highlightOutgoingNotAnsweredColor.setKey("highlight_calls_outgoing_missed_typeicon_color");
              highlightOutgoingNotAnsweredColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingNotAnsweredColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingNotAnsweredColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingNotAnsweredColor.setPersistent(true);
              outgoingNotAnsweredCategory.addPreference(highlightOutgoingNotAnsweredColor);
              ((Preference)highlightOutgoingNotAnsweredColor).setDependency("highlight_calls_outgoing_missed_typeicon");
              PreferenceCategory outgoingBusyCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.outgoing_call_busy, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingBusy = new AGCheckboxPreference(this);
              highlightOutgoingBusy.setKey("highlight_calls_outgoing_busy_typeicon");
              highlightOutgoingBusy.setTitle(R.string.change_color_title);
              highlightOutgoingBusy.setSummary(R.string.change_color_summury);
              highlightOutgoingBusy.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingBusy.setIcon(myApplication.defaultTheme.outgoingBusyIcon.getPreviewIcon());
              outgoingBusyCategory.addPreference(highlightOutgoingBusy);
              ColorPickerPreference highlightOutgoingBusyColor = new ColorPickerPreference((Context)this);
              highlightOutgoingBusyColor.setDefaultValue(Integer.valueOf(-3321568));
              highlightOutgoingBusyColor.setKey("highlight_calls_outgoing_busy_typeicon_color");
              highlightOutgoingBusyColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingBusyColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingBusyColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingBusyColor.setPersistent(true);
              outgoingBusyCategory.addPreference(highlightOutgoingBusyColor);
              ((Preference)highlightOutgoingBusyColor).setDependency("highlight_calls_outgoing_busy_typeicon");
              PreferenceCategory outgoingCancelledCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.outgoing_call_cancelled, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingCancelled = new AGCheckboxPreference(this);
              highlightOutgoingCancelled.setKey("highlight_calls_outgoing_cancelled_typeicon");
              highlightOutgoingCancelled.setTitle(R.string.change_color_title);
              highlightOutgoingCancelled.setSummary(R.string.change_color_summury);
              highlightOutgoingCancelled.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingCancelled.setIcon(myApplication.defaultTheme.outgoingCancelledIcon.getPreviewIcon());
              outgoingCancelledCategory.addPreference(highlightOutgoingCancelled);
              ColorPickerPreference highlightOutgoingCancelledColor = new ColorPickerPreference((Context)this);
              highlightOutgoingCancelledColor.setDefaultValue(Integer.valueOf(-8885107));
              highlightOutgoingCancelledColor.setKey("highlight_calls_outgoing_cancelled_typeicon_color");
              highlightOutgoingCancelledColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCancelledColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCancelledColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingCancelledColor.setPersistent(true);
              outgoingCancelledCategory.addPreference(highlightOutgoingCancelledColor);
              ((Preference)highlightOutgoingCancelledColor).setDependency("highlight_calls_outgoing_cancelled_typeicon");
              PreferenceCategory outgoingRejectedCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.outgoing_call_rejected, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingRejected = new AGCheckboxPreference(this);
              highlightOutgoingRejected.setKey("highlight_calls_outgoing_rejected_typeicon");
              highlightOutgoingRejected.setTitle(R.string.change_color_title);
              highlightOutgoingRejected.setSummary(R.string.change_color_summury);
              highlightOutgoingRejected.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingRejected.setIcon(myApplication.defaultTheme.outgoingRejectedIcon.getPreviewIcon());
              outgoingRejectedCategory.addPreference(highlightOutgoingRejected);
              ColorPickerPreference highlightOutgoingRejectedColor = new ColorPickerPreference((Context)this);
              highlightOutgoingRejectedColor.setDefaultValue(Integer.valueOf(-4292076));
              highlightOutgoingRejectedColor.setKey("highlight_calls_outgoing_rejected_typeicon_color");
              highlightOutgoingRejectedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingRejectedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingRejectedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingRejectedColor.setPersistent(true);
              outgoingRejectedCategory.addPreference(highlightOutgoingRejectedColor);
              ((Preference)highlightOutgoingRejectedColor).setDependency("highlight_calls_outgoing_rejected_typeicon");
              PreferenceCategory voicemailCategory = CategoryPreferenceFactory.createCategory((Context)this, R.string.voice_mail, colorsForTypesScreen);
              CheckBoxPreference highlightVoicemail = new AGCheckboxPreference(this);
              highlightVoicemail.setKey("highlight_calls_voicemail_typeicon");
              highlightVoicemail.setTitle(R.string.change_color_title);
              highlightVoicemail.setSummary(R.string.change_color_summury);
              highlightVoicemail.setDefaultValue(Boolean.valueOf(false));
              highlightVoicemail.setIcon(myApplication.defaultTheme.voicemailIcon.getPreviewIcon());
              voicemailCategory.addPreference(highlightVoicemail);
              ColorPickerPreference highlightVoicemailColor = new ColorPickerPreference((Context)this);
              highlightVoicemailColor.setDefaultValue(Integer.valueOf(-7448278));
              highlightVoicemailColor.setKey("highlight_calls_voicemail_typeicon_color");
              highlightVoicemailColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightVoicemailColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightVoicemailColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightVoicemailColor.setPersistent(true);
              voicemailCategory.addPreference(highlightVoicemailColor);
              ((Preference)highlightVoicemailColor).setDependency("highlight_calls_voicemail_typeicon");
              PreferenceCategory categoryTypeIcons = CategoryPreferenceFactory.createCategory((Context)this, R.string.other_settings, subScreen);
              SeekBarPreference iconHeight = new SeekBarPreference((Context)this, 36, 20, 56);
              iconHeight.setKey("listview_calllog_type_button_height");
              iconHeight.setTitle(R.string.height_of_icon_of_call_type_title);
              iconHeight.setDialogTitle(R.string.height_of_icon_of_call_type_title);
              iconHeight.setSummary(R.string.height_of_icon_of_call_type_summary);
              iconHeight.setDefaultValue(Integer.valueOf(36));
              iconHeight.setPersistent(true);
              categoryTypeIcons.addPreference(iconHeight);
            } 
          } 
        PreferenceCategory pref_category_service = new AGCategoryPreference(this);
        pref_category_service.setTitle(R.string.service_title);
        preferenceScreenSetupIcons.addPreference(pref_category_service);
        PreferenceScreen otherSettings = getPreferenceManager().createPreferenceScreen(this);
        otherSettings.setLayoutResource(R.layout.preferencescreen);
        otherSettings.setKey("service_title_preference_screen_key_2");
        otherSettings.setTitle(R.string.service_title);
        otherSettings.setSummary(R.string.service_summary);
        preferenceScreenSetupIcons.addPreference(otherSettings);
        Preference saveIconsPreference = new Preference((Context)this);
        saveIconsPreference.setTitle(R.string.save_iconset_to_file_title);
        saveIconsPreference.setSummary(R.string.save_iconset_to_file_summary);
        saveIconsPreference.setKey("save_iconset_to_file");
        otherSettings.addPreference(saveIconsPreference);
        Preference loadIconsPreference = new Preference((Context)this);
        loadIconsPreference.setTitle(R.string.load_iconset_from_file_title);
        loadIconsPreference.setSummary(R.string.load_iconset_from_file_summary);
        loadIconsPreference.setKey("load_iconset_from_file");
        otherSettings.addPreference(loadIconsPreference);
    }

    // Reads the settings version stored in a zipped backup; returns the given value if it is absent
    public final String readSettingVersion(Uri uri, String version) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry nextEntry = zipStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                if (!nextEntry.getName().equals("setting_version.dat")) {
                    zipStream.closeEntry();
                    continue;
                }
                byte[] buffer = new byte[1024];
                int read = zipStream.read(buffer);
                if (read != -1) {
                    version = new String(buffer, 0, read);
                }
                zipStream.closeEntry();
                break;
            }
            zipStream.close();
            return version;
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
        }
        return version;
    }
}
