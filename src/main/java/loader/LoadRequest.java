package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import datasource.DataSource;
import request.RequestBase;

/**
 * Stand-in for the animated image decoder: animated WebP/APNG decoding is not available here, so this
 * reads the file's first frame with BitmapFactory.
 */
public class LoadRequest extends RequestBase {
    public LoadRequest(DataSource source, RequestListener listener) {
        super(source, listener);
    }

    @Override
    public Bitmap load() {
        return source == null || source.path == null ? null : BitmapFactory.decodeFile(source.path);
    }
}
