package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import app.callfilter.web.WebRequestHelper;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.LookupServer;
import servers.ReviewsServer;
import text.phrase.Sentence;

/** Job 2 (nothing in the tree starts the review screen; it takes the number as its starter gives it): the review is posted, the community answer counts it with the others, the app then shows it. */
@RunWith(RobolectricTestRunner.class)
public class CISReviewActivityTest {
    Application app;
    ReviewsServer reviews;
    LookupServer lookup;
    static final int COMMUNITY = -1313556670; // CIService.isCfaService

    @Before
    public void setUp() throws Exception {
        app = CallerIdTestSupport.fresh();
        reviews = new ReviewsServer();
        System.setProperty("reviews.url", reviews.url());
        lookup = new LookupServer();
        System.setProperty("callerid.cfa.url", lookup.base() + "/cfa");
        List<JSONObject> earlier = new ArrayList<>();
        earlier.add(new JSONObject().put("number", "+74951234567").put("rating", 2).put("categoryId", 1)
                .put("title", "Telemarketer").put("comment", "Sells windows").put("ts", "2026-12-01 10:00:00"));
        reviews.reviews.put("+74951234567", earlier);
    }

    @After
    public void tearDown() {
        reviews.stop();
        System.clearProperty("reviews.url");
        lookup.stop();
        System.clearProperty("callerid.cfa.url");
    }

    @Test
    public void reviewIsPostedThenShownWithTheOthers() throws Exception {
        CISReviewActivity screen = Robolectric.buildActivity(CISReviewActivity.class,
                new Intent(app, CISReviewActivity.class).putExtra("number", "+74951234567")).setup().get();
        screen.findViewById(R.id.radioButtonRateCallNegative).performClick();
        for (int i = 0; i < screen.categoryLayout.getChildCount(); i++) {
            View child = screen.categoryLayout.getChildAt(i);
            if (Integer.valueOf(10).equals(child.getTag()))
                ((RadioButton) child).performClick();
        }
        screen.titleInput.setText("Scam");
        screen.commentInput.setText("Asks for card numbers");
        assertTrue(screen.submitButton.isEnabled());
        screen.submitButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.settle();
        assertTrue(screen.isFinishing());

        // posted: the community service's answer (the code knows that service by its URL's hash only) counts it
        // with the server's other review and the service's own comment, three negative ratings
        lookup.comments.put("+74951234567", new JSONArray().put(new JSONArray().put("Calls at night").put("1").put("1").put("2026-12-10 09:00:00")));
        CallerIdTestSupport.addService("cis", "community", WSResponceParserMethods.DATA_ITEM_RATING_COUNT_NEGATIVE, "{\"negative_counter\":\"$string\"}");
        WSInternetServicesListItem community = new WSInternetServicesList(app, "cis").getServicesListItems().get(0);
        CIService cis = Robolectric.buildIntentService(CIService.class).create().get();
        WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
        cis.parseResponseItems("+74951234567", community,
                WebRequestHelper.sendRequest(cis, "", COMMUNITY, community, "+74951234567").response.getResult(), COMMUNITY, new HashSet<>());
        assertEquals("3", WSResponceParserMethods.getInstance(1).getResponseDataItemValue(WSResponceParserMethods.DATA_ITEM_RATING_COUNT_NEGATIVE));

        // and the app now shows the user's own review for the number
        assertEquals(2, CisDbHelper.getInstance(app).getUserRating("+74951234567"));
        CisDescription.startCisService(app, "test", true, app.getPackageName(), "+74951234567", "+74951234567", null, true, false, null);
        CisDescription shown = new CisDescription(CallerIdTestSupport.answer(CIService.class, "ru.lanlaren.cisservice").getExtras());
        assertTrue(shown.toString(), shown.toString().contains("Scam"));
    }

    @Test
    public void aReviewTheServerDidNotTakeIsNotKept() {
        reviews.stop();
        CISReviewActivity screen = submit();
        assertFalse(screen.isFinishing());
        assertEquals(-1, CisDbHelper.getInstance(app).getUserRating("+74951234567"));
        assertEquals(app.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReviewTheServerDidNotDeleteIsKept() {
        submit();
        reviews.stop();
        CISReviewActivity screen = open();
        screen.deleteButton.performClick();
        confirm();
        assertFalse(screen.isFinishing());
        assertEquals(2, CisDbHelper.getInstance(app).getUserRating("+74951234567"));
        assertEquals(app.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
    }

    CISReviewActivity open() {
        return Robolectric.buildActivity(CISReviewActivity.class, new Intent(app, CISReviewActivity.class).putExtra("number", "+74951234567")).setup().get();
    }

    /** A negative review in category 10, sent and confirmed as the user does. */
    CISReviewActivity submit() {
        CISReviewActivity screen = open();
        screen.findViewById(R.id.radioButtonRateCallNegative).performClick();
        screen.selectCategory(10);
        screen.titleInput.setText("Scam");
        screen.submitButton.performClick();
        confirm();
        return screen;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.settle();
    }

    @Test
    public void aNeutralCountMarksTheRatingDone() {
        WSResponceParserMethods parser = WSResponceParserMethods.getInstance(1);
        parser.initProcessResponceDataItems();
        parser.setResponseDataItemValue(WSResponceParserMethods.DATA_ITEM_RATING_COUNT_NEUTRAL, ", ", "4", "", true);
        assertTrue(parser.isProcessDoneResponseDataItemId(WSResponceParserMethods.DATA_ITEM_RATING));
    }

    @Test
    public void bracketsAfterAnEmptyPairAreTakenOut() {
        assertFalse(new Sentence("Calls at night () asks for money (scam)", 0, 0).text.contains("("));
    }
}
