/*
 * Ends a ThemeDownloader run on its activity by hiding the loading image view, and in full-screen
 * mode the empty header placeholder too. If the downloader has a target file, the activity
 * finishes with result code 2; otherwise a long toast shows the download-error text and the URL.
 */
package ru.lanlaren.acontactnext;

import android.view.View;
import android.widget.Toast;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;
import toast.ToastMaker;

public class ThemeDownloadFinishedRunnable implements Runnable {
    public final ActivityCatalogCustomThemes.ThemeDownloader downloader;

    @Override
    public void run() {
        if (myApplication.defaultTheme.fullScreenMode) {
            downloader.activity.findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
        }
        downloader.activity.fullScreenImageView.setVisibility(View.GONE);
        // A non-null targetFile is the only success test here. On failure the activity stays open.
        if (downloader.targetFile != null) {
            downloader.activity.setResult(2);
            downloader.activity.finish();
        } else {
            ToastMaker.make(downloader.activity, downloader.activity.getString(R.string.error_while_downloading) + "\n" + downloader.url, Toast.LENGTH_LONG).toast.show();
        }
    }

    public ThemeDownloadFinishedRunnable(final ActivityCatalogCustomThemes.ThemeDownloader themeDownloader) {
        downloader = themeDownloader;
    }
}
