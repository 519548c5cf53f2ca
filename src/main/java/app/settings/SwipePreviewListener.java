/*
 * Passes every swipe preview event, with its direction, orientation, distance, overshoot, position
 * and deltas, to the static MainActivity.adjustBottomInterface together with the activity.
 */
package app.settings;

import android.view.View;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ui.SwipeOverlayController;

public class SwipePreviewListener implements SwipeOverlayController.SwipePreviewListener {
	public final MainActivity activity;

	public SwipePreviewListener (MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipePreviewAction(View v, int direction, int orientation,
			int distance, int overshoot, float x, float y, float dx, float dy) {
		MainActivity	.adjustBottomInterface(activity,
				v, direction, orientation, distance, overshoot, x, y, dx, dy);
	}
}
