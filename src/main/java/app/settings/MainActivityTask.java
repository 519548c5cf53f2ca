/*
 * Runnable that clears the search text of the held MainActivity each time it runs.
 */
package app.settings;

import ru.lanlaren.acontactnext.MainActivity;

public class MainActivityTask implements Runnable {
    public final MainActivity activity;

    @Override
    public void run() {
        this.activity.clearSearchText();
    }

    public MainActivityTask(MainActivity contactsList) {
        this.activity = contactsList;
    }
}
