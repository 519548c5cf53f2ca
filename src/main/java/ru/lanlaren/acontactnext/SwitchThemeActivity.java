/*
 * Runs a screen where the user picks one of 100 built-in color themes, previews it in a list row
 * or full screen, and then saves or returns the choice according to an integer mode passed in the
 * launching intent. onCreate wires the views, the swipe gestures and the window-inset handling,
 * then starts ThemeLoadTask. That task parses the style XML into themeStyles, keyed by style
 * resource id, and builds the ordered themes list from color resources; list rows join the two by
 * styleId. A tap on a row or on the full-screen apply button goes through showApplyDialog to
 * applyTheme, which saves settings or fills a result intent and finishes. Full-screen navigation
 * keeps its position in the close button's tag, so showFullScreen must run before any arrow button
 * can act.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.ContactUtils;
import app.settings.ThemeInfo;
import app.settings.ThemeListAdapter;
import app.settings.ThemeListAdapter2;
import app.settings.ThemeSelectListener;

import app.model.ItemViewHolder;
import app.model.ThemeItem;
import app.model.ThemeStat;
import app.model.VideoHolder;

import app.ui.SwipeLayout;

import util.TextJoiner;
import ru.lanlaren.acontactnext.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.lanlaren.acontactnext.ui.StandardThemePreferencesPreview;
import ru.lanlaren.acontactnext.ui.StandardThemePreview;
import ru.lanlaren.acontactnextdonateedition.R;

public class SwitchThemeActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so every instance shares it; each onCreate sets it again before super.onCreate and
	 * passes it to createThemeSelector.
	 */
	public static boolean accessibilityEnabled;
	/**
	 * Launch mode read from the switch_theme_mode extra, default 1. It decides which preview
	 * frames rows show, whether Prev/Next appear in full screen, what applyTheme saves, and the
	 * result code, which is themeMode + 1 whenever a theme is chosen.
	 */
	public int themeMode;
	/**
	 * Read from the switch_theme_submode extra (default 0) and sent back unchanged in the result
	 * intent, only in mode 4.
	 */
	public int themeSubmode;
	/**
	 * Style id that gets the check mark when themeMode is 4; the intent extra defaults to
	 * R.style.MainTheme_Indigo_Light.
	 */
	public int preferencesId;
	
	/**
	 * Copied from myApplication.density. It turns dp into pixels (92 dp at density 2 gives 184 px)
	 * and turns the pixel width into dp for the palette sizing.
	 */
	public float densityScale; 
	/**
	 * Display width in pixels, as read in onCreate.
	 */
	public int screenWidth; 
	/**
	 * Horizontal text scale for the palette labels. onCreate leaves it at exactly 1 when the
	 * labels fit, and ThemeAdapter treats any other value as a request to rescale them.
	 */
	public float paletteWidthScale = 1; 
	/**
	 * Number of characters each palette label may use: 3 by default, lowered to 2 or 1 on narrow
	 * screens, which switches the labels to 0–90 or 0–9.
	 */
	public float paletteSymbolCount = 3;
	/**
	 * Palette text size in dip. It stays at 8 unless a wide screen raises it, and it is capped at
	 * 10.
	 */
	public float paletteWidthTextSize = 8;
	
	/**
	 * Full-screen controls, all hidden until showFullScreen. The close button's visibility acts as
	 * the flag that full screen is open, and its tag holds an int[] of {viewMode, itemNum}; the
	 * other buttons carry the ThemeItem on show in their tags.
	 */
	public ImageButton fullScreenCloseButton;
	public ImageButton fullScreenApplyButton;
	public ImageButton fullScreenUpButton;
	public ImageButton fullScreenDownButton;
	public ImageButton fullScreenPrevButton;
	public ImageButton fullScreenNextButton;
	/**
	 * Theme name and the "n / total" position label, filled in by showFullScreen and hidden with
	 * the other controls.
	 */
	public TextView themeNameView;
	public TextView themeNavigatorView;
	/**
	 * Loading image; ThemeLoadTask sets it to the stub drawable and makes it visible before the
	 * background work starts.
	 */
	public ImageView fullScreenImage;
	
	/**
	 * Container and view for the full-screen main preview, shown for viewMode 0.
	 */
	public LinearLayout previewLayout;
	public StandardThemePreview previewView;
	/**
	 * Container and view for the full-screen preferences preview, shown for viewMode 1.
	 */
	public LinearLayout preferencesPreviewLayout;
	public StandardThemePreferencesPreview preferencesPreview;
	
	/**
	 * Parsed theme definitions keyed by style resource id. Each run of load command "0" replaces
	 * it with a new map and fills it from the background thread.
	 */
	public HashMap<Integer, ThemeItem> themeStyles;
	
	/**
	 * The 100 selectable themes: 20 color families times 5 shades, family-major. In loaded order,
	 * position p is family p / 5 and shade p % 5, which the quick navigator depends on. Load
	 * command "1" sorts this list in place.
	 */
	public ArrayList<ThemeStat> themes;
	/**
	 * The same holder is passed to createThemeSelector and to the pause, resume and release video
	 * calls, so each lifecycle step acts on one object.
	 */
	public VideoHolder themeListener = new VideoHolder();
	/**
	 * Style id of the current theme; the row whose styleId equals it gets a check mark.
	 */
	public int selectedThemeId;
	public ListView themeListView;
    public TextView subtitleView;
    /**
     * Chooses the quick-navigator subset. Modes 0 and 1 list one Medium shade per family; modes 2
     * and 3 list the first entry of each block of twenty.
     */
    public int navigatorMode = 0;
    /**
     * Result of createThemeSelector. When the bottom bar is visible, ContactUtils.positionBar
     * moves it each time insets arrive.
     */
    public ItemViewHolder themePreviewController;
	/**
	 * Up/Down navigation and the full-screen "n / total" counter read counts and items from this
	 * adapter. onCreate does not assign it.
	 */
	public ThemeAdapter themeAdapter;

	/**
	 * Builds the screen in a fixed order. It reads the accessibility state, applies the app theme
	 * and window feature before inflating, sizes the palette from the display width, and wires
	 * every full-screen control and swipe. It then installs the inset listener, picks the checked
	 * theme, and starts ThemeLoadTask so the list fills in asynchronously.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The accessibility state is read before super.onCreate, so the static flag is current
		// when createThemeSelector receives it a few steps later.
		AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean isAccessibilityEnabled = am.isEnabled();
		am.isTouchExplorationEnabled();		
		SwitchThemeActivity.accessibilityEnabled = isAccessibilityEnabled;
		super.onCreate(savedInstanceState);
		// setTheme runs before setContentView, so the inflated layout resolves its attributes
		// against myApplication.themeId.
		setTheme(myApplication.themeId);
		// requestWindowFeature must come before setContentView, because the platform rejects
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_switch_theme_layout);
		final Resources res = getResources();
		// Arguments are this activity twice, the select_theme title, the shared accessibility
		// flag, a false flag, the default theme's long-tap and colorize settings, and
		// themeListener.
		themePreviewController = myApplication.defaultTheme.createThemeSelector(this, this, R.string.select_theme, 
				accessibilityEnabled, false, myApplication.defaultTheme.useLongTap, myApplication.defaultTheme.colorizeButtons, themeListener); 

		// All three extras have defaults, so a bare intent opens mode 1, submode 0, with Indigo
		// Light as the fallback preferences style.
		themeMode = this.getIntent().getIntExtra("switch_theme_mode", 1);
		themeSubmode = this.getIntent().getIntExtra("switch_theme_submode", 0);
		preferencesId = this.getIntent().getIntExtra("switch_theme_mode_preferences_id", R.style.MainTheme_Indigo_Light);
		densityScale = myApplication.density;
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	@SuppressWarnings("deprecation")
		int width = display.getWidth(); 
        display.getHeight();
        // Width in dp kept outside the palette: 182 in mode 1 and 92 in every other mode. The 92
        // matches the right margin the adapter gives rows that show a single preview frame.
        final int addWidth = themeMode == 1 ? 182 : 92;
        screenWidth = width;

        paletteWidthTextSize = 8;
        // fit the ten palette cells into the width left beside the previews
        paletteWidthScale = ((width/densityScale) - addWidth)/30;
        paletteSymbolCount = 3;
        // The intermediate and final sizing values are logged at error level under fixed tags.
        Log.e("PWSdip", String.valueOf(paletteWidthScale));
        
        // Below 5.8 the value becomes a shrink ratio. A 320 dp screen in mode 1 gives (320 - 182)
        // / 30 = 4.6, and 4.6 / 5.8 ≈ 0.79. That is at least 0.75, so three symbols are kept at
        // about 79 % width.
        if (paletteWidthScale < 5.8f ) {
        	paletteWidthScale /= 5.8f;
            // Under 0.75 one symbol is dropped and the ratio is multiplied by 1.5, and this can
            // happen once more with a factor of 2. At 250 dp in mode 1: 68 / 30 ≈ 2.27, divided by
            // 5.8 ≈ 0.39, times 1.5 ≈ 0.59, still under 0.75. So one symbol remains and the scale
            // becomes about 1.17.
            if (paletteWidthScale < 0.75f ) {
            	paletteSymbolCount--;
            	paletteWidthScale*=1.5f;
            	if (paletteWidthScale < 0.75f ) {
                	paletteSymbolCount--;
                	paletteWidthScale*=2;
            	}
            }
        } else {
        	// From 5.8 up the labels fit, and only the text size can grow. At 400 dp in mode 2,
        	// (400 - 92) / 30 ≈ 10.27, so 8 × 10.27 / 6 ≈ 13.7, which is clamped to 10. Between
        	// 5.8 and 6 the size stays at 8.
        	if (paletteWidthScale > 6 ) {
        		paletteWidthTextSize = 8*(paletteWidthScale/6);
        		if (paletteWidthTextSize > 10 ) {
        			paletteWidthTextSize = 10;
        		}
        	}
        	// Exactly 1 tells ThemeAdapter to leave the label width alone and to apply only a
        	// changed text size.
        	paletteWidthScale = 1;
        }
        Log.e("mPaletteWidthScale", String.valueOf(paletteWidthScale));
        Log.e("mPaletteWidthTextSize", String.valueOf(paletteWidthTextSize));
        Log.e("mPaletteSymbolCount", String.valueOf(paletteSymbolCount));
        
		// Rows come from ThemeAdapter. Item taps are wired near the end of onCreate, after
		// selectedThemeId is known.
		themeListView  = (ListView) findViewById(R.id.customThemesListView);

		// The full-screen image and the two preview containers take this activity as click
		// listener, but their ids have no case in onClick, so taps on them do nothing. The two
		// preview views inside them do have cases.
		fullScreenImage = (ImageView) findViewById(R.id.customThemesFullScreenImageView);
		fullScreenImage.setOnClickListener(this);
		
		previewLayout = (LinearLayout) findViewById(R.id.standrdThemeFullScreenPreviewLayout);
		previewLayout.setOnClickListener(this);
		
		// Full-screen main preview. A tap switches to the preferences view, and swipes are mapped
		// onto the navigation buttons below.
		previewView =   (StandardThemePreview) findViewById(R.id.standrdThemeFullScreenPreview);
		previewView.setOnClickListener(this);
        // Swipes reuse the full-screen buttons. Left fires Next and right fires Prev, which switch
        // the preview type; up fires Down and down fires Up, which move through themes. Each fires
        // only when its button is visible, so swipes do nothing outside full screen and left/right
        // do nothing outside mode 1.
        previewView.setOnSwipeLeftListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenNextButton.getVisibility() == View.VISIBLE) {
            		fullScreenNextButton.callOnClick();
            	}
            }  
        }); 
        previewView.setOnSwipeRightListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenPrevButton.getVisibility() == View.VISIBLE) {
            		fullScreenPrevButton.callOnClick();
            	}
            }  
        }); 
        previewView.setOnSwipeUpListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenDownButton.getVisibility() == View.VISIBLE) {
            		fullScreenDownButton.callOnClick();
            	}
            }  
        }); 
        previewView.setOnSwipeDownListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenUpButton.getVisibility() == View.VISIBLE) {
            		fullScreenUpButton.callOnClick();
            	}
            }  
        }); 

		preferencesPreviewLayout = (LinearLayout) findViewById(R.id.standrdThemeFullScreenPreferencesPreviewLayout);
		preferencesPreviewLayout.setOnClickListener(this);
		
		// Full-screen preferences preview. A tap switches to the main view in modes that have one.
		preferencesPreview =   (StandardThemePreferencesPreview) findViewById(R.id.standrdThemeFullScreenPreferencesPreview);
		preferencesPreview.setOnClickListener(this);
		// Same swipe mapping as on the main preview, so both full-screen views navigate alike.
		preferencesPreview.setOnSwipeLeftListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenNextButton.getVisibility() == View.VISIBLE) {
            		fullScreenNextButton.callOnClick();
            	}
            }  
        }); 
		preferencesPreview.setOnSwipeRightListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenPrevButton.getVisibility() == View.VISIBLE) {
            		fullScreenPrevButton.callOnClick();
            	}
            }  
        }); 
		preferencesPreview.setOnSwipeUpListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenDownButton.getVisibility() == View.VISIBLE) {
            		fullScreenDownButton.callOnClick();
            	}
            }  
        }); 
		preferencesPreview.setOnSwipeDownListener(new SwipeLayout.SwipeListener(){
            @Override
            public void onSwiped(){
            	if (fullScreenUpButton.getVisibility() == View.VISIBLE) {
            		fullScreenUpButton.callOnClick();
            	}
            }  
        }); 
		
		// Each full-screen control starts hidden, sends clicks to onClick, and gets its icon
		// bitmap through the default theme's loadBitmap using these resources.
		fullScreenCloseButton = (ImageButton) findViewById(R.id.customThemesFullScreenClose);
		fullScreenCloseButton.setVisibility(View.GONE);
		fullScreenCloseButton.setOnClickListener(this);
		fullScreenCloseButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_cancel_white_72dp));
		
		
		// Both labels start hidden; showFullScreen makes them visible and fills them.
		themeNameView = (TextView) findViewById(R.id.customThemesFullScreenThemeName);
		themeNameView.setVisibility(View.GONE);
		themeNavigatorView = (TextView) findViewById(R.id.customThemesFullScreenThemeNavigator);
		themeNavigatorView.setVisibility(View.GONE);
		
		// The apply button's tag is set to the shown ThemeItem by showFullScreen; onClick reads
		// that tag to know what to apply.
		fullScreenApplyButton = (ImageButton) findViewById(R.id.customThemesFullScreenApply);
		fullScreenApplyButton.setVisibility(View.GONE);
		fullScreenApplyButton.setOnClickListener(this);
		fullScreenApplyButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_check_circle_white_72dp));

		// Next and Prev are made visible only in mode 1, where both preview types exist.
		fullScreenNextButton = (ImageButton) findViewById(R.id.customThemesFullScreenNext);
		fullScreenNextButton.setVisibility(View.GONE);
		fullScreenNextButton.setOnClickListener(this);
		fullScreenNextButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_navigation_right_white_72dp));

		fullScreenPrevButton = (ImageButton) findViewById(R.id.customThemesFullScreenPrev);
		fullScreenPrevButton.setVisibility(View.GONE);
		fullScreenPrevButton.setOnClickListener(this);
		fullScreenPrevButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_navigation_left_white_72dp));

		// Up and Down move to the previous and next theme in the adapter and wrap at both ends.
		fullScreenUpButton = (ImageButton) findViewById(R.id.customThemesFullScreenUp);
		fullScreenUpButton.setVisibility(View.GONE);
		fullScreenUpButton.setOnClickListener(this);
		fullScreenUpButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_navigation_up_white_72dp));
		
		fullScreenDownButton = (ImageButton) findViewById(R.id.customThemesFullScreenDn);
		fullScreenDownButton.setVisibility(View.GONE);
		fullScreenDownButton.setOnClickListener(this);
		fullScreenDownButton.setImageBitmap(
				myApplication.defaultTheme.loadBitmap(res, R.drawable.ic_navigation_down_white_72dp));

    	// In full-screen mode an empty header view is shown at the status bar height, so content
    	// starts below the status bar. Otherwise it is hidden; that branch has no null check, so
    	// the layout must contain the view.
    	if (ContactUtils.isFullScreenMode()) {
    		View emptyHead = (View)findViewById(R.id.activity_header_preview_empty);
    		if (emptyHead != null) {
        		emptyHead.setVisibility(View.VISIBLE);
        		emptyHead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        				ContactUtils.statusBarHeight));
    		}
    	} else {
    		((View)findViewById(R.id.activity_header_preview_empty)).setVisibility(View.GONE);
    	}

		// Subtitle view from the shared header layout.
		subtitleView = 
				(TextView) findViewById(R.id.tv_activity_subtitle);

		// When MainActivity.hasError is set, the divider fades from transparent to dividerColor
		// and back across the row. Otherwise it is a solid line of dividerColor.
		if (MainActivity.hasError) {
			themeListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{Color.TRANSPARENT, myApplication.defaultTheme.dividerColor, Color.TRANSPARENT}));
		} else {
			final int dividerColor = myApplication.defaultTheme.dividerColor;
			themeListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{dividerColor, dividerColor, dividerColor}));
		}
		// The divider height comes from MainActivity.contactLimit and is taken in pixels, as
		// setDividerHeight expects.
		themeListView.setDividerHeight(MainActivity.contactLimit);
		// Applies the orientation mode stored in myApplication to this activity.
		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
		
		// The decor view calls this listener whenever the system reports window insets, on first
		// attach and again when bars or orientation change, so the padding follows the current
		// bars.
		getWindow().getDecorView().setOnApplyWindowInsetsListener(
        		new View.OnApplyWindowInsetsListener(){
					@Override
	        		public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
	        			// A hidden status bar means no top padding. Otherwise the padding is the
	        			// system top inset.
	        			int thisBarHeight = myApplication.defaultTheme.hideStatusBar ? 0 : insets.getSystemWindowInsetTop();
	        			int bottomBarHeight = 0;
	        			int bottomInset = 0;
	        			int rightBarWidth = 0;
	        			int leftBarWidth = 0;
	        // Reset on every pass. It becomes true only when a side inset, or a bottom inset above
	        // 1 px, is found below.
	        ContactUtils.hasScreenSize = false;
	        			// Only one of left, right or bottom is used, tested in that order. With a
	        			// navigation bar on the left, any bottom inset is ignored on that pass.
	        			if (insets.getSystemWindowInsetLeft() != 0) {
	        				leftBarWidth = insets.getSystemWindowInsetLeft();
	        ContactUtils.hasScreenSize = true;
	        			} else if (insets.getSystemWindowInsetRight() != 0) {
	        				rightBarWidth = insets.getSystemWindowInsetRight();
	        ContactUtils.hasScreenSize = true;
	        			} else if (insets.getSystemWindowInsetBottom() != 0) {
	        				// bottomInset keeps the raw value for bar positioning, while
	        				// bottomBarHeight is what the content is padded by.
	        				bottomInset = insets.getSystemWindowInsetBottom();
	        				// When the bottom bar is both visible and set to overlay, the content
	        				// is not padded for the bottom inset and runs under the bar. The bar
	        				// itself is still positioned with the full inset.
	        				bottomBarHeight = (myApplication.defaultTheme.bottomBarVisible && myApplication.defaultTheme.bottomBarOverlay)
	        						? 0 : bottomInset;
	        if (bottomInset > 1) {
	        	ContactUtils.hasScreenSize = true;
	        }
	        			}	        			
	        // Pads the decor by the chosen insets, then positions the bottom bar when it is
	        // visible, then lets the default theme lay out the list and the full-screen preview
	        // container for the new size.
	        ContactUtils.setDecorPadding(SwitchThemeActivity.this, 
							leftBarWidth, thisBarHeight, rightBarWidth, bottomBarHeight);
	        			if (myApplication.defaultTheme.bottomBarVisible) 				
	        			ContactUtils.updateNavigationBarView(themePreviewController, 
		        				leftBarWidth, rightBarWidth, bottomInset);
	        			myApplication.defaultTheme.applyPreviewLayout(SwitchThemeActivity.this,
	        					themeListView, (LinearLayout)findViewById(R.id.full_screen_preview_layout));
		                // Consuming the insets stops the platform from passing them on to child
		                // views, so the padding is not applied twice.
		                return insets.consumeSystemWindowInsets();
	        		}
	        });
		
		// Chooses the checked style: the preferences id extra in mode 4, the saved preferences
		// theme in mode 2, and the app theme in every other mode.
		selectedThemeId = themeMode == 4 ? preferencesId : 
			(themeMode == 2 ? myApplication.themePreferencesId : myApplication.themeId);
		
		// A row tap takes the ThemeStat at that position from the list's adapter and marks the row
		// selected. It then asks for confirmation through showApplyDialog, which in mode 4 applies
		// at once.
		themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id){
    			ThemeStat themeStat = (ThemeStat) themeListView.getAdapter().getItem(position);
    			view.setSelected(true);
    			if (themeStat != null) {
    				showApplyDialog(themeStat.styleId, themeStat.name);
    			}
    		}
    	});
		
		// Command "0" parses the XML themes and builds the list on a background thread. onCreate
		// returns before the list has any data.
		ThemeLoadTask themeLoadTask = new ThemeLoadTask();
		themeLoadTask.execute(new String[]{"0"});
	}
	
	/**
	 * The home action returns result code 1, the same code as the header back controls in onClick,
	 * and saves nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			setResult(1);
			finish();
		    return true;
		}
		return super.onOptionsItemSelected(item); 
	}

	/**
	 * Replaces themes with a fresh list of exactly 100 entries; it is never appended to. It runs
	 * from doInBackground after the XML parse, so these getColor calls happen off the UI thread.
	 * Every name holds one '.', which ThemeAdapter needs to split the family title from the shade.
	 */
	public final void loadThemes() {
		themes = new ArrayList<ThemeStat>();
		final Resources res = getResources();
		ThemeStat themeStat;

		// Each entry takes a family index, a shade index 0–4 (UltraLight, Light, Medium, Dark,
		// UltraDark), the style id, a display name "Family.Shade" and the ten palette colors from
		// step 50 to step 900 of its family. Red fills positions 0–4.
		themeStat = new ThemeStat(0,0,R.style.MainTheme_Red_UltraLight, "Red.UltraLight",
			res.getColor(R.color.theme_red_color_50), res.getColor(R.color.theme_red_color_100),
			res.getColor(R.color.theme_red_color_200), res.getColor(R.color.theme_red_color_300),
			res.getColor(R.color.theme_red_color_400), res.getColor(R.color.theme_red_color_500),
			res.getColor(R.color.theme_red_color_600), res.getColor(R.color.theme_red_color_700),
			res.getColor(R.color.theme_red_color_800), res.getColor(R.color.theme_red_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(0,1,R.style.MainTheme_Red_Light, "Red.Light",
			res.getColor(R.color.theme_red_color_50), res.getColor(R.color.theme_red_color_100),
			res.getColor(R.color.theme_red_color_200), res.getColor(R.color.theme_red_color_300),
			res.getColor(R.color.theme_red_color_400), res.getColor(R.color.theme_red_color_500),
			res.getColor(R.color.theme_red_color_600), res.getColor(R.color.theme_red_color_700),
			res.getColor(R.color.theme_red_color_800), res.getColor(R.color.theme_red_color_900));
		themes.add(themeStat);
		
		// The Medium shade always uses the style without a shade suffix, here MainTheme_Red. Its
		// position 0 × 5 + 2 = 2 is the first quick-navigator entry in modes 0 and 1.
		themeStat = new ThemeStat(0,2,R.style.MainTheme_Red, "Red.Medium",
			res.getColor(R.color.theme_red_color_50), res.getColor(R.color.theme_red_color_100),
			res.getColor(R.color.theme_red_color_200), res.getColor(R.color.theme_red_color_300),
			res.getColor(R.color.theme_red_color_400), res.getColor(R.color.theme_red_color_500),
			res.getColor(R.color.theme_red_color_600), res.getColor(R.color.theme_red_color_700),
			res.getColor(R.color.theme_red_color_800), res.getColor(R.color.theme_red_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(0,3,R.style.MainTheme_Red_Dark, "Red.Dark",
			res.getColor(R.color.theme_red_color_50), res.getColor(R.color.theme_red_color_100),
			res.getColor(R.color.theme_red_color_200), res.getColor(R.color.theme_red_color_300),
			res.getColor(R.color.theme_red_color_400), res.getColor(R.color.theme_red_color_500),
			res.getColor(R.color.theme_red_color_600), res.getColor(R.color.theme_red_color_700),
			res.getColor(R.color.theme_red_color_800), res.getColor(R.color.theme_red_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(0,4,R.style.MainTheme_Red_UltraDark, "Red.UltraDark",
			res.getColor(R.color.theme_red_color_50), res.getColor(R.color.theme_red_color_100),
			res.getColor(R.color.theme_red_color_200), res.getColor(R.color.theme_red_color_300),
			res.getColor(R.color.theme_red_color_400), res.getColor(R.color.theme_red_color_500),
			res.getColor(R.color.theme_red_color_600), res.getColor(R.color.theme_red_color_700),
			res.getColor(R.color.theme_red_color_800), res.getColor(R.color.theme_red_color_900));
		themes.add(themeStat);
		
		// Pink fills positions 5–9; its Medium entry at 7 is the second quick-navigator entry.
		themeStat = new ThemeStat(1,0,R.style.MainTheme_Pink_UltraLight, "Pink.UltraLight",
			res.getColor(R.color.theme_pink_color_50), res.getColor(R.color.theme_pink_color_100),
			res.getColor(R.color.theme_pink_color_200), res.getColor(R.color.theme_pink_color_300),
			res.getColor(R.color.theme_pink_color_400), res.getColor(R.color.theme_pink_color_500),
			res.getColor(R.color.theme_pink_color_600), res.getColor(R.color.theme_pink_color_700),
			res.getColor(R.color.theme_pink_color_800), res.getColor(R.color.theme_pink_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(1,1,R.style.MainTheme_Pink_Light, "Pink.Light",
			res.getColor(R.color.theme_pink_color_50), res.getColor(R.color.theme_pink_color_100),
			res.getColor(R.color.theme_pink_color_200), res.getColor(R.color.theme_pink_color_300),
			res.getColor(R.color.theme_pink_color_400), res.getColor(R.color.theme_pink_color_500),
			res.getColor(R.color.theme_pink_color_600), res.getColor(R.color.theme_pink_color_700),
			res.getColor(R.color.theme_pink_color_800), res.getColor(R.color.theme_pink_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(1,2,R.style.MainTheme_Pink, "Pink.Medium",
			res.getColor(R.color.theme_pink_color_50), res.getColor(R.color.theme_pink_color_100),
			res.getColor(R.color.theme_pink_color_200), res.getColor(R.color.theme_pink_color_300),
			res.getColor(R.color.theme_pink_color_400), res.getColor(R.color.theme_pink_color_500),
			res.getColor(R.color.theme_pink_color_600), res.getColor(R.color.theme_pink_color_700),
			res.getColor(R.color.theme_pink_color_800), res.getColor(R.color.theme_pink_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(1,3,R.style.MainTheme_Pink_Dark, "Pink.Dark",
			res.getColor(R.color.theme_pink_color_50), res.getColor(R.color.theme_pink_color_100),
			res.getColor(R.color.theme_pink_color_200), res.getColor(R.color.theme_pink_color_300),
			res.getColor(R.color.theme_pink_color_400), res.getColor(R.color.theme_pink_color_500),
			res.getColor(R.color.theme_pink_color_600), res.getColor(R.color.theme_pink_color_700),
			res.getColor(R.color.theme_pink_color_800), res.getColor(R.color.theme_pink_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(1,4,R.style.MainTheme_Pink_UltraDark, "Pink.UltraDark",
			res.getColor(R.color.theme_pink_color_50), res.getColor(R.color.theme_pink_color_100),
			res.getColor(R.color.theme_pink_color_200), res.getColor(R.color.theme_pink_color_300),
			res.getColor(R.color.theme_pink_color_400), res.getColor(R.color.theme_pink_color_500),
			res.getColor(R.color.theme_pink_color_600), res.getColor(R.color.theme_pink_color_700),
			res.getColor(R.color.theme_pink_color_800), res.getColor(R.color.theme_pink_color_900));
		themes.add(themeStat);

		// Purple fills positions 10–14, with Medium at 12.
		themeStat = new ThemeStat(2,0,R.style.MainTheme_Purple_UltraLight, "Purple.UltraLight",
			res.getColor(R.color.theme_purple_color_50), res.getColor(R.color.theme_purple_color_100),
			res.getColor(R.color.theme_purple_color_200), res.getColor(R.color.theme_purple_color_300),
			res.getColor(R.color.theme_purple_color_400), res.getColor(R.color.theme_purple_color_500),
			res.getColor(R.color.theme_purple_color_600), res.getColor(R.color.theme_purple_color_700),
			res.getColor(R.color.theme_purple_color_800), res.getColor(R.color.theme_purple_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(2,1,R.style.MainTheme_Purple_Light, "Purple.Light",
			res.getColor(R.color.theme_purple_color_50), res.getColor(R.color.theme_purple_color_100),
			res.getColor(R.color.theme_purple_color_200), res.getColor(R.color.theme_purple_color_300),
			res.getColor(R.color.theme_purple_color_400), res.getColor(R.color.theme_purple_color_500),
			res.getColor(R.color.theme_purple_color_600), res.getColor(R.color.theme_purple_color_700),
			res.getColor(R.color.theme_purple_color_800), res.getColor(R.color.theme_purple_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(2,2,R.style.MainTheme_Purple, "Purple.Medium",
			res.getColor(R.color.theme_purple_color_50), res.getColor(R.color.theme_purple_color_100),
			res.getColor(R.color.theme_purple_color_200), res.getColor(R.color.theme_purple_color_300),
			res.getColor(R.color.theme_purple_color_400), res.getColor(R.color.theme_purple_color_500),
			res.getColor(R.color.theme_purple_color_600), res.getColor(R.color.theme_purple_color_700),
			res.getColor(R.color.theme_purple_color_800), res.getColor(R.color.theme_purple_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(2,3,R.style.MainTheme_Purple_Dark, "Purple.Dark",
			res.getColor(R.color.theme_purple_color_50), res.getColor(R.color.theme_purple_color_100),
			res.getColor(R.color.theme_purple_color_200), res.getColor(R.color.theme_purple_color_300),
			res.getColor(R.color.theme_purple_color_400), res.getColor(R.color.theme_purple_color_500),
			res.getColor(R.color.theme_purple_color_600), res.getColor(R.color.theme_purple_color_700),
			res.getColor(R.color.theme_purple_color_800), res.getColor(R.color.theme_purple_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(2,4,R.style.MainTheme_Purple_UltraDark, "Purple.UltraDark",
			res.getColor(R.color.theme_purple_color_50), res.getColor(R.color.theme_purple_color_100),
			res.getColor(R.color.theme_purple_color_200), res.getColor(R.color.theme_purple_color_300),
			res.getColor(R.color.theme_purple_color_400), res.getColor(R.color.theme_purple_color_500),
			res.getColor(R.color.theme_purple_color_600), res.getColor(R.color.theme_purple_color_700),
			res.getColor(R.color.theme_purple_color_800), res.getColor(R.color.theme_purple_color_900));
		themes.add(themeStat);

		// Deep Purple fills positions 15–19. The part before the '.' contains a space, so rows
		// show "Deep Purple" as the title.
		themeStat = new ThemeStat(3,0,R.style.MainTheme_DeepPurple_UltraLight, "Deep Purple.UltraLight",
			res.getColor(R.color.theme_deeppurple_color_50), res.getColor(R.color.theme_deeppurple_color_100),
			res.getColor(R.color.theme_deeppurple_color_200), res.getColor(R.color.theme_deeppurple_color_300),
			res.getColor(R.color.theme_deeppurple_color_400), res.getColor(R.color.theme_deeppurple_color_500),
			res.getColor(R.color.theme_deeppurple_color_600), res.getColor(R.color.theme_deeppurple_color_700),
			res.getColor(R.color.theme_deeppurple_color_800), res.getColor(R.color.theme_deeppurple_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(3,1,R.style.MainTheme_DeepPurple_Light, "Deep Purple.Light",
			res.getColor(R.color.theme_deeppurple_color_50), res.getColor(R.color.theme_deeppurple_color_100),
			res.getColor(R.color.theme_deeppurple_color_200), res.getColor(R.color.theme_deeppurple_color_300),
			res.getColor(R.color.theme_deeppurple_color_400), res.getColor(R.color.theme_deeppurple_color_500),
			res.getColor(R.color.theme_deeppurple_color_600), res.getColor(R.color.theme_deeppurple_color_700),
			res.getColor(R.color.theme_deeppurple_color_800), res.getColor(R.color.theme_deeppurple_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(3,2,R.style.MainTheme_DeepPurple, "Deep Purple.Medium",
			res.getColor(R.color.theme_deeppurple_color_50), res.getColor(R.color.theme_deeppurple_color_100),
			res.getColor(R.color.theme_deeppurple_color_200), res.getColor(R.color.theme_deeppurple_color_300),
			res.getColor(R.color.theme_deeppurple_color_400), res.getColor(R.color.theme_deeppurple_color_500),
			res.getColor(R.color.theme_deeppurple_color_600), res.getColor(R.color.theme_deeppurple_color_700),
			res.getColor(R.color.theme_deeppurple_color_800), res.getColor(R.color.theme_deeppurple_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(3,3,R.style.MainTheme_DeepPurple_Dark, "Deep Purple.Dark",
			res.getColor(R.color.theme_deeppurple_color_50), res.getColor(R.color.theme_deeppurple_color_100),
			res.getColor(R.color.theme_deeppurple_color_200), res.getColor(R.color.theme_deeppurple_color_300),
			res.getColor(R.color.theme_deeppurple_color_400), res.getColor(R.color.theme_deeppurple_color_500),
			res.getColor(R.color.theme_deeppurple_color_600), res.getColor(R.color.theme_deeppurple_color_700),
			res.getColor(R.color.theme_deeppurple_color_800), res.getColor(R.color.theme_deeppurple_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(3,4,R.style.MainTheme_DeepPurple_UltraDark, "Deep Purple.UltraDark",
			res.getColor(R.color.theme_deeppurple_color_50), res.getColor(R.color.theme_deeppurple_color_100),
			res.getColor(R.color.theme_deeppurple_color_200), res.getColor(R.color.theme_deeppurple_color_300),
			res.getColor(R.color.theme_deeppurple_color_400), res.getColor(R.color.theme_deeppurple_color_500),
			res.getColor(R.color.theme_deeppurple_color_600), res.getColor(R.color.theme_deeppurple_color_700),
			res.getColor(R.color.theme_deeppurple_color_800), res.getColor(R.color.theme_deeppurple_color_900));
		themes.add(themeStat);

		// Indigo fills positions 20–24. Position 20 is the second navigator entry in modes 2 and
		// 3, and it also holds the Indigo Light fallback style's family.
		themeStat = new ThemeStat(4,0,R.style.MainTheme_Indigo_UltraLight, "Indigo.UltraLight",
			res.getColor(R.color.theme_indigo_color_50), res.getColor(R.color.theme_indigo_color_100),
			res.getColor(R.color.theme_indigo_color_200), res.getColor(R.color.theme_indigo_color_300),
			res.getColor(R.color.theme_indigo_color_400), res.getColor(R.color.theme_indigo_color_500),
			res.getColor(R.color.theme_indigo_color_600), res.getColor(R.color.theme_indigo_color_700),
			res.getColor(R.color.theme_indigo_color_800), res.getColor(R.color.theme_indigo_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(4,1,R.style.MainTheme_Indigo_Light, "Indigo.Light",
			res.getColor(R.color.theme_indigo_color_50), res.getColor(R.color.theme_indigo_color_100),
			res.getColor(R.color.theme_indigo_color_200), res.getColor(R.color.theme_indigo_color_300),
			res.getColor(R.color.theme_indigo_color_400), res.getColor(R.color.theme_indigo_color_500),
			res.getColor(R.color.theme_indigo_color_600), res.getColor(R.color.theme_indigo_color_700),
			res.getColor(R.color.theme_indigo_color_800), res.getColor(R.color.theme_indigo_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(4,2,R.style.MainTheme_Indigo, "Indigo.Medium",
			res.getColor(R.color.theme_indigo_color_50), res.getColor(R.color.theme_indigo_color_100),
			res.getColor(R.color.theme_indigo_color_200), res.getColor(R.color.theme_indigo_color_300),
			res.getColor(R.color.theme_indigo_color_400), res.getColor(R.color.theme_indigo_color_500),
			res.getColor(R.color.theme_indigo_color_600), res.getColor(R.color.theme_indigo_color_700),
			res.getColor(R.color.theme_indigo_color_800), res.getColor(R.color.theme_indigo_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(4,3,R.style.MainTheme_Indigo_Dark, "Indigo.Dark",
			res.getColor(R.color.theme_indigo_color_50), res.getColor(R.color.theme_indigo_color_100),
			res.getColor(R.color.theme_indigo_color_200), res.getColor(R.color.theme_indigo_color_300),
			res.getColor(R.color.theme_indigo_color_400), res.getColor(R.color.theme_indigo_color_500),
			res.getColor(R.color.theme_indigo_color_600), res.getColor(R.color.theme_indigo_color_700),
			res.getColor(R.color.theme_indigo_color_800), res.getColor(R.color.theme_indigo_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(4,4,R.style.MainTheme_Indigo_UltraDark, "Indigo.UltraDark",
			res.getColor(R.color.theme_indigo_color_50), res.getColor(R.color.theme_indigo_color_100),
			res.getColor(R.color.theme_indigo_color_200), res.getColor(R.color.theme_indigo_color_300),
			res.getColor(R.color.theme_indigo_color_400), res.getColor(R.color.theme_indigo_color_500),
			res.getColor(R.color.theme_indigo_color_600), res.getColor(R.color.theme_indigo_color_700),
			res.getColor(R.color.theme_indigo_color_800), res.getColor(R.color.theme_indigo_color_900));
		themes.add(themeStat);
		
		// Blue fills positions 25–29, with Medium at 27.
		themeStat = new ThemeStat(5,0,R.style.MainTheme_Blue_UltraLight, "Blue.UltraLight",
			res.getColor(R.color.theme_blue_color_50), res.getColor(R.color.theme_blue_color_100),
			res.getColor(R.color.theme_blue_color_200), res.getColor(R.color.theme_blue_color_300),
			res.getColor(R.color.theme_blue_color_400), res.getColor(R.color.theme_blue_color_500),
			res.getColor(R.color.theme_blue_color_600), res.getColor(R.color.theme_blue_color_700),
			res.getColor(R.color.theme_blue_color_800), res.getColor(R.color.theme_blue_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(5,1,R.style.MainTheme_Blue_Light, "Blue.Light",
			res.getColor(R.color.theme_blue_color_50), res.getColor(R.color.theme_blue_color_100),
			res.getColor(R.color.theme_blue_color_200), res.getColor(R.color.theme_blue_color_300),
			res.getColor(R.color.theme_blue_color_400), res.getColor(R.color.theme_blue_color_500),
			res.getColor(R.color.theme_blue_color_600), res.getColor(R.color.theme_blue_color_700),
			res.getColor(R.color.theme_blue_color_800), res.getColor(R.color.theme_blue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(5,2,R.style.MainTheme_Blue, "Blue.Medium",
			res.getColor(R.color.theme_blue_color_50), res.getColor(R.color.theme_blue_color_100),
			res.getColor(R.color.theme_blue_color_200), res.getColor(R.color.theme_blue_color_300),
			res.getColor(R.color.theme_blue_color_400), res.getColor(R.color.theme_blue_color_500),
			res.getColor(R.color.theme_blue_color_600), res.getColor(R.color.theme_blue_color_700),
			res.getColor(R.color.theme_blue_color_800), res.getColor(R.color.theme_blue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(5,3,R.style.MainTheme_Blue_Dark, "Blue.Dark",
			res.getColor(R.color.theme_blue_color_50), res.getColor(R.color.theme_blue_color_100),
			res.getColor(R.color.theme_blue_color_200), res.getColor(R.color.theme_blue_color_300),
			res.getColor(R.color.theme_blue_color_400), res.getColor(R.color.theme_blue_color_500),
			res.getColor(R.color.theme_blue_color_600), res.getColor(R.color.theme_blue_color_700),
			res.getColor(R.color.theme_blue_color_800), res.getColor(R.color.theme_blue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(5,4,R.style.MainTheme_Blue_UltraDark, "Blue.UltraDark",
			res.getColor(R.color.theme_blue_color_50), res.getColor(R.color.theme_blue_color_100),
			res.getColor(R.color.theme_blue_color_200), res.getColor(R.color.theme_blue_color_300),
			res.getColor(R.color.theme_blue_color_400), res.getColor(R.color.theme_blue_color_500),
			res.getColor(R.color.theme_blue_color_600), res.getColor(R.color.theme_blue_color_700),
			res.getColor(R.color.theme_blue_color_800), res.getColor(R.color.theme_blue_color_900));
		themes.add(themeStat);

		// Light Blue fills positions 30–34, with Medium at 32.
		themeStat = new ThemeStat(6,0,R.style.MainTheme_LightBlue_UltraLight, "Light Blue.UltraLight",
			res.getColor(R.color.theme_lightblue_color_50), res.getColor(R.color.theme_lightblue_color_100),
			res.getColor(R.color.theme_lightblue_color_200), res.getColor(R.color.theme_lightblue_color_300),
			res.getColor(R.color.theme_lightblue_color_400), res.getColor(R.color.theme_lightblue_color_500),
			res.getColor(R.color.theme_lightblue_color_600), res.getColor(R.color.theme_lightblue_color_700),
			res.getColor(R.color.theme_lightblue_color_800), res.getColor(R.color.theme_lightblue_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(6,1,R.style.MainTheme_LightBlue_Light, "Light Blue.Light",
			res.getColor(R.color.theme_lightblue_color_50), res.getColor(R.color.theme_lightblue_color_100),
			res.getColor(R.color.theme_lightblue_color_200), res.getColor(R.color.theme_lightblue_color_300),
			res.getColor(R.color.theme_lightblue_color_400), res.getColor(R.color.theme_lightblue_color_500),
			res.getColor(R.color.theme_lightblue_color_600), res.getColor(R.color.theme_lightblue_color_700),
			res.getColor(R.color.theme_lightblue_color_800), res.getColor(R.color.theme_lightblue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(6,2,R.style.MainTheme_LightBlue, "Light Blue.Medium",
			res.getColor(R.color.theme_lightblue_color_50), res.getColor(R.color.theme_lightblue_color_100),
			res.getColor(R.color.theme_lightblue_color_200), res.getColor(R.color.theme_lightblue_color_300),
			res.getColor(R.color.theme_lightblue_color_400), res.getColor(R.color.theme_lightblue_color_500),
			res.getColor(R.color.theme_lightblue_color_600), res.getColor(R.color.theme_lightblue_color_700),
			res.getColor(R.color.theme_lightblue_color_800), res.getColor(R.color.theme_lightblue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(6,3,R.style.MainTheme_LightBlue_Dark, "Light Blue.Dark",
			res.getColor(R.color.theme_lightblue_color_50), res.getColor(R.color.theme_lightblue_color_100),
			res.getColor(R.color.theme_lightblue_color_200), res.getColor(R.color.theme_lightblue_color_300),
			res.getColor(R.color.theme_lightblue_color_400), res.getColor(R.color.theme_lightblue_color_500),
			res.getColor(R.color.theme_lightblue_color_600), res.getColor(R.color.theme_lightblue_color_700),
			res.getColor(R.color.theme_lightblue_color_800), res.getColor(R.color.theme_lightblue_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(6,4,R.style.MainTheme_LightBlue_UltraDark, "Light Blue.UltraDark",
			res.getColor(R.color.theme_lightblue_color_50), res.getColor(R.color.theme_lightblue_color_100),
			res.getColor(R.color.theme_lightblue_color_200), res.getColor(R.color.theme_lightblue_color_300),
			res.getColor(R.color.theme_lightblue_color_400), res.getColor(R.color.theme_lightblue_color_500),
			res.getColor(R.color.theme_lightblue_color_600), res.getColor(R.color.theme_lightblue_color_700),
			res.getColor(R.color.theme_lightblue_color_800), res.getColor(R.color.theme_lightblue_color_900));
		themes.add(themeStat);
		
		// Cyan fills positions 35–39, with Medium at 37.
		themeStat = new ThemeStat(7,0,R.style.MainTheme_Cyan_UltraLight, "Cyan.UltraLight",
			res.getColor(R.color.theme_cyan_color_50), res.getColor(R.color.theme_cyan_color_100),
			res.getColor(R.color.theme_cyan_color_200), res.getColor(R.color.theme_cyan_color_300),
			res.getColor(R.color.theme_cyan_color_400), res.getColor(R.color.theme_cyan_color_500),
			res.getColor(R.color.theme_cyan_color_600), res.getColor(R.color.theme_cyan_color_700),
			res.getColor(R.color.theme_cyan_color_800), res.getColor(R.color.theme_cyan_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(7,1,R.style.MainTheme_Cyan_Light, "Cyan.Light",
			res.getColor(R.color.theme_cyan_color_50), res.getColor(R.color.theme_cyan_color_100),
			res.getColor(R.color.theme_cyan_color_200), res.getColor(R.color.theme_cyan_color_300),
			res.getColor(R.color.theme_cyan_color_400), res.getColor(R.color.theme_cyan_color_500),
			res.getColor(R.color.theme_cyan_color_600), res.getColor(R.color.theme_cyan_color_700),
			res.getColor(R.color.theme_cyan_color_800), res.getColor(R.color.theme_cyan_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(7,2,R.style.MainTheme_Cyan, "Cyan.Medium",
			res.getColor(R.color.theme_cyan_color_50), res.getColor(R.color.theme_cyan_color_100),
			res.getColor(R.color.theme_cyan_color_200), res.getColor(R.color.theme_cyan_color_300),
			res.getColor(R.color.theme_cyan_color_400), res.getColor(R.color.theme_cyan_color_500),
			res.getColor(R.color.theme_cyan_color_600), res.getColor(R.color.theme_cyan_color_700),
			res.getColor(R.color.theme_cyan_color_800), res.getColor(R.color.theme_cyan_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(7,3,R.style.MainTheme_Cyan_Dark, "Cyan.Dark",
			res.getColor(R.color.theme_cyan_color_50), res.getColor(R.color.theme_cyan_color_100),
			res.getColor(R.color.theme_cyan_color_200), res.getColor(R.color.theme_cyan_color_300),
			res.getColor(R.color.theme_cyan_color_400), res.getColor(R.color.theme_cyan_color_500),
			res.getColor(R.color.theme_cyan_color_600), res.getColor(R.color.theme_cyan_color_700),
			res.getColor(R.color.theme_cyan_color_800), res.getColor(R.color.theme_cyan_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(7,4,R.style.MainTheme_Cyan_UltraDark, "Cyan.UltraDark",
			res.getColor(R.color.theme_cyan_color_50), res.getColor(R.color.theme_cyan_color_100),
			res.getColor(R.color.theme_cyan_color_200), res.getColor(R.color.theme_cyan_color_300),
			res.getColor(R.color.theme_cyan_color_400), res.getColor(R.color.theme_cyan_color_500),
			res.getColor(R.color.theme_cyan_color_600), res.getColor(R.color.theme_cyan_color_700),
			res.getColor(R.color.theme_cyan_color_800), res.getColor(R.color.theme_cyan_color_900));
		themes.add(themeStat);
		
		// Teal fills positions 40–44. Position 40 is the third navigator entry in modes 2 and 3.
		themeStat = new ThemeStat(8,0,R.style.MainTheme_Teal_UltraLight, "Teal.UltraLight",
			res.getColor(R.color.theme_teal_color_50), res.getColor(R.color.theme_teal_color_100),
			res.getColor(R.color.theme_teal_color_200), res.getColor(R.color.theme_teal_color_300),
			res.getColor(R.color.theme_teal_color_400), res.getColor(R.color.theme_teal_color_500),
			res.getColor(R.color.theme_teal_color_600), res.getColor(R.color.theme_teal_color_700),
			res.getColor(R.color.theme_teal_color_800), res.getColor(R.color.theme_teal_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(8,1,R.style.MainTheme_Teal_Light, "Teal.Light",
			res.getColor(R.color.theme_teal_color_50), res.getColor(R.color.theme_teal_color_100),
			res.getColor(R.color.theme_teal_color_200), res.getColor(R.color.theme_teal_color_300),
			res.getColor(R.color.theme_teal_color_400), res.getColor(R.color.theme_teal_color_500),
			res.getColor(R.color.theme_teal_color_600), res.getColor(R.color.theme_teal_color_700),
			res.getColor(R.color.theme_teal_color_800), res.getColor(R.color.theme_teal_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(8,2,R.style.MainTheme_Teal, "Teal.Medium",
			res.getColor(R.color.theme_teal_color_50), res.getColor(R.color.theme_teal_color_100),
			res.getColor(R.color.theme_teal_color_200), res.getColor(R.color.theme_teal_color_300),
			res.getColor(R.color.theme_teal_color_400), res.getColor(R.color.theme_teal_color_500),
			res.getColor(R.color.theme_teal_color_600), res.getColor(R.color.theme_teal_color_700),
			res.getColor(R.color.theme_teal_color_800), res.getColor(R.color.theme_teal_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(8,3,R.style.MainTheme_Teal_Dark, "Teal.Dark",
			res.getColor(R.color.theme_teal_color_50), res.getColor(R.color.theme_teal_color_100),
			res.getColor(R.color.theme_teal_color_200), res.getColor(R.color.theme_teal_color_300),
			res.getColor(R.color.theme_teal_color_400), res.getColor(R.color.theme_teal_color_500),
			res.getColor(R.color.theme_teal_color_600), res.getColor(R.color.theme_teal_color_700),
			res.getColor(R.color.theme_teal_color_800), res.getColor(R.color.theme_teal_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(8,4,R.style.MainTheme_Teal_UltraDark, "Teal.UltraDark",
			res.getColor(R.color.theme_teal_color_50), res.getColor(R.color.theme_teal_color_100),
			res.getColor(R.color.theme_teal_color_200), res.getColor(R.color.theme_teal_color_300),
			res.getColor(R.color.theme_teal_color_400), res.getColor(R.color.theme_teal_color_500),
			res.getColor(R.color.theme_teal_color_600), res.getColor(R.color.theme_teal_color_700),
			res.getColor(R.color.theme_teal_color_800), res.getColor(R.color.theme_teal_color_900));
		themes.add(themeStat);
		
		// Green fills positions 45–49, with Medium at 47.
		themeStat = new ThemeStat(9,0,R.style.MainTheme_Green_UltraLight, "Green.UltraLight",
			res.getColor(R.color.theme_green_color_50), res.getColor(R.color.theme_green_color_100),
			res.getColor(R.color.theme_green_color_200), res.getColor(R.color.theme_green_color_300),
			res.getColor(R.color.theme_green_color_400), res.getColor(R.color.theme_green_color_500),
			res.getColor(R.color.theme_green_color_600), res.getColor(R.color.theme_green_color_700),
			res.getColor(R.color.theme_green_color_800), res.getColor(R.color.theme_green_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(9,1,R.style.MainTheme_Green_Light, "Green.Light",
			res.getColor(R.color.theme_green_color_50), res.getColor(R.color.theme_green_color_100),
			res.getColor(R.color.theme_green_color_200), res.getColor(R.color.theme_green_color_300),
			res.getColor(R.color.theme_green_color_400), res.getColor(R.color.theme_green_color_500),
			res.getColor(R.color.theme_green_color_600), res.getColor(R.color.theme_green_color_700),
			res.getColor(R.color.theme_green_color_800), res.getColor(R.color.theme_green_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(9,2,R.style.MainTheme_Green, "Green.Medium",
			res.getColor(R.color.theme_green_color_50), res.getColor(R.color.theme_green_color_100),
			res.getColor(R.color.theme_green_color_200), res.getColor(R.color.theme_green_color_300),
			res.getColor(R.color.theme_green_color_400), res.getColor(R.color.theme_green_color_500),
			res.getColor(R.color.theme_green_color_600), res.getColor(R.color.theme_green_color_700),
			res.getColor(R.color.theme_green_color_800), res.getColor(R.color.theme_green_color_900)); 
		themes.add(themeStat);
		
		themeStat = new ThemeStat(9,3,R.style.MainTheme_Green_Dark, "Green.Dark",
			res.getColor(R.color.theme_green_color_50), res.getColor(R.color.theme_green_color_100),
			res.getColor(R.color.theme_green_color_200), res.getColor(R.color.theme_green_color_300),
			res.getColor(R.color.theme_green_color_400), res.getColor(R.color.theme_green_color_500),
			res.getColor(R.color.theme_green_color_600), res.getColor(R.color.theme_green_color_700),
			res.getColor(R.color.theme_green_color_800), res.getColor(R.color.theme_green_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(9,4,R.style.MainTheme_Green_UltraDark, "Green.UltraDark",
			res.getColor(R.color.theme_green_color_50), res.getColor(R.color.theme_green_color_100),
			res.getColor(R.color.theme_green_color_200), res.getColor(R.color.theme_green_color_300),
			res.getColor(R.color.theme_green_color_400), res.getColor(R.color.theme_green_color_500),
			res.getColor(R.color.theme_green_color_600), res.getColor(R.color.theme_green_color_700),
			res.getColor(R.color.theme_green_color_800), res.getColor(R.color.theme_green_color_900));
		themes.add(themeStat);
		
		// Light Green fills positions 50–54, with Medium at 52.
		themeStat = new ThemeStat(10,0,R.style.MainTheme_LightGreen_UltraLight, "Light Green.UltraLight",
			res.getColor(R.color.theme_lightgreen_color_50), res.getColor(R.color.theme_lightgreen_color_100),
			res.getColor(R.color.theme_lightgreen_color_200), res.getColor(R.color.theme_lightgreen_color_300),
			res.getColor(R.color.theme_lightgreen_color_400), res.getColor(R.color.theme_lightgreen_color_500),
			res.getColor(R.color.theme_lightgreen_color_600), res.getColor(R.color.theme_lightgreen_color_700),
			res.getColor(R.color.theme_lightgreen_color_800), res.getColor(R.color.theme_lightgreen_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(10,1,R.style.MainTheme_LightGreen_Light, "Light Green.Light",
			res.getColor(R.color.theme_lightgreen_color_50), res.getColor(R.color.theme_lightgreen_color_100),
			res.getColor(R.color.theme_lightgreen_color_200), res.getColor(R.color.theme_lightgreen_color_300),
			res.getColor(R.color.theme_lightgreen_color_400), res.getColor(R.color.theme_lightgreen_color_500),
			res.getColor(R.color.theme_lightgreen_color_600), res.getColor(R.color.theme_lightgreen_color_700),
			res.getColor(R.color.theme_lightgreen_color_800), res.getColor(R.color.theme_lightgreen_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(10,2,R.style.MainTheme_LightGreen, "Light Green.Medium",
			res.getColor(R.color.theme_lightgreen_color_50), res.getColor(R.color.theme_lightgreen_color_100),
			res.getColor(R.color.theme_lightgreen_color_200), res.getColor(R.color.theme_lightgreen_color_300),
			res.getColor(R.color.theme_lightgreen_color_400), res.getColor(R.color.theme_lightgreen_color_500),
			res.getColor(R.color.theme_lightgreen_color_600), res.getColor(R.color.theme_lightgreen_color_700),
			res.getColor(R.color.theme_lightgreen_color_800), res.getColor(R.color.theme_lightgreen_color_900)); 
		themes.add(themeStat);
		
		themeStat = new ThemeStat(10,3,R.style.MainTheme_LightGreen_Dark, "Light Green.Dark",
			res.getColor(R.color.theme_lightgreen_color_50), res.getColor(R.color.theme_lightgreen_color_100),
			res.getColor(R.color.theme_lightgreen_color_200), res.getColor(R.color.theme_lightgreen_color_300),
			res.getColor(R.color.theme_lightgreen_color_400), res.getColor(R.color.theme_lightgreen_color_500),
			res.getColor(R.color.theme_lightgreen_color_600), res.getColor(R.color.theme_lightgreen_color_700),
			res.getColor(R.color.theme_lightgreen_color_800), res.getColor(R.color.theme_lightgreen_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(10,4,R.style.MainTheme_LightGreen_UltraDark, "Light Green.UltraDark",
			res.getColor(R.color.theme_lightgreen_color_50), res.getColor(R.color.theme_lightgreen_color_100),
			res.getColor(R.color.theme_lightgreen_color_200), res.getColor(R.color.theme_lightgreen_color_300),
			res.getColor(R.color.theme_lightgreen_color_400), res.getColor(R.color.theme_lightgreen_color_500),
			res.getColor(R.color.theme_lightgreen_color_600), res.getColor(R.color.theme_lightgreen_color_700),
			res.getColor(R.color.theme_lightgreen_color_800), res.getColor(R.color.theme_lightgreen_color_900));
		themes.add(themeStat);
		
		// Lime fills positions 55–59, with Medium at 57.
		themeStat = new ThemeStat(11,0,R.style.MainTheme_Lime_UltraLight, "Lime.UltraLight",
			res.getColor(R.color.theme_lime_color_50), res.getColor(R.color.theme_lime_color_100),
			res.getColor(R.color.theme_lime_color_200), res.getColor(R.color.theme_lime_color_300),
			res.getColor(R.color.theme_lime_color_400), res.getColor(R.color.theme_lime_color_500),
			res.getColor(R.color.theme_lime_color_600), res.getColor(R.color.theme_lime_color_700),
			res.getColor(R.color.theme_lime_color_800), res.getColor(R.color.theme_lime_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(11,1,R.style.MainTheme_Lime_Light, "Lime.Light",
			res.getColor(R.color.theme_lime_color_50), res.getColor(R.color.theme_lime_color_100),
			res.getColor(R.color.theme_lime_color_200), res.getColor(R.color.theme_lime_color_300),
			res.getColor(R.color.theme_lime_color_400), res.getColor(R.color.theme_lime_color_500),
			res.getColor(R.color.theme_lime_color_600), res.getColor(R.color.theme_lime_color_700),
			res.getColor(R.color.theme_lime_color_800), res.getColor(R.color.theme_lime_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(11,2,R.style.MainTheme_Lime, "Lime.Medium",
			res.getColor(R.color.theme_lime_color_50), res.getColor(R.color.theme_lime_color_100),
			res.getColor(R.color.theme_lime_color_200), res.getColor(R.color.theme_lime_color_300),
			res.getColor(R.color.theme_lime_color_400), res.getColor(R.color.theme_lime_color_500),
			res.getColor(R.color.theme_lime_color_600), res.getColor(R.color.theme_lime_color_700),
			res.getColor(R.color.theme_lime_color_800), res.getColor(R.color.theme_lime_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(11,3,R.style.MainTheme_Lime_Dark, "Lime.Dark",
			res.getColor(R.color.theme_lime_color_50), res.getColor(R.color.theme_lime_color_100),
			res.getColor(R.color.theme_lime_color_200), res.getColor(R.color.theme_lime_color_300),
			res.getColor(R.color.theme_lime_color_400), res.getColor(R.color.theme_lime_color_500),
			res.getColor(R.color.theme_lime_color_600), res.getColor(R.color.theme_lime_color_700),
			res.getColor(R.color.theme_lime_color_800), res.getColor(R.color.theme_lime_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(11,4,R.style.MainTheme_Lime_UltraDark, "Lime.UltraDark",
			res.getColor(R.color.theme_lime_color_50), res.getColor(R.color.theme_lime_color_100),
			res.getColor(R.color.theme_lime_color_200), res.getColor(R.color.theme_lime_color_300),
			res.getColor(R.color.theme_lime_color_400), res.getColor(R.color.theme_lime_color_500),
			res.getColor(R.color.theme_lime_color_600), res.getColor(R.color.theme_lime_color_700),
			res.getColor(R.color.theme_lime_color_800), res.getColor(R.color.theme_lime_color_900));
		themes.add(themeStat);

		// Yellow fills positions 60–64. Position 60 is the fourth navigator entry in modes 2 and
		// 3.
		themeStat = new ThemeStat(12,0,R.style.MainTheme_Yellow_UltraLight, "Yellow.UltraLight",
			res.getColor(R.color.theme_yellow_color_50), res.getColor(R.color.theme_yellow_color_100),
			res.getColor(R.color.theme_yellow_color_200), res.getColor(R.color.theme_yellow_color_300),
			res.getColor(R.color.theme_yellow_color_400), res.getColor(R.color.theme_yellow_color_500),
			res.getColor(R.color.theme_yellow_color_600), res.getColor(R.color.theme_yellow_color_700),
			res.getColor(R.color.theme_yellow_color_800), res.getColor(R.color.theme_yellow_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(12,1,R.style.MainTheme_Yellow_Light, "Yellow.Light",
			res.getColor(R.color.theme_yellow_color_50), res.getColor(R.color.theme_yellow_color_100),
			res.getColor(R.color.theme_yellow_color_200), res.getColor(R.color.theme_yellow_color_300),
			res.getColor(R.color.theme_yellow_color_400), res.getColor(R.color.theme_yellow_color_500),
			res.getColor(R.color.theme_yellow_color_600), res.getColor(R.color.theme_yellow_color_700),
			res.getColor(R.color.theme_yellow_color_800), res.getColor(R.color.theme_yellow_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(12,2,R.style.MainTheme_Yellow, "Yellow.Medium",
			res.getColor(R.color.theme_yellow_color_50), res.getColor(R.color.theme_yellow_color_100),
			res.getColor(R.color.theme_yellow_color_200), res.getColor(R.color.theme_yellow_color_300),
			res.getColor(R.color.theme_yellow_color_400), res.getColor(R.color.theme_yellow_color_500),
			res.getColor(R.color.theme_yellow_color_600), res.getColor(R.color.theme_yellow_color_700),
			res.getColor(R.color.theme_yellow_color_800), res.getColor(R.color.theme_yellow_color_900)); 
		themes.add(themeStat);
		
		themeStat = new ThemeStat(12,3,R.style.MainTheme_Yellow_Dark, "Yellow.Dark",
			res.getColor(R.color.theme_yellow_color_50), res.getColor(R.color.theme_yellow_color_100),
			res.getColor(R.color.theme_yellow_color_200), res.getColor(R.color.theme_yellow_color_300),
			res.getColor(R.color.theme_yellow_color_400), res.getColor(R.color.theme_yellow_color_500),
			res.getColor(R.color.theme_yellow_color_600), res.getColor(R.color.theme_yellow_color_700),
			res.getColor(R.color.theme_yellow_color_800), res.getColor(R.color.theme_yellow_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(12,4,R.style.MainTheme_Yellow_UltraDark, "Yellow.UltraDark",
			res.getColor(R.color.theme_yellow_color_50), res.getColor(R.color.theme_yellow_color_100),
			res.getColor(R.color.theme_yellow_color_200), res.getColor(R.color.theme_yellow_color_300),
			res.getColor(R.color.theme_yellow_color_400), res.getColor(R.color.theme_yellow_color_500),
			res.getColor(R.color.theme_yellow_color_600), res.getColor(R.color.theme_yellow_color_700),
			res.getColor(R.color.theme_yellow_color_800), res.getColor(R.color.theme_yellow_color_900));
		themes.add(themeStat);

		// Amber fills positions 65–69, with Medium at 67.
		themeStat = new ThemeStat(13,0,R.style.MainTheme_Amber_UltraLight, "Amber.UltraLight",
			res.getColor(R.color.theme_amber_color_50), res.getColor(R.color.theme_amber_color_100),
			res.getColor(R.color.theme_amber_color_200), res.getColor(R.color.theme_amber_color_300),
			res.getColor(R.color.theme_amber_color_400), res.getColor(R.color.theme_amber_color_500),
			res.getColor(R.color.theme_amber_color_600), res.getColor(R.color.theme_amber_color_700),
			res.getColor(R.color.theme_amber_color_800), res.getColor(R.color.theme_amber_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(13,1,R.style.MainTheme_Amber_Light, "Amber.Light",
			res.getColor(R.color.theme_amber_color_50), res.getColor(R.color.theme_amber_color_100),
			res.getColor(R.color.theme_amber_color_200), res.getColor(R.color.theme_amber_color_300),
			res.getColor(R.color.theme_amber_color_400), res.getColor(R.color.theme_amber_color_500),
			res.getColor(R.color.theme_amber_color_600), res.getColor(R.color.theme_amber_color_700),
			res.getColor(R.color.theme_amber_color_800), res.getColor(R.color.theme_amber_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(13,2,R.style.MainTheme_Amber, "Amber.Medium",
			res.getColor(R.color.theme_amber_color_50), res.getColor(R.color.theme_amber_color_100),
			res.getColor(R.color.theme_amber_color_200), res.getColor(R.color.theme_amber_color_300),
			res.getColor(R.color.theme_amber_color_400), res.getColor(R.color.theme_amber_color_500),
			res.getColor(R.color.theme_amber_color_600), res.getColor(R.color.theme_amber_color_700),
			res.getColor(R.color.theme_amber_color_800), res.getColor(R.color.theme_amber_color_900)); 
		themes.add(themeStat);
		
		themeStat = new ThemeStat(13,3,R.style.MainTheme_Amber_Dark, "Amber.Dark",
			res.getColor(R.color.theme_amber_color_50), res.getColor(R.color.theme_amber_color_100),
			res.getColor(R.color.theme_amber_color_200), res.getColor(R.color.theme_amber_color_300),
			res.getColor(R.color.theme_amber_color_400), res.getColor(R.color.theme_amber_color_500),
			res.getColor(R.color.theme_amber_color_600), res.getColor(R.color.theme_amber_color_700),
			res.getColor(R.color.theme_amber_color_800), res.getColor(R.color.theme_amber_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(13,4,R.style.MainTheme_Amber_UltraDark, "Amber.UltraDark",
			res.getColor(R.color.theme_amber_color_50), res.getColor(R.color.theme_amber_color_100),
			res.getColor(R.color.theme_amber_color_200), res.getColor(R.color.theme_amber_color_300),
			res.getColor(R.color.theme_amber_color_400), res.getColor(R.color.theme_amber_color_500),
			res.getColor(R.color.theme_amber_color_600), res.getColor(R.color.theme_amber_color_700),
			res.getColor(R.color.theme_amber_color_800), res.getColor(R.color.theme_amber_color_900));
		themes.add(themeStat);

		// Orange fills positions 70–74, with Medium at 72.
		themeStat = new ThemeStat(14,0,R.style.MainTheme_Orange_UltraLight, "Orange.UltraLight",
			res.getColor(R.color.theme_orange_color_50), res.getColor(R.color.theme_orange_color_100),
			res.getColor(R.color.theme_orange_color_200), res.getColor(R.color.theme_orange_color_300),
			res.getColor(R.color.theme_orange_color_400), res.getColor(R.color.theme_orange_color_500),
			res.getColor(R.color.theme_orange_color_600), res.getColor(R.color.theme_orange_color_700),
			res.getColor(R.color.theme_orange_color_800), res.getColor(R.color.theme_orange_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(14,1,R.style.MainTheme_Orange_Light, "Orange.Light",
			res.getColor(R.color.theme_orange_color_50), res.getColor(R.color.theme_orange_color_100),
			res.getColor(R.color.theme_orange_color_200), res.getColor(R.color.theme_orange_color_300),
			res.getColor(R.color.theme_orange_color_400), res.getColor(R.color.theme_orange_color_500),
			res.getColor(R.color.theme_orange_color_600), res.getColor(R.color.theme_orange_color_700),
			res.getColor(R.color.theme_orange_color_800), res.getColor(R.color.theme_orange_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(14,2,R.style.MainTheme_Orange, "Orange.Medium",
			res.getColor(R.color.theme_orange_color_50), res.getColor(R.color.theme_orange_color_100),
			res.getColor(R.color.theme_orange_color_200), res.getColor(R.color.theme_orange_color_300),
			res.getColor(R.color.theme_orange_color_400), res.getColor(R.color.theme_orange_color_500),
			res.getColor(R.color.theme_orange_color_600), res.getColor(R.color.theme_orange_color_700),
			res.getColor(R.color.theme_orange_color_800), res.getColor(R.color.theme_orange_color_900)); 
		themes.add(themeStat);
		
		themeStat = new ThemeStat(14,3,R.style.MainTheme_Orange_Dark, "Orange.Dark",
			res.getColor(R.color.theme_orange_color_50), res.getColor(R.color.theme_orange_color_100),
			res.getColor(R.color.theme_orange_color_200), res.getColor(R.color.theme_orange_color_300),
			res.getColor(R.color.theme_orange_color_400), res.getColor(R.color.theme_orange_color_500),
			res.getColor(R.color.theme_orange_color_600), res.getColor(R.color.theme_orange_color_700),
			res.getColor(R.color.theme_orange_color_800), res.getColor(R.color.theme_orange_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(14,4,R.style.MainTheme_Orange_UltraDark, "Orange.UltraDark",
			res.getColor(R.color.theme_orange_color_50), res.getColor(R.color.theme_orange_color_100),
			res.getColor(R.color.theme_orange_color_200), res.getColor(R.color.theme_orange_color_300),
			res.getColor(R.color.theme_orange_color_400), res.getColor(R.color.theme_orange_color_500),
			res.getColor(R.color.theme_orange_color_600), res.getColor(R.color.theme_orange_color_700),
			res.getColor(R.color.theme_orange_color_800), res.getColor(R.color.theme_orange_color_900));
		themes.add(themeStat);
		
		// Deep Orange fills positions 75–79, with Medium at 77.
		themeStat = new ThemeStat(15,0,R.style.MainTheme_DeepOrange_UltraLight, "Deep Orange.UltraLight",
			res.getColor(R.color.theme_deeporange_color_50), res.getColor(R.color.theme_deeporange_color_100),
			res.getColor(R.color.theme_deeporange_color_200), res.getColor(R.color.theme_deeporange_color_300),
			res.getColor(R.color.theme_deeporange_color_400), res.getColor(R.color.theme_deeporange_color_500),
			res.getColor(R.color.theme_deeporange_color_600), res.getColor(R.color.theme_deeporange_color_700),
			res.getColor(R.color.theme_deeporange_color_800), res.getColor(R.color.theme_deeporange_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(15,1,R.style.MainTheme_DeepOrange_Light, "Deep Orange.Light",
			res.getColor(R.color.theme_deeporange_color_50), res.getColor(R.color.theme_deeporange_color_100),
			res.getColor(R.color.theme_deeporange_color_200), res.getColor(R.color.theme_deeporange_color_300),
			res.getColor(R.color.theme_deeporange_color_400), res.getColor(R.color.theme_deeporange_color_500),
			res.getColor(R.color.theme_deeporange_color_600), res.getColor(R.color.theme_deeporange_color_700),
			res.getColor(R.color.theme_deeporange_color_800), res.getColor(R.color.theme_deeporange_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(15,2,R.style.MainTheme_DeepOrange, "Deep Orange.Medium",
			res.getColor(R.color.theme_deeporange_color_50), res.getColor(R.color.theme_deeporange_color_100),
			res.getColor(R.color.theme_deeporange_color_200), res.getColor(R.color.theme_deeporange_color_300),
			res.getColor(R.color.theme_deeporange_color_400), res.getColor(R.color.theme_deeporange_color_500),
			res.getColor(R.color.theme_deeporange_color_600), res.getColor(R.color.theme_deeporange_color_700),
			res.getColor(R.color.theme_deeporange_color_800), res.getColor(R.color.theme_deeporange_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(15,3,R.style.MainTheme_DeepOrange_Dark, "Deep Orange.Dark",
			res.getColor(R.color.theme_deeporange_color_50), res.getColor(R.color.theme_deeporange_color_100),
			res.getColor(R.color.theme_deeporange_color_200), res.getColor(R.color.theme_deeporange_color_300),
			res.getColor(R.color.theme_deeporange_color_400), res.getColor(R.color.theme_deeporange_color_500),
			res.getColor(R.color.theme_deeporange_color_600), res.getColor(R.color.theme_deeporange_color_700),
			res.getColor(R.color.theme_deeporange_color_800), res.getColor(R.color.theme_deeporange_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(15,4,R.style.MainTheme_DeepOrange_UltraDark, "Deep Orange.UltraDark",
			res.getColor(R.color.theme_deeporange_color_50), res.getColor(R.color.theme_deeporange_color_100),
			res.getColor(R.color.theme_deeporange_color_200), res.getColor(R.color.theme_deeporange_color_300),
			res.getColor(R.color.theme_deeporange_color_400), res.getColor(R.color.theme_deeporange_color_500),
			res.getColor(R.color.theme_deeporange_color_600), res.getColor(R.color.theme_deeporange_color_700),
			res.getColor(R.color.theme_deeporange_color_800), res.getColor(R.color.theme_deeporange_color_900));
		themes.add(themeStat);
		
		// Brown fills positions 80–84. Position 80 is the last navigator entry in modes 2 and 3.
		themeStat = new ThemeStat(16,0,R.style.MainTheme_Brown_UltraLight, "Brown.UltraLight",
			res.getColor(R.color.theme_brown_color_50), res.getColor(R.color.theme_brown_color_100),
			res.getColor(R.color.theme_brown_color_200), res.getColor(R.color.theme_brown_color_300),
			res.getColor(R.color.theme_brown_color_400), res.getColor(R.color.theme_brown_color_500),
			res.getColor(R.color.theme_brown_color_600), res.getColor(R.color.theme_brown_color_700),
			res.getColor(R.color.theme_brown_color_800), res.getColor(R.color.theme_brown_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(16,1,R.style.MainTheme_Brown_Light, "Brown.Light",
			res.getColor(R.color.theme_brown_color_50), res.getColor(R.color.theme_brown_color_100),
			res.getColor(R.color.theme_brown_color_200), res.getColor(R.color.theme_brown_color_300),
			res.getColor(R.color.theme_brown_color_400), res.getColor(R.color.theme_brown_color_500),
			res.getColor(R.color.theme_brown_color_600), res.getColor(R.color.theme_brown_color_700),
			res.getColor(R.color.theme_brown_color_800), res.getColor(R.color.theme_brown_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(16,2,R.style.MainTheme_Brown, "Brown.Medium",
			res.getColor(R.color.theme_brown_color_50), res.getColor(R.color.theme_brown_color_100),
			res.getColor(R.color.theme_brown_color_200), res.getColor(R.color.theme_brown_color_300),
			res.getColor(R.color.theme_brown_color_400), res.getColor(R.color.theme_brown_color_500),
			res.getColor(R.color.theme_brown_color_600), res.getColor(R.color.theme_brown_color_700),
			res.getColor(R.color.theme_brown_color_800), res.getColor(R.color.theme_brown_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(16,3,R.style.MainTheme_Brown_Dark, "Brown.Dark",
			res.getColor(R.color.theme_brown_color_50), res.getColor(R.color.theme_brown_color_100),
			res.getColor(R.color.theme_brown_color_200), res.getColor(R.color.theme_brown_color_300),
			res.getColor(R.color.theme_brown_color_400), res.getColor(R.color.theme_brown_color_500),
			res.getColor(R.color.theme_brown_color_600), res.getColor(R.color.theme_brown_color_700),
			res.getColor(R.color.theme_brown_color_800), res.getColor(R.color.theme_brown_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(16,4,R.style.MainTheme_Brown_UltraDark, "Brown.UltraDark",
			res.getColor(R.color.theme_brown_color_50), res.getColor(R.color.theme_brown_color_100),
			res.getColor(R.color.theme_brown_color_200), res.getColor(R.color.theme_brown_color_300),
			res.getColor(R.color.theme_brown_color_400), res.getColor(R.color.theme_brown_color_500),
			res.getColor(R.color.theme_brown_color_600), res.getColor(R.color.theme_brown_color_700),
			res.getColor(R.color.theme_brown_color_800), res.getColor(R.color.theme_brown_color_900));
		themes.add(themeStat);
		
		// Blue Grey fills positions 85–89, with Medium at 87.
		themeStat = new ThemeStat(17,0,R.style.MainTheme_BlueGrey_UltraLight, "Blue Grey.UltraLight",
			res.getColor(R.color.theme_bluegrey_color_50), res.getColor(R.color.theme_bluegrey_color_100),
			res.getColor(R.color.theme_bluegrey_color_200), res.getColor(R.color.theme_bluegrey_color_300),
			res.getColor(R.color.theme_bluegrey_color_400), res.getColor(R.color.theme_bluegrey_color_500),
			res.getColor(R.color.theme_bluegrey_color_600), res.getColor(R.color.theme_bluegrey_color_700),
			res.getColor(R.color.theme_bluegrey_color_800), res.getColor(R.color.theme_bluegrey_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(17,1,R.style.MainTheme_BlueGrey_Light, "Blue Grey.Light",
			res.getColor(R.color.theme_bluegrey_color_50), res.getColor(R.color.theme_bluegrey_color_100),
			res.getColor(R.color.theme_bluegrey_color_200), res.getColor(R.color.theme_bluegrey_color_300),
			res.getColor(R.color.theme_bluegrey_color_400), res.getColor(R.color.theme_bluegrey_color_500),
			res.getColor(R.color.theme_bluegrey_color_600), res.getColor(R.color.theme_bluegrey_color_700),
			res.getColor(R.color.theme_bluegrey_color_800), res.getColor(R.color.theme_bluegrey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(17,2,R.style.MainTheme_BlueGrey, "Blue Grey.Medium",
			res.getColor(R.color.theme_bluegrey_color_50), res.getColor(R.color.theme_bluegrey_color_100),
			res.getColor(R.color.theme_bluegrey_color_200), res.getColor(R.color.theme_bluegrey_color_300),
			res.getColor(R.color.theme_bluegrey_color_400), res.getColor(R.color.theme_bluegrey_color_500),
			res.getColor(R.color.theme_bluegrey_color_600), res.getColor(R.color.theme_bluegrey_color_700),
			res.getColor(R.color.theme_bluegrey_color_800), res.getColor(R.color.theme_bluegrey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(17,3,R.style.MainTheme_BlueGrey_Dark, "Blue Grey.Dark",
			res.getColor(R.color.theme_bluegrey_color_50), res.getColor(R.color.theme_bluegrey_color_100),
			res.getColor(R.color.theme_bluegrey_color_200), res.getColor(R.color.theme_bluegrey_color_300),
			res.getColor(R.color.theme_bluegrey_color_400), res.getColor(R.color.theme_bluegrey_color_500),
			res.getColor(R.color.theme_bluegrey_color_600), res.getColor(R.color.theme_bluegrey_color_700),
			res.getColor(R.color.theme_bluegrey_color_800), res.getColor(R.color.theme_bluegrey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(17,4,R.style.MainTheme_BlueGrey_UltraDark, "Blue Grey.UltraDark",
			res.getColor(R.color.theme_bluegrey_color_50), res.getColor(R.color.theme_bluegrey_color_100),
			res.getColor(R.color.theme_bluegrey_color_200), res.getColor(R.color.theme_bluegrey_color_300),
			res.getColor(R.color.theme_bluegrey_color_400), res.getColor(R.color.theme_bluegrey_color_500),
			res.getColor(R.color.theme_bluegrey_color_600), res.getColor(R.color.theme_bluegrey_color_700),
			res.getColor(R.color.theme_bluegrey_color_800), res.getColor(R.color.theme_bluegrey_color_900));
		themes.add(themeStat);
		
		// Grey fills positions 90–94, with Medium at 92.
		themeStat = new ThemeStat(18,0,R.style.MainTheme_Grey_UltraLight, "Grey.UltraLight",
			res.getColor(R.color.theme_grey_color_50), res.getColor(R.color.theme_grey_color_100),
			res.getColor(R.color.theme_grey_color_200), res.getColor(R.color.theme_grey_color_300),
			res.getColor(R.color.theme_grey_color_400), res.getColor(R.color.theme_grey_color_500),
			res.getColor(R.color.theme_grey_color_600), res.getColor(R.color.theme_grey_color_700),
			res.getColor(R.color.theme_grey_color_800), res.getColor(R.color.theme_grey_color_900));
		themes.add(themeStat);

		themeStat = new ThemeStat(18,1,R.style.MainTheme_Grey_Light, "Grey.Light",
			res.getColor(R.color.theme_grey_color_50), res.getColor(R.color.theme_grey_color_100),
			res.getColor(R.color.theme_grey_color_200), res.getColor(R.color.theme_grey_color_300),
			res.getColor(R.color.theme_grey_color_400), res.getColor(R.color.theme_grey_color_500),
			res.getColor(R.color.theme_grey_color_600), res.getColor(R.color.theme_grey_color_700),
			res.getColor(R.color.theme_grey_color_800), res.getColor(R.color.theme_grey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(18,2,R.style.MainTheme_Grey, "Grey.Medium",
			res.getColor(R.color.theme_grey_color_50), res.getColor(R.color.theme_grey_color_100),
			res.getColor(R.color.theme_grey_color_200), res.getColor(R.color.theme_grey_color_300),
			res.getColor(R.color.theme_grey_color_400), res.getColor(R.color.theme_grey_color_500),
			res.getColor(R.color.theme_grey_color_600), res.getColor(R.color.theme_grey_color_700),
			res.getColor(R.color.theme_grey_color_800), res.getColor(R.color.theme_grey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(18,3,R.style.MainTheme_Grey_Dark, "Grey.Dark",
			res.getColor(R.color.theme_grey_color_50), res.getColor(R.color.theme_grey_color_100),
			res.getColor(R.color.theme_grey_color_200), res.getColor(R.color.theme_grey_color_300),
			res.getColor(R.color.theme_grey_color_400), res.getColor(R.color.theme_grey_color_500),
			res.getColor(R.color.theme_grey_color_600), res.getColor(R.color.theme_grey_color_700),
			res.getColor(R.color.theme_grey_color_800), res.getColor(R.color.theme_grey_color_900));
		themes.add(themeStat);
		
		themeStat = new ThemeStat(18,4,R.style.MainTheme_Grey_UltraDark, "Grey.UltraDark",
			res.getColor(R.color.theme_grey_color_50), res.getColor(R.color.theme_grey_color_100),
			res.getColor(R.color.theme_grey_color_200), res.getColor(R.color.theme_grey_color_300),
			res.getColor(R.color.theme_grey_color_400), res.getColor(R.color.theme_grey_color_500),
			res.getColor(R.color.theme_grey_color_600), res.getColor(R.color.theme_grey_color_700),
			res.getColor(R.color.theme_grey_color_800), res.getColor(R.color.theme_grey_color_900));
		themes.add(themeStat);
		
		// Black fills positions 95–99 and completes the 100 entries. The quick navigator's highest
		// index, 19 × 5 + 2 = 97, falls here.
		themeStat = new ThemeStat(19,0,R.style.MainTheme_Black_UltraLight, "Black.UltraLight",
				res.getColor(R.color.theme_black_color_50), res.getColor(R.color.theme_black_color_100),
				res.getColor(R.color.theme_black_color_200), res.getColor(R.color.theme_black_color_300),
				res.getColor(R.color.theme_black_color_400), res.getColor(R.color.theme_black_color_500),
				res.getColor(R.color.theme_black_color_600), res.getColor(R.color.theme_black_color_700),
				res.getColor(R.color.theme_black_color_800), res.getColor(R.color.theme_black_color_900));
			themes.add(themeStat);

			themeStat = new ThemeStat(19,1,R.style.MainTheme_Black_Light, "Black.Light",
				res.getColor(R.color.theme_black_color_50), res.getColor(R.color.theme_black_color_100),
				res.getColor(R.color.theme_black_color_200), res.getColor(R.color.theme_black_color_300),
				res.getColor(R.color.theme_black_color_400), res.getColor(R.color.theme_black_color_500),
				res.getColor(R.color.theme_black_color_600), res.getColor(R.color.theme_black_color_700),
				res.getColor(R.color.theme_black_color_800), res.getColor(R.color.theme_black_color_900));
			themes.add(themeStat);
			
			themeStat = new ThemeStat(19,2,R.style.MainTheme_Black, "Black.Medium",
				res.getColor(R.color.theme_black_color_50), res.getColor(R.color.theme_black_color_100),
				res.getColor(R.color.theme_black_color_200), res.getColor(R.color.theme_black_color_300),
				res.getColor(R.color.theme_black_color_400), res.getColor(R.color.theme_black_color_500),
				res.getColor(R.color.theme_black_color_600), res.getColor(R.color.theme_black_color_700),
				res.getColor(R.color.theme_black_color_800), res.getColor(R.color.theme_black_color_900));
			themes.add(themeStat);
			
			themeStat = new ThemeStat(19,3,R.style.MainTheme_Black_Dark, "Black.Dark",
				res.getColor(R.color.theme_black_color_50), res.getColor(R.color.theme_black_color_100),
				res.getColor(R.color.theme_black_color_200), res.getColor(R.color.theme_black_color_300),
				res.getColor(R.color.theme_black_color_400), res.getColor(R.color.theme_black_color_500),
				res.getColor(R.color.theme_black_color_600), res.getColor(R.color.theme_black_color_700),
				res.getColor(R.color.theme_black_color_800), res.getColor(R.color.theme_black_color_900));
			themes.add(themeStat);
			
			themeStat = new ThemeStat(19,4,R.style.MainTheme_Black_UltraDark, "Black.UltraDark",
				res.getColor(R.color.theme_black_color_50), res.getColor(R.color.theme_black_color_100),
				res.getColor(R.color.theme_black_color_200), res.getColor(R.color.theme_black_color_300),
				res.getColor(R.color.theme_black_color_400), res.getColor(R.color.theme_black_color_500),
				res.getColor(R.color.theme_black_color_600), res.getColor(R.color.theme_black_color_700),
				res.getColor(R.color.theme_black_color_800), res.getColor(R.color.theme_black_color_900));
			themes.add(themeStat);
	}

	/**
	 * Caches the view lookups for one inflated theme_select_preview_item row, so a recycled row
	 * skips findViewById. ThemeAdapter stores it as the row's tag.
	 */
	public class ViewHolder {
		/**
		 * Ten palette cells, one per color step from 50 to 900. Their text and background colors
		 * are set on every bind.
		 */
		public final TextView themeNameText, themeSubNameText, color50Text, color100Text, color200Text, color300Text,
				color400Text, color500Text, color600Text, color700Text, color800Text, color900Text;
		/**
		 * Frames, dividers and small preview areas whose colors and visibility follow the row's
		 * ThemeItem and the activity's themeMode.
		 */
		public final View frameInside, previewFrame, preview, previewFrame2, preview2, divider, divider2, themeFrame,
				themeRow;
		public final StandardThemePreview themePreview;
		public final StandardThemePreferencesPreview themePreferencesPreview;
		public ViewHolder(View convertView) {
			themeNameText = (TextView) convertView.findViewById(R.id.tspi_ThemeName);
			themeSubNameText = (TextView) convertView.findViewById(R.id.tspi_ThemeSubName);
			frameInside = convertView.findViewById(R.id.tspi_ThemeFrameInside);
			color50Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor50);
			color100Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor100);
			color200Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor200);
			color300Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor300);
			color400Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor400);
			color500Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor500);
			color600Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor600);
			color700Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor700);
			color800Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor800);
			color900Text = (TextView) convertView.findViewById(R.id.tspi_ThemeColor900);
			previewFrame = convertView.findViewById(R.id.tspi_PreviewFrame);
			preview = convertView.findViewById(R.id.tspi_Preview);
			previewFrame2 = convertView.findViewById(R.id.tspi_PreviewFrame2);
			preview2 = convertView.findViewById(R.id.tspi_Preview2);
			divider = convertView.findViewById(R.id.tspi_ThemeDivider);
			divider2 = convertView.findViewById(R.id.tspi_ThemeDivider2);
			themeFrame = convertView.findViewById(R.id.tspi_ThemeFrame);
			themeRow = convertView.findViewById(R.id.tspi_ThemeRow);
			// Row-sized previews bound to the row's ThemeItem. Which one stays visible depends on
			// themeMode.
			themePreview = (StandardThemePreview) convertView.findViewById(R.id.itemStandardThemePreview);
			themePreferencesPreview = (StandardThemePreferencesPreview) convertView.findViewById(R.id.itemStandardThemePreferencesPreview);
		}
	}

	/**
	 * Renders one ThemeStat per row: the family and shade names, a ten-cell palette and, when
	 * themeStyles has the row's styleId, theme-colored frames and small previews. Mode-dependent
	 * layout and palette sizing are applied once per inflated row, because they depend only on
	 * values fixed in onCreate. Per-item data is set on every call.
	 */
	public class ThemeAdapter extends ArrayAdapter<ThemeStat> { 
		public LayoutInflater inflater;
	 
	    /**
	     * Keeps the system LayoutInflater for getView; the list passed in is the one getItem reads
	     * from.
	     */
	    public ThemeAdapter(Context context, int textViewResourceId,
				ArrayList<ThemeStat> objects) {
			super(context, textViewResourceId, objects);
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Taken from a new holder for a freshly inflated row, or from the tag of a recycled
	    	// one.
	    	final ViewHolder viewHolder;
	    	// Only freshly inflated rows get the one-time layout and palette changes. Recycled
	    	// rows come back with them already applied.
	    	if (convertView == null) {
	            convertView = inflater.inflate(R.layout.theme_select_preview_item, null);
	    		viewHolder = new ViewHolder(convertView);
	    		// Modes 2 and 4 show only the preferences preview. The main preview frame is
	    		// removed, and the divider, second divider and inner frame get a 92 dp right
	    		// margin, for example 184 px at density 2.
	    		if (themeMode == 2 || themeMode == 4) {
	    			viewHolder.previewFrame.setVisibility(View.GONE);
	    			// The params objects are changed in place. The row has not been laid out yet,
	    			// so the new margins take effect at its first layout. The casts require the
	    			// divider's parent to be a LinearLayout and the others' parents FrameLayouts.
	    			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) 
	    				viewHolder.divider.getLayoutParams();
	    			    lp.rightMargin = (int) (92*densityScale);
	    			FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) 
	    			    viewHolder.divider2.getLayoutParams();
	    			    lp1.rightMargin = (int) (92*densityScale);
	    			FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) 
	    			    viewHolder.frameInside.getLayoutParams();
	    			    lp2.rightMargin = (int) (92*densityScale);
	    		} else if (themeMode == 3){
	    			viewHolder.previewFrame2.setVisibility(View.GONE);  			
	    			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) 
	    				viewHolder.previewFrame.getLayoutParams();
	    			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) 
		        	    viewHolder.divider.getLayoutParams();
	    			lp.rightMargin = (int) (5*densityScale);
	    			lp1.rightMargin = (int) (92*densityScale);
	    			FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) 
		        	    viewHolder.divider2.getLayoutParams();	    			
	    			    lp2.rightMargin = (int) (92*densityScale);
	    			FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) 
	    	    	    viewHolder.frameInside.getLayoutParams();
	    			    lp3.rightMargin = (int) (92*densityScale);
	    		}
    			// Any scale other than exactly 1 means onCreate found the palette too narrow. At
    			// or below 0.7 the labels are left as inflated. Above it, shorter labels replace
    			// the defaults when fewer than three symbols fit, and all ten cells are scaled
    			// horizontally.
    			if (paletteWidthScale != 1) {
    				if (paletteWidthScale > 0.7f) {
    					if (paletteSymbolCount != 3) {
        					// Two symbols give the labels 0, 10, … 90. One symbol gives 0 … 9.
        					if (paletteSymbolCount == 2) {
        						viewHolder.color50Text.setText("0");
        						viewHolder.color100Text.setText("10");
        						viewHolder.color200Text.setText("20");
        						viewHolder.color300Text.setText("30");
        						viewHolder.color400Text.setText("40");
        						viewHolder.color500Text.setText("50");
        						viewHolder.color600Text.setText("60");
        						viewHolder.color700Text.setText("70");
        						viewHolder.color800Text.setText("80");
        						viewHolder.color900Text.setText("90");
        					} else {
        						// In the 250 dp example from onCreate, one symbol remains, so
        						// these single digits are used and the scale of about 1.17 widens
        						// them across their cells.
        						viewHolder.color50Text.setText("0");
        						viewHolder.color100Text.setText("1");
        						viewHolder.color200Text.setText("2");
        						viewHolder.color300Text.setText("3");
        						viewHolder.color400Text.setText("4");
        						viewHolder.color500Text.setText("5");
        						viewHolder.color600Text.setText("6");
        						viewHolder.color700Text.setText("7");
        						viewHolder.color800Text.setText("8");
        						viewHolder.color900Text.setText("9");
        					}
    					}
        				// The same scale goes to all ten cells so the palette stays even.
        				viewHolder.color50Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color100Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color200Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color300Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color400Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color500Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color600Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color700Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color800Text.setTextScaleX(paletteWidthScale);
        				viewHolder.color900Text.setTextScaleX(paletteWidthScale);
    				}
    			} else {
    				// With the scale at 1, only a text size changed from the default 8 dip is
    				// applied: up to 10 dip on wide screens, and never smaller than 8.
    				if (paletteWidthTextSize != 8) {
        				viewHolder.color50Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color100Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color200Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color300Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color400Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color600Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color700Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color800Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
        				viewHolder.color900Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paletteWidthTextSize);
    				}
    			}

    			// Storing the holder is what lets the else branch below reuse the lookups and the
    			// one-time changes.
    			convertView.setTag(viewHolder);
	    		
	    	} else {
	    		viewHolder = (ViewHolder)convertView.getTag();
	    	}  
	    	
	    	// The adapter's list entry at this position; every per-item value below comes from it
	    	// or from its parsed style.
	    	final ThemeStat rowItem = getItem(position);
	    	// Splits the name at its first '.', so "Deep Purple.Light" gives the title "Deep
	    	// Purple". Every name built by loadThemes holds a '.', which substring needs because
	    	// indexOf would otherwise return -1.
	    	final String themePrefix = rowItem.name.substring(0, rowItem.name.indexOf('.'));
	    	// The shade part comes from StringUtils.getSubName with '.' as separator and index 1.
	    	String themeSubName = StringUtils.substringAfterChar(rowItem.name, '.', 1);
	    	CharSequence themeText = themePrefix; 
	    	
	    	// The currently chosen style gets a check mark, written as an HTML character
	    	// reference, in front of the family name. Other rows show the plain name.
	    	if (rowItem.styleId == selectedThemeId) {
	    		viewHolder.themeNameText.setText(	themeText = 
	    			Html.fromHtml("&#x2713 " + themePrefix));
	    	} else {
	    		viewHolder.themeNameText.setText(themeText);
	    	}
	    	viewHolder.themeSubNameText.setText(themeSubName);
	    	// The inner frame takes the darkest palette color, step 900.
	    	viewHolder.frameInside.setBackgroundColor(rowItem.color900);
	    	
	    	// Rows whose style id was not parsed from the XML, for example after a parse error,
	    	// keep only names and palette. They get no theme colors, previews or preview click
	    	// listeners.
	    	if (themeStyles.containsKey(rowItem.styleId)) {
		    	final ThemeItem themeStyle = themeStyles.get(rowItem.styleId);
		    	// displayName is filled from the list name the first time the item is shown. The
		    	// full-screen title and the apply dialog read it later.
		    	if (themeStyle.displayName == null) { themeStyle.displayName = rowItem.name; };
	    		// The main preview exists only in modes other than 2 and 4. Its drawables are
	    		// built once per ThemeItem and reused on later binds and in full screen.
	    		if (themeMode != 2 && themeMode != 4) {
	        		if (themeStyle.theme == null) {
	    				themeStyle.createPreviewDrawables(themeMode);
	        		}
			    	viewHolder.themePreview.bindViews(themeStyle, themeMode);
	    			// For style types 0 and 1 the frame and inner preview take the
	    			// header-foreground and dark-button colors. From type 2 up the two are
	    			// swapped. The second frame below follows the same rule.
	    			viewHolder.previewFrame.setBackgroundColor(themeStyle.styleType < 2 ? themeStyle.listHeaderForegroundColor : themeStyle.darkButtonsBackgroundColor);
	    			viewHolder.preview.setBackgroundColor(themeStyle.styleType < 2 ? themeStyle.darkButtonsBackgroundColor : themeStyle.listHeaderForegroundColor);
	    		}
	    		
	    		// The preferences preview is bound in every mode except 3.
	    		if (themeMode != 3) {
				    viewHolder.themePreferencesPreview.bindViews(themeStyle, themeMode);
	    		}
    			viewHolder.previewFrame2.setBackgroundColor(themeStyle.styleType < 2 ? themeStyle.listHeaderForegroundColor : themeStyle.darkButtonsBackgroundColor);
    			viewHolder.preview2.setBackgroundColor(themeStyle.styleType < 2 ? themeStyle.darkButtonsBackgroundColor : themeStyle.listHeaderForegroundColor);
    			// Row frame, title strip and row background follow the theme's button and list
    			// colors, so each row looks like the theme it offers.
    			viewHolder.themeFrame.setBackgroundColor(themeStyle.darkButtonsBackgroundColor);
    			viewHolder.themeNameText.setBackgroundColor(themeStyle.darkButtonsBackgroundColor);
    			viewHolder.themeRow.setBackgroundColor(themeStyle.listViewBackgroundColor);
    			viewHolder.themeNameText.setTextColor(themeStyle.listHeaderForegroundColor);
    			viewHolder.themeSubNameText.setTextColor(themeStyle.listViewItemLine1Color);
    			viewHolder.divider2.setBackgroundColor(themeStyle.dividerDarkColor);
    			// The first divider is colored only for style types 2 and 4; every other type
    			// hides it.
    			if (themeStyle.styleType == 2 || themeStyle.styleType == 4) {
        			viewHolder.divider.setVisibility(View.VISIBLE);
        			viewHolder.divider.setBackgroundColor(themeStyle.dividerDarkColor);
    			} else {
        			viewHolder.divider.setVisibility(View.GONE);
    			}
    			// Preview taps get a listener built from this activity and the row position, and
    			// the ThemeItem is stored in the preview's tag. This happens only for the previews
    			// each mode shows.
    			if (themeMode != 3) {
	    			viewHolder.themePreferencesPreview.applyTheme();
        			viewHolder.themePreferencesPreview.setTag(themeStyle);
    				viewHolder.themePreferencesPreview.setOnClickListener(new ThemeEnableClickListener(SwitchThemeActivity.this, position));
    			}
    			if (themeMode != 2 && themeMode != 4) {
	    			viewHolder.themePreview.applyTheme();
        			viewHolder.themePreview.setTag(themeStyle);
    				viewHolder.themePreview.setOnClickListener(new ThemeDisableClickListener(SwitchThemeActivity.this, position));
    			}
	    	} 

	    	// Light steps 50–400 get text in color 900, and dark steps 500–900 get text in color
	    	// 50, so every label contrasts with its cell.
	    	viewHolder.color50Text.setTextColor(rowItem.color900);
	    	viewHolder.color50Text.setBackgroundColor(rowItem.color50);
	    	viewHolder.color100Text.setTextColor(rowItem.color900);
	    	viewHolder.color100Text.setBackgroundColor(rowItem.color100);
	    	viewHolder.color200Text.setTextColor(rowItem.color900);
	    	viewHolder.color200Text.setBackgroundColor(rowItem.color200);
	    	viewHolder.color300Text.setTextColor(rowItem.color900);
	    	viewHolder.color300Text.setBackgroundColor(rowItem.color300);
	    	viewHolder.color400Text.setTextColor(rowItem.color900);
	    	viewHolder.color400Text.setBackgroundColor(rowItem.color400);
	    	viewHolder.color500Text.setTextColor(rowItem.color50);
	    	viewHolder.color500Text.setBackgroundColor(rowItem.color500);
	    	viewHolder.color600Text.setTextColor(rowItem.color50);
	    	viewHolder.color600Text.setBackgroundColor(rowItem.color600); 
	    	viewHolder.color700Text.setTextColor(rowItem.color50);
	    	viewHolder.color700Text.setBackgroundColor(rowItem.color700);
	    	viewHolder.color800Text.setTextColor(rowItem.color50);
	    	viewHolder.color800Text.setBackgroundColor(rowItem.color800);
	    	viewHolder.color900Text.setTextColor(rowItem.color50);
	    	viewHolder.color900Text.setBackgroundColor(rowItem.color900);
	        return convertView;
	    }
	}
	
	
	/**
	 * Unregisters this context and releases the video holder before the platform tears the
	 * activity down.
	 */
	@Override
	public void onDestroy() {
		myApplication.unregisterContext(this);
		myApplication.releaseVideo(themeListener);
		super.onDestroy();
	}

	/**
	 * AsyncTask whose single String parameter is a command. "0" rebuilds themeStyles and the
	 * themes list, "1" sorts themes in place, and any other value, a null or empty parameters do
	 * no work. In every case onPostExecute hands the task to ThemePreviewUpdater on the UI thread.
	 */
	public class ThemeLoadTask extends AsyncTask {
		/**
		 * Copy of the checked style id taken on the UI thread in onPreExecute. It is set to -1
		 * when the list already has a selected item.
		 */
		public int selectedThemeId;

		public final SwitchThemeActivity outer = SwitchThemeActivity.this;

	    @Override
        public void onPreExecute(){
	    	super.onPreExecute();
	    	// Shows the stub image while loading. In full-screen mode the header spacer is shown
	    	// as well.
	    	fullScreenImage.setImageResource(R.drawable.lazylist_stub);
	    	if (ContactUtils.isFullScreenMode()) {
	    	findViewById(R.id.activity_header_preview_empty).setVisibility(View.VISIBLE);
	    	}
	    	fullScreenImage.setVisibility(View.VISIBLE);
	    	// The snapshot is taken before the background work starts, so later changes to the
	    	// activity field do not affect this run.
	    	selectedThemeId = SwitchThemeActivity.this.selectedThemeId;
	    	if (themeListView.getSelectedItem() != null) {
	    		selectedThemeId = -1;
	    	}
	    }
	    
	    // This is in a background thread.
    @Override
    public Object doInBackground(Object[] params) {
    	// The cast assumes the task was started with a String array, as onCreate does with {"0"}.
    	final String[] commands = (String[]) params;
    	if (commands.length > 0) {
    		final String cmd = commands[0];
    		if (cmd != null) {
    		if (cmd.equals("0")) {
    			// A new map is created before parsing, so entries from an earlier run are dropped.
    			SwitchThemeActivity.this.themeStyles = new HashMap<Integer, ThemeItem>();
    	        // t is the style being filled and i is the name of the current item element. i is
    	        // cleared at every non-item start tag and at every end tag, so text outside an
    	        // item is ignored.
    	        ThemeItem t = null;
    	        String i = "";
    	        XmlResourceParser p = null;
    	        try {
    	            // Walks the compiled XML resource event by event, calling next() once per loop
    	            // until END_DOCUMENT.
    	            p = getResources().getXml(R.xml.standard_themes);
    	            while (p.getEventType() != XmlPullParser.END_DOCUMENT) {
    	                String tagName;
    	                switch (p.getEventType()) {
    	                    case XmlPullParser.START_DOCUMENT:
    	                        Log.e("myLogs", "START_DOCUMENT");
    	                        break;
    	                    case XmlPullParser.START_TAG:
    	                        // get the tag name and attributes of the current element
    	                        if (p.getName().compareTo("item") == 0) {
    		                        // An item's name attribute chooses which ThemeItem field its
    		                        // text fills.
    		                        i = p.getAttributeValue(null, "name");
    	                        } else {
    	                        	if (p.getName().compareTo("style") == 0) {
    	                        		// Each style element starts a new ThemeItem, and its style
    	                        		// id is looked up by name with getIdentifier.
    	                        		// getIdentifier returns 0 for a name it cannot find, so
    	                        		// such styles would share key 0 in the map.
    	                        		t = new ThemeItem();
    	                        		t.styleName = p.getAttributeValue(null, "name");
    	                        		p.getAttributeValue(null, "parent");
    	                        		t.styleId = SwitchThemeActivity.this.getResources().getIdentifier(t.styleName, "style", SwitchThemeActivity.this.getPackageName());
    	                        	}
    	                        	i = "";
	                    		} 
    	                        break;
    	                    case XmlPullParser.TEXT:
    	                    	// Text is used only inside an item whose name starts with theme_,
    	                    	// and only after a style has opened.
    	                    	if (i.startsWith("theme_") && t != null) {
    	                    		tagName = p.getText();
    	                    		// A one-character value is read only for
    	                    		// theme_standard_style_type, parsed as an integer; other
    	                    		// one-character values are skipped.
    	                    		if (tagName.length() == 1) {    	                    			
    	                    			if (i.compareTo("theme_standard_style_type") == 0) {
    	                    				t.styleType = Integer.valueOf(tagName);
    	                    			}
    	                    		} else if (tagName.startsWith("@color/")) {
    	                    			// A value like @color/name is resolved by resource name in
    	                    			// this package and turned into a color int, so every named
    	                    			// color must exist as a resource. The int is then stored
    	                    			// in the field matching the item name.
    	                    			tagName = tagName.substring("@color/".length());
    	                    			final int idResource = getResources().getIdentifier(tagName, "color", SwitchThemeActivity.this.getPackageName());
        	                    		final int pixelColor = SwitchThemeActivity.this.getResources().getColor(idResource);
        	                    		// Each branch maps one item name to one field. Item names
        	                    		// not listed fall through and store nothing, so a new
        	                    		// theme attribute needs its own branch here.
        	                    		if (i.compareTo("theme_drawable_Divider") == 0) {
		    		    					t.dividerColor = pixelColor;
		    	                    	} else 
    	                    			if (i.compareTo("theme_drawable_DividerDark") == 0) {
		    		    					t.dividerDarkColor = pixelColor;
		    	                    	} else 		
		    		                    if (i.compareTo("theme_color_light_buttons_background") == 0) {
		    		    					t.lightButtonsBackgroundColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_light_buttons_background_startcolor") == 0) {
		    		    					t.lightButtonsBackgroundStartColor = pixelColor;
		    		                    } else		    	                    		
		    		                    if (i.compareTo("theme_color_light_buttons_pressed") == 0) {
		    		    					t.lightButtonsPressedColor = pixelColor;
		    		                    }else
		    		                    if (i.compareTo("theme_color_light_buttons_foreground") == 0) {
		    		    					t.lightButtonsForegroundColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background") == 0) {
		    		    					t.darkButtonsBackgroundColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_foreground") == 0) {
		    		    					t.darkButtonsForegroundColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background_endcolor") == 0) {
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background_startcolor") == 0) {
		    		    					t.darkButtonsBackgroundStartColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background_topline") == 0) {
		    		    					t.darkButtonsBackgroundTopLineColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background_leftline") == 0) {
		    		    					t.darkButtonsBackgroundLeftLineColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_dark_buttons_background_rightline") == 0) {
		    		    					t.darkButtonsBackgroundRightLineColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_middle_buttons_background_endcolor") == 0) {
		    		    					t.middleButtonsBackgroundEndColor = pixelColor;
		    		            		} else 
		    		        			if (i.compareTo("theme_color_middle_buttons_background_startcolor") == 0) {
		    		    					t.middleButtonsBackgroundStartColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialog_title_background") == 0) {
		    		    					t.dialogTitleBackgroundColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialog_title_stroke") == 0) {
		    		    					t.dialogTitleStrokeColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialog_icon_disabled") == 0) {
		    		    					t.dialogIconDisabledColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_navigator_buttons") == 0) {
		    		    					t.navigatorButtonsColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialer_button_number") == 0) {
		    		    					t.dialerButtonNumberColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialer_button_primary") == 0) {
		    		    					t.dialerButtonPrimaryColor = pixelColor;
		    		            		} else 
		    		            		if (i.compareTo("theme_color_dialer_button_secondary") == 0) {
		    		    					t.dialerButtonSecondaryColor = pixelColor;
		    		            		}else
		    		            		if (i.compareTo("theme_color_digits_text_color") == 0) {
		    		    					t.digitsTextColor = pixelColor;
		    		            		}else
		    		                    if (i.compareTo("theme_color_listview_backgroud_color") == 0) {
		    		    					t.listViewBackgroundColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_list_header_foreground") == 0) {
		    		    					t.listHeaderForegroundColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_list_section_foreground") == 0) {
		    		    					t.listSectionForegroundColor = pixelColor;
		    		                    } else 
		    		                    if (i.compareTo("theme_color_listview_dualsim_textcolor") == 0) {
		    		    					t.listViewDualSimTextColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_listview_item_line1_color") == 0) {
		    		    					t.listViewItemLine1Color = pixelColor;
		    		                    } else 
		    		                    if (i.compareTo("theme_color_listview_item_line2_color") == 0) {
		    		    					t.listViewItemLine2Color = pixelColor;
		    		                    } else 
		    		                    if (i.compareTo("theme_color_listview_item_line3_color") == 0) {
		    		    					t.listViewItemLine3Color = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_listview_item_small_color") == 0) {
		    		    					t.listViewItemSmallColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_listview_item_highlight") == 0) {
		    		    					t.listViewItemHighlightColor = pixelColor;
		    		                    } else
		    		                    if (i.compareTo("theme_color_application_backgroud_color") == 0) {
		    		    					t.applicationBackgroundColor = pixelColor;
		    		                    } else 
		    		                    if (i.compareTo("theme_color_detail_name") == 0 ||
		    		                    	i.compareTo("theme_color_detail_orgtitle") == 0 ||
		    		                    	i.compareTo("theme_color_detail_nickname") == 0) {
		    		    					;
		    		                    } else
		    		                    if (i.compareTo("theme_color_dialog_title_text") == 0) {
		    		    					;
		    		                    }
        	                    	}
    	                    	}
    	                        break;
    	                    case XmlPullParser.END_TAG:
    	                        tagName = p.getName();
    	                        // A closing style tag stores the finished item under its style id.
    	                        // A later style with the same id replaces it.
    	                        if (tagName.compareTo("style") == 0 && t != null) { 
    	                        	SwitchThemeActivity.this.themeStyles.put(t.styleId, t);  
    	                        }
		                        // Any end tag clears the item name, so text after it cannot be
		                        // attributed to that item.
		                        i = "";
    	                        break;
    	                }
    	                p.next();
    	            }
    	        } catch (XmlPullParserException ee) {
    	            // A parse or read error is printed and ends the walk. The map keeps the styles
    	            // stored so far, and the list below is still built.
    	            ee.printStackTrace();
    	        } catch (IOException ee) {
    	            ee.printStackTrace();
    	        } finally {
    	            if (p != null) {
    	                p.close();
    	            }
    	        }
    	        // The list is built after the map, so rows can find their styles by styleId as
    	        // soon as the list is shown.
    	        SwitchThemeActivity.this.loadThemes();
    		} else if (cmd.equals("1")) {
        		// Sorting uses ThemeSortComparator built with this task and reorders themes in
        		// place. This changes what navigator indices and Up/Down positions point to.
        		Collections.sort(themes, new ThemeSortComparator(this));
    		}
    		}
    	}
	    	// The result is always null, and onPostExecute does not read it.
	    	return null;
	    }

	    @Override
	    public void onPostExecute(Object result) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the updater at
			// once instead of posting it.
			SwitchThemeActivity.this.runOnUiThread(new ThemePreviewUpdater(this));
	    }
	    
	}
	
	
	/**
	 * Asks the user to confirm a theme choice with a message that depends on the mode, or applies
	 * the choice at once in mode 4.
	 */
	public final void showApplyDialog(int themeId, String themeName) {
		String dialogText = "";
		// Mode 1 joins the main text, an optional middle paragraph and a closing paragraph with
		// "<br><br>" between them, which Html.fromHtml renders as blank lines. The middle
		// paragraph is left out when the default theme's appendWarning is set.
		if (themeMode == 1) {
			StringBuilder c = TextJoiner.join(
				dialogText = getString(R.string.apply_theme_dialog_text), "<br><br>");
			if (!myApplication.defaultTheme.appendWarning) {
				c = c.append(getString(R.string.apply_theme_dialog_text1));
				c = TextJoiner.join(dialogText = c.toString(), "<br><br>");
			}
			c = c.append(getString(R.string.apply_theme_dialog_text2));
			dialogText = c.toString();
		} else if (themeMode == 2) {
			// Modes 2 and 3 each use a single prepared string with no extra parts.
			dialogText = getString(R.string.apply_theme_dialog_text3);
		} else if (themeMode == 3) {
			dialogText = getString(R.string.apply_theme_dialog_text4);
		} 
		// Mode 4 skips confirmation. Any mode other than 1 to 4 reaches the dialog with an empty
		// message.
		if (themeMode == 4) {
			applyTheme(themeId, themeName);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be closed by back or by an outside tap. Only Apply or Cancel
			// closes it, and only Apply calls applyTheme with the chosen id and name.
			builder.setTitle(R.string.apply_theme)
			       .setMessage(
					   Html.fromHtml(dialogText))
			       .setCancelable(false)
			       .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                SwitchThemeActivity.this.applyTheme(themeId, themeName);
			           }
			       })
			       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			// Styling is applied after show(), once the dialog's views exist.
			myApplication.defaultTheme.applyDialogStyle(alert, true);
		}
	}

	/**
	 * Stores or returns the choice according to the mode, sets result code themeMode + 1 (2 to 5
	 * for modes 1 to 4), and always finishes the activity.
	 */
	public final void applyTheme(int themeId, String themeName) {
		if (themeMode == 1) {
			// Mode 1 passes the same id and name as both the first and the second pair. The third
			// pair is always -1 and an empty name in this method.
			myApplication.saveThemeSettings(themeId, themeName, themeId, themeName, -1, "");
			ThemeItem themeItem;
			// When the style was parsed, its styleType goes back to the caller in the result
			// intent. Otherwise only the result code is returned.
			if (themeStyles.containsKey(themeId)) {
		    	themeItem = themeStyles.get(themeId);
		    	Intent intent = new Intent();
		        intent.putExtra("attr_theme_standard_style_type", themeItem.styleType);
				setResult(themeMode + 1, intent);
			} else {
				setResult(themeMode + 1);
			}
		} else if (themeMode == 2) {
			// Mode 2 passes -1 and an empty name for the first pair and the chosen theme as the
			// second.
			myApplication.saveThemeSettings(-1, "", themeId, themeName, -1, "");
			setResult(themeMode + 1);
		} else if (themeMode == 3) {
			// Mode 3 passes the chosen theme as the first pair and -1 with an empty name for the
			// second.
			myApplication.saveThemeSettings(themeId, themeName, -1, "", -1, "");
			setResult(themeMode + 1);
		} else if (themeMode == 4) {
	    	// Mode 4 saves nothing. It returns the submode it was given and the chosen id and name
	    	// in the result intent, for the caller to use.
	    	final Intent intent = new Intent();
	        intent.putExtra("switch_theme_submode", themeSubmode);
	        intent.putExtra("theme_preferences_id", themeId);
	        intent.putExtra("theme_preferences_name", themeName);
			setResult(themeMode + 1, intent);
	    } else {
			// Any other mode returns its code with no data.
			setResult(themeMode + 1);
		}
		// finish() follows in every branch, so a chosen theme always closes the screen.
		this.finish();
	}

	/** Called when a view has been clicked. */
	@Override
	public void onClick(View view) {
		
		// Dispatches all clicks by view id. Ids with no case, such as the full-screen image and
		// the two preview containers, do nothing.
		switch (view.getId()) {
			case R.id.headerTitleSubtitle: 
			// Both return result 1 and close, matching the home action, so the caller sees that
			// nothing was chosen.
			case R.id.ib_Backward: 
				setResult(1);
		        finish();   
				break;
			// The quick navigator offers a subset of themes by fixed positions, so themes must
			// hold at least 100 entries before it opens.
			case R.id.ib_OptionsMenu:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.quick_navigator_title);
				ArrayList<ThemeStat> options = new ArrayList<ThemeStat>();
				switch (navigatorMode) {
				case 0:
				case 1:
					// Positions index × 5 + 2 are 2, 7, … 97: in loaded order, the Medium shade of
					// each of the 20 families.
					for (int index = 0; index < 20; index++) {
						options.add(themes.get(index*5 + 2));
					}
					break;
				case 2:
				case 3:
					// Positions 0, 20, 40, 60 and 80 are, in loaded order, the UltraLight shades
					// of Red, Indigo, Teal, Yellow and Brown.
					for (int index = 0; index < 5; index++) {
						options.add(themes.get(index*20));
					}
					break;
				}
				// The tapped entry is handled by ThemeSelectListener, which is built with this
				// activity.
				builder.setAdapter(new ThemeListAdapter2(this,
						SwitchThemeActivity.this, R.layout.theme_goto_item_layout, R.id.gotoText, 
						options), new ThemeSelectListener(this));
				AlertDialog alert = builder.create();
				alert.show();
				myApplication.defaultTheme.applyDialogStyle(alert, false);
			    break;
	    	case R.id.groups_action_add:
	    		// Grouping dialog: each entry of the grouping_modes_standard_themes array becomes
	    		// a ThemeInfo holding a pair of style ids.
	    		final String[] gotoItems = getResources().getStringArray(R.array.grouping_modes_standard_themes);
	    		final ArrayList<ThemeInfo> grouppedList = new ArrayList<ThemeInfo>();  
	    		int index, index2;
	    		for (int i = 0; i < gotoItems.length; i++) {
	    			// When an entry has '(' after its first character, the text up to the
	    			// character before it is copied and followed by a newline.
	    			index = gotoItems[i].indexOf('(');
	    			if (index > 0) {
	    				StringBuilder nameBuilder = new StringBuilder()
	    						.append(gotoItems[i].substring(0, index - 1)).append('\n');
	    				// The result of com.ibm.icu.impl.TailAppender.appendFrom, given the entry, the '(' position
	    				// and that builder, replaces the entry text.
	    				gotoItems[i] = com.ibm.icu.impl.TailAppender.appendFrom(gotoItems[i], index, nameBuilder);
	    			}
	    			final ThemeInfo gotoTheme = new ThemeInfo(this);
	    			gotoTheme.themeName = gotoItems[i];
	    			// index now holds a style id after serving as the '(' position. Entries 0 and
	    			// 1 pair the unsuffixed Red and Black styles in opposite orders, and entries 2
	    			// and 3 pair their UltraLight versions. Any later entry keeps the ThemeInfo
	    			// defaults for both ids.
	    			index2 = R.style.MainTheme_Red;
	    			index = R.style.MainTheme_Black;
    				switch (i) {
	    			case 0:
	        			gotoTheme.themeId = index2;
	        			gotoTheme.themeIndex = index;
	    				break;
	    			case 1:
	        			gotoTheme.themeId = index;
	        			gotoTheme.themeIndex = index2;
	    				break;
	    			case 2:
	        			gotoTheme.themeId = R.style.MainTheme_Red_UltraLight;
	        			gotoTheme.themeIndex = R.style.MainTheme_Black_UltraLight;
	    				break;
	    			case 3:
	        			gotoTheme.themeId = R.style.MainTheme_Black_UltraLight;
	        			gotoTheme.themeIndex = R.style.MainTheme_Red_UltraLight;
	    				break;
    				}
	    			grouppedList.add(gotoTheme);
    			}
	    		AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
	    		builder0.setTitle(R.string.title_grouping);
	    		// ThemeSortClickListener receives the chosen grouping.
	    		builder0.setAdapter(new ThemeListAdapter(this,
	    				this, R.layout.theme_grouping_item_layout, R.id.gotoText, grouppedList), 
	    		new ThemeSortClickListener(this));
				AlertDialog alert0 = builder0.create();
				alert0.show();
				myApplication.defaultTheme.applyDialogStyle(alert0, false);
		        break;
			case R.id.customThemesFullScreenApply:
				// The apply button's tag is the ThemeItem last passed to showFullScreen, and the
				// confirmation uses its styleId and displayName.
				ThemeItem token = (ThemeItem) fullScreenApplyButton.getTag();
				if (token != null) {
					showApplyDialog(token.styleId, token.displayName);
				}
				break;
			case R.id.customThemesFullScreenClose:
				hideFullScreen();
				break;
			case R.id.customThemesFullScreenUp:
				// Up moves to the previous theme and keeps the preview type. Both values come from
				// the close button's int[] tag, so showFullScreen must already have run.
				int imageIndex0 = ((int[])fullScreenCloseButton.getTag())[1];
				imageIndex0 -= 1;
				int viewMode = ((int[])fullScreenCloseButton.getTag())[0];
				// Position 0 wraps to the last row, for example 99 with 100 rows. With an empty
				// adapter the result is -1, the check below fails and nothing happens.
				if (imageIndex0 == -1) {
					imageIndex0 = themeAdapter.getCount() - 1;
				}
				if (imageIndex0 >= 0) {
					// Scrolls the list to the new position, so closing full screen leaves the user
					// on that theme.
					themeListView.setSelection(imageIndex0);
	            	ThemeStat mItemParams = 
	              			themeAdapter.getItem(imageIndex0);
	            	if (mItemParams != null && themeStyles.containsKey(mItemParams.styleId)) {
		            	final ThemeItem themeItem = themeStyles.get(mItemParams.styleId);
		            	if (themeItem.displayName == null) { themeItem.displayName = mItemParams.name; };
	            		// Main-preview drawables are built only in modes that show that preview,
	            		// and only once per ThemeItem. A negative viewMode would skip the redraw.
	            		if (themeMode != 2 && themeMode != 4 && 
	            				themeItem.theme == null) {
	    					themeItem.createPreviewDrawables(themeMode);
	            		}
	            		if (viewMode >= 0) {
	            			showFullScreen(themeItem, viewMode, imageIndex0);
	            		}
	            	}
				}
				break;
			case R.id.customThemesFullScreenDn:
				// Down mirrors Up, using the same tag and the same ThemeItem preparation.
				int imageIndex = ((int[])fullScreenCloseButton.getTag())[1];
				imageIndex += 1;
				int viewMode0 = ((int[])fullScreenCloseButton.getTag())[0];
				// Moving past the last row wraps to 0. With an empty adapter the index becomes 1,
				// fails the bound check, and nothing happens.
				if (imageIndex == themeAdapter.getCount()) {
					imageIndex = 0;
				}
				if (imageIndex < themeAdapter.getCount()) {
					themeListView.setSelection(imageIndex);
	            	ThemeStat mItemParams = 
	              			themeAdapter.getItem(imageIndex);
	            	if (mItemParams != null && themeStyles.containsKey(mItemParams.styleId)) {
		            	final ThemeItem themeItem = themeStyles.get(mItemParams.styleId);
		            	if (themeItem.displayName == null) { themeItem.displayName = mItemParams.name; };
	            		if (themeMode != 2 && themeMode != 4 && 
	            				themeItem.theme == null) {
	    					themeItem.createPreviewDrawables(themeMode);
	            		}
	            		if (viewMode0 >= 0) {
	            			showFullScreen(themeItem, viewMode0, imageIndex);
	            		}
	            	}
				}
				break;
			case R.id.customThemesFullScreenPrev:
				// Prev only toggles the preview type for the same theme: from 0 it gives -1, which
				// becomes 1, and from 1 it gives 0. The position in the tag is passed on
				// unchanged.
				int imageIndex2 = ((int[])fullScreenCloseButton.getTag())[0];
				imageIndex2 -= 1;
				if (imageIndex2 == -1) {
					imageIndex2 = 1;
				}
				ThemeItem viewItem = (ThemeItem)fullScreenPrevButton.getTag();
				if (viewItem != null && imageIndex2 >= 0) {
					showFullScreen(viewItem, imageIndex2, 
							((int[])fullScreenCloseButton.getTag())[1]);
				}
				break;
			case R.id.customThemesFullScreenNext:
				// Next toggles the other way round: from 1 it gives 2, which becomes 0, and from 0
				// it gives 1. With only two types, Prev and Next reach the same view.
				int imageIndex1 = ((int[])fullScreenCloseButton.getTag())[0];
				imageIndex1 += 1;
				if (imageIndex1 == 2) {
					imageIndex1 = 0;
				}
				ThemeItem viewItem0 = (ThemeItem)fullScreenNextButton.getTag();
				if (viewItem0 != null && imageIndex1 < 2) {
					showFullScreen(viewItem0, imageIndex1, 
							((int[])fullScreenCloseButton.getTag())[1]);
				}
				break;
			case R.id.standrdThemeFullScreenPreview:
				// A tap on the full-screen main preview switches to the preferences view for the
				// same theme, except in mode 3, where that view is not offered.
				if (themeMode != 3 && fullScreenCloseButton.getVisibility() == View.VISIBLE) {
					ThemeItem viewItem1 = (ThemeItem)fullScreenNextButton.getTag();
					if (viewItem1 != null) {
						showFullScreen(viewItem1, 1, 
								((int[])fullScreenCloseButton.getTag())[1]);
					}
				}
				break;
			case R.id.standrdThemeFullScreenPreferencesPreview:
				// A tap on the full-screen preferences preview switches to the main view, but not
				// in modes 2 and 4, which have no main preview.
				if (themeMode != 2 && themeMode != 4 && fullScreenCloseButton.getVisibility() == View.VISIBLE) {
					ThemeItem viewItem2 = (ThemeItem)fullScreenNextButton.getTag();
					if (viewItem2 != null) {
						showFullScreen(viewItem2, 0, 
								((int[])fullScreenCloseButton.getTag())[1]);
					}
				}
				break;
		} 		
	}
	
	
	/**
	 * Leaves full screen by hiding both preview containers and every control. It does nothing when
	 * the close button is already hidden, so a second call has no effect.
	 */
	public final void hideFullScreen() {
		if (fullScreenCloseButton.getVisibility() == View.VISIBLE) {
			// The header spacer is hidden again only in full-screen mode, where showFullScreen
			// made it visible.
			if (ContactUtils.isFullScreenMode()) {
				findViewById(R.id.activity_header_preview_empty).setVisibility(View.GONE);
			}
			previewLayout.setVisibility(View.GONE);
			preferencesPreviewLayout.setVisibility(View.GONE);
			fullScreenCloseButton.setVisibility(View.GONE);
			fullScreenUpButton.setVisibility(View.GONE);
			fullScreenDownButton.setVisibility(View.GONE);
			fullScreenPrevButton.setVisibility(View.GONE);
			fullScreenNextButton.setVisibility(View.GONE);
			fullScreenApplyButton.setVisibility(View.GONE);
			themeNameView.setVisibility(View.GONE);
			themeNavigatorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back first closes full screen and consumes the key. Only when full screen is closed does the
	 * key reach the default handling and leave the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && fullScreenCloseButton.getVisibility() == View.VISIBLE) {
			hideFullScreen();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Opens or updates full screen for one theme. viewMode 0 shows the main preview and 1 the
	 * preferences preview; other values update the controls but show neither container. itemNum is
	 * the adapter position and is shown as itemNum + 1 of the adapter count, for example "3 / 100"
	 * for position 2.
	 */
	public final void showFullScreen(ThemeItem themeStyle, int viewMode, int itemNum) {
		// Every navigation button carries the ThemeItem, so onClick can read back which theme is
		// on screen.
		fullScreenUpButton.setTag(themeStyle);
		fullScreenDownButton.setTag(themeStyle);
		fullScreenPrevButton.setTag(themeStyle);
		fullScreenNextButton.setTag(themeStyle);
		fullScreenApplyButton.setTag(themeStyle);
		// In full-screen mode the header spacer is kept visible so the status bar does not cover
		// the controls.
		if (ContactUtils.isFullScreenMode()) {
			findViewById(R.id.activity_header_preview_empty).setVisibility(View.VISIBLE);
		}
		fullScreenCloseButton.setVisibility(View.VISIBLE);
		fullScreenApplyButton.setVisibility(View.VISIBLE);
		fullScreenUpButton.setVisibility(View.VISIBLE);
		fullScreenDownButton.setVisibility(View.VISIBLE);
		themeNameView.setVisibility(View.VISIBLE);
		themeNavigatorView.setVisibility(View.VISIBLE);
		themeNameView.setText(themeStyle.displayName);
		// Reads the count from themeAdapter, so that adapter must be set before full screen opens.
		themeNavigatorView.setText(String.valueOf(itemNum + 1) + " / " + String.valueOf(themeAdapter.getCount()));
		
			
		// Prev and Next switch the preview type, so they appear only in mode 1, where both
		// previews exist.
		if (themeMode == 1) {
			fullScreenPrevButton.setVisibility(View.VISIBLE);
	    	fullScreenNextButton.setVisibility(View.VISIBLE);
		} else {
			fullScreenPrevButton.setVisibility(View.GONE);
			fullScreenNextButton.setVisibility(View.GONE);
		}
		
		// Only one container is visible at a time. The chosen view is bound to the item with the
		// current mode and then restyled.
		switch (viewMode) {
		case 0:
			preferencesPreviewLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.VISIBLE); 
			previewView.bindViews(themeStyle, themeMode);
			previewView.applyTheme();
			break;
		case 1: 
			previewLayout.setVisibility(View.GONE);
			preferencesPreviewLayout.setVisibility(View.VISIBLE);
		    preferencesPreview.bindViews(themeStyle, themeMode);
	    	preferencesPreview.applyTheme();
			break;
		}
		// Stored last, after the views are updated. onClick reads viewMode at index 0 and itemNum
		// at index 1.
		fullScreenCloseButton.setTag(new int[] {viewMode, itemNum});
	}

	/**
	 * Stops animations and pauses the shared video holder while the screen is hidden. onResume
	 * restarts both with the same holder.
	 */
	@Override
	public void onPause() {
		super.onPause();
		myApplication.stopAnimations();
		myApplication.pauseVideo(themeListener);
	}
	
	/**
	 * Restarts what onPause stopped, in the same order.
	 */
	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
		myApplication.resumeVideo(themeListener);
	}
	
	/**
	 * The bundle is emptied after super fills it, so nothing, not even view state, is restored on
	 * recreation. onCreate rebuilds the screen from the intent extras and starts a new load.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.clear();
	}

}
