/*
 * Closes the current hint page and reopens the tips dialog with the same markRead setting; when
 * markRead is off, the hint ids are first saved through saveHintIds.
 */
package app.dialog;

import android.view.View;

import app.ui.ActivityLock;

public class HintToggleListener implements View.OnClickListener{
    public final HintsLoadTask hints;

    public HintToggleListener(HintsLoadTask hintsLoadTask){
        hints = hintsLoadTask;
    }

    @Override
    public void onClick(View currentPage){
        final ActivityLock appSettings = (ActivityLock)currentPage.getTag();

        if (!hints.markRead){
            hints.saveHintIds();
        }

        HintsLoadTask.showTipsDialog(hints, hints.markRead);

        if (appSettings != null && appSettings.isShowing)
            appSettings.hide(false);
    }
}
