/*
 * Re-shows the popup after a configuration change once orientation events arrive and the stored
 * screen size and view size agree on which side is longer.
 */
package app.ui;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationWatcher extends OrientationEventListener {

	public final ZoomablePopupLayout owner;

	public OrientationWatcher(ZoomablePopupLayout owner, Context context,
			int rate) {
		super(context, rate);

		this.owner = owner;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (!owner.pendingRelayout)
			return;

		boolean newPortrait = owner.screenWidth > owner.screenHeight;
		boolean currentPortrait = owner.getWidth() > owner.getHeight();
		if (newPortrait != currentPortrait)
			return;
		owner.pendingRelayout = false;
		if (!owner.persistent) {
			// Clearing repositioning makes show take its placement branch.
			owner.repositioning = false;
			owner.show(owner.tag);
		}
	}
}
