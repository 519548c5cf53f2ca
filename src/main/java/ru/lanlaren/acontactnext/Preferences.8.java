package ru.lanlaren.acontactnext;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import common.Keys;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import app.model.BackgroundSettings;
import app.model.ButtonConfig;
import app.model.SearchIndexEntry;
import app.model.SwipeSettings;
import ru.lanlaren.acontactnextdonateedition.R;
import app.settings.PreferenceKeyBuilder;
import text.TextBuilder;
import app.preference.ui.GradientPickerPreference;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static boolean backupEnabled = true;

    public List<SearchIndexEntry> dialRules = null;

    public HashSet<String> cbsScreenKeys = new HashSet<String>(Arrays.asList(new String[]{"cbs_application_main_screen", "cbs_application_main_contacts",
            "cbs_application_main_history", "cbs_application_main_favorites", "cbs_application_other_screens",
            "cbs_application_incallui"}));

    public String[] groupsSlots = null;
    public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";

    /**
     * Walks the preference tree and adds searchable entries for every titled preference,
     * expanding the settings of background, button, swipe and font screens.
     */
    public void collectPreferences(PreferenceGroup preferenceGroup, String categoryTitle) {

        for (int j = 0, preferenceCount = preferenceGroup.getPreferenceCount(); j < preferenceCount; j++) {
            Preference preference = preferenceGroup.getPreference(j);

            boolean isPreferenceGroup = PreferenceGroup.class.isInstance(preference);
            boolean isPreferenceScreen = PreferenceScreen.class.isInstance(preference);

            if (preference.hasKey() && !TextUtils.isEmpty(preference.getTitle()) && (!isPreferenceGroup || isPreferenceScreen)) {
                dialRules.add(new SearchIndexEntry(preference.getTitle(), preference.getSummary(), categoryTitle, preference.getKey(), preference.getClass()
                        .getSimpleName()));
            }

            if (isPreferenceGroup) {
                boolean collectRecursively = true;

                if (isPreferenceScreen && preference.hasKey()) {
                    String key = preference.getKey();
                    if (key.startsWith("cbs_")) {
                        collectRecursively = false;

                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String categoryTitle1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();

                        if (myApplication.defaultTheme.settings.backgrounds.containsKey(key)) {
                            BackgroundSettings b = myApplication.defaultTheme.settings.backgrounds.get(key);

                            dialRules.add(new SearchIndexEntry(getString(R.string.change_background_title), getString(R.string.change_background_summary), categoryTitle1, Keys.withSuffix(
                                    key, "_change_background"), "AGCheckboxPreference"));

                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.background_in_PNG_PNG_9_format_category);
                            String title = getString(R.string.background_in_PNG_PNG_9_format_title);
                            String summary = "";
                            int separatorIndex = title.indexOf(" - ");
                            if (separatorIndex > 0) {
                                summary = title.substring(separatorIndex + 3);
                                title = title.substring(0, separatorIndex);
                            }
                            dialRules.add(new SearchIndexEntry(title, summary, categoryTitle2, Keys.withSuffix(
                                    key, "_png_background"), "AGCheckboxPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.scaling_type), getMappedStringPref(Keys.withSuffix(
                                    key, "_scalingtype"), b.scalingtype, R.array.backgroung_image_scaling_types, R.array.backgroung_image_scaling_types_values), categoryTitle2, Keys.withSuffix(
                                    key, "_scalingtype"), "AGCPreferenceList"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.foreground_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(Keys.withSuffix(key,
                                    "_backgroundcolor"), b.backgroundcolor, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_backgroundcolor"), "ColorPickerPreference"));

                            dialRules.add(new SearchIndexEntry(getString(R.string.background_type_title), getMappedStringPref(Keys.withSuffix(
                                    key, "_backgroundtype"), b.backgroundtype, R.array.background_type_entries, R.array.background_type_values), categoryTitle2, Keys.withSuffix(key, "_backgroundtype"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.gradient_orientation_title), getMappedStringPref(Keys.withSuffix(
                                    key, "_backgroundgradient"), b.backgroundgradient, R.array.gradient_orientation_entries, R.array.gradient_orientation_values), categoryTitle2, Keys.withSuffix(
                                    key, "_backgroundgradient"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color2_title), getColorPrefSummary(Keys.withSuffix(
                                    key, "_backgroundcolor2"), b.backgroundcolor2, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_backgroundcolor2"), "ColorPickerPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color3_title), getColorPrefSummary(Keys.withSuffix(
                                    key, "_backgroundcolor3"), b.backgroundcolor3, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_backgroundcolor3"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.customize_frame_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.width_stroke_border_title), formatPreferenceString(Keys.withSuffix(
                                    key, "_frame_width"), b.frame_width, R.string.width_stroke_border_summary), categoryTitle2, Keys.withSuffix(key, "_frame_width"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(
                                    Keys.withSuffix(key, "_frame_color"), b.frame_color, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_frame_color"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.corners_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.dialogs_corners_radius_title), formatPreferenceString(
                                    Keys.withSuffix(key, "_radius_corners"), b.radius_corners, R.string.dialogs_corners_radius_summary), categoryTitle2, Keys.withSuffix(key, "_radius_corners"), "SeekBarPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.customize_paddings_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_left), formatPreferenceString(
                                    Keys.withSuffix(key, "_padding_left"), b.padding_left, R.string.font_settings_padding_summury), categoryTitle2, Keys.withSuffix(key, "_padding_left"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_top), formatPreferenceString(
                                    Keys.withSuffix(key, "_padding_top"), b.padding_top, R.string.font_settings_padding_summury), categoryTitle2, Keys.withSuffix(key, "_padding_top"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_right), formatPreferenceString(
                                    Keys.withSuffix(key, "_padding_right"), b.padding_right, R.string.font_settings_padding_summury), categoryTitle2, Keys.withSuffix(key, "_padding_right"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_bottom), formatPreferenceString(
                                    Keys.withSuffix(key, "_padding_bottom"), b.padding_bottom, R.string.font_settings_padding_summury), categoryTitle2, Keys.withSuffix(key, "_padding_bottom"), "SeekBarPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.background_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(Keys.withSuffix(key,
                                    "_basebackgroundcolor"), b.basebackgroundcolor, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_basebackgroundcolor"), "ColorPickerPreference"));

                            dialRules.add(new SearchIndexEntry(getString(R.string.background_type_title), getMappedStringPref(Keys.withSuffix(
                                    key, "_basebackgroundtype"), b.basebackgroundtype, R.array.background_type_entries, R.array.background_type_values), categoryTitle2, Keys.withSuffix(key, "_basebackgroundtype"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.gradient_orientation_title), getMappedStringPref(Keys.withSuffix(
                                    key, "_basebackgroundgradient"), b.basebackgroundgradient, R.array.gradient_orientation_entries, R.array.gradient_orientation_values), categoryTitle2, Keys.withSuffix(
                                    key, "_basebackgroundgradient"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color2_title), getColorPrefSummary(Keys.withSuffix(
                                    key, "_basebackgroundcolor2"), b.basebackgroundcolor2, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_basebackgroundcolor2"), "ColorPickerPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color3_title), getColorPrefSummary(Keys.withSuffix(
                                    key, "_basebackgroundcolor3"), b.basebackgroundcolor3, R.string.color_summary), categoryTitle2, Keys.withSuffix(key, "_basebackgroundcolor3"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    Keys.withSuffix(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("cba_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String title1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();
                        if (((HashMap) MainActivity.buttonConfigs).containsKey(key)) {
                            ButtonConfig config = (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get(key);

                            String buttonName = (config.buttonName.length() > 0) ? config.buttonName : config.copy.buttonName;

                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, R.string.name);
                            dialRules.add(new SearchIndexEntry(buttonName, getString(R.string.click_to_change_the_name), categoryTitle2, Keys.withSuffix(
                                    key, "_buttonname"), EditTextPreference.class.getSimpleName()));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(title1), (title1.length() > 0) ? " -> " : "", this, R.string.basic_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.different_actions),
                                    getString(R.string.configure_different_actions), categoryTitle2, Keys.withSuffix(key, "_different_actions"),
                                    "AGCheckboxPreference"));

                            int flags = config.flags;
                            if ((flags & 4) != 4 && (flags & 8) != 8 && config.sizeB != -1 || (flags & 1) == 1) {
                                if ((flags & 2) != 2 && (flags & 0x10) != 16 && (flags & 4) != 4 && (flags & 8) != 8 && config.sizeB != -1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.hide_button), getString(R.string.hide_button_summary), categoryTitle2, Keys.withSuffix(key,
                                            "_hidebutton"), "AGCheckboxPreference"));
                                    dialRules.add(new SearchIndexEntry(getString(R.string.invisible_button), getString(R.string.invisible_button_summary), categoryTitle2, Keys.withSuffix(key,
                                            "_invisiblebutton"), "AGCheckboxPreference"));
                                }
                                if ((config.flags & 4) != 4 && (config.flags & 0x20) != 32 && (config.flags & 8) != 8 && config.sizeB != -1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.show_action_icon_title), getString(R.string.show_action_icon_summary), categoryTitle2, Keys.withSuffix(key,
                                            "_showaction"), "AGCheckboxPreference"));
                                }
                                if ((config.flags & 1) == 1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.selected_state_title), getString(R.string.selected_state_summary), categoryTitle2,
                                            Keys.withSuffix(key, "_showselected"), "AGCheckboxPreference"));
                                    dialRules.add(new SearchIndexEntry(getString(R.string.button_label_title), getString(R.string.button_label_summary), categoryTitle2,
                                            Keys.withSuffix(key, "_buttonlabel"), "AGCheckboxPreference"));
                                }
                            }

                            // Index 2: contacts, 1: history, 0: favorites; only index 2 is used when actions are shared by all view modes
                            int offset = 0;
                            for (int i = 2; i >= 0 && (i != 1 || config.differentActions); i--) {
                                int prefTitle;
                                if (config.differentActions) {
                                    switch (i) {
                                    case 0:
                                        prefTitle = R.string.actions_in_mode_of_favorites;
                                        break;
                                    case 1:
                                        prefTitle = R.string.actions_in_mode_of_history;
                                        break;
                                    case 2:
                                        prefTitle = R.string.actions_in_mode_of_contacts;
                                        break;
                                    default:
                                        prefTitle = -1;
                                        break;
                                    }
                                } else {
                                    prefTitle = R.string.actions_for_all_view_modes;
                                }

                                if (prefTitle != -1) {
                                    categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, prefTitle);
                                }

                                if ((config.flags & 4) != 4 && (config.flags & 0x20) != 32 && (config.flags & 8) != 8 && config.sizeB != -1) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_staticicon_", i, R.string.static_icon_title, config.staticIcons[i], -1, "_showaction", offset, false, false);
                                    offset += 2;
                                }
                                if ((config.flags & 2) != 2 && (config.flags & 8) != 8) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_onclick_", i, R.string.pref_title_action_on_click, config.onClickActions[i], config.onClickUnavailable[i], "",
                                            offset, true, false);
                                    offset += 2;
                                }
                                if ((config.flags & 8) != 8) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_onlongtap_", i, R.string.pref_title_action_on_longtap, config.onLongTapActions[i],
                                            config.onLongTapUnavailable[i], "", offset, true, false);
                                    offset += 2;
                                }
                                collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_ondbltap_", i, R.string.pref_title_action_on_doubletap, config.onDblTapActions[i], config.onDblTapUnavailable[i],
                                        "", offset, true, false);
                                offset += 2;
                            }

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    Keys.withSuffix(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("cga_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String title1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();
                        if (((HashMap) MainActivity.cachedInfo).containsKey(key)) {
                            SwipeSettings config = (SwipeSettings) ((HashMap) MainActivity.cachedInfo).get(key);
                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, R.string.basic_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.different_actions),
                                    getString(R.string.configure_different_actions), categoryTitle2, Keys.withSuffix(key, "_different_actions"),
                                    "AGCheckboxPreference"));

                            int offset = 0;
                            for (int i = 2; i >= 0 && (i != 1 || config.differentActions); i--) {
                                int prefTitle;
                                if (config.differentActions) {
                                    switch (i) {
                                    case 0:
                                        prefTitle = R.string.actions_in_mode_of_favorites;
                                        break;
                                    case 1:
                                        prefTitle = R.string.actions_in_mode_of_history;
                                        break;
                                    case 2:
                                        prefTitle = R.string.actions_in_mode_of_contacts;
                                        break;
                                    default:
                                        prefTitle = -1;
                                        break;
                                    }
                                } else {
                                    prefTitle = R.string.actions_for_all_view_modes;
                                }

                                if (prefTitle != -1) {
                                    categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, prefTitle);
                                }

                                collectActionListItem(config.position, screen, categoryTitle2, key, "_onswipeleft_", i, R.string.swipe_left, config.onSwipeLeft[i], config.onSwipeLeftNotAvailable[i], "", offset,
                                        true, true);
                                offset += 2;
                                collectActionListItem(config.position, screen, categoryTitle2, key, "_onswiperight_", i, R.string.swipe_right, config.onSwipeRight[i], config.onSwipeRightNotAvailable[i], "", offset,
                                        true, true);
                                offset += 2;
                                int position = config.position;
                                if (position != 5) {
                                    collectActionListItem(position, screen, categoryTitle2, key, "_onswipeup_", i, R.string.swipe_up, config.onSwipeUp[i], config.onSwipeUpNotAvailable[i], "", offset,
                                            true, true);
                                    offset += 2;
                                    position = config.position;
                                    if (position != 7) {
                                        collectActionListItem(position, screen, categoryTitle2, key, "_onswipedown_", i, R.string.swipe_down, config.onSwipeDown[i], config.onSwipeDownNotAvailable[i], "",
                                                offset, true, true);
                                        offset += 2;
                                    }
                                }
                            }

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    Keys.withSuffix(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("font_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        addStylePreferences(key, TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle())
                                .toString());
                    }
                }

                if (collectRecursively) {
                    collectPreferences((PreferenceGroup) preference,
                            TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle())
                            .toString());
                }
            }
        }
    }
}
