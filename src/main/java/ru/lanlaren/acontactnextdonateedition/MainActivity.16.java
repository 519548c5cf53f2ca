/*
 * Renders rows for the main list screen. A cursor adapter inflates each row once, keeps the row's
 * child views in a holder stored as the view's tag, and on every bind fills them from fixed cursor
 * columns. How a row is filled depends on the current view mode, the search highlighting type and
 * display settings held in static fields. Settings read in newView (fonts, sizes) only reach rows
 * inflated later, while settings read in bindView apply on the next bind. Section headers come
 * from the shared ContactAccessor.alListSections list: changeCursor decides whether the current
 * mode shows headers at all, and getView shows a header only on each section's first row.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The activity is the click and long-click target for every row's call button, and the button's
 * tag carries that row's cache.
 */
public class MainActivity extends Activity 
    implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Picks the row layout in bindView and the header rule in changeCursor: 1 adds call log
	 * details and always shows headers, 0 applies the favorites grouping rules, and 2 follows
	 * bContactsShowGroups.
	 */
	private static int iCurrentViewMode = 2;
	
	/**
	 * Read at SIM id minus one for ids 1 to 50, so id 1 shows the text at index 0 beside a call
	 * log entry.
	 */
	public static String[] sSIMSlotsNames = new String[50];
	/**
	 * Each value is an index into mSIMSlotsBackground, so it must stay within that array's bounds.
	 */
	public static int[] sSIMSlotsBGValues = new int[50];
	
	public static Drawable[] mSIMSlotsBackground;

	/**
	 * Read on every bind: when false, the call button and its divider are GONE and take no room in
	 * the row.
	 */
	public static boolean bShowListItemRightButton = true;
	/**
	 * When true, the photo gets the row cache as its tag and no contact assignment; when false,
	 * bindView assigns a contact or number to the badge instead.
	 */
	public static boolean bEnableRedefineActionsOnPhoto = true;
	/**
	 * In dp. Only a value other than 48 (or 56 for the photo) replaces the inflated layout
	 * parameters, scaled by metricsDensity.
	 */
	public static int listview_right_button_width = 48;
	public static int listview_photo_width = 56;

	/**
	 * Converts dp to pixels for paddings and widths; at its starting value of 0 every scaled size
	 * would become 0, so it must be set before rows are inflated.
	 */
	public static float metricsDensity = 0;

	/**
	 * Each font group is applied in newView through setTextViewFontAttributes, so a changed
	 * setting reaches only rows created afterwards, not recycled ones.
	 */
	public static boolean font_first_last_name_change_default = false;
	public static int font_first_last_name_font_size = 18;
	public static int font_first_last_name_font_typeface = 0;
	public static boolean font_first_last_name_word_wrap = true;
	public static boolean font_section_name_change_default = false;
	public static int font_section_name_font_size = 14;
	public static int font_section_name_font_typeface = 1;
	/**
	 * In dp and used only when font_section_name_change_default is true; the header's right
	 * padding is then set to 0.
	 */
	public static int font_section_name_padding_left = 8;
	public static int font_section_name_padding_top = 5;
	public static int font_section_name_padding_bottom = 5;
	public static boolean font_section_name_word_wrap = true;
	public static boolean font_orgtitle_name_change_default = false;
	public static int font_orgtitle_name_font_size = 14;
	public static int font_orgtitle_name_font_typeface = 0;
	public static boolean font_orgtitle_name_word_wrap = false;	
	public static boolean font_phonenumber_name_change_default = false;
	public static int font_phonenumber_name_font_size = 14;
	public static int font_phonenumber_name_font_typeface = 1;
	public static boolean font_phonenumber_name_word_wrap = false;
	public static boolean font_phonelabel_name_change_default = false;
	public static int font_phonelabel_name_font_size = 14;
	public static int font_phonelabel_name_font_typeface = 0;
	public static boolean font_phonelabel_name_word_wrap = false;
	
    /**
     * bindView uses entry 3 as an index into mActionsItems to pick the call button icon, so that
     * entry must be 0 to 9.
     */
    private static int[] iListItemsElementsActions = new int[11];

    /**
     * When false, every row's photo is GONE and no image is loaded.
     */
    private static boolean showContactPictures;

    /**
     * The trimmed length of its text is the highlight length passed along with integer match
     * offsets.
     */
    private TextView digitsView;

	/**
	 * 0 selects smart-search highlighting driven by string match data; any other value reads the
	 * match columns as integer offsets.
	 */
	public static int matchSearchType;
	
	/**
	 * Placeholder texts shown in place of a nameless entry's number: the private one for "-2", the
	 * unknown one for "-1" or an empty number.
	 */
	public static String PRIVATE_NUMBER_NAME;
	public static String UNKNOWN_NUMBER_NAME;


	/**
	 * Both favorites fields are combined in changeCursor to decide whether favorites show section
	 * headers.
	 */
	public static int iCurrentFavoritesMode = 0;
	public static int iCurrentFavoritesShowGroupsMode = 3;
	public static boolean bContactsShowGroups = false;
	
    
    /**
     * A single instance is shared by the call buttons and photos of all rows.
     */
    private final SwipeDetectorLV onLVItemTouchListener =
            new SwipeDetectorLV();

    /**
     * View holder created once per inflated row; bindView overwrites its data fields on every bind
     * because rows are recycled.
     */
    static final class MainListItemCache {
	     public View    		  	header;
	     public TextView    		headerText;
	     public ImageButton     	callButton;
	     public View 		        callView;
	     public View			    Divider;
	     public RoundedQuickContactBadge  	photoView;
	     public TextView  			nameView;
	     public TextView    		labelView;
	     public TextView    		dataView;
	     public TextView    		orgtitleView;
	     public View 		        calllogInfo;
	     public TextView 	        calllogTime;
	     public TextView 	        calllogCount;
         public ImageView          calllogType;
	     public TextView 	        calllogDualSIMName;	     
	     /**
	      * Set only in view mode 1; in other modes it keeps whatever the previous bind left.
	      */
	     public int                 callog_array_idx;
	     public String              number;
	     public String              id;
	     public String              contactid;
	     public LinearLayout        llExpandedContent;
	     public boolean		        bExpandedContent;
	     /**
	      * False for unknown or private entries, so handlers reading the tag can tell the row has
	      * no dialable number.
	      */
	     public boolean 		    cancall;
	}
    
    
	private class ContactListAdapter extends ResourceCursorAdapter implements SectionIndexer {
    	
		/**
		 * Column positions that must match the projection order of every cursor given to this
		 * adapter.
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
     	final int CALLLOG_ARRAY_ITEM_IDX = 15;
     	final int CALLLOG_SIMID = 16;
	    
	    private Context mContext;
	    private Drawable mDrawableIncoming;
	    private Drawable mDrawableOutgoing;
	    private Drawable mDrawableMissed;

	    private Drawable mDrawableIncomingSIM;
	    private Drawable mDrawableOutgoingSIM;
	    private Drawable mDrawableMissedSIM;

	    private Drawable mDrawableIncoming1;
	    private Drawable mDrawableOutgoing1;
	    private Drawable mDrawableMissed1;

	    private Drawable mDrawableIncoming2;
	    private Drawable mDrawableOutgoing2;
	    private Drawable mDrawableMissed2;

	    /**
	     * Icons chosen by action setting value; slots 0, 6 and 7 share the same image.
	     */
	    private Drawable [] mActionsItems = new Drawable [10];
	    
        public LVImageLoader imageLoader;
	    
	    public ContactListAdapter(Context context, Cursor cur) {
	        // autoRequery is false, so the adapter only changes data through changeCursor.
	        super(context, R.layout.recent_calls_list_item, cur, false);
	        
	        mContext = context;
	        
	        mDrawableIncoming = getResources().getDrawable(R.drawable.type_calllog_incoming);
	        mDrawableOutgoing = getResources().getDrawable(R.drawable.type_calllog_outgoing);
	        mDrawableMissed = getResources().getDrawable(R.drawable.type_calllog_missed);

	        mDrawableIncomingSIM = getResources().getDrawable(R.drawable.type_calllog_incoming_sim);
	        mDrawableOutgoingSIM = getResources().getDrawable(R.drawable.type_calllog_outgoing_sim);
	        mDrawableMissedSIM = getResources().getDrawable(R.drawable.type_calllog_missed_sim);

	        mDrawableIncoming1 = getResources().getDrawable(R.drawable.type_calllog_incoming1);
	        mDrawableOutgoing1 = getResources().getDrawable(R.drawable.type_calllog_outgoing1);
	        mDrawableMissed1 = getResources().getDrawable(R.drawable.type_calllog_missed1);

	        mDrawableIncoming2 = getResources().getDrawable(R.drawable.type_calllog_incoming2);
	        mDrawableOutgoing2 = getResources().getDrawable(R.drawable.type_calllog_outgoing2);
	        mDrawableMissed2 = getResources().getDrawable(R.drawable.type_calllog_missed2);
	        
	        mActionsItems[0] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[1] = myApplication.themeDrawables.ic_chevron_right_grey_48dp;
	        mActionsItems[2] = myApplication.themeDrawables.ic_call_gray_48dp;
	        mActionsItems[3] = myApplication.themeDrawables.ic_action_numbers_list_grey_48dp;
	        mActionsItems[4] = myApplication.themeDrawables.ic_textsms_grey_48dp;
	        mActionsItems[5] = myApplication.themeDrawables.ic_arrow_drop_down_grey_48dp;
	        mActionsItems[6] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[8] = myApplication.themeDrawables.ic_call_sim1_gray_48dp;
	        mActionsItems[7] = myApplication.themeDrawables.ic_action_none_grey_48dp;
	        mActionsItems[9] = myApplication.themeDrawables.ic_call_sim2_gray_48dp;
	        	        
			// The loader is built for the configured photo width and asked to fill its memory
			// cache before any row is bound.
			imageLoader = new LVImageLoader(context, listview_photo_width);
			imageLoader.ForceFillMemoryCache();
	    }

	    @Override
    	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // The superclass inflates recent_calls_list_item; the rest of the method runs once per
	        // new row view.
	        final View view = super.newView(context, cursor, parent);
	        
	        MainListItemCache cache = new MainListItemCache();
		    cache.header = view.findViewById(R.id.header);
		    cache.headerText = (TextView) view.findViewById(R.id.header_text);
			setTextViewFontAttributes(cache.headerText, font_section_name_change_default,
					font_section_name_font_size, font_section_name_font_typeface, font_section_name_word_wrap);
		    // The padding override is applied only with the custom section font and is scaled from
		    // dp to pixels.
		    if( font_section_name_change_default)
		    	cache.headerText.setPadding(
					(int) (font_section_name_padding_left * metricsDensity), 
					(int) (font_section_name_padding_top * metricsDensity), 
					0, 
					(int) (font_section_name_padding_bottom * metricsDensity));
		    
		    cache.nameView = (TextView)view.findViewById(R.id.name);
			setTextViewFontAttributes(cache.nameView, font_first_last_name_change_default,
					font_first_last_name_font_size, font_first_last_name_font_typeface, font_first_last_name_word_wrap);
		    
		    cache.callView = view.findViewById(R.id.call_view);
		    cache.callButton = (ImageButton) view.findViewById(R.id.call_button);
		    // Replacing the layout params at a non-default width also sets the height to
		    // MATCH_PARENT, so the button spans the row's height.
		    if( listview_right_button_width != 48)
            	cache.callButton.setLayoutParams(new LinearLayout.LayoutParams(
            			(int) (listview_right_button_width * metricsDensity),
            			ViewGroup.LayoutParams.MATCH_PARENT));
		    
            cache.Divider = view.findViewById(R.id.divider);
            // Clicks and long clicks go to the activity, and touches go to the shared swipe
            // detector; the button's tag set in bindView identifies the row.
            if (cache.callButton != null) {
                 cache.callButton.setOnClickListener(MainActivity.this);
                 cache.callButton.setOnLongClickListener(MainActivity.this);
                 cache.callButton.setOnTouchListener(onLVItemTouchListener);
            }
            
            cache.labelView = (TextView)view.findViewById(R.id.label);
			setTextViewFontAttributes(cache.labelView, font_phonelabel_name_change_default,
					font_phonelabel_name_font_size, font_phonelabel_name_font_typeface, font_phonelabel_name_word_wrap);

			
            cache.dataView = (TextView)view.findViewById(R.id.data);
			setTextViewFontAttributes(cache.dataView, font_phonenumber_name_change_default,
					font_phonenumber_name_font_size, font_phonenumber_name_font_typeface, font_phonenumber_name_word_wrap);
			
            cache.orgtitleView = (TextView)view.findViewById(R.id.orgtitlename);
			setTextViewFontAttributes(cache.orgtitleView, font_orgtitle_name_change_default,
					font_orgtitle_name_font_size, font_orgtitle_name_font_typeface, font_orgtitle_name_word_wrap);
            
			cache.calllogInfo = view.findViewById(R.id.calllog_info);
			cache.calllogTime = (TextView)view.findViewById(R.id.calllog_time);
			cache.calllogCount = (TextView)view.findViewById(R.id.calllog_count);
			cache.calllogType = (ImageView)view.findViewById(R.id.calllog_type_icon);
			cache.calllogDualSIMName = (TextView)view.findViewById(R.id.calllog_dualsim_text);
            
            
            cache.photoView = (RoundedQuickContactBadge)view.findViewById(R.id.photo);
            cache.photoView.setOnTouchListener(onLVItemTouchListener);
            // The badge gets a reference to the activity, and the shared swipe detector also
            // receives its touches.
            cache.photoView.setMainActivity(MainActivity.this);
            
		    if( listview_photo_width != 56)
          	{
                // A custom photo size is applied as a square of listview_photo_width dp on both
                // sides.
                cache.photoView.setLayoutParams(new LinearLayout.LayoutParams(
                	(int) (listview_photo_width * metricsDensity),
                	(int) (listview_photo_width * metricsDensity)));
          	}
            
            cache.llExpandedContent = (LinearLayout) view.findViewById(R.id.list_item_expanded_content);
            
            // Storing the holder as the tag lets bindView and bindSectionHeader reach the child
            // views without searching for them again.
            view.setTag(cache);
            
	        return view;
	    }
    	
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
        	
	    	MainListItemCache cache = (MainListItemCache)view.getTag();
        	
	    	String name = cursor.getString(DISPLAY_NAME_INDEX);

	    	cache.number = cursor.getString(PHONE_NUMBER_INDEX);
	    	// Reset on every bind because a recycled row may still carry false from an unknown or
	    	// private entry.
	    	cache.cancall = true;
	    	
	    	String number = cache.number; 
	    	
	    	// Set on every bind so the click handlers see this row's data, not the data of the row
	    	// the view showed before.
	    	cache.callButton.setTag(cache);
	    	if( bEnableRedefineActionsOnPhoto)
	        	cache.photoView.setTag(cache);
			
	    	// A recycled view may have been expanded, so each bind starts collapsed.
	    	cache.bExpandedContent = false;
	    	cache.llExpandedContent.setVisibility(View.GONE);
        	
	        if (bShowListItemRightButton) {
		    	cache.Divider.setVisibility(View.VISIBLE);
		    	cache.callButton.setVisibility(View.VISIBLE);
	      	} else {
		    	cache.Divider.setVisibility(View.GONE);
		    	cache.callButton.setVisibility(View.GONE);
	      	}

	        cache.id = cursor.getString(ITEM_ID_INDEX);
	        cache.contactid = cursor.getString(CONTACT_ID_INDEX);
	        
	        // With no digits typed the length is 0, which gives integer-offset highlighting
	        // nothing to mark.
	        int nPatternLen = digitsView.getText().toString().trim().length();
			
			// Example: if entry 3 of the action settings is 2, the button shows the call icon.
			cache.callButton.setImageDrawable(
					mActionsItems[ iListItemsElementsActions[3] ]);

			// true when only a real phone number is shown, so the photo can offer to add it
			boolean bNumberCanAdded = false;

	        if (!TextUtils.isEmpty(name)) {
				cache.nameView.setText(name, TextView.BufferType.SPANNABLE);

				// In smart-search mode the name match column is read as a string; otherwise it is
				// an integer start offset paired with nPatternLen.
				if( matchSearchType == 0)
				{
					highlightNameSmartSearch((Spannable) cache.nameView.getText(), cursor.getString(MATCH_NAME_INDEX));
				}
				else
				{
					highlightName((Spannable) cache.nameView.getText(), cursor.getInt(MATCH_NAME_INDEX), nPatternLen);
				}
	        	
	            // With no phone type the label is hidden; otherwise the platform builds the label
	            // text from the type, using the custom label for custom types.
	            if (!cursor.isNull(PHONE_TYPE_INDEX)) {
		        	cache.labelView.setVisibility(View.VISIBLE);
	                final int type = cursor.getInt(PHONE_TYPE_INDEX);
	                final String customLabel = cursor.getString(PHONE_LABEL_INDEX);
	                cache.labelView.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabel(
	                		context.getResources(), type, customLabel));
	            } else {
		            cache.labelView.setVisibility(View.GONE);
	            }

	            // Number highlighting always uses the integer offset, whatever matchSearchType is.
	            cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
				highlightName((Spannable) cache.dataView.getText(), cursor.getInt(MATCH_NUMBERINDEX), nPatternLen);
	            cache.dataView.setVisibility(View.VISIBLE);

				// The column is expected to be non-null; an empty string hides the organization
				// line.
				String orgstr = cursor.getString(ORG_TITLE_INDEX);
				if( orgstr.length() > 0)
				{
					cache.orgtitleView.setVisibility(View.VISIBLE);
		        	cache.orgtitleView.setText(orgstr, TextView.BufferType.SPANNABLE);
					if( matchSearchType == 0)
					{
						highlightNameSmartSearch((Spannable) cache.orgtitleView.getText(), cursor.getString(MATCH_ORGTITLE_INDEX));
					}
					else
					{
						highlightName((Spannable) cache.orgtitleView.getText(), cursor.getInt(MATCH_ORGTITLE_INDEX), nPatternLen);
					}
				}
				else 
		            cache.orgtitleView.setVisibility(View.GONE);
				
	        } else {
				// A row without a name shows its number, or a placeholder, in the name view, so
				// the secondary lines start hidden.
				cache.orgtitleView.setVisibility(View.GONE);
	        	cache.labelView.setVisibility(View.GONE);
	            cache.dataView.setVisibility(View.GONE);

	            // Display phone number
	            if( TextUtils.isEmpty(number) )
	            {
	    	    	// An empty number cannot be dialed, so the row is marked not callable and
	    	    	// shows the unknown placeholder.
	    	    	number = UNKNOWN_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else if( number.equals("-1") )
	            {
	    	    	number = UNKNOWN_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else if( number.equals("-2") )
	            {
	    	    	number = PRIVATE_NUMBER_NAME;
	    	    	cache.cancall = false;
	            }
	            else 
	            {
					// A real number also appears, highlighted, in the data line under the name.
					cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
					highlightName((Spannable) cache.dataView.getText(), cursor.getInt(MATCH_NUMBERINDEX), nPatternLen);
		            cache.dataView.setVisibility(View.VISIBLE);
		            
		            bNumberCanAdded = true;
	            }
	            // The name view gets the real number, or the private or unknown placeholder chosen
	            // above.
	            cache.nameView.setText(number, TextView.BufferType.SPANNABLE);
	        }

	        if( iCurrentViewMode == 1) // view mode history
	        {
	        	// Only history rows read the call log columns; other modes hide the whole call log
	        	// block.
	        	cache.callog_array_idx = cursor.getInt(CALLLOG_ARRAY_ITEM_IDX);
	        	
	        	cache.calllogInfo.setVisibility(View.VISIBLE);
	            
	            int type = cursor.getInt(CALLLOG_ID_TYPE);
	            long date = cursor.getLong(CALLLOG_ID_DATE);
		        int numrepeats = cursor.getInt(CALLLOG_ID_REPEATS);
		        int isimidnum = cursor.getInt(CALLLOG_SIMID);
		        
		        // This value equals DateUtils.FORMAT_SHOW_TIME, so only the time of the call is
		        // shown.
		        int flags = 0x00000001;
		        
		        cache.calllogTime.setText(DateUtils.formatDateTime(context, date, flags));
	            // Set the call duration or repeat count.
	            long duration = cursor.getLong(CALLLOG_ID_DURATION);

	            // Example: a duration of 125 seconds gives m = 2 and s = 5, shown as "2:05"; under
	            // 60 seconds, m stays 0.
	            long m = 0;
			    if (duration  >= 60) {
					m = duration / 60;
				    duration = duration - (m * 60);
			    }
			    long s = duration;
			    String callCountText;
			    
		        // Grouped entries show their repeat count instead of a duration; for example, 3
		        // repeats shows "[3]".
		        if( numrepeats > 1)
		        	callCountText = "[" + Integer.toString(numrepeats) + "]";
		        else
		        	if (m == 300 && s == 0) {
		        		callCountText = "HBC";
		        	} else {
					    callCountText = String.format("%d:%02d", m, s);
			        }

	            cache.calllogCount.setText(callCountText);
	            
	            // SIM ids 1 to 50 use the SIM-styled icons plus the slot's name and background;
	            // any other id, including 0, uses the plain icons.
	            if( (isimidnum >= 1) && (isimidnum <= 50) )
	            {
                	cache.calllogDualSIMName.setVisibility(View.VISIBLE);
                    // Call types other than incoming, outgoing or missed keep whatever icon the
                    // recycled view already had.
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableIncomingSIM);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableOutgoingSIM);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableMissedSIM);
                            break;
                            
                        default:
	                        break;
                    }
                	
                    cache.calllogDualSIMName.setText(sSIMSlotsNames[isimidnum-1]);
                    // The slot's stored value selects which shared background drawable frames the
                    // SIM name.
                    cache.calllogDualSIMName.setBackgroundDrawable(mSIMSlotsBackground[sSIMSlotsBGValues[isimidnum-1]]);
	            }
	            else
	            {
                	// INVISIBLE rather than GONE keeps the SIM label's space, so rows with and
                	// without a SIM id line up.
                	cache.calllogDualSIMName.setVisibility(View.INVISIBLE);
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableIncoming);
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableOutgoing);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                        	cache.calllogType.setImageDrawable(mDrawableMissed);
                            break;
                            
                        default:
	                        break;
                    }
	            }
	        } else {
	        	cache.calllogInfo.setVisibility(View.GONE);
	        }

	        // Show the photo
	        if (showContactPictures ) {

	        	// This branch runs only when the photo carries no custom action. A contact id of 0
	        	// or more links the badge to that contact, and a negative id with a real number
	        	// lets the badge offer that number instead.
	        	if( !bEnableRedefineActionsOnPhoto)
	        	{
	        		// cache.contactid must parse as a long here, or this line throws.
	        		if( Long.valueOf(cache.contactid) >= 0 )
		        		cache.photoView.assignContactUri(Uri.parse("content://com.android.contacts/contacts/" + cache.contactid));
	        		else if( bNumberCanAdded )
	        			cache.photoView.assignContactFromPhone(number, true);
	        	}
	        	
	        	cache.photoView.setVisibility(View.VISIBLE);

	        	// A null or non-positive photo id shows the default picture, so a recycled row
	        	// never keeps another contact's photo.
	        	long photoId = -1;
	            if (!cursor.isNull(PHOTO_ID_INDEX)) {
	                photoId = cursor.getLong(PHOTO_ID_INDEX);
	            }
	            if (photoId > 0) {
	                // The loader sets the image on the badge, which makes the photo id the only
	                // lookup key it needs.
	                imageLoader.DisplayImage(photoId, cache.photoView);
	            } else {
	                cache.photoView.setImageResource(R.drawable.ic_contact_list_picture);
	            }
	        } else {
	            cache.photoView.setVisibility(View.GONE);
	        }        
	    }

	    /**
	     * Whether section headers are shown for the current view mode.
	     */
	    private boolean mDisplaySectionHeaders = true;
	    
	    /**
	     * Returns the superclass's view with its section header bound.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // The superclass binds the row first, then the header is decided on top of it, because
	        // header visibility depends on the list position.
	        View v = super.getView(position, convertView, parent);
	        bindSectionHeader(v, position, mDisplaySectionHeaders);
	        return v;
	    }

	    /**
	     * Binds the section header for a position in the list. Handles hiding and showing the
	     * header based on if the list item is the first in a section.
	     *
	     * @param view list item view to bind header to
	     * @param position position of the header in the list
	     */
    	private void bindSectionHeader(View view, int position, boolean displaySectionHeaders) {
	        // Views without a holder, or without a header view, are left unchanged.
	        if( view != null )
	        {
		        MainListItemCache cache = (MainListItemCache)view.getTag();
		        if( cache != null && cache.header != null )
		        {
			        if (!displaySectionHeaders) {
			        	cache.header.setVisibility(View.GONE);
			        } else {
			            // getSectionForPosition gives -1 before the first section, and
			            // getPositionForSection(-1) then returns -1, so no header shows.
			            final int section = getSectionForPosition(position);
		
			            // Only the first row of a section can show the header, and only if the
			            // section's DATE text is non-empty.
			            if (getPositionForSection(section) == position) {
			                String title = ContactAccessor.alListSections.get(section).DATE;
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
	        }
	    }

	    @Override
	    public void changeCursor(Cursor cursor) {
	    	// Header visibility is recomputed on every cursor swap because the view mode or
	    	// grouping settings may have changed since the last one.
	    	super.changeCursor(cursor);
	    	
	    	if( iCurrentViewMode == 0) 
	    	{
	    		// Favorites grouping: 0 never shows headers, 3 always does, 1 shows them only in
	    		// favorites mode 0, and 2 only in favorites mode 1. Any other value keeps the
	    		// previous setting.
	    		if( iCurrentFavoritesShowGroupsMode == 0)
	    			mDisplaySectionHeaders = false;
	    		else if( iCurrentFavoritesShowGroupsMode == 3)
	    			mDisplaySectionHeaders = true;
	    		else if( iCurrentFavoritesShowGroupsMode == 1)
	    		{
	    			if( iCurrentFavoritesMode == 0)
	    				mDisplaySectionHeaders = true;
	    			else
		    			mDisplaySectionHeaders = false;
	    		}	    			
	    		else if( iCurrentFavoritesShowGroupsMode == 2)
	    		{
	    			if( iCurrentFavoritesMode == 1)
	    				mDisplaySectionHeaders = true;
	    			else
		    			mDisplaySectionHeaders = false;
	    		}	    			
	    	}
	    	else if( iCurrentViewMode == 2)
	    	{
	    		// The contacts list shows headers exactly when contact groups are enabled.
	    		if( bContactsShowGroups )
	    			mDisplaySectionHeaders = true;
	    		else
	    			mDisplaySectionHeaders = false;	    			
	    	}
	    	else
	    		mDisplaySectionHeaders = true;
	    }
	    
	    /**
	     * Returns the display name of the row the cursor points to.
	     */
	    @Override
	    public String convertToString(Cursor cursor) {
	        // The display name is also what filtering and auto-completion see as the row's text.
	        return cursor.getString(DISPLAY_NAME_INDEX);
	    }
	    
	    /**
	     * Returns the section headers array
	     */
	    @Override
	    public Object[] getSections() {
	        // The returned objects are the section entries themselves, so their toString decides
	        // what a fast-scroll index shows.
	        return ContactAccessor.alListSections.toArray();
	    }

	    /**
	     * Gets the position of the section with the given index
	     * @param sectionIndex the index of the section
	     * @return the position of the section with the given index
	     */
	    @Override
	    public  int getPositionForSection(int sectionIndex) {
	    	// Out-of-range indexes return -1, which no row position equals, so no header is shown
	    	// for them.
	    	if (sectionIndex < 0 || sectionIndex>=ContactAccessor.alListSections.size())
	    		return -1;
	    	return ContactAccessor.alListSections.get(sectionIndex).CURSORPOS;
	    }

	    /**
	     * Gets the section index for a given position in the list
	     * @param position the position in the list
	     * @return the section index for the given position in the list
	     */
	    @Override
	    public  int getSectionForPosition(int position) {
	        // Finds the last section that starts at or before position, assuming CURSORPOS rises
	        // with the section index. Example: with starts 0, 5 and 12 and position 7, the pivots
	        // 0, 1 and 2 end the search with start = 2, so the result is section 1.
	        int start = 0;
	        int end = ContactAccessor.alListSections.size();
	        while (start != end) { // binary search
	            // The pivot takes a quarter of the range, not half, so the search favors the left
	            // side.
	            int pivot = start + (end - start) / 4; // bias to the left
	            int value = getPositionForSection(pivot);
	            if (value <= position) {
	                start = pivot + 1;
	            } else {
	                end = pivot;
	            }
	        }
	        // Returns -1 when the list is empty or position comes before the first section start.
	        return start - 1;
	    }	    
     }

}
