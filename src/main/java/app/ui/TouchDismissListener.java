/*
 * Dismisses an ActivityLock with its fade-out on the first finger-down and consumes that event;
 * all other touch actions are left unhandled.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class TouchDismissListener implements View.OnTouchListener {
	public final ActivityLock overlay;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			overlay.hide(false);
			return true;
		}
		return false;
	}

	public TouchDismissListener(ActivityLock overlay) {
		super();
		this.overlay = overlay;
	}
	
}
