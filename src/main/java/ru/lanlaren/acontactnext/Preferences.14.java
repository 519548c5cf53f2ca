package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import compat.ApiLevelCheck;
import app.preference.ui.GravityPickerPreference;
import app.preference.ui.SelectionPreference;
import java.util.ArrayList;
import java.util.List;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import app.settings.DismissClickListener2;
import app.settings.PreferenceDialogDismissListener;
import app.settings.PreferenceLongClickListener;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;
import app.ui.ZoomablePopupLayout;
import app.callfilter.web.PhoneNumberUtils2;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public ContactListFragment dialogHelper;
    public DialogsPreview backgroundImageHelper;
    public BackupImporter activityPreview;
    public ZoomablePopupLayout backupDialogHelper;
    public boolean changed = false;
    public String pendingKey = "";
    public int selectedIndex = -1;
    public boolean backupInProgress = false;
    public Dialog currentDialog = null;
    public List<Dialog> dialogStack = null;
    public PreferenceScreen rootScreen = null;
    // Файл бэкапа
    public String backupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference.hasKey())
        {
            pendingKey = preference.getKey();
        }
        else if (preferenceScreen.hasKey())
        {
            pendingKey = preferenceScreen.getKey();
        }
        else
        {
            pendingKey = "";
        }

        this.rootScreen = preferenceScreen;
        if (preference instanceof PreferenceScreen)
        {
            this.rootScreen = (PreferenceScreen) preference;

            final Dialog dialog = this.rootScreen.getDialog();
            if (dialog != null)
            {
                if (backupInProgress)
                {
                    currentDialog = dialog;
                    dialogStack = new ArrayList<>();
                    backupInProgress = false;
                }
                else if (currentDialog != null && currentDialog != dialog)
                {
                    dialogStack.add(dialog);
                }

                // Let the dialog draw the system bar backgrounds
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (ApiLevelCheck.supportsBarColors())
                {
                    dialog.getWindow().setStatusBarColor(myApplication.theme.systemBarColor);
                    dialog.getWindow().setNavigationBarColor(myApplication.theme.systemBarColor);
                }


                setupActionBar(dialog.getActionBar(), dialog, true);

                PreferenceGroup parentGroup = getParentGroup(this.rootScreen);
                String parentScreenKey = "";
                PreferenceScreen parentScreen = null;
                if (parentGroup != null)
                {
                    if (parentGroup.hasKey())
                    {
                        parentScreenKey = parentGroup.getKey();
                    }
                    else
                    {
                        parentGroup = getParentGroup(parentGroup);
                        if (parentGroup != null && parentGroup.hasKey())
                        {
                            parentScreenKey = parentGroup.getKey();
                        }
                    }
                    if (!(parentGroup instanceof PreferenceScreen))
                    {
                        Preference parentParentGroup = getParentGroup(parentGroup);
                        if (parentParentGroup instanceof PreferenceScreen)
                        {
                            parentScreen = (PreferenceScreen) parentParentGroup;
                        }
                    }
                    else
                    {
                        parentScreen = (PreferenceScreen) parentGroup;
                    }
                }

                dialog.setOnDismissListener(new PreferenceDialogDismissListener(this, parentScreenKey, parentScreen, dialog));

                ListView listView = dialog.findViewById(android.R.id.list);
                if (listView == null)
                {
                    listView = findListView(dialog.findViewById(android.R.id.content));
                }
                if (listView != null)
                {
                    listView.setBackgroundColor(myApplication.theme.listBackgroundColor);
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.theme.listDividerColor, myApplication.theme.listDividerColor, myApplication.theme.listDividerColor});
                    listView.setDivider(gd);
                    listView.setDividerHeight((int) (myApplication.density + 0.5));
                    listView.setOnItemLongClickListener(new PreferenceLongClickListener(this));
                }
                CharSequence title = this.rootScreen.getTitle();
                String strTitle = String.format("#%06X", (0xFFFFFF & myApplication.theme.titleColor));
                CharSequence ntitle = Html.fromHtml("<font color='" + strTitle + "'>" + title + "</font>");
                dialog.setTitle(ntitle);

                String key = this.rootScreen.getKey();
                if (key != null)
                {
                    PhoneNumberUtils2.computeHash(key);
                    boolean bChanges = false;
                    if (key.startsWith("cbs_"))
                    {
                        if (key.startsWith("cbs_dialog_"))
                        {
                            backupDialogHelper = backgroundImageHelper;
                        }
                        else if (key.endsWith("_other_screens") || key.endsWith("_frame_other"))
                        {
                            backupDialogHelper = activityPreview;
                        }
                        else if (key.endsWith("_main_contacts"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.setPage(2);
                            }
                        }
                        else if (key.endsWith("_main_history"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.setPage(1);
                            }
                        }
                        else if (key.endsWith("_main_favorites"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.setPage(0);
                            }
                        }
                        else
                        {
                            backupDialogHelper = dialogHelper;
                        }
                        bChanges = true;
                    }
                    else if (key.startsWith("clr_"))
                    {
                        if (key.startsWith("clr_theme_color_dialog_"))
                        {
                            backupDialogHelper = backgroundImageHelper;
                            bChanges = true;
                        }
                        else if (key.startsWith("clr_theme_color_listview_") || key.startsWith("clr_theme_color_headerfooter_") || key.startsWith("clr_theme_color_bottommenu_") || key.startsWith("clr_theme_color_numpad_"))
                        {
                            backupDialogHelper = dialogHelper;
                            bChanges = true;
                        }
                        else if (key.startsWith("clr_theme_color_activity_"))
                        {
                            backupDialogHelper = activityPreview;
                            bChanges = true;
                        }
                    }
                    else if (key.equals("theme_customize_main_settings_screen"))
                    {
                        backupDialogHelper = dialogHelper;
                        bChanges = true;
                    }
                    else if (key.equals("fully_customize_theme_screen"))
                    {
                        if (!(dialogHelper.closed && backgroundImageHelper.closed && activityPreview.closed))
                        {
                            ListView listView2 = dialog.findViewById(android.R.id.list);
                            if (listView2 != null)
                            {
                                ViewParent parent = listView2.getParent();
                                while (parent != null)
                                {
                                    if (parent instanceof FrameLayout)
                                    {
                                        if (!dialogHelper.closed && dialogHelper.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(dialogHelper);
                                            dialogHelper.showFor(key);
                                        }
                                        if (!backgroundImageHelper.closed && backgroundImageHelper.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(backgroundImageHelper);
                                            backgroundImageHelper.showFor(key);
                                        }
                                        if (!activityPreview.closed && activityPreview.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(activityPreview);
                                            activityPreview.showFor(key);
                                        }
                                        break;
                                    }
                                    parent = parent.getParent();
                                }
                            }
                        }
                    }
                    if (bChanges && changed)
                    {
                        // Повторная установка backup-диалога
                        ListView listView2 = dialog.findViewById(android.R.id.list);
                        if (listView2 != null)
                        {
                            if (backupDialogHelper.getParent() != null)
                            {
                                ((ViewGroup) backupDialogHelper.getParent()).removeView(backupDialogHelper);
                            }

                            ViewParent parent = listView2.getParent();
                            while (parent != null)
                            {
                                if (parent instanceof FrameLayout)
                                {
                                    ((FrameLayout) parent).addView(backupDialogHelper);
                                    backupDialogHelper.showFor(key);
                                    break;
                                }
                                parent = parent.getParent();
                            }
                        }
                    }
                }

                View actionBarView = dialog.findViewById(android.R.id.home);
                if (actionBarView != null)
                {
                    final DismissClickListener2 dl = new DismissClickListener2(this, dialog);
                    ViewParent parent = actionBarView.getParent();
                    if (parent != null)
                    {
                        if (parent instanceof FrameLayout)
                        {
                            ViewGroup parentParent = (ViewGroup) parent.getParent();
                            if (parentParent instanceof LinearLayout)
                            {
                                ((LinearLayout) parentParent).setOnClickListener(dl);
                            }
                            else
                            {
                                ((FrameLayout) parent).setOnClickListener(dl);
                            }
                        }
                        else
                        {
                            actionBarView.setOnClickListener(dl);
                        }
                    }
                }
            }
            String key = preference.getKey();
            if (key != null)
            {
                if (key.equals("fully_customize_theme_screen"))
                {
                }
                else if (key.equals("today_events_settings_screen"))
                {
                }
                else if (key.equals("direct_call_settings_screen"))
                {
                }
            }

            if (selectedIndex >= 0)
            {
                highlightListItem((PreferenceScreen) preference, selectedIndex);
                selectedIndex = -1;
            }
        }
        else
        {
            if (preference instanceof SelectionPreference)
            {
                // Обработка списка
                SelectionPreference spinPreference = (SelectionPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.theme.styleAlertDialog(listDialog, true);

                ListView listView2 = listDialog.getListView();
                if (listView2 != null)
                {
                    String defaultValue = spinPreference.getValue();
                    SharedPreferences sp = null;
                    try
                    {
                        sp = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    catch (Exception ignored)
                    {
                    }
                    int selection = Integer.valueOf(sp != null ? sp.getString(preference.getKey(), defaultValue) : defaultValue);
                    listView2.setSelection(selection);
                }
            }
            else if (preference instanceof ListPreference)
            {
                // Обработка списка
                ListPreference spinPreference = (ListPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.theme.styleAlertDialog(listDialog, true);
            }
            else if (preference instanceof EditTextPreference)
            {
                // Обработка диалога ввода
                EditTextPreference spinPreference = (EditTextPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.theme.styleAlertDialog(listDialog, true);
                EditText editText = spinPreference.getEditText();
                editText.setTextColor(myApplication.theme.editTextColor);
            }
            else
            {
                DialogPreference preference1;
                if (preference instanceof SeekBarPreference)
                {
                    // Обработка seekBar preference
                    preference1 = (SeekBarPreference) preference;
                }
                else if (preference instanceof GravityPickerPreference)
                {
                    // Обработка gravity picker preference
                    preference1 = (GravityPickerPreference) preference;
                }
                else if (preference instanceof ColorPickerPreference)
                {
                    // Обработка цветового диалога
                    preference1 = (ColorPickerPreference) preference;
                }
                else
                {
                    return false;
                }

                Dialog dialog2 = preference1.getDialog();
                myApplication.theme.styleDialog(dialog2);
            }
        }


        return false;
    }
}
