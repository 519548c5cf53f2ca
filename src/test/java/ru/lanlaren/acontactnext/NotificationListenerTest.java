package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import app.callerid.db.CisDbHelper;
import host.ContactsStubProvider;

/** The notification listener, given a posted notification as the system gives it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction())) found.add(i);
        return found;
    }

    @Test
    public void callerIdOfAHandledAppIsStoredAndAnnounced() {
        StatusBarNotificationListService service =
                Robolectric.buildService(StatusBarNotificationListService.class).create().get();
        Notification n = new Notification.Builder(app, "calls").setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle("+7 912 345-67-89").setContentText("Pizza Express").build();
        service.onNotificationPosted(new StatusBarNotification("ru.yandex.callerid", "ru.yandex.callerid", 1, null,
                0, 0, n, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> results = sent("ru.lanlaren.cisservice");
        assertEquals(1, results.size());
        assertEquals("Pizza Express", results.get(0).getStringExtra("di_company"));
        String number = results.get(0).getStringExtra("number");
        assertTrue(CisDbHelper.getInstance(app).fillIntentFromRecord(number, new Intent()));
        assertEquals(1, sent("ru.lanlaren.acontactnext.YANDEX_CALLERID_PROCESSED").size());
    }

    @Test
    public void missedCallOfAHandledAppIsCountedFromTheCallLog() {
        DBService db = ScreensTestSupport.bindDbService();
        ContactsStubProvider.addCall("+15550100", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        StatusBarNotificationListService service =
                Robolectric.buildService(StatusBarNotificationListService.class).create().get();
        Notification n = new Notification.Builder(app, "calls").setSmallIcon(android.R.drawable.sym_call_missed)
                .setContentTitle("Пропущенный вызов").setContentText("+15550100").build();
        service.onNotificationPosted(new StatusBarNotification("ru.yandex.callerid", "ru.yandex.callerid", 7, "42",
                0, 0, n, Process.myUserHandle(), null, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // the count reaches the app's database service, which shows it in the app's own notification
        assertEquals(1, db.missedCallCount);
        Notification missed = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(102);
        assertEquals(app.getString(ru.lanlaren.acontactnextdonateedition.R.string.missed_call), String.valueOf(missed.extras.getCharSequence(Notification.EXTRA_TITLE)));
        ContactsDatabase.instance = null; // a later test gets its own store
    }
}
