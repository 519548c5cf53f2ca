package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5, the missed-call action: the system's broadcast reaches the manifest receiver, which hands the count to DBService's command receiver. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationReceiverTest {
    @Test
    public void missedCallsCountGoesToTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent shown = new Intent("android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION");
        shown.setPackage(app.getPackageName());
        shown.putExtra("android.telecom.extra.NOTIFICATION_COUNT", 3);
        shown.putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", "+79161234567");
        app.sendBroadcast(shown);
        shadowOf(Looper.getMainLooper()).idle();

        Intent forwarded = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT".equals(sent.getAction())) {
                forwarded = sent;
            }
        }
        assertNotNull(forwarded);
        assertEquals("missedcallscounter", forwarded.getStringExtra("command"));
        assertEquals(3, forwarded.getIntExtra("counter", -1));
    }
}
