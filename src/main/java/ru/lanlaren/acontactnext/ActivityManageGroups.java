/*
 * Lists the device's contact groups and lets the user create, rename, show or hide, delete and
 * restore them. Every load runs LoadContactItemListTask: MakeGroupsListCursor queries the Contacts
 * provider in the background and copies each group into a MatrixCursor row laid out by
 * GROUPS_DETAILS_MATRIX_PROJECTION, and SetGroupsDetailsListCursor then swaps that cursor into the
 * adapter on the UI thread. The adapter builds rows and keeps their views in
 * GroupsDetailsListItemCache, styled with the font settings that setPreferences loads. Each dialog
 * writes its change to the provider and then starts a fresh load. The bShowDeletedGroups filter
 * and the alContactItemListSections list are shared between the loader and the adapter's section
 * methods.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.dataitems.ClassFontSettings;

public class ActivityManageGroups extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "aContact+++ ActivityManageGroups";

	private ListView myGroupsDetailsListView;
	private GroupsDetailsListAdapterClass myGroupsDetailsListAdapter;
	/**
	 * Column layout of the in-memory cursor built by MakeGroupsListCursor; the CDMP_* constants
	 * below are indexes into this array, and index 0 carries the row position rather than a
	 * provider id.
	 */
	public static String[] GROUPS_DETAILS_MATRIX_PROJECTION = {"_id","action","label","subaction","data_id","subinfo"};
	final int CDMP_ACTION = 1;
	final int CDMP_LABEL = 2;
	final int CDMP_SUBACTION = 3;
	final int CDMP_DATAID = 4;
	final int CDMP_SUBINFO = 5;
	
	/**
	 * Action codes stored as strings in the action and subaction columns; bindView and onClick
	 * compare the parsed values against CDA_DELETE and CDA_UNDELETE to choose the icon and the
	 * dialog.
	 */
	final int CDA_NONE = 0;
	final int CDA_EDIT = 1;
	final int CDA_DELETE = 2;
	final int CDA_UNDELETE = 3;

	/**
	 * Screen density copied from MainActivity in setPreferences; every dp-to-pixel conversion in
	 * this class multiplies by it, so a value of 0 would collapse margins, paddings and heights to
	 * zero.
	 */
	public static float metricsDensity = 0;

	/**
	 * Styles for section headers, group titles, group details and small text, rebuilt from
	 * defaults plus saved preferences on every onCreate and read by newView when rows are
	 * inflated.
	 */
	public static ClassFontSettings cfs_font_details_section_name;
	public static ClassFontSettings cfs_font_details_header_name;
	public static ClassFontSettings cfs_font_details_text_name;
	public static ClassFontSettings cfs_font_details_smalltext_name;

	private static final int MENU_CREATE_NEW_GROUP = 1;
	private static final int MENU_SHOW_HIDE_DELETED_GROUPS = 2;
	private static final int ACTIVITY_RESULT_CODE_REFRESH = 1;
	private MenuItem mMENU_NEW_GROUP;
	/**
	 * When false, the provider query filters out rows whose DELETED column is not 0; the show/hide
	 * menu item flips it and reloads.
	 */
	boolean bShowDeletedGroups;
	
	/**
	 * Width in dp of the per-row delete/restore button; newView only overrides the layout width
	 * when this differs from 48.
	 */
	public static int listview_details_right_button_width = 48;
	
	/**
	 * Must run before the list adapter inflates any row, because newView applies the cfs_*
	 * settings it creates; each setting starts from the defaults passed here and is then
	 * overridden by LoadPreferences from the default shared preferences.
	 */
	private void setPreferences(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		metricsDensity = MainActivity.metricsDensity;

		cfs_font_details_section_name = new ClassFontSettings("font_details_section_name",
				false,
				14,
				Typeface.BOLD,
				true,
				false,
				0,
				0,0,0,
				false,
				8,5,0,5,
				false,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, //gravity
				false,
				14, //default height
				false,
				0x00000000, //backgroundcolor
				false,
				MainActivity.clr_theme_color_listview_section_title, //forecolor
				false,
				0xFF000000, //shadow_color
				0,
				6,
				0xFFFF0000,
				0xFF0000FF,
				false,
				1,
				0,
				0,
				0xFF000000
				);
		cfs_font_details_section_name.LoadPreferences(prefs);
		
		cfs_font_details_header_name = new ClassFontSettings("font_details_header_name",
				false,
				22,
				Typeface.NORMAL,
				true,
				false,
				8,0,0,0,
				false,
				0,0,0,0,
				false,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, //gravity
				false,
				22, //default height
				false,
				0x00000000, //backgroundcolor
				false,
				MainActivity.clr_theme_color_listview_item_line1_color,
				false,
				0xFF000000,
				0,
				6,
				0xFFFF0000,
				0xFF0000FF,
				false,
				1,
				0,
				0,
				0xFF000000
				);
		cfs_font_details_header_name.LoadPreferences(prefs);

		cfs_font_details_text_name = new ClassFontSettings("font_details_text_name",
				false,
				18,
				Typeface.NORMAL,
				true,
				false,
				8,0,0,0,
				false,
				0,0,0,0,
				false,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, //gravity
				false,
				18, //default height
				false,
				0x00000000, //backgroundcolor
				false,
				MainActivity.clr_theme_color_listview_item_line2_color,
				false,
				0xFF000000,
				0,
				6,
				0xFFFF0000,
				0xFF0000FF,
				false,
				1,
				0,
				0,
				0xFF000000
				);
		cfs_font_details_text_name.LoadPreferences(prefs);

		cfs_font_details_smalltext_name = new ClassFontSettings("font_details_smalltext_name",
				false,
				14,
				Typeface.NORMAL,
				true,
				false,
				8,0,0,0,
				false,
				0,0,0,0,
				false,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, //gravity
				false,
				14, //default height
				false,
				0x00000000, //backgroundcolor
				false,
				MainActivity.clr_theme_color_listview_item_line3_color,
				false,
				0xFF000000,
				0,
				6,
				0xFFFF0000,
				0xFF0000FF,
				false,
				1,
				0,
				0,
				0xFF000000
				);
		cfs_font_details_smalltext_name.LoadPreferences(prefs);
		
		// Falls back to 48 when the preference was never saved, which newView treats as keeping
		// the layout's own width.
		listview_details_right_button_width = prefs.getInt("listview_details_right_button_width", 48);
	}
	
	
	/**
	 * Applies only the parts of a style whose change_* flag is set, so unflagged properties keep
	 * the layout's values. Sizes in dp are turned into pixels as value*density+0.5 truncated,
	 * which rounds to nearest: a margin of 8 at density 1.5 gives 12.5, stored as 12. A null view
	 * is ignored.
	 */
	public void setTextViewFontSettings(TextView tv, ClassFontSettings cfs, int basethemecolor){
		if(tv != null){
			if(cfs.change_font){
				tv.setTextSize(cfs.font_size);
				// Word wrap on means multi-line text; word wrap off forces a single line.
				tv.setSingleLine(cfs.word_wrap ? false : true); //word wrap
				// Values 0 to 3 match the Typeface style constants; any other value leaves the
				// current typeface untouched.
				switch(cfs.font_typeface){
				case 0: //Typeface.NORMAL
					tv.setTypeface(null, Typeface.NORMAL);
					break;

				case 1: //Typeface.BOLD
					tv.setTypeface(null, Typeface.BOLD);
					break;

				case 2: //Typeface.ITALIC
					tv.setTypeface(null, Typeface.ITALIC);
					break;

				case 3: //Typeface.BOLD_ITALIC
					tv.setTypeface(null, Typeface.BOLD_ITALIC);
					break;
				}
			}
			if(cfs.change_margins){
				// Assumes the view's layout params are margin-aware; the margins are set on the
				// existing params object.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
				mlp.setMargins((int)(cfs.margin_left*metricsDensity+0.5), (int)(cfs.margin_top*metricsDensity+0.5), (int)(cfs.margin_right*metricsDensity+0.5), (int)(cfs.margin_bottom*metricsDensity+0.5));
			}
			if(cfs.change_paddings){
				tv.setPadding((int)(cfs.padding_left*metricsDensity+0.5), (int)(cfs.padding_top*metricsDensity+0.5), (int)(cfs.padding_right*metricsDensity+0.5), (int)(cfs.padding_bottom*metricsDensity+0.5));
			}
			if(cfs.change_gravity){
				tv.setGravity(cfs.gravity);
			}
			if(cfs.change_height){
				// Height is the top padding, text height and bottom padding, each rounded on its
				// own: with 5, 14 and 5 at density 2 that is 10+28+10 = 48 pixels.
				tv.setHeight((int)(cfs.padding_top*metricsDensity+0.5)+(int)(cfs.height*metricsDensity+0.5)+(int)(cfs.padding_bottom*metricsDensity+0.5));
			}
			if(cfs.change_forecolor){
				tv.setTextColor(cfs.forecolor);
			}else{
				// Without an explicit text color the theme base color is used, but only when the
				// app overrides theme colors; otherwise the layout's color stays.
				if(MainActivity.override_base_colors_of_theme){
					tv.setTextColor(basethemecolor);
				}
			}
			if(cfs.change_shadow){
				tv.setShadowLayer(cfs.shadow_radius, cfs.shadow_dx, cfs.shadow_dy, cfs.shadow_color);
			}
			if(cfs.change_backgroundcolor){
				tv.setBackgroundColor(cfs.backgroundcolor);
			}
		}
	}
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme and the no-title window feature are set before setContentView, since both must
		// be in place before the content is inflated.
		setTheme(myApplication.themeId);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_manage_groups);

		if(MainActivity.override_base_colors_of_theme){
			findViewById(R.id.activity_main_layout).setBackgroundColor(MainActivity.clr_theme_color_activity_backgroud);
			TextView tv = (TextView)findViewById(R.id.tv_activity_title);
			tv.setTextColor(MainActivity.clr_theme_color_headerfooter_header);
		}

		// Loads the row styles before the adapter is created and the list is filled, so the first
		// rows already use them.
		setPreferences();

		if(MainActivity.b_forms_background_rounded_edge == false){
			findViewById(R.id.iv_groupsdetailsRoundedEdge).setVisibility(View.GONE);
		}

		if(MainActivity.b_menu_button_on_screen == false){
			findViewById(R.id.ib_OptionsMenu).setVisibility(View.GONE);
		}
		ImageButton imgbtn = (ImageButton)findViewById(R.id.ib_OptionsMenu);
		imgbtn.setOnClickListener(this);
		imgbtn.setBackgroundDrawable(myApplication.themeDrawables.getBackground_headerfooter_iconsbuttons());

		ImageButton imgbtn1 = (ImageButton)findViewById(R.id.ib_Backward);
		imgbtn1.setOnClickListener(this);
		imgbtn1.setBackgroundDrawable(myApplication.themeDrawables.getBackground_headerfooter_iconsbuttons());
		
		bShowDeletedGroups = false;
		
		// Created before the first load starts, because MakeGroupsListCursor clears and refills
		// this list and the adapter's section methods read it.
		alContactItemListSections = new ArrayList<SectionIndexerItem>();

		View v = findViewById(R.id.activity_header);
		v.setBackgroundDrawable(myApplication.themeDrawables.getBackground_headerfooter_buttons());
		v.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.menu_edit_groups);
		
		((ImageView) findViewById(R.id.groups_action_add)).setImageDrawable(myApplication.themeDrawables.ic_add_circle_outline_white_48dp);
		((ImageView) findViewById(R.id.groups_action_add)).setOnClickListener(this);		
		((ImageView) findViewById(R.id.groups_action_add)).setBackgroundDrawable(myApplication.themeDrawables.getBackground_headerfooter_iconsbuttons());

		// The adapter starts with no cursor; the background load supplies one through
		// SetGroupsDetailsListCursor.
		myGroupsDetailsListAdapter = new  GroupsDetailsListAdapterClass(this, null);
		myGroupsDetailsListView = (ListView) findViewById(R.id.groupsdetailslistview);
		myGroupsDetailsListView.setDrawingCacheEnabled(MainActivity.lists_drawing_cache_enabled);
		myGroupsDetailsListView.setScrollingCacheEnabled(MainActivity.lists_scrolling_cache_enabled);
		myGroupsDetailsListView.setAnimationCacheEnabled(MainActivity.lists_animation_cache_enabled);
		// Halving the scroll friction lets flings travel further when the little-friction option
		// is on.
		if(MainActivity.little_friction_on_scrolling_lists) myGroupsDetailsListView.setFriction(ViewConfiguration.getScrollFriction()/2);
		// The gradient divider fades from transparent at both ends to the divider color in the
		// middle; the other branch uses the divider color in all three stops, giving a solid line.
		if(MainActivity.listview_details_divider_use_gradient)
			myGroupsDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0, MainActivity.clr_theme_color_listview_list_divider, 0 }));
		else
			myGroupsDetailsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {MainActivity.clr_theme_color_listview_list_divider, MainActivity.clr_theme_color_listview_list_divider, MainActivity.clr_theme_color_listview_list_divider }));
		myGroupsDetailsListView.setDividerHeight(MainActivity.listview_details_divider_height);
		myGroupsDetailsListView.setOnCreateContextMenuListener(this);
		myGroupsDetailsListView.setAdapter(myGroupsDetailsListAdapter);
		myGroupsDetailsListView.setFastScrollEnabled(false);
		myGroupsDetailsListView.setOnItemClickListener(this);
		myGroupsDetailsListView.setOnScrollListener(this);

		(new LoadContactItemListTask()).execute();


		// Mode 0 lets the system choose, 1 locks portrait, 2 locks landscape; any other value
		// leaves the orientation unchanged.
		switch(MainActivity.screen_orientation_mode){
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The returned item is kept in mMENU_NEW_GROUP; both items are routed through
		// onOptionsItemSelected by their ids.
		mMENU_NEW_GROUP = menu.add(0, MENU_CREATE_NEW_GROUP, 0, R.string.new_title);
		menu.add(0, MENU_SHOW_HIDE_DELETED_GROUPS, 0, R.string.menu_show_hide_deleted_groups);
		return true;
	}
	
	/**
	 * Replaces the system options menu with a list dialog of the menu's visible items; items and
	 * titles are collected in matching order, so the clicked index selects the same MenuItem to
	 * pass to onOptionsItemSelected.
	 */
	public void mainOptionsMenu(final Menu menu) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final ArrayList<MenuItem> alMenuItems = new ArrayList<MenuItem>();
		final ArrayList<String> alStrings = new ArrayList<String>();
		for(int i = 0; i < menu.size(); i++){
			MenuItem mi = menu.getItem(i);
			if(mi.isVisible()){
				alMenuItems.add(mi);
				alStrings.add(mi.getTitle().toString());
			}
		}
		final MenuItem[] items = alMenuItems.toArray(new MenuItem[0]);
		String []itemsString = alStrings.toArray(new String[0]);
		builder.setItems(itemsString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				onOptionsItemSelected(items[item]);
			}
		});
		// Consumes every menu key event while the dialog is open; the first key release only
		// increments the counter, and the dialog is dismissed from the second release on.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			int nKEYCODE_MENU = 0;
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if(keyCode == KeyEvent.KEYCODE_MENU) {
					if(event.getAction() == KeyEvent.ACTION_UP){
						nKEYCODE_MENU++;
					}
					if(nKEYCODE_MENU > 1){
						dialog.dismiss();					
					}
					result = true;
				}
				return result;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
	}

	/**
	 * Shows the custom dialog instead of the system menu; returning false keeps the system menu
	 * from being displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mainOptionsMenu(menu);
		return false;
	}
	
	/**
	 * Asks for a name and inserts a new visible group with that title; an empty name does nothing,
	 * and a successful insert reloads the list so the new group appears.
	 */
	public void CreateNewGroup(){
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_input_text, null);
		if(MainActivity.override_base_colors_of_theme){
			EditText et = (EditText) textEntryView.findViewById(R.id.input_text_edit);
			et.setTextColor(MainActivity.clr_theme_color_dialog_text);
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.new_title);
		alert.setView(textEntryView);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String svalue = ((EditText) textEntryView.findViewById(R.id.input_text_edit)).getText().toString();
				if(svalue.length() > 0){
					
					ContentValues groupValues = new ContentValues();
					groupValues.put(Groups.TITLE, svalue);
					groupValues.put(Groups.GROUP_VISIBLE, 1);
					getContentResolver().insert(Groups.CONTENT_URI, groupValues);
					
					(new LoadContactItemListTask()).execute();
				}
			}
		});
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog ads = alert.create();
		ads.show();
		myApplication.themeDrawables.RemoveAlertDialogDivider(ads);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both cases fall through to the superclass call after handling, so its return value is
		// what callers see.
		switch (item.getItemId()) {
		case MENU_CREATE_NEW_GROUP:
			CreateNewGroup();
			break;
		case MENU_SHOW_HIDE_DELETED_GROUPS:
			// Flips the deleted-groups filter and reloads; the list query reads the flag when the
			// task runs.
			bShowDeletedGroups = !bShowDeletedGroups;
			(new LoadContactItemListTask()).execute();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public ArrayList<SectionIndexerItem> alContactItemListSections;

	/**
	 * Runs on the background thread of LoadContactItemListTask. Provider columns are read by
	 * position in the order of the query projection: 0 title, 1 _ID, 2 GROUP_VISIBLE, 3 SYSTEM_ID,
	 * 4 SUMMARY_COUNT, 5 DELETED. Each row's _id is its list position, so the first group gets 0,
	 * the next 1 and so on. Only one section is created, starting at position 0, and only when at
	 * least one group is returned; with no groups the section list stays empty and the cursor has
	 * no rows.
	 */
	public Cursor MakeGroupsListCursor () {
		int iCursorPos = 0;
		alContactItemListSections.clear();

		MatrixCursor localMatrixCursor = new MatrixCursor(GROUPS_DETAILS_MATRIX_PROJECTION);
		String[] arrayOfValuesCurrent = new String[GROUPS_DETAILS_MATRIX_PROJECTION.length];
		
		Cursor grpCur;

		grpCur = getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
				new String[]{
						Groups.TITLE, 
						Groups._ID,
						Groups.GROUP_VISIBLE,
						Groups.SYSTEM_ID,
						Groups.SUMMARY_COUNT,
						Groups.DELETED
				},
				bShowDeletedGroups ? null : Groups.DELETED + "=0", 
				null, null);
		
		if(grpCur.moveToFirst()) {
			alContactItemListSections.add(new SectionIndexerItem(getResources().getString(R.string.contact_details_groups), iCursorPos));
			do{
				// The same values array is reused for every row; every column is assigned again on
				// each pass before addRow.
				arrayOfValuesCurrent[0] = String.valueOf(iCursorPos);
				arrayOfValuesCurrent[CDMP_ACTION] = String.valueOf(CDA_EDIT);
				
				// deleted groups can be restored, the others can be deleted
				if(grpCur.getString(5).compareTo("1") == 0){
					arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_UNDELETE);
				}else{
					arrayOfValuesCurrent[CDMP_SUBACTION] = String.valueOf(CDA_DELETE);
				}
				
				arrayOfValuesCurrent[CDMP_LABEL] = grpCur.getString(0);
				arrayOfValuesCurrent[CDMP_DATAID] = grpCur.getString(1);
				// Details text is the visible or not-visible label, then the system label when
				// SYSTEM_ID is not empty, then a newline, the member count and the members label;
				// onItemClick later reads visibility back from the start of this text.
				arrayOfValuesCurrent[CDMP_SUBINFO] = grpCur.getString(2).compareTo("1") == 0 ? 
						getResources().getString(R.string.groups_group_visible) :
						getResources().getString(R.string.groups_group_unvisible);

				if(!TextUtils.isEmpty(grpCur.getString(3))){
					arrayOfValuesCurrent[CDMP_SUBINFO] += ", "+getResources().getString(R.string.groups_group_system);
				}
				
				arrayOfValuesCurrent[CDMP_SUBINFO] += "\n"+grpCur.getString(4)+" "+getResources().getString(R.string.groups_group_members);
				
				localMatrixCursor.addRow(arrayOfValuesCurrent);
				iCursorPos++;
			} while (grpCur.moveToNext());
		}
		// The provider cursor is closed here; only the in-memory copy leaves this method.
		grpCur.close();
		return localMatrixCursor;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	

	/**
	 * Builds the list cursor off the UI thread and hands it to SetGroupsDetailsListCursor on the
	 * UI thread; each reload creates a new task instance, since a task can be executed only once.
	 */
	class LoadContactItemListTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected void onPostExecute(Cursor result) {
			SetGroupsDetailsListCursor(result);
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			return MakeGroupsListCursor();
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}



	/**
	 * Handles header buttons and each row's subaction button; for the latter the view's tag is the
	 * row cache that bindView attached to the button.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.groups_action_add:
			CreateNewGroup();
			break; 
		case R.id.ib_OptionsMenu:
			openOptionsMenu();
			break;
		case R.id.activity_header:
		case R.id.ib_Backward:
			finish();
			break;
		
			case R.id.button_subaction:{
				GroupsDetailsListItemCache lviCache = (GroupsDetailsListItemCache)view.getTag();
				if(lviCache != null){
					if(lviCache.iSubAction == CDA_DELETE){
						// The group id is copied out at click time, because the cache object is
						// rebound to other rows as the list scrolls while the dialog is open.
						final String curGroupID = lviCache.dataid;
						AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
						dcbuilder.setTitle(R.string.delete_title)
						.setMessage(getResources().getString(R.string.delete_title)+" "+lviCache.viewLabel.getText().toString()+"?")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removes the group row by _ID and reloads; with deleted groups
								// hidden, the group disappears from the list.
								getContentResolver().delete(Groups.CONTENT_URI, Groups._ID + " = " + curGroupID, null);
								(new LoadContactItemListTask()).execute();
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel(); }
						})
						;
						AlertDialog alert = dcbuilder.create();
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
					}else if(lviCache.iSubAction == CDA_UNDELETE){
						// Restoring clears the DELETED flag of the group by _ID, then reloads so
						// its button switches back to delete.
						final String curGroupID = lviCache.dataid;
						AlertDialog.Builder dcbuilder = new AlertDialog.Builder(this);
						dcbuilder.setTitle(R.string.alertdialog_undelete_group)
						.setMessage(getResources().getString(R.string.alertdialog_undelete_group)+" "+lviCache.viewLabel.getText().toString()+"?")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ContentValues values = new ContentValues(1);
								values.put(Groups.DELETED, "0");
								getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values, Groups._ID + "=" + curGroupID, null);
								(new LoadContactItemListTask()).execute();
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel(); }
						})
						;
						AlertDialog alert = dcbuilder.create();
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
					}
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
     * Cursor adapter over the MatrixCursor from MakeGroupsListCursor. newView does one-time
     * styling and caching per inflated view, bindView copies row data into the cache, and getView
     * adds the section header. The SectionIndexer methods read alContactItemListSections, whose
     * entries must be in ascending order of start position.
     */
    private class GroupsDetailsListAdapterClass extends ResourceCursorAdapter implements SectionIndexer {
        public GroupsDetailsListAdapterClass(Context context, Cursor cur) {
        	// The false argument turns off automatic requery; fresh data comes only from
        	// changeCursor after a reload.
        	super(context, R.layout.contact_details_list_item, cur, false);
        }

        /**
         * Icons are taken from the theme once, when the adapter is constructed.
         */
        private Drawable mActionsIconsDelete = myApplication.themeDrawables.ic_delete_gray_36dp;
        private Drawable mActionsIconsEdit = myApplication.themeDrawables.ic_edit_grey_48dp;
        private Drawable mActionsIconsUndelete = myApplication.themeDrawables.ic_undo_grey_48dp;

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);

			GroupsDetailsListItemCache cache = new GroupsDetailsListItemCache();

			view.setBackgroundDrawable(myApplication.themeDrawables.getBackground_listview_main());
			
			cache.headerText = (TextView) view.findViewById(R.id.header_text);

			cache.headerText.setBackgroundDrawable(myApplication.themeDrawables.getBackground_listview_section());
			
			setTextViewFontSettings(cache.headerText, cfs_font_details_section_name, MainActivity.clr_theme_color_listview_section_title);

			cache.Divider = view.findViewById(R.id.viewRightButtonDivider);
			
			cache.viewLabel = (TextView) view.findViewById(R.id.view_label);
			
			setTextViewFontSettings(cache.viewLabel, cfs_font_details_header_name, MainActivity.clr_theme_color_listview_item_line1_color); 

			cache.viewData = (TextView) view.findViewById(R.id.view_data);
			
			setTextViewFontSettings(cache.viewData, cfs_font_details_text_name, MainActivity.clr_theme_color_listview_item_line2_color); 

			cache.btnAction = (ImageView) view.findViewById(R.id.button_action);
			
			cache.btnSubaction = (ImageButton) view.findViewById(R.id.button_subaction);
			cache.btnSubaction.setBackgroundDrawable(myApplication.themeDrawables.getBackground_listview_iconsbuttons());
			if(listview_details_right_button_width != 48){
				// Pixel width is the dp width times density, truncated without rounding; the
				// height fills the row.
				cache.btnSubaction.setLayoutParams(new LinearLayout.LayoutParams((int)(listview_details_right_button_width*metricsDensity),  ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
			if(MainActivity.override_base_colors_of_theme){
				cache.Divider.setBackgroundColor(MainActivity.clr_theme_color_listview_buttons_divider);
			}
			if (cache.btnSubaction != null) {
				cache.btnSubaction.setOnClickListener(ActivityManageGroups.this);
			}

			// The cache stored as the row's tag is what bindView, bindSectionHeader and
			// onItemClick read back.
			view.setTag(cache);
			
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			GroupsDetailsListItemCache cache = (GroupsDetailsListItemCache) view.getTag();
			
			cache.viewLabel.setText(cursor.getString(CDMP_LABEL));
			
			cache.viewData.setText(cursor.getString(CDMP_SUBINFO));

			cache.iAction = cursor.getInt(CDMP_ACTION);
			cache.iSubAction = cursor.getInt(CDMP_SUBACTION);
			cache.btnSubaction.setTag(cache);
			cache.dataid = cursor.getString(CDMP_DATAID);

			cache.btnAction.setVisibility(View.VISIBLE);
			cache.btnAction.setImageDrawable(mActionsIconsEdit);
			
			cache.Divider.setVisibility(View.VISIBLE);
			cache.btnSubaction.setVisibility(View.VISIBLE);
			// Any subaction other than delete gets the restore icon.
			if(cache.iSubAction == CDA_DELETE)
				cache.btnSubaction.setImageDrawable(mActionsIconsDelete);
			else //CDA_UNDELETE
				cache.btnSubaction.setImageDrawable(mActionsIconsUndelete);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass creates or reuses the row and binds it first, so the cache tag is
			// already in place when the header is set.
			View v = super.getView(position, convertView, parent);
			bindSectionHeader(v, position);
			return v;
		}

		/**
		 * A header shows only on the row where a section starts and only with a non-empty title.
		 * With the single section at position 0, row 0 shows the groups title and every other row
		 * hides it.
		 */
		private void bindSectionHeader(View view, int position) {
			GroupsDetailsListItemCache cache = (GroupsDetailsListItemCache) view.getTag();
			
			if(cache.headerText != null){
				final int section = getSectionForPosition(position);
	
				if (getPositionForSection(section) == position) {
					String title = alContactItemListSections.get(section).name;
					if (!TextUtils.isEmpty(title)) {
						cache.headerText.setText(title);
						cache.headerText.setVisibility(View.VISIBLE);
					} else {
						cache.headerText.setVisibility(View.GONE);
					}
				} else {
					cache.headerText.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(CDMP_LABEL);
		}
		
		@Override
		public int getPositionForSection(int sectionIndex) {
			// Returns -1 for an index outside the section list, including any index when the list
			// is empty.
			return (sectionIndex >= 0 && sectionIndex < alContactItemListSections.size()) ? alContactItemListSections.get(sectionIndex).index : -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			int start = 0;
			int end = alContactItemListSections.size();
			while (start != end) {
				int pivot = start + (end - start) / 4;
				if (getPositionForSection(pivot) <= position) {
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
     * A null cursor is ignored. After onCreate the adapter already exists, so the normal path
     * replaces its cursor.
     */
    private void SetGroupsDetailsListCursor(Cursor cur) {
		if (cur != null) {
			if (cur.getCount() == 0) {
			}
			if(myGroupsDetailsListAdapter == null){
				startManagingCursor(cur);
				myGroupsDetailsListAdapter = new GroupsDetailsListAdapterClass(this, cur);
			}else{
				try{
					// On the first load the adapter has no cursor yet, and the
					// NullPointerException from that case is caught and ignored.
					myGroupsDetailsListAdapter.getCursor().deactivate();
				} catch (NullPointerException  npe) {
				}
				// changeCursor closes the previous cursor and rebinds the list to the new rows.
				myGroupsDetailsListAdapter.changeCursor(cur);
			}
			myGroupsDetailsListView.invalidate();
			// Every reload scrolls back to the first row.
			myGroupsDetailsListView.setSelection(0);
		}
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
    	GroupsDetailsListItemCache lviCache = (GroupsDetailsListItemCache)view.getTag();
        if(lviCache != null){
    			final View textEntryView;
    			textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_group, null);
	        	// The group id is copied now, because the row cache may be rebound before the
	        	// dialog is confirmed.
	        	final String sGroupID = lviCache.dataid;
	        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        	alert.setTitle(R.string.edit_title);
	        	alert.setView(textEntryView);
	        	
	        	((EditText) textEntryView.findViewById(R.id.input_text_edit)).setText(lviCache.viewLabel.getText().toString());
	        	((CheckBox) textEntryView.findViewById(R.id.checkBoxVisible)).setButtonDrawable(myApplication.themeDrawables.getCheckbox_drawable_dialogs());
	        	((CheckBox) textEntryView.findViewById(R.id.checkBoxVisible)).setChecked(lviCache.viewData.getText().toString().startsWith(getResources().getString(R.string.groups_group_visible)));
	        	((CheckBox) textEntryView.findViewById(R.id.checkBoxVisible)).setText(getResources().getString(R.string.groups_group_visible));
	        	
	        	if(MainActivity.override_base_colors_of_theme){
	        		EditText et = (EditText) textEntryView.findViewById(R.id.input_text_edit);
	        		et.setTextColor(MainActivity.clr_theme_color_dialog_text);
	        		
	        		CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.checkBoxVisible);
	        		cb.setTextColor(MainActivity.clr_theme_color_dialog_text);
	        	}

	        	alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			String svalue = ((EditText) textEntryView.findViewById(R.id.input_text_edit)).getText().toString();
	        			// GROUP_VISIBLE is written as "1" or "0" from the box.
	        			String s = ((CheckBox) textEntryView.findViewById(R.id.checkBoxVisible)).isChecked() ? "1" : "0";
	        			// An empty title leaves the group unchanged; otherwise the title and
	        			// visibility are written together and the list reloads.
	        			if(svalue.length() > 0){
	        				ContentValues values = new ContentValues(2);
	        				values.put(Groups.TITLE, svalue);
	        				values.put(Groups.GROUP_VISIBLE, s);
	        				getContentResolver().update(ContactsContract.Groups.CONTENT_URI, values, Groups._ID + "=" + sGroupID, null);
	        				(new LoadContactItemListTask()).execute();
						}
					}
		        });
	        	alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			dialog.cancel();
	        		}
	        	});
	        	AlertDialog ads = alert.create();
	        	ads.show();
	    		myApplication.themeDrawables.RemoveAlertDialogDivider(ads);
        }
	}

    /**
     * Holds a row's views and the values bound from its cursor row; the same instance is the row's
     * tag and its subaction button's tag. dataid is the group's provider _ID as text, and
     * iSubAction is a CDA_* code.
     */
    static final class GroupsDetailsListItemCache {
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

    
    
}
