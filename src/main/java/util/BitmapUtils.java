package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers: a round copy for notifications, and a photo read from a uri and packed for the contacts provider. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A compressed photo ready for the Photo.PHOTO column. */
    public static final class EncodedPhoto {
        public final byte[] data;

        public EncodedPhoto(byte[] data) {
            this.data = data;
        }
    }

    /** The bitmap scaled to cover width x height, cut to a circle. */
    public static Bitmap getRoundedBitmap(Bitmap input, int width, int height) {
        if (input == null) return null;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max((float) width / input.getWidth(), (float) height / input.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((width - input.getWidth() * scale) / 2f, (height - input.getHeight() * scale) / 2f);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        return result;
    }

    /** Reads the picture a uri points at. */
    public static Bitmap loadBitmap(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The bitmap as PNG bytes, or no data for no bitmap. */
    public static EncodedPhoto decodeBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) return new EncodedPhoto(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new EncodedPhoto(out.toByteArray());
    }
}
