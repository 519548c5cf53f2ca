/*
 * Forwards each button action from the swipe overlay, with its view, direction, orientation,
 * distance and overshoot, unchanged to the activity's menu dispatcher.
 */
package app.settings;

import android.view.View;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ui.SwipeOverlayController;

public class ButtonActionListener implements SwipeOverlayController.ButtonActionListener {
	public final MainActivity activity;

	public ButtonActionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonAction(View v, int direction, int orientation, int distance, int overshoot) {
		activity.dispatchMenuAction(v, direction, orientation, distance, overshoot);
	}
}
