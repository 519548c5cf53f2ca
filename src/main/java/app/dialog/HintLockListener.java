/*
 * Unlocks a held hint dialog. When the host is a MainActivity and its dialog is showing, held and
 * not cancelled, it shows the open-lock icon and releases the timer. ma.appSettings and
 * MainActivity.appSettings name the same static field.
 */
package app.dialog;

import android.widget.ImageButton;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnextdonateedition.R;

import app.files.ActionListener;
import app.ui.ActivityLock;

public class HintLockListener implements ActionListener{
    public final HintsLoadTask hints;

    public HintLockListener(HintsLoadTask hintsLoadTask){
        hints = hintsLoadTask;
    }

    @Override
    public void onAction(Object value){
        if (hints.context instanceof MainActivity){
            final MainActivity ma = (MainActivity)hints.context;

            ActivityLock appSettings = ma.appSettings;

            if (appSettings != null && appSettings.isShowing && appSettings.isHeld && !appSettings.isCancelled){
                ImageButton btnLock = appSettings.content.findViewById(R.id.btnLock);
                btnLock.setImageResource(R.drawable.ic_lock_open_white_48dp);

                MainActivity.appSettings.releaseTimer();
            }
        }
    }
}
