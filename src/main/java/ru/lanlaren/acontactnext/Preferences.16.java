package ru.lanlaren.acontactnext;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;
import java.io.File;
import java.util.List;
import app.model.CallLogEntry;
import app.model.ContactStat;
import app.model.DeviceInfo;
import app.model.NullSafePreferences;
import app.model.ViewStyle;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import text.TextBuilder;
import toast.ToastMaker;
import app.ui.ContactListFragment;
import ui.LayeredDrawable;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.StringBuilderAppender;

public class Preferences extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

    public boolean serviceBound = false;
    public DBService dbService;

    public String backupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";

    public boolean restoreInProgress = false;



    public ContactListFragment contactListFragment;

    public void applyThemeAndRestart(final int a,
                                     final int b) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.apply_theme)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ThemeApplyRunnable(this,
                        a, b), 1000L);
    }

    public void applyThemeFileAndRestart(final Uri uri
    ) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.apply_theme)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ThemeFileApplyRunnable(this,
                        uri), 500L);
    }

    public void applyConfigurationAndRestart(final Uri uri
    ) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.applying_configuration)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ConfigImportRunnable(this, uri)
                , uri == null ? 1000L : 500L);
    }

    public final boolean isPreferenceChecked(String key, NullSafePreferences nsp) {
        AGCheckboxPreference cp = (AGCheckboxPreference) this.findPreference(key);

        if (cp != null) {
            return cp.isChecked();
        }

        if (nsp.prefs != null) {
            return nsp.prefs.getBoolean(key, false);
        } else {
            return false;
        }
    }

    // Slots 0-1 are the background, 2-3 the foreground and 4-5 the shadow of the style
    public final void setPreferenceThemeIcon(
            Preference pref_,
            String key, int key_dr, boolean by_source) {

        ViewStyle style = null;
        if (myApplication.defaultTheme.styles.containsKey(key))
            style = myApplication.defaultTheme.styles.get(key);

        if (style != null)
        {

            Drawable drawable=null;

            boolean from_resid = !style.isSlotEnabled(key_dr);

            if (!from_resid) {
                drawable = style.getDrawable(key_dr);
            } else {
                int resid=-1;
                if (style.styleType>=5 &&
                        style.styleType!=7) {
                    if (key_dr==0 || key_dr==1)
                        resid=style.lastLeftInset;
                    else if (key_dr==2 || key_dr==3)
                        resid=style.lastTopInset;
                    else if (key_dr==4 || key_dr==5)
                        resid=style.lastRightInset;
                }

                if (resid!=-1) drawable=getDrawable(resid);
            }


            if (drawable!=null) {

                LayeredDrawable draw=null;
                PorterDuffColorFilter cf=null;

                if (key_dr<2) {
                    draw = new LayeredDrawable(drawable.mutate(), null);
                    if (from_resid || !style.change_backgroundcolor)
                        drawable = myApplication.currentTheme
                                .tint(draw, myApplication.currentTheme.iconColor);
                    else
                        drawable = draw;
                } else {
                    if (key_dr<4) {
                        draw =
                                new LayeredDrawable(null,
                                        drawable.mutate());
                        if (from_resid || !style.change_forecolor) {
                            cf = new PorterDuffColorFilter(myApplication.currentTheme.iconColor, PorterDuff.Mode.SRC_IN);

                            if (draw.background!=null)
                                draw.background.setColorFilter(cf);
                            if (draw.foreground!=null)
                                draw.foreground.setColorFilter(cf);
                        }
                    } else {

                        draw =
                                new LayeredDrawable(null,
                                        drawable.mutate());
                        if (from_resid || !style.change_shadow) {
                            cf = new PorterDuffColorFilter(myApplication.currentTheme.iconColor, PorterDuff.Mode.SRC_IN);

                            if (draw.background!=null)
                                draw.background.setColorFilter(cf);
                            if (draw.foreground!=null)
                                draw.foreground.setColorFilter(cf);
                        }
                    }
                    drawable=draw;
                }
            }

            pref_.setIcon(drawable);

            if (by_source) {
                PreferenceScreen screen =
                        (PreferenceScreen)
                                getPreferenceScreen().findPreference(key);
                if (screen!=null) {
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    public final void updateScreenThemeIcon(PreferenceScreen pref, String key, boolean by_source) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.styles.containsKey(key))
            style = myApplication.defaultTheme.styles.get(key);
        if (style != null) {
            if (!(style.styleType >= 5 &&
                    style.styleType != 7)) return;

            Drawable a =
                    (!style.change_backgroundcolor
                            || !style.isSlotEnabled(0))
                            ? null : style.getDrawable(0);

            Drawable b =
                    (!style.change_forecolor
                            || !style.isSlotEnabled(2))
                            ? null : style.getDrawable(2);

            if (style.change_backgroundcolor) {
                if (style.backgroundStateList == null) a = null;
            } else
                a = getDrawable(style.lastLeftInset);
            if (style.change_forecolor) {
                if (style.iconStateList == null) b = null;
            } else
                b = getDrawable(style.lastTopInset);

            LayeredDrawable draw =
                    new LayeredDrawable(a, b);

            if (pref != null) {
                pref.setIcon(null);
                pref.setIcon(draw);
            } else {
                // process by ourself
                if (by_source) {
                    PreferenceScreen screen =
                            (PreferenceScreen)
                                    getPreferenceScreen().findPreference(key);
                    if (screen!=null) {
                        screen.setIcon(draw);
                        PreferenceScreen parent =
                                findContainingScreen(getPreferenceScreen(), screen, getPreferenceScreen());
                        if (parent!=null) {
                            BaseAdapter adapter = ((BaseAdapter) parent.getRootAdapter());
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public final void applyDefaultThemeFile(
            final int f,
            final boolean found8
    ) {
        String filenm = ContactUtils.getDataDir()
                + "/default.acn.theme.zip";

        File themex = new File(filenm);

        Uri uri = null;
        if (themex.exists()) {
            uri = Uri.fromFile(themex);

            applyThemeFromUri(uri, true, false, f, found8);
        } else {
            // make resetTheme
            resetThemeToDefault(-1, true);
        }


    }

    public void updateUserThemeEnabledState() {

        AGCheckboxPreference obct = (AGCheckboxPreference)findPreference("override_base_colors_of_theme");

        if (obct==null) return;

        boolean actual = obct.isChecked();

        Preference pref = findPreference("select_user_theme_wo_settings");

        if (pref!=null)
            pref.setEnabled(!actual);
    }


    public List<Dialog> dialogStack = null;

    public boolean exportCallLogBackup(String fullFileName) {
        DeviceInfo backup = null;
        if (serviceBound && dbService != null) {
            ContactsDatabase db = dbService.callDatabase;
            if (db == null) return false;

            backup = new DeviceInfo();
            Cursor cr = null;

            if (com.nabinbhandari.android.permissions.a_2.h(ContactsDatabase.requiredPermissions)) {
                backup.isdualsimexists = db.isDualSimExists;
                backup.dualsimcolumntype = db.dualSimColumnType;
                backup.isdualsimphone = ContactsDatabase.isDualSimPhone;
                backup.buildBRAND = Build.BRAND;
                backup.buildDEVICE = Build.DEVICE;
                backup.buildBOARD = Build.BOARD;
                backup.buildDISPLAY = Build.DISPLAY;
                backup.buildMODEL = Build.MODEL;
                backup.buildPRODUCT = Build.PRODUCT;
                backup.buildRELEASE = Build.VERSION.RELEASE;
                backup.buildSDK = Build.VERSION.SDK_INT;


                try {
                    cr = db.database.rawQuery(
                            "select _id, callog_phone_number, calls_type, datetime, duration_length, simid_value from calllog order by datetime ASC",
                            null);

                    if (cr != null && cr.moveToFirst())
                        do {
                            CallLogEntry clt = new CallLogEntry();
                            if (cr.isNull(1) ||
                                    TextUtils.isEmpty(clt.number = cr.getString(1)))
                                clt.number = "-1";
                            clt.date = cr.getLong(3);
                            clt.exttype = cr.getInt(2);
                            clt.extduration = cr.getLong(4);
                            clt.type = clt.exttype;
                            clt.duration = clt.extduration;
                            // extended types 100-103 are stored as outgoing calls without duration
                            if (clt.exttype==100 || clt.exttype==101 ||
                                    clt.exttype==102 || clt.exttype==103) {
                                clt.type=CallLog.Calls.OUTGOING_TYPE;
                                clt.duration=0;
                            } else if (clt.exttype==CallLog.Calls.MISSED_TYPE ||
                                    clt.exttype==CallLog.Calls.REJECTED_TYPE ||
                                    clt.exttype==CallLog.Calls.BLOCKED_TYPE) {
                                clt.duration=0;
                            }
                            if (ContactsDatabase.hourOffset != 0) {
                                clt.date -= ContactsDatabase.hourOffset * 3600000;
                            }

                            if (db.isDualSimExists) {
                                if (ContactsDatabase.simSelectionMode != 2 &&
                                        !(db.simInfoAvailable &&
                                                db.activeSimCount != -1 &&
                                                db.activeSimCount <= 1 &&
                                                ContactsDatabase.simSelectionMode != 0)) {
                                    clt.simid = cr.getString(5);
                                    if (clt.simid == null)
                                        clt.simid = "-";
                                }
                            }
                            backup.list.add(clt);
                        } while (cr.moveToNext());
                } catch (Exception e) {
                    Log.e("AGC_DBContacts", "getCallogItemsList Exception=" + e.toString());
                } finally {
                    if (cr != null)
                        cr.close();
                }

                try {
                    cr = db.database.rawQuery(
                            "SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value,identify_number FROM phone_statistics ORDER BY last_time_contacted DESC",
                            null);

                    if (cr != null && cr.moveToFirst()) {
                        do {
                            long timesContacted = cr.getLong(0);
                            long lastTimeContacted = cr.getLong(1);
                            long lastTimeDuration = cr.getLong(2);
                            String callClogPhoneNumber = cr.getString(3);
                            int contactCallsType = cr.getInt(4);
                            int contactTrusted = cr.getInt(5);
                            int contactSimid = cr.getInt(6);
                            ContactStat cl = new ContactStat(
                                    timesContacted, lastTimeContacted, lastTimeDuration,
                                    callClogPhoneNumber, contactCallsType, contactTrusted,
                                    contactSimid);

                            cl.simid_value = cr.getString(7);

                            backup.listStatistic.add(cl);
                        } while (cr.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e("AGC_DBContacts", "getCallogItemsList Exception=" + e.toString());
                } finally {
                    if (cr != null)
                        cr.close();
                }

            }

            Serializer mPersister = new Persister();
            File tfile = null;

            if (fullFileName.length() == 0) {
                StringBuilder fName = new StringBuilder();
                StringBuilderAppender.appendln(fName, "/");
                fName.append(backupFileName);
                fullFileName = fName.toString();
            }

            tfile = new File(fullFileName);

            try {
                mPersister.write(backup, tfile);
            } catch (Exception e) {
                ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
                return false;
            }
            return true;
        }
        return false;
    }

}
