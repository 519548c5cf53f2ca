package ru.lanlaren.acontactnext;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import app.files.PreferenceHelper;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import app.model.NullSafePreferences;
import app.settings.ErrorLogger;
import app.callfilter.web.PhoneNumberUtils2;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.xmlpull.v1.XmlSerializer;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	// !!! КОНСТАНТЫ !!!

	public static final String lineSeparator = System.getProperty("line.separator");
	
	
	// !!! ПОЛЯ !!!
	
	public NullSafePreferences backupData = null;

	public int dialogSlotCount;
	public int fourthCount;
	public int categoriesNumber;
	
	// !!! МЕТОДЫ !!!

	public final int flattenPreferenceTree(List<String> out, PreferenceGroup group, String parentNumbering, int index, int depth, HashSet<Integer> keys) {
		for (int idx = 0, idxCount = group.getPreferenceCount(); idx < idxCount; idx++) {
			index++;
			Preference p = group.getPreference(idx);
			String title = "";
			String label = "";
			if (p.getTitle() != null) title = p.getTitle().toString();
			if (p.getSummary() != null) label = p.getSummary().toString().replace('\n', ' ') + " ";

			String type = "";
			if (p.hasKey()) {
				int code = PhoneNumberUtils2.computeHash(p.getKey());
				if (keys.contains(code)) {
					label = label + "[!!! HashCodeExists] ";
				}
				keys.add(code);
				label += "(key=" + p.getKey() + ")[code=" + String.format("0x%08X", code) + "]";
			}

			boolean isScreen = false;
			boolean isCategory = false;
			if (p instanceof PreferenceScreen) {
				isScreen = true;
				type = "Screen";
				title = "> " + title;
				if (p.hasKey()) {
					String key = p.getKey();
					if (key.startsWith("font_")) type = "Font";
					else if (key.startsWith("cbs_")) type = "Background";
					else if (key.startsWith("cba_")) type = "Action";
				}
			} else if (p instanceof AGCategoryPreference) {
				isCategory = true;
				title = "--- " + title + " ---";
				type = "Category";
			} else {
				type = p.getClass().getSimpleName();
			}

			StringBuilder s = new StringBuilder();
			s.append(parentNumbering).append(index).append(". ");
			for (int i = 0; i < depth; i++) {
				s.append("    ");
			}
			s.append(title);
			if (type.length() > 0) s.append("(*").append(type).append("*)");
			if (label.length() > 0) s.append("/*").append(label).append("*/");
			out.add(s.toString());

			if (PreferenceGroup.class.isInstance(p)) {
				if (isScreen) handleCustomScreen((PreferenceScreen)p);
				// categories continue the parent's numbering, other groups number their children anew
				int childIndex = flattenPreferenceTree(out, (PreferenceGroup)p, new StringBuilder(parentNumbering).append(isCategory ? "" : index + ".").toString(), isCategory ? index : 0, isCategory ? depth : depth + 1, keys);
				if (isCategory) index = childIndex;
			}
		}
		return index;
	}

    public final void writeTitledPreferencesXml(PreferenceGroup group, XmlSerializer s) {
    	for (int idx = 0, idxCount = group.getPreferenceCount(); idx < idxCount; idx++) {
    		Preference p = group.getPreference(idx);
    		String typeNode = p.getClass().getSimpleName();
    		if (p.getTitle() != null) {
    			String t = PhoneNumberUtils2.toIdentifier(p.getTitle().toString());
    			typeNode = t;
    		}
    		try {
    			s.startTag(null, typeNode);
    			if (p.getTitle() != null) {
    				s.attribute("", "title", p.getTitle().toString());
    			}
    			if (p.getSummary() != null) {
    				s.attribute("", "summary", p.getSummary().toString());
    			}
    			if (p.getTitle() != null) {
    				s.attribute("", "type", p.getClass().getSimpleName());
    			}
    			if (p.hasKey()) {
    				s.attribute("", "key", p.getKey());
    			}

				if (PreferenceGroup.class.isInstance(p)) {
					if (p instanceof PreferenceScreen) handleCustomScreen((PreferenceScreen)p);
					writeTitledPreferencesXml((PreferenceGroup)p, s);
				}

    			s.endTag(null, typeNode);
    		} catch (Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
    		}
    	}
    }

	public final void applyPreferenceByKey(String prefKey, String prefName, boolean isbackground) {
    	PreferenceScreen customPrefScreen = getPreferenceScreen();
    	Preference pref = customPrefScreen.findPreference(prefKey);
    	if (pref != null) {
    		applyBackgroundIcon(pref, prefName, isbackground);
    	}
	}

	public final void countPreferenceTypes(PreferenceGroup group) {
    	for (int idx = 0, idxCount = group.getPreferenceCount(); idx < idxCount; idx++) {
    		Preference p = group.getPreference(idx);
    		if (p instanceof PreferenceScreen) {
    			dialogSlotCount++;
    		} else if (p instanceof AGCategoryPreference) {
    			categoriesNumber++;
    		} else {
    			fourthCount++;
    		}
			if (PreferenceGroup.class.isInstance(p)) {
    			if (p instanceof PreferenceScreen) handleCustomScreen((PreferenceScreen)p);
				countPreferenceTypes((PreferenceGroup)p);
			}
    	}
	}

	public final void setScreenIcons() {
		PreferenceScreen prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_application");
		if (prefScreen != null) {
	    	prefScreen.setIcon(getBackgroundDrawable(0));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_headerfooter");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(1));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_bottommenu");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(5));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_listview");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(2));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_numpad");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(3));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_dialog");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(4));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("custom_backgrounds_settings_screen_cbs_incallui");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(9));
		}

		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("theme_elements_screen_topmenu");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(1));
	    }
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("theme_elements_screen_bottommenu");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(5));
	    }
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("theme_elements_screen_lists");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(2));
	    }
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("theme_elements_screen_dialpad");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(3));
	    }
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("theme_elements_screen_dialogs");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(4));
	    }

		Preference prefential = getPreferenceScreen().findPreference("interface_settings_screen_mainmenu");
		if (prefential != null) {
			prefential.setIcon(getBackgroundDrawable(6));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("interface_settings_screen_bottommenu");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(5));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("interface_settings_screen_lists");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(2));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("interface_settings_screen_dialpad");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(3));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("interface_settings_screen_topmenu");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(1));
		}
		prefScreen = (PreferenceScreen)getPreferenceScreen().findPreference("interface_settings_screen_edge_gestures");
		if (prefScreen != null) {
			prefScreen.setIcon(getBackgroundDrawable(10));
		}
	}

	public final void writePreferencesXml(PreferenceGroup group, XmlSerializer s) {
    	for (int idx = 0, idxCount = group.getPreferenceCount(); idx < idxCount; idx++) {
    		Preference p = group.getPreference(idx);
    		String typeNode = p.getClass().getSimpleName();
    		try {
    			s.startTag(null, typeNode);
    			if (p.getTitle() != null) {
    				s.attribute("", "title", p.getTitle().toString());
    			}
    			if (p.getSummary() != null) {
    				s.attribute("", "summary", p.getSummary().toString());
    			}
    			if (p.hasKey()) {
    				s.attribute("", "key", p.getKey());
    			}

				if (PreferenceGroup.class.isInstance(p)) {
					if (p instanceof PreferenceScreen) handleCustomScreen((PreferenceScreen)p);
					writePreferencesXml((PreferenceGroup)p, s);
				}

    			s.endTag(null, typeNode);
    		} catch (Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
    		}
    	}
    }

	public final void updateNotificationPriorityPreference(boolean broadcastChange) {
		if (Build.VERSION.SDK_INT >= 26) {
			boolean value = false;
			{
				NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					final String channelId = "defaut";
					NotificationChannel systemChannel = notificationManager.getNotificationChannel(channelId);
					if (systemChannel != null) {
						int importance = systemChannel.getImportance();
						value = (importance == NotificationManager.IMPORTANCE_NONE || importance == NotificationManager.IMPORTANCE_MIN ? true : false);
						PreferenceHelper.saveBoolean(this, "application_launcher_minimum_notification_priority", value);
					}
				}
				AGCheckboxPreference prefr = (AGCheckboxPreference)getPreferenceScreen().findPreference("application_launcher_minimum_notification_priority");
				if (prefr != null) {
					prefr.setChecked(value);
				}
			}

			if (broadcastChange) {
				sendSettingsBroadcast();
			}
		}
	}

    public final void collectPreferenceValues(final Map<String, ?> out, final KeyValueList collectedPreferences, PreferenceGroup group, final boolean exportTheme)
    {
    	for (int idx = 0; idx < group.getPreferenceCount(); idx++) {
    		Preference p = group.getPreference(idx);
    		boolean isScreen = false;
    		if (p instanceof PreferenceScreen) {
    			isScreen = true;
    		}
			if (PreferenceGroup.class.isInstance(p)) {
				if (isScreen) {
					if (p.hasKey() && (!exportTheme)) {
						String key = p.getKey();
						if (key.startsWith("font_")) { continue; }
						else if (key.startsWith("cbs_")) { continue; }
					}
					handleCustomScreen((PreferenceScreen)p);
				}
				collectPreferenceValues(out, collectedPreferences, (PreferenceGroup)p, exportTheme);
			} else {
		        if (p.hasKey()) {
		        	String key = p.getKey();
		        	if (exportTheme || (!key.startsWith("clr_"))) {
		        		if (out.containsKey(key)) {
		        			Object obj = out.get(key);
		            		KeyValueEntry pair = new KeyValueEntry(key, obj);
		        			collectedPreferences.list.add(pair);
		        		}
		        	}
		        }
			}
    	}
	}



}
