/*
 * Listens for DownloadManager completion broadcasts and, once the download it was built for has
 * finished successfully, hands the downloaded APK to an installer. The constructor captures the
 * download id, the manager to query, and the APK's file path, target version and content URI.
 * onReceive queries the manager for that id and checks the row's status and id. On newer Android
 * it then starts the InstallApkSessionApi activity with the path, version and file length; on
 * older Android it fires an ACTION_VIEW install intent with the URI.
 */
package app.files;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

import toast.ToastMaker;
import ru.lanlaren.acontactnext.InstallApkSessionApi;
import ru.lanlaren.acontactnextdonateedition.R;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Id returned when the download was enqueued; it is the query filter, so only this download's
     * row is read.
     */
    public final long downloadId;
    public final DownloadManager downloadManager;
    public final String apkPath;
    public final String versionToUpdate;
    public final Uri apkUri;

    public DownloadCompleteReceiver(AppUpdater updater, long downloadId, DownloadManager downloadManager, String apkPath, String versionToUpdate, Uri apkUri)
    {
        super();
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.apkPath = apkPath;
        this.versionToUpdate = versionToUpdate;
        this.apkUri = apkUri;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {
            // Id carried by the broadcast, or 0 when the extra is absent; it is compared with the
            // queried row below, so completions of other downloads do nothing here.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            Cursor cursor = downloadManager.query(query);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only a successful download goes on; failed or unfinished rows fall through
                    // to closing the cursor without any message.
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadId == cursor.getInt(0)) {
                            ToastMaker.makeText(context.getApplicationContext(), context.getString(R.string.download_update_completed), Toast.LENGTH_SHORT).toast.show();
                            try {
                                // disableDeathOnFileUriExposure is not public API, so it is looked
                                // up by reflection; it stops StrictMode from killing the app when
                                // a file URI is handed to another app. Any failure is only logged,
                                // and installation still goes ahead.
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            try {
                                // Above API 28 the install runs through the InstallApkSessionApi
                                // activity, which receives the path, the target version and the
                                // file's current length. Older releases use the system package
                                // installer through ACTION_VIEW with the APK MIME type.
                                if (Build.VERSION.SDK_INT > 28) {
                                    Intent installApk = new Intent(context, InstallApkSessionApi.class);
                                    installApk.putExtra("apk_file_path", apkPath);
                                    installApk.putExtra("version_to_update", versionToUpdate);
                                    installApk.putExtra("apk_file_length", new File(apkPath).length());
                                    context.startActivity(installApk);
                                } else {
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    context.startActivity(install);
                                    ToastMaker.makeText(context.getApplicationContext(), context.getString(R.string.app_installing), Toast.LENGTH_SHORT).toast.show();
                                }
                            } catch (Exception e) {
                                // A failure to start either activity is only logged; the cursor is
                                // still closed afterwards.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
    }
}
