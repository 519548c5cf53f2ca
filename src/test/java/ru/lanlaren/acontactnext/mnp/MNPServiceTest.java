package ru.lanlaren.acontactnext.mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.mnp.MnpCacheManager;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.MnpServer;
import servers.ReviewsServer;

/** Job 4 from the settings' MNP item: a mobile number's current operator is fetched from the MNP service and shown, cached, listed by MNPDBActivity and cleared from there. */
@RunWith(RobolectricTestRunner.class)
public class MNPServiceTest {
    Application app;
    MnpServer mnp;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        app = CallerIdTestSupport.fresh();
        mnp = new MnpServer();
        mnp.operators.put("+79261234567", new JSONObject().put("operator", "Tele2").put("region", "Moscow"));
        reviews = new ReviewsServer();
        System.setProperty("mnp.disabled.url", reviews.url() + "/v2/process/disabled");
        CallerIdTestSupport.addService("mnp", mnp.base() + "/mnp/%s", WSResponceParserMethods.DATA_ITEM_OPERATOR, "{\"operator\":\"$string\"}",
                WSResponceParserMethods.DATA_ITEM_REGION, "{\"region\":\"$string\"}");
    }

    @After
    public void tearDown() {
        mnp.stop();
        reviews.stop();
        System.clearProperty("mnp.disabled.url");
        ContactsDatabase.instance = null;
    }

    @Test
    public void operatorIsFetchedShownCachedListedAndCleared() {
        MNPMainActivity screen = CallerIdTestSupport.openFromSettings("mnp_settings", MNPMainActivity.class);
        assertEquals("Moscow, Tele2", lookUp(screen, "+79261234567"));
        assertEquals(app.getString(R.string.request_failed), lookUp(screen, "+79031112233"));

        // with the service down, the lists' own look-up (not forced) gets the cached answer
        mnp.stop();
        shadowOf(app).clearStartedServices();
        assertTrue(ContactsDatabase.instance.startMnpLookup(app, "+79261234567", "+79261234567", null));
        Intent cached = CallerIdTestSupport.answer(MNPService.class, "ru.lanlaren.mnpservice");
        assertTrue(cached.getBooleanExtra("response_cashed", false));
        assertEquals("Tele2", cached.getStringExtra("operator"));

        screen.onDBManagerButtonClick(null); // the screen's cache button
        MNPDBActivity cache = Robolectric.buildActivity(MNPDBActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, cache.listView.getChildCount());
        shadowOf(cache).clickMenuItem(R.id.menu_clearall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent clear = sent.get(sent.size() - 1);
        assertEquals("clearcache", clear.getStringExtra("number"));
        assertTrue(clear.getBooleanExtra("reset_data", false));
        assertTrue(cache.isFinishing());
        assertTrue(MnpCacheManager.getInstance(app).getAllRecords().isEmpty());
    }

    @Test
    public void dayCounterOfEveryLimitedServiceIsSaved() {
        CallerIdTestSupport.addService("mnp", mnp.base() + "/other/%s", WSResponceParserMethods.DATA_ITEM_OPERATOR, "{\"operator\":\"$string\"}");
        List<WSInternetServicesListItem> services = new WSInternetServicesList(app, "mnp").getServicesListItems();
        for (WSInternetServicesListItem service : services) {
            service.setDayLimit(5);
            service.SavePreferences();
        }
        lookUp(CallerIdTestSupport.openFromSettings("mnp_settings", MNPMainActivity.class), "+79031112233");
        SharedPreferences limits = app.getSharedPreferences("mnp_limits", Context.MODE_PRIVATE);
        for (WSInternetServicesListItem service : services)
            assertEquals(1L, limits.getLong("last_date_count_" + service.getUrlForPrefKey(), 0));
    }

    String lookUp(MNPMainActivity screen, String number) {
        screen.phoneNumberEdit.setText(number);
        shadowOf(app).clearStartedServices();
        screen.requestButton.performClick();
        CallerIdTestSupport.answer(MNPService.class, "ru.lanlaren.mnpservice");
        return screen.resultText.getText().toString();
    }
}
