/*
 * Carries an option code and value from any thread and, when run, hands them to
 * ApplyOptionUiRunnable on the main activity's UI thread.
 */
package ru.lanlaren.acontactnext;

public class ApplyOptionRunnable implements Runnable {
    final MainActivity mainActivity;
    final int option;
    final int value;

    public ApplyOptionRunnable(MainActivity mainActivity, int option, int value) {
        this.mainActivity=mainActivity;
        this.option=option;
        this.value=value;
    }

    @Override
    public void run() {
        mainActivity.runOnUiThread(new ApplyOptionUiRunnable(this));
    }
}
