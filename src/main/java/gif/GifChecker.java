package gif;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/** Checks of a GIF file: the GIF87a/GIF89a header, and whether the image can be decoded. */
public class GifChecker {
    private final String path;

    public GifChecker(String path) {
        this.path = path;
    }

    public boolean isValid() {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(path)) {
            int n = 0;
            while (n < 6) {
                int r = in.read(head, n, 6 - n);
                if (r < 0) return false;
                n += r;
            }
        } catch (IOException e) {
            return false;
        }
        String s = new String(head, java.nio.charset.StandardCharsets.US_ASCII);
        return "GIF87a".equals(s) || "GIF89a".equals(s);
    }

    public boolean canDraw() {
        if (!isValid()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
