/*
 * Loads the user's settings from the default SharedPreferences into static fields and applies them
 * to the main screen in one method, setPreferences. That method finds views by id, so it can only
 * run once the layout with the keypad, contact list and bottom menu is in place. It first sizes
 * the bottom interface to a share of the screen width. It then copies font, divider, action, dual
 * SIM and search settings into statics that other code reads later. Next it builds the keypad
 * labels and the search key tables from one encoded alphabet string, shrinks label text sideways
 * until it fits, and lays out either the classic or the compact bottom menu.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.HashSet;

/**
 * The activity is its own listener for list scrolling, view clicks and long clicks, and list item
 * clicks and long clicks. The settings below are static, so every instance and any other class
 * that reads them sees the values from the most recent setPreferences call.
 */
public class MainActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener,
													  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Width in pixels of each of the two middle call buttons in the compact bottom menu, set to
	 * one and a half compact slots. It stays 0 until setPreferences runs with the compact layout
	 * active and the bottom menu flag true.
	 */
	public static int btnMiddleCompact_Width;

	/**
	 * Colour int drawn into the contact list divider. It must hold the theme colour before
	 * setPreferences runs, because its value is copied into a new GradientDrawable at that moment
	 * and later changes do not reach the divider.
	 */
	public static int clr_theme_drawable_DividerDark;

	/**
	 * Overwritten from show_right_button on every setPreferences call, so the initializer only
	 * matters before the first call.
	 */
	public static boolean bShowListItemRightButton                 = true;
	/**
	 * Read from auto_hide_dialpad_on_fling, default true.
	 */
	private static boolean hideDialpadOnScroll;

	// Colorize call buttons in dual sim dialog
	public static boolean colorize_dualsim_call_buttons = true;

	// Resizeable bottom menu
	public static int bottom_menu_menu_height = 48;

	/**
	 * Holds the number parsed from screen_orientation_mode. Only 0, 1 and 2 change the requested
	 * orientation; any other number is stored but leaves the current request untouched.
	 */
	public static int screen_orientation_mode = 0;

	// Redefine actions on photo view dialog
	public static boolean bEnableRedefineActionsOnPhoto            = true;

	// Person listview items right button width (dp)
	public static int listview_right_button_width = 48;
	
	// Person listview items photo width (dp)
	public static int listview_photo_width = 56;

	// Person listview items photo draw way (0, 1, 2)
	public static int photo_drawtype = 2;

	// Dialpad tone setting
	private static boolean mDTMFToneEnabled;
	
	// Phone and search matching settings
	public static int matchSearchType;
	
	//For DIP values
	public static float metricsDensity = 0;
	
	/**
	 * This span and the background span below are rebuilt from the chosen colours on every
	 * setPreferences call. Code that kept a reference to an older span keeps drawing the older
	 * colour.
	 */
	private static ForegroundColorSpan matchedDigitsColor;
	private static BackgroundColorSpan matchedHighlightColor;

	// Names for private and unknown numbers, loaded from R.string
	public static String PRIVATE_NUMBER_NAME;
	/**
	 * This name and PRIVATE_NUMBER_NAME are fetched from string resources on each load, so they
	 * follow the current locale.
	 */
	public static String UNKNOWN_NUMBER_NAME;
	
	/**
	 * Height of each keypad button as read from the orientation-specific preference; 42 is the
	 * value that skips resizing.
	 */
	public static int keypad_button_height;
	/**
	 * Bottom interface width divided by three with integer division, so any remainder pixels are
	 * dropped.
	 */
	public static int keypad_button_width;

	/**
	 * Contacts group name, reset from contacts_group_default on every setPreferences call, so a
	 * group picked during the session is replaced when preferences are reloaded.
	 */
	public static String sCurrentContactsGroup = "";
	
	/**
	 * Built to the same length as searchAlphabet. Position i holds the key character of the entry
	 * that contains searchAlphabet position i, including that entry's '^' and '%' markers, so a
	 * matched character maps back to its key by index.
	 */
	private static String searchKeys;
	/**
	 * Concatenated keypad entries. Each entry is a key char, the label text shown on that button,
	 * a '^', extra characters matched under that key but not shown, and a closing '%'.
	 */
	private static String searchAlphabet;
	
	/**
	 * This row and the second row hold the primary and secondary labels of all keypad buttons in
	 * button order, taken before any uppercase conversion.
	 */
	public static String searchAlphabetFirstRow;
	public static String searchAlphabetSecondRow;

	// Sim Slots names and background
	public static String[] sSIMSlotsNames = new String[50];
	/**
	 * Both slot arrays have 50 entries to match the loading loop, so slot indexes run from 0 to
	 * 49.
	 */
	public static int[]    sSIMSlotsBGValues = new int[50];

	/**
	 * Read from vibrate_when_call, default false.
	 */
	private static boolean bVibrateWhenCall;
	
	/**
	 * This flag and the three below are read from matched_bold, matched_italics, matched_highlight
	 * and matched_colour. Bold defaults to true, italics to false, highlight to true and colour to
	 * false.
	 */
	private static boolean matchedBold;
	private static boolean matchedItalics;
	private static boolean matchedHighlight;
	private static boolean matchedDigits;
	
	/**
	 * Raw colour ints parsed from the stored decimal strings. They are kept next to the span
	 * objects built from them.
	 */
	private static int imatchedDigitsColor;
	private static int imatchedHighlightColor;
	
	/**
	 * Read from show_contact_pictures, default true.
	 */
	private static boolean showContactPictures;
	
	/**
	 * Read from hide_T9_on_startup, default false.
	 */
	private static boolean hideT9OnStart;

	/**
	 * Read from dial_over_phone, default false.
	 */
	public static boolean bDialOverPhone;

	// Hide bottom navigation menu
	private static boolean hideBottomNavigarionMenu;
	/**
	 * Set from hide_keyboard_menu_button in setPreferences. It also decides whether the bottom
	 * menu width is split into four slots or three when the button text is sized.
	 */
	public static boolean bShowKeyboardButtonBottomMenu             = true;
	/**
	 * Combined with voice_recognize_enabled to choose the dial button icon and whether it is
	 * shown.
	 */
	public static boolean show_voice_recognize_button               = true;
	
	/**
	 * The preference default is true, so this false initializer only holds before the first load.
	 */
	public static boolean bKeyboardExpandCallButton                 = false;
	
	/**
	 * Read from little_friction_on_scrolling_lists, default true.
	 */
	public static boolean little_friction_on_scrolling_lists        = true;
	public static boolean search_auto_change_view_mode              = true;

	/**
	 * These three flags come from list preferences by comparing the parsed number. Classic mode is
	 * set when bottom_menu_mode is 0. Dual is set when compact_view_mode_numbers_of_call_button is
	 * 1. Left-handed is set when compact_view_mode_hand is 0.
	 */
	public static boolean bottom_menu_classic_mode                  = false;
	public static boolean bottom_menu_compact_mode_dual             = true;
	public static boolean bottom_menu_compact_mode_lefthand         = true;
	
	// CallLog 2 calls when 1 number action
	public static boolean direct_call_when_1_number_in_phones_list = false;
	/**
	 * Read from add_2_call_buttons_in_phones_list, default true.
	 */
	public static boolean add_2_call_buttons_in_phones_list = true;
	
	/**
	 * Text size set on the Paint when the keypad number labels are remeasured in the shrink loop
	 * of setPreferences.
	 */
	float fFSN;

	// Keyboard fonts modifiers
    public static boolean font_keyb_port_numbers_change_default             = false;
    /**
     * These initial values apply only until setPreferences runs. After that the stored preference
     * wins, and with no stored typeface the parsed default is 1 rather than the 0 given here.
     */
    public static int font_keyb_port_numbers_font_size                      = 34;
    /**
     * Typeface style number passed to setTextViewFontAttributes when the numbers group is enabled.
     */
    public static int font_keyb_port_numbers_font_typeface                  = 0;
    /**
     * Left padding for the portrait number labels, read from font_keyb_port_numbers_padding_left,
     * default 5.
     */
    public static int font_keyb_port_numbers_padding_left                   = 5;
    public static boolean font_keyb_port_numbers_word_wrap                  = false;
    
    /**
     * Same pattern as the numbers group: the change_default flag decides whether this size,
     * typeface and wrap are applied to the twelve primary labels at all.
     */
    public static boolean font_keyb_port_alphabet1_change_default           = false;
    public static int font_keyb_port_alphabet1_font_size                    = 18;
    public static int font_keyb_port_alphabet1_font_typeface                = 0;
    public static boolean font_keyb_port_alphabet1_word_wrap                = false;
    
    /**
     * Secondary keypad labels in portrait, applied only when this group's change_default flag is
     * true.
     */
    public static boolean font_keyb_port_alphabet2_change_default           = false;
    public static int font_keyb_port_alphabet2_font_size                    = 16;
    public static int font_keyb_port_alphabet2_font_typeface                = 0;
    public static boolean font_keyb_port_alphabet2_word_wrap                = false;
    
    /**
     * Landscape counterpart of the portrait numbers group. Only the group that matches the
     * orientation detected at load time is applied.
     */
    public static boolean font_keyb_land_numbers_change_default             = false;
    public static int font_keyb_land_numbers_font_size                      = 34;
    public static int font_keyb_land_numbers_font_typeface                  = 0;
    public static boolean font_keyb_land_numbers_word_wrap                  = false;
    public static int font_keyb_land_numbers_padding_left                   = 5;
    
    /**
     * Landscape primary labels, gated by their own change_default flag.
     */
    public static boolean font_keyb_land_alphabet1_change_default           = false;
    public static int font_keyb_land_alphabet1_font_size                    = 18;
    public static int font_keyb_land_alphabet1_font_typeface                = 0;
    public static boolean font_keyb_land_alphabet1_word_wrap                = false;
    
    /**
     * Landscape secondary labels, gated by their own change_default flag.
     */
    public static boolean font_keyb_land_alphabet2_change_default           = false;
    public static int font_keyb_land_alphabet2_font_size                    = 16;
    public static int font_keyb_land_alphabet2_font_typeface                = 0;
    public static boolean font_keyb_land_alphabet2_word_wrap                = false;

    // Views fonts modifiers
    public static boolean font_first_last_name_change_default               = false;
    public static int font_first_last_name_font_size                        = 18;
    public static int font_first_last_name_font_typeface                    = 0;
    public static boolean font_first_last_name_word_wrap                    = true;
    
    public static boolean font_section_name_change_default                  = false;
    public static int font_section_name_font_size                           = 14;
    /**
     * Bold by default before loading. The stored preference defaults to typeface number 1 once
     * setPreferences has run.
     */
    public static int font_section_name_font_typeface                       = Typeface.BOLD;
    /**
     * Section header paddings, read from the preferences together with the other section font
     * settings.
     */
    public static int font_section_name_padding_left                        = 8;
    public static int font_section_name_padding_top                         = 5;
    public static int font_section_name_padding_bottom                      = 5;
    public static boolean font_section_name_word_wrap                       = true;
    
    /**
     * Organisation or title text settings, read from the font_orgtitle_name preferences.
     */
    public static boolean font_orgtitle_name_change_default                 = false;
    public static int font_orgtitle_name_font_size                          = 14;
    public static int font_orgtitle_name_font_typeface                      = 0;
    public static boolean font_orgtitle_name_word_wrap                      = false;
    
    /**
     * Phone number text settings. The typeface and wrap for this group are read in setPreferences
     * into separate fields.
     */
    public static boolean font_phonenumber_name_change_default              = false;
    public static int font_phonenumber_name_font_size                       = 14;
    
    /**
     * Must run after the content view is set. Nearly every step looks up a view by id and calls a
     * method on the result without a null check, so a missing id throws a NullPointerException.
     * Every preference read with Integer.parseInt throws NumberFormatException if its stored
     * string is not a decimal integer, and that aborts the rest of the load.
     */
    private void setPreferences() {
		// Runs first so whatever it loads is already in place before the values below are read and
		// applied.
		readOnCreatePreferences();
		SharedPreferences sPref=PreferenceManager.getDefaultSharedPreferences(this);

		// The mode header row is hidden with GONE rather than INVISIBLE, so it stops taking any
		// space.
		View v = findViewById(R.id.top_main_header_layout);

		if(sPref.getBoolean("show_mode_header", true)){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}

		// The stored string must be a decimal number. A value other than 0, 1 or 2 falls through
		// the switch and keeps whatever orientation was requested before.
		screen_orientation_mode = Integer.parseInt(sPref.getString("screen_orientation_mode", "0"));
		switch(screen_orientation_mode){
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}

		// Width and height come from the Display in pixels. A square display counts as portrait
		// because the test is strictly greater than.
		Display display = getWindowManager().getDefaultDisplay();
		final int iScrWidth = display.getWidth();
		final int iScrHeight = display.getHeight();
		boolean bLandscape = (iScrWidth > iScrHeight) ? true : false;
		
		int gravity;
		if (bLandscape) {
			// Stored as a whole percentage. A value of 50 becomes 0.5, so a 1080 pixel wide
			// landscape screen gets a 540 pixel bottom interface.
			fBottomInterfaceScale = sPref.getInt("bottomui_land_width", 50) / (float)100;
			// The stored string is parsed and used as-is for the layout gravity flags of the
			// bottom interface.
			gravity = Integer.parseInt(sPref.getString("bottomui_land_align_mode", "5"));
		} else {
			fBottomInterfaceScale = sPref.getInt("bottomui_port_width", 100) / (float)100;
			gravity = Integer.parseInt(sPref.getString("bottomui_port_align_mode", "5"));
		}		
		// The cast to int truncates. For example 1080 at 0.95 gives 1026. This width is reused
		// below for the keypad label fit, the button width and the bottom menu slots.
		final int ibiWidth = (int) (iScrWidth * fBottomInterfaceScale);

		// The new params replace whatever the layout file set on bottom_interface2, so the width
		// and gravity here take precedence over the XML values.
		LinearLayout.LayoutParams lpBI = new LinearLayout.LayoutParams(ibiWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		lpBI.gravity = gravity;
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_interface2);
		ll.setLayoutParams(lpBI);
		
		// These four values are plain copies of stored preferences with their defaults. The
		// version name falls back to "-" when nothing is stored.
		VERSION_NAME                   = sPref.getString("VERSION_NAME", "-");
		bHideAfterCall     = sPref.getBoolean("hide_after_call", false);
		bSearchAlternativeMethodShow                    = sPref.getBoolean("search_alternative_method_show", false);
		smart_search_use_uppercase_delimiters 			= sPref.getBoolean("smart_search_use_uppercase_delimiters", false);
		
		// The keyboard font groups are only read here. They are applied further down, after the
		// orientation is known, and only for groups whose change_default flag is true.
		font_keyb_port_numbers_change_default = sPref.getBoolean("font_keyb_port_numbers_change_default", false);
		font_keyb_port_numbers_font_size = sPref.getInt("font_keyb_port_numbers_font_size", 34);
		font_keyb_port_numbers_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_numbers_font_typeface", "1"));
		font_keyb_port_numbers_word_wrap = sPref.getBoolean("font_keyb_port_numbers_word_wrap", false);
		font_keyb_port_numbers_padding_left = sPref.getInt("font_keyb_port_numbers_padding_left", 5);
		
		font_keyb_port_alphabet1_change_default = sPref.getBoolean("font_keyb_port_alphabet1_change_default", false);
		font_keyb_port_alphabet1_font_size = sPref.getInt("font_keyb_port_alphabet1_font_size", 18);
		font_keyb_port_alphabet1_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_alphabet1_font_typeface", "1"));
		font_keyb_port_alphabet1_word_wrap = sPref.getBoolean("font_keyb_port_alphabet1_word_wrap", false);
		
		font_keyb_port_alphabet2_change_default = sPref.getBoolean("font_keyb_port_alphabet2_change_default", false);
		font_keyb_port_alphabet2_font_size = sPref.getInt("font_keyb_port_alphabet2_font_size", 6);
		font_keyb_port_alphabet2_font_typeface = Integer.parseInt(sPref.getString("font_keyb_port_alphabet2_font_typeface", "0"));
		font_keyb_port_alphabet2_word_wrap = sPref.getBoolean("font_keyb_port_alphabet2_word_wrap", false);
		
		font_keyb_land_numbers_change_default = sPref.getBoolean("font_keyb_land_numbers_change_default", false);
		font_keyb_land_numbers_font_size = sPref.getInt("font_keyb_land_numbers_font_size", 34);
		font_keyb_land_numbers_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_numbers_font_typeface", "1"));
		font_keyb_land_numbers_word_wrap = sPref.getBoolean("font_keyb_land_numbers_word_wrap", false);
		font_keyb_land_numbers_padding_left = sPref.getInt("font_keyb_land_numbers_padding_left", 5);
		
		font_keyb_land_alphabet1_change_default = sPref.getBoolean("font_keyb_land_alphabet1_change_default", false);
		font_keyb_land_alphabet1_font_size = sPref.getInt("font_keyb_land_alphabet1_font_size", 18);
		font_keyb_land_alphabet1_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_alphabet1_font_typeface", "1"));
		font_keyb_land_alphabet1_word_wrap = sPref.getBoolean("font_keyb_land_alphabet1_word_wrap", false);
		
		font_keyb_land_alphabet2_change_default = sPref.getBoolean("font_keyb_land_alphabet2_change_default", false);
		font_keyb_land_alphabet2_font_size = sPref.getInt("font_keyb_land_alphabet2_font_size", 16);
		font_keyb_land_alphabet2_font_typeface = Integer.parseInt(sPref.getString("font_keyb_land_alphabet2_font_typeface", "0"));
		font_keyb_land_alphabet2_word_wrap = sPref.getBoolean("font_keyb_land_alphabet2_word_wrap", false);
		
		// Fonts for list and detail text are stored for the views that draw contacts; the same
		// change_default, size, typeface and wrap pattern repeats for each group.
		font_first_last_name_change_default = sPref.getBoolean("font_first_last_name_change_default", false);
		font_first_last_name_font_size = sPref.getInt("font_first_last_name_font_size", 18);
		font_first_last_name_font_typeface = Integer.parseInt(sPref.getString("font_first_last_name_font_typeface", "0"));
		font_first_last_name_word_wrap = sPref.getBoolean("font_first_last_name_word_wrap", true);
		
		font_section_name_change_default = sPref.getBoolean("font_section_name_change_default", false);
		font_section_name_font_size = sPref.getInt("font_section_name_font_size", 14);
		font_section_name_font_typeface = Integer.parseInt(sPref.getString("font_section_name_font_typeface", "1"));
		font_section_name_word_wrap = sPref.getBoolean("font_section_name_word_wrap", true);
		font_section_name_padding_left = sPref.getInt("font_section_name_padding_left", 8);
		font_section_name_padding_top = sPref.getInt("font_section_name_padding_top", 5);
		font_section_name_padding_bottom = sPref.getInt("font_section_name_padding_bottom", 5);
		
		font_orgtitle_name_change_default = sPref.getBoolean("font_orgtitle_name_change_default", false);
		font_orgtitle_name_font_size = sPref.getInt("font_orgtitle_name_font_size", 14);
		font_orgtitle_name_font_typeface = Integer.parseInt(sPref.getString("font_orgtitle_name_font_typeface", "0"));
		font_orgtitle_name_word_wrap = sPref.getBoolean("font_orgtitle_name_word_wrap", false);
		
		font_phonenumber_name_change_default = sPref.getBoolean("font_phonenumber_name_change_default", false);
		font_phonenumber_name_font_size = sPref.getInt("font_phonenumber_name_font_size", 14);
		font_phonenumber_name_font_typeface = Integer.parseInt(sPref.getString("font_phonenumber_name_font_typeface", "1"));
		font_phonenumber_name_word_wrap = sPref.getBoolean("font_phonenumber_name_word_wrap", false);
		
		font_phonelabel_name_change_default = sPref.getBoolean("font_phonelabel_name_change_default", false);
		font_phonelabel_name_font_size = sPref.getInt("font_phonelabel_name_font_size", 14);
		font_phonelabel_name_font_typeface = Integer.parseInt(sPref.getString("font_phonelabel_name_font_typeface", "0"));
		font_phonelabel_name_word_wrap = sPref.getBoolean("font_phonelabel_name_word_wrap", false);
		
		// Paddings in the stored units for communication channel rows. They are used only where
		// the change flag is checked.
		change_communication_channel_padding = sPref.getBoolean("change_communication_channel_padding", false);
		padding_left_communication_channel = sPref.getInt("padding_left_communication_channel", 20);
		padding_top_communication_channel = sPref.getInt("padding_top_communication_channel", 0);
		padding_bottom_communication_channel = sPref.getInt("padding_bottom_communication_channel", 5);
		
		// The divider flags and heights for the list, the details and the dialogs are read
		// together. Only the contact list divider is applied in this method.
		listview_divider_use_gradient = sPref.getBoolean("listview_divider_use_gradient", true);
		listview_divider_height = sPref.getInt("listview_divider_height", 1);
		
		listview_details_divider_use_gradient = sPref.getBoolean("listview_details_divider_use_gradient", true);
		listview_details_divider_height = sPref.getInt("listview_details_divider_height", 1);
		
		dialogs_divider_use_gradient = sPref.getBoolean("dialogs_divider_use_gradient", true);
		dialogs_divider_height = sPref.getInt("dialogs_divider_height", 1);
		
		// Dialog button style number and list item paddings for dialogs. The paddings default to
		// 10 on the sides and 20 at the top and bottom.
		dialogs_button_style = Integer.parseInt(sPref.getString("dialogs_button_style", "1"));
		
		dialogs_listitem_padding_left = sPref.getInt("dialogs_listitem_padding_left", 10);
		dialogs_listitem_padding_right = sPref.getInt("dialogs_listitem_padding_right", 10);
		dialogs_listitem_padding_top = sPref.getInt("dialogs_listitem_padding_top", 20);
		dialogs_listitem_padding_bottom = sPref.getInt("dialogs_listitem_padding_bottom", 20);
		
		// Colour 0 is fully transparent, so the gradient fades from clear at both ends to the
		// theme colour in the middle. The solid variant repeats the same colour three times.
		if (listview_divider_use_gradient) {
			int array[] = new int[3];
			array[0] = 0;
			array[1] = MainActivity.clr_theme_drawable_DividerDark;
			array[2] = 0;
			myContactList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, array));
		} else {
			int array[] = new int[3];
			array[0] = MainActivity.clr_theme_drawable_DividerDark;
			array[1] = MainActivity.clr_theme_drawable_DividerDark;
			array[2] = MainActivity.clr_theme_drawable_DividerDark;
			myContactList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, array));
		}
		// The height is taken straight from the preference as pixels, with no density scaling.
		myContactList.setDividerHeight(listview_divider_height);
		
		// Communication channel name and address fonts, each with a separate default variant that
		// has its own settings.
		font_communication_channel_name_change_default = sPref.getBoolean("font_communication_channel_name_change_default", false);
		font_communication_channel_name_font_size = sPref.getInt("font_communication_channel_name_font_size", 18);
		font_communication_channel_name_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_name_font_typeface", "0"));
		font_communication_channel_name_word_wrap = sPref.getBoolean("font_communication_channel_name_word_wrap", false);
		
		font_communication_channel_name_default_change_default = sPref.getBoolean("font_communication_channel_name_default_change_default", false);
		font_communication_channel_name_default_font_size = sPref.getInt("font_communication_channel_name_default_font_size", 18);
		font_communication_channel_name_default_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_name_default_font_typeface", "1"));
		font_communication_channel_name_default_word_wrap = sPref.getBoolean("font_communication_channel_name_default_word_wrap", false);
		
		font_communication_channel_address_change_default = sPref.getBoolean("font_communication_channel_address_change_default", false);
		font_communication_channel_address_font_size = sPref.getInt("font_communication_channel_address_font_size", 14);
		font_communication_channel_address_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_address_font_typeface", "0"));
		font_communication_channel_address_word_wrap = sPref.getBoolean("font_communication_channel_address_word_wrap", false);
		
		font_communication_channel_address_default_change_default = sPref.getBoolean("font_communication_channel_address_default_change_default", false);
		font_communication_channel_address_default_font_size = sPref.getInt("font_communication_channel_address_default_font_size", 14);
		font_communication_channel_address_default_font_typeface = Integer.parseInt(sPref.getString("font_communication_channel_address_default_font_typeface", "1"));
		font_communication_channel_address_default_word_wrap = sPref.getBoolean("font_communication_channel_address_default_word_wrap", false);
		
		// Right button and photo widths are in dp, as the field comments say. photo_drawtype is
		// parsed from a string and defaults to 2.
		listview_right_button_width = sPref.getInt("listview_right_button_width", 48);
		listview_photo_width = sPref.getInt("listview_photo_width", 56);
		photo_drawtype = Integer.parseInt(sPref.getString("photo_drawtype", "2"));
		colorize_dualsim_call_buttons = sPref.getBoolean("colorize_dualsim_call_buttons", true);
		
		// Compact bottom menu height in dp. Only a value other than 48 resizes the menu below.
		bottom_menu_menu_height = sPref.getInt("bottom_menu_menu_height", 48);
		
		show_contacts_wo_numbers = sPref.getBoolean("show_contacts_wo_numbers", true);
		// Returns the stored set, or a fresh empty HashSet when nothing is stored.
		accounts_to_show_list = sPref.getStringSet("accounts_to_show_list", new HashSet<String>());
		
		debug_send_outgoind_calls = sPref.getBoolean("debug_send_outgoind_calls", false);
		
		// Must be read before the dual SIM block below, which uses this flag to choose between
		// subtypes 3 and 4.
		bUseMTKSIMSelectDialog = sPref.getBoolean("use_mtk_sim_select_dialog", false);
		
		b_menu_button_on_screen = sPref.getBoolean("menu_button_on_screen", true);
		
		b_change_mode_animation = sPref.getBoolean("change_mode_animation", true);
		
		// Load sim slots names and background
		for (int i = 0; i < 50; i++) {
			String snum = String.valueOf(i);
			sSIMSlotsNames[i] = sPref.getString("sim_slot_" + snum + "_name", "Slot " + snum);
			sSIMSlotsBGValues[i] = Integer.parseInt(sPref.getString("sim_slot_" + snum + "_color", String.valueOf(i % 9)));
		}
		
		// General dialing, vibration and group settings. Each one is a direct copy of its
		// preference with the default shown.
		bAutosaveChangesModes          = sPref.getBoolean("autosave_modes_change", true);
		mDTMFToneEnabled               = sPref.getBoolean("dial_enable_dial_tone", false);
		prefVibrateOn                  = sPref.getBoolean("dial_enable_haptic", false);
		sCurrentContactsGroup          = sPref.getString("contacts_group_default", "");
		bVibrateWhenCall                = sPref.getBoolean("vibrate_when_call", false);
		showBigGroupHint = sPref.getBoolean("show_big_group_hint", true);

		matchedItalics           = sPref.getBoolean("matched_italics", false);
		matchedBold              = sPref.getBoolean("matched_bold", true);
		matchedDigits            = sPref.getBoolean("matched_colour", false);
		imatchedDigitsColor         = Integer.parseInt(sPref.getString("matched_colour_choice", "-16777216")); // Black
		// A new span is made from the parsed colour on every load. The stored value is a signed
		// ARGB integer written in decimal, so negative numbers are expected.
		matchedDigitsColor 	 = new ForegroundColorSpan(imatchedDigitsColor);
		matchedHighlight         = sPref.getBoolean("matched_highlight", true);
		imatchedHighlightColor      = Integer.parseInt(sPref.getString("matched_highlight_choice", "-3355444")); // Light Gray
		matchedHighlightColor = new BackgroundColorSpan(imatchedHighlightColor);
		// The search matching type, parsed from a string list, default 0.
		matchSearchType                = Integer.parseInt(sPref.getString("search_type", "0"));
		bFinishWhenCall                = sPref.getBoolean("finish_when_call", true);
		showContactPictures            = sPref.getBoolean("show_contact_pictures", true);
		hideDialpadOnScroll            = sPref.getBoolean("auto_hide_dialpad_on_fling", true);
		// The number of trailing digits used for caller matching, default 10.
		iCallerIDDigitsNumber          = Integer.parseInt(sPref.getString("phone_number_id_digits", "10"));

		// The ternaries reduce each parsed list value to a boolean. Any number other than the
		// matching one selects the opposite mode.
		bottom_menu_classic_mode   	= Integer.parseInt(sPref.getString("bottom_menu_mode", "1")) == 0 ? true : false;
		bottom_menu_compact_mode_dual   	= Integer.parseInt(sPref.getString("compact_view_mode_numbers_of_call_button", "1")) == 1 ? true : false;
		bottom_menu_compact_mode_lefthand	  	= Integer.parseInt(sPref.getString("compact_view_mode_hand", "0")) == 0 ? true : false;
		little_friction_on_scrolling_lists	  	= sPref.getBoolean("little_friction_on_scrolling_lists", true);
		search_auto_change_view_mode   	= sPref.getBoolean("search_auto_change_view_mode", true);
		
		// Phones list call behaviour, read with defaults false and true.
		direct_call_when_1_number_in_phones_list	= sPref.getBoolean("direct_call_when_1_number_in_phones_list", false);
		add_2_call_buttons_in_phones_list			= sPref.getBoolean("add_2_call_buttons_in_phones_list", true);
		 
		// Default Contact Action Click / LongTap / Swipe
		iListItemsElementsActions[0] = Integer.parseInt(sPref.getString("action_listitem_onclick", String.valueOf(3)));
		// Indexes 1, 4 and 7 are set to 0 on every load. The array is laid out in groups of three
		// per element, click then 0 then long tap: list item at 0 to 2, right button at 3 to 5 and
		// photo at 6 to 8. The two swipe directions sit at 9 and 10.
		iListItemsElementsActions[1] = 0;
		iListItemsElementsActions[2] = Integer.parseInt(sPref.getString("action_listitem_onlongtap", String.valueOf(5)));

		iListItemsElementsActions[3] = Integer.parseInt(sPref.getString("action_rightbtn_onclick", String.valueOf(1)));
		iListItemsElementsActions[4] = 0;
		iListItemsElementsActions[5] = Integer.parseInt(sPref.getString("action_rightbtn_onlongtap", String.valueOf(5)));
		
		iListItemsElementsActions[6] = Integer.parseInt(sPref.getString("action_photo_onclick", String.valueOf(1)));
		iListItemsElementsActions[7] = 0;
		iListItemsElementsActions[8] = Integer.parseInt(sPref.getString("action_photo_onlongtap", String.valueOf(5)));
		
		iListItemsElementsActions[9] = Integer.parseInt(sPref.getString("action_lr_gesture", String.valueOf(1)));
		iListItemsElementsActions[10] = Integer.parseInt(sPref.getString("action_rl_gesture", String.valueOf(2)));
		
		// The right button and photo redefinition flags are read right after the action table they
		// belong with.
		bShowListItemRightButton = sPref.getBoolean("show_right_button", true);
		bEnableRedefineActionsOnPhoto = sPref.getBoolean("redefine_photo_actions", false);
		
		// The dial mode number, default 3.
		iDialMode =  Integer.parseInt(sPref.getString("dial_mode", "3"));

		// Load favorites current groups mode
		if (!TextUtils.isEmpty(sPref.getString("favorites_modes_show_groups", "2"))) {
			// This branch runs when the stored value is non-empty; a missing key yields 2. A
			// stored empty string takes the else branch and selects 3.
			iCurrentFavoritesShowGroupsMode = Integer.parseInt(sPref.getString("favorites_modes_show_groups", "2"));
		} else {
			iCurrentFavoritesShowGroupsMode = 3;
		}

		// Group display, bottom menu, T9 startup and name order flags.
		bContactsShowGroups = sPref.getBoolean("show_contacts_groups", true);
		hideBottomNavigarionMenu = sPref.getBoolean("hide_bottom_navigation_menu", true);
		hideT9OnStart = sPref.getBoolean("hide_T9_on_startup", false);

		bLastNameFirst = sPref.getBoolean("name_order", false);

		// A detected dual SIM type with a known subtype ignores the manual test mode, and subtypes
		// 3 and 4 become the same thing, picked by bUseMTKSIMSelectDialog. For example, subtype 4
		// with the flag set becomes 3.
		if ((iDualSIMType == 1) && (iDualSIMSubType >= 0)) {
			iManuaDualSIMMode = -1;
			if (iDualSIMSubType == 3 || iDualSIMSubType == 4) {
				if (bUseMTKSIMSelectDialog) {
					iDualSIMSubType = 3;
				} else {
					iDualSIMSubType = 4;
				}
			}
		} else {
			// Without a usable detection, the manual test mode decides. Any value 0 or above
			// switches to dual SIM type 1, and -1 leaves type 0. The subtype is cleared to -1
			// either way.
			iManuaDualSIMMode = Integer.parseInt(sPref.getString("unknown_dualsim_test_modes", "-1"));
			iDualSIMSubType = -1;
			if (iManuaDualSIMMode >= 0) {
				iDualSIMType = 1;
			} else {
				iDualSIMType = 0;
			}
		}

		bDialOverPhone = sPref.getBoolean("dial_over_phone", false);

		// Resource strings are read again on each call so a locale change takes effect on reload.
		PRIVATE_NUMBER_NAME = getResources().getString(R.string.PRIVATE_NUMBER);
		UNKNOWN_NUMBER_NAME = getResources().getString(R.string.UNKNOWN_NUMBER);

		final View viewBottomNavigarionMenu = findViewById(R.id.bottom_navigator_menu);
		// The menu is shown when the flag read from hide_bottom_navigation_menu is true and
		// removed from the layout when it is false. The text scaling and compact setup further
		// down also run only for true.
		if (hideBottomNavigarionMenu) {
			viewBottomNavigarionMenu.setVisibility(View.VISIBLE);
		} else {
			viewBottomNavigarionMenu.setVisibility(View.GONE);
		}
		
		if (sPref.getBoolean("hide_keyboard_menu_button", false)) {
			// The dialpad menu button is shown when hide_keyboard_menu_button is true.
			// bShowKeyboardButtonBottomMenu mirrors that choice for the slot count used when
			// sizing text.
			btnDialpad.setVisibility(View.VISIBLE);
			bShowKeyboardButtonBottomMenu = true;
		} else {
			bShowKeyboardButtonBottomMenu = false;
			btnDialpad.setVisibility(View.GONE);
		}		
		
		// Both flags are read before the dial button icon is chosen at the end of the method.
		show_voice_recognize_button = sPref.getBoolean("show_voice_recognize_button", true);
		bKeyboardExpandCallButton = sPref.getBoolean("keyboard_expand_call_button", true);
		
		// Initialize vibrationg pattern
		initVibrationPattern();
		
		// Keypad numbers, first, second alphabets fonts modifiers //
		if (bLandscape) {
			// Only the block for the detected orientation runs, and only the groups whose
			// change_default flag is set. Groups that are not set keep whatever size and typeface
			// their views already have, including values from an earlier call.
			if (font_keyb_land_numbers_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarNumber), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Number), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundNumber), font_keyb_land_numbers_change_default, font_keyb_land_numbers_font_size, font_keyb_land_numbers_font_typeface, font_keyb_land_numbers_word_wrap);
			}
			if (font_keyb_land_alphabet1_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarPrimary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Primary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundPrimary), font_keyb_land_alphabet1_change_default, font_keyb_land_alphabet1_font_size, font_keyb_land_alphabet1_font_typeface, font_keyb_land_alphabet1_word_wrap);
			}
			if (font_keyb_land_alphabet2_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarSecondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Secondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundSecondary), font_keyb_land_alphabet2_change_default, font_keyb_land_alphabet2_font_size, font_keyb_land_alphabet2_font_typeface, font_keyb_land_alphabet2_word_wrap);
			}
		} else {
			if (font_keyb_port_numbers_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarNumber), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Number), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundNumber), font_keyb_port_numbers_change_default, font_keyb_port_numbers_font_size, font_keyb_port_numbers_font_typeface, font_keyb_port_numbers_word_wrap);
			}
			if (font_keyb_port_alphabet1_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarPrimary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Primary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundPrimary), font_keyb_port_alphabet1_change_default, font_keyb_port_alphabet1_font_size, font_keyb_port_alphabet1_font_typeface, font_keyb_port_alphabet1_word_wrap);
			}
			if (font_keyb_port_alphabet2_change_default) {
				setTextViewFontAttributes((TextView) findViewById(R.id.btn1Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn2Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn3Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn4Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn5Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn6Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn7Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn8Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn9Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnstarSecondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btn0Secondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
				setTextViewFontAttributes((TextView) findViewById(R.id.btnpoundSecondary), font_keyb_port_alphabet2_change_default, font_keyb_port_alphabet2_font_size, font_keyb_port_alphabet2_font_typeface, font_keyb_port_alphabet2_word_wrap);
			}
		}
		
		// Each of the twelve keypad buttons gets its paddings, with true passed for portrait.
		setupButtonPaddings(R.id.button0, !bLandscape);
		setupButtonPaddings(R.id.button1, !bLandscape);
		setupButtonPaddings(R.id.button2, !bLandscape);
		setupButtonPaddings(R.id.button3, !bLandscape);
		setupButtonPaddings(R.id.button4, !bLandscape);
		setupButtonPaddings(R.id.button5, !bLandscape);
		setupButtonPaddings(R.id.button6, !bLandscape);
        setupButtonPaddings(R.id.button7, !bLandscape);
		setupButtonPaddings(R.id.button8, !bLandscape);
        setupButtonPaddings(R.id.button9, !bLandscape);
        setupButtonPaddings(R.id.buttonstar, !bLandscape);
        setupButtonPaddings(R.id.buttonpound, !bLandscape);
		
		// Save default typeface
	  	tfNumber = ((TextView) findViewById(R.id.btn1Number)).getTypeface();
	  	// These are captured after the font overrides above, so they hold the typefaces the labels
	  	// use now. The shrink loop later measures text with them.
	  	tfAlphabet1 = ((TextView) findViewById(R.id.btn1Primary)).getTypeface();
	  	tfAlphabet2 = ((TextView) findViewById(R.id.btn1Secondary)).getTypeface();
	  	
		// The localized label array is passed with the preferences to build the entries for keys 2
		// to 9.
		final String[] sLanguageBtnsLbls = getResources().getStringArray(R.array.buttons_labels);
		searchAlphabetFirstRow = "";
		searchAlphabetSecondRow = "";
	  	// This is the entry for key 1. It has the key char, then the label up to '^', then
	  	// characters matched under key 1 but not shown, then '%'. Keys 2 to 9 are appended from
	  	// getButtonLabelsString, which has to return entries in the same format.
	  	searchAlphabet = "1!?,.^@$&()-_=;':\"/><\\{}[]%";
	  	for (char chB = '2'; chB <= '9'; chB++) { //  50 57
	  		searchAlphabet += getButtonLabelsString(chB, sPref, sLanguageBtnsLbls);
	  	}
	  	// These are the closing entries for star, 0 and pound. Star and pound show only their key
	  	// char. For 0, the label "0 +" splits into number 0 and primary " +".
	  	searchAlphabet += "*^%0 +^%#^%";
	  	
	  	searchKeys = "";
	  	
	  	// Affects only what is displayed on the buttons. The first and second row strings are
	  	// built from the labels before uppercasing.
	  	boolean bT9CapitalLetters = sPref.getBoolean("t9_use_capital_letters", true);
	  	String sLabel = "", sLblPrimary, sLblSecondary, sLblNumber;
	  	// These are reset before the width pass. The setupButtonLabelsScaleX calls below run with
	  	// these values, and the shrink loop remeasures from them.
	  	sTWLblN = "";
	  	sTWLblT = "";
	  	fTWLblW = (float) 0;
	  	// This is a small state machine. bGetKey means the next char is a key, and bGetLabel means
	  	// chars are still being added to the visible label.
	  	boolean bGetKey = true, bGetLabel = false;
	  	char cKey = ' ';
	  	int iBtn = -1;
	  	// Each entry: key char, label up to '^' (number, primary|secondary), entry ends with '%'
	  	for(int i = 0; i < searchAlphabet.length(); i++) {
	  		// The first char of each entry is its key. It also becomes the first char of sLabel,
	  		// because the append at the end of the loop runs on this same pass.
	  		if (bGetKey) {
	  			cKey = searchAlphabet.charAt(i);
	  			bGetKey = false;
	  			bGetLabel = true;
	  			iBtn++;
	  		} else if (searchAlphabet.charAt(i) == '%') {
	  			bGetKey = true;
	  		} else if (searchAlphabet.charAt(i) == '^') {
	  			bGetLabel = false;
	  			sLblPrimary = "";
	  			sLblSecondary  = "";
	  			sLblNumber = sLabel.substring(0,1);
	  			sLabel = sLabel.substring(1);
	  			// Both indexOf calls find the first '|', so any later '|' stays inside the
	  			// secondary label.
	  			if (sLabel.indexOf('|') >= 0) {
		  			sLblPrimary = sLabel.substring(0,sLabel.indexOf('|'));
		  			sLblSecondary = sLabel.substring(sLabel.indexOf('|') + 1);
	  			} else { 
	  				sLblPrimary = sLabel;	
	  			}
	  			// The rows grow here before uppercasing, so they keep the original letter case.
	  			searchAlphabetFirstRow += sLblPrimary;
	  			searchAlphabetSecondRow += sLblSecondary;
	  			if (bT9CapitalLetters) {
	  				sLblPrimary = sLblPrimary.toUpperCase();
	  				sLblSecondary = sLblSecondary.toUpperCase();
	  			} 
	  			// iBtn 0 to 8 map to keys 1 to 9, 9 maps to star, 10 to 0 and 11 to pound, in
	  			// entry order. A thirteenth entry would still be parsed, but no label would be set
	  			// for it.
	  			switch (iBtn) {
	  			case 0:
	  				setupButtonLabels(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 1:
	  				setupButtonLabels(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 2:
	  				setupButtonLabels(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 3:
	  				setupButtonLabels(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 4:
	  				setupButtonLabels(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 5:
	  				setupButtonLabels(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 6:
	  				setupButtonLabels(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 7:
	  				setupButtonLabels(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 8:
	  				setupButtonLabels(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 9:
	  				setupButtonLabels(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 10:
	  				setupButtonLabels(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			case 11:
	  				setupButtonLabels(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary, sLblNumber, sLblPrimary, sLblSecondary, bT9CapitalLetters);
	  				break;
	  			default: 
	  				break;
	  			}
	  			// The label is cleared after use so the next key's entry starts fresh.
	  			sLabel = "";
	  		}
	  		// This runs for every character, markers included, so searchKeys gets exactly one char
	  		// per searchAlphabet position. In the key 1 entry, every position up to and including
	  		// its '%' maps to 1.
	  		searchKeys = searchKeys + cKey;
	  		// Characters after '^' are skipped because bGetLabel stays false until the next key
	  		// char.
	  		if (!bGetKey && bGetLabel) sLabel += searchAlphabet.charAt(i);
	  	}

        LinearLayout ll1 = (LinearLayout) findViewById(R.id.normal_keypad);
        // fBW is the label width for one keypad button. It starts from the bottom interface width
        // and subtracts the keypad paddings, then the paddings of the three first-row buttons. It
        // is then divided by three, and one label's paddings and margins are subtracted. For
        // example, 1080 pixels with 10 pixels of keypad padding per side and no other padding
        // leaves about 353.
        float fBW = ibiWidth - ll1.getPaddingLeft() - ll1.getPaddingRight();

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.button1);
        fBW = fBW - rl.getPaddingLeft() - rl.getPaddingRight();

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.button2);
        fBW = fBW - rl1.getPaddingLeft() - rl1.getPaddingRight();

        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.button3);
        fBW = fBW - rl2.getPaddingLeft() - rl2.getPaddingRight();

        fBW = fBW / 3;

        TextView tv = (TextView) findViewById(R.id.btn2Number);
        fBW = fBW - tv.getPaddingLeft() - tv.getPaddingRight();

        TextView tv1 = (TextView) findViewById(R.id.btn2Primary);
        // The cast requires the primary label's parent to supply MarginLayoutParams; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv1.getLayoutParams();
        fBW = fBW - tv1.getPaddingLeft() - tv1.getPaddingRight() - lp.leftMargin - lp.rightMargin;

		// The scale is reset to 1 on each call so an earlier shrink does not carry into this
		// measurement.
		fBottomInterfaceScaleLabels = (float) 1;
       	setupButtonLabelsScaleX(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
       	setupButtonLabelsScaleX(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
       	setupButtonLabelsScaleX(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
       	setupButtonLabelsScaleX(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
       	setupButtonLabelsScaleX(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
       	setupButtonLabelsScaleX(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
       	setupButtonLabelsScaleX(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
       	setupButtonLabelsScaleX(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
       	setupButtonLabelsScaleX(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
       	setupButtonLabelsScaleX(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary);
       	setupButtonLabelsScaleX(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
       	setupButtonLabelsScaleX(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary);
	  	// The loop steps the horizontal text scale down by 0.05 and remeasures the number and
	  	// letter strings at their sizes and typefaces, until their summed width fits. Starting
	  	// from 1 it takes at most about 20 steps. For example, labels that need 10% less width
	  	// stop at about 0.9.
	  	if (fTWLblW > fBW) {
	  		Paint mPaint = new Paint();
	  		do {
	  			fBottomInterfaceScaleLabels -= (float) 0.05;
	  			mPaint.setTextScaleX(fBottomInterfaceScaleLabels);
	  			mPaint.setTextSize(fFSN);
	  			mPaint.setTypeface(tfNumber);
	  			fTWLblW = mPaint.measureText(sTWLblN, 0, sTWLblN.length());
	  			mPaint.setTextSize(fFST);
	  			mPaint.setTypeface(tfAlphabet);
	  			fTWLblW += mPaint.measureText(sTWLblT, 0, sTWLblT.length());
	  		} while ((fTWLblW > fBW) && (fBottomInterfaceScaleLabels > 0));
	  		// If the scale fell to 0 or below, nothing is reapplied and the labels keep the scale
	  		// from the first pass.
	  		if (fBottomInterfaceScaleLabels > 0) {
		       	setupButtonLabelsScaleX(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
		       	setupButtonLabelsScaleX(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
		       	setupButtonLabelsScaleX(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
		       	setupButtonLabelsScaleX(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
		       	setupButtonLabelsScaleX(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
		       	setupButtonLabelsScaleX(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
		       	setupButtonLabelsScaleX(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
		       	setupButtonLabelsScaleX(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
		       	setupButtonLabelsScaleX(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
		       	setupButtonLabelsScaleX(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary);
		       	setupButtonLabelsScaleX(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
		       	setupButtonLabelsScaleX(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary);
	  		}
	  	}
		
	  	// Each orientation has its own stored height with the same default of 42.
	  	if (bLandscape) {
            keypad_button_height = sPref.getInt("keypad_button_height_landscape", 42);
        } else {
			keypad_button_height         = sPref.getInt("keypad_button_height_portrait", 42);
		}

        // Integer division: a 1000 pixel interface gives 333 per button and drops the remainder.
        keypad_button_width = ibiWidth/3;
		// Only a value other than the default 42 starts resizing. All twelve buttons are then done
		// row by row, from the bottom row up.
		if (keypad_button_height != 42) {
			setupButtonsHeight(R.id.buttonstar);
			setupButtonsHeight(R.id.button0);
			setupButtonsHeight(R.id.buttonpound);

			setupButtonsHeight(R.id.button7);
			setupButtonsHeight(R.id.button8);
			setupButtonsHeight(R.id.button9);

			setupButtonsHeight(R.id.button4);
			setupButtonsHeight(R.id.button5);
			setupButtonsHeight(R.id.button6);

			setupButtonsHeight(R.id.button1);
			setupButtonsHeight(R.id.button2);
			setupButtonsHeight(R.id.button3);
		}
		
		// Scale bottom navigation menu buttons text size 
		if (hideBottomNavigarionMenu) {
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.bottom_navigator_menu);
			fBW = ibiWidth - ll2.getPaddingLeft() - ll2.getPaddingRight();
			
			fBW = fBW/(bShowKeyboardButtonBottomMenu ? 4 : 3);
			
			fBW = fBW - btnFavorites.getPaddingLeft() - btnFavorites.getPaddingRight();
			Paint mPaint = new Paint();
			// All four buttons go back to scale 1 first so repeated calls start from full width.
			// btnDialpad is reset even when it is hidden.
			float fFontScale = (float) 1;
			// Every label is measured with the text size of btnFavorites and the default Paint
			// typeface. The widest string is picked on that basis.
			mPaint.setTextSize(btnFavorites.getTextSize());
			mPaint.setTextScaleX(fFontScale);
			btnFavorites.setTextScaleX(fFontScale);
			btnHistory.setTextScaleX(fFontScale);
			btnContacts.setTextScaleX(fFontScale);
			btnDialpad.setTextScaleX(fFontScale);
			
			// This keeps the widest label. The dialpad label is considered only when that button
			// is counted as a slot.
			String sMaxBtnBN = btnFavorites.getText().toString(); 
			float fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			if (fMaxBtnBN < mPaint.measureText(btnHistory.getText(), 0, btnHistory.getText().length())) {
				sMaxBtnBN = btnHistory.getText().toString();
				fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			}
			if (fMaxBtnBN < mPaint.measureText(btnContacts.getText(), 0, btnContacts.getText().length())) {
				sMaxBtnBN = btnContacts.getText().toString();
				fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
			}
			if (bShowKeyboardButtonBottomMenu) {
				if (fMaxBtnBN < mPaint.measureText(btnDialpad.getText(), 0, btnDialpad.getText().length())) {
					sMaxBtnBN = btnDialpad.getText().toString();
					fMaxBtnBN = mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length());
				}				
			}
			// The same 0.05 steps as the keypad loop. The final scale goes to all four buttons
			// only if it stayed above 0.
			if (fMaxBtnBN > fBW) {
				do {
					fFontScale -= (float) 0.05;
					mPaint.setTextScaleX(fFontScale);
				} while ((mPaint.measureText(sMaxBtnBN, 0, sMaxBtnBN.length()) > fBW) && (fFontScale > 0));
				if (fFontScale > 0) {
					btnFavorites.setTextScaleX(fFontScale);
					btnHistory.setTextScaleX(fFontScale);
					btnContacts.setTextScaleX(fFontScale);
					btnDialpad.setTextScaleX(fFontScale);
				}
			}

			// Apply compact bottom menu button widths if enabled
			if (!bottom_menu_classic_mode) {
				int iBtnCompactWidth = ibiWidth/5;
				btnMiddleCompact_Width = (iBtnCompactWidth * 3) / 2;

				btnLeftCompact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				// Two call buttons appear only in dual mode and when iDualSIMType is 1, which the
				// dual SIM block above sets from the detected subtype or the manual test mode.
				if (bottom_menu_compact_mode_dual && iDualSIMType == 1) {
					btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_sim1_white_48dp);
					btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width, LinearLayout.LayoutParams.MATCH_PARENT));
					btnMiddle1Compact.setLayoutParams(new LinearLayout.LayoutParams(btnMiddleCompact_Width, LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					btnMiddle0Compact.setImageDrawable(myApplication.themeDrawables.ic_call_white_48dp);
					btnMiddle0Compact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth*3, LinearLayout.LayoutParams.MATCH_PARENT));
					btnMiddle1Compact.setVisibility(View.GONE);
				}
				btnRightCompact.setLayoutParams(new LinearLayout.LayoutParams(iBtnCompactWidth, LinearLayout.LayoutParams.MATCH_PARENT));

				// Only one of the two menu layouts stays visible: compact is shown and main is
				// removed here, and the reverse happens in the classic branch.
				if (findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.VISIBLE);
				}
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() == View.VISIBLE){
					findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
				}

				// The height is converted from dp using metricsDensity. For example, 56 at density
				// 2.0 gives 112 pixels. The result depends on metricsDensity being set before this
				// runs, because at its initial 0 the height would be 0.
				if (bottom_menu_menu_height != 48) {
					LinearLayout llbm = (LinearLayout)findViewById(R.id.bottom_navigator_menu_compact);
					llbm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(bottom_menu_menu_height*metricsDensity)));
				}
			} else {
				if (findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.VISIBLE);
				}
				if (findViewById(R.id.bottom_navigator_menu_compact).getVisibility() == View.VISIBLE) {
					findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
				}
			}
		}
		
		// In classic mode the dial button is always shown, with the voice icon when recognition is
		// available and enabled in settings, and the keyboard-hide icon otherwise. In compact mode
		// it appears only for voice.
		if (bottom_menu_classic_mode) {
			if(dialButton.getVisibility() != View.VISIBLE){
				dialButton.setVisibility(View.VISIBLE);
			}
			dialButton.setImageDrawable(voice_recognize_enabled && show_voice_recognize_button ? myApplication.themeDrawables.ic_keyboard_voice_gray_54dp : myApplication.themeDrawables.ic_keyboard_hide_gray_54dp);

		}else{
			if (voice_recognize_enabled && show_voice_recognize_button) {
				if(dialButton.getVisibility() != View.VISIBLE){
					dialButton.setVisibility(View.VISIBLE);
				}
				dialButton.setImageDrawable(myApplication.themeDrawables.ic_keyboard_voice_gray_54dp);
			} else {
				if(dialButton.getVisibility() == View.VISIBLE){
					dialButton.setVisibility(View.GONE);
				}
			}
		}

		// Runs last, after every field and view above has been updated.
		toggleDrawable();
	}


}
