package ru.lanlaren.acontactnext.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 5, from the service's own start (nothing in the tree starts it): region and operator of a number, offline (libphonenumber's geocoder and carrier data). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class GEOServiceTest {
    Intent ask(String number) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, GEOService.class).putExtra("number", number)
                .putExtra("package", app.getPackageName()).putExtra("callid", "c1");
        Robolectric.buildIntentService(GEOService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("ru.lanlaren.geoservice", answer.getAction());
        assertEquals("c1", answer.getStringExtra("callid"));
        return answer;
    }

    @Test
    public void regionAndOperatorOfNumbers() {
        Intent mobile = ask("+79261234567");
        assertTrue(mobile.getBooleanExtra("data_valid", false));
        assertTrue(mobile.getBooleanExtra("ismobile", false));
        assertEquals("MegaFon", mobile.getStringExtra("operator"));
        assertEquals("Russia", mobile.getStringExtra("region"));

        Intent landline = ask("+74951234567");
        assertEquals("Moscow, Russia", landline.getStringExtra("region"));
        assertFalse(landline.getBooleanExtra("ismobile", true));

        Intent unknown = ask("+999123");
        assertFalse(unknown.getBooleanExtra("data_valid", true));
        assertEquals("", unknown.getStringExtra("region"));
    }

    @Test
    public void shortServiceNumberIsDescribedLocally() {
        Intent police = ask("102");
        assertTrue(police.getBooleanExtra("data_valid", false));
        assertEquals("Полиция", police.getStringExtra("operator"));
    }
}
