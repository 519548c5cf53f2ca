/*
 * Dialog button handler that opens the system accessibility settings screen through the main
 * activity and then cancels the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;

import ru.lanlaren.acontactnext.MainActivity;

public class AccessibilitySettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AccessibilitySettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        // Both flags are OR-ed into one value so the launch gets NEW_TASK and CLEAR_TOP together.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.launchIntent(intent);
        dialog.cancel();
    }
}
