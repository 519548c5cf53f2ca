/*
 * Adapter that relays each button action from SwipeOverlayController, with its view, touch
 * coordinates, state and menu id, unchanged to MainActivity.dispatchMenuAction.
 */
package app.settings;

import android.view.View;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ui.SwipeOverlayController;

public class ButtonActionForwarder implements SwipeOverlayController.ButtonActionListener {
    
    public final MainActivity activity;

    public ButtonActionForwarder (MainActivity a) {
        activity = a;
    }

    @Override
    public void onButtonAction(View scrollView, int x, int y, int state, int menuId) {
    
        activity.dispatchMenuAction(scrollView, x, y, state, menuId);
    }
}
