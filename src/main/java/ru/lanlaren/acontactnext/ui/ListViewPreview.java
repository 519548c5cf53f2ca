/*
 * A list view used as a preview. With touchEnabled false it behaves as a normal ListView. With it
 * true, presses and releases on the same row act as usual, moves are dropped so the list never
 * scrolls, and a release on another row cancels the press.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewPreview extends ListView
{
	/**
	 * False by default, so touch is handled as usual until a caller turns this on.
	 */
	public boolean touchEnabled = false;
	
	public int pressedPosition;
	
	public ListViewPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			switch(event.getActionMasked() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					// The pressed row is recorded so it can be compared on release, and it is
					// INVALID_POSITION when the press is not on a row.
					pressedPosition = pointToPosition(
							(int)event.getX(), (int)event.getY());
					
					return super.dispatchTouchEvent(event);
				}
				case MotionEvent.ACTION_MOVE:
				{
					// Consuming moves without passing them on stops scrolling and drag gestures.
					return true;
				}
				case MotionEvent.ACTION_UP:
				{
					int newPosition = pointToPosition(
							(int)event.getX(), (int)event.getY());
					// Releasing over a different row than the one pressed clears the pressed
					// highlight and consumes the release, so no click fires.
					if(newPosition != pressedPosition)
					{
						// Turns the adapter position into an index among the visible children.
						int childIndex = pressedPosition - getFirstVisiblePosition();
						View currentView = null;
						if(AbsListView.INVALID_POSITION != pressedPosition)
							currentView = getChildAt(childIndex);
						if(currentView != null) currentView.setPressed(false);
						return true;
					}
					else
						return super.dispatchTouchEvent(event);
				}
			}
		}
		
		// Every event that is not handled in the switch, and every event while touch is disabled,
		// takes the normal path.
		return super.dispatchTouchEvent(event);
	}
}
