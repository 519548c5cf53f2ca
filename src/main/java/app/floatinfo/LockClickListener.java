/*
 * Toggles the window's lock on each click and swaps the lock button icon to match; while locked,
 * DragTouchListener ignores every touch.
 */
package app.floatinfo;

import android.view.View;
import android.widget.ImageView;

import ru.lanlaren.acontactnextdonateedition.R;

public class LockClickListener implements View.OnClickListener {
    public final FloatingWindow window;

    public LockClickListener(final FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(final View v) {
        window.locked = !window.locked;
        ((ImageView) window.view.findViewById(R.id.lockButton))
                .setImageResource(window.locked
                                          ? R.drawable.round_lock_24
                                          : R.drawable.round_lock_open_24);
    }
}
