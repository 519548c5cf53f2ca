/*
 * Animates an editor container from its height before a rebind to the height it takes after the
 * next layout.
 */
package widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class EditorAnimator {

    public static final EditorAnimator instance = new EditorAnimator();

    private static final long DURATION = 200;

    private EditorAnimator() {
    }

    public void animateHeightChange(final View view, final int oldHeight) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                final int newHeight = view.getHeight();
                if (newHeight == oldHeight) return true;
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                final int originalHeight = params.height;
                ValueAnimator animator = ValueAnimator.ofInt(oldHeight, newHeight);
                animator.setDuration(DURATION);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.height = (Integer) animation.getAnimatedValue();
                        if (animation.getAnimatedFraction() >= 1f) {
                            params.height = originalHeight;
                        }
                        view.setLayoutParams(params);
                    }
                });
                animator.start();
                return true;
            }
        });
    }
}
