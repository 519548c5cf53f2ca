/*
 * Turns a stream of MotionEvents into taps, double taps, press feedback, long presses and
 * directional swipes, reported to a GestureListener that must also implement DoubleTapListener.
 * onTouchEvent updates shared state fields on each event and posts timed messages to the inner
 * GestureHandler. The handler later fires onDownDelayed, onShowPress, onLongPress or a single-tap
 * confirmation, unless a move, pointer change, up or cancel removes the message first. Once a move
 * passes the scroll slop, tap tracking ends and movement is classified into a SwipeDirection,
 * which ACTION_UP reports through onSwipe with VelocityTracker velocities. Pixel edges from
 * updateEdges decide whether a swipe counts as started at a screen edge. The static dp values are
 * shared by every instance, and the constructor rewrites edgeSizeDp.
 */
package ru.lanlaren.acontactnext.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import ru.lanlaren.acontactnext.myApplication;

public class TouchGestureDetector {
    // Swipe threshold and screen edge margins, in dp
    public static int edgeSizeDp = 96;
    /**
     * Static, so a change affects every instance at its next updateEdges call; for example 32 dp
     * at density 2.0 gives a leftEdge of 64 px.
     */
    public static int leftMarginDp = 32;
    public static int rightMarginDp = 32;
    public static int bottomMarginDp = 16;

    /**
     * LR, RL, TB and BT are plain swipes, and ELR, ERL and EBT replace LR, RL and BT when the down
     * landed inside the matching edge zone; TB never gets an edge variant below, and None means no
     * threshold has been passed yet.
     */
    public enum SwipeDirection {
        LR,
        RL,
        TB,
        BT,
        ELR,
        ERL,
        EBT,
        None
    }

    /**
     * Reset to None on ACTION_DOWN and ACTION_CANCEL; ACTION_UP passes it to onSwipe only when it
     * is not None.
     */
    public SwipeDirection swipeDirection = SwipeDirection.None;

    public static interface GestureListener {
        public void onSwipeEnd(MotionEvent e);
        public void onTouchDown(MotionEvent e);
        public boolean onMoveTracked(MotionEvent e);
        public void onDownDelayed(MotionEvent e);
        public void onSwipe(MotionEvent e2, SwipeDirection direction, float velocityX, float velocityY);
        public void onLongPress(MotionEvent e);
        public void onShowPress(MotionEvent e);
        public boolean onSingleTapUp(MotionEvent e);
    }
    /**
     * shouldTrackDoubleTap is asked on every down and decides whether the 300 ms TAP message and
     * second-tap check run for that touch.
     */
    public static interface DoubleTapListener {
        public boolean shouldTrackDoubleTap(MotionEvent e);

        public boolean onDoubleTap(MotionEvent e);
        public boolean onDoubleTapEvent(MotionEvent e);

        public boolean onSingleTapConfirmed(MotionEvent event);
    }

    /**
     * Supplies empty defaults only for onDoubleTapEvent and onShowPress; subclasses still
     * implement every other callback of both interfaces.
     */
    public abstract static class SimpleGestureListener implements GestureListener, DoubleTapListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }
    }

    /** Time to wait for a possible double tap, and discard single tap */
    private static final long DOUBLE_TAP_TIMEOUT = 300;
    /** Minimal time between the previous up event and a second tap */
    private static final long DOUBLE_TAP_MIN_TIME = 40;
    /**
     * SHOW_PRESS and DOWN_DELAYED are posted for downTime + 100 ms, and LONG_PRESS for downTime +
     * 100 + 500 = downTime + 600 ms.
     */
    private static final long SINGLE_TAP_TIMEOUT = 100;
    /** Time to wait before deciding to trigger long press action */
    private static final long LONG_PRESS_TIMEOUT = 500;

    /** Message types for {@link #handler} */
    private static final int DOWN_DELAYED = 4;
    /**
     * These codes are the only ones posted, so GestureHandler throws on any other value.
     */
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

    /** Whether moves are still tracked for swipe detection */
    public boolean fireMoveTrackedEvent;

    /** Whether a long press is scheduled on touch down */
    public boolean showPressEnabled;

    /**
     * The minimal fling velocity
     */
    public int minFlingVelocity;

    /**
     * Cap passed to computeCurrentVelocity with a 1000 ms unit, so velocities are in pixels per
     * second.
     */
    public int maxFlingVelocity;

    /**
     * Pixels a finger must travel along an axis before a swipe direction is set; with a context it
     * is edgeSizeDp times density, for example 72 dp at density 3.0 gives 216 px.
     */
    public int swipeThreshold;

    /**
     * Pixels of movement that mark a touch as moved without yet setting a direction, for example
     * 10 dp at density 2.0 gives 20 px.
     */
    public int tapSlop;

    /**
     * Read only at ACTION_UP: outside horizontalOnly mode, a single tap is reported only while
     * this is zero.
     */
    public int pendingTapCount;

    /**
     * Squared distances a finger must travel before a tap is no longer possible
     */
    public int scrollSlopSquare, tapSlopSquare;

    /**
     * Obtained lazily at the start of onTouchEvent, then recycled and set to null on ACTION_UP and
     * in cancel, so each gesture gets a fresh tracker.
     */
    public VelocityTracker velocityTracker;

    /**
     * Set by casting the listener, so construction throws ClassCastException if the listener does
     * not also implement DoubleTapListener.
     */
    public DoubleTapListener doubleTapListener;

    /**
     * Squared maximum distance between the first and second down of a double tap, compared without
     * a square root.
     */
    public int doubleTapSlopSquare;

    /**
     * The last tracked focus point
     */
    public float lastFocusX, lastFocusY;

    /**
     * The focus point at touch down
     */
    public float downFocusX, downFocusY;

    /**
     * Updated only on down and pointer changes, never on moves, so rawDX and rawDY in ACTION_MOVE
     * are the total raw displacement since then, not per-event deltas.
     */
    public float rawPrevX, rawPrevY;

    /**
     * The last down event
     */
    public MotionEvent currentDownEvent;

    /**
     * The last up event
     */
    public MotionEvent previousUpEvent;

    /**
     * Set when a second tap is confirmed; moves and the final up then go to onDoubleTapEvent
     * instead of tap or swipe handling.
     */
    public boolean doubleTapInProgress;

    /**
     * Set when the TAP message fires while the finger is still down; the following up then calls
     * onSingleTapConfirmed right after onSingleTapUp.
     */
    public boolean singleTapPending;

    /**
     * Set by the LONG_PRESS message; while true, moves return early and the up skips tap and swipe
     * reporting.
     */
    public boolean inLongPress;

    /**
     * True from down until a move passes the scroll slop or a second pointer lands; swipe
     * classification runs only after it turns false.
     */
    public boolean inTapPreparation;

    /**
     * Cleared once a move passes the tap slop; the next down can count as a double tap only if it
     * is still true then.
     */
    public boolean inDoubleTapPreparation;

    /**
     * True between ACTION_DOWN and ACTION_UP or cancel; the TAP handler uses it to confirm now or
     * defer until the finger lifts.
     */
    public boolean downInProgress;

    /**
     * Flag indicating a started multi-touch scroll
     */
    public boolean isScrollStarted;

    /**
     * Flag indicating a vertical swipe
     */
    public boolean isVerticalScroll;

    /**
     * Reset only on ACTION_DOWN and set once movement passes tapSlop or swipeThreshold.
     */
    public boolean hasMoved;

    /**
     * Read only outside horizontalOnly mode, where it makes a captured horizontal move set
     * isScrollStarted so later moves stay in the captured branch.
     */
    public boolean multiTouchScroll = false;

    /**
     * In horizontalOnly mode, lets a vertical focus movement beyond tapSlop set a vertical
     * direction before the full swipeThreshold is reached.
     */
    public boolean verticalSwipeAllowed = false;

    public boolean leftSwipeEnabled = false;

    public boolean rightSwipeEnabled = false;

    /**
     * True while leftSwipeEnabled holds and the focus is right of its down point (dx < 0), the
     * same case that yields LR or ELR.
     */
    public boolean leftSwipeActive;

    public boolean rightSwipeActive;

    /**
     * In this mode edgeSizeDp becomes 48 instead of 72, and a vertical abort outside
     * horizontalOnly mode calls onSwipeEnd at once.
     */
    private static final int GESTURE_MODE_SIMPLE = 0;

    /**
     * These three flags are set on down only when swTouchEdges is true; otherwise they keep their
     * earlier values, which start out false.
     */
    public boolean swipeStartedLeftEdge = false;

    public boolean swipeStartedRightEdge = false;

    public boolean swipeStartedBottomEdge = false;

    public boolean swTouchEdges;

    /**
     * Chooses the horizontalOnly classification branch in ACTION_MOVE, blocks multiTouchScroll in
     * the constructor and lets single taps ignore pendingTapCount.
     */
    public boolean horizontalOnly;

    public final GestureListener listener;

    /**
     * A GestureHandler built with the no-argument Handler constructor, so it runs on the Looper of
     * the thread that builds the detector.
     */
    public final Handler handler;

    public boolean isStartedFromEdge() {
        return swipeStartedLeftEdge || swipeStartedRightEdge || swipeStartedBottomEdge;
    }

    /**
     * True once a move has been captured as a swipe, either through multi-touch scroll or an
     * active left or right swipe.
     */
    public boolean isScrolling() {
        return isScrollStarted || leftSwipeActive || rightSwipeActive;
    }

    public boolean hasSwipeDirection() {
        return swipeDirection != SwipeDirection.None;
    }

    /**
     * Values in dp, scaled by density when a context is given and used directly as pixels when it
     * is null.
     */
    private static final float DEF_TAP_SLOP = 10.0f;
    private static final float DEF_SCROLL_SLOP = 20.0f;
    private static final float DEF_DOUBLETAP_SLOP = 100.0f;

    /**
     * Creates a gesture detector with the supplied listener.
     * The listener must also implement {@link DoubleTapListener}.
     *
     * @param listener the listener invoked for all the callbacks.
     * @param swTouchEdges whether to detect swipes started at the screen edges
     */
    public TouchGestureDetector(boolean swTouchEdges, boolean horizontalOnly, int gestureMode,
                                boolean multiTouchScrollSw, Context context, GestureListener listener) {

        this.swTouchEdges = swTouchEdges;
        this.swipeMode = gestureMode;
        // Rewrites the shared static, so the detector built last sets it for all instances, and
        // the 96 default holds only until the first construction; swipeThreshold below is derived
        // from it.
        TouchGestureDetector.edgeSizeDp = swipeMode == GESTURE_MODE_SIMPLE ? 48 : 72;
        this.horizontalOnly = horizontalOnly;

        // Multi-touch scroll is read only by the non-horizontal branch, so it is left off in
        // horizontalOnly mode.
        if (!horizontalOnly && multiTouchScrollSw) {
            multiTouchScroll = true;
        }

        handler = new GestureHandler();

        this.listener = listener;

        this.doubleTapListener = (DoubleTapListener) listener;

        // True from here on, so every down schedules LONG_PRESS and the time check on tap-up
        // always passes.
        showPressEnabled = true;

        int touchSlop, doubleTapSlop;
        // Without a context, slops and swipeThreshold stay unscaled pixels, for example a
        // swipeThreshold of 48 px in simple mode.
        if (context == null) {
            // Use the original hard codede value for the touch slops
            touchSlop = (int) DEF_SCROLL_SLOP;
            tapSlop = (int) DEF_TAP_SLOP;
            doubleTapSlop = (int) DEF_DOUBLETAP_SLOP;
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
            swipeThreshold = edgeSizeDp;

            // Edges still need display metrics, so the application-wide context is used when
            // available; otherwise the edges keep their default values.
            Context appContext = myApplication.appContext;
            if (appContext != null) {
                Resources resources = appContext.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // Set edge values
                updateEdges(metrics.density, metrics.widthPixels, metrics.heightPixels);
            }
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // density independent SwipeThreshold
            swipeThreshold = (int) (edgeSizeDp * metrics.density);
            tapSlop = (int) (DEF_TAP_SLOP * metrics.density);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            // Set edge values
            updateEdges(metrics.density, metrics.widthPixels, metrics.heightPixels);

            // Hard-code Magic numbers
            touchSlop = (int) (DEF_SCROLL_SLOP * metrics.density);
            doubleTapSlop = (int) (DEF_DOUBLETAP_SLOP * metrics.density);
        }
        // Squared once so the distance checks compare squared lengths; for example a 40 px touch
        // slop gives 1600.
        scrollSlopSquare = touchSlop * touchSlop;
        tapSlopSquare = tapSlop * tapSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link GestureListener} supplied.
     *
     * @param ev The current motion event.
     * @return true if the {@link GestureListener} consumed the event,
     *              false otherwise.
     */
    @SuppressLint("Recycle")
    public boolean onTouchEvent(MotionEvent ev) {
        // Holds the pointer index bits as well as the action, so it is masked with ACTION_MASK
        // before comparison.
        final int action = ev.getAction();
        boolean handled = false;

        // Needed on every event because ACTION_UP and cancel recycle the tracker and set it to
        // null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        // On a pointer-up event the lifting pointer is left out of the focus point, so the focus
        // stays on the fingers that remain down.
        boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        // For example, fingers at x = 100 and x = 300 with the second lifting give 100 / 1 = 100;
        // a final ACTION_UP is not a pointer-up, so it divides by 1.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        // getRawX and getRawY give screen coordinates of the first pointer, so edge checks and raw
        // deltas do not depend on the view's position.
        final float rawX = ev.getRawX();
        final float rawY = ev.getRawY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rebases the down focus to the new centroid, drops all timed
                // callbacks and stops both tap tracking and swipe classification, so the rest of a
                // multi-finger touch only reaches onMoveTracked and the swipe end.
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                rawPrevX = rawX;
                rawPrevY = rawY;
                // Cancel long press and taps
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(DOWN_DELAYED);
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(TAP);
                doubleTapInProgress = false;
                inTapPreparation = false;
                fireMoveTrackedEvent = false;
                inDoubleTapPreparation = false;
                singleTapPending = false;
                if (inLongPress) {
                    inLongPress = false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Rebasing on a lift stops the focus jump from the missing finger from being read
                // as movement.
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                rawPrevX = rawX;
                rawPrevY = rawY;

                // Check the dot product of current velocities.
                // If the pointer that left was opposing another velocity vector, clear.
                final VelocityTracker velocityTrackerX = velocityTracker;
                // Velocities in pixels per second, capped at maxFlingVelocity.
                velocityTrackerX.computeCurrentVelocity(1000, maxFlingVelocity);
                final int upIndex = ev.getActionIndex();
                final int id1 = ev.getPointerId(upIndex);
                final float x1 = velocityTrackerX.getXVelocity(id1);
                final float y1 = velocityTrackerX.getYVelocity(id1);
                // Dot product of the lifting pointer's velocity with each remaining one; for
                // example (500, 0) against (-300, 0) gives -150000, so opposing motion clears the
                // tracker.
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) continue;

                    final int id2 = ev.getPointerId(i);
                    final float x = x1 * velocityTrackerX.getXVelocity(id2);
                    final float y = y1 * velocityTrackerX.getYVelocity(id2);

                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Resets the per-gesture swipe state; hasMoved and the scroll flags hold only for
                // the current touch.
                swipeDirection = SwipeDirection.None;
                hasMoved = false;
                isScrollStarted = false;
                isVerticalScroll = false;
                leftSwipeActive = false;
                rightSwipeActive = false;
                // For example at density 2.0 on a 1080 x 2340 screen, a down with rawX below 64,
                // above 1016 or rawY above 2308 marks an edge start.
                if (swTouchEdges) {
                    swipeStartedLeftEdge = rawX < leftEdge;
                    swipeStartedRightEdge = rawX > rightEdge;
                    swipeStartedBottomEdge = rawY > bottomEdge;
                }
                long timeDelta = 0;
                // Called before currentDownEvent is replaced, so during this call that field still
                // holds the previous down.
                listener.onTouchDown(ev);
                // A TAP message that is still queued means the previous tap's 300 ms window is
                // open, so this down may be its second tap.
                if (doubleTapListener != null && doubleTapListener.shouldTrackDoubleTap(ev)) {
                    boolean hadTapMessage = handler.hasMessages(TAP);
                    if (hadTapMessage) {
                        handler.removeMessages(TAP);
                    }

                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage) {
                        // This is a second tap
                        timeDelta = ev.getEventTime() - previousUpEvent.getEventTime();
                        boolean doubleTapDistance = false;
                        // Uses the previous gesture's inDoubleTapPreparation, not yet reset; for
                        // example an up at 1000 ms and this down at 1200 ms give 200 ms, inside
                        // the 40 to 300 ms window.
                        if (inDoubleTapPreparation &&
                                timeDelta <= DOUBLE_TAP_TIMEOUT &&
                                timeDelta >= DOUBLE_TAP_MIN_TIME) {
                            // Measured in view coordinates from the previous down, which
                            // currentDownEvent still holds, with each coordinate truncated to int.
                            int deltaX = (int) currentDownEvent.getX() - (int) ev.getX();
                            int deltaY = (int) currentDownEvent.getY() - (int) ev.getY();
                            doubleTapDistance =
                                    (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
                        }

                        // When timing or distance fails, the new down opens a fresh 300 ms
                        // single-tap window instead of counting as a double tap.
                        if (doubleTapDistance) {
                            // This is a confirmed double tap
                            doubleTapInProgress = true;
                            // onDoubleTap receives the first tap's down event, while
                            // onDoubleTapEvent receives the current one.
                            handled |= doubleTapListener.onDoubleTap(currentDownEvent); // gesture action
                            handled |= doubleTapListener.onDoubleTapEvent(ev); // gesture action
                        } else {
                            // This is a confirmed first tap
                            // waiting for a possible second tap
                            handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                        }

                    } else {
                        // This is a first tap
                        // waiting for a possible second tap
                        handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                }

                // Rebases focus and raw points so all movement of this gesture is measured from
                // this down.
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                rawPrevX = rawX;
                rawPrevY = rawY;
                // The previous copy is recycled before being replaced; handler callbacks always
                // receive the copy of the latest down.
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }

                // Copied because the framework may reuse the passed event after this call returns.
                currentDownEvent = MotionEvent.obtain(ev);
                inTapPreparation = true;
                inDoubleTapPreparation = true;
                fireMoveTrackedEvent = true;
                downInProgress = true;
                inLongPress = false;
                singleTapPending = false;

                // getDownTime uses the same uptime clock as sendEmptyMessageAtTime, so a down at
                // 5000 ms posts show press and down-delayed at 5100 ms and long press at 5600 ms.
                if (showPressEnabled) {
                    handler.removeMessages(LONG_PRESS);
                    handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime() 
                            + SINGLE_TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }
                handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() 
                        + SINGLE_TAP_TIMEOUT);

                handler.sendEmptyMessageAtTime(DOWN_DELAYED, currentDownEvent.getDownTime() 
                        + SINGLE_TAP_TIMEOUT);

                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press fires, moves no longer reach onMoveTracked either.
                if (inLongPress) break;

                // dx and dy are measured from the down focus and are positive when the finger
                // moved left or up; the raw deltas are totals from the down as well.
                float scrollX = lastFocusX - focusX;
                float scrollY = lastFocusY - focusY;
                float dx = downFocusX - focusX;
                float dy = downFocusY - focusY;
                float rawDX = rawPrevX - rawX;
                float rawDY = rawPrevY - rawY;

                int deltaX, deltaY;
                if (doubleTapInProgress) {
                    // Give the move events of the double-tap
                    handled |= doubleTapListener.onDoubleTapEvent(ev); // gesture action
                } else if (inTapPreparation) {
                    // Truncated to int before squaring, so sub-pixel jitter never counts.
                    deltaX = (int) (focusX - downFocusX);
                    deltaY = (int) (focusY - downFocusY);

                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    // Passing the scroll slop ends tap tracking and drops TAP, SHOW_PRESS and
                    // LONG_PRESS, while DOWN_DELAYED stays queued; the same move then goes on to
                    // swipe classification below.
                    if (distance > scrollSlopSquare) {
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                        inTapPreparation = false;
                        handler.removeMessages(TAP);
                        handler.removeMessages(SHOW_PRESS);
                        handler.removeMessages(LONG_PRESS);
                    }
                    // The tap slop is smaller than the scroll slop (10 vs 20 dp), so at density
                    // 2.0 a 30 px move rules out a double tap while still allowing a single tap.
                    if (distance > tapSlopSquare) {
                        inDoubleTapPreparation = false;
                    }
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }

                // Classification runs only after tap tracking ends and while no pointer change or
                // vertical abort has stopped it.
                if (!inTapPreparation && fireMoveTrackedEvent) {
                    if (horizontalOnly) {
                        // Once captured, the direction follows dx from the down point; with a 96
                        // px threshold, dx = -120 gives LR or ELR, and dx = 50 gives None.
                        if (leftSwipeActive || rightSwipeActive) {
                            if ((dx < -swipeThreshold)) {
                                swipeDirection = swipeStartedLeftEdge ? SwipeDirection.ELR : SwipeDirection.LR;
                            } else if (dx > swipeThreshold) {
                                swipeDirection = swipeStartedRightEdge ? SwipeDirection.ERL : SwipeDirection.RL;
                            } else {
                                swipeDirection = SwipeDirection.None;
                            }
                            isVerticalScroll = false;
                            // A dx of exactly 0 leaves both active flags unchanged.
                            if (dx < 0) {
                                leftSwipeActive = leftSwipeEnabled;
                                rightSwipeActive = false;
                            } else if (dx > 0) {
                                leftSwipeActive = false;
                                rightSwipeActive = rightSwipeEnabled;
                            }
                        } else if (isVerticalScroll) {
                            // if scroll is vertical
                            if (Math.abs(rawDY) > tapSlop) {
                                // Once vertical, any raw vertical travel beyond tapSlop keeps a
                                // vertical direction; a negative rawDY means the finger moved
                                // down.
                                if (rawDY < 0) swipeDirection = SwipeDirection.TB; // Swipe Top-Bottom (-->)
                                if (rawDY > 0)
                                    swipeDirection = swipeStartedBottomEdge ? SwipeDirection.EBT : SwipeDirection.BT; // Swipe Bottom-Top (<--)
                            } else if (Math.abs(rawDX) > Math.abs(rawDY) && Math.abs(rawDX) > swipeThreshold) {
                                // A raw horizontal travel that dominates and passes the threshold
                                // switches a vertical scroll to a horizontal swipe.
                                isVerticalScroll = false;
                                if (rawDX < 0)
                                    swipeDirection = swipeStartedLeftEdge ? SwipeDirection.ELR : SwipeDirection.LR; // Swipe Left-Right (-->)
                                else if (rawDX > 0)
                                    swipeDirection = swipeStartedRightEdge ? SwipeDirection.ERL : SwipeDirection.RL; // Swipe Right-Left (<--)
                            } else {
                                // Neither axis passed its bar on this move, so no swipe is
                                // pending.
                                swipeDirection = SwipeDirection.None;
                            }
                        } else {
                            // With nothing captured yet, the axis with the larger raw travel since
                            // the down decides the swipe.
                            if (Math.abs(rawDX) > Math.abs(rawDY)) {
                                // if scroll is horizontal
                                if (Math.abs(rawDX) > swipeThreshold) {
                                    if (rawDX < 0)
                                        swipeDirection = swipeStartedLeftEdge ? SwipeDirection.ELR : SwipeDirection.LR; // Swipe Left-Right (-->)
                                    else if (rawDX > 0)
                                        swipeDirection = swipeStartedRightEdge ? SwipeDirection.ERL : SwipeDirection.RL; // Swipe Right-Left (<--)
                                    // The direction uses raw deltas, while the active flags use
                                    // the focus delta dx.
                                    hasMoved = true;
                                    leftSwipeActive = leftSwipeEnabled && dx < 0;
                                    rightSwipeActive = rightSwipeEnabled && dx > 0;

                                } else {
                                    // Between tapSlop and the threshold, the swipe is captured
                                    // through the active flags but gets no direction yet.
                                    if (Math.abs(dx) > tapSlop) {
                                        hasMoved = true;
                                        leftSwipeActive = leftSwipeEnabled && dx < 0;
                                        rightSwipeActive = rightSwipeEnabled && dx > 0;
                                    }
                                    swipeDirection = SwipeDirection.None;
                                }
                            } else {
                                // if scroll is vertical
                                if (Math.abs(rawDY) > swipeThreshold) {
                                    // Vertical travel past the full threshold sets the direction
                                    // and locks into the vertical branch.
                                    if (rawDY < 0) swipeDirection = SwipeDirection.TB; // Swipe Top-Bottom (-->)
                                    if (rawDY > 0)
                                        swipeDirection = swipeStartedBottomEdge ? SwipeDirection.EBT : SwipeDirection.BT; // Swipe Bottom-Top (<--)
                                    hasMoved = true;
                                    isVerticalScroll = true;
                                } else if (verticalSwipeAllowed && Math.abs(dy) > tapSlop) {
                                    // With verticalSwipeAllowed, focus travel past tapSlop is
                                    // enough to lock into the vertical branch.
                                    hasMoved = true;
                                    isVerticalScroll = true;
                                    if (rawDY < 0) swipeDirection = SwipeDirection.TB; // Swipe Top-Bottom (-->)
                                    if (rawDY > 0)
                                        swipeDirection = swipeStartedBottomEdge ? SwipeDirection.EBT : SwipeDirection.BT; // Swipe Bottom-Top (<--)
                                } else {
                                    // Vertical travel that is too small clears any pending
                                    // direction.
                                    swipeDirection = SwipeDirection.None;
                                }
                            }
                        }
                    } else {
                        // Once captured, only horizontal focus travel matters; vertical drift no
                        // longer aborts.
                        if (isScrollStarted || leftSwipeActive || rightSwipeActive) { // when movement captured and swipe start
                            // For example with a 216 px threshold, dx = 250 gives RL or ERL, and
                            // dx = 100 gives None while the swipe stays captured.
                            if (Math.abs(dx) > swipeThreshold) {
                                if (dx < 0) swipeDirection = swipeStartedLeftEdge ? SwipeDirection.ELR : SwipeDirection.LR; // Swipe Left-Right (-->)
                                else if (dx > 0) swipeDirection = swipeStartedRightEdge ? SwipeDirection.ERL : SwipeDirection.RL;  // Swipe Right-Left (<--)
                            } else {
                                swipeDirection = SwipeDirection.None;
                            }
                            // A dx of exactly 0 leaves both active flags unchanged.
                            if (dx < 0) {
                                leftSwipeActive = leftSwipeEnabled;
                                rightSwipeActive = false;
                            } else if (dx > 0) {
                                leftSwipeActive = false;
                                rightSwipeActive = rightSwipeEnabled;
                            }
                        } else {
                            // Integer half of the threshold, for example 216 / 2 = 108 px;
                            // vertical travel past it before capture aborts the gesture, and
                            // cancel turns off classification for the rest of the touch.
                            if (Math.abs(dy) > swipeThreshold / 2) { // when vertical scroll more than half the swipe threshold
                                hasMoved = true;
                                fireMoveTrackedEvent = false;
                                swipeDirection = SwipeDirection.None;
                                isScrollStarted = false;
                                leftSwipeActive = false;
                                rightSwipeActive = false;
                                // In simple mode the listener hears the swipe end right away, and
                                // hears it again on the later ACTION_UP.
                                if (swipeMode == GESTURE_MODE_SIMPLE) listener.onSwipeEnd(ev);
                                cancel();
                            } else if (Math.abs(dx) > Math.abs(dy)) { // when horizontal scroll
                                if (Math.abs(dx) > swipeThreshold) { // when horizontal scroll more than swipe threshold -> capture movement
                                    if (dx < 0) swipeDirection = swipeStartedLeftEdge ? SwipeDirection.ELR : SwipeDirection.LR; // Swipe Left-Right (-->)
                                    else if (dx > 0) swipeDirection = swipeStartedRightEdge ? SwipeDirection.ERL : SwipeDirection.RL; // Swipe Right-Left (<--)
                                    hasMoved = true;
                                    // Without multiTouchScroll and with both sides disabled,
                                    // nothing is captured, and later moves are judged again from
                                    // the down point.
                                    isScrollStarted = multiTouchScroll;
                                    leftSwipeActive = leftSwipeEnabled && dx < 0;
                                    rightSwipeActive = rightSwipeEnabled && dx > 0;
                                } else {
                                    if (Math.abs(dx) > tapSlop) {
                                        hasMoved = true;
                                        isScrollStarted = multiTouchScroll;
                                        leftSwipeActive = leftSwipeEnabled && dx < 0;
                                        rightSwipeActive = rightSwipeEnabled && dx > 0;
                                    }
                                    swipeDirection = SwipeDirection.None;
                                }
                            } else {
                                // Vertically dominant travel below the half threshold leaves no
                                // direction.
                                swipeDirection = SwipeDirection.None;
                            }
                        }
                    }
                }
                // Every move not stopped by a long press reaches onMoveTracked, including moves
                // during tap tracking and double taps.
                handled |= listener.onMoveTracked(ev);
                break;

            case MotionEvent.ACTION_UP:
                // Removing DOWN_DELAYED means onDownDelayed fires only for touches held at least
                // 100 ms.
                handler.removeMessages(DOWN_DELAYED);
                isScrollStarted = false;
                isVerticalScroll = false;
                // onSwipeEnd runs on every up, before any tap or swipe reporting.
                listener.onSwipeEnd(ev);
                downInProgress = false;

                // Kept as previousUpEvent so the next down can time its gap from this up.
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // The branches go in priority order: double tap, then long press, then tap, then
                // swipe.
                if (doubleTapInProgress) {
                    // 1. Handle double-tap END
                    handled |= doubleTapListener.onDoubleTapEvent(ev); // gesture action
                } else if (inLongPress) {
                    // 2. Handle long-press END
                    handler.removeMessages(TAP);
                    // Dropping TAP and the flag means a long press never also reports a single
                    // tap.
                    inLongPress = false;
                } else if (inTapPreparation) {
                    // 3. Handle single-tap conditionally
                    // calls {@link GestureListener#onSingleTapUp(MotionEvent)} and, if a tap was
                    // confirmed while the finger was down, {@link DoubleTapListener#onSingleTapConfirmed(MotionEvent)}
                    if ((horizontalOnly || pendingTapCount == 0)
                            && (showPressEnabled || (currentDownEvent.getDownTime() + SINGLE_TAP_TIMEOUT + LONG_PRESS_TIMEOUT) > currentUpEvent.getEventTime())) {
                        // Reached when horizontalOnly is set or pendingTapCount is zero, and when
                        // showPressEnabled holds or the up comes before downTime + 600 ms; for
                        // example a down at 5000 ms and an up at 5550 ms pass.
                        handled |= listener.onSingleTapUp(ev);
                        // singleTapPending is set only when TAP fired while the finger was down,
                        // so a tap held past 300 ms is confirmed here; a quicker tap is confirmed
                        // later by the handler.
                        if (singleTapPending && (doubleTapListener != null)) {
                            doubleTapListener.onSingleTapConfirmed(ev);
                        }
                    }
                } else {
                    // 4. Handle swipe END
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity of the pointer at index 0, in pixels per second.
                    final int pointerId = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);

                    // onSwipe fires only when the move phase left a direction; a pending TAP is
                    // dropped before reporting.
                    if (hasSwipeDirection()) {
                        handler.removeMessages(TAP);
                        listener.onSwipe(ev, swipeDirection, velocityX, velocityY);
                    }
                }

                // Only the latest up copy is kept, so the older one is recycled.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                previousUpEvent = currentUpEvent;

                // Released after each gesture; the next event obtains a new tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                doubleTapInProgress = false;
                singleTapPending = false;
                // No press feedback or long press after the finger lifts, while TAP stays queued
                // to keep the double-tap window open.
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(LONG_PRESS);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel is reported as a swipe end without any onSwipe.
                swipeDirection = SwipeDirection.None;
                isScrollStarted = false;
                isVerticalScroll = false;
                listener.onSwipeEnd(ev);
                cancel();
                break;
        }
        return handled;
    }

    /**
     * Drops all timed callbacks and resets tap tracking; it needs a live tracker, so it throws
     * NullPointerException when velocityTracker is already null, and it leaves swipeDirection and
     * the saved events unchanged.
     */
    public final void cancel() {
        handler.removeMessages(DOWN_DELAYED);
        handler.removeMessages(SHOW_PRESS);
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);
        velocityTracker.recycle();
        velocityTracker = null;
        doubleTapInProgress = false;
        downInProgress = false;
        inTapPreparation = false;
        fireMoveTrackedEvent = false;
        inDoubleTapPreparation = false;
        singleTapPending = false;
        if (inLongPress) {
            inLongPress = false;
        }
    }

    /**
     * Bypasses the constructor's horizontalOnly check, but the flag is still read only in the
     * non-horizontal branch.
     */
    public void setMultiTouchScroll(boolean b) {
        this.multiTouchScroll = b;
    }

    /**
     * Runs the delayed callbacks on the handler's Looper, each with currentDownEvent, the copy of
     * the latest down.
     */
    public class GestureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_DELAYED:
                    listener.onDownDelayed(currentDownEvent);
                    break;
                case SHOW_PRESS:
                    listener.onShowPress(currentDownEvent);
                    break;
                // Clears the scroll flags and any pending single tap, then sets inLongPress so
                // later moves are ignored and the up skips tap and swipe reporting.
                case LONG_PRESS:
                    isScrollStarted = false;
                    isVerticalScroll = false;
                    handler.removeMessages(TAP);
                    singleTapPending = false;
                    inLongPress = true;
                    listener.onLongPress(currentDownEvent);
                    break;
                // Fires 300 ms after a tap with no second down: it confirms at once if the finger
                // has lifted, and otherwise defers confirmation to the up through
                // singleTapPending.
                case TAP:
                    if (doubleTapListener != null) {
                        if (!downInProgress) {
                            doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                        } else {
                            singleTapPending = true;
                        }
                    }
                    break;
                default:
                    // Only the four codes above are posted, so any other value is treated as an
                    // error.
                    throw new RuntimeException("Unknown message " + msg); // never
            }
        }
    }

    /**
     * For example density 2.0 on a 1080 x 2340 screen gives leftEdge 64, rightEdge 1080 - 64 =
     * 1016 and bottomEdge 2340 - 32 = 2308 pixels.
     */
    public void updateEdges(float density, int screenWidth, int screenHeight) {
        leftEdge = leftMarginDp * density;
        rightEdge = screenWidth - rightMarginDp * density;
        bottomEdge = screenHeight - bottomMarginDp * density;
    }

    // Screen edge limits in pixels
    public float leftEdge, rightEdge, bottomEdge;
    /**
     * Set only by the constructor and compared with GESTURE_MODE_SIMPLE.
     */
    public int swipeMode;
}
