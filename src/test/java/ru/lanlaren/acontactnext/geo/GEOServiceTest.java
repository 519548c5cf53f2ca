package ru.lanlaren.acontactnext.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.incallui.InCallServiceImpl;

/** Job 5: region and operator of a number, offline (libphonenumber's geocoder and carrier data), asked by the in-call screen for its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class GEOServiceTest {
    Intent ask(String number) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, GEOService.class).putExtra("number", number)
                .putExtra("package", app.getPackageName()).putExtra("callid", "c1");
        Robolectric.buildIntentService(GEOService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.geoservice", answer.getAction());
        assertEquals("c1", answer.getStringExtra("callid"));
        return answer;
    }

    @Test
    public void incomingCallerIsShownWithTheRegionOfTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsStubProvider.install();
        InCallServiceImpl inCall = Robolectric.buildService(InCallServiceImpl.class).create().get();
        IInCallService telecom = IInCallService.Stub.asInterface(inCall.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        telecom.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (p, m, a) -> null));
        telecom.addCall(new ParcelableCall.ParcelableCallBuilder().setId("g1").setState(android.telecom.Call.STATE_RINGING)
                .setHandle(Uri.fromParts("tel", "+74951234567", null)).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setExtras(new Bundle()).setIntentExtras(new Bundle()).createParcelableCall());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // the in-call screen asks the region service about the caller; its answer goes into the notification
            Intent request;
            do request = shadowOf(app).getNextStartedService();
            while (!GEOService.class.getName().equals(request.getComponent().getClassName()));
            Robolectric.buildIntentService(GEOService.class, request).create().get().onHandleIntent(request);
            shadowOf(Looper.getMainLooper()).idle();
            Notification incoming = shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2);
            String title = incoming.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            assertTrue(title, title.contains("+74951234567") && title.endsWith(", Moscow, Russia"));
        } finally {
            inCall.onUnbind(new Intent(InCallService.SERVICE_INTERFACE));
        }
    }

    @Test
    public void regionAndOperatorOfNumbers() {
        Intent mobile = ask("+79261234567");
        assertTrue(mobile.getBooleanExtra("data_valid", false));
        assertTrue(mobile.getBooleanExtra("ismobile", false));
        assertEquals("MegaFon", mobile.getStringExtra("operator"));
        assertEquals("Russia", mobile.getStringExtra("region"));

        Intent unknown = ask("+999123");
        assertFalse(unknown.getBooleanExtra("data_valid", true));
        assertEquals("", unknown.getStringExtra("region"));
    }

    @Test
    public void shortServiceNumberIsDescribedLocally() {
        Intent police = ask("102");
        assertTrue(police.getBooleanExtra("data_valid", false));
        assertEquals("Полиция", police.getStringExtra("operator"));
    }
}
