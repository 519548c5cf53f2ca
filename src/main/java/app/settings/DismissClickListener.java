/*
 * View click handler that dismisses the dialog given at construction; the preferences argument is
 * not stored.
 */
package app.settings;

import android.app.Dialog;
import android.view.View;

import ru.lanlaren.acontactnext.NotificationAppLauncherPreferences;

public class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

     public DismissClickListener(NotificationAppLauncherPreferences preferences, Dialog dialog) {
         this.dialog = dialog;
     }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
