/*
 * Checks a server for a newer build and, if the user agrees, downloads and installs it.
 * checkForUpdates starts VersionCheckTask, which POSTs the current version code and reads a
 * one-line reply. Its onPostExecute turns that reply into a toast, nothing at all, or a dialog
 * offering 'version|url'. Confirming the dialog passes the same 'version|url' string to
 * ApkDownloadTask on API levels above 28, or to DownloadManagerTask otherwise. Both tasks split
 * the string again and use the public Downloads directory with buildApkFileName(version), so the
 * download and install steps agree on one path.
 */
package app.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import app.settings.ContactUtils;
import toast.ToastMaker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.lanlaren.acontactnext.InstallApkSessionApi;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class AppUpdater {

    /**
     * Used for strings, dialogs, system services and starting activities; ApkDownloadTask casts it
     * to Activity, so that path needs an Activity here.
     */
    public Context context;
    public boolean silent;
    /**
     * Sent to the server as a decimal string under the key versioncode.
     */
    private int nVersionCode;

    public AppUpdater(Context context, boolean silent, int  nVersionCode){
        this.context = context;
        this.silent = silent;
        this.nVersionCode = nVersionCode;
    }

    /**
     * Runs the check asynchronously; as with any AsyncTask, execute has to be called on the main
     * thread.
     */
    public void checkForUpdates()
    {
        String sCode = String.valueOf(nVersionCode);
        new VersionCheckTask(silent).execute(sCode);
    }

    /**
     * Fetches the server reply off the main thread and interprets it on the main thread in
     * onPostExecute.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {

        public boolean silent;

        public VersionCheckTask(boolean silent)
        {
            super();
            this.silent = silent;
        }

        @Override
        public String doInBackground(String... params) {

            String res = null;
            if (params.length > 0) {
                String sCode = params[0];
                URL url = null;
                HttpURLConnection connection = null;
                OutputStream os = null;
                InputStream inputStream = null;
                try {
                    // The preference update_check_url overrides the default address, whose last
                    // segment comes from the package name with dots turned into underscores; for
                    // example a.b.c becomes a_b_c_version.php.
                    url = new URL(PreferenceHelper.getString(context, "update_check_url", "https://update-server.example/http/wp-content/themes/flymag/"
                            + context.getPackageName().replace('.','_') + "_version.php"));
                    JSONObject postDataParams = new JSONObject();

                    // For version code 123 the body is {"versioncode":"123"}; the code is sent as
                    // a string, not a number.
                    postDataParams.put("versioncode", sCode);
                    String payload = postDataParams.toString();
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(10000/*milliseconds*/);
                    connection.setConnectTimeout(15000/*milliseconds*/);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // Fixed-length streaming needs the exact byte count up front; it is taken from
                    // the same getBytes() call that is written below, so the two lengths agree.
                    connection.setFixedLengthStreamingMode(payload.getBytes().length);
                    //make some HTTP header nicety
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    //open
                    connection.connect();
                    //setup send
                    os = new BufferedOutputStream(connection.getOutputStream());
                    os.write(payload.getBytes());
                    os.flush();

                    inputStream = connection.getInputStream();
                    //read the response into a buffer
                    BufferedReader requestReader  = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer readBuffer = new StringBuffer();
                    String readData;
                    // readLine drops line breaks, so a reply split over lines is joined with no
                    // separator; a version line and a URL line become one string.
                    while ((readData = requestReader.readLine()) != null) {
                        readBuffer.append(readData);
                    }
                    res = readBuffer.toString();

                } catch (Exception ex) {
                    // Any failure, including an HTTP error status that getInputStream reports as
                    // an IOException, becomes an empty string, which onPostExecute treats as an
                    // error.
                    res = "";
                } finally {
                    if (os != null) try { os.close(); } catch (Exception ignored) { }
                    if (inputStream != null) try { inputStream.close(); } catch (Exception ignored) { }
                    if (connection != null) connection.disconnect();
                }
            }

            return res;
        }

        @Override
        public void onPostExecute(String s) {
            boolean hasErrors = false;
            if (TextUtils.isEmpty(s))
                hasErrors = true;
            else if ("latest".equals(s))
            {
                ToastMaker.make(context,
                        context.getString(R.string.you_are_using_the_latest_version_of_the_program),
                        1).toast.show(); // Текущая версия программы самая последняя.
            }
            else if ("busy".equals(s))
            {
                // A busy server is not an error: nothing is shown and the user is not prompted.
                hasErrors = false;
            }
            else if ("error".equals(s))
            {
                hasErrors = true;
            }
            else
            {
                // The bar needs at least one character before and after it; replies like '|x' or
                // 'x|' fail here.
                int nIndex = s.indexOf('|');
                if (nIndex > 0 && nIndex < (s.length() - 1))
                {
                    String newVersion = s.substring(0, nIndex).trim();
                    String newUrl = s.substring(nIndex + 1).trim();
                    if (newVersion.length() > 7 && newUrl.length() > 10) {
                        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
                        Matcher matcher = pattern.matcher(newVersion);
                        if (matcher.matches() && matcher.groupCount() == 4){
                            // Only https download addresses lead to a prompt; any other scheme
                            // produces the error toast.
                            if (newUrl.startsWith("https://")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.agcontacts));
                                builder.setIcon(R.drawable.ic_launcher);
                                builder.setMessage(context.getString(R.string.a_new_version_of_the_program_is_available)
                                        + "\n" + ContactUtils.getAppTitle(context) + ", v" + newVersion);
                                builder.setPositiveButton(context.getString(R.string.update),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // API levels above 28 download inside the app and
                                                // install through InstallApkSessionApi; older levels
                                                // use the system DownloadManager. Both get the raw
                                                // reply s and split it again.
                                                if (Build.VERSION.SDK_INT > 28)
                                                {
                                                    new ApkDownloadTask(newVersion).execute(s);
                                                }
                                                else
                                                {
                                                    new DownloadManagerTask().execute(s);
                                                }
                                            }
                                        });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                myApplication.currentTheme.applyDialog(alert, true);
                            }
                            else
                                hasErrors = true;
                        }
                        else
                            hasErrors = true;
                    }
                    else
                        hasErrors = true;
                }
                else
                    hasErrors = true;
            }

            // A null s means no parameters were passed; only a non-null reply gets the error
            // toast.
            if (hasErrors && s != null) {
                ToastMaker.make(context,
                        context.getString(R.string.error_during_update_check),
                        1).toast.show(); // В результате обновления возникли ошибки.
            }

        }
    }

    public final String buildApkFileName(String newVersion){
        String sAppTitle = ContactUtils.getAppTitle(context);
        String sAppTitleSigle = "";
        int nIndex = sAppTitle.indexOf(',');
        // The comma must not be first and must have at least two characters after it; otherwise no
        // suffix is added.
        if (nIndex > 0 && nIndex < sAppTitle.length() - 2){
            sAppTitleSigle = sAppTitle.substring(nIndex + 1).trim();
            nIndex = sAppTitleSigle.indexOf(' ');
            if (nIndex > 0)
                sAppTitleSigle = sAppTitleSigle.substring(0, nIndex).trim();
        }
        return "AGContacts_" + newVersion.replace('.', '_')
                + (sAppTitleSigle.length() > 0 ? "_" + sAppTitleSigle : "")
                + ".apk";
    }
    
    /**
     * Downloads the APK itself over HTTP while a progress dialog shows kilobytes received, then
     * starts the installer; params[0] is the 'version|url' reply.
     */
    public class ApkDownloadTask extends AsyncTask<String, String, String> {

        /** progress dialog shown while the update is downloading. */
        public ProgressDialog progressDialog;

        /**
         * Set in doInBackground and read again in onPostExecute to rebuild the same file path;
         * AsyncTask makes the background write visible to the main-thread callback.
         */
        public String newVersion;

        /**
         * The dialog starts indeterminate with a placeholder maximum; ProgressUpdater replaces
         * both once the content length is known.
         */
        public ApkDownloadTask(String nNewVersion){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.download_update_to) + " " + nNewVersion);
            progressDialog.setIndeterminate(true);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed first thing in onPostExecute.
            progressDialog.show();
            myApplication.currentTheme.showProgress(progressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public String doInBackground(String... params) {

            String res = null;
            String newVersionAndUrl = params[0];
            int nIndex = newVersionAndUrl != null ? newVersionAndUrl.indexOf('|') : -1;
            if (nIndex >= 0 && nIndex < newVersionAndUrl.length()) {
                newVersion = newVersionAndUrl.substring(0, nIndex).trim();
                String newUrl = newVersionAndUrl.substring(nIndex + 1).trim();

                int count;

                // The target is Downloads/ plus buildApkFileName(newVersion); onPostExecute
                // recomputes the same path rather than receiving it.
                String sDownLoadUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                String apkFileName = buildApkFileName(newVersion);

                String apkFileSaveName = sDownLoadUrl + apkFileName;
                Uri apkUri = Uri.parse("file://" + apkFileSaveName);
                File apkFile = new File(apkFileSaveName);
                HttpURLConnection connection = null;
                FileOutputStream writer = null;
                InputStream reader = null;
                try
                {
                    // An older file of the same name is removed first, so an earlier or partial
                    // download is never installed in place of this one.
                    if (apkFile.exists())
                        apkFile.delete();


                    URL url = new URL(newUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.connect();

                    // getContentLength gives -1 when the server sends no length; ProgressUpdater
                    // then sets a maximum of 0, since -1 / 1024 is 0 in integer division. Posting
                    // to the UI thread this way requires context to be an Activity.
                    int fileLength = connection.getContentLength();
                    ((Activity)context).runOnUiThread(new ProgressUpdater(this, fileLength));

                    writer = new FileOutputStream(apkFile);
                    reader = connection.getInputStream();

                    byte[] buffer = new byte[1024];
                    long total = 0;
                    // Progress is published as cumulative whole kilobytes to match the dialog
                    // maximum; after 3000 bytes the value is '2'. read returns -1 at end of
                    // stream, which ends the loop.
                    while ((count = reader.read(buffer)) > 0) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + total / 1024);
                        // writing buffer to file
                        writer.write(buffer, 0, count);
                    }

                    //close the stream
                    writer.close();
                    connection.disconnect();

                    // Sentinel checked in onPostExecute; any other value is shown as the error
                    // detail.
                    res = "downloaded";

                } catch (Exception ex) {
                    // String.valueOf keeps a null exception message from reaching Log.e as null.
                    Log.e("Downloader", String.valueOf(ex.getMessage()));
                    res = ex.getMessage();
                } finally {
                    if (reader != null) try { reader.close(); } catch (Exception ignored) { }
                    if (writer != null) try { writer.close(); } catch (Exception ignored) { }
                    if (connection != null) connection.disconnect();
                }
            }
            return res;

        }

        @Override
        public void onProgressUpdate(String... values) {
            Log.d("ANDRO_ASYNC", values[0]);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        public void onPostExecute(String res) {
            progressDialog.dismiss();
            String sMessage = "";

            if ("downloaded".equals(res))
            {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sDownLoadUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                String apkFileSaveName = sDownLoadUrl + buildApkFileName(newVersion);
                Uri apkUri = Uri.parse("file://" + apkFileSaveName);
                File apkFile = new File(apkFileSaveName);
                if (apkFile.exists())
                {
                    try {
                        // Above API 28 the InstallApkSessionApi activity receives the file path,
                        // target version and file size as extras; otherwise the package installer
                        // is opened with ACTION_VIEW on the file URI.
                        if (Build.VERSION.SDK_INT > 28) {
                            Intent promptInstall = new Intent(context, InstallApkSessionApi.class);
                            promptInstall.putExtra("apk_file_path", apkFileSaveName);
                            promptInstall.putExtra("version_to_update", newVersion);
                            promptInstall.putExtra("apk_file_length", apkFile.length());
                            context.startActivity(promptInstall);
                        } else {
                            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(apkUri, "application/vnd.android.package-archive");
                            context.startActivity(promptInstall);
                            ToastMaker.make(context.getApplicationContext(),
                                    context.getString(R.string.update_installing_started),
                                    1).toast.show(); //Программа начала установку последней версии.
                        }
                    } catch (Exception ex) {
                        // The exception message, when present, follows the generic text after a
                        // blank line.
                        sMessage = ex.getMessage();
                        ToastMaker.make(context.getApplicationContext(),
                                context.getString(R.string.error_during_update)  // Обновление закончилось с ошибками.
                                        + (TextUtils.isEmpty(sMessage) ? "" : "\n\n" + sMessage),
                                1).toast.show();
                    }
                }
                else
                {
                    ToastMaker.make(context.getApplicationContext(),
                            context.getString(R.string.error_during_update),
                            1).toast.show(); // Обновление закончилось с ошибками.
                }
            }
            else
            {
                // res is null when the reply had no bar or the exception had no message; then only
                // the generic text is shown.
                ToastMaker.make(context.getApplicationContext(),
                        context.getString(R.string.error_during_update)  // Обновление закончилось с ошибками.
                                + (TextUtils.isEmpty(res) ? "" : "\n\n" + res),
                        1).toast.show();
            }

        }

    }

    /**
     * Queues the APK download with the system DownloadManager and leaves completion to a broadcast
     * receiver; if the file is already in Downloads, it installs that file instead.
     */
    public class DownloadManagerTask extends AsyncTask<String, String, String> {

        public DownloadManagerTask(){
        }

        @Override
        public String doInBackground(String... params) {
            // Returns null with no parameters, an empty string when the reply has no bar, the
            // version when its file already exists, and 'download' once a request is queued.
            String res = null;
            if (params.length > 0) {
                res = "";
                String newVersionAndUrl = params[0];
                int nIndex = newVersionAndUrl != null ? newVersionAndUrl.indexOf('|') : -1;
                if (nIndex >= 0 && nIndex < newVersionAndUrl.length()) {
                    String newVersion = newVersionAndUrl.substring(0, nIndex).trim();
                    String newUrl = newVersionAndUrl.substring(nIndex + 1).trim();

                    String sDownLoadUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String apkFileName = buildApkFileName(newVersion);
                    String apkFileSaveName = sDownLoadUrl + apkFileName;
                    Uri apkUri = Uri.parse("file://" + apkFileSaveName);
                    File apkFile = new File(apkFileSaveName);
                    // Unlike ApkDownloadTask, this reuses an existing file with the computed name
                    // rather than deleting it.
                    if (apkFile.exists())
                        res = newVersion;
                    else
                    {
                        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(newUrl));

                        //This put the download in the same Download dir the browser uses
                        r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);

                        r.setDescription(apkFileName);

                        // Download via WIFI or mobile network
                        r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE);
                        r.setAllowedOverRoaming(true);
                        r.setTitle(ContactUtils.getAppTitle(context));

                        DownloadManager dm =  (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // enqueue returns an id for this download, which is passed to
                        // DownloadCompleteReceiver along with the manager, target path, version
                        // and file URI.
                        long id = dm.enqueue(r);

                        BroadcastReceiver onComplete = new DownloadCompleteReceiver(AppUpdater.this, id, dm, apkFileSaveName, newVersion, apkUri);
                        // The receiver is registered on the shared context for the system-wide
                        // download-complete broadcast.
                        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        res = "download";
                    }
                }
            }
            return res;
        }

        @Override
        public void onPostExecute(String res) {
            // Empty means failure. 'download' means the receiver handles the rest, so nothing is
            // done here. Any other value is a version whose file already exists.
            if (TextUtils.isEmpty(res))
            {
                ToastMaker.make(context.getApplicationContext(),
                        context.getString(R.string.error_during_update)/*Обновление закончилось с ошибками.*/,
                        1).toast.show();
            }
            else if (!"download".equals(res))
            {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sDownLoadUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                // res holds the version here, so the name matches the one checked in
                // doInBackground.
                String apkFileSaveName = sDownLoadUrl + buildApkFileName(res);
                Uri apkUri = Uri.parse("file://" + apkFileSaveName);
                File apkFile = new File(apkFileSaveName);
                if (apkFile.exists())
                {
                    try {
                        // Up to API 28 the package installer opens on the file URI; above that the
                        // file goes to InstallApkSessionApi with its path, version and size.
                        if (Build.VERSION.SDK_INT <= 28) {
                            Intent promptInstall = new Intent("android.intent.action.VIEW")
                                    .setDataAndType(apkUri,"application/vnd.android.package-archive");
                            context.startActivity(promptInstall);
                            ToastMaker.make(context.getApplicationContext(),
                                    context.getString(R.string.update_installing_started),
                                    1).toast.show(); //Программа начала установку последней версии.
                        }
                        else
                        {
                            Intent promptInstall = new Intent(context, InstallApkSessionApi.class);
                            promptInstall.putExtra("apk_file_path", apkFileSaveName);
                            promptInstall.putExtra("version_to_update", res);
                            promptInstall.putExtra("apk_file_length", apkFile.length());
                            context.startActivity(promptInstall);
                        }
                    } catch (Exception ex) {
                        String sMessage = ex.getMessage();
                        ToastMaker.make(context.getApplicationContext(),
                                context.getString(R.string.error_during_update)  // Обновление закончилось с ошибками.
                                        + (TextUtils.isEmpty(sMessage) ? "" : "\n\n" + sMessage),
                                1).toast.show();
                    }
                }
            }

        }

    }

}
