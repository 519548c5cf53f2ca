package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import app.model.ViewStyle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public boolean serviceBound = false;
    public int categoriesNumber, dialogSlotCount;



    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            updateDatabaseSummary();
        }
    };



    public final void updateForeColorIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType < 5 || style.styleType == 7) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_forecolor");
        if (pr != null) {
            pr.setIcon(style.change_forecolor ? style.iconStateList : getDrawable(style.lastTopInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }



    public final void updateShadowIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType != 5) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_shadow");
        if (pr != null) {
            pr.setIcon(style.change_shadow ? style.giStateList : getDrawable(style.lastRightInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }



    public final void updatePreferenceIcon(String key, String xml, int id) {
        Preference pr = getPreferenceScreen().findPreference(key);
        if (pr != null) {
            setPreferenceThemeIcon(pr, xml, id, true);
        }
    }



    public final void updateBackgroundIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType < 5 || style.styleType == 7) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_backgroundcolor");
        if (pr != null) {
            pr.setIcon(style.change_backgroundcolor ? style.backgroundStateList : getDrawable(style.lastLeftInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }



    public void updateDependentStyles() {
        String[] a = {"cbs_listview_normal", "cbs_listview_pressed", "cbs_listview_section_normal",
                "cbs_headerfooter_buttons_normal", "cbs_bottommenu_buttons_normal",
                "cbs_headerfooter_iconsbuttons_pressed", "cbs_numpad_buttons_normal", "cbs_dialog_buttons_normal"};
        for (int i = 0; i < 8; i++) {
            updateDependentPreferences(a[i]);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onDestroy() {
        myApplication.unregisterContext(this);
        unregisterReceiver(refreshReceiver);
        if (serviceBound) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            serviceBound = false;
        }
        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        super.onPause();
        myApplication.stopAnimations();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }



    public final void addFileToZipByName(ZipOutputStream out, String oldFilePath, boolean deleteAfterArchiving) throws IOException {
        File f = new File(oldFilePath);
        if (f.exists()) {
            String newFilePath = f.getName();
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(f);
            ZipEntry ze = new ZipEntry(newFilePath);
            out.putNextEntry(ze);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
        if (deleteAfterArchiving && f.exists()) {
            f.delete();
        }
    }



    public final void addFileToZip(ZipOutputStream out, String oldFilePath, String newFilePath, boolean deleteAfterArchiving) throws IOException {
        File f = new File(oldFilePath);
        if (f.exists()) {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(f);
            ZipEntry ze = new ZipEntry(newFilePath);
            out.putNextEntry(ze);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
        if (deleteAfterArchiving && f.exists()) {
            f.delete();
        }
    }



}
