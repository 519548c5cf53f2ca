package app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import helpers.StringConcat;
import app.model.ButtonConfig;
import app.settings.AppSettings2;
import text.TextBuilder;
import tools.SubstringHelper;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

// This file holds part of the class ContactListFragment: the layout pass that sizes the dialpad,
// the bottom menu and the keypad buttons from stored preferences. Members declared in the rest of the class:
//   public static final int[] primaryButtonIds
//   public static final int[] secondaryButtonIds
//   public static final int[] sdButtonIds
//   public void applyButtonStyles()
//   private void setScreenBackgrounds(boolean enabled)
//   private void setupButtonsHeight(int viewId)
//   private void setupDialpadButtonBackground(int viewId)
//   public final String buildButtonKey(char c, SharedPreferences prefs, String[] labels)
//   public final boolean hasSecondAlphabetSupport(SharedPreferences prefs)
//   public void refreshItem(int i, int j)
//   public void reorderChildren(int index, List<SearchEntry> list)
//   public final void fitBottomNavText()
//   public final void fitText()
//   public final void applyDefaultBackground()
//   public final void measureLabelWidths(int a, int b, int c, String s, String s1, String s2)
public class ContactListFragment extends ZoomablePopupLayout
{
	public static boolean fullTextSearchShown;
	public static String accountName;
	public static String accountType;
	public static boolean fitTextEnabled;
	public static String displayName;
	public static String filterText2;
	public static int buttonWidth;
	public static int columnWidth;
	public static int defaultCode = 42;
	public static int defaultPadding = 16;
	public static int columnCount = 1;
	public static int defaultButtonHeight = 60;
	public static boolean showAlphabet = true;
	public static boolean showSecondAlphabet = true;
	public static boolean showActionIcons = true;
	public static boolean animateChanges = true;
	public static boolean isDarkModeActive;
	public static final int[] actionIconIds = {R.id.iv_VM_icon, R.id.iv_FTS_icon, R.id.iv_SB_icon, R.id.iv_VS_icon};
	public static int bottomMenuHeight = 48;
	public TextView dialedLabel;
	public DBService dbService;
	public String lastFormatted;
	public String lastFormattedSecondary;
	public float lastKeyTime;
	public Typeface labelTypeface;
	public Typeface lightFont;
	public String savedText;
	public Typeface detailTypeface;
	public boolean stateFlag;
	public ImageButton extraButton;
	public EditText fullTextSearchEdit;
	public TextView titleLabel;
	public TextView subtitleLabel;
	public TextView countLabel;
	public TextView counterLabel;
	public ImageView iconView;
	public ImageButton leftNavButton;
	public ImageButton rightNavButton;
	public Button mainButton;
	public int currentMode = 0;
	public float bottomWidthRatio = 1.0F;

	@Override
	public void updateScreenSize()
	{
		super.updateScreenSize();
		
		boolean isPortrait = true;
		this.portraitMode = true;
		if (screenWidth > screenHeight)
		{
			isPortrait = false;
			this.portraitMode = false;
		}
		
		int alignment;
		if (isPortrait)
		{
    		bottomWidthRatio = prefStore.getInt("bottomui_port_width", 100) / 100.0F;
			alignment = Integer.parseInt(prefStore.getString("bottomui_port_align_mode", "5"));
		} 
		else
		{
			bottomWidthRatio = prefStore.getInt("bottomui_land_width", 50) / 100.0F;
			alignment = Integer.parseInt(prefStore.getString("bottomui_land_align_mode", "5"));
		}
		
		isDarkModeActive = prefStore.getBoolean("show_voice_recognize_button", true);
		prefStore.getBoolean("keyboard_expand_call_button", true);
		
		fitTextEnabled = prefStore.getBoolean("hide_bottom_navigation_menu", true);
		
		int bottomWidth = (int)(screenWidth * bottomWidthRatio);
		
		int lastKeyboardStyle = columnCount;
		columnCount = Integer.parseInt(prefStore.getString("dialpad_keyboard_style", "1"));
		
		if(columnCount != lastKeyboardStyle || columnCount != 1)
    	{
    		View keypadView = null;

   			switch (columnCount)
	    	{
	    	case 1:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_vertical, null);
	    		break;
	    		
	    	case 0:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_horizontal, null);
	    		break;
	    		
	    	case 2:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_float, null);
	    		break;
	    	}
   			
    		if(keypadView != null)
	    	{
	    		LinearLayout keypad = (LinearLayout)findViewById(R.id.keypad);
	    		keypad.removeAllViews();
	    		LinearLayout.LayoutParams params_kp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    		params_kp.gravity = Gravity.BOTTOM;
	    		keypad.addView(keypadView, params_kp);
	    	}
    	}
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bottomWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = alignment;
		LinearLayout bottomInterface = (LinearLayout)findViewById(R.id.bottom_interface2);
		bottomInterface.setLayoutParams(params);
    	
    	// Hide/Show MainScreen Buttons depending on ButtonConfig Settings
        for(ButtonConfig btnCfg : MainActivity.buttonConfigs.values())
		{
	    	boolean isVisibleSearchButton = ((btnCfg.sizeA != 5) && ((btnCfg.flags & 2) != 2) && ((btnCfg.flags & 4) != 4) && ((btnCfg.flags & 8) != 8) && btnCfg.sizeB != -1);
	    	
	    	for(int buttonID : btnCfg.extraValues)
	    	{
		    	if(isVisibleSearchButton)
		    	{
		    		findViewById(buttonID).setVisibility(((btnCfg.hideButton) ? View.GONE : ((btnCfg.invisibleButton) ? View.INVISIBLE : View.VISIBLE)));
		    	}
	    	}
	   	}
    	
    	if(!AppSettings2.optionsMenuAllowed)
    	{
	    	findViewById(R.id.ib_mainOptionsMenu).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainFilteringMode).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainGroupingMode).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainVisibilityMode).setVisibility(View.GONE);
    	}
    	
	    if(MainActivity.classicBottomMenu)
	    {
	    	reorderChildren(R.id.bottom_navigator_menu_main, MainActivity.bottomMainMenuItems);
	    }
	    if(!MainActivity.classicBottomMenu)
	    {
	    	reorderChildren(R.id.bottom_navigator_menu_compact, MainActivity.bottomCompactMenuItems);
	    }
	    
	    if(MainActivity.topMenuMode == 0)
	    {
	    	reorderChildren(R.id.top_main_header_layout, MainActivity.topHeaderItems);
	    }
	    if(MainActivity.topMenuMode == 1)
	    {
	    	reorderChildren(R.id.top_navigator_menu_main, MainActivity.topMainMenuItems);
	    }
	    if(MainActivity.topMenuMode == 2)
	    {
	    	reorderChildren(R.id.top_navigator_menu_compact, MainActivity.topCompactMenuItems);
	    }
	    
	    reorderChildren(R.id.voicemailAndDialAndDelete, MainActivity.dialRowItems);
	    
    	if(!MainActivity.defaultSearchLayoutStyle)
		{
			myApplication.defaultTheme.applyBackgroundStyle((LinearLayout)findViewById(R.id.full_text_search_query_layout), MainActivity.searchLayoutStyle);
		}
    	
    	if(!fullTextSearchShown)
		{
			if(MainActivity.showTopMenu)
			{
				if(MainActivity.topMenuMode == 0)
				{
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.VISIBLE) findViewById(R.id.top_main_header_layout).setVisibility(View.VISIBLE);
					if(!MainActivity.defaultTopHeaderStyle)
					{
						myApplication.defaultTheme.applyBackgroundStyle((LinearLayout)findViewById(R.id.top_main_header_layout), MainActivity.topHeaderStyle);
					}			
				} else if(MainActivity.topMenuMode == 1)
				{
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.VISIBLE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.VISIBLE);
					fitBottomNavText();
					if(MainActivity.topMenuHeight != 54)
					{
						LinearLayout topNavMainLayout = (LinearLayout)findViewById(R.id.top_navigator_menu_main);
						LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(MainActivity.topMenuHeight * ZoomablePopupLayout.density));
						topNavMainLayout.setLayoutParams(newParams);
					}
				} else
				{
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.VISIBLE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.VISIBLE);
					if(MainActivity.topMenuHeight != 48)
					{
						LinearLayout topNavCompactLayout = (LinearLayout)findViewById(R.id.top_navigator_menu_compact);
						LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(MainActivity.topMenuHeight * ZoomablePopupLayout.density));
						topNavCompactLayout.setLayoutParams(newParams);
					}
				}
			} else
			{
				if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
				if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
				if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
			}
		}
    	// Reset MenuHeight
    	bottomMenuHeight = (MainActivity.classicBottomMenu) ? prefStore.getInt("bottom_menu_classic_view_height", 54) : prefStore.getInt("bottom_menu_menu_height", 48);
    	fitTextEnabled = prefStore.getBoolean("hide_bottom_navigation_menu", true);
    	// Search field hint
    	if(MainActivity.searchHintEnabled && !MainActivity.searchHintSuppressed)
	    {
	    	if(fullTextSearchEdit.getHint() == null) fullTextSearchEdit.setHint(R.string.full_text_search_hint);
	    } else
	    {
	    	if(fullTextSearchEdit.getHint() != null) fullTextSearchEdit.setHint(null);
	    }
    	setupDialpadButtonBackground(R.id.button0);
    	setupDialpadButtonBackground(R.id.button1);
    	setupDialpadButtonBackground(R.id.button2);
    	setupDialpadButtonBackground(R.id.button3);
    	setupDialpadButtonBackground(R.id.button4);
    	setupDialpadButtonBackground(R.id.button5);
    	setupDialpadButtonBackground(R.id.button6);
    	setupDialpadButtonBackground(R.id.button7);
    	setupDialpadButtonBackground(R.id.button8);
    	setupDialpadButtonBackground(R.id.button9);
    	setupDialpadButtonBackground(R.id.buttonstar);
    	setupDialpadButtonBackground(R.id.buttonpound);
    	
    	//Save Previous Configuration Settings
    	boolean lastShowAlphabet = showAlphabet;
    	boolean lastShowSecondAlphabet = showSecondAlphabet;
    	boolean lastShowActionIcons = showActionIcons;
    	boolean lastAnimateChanges = animateChanges;
    	
    	showAlphabet = prefStore.getBoolean("dialpad_keyboard_show_alphabet", true);
    	showSecondAlphabet = prefStore.getBoolean("dialpad_keyboard_show_second_alphabet", true) && hasSecondAlphabetSupport(prefStore);
    	showActionIcons = prefStore.getBoolean("dialpad_keyboard_show_action_icons_10", true);
    	animateChanges = prefStore.getBoolean("dialpad_keyboard_show_action_icons_29", true);

    	// Update visibility when hidden or changed
		if(!showAlphabet || showAlphabet != lastShowAlphabet)
    	{
    		int realVisibility = (showAlphabet) ? View.VISIBLE : View.GONE;
    		int currentVisibility;
    		
    		for (int buttonId1 : primaryButtonIds)
    		{
	    		currentVisibility = findViewById(buttonId1).getVisibility();
	    		if(currentVisibility != realVisibility)
	    		{
	    			findViewById(buttonId1).setVisibility(realVisibility);	
	    		}
    		}
    	}
    	
    	if(!showSecondAlphabet || showSecondAlphabet != lastShowSecondAlphabet)
    	{
    		int realVisibility2 = (showSecondAlphabet) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId2 : secondaryButtonIds)
    		{
	    		currentSecVisibility = findViewById(buttonId2).getVisibility();
	    		if(currentSecVisibility != realVisibility2)
	    		{
	    			findViewById(buttonId2).setVisibility(realVisibility2);	
	    		}
    		}
    	}
    	
    	if(!showActionIcons || showActionIcons != lastShowActionIcons)
    	{
    		int realVisibility3 = (showActionIcons) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId3 : actionIconIds)
    		{
        		currentSecVisibility = findViewById(buttonId3).getVisibility();
        		if(currentSecVisibility != realVisibility3)
        		{
        			findViewById(buttonId3).setVisibility(realVisibility3);	
        		}
    		}
    	}
    	
    	if(!animateChanges || animateChanges != lastAnimateChanges)
    	{
    		int realVisibility4 = (animateChanges) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId4 : sdButtonIds)
    		{
        		currentSecVisibility = findViewById(buttonId4).getVisibility();
        		if(currentSecVisibility != realVisibility4)
        		{
        			findViewById(buttonId4).setVisibility(realVisibility4);	
        		}
    		}
    	}	

    	// Apply theme styles to labels, digits and icons
    	if(isPortrait)
    	{
    		myApplication.defaultTheme.applyTextStyle(titleLabel, myApplication.defaultTheme.titleStylePort, myApplication.defaultTheme.labelColor, true, false, false, false, null, true);
    		myApplication.defaultTheme.applyTextStyle(subtitleLabel, myApplication.defaultTheme.subtitleStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(countLabel, myApplication.defaultTheme.countStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(counterLabel, myApplication.defaultTheme.counterStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyIconStyle(iconView, myApplication.defaultTheme.iconStylePort);
    		
    		subtitleLabel.setVisibility(View.INVISIBLE);
    		counterLabel.setVisibility(View.INVISIBLE);
    		countLabel.setVisibility(View.INVISIBLE);
    		iconView.setVisibility(View.INVISIBLE);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarNumber), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VM_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_FTS_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SB_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VS_icon), myApplication.defaultTheme.iconTintPort);
    		
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button2), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button3), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button4), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button5), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button6), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button7), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button8), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button9), myApplication.defaultTheme.secondaryIconTintPort);
    		
    		if(showAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
			}
    		
    		if(showSecondAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
			}
    	} else
    	{
    		myApplication.defaultTheme.applyTextStyle(titleLabel, myApplication.defaultTheme.titleStyleLand, myApplication.defaultTheme.labelColor, true, false, false, false, null, true);
    		myApplication.defaultTheme.applyTextStyle(subtitleLabel, myApplication.defaultTheme.subtitleStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(countLabel, myApplication.defaultTheme.countStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(counterLabel, myApplication.defaultTheme.counterStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyIconStyle(iconView, myApplication.defaultTheme.iconStyleLand);
    		
    		subtitleLabel.setVisibility(View.INVISIBLE);
    		counterLabel.setVisibility(View.INVISIBLE);
    		countLabel.setVisibility(View.INVISIBLE);
    		iconView.setVisibility(View.INVISIBLE);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarNumber), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VM_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_FTS_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SB_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VS_icon), myApplication.defaultTheme.iconTintLand);
    		
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button2), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button3), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button4), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button5), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button6), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button7), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button8), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button9), myApplication.defaultTheme.secondaryIconTintLand);
    		
    		if(showAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
			}
    		
    		if(showSecondAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
			}
    	}
    	
    	labelTypeface = ((TextView)findViewById(R.id.btn1Number)).getTypeface();
		lightFont = ((TextView)findViewById(R.id.btn1Primary)).getTypeface();
		detailTypeface = ((TextView)findViewById(R.id.btn1Secondary)).getTypeface();
    	
		String[] buttons_labels = getResources().getStringArray(R.array.buttons_labels);
		accountName = "";
		accountType = "";

		displayName = "1^!?,.@$&()-_=;':\"/><\\{}[]%";
		
		for (char c = (char)('2'); c <= '9'; ++c) 
		{
			displayName = displayName + buildButtonKey(c, prefStore, buttons_labels);
		}
		
		displayName = StringConcat.concat(new StringBuilder(), displayName, "*^%0^ +%#^%");
		
		filterText2 = "";
		boolean mUseCapitalLetters = prefStore.getBoolean("t9_use_capital_letters", true);
		
		// Split the key description into the key character and its label texts
		char buttonName = ' ';
		String clipboard = "";
		int keyIndex = -1;
		boolean lastToken = true;
		boolean bIsAccountName = false;
		lastFormatted = "";
		lastFormattedSecondary = "";
		lastKeyTime = 0;

		for (int i=0; i < displayName.length(); i++ ) 
		{
			if (lastToken) 
			{ 
				buttonName = displayName.charAt(i);
				lastToken = false;
				bIsAccountName = true;
				keyIndex++;
			} else if (displayName.charAt(i) == '%') 
			{
				lastToken = true;
			} else if (displayName.charAt(i) == '^') 
			{
				String number = clipboard.substring(0, 1);
				
				String account = clipboard.substring(1);
				String type;
				if (account.indexOf('|') >= 0) 
				{
					String name = account.substring(0, account.indexOf('|'));
					type = SubstringHelper.substringAfter(account, 124, 1);
					account = name;
				} else
				{
					type = "";
				}
				accountName = StringConcat.concat(new StringBuilder(), accountName, account);
				accountType = StringConcat.concat(new StringBuilder(), accountType, type);
				
				if(mUseCapitalLetters) 
				{
					account = account.toUpperCase();
					type = type.toUpperCase();
				}
				
				switch (keyIndex) 
				{
				case 0:
					measureLabelWidths(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary, number, account, type);
					break;
				case 1:
					measureLabelWidths(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary, number, account, type);
					break;
				case 2:
					measureLabelWidths(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary, number, account, type);
					break;
				case 3:
					measureLabelWidths(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary, number, account, type);
					break;
				case 4:
					measureLabelWidths(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary, number, account, type);
					break;
				case 5:
					measureLabelWidths(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary, number, account, type);
					break;
				case 6:
					measureLabelWidths(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary, number, account, type);
					break;
				case 7:
					measureLabelWidths(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary, number, account, type);
					break;
				case 8:
					measureLabelWidths(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary, number, account, type);
					break;
				case 9:
					measureLabelWidths(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary, number, account, type);
					break;
				case 10:
					measureLabelWidths(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary, number, account, type);
					break;
				case 11:
					measureLabelWidths(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary, number, account, type);
					break;
				}								
				clipboard = "";
				bIsAccountName = false;
			}
			// append character to filter string
			filterText2 += buttonName;
			// update the clipboard text; the key character itself starts it
			if (!lastToken && bIsAccountName) 
			{ 
				clipboard = TextBuilder.from(clipboard).append(displayName.charAt(i)).toString();
			}
		}
		
		fitText();
		
		int lastUpDownHeight = defaultPadding;
		defaultPadding = prefStore.getInt((isPortrait) ? "keyboard_updn_slider_height_portrait": "keyboard_updn_slider_height_landscape", defaultButtonHeight);
		
		if(defaultPadding != 16 || defaultPadding != lastUpDownHeight)
		{
			findViewById(R.id.keyboardUpDnView).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(defaultPadding * ZoomablePopupLayout.density)));
		}
			
		int lastDialButtonHeight = columnWidth;
		int lastDialingNumberInputField = defaultCode;
		
		//Set Buttons Width, Button Frame Width and Dialpad Height
		defaultButtonHeight = myApplication.defaultTheme.computeButtonHeight(columnCount);
		
		columnWidth = prefStore.getInt((isPortrait) ? "dialpad_button_height_portrait": "dialpad_button_height_landscape", defaultButtonHeight);
		defaultCode = prefStore.getInt((isPortrait) ? "dialed_number_field_height_portrait": "dialed_number_field_height_landscape", 42);
		
		if(defaultCode != 42 || defaultCode != lastDialingNumberInputField)
		{
			findViewById(R.id.dialButton).setLayoutParams(new LinearLayout.LayoutParams((int)(50 * ZoomablePopupLayout.density), (int)(defaultCode * ZoomablePopupLayout.density)));
			findViewById(R.id.dialingNumberFieldFrameLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(defaultCode * ZoomablePopupLayout.density), 1));
			findViewById(R.id.deleteButton).setLayoutParams(new LinearLayout.LayoutParams((int)(50 * ZoomablePopupLayout.density), (int)(defaultCode * ZoomablePopupLayout.density)));
		}

		buttonWidth = (bottomWidth/3);

		if(columnWidth != defaultButtonHeight || lastDialButtonHeight != columnWidth)
		{
			setupButtonsHeight(R.id.buttonstar); //*
			setupButtonsHeight(R.id.button0); //0
			setupButtonsHeight(R.id.buttonpound); //#
			setupButtonsHeight(R.id.button7); //7
			setupButtonsHeight(R.id.button8); //8
			setupButtonsHeight(R.id.button9); //9
			setupButtonsHeight(R.id.button4); //4
			setupButtonsHeight(R.id.button5); //5
			setupButtonsHeight(R.id.button6); //6
			setupButtonsHeight(R.id.button1); //1
			setupButtonsHeight(R.id.button2); //2
			setupButtonsHeight(R.id.button3); //3
		}
		
		if(fitTextEnabled)
		{
			if(MainActivity.classicBottomMenu)
			{
				if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.VISIBLE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.VISIBLE);
				fitBottomNavText();
				if(bottomMenuHeight != 54)
				{
					LinearLayout bottomMainLayout = (LinearLayout)findViewById(R.id.bottom_navigator_menu_main);
					LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(bottomMenuHeight * ZoomablePopupLayout.density));
					bottomMainLayout.setLayoutParams(newParams);
				}
			} else
			{
				int navButtonWidth = bottomWidth / 5;
				int wideNavButtonWidth = navButtonWidth * 3 / 2;
				leftNavButton.setLayoutParams(new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				rightNavButton.setLayoutParams(new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
				if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.VISIBLE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.VISIBLE);
				if(bottomMenuHeight != 48)
				{
					LinearLayout bottomCompactLayout = (LinearLayout)findViewById(R.id.bottom_navigator_menu_compact);
					LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(bottomMenuHeight * ZoomablePopupLayout.density));
					bottomCompactLayout.setLayoutParams(newParams);
				}
			}
		} else
		{
			if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
			if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
		}
		
		myApplication.defaultTheme.applyLabelStyle(dialedLabel, myApplication.defaultTheme.dialedStyle, myApplication.defaultTheme.dialedColor, myApplication.defaultTheme.dialedFlags, false, true);

		setScreenBackgrounds(true);
		
		findViewById(R.id.bottom_navigator_transparent_navbar).setVisibility(View.GONE);
		applyButtonStyles();
		refreshItem(-1, -1);
	}	
}
