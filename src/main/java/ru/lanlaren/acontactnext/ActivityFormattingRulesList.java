/*
 * Shows the stored formatting rules as a list split into five priority bands, and backs them up to
 * or restores them from one XML file. onCreate binds DBService, and onServiceConnected starts the
 * first LoadRulesTask. That task queries the rules and builds the band headers in sections, then
 * gives the cursor to RulesAdapter, which draws rows and headers from those sections. Tapping a
 * row or the add button opens ActivityFormattingRule under request code 106. On return the list
 * reloads and scrolls back to the rule held in selectedId. The options menu opens as a custom
 * dialog, and its backup and restore items need dbService to be connected already.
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
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.ContactUtils;
import settings.DialogHelper;
import app.settings.FileUtils;
import app.settings.ListItem;
import app.settings.MenuItemDialogListener;
import app.settings.MenuKeyListener3;
import app.settings.ScaleMath;
import toast.ToastMaker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnextdonateedition.R;

import app.model.ClassFormattingRule;
import app.model.FormattingRuleSet;
import app.model.ItemViewHolder;
import app.model.VideoHolder;

public class ActivityFormattingRulesList extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {

	public static final int defaultIndex = 0;
	public boolean isDarkTheme;
	/**
	 * Passed to createHeader and later paused, resumed and released through myApplication as the
	 * activity moves through pause, resume and destroy.
	 */
	public VideoHolder toolbarState = new VideoHolder();
	public ItemViewHolder toolbar;
	public MenuItem backupMenuItem;
	public MenuItem restoreMenuItem;
	public ListView listView;
	public RulesAdapter rulesAdapter;
	/**
	 * Stays null until onServiceConnected runs, so every use of callDatabase depends on the
	 * binding having finished.
	 */
	public DBService dbService;
	public boolean isBound = false;
	/**
	 * Pairs of band title and first row index, in row order; replaced as a whole by each
	 * LoadRulesTask and read by the adapter's SectionIndexer methods.
	 */
	public ArrayList<ListItem> sections;
	/**
	 * Row id of the rule to scroll to after the next reload, or -1 for none; set by a row tap or
	 * by the editor's result.
	 */
	public long selectedId = -1;
	/**
	 * Row index of selectedId in the latest query, found during loading; -1 makes the list scroll
	 * to the top.
	 */
	public int selectedPosition = -1;

	@Override
	public void onClick(View v) {
		// The back button and the header title both close the screen; the add button opens the
		// editor with no rule id, under the same request code 106 as editing.
		switch (v.getId()) {
		case R.id.ib_Backward:
		case R.id.headerTitleSubtitle:
			finish();
			break;
		case R.id.ib_OptionsMenu:
			openOptionsMenu();
			break;
		case R.id.groups_action_add:
			Intent intent = new Intent().setClass(this, ActivityFormattingRule.class);
			startActivityForResult(intent, 106);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Ids 4 and 5 must match the cases in onOptionsItemSelected; updateRestoreMenuItem then
		// hides the restore item or titles it with the backup date.
		backupMenuItem = menu.add(0, 4, 0, R.string.formatting_rules_backup_title);
		restoreMenuItem = menu.add(0, 5, 0, R.string.formatting_rules_restore_title);
		updateRestoreMenuItem();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 4:
			// Backup: copies every row of the rules query into a FormattingRuleSet, with columns 0
			// to 3 taken as id, priority, mask and rule, and writes it as XML with the Simple
			// framework.
			FormattingRuleSet frs = new FormattingRuleSet();
			Cursor cursor = dbService.callDatabase.queryFormattingRules();
			if (cursor != null && cursor.moveToFirst()) {
				ClassFormattingRule cfr;
				do {
					cfr = new ClassFormattingRule();
					cfr._FORMATTINGRULES_COLUMN_ID = cursor.getLong(0);
					cfr._FORMATTINGRULES_COLUMN_PRIORITY = cursor.getInt(1);
					cfr._FORMATTINGRULES_COLUMN_MASK = cursor.getString(2);
					cfr._FORMATTINGRULES_COLUMN_RULE = cursor.getString(3);
					frs.list.add(cfr);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			Serializer serializer = new Persister();
			// The same file name is used by restore and by updateRestoreMenuItem, so a backup
			// written here is the one those find.
			File result = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_formattingrules.xml"));
			boolean saved;
			try {
				// Any exception from the write counts as a failed backup and shows the error toast
				// instead of being thrown.
				serializer.write(frs, result);
				saved = true;
			} catch (Exception e) {
				saved = false;
			}
			int textId = saved ? R.string.backup_completed : R.string.backup_error;
			ToastMaker.makeText(this, getResources().getText(textId), Toast.LENGTH_SHORT).toast.show();
			// Runs after the write so the restore item appears, or shows the new save time,
			// without reopening the screen.
			updateRestoreMenuItem();
			break;
		case 5:
			// Restore asks for confirmation first because it replaces all current rules with the
			// file's contents.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder = DialogHelper.setupBuilder(alertDialogBuilder, R.string.formatting_rules_title, R.string.formatting_rules_restore_query_text, false);
			alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					File inFile = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_formattingrules.xml"));
					boolean loaded;
					if (inFile.exists()) {
						Serializer serializer = new Persister();
						File source = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_formattingrules.xml"));
						FormattingRuleSet result;
						try {
							// Parsing happens before the table is cleared, so a file that can't be
							// read leaves the existing rules untouched.
							result = serializer.read(FormattingRuleSet.class, source);
							dbService.callDatabase.clearFormattingRules();
							// Sets a static flag in MainActivity, raised whenever the rule table
							// is replaced here.
							MainActivity.formattingRulesChanged = true;
							for (int i = 0; i < result.list.size(); i++) {
								ClassFormattingRule cfr = result.list.get(i);
								dbService.callDatabase.saveFormattingRule(cfr);
							}
							loaded = true;
						} catch (Exception e) {
							loaded = false;
						}
					} else
						loaded = false;
					int textId = loaded ? R.string.restore_completed : R.string.restore_error;
					ToastMaker.makeText(ActivityFormattingRulesList.this, ActivityFormattingRulesList.this.getResources().getText(textId), Toast.LENGTH_SHORT).toast.show();
					// Whatever the outcome, the list reloads with no rule selected, so it scrolls
					// to the top.
					selectedId = -1;
					new LoadRulesTask().execute();
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			myApplication.defaultTheme.styleDialog(alertDialog, true);
			break;
		}
		// Every item, including 4 and 5, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Lists the visible menu items in a themed dialog instead of the system menu; returning
		// false stops the platform from showing its own menu as well.
		AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
		List<MenuItem> o = new ArrayList<MenuItem>();
		List<String> oss = new ArrayList<String>();

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				o.add(item);
				oss.add(item.getTitle().toString());
			}
		}
		MenuItem[] outputItems = o.toArray(new MenuItem[0]);
		String[] outputItemStrings = oss.toArray(new String[0]);

		// The titles and the MenuItem array are built in the same loop, so index i of the dialog
		// maps to outputItems[i].
		menuBuilder.setItems(outputItemStrings, new MenuItemDialogListener(this, outputItems));
		menuBuilder.setOnKeyListener(new MenuKeyListener3(this));
		AlertDialog alertDialog = menuBuilder.create();
		alertDialog.show();
		myApplication.defaultTheme.styleDialog(alertDialog, true);
		return false;
	}

	/**
	 * Needs restoreMenuItem, so it may only run after onCreateOptionsMenu has created it.
	 */
	public final void updateRestoreMenuItem() {
		File file = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_formattingrules.xml"));
		boolean visible = false;
		if (file.exists()) {
			Date saveDate = new Date(file.lastModified());
			// Formats the file's modification time with the default locale's pattern and appends
			// it on a new line of the restore title.
			String dateString = new SimpleDateFormat().format(saveDate);
			if (dateString.length() > 0) {
				restoreMenuItem.setVisible(true);
				restoreMenuItem.setTitle(getResources().getString(R.string.formatting_rules_restore_title) + "\n(" + dateString + ")");
				visible = true;
			}
		}
		if (!visible)
			restoreMenuItem.setVisible(false);
	}

	/**
	 * Both adding and editing use request code 106. The list reloads whatever the result code;
	 * when the editor sends back an id, that rule is scrolled to, and otherwise the id stored by
	 * onItemClick remains.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 106) {
			if (data != null)
				selectedId = data.getLongExtra("_FORMATTINGRULES_COLUMN_ID", -1);
			new LoadRulesTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(myApplication.themeId);
		// The result is kept as isDarkTheme and passed to createHeader.
		isDarkTheme = ContactUtils.isAccessibilityEnabled(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_formatting_rules_list);

		toolbar = myApplication.defaultTheme.createHeader(this, this, R.string.formatting_rules_title, isDarkTheme, toolbarState);
		findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);

		SharedPreferences sharedPreferences = null;
		try {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (Exception e) {
		}
		float density = myApplication.density;
		if (sharedPreferences != null)
			sharedPreferences.getInt("listview_details_right_button_width", 48);

		sections = new ArrayList<ListItem>();
		// Starts with no cursor; LoadRulesTask supplies one once the service connects.
		rulesAdapter = new RulesAdapter(this, null);
		listView = (ListView) findViewById(R.id.groupsdetailslistview);
		if (myApplication.defaultTheme.listBackgroundSettings.change_background) {
			Drawable background = myApplication.defaultTheme.listBackgroundSettings.getViewBackgroundDrawable(listView);
			myApplication.defaultTheme.setViewBackground(listView, background);
		}

		listView.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);
		// The list's scrolling cache follows MainActivity.enableSearch, and the other two caches
		// follow their matching flags.
		listView.setScrollingCacheEnabled(MainActivity.enableSearch);
		listView.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);
		if (MainActivity.customScrollFriction) {
			// With custom friction on, scroll friction is half the platform default, so flings
			// travel further.
			float friction = ViewConfiguration.getScrollFriction() / 2;
			listView.setFriction(friction);
		}
		listView.setDividerHeight(0);
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(rulesAdapter);
		listView.setFastScrollEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);

		// Pads the window for the system bars: a left inset pads and shifts the left side,
		// otherwise a right inset pads the right, and otherwise the bottom inset is used. In
		// fullscreen mode the top padding is 0.
		getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				int paddingLeft = 0, paddingTop = myApplication.defaultTheme.fullscreenMode ? 0 : insets.getSystemWindowInsetTop(), paddingRight = 0, paddingBottom = 0;
				int marginLeft = 0, marginRight = 0, marginBottom = 0;
				ContactUtils.hasScreenSize = false;
				if (insets.getSystemWindowInsetLeft() != 0) {
					paddingLeft = insets.getSystemWindowInsetLeft();
					marginLeft = paddingLeft;
					ContactUtils.hasScreenSize = true;
				} else if (insets.getSystemWindowInsetRight() != 0) {
					paddingRight = insets.getSystemWindowInsetRight();
					marginRight = paddingRight;
					ContactUtils.hasScreenSize = true;
				} else {
					marginBottom = insets.getSystemWindowInsetBottom();
					// an overlaid navigation bar takes the bottom inset itself
					if (!(myApplication.defaultTheme.navigationBarEnabled && myApplication.defaultTheme.navigationBarOverlay))
						paddingBottom = marginBottom;
					else
						paddingBottom = 0;
					// A bottom inset of 0 or 1 pixel does not set hasScreenSize.
					if (marginBottom > 1)
						ContactUtils.hasScreenSize = true;
				}
				myApplication.defaultTheme.applySystemBarColors(ActivityFormattingRulesList.this);
				ContactUtils.setDecorPadding(ActivityFormattingRulesList.this, paddingLeft, paddingTop, paddingRight, paddingBottom);
				if (myApplication.defaultTheme.navigationBarEnabled)
					ContactUtils.updateNavigationBarView(toolbar, marginLeft, marginRight, marginBottom);
				myApplication.defaultTheme.applyListInsets(ActivityFormattingRulesList.this, listView);
				// Consuming the insets stops child views from applying them a second time on top
				// of this padding.
				return insets.consumeSystemWindowInsets();
			}
		});

		Intent serviceIntent = new Intent(this, DBService.class);
		// BIND_AUTO_CREATE starts DBService if it isn't running; the rules load only after the
		// connection callback.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DBService.ServiceBinder binder = (DBService.ServiceBinder) service;
			dbService = binder.getService();
			isBound = true;
			// First load of the list; later loads come from restore and from onActivityResult.
			new LoadRulesTask().execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}
	};

	public class LoadRulesTask extends AsyncTask<Void, Cursor, Cursor> {
		/**
		 * Built off the main thread and put into sections only in onPostExecute, so the adapter
		 * never sees a half-built list.
		 */
		private final ArrayList<ListItem> newSections = new ArrayList<ListItem>();

		@Override
		public Cursor doInBackground(Void... arg0) {
			Cursor c;
			// Bands: 0 to 199, 200 to 399, 400 to 599, 600 to 799, and section 4 for everything
			// else, including negative values. A header is added whenever a row's band differs
			// from the previous row's. For example, priorities 50, 120, 250, 900 give (ultralow,
			// 0), (low, 2), (ultrahigh, 3). If rows of one band are not adjacent, that band gets
			// more than one header.
			int previousSection = -1;
			dbService.callDatabase.loadFormattingRules(); // numbers are shown with the rules as they now stand
			newSections.clear();
			c = dbService.callDatabase.queryFormattingRules();
			// Reset before the scan so a selectedId that is no longer present leaves it at -1, and
			// the list scrolls to the top.
			selectedPosition = -1;
			if (c != null) {
				int pos = c.getPosition();
				if (c.moveToFirst()) {
					int i = 0;
					do {
						long id = c.getLong(0);
						if (selectedId >= 0 && id == selectedId)
							selectedPosition = i;
						int priority = c.getInt(1);
						int currentSection;
						if (priority >= 0 && priority < 200)
							currentSection = 0;
						else if (priority >= 200 && priority < 400)
							currentSection = 1;
						else if (priority >= 400 && priority < 600)
							currentSection = 2;
						else if (priority >= 600 && priority < 800)
							currentSection = 3;
						else
							currentSection = 4;
						if (currentSection != previousSection) {
							int titleId;
							if (priority >= 0 && priority < 200)
								titleId = R.string.priority_ultralow_title;
							else if (priority >= 200 && priority < 400)
								titleId = R.string.priority_low_title;
							else if (priority >= 400 && priority < 600)
								titleId = R.string.priority_medium_title;
							else if (priority >= 600 && priority < 800)
								titleId = R.string.priority_high_title;
							else
								titleId = R.string.priority_ultrahigh_title;
							newSections.add(new ListItem(getString(titleId), i));
							previousSection = currentSection;
						}
						i++;
					} while (c.moveToNext());
					// Puts the cursor back where it was before the scan, so the adapter receives
					// it unmoved.
					c.moveToPosition(pos);
				}
			}
			return c;
		}

		@Override
		public void onPostExecute(Cursor v) {
			Cursor c = v;
			// A null cursor keeps the previous sections and rows on screen.
			if (c == null)
				return;
			// Swapped before changeCursor so getView reads headers that match the new rows.
			sections = newSections;
			int n = c.getCount();
			if (rulesAdapter == null) {
				startManagingCursor(c);
				rulesAdapter = new RulesAdapter(ActivityFormattingRulesList.this, c);
			} else {
				try {
					// The adapter starts with no cursor, so on the first load getCursor() returns
					// null and the NullPointerException is ignored.
					rulesAdapter.getCursor().deactivate();
				} catch (final NullPointerException e) {
				}
				// changeCursor also closes the cursor it replaces.
				rulesAdapter.changeCursor(c);
			}
			listView.invalidate();
			int s = selectedPosition;
			if (s < 0)
				s = 0;
			listView.setSelection(s);
		}
	}

	/**
	 * Per-row view cache created in newView and stored as the view's tag; bindView, getView and
	 * onItemClick read it back, and rowId carries the rule id into the editor.
	 */
	public static final class ViewHolder {
		public TextView headerText;
		public TextView dataView;
		public TextView labelView;
		public TextView priorityView;
		public ImageView zoneIconView;
		public long rowId;
		public View sectionDivider;
	}

	/**
	 * Expects query columns 0 id, 1 priority, 2 mask and 3 rule. The final false in the
	 * constructor turns off automatic requery; new data arrives only through changeCursor.
	 */
	public class RulesAdapter extends ResourceCursorAdapter implements SectionIndexer {
		public Drawable zoneIcon;

		public RulesAdapter(Context context, Cursor c) {
			super(context, R.layout.formattingrules_details_list_item, c, false);
			zoneIcon = myApplication.defaultTheme.iconSet.getFormattingRuleIcon();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.rowId = cursor.getLong(0);
			holder.zoneIconView.setImageDrawable(zoneIcon);
			holder.labelView.setText(cursor.getString(2));
			holder.dataView.setText(cursor.getString(3));
			// The priority is shown as its raw column text, and the badge colour uses the same
			// bands as the section headers: gray, blue, green, yellow, red from lowest to highest.
			holder.priorityView.setText(cursor.getString(1));
			int priority = cursor.getInt(1);
			int color;
			if (priority >= 0 && priority < 200)
				color = Color.GRAY;
			else if (priority >= 200 && priority < 400)
				color = Color.BLUE;
			else if (priority >= 400 && priority < 600)
				color = Color.GREEN;
			else if (priority >= 600 && priority < 800)
				color = Color.YELLOW;
			else
				color = Color.RED;
			applyPriorityBackground(holder.priorityView, color);
		}

		@Override
		public void changeCursor(Cursor c) {
			super.changeCursor(c);
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			// The mask column serves as the row's string form.
			return cursor.getString(2);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ViewHolder holder = (ViewHolder) view.getTag();
			// A header shows only on the first row of its section and only if the title isn't
			// empty; every other row shows the divider instead, when MainActivity.contactLimit is
			// nonzero.
			if (holder.headerText != null) {
				int section = getSectionForPosition(position);
				int pos = getPositionForSection(section);
				if (pos == position) {
					String text = sections.get(section).title;
					if (!TextUtils.isEmpty(text)) {
						holder.headerText.setText(text);
						holder.headerText.setVisibility(View.VISIBLE);
						holder.sectionDivider.setVisibility(View.GONE);
					} else {
						holder.headerText.setVisibility(View.GONE);
						if (MainActivity.contactLimit != 0)
							holder.sectionDivider.setVisibility(View.VISIBLE);
					}
				} else {
					holder.headerText.setVisibility(View.GONE);
					if (MainActivity.contactLimit != 0)
						holder.sectionDivider.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections return -1 rather than throwing.
			if (section < 0 || section >= sections.size())
				return -1;
			return sections.get(section).value;
		}

		@Override
		public int getSectionForPosition(int position) {
			int start = 0;
			int end = sections.size();

			// Narrows the half-open range [start, end) of section indexes until start counts the
			// sections whose first row is at or before position. For example, sections starting at
			// rows 0, 3 and 7 with position 5 stop at start 2, so section 1 is returned.
			while (start != end) {
				int pivot = androidx.appcompat.widget.SearchMidpoint.split(end, start, 4, start);
				if (getPositionForSection(pivot) <= position)
					start = pivot + 1;
				else
					end = pivot;
			}
			return start - 1;
		}

		@Override
		public Object[] getSections() {
			// Returns the ListItem entries themselves as the section objects.
			return sections.toArray();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			ViewHolder holder = new ViewHolder();
			view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
			holder.headerText = (TextView) view.findViewById(R.id.header_text);
			holder.headerText.setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());
			myApplication.defaultTheme.applyHeaderStyle(holder.headerText, myApplication.defaultTheme.headerFont, myApplication.defaultTheme.headerTextColor, myApplication.defaultTheme.headerTextSize, false, true);
			holder.zoneIconView = (ImageView) view.findViewById(R.id.view_zone_id);
			holder.labelView = (TextView) view.findViewById(R.id.view_label);
			myApplication.defaultTheme.applyTextStyle(holder.labelView, myApplication.defaultTheme.labelFont, myApplication.defaultTheme.labelTextColor);
			holder.dataView = (TextView) view.findViewById(R.id.view_data);
			myApplication.defaultTheme.applyTextStyle(holder.dataView, myApplication.defaultTheme.detailFont, myApplication.defaultTheme.dataTextColor);
			holder.priorityView = (TextView) view.findViewById(R.id.view_priority);
			myApplication.defaultTheme.applyTextStyle(holder.priorityView, myApplication.defaultTheme.detailFont, myApplication.defaultTheme.priorityTextColor);
			holder.sectionDivider = view.findViewById(R.id.sectionDivider);
			// A nonzero MainActivity.contactLimit shows the divider; any value other than 1 also
			// becomes its height in pixels. MainActivity.hasError picks the theme's divider
			// drawable over its plain divider colour.
			if (MainActivity.contactLimit != 0) {
				holder.sectionDivider.setVisibility(View.VISIBLE);
				if (MainActivity.hasError)
					holder.sectionDivider.setBackgroundDrawable(myApplication.defaultTheme.dividerDrawable);
				else
					holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
				if (MainActivity.contactLimit != 1) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.contactLimit);
					holder.sectionDivider.setLayoutParams(layoutParams);
				}
			} else
				holder.sectionDivider.setVisibility(View.GONE);
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Unbinding and clearing the adapter cursor here close the database resources this screen
	 * opened.
	 */
	public void onDestroy() {
		myApplication.unregisterContext(this);
		myApplication.releaseVideo(toolbarState);
		if (serviceConnection != null)
			unbindService(serviceConnection);
		isBound = false;
		if (rulesAdapter != null)
			rulesAdapter.changeCursor(null);
		super.onDestroy();
	}

	public boolean onLongClick(View v) {
		// Returning false leaves long clicks unhandled.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		myApplication.stopAnimations();
		myApplication.pauseVideo(toolbarState);
	}

	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
		myApplication.resumeVideo(toolbarState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Clearing the bundle after super means nothing, including list position, is restored if
		// the activity is recreated.
		savedInstanceState.clear();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// vertical gradient from a darker to a lighter shade of the color
	public void applyPriorityBackground(TextView labelBar, int color) {
		// The top stop halves each channel with truncation, so yellow (255, 255, 0) becomes (127,
		// 127, 0). The bottom stop comes from ScaleMath.scaleValue with the same arguments for
		// each channel. Both stops keep the colour's alpha.
		int r = (int) ScaleMath.scaleValue(Color.red(color), 0.5f, 255.0f, 0.5f, 255.0f);
		int g = (int) ScaleMath.scaleValue(Color.green(color), 0.5f, 255.0f, 0.5f, 255.0f);
		int b = (int) ScaleMath.scaleValue(Color.blue(color), 0.5f, 255.0f, 0.5f, 255.0f);
		GradientDrawable labelBarBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.argb(Color.alpha(color), Math.max((int) ((float) Color.red(color) * 0.5F), 0), Math.max((int) ((float) Color.green(color) * 0.5F), 0), Math.max((int) ((float) Color.blue(color) * 0.5F), 0)), Color.argb(Color.alpha(color), r, g, b), }
				);
		labelBar.setBackgroundDrawable(labelBarBackground);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		View view = v;
		ViewHolder holder = (ViewHolder) view.getTag();
		// Rows without a ViewHolder tag are ignored.
		if (holder == null)
			return;
		long rowId;
		// Stored before launching so the list returns to this row even if the editor sends no data
		// back.
		selectedId = rowId = holder.rowId;
		Intent intent = new Intent().setClass(this, ActivityFormattingRule.class);
		intent.putExtra("_FORMATTINGRULES_COLUMN_ID", rowId);
		startActivityForResult(intent, 106);
	}
}
