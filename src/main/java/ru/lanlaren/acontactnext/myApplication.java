/*
 * Sets up process-wide state when the app starts and keeps it in public static fields that the
 * rest of the app reads directly. attachBaseContext installs secondary dex files first. onCreate
 * then records device traits, enables or disables the in-call service component, moves old
 * external-storage folders, seeds preference and data files from raw resources, restores language
 * and theme settings, and schedules an hourly alarm. loadTheme builds theme colors on demand from
 * an XML resource, and saveThemeSettings keeps the THEMES preferences and the matching static
 * fields in step. resetDrawableCaches rebuilds the shared drawable and animation registries, and
 * unregisterContext prunes them for one Context.
 */
package ru.lanlaren.acontactnext;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nabinbhandari.android.permissions.AppPermissions;

import app.settings.ThemeManager;
import app.settings.ContactUtils;

import app.files.FileUtils;
import app.files.PreferenceHelper;
import app.files.ThemeUtils;
import app.fenvivex.OciDbFiles;
import app.callfilter.web.PhoneNumberUtils2;
import app.callerid.update.OciCache;
import app.model.NullSafePreferences;
import app.model.NullSafeEditor;
import app.model.VideoHolder;
import app.model.ThemeItem;

import multidex.MultiDexHelper;
import animation.BaseDrawable;
import gif.GifDrawable;
import compat.ApiCheck;
import app.settings.ErrorLogger;
import common.DirUtils;
import toast.ToastMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.lanlaren.acontactnext.incallui.InCallServiceImpl;
import ru.lanlaren.acontactnext.utils.FileMoveService;
import ru.lanlaren.acontactnextdonateedition.R;
import ru.lanlaren.offlinecallerid.data.OCIAlarmReceiver;

/**
 * Android calls attachBaseContext before onCreate, so the dex installation finishes before any
 * startup code here touches other classes. Most state is static, so it is shared by every
 * component in the process and lasts as long as the process.
 */
public class myApplication extends Application {

    /**
     * Assigned at the very start of onCreate and null before that. Static helpers such as
     * loadTheme, saveThemeSettings and startInBackground fall back on it or depend on it.
     */
    public static Context appContext;
    public static Toast toast;
    /**
     * The theme ids are style resource ids loaded from the THEMES preferences in onCreate, where
     * -1 means the value was never saved. loadTheme compares themeId with themePreferencesId to
     * decide whether it must parse colors.
     */
    public static int themeId;
    public static String themeName;
    public static int themePreferencesId;
    public static String themePreferencesName;
    public static int configurationId;
    public static String configurationName;
    /**
     * Both stay null until loadTheme runs. A non-null defaultTheme makes later loadTheme calls
     * return at once.
     */
    public static ThemeManager defaultTheme = null;
    public static ThemeManager currentTheme = null;
    public static String languageCode;
    public static String countryCode;
    public static String languageName;
    /**
     * Holds 1 when the active locale's language is "ru" and 0 otherwise; updateRussianFlag sets
     * it.
     */
    public static int isRussianLocale = 0;
    /**
     * A hash of the fixed name "AGContacts", computed in onCreate and saved as the configuration
     * id when none is stored yet.
     */
    public static int defaultConfigurationId;
    /**
     * Reflects whether READ_PRECISE_PHONE_STATE was granted when the process started. It is not
     * refreshed later in this class.
     */
    public static boolean hasPhoneStatePermission = false;
    /**
     * True only when the precise phone state permission is missing and AppPermissions.canEndCalls
     * also reports false.
     */
    public static boolean needsPermissionPrompt = false;
    /**
     * Parsed from the string preference screen_orientation_mode, which defaults to "0".
     */
    public static int screenOrientationMode = 0;
    /**
     * These registries map views to named drawables, drawables back to their view, and contexts to
     * the drawables created for them. resetDrawableCaches empties and recreates them, and
     * unregisterContext removes the entries of one context.
     */
    public static HashMap<View, HashMap<String, Drawable>> viewDrawableMap;
    public static HashMap<Drawable, View> drawableViews;
    public static HashMap<Context, HashSet<Drawable>> drawableContexts;
    /**
     * startAnimations and stopAnimations walk these two sets; unregisterContext drops members by
     * their runtime type.
     */
    public static HashSet<BaseDrawable> animatedDrawables;
    public static HashSet<GifDrawable> animatedTasks;
    /**
     * Stays 0 until setDensity is called.
     */
    public static float density = 0;
    /**
     * The defaults 4 and 8 match a density of 1, so callers get usable pixel sizes before
     * setDensity runs.
     */
    public static int fourDp = 4;
    public static int eightDp = 8;
    /**
     * Read from the default preferences each time applyIncallServiceState runs.
     */
    public static boolean debugCisService = false;
    /**
     * Set in onCreate by comparing Build.BRAND, trimmed and lowercased, with two brand strings.
     * applyIncallServiceState reads it, so it must be set before that call.
     */
    public static boolean isHonorOrHuawei = false;
    /**
     * Read through reflection from a system property in onCreate. It stays null when the lookup
     * throws.
     */
    public static String miuiVersionName = null;
    /**
     * True only after applyIncallServiceState has ended up with the in-call service component
     * enabled.
     */
    public static boolean incallUiEnabled = false;
    public static Uri callLogUri = null;
    public static ru.lanlaren.acontactnextdonateedition.ThemeDrawables themeDrawables = null;
    /** Set when a missed call is noticed, until the notification listener has checked it. */
    public static boolean missedCallCheckPending = false;
    /** Whether the app is installed as a system app (precise call states without prompts). */
    public static boolean isSystemApp = false;

    /**
     * Non-null only when the user picked a language different from the system one at startup.
     * onConfigurationChanged uses it to reapply that choice.
     */
    public Locale locale = null;

    /**
     * Decides whether the app's own in-call UI may run, brings the InCallServiceImpl component's
     * enabled state in line with that, and returns the default preferences it opened so onCreate
     * can reuse them. The component setting is written only when it differs from the target, and
     * DONT_KILL_APP keeps the running process alive through the change.
     */
    public static NullSafePreferences applyIncallServiceState(Context ctx) {
        // && binds tighter than ||, so the brand check only counts on API 24 or lower, while the
        // isMiui check counts on every API level.
        if (AppPermissions.isMiui(ctx) || isHonorOrHuawei && Build.VERSION.SDK_INT <= 24 ) {
            AppPermissions.ownInCallUiUnavailable = true;
        } else {
            AppPermissions.ownInCallUiUnavailable = false;
        }
        NullSafePreferences prefs = new NullSafePreferences(ctx);
        debugCisService = prefs.getBoolean("debug_cis_service_process", false);
        // Reset before the try block, so any exception from the package manager leaves the flag
        // false.
        incallUiEnabled = false;
        PackageManager pm = ctx.getPackageManager();
        if (pm != null) {
            ComponentName c = new ComponentName("ru.lanlaren.acontactnextdonateedition", InCallServiceImpl.class.getName());
            try {
                int ci = pm.getComponentEnabledSetting(c);
                // The own in-call UI is wanted unless the preference is switched off (it defaults
                // to true) or the platform check above marked it unavailable.
                if (prefs.getBoolean("incallui_enable_own_incallui", true) &&
                        !AppPermissions.ownInCallUiUnavailable) {
                    // A component in its DEFAULT state takes the enabled state declared in the
                    // manifest, so only explicitly disabled states are switched on here.
                    if (ci != PackageManager.COMPONENT_ENABLED_STATE_ENABLED &&
                            ci != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        pm.setComponentEnabledSetting(c, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                    incallUiEnabled = true;
                } else {
                    if (ci != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        pm.setComponentEnabledSetting(c, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            } catch (Exception e) {
            }
        }
        return prefs;
    }

    /**
     * Resolves the theme pair for the stored theme ids exactly once per process. When the UI theme
     * and the preferences theme are the same, both fields share one ThemeManager built from the
     * context. Otherwise the colors of the preferences style are read out of R.xml.standard_themes
     * into a ThemeItem.
     */
    public static void loadTheme(Context ctx) {
        if (defaultTheme != null) {
            return;
        }
        // Loading a theme always starts from empty drawable registries, so drawables cached under
        // an earlier theme are dropped.
        resetDrawableCaches();

        // With no context given, it uses the application context and first applies the stored UI
        // style to it. If there is no context yet or the style cannot be applied, the method gives
        // up and leaves both themes null.
        if (ctx == null) {
            ctx = appContext;
            if (ctx == null)
                return;
            try {
                ctx.getTheme().applyStyle(themeId, true);
            } catch (Exception e) {
                return;
            }
        }

        // Example: if both ids hold the same style id, no XML is parsed and currentTheme ==
        // defaultTheme.
        if (themeId == themePreferencesId) {
            currentTheme = defaultTheme = new ThemeManager(ctx);
            return;
        }

        String str = ContactUtils.lineSeparator;
        ThemeItem theme = null;
        boolean isStyle = false;
        String style_name = "";
        boolean end_document = false;
        // The parser walks the whole resource file as a small state machine. isStyle marks that
        // the wanted style was found, and style_name holds the name attribute of the item being
        // read.
        XmlResourceParser xpp = ctx.getResources().getXml(R.xml.standard_themes);
        try {
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // Inside the matched style, an <item> start tag records its name so the
                        // following TEXT event knows which attribute the value belongs to.
                        if (isStyle && xpp.getName().compareTo("item") == 0) {
                            style_name = xpp.getAttributeValue(null, "name");
                            break;
                        }
                        if (!isStyle && xpp.getName().compareTo("style") == 0) {
                            String st = xpp.getAttributeValue(null, "name");
                            // Styles are matched by resource id rather than by name, so the XML
                            // name attribute must resolve to the same id that is stored in
                            // themePreferencesId.
                            int id = ctx.getResources().getIdentifier(st, "style", ctx.getPackageName());
                            if (id == themePreferencesId) {
                                isStyle = true;
                                theme = new ThemeItem();
                                theme.name = st;
                                String p = xpp.getAttributeValue(null, "parent");
                                theme.styleId = id;
                            }
                        }
                        // Any other start tag clears the current item name, so text outside an
                        // <item> is never taken as a value.
                        style_name = "";
                        break;
                    case XmlPullParser.TEXT:
                        if (!isStyle) {
                            break;
                        }
                        // Only items whose names start with "android:" or "theme_" are read, and
                        // only once a ThemeItem exists.
                        if (style_name.startsWith("android:") && theme != null) {
                            String val = xpp.getText();
                            if (val.startsWith("@color/")) {
                                if (style_name.compareTo("android:textColorPrimary") == 0) {
                                    // substring(7) drops the "@color/" prefix, which is 7
                                    // characters long. For example "@color/text_main" becomes
                                    // "text_main", which is then looked up as a color resource of
                                    // this package.
                                    val = val.substring(7);
                                    int id = ctx.getResources().getIdentifier(val, "color", ctx.getPackageName());
                                    ColorStateList lCT = ctx.getResources().getColorStateList(id);
                                    // The negative attribute selects the state where enabled is
                                    // absent, so one ColorStateList gives both the normal and the
                                    // disabled text color. -1 is returned when no color matches.
                                    theme.textColorPrimary = lCT.getColorForState(new int[]{android.R.attr.state_enabled}, -1);
                                    theme.textColorPrimaryDisabled = lCT.getColorForState(new int[]{-android.R.attr.state_enabled}, -1);
                                } else if (style_name.compareTo("android:textColorSecondary") == 0) {
                                    val = val.substring(7);
                                    int id = ctx.getResources().getIdentifier(val, "color", ctx.getPackageName());
                                    ColorStateList lCT = ctx.getResources().getColorStateList(id);
                                    theme.textColorSecondary = lCT.getColorForState(new int[]{android.R.attr.state_enabled}, -1);
                                    theme.textColorSecondaryDisabled = lCT.getColorForState(new int[]{-android.R.attr.state_enabled}, -1);
                                }
                            }
                        } else if (style_name.startsWith("theme_") && theme != null) {
                            String val = xpp.getText();
                            // A one-character value is treated as a number. Only
                            // theme_standard_style_type is stored; any other one-character value
                            // is skipped.
                            if (val.length() == 1) {
                                if (style_name.compareTo("theme_standard_style_type") == 0) {
                                    theme.styleType = Integer.valueOf(val).intValue();
                                }
                                break;
                            }
                            // Values that are not color references are ignored. Every matched key
                            // takes the resolved color int directly.
                            if (val.startsWith("@color/")) {
                                val = val.substring(7);
                                int id = ctx.getResources().getIdentifier(val, "color", ctx.getPackageName());
                                int co = ctx.getResources().getColor(id);
                                if (style_name.compareTo("theme_drawable_Divider") == 0) {
                                    theme.dividerColor = co;
                                } else if (style_name.compareTo("theme_drawable_DividerDark") == 0) {
                                    theme.dividerDarkColor = co;
                                } else if (style_name.compareTo("theme_color_light_buttons_background") == 0) {
                                    theme.lightButtonsBackgroundColor = co;
                                } else if (style_name.compareTo("theme_color_light_buttons_background_startcolor") == 0) {
                                    theme.lightButtonsBackgroundStartColor = co;
                                } else if (style_name.compareTo("theme_color_light_buttons_pressed") == 0) {
                                    theme.lightButtonsPressedColor = co;
                                } else if (style_name.compareTo("theme_color_light_buttons_foreground") == 0) {
                                    theme.lightButtonsForegroundColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_background") == 0) {
                                    theme.darkButtonsBackgroundColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_foreground") == 0) {
                                    theme.darkButtonsForegroundColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_background_endcolor") == 0) {
                                    // no field for this key
                                } else if (style_name.compareTo("theme_color_dark_buttons_background_startcolor") == 0) {
                                    theme.darkButtonsBackgroundStartColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_background_topline") == 0) {
                                    theme.darkButtonsBackgroundTopLineColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_background_leftline") == 0) {
                                    theme.darkButtonsBackgroundLeftLineColor = co;
                                } else if (style_name.compareTo("theme_color_dark_buttons_background_rightline") == 0) {
                                    theme.darkButtonsBackgroundRightLineColor = co;
                                } else if (style_name.compareTo("theme_color_middle_buttons_background_endcolor") == 0) {
                                    theme.middleButtonsBackgroundEndColor = co;
                                } else if (style_name.compareTo("theme_color_middle_buttons_background_startcolor") == 0) {
                                    theme.middleButtonsBackgroundStartColor = co;
                                } else if (style_name.compareTo("theme_color_dialog_title_background") == 0) {
                                    theme.dialogTitleBackgroundColor = co;
                                } else if (style_name.compareTo("theme_color_dialog_title_stroke") == 0) {
                                    theme.dialogTitleStrokeColor = co;
                                } else if (style_name.compareTo("theme_color_dialog_icon_disabled") == 0) {
                                    theme.dialogIconDisabledColor = co;
                                } else if (style_name.compareTo("theme_color_navigator_buttons") == 0) {
                                    theme.navigatorButtonsColor = co;
                                } else if (style_name.compareTo("theme_color_dialer_button_number") == 0) {
                                    theme.dialerButtonNumberColor = co;
                                } else if (style_name.compareTo("theme_color_dialer_button_primary") == 0) {
                                    theme.dialerButtonPrimaryColor = co;
                                } else if (style_name.compareTo("theme_color_dialer_button_secondary") == 0) {
                                    theme.dialerButtonSecondaryColor = co;
                                } else if (style_name.compareTo("theme_color_digits_text_color") == 0) {
                                    theme.digitsTextColor = co;
                                } else if (style_name.compareTo("theme_color_listview_backgroud_color") == 0) {
                                    theme.listViewBackgroundColor = co;
                                } else if (style_name.compareTo("theme_color_list_header_foreground") == 0) {
                                    theme.listHeaderForegroundColor = co;
                                } else if (style_name.compareTo("theme_color_list_section_foreground") == 0) {
                                    theme.listSectionForegroundColor = co;
                                } else if (style_name.compareTo("theme_color_listview_dualsim_textcolor") == 0) {
                                    theme.listViewDualSimTextColor = co;
                                } else if (style_name.compareTo("theme_color_listview_item_line1_color") == 0) {
                                    theme.listViewItemLine1Color = co;
                                } else if (style_name.compareTo("theme_color_listview_item_line2_color") == 0) {
                                    theme.listViewItemLine2Color = co;
                                } else if (style_name.compareTo("theme_color_listview_item_line3_color") == 0) {
                                    theme.listViewItemLine3Color = co;
                                } else if (style_name.compareTo("theme_color_listview_item_small_color") == 0) {
                                    theme.listViewItemSmallColor = co;
                                } else if (style_name.compareTo("theme_color_listview_item_highlight") == 0) {
                                    theme.listViewItemHighlightColor = co;
                                } else if (style_name.compareTo("theme_color_application_backgroud_color") == 0) {
                                    theme.applicationBackgroundColor = co;
                                } else if (style_name.compareTo("theme_color_detail_name") == 0 ||
                                        style_name.compareTo("theme_color_detail_orgtitle") == 0 ||
                                        style_name.compareTo("theme_color_detail_nickname") == 0) {
                                    // no field for these keys
                                } else if (style_name.compareTo("theme_color_dialog_title_text") == 0) {
                                    // no field for this key
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing the matched style ends the scan early; later styles in the file
                        // are not read.
                        if (isStyle && xpp.getName().compareTo("style") == 0) {
                            if (theme != null) {
                                end_document = true;
                            }
                        }
                        style_name = "";
                        break;
                }
                if (end_document) {
                    break;
                }
                // next() is called only after a non-final event has been handled, so the loop
                // condition sees each event type once.
                xpp.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // The parser is closed whether parsing finished, stopped early or threw.
            xpp.close();
        }
        // currentTheme is built from the parsed ThemeItem, while defaultTheme is always built from
        // the context.
        currentTheme = new ThemeManager(theme, 1, true, true);
        defaultTheme = new ThemeManager(ctx);
    }

    /**
     * Writes each of the three theme settings to the THEMES preferences and to its static field.
     * An id of -1 means leave that setting unchanged. For example, saveThemeSettings(-1, "", 7,
     * "Dark", -1, "") updates only the preferences theme. commit() is synchronous and is skipped
     * when nothing changed.
     */
    public static void saveThemeSettings(int tId, String tName, int prefTId, String prefTName, int confId, String confName) {
        Context ctx = appContext;
        NullSafePreferences prefs = NullSafePreferences.open(ctx, "THEMES", Context.MODE_PRIVATE);
        NullSafeEditor ed = prefs.edit();
        boolean needsCommit = false;
        if (tId != -1) {
            ed.putInt("PREF_THEME_ID", tId);
            ed.putString("PREF_THEME_NAME", tName);
            themeId = tId;
            themeName = tName;
            needsCommit = true;
        }
        if (prefTId != -1) {
            ed.putInt("PREF_THEME_PREFERENCES_ID", prefTId);
            ed.putString("PREF_THEME_PREFERENCES_NAME", prefTName);
            themePreferencesId = prefTId;
            themePreferencesName = prefTName;
            needsCommit = true;
        }
        if (confId != -1) {
            ed.putInt("PREF_CONFIGURATION_ID", confId);
            ed.putString("PREF_CONFIGURATION_NAME", confName);
            configurationId = confId;
            configurationName = confName;
            needsCommit = true;
        }
        if (needsCommit)
            ed.commit();
    }

    /**
     * Resumes animations when the UI comes back. A visible BaseDrawable that already completed is
     * reset, not started. One that is stopped but unfinished is started. Invisible ones are left
     * alone. GIF drawables are started whenever they are not running, whatever their visibility.
     */
    public static void startAnimations() {
        if (animatedDrawables != null) {
            Iterator<BaseDrawable> iter = animatedDrawables.iterator();
            while (iter.hasNext()) {
                BaseDrawable d = iter.next();
                if (d != null && d.isVisible()) {
                    if (d.isCompleted()) {
                        d.reset();
                    } else if (!d.isRunning()) {
                        d.start();
                    }
                }
            }
        }
        if (animatedTasks != null) {
            Iterator<GifDrawable> iter = animatedTasks.iterator();
            while (iter.hasNext()) {
                GifDrawable d = iter.next();
                if (d != null && !d.running) {
                    d.start();
                }
            }
        }
    }

    /**
     * The counterpart of startAnimations: it pauses running BaseDrawables so they can resume
     * later, and stops running GIF drawables. Neither set is changed.
     */
    public static void stopAnimations() {
        if (animatedDrawables != null) {
            Iterator<BaseDrawable> iter = animatedDrawables.iterator();
            while (iter.hasNext()) {
                BaseDrawable d = iter.next();
                if (d != null && d.isRunning()) {
                    d.pause();
                }
            }
        }
        if (animatedTasks != null) {
            Iterator<GifDrawable> iter = animatedTasks.iterator();
            while (iter.hasNext()) {
                GifDrawable d = iter.next();
                if (d != null && d.running) {
                    d.stop();
                }
            }
        }
    }

    /**
     * Installs secondary dex files before any other class is needed, unless the VM already loads
     * them itself.
     */
    @Override
    public void attachBaseContext(Context obj) {
        super.attachBaseContext(obj);
        // Installs the secondary dex files unless the VM already supports multidex
        Set<File> installedApks = MultiDexHelper.installedApks;
        Log.i("MultiDex", "Installing application");
        String result;
        if (MultiDexHelper.vmHasMultidexSupport) {
            result = "VM has multidex support, MultiDex support library is disabled.";
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                // Without ApplicationInfo, as on a test context, it returns without installing and
                // without the final log line.
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                MultiDexHelper.doInstallation(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir),
                        "secondary-dexes", "", true);
                result = "install done";
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                // An installation error is rethrown as a RuntimeException, which aborts
                // application startup.
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }
        Log.i("MultiDex", result);
    }

    /**
     * Keeps the language the user picked when the system configuration changes. With a chosen
     * locale, it reapplies that locale to a copy of newConfig and pushes it into the base
     * resources. Otherwise it takes the codes from the system locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (locale != null) {
            Locale.setDefault(locale);
            countryCode = locale.getCountry();
            myApplication.languageName = locale.getLanguage();
            // Copying leaves the newConfig object passed in by the system unchanged.
            Configuration config = new Configuration(newConfig);
            config.setLocale(locale);
            createConfigurationContext(config);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            updateRussianFlag(locale);
        } else {
            countryCode = newConfig.locale.getCountry();
            languageName = newConfig.locale.getLanguage();
            updateRussianFlag(newConfig.locale);
        }
    }

    /**
     * Locale.getLanguage() returns the lowercase ISO code, so only an exact "ru" sets the flag to
     * 1; every other language sets 0.
     */
    public final void updateRussianFlag(Locale l) {
        isRussianLocale = 0;
        if (l.getLanguage().equals("ru")) {
            isRussianLocale = 1;
        }
    }

    /**
     * The startup order matters. appContext comes first because helpers read it, isHonorOrHuawei
     * must be set before applyIncallServiceState, and the theme ids are loaded before the
     * day/night check can import a theme.
     */
    @Override
    public void onCreate() {
        myApplication.appContext = getApplicationContext();
        String str = ContactUtils.lineSeparator;

        final String LG = "myApplication";
        isHonorOrHuawei = Build.BRAND.trim().toLowerCase().equals("honor") || Build.BRAND.trim().toLowerCase().equals("huawei");
        // FLAG_SYSTEM is set for apps installed on the system image.
        isSystemApp = (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        miuiVersionName = null;
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection.
            // Any failure leaves miuiVersionName null.
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            miuiVersionName = (String) SystemProperties.getMethod("get", String.class).invoke(SystemProperties, "ro.miui.ui.version.name");
        } catch (Exception e) {
        }
        String fp = Build.FINGERPRINT;
        String deviceName = Build.MANUFACTURER,
                productName = Build.PRODUCT,
                brandName = Build.BRAND,
                modelName = Build.MODEL;
        boolean isEmulator =
                (fp.startsWith("google/sdk_gphone_")
                        && fp.endsWith(":user/release-keys")
                        && "Google" .equals(deviceName)
                        && productName.startsWith("sdk_gphone_")
                        && "google" .equals(brandName)
                        && modelName.startsWith("sdk_gphone_"))
                        || fp.startsWith("generic")
                        || fp.startsWith("unknown")
                        || modelName.contains("google_sdk")
                        || modelName.contains("Emulator")
                        || modelName.contains("Android SDK built for x86");
        defaultConfigurationId = PhoneNumberUtils2.computeHash("AGContacts");

        callLogUri = CallLog.Calls.CONTENT_URI;

        // The returned default preferences object is reused for every preference read in the rest
        // of onCreate.
        final NullSafePreferences preferences = applyIncallServiceState(this);

        Log.e(LG, "android11MoveFiles");
        // The labeled block lets "break android11MoveFiles" jump past the rest of the migration
        // once a finished earlier move is confirmed.
        android11MoveFiles:
        if (!ApiCheck.isScopedStorage()) {
            boolean files_moved = false;
            try {
                File file = new File(appContext.getExternalFilesDir(null), "android11_files_moved_done");
                if (file.exists()) {
                    files_moved = true;
                }
            } catch (Exception e) {
            }
            if (!files_moved) {
                // Without storage permission nothing is moved. createMigrationMarker is called
                // directly, so the move is not retried on later launches.
                if (ApiCheck.checkStoragePermission(appContext, false)) {
                    Log.e(LG, "android11MoveFiles checkPermission Ok");
                    String state = Environment.getExternalStorageState();
                    // The old folders can only be read while external storage is mounted;
                    // otherwise this launch does nothing and the check runs again next time.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        File oldStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "aContactNext");
                        File newStorageDir = new File(ContactUtils.getStorageRoot(appContext), "aContactNext");
                        File oldStorageDataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/aContactNext");
                        File newStorageDataDir = new File(ContactUtils.getStorageRoot(appContext) + "/data/aContactNext");
                        // The flag android11_files_moved is cleared once it is read. If the new
                        // folder already holds files, a marker is created and no copy is made.
                        boolean files_moved_start = preferences.getBoolean("android11_files_moved", false);
                        if (files_moved_start) {
                            NullSafeEditor ed = preferences.edit();
                            ed.remove("android11_files_moved");
                            ed.commit();
                            if (FileUtils.isNonEmptyDirectory(newStorageDir)) {
                                FileUtils.createMigrationMarker(appContext);
                                Log.e(LG, "android11MoveFiles android11_files_moved=true");
                                break android11MoveFiles;
                            }
                        }
                        // done_copy turns false if either move throws. In that case the old
                        // folders are kept and FileMoveService is not started.
                        boolean done_copy = true;
                        if (oldStorageDir.exists()) {
                            try {
                                FileUtils.moveFiles(oldStorageDir, newStorageDir);
                            } catch (Exception e) {
                                done_copy = false;
                                ErrorLogger.log(e, new StringBuilder("android11MoveFiles copy PATH_ACONTACTNEXT_STORAGE_FOLDER Exception="), LG);
                            }
                        }
                        if (oldStorageDataDir.exists()) {
                            try {
                                FileUtils.moveFiles(oldStorageDataDir, newStorageDataDir);
                            } catch (Exception e) {
                                done_copy = false;
                                ErrorLogger.log(e, new StringBuilder("android11MoveFiles copy PATH_ACONTACTNEXT_DATA_FOLDER Exception="), LG);
                            }
                        }
                        // After a successful move it deletes the old data folder and then its
                        // parent "data" folder, the latter only if it is now empty. It then asks
                        // FileMoveService to move directories, with an extra flag marking this
                        // migration.
                        if (done_copy) {
                            ContactUtils.initDataDir();
                            if (oldStorageDataDir.exists())
                                FileUtils.deleteRecursively(oldStorageDataDir);
                            File oldStorageDir1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data");
                            boolean isDataEmpty = oldStorageDir1.exists() && oldStorageDir1.isDirectory() && oldStorageDir1.list().length == 0;
                            if (isDataEmpty) {
                                FileUtils.deleteRecursively(oldStorageDir1);
                            }
                            Intent intent = new Intent(appContext, FileMoveService.class);
                            intent.setAction("move_directories");
                            intent.putExtra("is_android11_files_moved", true);
                            startService(intent);
                        }
                    }
                } else {
                    Log.e(LG, "android11MoveFiles android11_files_moved=true");
                    FileUtils.createMigrationMarker(appContext);
                }
                Log.e(LG, "android11MoveFiles done.");
            }
        }

        // Runs on every launch, after any migration has had its chance to move files.
        ContactUtils.initDataDir();

        // Удаление временного каталога обновления БД страны и оператора
        File folder = new File(OciDbFiles.getCacheDir(appContext), "update");
        // Any leftover update folder in the OCI cache directory is removed at startup.
        if (folder.exists()) {
            DirUtils.deleteTree(folder);
        }

        int c = checkCallingOrSelfPermission("android.permission.READ_PRECISE_PHONE_STATE");
        hasPhoneStatePermission = c == PackageManager.PERMISSION_GRANTED;
        // A prompt is flagged only when neither precise phone state access nor call ending is
        // available.
        needsPermissionPrompt = !hasPhoneStatePermission && !AppPermissions.canEndCalls(this);

        try {
            // On first run, configuration2.xml is created from the raw resource
            // default_program_preferences, copied in 1 KB chunks. The preferences named
            // configuration2 are then copied into the default preferences with the flag true.
            String fn = PreferenceHelper.getPrefsFilePath(this, "configuration2.xml");
            File file = new File(fn);
            if (!file.exists()) {
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                if (!file.exists())
                    file.createNewFile();

                try (InputStream in = getResources().openRawResource(R.raw.default_program_preferences);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                }

                PreferenceHelper.copyPreferences(
                        NullSafePreferences.open(this, "configuration2", 0),
                        new NullSafePreferences(this), true);
            }
        } catch (Exception e) {
            ContactUtils.logError(LG, e);
        }

        String message = "";
        boolean need_restart_on_android_q = preferences.getBoolean("need_restart_on_android_q", false);
        // The startup message is read only on API 28 or lower, or when no restart flag is pending.
        // Example: on API 29 with need_restart_on_android_q true, message stays empty and the
        // stored text is kept for a later launch.
        if (Build.VERSION.SDK_INT <= 28 || !need_restart_on_android_q) {
            message = preferences.getString("application_show_startup_message", "");
        }

        String screen_orientation_mode = preferences.getString("screen_orientation_mode", "0");
        // Integer.parseInt expects the stored string to be a whole number, such as the default
        // "0".
        myApplication.screenOrientationMode = Integer.parseInt(screen_orientation_mode);

        // super.onCreate runs only after the preference files above exist.
        super.onCreate();

        myApplication.isRussianLocale = 0;

        Configuration config = getBaseContext().getResources().getConfiguration();
        // languageCode keeps the system language even when a different app language is applied
        // below.
        languageCode = config.locale.getLanguage();
        String lang = preferences.getString("pref_language", "System");
        // The value "System" means follow the device language. An override is applied only when it
        // differs from the current language. Example: pref_language "ru" on an English device sets
        // locale to Russian and isRussianLocale to 1.
        if (!"System".equals(lang) && !config.locale.getLanguage().equals(lang)) {
            locale = new Locale(lang);
            Locale.setDefault(locale);
            countryCode = locale.getCountry();
            myApplication.languageName = locale.getLanguage();
            config.setLocale(locale);
            createConfigurationContext(config);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            updateRussianFlag(locale);
        } else {
            countryCode = config.locale.getCountry();
            myApplication.languageName = config.locale.getLanguage();
            updateRussianFlag(config.locale);
        }

        NullSafePreferences prefs = NullSafePreferences.open(myApplication.appContext, "THEMES", Context.MODE_PRIVATE);
        // Each id defaults to -1 when missing, which the checks below treat as not yet saved. The
        // names fall back to fixed defaults.
        myApplication.themeId = prefs.getInt("PREF_THEME_ID", -1);
        myApplication.themeName = prefs.getString("PREF_THEME_NAME", "Indigo.UltraLight");
        myApplication.themePreferencesId = prefs.getInt("PREF_THEME_PREFERENCES_ID", -1);
        myApplication.themePreferencesName = prefs.getString("PREF_THEME_PREFERENCES_NAME", "Indigo.Light");
        myApplication.configurationId = prefs.getInt("PREF_CONFIGURATION_ID", -1);
        myApplication.configurationName = prefs.getString("PREF_CONFIGURATION_NAME", "AGContacts");

        // A fresh install has none of the three ids and gets all defaults in one commit.
        if (themeId == -1 && themePreferencesId == -1 && configurationId == -1) {
            myApplication.saveThemeSettings(R.style.MainTheme_Indigo_UltraLight, "Indigo.UltraLight", R.style.MainTheme_Indigo_Light, "Indigo.Light", defaultConfigurationId, "AGContacts");
        }
        else
        if (themeId == -1 || themePreferencesId == -1 || configurationId == -1) {
            // Missing ids are filled one at a time. The preferences theme copies themeId after the
            // first call may have just set it. Example: themeId and themePreferencesId both -1 and
            // configurationId 5 gives themeId the UltraLight style, then themePreferencesId that
            // same id and name.
            if (themeId == -1) {
                myApplication.saveThemeSettings(R.style.MainTheme_Indigo_UltraLight, "Indigo.UltraLight", -1, "", -1, "");
            }
            if (themePreferencesId == -1) {
                myApplication.saveThemeSettings(-1, "", themeId, themeName, -1, "");
            }
            if (configurationId == -1) {
                myApplication.saveThemeSettings(-1, "", -1, "", defaultConfigurationId, "AGContacts");
            }
        }

        boolean day_night_theme_enabled = preferences.getBoolean("day_night_theme_enabled", false);
        boolean incall_service_is_active = preferences.getBoolean("incall_service_is_active", false);
        // The automatic day/night switch is skipped while the in-call service is marked active.
        if (day_night_theme_enabled) {
            if (incall_service_is_active)
                day_night_theme_enabled = false;
        }
        if (day_night_theme_enabled) {
            Log.e(LG, "day_night_theme_enabled");
            boolean night = ThemeUtils.isNightMode(myApplication.appContext);
            boolean day_night_theme_night_applyed = preferences.getBoolean("day_night_theme_night_applyed", false);
            // A theme is imported only when the system night mode differs from the last applied
            // state and both theme files exist. The new state is saved before importing. If either
            // file is missing, nothing is saved and the check repeats on the next launch.
            if (night != day_night_theme_night_applyed) {
                Log.e(LG, "Need day_night_theme Theme change");
                String day_theme_from_file_path = preferences.getString("day_theme_from_file_path", null);
                if (!TextUtils.isEmpty(day_theme_from_file_path) && FileUtils.fileExists(day_theme_from_file_path)) {
                    String night_theme_from_file_path = preferences.getString("night_theme_from_file_path", null);
                    if (!TextUtils.isEmpty(night_theme_from_file_path) && FileUtils.fileExists(night_theme_from_file_path)) {
                        NullSafeEditor ed = preferences.edit();
                        ed.putBoolean("day_night_theme_night_applyed", night);
                        ed.commit();
                        if (night) {
                            ThemeUtils.importTheme(myApplication.appContext, night_theme_from_file_path, false);
                        } else {
                            ThemeUtils.importTheme(myApplication.appContext, day_theme_from_file_path, false);
                        }
                    }
                }
            }
        }

        // The cis, mnp and geo data files are seeded from raw resources only when missing, so
        // existing files are kept.
        File cisFile = new File(PreferenceHelper.getPrefsFilePath(this, "cis.xml"));
        if (!cisFile.exists()) {
            copyCisFile(this, true);
        }

        File mnpFile = new File(PreferenceHelper.getPrefsFilePath(this, "mnp.xml"));
        if (!mnpFile.exists()) {
            copyMnpFile(this, true);
        }

        File geoFile = new File(PreferenceHelper.getPrefsFilePath(this, "geo.xml"));
        if (!geoFile.exists()) {
            try {
                File file = new File(PreferenceHelper.getPrefsFilePath(this, "geo.xml"));
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                // geo.xml is rebuilt from the raw resource. A failure deletes the partial file so
                // the next launch tries again.
                if (file.exists())
                    file.delete();
                try (InputStream in = getResources().openRawResource(R.raw.geo);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                }
            } catch (Exception e) {
                geoFile.delete();
            }
        }

        // OciCache must be created first because OciCache.context is used below.
        OciCache.getInstance(this.getApplicationContext());
        OciCache.packageName = "ru.lanlaren.acontactnextdonateedition";
        OciCache.debugMode = false;
        OciCache.enabled = true;
        // Отменить обновление БД номеров и региона
        Intent pendingBroadcast = new Intent(OciCache.context, OCIAlarmReceiver.class);
        // The cancel and the new schedule use the same receiver intent and request code 12345, so
        // they refer to the same PendingIntent. The hourly schedule therefore restarts from the
        // current time at each process start. FLAG_IMMUTABLE is required for PendingIntents on API
        // 31 and newer.
        PendingIntent pendingNoBroadcast = PendingIntent.getBroadcast(OciCache.context,
                12345, pendingBroadcast, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmNoManager = (AlarmManager) OciCache.context.getSystemService(Context.ALARM_SERVICE);
        alarmNoManager.cancel(pendingNoBroadcast);
        // Запустить обновление БД номеров и региона каждый час
        pendingBroadcast = new Intent(OciCache.context, OCIAlarmReceiver.class);
        pendingNoBroadcast = PendingIntent.getBroadcast(OciCache.context, 12345, pendingBroadcast, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        long alarmTime = System.currentTimeMillis();
        alarmNoManager = (AlarmManager) OciCache.context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP can wake the device. The first run is due at once and then roughly every
        // 3,600,000 ms (one hour), with inexact timing.
        alarmNoManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 1 * 3600000L, pendingNoBroadcast);

        // Удалить ненужные файлы
        if (new File(this.getExternalFilesDir(null), "short").exists()) {
            // Runs only while the file "short" exists. It removes "short", "star" and the 900
            // files "+100" to "+999"; delete() on a missing file just returns false.
            new File(this.getExternalFilesDir(null), "short").delete();
            new File(this.getExternalFilesDir(null), "star").delete();
            for (int i = 100; i <= 999; i++) {
                new File(this.getExternalFilesDir(null), "+" + i).delete();
            }
        }

        // The stored message is cleared before it is shown, so it appears on a single launch only.
        if (message.length() > 0) {
            NullSafeEditor ed = preferences.edit();
            ed.putString("application_show_startup_message", "");
            ed.commit();
            final String m = message;
            // The toast is posted to the main looper and built from HTML. Any exception while
            // showing it is ignored.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastMaker.make(getApplicationContext(), Html.fromHtml(m), Toast.LENGTH_LONG).toast.show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public static Uri getCallLogUri() {
        return callLogUri;
    }

    /**
     * Replaces cis.xml with the raw resource cis_default when isDefault is true, or with cis
     * otherwise. It returns true only after the whole copy succeeded; on failure the partial file
     * is deleted and false is returned.
     */
    public static boolean copyCisFile(Context ctx, boolean isDefault) {
        boolean success = false;
        try {
            File file = new File(PreferenceHelper.getPrefsFilePath(ctx, "cis.xml"));
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (file.exists())
                file.delete();
            try (InputStream in = ctx.getResources().openRawResource(isDefault ? R.raw.cis_default : R.raw.cis);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                out.flush();
            }
            success = true;
        } catch (Exception e) {
            new File(PreferenceHelper.getPrefsFilePath(ctx, "cis.xml")).delete();
        }
        return success;
    }

    /**
     * Works like copyCisFile but for mnp.xml, choosing mnp_default or mnp.
     */
    public static boolean copyMnpFile(Context ctx, boolean isDefault) {
        boolean success = false;
        try {
            File file = new File(PreferenceHelper.getPrefsFilePath(ctx, "mnp.xml"));
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (file.exists())
                file.delete();
            try (InputStream in = ctx.getResources().openRawResource(isDefault ? R.raw.mnp_default : R.raw.mnp);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                out.flush();
            }
            success = true;
        } catch (Exception e) {
            new File(PreferenceHelper.getPrefsFilePath(ctx, "mnp.xml")).delete();
        }
        return success;
    }

    /**
     * Clears every registry before replacing it with a new empty one, so code that still holds an
     * old collection also sees it empty. Inner per-context sets are cleared as well.
     */
    public static void resetDrawableCaches() {
        if (animatedDrawables != null) {
            animatedDrawables.clear();
        }
        animatedDrawables = new HashSet<BaseDrawable>();
        if (animatedTasks != null) {
            animatedTasks.clear();
        }
        animatedTasks = new HashSet<GifDrawable>();
        if (viewDrawableMap != null) {
            viewDrawableMap.clear();
        }
        viewDrawableMap = new HashMap<View, HashMap<String, Drawable>>();
        if (drawableViews != null) {
            drawableViews.clear();
        }
        drawableViews = new HashMap<Drawable, View>();
        if (drawableContexts != null) {
            Iterator<HashSet<Drawable>> iter = drawableContexts.values().iterator();
            while (iter.hasNext()) {
                HashSet<Drawable> map = iter.next();
                if (map != null) {
                    map.clear();
                }
            }
            drawableContexts.clear();
        }
        drawableContexts = new HashMap<Context, HashSet<Drawable>>();
    }

    /**
     * Drops everything registered under one context: each drawable leaves its animation set by
     * type, loses its drawable-to-view link, and its view's whole name-to-drawable map is removed.
     * Contexts that were never registered are ignored.
     */
    public static void unregisterContext(Context ctx) {
        if (drawableContexts != null) {
            HashSet<Drawable> aDrawables = drawableContexts.get(ctx);
            if (aDrawables != null) {
                Iterator<Drawable> iter = aDrawables.iterator();
                while (iter.hasNext()) {
                    Drawable d = iter.next();
                    if (d != null) {
                        // A drawable is removed from at most one animation set, chosen by its
                        // runtime type.
                        if (d instanceof BaseDrawable) {
                            animatedDrawables.remove(d);
                        } else if (d instanceof GifDrawable) {
                            animatedTasks.remove(d);
                        }

                        View v = drawableViews.get(d);
                        if (v != null) {
                            HashMap<String, Drawable> map = viewDrawableMap.get(v);
                            if (map != null) {
                                map.clear();
                                viewDrawableMap.remove(v);
                            }
                            drawableViews.remove(d);
                        }
                    }
                }
                aDrawables.clear();
                drawableContexts.remove(ctx);
            }
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("myApplication", "terminated");
    }

    /**
     * Converts 4 dp and 8 dp to pixels, rounding to nearest with +0.5 before the int cast.
     * Example: density 1.33 gives 5.32+0.5 → 5 and 10.64+0.5 → 11.
     */
    public static void setDensity(float cp) {
        myApplication.density = cp;
        myApplication.fourDp = (int) (cp * 4 + 0.5f);
        myApplication.eightDp = (int) (cp * 8 + 0.5f);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Keeps the app running in the background: starts the contacts service (DBService). */
    public static void startInBackground(Intent intent) {
        // Does nothing before onCreate has set appContext. Extras from the given intent are copied
        // into a new intent aimed at DBService.
        if (appContext == null) return;
        Intent service = new Intent(appContext, DBService.class);
        if (intent != null) service.putExtras(intent);
        appContext.startService(service);
    }

    /**
     * Acts only on a holder whose playing flag is set and that has a video view; g() is called
     * only when a() returns true, and c() is called in either case.
     */
    public static void releaseVideo(VideoHolder holder) {
        if (holder != null && holder.playing) {
            if (holder.videoView != null) {
                if (holder.videoView.a()) {
                    holder.videoView.g();
                }
                holder.videoView.c();
            }
        }
    }

    /**
     * Calls b() only when the holder is playing, has a video view, and a() returns true.
     */
    public static void pauseVideo(VideoHolder holder) {
        if (holder != null && holder.playing) {
            if (holder.videoView != null && holder.videoView.a()) {
                holder.videoView.b();
            }
        }
    }

    /**
     * Calls f() only when the holder is playing, the view's field d is true and a() returns false.
     */
    public static void resumeVideo(VideoHolder holder) {
        if (holder != null && holder.playing) {
            if (holder.videoView != null && holder.videoView.d && !holder.videoView.a()) {
                holder.videoView.f();
            }
        }
    }
}
