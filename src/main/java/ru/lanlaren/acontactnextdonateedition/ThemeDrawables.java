/*
 * Builds and holds the theme's drawables. It loads white icon resources, tints them to the theme
 * colors through color-matrix filters, and exposes them as public fields or as fresh copies
 * through getters. Bottom bar icons can instead come from PNG files in an aContactNext folder on
 * external storage; these are rescaled to the width of the search icon and left untinted, and a
 * boolean preference records for each slot whether a file was used. The constructor runs these
 * steps in a fixed order that later steps rely on. The remaining methods restyle Android dialogs
 * using these drawables and static theme values on MainActivity.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

/**
 * Built once with four theme colors. After construction the public icon fields hold tinted
 * drawables ready to assign to views, and the state-list getters hand out per-view copies.
 */
public class ThemeDrawables {
	/**
	 * Only the checkbox and radio-button lists are filled by the constructor; the menu, button and
	 * dialog backgrounds stay null until their setters are called, and their getters throw
	 * NullPointerException until then.
	 */
	private StateListDrawable radiobutton_drawable;
	private StateListDrawable checkbox_drawable;
	private StateListDrawable bd_menus_background;
	private StateListDrawable bd_buttons_background;
	private StateListDrawable bd_buttons_dark_background;
	private LayerDrawable bd_dialogs_background;
	/**
	 * These four colors are copied from the constructor arguments and read by the dialog styling
	 * code below, besides being public for other callers.
	 */
	public int clr_theme_color_dark_buttons_foreground;
	public int clr_theme_color_light_buttons_foreground;
	public int clr_theme_color_dark_buttons_background;
	public int clr_theme_color_light_buttons_background;
	/**
	 * Application context from myApplication, used for resources and the default shared
	 * preferences, so it outlives any activity passed to the dialog helpers.
	 */
	private Context context; 
	private boolean ic_call_sim1_sim2_force_colorize;
	
	/**
	 * Returns a new drawable built from the stored list's constant state, so each checkbox or
	 * radio button gets its own instance and its pressed or checked state does not change another
	 * view's drawable.
	 */
	public StateListDrawable getRadiobutton_drawable() {
		return (StateListDrawable)radiobutton_drawable.getConstantState().newDrawable();
	}
	public void setRadiobutton_drawable(StateListDrawable radiobutton_drawable) {
		this.radiobutton_drawable = radiobutton_drawable;
	}
	public StateListDrawable getCheckbox_drawable() {
		return (StateListDrawable)checkbox_drawable.getConstantState().newDrawable();
	}
	public void setCheckbox_drawable(StateListDrawable checkbox_drawable) {
		this.checkbox_drawable = checkbox_drawable;
	}
	public StateListDrawable getMenusBackground() {
		return (StateListDrawable)bd_menus_background.getConstantState().newDrawable();
	}
	public void setMenusBackground(StateListDrawable menus_background) {
		this.bd_menus_background = menus_background;
	}
	public StateListDrawable getButtonsBackground() {
		return (StateListDrawable)bd_buttons_background.getConstantState().newDrawable();
	}
	public void setButtonsBackground(StateListDrawable buttons_background) {
		this.bd_buttons_background = buttons_background;
	}
	public StateListDrawable getButtonsDarkBackground() {
		return (StateListDrawable)bd_buttons_dark_background.getConstantState().newDrawable();
	}
	public void setButtonsDarkBackground(StateListDrawable buttons_dark_background) {
		this.bd_buttons_dark_background = buttons_dark_background;
	}
	/**
	 * Unlike the state-list getters this returns the stored instance itself, so every dialog
	 * styled by RemoveDialogDivider receives the same LayerDrawable object.
	 */
	public LayerDrawable getDialogsBackground() {
		return bd_dialogs_background;
	}
	public void setDialogsBackground(LayerDrawable dialogs_background) {
		this.bd_dialogs_background = dialogs_background;
	}

	
	/*Key icons*/
	public Drawable ic_call_gray_54dp;
	public Drawable ic_backspace_gray_54dp;
	public Drawable ic_keyboard_hide_gray_54dp;
	public Drawable ic_keyboard_voice_gray_54dp;

	public Drawable ic_check_box_outline_blank_white_24dp;
	public Drawable ic_check_box_white_24dp;
	public Drawable ic_radio_button_off_white_24dp;
	public Drawable ic_radio_button_on_white_24dp;

	/*Contact details parameters */
	public Drawable ic_call_gray_48dp;
	public Drawable ic_chat_gray_48dp;
	public Drawable ic_chevron_right_grey_48dp;
	public Drawable ic_clear_all_grey_48dp;
	public Drawable ic_delete_gray_48dp;
	public Drawable ic_edit_grey_48dp;
	public Drawable ic_email_gray_48dp;
	public Drawable ic_event_gray_48dp;
	public Drawable ic_group_grey_48dp;
	public Drawable ic_link_grey_48dp;
	public Drawable ic_map_grey_48dp;
	public Drawable ic_arrow_drop_down_grey_48dp;
	public Drawable ic_textsms_grey_48dp;
	public Drawable ic_undo_grey_48dp;
	public Drawable ic_action_note_grey_48dp;
	public Drawable ic_action_numbers_list_grey_48dp;
	public Drawable ic_action_organization_grey_48dp;
	public Drawable ic_action_none_grey_48dp;
	
	/*Call log*/
	public Drawable ic_call_sim1_gray_48dp;
	public Drawable ic_call_sim2_gray_48dp;
	public Drawable ic_add_circle_outline_white_48dp;
	
	/**
	 * Loads and tints every icon; colorTextDark and colorPrimaryDark go to dark surfaces such as
	 * the bottom bar, colorTextLight and colorPrimary to light ones such as contact details and
	 * dialogs. myApplication.getAppContext() must already return a context when this runs. Each
	 * call to the bottom-menu helpers commits a preference, so construction performs nine
	 * synchronous preference writes.
	 */
	public ThemeDrawables(int colorTextDark,int colorTextLight, int colorPrimaryDark, int colorPrimary)
	{
		
	    clr_theme_color_dark_buttons_foreground = colorTextDark;
	    clr_theme_color_light_buttons_foreground = colorTextLight;
	    clr_theme_color_dark_buttons_background = colorPrimaryDark;
	    clr_theme_color_light_buttons_background = colorPrimary;
	    
	    context = myApplication.getAppContext();
	    ic_call_sim1_sim2_force_colorize = true;
	    
	    // Through fillDrawable_RedGreenToColors, the red areas of this key background become the
	    // dark background color and its green areas the dark foreground color; the next pair does
	    // the same with the light colors.
	    drawable_theme_drawable_bg_num_key_down_display = context.getResources().getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable();
	    fillDrawable_RedGreenToColors(drawable_theme_drawable_bg_num_key_down_display ,clr_theme_color_dark_buttons_background,clr_theme_color_dark_buttons_foreground);
	    drawable_theme_drawable_bg_num_key_display = context.getResources().getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable();
	    fillDrawable_RedGreenToColors(drawable_theme_drawable_bg_num_key_display ,clr_theme_color_light_buttons_background,clr_theme_color_light_buttons_foreground);
	    ic_search_white_48dp = context.getResources().getDrawable(R.drawable.ic_search_white_48dp);
	    // The search icon's pixel width becomes the target size for RescaleDrawable, so it must be
	    // read before the setBottomMenuIcon calls below; the cast assumes that resource decodes to
	    // a bitmap.
	    m48dp_icon_width = ((BitmapDrawable)ic_search_white_48dp).getBitmap().getWidth();
	    ic_person_add_white_48dp = context.getResources().getDrawable(R.drawable.ic_person_add_white_48dp);
	    fillDrawable_WhiteToColor(ic_search_white_48dp,colorTextDark);
	    fillDrawable_WhiteToColor(ic_person_add_white_48dp,colorTextDark);
	    
	    // Each call returns either a custom PNG from external storage, rescaled and untinted, or
	    // the bundled resource tinted with the dark foreground color.
	    ic_grade_white_48dp = setBottomMenuIcon(R.drawable.ic_grade_white_48dp);
	    ic_history_white_48dp = setBottomMenuIcon(R.drawable.ic_history_white_48dp);
	    ic_person_white_48dp = setBottomMenuIcon(R.drawable.ic_person_white_48dp);
	    ic_keyboard_white_48dp = setBottomMenuIcon(R.drawable.ic_keyboard_white_48dp);

	    // The 24dp fields wrap the very bitmap of the matching 48dp icon, custom or bundled, so
	    // they have the same pixel size; the 48dp drawable's color filter is set on that drawable,
	    // not written into the bitmap.
	    ic_grade_white_24dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_grade_white_48dp).getBitmap());
	    ic_history_white_24dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_history_white_48dp).getBitmap());
	    ic_person_white_24dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_person_white_48dp).getBitmap());
	    
	    ic_call_gray_54dp = context.getResources().getDrawable(R.drawable.ic_call_white_54dp);
	    ic_backspace_gray_54dp = context.getResources().getDrawable(R.drawable.ic_backspace_white_54dp);
	    ic_keyboard_hide_gray_54dp = context.getResources().getDrawable(R.drawable.ic_keyboard_hide_white_54dp);
	    ic_keyboard_voice_gray_54dp = context.getResources().getDrawable(R.drawable.ic_keyboard_voice_white_54dp);
	    fillDrawable_WhiteToColor(ic_call_gray_54dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_backspace_gray_54dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_keyboard_hide_gray_54dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_keyboard_voice_gray_54dp,colorTextLight);
	    
	    // These four are tinted into their pixels instead of by a filter, and become the members
	    // of the two state lists built next.
	    ic_check_box_outline_blank_white_24dp = getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_outline_blank_white_24dp,colorTextLight);
	    ic_check_box_white_24dp = getBitmapDrawable_WhiteToColor(R.drawable.ic_check_box_white_24dp,colorTextLight);
	    ic_radio_button_off_white_24dp = getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_off_white_24dp,colorTextLight);
	    ic_radio_button_on_white_24dp = getBitmapDrawable_WhiteToColor(R.drawable.ic_radio_button_on_white_24dp,colorTextLight);
	 
	    // A StateListDrawable uses the first entry whose states match, so the wildcard fallback
	    // must come last; a pressed or checked box shows the filled icon, anything else the empty
	    // outline.
	    StateListDrawable sld = new StateListDrawable();
	    sld.addState(new int[]   {android.R.attr.state_pressed}, ic_check_box_white_24dp);
	    sld.addState(new int[] { android.R.attr.state_checked   }, ic_check_box_white_24dp);
	    sld.addState(StateSet.WILD_CARD, ic_check_box_outline_blank_white_24dp );
	    setCheckbox_drawable(sld);

	    StateListDrawable sld1 = new StateListDrawable();
	    sld1.addState(new int[] {android.R.attr.state_checked   }, ic_radio_button_on_white_24dp);
	    sld1.addState(StateSet.WILD_CARD, ic_radio_button_off_white_24dp );
	    setRadiobutton_drawable(sld1);

	    ic_call_gray_48dp = context.getResources().getDrawable(R.drawable.ic_call_white_48dp);
	    ic_call_sim1_gray_48dp = context.getResources().getDrawable(R.drawable.ic_call_sim1_white_48dp);
	    ic_call_sim2_gray_48dp = context.getResources().getDrawable(R.drawable.ic_call_sim2_white_48dp);
	    
	    // Reset before the compact-mode calls below, which set each flag to true only when a
	    // custom SIM file was loaded.
	    ic_call_sim1_white_48dp_loaded = false;
	    ic_call_sim2_white_48dp_loaded = false;
	    
	    // A new BitmapDrawable around the same bitmap has its own paint, so it can carry the dark
	    // foreground tint while ic_call_gray_48dp is tinted with the light color further down.
	    ic_call_white_48dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_gray_48dp).getBitmap());
	    fillDrawable_WhiteToColor(ic_call_white_48dp,colorTextDark);
	    // The tinted default is assigned first so that a custom call.png, when present, simply
	    // overwrites the field; without a file the default stays.
	    setBottomMenuIcon_CompactMode(0);

	    ic_call_sim1_white_48dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim1_gray_48dp).getBitmap());
	    fillDrawable_WhiteToColor(ic_call_sim1_white_48dp,colorTextDark);
	    setBottomMenuIcon_CompactMode(1);
	    
	    ic_call_sim2_white_48dp = new BitmapDrawable(context.getResources(), ((BitmapDrawable)ic_call_sim2_gray_48dp).getBitmap());
	    fillDrawable_WhiteToColor(ic_call_sim2_white_48dp,colorTextDark);
	    setBottomMenuIcon_CompactMode(2);
	    
	    ic_keyboard_hide_white_48dp = context.getResources().getDrawable(R.drawable.ic_keyboard_hide_white_48dp);
	    fillDrawable_WhiteToColor(ic_keyboard_hide_white_48dp,colorTextDark);
	    setBottomMenuIcon_CompactMode(3);

	    // The show-keyboard icon is the hide icon turned 180 degrees; rotateImage returns a new
	    // bitmap, leaving the hide icon's bitmap untouched.
	    ic_keyboard_hide_white_48dp_rotated = new BitmapDrawable(context.getResources(),rotateImage(((BitmapDrawable)ic_keyboard_hide_white_48dp).getBitmap(), 180));
	    fillDrawable_WhiteToColor(ic_keyboard_hide_white_48dp_rotated,colorTextDark);
	    setBottomMenuIcon_CompactMode(4);

	    ic_chat_gray_48dp = context.getResources().getDrawable(R.drawable.ic_chat_white_48dp);

	    ic_chevron_right_grey_48dp = context.getResources().getDrawable(R.drawable.ic_chevron_right_white_48dp);
	    ic_clear_all_grey_48dp = context.getResources().getDrawable(R.drawable.ic_clear_all_white_48dp);
	    ic_delete_gray_48dp = context.getResources().getDrawable(R.drawable.ic_delete_white_48dp);
	    ic_edit_grey_48dp = context.getResources().getDrawable(R.drawable.ic_edit_white_48dp);
	    ic_email_gray_48dp = context.getResources().getDrawable(R.drawable.ic_email_white_48dp);
	    ic_event_gray_48dp = context.getResources().getDrawable(R.drawable.ic_event_white_48dp);
	    ic_group_grey_48dp = context.getResources().getDrawable(R.drawable.ic_group_white_48dp);
	    ic_link_grey_48dp = context.getResources().getDrawable(R.drawable.ic_link_white_48dp);
	    ic_map_grey_48dp = context.getResources().getDrawable(R.drawable.ic_map_white_48dp);
	    ic_arrow_drop_down_grey_48dp = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down_white_48dp);
	    ic_textsms_grey_48dp = context.getResources().getDrawable(R.drawable.ic_textsms_white_48dp);
	    ic_undo_grey_48dp = context.getResources().getDrawable(R.drawable.ic_undo_white_48dp);

	    ic_action_note_grey_48dp = context.getResources().getDrawable(R.drawable.ic_action_note_white_48dp);
	    ic_action_numbers_list_grey_48dp =  context.getResources().getDrawable(R.drawable.ic_action_numbers_list_white_48dp);
	    ic_action_organization_grey_48dp =  context.getResources().getDrawable(R.drawable.ic_action_organization_white_48dp);
	    ic_action_none_grey_48dp =  context.getResources().getDrawable(R.drawable.ic_action_none_white_48dp);

	    // The contact-detail and call-log icons loaded above are tinted with the light text color
	    // here, after all of them have been loaded.
	    fillDrawable_WhiteToColor(ic_call_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_chat_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_chevron_right_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_clear_all_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_delete_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_edit_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_email_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_event_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_group_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_link_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_map_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_arrow_drop_down_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_textsms_grey_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_undo_grey_48dp,colorTextLight);
	    
		fillDrawable_WhiteToColor(ic_action_note_grey_48dp,colorTextLight);
		fillDrawable_WhiteToColor(ic_action_numbers_list_grey_48dp,colorTextLight);
		fillDrawable_WhiteToColor(ic_action_organization_grey_48dp,colorTextLight);
	    
	    fillDrawable_WhiteToColor(ic_call_sim1_gray_48dp,colorTextLight);
	    fillDrawable_WhiteToColor(ic_call_sim2_gray_48dp,colorTextLight);
	    
	    ic_add_circle_outline_white_48dp = context.getResources().getDrawable(R.drawable.ic_add_circle_outline_white_48dp);
	    fillDrawable_WhiteToColor(ic_add_circle_outline_white_48dp,colorTextDark);
	        
	}
	/**
	 * Retints the two SIM call icons with colors chosen in preferences; each stored value is a
	 * string index into MainActivity.mSIMSlotsBackgroundColor, defaulting to "0" for SIM 1 and "1"
	 * for SIM 2. A value that does not parse as an integer throws NumberFormatException, and one
	 * outside the array throws ArrayIndexOutOfBoundsException. The filter replaces the dark-text
	 * tint set by the constructor and applies to a custom SIM icon too.
	 */
	public void ColorizeSim12Icons() {
	    fillDrawable_WhiteToColor(ic_call_sim1_white_48dp,MainActivity.mSIMSlotsBackgroundColor[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("dualsim_sim1_background_color","0"))]);
	    fillDrawable_WhiteToColor(ic_call_sim2_white_48dp,MainActivity.mSIMSlotsBackgroundColor[Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("dualsim_sim2_background_color","1"))]);
	}
	/**
	 * Returns a new bitmap turned by the given degrees around its origin, with bilinear filtering;
	 * for 180 degrees the width and height are unchanged, for 90 they swap.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) {

        // create new matrix object

        Matrix matrix = new Matrix();

        // setup rotation degree

        matrix.postRotate(degree);

       

        // return new bitmap rotated using matrix

        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

       

        return bmp;

    }
	
	/**
	 * Multiplies each color channel by the target's channel divided by 255 and keeps alpha, so
	 * white becomes exactly the target color, black stays black and grays become darker shades of
	 * it. For 0xFF3366CC the factors are 0.2, 0.4 and 0.8, so a white pixel becomes (51, 102, 204)
	 * and a gray of 128 becomes about (26, 51, 102). The target's own alpha is ignored. The filter
	 * is set on the drawable, not on its bitmap.
	 */
	private void fillDrawable_WhiteToColor(Drawable drawable, int color) {
	    float rW=((float)Color.red(color)) / 255.0f;
	    float gW=((float)Color.green(color)) / 255.0f;
	    float bW=((float)Color.blue(color)) / 255.0f;

	    float[] iAfterBitMatrix={
	    		rW,0,0,0,0,//R
	    		0,gW,0,0,0,//G
	    		0,0,bW,0,0,//B
	    		0,0,0,1,0  //Alpha
	    };
	    ColorMatrix cm = new ColorMatrix(iAfterBitMatrix);
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

	    drawable.setColorFilter(cf);
	    
	}
	
	/**
	 * Same tint as fillDrawable_WhiteToColor, but decoded into a mutable ARGB_8888 copy and drawn
	 * onto itself through the filter, so the color lives in the pixels and the returned drawable
	 * needs no filter.
	 */
	private BitmapDrawable getBitmapDrawable_WhiteToColor(int drawableID, int color) {
	    float rW=((float)Color.red(color)) / 255.0f;
	    float gW=((float)Color.green(color)) / 255.0f;
	    float bW=((float)Color.blue(color)) / 255.0f;

	    float[] iAfterBitMatrix={
	    		rW,0,0,0,0,//R
	    		0,gW,0,0,0,//G
	    		0,0,bW,0,0,//B
	    		0,0,0,1,0  //Alpha
	    };

	    ColorMatrix cm = new ColorMatrix(iAfterBitMatrix);
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
	    
	    Bitmap immutable = BitmapFactory.decodeResource(context.getResources(), drawableID);
	    // BitmapFactory.decodeResource yields an immutable bitmap, and a Canvas can only draw into
	    // a mutable one, hence the copy.
	    Bitmap mutable = immutable.copy(Bitmap.Config.ARGB_8888, true);

	    Canvas c = new Canvas(mutable);
	    Paint p = new Paint();
	    p.setColorFilter(cf);
	    c.drawBitmap(mutable, 0, 0, p);
	    
	    return new BitmapDrawable(context.getResources(), mutable);
	}
	/**
	 * Each output channel is red input times colorRed's channel plus green input times
	 * colorGreen's channel, both scaled to 0..1; blue input is dropped and alpha kept. A pure red
	 * pixel becomes colorRed, pure green becomes colorGreen and black stays black, while yellow
	 * sums both colors with each channel clamped at 255.
	 */
	public void fillDrawable_RedGreenToColors(Drawable drawable, int colorRed, int colorGreen) {
	    float rR=((float)Color.red(colorRed)) / 255.0f;
	    float gR=((float)Color.green(colorRed)) / 255.0f;
	    float bR=((float)Color.blue(colorRed)) / 255.0f;

	    float rG=((float)Color.red(colorGreen)) / 255.0f;
	    float gG=((float)Color.green(colorGreen)) / 255.0f;
	    float bG=((float)Color.blue(colorGreen)) / 255.0f;
	    
	    float[] iAfterBitMatrix={
	    		rR,rG,0,0,0,//R
	    		gR,gG,0,0,0,//G
	    		bR,bG,0,0,0,//B
	    		0,0,0,1,0  //Alpha
	    };

	    ColorMatrix cm = new ColorMatrix(iAfterBitMatrix);
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

	    drawable.setColorFilter(cf);
	    
	}
	/**
	 * The red-green mapping of fillDrawable_RedGreenToColors, written into the pixels of a mutable
	 * copy of the resource as in getBitmapDrawable_WhiteToColor.
	 */
	private BitmapDrawable getBitmapDrawable_RedGreenToColors(int drawableID, int colorRed, int colorGreen) {
	    float rR=((float)Color.red(colorRed)) / 255.0f;
	    float gR=((float)Color.green(colorRed)) / 255.0f;
	    float bR=((float)Color.blue(colorRed)) / 255.0f;

	    float rG=((float)Color.red(colorGreen)) / 255.0f;
	    float gG=((float)Color.green(colorGreen)) / 255.0f;
	    float bG=((float)Color.blue(colorGreen)) / 255.0f;
	    
	    float[] iAfterBitMatrix={
	    		rR,rG,0,0,0,//R
	    		gR,gG,0,0,0,//G
	    		bR,bG,0,0,0,//B
	    		0,0,0,1,0  //Alpha
	    };
	    ColorMatrix cm = new ColorMatrix(iAfterBitMatrix);
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

	    Bitmap immutable = BitmapFactory.decodeResource(context.getResources(), drawableID);
	    Bitmap mutable = immutable.copy(Bitmap.Config.ARGB_8888, true);

	    Canvas c = new Canvas(mutable);
	    Paint p = new Paint();
	    p.setColorFilter(cf);
	    c.drawBitmap(mutable, 0, 0, p);
	    
	    return new BitmapDrawable(context.getResources(), mutable);
	}
    public Drawable drawable_theme_drawable_bg_num_key_down_display;
    public Drawable drawable_theme_drawable_bg_num_key_display;
    /**
     * Width in pixels of the bundled 48dp search icon; every custom icon is scaled to a square of
     * this side.
     */
    private int m48dp_icon_width;
    public Drawable ic_search_white_48dp;
    public Drawable ic_person_add_white_48dp;

    /*Bottom bar*/
    public Drawable ic_grade_white_48dp;
    public Drawable ic_history_white_48dp;
    public Drawable ic_person_white_48dp;
    public Drawable ic_keyboard_white_48dp;

    public Drawable ic_grade_white_24dp;
    public Drawable ic_history_white_24dp;
    public Drawable ic_person_white_24dp;
    
    private boolean ic_call_sim1_white_48dp_loaded;
    private boolean ic_call_sim2_white_48dp_loaded;
    public Drawable ic_call_white_48dp;
    public Drawable ic_call_sim1_white_48dp;
    public Drawable ic_call_sim2_white_48dp;
    public Drawable ic_keyboard_hide_white_48dp;
    public Drawable ic_keyboard_hide_white_48dp_rotated;

    //Load custom icons from external file 
    private Drawable setBottomMenuIcon(int resourceid)
    {
		String fileName = "";
		String keyName = "";
		Drawable drawable = null;
		
		switch (resourceid) {
		case R.drawable.ic_grade_white_48dp:
			fileName = "favorites.png";
			keyName = "bottom_menu_favorites_select_icon";
			break;
		case R.drawable.ic_history_white_48dp:
			fileName = "history.png";
			keyName = "bottom_menu_history_select_icon";
			break;
		case R.drawable.ic_person_white_48dp:
			fileName = "contacts.png";
			keyName = "bottom_menu_contacts_select_icon";
			break;
		case R.drawable.ic_keyboard_white_48dp:
			fileName = "dialpad.png";
			keyName = "bottom_menu_dialpad_select_icon";
			break;
		}
	   	if (fileName.length()>0)
    	{
    		File dstPath = new File(Environment.getExternalStorageDirectory()+ "/aContactNext/"+fileName);
        	if (dstPath.exists())
			{
        		drawable = RescaleDrawable(Drawable.createFromPath(dstPath.toString()));
    	    	// Clearing fileName turns a file that does not decode into the same case as a
    	    	// missing file, so the resource fallback below runs and the preference records
    	    	// false.
    	    	if (drawable == null)
					fileName = "";
			}
			else
				fileName = "";
    	}
    	if (fileName.length()==0)
		{
			drawable = context.getResources().getDrawable(resourceid);
		    fillDrawable_WhiteToColor(drawable, clr_theme_color_dark_buttons_foreground);
		}
		if (keyName.length()>0)
	    	SavePreferencesBooleanKey(keyName, fileName.length()>0);
		
		return drawable;
    }
    //Load custom icons using Compact theme
    private void setBottomMenuIcon_CompactMode(int id)
    {
		String fileName = "";
		String keyName = "";
		boolean bLoaded = false;
		
		switch (id) {
		case 0:
			fileName = "call.png";
			keyName = "bottom_menu_call_select_icon";
			break;
		case 1:
			fileName = "call_sim1.png";
			keyName = "bottom_menu_call_sim1_select_icon";
			break;
		case 2:
			fileName = "call_sim2.png";
			keyName = "bottom_menu_call_sim2_select_icon";
			break;
		case 3:
			fileName = "kbd_hide.png";
			keyName = "bottom_menu_kbd_hide_select_icon";
			break;
		case 4:
			fileName = "kbd_show.png";
			keyName = "bottom_menu_kbd_show_select_icon";
			break;
		}
	   	if (fileName.length()>0)
    	{
    		File dstPath = new File(Environment.getExternalStorageDirectory()+ "/aContactNext/"+fileName);
        	if (dstPath.exists())
			{
            	Drawable drawable = RescaleDrawable(Drawable.createFromPath(dstPath.toString()));
        	    if (drawable != null)
        	    {
        	    	switch (id) {
        			case 0:
        				ic_call_white_48dp = drawable;
        				break;
        			case 1:
        				ic_call_sim1_white_48dp = drawable;
        				ic_call_sim1_white_48dp_loaded = true;
        				break;
        			case 2:
        				ic_call_sim2_white_48dp = drawable;
        				ic_call_sim2_white_48dp_loaded = true;
        				break;
        			case 3:
        				ic_keyboard_hide_white_48dp = drawable;
        				break;
        			case 4:
        				ic_keyboard_hide_white_48dp_rotated = drawable;
        				break;
        			}
    	    		bLoaded = true;
        	    }
			}
    	}
	   	// Written on every call with a known id, so the preference also drops back to false once a
	   	// custom file is removed or fails to decode.
	   	if (keyName.length()>0)
	    	SavePreferencesBooleanKey(keyName, bLoaded);
    }
    //compress all to the same 48dp size (icon_width)
    private Drawable RescaleDrawable(Drawable drawable)
    {
		Drawable drawableNew = null;
    	if (drawable != null)
    	{
    			Bitmap bitmapOrg = ((BitmapDrawable)drawable).getBitmap();
    			int width = bitmapOrg.getWidth();
    			int height = bitmapOrg.getHeight();
    			int newWidth = m48dp_icon_width;
    			int newHeight = newWidth;

    			float scaleWidth = ((float) newWidth) / width;
    			float scaleHeight = ((float) newHeight) / height;

    			Matrix matrix = new Matrix();
    			matrix.postScale(scaleWidth, scaleHeight);

    			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
    			// Giving the bitmap the display density, the same density the BitmapDrawable takes
    			// from the resources, keeps its intrinsic size equal to its pixel size instead of
    			// being rescaled again on drawing.
    			resizedBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
    			drawableNew = new BitmapDrawable(context.getResources(), resizedBitmap);
    			
    	}

		return drawableNew;

    }
    /**
     * commit writes synchronously on the calling thread and returns only after the write, so each
     * call from the constructor blocks until its preference is stored.
     */
    public void SavePreferencesBooleanKey(String key, boolean value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);
        
        // Commit the edits!
        editor.commit();
    }
    
    /**
     * Sizes the dialog window to the screen minus 20dp in width and 80dp in height, and the
     * content panel to the screen height minus 220dp. On a 1080 by 1920 screen at density 3 the
     * window becomes 1020 by 1680 and the panel 1260 pixels tall. The panel is found by the
     * framework id android:id/contentPanel, so the dialog's layout must already be built when this
     * runs.
     */
    public void AlertDialogFullScreen(Activity activity, AlertDialog dialog)
    {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int iScrWidth = display.getWidth();
		int iScrHeight = display.getHeight();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	    dialog.getWindow().setLayout(iScrWidth - (int)(20*metrics.density), iScrHeight - (int)(80*metrics.density));
	    int contentPanelID = dialog.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
	    LinearLayout ll = (LinearLayout)dialog.findViewById(contentPanelID);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iScrHeight - (int)(220*metrics.density)));
}
    
    /**
     * Applies the general styling of RemoveDialogDivider, then themes the dialog's list: its
     * divider, and for single-choice and no-choice lists a replacement adapter built from the same
     * strings. Any exception, for example from an adapter that is not an ArrayAdapter, ends the
     * method silently, keeping whatever was applied before it.
     */
    public void RemoveAlertDialogDivider(AlertDialog d)
    {
    	
    	try{
	        RemoveDialogDivider(d);
	        
	    	ListView lv = d.getListView();
	    	if (lv != null)
	    	{
	    		// The gradient variant fades from transparent at both ends to the dark divider
	    		// color in the middle; the other variant repeats that color three times to get a
	    		// solid line.
	    		if (MainActivity.dialogs_divider_use_gradient)
	    		{
            		lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0, MainActivity.clr_theme_drawable_DividerDark, 0}));
	    		}
	    		else
	    		{
		    		lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {MainActivity.clr_theme_drawable_DividerDark,MainActivity.clr_theme_drawable_DividerDark,MainActivity.clr_theme_drawable_DividerDark}));
	    		}
		        lv.setDividerHeight(MainActivity.dialogs_divider_height);
		        
		        ArrayAdapter<String> aa = (ArrayAdapter<String>)lv.getAdapter();
	
		        int cm = lv.getChoiceMode();
		        switch (cm) {
		        case ListView.CHOICE_MODE_SINGLE:
		        	// The SIM color picker keeps its own adapter; other single-choice lists are
		        	// rebuilt from their item strings.
		        	if (!(aa instanceof SIMBGPreference.ColorSelectArrayAdapter))
			        {
			        	// The checked position is read before the adapter is swapped, because
			        	// ListView.setAdapter clears the list's choices; it is then restored on
			        	// the new adapter.
			        	int icip = lv.getCheckedItemPosition();
	
	    		    	ArrayList<String> underlying = new ArrayList<String>();
	    		    	for(int i=0;i<aa.getCount();i++)
	    		    		underlying.add(aa.getItem(i));
	    		    	String[] strings = underlying.toArray(new String[0]);
	    		    	
	    		        lv.setAdapter(new AlertDialogSingleChoiseAdapter(d.getContext(), strings));
	    	            lv.setItemChecked(icip, true);
	    	            ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
			        }
		            break;
		        // Multiple-choice lists keep their adapter and checked states unchanged.
		        case ListView.CHOICE_MODE_MULTIPLE:
	
		            break;
		        case ListView.CHOICE_MODE_NONE:
	            	//default adapter - change style of elements
		        	ArrayList<String> underlying = new ArrayList<String>();
		        	for(int i=0;i<aa.getCount();i++)
		        		underlying.add(aa.getItem(i));
		        	String[] strings = underlying.toArray(new String[0]);
	    	    	
		        	lv.setAdapter(new AlertDialogNoneChoiseAdapter(d.getContext(), strings));
	                ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
	
		            break;
		    	}
	    	}
	    }
	    catch(Exception e)
	    {
	    }

    }

    /**
     * Gives any dialog the shared dialog background, decor padding of the corner radius on the
     * sides and the border stroke width on top and bottom, and cancel on an outside touch. It then
     * colors the title divider, title and top panel, and styles up to three buttons. Framework
     * views are looked up by their android ids and each is skipped when absent, while any
     * exception, such as from a button background never set, stops the remaining steps silently.
     */
    public void RemoveDialogDivider(Dialog d)
    {
    	try{
	    	d.getWindow().setBackgroundDrawable(getDialogsBackground());
            d.getWindow().getDecorView().setPadding(MainActivity.dialogs_corners_radius, MainActivity.width_stroke_border, MainActivity.dialogs_corners_radius, MainActivity.width_stroke_border);
	        d.setCanceledOnTouchOutside(true);
	        //Color the title divider
	        int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	        View divider = d.findViewById(dividerId);
	        if (divider != null) 
	            divider.setBackgroundColor(MainActivity.clr_theme_drawable_Divider);
	
	        int titleId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        TextView title = (TextView) d.findViewById(titleId);
	        if (title != null) 
	        {
	        	title.setTextColor(MainActivity.clr_theme_color_dialog_title_text);
	        	title.setTypeface(null,Typeface.BOLD);        
	        }
	
            int topPanelId = d.getContext().getResources().getIdentifier("android:id/topPanel", null, null);
            LinearLayout lltopPanel = (LinearLayout) d.findViewById(topPanelId);
            if (lltopPanel != null) 
            {
                lltopPanel.setBackgroundColor(MainActivity.clr_theme_color_light_buttons_background);
            }
    		
            int button1Id = d.getContext().getResources().getIdentifier("android:id/button1", null, null);
            Button btnbutton1 = (Button) d.findViewById(button1Id);
	        if (btnbutton1 != null) 
	        {
	        	// Style 0 gives buttons the light background with the dialog title color; any
	        	// other value gives the dark background with the dark foreground color. Each
	        	// getter call returns a separate drawable, so the three buttons do not share
	        	// pressed states.
	        	if (MainActivity.dialogs_button_style==0)
	        	{
		        	btnbutton1.setBackgroundDrawable(getButtonsBackground());
		        	btnbutton1.setTextColor(MainActivity.clr_theme_color_dialog_title_text);
	        	}
	        	else
	        	{
		        	btnbutton1.setBackgroundDrawable(getButtonsDarkBackground());
		        	btnbutton1.setTextColor(clr_theme_color_dark_buttons_foreground);
	        	}
	        }

            int button2Id = d.getContext().getResources().getIdentifier("android:id/button2", null, null);
            Button btnbutton2 = (Button) d.findViewById(button2Id);
	        if (btnbutton2 != null) 
	        {
	        	if (MainActivity.dialogs_button_style==0)
	        	{
		        	btnbutton2.setBackgroundDrawable(getButtonsBackground());
		        	btnbutton2.setTextColor(MainActivity.clr_theme_color_dialog_title_text);
	        	}
	        	else
	        	{
		        	btnbutton2.setBackgroundDrawable(getButtonsDarkBackground());
		        	btnbutton2.setTextColor(clr_theme_color_dark_buttons_foreground);
	        	}
	        }

            int button3Id = d.getContext().getResources().getIdentifier("android:id/button3", null, null);
            Button btnbutton3 = (Button) d.findViewById(button3Id);
	        if (btnbutton3 != null) 
	        {
	        	if (MainActivity.dialogs_button_style==0)
	        	{
		        	btnbutton3.setBackgroundDrawable(getButtonsBackground());
		        	btnbutton3.setTextColor(MainActivity.clr_theme_color_dialog_title_text);
	        	}
	        	else
	        	{
		        	btnbutton3.setBackgroundDrawable(getButtonsDarkBackground());
		        	btnbutton3.setTextColor(clr_theme_color_dark_buttons_foreground);
	        	}
	        }
    	}
	    catch(Exception e)
	    {
	    }
   }


}
