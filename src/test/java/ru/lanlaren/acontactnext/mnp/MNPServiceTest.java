package ru.lanlaren.acontactnext.mnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.Preference;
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

import java.util.List;

import app.mnp.MnpCacheManager;
import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.mnp.mnpactivities.MNPDBActivity;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.MnpServer;
import servers.ReviewsServer;

/** Job: a mobile number's current operator is fetched from the MNP service, cached, listed by MNPDBActivity and cleared from there. */
@RunWith(RobolectricTestRunner.class)
public class MNPServiceTest {
    Application app;
    MnpServer mnp;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MnpCacheManager.instance = null;
        mnp = new MnpServer();
        mnp.operators.put("+79261234567", new JSONObject().put("operator", "Tele2").put("region", "Moscow"));
        reviews = new ReviewsServer();
        System.setProperty("mnp.disabled.url", reviews.url() + "/v2/process/disabled");
        WSInternetServicesList list = new WSInternetServicesList(app, "mnp");
        int id = list.getNewID();
        WSInternetServicesListItem service = new WSInternetServicesListItem(app, "mnp", null, id).LoadPreferences();
        service.setName("Ported numbers");
        service.setUrl(mnp.base() + "/mnp/%s");
        service.SavePreferences();
        addParser(service, WSResponceParserMethods.DATA_ITEM_OPERATOR, "{\"operator\":\"$string\"}");
        addParser(service, WSResponceParserMethods.DATA_ITEM_REGION, "{\"region\":\"$string\"}");
        list.addNewItem(id);
        // the app's store (DBService's ContactsDatabase) takes the answers and the clear command
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        ContactsStubProvider.install();
        ContactsDatabase.instance = null; // each test's application gets its own store
        DBService store = Robolectric.buildService(DBService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class), store.onBind(new Intent(app, DBService.class)));
    }

    static void addParser(WSInternetServicesListItem service, int dataItem, String template) {
        WSObjectResponseParserListItem parser = service.getResponseParserList().addNewItem();
        parser.setName("p" + dataItem);
        parser.setDataItemId(dataItem);
        parser.setDataType(3);
        parser.setRegex(template);
        parser.setEnableParser(true);
        parser.SavePreferences();
    }

    @After
    public void tearDown() {
        mnp.stop();
        reviews.stop();
        ContactsDatabase.instance = null;
    }

    Intent ask(String number) {
        Intent request = new Intent(app, MNPService.class).putExtra("number", number)
                .putExtra("package", app.getPackageName()).putExtra("inetavailable", true);
        Robolectric.buildIntentService(MNPService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.mnpservice", answer.getAction());
        return answer;
    }

    @Test
    public void operatorIsFetchedCachedAndListed() {
        Intent fetched = ask("+79261234567");
        assertEquals("Tele2", fetched.getStringExtra("operator"));
        assertEquals("Moscow", fetched.getStringExtra("region"));
        assertFalse(fetched.getBooleanExtra("response_cashed", true));

        mnp.stop();
        Intent cached = ask("+79261234567");
        assertTrue(cached.getBooleanExtra("response_cashed", false));
        assertEquals("Tele2", cached.getStringExtra("operator"));

        MNPDBActivity screen = Robolectric.buildActivity(MNPDBActivity.class).setup().get();
        assertEquals(1, screen.listView.getChildCount());
        shadowOf(screen).clickMenuItem(R.id.menu_clearall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent clear = sent.get(sent.size() - 1);
        assertEquals("clearcache", clear.getStringExtra("number"));
        assertTrue(clear.getBooleanExtra("reset_data", false));
        assertTrue(screen.isFinishing());
        assertTrue(MnpCacheManager.getInstance(app).getAllRecords().isEmpty());
    }

    /** The settings' MNP item opens the MNP screen; a typed number is looked up there and its operator shown, an unknown one fails. */
    @Test
    public void settingsOpenTheScreenThatLooksUpANumber() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        Preference item = settings.findPreference("mnp_settings");
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        MNPMainActivity screen = Robolectric.buildActivity(MNPMainActivity.class, opened).setup().get();

        assertEquals("Moscow, Tele2", lookUp(screen, "+79261234567"));
        assertEquals(app.getString(R.string.request_failed), lookUp(screen, "+79031112233"));
    }

    String lookUp(MNPMainActivity screen, String number) {
        screen.phoneNumberEdit.setText(number);
        shadowOf(app).clearStartedServices();
        screen.requestButton.performClick();
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MNPService.class, request).create().get().onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.resultText.getText().toString();
    }
}
