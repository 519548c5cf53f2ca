package ru.lanlaren.acontactnext;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import java.util.HashMap;
import app.model.ButtonConfig;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import app.model.SwipeSettings;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public HashMap<Integer, HashMap<String, String>> valuesByIndex;
	public Preference lastPreference;
	public boolean changed = false;

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshPreferences();
		}
	};

	public String pendingKey = "";
	public String backupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";

	@SuppressWarnings("unchecked")
	public final void showLinkedOptionsDefaultsDialog(final int query) {
		String mleftName = "";
		String mrightName = "";
		if ((query == 0) || (query == 1)) {
			ButtonConfig mleft = MainActivity.buttonConfigs.get("cba_bottommenu_middleleftbutton");
			ButtonConfig mright = MainActivity.buttonConfigs.get("cba_bottommenu_middlerightbutton");
			if (mleft.title.length() > 0)
				mleftName = mleft.title;
			else {
				mleftName = mleft.defaultConfig.title;
			}
			if (mright.title.length() > 0)
				mrightName = mright.title;
			else {
				mrightName = mright.defaultConfig.title;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String buttons = getString(R.string.do_you_want_to_set_default_values_of_linked_options);
		buttons += "\n\n";
		if ((query == 0) || (query == 1)) {
			buttons += "1. \"" + getString(R.string.cba_button_title).replace("%s", mleftName) + "\"\n";
			buttons += "(\"" + getString(R.string.pref_screen_user_interface) + "\" / \""
			           + getString(R.string.bottom_menu_settings_title) + "\" / \""
			           + getString(R.string.compact_view_mode_category) + "\")\n";
			buttons += "\n";
			buttons += "2. \"" + getString(R.string.cba_button_title).replace("%s", mrightName) + "\"\n";
			buttons += "(\"" + getString(R.string.pref_screen_user_interface) + "\" / \""
			           + getString(R.string.bottom_menu_settings_title) + "\" / \""
			           + getString(R.string.compact_view_mode_category) + "\")\n";
			buttons += "\n";
		}
		if ((query == 0) || (query == 2)) {
			buttons += (query == 0 ? "3. " : "") + "\"" + getString(R.string.pref_title_communications_channels_actions)
			           + "\"\n";
			buttons += "(\"" + getString(R.string.pref_screen_user_interface) + "\" / \""
			           + getString(R.string.listview_title) + "\" / \"" + getString(R.string.lists_of_main_modes_title)
			           + "\" / \"" + getString(R.string.pref_title_communications_channels_actions) + "\")\n";
		}
		builder.setTitle(R.string.actions_for_clicks).setMessage(buttons).setCancelable(false)
		       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface arg0, int which) {
				       boolean disableDualSIMSupport =
				          ((AGCheckboxPreference) Preferences.this.findPreference("disable_dualsim_support"))
				             .isChecked();
				       if ((query == 0) || (query == 1)) {
					       ListPreference testPreference =
					          ((ListPreference) Preferences.this.findPreference("compact_view_mode_numbers_of_call_button"));
					       boolean isTwoButtons = "1".equals((testPreference != null ? testPreference.getValue() : ""));

					       ButtonConfig mleft = MainActivity.buttonConfigs.get("cba_bottommenu_middleleftbutton");
					       ButtonConfig mright = MainActivity.buttonConfigs.get("cba_bottommenu_middlerightbutton");
					       if (isTwoButtons && disableDualSIMSupport) {
						       mleft.setActions(new int[] { 47, 47, 47 }, new int[] { 49, 49, 49 },
						          new int[] { 9, 9, 9 }, new int[] { 5, 5, 5 });

						       int[] iarrMiddleRightShort = new int[] { 48, 48, 48 };
						       int[] iarrMiddleRightLong = new int[] { 50, 50, 50 };
						       int[] iarrMiddleRightDesc = new int[] { 52, 52, 52 };
						       int[] iarrMiddleRightICO = new int[] { 5, 5, 5 };
						       mright.enabled = false;
						       mright.defaultConfig.enabled = false;
						       mright.setActions(iarrMiddleRightShort, iarrMiddleRightLong, iarrMiddleRightDesc,
						          iarrMiddleRightICO);
					       } else {
						       mleft.setActions(new int[] { 45, 45, 45 }, new int[] { 46, 46, 46 },
						          new int[] { 9, 9, 9 }, new int[] { 5, 5, 5 });

						       int[] iarrMiddleRightShort = new int[] { 5, 5, 5 };
						       int[] iarrMiddleRightLong = new int[] { 9, 9, 9 };
						       int[] iarrMiddleRightDesc = new int[] { 9, 9, 9 };
						       int[] iarrMiddleRightICO = new int[] { 9, 9, 9 };
						       mright.enabled = true;
						       mright.defaultConfig.enabled = true;
						       mright.setActions(iarrMiddleRightShort, iarrMiddleRightLong, iarrMiddleRightDesc,
						          iarrMiddleRightICO);
					       }

					       mleft.save(new NullSafePreferences(Preferences.this));
					       mright.save(new NullSafePreferences(Preferences.this));
					       Preferences.this.updateButtonConfigScreen(null, mleft, "cba_bottommenu_middleleftbutton");
					       Preferences.this.updateButtonConfigScreen(null, mright, "cba_bottommenu_middlerightbutton");
				       }
				       if ((query == 0) || (query == 2)) {
					       AGCheckboxPreference testPreference =
					          ((AGCheckboxPreference) Preferences.this.findPreference("add_2_call_buttons_in_phones_list"));
					       boolean is2or1Buttons = (testPreference != null ? testPreference.isChecked() : false);

					       ButtonConfig listA1 = MainActivity.buttonConfigs.get("cba_lists_expandeditem_additional_button1");
					       ButtonConfig listA2 = MainActivity.buttonConfigs.get("cba_lists_expandeditem_additional_button2");
					       ButtonConfig listA3 = MainActivity.buttonConfigs.get("cba_lists_expandeditem_action_button");
					       ButtonConfig listA4 = MainActivity.buttonConfigs.get("cba_lists_expandeditem_icon_sim1");
					       ButtonConfig listA5 = MainActivity.buttonConfigs.get("cba_lists_expandeditem_icon_sim2");
					       if (is2or1Buttons && disableDualSIMSupport) {
						       listA1.setActions(new int[] { 47, 47, 47 }, new int[] { 1002, 1002, 1002 },
						          new int[] { 17, 17, 17 }, new int[] { 17, 17, 17 });
						       int[] iarrListSWI2Short = new int[] { 48, 48, 48 };
						       int[] iarrListSWI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListSWI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListSWI2ICO = new int[] { 17, 17, 17 };
						       listA2.enabled = false;
						       listA2.defaultConfig.enabled = false;
						       listA2.setActions(iarrListSWI2Short, iarrListSWI2Long, iarrListSWI2Desc, iarrListSWI2ICO);

						       int[] iarrListEISShort = new int[] { 45, 45, 45 };
						       int[] iarrListEISLong = new int[] { 1002, 1002, 1002 };
						       int[] iarrListEISDesc = new int[] { 17, 17, 17 };
						       int[] iarrListEISICO = new int[] { 17, 17, 17 };
						       listA3.enabled = false;
						       listA3.defaultConfig.enabled = false;
						       listA3.setActions(iarrListEISShort, iarrListEISLong, iarrListEISDesc, iarrListEISICO);

						       int[] iarrListISI1Short = new int[] { 47, 47, 47 };
						       int[] iarrListISI1Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI1Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI1ICO = new int[] { 17, 17, 17 };
						       listA4.enabled = false;
						       listA4.defaultConfig.enabled = false;
						       listA4.setActions(iarrListISI1Short, iarrListISI1Long, iarrListISI1Desc, iarrListISI1ICO);

						       int[] iarrListISI2Short = new int[] { 48, 48, 48 };
						       int[] iarrListISI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI2ICO = new int[] { 17, 17, 17 };
						       listA5.enabled = false;
						       listA5.defaultConfig.enabled = false;
						       listA5.setActions(iarrListISI2Short, iarrListISI2Long, iarrListISI2Desc, iarrListISI2ICO);
					       } else {
						       listA1.setActions(new int[] { 45, 45, 45 }, new int[] { 1002, 1002, 1002 },
						          new int[] { 17, 17, 17 }, new int[] { 17, 17, 17 });

						       int[] iarrListSWI2Short = new int[] { 45, 45, 45 };
						       int[] iarrListSWI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListSWI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListSWI2ICO = new int[] { 17, 17, 17 };
						       listA2.enabled = true;
						       listA2.defaultConfig.enabled = true;
						       listA2.setActions(iarrListSWI2Short, iarrListSWI2Long, iarrListSWI2Desc, iarrListSWI2ICO);

						       int[] iarrListEISShort = new int[] { 45, 45, 45 };
						       int[] iarrListEISLong = new int[] { 1002, 1002, 1002 };
						       int[] iarrListEISDesc = new int[] { 17, 17, 17 };
						       int[] iarrListEISICO = new int[] { 17, 17, 17 };
						       listA3.enabled = true;
						       listA3.defaultConfig.enabled = true;
						       listA3.setActions(iarrListEISShort, iarrListEISLong, iarrListEISDesc, iarrListEISICO);

						       int[] iarrListISI1Short = new int[] { 47, 47, 47 };
						       int[] iarrListISI1Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI1Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI1ICO = new int[] { 17, 17, 17 };
						       listA4.enabled = true;
						       listA4.defaultConfig.enabled = true;
						       listA4.setActions(iarrListISI1Short, iarrListISI1Long, iarrListISI1Desc, iarrListISI1ICO);

						       int[] iarrListISI2Short = new int[] { 48, 48, 48 };
						       int[] iarrListISI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI2ICO = new int[] { 17, 17, 17 };
						       listA5.enabled = true;
						       listA5.defaultConfig.enabled = true;
						       listA5.setActions(iarrListISI2Short, iarrListISI2Long, iarrListISI2Desc, iarrListISI2ICO);
					       }

					       listA1.save(new NullSafePreferences(Preferences.this));
					       listA2.save(new NullSafePreferences(Preferences.this));
					       listA3.save(new NullSafePreferences(Preferences.this));
					       listA4.save(new NullSafePreferences(Preferences.this));
					       listA5.save(new NullSafePreferences(Preferences.this));

					       Preferences.this.updateButtonConfigScreen(null, listA1,
					          "cba_lists_expandeditem_additional_button1");
					       Preferences.this.updateButtonConfigScreen(null, listA2,
					          "cba_lists_expandeditem_additional_button2");
					       Preferences.this.updateButtonConfigScreen(null, listA3, "cba_lists_expandeditem_action_button");
					       Preferences.this.updateButtonConfigScreen(null, listA4, "cba_lists_expandeditem_icon_sim1");
					       Preferences.this.updateButtonConfigScreen(null, listA5, "cba_lists_expandeditem_icon_sim2");
				       }
			       }
		       }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
				       dialog.cancel();
			       }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		myApplication.currentTheme.themeDialog(alert, true);
	}

	public final void updateCallTypeIcon(SharedPreferences sharedPreferences, String key) {
		String prefixIcons = "highlight_calls_";
		String infix = key.substring(prefixIcons.length());
		String endfix = "_typeicon";
		infix = infix.substring(0, infix.indexOf(endfix));
		final int iTypeOfCall = (infix.equals("incoming") ? 1
		   : (infix.equals("outgoing") ? 2
		   : (infix.equals("missed") ? 3
		   : (infix.equals("voicemail") ? 4
		   : (infix.equals("rejected") ? 5
		   : (infix.equals("blocked") ? 6
		   : (infix.equals("answer_externally") ? 7
		   : (infix.equals("outgoing_missed") ? 100
		   : (infix.equals("outgoing_busy") ? 101
		   : (infix.equals("outgoing_rejected") ? 102
		   : (infix.equals("outgoing_cancelled") ? 103 : -1)))))))))));
		if (iTypeOfCall == -1)
			return;
		IconDrawables iccd = null;
		switch (iTypeOfCall) {
		case 1:
			iccd = myApplication.defaultTheme.incomingEnded;
			break;
		case 2:
			iccd = myApplication.defaultTheme.outgoingEnded;
			break;
		case 3:
			iccd = myApplication.defaultTheme.missed;
			break;
		case 4:
			iccd = myApplication.defaultTheme.voicemail;
			break;
		case 5:
			iccd = myApplication.defaultTheme.rejected;
			break;
		case 6:
			iccd = myApplication.defaultTheme.blocked;
			break;
		case 7:
			iccd = myApplication.defaultTheme.answerExternally;
			break;
		case 100:
			iccd = myApplication.defaultTheme.outgoingMissed;
			break;
		case 101:
			iccd = myApplication.defaultTheme.outgoingBusy;
			break;
		case 102:
			iccd = myApplication.defaultTheme.outgoingRejected;
			break;
		case 103:
			iccd = myApplication.defaultTheme.outgoingCancelled;
			break;
		}
		if (iccd == null)
			return;

		boolean isCCI = sharedPreferences.getBoolean("colorize_custom_icons_of_theme_2", false);
		boolean hasHighlight = sharedPreferences.getBoolean((prefixIcons + infix + endfix), false);

		int defaultColor;
		switch (iTypeOfCall) {
		case 1:
			defaultColor = 0xFF2A8597;
			break;
		case 2:
			defaultColor = 0xFF009A74;
			break;
		case 3:
			defaultColor = 0xFFBD2E48;
			break;
		case 4:
		case 7:
			defaultColor = 0xFF8E592A;
			break;
		case 5:
			defaultColor = 0xFFCD5120;
			break;
		case 6:
			defaultColor = 0xFF786C8D;
			break;
		case 100:
			defaultColor = 0xFFBD2E48;
			break;
		case 101:
			defaultColor = 0xFFCD5120;
			break;
		case 102:
			defaultColor = 0xFFBE8214;
			break;
		case 103:
			defaultColor = 0xFF786C8D;
			break;
		default:
			defaultColor = myApplication.defaultTheme.defaultColor;
		}

		int color = sharedPreferences.getInt((prefixIcons + infix + endfix + "_color"), defaultColor);
		// Icons loaded from a custom theme file are recolored only when colorizing them is enabled
		if (isCCI || !iccd.fromFile) {
			myApplication.defaultTheme.change(iccd.getRearIcon(), (hasHighlight ? color : defaultColor));
		}
		setPreferenceIconByKey((prefixIcons + infix + endfix), iccd.getRearIcon());
		setPreferenceIconByKey((prefixIcons + infix + endfix.replace("_typeicon", "_displayname")), iccd.getRearIcon());

		Drawable iconVibrate = null;
		String keyVibrate = "";
		switch (iTypeOfCall) {
		case 1:
			iconVibrate = myApplication.defaultTheme.incomingEnded.getRearIcon();
			keyVibrate = "vibrate_when_incoming_call_ended";
			break;
		case 2:
			iconVibrate = myApplication.defaultTheme.outgoingEnded.getRearIcon();
			keyVibrate = "vibrate_when_outgoing_call_ended";
			break;
		case 3:
			iconVibrate = myApplication.defaultTheme.missed.getRearIcon();
			keyVibrate = "vibrate_when_missed_call";
			break;
		case 5:
			iconVibrate = myApplication.defaultTheme.rejected.getRearIcon();
			keyVibrate = "vibrate_when_incoming_call_rejected";
			break;
		case 6:
			iconVibrate = myApplication.defaultTheme.blocked.getRearIcon();
			keyVibrate = "vibrate_when_incoming_call_blocked";
			break;
		case 100:
			iconVibrate = myApplication.defaultTheme.outgoingMissed.getRearIcon();
			keyVibrate = "vibrate_when_outgoing_call_not_answered";
			break;
		case 101:
			iconVibrate = myApplication.defaultTheme.outgoingBusy.getRearIcon();
			keyVibrate = "vibrate_when_outgoing_call_busy";
			break;
		case 102:
			iconVibrate = myApplication.defaultTheme.outgoingRejected.getRearIcon();
			keyVibrate = "vibrate_when_outgoing_call_rejected";
			break;
		case 103:
			iconVibrate = myApplication.defaultTheme.outgoingCancelled.getRearIcon();
			keyVibrate = "vibrate_when_outgoing_call_cancelled";
			break;
		default:
			return;
		}

		Preference pref = Preferences.this.findPreference(keyVibrate);
		setPreferenceIcon(pref, iconVibrate);
	}

	@SuppressWarnings("unchecked")
	public final void setupPreferenceScreens(PreferenceGroup preferenceGroup, PreferenceScreen rootScreen) {
		PreferenceScreen currentScreen =
		   (PreferenceScreen.class.isInstance(preferenceGroup) ? (PreferenceScreen) preferenceGroup : rootScreen);

		for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
			Preference preference = preferenceGroup.getPreference(i);
			if (preference instanceof PreferenceScreen && preference.hasKey()) {
				final String key = preference.getKey();

				if (key.startsWith("cbs_")) {
					preference.setOnPreferenceClickListener(new ScreenLoadClickListener(Preferences.this, key));
					initCbsPreference(preference, preference.getKey(), false);
				} else if (key.startsWith("cba_")) {
					// Create click listener for button config screens
					preference.setOnPreferenceClickListener(new ParentScreenLoadClickListener(Preferences.this,
					   currentScreen, key));

					PreferenceScreen testPreference = (PreferenceScreen) (preference);
					if (MainActivity.buttonConfigs.containsKey(key)) {
						ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(key);
						String title = "";
						if (buttonConfig.title.length() > 0)
							title = buttonConfig.title;
						else {
							title = buttonConfig.defaultConfig.title;
						}

						testPreference.setTitle(getString(R.string.cba_button_title).replace("%s", title));
						String sumState =
						   getString(buttonConfig.buttonType == 3 ? R.string.cba_button_nobutton_summary
						                                          : R.string.cba_button_button_summary).replace("%s", title);
						String pos = " ";
						if (buttonConfig.location == 0)
							pos += getString(R.string.cba_button_bottom_menu);
						else if (buttonConfig.location == 1)
							pos += getString(R.string.cba_button_top_menu);
						else if (buttonConfig.location == 2)
							pos += getString(R.string.cba_button_dialpad);
						testPreference.setSummary(sumState + pos);
					}
				}
				// Create click listener for gesture config screens
				else if (key.startsWith("cga_")) {
					preference.setOnPreferenceClickListener(new ScreenUpdateClickListener(Preferences.this, key));

					PreferenceScreen testPreference = (PreferenceScreen) (preference);
					if (MainActivity.cachedInfo.containsKey(key)) {
						SwipeSettings buttonConfig = (SwipeSettings) MainActivity.cachedInfo.get(key);
						if (buttonConfig.location == 7) {
							testPreference.setTitle(R.string.interface_settings_screen_edge_gestures_title);
							testPreference.setSummary(R.string.interface_settings_screen_edge_gestures_summary);
						} else {
							testPreference.setTitle(R.string.actions_for_gestures);
							String pos = " ";
							if (buttonConfig.location == 0)
								pos += getString(R.string.cga_button_bottom_menu);
							else if (buttonConfig.location == 1)
								pos += getString(R.string.cga_button_top_menu);
							else if (buttonConfig.location == 2)
								pos += getString(R.string.cga_button_dialpad);
							testPreference.setSummary(getString(R.string.actions_for_gestures) + pos);
						}
					}
				} else if (key.startsWith("font_")) {
					// Create click listener for font config screens
					preference.setOnPreferenceClickListener(new ScreenRebuildClickListener(Preferences.this, key));

					PreferenceScreen testPreference = (PreferenceScreen) preference;
					if ((testPreference.getSummary() != null) && (testPreference.getSummary().length() == 1)) {
						int style = (testPreference.getSummary().equals("1") ? 1
						   : (testPreference.getSummary().equals("2") ? 2
						   : (testPreference.getSummary().equals("3") ? 3
						   : (testPreference.getSummary().equals("4") ? 4
						   : (testPreference.getSummary().equals("5") ? 5
						   : (testPreference.getSummary().equals("6") ? 6
						   : (testPreference.getSummary().equals("7") ? 7 : 1)))))));

						if (style < 3)
							testPreference.setSummary(getString(R.string.set_font_and_sizes_for_textview).replace("%s",
							   testPreference.getTitle()));
						else if (style <= 4)
							testPreference.setSummary(getString(R.string.set_margins_and_paddings_for_block).replace(
							   "%s", testPreference.getTitle()));
						else if (style >= 5)
							testPreference.setSummary(getString(R.string.set_parameters_for_block).replace("%s",
							   testPreference.getTitle()));
					}
					initFontScreen(testPreference, key, false);
				} else if (PreferenceGroup.class.isInstance(preference)) {
					setupPreferenceScreens((PreferenceGroup) preference, currentScreen);
				}
			} else if (PreferenceGroup.class.isInstance(preference)) {
				setupPreferenceScreens((PreferenceGroup) preference, currentScreen);
			}
		}
	}

}
