package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import app.settings.AlphabetIndexer;
import app.settings.AppSettings2;

import java.util.Date;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;

/**
 * This class handles the display of the fast scroller widget.
 */
public class FastScroller {
	/** Scroller states */
	private static final int STATE_NONE = 0;
	private static final int STATE_ENTER = 1;
	private static final int STATE_VISIBLE = 2;
	private static final int STATE_EXIT = 3;

	/** Layout modes */
	private static final int VIEW_LIST = 1;

	/** Scroller types */
	private static final int FAST_SCROLLER_HIDDEN = 0;
	private static final int FAST_SCROLLER_PHONE = 1;
	private static final int FAST_SCROLLER_CIRCLE = 2;
	private static final int FAST_SCROLLER_SQUARE = 3;

	/** Scroller sides */
	private static final int SIDE_CENTER = 1;
	private static final int SIDE_RIGHT = 2;

	/** Width of the date label */
	public static int labelWidth;
	
	/** Current scroller state */
	public int state = STATE_NONE;
	
	/** Colors */
	public int bgColor;
    public int bgAlpha;
    public int highlightColor;
    public int fgColor;
    public int fgAlpha;
    public int textColor;
    public int themeColor;
    public float textSize;
    
    /** Section selected by the scroller */
    public int sectionIndex = -1;
    
    /** Last section scrolled to */
    public int lastScrollPosition = -1;

    /** Fade progress */
    public float progress;
    
    public boolean active = false;

    /** Grid view being scrolled */
    public MainGridView gridView = null;
    
    /** Section indexer's components */
    public SectionIndexer sectionIndexer = null;
    public Object[] sections = null;
    
    /** Whether to delay fading out the scroller */
    public boolean fadeEnabled = true;

    /** The handler for animating the scroller's appearance */
    public Handler stateHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		// Animate various stages of a transition.
    		switch (state) {
    		case STATE_ENTER:
    			progress += (1 - progress) * 0.2;
    			if (progress > 0.9) {
    				progress = 1;
    				setState(STATE_VISIBLE);
    			}
    			break;
    		case STATE_VISIBLE:
    			setState(STATE_EXIT);
    			return;
    		case STATE_EXIT:
    			progress -= progress * 0.2;
    			if (progress < 0.1) {
    				progress = 0.0f;
    				setState(STATE_NONE);
    			}
    			break;
    		default:
    			return;
    		}
    		
    		// Redraw the grid view
    		gridView.invalidate();
    		scheduleHide(10);
    	}
    };

    /** The handler for scrolling the grid view */
    public Handler scrollHandler = new Handler();

    /** Offset used when scrolling to a section; zero disables the scroll task */
    public int scrollDelay;
    
    /** Whether to scroll to the first item of the section */
    public boolean directMode;
    
    /** The scroll task */
    public final class SectionScrollTask implements Runnable {
		@Override
		public void run() {
			if (directMode) 
			{
				gridView.smoothScrollToPositionFromTop(sectionIndexer.getPositionForSection(sectionIndex), (sectionIndex>0)?-scrollDelay:0, 0);
			}
			else
			{
				if (targetPosition >= (gridView.getCount() - 1)) return;
			        	
				ListAdapter adapter = gridView.getAdapter();
				
				View curView = adapter.getView(targetPosition, null, gridView);
				if (curView == null) return;
				
	            curView.measure(
	            	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	            	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	            int newHeight = curView.getMeasuredHeight();
				
				gridView.smoothScrollToPositionFromTop(targetPosition,
					viewHeight-newHeight-paddingBottom, 0);
			}
		}
    }
    public SectionScrollTask scrollTask = new SectionScrollTask();
    
    /** The position to which we are scrolling */
    public int targetPosition = -1;
    
    /** Measurements */
    public float density;
    public float scaledDensity;
    public int viewWidth;
    public int viewHeight;
    
    /** View padding */
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
    
    /** View extents */
    public float indicatorX;
    public float indicatorWidth;
    public RectF trackRect;
    
    /** Show section text on scroller */
    public boolean showSectionText;
    
    /** Margin around the elements of the scroller */
    public float textMargin;
    
    /** Padding around the text inside the scroller */
    public float textPadding;
    
    /** Width of the scroller */
    public float trackWidth;

    /** Width of the frame drawn round the track */
    public float cornerRadius;
    
    /** Size of a section bubble */
    public float bubbleSize;
    
    /** First letter style */
    public boolean showOverlay;
    
    /** Enable first letter */
    public boolean overlayEnabled;

    /** Layout mode and scroller type */
    public int layoutMode;
    public int fastScrollerType;

    /** Side of the view the scroller is placed on */
    public int sideMode;
    
    /** The current section */
    public int currentSection = -1;

	/** Create a scroller for the given grid view. */
	public FastScroller(Context context, MainGridView gridView) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.gridView = gridView;
		setAdapter(gridView.getAdapter());
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
		viewWidth = gridView.getWidth();
		viewHeight = gridView.getHeight();
		paddingLeft = gridView.getPaddingLeft();
		paddingTop = gridView.getPaddingTop();
		paddingRight = gridView.getPaddingRight();
		paddingBottom = gridView.getPaddingBottom();
		updateBounds(viewWidth, viewHeight);
		showSectionText = true;
		textPadding = textMargin = 5.0f * density;
		trackWidth = 20.0f * density;
		cornerRadius = 1.0f * density;
		textSize = 10.0f * scaledDensity;
		bubbleSize = 50.0f * scaledDensity;
		sideMode = SIDE_RIGHT;

		// Measure a sample date label
		TextPaint paint = new TextPaint();
		paint.setColor(textColor);
		paint.setAlpha((int) (progress * 255.0f));
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setLinearText(true);
		Date date = new Date(100, 1, 30, 0, 0);
		String label = null;
		if (MainActivity.useCustomDateFormat) {
			try {
				label = DateFormat.format(MainActivity.customDateFormat, date).toString();
			} catch (Exception e) {
				Log.e("MainActivity", e.toString());
			}
		}
		if (label == null)
			label = DateFormat.format("dd MMM, E", date).toString();
		labelWidth = (int) paint.measureText(label, 0, label.length()) + (int) textMargin;
		showOverlay = false;
		overlayEnabled = false;
	}
	
	/** Check if a point is inside the track rect. */
	public boolean containsPoint(float x,float y) {
		return x >= trackRect.left &&
			x <= trackRect.right &&
			y >= trackRect.top &&
			y <= trackRect.bottom;
	}
		
	/** Update the fast scroller's layout bounds. */
	public void updateBounds(int width, int height) {
		// Save view's dimensions
		viewWidth = width;
		viewHeight = height;
	
		// Update scroller bounds
		if (sideMode == SIDE_RIGHT)
			trackRect = new RectF(width - textMargin * 3.0f - trackWidth - paddingRight,
							  	  paddingTop + textMargin,
							  	  width - textMargin - paddingRight,
							  	  height - textMargin - paddingBottom);
		else if (sideMode != SIDE_CENTER)
			trackRect = new RectF(paddingLeft + textMargin,
				  				  paddingTop + textMargin,
				  				  paddingLeft + textMargin * 3.0f + trackWidth,
				  				  height - textMargin - paddingBottom);
		else
		{
			float start = paddingLeft + (width - textMargin * 2.0f - trackWidth - paddingLeft - paddingRight)/2.0f;
			trackRect = new RectF(start,
				  				  paddingTop + textMargin,
				  				  start + textMargin * 2.0f + trackWidth,
				  				  height - textMargin - paddingBottom);
		}

		// Indicator position
		indicatorX = ((sideMode != SIDE_CENTER)?(viewWidth - trackWidth):((((layoutMode != 0) && (layoutMode != 2)) || (fastScrollerType >= 2))?(viewHeight):(viewWidth - trackRect.right))) - textMargin * ((sideMode != SIDE_CENTER)?7.0f:4.0f);
		indicatorWidth = trackWidth;
	}

	/** Set the adapter for the scroller. */
	public void setAdapter(Adapter adapter) {
		loadColors();
		if (adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer)adapter;
			sections = sectionIndexer.getSections();
		} else {
			sectionIndexer = null;
			sections = null;
		}
	}
	
	/** Load theme colors **/
	public final void loadColors()
	{
		AppSettings2 theme = myApplication.defaultTheme;
		
		// Load theme colors
        bgColor = theme.fastScrollerBackgroundColor | 0xFF000000;
        bgAlpha = (theme.fastScrollerBackgroundColor >> 24) & 0xFF;
        textColor = theme.fastScrollerTextColor;
        highlightColor = theme.fastScrollerHighlightColor;
        fgColor = theme.fastScrollerForegroundColor | 0xFF000000;
        fgAlpha = (theme.fastScrollerForegroundColor >> 24) & 0xFF;
        themeColor = theme.themeColor;
	}

	/** Apply style parameters */
	public void applyStyle(SectionIndexer indexer, int layoutMode, int fastScrollerType, int fastScrollerWidth, int fastScrollerAutohide, boolean fastScrollerDirect, int fastScrollerSide)
	{
		loadColors();
		
		this.layoutMode = layoutMode;
		this.fastScrollerType = fastScrollerType;
		
		showSectionText = true;
		showOverlay = true;
		overlayEnabled = true;
		scrollDelay = fastScrollerAutohide;
		directMode = fastScrollerDirect;
		sideMode = fastScrollerSide;
		
		if (layoutMode == VIEW_LIST)
		{
			trackWidth = labelWidth;
			textSize = 10.0f * scaledDensity;
			bubbleSize = 36.0f * scaledDensity;
		}
		else
		if ((fastScrollerType == FAST_SCROLLER_CIRCLE) || (fastScrollerType == FAST_SCROLLER_SQUARE))
		{
			trackWidth = 56.0f * density;
			textSize = 10.0f * scaledDensity;
			bubbleSize = 36.0f * scaledDensity;
		}
		else
		if (fastScrollerType == FAST_SCROLLER_PHONE)
		{
			showSectionText = false;
			
			trackWidth = 30.0f * density;
			textSize = 12.0f * scaledDensity;
			bubbleSize = 50.0f * scaledDensity;
			
			overlayEnabled = false;
			showOverlay = false;
		}
		else
		if (fastScrollerType == FAST_SCROLLER_HIDDEN)
		{
			showSectionText = false;
			
			trackWidth = 20.0f * density;
			textSize = 12.0f * scaledDensity;
			bubbleSize = 64.0f * scaledDensity;
			
			overlayEnabled = false;
			showOverlay = false;
		}
		
		updateBounds(viewWidth, viewHeight);
		
		// Section indexer
		this.sectionIndexer = (AlphabetIndexer)indexer;
		sections = sectionIndexer.getSections();
	}
			
	/** Find the section at the given Y position. */
	public final int getSectionForY(float y) {
		// Handle empty/padded sections array.
		if (sections == null || sections.length == 0 || y < trackRect.top + textMargin)
			return 0;
		else if (y >= trackRect.top + trackRect.height() - textMargin)
			return sections.length - 1;

		return (int)((y - trackRect.top - textMargin) /
			((trackRect.height() - (2.0f * textMargin)) / sections.length));
	}
	
	/**
	 * Scroll the grid view to the selected section.
	 */
	public final void scrollToSection() {
		if (sectionIndex != currentSection) 
		{
			currentSection = sectionIndex;
			gridView.smoothScrollBy(0,0);
			if (directMode)
			{
				targetPosition = sectionIndexer.getPositionForSection(sectionIndex);
				lastScrollPosition = sectionIndex;
    			
				gridView.setSelection(targetPosition);
			}
			else
			{
				lastScrollPosition = sectionIndex;
				targetPosition = sectionIndexer.getPositionForSection(sectionIndex+1);
			
				if (targetPosition == -1) 
					targetPosition = gridView.getCount()-1;
				else
    			{
    				targetPosition--;
    				if (targetPosition < 0) targetPosition = 0;
    			}
				
				gridView.setSelection(targetPosition);
			}
    		
			// Post the scroll task.
			if (scrollDelay > 0) 
			{
    			scrollHandler.removeCallbacks(scrollTask);
    			scrollHandler.post(scrollTask);
			}
		}
	}
	
	/** Schedule the next animation step. */
	public final void scheduleHide(long delay) {
		stateHandler.removeMessages(0);
		stateHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}
	
	/** Set the state of the scroller. */
	public final void setState(int state) {
		if (state < STATE_NONE || state > STATE_EXIT)
			return;
		this.state = state;
		
		switch (this.state) {
		case STATE_NONE:
			stateHandler.removeMessages(0);
			lastScrollPosition = -1;
			break;
		case STATE_ENTER:
			progress = 0.0f;
			
			scheduleHide(0);
			break;
		case STATE_VISIBLE:
			// Stay visible until the next state change.
			stateHandler.removeMessages(0);
			break;
		case STATE_EXIT:
			progress = 1.0f;
			
			scheduleHide(fadeEnabled?2000:100);
			break;
		}
	}
}
