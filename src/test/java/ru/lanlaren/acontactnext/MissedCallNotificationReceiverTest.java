package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5, the missed-call action: the system's broadcast reaches the manifest receiver, which hands the count to DBService, which shows the missed-calls notification. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationReceiverTest {
    @After
    public void tearDown() {
        ContactsDatabase.instance = null; // a later test gets its own store
    }

    @Test
    public void missedCallsNotificationShows() {
        Application app = RuntimeEnvironment.getApplication();
        DBService service = ScreensTestSupport.bindDbService();
        host.ContactsStubProvider.addCall("+7 916 765-43-21", android.provider.CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        service.callDatabase.syncCallLogItems(false);
        Intent shown = new Intent("android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION");
        shown.setPackage(app.getPackageName());
        shown.putExtra("android.telecom.extra.NOTIFICATION_COUNT", 3);
        shown.putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", "+79161234567");
        app.sendBroadcast(shown);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, service.missedCallCount);
        Notification missed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102);
        assertNotNull(missed);
        // the missed call's line names a caller not in the contacts by the number
        String text = String.valueOf(missed.extras.getCharSequence(Notification.EXTRA_TEXT));
        org.junit.Assert.assertTrue(text, text.replaceAll("[^0-9]", "").contains("9167654321"));
    }
}
