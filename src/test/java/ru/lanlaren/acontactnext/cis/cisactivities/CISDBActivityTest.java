package ru.lanlaren.acontactnext.cis.cisactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.callerid.db.CisDbHelper;
import ru.lanlaren.acontactnextdonateedition.R;

/** Job: CISDBActivity lists what the caller-id cache holds and clears it; the user's own reviews stay. */
@RunWith(RobolectricTestRunner.class)
public class CISDBActivityTest {
    static Intent record(String number, String name, boolean userReview) {
        Intent r = new Intent("ru.lanlaren.cisservice").putExtra("number", number).putExtra("protocol_version", "2")
                .putExtra("request_time", System.currentTimeMillis()).putExtra("data_valid", true)
                .putExtra("di_displayname", name).putExtra("t_displayname", "name");
        if (userReview)
            r.putExtra("di_rating", "0").putExtra("t_rating", "user_review_rating");
        return r;
    }

    @Test
    public void listsAndClearsTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        CisDbHelper.instance = null;
        CisDbHelper db = CisDbHelper.getInstance(app);
        db.saveIntentRecord(record("+74951234567", "Pizza Roma", false));
        db.saveIntentRecord(record("+74957654321", "Spam caller", true));

        CISDBActivity screen = Robolectric.buildActivity(CISDBActivity.class).setup().get();
        assertEquals(2, screen.itemList.getChildCount());

        shadowOf(screen).clickMenuItem(R.id.menu_clearall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, db.getAllRecords(false).size());
        assertEquals(0, db.getUserRating("+74957654321"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("clearcache", sent.get(sent.size() - 1).getStringExtra("number"));
        assertTrue(screen.isFinishing());
    }
}
