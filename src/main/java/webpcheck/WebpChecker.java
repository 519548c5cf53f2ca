package webpcheck;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/** Checks of WebP files: the RIFF/WEBP header, and whether the image can be decoded. */
public class WebpChecker {
    public static boolean isValid(String path) {
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(path)) {
            int n = 0;
            while (n < 12) {
                int r = in.read(head, n, 12 - n);
                if (r < 0) return false;
                n += r;
            }
        } catch (IOException e) {
            return false;
        }
        return head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
    }

    public static boolean canDraw(String path) {
        if (!isValid(path)) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
