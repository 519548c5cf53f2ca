/*
 * Shows a floating hint window over a touch point. While a finger is down, the window holds either
 * a compact indicator or an expanded grid of icons for the actions configured in swipeActions and
 * cornerActions. updateHint is the central entry point: it compares the new state with the last
 * one, builds the grid once (sized by countHintViews), resizes the window through WindowManager
 * and places it with positionWindow. A TouchGestureDetector created in the constructor supplies
 * the swipe direction and the threshold read by positionWindow and animateIcon. HintHandler calls
 * updateHint again with the pending state, switching the window to follow the finger.
 * findTouchedView is a separate screen-coordinate hit test that returns views whose ids are in
 * targetViewIds.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.ButtonConfig;
import app.model.SwipeSettings;

public class SwipeHintOverlay {

    /**
     * Instance of HintHandler, so a message with code 1 posted here replays the pending hint
     * state.
     */
    public final Handler messageHandler;
    public ViewGroup parentView;
    public WindowManager windowManager;
    /**
     * Pixels per dp taken from the application theme; every dp constant in the constructor is
     * multiplied by it and truncated to int.
     */
    public float density;

    /**
     * Window size used while the expanded icon grid is shown; set in the constructor according to
     * rowMode.
     */
    public int hintWidth;
    public int hintHeight;
    public int buttonSize;
    public int iconOffset;
    public int fingerIconSize;

    public int touchOffsetY;
    public int hintOffset;
    /**
     * Window width and height used for the compact indicator, both when idle and when a single
     * action icon is shown.
     */
    public int expandedSize;
    public int collapsedWidth;
    public int fingerPadding;
    public int marginSmall;
    public int innerPadding;

    /**
     * When true, the grid is a larger square and findTouchedView records the row frame and
     * highlight views it passes through.
     */
    public boolean rowMode;

    /**
     * Current window size in pixels; positionWindow reads it to center or clamp the window, so it
     * must be updated before positionWindow is called.
     */
    public int currentWidth;
    public int currentHeight;
    public int smallPadding;
    public int barSize;
    public int edgeMargin;

    public float hintAlpha;
    public int sideMargin;
    public int yOffset;

    /**
     * Distance below which animateIcon fades and narrows the icon, provided no swipe direction has
     * been detected yet.
     */
    public int activationDistance;
    public int themeId;
    public int layoutMargin;
    public int hintGap;
    public int cornerMargin;
    /**
     * When this is 5, countHintViews and the grid builder both skip the up and down swipe hints,
     * and the two must stay in step.
     */
    public int displayMode;

    public boolean showLeftHint = true;
    public boolean showRightHint = true;
    public boolean showUpHint = true;
    public boolean showDownHint = true;
    public boolean showHoldHint = true;
    public boolean showDoubleTapHint = true;
    public boolean showLongPressHint = true;
    public boolean showTapHint = true;
    public boolean showSwipeHint = true;
    public boolean showRowHint = true;
    public boolean showFrameHint = true;
    public boolean showCornerHint = true;
    public boolean showIconHint = true;

    /**
     * mainIcon and directionIcon, together with the two icon layout params, are dereferenced by
     * updateHint without null checks, so they must be assigned before any call that gets past the
     * container checks.
     */
    public ImageView mainIcon;
    public ImageView directionIcon;
    /**
     * Layout params whose gravity updateHint rewrites to move icons to the gesture side or the
     * opposite side; the change is applied by the requestLayout at the end of updateHint.
     */
    public FrameLayout.LayoutParams secondaryIconParams;
    public FrameLayout.LayoutParams primaryIconParams;
    public boolean swipeEnabled;
    public boolean expanded;

    public FrameLayout container;

    /**
     * Passed unchanged to every getActionIcon call when building hint icons.
     */
    public Object hintTag;
    /**
     * Grid of hint views, created only while this is null, so later changes to swipeActions or
     * cornerActions do not rebuild it; its length comes from countHintViews and its order from
     * updateHint.
     */
    public View[] hintViews;
    public int lastIndex;

    public float swipeStartX;
    public float swipeStartY;

    public ButtonConfig cornerActions;
    public SwipeSettings swipeActions;

    public Map<Integer, ButtonConfig> cornerActionCache = new HashMap<Integer, ButtonConfig>();
    /**
     * Last value of the direction-active check in updateHint; part of the change test that lets
     * repeated calls with the same state return early.
     */
    public boolean hasDirection;
    /**
     * When true, positionWindow centers the window on the finger instead of placing it above the
     * touch; HintHandler sets it.
     */
    public boolean followTouch;
    public boolean hintShown;
    /**
     * currentAction and currentIndex hold the last direction and action passed to updateHint, with
     * -1 meaning idle; they are compared on every call to skip redundant updates.
     */
    public int currentAction;

    /**
     * Swipe direction seen on the previous animateIcon call, so the rotation runs only once per
     * direction change.
     */
    public TouchGestureDetector.SwipeDirection lastDirection = TouchGestureDetector.SwipeDirection.None;
    public Drawable hintBackground = null;
    public Drawable hintBackgroundAlt = null;
    public Drawable mainIconBackground = null;
    public Drawable directionBackground = null;
    public boolean hasPrimaryHints = false;
    public boolean hasSecondaryHints = false;
    /**
     * Direction used by HintHandler when replaying the hint; -1 and 17 both make updateHint treat
     * the direction as inactive.
     */
    public int activeDirection;
    /**
     * Display width read once in the constructor and used as the right bound when clamping the
     * window's x position.
     */
    public int screenWidth;
    /**
     * Ids that findTouchedView may return; it must be non-null before findTouchedView is called on
     * a root that contains the point.
     */
    public HashSet<Integer> targetViewIds;
    /**
     * Set by findTouchedView in rowMode when it walks through a ViewGroup with one of the row
     * frame or row highlight ids.
     */
    public View rowFrame;
    public View highlightRow;

    /**
     * Switches for the three independent effects in animateIcon; each one is checked separately on
     * every call.
     */
    public boolean alphaAnimationEnabled = true;
    public boolean widthAnimationEnabled = true;
    public boolean rotationAnimationEnabled = true;

    public ImageView leftPreview;
    public ImageView rightPreview;
    public int spareIndex;
    public int pendingIndex;
    /**
     * Event replayed by HintHandler together with activeDirection and pendingIndex.
     */
    public MotionEvent pendingEvent;
    public int currentIndex;
    public SwipePreviewListener previewListener;
    public TouchGestureDetector gestureDetector;
    /**
     * Touch-down event; positionWindow reads it once the detector reports a swipe direction, so it
     * must be set by then.
     */
    public MotionEvent startEvent;
    public ButtonListener buttonListener;
    public View anchorView;
    public boolean initialized;
    public boolean dragging;
    public boolean touchHandled;
    public boolean hintVisible;
    public boolean showHint;
    public boolean showSwipeActionHint = true;
    public boolean showLongTapHint = true;
    public boolean showButtonHint = true;

    public interface SwipePreviewListener {
        void onSwipePreviewAction(View anchorView, int x, int y, int action, int param,
                                  float startX, float startY, float endX, float endY);
    }

    public interface ButtonListener {
        void onButtonAction(View anchorView, int x, int y, int action, int param);
    }

    /**
     * Handles one message code: 1 switches to finger-following placement and redraws the hint from
     * the pending fields; any other code is only logged.
     */
    public class HintHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                Log.e(HintHandler.class.getSimpleName(), "Unknown message " + msg);
            } else {
                // followTouch is set before updateHint runs so that the positionWindow calls
                // inside it already center the window on pendingEvent.
                followTouch = true;
                updateHint(pendingEvent, activeDirection, pendingIndex, 0);
            }
        }
    }

    /**
     * Converts all dp sizes to pixels, resets the state fields to their idle values of -1, picks
     * the grid size from rowMode and creates the gesture detector. For example, at density 2
     * buttonSize becomes 112 px and expandedSize becomes 192 px.
     */
    public SwipeHintOverlay(ViewGroup parentView, boolean rowMode, int themeId) {
        this.themeId = themeId;
        messageHandler = new HintHandler();
        this.parentView = parentView;
        initialized = true;
        windowManager = (WindowManager) this.parentView.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Each size below is a dp value times density, truncated by the int cast; for example,
        // 2.625 times 2 gives 5.25, stored as 5.
        density = myApplication.defaultTheme.density;
        buttonSize = (int) (56 * density);
        marginSmall = (int) (2 * density);
        innerPadding = (int) (4 * density);
        fingerIconSize = (int) (26 * density);
        iconOffset = (int) (58 * density);
        fingerPadding = (int) (4 * density);
        cornerMargin = (int) (4 * density);
        expandedSize = (int) (96 * density);
        // The window starts at the compact size that the idle state of updateHint restores.
        currentWidth = expandedSize;
        currentHeight = expandedSize;
        touchOffsetY = (int) (54 * density);
        barSize = (int) (56 * density);
        edgeMargin = (int) (4 * density);
        sideMargin = (int) (4 * density);
        collapsedWidth = buttonSize;
        layoutMargin = (int) (4 * density);
        // Width at which an icon counts as fully grown; at density 2 this is 8 times 2 plus 112,
        // which is 128 px.
        activationDistance = layoutMargin * 2 + buttonSize;
        hintOffset = (int) (28 * density);
        hintGap = (int) (6 * density);
        smallPadding = (int) (2 * density);
        hasDirection = true;
        followTouch = false;
        hintShown = false;
        currentAction = -1;
        activeDirection = -1;
        spareIndex = -1;
        currentIndex = -1;
        pendingIndex = -1;
        lastIndex = -1;

        // Only the width is kept; it limits how far right positionWindow may place the window.
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        display.getHeight();
        // The grid is 272 by 272 dp in rowMode and 120 by 174 dp otherwise, so at density 2 the
        // row grid is 544 px square.
        if (rowMode) {
            this.rowMode = true;
            hintWidth = (int) (272 * density);
            hintHeight = (int) (272 * density);
        } else {
            this.rowMode = false;
            hintWidth = (int) (120 * density);
            hintHeight = (int) (174 * density);
        }

        // Created last so that the SwipeGestureListener bound to this overlay sees fully set
        // fields; its second flag is the opposite of rowMode.
        gestureDetector = new TouchGestureDetector(false, !rowMode, 1, false, this.parentView.getContext(), new SwipeGestureListener(this));
    }

    /**
     * Moves the hint between three states: idle when direction is -1, the full icon grid when no
     * direction is active and param is 0, and otherwise a single action icon with a gesture
     * marker. It returns early when the container is not attached or when direction, action and
     * the direction-active flag all match the previous call, so calling it on every move event
     * only does work on real changes.
     */
    public final void updateHint(MotionEvent event, int direction, int action, int param) {
        // Without layout params the container has not been added as a window, so there is nothing
        // to resize or move yet.
        if (container == null) return;
        if (container.getLayoutParams() == null) return;

        // A direction counts as active only while the detector is preparing a tap and
        // activeDirection is a real value, that is not negative and not 17.
        boolean dirActive = gestureDetector.inTapPreparation && activeDirection >= 0 && activeDirection != 17;
        // Change test: if the direction, the action and the active flag are all unchanged, the
        // window already shows this state.
        if (!(currentAction != direction || currentIndex != action || hasDirection != dirActive)) return;

        hasDirection = dirActive;
        currentAction = direction;
        currentIndex = action;

        // Idle state: the plain idle icon is shown with no background, and the window shrinks back
        // to the compact size if the grid was ever built.
        if (direction == -1) {
            hintShown = false;

            mainIcon.setImageDrawable(myApplication.defaultTheme.touchIcons.getIdleIcon());
            mainIcon.setBackgroundDrawable(null);
            directionIcon.setVisibility(View.GONE);
            container.setBackgroundDrawable(null);
            // Resizing and hiding are done only when a grid exists; otherwise the window never
            // grew and the grid views do not exist.
            if (hintViews != null && hintViews.length > 0) {
                currentWidth = currentHeight = expandedSize;
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
                lp.width = currentWidth;
                lp.height = currentHeight;
                // Repositioning is needed after the size change because the window offset depends
                // on currentWidth and currentHeight.
                positionWindow(lp, event);
                windowManager.updateViewLayout(container, lp);
                if (mainIcon.getVisibility() != View.VISIBLE) mainIcon.setVisibility(View.VISIBLE);
                for (View hintView : hintViews) {
                    if (hintView != null) {
                        if (hintView.getVisibility() == View.VISIBLE) hintView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Any direction other than -1 shows either the grid or a single action icon.
            hintShown = true;
            Drawable background = null;
            // Grid mode applies when no direction is active and param is 0; any other combination
            // falls through to the single action icon.
            if (!dirActive && param == 0) {
                directionIcon.setVisibility(View.GONE);
                // Show icons
                if (hintViews == null) {
                    Context context = parentView.getContext();

                    // The array length must equal the number of views added below, slot for slot.
                    // For example, with left and right swipes set, displayMode 5, and a click and
                    // a long tap set on corners, the length is 4 plus 4 plus 1 divider, which is
                    // 9.
                    hintViews = new View[countHintViews()];

                    if (hintViews.length != 0) {
                        int index = 0;

                        int primaryPadding = 0;
                        // When corner hints exist, the swipe hints are raised by this amount to
                        // leave room for the corner row. At density 2 it is 8 plus 116 plus 112,
                        // which is 236 px; left and right icons are raised by half of it.
                        if (hasSecondaryHints) primaryPadding = marginSmall * 2 + iconOffset + buttonSize;
                        if (swipeActions != null) {
                            // Each configured swipe direction adds two views: an action icon with
                            // an oval background and a finger gesture icon iconOffset inward from
                            // the same edge.
                            if (swipeActions.onSwipeLeft[0] != 17) {
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[0]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                        4, 0, false, swipeActions.onSwipeLeft[0], swipeActions.onSwipeLeftNotAvailable[0], true, hintTag));
                                // The action icon is buttonSize square and vertically centered on
                                // the left edge, so the bottom margin is the only thing that lifts
                                // it.
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                par.setMargins(marginSmall, marginSmall, marginSmall, marginSmall + primaryPadding / 2);
                                hintViews[index-1].setBackgroundDrawable(this.getHintBackground());
                                hintViews[index-1].setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);

                                // The finger icon uses a fixed drawable tinted with the theme's
                                // hint icon color, replacing any earlier filter.
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_swipe_left_white_24dp);
                                ((ImageView) hintViews[index - 1]).clearColorFilter();
                                ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                // The left margin of iconOffset places the finger icon just inside
                                // the action icon, which is buttonSize plus a small margin wide.
                                par.setMargins(iconOffset, 0, 0, primaryPadding / 2);
                                hintViews[index-1].setBackgroundDrawable(this.getHintBackgroundAlt());
                                hintViews[index-1].setPadding(fingerPadding, fingerPadding, fingerPadding, fingerPadding);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);
                            }
                            if (swipeActions.onSwipeRight[0] != 17) {
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                        4, 0, false, swipeActions.onSwipeRight[0], swipeActions.onSwipeRightNotAvailable[0], true, hintTag));
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                par.setMargins(marginSmall, marginSmall, marginSmall, marginSmall + primaryPadding / 2);
                                hintViews[index-1].setBackgroundDrawable(this.getHintBackground());
                                hintViews[index-1].setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);

                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_swipe_right_white_24dp);
                                ((ImageView) hintViews[index - 1]).clearColorFilter();
                                ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                // Mirrors the left-hand layout with a right margin.
                                par.setMargins(0, 0, iconOffset, primaryPadding / 2);
                                hintViews[index-1].setBackgroundDrawable(this.getHintBackgroundAlt());
                                hintViews[index-1].setPadding(fingerPadding, fingerPadding, fingerPadding, fingerPadding);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);
                            }
                            // up and down hints are not shown in display mode 5
                            if (displayMode != 5) {
                                if (swipeActions.onSwipeUp[0] != 17) {
                                    hintViews[index++] = new ImageView(context);
                                    ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                            4, 0, false, swipeActions.onSwipeUp[0], swipeActions.onSwipeUpNotAvailable[0], true, hintTag));
                                    FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                    par.setMargins(marginSmall, marginSmall, marginSmall, marginSmall);
                                    hintViews[index-1].setBackgroundDrawable(this.getHintBackground());
                                    hintViews[index-1].setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                                    hintViews[index-1].setVisibility(View.GONE);
                                    container.addView(hintViews[index-1], par);

                                    hintViews[index++] = new ImageView(context);
                                    ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_swipe_up_white_24dp);
                                    ((ImageView) hintViews[index - 1]).clearColorFilter();
                                    ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                    par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                    par.setMargins(0, iconOffset, 0, 0);
                                    hintViews[index-1].setBackgroundDrawable(this.getHintBackgroundAlt());
                                    hintViews[index-1].setPadding(fingerPadding, fingerPadding, fingerPadding, fingerPadding);
                                    hintViews[index-1].setVisibility(View.GONE);
                                    container.addView(hintViews[index-1], par);
                                }
                                if (swipeActions.onSwipeDown[0] != 17) {
                                    hintViews[index++] = new ImageView(context);
                                    ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                            4, 0, false, swipeActions.onSwipeDown[0], swipeActions.onSwipeDownNotAvailable[0], true, hintTag));
                                    FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    // The down icon sits at the bottom, so the whole
                                    // primaryPadding is added to clear the corner row, not half of
                                    // it as for the side icons.
                                    par.setMargins(marginSmall, marginSmall, marginSmall, marginSmall + primaryPadding);
                                    hintViews[index-1].setBackgroundDrawable(this.getHintBackground());
                                    hintViews[index-1].setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
                                    hintViews[index-1].setVisibility(View.GONE);
                                    container.addView(hintViews[index-1], par);

                                    hintViews[index++] = new ImageView(context);
                                    ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_swipe_down_white_24dp);
                                    ((ImageView) hintViews[index - 1]).clearColorFilter();
                                    ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                    par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    // The bottom finger icon is offset by the same extra padding
                                    // so it stays just above its action icon.
                                    par.setMargins(0, 0, 0, iconOffset + primaryPadding);
                                    hintViews[index-1].setBackgroundDrawable(this.getHintBackgroundAlt());
                                    hintViews[index-1].setPadding(fingerPadding, fingerPadding, fingerPadding, fingerPadding);
                                    hintViews[index-1].setVisibility(View.GONE);
                                    container.addView(hintViews[index-1], par);
                                }
                            }
                        }

                        // corner hints
                        if (cornerActions != null && (cornerActions.onLongTapActions[0] != 17 || cornerActions.onDoubleTapActions[0] != 17)) {
                            // The corner block is entered only when a long tap or a double tap is
                            // set, so a click action on its own never produces corner hints.
                            if (cornerActions.onClickActions[0] != 17) {
                                // When showAction is false, both action arguments come from
                                // defaults[0] and the flag passed to getActionIcon is true.
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                        4, 0, cornerActions.showAction == false,
                                        cornerActions.showAction?cornerActions.onClickActions[0]:cornerActions.defaults[0], cornerActions.showAction?cornerActions.onClickNaActions[0]:cornerActions.defaults[0],
                                        true, hintTag));
                                // Corner action icons have no background; click sits bottom-left,
                                // long tap bottom-right, double tap bottom-center, each raised by
                                // iconOffset above its finger icon.
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.BOTTOM);
                                par.setMargins(marginSmall, marginSmall, marginSmall, iconOffset);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);

                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_click_white_24dp);
                                ((ImageView) hintViews[index - 1]).clearColorFilter();
                                ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.LEFT | Gravity.BOTTOM);
                                // Finger icons for corners sit cornerMargin in from the corner
                                // they belong to.
                                par.setMargins(cornerMargin, 0, 0, cornerMargin);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);
                            }

                            if (cornerActions.onLongTapActions[0] != 17) {
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                        4, 0, false, cornerActions.onLongTapActions[0], cornerActions.onLongTapNaActions[0], true, hintTag));
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.RIGHT | Gravity.BOTTOM);
                                par.setMargins(marginSmall, marginSmall, marginSmall, iconOffset);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);

                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_longpress_white_24dp);
                                ((ImageView) hintViews[index - 1]).clearColorFilter();
                                ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.RIGHT | Gravity.BOTTOM);
                                par.setMargins(0, 0, cornerMargin, cornerMargin);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);
                            }
                            if (cornerActions.onDoubleTapActions[0] != 17) {
                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index-1]).setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, context,
                                        4, 0, false, cornerActions.onDoubleTapActions[0], cornerActions.onDoubleTapNaActions[0], true, hintTag));
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                par.setMargins(marginSmall, marginSmall, marginSmall, iconOffset);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);

                                hintViews[index++] = new ImageView(context);
                                ((ImageView) hintViews[index - 1]).setImageResource(R.drawable.ic_finger_dblclick_white_24dp);
                                ((ImageView) hintViews[index - 1]).clearColorFilter();
                                ((ImageView) hintViews[index - 1]).setColorFilter(myApplication.defaultTheme.hintIconColor);
                                par = new FrameLayout.LayoutParams(fingerIconSize, fingerIconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                par.setMargins(0, 0, 0, cornerMargin);
                                hintViews[index-1].setVisibility(View.GONE);
                                container.addView(hintViews[index-1], par);
                            }
                            if (swipeActions != null) {
                                // The divider fills the last slot without moving index, matching
                                // the single extra slot counted in countHintViews.
                                hintViews[index] = new View(context);
                                hintViews[index].setBackgroundColor(myApplication.defaultTheme.hintStrokeColor);
                                // A one-pixel line in the stroke color spanning the grid width
                                // between the small margins, placed primaryPadding minus
                                // marginSmall above the bottom, between the swipe and corner rows.
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(hintWidth - 2 * marginSmall, 1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                par.setMargins(marginSmall, 0, marginSmall, primaryPadding - marginSmall);
                                hintViews[index].setVisibility(View.GONE);
                                container.addView(hintViews[index], par);
                            }
                        }
                    }
                }
                // When any hint exists, the window grows to the grid size and every hint view is
                // made visible while the main icon is hidden.
                if (hintViews.length > 0) {
                    currentWidth = hintWidth;
                    currentHeight = hintHeight;
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
                    lp.width = currentWidth;
                    lp.height = currentHeight;
                    positionWindow(lp, event);
                    windowManager.updateViewLayout(container, lp);
                    mainIcon.setVisibility(View.GONE);
                    for (View hintView : hintViews) {
                        if (hintView != null) {
                            if (hintView.getVisibility() != View.VISIBLE) hintView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With no configured hints, only an empty finger icon is centered in the
                    // compact window.
                    mainIcon.setImageResource(R.drawable.ic_finger_empty_white_24dp);
                    mainIcon.setBackgroundDrawable(null);
                    secondaryIconParams.gravity = Gravity.CENTER;
                    InsetDrawable frameBackground = myApplication.defaultTheme.hintFrameBackground;
                    // A new drawable is made from the theme frame's constant state, so the
                    // container does not hold the theme's own instance; a null theme frame leaves
                    // the window with no background.
                    background = frameBackground == null ? null : (InsetDrawable) frameBackground.getConstantState().newDrawable();
                }
            } else {
                // Single-icon mode: the main icon shows the action for the stored direction and
                // action values.
                mainIcon.setImageDrawable(myApplication.defaultTheme.getActionIcon(themeId, parentView.getContext(), 4,
                        0, false, currentAction, currentIndex, true, hintTag));

                // The oval background is built once and reused; it is kept apart from
                // directionBackground, which the container uses.
                if (mainIconBackground == null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(myApplication.defaultTheme.hintFillColor);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(1, myApplication.defaultTheme.hintStrokeColor);
                    mainIconBackground = gd;
                }
                mainIcon.setBackgroundDrawable(mainIconBackground);

                // hasDirection was just set from dirActive, so this branch runs when param is
                // nonzero and no direction is active; it shows the gesture marker and collapses
                // any visible grid.
                if (!hasDirection) {
                    if (directionIcon.getVisibility() != View.VISIBLE) {
                        directionIcon.setVisibility(View.VISIBLE);
                    }

                    // The same collapse as in the idle state, so the window switches from grid
                    // size to compact size before the single icon is drawn.
                    if (hintViews != null && hintViews.length > 0) {
                        currentWidth = currentHeight = expandedSize;
                        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
                        lp.width = currentWidth;
                        lp.height = currentHeight;
                        positionWindow(lp, event);
                        windowManager.updateViewLayout(container, lp);
                        if (mainIcon.getVisibility() != View.VISIBLE)
                            mainIcon.setVisibility(View.VISIBLE);
                        for (View hintView : hintViews) {
                            if (hintView != null) {
                                if (hintView.getVisibility() == View.VISIBLE)
                                    hintView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // 0 long press, 1 left, 2 right, 3 up, 4 down
                switch (param) {
                    // Values of param outside 0 to 4 leave the marker image and both gravities as
                    // they were on the previous call.
                    case 0:
                        directionIcon.setImageResource(R.drawable.ic_finger_longpress_white_24dp);
                        secondaryIconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        primaryIconParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 1:
                        directionIcon.setImageResource(R.drawable.ic_finger_swipe_left_white_24dp);
                        secondaryIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        primaryIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        break;
                    case 2:
                        directionIcon.setImageResource(R.drawable.ic_finger_swipe_right_white_24dp);
                        secondaryIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        primaryIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        break;
                    case 3:
                        directionIcon.setImageResource(R.drawable.ic_finger_swipe_up_white_24dp);
                        secondaryIconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        primaryIconParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case 4:
                        directionIcon.setImageResource(R.drawable.ic_finger_swipe_down_white_24dp);
                        secondaryIconParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        primaryIconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                }
                // The container's background for single-icon mode, built once and reused by later
                // calls.
                if (directionBackground == null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(myApplication.defaultTheme.hintFillColor);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(1, myApplication.defaultTheme.hintStrokeColor);
                    directionBackground = gd;
                }
                background = directionBackground;
            }
            // requestLayout is needed so the gravity changes made through the layout params above
            // take effect.
            container.setBackgroundDrawable(background);
            container.requestLayout();
        }
    }

    /**
     * Fills in the window's screen position from raw event coordinates and currentWidth and
     * currentHeight. Following the finger centers the window on it. Otherwise the window sits
     * above the touch, flips below it near the top edge, and is clamped horizontally.
     */
    public final void positionWindow(WindowManager.LayoutParams lp, MotionEvent event) {
        if (followTouch) {
            // For example, a 192 px window with the finger at raw x 500 gets x 500 minus 96, which
            // is 404.
            lp.x = (int) event.getRawX() - currentWidth / 2;
            lp.y = (int) event.getRawY() - currentHeight / 2;
        } else {
            // A negative offset puts the window's bottom touchOffsetY above the finger; at density
            // 2 with a 192 px window this is minus 108 minus 192, which is minus 300.
            yOffset = -touchOffsetY - currentHeight;
            int offset = 0;
            // During a left or right swipe the window tracks the finger horizontally but stays on
            // the starting row; during any other detected swipe it stays on the starting column
            // and tracks vertically.
            if (gestureDetector.hasSwipeDirection()) {
                if (gestureDetector.swipeDirection == TouchGestureDetector.SwipeDirection.LR
                        || gestureDetector.swipeDirection == TouchGestureDetector.SwipeDirection.RL) {
                    lp.x = offset + (int) event.getRawX();
                    lp.y = (int) startEvent.getRawY() + yOffset;
                    offset = 1;
                } else {
                    lp.x = offset + (int) startEvent.getRawX();
                    lp.y = (int) event.getRawY() + yOffset;
                }
            } else {
                lp.x = offset + (int) event.getRawX();
                lp.y = (int) event.getRawY() + yOffset;
            }
            // Too close to the top, so the window moves below the finger instead. For example, a
            // touch at y 250 gives 250 minus 300, which is minus 50, so y becomes 250 plus 108,
            // which is 358. After a horizontal swipe the start row is used.
            if (lp.y < edgeMargin) {
                lp.y = (int) (offset != 0 ? startEvent : event).getRawY() + touchOffsetY;
            }
            // x is kept between edgeMargin and the screen width minus the window width minus
            // edgeMargin; the bottom edge is not checked.
            if (lp.x < edgeMargin) {
                lp.x = edgeMargin;
            } else {
                int limitRight = screenWidth - currentWidth - edgeMargin;
                if (lp.x > limitRight) {
                    lp.x = limitRight;
                }
            }
        }
    }

    /**
     * Animates a hint icon while the finger moves distance pixels. Below activationDistance and
     * before any swipe direction, the icon fades and narrows with the distance; otherwise it is
     * restored to full alpha and collapsedWidth. Each time the detector's direction changes, the
     * icon spins once.
     */
    public final void animateIcon(ImageView icon, boolean animateScale, int distance) {
        TouchGestureDetector.SwipeDirection direction = TouchGestureDetector.SwipeDirection.None;
        if (alphaAnimationEnabled) {
            // Alpha grows linearly from 0.2; for example, if swipeThreshold were 128, a distance
            // of 64 would give 0.5 times 0.4 plus 0.2, which is 0.4.
            if (distance < activationDistance && !gestureDetector.hasSwipeDirection()) {
                icon.setAlpha((float) distance / gestureDetector.swipeThreshold * 0.4f + 0.2f);
            } else if (icon.getAlpha() != 1) {
                icon.setAlpha(1);
            }
        }
        if (widthAnimationEnabled) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            if (distance < activationDistance && !gestureDetector.hasSwipeDirection()) {
                // Integer division means slide is 0 once distance exceeds layoutMargin, so the
                // icon is simply distance pixels wide with no side margins; at 64 px it is 64
                // wide.
                int slide = layoutMargin / distance;
                params.width = distance - 2 * slide;
                params.leftMargin = params.rightMargin = slide;
                icon.requestLayout();
            } else if (params.width != collapsedWidth) {
                params.width = collapsedWidth;
                params.rightMargin = params.leftMargin = layoutMargin;
                icon.requestLayout();
            }
        }
        // The spin starts only when the detected direction differs from the last one, so it is not
        // restarted on every move event.
        if (rotationAnimationEnabled && lastDirection != gestureDetector.swipeDirection) {
            float fromAngle;
            float toAngle;
            // The local direction is always None, so the spin runs backwards when animateScale
            // matches "no direction yet" and forwards otherwise.
            if (animateScale && gestureDetector.swipeDirection == direction || !animateScale && gestureDetector.swipeDirection != direction) {
                fromAngle = 360.0f;
                toAngle = 0.0f;
            } else {
                fromAngle = 0.0f;
                toAngle = 360.0f;
            }
            // Pivot types of 1 are Animation.RELATIVE_TO_SELF, so the icon spins about its own
            // center for 250 ms.
            Animation anim = new RotateAnimation(fromAngle, toAngle, 1, 0.5f, 1, 0.5f);
            anim.setDuration(250L);
            icon.startAnimation(anim);
            lastDirection = gestureDetector.swipeDirection;
        }
    }

    /**
     * Counts the views the grid builder in updateHint will create, two per configured hint plus
     * one divider, and sets hasPrimaryHints and hasSecondaryHints as it goes. Any change to the
     * builder's conditions must be repeated here, or the array will be too short or leave null
     * slots.
     */
    public final int countHintViews() {
        hasPrimaryHints = false;
        hasSecondaryHints = false;
        int count = 0;
        // action id 17 marks an unassigned action
        if (swipeActions != null) {
            if (swipeActions.onSwipeLeft[0] != 17) count += 2;
            if (swipeActions.onSwipeRight[0] != 17) count += 2;
            if (displayMode != 5) {
                if (swipeActions.onSwipeUp[0] != 17) count += 2;
                if (swipeActions.onSwipeDown[0] != 17) count += 2;
            }
            // hasPrimaryHints is true only when at least one swipe hint counts; with displayMode 5
            // only left and right can add to it.
            if (count > 0) hasPrimaryHints = true;
        }
        // The same entry condition as the corner block in updateHint: a long tap or a double tap
        // must be set.
        if (cornerActions != null && (cornerActions.onLongTapActions[0] != 17 || cornerActions.onDoubleTapActions[0] != 17)) {
            int corner = count;
            if (cornerActions.onClickActions[0] != 17) corner += 2;
            if (cornerActions.onLongTapActions[0] != 17) corner += 2;
            if (cornerActions.onDoubleTapActions[0] != 17) corner += 2;
            if (swipeActions != null) ++corner; // divider line between swipe and corner hints
            // hasSecondaryHints is read when building the grid to reserve room for the corner row
            // through primaryPadding.
            if (corner > count) hasSecondaryHints = true;
            count = corner;
        }
        return count;
    }

    /**
     * Builds the oval fill and stroke background on the first call and returns that same instance
     * to every later caller, so all swipe action icons share it.
     */
    public Drawable getHintBackground() {
        if (hintBackground == null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(myApplication.defaultTheme.hintFillColor);
            gd.setShape(GradientDrawable.OVAL);
            gd.setStroke(1, myApplication.defaultTheme.hintStrokeColor);
            hintBackground = gd;
        }
        return hintBackground;
    }

    /**
     * Hit test in screen coordinates: returns the deepest visible view under point x and y whose
     * id is in targetViewIds, or null. Only ViewGroup roots are searched; any other root gives
     * null.
     */
    public final View findTouchedView(View root, int x, int y) {
        Rect bounds = new Rect();
        int[] loc = new int[2];
        if (ViewGroup.class.isInstance(root)) {
            // The row views are recorded for every ViewGroup visited that has these ids, before
            // the bounds check, so they may be set even when the point is outside them.
            if (rowMode) {
                int id = root.getId();
                if (id == R.id.mainListViewRowHighligh || id == R.id.mlec_expanded_item_layout_row) {
                    highlightRow = root;
                }
                if (id == R.id.mainListViewRowFrame || id == R.id.mlec_expanded_item_layout_frame) {
                    rowFrame = root;
                }
            }
            // Bounds come from getLocationOnScreen, so x and y must be raw screen coordinates, not
            // view-local ones.
            root.getLocationOnScreen(loc);
            bounds.set(loc[0], loc[1], loc[0] + root.getWidth(), loc[1] + root.getHeight());
            ViewGroup group = (ViewGroup) root;
            if (bounds.contains(x, y)) {
                int count = group.getChildCount();
                int i = 0;
                int step = 1;
                // FrameLayout children are searched from last to first, since later children draw
                // on top; -1 then serves as the end marker for the loop.
                if (FrameLayout.class.isInstance(root)) {
                    i = count - 1;
                    step = -1;
                    count = -1;
                }
                for (; i != count; i += step) {
                    View child = group.getChildAt(i);
                    // Hidden and gone children can never be hit.
                    if (child.getVisibility() != View.VISIBLE) continue;
                    child.getLocationOnScreen(loc);
                    bounds.set(loc[0], loc[1], loc[0] + child.getWidth(), loc[1] + child.getHeight());
                    // Only the first visible child containing the point is examined; a nested
                    // match wins, then the child itself if its id is a target.
                    if (bounds.contains(x, y)) {
                        if (ViewGroup.class.isInstance(child)) {
                            View touched = findTouchedView(child, x, y);
                            if (touched != null) return touched;
                            if (targetViewIds.contains(child.getId())) return child;
                        } else {
                            if (targetViewIds.contains(child.getId())) return child;
                        }
                        // Overlapping siblings after the first hit are never tried, even when the
                        // hit child has no target inside it.
                        break;
                    }
                }
                // When no child matched, the root itself is returned only if its own id is a
                // target.
                if (!targetViewIds.contains(root.getId())) return null;
                return root;
            }
        }
        return null;
    }

    /**
     * Same lazy, shared oval as getHintBackground but cached separately, so finger icons share an
     * instance apart from the one used by action icons.
     */
    public Drawable getHintBackgroundAlt() {
        if (hintBackgroundAlt == null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(myApplication.defaultTheme.hintFillColor);
            gd.setShape(GradientDrawable.OVAL);
            gd.setStroke(1, myApplication.defaultTheme.hintStrokeColor);
            hintBackgroundAlt = gd;
        }
        return hintBackgroundAlt;
    }
}
