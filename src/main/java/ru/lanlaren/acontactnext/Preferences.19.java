package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import app.callfilter.web.KeyBuilder;
import app.common.TextBuilder;
import app.model.ButtonConfig;
import app.model.NullSafePreferences;
import app.model.SearchIndexEntry;
import app.settings.CheckboxSetup;
import app.settings.ErrorMessages;
import app.settings.FileNameUtils;
import app.settings.StringAppender;
import app.ui.BackupImporter;
import app.ui.DialogsPreview;
import app.ui.ZoomablePopupLayout;
import app.util.TextJoiner;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import unnamed.FileNames;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public DBService dbService;

    public static String blockedNumbersBackupFile = "ru.lanlaren.acontactnext_blockednumbers.xml";

    public BackupImporter activityPreview;
    public DialogsPreview backgroundImageHelper;
    public ZoomablePopupLayout backupDialogHelper;
    public int dialogSlotCount;
    public boolean changed = false;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  updateDatabaseSummary();  }
    };

    public Preference lastPreference;

    // Action lists per view mode: contacts (2), favorites (0), history (1) and dialpad buttons
    public CharSequence[] contactsActionEntries, contactsActionValues;
    public CharSequence[] favoritesActionEntries, favoritesActionValues;
    public CharSequence[] historyActionEntries, historyActionValues;
    public CharSequence[] dialpadActionEntries, dialpadActionValues;

    public int fourthCount, firstIndex, categoriesNumber;

    public List<SearchIndexEntry> dialRules = null;
    public String pendingKey = "";

    public HashSet<String> cbsScreenKeys = new HashSet<>(
        Arrays.asList(
            "cbs_application_main_screen",
            "cbs_application_main_contacts",
            "cbs_application_main_history",
            "cbs_application_main_favorites",
            "cbs_application_other_screens",
            "cbs_application_incallui"
        )
    );

    public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public String blockedNumbersStoredName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";
    public String formattingRulesBackupFile = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

    public final void populateButtonScreen(final PreferenceScreen rootScreen,
                                      PreferenceScreen screen, final String prefix) {
        if (!MainActivity.buttonConfigs.containsKey(prefix)) return;
        final ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(prefix);
        String buttonName = (buttonConfig.buttonName.length() > 0)
                ? buttonConfig.buttonName
                : buttonConfig.copy.buttonName;
        screen.setTitle(getString(R.string.cba_button_title)
                .replace("%s", buttonName));
        String summary = (buttonConfig.sizeC == 3)
                ? getString(R.string.cba_button_nobutton_summary)
                : getString(R.string.cba_button_button_summary);
        summary = summary.replace("%s", buttonName) + " ";
        if (buttonConfig.sizeA == 0) {
            summary += getString(R.string.cba_button_bottom_menu);
        } else if (buttonConfig.sizeA == 1) {
            summary += getString(R.string.cba_button_top_menu);
        } else if (buttonConfig.sizeA == 2) {
            summary += getString(R.string.cba_button_dialpad);
        }
        screen.setSummary(summary);

        // Название кнопки
        PreferenceCategory catButton = new AGCategoryPreference(this);
        catButton.setTitle(R.string.name);
        screen.addPreference(catButton);

        final EditTextPreference nameText = new EditTextPreference(this);
        nameText.setKey(prefix + "_buttonname");
        nameText.setTitle(buttonName);
        nameText.setDefaultValue(buttonName);
        nameText.setDialogTitle(R.string.name);
        nameText.setPersistent(true);
        nameText.setSummary(R.string.click_to_change_the_name);
        nameText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                String prefKey = preference.getKey();
                String screenKey = prefKey.substring(0, prefKey.length() - ("_buttonname").length());
                final ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(screenKey);

                String text = (String) newValue;
                if (text.length() <= 0) text = buttonConfig.copy.buttonName;
                buttonConfig.buttonName = text;
                buttonConfig.loadPrefs(new NullSafePreferences(Preferences.this));
                buttonConfig.buttonName = text;
                buttonConfig.savePrefs(new NullSafePreferences(Preferences.this));
                ((EditTextPreference) preference).setText(text);
                ((EditTextPreference) preference).setDefaultValue(text);
                PreferenceScreen screen = (PreferenceScreen) findPreference(screenKey);
                if (screen != null) {
                    screen.setTitle(getString(R.string.cba_button_title)
                            .replace("%s", text));
                    String summaryString = (buttonConfig.sizeC == 3)
                            ? getString(R.string.cba_button_nobutton_summary)
                            : getString(R.string.cba_button_button_summary);
                    summaryString = summaryString.replace("%s", text) + " ";
                    if (buttonConfig.sizeA == 0) {
                        summaryString += getString(R.string.cba_button_bottom_menu);
                    } else if (buttonConfig.sizeA == 1) {
                        summaryString += getString(R.string.cba_button_top_menu);
                    } else if (buttonConfig.sizeA == 2) {
                        summaryString += getString(R.string.cba_button_dialpad);
                    }
                    screen.setSummary(summaryString);
                    screen.getDialog().setTitle(getString(R.string.cba_button_title)
                            .replace("%s", text));
                    ((BaseAdapter) rootScreen.getRootAdapter()).notifyDataSetChanged();
                }
                preference.setTitle(text);
                return false;
            }
        });
        screen.addPreference(nameText);

        // Категория основные настройки
        PreferenceCategory catGeneralButton = new AGCategoryPreference(this);
        catGeneralButton.setTitle(R.string.basic_settings);
        screen.addPreference(catGeneralButton);

        // Один набор действий для всех
        AGCheckboxPreference myDifferentActions = new AGCheckboxPreference(this);
        CheckboxSetup.setupCheckboxPreference(prefix, "_different_actions", myDifferentActions, R.string.different_actions, R.string.configure_different_actions);
        myDifferentActions.setDefaultValue(buttonConfig.differentActions);
        myDifferentActions.setOnPreferenceChangeListener(new SyncToggleListener(this, rootScreen));
        screen.addPreference(myDifferentActions);

        // The flag bits of the button decide which of the options below it supports
        if ((buttonConfig.flags & 4) != 4 && (buttonConfig.flags & 8) != 8 && buttonConfig.sizeB != -1
                || (buttonConfig.flags & 1) == 1) {
            // Скрыть кнопку
            if ((buttonConfig.flags & 2) != 2
                    && (buttonConfig.flags & 0x10) != 0x10
                    && (buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                AGCheckboxPreference myHideButton = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_hidebutton", myHideButton, R.string.hide_button, R.string.hide_button_summary);
                myHideButton.setDefaultValue(buttonConfig.hideButton);
                myHideButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean hidden = (boolean) (Boolean) newValue;
                        String prefKey = preference.getKey();
                        String screenKey = prefKey.substring(0, prefKey.length() - ("_hidebutton").length());
                        setPreferencesEnabled(screenKey, new String[]{
                                        "_invisiblebutton",
                                        "_showaction",
                                        "_showselected",
                                        "_buttonlabel"},
                                new String[]{
                                        "_onclick_",
                                        "_onclick_notavaible_",
                                        "_onlongtap_",
                                        "_onlongtap_notavaible_",
                                        "_ondbltap_",
                                        "_ondbltap_notavaible_"}, !hidden);
                        return true;
                    }
                });
                screen.addPreference(myHideButton);

                AGCheckboxPreference myInvisibleButton = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_invisiblebutton", myInvisibleButton, R.string.invisible_button, R.string.invisible_button_summary);
                myInvisibleButton.setDefaultValue(buttonConfig.invisibleButton);
                myInvisibleButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean invisible = (boolean) (Boolean) newValue;
                        String prefKey = preference.getKey();
                        String screenKey = prefKey.substring(0, prefKey.length() - ("_invisiblebutton").length());
                        setPreferencesEnabled(screenKey, new String[]{
                                        "_hidebutton",
                                        "_showaction",
                                        "_showselected",
                                        "_buttonlabel"},
                                new String[]{
                                        "_onclick_",
                                        "_onclick_notavaible_",
                                        "_onlongtap_",
                                        "_onlongtap_notavaible_",
                                        "_ondbltap_",
                                        "_ondbltap_notavaible_"}, !invisible);
                        return true;
                    }
                });
                screen.addPreference(myInvisibleButton);
            }

            if ((buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 0x20) != 0x20
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                AGCheckboxPreference myShowAction = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_showaction", myShowAction, R.string.show_action_icon_title, R.string.show_action_icon_summary);
                myShowAction.setDefaultValue(buttonConfig.showAction);
                myShowAction.setDisableDependentsState(true);
                screen.addPreference(myShowAction);
            }
            if ((buttonConfig.flags & 1) == 1) {

                AGCheckboxPreference myShowSelected = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_showselected", myShowSelected, R.string.selected_state_title, R.string.selected_state_summary);
                myShowSelected.setDefaultValue(buttonConfig.showSelected);
                screen.addPreference(myShowSelected);

                AGCheckboxPreference myButtonLabel = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_buttonlabel", myButtonLabel, R.string.button_label_title, R.string.button_label_summary);
                myButtonLabel.setDefaultValue(buttonConfig.buttonLabel);
                screen.addPreference(myButtonLabel);

            }
        }

        int listPreferenceCounter = 0;

        for (int mode = 2; mode >= 0; mode--) {
            // Without different actions only one set of actions (mode 2) is shown
            if (mode == 1 && !buttonConfig.differentActions) break;
            AGCategoryPreference category = new AGCategoryPreference(this);
            int title = -1;
            if (buttonConfig.differentActions) {
                switch (mode) {
                    case 0: // favs
                        title = R.string.actions_in_mode_of_favorites;
                        break;
                    case 1: // log
                        title = R.string.actions_in_mode_of_history;
                        break;
                    case 2: // contacts
                        title = R.string.actions_in_mode_of_contacts;
                        break;
                }
            } else {
                title = R.string.actions_for_all_view_modes;
            }
            if (title != -1) category.setTitle(title);
            screen.addPreference(category);
            if ((buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 0x20) != 0x20
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_staticicon_", mode, R.string.static_icon_title, buttonConfig.staticIcons[mode], -1, "_showaction", listPreferenceCounter, false, false);
                listPreferenceCounter += 2;
            }
            if ((buttonConfig.flags & 2) != 2 && (buttonConfig.flags & 8) != 8) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_onclick_", mode, R.string.pref_title_action_on_click, buttonConfig.onClickActions[mode], buttonConfig.onClickUnavailable[mode], "", listPreferenceCounter, true, false);
                listPreferenceCounter += 2;
            }
            if ((buttonConfig.flags & 8) != 8) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_onlongtap_", mode, R.string.pref_title_action_on_longtap, buttonConfig.onLongTapActions[mode], buttonConfig.onLongTapUnavailable[mode], "", listPreferenceCounter, true, false);
                listPreferenceCounter += 2;
            }

            addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_ondbltap_", mode, R.string.pref_title_action_on_doubletap, buttonConfig.onDblTapActions[mode], buttonConfig.onDblTapUnavailable[mode], "", listPreferenceCounter, true, false);
            listPreferenceCounter += 2;
        }
        // Восстановить настройки кнопки
        PreferenceCategory catReset = new AGCategoryPreference(this);
        catReset.setTitle(R.string.pref_title_restore_settings);
        screen.addPreference(catReset);

        Preference gotoClear = new Preference(this);
        gotoClear.setTitle(R.string.restore_default_values_title);
        gotoClear.setKey(prefix + "_restore_default_values");
        gotoClear.setOnPreferenceClickListener(new RestoreDefaultsClickListener(this, rootScreen));
        screen.addPreference(gotoClear);
        if (buttonConfig.hideButton) {
            setPreferencesEnabled(prefix, new String[]{
                            "_invisiblebutton",
                            "_showaction",
                            "_showselected",
                            "_buttonlabel"},
                    new String[]{
                            "_onclick_",
                            "_onclick_notavaible_",
                            "_onlongtap_",
                            "_onlongtap_notavaible_",
                            "_ondbltap_",
                            "_ondbltap_notavaible_"}, false);
        } else if (buttonConfig.invisibleButton) {
            setPreferencesEnabled(prefix, new String[]{
                            "_hidebutton",
                            "_showaction",
                            "_showselected",
                            "_buttonlabel"},
                    new String[]{
                            "_onclick_",
                            "_onclick_notavaible_",
                            "_onlongtap_",
                            "_onlongtap_notavaible_",
                            "_ondbltap_",
                            "_ondbltap_notavaible_"}, false);
        }
    }

    public final void deletePreferenceFiles(final String lastPath, String lastRev) {
        File filePref = new File(FileNames.resolve(lastPath, "ru.lanlaren.acontactnext_preferences.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "SIMIDs.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "cis.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "mnp.xml"));
        if (filePref.exists()) filePref.delete();
        if (!lastRev.equals("1.0"))
            for (int i = 0; i < 6; i++) {
                filePref = new File(
                        FileNameUtils.buildIndexedName(
                                i,
                                TextJoiner.join(lastPath, "contact_appwidget_style"),
                                ".xml"
                        )
                );
                if (filePref.exists()) filePref.delete();
            }
        filePref = new File(FileNames.resolve(lastPath, "THEMES.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(dialRulesBackupFile).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(blockedNumbersStoredName).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(blockedNumbersBackupFile).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(formattingRulesBackupFile).toString());
        if (filePref.exists()) filePref.delete();
    }

    public void updateUpdatesPreferences() {
        AGCheckboxPreference cbPref = (AGCheckboxPreference) findPreference("about_check_for_updates_channel");
        if (cbPref == null) return;
        AGPreference pref = (AGPreference) findPreference("about_check_for_updates_direct");
        if (pref != null) pref.setEnabled(cbPref.isChecked());
        pref = (AGPreference) findPreference("about_check_for_updates_dm");
        if (pref != null) pref.setEnabled(cbPref.isChecked());
    }

    public final void addActionListPreference(final int sizeA, final PreferenceScreen screen,
                                         final AGCategoryPreference category,
                                         final String prefix, final String key, final int mode, int title,
                                         final int currentValue, final int flag,
                                         final String dependency, final int order,
                                         final boolean flagged, final boolean sharedShortcuts) {

        ListPreference k = new AGCPreferenceList(this);
        k.setKey(TextJoiner.join(prefix, key).append(String.valueOf(mode)).toString());

        boolean b = false;
        if (sizeA == 5) {
            k.setEntries(dialpadActionEntries);
            k.setEntryValues(dialpadActionValues);
            if (key.equals("_staticicon_") || key.equals("_onclick_"))
                b = true;
        } else {
            k.setEntries(mode == 0 ? favoritesActionEntries : mode == 1 ? historyActionEntries : contactsActionEntries);
            k.setEntryValues(mode == 0 ? favoritesActionValues : mode == 1 ? historyActionValues : contactsActionValues);
        }
        k.setTitle(title);
        k.setDialogTitle(title);
        k.setDefaultValue(String.valueOf(currentValue));

        k.setIcon(myApplication.themeManager.getActionIcon(2, this, 3, mode, false, currentValue, -1, true, null));
        final boolean finalB = b;
        k.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String prefKey = preference.getKey();
                int iconMode = Integer.valueOf(prefKey.substring(prefKey.length() - 1));
                int val = Integer.valueOf((String) newValue);
                preference.setIcon(myApplication.themeManager.getActionIcon(2, Preferences.this, 3, iconMode, false, val, -1, true, null));
                if (finalB) MainActivity.needsMenuRefresh = true;
                if (flagged) {
                    // add or remove alternative action
                    AGCPreferenceList altAction = (AGCPreferenceList) category.findPreference(prefix + key + "notavaible_" + String.valueOf(mode));
                    if (hasAlternativeAction(val, sharedShortcuts)) {
                        if (altAction != null) {
                            altAction.setTitle(getAlternativeActionTitle(val));
                            return true;
                        } else {
                            addActionListPreference(
                                    sizeA,
                                    screen,
                                    category,
                                    prefix,
                                    KeyBuilder.buildKey(new StringBuilder(), key, "notavaible_"),
                                    mode,
                                    getAlternativeActionTitle(val),
                                    flag,
                                    -1,
                                    dependency,
                                    order + 1,
                                    false,
                                    sharedShortcuts
                            );
                        }
                    } else {
                        if (altAction != null) category.removePreference(altAction);
                        else return true;
                    }
                    // refresh categories
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
                return true;
            }
        });
        k.setOrder(order);
        category.addPreference(k);
        if (dependency.length() > 0) k.setDependency(prefix + dependency);
        if (flagged) {
            int val = Integer.valueOf(k.getValue());
            if (hasAlternativeAction(val, sharedShortcuts))
                addActionListPreference(sizeA, screen, category, prefix, FileNames.resolve(key, "notavaible_"), mode, getAlternativeActionTitle(val), flag, -1, dependency, order + 1, false, sharedShortcuts);
        }
    }

    public final void collectActionListItem(int sizeA, PreferenceScreen screen, String cat, String prefix, String key,
                                       int mode, int title, int currentValue, int flag,
                                       String dependency, int order, boolean flagged, boolean sharedShortcuts) {
        List<SearchIndexEntry> list = dialRules;
        String tab = getString(title);
        CharSequence[] entries;
        CharSequence[] entryValues;
        String index;
        if (sizeA == 5) {
            entries = dialpadActionEntries;
            entryValues = dialpadActionValues;
            index = StringAppender.appendAndBuild(new StringBuilder(), prefix, key, mode);
            index = buildListSummary(index, currentValue, entries, entryValues, 3);
            String message = ErrorMessages.messageFor(mode, TextJoiner.join(prefix, key));
            list.add(new SearchIndexEntry(tab, index, cat, message, "AGCPreferenceList"));
            if (key.equals("_staticicon_") || key.equals("_onclick_"));
        } else {
            entries = (mode == 0 ? favoritesActionEntries : mode == 1 ? historyActionEntries : contactsActionEntries);
            entryValues = (mode == 0 ? favoritesActionValues : mode == 1 ? historyActionValues : contactsActionValues);
            index = StringAppender.appendAndBuild(new StringBuilder(), prefix, key, mode);
            index = buildListSummary(index, currentValue, entries, entryValues, mode);
            String message = ErrorMessages.messageFor(mode, TextJoiner.join(prefix, key));
            list.add(new SearchIndexEntry(tab, index, cat, message, "AGCPreferenceList"));
        }
        if (flagged) {
            int val = currentValue;
            if (hasAlternativeAction(val, sharedShortcuts))
                collectActionListItem(sizeA, screen, cat, prefix, FileNames.resolve(key, "notavaible_"), mode, getAlternativeActionTitle(val), flag, -1, dependency, order + 1, false, sharedShortcuts);
        }
    }

}
