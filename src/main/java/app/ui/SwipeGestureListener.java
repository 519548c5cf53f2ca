/*
 * Turns touches on a view into swipe and tap callbacks. Every event goes to a GestureDetector
 * whose listener sorts flings by their dominant axis and calls one of the empty hook methods,
 * which subclasses override. onTouch returns what the detector returns, so the view consumes a
 * touch only when the detector reports it handled.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(
        	context, 
        	new SwipeDetector());
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
    
  	public final class SwipeDetector extends 
		GestureDetector.SimpleOnGestureListener 
    {

        private static final int SWIPE_MIN_DISTANCE = 100;

        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector go on receiving the rest of the gesture,
            // so later flings and taps can be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try{
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger displacement picks the axis, and a tie goes to the vertical branch.
                // Distance and velocity on that axis must both exceed 100, in pixels and pixels
                // per second. For example, dx 150 and dy 40 at velocityX 300 is a right swipe.
                if( Math.abs(diffX) > Math. abs(diffY)){
                    if (Math. abs(diffX) > SWIPE_MIN_DISTANCE && Math. abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                        if(diffX > 0){
                            onSwipeRight();
                        } else{
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else
                if (Math. abs(diffY) > SWIPE_MIN_DISTANCE && Math. abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
                    if(diffY > 0){
                        onSwipeDown();
                    } else{
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception is printed, and the fling is then reported as not handled.
                exception.printStackTrace();
            }

            return result;
        }
        
        @Override
	    public boolean onSingleTapUp(MotionEvent e) {
        	// Every single tap-up reaches the hook and is reported as handled.
        	onSingleTap();
        	
	        return true;
	    }
    }
    
    public void onSwipeRight() {
        // hook
    }

    public void onSwipeLeft() {
    	// hook
    }

    public void onSwipeUp() {
    	// hook
    }

    public void onSwipeDown() {
    	// hook
    }
    
    public void onSingleTap() {
    	// hook
    }
 }
