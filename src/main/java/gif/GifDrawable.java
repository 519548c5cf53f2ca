package gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;

import animation.PaintedDrawable;

import java.util.HashSet;

/**
 * A GIF file drawn with android.graphics.Movie, animating while running (start/stop) and kept in the
 * application's set of animated GIFs. crop: the centre of the image is cut to the bounds' aspect ratio;
 * otherwise the image is stretched over the bounds. Where Movie can't read the file, its first frame is shown.
 */
public class GifDrawable extends PaintedDrawable implements Runnable {
    private static final int FRAME_DELAY = 40;

    public boolean running;
    private final Movie movie;
    private final Bitmap still;
    private final boolean crop;
    private final float density;
    private long startTime;
    private int position;

    public GifDrawable(HashSet<GifDrawable> set, String path, boolean crop, float density) {
        Movie m = Movie.decodeFile(path);
        this.movie = m != null && m.width() > 0 && m.height() > 0 ? m : null;
        this.still = this.movie == null ? BitmapFactory.decodeFile(path) : null;
        this.crop = crop;
        this.density = density > 0 ? density : 1f;
        if (set != null) {
            set.add(this);
        }
    }

    public void start() {
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis() - position;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    public void stop() {
        if (running) {
            position = (int) (SystemClock.uptimeMillis() - startTime);
        }
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public void run() {
        if (!running) return;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    private int width() {
        return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
    }

    private int height() {
        return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int w = width(), h = height();
        if (w <= 0 || h <= 0 || bounds.width() <= 0 || bounds.height() <= 0) return;
        float sx = bounds.width() / (float) w, sy = bounds.height() / (float) h;
        if (crop) {
            sx = sy = Math.max(sx, sy);
        }
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.centerX() - w * sx / 2f, bounds.centerY() - h * sy / 2f);
        canvas.scale(sx, sy);
        if (movie != null) {
            int duration = movie.duration();
            int time = running ? (int) (SystemClock.uptimeMillis() - startTime) : position;
            movie.setTime(duration > 0 ? time % duration : 0);
            movie.draw(canvas, 0, 0, paint);
        } else {
            canvas.drawBitmap(still, 0, 0, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(width() * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(height() * density);
    }
}
