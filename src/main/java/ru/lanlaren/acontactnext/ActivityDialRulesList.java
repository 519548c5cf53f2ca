/*
 * Shows the dial rules kept by a bound DBService as a list grouped into priority bands, and lets
 * the user edit, enable or disable, back up and restore them. onCreate reads the caller's contact
 * id and number and the display preferences, then binds the service. When the binding completes,
 * LoadRulesTask reloads the rules, queries them and works out section starts off the UI thread,
 * then hands the cursor to updateData on the UI thread. DialRulesAdapter draws each row and uses
 * the shared sections list for headers. Every change to a rule, or return from the editor, starts
 * a new LoadRulesTask, and selectedId keeps the list positioned on the affected rule.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppSettings2;
import app.settings.ContactUtils;
import settings.DialogHelper;
import app.settings.FileUtils;
import app.settings.ListItem;
import app.settings.MenuItemClickListener2;
import app.settings.MenuKeyListener2;
import app.settings.ScaleMath;

import app.files.PreferenceHelper;

import app.model.BackgroundSettings;
import app.model.DialRule;
import app.model.DialRuleSet;
import app.model.ItemViewHolder;
import app.model.VideoHolder;

import toast.ToastMaker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The activity is its own listener for row clicks, scrolling and clicks on header buttons and row
 * action buttons. The scroll and long-click callbacks do nothing.
 */
public class ActivityDialRulesList extends Activity implements
		AbsListView.OnScrollListener, View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Per-row view cache built once in newView and stored as the row's tag. bindView, getView,
	 * onItemClick and onClick all read it back from the tag.
	 */
	public static final class RuleViewHolder {
		public long ruleId;
		public TextView sectionHeaderView;
		public View rightButtonDivider;
		public TextView labelView;
		public ImageView zoneIconView;
		public TextView dataView;
		public TextView subinfoView;
		public ImageButton actionButton;
		public TextView priorityView;
		public TextView dualSimView;
		/**
		 * Copied from cursor column 9, which the backup stores as the active flag. A value of 1
		 * makes the action button offer disabling, 0 offers enabling, and any other value leaves
		 * the button without an action.
		 */
		public int ruleType;
		public View sectionDivider;
	}
	
	/**
	 * Static, so the last value read in onCreate is shared by every instance. At 48 the layout's
	 * own button width is kept; any other value is converted to pixels with displayScale.
	 */
	public static int rightButtonWidthDp = 48;
	/**
	 * Pixels per dp, copied from myApplication.density in onCreate before any row is created.
	 */
	public static float displayScale;
	
	public ListView listView;
	public ItemViewHolder header;
	public DBService dbService;
	public boolean serviceBound = false;
	public boolean isDarkTheme;
	public MenuItem restoreItem;
	public MenuItem toggleDisabledItem;
	public long contactId;
	public String contactName;
	public String number;
	public DialRulesAdapter adapter;
	/**
	 * True until the first cursor reaches updateData. That first load is the only point where an
	 * empty result can open the new-rule editor.
	 */
	public boolean firstLoad = true;
	public boolean showInactive;
	public boolean showAll;
	/**
	 * Id of the rule to keep selected across reloads, or -1 for none. Clicks, toggles and the
	 * editor's result set it, and a restore clears it.
	 */
	public long selectedId = -1L;
	/**
	 * Set by LoadRulesTask to the row index of selectedId in the new cursor, or -1 when that rule
	 * is absent. updateData then scrolls to it, or to the top when it is -1.
	 */
	public int selectedPosition = -1;
	public int sim1Color;
	public int sim2Color;
	public int sim3Color;
	public String sim1Title;
	public String sim2Title;
	public String sim3Title;
	public MenuItem filterItem;
	public MenuItem backupItem;
	public VideoHolder screenListener = new VideoHolder();

	/**
	 * Section starts for the current cursor, in row order, each holding a band title and the index
	 * of the band's first row. It starts empty and is replaced only when a load returns a cursor,
	 * so it always describes the cursor being shown.
	 */
	public ArrayList<ListItem> sections;

	/**
	 * Each run reloads the rules in the service, queries them, and builds section starts for the
	 * result in one pass. The section list stays private until onPostExecute publishes it.
	 */
	public class LoadRulesTask extends AsyncTask<Void, Void, Cursor> {
		/**
		 * Filled only in doInBackground and handed over in onPostExecute, so the adapter never
		 * sees a half-built list.
		 */
		private final ArrayList<ListItem> newSections = new ArrayList<ListItem>();

		@Override
		public Cursor doInBackground(Void... params) {
			int lPriority;
			int priority = -1;

			dbService.callDatabase.loadDialRules(); // calls go out with the rules as they now stand
			newSections.clear();

			Cursor cursor = null;
			// With showAll the query passes -1 and an empty number, so no contact or number filter
			// is applied. Otherwise it passes the caller's contact id and number. showInactive
			// decides whether disabled rules are included.
			cursor = dbService.callDatabase.queryDialRules(showInactive,
					showAll ? -1L : contactId, showAll ? "" : number);
			// Cleared before the scan so a rule that no longer matches the filter does not leave a
			// stale row index behind.
			selectedPosition = -1;
			if (cursor != null) {
				// The cursor's starting position is saved here and restored after the scan, so the
				// caller gets the cursor where the query left it.
				int cursorPath = cursor.getPosition();

				if (cursor.moveToFirst()) {
					int position = 0;
					do {
						long id = cursor.getLong(0);
						// Records the row index of the remembered rule while walking the rows, so
						// a reload can scroll back to it.
						if ((selectedId >= 0) && (id == selectedId)) {
							selectedPosition = position;
						}
						lPriority = priority;
						int xPriority = cursor.getInt(5);
						// Folds column 5 into five bands of 200: 0-199, 200-399, 400-599, 600-799,
						// and everything else (800 and up, or negative) as band 4. For example 250
						// gives band 1 and 950 gives band 4.
						if ((xPriority >= 0) && (xPriority < 200)) {
							xPriority = 0;
						} else if ((xPriority >= 200) && (xPriority < 400)) {
							xPriority = 1;
						} else if ((xPriority >= 400) && (xPriority < 600)) {
							xPriority = 2;
						} else if ((xPriority >= 600) && (xPriority < 800)) {
							xPriority = 3;
						} else {
							xPriority = 4;
						}
						// A section starts whenever the band differs from the previous row's band.
						// The first row always starts one because priority begins at -1. For
						// example, rows with priorities 900, 850 and 500 give bands 4, 4 and 2, so
						// sections start at rows 0 and 2. The title uses the same boundaries as
						// the band, so a negative priority gets the ultrahigh title.
						if (xPriority != lPriority) {
							ListItem li = new ListItem(
									getString(((cursor.getInt(5) >= 0) && (cursor.getInt(5) < 200)) ? R.string.priority_ultralow_title
											: ((cursor.getInt(5) >= 200) && (cursor.getInt(5) < 400)) ? R.string.priority_low_title
													: ((cursor.getInt(5) >= 400) && (cursor.getInt(5) < 600)) ? R.string.priority_medium_title
															: ((cursor.getInt(5) >= 600) && (cursor.getInt(5) < 800)) ? R.string.priority_high_title
																	: R.string.priority_ultrahigh_title),
									position);
							newSections.add(li);
							priority = xPriority;
						}
						++position;
					} while (cursor.moveToNext());
					// Puts the cursor back at the saved position after the walk has left it past
					// the last row.
					cursor.moveToPosition(cursorPath);
				}
			}

			return cursor;
		}

		@Override
		public void onPostExecute(Cursor result) {
			// A null cursor keeps the old sections, and updateData ignores null, so the list stays
			// as it was.
			if (result != null) {
				sections = newSections;
			}
			ActivityDialRulesList.this.updateData(result);
		}
	}

	/**
	 * Binds rule rows from the query cursor by column index. Column 0 is the id, 1 the label, 3
	 * the zone type, 4 the zone value, 5 the priority, 6 the mask, 7 the rule, 8 the SIM slot and
	 * 9 the active flag. It also serves section positions from the outer sections list.
	 */
	public class DialRulesAdapter extends ResourceCursorAdapter implements
			SectionIndexer {
		public Drawable enableIcon;
		public Drawable disableIcon;

		public Drawable zoneIconType0;
		public Drawable zoneIconType1;
		public Drawable zoneIconType2;

		/**
		 * The cursor may be null, as it is in onCreate. The last argument turns off automatic
		 * requery, so the list changes only when a LoadRulesTask result arrives.
		 */
		public DialRulesAdapter(Context context, Cursor c) {
			super(context, R.layout.dialrules_details_list_item, c, false);

			disableIcon = myApplication.defaultTheme.ruleDisableIcon.getDrawable();
			enableIcon = myApplication.defaultTheme.ruleEnableIcon.getDrawable();

			zoneIconType0 = myApplication.defaultTheme.zoneExceptionIcon.getDrawable();
			zoneIconType1 = myApplication.defaultTheme.zoneAreaCodeIcon.getDrawable();
			zoneIconType2 = myApplication.defaultTheme.zoneGeoIcon.getDrawable();
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			RuleViewHolder holder = (RuleViewHolder) v.getTag();
			// Stored so that a tap on the row or its action button can tell which rule it belongs
			// to.
			holder.ruleId = c.getLong(0);

			// label
			if (c.getString(1).length() > 0) {
				// The label row is shown only when column 1 is non-empty, and is collapsed
				// otherwise so the row does not reserve a blank line.
				holder.labelView.setText(c.getString(1));
				holder.labelView.setVisibility(View.VISIBLE);
			} else {
				holder.labelView.setVisibility(View.GONE);
			}
			// data
			switch (c.getInt(3)) {
			// Exceptions
			case 0:
				holder.dataView.setVisibility(View.GONE);
				holder.zoneIconView.setImageDrawable(zoneIconType0);
				break;
			// Area code
			case 1:
				holder.dataView.setVisibility(View.VISIBLE);
				holder.dataView.setText(c.getString(4));
				holder.zoneIconView.setImageDrawable(zoneIconType1);
				break;
			// Geo zone
			case 2:
				holder.dataView.setVisibility(View.VISIBLE);
				String zoneName = c.getString(4);
				// For geo zones, column 4 holds a prefix, a '|' and a display name. Only the text
				// after the first '|' is shown, so "A|B" shows "B". With no '|', or one at index
				// 0, the text is empty.
				int sep = zoneName.indexOf('|');
				if (sep > 0) {
					holder.dataView.setText(zoneName.substring(sep + 1));
				} else {
					holder.dataView.setText("");
				}
				holder.zoneIconView.setImageDrawable(zoneIconType2);
				break;
			}
			// type
			holder.ruleType = c.getInt(9);
			// tag
			holder.actionButton.setTag(holder);
			// priority
			holder.priorityView.setText(c.getString(5));
			// The priority badge is tinted by the same five bands as the section titles: gray,
			// blue, green, yellow, and red for band 4.
			applyPriorityBackground(
					holder.priorityView,
					((c.getInt(5) >= 0) && (c.getInt(5) < 200)) ? Color.GRAY
							: ((c.getInt(5) >= 200) && (c.getInt(5) < 400)) ? Color.BLUE
									: ((c.getInt(5) >= 400) && (c.getInt(5) < 600)) ? Color.GREEN
											: ((c.getInt(5) >= 600) && (c.getInt(5) < 800)) ? Color.YELLOW
													: Color.RED);
			// dualSim
			switch (c.getInt(8)) {
			// SIM slot 0 clears the badge. Slots 1 to 3 show the title from preferences over the
			// background at the preference-chosen index in AppSettings2.simBackgrounds.
			case 0:
				holder.dualSimView.setText("");
				holder.dualSimView.setBackgroundDrawable(null);
				break;
			case 1:
				holder.dualSimView.setText(sim1Title);
				holder.dualSimView.setBackgroundDrawable(AppSettings2.simBackgrounds[sim1Color]);
				break;
			case 2:
				holder.dualSimView.setText(sim2Title);
				holder.dualSimView.setBackgroundDrawable(AppSettings2.simBackgrounds[sim2Color]);
				break;
			case 3:
				holder.dualSimView.setText(sim3Title);
				holder.dualSimView.setBackgroundDrawable(AppSettings2.simBackgrounds[sim3Color]);
				break;
			}
			// other
			holder.subinfoView.setText(getString(R.string.mask_title)
					+ ": "
					+ c.getString(6)
					+ "\n"
					+ getString(R.string.rule_title)
					+ ": "
					+ c.getString(7));

			holder.rightButtonDivider.setVisibility(View.VISIBLE);
			holder.actionButton.setVisibility(View.VISIBLE);
			// Active rules get the disable icon and inactive ones the enable icon. The content
			// description is set only when isDarkTheme is true, and onCreate sets that flag from
			// the accessibility check.
			if (holder.ruleType == 1) {
				holder.actionButton.setImageDrawable(disableIcon);
				if (isDarkTheme) {
					holder.actionButton
							.setContentDescription(getString(R.string.dial_rules_disable_title));
				}
			} else {
				holder.actionButton.setImageDrawable(enableIcon);
				if (isDarkTheme) {
					holder.actionButton
							.setContentDescription(getString(R.string.dial_rules_enable_title));
				}
			}
		}

		/**
		 * Returns column 2 as the row's text form.
		 */
		@Override
		public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(2);
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		/**
		 * Shows the band header only on a row that begins a section. All other rows hide it, and
		 * they show the thin divider when MainActivity.contactLimit is non-zero.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			RuleViewHolder holder = (RuleViewHolder) view.getTag();

			if (holder.sectionHeaderView != null) {
				int section = getSectionForPosition(position);
				// With no sections, getSectionForPosition returns -1, getPositionForSection(-1)
				// returns -1 and never matches a row, so sections.get is reached only for a valid
				// index.
				if (getPositionForSection(section) == position) {
					String title = sections.get(section).title;
					if (!TextUtils.isEmpty(title)) {
						holder.sectionHeaderView.setText(title);
						holder.sectionHeaderView.setVisibility(View.VISIBLE);
						holder.sectionDivider.setVisibility(View.GONE);
					} else {
						holder.sectionHeaderView.setVisibility(View.GONE);
						if (MainActivity.contactLimit != 0) {
							holder.sectionDivider.setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.sectionHeaderView.setVisibility(View.GONE);
					if (MainActivity.contactLimit != 0) {
						holder.sectionDivider.setVisibility(View.VISIBLE);
					}
				}
			}

			return view;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates dialrules_details_list_item and styles every text view once from the
			// default theme. Recycled rows keep this styling, and bindView only sets content.
			View v = super.newView(context, cursor, parent);

			RuleViewHolder holder = new RuleViewHolder();

			v.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());

			// Section Header
			holder.sectionHeaderView = (TextView) v.findViewById(R.id.header_text);
			holder.sectionHeaderView.setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());
			myApplication.defaultTheme.styleHeader(holder.sectionHeaderView, myApplication.defaultTheme.headerFont, myApplication.defaultTheme.headerTextColor,
					myApplication.defaultTheme.headerTextSize, false, true);
			holder.zoneIconView = (ImageView) v.findViewById(R.id.view_zone_id);
			holder.rightButtonDivider = v.findViewById(R.id.viewRightButtonDivider);

			holder.labelView = (TextView) v.findViewById(R.id.view_label);
			myApplication.defaultTheme.styleText(holder.labelView, myApplication.defaultTheme.labelFont, myApplication.defaultTheme.labelTextColor);

			holder.dataView = (TextView) v.findViewById(R.id.view_data);
			myApplication.defaultTheme.styleText(holder.dataView, myApplication.defaultTheme.dataFont, myApplication.defaultTheme.dataTextColor);

			holder.priorityView = (TextView) v.findViewById(R.id.view_priority);
			myApplication.defaultTheme.styleText(holder.priorityView, myApplication.defaultTheme.dataFont, myApplication.defaultTheme.secondaryTextColor);

			holder.subinfoView = (TextView) v.findViewById(R.id.view_subinfo);
			myApplication.defaultTheme.styleText(holder.subinfoView, myApplication.defaultTheme.infoFont, myApplication.defaultTheme.infoTextColor);

			holder.dualSimView = (TextView) v.findViewById(R.id.view_dualsimid);
			myApplication.defaultTheme.styleText(holder.dualSimView, myApplication.defaultTheme.infoFont, myApplication.defaultTheme.secondaryTextColor);

			holder.actionButton = (ImageButton) v.findViewById(R.id.button_subaction);
			holder.actionButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
			// A custom width is converted from dp to pixels. For example, 60 dp at a density of
			// 2.0 gives a 120-pixel button that fills the row height.
			if (rightButtonWidthDp != 48) {
				holder.actionButton.setLayoutParams(new LinearLayout.LayoutParams((int)(rightButtonWidthDp * displayScale), ViewGroup.LayoutParams.MATCH_PARENT));
			}

			if (myApplication.defaultTheme.hasDividerColor()) {
				holder.rightButtonDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
			}

			if (holder.actionButton != null) {
				holder.actionButton.setOnClickListener(ActivityDialRulesList.this);
			}

			holder.sectionDivider = v.findViewById(R.id.sectionDivider);
			// A contactLimit of 0 hides the divider. Any other value shows it, using the drawable
			// when MainActivity.hasError is set and the plain color otherwise. A value other than
			// 1 also becomes the divider's height in pixels.
			if (MainActivity.contactLimit != 0) {
				holder.sectionDivider.setVisibility(View.VISIBLE);
				if (MainActivity.hasError) {
					holder.sectionDivider.setBackgroundDrawable(myApplication.defaultTheme.sectionDividerDrawable);
				} else {
					holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.sectionDividerColor);
				}
				if (MainActivity.contactLimit != 1) {
					holder.sectionDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.contactLimit));
				}
			} else {
				holder.sectionDivider.setVisibility(View.GONE);
			}
			
			// The holder must be stored before returning, because bindView casts the tag without a
			// null check.
			v.setTag(holder);

			return v;
		}

		/**
		 * Returns the first row index of the section, or -1 for an index outside the list.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section >= 0 && section < sections.size()) {
				ListItem current = sections.get(section);
				return current.value;
			}
			return -1;
		}

		/**
		 * Narrows the range of candidate sections between smallerIndex and largerIndex. A section
		 * starting at or before the position moves the lower bound past it, and a later one
		 * becomes the upper bound.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int smallerIndex = 0;
			int size = sections.size();
			int largerIndex = size;
			while (smallerIndex != largerIndex) {
				int middleIndex = androidx.appcompat.widget.SearchMidpoint.split(largerIndex, smallerIndex, 4, smallerIndex);
				int middlePosition = getPositionForSection(middleIndex);
				if (middlePosition <= position) {
					smallerIndex = middleIndex + 1;
				} else {
					largerIndex = middleIndex;
				}
			}
			// The loop ends with smallerIndex just past the last section that starts at or before
			// the position, so one less is that section. For example, starts 0, 3 and 7 with
			// position 5 give section 1. With no sections the result is -1.
			return smallerIndex - 1;
		}

		/**
		 * Returns the ListItem objects themselves as the section array.
		 */
		@Override
		public Object[] getSections() {
			return sections.toArray();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout picks it up.
		setTheme(myApplication.themeId);
		// isDarkTheme holds the accessibility state, which decides whether action buttons get
		// content descriptions.
		isDarkTheme = ContactUtils.isAccessibilityEnabled(this);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_dial_rules_list);
		header = myApplication.defaultTheme.createHeader(this, this, R.string.dial_rules_title, isDarkTheme, screenListener);
		firstLoad = true;

		Intent intent = getIntent();
		// A contact id of -1 and an empty number mean no filter was requested. Missing strings
		// become empty so later length checks cannot hit null.
		contactId = intent.getLongExtra("_DIALRULES_CONTACT_ID", -1);
		contactName = intent.getStringExtra("_DIALRULES_CONTACT_NAME");
		if (contactName == null) {
			contactName = "";
		}
		number = intent.getStringExtra("_DIALRULES_NUMBER");
		if (number == null) {
			number = "";
		}
		// If reading preferences fails, prefs stays null and every setting below falls back to its
		// built-in default.
		SharedPreferences prefs = null;
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (Exception e) {
		}
		displayScale = myApplication.density;
		rightButtonWidthDp = prefs != null ? prefs.getInt("listview_details_right_button_width", 48) : 48;
		// The SIM background choices are stored as strings and parsed into indexes into
		// AppSettings2.simBackgrounds.
		sim1Color = Integer.parseInt(prefs != null ? prefs.getString("dualsim_sim1_background_color", "0") : "0");
		sim2Color = Integer.parseInt(prefs != null ? prefs.getString("dualsim_sim2_background_color", "1") : "1");
		sim3Color = Integer.parseInt(prefs != null ? prefs.getString("dualsim_sim3_background_color", "2") : "2");
		sim1Title = prefs != null ? prefs.getString("dualsim_sim1_title", "SIM1") : "SIM1";
		sim2Title = prefs != null ? prefs.getString("dualsim_sim2_title", "SIM2") : "SIM2";
		sim3Title = prefs != null ? prefs.getString("dualsim_sim3_title", "SIM3") : "SIM3";
		showInactive = prefs != null ? prefs.getBoolean("activity_dialruleslist_showinactiveitems", true) : true;
		// The list shows all rules unless the caller passed a contact id of 0 or more, or a
		// non-empty number. The contact takes precedence for the subtitle.
		showAll = true;
		if (contactId >= 0) {
			showAll = false;
			((TextView) findViewById(R.id.tv_activity_subtitle))
					.setText(contactName);
		} else if (number.length() > 0) {
			showAll = false;
			((TextView) findViewById(R.id.tv_activity_subtitle))
					.setText(number);
		} else {
			findViewById(R.id.tv_activity_subtitle)
					.setVisibility(View.GONE);
		}

		// Add all available dial rules to view
		sections = new ArrayList<ListItem>();
		// The adapter starts with no cursor. Rows appear only after the service binds and the
		// first LoadRulesTask finishes.
		adapter = new DialRulesAdapter(this, null);
		listView = (ListView) findViewById(R.id.groupsdetailslistview);
		AppSettings2 theme = myApplication.defaultTheme;
		BackgroundSettings listBackground = theme.listBackground;
		if (listBackground.change_background) {
			theme.setViewBackground(listView, listBackground.getViewBackgroundDrawable(listView));
		}
		listView.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);
		listView.setScrollingCacheEnabled(MainActivity.enableSearch);
		listView.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);
		if (MainActivity.customScrollFriction) {
			listView.setFriction(ViewConfiguration.getScrollFriction() / 2);
		}
		listView.setDividerHeight(0);
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);

		// Pads the window for the system bars. Only one side inset is applied, tried in the order
		// left, right, bottom. The top inset is dropped in full-screen mode, and the bottom one
		// when translucent navigation overlays the content.
		getWindow().getDecorView().setOnApplyWindowInsetsListener(
					new View.OnApplyWindowInsetsListener() {
						@Override
						public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
							boolean fullScreen = myApplication.defaultTheme.fullScreen;
							int top = fullScreen ? 0 :insets.getSystemWindowInsetTop();
							int bottom = 0;
							int left = 0;
							int right = 0;
							int edgeBarLeftWidth = 0;
							int edgeBarRightWidth = 0;
							int edgeBarBottomHeight = 0;
							ContactUtils.hasScreenSize = false;
							if (insets.getSystemWindowInsetLeft() != 0) {
								left = insets.getSystemWindowInsetLeft();
								edgeBarLeftWidth = insets.getSystemWindowInsetLeft();
								ContactUtils.hasScreenSize = true;
							} else if (insets.getSystemWindowInsetRight() != 0) {
								right = insets.getSystemWindowInsetRight();
								edgeBarRightWidth = insets.getSystemWindowInsetRight();
								ContactUtils.hasScreenSize = true;
							} else if (insets.getSystemWindowInsetBottom() != 0) {
								// A bottom inset of 1 pixel or less is applied as padding but does
								// not set hasScreenSize.
								bottom = (myApplication.defaultTheme.translucentNavigation && myApplication.defaultTheme.navigationBarOverlay) ? 0 : insets.getSystemWindowInsetBottom();
								edgeBarBottomHeight = insets.getSystemWindowInsetBottom();
								if (insets.getSystemWindowInsetBottom() > 1) {
									ContactUtils.hasScreenSize = true;
								}
							}
							myApplication.defaultTheme.updateSystemBars(ActivityDialRulesList.this);
							ContactUtils.setDecorPadding(ActivityDialRulesList.this, left, top, right, bottom);
							if (myApplication.defaultTheme.translucentNavigation == true) {
								ContactUtils.updateNavigationBarView(header, edgeBarLeftWidth, edgeBarRightWidth, edgeBarBottomHeight);
							}
							myApplication.defaultTheme.applyListInsets(ActivityDialRulesList.this, listView);
							// Consumes the insets after handling them, so child views do not apply
							// them a second time.
							return insets.consumeSystemWindowInsets();
						}
					});

		// Auto-create binding. All database access in this class goes through dbService, which is
		// set only in onServiceConnected.
		bindService(new Intent(this, DBService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DBService.ServiceBinder binder = (DBService.ServiceBinder) service;
			dbService = binder.getService();
			serviceBound = true;
			// The first load starts here, because the query needs the service.
			new LoadRulesTask().execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	// List view: item view
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RuleViewHolder holder = (RuleViewHolder) view.getTag();
		if (holder == null) {
			return;
		}
		// Remembers the tapped rule so the reload after the editor returns scrolls back to it.
		selectedId = holder.ruleId;
		Intent i = new Intent().setClass(ActivityDialRulesList.this,
				ActivityDialRule.class);
		i.putExtra("_DIALRULES_COLUMN_ID", holder.ruleId);
		i.putExtra("_DIALRULES_CONTACT_ID", contactId);
		i.putExtra("_DIALRULES_CONTACT_NAME", contactName);
		i.putExtra("_DIALRULES_NUMBER", number);
		// Request code 106 marks the editor. onActivityResult reloads the list only for this code.
		startActivityForResult(i, 106);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false lets long presses fall through to the default handling.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Adds items with fixed ids: 2 toggles inactive rules, 3 switches the filter, 4 backs up and 5
	 * restores. Item 3 exists only when the activity was opened for a contact or a number.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		toggleDisabledItem = menu.add(0, 2, Menu.NONE,
				showInactive ? R.string.dial_rules_hide_disabled_rules : R.string.dial_rules_show_disabled_rules);
		
		if ((contactId >= 0) || (number.length() > 0)) {
			// The title names the view the item will switch to. When all rules are shown it offers
			// the contact or number view, otherwise it offers all rules.
			filterItem = menu.add(0, 3, Menu.NONE, 
					getString(showAll ? (contactId >= 0) ? R.string.action_dialrules_contact : R.string.action_dialrules_number : R.string.dialrules_all_dial_rules));
		}
		
		backupItem = menu.add(0, 4, Menu.NONE, R.string.dialrules_backup_title);
		
		restoreItem = menu.add(0, 5, Menu.NONE, R.string.dialrules_restore_title);
		// Called after restoreItem exists, since updateRestoreVisibility uses it directly.
		updateRestoreVisibility();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Context context = this;
		// Every branch falls through to the superclass call at the end, and its result is what
		// gets returned.
		switch (item.getItemId()) {
		// All filter
		case 3:
			showAll = !showAll;
			new LoadRulesTask().execute();
			filterItem.setTitle(getString(showAll ? (contactId >= 0) ? R.string.action_dialrules_contact : R.string.action_dialrules_number : R.string.dialrules_all_dial_rules));
			break;
		// Show inactive items
		case 2:
			// The new value is saved to preferences so the next start of this screen uses it.
			showInactive = !showInactive;
			PreferenceHelper.putBoolean(this, "activity_dialruleslist_showinactiveitems", showInactive);
			new LoadRulesTask().execute();
			toggleDisabledItem.setTitle(showInactive ? R.string.dial_rules_hide_disabled_rules : R.string.dial_rules_show_disabled_rules);
			break;
		// Backup
		case 4: {
			DialRuleSet dr = new DialRuleSet();
			// The backup always covers every rule, active or not, regardless of the current
			// filter. It copies columns 0 to 11 into DialRule fields.
			Cursor cursor = dbService.callDatabase.queryDialRules(true, -1, "");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						DialRule r = new DialRule();
						r._DIALRULES_COLUMN_ID = (cursor.getLong(0));
						r._DIALRULES_COLUMN_NAME = (cursor.getString(1));
						r._DIALRULES_COLUMN_SETID = (cursor.getInt(2));
						r._DIALRULES_COLUMN_ZONEID = (cursor.getInt(3));
						r._DIALRULES_COLUMN_ZONEVALUE = (cursor.getString(4));
						r._DIALRULES_COLUMN_PRIORITY = (cursor.getInt(5));
						r._DIALRULES_COLUMN_MASK = (cursor.getString(6));
						r._DIALRULES_COLUMN_RULE = (cursor.getString(7));
						r._DIALRULES_COLUMN_DUALSIMID = (cursor.getInt(8));
						r._DIALRULES_COLUMN_ISACTIVE = (cursor.getInt(9));
						r._DIALRULES_COLUMN_TESTNUMBER = (cursor.getString(10));
						r._DIALRULES_COLUMN_ACTIONS_LIST = (cursor.getString(11));
						dr.list.add(r);
					} while (cursor.moveToNext());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			boolean result = false;
			Serializer ser = new Persister();
			// Backup and restore both build this same path through FileUtils.appendAll, so the
			// restore item and the restore action look at the backup's file.
			File source = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_dialrules.xml"));
			try {
				// Simple XML writes the whole rule set. Any exception reports the backup error
				// toast instead of being rethrown.
				ser.write(dr, source);
				result = true;
			} catch (Exception e) {
				result = false;
			}
			int toastTextId = result ? R.string.backup_completed : R.string.backup_error;
			ToastMaker.makeText(this, getResources().getText(toastTextId), Toast.LENGTH_SHORT).toast.show();
			// Refreshes the restore item so it appears, or shows the new date, after a backup.
			updateRestoreVisibility();
		} break;
		// Restore
		case 5: {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Restore replaces all rules only after the user confirms. A missing file skips
			// straight to the error toast.
			DialogHelper.applyTitleAndMessage(builder, R.string.dial_rules_title, R.string.dialrules_restore_query_text, false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						boolean result = false;
						if ((new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_dialrules.xml"))).exists()) {
							Serializer ser = new Persister(); 
							File source = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_dialrules.xml"));
							try {
								// The file is read before any rule is cleared, so a file that
								// cannot be parsed leaves the existing rules in place. A failure
								// while saving comes after the clear and leaves only the rules
								// saved so far.
								DialRuleSet dr = ser.read(DialRuleSet.class, source);
								dbService.callDatabase.clearDialRules();
								for (int i = 0; i < dr.list.size(); ++i) {
									DialRule r = dr.list.get(i);
									dbService.callDatabase.saveDialRule(r);
								}
								result = true;
							} catch (Exception e) {
								result = false;
							}
						}
						int toastTextId = result ? R.string.restore_completed : R.string.restore_error;
						ToastMaker.makeText(ActivityDialRulesList.this, getResources().getText(toastTextId), Toast.LENGTH_SHORT).toast.show();
						// The old selection is dropped because the restored rules may have
						// different ids.
						selectedId = -1;
						new LoadRulesTask().execute();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
			myApplication.defaultTheme.styleDialog(alert, true);
		} break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Instead of the system menu, shows the visible items' titles in a themed dialog whose clicks
	 * are handled by MenuItemClickListener2. Returning false keeps the system menu from appearing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Context context = this;
		CharSequence[] items;
		MenuItem[] miArray;
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		ArrayList<MenuItem> mil = new ArrayList<MenuItem>();
		ArrayList<String> sl = new ArrayList<String>();
		// Hidden items, such as the restore item when no backup exists, are left out of the
		// dialog.
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem mi = menu.getItem(i);
			if (mi.isVisible()) {
				mil.add(mi);
				sl.add(mi.getTitle().toString());
			}
		}
		miArray = (MenuItem[]) mil.toArray(new MenuItem[0]);
		items = (CharSequence[]) sl.toArray(new String[0]);
		adb.setItems(items, new MenuItemClickListener2(this, miArray));
		adb.setOnKeyListener(new MenuKeyListener2(this));
		
		AlertDialog ad = adb.create();
		ad.show();
		myApplication.defaultTheme.styleDialog(ad, true);
		
		return false;
	}

	/**
	 * Handles header buttons and the per-row action button. The row button carries the
	 * RuleViewHolder that bindView set as its tag.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerTitleSubtitle:
		case R.id.ib_Backward:
			finish();
			break;
		case R.id.ib_OptionsMenu:
			openOptionsMenu();
			break;
		case R.id.groups_action_add:
			openNewRule();
			break;
		case R.id.button_subaction: {
			RuleViewHolder holder = (RuleViewHolder) v.getTag();
			if (holder == null) {
				break;
			}
			// Confirms before changing the flag. After the change, selectedId keeps the same rule
			// in view once the reload finishes.
			if (holder.ruleType == 1) {
				final long ruleId = holder.ruleId;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dial_rules_disable_title)
					.setMessage(getString(R.string.dial_rules_disable_text) + " '" + holder.labelView.getText().toString() + "'?")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dbService.callDatabase.setDialRuleActive(ruleId, false);
							selectedId = ruleId;
							new LoadRulesTask().execute();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
				myApplication.defaultTheme.styleDialog(alert, true);
			} else if (holder.ruleType == 0) {
				final long ruleId = holder.ruleId;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dial_rules_enable_title)
					.setMessage(getString(R.string.dial_rules_enable_text) + " '" + holder.labelView.getText().toString() + "'?")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dbService.callDatabase.setDialRuleActive(ruleId, true);
							selectedId = ruleId;
							new LoadRulesTask().execute();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
				myApplication.defaultTheme.styleDialog(alert, true);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shows the restore item only when the backup file exists. Its title then gains the file's
	 * modification time in the default date format, for example the restore title followed by the
	 * date in parentheses. It must run after onCreateOptionsMenu has created restoreItem.
	 */
	public final void updateRestoreVisibility() {
		boolean isRestoreFound = false;
		String title = "";
		File f;
		f = new File(FileUtils.appendAll(new StringBuilder(), "/", "ru.lanlaren.acontactnext_dialrules.xml"));
		if (f.exists()) {
			isRestoreFound = true;
			Date lastModDate = new Date(f.lastModified());
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			title = dateFormat.format(lastModDate);
			// An empty formatted date hides the restore item, as if no backup existed.
			if (title.length() <= 0) {
				isRestoreFound = false;
			} else {
				title = getResources().getString(R.string.dialrules_restore_title) + "\n(" + title + ")"; 
			}
		}
		if (isRestoreFound == true) {
			restoreItem.setVisible(true);
			restoreItem.setTitle(title);
		} else {
			restoreItem.setVisible(false);
		}
	}
	
	/**
	 * Receives each LoadRulesTask result on the UI thread. A null cursor is ignored, so the list
	 * keeps its previous data.
	 */
	protected void updateData(Cursor c) {
		if (c != null) {
			int count = c.getCount();
			if (adapter == null) {
				// This branch runs only if the adapter was never created. onCreate always creates
				// one, so in practice the cursor goes through changeCursor below.
				startManagingCursor(c);
				adapter = new DialRulesAdapter(this, c);
			} else {
				// The adapter has no cursor before the first load, so the resulting
				// NullPointerException is deliberately ignored.
				try {
					adapter.getCursor().deactivate();
				} catch (NullPointerException e) {
				}
				// changeCursor closes the previous cursor, so each load's cursor is owned by the
				// adapter from here on.
				adapter.changeCursor(c);
			}
			listView.invalidate();
			listView.setSelection(selectedPosition < 0 ? 0 : selectedPosition);
			// Only the first load can trigger this. Opening the screen for a contact or number
			// that has no rules goes straight to the new-rule editor.
			if (firstLoad == true) {
				firstLoad = false;
				if ((count == 0) && ((contactId >= 0) || (number.length() > 0))) {
					openNewRule();
				}
			}
		}
	}

	/**
	 * Opens the editor without a rule id, so it creates a rule for the current contact and number.
	 * Request code 106 makes the list reload when the editor returns.
	 */
	public void openNewRule() {
		// Add a new dial rule
		Intent i = new Intent().setClass(this, ActivityDialRule.class);
		i.putExtra("_DIALRULES_CONTACT_ID", contactId);
		i.putExtra("_DIALRULES_CONTACT_NAME", contactName);
		i.putExtra("_DIALRULES_NUMBER", number);
		startActivityForResult(i, 106);
	}

	/**
	 * Paints a top-to-bottom gradient behind the priority text. The top color halves each channel
	 * of the band color, so blue (0, 0, 255) becomes (0, 0, 127), while ScaleMath.scaleValue
	 * derives the bottom color. Alpha is kept.
	 */
	public void applyPriorityBackground(TextView view, int color) {
		int[] colors = new int[2];
		colors[0] = Color.argb(Color.alpha(color),
				Math.max((int) (Color.red(color) * 0.5f), 0),
				Math.max((int) (Color.green(color) * 0.5f), 0),
				Math.max((int) (Color.blue(color) * 0.5f), 0));
		colors[1] = Color.argb(Color.alpha(color),
				(int) ScaleMath.scaleValue(Color.red(color), 0.5f, 255.0f, 0.5f, 255.0f),
				(int) ScaleMath.scaleValue(Color.green(color), 0.5f, 255.0f, 0.5f, 255.0f),
				(int) ScaleMath.scaleValue(Color.blue(color), 0.5f, 255.0f, 0.5f, 255.0f));
		GradientDrawable backgroundDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		view.setBackgroundDrawable(backgroundDrawable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Resumes the theme animations and the header's video while the screen is visible. onPause
     * stops both.
     */
    @Override
    public void onResume() {
        super.onResume();

        myApplication.startAnimations();
        myApplication.resumeVideo(screenListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        myApplication.stopAnimations();
        myApplication.pauseVideo(screenListener);
    }

    /**
     * Unbinds the service and passes a null cursor to the adapter, which closes the current cursor
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {

    	myApplication.unregisterContext(this);
        myApplication.releaseVideo(screenListener);
    	
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		serviceBound = false;
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		super.onDestroy();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Clears everything saved, so a recreated activity rebuilds its state from the intent and
	    // preferences only.
	    outState.clear();
	}

	/**
	 * Results from the editor (request 106) always trigger a reload. If the editor returned data,
	 * its rule id becomes the selection to scroll to.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 106) {
			if (intent != null) {
				selectedId = intent.getLongExtra("_DIALRULES_COLUMN_ID", -1L);
			}
			new LoadRulesTask().execute();
		}
	}

}
