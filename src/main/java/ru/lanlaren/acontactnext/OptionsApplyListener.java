/*
 * Applies the choices from a quick-settings checklist dialog once the dialog's button is pressed.
 * onClick walks the item list and acts only on items whose checked state differs from the state
 * they started with. For each such item it switches on the item's position, updates static flags
 * on MainActivity and other shared holders, and writes the matching preferences. While doing so it
 * records the follow-up work in two int markers and two booleans. After the loop those markers
 * decide whether to rebuild menus, refresh the contact grid, run a database sync behind a progress
 * dialog, or restart the app.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.view.View;

import app.settings.AppSettings2;
import app.settings.ContactUtils;
import model.AccountIconLoader;
import app.dialog.DialogUtils;
import app.model.ActionItem;
import app.model.ButtonConfig;
import app.model.NullSafePreferences;

import java.util.ArrayList;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Every call this listener makes goes through owner.mainActivity, so the QuickSettingsTask and its
 * activity must still be alive when the dialog button is clicked.
 */
public class OptionsApplyListener implements DialogInterface.OnClickListener {
    /**
     * items is a raw list that onClick casts to ArrayList<ActionItem>; an element of any other
     * type throws ClassCastException once the loop reaches it.
     */
    public final MainActivity.QuickSettingsTask owner; public final ArrayList items;
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            // Written to false on every click, even when no item changed, and before any other
            // preference is touched.
            this.owner.mainActivity.putBooleanPreference("settings_optimization_3", false);
            // j set to 1 asks for the contact grid to be rebound and reloaded after the loop, but
            // only when k stays 0 and no restart is pending. k set to 1 sends control through the
            // database sync progress task instead.
            int j = 0, k = 0;
            // needRestartApp is set by cases whose effect needs a fresh start; it suppresses the
            // menu rebuild and the plain grid refresh, and makes the non-sync path restart the
            // app.
            boolean needRestartApp = false;
            // Honoured only when no restart is pending, because a restart rebuilds the menus
            // anyway.
            boolean needRebuildMenus = false;

            // Items are handled in list order, so a later item sees the static flags an earlier
            // item has already changed (case 8 reads dualSimSupported, which case 3 sets).
            for (ActionItem item : (ArrayList<ActionItem>) items) {
                if (item.checked == item.initialChecked)
                    continue;	// Значение не изменилось

                // Positions without a case label fall through the switch and change nothing.
                switch(item.position) {
                    case 0:	// Порядок при сортировке / отображении имени
                        // The name order feeds the stored contact data, so this case asks for a
                        // database sync rather than a plain grid refresh.
                        k = 1;
                        MainActivity.accountsOrdered = item.checked;
                        this.owner.mainActivity.putBooleanPreference("name_order", item.checked);
                        // ContactsContract.Preferences (hidden in the SDK): SORT_ORDER_PRIMARY 1, SORT_ORDER_ALTERNATIVE 2
                        this.owner.mainActivity.putIntPreference("android.contacts.SORT_ORDER", item.checked ? 2 : 1);
                        // Display order uses the same mapping as sort order, so both system keys
                        // always hold the same value: checked gives 2, unchecked gives 1.
                        this.owner.mainActivity.putIntPreference("android.contacts.DISPLAY_ORDER", item.checked ? 2 : 1);
                        break;
                    case 1:	// Автоматическое разделение между словами при поиске
                        // Only the grid needs reloading for this change; no sync or restart is
                        // requested.
                        j = 1;
                        MainActivity.autoSpacingEnabled = item.checked;
                        this.owner.mainActivity.putBooleanPreference("manual_insert_spaces_between_words", item.checked);
                        // The live database flag is updated only when the database is ready and
                        // both dbService and callDatabase exist; otherwise the database keeps its
                        // old value until it is set elsewhere. When spacing is turned on, the last
                        // query is recompiled with separators turned into spaces. In compact
                        // layout U+2423 and then '0' become spaces, so "ab0c" becomes "ab c".
                        // Otherwise only U+2423 is replaced. Turning spacing off leaves the query
                        // as it is.
                        if (this.owner.mainActivity.dbReady && this.owner.mainActivity.dbService != null && this.owner.mainActivity.dbService.callDatabase != null)
                            ContactsDatabase.insertSpacesBetweenWords = MainActivity.autoSpacingEnabled;
                        // Заменить символы-разделители в строке поиска пробелами
                        if (MainActivity.autoSpacingEnabled)
                            MainActivity.compileSearchQuery((MainActivity.compactLayout ? MainActivity.lastSearchQuery2.replace('\u2423', ' ') :
                                MainActivity.lastSearchQuery2).replace(MainActivity.compactLayout ? '0' : '\u2423', ' '));
                        // The view may be missing from the current layout, hence the null check;
                        // the icon is shown only while auto spacing is on.
                        View searchIcon = owner.mainActivity.findViewById(R.id.iv_SB_icon);
                        if (searchIcon != null)
                            searchIcon.setVisibility(MainActivity.autoSpacingEnabled ? View.VISIBLE : View.GONE);
                        break;
                    case 2:	// События сегодняшнего дня при запуске, в деталях контакта и при вызове
                        // One checkbox drives three values. Checked gives searchStage =
                        // todayEventsOnContactDetails = 1 and loadMode = 0; unchecked gives 1 → 2,
                        // 2 and 2.
                        MainActivity.searchStage = MainActivity.todayEventsOnContactDetails
                                = item.checked ? 1 : 2;
                        MainActivity.loadMode = item.checked ? 0 : 2;
                        // These three settings are stored as strings ("1", "2", "0"), not as ints.
                        // No refresh or restart is requested, so they take effect wherever the
                        // static fields are read next.
                        this.owner.mainActivity.saveStringPreference("today_events_on_start", String.valueOf(MainActivity.searchStage));
                        this.owner.mainActivity.saveStringPreference("today_events_on_contact_details", String.valueOf(MainActivity.todayEventsOnContactDetails));
                        this.owner.mainActivity.saveStringPreference("today_events_on_call", String.valueOf(MainActivity.loadMode));
                        break;
                    case 3: {	// Поддержка двух SIM-карт
                        // Both k and needRestartApp are set in this case, so the sync progress
                        // task runs and is handed a pending restart.
                        MainActivity.dualSimSupported = item.checked;

                        k = 1;

                        // Кнопки вызова в нижнем меню
                        ButtonConfig mainCallButton = MainActivity.buttonConfigs.get(
                                "cba_bottommenu_middleleftbutton");
                        ButtonConfig contactProfileCallButton = MainActivity.buttonConfigs.get(
                                "cba_bottommenu_middlerightbutton");

                        // The two-SIM layout of the bottom-menu call buttons is chosen only when
                        // the compact call-button option and dual SIM support are both on; any
                        // other combination gets the single-call layout.
                        if (MainActivity.compactViewModeNumbersOfCallButton && MainActivity.dualSimSupported) {
                            // setActions takes four arrays of three entries, with the same code in
                            // all three entries of each array.
                            mainCallButton.setActions(new int[] {47, 47, 47},
                                    new int[] {49, 49, 49},
                                    new int[] {9, 9, 9},
                                    new int[] {5, 5, 5});
                            // The button and its copy are given the same hideButton value so they
                            // stay in step; the second call button is shown only in the two-SIM
                            // layout.
                            contactProfileCallButton.hideButton = contactProfileCallButton.copy.hideButton = false;
                            contactProfileCallButton.setActions(new int[] {48, 48, 48},
                                    new int[] {50, 50, 50},
                                    new int[] {52, 52, 52},
                                    new int[] {5, 5, 5});
                        } else {
                            mainCallButton.setActions(new int[] {45, 45, 45},
                                    new int[] {46, 46, 46},
                                    new int[] {9, 9, 9},
                                    new int[] {5, 5, 5});
                            // In the single-call layout the profile call button is hidden but
                            // still receives an action set.
                            contactProfileCallButton.hideButton = contactProfileCallButton.copy.hideButton = true;
                            contactProfileCallButton.setActions(new int[] {5, 5, 5},
                                    new int[] {9, 9, 9},
                                    new int[] {9, 9, 9},
                                    new int[] {9, 9, 9});
                        }
                        // Each button is persisted through its own NullSafePreferences wrapper
                        // over the activity.
                        mainCallButton.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        contactProfileCallButton.savePrefs(new NullSafePreferences(this.owner.mainActivity));

                        // Кнопки раскрытого элемента списка
                        ButtonConfig phoneAdditionalButton1 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_additional_button1");
                        ButtonConfig phoneAdditionalButton2 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_additional_button2");
                        ButtonConfig phoneActionButton = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_action_button");
                        ButtonConfig phoneActionButtonSim1 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_icon_sim1");
                        ButtonConfig phoneActionButtonSim2 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_icon_sim2");

                        // This block must match the identical block in case 8, since both rebuild
                        // the expanded-item buttons from the same two flags. Both additional
                        // buttons, the action button and the SIM icons are shown only when two
                        // call buttons and dual SIM support are both on.
                        if (MainActivity.add2CallButtonsInPhonesList && MainActivity.dualSimSupported) {
                            phoneAdditionalButton1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneAdditionalButton2.hideButton = phoneAdditionalButton2.copy.hideButton = false;
                            phoneAdditionalButton2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButton.hideButton = phoneActionButton.copy.hideButton = false;
                            phoneActionButton.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim1.hideButton = phoneActionButtonSim1.copy.hideButton = false;
                            phoneActionButtonSim1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim2.hideButton = phoneActionButtonSim2.copy.hideButton = false;
                            phoneActionButtonSim2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                        } else {
                            // In the hidden layout the SIM icon buttons keep the same actions as
                            // in the visible layout; only their visibility changes, while both
                            // additional buttons fall back to the single-call action.
                            phoneAdditionalButton1.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneAdditionalButton2.hideButton = phoneAdditionalButton2.copy.hideButton = true;
                            phoneAdditionalButton2.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButton.hideButton = phoneActionButton.copy.hideButton = true;
                            phoneActionButton.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim1.hideButton = phoneActionButtonSim1.copy.hideButton = true;
                            phoneActionButtonSim1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim2.hideButton = phoneActionButtonSim2.copy.hideButton = true;
                            phoneActionButtonSim2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                        }
                        // All five expanded-item buttons are saved whether or not their visibility
                        // changed.
                        phoneAdditionalButton1.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneAdditionalButton2.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButton.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButtonSim1.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButtonSim2.savePrefs(new NullSafePreferences(this.owner.mainActivity));

                        // The mode is stored as 1 when dual SIM support is on and 0 otherwise.
                        this.owner.mainActivity.putIntPreference("dual_sim_settings_mode", MainActivity.dualSimSupported ? 1 : 0);
                        // Stored with the checked value of the item, exactly as it stands.
                        this.owner.mainActivity.putBooleanPreference("disable_dualsim_support", item.checked);
                        // Because k is also 1, the restart flag reaches the restart decision
                        // through the progress task rather than the plain restart branch.
                        needRestartApp = true;
                        break;
                    }
                    case 4:	// Прямой вызов выбранного номера
                        // The badge change only needs the grid reloaded, not a sync.
                        j = 1;
                        MainActivity.badgesVisible = item.checked;
                        this.owner.mainActivity.putBooleanPreference("direct_call_for_selected_phone", item.checked);
                        // Badge visibility is updated before the row text, so the following
                        // announce or clear call works on the new state.
                        this.owner.mainActivity.updateBadgeVisibility();
                        // When badges are turned on, the entry at the current dial position is
                        // announced again; when they are turned off, the row texts are cleared
                        // with -1 indexes, empty strings and nulls.
                        if (MainActivity.badgesVisible)
                            this.owner.mainActivity.announceEntry(this.owner.mainActivity.dialPosition, null, false);
                        else
                            MainActivity.updateRowTexts(this.owner.mainActivity, -1, -1, "", "", null, null, null, -1);
                        // Reapplies the keypad with its current visibility so the new badge state
                        // is laid out; the true argument is passed as is.
                        this.owner.mainActivity.applyKeypadState(this.owner.mainActivity.bottomInterfaceVisible, true);
                        break;
                    case 5:		// Скругленные края диалоговых окон
                        // Dialog edge shape is fixed when forms are built, so only the flag and
                        // preference are set here and a restart is requested.
                        AppSettings2.roundedFormsEdge = item.checked;
                        this.owner.mainActivity.putBooleanPreference("forms_background_rounded_edge", item.checked);
                        needRestartApp = true;
                        break;
                    case 6:		// Использование градиента
                        // Gradient use lives in the shared default theme; the restart is what
                        // makes existing buttons pick it up.
                        myApplication.defaultTheme.useGradient = item.checked;
                        this.owner.mainActivity.putBooleanPreference("buttons_background_use_gradient", item.checked);
                        needRestartApp = true;
                        break;
                    case 7:		// Кнопка меню на экране
                        AppSettings2.menuButtonOnScreen = item.checked;
                        this.owner.mainActivity.putBooleanPreference("menu_button_on_screen", item.checked);
                        // The preference records the user's choice, but the in-memory flag is
                        // forced to true whenever shouldApplyNavPadding returns true. In that case
                        // the on-screen buttons stay visible even after the user unchecks the
                        // option.
                        AppSettings2.menuButtonOnScreen = ContactUtils.shouldApplyNavPadding(owner.mainActivity) || AppSettings2.menuButtonOnScreen;
                        // Unlike the search icon in case 1, these four views are not null-checked,
                        // so they must exist in the activity's current layout.
                        owner.mainActivity.findViewById(R.id.ib_mainOptionsMenu).setVisibility(AppSettings2.menuButtonOnScreen ? View.VISIBLE : View.GONE);
                        owner.mainActivity.findViewById(R.id.ib_mainFilteringMode).setVisibility(AppSettings2.menuButtonOnScreen ? View.VISIBLE : View.GONE);
                        owner.mainActivity.findViewById(R.id.ib_mainGroupingMode).setVisibility(AppSettings2.menuButtonOnScreen ? View.VISIBLE : View.GONE);
                        owner.mainActivity.findViewById(R.id.ib_mainVisibilityMode).setVisibility(AppSettings2.menuButtonOnScreen ? View.VISIBLE : View.GONE);
                        break;
                    case 8: {	// Две кнопки вызова в списке номеров
                        // Only the grid refresh is requested; the button changes below take effect
                        // without a sync or restart.
                        j = 1;
                        MainActivity.add2CallButtonsInPhonesList = item.checked;
                        // Кнопки раскрытого элемента списка
                        ButtonConfig phoneAdditionalButton1 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_additional_button1");
                        ButtonConfig phoneAdditionalButton2 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_additional_button2");
                        ButtonConfig phoneActionButton = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_action_button");
                        ButtonConfig phoneActionButtonSim1 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_icon_sim1");
                        ButtonConfig phoneActionButtonSim2 = MainActivity.buttonConfigs.get(
                                "cba_lists_expandeditem_icon_sim2");

                        // dualSimSupported is read as it stands now, including a change made by
                        // the position-3 item earlier in this loop.
                        if (MainActivity.add2CallButtonsInPhonesList && MainActivity.dualSimSupported) {
                            phoneAdditionalButton1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneAdditionalButton2.hideButton = phoneAdditionalButton2.copy.hideButton = false;
                            phoneAdditionalButton2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButton.hideButton = phoneActionButton.copy.hideButton = false;
                            phoneActionButton.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim1.hideButton = phoneActionButtonSim1.copy.hideButton = false;
                            phoneActionButtonSim1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim2.hideButton = phoneActionButtonSim2.copy.hideButton = false;
                            phoneActionButtonSim2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                        } else {
                            phoneAdditionalButton1.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneAdditionalButton2.hideButton = phoneAdditionalButton2.copy.hideButton = true;
                            phoneAdditionalButton2.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButton.hideButton = phoneActionButton.copy.hideButton = true;
                            phoneActionButton.setActions(new int[] {45, 45, 45},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim1.hideButton = phoneActionButtonSim1.copy.hideButton = true;
                            phoneActionButtonSim1.setActions(new int[] {47, 47, 47},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                            phoneActionButtonSim2.hideButton = phoneActionButtonSim2.copy.hideButton = true;
                            phoneActionButtonSim2.setActions(new int[] {48, 48, 48},
                                    new int[] {1002, 1002, 1002},
                                    new int[] {17, 17, 17},
                                    new int[] {17, 17, 17});
                        }
                        phoneAdditionalButton1.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneAdditionalButton2.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButton.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButtonSim1.savePrefs(new NullSafePreferences(this.owner.mainActivity));
                        phoneActionButtonSim2.savePrefs(new NullSafePreferences(this.owner.mainActivity));

                        // The preference is written after the buttons are saved; the static flag
                        // was already updated before the buttons were rebuilt.
                        this.owner.mainActivity.putBooleanPreference("add_2_call_buttons_in_phones_list", item.checked);
                        break;
                    }
                    case 9:	// Клавиатура
                        // Only setDialpadEnabled is called here; this case requests no refresh,
                        // rebuild or restart.
                        this.owner.mainActivity.setDialpadEnabled(item.checked);
                        break;
                    case 10:	// Озвучивание цифр и тон набора
                        // One checkbox drives both the digit voice and the dial tone, each with
                        // its own static flag and preference key.
                        MainActivity.dialpadVibrate = item.checked;
                        MainActivity.dialToneEnabled = item.checked;
                        this.owner.mainActivity.putBooleanPreference("speak_dialing_digits", item.checked);
                        this.owner.mainActivity.putBooleanPreference("dial_enable_dial_tone", item.checked);
                        // Sounds are reinitialised right away so the new flags apply without a
                        // restart.
                        this.owner.mainActivity.initSounds();
                        break;
                    case 11:	// Стиль клавиатуры
                        // The style index is 1 when checked and 0 otherwise; the same index is
                        // passed with the current column count and then stored as a string.
                        MainActivity.copyFontPrefs(owner.mainActivity, MainActivity.columnCount, item.checked ? 1 : 0);
                        this.owner.mainActivity.saveStringPreference("dialpad_keyboard_style", String.valueOf(item.checked ? 1 : 0));
                        // Style changes need the menus rebuilt and the grid reloaded, but no
                        // restart.
                        needRebuildMenus = true;
                        j = 1;
                        break;
                    case 12:	// Сетка на клавишах клавиатуры
                        this.owner.mainActivity.putBooleanPreference("show_grid_on_dialpad", item.checked);
                        // The default theme is reapplied before the button backgrounds, so the
                        // backgrounds are built from the refreshed theme.
                        myApplication.defaultTheme.applyDefaultTheme();
                        MainActivity.applyButtonBackgrounds(owner.mainActivity);
                        break;
                    case 13:	// Буквы на клавишах клавиатуры
                        this.owner.mainActivity.putBooleanPreference("dialpad_keyboard_show_alphabet", item.checked);
                        // Positions 13 to 16 each store one keypad flag and ask for the menus to
                        // be rebuilt and the grid reloaded.
                        needRebuildMenus = true;
                        j = 1;
                        break;
                    case 14:	// Второй набор букв на клавишах клавиатуры
                        this.owner.mainActivity.putBooleanPreference("dialpad_keyboard_show_second_alphabet", item.checked);
                        needRebuildMenus = true;
                        j = 1;
                        break;
                    case 15:	// Показ кнопок с действиями на клавиатуре
                        this.owner.mainActivity.putBooleanPreference("dialpad_keyboard_show_action_icons_10", item.checked);
                        needRebuildMenus = true;
                        j = 1;
                        break;
                    case 16:	// Показ кнопок дополнительных действий на клавиатуре
                        this.owner.mainActivity.putBooleanPreference("dialpad_keyboard_show_action_icons_29", item.checked);
                        needRebuildMenus = true;
                        j = 1;
                        break;
                    case 17:	// Анимация при жестах
                        this.owner.mainActivity.putBooleanPreference("animation_of_gestures_for_changing_modes", item.checked);
                        // Only the preference is written; the restart is what applies the gesture
                        // animation setting.
                        needRestartApp = true;
                        break;
                    case 18:	// Собственный экран звонков
                        this.owner.mainActivity.putBooleanPreference("incallui_enable_own_incallui", item.checked);
                        // The in-call service state is reapplied immediately from the preference
                        // just written, using the application context rather than the activity.
                        myApplication.applyIncallServiceState(this.owner.mainActivity.getApplicationContext());
                        break;
                }
            }

            // Без перезапуска пересоздать меню и настройки
            if (!needRestartApp && needRebuildMenus) {
                // Order matters: theme changes first, then menus and settings are rebuilt from
                // them, then the SIM slots are refreshed.
                myApplication.defaultTheme.applyChanges();
                this.owner.mainActivity.initMenusAndSettings();
                owner.mainActivity.refreshSimSlots();
            }

            // Обновить список без синхронизации и перезапуска
            if (j == 1 && k == 0 && !needRestartApp) {
                // Runs only when a grid-level change was made, no sync was requested and no
                // restart is pending. Setting the same adapter again resets the grid before
                // refreshContacts2 reloads it.
                this.owner.mainActivity.gridView.setAdapter(this.owner.mainActivity.contactAdapter);
                this.owner.mainActivity.refreshContacts2();
            }
            // Sync path. For example, changing only the name order gives k = 1 and needRestartApp
            // = false, so the grid is refreshed in place if the sync is ready. Changing dual SIM
            // support also sets needRestartApp, which is passed to the task.
            if (k == 1) {
                // The task title is the sync title with "please wait" on a second line. The first
                // lambda returns whether a restart is needed, and the second receives that result.
                new DialogUtils.ProgressTask(this.owner.mainActivity, myApplication.defaultTheme,
                        this.owner.mainActivity.getString(R.string.database_synchronization_title) +
                                "\n" + this.owner.mainActivity.getString(R.string.please_wait), needRestartApp,
                        null, () -> {
                    // If the database, its service or callDatabase is missing, the lambda returns
                    // true and the app restarts instead of refreshing in place.
                    if (owner.mainActivity.dbReady && owner.mainActivity.dbService != null &&
                            owner.mainActivity.dbService.callDatabase != null) {
                        owner.mainActivity.dbService.callDatabase.refresh();
                        // After refresh, a ready sync reloads account icons and returns false, so
                        // the list is refreshed without a restart; a sync that is not ready
                        // returns true.
                        if (owner.mainActivity.dbService.callDatabase.isSyncReady()) {
                            AccountIconLoader.getInstance(owner.mainActivity).load();
                            return false;
                        }
                        return true;
                    }
                    return true;
                }, result -> {
                    // On true, a startup message is stored before restarting so the restarted app
                    // can show that settings are being applied.
                    if (result) {
                        this.owner.mainActivity.saveStringPreference(
                                "application_show_startup_message", this.owner.mainActivity.getString(
                                        R.string.applying_program_setting_message));
                        this.owner.mainActivity.restartApp(true);
                    } else {
                        // loaderActive is set before the adapter is reset and contacts are
                        // reloaded; the grid is then scrolled with the -2 argument.
                        MainActivity.loaderActive = true;
                        this.owner.mainActivity.gridView.setAdapter(this.owner.mainActivity.contactAdapter);
                        this.owner.mainActivity.refreshContacts2();
                        this.owner.mainActivity.scrollToPosition(-2);
                    }
                }).execute();
            } else if (needRestartApp) {
                // Restart path without a sync, reached only when no item set k. It stores the same
                // startup message before restarting.
                this.owner.mainActivity.saveStringPreference("application_show_startup_message",
                        this.owner.mainActivity.getString(R.string.applying_program_setting_message));
                this.owner.mainActivity.restartApp(true);
            }
    }

    /**
     * Stores the owning task and the dialog's item list; nothing is copied or checked here.
     */
    public OptionsApplyListener(MainActivity.QuickSettingsTask quickSettingsTask, ArrayList items1)
    {
        this.owner = quickSettingsTask;
        this.items = items1;
    }
}
