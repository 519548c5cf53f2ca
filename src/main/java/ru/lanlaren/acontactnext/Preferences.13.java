package ru.lanlaren.acontactnext;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlaren.android.filedialogs.FileDialogs;
import com.google.i18n.phonenumbers.prefixmapper.MappingFileProvider;
import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;
import com.google.i18n.phonenumbers.prefixmapper.PrefixFileReader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlSerializer;

import accounts.AccountIconLoader;
import accounts.LocalContactStore;
import accounttypes.Account2;
import accounttypes.AccountType;
import adapters.AccountSelectorAdapter;
import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import common.BackupPaths;
import common.ColumnValueList;
import app.settings.ContactUtils;
import app.settings.DeleteConfirmationDialog;
import common.DialogHelper;
import app.settings.ErrorLogger;
import app.callfilter.web.KeyBuilder;
import app.settings.LogCollector;
import common.NumberSuffix;
import app.settings.PreferenceLongClickListener;
import app.settings.PreferencesCallback;
import app.settings.PreferencesCancelListener;
import common.ResultMessage;
import common.ResultToast;
import common.ThemeFileListener;
import common.ThemeSettings;
import common.ThemeValueComparator;
import common.ValueAppender;
import app.settings.VcfImportListener;
import compat.ApiLevelCheck;
import dialogs.EditDialog;
import app.ui.FileChooserDialog;
import dialogs.ListDialog;
import dialogs.MessageDialog;
import dialogs.SelectionDialog;
import fragments.FragmentHelper;
import html.HtmlBuilder;
import joiners.TextJoiner;
import app.model.BackgroundSettings;
import app.model.BlockedNumberList;
import model.ColorEntry;
import app.model.ColorList;
import app.model.ContactGroup2;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import model.SettingsEntry;
import app.model.TextStyleGroup;
import app.model.ViewStyle;
import names.FileNames;
import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;
import paths.PathBuilder;
import pickers.PickerCallback;
import platform.ApiCheck;
import strings.BuilderText;
import app.callfilter.web.PhoneNumberUtils2;
import telephony.CallCapabilities;
import text.TextBuilder;
import toasts.ToastMaker;
import app.dialog.DialogUtils;
import app.files.AppUpdater;
import utils.FileUtils;
import app.files.PreferenceHelper;
import app.files.VcardShare;

import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnext.preferencecontrols.UnlimitedSummaryPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static String blockedNumbersFileName = "ru.lanlaren.acontactnext_blockednumbers.xml";
    public CharSequence[] themeEntries;
    public CharSequence[] themeEntryValues;
    public CharSequence[] fontEntries;
    public CharSequence[] fontEntryValues;
    public CharSequence[] iconsetEntries;
    public CharSequence[] iconsetEntryValues;
    public HashMap<Integer, HashMap<String, String>> sectionValues;
    public Preference lastPreference;
    public SelectionDialog selectionDialog;
    public MessageDialog messageDialog;
    public EditDialog editDialog;
    public ListDialog listDialog;
    public DBService dbService;
    public int firstIndex;
    public int dialogSlotCount;
    public int categoriesNumber;
    public int fourthCount;
    public boolean settingsChanged = false;
    public boolean serviceBound = false;
    public BroadcastReceiver ociResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Preferences.this.updateOciDbVersion();
        }
    };
    public List<SettingsEntry> settingsEntries = null;
    public String pendingKey = "";
    public int[] usedSIMSlots = null;
    public int selectedIndex = -1;
    public boolean dialogShown = false;
    public HashSet<String> changedKeys = new HashSet<>();
    public HashSet<String> colorSchemeKeys = new HashSet<>(Arrays.asList(new String[]{"cbs_application_main_screen",
            "cbs_application_main_contacts", "cbs_application_main_history", "cbs_application_main_favorites",
            "cbs_application_other_screens", "cbs_application_incallui"}));
    public String[] themeKeys = null;
    public String[] themeValues = null;
    public final int[] slotOrder = {3, 1, 5};
    public boolean restoreInProgress = false;
    public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public String callLogSlotsBackupFileName = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
    public String formattingRulesBackupFileName = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

    public class ChangeLogTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            return ((String[]) params)[0];
        }

        @Override
        public void onPostExecute(Object result) {
            String text = (String) result;
            if (text.length() > 0) {
                Preferences.this.runOnUiThread(new ChangeLogRunnable(this, text));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (((myApplication) getApplication()).locale != null) {
            Locale currentLanguage = ((myApplication) getApplication()).locale;
            Locale.setDefault(currentLanguage);
            Configuration currentConfiguration = new Configuration();
            currentConfiguration.setLocale(currentLanguage);
            createConfigurationContext(currentConfiguration);
            getBaseContext().getResources().updateConfiguration(currentConfiguration, getBaseContext().getResources().getDisplayMetrics());
        }
        setTheme(myApplication.themeResId);
        myApplication.applyTheme(this);
        ThemeSettings activeSettings = myApplication.activeSettings;
        if (activeSettings.monochromeTheme) {
            setTheme((activeSettings.monochromeMode < 2) ? R.style.monochrome_grey_light : R.style.monochrome_grey_dark);
        }
        this.firstIndex = Resources.getSystem().getIdentifier("up", "id", "android");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (ApiLevelCheck.supportsSystemBarColors()) {
            getWindow().setStatusBarColor(myApplication.activeSettings.statusBarColor);
            getWindow().setNavigationBarColor(myApplication.activeSettings.statusBarColor);
        }
        addPreferencesFromResource(R.xml.preferences);
        setupActionBar(getActionBar(), null, false);
        getListView().setBackgroundColor(myApplication.activeSettings.backgroundColor);
        int dividerColor = myApplication.activeSettings.dividerColor;
        getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{dividerColor, dividerColor, dividerColor}));
        getListView().setDividerHeight((int) (myApplication.density + 0.5));
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(myApplication.activeSettings.actionBarColor));
        getActionBar().setTitle(Html.fromHtml(TextBuilder.of("<font color='")
                .append(String.format("#%06X", Integer.valueOf(0xffffff & myApplication.activeSettings.actionBarTitleColor))).append("'>")
                .append(getString(R.string.action_settings)).append("</font>").toString()));
        int sdkInt = Build.VERSION.SDK_INT;
        getActionBar().setElevation(myApplication.density * 4.0F);
        ListView l = getListView();
        if (l != null) {
            l.setOnItemLongClickListener(new PreferenceLongClickListener(this));
        }
        AccountIconLoader.getInstance(this).preload();
        fillEntryArrays();
        Intent mIntent = getIntent();
        this.usedSIMSlots = mIntent.getIntArrayExtra("usedsimslots");
        boolean openShopOnStart = mIntent.getBooleanExtra("open_shop", false);
        getPreferenceScreen().findPreference("select_user_theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 1);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_user_theme_preferences_only").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 2);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_user_theme_wo_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 3);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("interface_settings_screen_mainmenu").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 0);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("cis_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.this.startActivityForResult(new Intent(Preferences.this, CISMainActivity.class), 108);
                return true;
            }
        });
        getPreferenceScreen().findPreference("oci_check_update_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DBService service = Preferences.this.dbService;
                if (service != null) {
                    CallDatabase callDatabase = service.callDatabase;
                    if (callDatabase != null) {
                        Toast toast1;
                        if (callDatabase.online) {
                            if (!DatabaseUpdater.running) {
                                if (DatabaseUpdater.isUpdateDue()) {
                                    DatabaseUpdater.getInstance(Preferences.this).startUpdate(false);
                                    toast1 = ToastMaker.makeText(Preferences.this, R.string.checking_for_updates, Toast.LENGTH_LONG);
                                } else {
                                    toast1 = ToastMaker.makeText(Preferences.this, R.string.oci_db_error_updated_less_hour_ago, Toast.LENGTH_LONG);
                                }
                            } else {
                                toast1 = ToastMaker.makeText(Preferences.this, R.string.wait_message, Toast.LENGTH_LONG);
                            }
                        } else {
                            toast1 = ToastMaker.makeText(Preferences.this, R.string.internet_connection_error, Toast.LENGTH_LONG);
                        }
                        ((ToastMaker) toast1).toast.show();
                    }
                }
                return true;
            }
        });
        Preference pref3f = getPreferenceScreen().findPreference("oci_reset_db");
        if (pref3f != null) {
            pref3f.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!DatabaseUpdater.running) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                        builder.setMessage(R.string.are_you_sure).setTitle(R.string.oci_reset_db_title).setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OciCache.getInstance(Preferences.this).reset();
                                Preferences.this.updateOciDbVersion();
                                ((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.done, Toast.LENGTH_LONG)).toast.show();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        myApplication.activeSettings.styleDialog(alert, true);
                    } else {
                        ((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.wait_message, Toast.LENGTH_LONG)).toast.show();
                    }
                    return true;
                }
            });
        }
        Preference pref3 = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("oci_db_version");
        if (pref3 != null) {
            updateOciDbVersion();
            pref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Preferences.this.updateOciDbVersion();
                    return true;
                }
            });
        }
        setupAdditionalPreferences();
        getPreferenceScreen().findPreference("mnp_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.this.startActivityForResult(new Intent(Preferences.this, MNPMainActivity.class), 109);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_bottom_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListPreference bottomMenuMode = (AGCPreferenceList) Preferences.this.getPreferenceScreen().findPreference("bottom_menu_mode");
                if (bottomMenuMode == null) {
                    return true;
                }
                int mode = Integer.valueOf(bottomMenuMode.getValue());
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", mode == 0 ? 1 : 4);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_top_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListPreference topMenuMode = (AGCPreferenceList) Preferences.this.getPreferenceScreen().findPreference("top_menu_mode");
                if (topMenuMode == null) {
                    return true;
                }
                int mode = Integer.valueOf(topMenuMode.getValue());
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", mode == 0 ? 2 : mode == 1 ? 9 : 10);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_dialpad_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 3);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_mainlist_contextmenu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 5);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_dialpad_contextmenu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 6);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_communications_channels_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                Preferences activity = Preferences.this;
                ListPreference channelsMenuMode = (AGCPreferenceList) activity.getPreferenceScreen().findPreference("communication_channels_menu_mode");
                int mode;
                if (channelsMenuMode != null) {
                    mode = Integer.valueOf(channelsMenuMode.getValue());
                } else {
                    SharedPreferences sharedPref = null;
                    try {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    } catch (Exception e) {
                    }
                    mode = Integer.parseInt(sharedPref != null ? sharedPref.getString("communication_channels_menu_mode", "1") : "1");
                }
                intent.putExtra("ordered_list_id", mode == 0 ? 7 : 12);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("ccl_order_and_visibility_of_displayed_channels").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 13);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("order_and_visibility_of_displayed_channels").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 14);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_listitem_main_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 8);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_incallui_screen_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 11);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_incallui_swith_buttons_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 15);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_contact_editor_mimetypes_create_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 16);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_contact_editor_mimetypes_edit_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 17);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("accounts_import_export_contacts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentHelper.show(Preferences.this.getFragmentManager(), true, Preferences.class, 1);
                return true;
            }
        });
        getPreferenceScreen().findPreference("recovering_deleted_contacts_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog selectFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            List accounts = AccountIconLoader.getInstance(Preferences.this).getAccounts(true);
                            int numAccounts = accounts.size();
                            if (numAccounts > 1) {
                                VcardImporter.showAccountDialog(Preferences.this, R.string.import_from_vcf_file, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which >= 0 && which < numAccounts) {
                                            dialog.dismiss();
                                            VcardImporter.importPending = true;
                                            VcardImporter.importUri = Uri.fromFile(new File(filename));
                                            VcardImporter.deleteAfterImport = PreferenceHelper.getBoolean(Preferences.this, "delete_vcard_file_after_recovering_deleted_contacts", true);
                                            VcardImporter.startImport(Preferences.this, (Account2) accounts.get(which));
                                        }
                                    }
                                }).show();
                            } else {
                                VcardImporter.importPending = true;
                                VcardImporter.importUri = Uri.fromFile(new File(filename));
                                VcardImporter.deleteAfterImport = PreferenceHelper.getBoolean(Preferences.this, "delete_vcard_file_after_recovering_deleted_contacts", true);
                                VcardImporter.startImport(Preferences.this, numAccounts == 1 ? (Account2) accounts.get(0) : null);
                            }
                        }
                    }, myApplication.activeSettings);
                    SharedPreferences sharedPref = null;
                    try {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                    } catch (Exception e) {
                    }
                    NullSafeEditor selectedDirectoryEditor = new NullSafeEditor(sharedPref);
                    String backupDirectory = VcardShare.getBackupDirectory();
                    SharedPreferences.Editor editor = selectedDirectoryEditor.editor;
                    if (editor != null) {
                        editor.putString("lastselecteddir_vcf", backupDirectory);
                    }
                    selectedDirectoryEditor.commit();
                    selectFileDialog.extension = ".vcf";
                    selectFileDialog.defaultName = "";
                    selectFileDialog.show(true);
                } else {
                    File directory = new File(VcardShare.getBackupDirectory());
                    if (directory.exists()) {
                        File[] files = directory.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return file.getName().toLowerCase().endsWith(".vcf");
                            }
                        });
                        String[] names = new String[files.length];
                        for (int i = 0; i < files.length; i++) {
                            names[i] = files[i].getName().substring(0, files[i].getName().length() - 4);
                        }
                        DialogUtils.showFileList(Preferences.this, R.string.recover_deleted_contacts,
                                names, myApplication.settings, new VcfImportListener(this, files));
                    }
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("recovering_deleted_contacts_from_file").setEnabled(VcardShare.hasBackupDirectory(this));
        getPreferenceScreen().findPreference("accounts_delete_all_contacts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LocalContactStore store = (LocalContactStore) AccountIconLoader.getInstance(Preferences.this);
                store.loadAccounts();
                List<Account2> accounts = store.accounts;
                if (accounts != null && accounts.size() > 0) {
                    AlertDialog.Builder selectAccountDialog = new AlertDialog.Builder(Preferences.this);
                    AccountSelectorAdapter accountListAdapter = new AccountSelectorAdapter(selectAccountDialog.getContext(),
                            com.android.contacts.common.util.a_2.a_3.ACCOUNTS_WITH_CONTACTS_CAN_DELETED);
                    accountListAdapter.itemLayout = R.layout.account_selector_list_item_condensed;
                    DialogInterface.OnClickListener selectAccountListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Preferences activity = Preferences.this;
                            Account2 account = accountListAdapter.accounts.get(which);
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle(R.string.delete_contacts)
                                    .setMessage(Html.fromHtml(TextBuilder.of("<b>")
                                    .append(activity.getString(R.string.delete_all_contacts_from_account))
                                    .append("</b><br>").append(account.getTitle(activity)).append("<br><br>")
                                    .append(activity.getString(R.string.are_you_sure))
                                    .toString())).setCancelable(false)
                                    .setPositiveButton(android.R.string.yes, new DeleteConfirmationDialog(activity, activity, account))
                                    .setNegativeButton(android.R.string.no, new PreferencesCancelListener(activity));
                            AlertDialog ad = alert.create();
                            ad.show();
                            myApplication.settings.styleDialog(ad, true);
                        }
                    };
                    selectAccountDialog.setTitle(Preferences.this.getString(R.string.delete_all_contacts_from_account));
                    selectAccountDialog.setSingleChoiceItems(accountListAdapter, 0, selectAccountListener);
                    AlertDialog ad = selectAccountDialog.create();
                    ad.show();
                    myApplication.activeSettings.styleListDialog(ad);
                } else {
                    ((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.noContacts, Toast.LENGTH_SHORT)).toast.show();
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("incallui_respond_via_sms_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.telecom.action.SHOW_RESPOND_VIA_SMS_SETTINGS");
                Preferences.this.startExternalActivity(intent);
                return true;
            }
        });
        getPreferenceScreen().findPreference("catalog_of_custom_themes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivityForResult(new Intent(a, ActivityCatalogCustomThemes.class), 102);
                return true;
            }
        });
        getPreferenceScreen().findPreference("catalog_of_custom_configurations").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivityForResult(new Intent(a, ActivityCatalogCustomConfigurations.class), 104);
                return true;
            }
        });
        getPreferenceScreen().findPreference("format_number_rules_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityFormattingRulesList.class));
                return true;
            }
        });
        CheckBoxPreference cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_contact_list_picture");
        cb.setIcon(myApplication.settings.contactListPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.selectPictureFile(myApplication.settings.contactListPicture, (Boolean) newValue, true, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_unknown_number_list_picture");
        cb.setIcon(myApplication.settings.unknownNumberListPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.selectPictureFile(myApplication.settings.unknownNumberListPicture, (Boolean) newValue, true, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_incallui_empty_contact_picture");
        cb.setIcon(myApplication.settings.incallEmptyContactPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.selectPictureFile(myApplication.settings.incallEmptyContactPicture, (Boolean) newValue, false, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_incallui_unknown_number_picture");
        cb.setIcon(myApplication.settings.incallUnknownNumberPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.selectPictureFile(myApplication.settings.incallUnknownNumberPicture, (Boolean) newValue, false, false, 2, 60);
                }
                return true;
            }
        });
        boolean videoCallSupported = (CallCapabilities.getCapabilities(this) & 1) != 0;
        if (!CallCapabilities.supportsCallWithNote(this)) {
            findPreference("additional_ways_to_call_phone_numbers_call_with_note").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_call_with_note").setEnabled(false);
        }
        if (!videoCallSupported) {
            findPreference("additional_ways_to_call_phone_numbers_video_call").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_video_call").setEnabled(false);
        }
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_skype").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_skype").setEnabled(false);
        }
        pm = getPackageManager();
        app_installed = false;
        try {
            pm.getPackageInfo("com.viber.voip", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_viber_out").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_viber_out").setEnabled(false);
        }
        pm = getPackageManager();
        app_installed = true;
        try {
            pm.getPackageInfo("com.zadarma.sip", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_zadarma").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_zadarma").setEnabled(false);
        }
        PreferenceScreen pc1 = (PreferenceScreen) getPreferenceScreen().findPreference("preference_screen_about");
        CheckBoxPreference pref_check_for_updates_title = new AGCheckboxPreference(this);
        pref_check_for_updates_title.setKey("about_check_for_updates_channel");
        pref_check_for_updates_title.setTitle(R.string.about_check_for_updates_channel_title);
        pref_check_for_updates_title.setSummary(R.string.about_check_for_updates_channel_summary);
        pref_check_for_updates_title.setDefaultValue(Boolean.FALSE);
        pc1.addPreference(pref_check_for_updates_title);
        Preference pref_check_for_updates_direct = new AGPreference(this);
        pref_check_for_updates_direct.setKey("about_check_for_updates_direct");
        pref_check_for_updates_direct.setTitle(R.string.check_for_updates);
        pref_check_for_updates_direct.setSummary(R.string.about_check_for_updates_direct_summary);
        pc1.addPreference(pref_check_for_updates_direct);
        Preference pref_check_for_updates_dm = new AGPreference(this);
        pref_check_for_updates_dm.setKey("about_check_for_updates_dm");
        pref_check_for_updates_dm.setTitle(R.string.check_for_updates);
        pref_check_for_updates_dm.setSummary(R.string.about_check_for_updates_dm_summary);
        pc1.addPreference(pref_check_for_updates_dm);
        getPreferenceScreen().findPreference("about_check_for_updates_direct").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ToastMaker.make(Preferences.this.getApplicationContext(), Preferences.this.getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).toast.show();
                new AppUpdater(Preferences.this, true, 28370).check();
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_check_for_updates_dm").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ToastMaker.make(Preferences.this.getApplicationContext(), Preferences.this.getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).toast.show();
                new AppUpdater(Preferences.this, false, 28370).check();
                return true;
            }
        });
        setupUpdatePreferences();
        getPreferenceScreen().findPreference("save_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.save_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String themeKey = ContactUtils.getThemesDirectory() + "/default.acn.theme.zip";
                        StringBuilder messageBuilder;
                        int titleRes;
                        String closingTag;
                        if (Preferences.this.saveTheme(Uri.fromFile(new File(themeKey)), false, true, false)) {
                            messageBuilder = TextBuilder.of("<h1>");
                            titleRes = R.string.operation_completed;
                            messageBuilder.append(Preferences.this.getString(R.string.operation_completed));
                            closingTag = "</h1>";
                        } else {
                            messageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                            titleRes = R.string.operation_failed;
                            messageBuilder.append(Preferences.this.getString(R.string.operation_failed));
                            closingTag = "</font></h1>";
                        }
                        StringBuilder message = messageBuilder.append(closingTag)
                                .append(Preferences.this.getString(R.string.save_the_current_themes_settings_summary))
                                .append("<br><br>");
                        ResultToast.create(Preferences.this, titleRes, message, Preferences.this, 1).toast.show();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.load_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.loadCurrentThemeSettings(-1, true);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reset_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.reset_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.resetCurrentThemeSettings(-1, true);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_current_theme_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.saveTheme(Uri.fromFile(new File(filename)), true, false, true);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.theme.zip";
                    saveFileDialog.defaultName = myApplication.currentThemeName;
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.theme.zip"}, myApplication.currentThemeName, null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.saveTheme(uri, true, false, true);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_custom_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(activity, "FileOpen", new ThemeFileListener(activity), myApplication.activeSettings);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(activity, 0, new String[]{".acn.theme.zip"}, "", null, new PreferencesCallback(activity));
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("day_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            PreferenceHelper.putString(Preferences.this, "day_theme_from_file_path", filename);
                            Preferences.this.getPreferenceScreen().findPreference("day_theme_from_file").setSummary(filename);
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.theme.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            File theme = new File(ContactUtils.getThemesDirectory() + "/day_theme.acn.theme.zip");
                            if (theme.exists()) {
                                theme.delete();
                            }
                            try {
                                FileUtils.copy(Preferences.this, uri, theme);
                            } catch (IOException ioe) {
                                ContactUtils.log('e', false, "Preferences", ioe.toString());
                            }
                            if (theme.exists()) {
                                PreferenceHelper.putString(Preferences.this, "day_theme_from_file_path", theme.getAbsolutePath());
                                Preferences.this.getPreferenceScreen().findPreference("day_theme_from_file").setSummary(theme.getAbsolutePath());
                            }
                        }
                    });
                }
                return true;
            }
        });
        String dayThemePath = PreferenceHelper.getString(this, "day_theme_from_file_path", null);
        if (!TextUtils.isEmpty(dayThemePath) && FileUtils.exists(dayThemePath)) {
            getPreferenceScreen().findPreference("day_theme_from_file").setSummary(dayThemePath);
        }
        getPreferenceScreen().findPreference("night_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            PreferenceHelper.putString(Preferences.this, "night_theme_from_file_path", filename);
                            Preferences.this.getPreferenceScreen().findPreference("night_theme_from_file").setSummary(filename);
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.theme.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            File theme = new File(ContactUtils.getThemesDirectory() + "/night_theme.acn.theme.zip");
                            if (theme.exists()) {
                                theme.delete();
                            }
                            try {
                                FileUtils.copy(Preferences.this, uri, theme);
                            } catch (IOException ioe) {
                                ContactUtils.log('e', false, "Preferences", ioe.toString());
                            }
                            if (theme.exists()) {
                                PreferenceHelper.putString(Preferences.this, "night_theme_from_file_path", theme.getAbsolutePath());
                                Preferences.this.getPreferenceScreen().findPreference("night_theme_from_file").setSummary(theme.getAbsolutePath());
                            }
                        }
                    });
                }
                return true;
            }
        });
        String nightThemePath = PreferenceHelper.getString(this, "night_theme_from_file_path", null);
        if (!TextUtils.isEmpty(nightThemePath) && FileUtils.exists(nightThemePath)) {
            getPreferenceScreen().findPreference("night_theme_from_file").setSummary(nightThemePath);
        }
        getPreferenceScreen().findPreference("export_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.exportSettings(Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.settings.zip";
                    saveFileDialog.defaultName = TextBuilder.of("AGContacts-").append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.settings.zip"},
                            TextBuilder.of("AGContacts-").append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date())).toString(),
                            null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.exportSettings(uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.this.importSettings(Uri.fromFile(f), false, false);
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.settings.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.settings.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.importSettings(uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_settings_patch_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importSettingsPatch(Preferences.this, Uri.fromFile(f), false, false);
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.patch.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.patch.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importSettingsPatch(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_current_configurations_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.saveConfiguration(Preferences.this, Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.config.zip";
                    saveFileDialog.defaultName = myApplication.currentConfigurationName;
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.config.zip"}, myApplication.currentConfigurationName, null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.saveConfiguration(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_configurations_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.this.loadConfiguration(Uri.fromFile(f));
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.config.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.config.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.loadConfiguration(uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("set_default_configuration").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                DialogHelper.setup(alert, R.string.set_default_configuration_title, R.string.set_configuration_query, false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Preferences.this.loadConfiguration(null);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_calllog_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportCallLog(Preferences.this, Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.callog.zip";
                    saveFileDialog.defaultName = TextBuilder.of("AGContacts-Callog-").append(Build.BRAND.replace(' ', '_')).append("-")
                            .append(Build.MODEL.replace(' ', '_')).append("-")
                            .append(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.callog.zip"},
                            TextBuilder.of("AGContacts-Callog-").append(Build.BRAND.replace(' ', '_')).append("-")
                            .append(Build.MODEL.replace(' ', '_')).append("-")
                            .append(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(new Date())).toString(), null,
                            new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportCallLog(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_callog_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                new RestoreBackupTask().execute(new Uri[]{Uri.fromFile(f)});
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.callog.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.callog.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            new RestoreBackupTask().execute(new Uri[]{uri});
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("clear_all_cis_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // prompt before clear all cis cache
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.clear_all);
                alert.setMessage(R.string.are_you_sure);
                alert.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        CisDbHelper.getInstance(Preferences.this).clear();
                        CisDescription.resetCache(Preferences.this);
                    }
                });
                alert.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                myApplication.activeSettings.styleDialog(alertDialog, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_cis_cache_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportCisCache(Preferences.this, Uri.fromFile(new File(filename)), false);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".json";
                    saveFileDialog.defaultName = "cis_cache";
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".json"}, "cis_cache", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportCisCache(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_cis_cache_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importCisCache(Preferences.this, Uri.fromFile(f), false);
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".json";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".json"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importCisCache(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_reviews_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportReviews(Preferences.this, Uri.fromFile(new File(filename)), false);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".json";
                    saveFileDialog.defaultName = TextBuilder.of("reviews_").append(new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".json"},
                            TextBuilder.of("reviews_").append(new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date())).toString(),
                            null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportReviews(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_reviews_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importReviews(Preferences.this, Uri.fromFile(f), false);
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".json";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".json"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importReviews(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_other_theme_settings_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            KeyValueList kvList = new KeyValueList();
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            Map map = sharedPref != null ? sharedPref.getAll() : new HashMap<>();
                            PreferenceGroup currentTheme = (PreferenceGroup) Preferences.this.getPreferenceScreen().findPreference("customize_current_selected_theme");
                            boolean exportSuccessful = false;
                            Preferences.this.collectThemeValues(map, kvList, currentTheme, false);
                            String title = Preferences.this.getString(R.string.export_other_theme_settings_to_XML_file_summary);
                            Serializer serializer = new Persister();
                            File target = new File(filename);
                            String errorMessage;
                            try {
                                serializer.write(kvList, target);
                                errorMessage = "";
                                exportSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (exportSuccessful) {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, exportMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_completed, exportMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, exportMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_failed, exportMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.other.xml";
                    saveFileDialog.defaultName = "custom other";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_other_theme_settings_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.restoreInProgress = true;
                            String title = Preferences.this.getString(R.string.import_other_theme_settings_from_XML_file_summary);
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            String errorMessage;
                            boolean importSuccessful;
                            try {
                                KeyValueList kvList = serializer.read(KeyValueList.class, source);
                                for (int i = 0; i < kvList.list.size(); i++) {
                                    KeyValueEntry entry = kvList.list.get(i);
                                    Object itemValue = entry.itemValue;
                                    if (itemValue instanceof Boolean) {
                                        editor.putBoolean(entry.itemKey, (Boolean) itemValue);
                                    } else if (itemValue instanceof Float) {
                                        editor.putFloat(entry.itemKey, (Float) itemValue);
                                    } else if (itemValue instanceof Integer) {
                                        editor.putInt(entry.itemKey, (Integer) itemValue);
                                    } else if (itemValue instanceof Long) {
                                        editor.putLong(entry.itemKey, (Long) itemValue);
                                    } else if (itemValue instanceof String) {
                                        editor.putString(entry.itemKey, (String) itemValue);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                                importSuccessful = false;
                            }
                            if (importSuccessful) {
                                editor.commit();
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                ResultToast.create(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1).toast.show();
                                Preferences.this.finish();
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                ResultToast.create(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1).toast.show();
                            }
                            if (!importSuccessful) {
                                Preferences.this.restoreInProgress = false;
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.other.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removeCategoryFromScreen("preference_screen_key_27", "preferences_category_import_export_other_theme_settings_to_XML_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_custom_backgrounds_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportCustomBackgrounds(filename);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.grounds.xml";
                    saveFileDialog.defaultName = "custom backgrounds";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_custom_backgrounds_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            importCustomBackgrounds(filename);
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.grounds.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removeCategoryFromScreen("preference_screen_key_27", "preferences_category_import_export_custom_backgrounds_to_XML_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_custom_backgrounds_to_XML_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportCustomBackgrounds(filename);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.grounds.xml";
                    saveFileDialog.defaultName = "custom backgrounds";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_custom_backgrounds_from_XML_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            importCustomBackgrounds(filename);
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.grounds.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removeCategoryFromScreen("custom_backgrounds_settings_screen", "preference_category_key_5");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_base_colors_to_xml_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportBaseColors(filename);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.colors.xml";
                    saveFileDialog.defaultName = "custom colors";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_base_colors_from_xml_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            String title = Preferences.this.getString(R.string.import_base_colors_from_xml_file_summary);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            boolean importSuccessful = false;
                            String errorMessage;
                            try {
                                ColorList colorList = serializer.read(ColorList.class, source);
                                for (int i = 0; i < colorList.list.size(); i++) {
                                    ColorEntry sourceEntry = colorList.list.get(i);
                                    // make sure the color is allowed to be edited
                                    if (myApplication.settings.baseColors.containsKey(sourceEntry.ID)) {
                                        myApplication.settings.baseColors.get(sourceEntry.ID).color = sourceEntry.color;
                                        editor.putInt(sourceEntry.ID, sourceEntry.color);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                SharedPreferences.Editor sharedEditor = editor.editor;
                                if (sharedEditor != null) {
                                    sharedEditor.putBoolean("override_base_colors_of_theme", true);
                                }
                                CheckBoxPreference chbPref = (AGCheckboxPreference) Preferences.this.getPreferenceScreen().findPreference("override_base_colors_of_theme");
                                if (chbPref != null) {
                                    chbPref.setChecked(true);
                                }
                                editor.commit();
                                Preferences.this.updateBaseColorPreferences(true);
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.colors.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removeCategoryFromScreen("preference_screen_key_27", "preferences_category_import_export_base_colors_to_xml_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_fonts_and_sizes_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            TextStyleGroup styleGroup = new TextStyleGroup();
                            for (ViewStyle style : myApplication.settings.fontStyles.values()) {
                                styleGroup.list.add(new ViewStyle(style));
                            }
                            String title = Preferences.this.getString(R.string.export_fonts_and_sizes_to_XML_file_summary);
                            Serializer serializer = new Persister();
                            File target = new File(filename);
                            boolean exportSuccessful = false;
                            String errorMessage;
                            try {
                                serializer.write(styleGroup, target);
                                errorMessage = "";
                                exportSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (exportSuccessful) {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, exportMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_completed, exportMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, exportMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_failed, exportMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.fonts.xml";
                    saveFileDialog.defaultName = "custom fonts";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_fonts_and_sizes_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            String title = Preferences.this.getString(R.string.import_fonts_and_sizes_from_XML_file_summary);
                            NullSafePreferences sp = new NullSafePreferences(Preferences.this);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            boolean importSuccessful = false;
                            String errorMessage;
                            try {
                                TextStyleGroup styleGroup = serializer.read(TextStyleGroup.class, source);
                                for (int i = 0; i < styleGroup.list.size(); i++) {
                                    ViewStyle customStyle = styleGroup.list.get(i);
                                    // make sure the style is allowed to be edited
                                    if (myApplication.settings.fontStyles.containsKey(customStyle.preference_prefix)) {
                                        ViewStyle standardStyle = myApplication.settings.fontStyles.get(customStyle.preference_prefix);
                                        customStyle.original = new ViewStyle(standardStyle.original);
                                        customStyle.mergeWithOriginal(sp);
                                        customStyle.save(sp);
                                        PreferenceScreen mPS = (PreferenceScreen) Preferences.this.getPreferenceScreen().findPreference(customStyle.preference_prefix);
                                        mPS.removeAll();
                                        Preferences.this.buildFontScreen(mPS, customStyle.preference_prefix);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.fonts.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removeCategoryFromScreen("preference_screen_key_27", "preferences_category_import_export_fonts_and_sizes_to_XML_file");
        }
        getPreferenceScreen().findPreference("dialing_rules_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityDialRulesList.class));
                MainActivity.needsSearchRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("blocked_numbers_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityBlockedNumbers.class));
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_accounts_to_show").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogUtils.selectAccountsToShow(Preferences.this, Preferences.this.dbService, myApplication.activeSettings, null);
                return true;
            }
        });
        getPreferenceScreen().findPreference("store_or_send_logs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MainActivity.needsListRefresh = true;
                Preferences.this.finish();
                return true;
            }
        });
        getPreferenceScreen().findPreference("sync_with_android").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MainActivity.autoDial2 = true;
                Preferences.this.finish();
                return true;
            }
        });
        getPreferenceScreen().findPreference("monitor_and_send_logs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = Preferences.this;
                LogCollector lc = new LogCollector(context);
                String[] suCmd = {"su", "-c", null};
                if (context.getPackageManager().checkPermission("android.permission.READ_LOGS", "ru.lanlaren.acontactnextdonateedition") != PackageManager.PERMISSION_GRANTED) {
                    Log.e("LogCollector", "we do not have the READ_LOGS permission!");
                    Log.e("LogCollector", "Working around JellyBeans 'feature'...");
                    try {
                        suCmd[2] = String.format("pm grant %s android.permission.READ_LOGS", "ru.lanlaren.acontactnextdonateedition");
                        int res = Runtime.getRuntime().exec(suCmd).waitFor();
                        Log.e("LogCollector", "exec returned: " + res);
                        if (res != 0) {
                            Log.e("LogCollector", "failed to become root");
                        }
                    } catch (Exception ex) {
                        Log.e("LogCollector", "exec(): " + ex);
                        ToastMaker.make(lc.context, "Failed to obtain READ_LOGS permission", Toast.LENGTH_LONG).toast.show();
                    }
                } else {
                    Log.e("LogCollector", "we have the READ_LOGS permission already!");
                }
                ArrayList<String> consoleBuffer = new ArrayList<>();
                lc.collect(consoleBuffer, "long", null, new String[]{"*:V"});
                Log.e("LogCollector", TextBuilder.of("Lines counter: ").append(String.valueOf(consoleBuffer.size())).toString());
                String rt = lc.save("ru.lanlaren.acontactnextdonateedition_monitor.txt", consoleBuffer, true, "", false);
                int len = rt.length();
                ToastMaker.make(lc.context, len > 0 ? FileNames.join("Log saved to ", rt) : "Can't save log", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_www").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String summary = preference.getSummary().toString();
                String urlString = !summary.startsWith("http://") && !summary.startsWith("https://") ? FileNames.join("http://", summary) : summary;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_support_forum").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String summary = preference.getSummary().toString();
                String urlString = !summary.startsWith("http://") && !summary.startsWith("https://") ? FileNames.join("http://", summary) : summary;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_4pda").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String urlString = preference.getSummary().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String address = preference.getSummary().toString();
                String versionName = "";
                try {
                    versionName = Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException exinner) {
                }
                String subject = ContactUtils.getAppName(Preferences.this) + ", v" + versionName;
                Activity activity = Preferences.this;
                String[] addresses = {address};
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", addresses[0], null));
                intent.putExtra("android.intent.extra.EMAIL", addresses);
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                intent.putExtra("android.intent.extra.TEXT", "");
                boolean started = false;
                try {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.logcollector_sendlog)));
                    started = true;
                } catch (Exception exinner) {
                }
                if (!started) {
                    ContactUtils.sendEmail(Preferences.this, new String[]{address}, subject, "", null);
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.site.example/en_EN/?page_id=409"));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("rate_this_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String pname = Preferences.this.getPackageName();
                try {
                    Preferences.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pname)));
                } catch (ActivityNotFoundException exinner) {
                    Preferences.this.startExternalActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + pname)));
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("backup_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                activity.exportSettings(Uri.fromFile(new File(BackupPaths.build(new StringBuilder(), "/settings_backup", ".acn.settings.zip"))), false, true);
                if (new File(BackupPaths.build(new StringBuilder(), "/", "ru.lanlaren.acontactnext_preferences.xml")).exists()) {
                    activity.backupPreferencesFile(ContactUtils.getDataDirectory() + "/", "1.0");
                }
                Preferences.this.updateRestoreSettingsPreference();
                return true;
            }
        });
        (this.lastPreference = getPreferenceScreen().findPreference("restore_settings_file")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File zipFile = new File(BackupPaths.build(new StringBuilder(), "/settings_backup", ".acn.settings.zip"));
                if (zipFile.exists()) {
                    Preferences.this.importSettings(Uri.fromFile(zipFile), false, true);
                }
                return true;
            }
        });
        updateRestoreSettingsPreference();
        getPreferenceScreen().findPreference("reset_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.reset_settings_file_title).setMessage(Preferences.this.getString(R.string.reset_settings_file_message)).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Preferences activity = Preferences.this;
                        boolean success = true;
                        activity.restoreInProgress = true;
                        try {
                            File configurationFile = new File(PreferenceHelper.getPrefsFilePath(activity, "configuration2.xml"));
                            if (!configurationFile.exists()) {
                                if (!configurationFile.getParentFile().exists()) {
                                    configurationFile.getParentFile().mkdirs();
                                }
                                if (!configurationFile.exists()) {
                                    configurationFile.createNewFile();
                                }
                            }
                            // copy the default program preferences from raw resources
                            InputStream is = activity.getResources().openRawResource(R.raw.default_program_preferences);
                            FileOutputStream os = new FileOutputStream(configurationFile);
                            byte[] b = new byte[1024];
                            while (true) {
                                int numberOfBytesRead = is.read(b);
                                if (numberOfBytesRead == -1) {
                                    break;
                                }
                                os.write(b, 0, numberOfBytesRead);
                            }
                            os.close();
                            is.close();
                            PreferenceHelper.copyPreferences(NullSafePreferences.open(activity, "configuration2", 0), new NullSafePreferences(activity), true);
                            File themesFile = new File(PreferenceHelper.getPrefsFilePath(activity, "THEMES.xml"));
                            if (themesFile.exists()) {
                                themesFile.delete();
                            }
                            File simIdsFile = new File(PreferenceHelper.getPrefsFilePath(activity, "SIMIDs.xml"));
                            if (simIdsFile.exists()) {
                                simIdsFile.delete();
                            }
                            File cisFile = new File(PreferenceHelper.getPrefsFilePath(activity, "cis.xml"));
                            if (cisFile.exists()) {
                                cisFile.delete();
                            }
                            File mnpFile = new File(PreferenceHelper.getPrefsFilePath(activity, "mnp.xml"));
                            if (mnpFile.exists()) {
                                mnpFile.delete();
                            }
                            for (int ee = 0; ee < 6; ee++) {
                                File appWidStyleFile = new File(PreferenceHelper.getPrefsFilePath(activity, "contact_appwidget_style" + String.valueOf(ee) + ".xml"));
                                if (appWidStyleFile.exists()) {
                                    appWidStyleFile.delete();
                                }
                            }
                            if (activity.serviceBound) {
                                DBService service = activity.dbService;
                                if (service != null) {
                                    CallDatabase callDatabase = service.callDatabase;
                                    if (callDatabase != null) {
                                        callDatabase.deleteAllDialRules();
                                        MainActivity.needsSearchRefresh = true;
                                    }
                                }
                            }
                            activity.exportBlockedNumbers(new BlockedNumberList());
                            MainActivity.autoDial2 = true;
                            if (activity.serviceBound) {
                                DBService service = activity.dbService;
                                if (service != null) {
                                    CallDatabase callDatabase = service.callDatabase;
                                    if (callDatabase != null) {
                                        callDatabase.resetSimIds();
                                        MainActivity.autoDial2 = true;
                                    }
                                }
                            }
                            activity.clearCaches();
                            activity.applySettings(true, true);
                            activity.recreateScreen();
                        } catch (Exception ex) {
                            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            success = false;
                        }
                        if (!success) {
                            activity.restoreInProgress = false;
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("detect_possible_simid_columns").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                Preferences activity = Preferences.this;
                String resultsMessage = "";
                if (com.nabinbhandari.android.permissions.a_2.h(activity)) {
                    Cursor cursor = null;
                    String resultsText = "";
                    try {
                        cursor = activity.getContentResolver().query(myApplication.callLogUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int recordsCount = cursor.getCount();
                            int columnsSize = cursor.getColumnCount();
                            ArrayList<Integer> intS = new ArrayList<>();
                            ArrayList<String> txtS = new ArrayList<>();
                            ArrayList<String> humanReadableColumnName = new ArrayList<>();
                            // columns known not to hold a SIM id
                            HashSet<String> knownCLMNames = new HashSet<>();
                            for (String knownName : "|_id|raw_contact_id|add_for_all_users|post_dial_digits|contactid|voicemail_uri|isprivate|statNew|CallsStat_id|via_number|modified_time|last_modified|normalized_number|photo_uri|quick_messsage|duration_video|logtype|vtcall|contact_id|ring_count|formatted_number|lookup_uri|matched_number|name|numberlabel|numbertype|photo_id|countryiso|data_usage|date|duration|features|geocoded_location|is_read|limit|new|number|presentation|offset|transcription|type|"
                                    .toLowerCase().split("\\|")) {
                                if (knownName.length() > 0) {
                                    knownCLMNames.add(knownName);
                                }
                            }
                            for (int i = 0; i < columnsSize; i++) {
                                String columnName = "null";
                                String name = cursor.getColumnName(i);
                                if (name != null) {
                                    columnName = name;
                                }
                                humanReadableColumnName.add(columnName + " (" + activity.getColumnTypeName(cursor.getType(i)) + ") ");
                                if (!knownCLMNames.contains(columnName.toLowerCase())) {
                                    intS.add(Integer.valueOf(i));
                                    txtS.add(columnName);
                                }
                            }
                            if (intS.size() > 0) {
                                int size = intS.size();
                                ColumnValueList[] foundElements = new ColumnValueList[size];
                                boolean[] foundElementsState = new boolean[size];
                                for (int i = 0; i < size; i++) {
                                    foundElements[i] = new ColumnValueList(activity);
                                    foundElementsState[i] = true;
                                }
                                do {
                                    for (int p = 0; p < size; p++) {
                                        if (foundElementsState[p]) {
                                            int idx = intS.get(p);
                                            cursor.getType(idx);
                                            String val = cursor.getString(idx);
                                            if (val == null) {
                                                val = "null";
                                            }
                                            foundElements[p].add(val);
                                            if (foundElements[p].size() > 20) {
                                                foundElementsState[p] = false;
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                                cursor.moveToFirst();
                                // build results text
                                resultsText = "1. Possible Columns:\n";
                                int pseudo_id = 1;
                                for (int i = 0; i < size; i++) {
                                    int idx = intS.get(i);
                                    int type = cursor.getType(idx);
                                    resultsText = resultsText + "1." + String.valueOf(pseudo_id++) + ". ";
                                    if (foundElements[i].size() <= 1 || foundElements[i].size() > 10) {
                                        resultsText = resultsText + txtS.get(i) + " (" + activity.getColumnTypeName(type) + ") = " + String.valueOf(foundElements[i].size());
                                    } else {
                                        resultsText = resultsText + txtS.get(i) + " (" + activity.getColumnTypeName(type) + ") = " + String.valueOf(foundElements[i].size()) + "\n";
                                        Iterator iterator = foundElements[i].iterator();
                                        while (iterator.hasNext()) {
                                            resultsText = resultsText + (String) iterator.next() + ", ";
                                        }
                                        resultsText = resultsText.substring(0, resultsText.length() - 2);
                                    }
                                    resultsText = resultsText + "\n";
                                    if (idx >= 0 && idx < humanReadableColumnName.size()) {
                                        humanReadableColumnName.set(idx, humanReadableColumnName.get(idx) + "=" + String.valueOf(foundElements[i].size()));
                                    }
                                }
                            }
                            resultsText = resultsText + "\n2. Total CallLog records: " + String.valueOf(recordsCount) + "\n";
                            resultsText = resultsText + "\n3. All Columns:\n";
                            int pseudo_id = 1;
                            for (int i = 0; i < humanReadableColumnName.size(); i++) {
                                resultsText = resultsText + "3." + String.valueOf(pseudo_id++) + ". " + humanReadableColumnName.get(i) + "\n";
                            }
                            resultsMessage = resultsText + "\n";
                        }
                    } catch (Exception ex) {
                        resultsMessage = resultsText + "\n\n" + ex.toString() + "\n";
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (activity.serviceBound) {
                        DBService service = activity.dbService;
                        if (service != null && service.callDatabase != null) {
                            StringBuilder detectedBuilder = TextJoiner.begin(resultsMessage, "\n4. Current detected SIMID column: ");
                            CallDatabase callDatabase = activity.dbService.callDatabase;
                            String notDetected = "not detected";
                            String detectedColumn;
                            if (callDatabase.simIdColumnDetected) {
                                detectedColumn = ValueAppender.finish(callDatabase.simIdColumnType, new StringBuilder().append(callDatabase.simIdColumnName).append(" ("), ")");
                            } else {
                                detectedColumn = "not detected";
                            }
                            resultsMessage = BuilderText.finish(TextJoiner.begin(BuilderText.finish(detectedBuilder, detectedColumn, "\n"),
                                    "\n5. Current detected SIMID column values: "),
                                    activity.dbService.callDatabase.simIdColumnDetected ? new JSONObject(CallDatabase.simIdValues).toString() : notDetected, "\n");
                        }
                    }
                }
                StringBuilder messageBuilder = TextJoiner.begin(resultsMessage.length() == 0
                        ? Preferences.this.getString(R.string.msg_cant_detect_possible_simid_column)
                        : resultsMessage, "\n6. ")
                        .append(Preferences.this.getResources().getString(R.string.pref_title_unknown_dualsim_mode))
                        .append(": ");
                final String message = NumberSuffix.finish(MainActivity.unknownDualSimMode, messageBuilder);
                alert.setTitle(R.string.detect_possible_simid_columns_title).setMessage(message).setCancelable(false)
                        .setPositiveButton(R.string.logcollector_sendlog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.sendEmail("support@mail.example", "aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.copyToClipboard("aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.logcollector_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("show_info_about_all_accounts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                AccountIconLoader store = AccountIconLoader.getInstance(Preferences.this);
                List<Account2> accounts = store.getAccounts(false);
                StringBuilder builder = new StringBuilder();
                int index = 1;
                for (Account2 account : accounts) {
                    builder.append(index++);
                    builder.append(". Name='");
                    if (!TextUtils.isEmpty(account.name)) {
                        builder.append(account.name);
                    }
                    builder.append("', Type='");
                    if (!TextUtils.isEmpty(account.type)) {
                        builder.append(account.type);
                    }
                    builder.append("', DataSet='");
                    if (!TextUtils.isEmpty(account.dataSet)) {
                        builder.append(account.dataSet);
                    }
                    builder.append("', Title='");
                    String accountTitle = account.getTitle(Preferences.this);
                    if (!TextUtils.isEmpty(accountTitle)) {
                        builder.append(accountTitle);
                    }
                    builder.append("', Label='");
                    AccountType accountType = store.getAccountType(account.type, account.dataSet);
                    CharSequence label = accountType.getDisplayLabel(Preferences.this);
                    if (!TextUtils.isEmpty(label)) {
                        builder.append(label);
                    } else {
                        builder.append("Empty");
                    }
                    builder.append("', ContactsWritable='");
                    builder.append(accountType.areContactsWritable());
                    builder.append("', GroupMembershipEditable='");
                    builder.append(accountType.isGroupMembershipEditable());
                    builder.append("'\n\n");
                }
                final String message = builder.toString();
                alert.setTitle("Info about all accounts").setMessage(message).setCancelable(false)
                        .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.copyToClipboard("aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("decode_and_save_geocodingdb").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefixFileReader geocodingPrefixFileReader = new PrefixFileReader("/com/google/i18n/phonenumbers/geocoding/data/");
                MappingFileProvider mappingFileProvider = geocodingPrefixFileReader.getMappingFileProvider();
                String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/geocoding";
                ContactUtils.writeTextFile(FileNames.join(cachePath, "/config.txt"), mappingFileProvider.toConfigString(), true);
                // save files categorized by countrycode_langcode
                int counters = mappingFileProvider.getNumOfEntries();
                int[] countryCodes = mappingFileProvider.getCountryCallingCodes();
                List<Set<String>> succLangList = mappingFileProvider.getAvailableLanguages();
                for (int i = 0; i < counters; i++) {
                    String countryCode = String.valueOf(countryCodes[i]);
                    for (String langCode : new TreeSet<>(succLangList.get(i))) {
                        PhonePrefixMap phonePrefixMap = geocodingPrefixFileReader.readPhonePrefixMapFromFile(countryCode + "_" + langCode);
                        if (phonePrefixMap != null) {
                            ContactUtils.writeTextFile(PathBuilder.build(cachePath, "/", langCode, "/", countryCode).append(".txt").toString(), phonePrefixMap.toString(), true);
                        }
                    }
                }
                ToastMaker.make(Preferences.this, "Done", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("decode_and_save_carrierdb").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefixFileReader carrierPrefixFileReader = new PrefixFileReader("/com/google/i18n/phonenumbers/carrier/data/");
                MappingFileProvider mappingFileProvider = carrierPrefixFileReader.getMappingFileProvider();
                String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carrier";
                ContactUtils.writeTextFile(FileNames.join(cachePath, "/config.txt"), mappingFileProvider.toConfigString(), true);
                // save files categorized by countrycode_langcode
                int counters = mappingFileProvider.getNumOfEntries();
                int[] countryCodes = mappingFileProvider.getCountryCallingCodes();
                List<Set<String>> succLangList = mappingFileProvider.getAvailableLanguages();
                for (int i = 0; i < counters; i++) {
                    String countryCode = String.valueOf(countryCodes[i]);
                    for (String langCode : new TreeSet<>(succLangList.get(i))) {
                        PhonePrefixMap phonePrefixMap = carrierPrefixFileReader.readPhonePrefixMapFromFile(countryCode + "_" + langCode);
                        if (phonePrefixMap != null) {
                            ContactUtils.writeTextFile(PathBuilder.build(cachePath, "/", langCode, "/", countryCode).append(".txt").toString(), phonePrefixMap.toString(), true);
                        }
                    }
                }
                ToastMaker.make(Preferences.this, "Done", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ArrayList<String> list = new ArrayList<>();
                HashSet<Integer> iList = new HashSet<>();
                Preferences.this.collectPreferenceTree(list, Preferences.this.getPreferenceScreen(), "", 0, 0, iList);
                String filename = ContactUtils.writeLines(TextBuilder.of("agcontacts_preferences_tree_").append(myApplication.language).append(".txt").toString(), list, true);
                ToastMaker resultToast;
                if (filename.length() > 0) {
                    resultToast = ToastMaker.make(Preferences.this, Preferences.this.getString(R.string.saved_to) + filename, Toast.LENGTH_LONG);
                } else {
                    resultToast = ToastMaker.make(Preferences.this, Preferences.this.getString(R.string.cant_save), Toast.LENGTH_LONG);
                }
                resultToast.toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_theme_default_values").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                Serializer serializer = new Persister();
                InputStream source = activity.getResources().openRawResource(R.raw.theme_default_values);
                try {
                    KeyValueList keyValueList = serializer.read(KeyValueList.class, source);
                    Collections.sort(keyValueList.list, new ThemeValueComparator(activity));
                    KeyValueList target = new KeyValueList();
                    for (KeyValueEntry entry : keyValueList.list) {
                        target.list.add(entry);
                    }
                    serializer.write(target, new File(ContactUtils.getExportDirectory(activity), "agcontacts_theme_devault_values.xml"));
                } catch (Exception ex) {
                }
                ToastMaker.make(Preferences.this, "Exported to agcontacts_theme_devault_values.xml...", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_theme_options_list").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                ArrayList<String> list = new ArrayList<>();
                activity.collectThemeOptions((PreferenceGroup) activity.getPreferenceScreen().findPreference("customize_current_selected_theme"), list);
                Collections.sort(list);
                ContactUtils.writeLines("agcontacts_theme_options_list.xml", list, true);
                ToastMaker.make(Preferences.this, "Exported to agcontacts_theme_options_list.xml...", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree_xml").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String result;
                try {
                    File XMLFile = new File(ContactUtils.getExportDirectory(Preferences.this), "agcontacts_preferences_tree_" + myApplication.language + ".xml");
                    if (!XMLFile.getParentFile().exists()) {
                        XMLFile.getParentFile().mkdirs();
                    }
                    if (XMLFile.exists()) {
                        XMLFile.delete();
                    }
                    if (!XMLFile.exists()) {
                        XMLFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(XMLFile);
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag("", "Settings");
                    serializer.attribute("", "title", Preferences.this.getString(R.string.action_settings));
                    serializer.attribute("", "product", Preferences.this.getString(R.string.app_name));
                    serializer.attribute("", "version", Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName);
                    serializer.attribute("", "country", myApplication.country);
                    serializer.attribute("", "language", myApplication.language);
                    Preferences.countPreferences(Preferences.this);
                    serializer.attribute("", "screensNumber", String.valueOf(Preferences.this.dialogSlotCount));
                    serializer.attribute("", "categoriesNumber", String.valueOf(Preferences.this.categoriesNumber));
                    serializer.attribute("", "optionsNumber", String.valueOf(Preferences.this.fourthCount));
                    Preferences activity = Preferences.this;
                    serializer.attribute("", "totalItemsNumber", String.valueOf(activity.dialogSlotCount + activity.categoriesNumber + activity.fourthCount));
                    serializer.attribute("", "settingsVersion", "7.09.09");
                    serializer.attribute("", "fileVersion", "1.0");
                    activity.writePreferencesXml(activity.getPreferenceScreen(), serializer);
                    serializer.endTag("", "Settings");
                    serializer.endDocument();
                    serializer.flush();
                    fos.write(writer.toString().getBytes());
                    fos.close();
                    result = Preferences.this.getString(R.string.saved_to) + XMLFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalArgumentException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalStateException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IOException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (Exception e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                }
                ToastMaker.make(Preferences.this, result, Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree_named_xml").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String result;
                try {
                    File XMLFile = new File(ContactUtils.getExportDirectory(Preferences.this), "agcontacts_preferences_tree_named_" + myApplication.language + ".xml");
                    if (!XMLFile.getParentFile().exists()) {
                        XMLFile.getParentFile().mkdirs();
                    }
                    if (XMLFile.exists()) {
                        XMLFile.delete();
                    }
                    if (!XMLFile.exists()) {
                        XMLFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(XMLFile);
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag("", PhoneNumberUtils2.toXmlTagName(Preferences.this.getString(R.string.action_settings)));
                    serializer.attribute("", "type", "PreferenceScreen");
                    serializer.attribute("", "product", Preferences.this.getString(R.string.app_name));
                    serializer.attribute("", "version", Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName);
                    serializer.attribute("", "country", myApplication.country);
                    serializer.attribute("", "language", myApplication.language);
                    Preferences.countPreferences(Preferences.this);
                    serializer.attribute("", "screensNumber", String.valueOf(Preferences.this.dialogSlotCount));
                    serializer.attribute("", "categoriesNumber", String.valueOf(Preferences.this.categoriesNumber));
                    serializer.attribute("", "optionsNumber", String.valueOf(Preferences.this.fourthCount));
                    Preferences activity = Preferences.this;
                    serializer.attribute("", "totalItemsNumber", String.valueOf(activity.dialogSlotCount + activity.categoriesNumber + activity.fourthCount));
                    serializer.attribute("", "settingsVersion", "7.09.09");
                    serializer.attribute("", "fileVersion", "1.0");
                    activity.writeNamedPreferencesXml(activity.getPreferenceScreen(), serializer);
                    serializer.endTag("", PhoneNumberUtils2.toXmlTagName(Preferences.this.getString(R.string.action_settings)));
                    serializer.endDocument();
                    serializer.flush();
                    fos.write(writer.toString().getBytes());
                    fos.close();
                    result = Preferences.this.getString(R.string.saved_to) + XMLFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalArgumentException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalStateException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IOException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (Exception e) {
                    result = e.getMessage();
                    ContactUtils.log('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                }
                ToastMaker.make(Preferences.this, result, Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("detect_possible_missed_calls_columns").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                Preferences activity = Preferences.this;
                String resultsMessage = "";
                if (com.nabinbhandari.android.permissions.a_2.h(activity)) {
                    Cursor cursor = null;
                    try {
                        cursor = activity.getContentResolver().query(myApplication.callLogUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.getCount();
                            int columnsSize = cursor.getColumnCount();
                            ArrayList<Integer> intS = new ArrayList<>();
                            ArrayList<String> txtS = new ArrayList<>();
                            for (int i = 0; i < columnsSize; i++) {
                                String columnName = cursor.getColumnName(i);
                                // only unknown integer columns may flag missed calls
                                boolean candidate = !"|_id|isprivate|moduletype|raw_contact_id|modified_time|quick_messsage|duration_video|logtype|vtcall|contact_id|ring_count|formatted_number|lookup_uri|matched_number|name|numberlabel|numbertype|photo_id|countryiso|data_usage|date|duration|features|geocoded_location|is_read|limit|new|number|presentation|offset|transcription|type|"
                                        .contains("|" + columnName + "|");
                                if (candidate && cursor.getType(i) != Cursor.FIELD_TYPE_INTEGER) {
                                    candidate = false;
                                }
                                if (candidate) {
                                    intS.add(Integer.valueOf(i));
                                    txtS.add(columnName);
                                }
                            }
                            if (intS.size() > 0) {
                                int size = intS.size();
                                boolean[] foundElementsState = new boolean[size];
                                for (int i = 0; i < size; i++) {
                                    foundElementsState[i] = true;
                                }
                                do {
                                    for (int p = 0; p < size; p++) {
                                        if (foundElementsState[p]) {
                                            int idx = intS.get(p);
                                            if (cursor.isNull(idx)) {
                                                foundElementsState[p] = false;
                                            } else {
                                                int value = cursor.getInt(idx);
                                                if (value != 0 && value != 1) {
                                                    foundElementsState[p] = false;
                                                }
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                                cursor.moveToFirst();
                                for (int i = 0; i < size; i++) {
                                    if (foundElementsState[i]) {
                                        resultsMessage = resultsMessage + txtS.get(i);
                                        resultsMessage = resultsMessage + "\n";
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ContactUtils.log('e', false, "Preferences", "Preferences " + ex.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (resultsMessage.length() == 0) {
                    resultsMessage = Preferences.this.getString(R.string.msg_cant_detect_possible_simid_column);
                }
                final String message = resultsMessage;
                alert.setTitle(R.string.detect_possible_missed_calls_columns_title).setMessage(resultsMessage).setCancelable(false)
                        .setPositiveButton(R.string.logcollector_sendlog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.sendEmail("support@mail.example", "aContact Next Detect Possible Column of Missed Calls",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.logcollector_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_program_change_log").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new ChangeLogTask().execute(new String[]{"1"});
                return true;
            }
        });
        if (sdkInt >= 26) {
            updateNotificationPriority(false);
            getPreferenceScreen().findPreference("application_launcher_minimum_notification_priority").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", Preferences.this.getPackageName());
                    intent.putExtra("android.provider.extra.CHANNEL_ID", "defaut");
                    try {
                        Preferences.this.startActivityForResult(intent, 105);
                    } catch (Exception exinner) {
                    }
                    return true;
                }
            });
        }
        getPreferenceScreen().findPreference("application_launcher_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, NotificationAppLauncherPreferences.class);
                try {
                    Preferences.this.startActivityForResult(intent, 105);
                } catch (Exception exinner) {
                }
                return true;
            }
        });
        updateBatteryOptimizationSummary();
        getPreferenceScreen().findPreference("battery_optimization").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Preferences.this.isIgnoringBatteryOptimizations()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                    String msg = Preferences.this.getString(R.string.startup_battery_optimization_message_basis) + " "
                            + Preferences.this.getString(R.string.startup_battery_optimization_message_summury) + "\n\n"
                            + Preferences.this.getString(R.string.startup_battery_optimization_message_query);
                    alert.setTitle(R.string.startup_battery_optimization).setMessage(msg).setCancelable(false)
                            .setPositiveButton(R.string.startup_battery_optimization_disable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                            intent.setData(Uri.parse(TextBuilder.of("package:").append(Preferences.this.getPackageName()).toString()));
                            Preferences.this.startExternalActivityForResult(intent, 107);
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Preferences.this.updateBatteryOptimizationSummary();
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = alert.create();
                    ad.show();
                    myApplication.settings.styleDialog(ad, true);
                } else {
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    Preferences.this.startExternalActivityForResult(intent, 107);
                }
                return true;
            }
        });
        if (myApplication.selectedThemeId != myApplication.userThemeId) {
            removePreferenceFromCategory("select_theme_category", "select_user_theme");
        }
        int dualSimTestMode = MainActivity.dualSimTestMode;
        if (dualSimTestMode != 3 && dualSimTestMode != 4) {
            removePreferenceFromScreen("preferencescreen_dualsim_support", "use_mtk_sim_select_dialog");
        }
        if (MainActivity.dialingMode != 0) {
            SharedPreferences pref = null;
            try {
                pref = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception e) {
            }
            if (Integer.parseInt(pref != null ? pref.getString("dial_mode", "3") : "3") == 0) {
                removePreferenceFromScreen("preference_screen_before_calling", "autocreate_dial_rule_when_call");
            }
        } else {
            removePreferenceFromScreen("preference_screen_before_calling", "autocreate_dial_rule_when_call");
        }
        if (sdkInt >= 26) {
            removePreferenceFromCategory("preference_category_incallui_additional_settings", "incallui_defer_blocking_calls");
            if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                boolean hasSamsungSystemApp = false;
                for (ApplicationInfo ai : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && ai.packageName.startsWith("com.samsung.")) {
                        hasSamsungSystemApp = true;
                        break;
                    }
                }
                if (hasSamsungSystemApp) {
                    removePreferenceFromCategory("preference_category_incallui_additional_settings", "incallui_respond_via_sms_items");
                }
            }
        }
        if (Build.VERSION.SDK_INT > 28) {
            removePreferenceFromCategory("performance_optimization", "auto_run_application_in_background");
        }
        removePreferenceFromScreen("preferencescreen_dualsim_support", "dial_over_phone");
        removePreferenceFromScreen("preferencescreen_dualsim_support", "unknown_dualsim_test_modes");
        getPackageManager();
        getPackageManager();
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_theme_options_list");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_theme_default_values");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree_xml");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree_named_xml");
        removePreferenceFromScreen("pref_screen_service_and_support", "monitor_and_send_logs");
        removePreferenceFromScreen("pref_screen_service_and_support", "preference_category_staff_only");
        removePreferenceFromScreen("preference_screen_about", "rate_this_app");
        removePreferenceFromScreen("", "preference_screen_shop");
        if (ContactUtils.isMiui10OrLater() && ContactUtils.isIntentAvailable(this, ContactUtils.getMiuiAutostartIntent(this))
                && ContactUtils.isIntentAvailable(this, ContactUtils.getMiuiPowerIntent(this))) {
            getPreferenceScreen().findPreference("preference_miui10plus_optimization_1").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ContactUtils.openMiuiAutostart(Preferences.this, true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("preference_miui10plus_optimization_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ContactUtils.openMiuiPowerSettings(Preferences.this, true);
                    return true;
                }
            });
        } else {
            removePreferenceFromCategory("preference_category_miui10plus_optimization", "preference_miui10plus_optimization_1");
            removePreferenceFromCategory("preference_category_miui10plus_optimization", "preference_miui10plus_optimization_2");
            removePreferenceFromScreen("preference_screen_performance_settings", "preference_category_miui10plus_optimization");
        }
        if (ContactUtils.isEmui81() && ContactUtils.isIntentAvailable(this, ContactUtils.getEmuiProtectedAppsIntent())) {
            getPreferenceScreen().findPreference("preference_emui810_optimization").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = Preferences.this;
                    Intent intent = ContactUtils.getEmuiProtectedAppsIntent();
                    try {
                        context.startActivity(intent);
                    } catch (Exception exinner) {
                    }
                    return true;
                }
            });
        } else {
            removePreferenceFromCategory("preference_category_emui810_optimization", "preference_emui810_optimization");
            removePreferenceFromScreen("preference_screen_performance_settings", "preference_category_emui810_optimization");
        }
        getPreferenceScreen().findPreference("create_program_shortcuts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.pref_title_create_program_shortcuts)
                        .setMessage(Preferences.this.getResources().getString(R.string.pref_summury_create_program_shortcuts) + "?")
                        .setCancelable(false)
                        .setPositiveButton(Preferences.this.getString(R.string.classic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = null;
                        try {
                            sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                        } catch (Exception e) {
                        }
                        NullSafeEditor editor = new NullSafeEditor(sharedPref);
                        SharedPreferences.Editor sharedEditor = editor.editor;
                        if (sharedEditor != null) {
                            sharedEditor.putInt("create_program_shortcuts", 1);
                        }
                        editor.commit();
                        MainActivity.needsShortcutsCreation = true;
                        Preferences.this.finish();
                        dialog.cancel();
                    }
                }).setNeutralButton(Preferences.this.getString(R.string.circle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = null;
                        try {
                            sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                        } catch (Exception e) {
                        }
                        NullSafeEditor editor = new NullSafeEditor(sharedPref);
                        SharedPreferences.Editor sharedEditor = editor.editor;
                        if (sharedEditor != null) {
                            sharedEditor.putInt("create_program_shortcuts", 2);
                        }
                        editor.commit();
                        MainActivity.needsShortcutsCreation = true;
                        Preferences.this.finish();
                        dialog.cancel();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.activeSettings.styleDialog(ad, true);
                return true;
            }
        });
        try {
            Preference aboutName = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("about_name");
            aboutName.setTitle(ContactUtils.getAppName(this));
            aboutName.setSummary("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
        }
        try {
            ((UnlimitedSummaryPreference) getPreferenceScreen().findPreference("thanks_for_translation"))
                    .setSummary("\n" + getString(R.string.thanks_for_translation_summary) + "\n\n"
                    + getString(R.string.thanks_for_translation_users) + "\n\n");
            ((UnlimitedSummaryPreference) getPreferenceScreen().findPreference("thanks_for_help"))
                    .setSummary("\n" + getString(R.string.thanks_for_help_summary)
                    + "\n\n" + getString(R.string.thanks_for_help_users) + "\n\n"
                    + getString(R.string.thanks_for_help_end) + "\n\n");
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
        }
        setupLauncherIcon(LaunchContactsActivity.class.getName(), "visible_launcher_icon_contacts");
        setupLauncherIcon(LaunchHistoryActivity.class.getName(), "visible_launcher_icon_history");
        setupLauncherIcon(LaunchFavoritesActivity.class.getName(), "visible_launcher_icon_favorites");
        if (Build.VERSION.SDK_INT > 28) {
            removePreferenceFromScreen("preference_screen_before_calling", "force_mark_as_contacted");
        }
        if (myApplication.hasLimitedCallStates) {
            removePreferenceFromScreen("preference_screen_before_calling", "pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_alerting").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_alerting").setSummary(R.string.application_must_be_system);
            findPreference("debug_precise_call_state").setEnabled(false);
            findPreference("debug_precise_call_state").setSummary(R.string.application_must_be_system);
        } else if (myApplication.isSystemApp) {
            removePreferenceFromScreen("preference_screen_before_calling", "pseudo_recognition_of_outgoing_call_statuses");
        } else {
            findPreference("vibrate_when_outgoing_call_answered").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_alerting").setEnabled(false);
            findPreference("vibrate_when_incoming_call_rejected").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_rejected").setEnabled(false);
            findPreference("debug_precise_call_state").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_answered").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_alerting").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_incoming_call_rejected").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_rejected").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_busy").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_cancelled").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_not_answered").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_not_answered").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("vibrate_when_outgoing_call_busy").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("vibrate_when_outgoing_call_cancelled").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("debug_precise_call_state").setSummary(R.string.application_must_be_system);
        }
        findPreference("vibrate_when_call_restore_default_values").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_incoming_call_started", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_incoming_call_started_pattern", "500");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_incoming_call_answered", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_incoming_call_answered_pattern", "100,100,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_incoming_call_ended", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_incoming_call_ended_pattern", "100,100,200,200,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_missed_call", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_missed_call_pattern", "100,100,100,100,100,100,100,100,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_incoming_call_rejected", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_incoming_call_rejected_pattern", "100,100,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_incoming_call_blocked", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_incoming_call_blocked_pattern", "100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_started", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_started_pattern", "100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_alerting", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_alerting_pattern", "500");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_answered", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_answered_pattern", "100,100,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_ended", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_ended_pattern", "100,100,200,200,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_not_answered", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_not_answered_pattern", "100,100,100,100,100,100,100,100,100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_busy", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_busy_pattern", "1000");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_cancelled", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_cancelled_pattern", "100");
                Preferences.putBooleanPreference(Preferences.this, "vibrate_when_outgoing_call_rejected", true);
                Preferences.putStringPreference(Preferences.this, "vibrate_when_outgoing_call_rejected_pattern", "500,500,500");
                PreferenceScreen screen = (PreferenceScreen) Preferences.this.findPreference("preference_screen_vibrate_when_call");
                if (screen != null) {
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
                ((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT)).toast.show();
                return false;
            }
        });
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = null;
        initSummaries(preferenceScreen, null);
        updateBaseColorPreferences(myApplication.settings.overrideBaseColors);
        setupFontPreferences();
        setupBackgroundPreferences();
        setupIconPreferences();
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_base_colors_to_xml_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportBaseColors(filename);
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.colors.xml";
                    saveFileDialog.defaultName = "custom colors";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_base_colors_from_xml_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.restoreInProgress = true;
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            String title = Preferences.this.getString(R.string.import_base_colors_from_xml_file_summary);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            String errorMessage;
                            boolean importSuccessful;
                            try {
                                ColorList colorList = serializer.read(ColorList.class, source);
                                for (int i = 0; i < colorList.list.size(); i++) {
                                    ColorEntry sourceEntry = colorList.list.get(i);
                                    // make sure the color is allowed to be edited
                                    if (myApplication.settings.baseColors.containsKey(sourceEntry.ID)) {
                                        myApplication.settings.baseColors.get(sourceEntry.ID).color = sourceEntry.color;
                                        editor.putInt(sourceEntry.ID, sourceEntry.color);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                                importSuccessful = false;
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                SharedPreferences.Editor sharedEditor = editor.editor;
                                if (sharedEditor != null) {
                                    sharedEditor.putBoolean("override_base_colors_of_theme", true);
                                }
                                CheckBoxPreference chbPref = (AGCheckboxPreference) Preferences.this.getPreferenceScreen().findPreference("override_base_colors_of_theme");
                                if (chbPref != null) {
                                    chbPref.setChecked(true);
                                }
                                editor.commit();
                                Preferences.this.updateBaseColorPreferences(true);
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                ResultMessage.appendHeader(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = ResultToast.create(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                            if (!importSuccessful) {
                                Preferences.this.restoreInProgress = false;
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.colors.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        }
        getPreferenceScreen().findPreference("load_iconset_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.loadIconset(Preferences.this, Uri.fromFile(f));
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.iconset.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.iconset.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.loadIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_iconset_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.saveIconset(Preferences.this, Uri.fromFile(new File(filename)));
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.iconset.zip";
                    saveFileDialog.defaultName = BuilderText.finish(new StringBuilder(), myApplication.currentThemeName, " Iconset");
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.iconset.zip"},
                            BuilderText.finish(new StringBuilder(), myApplication.currentThemeName, " Iconset"), null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.saveIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_iconset_from_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.loadIconset(Preferences.this, Uri.fromFile(f));
                            }
                        }
                    }, myApplication.activeSettings);
                    openFileDialog.extension = ".acn.iconset.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 0, new String[]{".acn.iconset.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.loadIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_iconset_to_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.saveIconset(Preferences.this, Uri.fromFile(new File(filename)));
                        }
                    }, myApplication.activeSettings);
                    saveFileDialog.extension = ".acn.iconset.zip";
                    saveFileDialog.defaultName = BuilderText.finish(new StringBuilder(), myApplication.currentThemeName, " Iconset");
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.show(Preferences.this, 1, new String[]{".acn.iconset.zip"},
                            BuilderText.finish(new StringBuilder(), myApplication.currentThemeName, " Iconset"), null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.saveIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        AGCPreferenceList keyboardStyle = (AGCPreferenceList) findPreference("dialpad_keyboard_style");
        if (keyboardStyle != null) {
            keyboardStyle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int oldStyle = -1;
                    int newStyle;
                    try {
                        oldStyle = Integer.parseInt(keyboardStyle.getValue());
                        newStyle = Integer.parseInt((String) newValue);
                    } catch (Exception ex) {
                        ContactUtils.log('e', false, "Preferences", ex.toString());
                        newStyle = -1;
                    }
                    if (oldStyle != newStyle && oldStyle != -1) {
                        TextBuilder.of("dialpad_keyboard_style: ").append(String.valueOf(oldStyle)).append("/").append(String.valueOf(newStyle));
                        Preferences activity = Preferences.this;
                        NullSafePreferences sp = new NullSafePreferences(activity);
                        NullSafeEditor editor = sp.edit();
                        String[] fontKeys = {"font_keyb_port_numbers", "font_keyb_port_alphabet1", "font_keyb_port_alphabet2",
                                "font_keyb_land_numbers", "font_keyb_land_alphabet1", "font_keyb_land_alphabet2",
                                "font_keyb_port_action_icons_10", "font_keyb_port_action_icons_29",
                                "font_keyb_land_action_icons_10", "font_keyb_land_action_icons_29"};
                        String[] sizeKeys = {"dialpad_button_height_landscape", "dialpad_button_height_portrait",
                                "dialed_number_field_height_landscape", "dialed_number_field_height_portrait"};
                        int oldButtonHeight = myApplication.settings.getDialpadButtonHeight(oldStyle);
                        int newButtonHeight = myApplication.settings.getDialpadButtonHeight(newStyle);
                        int[] oldDefaults = {oldButtonHeight, oldButtonHeight, 42, 42};
                        int[] newDefaults = {newButtonHeight, newButtonHeight, 42, 42};
                        // store the sizes and fonts of the old style under style-specific keys
                        for (int i = 0; i < 4; i++) {
                            int value = sp.getInt(sizeKeys[i], oldDefaults[i]);
                            editor.putInt(sizeKeys[i] + "_" + String.valueOf(oldStyle), value);
                        }
                        for (int i = 0; i < 10; i++) {
                            String key = fontKeys[i];
                            ViewStyle style = myApplication.settings.fontStyles.get(key);
                            style.load(sp);
                            style.preference_prefix = NumberSuffix.finish(oldStyle, new StringBuilder().append(key).append("_"));
                            style.save(sp);
                            style.preference_prefix = key;
                        }
                        // load the sizes and fonts of the new style
                        for (int i = 0; i < 4; i++) {
                            int value = sp.getInt(KeyBuilder.build(new StringBuilder(), sizeKeys[i], "_", newStyle), newDefaults[i]);
                            editor.putInt(sizeKeys[i], value);
                            ((SeekBarPreference) activity.getPreferenceScreen().findPreference(sizeKeys[i])).setProgress(value);
                        }
                        myApplication.settings.applyDialpadKeyboardStyle(newStyle);
                        for (int i = 0; i < 10; i++) {
                            String key = fontKeys[i];
                            ViewStyle style = myApplication.settings.fontStyles.get(key);
                            style.preference_prefix = NumberSuffix.finish(newStyle, TextJoiner.begin(key, "_"));
                            style.load(sp);
                            style.preference_prefix = key;
                            style.save(sp);
                            PreferenceScreen screen = (PreferenceScreen) activity.getPreferenceScreen().findPreference(key);
                            screen.removeAll();
                            activity.buildFontScreen(screen, key);
                        }
                        editor.commit();
                        MainActivity.needsMenuRefresh = true;
                    }
                    return true;
                }
            });
        }
        if (!ContactUtils.hasHardwareButtons(this)) {
            removePreferenceFromCategory("user_interface_basic_settings_common_settings_category", "hardware_buttons");
        }
        ContactUtils.applyActivityFlags(this, myApplication.activityFlags);
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        if ((sharedPreferences != null ? sharedPreferences.getString("format_number_rules_type", "3") : "3").equals("3")) {
            findPreference("format_number_rules_dialog").setEnabled(true);
        } else {
            findPreference("format_number_rules_dialog").setEnabled(false);
        }
        boolean manualSpaces = NullSafePreferences.get(this).getBoolean("manual_insert_spaces_between_words", true);
        findPreference("zero_as_space_for_text_fields").setEnabled(manualSpaces);
        findPreference("rotate_query_when_search").setEnabled(!manualSpaces);
        setupSearchPreferences();
        bindService(new Intent(this, DBService.class), serviceConnection, 1);
        registerReceiver(ociResetReceiver, new IntentFilter("ru.lanlaren.ocireset"));
        if (openShopOnStart) {
            openPreferenceScreen("preference_screen_shop");
        }
        setupCisPreferences();
        setupMnpPreferences();
        setupShopPreferences();
        setupDualSimPreferences();
        setupIncallPreferences();
        setupCallLogPreferences();
        setupContactPreferences(false);
        SeekBarPreference dividerHeight = (SeekBarPreference) findPreference("listview_section_divider_height");
        if (dividerHeight != null) {
            dividerHeight.setMax((int) (myApplication.settings.scale * 6.0F));
        }
        Toast pendingToast = myApplication.pendingToast;
        if (pendingToast != null) {
            pendingToast.cancel();
        }
        if (!openShopOnStart) {
            // reopen the preference that was shown last time
            NullSafePreferences sp = NullSafePreferences.get(this);
            String lastKey = sp.getString("last_preferences_preference_key", "");
            if (lastKey.length() > 0) {
                String lastKeyPath = sp.getString("last_preferences_preference_key_path", "");
                restoreInProgress = true;
                NullSafeEditor editor = sp.edit();
                editor.putString("last_preferences_preference_key", "");
                editor.putString("last_preferences_preference_key_path", "");
                editor.commit();
                restoreInProgress = false;
                openPreference(lastKey, lastKeyPath);
            }
        }
    }
}
