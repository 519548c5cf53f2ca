package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.Preferences;

// Implements DialogInterface.OnClickListener that cancels a preferences dialog.

public class PreferencesCancelClickListener implements DialogInterface.OnClickListener {

    public PreferencesCancelClickListener(final Preferences preferences) {
    }

    /** Cancels the dialog.
     *
     * @param dialog Clicked dialog.
     * @param n      Unused.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int n) {
        dialog.cancel();
    }
}
