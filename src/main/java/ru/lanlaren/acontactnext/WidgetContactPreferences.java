/*
 * Provides the settings screen for one home-screen contact widget. It reads the widget id from the
 * launching intent, points the preference framework at a private preference file named after that
 * id, inflates a preference XML, and then fills each keyed sub-screen whose key starts with
 * "font_" or "cwbs_" with generated controls. ContactWidgetSettings is loaded first, and four of
 * its WidgetStyle objects are registered in styles under their screen keys, because the generators
 * read defaults from those objects and the restore handlers reset them. Each preference dialog
 * opened from the tree is recolored with the current application theme. While resumed, the
 * activity listens to the widget's file and, for "font_" or "cwbs_" keys, re-runs the background
 * enable rules and refreshes gradient pickers.
 */
package ru.lanlaren.acontactnext;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.settings.CheckboxSetup;
import app.settings.DismissClickListener3;
import app.settings.PreferenceSetup;
import app.settings.SeekBarPreferenceUtils;

import app.model.ContactWidgetSettings;
import app.model.NullSafePreferences;
import app.model.ViewStyle;
import app.model.WidgetStyle;

import app.preference.ui.GradientPickerPreference;
import app.preference.ui.GravityPickerPreference;
import app.preference.ui.SelectionPreference;

import toast.ToastMaker;

import java.util.HashMap;
import java.util.Map;

import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGPreferenceListInteger;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Acts as its own change listener, so the background rules run on each stored change made while
 * the activity is resumed.
 */
public class WidgetContactPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Id of the widget being configured. It stays 0, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, when the intent carries no id, and that makes
     * onCreate finish. It also names the preference file the restore handlers open.
     */
    public int widgetId;
    /**
     * Settings loaded for widgetId in onCreate. Its textStyle supplies the defaults for every
     * font_ screen and is what the font restore handler reverts and saves.
     */
    public ContactWidgetSettings widgetConfig;
	/**
	 * Platform id of the action bar's up-arrow view, or 0 when the lookup failed.
	 * onPreferenceTreeClick reuses it to re-skin the arrow inside nested screens.
	 */
	public int upButtonId;
	/**
	 * Maps a cwbs_ screen key to the WidgetStyle object held by widgetConfig, so edits made
	 * through this map, such as the element restore, change the loaded config itself. A screen
	 * whose key is absent gets no generated controls.
	 */
	public Map<String, WidgetStyle> styles;
	
    public WidgetContactPreferences() {
        super();
		// Created here so onCreate can fill it before the preference tree is walked.
		styles = new HashMap<String, WidgetStyle>();
    }
	
    /**
     * Looks up prefix + android_id and, if it exists, re-applies that preference's own prefMode
     * through setMode so the picker rebuilds from the current stored values. A missing key is
     * ignored, e.g. prefix "cwbs_button_config" with "_backgroundgradient" on a screen that has no
     * gradient picker.
     */
    public final void RefreshPreference(String prefix, String android_id) {
        GradientPickerPreference customPref = (GradientPickerPreference) getPreferenceScreen().findPreference(prefix + android_id);
		if (customPref != null) {
			customPref.setMode(customPref.prefMode);
		}
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with it.
		setTheme(myApplication.themePreferencesId);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to 0 when the extra is absent; with no extras at all, widgetId keeps its
            // field default of 0.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // INVALID_APPWIDGET_ID is 0, so a missing id takes the else branch and the activity closes
        // without building anything.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            PreferenceManager preferenceManager = getPreferenceManager();
			// The file name must be set before addPreferencesFromResource and before any generated
			// preference is added; otherwise they would bind to the app's default preference file.
			// For example, widget 42 uses "contact_appwidget_42".
			preferenceManager.setSharedPreferencesName("contact_appwidget_" + String.valueOf(widgetId));
			preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            widgetConfig = new ContactWidgetSettings(widgetId);
            // Loaded before the tree is built, because every generated preference takes its
            // default value from these objects.
            widgetConfig.loadPrefs(this, true, false);
			// These keys must match the PreferenceScreen keys that addElementPreferences looks up
			// in this map.
			styles.put("cwbs_button_sendsms", widgetConfig.sendSmsButton);
			styles.put("cwbs_button_config", widgetConfig.configButton);
			styles.put("cwbs_button_contactpicture", widgetConfig.contactPictureButton);
			styles.put("cwbs_button_widgetbackground", widgetConfig.backgroundButton);
            // Inflation comes after the map is filled and before populatePreferences walks the
            // inflated tree.
            addPreferencesFromResource(R.xml.widget_contact_preferences);

            // Asks the platform for the internal id of the action bar's up-arrow view. A result of
            // 0 means it was not found, and the arrow keeps its stock drawable.
            int id = Resources.getSystem().getIdentifier("up", "id", "android");
			upButtonId = id;
            if (id > 0) {
                ImageView view = (ImageView) findViewById(id);
				if (view != null) view.setImageDrawable(myApplication.defaultTheme.iconSet.getUpDrawable());
            }
			
            getListView().setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
			// A gradient with three stops of the same color works as a solid divider drawable.
			getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.currentTheme.dividerColor, myApplication.currentTheme.dividerColor, myApplication.currentTheme.dividerColor}));
			// Converts 1dp to whole pixels with rounding: density 1.5 gives 2.0 and so 2, while
			// density 0.75 gives 1.25 and so 1.
			getListView().setDividerHeight((int)(1 * myApplication.density + 0.5));
			getActionBar().setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
			// Masking with 0xffffff drops the alpha byte, so %06X always yields six hex digits.
			// For example, 0x80336699 becomes "#336699", and the title is then colored through an
			// HTML font tag.
			getActionBar().setTitle(Html.fromHtml("<font color='" + String.format("#%06X", (0xffffff & myApplication.currentTheme.titleColor)) + "'>" + this.getString(R.string.action_settings) + "</font>"));
			getActionBar().setElevation(4*myApplication.density);
			
            // Starts the walk at the root with no enclosing screen yet. All generated controls are
            // added during this call.
            populatePreferences(getPreferenceScreen(), null);
        } else {
            finish();
        }
    }

	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The result of super is not used.
		super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
			PreferenceScreen ps = (PreferenceScreen) preference;
			// This is null when the screen has no open dialog, and the null check then skips all
			// the restyling.
			Dialog dialog = ps.getDialog();
			if (dialog != null) {
				ActionBar actionBar = dialog.getActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
					actionBar.setElevation(4*myApplication.density);
				}
				ListView dialogListView = (ListView) dialog.findViewById(android.R.id.list);
				if (dialogListView != null) {
					dialogListView.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
					dialogListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.currentTheme.dividerColor, myApplication.currentTheme.dividerColor, myApplication.currentTheme.dividerColor}));
					dialogListView.setDividerHeight((int)(1 * myApplication.density + 0.5));
				}
				// Uses the same alpha-dropping color format as the activity title, here applied to
				// the nested screen's title.
				dialog.setTitle(Html.fromHtml("<font color='" + String.format("#%06X", (0xffffff & myApplication.currentTheme.titleColor)) + "'>" + ps.getTitle() + "</font>"));
				View homeBtn = dialog.findViewById(android.R.id.home);
				// Re-skins the up arrow in the dialog's own action bar, using the id found in
				// onCreate.
				if (upButtonId > 0) {
					ImageView imgView = (ImageView) dialog.findViewById(upButtonId);
					if (imgView != null) imgView.setImageDrawable(myApplication.defaultTheme.iconSet.getUpDrawable());
				}
				if (homeBtn != null) {
					// Clicking the home area closes this nested screen's dialog rather than the
					// whole activity.
					View.OnClickListener dismissDialogClickListener = new DismissClickListener3(this, dialog);
					// Prepare yourselves for some hacky programming
					ViewParent homeBtnContainer = homeBtn.getParent();
				   
					// The home button is an ImageView inside a FrameLayout
					if (homeBtnContainer != null) {
						// Walks up from the home view. If its parent is a FrameLayout whose own
						// parent is a LinearLayout, the LinearLayout gets the listener; otherwise
						// the FrameLayout does. If the parent is not a FrameLayout, the home view
						// itself does, and a null parent leaves nothing wired.
						if (homeBtnContainer instanceof FrameLayout) {
							ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
					   
							if (containerParent instanceof LinearLayout) {
								// This view also contains the title text, set the whole view as clickable
								((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
							} else {
								// Just set it on the home button
								((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
							}
						} else {
							// The 'If all else fails' default case
							homeBtn.setOnClickListener(dismissDialogClickListener);
						}
					}
				}
			}
        } else if (preference instanceof SelectionPreference) {
            SelectionPreference selectionPref = ((SelectionPreference) preference);
            // The cast requires this preference's dialog to be an AlertDialog, because its
            // getListView is used below.
            AlertDialog dlg = (AlertDialog) selectionPref.getDialog();
            myApplication.currentTheme.themeDialog(dlg, true);
			ListView lv = dlg.getListView();
			if (lv != null) {
				// The stored choice is read from the default preference file. Any exception while
				// opening it leaves sp null, and the code falls back to the preference's current
				// value.
				SharedPreferences sp = null;
				try {
					sp = PreferenceManager.getDefaultSharedPreferences(this);
				} catch (Exception e) {
				}
				String key = preference.getKey();
				String def_value = selectionPref.getValue();
				String s = null;
				if (sp != null) {
					s = sp.getString(key, def_value);
				} else {
					s = def_value;
				}
				// The stored value must be a decimal index string; "3", for example, moves the
				// dialog's list to item 3.
				Integer i = Integer.valueOf(s);
				lv.setSelection(i.intValue());
			}
		} else if (preference instanceof ListPreference) {
            ListPreference listPref = ((ListPreference) preference);
            AlertDialog dlg = (AlertDialog) listPref.getDialog();
            myApplication.currentTheme.themeDialog(dlg, true);
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPref = ((EditTextPreference) preference);
            AlertDialog dlg = (AlertDialog) editTextPref.getDialog();
            myApplication.currentTheme.themeDialog(dlg, true);
			editTextPref.getEditText().setTextColor(myApplication.currentTheme.textColor);
        } else if ((preference instanceof SeekBarPreference) || (preference instanceof GravityPickerPreference) || (preference instanceof ColorPickerPreference)) {
			// The cast requires each of these three types to be a DialogPreference. Their dialogs
			// get only the base theming.
			Dialog dialog = ((DialogPreference)preference).getDialog();
			myApplication.currentTheme.themeDialogBase(dialog);
        } else {
            return false;
        }

        // Returns the same false result as the unmatched branch above.
        return false;
    }

	/**
	 * Depth-first walk over the preference tree. A keyed PreferenceScreen whose key starts with
	 * "font_" gets text controls, one starting with "cwbs_" gets element controls, and every group
	 * is then walked itself, including a screen that was just filled. The generated categories are
	 * added empty, with their controls as siblings, so walking into a filled screen finds no
	 * further screens to fill. moveTo follows the nearest enclosing PreferenceScreen as the walk
	 * descends.
	 */
	public final void populatePreferences(PreferenceGroup rootPreferenceScreen, PreferenceScreen moveTo) {
		if (PreferenceScreen.class.isInstance(rootPreferenceScreen)) {
			moveTo = (PreferenceScreen) rootPreferenceScreen;
		}
		// getPreferenceCount is re-read on each pass. Generation adds children only to the child
		// screen, not to rootPreferenceScreen, so this count stays fixed during the loop.
		for (int i = 0; i < rootPreferenceScreen.getPreferenceCount(); i++) {
			Preference preference = rootPreferenceScreen.getPreference(i);
			// hasKey guards getKey; a keyless screen is only descended into.
			if (preference instanceof PreferenceScreen && preference.hasKey()) {
				String key = preference.getKey();
				if (key.startsWith("font_")) {
					addFontPreferences((PreferenceScreen) preference, preference.getKey());
				} else if (key.startsWith("cwbs_")) {
					addElementPreferences((PreferenceScreen) preference, preference.getKey());
				}
			}
			if (PreferenceGroup.class.isInstance(preference)) {
				populatePreferences(((PreferenceGroup) preference), moveTo);
			}
		}
	}
	
	/**
	 * Decides which background controls under the prefix str can be used, based on the change
	 * checkbox and the background type list. It changes nothing unless all five keys exist: str
	 * plus "_change_backgroundcolor", "_backgroundtype", "_backgroundgradient",
	 * "_backgroundcolor2" and "_backgroundcolor3". With the checkbox off or type "0", gradient and
	 * colors 2 and 3 are disabled. Type "1" enables gradient and color 2 and disables color 3.
	 * Type "2" enables all three, and any other type leaves them as they are.
	 */
	public void updateBackgroundEnabled(final String str) {
		final AGCheckboxPreference change_backgroundcolor = (AGCheckboxPreference) findPreference(str + "_change_backgroundcolor");
		if (change_backgroundcolor == null) {
			return;
		}
        final boolean change_color = change_backgroundcolor.isChecked();
		final ListPreference backgroundtype = (ListPreference) findPreference(str + "_backgroundtype");
		if (backgroundtype == null) {
			return;
		}
		// This is the stored entry value string, compared below against "0", "1" and "2".
		final String type = backgroundtype.getValue();
        final Preference _backgroundgradient = findPreference(str + "_backgroundgradient");
        final Preference back_color2 = findPreference(str + "_backgroundcolor2");
        final Preference back_color3 = findPreference(str + "_backgroundcolor3");
		if (_backgroundgradient == null || back_color2 == null || back_color3 == null) {
			return;
		}
        if (type.equals("0") || !change_color) {
            _backgroundgradient.setEnabled(false);
            back_color2.setEnabled(false);
        } else if (type.equals("1")) {
            _backgroundgradient.setEnabled(true);
            back_color2.setEnabled(true);
        } else if (type.equals("2")) {
            _backgroundgradient.setEnabled(true);
            back_color2.setEnabled(true);
            back_color3.setEnabled(true);
            // The early return keeps color 3 enabled for type "2".
            return;
        } else {
            return;
        }
        // Reached only from the first two branches, and both leave color 3 disabled.
        back_color3.setEnabled(false);
	}

	/**
	 * Fills dst with generated text-style controls whose keys are str plus a fixed suffix. The
	 * groups are font, margins, paddings, gravity, height, width, text color, shadow, background
	 * color and restore. Every group except restore has a checkbox, and the group's other controls
	 * depend on it, so they are greyed out while it is unchecked. Defaults come from
	 * widgetConfig.textStyle for every font_ screen, whatever str is. The restore handler calls
	 * this again on an emptied screen, so it must build the full set from scratch.
	 */
	public final void addFontPreferences(PreferenceScreen dst, String str) {
		ViewStyle contactTextStyle = widgetConfig.textStyle;
		final PreferenceCategory fontCategory = new AGCategoryPreference(this);
		fontCategory.setTitle(R.string.customize_font_title);
		// A category only renders a header. The controls are added to dst right after it, which is
		// what keeps them shown under that header.
		dst.addPreference(fontCategory);
        {
            final AGCheckboxPreference fontPref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_default", fontPref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
			// Android applies a default only when the key has no stored value yet, so existing
			// choices survive a rebuild.
			fontPref.setDefaultValue(contactTextStyle.change_font);
            dst.addPreference(fontPref);
		}
        {
            // Built with the current size and an allowed range of 8 to 36.
            final SeekBarPreference fontSize = new SeekBarPreference(this, contactTextStyle.font_size, 8, 36);
            fontSize.setKey(str + "_font_size");
            fontSize.setTitle(R.string.font_settings_font_size);
            fontSize.setDialogTitle(R.string.font_settings_font_size);
            fontSize.setSummary(R.string.font_settings_font_size_summury);
            fontSize.setDefaultValue(contactTextStyle.font_size);
            fontSize.setPersistent(true);
            dst.addPreference(fontSize);
            // Android resolves a dependency key in the same hierarchy and throws
            // IllegalStateException if it is not found. The "_change_default" checkbox must
            // therefore be added before this control.
            fontSize.setDependency(str + "_change_default");
		}
        {
            final ListPreference fontTypeface = new AGCPreferenceList(this);
            fontTypeface.setKey(str + "_font_typeface");
            // List preferences store strings, so the integer typeface is converted with
            // String.valueOf.
            fontTypeface.setDefaultValue(String.valueOf(contactTextStyle.font_typeface));
            fontTypeface.setEntries(R.array.font_typeface);
            fontTypeface.setEntryValues(R.array.font_typeface_values);
            fontTypeface.setTitle(R.string.font_settings_font_typeface);
            fontTypeface.setDialogTitle(R.string.font_settings_font_typeface);
            dst.addPreference(fontTypeface);
            fontTypeface.setDependency(str + "_change_default");
		}
        {
            final AGCheckboxPreference wordWrapPref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_word_wrap", wordWrapPref, R.string.font_settings_text_wordwrap, R.string.font_settings_text_wordwrap_summury);
			wordWrapPref.setDefaultValue(contactTextStyle.word_wrap);
            dst.addPreference(wordWrapPref);
            wordWrapPref.setDependency(str + "_change_default");
		}
        {
            // Allows 0 to 10 lines.
            final SeekBarPreference lines = new SeekBarPreference(this, contactTextStyle.maxlines, 0, 10);
            lines.setKey(str + "_maxlines");
            lines.setTitle(R.string.font_settings_max_lines_title);
            lines.setDialogTitle(R.string.font_settings_max_lines_title);
            lines.setSummary(R.string.font_settings_max_lines_summury);
			lines.setDefaultValue(contactTextStyle.maxlines);
            lines.setPersistent(true);
            dst.addPreference(lines);
            lines.setDependency(str + "_change_default");
		}
		final PreferenceCategory marginsCategory = new AGCategoryPreference(this);
        marginsCategory.setTitle(R.string.customize_margins_title);
        dst.addPreference(marginsCategory);
		final AGCheckboxPreference changeMargins = new AGCheckboxPreference(this);
		CheckboxSetup.setupCheckboxPreference(
			str, "_change_margins", changeMargins, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
		changeMargins.setDefaultValue(contactTextStyle.change_margins);
		dst.addPreference(changeMargins);
		{
			// Margins range from 0 to 30. setupSeekBarPreference gives the key str +
			// "_margin_left", the titles and the default. dst is passed to configureSeekBar, and
			// the builder it returns has str and "_change_margins" appended to form the dependency
			// key.
			final SeekBarPreference margins_left = new SeekBarPreference(this, contactTextStyle.margin_left, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_left, margins_left, str, "_margin_left",
                R.string.font_settings_margin_left, R.string.font_settings_margin_left);
            margins_left.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								margins_left, R.string.font_settings_margin_summury, true, dst, margins_left).append(str).append("_change_margins").toString());
		}
		{
			// Same pattern as the left margin, for the top edge; the right and bottom blocks below
			// differ only by edge.
			final SeekBarPreference margins_top = new SeekBarPreference(this, contactTextStyle.margin_top, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_top, margins_top, str, "_margin_top",
                R.string.font_settings_margin_top, R.string.font_settings_margin_top);
            margins_top.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								margins_top, R.string.font_settings_margin_summury, true, dst, margins_top).append(str).append("_change_margins").toString());
		}
		{
			final SeekBarPreference margins_right = new SeekBarPreference(this, contactTextStyle.margin_right, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_right, margins_right, str, "_margin_right",
                R.string.font_settings_margin_right, R.string.font_settings_margin_right);
            margins_right.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								margins_right, R.string.font_settings_margin_summury, true, dst, margins_right).append(str).append("_change_margins").toString());
		}
		{
			final SeekBarPreference margins_bottom = new SeekBarPreference(this, contactTextStyle.margin_bottom, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_bottom, margins_bottom, str, "_margin_bottom",
                R.string.font_settings_margin_bottom, R.string.font_settings_margin_bottom);
            margins_bottom.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								margins_bottom, R.string.font_settings_margin_summury, true, dst, margins_bottom).append(str).append("_change_margins").toString());
		}
		final PreferenceCategory paddingsCategory = new AGCategoryPreference(this);
        paddingsCategory.setTitle(R.string.customize_paddings_title);
        dst.addPreference(paddingsCategory);
		final AGCheckboxPreference changePaddings = new AGCheckboxPreference(this);
		CheckboxSetup.setupCheckboxPreference(
			str, "_change_paddings", changePaddings, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
		changePaddings.setDefaultValue(contactTextStyle.change_paddings);
		dst.addPreference(changePaddings);
		{
			// Paddings use the same 0 to 30 range and pattern as margins, but depend on
			// "_change_paddings".
			final SeekBarPreference paddings_left = new SeekBarPreference(this, contactTextStyle.padding_left, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_left, paddings_left, str, "_padding_left",
                R.string.font_settings_padding_left, R.string.font_settings_padding_left);
            paddings_left.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								paddings_left, R.string.font_settings_padding_summury, true, dst, paddings_left).append(str).append("_change_paddings").toString());
		}
		{
			final SeekBarPreference paddings_top = new SeekBarPreference(this, contactTextStyle.padding_top, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_top, paddings_top, str, "_padding_top",
                R.string.font_settings_padding_top, R.string.font_settings_padding_top);
            paddings_top.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								paddings_top, R.string.font_settings_padding_summury, true, dst, paddings_top).append(str).append("_change_paddings").toString());
		}
		{
			final SeekBarPreference paddings_right = new SeekBarPreference(this, contactTextStyle.padding_right, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_right, paddings_right, str, "_padding_right",
                R.string.font_settings_padding_right, R.string.font_settings_padding_right);
            paddings_right.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								paddings_right, R.string.font_settings_padding_summury, true, dst, paddings_right).append(str).append("_change_paddings").toString());
		}
		{
			final SeekBarPreference paddings_bottom = new SeekBarPreference(this, contactTextStyle.padding_bottom, 0, 30);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_bottom, paddings_bottom, str, "_padding_bottom",
                R.string.font_settings_padding_bottom, R.string.font_settings_padding_bottom);
            paddings_bottom.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								paddings_bottom, R.string.font_settings_padding_summury, true, dst, paddings_bottom).append(str).append("_change_paddings").toString());
		}
		{
			final PreferenceCategory gravityCategory = new AGCategoryPreference(this);
			gravityCategory.setTitle(R.string.customize_gravity_title);
			dst.addPreference(gravityCategory);
			final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_gravity", changePref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
			changePref.setDefaultValue(contactTextStyle.change_gravity);
			dst.addPreference(changePref);
			// Built with the current gravity, which is also set as the default below.
			final GravityPickerPreference gravity = new GravityPickerPreference(this, contactTextStyle.gravity);
			gravity.setDefaultValue(contactTextStyle.gravity);
			gravity.setKey(str + "_gravity");
			gravity.setTitle(R.string.gravity_title);
			gravity.setDialogTitle(R.string.gravity_title);
			gravity.setSummary(R.string.gravity_summary);
			gravity.setPersistent(true);
			dst.addPreference(gravity);
            gravity.setDependency(str + "_change_gravity");
		}
		{
			final PreferenceCategory heightCategory = new AGCategoryPreference(this);
			heightCategory.setTitle(R.string.customize_height_title);
			dst.addPreference(heightCategory);
			final AGCheckboxPreference changeHeight = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_height", changeHeight, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
			changeHeight.setDefaultValue(contactTextStyle.change_height);
			dst.addPreference(changeHeight);
			// Height and width on font screens allow 0 to 300, unlike the 18 to 56 range on
			// element screens.
			int maxHeight = 300;
			SeekBarPreference height = new SeekBarPreference(this, contactTextStyle.height, 0, maxHeight);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.height, height, str, "_height",
                R.string.font_settings_height_title, R.string.font_settings_height_title);
            height.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								height, R.string.font_settings_height_summary, true, dst, height).append(str).append("_change_height").toString());
		}
		{
			final PreferenceCategory widthCategory = new AGCategoryPreference(this);
			widthCategory.setTitle(R.string.customize_width_title);
			dst.addPreference(widthCategory);
			final AGCheckboxPreference changeWidth = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_width", changeWidth, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
			changeWidth.setDefaultValue(contactTextStyle.change_width);
			dst.addPreference(changeWidth);
			int maxWidth = 300;
			SeekBarPreference width = new SeekBarPreference(this, contactTextStyle.width, 0, maxWidth);
			PreferenceSetup.setupSeekBarPreference(contactTextStyle.width, width, str, "_width",
                R.string.font_settings_width_title, R.string.font_settings_width_title);
            width.setDependency(SeekBarPreferenceUtils.configureSeekBar(
								width, R.string.font_settings_width_summary, true, dst, width).append(str).append("_change_width").toString());
		}
		{
			final PreferenceCategory forecolorCategory = new AGCategoryPreference(this);
			forecolorCategory.setTitle(R.string.customize_forecolor_title);
			dst.addPreference(forecolorCategory);
			final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_forecolor", changePref, R.string.change_color_title, R.string.change_color_summury);
			changePref.setDefaultValue(contactTextStyle.change_forecolor);
			dst.addPreference(changePref);
			final ColorPickerPreference forecolor = new ColorPickerPreference(this);
			forecolor.setDefaultValue(contactTextStyle.forecolor);
			forecolor.setKey(str + "_forecolor");
			forecolor.setTitle(R.string.color_title);
			forecolor.setDialogTitle(R.string.color_title);
			forecolor.setSummary(R.string.color_summary);
			forecolor.setPersistent(true);
			dst.addPreference(forecolor);
            forecolor.setDependency(str + "_change_forecolor");
		}
		{
        	final PreferenceCategory shadowCategory = new AGCategoryPreference(this);
        	shadowCategory.setTitle(R.string.customize_shadow_title);
        	dst.addPreference(shadowCategory);

			final AGCheckboxPreference changeShadow = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_shadow", changeShadow, R.string.change_shadow_setttings_title, R.string.change_shadow_setttings_summary);
			changeShadow.setDefaultValue(contactTextStyle.change_shadow);
			dst.addPreference(changeShadow);

			// Integer-valued list variant, keyed on "_shadow_radius", with entries and values from
			// the shadow_type arrays.
			final ListPreference shadowType = new AGPreferenceListInteger(this);
			shadowType.setKey(str + "_shadow_radius");
			int shadowTypeVal = contactTextStyle.shadow_radius;
			// Clamps the default into the range 0 to 2. Values such as 5 or -1 become 1, while 0,
			// 1 and 2 pass through unchanged.
			if (shadowTypeVal < 0 || shadowTypeVal >= 3) {
				shadowTypeVal = 1;
			}
			shadowType.setDefaultValue(shadowTypeVal);
			shadowType.setEntries(R.array.shadow_type_titles);
			shadowType.setEntryValues(R.array.shadow_type_values);
			shadowType.setTitle(R.string.shadow_type_title);
			shadowType.setDialogTitle(R.string.shadow_type_title);
			dst.addPreference(shadowType);
			shadowType.setDependency(str + "_change_shadow");
		}
		{
			final PreferenceCategory backgroundcolorCategory = new AGCategoryPreference(this);
			backgroundcolorCategory.setTitle(R.string.customize_backgroundcolor_title);
			dst.addPreference(backgroundcolorCategory);
			final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(
                str, "_change_backgroundcolor", changePref, R.string.change_color_title, R.string.change_color_summury);
			changePref.setDefaultValue(contactTextStyle.change_backgroundcolor);
			dst.addPreference(changePref);
			final ColorPickerPreference backgroundcolor = new ColorPickerPreference(this);
			backgroundcolor.setDefaultValue(contactTextStyle.backgroundcolor);
			backgroundcolor.setKey(str + "_backgroundcolor");
			backgroundcolor.setTitle(R.string.color_title);
			backgroundcolor.setDialogTitle(R.string.color_title);
			backgroundcolor.setSummary(R.string.color_summary);
			backgroundcolor.setPersistent(true);
			dst.addPreference(backgroundcolor);
            backgroundcolor.setDependency(str + "_change_backgroundcolor");
		}
		final PreferenceCategory restoreCategory = new AGCategoryPreference(this);
		restoreCategory.setTitle(R.string.pref_title_restore_settings);
		dst.addPreference(restoreCategory);
		// A plain Preference with only a click action. Its key carries the screen prefix, so the
		// handler can tell which screen to rebuild.
		final Preference restorePref = new Preference(this);
		restorePref.setTitle(R.string.restore_default_values_title);
		restorePref.setKey(str + "_restore_default_values");
		restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String k = preference.getKey();
				// strip the "_restore_default_values" suffix
				final String prefix = k.substring(0, k.length() - 23);
				AlertDialog.Builder builder = new AlertDialog.Builder(WidgetContactPreferences.this);
				// Not cancelable, so the dialog closes only through yes or no.
				builder.setTitle(R.string.pref_title_restore_settings)
						.setMessage(getResources().getString(R.string.restore_default_values_title) + "?")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								final ViewStyle contactTextStyle = widgetConfig.textStyle;
								// Opens the same per-widget file the preference manager was
								// pointed at in onCreate.
								NullSafePreferences prefs = NullSafePreferences.open(WidgetContactPreferences.this, "contact_appwidget_" + String.valueOf(widgetId), Context.MODE_PRIVATE);
								// revert resets textStyle, then save writes it to the file, so the
								// screen rebuilt next shows the restored values.
								contactTextStyle.revert(prefs);
								contactTextStyle.save(prefs);
								// The screen is found by the stripped prefix. Emptying and
								// rebuilding it gives fresh controls that read the rewritten
								// values.
								PreferenceScreen ps = (PreferenceScreen)getPreferenceScreen().findPreference(prefix);
								ps.removeAll();
								addFontPreferences(ps, prefix);
								ToastMaker.makeText(WidgetContactPreferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
								dialog.cancel();
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				// Theming runs after show(), once the dialog's views exist.
				myApplication.currentTheme.themeDialog(alert, true);
				return true;
			}
		});
		dst.addPreference(restorePref);

		// Runs the background enable rules on the controls just built. It has an effect only if
		// all five background keys exist under str.
		updateBackgroundEnabled(str);
	}
	
	/**
	 * Fills dst with controls for the WidgetStyle registered in styles under str; an unregistered
	 * key adds nothing. The groups depend on the style's type. Type 0 gets transparency, margins,
	 * paddings, gravity, height, width, text color and background; type 1 gets transparency,
	 * paddings and background. Type 2 gets margins, paddings and background, and any other value
	 * gets paddings and background. A restore group is always added last.
	 */
	public final void addElementPreferences(PreferenceScreen dst, String str) {
		if (styles.containsKey(str)) {
			final WidgetStyle contactTextStyle = styles.get(str);
			if (contactTextStyle.type == 0 || contactTextStyle.type == 1) {
				final PreferenceCategory alphaCategory = new AGCategoryPreference(this);
				alphaCategory.setTitle(R.string.customize_transparency_title);
				dst.addPreference(alphaCategory);
				final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
				CheckboxSetup.setupCheckboxPreference(
					str, "_change_alpha", changePref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
				changePref.setDefaultValue(contactTextStyle.change_alpha);
				dst.addPreference(changePref);
				// Alpha ranges from 0 to 255, one byte.
				final SeekBarPreference alpha = new SeekBarPreference(this, contactTextStyle.alpha, 0, 255);
				alpha.setKey(str + "_alpha");
				alpha.setTitle(R.string.font_settings_transparency);
				alpha.setDialogTitle(R.string.font_settings_transparency);
				alpha.setSummary(R.string.font_settings_transparency_summury);
				alpha.setDefaultValue(contactTextStyle.alpha);
				alpha.setPersistent(true);
				dst.addPreference(alpha);
				alpha.setDependency(str + "_change_alpha");
			} 
			if (contactTextStyle.type == 0 || contactTextStyle.type == 2) {
				final PreferenceCategory marginsCategory = new AGCategoryPreference(this);
				marginsCategory.setTitle(R.string.customize_margins_title);
				dst.addPreference(marginsCategory);
				final AGCheckboxPreference changeMargins = new AGCheckboxPreference(this);
				CheckboxSetup.setupCheckboxPreference(
					str, "_change_margins", changeMargins, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
				changeMargins.setDefaultValue(contactTextStyle.change_margins);
				dst.addPreference(changeMargins);
				{
					final SeekBarPreference margins_left = new SeekBarPreference(this, contactTextStyle.margin_left, 0, 30);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_left, margins_left, str, "_margin_left",
						R.string.font_settings_margin_left, R.string.font_settings_margin_left);
					margins_left.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										margins_left, R.string.font_settings_margin_summury, true, dst, margins_left).append(str).append("_change_margins").toString());
				}
				{
					final SeekBarPreference margins_top = new SeekBarPreference(this, contactTextStyle.margin_top, 0, 30);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_top, margins_top, str, "_margin_top",
						R.string.font_settings_margin_top, R.string.font_settings_margin_top);
					margins_top.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										margins_top, R.string.font_settings_margin_summury, true, dst, margins_top).append(str).append("_change_margins").toString());
				}
				{
					final SeekBarPreference margins_right = new SeekBarPreference(this, contactTextStyle.margin_right, 0, 30);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_right, margins_right, str, "_margin_right",
						R.string.font_settings_margin_right, R.string.font_settings_margin_right);
					margins_right.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										margins_right, R.string.font_settings_margin_summury, true, dst, margins_right).append(str).append("_change_margins").toString());
				}
				{
					final SeekBarPreference margins_bottom = new SeekBarPreference(this, contactTextStyle.margin_bottom, 0, 30);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.margin_bottom, margins_bottom, str, "_margin_bottom",
						R.string.font_settings_margin_bottom, R.string.font_settings_margin_bottom);
					margins_bottom.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										margins_bottom, R.string.font_settings_margin_summury, true, dst, margins_bottom).append(str).append("_change_margins").toString());
				}
			}
			final PreferenceCategory paddingsCategory = new AGCategoryPreference(this);
			paddingsCategory.setTitle(R.string.customize_paddings_title);
			dst.addPreference(paddingsCategory);
			final AGCheckboxPreference changePaddings = new AGCheckboxPreference(this);
			CheckboxSetup.setupCheckboxPreference(
				str, "_change_paddings", changePaddings, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
			changePaddings.setDefaultValue(contactTextStyle.change_paddings);
			dst.addPreference(changePaddings);
			{
				final SeekBarPreference paddings_left = new SeekBarPreference(this, contactTextStyle.padding_left, 0, 30);
				PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_left, paddings_left, str, "_padding_left",
					R.string.font_settings_padding_left, R.string.font_settings_padding_left);
				paddings_left.setDependency(SeekBarPreferenceUtils.configureSeekBar(
									paddings_left, R.string.font_settings_padding_summury, true, dst, paddings_left).append(str).append("_change_paddings").toString());
			}
			{
				final SeekBarPreference paddings_top = new SeekBarPreference(this, contactTextStyle.padding_top, 0, 30);
				PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_top, paddings_top, str, "_padding_top",
					R.string.font_settings_padding_top, R.string.font_settings_padding_top);
				paddings_top.setDependency(SeekBarPreferenceUtils.configureSeekBar(
									paddings_top, R.string.font_settings_padding_summury, true, dst, paddings_top).append(str).append("_change_paddings").toString());
			}
			{
				final SeekBarPreference paddings_right = new SeekBarPreference(this, contactTextStyle.padding_right, 0, 30);
				PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_right, paddings_right, str, "_padding_right",
					R.string.font_settings_padding_right, R.string.font_settings_padding_right);
				paddings_right.setDependency(SeekBarPreferenceUtils.configureSeekBar(
									paddings_right, R.string.font_settings_padding_summury, true, dst, paddings_right).append(str).append("_change_paddings").toString());
			}
			{
				final SeekBarPreference paddings_bottom = new SeekBarPreference(this, contactTextStyle.padding_bottom, 0, 30);
				PreferenceSetup.setupSeekBarPreference(contactTextStyle.padding_bottom, paddings_bottom, str, "_padding_bottom",
					R.string.font_settings_padding_bottom, R.string.font_settings_padding_bottom);
				paddings_bottom.setDependency(SeekBarPreferenceUtils.configureSeekBar(
									paddings_bottom, R.string.font_settings_padding_summury, true, dst, paddings_bottom).append(str).append("_change_paddings").toString());
			}
			if (contactTextStyle.type == 0) {
				final PreferenceCategory gravityCategory = new AGCategoryPreference(this);
				gravityCategory.setTitle(R.string.customize_gravity_title);
				dst.addPreference(gravityCategory);
				final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
				CheckboxSetup.setupCheckboxPreference(
					str, "_change_gravity", changePref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
				changePref.setDefaultValue(contactTextStyle.change_gravity);
				dst.addPreference(changePref);
				final GravityPickerPreference gravity = new GravityPickerPreference(this, contactTextStyle.gravity);
				gravity.setDefaultValue(contactTextStyle.gravity);
				gravity.setKey(str + "_gravity");
				gravity.setTitle(R.string.gravity_title);
				gravity.setDialogTitle(R.string.gravity_title);
				gravity.setSummary(R.string.gravity_summary);
				gravity.setPersistent(true);
				dst.addPreference(gravity);
				gravity.setDependency(str + "_change_gravity");
				{
					final PreferenceCategory heightCategory = new AGCategoryPreference(this);
					heightCategory.setTitle(R.string.customize_height_title);
					dst.addPreference(heightCategory);
					final AGCheckboxPreference changeHeight = new AGCheckboxPreference(this);
					CheckboxSetup.setupCheckboxPreference(
						str, "_change_height", changeHeight, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
					changeHeight.setDefaultValue(contactTextStyle.change_height);
					dst.addPreference(changeHeight);
					int maxHeight = 56;
					// Height and width on element screens range from 18 to 56.
					SeekBarPreference height = new SeekBarPreference(this, contactTextStyle.height, 18, maxHeight);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.height, height, str, "_height",
						R.string.font_settings_height_title, R.string.font_settings_height_title);
					height.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										height, R.string.font_settings_height_summary, true, dst, height).append(str).append("_change_height").toString());
				}
				{
					final PreferenceCategory widthCategory = new AGCategoryPreference(this);
					widthCategory.setTitle(R.string.customize_width_title);
					dst.addPreference(widthCategory);
					final AGCheckboxPreference changeWidth = new AGCheckboxPreference(this);
					CheckboxSetup.setupCheckboxPreference(
						str, "_change_width", changeWidth, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
					changeWidth.setDefaultValue(contactTextStyle.change_width);
					dst.addPreference(changeWidth);
					int maxWidth = 56;
					SeekBarPreference width = new SeekBarPreference(this, contactTextStyle.width, 18, maxWidth);
					PreferenceSetup.setupSeekBarPreference(contactTextStyle.width, width, str, "_width",
						R.string.font_settings_width_title, R.string.font_settings_width_title);
					width.setDependency(SeekBarPreferenceUtils.configureSeekBar(
										width, R.string.font_settings_width_summary, true, dst, width).append(str).append("_change_width").toString());
				}
				{
					final PreferenceCategory forecolorCategory = new AGCategoryPreference(this);
					forecolorCategory.setTitle(R.string.customize_forecolor_title);
					dst.addPreference(forecolorCategory);
					final AGCheckboxPreference changeForecolor = new AGCheckboxPreference(this);
					CheckboxSetup.setupCheckboxPreference(
						str, "_change_forecolor", changeForecolor, R.string.change_color_title, R.string.change_color_summury);
					changeForecolor.setDefaultValue(contactTextStyle.change_forecolor);
					dst.addPreference(changeForecolor);
					final ColorPickerPreference forecolor = new ColorPickerPreference(this);
					forecolor.setDefaultValue(contactTextStyle.forecolor);
					forecolor.setKey(str + "_forecolor");
					forecolor.setTitle(R.string.color_title);
					forecolor.setDialogTitle(R.string.color_title);
					forecolor.setSummary(R.string.color_summary);
					forecolor.setPersistent(true);
					dst.addPreference(forecolor);
					forecolor.setDependency(str + "_change_forecolor");
				}
			}
			final PreferenceCategory backgroundcolorCategory = new AGCategoryPreference(this);
			backgroundcolorCategory.setTitle(R.string.customize_backgroundcolor_title);
			dst.addPreference(backgroundcolorCategory);
			final AGCheckboxPreference changePref = new AGCheckboxPreference(this);
			CheckboxSetup.setupCheckboxPreference(
				str, "_change_backgroundcolor", changePref, R.string.change_color_title, R.string.change_color_summury);
			changePref.setDefaultValue(contactTextStyle.change_backgroundcolor);
			dst.addPreference(changePref);
			final ColorPickerPreference backgroundcolor = new ColorPickerPreference(this);
			backgroundcolor.setDefaultValue(contactTextStyle.backgroundcolor);
			backgroundcolor.setKey(str + "_backgroundcolor");
			backgroundcolor.setTitle(R.string.color_title);
			backgroundcolor.setDialogTitle(R.string.color_title);
			backgroundcolor.setSummary(R.string.color_summary);
			backgroundcolor.setPersistent(true);
			dst.addPreference(backgroundcolor);
			backgroundcolor.setDependency(str + "_change_backgroundcolor");
			final PreferenceCategory restoreCategory = new AGCategoryPreference(this);
			restoreCategory.setTitle(R.string.pref_title_restore_settings);
			dst.addPreference(restoreCategory);
			final Preference restorePref = new Preference(this);
			restorePref.setTitle(R.string.restore_default_values_title);
			restorePref.setKey(str + "_restore_default_values");
			restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String k = preference.getKey();
					// strip the "_restore_default_values" suffix
					final String prefix = k.substring(0, k.length() - 23);
					AlertDialog.Builder builder = new AlertDialog.Builder(WidgetContactPreferences.this);
					builder.setTitle(R.string.pref_title_restore_settings)
							.setMessage(getResources().getString(R.string.restore_default_values_title) + "?")
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Copies every field from the style's copy back into the same
									// object that widgetConfig and styles hold. The type is copied
									// too, so the rebuilt screen may show a different set of
									// groups.
									final WidgetStyle contactTextStyle = styles.get(prefix);
									WidgetStyle dd = contactTextStyle.copy;
									contactTextStyle.preference_prefix = dd.preference_prefix;
									contactTextStyle.type = dd.type;
									contactTextStyle.change_alpha = dd.change_alpha;
									contactTextStyle.alpha = dd.alpha;
									contactTextStyle.change_margins = dd.change_margins;
									contactTextStyle.margin_left = dd.margin_left;
									contactTextStyle.margin_top = dd.margin_top;
									contactTextStyle.margin_right = dd.margin_right;
									contactTextStyle.margin_bottom = dd.margin_bottom;
									contactTextStyle.change_paddings = dd.change_paddings;
									contactTextStyle.padding_left = dd.padding_left;
									contactTextStyle.padding_top = dd.padding_top;
									contactTextStyle.padding_right = dd.padding_right;
									contactTextStyle.padding_bottom = dd.padding_bottom;
									contactTextStyle.change_gravity = dd.change_gravity;
									contactTextStyle.gravity = dd.gravity;
									contactTextStyle.change_height = dd.change_height;
									contactTextStyle.height = dd.height;
									contactTextStyle.change_width = dd.change_width;
									contactTextStyle.width = dd.width;
									contactTextStyle.change_forecolor = dd.change_forecolor;
									contactTextStyle.forecolor = dd.forecolor;
									contactTextStyle.change_backgroundcolor = dd.change_backgroundcolor;
									contactTextStyle.backgroundcolor = dd.backgroundcolor;
									contactTextStyle.backgroundtype = dd.backgroundtype;
									contactTextStyle.backgroundresource = dd.backgroundresource;
									// Writes the restored fields to this widget's file before the
									// screen is rebuilt from them.
									contactTextStyle.save(NullSafePreferences.open(WidgetContactPreferences.this, "contact_appwidget_" + String.valueOf(widgetId), Context.MODE_PRIVATE));
									PreferenceScreen ps = (PreferenceScreen)getPreferenceScreen().findPreference(prefix);
									ps.removeAll();
									// addElementPreferences looks up styles.get(prefix) again,
									// which returns this same restored object.
									addElementPreferences(ps, prefix);
									ToastMaker.makeText(WidgetContactPreferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
									dialog.cancel();
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					// Theming runs after show(), as in the font restore.
					myApplication.currentTheme.themeDialog(alert, true);
					return true;
				}
			});
			dst.addPreference(restorePref);
			// Runs the background enable rules once the new controls exist.
			updateBackgroundEnabled(str);
		}		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button closes the whole activity.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super leaves the recreated activity an empty bundle, so view and dialog
        // state, such as an open preference dialog, is not restored.
        outState.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on the widget's file that onCreate named, and paired with onPause, so changes
        // are handled only while the activity is in front.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, the reverse of the order in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String pref) {
		// Only keys under a generated screen prefix are handled. Each branch recovers the prefix
		// by cutting off the known suffix length.
		if (pref.startsWith("font_") || pref.startsWith("cwbs_")) {
			// "_change_backgroundcolor" is 23 characters, so
			// "cwbs_button_config_change_backgroundcolor" yields "cwbs_button_config". This test
			// must come before the "_backgroundcolor" test, because this key also ends with
			// "_backgroundcolor".
			if (pref.endsWith("_change_backgroundcolor")) {
				updateBackgroundEnabled(pref.substring(0, pref.length()-23));
			} else if (pref.endsWith("_backgroundtype")) {
				// "_backgroundtype" is 15 characters. A type change both re-runs the enable rules
				// and refreshes the gradient picker.
				String prefix = pref.substring(0, pref.length()-15);
				updateBackgroundEnabled(prefix);
				RefreshPreference(prefix, "_backgroundgradient");
			} else if (pref.endsWith("_backgroundcolor") || pref.endsWith("_backgroundcolor2") || pref.endsWith("_backgroundcolor3")) {
				// "_backgroundcolor" is 16 characters and the 2 and 3 variants are 17. For
				// example, "cwbs_button_sendsms_backgroundcolor2" minus 17 gives
				// "cwbs_button_sendsms".
				int x = 16;
				if (pref.endsWith("_backgroundcolor2") || pref.endsWith("_backgroundcolor3")) {
					x = 17;
				}
				String prefix = pref.substring(0, pref.length()-x);
				RefreshPreference(prefix, "_backgroundtype");
				// Re-applies the gradient picker's mode after a color change, so it rebuilds from
				// the new values.
				RefreshPreference(prefix, "_backgroundgradient");
			}
		}
	}
}
