package ru.lanlaren.acontactnext;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.Spanned;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import common.StoragePaths;
import app.callfilter.web.CommonUtils;
import app.model.DeviceInfo;
import app.model.ShortcutEntry;
import app.model.ShortcutList;
import prefs.SettingsHelper;
import ru.lanlaren.acontactnextdonateedition.R;
import widgets.CustomToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@SuppressWarnings("deprecation")
public class Preferences
        extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public CharSequence[] listEntries;
    public SettingsHelper settingsHelper;

    public boolean serviceBound = false;
    public DBService dbService;

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDatabaseSummary();
        }
    };

    public HashSet<String> cbsScreenKeys = new HashSet(Arrays.asList(
            "cbs_application_main_screen",
            "cbs_application_main_contacts",
            "cbs_application_main_history",
            "cbs_application_main_favorites",
            "cbs_application_other_screens",
            "cbs_application_incallui"
    ));

    public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public String backupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";
    public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


    public class RestoreBackupTask extends AsyncTask<Uri, Integer, Spanned> {

        public ProgressDialog progressDialog=null;

        public RestoreBackupTask() {
            progressDialog = new ProgressDialog(Preferences.this);
            progressDialog.setMessage(getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        public void updateProgress(int value) {
            publishProgress(value);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            myApplication.currentTheme.applyDialogTheme(progressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().getDecorView().setKeepScreenOn(true);
        }


        @Override
        public Spanned doInBackground(Uri... params) {
            boolean result = false;
            String errorReg = "";
            Uri uri=params[0];
            ProgressDialog progressDialogs = progressDialog;
            String summary = getString(R.string.import_callog_from_file_summary);
            String dir="";
            InputStream inputStream = null;
            dir = ContactUtils.getStorageRoot(Preferences.this)+"/";
            readSettingVersion(uri, "1.0");

            try {
                inputStream=getContentResolver().openInputStream(uri);

                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ZipInputStream zip = new ZipInputStream(bis);

                ZipEntry entry = null;
                int size;
                byte[] buffer = new byte[1024];
                String dirCanonical = new File(dir).getCanonicalPath() + File.separator;
                while ((entry = zip.getNextEntry()) != null) {
                    String extractedFileName = entry.getName();
                    // skip entries that would end up outside the target directory
                    if (!new File(dir + extractedFileName).getCanonicalPath().startsWith(dirCanonical)) {
                        zip.closeEntry();
                        continue;
                    }
                    if (entry.isDirectory()) {
                        String f_name_ext = dir + extractedFileName;
                        new File(f_name_ext).mkdirs();
                    } else {
                        if (extractedFileName.endsWith(".png") || extractedFileName.endsWith(".xml")) {
                            String f_name_ext = dir + extractedFileName;
                            FileOutputStream fout = new FileOutputStream(f_name_ext);
                            while ((size = zip.read(buffer, 0, buffer.length)) != -1) {
                                fout.write(buffer, 0, size);
                            }
                            fout.close();
                        }
                    }
                    zip.closeEntry();
                }
                zip.close();
                result = true;
            } catch (Exception e) {
                result = false;
                errorReg = e.getMessage();

                StringBuilder sbLog = new StringBuilder();
                ErrorLogger.log(e, sbLog.append("Preferences "),'e',false,"Preferences");

            }
            StringBuilder htmlBuilder = new StringBuilder();
            if (result==false) {
                htmlBuilder.append("<h1><font color='#E00000'>").append(getString(R.string.operation_failed)).append("</font></h1>");
                htmlBuilder.append(summary).append("<br><br><b>").append(errorReg).append("</b><br><br>");

            } else {

                String path = htmlBuilder.append(dir).append(backupFileName).toString();
                String pathSlots = new StringBuilder().append(dir).append(callLogSlotsBackupFile).toString();

                ShortcutList callLogSlots=null;
                if (serviceBound && dbService!=null && dbService.callDatabase!=null) {

                    DeviceInfo deviceInfo;

                    if (path.length()==0){
                        StringBuilder sbPath=new StringBuilder();
                        StoragePaths.appendDefaultPath(sbPath, "/");
                        path= sbPath.append(backupFileName).toString();

                    }

                    File fileX=new File(path);
                    if (pathSlots.length()==0){
                        StringBuilder sbSlots=new StringBuilder();
                        StoragePaths.appendDefaultPath(sbSlots, "/");
                        pathSlots=sbSlots.append(callLogSlotsBackupFile).toString();
                    }
                    File fileXSlots=new File(pathSlots);

                    if (fileX.exists()) {
                        Serializer serializer = new Persister();
                        try {
                            if (fileXSlots.exists()) {
                                callLogSlots = serializer.read(ShortcutList.class, fileXSlots);
                            } else {
                                callLogSlots = new ShortcutList();
                            }
                            deviceInfo = serializer.read(DeviceInfo.class, fileX);

                            String dirPath = dir;
                            if (dirPath.length() == 0) {

                                dirPath = new StringBuilder().append(ContactUtils.getAppDataDirPath()).append("/").toString();
                            }

                            MainActivity.autoDial2 = dbService.callDatabase.importCallLog(deviceInfo, callLogSlots, dirPath,Preferences.this,progressDialogs,this);

                        } catch (Exception e) {
                            StringBuilder sbLog = new StringBuilder();
                            ErrorLogger.log(e, sbLog.append("Preferences "),'e',false,"Preferences");
                        }
                    }
                    if (fileX.exists()) {
                        fileX.delete();
                    }
                    if (fileXSlots.exists()) {
                        fileXSlots.delete();
                    }

                    if (callLogSlots != null) {
                        for (ShortcutEntry item : callLogSlots.list) {
                            if (item.iconfile != null && item.iconfile.length() > 0) {
                                StringBuilder sbPath = new StringBuilder();
                                String xpath = sbPath.append(dir).append(item.iconfile).toString();

                                File iconFile = new File(xpath);
                                if (isInsideDir(new File(dir), iconFile) && iconFile.exists()) {
                                    iconFile.delete();
                                }

                            }
                        }
                    }
                }

                htmlBuilder = new StringBuilder();
                if (result) {
                    htmlBuilder.append("<h1>").append(getString(R.string.operation_completed)).append("</h1>");
                    htmlBuilder.append(summary).append("<br><br><b>").append(String.valueOf(CommonUtils.getDisplayName(Preferences.this, uri))).append("</b><br><br>");
                } else {
                    htmlBuilder.append("<h1><font color='#E00000'>").append(getString(R.string.operation_failed)).append("</font></h1>");
                    htmlBuilder.append(summary).append("<br><br><b>").append(errorReg).append("</b><br><br>");
                }

            }

            htmlBuilder.append(getString(result?R.string.operation_completed:R.string.operation_failed));
            return Html.fromHtml(htmlBuilder.toString());
        }

        @Override
        public void onPostExecute(final Spanned result) {
            if (progressDialog!=null) {
                progressDialog.getWindow().getDecorView().setKeepScreenOn(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (result != null) {

                CustomToast.make(Preferences.this, result, 1).toast.show();

            }
            restartApp();
        }
    }

}
