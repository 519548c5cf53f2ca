package ru.lanlaren.acontactnext;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.ContactsStubProvider;

/** What the screen tests share: the stand-in providers, the app's database service bound as the screens bind it. */
final class ScreensTestSupport {
    private ScreensTestSupport() {
    }

    static DBService bindDbService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        ContactsStubProvider.install();
        DBService service = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class),
                service.onBind(new Intent(app, DBService.class)));
        return service;
    }

    /** Starts the main screen as the launcher does (no start-up prompts); the screens it opens use the theme it loads. */
    static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("VERSION_NAME", "1.0")
                .putBoolean("battery_optimisation_notifications", false).commit();
        MainActivity.bRunCreateOnce = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return main;
    }

    /** Lets posted work and background tasks finish. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
