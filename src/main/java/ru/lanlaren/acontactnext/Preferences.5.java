package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.widget.Toast;
import app.model.ButtonConfig;
import app.model.NullSafePreferences;
import app.settings.ContactUtils;
import app.settings.DialpadButtonClickListener;
import app.settings.ErrorLogger;
import app.settings.PreferenceFinder;
import app.settings.PreferencesCancelClickListener;
import java.io.File;
import java.util.HashMap;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;
import widget.ToastMaker;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public int[] selectedIndices = null;

	public CharSequence[] entryLabels2;

	public final int[] gravityOptions = new int[] {Gravity.TOP,Gravity.CENTER_VERTICAL,Gravity.BOTTOM,};

	public void updateDependentPreferences(String key) {
		NullSafePreferences nullSafePreferences = new NullSafePreferences(this);   		
		boolean changeBackground;
		boolean useGradient;
		boolean nb, pb, sb;
		if (key.startsWith("cbs_")) {
			CheckBoxPreference changeBackgroundPref = (AGCheckboxPreference) PreferenceFinder.findWithSuffix(key, "_change_background", this);
			if (changeBackgroundPref == null) return;
			changeBackground = changeBackgroundPref.isChecked();
			useGradient = ((AGCheckboxPreference)this.findPreference("buttons_background_use_gradient")).isChecked();
			if (key.equals("cbs_listview_normal")) {
				this.findPreference("clr_theme_color_listview_backgroud_color").setEnabled(!changeBackground);
			} else if (key.equals("cbs_listview_pressed")) {
				this.findPreference("clr_theme_color_listview_item_pressed").setEnabled(!changeBackground);
			} else if (key.equals("cbs_headerfooter_iconsbuttons_pressed")) {
				this.findPreference("clr_theme_color_headerfooter_pressed").setEnabled(!changeBackground);
			} else if (key.equals("cbs_headerfooter_buttons_normal") || key.equals("cbs_headerfooter_buttons_pressed") || key.equals("cbs_headerfooter_buttons_selected") ) {
				nb = isPreferenceChecked("cbs_headerfooter_buttons_normal" + "_change_background", nullSafePreferences);
				String notUseBackground = "clr_theme_color_headerfooter_background";
				String listModePref = "clr_theme_color_headerfooter_background_startcolor";
				String upBordModePref = "clr_theme_color_headerfooter_background_topline";
				String leftBordModePref = "clr_theme_color_headerfooter_background_leftline";
				String rightBordModePref = "clr_theme_color_headerfooter_background_rightline";
				if (nb && isPreferenceChecked("cbs_headerfooter_buttons_pressed" + "_change_background", nullSafePreferences)
					&& isPreferenceChecked("cbs_headerfooter_buttons_selected" + "_change_background", nullSafePreferences)) {
					this.findPreference(notUseBackground).setEnabled( false );
					this.findPreference(listModePref).setEnabled( false );
					this.findPreference(upBordModePref).setEnabled( false );
					this.findPreference(leftBordModePref).setEnabled( false );
					this.findPreference(rightBordModePref).setEnabled( false );
				} else {
					this.findPreference(notUseBackground).setEnabled( true );
					this.findPreference(listModePref).setEnabled( true );
					this.findPreference(upBordModePref).setEnabled( true );
					this.findPreference(leftBordModePref).setEnabled( true );
					this.findPreference(rightBordModePref).setEnabled( true );
				}
			} else if (key.equals("cbs_listview_section_normal")) {
				this.findPreference("clr_theme_color_listview_section_background_endcolor").setEnabled(!changeBackground);
				if (useGradient) 
					this.findPreference("clr_theme_color_listview_section_background_startcolor").setEnabled(!changeBackground);
				else
					this.findPreference("clr_theme_color_listview_section_background_startcolor").setEnabled(false);
				this.findPreference("listview_section_new_style").setEnabled(!changeBackground);
			} else if (key.equals("cbs_bottommenu_buttons_normal") || key.equals("cbs_bottommenu_buttons_pressed") || key.equals("cbs_bottommenu_buttons_selected") ) {
				nb = isPreferenceChecked("cbs_bottommenu_buttons_normal" + "_change_background", nullSafePreferences);
				String listModePref = "clr_theme_color_bottommenu_background_startcolor";
				String upBordModePref = "clr_theme_color_bottommenu_background_topline";
				String leftBordModePref = "clr_theme_color_bottommenu_background_leftline";
				String rightBordModePref = "clr_theme_color_bottommenu_background_rightline";
				if (nb && isPreferenceChecked("cbs_bottommenu_buttons_pressed" + "_change_background", nullSafePreferences) 
					&& isPreferenceChecked("cbs_bottommenu_buttons_selected" + "_change_background", nullSafePreferences)) {
					this.findPreference(listModePref).setEnabled( false );
					this.findPreference(upBordModePref).setEnabled( false );
					this.findPreference(leftBordModePref).setEnabled( false );
					this.findPreference(rightBordModePref).setEnabled( false );
				} else {
					this.findPreference(listModePref).setEnabled( true );
					this.findPreference(upBordModePref).setEnabled( true );
					this.findPreference(leftBordModePref).setEnabled( true );
					this.findPreference(rightBordModePref).setEnabled( true );
				}
			} else if (key.equals("cbs_numpad_buttons_normal") || key.equals("cbs_numpad_buttons_pressed") || key.equals("cbs_numpad_buttons_selected") ) {
				nb = isPreferenceChecked("cbs_numpad_buttons_normal" + "_change_background", nullSafePreferences);
				pb = isPreferenceChecked("cbs_numpad_buttons_pressed" + "_change_background", nullSafePreferences);
				sb = isPreferenceChecked("cbs_numpad_buttons_selected" + "_change_background", nullSafePreferences);
				String listModePref = "clr_theme_color_numpad_buttons_background_startcolor";
				String upBordModePref = "clr_theme_color_numpad_buttons_frame_lines";
				String pressedPref = "clr_theme_color_numpad_buttons_pressed";
				String selectedPref = "clr_theme_color_numpad_buttons_selected";
				if (nb)
					this.findPreference(listModePref).setEnabled(false);
				else {
					if (useGradient) 
						this.findPreference(listModePref).setEnabled(true);
					else
						this.findPreference(listModePref).setEnabled(false);
				}
				if (pb)
					this.findPreference(pressedPref).setEnabled(false);
				else
					this.findPreference(pressedPref).setEnabled(true);
				if (sb)
					this.findPreference(selectedPref).setEnabled(false);
				else
					this.findPreference(selectedPref).setEnabled(true);
				if (nb && pb && sb) {
					this.findPreference(upBordModePref).setEnabled(false);
				} else {
					this.findPreference(upBordModePref).setEnabled(true);
				}
			} else if (key.equals("cbs_dialog_buttons_normal") || key.equals("cbs_dialog_buttons_pressed") || key.equals("cbs_dialog_buttons_selected") ) {
				nb = isPreferenceChecked("cbs_dialog_buttons_normal" + "_change_background", nullSafePreferences);
				pb = isPreferenceChecked("cbs_dialog_buttons_pressed" + "_change_background", nullSafePreferences);
				sb = isPreferenceChecked("cbs_dialog_buttons_selected" + "_change_background", nullSafePreferences);
				String listModePref = "clr_theme_color_dialog_buttons_background_startcolor";
				String endModePref = "clr_theme_color_dialog_buttons_background_endcolor";
				String upBordModePref = "clr_theme_color_dialog_buttons_frame_lines";
				String pressedPref = "clr_theme_color_dialog_buttons_pressed";
				String selectedPref = "clr_theme_color_dialog_buttons_selected";
				if (nb)
					this.findPreference(listModePref).setEnabled(false);
				else {
					if (useGradient) 
						this.findPreference(listModePref).setEnabled(true);
					else
						this.findPreference(listModePref).setEnabled(false);
				}
				if (pb)
					this.findPreference(pressedPref).setEnabled(false);
				else
					this.findPreference(pressedPref).setEnabled(true);
				if (sb)
					this.findPreference(selectedPref).setEnabled(false);
				else
					this.findPreference(selectedPref).setEnabled(true);
				if (pb && nb)
					this.findPreference(endModePref).setEnabled(false);
				else
					this.findPreference(endModePref).setEnabled(true);
				if (nb && pb && sb) {
					this.findPreference(upBordModePref).setEnabled(false);
				} else {
					this.findPreference(upBordModePref).setEnabled(true);
				}
			}
		} else if (key.equals("buttons_background_use_gradient")) {
			useGradient = ((AGCheckboxPreference)this.findPreference(key)).isChecked();
			nb = isPreferenceChecked("cbs_listview_section_normal" + "_change_background", nullSafePreferences);
			if (nb)
				this.findPreference("clr_theme_color_listview_section_background_startcolor").setEnabled(false);
			else
				this.findPreference("clr_theme_color_listview_section_background_startcolor").setEnabled(useGradient);
			nb = isPreferenceChecked("cbs_numpad_buttons_normal" + "_change_background", nullSafePreferences);
			if (nb)
				this.findPreference("clr_theme_color_numpad_buttons_background_startcolor").setEnabled(false);
			else
				this.findPreference("clr_theme_color_numpad_buttons_background_startcolor").setEnabled(useGradient);
			nb = isPreferenceChecked("cbs_dialog_buttons_normal" + "_change_background", nullSafePreferences);
			if (nb)
				this.findPreference("clr_theme_color_dialog_buttons_background_startcolor").setEnabled(false);
			else
				this.findPreference("clr_theme_color_dialog_buttons_background_startcolor").setEnabled(useGradient);
		}
	}

	public final void deleteCustomIcons(boolean sims, boolean dualsims) {
		if (sims && selectedIndices != null) {
			for (int slot = 0; slot<selectedIndices.length; slot++) {
				if (ContactUtils.hasPictureFile("sim_slot_" + String.valueOf(selectedIndices[slot]) + "_customicon")) {
					try {
						File fl = new File(ContactUtils.getDataDir() + "/" + "sim_slot_" + String.valueOf(selectedIndices[slot]) + "_customicon.png");
						if (fl.exists())
							fl.delete();
						String key = "sim_slot_" + String.valueOf(selectedIndices[slot]) + "_customicon";
						ContactUtils.pictureExtensions.remove(key);
					} catch (Exception e) {
						ErrorLogger.logException(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
					}
				}
			}
		}
		if (dualsims) {
			// SIM icons are numbered from 1 to 3
			for (int slot = 0; slot<3; slot++) {
				if (ContactUtils.hasPictureFile("dualsim_sim" + String.valueOf(slot+1) + "_customicon")) {
					try {
						File fl = new File(ContactUtils.getDataDir() + "/" + "dualsim_sim" + String.valueOf(slot+1) + "_customicon.png");
						if (fl.exists())
							fl.delete();
						String key = "dualsim_sim" + String.valueOf(slot+1) + "_customicon";
						ContactUtils.pictureExtensions.remove(key);
					} catch (Exception e) {
						ErrorLogger.logException(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
					}
				}
			}
		}
	}

	public final void applyBottomMenuMode(boolean showAdditionalQuestion) {
		AGCPreferenceList listBottomMenuMode = (AGCPreferenceList) getPreferenceScreen().findPreference("bottom_menu_mode");
		if (listBottomMenuMode == null) return;
		int bottomMenuMode = Integer.valueOf(listBottomMenuMode.getValue());
		if (bottomMenuMode == 0) {
			setPreferencesEnabled(new String[] {"compact_view_mode_numbers_of_call_button"}, false);			
			removePreferencesFromCategory("category_bottom_menu_actions_for_clicks", new String[] {"cba_bottommenu_leftbutton", "cba_bottommenu_middleleftbutton", 
					"cba_bottommenu_middlerightbutton", "cba_bottommenu_rightbutton"});	
			addMissingScreens("interface_settings_screen_bottommenu", "category_bottom_menu_actions_for_clicks", 
					new String[] {"cba_bottommenu_favoritesbutton", "cba_bottommenu_historybutton", "cba_bottommenu_contactsbutton", "cba_bottommenu_dialpadbutton"});
		}
		else if (bottomMenuMode == 1) {
			setPreferencesEnabled(new String[] {"compact_view_mode_numbers_of_call_button"}, true);
			removePreferencesFromCategory("category_bottom_menu_actions_for_clicks", new String[] {"cba_bottommenu_favoritesbutton", "cba_bottommenu_historybutton", 
					"cba_bottommenu_contactsbutton", "cba_bottommenu_dialpadbutton"});
			addMissingScreens("interface_settings_screen_bottommenu", "category_bottom_menu_actions_for_clicks", 
					new String[] {"cba_bottommenu_leftbutton", "cba_bottommenu_middleleftbutton", 
							"cba_bottommenu_middlerightbutton", "cba_bottommenu_rightbutton"});
		}
		if (showAdditionalQuestion) {
			ButtonConfig leftButton = (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_dialpad_leftbutton");
			String buttonTitle;
			// an empty name falls back to the linked config's name
			if (leftButton.buttonName.length() > 0) {
				buttonTitle = leftButton.buttonName;
			} else {
				buttonTitle = leftButton.copy.buttonName;				
			}		

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final String message = getString(R.string.do_you_want_to_set_default_values_of_linked_options) + "\n\n" + "- \"" + getString(R.string.cba_button_title).replace("%s", buttonTitle) + "\"\n" + 
					"(\"" + getString(R.string.pref_screen_user_interface) +
					"\" / \"" + getString(R.string.category_dialer) + "\n";

			builder.setTitle(R.string.actions_for_clicks)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialpadButtonClickListener(this))
			.setNegativeButton(android.R.string.no, new PreferencesCancelClickListener(this));

			AlertDialog alert = builder.create();	    		
			alert.show();
			myApplication.currentTheme.applyDialogTheme(alert, true);		
		}
	}

	public boolean startExternalActivity(Intent intent) {
		boolean result = false;

		try {
			startActivity(intent);
			result = true;
		} catch(ActivityNotFoundException ex) {
			ContactUtils.logMessage('e', false, "Preferences", "startExternalActivity " + ex.toString());
			ToastMaker.makeText(myApplication.appContext, getString(R.string.no_app_can_perform_this_action)  + "\n" + "\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
		}

		return 	result;
	}

	public boolean startExternalActivityForResult(Intent intent, int requestCode) {
		boolean result = false;

		try {
			startActivityForResult(intent, requestCode);
			result = true;
		} catch(ActivityNotFoundException ex) {
			ContactUtils.logMessage('e', false, "Preferences", "startExternalActivity " + ex.toString());
			ToastMaker.makeText(myApplication.appContext, getString(R.string.no_app_can_perform_this_action)  + "\n" + "\n" + intent.getAction(), Toast.LENGTH_LONG).toast.show();
		}

		return 	result;
	}

	public final void applyCommunicationChannelsMode() {
		AGCPreferenceList menuMode = (AGCPreferenceList)getPreferenceScreen().findPreference("communication_channels_menu_mode");
		if (menuMode == null) return;
		int currentModeIndex = Integer.valueOf(menuMode.getValue());

		if (currentModeIndex == 0) {
			removePreferencesFromCategory("category_communication_channels_actions_for_clicks", new String[] {"cba_lists_expandeditem_action_icon", 
					"cba_lists_expandeditem_icon_alternate", "cba_lists_expandeditem_icon_sim1", "cba_lists_expandeditem_icon_sim2"});
			addMissingScreens("preference_screen_key_29", "category_communication_channels_actions_for_clicks", 
					new String[] {"cba_lists_expandeditem_additional_button1", "cba_lists_expandeditem_additional_button2", 
							"cba_lists_expandeditem_action_button", "cba_lists_expandeditem_additional_button"});
		} else {
			removePreferencesFromCategory("category_communication_channels_actions_for_clicks", new String[] {"cba_lists_expandeditem_additional_button1", 
					"cba_lists_expandeditem_additional_button2", "cba_lists_expandeditem_action_button", "cba_lists_expandeditem_additional_button"});
			addMissingScreens("preference_screen_key_29", "category_communication_channels_actions_for_clicks", 
					new String[] {"cba_lists_expandeditem_action_icon", 
							"cba_lists_expandeditem_icon_alternate", "cba_lists_expandeditem_icon_sim1", "cba_lists_expandeditem_icon_sim2"});
		}
		
		Preference pref = getPreferenceScreen().findPreference("preference_screen_ccl_additional_ways_to_call_phone_numbers");
		if (pref != null)
			pref.setEnabled(currentModeIndex == 1);
		
		pref = getPreferenceScreen().findPreference("ccl_order_and_visibility_of_displayed_channels");
		if (pref != null)
			pref.setEnabled(currentModeIndex == 1);
	}
}
