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
public final class ScreensTestSupport {
    private ScreensTestSupport() {
    }

    public static DBService bindDbService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        ContactsStubProvider.install();
        ContactsDatabase.instance = null; // each test's application gets its own store and rules
        ContactsDatabase.dialRulesLoaded = false;
        DBService service = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class),
                service.onBind(new Intent(app, DBService.class)));
        return service;
    }

    /** Starts the main screen as the launcher does (no start-up prompts); the screens it opens use the theme it loads. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("VERSION_NAME", "1.0")
                .putBoolean("battery_optimisation_notifications", false).commit();
        MainActivity.bRunCreateOnce = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return main;
    }

    /** Lets posted work and background tasks (the app's worker threads, AsyncTasks) finish, on slow machines too. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // the main looper is asked after the workers: a task that ended just before has posted its result (onPostExecute) to it
        for (int i = 0; i < 20 || (System.currentTimeMillis() < deadline && (pool.getActiveCount() > 0 || workerAlive()
                || !shadowOf(Looper.getMainLooper()).isIdle())); i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    private static boolean workerAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().matches("Thread-\\d+") && t.getState() == Thread.State.RUNNABLE) return true;
        return false;
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The main screen's menu (its header button, which shows) -> the item titled titleRes. */
    public static void mainMenu(MainActivity main, int titleRes) {
        android.view.View button = main.findViewById(ru.lanlaren.acontactnextdonateedition.R.id.ib_mainOptionsMenu);
        org.junit.Assert.assertTrue(button.isShown());
        button.performClick();
        android.widget.ListView menu = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (main.getString(titleRes).equals(menu.getAdapter().getItem(i))) shadowOf(menu).performItemClick(i);
        settle();
    }

    /** The first view of the type in the tree under v (v itself included). */
    public static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
