/*
 * Linear layout that takes all touch input itself and turns it into taps and swipes in four
 * directions. dispatchTouchEvent passes every event to a GestureDetector and returns true without
 * calling the parent implementation, so child views receive no touches. A single tap becomes
 * callOnClick, and a fling calls whichever of the four SwipeListener fields matches its direction.
 * The listeners may be null and can be replaced at any time through the setters.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.model.ThemeItem;
import app.settings.ThemeAttrs;

public class SwipeLayout extends LinearLayout {
	
	public GestureDetector gestureDetector;
	@SuppressWarnings("unused")
	public float density;
	@SuppressWarnings("unused")
	public int baseWidth, baseHeight;
	public float scale = 1f;
    @SuppressWarnings("unused")
	public int flags;
	@SuppressWarnings("unused")
	public ThemeItem attrHolder;
    public boolean swipeEnabled = true;
	
	public interface SwipeListener {
		void onSwiped();
	}
	
	public SwipeListener downListener;
	
	public SwipeListener upListener;
	
	public SwipeListener leftListener;
	
	public SwipeListener rightListener;
	
	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				ThemeAttrs.menuAttrIds);
		// Reads the first attribute of ThemeAttrs.menuAttrIds as a float, defaulting to 1 when it
		// is not set; the TypedArray is recycled right after.
		scale = attributes.getFloat(0, 1);
		attributes.recycle();
		setup(context);
	}
	
	public void setup(Context context) {
		DisplayMetrics  metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;
		baseWidth = 320;
		baseHeight = 520;
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Taps are reported as a click on this layout itself, since children never receive
				// the touch.
				callOnClick();
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {
					SwipeListener listener = null;
					float dY = e2.getY() - e1.getY();
					float dX = e2.getX() - e1.getX();
					// The dominant axis decides the direction, and equal distances go to the
					// vertical branch. Along that axis, both the distance and the velocity must
					// exceed 100. Example: dX = -150, dY = 40, velocityX = -800 is horizontal,
					// passes both checks and, as dX is negative, goes to leftListener.
					if (Math.abs(dX) > Math.abs(dY)) {
						if (!(Math.abs(dX) > 100 && Math.abs(velocityX) > 100)) {
							return false;
						}
						if (dX > 0) {
							listener = rightListener;
						} else {
							listener = leftListener;
						}
					} else {
						if (!(Math.abs(dY) > 100 && Math.abs(velocityY) > 100)) {
							return false;
						}
						if (dY > 0) {
							listener = downListener;
						} else {
							listener = upListener;
						}
					}
					// a recognised swipe is consumed even without a listener
					if (listener != null) {
						listener.onSwiped();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	public void setOnSwipeDownListener(SwipeListener listener) {
		downListener = listener;
	}

	public void setOnSwipeLeftListener(SwipeListener listener) {
		leftListener = listener;
	}

	public void setOnSwipeRightListener(SwipeListener listener) {
		rightListener = listener;
	}

	public void setOnSwipeUpListener(SwipeListener listener) {
		upListener = listener;
	}


}
