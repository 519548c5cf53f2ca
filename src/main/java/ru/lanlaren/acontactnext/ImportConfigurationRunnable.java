/*
 * Holds a configuration archive path and, when run, posts ImportConfigurationUiRunnable to the UI
 * thread, where a null or empty path means restoring defaults.
 */
package ru.lanlaren.acontactnext;

public class ImportConfigurationRunnable implements Runnable {
    final String configPath;
    final MainActivity mainActivity;

    public ImportConfigurationRunnable(MainActivity mainActivity, String configPath) {
        this.mainActivity=mainActivity;
        this.configPath=configPath;
    }

    @Override
    public void run() {
        mainActivity.runOnUiThread(new ImportConfigurationUiRunnable(this));
    }
}
