/*
 * Turns touch gestures reported by TouchGestureDetector into button actions and visual hints for a
 * SwipeHintOverlay, keeping all per-gesture state in the overlay's fields. onTouchDown resets that
 * state, finds the touched view and its cached ButtonConfig, and decides whether the row-follow
 * preview or the vertical drag preview applies. onDownDelayed may add a floating hint window
 * through the WindowManager. onMoveTracked moves the row, forwards drag previews and updates the
 * hint for the current swipe direction, and onSwipeEnd restores the views and removes the window.
 * Tap, double-tap, long-press and swipe callbacks dispatch through buttonListener, and an action
 * code of 17 dispatches nothing.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.incallui.InCallActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.TouchGestureDetector.SwipeDirection;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.ButtonConfig;
import app.model.SwipeSettings;

public class SwipeGestureListener extends TouchGestureDetector.SimpleGestureListener {

	/**
	 * The overlay holds all gesture state; this listener has no other field, so every callback
	 * reads and writes through it.
	 */
	public final SwipeHintOverlay host;

	public SwipeGestureListener(SwipeHintOverlay swipeHintOverlay) {
	    this.host = swipeHintOverlay;
    }

	// -------------------------------------------------------------------------
	//		Touch gesture callbacks
	// -------------------------------------------------------------------------

	@Override
	public void onTouchDown(MotionEvent ev) {
	    SwipeHintOverlay swipeHintOverlay = this.host;
		// MotionEvent.obtain makes a copy, because the framework may reuse the event it passes in
		// once the callback returns.
		swipeHintOverlay.startEvent = MotionEvent.obtain(ev);

		swipeHintOverlay.gestureDetector.verticalSwipeAllowed = false;

		swipeHintOverlay.hintVisible = false;
		swipeHintOverlay.dragging = false;
		swipeHintOverlay.lastDirection = SwipeDirection.None;

		// These sentinels are reset on every down so that no index or action from the previous
		// gesture carries into this one.
		swipeHintOverlay.currentAction = -2;

		swipeHintOverlay.spareIndex = -1;
		swipeHintOverlay.hasDirection = true;

		swipeHintOverlay.followTouch = false;

		swipeHintOverlay.hintShown = false;
		// Cancels any hold-hint message (what 1) left over from a previous gesture; onMoveTracked
		// and onDownDelayed schedule that message.
		swipeHintOverlay.messageHandler.removeMessages(1);

		swipeHintOverlay.currentIndex = -2;
		swipeHintOverlay.lastIndex = -1;
		swipeHintOverlay.pendingIndex = -1;

		swipeHintOverlay.cornerActions = null;

		swipeHintOverlay.hintTag = null;
		swipeHintOverlay.highlightRow = null;
		swipeHintOverlay.rowFrame = null;
		swipeHintOverlay.swipeEnabled = false;

		swipeHintOverlay.expanded = false;

		swipeHintOverlay.container = null;
		swipeHintOverlay.hintViews = null;

		// Both dimensions start at expandedSize, and onDownDelayed uses them as the hint window's
		// size.
		swipeHintOverlay.currentWidth = swipeHintOverlay.currentHeight = swipeHintOverlay.expandedSize;

		String lineSeparator = ContactUtils.lineSeparator;
		// hintAlpha keeps the down X as the fixed origin and swipeStartX keeps the down Y.
		// swipeStartY starts at the down X and is moved to the latest X on each move, so
		// onMoveTracked translates the row from swipeStartY - hintAlpha to the new X - hintAlpha.
		swipeHintOverlay.hintAlpha = ev.getRawX();

        swipeHintOverlay.swipeStartX = ev.getRawY();
        swipeHintOverlay.swipeStartY = swipeHintOverlay.hintAlpha;

		// findTouchedView hit-tests parentView at raw screen coordinates; a null result selects
		// the defaults in the else branch.
		swipeHintOverlay.anchorView = swipeHintOverlay.findTouchedView(swipeHintOverlay.parentView, (int) ev.getRawX(), (int) ev.getRawY());
        if (swipeHintOverlay.anchorView != null) {
			swipeHintOverlay.anchorView.getId();
			swipeHintOverlay.anchorView.toString();
			swipeHintOverlay.anchorView.setPressed(true);
			// expanded records that this view was pressed, so an edge swipe or onSwipeEnd releases
			// the pressed state only once.
			swipeHintOverlay.expanded = true;

			int id = swipeHintOverlay.anchorView.getId();
			// The cache is keyed by view id; an id that is not cached leaves cornerActions null,
			// and that turns off tap, double-tap and long-press dispatch for the whole gesture.
			ButtonConfig buttonConfig = swipeHintOverlay.cornerActionCache.containsKey(id)
					? swipeHintOverlay.cornerActionCache.get(id)
					: null;
			swipeHintOverlay.cornerActions = buttonConfig;

			if (buttonConfig != null) {
				// Only the first element of each array is read; activeDirection and pendingIndex
				// take the long-tap pair, which later becomes the long-tap hint passed to
				// updateHint.
				swipeHintOverlay.activeDirection = buttonConfig.onLongTapActions[0];
				swipeHintOverlay.pendingIndex = buttonConfig.onLongTapNaActions[0];
			}
		} else {
			// With no view under the finger, activeDirection is 17, so the line below turns press
			// feedback off.
			swipeHintOverlay.activeDirection = 17;
			swipeHintOverlay.pendingIndex = 9;
		}

		// The detector shows press feedback only when activeDirection is not 17.
		swipeHintOverlay.gestureDetector.showPressEnabled = swipeHintOverlay.activeDirection != 17;

		if (swipeHintOverlay.displayMode == 5) {
			if (swipeHintOverlay.anchorView != null) {
				// The anchor's tag is the last argument to getActionIcon when onDownDelayed loads
				// the preview icons.
				swipeHintOverlay.hintTag = swipeHintOverlay.anchorView.getTag();
			}

			if (swipeHintOverlay.highlightRow != null && swipeHintOverlay.rowFrame != null) {
				swipeHintOverlay.leftPreview = (ImageView) swipeHintOverlay.rowFrame.findViewById(R.id.iconListSwipeAnimationLeft);
				swipeHintOverlay.rightPreview = (ImageView) swipeHintOverlay.rowFrame.findViewById(R.id.iconListSwipeAnimationRight);
				if (swipeHintOverlay.leftPreview != null && swipeHintOverlay.rightPreview != null) {
					// hintVisible switches onMoveTracked into row-follow mode, and only when both
					// preview images exist in the row frame.
					swipeHintOverlay.hintVisible = swipeHintOverlay.gestureDetector.multiTouchScroll;
					swipeHintOverlay.showLeftHint = swipeHintOverlay.showSwipeHint;
					swipeHintOverlay.showRightHint = swipeHintOverlay.showRowHint;
					swipeHintOverlay.showUpHint = swipeHintOverlay.showFrameHint;
				}
			}
		} else {

			// Drag preview is enabled when swipe down is set to 19 or swipe up to 20, and then
			// only if icon hints are on and a preview listener exists; the detector allows
			// vertical swipes in exactly that case.
			swipeHintOverlay.dragging = swipeHintOverlay.swipeActions.onSwipeDown[0] == 19
					|| swipeHintOverlay.swipeActions.onSwipeUp[0] == 20;
			swipeHintOverlay.dragging = swipeHintOverlay.dragging && swipeHintOverlay.showIconHint && swipeHintOverlay.previewListener != null;
			swipeHintOverlay.gestureDetector.verticalSwipeAllowed = swipeHintOverlay.dragging;
		}

		// The hint window is considered only when visual hints are enabled and countHintViews
		// returns at least one.
		swipeHintOverlay.showHint = InCallActivity.enable_visual_hints && swipeHintOverlay.countHintViews() > 0;
		if (swipeHintOverlay.showHint) {
			// Sizes are in dp scaled by density: both hint kinds use 120x174, primary only uses
			// 272x272, and otherwise 120x54. At density 2.0 the primary-only case gives 544x544
			// pixels.
			if (swipeHintOverlay.hasPrimaryHints && swipeHintOverlay.hasSecondaryHints) {
				swipeHintOverlay.hintWidth = (int) (120 * swipeHintOverlay.density);
				swipeHintOverlay.hintHeight = (int) (174 * swipeHintOverlay.density);
			} else if (swipeHintOverlay.hasPrimaryHints) {
				swipeHintOverlay.hintWidth = (int) (272 * swipeHintOverlay.density);
				swipeHintOverlay.hintHeight = (int) (272 * swipeHintOverlay.density);
			} else {
				swipeHintOverlay.hintWidth = (int) (120 * swipeHintOverlay.density);
				swipeHintOverlay.hintHeight = (int) (54 * swipeHintOverlay.density);
			}
		}
	}

	/**
	 * Returns false on every path, so a move is never reported as consumed.
	 */
	@Override
	public boolean onMoveTracked(MotionEvent ev) {
		// hintEvent starts as the live event and is replaced by the stored pendingEvent once
		// followTouch is set.
		MotionEvent hintEvent = ev;
		// Moves the row along with the finger and shows the icon of the action on the uncovered side
		SwipeHintOverlay swipeHintOverlay = this.host;
        // Edge swipes skip row-follow; the window repositioning and hint logic further down run in
        // every case.
        if (swipeHintOverlay.hintVisible && !swipeHintOverlay.gestureDetector.isStartedFromEdge()) {
			float areaX = ev.getRawX();
            ev.getRawY();
			// Nothing is redrawn until the X changes and the detector reports that scrolling has
			// started.
			if (swipeHintOverlay.swipeStartY != areaX && swipeHintOverlay.gestureDetector.isScrollStarted) {
				int[] out = new int[2];
				swipeHintOverlay.highlightRow.getLocationOnScreen(out);
                SwipeHintOverlay swipeHintOverlay2 = this.host;
				// A zero-duration TranslateAnimation that fills after moves the row at once from
				// the previous offset to the new one. For example, with down X=100, previous X=130
				// and current X=160, the row moves from 30 to 60 pixels.
				Animation anim = new TranslateAnimation(swipeHintOverlay2.swipeStartY - swipeHintOverlay2.hintAlpha, areaX - swipeHintOverlay2.hintAlpha, 0.0f, 0.0f);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setFillAfter(true);
				anim.setFillEnabled(true);
				anim.setDuration(0L);
				swipeHintOverlay.highlightRow.startAnimation(anim);
                swipeHintOverlay.swipeStartY = areaX;
				// Side and distance are measured from the down X, not from the previous move, so
				// moving back past the start switches the preview to the other side.
				boolean movingRight = areaX > swipeHintOverlay.hintAlpha;
				int anim_offset = Math.abs((int) (areaX - swipeHintOverlay.hintAlpha));
				if (swipeHintOverlay.swipeActions != null) {
					if (anim_offset == 0) {
						// At zero offset neither side is uncovered, so both previews are hidden.
						swipeHintOverlay.leftPreview.setVisibility(View.INVISIBLE);
						swipeHintOverlay.rightPreview.setVisibility(View.INVISIBLE);
					} else {
						ImageView view;
						// Moving right uncovers the left side, so the left preview is shown and
						// the right one hidden, and moving left does the opposite; the visibility
						// checks avoid calling setVisibility when nothing would change.
						if (movingRight) {
                            if (swipeHintOverlay.leftPreview.getVisibility() != View.VISIBLE)
                                swipeHintOverlay.leftPreview.setVisibility(View.VISIBLE);
                            if (swipeHintOverlay.rightPreview.getVisibility() == View.VISIBLE)
                                swipeHintOverlay.rightPreview.setVisibility(View.INVISIBLE);
                            view = swipeHintOverlay.leftPreview;
                        } else {
                            if (swipeHintOverlay.rightPreview.getVisibility() != View.VISIBLE)
                                swipeHintOverlay.rightPreview.setVisibility(View.VISIBLE);
                            if (swipeHintOverlay.leftPreview.getVisibility() == View.VISIBLE)
                                swipeHintOverlay.leftPreview.setVisibility(View.INVISIBLE);
                            view = swipeHintOverlay.rightPreview;
                        }
                        swipeHintOverlay.animateIcon(view, movingRight, anim_offset);
                    }
				}
			}
		} else if (swipeHintOverlay.dragging) {
			SwipeDirection swipeDirection = swipeHintOverlay.gestureDetector.swipeDirection;
			int hintState;
			int action;
			int unavailableAction;
			if (swipeDirection == SwipeDirection.TB) {
				SwipeSettings swipeSettings = swipeHintOverlay.swipeActions;
				action = swipeSettings.onSwipeDown[0];
				unavailableAction = swipeSettings.onSwipeDownNotAvailable[0];
				hintState = 4;
			} else if (swipeDirection == SwipeDirection.BT) {
				SwipeSettings swipeSettings2 = swipeHintOverlay.swipeActions;
				action = swipeSettings2.onSwipeUp[0];
				unavailableAction = swipeSettings2.onSwipeUpNotAvailable[0];
				hintState = 3;
			} else {
				hintState = 0;
				action = -1;
				unavailableAction = 17;
			}
			int mode = swipeHintOverlay.displayMode;
			// Mode 5 reports the anchor view and every other mode reports the parent view; the
			// other dispatch calls here use the same choice.
			swipeHintOverlay.previewListener.onSwipePreviewAction(mode == 5 ? swipeHintOverlay.anchorView : swipeHintOverlay.parentView, mode, hintState, action, unavailableAction, swipeHintOverlay.hintAlpha, swipeHintOverlay.swipeStartX, ev.getRawX(), ev.getRawY());
		}
		// While the hint window exists it follows the finger: positionWindow updates the params
		// from the event and the WindowManager applies them.
		FrameLayout v = swipeHintOverlay.container;
		if (v != null) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
            swipeHintOverlay.positionWindow(params, ev);
			swipeHintOverlay.windowManager.updateViewLayout(swipeHintOverlay.container, params);
		}

        swipeHintOverlay = this.host;
		// Once the detector has a swipe direction, the hint switches from the long-tap or hold
		// hint to the swipe action hint.
		if (swipeHintOverlay.gestureDetector.hasSwipeDirection()) {
			// A real swipe, no longer in tap preparation, cancels the pending hold message and
			// follow mode.
			if (swipeHintOverlay.container != null && !swipeHintOverlay.gestureDetector.inTapPreparation) {
				swipeHintOverlay.followTouch = false;
				swipeHintOverlay.messageHandler.removeMessages(1);
			}

			SwipeDirection swipeDirection3 = swipeHintOverlay.gestureDetector.swipeDirection;
			if (swipeHintOverlay.container != null) {
				// Both indexes are reset, then filled from the settings pair for the direction,
				// with state 1 for left, 2 for right, 3 for up and 4 for down; edge directions
				// leave -1, -1 and state 0.
				swipeHintOverlay.spareIndex = -1;
				swipeHintOverlay.lastIndex = -1;

				if (swipeHintOverlay.swipeActions != null) {
					// The row is pressed only for swipes that did not start from the edge;
					// swipeEnabled lets onSwipeEnd release it.
					if (swipeHintOverlay.highlightRow != null && !swipeHintOverlay.gestureDetector.isStartedFromEdge()) {
						swipeHintOverlay.swipeEnabled = true;
						swipeHintOverlay.highlightRow.setPressed(true);
					}
					int state = 0;
					// An edge swipe releases the anchor's pressed state right away and clears
					// expanded, so onSwipeEnd does not release it again.
					if (swipeHintOverlay.anchorView != null && swipeHintOverlay.expanded) {
						if (swipeHintOverlay.gestureDetector.isStartedFromEdge()) {
							swipeHintOverlay.expanded = false;
							swipeHintOverlay.anchorView.setPressed(false);
						}
					}
					if (swipeDirection3 != SwipeDirection.LR) {
						if (swipeDirection3 != SwipeDirection.RL) {
							if (swipeDirection3 != SwipeDirection.TB) {
								if (swipeDirection3 == SwipeDirection.BT) {
									SwipeSettings swipeSettings3 = swipeHintOverlay.swipeActions;
									swipeHintOverlay.spareIndex = swipeSettings3.onSwipeUp[0];
									swipeHintOverlay.lastIndex = swipeSettings3.onSwipeUpNotAvailable[0];
									state = 3;
								}
							} else {
								SwipeSettings swipeSettings4 = swipeHintOverlay.swipeActions;
								swipeHintOverlay.spareIndex = swipeSettings4.onSwipeDown[0];
								swipeHintOverlay.lastIndex = swipeSettings4.onSwipeDownNotAvailable[0];
								state = 4;
							}
						} else {
							SwipeSettings swipeSettings5 = swipeHintOverlay.swipeActions;
							swipeHintOverlay.spareIndex = swipeSettings5.onSwipeLeft[0];
							swipeHintOverlay.lastIndex = swipeSettings5.onSwipeLeftNotAvailable[0];
							state = 1;
						}
					} else {
						SwipeSettings swipeSettings6 = swipeHintOverlay.swipeActions;
						swipeHintOverlay.spareIndex = swipeSettings6.onSwipeRight[0];
						swipeHintOverlay.lastIndex = swipeSettings6.onSwipeRightNotAvailable[0];
						state = 2;
					}
					// While the row follows the finger only edge swipes update the hint
					if (!swipeHintOverlay.hintVisible || (swipeHintOverlay.gestureDetector.swipeDirection == SwipeDirection.ELR || swipeHintOverlay.gestureDetector.swipeDirection == SwipeDirection.ERL || swipeHintOverlay.gestureDetector.swipeDirection == SwipeDirection.EBT)) {
						// The swipe hint appears only when enabled. In drag mode a vertical action
						// that previewListener already handles (19 down, 20 up) is left out;
						// otherwise any action other than 17 is shown, and each shown case returns
						// at once.
						if (swipeHintOverlay.showSwipeActionHint) {
							if (swipeHintOverlay.dragging) {
								int i14 = swipeHintOverlay.spareIndex;
								if ((i14 != 19 || state != 4) && (i14 != 20 || state != 3)) {
									swipeHintOverlay.updateHint(ev, i14, swipeHintOverlay.lastIndex, state);
									return false;
								}
							} else {
								int i13 = swipeHintOverlay.spareIndex;
								if (i13 != 17) {
									swipeHintOverlay.updateHint(ev, i13, swipeHintOverlay.lastIndex, state);
									return false;
								}
							}
						}
					}
					// Every remaining case clears the hint with -1, 17 and state 0.
					swipeHintOverlay.updateHint(ev, -1, 17, 0);
				}
			}
		} else {
			int direction;
			// Before a direction is known and while in tap preparation with a long-tap action, the
			// hint is cleared if long-tap hints are off; otherwise control reaches the final
			// updateHint with the long-tap pair and the live event.
			if (swipeHintOverlay.gestureDetector.inTapPreparation && (direction = swipeHintOverlay.activeDirection) >= 0 && direction != 17) {
				if (!swipeHintOverlay.showLongTapHint) {
					swipeHintOverlay.updateHint(ev, -1, 17, 0);
					return false;
				}
			} else {
				// Without followTouch the hold hint is armed. A shown hint is cleared, the event
				// is copied to pendingEvent, and message 1 is scheduled for 1000 ms unless one is
				// already queued.
				if (!swipeHintOverlay.followTouch) {
					if (swipeHintOverlay.container != null) {
						if (swipeHintOverlay.hintShown) {
							swipeHintOverlay.updateHint(ev, -1, 17, 0);
						}
						if (swipeHintOverlay.showHoldHint) {
							swipeHintOverlay.pendingEvent = MotionEvent.obtain(ev);
							ev.getRawX();
							ev.getRawY();
							if (!swipeHintOverlay.messageHandler.hasMessages(1)) {
								swipeHintOverlay.messageHandler.removeMessages(1);
								swipeHintOverlay.messageHandler.sendEmptyMessageDelayed(1, 1000L);
							}
							return false;
						}
					}
					return false;
				}
				// With followTouch set, the long-tap pair is drawn at the stored pendingEvent
				// instead of the live event.
				hintEvent = swipeHintOverlay.pendingEvent;
				direction = swipeHintOverlay.activeDirection;
			}
			swipeHintOverlay.updateHint(hintEvent, direction, swipeHintOverlay.pendingIndex, 0);
		}
		return false;
	}

	/**
	 * Loads the row preview icons and, if the hint conditions hold, creates and adds the floating
	 * hint window, then draws its first hint.
	 */
	@Override
	public void onDownDelayed(MotionEvent ev) {
		MotionEvent hintEvent = ev;
	    SwipeHintOverlay swipeHintOverlay = this.host;
		// In row-follow mode the left preview gets the swipe-right icon and the right preview the
		// swipe-left icon, because a right swipe uncovers the left side; both stay hidden until
		// onMoveTracked shows one.
		if (swipeHintOverlay.highlightRow != null && swipeHintOverlay.rowFrame != null) {
			SwipeSettings swipeSettings;
			if (swipeHintOverlay.swipeActions != null) {
				if (swipeHintOverlay.hintVisible
						&& !swipeHintOverlay.gestureDetector.isStartedFromEdge()) {

					swipeSettings = swipeHintOverlay.swipeActions;
					swipeHintOverlay.leftPreview.setImageDrawable(
							myApplication.defaultTheme.getActionIcon(
                                    swipeHintOverlay.themeId,
									swipeHintOverlay.parentView.getContext(),
									5,
									0,
									false,
									swipeSettings.onSwipeRight[0],
									swipeSettings.onSwipeRightNotAvailable[0],
									true,
                                    swipeHintOverlay.hintTag));

                    swipeHintOverlay.leftPreview.setVisibility(View.INVISIBLE);
					swipeSettings = swipeHintOverlay.swipeActions;
					swipeHintOverlay.rightPreview.setImageDrawable(
                            myApplication.defaultTheme.getActionIcon(
                                    swipeHintOverlay.themeId,
                                    swipeHintOverlay.parentView.getContext(),
                                    5,
                                    0,
                                    false,
                                    swipeSettings.onSwipeLeft[0],
                                    swipeSettings.onSwipeLeftNotAvailable[0],
                                    true,
                                    swipeHintOverlay.hintTag));
					swipeHintOverlay.rightPreview.setVisibility(View.INVISIBLE);

				}
			}
		}

        SwipeHintOverlay swipeHintOverlay2 = this.host;
        // Each display mode has its own switch: mode 5 needs showDoubleTapHint, 1 needs
        // showButtonHint, 6 needs the incoming-call flag, 2 needs showLongPressHint and 0 needs
        // showTapHint; other modes need only showHint.
        if (swipeHintOverlay2.showHint
				&& ((swipeHintOverlay2.showDoubleTapHint
                    || swipeHintOverlay2.displayMode != 5)
					&& (swipeHintOverlay2.showButtonHint
                    || swipeHintOverlay2.displayMode != 1)
						&& (InCallActivity.enable_visual_hints_on_incoming_call
                || swipeHintOverlay2.displayMode != 6)
				&& (swipeHintOverlay2.showLongPressHint
                    || swipeHintOverlay2.displayMode != 2)
				&& (swipeHintOverlay2.showTapHint
                    || swipeHintOverlay2.displayMode != 0))) {

			// With LEFT|TOP gravity, the window's x and y are counted from the top-left corner of
			// the screen.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.gravity = Gravity.LEFT | Gravity.TOP;
			swipeHintOverlay2.positionWindow(params, ev);
			params.height = swipeHintOverlay2.currentHeight;
			params.width = swipeHintOverlay2.currentWidth;
			// The window never takes focus or touches, so the gesture keeps reaching the view
			// below; it may extend past the screen limits and keeps the screen on while shown.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			// Translucent pixels let rounded icons blend with the screen, and no window animation
			// means the hint appears at once.
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = 0;

			Context ctx = swipeHintOverlay2.parentView.getContext();

			swipeHintOverlay2.container = new FrameLayout(ctx);
			swipeHintOverlay2.container.setPadding(0, 0, 0, 0);

			// mainIcon has size barSize and sits top-center; directionIcon below has size
			// hintOffset, sits bottom-center and is tinted with the theme's hint icon color.
			swipeHintOverlay2.secondaryIconParams = new FrameLayout.LayoutParams(
					swipeHintOverlay2.barSize, swipeHintOverlay2.barSize,
					Gravity.TOP|Gravity.CENTER_HORIZONTAL);

			swipeHintOverlay2.secondaryIconParams.setMargins(
					swipeHintOverlay2.edgeMargin, swipeHintOverlay2.edgeMargin, swipeHintOverlay2.edgeMargin, swipeHintOverlay2.edgeMargin);

			swipeHintOverlay2.mainIcon = new ImageView(ctx);
			swipeHintOverlay2.mainIcon.setPadding(swipeHintOverlay2.sideMargin,
                    swipeHintOverlay2.sideMargin, swipeHintOverlay2.sideMargin, swipeHintOverlay2.sideMargin);
			swipeHintOverlay2.container.addView(swipeHintOverlay2.mainIcon, swipeHintOverlay2.secondaryIconParams);

			swipeHintOverlay2.primaryIconParams = new FrameLayout.LayoutParams(
					swipeHintOverlay2.hintOffset, swipeHintOverlay2.hintOffset,
					Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

			swipeHintOverlay2.primaryIconParams.setMargins(
					swipeHintOverlay2.hintGap, swipeHintOverlay2.hintGap, swipeHintOverlay2.hintGap, swipeHintOverlay2.hintGap);

			swipeHintOverlay2.directionIcon = new ImageView(ctx);
			swipeHintOverlay2.directionIcon.setPadding(swipeHintOverlay2.smallPadding,
                    swipeHintOverlay2.smallPadding, swipeHintOverlay2.smallPadding, swipeHintOverlay2.smallPadding);

			ImageView directionIcon = swipeHintOverlay2.directionIcon;
			int pressed = myApplication.defaultTheme.hintIconColor;
            directionIcon.clearColorFilter();
            directionIcon.setColorFilter(pressed);
			swipeHintOverlay2.container.addView(swipeHintOverlay2.directionIcon, swipeHintOverlay2.primaryIconParams);

			// Adding the container makes it the live window; onMoveTracked checks container for
			// null to reposition it, and onSwipeEnd to remove it.
			swipeHintOverlay2.windowManager.addView(swipeHintOverlay2.container, params);
            // The first hint follows the same rules as onMoveTracked before a direction is known,
            // except that tap preparation is not checked and the hold message is scheduled after
            // 100 ms instead of 1000 ms.
            int direction = swipeHintOverlay2.activeDirection;
            if (direction >= 0 && direction != 17) {
				if (!swipeHintOverlay2.showLongTapHint) {
                    swipeHintOverlay2.updateHint(ev, -1, 17, 0);
                    return;
				}
            } else {
                if (!swipeHintOverlay2.followTouch) {
                    if (swipeHintOverlay2.container != null) {
                        if (swipeHintOverlay2.hintShown) {
                            swipeHintOverlay2.updateHint(ev, -1, 17, 0);
                        }

                        if (swipeHintOverlay2.showHoldHint) {
                            swipeHintOverlay2.pendingEvent = MotionEvent.obtain(ev);
                            ev.getRawX();
                            ev.getRawY();
                            if (!swipeHintOverlay2.messageHandler.hasMessages(1)) {
                                swipeHintOverlay2.messageHandler.removeMessages(1);
                                swipeHintOverlay2.messageHandler.sendEmptyMessageDelayed(1, 100L);
                            }
                            return;
                        }
                    }
                    return;
                }
                // Only the event is replaced here; direction keeps activeDirection from above.
                hintEvent = swipeHintOverlay2.pendingEvent;
            }
            swipeHintOverlay2.updateHint(hintEvent, direction, swipeHintOverlay2.pendingIndex, 0);
        }
	}

	@Override
	public void onSwipe(MotionEvent ev, SwipeDirection direction, float distanceX, float distanceY) {
	    SwipeHintOverlay swipeHintOverlay = this.host;
		// A finished swipe dispatches the configured pair for LR, RL, TB or BT with 2 as the third
		// argument; any other direction resolves to 17 and dispatches nothing.
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.swipeActions != null && swipeHintOverlay.displayMode >= 0) {
            int keyCode;
			int action;
			if (direction == SwipeDirection.LR) {
				keyCode = swipeHintOverlay.swipeActions.onSwipeRight[0];
				action = swipeHintOverlay.swipeActions.onSwipeRightNotAvailable[0];
			} else if (direction == SwipeDirection.RL) {
				keyCode = swipeHintOverlay.swipeActions.onSwipeLeft[0];
				action = swipeHintOverlay.swipeActions.onSwipeLeftNotAvailable[0];
			} else if (direction == SwipeDirection.TB) {
				keyCode = swipeHintOverlay.swipeActions.onSwipeDown[0];
				action = swipeHintOverlay.swipeActions.onSwipeDownNotAvailable[0];
			} else if (direction == SwipeDirection.BT) {
				keyCode = swipeHintOverlay.swipeActions.onSwipeUp[0];
				action = swipeHintOverlay.swipeActions.onSwipeUpNotAvailable[0];
			} else {
				keyCode = 17;
				action = 17;
			}

			if (keyCode != 17) {
				swipeHintOverlay.buttonListener.onButtonAction(swipeHintOverlay.displayMode == 5 ? swipeHintOverlay.anchorView : swipeHintOverlay.parentView, swipeHintOverlay.displayMode, 2, keyCode, action);
			}
		}
	}

	@Override
	public boolean shouldTrackDoubleTap(MotionEvent e) {
		// Double-tap tracking is skipped only for a configured control whose double-tap action is
		// 17; with no listener, config or anchor, or a negative mode, it returns true.
		SwipeHintOverlay swipeHintOverlay = this.host;
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.cornerActions != null && swipeHintOverlay.anchorView != null && swipeHintOverlay.displayMode >= 0 && swipeHintOverlay.cornerActions.onDoubleTapActions[0] == 17) {
			return false;
		}

        return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		SwipeHintOverlay swipeHintOverlay = this.host;
		// Dispatches the double-tap pair with 3 as the third argument, and returns true even when
		// nothing was dispatched.
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.cornerActions != null && swipeHintOverlay.anchorView != null && swipeHintOverlay.displayMode >= 0 && swipeHintOverlay.cornerActions.onDoubleTapActions[0] != 17) {
			swipeHintOverlay.buttonListener.onButtonAction(swipeHintOverlay.anchorView, swipeHintOverlay.displayMode, 3, swipeHintOverlay.cornerActions.onDoubleTapActions[0], swipeHintOverlay.cornerActions.onDoubleTapNaActions[0]);
		}

        return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	    SwipeHintOverlay swipeHintOverlay = this.host;
		// Dispatches the long-tap pair with 1, the same pair that onTouchDown loaded into
		// activeDirection and pendingIndex.
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.cornerActions != null && swipeHintOverlay.anchorView != null && swipeHintOverlay.displayMode >= 0 && swipeHintOverlay.cornerActions.onLongTapActions[0] != 17) {
			swipeHintOverlay.buttonListener.onButtonAction(swipeHintOverlay.anchorView, swipeHintOverlay.displayMode, 1, swipeHintOverlay.cornerActions.onLongTapActions[0], swipeHintOverlay.cornerActions.onLongTapNaActions[0]);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		SwipeHintOverlay swipeHintOverlay = this.host;
		// Without a double tap action the click is handled right away
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.cornerActions != null && swipeHintOverlay.anchorView != null && swipeHintOverlay.displayMode >= 0 && swipeHintOverlay.cornerActions.onDoubleTapActions[0] == 17) {
			// Returns true for a configured control even when its click action is 17. It returns
			// false when there is no listener, config or anchor, or when a double-tap action
			// exists, and that last case leaves the click to onSingleTapConfirmed.
			if (swipeHintOverlay.cornerActions.onClickActions[0] != 17) {
				swipeHintOverlay.buttonListener.onButtonAction(swipeHintOverlay.anchorView, swipeHintOverlay.displayMode, 0, swipeHintOverlay.cornerActions.onClickActions[0], swipeHintOverlay.cornerActions.onClickNaActions[0]);
			}
			return true;
		}

		return false;
	}

	@Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
		SwipeHintOverlay swipeHintOverlay = this.host;
		// The counterpart of onSingleTapUp: only controls with a double-tap action dispatch the
		// click here, so a given config dispatches its click from only one of the two callbacks.
		if (swipeHintOverlay.buttonListener != null && swipeHintOverlay.cornerActions != null && swipeHintOverlay.anchorView != null && swipeHintOverlay.displayMode >= 0 && swipeHintOverlay.cornerActions.onDoubleTapActions[0] != 17 && swipeHintOverlay.cornerActions.onClickActions[0] != 17) {
			swipeHintOverlay.buttonListener.onButtonAction(swipeHintOverlay.anchorView, swipeHintOverlay.displayMode, 0, swipeHintOverlay.cornerActions.onClickActions[0], swipeHintOverlay.cornerActions.onClickNaActions[0]);
        }

		return true;
	}

	@Override
	public void onSwipeEnd(MotionEvent ev) {
		SwipeHintOverlay swipeHintOverlay = this.host;
		// Releases the anchor if it is still pressed from onTouchDown.
		if (swipeHintOverlay.anchorView != null && swipeHintOverlay.expanded) {
            swipeHintOverlay.expanded = false;
            swipeHintOverlay.anchorView.setPressed(false);
        }

		// Row-follow cleanup clears hintVisible first. For swipes that did not start from the
		// edge, it hides both previews, makes them opaque and stops them, and resets any preview
		// whose width differs to collapsedWidth with layoutMargin on both sides. Clearing the
		// row's animation returns the row to its place.
		if (swipeHintOverlay.highlightRow != null
				&& swipeHintOverlay.rowFrame != null && swipeHintOverlay.hintVisible) {
			swipeHintOverlay.hintVisible = false;
			if (!swipeHintOverlay.gestureDetector.isStartedFromEdge()) {
				swipeHintOverlay.leftPreview.setVisibility(View.INVISIBLE);
				swipeHintOverlay.leftPreview.setAlpha(1.0f);
				swipeHintOverlay.leftPreview.clearAnimation();
				if (((FrameLayout.LayoutParams) swipeHintOverlay.leftPreview.getLayoutParams()).width != swipeHintOverlay.collapsedWidth) {
					((FrameLayout.LayoutParams) swipeHintOverlay.leftPreview.getLayoutParams()).width = swipeHintOverlay.collapsedWidth;
					((FrameLayout.LayoutParams) swipeHintOverlay.leftPreview.getLayoutParams()).leftMargin =
							((FrameLayout.LayoutParams) swipeHintOverlay.leftPreview.getLayoutParams()).rightMargin = swipeHintOverlay.layoutMargin;
					swipeHintOverlay.leftPreview.requestLayout();
				}
				swipeHintOverlay.rightPreview.setVisibility(View.INVISIBLE);
				swipeHintOverlay.rightPreview.setAlpha(1.0f);
				swipeHintOverlay.rightPreview.clearAnimation();
				if (((FrameLayout.LayoutParams) swipeHintOverlay.rightPreview.getLayoutParams()).width != swipeHintOverlay.collapsedWidth) {
					((FrameLayout.LayoutParams) swipeHintOverlay.rightPreview.getLayoutParams()).width = swipeHintOverlay.collapsedWidth;
					((FrameLayout.LayoutParams) swipeHintOverlay.rightPreview.getLayoutParams()).leftMargin =
							((FrameLayout.LayoutParams) swipeHintOverlay.rightPreview.getLayoutParams()).rightMargin = swipeHintOverlay.layoutMargin;
					swipeHintOverlay.rightPreview.requestLayout();
				}
				swipeHintOverlay.highlightRow.clearAnimation();
			}
		}

		// The sentinels from onTouchDown are restored, activeDirection becomes -1 and the hold
		// message is cancelled, so no hint or follow state outlives the gesture.
		swipeHintOverlay.currentAction = -2;

		swipeHintOverlay.activeDirection = -1;
		swipeHintOverlay.spareIndex = -1;
		swipeHintOverlay.hasDirection = true;

		swipeHintOverlay.followTouch = false;

		swipeHintOverlay.hintShown = false;
		swipeHintOverlay.messageHandler.removeMessages(1);

		swipeHintOverlay.currentIndex = -2;

		swipeHintOverlay.pendingIndex = -1;
		swipeHintOverlay.lastIndex = -1;

		// The hint window is removed only if onDownDelayed created it. The row is released, the
		// container is hidden and removed from the WindowManager, and the icons are detached and
		// their drawables dropped, along with any hintViews.
		if (swipeHintOverlay.container != null) {
			if (swipeHintOverlay.swipeEnabled && swipeHintOverlay.highlightRow != null) {
				swipeHintOverlay.swipeEnabled = false;
				swipeHintOverlay.highlightRow.setPressed(false);
			}
			swipeHintOverlay.container.setVisibility(View.GONE);
			swipeHintOverlay.windowManager.removeView(swipeHintOverlay.container);

			swipeHintOverlay.container.removeView(swipeHintOverlay.mainIcon);
			swipeHintOverlay.container.removeView(swipeHintOverlay.directionIcon);
			swipeHintOverlay.mainIcon.setImageDrawable(null);
			swipeHintOverlay.mainIcon = null;
			swipeHintOverlay.directionIcon.setImageDrawable(null);
			swipeHintOverlay.directionIcon = null;
			if (swipeHintOverlay.hintViews != null) {
				for (View hintView : swipeHintOverlay.hintViews) {
					if (hintView != null) {
						swipeHintOverlay.container.removeView(hintView);
					}
				}
			}

			if (swipeHintOverlay.hintViews != null) {
				for (View hintView : swipeHintOverlay.hintViews) {
					if (hintView != null && ImageView.class.isInstance(hintView)) {
						((ImageView) hintView).setImageDrawable(null);
					}
				}
			}

			swipeHintOverlay.hintViews = null;

			// A null container marks the window as gone, so later moves stop repositioning it.
			swipeHintOverlay.container = null;
		}
	}
}
