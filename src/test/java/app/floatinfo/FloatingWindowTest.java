package app.floatinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.CountDownLatch;

import ru.lanlaren.acontactnextdonateedition.R;

/** The floating caller-info window, opened and closed as the caller-id look-up does it. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheServicePageForTheCallerAndClosesWhereItStood() {
        FloatingWindow window = new FloatingWindow(app);
        CountDownLatch latch = new CountDownLatch(1);
        new WindowLoader(window, latch, "captcha", "https://service.example/?q=%s", "+15550100").run();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        assertEquals("https://service.example/?q=%2b15550100", shadowOf(window.webView).getLastLoadedUrl());

        window.params.x = 40;
        window.view.findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("BrowserRequestWindowx", 0));
    }
}
