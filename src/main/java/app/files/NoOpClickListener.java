/*
 * Dialog click listener whose handler does nothing, whatever dialog or button index it receives.
 */
package app.files;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(AppUpdater.VersionCheckTask task) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
