package ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * A nine-patch drawable from a theme's .9.png file as drawn (not compiled by aapt): the black pixels of
 * the 1-pixel border mark the stretchable areas (top, left) and the content padding (bottom, right).
 * A file that already holds a compiled chunk is used as is. Null when the file is no nine-patch.
 */
public class NinePatchFactory {
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create(Context context, InputStream in, String srcName) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) return null;
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), srcName);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w < 3 || h < 3) return null;
        ArrayList<Integer> xDivs = divs(bitmap, true, 0, w);
        ArrayList<Integer> yDivs = divs(bitmap, false, 0, h);
        if (xDivs.isEmpty() && yDivs.isEmpty()) return null;
        Rect padding = new Rect();
        ArrayList<Integer> xPad = divs(bitmap, true, h - 1, w);
        ArrayList<Integer> yPad = divs(bitmap, false, w - 1, h);
        if (xPad.size() >= 2) {
            padding.left = xPad.get(0);
            padding.right = (w - 2) - xPad.get(xPad.size() - 1);
        }
        if (yPad.size() >= 2) {
            padding.top = yPad.get(0);
            padding.bottom = (h - 2) - yPad.get(yPad.size() - 1);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) buffer.putInt(x);
        for (int y : yDivs) buffer.putInt(y);
        for (int i = 0; i < colors; i++) buffer.putInt(NO_COLOR);
        return new NinePatchDrawable(context.getResources(), content, buffer.array(), padding, srcName);
    }

    // The starts and ends (in content coordinates) of the black runs along one border line:
    // a row (horizontal, at y = line) or a column (at x = line), corners left out.
    private static ArrayList<Integer> divs(Bitmap bitmap, boolean horizontal, int line, int length) {
        ArrayList<Integer> result = new ArrayList<>();
        boolean inside = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
            boolean black = (pixel & 0xff000000) != 0 && (pixel & 0x00ffffff) == 0;
            if (black != inside) {
                result.add(i - 1);
                inside = black;
            }
        }
        if (inside) result.add(length - 2);
        return result;
    }
}
