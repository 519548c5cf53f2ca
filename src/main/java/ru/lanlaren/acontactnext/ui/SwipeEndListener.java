/*
 * Links the end of a spring animation to the UI handler. The listener stores the action code, the
 * sub code and both animators. When the animation ends it posts a ButtonActionRunnable, which
 * dispatches the action and later resets the row with those same animators.
 */
package ru.lanlaren.acontactnext.ui;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

public class SwipeEndListener implements DynamicAnimation.OnAnimationEndListener {
	public final SwipeGestureListener2 owner;
	public final int actionCode;
	public final int subCode;
	public final SpringAnimation firstAnimator;
	public final SpringAnimation secondAnimator;

	public SwipeEndListener(
			SwipeGestureListener2 owner,
			int actionCode,
			int subCode,
			SpringAnimation firstAnimator,
			SpringAnimation secondAnimator) {
		this.owner = owner;
		this.actionCode = actionCode;
		this.subCode = subCode;
		this.firstAnimator = firstAnimator;
		this.secondAnimator = secondAnimator;
	}

	@Override
	public void onAnimationEnd(DynamicAnimation springAnimation, boolean canceled, float finalValue, float finalVelocity) {
		// Posting queues the work as a separate message instead of running it inside the animation
		// callback; the end arguments are not read, so a canceled animation is handled like a
		// finished one.
		owner.state.mainActivity.uiHandler.post(new ButtonActionRunnable(this));
	}
}
