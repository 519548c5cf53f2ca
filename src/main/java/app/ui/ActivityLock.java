/*
 * Shows a view as a timed overlay on an activity's window, fading it in and out. show adds a
 * full-size FrameLayout holding the content to the decor view. When the 400 ms fade-in ends, a
 * hide is posted after delayMillis; hide then fades out, removes the overlay and calls
 * callback.onAction(token). holdTimer, releaseTimer and restartTimer pause or reset that pending
 * hide, and a touch on the overlay starts the hide at once. The Handler posts its runnables to the
 * looper of the thread that created this object.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.files.ActionListener;
import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.myApplication;

public class ActivityLock {
	public ViewGroup root;
	public FrameLayout container;
	public Animation showAnimation, hideAnimation;
	public View content;
	public FrameLayout.LayoutParams params;
	/**
	 * isShowing tracks whether the overlay is attached, isHeld means the auto-hide is paused, and
	 * isAnimating blocks hide while a fade is running.
	 */
	public boolean isShowing, isHeld, isCancelled, isAnimating;
	public Handler handler = new Handler();
	public long delayMillis = 2000;
	public ActionListener callback = null;
	public Object token = null;
	
	public Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide(false);
		}
	};
	
	/**
	 * Fallback that clears isAnimating 500 ms after a fade starts, shortly after the 400 ms
	 * animation should end; both end listeners remove it when they run.
	 */
	public Runnable clearAnimatingRunnable = new Runnable() {
		@Override
		public void run() {
			isAnimating = false;
		}
	};

	/**
	 * The container argument is the content view to show, while this.container is a new wrapper
	 * FrameLayout that fills the window and catches touches. The content is laid out full width at
	 * the bottom, at its own height.
	 */
	public ActivityLock(Activity dialog, View container, ActionListener callback,
				Object token, boolean offsetForMenus) {
		this.root = (ViewGroup) dialog.getWindow().getDecorView();
		this.container = new FrameLayout(dialog.getBaseContext());
		this.container.setLayoutParams(new FrameLayout.LayoutParams
			(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(400);
		showAnimation.setAnimationListener(showAnimationListener);
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(400);
		hideAnimation.setAnimationListener(hideAnimationListener);
		content = container;
		params = new FrameLayout.LayoutParams
			(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
		// With offsetForMenus, the content gets a top margin equal to the status bar height. In
		// portrait with a visible, docked bottom bar it also gets a bottom margin of
		// ContactUtils.screenHeight; otherwise the bottom margin stays 0.
		if (offsetForMenus) {
			int topOffset = ContactUtils.getStatusBarHeight(dialog);
			params.topMargin = topOffset;
			boolean bottomSet = false;
			if (ContactUtils.hasScreenSize && ContactUtils.optionEnabled) {
				WindowManager wm = (WindowManager) dialog.getWindowManager();
				Display display = wm.getDefaultDisplay();
				// Only a width strictly greater than the height counts as landscape, so a square
				// display is treated as portrait.
				boolean orientationLandscape = (display.getWidth() > display.getHeight()) ? true : false;
				// the bottom offset applies in portrait orientation only
				if (!orientationLandscape && myApplication.defaultTheme.bottomBarVisible && myApplication.defaultTheme.bottomBarDocked) {
					bottomSet = true;
				}
			}
			if (bottomSet) {
				params.bottomMargin = ContactUtils.screenHeight;
			}
		}
		this.container.addView(this.content, params);
		this.container.setOnTouchListener(new TouchDismissListener(this));
		this.callback = callback;
		this.token = token;
	}
	
	public void hide(boolean instant) {
		// Does nothing when not shown or while a fade is running, so repeated hide calls during a
		// fade-out have no effect. The instant path does the same cleanup as the fade-out end
		// listener, including the callback.
		if (isShowing && !isAnimating) {
			if (instant || hideAnimation == null) {
				root.removeView(container);
				handler.removeCallbacks(hideRunnable);
				isShowing = false;
				isHeld = false;
				isCancelled = false;
				if (callback != null) {
					callback.onAction(token);
				}
			} else {
				// On this path, removal and the callback happen later, in
				// hideAnimationListener.onAnimationEnd.
				handler.postDelayed(clearAnimatingRunnable, 500l);
				container.startAnimation(hideAnimation);
			}
		}
	}
	
	public void holdTimer() {
		// Pausing cancels the pending hide; releaseTimer later posts a full delayMillis again, not
		// the time that was left.
		if (isShowing && !isHeld) {
			handler.removeCallbacks(hideRunnable);
			isHeld = true;
		}
	}

	public void restartTimer() {
		// Restarts the countdown from delayMillis: calling it 1.5 s into a 2 s wait moves the hide
		// to 2 s from now.
		if (isShowing && !isHeld) {
			handler.removeCallbacks(hideRunnable);
			handler.postDelayed(hideRunnable, delayMillis);
		}
	}
	
	public void show() {
		if (!isShowing) {
			root.addView(container);
			isShowing = true;
			isHeld = false;
			isCancelled = false;
			// Without a show animation the countdown starts at once; otherwise it starts when the
			// fade-in ends.
			if (showAnimation != null) {
				handler.postDelayed(clearAnimatingRunnable, 500l);
				container.startAnimation(showAnimation);
			} else {
				handler.postDelayed(hideRunnable, delayMillis);
			}
		}
	}

	public void releaseTimer() {
		if (isShowing && isHeld) {
			handler.postDelayed(hideRunnable, delayMillis);
			isHeld = false;
		}
	}
	
	public void cancelHide() {
		isCancelled = true;
		holdTimer();
	}
	
	public Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// If holdTimer was called during the fade-in, no hide is scheduled until releaseTimer
			// runs.
			if (!isHeld) {
				handler.postDelayed(hideRunnable, delayMillis);
			}
			isAnimating = false;
			handler.removeCallbacks(clearAnimatingRunnable);
		}
	};

	public Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			root.removeView(container);
			handler.removeCallbacks(hideRunnable);
			isAnimating = false;
			handler.removeCallbacks(clearAnimatingRunnable);
			isShowing = false;
			isHeld = false;
			if (callback != null) {
				callback.onAction(token);
			}
		}
	};

}
