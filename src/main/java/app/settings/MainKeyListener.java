package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.lanlaren.acontactnext.MainActivity;

// Handles dialog key presses.

public class MainKeyListener implements DialogInterface.OnKeyListener {
    public int pressCount = 0;

    public MainKeyListener(final MainActivity mainActivity) {
    }

    /** Handles Menu and Back key presses for the dialog.
     *
     * @param dialog  The dialog.
     * @param keyCode Pressed key code.
     * @param event   Key event payload.
     * @return {@code true} if handled, {@code false} otherwise.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == 82) {
            if (event.getAction() == 1) {
                ++this.pressCount;
            }
            if (this.pressCount > 1) {
                dialog.dismiss();
            }
            return true;
        }
        if (keyCode == 4) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
