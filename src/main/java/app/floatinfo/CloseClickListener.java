/*
 * Handles a click on the close button: it asks the window to save its position, then releases one
 * count of the latch that PageCheckClient also counts down.
 */
package app.floatinfo;

import android.view.View;

import java.util.concurrent.CountDownLatch;

public class CloseClickListener implements View.OnClickListener {
    public final FloatingWindow window;
    public final CountDownLatch latch;

    public CloseClickListener(final FloatingWindow window, final CountDownLatch latch) {
        this.window = window;
        this.latch = latch;
    }

    @Override
    public void onClick(final View v) {
        window.savePosition();
        latch.countDown();
    }
}
