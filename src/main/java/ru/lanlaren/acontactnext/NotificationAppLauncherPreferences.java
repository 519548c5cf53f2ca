/*
 * Serves a settings screen for the notification app launcher, built from an XML preference
 * resource and recoloured to the current application theme. Four widget entries open the widget
 * configuration activity for the negative ids -1 to -4, and a reset action restores those same
 * four widget settings to defaults. On Android 8.0 and later the minimum-priority checkbox mirrors
 * the importance of the "defaut" notification channel, which is re-read when the system channel
 * settings screen returns. Changes to selected preferences, and the reset, are announced to the DB
 * service receiver by broadcast. The change listener is registered only between onResume and
 * onPause.
 */
package ru.lanlaren.acontactnext;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.files.PreferenceHelper;
import app.model.ContactWidgetSettings;
import app.preference.ui.GravityPickerPreference;
import app.preference.ui.SelectionPreference;
import app.settings.DismissClickListener;

import text.TextBuilder;

import toast.ToastMaker;

import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Also listens for shared preference changes, so it can broadcast commands to the service while
 * the screen is resumed.
 */
public class NotificationAppLauncherPreferences extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
    public static final int DEFAULT_VALUE = 0;
    /**
     * Resource id of the platform "up" arrow view, or -1 once it is known that no theme icon can
     * be applied; onPreferenceTreeClick reuses the value set here.
     */
    public int _HomeUpButtonId;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Applies the application's chosen locale before any preference strings are loaded.
        // Setting the JVM default and updating the base context's resources makes later getString
        // calls use that locale.
        if (((myApplication) getApplication()).locale != null)
        {
            java.util.Locale locale = ((myApplication) getApplication()).locale;
            java.util.Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.setLocale(locale);
            createConfigurationContext(config);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // The theme must be set before addPreferencesFromResource so the inflated preference views
        // pick it up.
        setTheme(myApplication.themePreferencesId);
        myApplication.loadTheme(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.notification_app_launcher_preferences);

        //установка общих параметров виджетов для всей программы
        getPreferenceScreen().findPreference("notification_app_launcher_widget1_settings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                // Each of the four widget entries differs only in the id it passes. -1 to -4 are
                // not real widget ids but the slots that the reset loop below also walks.
                final Intent configIntent = new Intent(NotificationAppLauncherPreferences.this, WidgetContactConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                // NEW_TASK with CLEAR_TOP means an existing configuration activity above it in the
                // task is reused rather than stacked again.
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(configIntent);
                return true;
            }
        });
        getPreferenceScreen().findPreference("notification_app_launcher_widget2_settings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                final Intent configIntent = new Intent(NotificationAppLauncherPreferences.this, WidgetContactConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -2);
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(configIntent);
                return true;
            }
        });
        getPreferenceScreen().findPreference("notification_app_launcher_widget3_settings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                final Intent configIntent = new Intent(NotificationAppLauncherPreferences.this, WidgetContactConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -3);
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(configIntent);
                return true;
            }
        });
        getPreferenceScreen().findPreference("notification_app_launcher_widget4_settings").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                final Intent configIntent = new Intent(NotificationAppLauncherPreferences.this, WidgetContactConfigureActivity.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -4);
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(configIntent);
                return true;
            }
        });

        // Notification channels exist only from Android 8.0, so the checkbox sync and its click
        // handler are set up only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Passes false so that opening the screen refreshes the checkbox without broadcasting
            // a settings update.
            syncMinimumPriorityCheckbox(false);

            getPreferenceScreen().findPreference("application_launcher_minimum_notification_priority")
                    .setOnPreferenceClickListener(new OnPreferenceClickListener()
                    {
                        @Override
                        public boolean onPreferenceClick(final Preference preference)
                        {
                            //показываем окно настройки канала
                            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, NotificationAppLauncherPreferences.this.getPackageName());
                            // The channel id must match the one read in
                            // syncMinimumPriorityCheckbox, or the checkbox and the opened settings
                            // screen would describe different channels.
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "defaut");
                            try
                            {
                                // Request code 101 is checked in onActivityResult to resync the
                                // checkbox when the user comes back. Any failure to start the
                                // settings screen is ignored, leaving the checkbox as it was.
                                startActivityForResult(intent, 101);
                            }
                            catch (Exception e)
                            {
                            }
                            return true;
                        }
                    });
        }

        getPreferenceScreen().findPreference("notification_app_launcher_reset_visual_styles")
                .setOnPreferenceClickListener(new OnPreferenceClickListener()
                {

                    @Override
                    public boolean onPreferenceClick(final Preference preference)
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationAppLauncherPreferences.this);
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        alertDialogBuilder.setMessage(R.string.reset_visual_styles_summary).setTitle(R.string.are_you_sure)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                        {
                                            // Нажатие на кнопку "Да"
                                            @Override
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                //
                                                //восстанавливаем внешний вид
                                                //
                                                int widgetId;
                                                // Walks ids -4, -3, -2, -1, the same four slots the
                                                // widget entries open. For each it loads the stored
                                                // settings, resets them and saves, so only visual
                                                // settings are touched by resetToDefaults and each
                                                // slot is persisted separately.
                                                for (widgetId = -4; widgetId <= -1; widgetId++)
                                                {
                                                    final ContactWidgetSettings widgetSettings = new ContactWidgetSettings(widgetId);
                                                    widgetSettings.load(NotificationAppLauncherPreferences.this);
                                                    widgetSettings.resetToDefaults();
                                                    widgetSettings.save(NotificationAppLauncherPreferences.this);
                                                }
                                                // The current missed-call count is sent back
                                                // unchanged, so the receiver can redraw with the
                                                // reset styles using the count it already showed.
                                                final int counter = PreferenceHelper.getInt(NotificationAppLauncherPreferences.this,
                                                        "missed_calls_count", 0);
                                                try
                                                {
                                                    final Intent broadcastIntent = new Intent(
                                                            "ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                                                    broadcastIntent.putExtra("command", "missedcallscounter");
                                                    broadcastIntent.putExtra("counter", counter);
                                                    // A failed broadcast is swallowed; the reset is
                                                    // already saved and the toast still appears.
                                                    NotificationAppLauncherPreferences.this.sendBroadcast(broadcastIntent);
                                                }
                                                catch (Exception e)
                                                {
                                                }
                                                ToastMaker
                                                        .make(NotificationAppLauncherPreferences.this,
                                                                Html.fromHtml(TextBuilder
                                                                        .of("<h1>")
                                                                        .append(NotificationAppLauncherPreferences.this
                                                                                .getString(R.string.operation_completed))
                                                                        .append("</h1>")
                                                                        .append(NotificationAppLauncherPreferences.this
                                                                                .getString(R.string.reset_visual_styles_summary))
                                                                        .append("<br><br>")
                                                                        .append(NotificationAppLauncherPreferences.this
                                                                                .getString(R.string.operation_completed)).toString()),
                                                                Toast.LENGTH_LONG).toast.show();
                                            }
                                        }).

                                        setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                        {
                                            // Нажатие на кнопку "Нет"
                                            @Override
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.cancel();
                                            }
                                        });
                        final AlertDialog ad = alertDialogBuilder.create();
                        ad.show();

                        // Styling is applied after show(), once the dialog's views have been
                        // built.
                        myApplication.currentTheme.styleAlertDialog(ad, true);
                        return true;
                    }

                });

        // Looks up the platform's internal "up" view id by name. It returns 0 when the platform
        // has no such id, which the checks below treat as unusable.
        _HomeUpButtonId = Resources.getSystem().getIdentifier("up", "id", "android");
        // The null check on defaultTheme must come first: once it sets the id to -1, the next
        // condition short-circuits and upArrowIcon is never read from a null theme.
        if ((_HomeUpButtonId > 0) && (myApplication.defaultTheme == null))
        {
            _HomeUpButtonId = -1;
        }
        if ((_HomeUpButtonId > 0) && (myApplication.defaultTheme.upArrowIcon == null))
        {
            _HomeUpButtonId = -1;
        }
        if (_HomeUpButtonId > 0)
        {
            ImageView ivUp = (ImageView) findViewById(_HomeUpButtonId);
            if (ivUp != null) ivUp.setImageDrawable(myApplication.defaultTheme.upArrowIcon.toDrawable());
        }

        getListView().setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
        // A three-stop gradient of one colour gives a solid divider line in the theme's divider
        // colour.
        getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor}));
        // Rounds the density to whole pixels for a roughly 1dp divider; for example density 2.75
        // gives (int) 3.25 = 3 px, and density 1.5 gives 2 px.
        getListView().setDividerHeight((int) (myApplication.density + 0.5));

        getActionBar().setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
        // The mask drops the alpha byte so the colour fits the six-digit HTML form; for example
        // 0xFF3366CC becomes "#3366CC".
        getActionBar()
                .setTitle(Html.fromHtml(TextBuilder
                        .of("<font color='")
                        .append(String.format("#%06X", (0xFFFFFF & myApplication.currentTheme.actionBarTextColor))).append("'>")
                        .append(getString(R.string.action_settings)).append("</font>").toString()));

        // 4dp of elevation in pixels; at density 3 this is 12 px.
        getActionBar().setElevation(4.0f * myApplication.density);//set elevation
    }

    /**
     * Nested preference screens and dialog-based preferences open their own windows, which the
     * default theme styling does not reach. The dialogs are styled here after the default handling
     * has created them. Every path returns false.
     */
    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference)
    {
        // Must run first, because the nested screen's dialog and the preference dialogs exist only
        // after the default handling has opened them.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        if (preference instanceof PreferenceScreen)
        {
            // A nested PreferenceScreen shows its children in its own dialog, so that dialog's
            // action bar, list, title and up arrow are themed the same way as the activity.
            Dialog dialog = ((PreferenceScreen) preference).getDialog();
            if (dialog != null)
            {
                final ActionBar actionBar = dialog.getActionBar();
                if (actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
                    actionBar.setElevation(4.0f * myApplication.density);//set elevation
                }
                final ListView listView = (ListView) dialog.findViewById(android.R.id.list);
                if (listView != null)
                {
                    listView.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
                    listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                            new int[]{myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor}));
                    listView.setDividerHeight((int) (myApplication.density + 0.5));
                }
                dialog.setTitle(Html.fromHtml(TextBuilder
                        .of("<font color='").append(String.format("#%06X", (0xFFFFFF & myApplication.currentTheme.actionBarTextColor))).append("'>")
                        .append((Object) ((PreferenceScreen) preference).getTitle()).append("</font>").toString()));

                View homeButton = dialog.findViewById(android.R.id.home);

                // The same two-step guard as in onCreate. Because _HomeUpButtonId is a field, a -1
                // set there already skips this block.
                if ((_HomeUpButtonId > 0) && (myApplication.defaultTheme == null))
                {
                    _HomeUpButtonId = -1;
                }
                if ((_HomeUpButtonId > 0) && (myApplication.defaultTheme.upArrowIcon == null))
                {
                    _HomeUpButtonId = -1;
                }
                if (_HomeUpButtonId > 0)
                {
                    ImageView ivUp = (ImageView) dialog.findViewById(_HomeUpButtonId);
                    if (ivUp != null) ivUp.setImageDrawable(myApplication.defaultTheme.upArrowIcon.toDrawable());
                }
                if (homeButton != null)
                {
                    // The click target depends on the layout around the home view. If its parent
                    // is a FrameLayout, the listener goes on the grandparent when that is a
                    // LinearLayout, otherwise on the FrameLayout. For any other parent it goes on
                    // the home view itself. Nothing is attached when the home view has no parent.
                    final DismissClickListener l = new DismissClickListener(NotificationAppLauncherPreferences.this, dialog);
                    ViewParent parent = homeButton.getParent();
                    if (parent != null)
                    {
                        if (parent instanceof android.widget.FrameLayout)
                        {
                            ViewGroup p = (ViewGroup) parent.getParent();
                            if (p instanceof android.widget.LinearLayout)
                            {
                                ((android.widget.LinearLayout) p).setOnClickListener(l);
                            }
                            else
                            {
                                ((android.widget.FrameLayout) parent).setOnClickListener(l);
                            }
                        }
                        else
                        {
                            homeButton.setOnClickListener(l);
                        }
                    }
                }
            }
        }
        else
        {
            if (preference instanceof SelectionPreference)
            {
                // The dialog is cast to AlertDialog, so SelectionPreference must build an
                // AlertDialog.
                final AlertDialog d = (AlertDialog) ((SelectionPreference) preference).getDialog();
                myApplication.currentTheme.styleAlertDialog(d, true);
                final ListView listView = d.getListView();
                if (listView != null)
                {
                    // Falls back to the preference's own value when the default shared preferences
                    // cannot be obtained.
                    SharedPreferences settings = null;
                    try
                    {
                        settings = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    catch (Exception e)
                    {
                    }
                    final String preferenceKey = preference.getKey();
                    final String preferenceVal = ((SelectionPreference) preference).getValue();

                    // The stored value must be a decimal string, and it is used directly as the
                    // list position. For example, a stored "2" scrolls the list so that the third
                    // row is shown.
                    final Integer index = Integer.valueOf((settings != null) ? settings.getString(preferenceKey, preferenceVal) : preferenceVal);
                    listView.setSelection(index);
                }
            }
            else
            {
                if (preference instanceof ListPreference)
                {
                    final AlertDialog d = (AlertDialog) ((ListPreference) preference).getDialog();
                    myApplication.currentTheme.styleAlertDialog(d, true);
                }
                else
                {
                    if (preference instanceof EditTextPreference)
                    {
                        final AlertDialog d = (AlertDialog) ((EditTextPreference) preference).getDialog();
                        myApplication.currentTheme.styleAlertDialog(d, true);
                        ((EditTextPreference) preference).getEditText().setTextColor(myApplication.currentTheme.editTextColor);
                    }
                    else
                    {
                        // These custom preferences may open a plain Dialog rather than an
                        // AlertDialog, so they get the generic styleDialog instead.
                        if ((preference instanceof SeekBarPreference) || (preference instanceof GravityPickerPreference)
                                || (preference instanceof ColorPickerPreference))
                        {
                            final Dialog d = ((DialogPreference) preference).getDialog();
                            myApplication.currentTheme.styleDialog(d);
                        }
                        else
                        {
                            // неизвестный тип
                            return false;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Reads the "defaut" channel and sets sw to true when its importance is NONE or MIN. For
     * example, importance MIN makes sw true and DEFAULT makes it false. The value is written to
     * the preference only when the channel exists. A missing channel or manager just unchecks the
     * box. When invokeListener is true, the settings-update broadcast is sent explicitly, because
     * onSharedPreferenceChanged ignores this key on 8.0 and later.
     */
    public final void syncMinimumPriorityCheckbox(final boolean invokeListener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            boolean sw = false;
            if (notificationManager != null)
            {
                final NotificationChannel defaultChannel = notificationManager.getNotificationChannel("defaut");
                if (defaultChannel != null)
                {
                    final int importance = defaultChannel.getImportance();
                    sw = ((importance == NotificationManager.IMPORTANCE_NONE) || (importance == NotificationManager.IMPORTANCE_MIN));
                    PreferenceHelper.putBoolean(this, "application_launcher_minimum_notification_priority", sw);
                }
            }
            // The cast requires the XML to declare this key as an AGCheckboxPreference.
            final AGCheckboxPreference checkBoxPreference = (AGCheckboxPreference) getPreferenceScreen()
                    .findPreference("application_launcher_minimum_notification_priority");
            if (checkBoxPreference != null)
            {
                checkBoxPreference.setChecked(sw);
            }
            if (invokeListener)
            {
                sendSettingsUpdateBroadcast();
            }
        }
    }

    /**
     * Broadcasts "updatesettings" with the stored missed-call count. Below Android 8.0 it is sent
     * only when the count is 0; for example, a count of 3 on Android 7 sends nothing, while the
     * same count on 8.0 sends it. Broadcast failures are ignored.
     */
    public final void sendSettingsUpdateBroadcast()
    {
        final int counter = PreferenceHelper.getInt(this, "missed_calls_count", 0);
        if ((counter == 0) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
        {
            // noinspection CatchMayIgnoreException
            try
            {
                //отправляем системное сообщение
                final Intent serviceIntent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                serviceIntent.putExtra("command", "updatesettings");
                serviceIntent.putExtra("counter", counter);
                this.sendBroadcast(serviceIntent);
            }
            catch (Exception ignore)
            {
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening the channel settings screen. Passing true also
        // tells the service about the new state.
        if (requestCode == 101)
        {
            syncMinimumPriorityCheckbox(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        // The action-bar home button closes this screen instead of navigating up through a parent
        // activity.
        if (android.R.id.home == id)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with onResume, so preference changes are acted on only while this screen is in
        // the foreground. Writes made while paused trigger no broadcasts.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Clearing the bundle after super has filled it discards all saved state, so a recreated
        // activity starts from the XML and stored preferences alone.
        savedInstanceState.clear();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        // A missing value is read as true, so the default is to keep the launcher in the status
        // bar. Toggling it sends "startforeground" or "stopforeground" to the service.
        if (key.equals("application_launcher_in_status_bar"))
        {
            //запускаем или останавливаем сервис отображения w панели уведомлений
            final boolean isInStatusBar = sharedPreferences.getBoolean("application_launcher_in_status_bar", true);

            // noinspection CatchMayIgnoreException
            try
            {
                //отправляем системное сообщение
                final Intent serviceIntent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                serviceIntent.putExtra("command", isInStatusBar ? "startforeground" : "stopforeground");
                this.sendBroadcast(serviceIntent);
            }
            catch (Exception ignore)
            {
            }
        }
        else
        {
            if (key.equals("application_launcher_minimum_notification_priority"))
            {
                // On 8.0 and later this key is written by syncMinimumPriorityCheckbox, whose
                // caller decides whether to broadcast, so only older versions react here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    sendSettingsUpdateBroadcast();
                }
            }
            else
            {
                // These three display toggles change what the service shows, so each triggers the
                // same settings-update broadcast.
                if (key.equals("notification_app_launcher_show_widget_call_statistics") || key
                        .equals("notification_app_launcher_show_widgets_quick_call") || key
                        .equals("notification_app_launcher_show_start_buttons"))
                {
                    sendSettingsUpdateBroadcast();
                }
            }
        }
    }
}
