/*
 * Turns a tap on a TextView into a call on the CallbackClickSpan under the finger, and tracks long
 * presses through a GestureDetector so that the release ending one is swallowed. Down, move and
 * any action other than up go to LinkMovementMethod. Only an up that ends no long press runs the
 * span lookup.
 */
package app.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import ru.lanlaren.acontactnext.ui.CallbackClickSpan;

public class ClickableLinkMovement extends LinkMovementMethod {
	public final GestureDetector gestureDetector;
	public boolean longPressed = false;
	public static ClickableLinkMovement instance;
     	
	public ClickableLinkMovement(){
		super();
		         
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public void onLongPress(MotionEvent e){
	              longPressed = true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, android.view.MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
		{
			return true; // trap long press
		}
		
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE)
		{
			// A new touch starts with the flag cleared, so a long press from an earlier touch
			// can't swallow this one's release.
			if (action == MotionEvent.ACTION_DOWN)
				longPressed = false;
			return super.onTouchEvent(widget, buffer, event);
		}
				
		if (action == MotionEvent.ACTION_UP)
		{
			if (longPressed) {
				longPressed = false;
				return true;
			}
			
		}
		else
		{
			return super.onTouchEvent(widget, buffer, event);
		}
		
	    // Moves the touch point from view coordinates into layout coordinates by removing padding
	    // and adding scroll; e.g. x 50, total left padding 10 and scrollX 0 gives 40.
	    int x = (int) event.getX();
	    int y = (int) event.getY();
	 
	    x -= widget.getTotalPaddingLeft();
	    y -= widget.getTotalPaddingTop();
	 
	    x += widget.getScrollX();
	    y += widget.getScrollY();
	 
	    Layout layout = widget.getLayout();
	    int line = layout.getLineForVertical(y);
	    int off = layout.getOffsetForHorizontal(line, x);
	 
	    CallbackClickSpan[] link = buffer.getSpans(off, off, CallbackClickSpan.class);
		
	    if (link.length != 0) {
	        link[0].onClick(widget);
	        return true;
	    }
	    else
	    {
	    	// A release that hits no span still reports to the first span's extraCallback with an
	    	// empty string, and the event is consumed either way.
	    	link = buffer.getSpans(0, buffer.length(), CallbackClickSpan.class);
	    	if (link.length != 0)
	    	{
	    		CallbackClickSpan span = link[0];
	    		if (span.extraCallback != null)
	    			span.extraCallback.accept("");
	    	}
	    	
	    	return true;
	    }
    }
	
}
