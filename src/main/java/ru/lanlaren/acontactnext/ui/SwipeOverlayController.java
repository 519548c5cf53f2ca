/*
 * Shows a floating window, through WindowManager, that hints which actions the swipe, tap,
 * long-tap and double-tap gestures will run on a list row or other container. The constructor
 * scales every size by the theme density, chooses list or non-list mode from the parent's id, and
 * creates the TouchGestureDetector with a SwipeGestureListener2 built around this controller.
 * updateHint then resizes and moves the overlay: it shows either a full grid of hint icons, which
 * is built lazily, or a single action icon with a finger icon. positionOverlay places the window
 * near the finger, and applyHintAnimation fades, sizes and rotates a hint view. findTouchedView
 * hit-tests a view tree in screen coordinates, and MessageHandler handles queued long-press and
 * un-press messages.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.model.ButtonConfig;
import app.model.SwipeSettings;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;
import app.ui.ContactListFragment;

/**
 * Контроллер swipe-жестов: управляет окном с подсказками при свайпах.
 */
public class SwipeOverlayController {

	/** Callback для действий кнопок */
	public interface ButtonActionListener {
		void onButtonAction(View view, int direction, int contextType, int action, int slot);
	}

	/** Callback для действий swipe */
	public interface SwipePreviewListener {
		void onSwipePreviewAction(View view, int direction, int contextType, int action, int slot,
				float rawX, float rawY, float startX, float startY);
	}

	/**
	 * Action code meaning "nothing assigned"; updateHint skips the tap, long-tap or double-tap
	 * hint pair whose action equals it.
	 */
	private static final int ACTION_EMPTY = 17;
	/**
	 * Message codes dispatched by MessageHandler: a long press marks longPressActive and shows the
	 * index-0 hint, and a cleanup message un-presses the oldest view in pendingViews.
	 */
	private static final int MSG_LONG_PRESS = 1;
	private static final int MSG_CLEANUP = 2;

	public ViewGroup parentContainer;
	public MainActivity mainActivity;
	public TouchGestureDetector gestureTracker;
	public WindowManager windowManager;
	public boolean initialized;
	public int contextId;

	public ButtonActionListener buttonListener;
	public SwipePreviewListener swipePreviewListener;

	public ImageView iconView;
	public ImageView directionIcon;
	public ImageView previewIcon;
	public ImageView actionIcon;
	public FrameLayout.LayoutParams iconLayoutParams;
	public FrameLayout.LayoutParams centerLayoutParams;
	/**
	 * Parallel to swipeHints; resetHints sets an entry false only where the matching swipeHints
	 * slot is non-null.
	 */
	public boolean[] hintFlags = new boolean[3];
	public Animation hintAnimation;
	public Animation iconAnimation;
	/**
	 * Built once by updateHint and null until then. Its length is 0, 4, 6, 8, 10 or 15 depending
	 * on which configs exist, and slots left for unassigned tap actions stay null, so every loop
	 * over it skips nulls.
	 */
	public View[] hintViews;
	public SwipeSettings swipeConfig;
	public SwipeSettings extraSwipeConfig;
	public ButtonConfig gestureConfig;
	public Object overrideIcon;
	public Object defaultIcon;
	/**
	 * Index into the per-slot arrays of swipeConfig and gestureConfig when choosing hint icons.
	 */
	public int currentSlot;
	public int layoutType;
	public int gestureMode;
	public boolean inSwipeMode;
	public boolean animationsRunning;
	public boolean overlayShown;
	public boolean longPressActive;
	public boolean pressStarted;
	public boolean swipeStarted = false;
	public boolean clickMode;
	public boolean gestureHandled = false;
	public int overlayWidth;
	public int overlayHeight;
	/**
	 * Three slots that resetHints stops and hides; null slots are skipped.
	 */
	public ContactListFragment[] swipeHints = new ContactListFragment[3];
	public View listRow;
	public View hintContainer;
	public View highlightView;
	public View frameView;
	public View previewContainer;
	public boolean alphaEnabled = true;
	public boolean sizeEnabled = true;
	public boolean rotationEnabled = true;
	public int overlayYOffset;
	public int verticalOffset;
	public int edgePadding;
	public float density;
	public int innerPadding;
	public boolean isListView;
	public float moveDistance;
	public boolean tapConsumed;
	public int contentWidth;
	public int rowHeight;
	public int iconSize;
	public int arrowOffset;
	public int iconMargin;
	public int smallIconSize;
	public int smallMargin;
	public int defaultOverlaySize;
	public int listOverlayWidth;
	public int listOverlayHeight;
	/**
	 * lastSwipeType and lastIndex cache the last swipe type and gesture id that updateHint showed;
	 * -1 means nothing has been shown yet, so the first real call always passes the repeat check.
	 */
	public int lastSwipeType;
	/**
	 * lastTouchX and pressedTarget are what MessageHandler passes to updateHint as swipe type and
	 * gesture id when a long press fires.
	 */
	public int lastTouchX;
	public int lastTouchY;
	public int lastIndex;
	public int pressedTarget;
	public int pressedIndex;
	public MotionEvent initialEvent;
	public int screenWidth;
	public boolean previewEnabled;
	/**
	 * Set in the constructor to innerPadding * 2 + contentWidth, that is 4 + 4 + 48 = 56 dp in
	 * pixels; applyHintAnimation fades and shrinks a hint only below this value.
	 */
	public int hintThreshold;
	public int swipeDistance;
	public int minSwipeDistance;
	public FrameLayout overlayRoot;
	public boolean previewShown;
	public float startX;
	public float startY;
	/**
	 * Holds the square of 20 dp in pixels, e.g. 60 px at density 3 becomes 3600.
	 */
	public int touchSlopSquared;
	// Состояние перетаскивания
	public boolean dragging;
	/**
	 * Remembered by applyHintAnimation so a rotation starts only when the detector's direction
	 * differs from the last one seen.
	 */
	public TouchGestureDetector.SwipeDirection lastDirection = TouchGestureDetector.SwipeDirection.None;
	public int activePointer = -1;
	public MotionEvent downEvent;
	/**
	 * Created with the no-argument Handler constructor, which binds to the Looper of the thread
	 * running this constructor, so the controller must be built on a Looper thread.
	 */
	public final Handler messageHandler;
	/**
	 * FIFO queue of pressed views; each cleanup message un-presses and removes only the head.
	 */
	public List<View> pendingViews = new ArrayList<>();
	public boolean useRowHighlight;
	public int lastSwipeX = -1;
	public int lastSwipeY = -1;
	public int downY = -1;
	public int upX = -1;
	public float lastRawY;
	public float lastRawX;
	public boolean holdActive = false;
	public int pressedPosition;

	/**
	 * Needs parentContainer1 to be attached to a Context that supplies a WindowManager; the
	 * handler is created before any other state.
	 */
	public SwipeOverlayController(ViewGroup parentContainer1, int id) {
		contextId = id;
		messageHandler = new MessageHandler();
		parentContainer = parentContainer1;
		initialized = true;
		windowManager = (WindowManager) parentContainer1.getContext()
			.getSystemService(Context.WINDOW_SERVICE);

		// Инициализация размеров
		density = myApplication.defaultTheme.density;
		// Every size is a dp figure times density and truncated to int, e.g. at density 2.0
		// iconSize is 48 px and defaultOverlaySize is 192 px.
		iconSize = (int) (24 * density);
		iconMargin = (int) (2 * density);
		smallIconSize = (int) (18 * density);
		arrowOffset = (int) (26 * density);
		smallMargin = (int) (4 * density);
		defaultOverlaySize = (int) (96 * density);
		overlayHeight = defaultOverlaySize;
		overlayWidth = defaultOverlaySize;
		touchSlopSquared = (int) (20 * density);
		// Squared in place, so the field holds the pixel slop squared rather than the slop itself.
		touchSlopSquared *= touchSlopSquared;

		// Определяем режим из родительского контейнера
		int parentId = parentContainer.getId();
		// List mode applies when the parent is the main list view or the expanded item layout; it
		// gets a square 120 by 120 dp grid overlay, other containers get 120 by 174 dp.
		boolean isList = parentId == R.id.lvMainListView || parentId == R.id.mlec_expanded_item_layout;

		if (isList) {
			isListView = true;
			listOverlayWidth = (int) (120 * density);
			listOverlayHeight = (int) (120 * density);
		} else {
			isListView = false;
			listOverlayWidth = (int) (120 * density);
			listOverlayHeight = (int) (174 * density);
		}

		verticalOffset = (int) (54 * density);
		rowHeight = (int) (48 * density);
		contentWidth = rowHeight;
		edgePadding = (int) (4 * density);
		innerPadding = edgePadding;
		// With the dp values above: 4 + 4 + 48 = 56 dp.
		hintThreshold = innerPadding * 2 + contentWidth;
		swipeDistance = (int) (24 * density);
		minSwipeDistance = (int) (6 * density);
		previewEnabled = true;
		longPressActive = false;
		overlayShown = false;
		lastSwipeType = -1;
		lastTouchX = -1;
		lastTouchY = -1;
		lastIndex = -1;
		pressedTarget = -1;
		pressedIndex = -1;

		// Инициализируем TouchGestureDetector с текущим режимом
		Display display = windowManager.getDefaultDisplay();
		// Cached for clamping the overlay's x in positionOverlay; configure refreshes it.
		this.screenWidth = display.getWidth();
		display.getHeight();
		// The detector gets the inverted list flag and the list-animation setting from
		// MainActivity, and reports gestures through a SwipeGestureListener2 that holds this
		// controller.
		gestureTracker = new TouchGestureDetector(true, !isList, 0, MainActivity.enableSwipeAnimationsInLists, parentContainer.getContext(), new SwipeGestureListener2(this));
	}

	/**
	 * Chooses among three states: swipeType -1 shrinks the overlay to the empty icon; index 0
	 * without tap preparation shows the hint grid; any other case shows the single icon for the
	 * action named by swipeType and gestureId, with a finger icon pointing in direction index (0
	 * long press, 1 left, 2 right, 3 up, 4 down). eventArg is used only to position the window.
	 */
	public final void updateHint(MotionEvent eventArg, int swipeType, int gestureId, int index) {
		WindowManager.LayoutParams params;
		FrameLayout.LayoutParams largeParams;
		ImageView arrowView;
		FrameLayout.LayoutParams arrowParams;
		InsetDrawable bgDrawable;
		// Проверяем что overlay существует
		if (overlayRoot == null) {
			return;
		}
		if (overlayRoot.getLayoutParams() == null) {
			return;
		}
		// Skips the work when move events repeat the same type, id and tap-preparation state, so
		// the window is not re-laid out on every event.
		if (lastSwipeType == swipeType && lastIndex == gestureId
			&& previewEnabled == gestureTracker.inTapPreparation) {
			return;
		}
		// Chained assignment: the detector's tap-preparation flag is stored in previewEnabled and
		// in the local at once.
		boolean tapCandidate = previewEnabled = gestureTracker.inTapPreparation;
		lastSwipeType = swipeType;
		lastIndex = gestureId;
		if (swipeType == -1) {
			// Пустое состояние
			overlayShown = false;
			iconView.setImageDrawable(myApplication.defaultTheme.iconProvider.getEmptyIcon());
			directionIcon.setVisibility(View.GONE);
			overlayRoot.setBackgroundDrawable(null);
			// The window is resized back only when a non-empty grid was built, since only the grid
			// state enlarges it.
			if (hintViews != null && hintViews.length > 0) {
				overlayWidth = defaultOverlaySize;
				overlayHeight = defaultOverlaySize;
				params = (WindowManager.LayoutParams) overlayRoot.getLayoutParams();
				params.width = overlayWidth;
				params.height = overlayHeight;
				positionOverlay(params, eventArg);
				windowManager.updateViewLayout(overlayRoot, params);
				if (iconView.getVisibility() != View.VISIBLE) {
					iconView.setVisibility(View.VISIBLE);
				}
				for (View hintView : hintViews) {
					if (hintView == null) {
						continue;
					}
					if (hintView.getVisibility() == View.VISIBLE) {
						hintView.setVisibility(View.GONE);
					}
				}
			}
			return;
		}
		overlayShown = true;
		// Показываем overlay
		if (!tapCandidate && index == 0) {
			directionIcon.setVisibility(View.GONE);
			if (hintViews == null) {
				Context context = parentContainer.getContext();
				int hintCount = 0;
				int hintBase;
				int iconRadius;
				int iconOffset;
				int iconTop;
				// Counting example: swipeConfig set with layoutType 3 gives 8, gestureConfig set
				// adds 6, both set adds 1 divider, for 15 slots.
				if (swipeConfig != null) {
					if (layoutType != 5) {
						hintCount = 8;
					} else {
						hintCount = 4;
					}
				}
				if (gestureConfig != null) {
					hintCount += 6;
				}
				if (gestureConfig != null && swipeConfig != null) {
					hintCount++;
				}
				hintViews = new View[hintCount];
				if (hintCount != 0) {
					// iconOffset reserves room at the bottom for the tap row when gestureConfig
					// exists: arrowOffset + iconSize + 2 * iconMargin = 26 + 24 + 4 = 54 dp.
					iconOffset = 0;
					if (gestureConfig != null) {
						hintBase = arrowOffset + iconSize;
						iconOffset = iconMargin * 2 + hintBase;
					}
					if (swipeConfig != null) {
						arrowView = new ImageView(context);
						hintViews[0] = arrowView;
						((ImageView) hintViews[0]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, swipeConfig.onSwipeLeft[currentSlot], swipeConfig.onSwipeLeftNotAvailable[currentSlot], true, overrideIcon == null ? defaultIcon : overrideIcon));
						largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
						// Half of iconOffset (27 dp when there is a tap row) is added to the
						// bottom margins of the left and right hints, lifting them so they centre
						// in the space above the tap row.
						iconRadius = iconOffset / 2;
						largeParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin + iconRadius);
						hintViews[0].setVisibility(View.GONE);
						overlayRoot.addView(hintViews[0], largeParams);
						hintViews[1] = new ImageView(context);
						((ImageView) hintViews[1]).setImageResource(R.drawable.ic_finger_swipe_left_white_24dp);
						arrowView = ((ImageView) hintViews[1]);
						int swipeColor1 = myApplication.defaultTheme.hintIconColor;
						arrowView.clearColorFilter();
						arrowView.setColorFilter(swipeColor1);
						arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
						arrowParams.setMargins(arrowOffset, 0, 0, iconRadius);
						hintViews[1].setVisibility(View.GONE);
						overlayRoot.addView(hintViews[1], arrowParams);
						hintViews[2] = new ImageView(context);
						((ImageView) hintViews[2]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, swipeConfig.onSwipeRight[currentSlot], swipeConfig.onSwipeRightNotAvailable[currentSlot], true, overrideIcon == null ? defaultIcon : overrideIcon));
						largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						largeParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin + iconRadius);
						hintViews[2].setVisibility(View.GONE);
						overlayRoot.addView(hintViews[2], largeParams);
						hintViews[3] = new ImageView(context);
						((ImageView) hintViews[3]).setImageResource(R.drawable.ic_finger_swipe_right_white_24dp);
						arrowView = ((ImageView) hintViews[3]);
						int swipeColor2 = myApplication.defaultTheme.hintIconColor;
						arrowView.clearColorFilter();
						arrowView.setColorFilter(swipeColor2);
						arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						arrowParams.setMargins(0, 0, arrowOffset, iconRadius);
						hintViews[3].setVisibility(View.GONE);
						overlayRoot.addView(hintViews[3], arrowParams);
						// The up and down pairs exist only when layoutType is not 5; iconTop then
						// marks the next free slot: 8, 4, or 0 without swipeConfig.
						if (layoutType != 5) {
							hintViews[4] = new ImageView(context);
							((ImageView) hintViews[4]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, swipeConfig.onSwipeUp[currentSlot], swipeConfig.onSwipeUpNotAvailable[currentSlot], true, defaultIcon));
							largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
							largeParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
							hintViews[4].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[4], largeParams);
							hintViews[5] = new ImageView(context);
							((ImageView) hintViews[5]).setImageResource(R.drawable.ic_finger_swipe_up_white_24dp);
							arrowView = ((ImageView) hintViews[5]);
							int swipeColor3 = myApplication.defaultTheme.hintIconColor;
							arrowView.clearColorFilter();
							arrowView.setColorFilter(swipeColor3);
							arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
							arrowParams.setMargins(0, arrowOffset, 0, 0);
							hintViews[5].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[5], arrowParams);
							hintViews[6] = new ImageView(context);
							((ImageView) hintViews[6]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, swipeConfig.onSwipeDown[currentSlot], swipeConfig.onSwipeDownNotAvailable[currentSlot], true, defaultIcon));
							largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							largeParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin + iconOffset);
							hintViews[6].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[6], largeParams);
							hintViews[7] = new ImageView(context);
							((ImageView) hintViews[7]).setImageResource(R.drawable.ic_finger_swipe_down_white_24dp);
							arrowView = ((ImageView) hintViews[7]);
							int swipeColor4 = myApplication.defaultTheme.hintIconColor;
							arrowView.clearColorFilter();
							arrowView.setColorFilter(swipeColor4);
							arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							arrowParams.setMargins(0, 0, 0, arrowOffset + iconOffset);
							hintViews[7].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[7], arrowParams);
							iconTop = 8;
						} else {
							iconTop = 4;
						}
					} else {
						iconTop = 0;
					}
					// Each tap action that is assigned adds an action icon and a finger icon and
					// advances iconTop by 2; unassigned ones leave their slots null at the end of
					// the array.
					if (gestureConfig != null) {
						if (gestureConfig.onClickActions[currentSlot] != ACTION_EMPTY) {
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, !gestureConfig.showAction, gestureConfig.showAction ? gestureConfig.onClickActions[currentSlot] : gestureConfig.staticIcons[currentSlot], gestureConfig.showAction ? gestureConfig.onClickNaActions[currentSlot] : gestureConfig.staticIcons[currentSlot], true, defaultIcon));
							largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.LEFT | Gravity.BOTTOM);
							largeParams.setMargins(iconMargin, iconMargin, iconMargin, arrowOffset);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], largeParams);
							iconTop++;
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageResource(R.drawable.ic_finger_click_white_24dp);
							arrowView = ((ImageView) hintViews[iconTop]);
							int tapColor = myApplication.defaultTheme.hintIconColor;
							arrowView.clearColorFilter();
							arrowView.setColorFilter(tapColor);
							arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.LEFT | Gravity.BOTTOM);
							arrowParams.setMargins(smallMargin, 0, 0, smallMargin);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], arrowParams);
							iconTop++;
						}
						if (gestureConfig.onLongTapActions[currentSlot] != ACTION_EMPTY) {
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, gestureConfig.onLongTapActions[currentSlot], gestureConfig.onLongTapNaActions[currentSlot], true, defaultIcon));
							largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT | Gravity.BOTTOM);
							largeParams.setMargins(iconMargin, iconMargin, iconMargin, arrowOffset);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], largeParams);
							iconTop++;
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageResource(R.drawable.ic_finger_longpress_white_24dp);
							arrowView = ((ImageView) hintViews[iconTop]);
							int holdColor = myApplication.defaultTheme.hintIconColor;
							arrowView.clearColorFilter();
							arrowView.setColorFilter(holdColor);
							arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.RIGHT | Gravity.BOTTOM);
							arrowParams.setMargins(0, 0, smallMargin, smallMargin);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], arrowParams);
							iconTop++;
						}
						if (gestureConfig.onDoubleTapActions[currentSlot] != ACTION_EMPTY) {
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, context, 4, currentSlot, false, gestureConfig.onDoubleTapActions[currentSlot], gestureConfig.onDoubleTapNaActions[currentSlot], true, defaultIcon));
							largeParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							largeParams.setMargins(iconMargin, iconMargin, iconMargin, arrowOffset);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], largeParams);
							iconTop++;
							hintViews[iconTop] = new ImageView(context);
							((ImageView) hintViews[iconTop]).setImageResource(R.drawable.ic_finger_dblclick_white_24dp);
							arrowView = ((ImageView) hintViews[iconTop]);
							int dblColor = myApplication.defaultTheme.hintIconColor;
							arrowView.clearColorFilter();
							arrowView.setColorFilter(dblColor);
							arrowParams = new FrameLayout.LayoutParams(smallIconSize, smallIconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							arrowParams.setMargins(0, 0, 0, smallMargin);
							hintViews[iconTop].setVisibility(View.GONE);
							overlayRoot.addView(hintViews[iconTop], arrowParams);
							iconTop++;
						}
					}
					// Разделитель между swipe- и tap-подсказками
					if (gestureConfig != null && swipeConfig != null) {
						// The divider takes the slot after the last tap pair. Its width is the
						// list overlay width minus both side margins, and its bottom margin of
						// iconOffset - iconMargin puts it just above the tap row.
						hintViews[iconTop] = new View(context);
						hintViews[iconTop].setBackgroundColor(myApplication.defaultTheme.dividerColor);
						FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(listOverlayWidth - iconMargin * 2, 1, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
						dividerParams.setMargins(iconMargin, 0, iconMargin, iconOffset - iconMargin);
						hintViews[iconTop].setVisibility(View.GONE);
						overlayRoot.addView(hintViews[iconTop], dividerParams);
					}
				}
			}
			// A non-empty grid enlarges the window to the list overlay size, hides the single icon
			// and reveals every non-null hint.
			if (hintViews.length > 0) {
				overlayWidth = listOverlayWidth;
				overlayHeight = listOverlayHeight;
				params = (WindowManager.LayoutParams) overlayRoot.getLayoutParams();
				params.width = overlayWidth;
				params.height = overlayHeight;
				positionOverlay(params, eventArg);
				windowManager.updateViewLayout(overlayRoot, params);
				iconView.setVisibility(View.GONE);
				for (View hintView : hintViews) {
					if (hintView == null) {
						continue;
					}
					if (hintView.getVisibility() != View.VISIBLE) {
						hintView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// With no configs the array is empty, so an empty finger icon is centred instead
				// of a grid.
				iconView.setImageResource(R.drawable.ic_finger_empty_white_24dp);
				iconLayoutParams.gravity = Gravity.CENTER;
			}
		} else {
			// lastSwipeType and lastIndex were just set to swipeType and gestureId, so this is the
			// icon for the current gesture.
			iconView.setImageDrawable(myApplication.defaultTheme.getActionIcon(contextId, parentContainer.getContext(), 4, currentSlot, false, lastSwipeType, lastIndex, true, defaultIcon));
			// При !previewEnabled показываем directionIcon
			if (!previewEnabled) {
				if (directionIcon.getVisibility() != View.VISIBLE) {
					directionIcon.setVisibility(View.VISIBLE);
				}
				// Восстанавливаем размер overlay и скрываем hint иконки
				if (hintViews != null && hintViews.length > 0) {
					overlayWidth = defaultOverlaySize;
					overlayHeight = defaultOverlaySize;
					params = (WindowManager.LayoutParams) overlayRoot.getLayoutParams();
					params.width = overlayWidth;
					params.height = overlayHeight;
					positionOverlay(params, eventArg);
					windowManager.updateViewLayout(overlayRoot, params);
					if (iconView.getVisibility() != View.VISIBLE) {
						iconView.setVisibility(View.VISIBLE);
					}
					for (View hintView : hintViews) {
						if (hintView == null) {
							continue;
						}
						if (hintView.getVisibility() == View.VISIBLE) {
							hintView.setVisibility(View.GONE);
						}
					}
				}
			}
			// index: 0 — долгое нажатие, 1..4 — направление свайпа
			switch (index) {
				// Each case places the action icon on the side toward the gesture and the finger
				// icon opposite; e.g. a left swipe puts the action icon at the left and the finger
				// at the right. Only the layout param objects change here; requestLayout below
				// applies them.
				case 0:
					directionIcon.setImageResource(R.drawable.ic_finger_longpress_white_24dp);
					iconLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					centerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					break;
				case 1:
					directionIcon.setImageResource(R.drawable.ic_finger_swipe_left_white_24dp);
					iconLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					centerLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					break;
				case 2:
					directionIcon.setImageResource(R.drawable.ic_finger_swipe_right_white_24dp);
					iconLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					centerLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					break;
				case 3:
					directionIcon.setImageResource(R.drawable.ic_finger_swipe_up_white_24dp);
					iconLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					centerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					break;
				case 4:
					directionIcon.setImageResource(R.drawable.ic_finger_swipe_down_white_24dp);
					iconLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					centerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					break;
			}
		}
		bgDrawable = myApplication.defaultTheme.overlayBackground;
		// newDrawable gives the overlay its own instance from the theme's shared constant state,
		// so the theme's drawable is not attached to this window.
		overlayRoot.setBackgroundDrawable(bgDrawable == null ? null : (InsetDrawable) bgDrawable.getConstantState().newDrawable());
		// Needed so the gravity changes made on the shared layout params take effect.
		overlayRoot.requestLayout();
	}

	/**
	 * Writes x and y into params without applying them; callers pass params to updateViewLayout
	 * afterwards. The window goes verticalOffset above the finger, e.g. at density 2 with
	 * overlayHeight 192 and verticalOffset 108 the y offset is -300.
	 */
	public final void positionOverlay(WindowManager.LayoutParams params, MotionEvent eventArg) {
		overlayYOffset = -verticalOffset - overlayHeight;
		boolean useInitialY = false;
		// When the overlay does not follow the finger and a direction is locked, a horizontal
		// swipe keeps the y of initialEvent and follows x, and a vertical swipe keeps the x of
		// initialEvent and follows y; initialEvent must be set in this case.
		if (!MainActivity.overlayFollowsFinger && gestureTracker.hasSwipeDirection()) {
			TouchGestureDetector.SwipeDirection direction = gestureTracker.swipeDirection;
			if (direction == TouchGestureDetector.SwipeDirection.LR || direction == TouchGestureDetector.SwipeDirection.RL
				|| (extraSwipeConfig != null && (direction == TouchGestureDetector.SwipeDirection.ELR || direction == TouchGestureDetector.SwipeDirection.ERL))) {
				params.x = (int) eventArg.getRawX() + 0;
				params.y = (int) initialEvent.getRawY() + overlayYOffset;
				useInitialY = true;
			} else {
				params.x = (int) initialEvent.getRawX() + 0;
				params.y = (int) eventArg.getRawY() + overlayYOffset;
			}
		} else {
			params.x = (int) eventArg.getRawX() + 0;
			params.y = (int) eventArg.getRawY() + overlayYOffset;
		}
		// No room above: the window flips below the finger, e.g. raw y 250 gives 250 - 300 = -50,
		// below edgePadding 8, so y becomes 250 + 108 = 358.
		if (params.y < edgePadding) {
			MotionEvent sourceEvent = useInitialY ? initialEvent : eventArg;
			params.y = (int) sourceEvent.getRawY() + verticalOffset;
		}
		// Clamps x into the screen, e.g. screenWidth 1080, overlayWidth 240 and edgePadding 8 give
		// a maximum x of 832.
		if (params.x < edgePadding) {
			params.x = edgePadding;
		} else if (params.x > screenWidth - overlayWidth - edgePadding) {
			params.x = screenWidth - overlayWidth - edgePadding;
		}
	}

	/**
	 * id acts as a pixel size: below hintThreshold and before a direction locks, it drives both
	 * fade and width; otherwise the hint snaps to full alpha and to contentWidth.
	 */
	public final void applyHintAnimation(ImageView hintView, boolean isLastDirHorizontal, int id) {
		Animation transition;
		if (alphaEnabled) {
			if (id < hintThreshold && !gestureTracker.hasSwipeDirection()) {
				// Alpha grows linearly from 0.2, e.g. id at half of swipeThreshold gives 0.5 * 0.4
				// + 0.2 = 0.4.
				float fadeProgress = (float) id / gestureTracker.swipeThreshold;
				hintView.setAlpha(fadeProgress * 0.4F + 0.2F);
			} else if (hintView.getAlpha() != 1.0F) {
				hintView.setAlpha(1.0F);
			}
		}

		if (sizeEnabled) {
			FrameLayout.LayoutParams hintViewParams = (FrameLayout.LayoutParams) hintView.getLayoutParams();
			if (id < hintThreshold && !gestureTracker.hasSwipeDirection()) {
				// Integer division, so any id larger than innerPadding gives a margin of 0 and the
				// width equals id, e.g. innerPadding 8 and id 40 give width 40.
				int calculatedMargin = innerPadding / id;
				hintViewParams.width = id - calculatedMargin * 2;
				hintViewParams.leftMargin = calculatedMargin;
				hintViewParams.rightMargin = calculatedMargin;
				hintView.requestLayout();
			} else if (hintViewParams.width != contentWidth) {
				hintViewParams.width = contentWidth;
				hintViewParams.leftMargin = innerPadding;
				hintViewParams.rightMargin = innerPadding;
				hintView.requestLayout();
			}
		}

		if (rotationEnabled) {
			TouchGestureDetector.SwipeDirection currentSwipeDirection = gestureTracker.swipeDirection;
			if (lastDirection != currentSwipeDirection) {
				// The spin runs from 360 to 0 or from 0 to 360 degrees depending on whether the
				// previous direction was horizontal and whether the new one is None, so entering
				// and leaving a direction rotate opposite ways.
				boolean isRotatingToForward = isLastDirHorizontal && currentSwipeDirection == TouchGestureDetector.SwipeDirection.None
					|| !isLastDirHorizontal && currentSwipeDirection != TouchGestureDetector.SwipeDirection.None;
				float rotationStartAngle = isRotatingToForward ? 360.0F : 0.0F;
				float rotationEndAngle = isRotatingToForward ? 0.0F : 360.0F;
				// The type value 1 is Animation.RELATIVE_TO_SELF, so the pivot is the centre of
				// the hint view; the spin lasts 250 ms.
				transition = new RotateAnimation(rotationStartAngle, rotationEndAngle, 1, 0.5F, 1, 0.5F);
				transition.setDuration(250L);
				hintView.startAnimation(transition);
				lastDirection = currentSwipeDirection;
			}
		}
	}

	/**
	 * Refreshes the screen width and pushes edge-gesture settings into the detector. The three
	 * margins are static fields of TouchGestureDetector, so they are shared by every detector. The
	 * edge-start flags are cleared so no swipe stays marked as begun at an edge, and edges are
	 * recomputed only when gestures are enabled.
	 */
	public void configure(boolean enableGestures, int leftMarginDp, int rightMarginDp, int bottomMarginDp) {
		if (windowManager == null) return;
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();

		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		if (gestureTracker != null) {
			gestureTracker.swTouchEdges = enableGestures;
			TouchGestureDetector.leftMarginDp = leftMarginDp;
			TouchGestureDetector.rightMarginDp = rightMarginDp;
			TouchGestureDetector.bottomMarginDp = bottomMarginDp;
			gestureTracker.swipeStartedBottomEdge = false;
			gestureTracker.swipeStartedRightEdge = false;
			gestureTracker.swipeStartedLeftEdge = false;
			if (enableGestures) {
				gestureTracker.updateEdges(density, screenWidth, height);
			}
		}
	}

	/**
	 * Listeners are detached after cancel, so later runs of the same Animation objects report to
	 * no listener.
	 */
	public final void cancelAnimations() {
		if (hintAnimation != null) {
			hintAnimation.cancel();
			hintAnimation.setAnimationListener(null);
		}
		if (iconAnimation != null) {
			iconAnimation.cancel();
			iconAnimation.setAnimationListener(null);
		}
	}

	/**
	 * Runs only when animations are flagged as running or p1 forces it; it stops the row and hint
	 * animations and hides each present hint.
	 */
	public final void resetHints(boolean p1) {
		if (animationsRunning || p1) {
			cancelAnimations();
			animationsRunning = false;
			if (listRow != null) {
				listRow.clearAnimation();
			}
			for (int i = 0; i < 3; i++) {
				if (swipeHints[i] != null) {
					swipeHints[i].clearAnimation();
					if (swipeHints[i].getVisibility() != View.INVISIBLE) {
						swipeHints[i].setVisibility(View.INVISIBLE);
					}
					hintFlags[i] = false;
				}
			}
		}
	}

	/**
	 * Returns the deepest view under the screen point whose id is in
	 * ContactListFragment.clickableViewIds, else the group itself if its id is listed, else null;
	 * a non-ViewGroup argument always gives null. In list mode it also stores the row highlight
	 * and frame groups it passes through.
	 */
	public final View findTouchedView(View viewToSearch, int touchX, int touchY) {
		Rect viewBounds = new Rect();
		int[] locationArray = new int[2];

		// Проверяем, можно ли просматривать дочерние элементы
		if (ViewGroup.class.isInstance(viewToSearch)) {
			if (isListView) {
				// Сохраняем highlight view
				if (viewToSearch.getId() == R.id.mainListViewRowHighligh || viewToSearch.getId() == R.id.mlec_expanded_item_layout_row) {
					highlightView = viewToSearch;
				}
				// Сохраняем frame view
				if (viewToSearch.getId() == R.id.mainListViewRowFrame || viewToSearch.getId() == R.id.mlec_expanded_item_layout_frame) {
					frameView = viewToSearch;
				}
			}
			// Получаем позицию и границы текущего view
			viewToSearch.getLocationOnScreen(locationArray);
			viewBounds.set(locationArray[0], locationArray[1], locationArray[0] + viewToSearch.getWidth(), locationArray[1] + viewToSearch.getHeight());
			ViewGroup viewGroup = (ViewGroup) viewToSearch;

			// Проверяем, попадает ли точка касания в границы viewToSearch
			if (viewBounds.contains(touchX, touchY)) {
				int count = viewGroup.getChildCount();

				// FrameLayout перебираем с конца: верхние дочерние view первыми
				int start = 0, end = count, step = 1;
				// Children of a FrameLayout are tested from last to first, because later children
				// are drawn on top.
				if (FrameLayout.class.isInstance(viewToSearch)) {
					start = count - 1;
					end = -1;
					step = -1;
				}

				for (int i = start; i != end; i += step) {
					View childView = viewGroup.getChildAt(i);

					// Проверяем видимость
					if (childView.getVisibility() != View.VISIBLE) {
						continue;
					}

					// Получаем границы дочернего view
					childView.getLocationOnScreen(locationArray);
					viewBounds.set(locationArray[0], locationArray[1], locationArray[0] + childView.getWidth(), locationArray[1] + childView.getHeight());

					// Рекурсивно ищем во вложенных ViewGroup
					if (viewBounds.contains(touchX, touchY)) {
						if (ViewGroup.class.isInstance(childView)) {
							View nestedViewInInnerViewGroup = findTouchedView(childView, touchX, touchY);
							if (nestedViewInInnerViewGroup != null) {
								return nestedViewInInnerViewGroup;
							} else if (ContactListFragment.clickableViewIds.contains(childView.getId())) {
								return childView;
							}
						} else if (ContactListFragment.clickableViewIds.contains(childView.getId())) {
							return childView;
						}
						// Only the first visible child that contains the point is examined;
						// overlapping siblings after it are not searched.
						break;
					}
				}
				if (!ContactListFragment.clickableViewIds.contains(viewToSearch.getId())) {
					return null;
				}
				return viewToSearch;
			}
		}
		return null;
	}

	/**
	 * Runs on the Looper that was current when the controller was constructed.
	 */
	public class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LONG_PRESS:
					longPressActive = true;
					// downEvent positions the overlay, so it must be set before a long-press
					// message is sent.
					updateHint(downEvent, lastTouchX, pressedTarget, 0);
					break;
				case MSG_CLEANUP:
					// Each cleanup message handles one view, so one message is needed per queued
					// view; an empty queue is ignored.
					if (pendingViews != null && !pendingViews.isEmpty()) {
						View pendingView = pendingViews.get(0);
						if (pendingView != null) {
							pendingView.setPressed(false);
						}
						pendingViews.remove(0);
					}
					break;
			}
		}
	}
}
