/*
 * Dialog button handler that, for any button, calls OciNotifications.cancelFinishedNotification
 * with the activity given at construction.
 */
package app.settings;

import android.content.DialogInterface;

import app.fenvivex.OciNotifications;
import ru.lanlaren.acontactnext.MainActivity;

public class ClickActionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ClickActionListener(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OciNotifications.cancelFinishedNotification(this.activity);
    }
}
