/*
 * Drives a live preview of a themed dialog: a panel with title, divider, message, primary and
 * secondary text, a five-item multiple-choice list and three buttons, all colored from the shared
 * myApplication.defaultTheme. initClickListener looks up and styles these widgets once. After
 * that, setGravityByName takes a preference key, reloads that setting into the shared theme,
 * rebuilds the affected drawables and repaints the preview. The inherited views collection is the
 * shared working set: the select methods fill it with one group of widgets, and the apply methods
 * restyle whatever it holds, so each apply call needs a select call before it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.StateSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.ColorEntry;
import app.model.IconDrawables;
import app.settings.AppSettings2;
import app.settings.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.ListViewPreview;
import ru.lanlaren.acontactnextdonateedition.R;

public class DialogsPreview extends ZoomablePopupLayout
{
	/**
	 * Each widget field stays null until initClickListener looks it up, so setGravityByName and
	 * the select and update helpers should only run after it.
	 */
	public ImageView titleDivider;
	public TextView messageView;
	public LinearLayout panel;
	public TextView titleView;
	public TextView primaryTextView;
	public TextView secondaryTextView;
	public ListViewPreview itemList;
	public Button positiveButton;
	public Button negativeButton;
	public Button neutralButton;

	/**
	 * Only passes fixed arguments to the base layout; the widgets are looked up later, in
	 * initClickListener.
	 */
	public DialogsPreview(Context context, int appTheme)
	{
		super(context, appTheme, "DialogsPreview", false, -1);
	}

	@Override
	public void clearViews(String theme)
	{
		views.clear();
		// Maps a preference key to the group of widgets it affects, without changing any colors.
		// Dialog background keys select the panel, list item keys the visible rows, and button
		// keys all three buttons. Any other key starting with clr_ selects the panel through
		// selectTitle. A key matching none of these leaves views empty after the clear above.
		if (theme.equals("cbs_dialog_normal"))
			selectPanel();
		else if (theme.equals("cbs_dialog_items_normal") || theme.equals("cbs_dialog_items_pressed"))
			selectListItems(true);
		else if (theme.equals("cbs_dialog_buttons_normal") || theme.equals("cbs_dialog_buttons_pressed") || theme.equals("cbs_dialog_buttons_selected"))
			selectButtons();
		else if (theme.startsWith("clr_"))
			selectTitle();
	}

	@Override
	public void initClickListener()
	{
		// Both the root and the panel register this object as their click listener, so taps on
		// either reach the same handler.
		setOnClickListener(this);
		// Every lookup expects the layout to contain these ids. The starting colors are read from
		// the theme as it is now, and later changes reach these widgets only through
		// setGravityByName.
		panel = (LinearLayout) findViewById(R.id.parentPanel);
		panel.setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
		panel.setOnClickListener(this);
		titleDivider = (ImageView) findViewById(R.id.titleDivider);
		titleDivider.setBackgroundColor(myApplication.defaultTheme.dialogDividerColor);
		titleView = (TextView) findViewById(R.id.alertTitle);
		titleView.setTextColor(myApplication.defaultTheme.dialogTitleColor);
		titleView.setTypeface(null, Typeface.BOLD);
		positiveButton = (Button) findViewById(R.id.button1);
		myApplication.defaultTheme.styleButton(positiveButton);
		negativeButton = (Button) findViewById(R.id.button2);
		myApplication.defaultTheme.styleButton(negativeButton);
		neutralButton = (Button) findViewById(R.id.button3);
		myApplication.defaultTheme.styleButton(neutralButton);
		messageView = (TextView) findViewById(R.id.message);
		messageView.setTextColor(myApplication.defaultTheme.dialogTextColor);
		primaryTextView = (TextView) findViewById(R.id.primaryText);
		primaryTextView.setTextColor(myApplication.defaultTheme.dialogPrimaryColor);
		secondaryTextView = (TextView) findViewById(R.id.secondaryText);
		secondaryTextView.setTextColor(myApplication.defaultTheme.dialogSecondaryColor);
		itemList = (ListViewPreview) findViewById(R.id.listview);
		// Builds the labels Item 1 to Item 5. The helpers that walk list rows also stop at five
		// children, so the two counts belong together.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
		{
			list.add("Item " + String.valueOf(i + 1));
		}
		String[] values = list.toArray(new String[] {});
		itemList.setAdapter(new MultiChoiceAdapter(this.getContext(), values, myApplication.defaultTheme));

		// With a gradient divider the stops are background, divider, background, so the line fades
		// into the dialog at both ends. Otherwise all three stops hold the divider color, giving a
		// solid line. setGravityByName rebuilds the same expression whenever the background or
		// divider color changes.
		itemList.setDivider(AppSettings2.useGradientDivider ? new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {myApplication.defaultTheme.dialogBackgroundColor, myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogBackgroundColor}) : new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogListDividerColor}));
		itemList.setDividerHeight(AppSettings2.listDividerHeight);
		itemList.setItemsCanFocus(false);
		// Multiple choice lets several rows be checked at once, and setItemsCanFocus(false) keeps
		// row clicks going to the list instead of to child views.
		itemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		itemList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (view instanceof CheckedTextView)
				{
					CheckedTextView cv = (CheckedTextView) view;
					cv.setChecked(cv.isChecked());
				}
			}
		});
		itemList.touchEnabled = true;
	}

	/**
	 * Runs the base handling first, then reacts to the key, changing shared theme state that every
	 * later preview reads.
	 */
	@Override
	public void setGravityByName(String name)
	{
		super.setGravityByName(name);
		// Preferences stay null when there is no context or the lookup throws. Each color branch
		// then falls back to the entry's theme color instead of a stored value.
		SharedPreferences sp = null;
		Context c = this.getContext();
		if (c != null)
		{
			try
			{
				sp = PreferenceManager.getDefaultSharedPreferences(c);
			}
			catch (Exception e)
			{
				sp = null;
			}
		}
		// Branches for cbs_ keys reload background settings from prefStore, and branches for clr_
		// keys read one color from the default shared preferences. Each branch ends by selecting
		// the affected widgets and applying the rebuilt drawable.
		if (name.equals("cbs_dialog_normal"))
		{
			// Reloads only the dialog background settings. It uses the custom drawable when
			// change_background is set and the layered default otherwise, then applies it to the
			// widgets already in views, which this branch does not reselect.
			myApplication.defaultTheme.dialogBackgroundSettings.readPreferences(prefStore);
			myApplication.defaultTheme.dialogBackground = myApplication.defaultTheme.dialogBackgroundSettings.change_background ? myApplication.defaultTheme.dialogBackgroundSettings.getBackgroundDrawable() : myApplication.defaultTheme.dialogLayers;
			applyDefaultBackground();
		}
		else if (name.equals("cbs_dialog_items_normal"))
		{
			myApplication.defaultTheme.listItemNormalSettings.readPreferences(prefStore);
			// Only the normal-state settings were reloaded, but setListItemBackgrounds takes both
			// states together. Each state picks its own custom drawable when its change_background
			// is set, and its layer drawable otherwise. The pressed-key branch below repeats this
			// after reloading the other state.
			myApplication.defaultTheme.setListItemBackgrounds((myApplication.defaultTheme.listItemNormalSettings.change_background ? myApplication.defaultTheme.listItemNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemNormalLayers),
			                              (myApplication.defaultTheme.listItemPressedSettings.change_background ? myApplication.defaultTheme.listItemPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemPressedLayers));
			applyPressedBackground();
		}
		else if (name.equals("cbs_dialog_items_pressed"))
		{
			myApplication.defaultTheme.listItemPressedSettings.readPreferences(prefStore);
			myApplication.defaultTheme.setListItemBackgrounds((myApplication.defaultTheme.listItemNormalSettings.change_background ? myApplication.defaultTheme.listItemNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemNormalLayers),
			                              (myApplication.defaultTheme.listItemPressedSettings.change_background ? myApplication.defaultTheme.listItemPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemPressedLayers));
			applyPressedBackground();
		}
		else if (name.equals("cbs_dialog_buttons_normal"))
		{
			myApplication.defaultTheme.buttonNormalSettings.readPreferences(prefStore);
			// Follows the list pattern for buttons, which have three states: one state's settings
			// are reloaded, then the normal, pressed and selected backgrounds are all rebuilt and
			// applied to the current views.
			myApplication.defaultTheme.setButtonBackgrounds((myApplication.defaultTheme.buttonNormalSettings.change_background ? myApplication.defaultTheme.buttonNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonNormalLayers),
			                              (myApplication.defaultTheme.buttonPressedSettings.change_background ? myApplication.defaultTheme.buttonPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonPressedLayers),
			                              (myApplication.defaultTheme.buttonSelectedSettings.change_background ? myApplication.defaultTheme.buttonSelectedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonSelectedLayers));
			applyAltBackground();
		}
		else if (name.equals("cbs_dialog_buttons_pressed"))
		{
			myApplication.defaultTheme.buttonPressedSettings.readPreferences(prefStore);
			myApplication.defaultTheme.setButtonBackgrounds((myApplication.defaultTheme.buttonNormalSettings.change_background ? myApplication.defaultTheme.buttonNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonNormalLayers),
			                              (myApplication.defaultTheme.buttonPressedSettings.change_background ? myApplication.defaultTheme.buttonPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonPressedLayers),
			                              (myApplication.defaultTheme.buttonSelectedSettings.change_background ? myApplication.defaultTheme.buttonSelectedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonSelectedLayers));
			applyAltBackground();
		}
		else if (name.equals("cbs_dialog_buttons_selected"))
		{
			myApplication.defaultTheme.buttonSelectedSettings.readPreferences(prefStore);
			myApplication.defaultTheme.setButtonBackgrounds((myApplication.defaultTheme.buttonNormalSettings.change_background ? myApplication.defaultTheme.buttonNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonNormalLayers),
			                              (myApplication.defaultTheme.buttonPressedSettings.change_background ? myApplication.defaultTheme.buttonPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonPressedLayers),
			                              (myApplication.defaultTheme.buttonSelectedSettings.change_background ? myApplication.defaultTheme.buttonSelectedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonSelectedLayers));
			applyAltBackground();
		}
		else if (name.equals("buttons_background_use_gradient"))
		{
			// Re-applies the start-to-end gradient to the normal button background layer, then
			// repaints the three buttons with the button background.
			myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.buttonNormalLayers.findDrawableByLayerId(R.id.button_normal_background), myApplication.defaultTheme.buttonStartColor, myApplication.defaultTheme.buttonEndColor);
			selectButtons();
			applyAltBackground();
			// Clearing to the panel at the end means views holds the panel, not the buttons, when
			// this branch returns.
			selectTitle();
		}
		else if (name.equals("override_base_colors_of_theme"))
		{
			// Refreshes every part of the preview. Each select call clears views before its apply
			// call, so each apply touches only its own group: list rows get the list item
			// background, the panel the dialog background, and the buttons the button background
			// and text color.
			selectListItems(true);
			applyPressedBackground();
			selectPanel();
			applyDefaultBackground();
			selectButtons();
			applyAltBackground();
			applyButtonTextColor();
			titleView.setTextColor(myApplication.defaultTheme.dialogTitleColor);
			titleDivider.setBackgroundColor(myApplication.defaultTheme.dialogDividerColor);
			messageView.setTextColor(myApplication.defaultTheme.dialogTextColor);
			updateListTextColor();
			primaryTextView.setTextColor(myApplication.defaultTheme.dialogPrimaryColor);
			secondaryTextView.setTextColor(myApplication.defaultTheme.dialogSecondaryColor);
			updateListCheckMarks();
			// Rebuilds the divider from the current background and divider colors, the same way as
			// in initClickListener.
			itemList.setDivider(AppSettings2.useGradientDivider ? new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                           	myApplication.defaultTheme.dialogBackgroundColor,
			                                                           	myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogBackgroundColor
			                                                           }) : new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor
			                                                                                     }));
			itemList.setDividerHeight(AppSettings2.listDividerHeight);
			selectTitle();
		}
		else if (name.equals("clr_theme_color_dialog_background"))
		{
			// The key must be present in colorEntries. The stored value is read under entry.ID
			// with entry.themecolor as the default, and the result is written back to entry.color,
			// so the entry and the theme field stay in step.
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			// The background color goes into three layer drawables: the dialog container (fill
			// plus stroke), the normal list row and the title background, so rows and title match
			// the panel.
			myApplication.defaultTheme.dialogBackgroundColor = color;
			((GradientDrawable) myApplication.defaultTheme.dialogLayers.findDrawableByLayerId(R.id.container_dropshadow_background)).setColor(
			    myApplication.defaultTheme.dialogBackgroundColor);
			((GradientDrawable) myApplication.defaultTheme.dialogLayers.findDrawableByLayerId(R.id.container_dropshadow_background)).setStroke(
			    myApplication.defaultTheme.dialogStrokeWidth, myApplication.defaultTheme.dialogStrokeColor);
			// The corner radius is scaled by screen density; for example, a radius of 4 at density
			// 2.0 gives 8. At 0 or below the call is skipped and the layer keeps its current
			// radius.
			if (myApplication.defaultTheme.dialogCornerRadius > 0)
			{
				((GradientDrawable) myApplication.defaultTheme.dialogLayers.findDrawableByLayerId(R.id.container_dropshadow_background)).setCornerRadius(
				    (int) (myApplication.defaultTheme.dialogCornerRadius * density));
			}
			((GradientDrawable) myApplication.defaultTheme.listItemNormalLayers.findDrawableByLayerId(R.id.menu_normal_background)).setColor(
			    myApplication.defaultTheme.dialogBackgroundColor);
			((GradientDrawable) myApplication.defaultTheme.dialogTitleLayers.findDrawableByLayerId(R.id.dialog_title_background)).setColor(
			    myApplication.defaultTheme.dialogBackgroundColor);
			// The normal row layer changed, so both list states and the dialog background are
			// chosen again. A custom drawable still wins for any state whose change_background is
			// set.
			myApplication.defaultTheme.setListItemBackgrounds((myApplication.defaultTheme.listItemNormalSettings.change_background ? myApplication.defaultTheme.listItemNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemNormalLayers),
			                              (myApplication.defaultTheme.listItemPressedSettings.change_background ? myApplication.defaultTheme.listItemPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemPressedLayers));
			myApplication.defaultTheme.dialogBackground = myApplication.defaultTheme.dialogBackgroundSettings.change_background ? myApplication.defaultTheme.dialogBackgroundSettings.getBackgroundDrawable() : myApplication.defaultTheme.dialogLayers;
			itemList.setDivider(AppSettings2.useGradientDivider ? new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                           	myApplication.defaultTheme.dialogBackgroundColor,
			                                                           	myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogBackgroundColor
			                                                           }) : new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor
			                                                                                     }));
			itemList.setDividerHeight(AppSettings2.listDividerHeight);
			// Applies the list background to the visible rows, then the dialog background to the
			// panel, and ends with the panel selected.
			selectListItems(true);
			applyPressedBackground();
			selectPanel();
			applyDefaultBackground();
			selectTitle();
		}
		else if (name.equals("clr_theme_color_dialog_stroke"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			// Only the stroke changes. Its width comes from dialogStrokeWidth, and the radius is
			// applied again as in the background branch.
			myApplication.defaultTheme.dialogStrokeColor = color;
			((GradientDrawable) myApplication.defaultTheme.dialogLayers.findDrawableByLayerId(R.id.container_dropshadow_background)).setStroke(
			    myApplication.defaultTheme.dialogStrokeWidth, myApplication.defaultTheme.dialogStrokeColor);
			if (myApplication.defaultTheme.dialogCornerRadius > 0)
			{
				((GradientDrawable) myApplication.defaultTheme.dialogLayers.findDrawableByLayerId(R.id.container_dropshadow_background)).setCornerRadius(
				    (int) (myApplication.defaultTheme.dialogCornerRadius * density));
			}
			myApplication.defaultTheme.dialogBackground = myApplication.defaultTheme.dialogBackgroundSettings.change_background ? myApplication.defaultTheme.dialogBackgroundSettings.getBackgroundDrawable() : myApplication.defaultTheme.dialogLayers;
			selectPanel();
			applyDefaultBackground();
		}
		else if (name.equals("clr_theme_color_dialog_title"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogTitleColor = color;
			titleView.setTextColor(color);
			// Narrows the selection to the one widget this color affects. The divider, primary and
			// secondary branches follow the same pattern.
			views.clear();
			views.add(titleView);
		}
		else if (name.equals("clr_theme_color_dialog_divider"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogDividerColor = color;
			titleDivider.setBackgroundColor(color);
			views.clear();
			views.add(titleDivider);
		}
		else if (name.equals("clr_theme_color_dialog_text"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogTextColor = color;
			messageView.setTextColor(color);
			updateListTextColor();
			views.clear();
			views.add(messageView);
			// Passing false appends the visible rows after messageView, so both the message and
			// the list rows are selected, since the rows use the same text color.
			selectListItems(false);
		}
		else if (name.equals("clr_theme_color_dialog_primary"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogPrimaryColor = color;
			primaryTextView.setTextColor(color);
			views.clear();
			views.add(primaryTextView);
		}
		else if (name.equals("clr_theme_color_dialog_secondary"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogSecondaryColor = color;
			secondaryTextView.setTextColor(color);
			views.clear();
			views.add(secondaryTextView);
		}
		else if (name.equals("clr_theme_color_dialog_icons"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogIconsColor = color;
			// Retint icon drawables, skipping those that need a binding which is not active
			for (Iterator<IconDrawables> e = myApplication.defaultTheme.iconDrawables.values().iterator(); e.hasNext(); )
			{
				IconDrawables i = e.next();
				// An item is skipped when tintWithIconColor is false, or when requiresBound is set
				// and its flag at bound[boundIndex] is false. The other items tint iconTarget with
				// the icon color from their own settings object.
				if (!i.tintWithIconColor || (!i.settings.bound[i.boundIndex] && i.requiresBound))continue;
				i.tintDrawable(i.iconTarget, i.settings.dialogIconsColor);
			}
			// Tints each white source drawable with the new icon color. Four of the results are
			// stored in theme fields.
			myApplication.defaultTheme.firstLastNameIcon = myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_first_last_name_36dp_white,
			                                myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_manual_insert_space_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.settingsIcon = myApplication.defaultTheme.getTintedDrawable(R.drawable.settings_24dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_today_events_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.dualSimSupportIcon = myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_dualsim_support_36dp_white,
			                                myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.directCallIcon = myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_direct_call_36dp_white,
			                                myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_two_call_buttons_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_onscreen_buttons_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_rounded_edge_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			myApplication.defaultTheme.getTintedDrawable(R.drawable.qs_use_gradient_36dp_white, myApplication.defaultTheme.dialogIconsColor);
			// A StateListDrawable uses the first state set that matches, so pressed and checked
			// must come before the wildcard. With the wildcard first, every state would show the
			// unchecked icon.
			StateListDrawable slDrawable = new StateListDrawable();
			slDrawable.addState(new int[] {
			                        android.R.attr.state_pressed
			                    }, myApplication.defaultTheme.checkedIcon.createDrawable());
			slDrawable.addState(new int[] {
			                        android.R.attr.state_checked
			                    }, myApplication.defaultTheme.checkedIcon.createDrawable());
			slDrawable.addState(StateSet.WILD_CARD, myApplication.defaultTheme.uncheckedIcon.createDrawable());
			myApplication.defaultTheme.checkBoxSelector = (Drawable) slDrawable;
			// The check-mark selector has only a checked state and the wildcard default; no
			// pressed state is added here.
			slDrawable = new StateListDrawable();
			slDrawable.addState(new int[] {
			                        android.R.attr.state_checked
			                    }, myApplication.defaultTheme.checkMarkCheckedIcon.createDrawable());
			slDrawable.addState(StateSet.WILD_CARD, myApplication.defaultTheme.checkMarkUncheckedIcon.createDrawable());
			myApplication.defaultTheme.checkMarkSelector = (Drawable) slDrawable;
			// Puts the new selector on the rows already on screen, then selects those rows.
			updateListCheckMarks();
			selectListItems(true);
		}
		else if (name.equals("clr_theme_color_dialog_list_divider"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			myApplication.defaultTheme.dialogListDividerColor = color;
			// Only the divider color changed, but the whole divider drawable is rebuilt. With the
			// gradient option, its ends still use dialogBackgroundColor.
			itemList.setDivider(AppSettings2.useGradientDivider ? new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                           	myApplication.defaultTheme.dialogBackgroundColor,
			                                                           	myApplication.defaultTheme.dialogListDividerColor, myApplication.defaultTheme.dialogBackgroundColor
			                                                           }) : new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor,
			                                                                                     	myApplication.defaultTheme.dialogListDividerColor
			                                                                                     }));
			itemList.setDividerHeight(AppSettings2.listDividerHeight);
			selectListItems(true);
		}
		else if (name.equals("clr_theme_color_dialog_list_pressed"))
		{
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			// Only the pressed row layer is recolored. Both list states are then chosen again and
			// applied to the visible rows.
			myApplication.defaultTheme.dialogListPressedColor = color;
			((GradientDrawable) myApplication.defaultTheme.listItemPressedLayers.findDrawableByLayerId(R.id.menu_pressed_background)).setColor(
			    myApplication.defaultTheme.dialogListPressedColor);
			myApplication.defaultTheme.setListItemBackgrounds((myApplication.defaultTheme.listItemNormalSettings.change_background ? myApplication.defaultTheme.listItemNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemNormalLayers),
			                              (myApplication.defaultTheme.listItemPressedSettings.change_background ? myApplication.defaultTheme.listItemPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.listItemPressedLayers));
			selectListItems(true);
			applyPressedBackground();
		}
		else if (name.startsWith("clr_theme_color_dialog_buttons_"))
		{
			// Handles every key with this prefix; the suffix decides which button color field
			// receives the value.
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(name);
			String key = entry.ID;
			int def_value = entry.themecolor;
			int color = def_value;
			if (sp != null)
			{
				color = sp.getInt(key, def_value);
			}
			entry.color = color;
			// Every button color except the text color requires rebuilding the button backgrounds
			boolean update_gradient_background = false;
			// Suffixes are tested in this order. For example,
			// clr_theme_color_dialog_buttons_startcolor sets buttonStartColor and asks for a
			// rebuild. A key ending in _text only changes buttonTextColor and retints the items
			// marked tintWithTextColor. A suffix that matches none of these still rebuilds the
			// backgrounds from the current fields.
			if (name.endsWith("_endcolor"))
			{
				myApplication.defaultTheme.buttonEndColor = color;
				update_gradient_background = true;
			}
			else if (name.endsWith("_startcolor"))
			{
				myApplication.defaultTheme.buttonStartColor = color;
				update_gradient_background = true;
			}
			else if (name.endsWith("_frame_lines"))
			{
				myApplication.defaultTheme.buttonFrameColor = color;
				update_gradient_background = true;
			}
			else if (name.endsWith("_pressed"))
			{
				myApplication.defaultTheme.buttonPressedColor = color;
				update_gradient_background = true;
			}
			else if (name.endsWith("_selected"))
			{
				myApplication.defaultTheme.buttonSelectedColor = color;
				update_gradient_background = true;
			}
			else if (name.endsWith("_text"))
			{
				myApplication.defaultTheme.buttonTextColor = color;
				for (Iterator<IconDrawables> e = myApplication.defaultTheme.iconDrawables.values().iterator(); e.hasNext(); )
				{
					IconDrawables i = e.next();
					if (!i.tintWithTextColor || (!i.settings.bound[i.boundIndex] && i.requiresBound))continue;
					i.tintDrawable(i.textTarget, i.settings.buttonTextColor);
				}
			}
			else
			{
				update_gradient_background = true;
			}
			// Rebuild order: the normal frame takes buttonFrameColor and the normal background
			// gets the start-to-end gradient. The pressed frame takes buttonEndColor, the pressed
			// fill buttonPressedColor, and the selected fill buttonSelectedColor. Then all three
			// states are chosen again, with custom drawables winning wherever change_background is
			// set.
			if (update_gradient_background)
			{
				((GradientDrawable) myApplication.defaultTheme.buttonNormalLayers.findDrawableByLayerId(R.id.button_normal_frame)).setColor(
				    myApplication.defaultTheme.buttonFrameColor);
				myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.buttonNormalLayers.findDrawableByLayerId(R.id.button_normal_background),
				                             myApplication.defaultTheme.buttonStartColor, myApplication.defaultTheme.buttonEndColor);
				((GradientDrawable) myApplication.defaultTheme.buttonPressedLayers.findDrawableByLayerId(R.id.button_pressed_frame)).setColor(
				    myApplication.defaultTheme.buttonEndColor);
				((GradientDrawable) myApplication.defaultTheme.buttonPressedLayers.findDrawableByLayerId(R.id.button_pressed_background)).setColor(
				    myApplication.defaultTheme.buttonPressedColor);
				((GradientDrawable) myApplication.defaultTheme.buttonSelectedLayers.findDrawableByLayerId(R.id.button_selected_background)).setColor(
				    myApplication.defaultTheme.buttonSelectedColor);
				myApplication.defaultTheme.setButtonBackgrounds((myApplication.defaultTheme.buttonNormalSettings.change_background ? myApplication.defaultTheme.buttonNormalSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonNormalLayers),
				                              (myApplication.defaultTheme.buttonPressedSettings.change_background ? myApplication.defaultTheme.buttonPressedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonPressedLayers),
				                              (myApplication.defaultTheme.buttonSelectedSettings.change_background ? myApplication.defaultTheme.buttonSelectedSettings.getBackgroundDrawable() : myApplication.defaultTheme.buttonSelectedLayers));
			}
			// The buttons are selected in both cases. After a rebuild their backgrounds are
			// repainted; a text-only change just resets their text color and leaves the
			// backgrounds as they are.
			selectButtons();
			if (update_gradient_background)
			{
				applyAltBackground();
			}
			else
			{
				applyButtonTextColor();
			}
		}
	}

	@Override
	public void updateScreenSize()
	{
		super.updateScreenSize();
	}

	/**
	 * The selection helpers replace the contents of views, except selectListItems(false), which
	 * appends.
	 */
	public final void selectPanel()
	{
		views.clear();
		views.add(panel);
	}

	public final void selectButtons()
	{
		views.clear();
		views.add(positiveButton);
		views.add(negativeButton);
		views.add(neutralButton);
	}

	/**
	 * getChildAt only indexes rows currently attached to the list, so null results, such as before
	 * the first layout, are skipped. With newList false the rows are added to whatever views
	 * already holds, and a row already there is added again.
	 */
	public final void selectListItems(boolean newList)
	{
		if (newList)
		{
			views.clear();
		}
		for (int i = 0; i < 5; i++)
		{
			View v = itemList.getChildAt(i);
			if (v != null)
			{
				views.add(v);
			}
		}
	}

	/**
	 * Selects the view found under the parentPanel id, looking it up again instead of using the
	 * panel field.
	 */
	public final void selectTitle()
	{
		views.clear();
		views.add(findViewById(R.id.parentPanel));
	}

	/**
	 * Colors only CheckedTextView rows among the first five attached children; rows the list
	 * creates later are not changed here.
	 */
	public final void updateListTextColor()
	{
		for (int i = 0; i < 5; i++)
		{
			View v = itemList.getChildAt(i);
			if (v != null && v instanceof CheckedTextView)
			{
				((CheckedTextView) v).setTextColor(myApplication.defaultTheme.dialogTextColor);
			}
		}
	}

	public final void updateListCheckMarks()
	{
		for (int i = 0; i < 5; i++)
		{
			View v = itemList.getChildAt(i);
			if (v != null && v instanceof CheckedTextView)
			{
				CheckedTextView ch = ((CheckedTextView) v);
				// Clears the built-in check mark and puts the theme's drawable in the right
				// compound slot, so each row shows one mark, not two.
				ch.setCheckMarkDrawable(null);
				ch.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.getCheckMarkDrawable(), null);
			}
		}
	}

	/**
	 * Repaints whatever the last select call left in views; if views is empty, nothing changes.
	 */
	public final void applyDefaultBackground()
	{
		for (Iterator<View> e = views.iterator(); e.hasNext(); )
		{
			e.next().setBackgroundDrawable(myApplication.defaultTheme.getDialogBackground());
		}
	}

	/**
	 * Gives every selected view the button background, whether or not it is a button.
	 */
	public final void applyAltBackground()
	{
		for (Iterator<View> e = views.iterator(); e.hasNext(); )
		{
			e.next().setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
		}
	}

	/**
	 * Gives every selected view the list item background.
	 */
	public final void applyPressedBackground()
	{
		for (Iterator<View> e = views.iterator(); e.hasNext(); )
		{
			e.next().setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
		}
	}

	/**
	 * Unlike the background helpers, this one filters by type: any selected view that is not a
	 * Button is skipped.
	 */
	public final void applyButtonTextColor()
	{
		for (Iterator<View> e = views.iterator(); e.hasNext(); )
		{
			View v = e.next();
			if (!(v instanceof Button))continue;
			((Button) v).setTextColor(myApplication.defaultTheme.buttonTextColor);
		}
	}
}
