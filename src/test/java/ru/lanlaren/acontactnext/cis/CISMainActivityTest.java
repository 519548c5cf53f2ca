package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.CallLog;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.callerid.db.CisDbHelper;
import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnext.oci.OCIService;
import ru.lanlaren.offlinecallerid.data.OCIUpdateService;
import ru.lanlaren.offlinecallerid.data.OCIUpdateWorker;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.OciUpdateServer;
import servers.ReviewsServer;

/** Jobs 3, 1 and 7 from the settings' caller-id item: allowing the service fetches the offline database; typed numbers are looked up and shown; the cache is listed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class CISMainActivityTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;
    OciUpdateServer updates;

    @Before
    public void setUp() throws Exception {
        app = CallerIdTestSupport.fresh();
        // at process start a device creates the manifest's androidx.startup provider, which initialises WorkManager
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("name", "Pizza Roma"));
        reviews = new ReviewsServer();
        updates = new OciUpdateServer();
        updates.numbers.put("+74957654321", new OciUpdateServer.Entry(0, 0, 9, 10, "Scam", null));
        System.setProperty("oci.updates.url", updates.url());
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        CallerIdTestSupport.addService("cis", lookup.base() + "/lookup/%s", WSResponceParserMethods.DATA_ITEM_DISPLAY_NAME, "{\"name\":\"$string\"}");
    }

    @After
    public void tearDown() {
        lookup.stop();
        reviews.stop();
        updates.stop();
        System.clearProperty("oci.updates.url");
        System.clearProperty("callerid.disabled.url");
    }

    /** Allowing the service queues the offline database update; its notification's Yes has the app download it; numbers are then found offline. */
    @Test
    public void allowingTheServiceFetchesTheOfflineDatabase() throws Exception {
        CISMainActivity screen = CallerIdTestSupport.openFromSettings("cis_settings", CISMainActivity.class);
        assertFalse(screen.phoneNumberEdit.isEnabled());
        screen.serviceAllowedCheckBox.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.settle();
        assertTrue(screen.phoneNumberEdit.isEnabled());
        assertTrue(app.getSharedPreferences("cis", 0).getBoolean("service_allowed", false));
        ContactsStubProvider.addCall("+74957654321", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
        ContactsStubProvider.addCall("+74950000000", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000L, 30);
        ContactsDatabase.instance.syncCallLogItems(false);

        WorkInfo update = null;
        for (int i = 0; i < 200 && (update == null || !update.getState().isFinished()); i++) {
            ScreensTestSupport.settle();
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(OCIUpdateWorker.class.getName()).get();
            update = infos.isEmpty() ? null : infos.get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, update.getState());
        // the automatic update asks before a full download; the notification's Yes opens the app, which starts it
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification ask = shadowOf(notifications).getNotification(10102);
        shadowOf(app).clearStartedServices();
        org.robolectric.RuntimeEnvironment.setQualifiers("+h1000dp"); // a tall phone: the history's rows all show
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(ask.actions[0].actionIntent).getSavedIntent()).setup().get();
        assertNull(shadowOf(notifications).getNotification(10102));
        Intent download = shadowOf(app).getNextStartedService();
        while (!download.getComponent().getClassName().equals(OCIUpdateService.class.getName()))
            download = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(OCIUpdateService.class, download).create().handleIntent();
        // the history's rows of numbers not in the contacts ask the offline service, and show what it found
        main.findViewById(R.id.btnLeftCompact).performClick(); // the compact menu: from the contacts to the history
        assertEquals("", serviceTitles(main));
        CallerIdTestSupport.answer(OCIService.class, "ru.lanlaren.ociservice");
        CallerIdTestSupport.answer(OCIService.class, "ru.lanlaren.ociservice");
        assertEquals("Scam|", serviceTitles(main)); // the unknown number's row shows none
        assertEquals(2, main.mainList.contactGrid.getChildCount());
    }

    /** The caller-id titles the history's rows show. */
    static String serviceTitles(MainActivity main) {
        ScreensTestSupport.settle();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < main.mainList.contactGrid.getChildCount(); i++) {
            android.view.View row = main.mainList.contactGrid.getChildAt(i);
            if (row.findViewById(R.id.llServiceInfo).getVisibility() == android.view.View.VISIBLE)
                titles.append(((android.widget.TextView) row.findViewById(R.id.tvServiceTitle)).getText()).append('|');
        }
        return titles.toString();
    }

    /** A known number shows its caller and is cached, an unknown one "no information", a failing service the failure text; the screen's cache list clears all but the user's reviews. */
    @Test
    public void typedNumbersAreLookedUpShownAndCached() {
        app.getSharedPreferences("cis", 0).edit().putBoolean("service_allowed", true).commit(); // allowed as in the test above
        CISMainActivity screen = CallerIdTestSupport.openFromSettings("cis_settings", CISMainActivity.class);
        String known = lookUp(screen, "+74951234567");
        assertTrue(known, known.contains("Pizza Roma"));
        assertEquals(app.getString(R.string.no_information), lookUp(screen, "+74957654321"));
        lookup.stop();
        assertEquals(app.getString(R.string.request_failed), lookUp(screen, "+74990001122"));

        // a review the user wrote is kept when the cache is cleared
        CisDbHelper.getInstance(app).saveIntentRecord(new Intent("ru.lanlaren.cisservice").putExtra("number", "+74991112233")
                .putExtra("protocol_version", "2").putExtra("request_time", System.currentTimeMillis()).putExtra("data_valid", true)
                .putExtra("di_rating", "2").putExtra("t_rating", "user_review_rating"));
        screen.dbManagerButton.performClick();
        CISDBActivity cache = Robolectric.buildActivity(CISDBActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(3, cache.itemList.getChildCount());
        shadowOf(cache).clickMenuItem(R.id.menu_clearall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.settle();
        assertTrue(cache.isFinishing());
        assertEquals(1, CisDbHelper.getInstance(app).getAllRecords(false).size());
        assertEquals(2, CisDbHelper.getInstance(app).getUserRating("+74991112233"));
    }

    String lookUp(CISMainActivity screen, String number) {
        screen.phoneNumberEdit.setText(number);
        shadowOf(app).clearStartedServices();
        screen.requestButton.performClick();
        assertEquals(app.getString(R.string.executing_request), screen.resultText.getText().toString());
        CallerIdTestSupport.answer(CIService.class, "ru.lanlaren.cisservice");
        return screen.resultText.getText().toString();
    }
}
