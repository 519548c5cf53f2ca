/*
 * Applies a queued option on the UI thread, using the code and value stored in
 * ApplyOptionRunnable.
 */
package ru.lanlaren.acontactnext;

import ru.lanlaren.acontactnextdonateedition.R;

public class ApplyOptionUiRunnable implements Runnable {
    final ApplyOptionRunnable runnable;

    public ApplyOptionUiRunnable(ApplyOptionRunnable applyOptionRunnable) {
        this.runnable=applyOptionRunnable;
    }

    @Override
    public void run() {
        // Option 0 applies the default theme numbered by value; option 1 ignores value, stores the
        // startup message and restarts the app; any other code does nothing.
        if (runnable.option == 0) {
            runnable.mainActivity.applyDefaultTheme(runnable.value, true);
        } else if (runnable.option == 1) {
            String string=runnable.mainActivity.getString(R.string.applying_program_setting_message);
            runnable.mainActivity.saveStringPreference("application_show_startup_message", string);
            runnable.mainActivity.restartApp(true);
        }
    }
}
