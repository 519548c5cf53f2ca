package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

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

import java.util.ArrayList;
import java.util.List;

import app.callerid.db.CisDbHelper;
import app.cis.CisDescription;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.ReviewsServer;

/** Job: a number is rated and reviewed in CISReviewActivity; the review is posted, then shown with the others. */
@RunWith(RobolectricTestRunner.class)
public class CISReviewActivityTest {
    Application app;
    ReviewsServer reviews;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CisDbHelper.instance = null;
        reviews = new ReviewsServer();
        System.setProperty("reviews.url", reviews.url());
        List<JSONObject> earlier = new ArrayList<>();
        earlier.add(new JSONObject().put("number", "+74951234567").put("rating", 2).put("categoryId", 1)
                .put("title", "Telemarketer").put("comment", "Sells windows").put("ts", "2026-12-01 10:00:00"));
        reviews.reviews.put("+74951234567", earlier);
        // the device is online (a validated network)
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        reviews.stop();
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
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());

        // posted: the server returns it with the other review of the number
        JSONObject aggregate = new JSONObject(new java.util.Scanner(new java.net.URL(reviews.url() + "/v2/aggregate/+74951234567").openStream()).useDelimiter("\\A").next());
        assertEquals(2, aggregate.getInt("negative2"));
        assertEquals(2, aggregate.getJSONArray("aggregateReviews").length());
        assertEquals("Asks for card numbers", aggregate.getJSONArray("aggregateReviews").getJSONObject(1).getString("comment"));

        // and the app now shows the user's own review for the number
        assertEquals(2, CisDbHelper.getInstance(app).getUserRating("+74951234567"));
        CisDescription.startCisService(app, "test", true, app.getPackageName(), "+74951234567", "+74951234567", null, true, false, null);
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(CIService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        CisDescription shown = new CisDescription(sent.get(sent.size() - 1).getExtras());
        assertTrue(shown.toString(), shown.toString().contains("Scam"));
    }
}
