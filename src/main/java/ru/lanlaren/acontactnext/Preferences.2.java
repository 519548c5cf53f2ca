package ru.lanlaren.acontactnext;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import app.cis.CisDescription;
import app.callfilter.web.CommonUtils;
import app.callfilter.web.CommonUtils2;
import app.callfilter.web.PhoneNumberUtils2;
import app.callerid.db.CisDbHelper;
import app.files.PreferenceHelper;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import helpers.HtmlBuilder;
import app.settings.HtmlPrefBuilder;
import app.settings.PreferenceAppender;
import app.model.BackgroundSettings;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import app.model.SearchIndexEntry;
import app.model.ShortcutEntry;
import app.model.ShortcutList;
import app.model.VersionInfo;
import app.model.ViewStyle;
import strings.StringAppender;
import text.TextBuilder;
import toast.ToastMaker;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;
import app.ui.ZoomablePopupLayout;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.VibratePatternPreference;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences
extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public boolean changed = false;
	
	public BackupImporter activityPreview;
	public ZoomablePopupLayout backupDialogHelper;
	public ContactListFragment dialogHelper;
	public DialogsPreview backgroundImageHelper;
	public boolean serviceBound = false;
	
	// refreshes the preferences on every received broadcast
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Preferences.this.refreshPreferences();
		}
	};
	
	public List<SearchIndexEntry> dialRules = null;
	public int[] selectedIndices = null;
	public int selectedIndex = -1;
	public List<Dialog> dialogStack = null;
	
	public Preference lastPreference;
	public HashSet<String> disabledPreferenceKeys = new HashSet<String>();
	
	public int categoriesNumber;
	public int dialogSlotCount;
	public int firstIndex;
	public int fourthCount;

	public HashMap<Integer, HashMap<String, String>> valuesByIndex;

	public String[] backupSlots = null;
	
	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
	public String backupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";
	public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
	
	public static boolean exportConfigurationsToFile(final Preferences activity, Uri dir_name, boolean silent, boolean encrypted)
	{
		boolean result = false;
		String xerr = "";
		String dname = CommonUtils.getNameWithoutSuffix(activity, dir_name, ".acn.config.zip");
		if(!TextUtils.isEmpty(dname))
		{
			String summary = activity.getString(R.string.save_current_configurations_to_file_summary);
			try
			{
				ZipOutputStream zipOutPutStream = new ZipOutputStream( activity.getContentResolver().openOutputStream(dir_name, "wt") );
				VersionInfo vi = new VersionInfo(activity);
				activity.writeZipEntry(zipOutPutStream, "setting_version.dat", vi.toString());
				
				//Список общих параметров пропускаемых при сохранении
				String[] cfilter = activity.readLinesFromRaw(activity, "configurations_filter");
				HashSet<String> filterSpec = new HashSet<String>();
				for(String k: cfilter)
					if(k.length()>0)
						filterSpec.add(k);
				
				if(!vi.enabled)
				{
					cfilter = activity.readLinesFromRaw(activity, "configurations_dualsim");
					for(String k: cfilter)
						if(k.length()>0)
							filterSpec.add(k);
				}
				
				// main preferences
				PreferenceHelper.copyPreferencesFiltered(new NullSafePreferences(activity), NullSafePreferences.open(activity, "configuration", MODE_PRIVATE), true, filterSpec, vi);
				activity.addFileToZipAs(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, "configuration.xml"), "ru.lanlaren.acontactnext_preferences.xml", true);
				
				// сохраняем тему под именем, полученным из имени файла конфигурации
				myApplication.saveThemeSettings(-1, "", -1, "", PhoneNumberUtils2.computeHash(dname), dname);
				
				activity.addFileToZipAs(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, "THEMES.xml"), "THEMES.xml", false);
				
				for(int i=0;i<6;i++)
				{
					String appWStyleConfious = "contact_appwidget_style"+String.valueOf(i)+".xml";
					activity.addFileToZipAs(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, appWStyleConfious), appWStyleConfious, false);
				}
				
		        for(IconDrawables iconDrawables: myApplication.defaultTheme.iconDrawables.values())
		        {
		        	activity.addFileToZip(zipOutPutStream, iconDrawables.iconName);
		        }
		       
		        for(BackgroundSettings bs: myApplication.defaultTheme.backgroundSettings.all())
		        {
		        	activity.addFileToZip(zipOutPutStream, bs.preference_prefix);
		        }

		        for(ViewStyle vS: myApplication.defaultTheme.viewStyles.values())
		        {
		    		if(vS.is_png_normal_background)
		    		{
		    			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(0));
		    		}
		    		
		    		if( vS.styleType>4 && vS.styleType!=7)
		    		{
		        		if(vS.is_png_pressed_background)
		        		{
		        			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(1));
		        		}
		        		
		        		if(vS.is_png_normal_icon)
		        		{
		        			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(2));
		        		}
		        		
		        		if(vS.is_png_pressed_icon)
		        		{
		        			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(3));
		        		}
		        		
		        		if(vS.styleType==5)
		        		{
		            		if(vS.is_png_normal_gi)
		            		{
		            			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(4));
		            		}
		            		if(vS.is_png_pressed_gi)
		            		{
		            			activity.addFileToZip(zipOutPutStream, vS.preference_prefix+ViewStyle.slotSuffix(5));
		            		}
		        		}
		    		}
		        }
				
				if(vi.enabled)
				{
					if(activity.selectedIndices!=null)
					{
						for(int i=0;i<activity.selectedIndices.length;i++)
						{
							activity.addFileToZip(zipOutPutStream, "sim_slot_"+String.valueOf(activity.selectedIndices[i])+"_customicon");
						}
					}
					
					for(int i=0;i<3;i++)
					{
						activity.addFileToZip(zipOutPutStream, "dualsim_sim"+String.valueOf(i+1)+"_customicon");
					}
				}
				
				zipOutPutStream.close();
				
				result = true;
			}
			catch (Exception e)
			{
				xerr = e.getMessage();
				ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
			}
			
			if(result)
			{
				if(!silent)
				{
					StringBuilder message = TextBuilder.create(
							"<h1>"
					);
					PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
					
					ToastMaker toast = ToastMaker.make(
							activity,
							HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
							Toast.LENGTH_LONG);		
					toast.dialog.show();
				}
			}
			else
			{
				if(!silent)
				{
					StringBuilder message = TextBuilder.create(
							"<h1><font color='#E00000'>"
							);
					
					PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
					StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

					HtmlPrefBuilder.buildHtmlPref(
							activity,
							R.string.operation_failed,
							message,
							activity,
							Toast.LENGTH_LONG).dialog.show();
				}
			}
		}

		return result;
	}

	public static boolean exportCallLogToFile(final Preferences activity, Uri dir_name, boolean silent, boolean encrypted)
	{
		String xerr = "";
		String summary = activity.getString(R.string.export_callog_to_file_summary);
		boolean result = false;
		try
		{
			ZipOutputStream zipOutPutStream = new ZipOutputStream( activity.getContentResolver().openOutputStream(dir_name, "wt") );
			
			activity.writeZipEntry(zipOutPutStream, "setting_version.dat", "1.1");
			
			activity.exportCallLogBackup(ContactUtils.getStorageFilePath(activity, activity.backupFileName));
			activity.addFileToZipAs(zipOutPutStream, ContactUtils.getStorageFilePath(activity, activity.backupFileName), activity.backupFileName, true);
			
			ShortcutList sl = activity.exportSimSlots( ContactUtils.getStorageFilePath(activity, activity.callLogSlotsBackupFile) );
			activity.addFileToZipAs(zipOutPutStream, ContactUtils.getStorageFilePath(activity, activity.callLogSlotsBackupFile), activity.callLogSlotsBackupFile, true);
			
			if(sl!=null)
				for(ShortcutEntry se : sl.list)
				{
					if(se.iconfile!=null && se.iconfile.length()>0)
					{
						String parent = "";
						if(se.iconfile.length()>0)
							parent = se.iconfile.substring( 0, se.iconfile.indexOf('.') );
						
						activity.addFileToZip(zipOutPutStream, parent);
					}
				}

			
			zipOutPutStream.close();
			
			result = true;
		}
		catch (Exception e)
		{
			xerr = e.getMessage();
			ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
		}
		
		if(result)
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1>"
				);
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
				
				ToastMaker toast = ToastMaker.make(
						activity,
						HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
						Toast.LENGTH_LONG);		
				toast.dialog.show();
			}
		}
		else
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1><font color='#E00000'>"
						);
				
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
				StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

				HtmlPrefBuilder.buildHtmlPref(
						activity,
						R.string.operation_failed,
						message,
						activity,
						Toast.LENGTH_LONG).dialog.show();
			}
		}

		return result;
	}


	public static boolean exportRecordsToFile(final Preferences activity, Uri dir_name, boolean silent)
	{
		String xerr = "";
		String summary = activity.getString(R.string.export_to_file);
		boolean result = false;
		try
		{
			OutputStream out = activity.getContentResolver().openOutputStream(dir_name, "wt");
			CisDbHelper db = CisDbHelper.getInstance(activity);
			
			List<JSONObject> allRecords = db.getAllRecords(false);

			JSONArray jsonArray = new JSONArray();
			
			for (JSONObject record : allRecords) {
			    jsonArray.put(record);
			}
			String jsonString = jsonArray.toString();
			out.write(jsonString.getBytes());

			out.flush();
			out.close();
			
			result = true;
		}
		catch (FileNotFoundException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		catch (IOException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		
		if(result)
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1>"
				);
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
				
				ToastMaker toast = ToastMaker.make(
						activity,
						HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
						Toast.LENGTH_LONG);		
				toast.dialog.show();
			}
		}
		else
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1><font color='#E00000'>"
						);
				
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
				StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

				HtmlPrefBuilder.buildHtmlPref(
						activity,
						R.string.operation_failed,
						message,
						activity,
						Toast.LENGTH_LONG).dialog.show();
			}
		}

		return result;
	}
	public static boolean importRecordsFromFile(final Preferences activity, Uri dir_name, boolean silent)
	{
		String xerr = "";
		String summary = activity.getString(R.string.import_from_file);
		boolean result = false;
		try
		{
			CisDbHelper db = CisDbHelper.getInstance(activity);
			InputStream in = activity.getContentResolver().openInputStream(dir_name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder jsonString = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				jsonString.append(line).append('\n');
			}

			JSONArray jsonArray = CommonUtils2.parseJsonArray(jsonString.toString());
			
			if (!db.hasRequiredFields(jsonArray)) {
				ToastMaker.make(activity, activity.getResources().getText(R.string.invalid_file_format), Toast.LENGTH_SHORT).dialog.show();
			}
			else if (jsonArray != null) {
			    for (int i = 0; i < jsonArray.length(); i++) {
			    	final JSONObject record = jsonArray.getJSONObject(i);
			    	if(record != null)
			    		db.saveJsonRecord(record);
			    }
			}
			
			result = true;
		}
		catch (FileNotFoundException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		catch (IOException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		} catch (JSONException e) {
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		if(result)
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1>"
				);
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
				
				ToastMaker toast = ToastMaker.make(
						activity,
						HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
						Toast.LENGTH_LONG);		
				toast.dialog.show();
			}

			CisDescription.clearCache(activity);
		}
		else
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1><font color='#E00000'>"
						);
				
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
				StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

				HtmlPrefBuilder.buildHtmlPref(
						activity,
						R.string.operation_failed,
						message,
						activity,
						Toast.LENGTH_LONG).dialog.show();
			}
		}

		return result;
	}
	public static boolean exportAllRecordsToFile(final Preferences activity, Uri dir_name, boolean silent)
	{
		String xerr = "";
		String summary = activity.getString(R.string.export_to_file);
		boolean result = false;
		try
		{
			OutputStream out = activity.getContentResolver().openOutputStream(dir_name, "wt");
			CisDbHelper db = CisDbHelper.getInstance(activity);
			
			List<JSONObject> allRecords = db.getAllRecords(true);

			JSONArray jsonArray = new JSONArray();
			
			for (JSONObject record : allRecords) {
			    jsonArray.put(record);
			}
			String jsonString = jsonArray.toString();
			out.write(jsonString.getBytes());

			out.flush();
			out.close();
			
			result = true;
		}
		catch (FileNotFoundException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		catch (IOException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		if(result)
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1>"
				);
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
				
				ToastMaker toast = ToastMaker.make(
						activity,
						HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
						Toast.LENGTH_LONG);		
				toast.dialog.show();
			}
		}
		else
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1><font color='#E00000'>"
						);
				
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
				StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

				HtmlPrefBuilder.buildHtmlPref(
						activity,
						R.string.operation_failed,
						message,
						activity,
						Toast.LENGTH_LONG).dialog.show();
			}
		}
	
		return result;
	}
	public static boolean importAllRecordsFromFile(final Preferences activity, Uri dir_name, boolean silent)
	{
		String xerr = "";
		String summary = activity.getString(R.string.import_from_file);
		boolean result = false;
		try
		{
			CisDbHelper db = CisDbHelper.getInstance(activity);
			InputStream in = activity.getContentResolver().openInputStream(dir_name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder jsonString = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				jsonString.append(line).append('\n');
			}

			JSONArray jsonArray = CommonUtils2.parseJsonArray(jsonString.toString());
			
			if (!db.hasRequiredFields(jsonArray)) {
				ToastMaker.make(activity, activity.getResources().getText(R.string.invalid_file_format), Toast.LENGTH_SHORT).dialog.show();
			}
			else if (jsonArray != null) {
			    for (int i = 0; i < jsonArray.length(); i++) {
			    	final JSONObject record = jsonArray.getJSONObject(i);
			    	if(record != null)
			    		db.saveJsonRecord(record);
			    }
			}
			
			result = true;
		}
		catch (FileNotFoundException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		catch (IOException e)
		{
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		} catch (JSONException e) {
			xerr = e.getMessage();
			ContactUtils.logMessage('e', false, "Preferences", TextBuilder.create("Preferences ").append(e.toString()).toString());
		}
		if(result)
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1>"
				);
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_completed, message, "</h1>", summary);
				
				ToastMaker toast = ToastMaker.make(
						activity,
						HtmlBuilder.appendSetting(message, "<br><br><b>", activity, dir_name, "</b><br><br>", R.string.operation_completed),
						Toast.LENGTH_LONG);		
				toast.dialog.show();
			}

			CisDescription.clearCache(activity);
		}
		else
		{
			if(!silent)
			{
				StringBuilder message = TextBuilder.create(
						"<h1><font color='#E00000'>"
						);
				
				PreferenceAppender.appendPreferenceString(activity, R.string.operation_failed, message, "</font></h1>", summary);
				StringAppender.append(message, "<br><br><b>", xerr, "</b><br><br>");

				HtmlPrefBuilder.buildHtmlPref(
						activity,
						R.string.operation_failed,
						message,
						activity,
						Toast.LENGTH_LONG).dialog.show();
			}
		}
	
		return result;
	}
	

	public static void recountPreferences(Preferences activity)
	{
		activity.dialogSlotCount = 1;
		activity.categoriesNumber = 0;
		activity.fourthCount = 0;
		
		activity.countPreferenceTypes(activity.getPreferenceScreen());
	}

	public static void setCheckBoxChecked(Preferences activity, String key, boolean checked)
	{
		AGCheckboxPreference pref = (AGCheckboxPreference)activity.findPreference(key);
		if(pref!=null && pref.isChecked()!=checked)
		{
			pref.setChecked(checked);
		}
	}
	
	public static void setEditTextValue(Preferences activity, String key, String value)
	{
		VibratePatternPreference pref = (VibratePatternPreference)activity.findPreference(key);
		if(pref!=null)
		{
			String old = pref.getText();
			if(old == null)
				old = "";
			
			if(!old.equals(value))
				pref.setText(value);
		}
	}

}
