package ru.lanlaren.acontactnext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import app.callfilter.web.StringAppender3;
import app.callfilter.web.StringAppender4;
import concat.StringAppender5;
import app.files.PhoneNumbers;
import app.files.PreferenceHelper;
import app.model.BlockedNumberList;
import app.model.NullSafePreferences;
import app.model.ViewStyle;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.ErrorMessages;
import app.settings.PreferenceAppender;
import app.settings.PreferenceFinder;
import app.settings.StringBuilderAppender;
import strings.TextJoiner;
import text.TextBuilder;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.core.Persister;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String lineSeparator = System.getProperty("line.separator");

    // file name of the exported blocked numbers list
    public static String blockedNumbersBackupFile = "ru.lanlaren.acontactnext_blockednumbers.xml";

    // list position of the preference last located by openPreferenceByKey
    public int selectedIndex = -1;

    public NullSafePreferences backupData = null;

    public String[] gravityRowNames = null;
    // gravity values: top, center vertical, bottom
    public final int[] gravityOptions = new int[]{Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    public PreferenceScreen rootScreen = null;

    public boolean restoreInProgress = false;

    public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
    public String callLogBackupFile = "ru.lanlaren.acontactnext_calllog_backup.xml";
    public String blockedNumbersStoredName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";
    public String formattingRulesBackupFile = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

    /**
     * Enables or disables the background preferences of the view style with the given key prefix,
     * depending on the selected background type and the "normal background" option.
     */
    public void updateBackgroundPreferences(String prefix) {
        ViewStyle viewStyle;
        if (myApplication.defaultTheme.viewStyles.containsKey(prefix)) {
            viewStyle = myApplication.defaultTheme.viewStyles.get(prefix);
        } else {
            viewStyle = null;
        }
        if (viewStyle == null) {
            return;
        }
        CheckBoxPreference changeColorPref = (AGCheckboxPreference) PreferenceFinder.find(prefix, "_change_backgroundcolor", this);
        if (changeColorPref == null) {
            return;
        }
        boolean changeColor = changeColorPref.isChecked();
        CheckBoxPreference normalBgPref = (AGCheckboxPreference) PreferenceFinder.find(prefix, "_normal_bg", this);
        if (normalBgPref == null) {
            return;
        }
        boolean normalBg = normalBgPref.isChecked();
        ListPreference scalingTypePref = (ListPreference) PreferenceFinder.find(prefix, "_scalingtype", this);
        if (scalingTypePref == null) {
            return;
        }
        ListPreference backgroundTypePref = (ListPreference) PreferenceFinder.find(prefix, "_backgroundtype", this);
        if (backgroundTypePref == null) {
            return;
        }
        Preference colorPref = PreferenceFinder.find(prefix, "_backgroundcolor", this);
        Preference gradientPref = PreferenceFinder.find(prefix, "_backgroundgradient", this);
        Preference color2Pref = PreferenceFinder.find(prefix, "_backgroundcolor2", this);
        Preference color3Pref = PreferenceFinder.find(prefix, "_backgroundcolor3", this);
        if (colorPref != null && gradientPref != null && color2Pref != null && color3Pref != null) {
            String backgroundType = backgroundTypePref.getValue();
            if (normalBg) {
                scalingTypePref.setEnabled(viewStyle.is_png_normal_background && !viewStyle.backgroundFlags[0]
                        && viewStyle.change_backgroundcolor);
                backgroundTypePref.setEnabled(false);
                colorPref.setEnabled(false);
                gradientPref.setEnabled(false);
                color2Pref.setEnabled(false);
            } else {
                scalingTypePref.setEnabled(false);
                backgroundTypePref.setEnabled(true);
                colorPref.setEnabled(true);
                if (!backgroundType.equals("0") && changeColor) {
                    if (!backgroundType.equals("1")) {
                        if (backgroundType.equals("2")) {
                            gradientPref.setEnabled(true);
                            color2Pref.setEnabled(true);
                            color3Pref.setEnabled(true);
                        }
                        return;
                    }
                    gradientPref.setEnabled(true);
                    color2Pref.setEnabled(true);
                } else {
                    gradientPref.setEnabled(false);
                    color2Pref.setEnabled(false);
                }
            }
            color3Pref.setEnabled(false);
        }
    }

    /**
     * Notifies the background service that settings changed, passing the missed calls count.
     */
    public final void sendSettingsBroadcast() {
        int numcalls = PreferenceHelper.getInt(this, "missed_calls_count", 0);

        if (numcalls == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent broadcastIntent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT").putExtra("command", "updatesettings").putExtra("counter", numcalls);
                sendBroadcast(broadcastIntent);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Shows only the click-action preferences that apply to the selected top menu mode.
     */
    public final void updateTopMenuPreferences2() {
        final String accat = "category_top_menu_actions_for_clicks";

        ListPreference lp = (AGCPreferenceList) getPreferenceScreen().findPreference("top_menu_mode");

        if (lp == null)
            return;

        int p = Integer.valueOf(lp.getValue());

        if (p == 0) {
            removePreferencesFromCategory(accat, new String[]{"cba_topmenu_leftbutton", "cba_topmenu_middleleftbutton", "cba_topmenu_middlerightbutton", "cba_topmenu_rightbutton", "cba_topmenu_favoritesbutton", "cba_topmenu_historybutton", "cba_topmenu_contactsbutton", "cba_topmenu_dialpadbutton"});
            addMissingScreens("interface_settings_screen_topmenu", accat, new String[]{"cba_topmenu_modeicon", "cba_topmenu_modeheader", "cba_topmenu_filteringbutton", "cba_topmenu_groupingbutton", "cba_topmenu_visiblitybutton", "cba_topmenu_menubutton"});
        } else {
            if (p == 1) {
				removePreferencesFromCategory(accat, new String[]{"cba_topmenu_modeheader", "cba_topmenu_modeicon", "cba_topmenu_filteringbutton", "cba_topmenu_groupingbutton", "cba_topmenu_visiblitybutton", "cba_topmenu_menubutton", "cba_topmenu_leftbutton", "cba_topmenu_middleleftbutton", "cba_topmenu_middlerightbutton", "cba_topmenu_rightbutton"});
				addMissingScreens("interface_settings_screen_topmenu", accat, new String[]{"cba_topmenu_favoritesbutton", "cba_topmenu_historybutton", "cba_topmenu_contactsbutton", "cba_topmenu_dialpadbutton"});
            } else {
				removePreferencesFromCategory(accat, new String[]{"cba_topmenu_modeheader", "cba_topmenu_modeicon", "cba_topmenu_filteringbutton", "cba_topmenu_groupingbutton", "cba_topmenu_visiblitybutton", "cba_topmenu_menubutton", "cba_topmenu_favoritesbutton", "cba_topmenu_historybutton", "cba_topmenu_contactsbutton", "cba_topmenu_dialpadbutton"});
				addMissingScreens("interface_settings_screen_topmenu", accat, new String[]{"cba_topmenu_leftbutton", "cba_topmenu_middleleftbutton", "cba_topmenu_middlerightbutton", "cba_topmenu_rightbutton"});
            }
        }
    }

    public final void restartApp() {
		PreferenceHelper.putBoolean(this, "force_reload_databases_on_startup", true);
		PreferenceHelper.putLong(this, "last_restart_time", System.currentTimeMillis());

		if (android.os.Build.VERSION.SDK_INT > 28) {
			PreferenceHelper.putBoolean(this, "need_restart_on_android_q", true);
		}

		MainActivity.callInProgress = false;
		MainActivity.callDialogShown = false;

		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);

		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendIntent);
		finish();

        //	kill only our app process
		android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
    }

    /**
     * Recursively delete files and directories; errors are ignored.
     */
    public void deleteRecursively(File f) {
		try {
			if (f.isDirectory()) {
				for (File child : f.listFiles()) {
					deleteRecursively(child);
				}
			}
			f.delete();
		} catch (Exception e) {}
    }

	/**
	 * Opens the screen that holds the preference with the given key, searching sub-screens recursively.
	 * Stores the list position of the found preference in selectedIndex.
	 */
	public final boolean openPreferenceByKey(String akey, PreferenceScreen aPreferenceScreen, PreferenceScreen aRootPreferenceScreen, int aRootListItem, PreferenceScreen aLastRootPreferenceScreen, int aLastRootListItem) {
        if (aPreferenceScreen == null)
            aPreferenceScreen = this.getPreferenceScreen();

        Adapter adapter = aPreferenceScreen.getRootAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            String k = ((Preference)adapter.getItem(i)).getKey();
            Class cls = adapter.getItem(i).getClass();

            if (k != null && k.equals(akey)) {
                if (cls.equals(PreferenceScreen.class)) {
                    if (((Preference)adapter.getItem(i)).isEnabled()) {
                        aPreferenceScreen.onItemClick(null, null, i, 0);
                        return true;
                    } else if (aRootPreferenceScreen == null)
                        return true;

                    selectedIndex = i;
                } else {
                    selectedIndex = i;

                    if (aRootPreferenceScreen == null)
                        return true;

                    if (!aPreferenceScreen.isEnabled()) {
                        if (aLastRootPreferenceScreen != null) {
                            selectedIndex = aRootListItem;
                            aLastRootPreferenceScreen.onItemClick(null, null, aLastRootListItem, 0);
                        }
                        return true;
                    }
                }

                aRootPreferenceScreen.onItemClick(null, null, aRootListItem, 0);
                return true;
            }

            if (cls.equals(PreferenceScreen.class) && openPreferenceByKey(akey, (PreferenceScreen)adapter.getItem(i), aPreferenceScreen, i, aRootPreferenceScreen, aRootListItem))
                return true;
        }

        return false;
    }

	// enable or disable the preferences specified in the prefs string array
	public final void setPreferencesEnabled(String[] prefs, boolean enabled) {
		Preference p;

		for (int i=0; i < prefs.length; i++) {
			p = getPreferenceScreen().findPreference(prefs[i]);
			if (p != null) {
				p.setEnabled(enabled);
			}
		}
	}

	public final void openPreference(String akey) {
		openPreferenceByKey(akey, null, null, 0, null, 0);
	}

	public final PreferenceScreen getParentScreen(Preference aPref) {
		return findContainingScreen(getPreferenceScreen(), aPref, getPreferenceScreen());
	}

    public String[] readLinesFromRaw(Context context, String aResourceName) {
        List<String> lines = new ArrayList<String>();
        boolean lastLineEmpty = true;
        BufferedReader reader = null;
        int resid = context.getResources().getIdentifier(aResourceName, "raw", context.getPackageName());
        InputStream instream = context.getResources().openRawResource(resid);

        try {
            reader = new BufferedReader(new InputStreamReader(instream));
            String line;

            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
                lastLineEmpty = false;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.startWith("Preferences "), 'e', false, "Preferences");
            lastLineEmpty = true;
        }

        if (!lastLineEmpty) {
            return lines.toArray(new String[lines.size()]);
        } else {
            return new String[0];
        }
    }

    public final PreferenceScreen findContainingScreen(PreferenceGroup list, final Preference pref, PreferenceScreen lastSreen) {
        for (int i = 0; i < list.getPreferenceCount(); i++) {
            Preference child = list.getPreference(i);

            if (child == pref) {
                if (PreferenceScreen.class.isInstance(list)) {
                    return (PreferenceScreen)list;
                } else {
                    return lastSreen;
                }
            }

            if (PreferenceGroup.class.isInstance(child)) {
                PreferenceScreen res = findContainingScreen((PreferenceGroup)child, pref, PreferenceScreen.class.isInstance(child) ? (PreferenceScreen)child : lastSreen);

                if (res != null)
                    return res;
            }
        }

        return null;
    }

	public final void removePreferenceFromCategory(String cat, String pref) {
		PreferenceCategory category = (AGCategoryPreference) getPreferenceScreen().findPreference(cat);
		Preference preference = findPreference(pref);

		if (preference != null && category != null)
			category.removePreference(preference);
	}

    public final String findKeyPath(String aKeyPath, String akey, PreferenceScreen aPreferenceScreen, PreferenceScreen aRootPreferenceScreen, int aRootListItem, PreferenceScreen aLastRootPreferenceScreen) {
        if (aPreferenceScreen == null)
            aPreferenceScreen = this.getPreferenceScreen();

        Adapter adapter = aPreferenceScreen.getRootAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            String k = ((Preference)adapter.getItem(i)).getKey();
            Class cls = adapter.getItem(i).getClass();

            if (k != null && k.equals(akey)) {
                if (cls.equals(PreferenceScreen.class)) {
                    if (((Preference)adapter.getItem(i)).isEnabled()) {
                        //opened subscreen
                        return TextJoiner.startWith(aKeyPath, "|").append(String.valueOf(i)).toString();
                    } else if (aRootPreferenceScreen == null)
                        return aKeyPath;

                    return TextJoiner.startWith(aKeyPath, "-").append(String.valueOf(i)).toString();
                }

                int ii = i;

                if (aRootPreferenceScreen != null && !aPreferenceScreen.isEnabled() && aLastRootPreferenceScreen != null)
                    ii = aRootListItem;

                return TextJoiner.startWith(aKeyPath, "-").append(String.valueOf(ii)).toString();
            }

            if (cls.equals(PreferenceScreen.class)) {
                k = findKeyPath(ErrorMessages.appendIndex(i, TextJoiner.startWith(aKeyPath, "|")), akey, (PreferenceScreen)adapter.getItem(i), aPreferenceScreen, i, aRootPreferenceScreen);

                if (k.length() > 0)
                    return k;
            }
        }

        return "";
    }

    public final void removePreferenceFromScreen(String aScreen, String pref) {
        PreferenceScreen category;

        if (aScreen.length() > 0) {
            category = (PreferenceScreen)getPreferenceScreen().findPreference(aScreen);
        } else {
            category = getPreferenceScreen();
        }

        Preference preference = findPreference(pref);

        if (preference != null && category != null)
            category.removePreference(preference);
    }

	public ListView findListView(View view) {
		ListView lv = null;

		if (view != null) {
			if (view instanceof ListView)
				lv = (ListView)view;
			else if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)view;

				for (int i = 0; i < vg.getChildCount(); i++) {
					lv = findListView(vg.getChildAt(i));
					if (lv != null)
						break;
				}
			}
		}

		return lv;
	}

    public void removeAllPreferences(PreferenceGroup category) {
        category.getPreferenceCount();

        while (category.getPreferenceCount() > 0) {
            Preference prf = category.getPreference(0);
            if (PreferenceGroup.class.isInstance(prf)) {
                removeAllPreferences((PreferenceGroup)prf);
            }
            category.removePreference(prf);
        }
    }

    public final void removePreferenceTree(String aParentKey, String me) {
        Preference preference = getPreferenceScreen().findPreference(me);

        if (preference == null)
            return;

        if (PreferenceGroup.class.isInstance(preference)) {
            removeAllPreferences((PreferenceGroup)preference);
        }

        Preference parent = getPreferenceScreen().findPreference(aParentKey);

        if (parent != null && PreferenceGroup.class.isInstance(parent)) {
            ((PreferenceGroup)parent).removePreference(preference);
        }
    }

    public final void removePreferencesFromCategory(String cat, String[] pref) {
        PreferenceCategory category = (AGCategoryPreference) getPreferenceScreen().findPreference(cat);
        if (category == null)
            return;

        Preference preference;

        for (String p : pref) {
            preference = getPreferenceScreen().findPreference(p);
            if (preference != null)
                category.removePreference(preference);
        }
    }

	public final int getMessageResourceForCode(int resultCode) {
		if (resultCode == 1005 || resultCode == 1000 || resultCode == 1007 || resultCode == 1008)
			return ru.lanlaren.acontactnextdonateedition.R.string.no_contact;

		if (resultCode >= 1000 && resultCode < 2000)
			return ru.lanlaren.acontactnextdonateedition.R.string.no_list_item;

		return ru.lanlaren.acontactnextdonateedition.R.string.if_the_phone_number_is_not_entered_selected;
	}

    public final Drawable getBackgroundDrawable(int index) {
        switch (index) {
            case 0:
                return myApplication.defaultTheme.slotIcon0;

            case 1:
                return myApplication.defaultTheme.slotIcon1;

            case 2:
                return myApplication.defaultTheme.slotIcon2;

            case 3:
                return myApplication.defaultTheme.slotIcon3;

            case 4:
                return myApplication.defaultTheme.slotIcon4;

            case 5:
                return myApplication.defaultTheme.slotIcon5;

            case 6:
                return myApplication.defaultTheme.slotIcon6;

            case 7:
                return myApplication.defaultTheme.slotIcon7;

            case 8:
                return myApplication.defaultTheme.slotIcon8;

            case 9:
                return myApplication.defaultTheme.slotIcon9;

            case 10:
                return myApplication.defaultTheme.slotIcon10;
        }

        return null;
    }

	public boolean importBlockedNumbers2(String importFile) {
		if (importFile.length() == 0) {
			StringBuilder sb = new StringBuilder();
			StringBuilderAppender.append(sb, "/");
			importFile = sb.append(blockedNumbersStoredName).toString();
		}

		File f = new File(importFile);
		boolean success = false;

		if (f.exists()) {
            Persister persister = new Persister();

			try {
				BlockedNumberList blockedNumberList = persister.read(BlockedNumberList.class, f);
				blockedNumberList.buildIndex();
				success = exportBlockedNumbers(blockedNumberList);
			}
			catch (Exception ex) {
				ErrorLogger.log(ex, TextBuilder.startWith("Preferences "), 'e', false, "Preferences");
			}
		}

		return success;
    }

    public final String getTypeName(int aType) {
        switch (aType) {
            case Cursor.FIELD_TYPE_NULL:
                return "null";

            case Cursor.FIELD_TYPE_INTEGER:
                return "integer";

            case Cursor.FIELD_TYPE_FLOAT:
                return "float";

            case Cursor.FIELD_TYPE_STRING:
                return "string";

            case Cursor.FIELD_TYPE_BLOB:
                return "blob";

            default:
                return String.valueOf(aType);
        }
    }

	public boolean exportBlockedNumbers(BlockedNumberList blockedNumberList) {
		Persister persister = new Persister();
		boolean success = false;

		File f = new File(ContactUtils.getStorageFilePath(this, blockedNumbersBackupFile));

		try {
			persister.write(blockedNumberList, f);
			success = true;
		}
		catch (Exception ex) {
			ErrorLogger.log(ex, TextBuilder.startWith("Preferences "), 'e', false, "Preferences");
		}

		PhoneNumbers.refresh(this);

        return success;
    }

    public final void collectPreferenceKeys(PreferenceGroup category, List<String> keys) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            Preference prf = category.getPreference(i);
            boolean isScreen = prf instanceof PreferenceScreen;

            if (PreferenceGroup.class.isInstance(prf)) {
                if (isScreen) {
                    handleCustomScreen((PreferenceScreen)prf);
                }
                collectPreferenceKeys((PreferenceGroup)prf, keys);
            } else if (prf.hasKey()) {
                keys.add(prf.getKey());
            }
        }
    }

	public void sendEmail(String email, String subject, String subsection, String message) {
		Uri uri = Uri.parse("mailto:" + email);

		message = StringAppender3.appendThree(new StringBuilder().append(buildDebugReport(subsection)), lineSeparator, lineSeparator, message);

		Intent i = new Intent(Intent.ACTION_SENDTO, uri);

		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
		startExternalActivity(i);
    }

	public final PreferenceGroup getParentGroup(Preference preference) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			return preference.getParent();
		else
			return findParentGroup(this.getPreferenceScreen(), preference);
	}

	public final PreferenceGroup findParentGroup(PreferenceGroup list, final Preference pref) {
		for (int i=0; i < list.getPreferenceCount(); i++) {
			Preference prf = list.getPreference(i);

			if (prf == pref)
				return list;

			if (PreferenceGroup.class.isInstance(prf)) {
				PreferenceGroup res = findParentGroup((PreferenceGroup)prf, pref);
				if (res != null)
					return res;
			}
		}

		return null;
	}

	/**
	 * Find the path to a preference specified by akey
	 * from the preferencegroup aprefgroup
	 * */
	public final String findPathToKey(String akey, PreferenceGroup aprefgroup, String aparentpath, String achildpath) {
		Preference prf;
		String path;
		String childPath;
		String t;
		StringBuilder sb;

		for (int i=0; i < aprefgroup.getPreferenceCount(); i++) {
			prf = aprefgroup.getPreference(i);
			childPath = "";
			t = prf.getTitle() != null ? prf.getTitle().toString() : "";

			if (prf.hasKey() && akey.equals(prf.getKey()))
				return StringAppender5.appendFive(aparentpath, " -> ", "\"", t, "\"").append(achildpath.length() > 0 ? achildpath : "").toString();

			if (prf instanceof PreferenceScreen) {
				sb = TextBuilder.startWith(aparentpath);
				StringAppender4.appendFour(sb, aparentpath.length() > 0 ? " -> " : "", "\"", t, "\"");
				path = sb.append(achildpath.length() > 0 ? achildpath : "").toString();
			} else {
				// categories are not part of the path; they are named after the found preference
				if (prf instanceof PreferenceCategory) {
					sb = TextBuilder.startWith(" (");
					PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.subsection, sb, " \"", t);
					childPath = sb.append("\")").toString();
				}
				path = aparentpath;
			}

			if (PreferenceGroup.class.isInstance(prf)) {
				t = findPathToKey(akey, (PreferenceGroup)prf, path, childPath);
				if (t.length() > 0)
					return t;
			}
		}

		return "";
	}

}
