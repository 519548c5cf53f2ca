/*
 * Acceptance handler for the MNP prompt: copies the MNP file with the inverse of enabled, signals
 * a reload through the "mnp" preferences, clears the check flag so the prompt is not repeated, and
 * runs the pending callback itself, since a button click dismisses rather than cancels the dialog.
 */
package app.files;

import android.content.Context;
import android.content.DialogInterface;

import ru.lanlaren.acontactnext.myApplication;

import app.model.NullSafePreferences;
import app.model.NullSafeEditor;

public class MnpPositiveListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final boolean enabled;


    public MnpPositiveListener(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        myApplication.copyMnpFile(context, !enabled);
        final NullSafeEditor editor = NullSafePreferences.open(context, "mnp", Context.MODE_MULTI_PROCESS).edit();
        // RELOAD is written and then removed in two separate commits, so the stored file ends
        // without the key and only the first commit carries the value.
        if (editor.editor != null) editor.editor.putBoolean("RELOAD", enabled);
        editor.commit();
        if (editor.editor != null) editor.editor.remove("RELOAD");
        editor.commit();
        PreferenceHelper.putBoolean(context, "mnp_settings_check_correction19", false);
        ServicesDialogs.runPendingCallback();
    }
}
