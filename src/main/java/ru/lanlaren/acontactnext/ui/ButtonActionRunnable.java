/*
 * Dispatches the button action of a finished swipe animation on the UI thread, then posts
 * SwipeResetRunnable.
 */
package ru.lanlaren.acontactnext.ui;

public class ButtonActionRunnable implements Runnable {
	public final SwipeEndListener endListener;

	@Override
	public void run() {
		if (endListener.actionCode != 17) {
			SwipeOverlayController state = endListener.owner.state;
			// Layout type 5 with a hint container targets that container; in every other case the
			// parent container is passed.
			state.buttonListener.onButtonAction(
					state.layoutType != 5
							|| state.hintContainer == null
							? state.parentContainer : state.hintContainer,
					state.layoutType, 2,
					endListener.actionCode, endListener.subCode);
		}

		// The reset is posted 50 ms later even when code 17 skipped the action.
		endListener.owner.state.mainActivity.uiHandler.postDelayed(new SwipeResetRunnable(this), 50L);
	}

	public ButtonActionRunnable(SwipeEndListener endListener) {
		this.endListener = endListener;
	}
}
