package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import settings.BackgroundPickCallback;
import settings.BackgroundCancelCallback;
import settings.PngPickCallback;
import app.settings.ContactUtils;
import app.settings.PreferenceSetup;
import app.settings.CheckboxSetup;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import ru.lanlaren.acontactnextdonateedition.R;

import com.lanlaren.android.filedialogs.FileDialogs;
import app.model.BackgroundSettings;
import app.model.NullSafePreferences;
import model.PreferenceItem;
import app.ui.FileChooserDialog;
import ui.StyledAlert;
import ui.StyledDialog;
import ui.StyledListDialog;
import app.preference.ui.GradientPickerPreference;
import compat.ApiCheck;
import toast.ToastMaker;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public Preference lastPreference;

	public StyledDialog styledDialog;

	public StyledAlert styledAlert;

	public StyledListDialog styledListDialog;

	public int currentIndex;

	public boolean changed = false;

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDatabaseSummary();
		}

	};

	public List<PreferenceItem> preferenceItems = null;

	public String currentKey = "";

	public int[] positions = null;

	// screens whose background may also be an .mp4 video
	public HashSet<String> cbsScreenKeys = new HashSet<>(Arrays.asList(new String[]{"cbs_application_main_screen",
			"cbs_application_main_contacts", "cbs_application_main_history", "cbs_application_main_favorites",
			"cbs_application_other_screens", "cbs_application_incallui"}));

	public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

	public String callLogBackupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";


	public final void addBackgroundPreferences(final PreferenceScreen prefScreen, final String background_prefence_prefix) {
		
		if (myApplication.defaultTheme.backgrounds.items.containsKey(background_prefence_prefix)) {
			final BackgroundSettings background = myApplication.defaultTheme.backgrounds.items.get(background_prefence_prefix);
			
			Preference pref;
			SeekBarPreference seekBar;
			PreferenceCategory cat;

			// change background
			AGCheckboxPreference change_background = new AGCheckboxPreference(this);

			CheckboxSetup.setupCheckboxPreference(
					background_prefence_prefix, 
					"_change_background", 
					change_background, 
					R.string.change_background_title, 
					R.string.change_background_summary);

			change_background.setDefaultValue(background.change_background);

			prefScreen.addPreference(change_background);
			
			applyBackgroundIcon(
					change_background, 
					background_prefence_prefix, 
					false);
			
			// insert attach PNG background
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.background_in_PNG_PNG_9_format_category);
			prefScreen.addPreference(cat);
			
			AGCheckboxPreference png_background = new AGCheckboxPreference(this);
			pref = png_background;
			pref.setKey(background_prefence_prefix + "_png_background");
			String png_background_title = getString(R.string.background_in_PNG_PNG_9_format_title);
			int start_pos = png_background_title.indexOf(" - ");
			String png_background_summary = "";
			if (start_pos > 0) {
				png_background_summary = png_background_title.substring(start_pos + 3);
				png_background_title   = png_background_title.substring(0, start_pos);
			}
			pref.setTitle(png_background_title);
			pref.setSummary(png_background_summary);
			png_background.setDefaultValue(background.is_png_background);
			// dependents are disabled while a PNG background is set
			png_background.setDisableDependentsState(true);
			
			Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, final Object newValue) {
					if (newValue instanceof Boolean) {
						AGCheckboxPreference png_background = (AGCheckboxPreference) findPreference(background.preference_prefix + "_png_background");
						if (
								png_background != null
								) {
							
							MainActivity.callInProgress = true;
							
							if ((Boolean) newValue == true) {

								if (ApiCheck.isSupported()) {

									FileChooserDialog fileChooserDialog = new FileChooserDialog(
											Preferences.this, 
											"FileOpen",
											new PngPickCallback(Preferences.this, background, png_background),
											new BackgroundCancelCallback(Preferences.this, png_background, background),
											myApplication.currentTheme,
											2, 0x48);

									fileChooserDialog.extension1 = ".png";
									fileChooserDialog.extension2 = ".jpg";
									fileChooserDialog.extension3 = ".jpeg";
									fileChooserDialog.extension4 = ".gif";
									fileChooserDialog.extension5 = ".webp";
									if (cbsScreenKeys.contains(background.preference_prefix)) {
										fileChooserDialog.extension6 = ".mp4";
									}
									
									fileChooserDialog.initialPath = "";

									fileChooserDialog.show(true);

								} else {
									FileDialogs.showOpenDialog(
											Preferences.this, 
											0, 
											(cbsScreenKeys.contains(background.preference_prefix)) 
											? 
													new String[] {
															".png", 
															".jpg",
															".jpeg",
															".gif",
															".webp",
															".mp4"
													}
													: 
														new String[] {
																".png", 
																".jpg",
																".jpeg",
																".gif",
																".webp"
														},
														"",
														null,
														new BackgroundPickCallback(Preferences.this, background, png_background)
											);
								}

							} else {

								ContactUtils.deletePictureFile(background.preference_prefix);

								SharedPreferences sharedPreferences = null;

								try {
									sharedPreferences = 
											PreferenceManager.getDefaultSharedPreferences(Preferences.this);

								} catch (Exception e1) {

								}

								background.is_png_background = false;
								
								SharedPreferences.Editor edit = null;

								if (sharedPreferences != null) {
									edit = sharedPreferences.edit();
								}

								String key = background.preference_prefix + "_png_background";

								boolean setTo = background.is_png_background;

								if (edit != null) {
									edit.putBoolean(key, setTo);
								}

								if (edit != null) {
									edit.commit();
								}

								png_background.setChecked(false);
								
								Preference scalingtype = findPreference(background.preference_prefix + "_scalingtype");
								if (scalingtype != null) {
									scalingtype.setEnabled(false);
								}
							}
						}
					}

					return false;
				}
			};

			png_background.setOnPreferenceChangeListener(changeListener);

			cat.addPreference(pref);
			
			applyBackgroundIcon(
					pref, 
					background_prefence_prefix, 
					true);
			pref.setDependency(background_prefence_prefix + "_change_background");

			
			// add scaling type setting
			AGCPreferenceList lv = new AGCPreferenceList(this);
			lv.setKey(background_prefence_prefix + "_scalingtype");
			lv.setDefaultValue(String.valueOf(background.scalingtype));
			lv.setEntries(R.array.backgroung_image_scaling_types);
			lv.setEntryValues(R.array.backgroung_image_scaling_types_values);
			lv.setTitle(R.string.scaling_type);
			lv.setDialogTitle(R.string.scaling_type);
			lv.setEnabled(
					background.is_png_background && 
					!background.isNinePatch && 
					background.change_background);
			
			cat.addPreference(lv);
			
			
			// insert background settings
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.foreground_title);
			prefScreen.addPreference(cat);


			// insert background color
			DialogPreference cp;
			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.backgroundcolor);
			cp.setKey(background_prefence_prefix + "_backgroundcolor");
			cp.setTitle(R.string.color_title);
			cp.setDialogTitle(R.string.color_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");


			// insert background type
			GradientPickerPreference value =  new GradientPickerPreference(this);
			value.setKey(background_prefence_prefix + "_backgroundtype");
			value.setMode(2);
			value.setDefaultValue(String.valueOf(background.backgroundtype));
			value.setEntries(R.array.background_type_entries);
			value.setEntryValues(R.array.background_type_values);
			value.setTitle(R.string.background_type_title);
			value.setDialogTitle(R.string.background_type_title);
			value.setSummary(getString(R.string.background_type_summary));
			cat.addPreference(value);
			value.setDependency(background_prefence_prefix + "_png_background");


			value =  new GradientPickerPreference(this);
			value.setKey(background_prefence_prefix + "_backgroundgradient");
			value.setMode(0);
			value.setDefaultValue(String.valueOf(background.backgroundgradient));
			value.setEntries(R.array.gradient_orientation_entries);
			value.setEntryValues(R.array.gradient_orientation_values);
			value.setTitle(R.string.gradient_orientation_title);
			value.setDialogTitle(R.string.gradient_orientation_title);
			value.setSummary(getString(R.string.gradient_orientation_summury));
			cat.addPreference(value);
			value.setDependency(background_prefence_prefix + "_png_background");

			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.backgroundcolor2);
			cp.setKey(background_prefence_prefix + "_backgroundcolor2");
			cp.setTitle(R.string.color2_title);
			cp.setDialogTitle(R.string.color2_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");

			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.backgroundcolor3);
			cp.setKey(background_prefence_prefix + "_backgroundcolor3");
			cp.setTitle(R.string.color3_title);
			cp.setDialogTitle(R.string.color3_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");


			// insert Background frame
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.customize_frame_title);
			prefScreen.addPreference(cat);


			seekBar =  new SeekBarPreference(
					this, 
					background.frame_width, 
					0, 20);
			int title = R.string.width_stroke_border_title;
			int summary = R.string.width_stroke_border_title;


			PreferenceSetup.setupSeekBarPreference(
					background.frame_width, 
					seekBar, 
					background_prefence_prefix, 
					"_frame_width", 
					title, 
					summary);
			seekBar.setSummary(R.string.width_stroke_border_summary);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");

			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.frame_color);
			cp.setKey(background_prefence_prefix + "_frame_color");
			cp.setTitle(R.string.color_title);
			cp.setDialogTitle(R.string.color_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");


			// insert Corners Radius Category line
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.corners_title);
			prefScreen.addPreference(cat);

			seekBar =  new SeekBarPreference(
					this, 
					background.radius_corners, 
					0, 50);

			title = R.string.dialogs_corners_radius_title;
			summary = R.string.dialogs_corners_radius_title;

			PreferenceSetup.setupSeekBarPreference(
					background.radius_corners, 
					seekBar, 
					background_prefence_prefix, 
					"_radius_corners", 
					title, 
					summary);
			seekBar.setSummary(R.string.dialogs_corners_radius_summary);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");


			// insert Paddings Category
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.customize_paddings_title);
			prefScreen.addPreference(cat);

			seekBar =  new SeekBarPreference(
					this, 
					background.padding_left, 
					0, 100);

			title = R.string.font_settings_padding_left;
			summary = R.string.font_settings_padding_left;

			PreferenceSetup.setupSeekBarPreference(
					background.padding_left, 
					seekBar, 
					background_prefence_prefix, 
					"_padding_left", 
					title, 
					summary);
			seekBar.setSummary(R.string.font_settings_padding_summury);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");

			seekBar =  new SeekBarPreference(
					this, 
					background.padding_top, 
					0, 100);

			title = R.string.font_settings_padding_top;
			summary = R.string.font_settings_padding_top;

			PreferenceSetup.setupSeekBarPreference(
					background.padding_top, 
					seekBar, 
					background_prefence_prefix, 
					"_padding_top", 
					title, 
					summary);
			seekBar.setSummary(R.string.font_settings_padding_summury);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");

			seekBar =  new SeekBarPreference(
					this, 
					background.padding_right, 
					0, 100);

			title = R.string.font_settings_padding_right;
			summary = R.string.font_settings_padding_right;

			PreferenceSetup.setupSeekBarPreference(
					background.padding_right, 
					seekBar, 
					background_prefence_prefix, 
					"_padding_right", 
					title, 
					summary);
			seekBar.setSummary(R.string.font_settings_padding_summury);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");

			seekBar =  new SeekBarPreference(
					this, 
					background.padding_bottom, 
					0, 100);

			title = R.string.font_settings_padding_bottom;
			summary = R.string.font_settings_padding_bottom;

			PreferenceSetup.setupSeekBarPreference(
					background.padding_bottom, 
					seekBar, 
					background_prefence_prefix, 
					"_padding_bottom", 
					title, 
					summary);
			seekBar.setSummary(R.string.font_settings_padding_summury);
			seekBar.setPersistent(true);

			cat.addPreference(seekBar);
			seekBar.setDependency(background_prefence_prefix + "_png_background");


			// insert base background settings
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.background_title);
			prefScreen.addPreference(cat);


			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.basebackgroundcolor);
			cp.setKey(background_prefence_prefix + "_basebackgroundcolor");
			cp.setTitle(R.string.color_title);
			cp.setDialogTitle(R.string.color_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");

			value =  new GradientPickerPreference(this);
			value.setKey(background_prefence_prefix + "_basebackgroundtype");
			value.setMode(3);
			value.setDefaultValue(String.valueOf(background.basebackgroundtype));
			value.setEntries(R.array.background_type_entries);
			value.setEntryValues(R.array.background_type_values);
			value.setTitle(R.string.background_type_title);
			value.setDialogTitle(R.string.background_type_title);
			value.setSummary(getString(R.string.background_type_summary));
			cat.addPreference(value);
			value.setDependency(background_prefence_prefix + "_png_background");


			value =  new GradientPickerPreference(this);
			value.setKey(background_prefence_prefix + "_basebackgroundgradient");
			value.setMode(1);
			value.setDefaultValue(String.valueOf(background.basebackgroundgradient));
			value.setEntries(R.array.gradient_orientation_entries);
			value.setEntryValues(R.array.gradient_orientation_values);
			value.setTitle(R.string.gradient_orientation_title);
			value.setDialogTitle(R.string.gradient_orientation_title);
			value.setSummary(getString(R.string.gradient_orientation_summury));
			cat.addPreference(value);
			value.setDependency(background_prefence_prefix + "_png_background");

			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.basebackgroundcolor2);
			cp.setKey(background_prefence_prefix + "_basebackgroundcolor2");
			cp.setTitle(R.string.color2_title);
			cp.setDialogTitle(R.string.color2_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");

			cp = new ColorPickerPreference(this);
			cp.setDefaultValue(background.basebackgroundcolor3);
			cp.setKey(background_prefence_prefix + "_basebackgroundcolor3");
			cp.setTitle(R.string.color3_title);
			cp.setDialogTitle(R.string.color3_title);
			cp.setSummary(R.string.color_summary);
			cp.setPersistent(true);
			cat.addPreference(cp);
			cp.setDependency(background_prefence_prefix + "_png_background");

			// Restore Settings
			cat = new AGCategoryPreference(this);
			cat.setTitle(R.string.pref_title_restore_settings);
			prefScreen.addPreference(cat);

			pref = new Preference(this);
			pref.setTitle(R.string.restore_default_values_title);
			pref.setKey(background_prefence_prefix + "_restore_default_values");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					final String key = preference.getKey();

					// strip the "_restore_default_values" suffix to get the background prefix
					final String reset_prefix = key.substring(0, 
							key.length() - 
							new String("_restore_default_values").length());

					AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
					builder.setTitle(R.string.pref_title_restore_settings).setMessage(getResources().getString(R.string.restore_default_values_title) + "?").setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							final BackgroundSettings background = myApplication.defaultTheme.backgrounds.getBackground(reset_prefix);

							SharedPreferences sharedPreferences = null;

							try {
								sharedPreferences = 
										PreferenceManager.getDefaultSharedPreferences(Preferences.this);

							} catch (Exception e1) {

							}
							
							background.preference_prefix = background.original.preference_prefix;
							background.change_background = background.original.change_background;
							background.is_png_background = background.original.is_png_background;
							background.isNinePatch = background.original.isNinePatch;
							background.isAnimated = background.original.isAnimated;
							background.isVideo = background.original.isVideo;
							background.scalingtype = background.original.scalingtype;
							background.backgroundtype = background.original.backgroundtype;
							background.backgroundgradient = background.original.backgroundgradient;
							background.backgroundcolor = background.original.backgroundcolor;
							background.backgroundcolor2 = background.original.backgroundcolor2;
							background.backgroundcolor3 = background.original.backgroundcolor3;
							background.frame_width = background.original.frame_width;
							background.frame_color = background.original.frame_color;
							background.radius_corners = background.original.radius_corners;
							background.padding_left = background.original.padding_left;
							background.padding_top = background.original.padding_top;
							background.padding_right = background.original.padding_right;
							background.padding_bottom = background.original.padding_bottom;

							background.basebackgroundtype = background.original.basebackgroundtype;
							background.basebackgroundgradient = background.original.basebackgroundgradient;
							background.basebackgroundcolor = background.original.basebackgroundcolor;
							background.basebackgroundcolor2 = background.original.basebackgroundcolor2;
							background.basebackgroundcolor3 = background.original.basebackgroundcolor3;

							if (!background.is_png_background) {
								ContactUtils.deletePictureFile(background.preference_prefix);
							}
							
							background.loadBackground();
							background.savePreferences(new NullSafePreferences(Preferences.this));
							
							PreferenceScreen myScreen = 
									(PreferenceScreen) getPreferenceScreen().findPreference(reset_prefix);

							Preferences.this.removeAllPreferences(myScreen);

						

							addBackgroundPreferences(myScreen, reset_prefix);

							Dialog dialog = myScreen.getDialog();
							if (dialog != null) {
								final ListView contentListView = 
										(ListView) dialog.findViewById(android.R.id.list);
								
								ListView listView = contentListView;
								if (listView == null) {
									listView =  findListView(dialog.findViewById(android.R.id.content));
								}
								
								if (listView != null) {
									final ListAdapter listAdapter = listView.getAdapter();

									((BaseAdapter) listAdapter).notifyDataSetChanged();                      
									listView.requestLayout();
									listView.invalidateViews();
								}
							}
							

							MainActivity.needsMenuRefresh = true;
							
							((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT)).toast.show();
							
							arg0.cancel();
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					myApplication.currentTheme.styleDialog(alert, true);

					return true;
				}
			});

			prefScreen.addPreference(pref);
			
			updateBackgroundPreferences(background_prefence_prefix);
		}
	}


}
