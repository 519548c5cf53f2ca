/*
 * Sets the activity grid view's bottom padding to computeBottomPadding(true) and its other three
 * sides to zero.
 */
package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

public class PaddingRunnable implements Runnable {

    public final MainActivity activity;

    public PaddingRunnable(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        activity.gridView.setPadding(0, 0, 0, activity.computeBottomPadding(true));
    }
}
