package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import servers.OciUpdateServer;

/**
 * Job (offline caller id), its unpacking step: a region file of the database update server is
 * unpacked by the app's LZMA decoder the way OciDbFiles.readRegionFile reads it (5 properties
 * bytes, 8-byte size, data), and holds the numbers' texts. Pending until app/util/LzmaDecoder builds.
 */
public class LzmaDecoderTest {
    @Test
    public void regionFileOfTheUpdateServerUnpacks() throws Exception {
        OciUpdateServer server = new OciUpdateServer();
        try {
            server.numbers.put("+74951234567", new OciUpdateServer.Entry(1, 0, 7, 10, "Scam", "Asks for card numbers"));
            server.numbers.put("+74957654321", new OciUpdateServer.Entry(5, 1, 0, 16, "Pizza", null));
            try (InputStream in = new URL(server.url() + "getstablefile?file=%2B7495&version=v").openStream()) {
                byte[] properties = new byte[5];
                assertEquals(5, in.read(properties, 0, 5));
                long size = 0;
                for (int i = 0; i < 8; i++)
                    size |= (long) in.read() << (8 * i);
                LzmaDecoder decoder = new LzmaDecoder();
                assertTrue(decoder.setProperties(properties));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                assertTrue(decoder.decode(in, out, size));
                assertEquals(size, out.size());
                String text = new String(out.toByteArray(), "ISO-8859-1");
                assertTrue(text.contains("Asks for card numbers"));
                assertTrue(text.contains("Pizza"));
            }
        } finally {
            server.stop();
        }
    }
}
