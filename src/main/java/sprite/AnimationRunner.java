package sprite;

import android.animation.ValueAnimator;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable driven by its own ValueAnimator; started after animationDelay ms.
 */
public abstract class AnimationRunner extends Drawable implements Animatable {

    public int animationDelay;
    private ValueAnimator animator;

    public abstract ValueAnimator createAnimator();

    @Override
    public void start() {
        if (animator == null) {
            animator = createAnimator();
        }
        if (animator != null && !animator.isStarted()) {
            animator.setStartDelay(animationDelay);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
