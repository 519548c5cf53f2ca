/*
 * Builds and holds the app's themed drawables. At construction it loads white icon resources and
 * tints them with the theme colors passed in, using color-matrix filters, and can add drop
 * shadows. Where a user PNG exists in the aContactNext folder on external storage, it replaces the
 * built-in icon, and the default shared preferences record whether each custom file was used.
 * Setters build per-state selectors for buttons, list rows, checkboxes and radio buttons, and
 * getters hand out fresh instances made from each selector's constant state. Dialog helpers then
 * apply these drawables, together with MainActivity's static colors and flags, to dialog windows,
 * titles, lists and buttons. Selectors that the constructor does not build must be set through
 * their setters before the matching getters or dialog helpers run.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.lanlaren.acontactnext.preferencecontrols.BackgroundsListPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SIMBGPreference;

public class ThemeDrawables
{
	// For dialogs:
	
	private Drawable bd_dialogs_background;
		
	/**
	 * Returned as-is by getBackground_listview_section, unlike the other stored drawables, so
	 * every caller receives this same instance.
	 */
	private Drawable bd_list_section;

	/**
	 * Pressed/normal selector built by setBackground_dialogs_items and copied out by
	 * getBackground_dialogs_items.
	 */
	private StateListDrawable bd_menus_background;

	/**
	 * Null until setBackground_dialogs_buttons runs; getBackground_dialogs_buttons dereferences
	 * it, so calling that getter first throws a NullPointerException.
	 */
	private StateListDrawable dialogs_buttons_selector;

	/**
	 * The constructor fills this and the other five checkbox and radio-button selectors, so their
	 * getters work right after construction.
	 */
	private StateListDrawable checkbox_drawable_dialogs;

	private StateListDrawable radiobutton_drawable_dialogs;
	
	// For Activity:
	
	private StateListDrawable dark_buttons_selector;
	
	private StateListDrawable checkbox_drawable_activity;

	private StateListDrawable radiobutton_drawable_activity;
	
	// For ListView:
	
	private StateListDrawable listview_background_drawable;

	private StateListDrawable checkbox_drawable_listview;

	private StateListDrawable radiobutton_drawable_listview;
	
	// For Activity KeyPad:
	
	private StateListDrawable numpad_buttons_selector;
	
	/**
	 * Pressed/normal selector for header and footer icon buttons, set only through
	 * setBackground_headerfooter_iconsbuttons.
	 */
	private StateListDrawable headerfooter_iconsbuttons_background_drawable;
	
	private StateListDrawable listview_iconsbuttons_background_drawable;
	
	/**
	 * Dark-button icon tint; it is stored first because setBottomMenuIcon reads this field rather
	 * than a constructor parameter.
	 */
	public int clr_theme_color_dark_buttons_icons;
	
	/**
	 * Application context from myApplication, used by the instance methods for every resource
	 * lookup and preference read or write.
	 */
	private Context context;

	private boolean ic_call_sim1_sim2_force_colorize;
	
	/**
	 * Keypad display background whose red areas take the dark-button background color and green
	 * areas the dark-button icon color, through fillDrawable_RedGreenToColors.
	 */
	public Drawable drawable_theme_drawable_bg_num_key_down_display;

	public Drawable drawable_theme_drawable_bg_num_key_display;
	
	public Drawable ic_search_white_48dp, ic_search_gray_48dp, ic_person_add_white_48dp,
		ic_call_made_white_36dp, ic_call_received_white_36dp, ic_call_missed_white_36dp,
    	ic_grade_white_48dp, ic_history_white_48dp, ic_person_white_48dp, ic_keyboard_white_48dp, 
    	ic_call_gray_54dp_light_buttons, ic_backspace_gray_54dp_light_buttons, 
    	ic_keyboard_hide_gray_54dp_light_buttons, ic_keyboard_voice_gray_54dp_light_buttons;

    /**
     * Pixel width of the 48dp search icon bitmap on this screen; RescaleDrawable scales custom
     * icons to a square of this size, so it must be set before any custom icon is loaded.
     */
    private int m48dp_icon_width;
	
	public Drawable ic_check_box_off_24dp_dialogs, ic_check_box_on_24dp_dialogs, 
		ic_radio_button_off_24dp_dialogs, ic_radio_button_on_24dp_dialogs, 
		
		ic_check_box_off_24dp_activity, ic_check_box_on_24dp_activity, 
		ic_radio_button_off_24dp_activity, ic_radio_button_on_24dp_activity, 
	
		ic_check_box_off_24dp_listview, ic_check_box_on_24dp_listview, 
		ic_radio_button_off_24dp_listview, ic_radio_button_on_24dp_listview,

		ic_call_gray_48dp, ic_call_sim1_gray_48dp, ic_call_sim2_gray_48dp, ic_people_outline_gray_48dp, 
		ic_person_outline_gray_48dp;
	
	/**
	 * Set true by setBottomMenuIcon_CompactMode only when a custom SIM1 or SIM2 call icon file
	 * replaced the built-in one.
	 */
	private boolean ic_call_sim1_white_48dp_loaded, ic_call_sim2_white_48dp_loaded;
	
	/**
	 * Compact bottom menu call icon: either the tinted built-in bitmap or a custom file image,
	 * which is left untinted.
	 */
	public Drawable ic_call_white_48dp;
	
	/**
	 * Menu and list variants of the SIM1 call icon; each wraps the same bitmap but carries its own
	 * color filter, except after a custom file loads, when both fields refer to one drawable.
	 */
	public Drawable ic_call_sim1_white_48dp, ic_call_sim1_gray_list_48dp;

	public Drawable ic_call_sim2_white_48dp, ic_call_sim2_gray_list_48dp;
	
	/**
	 * The rotated copy serves as the keyboard-show icon, which is compact-mode slot 4.
	 */
	public Drawable ic_keyboard_hide_white_48dp, ic_keyboard_hide_white_48dp_rotated;
	
	public Drawable ic_chevron_left_white_48dp, ic_chat_gray_48dp, ic_chevron_right_grey_48dp, 
		ic_clear_all_grey_48dp, ic_delete_gray_36dp, ic_edit_grey_48dp, ic_email_gray_48dp,
		ic_event_gray_48dp, ic_event_available_gray_48dp, ic_group_grey_48dp, ic_link_grey_48dp,
		ic_map_grey_48dp, ic_arrow_drop_down_grey_48dp, ic_textsms_grey_48dp, 
		ic_undo_grey_48dp, ic_action_note_grey_48dp, ic_action_numbers_list_grey_48dp, 
		ic_action_organization_grey_48dp, ic_action_none_grey_48dp;

	public Drawable ic_folder_white_36dp, ic_folder_36dp_dialogs;

	public Drawable ic_add_circle_outline_white_48dp, ic_add_circle_outline_48dp_dialogs;
	
	public Drawable ic_more_vert_white_48dp, ic_sort_white_48dp, ic_visibility_white_48dp, ic_filter_list_white_48dp; 
	
	public Drawable ic_grade_white_24dp, ic_history_white_24dp, ic_person_white_24dp;
	
	public Drawable ic_arrow_back_white_36dp, ic_delete_white_36dp;
	
	/**
	 * The pressed entry is added first because a StateListDrawable uses the first entry whose
	 * states match, and WILD_CARD matches every state, so placed earlier it would hide the pressed
	 * image.
	 */
	public void setBackground_headerfooter_iconsbuttons(Drawable normal, Drawable pressed)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    headerfooter_iconsbuttons_background_drawable=sld;
	}

	/**
	 * A new drawable from the stored selector's constant state gives each view its own instance,
	 * so it tracks its own pressed state; throws a NullPointerException if the setter has not run.
	 */
	public StateListDrawable getBackground_headerfooter_iconsbuttons() 
	{
	    return (StateListDrawable) headerfooter_iconsbuttons_background_drawable.getConstantState().newDrawable();
	}		

	/**
	 * Same pressed-then-wildcard layout, stored for icon buttons inside list rows.
	 */
	public void setBackground_listview_iconsbuttons(Drawable normal, Drawable pressed)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    listview_iconsbuttons_background_drawable=sld;
	}

	public StateListDrawable getBackground_listview_iconsbuttons() 
	{
	    return (StateListDrawable) listview_iconsbuttons_background_drawable.getConstantState().newDrawable();
	}		

	/**
	 * Same layout, stored in listview_background_drawable for list rows.
	 */
	public void setBackground_listview_main(Drawable normal, Drawable pressed)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    listview_background_drawable=sld;
	}

	public StateListDrawable getBackground_listview_main() 
	{
	    return (StateListDrawable) listview_background_drawable.getConstantState().newDrawable();
	}		
	
	/**
	 * Stores the caller's selector as given; the constructor passes its dialog radio-button
	 * selector here.
	 */
	public void setRadiobutton_drawable_dialogs(StateListDrawable ld)
	{
	    radiobutton_drawable_dialogs=ld;
	}
	
	public StateListDrawable getRadiobutton_drawable_dialogs() 
	{
	    return (StateListDrawable) radiobutton_drawable_dialogs.getConstantState().newDrawable();
	}		
	
	public void setCheckbox_drawable_dialogs(StateListDrawable ld)
	{
	    checkbox_drawable_dialogs=ld;
	}
	
	public StateListDrawable getCheckbox_drawable_dialogs() 
	{
	    return (StateListDrawable) checkbox_drawable_dialogs.getConstantState().newDrawable();
	}		
	
	public void setRadiobutton_drawable_activity(StateListDrawable ld)
	{
	    radiobutton_drawable_activity=ld;
	}
	
	public StateListDrawable getRadiobutton_drawable_activity() 
	{
	    return (StateListDrawable) radiobutton_drawable_activity.getConstantState().newDrawable();
	}	

	public void setCheckbox_drawable_activity(StateListDrawable ld)
	{
	    checkbox_drawable_activity=ld;
	}
	
	public StateListDrawable getCheckbox_drawable_activity() 
	{
	    return (StateListDrawable) checkbox_drawable_activity.getConstantState().newDrawable();
	}	
	
	public void setRadiobutton_drawable_listview(StateListDrawable ld)
	{
	    radiobutton_drawable_listview=ld;
	}
	
	public StateListDrawable getRadiobutton_drawable_listview() 
	{
	    return (StateListDrawable) radiobutton_drawable_listview.getConstantState().newDrawable();
	}		
	
	public void setCheckbox_drawable_listview(StateListDrawable ld)
	{
	    checkbox_drawable_listview=ld;
	}
	
	public StateListDrawable getCheckbox_drawable_listview() 
	{
	    return (StateListDrawable) checkbox_drawable_listview.getConstantState().newDrawable();
	}		
	
	/**
	 * Named for dialog items but stores into bd_menus_background; same pressed-then-wildcard
	 * layout.
	 */
	public void setBackground_dialogs_items(Drawable normal, Drawable pressed)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    bd_menus_background=sld;
	}

	public StateListDrawable getBackground_dialogs_items() 
	{
	    return (StateListDrawable) bd_menus_background.getConstantState().newDrawable();
	}		

	/**
	 * Entries are checked in order: pressed, then selected, then focused, then any state. Focused
	 * and the fallback both show the normal image, so focus alone does not change the look.
	 * Example: a button that is both pressed and selected shows the pressed image, because that
	 * entry comes first.
	 */
	public void setBackground_numpad_buttons(Drawable normal, Drawable pressed, Drawable selected)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(new int[] {android.R.attr.state_selected}, selected);
	    sld.addState(new int[] {android.R.attr.state_focused}, normal);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    numpad_buttons_selector=sld;
	}

	public StateListDrawable getBackground_numpad_buttons() 
	{
	    return (StateListDrawable) numpad_buttons_selector.getConstantState().newDrawable();
	}		


	/**
	 * Same four-entry layout as the numpad selector, stored for dialog buttons.
	 */
	public void setBackground_dialogs_buttons(Drawable normal, Drawable pressed, Drawable selected)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(new int[] {android.R.attr.state_selected}, selected);
	    sld.addState(new int[] {android.R.attr.state_focused}, normal);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    dialogs_buttons_selector=sld;
	}

	public StateListDrawable getBackground_dialogs_buttons() 
	{
	    return (StateListDrawable) dialogs_buttons_selector.getConstantState().newDrawable();
	}		

	/**
	 * Same layout, stored in dark_buttons_selector; setDialogButtonsBackgroundAndColors also uses
	 * it for dialog buttons when dialogs_button_style is not 0.
	 */
	public void setBackground_headerfooter_buttons(Drawable normal, Drawable pressed, Drawable selected)
	{
	    StateListDrawable sld=new StateListDrawable();
	    sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
	    sld.addState(new int[] {android.R.attr.state_selected}, selected);
	    sld.addState(new int[] {android.R.attr.state_focused}, normal);
	    sld.addState(StateSet.WILD_CARD,	normal);
	    dark_buttons_selector=sld;
	}

	public StateListDrawable getBackground_headerfooter_buttons() 
	{
	    return (StateListDrawable) dark_buttons_selector.getConstantState().newDrawable();
	}		

	public void setBackground_dialogs_main(Drawable ld)
	{
		bd_dialogs_background=ld;
	}
	
	/**
	 * Each dialog window gets its own copy of the stored background; throws if
	 * setBackground_dialogs_main was never called.
	 */
	public Drawable getBackground_dialogs_main() 
	{
	    return bd_dialogs_background.getConstantState().newDrawable();
	}		
	
	public void setBackground_listview_section(Drawable ld)
	{
		bd_list_section=ld;
	}
	
	/**
	 * Unlike the other getters, this returns the stored object itself.
	 */
	public Drawable getBackground_listview_section() 
	{
	    return bd_list_section;
	}		

	/**
	 * Colors are ARGB ints. The white-to-color tints use only their red, green and blue parts,
	 * while fillDrawable_RedGreenToColors also takes the alpha of its red-replacement color. Order
	 * matters here: m48dp_icon_width is measured before any custom icon is rescaled, and each
	 * compact-mode override runs right after the built-in icon it may replace has been tinted.
	 */
	public ThemeDrawables(int theme_color_dark_buttons_icons, int theme_color_light_buttons_icons, int theme_color_dark_buttons_background, 
			int theme_color_light_buttons_background, int theme_color_dialog_title_icon, 
			int theme_color_activity_icons, int theme_color_listview_icons)
	{
		clr_theme_color_dark_buttons_icons=theme_color_dark_buttons_icons;
		
		context=myApplication.getAppContext();
			
  		ic_call_sim1_sim2_force_colorize=true;
  		
  		// Fill and colorize KeyPad images
  		drawable_theme_drawable_bg_num_key_down_display=context.getResources().getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable(); 
  		// Red areas of the template become the dark-button background and green areas the
  		// dark-button icon color.
  		fillDrawable_RedGreenToColors(drawable_theme_drawable_bg_num_key_down_display, theme_color_dark_buttons_background, clr_theme_color_dark_buttons_icons);
  		drawable_theme_drawable_bg_num_key_display=context.getResources().getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable(); 
  		fillDrawable_RedGreenToColors(drawable_theme_drawable_bg_num_key_display, theme_color_light_buttons_background, theme_color_light_buttons_icons);
  		
  		
	    ic_search_white_48dp=context.getResources().getDrawable(R.drawable.ic_search_white_48dp);
    	// mutate() gives the gray copy its own drawable state, so the light-button tint it gets
    	// later does not replace the dark-button tint on ic_search_white_48dp, which comes from
    	// the same resource.
    	ic_search_gray_48dp=context.getResources().getDrawable(R.drawable.ic_search_white_48dp).mutate();
	    // The width is in pixels and therefore depends on screen density; the cast assumes the
	    // resource decodes to a BitmapDrawable.
	    m48dp_icon_width=((BitmapDrawable)ic_search_white_48dp).getBitmap().getWidth();
	    
	    ic_person_add_white_48dp=context.getResources().getDrawable(R.drawable.ic_person_add_white_48dp);
	    
	    ic_call_made_white_36dp=context.getResources().getDrawable(R.drawable.ic_call_made_white_36dp);
	    ic_call_received_white_36dp=context.getResources().getDrawable(R.drawable.ic_call_received_white_36dp);
	    ic_call_missed_white_36dp=context.getResources().getDrawable(R.drawable.ic_call_missed_white_36dp);

	    // Rewrapping each bitmap in a new BitmapDrawable gives it its own paint, so the shadow and
	    // tint steps below affect only these call-type icons and not other drawables from the same
	    // resource.
	    ic_call_made_white_36dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_made_white_36dp).getBitmap());
	    ic_call_received_white_36dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_received_white_36dp).getBitmap());
	    ic_call_missed_white_36dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_missed_white_36dp).getBitmap());

	    // With shadows on, each icon is redrawn onto a new bitmap with a black blurred outline of
	    // the given radius. The tint applied next multiplies channels, so the black shadow stays
	    // black while the white glyph takes the tint.
	    if (MainActivity.shadow_call_type_icons==true)
	    {
	    	ic_call_made_white_36dp=
				new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_made_white_36dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_call_type_icons));
		    ic_call_received_white_36dp=
				new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_received_white_36dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_call_type_icons));
		    ic_call_missed_white_36dp=
				new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_missed_white_36dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_call_type_icons));

	    }

		// Each call-type icon takes its highlight color when that highlight flag is on, and a
		// fixed built-in color otherwise.
		fillDrawable_WhiteToColor(ic_call_received_white_36dp, (MainActivity.highlight_calls_incoming_typeicon==true) ? MainActivity.highlight_calls_incoming_typeicon_color : 0xFFFFFF00);
		fillDrawable_WhiteToColor(ic_call_made_white_36dp, (MainActivity.highlight_calls_outgoing_typeicon==true) ? MainActivity.highlight_calls_outgoing_typeicon_color : 0xFF00FF00);
		fillDrawable_WhiteToColor(ic_call_missed_white_36dp, (MainActivity.highlight_calls_missed_typeicon==true) ? MainActivity.highlight_calls_missed_typeicon_color : 0xFFFF0000);

	    fillDrawable_WhiteToColor(ic_search_white_48dp, clr_theme_color_dark_buttons_icons);
        fillDrawable_WhiteToColor(ic_person_add_white_48dp, clr_theme_color_dark_buttons_icons);
        
        // Bottom menu icons
        ic_grade_white_48dp=setBottomMenuIcon(R.drawable.ic_grade_white_48dp);
        // Like the favorites icon above, each bottom menu icon is either a custom PNG rescaled to
        // m48dp_icon_width or the tinted resource; see setBottomMenuIcon.
        ic_history_white_48dp=setBottomMenuIcon(R.drawable.ic_history_white_48dp);
        ic_person_white_48dp=setBottomMenuIcon(R.drawable.ic_person_white_48dp);  	    
        ic_keyboard_white_48dp=setBottomMenuIcon(R.drawable.ic_keyboard_white_48dp);
        
        // The 54dp light-button icons are used as loaded, without mutate or rewrapping, and are
        // tinted a few lines below with the light-button icon color.
        ic_call_gray_54dp_light_buttons=context.getResources().getDrawable(R.drawable.ic_call_white_54dp);
        ic_backspace_gray_54dp_light_buttons=context.getResources().getDrawable(R.drawable.ic_backspace_white_54dp);
        ic_keyboard_hide_gray_54dp_light_buttons=context.getResources().getDrawable(R.drawable.ic_keyboard_hide_white_54dp);
        ic_keyboard_voice_gray_54dp_light_buttons=context.getResources().getDrawable(R.drawable.ic_keyboard_voice_white_54dp);
        
	    fillDrawable_WhiteToColor(ic_search_gray_48dp, theme_color_light_buttons_icons);
	    
        fillDrawable_WhiteToColor(ic_call_gray_54dp_light_buttons, theme_color_light_buttons_icons);
        
        fillDrawable_WhiteToColor(ic_backspace_gray_54dp_light_buttons, theme_color_light_buttons_icons);
        fillDrawable_WhiteToColor(ic_keyboard_hide_gray_54dp_light_buttons, theme_color_light_buttons_icons);
        fillDrawable_WhiteToColor(ic_keyboard_voice_gray_54dp_light_buttons, theme_color_light_buttons_icons);
	    
		// Fill icons for checkbox and radiobox (Alert Dialogs)
	    ic_check_box_off_24dp_dialogs=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_outline_blank_white_24dp, theme_color_dialog_title_icon);
	    // getBitmapDrawable_WhiteToColor writes the tint into freshly decoded pixels, so these
	    // twelve checkbox and radio drawables need no filter, and the three color sets never share
	    // state.
	    ic_check_box_on_24dp_dialogs=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_white_24dp, theme_color_dialog_title_icon);
	    ic_radio_button_off_24dp_dialogs=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_off_white_24dp, theme_color_dialog_title_icon);
	    ic_radio_button_on_24dp_dialogs=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_on_white_24dp, theme_color_dialog_title_icon);
	    
		// Fill icons for checkbox and radiobox (Activity)
	    ic_check_box_off_24dp_activity=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_outline_blank_white_24dp, theme_color_activity_icons);
	    ic_check_box_on_24dp_activity=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_white_24dp, theme_color_activity_icons);
	    ic_radio_button_off_24dp_activity=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_off_white_24dp, theme_color_activity_icons);
	    ic_radio_button_on_24dp_activity=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_on_white_24dp, theme_color_activity_icons);

		// Fill icons for checkbox and radiobox (ListView)
	    ic_check_box_off_24dp_listview=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_outline_blank_white_24dp, theme_color_listview_icons);
	    ic_check_box_on_24dp_listview=getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_white_24dp, theme_color_listview_icons);
	    ic_radio_button_off_24dp_listview=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_off_white_24dp, theme_color_listview_icons);
	    ic_radio_button_on_24dp_listview=getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_on_white_24dp, theme_color_listview_icons);
	    
    	// Create checkbox selector
	    StateListDrawable sldCheckbox=new StateListDrawable();
	    // Pressed is listed before checked, so an unchecked box already shows the ticked image
	    // while the finger is down; any other state falls through to the empty box.
	    sldCheckbox.addState(new int[] { android.R.attr.state_pressed }, ic_check_box_on_24dp_dialogs);
	    sldCheckbox.addState(new int[] { android.R.attr.state_checked }, ic_check_box_on_24dp_dialogs);
	    sldCheckbox.addState(StateSet.WILD_CARD, ic_check_box_off_24dp_dialogs);
	    setCheckbox_drawable_dialogs(sldCheckbox);	    

    	// Create radiobutton selector
	    StateListDrawable sldRadioButton=new StateListDrawable();
	    // Radio buttons have no pressed entry: only the checked state shows the filled circle.
	    sldRadioButton.addState(new int[] { android.R.attr.state_checked }, ic_radio_button_on_24dp_dialogs);
	    sldRadioButton.addState(StateSet.WILD_CARD, ic_radio_button_off_24dp_dialogs);
	    setRadiobutton_drawable_dialogs(sldRadioButton);	    

    	// Create checkbox selector
	    sldCheckbox=new StateListDrawable();
	    sldCheckbox.addState(new int[] { android.R.attr.state_pressed }, ic_check_box_on_24dp_activity);
	    sldCheckbox.addState(new int[] { android.R.attr.state_checked }, ic_check_box_on_24dp_activity);
	    sldCheckbox.addState(StateSet.WILD_CARD, ic_check_box_off_24dp_activity);
	    setCheckbox_drawable_activity(sldCheckbox);	    

    	// Create radiobutton selector
	    sldRadioButton=new StateListDrawable();
	    sldRadioButton.addState(new int[] { android.R.attr.state_checked }, ic_radio_button_on_24dp_activity);
	    sldRadioButton.addState(StateSet.WILD_CARD, ic_radio_button_off_24dp_activity);
	    setRadiobutton_drawable_activity(sldRadioButton);	    

    	// Create checkbox selector
	    sldCheckbox=new StateListDrawable();
	    sldCheckbox.addState(new int[] { android.R.attr.state_pressed }, ic_check_box_on_24dp_listview);
	    sldCheckbox.addState(new int[] { android.R.attr.state_checked }, ic_check_box_on_24dp_listview);
	    sldCheckbox.addState(StateSet.WILD_CARD, ic_check_box_off_24dp_listview);
	    setCheckbox_drawable_listview(sldCheckbox);	    

    	// Create radiobutton selector
	    sldRadioButton=new StateListDrawable();
	    sldRadioButton.addState(new int[] { android.R.attr.state_checked }, ic_radio_button_on_24dp_listview);
	    sldRadioButton.addState(StateSet.WILD_CARD, ic_radio_button_off_24dp_listview);
	    setRadiobutton_drawable_listview(sldRadioButton);	    
	    
        // BottomMenu icons
        ic_call_gray_48dp=context.getResources().getDrawable(R.drawable.ic_call_white_48dp);
        ic_call_sim1_gray_48dp=context.getResources().getDrawable(R.drawable.ic_call_sim1_white_48dp);
        ic_call_sim2_gray_48dp=context.getResources().getDrawable(R.drawable.ic_call_sim2_white_48dp);
        ic_people_outline_gray_48dp=context.getResources().getDrawable(R.drawable.ic_people_outline_white_48dp);  
        ic_person_outline_gray_48dp=context.getResources().getDrawable(R.drawable.ic_person_outline_white_48dp);  
        
        // Reset before the compact-mode overrides below, which set them to true only when a custom
        // SIM file loads.
        ic_call_sim1_white_48dp_loaded=false;
        ic_call_sim2_white_48dp_loaded=false;
        
        // A separate BitmapDrawable over the same bitmap as ic_call_gray_48dp lets this
        // dark-button tint and the later list tint on ic_call_gray_48dp coexist, since a color
        // filter lives in the drawable, not in the bitmap pixels.
        ic_call_white_48dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_gray_48dp).getBitmap());
        fillDrawable_WhiteToColor(ic_call_white_48dp, clr_theme_color_dark_buttons_icons);
	    // Runs after the built-in call icon is tinted so that a custom call.png, when present,
	    // replaces it; the custom image stays untinted.
	    setBottomMenuIcon_CompactMode(0);

	    // Two wrappers over the SIM1 bitmap: one tinted for dark menu buttons, one for list rows.
	    // ColorizeSim12IconsMenu and ColorizeSim12IconsList can later retint them with the SIM
	    // slot colors.
	    ic_call_sim1_white_48dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim1_gray_48dp).getBitmap());
	    ic_call_sim1_gray_list_48dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim1_gray_48dp).getBitmap());
        
	    fillDrawable_WhiteToColor(ic_call_sim1_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_call_sim1_gray_list_48dp, theme_color_listview_icons);
	    // Slot 1 may replace both SIM1 fields with a single custom drawable, discarding the two
	    // tints just set.
	    setBottomMenuIcon_CompactMode(1);

	    ic_call_sim2_white_48dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim2_gray_48dp).getBitmap());
	    ic_call_sim2_gray_list_48dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim2_gray_48dp).getBitmap());
	    
	    fillDrawable_WhiteToColor(ic_call_sim2_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_call_sim2_gray_list_48dp, theme_color_listview_icons);
	    setBottomMenuIcon_CompactMode(2);
        
	    ic_keyboard_hide_white_48dp=context.getResources().getDrawable(R.drawable.ic_keyboard_hide_white_48dp);
	    fillDrawable_WhiteToColor(ic_keyboard_hide_white_48dp, clr_theme_color_dark_buttons_icons);
	    setBottomMenuIcon_CompactMode(3);

	    // rotateImage builds a new bitmap from the unfiltered pixels, so the rotated copy needs
	    // its own tint. If slot 3 loaded a custom kbd_hide.png, the rotated copy is made from that
	    // custom bitmap and is tinted, unless slot 4 then replaces it with kbd_show.png.
	    ic_keyboard_hide_white_48dp_rotated=new BitmapDrawable(context.getResources(), rotateImage(((BitmapDrawable)ic_keyboard_hide_white_48dp).getBitmap(), 180f));
	    fillDrawable_WhiteToColor(ic_keyboard_hide_white_48dp_rotated, clr_theme_color_dark_buttons_icons);
	    setBottomMenuIcon_CompactMode(4);
	    
	    ic_chevron_left_white_48dp=context.getResources().getDrawable(R.drawable.ic_chevron_left_white_48dp);
	    fillDrawable_WhiteToColor(ic_chevron_left_white_48dp, clr_theme_color_dark_buttons_icons);

	    ic_chat_gray_48dp=context.getResources().getDrawable(R.drawable.ic_chat_white_48dp);  
	    ic_chevron_right_grey_48dp=context.getResources().getDrawable(R.drawable.ic_chevron_right_white_48dp);  
	    ic_clear_all_grey_48dp=context.getResources().getDrawable(R.drawable.ic_clear_all_white_48dp);  

	    // Copy with the list color written into its pixels; ic_delete_white_36dp, loaded later
	    // from the same resource, is tinted separately for dark buttons.
	    ic_delete_gray_36dp=getBitmapDrawable_WhiteToColor(R.drawable.ic_delete_white_36dp, theme_color_listview_icons);
	    
	    ic_edit_grey_48dp=context.getResources().getDrawable(R.drawable.ic_edit_white_48dp);  
	    ic_email_gray_48dp=context.getResources().getDrawable(R.drawable.ic_email_white_48dp);  
	    ic_event_gray_48dp=context.getResources().getDrawable(R.drawable.ic_event_white_48dp);  
	    ic_event_available_gray_48dp=context.getResources().getDrawable(R.drawable.ic_event_available_white_48dp);  
	    ic_group_grey_48dp=context.getResources().getDrawable(R.drawable.ic_group_white_48dp);  
	    ic_link_grey_48dp=context.getResources().getDrawable(R.drawable.ic_link_white_48dp);  
	    ic_map_grey_48dp=context.getResources().getDrawable(R.drawable.ic_map_white_48dp);  
	    ic_arrow_drop_down_grey_48dp=context.getResources().getDrawable(R.drawable.ic_arrow_drop_down_white_48dp);  
	    ic_textsms_grey_48dp=context.getResources().getDrawable(R.drawable.ic_textsms_white_48dp);  
	    ic_undo_grey_48dp=context.getResources().getDrawable(R.drawable.ic_undo_white_48dp);  
	    ic_action_note_grey_48dp=context.getResources().getDrawable(R.drawable.ic_action_note_white_48dp);  
	    ic_action_numbers_list_grey_48dp=context.getResources().getDrawable(R.drawable.ic_action_numbers_list_white_48dp);  
	    ic_action_organization_grey_48dp=context.getResources().getDrawable(R.drawable.ic_action_organization_white_48dp);  
	    ic_action_none_grey_48dp=context.getResources().getDrawable(R.drawable.ic_action_none_white_48dp);  
	    
	    // List-colored tints for the drawables loaded above; each filter is set on the drawable
	    // object itself.
	    fillDrawable_WhiteToColor(ic_call_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_people_outline_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_person_outline_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_chat_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_chevron_right_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_clear_all_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_edit_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_email_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_event_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_event_available_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_group_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_link_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_map_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_arrow_drop_down_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_textsms_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_undo_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_action_note_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_action_numbers_list_grey_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_action_organization_grey_48dp, theme_color_listview_icons);
	    
        // These plain SIM drawables are the sources the menu and list wrappers were built from;
        // their list tint does not carry over to those wrappers.
        fillDrawable_WhiteToColor(ic_call_sim1_gray_48dp, theme_color_listview_icons);
	    fillDrawable_WhiteToColor(ic_call_sim2_gray_48dp, theme_color_listview_icons);
	    
	    ic_folder_white_36dp=context.getResources().getDrawable(R.drawable.ic_folder_white_36dp);

	    // Wrapped so the dialog-title tint stays separate from ic_folder_white_36dp, which keeps
	    // its resource colors.
	    ic_folder_36dp_dialogs=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_folder_white_36dp).getBitmap()); 
	    fillDrawable_WhiteToColor(ic_folder_36dp_dialogs, theme_color_dialog_title_icon);

	    ic_add_circle_outline_white_48dp=context.getResources().getDrawable(R.drawable.ic_add_circle_outline_white_48dp);

	    // Same split as the folder icon, except that ic_add_circle_outline_white_48dp itself is
	    // tinted for dark buttons further down.
	    ic_add_circle_outline_48dp_dialogs=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_add_circle_outline_white_48dp).getBitmap()); 
	    fillDrawable_WhiteToColor(ic_add_circle_outline_48dp_dialogs, theme_color_dialog_title_icon);

	    ic_more_vert_white_48dp=context.getResources().getDrawable(R.drawable.ic_more_vert_white_48dp);
	    ic_sort_white_48dp=context.getResources().getDrawable(R.drawable.ic_sort_white_48dp);
	    ic_visibility_white_48dp=context.getResources().getDrawable(R.drawable.ic_visibility_white_48dp);
	    ic_filter_list_white_48dp=context.getResources().getDrawable(R.drawable.ic_filter_list_white_48dp);

	    // The 24dp fields wrap the 48dp bottom menu bitmaps at the same pixel size, including
	    // rescaled custom images, and get the dark-button tint below even when the image is
	    // custom.
	    ic_grade_white_24dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_grade_white_48dp).getBitmap());
	    ic_history_white_24dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_history_white_48dp).getBitmap());
	    ic_person_white_24dp=new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_person_white_48dp).getBitmap());

	    ic_arrow_back_white_36dp=context.getResources().getDrawable(R.drawable.ic_arrow_back_white_36dp);
	    ic_delete_white_36dp=context.getResources().getDrawable(R.drawable.ic_delete_white_36dp);

	    fillDrawable_WhiteToColor(ic_add_circle_outline_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_more_vert_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_sort_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_visibility_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_filter_list_white_48dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_grade_white_24dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_history_white_24dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_person_white_24dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_arrow_back_white_36dp, clr_theme_color_dark_buttons_icons);
	    fillDrawable_WhiteToColor(ic_delete_white_36dp, clr_theme_color_dark_buttons_icons);
	}
	
	/**
	 * Reloads the icon from its resource on every call, then either tints it with
	 * MainActivity.clr_theme_color_headerfooter_icons or flattens it to gray. Both converters
	 * mutate first, so other users of that resource keep their look.
	 */
	public static void setImageButtonEnabled(Context ctxt, boolean enabled, ImageButton item, int iconResId) 
	{
		item.setEnabled(enabled);
	    Drawable originalIcon = ctxt.getResources().getDrawable(iconResId);
	    Drawable icon = (enabled ? convertDrawableToColor(originalIcon, MainActivity.clr_theme_color_headerfooter_icons) : convertDrawableToGrayScale(originalIcon));
	    item.setImageDrawable(icon);
	}
	
	/**
	 * Returns null for null input. SRC_IN with Color.GRAY keeps each pixel's alpha and replaces
	 * its color, so the icon keeps its shape and becomes a single gray.
	 */
	public static Drawable convertDrawableToGrayScale(Drawable drawable)
	{
		Drawable res=null;
		if (drawable==null)
		{
		    return res;
		}
		
		// Drawables loaded from one resource share state; mutate() separates this one so the gray
		// filter does not reach the others.
		res=drawable.mutate();
		res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		return res;
	}
		
	// Converts a drawable to a given color
   	private static Drawable convertDrawableToColor(Drawable drawable, int color)
   	{
		// Red, green and blue are each scaled by the target channel over 255, and alpha is left
		// alone, so white becomes the target color and darker pixels scale in proportion. Example:
		// target 0xFF2196F3 gives factors 33/255, 150/255 and 243/255, so white becomes
		// (33,150,243) and mid-gray 128 about (17,75,122). The target's own alpha is ignored.
		float rW=(float)Color.red(color)/255;
		float gW=(float)Color.green(color)/255;
		float bW=(float)Color.blue(color)/255;
		// Fill a color matrix
		ColorMatrix cm = new ColorMatrix(new float[] {
				rW,	0f,	0f,	0f, 0f,
				0f, gW,	0f,	0f, 0f,
				0f, 0f,	bW,	0f, 0f,
				0f, 0f,	0f,	1f, 0f
			});

		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		// Mutated for the same reason as in convertDrawableToGrayScale; a null drawable throws a
		// NullPointerException here.
		Drawable res=drawable.mutate();
		res.setColorFilter(cf);
		return res;
	}

	// Colorize SIM1 and SIM2 Icons in Menu
	public void ColorizeSim12IconsMenu()
	{
        // With menu shadows on, new shadowed bitmaps are built from the icons' raw pixels and
        // wrapped again. These new wrappers have no filter until the tint below sets one.
        if (MainActivity.shadow_dualsim_call_buttons_menu==true)
        {
        	ic_call_sim1_white_48dp=
        			new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_sim1_white_48dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_dualsim_call_buttons_menu));
        	ic_call_sim2_white_48dp=
        			new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_sim2_white_48dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_dualsim_call_buttons_menu));
        }
        
	    // The stored preference is a decimal index into MainActivity.mSIMSlotsBackgroundColor,
	    // defaulting to 0 for SIM1 and 1 for SIM2. A non-numeric value throws
	    // NumberFormatException, and an index outside the array throws
	    // ArrayIndexOutOfBoundsException. The new filter replaces the constructor's dark-button
	    // tint.
	    fillDrawable_WhiteToColor(ic_call_sim1_white_48dp, 
	        				MainActivity.mSIMSlotsBackgroundColor[Integer
	            			     .parseInt(PreferenceManager.getDefaultSharedPreferences(context)
	            			     		.getString("dualsim_sim1_background_color","0"))]);

	    fillDrawable_WhiteToColor(ic_call_sim2_white_48dp, 
					MainActivity.mSIMSlotsBackgroundColor[Integer
					     .parseInt(PreferenceManager.getDefaultSharedPreferences(context)
					     		.getString("dualsim_sim2_background_color","1"))]);
	}

	// Colorize SIM1 and SIM2 Icons in Lists
	public void ColorizeSim12IconsList()
	{
        // Same steps as ColorizeSim12IconsMenu, using the list fields and the list shadow
        // settings. If a custom SIM file was loaded and no shadow rewraps the icons, the list and
        // menu fields hold one drawable, so the colorize method that runs last sets the tint for
        // both.
        if (MainActivity.shadow_dualsim_call_buttons_list==true)
        {
        	ic_call_sim1_gray_list_48dp=
        			new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_sim1_gray_list_48dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_dualsim_call_buttons_list));
        	ic_call_sim2_gray_list_48dp=
        			new BitmapDrawable(context.getResources(), createDropShadow(((BitmapDrawable)ic_call_sim2_gray_list_48dp).getBitmap(), Color.BLACK, MainActivity.shadow_size_dualsim_call_buttons_list));
        }

	    fillDrawable_WhiteToColor(ic_call_sim1_gray_list_48dp, 
				MainActivity.mSIMSlotsBackgroundColor[Integer
				     .parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				     		.getString("dualsim_sim1_background_color","0"))]);
	    
	    fillDrawable_WhiteToColor(ic_call_sim2_gray_list_48dp, 
				MainActivity.mSIMSlotsBackgroundColor[Integer
				     .parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				     		.getString("dualsim_sim2_background_color","1"))]);	   
	}

    /**
     * With filtering on, 180 degrees keeps the source width and height; for other angles
     * createBitmap sizes the result to the rotated bounds.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        Bitmap bmp= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
   }
	
	/**
	 * Sets a tint filter on the drawable itself without mutate, so drawables that share its
	 * constant state show the same filter. The filter replaces any earlier one and is not written
	 * into the pixels, so a drawable later made from getBitmap() starts untinted.
	 */
	private void fillDrawable_WhiteToColor(Drawable drawable, int color)
	{
		float rW=(float)Color.red(color)/255;
		float gW=(float)Color.green(color)/255;
		float bW=(float)Color.blue(color)/255;
		
		// Fill a color matrix
	    ColorMatrix cm = new ColorMatrix(new float[] {
				rW,	0f,	0f,	0f, 0f,
				0f, gW,	0f,	0f, 0f,
				0f, 0f,	bW,	0f, 0f,
				0f, 0f,	0f,	1f, 0f
			});
		
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		drawable.setColorFilter(cf);
	}

	/**
	 * Returns null for a null source. Draws the source's alpha mask in the given color, draws it
	 * again through an OUTER blur that paints only outside the shape's edge, then draws the source
	 * on top. The result keeps the source size, so any blur past the border is not kept. Example:
	 * a 144x144 icon with radius 6 yields a 144x144 bitmap.
	 */
	private static Bitmap createDropShadow(Bitmap src, int color, float radius)
	{
        if (src == null) return null;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Bitmap shadow = src.extractAlpha();
        paint.setColor(color);
        canvas.drawBitmap(shadow, 0, 0, paint);
        BlurMaskFilter blurShadow = new BlurMaskFilter(
                radius,
                BlurMaskFilter.Blur.OUTER);
        paint.setMaskFilter(blurShadow);
        canvas.drawBitmap(shadow, 0, 0, paint);
        canvas.drawBitmap(src, 0, 0, null);
        return dest;
    }
	
	/**
	 * Writes the tint into pixels: it decodes the resource, copies it to a mutable ARGB_8888
	 * bitmap and draws that bitmap onto itself through the tint filter. The returned drawable
	 * carries the color without a filter, so it keeps the color when rewrapped.
	 */
	private BitmapDrawable getBitmapDrawable_WhiteToColor(int drawableID, int color)
	{
		float rW=(float)Color.red(color)/255;
		float gW=(float)Color.green(color)/255;
		float bW=(float)Color.blue(color)/255;
		
		// Fill a color matrix
	    ColorMatrix cm = new ColorMatrix(new float[] {
				rW,	0f,	0f,	0f, 0f,
				0f, gW,	0f,	0f, 0f,
				0f, 0f,	bW,	0f, 0f,
				0f, 0f,	0f,	1f, 0f
			});
		
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

		// The decoded bitmap may be immutable, so the mutable copy is what the canvas draws into.
		Bitmap immutable = BitmapFactory.decodeResource(context.getResources(), drawableID);
		// Create a mutable copy
		Bitmap mutable = immutable.copy(Bitmap.Config.ARGB_8888, true);
		// Create a canvas
		Canvas c = new Canvas(mutable);
		// Create a paint for the canvas
		Paint p = new Paint();
		// Define the color filter to be used on the paint
		p.setColorFilter(cf);
		// Draw a bitmap
		c.drawBitmap(mutable, 0, 0, p);
		
	    return new BitmapDrawable(context.getResources(), mutable);
	}

	/**
	 * Output red, green and blue are rR*R+rG*G, gR*R+gG*G and bR*R+bG*G; the input blue channel is
	 * ignored, and alpha is scaled by colorRed's alpha. Example: a pure red pixel becomes
	 * colorRed's RGB, pure green becomes colorGreen's RGB, and (128,0,0) becomes colorRed at about
	 * half brightness. If colorRed has alpha 128, every pixel's alpha roughly halves.
	 */
	public void fillDrawable_RedGreenToColors(Drawable drawable, int colorRed, int colorGreen)
	{
		float rR=(float)Color.red(colorRed)/255;
		float gR=(float)Color.green(colorRed)/255;
		float bR=(float)Color.blue(colorRed)/255;
		
		float rG=(float)Color.red(colorGreen)/255;
		float gG=(float)Color.green(colorGreen)/255;
		float bG=(float)Color.blue(colorGreen)/255;

		float aA=(float)Color.alpha(colorRed)/255;
		
		//Keep Alpha colorRed
		// Fill a color matrix
	    ColorMatrix cm = new ColorMatrix(new float[] {
				rR,		rG,		0f,	0f, 0f,
				gR,		gG,		0f,	0f, 0f,
				bR,		bG,		0f,	0f, 0f,
				0f, 	0f,		0f,	aA, 0f
			});
		
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		drawable.setColorFilter(cf);
	}
	
	/**
	 * Same red/green mapping, written into new pixels as in getBitmapDrawable_WhiteToColor, but
	 * alpha stays at full scale instead of taking colorRed's alpha.
	 */
	private BitmapDrawable getBitmapDrawable_RedGreenToColors(int drawableID, int colorRed, int colorGreen)
	{
		float rR=(float)Color.red(colorRed)/255;
		float gR=(float)Color.green(colorRed)/255;
		float bR=(float)Color.blue(colorRed)/255;
		
		float rG=(float)Color.red(colorGreen)/255;
		float gG=(float)Color.green(colorGreen)/255;
		float bG=(float)Color.blue(colorGreen)/255;
		
		// Fill a color matrix
	    ColorMatrix cm = new ColorMatrix(new float[] {
				rR,		rG,		0f,	0f, 0f,
				gR,		gG,		0f,	0f, 0f,
				bR,		bG,		0f,	0f, 0f,
				0f, 	0f,		0f,	1f, 0f
			});
		
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

		Bitmap immutable = BitmapFactory.decodeResource(context.getResources(), drawableID);
		// Create a mutable copy
		Bitmap mutable = immutable.copy(Bitmap.Config.ARGB_8888, true);
		// Create a canvas
		Canvas c = new Canvas(mutable);
		// Create a paint for the canvas
		Paint p = new Paint();
		// Define the color filter to be used on the paint
		p.setColorFilter(cf);
		// Draw a bitmap
		c.drawBitmap(mutable, 0, 0, p);
		
		return new BitmapDrawable(context.getResources(), mutable);
	}
		
	/**
	 * Maps a resource id to a PNG name and a preference key, then looks for that file in the
	 * aContactNext folder on external storage. If the file exists and decodes, it is rescaled and
	 * used untinted; otherwise the resource is loaded and tinted with the dark-button icon color.
	 * An unmapped id gets no file name or key, so it is loaded, tinted and not recorded.
	 */
	private Drawable setBottomMenuIcon(int resourceid)
	{
		Drawable drawable=null;
		String fileName="";
		String keyName="";
		switch (resourceid)
		{ 
		    case R.drawable.ic_grade_white_48dp:
		    	fileName="favorites.png";
		    	keyName="bottom_menu_favorites_select_icon";
		    	break;
		    case R.drawable.ic_history_white_48dp:
		    	fileName="history.png";
		    	keyName="bottom_menu_history_select_icon";
		    	break;
		    case R.drawable.ic_keyboard_white_48dp:
		    	fileName="dialpad.png";
		    	keyName="bottom_menu_dialpad_select_icon";
		    	break;
		    case R.drawable.ic_person_white_48dp:
		    	fileName="contacts.png";
		    	keyName="bottom_menu_contacts_select_icon";
		    	break;
		    default:
		}
		// fileName doubles as the success flag: it is cleared whenever the custom file is missing
		// or fails to load, and the checks below read it.
		if (fileName.length()>0)
		{
			File dir=Environment.getExternalStorageDirectory(); 
		    File dstPath=new File(dir + "/aContactNext/" + fileName);
		    if(dstPath.exists()==true)
		    {
		    	// createFromPath returns null when the file cannot be decoded, and RescaleDrawable
		    	// passes null through, which sends the method to the resource fallback.
		    	Drawable d=Drawable.createFromPath(dstPath.toString());
		    	drawable=RescaleDrawable(d);
		    	if (drawable==null)
		    	{
		    		fileName="";
		    	}
		    }
		    else
		    {
		    	fileName="";
		    }
		}
		
	    // No custom icon loaded: use the colorized resource
	    if (fileName.length()==0)
		{
	        drawable=context.getResources().getDrawable(resourceid);
	        fillDrawable_WhiteToColor(drawable, clr_theme_color_dark_buttons_icons);
		}
	    // Records whether a custom file was used; commit() writes synchronously, so construction
	    // performs one write for each mapped icon.
	    if (keyName.length()>0) SavePreferencesBooleanKey(keyName,(fileName.length()>0));
	    return drawable;
	}

	/**
	 * Compact-mode counterpart keyed by slot number 0 to 4 instead of a resource id. It replaces
	 * fields only when a custom file loads and never tints that file; otherwise the built-in
	 * drawable stays. For a known slot, the outcome is saved to the slot's preference key either
	 * way.
	 */
	private void setBottomMenuIcon_CompactMode(int id)
	{
		String fileName="";
		String keyName="";
		boolean bLoaded=false;
		switch (id)
		{ 
	    case 0: // call
	    	fileName="call.png";
	    	keyName="bottom_menu_call_select_icon";
	    	break;
	    case 1: // SIM1
	    	fileName="call_sim1.png";
	    	keyName="bottom_menu_call_sim1_select_icon";
	    	break;
	    case 2: // SIM2
	    	fileName="call_sim2.png";
	    	keyName="bottom_menu_call_sim2_select_icon";
	    	break;
	    case 3: // keyboard hide
	    	fileName="kbd_hide.png";
	    	keyName="bottom_menu_kbd_hide_select_icon";
	    	break;
	    case 4: // keyboard show
	    	fileName="kbd_show.png";
	    	keyName="bottom_menu_kbd_show_select_icon";
	    	break;
	    default:
		}
		if (fileName.length()>0)
		{
			File dir=Environment.getExternalStorageDirectory(); 
		    File dstPath=new File(dir + "/aContactNext/" + fileName);
		    if(dstPath.exists()==true)
		    {
		    	Drawable d=Drawable.createFromPath(dstPath.toString());
		    	Drawable drawable=RescaleDrawable(d);
		    	if (drawable!=null)
		    	{
		    		bLoaded=true;
		    		
					// Only the fields for the matching slot change; an id outside 0 to 4 changes
					// nothing and writes no preference.
					switch (id)
					{ 
				    case 0: // call
				    	ic_call_white_48dp=drawable;
				    	break;
				    case 1: // SIM1
				    	ic_call_sim1_white_48dp=drawable;
				    	ic_call_sim1_gray_list_48dp=drawable;
				    	ic_call_sim1_white_48dp_loaded=true;
				    	break;
				    case 2: // SIM2
				    	ic_call_sim2_white_48dp=drawable;
				    	ic_call_sim2_gray_list_48dp=drawable;
				    	ic_call_sim2_white_48dp_loaded=true;
				    	break;
				    case 3: // keyboard hide
				    	ic_keyboard_hide_white_48dp=drawable;
				    	break;
				    case 4: // keyboard show
				    	ic_keyboard_hide_white_48dp_rotated=drawable;
				    	break;
				    default:
					}
		    	}
		    }
		}
	    if (keyName.length()>0) SavePreferencesBooleanKey(keyName,bLoaded);
	}
	
	/**
	 * Scales a custom icon to a square of m48dp_icon_width pixels, stretching it if the source is
	 * not square. Example: with a width of 144, a 96x64 image gets scales 1.5 and 2.25 and becomes
	 * 144x144. The cast assumes a BitmapDrawable; null in gives null out.
	 */
	private Drawable RescaleDrawable(Drawable drawable)
	{
		Drawable drawableNew=null;
    	if (drawable!=null)
    	{
	    	Bitmap bitmapOrg=((BitmapDrawable)drawable).getBitmap();
	    	int width=bitmapOrg.getWidth();
	    	int height=bitmapOrg.getHeight();
	    	int newWidth=m48dp_icon_width;
	    	int newHeight=newWidth;
	    	float scaleWidth=((float)newWidth)/width;
	    	float scaleHeight=((float)newHeight)/height;
	    	Matrix matrix=new Matrix();
	    	matrix.postScale(scaleWidth, scaleHeight);
	    	
	    	Bitmap resizedBitmap=Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
	    	// Marking the bitmap with the display density keeps BitmapDrawable from scaling it
	    	// again, so it is drawn at the computed pixel size.
	    	resizedBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
	    	drawableNew=new BitmapDrawable(context.getResources(), resizedBitmap);
    	}
    	return drawableNew;
	}

	/**
	 * Writes one boolean to the default shared preferences; commit() blocks until the write is
	 * done, and its result is not checked.
	 */
	public void SavePreferencesBooleanKey(String key, boolean value)
	{ 
		SharedPreferences sharedPreferences 
			= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}
	
    // Change size for AlertDialog
    @SuppressWarnings("deprecation")
	public void AlertDialogFullScreen(Activity activity, AlertDialog dialog) 
	{
        // The window becomes the screen size minus 20dp across and 80dp down, and the content
        // panel gets the screen height minus 220dp. Example: a 1080x1920 screen at density 2 gives
        // a 1040x1760 window and a 1480-pixel content panel.
        Display display=activity.getWindowManager().getDefaultDisplay();        
        int iScrWidth=display.getWidth();
        int iScrHeight=display.getHeight();
    	DisplayMetrics metrics=activity.getResources().getDisplayMetrics();
        dialog.getWindow().setLayout(iScrWidth - (int)(20 * metrics.density), iScrHeight - (int)(80 * metrics.density));
        
        // Change height for Content Panel
        int contentPanelID=dialog.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
        // The framework's contentPanel must exist in the dialog's view tree as a LinearLayout; the
        // result is used without a null check, so this runs only after the dialog's content has
        // been created.
        LinearLayout ll=(LinearLayout)dialog.findViewById(contentPanelID);
        ll.setLayoutParams(new
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (iScrHeight-(int)(220 * metrics.density))));        
	}
    
	/**
	 * Applies RemoveDialogDivider's window styling, then restyles the dialog's list: zero side
	 * padding, a themed divider, and for single-choice or plain lists a replacement adapter built
	 * from the same strings. One try block covers everything and its catch ignores the exception,
	 * so a failure silently stops the remaining steps while earlier ones stay applied.
	 */
	public void RemoveAlertDialogDivider(AlertDialog d)
	{
		try {
	        DisplayMetrics metrics=d.getContext().getResources().getDisplayMetrics();
	        int widthPixels=metrics.widthPixels;
	        int widthPixels1=metrics.widthPixels;
	        float density=metrics.density;
	        	        
	        RemoveDialogDivider(d);
			
		    ListView lv=d.getListView();
		    
		    if (lv!=null)
		    {
			    lv.setPadding(0, lv.getPaddingTop(), 0, lv.getPaddingBottom());
			    
			    // The gradient version fades from the background color to the divider color and
			    // back across the row; the other branch uses the divider color at all three stops,
			    // giving a solid line.
			    if(MainActivity.dialogs_divider_use_gradient)
				{
					lv.setDivider(
								new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
										new int[] {MainActivity.clr_theme_color_dialog_background,MainActivity.clr_theme_color_dialog_list_divider,MainActivity.clr_theme_color_dialog_background})
							);
				}
				else
				{
					lv.setDivider(
							new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
									new int[] {MainActivity.clr_theme_color_dialog_list_divider,MainActivity.clr_theme_color_dialog_list_divider,MainActivity.clr_theme_color_dialog_list_divider})
						);			    	
				}
				lv.setDividerHeight(MainActivity.dialogs_divider_height);
			    
				// Fill color for AlertDialog images
				ArrayAdapter<String> aa=(ArrayAdapter<String>) lv.getAdapter();
				// An adapter that is not an ArrayAdapter, or a missing one, makes the cast or the
				// getCount call throw, which ends the method through the catch.
				int cm=lv.getChoiceMode();
				if (cm==ListView.CHOICE_MODE_SINGLE)
				{
					// Color and background picker lists from SIMBGPreference and
					// BackgroundsListPreference keep their own adapters.
					if ((!(aa instanceof SIMBGPreference.ColorSelectArrayAdapter)) && (!(aa instanceof BackgroundsListPreference.BackgroundsArrayAdapter)))
					{
						// The checked position is read before the adapter is replaced so that it
						// can be set again on the new one.
						int icip=lv.getCheckedItemPosition();
					    // Create list with string
				        ArrayList<String> underlying=new ArrayList<String>(); 
				        for (int iS=0; iS<aa.getCount(); iS++)
				        {
				        	underlying.add(aa.getItem(iS));
				        }
					    String[] strings=underlying.toArray(new String[0]);
	
					    // Create adapter
					    lv.setAdapter(new AlertDialogSingleChoiseAdapter(d.getContext(),strings));
					    // Set current checked item
					    lv.setItemChecked(icip, true);
				    	((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
					}
				}
				else if (cm==ListView.CHOICE_MODE_MULTIPLE)
				{
				    // Multiple choice lists keep their adapter
				}
				else if (cm==ListView.CHOICE_MODE_NONE)
				{
				    // Create list with string
			        ArrayList<String> underlying=new ArrayList<String>(); 
			        // Plain lists are rebuilt the same way with AlertDialogNoneChoiseAdapter, with
			        // no checked item to restore.
			        for (int iS=0; iS<aa.getCount(); iS++)
			        {
			        	underlying.add(aa.getItem(iS));
			        }
				    String[] strings=underlying.toArray(new String[0]);
	
				    // Create adapter
				    lv.setAdapter(new AlertDialogNoneChoiseAdapter(d.getContext(),strings));				    
			    	((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				}
		    }
		} catch (Exception e){}
	}

    /**
     * Chooses one of three looks: override_dialogs_buttons uses the dialog-button selector and
     * text color; otherwise dialogs_button_style 0 uses the numpad look and any other value the
     * header/footer look. A null button is ignored, so callers can pass framework buttons that
     * were not found. The setter behind the chosen getter must already have run.
     */
    public void setDialogButtonsBackgroundAndColors(final Button button)
    {
    	if (button==null) return;
    	
    	if (MainActivity.override_dialogs_buttons==true)
		{
	    	button.setBackgroundDrawable(getBackground_dialogs_buttons());
	    	button.setTextColor(MainActivity.clr_theme_color_dialog_buttons_text);
		}
		else
		{
			if (MainActivity.dialogs_button_style==0)
	    	{
				button.setBackgroundDrawable(getBackground_numpad_buttons());
				button.setTextColor(MainActivity.clr_theme_color_numpad_digit_symbol);
	    	}
	    	else
	    	{
				button.setBackgroundDrawable(getBackground_headerfooter_buttons());
				button.setTextColor(MainActivity.clr_theme_color_headerfooter_text);
	    	}
		}
    }

    /**
     * Enabled buttons get the same three-way text color choice as
     * setDialogButtonsBackgroundAndColors, and disabled ones the secondary dialog color. The color
     * is set once and not tied to state, so this must be called again after the enabled state
     * changes.
     */
    public void setDialogButtonsTextColors(final Button button)
    {
    	if (button==null) return;
    	
    	if (button.isEnabled()==true)
    	{
	    	if (MainActivity.override_dialogs_buttons==true)
			{
		    	button.setTextColor(MainActivity.clr_theme_color_dialog_buttons_text);
			}
			else
			{
				if (MainActivity.dialogs_button_style==0)
		    	{
					button.setTextColor(MainActivity.clr_theme_color_numpad_digit_symbol);
		    	}
		    	else
		    	{
					button.setTextColor(MainActivity.clr_theme_color_headerfooter_text);
		    	}
			}
    	}
    	else
    	{
			button.setTextColor(MainActivity.clr_theme_color_dialog_secondary);
    	}
    }
    
	/**
	 * Styles a dialog window: a copy of the themed background, decor padding, width, cancel on
	 * outside touch, and colors for the framework title, divider, message, top panel and buttons,
	 * found through their internal android ids. A view missing from the layout is skipped. Any
	 * exception, for example from a background getter whose setter never ran, is swallowed and
	 * stops the remaining steps.
	 */
	public void RemoveDialogDivider(Dialog d)
	{
		try {
			DisplayMetrics metrics=d.getContext().getResources().getDisplayMetrics();
			int mScrWidth=metrics.widthPixels;
			int widthPixels=metrics.widthPixels;
			float mScrDensity=metrics.density;
			// Set background for all dialogs
            d.getWindow().setBackgroundDrawable(getBackground_dialogs_main());
            // With a custom dialog background, the padding covers the corner radius, the frame
            // width, an extra 10dp on each axis and the user paddings; adding 0.5 before the int
            // cast rounds to nearest. Example at density 2, radius 8, frame 2, padding_left 5: the
            // horizontal base is 16 plus 20, which is 36, and the left padding is 10 plus 36,
            // which is 46.
            if (MainActivity.cbs_dialog_normal.change_background==true)
            {
                // Calc paddings around main dialogs window
        	 	int ipaddingHor=(int) (MainActivity.cbs_dialog_normal.radius_corners*mScrDensity + 0.5);
            	int ipaddingVer=(int) (MainActivity.cbs_dialog_normal.frame_width*mScrDensity + 0.5);
            	ipaddingHor+=(int)(10*mScrDensity + 0.5);
            	ipaddingVer+=(int)(10*mScrDensity + 0.5);
            	d.getWindow().getDecorView().setPadding(
            			(int)(MainActivity.cbs_dialog_normal.padding_left*mScrDensity + 0.5)+ipaddingHor, 
                        (int)(MainActivity.cbs_dialog_normal.padding_top*mScrDensity + 0.5)+ipaddingVer, 
                        (int)(MainActivity.cbs_dialog_normal.padding_right*mScrDensity + 0.5)+ipaddingHor, 
                        (int)(MainActivity.cbs_dialog_normal.padding_bottom*mScrDensity + 0.5)+ipaddingVer);
            }
            else
            {
            	// Otherwise only the plain corner radius and border stroke width set the padding,
            	// with no extra 10dp and no user paddings.
            	int ipaddingHor=(int) (MainActivity.dialogs_corners_radius*mScrDensity + 0.5);
            	int ipaddingVer=(int) (MainActivity.width_stroke_border*mScrDensity + 0.5);
            	d.getWindow().getDecorView().setPadding(ipaddingHor, ipaddingVer, ipaddingHor, ipaddingVer);
            }
            
			// Width is the screen width minus 20dp, and height follows the content; for example
			// 1080 pixels at density 2 gives 1040.
			int calcwidth=mScrWidth-(int)(20  * mScrDensity);
	        d.getWindow().setLayout(calcwidth,
	        		WindowManager.LayoutParams.WRAP_CONTENT);
	        d.setCanceledOnTouchOutside(true);
	        
	    	// Removing the parent panel padding (Title, content panels)
	        int parentPanelId=d.getContext().getResources().getIdentifier("android:id/parentPanel", null, null);
	        // The parent panel loses its side padding while its top and bottom padding stay.
	        View parentPanel=d.findViewById(parentPanelId);
	        if (parentPanel!=null)
	        {
	        	parentPanel.setPadding(0, parentPanel.getPaddingTop(), 0, parentPanel.getPaddingBottom());
	        }	        	        
	        
	        // Find divider 
	        int dividerId=d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	        View divider=d.findViewById(dividerId);
	        if (divider!=null)
	        {
	        	divider.setBackgroundColor(MainActivity.clr_theme_color_dialog_divider);
	        }

	        // Change color and style for title
	        int titleId=d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        TextView title=(TextView)d.findViewById(titleId);
	        if (title!=null)
	        {
	        	title.setTextColor(MainActivity.clr_theme_color_dialog_title);
		    	// With a null typeface and a BOLD style, TextView uses the default family in bold.
		    	title.setTypeface(null, Typeface.BOLD);
	    	}
	        
	        // Color message
	    	if (MainActivity.override_base_colors_of_theme==true)
	    	{
		        // The message color changes only when the theme's base colors are overridden;
		        // otherwise the platform color stays.
		        int messageId=d.getContext().getResources().getIdentifier("android:id/message", null, null);
		        TextView message=(TextView)d.findViewById(messageId);
		        if (message!=null)
		        {
		        	message.setTextColor(MainActivity.clr_theme_color_dialog_text);
		    	}
	    	}
	        
	        // Remove background for TopPanel
	        int topPanelId=d.getContext().getResources().getIdentifier("android:id/topPanel", null, null);
	        LinearLayout lltopPanel=(LinearLayout)d.findViewById(topPanelId);
	        if (lltopPanel!=null)
	        {
	        	// Made transparent so the window background drawable shows behind the title area.
	        	lltopPanel.setBackgroundColor(Color.TRANSPARENT);
	    	}
            
	        // Color Buttons
	        
	        int button1Id=d.getContext().getResources().getIdentifier("android:id/button1", null, null);
	        // A button missing from the layout comes back null, and
	        // setDialogButtonsBackgroundAndColors then returns without changing anything.
	        Button btnbutton1=(Button)d.findViewById(button1Id);
            setDialogButtonsBackgroundAndColors(btnbutton1);
			
	        int button2Id=d.getContext().getResources().getIdentifier("android:id/button2", null, null);
	        Button btnbutton2=(Button)d.findViewById(button2Id);
            setDialogButtonsBackgroundAndColors(btnbutton2);
			
	        int button3Id=d.getContext().getResources().getIdentifier("android:id/button3", null, null);
	        Button btnbutton3=(Button)d.findViewById(button3Id);
            setDialogButtonsBackgroundAndColors(btnbutton3);
            
		} catch (Exception e){}

	}	
	
}
