package animation;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An animated drawable the application starts, pauses and resets as its screens come and go:
 * running until its last frame, then completed until reset.
 */
public abstract class BaseDrawable extends Drawable implements Animatable, Runnable {
    private boolean running;
    private boolean completed;
    protected int frameIndex;

    /** Number of frames; the animation completes after the last one. */
    protected abstract int getFrameCount();

    /** Delay before the given frame is shown, in milliseconds. */
    protected abstract int getFrameDelay(int frame);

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
