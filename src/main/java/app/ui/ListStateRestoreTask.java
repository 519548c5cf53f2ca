/*
 * Reapplies the scroll state that the search dialog saved on dismiss to the new dialog's result
 * list, and does nothing if none was saved.
 */
package app.ui;

import android.os.Parcelable;

public class ListStateRestoreTask implements Runnable {

    public final PreferencesSearchDialog dialog;

    public ListStateRestoreTask(PreferencesSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Parcelable state = PreferencesSearchDialog.savedListState;
        if (state != null) {
            dialog.resultList.onRestoreInstanceState(state);
        }
    }
}
