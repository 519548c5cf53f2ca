/*
 * Click handler that shows a progress task while the call database is synchronized, then either
 * restarts the app or reloads contacts, depending on the result passed to the listener.
 */
package app.settings;

import android.view.View;

import app.dialog.DialogUtils;
import app.files.Condition;
import app.files.OnResultListener;
import model.AccountIconLoader;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class SyncButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public SyncButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        new DialogUtils.ProgressTask(activity, myApplication.defaultTheme,
                activity.getString(R.string.database_synchronization_title)
                        +
                        "\n" +
                        activity.getString(R.string.please_wait),
                false,
                null,
                new Condition() {
                    @Override
                    public boolean call() {
                        // The ready flag, the service and its database are all checked before
                        // callDatabase is used, so an activity that is not ready returns true
                        // without a refresh.
                        if (activity.dbReady && activity.dbService != null && activity.dbService.callDatabase != null) {
                            activity.dbService.callDatabase.refresh();

                            // Returns false only when the refresh has run and isSyncReady()
                            // reports true, after starting the account icon loader; every other
                            // path returns true.
                            if (activity.dbService.callDatabase.isSyncReady()) {
                                AccountIconLoader.get(activity).start();
                                return false;
                            }
                        }
                        return true;
                    }
                },
                new OnResultListener() {
                    @Override
                    public void onResult(boolean flag) {
                        // A true result stores a startup message preference before restartApp is
                        // called; false marks the loader active before contacts are reloaded.
                        if (flag) {
                            activity.saveStringPreference(
                                    "application_show_startup_message",
                                    activity.getString(R.string.applying_program_setting_message)
                            );
                            activity.restartApp(true);
                        } else {
                            MainActivity.loaderActive = true;
                            activity.refreshContacts2();
                        }
                    }
                }
        ).execute();
    }
}
