package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import common.FileNames;
import app.files.PreferenceHelper;
import java.io.File;
import java.util.HashMap;
import app.model.BackgroundSettings;
import app.model.IconDrawables;
import app.model.ViewStyle;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import app.settings.AppSettings2;
import app.settings.CategoryPreferenceFactory;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.PreferenceFinder;
import text.TextBuilder;
import app.preference.ui.BackgroundCategoryPreference;
import app.preference.ui.SelectionPreference;

public class Preferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String lineSeparator = System.getProperty("line.separator");
    public CharSequence[] entryNames;
    public CharSequence[] entryLabels2;
    public HashMap<Integer, HashMap<String, String>> valuesByIndex;
    public Preference lastPreference;
    public int currentPosition;
    public boolean changed = false;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateDatabaseSummary();
        }
    };

    public int[] selectedIndices = null;
    public String[] itemKeys = null;
    public boolean restoreInProgress = false;
    public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

    public final void buildSimPreferences() {
        int i;

        SharedPreferences prefs1 = null;
        try {
            prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }

        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        boolean three_sim_cards = prefs != null ? prefs.getBoolean("three_sim_cards", false) : false;
        final boolean useOnlySim1AndSim2 = !three_sim_cards;
        PreferenceScreen callSettingsScreen = (PreferenceScreen) findPreference("callbuttons_sim_slot_names");

        PreferenceCategory sim123buttonsCategory = CategoryPreferenceFactory
                .createCategory(this, R.string.pref_category_basic_options, callSettingsScreen);


        CheckBoxPreference show_custom_icons_on_call_buttons_for_sim1_and_sim2 = new AGCheckboxPreference(this);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setKey("dualsim_callbtn_show_custom_icons");
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setTitle(R.string.dualsim_callbtn_show_custom_icons_title);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setSummary(R.string.dualsim_callbtn_show_custom_icons_summary);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setDefaultValue(false);
        sim123buttonsCategory.addPreference(show_custom_icons_on_call_buttons_for_sim1_and_sim2);

        CheckBoxPreference use_transparent_background_on_call_buttons_for_sim1_and_sim2 = new AGCheckboxPreference(this);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setKey("dualsim_callbtn_use_transparent_background");
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setTitle(R.string.dualsim_callbtn_use_transparent_background_title);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setSummary(R.string.dualsim_callbtn_use_transparent_background_summary);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setDefaultValue(false);
        sim123buttonsCategory.addPreference(use_transparent_background_on_call_buttons_for_sim1_and_sim2);


        PreferenceCategory sim12settingsCategory = new AGCategoryPreference(this);
        sim12settingsCategory.setTitle(R.string.pref_subscreen_sim12_settings);
        callSettingsScreen.addPreference(sim12settingsCategory);

        for (i = 1; i <= 3; i++) {
            String s = String.valueOf(i);
            String menuString = FileNames.concat("dualsim_sim", s);

            String simName = FileNames.concat(menuString, "_title");
            String name = FileNames.concat("SIM", s);
            if (prefs1 != null) {
                name = prefs1.getString(simName, name);
            }

            String simColor = FileNames.concat(menuString, "_background_color");
            String colorStr = String.valueOf(i);
            if (prefs1 != null) {
                colorStr = prefs1.getString(simColor, colorStr);
            }
            int colorIndex = Integer.parseInt(colorStr);

            BackgroundCategoryPreference sim1_preference = new BackgroundCategoryPreference(this);
            sim1_preference.setKey(menuString + "_category");
            sim1_preference.setTitle(name);

            Drawable[] simColors = AppSettings2.simColorDrawables;
            if (simColors != null && colorIndex >= 0 && colorIndex < simColors.length) {
                sim1_preference.setBackground(simColors[colorIndex], (i >= 3) ? useOnlySim1AndSim2 : false);
            }
            callSettingsScreen.addPreference(sim1_preference);

            EditTextPreference simMenuSim1 = new EditTextPreference(this);
            simMenuSim1.setKey(menuString + "_title");
            simMenuSim1.setTitle(R.string.name);
            simMenuSim1.setDefaultValue("SIM" + s);
            simMenuSim1.setDialogTitle(R.string.name);
            simMenuSim1.setIcon(myApplication.defaultTheme.nameIcon.getMainIcon());
            sim1_preference.addPreference(simMenuSim1);
            if (i == 3) simMenuSim1.setDependency("three_sim_cards");

            ListPreference sim_slot_color = new SelectionPreference(this);
            sim_slot_color.setDefaultValue("0");
            sim_slot_color.setKey(menuString + "_background_color");
            sim_slot_color.setTitle(R.string.background);
            sim_slot_color.setDialogTitle(R.string.background);
            sim_slot_color.setEntries(R.array.sim_slots_color_names);
            sim_slot_color.setEntryValues(R.array.sim_slots_color_values);
            sim_slot_color.setIcon(myApplication.defaultTheme.backgroundIcon.getMainIcon());
            sim1_preference.addPreference(sim_slot_color);
            if (i == 3) sim_slot_color.setDependency("three_sim_cards");

            final IconDrawables iconDrawables;
            iconDrawables = new IconDrawables(myApplication.defaultTheme, 5, R.string.custom_icon,
                    R.drawable.round_call_36, FileNames.concat(menuString, "_customicon"),
                    new boolean[]{true, true, true});

            CheckBoxPreference image_file_picker = new AGCheckboxPreference(this);
            image_file_picker.setKey(TextBuilder.newBuilder("select_png_icon_file_")
                    .append(iconDrawables.iconName).toString());
            image_file_picker.setTitle(R.string.custom_icon);
            image_file_picker.setDefaultValue(iconDrawables.fromFile);
            image_file_picker.setIcon(iconDrawables.getMainIcon());
            image_file_picker
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (newValue instanceof Boolean)
                                chooseIconImage(iconDrawables, (Boolean) newValue, false, false, 1, 28);
                            return true;
                        }
                    });
            sim1_preference.addPreference(image_file_picker);
            if (i == 3) image_file_picker.setDependency("three_sim_cards");

            if (i == 2) {
                PreferenceCategory sim3enableCategory = CategoryPreferenceFactory.createCategory(this, R.string.three_sim_cards_title, callSettingsScreen);

                CheckBoxPreference three_sim_cards_checkbox = new AGCheckboxPreference(this);
                three_sim_cards_checkbox.setKey("three_sim_cards");
                three_sim_cards_checkbox.setTitle(R.string.three_sim_cards_title);
                three_sim_cards_checkbox.setDefaultValue(false);
                sim3enableCategory.addPreference(three_sim_cards_checkbox);
            }
        }

        if (selectedIndices != null) {
            PreferenceScreen simNamesInHistoryScreen = (PreferenceScreen) findPreference("history_sim_slot_names");

            PreferenceCategory categoryPreference2 = CategoryPreferenceFactory.createCategory(this, R.string.pref_category_basic_options, simNamesInHistoryScreen);
            DialogPreference simMenuSim1 = new SeekBarPreference(this,
                    27, 8, 36);
            simMenuSim1.setKey("dual_sim_call_information_block_icon_size");
            simMenuSim1.setTitle(R.string.icon_size);
            simMenuSim1.setDialogTitle(R.string.icon_size);
            simMenuSim1.setSummary(R.string.icon_size_summary);
            simMenuSim1.setDefaultValue(27);
            simMenuSim1.setPersistent(true);
            categoryPreference2.addPreference(simMenuSim1);

            ListPreference sim_slot_color = new AGCPreferenceList(this);
            sim_slot_color.setKey("dual_sim_call_information_block_show_sim_cards");
            sim_slot_color.setDefaultValue("1");
            sim_slot_color.setEntries(R.array.show_sim_cards_entries);
            sim_slot_color.setEntryValues(R.array.show_sim_cards_values);
            sim_slot_color.setTitle(getString(R.string.dual_sim_call_information_block_show_sim_cards_title));
            sim_slot_color.setDialogTitle(R.string.dual_sim_call_information_block_show_sim_cards_title);
            categoryPreference2.addPreference(sim_slot_color);


            PreferenceCategory categoryPreference21 = new AGCategoryPreference(this);
            categoryPreference21.setTitle(R.string.reset_settings_file_title);
            simNamesInHistoryScreen.addPreference(categoryPreference21);

            Preference resetPreference = new Preference(this);
            resetPreference.setKey("reset_sim_cards_settings_for_callog");
            resetPreference.setTitle(R.string.reset_sim_cards_settings_for_callog_title);
            resetPreference.setSummary(R.string.reset_sim_cards_settings_for_callog_summary);
            resetPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                            builder.setTitle(R.string.reset_sim_cards_settings_for_callog_title)
                                    .setMessage(getString(R.string.reset_sim_cards_settings_for_callog_summary)
                                            + "\n\n" + getString(R.string.are_you_sure))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    restoreInProgress = true;
                                                    boolean error = false;
                                                    SharedPreferences prefs = null;
                                                    try {
                                                        prefs = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        SharedPreferences.Editor prefEditor = null;
                                                        if (prefs != null) {
                                                            prefEditor = prefs.edit();
                                                        }
                                                        // Reset name, color and custom icon flag of every history SIM slot
                                                        for (int i = 0; i < 10 * 7; i++) {
                                                            String simx;
                                                            String sx1 = "sim_slot_";
                                                            simx = sx1 + i;
                                                            if (prefEditor != null) {
                                                                prefEditor.putString(simx + "_name", "Slot " + String.valueOf(i));
                                                                prefEditor.putString(simx + "_color", String.valueOf(i % 9));
                                                                prefEditor.putBoolean("select_png_icon_file_" + simx + "_customicon", false);
                                                            }
                                                        }
                                                        if (prefEditor != null) {
                                                            prefEditor.commit();
                                                        }
                                                        File simIds = new File(PreferenceHelper.getPrefsFilePath(Preferences.this, "SIMIDs.xml"));
                                                        if (simIds.exists()) simIds.delete();
                                                        applyPreferenceChanges(true, false);
                                                        restartApp();
                                                    } catch (Exception e) {
                                                        ErrorLogger.log(e, TextBuilder.newBuilder("Preferences "), 'e', false, "Preferences");
                                                        error = true;
                                                    }
                                                    if (error) {
                                                        restoreInProgress = false;
                                                    }
                                                }
                                            })
                                    .setNegativeButton(android.R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog d = builder.create();
                            d.show();
                            myApplication.currentTheme.styleDialog(d, true);
                            return true;
                        }
                    });
            categoryPreference21.addPreference(resetPreference);


            PreferenceCategory categoryPreference1 = new AGCategoryPreference(this);
            categoryPreference1.setTitle(R.string.pref_title_scr_names_of_sim_in_history);
            simNamesInHistoryScreen.addPreference(categoryPreference1);

            for (i = 0; i < selectedIndices.length; i++) {
                String s = String.valueOf(selectedIndices[i]);
                String menuString = FileNames.concat("sim_slot_", s);

                String simName = FileNames.concat(menuString, "_name");
                String name = FileNames.concat("Slot ", s);
                if (prefs1 != null) name = prefs1.getString(simName, name);

                String simColor = FileNames.concat(menuString, "_color");
                String colorStr = String.valueOf(selectedIndices[i] % 9);
                if (prefs1 != null) colorStr = prefs1.getString(simColor, colorStr);
                int colorIndex = Integer.parseInt(colorStr);

                BackgroundCategoryPreference sim1_preference = new BackgroundCategoryPreference(this);
                sim1_preference.setKey(menuString + "_category");
                sim1_preference.setTitle(name);

                Drawable[] simColors = AppSettings2.simColorDrawables;
                if (simColors != null && colorIndex >= 0 && colorIndex < simColors.length) {
                    sim1_preference.setBackground(simColors[colorIndex], false);
                }
                simNamesInHistoryScreen.addPreference(sim1_preference);

                EditTextPreference slotName = new EditTextPreference(this);
                slotName.setKey(menuString + "_name");
                slotName.setTitle(R.string.name);
                slotName.setDefaultValue("Slot " + s);
                slotName.setDialogTitle(R.string.name);
                slotName.setIcon(myApplication.defaultTheme.nameIcon.getMainIcon());
                sim1_preference.addPreference(slotName);

                ListPreference slot_color = new SelectionPreference(this);
                slot_color.setDefaultValue(String.valueOf(selectedIndices[i] % 5));
                slot_color.setKey(menuString + "_color");
                slot_color.setTitle(R.string.background);
                slot_color.setDialogTitle(R.string.background);
                slot_color.setEntries(R.array.sim_slots_color_names);
                slot_color.setEntryValues(R.array.sim_slots_color_values);
                slot_color.setIcon(myApplication.defaultTheme.backgroundIcon.getMainIcon());
                sim1_preference.addPreference(slot_color);

                final IconDrawables iconDrawables;
                iconDrawables = new IconDrawables(myApplication.defaultTheme, 4, R.string.custom_icon,
                        R.drawable.round_call_36, FileNames.concat(menuString, "_customicon"),
                        new boolean[]{false, true}, null, true);

                CheckBoxPreference image_file_picker = new AGCheckboxPreference(this);
                image_file_picker.setKey(TextBuilder.newBuilder("select_png_icon_file_")
                        .append(iconDrawables.iconName).toString());
                image_file_picker.setTitle(R.string.custom_icon);
                image_file_picker.setDefaultValue(iconDrawables.fromFile);
                image_file_picker.setIcon(iconDrawables.getMainIcon());
                image_file_picker
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                if (newValue instanceof Boolean)
                                    chooseIconImage(iconDrawables, (Boolean) newValue, false, false, 1, 28);
                                return true;
                            }
                        });
                sim1_preference.addPreference(image_file_picker);
            }
        }
    }

    public final void deleteCustomIcons() {
        for (IconDrawables id : myApplication.defaultTheme.customIcons.values()) {
            ContactUtils.deletePictureFile(id.iconName);
        }
        for (final BackgroundSettings id : myApplication.defaultTheme.backgroundSettings.getItems()) {
            ContactUtils.deletePictureFile(id.preference_prefix);
        }
        for (final ViewStyle id : myApplication.defaultTheme.viewStyles.values()) {
            id.deleteImages();
        }
    }

    public void updateBackgroundPreferences(final String prefID1) {
        CheckBoxPreference change_background = (AGCheckboxPreference) PreferenceFinder
                .findPreference(prefID1, "_change_background", this);
        if (change_background == null) return;
        boolean change_backgroundChecked = change_background.isChecked();

        ListPreference backgroundtype = (ListPreference) PreferenceFinder
                .findPreference(prefID1, "_backgroundtype", this);
        if (backgroundtype == null) return;
        String backgroundtypeChecked = backgroundtype.getValue();

        Preference backgroundgradient = PreferenceFinder.findPreference(
                prefID1, "_backgroundgradient", this);
        Preference backgroundcolor2 = PreferenceFinder.findPreference(
                prefID1, "_backgroundcolor2", this);
        Preference backgroundcolor3 = PreferenceFinder.findPreference(
                prefID1, "_backgroundcolor3", this);
        if (backgroundgradient == null || backgroundcolor2 == null
                || backgroundcolor3 == null)
            return;

        if (!backgroundtypeChecked.equals("0") && change_backgroundChecked) {
            if (backgroundtypeChecked.equals("1")) {
                backgroundgradient.setEnabled(true);
                backgroundcolor2.setEnabled(true);
                backgroundcolor3.setEnabled(false);
            } else if (backgroundtypeChecked.equals("2")) {
                backgroundgradient.setEnabled(true);
                backgroundcolor2.setEnabled(true);
                backgroundcolor3.setEnabled(true);
            }
        } else {
            backgroundgradient.setEnabled(false);
            backgroundcolor2.setEnabled(false);
            backgroundcolor3.setEnabled(false);
        }

        // The base background is only used when corners are rounded or padding is set
        boolean useBaseBackground = false;

        if (change_backgroundChecked) {
            SeekBarPreference radiusCorners = (SeekBarPreference) PreferenceFinder
                    .findPreference(prefID1, "_radius_corners", this);
            if (radiusCorners == null) return;
            useBaseBackground = radiusCorners.value > 0;
            if (!useBaseBackground) {
                SeekBarPreference PaddingLeft = (SeekBarPreference) PreferenceFinder
                        .findPreference(prefID1, "_padding_left", this);
                if (PaddingLeft == null) return;
                useBaseBackground = PaddingLeft.value > 0;
                if (!useBaseBackground) {
                    SeekBarPreference PaddingRight = (SeekBarPreference) PreferenceFinder
                            .findPreference(prefID1, "_padding_right", this);
                    if (PaddingRight == null) return;
                    useBaseBackground = PaddingRight.value > 0;
                    if (!useBaseBackground) {
                        SeekBarPreference PaddingTop = (SeekBarPreference) PreferenceFinder
                                .findPreference(prefID1, "_padding_top", this);
                        if (PaddingTop == null) return;
                        useBaseBackground = PaddingTop.value > 0;
                        if (!useBaseBackground) {
                            SeekBarPreference PaddingBottom = (SeekBarPreference) PreferenceFinder
                                    .findPreference(prefID1, "_padding_bottom", this);
                            if (PaddingBottom == null) return;
                            useBaseBackground = PaddingBottom.value > 0;
                        }
                    }
                }
            }
        }

        ListPreference basebackgroundtype = (ListPreference) PreferenceFinder
                .findPreference(prefID1, "_basebackgroundtype", this);
        if (basebackgroundtype == null) return;
        String basebackgroundtypeChecked = basebackgroundtype.getValue();
        Preference basebackgroundcolor = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor", this);
        Preference basebackgroundgradient = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundgradient", this);
        Preference basebackgroundcolor2 = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor2", this);
        Preference basebackgroundcolor3 = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor3", this);
        if (basebackgroundcolor == null || basebackgroundgradient == null
                || basebackgroundcolor2 == null || basebackgroundcolor3 == null)
            return;

        if (!change_backgroundChecked) return;
        if (useBaseBackground) {
            basebackgroundcolor.setEnabled(true);
            basebackgroundtype.setEnabled(true);
            if (basebackgroundtypeChecked.equals("0")
                    || !change_backgroundChecked) {
                basebackgroundgradient.setEnabled(false);
                basebackgroundcolor2.setEnabled(false);
            } else if (basebackgroundtypeChecked.equals("1")) {
                basebackgroundgradient.setEnabled(true);
                basebackgroundcolor2.setEnabled(true);
            } else {
                if (basebackgroundtypeChecked.equals("2")) {
                    basebackgroundgradient.setEnabled(true);
                    basebackgroundcolor2.setEnabled(true);
                    basebackgroundcolor3.setEnabled(true);
                }
                return;
            }
        } else {
            basebackgroundcolor.setEnabled(false);
            basebackgroundtype.setEnabled(false);
            basebackgroundgradient.setEnabled(false);
            basebackgroundcolor2.setEnabled(false);
        }
        basebackgroundcolor3.setEnabled(false);
    }

    public void updateTopMenuPreferences() {
        CheckBoxPreference show_top_menu_secondary_activity = (AGCheckboxPreference) findPreference("top_menu_style_as_dialpad");
        if (show_top_menu_secondary_activity != null)
            show_top_menu_secondary_activity.setEnabled(myApplication.defaultTheme.themeStyle < 2 &&
                    !myApplication.defaultTheme.themeLocked);

        CheckBoxPreference show_bottom_menu_secondary_activity = (AGCheckboxPreference) findPreference("bottom_menu_style_as_dialpad");
        if (show_bottom_menu_secondary_activity != null)
            show_bottom_menu_secondary_activity.setEnabled(myApplication.defaultTheme.themeStyle < 2 &&
                    !myApplication.defaultTheme.themeLocked);

        CheckBoxPreference theme_colors_greyscaled = (AGCheckboxPreference) findPreference("theme_colors_greyscaled");
        if (theme_colors_greyscaled != null)
            theme_colors_greyscaled.setEnabled(!myApplication.defaultTheme.themeLocked);

        CheckBoxPreference show_grid_on_dialpad = (AGCheckboxPreference) findPreference("show_grid_on_dialpad");
        if (show_grid_on_dialpad != null)
            show_grid_on_dialpad.setEnabled(!myApplication.defaultTheme.themeLocked);
    }

}
