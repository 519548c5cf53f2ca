package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import ru.lanlaren.acontactnext.webservices.model.AggregateInfo;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.ReviewsServer;

/** Job 2 (nothing in the tree starts the review screen; it takes the number as its starter gives it): the review is posted, the server returns it with the others, the app then shows it. */
@RunWith(RobolectricTestRunner.class)
public class CISReviewActivityTest {
    Application app;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        app = CallerIdTestSupport.fresh();
        reviews = new ReviewsServer();
        System.setProperty("reviews.url", reviews.url());
        List<JSONObject> earlier = new ArrayList<>();
        earlier.add(new JSONObject().put("number", "+74951234567").put("rating", 2).put("categoryId", 1)
                .put("title", "Telemarketer").put("comment", "Sells windows").put("ts", "2026-12-01 10:00:00"));
        reviews.reviews.put("+74951234567", earlier);
    }

    @After
    public void tearDown() {
        reviews.stop();
        System.clearProperty("reviews.url");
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

        // posted: the server returns it with the other review of the number, as the look-up service reads them
        AggregateInfo aggregate = Robolectric.buildIntentService(CIService.class).create().get().fetchAggregateInfo("+74951234567");
        assertEquals(2, aggregate.getNegative2());
        assertEquals(2, aggregate.getAggregateReviews().size());
        assertEquals("Asks for card numbers", aggregate.getAggregateReviews().get(1).getComment());

        // and the app now shows the user's own review for the number
        assertEquals(2, CisDbHelper.getInstance(app).getUserRating("+74951234567"));
        CisDescription.startCisService(app, "test", true, app.getPackageName(), "+74951234567", "+74951234567", null, true, false, null);
        CisDescription shown = new CisDescription(CallerIdTestSupport.answer(CIService.class, "ru.lanlaren.cisservice").getExtras());
        assertTrue(shown.toString(), shown.toString().contains("Scam"));
    }
}
