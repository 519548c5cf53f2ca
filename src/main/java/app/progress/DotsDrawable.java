package app.progress;

import android.animation.ValueAnimator;

import animator.ObjectAnimatorBuilder;
import sprite.AnimationRunner;
import sprite.DotAnimation;
import sprite.DotsContainerDrawable;

/**
 * Twelve dots which do an animation in a loop. Each dot starts the animation with a
 * given delay. Each dot is animated by a ValueAnimator which alters the dot's current size.
 */
public class DotsDrawable extends DotsContainerDrawable {

    @Override
    public AnimationRunner[] createDots() {
        SpinnerDot[] animators = new SpinnerDot[12];
        for (int i = 0; i < 12; i++) {
            animators[i] = new SpinnerDot();
            animators[i].animationDelay = i * 100;
        }
        return animators;
    }
    public class SpinnerDot extends DotAnimation {

        public SpinnerDot() {
            setScale(0);
        }

        @Override
        public ValueAnimator createAnimator() {
            final float p1 = 0f;
            final float p2 = 0.5f;
            final float p3 = 1f;
            final float[] fractions = {p1, p2, p3};

            final ObjectAnimatorBuilder builder = new ObjectAnimatorBuilder(this);
            builder.scale(fractions, new Float[]{0f, 1f, 0f});
            builder.duration = 1200L;
            builder.pivot(fractions);
            return builder.build();
        }
    }
}
