/*
 * Runs when a theme download finishes. It hides the fullscreen preview, and in fullscreen mode the
 * empty header placeholder too. It then closes the activity with result code 2 if a target file
 * was produced, or shows a long toast with the error text and the source URL on a second line.
 */
package ru.lanlaren.acontactnext;

import android.view.View;
import android.widget.Toast;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

public class DownloadFinishRunnable implements Runnable {
    @Override
    public void run() {
        if (myApplication.defaultTheme.fullScreenMode) {
            (holder.activity.findViewById(R.id.activity_header_preview_empty)).setVisibility(View.GONE);
        }
	holder.activity.fullScreenImageView.setVisibility(View.GONE);
                
        // A non-null target file is what marks the download as successful.
        if (holder.targetFile != null) {
            holder.activity.setResult(2);
     	    holder.activity.finish();
	} else {
	    ToastMaker.make(holder.activity,
	        new StringBuilder().append(holder.activity.getString(R.string.error_while_downloading))
	        .append("\n").append(holder.sourceUrl).toString(), Toast.LENGTH_LONG).toast.show();
	}
    }
	
    public final ActivityCatalogCustomConfigurations.ThemeDownloadTask holder;
	
    public DownloadFinishRunnable(ActivityCatalogCustomConfigurations.ThemeDownloadTask holder) {
        this.holder = holder;
    }
}
