/*
 * Shows a details screen for one call-log entry or one contact, with two lists that swap places:
 * the call history matched to that contact or number, and the contact's stored data grouped into
 * titled sections. onCreate reads the intent and fills the header through setDetailViewHeader,
 * which settles the contact id, the phone number and whether the number can be added. Only then
 * does it start background tasks that build MatrixCursor rows from ContactAccessor.alHistory and
 * from the contacts provider. Each cursor builder also refills a section list that the matching
 * adapter reads to place its headers. Taps, long taps, swipes and a custom options dialog drive
 * calls, messages, edits, deletions and group or favorite changes, and many of these start the
 * builders again to refresh the lists.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements its own click, long-click, item-click and scroll listeners, so both lists, the header
 * and the row buttons all route into one onClick or onItemClick. Those handlers tell the sources
 * apart by view id and by bContactDetailsMode.
 */
public class CalllogDetails extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, OnItemClickListener, OnItemLongClickListener
{
	/**
	 * Columns of the contact details cursor. _id holds the row position, action and subaction hold
	 * CDA_ codes as strings, and label and data are the display text. data_id holds a Data row id,
	 * or the protocol number for IM rows.
	 */
	public static String[] CONTACT_DETAILS_MATRIX_PROJECTION = {"_id", "action", "label", "data", "subaction", "data_id"};
	/**
	 * Column indexes into CONTACT_DETAILS_MATRIX_PROJECTION that the contact adapter uses; they
	 * must follow the order of that array.
	 */
	final int CDMP_ACTION=1;
	final int CDMP_LABEL=2;
	final int CDMP_DATA=3;
	final int CDMP_SUBACTION=4;
	final int CDMP_DATAID=5;

	/**
	 * Action codes stored as text in the action and subaction columns. The contact adapter uses
	 * them as indexes into its 12-entry icon array, so a code above 11 would need a larger array.
	 */
	final int CDA_NONE=0;
	final int CDA_CALL=1;
	final int CDA_SMS=2;
	final int CDA_EMAIL=3;
	final int CDA_IM=4;
	final int CDA_ORGANIZATION=5;
	final int CDA_ADDRESS=6;
	final int CDA_NOTE=7;
	final int CDA_WEBSITE=8;
	final int CDA_GROUP=9;
	final int CDA_EVENT=10;
	final int CDA_DELETE=11;

	/**
	 * One swipe detector per touch source, so a swipe on the header, the call list or the contact
	 * list is judged from that source's own touches. The row buttons share the detector of their
	 * list, so a swipe that starts on a button still counts as a swipe.
	 */
	private final SwipeDetectorLV onLVItemTouchListenerCalllog = new SwipeDetectorLV();
	private final SwipeDetectorLV onLVItemTouchListenerContact = new SwipeDetectorLV();
	private final SwipeDetectorLV onLVItemTouchListenerHeader = new SwipeDetectorLV();

	private static final String TAG = "CalllogDetails";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_CODE_EDIT_CONTACTS = 101;
    private static final int ACTIVITY_REQUEST_CODE_NEW_CONTACT = 102;
    private static final int ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT = 103;

	/**
	 * Result codes returned to the caller. CALL means MainActivity.strDialedNumber was set to a
	 * number to dial. REFRESH asks the caller to reload its data.
	 */
	private static final int ACTIVITY_RESULT_CODE_CALL = 1;
    private static final int ACTIVITY_RESULT_CODE_REFRESH = 2;

    /**
     * Menu item ids. DoContactAction switches on the same values, so choices from the options
     * dialog and direct calls such as DoContactAction(MENU_CONTACT_GROUPS) take one path.
     */
    private static final int MENU_CREATE_NEW_CONTACT = 1;
    private static final int MENU_ADD_TO_CONTACT = 2;
	private static final int MENU_DELETE_FROM_CALLLOG = 3;
    private static final int MENU_CHANGE_CALLLOG_CONTACT = 4;
    private static final int MENU_EDIT_CONTACT = 5;
    private static final int MENU_ADD_TO_FAVORITES = 6;
    private static final int MENU_CONTACT_GROUPS = 7;
    private static final int MENU_DELETE_CONTACT = 8;
    private static final int MENU_NEW_EVENT = 9;

    /**
     * Kept so onPrepareOptionsMenu can show, hide and retitle the items each time the menu opens;
     * onCreateOptionsMenu sets them.
     */
    private MenuItem mMENU_CREATE_NEW_CONTACT;
    private MenuItem mMENU_ADD_TO_CONTACT;
    private MenuItem mMENU_DELETE_FROM_CALLLOG;
    private MenuItem mMENU_CHANGE_CALLLOG_CONTACT;
    private MenuItem mMENU_EDIT_CONTACT;
    private MenuItem mMENU_ADD_TO_FAVORITES;
    private MenuItem mMENU_CONTACT_GROUPS;
    private MenuItem mMENU_DELETE_CONTACT;
    private MenuItem mMENU_NEW_EVENT;

    private ListView myCalllogDetailsListView;
    private CalllogDetailsListAdapterClass myCalllogDetailsListAdapter;

    /**
     * Blank footer row at the end of the call list. Its height is recalculated after each refresh
     * so the rows plus the footer fill the list's height.
     */
    private TextView myCalllogDetailsListView_footerView;

    private ListView myContactDetailsListView;
    private ContactDetailsListAdapterClass myContactDetailsListAdapter;

	private TextView myContactDetailsListView_footerView;

	/**
	 * True only when the header shows a real phone number that has no name. It enables the create
	 * and add contact menu items, the person-add header icon and filtering of the call list by
	 * number.
	 */
	private boolean bNumberCanAdded;
    
	/**
	 * Index into ContactAccessor.alHistory of the entry that opened the screen, or -1 when the
	 * screen was opened for a contact.
	 */
	private int iCalllogDetailsArrayIdx;
	/**
	 * Cursor position of the opening entry inside the filtered call list;
	 * SetCalllogDetailsListCursor scrolls there after each load.
	 */
	private int iCalllogTopIdxScrollItemOffset;
	/**
	 * Contact being shown, or -1 when the entry has no contact. Most contact actions first check
	 * that this is at least 0.
	 */
	private long iContactDetailsContactID;
	/**
	 * Local copy of the contact's starred flag. setDetailViewHeader reads it from the provider and
	 * each toggle flips it, so the star icon and the menu title stay in step.
	 */
	private boolean bContactStarred;
	
	/**
	 * Which list is visible: true for the contact data list, false for the call history list.
	 */
	private boolean bContactDetailsMode;
	/**
	 * Phone number of the call-log entry. setDetailViewHeader may replace it with the
	 * unknown-number or private-number display name.
	 */
	String sDetailsItemPhoneNumber;
	
    /**
     * Column layout of the call list cursor. The adapter reads it through the index constants in
     * CalllogDetailsListAdapterClass, and calllog_simid holds the SIM number worked out in the
     * cursor builders.
     */
    public static String[] CALLLOG_DETAILS_MATRIX_PROJECTION = {
            "_id",   					// 0: used for row handling
            "name", 					// 1: ContactName
            "phone_number",  			// 2: ContactNumber
            "phone_type", 			// 3: phone_type
            "phone_type_label",		//	4: phone_type_label
            "photo_id",      			// 5: string
            "contact_id",    			// 6: string
            "org_and_title", 			// 7: Organisation and title
            "calllog_type",        	// 8: Type of call (Incoming, Outgoing, Missed)
            "calllog_date",			// 9: call date
            "calllog_duration",		// 10: call duration
            "name_match",            	// 11: int
            "number_match",           	// 12: int
            "orgtitle_match",         	// 13: int
            "calllog_repeats",			// 14: int
            "calllog_array_idx",		// 15: int
            "calllog_simid",				// 16: int simID 0 (undetect) 1,2 (SIM1, SIM2) 3... SIMxx
    };

	// FONTS settings
	public static boolean font_details_section_name_change_default = false;
	/**
	 * Font settings shared with both adapters. setPreferences reloads them on every onCreate, and
	 * the defaults here match the preference defaults used there.
	 */
	public static int font_details_section_name_font_size = 14;
	public static int font_details_section_name_font_typeface = 1;//0="Normal" 1="Bold" 2="Italic" 3="Bold Italic"
	public static boolean font_details_section_name_word_wrap = true;
	public static boolean font_details_header_name_change_default = false;
	public static int font_details_header_name_font_size = 22;
	public static int font_details_header_name_font_typeface = 0;//0="Normal" 1="Bold" 2="Italic" 3="Bold Italic"
	public static boolean font_details_header_name_word_wrap = true;
	public static boolean font_details_text_name_change_default = false;
	public static int font_details_text_name_font_size = 18;
	public static int font_details_text_name_font_typeface = 0;//0="Normal" 1="Bold" 2="Italic" 3="Bold Italic"
	public static boolean font_details_text_name_word_wrap = true;
	public static boolean font_details_smalltext_name_change_default = false;
	public static int font_details_smalltext_name_font_size = 14;
	public static int font_details_smalltext_name_font_typeface = 0;//0="Normal" 1="Bold" 2="Italic" 3="Bold Italic"
	public static boolean font_details_smalltext_name_word_wrap = true;
	/**
	 * Width in dp of each row's right button. 48 keeps the layout's own width; any other value is
	 * converted to pixels in newView.
	 */
	public static int listview_details_right_button_width = 48;

	/**
	 * SIM display settings for the cursor builders. bUseNamesSIMInHistoryValue selects numbering
	 * relative to iMinSimID, and onCreate copies the min and max ids from ContactAccessor.
	 */
	public boolean bUseNamesSIMInHistoryValue;
	public long iMinSimID;
	public long iMaxSimID;
	
	
	/**
	 * Maps a legacy contact-method protocol code to a lower-case host name, which onItemClick uses
	 * as the authority of an imto: URI. Codes that are not listed return null, and onItemClick
	 * then starts no intent.
	 */
	public static String lookupProviderNameFromId(int protocol) {
	  String providerName = null;
	  switch (protocol) {
	    case Contacts.ContactMethods.PROTOCOL_AIM: {
	      providerName = "aim";
	      break;
	    }
	    case Contacts.ContactMethods.PROTOCOL_MSN: {
	      providerName = "msn";
	      break;
	    }
	    case Contacts.ContactMethods.PROTOCOL_YAHOO: {
	      providerName = "yahoo";
	      break;
	    }
	    case Contacts.ContactMethods.PROTOCOL_SKYPE: {
	      providerName = "skype";
	      break;
	    }

	    case Contacts.ContactMethods.PROTOCOL_QQ: {
	      providerName = "qq";
	      break;
	    }

	    case Contacts.ContactMethods.PROTOCOL_GOOGLE_TALK: {
	      providerName = "gtalk";
	      break;
	    }

	    case Contacts.ContactMethods.PROTOCOL_ICQ: {
	      providerName = "icq";
	      break;
	    }

	    case Contacts.ContactMethods.PROTOCOL_JABBER: {
	      providerName = "jabber";
	      break;
	    }
	  }

	  return providerName;
	}
	
	/**
	 * Colors a NumberPicker's text. Reflection reaches the picker's private mSelectorWheelPaint,
	 * which paints the wheel values, and the EditText child is colored directly. Returns true
	 * after the first EditText child is handled. Returns false when there is no such child or
	 * reflection fails; the failure is only logged.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, final int color)
	{
	    final int count = numberPicker.getChildCount();
	    for(int i = 0; i < count; i++){
	         View child = numberPicker.getChildAt(i);
	        if(child instanceof EditText){
	            try{
	            Field selectorWheelPaintField = numberPicker.getClass()
	                    .getDeclaredField("mSelectorWheelPaint");
	            // setAccessible is needed because the field is private; without it, get throws
	            // IllegalAccessException.
	            selectorWheelPaintField.setAccessible(true);
	            ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
	            ((EditText) child).setTextColor(color);
	            // invalidate forces a redraw so the new paint color shows at once rather than at
	            // the next scroll.
	            numberPicker.invalidate();
	            return true;
	            }
	            catch(NoSuchFieldException e){
	                Log.w("NumberPickerTextColor", e);
	            }catch(IllegalAccessException e){
	                Log.w("NumberPickerTextColor", e);
	            }catch(IllegalArgumentException e){
	                Log.w("NumberPickerTextColor", e);
	            }
	        }
	    }
	    return false;
	}
	/**
	 * Walks a view tree depth first, coloring every NumberPicker it finds and any loose EditText
	 * with the dialer number color. CreateOrUpdateEvent calls it on the DatePicker, whose wheels
	 * are nested NumberPickers.
	 */
	private static void setNumberPickerColor(ViewGroup v) {

		final int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			View c = v.getChildAt(i);
			if (c instanceof NumberPicker) {
				setNumberPickerTextColor((NumberPicker) c, MainActivity.clr_theme_color_dialer_button_number);
			} else if (c instanceof ViewGroup) {
				setNumberPickerColor((ViewGroup) c);
			} else if (c instanceof EditText) {
				EditText tv = (EditText) c;
				tv.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
			}
		}
	}

	/**
	 * Loads the font and button-width preferences into the static fields. Typefaces are stored as
	 * strings and parsed with Integer.parseInt, so a stored value that is not a number throws
	 * NumberFormatException here.
	 */
	private void setPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		font_details_section_name_change_default = prefs.getBoolean("font_details_section_name_change_default", false);
		font_details_section_name_font_size = prefs.getInt("font_details_section_name_font_size", 14);
		font_details_section_name_font_typeface = Integer.parseInt(prefs.getString("font_details_section_name_font_typeface", "1"));
		font_details_section_name_word_wrap = prefs.getBoolean("font_details_section_name_word_wrap", true);
		font_details_header_name_change_default = prefs.getBoolean("font_details_header_name_change_default", false);
		font_details_header_name_font_size = prefs.getInt("font_details_header_name_font_size", 22);
		font_details_header_name_font_typeface = Integer.parseInt(prefs.getString("font_details_header_name_font_typeface", "0"));
		font_details_header_name_word_wrap = prefs.getBoolean("font_details_header_name_word_wrap", true);
		font_details_text_name_change_default = prefs.getBoolean("font_details_text_name_change_default", false);
		font_details_text_name_font_size = prefs.getInt("font_details_text_name_font_size", 18);
		font_details_text_name_font_typeface = Integer.parseInt(prefs.getString("font_details_text_name_font_typeface", "0"));
		font_details_text_name_word_wrap = prefs.getBoolean("font_details_text_name_word_wrap", true);
		font_details_smalltext_name_change_default = prefs.getBoolean("font_details_smalltext_name_change_default", false);
		font_details_smalltext_name_font_size = prefs.getInt("font_details_smalltext_name_font_size", 14);
		font_details_smalltext_name_font_typeface = Integer.parseInt(prefs.getString("font_details_smalltext_name_font_typeface", "0"));
		font_details_smalltext_name_word_wrap = prefs.getBoolean("font_details_smalltext_name_word_wrap", true);
		listview_details_right_button_width = prefs.getInt("listview_details_right_button_width", 48);
	}
	/**
	 * Applies one font group to a TextView only when that group's change flag is set; otherwise
	 * the layout's own style stays. wordwrap false makes the view single-line, and a typeface code
	 * outside 0..3 leaves the typeface as it is. Null views are skipped, so a layout may lack some
	 * of these ids.
	 */
	private void setTextViewFontAttributes(TextView tv, boolean change, int fontsize, int typeface, boolean wordwrap) {
		if (tv != null) {
			if (change) {
				tv.setTextSize(fontsize);
				tv.setSingleLine(wordwrap ? false : true);
				switch (typeface) {
					case 0:
						tv.setTypeface(null, Typeface.NORMAL);
						break;
					case 1:
						tv.setTypeface(null, Typeface.BOLD);
						break;
					case 2:
						tv.setTypeface(null, Typeface.ITALIC);
						break;
					case 3:
						tv.setTypeface(null, Typeface.BOLD_ITALIC);
						break;
				}
			}
		}
	}

	/**
	 * Field defaults for a new instance; onCreate sets the same flags again.
	 */
	public CalllogDetails() {
		bNumberCanAdded = false;
		bContactDetailsMode = false;
	}
	
	/**
	 * Builds the screen. It finishes at once with REFRESH when the theme drawables are not loaded,
	 * since the header background and the adapter icons come from them. Otherwise the header is
	 * filled before the lists are configured and loaded. That order matters because
	 * setDetailViewHeader fixes iContactDetailsContactID, sDetailsItemPhoneNumber, bNumberCanAdded
	 * and bContactDetailsMode, which the call list filter and SetViewScreenMode read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(myApplication.mThemeId);
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.calllog_details);
		//Font Settings
		setPreferences();

		if (!MainActivity.b_menu_button_on_screen) {
			findViewById(R.id.calllogTopLeftNavigator).setVisibility(View.GONE);
		}
		
		if (!MainActivity.b_forms_background_rounded_edge) {
			findViewById(R.id.iv_calllogRoundedEdge).setVisibility(View.GONE);
		}
		
		// The section lists are created before any builder runs, because the builders clear them
		// and the adapters read them.
		alContactItemListSections = new ArrayList<CallogDateSectionsInfo>();
		alCalllogItemListSections = new ArrayList<CallogDateSectionsInfo>();
		bUseNamesSIMInHistoryValue = true;
		// SIM id range from ContactAccessor. Equal values mean a single SIM, and every row then
		// gets SIM number 0.
		iMinSimID = ContactAccessor.iMinSimID;
		iMaxSimID = ContactAccessor.iMaxSimID;
		bContactDetailsMode = false;
		sDetailsItemPhoneNumber = "";
		bNumberCanAdded = false;
		bContactStarred = false;
		
		View v = findViewById(R.id.cld_contact_header);
		if ((myApplication.themeDrawables) == null) {
			setResult(ACTIVITY_RESULT_CODE_REFRESH);
		    this.finish();
		} else {
			// The header gets the theme's dark button background and both a click listener and a
			// swipe listener; onClick asks the swipe detector before it acts on a tap.
			v.setBackgroundDrawable(myApplication.themeDrawables.getButtonsDarkBackground());
			v.setOnClickListener(this);
			v.setOnTouchListener(onLVItemTouchListenerHeader);
			Intent i = getIntent();
			// Intent extras: calllog_array_idx selects an entry of alHistory, and
			// contact_details_id opens a contact directly. Each defaults to -1 when missing.
			iCalllogDetailsArrayIdx = i.getIntExtra("calllog_array_idx", -1);
			iContactDetailsContactID = i.getLongExtra("contact_details_id", -1);
			
			ivHeaderActionIcon = (ImageView) findViewById(R.id.cls_contact_action);
			ivHeaderStarredIcon = (ImageView) findViewById(R.id.cls_contact_starred);
			// The star, the options button and the back button all route to onClick, which tells
			// them apart by view id.
			ivHeaderStarredIcon.setOnClickListener(this);

			ImageButton imgbtn = (ImageButton)findViewById(R.id.ib_calllogOptionsMenu);
			imgbtn.setOnClickListener(this);

			ImageButton imgbtn1 = (ImageButton)findViewById(R.id.ib_calllogBackward);
			imgbtn1.setOnClickListener(this);
		
			setDetailViewHeader();

			// The adapters start with no cursor; the load tasks started below supply one.
			myCalllogDetailsListAdapter = new CalllogDetailsListAdapterClass(this,null);
			myCalllogDetailsListView = (ListView)findViewById(R.id.calllogdetailslistview);

			//EXTRA SPACE for "Right Button" Option
			myCalllogDetailsListView_footerView = new TextView(this);
			myCalllogDetailsListView_footerView.setText(" ");
			myCalllogDetailsListView_footerView.setBackgroundResource(R.drawable.listview_item_right_button);
		    // The footer is added before setAdapter and counts in getCount. That is why the checks
		    // elsewhere treat a count above 1 as meaning the list holds at least one call row.
		    myCalllogDetailsListView.addFooterView(myCalllogDetailsListView_footerView);
			// The system's default scroll friction is halved when the setting asks for lighter
			// scrolling, so a fling travels farther.
			float mScrollFriction = ViewConfiguration.getScrollFriction();
			if (MainActivity.little_friction_on_scrolling_lists){
				myCalllogDetailsListView.setFriction(mScrollFriction/2F);
			}
			// The gradient divider fades from transparent at both ends to the dark divider color
			// in the middle; the other branch draws one solid color.
			if (MainActivity.listview_details_divider_use_gradient) {
				myCalllogDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0, MainActivity.clr_theme_drawable_DividerDark, 0}));
			} else {
				myCalllogDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark}));
			}
			myCalllogDetailsListView.setDividerHeight(MainActivity.listview_details_divider_height);
			myCalllogDetailsListView.setOnCreateContextMenuListener(this);
			myCalllogDetailsListView.setAdapter(myCalllogDetailsListAdapter);
			myCalllogDetailsListView.setFastScrollEnabled(false);
			myCalllogDetailsListView.setOnItemClickListener(this);
			myCalllogDetailsListView.setOnItemLongClickListener(this);
			myCalllogDetailsListView.setOnScrollListener(this);
			// The swipe detector is installed as the touch listener so item clicks can later ask
			// CheckLVCallogSwipe whether the gesture was a swipe.
			myCalllogDetailsListView.setOnTouchListener(onLVItemTouchListenerCalllog);

			myContactDetailsListAdapter = new ContactDetailsListAdapterClass(this,null);
			myContactDetailsListView = (ListView)findViewById(R.id.contactdetailslistview);

			//EXTRA SPACE for "Right Button" Option
			myContactDetailsListView_footerView = new TextView(this);
			myContactDetailsListView_footerView.setText(" ");
			myContactDetailsListView_footerView.setBackgroundResource(R.drawable.listview_item_right_button);
		    myContactDetailsListView.addFooterView(myContactDetailsListView_footerView);
			if (MainActivity.little_friction_on_scrolling_lists) {
				myContactDetailsListView.setFriction(mScrollFriction/2F);
			}
			if (MainActivity.listview_details_divider_use_gradient) {
				myContactDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {0, MainActivity.clr_theme_drawable_DividerDark, 0}));
			} else {
				myContactDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark, MainActivity.clr_theme_drawable_DividerDark}));
			}
			myContactDetailsListView.setDividerHeight(MainActivity.listview_details_divider_height);
			myContactDetailsListView.setOnCreateContextMenuListener(this);
			myContactDetailsListView.setAdapter(myContactDetailsListAdapter);
			myContactDetailsListView.setFastScrollEnabled(false);
			myContactDetailsListView.setOnItemClickListener(this);
			myContactDetailsListView.setOnItemLongClickListener(this);
			myContactDetailsListView.setOnScrollListener(this);
			myContactDetailsListView.setOnTouchListener(onLVItemTouchListenerContact);
			
			// Both lists load in the background; each task's onPostExecute swaps its new cursor
			// into its adapter on the UI thread.
			new LoadCalllogItemListTaskAll().execute();
			new LoadContactItemListTask().execute();
			
			// Chooses the visible list from bContactDetailsMode, which setDetailViewHeader sets
			// when the screen opens for a contact.
			SetViewScreenMode();

			// Orientation setting: 0 leaves the choice to the system, 1 locks portrait and 2 locks
			// landscape. Other values leave the orientation unchanged.
			switch (MainActivity.screen_orientation_mode) {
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
		}
	}
	/**
	 * Header icons. The action icon shows which list a header tap switches to; the star shows the
	 * favorite state and toggles it.
	 */
	ImageView ivHeaderActionIcon;
	ImageView ivHeaderStarredIcon;
	
	//--------------------------------------------------------------------------------------------------
	// 		HEADER SplitScreen Element
	//--------------------------------------------------------------------------------------------------
	private void setDetailViewHeader() 
	{
		// Fills the header and sets the state the rest of the screen depends on. From a call-log
		// entry it takes the name, number, organization and photo, and adopts the entry's contact
		// id when it has one. From a contact id alone it reads the name and photo from the
		// provider and switches to contact mode. It then reads the starred flag, replaces a
		// missing name with the number or an unknown/private display name, and loads the nickname
		// and the photo.
		String name = "";
		String organdtitle = "";
		String sphotoid = "";

		if (iCalllogDetailsArrayIdx >= 0) {
			BaseListItemClass topCalllogItem = ContactAccessor.alHistory.get(iCalllogDetailsArrayIdx);
			name = topCalllogItem.Name;
			sDetailsItemPhoneNumber = topCalllogItem.PhoneNumber;
			organdtitle = topCalllogItem.OrgAndTitle;
			// Entries without a contact carry a negative id, which leaves iContactDetailsContactID
			// at its intent value.
			if (topCalllogItem.ContactID >= 0) {
				iContactDetailsContactID = topCalllogItem.ContactID;
			}
			if (!TextUtils.isEmpty(topCalllogItem.PhotoID)) {
				sphotoid = topCalllogItem.PhotoID;
			}
		} else if (iContactDetailsContactID >= 0) {
			// Opened for a contact without a call-log entry, so the contact data list is shown
			// first.
			bContactDetailsMode = true;
			// mapCompanyTitle is indexed by contact id minus iMinContactID; for iMinContactID 5
			// and contact 9, the entry sits at index 4. The check against iMaxContactID bounds the
			// index from above.
			if (iContactDetailsContactID >= 0 && iContactDetailsContactID <= ContactAccessor.iMaxContactID) {
				ContactAccessor.ClassOrgAndTitle coat = ContactAccessor.mapCompanyTitle[(int)(iContactDetailsContactID-ContactAccessor.iMinContactID)];
				organdtitle = coat.COMPANY_TITLE;
			}
			
			// The selection is built by appending the id, a long taken from the intent or from the
			// call-log entry.
			Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
				new String[] { ContactAccessor.CONTACT_DISPLAY_NAME_FIELD, ContactsContract.Contacts.PHOTO_ID }, 
				ContactsContract.Contacts._ID + " = " + String.valueOf(iContactDetailsContactID), null, null);
			if (cur.moveToFirst()) {
				name = cur.getString(0);
				sphotoid = cur.getString(1);           
			}
			cur.close();
		}
		
		// The star is shown only for a real contact. Its state comes from the provider's STARRED
		// column, where 0 means not starred.
		if (iContactDetailsContactID >= 0) {
			//Starred visible
			ivHeaderStarredIcon.setVisibility(View.VISIBLE);
			Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.STARRED },
					ContactsContract.Contacts._ID + " = " + String.valueOf(iContactDetailsContactID), null, null);
			if (cur.moveToFirst()) {
				bContactStarred = (cur.getInt(0) != 0); //StarredInt 1-yes 0-no
			}
			cur.close();
			if (bContactStarred) {
				ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
			} else {
				ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
			}
		} else {
			//Starred invisible
			ivHeaderStarredIcon.setVisibility(View.GONE);
		}
		// With no name, the header shows the number instead. An empty number or "-1" becomes the
		// unknown-number name and "-2" the private-number name. Only other numbers set
		// bNumberCanAdded, so only a real number enables the add-to-contact actions.
		if (TextUtils.isEmpty(name)) {
			if (TextUtils.isEmpty(sDetailsItemPhoneNumber)) {
				sDetailsItemPhoneNumber = MainActivity.UNKNOWN_NUMBER_NAME;
			} else {
				if (sDetailsItemPhoneNumber.equals("-1")) {
					sDetailsItemPhoneNumber = MainActivity.UNKNOWN_NUMBER_NAME;
				} else if (sDetailsItemPhoneNumber.equals("-2")) {
					sDetailsItemPhoneNumber = MainActivity.PRIVATE_NUMBER_NAME;
				} else {
					bNumberCanAdded = true;
				}
			}
			name = sDetailsItemPhoneNumber;
		}
		//Names
	    TextView tv = (TextView) findViewById(R.id.cld_name);
	    tv.setText(name);
	    tv = (TextView) findViewById(R.id.cld_orgtitlename);
	    tv.setText(organdtitle);
	    
	    // The nickname view stays hidden unless the contact has a nickname row; only the first
	    // such row is shown.
	    TextView tvNickName = (TextView) findViewById(R.id.cld_nickname);
	    tvNickName.setVisibility(View.GONE);

		// Make quickbadge and and select current photo
    	RoundedQuickContactBadge photoView = (RoundedQuickContactBadge) findViewById(R.id.cld_photo);
    	photoView.setCalllogDetails(this);
		// The badge is bound to the contact URI for a known contact, or to the bare number when
		// that number can be added. For the number, QuickContactBadge looks it up when tapped.
		if (iContactDetailsContactID >= 0) {
    		photoView.assignContactUri(Uri.parse("content://com.android.contacts/contacts/" + String.valueOf(iContactDetailsContactID)));
	        String nnWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
	        String[] nnWhereParams = new String[]{ String.valueOf(iContactDetailsContactID), Nickname.CONTENT_ITEM_TYPE };
	        Cursor nnCur = getContentResolver().query(Data.CONTENT_URI, new String[]{ Nickname.NAME }, nnWhere, nnWhereParams, null);
	        if (nnCur.moveToFirst()) {
	        	tvNickName.setVisibility(View.VISIBLE);
	        	tvNickName.setText(nnCur.getString(0));
	        }
	        nnCur.close();
		} else if (bNumberCanAdded) {
			photoView.assignContactFromPhone(sDetailsItemPhoneNumber, true);
		}
		photoView.setVisibility(View.VISIBLE);
		// Draw Photo			
        long photoId = -1;
		// The photo id arrives as text. An empty value leaves photoId at -1, and the default
		// picture is drawn.
		if (!TextUtils.isEmpty(sphotoid)) {
		    photoId = Long.valueOf(sphotoid);
		}
		Bitmap photo = null;
		if (photoId != -1) {
			photo = loadContactPhoto(photoId);
		} 
		if (photo != null) {
		    photoView.setImageBitmap(photo);
		} else {
		    photoView.setImageResource(R.drawable.ic_contact_list_picture);
		}
	}

	/**
	 * Sizes the blank footer so the list reaches its bottom edge. This happens only when the
	 * footer is the last visible item and a data row comes before it. The method takes child view
	 * last-1, or builds one from the adapter when it is missing, and sets the footer to the list
	 * height minus that view's bottom. For an 800 px list whose row ends at 500 px, the footer
	 * becomes 300 px; in every other case it is reset to 0.
	 */
	private void myCalllogDetailsListView_SetFooterHeight()
	{
        int iFooterHeight = 0;
    	//EXTRA SPACE for "Right Button" Option
		int last = myCalllogDetailsListView.getLastVisiblePosition(); 
		if (last > 0 && last == myCalllogDetailsListView.getCount()-1 ) { 
			View vLI = myCalllogDetailsListView.getChildAt(last-1);
			if (vLI == null) {
				vLI = myCalllogDetailsListAdapter.getView(last-1, null, myCalllogDetailsListView);
			}
			if (vLI != null) {
		        int vLIBottom = vLI.getBottom();
		        int mCLHeight = myCalllogDetailsListView.getHeight();
		        if (vLIBottom>0 && vLIBottom < mCLHeight) {
		            iFooterHeight = mCLHeight - vLIBottom;
		        }
	        }
		}
		myCalllogDetailsListView_footerView.setHeight(iFooterHeight);
	}
	/**
	 * Same footer sizing as myCalllogDetailsListView_SetFooterHeight, applied to the contact list
	 * and its footer.
	 */
	private void myContactDetailsListView_SetFooterHeight()
	{
        int iFooterHeight = 0;
    	//EXTRA SPACE for "Right Button" Option
		int last = myContactDetailsListView.getLastVisiblePosition(); 
		if (last > 0 && last == myContactDetailsListView.getCount()-1 ) { 
			View vLI = myContactDetailsListView.getChildAt(last-1);
			if (vLI == null) {
				vLI = myContactDetailsListAdapter.getView(last-1, null, myContactDetailsListView);
			}
			if (vLI != null) {
		        int vLIBottom = vLI.getBottom();
		        int mCLHeight = myContactDetailsListView.getHeight();
		        if (vLIBottom>0 && vLIBottom < mCLHeight) {
		            iFooterHeight = mCLHeight - vLIBottom;
		        }
	        }
		}
		myContactDetailsListView_footerView.setHeight(iFooterHeight);
	}
	/**
	 * Reads the PHOTO blob of the Data row with this id and decodes it. Returns null when the row
	 * is missing, the blob is null or decoding fails. The finally block closes the cursor even
	 * when the query or the decoding throws.
	 */
	public Bitmap loadContactPhoto(long photoId) {
	    Cursor photoCursor = null;
	    Bitmap photoBm = null;
	    try{		
            photoCursor = getContentResolver().query(
                    ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                    new String[] {Photo.PHOTO}, null, null, null);
            if (photoCursor.moveToFirst() && !photoCursor.isNull(0)) {
            	byte[] photoData = photoCursor.getBlob(0);
            	photoBm=BitmapFactory.decodeByteArray(photoData,0,photoData.length,null);
	        }
	  } finally {
	    if(photoCursor != null) {
	       photoCursor.close();
	    }
	   }
	   return photoBm;
	}

	//-------------------------------------------------------------------------------------
	//			SplitScreen Header Swipe Detection Routines
	//-------------------------------------------------------------------------------------
	public boolean CheckHeaderSwipe()
	{
		// Asks the header's swipe detector whether the current gesture was a swipe. A
		// right-to-left swipe switches the list through ChangeViewMode, and a left-to-right swipe
		// closes the screen. In both cases false is returned so the caller skips its tap action;
		// true means a plain tap.
		boolean bResult = true;
		if (onLVItemTouchListenerHeader.swipeDetected()) {
			if (onLVItemTouchListenerHeader.getAction() == SwipeDetectorLV.Action.RL) 
			{
				ChangeViewMode();
			} else if (onLVItemTouchListenerHeader.getAction() == SwipeDetectorLV.Action.LR) 
			{
			    finish();
			}
			bResult = false;
		}
		return bResult;
	}
	//-------------------------------------------------------------------------------------
	//			SplitScreen Calllog Part Swipe Detection Routines
	//-------------------------------------------------------------------------------------
	public boolean CheckLVCallogSwipe()
	{
		// Same swipe handling as CheckHeaderSwipe, read from the call list's detector, which the
		// SMS buttons share.
		boolean bResult = true;
		if (onLVItemTouchListenerCalllog.swipeDetected()) {
			if (onLVItemTouchListenerCalllog.getAction() == SwipeDetectorLV.Action.RL) 
			{
				ChangeViewMode();
			} else if (onLVItemTouchListenerCalllog.getAction() == SwipeDetectorLV.Action.LR) 
			{
			    finish();
			}
			bResult = false;
		}
		return bResult;
	}
	//-------------------------------------------------------------------------------------
	//			SplitScreen Contact Part Swipe Detection Routines
	//-------------------------------------------------------------------------------------
	public boolean CheckLVContactSwipe()
	{
		// Same swipe handling, read from the contact list's detector, which the subaction buttons
		// share.
		boolean bResult = true;
		if (onLVItemTouchListenerContact.swipeDetected()) {
			if (onLVItemTouchListenerContact.getAction() == SwipeDetectorLV.Action.RL) 
			{
				ChangeViewMode();
			} else if (onLVItemTouchListenerContact.getAction() == SwipeDetectorLV.Action.LR) 
			{
			    finish();
			}
			bResult = false;
		}
		return bResult;
	}
	//-------------------------------------------------------------------------------------
	//			Option Menu
	//-------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items are added once. onPrepareOptionsMenu sets their visibility and titles each
		// time the menu opens, and the order here is the order of the options dialog.
		super.onCreateOptionsMenu(menu);
		mMENU_CREATE_NEW_CONTACT = menu.add(0, MENU_CREATE_NEW_CONTACT, 0, R.string.menu_new_contacts);
		mMENU_ADD_TO_CONTACT = menu.add(0, MENU_ADD_TO_CONTACT, 0, R.string.menu_add_contacts);
		mMENU_CHANGE_CALLLOG_CONTACT = menu.add(0, MENU_CHANGE_CALLLOG_CONTACT, 0, R.string.menu_to_contact);
		mMENU_EDIT_CONTACT = menu.add(0, MENU_EDIT_CONTACT, 0, R.string.menu_edit_contact);
		mMENU_ADD_TO_FAVORITES = menu.add(0, MENU_ADD_TO_FAVORITES, 0, R.string.menu_add_to_favorites);
		mMENU_CONTACT_GROUPS = menu.add(0, MENU_CONTACT_GROUPS, 0, R.string.menu_contact_groups);
		mMENU_NEW_EVENT = menu.add(0, MENU_NEW_EVENT, 0, R.string.menu_new_event);
		mMENU_DELETE_FROM_CALLLOG = menu.add(0, MENU_DELETE_FROM_CALLLOG, 0, R.string.menu_clear_calllog);
		mMENU_DELETE_CONTACT = menu.add(0, MENU_DELETE_CONTACT, 0, R.string.menu_delete_contact);
		return true;
	}
	/**
	 * Shows the visible menu items as a dialog list in place of the system menu. Titles and items
	 * are collected in the same order, so the tapped index maps straight to items[] and is
	 * dispatched through onOptionsItemSelected.
	 */
	public void mainOptionsMenu(Menu menu) { // the function that creates the menu
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(this);
		ArrayList<MenuItem> alMenuItems = new ArrayList<MenuItem>();
		ArrayList<String> alStrings = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
		    MenuItem mi = menu.getItem(i);
		    if (mi.isVisible()) {
		    	alMenuItems.add(mi);
		    	alStrings.add( mi.getTitle().toString());
		    }
		}
		final MenuItem[] items = alMenuItems.toArray(new MenuItem[0]);
		String[] itemsString = alStrings.toArray(new String[0]);
		builder.setItems(itemsString, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					onOptionsItemSelected(items[item]);
				}
		    }
		);
    	alert = builder.create();
    	alert.show();
		myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
	}
	/**
	 * Sets item visibility from the current state, then shows the custom dialog and returns false,
	 * which tells Android not to display its own menu. With a contact, the switch item appears
	 * only when the call list holds a row besides the footer, and its title names the list it
	 * would switch to. Without a contact, only deletion from the call log remains, plus the two
	 * contact-creation items for an addable number.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (iContactDetailsContactID >= 0) {
			mMENU_CREATE_NEW_CONTACT.setVisible(false);
			mMENU_ADD_TO_CONTACT.setVisible(false);
			if (myCalllogDetailsListView.getCount() > 1) {
				mMENU_CHANGE_CALLLOG_CONTACT.setVisible(true);
			} else {
				mMENU_CHANGE_CALLLOG_CONTACT.setVisible(false);
			}
			mMENU_EDIT_CONTACT.setVisible(true);
			mMENU_ADD_TO_FAVORITES.setVisible(true);
			mMENU_CONTACT_GROUPS.setVisible(true);
			mMENU_DELETE_FROM_CALLLOG.setVisible(true);
			mMENU_DELETE_CONTACT.setVisible(true);
			mMENU_NEW_EVENT.setVisible(true);
			if (bContactDetailsMode) {
				mMENU_CHANGE_CALLLOG_CONTACT.setTitle(R.string.menu_to_history);
			} else {
				mMENU_CHANGE_CALLLOG_CONTACT.setTitle(R.string.menu_to_contact);
			}
			if (bContactStarred) {
				mMENU_ADD_TO_FAVORITES.setTitle(R.string.menu_delete_from_favorites);
			} else {
				mMENU_ADD_TO_FAVORITES.setTitle(R.string.menu_add_to_favorites);
			}
		} else {
			if (bNumberCanAdded) {
				mMENU_CREATE_NEW_CONTACT.setVisible(true);
				mMENU_ADD_TO_CONTACT.setVisible(true);
			} else {
				mMENU_CREATE_NEW_CONTACT.setVisible(false);
				mMENU_ADD_TO_CONTACT.setVisible(false);
			}
			mMENU_CHANGE_CALLLOG_CONTACT.setVisible(false);
			mMENU_EDIT_CONTACT.setVisible(false);
			mMENU_ADD_TO_FAVORITES.setVisible(false);
			mMENU_CONTACT_GROUPS.setVisible(false);
			mMENU_DELETE_FROM_CALLLOG.setVisible(true);
			mMENU_DELETE_CONTACT.setVisible(false);
			mMENU_NEW_EVENT.setVisible(false);
		}
		mainOptionsMenu(menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DoContactAction(item.getItemId());
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Runs one menu action by id; onItemClick also calls it for the groups row. Contact actions
	 * check iContactDetailsContactID first, so they do nothing for an entry that has no contact.
	 */
	public void DoContactAction(int iActionID) {
        Intent intent;
		switch (iActionID) {
			case MENU_CREATE_NEW_CONTACT: {
				// Opens the system insert screen with the number filled in. When it returns,
				// onActivityResult finishes this screen with REFRESH.
				intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
				intent.putExtra("phone", sDetailsItemPhoneNumber);
				startActivityForResult(intent, ACTIVITY_REQUEST_CODE_NEW_CONTACT);
				break;
			} 
			case MENU_ADD_TO_CONTACT: {
				intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.putExtra("phone", sDetailsItemPhoneNumber);
				intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
				startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT);
				break;
			} 
			case MENU_DELETE_FROM_CALLLOG: {
				//-------------------------------------------------
				// Delete all rows with selected name or number
				String strCalllogItemsCollapsed = GetCalllogItemsCollapsedAll();
				// The id list ends with a comma, for example "12,15,", and the last comma is
				// dropped to build "_id IN (12,15)". A result of "" (no match) or "," (empty
				// history) has a length of at most 1, so no dialog is shown.
				if (strCalllogItemsCollapsed.length() > 1) {
					AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
					dcbuilder.setTitle(R.string.menu_clear_calllog)
						.setMessage(R.string.alertdialog_clear_calllog_contact)
					   .setCancelable(false)
					   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
								String strCurrentCalllogItemsCollapsed = strCalllogItemsCollapsed;
								if (strCurrentCalllogItemsCollapsed.length()>1) {
									String strWhere = "_id IN (" + strCurrentCalllogItemsCollapsed.substring(0,strCurrentCalllogItemsCollapsed.length()-1) + ")";
									getContentResolver().delete(Calls.CONTENT_URI, strWhere, null);
								}
								// With a contact, the screen stays open: the call list is emptied,
								// the caller is told to refresh and the contact list is shown.
								// Otherwise the caller is told to refresh and the screen closes.
								if (iContactDetailsContactID >= 0) {
									alCalllogItemListSections.clear();
									iCalllogTopIdxScrollItemOffset = 0;
									SetCalllogDetailsListCursor(new MatrixCursor(CALLLOG_DETAILS_MATRIX_PROJECTION));
									setResult(ACTIVITY_RESULT_CODE_REFRESH);
									if (!bContactDetailsMode) {
										bContactDetailsMode = true;
										SetViewScreenMode();
									}
								} else {
									setResult(ACTIVITY_RESULT_CODE_REFRESH);
									CalllogDetails.this.finish();
								}
					       }
					   })
					   .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
				               dialog.cancel();
				           }
					   });
					AlertDialog alert = dcbuilder.create();
					alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
				}
				break;
			} 
			case MENU_CHANGE_CALLLOG_CONTACT: {
				if (iContactDetailsContactID >= 0) {
					// A count above 1 means there is at least one call row besides the footer, so
					// the switch never shows an empty call list.
					if (myCalllogDetailsListView.getCount() > 1) {
						bContactDetailsMode = !bContactDetailsMode;
						SetViewScreenMode();
					}
				}
				break;
			} 
			case MENU_EDIT_CONTACT: {
				if (iContactDetailsContactID >= 0) {
			        intent = new Intent(Intent.ACTION_EDIT);
			        intent.setData(Uri.parse("content://com.android.contacts/contacts/"+String.valueOf(iContactDetailsContactID)));
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_EDIT_CONTACTS);
				}
				break;
			} 
			case MENU_ADD_TO_FAVORITES: {
				if (iContactDetailsContactID >= 0) {
				    // Writes the inverse of the current flag to every raw contact of this contact.
				    // It then starts a reload of the contact list and flips the local flag and the
				    // star icon.
				    ContentValues values = new ContentValues(1);
				    values.put(ContactsContract.Contacts.STARRED, bContactStarred ? 0 : 1);
				    getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts.CONTACT_ID+" = "+String.valueOf(iContactDetailsContactID), null);
					new LoadContactItemListTask().execute();
					bContactStarred = !bContactStarred;
					if (bContactStarred) {
						ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
					} else {
						ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
					}
				}
				break;
			} 
			case MENU_CONTACT_GROUPS: {
				if (iContactDetailsContactID >= 0) {
					final int nGroupItems;
					Cursor cur;
					// Collects the contact's raw contacts into an OR selection. Ids 4 and 9 give "
					// OR raw_contact_id=4 OR raw_contact_id=9", and substring(4) drops the leading
					// " OR ". The first raw contact id is kept as the owner of new memberships.
					cur = getContentResolver().query(RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, 
							"contact_id = " + String.valueOf(iContactDetailsContactID), null, null);
					String strWhere = "", strRawContactID = "";
					if (cur.moveToFirst()) {
						strRawContactID = cur.getString(0);
						do {
							strWhere += " OR raw_contact_id="+cur.getString(0);
						} while (cur.moveToNext());
						strWhere = strWhere.substring(4);
						strWhere = "("+strWhere+") AND mimetype='vnd.android.cursor.item/group_membership'";
					}
					cur.close();
					if (strWhere.length() != 0) {
						cur = getContentResolver().query(Data.CONTENT_URI, new String[]{ Data.DATA1 }, strWhere, null, "data1");
						// Group ids are joined as "|3|7|" so that membership is tested with
						// indexOf("|7|"), which cannot match inside another id such as 17.
						String strGroups = "|";
						if (cur.moveToFirst()) {
							do {
								strGroups = strGroups + cur.getString(0) + "|";
							} while (cur.moveToNext());
						}
						cur.close();
						// Every group not marked deleted becomes a dialog row. groupsChecked
						// tracks the user's choices, and groupsContact keeps the state when the
						// dialog opened.
						cur = getContentResolver().query(Groups.CONTENT_URI, new String[]{ Groups._ID, Groups.TITLE }, 
								Groups.DELETED+"=0", null, null);
						if (cur.moveToFirst()) {
							nGroupItems = cur.getCount();
							final String[] groupsId = new String[nGroupItems];
							String[] groupsName = new String[nGroupItems];
							final boolean[] groupsChecked = new boolean[nGroupItems];
							final boolean[] groupsContact = new boolean[nGroupItems];
							final String curContactID = String.valueOf(iContactDetailsContactID);
							final String curRawContactID = strRawContactID;
							int i = 0;
							do {
								groupsId[i] = cur.getString(0);
								groupsName[i] = cur.getString(1);
								if (strGroups.indexOf("|"+groupsId[i]+"|") >= 0) {
									groupsChecked[i] = true;
								} else {
									groupsChecked[i] = false;
								}
								groupsContact[i] = groupsChecked[i];
								i++;
							} while ( cur.moveToNext() );
							AlertDialog.Builder alertDialogBuilde = new AlertDialog.Builder(this);
							alertDialogBuilde.setTitle(R.string.alertdialog_select_groups)
									.setAdapter(new AlertDialogMultiChoiseAdapter(this, groupsName),
											null)
									.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
										// On OK, only rows whose state changed are written. A
										// newly checked group inserts a membership row for the
										// first raw contact; an unchecked one deletes that group's
										// membership rows for the whole contact. The contact list
										// reloads only if something changed.
										@Override
										public void onClick(DialogInterface dialog, int which) {
											boolean bReRead = false;
											for (int i=0; i<nGroupItems; i++) {
												if (groupsChecked[i] != groupsContact[i]) {
													bReRead = true;
													if (groupsChecked[i]) {
														ContentValues localContentValues = new ContentValues();
														localContentValues.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
														localContentValues.put(GroupMembership.GROUP_ROW_ID, Long.valueOf(groupsId[i]));
														localContentValues.put(GroupMembership.RAW_CONTACT_ID, Long.valueOf(curRawContactID));
														getContentResolver().insert(Data.CONTENT_URI, localContentValues);
													} else {
														getContentResolver().delete(Data.CONTENT_URI, Data.MIMETYPE+"='"+GroupMembership.CONTENT_ITEM_TYPE+"' and "+GroupMembership.GROUP_ROW_ID+"="+groupsId[i]+" and contact_id="+curContactID, null);
													}
												}
											}
											if (bReRead) {
												new LoadContactItemListTask().execute();
											}
										}
									})
									.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
						AlertDialog alert = alertDialogBuilde.create();
						alert.show();
						// The dialog's list exists only after show(), so multiple-choice mode, the
						// click listener and the initial checks are applied here.
						ListView list = alert.getListView();
					    list.setItemsCanFocus( false );
					    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						// Each click copies the CheckedTextView's new state into groupsChecked,
						// which the OK handler compares against groupsContact.
						list.setOnItemClickListener(new OnItemClickListener() {
							  @Override
							  public void onItemClick(AdapterView<?> parent, View view,
									  int position, long id) {
							    if (view instanceof CheckedTextView) {
							      groupsChecked[position] = ((CheckedTextView) view).isChecked();
							    } 
							  }
						});
						for (int iii=0; iii<nGroupItems; iii++) {
							list.setItemChecked(iii, groupsChecked[iii]);
						}
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
						}
						cur.close();
					}
				}
				break;
			} 
			case MENU_DELETE_CONTACT: {
				if (iContactDetailsContactID >= 0) {
					final String curContactID = String.valueOf(iContactDetailsContactID);
					AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
					dcbuilder.setTitle(R.string.menu_delete_contact)
						.setMessage(R.string.alertdialog_delete_contact)
					   .setCancelable(false)
					   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
								// Deletes every raw contact of the contact, asks the caller to
								// refresh and closes the screen.
								getContentResolver().delete(RawContacts.CONTENT_URI,
										RawContacts.CONTACT_ID+" = ?", new String[]{ curContactID });
								setResult(ACTIVITY_RESULT_CODE_REFRESH);
								finish();
					       }
					   })
					   .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
				               dialog.cancel();
				           }
					   });
					AlertDialog alert = dcbuilder.create();
					alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
				}
				break;
			}
			case MENU_NEW_EVENT: {
				if (iContactDetailsContactID >= 0) {
					final String curContactID = String.valueOf(iContactDetailsContactID);
					long rawContactId = -1;
					// The first raw contact of the contact becomes the owner of the new event; if
					// none is found, no dialog opens.
					Cursor c = getContentResolver().query(RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, "contact_id=?", new String[]{ curContactID }, null);
					try {
						if (c.moveToFirst()) {
							rawContactId = c.getLong(0);
						}
					} finally {
						c.close();
					}
					if (rawContactId >= 0) {
						// An empty date and label put CreateOrUpdateEvent in add mode, where the
						// id is taken as a raw contact id.
						CreateOrUpdateEvent(String.valueOf(rawContactId), "", "");
					}
				}
				break;
			}
		}
	}
	/**
	 * After an edit, everything that depends on the contact is rebuilt: the header, both lists and
	 * the choice of visible list. After creating or adding to a contact, the caller is told to
	 * refresh and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_EDIT_CONTACTS:
				setDetailViewHeader();
				new LoadCalllogItemListTaskAll().execute();
				new LoadContactItemListTask().execute();
				SetViewScreenMode();
				break;
			case ACTIVITY_REQUEST_CODE_NEW_CONTACT:
			case ACTIVITY_REQUEST_CODE_ADD_TO_CONTACT:
				setResult(ACTIVITY_RESULT_CODE_REFRESH);
				finish();
				break;
		}
	}
	//-------------------------------------------------------------------------------------
	//			Back CalllogItems Matrix Creation
	//-------------------------------------------------------------------------------------
	public ArrayList<CallogDateSectionsInfo> alCalllogItemListSections;
	/**
	 * Section starts for each list: date titles with cursor positions for the call list, and
	 * data-kind titles for the contact list. The builders and load tasks refill them, and each
	 * adapter's SectionIndexer reads them.
	 */
	public ArrayList<CallogDateSectionsInfo> alContactItemListSections;
	/**
	 * Sections and scroll offset made by the last builder run, picked up by its load task.
	 */
	private ArrayList<CallogDateSectionsInfo> alCalllogBuiltSections;
	private int iCalllogBuiltScrollOffset;
	private ArrayList<CallogDateSectionsInfo> alContactBuiltSections;
	/**
	 * Builds a call list from the opening entry's group only. It scans alHistory from the entry's
	 * iGroupStart to iGroupEnd and keeps the rows that share its iGroupItem. An empty history or
	 * an index outside alHistory gives an empty cursor. A new date section starts whenever
	 * CalllogDateAligned differs from the previous kept row.
	 */
	public Cursor MakeCalllogListCursor(int iTopItemIdx) {
        int iCursorPos = 0;
        iCalllogTopIdxScrollItemOffset = 0;
        alCalllogItemListSections.clear();
        MatrixCursor localMatrixCursor = new MatrixCursor(CALLLOG_DETAILS_MATRIX_PROJECTION);
        Log.w(TAG, "MakeCalllogListCursor - Start");
        int nItems = ContactAccessor.alHistory.size();
        if (nItems > 0) {
        	if (iTopItemIdx >= 0 && iTopItemIdx < nItems) {
		        // One value array is reused for every row, and every column is assigned again
		        // before each addRow.
		        String[] arrayOfValuesCurrent = new String[CALLLOG_DETAILS_MATRIX_PROJECTION.length];
	        	BaseListItemClass alTopItem = ContactAccessor.alHistory.get(iTopItemIdx);
	        	// iGroupStart..iGroupEnd bound the range of alHistory that holds the entry's
	        	// group, and iGroupItem tells which rows in that range belong to it.
	        	int is = alTopItem.iGroupStart;
	        	int ie = alTopItem.iGroupEnd;
	        	int iGroupItem = alTopItem.iGroupItem;
	    		long prevdate, nextdate;
	    		prevdate = 0;
	            for (int iIdx=is; iIdx<=ie; iIdx++) {
	                   BaseListItemClass alItem = ContactAccessor.alHistory.get(iIdx);
	                   if (alItem.iGroupItem == iGroupItem) {
	    	            arrayOfValuesCurrent[1] = alItem.Name;
	    	            arrayOfValuesCurrent[2] = alItem.PhoneNumber;
	    	            arrayOfValuesCurrent[3] = alItem.PhoneType;
	    	            arrayOfValuesCurrent[4] = alItem.PhoneLabel;
	    	            arrayOfValuesCurrent[5] = alItem.PhotoID;
	    	            // The _id column that CursorAdapter requires gets the entry's ItemID.
	    	            arrayOfValuesCurrent[0] = alItem.ItemID;
	    	            arrayOfValuesCurrent[6] = String.valueOf(alItem.ContactID);
	    	            arrayOfValuesCurrent[7] = alItem.OrgAndTitle;
	    	            arrayOfValuesCurrent[9] = alItem.CallDate;
	    	            arrayOfValuesCurrent[8] = alItem.CallType;
	    	            arrayOfValuesCurrent[10] = alItem.CallDuration;
	    	            arrayOfValuesCurrent[11] = "-1";
	    	            arrayOfValuesCurrent[12] = "-1";
	    	            arrayOfValuesCurrent[13] = "-1";
	    	            // calllog_repeats takes the entry's numRepeatsGroup, and calllog_array_idx
	    	            // its index in alHistory.
	    	            arrayOfValuesCurrent[14] = String.valueOf(alItem.numRepeatsGroup);
	    	            arrayOfValuesCurrent[15] = String.valueOf(iIdx);

	    				// SIM column. When min and max ids are equal, it is 0. With names enabled,
	    				// the SIM id is made 1-based from iMinSimID when the range spans at most
	    				// 50; for example, min 2, max 3 and SIM 3 give "2", while a wider range
	    				// gives 0. Without names, only the two extreme ids map to 1 and 2, and
	    				// anything else gives 0.
	    				if (iMinSimID != iMaxSimID) {
	    					if (bUseNamesSIMInHistoryValue) {
	    						if (iMaxSimID-iMinSimID <= 50) {
	    							arrayOfValuesCurrent[16] = String.valueOf(alItem.iSIMID-iMinSimID+1);
	    						} else {
	    							arrayOfValuesCurrent[16] = "0";
	    						}
	    					} else {
	    						if (alItem.iSIMID==iMinSimID) {
	    							arrayOfValuesCurrent[16] = "1";
	    						} else if (alItem.iSIMID==iMaxSimID) {
	    							arrayOfValuesCurrent[16] = "2";
	    						} else {
	    							arrayOfValuesCurrent[16] = "0";
	    						}
	    					}
	    				} else {
	    					arrayOfValuesCurrent[16] = "0";
	    				}

	    				// prevdate starts at 0, so the first kept row opens a section unless its
	    				// aligned date is 0. Rows must arrive grouped by date to get one header
	    				// per day.
	    				nextdate = alItem.CalllogDateAligned;
	    	            if (nextdate != prevdate) {
	    	            	prevdate = nextdate;
	    	            	// The section title is the day in "dd MMM, E" form, and the section
	    	            	// starts at the current cursor position.
	    	            	alCalllogItemListSections.add(new CallogDateSectionsInfo(
    								DateFormat.format("dd MMM, E", nextdate).toString(), iCursorPos));
	    	            }
	    	            localMatrixCursor.addRow(arrayOfValuesCurrent);
	    	            iCursorPos++;
	                   }
	            }
	            
        	}
        }
        Log.w(TAG, "MakeCalllogListCursor - End");
        return localMatrixCursor;
	}
	//-------------------------------------------------------------------------------------
	//			Call log item ids of the current contact or number, comma separated
	//-------------------------------------------------------------------------------------
	public String GetCalllogItemsCollapsedAll()
	{
		// Collects the ItemIDs of all history entries for this contact, or without a contact those
		// whose number equals sItemNumber, as a comma-terminated list such as "12,15,". The number
		// is used only when it can be added; otherwise sItemNumber stays empty. An empty history
		// returns "," and no match returns "", and the caller treats both as nothing to delete.
		long iItemContactID = iContactDetailsContactID;
		String sItemNumber = "";
		if (bNumberCanAdded) {
			sItemNumber = sDetailsItemPhoneNumber;
		}

		int nItems = ContactAccessor.alHistory.size();
		String asResult = "";
		if (nItems > 0) {
			for (int iIdx=0; iIdx<nItems; iIdx++) {
				BaseListItemClass alItem = ContactAccessor.alHistory.get(iIdx);
				// Match rule: with a contact, rows with that contact id; without one, rows whose
				// PhoneNumber equals sItemNumber.
				if (iItemContactID != -1 ? alItem.ContactID == iItemContactID : 
						sItemNumber.equals(alItem.PhoneNumber)) {
		            asResult = asResult + alItem.ItemID + ",";
				}
			}
		} else {
			asResult = ",";
		}
		return asResult;
	}
	//-------------------------------------------------------------------------------------
	//			Back CalllogItems Matrix Creation - ALL Items
	//-------------------------------------------------------------------------------------
	public Cursor MakeCalllogListCursorAll(int iTopItemIdx) {
        // Builds the full call list for the header's contact or number by scanning all of
        // alHistory, with the same match rule as GetCalllogItemsCollapsedAll. The cursor position
        // of the opening entry is saved in iCalllogTopIdxScrollItemOffset for scrolling; if that
        // entry is not kept, the offset stays 0. Columns, SIM numbering and date sections follow
        // MakeCalllogListCursor.
        int iCursorPos = 0;
        int iCalllogTopIdxScrollItemOffset = 0;
        ArrayList<CallogDateSectionsInfo> alCalllogItemListSections = new ArrayList<CallogDateSectionsInfo>();
        MatrixCursor localMatrixCursor = new MatrixCursor(CALLLOG_DETAILS_MATRIX_PROJECTION);
		long iItemContactID = iContactDetailsContactID;
		String sItemNumber = "";
		if (bNumberCanAdded) {
			sItemNumber = sDetailsItemPhoneNumber;
		}

        String[] arrayOfValuesCurrent = new String[CALLLOG_DETAILS_MATRIX_PROJECTION.length];
        Log.w(TAG, "MakeCalllogItemListCursor - Start");
        //------------------------------------------------------------------------------
	    int nItems = ContactAccessor.alHistory.size();
        if (nItems > 0) {
    		long prevdate, nextdate;
    		prevdate = 0;
            for (int iIdx=0; iIdx<nItems; iIdx++) {
                   BaseListItemClass alItem = ContactAccessor.alHistory.get(iIdx);
    	            if (iItemContactID != -1 ? alItem.ContactID == iItemContactID : 
    	            		sItemNumber.equals(alItem.PhoneNumber)) {
    	            	// For example, if entries 3, 8 and 10 match and the screen opened on entry
    	            	// 8, the offset becomes 1.
    	            	if (iIdx == iTopItemIdx) {
    	            		iCalllogTopIdxScrollItemOffset = iCursorPos;
    	            	}
    	            	arrayOfValuesCurrent[1] = alItem.Name;
    	            	arrayOfValuesCurrent[2] = alItem.PhoneNumber;
    	            	arrayOfValuesCurrent[3] = alItem.PhoneType;
    	            	arrayOfValuesCurrent[4] = alItem.PhoneLabel;
    	            	arrayOfValuesCurrent[5] = alItem.PhotoID;
    	            	arrayOfValuesCurrent[0] = alItem.ItemID;
    	            	arrayOfValuesCurrent[6] = String.valueOf(alItem.ContactID);
    	            	arrayOfValuesCurrent[7] = alItem.OrgAndTitle;
    	            	arrayOfValuesCurrent[9] = alItem.CallDate;
    	            	arrayOfValuesCurrent[8] = alItem.CallType;
    	            	arrayOfValuesCurrent[10] = alItem.CallDuration;
    	            	arrayOfValuesCurrent[11] = "-1";
    	            	arrayOfValuesCurrent[12] = "-1";
    	            	arrayOfValuesCurrent[13] = "-1";
    	            	arrayOfValuesCurrent[14] = String.valueOf(alItem.numRepeatsGroup);
    	            	arrayOfValuesCurrent[15] = String.valueOf(iIdx);

        				if (iMinSimID != iMaxSimID) {
        					if (bUseNamesSIMInHistoryValue) {
        						if (iMaxSimID-iMinSimID <= 50) {
        							arrayOfValuesCurrent[16] = String.valueOf(alItem.iSIMID-iMinSimID+1);
        						} else {
        							arrayOfValuesCurrent[16] = "0";
        						}
        					} else {
        						if (alItem.iSIMID==iMinSimID) {
        							arrayOfValuesCurrent[16] = "1";
        						} else if (alItem.iSIMID==iMaxSimID) {
        							arrayOfValuesCurrent[16] = "2";
        						} else {
        							arrayOfValuesCurrent[16] = "0";
        						}
        					}
        				} else {
        					arrayOfValuesCurrent[16] = "0";
        				}

	    				nextdate = alItem.CalllogDateAligned;
	    	            if (nextdate != prevdate) {
	    	            	prevdate = nextdate;
	    	            	alCalllogItemListSections.add(new CallogDateSectionsInfo(
								DateFormat.format("dd MMM, E", nextdate).toString(), iCursorPos));
	    	            }
	    	            localMatrixCursor.addRow(arrayOfValuesCurrent);
	    	            iCursorPos++;
    	            }
            }
        }
        Log.w(TAG, "MakeCalllogItemListCursor - End");
        alCalllogBuiltSections = alCalllogItemListSections;
        iCalllogBuiltScrollOffset = iCalllogTopIdxScrollItemOffset;
        return localMatrixCursor;
	}
	//-------------------------------------------------------------------------------------
	//			Back ContactItems Matrix Creation
	//-------------------------------------------------------------------------------------
	public Cursor MakeContactListCursor() {
		// Builds the contact data list kind by kind: phones, e-mails, IM, addresses,
		// organizations, groups, websites, events and note. Each kind that has rows adds a section
		// at the current position, and each row's _id is its position. Duplicates within a kind
		// are skipped through a HashSet of label plus data. The set is cleared between kinds, so
		// the same value under two kinds shows twice.
		int iCursorPos=0;
		HashSet<String> valuesHash = new HashSet<String>();
        	ArrayList<CallogDateSectionsInfo> alContactItemListSections = new ArrayList<CallogDateSectionsInfo>();
            MatrixCursor localMatrixCursor = new MatrixCursor(CONTACT_DETAILS_MATRIX_PROJECTION);
            String[] arrayOfValuesCurrent = new String[CONTACT_DETAILS_MATRIX_PROJECTION.length];
    	    ContentResolver cr = getContentResolver();
    	    String id = String.valueOf(iContactDetailsContactID);
    	    Cursor pCur = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone._ID },
    	    		Phone.CONTACT_ID + " = ?", new String[] { id }, null);
            if (pCur.moveToFirst()) {
            	alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_phone), iCursorPos));
            	do {
            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
            		// Phone rows act as calls and offer SMS as their subaction; data_id keeps the
            		// phone's Data row id.
            		arrayOfValuesCurrent[1] = String.valueOf(CDA_CALL);
            		arrayOfValuesCurrent[4] = String.valueOf(CDA_SMS);
            		if (!pCur.isNull(1)) {
            			// getTypeLabel returns the localized type name, or the row's own label for
            			// a custom type; a null type column shows the unknown text.
            			arrayOfValuesCurrent[2] = (String) Phone.getTypeLabel(getResources(), pCur.getInt(1), pCur.getString(2));
            		} else {
            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
            		}
            		arrayOfValuesCurrent[3] = pCur.getString(0);
            		arrayOfValuesCurrent[5] = pCur.getString(3);
		        	// Skip duplicates
		        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
		        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
        				localMatrixCursor.addRow(arrayOfValuesCurrent);
		                iCursorPos++;
		        	}
		    	   } while (pCur.moveToNext());
            	}
    	        pCur.close();
    	        valuesHash.clear();

    	        Cursor emailCur = cr.query(
        	           Email.CONTENT_URI, 
        	           new String[] { Email.DATA, Email.TYPE, Email.LABEL, Email._ID }, Email.CONTACT_ID + " = ?", 
        	           new String[] { id }, null);
    	        if (emailCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_email), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_EMAIL);
	                	arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
	            		if (!emailCur.isNull(1)) {
	            			arrayOfValuesCurrent[2] = (String) Email.getTypeLabel(getResources(), emailCur.getInt(1), emailCur.getString(2));
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	                	arrayOfValuesCurrent[3] = emailCur.getString(0);
	                	arrayOfValuesCurrent[5] = emailCur.getString(3);
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
           					localMatrixCursor.addRow(arrayOfValuesCurrent);
           					iCursorPos++;
			        	}
	        		} while (emailCur.moveToNext());
        		}
    	        emailCur.close();
    	        valuesHash.clear();

    	        String imWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
            	String[] imWhereParams = new String[]{ id, Im.CONTENT_ITEM_TYPE };
            	Cursor imCur = cr.query(Data.CONTENT_URI, 
            			new String[] { Im.DATA, Im.PROTOCOL, Im.CUSTOM_PROTOCOL, Im._ID }, imWhere, imWhereParams, null);
    	        if (imCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_im), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_IM);
	                	int imProtocol = imCur.getInt(1);
	                	// Only Skype IM rows get a call subaction; onClick then opens a skype: URI
	                	// ending in "?call".
	                	if (imProtocol == Im.PROTOCOL_SKYPE) {
	                		arrayOfValuesCurrent[4] = String.valueOf(CDA_CALL);
	                	}  else {
	                		arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
	                	}
	            		if (!imCur.isNull(1)) {
	            			arrayOfValuesCurrent[2] = (String) Im.getProtocolLabel(getResources(), imProtocol, imCur.getString(2));
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	                	arrayOfValuesCurrent[3] = imCur.getString(0);
	                	// For IM rows, data_id holds the protocol code rather than the row id.
	                	// onItemClick and onClick parse it with Integer.valueOf to pick the URI
	                	// form.
	                	arrayOfValuesCurrent[5] = imCur.getString(1);
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
        					localMatrixCursor.addRow(arrayOfValuesCurrent);
		                        iCursorPos++;
			        	}
	        		} while (imCur.moveToNext());
        		}
    	        imCur.close();
    	        valuesHash.clear();

    	        String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        	String[] addrWhereParams = new String[]{ id, StructuredPostal.CONTENT_ITEM_TYPE };
    	        Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
    	        		new String[] { StructuredPostal.POSTCODE, StructuredPostal.TYPE, StructuredPostal.LABEL, StructuredPostal.COUNTRY, StructuredPostal.REGION, StructuredPostal.CITY, StructuredPostal.STREET, StructuredPostal.NEIGHBORHOOD, StructuredPostal.POBOX, StructuredPostal._ID }, 
    	        		addrWhere, addrWhereParams, null);
    	        if (addrCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_postal_address), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_ADDRESS);
                	arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
	            		if (!addrCur.isNull(1)) {
	            			arrayOfValuesCurrent[2] = (String) StructuredPostal.getTypeLabel(getResources(), addrCur.getInt(1), addrCur.getString(2));
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	            		String str, stmp;
	            		// The address text is the postcode followed by the non-empty parts among
	            		// country, region, city, street, neighborhood and P.O. box, in that order,
	            		// joined with ", ". With an empty postcode, the first non-empty part
	            		// starts the text. Postcode "P", empty country and region, and city "C"
	            		// give "P, C".
	            		stmp = addrCur.getString(0);//POSTCODE
	            		str = (stmp == null ? "" : stmp);
	            		for (int ii=3; ii<=8; ii++) {//COUNTRY, REGION, CITY, STREET, NEIGHBORHOOD, POBOX
	            			stmp = addrCur.getString(ii);
	            			if (stmp == null) {
	            				stmp = "";
	            			}
	            			if (str.length() > 0) {
	            				if (stmp.length() > 0) {
	            					str = str+", "+stmp;
	            				}
	            			} else {
	            				str = stmp;
	            			}
	            		}
	                	arrayOfValuesCurrent[3] = str;
	                	arrayOfValuesCurrent[5] = addrCur.getString(9);
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
        					localMatrixCursor.addRow(arrayOfValuesCurrent);
        					iCursorPos++;
			        	}
	        		} while (addrCur.moveToNext());
        		}
    	        addrCur.close();
    	        valuesHash.clear();

    	        
    	        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        	String[] orgWhereParams = new String[]{ id, Organization.CONTENT_ITEM_TYPE };
    	        Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, 
    	        		new String[] { Organization.COMPANY, Organization.TYPE, Organization.LABEL, Organization.TITLE, Organization._ID }, 
    	        		orgWhere, orgWhereParams, null);
    	        if (orgCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_organization), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_ORGANIZATION);
                	arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
	            		if (!orgCur.isNull(1)) {
	            			arrayOfValuesCurrent[2] = (String) Organization.getTypeLabel(getResources(), orgCur.getInt(1), orgCur.getString(2));
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	            		String str, cmp, title;
	            		// Company and title are joined as "Company, Title". Either one alone is
	            		// shown as it is, and both missing give an empty string.
	            		cmp = orgCur.getString(0);
	            		title = orgCur.getString(3);
	            		str = (cmp == null ? "" : cmp);
	            		str = (title == null || title.length() == 0 ? str : (str.length() > 0 ? str+", "+title  : title));
	                	arrayOfValuesCurrent[3] = str;
	                	arrayOfValuesCurrent[5] = orgCur.getString(4);
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
        					localMatrixCursor.addRow(arrayOfValuesCurrent);
        					iCursorPos++;
			        	}
	        		} while (orgCur.moveToNext());
        		}
    	        orgCur.close();
    	        valuesHash.clear();

    	        //*****************************************************************
    	        Cursor c = cr.query(RawContacts.CONTENT_URI, new String[]{ RawContacts._ID }, 
    	        		RawContacts.CONTACT_ID+" = "+ id, null, null);
    	        // Group titles are found in three steps. The raw contact ids build an OR selection
    	        // over membership rows. The membership rows' data1 values build an OR over group
    	        // _ids. Finally, the titles of groups not marked deleted are joined with ", " into
    	        // one row. substring(4) removes the leading " OR ", and substring(2) removes the
    	        // leading ", ".
    	        String strWhereGroup = "", strWhereGroupsIDs = "", sGroupTitles = "";
    	        if (c.moveToFirst()) {
    	        	do {
    	        		strWhereGroup += " OR raw_contact_id="+c.getString(0);
    	        	} while (c.moveToNext());
    	        	strWhereGroup = strWhereGroup.substring(4);
    	        	strWhereGroup = "("+strWhereGroup+") AND mimetype='vnd.android.cursor.item/group_membership'";
    	        }
    	        c.close();

    	        if (strWhereGroup.length() > 0) {
    	        	c = getContentResolver().query(Data.CONTENT_URI, new String[]{ Data.DATA1 }, strWhereGroup, null, "data1");
    	        	if (c.moveToFirst()) {
    	        		do {
    	        			strWhereGroupsIDs += " OR _id="+c.getString(0);
    	        		} while (c.moveToNext());
    	        		strWhereGroupsIDs = strWhereGroupsIDs.substring(4);
    	        		strWhereGroupsIDs = "("+strWhereGroupsIDs+") AND ";
    	        	}
    	        	c.close();
    	        	if (strWhereGroupsIDs.length() > 0) {
    	        		c = getContentResolver().query(Groups.CONTENT_URI, new String[]{ Groups.TITLE }, 
    	        				strWhereGroupsIDs+Groups.DELETED+"=0", null, null);
    	        		if (c.moveToFirst()) {
    	        			do {
    	        				sGroupTitles += ", "+c.getString(0);
    	        			} while (c.moveToNext());
    	        			sGroupTitles = sGroupTitles.substring(2);
    	        			alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_groups), iCursorPos));
    	        			arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
    	        			// The single groups row carries CDA_GROUP, so tapping it opens the
    	        			// same groups dialog as the menu item.
    	        			arrayOfValuesCurrent[1] = String.valueOf(CDA_GROUP);
                        arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
    	        			arrayOfValuesCurrent[2] = "Groups";
    	        			arrayOfValuesCurrent[3] = sGroupTitles;
    	        			arrayOfValuesCurrent[5] = "";
    	        			localMatrixCursor.addRow(arrayOfValuesCurrent);
    	        			iCursorPos++;
    	        		}
    	        		c.close();
    	        	}
    	        }
    	        
    	        
    	        //****************************************************************
    	        
    	        String wsWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
            	String[] wsWhereParams = new String[]{ id, Website.CONTENT_ITEM_TYPE };
    	        Cursor wsCur = cr.query(Data.CONTENT_URI, 
    	        		new String[] { Website.URL, Website.TYPE, Website.LABEL }, 
    	        		wsWhere, wsWhereParams, null);
    	        if (wsCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_website), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_WEBSITE);
                        arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
	            		if (!wsCur.isNull(1)) {
	            			// Website types map to local strings. An unknown code keeps "Unknown",
	            			// and a custom type with a null label falls back to the unknown
	            			// resource text.
	            			String sType = "Unknown";
	            			switch (wsCur.getInt(1)) {
	            				case Website.TYPE_CUSTOM :
	            					sType = wsCur.getString(2);
	            					break;
	            				case Website.TYPE_HOMEPAGE :
	            					sType = getResources().getString(R.string.contact_details_website_homepage);
	            					break;
	            				case Website.TYPE_BLOG :
	            					sType = getResources().getString(R.string.contact_details_website_blog);
	            					break;
	            				case Website.TYPE_PROFILE :
	            					sType = getResources().getString(R.string.contact_details_website_profile);
	            					break;
	            				case Website.TYPE_HOME :
	            					sType = getResources().getString(R.string.contact_details_website_home);
	            					break;
	            				case Website.TYPE_WORK :
	            					sType = getResources().getString(R.string.contact_details_website_work);
	            					break;
	            				case Website.TYPE_FTP :
	            					sType = getResources().getString(R.string.contact_details_website_ftp);
	            					break;
	            				case Website.TYPE_OTHER :
	            					sType = getResources().getString(R.string.contact_details_website_other);
	            					break;
	            			}
	            			if (sType == null) {
	            				sType = getResources().getString(R.string.contact_details_unknown);
	            			}
	            			arrayOfValuesCurrent[2] = sType;
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	                	arrayOfValuesCurrent[3] = wsCur.getString(0);
	                	arrayOfValuesCurrent[5] = "";
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
        					localMatrixCursor.addRow(arrayOfValuesCurrent);
        					iCursorPos++;
			        	}
	        		} while (wsCur.moveToNext());
        		}
    	        wsCur.close();
    	        valuesHash.clear();

    	        String eventWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
            	String[] eventWhereParams = new String[]{ id, Event.CONTENT_ITEM_TYPE };
    	        Cursor eventCur = cr.query(Data.CONTENT_URI, 
    	        		new String[] { Event.START_DATE, Event.TYPE, Event.LABEL, Event._ID }, 
    	        		eventWhere, eventWhereParams, null);
    	        if (eventCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_events), iCursorPos));
	    	        do {
	            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
	                	arrayOfValuesCurrent[1] = String.valueOf(CDA_EVENT);
                	// Event rows carry a delete subaction, and data_id holds their Data row id,
                	// which both the delete and the edit paths use.
                	arrayOfValuesCurrent[4] = String.valueOf(CDA_DELETE);
	            		if (!eventCur.isNull(1)) {
	            			String sType = "Unknown";
	            			switch (eventCur.getInt(1)) {
	            				case Event.TYPE_CUSTOM :
	            					sType = eventCur.getString(2);
	            					break;
	            				case Event.TYPE_ANNIVERSARY :
	            					sType = getResources().getString(R.string.contact_details_events_anniversary);
	            					break;
	            				case Event.TYPE_OTHER :
	            					sType = getResources().getString(R.string.contact_details_events_other);
	            					break;
	            				case Event.TYPE_BIRTHDAY :
	            					sType = getResources().getString(R.string.contact_details_events_birthday);
	            					break;
	            			}
	            			if (sType == null) {
	            				sType = getResources().getString(R.string.contact_details_unknown);
	            			}
	            			arrayOfValuesCurrent[2] = sType;
	            		} else {
	            			arrayOfValuesCurrent[2] = getResources().getString(R.string.contact_details_unknown);
	            		}
	                	arrayOfValuesCurrent[3] = eventCur.getString(0);
	                	arrayOfValuesCurrent[5] = eventCur.getString(3);
			        	// Skip duplicates
			        	if (!valuesHash.contains(arrayOfValuesCurrent[3])) {
			        		valuesHash.add(arrayOfValuesCurrent[3]);
				        	if (!valuesHash.contains(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3])) {
				        		valuesHash.add(arrayOfValuesCurrent[2]+arrayOfValuesCurrent[3]);
		        				localMatrixCursor.addRow(arrayOfValuesCurrent);
		        				iCursorPos++;
				        	}
			        	}
	        		} while (eventCur.moveToNext());
        		}
    	        eventCur.close();
    	        valuesHash.clear();

    	        String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            	String[] noteWhereParams = new String[]{ id, Note.CONTENT_ITEM_TYPE };
    	        Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, 
    	        		new String[] { Note.NOTE }, 
    	        		noteWhere, noteWhereParams, null);
    	        // Only the first note row is read, and a row is added only when its text is not
    	        // empty.
    	        if (noteCur.moveToFirst()) {
	        		alContactItemListSections.add(new CallogDateSectionsInfo(getResources().getString(R.string.contact_details_note), iCursorPos));
            		arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
                	arrayOfValuesCurrent[1] = String.valueOf(CDA_NOTE);
                	arrayOfValuesCurrent[4] = String.valueOf(CDA_NONE);
            		arrayOfValuesCurrent[2] = "Note";
                	arrayOfValuesCurrent[3] = noteCur.getString(0);
                	if (arrayOfValuesCurrent[3] != null && arrayOfValuesCurrent[3].length() > 0) {
                		arrayOfValuesCurrent[5] = "";
   						localMatrixCursor.addRow(arrayOfValuesCurrent);
		                        iCursorPos++;
		        	}
        		}
    	        noteCur.close();
	       alContactBuiltSections = alContactItemListSections;
	       return localMatrixCursor;
	}
	//-------------------------------------------------------------------------------------
	//			Back Task - ALL ContactItems Creation
	//-------------------------------------------------------------------------------------
	class LoadContactItemListTask extends AsyncTask<Void, Void, Cursor>
	{
	    private ArrayList<CallogDateSectionsInfo> mSections;
	    /**
	     * Runs on the UI thread after MakeContactListCursor has finished, and swaps the new cursor
	     * into the contact adapter.
	     */
	    @Override
	    protected void onPostExecute(Cursor result)
	    {
	        alContactItemListSections = mSections;
	        SetContactDetailsListCursor(result);
	    }
	    /**
	     * Runs MakeContactListCursor on a worker thread; it queries the provider and builds new
	     * sections, which are installed with the cursor.
	     */
	    @Override
	    protected Cursor doInBackground(Void... params)
	    {
	        Cursor cur = MakeContactListCursor();
	        mSections = alContactBuiltSections;
	        return cur;
	    }
	}
	//-------------------------------------------------------------------------------------
	//			Back Task - ALL CalllogItems Creation
	//-------------------------------------------------------------------------------------
	class LoadCalllogItemListTaskAll extends AsyncTask<Void, Void, Cursor>
	{
	    private ArrayList<CallogDateSectionsInfo> mSections;
	    private int mScrollOffset;
	    /**
	     * Delivers the full call list cursor to the adapter on the UI thread.
	     */
	    @Override
	    protected void onPostExecute(Cursor result)
	    {
	        alCalllogItemListSections = mSections;
	        iCalllogTopIdxScrollItemOffset = mScrollOffset;
	        SetCalllogDetailsListCursor(result);
	    }
	    /**
	     * Builds the call list for the header's contact or number; iCalllogDetailsArrayIdx is
	     * passed so the builder can find the scroll offset.
	     */
	    @Override
	    protected Cursor doInBackground(Void... params)
	    {
	        Cursor cur = MakeCalllogListCursorAll(iCalllogDetailsArrayIdx);
	        mSections = alCalllogBuiltSections;
	        mScrollOffset = iCalllogBuiltScrollOffset;
	        return cur;
	    }
	}
	//-------------------------------------------------------------------------------------
	//			Back Task - CalllogItems Creation
	//-------------------------------------------------------------------------------------
	class LoadCalllogItemListTask extends AsyncTask<Void, Void, Cursor>
	{
	    /**
	     * Same delivery as LoadCalllogItemListTaskAll, for the group-only list.
	     */
	    @Override
	    protected void onPostExecute(Cursor result)
	    {
	        SetCalllogDetailsListCursor(result);
	    }
	    /**
	     * Builds the call list limited to the opening entry's group.
	     */
	    @Override
	    protected Cursor doInBackground(Void... params)
	    {
	        return MakeCalllogListCursor(iCalllogDetailsArrayIdx);
	    }
	}
	//-------------------------------------------------------------------------------------
	//			Show ListView
	//-------------------------------------------------------------------------------------
	private void SetCalllogDetailsListCursor(Cursor cur) 
	{
	    // Installs a newly built call cursor. onCreate creates the adapter before any task starts,
	    // so on these paths the branch that replaces the cursor runs. The old cursor is
	    // deactivated first; the NullPointerException is caught for the first load, when the
	    // adapter has no cursor yet. changeCursor then closes the old cursor, and the list scrolls
	    // to the opening entry.
	    if (cur != null) {
	        if (cur.getCount() == 0) {
	        }
	        if (myCalllogDetailsListAdapter == null) {
	            startManagingCursor(cur);
	            // startManagingCursor ties this cursor to the activity's lifecycle.
	            myCalllogDetailsListAdapter = new CalllogDetailsListAdapterClass(this, cur);
	        } else {
	        	try {
					myCalllogDetailsListAdapter.getCursor().deactivate();
				} catch (NullPointerException ex) {
				}
	                myCalllogDetailsListAdapter.changeCursor(cur);
	        }
	        myCalllogDetailsListView.invalidate();
        	myCalllogDetailsListView.setSelection(iCalllogTopIdxScrollItemOffset);
        	
		// Posted so the footer is measured after the list has laid out its new rows.
		myCalllogDetailsListView.post(new Runnable() {
	        @Override
	        public void run() {
	        	myCalllogDetailsListView_SetFooterHeight();
	        }
	    });

	    }
	}
	private void SetContactDetailsListCursor(Cursor cur) 
	{
	    // Same installation for the contact list, which scrolls to its top after every load.
	    if (cur != null) {
	        if (cur.getCount() == 0) {
	        }
	        if (myContactDetailsListAdapter == null) {
	            startManagingCursor(cur);
	            myContactDetailsListAdapter = new ContactDetailsListAdapterClass(this, cur);
	        } else {
	        	try {
					myContactDetailsListAdapter.getCursor().deactivate();
				} catch (NullPointerException ex) {
				}
	                myContactDetailsListAdapter.changeCursor(cur);
	        }
	        myContactDetailsListView.invalidate();
        	myContactDetailsListView.setSelection(0);
		myContactDetailsListView.post(new Runnable() {
	        @Override
	        public void run() {
	        	myContactDetailsListView_SetFooterHeight();
	        }
	    });

	    }
	}

	//-------------------------------------------------------------------------------------
	//			Main ListView Adapter Class
	//-------------------------------------------------------------------------------------
	private class CalllogDetailsListAdapterClass extends ResourceCursorAdapter implements SectionIndexer
	{
		/**
		 * Column indexes into CALLLOG_DETAILS_MATRIX_PROJECTION; they must follow its order.
		 */
		final int ITEM_ID_INDEX = 0;
		final int DISPLAY_NAME_INDEX = 1;
		final int PHONE_NUMBER_INDEX = 2;
		final int PHONE_TYPE_INDEX = 3;
		final int PHONE_LABEL_INDEX = 4;
		final int PHOTO_ID_INDEX = 5;
		final int CONTACT_ID_INDEX = 6;
		final int ORG_TITLE_INDEX = 7;
		final int CALLLOG_ID_TYPE = 8;
		final int CALLLOG_ID_DATE = 9;
		final int CALLLOG_ID_DURATION = 10;
		final int MATCH_NAME_INDEX = 11;
		final int MATCH_NUMBERINDEX = 12;
		final int MATCH_ORGTITLE_INDEX = 13;
		final int CALLLOG_ID_REPEATS = 14;
		final int CALLLOG_SIMID = 16;
		/**
		 * Call-type icons are loaded once per adapter instead of once per row.
		 */
		private Drawable mDrawableIncoming, mDrawableOutgoing, mDrawableMissed;
		private Drawable mDrawableIncoming1, mDrawableOutgoing1, mDrawableMissed1;
		private Drawable mDrawableIncoming2, mDrawableOutgoing2, mDrawableMissed2;
		/**
		 * autoRequery is false because the cursor is a MatrixCursor rebuilt by the tasks, not a
		 * live query.
		 */
		public CalllogDetailsListAdapterClass(Context context, Cursor cur) {
			super(context, R.layout.calllog_details_list_item, cur, false);
			mDrawableIncoming =  getResources().getDrawable(R.drawable.type_calllog_incoming);
			mDrawableOutgoing =  getResources().getDrawable(R.drawable.type_calllog_outgoing);
			mDrawableMissed =  getResources().getDrawable(R.drawable.type_calllog_missed);
			mDrawableIncoming1 =  getResources().getDrawable(R.drawable.type_calllog_incoming1);
			mDrawableOutgoing1 =  getResources().getDrawable(R.drawable.type_calllog_outgoing1);
			mDrawableMissed1 = getResources().getDrawable(R.drawable.type_calllog_missed1);
			mDrawableIncoming2 =  getResources().getDrawable(R.drawable.type_calllog_incoming2);
			mDrawableOutgoing2 =  getResources().getDrawable(R.drawable.type_calllog_outgoing2);
			mDrawableMissed2 = getResources().getDrawable(R.drawable.type_calllog_missed2);
	    }
	
	    /**
	     * Inflates a row, applies the font settings and stores the looked-up views in a cache tag
	     * so bindView avoids findViewById. The SMS button gets this activity as its click listener
	     * and the call list's swipe detector, so a swipe that starts on the button still counts.
	     */
	    @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    	final View view = super.newView(context, cursor, parent);
			final CalllogDetailsListItemCache cache = new CalllogDetailsListItemCache();
	        cache.header = view.findViewById(R.id.header);
	        cache.headerText = (TextView) view.findViewById(R.id.header_text);
			setTextViewFontAttributes(cache.headerText, font_details_section_name_change_default, font_details_section_name_font_size, font_details_section_name_font_typeface, font_details_section_name_word_wrap);
	        cache.btnCallType = (ImageView) view.findViewById(R.id.calllog_type_icon);
			cache.viewTimeDuration = (TextView) view.findViewById(R.id.cld_time_duration);
			setTextViewFontAttributes(cache.viewTimeDuration, font_details_header_name_change_default, font_details_header_name_font_size, font_details_header_name_font_typeface, font_details_header_name_word_wrap);
	        cache.viewNumber = (TextView) view.findViewById(R.id.cld_number);
			setTextViewFontAttributes(cache.viewNumber, font_details_text_name_change_default, font_details_text_name_font_size, font_details_text_name_font_typeface, font_details_text_name_word_wrap);
	        cache.viewNumberLabel = (TextView) view.findViewById(R.id.cld_number_label);
			setTextViewFontAttributes(cache.viewNumberLabel, font_details_smalltext_name_change_default, font_details_smalltext_name_font_size, font_details_smalltext_name_font_typeface, font_details_smalltext_name_word_wrap);
	        cache.btnSMS = (ImageButton) view.findViewById(R.id.sms_button);
			// A custom width in dp is converted to pixels with the screen density; for example, 56
			// dp at density 2.0 gives 112 px.
			if (listview_details_right_button_width != 48) {
				int newWidth = (int)(listview_details_right_button_width * MainActivity.metricsDensity);
				cache.btnSMS.setLayoutParams(new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			cache.calllogDualSIMName = (TextView) view.findViewById(R.id.calllog_dualsim_text);
			if (cache.btnSMS != null) {
				cache.btnSMS.setOnClickListener(CalllogDetails.this);
				cache.btnSMS.setOnTouchListener(onLVItemTouchListenerCalllog);
			}

	        view.setTag(cache);
	        return view;
	    }
	
	    /**
	     * Fills a call row. Named entries show the number with its type label, and unnamed ones
	     * show just the number. For an empty number, "-1" or "-2", the number is hidden and the
	     * SMS button made invisible, which also blocks tap-to-dial in onItemClick.
	     */
	    @Override
		public void bindView(View view, Context context, Cursor cursor) {
	    	final CalllogDetailsListItemCache cache = (CalllogDetailsListItemCache) view.getTag();
			String name = cursor.getString(DISPLAY_NAME_INDEX);
			String number = cursor.getString(PHONE_NUMBER_INDEX);
			// The button's tag holds the raw number; onClick, onItemClick and onItemLongClick read
			// it from here.
			cache.btnSMS.setTag(number);
			// Views are recycled, so visibility and icon are reset on every bind before the cases
			// below may hide the button again.
			cache.btnSMS.setVisibility(View.VISIBLE);
			cache.btnSMS.setImageDrawable(myApplication.themeDrawables.ic_textsms_grey_48dp);
			cache.id = cursor.getString(ITEM_ID_INDEX);
			cache.contactid = cursor.getString(CONTACT_ID_INDEX);
			if (!TextUtils.isEmpty(name)) {
				if (!cursor.isNull(PHONE_TYPE_INDEX)) {
					cache.viewNumberLabel.setVisibility(View.VISIBLE);
					int type = cursor.getInt(PHONE_TYPE_INDEX);
					String label = cursor.getString(PHONE_LABEL_INDEX);
					cache.viewNumberLabel.setText(Phone.getTypeLabel(context.getResources(), type, label));
				} else {
					cache.viewNumberLabel.setVisibility(View.GONE);
				}
				cache.viewNumber.setText(number, TextView.BufferType.SPANNABLE);
				cache.viewNumber.setVisibility(View.VISIBLE);
			} else {
				cache.viewNumberLabel.setVisibility(View.GONE);
				cache.viewNumber.setVisibility(View.GONE);
				if (TextUtils.isEmpty(number)) {
				    String s = MainActivity.UNKNOWN_NUMBER_NAME;
					cache.btnSMS.setVisibility(View.INVISIBLE);
				} else {
					if (number.equals("-1")) {
						String s = MainActivity.UNKNOWN_NUMBER_NAME;
						cache.btnSMS.setVisibility(View.INVISIBLE);
					} else if (number.equals("-2")) {
						String s = MainActivity.PRIVATE_NUMBER_NAME;
						cache.btnSMS.setVisibility(View.INVISIBLE);
					} else {
						cache.viewNumber.setText(number, TextView.BufferType.SPANNABLE);
						cache.viewNumber.setVisibility(View.VISIBLE);
					}
				}
	       }

			int type = cursor.getInt(CALLLOG_ID_TYPE);
			long date = cursor.getLong(CALLLOG_ID_DATE);
			// Shows the call time followed by the duration in minutes and seconds: 125 s gives
			// "(2:05)" and 59 s gives "(0:59)". A duration of exactly 300:00 shows " (HBC)"
			// instead.
			String strDuration = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
			int isimidnum = cursor.getInt(CALLLOG_SIMID);
			long duration = cursor.getLong(CALLLOG_ID_DURATION);
			long minutes, seconds;
			if (duration >= 60)
			{
				minutes = duration / 60;
				seconds = duration - 60*minutes;
			} else {
				minutes = 0;
				seconds = duration;
			}
			if (minutes==300 && seconds==0) {
				strDuration = strDuration+" (HBC)";
			} else {
    	            	strDuration = strDuration+" ("+String.format("%d:%02d", minutes, seconds)+")"; // m:s
			}
			cache.viewTimeDuration.setText(strDuration);
			// SIM numbers 1..50 show a badge, and 0 or any other value hides it. The call-type
			// icon is chosen the same way in both branches.
			if (isimidnum >= 1 && isimidnum <= 50) {
				cache.calllogDualSIMName.setVisibility(View.VISIBLE);
				switch (type) {
					case Calls.INCOMING_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableIncoming);
						break;
					case Calls.OUTGOING_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableOutgoing);
						break;
					case Calls.MISSED_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableMissed);
						break;
				}
				// The slot name and background come from MainActivity arrays indexed by SIM number
				// minus 1. sSIMSlotsBGValues selects which background drawable each slot uses.
				cache.calllogDualSIMName.setText(MainActivity.sSIMSlotsNames[isimidnum-1]);
				cache.calllogDualSIMName.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[MainActivity.sSIMSlotsBGValues[isimidnum-1]]);
			} else {
				cache.calllogDualSIMName.setVisibility(View.GONE);
				switch (type) {
					case Calls.INCOMING_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableIncoming);
						break;
					case Calls.OUTGOING_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableOutgoing);
						break;
					case Calls.MISSED_TYPE:
						cache.btnCallType.setImageDrawable(mDrawableMissed);
						break;
				}
			}
	    }

		/**
		 * Binds the row through the base class, then decides whether this row carries a section
		 * header.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			bindSectionHeader(v, position);
			return v;
		}

		/**
		 * Shows the header only on the first row of a section, with that section's title. Rows
		 * inside a section, and sections with an empty title, hide it.
		 */
		private void bindSectionHeader(View view, int position) {
	    	final CalllogDetailsListItemCache cache = (CalllogDetailsListItemCache) view.getTag();
	        if (cache.header != null) {
		            int section = getSectionForPosition(position);
		            if (getPositionForSection(section) == position) {
		                String title = (String)(alCalllogItemListSections.get(section).DATE);
		                if (!TextUtils.isEmpty(title)) {
		                    cache.headerText.setText(title);
		                    cache.header.setVisibility(View.VISIBLE);
		                } else {
		                    cache.header.setVisibility(View.GONE);
		                }
		            } else {
		                    cache.header.setVisibility(View.GONE);
		            }
	        	}
	        }

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		/**
		 * The text form of a call row is its contact name, as used by CursorAdapter's filtering
		 * support.
		 */
		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(DISPLAY_NAME_INDEX);
		}

		/**
		 * Returns the cursor position where a section starts, or -1 for an index out of range.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			int nPos = -1;
			if (sectionIndex >= 0 && sectionIndex < alCalllogItemListSections.size()) {
				nPos = alCalllogItemListSections.get(sectionIndex).CURSORPOS;
			}
			return nPos;
		}

		/**
		 * Finds the last section whose start is at or before the position, narrowing [start, end)
		 * with a pivot a quarter of the way into the range. For starts 0, 3, 7 and position 5:
		 * pivots 0 and 1 move start to 2, then pivot 2 (start 7) moves end to 2, and section 1 is
		 * returned. With no sections it returns -1, and bindSectionHeader then hides the header.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int start = 0;
			int end = alCalllogItemListSections.size();
			while (start != end) {
				int pivot = start + (end - start) / 4;
				int value = getPositionForSection(pivot);
				if (value <= position) {
					start = pivot + 1;
				} else {
					end = pivot;
				}
			}
			return start - 1;
		}

		@Override
		public Object[] getSections() {
			return alCalllogItemListSections.toArray();
		}

	}
	/**
	 * View holder stored as each call row's tag; id and contactid record the row's call-log id and
	 * contact id.
	 */
	static final class CalllogDetailsListItemCache 
	{
	    public String id;
	    public String contactid;
	    public View header;
	    public TextView headerText;
	    public ImageView btnCallType;
	    public TextView viewTimeDuration;
	    public TextView viewNumber;
	    public TextView viewNumberLabel;
	    public ImageButton btnSMS;
	    public TextView calllogDualSIMName;
	}
	/**
	 * Adapter for the contact data list. Unlike the call adapter, it shows an action icon and an
	 * optional subaction button on each row, both chosen by the CDA codes in the cursor.
	 */
	private class ContactDetailsListAdapterClass extends ResourceCursorAdapter implements SectionIndexer
	{
		/**
		 * Icons indexed by action code from 0 to 11; bindView reads mActionsIcons[code] for both
		 * the action and the subaction.
		 */
		private Drawable[] mActionsIcons = new Drawable[12];
		public ContactDetailsListAdapterClass(Context context, Cursor cur) {
			super(context, R.layout.contact_details_list_item, cur, false);
			mActionsIcons[0] = myApplication.themeDrawables.ic_action_none_grey_48dp;
			mActionsIcons[1] = myApplication.themeDrawables.ic_call_gray_48dp;
			mActionsIcons[2] = myApplication.themeDrawables.ic_textsms_grey_48dp;
			mActionsIcons[3] = myApplication.themeDrawables.ic_email_gray_48dp;
			mActionsIcons[4] = myApplication.themeDrawables.ic_chat_gray_48dp;
			mActionsIcons[5] = myApplication.themeDrawables.ic_action_organization_grey_48dp;
			mActionsIcons[6] = myApplication.themeDrawables.ic_map_grey_48dp;
			mActionsIcons[7] = myApplication.themeDrawables.ic_action_note_grey_48dp;
			mActionsIcons[8] = myApplication.themeDrawables.ic_link_grey_48dp;
			mActionsIcons[9] = myApplication.themeDrawables.ic_group_grey_48dp;
			mActionsIcons[10] = myApplication.themeDrawables.ic_event_gray_48dp;
			mActionsIcons[11] = myApplication.themeDrawables.ic_delete_gray_48dp;
	    }
	
	    /**
	     * Same view-holder setup as the call adapter; here the subaction button shares the contact
	     * list's swipe detector.
	     */
	    @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    	final View view = super.newView(context, cursor, parent);
			final ContactDetailsListItemCache cache = new ContactDetailsListItemCache();
	        cache.header = view.findViewById(R.id.header);
	        cache.headerText = (TextView) view.findViewById(R.id.header_text);
			setTextViewFontAttributes(cache.headerText, font_details_section_name_change_default, font_details_section_name_font_size, font_details_section_name_font_typeface, font_details_section_name_word_wrap);
	        cache.Divider = view.findViewById(R.id.divider);
	        cache.viewLabel = (TextView) view.findViewById(R.id.view_label);
			setTextViewFontAttributes(cache.viewLabel, font_details_header_name_change_default, font_details_header_name_font_size, font_details_header_name_font_typeface, font_details_header_name_word_wrap);
	        cache.viewData = (TextView) view.findViewById(R.id.view_data);
			setTextViewFontAttributes(cache.viewData, font_details_text_name_change_default, font_details_text_name_font_size, font_details_text_name_font_typeface, font_details_text_name_word_wrap);
	        cache.btnAction = (ImageView) view.findViewById(R.id.button_action);
	        cache.btnSubaction = (ImageButton) view.findViewById(R.id.button_subaction);
			if (listview_details_right_button_width != 48) {
				int newWidth = (int)(listview_details_right_button_width * MainActivity.metricsDensity);
				cache.btnSubaction.setLayoutParams(new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			if (cache.btnSubaction != null) {
				cache.btnSubaction.setOnClickListener(CalllogDetails.this);
				cache.btnSubaction.setOnTouchListener(onLVItemTouchListenerContact);
			}

	        view.setTag(cache);
	        return view;
	    }
	
	    /**
	     * Copies the label, data and codes into the holder so the click handlers can read them
	     * from the view tag. The subaction button's tag is the holder itself, which lets onClick
	     * reach the row's data. A code of 0 hides its icon, and a subaction also shows the divider
	     * before its button.
	     */
	    @Override
		public void bindView(View view, Context context, Cursor cursor) {
	    	final ContactDetailsListItemCache cache = (ContactDetailsListItemCache) view.getTag();
           	cache.viewLabel.setText(cursor.getString(CDMP_LABEL));
           	cache.viewData.setText(cursor.getString(CDMP_DATA));
           	cache.iAction = cursor.getInt(CDMP_ACTION);
			cache.iSubAction = cursor.getInt(CDMP_SUBACTION);
			cache.btnSubaction.setTag(cache);
			cache.dataid = cursor.getString(CDMP_DATAID);
			if (cache.iAction > 0) {
				cache.btnAction.setVisibility(View.VISIBLE);
	           	cache.btnAction.setImageDrawable(mActionsIcons[cache.iAction]);
			} else {
				cache.btnAction.setVisibility(View.GONE);
			}
			if (cache.iSubAction > 0) {
				cache.Divider.setVisibility(View.VISIBLE);
				cache.btnSubaction.setVisibility(View.VISIBLE);
	           	cache.btnSubaction.setImageDrawable(mActionsIcons[cache.iSubAction]);
			} else {
				cache.Divider.setVisibility(View.GONE);
				cache.btnSubaction.setVisibility(View.GONE);
			}
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			bindSectionHeader(v, position);
			return v;
		}

		/**
		 * Same section header logic as the call adapter, reading the contact section titles.
		 */
		private void bindSectionHeader(View view, int position) {
	    	final ContactDetailsListItemCache cache = (ContactDetailsListItemCache) view.getTag();
	        if (cache.header != null) {
	            int section = getSectionForPosition(position);
	            if (getPositionForSection(section) == position) {
	                String title = (String)(alContactItemListSections.get(section).DATE);
	                if (!TextUtils.isEmpty(title)) {
	                    cache.headerText.setText(title);
	                    cache.header.setVisibility(View.VISIBLE);
	                } else {
	                    cache.header.setVisibility(View.GONE);
	                }
	            } else {
	                    cache.header.setVisibility(View.GONE);
	            }
	        }
	    }

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		/**
		 * The text form of a contact row is its label.
		 */
		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(CDMP_LABEL);
		}

		/**
		 * Start position of a contact section, or -1 when the index is out of range.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {
			int nPos = -1;
			if (sectionIndex >= 0 && sectionIndex < alContactItemListSections.size()) {
				nPos = alContactItemListSections.get(sectionIndex).CURSORPOS;
			}
			return nPos;
		}

		/**
		 * Same quarter-pivot search as the call adapter, over alContactItemListSections.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int start = 0;
			int end = alContactItemListSections.size();
			while (start != end) {
				int pivot = start + (end - start) / 4;
				int value = getPositionForSection(pivot);
				if (value <= position) {
					start = pivot + 1;
				} else {
					end = pivot;
				}
			}
			return start - 1;
		}

		@Override
		public Object[] getSections() {
			return alContactItemListSections.toArray();
		}

	}
	/**
	 * View holder for contact rows; iAction, iSubAction and dataid are copies of the cursor
	 * columns that the click handlers read.
	 */
	static final class ContactDetailsListItemCache 
	{
	    public View header;
	    public TextView headerText;
	    public View Divider;
	    public TextView viewLabel;
	    public TextView viewData;
	    public ImageView btnAction;
	    public ImageButton btnSubaction;
	    public int iAction;
	    public int iSubAction;
	    public String dataid;
	}


	//-------------------------------------------------------------------------------------
	//			LIST SWIPE/SCROLL/ITEM CONTROL Routines
	//-------------------------------------------------------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * Shows one list and hides the other. It sets the header icon: history in contact mode,
	 * otherwise person or person-add depending on bNumberCanAdded. The visible list's footer is
	 * resized in a post, after the next layout pass.
	 */
	public void SetViewScreenMode()
	{
		if (bContactDetailsMode) {
			myContactDetailsListView.setVisibility(View.VISIBLE);
			myCalllogDetailsListView.setVisibility(View.GONE);
			ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_history_white_48dp);
			myContactDetailsListView.setClickable(true);
			
		myContactDetailsListView.post(new Runnable() {
	        @Override
	        public void run() {
	        	myContactDetailsListView_SetFooterHeight();
	        }
	    });

		} else {
			myCalllogDetailsListView.setVisibility(View.VISIBLE);
			myContactDetailsListView.setVisibility(View.GONE);
			if (bNumberCanAdded) {
				ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_person_add_white_48dp);
			} else {
				ivHeaderActionIcon.setImageDrawable(myApplication.themeDrawables.ic_person_white_48dp);
			}
			myCalllogDetailsListView.setClickable(true);
			
		myCalllogDetailsListView.post(new Runnable() {
	        @Override
	        public void run() {
	        	myCalllogDetailsListView_SetFooterHeight();
	        }
	    });
		}
	}

	
	/**
	 * Dispatches taps by view id. The header and the row buttons check their swipe detectors
	 * first, so a swipe that ends on them switches lists or closes the screen instead of acting.
	 */
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.cld_contact_header: 
			{
				// A plain header tap switches lists when it can. Otherwise, for an addable number,
				// it opens the insert-or-edit contact screen without waiting for a result.
				if (CheckHeaderSwipe()) {
					if (!ChangeViewMode()) {
						if (bNumberCanAdded) {
					 	    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						    intent.putExtra("phone", sDetailsItemPhoneNumber);
						    intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
						    startActivity(intent);
						}					
					}
				}
				break;
			}
			case R.id.cls_contact_starred: 
			{
				// Same star toggle as MENU_ADD_TO_FAVORITES in DoContactAction.
				if (iContactDetailsContactID >= 0) {
				    ContentValues values = new ContentValues(1);
				    values.put(ContactsContract.Contacts.STARRED, bContactStarred ? 0 : 1);
				    getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts.CONTACT_ID+" = "+String.valueOf(iContactDetailsContactID), null);
					new LoadContactItemListTask().execute();
					bContactStarred = !bContactStarred;
					if (bContactStarred) {
						ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on));
					} else {
						ivHeaderStarredIcon.setImageDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_off));
					}
				}
				break;
			}
			case R.id.ib_calllogOptionsMenu: 
			{
				openOptionsMenu();
				break;
			}
			case R.id.ib_calllogBackward: 
			{
				finish();
				break;
			}
			case R.id.sms_button: {
				// The swipe check comes first because the SMS button shares the call list's
				// detector.
				if (CheckLVCallogSwipe()) {
					String number = (String)view.getTag();
					if (!TextUtils.isEmpty(number)) {
						// The number passes through MainActivity.FilterNumberSymbols before it
						// becomes an sms: URI.
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", MainActivity.FilterNumberSymbols(number), null));
						startActivity(smsIntent);
					}
				}
			    break;
			}
			case R.id.button_subaction:{
				if (CheckLVContactSwipe()) {
					final ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
					if (lviCache!=null) {
						// The row's data is read back from its displayed text. The subaction code
						// then picks SMS, a Skype call for IM rows, or deletion of an event's Data
						// row after confirmation.
						String sdata = (String) lviCache.viewData.getText();
						if (!TextUtils.isEmpty(sdata)) {
							if (lviCache.iSubAction == CDA_SMS) {
								Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", MainActivity.FilterNumberSymbols(sdata), null));
								startActivity(smsIntent);
							} else if (lviCache.iSubAction == CDA_CALL) {
								if (lviCache.iAction == CDA_IM) {
									// Only Skype rows reach this, since MakeContactListCursor
									// gives the call subaction to no other IM protocol.
									if (Integer.valueOf(lviCache.dataid) == Im.PROTOCOL_SKYPE) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse( "skype:"+sdata+"?call" ) );
										try { startActivity(intent); } catch (Exception e) { Log.e(TAG, "CDA_IM - Application not found", e); }
									}
				     			}
							} else if (lviCache.iSubAction == CDA_DELETE) {
								final String curItemID = lviCache.dataid;
								if (lviCache.iAction == CDA_EVENT) {
										// A confirmation dialog comes before deleting the event
										// row; its message ends with the event's date text.
										AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
										dcbuilder.setTitle(R.string.alertdialog_delete_group)
										.setMessage(getResources().getString(R.string.alertdialog_delete_group)+" "+sdata+"?")
											.setCancelable(false)
											.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													// Deletes only this Data row, then rebuilds the
													// contact list.
													getContentResolver().delete(Data.CONTENT_URI, Data._ID+" = "+curItemID, null);
													new LoadContactItemListTask().execute();
												}
											})
											.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
										AlertDialog alert = dcbuilder.create();
										alert.show();
										myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
				     			}
							}
						}
					}
				}
			    break;
			}
		}
	}
	/**
	 * Switches between the two lists when there is a contact and the call list has a row besides
	 * its footer. Returns whether it switched, so callers can fall back to another action.
	 */
	private boolean ChangeViewMode() 
	{
		boolean bResult = false;
		if (iContactDetailsContactID >= 0) {
			if (myCalllogDetailsListView.getCount() > 1) {
				bContactDetailsMode = !bContactDetailsMode;
				SetViewScreenMode();
				bResult = true;
			}
		}
		return bResult;
	}
	
	@Override
	public boolean onLongClick(View view) 
	{
		return false; 
	}
	/**
	 * Shows the event dialog. An empty sCurDate means add mode: sCurItemID is a raw contact id and
	 * OK inserts a new Event row. Otherwise sCurItemID is the event's Data row id and OK updates
	 * that row. The radio button is preselected by comparing sCurLabel with the localized names.
	 * An empty label means birthday, and an unknown label means a custom type with the label in
	 * the text field.
	 */
	public void CreateOrUpdateEvent(String sCurItemID, String sCurDate, String sCurLabel)
	{
		LayoutInflater factory = LayoutInflater.from(this);
        final View vEntryView = factory.inflate(R.layout.dialog_edit_event, null);
        final String sItemID = sCurItemID;
        final boolean bAddNewItem = (sCurDate.length() == 0);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle((bAddNewItem ? R.string.menu_new_group:R.string.menu_rename_group));
        alert.setView(vEntryView);
        
        RadioButton rb0 = (RadioButton)vEntryView.findViewById(R.id.radio0Event);
        RadioButton rb1 = (RadioButton)vEntryView.findViewById(R.id.radio1Event);
        RadioButton rb2 = (RadioButton)vEntryView.findViewById(R.id.radio2Event);
        RadioButton rb3 = (RadioButton)vEntryView.findViewById(R.id.radio3Event);
        // Only the fourth radio button, the custom type, enables the label field.
        final int radio3EventID = rb3.getId();
		rb0.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		rb0.setText(getResources().getString(R.string.contact_details_events_birthday));
		rb1.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		rb1.setText(getResources().getString(R.string.contact_details_events_anniversary));
		rb2.setText(getResources().getString(R.string.contact_details_events_other));
		rb2.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		rb3.setText(getResources().getString(R.string.contact_details_events_custom));
		rb3.setButtonDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
		
	    ((RadioGroup)vEntryView.findViewById(R.id.radioGroupEvent)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking the custom button enables the label field, and checking any other
				// button disables it.
				if (radio3EventID == checkedId) {
					 ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(true);
				} else {
					 ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(false);
				}
			}
	    });
	    ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(false);
		((EditText)vEntryView.findViewById(R.id.editTextEvent)).setText("");
		// compareTo returning 0 tests for exact equality with the localized type names, which
		// MakeContactListCursor used as the row's label.
		if (sCurLabel.length() == 0 || sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_birthday)) == 0) {
			rb0.setChecked(true);
		} else {
			if (sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_anniversary)) == 0) {
				rb1.setChecked(true);
			} else {
				if (sCurLabel.compareTo(getResources().getString(R.string.contact_details_events_other)) == 0) {
					rb2.setChecked(true);
				} else {
					rb3.setChecked(true);
					((EditText)vEntryView.findViewById(R.id.editTextEvent)).setEnabled(true);
				    ((EditText)vEntryView.findViewById(R.id.editTextEvent)).setText(sCurLabel);
				}
			}
		}
		DatePicker dp = (DatePicker)vEntryView.findViewById(R.id.datePickerEvent);
        // Recolors the picker's wheels now, and again on every date change through the listener
        // below.
        setNumberPickerColor(dp);
	    int dpyear = dp.getYear();
	    int dpmonth = dp.getMonth();
	    int dpday = dp.getDayOfMonth();
	    // A stored date in year-month-day form is split at fixed offsets 0-4, 5-7 and 8-10. The
	    // month is lowered by one because DatePicker counts months from 0, so a month part "03"
	    // becomes 2.
	    // A date without a year, "--MM-DD", keeps the picker's year.
	    if (sCurDate.startsWith("--")) {
	    	dpmonth = Integer.valueOf(sCurDate.substring(2, 4))-1;
	    	dpday = Integer.valueOf(sCurDate.substring(5, 7));
	    } else if (sCurDate.length() > 0) {
	    	dpyear = Integer.valueOf(sCurDate.substring(0, 4));
	    	dpmonth = Integer.valueOf(sCurDate.substring(5, 7))-1;
	    	dpday = Integer.valueOf(sCurDate.substring(8, 10));
	    }
	    dp.init(dpyear, dpmonth, dpday, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
				setNumberPickerColor(datePicker);
			}
		});

	    // On OK, the type comes from the checked radio button, and the label text is kept only for
	    // the custom type. The date is rebuilt as year-month-day, with month and day padded to two
	    // digits, so month 3 gives "03".
	    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String sEventLabel = "";
			//Event type
			int iEventType;
			if (((RadioButton)vEntryView.findViewById(R.id.radio0Event)).isChecked()) {
				iEventType = Event.TYPE_BIRTHDAY;
			} else {
				if (((RadioButton)vEntryView.findViewById(R.id.radio1Event)).isChecked()) {
					iEventType = Event.TYPE_ANNIVERSARY;
				} else {
					if (((RadioButton)vEntryView.findViewById(R.id.radio2Event)).isChecked()) {
						iEventType = Event.TYPE_OTHER;
					} else {
						// The custom type stores the label from the text field; the other types
						// store an empty label.
						iEventType = Contacts.ContactMethodsColumns.TYPE_CUSTOM;
						sEventLabel = ((EditText) vEntryView.findViewById(R.id.editTextEvent)).getText().toString();
					}
				}
			}
			DatePicker dp = (DatePicker)vEntryView.findViewById(R.id.datePickerEvent);
			String sDateYear = String.valueOf(dp.getYear());
			String sDateMonth = "";
			String sDateDay = "";
			if (dp.getMonth()+1 < 10) {
				sDateMonth = "0"+String.valueOf(dp.getMonth()+1);
			} else {
				sDateMonth = String.valueOf(dp.getMonth()+1);
			}
			if (dp.getDayOfMonth() < 10) {
				sDateDay = "0"+String.valueOf(dp.getDayOfMonth());
			} else {
				sDateDay = String.valueOf(dp.getDayOfMonth());
			}
			// Add mode inserts a new Event Data row for the raw contact.
			if (bAddNewItem) { 
				ContentValues values = new ContentValues();
			    values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			    values.put(Event.RAW_CONTACT_ID, String.valueOf(sItemID));
			    values.put(Event.TYPE, iEventType);
			    values.put(Event.RAW_CONTACT_ID, String.valueOf(sItemID));
			    values.put(Event.LABEL, sEventLabel);
			    values.put(Event.START_DATE, sDateYear + '-' + sDateMonth + '-' + sDateDay);
			    
			    // insert returns the new row's URI or null. Any exception is swallowed and treated
			    // like null, which shows the failure toast and skips the reload.
			    Uri created = null;
				try{
				    created = getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				} catch(Exception e) { }
				if (created == null) {
				    Toast.makeText(getApplicationContext(), "Failed inserting the event!", Toast.LENGTH_SHORT).show();
				} else {
			    	new LoadContactItemListTask().execute();
				}
			} else {
				//update the event
		        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		        // Edit mode updates the row selected by its Data _id in one batch. The list
		        // reloads only when the batch succeeds, and failures are only printed.
		        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		                .withSelection(Data._ID + " = ?", new String[]{sItemID})
		                .withValue(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
		                .withValue(Event.START_DATE, sDateYear + '-' + sDateMonth + '-' + sDateDay)
		                .withValue(Event.LABEL, sEventLabel)
		                .withValue(Event.TYPE, iEventType)
		                .build());
		        try {
		            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			    	new LoadContactItemListTask().execute();
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        } catch (OperationApplicationException e) {
		            e.printStackTrace();
		        }
			}
			}
		});
	
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog ads = alert.create();
		ads.show();
		myApplication.themeDrawables.RemoveAlertDialogDivider(ads);
	}

	//-------------------------------------------------------------------------------------
	//			LIST SWIPE/SCROLL/ITEM CONTROL Routines
	//-------------------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
	{
		// Item taps act by the visible list. In contact mode, the row's action code decides: calls
		// return the number to the caller, e-mail, address, IM and website rows open other apps,
		// events open the edit dialog and the groups row opens the group dialog. In call log mode,
		// a tap returns the row's number to dial, but only while the SMS button is shown.
		if (bContactDetailsMode) {
			if (CheckLVContactSwipe()) {
				final ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
				if(lviCache!=null) {
					String sdata = (String) lviCache.viewData.getText();
					if(!TextUtils.isEmpty(sdata)) {
						switch (lviCache.iAction)
						{
							case CDA_CALL:
							{
								// The number is handed over through the static
								// MainActivity.strDialedNumber together with the CALL result code,
								// and this screen finishes.
								setResult(ACTIVITY_RESULT_CODE_CALL);
								MainActivity.strDialedNumber = sdata;
						        finish();
								break;
							}
							case CDA_EMAIL:
							{
							    // Opens a mailto: compose screen; a failure to start it, such as
							    // no matching app, is only logged.
							    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sdata, null));
							    try { startActivity(intent); } catch (Exception e) { Log.e(TAG, "CDA_EMAIL - Application not found", e); }
								break;
							}
							case CDA_ADDRESS:
							{
								// The address row's Data id opens that row's item URI with
								// ACTION_VIEW; a row without an id does nothing.
								if (!TextUtils.isEmpty(lviCache.dataid)) {
								    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.valueOf(lviCache.dataid));
								    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								    try { startActivity(intent); } catch (Exception e) { Log.e(TAG, "CDA_ADDRESS - Application not found", e); }
								}
					     		break;
					     	}
							case CDA_EVENT:       
							{
								// dataid is the event's Data row id and sdata its date text, which
								// puts the dialog in edit mode.
								CreateOrUpdateEvent(lviCache.dataid, sdata, lviCache.viewLabel.getText().toString());
					     		break;
					     	}
							case CDA_GROUP:
							{
								// The groups row opens the same groups dialog as the menu item.
								DoContactAction(MENU_CONTACT_GROUPS);
					     		break;
					     	}
							case CDA_IM:
							{
								 String shost = (String) lviCache.viewLabel.getText();
								 // dataid holds the protocol. -1 keeps the row's label as the
								 // host; other codes are mapped by lookupProviderNameFromId, whose
								 // null for unknown codes skips the intent.
								 final int protocol = Integer.valueOf(lviCache.dataid);
								 if (protocol != -1) {
									 shost = lookupProviderNameFromId(protocol);
								 }
								    
								if (!TextUtils.isEmpty(shost) && !TextUtils.isEmpty(sdata)) {
								    
								    Intent intent;
    								// Skype IM opens a skype: URI ending in "?chat"; the call form
    								// is sent by the subaction button instead.
    								if (protocol == Im.PROTOCOL_SKYPE) {
    									intent = new Intent(Intent.ACTION_VIEW);
    									intent.setData(Uri.parse( "skype:"+sdata+"?chat" ) );
    								} else {
    								    String authority = shost.toLowerCase();
    								    Uri imUri = new Uri.Builder().scheme("imto").authority(authority).appendPath(sdata).build();
    								    intent = new Intent(android.content.Intent.ACTION_SENDTO, imUri);
    								}
								    try { startActivity(intent); } catch (Exception e) { Log.e(TAG, "CDA_IM - Application not found", e); }
								}	
					     		break;
					     	}
							case CDA_WEBSITE:
							{
								if (!(sdata.startsWith("http://") || sdata.startsWith("https://"))) {
								    sdata = "http://" + sdata;
								}
							    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sdata));
							    try { startActivity(intent); } catch (Exception e) { Log.e(TAG, "CDA_WEBSITE - Application not found", e); }
					     		break;
					     	}
						}
					}
				}
			}
		} else {
			if (CheckLVCallogSwipe()) {
				CalllogDetailsListItemCache item = (CalllogDetailsListItemCache) view.getTag();
				if (item!=null) { 
					// isShown is false for an invisible button, so empty, unknown and private
					// numbers are never returned for dialing.
					if (item.btnSMS.isShown()) {
						String number = (String)item.btnSMS.getTag();
						if (!TextUtils.isEmpty(number)) {
							setResult(ACTIVITY_RESULT_CODE_CALL);
							MainActivity.strDialedNumber = number;
					        finish();
						}
					}
				}
			}
		}
	}
	/**
	 * Long taps offer to copy the row's data, and phone rows in contact mode also offer to make
	 * the number the default. Returns false when there is no holder or no data to copy, and true
	 * otherwise.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowid) {
		if (bContactDetailsMode) {
			if (CheckLVContactSwipe()) {
				final ContactDetailsListItemCache lviCache = (ContactDetailsListItemCache) view.getTag();
				if(lviCache==null) return false;
				final String sdata = (String) lviCache.viewData.getText();
				if(TextUtils.isEmpty(sdata)) return false;
				// Rows whose subaction is SMS are phone rows, so they also get the default-number
				// option.
				ShowCopyToClipboardDialog(sdata, (lviCache.iSubAction == CDA_SMS));
			}
		} else {
			if (CheckLVCallogSwipe()) {
				CalllogDetailsListItemCache item = (CalllogDetailsListItemCache) view.getTag();
				if (item != null && item.btnSMS.isShown()) {
					final String sdata = (String)item.btnSMS.getTag();
					if (TextUtils.isEmpty(sdata)) return false;
					ShowCopyToClipboardDialog(sdata, false);
				}
			}	
		}
		return true;
	}
	
	/**
	 * Builds a dialog with one or two items. Item 0 copies the text through the older
	 * android.text.ClipboardManager API and shows a toast. Item 1, present only for phone rows,
	 * sets that number as the contact's default.
	 */
	@SuppressWarnings("deprecation")
	private void ShowCopyToClipboardDialog(final String sdata, boolean isPhone)
	{
		String[] itemsSrc;
		final String sValue = sdata;
		// The contact id is captured as text for editPrimary. Without a contact it is "-1", but
		// the default-number option is offered only for contact phone rows.
		final String sContactId = String.valueOf(iContactDetailsContactID);
      AlertDialog.Builder cmbuilder = new AlertDialog.Builder(this);
      if (isPhone) {
      	itemsSrc = new String[] { getResources().getString(R.string.copy_to_clipboard), 
      		getString(R.string.set_number_as_default_number)};
      } else {
      	itemsSrc = new String[] { getResources().getString(R.string.copy_to_clipboard)};
      }
      cmbuilder.setItems(itemsSrc, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int item) {
	          	if (item==0) {
	              ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	              clipboard.setText(sValue);
	              Toast.makeText(getApplicationContext(), sValue+" "+getResources().getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG).show();
					} else if (item==1) {
					    // Set number as the default number
					    editPrimary(sContactId, sValue, 1);
					}
	          }
      });
      AlertDialog cmalert = cmbuilder.create();
      cmalert.show();
      myApplication.themeDrawables.RemoveAlertDialogDivider(cmalert);
	}
	/**
	 * Marks the contact's phone Data rows whose stored number equals contactNumber as super
	 * primary, with primaryTo 1. The match is on the exact text shown, so a number stored with
	 * different formatting matches no row. Returns true when the batch ran and false when it
	 * threw.
	 */
	private Boolean editPrimary(String contactId, String contactNumber, int primaryTo) {
		 Boolean b;
	    // note the contentProviderOperation - it allows a BATCH operation
	    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	    // The selection limits the update to this contact's phone rows with exactly this number.
	    String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE
	            + " = ? AND " + Phone.NUMBER + " = ?";
	    String[] params = new String[] { contactId,
	            Phone.CONTENT_ITEM_TYPE, contactNumber };
	    // IS_SUPER_PRIMARY marks the default entry of its kind across the whole aggregated
	    // contact, not just within one raw contact.
	    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
	            .withSelection(where, params)
	            .withValue(Data.IS_SUPER_PRIMARY, primaryTo)
	            .build());
	     
	    try {
	        getContentResolver().applyBatch(ContactsContract.AUTHORITY,
	                ops);
	        b = true;
	    } catch (RemoteException e) {
	        e.printStackTrace();
	        b = false;
	    } catch (OperationApplicationException e) {
	        e.printStackTrace();
	        b = false;
	    }
	    return b;
	}
}
