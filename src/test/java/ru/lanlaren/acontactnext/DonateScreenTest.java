package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.lanlaren.acontactnextdonateedition.R;

/** Job 8: the donate screen offers the donation links; the paid-version purchase stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class DonateScreenTest {
    @Test
    public void purchaseStaysHidden() {
        ScreensTestSupport.bindDbService();
        ScreensTestSupport.startMain();
        ActivityDonate screen = Robolectric.buildActivity(ActivityDonate.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.textViewPurchasePro).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textViewPaypal).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.textViewYandex)).getText().length() > 0);
        screen.findViewById(R.id.ib_Backward).performClick();
        assertTrue(screen.isFinishing());
    }
}
