/*
 * Button handler that stores false for the miui10plus notification optimization notifications
 * preference and clears the matching static flag, so the running app sees the change without
 * rereading, then cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.MainActivity;

public class NotificationOptimizationListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public NotificationOptimizationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.putBooleanPreference("miui10plus_notification_optimization_notifications", false);
        MainActivity.miui10plusNotificationOptimizationNotifications = false;
        dialog.cancel();
    }
}
