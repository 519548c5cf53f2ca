package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;
import android.widget.Toast;
import features.ApiCheck;
import app.settings.CategoryPreferenceFactory;
import helpers.DialogHelper;
import app.settings.ErrorLogger;
import app.callfilter.web.KeyBuilder;
import app.model.BackgroundSettings;
import model.ColorEntry;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.preference.ui.GradientPickerPreference;
import strings.Builders;
import text.StringUtils;
import widgets.ToastMaker;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	//constants
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	// instance content
	public HashSet<String> disabledPreferenceKeys = new HashSet<String>();
	public Preference lastPreference;

	public boolean changed = false;

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context ctx, Intent intent) {
			updateDatabaseSummary();
		}
	};

	public final void refreshPreference(String key, String pref_key) {
		GradientPickerPreference gradientPref = (GradientPickerPreference) getPreferenceScreen().findPreference(key + pref_key);
		if (gradientPref != null) {
			gradientPref.setMode(gradientPref.prefMode);
		}
	}

	public final void applyBackgroundIcon(Preference p, String key, boolean isPref) {
		boolean isBackground = p instanceof PreferenceScreen;
		BackgroundSettings defaultBackground = myApplication.settings.backgrounds.map.containsKey(key) ? myApplication.settings.backgrounds.map.get(key) : null;
		if (defaultBackground == null) {
			return;
		}
		boolean isPng = defaultBackground.is_png_background;
		if (isPref) {
			if (!isPng) {
				Drawable icon = new ColorDrawable(myApplication.themeHelper.iconColor);
				p.setIcon(icon);
			} else {
				if (!defaultBackground.change_background) {
					Drawable icon = myApplication.themeHelper.tintDrawable(defaultBackground.getDrawable(), myApplication.themeHelper.iconColor);
					p.setIcon(icon);
				} else {
					Drawable icon = defaultBackground.getDrawable();
					p.setIcon(icon);
				}
			}
		} else {
			if (!defaultBackground.change_background) {
				Drawable icon = new ColorDrawable(myApplication.themeHelper.iconColor);
				p.setIcon(icon);
			} else {
				Drawable defaultBackgroundImage = defaultBackground.getDrawable();
				p.setIcon(defaultBackgroundImage);
			}
		}
		if (p.getIcon() != null) {
			p.getIcon().setBounds(0, 0, 72, 72);
		}
		if (isBackground) {
			PreferenceScreen backgroundPrefScr;
			String backgroundsPSSuffix = "";
			// the key part before its second underscore names the backgrounds screen
			int i1 = key.indexOf('_');
			int i2 = key.indexOf('_', i1 + 1);
			if (i2 > 0) {
				backgroundsPSSuffix = Builders.startWith("_").append(key.substring(0, i2)).toString();
			}
			backgroundPrefScr = (PreferenceScreen) getPreferenceScreen().findPreference("custom_backgrounds_settings_screen" + backgroundsPSSuffix);
			if (backgroundPrefScr != null) {
				((BaseAdapter) backgroundPrefScr.getRootAdapter()).notifyDataSetChanged();
			}
		} else {
			PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceScreen().findPreference(key);
			if (preferenceScreen != null) {
				((BaseAdapter) preferenceScreen.getRootAdapter()).notifyDataSetChanged();
			}
		}
	}

	public final void buildBaseColorsScreen(boolean useBackupColors) {
		String lastName1 = "";
		PreferenceScreen tmpBaseColorsScreen1 = null;
		PreferenceScreen bcs = (PreferenceScreen) getPreferenceScreen().findPreference("preference_screen_base_colors_of_theme");
		bcs.removeAll();

		{

			AGCheckboxPreference ocpref = new AGCheckboxPreference(this);
			ocpref.setKey("override_base_colors_of_theme");
			ocpref.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.override_base_colors_of_theme_title);
			ocpref.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.override_base_colors_of_theme_summary);
			ocpref.setDefaultValue(false);
			bcs.addPreference(ocpref);

			AGCategoryPreference bct = new AGCategoryPreference(this);
			bct.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.preference_screen_base_colors_of_theme_title);
			bcs.addPreference(bct);

			lastName1 = "";
			for (int i = 0; i < myApplication.settings.baseColors.size(); i++) {
				final ColorEntry c = myApplication.settings.baseColors.get(i);
				String name2 = c.Name;
				String tmp_key = "";

				if (c.Name.indexOf(':') > 0) {
					tmp_key = c.Name.substring(0, c.Name.indexOf(':'));
					name2 = StringUtils.getPart(c.Name, ':', 2);
					if (name2.length() > 0) {
						name2 = name2.substring(0, 1).toUpperCase() + name2.substring(1);
					}
				}

				if (!lastName1.equals(tmp_key)) {
					int idx = -1;
					if (c.ID.startsWith("clr_theme_color_activity"))
						idx = 0;
					else if (c.ID.startsWith("clr_theme_color_headerfooter"))
						idx = 1;
					else if (c.ID.startsWith("clr_theme_color_listview"))
						idx = 2;
					else if (c.ID.startsWith("clr_theme_color_numpad"))
						idx = 3;
					else if (c.ID.startsWith("clr_theme_color_dialog"))
						idx = 4;
					else if (c.ID.startsWith("clr_theme_color_bottommenu"))
						idx = 5;
					else if (c.ID.startsWith("clr_theme_color_glassdialog"))
						idx = 7;
					else if (c.ID.startsWith("clr_theme_color_visualhints"))
						idx = 8;
					else if (c.ID.startsWith("clr_theme_color_incallui"))
						idx = 9;

					if (idx >= 0) {
						tmpBaseColorsScreen1 = this.getPreferenceManager().createPreferenceScreen(this);
						tmpBaseColorsScreen1.setLayoutResource(ru.lanlaren.acontactnextdonateedition.R.layout.preferencescreen);
						tmpBaseColorsScreen1.setTitle(tmp_key);
						String tmp_key2 = "";
						switch (idx) {
							case 0:
								tmp_key2 = "clr_theme_color_activity";
								break;
							case 1:
								tmp_key2 = "clr_theme_color_headerfooter";
								break;
							case 2:
								tmp_key2 = "clr_theme_color_listview";
								break;
							case 3:
								tmp_key2 = "clr_theme_color_numpad";
								break;
							case 4:
								tmp_key2 = "clr_theme_color_dialog";
								break;
							case 5:
								tmp_key2 = "clr_theme_color_bottommenu";
								break;
							case 7:
								tmp_key2 = "clr_theme_color_glassdialog";
								break;
							case 8:
								tmp_key2 = "clr_theme_color_visualhints";
								break;
							case 9:
								tmp_key2 = "clr_theme_color_incallui";
								break;
						}
						String key1 = KeyBuilder.build(new StringBuilder(), tmp_key2, "_preferencescreen");
						disabledPreferenceKeys.add(key1);
						tmpBaseColorsScreen1.setKey(key1);
						setPreferenceIcon(tmpBaseColorsScreen1, getBackgroundDrawable(idx));
						bcs.addPreference(tmpBaseColorsScreen1);
					}

				}

				ColorPickerPreference pref = null;

				pref = new ColorPickerPreference(this);
				pref.setDefaultValue(c.color);
				pref.setKey(c.ID);
				pref.setTitle(name2);
				pref.setDialogTitle(c.Name);
				pref.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.color_summary);

				pref.setPersistent(true);
				if (tmpBaseColorsScreen1 != null) {
					tmpBaseColorsScreen1.addPreference(pref);
				}

				pref.setDependency("override_base_colors_of_theme");
				lastName1 = tmp_key;
			}

			AGCategoryPreference bct_s = new AGCategoryPreference(this);
			bct_s.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.service_title);
			bcs.addPreference(bct_s);
			PreferenceScreen tmpServiceScreen1 = getPreferenceManager().createPreferenceScreen(this);
			tmpServiceScreen1.setLayoutResource(ru.lanlaren.acontactnextdonateedition.R.layout.preferencescreen);
			tmpServiceScreen1.setKey("service_title_preference_screen_key");
			tmpServiceScreen1.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.service_title);
			tmpServiceScreen1.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.service_summary);
			bcs.addPreference(tmpServiceScreen1);

			{

				Preference qp = new Preference(this);
				qp.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.copy_base_colors_from_current_theme_title);
				qp.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.copy_base_colors_from_current_theme_summary);
				qp.setKey("reset_base_colors_to_current_theme");
				qp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference p) {
						String key1 = p.getKey().substring(0, p.getKey().length() - 23);
						AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
						DialogHelper.setup(
								builder,
								ru.lanlaren.acontactnextdonateedition.R.string.copy_base_colors_from_current_theme_title,
								ru.lanlaren.acontactnextdonateedition.R.string.do_you_want_to_import_base_colors_query,
								false)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										SharedPreferences spref = null;
										if (Preferences.this != null) {
											try {
												spref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
											} catch (Exception e) {
											}
										}
										NullSafeEditor editor = new NullSafeEditor(spref);
										for (int i = 0; i < myApplication.settings.baseColors.size(); i++) {
											final ColorEntry c = myApplication.settings.baseColors.get(i);
											c.color = c.themecolor;
											editor.putInt(c.ID, c.color);
										}
										editor.commit();
										buildBaseColorsScreen(myApplication.settings.overrideBaseColors); 
										MainActivity.callDialogShown = true;
										((ToastMaker) ToastMaker.makeText(Preferences.this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, Toast.LENGTH_SHORT)).toast.show();
										dialog.cancel();
									}
								})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog al1 = builder.create();
						al1.show();
						myApplication.themeHelper.styleDialog(al1, true);
						return true;
					}
				});
				tmpServiceScreen1.addPreference(qp);
				qp.setDependency("override_base_colors_of_theme");
			}

			if (ApiCheck.isSupported()) {
				PreferenceCategory category = CategoryPreferenceFactory.createCategory(this, ru.lanlaren.acontactnextdonateedition.R.string.import_export, tmpServiceScreen1);
				Preference qp;
				qp = new Preference(this);
				qp.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.export_to_XML_file_title);
				qp.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.export_base_colors_to_xml_file_summary);
				qp.setKey("export_base_colors_to_xml_file_2");
				category.addPreference(qp);
				qp = new Preference(this);
				qp.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.import_from_xml_file_title);
				qp.setSummary(ru.lanlaren.acontactnextdonateedition.R.string.import_base_colors_from_xml_file_summary);
				qp.setKey("import_base_colors_from_xml_file_2");
				category.addPreference(qp);
			}

		}
		for (String key : disabledPreferenceKeys) {
			Preference p = findPreference(key);
			if (p != null) {
				p.setEnabled(useBackupColors);
			}
		}
	}

	public final String buildDebugReport(String report) {
		StringBuilder build_report = new StringBuilder(report);
		build_report.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		StringBuilder r2 = new StringBuilder();
		r2.append(LINE_SEPARATOR);
		r2.append(LINE_SEPARATOR);
		try {
			r2.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName).append(LINE_SEPARATOR);
		} catch (Exception ee) {
			ErrorLogger.log(ee, Builders.startWith("Preferences "), 'e', false, "Preferences");
		}
		r2.append(DateFormat.getDateTimeInstance().format(new Date())).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		build_report.append(r2.toString()).append(LINE_SEPARATOR).append(
				"Phone Info:\n"
						+ String.format(
								"BRAND:%s\nDEVICE:%s\n"
										+ "BOARD:%s\nDISPLAY:%s\n"
										+ "MODEL:%s\nPRODUCT:%s\nRELEASE:%s\n",
								Build.BRAND, Build.DEVICE, Build.BOARD,
								Build.DISPLAY, Build.MODEL, Build.PRODUCT,
								Build.VERSION.RELEASE)).append(LINE_SEPARATOR);
		String cp = "CPU Info:\n";
		try {
			String[] args = { "cat", "/proc/cpuinfo" };
			Process process = new ProcessBuilder(args).start();
			InputStream ins = process.getInputStream();
			byte[] bs = new byte[1024];
			int read;
			while ((read = ins.read(bs)) != -1) {
				byte[] bs1 = Arrays.copyOfRange(bs, 0, read);
				cp += new String(bs1);
			}
			ins.close();
		} catch (Exception e) {
			ErrorLogger.log(e, Builders.startWith("Preferences "), 'e', false, "Preferences");
		}
		build_report.append(cp).append(LINE_SEPARATOR);
		return build_report.toString();
	}

	public final void updateCallIcons() {
		setPreferenceIcon(findPreference("highlight_calls_incoming_displayname"), myApplication.settings.incomingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_missed_displayname"), myApplication.settings.missedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_rejected_displayname"), myApplication.settings.rejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_blocked_displayname"), myApplication.settings.blockedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_answer_externally_displayname"), myApplication.settings.answeredExternallyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_displayname"), myApplication.settings.outgoingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_missed_displayname"), myApplication.settings.outgoingMissedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_busy_displayname"), myApplication.settings.outgoingBusyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_cancelled_displayname"), myApplication.settings.outgoingCancelledCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_rejected_displayname"), myApplication.settings.outgoingRejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_voicemail_displayname"), myApplication.settings.voicemailCallHighlight.getIcon());

		// vibration
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_ended"), myApplication.settings.incomingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_missed_call"), myApplication.settings.missedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_rejected"), myApplication.settings.rejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_blocked"), myApplication.settings.blockedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_ended"), myApplication.settings.outgoingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_not_answered"), myApplication.settings.outgoingMissedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_busy"), myApplication.settings.outgoingBusyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_cancelled"), myApplication.settings.outgoingCancelledCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_rejected"), myApplication.settings.outgoingRejectedCallHighlight.getIcon());

		// call state vibration
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_started"), myApplication.settings.ringingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_answered"), myApplication.settings.answeredState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_started"), myApplication.settings.dialingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_alerting"), myApplication.settings.ringingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_answered"), myApplication.settings.answeredState.getStateIcon());
	}

	public NullSafePreferences backupData = null;
	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";

	public final String formatPreferenceString(String key, int default_value, int resourceText) {
		if (backupData == null)
			backupData = new NullSafePreferences(this);
		String t = getString(resourceText);
		SharedPreferences sp = backupData.prefs;
		t = String.format(t, sp != null ? sp.getInt(key, default_value) : default_value);
		return t;
	}

}
