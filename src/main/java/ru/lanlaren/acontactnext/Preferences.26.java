package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import app.settings.ContactUtils;
import app.settings.StringBuilderAppender;
import app.settings.CheckboxSetup;
import app.settings.ErrorLogger;
import settings.DialogHelper;
import app.settings.FileUtils;
import app.cis.CisDescription;
import components.SettingsEditor;
import components.SettingsList;
import components.SettingsPanel;
import app.model.BlockedNumberList;
import model.DialRule;
import app.model.NullSafePreferences;
import app.model.SwipeSettings;
import app.model.ViewStyle;
import text.TextBuilder;
import toast.ToastMaker;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static String blockedNumbersBackupFile = "ru.lanlaren.acontactnext_blockednumbers.xml";
	public CharSequence[] listEntries;
	public Preference lastPreference;
	public SettingsPanel settingsPanel;
	public SettingsEditor settingsEditor;
	public SettingsList settingsList;
	public DBService dbService;
	public int currentPosition;
	public int currentTop;
	public boolean changed = false;
	public boolean serviceBound = false;

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    updateDatabaseSummary();
		}
	};

	public List<DialRule> dialRules = null;
	public int pendingIndex = -1;
	public boolean pendingScroll = false;
	public PreferenceScreen rootScreen = null;
	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
	public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
	public String blockedNumbersStoredName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";

	public final void addFileToZip(ZipOutputStream zos, String icon) throws IOException  {
		String picType = ContactUtils.getPictureExtension(icon);
		if (picType != null) {
			File file = new File(ContactUtils.getDataDir() + "/" + icon + picType);
			if (file.exists()) {
				byte[] buffer = new byte[1024];
				FileInputStream fis = new FileInputStream(file);
				zos.putNextEntry(new ZipEntry(file.getName()));
				int length;
				while ((length = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, length);
				}
				zos.closeEntry();
				fis.close();
			}
		}
	}

	// checks whether the action code is allowed
	public final boolean isValidActionCode(int actionCode, boolean donateEdition) {
		return ((actionCode >= 43 && actionCode < 56 && actionCode != 52)
			|| (actionCode >= 1000 && actionCode < 2000 && donateEdition)
			|| (actionCode == 1005)
			|| (actionCode == 1000)
			|| (actionCode == 1007)
			|| (actionCode == 1008));
	}

	public final void updateFontIcon(Preference pref, String preferenceKey, boolean rebuild) {
		ViewStyle vs = myApplication.defaultTheme.viewStyles.containsKey(preferenceKey) ? myApplication.defaultTheme.viewStyles.get(preferenceKey) : null;
        if (vs == null)
            return;
		if (vs.type!=5)
			return;
		if (pref==null)
			pref = getPreferenceScreen().findPreference(preferenceKey + "_font_typeface");
		if (pref == null)
			return;
		Drawable drawable = null;
		switch (vs.font_typeface) {
		case 0:
			drawable = myApplication.defaultTheme.typefaceDefaultIcon;
			break;
		case 1:
			drawable = myApplication.defaultTheme.typefaceSansIcon;
			break;
		case 2:
			drawable = myApplication.defaultTheme.typefaceSerifIcon;
			break;
		case 3:
			drawable = myApplication.defaultTheme.typefaceMonospaceIcon;
			break;
		case 4:
			drawable = myApplication.defaultTheme.typefaceCustomIcon;
			break;
		default:
			break;
		}
		if (drawable != null) {
			pref.setIcon(drawable);
			if (rebuild) {
				PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference(preferenceKey);
				if (screen != null)
					((BaseAdapter)screen.getRootAdapter()).notifyDataSetChanged();
			}
		}
	}

	public final void addMissingScreens(String fromPrefGroup, String toPrefGroup, String newScreens[]) {
		// find root screen
		PreferenceScreen appearanceScreen = (PreferenceScreen)getPreferenceScreen().findPreference(fromPrefGroup);
		if (appearanceScreen == null)
			return;

		// find preference category
		AGCategoryPreference button_custom_category = (AGCategoryPreference)getPreferenceScreen().findPreference(toPrefGroup);
		if (button_custom_category == null)
			return;

		// add new elements
		for (String id:newScreens) {
			// already added?
			Preference existingPref = getPreferenceScreen().findPreference(id);
			if (existingPref != null)
				continue;
			// add button
			PreferenceScreen cbaButton = getPreferenceManager().createPreferenceScreen(this);
			cbaButton.setLayoutResource(R.layout.preferencescreen);
			cbaButton.setKey(id);
			button_custom_category.addPreference(cbaButton);
			// add items to the button
			if (id.startsWith("cba_"))
				populateButtonScreen(appearanceScreen, cbaButton, id);
		}
	}

	public final boolean isBatteryOptimizationDisabled() {
		final PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		if (powerManager != null)
			return powerManager.isIgnoringBatteryOptimizations(getPackageName());
		return false;
	}

	public final void buildGestureScreen(PreferenceScreen screen, String screenKey) {
		if (MainActivity.cachedInfo.containsKey(screenKey)) {
			SwipeSettings gestureInfo = MainActivity.cachedInfo.get(screenKey);
			if (gestureInfo.position==7) {
				screen.setTitle(R.string.interface_settings_screen_edge_gestures_title);
				screen.setSummary(R.string.interface_settings_screen_edge_gestures_summary);
			} else
			{
				screen.setTitle(R.string.actions_for_gestures);
				String actionName = "";
				if (gestureInfo.position==0)
					actionName = getString(R.string.cga_button_bottom_menu);
				if (gestureInfo.position==2)
					actionName = getString(R.string.cga_button_dialpad);
				if (gestureInfo.position==1)
					actionName = getString(R.string.cga_button_top_menu);
				screen.setSummary(getString(R.string.actions_for_gestures)
						+ " " + actionName);
			}

			Preference pref;

			AGCategoryPreference button_pref_category;

			button_pref_category = new AGCategoryPreference(this);
			button_pref_category.setTitle(R.string.basic_settings);
			screen.addPreference(button_pref_category);

			final AGCheckboxPreference differentActions_pref = new AGCheckboxPreference(this);
			CheckboxSetup.setupCheckboxPreference(screenKey, "_different_actions", differentActions_pref, R.string.different_actions, R.string.configure_different_actions);
			differentActions_pref.setDefaultValue(gestureInfo.differentActions);
			differentActions_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, Object o) {
					boolean differentActions = (Boolean)o;
					final String key = preference.getKey();
					final String rootkey = key.substring(0, key.length()-18);
					if (differentActions) {
						final SwipeSettings item = MainActivity.cachedInfo.get(rootkey);
						NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
						item.copy(prefs);
						item.differentActions = true;
						item.savePreferences(new NullSafePreferences(Preferences.this));
						// rebuild screen
						refreshScreen(Preferences.this, rootkey);
					} else {
						// ask the user what to do with the existing screen values
						AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
						DialogHelper.configure(builder, R.string.different_actions, R.string.do_you_want_to_set_same_actions, false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								final SwipeSettings item = MainActivity.cachedInfo.get(rootkey);
								NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
								item.copy(prefs);
								item.differentActions = false;
								item.propagateFrom(2);

								item.savePreferences(new NullSafePreferences(Preferences.this));
								// rebuild screen
								refreshScreen(Preferences.this, rootkey);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// restore settings
								final SwipeSettings item = (SwipeSettings) MainActivity.cachedInfo.get(rootkey);
								NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
								item.copy(prefs);
								item.differentActions = true;
								item.savePreferences(new NullSafePreferences(Preferences.this));
								// rebuild screen
								refreshScreen(Preferences.this, rootkey);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						myApplication.currentTheme.styleDialog(alert, true);
					}
					return false;
				}
			});
			screen.addPreference(differentActions_pref);

			int order = 0;

			for (int swipeActionMode = 2; swipeActionMode >= 0; --swipeActionMode)
			{
				// without different actions only the first mode is shown
				if (swipeActionMode == 1 && !gestureInfo.differentActions)
					break;
				button_pref_category = new AGCategoryPreference(this);
				int modeName = 0;
				if (gestureInfo.differentActions)
				{
					if (swipeActionMode == 2)
						modeName = R.string.actions_in_mode_of_contacts;
					else if (swipeActionMode == 1)
						modeName = R.string.actions_in_mode_of_history;
					else if (swipeActionMode == 0)
						modeName = R.string.actions_in_mode_of_favorites;
				} else
				{
					modeName = R.string.actions_for_all_view_modes;
				}
				if (modeName != 0)
					button_pref_category.setTitle(modeName);
				screen.addPreference(button_pref_category);

				addActionListPreference(gestureInfo.position, screen, button_pref_category, screenKey, "_onswipeleft_", swipeActionMode, R.string.swipe_left,
							gestureInfo.onSwipeLeft[swipeActionMode],
							gestureInfo.onSwipeLeftNotAvailable[swipeActionMode],
							"", order, true, true);
				order += 2;
				addActionListPreference(gestureInfo.position, screen, button_pref_category, screenKey, "_onswiperight_", swipeActionMode, R.string.swipe_right,
							gestureInfo.onSwipeRight[swipeActionMode],
							gestureInfo.onSwipeRightNotAvailable[swipeActionMode],
							"", order, true, true);
				order += 2;

				if (gestureInfo.position!=5) {
					addActionListPreference(gestureInfo.position, screen, button_pref_category, screenKey, "_onswipeup_", swipeActionMode, R.string.swipe_up,
							gestureInfo.onSwipeUp[swipeActionMode],
							gestureInfo.onSwipeUpNotAvailable[swipeActionMode],
							"", order, true, true);
					order += 2;
					if (gestureInfo.position!=7) {
						addActionListPreference(gestureInfo.position, screen, button_pref_category, screenKey, "_onswipedown_", swipeActionMode, R.string.swipe_down,
								gestureInfo.onSwipeDown[swipeActionMode],
								gestureInfo.onSwipeDownNotAvailable[swipeActionMode],
								"", order, true, true);
						order += 2;
					}
				}
			}

			button_pref_category = new AGCategoryPreference(this);
			button_pref_category.setTitle(R.string.pref_title_restore_settings);
			screen.addPreference(button_pref_category);

			pref = new Preference(this);
			pref.setTitle(R.string.restore_default_values_title);
			pref.setKey(screenKey+"_restore_default_values");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final String key = preference.getKey();
					final String rootkey = key.substring(0, key.length()-23);
					AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
					builder.setTitle(R.string.pref_title_restore_settings)
					.setMessage(getResources().getString(R.string.restore_default_values_title) + "?")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// reset the item to its default values
							final SwipeSettings item = (SwipeSettings)MainActivity.cachedInfo.get(rootkey);
							final SwipeSettings copy = item.defaults;
							item.keyPrefix = copy.keyPrefix;
							item.differentActions = copy.differentActions;

							for (int idx=0;idx<3; ++idx) {
								item.onSwipeLeft[idx] = item.defaults.onSwipeLeft[idx];
								item.onSwipeRight[idx] = item.defaults.onSwipeRight[idx];
								item.onSwipeUp[idx] = item.defaults.onSwipeUp[idx];
								item.onSwipeDown[idx] = item.defaults.onSwipeDown[idx];
								item.onSwipeLeftNotAvailable[idx] = item.defaults.onSwipeLeftNotAvailable[idx];
								item.onSwipeRightNotAvailable[idx] = item.defaults.onSwipeRightNotAvailable[idx];
								item.onSwipeUpNotAvailable[idx] = item.defaults.onSwipeUpNotAvailable[idx];
								item.onSwipeDownNotAvailable[idx] = item.defaults.onSwipeDownNotAvailable[idx];
							}

							NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
							item.savePreferences(prefs);
							// rebuild screen
							refreshScreen(Preferences.this, rootkey);
							((ToastMaker) ToastMaker.makeText(Preferences.this, R.string.restore_completed, 0)).toast.show();
							dialog.cancel();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					myApplication.currentTheme.styleDialog(alert, true);
					return true;
				}
			});
			screen.addPreference(pref);
		}
	}

	public final void writeZipEntry(ZipOutputStream zos, String entryName, String content) throws IOException
	{
		zos.putNextEntry(new ZipEntry(entryName));
		byte[] data = content.getBytes();
		zos.write(data, 0, data.length);
		zos.closeEntry();
	}

	public final int findPreferenceIndex(String name) {
		final int defervalue = -1;
		if (rootScreen == null)
			return defervalue;
		Adapter rootListAdapter = rootScreen.getRootAdapter();
		for (int idx=0; idx<rootListAdapter.getCount();++idx) {
			String itemId = ((Preference)rootListAdapter.getItem(idx)).getKey();
			if (itemId != null && itemId.equals(name))
				return idx;
		}
		return defervalue;
	}

	public final void updateBatteryOptimizationPref()
	{
		// setup battery optimization
		AGCheckboxPreference batteryOptimization_pref = (AGCheckboxPreference)getPreferenceScreen().findPreference("battery_optimization");
		if (batteryOptimization_pref != null)
			batteryOptimization_pref.setChecked(isBatteryOptimizationDisabled());
	}

	public final void updateOciPreferences() {
		boolean enabled = CisDescription.isServiceAllowed(this);
		Preference pref;
		pref = getPreferenceScreen().findPreference("oci_check_update_db");
		if (pref!=null)
			pref.setEnabled(enabled);
		pref = getPreferenceScreen().findPreference("oci_reset_db");
		if (pref!=null)
			pref.setEnabled(enabled);
		pref = getPreferenceScreen().findPreference("oci_db_version");
		if (pref!=null)
			pref.setEnabled(enabled);
		pref = getPreferenceScreen().findPreference("oci_update_db");
		if (pref!=null)
			pref.setEnabled(enabled);
		pref = getPreferenceScreen().findPreference("oci_update_over_wifi_only");
		if (pref!=null)
			pref.setEnabled(enabled);
		pref = getPreferenceScreen().findPreference("oci_block_by_rating");
		if (pref!=null)
			pref.setEnabled(enabled);
		updateDatabaseSummary();
	}

	public BlockedNumberList loadBlockedNumbers() {
		BlockedNumberList numbers = new BlockedNumberList();
		File fpl = new File(ContactUtils.getStorageFilePath(this, blockedNumbersBackupFile));
		if (fpl.exists()) {
			Serializer serializer = new Persister();
			try {
				numbers = serializer.read(BlockedNumberList.class, fpl);
				numbers.buildIndex();
			} catch (Exception e) {
				ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
			}
		}
		return numbers;
	}

	public final void setupLauncherIconPref(final String item, String pref) {
		final AGCheckboxPreference aliasActivity_pref = (AGCheckboxPreference)getPreferenceManager().findPreference(pref);
		final PackageManager packageManager = getPackageManager();
		// determine active state for the component
		final ComponentName cn = new ComponentName("ru.lanlaren.acontactnextdonateedition", item);
		final int state = packageManager.getComponentEnabledSetting(cn);
		boolean enabled = (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
		aliasActivity_pref.setChecked(enabled);

		aliasActivity_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// enable or disable the launcher component
				if (newValue instanceof Boolean) {
					try {
						int state_act = packageManager.getComponentEnabledSetting(cn);
						boolean enabled_old = (state_act == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								|| state_act == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
						boolean enabled_new = ((Boolean) newValue).booleanValue();
						if (enabled_old != enabled_new) {
							if (enabled_new)
								packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
							else
								packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

							// show informational message
							ToastMaker.create(Preferences.this, Html.fromHtml("<h1>"+getString(R.string.visible_launcher_icon_important_notice_title)+"</h1>"
									+ getString(R.string.visible_launcher_icon_important_notice_summary)), 1).toast.show();
						}
					} catch (Exception e) {
						ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
					}
				}
				return true;
			}
		});

	}

	public boolean exportBlockedNumbers(String fileName) {
		BlockedNumberList numbers = loadBlockedNumbers();

		Serializer serializer = new Persister();

		if (fileName.length() == 0) {
			StringBuilder sb = new StringBuilder();
			StringBuilderAppender.appendWithDeviceInfo(sb, "/");
			sb.append(blockedNumbersStoredName);
			fileName = sb.toString();
		}
		File fpl = new File(fileName);
		boolean success = false;
		try {
			// persist the blocked numbers list
			serializer.write(numbers, fpl);
			success = true;
		} catch (Exception e) {
			ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
		}
		return success;
	}

	public final void updateRestoreSummary() {
		String path = FileUtils.buildPath(new StringBuilder(), "/settings_backup", ".acn.settings.zip");
		File file = new File(path);
		if (!file.exists()) {
			file = new File(FileUtils.buildPath(new StringBuilder(), "/", "ru.lanlaren.acontactnext_preferences.xml"));
		}
		if (file.exists())
		{
			Date lastModified = new Date(file.lastModified());
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			String lastModifiedStr = dateFormat.format(lastModified);
			if (lastModifiedStr.length()>0) {
				lastPreference.setEnabled(true);
				lastPreference.setSummary(getResources().getString(R.string.pref_summury_restore_settings) + " (" + lastModifiedStr + ")");
				return;
			}
		}
		lastPreference.setEnabled(false);
	}

	public final void setPreferenceIconByKey(String key, Drawable drawable) {
		setPreferenceIcon(findPreference(key), drawable);
	}

	public class ChangeLogTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] urls) {
			return ((String[]) urls)[0];
		}

		@Override
		public void onPostExecute(Object result) {
			String text = (String) result;
			if (text.length() > 0) {
				Preferences.this.runOnUiThread(new PreferencesWhatsNewRunnable(this, text));
			}
		}
	}
}
