package app.callerid.update;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.lanlaren.acontactnext.cis.CallerIdTestSupport;
import servers.OciUpdateServer;

/**
 * Job 3 (offline caller id), its accumulative branch: on top of the stable database the update server
 * packed and DatabaseUpdater downloaded (CISMainActivityTest goes that way from the app's start), an
 * accumulative update is downloaded, merged (UpdateDiff) and found, and the stable numbers stay.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdaterTest {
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
}
