package app.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.lanlaren.acontactnext.ActivityBlockedNumbers;

// Handles key presses for the blocked numbers dialog.

public class BlockedNumbersKeyListener implements DialogInterface.OnKeyListener {
    public int pressCount = 0;

    public BlockedNumbersKeyListener(final ActivityBlockedNumbers blockedNumbers) {
    }

    /** Handles Menu key presses; the second released press dismisses the dialog.
     *
     * @param dialog  The blocked numbers dialog.
     * @param keyCode Pressed key code.
     * @param event   Key event payload.
     * @return {@code true} if the key was handled, {@code false} otherwise.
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
        return false;
    }
}
