/*
 * Returns a swiped list row to rest after its action has run. It cancels both spring animators,
 * sets the row and the active hint translations to zero, hides that hint and clears its flag. It
 * then sets the controller flags and notifies the main activity. ButtonActionRunnable posts it 50
 * ms after the action.
 */
package ru.lanlaren.acontactnext.ui;

import android.view.View;

public class SwipeResetRunnable implements Runnable {
	public final ButtonActionRunnable buttonRunnable;

	@Override
	public void run() {
		SwipeOverlayController state = this.buttonRunnable.endListener.owner.state;

		// firstAnimator is cancelled before the translation is set to zero, so the spring cannot
		// move the row again afterwards.
		this.buttonRunnable.endListener.firstAnimator.cancel();
		state.listRow.setTranslationX(0.0F);
		state.mainActivity.updateLayoutMode(1);

		// activePointer indexes both swipeHints and hintFlags; the hint in that slot may be null,
		// so hiding and translating it are each guarded.
		if (state.swipeHints[state.activePointer] != null && state.swipeHints[state.activePointer].getVisibility() != View.INVISIBLE) {
			state.swipeHints[state.activePointer].setVisibility(View.INVISIBLE);
		}

		this.buttonRunnable.endListener.secondAnimator.cancel();
		if (state.swipeHints[state.activePointer] != null) {
			state.swipeHints[state.activePointer].setTranslationX(0.0F);
		}

		state.hintFlags[state.activePointer] = false;

		state.pressStarted = true;
		state.animationsRunning = false;
		state.initialized = true;

		// onSwipeReset is called last, after all controller flags are set.
		state.mainActivity.onSwipeReset();
	}

	public SwipeResetRunnable(ButtonActionRunnable buttonRunnable) {
		this.buttonRunnable = buttonRunnable;
	}
}
