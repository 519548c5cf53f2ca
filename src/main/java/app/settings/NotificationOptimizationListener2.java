/*
 * On click, turns the miui10plus_notification_optimization_notifications setting off, both in
 * stored preferences and in MainActivity's static copy. It then opens the permission settings
 * through ContactUtils.openMiuiPermissionSettings and cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class NotificationOptimizationListener2 implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public NotificationOptimizationListener2(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.putBooleanPreference("miui10plus_notification_optimization_notifications", false);
        MainActivity.miui10plusNotificationOptimizationNotifications = false;
        ContactUtils.openMiuiPermissionSettings(activity, true);
        dialog.cancel();
    }
}
