/*
 * Sets the cursor in the digits field. It restores the saved selection when the displayed number
 * still equals lastSubtitle and both saved bounds are non-negative; otherwise it puts the cursor
 * after the last digit.
 */
package app.settings;

import app.settings.ErrorLogger;
import text.TextBuilder;
import ru.lanlaren.acontactnext.MainActivity;

public class MoveCursorToEndRunnable implements Runnable {
    public final MainActivity activity;

    public MoveCursorToEndRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            String digits = activity.getDisplayNumber(false);
            if (digits.equals(activity.lastSubtitle) && activity.selectionStart >= 0 && activity.selectionEnd >= 0) {
                activity.digitsView.setSelection(activity.selectionStart, activity.selectionEnd);
            } else {
                activity.digitsView.setSelection(digits.length());
            }
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.start("digitsViewMoveFocusToEnd "), "AGC_MainActivity");
        }
    }
}
