/*
 * A scroll view with two extra jobs. On each scroll it recolours the up and down arrow buttons
 * held by a ScrollingPanel.ScrollIndicatorListener, working from where the container's children
 * sit. It also reports touch down, move and up to optional click listeners before normal dispatch.
 * The three touch setters keep hasTouchListeners in step, so dispatchTouchEvent can skip the
 * switch when no listener is set.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.settings.AppSettings2;

import ru.lanlaren.acontactnext.myApplication;

public class AGScrollView extends ScrollView
{
	/**
	 * Told of each scroll; a ScrollingPanel.ScrollIndicatorListener instead has its arrow buttons
	 * updated here.
	 */
	public interface OnScrollChangedListener
	{
		void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);
	}
	public OnScrollChangedListener onScrollChangedListener;
	public boolean hasTouchListeners = false;
	public OnClickListener onTouchDownListener = null;
	public OnClickListener onTouchUpListener = null;
	public OnClickListener onTouchMoveListener = null;
	
	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);
		if(onScrollChangedListener != null && !(onScrollChangedListener instanceof ScrollingPanel.ScrollIndicatorListener))
		{
			onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		else if(onScrollChangedListener != null)
		{
			ScrollingPanel.ScrollIndicatorListener listener =
					(ScrollingPanel.ScrollIndicatorListener)onScrollChangedListener;
			LinearLayout container = listener.container;
			int childCount = container.getChildCount();
			// The last child's visibility decides whether the arrows are updated at all.
			int visibility = container.getChildAt(childCount - 1).getVisibility();
			boolean canScrollDown = true;
			boolean showDown = false;
			// the arrow buttons are only updated while the last child is not visible
			if(visibility != View.VISIBLE)
			{
				// The up arrow is active once the first child's top has scrolled above the current
				// scroll offset.
				boolean showUp = container.getChildAt(0).getTop() < y;
				// The second-to-last child marks the end of the content, so the container needs at
				// least two children.
				int lastIndex = childCount - 2;
				if(container.getChildAt(lastIndex).getTop() <= y)
				{
					canScrollDown = false;
				}
				// For example, with y = 200 and getHeight() = 800, a bottom of 1200 lies past
				// 1000, so content remains below and the down arrow is shown, unless its top is
				// already at or above y.
				if(container.getChildAt(lastIndex).getBottom() > getHeight() + y)
				{
					showDown = canScrollDown;
				}
				// Buttons are recoloured only when their state flips, not on every scroll pixel.
				if(showUp != listener.upShown)
				{
					listener.upShown = showUp;
					AppSettings2 theme = myApplication.defaultTheme;
					ImageButton button = listener.upButton;
					int color = showUp ? theme.activeIconColor : theme.inactiveIconColor;
					// Clearing first makes sure only the new tint is applied.
					button.clearColorFilter();
					button.setColorFilter(color);
				}
				if(showDown != listener.downShown)
				{
					listener.downShown = showDown;
					AppSettings2 theme = myApplication.defaultTheme;
					ImageButton button = listener.downButton;
					int color = showDown ? theme.activeIconColor : theme.inactiveIconColor;
					button.clearColorFilter();
					button.setColorFilter(color);
				}
			}
		}
	}
	
	public AGScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public final void updateListenerFlag()
	{
		// Cached so that dispatchTouchEvent does not check three fields on every event.
		hasTouchListeners = onTouchDownListener != null
				|| onTouchUpListener != null
				|| onTouchMoveListener != null;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Each listener runs before the scroll view handles the event and receives this view.
		// Cancel and extra-pointer events are not reported.
		if(hasTouchListeners)
		{
			switch(ev.getActionMasked() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					if(onTouchDownListener != null) onTouchDownListener.onClick(this);
					return super.dispatchTouchEvent(ev);
				}
				case MotionEvent.ACTION_MOVE:
				{
					if(onTouchMoveListener != null) onTouchMoveListener.onClick(this);
					return super.dispatchTouchEvent(ev);
				}
				case MotionEvent.ACTION_UP:
				{
					if(onTouchUpListener != null) onTouchUpListener.onClick(this);
					return super.dispatchTouchEvent(ev);
				}
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener)
	{
		this.onScrollChangedListener = listener;
	}
	
	/**
	 * Set listeners only through these setters, because assigning the fields directly leaves
	 * hasTouchListeners stale.
	 */
	public void setOnTouchDownListener(OnClickListener listener)
	{
		onTouchDownListener = listener;
		updateListenerFlag();
	}
	
	public void setOnTouchMoveListener(OnClickListener listener)
	{
		onTouchMoveListener = listener;
		updateListenerFlag();
	}
	
	public void setOnTouchUpListener(OnClickListener listener)
	{
		onTouchUpListener = listener;
		updateListenerFlag();
	}
}
