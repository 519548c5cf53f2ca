/*
 * A frame layout that feeds every touch to a SwipeHintOverlay gesture detector and, while touch is
 * enabled, consumes the touches so that no child receives them.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AGHintsFrameLayout extends FrameLayout
{
	public boolean touchEnabled = true;
	/**
	 * The overlay is built with this layout as its host.
	 */
	public SwipeHintOverlay hintsHelper = new SwipeHintOverlay(this, false, 3);
	
	public AGHintsFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Events go to the detector only once the overlay reports it is initialized.
		if(touchEnabled)
		{
			if(hintsHelper.initialized) hintsHelper.gestureDetector.onTouchEvent(event);
		}
		
		// Returning true consumes the event, so children see touches only while touchEnabled is
		// false.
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
		if(hintsHelper != null) hintsHelper.themeId = id;
	}
}
