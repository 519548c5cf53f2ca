package app.callerid.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fenvivex.OciDbFiles;
import servers.OciUpdateServer;

/**
 * Job 3 (offline caller id): DatabaseUpdater downloads the packed database from the update server,
 * the region files are unpacked by the app's LZMA decoder, and OciCache then finds the numbers offline;
 * a number the server doesn't hold stays unknown; an accumulative update is merged (UpdateDiff) and found.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {
    @Test
    public void downloadedDatabaseAnswersOffline() throws Exception {
        OciUpdateServer server = new OciUpdateServer();
        try {
            server.numbers.put("+74951234567", new OciUpdateServer.Entry(1, 0, 7, 10, "Scam", "Asks for card numbers"));
            server.numbers.put("+74957654321", new OciUpdateServer.Entry(5, 1, 0, 16, "Pizza", null));
            System.setProperty("oci.updates.url", server.url());
            Context context = RuntimeEnvironment.getApplication();
            // the offline database's singletons and folders belong to one process (one app)
            OciCache.instance = null;
            DatabaseUpdater.instance = null;
            OciDbFiles.cacheDir = OciDbFiles.stableDir = OciDbFiles.accumulativeDir = null;
            OciCache cache = OciCache.getInstance(context);

            DatabaseUpdater.getInstance(context).runUpdate(cache, null, false);

            OciCacheEntry scam = cache.queryNumberInfo("+74951234567");
            assertEquals("Scam", scam.title);
            assertEquals(7, scam.negative);
            assertEquals(2, scam.getSentiment());
            assertEquals("Pizza", cache.queryNumberInfo("+74957654321").title);
            assertNull(cache.queryNumberInfo("+74950000000"));
            assertEquals("2026-12-18-10-00", cache.getVersionString());

            // an accumulative update adds a number on top of the stable database
            server.updates.put("+74991112233", new OciUpdateServer.Entry(0, 0, 4, 12, "Collector", null));
            assertEquals(1, DatabaseUpdater.getInstance(context).runUpdate(cache, null, false));
            assertEquals("Collector", cache.queryNumberInfo("+74991112233").title);
            assertEquals("Scam", cache.queryNumberInfo("+74951234567").title);
        } finally {
            System.clearProperty("oci.updates.url");
            server.stop();
        }
    }
}
