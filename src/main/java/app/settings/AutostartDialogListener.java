/*
 * Dialog click handler that switches off the autostart-optimization notice in saved preferences
 * and in MainActivity's static flag, then tries to open the startup settings screen and closes the
 * dialog.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ru.lanlaren.acontactnext.MainActivity;

public class AutostartDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public AutostartDialogListener (MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.putBooleanPreference("emui810_autostart_optimization_notifications", false);
        MainActivity.emui810AutostartOptimizationNotifications = false;
        Context context = activity;
        if (context != null) {
            Intent intent = ContactUtils.getHuaweiStartupIntent();
            // Launch failures are swallowed so that the dialog still closes.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
        dialog.cancel();
    }
}
