/*
 * Drives a preview of the formatting-rule screen that restyles itself as theme preferences change.
 * initClickListener builds the screen once from myApplication.defaultTheme. After that,
 * setGravityByName is called with a preference key: it reads that setting from NullSafePreferences
 * into the shared defaultTheme object and repaints only the views the setting affects. Each
 * handled color key also replaces the inherited views list with the views it just repainted, while
 * resetFocus and clearViews put the main layout back as the only entry. Because defaultTheme is
 * shared app-wide, every value written here is seen by all other code that reads that theme.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.StateSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.yqritc.scalablevideoview.ScalableVideoView;

import app.model.BackgroundSettings;
import app.model.ColorEntry;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import app.settings.AppSettings2;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Layout and base behaviour come from ZoomablePopupLayout; this subclass only wires up the
 * preview's views and reacts to preference keys.
 */
public class BackupImporter extends ZoomablePopupLayout {

	/**
	 * Kept as a field because its right-hand icon is reloaded from the theme whenever icon colors
	 * or base colors change in setGravityByName. It is only assigned in initClickListener, so that
	 * must run before those branches.
	 */
	public CheckedTextView translateCheckBox;

	public BackupImporter(Context context, int themeId) {
		super(context, themeId, "ActivityPreview", false, -1);
	}
	
	/**
	 * Empties the inherited views list; for color keys (prefix clr_) the main layout is put back
	 * as the only entry, so any other key leaves the list empty. For example,
	 * clearViews("clr_theme_color_activity_text") ends with just activity_main_layout in views.
	 */
	@Override
	public void clearViews(String prefKey) {
		views.clear();
		if (prefKey.startsWith("clr_")) {
			resetFocus();
		}
	}

	@Override
	public void initClickListener() {
		setOnClickListener(this);
		// All colors and backgrounds below come from this one shared theme instance; later
		// preference changes modify the same object, and setGravityByName reapplies them to these
		// views.
		AppSettings2 theme = (myApplication.defaultTheme);
		theme.showOptionsDialog(null, this, null, this, 
			R.string.formatting_rule_title, false, false, theme.dialogBackgroundColor, theme.dialogTextColor, helper);
		// The subtitle is hidden so the header shows only the title.
		findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);
		// The list area gets a custom background only when the theme's list setting enables it;
		// otherwise the layout's own background stays.
		if (theme.listBackground.change_background) {
			View listLotyout = findViewById(R.id.listLayout);
			theme.applyViewBackground(listLotyout, theme.listBackground.getViewBackgroundDrawable(listLotyout));
		}
		TextView titleView = (TextView) findViewById(R.id.tv_activity_title);
		titleView.setText(R.string.formatting_rule_title);
		TextView maskText = (TextView) findViewById(R.id.textViewMaskLabel);
		maskText.setText(getContext().getString(R.string.mask_title) + ":");
		maskText = (TextView) findViewById(R.id.textViewMaskCommentLabel);
		String comment = context.getString(R.string.formatting_rules_mask_comment);
		// only the part before the colon is shown
		if (comment.indexOf(':') >= 0) {
			// Example: a resource text "Use # for digits: more text" becomes "Use # for digits.";
			// text with no colon is kept whole and gets no added period.
			comment = comment.substring(0, comment.indexOf(':')) + ".";
		}
        // Parsed as HTML, so tags in the resource are rendered as styling rather than shown as
        // text.
        maskText.setText(Html.fromHtml(comment));
		maskText = (TextView) findViewById(R.id.textViewRuleLabel);
		maskText.setText(getContext().getString(R.string.rule_title) + ":");
		maskText = (TextView) findViewById(R.id.textViewRuleCommentLabel);
		comment = context.getString(R.string.formatting_rules_rule_comment);
		if (comment.indexOf(':') >= 0) {
			comment = comment.substring(0, comment.indexOf(':')) + ".";
		}
		maskText.setText(Html.fromHtml(comment));
		maskText = (TextView) findViewById(R.id.textViewResultLabel);
		maskText.setText(getContext().getString(R.string.result_title) + ":");
        translateCheckBox = (CheckedTextView)findViewById(R.id.checkedTextViewTranslate);
        // Padding is given in dp and scaled by the screen density, with nothing at the sides. With
        // density 2.0 this is 40 px above and 20 px below; the int cast drops fractions, so
        // density 1.33 gives 26 and 13.
        translateCheckBox.setPadding(0, (int)(myApplication.density * 20), 0, (int)(myApplication.density * 10));
        translateCheckBox.setText(R.string.translate_number_title);
        // The standard check mark is removed and the theme's translate icon is drawn on the right
        // instead, with the left, top and bottom slots left empty.
        translateCheckBox.setCheckMarkDrawable(null);
        translateCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, 
        		null, theme.getTranslateIcon(), null);
		// These colors are set here once, and setGravityByName repeats the same assignments. A
		// label added here therefore needs the same line in the override_base_colors_of_theme
		// branch and in its own color branch, or it keeps the old color after a change.
		View view = findViewById(R.id.divHeaderLine);
		view.setBackgroundColor(theme.dividerColor);
		((TextView)findViewById(R.id.textViewResultLabel)).setTextColor(theme.labelColor);
		((TextView)findViewById(R.id.textViewMaskLabel)).setTextColor(theme.labelColor);
		((TextView)findViewById(R.id.textViewRuleLabel)).setTextColor(theme.labelColor);
		((TextView)findViewById(R.id.editTextMask)).setTextColor(theme.textColor);
		((CheckedTextView)findViewById(R.id.checkedTextViewTranslate)).setTextColor(theme.textColor);
		((TextView)findViewById(R.id.editTextRule)).setTextColor(theme.textColor);
		((TextView)findViewById(R.id.textViewResultCommentLabel)).setTextColor(theme.commentColor);
		((TextView)findViewById(R.id.textViewMaskCommentLabel)).setTextColor(theme.commentColor);
		((TextView)findViewById(R.id.textViewRuleCommentLabel)).setTextColor(theme.commentColor);
		// The root layout also sends its clicks to this object, besides the listener set on the
		// popup itself at the top.
		findViewById(R.id.activity_main_layout).setOnClickListener(this);
	}

	/**
	 * Calls the inherited handler first, then matches prefKey against exact key strings; only one
	 * branch runs, and unknown keys get nothing more. Background keys (cbs_) reload one
	 * BackgroundSettings from preferences and redraw one area. Color keys (clr_) read an int
	 * color, store it in the ColorEntry and the matching theme field, repaint, and record the
	 * repainted views in views.
	 */
	@Override
	public void setGravityByName(String prefKey) {
		super.setGravityByName(prefKey);
		Context context = getContext();	
		// A new wrapper is made on every call, so each branch reads the value stored at the moment
		// the key is handled.
		NullSafePreferences preferences = new NullSafePreferences(context);
		View view;
		Drawable background;
		if (prefKey.equals("cbs_application_other_screens")) {
			myApplication.defaultTheme.mainScreenBackground.readPreferences(preferences);
			if (myApplication.defaultTheme.mainScreenBackground.change_background) {
				ScalableVideoView backVideoView = (ScalableVideoView) findViewById(R.id.main_screen_layout_video);
				View mainView = findViewById(R.id.activity_main_layout);
				BackgroundSettings backgroundSettings = myApplication.defaultTheme.mainScreenBackground;
				// The order matters: awaitLoaded is called on the settings before
				// applyVideoBackground uses them.
				backgroundSettings.awaitLoaded();
				myApplication.defaultTheme.applyVideoBackground(backVideoView, mainView, backgroundSettings, helper);
			} else {
				findViewById(R.id.activity_main_layout).setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
			}
		} else if (prefKey.equals("cbs_headerfooter_other_screens")) {
			myApplication.defaultTheme.topMenuBackground.readPreferences(preferences);	
			view = findViewById(R.id.top_menu_other_screens_layout);
			// The top menu view may not exist in this layout. The setting is still read into the
			// theme, but nothing is redrawn.
			if (view == null) {
				return;
			}
			background = myApplication.defaultTheme.getTopMenuDrawable(view);
			view.setBackgroundDrawable(background);
		} else if (prefKey.equals("cbs_headerfooter_frame_other")) {
			myApplication.defaultTheme.headerBackground.readPreferences(preferences);	
			view = findViewById(R.id.activity_header);
			if (view == null)
				return;
			// When the header background is switched off, the header is left with no background
			// drawable at all rather than a plain color.
			if (!myApplication.defaultTheme.headerBackground.change_background) {
				view.setBackgroundDrawable(null);
				return;
			}
			background = myApplication.defaultTheme.headerBackground.getBackgroundDrawable();
			view.setBackgroundDrawable(background);
		} else if (prefKey.equals("cbs_bottommenu_other_screens")) {
			// Only updates the theme's bottom menu setting; no view in this preview is redrawn,
			// and views is left as it was.
			myApplication.defaultTheme.bottomMenuBackground.readPreferences(preferences);	
		} 
		
		else if (prefKey.equals("cbs_listview_other_screens")) {
			myApplication.defaultTheme.listBackground.readPreferences(preferences);	
			view = findViewById(R.id.listLayout);
			if (view == null)
				return;
			if (!myApplication.defaultTheme.listBackground.change_background) {
				view.setBackgroundDrawable(null);
				return;
			}
			background = myApplication.defaultTheme.listBackground.getBackgroundDrawable();	
			view.setBackgroundDrawable(background);
		} 
		
		else if (prefKey.equals("override_base_colors_of_theme")) {
			// Reapplies every themed color, the header drawable and the translate icon, the same
			// as initClickListener does, and then resets views to the main layout.
			translateCheckBox.setCheckMarkDrawable(null);
			translateCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, 
				null, myApplication.defaultTheme.getTranslateIcon(), null);
			findViewById(R.id.activity_main_layout).setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
			((TextView)findViewById(R.id.tv_activity_title)).setTextColor(myApplication.defaultTheme.titleColor);
			findViewById(R.id.activity_header).setBackgroundDrawable(myApplication.defaultTheme.getHeaderDrawable());
			findViewById(R.id.divHeaderLine).setBackgroundColor(myApplication.defaultTheme.dividerColor);
			((TextView)findViewById(R.id.textViewResultLabel)).setTextColor(myApplication.defaultTheme.labelColor);
			((TextView)findViewById(R.id.textViewMaskLabel)).setTextColor(myApplication.defaultTheme.labelColor);
			((TextView)findViewById(R.id.textViewRuleLabel)).setTextColor(myApplication.defaultTheme.labelColor);
			((TextView)findViewById(R.id.editTextMask)).setTextColor(myApplication.defaultTheme.textColor);
			((CheckedTextView)findViewById(R.id.checkedTextViewTranslate)).setTextColor(myApplication.defaultTheme.textColor);
			((TextView)findViewById(R.id.editTextRule)).setTextColor(myApplication.defaultTheme.textColor);
			((TextView)findViewById(R.id.textViewResultCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
			((TextView)findViewById(R.id.textViewMaskCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
			((TextView)findViewById(R.id.textViewRuleCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
			resetFocus();
		} 
		
		else if (prefKey.equals("clr_theme_color_activity_backgroud")) {
			MainActivity.callDialogShown = true;
			// The key must exist in colorEntries, or entry is null and the next line throws. When
			// the preference was never saved, the color falls back to entry.themecolor.
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
			int color = preferences.getInt(entry.ID, entry.themecolor);
			entry.color = color;
			myApplication.defaultTheme.mainBackgroundColor = color;
			findViewById(R.id.activity_main_layout).setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
			resetFocus();
		} 
		
			else if (prefKey.equals("clr_theme_color_activity_icons")) {
				int color;
				ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
				color = preferences.getInt(entry.ID, entry.themecolor);
				entry.color = color;
				myApplication.defaultTheme.iconColor = color;
				// Retints call icons in place for every icon set that has one, except file-loaded
				// icons whose type is disabled. For example, an icon with fromFile true and
				// iconTypeEnabled false for its type keeps its colors.
				for (IconDrawables iconP: myApplication.defaultTheme.iconDrawableMap.values()) {
					if (iconP.hasCallIcon && ((iconP.settings.iconTypeEnabled[iconP.iconType] || !iconP.fromFile))) {
						iconP.tintDrawable(iconP.callIcon, iconP.settings.iconColor);
					}
				}
				// now stateDrawable
				StateListDrawable drawable = new StateListDrawable();
				// By pressed
				drawable.addState(new int[] {android.R.attr.state_pressed}, myApplication.defaultTheme.pressedBackground.getBackgroundDrawable());
				// By checked
				drawable.addState(new int[] {android.R.attr.state_checked}, myApplication.defaultTheme.pressedBackground.getBackgroundDrawable());
				// Other states
				drawable.addState(StateSet.WILD_CARD, myApplication.defaultTheme.normalBackground.getBackgroundDrawable());
				// StateListDrawable picks the first state set that matches, so pressed and checked
				// come before WILD_CARD, which matches any state. Putting the wildcard first would
				// hide the pressed look. The new drawable replaces the theme's previous one for
				// later readers.
				myApplication.defaultTheme.buttonStateDrawable = drawable;
				// check state
				drawable = new StateListDrawable();
				// By checked
				drawable.addState(new int[] {android.R.attr.state_checked}, myApplication.defaultTheme.checkedBackground.getBackgroundDrawable());
				// Other states
				drawable.addState(StateSet.WILD_CARD, myApplication.defaultTheme.uncheckedBackground.getBackgroundDrawable());
				myApplication.defaultTheme.checkStateDrawable = drawable;
				// apply to elements
				translateCheckBox.setCheckMarkDrawable(null);
		        // The icon is fetched again so the checkbox shows the newly tinted version; the
		        // checkbox then becomes the only recorded view.
		        translateCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, 
		        		null, myApplication.defaultTheme.getTranslateIcon(), null);
		        views.clear();
		        views.add(translateCheckBox);
			} 
		
			else if (prefKey.equals("clr_theme_color_activity_icons_disabled")) {
				int color;
				ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
				color = preferences.getInt(entry.ID, entry.themecolor);
				entry.color = color;
				// The disabled-icon color is only stored in the theme; nothing here is repainted,
				// and views is left unchanged.
				myApplication.defaultTheme.disabledIconColor = color;
			} 
		
			else if (prefKey.equals("clr_theme_color_activity_title")) {
				ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
				int color = preferences.getInt(entry.ID, entry.themecolor);
				entry.color = color;
				myApplication.defaultTheme.labelColor = color;
				((TextView)findViewById(R.id.textViewResultLabel)).setTextColor(myApplication.defaultTheme.labelColor);
				((TextView)findViewById(R.id.textViewMaskLabel)).setTextColor(myApplication.defaultTheme.labelColor);
				((TextView)findViewById(R.id.textViewRuleLabel)).setTextColor(myApplication.defaultTheme.labelColor);
				// The list is replaced, not appended to, so it holds exactly the three labels just
				// recolored.
				views.clear();
				views.add(findViewById(R.id.textViewResultLabel));
				views.add(findViewById(R.id.textViewMaskLabel));
				views.add(findViewById(R.id.textViewRuleLabel));
			}
			else if (prefKey.equals("clr_theme_color_activity_text")) {
				ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
				int color = preferences.getInt(entry.ID, entry.themecolor);
				entry.color = color;
				myApplication.defaultTheme.textColor = color;
				((TextView)findViewById(R.id.editTextMask)).setTextColor(myApplication.defaultTheme.textColor);
				((CheckedTextView)findViewById(R.id.checkedTextViewTranslate)).setTextColor(myApplication.defaultTheme.textColor);
				((TextView)findViewById(R.id.editTextRule)).setTextColor(myApplication.defaultTheme.textColor);
				views.clear();
				views.add(findViewById(R.id.editTextMask));
				views.add(findViewById(R.id.checkedTextViewTranslate));
				views.add(findViewById(R.id.editTextRule));
			} else if (prefKey.equals("clr_theme_color_activity_comment")) {
				ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
				int color = preferences.getInt(entry.ID, entry.themecolor);
				entry.color = color;
				myApplication.defaultTheme.commentColor = color;
				((TextView)findViewById(R.id.textViewResultCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
				((TextView)findViewById(R.id.textViewMaskCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
				((TextView)findViewById(R.id.textViewRuleCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
				views.clear();
				views.add(findViewById(R.id.textViewResultCommentLabel));
				views.add(findViewById(R.id.textViewMaskCommentLabel));
				views.add(findViewById(R.id.textViewRuleCommentLabel));
			} 
			
		else if (prefKey.equals("clr_theme_color_activity_divider")) {
			ColorEntry entry = myApplication.defaultTheme.colorEntries.get(prefKey);
			int color = preferences.getInt(entry.ID, entry.themecolor);
			entry.color = color;
			myApplication.defaultTheme.dividerColor = color;
			findViewById(R.id.divHeaderLine).setBackgroundColor(myApplication.defaultTheme.dividerColor);
			views.clear();
			views.add(findViewById(R.id.divHeaderLine));
		}
	}

	@Override
	public void updateScreenSize() {
		super.updateScreenSize();
	}
	
	/**
	 * Used after background and base-color changes: the whole main layout becomes the single
	 * recorded view.
	 */
	public final void resetFocus() {
		views.clear();
		views.add(findViewById(R.id.activity_main_layout));
	}

}
