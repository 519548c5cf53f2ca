package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.callerid.db.CisDbHelper;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.ReviewsServer;

/** Job: caller-id look-up from its screen: the service is allowed, a number is typed and the answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class CISMainActivityTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build());
        app = RuntimeEnvironment.getApplication();
        CisDbHelper.instance = null;
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("name", "Pizza Roma"));
        reviews = new ReviewsServer();
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        WSInternetServicesList list = new WSInternetServicesList(app, "cis");
        int id = list.getNewID();
        WSInternetServicesListItem service = new WSInternetServicesListItem(app, "cis", null, id).LoadPreferences();
        service.setUrl(lookup.base() + "/lookup/%s");
        service.SavePreferences();
        WSObjectResponseParserListItem parser = service.getResponseParserList().addNewItem();
        parser.setName("name");
        parser.setDataItemId(WSResponceParserMethods.DATA_ITEM_DISPLAY_NAME);
        parser.setDataType(3);
        parser.setRegex("{\"name\":\"$string\"}");
        parser.setEnableParser(true);
        parser.SavePreferences();
        list.addNewItem(id);
        // the device is online (a validated network)
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        lookup.stop();
        reviews.stop();
    }

    @Test
    public void allowTypeLookUpAndShow() {
        CISMainActivity screen = Robolectric.buildActivity(CISMainActivity.class).setup().get();
        assertFalse(screen.phoneNumberEdit.isEnabled());

        screen.serviceAllowedCheckBox.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.phoneNumberEdit.isEnabled());
        assertTrue(app.getSharedPreferences("cis", 0).getBoolean("service_allowed", false));

        screen.phoneNumberEdit.setText("+74951234567");
        screen.requestButton.performClick();
        assertEquals(app.getString(R.string.executing_request), screen.resultText.getText().toString());
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CIService.class, request).create().get().onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.resultText.getText().toString(), screen.resultText.getText().toString().contains("Pizza Roma"));
    }
}
