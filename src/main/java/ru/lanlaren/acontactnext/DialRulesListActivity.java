/*
 * Lists the dial rules kept by the bound DBService, grouped into sections by priority range. The
 * list can be limited to the contact or number passed in the Intent, and disabled rules can be
 * hidden. From here the user can create or edit a rule in DialRulesActivity, switch a rule on or
 * off, and back up or restore all rules as one XML file. onCreate reads the extras and
 * preferences, attaches an empty adapter and binds the service. Once connected,
 * LoadListViewItemsTask builds the cursor and section list in the background and swaps them into
 * the adapter. Every later change reruns that task.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The activity is its own listener for button clicks, row clicks and scrolling. The row adapter is
 * an inner class, so it reads the activity's preference-driven font fields and section list
 * directly.
 */
public class DialRulesListActivity extends Activity implements AbsListView.OnScrollListener,
                                                                    View.OnClickListener,
                                                                    View.OnLongClickListener,
                                                                    AdapterView.OnItemClickListener {

	private static final String TAG = "aContact+++ DialRulesList"; 

	private static final int ACTIVITY_RESULT_CODE_REFRESH 					= 1; 
	
	/**
	 * Ids for the items added in onCreateOptionsMenu. onOptionsItemSelected uses them to dispatch
	 * the choice, whether it comes from the platform or from the dialog built by mainOptionsMenu.
	 */
	private static final int MENU_SHOW_HIDE_DELETED_GROUPS 					= Menu.FIRST+1;
	private static final int MENU_SHOW_ALL_ITEMS							= Menu.FIRST+2;

	private static final int MENU_SAVE_DIAL_RULES							= Menu.FIRST+3;
	private static final int MENU_LOAD_DIAL_RULES							= Menu.FIRST+4;

	/**
	 * Request code for DialRulesActivity. onActivityResult reloads the list only for this code.
	 */
	private static final int ACTIVITY_REQUEST_CODE_DIAL_RULES = 106;	

	/**
	 * These static font settings are overwritten from shared preferences by setPreferences in
	 * every onCreate. newView applies a group only when its change_default flag is true.
	 */
	public static boolean		font_details_section_name_change_default = false;
	public static int			font_details_section_name_font_size		= 14;
	public static int			font_details_section_name_font_typeface	= Typeface.BOLD;
	public static boolean		font_details_section_name_word_wrap		= true;
	
	/**
	 * Section header padding in dp. newView converts it to pixels with
	 * MainActivity.metricsDensity, rounding by +0.5.
	 */
	public static int			font_details_section_name_padding_left	= 8;		
	public static int			font_details_section_name_padding_top	= 5;		
	public static int			font_details_section_name_padding_bottom= 5;		

	
	public static boolean		font_details_header_name_change_default = false;
	public static int			font_details_header_name_font_size		= 22;
	public static int			font_details_header_name_font_typeface	= Typeface.NORMAL;
	public static boolean		font_details_header_name_word_wrap		= true;

	public static boolean		font_details_text_name_change_default	= false;
	public static int			font_details_text_name_font_size		= 18;
	public static int			font_details_text_name_font_typeface	= Typeface.NORMAL;
	public static boolean		font_details_text_name_word_wrap		= true;

	public static boolean		font_details_smalltext_name_change_default	= false;
	public static int			font_details_smalltext_name_font_size		= 14;
	public static int			font_details_smalltext_name_font_typeface	= Typeface.NORMAL;
	public static boolean		font_details_smalltext_name_word_wrap		= true;

	/**
	 * Width in dp of the per-row toggle button. newView resizes the button only when this differs
	 * from 48.
	 */
	public static int			listview_details_right_button_width		= 48;	// dp
	
	/**
	 * SIM slot titles shown on rows whose dual SIM column is 1, 2 or 3.
	 */
	String textSIM1Name, textSIM2Name,textSIM3Name;
	/**
	 * Indexes into MainActivity.mSIMSlotsBackground that select the background drawn behind each
	 * SIM title.
	 */
	int mSIMSlotsBackgroundSIM1Idx, mSIMSlotsBackgroundSIM2Idx ,mSIMSlotsBackgroundSIM3Idx;
	
	/**
	 * Filter taken from the Intent. A contact id of -1 means no contact, and an empty number means
	 * no number. onCreate replaces null strings with "", so later length() calls do not need a
	 * null check.
	 */
	long _DIALRULES_CONTACT_ID;
	String _DIALRULES_CONTACT_NAME;
	String _DIALRULES_NUMBER;

	// Dial rules cursor column indexes
	final int CDMP_ITEMID = 0;
	/**
	 * Column order of the cursor from getDialRulesCursor. The methods below read these positions
	 * by literal index, so a change here must be matched there. backupDialRules also reads column
	 * 11 for the actions list.
	 */
	final int CDMP_RULENAME = 1;
	final int CDMP_SETID = 2;
	final int CDMP_ZONEID = 3;
	final int CDMP_ZONEVALUE = 4;
	final int CDMP_PRIORITY = 5;
	final int CDMP_MASK = 6;
	final int CDMP_RULE = 7;
	final int CDMP_DUALSIMID = 8;
	final int CDMP_ISACTIVE = 9;
	final int CDMP_TESTNUMBER = 10;

	/**
	 * Values of the active column (index 9). bindView and onClick test the cached copy against the
	 * literals 1 and 0.
	 */
	final int CDA_ACTIVE = 1;
	final int CDA_INACTIVE = 0;

	/**
	 * Refreshes every preference-driven field before any list row is built. Typeface and SIM color
	 * preferences are stored as strings and parsed with Integer.parseInt, so a non-numeric stored
	 * value throws NumberFormatException here. The section typeface default of "1" gives bold,
	 * matching the static field's initial value.
	 */
	private void setPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		font_details_section_name_change_default = prefs.getBoolean("font_details_section_name_change_default",false);
		font_details_section_name_font_size = prefs.getInt("font_details_section_name_font_size",14);
		font_details_section_name_font_typeface	= Integer.parseInt(prefs.getString("font_details_section_name_font_typeface","1"));
		font_details_section_name_word_wrap	= prefs.getBoolean("font_details_section_name_word_wrap", true);
		
		font_details_section_name_padding_left	= prefs.getInt("font_details_section_name_padding_left",8);		
		font_details_section_name_padding_top	= prefs.getInt("font_details_section_name_padding_top",5);		
		font_details_section_name_padding_bottom= prefs.getInt("font_details_section_name_padding_bottom",5);		
																		
		font_details_header_name_change_default = prefs.getBoolean("font_details_header_name_change_default",false);
		font_details_header_name_font_size  = prefs.getInt("font_details_header_name_font_size",22);
		font_details_header_name_font_typeface  = Integer.parseInt(prefs.getString("font_details_header_name_font_typeface","0"));
		font_details_header_name_word_wrap	= prefs.getBoolean("font_details_header_name_word_wrap", true);

		font_details_text_name_change_default	= prefs.getBoolean("font_details_text_name_change_default",false);
		font_details_text_name_font_size		= prefs.getInt("font_details_text_name_font_size",18);
		font_details_text_name_font_typeface	= Integer.parseInt(prefs.getString("font_details_text_name_font_typeface","0"));
		font_details_text_name_word_wrap		= prefs.getBoolean("font_details_text_name_word_wrap",true);

		font_details_smalltext_name_change_default	= prefs.getBoolean("font_details_smalltext_name_change_default",false);
		font_details_smalltext_name_font_size		= prefs.getInt("font_details_smalltext_name_font_size",14);
		font_details_smalltext_name_font_typeface	= Integer.parseInt(prefs.getString("font_details_smalltext_name_font_typeface","0"));
		font_details_smalltext_name_word_wrap		= prefs.getBoolean("font_details_smalltext_name_word_wrap",true);

		listview_details_right_button_width = prefs.getInt("listview_details_right_button_width",48);

		// Defaults 0, 1 and 2 give each SIM slot a different background unless the user changes
		// them.
		mSIMSlotsBackgroundSIM1Idx = Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim1_background_color","0"));
		mSIMSlotsBackgroundSIM2Idx = Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim2_background_color","1"));
		mSIMSlotsBackgroundSIM3Idx = Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim3_background_color","2"));
		
		textSIM1Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim1_title","SIM1");
    	textSIM2Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim2_title","SIM2");
    	textSIM3Name = PreferenceManager.getDefaultSharedPreferences(this).getString("dualsim_sim3_title","SIM3");
    	   

	}
	
	private ListView		mListView;

    /**
     * Created in onCreate with a null cursor. Later loads replace its cursor through
     * setListViewCursor instead of building a new adapter.
     */
    private ListViewAdapterClass mListViewAdapter;

    /**
     * Does nothing unless tv is non-null and change is true, so the layout's own styling stays
     * when a group is not customized. Word wrap maps to the inverse of single-line. Typeface codes
     * 0 to 3 mean normal, bold, italic and bold italic; any other code leaves the typeface
     * unchanged.
     */
    private void setTextViewFontAttributes(TextView tv,boolean change,int fontsize,int typeface,boolean wordwrap) {
	    if((tv != null) && change)  {
	        tv.setTextSize(fontsize); 
	        tv.setSingleLine(!wordwrap);
			switch (typeface) 
			{
			case 0:	tv.setTypeface(null, Typeface.NORMAL); break;
			case 1:	tv.setTypeface(null, Typeface.BOLD); break;
			case 2:	tv.setTypeface(null, Typeface.ITALIC); break;
			case 3:	tv.setTypeface(null, Typeface.BOLD_ITALIC); break;
						
			}
			
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The theme is set before setContentView so that the inflated views pick it up. The title
		 // bar is turned off before content is added, because requestWindowFeature must come
		 // first.
		 setTheme(myApplication.themeId);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dial_rules_list);

		Intent i = getIntent();
		// A contact id takes precedence over a number, both for the subtitle here and in the
		// options menu labels. With neither present, bShowAllItems stays true and the subtitle is
		// removed.
		_DIALRULES_CONTACT_ID = i.getLongExtra("_DIALRULES_CONTACT_ID",-1);
		_DIALRULES_CONTACT_NAME = i.getStringExtra("_DIALRULES_CONTACT_NAME");
		if (_DIALRULES_CONTACT_NAME == null) {
			_DIALRULES_CONTACT_NAME = "";
		}
		_DIALRULES_NUMBER = i.getStringExtra("_DIALRULES_NUMBER");
		if (_DIALRULES_NUMBER == null) {
			_DIALRULES_NUMBER = "";
		}

		setPreferences();

		bShowAllItems = true;
		if (_DIALRULES_CONTACT_ID >= 0) {
			bShowAllItems = false;
			((TextView)findViewById(R.id.tv_activity_subtitle)).setText(_DIALRULES_CONTACT_NAME);
		} else if (_DIALRULES_NUMBER.length() > 0) {
			bShowAllItems = false;
			((TextView)findViewById(R.id.tv_activity_subtitle)).setText(_DIALRULES_NUMBER);
		} else {
			findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);
		}

		// These global display switches from MainActivity hide optional header decorations and the
		// on-screen menu button.
		if (!MainActivity.b_forms_background_rounded_edge) {
			findViewById(R.id.iv_groupsdetailsRoundedEdge).setVisibility(View.GONE);
		}
		if (!MainActivity.b_menu_button_on_screen) {
			findViewById(R.id.groupsdetailsTopLeftNavigator).setVisibility(View.GONE);
		}
		ImageButton imgbtn = (ImageButton)findViewById(R.id.ib_OptionsMenu);
		imgbtn.setOnClickListener(this);

		ImageButton imgbtn1 = (ImageButton)findViewById(R.id.ib_Backward);
		imgbtn1.setOnClickListener(this);

		
        // Disabled rules start hidden. The section list must exist before the adapter's getView or
        // SectionIndexer methods are called.
        bShowInActiveItems = false;

        alListViewSections = new ArrayList<SectionIndexerItem>();
		final View v = findViewById(R.id.activity_header);
		// The header bar itself is clickable and closes the activity, the same as the back button
		// (see onClick).
		v.setBackgroundDrawable(myApplication.themeDrawables.getButtonsDarkBackground());
		v.setOnClickListener(this);

		((TextView)findViewById(R.id.tv_activity_title)).setText(R.string.dial_rules_title);
		
		((ImageView)findViewById(R.id.groups_action_add)).setImageDrawable(myApplication.themeDrawables.ic_add_circle_outline_white_48dp);
		((ImageView)findViewById(R.id.groups_action_add)).setOnClickListener(this);

		mListViewAdapter = new ListViewAdapterClass(this,null);
        // the cursor is attached later, once the DB service is bound
        mListView = (ListView)findViewById(R.id.groupsdetailslistview);
        // Cache and friction settings follow global list options. Halving the scroll friction
        // makes flings travel farther.
        mListView.setDrawingCacheEnabled(MainActivity.lists_drawing_cache_enabled);
        mListView.setScrollingCacheEnabled(MainActivity.lists_scrolling_cache_enabled);
        mListView.setAnimationCacheEnabled(MainActivity.lists_animation_cache_enabled);
        if (MainActivity.little_friction_on_scrolling_lists) 
        	mListView.setFriction(ViewConfiguration.getScrollFriction() / 2F);

        // Both branches build a three-stop horizontal gradient. The gradient option fades the
        // divider to transparent at both ends; otherwise the divider is one solid color.
        if (MainActivity.listview_details_divider_use_gradient) {
			GradientDrawable dDivider = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {
							0,
							MainActivity.clr_theme_drawable_DividerDark,
							0 });
			mListView.setDivider(dDivider);
        } else {
			GradientDrawable dDivider = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] {
							MainActivity.clr_theme_drawable_DividerDark,
							MainActivity.clr_theme_drawable_DividerDark,
							MainActivity.clr_theme_drawable_DividerDark });
			mListView.setDivider(dDivider);
        }
        
        
        mListView.setDividerHeight(MainActivity.listview_details_divider_height);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setAdapter(mListViewAdapter);
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        
		// Mode 0 lets the system decide, 1 forces portrait and 2 forces landscape. Any other value
		// leaves the orientation as it is.
		switch (MainActivity.screen_orientation_mode)
		{
		case 0: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
		case 1: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
		case 2: this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
		default:
			break;
		}

		// The list stays empty until onServiceConnected delivers the service, because every query
		// goes through mService.dbContacts.
		Intent intentDBService = new Intent(this, DBService.class);
	    bindService(intentDBService, mConnection, Context.BIND_AUTO_CREATE);
	    
	}
	
    /**
     * Kept so that onOptionsItemSelected and mMENU_RESTORE_DIAL_RULES_SetSummary can retitle or
     * hide the items after creation.
     */
    private MenuItem mMENU_SHOWHIDE_DISABLED_GROUPS;
    private MenuItem mMENU_SHOW_ALL_ITEMS;
    private MenuItem mMENU_BACKUP_DIAL_RULES;
    private MenuItem mMENU_RESTORE_DIAL_RULES;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

        // The label names the action the item will perform, so it reads "hide" while disabled
        // rules are shown and "show" otherwise.
        mMENU_SHOWHIDE_DISABLED_GROUPS = menu.add(Menu.NONE,MENU_SHOW_HIDE_DELETED_GROUPS,0,bShowInActiveItems?R.string.dial_rules_hide_disabled_rules:R.string.dial_rules_show_disabled_rules);
        // The scope toggle exists only when a contact or number filter was passed. When no filter
        // was passed, mMENU_SHOW_ALL_ITEMS stays null and the MENU_SHOW_ALL_ITEMS case is never
        // reached.
        if ((_DIALRULES_CONTACT_ID >= 0) ||
        		(_DIALRULES_NUMBER.length() > 0)) {
	        mMENU_SHOW_ALL_ITEMS = menu.add(Menu.NONE,MENU_SHOW_ALL_ITEMS,0,
	        		bShowAllItems?
	        				(_DIALRULES_CONTACT_ID >= 0?
		        					getString(R.string.dialrules_dial_rules_contact)
		        					:
			        				getString(R.string.dialrules_dial_rules_number))
	                :
	                getString(R.string.dialrules_all_dial_rules)
	        		);
        }
        
        mMENU_BACKUP_DIAL_RULES = menu.add(0, MENU_SAVE_DIAL_RULES, 0, R.string.dialrules_backup_title);
        mMENU_RESTORE_DIAL_RULES = menu.add(0, MENU_LOAD_DIAL_RULES, 0, R.string.dialrules_restore_title);
    	// Runs after the restore item is added, because it hides that item or adds the backup
    	// file's date to its title.
    	mMENU_RESTORE_DIAL_RULES_SetSummary();
        
		return true;
	}
	
	/**
	 * Shows the restore item only when the backup file exists. Its title then gets a second line
	 * with the file's last-modified time, formatted by the default SimpleDateFormat pattern for
	 * the current locale. In every other case the item is hidden, and mainOptionsMenu leaves
	 * hidden items out of its dialog.
	 */
	private void mMENU_RESTORE_DIAL_RULES_SetSummary() {
		File backupFile = new File(getBackupDir()+"/"+backupDialRulesFileName);

		if (backupFile.exists()) {
			Date lastModified = new Date(backupFile.lastModified());
			SimpleDateFormat mSDF = new SimpleDateFormat();
			String prsLastModified = mSDF.format(lastModified);
			if (prsLastModified.length() > 0)	{
		        mMENU_RESTORE_DIAL_RULES.setVisible(true);
		    	mMENU_RESTORE_DIAL_RULES.setTitle(
		    			getResources().getString(R.string.dialrules_restore_title)+"\n("+prsLastModified+")");
		    	return;
			} 
		}

        mMENU_RESTORE_DIAL_RULES.setVisible(false);
	}


	/**
	 * Shows the option menu as a themed list dialog instead of the platform menu. It copies only
	 * the visible items, in menu order, so the index of the tapped row maps straight to
	 * items[item]. That item is then passed to onOptionsItemSelected, the same route a platform
	 * menu choice would take.
	 */
	public void mainOptionsMenu(Menu menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ArrayList<MenuItem>mILItem = new ArrayList<MenuItem>();
		ArrayList<String>mILstr = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) { 
	        final MenuItem mi = menu.getItem(i);
        	if (mi.isVisible()) {
        		mILItem.add(mi);
        		mILstr.add(mi.getTitle().toString());
        	}
        }
        
		final MenuItem items[] = mILItem.toArray(new MenuItem[] {});
		String itemsString[] = mILstr.toArray(new String[] {});
		
		builder.setItems(itemsString,
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int item) {
					dialog.dismiss();
		        	onOptionsItemSelected(items[item]);
				}
		});
		
		// The counter keeps its value for the life of this dialog. The dialog closes once MENU has
		// been released twice while it is showing. Any other key returns false, so the dialog
		// handles it normally, for example BACK.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			int nKEYCODE_MENU = 0; 
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bRet = true;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						nKEYCODE_MENU++;
					}
					if (nKEYCODE_MENU > 1) {
						dialog.dismiss();
					}
				} else {
					bRet = false;
				}
		
				return bRet;
			}
		
		});
		final AlertDialog alert = builder.create();
		alert.show();
		myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
	}

	/**
	 * Returning false stops the platform menu from appearing, so the dialog from mainOptionsMenu
	 * is the only menu the user sees. Both the MENU key and openOptionsMenu from the on-screen
	 * button end up here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMENU_RESTORE_DIAL_RULES_SetSummary();
		mainOptionsMenu(menu);
		return false;
	}

	/**
	 * Opens the editor without a rule id and passes on the current contact and number filter.
	 */
	public void addListViewItem() {
        Intent intentDialRulesActivity = new Intent().setClass(this, DialRulesActivity.class);
        intentDialRulesActivity.putExtra("_DIALRULES_CONTACT_ID", _DIALRULES_CONTACT_ID);
        intentDialRulesActivity.putExtra("_DIALRULES_CONTACT_NAME", _DIALRULES_CONTACT_NAME);
        intentDialRulesActivity.putExtra("_DIALRULES_NUMBER", _DIALRULES_NUMBER);
        startActivityForResult(intentDialRulesActivity,ACTIVITY_REQUEST_CODE_DIAL_RULES);
    }

	/**
	 * Same as addListViewItem, but also passes the id of the rule to edit.
	 */
	public void editListViewItem(long _id) {
        Intent intentDialRulesActivity = new Intent().setClass(this, DialRulesActivity.class);
        intentDialRulesActivity.putExtra("_DIALRULES_COLUMN_ID", _id);
        intentDialRulesActivity.putExtra("_DIALRULES_CONTACT_ID", _DIALRULES_CONTACT_ID);
        intentDialRulesActivity.putExtra("_DIALRULES_CONTACT_NAME", _DIALRULES_CONTACT_NAME);
        intentDialRulesActivity.putExtra("_DIALRULES_NUMBER", _DIALRULES_NUMBER);
        startActivityForResult(intentDialRulesActivity,ACTIVITY_REQUEST_CODE_DIAL_RULES);
    }

	/**
	 * The list reloads after any return from the editor, whatever the result code. When the editor
	 * returns a rule id, it becomes the selection that setListViewCursor scrolls to once the new
	 * cursor is in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_DIAL_RULES: {
				if (data != null) {
					lSelectedItemID = data.getLongExtra("_DIALRULES_COLUMN_ID",-1);
				}
		        new LoadListViewItemsTask().execute();
				break;
			}
		}
	}

	/**
	 * The menu title changes right away, but the list refresh runs asynchronously. Every case
	 * falls through to the superclass call, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case MENU_SHOW_HIDE_DELETED_GROUPS:
                bShowInActiveItems = !bShowInActiveItems;
        		new LoadListViewItemsTask().execute();
                mMENU_SHOWHIDE_DISABLED_GROUPS.setTitle(bShowInActiveItems?R.string.dial_rules_hide_disabled_rules:R.string.dial_rules_show_disabled_rules);
            	break;
            case MENU_SHOW_ALL_ITEMS:
				// Switches between all rules and only the rules for the passed contact or number.
				// loadListViewCursor turns this flag into -1 and "" for the query.
				bShowAllItems = !bShowAllItems;
				new LoadListViewItemsTask().execute();
 		        mMENU_SHOW_ALL_ITEMS.setTitle(bShowAllItems?
		        				(_DIALRULES_CONTACT_ID >= 0?
			        					getString(R.string.dialrules_dial_rules_contact)
			        					:
				        				getString(R.string.dialrules_dial_rules_number))
 			                	:
 			                	getString(R.string.dialrules_all_dial_rules));
           	    break;	
            case MENU_SAVE_DIAL_RULES:
            	backupDialRules();
            	break;
            case MENU_LOAD_DIAL_RULES:
				// Restoring replaces every stored rule, so it asks first. The dialog cannot be
				// dismissed by tapping outside it.
				AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
				dcbuilder.setTitle(R.string.dial_rules_title)
					   .setMessage(R.string.dialrules_restore_query_text)
				       .setCancelable(false)
				       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
							   restoreDialRules();
				           }
				       })
				       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				final AlertDialog alert = dcbuilder.create();
				alert.show();
				myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
            	break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One fixed file name in getBackupDir(), so each backup overwrites the previous one.
	 */
	public static String backupDialRulesFileName = "ru.lanlaren.acontactnext_dialrules.xml";
	public static int backupDialRulesFileVersion = 1;

	/**
	 * Builds the directory under external storage and creates any missing parent directories on
	 * every call. The result of mkdirs is not checked, so the path is returned even if creation
	 * failed.
	 */
	public static String getBackupDir() {
		File localFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/aContactNext");
		if (!localFile.exists())
			localFile.mkdirs();
		return localFile.getAbsolutePath();
	}

	/**
	 * Copies every rule into a ClassDialRulesList and writes it with the Simple XML Persister. The
	 * query includes inactive rules and uses -1 and "" so that no contact or number filter
	 * applies, whatever the list currently shows. mService must already be bound. A toast reports
	 * success or failure, and any serializer exception is counted as failure.
	 */
	public void backupDialRules() {
		ClassDialRulesList alListDialRules = new ClassDialRulesList();
		// An empty result or a null cursor still writes a file, holding an empty list.
		Cursor cursor = mService.dbContacts.getDialRulesCursor(true, -1, "");
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				ClassDialRule cdrRule = new ClassDialRule();
				// Each row is copied column by column in the CDMP order, plus column 11 for the
				// actions list.
				cdrRule._DIALRULES_COLUMN_ID = cursor.getLong(0);
				cdrRule._DIALRULES_COLUMN_NAME = cursor.getString(1);
				cdrRule._DIALRULES_COLUMN_SETID = cursor.getInt(2);
				cdrRule._DIALRULES_COLUMN_ZONEID = cursor.getInt(3);
				cdrRule._DIALRULES_COLUMN_ZONEVALUE = cursor.getString(4);
				cdrRule._DIALRULES_COLUMN_PRIORITY = cursor.getInt(5);
				cdrRule._DIALRULES_COLUMN_MASK = cursor.getString(6);
				cdrRule._DIALRULES_COLUMN_RULE = cursor.getString(7);
				cdrRule._DIALRULES_COLUMN_DUALSIMID = cursor.getInt(8);
				cdrRule._DIALRULES_COLUMN_ISACTIVE = cursor.getInt(9);
				cdrRule._DIALRULES_COLUMN_TESTNUMBER = cursor.getString(10);
				cdrRule._DIALRULES_COLUMN_ACTIONS_LIST = cursor.getString(11);

				alListDialRules.list.add(cdrRule);

			} while (cursor.moveToNext());
		}
		// The cursor is closed before the file is written, since all data is already in memory.
		if (cursor != null) {
			cursor.close();
		}

		boolean bDone = true;
		
		Serializer serializer = new Persister();

		File out = new File(getBackupDir()+"/"+backupDialRulesFileName);

		try {
		   serializer.write(alListDialRules, out);
		} catch (Exception e) {
		   bDone = false;
		}
		
		if (bDone) {
			Toast.makeText(this, R.string.backup_settings_complited,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.backup_settings_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only checks whether the file exists. It does not check whether the file can be parsed.
	 */
	public boolean checkDialRulesBackupExists() {
		File inFile = new File(getBackupDir()+"/"+backupDialRulesFileName);
		return inFile.exists();
	}
	
	/**
	 * Reads the XML back, deletes all rules and inserts the restored ones one by one through
	 * putDialRule. A read or parse failure throws before the delete, so the stored rules stay
	 * unchanged. If an insert throws, the rules inserted before it remain and the error toast is
	 * shown. In every case the selection is cleared and the list reloads.
	 */
	public void restoreDialRules() {
		boolean bDone = false;

		if (checkDialRulesBackupExists()) {
			Serializer serializer = new Persister();
			File source = new File(getBackupDir()+"/"+backupDialRulesFileName);
			try {
				ClassDialRulesList alListDialRules = serializer.read(ClassDialRulesList.class, source);
				// The delete happens only after a successful parse.
				mService.dbContacts.deleteAllDialRules();
				for (int i=0; i<alListDialRules.list.size(); i++) {
					ClassDialRule cdrRule = alListDialRules.list.get(i);
					mService.dbContacts.putDialRule(cdrRule);
				}
				bDone = true;
			} catch (Exception e){
			}
		}
		
		if (bDone) {
			Toast.makeText(this, R.string.restore_settings_complited,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.restore_settings_error,
					Toast.LENGTH_SHORT).show();
		}

		lSelectedItemID = -1;
        new LoadListViewItemsTask().execute();
	}
	
	/**
	 * lSelectedItemID is the rule to scroll back to after a reload, and -1 means none.
	 * loadListViewCursor converts it into lSelectedItemPos, a row index, which setListViewCursor
	 * then uses.
	 */
	private long lSelectedItemID = -1;
	private int lSelectedItemPos = -1;
	private ArrayList<SectionIndexerItem> alLoadedListViewSections;
	private boolean bDestroyed = false;
	/**
	 * Runs the database query off the UI thread and hands the cursor to setListViewCursor on the
	 * UI thread. A new instance is needed for every reload, because an AsyncTask can execute only
	 * once.
	 */
	class LoadListViewItemsTask extends AsyncTask<Void, Void, Cursor> {
		private ArrayList<SectionIndexerItem> alSections;
	    @Override
	    protected void onPostExecute(Cursor result) {
	    	if (bDestroyed) {
	    		if (result != null) result.close();
	    		return;
	    	}
	    	if (result != null) alListViewSections = alSections;
	    	setListViewCursor(result);
	    }
		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cur = loadListViewCursor();
			alSections = alLoadedListViewSections;
			return cur;
		}
	}
	
	/**
	 * Queries the rules for the current filters, then walks the whole cursor once. On the way it
	 * rebuilds the section list and finds the row index of lSelectedItemID. Rows are expected in
	 * priority order, so every priority level forms one contiguous run. Example: priorities 700,
	 * 650, 300 give sections High at 0 and Low at 2. At the end the cursor is moved back to its
	 * original position so that the adapter starts from where the query left it.
	 */
	public Cursor loadListViewCursor() {
		// A new section list is made before the query, so it ends up empty when the cursor is
		// null or has no rows. The UI thread takes it over together with the cursor.
		ArrayList<SectionIndexerItem> alSections = new ArrayList<SectionIndexerItem>();
    	
		// When bShowAllItems is true, the contact filter becomes -1 and the number filter "",
		// which is the query for all rules.
		Cursor mDataCursor = mService.dbContacts.getDialRulesCursor(bShowInActiveItems, bShowAllItems?-1:_DIALRULES_CONTACT_ID,bShowAllItems?"":_DIALRULES_NUMBER);
		long curItemID;
		lSelectedItemPos = -1;
	    if (mDataCursor != null) {
	    	int savedCursorPos = mDataCursor.getPosition();
	        if (mDataCursor.moveToFirst()) {
	        	int iCursorPos = 0;
	        	int prevPriorityLevel = -1;
	        	int curPriorityLevel;
	        	int iPriority;
	            do {
	            	curItemID = mDataCursor.getLong(0);
					// Only one row can match, because ids are unique. If none matches,
					// lSelectedItemPos stays -1 and setListViewCursor scrolls to the top.
					if ((lSelectedItemID >= 0) && (curItemID == lSelectedItemID)) {
						lSelectedItemPos = iCursorPos;
					}
					// a new section starts wherever the priority level changes
					iPriority = mDataCursor.getInt(5);
		        	curPriorityLevel = getPriorityLevel(iPriority);
		        	if (curPriorityLevel != prevPriorityLevel) {
		        		prevPriorityLevel = curPriorityLevel;
		        		alSections.add(new SectionIndexerItem(getPriorityLevelName(iPriority),iCursorPos));
		        	}
	            	
	            	iCursorPos++;
	            } while (mDataCursor.moveToNext());
	            mDataCursor.moveToPosition(savedCursorPos);
	        }
	    }
	    alLoadedListViewSections = alSections;
	    return mDataCursor;
	}
	
    /**
     * Maps a priority to one of five bands 200 wide, 0 to 4. Example: 450 falls in [400,600) and
     * gives 2. Any value outside 0 to 799, negatives included, gives 4.
     */
    private int getPriorityLevel(int progress) {
    	
    	return (progress >= 0 && progress < 200) ?
    			0
    			:(
    				(progress >= 200 && progress < 400) ?
    						1
    						:(
    								(progress >= 400 && progress < 600) ? 
    										2 
    										:
    											(progress >= 600 && progress < 800) ?
    													3
    													:
    														4
    									)
    					)
		;
	}

    /**
     * Uses the same bands as getPriorityLevel and returns the matching label, so a section's title
     * always agrees with its level.
     */
    private String getPriorityLevelName(int progress) {
    	
    	return (progress >= 0 && progress < 200) ?
    			getString(R.string.dialrules_priority_ultralow)
    			:(
    				(progress >= 200 && progress < 400) ?
    						getString(R.string.dialrules_priority_low)
    						:(
    								(progress >= 400 && progress < 600) ? 
    										getString(R.string.dialrules_priority_medium)
    										:
    											(progress >= 600 && progress < 800) ?
    													getString(R.string.dialrules_priority_high)
    													:
    														getString(R.string.dialrules_priority_ultrahigh)
    									)
    					)
		;
	}

	/**
	 * Multiplies each RGB channel by factor and truncates, keeping alpha. With factor 0.5, a
	 * channel of 255 becomes 127. The Math.max floor at 0 has an effect only for a negative
	 * factor.
	 */
	public static int colorDarker(int color, float factor) {
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(a,
				Math.max((int)(r * factor), 0),
				Math.max((int)(g * factor), 0),
				Math.max((int)(b * factor), 0));
	}
	
	/**
	 * Moves each channel toward 255 by factor: c*(1-f) + 255*f, truncated. With f = 0.5, a channel
	 * of 0 becomes 127 and 255 stays 255. Alpha is kept.
	 */
	public static int colorLighter(int color, float factor) {
		int red   	= (int) ((Color.red(color)   * (1 - factor) / 255 + factor) * 255);
		int green 	= (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
		int blue  	= (int) ((Color.blue(color)  * (1 - factor) / 255 + factor) * 255);
		int alpha 	= Color.alpha(color);
		return Color.argb(alpha,red, green, blue);
	}
	
	/**
	 * Fills the view with a vertical gradient, from a half-dark shade at the top to a half-light
	 * shade at the bottom of the same base color.
	 */
	public void setPriorityBGColor(TextView seekBar, int newColor) {
		GradientDrawable seekBackgroundDrawable = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {
					colorDarker(newColor, 0.5F),
					colorLighter(newColor, 0.5F)});

		seekBar.setBackgroundDrawable(seekBackgroundDrawable);
	}

	/**
	 * Colors the priority label by the same bands as getPriorityLevel: gray, blue, green, yellow,
	 * then red for 800 and above and for anything negative.
	 */
	private void setPriorityLevelBGColor(TextView tv,int progress) {
		if (progress >= 0 && progress < 200) {
			setPriorityBGColor(tv,Color.GRAY);
		} else if (progress >= 200 && progress < 400) {
			setPriorityBGColor(tv,Color.BLUE);
		} else if (progress >= 400 && progress < 600) {
			setPriorityBGColor(tv,Color.GREEN);
		} else if (progress >= 600 && progress < 800) {
			setPriorityBGColor(tv,Color.YELLOW);
		} else {
			setPriorityBGColor(tv,Color.RED);
		}
	}

	/**
	 * One entry per section, with its title and the first row index. It is rebuilt by
	 * loadListViewCursor and read by the adapter's SectionIndexer methods and by
	 * bindSectionHeader.
	 */
	public ArrayList<SectionIndexerItem> alListViewSections;

	/**
	 * A cursor adapter that inflates each row once in newView, caches its child views in a
	 * ListViewItemCache tag, and fills them in bindView. Section headers are set in getView,
	 * because they depend on the row position, which bindView does not receive.
	 */
	private class ListViewAdapterClass extends ResourceCursorAdapter implements SectionIndexer {

		/**
		 * The theme icons are read once, when the adapter is created in onCreate.
		 */
		private Drawable  mActionsIconsActive = myApplication.themeDrawables.ic_check_box_white_24dp;
		private Drawable  mActionsIconsInactive = myApplication.themeDrawables.ic_check_box_outline_blank_white_24dp;
		private Drawable  mZoneIconsAll = myApplication.themeDrawables.ic_call_gray_48dp;
		private Drawable  mZoneIconsAccount = myApplication.themeDrawables.ic_people_outline_gray_48dp;
		private Drawable  mZoneIconsContact = myApplication.themeDrawables.ic_person_outline_gray_48dp;

		/**
		 * The last argument, false, turns off automatic requery. New data arrives only through
		 * changeCursor after a reload.
		 */
		public ListViewAdapterClass(final Context context, Cursor cur) {
	         super(context, R.layout.dialrules_details_list_item, cur,false);
		}

		/**
		 * Does everything that depends only on preferences, such as fonts, padding, button width
		 * and the click listener. That work is done once per inflated row rather than on every
		 * bind.
		 */
		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			final View view = super.newView(context, cursor, parent);
			final ListViewItemCache cache = new ListViewItemCache();

			cache.header = view.findViewById(R.id.header);
			cache.headerText = (TextView)view.findViewById(R.id.header_text);
			setTextViewFontAttributes(cache.headerText, font_details_section_name_change_default, 
					font_details_section_name_font_size, 
					font_details_section_name_font_typeface, 
					font_details_section_name_word_wrap); 
			cache.headerText.setBackgroundDrawable(myApplication.themeDrawables.getListSection());
			
			// The density scale converts dp to pixels, and +0.5 rounds to nearest. Example: 8 dp
			// at density 1.5 gives (int)12.5 = 12 px. The right padding is always 0.
			cache.headerText.setPadding(
					(int) (font_details_section_name_padding_left*MainActivity.metricsDensity+0.5),
					(int) (font_details_section_name_padding_top*MainActivity.metricsDensity+0.5),
					(int) 0,
					(int) (font_details_section_name_padding_bottom*MainActivity.metricsDensity+0.5));
			
			cache.viewZoneID = (ImageView)view.findViewById(R.id.view_zone_id);
			cache.Divider = view.findViewById(R.id.viewRightButtonDivider);
			cache.viewRuleName = (TextView)view.findViewById(R.id.view_label);
			setTextViewFontAttributes(cache.viewRuleName, font_details_header_name_change_default, 
					font_details_header_name_font_size, 
					font_details_header_name_font_typeface, 
					font_details_header_name_word_wrap); 
			cache.viewZoneValue = (TextView)view.findViewById(R.id.view_data);
			setTextViewFontAttributes(cache.viewZoneValue, font_details_text_name_change_default, 
					font_details_text_name_font_size, 
					font_details_text_name_font_typeface, 
					font_details_text_name_word_wrap); 
			cache.viewPriority = (TextView)view.findViewById(R.id.view_priority);
			setTextViewFontAttributes(cache.viewPriority, font_details_text_name_change_default, 
					font_details_text_name_font_size, 
					font_details_text_name_font_typeface, 
					font_details_text_name_word_wrap); 
			cache.viewMaskAndRule = (TextView)view.findViewById(R.id.view_subinfo);
			setTextViewFontAttributes(cache.viewMaskAndRule, font_details_smalltext_name_change_default, 
					font_details_smalltext_name_font_size, 
					font_details_smalltext_name_font_typeface, 
					font_details_smalltext_name_word_wrap); 
			cache.viewDualSIMID = (TextView)view.findViewById(R.id.view_dualsimid);
			setTextViewFontAttributes(cache.viewDualSIMID, font_details_smalltext_name_change_default, 
					font_details_smalltext_name_font_size, 
					font_details_smalltext_name_font_typeface, 
					font_details_smalltext_name_word_wrap); 
			cache.btnSubaction = (ImageButton)view.findViewById(R.id.button_subaction);
			// The width is scaled from dp by density. Height fills the row.
			if (listview_details_right_button_width != 48) {
					cache.btnSubaction.setLayoutParams(
							new LinearLayout.LayoutParams((int)(listview_details_right_button_width*MainActivity.metricsDensity),LinearLayout.LayoutParams.MATCH_PARENT));
			}
			if (cache.btnSubaction != null) {
				cache.btnSubaction.setOnClickListener(DialRulesListActivity.this);
			}
			
			// The cache is stored as the view's tag. bindView, bindSectionHeader and onItemClick
			// read it back from there.
			view.setTag(cache);

			return view;
		}
		
	    /**
	     * Fills a row from the current cursor row by literal column index (see the CDMP
	     * constants). It also saves the rule id and active flag in the cache, so that clicks can
	     * act without the cursor.
	     */
	    @Override
	    public void bindView(final View view, final Context context, final Cursor cursor) {

			final ListViewItemCache cache = (ListViewItemCache)view.getTag();

			cache.itemID = cursor.getLong(0);

			String ruleName = cursor.getString(1);
			// A rule with an empty name hides the name line entirely, leaving no empty gap.
			if (ruleName.length() > 0) {
				cache.viewRuleName.setText(cursor.getString(1));
				cache.viewRuleName.setVisibility(View.VISIBLE);
			} else {
				cache.viewRuleName.setVisibility(View.GONE);
			}
			
			// Zone 0 applies to all calls and shows no value. Zone 1 shows the stored value as it
			// is. Zone 2 shows only the display-name part of the stored value. Other zone values
			// leave the recycled icon and value untouched.
			final int iZoneIDValue = cursor.getInt(3);
			switch (iZoneIDValue) {
			   case 0: 
				   cache.viewZoneValue.setVisibility(View.GONE);
				   cache.viewZoneID.setImageDrawable(mZoneIconsAll);
				   break;
			   case 1: 
				   cache.viewZoneValue.setVisibility(View.VISIBLE);
				   cache.viewZoneValue.setText(cursor.getString(4));
				   cache.viewZoneID.setImageDrawable(mZoneIconsAccount);
				   break;
			   case 2:
				   cache.viewZoneValue.setVisibility(View.VISIBLE);
				   cache.viewZoneID.setImageDrawable(mZoneIconsContact);
				   // zone value holds "<id>|<display name>"
				   String contactDisplayName = cursor.getString(4);
				   int dp = contactDisplayName.indexOf('|');
				   // The '|' must come after at least one character. With "42|X" the row shows
				   // "X"; a missing separator or one at index 0 shows an empty string.
				   if (dp > 0) {
					   cache.viewZoneValue.setText(contactDisplayName.substring(dp+1));
				   } else {
					   cache.viewZoneValue.setText("");
				   }
				   break;
			   default:
			}
			
			// Column 9 is the active flag, 1 or 0. It decides both the toggle icon and which
			// confirmation onClick shows.
			cache.iSubAction = cursor.getInt(9);

			// onClick receives the button, not the row, so the button's tag points back to the row
			// cache.
			cache.btnSubaction.setTag(cache);

			// Priority is shown as its raw number, with a background colored by its band.
			cache.viewPriority.setText(cursor.getString(5));
	        setPriorityLevelBGColor(cache.viewPriority,cursor.getInt(5));
			
			// 0 means no SIM binding, so the label is cleared and has no background. 1 to 3 show
			// the SIM title and its chosen background.
			int dualSIMIDValue = cursor.getInt(8);
	        switch (dualSIMIDValue) {
	        case 0:
	        	cache.viewDualSIMID.setText("");
	        	cache.viewDualSIMID.setBackgroundDrawable(null);
	        	break;
	        case 1:
	        	cache.viewDualSIMID.setText(textSIM1Name);
	        	cache.viewDualSIMID.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[mSIMSlotsBackgroundSIM1Idx]);
	        	break;
	        case 2:
	        	cache.viewDualSIMID.setText(textSIM2Name);
	        	cache.viewDualSIMID.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[mSIMSlotsBackgroundSIM2Idx]);
	        	break;
	        case 3:
	        	cache.viewDualSIMID.setText(textSIM3Name);
	        	cache.viewDualSIMID.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[mSIMSlotsBackgroundSIM3Idx]);
	        	break;
	        }
			// Mask and rule are combined into one two-line text under their localized labels.
			cache.viewMaskAndRule.setText(
					getString(R.string.dialrules_mask_title)+": "+cursor.getString(6)+"\n"+
					getString(R.string.dialrules_rule_title)+": "+cursor.getString(7)
					);

			cache.Divider.setVisibility(View.VISIBLE);
				
			cache.btnSubaction.setVisibility(View.VISIBLE);
		    if (cache.iSubAction == 1) {
		    	cache.btnSubaction.setImageDrawable(mActionsIconsActive);
		    } else {
		    	cache.btnSubaction.setImageDrawable(mActionsIconsInactive);
		    }

		}

	    /**
	     * Lets the superclass create or bind the row, then sets its header. This has to happen on
	     * every call, because recycled views carry the previous row's header state.
	     */
	    @Override
	    public View getView(final int position, final View convertView, final ViewGroup parent) {
	        final View v = super.getView(position, convertView, parent);
	        bindSectionHeader(v,position);
	        return v;
	    } 
	    
		/**
		 * Shows the header only on the first row of a section, with that section's title. On every
		 * other row the header is hidden, and it is also hidden when the title is empty.
		 */
		private void bindSectionHeader(final View view, final int position) {
			final ListViewItemCache cache = (ListViewItemCache)view.getTag();
			
			if (cache.header != null) {
				final int section = getSectionForPosition(position);
				// If the section list is empty, section is -1, getPositionForSection returns -1,
				// and the header stays hidden.
				if (getPositionForSection(section) == position) {
					String title = alListViewSections.get(section).name;
					if (TextUtils.isEmpty(title) == false) {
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
		 * Returns column 2, the set id, as the text form of a row.
		 */
		@Override
		public String convertToString(final Cursor cursor) {
			return cursor.getString(2);
		}

		// =========== SectionIndexer implementation =====================
		@Override
		public int getPositionForSection(int sectionIndex) {
			// An index out of range gives -1, which never equals a real row position.
			return sectionIndex >= 0 && sectionIndex < alListViewSections.size() ? alListViewSections.get(sectionIndex).index : -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Searches for the last section whose start index is at or before position. Each step
			// tests a pivot a quarter of the way into the remaining range. Example: starts [0,3,7]
			// and position 5. The pivot 0 gives 0<=5, so start becomes 1. Pivot 1 gives 3<=5, so
			// start becomes 2. Pivot 2 gives 7>5, so end becomes 2. The result is 1.
			int start = 0, end = alListViewSections.size();
			while (start != end) {
				// While the range holds fewer than four entries, the pivot equals start, so the
				// range still shrinks on every step and the loop ends.
				final int pivot = start + (end - start) / 4;
				final int value = getPositionForSection(pivot);
				if (value <= position) {
					start = pivot + 1;
				} else {
					end = pivot;
				}
			}
			// start ends just past the last section at or before position. Subtracting 1 gives
			// that section, or -1 when there are no sections.
			return start - 1;
		}

		@Override
		public Object[] getSections() {
	        // Returns the SectionIndexerItem objects themselves as the sections array.
	        return alListViewSections.toArray();
		}
	}

	/**
	 * Holds a row's child views plus the rule id and active flag from its last bind. One instance
	 * is made per inflated view in newView.
	 */
	static final class ListViewItemCache {
		public View header;
		public TextView headerText;
		public ImageView viewZoneID;
		public View Divider;
		public TextView viewRuleName;
		public TextView viewZoneValue;
		public TextView viewPriority;
		public TextView viewMaskAndRule;
		public TextView viewDualSIMID;
		public ImageButton btnSubaction;
		public long itemID;
		public int iSubAction;
	}

	/**
	 * Remembers the tapped rule so the reload after editing scrolls back to it, then opens the
	 * editor.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
		final ListViewItemCache cache = (ListViewItemCache)view.getTag();
		if (cache != null) {
			lSelectedItemID = cache.itemID;
			editListViewItem(cache.itemID);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The header bar and the back button both close the activity. The options button goes through
	 * openOptionsMenu, which reaches onPrepareOptionsMenu and its dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_header:
		case R.id.ib_Backward:
			finish();
			break;
		case R.id.groups_action_add:
			addListViewItem();
			break;
        case R.id.ib_OptionsMenu:
            openOptionsMenu();
            break;
		// The toggle button is always wired in newView and tagged in bindView, so its tag is the
		// row cache. The confirmation offered depends on whether the rule is active (1) or
		// inactive (0).
		case R.id.button_subaction:
			final ListViewItemCache lviCache = (ListViewItemCache)view.getTag();
			if (lviCache != null) {
			    // The id is copied into a local before the dialog opens, so the answer applies to
			    // that rule even if the row view is rebound meanwhile.
			    if (lviCache.iSubAction == 1) {
			    	long lItemID = lviCache.itemID;
					AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
					dcbuilder.setTitle(R.string.dial_rules_disable_title)
						   .setMessage(getString(R.string.dial_rules_disable_text)+" '"+lviCache.viewRuleName.getText().toString()+"'?")
					       .setCancelable(false)
					       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									   // Saves the new state, keeps the rule selected and reloads.
									   // When disabled rules are hidden, the rule drops out of the
									   // list, no row matches, and the list scrolls to the top.
									   mService.dbContacts.setDialRuleIsActive(lItemID,false);
									   lSelectedItemID = lItemID;
							       	   new LoadListViewItemsTask().execute();
					           }
					       })
					       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					final AlertDialog alert = dcbuilder.create();
					alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
			    } else if (lviCache.iSubAction == 0) {
			    	long lItemID = lviCache.itemID;
					AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
					dcbuilder.setTitle(R.string.dial_rules_enable_title)
						   .setMessage(getString(R.string.dial_rules_enable_text)+" '"+lviCache.viewRuleName.getText().toString()+"'?")
					       .setCancelable(false)
					       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									   // Same as the disable path, but sets the rule active.
									   mService.dbContacts.setDialRuleIsActive(lItemID,true);
									   lSelectedItemID = lItemID;
							       	   new LoadListViewItemsTask().execute();
					           }
					       })
					       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					final AlertDialog alert = dcbuilder.create();
					alert.show();
					myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
			    }
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	/**
	 * mService is null until onServiceConnected runs. mBound is true while the service is connected.
	 */
	DBService mService;
	boolean mBound = false;
	/**
	 * Receives the service from a local binder, so the activity calls DBService directly in the
	 * same process.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className,
	            IBinder service) {
	        // Bound to DBService: cast the IBinder and get the service instance
	        DBService.LocalBinder binder = (DBService.LocalBinder) service;
	        mService = binder.getService();
	        mBound = true;

	        // The first list load starts here, since the query needs mService.dbContacts.
	        new LoadListViewItemsTask().execute();

	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	        // Only the flag is cleared. mService keeps its last reference.
	        mBound = false;
	    }
	};

	private boolean bShowAllItems;
	private boolean bShowInActiveItems;

	/**
	 * Puts a freshly loaded cursor into the list and scrolls to lSelectedItemPos, or to row 0 when
	 * there is no selection. A null cursor is ignored, so the list keeps its previous contents.
	 */
	private void setListViewCursor(Cursor cur) {
		if (cur != null) {
			if (cur.getCount() == 0) {
			}
			// onCreate always creates the adapter, so in practice the first load also reaches the
			// else branch.
			if (mListViewAdapter == null) {
				startManagingCursor(cur);
		        mListViewAdapter = new ListViewAdapterClass(DialRulesListActivity.this,cur);
			} else {
				// The first time through, the adapter has no cursor yet. The NullPointerException
				// from calling deactivate on it is caught, and changeCursor then attaches the new
				// cursor and closes any old one.
				try {mListViewAdapter.getCursor().deactivate();}catch (NullPointerException e){}
				mListViewAdapter.changeCursor(cur);
			}
			mListView.invalidate();
			mListView.setSelection((lSelectedItemPos >= 0)?lSelectedItemPos:0);
		}
	}


	/**
	 * Unbinds the service that onCreate bound, whether or not the connection has arrived or is
	 * still up.
	 */
	@Override
	protected void onDestroy() {
		bDestroyed = true;
		mListViewAdapter.changeCursor(null);
		unbindService(mConnection);
		mBound = false;
		super.onDestroy();

	}

}
