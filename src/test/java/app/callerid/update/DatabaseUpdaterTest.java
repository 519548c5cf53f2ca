package app.callerid.update;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import ru.lanlaren.acontactnextdonateedition.R;
import ru.lanlaren.offlinecallerid.data.OCIUpdateService;
import servers.OciUpdateServer;

/**
 * Job 3 (offline caller id): the settings' "check for update" item, with default settings (the internet check pings),
 * has the update service download the database; its accumulative branch: on top of the stable database the update
 * server packed and DatabaseUpdater downloaded (CISMainActivityTest goes that way from the app's start), an
 * accumulative update is downloaded, merged (UpdateDiff) and found, and the stable numbers stay.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {
    /** The internet check pings this machine: Surefire sets internet.check.address to 127.0.0.1. */
    @Test
    public void settingsItemChecksTheInternetAndRunsTheUpdate() throws Exception {
        OciUpdateServer server = new OciUpdateServer();
        try {
            server.numbers.put("+74951234567", new OciUpdateServer.Entry(1, 0, 7, 10, "Scam", "Asks for card numbers"));
            System.setProperty("oci.updates.url", server.url());
            Application context = CallerIdTestSupport.fresh();
            Preferences settings = CallerIdTestSupport.openSettings();
            Preference item = settings.findPreference("oci_check_update_db");
            item.getOnPreferenceClickListener().onPreferenceClick(item);
            assertEquals(context.getString(R.string.checking_for_updates), ShadowToast.getTextOfLatestToast());
            Intent update = shadowOf(context).getNextStartedService();
            while (!update.getComponent().getClassName().equals(OCIUpdateService.class.getName()))
                update = shadowOf(context).getNextStartedService();
            Robolectric.buildIntentService(OCIUpdateService.class, update).create().handleIntent();
            assertEquals("Scam", OciCache.getInstance(context).queryNumberInfo("+74951234567").title);
        } finally {
            System.clearProperty("oci.updates.url");
            server.stop();
        }
    }

    @Test
    public void accumulativeUpdateIsMergedOverTheStableDatabase() throws Exception {
        OciUpdateServer server = new OciUpdateServer();
        try {
            server.numbers.put("+74951234567", new OciUpdateServer.Entry(1, 0, 7, 10, "Scam", "Asks for card numbers"));
            System.setProperty("oci.updates.url", server.url());
            Context context = CallerIdTestSupport.fresh();
            OciCache cache = OciCache.getInstance(context);
            DatabaseUpdater.getInstance(context).runUpdate(cache, null, false);
            assertEquals("Scam", cache.queryNumberInfo("+74951234567").title);

            server.updates.put("+74991112233", new OciUpdateServer.Entry(0, 0, 4, 12, "Collector", null));
            assertEquals(1, DatabaseUpdater.getInstance(context).runUpdate(cache, null, false));
            assertEquals("Collector", cache.queryNumberInfo("+74991112233").title);
            assertEquals("Scam", cache.queryNumberInfo("+74951234567").title);
        } finally {
            System.clearProperty("oci.updates.url");
            server.stop();
        }
    }

    /** A newer stable database that fails to download leaves the installed one in place. */
    @Test
    public void failedStableDownloadKeepsTheInstalledDatabase() throws Exception {
        OciUpdateServer server = new OciUpdateServer();
        try {
            server.numbers.put("+74951234567", new OciUpdateServer.Entry(1, 0, 7, 10, "Scam", "Asks for card numbers"));
            System.setProperty("oci.updates.url", server.url());
            Context context = CallerIdTestSupport.fresh();
            OciCache cache = OciCache.getInstance(context);
            DatabaseUpdater.getInstance(context).runUpdate(cache, null, false);

            server.version = "2026-12-19-10-00";
            server.server.createContext("/reviews/getstablefile", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
            assertEquals(0, DatabaseUpdater.getInstance(context).runUpdate(cache, null, false));
            OciCache.instance = null; // the app starts again and reads the database from its files
            assertEquals("Scam", OciCache.getInstance(context).queryNumberInfo("+74951234567").title);
        } finally {
            System.clearProperty("oci.updates.url");
            server.stop();
        }
    }
}
