/*
 * Makes a held-down view click repeatedly. ACTION_DOWN clicks immediately and schedules
 * repeatRunnable after initialDelay. The runnable then clicks every repeatInterval ms and reposts
 * itself until ACTION_UP or ACTION_CANCEL removes it.
 */
package app.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

public class RepeatClickListener implements View.OnTouchListener {

    public Handler handler = new Handler();
    public int initialDelay;
    public final int repeatInterval;
    public final OnClickListener clickListener;
    public View pressedView;

    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the click counts each interval from the start of the tick.
            handler.postDelayed(this, repeatInterval);
            clickListener.onClick(pressedView);
        }
    };

    public RepeatClickListener(int initialDelay, int repeatInterval, OnClickListener clickListener) {
        if (initialDelay < 0 || repeatInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first stops a second DOWN from starting a parallel repeat chain.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                pressedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView.setPressed(false);
                pressedView = null;
                return true;
        }
        // Other actions, such as moves, are left unhandled.
        return false;
    }
}
