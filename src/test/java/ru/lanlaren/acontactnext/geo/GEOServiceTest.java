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
import org.json.JSONObject;
import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import ru.lanlaren.acontactnext.mnp.MNPService;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import servers.MnpServer;
import servers.ReviewsServer;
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
        Application app = CallerIdTestSupport.fresh();
        ContactsStubProvider.install();
        MnpServer mnp = new MnpServer();
        ReviewsServer limits = new ReviewsServer();
        mnp.operators.put("+79261234567", new JSONObject().put("operator", "Tele2"));
        System.setProperty("mnp.disabled.url", limits.url() + "/v2/process/disabled");
        CallerIdTestSupport.addService("mnp", mnp.base() + "/mnp/%s", WSResponceParserMethods.DATA_ITEM_OPERATOR, "{\"operator\":\"$string\"}");
        InCallServiceImpl inCall = Robolectric.buildService(InCallServiceImpl.class).create().get();
        IInCallService telecom = IInCallService.Stub.asInterface(inCall.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        telecom.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInCallAdapter.class}, (p, m, a) -> null));
        telecom.addCall(new ParcelableCall.ParcelableCallBuilder().setId("g1").setState(android.telecom.Call.STATE_RINGING)
                .setHandle(Uri.fromParts("tel", "+79261234567", null)).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setExtras(new Bundle()).setIntentExtras(new Bundle()).createParcelableCall());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // the in-call screen asks the region service about the caller; its answer goes into the notification
            Intent request;
            do request = shadowOf(app).getNextStartedService();
            while (!GEOService.class.getName().equals(request.getComponent().getClassName()));
            Robolectric.buildIntentService(GEOService.class, request).create().get().onHandleIntent(request);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(title(app), title(app).contains("+79261234567") && title(app).endsWith(", Russia, MegaFon"));
            // then the number-portability service names the operator the number belongs to now
            CallerIdTestSupport.answer(MNPService.class, "ru.lanlaren.mnpservice");
            assertTrue(title(app), title(app).endsWith(", Russia, Tele2"));
        } finally {
            inCall.onUnbind(new Intent(InCallService.SERVICE_INTERFACE));
            mnp.stop();
            limits.stop();
            System.clearProperty("mnp.disabled.url");
        }
    }

    static String title(Application app) {
        Notification incoming = shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2);
        return incoming.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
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
