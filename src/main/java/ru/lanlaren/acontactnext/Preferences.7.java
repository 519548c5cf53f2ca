package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import app.callerid.update.OciCache;
import com.lanlaren.android.filedialogs.FileDialogs;
import database.DatabaseInfo;
import app.files.FileUtils;
import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import model.DialRule;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import pickers.PickerCallback;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.UnlimitedSummaryPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.PreferenceAppender;
import app.callfilter.web.KeyBuilder;
import text.TextBuilder;
import toast.ToastMaker;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;
import app.ui.FileChooserDialog;
import util.ApiCheck;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public ContactListFragment dialogHelper;
    public DialogsPreview backgroundImageHelper;
    public Preference lastPreference;
    public int selectedPosition;

    public List<DialRule> dialRules = null;
    public int[] selectedIndices = null;
    public NullSafePreferences backupData = null;
    public boolean restoreInProgress = false;
    public String backupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public CharSequence[] entryLabels;
    public HashMap<Integer, HashMap<String, String>> valuesByIndex;
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDatabaseSummary();
        }
    };

    public final boolean handleCustomScreen(PreferenceScreen preferenceScreen) {
        if (preferenceScreen.hasKey() && preferenceScreen.getRootAdapter().getCount() == 0) {
            String key = preferenceScreen.getKey();
            if (key.startsWith("cbs_")) {
                addBackgroundPreferences(preferenceScreen, key);
                return true;
            }
            if (key.startsWith("cba_")) {
                PreferenceScreen topPreferenceScreen = findContainingScreen(getPreferenceScreen(),
                        preferenceScreen, getPreferenceScreen());
                if (null != topPreferenceScreen)
                    populateButtonScreen(topPreferenceScreen, preferenceScreen, key);
                else
                    return false;
                return true;
            }
            if (key.startsWith("cga_")) {
                buildGestureScreen(preferenceScreen, key);
                return true;
            }
            if (key.startsWith("font_")) {
                buildPagePreferences(preferenceScreen, preferenceScreen.getKey());
                return true;
            }
        }
        return false;
    }

    public final void chooseIconImage(final IconDrawables icon, Boolean select, final boolean groups, boolean multi,
                                      int width, int height) {
        final AGCheckboxPreference checkBoxPreference;
        if (null != (checkBoxPreference = (AGCheckboxPreference) findPreference(
                KeyBuilder.start("select_png_icon_file_").append(icon.iconName).toString()))) {
            MainActivity.callInProgress = true;
            final File iconFile = new File(TextBuilder.concat(
                    new StringBuilder().append(ContactUtils.getDataDir()).append("/"), icon.iconName, ".png"));
            if (select) {
                if (ApiCheck.isAvailable()) {
                    FileChooserDialog chooserDialog = new FileChooserDialog(this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String path) {
                            ContactUtils.deletePictureFile(icon.iconName);
                            try {
                                FileUtils.copyFile(new File(path), iconFile);
                            } catch (Exception exception) {
                                ToastMaker.makeText(Preferences.this,
                                        getString(R.string.cant_create_image_file), 0).toast.show();
                                ErrorLogger.log(exception, new StringBuilder().append("Preferences "), 'e',
                                        false, "Preferences");
                            }
                            boolean isAvailable;
                            if (isAvailable = iconFile.exists()) {
                                ContactUtils.pictureExtensions.put(icon.iconName, ".png");
                            }
                            checkBoxPreference.setChecked(isAvailable);
                            icon.reloadIcons();
                            checkBoxPreference.setIcon(icon.getMainIcon());

                            if (groups && null != dialogHelper) {
                                dialogHelper.setGravityByName(KeyBuilder.start("select_png_icon_file_")
                                        .append(icon.iconName).toString());

                            }
                        }
                    }, new FileChooserDialog.CheckboxSyncListener() {
                        @Override
                        public void onSync() {
                            checkBoxPreference.setChecked(iconFile.exists());
                        }
                    }, myApplication.currentTheme, width, height);
                    chooserDialog.extension = ".png";
                    chooserDialog.defaultName = "";
                    chooserDialog.multiSelect = multi;
                    chooserDialog.show(true);
                } else FileDialogs.open(this, 0, new String[] {".png"}, "", null,
                        new PickerCallback(2) {
                            @Override
                            public void onPicked(Uri uri) {
                                ContactUtils.deletePictureFile(icon.iconName);
                                try {
                                    FileUtils.copyUriToFile(Preferences.this, uri, iconFile);
                                } catch (Exception exception) {
                                    ToastMaker.makeText(Preferences.this,
                                            getString(R.string.cant_create_image_file), 0).toast.show();
                                    ErrorLogger.log(exception, new StringBuilder().append("Preferences "), 'e',
                                            false, "Preferences");
                                }
                                boolean isAvailable;
                                if (isAvailable = iconFile.exists()) {
                                    ContactUtils.pictureExtensions.put(icon.iconName, ".png");
                                }
                                checkBoxPreference.setChecked(isAvailable);
                                icon.reloadIcons();
                                checkBoxPreference.setIcon(icon.getMainIcon());

                                if (groups && null != dialogHelper) {
                                    dialogHelper.setGravityByName(KeyBuilder.start("select_png_icon_file_")
                                            .append(icon.iconName).toString());

                                }
                            }

                            @Override
                            public void onCancelled() {
                                checkBoxPreference.setChecked(iconFile.exists());
                            }
                        });
            } else {
                ContactUtils.deletePictureFile(icon.iconName);
                //  Refresh icon
                icon.reloadIcons();
                checkBoxPreference.setIcon(icon.getMainIcon());
                if (groups && null != dialogHelper) {
                    dialogHelper.setGravityByName(KeyBuilder.start("select_png_icon_file_")
                            .append(icon.iconName).toString());

                }
            }
        }
    }

    public final void updateDatabaseSummary() {
        UnlimitedSummaryPreference dbPref = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("oci_db_version");
        if (null != dbPref) {
            String dbVersion = OciCache.getInstance(this).getSummary();
            // The current database info is used when present, otherwise the fallback one
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo phonesInfo = OciCache.currentInfo;
            int total_reviews_with_text = 0;
            int total_phone_numbers;
            if (phonesInfo == null && (phonesInfo = OciCache.fallbackInfo) == null) {
                total_phone_numbers = 0;
            } else {
                total_phone_numbers = phonesInfo.phoneNumberCount;
            }
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo reviewsInfo = OciCache.currentInfo;
            if (reviewsInfo != null || (reviewsInfo = OciCache.fallbackInfo) != null) {
                total_reviews_with_text = reviewsInfo.reviewCount;
            }
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo ratingsInfo = OciCache.currentInfo;
            long total_ratings_without_text;
            if (ratingsInfo == null && (ratingsInfo = OciCache.fallbackInfo) == null) {
                total_ratings_without_text = 0L;
            } else {
                total_ratings_without_text = ratingsInfo.ratingCount;
            }
            StringBuilder infoBuilder;
            if (null != dbVersion) {
                if (total_phone_numbers > 0 && total_reviews_with_text > 0 && total_ratings_without_text > 0) {
                    infoBuilder = new StringBuilder();
                    infoBuilder.append('\n');
                    PreferenceAppender.appendPreferenceString(this, R.string.database, infoBuilder, ": ", dbVersion);
                    dbVersion = infoBuilder.append("\n  • ")
                            .append(getString(R.string.total_phone_numbers))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_phone_numbers)).append("\n  • ")
                            .append(getString(R.string.total_reviews_with_text))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_reviews_with_text)).append("\n  • ")
                            .append(getString(R.string.total_ratings_without_text))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_ratings_without_text)).append('\n').toString();
                }
            } else dbVersion = "-";
            dbPref.setSummary(dbVersion);
        }
    }
}
