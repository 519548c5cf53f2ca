/*
 * A linear layout that passes touches to a SwipeOverlayController's gesture tracker and usually
 * consumes them. Children still get the events while the controller's gestureMode matches either
 * of two layout ids, or while touch is disabled.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import ru.lanlaren.acontactnextdonateedition.R;

public class AGLinearLayout extends LinearLayout
{
	public boolean touchEnabled = true;
	/**
	 * The controller is built with this layout as its host view.
	 */
	public SwipeOverlayController touchHelper = new SwipeOverlayController(this, 0);
	
	public AGLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			if(touchHelper.initialized) touchHelper.gestureTracker.onTouchEvent(event);
		}
		
		// In these two modes the events reach the children, even though the tracker has already
		// seen them above.
		if(touchHelper.gestureMode == R.id.dialingNumberFieldFrameLayout)
		{
			return super.dispatchTouchEvent(event);
		}
		
		if(touchHelper.gestureMode == R.id.full_text_search_query_layout)
		{
			return super.dispatchTouchEvent(event);
		}
		
		// Otherwise an enabled layout swallows the event, so its children get no touches.
		if(touchEnabled)
		{
			return true;
		}
		else
		{
			return super.dispatchTouchEvent(event);
		}
	}
	
	public void setThemeDrawablesCallerID(int id)
	{
		if(touchHelper != null) touchHelper.contextId = id;
	}
}
