/*
 * Touch listener that classifies a drag as a horizontal or vertical swipe. ACTION_DOWN records the
 * start point and clears the result. Each ACTION_MOVE measures from that start along the larger
 * axis and records a direction once the distance passes MIN_DISTANCE; callers read it through
 * swipeDetected and getAction.
 */
package ru.lanlaren.acontactnext;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
	TB, // Top to Bottom
	BT, // Bottom to Top
	None // when no action was detected
    }

    /**
     * Compared with raw MotionEvent coordinates, so this is pixels, not density-independent units.
     */
    private static final int MIN_DISTANCE = 48;
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
	return mSwipeDetected != Action.None;
    }

    public Action getAction() {
	return mSwipeDetected;
    }

    private boolean bUpDnDetectEnabled = false;
    public SwipeDetector(boolean bUpDnDetect) {
	bUpDnDetectEnabled = bUpDnDetect;
    }

    @Override
	public boolean onTouch(View v, MotionEvent event) {

	boolean ret = false;
	switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN: {
		downX = event.getX();
		downY = event.getY();
		// The result is cleared only here, so a detected swipe stays readable after the finger
		// lifts until the next touch starts.
		mSwipeDetected = Action.None;
		break;
	    }
	    case MotionEvent.ACTION_MOVE: {
		upX = event.getX();
		upY = event.getY();

		float deltaX = downX - upX;
		float deltaY = downY - upY;

		// Example: down at x=100 and a move to x=40 give deltaX 60, which is larger than 48 and
		// positive, so RL.
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
		    if (Math.abs(deltaX) > MIN_DISTANCE) {
			// left or right
			if (deltaX < 0) { mSwipeDetected = Action.LR; return true; }
			if (deltaX > 0) { mSwipeDetected = Action.RL; return true; }
		    }
		}
		else {
		    if (Math.abs(deltaY) > MIN_DISTANCE) {
			// top or down
			if (deltaY < 0) { mSwipeDetected = Action.TB; return bUpDnDetectEnabled; }
			if (deltaY > 0) { mSwipeDetected = Action.BT; return bUpDnDetectEnabled; }
		    }
		}

	        // Moves under the threshold are still consumed; DOWN and every other action return
	        // false.
	        return true;
	    }
	}
	return ret;
    }
}
