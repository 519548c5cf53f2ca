package ru.lanlaren.acontactnext.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.model.ButtonConfig;
import app.model.SwipeSettings;
import ru.lanlaren.acontactnext.ui.TouchGestureDetector.SwipeDirection;

/**
 * Gestures on a list row or panel watched by a SwipeOverlayController: taps, long and double taps
 * run the actions of its ButtonConfig; a left or right swipe slides the row away, runs the swipe
 * action of its SwipeSettings and brings the row back.
 */
public class SwipeGestureListener2 extends TouchGestureDetector.SimpleGestureListener {
	public final SwipeOverlayController state;

	public SwipeGestureListener2(SwipeOverlayController state) {
		this.state = state;
	}

	private View target() {
		return state.layoutType == 5 && state.listRow != null ? state.listRow : state.parentContainer;
	}

	private void runButtonAction(int type, int[] actions, int[] naActions) {
		ButtonConfig config = state.gestureConfig;
		if (state.buttonListener == null || config == null) return;
		int action = actions[state.currentSlot];
		if (action == 17) return;
		state.gestureHandled = true;
		state.buttonListener.onButtonAction(target(), state.layoutType, type, action, naActions[state.currentSlot]);
	}

	@Override
	public void onTouchDown(MotionEvent ev) {
		if (state.downEvent != null) state.downEvent.recycle();
		state.downEvent = MotionEvent.obtain(ev);
		state.startX = ev.getRawX();
		state.startY = ev.getRawY();
		state.gestureHandled = false;
		state.swipeStarted = false;
		state.lastDirection = SwipeDirection.None;
		state.highlightView = null;
		state.frameView = null;
		View touched = state.findTouchedView(state.parentContainer, (int) ev.getRawX(), (int) ev.getRawY());
		state.listRow = state.isListView ? state.highlightView : touched;
		ButtonConfig config = state.gestureConfig;
		state.gestureTracker.showPressEnabled = config != null && config.onLongTapActions[state.currentSlot] != 17;
		// the row follows the finger towards a side only when that swipe has an action
		SwipeSettings swipe = state.swipeConfig;
		state.gestureTracker.leftSwipeEnabled = swipe != null && state.listRow != null && swipe.onSwipeRight[state.currentSlot] != 17;
		state.gestureTracker.rightSwipeEnabled = swipe != null && state.listRow != null && swipe.onSwipeLeft[state.currentSlot] != 17;
	}

	@Override
	public boolean onMoveTracked(MotionEvent ev) {
		if (state.listRow == null || state.swipeConfig == null || state.animationsRunning) return false;
		TouchGestureDetector tracker = state.gestureTracker;
		if (tracker.leftSwipeActive || tracker.rightSwipeActive || tracker.hasSwipeDirection()) {
			state.swipeStarted = true;
			state.listRow.setTranslationX(ev.getRawX() - state.startX);
			return true;
		}
		return false;
	}

	@Override
	public void onDownDelayed(MotionEvent ev) {
		if (state.listRow != null) state.listRow.setPressed(true);
	}

	@Override
	public void onSwipe(MotionEvent ev, SwipeDirection direction, float velocityX, float velocityY) {
		SwipeSettings swipe = state.swipeConfig;
		if (swipe == null || state.listRow == null || state.animationsRunning) return;
		int action;
		int naAction;
		if (direction == SwipeDirection.LR) {
			action = swipe.onSwipeRight[state.currentSlot];
			naAction = swipe.onSwipeRightNotAvailable[state.currentSlot];
			state.activePointer = 0;
		} else if (direction == SwipeDirection.RL) {
			action = swipe.onSwipeLeft[state.currentSlot];
			naAction = swipe.onSwipeLeftNotAvailable[state.currentSlot];
			state.activePointer = 1;
		} else {
			return;
		}
		if (action == 17) return;
		state.gestureHandled = true;
		state.animationsRunning = true;
		state.initialized = false;
		state.lastDirection = direction;
		float end = direction == SwipeDirection.LR ? state.listRow.getWidth() : -state.listRow.getWidth();
		SpringAnimation rowAnimation = new SpringAnimation(state.listRow, DynamicAnimation.TRANSLATION_X, end);
		rowAnimation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
		View hint = state.swipeHints[state.activePointer];
		SpringAnimation hintAnimation = hint != null
				? new SpringAnimation(hint, DynamicAnimation.TRANSLATION_X, end)
				: new SpringAnimation(new FloatValueHolder(0f));
		rowAnimation.addEndListener(new SwipeEndListener(this, action, naAction, rowAnimation, hintAnimation));
		rowAnimation.setStartVelocity(velocityX);
		rowAnimation.start();
		if (hint != null) hintAnimation.start();
	}

	@Override
	public void onSwipeEnd(MotionEvent ev) {
		if (state.listRow != null) {
			state.listRow.setPressed(false);
			if (!state.animationsRunning && state.listRow.getTranslationX() != 0f)
				state.listRow.animate().translationX(0f).setDuration(150L).start();
		}
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		ButtonConfig config = state.gestureConfig;
		if (config != null) runButtonAction(1, config.onLongTapActions, config.onLongTapNaActions);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		ButtonConfig config = state.gestureConfig;
		if (config == null || config.onDoubleTapActions[state.currentSlot] != 17) return false;
		runButtonAction(0, config.onClickActions, config.onClickNaActions);
		return state.gestureHandled;
	}

	@Override
	public boolean shouldTrackDoubleTap(MotionEvent ev) {
		ButtonConfig config = state.gestureConfig;
		return config != null && config.onDoubleTapActions[state.currentSlot] != 17;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		ButtonConfig config = state.gestureConfig;
		if (config != null) runButtonAction(3, config.onDoubleTapActions, config.onDoubleTapNaActions);
		return state.gestureHandled;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		ButtonConfig config = state.gestureConfig;
		if (config == null || config.onDoubleTapActions[state.currentSlot] == 17) return false;
		runButtonAction(0, config.onClickActions, config.onClickNaActions);
		return state.gestureHandled;
	}
}
