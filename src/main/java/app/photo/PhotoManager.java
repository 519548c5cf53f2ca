/*
 * Loads photos by uri into image views off the main thread; when a photo can't be read the view
 * gets the default image from the given provider.
 */
package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoManager {
    /** What a default image shows (a contact's name and key for a letter tile). */
    public static class DefaultImageRequest {
        public String displayName;
        public String identifier;
    }

    public static abstract class DefaultImageProvider {
        public abstract void applyDefaultImage(ImageView imageView, int extent, boolean darkTheme, DefaultImageRequest request);
    }

    private static PhotoManager instance;

    public final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PhotoManager(Context context) {
        this.context = context;
    }

    public static synchronized PhotoManager getInstance(Context context) {
        if (instance == null)
            instance = new PhotoManager(context.getApplicationContext());
        return instance;
    }

    public void loadPhoto(final ImageView view, final Uri uri, final int extent, final boolean darkTheme,
            boolean isCircular, final DefaultImageRequest request, final DefaultImageProvider provider) {
        view.setTag(uri);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    if (in != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception exc) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(view.getTag()))
                            return;
                        if (result != null)
                            view.setImageBitmap(result);
                        else if (provider != null)
                            provider.applyDefaultImage(view, extent, darkTheme, request);
                    }
                });
            }
        });
    }
}
