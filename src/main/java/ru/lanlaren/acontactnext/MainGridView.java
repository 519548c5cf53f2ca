/*
 * A GridView that adds a drawn fast-scroll index track with a section bubble, swipe tracking
 * through a SwipeOverlayController, an optional mode that cancels a click when the finger is
 * released elsewhere, and equal row heights in multi-column layouts. Touches pass through
 * dispatchTouchEvent in a fixed order: the intercept mode first, then the FastScroller track, then
 * the lazily built fling detector and the swipe tracker. Only what none of them consumed reaches
 * the grid. Scrolling updates the cached visible range, re-equalises row heights and writes the
 * current section into the scroller's lastScrollPosition, which draw reads to highlight a track
 * label. The scroller exists only while fast scroll is enabled, and size, padding and adapter
 * changes are forwarded to it.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.settings.AlphabetIndexer;
import app.settings.ListItem;
import app.ui.FastScroller;
import ru.lanlaren.acontactnext.ui.SwipeOverlayController;

import java.util.Objects;

public class MainGridView extends GridView
{
	public interface LRSwipeListener
	{
	}


	public interface RLSwipeListener
	{
	}


	/**
	 * Section last computed in onScrollChanged from the alphabet indexer, or -1 when none is
	 * known.
	 */
	public int currentSection;
	/**
	 * Cached first visible position, compared in onScrollChanged to detect a new top row and
	 * reused by setNumColumns to restore the scroll position.
	 */
	public int firstVisiblePosition;
	public GestureDetector gestureDetector;
	public AlphabetIndexer alphabetIndexer;
	/**
	 * When true, dispatchTouchEvent swallows moves and cancels a click whose release lands on a
	 * different item.
	 */
	public boolean interceptTouch;
	public int lastVisiblePosition;
	/**
	 * Column count as last passed to setNumColumns; adjustItemHeights and onConfigurationChanged
	 * depend on it.
	 */
	public int numColumns;
	/**
	 * Adapter position under the finger at ACTION_DOWN in intercept mode, or -1 when the press was
	 * outside any item.
	 */
	public int touchDownPosition;
	public boolean fastScrollEnabled;
	public FastScroller scroller;
	/**
	 * dispatchTouchEvent dereferences this without a null check, so it must stay non-null after
	 * construction.
	 */
	public SwipeOverlayController themeDrawables = null;


	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		View itemView1;
		boolean useFastScroller;
		FastScroller fastScroller;


		useFastScroller = false;
		fastScroller = scroller;

		// Intercept mode handles the event by itself and never reaches the fast scroller or swipe
		// tracking below.
		if (interceptTouch)
		{
			switch (event.getActionMasked() & 0xff)
			{
				default:
				{
				}
				break;

				case MotionEvent.ACTION_DOWN:
				{
					touchDownPosition = pointToPosition((int) event.getX(), (int) event.getY());
				}
				break;

				// Moves are consumed, so the grid neither scrolls nor moves its pressed item while
				// this mode is on.
				case MotionEvent.ACTION_MOVE:
				{
					return true;
				}

				case MotionEvent.ACTION_UP:
				{
					// Released over another item: cancel the pressed state instead of clicking
					if (pointToPosition((int) event.getX(), (int) event.getY()) != touchDownPosition)
					{
						if (-1 != touchDownPosition)
						{
							// Child views are indexed from the first visible item, so the adapter
							// position is converted by subtracting getFirstVisiblePosition.
							itemView1 = getChildAt(touchDownPosition -
									this.getFirstVisiblePosition());
						}
						else
						{
							itemView1 = null;
						}
						if (itemView1 != null)
						{
							itemView1.setPressed(false);
						}

						// Returning true without passing the UP on keeps the grid from firing an
						// item click.
						return true;
					}
					else
					{
						return super.dispatchTouchEvent(event);
					}
				}
			}

			return super.dispatchTouchEvent(event);
		}

		// The scroller gets the event while it is dragging or when the touch lands inside its
		// track; otherwise the event goes on to the gesture handling.
		if (fastScroller != null)
		{
			if (fastScroller.active || fastScroller.containsPoint(event.getX(), event.getY()))
			{
				useFastScroller = true;
			}
		}
		if (useFastScroller)
		{
			// Reset so the flag now means whether the scroller actually consumed this event; an
			// UP, or a DOWN that starts no drag, still falls through.
			useFastScroller = false;

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// A press on the track starts a drag only when the scroller state is not 0,
					// and it jumps straight to the section under the finger.
					if (fastScroller.state != 0)
					{
						if (fastScroller.containsPoint(event.getX(), event.getY()))
						{
							fastScroller.setState(2);
							fastScroller.active = true;
							fastScroller.sectionIndex = fastScroller.getSectionForY(event.getY());
							fastScroller.scrollToSection();
							useFastScroller = true;
						}
					}
				}
				break;

				case MotionEvent.ACTION_UP:
				{
					if (fastScroller.active)
					{
						// Removing before posting leaves exactly one queued copy of scrollTask on
						// the handler.
						if (fastScroller.scrollDelay > 0)
						{
							fastScroller.scrollHandler.removeCallbacks(fastScroller.scrollTask);
							fastScroller.scrollHandler.post(fastScroller.scrollTask);
						}

						fastScroller.active = false;
						fastScroller.currentSection = -1;
					}
					if (fastScroller.state == 2)
					{
						fastScroller.setState(3);
					}
				}
				break;

				case MotionEvent.ACTION_MOVE:
				{
					// Only an active drag follows the finger; moves that merely cross the track
					// fall through to the grid.
					if (fastScroller.active)
					{
						fastScroller.sectionIndex = fastScroller.getSectionForY(event.getY());
						fastScroller.scrollToSection();
						useFastScroller = true;
					}
				}
				break;
			}

			if (useFastScroller)
			{
				return true;
			}
		}

		// The fling detector is built on the first event that reaches this point and reused
		// afterwards.
		if (gestureDetector == null)
		{
			gestureDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
						{
							if (scroller != null)
							{
								// A fling re-enables fading and moves a scroller in state 0 to
								// state 1, which makes draw paint the track again.
								scroller.fadeEnabled = true;

								switch (scroller.state)
								{
									case 0:
									{
										scroller.setState(1);
									}
									break;

									case 3:
									{
										scroller.setState(3);
									}
									break;
								}
							}

							return super.onFling(e1, e2, velocityX, velocityY);
						}
					}
			);
		}

		if (fastScroller != null)
		{
			// Flings are fed to the detector only while the swipe tracker has not settled on a
			// direction.
			if (!themeDrawables.gestureTracker.hasSwipeDirection())
			{
				gestureDetector.onTouchEvent(event);
			}
		}

		// The tracker receives events only once the controller reports itself initialized, but its
		// direction is checked either way.
		if (themeDrawables.initialized)
		{
			themeDrawables.gestureTracker.onTouchEvent(event);
		}
		// Once a swipe direction is set, the event is consumed so the grid does not scroll, fading
		// is switched off and a scroller in state 2 is moved to state 3.
		if (themeDrawables.gestureTracker.hasSwipeDirection())
		{
			if (fastScroller != null)
			{
				boolean fadeEnabled;

				fadeEnabled = fastScroller.fadeEnabled;
				fastScroller.fadeEnabled = false;
				if (fastScroller.state == 2)
				{
					fastScroller.setState(3);
				}
				else if ((fastScroller.state == 3) && fadeEnabled)
				{
					fastScroller.setState(3);
				}
			}

			return true;
		}

		return super.dispatchTouchEvent(event);
	}


	@Override
	public void draw(Canvas canvas)
	{
		FastScroller scroller = this.scroller;

		// The grid is drawn first so the track and bubble are painted over the items.
		super.draw(canvas);

		if (scroller != null)
		{
			// Nothing is drawn while the scroller is in state 0.
			if (scroller.state != 0)
			{
				// With the overlay shown, the widest sampled label sets the track width, capped at
				// a quarter of the view width; a 300 px wide view caps it at 75.
				if ((scroller.sections != null) && (scroller.sections.length > 0) && scroller.showOverlay)
				{
					TextPaint paint_draw;

					paint_draw = new TextPaint();
					paint_draw.setColor(scroller.textColor);
					paint_draw.setAlpha((int) (scroller.progress * 255));
					paint_draw.setAntiAlias(true);
					paint_draw.setTextSize(scroller.textSize);
					paint_draw.setStyle(Paint.Style.FILL);
					paint_draw.setTextAlign(Paint.Align.LEFT);
					paint_draw.setLinearText(true);

					float trackWidth = 0;
					// count is how many labels fit in the track: a track 420 tall with textMargin
					// 10 and textSize 30 gives (420 - 20) / 40 = 10; with more sections than that,
					// only every _step-th section is sampled.
					int count = (int) ((scroller.trackRect.height() - scroller.textMargin * 2) /
							(scroller.textSize + scroller.textMargin));
					float _step = count < scroller.sections.length ?
							(float) scroller.sections.length / count : 1;
					float pos = 0;
					for (int i = 0; i < scroller.sections.length; )
					{
						String label = ((ListItem) scroller.sections[i]).title;
						float width = paint_draw.measureText(label);
						if (width > trackWidth)
						{
							if (width <= scroller.viewWidth / 4)
							{
								trackWidth = width;
							}
							else
							{
								// Too wide: the track takes a quarter of the view width
								trackWidth = scroller.viewWidth / 4;
								break;
							}
						}
						pos += _step;
						i = (int) pos;
						// Near the end the sampling snaps to the last section so it is always
						// shown: with 25 sections and count 10, _step is 2.5 and the indices
						// visited are 0, 2, 5, 7, 10, 12, 15, 17, 20 and then 24 instead of 22.
						if (pos > 1 && i < scroller.sections.length &&
								i >= (int) (scroller.sections.length - _step) &&
								(int) (pos + _step) >= scroller.sections.length - 1)
						{
							i = scroller.sections.length - 1;
							pos += _step;
						}
					}
					// Bounds are recomputed only when the measured width differs from
					// indicatorWidth minus textMargin.
					if (trackWidth != scroller.indicatorWidth - scroller.textMargin)
					{
						scroller.trackWidth = trackWidth;
						scroller.updateBounds(scroller.viewWidth, scroller.viewHeight);
					}
				}

				Paint paint_draw;

				paint_draw = new Paint();
				paint_draw.setColor(scroller.bgColor);
				// The track fades with progress; a bgAlpha of 200 at progress 0.5 gives an alpha
				// of 100.
				paint_draw.setAlpha((int) (scroller.bgAlpha * scroller.progress));
				paint_draw.setAntiAlias(true);
				canvas.drawRoundRect(scroller.trackRect, 5 * scroller.density, 5 * scroller.density, paint_draw);
				// An outline in the foreground colour is stroked only when foreground and
				// background differ in colour or alpha.
				if ((scroller.bgColor != scroller.fgColor) || (scroller.bgAlpha != scroller.fgAlpha)) {
					paint_draw.setStyle(Paint.Style.STROKE);
					paint_draw.setColor(scroller.fgColor);
					paint_draw.setAlpha((int) (scroller.fgAlpha * scroller.progress));
					paint_draw.setStrokeWidth(scroller.cornerRadius);
					canvas.drawRoundRect(scroller.trackRect, 5 * scroller.density, 5 * scroller.density, paint_draw);
				}

				TextPaint paint_draw1;

				if ((scroller.sections != null) && (scroller.sections.length > 0))
				{
					paint_draw1 = new TextPaint();
					paint_draw1.setColor(scroller.textColor);
					paint_draw1.setAlpha((int) (scroller.progress * 255));
					paint_draw1.setAntiAlias(true);
					paint_draw1.setTextSize(scroller.textSize);
					paint_draw1.setStyle(Paint.Style.FILL);
					paint_draw1.setTextAlign(Paint.Align.LEFT);
					paint_draw1.setLinearText(true);

					float pos = 0;
					int step = 0, count = (int) ((scroller.trackRect.height() - scroller.textMargin * 2) /
							(scroller.textSize + scroller.textMargin));
					float _step;
					// When every section fits, count is cut to the section total so lineHeight
					// spreads them over the whole track.
					if (count >= scroller.sections.length)
					{
						count = scroller.sections.length;
						_step = 1;
					}
					else
					{
						_step = (float) scroller.sections.length / count;
					}

					float lineHeight = (scroller.trackRect.height() - scroller.textMargin * 2) /
							count;
					// Offset that centres one line of text vertically inside its lineHeight slot.
					float baseline = (lineHeight - (paint_draw1.descent() -
							paint_draw1.ascent())) / 2;

					for (int i = 0; i < scroller.sections.length; )
					{
						String label = ((ListItem) scroller.sections[i]).title;

						// With the overlay on, each label is cut with an ellipsis to
						// indicatorWidth.
						if (scroller.showOverlay)
						{
							label = TextUtils.ellipsize(
									label,
									paint_draw1,
									scroller.indicatorWidth,
									TextUtils.TruncateAt.END
							).toString();
						}

						// Labels are left-aligned at textMargin when section text is shown, and
						// centred within trackWidth otherwise.
						float x_pos = scroller.showSectionText ?
								scroller.textMargin : (scroller.trackWidth -
								paint_draw1.measureText(label)) / 2 +
								scroller.textMargin;
						// A label is highlighted when lastScrollPosition falls in the range of
						// sections its slot covers: with _step 2.5, the slot drawn at index 2
						// covers sections 2 to 4.
						if (i <= scroller.lastScrollPosition &&
								scroller.lastScrollPosition < (int) (pos + _step))
						{
							paint_draw1.setColor(scroller.highlightColor);
						}
						canvas.drawText(
								label,
								scroller.trackRect.left + x_pos,
								scroller.trackRect.top + scroller.textMargin + step * lineHeight + baseline -
										(paint_draw1.ascent()),
								paint_draw1
						);
						// The colour is restored so that only this label is highlighted.
						if (i <= scroller.lastScrollPosition &&
								scroller.lastScrollPosition < (int) (pos + _step))
						{
							paint_draw1.setColor(scroller.textColor);
						}

						pos += _step;
						i = (int) pos;
						step += 1;
						if (pos > 1 && i < scroller.sections.length &&
								i >= (int) (scroller.sections.length - _step) &&
								(int) (pos + _step) >= scroller.sections.length - 1)
						{
							i = scroller.sections.length - 1;
							pos += _step;
						}
					}

					// The bubble is drawn only during an active drag with a valid section index.
					if ((scroller.sectionIndex >= 0) && scroller.active)
					{
						float bubbleSize = scroller.bubbleSize;
						// The text size starts at bubbleSize and has a floor of half of it, so a
						// bubbleSize of 60 can shrink to 30 at most, and the sampled scan stops as
						// soon as the floor is reached.
						if (scroller.overlayEnabled)
						{
							float ellipseWidth = scroller.bubbleSize;
							float maxEllipseWidth = ellipseWidth;
							float minEllipseWidth = ellipseWidth / 2;

							TextPaint textSizeMetrix = new TextPaint();
							textSizeMetrix.setColor(scroller.textColor);
							textSizeMetrix.setStyle(Paint.Style.FILL);
							textSizeMetrix.setAntiAlias(true);
							textSizeMetrix.setTextSize(maxEllipseWidth);
							textSizeMetrix.setTextAlign(Paint.Align.LEFT);
							textSizeMetrix.setLinearText(true);

							float pos1 = 0;
							int count1 = (int) ((scroller.trackRect.height() - scroller.textMargin * 2) /
									(scroller.textSize + scroller.textMargin));
							float _step1 = count1 < scroller.sections.length ?
									(float) scroller.sections.length / count1 : 1;
							// Shrink the bubble text until every sampled label fits
							for (int i = 0; i < scroller.sections.length; )
							{
								String mainLabel = ((ListItem) scroller.sections[i]).title;
								String subLabel = ((ListItem) scroller.sections[i]).subtitle;
								if (ellipseWidth > minEllipseWidth)
								{
									float mainLabelWidth = textSizeMetrix.measureText(mainLabel);
									float subLabelWidth = 0;
									if (subLabel != null)
									{
										subLabelWidth = textSizeMetrix.measureText(subLabel);
									}
									if ((mainLabelWidth > scroller.indicatorX) ||
											(subLabelWidth > scroller.indicatorX))
									{
										do
										{
											ellipseWidth -= 2;
											textSizeMetrix.setTextSize(ellipseWidth);

											mainLabelWidth = textSizeMetrix.measureText(mainLabel);
											if (subLabel != null)
											{
												subLabelWidth = textSizeMetrix.measureText(subLabel);
											}
										}
										while (ellipseWidth > minEllipseWidth &&
												((mainLabelWidth > scroller.indicatorX) ||
														(subLabelWidth > scroller.indicatorX)));
									}

									if (ellipseWidth <= minEllipseWidth)
									{
										ellipseWidth = minEllipseWidth;
										break;
									}
								}
								pos1 += _step1;
								i = (int) pos1;
								if (pos1 > 1 && i < scroller.sections.length &&
										i >= (int) (scroller.sections.length - _step1) &&
										(int) (pos1 + _step1) >= scroller.sections.length - 1)
								{
									i = scroller.sections.length - 1;
									pos1 += _step1;
								}
							}
							if (scroller.bubbleSize != ellipseWidth)
							{
								bubbleSize = ellipseWidth;
							}
						}

						Paint paint_draw3;

						paint_draw3 = new Paint();
						paint_draw3.setColor(scroller.bgColor);
						// Unlike the track, the bubble fill uses bgAlpha unscaled by progress,
						// with a 3 px shadow at about a quarter opacity.
						paint_draw3.setAlpha(scroller.bgAlpha);
						paint_draw3.setAntiAlias(true);
						paint_draw3.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

						TextPaint paint_draw2;

						paint_draw2 = new TextPaint();
						paint_draw2.setColor(scroller.textColor);
						paint_draw2.setStyle(Paint.Style.FILL);
						paint_draw2.setAntiAlias(true);
						paint_draw2.setTextSize(bubbleSize);
						paint_draw2.setTextAlign(Paint.Align.LEFT);
						paint_draw2.setLinearText(true);

						String mainLabel = ((ListItem) scroller.sections[ scroller.sectionIndex ]).title;
						String subLabel = ((ListItem) scroller.sections[ scroller.sectionIndex ]).subtitle;
						float mainLabelWidth = paint_draw2.measureText(mainLabel);
						float mainLabelHeight = paint_draw2.descent() - paint_draw2.ascent();
						// The bubble height is one text line plus padding above and below; a
						// subtitle adds 1.2 line heights.
						float labelHeight = mainLabelHeight + scroller.textPadding * 2;
						float subLabelWidth = 0;
						if (subLabel != null)
						{
							labelHeight += mainLabelHeight * 1.2f;
							subLabelWidth = paint_draw2.measureText(subLabel);
						}

						// Titles that still overflow indicatorX are ellipsized and measured again,
						// so the bubble width matches what is drawn.
						if (scroller.overlayEnabled &&
								((mainLabelWidth > scroller.indicatorX) ||
										(subLabelWidth > scroller.indicatorX)))
						{
							mainLabel = TextUtils.ellipsize(
									mainLabel,
									paint_draw2,
									scroller.indicatorX,
									TextUtils.TruncateAt.END).toString();
							mainLabelWidth = paint_draw2.measureText(mainLabel);
							if (subLabel != null)
							{
								subLabel = TextUtils.ellipsize(
										subLabel,
										paint_draw2,
										scroller.indicatorX,
										TextUtils.TruncateAt.END).toString();
								subLabelWidth = paint_draw2.measureText(subLabel);
							}
						}

						// The bubble is as wide as the wider line, and the narrower line is
						// centred by half the difference.
						float mainLabelLeft = 0, subLabelLeft = 0, windowWidth = Math.max(mainLabelWidth,
								subLabelWidth);

						if (windowWidth > mainLabelWidth)
						{
							mainLabelLeft = (windowWidth - mainLabelWidth) / 2;
						}
						if (windowWidth > subLabelWidth)
						{
							subLabelLeft = (windowWidth - subLabelWidth) / 2;
						}

						boolean vertical = true;
						RectF rect;

						// sideMode 2 centres the bubble within indicatorX from the left edge.
						// sideMode 1 centres it between the track's right edge and the view's
						// width, turned vertical unless layoutMode is 0 or 2 and fastScrollerType
						// is below 2. Any other mode shifts it right by trackWidth plus four
						// margins. Horizontal bubbles are centred vertically in the height above
						// the bottom padding.
						if (scroller.sideMode == 2)
						{
							float start = (scroller.indicatorX - windowWidth) / 2 + scroller.textMargin;

							rect = new RectF(
									start,
									(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2,
									start + windowWidth + scroller.textMargin * 2,
									(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2 +
											labelHeight
							);

							vertical = false;
						}
						else if (scroller.sideMode == 1)
						{
							if ((scroller.layoutMode == 0) ||
									(scroller.layoutMode == 2)) {

								if (scroller.fastScrollerType < 2) {
									float start = (scroller.trackRect.right + scroller.viewWidth -
											windowWidth - scroller.textMargin * 2) / 2;

									rect = new RectF(
											start,
											(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2,
											start + windowWidth + scroller.textMargin * 2,
											(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2 +
													labelHeight
									);

									vertical = false;
								}
								else
								{
									// In the vertical bubble the sizes swap: labelHeight becomes
									// the width, and the text width plus two margins becomes the
									// height.
									rect = new RectF(
											(scroller.trackRect.right + (scroller.viewWidth -
													labelHeight)) / 2,
											(scroller.viewHeight - scroller.textMargin * 2 - windowWidth) / 2,
											(scroller.trackRect.right + (scroller.viewWidth -
													labelHeight)) / 2 + labelHeight,
											(scroller.viewHeight - scroller.textMargin * 2 - windowWidth) / 2 +
													windowWidth + scroller.textMargin * 2
									);
								}
							}
							else
							{
								rect = new RectF(
										(scroller.trackRect.right + (scroller.viewWidth -
												labelHeight)) / 2,
										(scroller.viewHeight - scroller.textMargin * 2 - windowWidth) / 2,
										(scroller.trackRect.right + (scroller.viewWidth -
												labelHeight)) / 2 + labelHeight,
										(scroller.viewHeight - scroller.textMargin * 2 - windowWidth) / 2 +
												windowWidth + scroller.textMargin * 2
								);
							}
						}
						else
						{
							float start = (scroller.indicatorX - windowWidth) / 2 + scroller.textMargin * 4 +
									scroller.trackWidth;

							rect = new RectF(
									start,
									(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2,
									start + windowWidth + scroller.textMargin * 2,
									(scroller.viewHeight - labelHeight - scroller.paddingBottom) / 2 + labelHeight
							);

							vertical = false;
						}

						canvas.drawRoundRect(rect, 5 * scroller.density, 5 * scroller.density, paint_draw3);

						if (vertical)
						{
							// The canvas is rotated 90 degrees around the text origin so the
							// labels run along the bubble's long side, then restored so later
							// drawing is unaffected.
							canvas.save();

							float x = rect.left + scroller.textPadding + paint_draw2.descent();
							float y = rect.top + scroller.textMargin;

							canvas.rotate(90, x, y);
							canvas.drawText(mainLabel, x + mainLabelLeft, y, paint_draw2);
							if (subLabel != null)
							{
								canvas.drawText(subLabel, x + subLabelLeft, y -
										mainLabelHeight * 1.2f, paint_draw2);
							}

							canvas.restore();
						}
						else
						{
							// The baseline sits textPadding below the top; subtracting ascent,
							// which is negative, moves the text down by its ascent height.
							canvas.drawText(
									mainLabel,
									rect.left + scroller.textMargin + mainLabelLeft,
									rect.top + scroller.textPadding -
											paint_draw2.ascent(),
									paint_draw2
							);
							if (subLabel != null)
							{
								canvas.drawText(
										subLabel,
										rect.left + scroller.textMargin + subLabelLeft,
										rect.top + scroller.textPadding - paint_draw2.ascent() +
												mainLabelHeight * 1.2f,
										paint_draw2
								);
							}
						}
						if ((scroller.bgColor != scroller.fgColor) || (scroller.bgAlpha != scroller.fgAlpha)) {
							paint_draw3.setStyle(Paint.Style.STROKE);
							paint_draw3.setColor(scroller.fgColor);
							paint_draw3.setAlpha((int) (scroller.fgAlpha * scroller.progress));
							// The shadow is cleared before stroking so the outline does not cast a
							// second shadow.
							paint_draw3.setShadowLayer(0, 0, 0, 0);
							paint_draw3.setStrokeWidth(scroller.cornerRadius);
							canvas.drawRoundRect(rect, 5 * scroller.density, 5 * scroller.density, paint_draw3);
						}
					}
				}
			}
		}
	}


	public boolean isFastScrollEnabled()
	{
		return (fastScrollEnabled);
	}


	/**
	 * Starts with no fast scroller, one column and intercept mode off; only the swipe controller
	 * is created here, which every later touch path relies on.
	 */
	public MainGridView(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);

		alphabetIndexer = null;
		currentSection = -1;
		firstVisiblePosition = 0;
		gestureDetector = null;
		interceptTouch = false;
		lastVisiblePosition = 0;
		numColumns = 1;
		touchDownPosition = 0;
		fastScrollEnabled = false;
		scroller = null;

		themeDrawables = new SwipeOverlayController(this, 0);
	}


	/**
	 * Re-applying the stored column count also reselects firstVisiblePosition, which keeps the
	 * same item at the top after a configuration change.
	 */
	public void onConfigurationChanged(Configuration configuration)
	{
		setNumColumns(numColumns);
	}


	/**
	 * Row heights are equalised after each layout pass, once the children have their measured
	 * heights.
	 */
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		adjustItemHeights();
	}


	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		boolean flag, flag1;
		int firstVisiblePosition, lastVisiblePosition;

		firstVisiblePosition = getFirstVisiblePosition();
		lastVisiblePosition = getLastVisiblePosition();
		flag = this.firstVisiblePosition != firstVisiblePosition;
		flag1 = this.lastVisiblePosition != lastVisiblePosition;

		if (flag)
		{
			this.firstVisiblePosition = firstVisiblePosition;
			// New items may have been bound at the top, so row heights are equalised again.
			adjustItemHeights();
		}
		if (flag1)
		{
			this.lastVisiblePosition = lastVisiblePosition;
		}
		if (flag || flag1)
		{
			int currentSection;

			// This runs only with an indexer and a scroller in a state other than 0, and only when
			// the edge the indexer follows has moved: the top row for sectionFromTop, the bottom
			// row otherwise.
			if (
					(alphabetIndexer != null) &&
							(scroller != null) &&
							(scroller.state != 0) &&
							(
									(alphabetIndexer.sectionFromTop && flag) ||
											(!alphabetIndexer.sectionFromTop && flag1)
							)
					)
			{
				currentSection = -1;
				if (alphabetIndexer.sections.size() > 0)
				{
					// Take the section from the bottom row when the indexer does not follow the top
					if (!alphabetIndexer.sectionFromTop)
					{
						// Probes the item 10 px in from the left and 10 px above the bottom
						// padding, offset by the scroll value t.
						firstVisiblePosition = pointToPosition(10,
								getHeight() + t - getPaddingBottom() - 10);
					}
					currentSection = alphabetIndexer.getSectionForPosition(firstVisiblePosition);
				}
				// Writing lastScrollPosition is what makes draw highlight the matching track
				// label; with no sections it becomes -1.
				this.currentSection = scroller.lastScrollPosition = currentSection;
			}
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}


	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if (scroller != null)
		{
			// The scroller's bounds follow the view size.
			scroller.updateBounds(w, h);
		}
	}


	public void setAdapter(ListAdapter listadapter)
	{
		super.setAdapter(listadapter);

		if (scroller != null)
		{
			// The scroller is handed the same adapter as the grid.
			scroller.setAdapter(listadapter);
		}
	}


	public void setAlphabetIndexer(AlphabetIndexer aalphabetIndexer)
	{
		alphabetIndexer = aalphabetIndexer;
	}


	/**
	 * Enabling keeps an existing scroller or creates one bound to this view. Disabling moves a
	 * scroller in state 2 to state 3 and then drops it, so drawing and touch handling stop using
	 * it.
	 */
	public void setFastScrollEnabled(boolean flag)
	{
		fastScrollEnabled = flag;
		if (flag)
		{
			if (scroller != null)
			{
				return;
			}
			scroller = new FastScroller(getContext(), this);
		}
		else
		{
			if (scroller != null)
			{
				if (scroller.state == 2)
				{
					scroller.setState(3);
				}
				scroller = null;
				return;
			}
			else
			{
				return;
			}
		}
	}


	@Override
	public void setNumColumns(int i)
	{
		// numColumns is stored first because adjustItemHeights reads it; setSelection then brings
		// the previous first visible item back after the grid reflows.
		numColumns = i;
		super.setNumColumns(i);
		setSelection(firstVisiblePosition);
	}


	@Override
	public void setPadding(int l, int t, int r, int b)
	{
		// Padding is mirrored into the scroller, and its bounds are recomputed with the last known
		// view size; while no scroller exists, only the grid is padded.
		super.setPadding(l, t, r, b);

		if (scroller != null)
		{
			scroller.paddingLeft = l;
			scroller.paddingTop = t;
			scroller.paddingRight = r;
			scroller.paddingBottom = b;
			scroller.updateBounds(scroller.viewWidth, scroller.viewHeight);
		}
	}


	public void setThemeDrawablesCallerID(int id)
	{
		if (themeDrawables != null)
		{
			// Passes the id through to the swipe controller as its contextId.
			themeDrawables.contextId = id;
		}
	}


	public void setOnLRSwipeListener(LRSwipeListener lrswipelistener)
	{ }


	public void setOnRLSwipeListener(RLSwipeListener rlswipelistener)
	{ }


	// Gives every cell of a row the height of the row's tallest cell
	public void adjustItemHeights()
	{
		int maxHeight;

		// A single-column grid has no row to align.
		if (numColumns <= 1)
		{
			return;
		}

		if (getAdapter() != null)
		{
			// Rows are taken as consecutive runs of numColumns children starting at child 0; with
			// 3 columns and heights 80, 120 and 100, the first and third children get a minimum
			// height of 120.
			for (int i = 0; i < getChildCount(); i += numColumns)
			{
				maxHeight = 0;
				for (int j = i; j < i + numColumns; ++j)
				{
					View child = getChildAt(j);
					// getChildAt returns null past the last child, so a short final row is
					// handled.
					if ((child != null) && (child.getHeight() > maxHeight))
					{
						maxHeight = child.getHeight();
					}
				}

				if (maxHeight > 0)
				{
					for (int j = i; j < i + numColumns; ++j)
					{
						View child = getChildAt(j);
						if (child != null)
						{
							if (child.getHeight() != maxHeight)
							{
								// The new minimum takes effect at the next measure; children
								// already at maxHeight are skipped.
								child.setMinimumHeight(maxHeight);
							}
						}
					}
				}
			}
		}
 	}
}
