package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import app.callerid.db.CisDbHelper;
import app.callerid.update.DatabaseUpdater;
import app.callerid.update.OciCache;
import app.fenvivex.OciDbFiles;
import app.mnp.MnpCacheManager;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.ScreensTestSupport;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;

/** What the caller-id tests share: fresh caches, an online device, a saved web service, screens opened from the settings, a service's answer. */
public final class CallerIdTestSupport {
    private CallerIdTestSupport() {
    }

    /** Caches and the offline database belong to one process: each test starts with its own; the device is online. */
    public static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        CisDbHelper.instance = null;
        MnpCacheManager.instance = null;
        OciCache.instance = null;
        DatabaseUpdater.instance = null;
        OciDbFiles.cacheDir = OciDbFiles.stableDir = OciDbFiles.accumulativeDir = null;
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return app;
    }

    /** A GET service as WSAddEditServiceActivity saves it in the list ("cis" or "mnp"); each data item id is followed by its JSON template. */
    public static void addService(String list, String url, Object... parsers) {
        Application app = RuntimeEnvironment.getApplication();
        WSInternetServicesList services = new WSInternetServicesList(app, list);
        int id = services.getNewID();
        WSInternetServicesListItem service = new WSInternetServicesListItem(app, list, null, id).LoadPreferences();
        service.setName("Local " + list);
        service.setUrl(url);
        service.SavePreferences();
        for (int i = 0; i < parsers.length; i += 2) {
            WSObjectResponseParserListItem parser = service.getResponseParserList().addNewItem();
            parser.setName("p" + parsers[i]);
            parser.setDataItemId((Integer) parsers[i]);
            parser.setDataType(3);
            parser.setRegex((String) parsers[i + 1]);
            parser.setEnableParser(true);
            parser.SavePreferences();
        }
        services.addNewItem(id);
    }

    /** The settings as the main screen's menu opens them (the app's database service bound). */
    public static Preferences openSettings() {
        ScreensTestSupport.bindDbService();
        MainActivity main = ScreensTestSupport.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(4));
        return Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The screen a settings item opens: the main screen's menu opens the settings, a tap on the item opens the screen. */
    public static <T extends Activity> T openFromSettings(String key, Class<T> screen) {
        Preferences settings = openSettings();
        Preference item = settings.findPreference(key);
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Runs the service the app started last, as Android would, and returns the broadcast it answered with. */
    public static Intent answer(Class<? extends IntentService> service, String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedService();
        while (!request.getComponent().getClassName().equals(service.getName()))
            request = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(service, request).create().handleIntent();
        ScreensTestSupport.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(action, answer.getAction());
        return answer;
    }
}
