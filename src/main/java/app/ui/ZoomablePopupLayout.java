/*
 * Hosts an inflated layout as a floating panel that can be dragged with one finger, pinch-scaled
 * between 0.125 and 1.0, and cycled by double tap between its manual scale, full size and a
 * minimal size. Dragging, scaling and alignment clamp the view to the screen below topInset and
 * move it through translateBy. Each translateBy call re-arms a 500 ms timer that saves position,
 * scale and offsets per orientation under prefKey. restoreState reads them back when show posts a
 * RestoreRunnable, and pendingRelayout, set on configuration change, lets OrientationWatcher call
 * show again.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import model.PhoneHelper;
import app.callfilter.web.PhoneNumberUtils2;

public class ZoomablePopupLayout extends LinearLayout implements
		View.OnClickListener {

	public String tag;
	public String prefKey;
	public Context context;
	public PhoneHelper helper;
	public ArrayList<View> views;
	/**
	 * Screen position saved when double tap leaves the manual scale and reused when it returns.
	 */
	public int[] manualOffset;
	/**
	 * Screen position for the 0.125 scale, seeded by show near the bottom of the screen.
	 */
	public int[] minOffset;
	public Handler handler;
	public boolean detectorDisabled;
	public NullSafePreferences prefStore;
	public GestureDetector gestureDetector;
	public final boolean persistent;
	/**
	 * Set by onConfigurationChanged and cleared by OrientationWatcher once the view's shape
	 * matches the screen.
	 */
	public boolean pendingRelayout;
	public float manualScale;
	public float currentScale;
	public int screenWidth;
	public int screenHeight;
	public boolean portrait;
	public int anchor;
	public int gravity;
	public OrientationEventListener orientationListener;
	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is a pinch, as set in onInterceptTouchEvent.
	 */
	public int touchMode;
	public int pointerId1;
	public int pointerId2;
	public float pinchBaseDistance;
	public float pinchLastDistance;
	public boolean repositioning;
	public boolean closed;
	public PointF touchPoint;
	/**
	 * Static, so each constructor overwrites the values shared by all instances.
	 */
	public static float density;
	public static int topInset;

	public ZoomablePopupLayout(Context context, int resource, String prefKey,
			boolean persistent, int anchor) {
		super(context);
		this.prefKey = "";
		helper = new PhoneHelper();
		views = new ArrayList<View>();
		manualOffset = new int[] { 0, 0 };
		minOffset = new int[] { 0, 0 };
		handler = new Handler();
		// Must exist before anything calls translateBy, which posts it.
		restoreTask = new RestoreTask();
		pendingRelayout = false;
		touchMode = 0;
		touchPoint = new PointF();
		pinchBaseDistance = 1.0F;
		pointerId1 = pointerId2 = -1;
		pinchLastDistance = 0.0F;
		detectorDisabled = false;
		repositioning = false;
		manualScale = 0.4F;
		currentScale = 0.4F;
		this.anchor = anchor;
		gravity = 0;
		this.prefKey = prefKey;
		this.persistent = persistent;
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
		setSaveEnabled(false);
		this.context = context;
		inflate(getContext(), resource, this);

		prefStore = new NullSafePreferences(this.context);

		final float scale = getResources().getDisplayMetrics().density;
		density = scale;

		// Clamping treats this height as the top of the usable area.
		topInset = getActionBarHeight() + getStatusBarHeight();
		initClickListener();
		updateScreenSize();

		orientationListener = new OrientationWatcher(this, this.context,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Orientation events run only while the view is attached, and only if the device can
		// report them.
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();
		else
			orientationListener.disable();
	}

	@Override
	protected void onDetachedFromWindow() {
		orientationListener.disable();
		super.onDetachedFromWindow();
	}

	public final void alignTo(int[] coordinates) {
		if (coordinates.length != 2)
			return;

		if (coordinates[0] == 0 && coordinates[1] == 0) {
			return;
		}

		int[] current = new int[] { 0, 0 };
		getLocationOnScreen(current);

		int diffX = coordinates[0] - current[0];
		int diffY = coordinates[1] - current[1];

		if (current[0] + diffX < 0) {
			if (current[0] != 0)
				diffX = (-current[0]);
			else
				diffX = 0;
		}

		if (current[1] + diffY < topInset) {
			if (current[1] != topInset)
				diffY = topInset - current[1];
			else
				diffY = 0;
		}

		// Right and bottom clamps run last, so they win over left and top. With screen width 1080,
		// a width of 1000 at scale 0.4 (400 px), current x 500 and target 900, diffX 400 would
		// overflow to 1300. It becomes 1080 - 500 - 400 = 180, and the view ends at 680.
		if (current[0] + diffX + this.getWidth() * this.getScaleX() > screenWidth) {
			diffX = (screenWidth - current[0])
					- (int) (this.getWidth() * this.getScaleX());
		}

		if (current[1] + diffY + this.getHeight() * this.getScaleY() > screenHeight) {
			diffY = (screenHeight - current[1])
					- (int) (this.getHeight() * this.getScaleY());
		}

		translateBy(diffX, diffY);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		updateScreenSize();
		topInset = getActionBarHeight() + getStatusBarHeight();
		// OrientationWatcher waits for this flag before re-showing.
		pendingRelayout = true;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Saves the current state, skipped while invisible or when prefKey is empty. Keys are prefKey
	 * plus _land or _port plus the field, so prefKey "popup" in landscape writes "popup_land_x".
	 */
	public final class RestoreTask implements Runnable {
		public void run() {
			if (prefStore == null)
				return;
			if (getVisibility() != VISIBLE)
				return;
			if (TextUtils.isEmpty(prefKey))
				return;
			NullSafeEditor editor = prefStore.edit();

			int[] location = { 0, 0 };
			getLocationOnScreen(location);

			String suffix = (screenWidth > screenHeight) ? "_land" : "_port";
			editor.putInt(prefKey + suffix + "_x", location[0]);
			editor.putInt(prefKey + suffix + "_y", location[1]);
			editor.putFloat(prefKey + suffix + "_scale", getScaleX());

			editor.putFloat(prefKey + suffix + "_manualscale", manualScale);
			editor.putInt(prefKey + suffix + "_manualx", manualOffset[0]);
			editor.putInt(prefKey + suffix + "_manualy", manualOffset[1]);
			editor.putInt(prefKey + suffix + "_minx", minOffset[0]);
			editor.putInt(prefKey + suffix + "_miny", minOffset[1]);

			editor.commit();
		}
	}

	public RestoreTask restoreTask;

	public final void translateBy(int x, int y) {
		if (x == 0 && y == 0)
			return;
		// A zero-duration animation shifts the translation relative to its current value.
		animate().setDuration(0L).translationXBy(x).translationYBy(y).start();
		// Removing and re-posting makes a burst of moves save state only once, 500 ms after the
		// last one.
		handler.removeCallbacks(restoreTask);
		handler.postDelayed(restoreTask, 500L);
	}

	/**
	 * Any exception from the pointer lookups yields 0, which the callers' 10 px checks treat as no
	 * pinch.
	 */
	public final float pointerDistance(MotionEvent ev) {
		try {
			float x = ev.getX(ev.findPointerIndex(pointerId1)) - ev.getX(ev.findPointerIndex(pointerId2));
			float y = ev.getY(ev.findPointerIndex(pointerId1)) - ev.getY(ev.findPointerIndex(pointerId2));
			return (float) Math.sqrt(x * x + y * y);
		}
		catch (Exception ignored) {
			return 0;
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Stays 0 when the platform has no status_bar_height dimension.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedArray tv = getContext().getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		// Falls back to 0 when the theme does not define actionBarSize.
		actionBarHeight = (int) tv.getDimension(0, 0);
		tv.recycle();
		return actionBarHeight;
	}

	public void setGravityByName(String name) {
		gravity = PhoneNumberUtils2.computeHash(name);
	}

	public void initClickListener() {
		setOnClickListener(this);
	}

	/**
	 * Scales uniformly, then shifts the view back inside the screen and below topInset, with right
	 * and bottom corrections overriding left and top.
	 */
	private void setScale(float scale) {
		this.setScaleX(scale);
		this.setScaleY(scale);
		currentScale = scale;
		int diffX = 0;
		int diffY = 0;
		int[] current = new int[] { 0, 0 };
		getLocationOnScreen(current);

		if (current[0] < 0) {
			diffX = -current[0];
		}
		if (current[1] < topInset) {
			diffY = topInset - current[1];
		}
		if (current[0] + this.getWidth() * this.getScaleX() > screenWidth) {
			diffX = (screenWidth - current[0])
					- (int) (this.getWidth() * this.getScaleX());
		}
		if (current[1] + this.getHeight() * this.getScaleY() > screenHeight) {
			diffY = (screenHeight - current[1])
					- (int) (this.getHeight() * this.getScaleY());
		}

		translateBy(diffX, diffY);
	}

	public void clearViews(String tag) {
		views.clear();
	}

	public void updateScreenSize() {
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// A square screen counts as landscape here.
		portrait = screenHeight > screenWidth;
	}

	public static void restoreState(ZoomablePopupLayout owner) {
		String suffix = (owner.screenWidth > owner.screenHeight) ? "_land" : "_port";
		float scale = owner.prefStore.getFloat(owner.prefKey + suffix + "_scale", 0.0F);
		// A value of 0 means nothing was saved for this orientation, and then the manual values
		// are left untouched too.
		if (scale == 0.0F)
			return;
		int[] location = { 0, 0 };
		owner.getLocationOnScreen(location);
		int defaultX = location[0];
		int defaultY = location[1];

		int x = owner.prefStore.getInt(owner.prefKey + suffix + "_x", defaultX);
		int y = owner.prefStore.getInt(owner.prefKey + suffix + "_y", defaultY);
		// Rescales and realigns only when something differs from the current state.
		if ((scale != owner.currentScale) || (x != defaultX) || (y != defaultY)) {
			applyScale(owner, scale);
			owner.alignTo(new int[] { x, y });
		}
		// Saved values default to the current ones, so missing keys change nothing.
		owner.manualScale = owner.prefStore.getFloat(owner.prefKey + suffix + "_manualscale", owner.manualScale);

		owner.manualOffset[0] = owner.prefStore.getInt(owner.prefKey + suffix + "_manualx", owner.manualOffset[0]);
		owner.manualOffset[1] = owner.prefStore.getInt(owner.prefKey + suffix + "_manualy", owner.manualOffset[1]);
		owner.minOffset[0] = owner.prefStore.getInt(owner.prefKey + suffix + "_minx", owner.minOffset[0]);
		owner.minOffset[1] = owner.prefStore.getInt(owner.prefKey + suffix + "_miny", owner.minOffset[1]);
	}

	public void show(String tag) {
		this.tag = tag;
		// Later calls only reveal a view hidden by the first placement and restore its saved
		// state.
		if (repositioning) {
			if (getVisibility() == INVISIBLE) {
				setVisibility(VISIBLE);
				final ZoomablePopupLayout owner = this;
								post(new RestoreRunnable(owner));
			}
		}else {
			repositioning = true;
			
			int[] locate = new int[] { 0, 0 };
			getLocationOnScreen(locate);
			// At (0, 0) the view has not been placed yet. It is set to scale 0.4, shifted 30%
			// across and 30% down the usable height, and hidden until the next show.
			if ((locate[0] == 0) && (locate[1] == 0)) {
				minOffset[0] = 0;
				// With screenHeight 1920 and topInset 200, 0.125 × 1720 = 215, so y = 1920 - 215 -
				// 1 = 1704.
				minOffset[1] = screenHeight - (int) ((screenHeight - topInset) * 0.125F) - 1;
				manualScale = 0.4F;
				currentScale = 0.4F;
				setScaleX(0.4F);
				setScaleY(0.4F);
				final float dX = screenWidth * 0.3F;
				final float dY = (screenHeight - topInset) * 0.3F;
				animate().setDuration(0L).translationXBy(dX).translationYBy(dY).start();
				setVisibility(INVISIBLE);
			}else {
				// Moves the top-left to x = screenWidth × (1 - scale) and y = screenHeight -
				// usable height × scale.
				int diffX = (int) (screenWidth * (1.0F - getScaleX())) - locate[0];
				int diffY = screenHeight - locate[1] - (int) ((screenHeight - topInset) * getScaleX());
				translateBy(diffX, diffY);
				final ZoomablePopupLayout owner = this;
								post(new RestoreRunnable(owner));
			}
		}
		clearViews(this.tag);
	}

	public static void applyScale(ZoomablePopupLayout owner, float scale) {
		owner.setScale(scale);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!detectorDisabled) {
			// Masking with 0xff drops the pointer index, so multi-touch actions match their base
			// codes.
			int action = ev.getAction() & 0xff;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pointerId1 = ev.getPointerId(ev.getActionIndex());
				touchPoint.set(ev.getRawX(), ev.getRawY());
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerId2 = ev.getPointerId(ev.getActionIndex());
				pinchBaseDistance = pinchLastDistance = pointerDistance(ev);
				@SuppressWarnings("unused")
				float scale = getScaleX();
				// Pinch mode starts only when the two fingers are more than 10 px apart.
				if (pinchBaseDistance > 10.0F) {
					touchMode = 2;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerId2 = -1;
				touchMode = 0;
				break;
			case MotionEvent.ACTION_UP:
				pointerId1 = -1;
				touchMode = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				pointerId1 = -1;
				pointerId2 = -1;
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					int diffX = (int) ev.getRawX() - (int) touchPoint.x;
					int diffY = (int) ev.getRawY() - (int) touchPoint.y;
					int[] current = new int[] { 0, 0 };
					getLocationOnScreen(current);
					if (current[0] + diffX < 0) {
						if (current[0] != 0)
							diffX = (-current[0]);
						else
							diffX = 0;
					}
					if (current[1] + diffY < topInset) {
						if (current[1] != topInset)
							diffY = topInset - current[1];
						else
							diffY = 0;
					}
					if (current[0] + diffX + this.getWidth() * this.getScaleX() > screenWidth) {
						diffX = (screenWidth - current[0])
								- (int) (this.getWidth() * this.getScaleX());
					}
					if (current[1] + diffY + this.getHeight() * this.getScaleY() > screenHeight) {
						diffY = (screenHeight - current[1])
								- (int) (this.getHeight() * this.getScaleY());
					}
					// The view moves only when the clamped shift exceeds 5 px on an axis.
					// touchPoint resets only then, so smaller moves add up until they pass the
					// threshold.
					if ((diffX < -5) || (diffX > 5) || (diffY < -5) || (diffY > 5)) {
						touchPoint.set(ev.getRawX(), ev.getRawY());
						translateBy(diffX, diffY);
					}
				}else if ((touchMode == 2) && (pointerId1 != -1)
						&& (pointerId2 != -1)) {
					float newDistance = pointerDistance(ev);
					float deltaDistance = newDistance / pinchLastDistance;
					// Changes within 2% of the last distance are ignored.
					if ((deltaDistance <= 0.98F) || (deltaDistance >= 1.02F)) {
						if (newDistance > 10.0F) {
							pinchLastDistance = newDistance;
							float pinchScale = newDistance / pinchBaseDistance;
							// Scale moves in fixed 0.01 steps, chosen by direction relative to the
							// starting distance rather than in proportion. A base of 200 px and a
							// new distance of 250 px turn scale 0.40 into 0.41.
							if (pinchScale > 1.0F)
								pinchScale = getScaleX() + 0.01F;
							else if (pinchScale < 1.0F)
								pinchScale = getScaleX() - 0.01F;
							// Steps that would leave the 0.125 to 1.0 range are dropped.
							if ((pinchScale >= 0.125F) && (pinchScale <= 1.0F)) {
								setScale(pinchScale);
								manualScale = pinchScale;
							}
						}
					}
				}
				break;
			}
			gestureDetector.onTouchEvent(ev);
		}
		// Returning false only observes events, so children still receive them.
		return false;
	}

	public class DoubleTapListener extends
			GestureDetector.SimpleOnGestureListener {
		public DoubleTapListener() {
		}

		public boolean onDoubleTap(MotionEvent ev) {
			Log.e("Double Tap", "Tapped at: (" + ev.getX() + "," + ev.getY()
					+ ")");
			// Cycles manual scale to 1.0 (saving manualOffset), 1.0 to 0.125 at minOffset, and
			// 0.125 (saving minOffset) back to manualScale at manualOffset. Any other scale is
			// left alone.
			if (currentScale == manualScale) {
				int[] position = new int[] { 0, 0 };
				getLocationOnScreen(position);
				manualOffset[0] = position[0];
				manualOffset[1] = position[1];
				applyScale(ZoomablePopupLayout.this, 1.0F);
			}else if (currentScale == 1.0F) {
				applyScale(ZoomablePopupLayout.this, 0.125F);
				ZoomablePopupLayout.this.alignTo(minOffset);
			}else if (currentScale == 0.125F) {
				int[] position = new int[] { 0, 0 };
				getLocationOnScreen(position);
				minOffset[0] = position[0];
				minOffset[1] = position[1];
				applyScale(ZoomablePopupLayout.this, manualScale);
				ZoomablePopupLayout.this.alignTo(manualOffset);
			}
			return true;
		}
	}

	public void setDetectorDisabled(boolean disabled) {
		detectorDisabled = disabled;
	}
}
