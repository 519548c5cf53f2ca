package ru.lanlaren.acontactnext;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import app.model.SearchIndexEntry;
import app.model.ViewStyle;
import app.preference.ui.GradientPickerPreference;
import app.preference.ui.GravityPickerPreference;
import app.settings.PreferenceKeyBuilder;
import app.settings.PreferenceTextJoiner;
import app.ui.ContactListFragment;
import text.TextBuilder;
import unnamed.FileNames;
import java.util.List;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static boolean backupEnabled = true;
    public List<SearchIndexEntry> dialRules = null;
    public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
    public ContactListFragment dialogHelper;


    /**
     * Adds the search index entries for all settings of the view style stored under the given key,
     * grouped into categories whose path starts with the given parent path.
     */
    public final void addStylePreferences(String prefix, String prefidex) {
        if (myApplication.defaultTheme.viewStyles
                .containsKey(prefix)) {
            final ViewStyle styletype = myApplication.defaultTheme.viewStyles
                    .get(prefix);
            final boolean sliderFlag = styletype.styleType == 5
                    || styletype.styleType == 6;
            if (styletype.styleType < 3) {
                final String cusomizeFontCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                Preferences.this,
                                R.string.customize_font_title);
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_use_default),
                                getString(R.string.font_settings_use_default_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_change_default"),
                                        "AGCheckboxPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_font_size),
                                formatPreferenceString(FileNames
                                        .withSuffix(prefix, "_font_size"),
                                        styletype.font_size,
                                        R.string.font_settings_font_size_summury),
                                        cusomizeFontCategoryIdex,
                                        FileNames.withSuffix(prefix, "_font_size"),
                                        "SeekBarPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_font_typeface),
                                getMappedStringPref(FileNames
                                        .withSuffix(prefix, "_font_typeface"),
                                        styletype.font_typeface,
                                        R.array.font_typeface,
                                        R.array.font_typeface_values),
                                        cusomizeFontCategoryIdex,
                                        FileNames.withSuffix(prefix, "_font_typeface"),
                                        "AGCPreferenceList"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.all_caps),
                                getString(R.string.all_caps_summary),
                                cusomizeFontCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_all_caps"),
                                        "AGCheckboxPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_text_wordwrap),
                                getString(R.string.font_settings_text_wordwrap_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.withSuffix(prefix, "_word_wrap"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_max_lines_title),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_maxlines"),
                                styletype.maxlines,
                                R.string.font_settings_max_lines_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.withSuffix(prefix, "_maxlines"),
                                "SeekBarPreference"));
            } else if (styletype.styleType == 5) {
                final String cusomizeFontCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.basic_settings);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.hide_button),
                        getString(R.string.hide_button_summary),
                        cusomizeFontCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_default"),
                                "AGCheckboxPreference"));
            }
            final String cusomizeMarginsCategoryIdex = PreferenceKeyBuilder
                    .buildKey(TextBuilder.createBuilder(prefidex),
                            prefidex.length() > 0 ? " -> " : "",
                            Preferences.this,
                            R.string.customize_margins_title);
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_use_default),
                    getString(R.string.font_settings_use_default_summury),
                    cusomizeMarginsCategoryIdex,
                    FileNames.withSuffix(prefix,
                            "_change_margins"),
                            "AGCheckboxPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_left),
                    formatPreferenceString(FileNames
                            .withSuffix(prefix, "_margin_left"),
                            styletype.margin_left,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.withSuffix(prefix, "_margin_left"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_top),
                    formatPreferenceString(FileNames
                            .withSuffix(prefix, "_margin_top"),
                            styletype.margin_top,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.withSuffix(prefix, "_margin_top"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_right),
                    formatPreferenceString(FileNames
                            .withSuffix(prefix, "_margin_right"),
                            styletype.margin_right,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.withSuffix(prefix, "_margin_right"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_bottom),
                    formatPreferenceString(FileNames
                            .withSuffix(prefix, "_margin_bottom"),
                            styletype.margin_bottom,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.withSuffix(prefix, "_margin_bottom"),
                            "SeekBarPreference"));
            if (styletype.styleType < 5) {
                final String customizePaddingsCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_paddings_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizePaddingsCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_paddings"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_left),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_padding_left"),
                                styletype.padding_left,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.withSuffix(prefix, "_padding_left"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_top),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_padding_top"),
                                styletype.padding_top,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.withSuffix(prefix, "_padding_top"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_right),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_padding_right"),
                                styletype.padding_right,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.withSuffix(prefix, "_padding_right"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_bottom),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_padding_bottom"),
                                styletype.padding_bottom,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.withSuffix(prefix, "_padding_bottom"),
                                "SeekBarPreference"));
            }
            if (styletype.styleType != 2
                    && styletype.styleType != 3
                    && styletype.styleType != 7) {
                final String customizeGravityCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_gravity_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeGravityCategoryIdex,
                        FileNames.withSuffix(prefix, "_change_gravity"),
                        "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.gravity_title),
                        getGravityPrefSummary(FileNames
                                .withSuffix(prefix, "_gravity"),
                                styletype.gravity,
                                R.string.gravity_summary),
                                customizeGravityCategoryIdex,
                                FileNames.withSuffix(prefix, "_gravity"),
                                GravityPickerPreference.class.getSimpleName()));
            }
            if (styletype.styleType != 3) {
                final String customizeSizeCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_height_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeSizeCategoryIdex,
                        FileNames.withSuffix(prefix, "_change_height"),
                        "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_height_title),
                        formatPreferenceString(FileNames
                                .withSuffix(prefix, "_height"),
                                styletype.height,
                                R.string.font_settings_height_summary),
                                customizeSizeCategoryIdex,
                                FileNames.withSuffix(prefix, "_height"),
                                "SeekBarPreference"));
                final String customizeWidthCategoryIdex = PreferenceKeyBuilder
                        .buildKey(new StringBuilder().append(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_width_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeWidthCategoryIdex,
                        FileNames.withSuffix(prefix, "_change_width"),
                        "AGCheckboxPreference"));
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.font_settings_width_title),
                            formatPreferenceString(FileNames
                                    .withSuffix(prefix, "_width"),
                                    styletype.width,
                                    R.string.font_settings_width_summary),
                                    customizeWidthCategoryIdex,
                                    FileNames.withSuffix(prefix, "_width"),
                                    "SeekBarPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.font_settings_width_title),
                                    formatPreferenceString(
                                            FileNames.withSuffix(prefix, "_width"),
                                            styletype.width,
                                            R.string.font_settings_width_summary),
                                            customizeWidthCategoryIdex,
                                            FileNames.withSuffix(prefix, "_width"),
                                            "SeekBarPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.font_settings_width_title),
                                    getMappedStringPref(
                                            FileNames.withSuffix(prefix,
                                                    "_scalingtype"),
                                                    styletype.scalingType,
                                                    R.array.slider_width_scaling_types_entries,
                                                    R.array.slider_width_scaling_types_values),
                                                    customizeWidthCategoryIdex,
                                                    FileNames.withSuffix(prefix, "_scalingtype"),
                                                    "AGCPreferenceList"));
                }
            }
            if (styletype.styleType < 3) {
                final String customizeForecolorCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_forecolor_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_color_title),
                        getString(R.string.change_color_summury),
                        customizeForecolorCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_forecolor"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.withSuffix(prefix,
                                "_forecolor"), styletype.forecolor,
                                R.string.color_summary),
                                customizeForecolorCategoryIdex,
                                FileNames.withSuffix(prefix, "_forecolor"),
                                "ColorPickerPreference"));
                final String customizeShadowCategoryIdex = PreferenceKeyBuilder
                        .buildKey(new StringBuilder().append(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_shadow_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_shadow_setttings_title),
                        getString(R.string.change_shadow_setttings_summary),
                        customizeShadowCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_shadow"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.radius_title),
                        formatPreferenceString(FileNames.withSuffix(
                                prefix, "_shadow_radius"),
                                styletype.shadow_radius,
                                R.string.radius_summary),
                                customizeShadowCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_shadow_radius"), "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.distancex_title),
                        formatPreferenceString(FileNames.withSuffix(
                                prefix, "_shadow_dx"), styletype.shadow_dx,
                                R.string.distancex_summary),
                                customizeShadowCategoryIdex,
                                FileNames
                                .withSuffix(prefix, "_shadow_dx"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.distancey_title),
                        formatPreferenceString(FileNames.withSuffix(
                                prefix, "_shadow_dy"), styletype.shadow_dy,
                                R.string.distancey_summary),
                                customizeShadowCategoryIdex,
                                FileNames
                                .withSuffix(prefix, "_shadow_dy"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.withSuffix(
                                prefix, "_shadow_color"),
                                styletype.shadow_color,
                                R.string.color_summary),
                                customizeShadowCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_shadow_color"),
                                        "ColorPickerPreference"));
            }
            if (styletype.styleType < 5) {
                final String customizeBackgroundCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_backgroundcolor_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_background_title),
                        getString(R.string.change_background_summary),
                        customizeBackgroundCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_backgroundcolor"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.background_in_PNG_PNG_9_format_category),
                        getString(R.string.background_in_PNG_PNG_9_format_title),
                        customizeBackgroundCategoryIdex,
                        TextBuilder.createBuilder(prefix)
                        .append(ViewStyle.slotSuffix(0))
                        .toString(), "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.scaling_type),
                        getMappedStringPref(
                                FileNames.withSuffix(prefix,
                                        "_scalingtype"),
                                        styletype.scalingType,
                                        R.array.backgroung_image_scaling_types,
                                        R.array.backgroung_image_scaling_types_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.withSuffix(prefix,
                                                "_scalingtype"),
                                                "AGCPreferenceList"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.withSuffix(
                                prefix, "_backgroundcolor"),
                                styletype.backgroundcolor,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_backgroundcolor"),
                                        "ColorPickerPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.background_type_title),
                        getMappedStringPref(
                                FileNames.withSuffix(prefix,
                                        "_backgroundtype"),
                                        styletype.backgroundtype,
                                        R.array.background_type_entries,
                                        R.array.background_type_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.withSuffix(prefix,
                                                "_backgroundtype"),
                                                GradientPickerPreference.class
                                                .getSimpleName()));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.gradient_orientation_title),
                        getMappedStringPref(
                                FileNames.withSuffix(prefix,
                                        "_backgroundgradient"),
                                        styletype.backgroundgradient,
                                        R.array.gradient_orientation_entries,
                                        R.array.gradient_orientation_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.withSuffix(prefix,
                                                "_backgroundgradient"),
                                                GradientPickerPreference.class
                                                .getSimpleName()));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color2_title),
                        getColorPrefSummary(FileNames.withSuffix(
                                prefix, "_backgroundcolor2"),
                                styletype.backgroundcolor2,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_backgroundcolor2"),
                                        "ColorPickerPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color3_title),
                        getColorPrefSummary(FileNames.withSuffix(
                                prefix, "_backgroundcolor3"),
                                styletype.backgroundcolor3,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.withSuffix(prefix,
                                        "_backgroundcolor3"),
                                        "ColorPickerPreference"));
            } else if (styletype.styleType != 7) {
                final String customizeIconsCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this, R.string.change_icon);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_icon),
                        getString(R.string.change_default_icon),
                        customizeIconsCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_forecolor"),
                                "AGCheckboxPreference"));
                if (sliderFlag) {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.button_label_title),
                                    "", customizeIconsCategoryIdex,
                                    FileNames.withSuffix(prefix,
                                            "_all_caps"), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.invert_selection),
                                    "", customizeIconsCategoryIdex,
                                    FileNames.withSuffix(prefix,
                                            "_word_wrap"), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.color_title),
                                    getColorPrefSummary(
                                            FileNames.withSuffix(prefix,
                                                    "_backgroundcolor3"),
                                                    styletype.backgroundcolor3,
                                                    R.string.color_summary),
                                                    customizeIconsCategoryIdex,
                                                    FileNames.withSuffix(prefix,
                                                            "_backgroundcolor3"),
                                                            "ColorPickerPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_color),
                                    getColorPrefSummary(
                                            FileNames.withSuffix(prefix,
                                                    "_forecolor"),
                                                    styletype.forecolor,
                                                    R.string.color_summary),
                                                    customizeIconsCategoryIdex,
                                                    FileNames.withSuffix(prefix,
                                                            "_forecolor"),
                                                            "ColorPickerPreference"));
                }
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.icon_normal_state),
                            getString(R.string.normal_icon_state),
                            customizeIconsCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(2))
                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.icon_pressed_state),
                            getString(R.string.pressed_icon_state),
                            customizeIconsCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(3))
                                    .toString(), "AGCheckboxPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.normal_icon_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.normal_icon_state),
                                            customizeIconsCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(2))
                                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.pressed_icon_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.pressed_icon_state),
                                            customizeIconsCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(3))
                                                    .toString(), "AGCheckboxPreference"));
                }
                final String cusomizeBackgroundCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.change_background_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_background_title),
                        getString(R.string.change_background_summary),
                        cusomizeBackgroundCategoryIdex,
                        FileNames.withSuffix(prefix,
                                "_change_backgroundcolor"),
                                "AGCheckboxPreference"));
                if (sliderFlag) {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.normal_background_state),
                                    getColorPrefSummary(FileNames
                                            .withSuffix(prefix,
                                                    "_backgroundcolor"),
                                                    styletype.backgroundcolor,
                                                    R.string.color_summary),
                                                    cusomizeBackgroundCategoryIdex,
                                                    FileNames.withSuffix(prefix,
                                                            "_backgroundcolor"),
                                                            "ColorPickerPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.pressed_background_state),
                                    getColorPrefSummary(FileNames
                                            .withSuffix(prefix,
                                                    "_backgroundcolor2"),
                                                    styletype.backgroundcolor2,
                                                    R.string.color_summary),
                                                    cusomizeBackgroundCategoryIdex,
                                                    FileNames.withSuffix(prefix,
                                                            "_backgroundcolor2"),
                                                            "ColorPickerPreference"));
                }
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.background_normal_state),
                            getString(R.string.normal_background_state),
                            cusomizeBackgroundCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(0))
                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.background_pressed_state),
                            getString(R.string.pressed_background_state),
                            cusomizeBackgroundCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(1))
                                    .toString(), "AGCheckboxPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_normal_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.normal_background_state),
                                            cusomizeBackgroundCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(0))
                                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_pressed_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.pressed_background_state),
                                            cusomizeBackgroundCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(1))
                                                    .toString(), "AGCheckboxPreference"));
                }
                if (styletype.styleType == 5) {
                    final String cusomizeGestureCategoryIdex = PreferenceKeyBuilder
                            .buildKey(TextBuilder.createBuilder(prefidex),
                                    prefidex.length() > 0 ? " -> " : "",
                                            Preferences.this,
                                            R.string.associated_gesture);
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture),
                            getMappedStringPref(
                                    FileNames.withSuffix(prefix,
                                            "_font_typeface"),
                                            styletype.font_typeface,
                                            R.array.button_gesture_swipes_entries,
                                            R.array.button_gesture_swipes_values),
                                            cusomizeGestureCategoryIdex,
                                            FileNames.withSuffix(prefix,
                                                    "_font_typeface"),
                                                    "AGCPreferenceList"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.change_gesture_icon),
                            getString(R.string.change_default_gesture_icon),
                            cusomizeGestureCategoryIdex,
                            FileNames.withSuffix(prefix,
                                    "_change_shadow"),
                                    "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture_icon_normal_state),
                            getString(R.string.normal_icon_state),
                            cusomizeGestureCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(ViewStyle.slotSuffix(4))
                            .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture_icon_pressed_state),
                            getString(R.string.pressed_icon_state),
                            cusomizeGestureCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(ViewStyle.slotSuffix(5))
                            .toString(), "AGCheckboxPreference"));
                }
            }
            final String restoreValuesCategoryIdex = PreferenceKeyBuilder
                    .buildKey(TextBuilder.createBuilder(prefidex),
                            prefidex.length() > 0 ? " -> " : "",
                                    Preferences.this,
                                    R.string.pref_title_restore_settings);
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.restore_default_values_title),
                    "",
                    restoreValuesCategoryIdex,
                    FileNames.withSuffix(prefix,
                            "_restore_default_values"),
                            Preference.class.getSimpleName()));
        }
    }

}
