package request;

import android.graphics.Bitmap;

import datasource.DataSource;

/**
 * Reading an animated drawable's frames from its source; the listener gets each frame read.
 * Stand-in: animated WebP/APNG decoding is not available here, so a request reads the first frame only.
 */
public abstract class RequestBase implements Runnable {
    public interface RequestListener {
        void onFrameLoaded(Bitmap frame);
    }

    public final DataSource source;
    public final RequestListener listener;

    public RequestBase(DataSource source, RequestListener listener) {
        this.source = source;
        this.listener = listener;
    }

    /** Reads the frame; null when the source can't be decoded. */
    public abstract Bitmap load();

    @Override
    public void run() {
        Bitmap frame = load();
        if (listener != null) {
            listener.onFrameLoaded(frame);
        }
    }
}
