package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Job 5 (issue 3): after a crash the system log holds, the next start warns; yes collects the log and offers to
 * send it; send hands it to the mail app. Runs with the logcat stand-in: stubs/bin on the test JVM's PATH and
 * LOGCAT_STORE naming the file it reads (Surefire's environmentVariables).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogMailTest {

    @Test
    public void recordedCrashIsMailed() throws Exception {
        ScreensTestSupport.bindDbService();
        Files.write(Paths.get(System.getenv("LOGCAT_STORE")), Arrays.asList(
                "12-18 10:00:00.000 E/AndroidRuntime( 1234): FATAL EXCEPTION: main",
                "12-18 10:00:00.001 E/AndroidRuntime( 1234): \tat ru.lanlaren.acontactnext.MainActivity.onCreate(MainActivity.java:1)"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        MainActivity a;
        try {
            a = ScreensTestSupport.startMain();
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
            AlertDialog warning = (AlertDialog) a.activeDialog;
            assertEquals(a.getString(R.string.logcollector_warning), shadowOf(warning).getTitle().toString());
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ScreensTestSupport.settle();
            shadowOf(((AlertDialog) a.activeDialog).getListView()).performItemClick(0); // send the log
            ScreensTestSupport.settle();
        } finally {
            Files.delete(Paths.get(System.getenv("LOGCAT_STORE")));
        }
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("FATAL EXCEPTION"));
        assertTrue(ScreensTestSupport.startMain().activeDialog == null); // the crash is reported once
    }
}
