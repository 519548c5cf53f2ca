package pngcheck;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** Checks of PNG files: a PNG signature and header, and whether it is animated (an acTL chunk before the image data). */
public class PngChecker {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    public static boolean isValid(String path) {
        return readChunks(path, false);
    }

    public static boolean isApng(String path) {
        return readChunks(path, true);
    }

    // Reads the signature and the chunk headers up to the image data: valid when the first chunk is IHDR;
    // with animated, true only when an acTL chunk comes before IDAT.
    private static boolean readChunks(String path, boolean animated) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] sig = new byte[8];
            in.readFully(sig);
            for (int i = 0; i < 8; i++) {
                if (sig[i] != SIGNATURE[i]) return false;
            }
            boolean first = true;
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "US-ASCII");
                if (first) {
                    if (!"IHDR".equals(name)) return false;
                    if (!animated) return true;
                    first = false;
                }
                if ("acTL".equals(name)) return true;
                if ("IDAT".equals(name) || "IEND".equals(name) || length < 0) return false;
                if (in.skipBytes(length + 4) < length + 4) return false;
            }
        } catch (IOException e) {
            return false;
        }
    }
}
