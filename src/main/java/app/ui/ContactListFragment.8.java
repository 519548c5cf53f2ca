package app.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.model.SavedListItem;
import app.settings.LayoutSettings;
import java.util.List;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;
import unnamed.StringConcat;
import util.StringUtils;

/**
 * Screen that shows the contacts grid together with the dialpad, the header and the navigator buttons.
 */
public class ContactListFragment extends ZoomablePopupLayout {
	public static String nameSuffix = "";

	public static boolean fullTextSearchShown;

	public static String accountType;

	public static boolean fitTextEnabled;

	public static String filterText2;

	public static boolean animateChanges = true;


	public View mainScreenLayout;
	public MainGridView contactGrid;
	public TextView counterLabel;
	public TextView counterText;
	public EditText fullTextSearchEdit;
	public TextView countView;
	public TextView titleLabel;
	public TextView footerLabel;
	public TextView countLabel;
	public TextView subtitleLabel;
	public TextView dialedLabel;
	public ImageButton backButton;
	public ImageButton deleteButton;
	public ImageButton btnLeftKey;
	public ImageButton btnRightKey;
	public ImageButton btnSpecialKey;
	public ImageButton btnCallKey;
	public Button actionButtonFour;
	public Button contactsButton;
	public Button historyButton;
	public Button favoritesButton;
	public ImageButton addContactButton;
	public ImageButton addButton;


	/**
	 * Adapter that feeds the contacts grid from a cursor.
	 */
	public ContactCursorAdapter adapter;

	/**
	 * Current layout settings for the display.
	 */
	public LayoutSettings displaySettings;

	/**
	 * Whether the list may be (re)loaded from the database.
	 */
	public boolean dbConnected = false;

	/**
	 * Reference to the database service, used for contact database interaction.
	 */
	public DBService dbService;

	/**
	 * Reference to the main activity.
	 */
	public MainActivity activity = null;

	/**
	 * Currently active main tab (0 favorites, 1 history, 2 contacts).
	 */
	public int currentTab = 2;

	/**
	 * Current numeric filter mode.
	 */
	public int filterMode = 0;

	/**
	 * Current name filter input (text search string).
	 */
	public String contactName = "";

	/**
	 * String representation of sequence of keys pressed on dial panel.
	 */
	public String dialedText = "";

	/**
	 * Current grouping mode for contact display.
	 */
	public int groupMode = 0;

	/**
	 * Label of the current grouping mode.
	 */
	public String filterText = "";

	public String lastQuery;

	/**
	 * 1 when the main background color has been applied, else 0.
	 */
	public int highlightMode = 0;

	public int bottomMenuBgState = 0;

	public int changedCount = 0;

	public int dividerHeight = 0;

	public int errorCount = 0;

	public boolean compact;

	public boolean keyboardVisible = true;
	public float scaleX = 1.0f;

	/**
	 * Applies the current theme colors, drawables, and styles to UI components.
	 * <p>
	 * This method updates the appearance of key interface elements such as
	 * buttons, backgrounds and the search box based on the active theme.
	 *
	 */
	public final void applyTheme(boolean forceHighlight, boolean fullRefresh) {
		titleLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		dialedLabel.setBackgroundDrawable(myApplication.defaultTheme.getDialedLabelBackground());
		subtitleLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		countLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		counterLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		addContactButton.setImageDrawable(myApplication.defaultTheme.addContactIcon.getHeaderDrawable());
		addButton.setImageDrawable(myApplication.defaultTheme.addIcon.getHeaderDrawable());
		addContactButton.setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		addButton.setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());

		highlightMode = 0;
		if (forceHighlight || myApplication.defaultTheme.useMainBackgroundColor()) {
			highlightMode = 1;
			mainScreenLayout.setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
		}


		fullTextSearchEdit.setTextColor(myApplication.defaultTheme.topTextColor);
		footerLabel.setTextColor(myApplication.defaultTheme.footerTextColor);
		countView.setTextColor(myApplication.defaultTheme.footerTextColor);
		counterText.setTextColor(myApplication.defaultTheme.counterTextColor);
		Button btnTopFav= (Button) findViewById(R.id.btnTopFavorites);
		btnTopFav.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopHist= (Button) findViewById(R.id.btnTopHistory);
		btnTopHist.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopCont= (Button) findViewById(R.id.btnTopContacts);
		btnTopCont.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopDial= (Button) findViewById(R.id.btnTopDialpad);
		btnTopDial.setTextColor(myApplication.defaultTheme.topTextColor);

		///buttons background
		backButton.setBackgroundDrawable(myApplication.defaultTheme.getKeyButtonBackground());
		deleteButton.setBackgroundDrawable(myApplication.defaultTheme.getKeyButtonBackground());



		findViewById(R.id.ll_mainModeIndicator).setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());
		findViewById(R.id.ll_main_header_title_subtitle).setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());

		///buttons background
		findViewById(R.id.ib_mainOptionsMenu).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainFilteringMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainGroupingMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainVisibilityMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());

		if (fullRefresh){
			///buttons images
			((ImageButton)findViewById(R.id.ib_mainOptionsMenu)).setImageDrawable(myApplication.defaultTheme.optionsMenuIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainFilteringMode)).setImageDrawable(myApplication.defaultTheme.filteringModeIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainGroupingMode)).setImageDrawable(myApplication.defaultTheme.groupingModeIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainVisibilityMode)).setImageDrawable(myApplication.defaultTheme.visibilityModeIcon.getHeaderDrawable());
		}



		titleLabel.setBackgroundDrawable(myApplication.defaultTheme.getTitleBackground());
		if (fullRefresh) {
			titleLabel.setPadding(10, 0, 10, 0);
			subtitleLabel.setPadding(10, 0, 10, 0);
			countLabel.setPadding(10, 0, 10, 0);
			counterLabel.setPadding(10, 0, 10, 0);
		}

		if (fullRefresh){
			((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(myApplication.defaultTheme.sbIndicatorIcon.getIndicatorDrawable());
		}
		findViewById(R.id.iv_SB_icon).setVisibility(MainActivity.autoSpacingEnabled ? View.VISIBLE : View.GONE);
		final View spacer = findViewById(R.id.keyboardUpDnView);
		myApplication.defaultTheme.applyBackground(spacer,
				myApplication.defaultTheme.keyboardPanelBackground.change_background ? myApplication.defaultTheme.keyboardPanelBackground.getViewBackgroundDrawable(spacer)
					: myApplication.defaultTheme.defaultKeyboardPanelBackground);
		if (fullRefresh){
			((ImageView) findViewById(R.id.iv_VM_icon)).setImageDrawable(myApplication.defaultTheme.vmIndicatorIcon.getIndicatorDrawable());
			((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(myApplication.defaultTheme.ftsIndicatorIcon.getIndicatorDrawable());
			((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(myApplication.defaultTheme.vsIndicatorIcon.getIndicatorDrawable());
		}
		//dialpad
		btnLeftKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnCallKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnRightKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnSpecialKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		if (fullRefresh){
			btnSpecialKey.setImageDrawable(myApplication.defaultTheme.getSpecialKeyIcon().getButtonDrawable());
		}
		//bottom navigator
		actionButtonFour.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		actionButtonFour.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		favoritesButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		favoritesButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		historyButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		historyButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		contactsButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		contactsButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		if (fullRefresh) {
			historyButton.setText(R.string.bottom_navigator_history);
			contactsButton.setText(R.string.bottom_navigator_contacts);
			actionButtonFour.setText(R.string.bottom_navigator_keypad);
			favoritesButton.setText(R.string.bottom_navigator_favorites);
			actionButtonFour.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.keypadNavIcon.getButtonDrawable(), null, null);
			favoritesButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.favoritesNavIcon.getButtonDrawable(), null, null);
			historyButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.historyNavIcon.getButtonDrawable(), null, null);
			contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.contactsNavIcon.getButtonDrawable(), null, null);
		}

		//top navigator
		btnTopFav.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopFav.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopFav.setText(R.string.bottom_navigator_favorites);
			btnTopFav.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.favoritesNavIcon.getButtonDrawable(), null, null);
		}
		btnTopHist.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopHist.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopHist.setText(R.string.bottom_navigator_history);
			btnTopHist.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.historyNavIcon.getButtonDrawable(), null, null);
		}
		btnTopCont.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopCont.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopCont.setText(R.string.bottom_navigator_contacts);
			btnTopCont.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.contactsNavIcon.getButtonDrawable(), null, null);
		}
		btnTopDial.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopDial.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopDial.setText(R.string.contact_details_groups);
			btnTopDial.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.groupsNavIcon.getButtonDrawable(), null, null);
		}

		findViewById(R.id.btnTopLeftCompact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopMiddle0Compact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopMiddle1Compact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopRightCompact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());

		if (fullRefresh) {
			countView.setText("");
			counterText.setText("");
		}
	}


	public final String buildButtonKey(char key, SharedPreferences myPreferences, String[] dialpadTextTable){
		String resid = "button_labels_" + String.valueOf(key);
		String defaultVal = dialpadTextTable[(int)key - '2'];
		String val = myPreferences.getString(resid, defaultVal);
		if (val.length() == 0) {
			val = defaultVal;
		}
		if (val.indexOf('#') < 0){
			val = StringConcat.concat(val, "#");
		}
		val = val.toLowerCase();
		val = val.replace('*', '|').replace('#', '^');
		return String.valueOf(key) + "" + val + '%';
	}


	public final boolean hasButtonKeyConflict(SharedPreferences myPreferences) {
		//check for conflicts
		String allKeys = "1^!?,.@$&()-_=;':\"/><\\{}[]%";
		String[] dialpadTextTable = getResources().getStringArray(R.array.buttons_labels);
		for (char key = '2'; key <= '9'; ++key) {
			allKeys = allKeys + buildButtonKey(key, myPreferences, dialpadTextTable);
		}
		allKeys = StringConcat.concat(allKeys, "*^%0^ +%#^%");
		String testStr = "";
		boolean found = false;
		for (boolean start = true, start2 = false; ; ) {
			for (int i = 0; i < allKeys.length(); ++i) {
				if (start) {
					start2 = true;
					start = false;
				} else if (allKeys.charAt(i) == '%') {
					start = true;
				} else if (allKeys.charAt(i) == '^') {
					String rest = testStr.substring(1);
					if ((rest.indexOf('|') >= 0 ? StringUtils.getPart(rest, 124, 1) : "").length() > 0) {
						found = true;
						break;
					}
					testStr = "";
					start2 = false;
				}
				if (!start && start2) {
					testStr += allKeys.charAt(i);
				}
			}
			break;
		}
		return found;
	}

	public void refreshItem(int id, int top) {
		updateKeypadViews(id, top, null);
	}

	public final boolean containsKeyCode(int[] numbers) {
		for (int i=0;i<numbers.length;i++) {
			if ((numbers[i] == 52) || (numbers[i] == 56)) {
				return true;
			}
		}
		return false;
	}

	public final void invalidateVisibleChildren(int viewId){
		View root = findViewById(viewId);
		if (root == null) return;
		if (root.getVisibility() != View.VISIBLE) return;
		if (root instanceof LinearLayout) {
			int i, count;
			LinearLayout yourLayout = (LinearLayout)root;
			count = yourLayout.getChildCount();
			for (i = 0; i < count; ++i){
				View child = yourLayout.getChildAt(i);
				if (child == null) continue;
				if (child.getVisibility() != View.VISIBLE) continue;
				child.invalidate();
				child.requestLayout();
			}
		}

	}

	public final void updateGroupingLabel() {
		String[] labels;
		switch (currentTab) {
			case 0:
				labels =  this.getResources().getStringArray(R.array.grouping_modes_favorites);
				if (labels == null) return;
				if (labels.length <= groupMode) return;
				filterText = labels[groupMode];
				break;
			case 1:
				int[] values = this.getResources().getIntArray(R.array.grouping_modes_history_values);
				labels = this.getResources().getStringArray(R.array.grouping_modes_history);
				if (values == null) return;
				if (labels == null) return;
				if (labels.length <= 0) return;
				if (labels.length != values.length) return;
				int highlighted = 0;
				for (int i = 0; i < values.length; ++i)
					if (values[i] == groupMode) {
						highlighted = i;
						break;
					}
				if (labels.length <= highlighted) return;
				filterText = labels[highlighted];
				break;
			case 2:
				labels =  this.getResources().getStringArray(R.array.grouping_modes_contacts);
				if (labels == null) return;
				if (labels.length <= groupMode) return;
				filterText = labels[groupMode];
		}
	}

	public final void fitBottomNavText() {
		if (!MainActivity.bottomMenuCompact) return;
		if (!fitTextEnabled) return;
		int width = (int) ((float)screenWidth * scaleX);
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_navigator_menu_main);
		width -= ll.getPaddingLeft() + ll.getPaddingRight();
		Paint p = new Paint();
		p.setTextSize(favoritesButton.getTextSize());
		p.setTextScaleX(1.0f);
		String text;
		text = "";
		float maxLen = 0;
		int views = 0;
		for (int i = 0; i < ll.getChildCount(); ++i) {
			if (ll.getChildAt(i).getVisibility() != View.VISIBLE) continue;
			++views;
			Button b = (Button)ll.getChildAt(i);
			b.setTextScaleX(1.0f);
			String btext = b.getText().toString();
			float len = p.measureText(btext, 0, btext.length());
			if (maxLen < len) {
				maxLen = len;
				text = btext;
			}
		}
		if (views == 0) return;
		float availableWidth = (float)width / (float)views;
		availableWidth = availableWidth - favoritesButton.getPaddingLeft() - favoritesButton.getPaddingRight();
		if (maxLen <= availableWidth) return;
		float textScale = 1.0f;
		do {
			textScale -= 0.05f;
			p.setTextScaleX(textScale);
		} while ((p.measureText(text, 0, text.length()) > availableWidth) && (textScale > 0));
		if (textScale > 0.0f)
			for (int i = 0; i < ll.getChildCount(); ++i) {
				if (ll.getChildAt(i).getVisibility() != View.VISIBLE) continue;
				((Button)ll.getChildAt(i)).setTextScaleX(textScale);
			}
	}

	public final boolean isAnimationsEnabled() {
		return keyboardVisible;
	}

	public final boolean isNotSearchActive() {
		return !isSearchActive();
	}

	public final boolean isSearchActive() {
		if (!persistent) return false;
		return compact;
	}

	/**
	 * Fetches updated state from the associated MainActivity.
	 */
	public void updateFromActivity() {
		if (activity != null) compact = activity.isCallActive();
	}

	/**
	 * Reloads the list: through a background task in persistent mode, else by
	 * swapping a newly queried cursor into the adapter.
	 */
	public void reloadCursor() {
		if (!dbConnected) return;
		if (persistent) {
			final SearchTask task = new SearchTask();
			task.execute(new Void[0]);
		} else {
			Cursor cursor = dbService.callDatabase.queryList(
					nameSuffix, currentTab, filterMode, groupMode,
					fullTextSearchShown, displaySettings, false, "20",
					MainActivity.excludedKeys);

			adapter.swapCursor(cursor);
			int pos = 0;
			if ((displaySettings != null) && (!displaySettings.directOrder))
				pos = contactGrid.getCount() - 1;
			contactGrid.setSelection(pos);
		}
	}

	/**
	 * Rearranges the child views within a LinearLayout based on the specified list of SavedListItem objects.
	 * This method changes the order of views in the LinearLayout according to the information in the list.
	 *
	 */
	public void reorderChildren(int yourLayoutId, List<SavedListItem> okListIds) {
		LinearLayout yourLayout = (LinearLayout) findViewById(yourLayoutId);
		int count = yourLayout.getChildCount();
		int i;
		View[] viewList = new View[count];
		for (i = 0; i < count; ++i) {
			View child = yourLayout.getChildAt(i);
			int id = child.getId();
			for (SavedListItem item: okListIds) {
				if (item.id == id) {
					viewList[item.position] = child;
					break;
				}
			}
		}

		yourLayout.removeAllViews();
		for (i = 0; i < count; ++i) {
			yourLayout.addView(viewList[i]);
		}
	}

}
