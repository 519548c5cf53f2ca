package animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import datasource.DataSource;
import loader.LoadRequest;
import request.RequestBase;

/**
 * An animated drawable the application starts, pauses and resets as its screens come and go:
 * running until its last frame, then completed until reset. Its frames are read from a file (DataSource)
 * by the request createRequest makes; crop: the centre of the frame is cut to the bounds' aspect ratio,
 * otherwise the frame is stretched over the bounds.
 * Stand-in: animated WebP/APNG decoding is not available here, so the request reads the first frame only.
 */
public abstract class BaseDrawable extends PaintedDrawable implements Animatable, Runnable, RequestBase.RequestListener {
    private boolean running;
    private boolean completed;
    protected int frameIndex;
    protected Bitmap frame;
    protected boolean crop;
    protected float density = 1f;
    private final Rect srcRect = new Rect();

    protected BaseDrawable() {
    }

    protected BaseDrawable(DataSource source, boolean crop, float density) {
        this.crop = crop;
        if (density > 0) this.density = density;
        createRequest(source, this).run();
    }

    public RequestBase createRequest(DataSource source, RequestBase.RequestListener listener) {
        return new LoadRequest(source, listener);
    }

    @Override
    public void onFrameLoaded(Bitmap bitmap) {
        frame = bitmap;
        invalidateSelf();
    }

    /** Number of frames; the animation completes after the last one. */
    protected int getFrameCount() {
        return frame != null ? 1 : 0;
    }

    /** Delay before the given frame is shown, in milliseconds. */
    protected int getFrameDelay(int frame) {
        return 100;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (frame == null || bounds.width() <= 0 || bounds.height() <= 0) return;
        int w = frame.getWidth(), h = frame.getHeight();
        if (crop) {
            float scale = Math.min(w / (float) bounds.width(), h / (float) bounds.height());
            int cw = (int) (scale * bounds.width()), ch = (int) (scale * bounds.height());
            srcRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            srcRect.set(0, 0, w, h);
        }
        canvas.drawBitmap(frame, srcRect, bounds, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame != null ? Math.round(frame.getWidth() * density) : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frame != null ? Math.round(frame.getHeight() * density) : -1;
    }

    @Override
    public void start() {
        if (running || completed) return;
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + getFrameDelay(frameIndex));
    }

    @Override
    public void stop() {
        pause();
    }

    public void pause() {
        running = false;
        unscheduleSelf(this);
    }

    public void reset() {
        pause();
        completed = false;
        frameIndex = 0;
        invalidateSelf();
        start();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void run() {
        if (!running) return;
        if (frameIndex + 1 >= getFrameCount()) {
            running = false;
            completed = true;
            return;
        }
        frameIndex++;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + getFrameDelay(frameIndex));
    }
}
