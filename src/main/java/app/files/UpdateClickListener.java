/*
 * Dialog button listener that starts an app update from a version-check result. It first shows a
 * long toast saying the download has started. When the owning task is silent it runs the updater's
 * DownloadTask for the URL under the given title; otherwise it runs BrowserOpenTask to open the
 * URL.
 */
package app.files;

import android.content.DialogInterface;
import android.widget.Toast;

import toast.ToastMaker;
import ru.lanlaren.acontactnextdonateedition.R;

public class UpdateClickListener implements DialogInterface.OnClickListener {
    public final AppUpdater.VersionCheckTask owner;
    public final String title;
    public final String url;

    public UpdateClickListener(AppUpdater.VersionCheckTask owner, String title, String url) {
        super();
        this.owner = owner;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ToastMaker.makeText(owner.updater.context.getApplicationContext(), owner.updater.context.getString(R.string.start_update_downloading), Toast.LENGTH_LONG).toast.show();
        if (owner.silent) {
            // launch download
            owner.updater.new DownloadTask(title).execute(url);
        } else {
            // launch browser
            owner.updater.new BrowserOpenTask().execute(url);
        }
    }
}
