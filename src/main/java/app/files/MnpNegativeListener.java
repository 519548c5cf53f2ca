/*
 * Refusal handler for the MNP prompt: clears the check flag in default preferences so
 * showMnpDialog skips the prompt afterwards, then cancels the dialog, firing its cancel listener.
 */
package app.files;

import android.content.Context;
import android.content.DialogInterface;

public class MnpNegativeListener implements DialogInterface.OnClickListener {
    public final Context context;

    public MnpNegativeListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceHelper.putBoolean(context, "mnp_settings_check_correction19", false);
        dialog.cancel();
    }
}
