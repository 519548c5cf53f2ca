package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import app.callfilter.web.KeyBuilder;
import app.callfilter.web.PhoneNumberUtils2;
import concat.StringConcat;
import app.dialog.DialogUtils;
import format.TextBuilder;
import helpers.AutostartHelper;
import helpers.CacheHolder;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import join.TextJoiner;
import app.model.BackgroundSettingKeys;
import model.ColorEntry;
import model.DialRule;
import app.model.TextSettingKeys;
import app.model.ViewStyle;
import app.preference.ui.BackgroundCategoryPreference;
import ru.lanlaren.acontactnext.incallui.InCallPresenter;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import app.settings.AppSettings2;
import app.settings.ContactUtils;
import settings.DialModeClickListener;
import app.settings.ErrorLogger;
import settings.NegativeClickListener;
import app.settings.PreferenceFinder;
import text.SearchHighlighter;
import toast.ToastMaker;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;
import app.ui.ZoomablePopupLayout;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public Preference lastPreference;
    public ContactListFragment dialogHelper;
    public DialogsPreview backgroundImageHelper;
    public BackupImporter activityPreview;
    public ZoomablePopupLayout backupDialogHelper;
    public int firstIndex;
    public boolean changed = false;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Preferences preferences = Preferences.this;
            String tag = Preferences.TAG;
            preferences.updateDatabaseSummary();
        }
    };
    public List<DialRule> dialRules = null;
    public int[] selectedIndices = null;
    public int selectedIndex = -1;
    public HashSet<String> disabledPreferenceKeys = new HashSet<>();
    public boolean restoreInProgress = false;
    public String backupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (restoreInProgress) {
            return;
        }
        if (key == null) {
            return;
        }
        // Keys are dispatched by their hash first, then by their text
        int hash = PhoneNumberUtils2.computeHash(key);
        int index = 0;
        if (hash == -1250361747) {
            boolean[] accounts = ContactsDatabase.disabledAccounts;
            accounts[0] = prefs.getBoolean("disable_accounts_com_whatsapp", accounts[0]);
        } else {
            SharedPreferences.Editor editor = null;
            if (hash == 727592668) {
                CacheHolder.value = null;
                return;
            }
            if (hash == -242278938) {
                if (InCallPresenter.isACPEnabled(this)) {
                    boolean permissionsFlag = com.nabinbhandari.android.permissions.a_2.a;
                    if (!((NotificationManager) getSystemService("notification")).isNotificationPolicyAccessGranted()) {
                        DialogUtils.showDialog(this, myApplication.currentTheme,
                                ru.lanlaren.acontactnextdonateedition.R.string.permissions_request_title,
                                ru.lanlaren.acontactnextdonateedition.R.string.notification_policy_access_premission_request_notification,
                                ru.lanlaren.acontactnextdonateedition.R.string.allow,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                com.nabinbhandari.android.permissions.a_2.p(Preferences.this);
                            }
                        }, android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        return;
                    }
                }
                return;
            }
            if (hash == 989262995) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[1] = prefs.getBoolean("disable_accounts_com_whatsapp_w4b", accounts[1]);
            } else if (hash == 667125022) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[2] = prefs.getBoolean("disable_accounts_com_viber_voip", accounts[2]);
            } else if (hash == 571288109) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[3] = prefs.getBoolean("disable_accounts_org_telegram_messenger", accounts[3]);
            } else if (hash == 1529677467) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[4] = prefs.getBoolean("disable_accounts_com_skype_raider", accounts[4]);
            } else if (hash == -1639204908) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[5] = prefs.getBoolean("disable_accounts_com_google_android_apps_tachyon", accounts[5]);
            } else if (hash == -642602583) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[6] = prefs.getBoolean("disable_accounts_com_zadarma_sip_account_type", accounts[6]);
            } else if (hash == 1651967790) {
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[7] = prefs.getBoolean("disable_accounts_com_vkontakte_account", accounts[7]);
            } else {
                if (hash != -1759412669) {
                    if (!key.equals("incallui_incoming_call_tts_enabled")
                            && !key.equals("incallui_incoming_call_tts_disabled_speaker")) {
                        if (!key.equals("oci_block_by_rating") && !key.equals("oci_block_everything_except_contacts")
                                && !key.equals("incallui_enable_own_incallui")) {
                            if (hash == 140150442) {
                                updateUpdatesPreferences();
                                return;
                            }
                            if (key.equals("application_launcher_in_status_bar")) {
                                boolean bool_set = prefs.getBoolean("application_launcher_in_status_bar", true);
                                try {
                                    Intent bc_intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                                    bc_intent.putExtra("command", bool_set ? "startforeground" : "stopforeground");
                                    sendBroadcast(bc_intent);
                                    return;
                                } catch (Exception ex) {
                                    ErrorLogger.log(ex, TextBuilder.of("application_launcher_in_status_bar: "), 'e', false,
                                            "Preferences");
                                    return;
                                }
                            }
                            if (key.equals("application_launcher_minimum_notification_priority")) {
                                if (Build.VERSION.SDK_INT < 26) {
                                    sendSettingsBroadcast();
                                }
                                return;
                            }
                            if (key.equals("pref_language")) {
                                ToastMaker.makeText(this,
                                        getString(ru.lanlaren.acontactnextdonateedition.R.string.please_wait_language_changing),
                                        0).toast.show();
                                myApplication myApp = (myApplication) getApplication();
                                SharedPreferences sharedPref = null;
                                try {
                                    sharedPref = PreferenceManager.getDefaultSharedPreferences(myApp);
                                } catch (Exception ex) {}
                                Configuration config = myApp.getBaseContext().getResources()
                                        .getConfiguration();
                                if (myApp.locale != null) {
                                    myApp.locale = null;
                                }
                                String lang;
                                if (sharedPref != null) {
                                    lang = sharedPref.getString("pref_language", "System");
                                } else {
                                    lang = "System";
                                }
                                if ("System".equals(lang)) {
                                    lang = myApplication.languageCode;
                                }
                                if (!"System".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                                    Locale.setDefault(myApp.locale = new Locale(lang));
                                    myApplication.countryCode = myApp.locale.getCountry();
                                    myApplication.languageName = myApp.locale.getLanguage();
                                    config.setLocale(myApp.locale);
                                    myApp.createConfigurationContext(config);
                                    myApp.getBaseContext().getResources()
                                            .updateConfiguration(config,
                                            myApp.getBaseContext().getResources().getDisplayMetrics());
                                    myApp.applyLocale(myApp.locale);
                                } else {
                                    myApplication.countryCode = config.locale.getCountry();
                                    myApplication.languageName = config.locale.getLanguage();
                                    myApp.applyLocale(config.locale);
                                }
                                MainActivity.callInProgress = true;
                                finish();
                                return;
                            }
                            if (key.equals("dial_mode")) {
                                AGCheckboxPreference call_btn_2 = (AGCheckboxPreference) findPreference("add_2_call_buttons_in_phones_list");
                                boolean old_chk_state = call_btn_2.isChecked();
                                ListPreference cmp_vw_mode_num_call_btn_lst = (ListPreference) findPreference("compact_view_mode_numbers_of_call_button");
                                String old_mode_num = cmp_vw_mode_num_call_btn_lst.getValue();
                                boolean three_modes = ((ListPreference) findPreference("dial_mode")).getValue().equals("3");
                                AlertDialog.Builder bldr = new AlertDialog.Builder(this);
                                String message = TextJoiner.join(TextJoiner.join(TextJoiner.join(StringConcat.concat(TextJoiner.join(TextJoiner.join(TextJoiner.join(StringConcat.concat(getString(ru.lanlaren.acontactnextdonateedition.R.string.do_you_want_to_set_default_values_of_linked_options),
                                        "\n\n"), "1. \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.add_2_call_buttons_in_phones_list_title))
                                        .append("\"\n").toString(), "    = ")
                                        .append(getString(three_modes ? ru.lanlaren.acontactnextdonateedition.R.string.enable
                                        : ru.lanlaren.acontactnextdonateedition.R.string.disable)).append("\n").toString(),
                                        "(\"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.pref_screen_user_interface))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.listview_title))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.lists_of_main_modes_title))
                                        .append("\")\n").toString(), "\n"), "2. \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.compact_view_mode_numbers_call_button_title))
                                        .append("\"\n").toString(), "    = ")
                                        .append(getString(three_modes ? ru.lanlaren.acontactnextdonateedition.R.string.two_buttons
                                        : ru.lanlaren.acontactnextdonateedition.R.string.one_button)).append("\n").toString(),
                                        "(\"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.pref_screen_user_interface))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_menu_settings_title))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.compact_view_mode_category))
                                        .append("\")").toString();
                                bldr.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.dial_mode_title)
                                        .setMessage(message).setCancelable(false)
                                        .setPositiveButton(android.R.string.yes,
                                        new DialModeClickListener(this, three_modes, old_mode_num, cmp_vw_mode_num_call_btn_lst, old_chk_state, call_btn_2))
                                        .setNegativeButton(android.R.string.no, new NegativeClickListener(this));
                                AlertDialog alert = bldr.create();
                                alert.show();
                                myApplication.currentTheme.applyDialogStyle(alert, true);
                                return;
                            }
                            if (key.equals("disable_dualsim_support")) {
                                showLinkedOptionsDialog(0);
                                return;
                            }
                            if (key.equals("compact_view_mode_numbers_of_call_button")) {
                                showLinkedOptionsDialog(1);
                                return;
                            }
                            if (key.equals("add_2_call_buttons_in_phones_list")) {
                                showLinkedOptionsDialog(2);
                                return;
                            }
                            if (key.equals("manual_insert_spaces_between_words")) {
                                boolean bool = prefs.getBoolean("manual_insert_spaces_between_words", true);
                                findPreference("zero_as_space_for_text_fields").setEnabled(bool);
                                findPreference("rotate_query_when_search").setEnabled(!bool);
                                return;
                            }
                            if (key.equals("screen_orientation_mode")) {
                                ContactUtils.setActivityOrientation(this,
                                        myApplication.screenOrientationMode = Integer.parseInt(prefs.getString("screen_orientation_mode",
                                        "0")));
                                return;
                            }
                            if (key.startsWith("font_")) {
                                SearchHighlighter reader = TextSettingKeys.parseKey(key);
                                if (reader != null && myApplication.defaultTheme.viewStyles.containsKey(reader.tag)) {
                                    ViewStyle header = myApplication.defaultTheme.viewStyles.get(reader.tag);
                                    header.readPreference(prefs, reader.spanStyle);
                                    MainActivity.needsMenuRefresh = true;
                                    int property = reader.spanStyle;
                                    StringBuilder builder;
                                    if (property != 24) {
                                        if (property == 26) {
                                            updateFontBackgroundPreferences(reader.tag);
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                            return;
                                        }
                                        if (property == 25 || property == 28 || property == 29) {
                                            refreshPreference(reader.tag, "_backgroundtype");
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                            return;
                                        }
                                        if (property == 41) {
                                            if (header.styleType >= 5) {
                                                return;
                                            }
                                            updateFontBackgroundPreferences(reader.tag);
                                            builder = new StringBuilder();
                                        } else {
                                            if (property != 35) {
                                                if (property >= 36 && property <= 40) {
                                                    String tag = reader.tag;
                                                    property -= 35;
                                                    applyIconPreference(key, tag, property);
                                                    int changedProperty = reader.spanStyle;
                                                    if (changedProperty >= 39 && changedProperty <= 40) {
                                                        setBackgroundEnabled(reader.tag, true);
                                                        return;
                                                    }
                                                    if (changedProperty == 36) {
                                                        setTypeEnabled(reader.tag, true);
                                                    } else if (changedProperty >= 37 && changedProperty <= 38) {
                                                        setIconEnabled(reader.tag, true);
                                                    }
                                                } else {
                                                    if (property != 22) {
                                                        if (property != 30) {
                                                            if (property == 2 && header.styleType == 5) {
                                                                applyFontIconUpdate(null, reader.tag, true);
                                                            }
                                                            return;
                                                        }
                                                        if (header.styleType != 5) {
                                                            return;
                                                        }
                                                        applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_gi"), reader.tag, 4);
                                                        applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_gi"), reader.tag, 5);
                                                        setBackgroundEnabled(reader.tag, true);
                                                        return;
                                                    }
                                                    int styleType = header.styleType;
                                                    if (styleType < 5 || styleType == 7) {
                                                        return;
                                                    }
                                                    applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_icn"), reader.tag, 2);
                                                    applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_icn"), reader.tag, 3);
                                                    setIconEnabled(reader.tag, true);
                                                }
                                                updateScreenThemeIcon(null, reader.tag, true);
                                                return;
                                            }
                                            int styleType = header.styleType;
                                            if (styleType >= 5) {
                                                if (styleType == 7) {
                                                    return;
                                                }
                                                applyIconPreference(key, reader.tag, 0);
                                                setTypeEnabled(reader.tag, true);
                                                updateScreenThemeIcon(null, reader.tag, true);
                                                return;
                                            }
                                            updateFontBackgroundPreferences(reader.tag);
                                            builder = new StringBuilder();
                                        }
                                    } else {
                                        int styleType = header.styleType;
                                        if (styleType >= 5) {
                                            if (styleType != 7) {
                                                applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_bg"), reader.tag, 0);
                                                applyIconPreference(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_bg"), reader.tag, 1);
                                                setTypeEnabled(reader.tag, true);
                                                updateScreenThemeIcon(null, reader.tag, true);
                                            }
                                            return;
                                        }
                                        updateFontBackgroundPreferences(reader.tag);
                                        builder = new StringBuilder();
                                    }
                                    applyIconPreference(KeyBuilder.buildKey(builder, reader.tag, "_normal_bg"), reader.tag, 0);
                                }
                                return;
                            }
                            if (key.startsWith("cbs_")) {
                                SearchHighlighter reader = BackgroundSettingKeys.parseKey(key);
                                if (reader != null && myApplication.defaultTheme.styleCache.contains(reader.tag)) {
                                    myApplication.defaultTheme.styleCache.get(reader.tag).readPreference(prefs, reader.spanStyle);
                                    int property = reader.spanStyle;
                                    StringBuilder builder;
                                    if (property == 0) {
                                        updateBackgroundPreferences(reader.tag);
                                        updateDependentPreferences(reader.tag);
                                        builder = new StringBuilder();
                                        applyPreferenceByKey(KeyBuilder.buildKey(builder, reader.tag, "_png_background"), reader.tag, true);
                                    } else if (property != 1 && property != 19) {
                                        if (property != 2) {
                                            if (property == 14) {
                                                updateBackgroundPreferences(reader.tag);
                                                refreshPreference(reader.tag, "_basebackgroundgradient");
                                            } else if (property >= 9 && property <= 13) {
                                                updateBackgroundPreferences(reader.tag);
                                            } else if (property >= 4 && property <= 6) {
                                                refreshPreference(reader.tag, "_backgroundtype");
                                                refreshPreference(reader.tag, "_backgroundgradient");
                                            } else if (property >= 16 && property <= 18) {
                                                refreshPreference(reader.tag, "_basebackgroundtype");
                                                refreshPreference(reader.tag, "_basebackgroundgradient");
                                            }
                                        } else {
                                            updateBackgroundPreferences(reader.tag);
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                        }
                                    } else {
                                        updateBackgroundPreferences(reader.tag);
                                        builder = new StringBuilder();
                                        applyPreferenceByKey(KeyBuilder.buildKey(builder, reader.tag, "_png_background"), reader.tag, true);
                                    }
                                    applyPreferenceByKey(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_change_background"), reader.tag, false);
                                    String tag = reader.tag;
                                    Preference pref = getPreferenceScreen().findPreference(tag);
                                    if (pref != null) {
                                        applyBackgroundIcon(pref, tag, false);
                                    }
                                    ZoomablePopupLayout popupLayout = backupDialogHelper;
                                    if (popupLayout != null) {
                                        popupLayout.setGravityByName(reader.tag);
                                        return;
                                    }
                                }
                                return;
                            }
                            ContactListFragment helper;
                            if (!key.startsWith("clr_")) {
                                if (key.equals("format_number_rules_type")) {
                                    if (prefs.getString("format_number_rules_type", "3").equals("3")) {
                                        findPreference("format_number_rules_dialog").setEnabled(true);
                                        return;
                                    }
                                    findPreference("format_number_rules_dialog").setEnabled(false);
                                    return;
                                }
                                BackgroundCategoryPreference categoryPref;
                                Drawable drawable;
                                if (key.startsWith("sim_slot_")) {
                                    if (key.endsWith("_name")) {
                                        String sim_slot_tag = com.ibm.icu.impl.number.a_2.a(key, 5, 0);
                                        Preference pref = PreferenceFinder.findPreference(sim_slot_tag, "_category", this);
                                        if (pref != null) {
                                            pref.setTitle(prefs.getString(key,
                                                    TextBuilder.of("Slot ").append(sim_slot_tag.substring(9)).toString()));
                                        }
                                        return;
                                    }
                                    if (!key.endsWith("_color")) {
                                        return;
                                    }
                                    String sim_slot_tag = com.ibm.icu.impl.number.a_2.a(key, 6, 0);
                                    int clr_idx = Integer.parseInt(prefs.getString(sim_slot_tag + "_color", "0"));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables == null || clr_idx < 0 || clr_idx >= colorDrawables.length) {
                                        return;
                                    }
                                    categoryPref = (BackgroundCategoryPreference) PreferenceFinder.findPreference(sim_slot_tag, "_category", this);
                                    if (categoryPref == null) {
                                        return;
                                    }
                                    drawable = AppSettings2.colorDrawables[clr_idx];
                                    categoryPref.setBackground(drawable, index != 0);
                                    return;
                                }
                                if (key.startsWith("dualsim_sim")) {
                                    if (key.endsWith("_title")) {
                                        String sim_slot_tag = com.ibm.icu.impl.number.a_2.a(key, 6, 0);
                                        PreferenceFinder.findPreference(sim_slot_tag, "_category", this)
                                                .setTitle(prefs.getString(key,
                                                TextBuilder.of("SIM").append(sim_slot_tag.substring(11)).toString()));
                                        return;
                                    }
                                    if (!key.endsWith("_background_color")) {
                                        return;
                                    }
                                    String dual_sim_slot_tag = key.substring(0, key.length() - 17);
                                    if (dual_sim_slot_tag.substring(11).equals("3")) {
                                        // the third card's category is shown disabled while three cards are off
                                        index = !prefs.getBoolean("three_sim_cards", false) ? 1 : 0;
                                    }
                                    int clr_code = Integer.parseInt(prefs.getString(StringConcat.concat(dual_sim_slot_tag,
                                            "_background_color"), dual_sim_slot_tag.substring(11)));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables == null || clr_code < 0 || clr_code >= colorDrawables.length) {
                                        return;
                                    }
                                    categoryPref = (BackgroundCategoryPreference) PreferenceFinder.findPreference(dual_sim_slot_tag, "_category", this);
                                    drawable = AppSettings2.colorDrawables[clr_code];
                                    categoryPref.setBackground(drawable, index != 0);
                                    return;
                                }
                                if (key.equals("three_sim_cards")) {
                                    int clr_code = Integer.parseInt(prefs.getString("dualsim_sim3_background_color",
                                            "3"));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables != null && clr_code >= 0 && clr_code < colorDrawables.length) {
                                        ((BackgroundCategoryPreference) findPreference("dualsim_sim3_category"))
                                                .setBackground(AppSettings2.colorDrawables[clr_code], !prefs.getBoolean("three_sim_cards", false));
                                    }
                                    return;
                                }
                                if (key.equals("override_base_colors_of_theme")) {
                                    ContactListFragment listFragment = this.dialogHelper;
                                    if (listFragment != null) {
                                        listFragment.setGravityByName(key);
                                    }
                                    DialogsPreview dialogsPreview = backgroundImageHelper;
                                    if (dialogsPreview != null) {
                                        dialogsPreview.setGravityByName(key);
                                    }
                                    BackupImporter backupImporter = activityPreview;
                                    if (backupImporter != null) {
                                        backupImporter.applyKey(key);
                                    }
                                    boolean override_base_colors = myApplication.defaultTheme.overrideBaseColors;
                                    Preference pref = findPreference("select_user_theme_wo_settings");
                                    if (pref != null) {
                                        pref.setEnabled(!override_base_colors);
                                    }
                                    if (override_base_colors) {
                                        SharedPreferences prefsx = null;
                                        try {
                                            prefsx = PreferenceManager.getDefaultSharedPreferences(this);
                                        } catch (Exception ex) {}
                                        if (prefsx != null) {
                                            editor = prefsx.edit();
                                        }
                                        for (; index < myApplication.defaultTheme.colorEntries.size(); index++) {
                                            ColorEntry itm = myApplication.defaultTheme.colorEntries.get(index);
                                            String colorKey = itm.ID;
                                            int color = itm.color;
                                            if (editor != null) {
                                                editor.putInt(colorKey, color);
                                            }
                                        }
                                        if (editor != null) {
                                            editor.commit();
                                        }
                                        buildBaseColorsScreen(override_base_colors);
                                        MainActivity.callDialogShown = true;
                                        refreshThemeState();
                                    } else {
                                        for (String key1 : disabledPreferenceKeys) {
                                            Preference preference = findPreference(key1);
                                            if (preference != null) {
                                                preference.setEnabled(false);
                                            }
                                        }
                                    }
                                    updateTopMenuPreferences();
                                    return;
                                }
                                if (key.equals("bottom_menu_style_as_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("theme_colors_greyscaled")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("show_grid_on_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("top_menu_style_as_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("top_menu_mode")) {
                                    updateTopMenuModePreferences();
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else {
                                    if (key.equals("communication_channels_menu_mode")) {
                                        applyCommunicationChannelsMode();
                                        return;
                                    }
                                    if (key.equals("bottom_menu_mode")) {
                                        applyBottomMenuMode(true);
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else if (key.equals("listview_section_new_style")) {
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else if (key.equals("listview_section_divider_height")) {
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else {
                                        if (key.equals("buttons_background_use_gradient")) {
                                            ContactListFragment listFragment = this.dialogHelper;
                                            if (listFragment != null) {
                                                listFragment.setGravityByName(key);
                                            }
                                            DialogsPreview dialogsPreview = backgroundImageHelper;
                                            if (dialogsPreview != null) {
                                                dialogsPreview.setGravityByName(key);
                                            }
                                            updateDependentPreferences(key);
                                            return;
                                        }
                                        if (!key.equals("forms_background_rounded_edge")
                                                && !key.equals("transparent_status_bar")
                                                && !key.equals("invert_icons_color_for_main_screen")
                                                && !key.equals("invert_icons_color_for_other_screens")
                                                && !key.equals("transparent_navigation_bar")
                                                && !key.equals("transparent_navigation_bar_colored")
                                                && !key.equals("navigation_bar_above_content")) {
                                            if (hash != 890252560 && hash != 326726606 && hash != 1306845067
                                                    && hash != 308442475) {
                                                if (hash != 1967473762 && hash != -1552254479 && hash != 1481791182
                                                        && hash != -211972400 && hash != 1787045065 && hash != -230256531
                                                        && hash != -1554711309) {
                                                    if (key.startsWith("highlight_calls_") && (key.endsWith("_typeicon")
                                                            || key.endsWith("typeicon_color"))) {
                                                        applyCallTypeIconSettings(prefs, key);
                                                    }
                                                    return;
                                                }
                                                MainActivity.callInProgress = true;
                                                return;
                                            }
                                            helper = this.dialogHelper;
                                            if (helper == null) {
                                                return;
                                            }
                                        } else {
                                            helper = this.dialogHelper;
                                            if (helper == null) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                ZoomablePopupLayout popupLayout = backupDialogHelper;
                                if (popupLayout != null) {
                                    popupLayout.setGravityByName(key);
                                }
                                if (!key.equals("clr_theme_color_activity_backgroud")) {
                                    return;
                                }
                                helper = this.dialogHelper;
                                if (helper == null) {
                                    return;
                                }
                            }
                            helper.setGravityByName(key);
                            return;
                        }
                        AutostartHelper.applySettings(this);
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 25) {
                        AutostartHelper.openAutostartSettings(this);
                    }
                    return;
                }
                boolean[] accounts = ContactsDatabase.disabledAccounts;
                accounts[8] = prefs.getBoolean("disable_accounts_com_signal", accounts[8]);
            }
        }
        ContactsDatabase.saveAccountFlags();
        MainActivity.autoDial2 = true;
    }
}
