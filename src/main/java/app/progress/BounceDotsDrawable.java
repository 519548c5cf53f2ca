/*
 * Supplies the dot sprites, their start offsets and their positions to MultiDotDrawable. Each
 * bounds change lays the three dots out in a row across the vertical middle.
 */
package app.progress;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import animator.ObjectAnimatorBuilder;
import sprite.AnimationRunner;
import sprite.DotAnimation;
import sprite.MultiDotDrawable;

/**
 * Three dots which do an animation in a loop. Each dot starts the animation with a
 * given delay. Each dot is animated by a ValueAnimator which alters the dot's current size.
 */
public class BounceDotsDrawable extends MultiDotDrawable {

    @Override
    public AnimationRunner[] createDots() {
        return new AnimationRunner[]{new BounceDot(), new BounceDot(), new BounceDot()};
    }

    @Override
    public void onDotsCreated(AnimationRunner... animators) {
        // The first dot keeps its default delay, and the others start 160 and 320 later, so the
        // bounce runs from left to right.
        animators[1].animationDelay = 160;
        animators[2].animationDelay = 320;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        bounds = adjustBounds(bounds);
        // The radius is an eighth of the width and the dots step by a third of it. A width of 240
        // gives radius 30 and left edges at 0, 80 and 160, with the last dot ending at 220.
        int radius = bounds.width() / 8;
        int top = bounds.centerY() - radius;
        int bottom = bounds.centerY() + radius;
        for (int i = 0; i < getDotCount(); i++) {
            int dotX = bounds.width() * i / 3 + bounds.left;
            getDot(i).setDotBounds(dotX, top, radius * 2 + dotX,
                    bottom);
        }
    }
    
    public class BounceDot extends DotAnimation {

        public BounceDot() {
            setScale(0);
        }

        @Override
        public ValueAnimator createAnimator() {
            float p1 = 0f;
            float p2 = 0.4f;
            float p3 = 0.8f;
            float p4 = 1f;
            final float[] fractions = {p1, p2, p3, p4};
            final ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(this);
            // Each dot grows from 0 to full size by 40% of the cycle and shrinks back by 80%. It
            // then stays hidden for the last fifth of the 1400-long cycle.
            builder.scale(fractions, new Float[]{0f, 1f, 0f, 0f});
            builder.duration = 1400L;
            builder.pivot(fractions);
            return builder.build();
        }
    }

}
