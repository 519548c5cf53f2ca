package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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

import app.callerid.db.CisDbHelper;
import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;
import app.callerinfo.CallerInfo;
import app.fenvivex.OciDbFiles;
import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.oci.OCIService;
import ru.lanlaren.offlinecallerid.data.OCIUpdateService;
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.OciUpdateServer;
import servers.ReviewsServer;

/** Jobs 1 and 3 from the caller-id screen: allowing the service fetches the offline database; a typed number is looked up and shown. */
@RunWith(RobolectricTestRunner.class)
public class CISMainActivityTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;
    OciUpdateServer updates;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // at process start a device creates the manifest's androidx.startup provider, which initialises WorkManager
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
        CisDbHelper.instance = null;
        // the offline database's singletons and folders belong to one process (one app)
        OciCache.instance = null;
        DatabaseUpdater.instance = null;
        OciDbFiles.cacheDir = OciDbFiles.stableDir = OciDbFiles.accumulativeDir = null;
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("name", "Pizza Roma"));
        reviews = new ReviewsServer();
        updates = new OciUpdateServer();
        updates.numbers.put("+74957654321", new OciUpdateServer.Entry(0, 0, 9, 10, "Scam", null));
        System.setProperty("oci.updates.url", updates.url());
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
        updates.stop();
        System.clearProperty("oci.updates.url");
    }

    /** Allowing the service queues the offline database update (job 3), then a typed number is looked up online and shown (job 1). */
    @Test
    public void allowUpdateOfflineThenLookUpAndShow() throws Exception {
        CISMainActivity screen = Robolectric.buildActivity(CISMainActivity.class).setup().get();
        assertFalse(screen.phoneNumberEdit.isEnabled());
        screen.serviceAllowedCheckBox.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.phoneNumberEdit.isEnabled());
        assertTrue(app.getSharedPreferences("cis", 0).getBoolean("service_allowed", false));

        WorkInfo update = null;
        for (int i = 0; i < 200 && (update == null || !update.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(OCIUpdateWorker.class.getName()).get();
            update = infos.isEmpty() ? null : infos.get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, update.getState());
        // the automatic update asks before a full download; the notification's Yes opens the app, which starts it
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification ask = shadowOf(notifications).getNotification(10102);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        ContactsStubProvider.install();
        DBService store = Robolectric.setupService(DBService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DBService.class), store.onBind(new Intent(app, DBService.class)));
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class, shadowOf(ask.actions[0].actionIntent).getSavedIntent()).setup();
        assertNull(shadowOf(notifications).getNotification(10102));
        Intent download = shadowOf(app).getNextStartedService();
        while (!download.getComponent().getClassName().equals(OCIUpdateService.class.getName()))
            download = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(OCIUpdateService.class, download).create().get().onHandleIntent(download);
        assertEquals("Scam", offline("+74957654321").getStringExtra("community_title"));
        assertEquals("", offline("+74950000000").getStringExtra("community_title"));

        screen.phoneNumberEdit.setText("+74951234567");
        shadowOf(app).clearStartedServices();
        screen.requestButton.performClick();
        assertEquals(app.getString(R.string.executing_request), screen.resultText.getText().toString());
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CIService.class, request).create().get().onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.resultText.getText().toString(), screen.resultText.getText().toString().contains("Pizza Roma"));
    }

    /** The offline service's answer for a number, started as the app starts it. */
    Intent offline(String number) {
        shadowOf(app).clearStartedServices();
        assertTrue(CallerInfo.startOciService(app, app.getPackageName(), number, "1", null));
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(OCIService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.ociservice", answer.getAction());
        return answer;
    }
}
