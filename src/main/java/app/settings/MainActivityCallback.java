/*
 * Action listener that ignores its parameter and asks the main activity to let the user choose a
 * recording source.
 */
package app.settings;

import app.files.ActionListener;
import ru.lanlaren.acontactnext.MainActivity;

public class MainActivityCallback implements ActionListener {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAction(Object param) {
        activity.chooseRecordingSource();
    }
}
