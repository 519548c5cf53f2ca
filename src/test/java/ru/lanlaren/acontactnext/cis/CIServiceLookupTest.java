package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import servers.LookupServer;
import servers.ReviewsServer;

/** Job: caller-id look-up through a user-defined web service, parsed, cached in CisDbHelper and shown. */
@RunWith(RobolectricTestRunner.class)
public class CIServiceLookupTest {
    Application app;
    LookupServer lookup;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CisDbHelper.instance = null;
        lookup = new LookupServer();
        lookup.callers.put("+74951234567", new JSONObject().put("name", "Pizza Roma"));
        reviews = new ReviewsServer();
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        // a service as WSAddEditServiceActivity saves it: GET <url>/%s, the "name" field of the JSON answer is the caller's name
        WSInternetServicesList list = new WSInternetServicesList(app, "cis");
        int id = list.getNewID();
        WSInternetServicesListItem service = new WSInternetServicesListItem(app, "cis", null, id).LoadPreferences();
        service.setName("Local directory");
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
    }

    @After
    public void tearDown() {
        lookup.stop();
        reviews.stop();
    }

    CisDescription lookUp(String number) {
        assertTrue(CisDescription.startCisService(app, "CISMainActivity", true, app.getPackageName(), number, number, null, true, false, null));
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CIService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.cisservice", answer.getAction());
        return new CisDescription(answer.getExtras());
    }

    @Test
    public void numberIsLookedUpParsedCachedAndShown() {
        CisDescription known = lookUp("+74951234567");
        assertTrue(known.dataValid);
        assertFalse(known.isEmpty);
        assertTrue(known.toString(), known.toString().contains("Pizza Roma"));
        assertTrue(CisDbHelper.getInstance(app).fillIntentFromRecord("+74951234567", new Intent()));

        CisDescription unknown = lookUp("+74957654321");
        assertTrue(unknown.dataValid);
        assertTrue(unknown.isEmpty);
        assertEquals(2, lookup.requests);
    }

    @Test
    public void failingServiceGivesNoValidData() {
        lookup.stop();
        CisDescription failed = lookUp("+74951234567");
        assertFalse(failed.dataValid);
        assertFalse(CisDbHelper.getInstance(app).fillIntentFromRecord("+74951234567", new Intent()));
    }
}
