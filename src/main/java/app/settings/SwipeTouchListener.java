/*
 * Touch listener that classifies a gesture as a left or right swipe. ACTION_DOWN stores the start
 * point and clears the result, and each ACTION_MOVE compares the offset from that start; callers
 * read isSwiped or swipeDirection afterwards.
 */
package app.settings;

import android.view.MotionEvent;
import android.view.View;

/**
 * Отслеживание горизонтального свайпа.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public float lastX;
    public float startX;
    public float startY;

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int NO_SWIPE = 5;
    public int swipeDirection = NO_SWIPE;

    public boolean isSwiped() {
        return swipeDirection != NO_SWIPE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                swipeDirection = NO_SWIPE;
                // Returns false, so the view still handles the press itself.
                return false;

            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                float lastY = event.getY();
                float deltaX = startX - lastX;
                float deltaY = startY - lastY;

                // A swipe needs more horizontal than vertical travel and over 48 pixels; moving
                // from x=100 to x=160 gives deltaX -60, labelled SWIPE_LEFT.
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 48) {
                    if (deltaX < 0) {
                        swipeDirection = SWIPE_LEFT;
                        // Later small moves do not clear the direction; only the next ACTION_DOWN
                        // does.
                        return true;
                    } else if (deltaX > 0) {
                        swipeDirection = SWIPE_RIGHT;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            default:
                return false;
        }
    }
}
