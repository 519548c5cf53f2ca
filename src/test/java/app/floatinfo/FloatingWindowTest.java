package app.floatinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.CountDownLatch;

import app.cis.CisDescription;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import ru.lanlaren.acontactnext.cis.CIService;
import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;
import servers.ReviewsServer;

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

    /** A caller-id service of the browser kind, asked about a caller: its page for the number shows in the window; once
     *  the page is read, the caller's name is the lookup's answer and the window is gone. */
    @Test
    public void browserServiceShowsTheCallersPageAndClosesOnceItIsRead() throws Exception {
        CallerIdTestSupport.fresh();
        ReviewsServer reviews = new ReviewsServer();
        System.setProperty("callerid.disabled.url", reviews.url() + "/v2/process/disabled");
        ShadowSettings.setCanDrawOverlays(true);
        CallerIdTestSupport.addService("cis", "https://service.example/?q=%s", WSResponceParserMethods.DATA_ITEM_DISPLAY_NAME, "<b>([^<]+)</b>");
        WSInternetServicesListItem service = new WSInternetServicesList(app, "cis").getServicesListItems().get(0);
        service.setRequestMethod(3);
        service.SavePreferences();
        WSObjectResponseParserListItem parser = service.getResponseParserList().getResponseParserListItems().get(0);
        parser.setDataType(2);
        parser.SavePreferences();

        CisDescription.startCisService(app, "incall", true, app.getPackageName(), "+74951234567", "1", null, true, false, null);
        Intent request = shadowOf(app).getNextStartedService();
        CIService cis = Robolectric.buildIntentService(CIService.class, request).create().get();
        Thread lookup = new Thread(() -> cis.onHandleIntent(request));
        lookup.start();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (int i = 0; i < 500 && wm.getViews().isEmpty(); i++) ScreensTestSupport.settle();
        WebView page = ((View) wm.getViews().get(0)).findViewById(R.id.incallWebview);
        assertEquals("https://service.example/?q=%2b74951234567", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Cb>Pizza Roma\\u003C/b>\\u003C/html>\"");
        for (int i = 0; i < 500 && lookup.isAlive(); i++) ScreensTestSupport.settle();
        ScreensTestSupport.settle();
        reviews.stop();
        System.clearProperty("callerid.disabled.url");
        assertTrue(wm.getViews().isEmpty());
        Intent answer = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("ru.lanlaren.cisservice".equals(i.getAction())) answer = i;
        assertEquals("Pizza Roma", answer.getStringExtra("di_displayname"));
    }
}
