package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.Preferences;
import host.ContactsStubProvider;
import org.robolectric.shadows.ShadowLooper;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnextdonateedition.R;

/** Job 5: the settings' search dialog finds settings by words and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesSearchDialogTest {

    @Test
    public void searchFindsAndOpensASetting() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE);
        ContactsStubProvider.install();
        DBService db = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DBService.class),
                db.onBind(new Intent(app, DBService.class)));
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putString("VERSION_NAME", "1.0").putBoolean("battery_optimisation_notifications", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.onOptionsItemSelected(new RoboMenuItem(4));
        Intent settings = shadowOf(main).getNextStartedActivity();
        Preferences p = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        settle();

        p.fullscreenClickListener.onClick(null);
        settle();
        PreferencesSearchDialog dialog = (PreferencesSearchDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.psQuery)).setText("vibrate");
        settle();
        ListView results = dialog.findViewById(R.id.psList);
        assertTrue(results.getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        settle();
        assertFalse(dialog.isShowing());
    }

    private static void settle() {
        ru.lanlaren.acontactnext.ScreensTestSupport.settle();
    }
}
