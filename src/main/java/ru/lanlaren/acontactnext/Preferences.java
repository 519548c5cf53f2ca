
package ru.lanlaren.acontactnext;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import app.settings.ContactUtils;
import app.settings.ErrorLogger;
import app.settings.FileNameUtils;
import app.settings.HtmlBuilder;
import app.settings.StringHashSet;
import app.settings.FilePickHandler;
import app.settings.ItemKeyComparator;
import app.settings.CheckboxRefreshCallback;
import app.settings.BackgroundImageCallback;
import app.settings.HtmlPrefBuilder;
import app.settings.PreferenceAppender;
import app.settings.StringBuilderAppender;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;
import app.ui.PreferencesSearchDialog;
import app.ui.ZoomablePopupLayout;
import app.files.FileUtils;
import app.files.PreferenceHelper;
import app.model.ClassFormattingRule;
import app.model.DialRuleSet;
import app.model.FormattingRuleSet;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.SearchIndexEntry;
import text.TextBuilder;
import toast.ToastMaker;
import util.TextJoiner;
import unnamed.FileNames;
import ru.lanlaren.acontactnext.StringUtils;
import ru.lanlaren.acontactnextdonateedition.R;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import android.text.TextUtils;
import app.cis.CisDescription;
import app.callfilter.web.CommonUtils;
import app.callfilter.web.CommonUtils2;
import app.callfilter.web.PhoneNumberUtils2;
import app.callerid.db.CisDbHelper;
import app.model.BackgroundSettings;
import app.model.IconDrawables;
import app.model.ShortcutEntry;
import app.model.ShortcutList;
import app.model.VersionInfo;
import app.model.ViewStyle;
import app.settings.StringAppender;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.lanlaren.acontactnext.preferencecontrols.AGCheckboxPreference;
import ru.lanlaren.acontactnext.preferencecontrols.VibratePatternPreference;
import android.preference.PreferenceGroup;
import android.text.Html;
import com.lanlaren.android.filedialogs.FileDialogs;
import app.settings.CheckboxRefreshTask;
import app.settings.ImagePickCallback;
import app.settings.ImageUriCallback;
import compat.ApiCheck;
import settings.DialogHelper;
import app.ui.FileChooserDialog;
import app.model.ButtonAction;
import app.model.ButtonActions;
import app.model.KeyValueEntry;
import app.model.KeyValueList;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import ru.lanlaren.acontactnext.preferencecontrols.AGCPreferenceList;
import ru.lanlaren.acontactnext.preferencecontrols.AGCategoryPreference;
import ru.lanlaren.acontactnext.preferencecontrols.SeekBarPreference;
import app.settings.AppSettings2;
import app.settings.CategoryPreferenceFactory;
import app.settings.PreferenceFinder;
import app.preference.ui.BackgroundCategoryPreference;
import app.preference.ui.SelectionPreference;
import android.content.ActivityNotFoundException;
import app.model.ButtonConfig;
import app.settings.DialpadButtonClickListener;
import app.settings.PreferencesCancelClickListener;
import app.model.SwipeSettings;
import app.callerid.update.OciCache;
import database.DatabaseInfo;
import java.text.NumberFormat;
import java.util.Objects;
import app.picker.PickerCallback;
import ru.lanlaren.acontactnext.preferencecontrols.UnlimitedSummaryPreference;
import app.callfilter.web.KeyBuilder;
import app.settings.PreferenceKeyBuilder;
import app.preference.ui.GradientPickerPreference;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.widget.BaseAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import app.model.BackgroundSettingKeys;
import app.model.ButtonKeys;
import app.model.SwipeKeys;
import app.model.TextSettingKeys;
import text.SearchHighlighter;
import android.widget.ListAdapter;
import android.widget.ListView;
import settings.BackgroundPickCallback;
import app.settings.PreferenceSetup;
import app.settings.CheckboxSetup;
import ru.lanlaren.acontactnext.preferencecontrols.ColorPickerPreference;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import app.model.ColorEntry;
import app.dialog.DialogUtils;
import mnp.MnpResponse;
import app.model.DialRule;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import android.app.ActionBar;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import com.google.i18n.phonenumbers.prefixmapper.MappingFileProvider;
import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;
import com.google.i18n.phonenumbers.prefixmapper.PrefixFileReader;
import java.io.FileFilter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import org.xmlpull.v1.XmlSerializer;
import model.AccountIconLoader;
import account.Account2;
import account.AccountType;
import widget.AccountAdapter;
import common.BackupPaths;
import app.settings.DeleteConfirmationDialog;
import app.settings.LogCollector;
import app.settings.PreferenceLongClickListener;
import app.settings.PreferencesCallback;
import app.settings.PreferencesCancelListener;
import app.settings.VcfImportListener;
import compat.ApiLevelCheck;
import fragments.FragmentHelper;
import app.model.BlockedNumberList;
import app.model.ColorList;
import app.model.ContactGroup2;
import app.model.TextStyleGroup;
import app.callerid.update.DatabaseUpdater;
import telephony.CallCapabilities;
import app.files.AppUpdater;
import app.files.VcardShare;
import ru.lanlaren.acontactnext.cis.CISMainActivity;
import ru.lanlaren.acontactnext.contacts.vcard.VcardImporter;
import ru.lanlaren.acontactnext.mnp.MNPMainActivity;
import ru.lanlaren.acontactnext.preferencecontrols.AGPreference;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import app.preference.ui.GravityPickerPreference;
import app.settings.DismissClickListener2;
import app.settings.PreferenceDialogDismissListener;
import android.app.NotificationManager;
import unnamed.StringConcat;
import app.files.ShortcutHelper;
import helpers.CacheHolder;
import ru.lanlaren.acontactnext.incallui.InCallPresenter;
import settings.DialModeClickListener;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.CallLog;
import app.model.CallLogEntry;
import app.model.ContactStat;
import app.model.DeviceInfo;
import ui.LayeredDrawable;
import app.settings.ThemeManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.ImageView;
import settings.AppSettings;
import lookup.KeyLocation;
import app.model.BlockedNumber;
import model.CbaKeyMap;
import model.CbsKeyMap;
import model.CgaKeyMap;
import model.FontKeyMap;
import app.settings.ErrorMessages;
import android.app.AlarmManager;
import android.app.PendingIntent;
import app.callfilter.web.StringAppender3;
import app.callfilter.web.StringAppender4;
import app.files.PhoneNumbers;
import android.app.NotificationChannel;
import app.settings.PreferenceTextJoiner;
import android.view.MenuItem;
import java.io.FileInputStream;
import android.os.PowerManager;
import android.app.ProgressDialog;
import android.text.Spanned;

public class Preferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

	public Preference lastPreference;

	public boolean changed = false;

	public DBService dbService;

	public ContactListFragment dialogHelper;

	public DialogsPreview backgroundImageHelper;

	public BackupImporter activityPreview;

    public ZoomablePopupLayout backupDialogHelper;

	public boolean serviceBound = false;


	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			DBService.ServiceBinder serviceBinder = (DBService.ServiceBinder) binder;
			dbService = serviceBinder.getService();
			serviceBound = true;

			if(dialogHelper != null)
				dialogHelper.setDBService(dbService);

			if(dialRules==null) {
				Thread thisThread = new Thread(new Runnable() {
					@Override
					public void run() {
						dialRules = new ArrayList<SearchIndexEntry>();
						collectPreferences( getPreferenceScreen(), "" );

						ContactsDatabase callDatabase = dbService.callDatabase;
						if( callDatabase.db == null || !callDatabase.db.isOpen() ) {
							callDatabase.openDatabase();
						}
						if( callDatabase.db != null && callDatabase.db.isOpen() ) {
							callDatabase.execSqlSafely( callDatabase.db, "delete from preferencessearch" );
						}

						callDatabase = dbService.callDatabase;
						List<SearchIndexEntry> items = dialRules;
						if( callDatabase.db == null || !callDatabase.db.isOpen() ) {
							callDatabase.openDatabase();
						}
						if( callDatabase.db != null && callDatabase.db.isOpen() ) {
							callDatabase.db.beginTransaction();
							try {
								ContentValues values = new ContentValues();
								for( SearchIndexEntry item : items ) {
									values.put( "key", item.category );
									values.put( "title", item.title );
									values.put( "summary", item.subtitle );
									values.put( "path", item.qualifiedTitle );
									values.put( "type", item.extra );
									values.put( "categories", item.notes );
									values.put( "tags", item.tags );
									values.put( "textindex", item.searchText );
									callDatabase.db.replace( "preferencessearch", null, values );
								}
								callDatabase.db.setTransactionSuccessful();
							} catch( Exception e ) {
								Log.e( "AGC_DBContacts", "putPreferencesSearchItems Exception=" + e.toString() );
							} finally {
								callDatabase.db.endTransaction();
							}
						}
					}
				});
				thisThread.start();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceBound = false;

			if(dialogHelper != null)
				dialogHelper.setDBService(null);
		}
	};


	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent ) {
			updateDatabaseSummary();
		}
	};



	public List<SearchIndexEntry> dialRules = null;





	public View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(serviceBound) {
				if( dbService != null && dbService.callDatabase!=null ) {
					Dialog dialog = new PreferencesSearchDialog(Preferences.this, dbService.callDatabase);
					dialog.show();

					dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					dialog.getWindow().setAttributes(lp);

					LinearLayout contentPanel = (LinearLayout) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/contentPanel", null, null));
					if (contentPanel != null) {
						contentPanel.setPadding(0, 0, 0, 0);
					}
				}
			}
		}
	};


	public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );




	public int firstIndex;

	public int categoriesNumber;

	public int fourthCount;

	public int dialogSlotCount;

	public CharSequence[] entries;

	public CharSequence[] entryValues;

	public CharSequence[] entryTitles;

	public CharSequence[] entryValues2;

	public CharSequence[] entryNames;

	public CharSequence[] entryLabels;

	public CharSequence[] entryLabels2;

	public CharSequence[] iconEntryValues;


	public String pendingKey = "";


	@SuppressWarnings( "deprecation" )
	public View.OnClickListener finishClickListener = new View.OnClickListener() {
		public void onClick( View view ) {


			String path = "";
			if( pendingKey.length() > 0 ) {
				path = Preferences.this.findKeyPath( "", pendingKey, null, null, 0, null );
			}

			restoreInProgress = true;
			SharedPreferences sharedPreferences = null;
			try {
				sharedPreferences = PreferenceManager.getDefaultSharedPreferences( Preferences.this );
			} catch( Exception e ) { }
			NullSafeEditor prefsEditor = new NullSafeEditor( sharedPreferences );
			if( prefsEditor.editor != null ) prefsEditor.editor.putString( "last_preferences_preference_key", pendingKey );
			if( prefsEditor.editor != null ) prefsEditor.editor.putString( "last_preferences_preference_key_path", path );
			prefsEditor.commit();
			restoreInProgress = false;


			finish();
		}
	};



	public int[] selectedIndices = null;

	public int selectedIndex = -1;

	public PreferenceScreen previousScreen = null;


	public boolean backupInProgress = false;


	public Dialog currentDialog = null;

	public List<Dialog> dialogStack = null;


	public HashSet<String> disabledPreferenceKeys = new HashSet<String>();


	public HashSet<String> cbsScreenKeys = new HashSet<String>( Arrays.asList(
		"cbs_application_main_screen",
		"cbs_application_main_contacts",
		"cbs_application_main_history",
		"cbs_application_main_favorites",
		"cbs_application_other_screens",
		"cbs_application_incallui"
	) );



	public NullSafePreferences backupData = null;

	public String[] backupSlots = null;


	public static boolean backupEnabled = true;

	public static String blockedNumbersBackupFile = "ru.lanlaren.acontactnext_blockednumbers.xml";


	public String[] gravityRowNames = null;

	public final int[] gravityOptions = new int[] { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };

	public final int[] defaultOrderIds = new int[] { 3, 1, 5 };


	public HashMap<Integer, HashMap<String, String>> valuesByIndex;



	public PreferenceScreen rootScreen = null;



	public boolean restoreInProgress = false;


	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";

	public String backupFileName = "ru.lanlaren.acontactnext_calllog_backup.xml";

	public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";

	public String blockedNumbersStoredName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";

	public String formattingRulesBackupFile = "ru.lanlaren.acontactnext_formattingrules_backup.xml";



	// Accepts version names of the form vN.… or v1N.…
	public static boolean isVersionName( Preferences activity, String version ) {
		boolean result = false;
		if( version.length() > 5 ) {
			if( version.charAt( 0 ) == 'v' && version.charAt( 2 ) == '.' ) {
				char digit = version.charAt( 1 );
				if( digit < '0' || digit > '9' ) {
					return result;
				}
			}
			else {
				if( version.charAt( 0 ) != 'v' || version.charAt( 1 ) != '1' || version.charAt( 3 ) != '.' ) {
					return result;
				}
				char digit = version.charAt( 2 );
				if( digit < '0' || digit > '9' ) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}


	// The version name encodes the build date, years counted from 2010
	@SuppressWarnings( "deprecation" )
	public static String getVersionDate( Preferences activity, String version ) {
		Date date;
		if( !version.startsWith( "v2." ) && !version.startsWith( "v3." ) ) {
			if( version.startsWith( "v" ) ) {
				version = version.substring( 1 );
			}
			String year = version.substring( 0, version.indexOf( '.' ) );
			String rest = StringUtils.substringAfterChar( version, 46, 1 );
			String month = rest.substring( 0, rest.indexOf( '.' ) );
			rest = StringUtils.substringAfterChar( rest, 46, 1 );
			String day = rest.substring( 0, rest.indexOf( '.' ) );
			date = new Date( Integer.valueOf( year ).intValue() + 110, Integer.valueOf( month ).intValue() - 1,
					Integer.valueOf( day ).intValue() );
		}
		else {
			String build = StringUtils.substringAfterChar( StringUtils.substringAfterChar( version, 46, 1 ), 46, 1 );
			String year = build.substring( 0, 1 );
			String month = build.substring( 1, 3 );
			String day = build.substring( 3, 5 );
			date = new Date( Integer.valueOf( year ).intValue() + 110, Integer.valueOf( month ).intValue() - 1,
					Integer.valueOf( day ).intValue() );
		}
		return DateFormat.getDateInstance( DateFormat.LONG, Locale.getDefault() ).format( date );
	}


	public static void showPreference( Preferences activity, String key ) {
		activity.openPreferenceByKey( key, null, null, 0, null, 0 );
	}


	private static boolean isInsideFolder( String folder, File file ) throws IOException {
		String base = new File( folder ).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
		return target.equals( base ) || target.startsWith( prefix );
	}


	public static boolean importSettings( final Preferences activity, final Uri source, final boolean quiet, final boolean importCallFilter ) {

		activity.restoreInProgress = true;

		boolean importReady;
		StringBuilder sb;
		String title = activity.getString( R.string.import_settings_patch_from_file_title );

		String s;
		final String BACKUPPATH = ContactUtils.getDataDir() + "/";

		String szVersion = activity.readSettingVersion( source, "1.0" );

		try {
			InputStream themefile = activity.getContentResolver().openInputStream( source );
			FileOutputStream dest;
			ZipInputStream zis = new ZipInputStream( new BufferedInputStream( themefile ) );
			ZipEntry ze;
			String filename;
			byte[] buffer = new byte[1024];
			int count;
			File localfile;

			while( ( ze = zis.getNextEntry() ) != null ) {
				filename = ze.getName();

				// Entries prefixed with "-" name local files to be removed
				if ( filename.startsWith( "-" ) ) {

					if (        ze.isDirectory() ||
								filename.endsWith( ".9.png" ) ||
								filename.endsWith( ".png" ) ||
								filename.endsWith( ".jpg" ) ||
								filename.endsWith( ".gif" ) ||
								filename.endsWith( ".webp" ) ||
								filename.endsWith( ".mp4" ) ||
								filename.endsWith( ".zip" )
					) {
						localfile = new File( BACKUPPATH + filename.substring( 1 ) );
						if( localfile.exists() && isInsideFolder( BACKUPPATH, localfile ) ) activity.deleteRecursively( localfile );
					}
					else if( filename.endsWith( ".xml" ) ) {




						filename = filename.substring( 1 );


						if( "SIMIDs.xml".equals( filename ) ||
							"cis.xml".equals( filename ) ||
							"mnp.xml".equals( filename ) ||
							"THEMES.xml".equals( filename ) ||
							"contact_appwidget_style0.xml".equals( filename ) ||
							"contact_appwidget_style1.xml".equals( filename ) ||
							"contact_appwidget_style2.xml".equals( filename ) ||
							"contact_appwidget_style3.xml".equals( filename ) ||
							"contact_appwidget_style4.xml".equals( filename ) ||
							"contact_appwidget_style5.xml".equals( filename )
						) {
							localfile = new File( PreferenceHelper.getPrefsFilePath( activity, filename ) );
							if( localfile.exists() ) activity.deleteRecursively( localfile );
						}
					}

				}
				else {
					if( ze.isDirectory() ) {
						localfile = new File( BACKUPPATH + filename );
						if( isInsideFolder( BACKUPPATH, localfile ) ) localfile.mkdirs();
					}
					else if(
						filename.endsWith( ".9.png" ) ||
						filename.endsWith( ".png" ) ||
						filename.endsWith( ".jpg" ) ||
						filename.endsWith( ".gif" ) ||
						filename.endsWith( ".webp" ) ||
						filename.endsWith( ".mp4" ) ||
						filename.endsWith( ".xml" ) ||
						filename.endsWith( ".zip" )
					) {
						s = BACKUPPATH + filename;
						if( isInsideFolder( BACKUPPATH, new File( s ) ) ) {
							dest = new FileOutputStream( s );
							while( ( count = zis.read( buffer ) ) != -1 ) {
								dest.write( buffer, 0, count );
							}
							dest.close();
						}
					}
				}
				zis.closeEntry();
			}
			zis.close();
			s = "";
			importReady = true;

		}
		catch( Exception e ) {


			s = e.getMessage();
			ErrorLogger.log( e, TextBuilder.start( "Preferences " ), 'e', false, "Preferences" );
			importReady = false;
		}

		if( !importReady ) {
			if( !quiet ) {
				sb = TextBuilder.start( "<h1><font color='#E00000'>" );
				PreferenceAppender.appendPreferenceString( activity, R.string.operation_failed, sb, "</font></h1>", title );
                HtmlBuilder.append( sb, "<br><br><b>", s, "</b><br><br>" );

                HtmlPrefBuilder.buildHtmlPref( activity, R.string.operation_failed, sb, activity, 1 ).dialog.show();
            }
		}
		else {



			String xsource = FileNames.resolve( BACKUPPATH, "ru.lanlaren.acontactnext_preferences.xml" );

			File instream = new File( xsource );
			File localfile;
			boolean prefsFound = false;

			if ( instream.exists() ) {


				xsource = PreferenceHelper.getPrefsFilePath( activity, "configuration2.xml" );
				localfile = new File(xsource);


				importReady = FileUtils.copyFileOrRemove( instream, localfile, false );
				prefsFound = true;
			}

			if ( importReady ) {

				if ( prefsFound ) {
					NullSafePreferences originprefs = NullSafePreferences.open( activity, "configuration2", 0 );
					NullSafePreferences destprefs = new NullSafePreferences( activity );

					PreferenceHelper.copyPreferences( originprefs, destprefs, false );
				}



				xsource = FileNames.resolve( BACKUPPATH, "SIMIDs.xml" );
				instream = new File(xsource);
				xsource = PreferenceHelper.getPrefsFilePath( activity, "SIMIDs.xml" );
				localfile = new File(xsource);
				FileUtils.copyFileOrRemove( instream, localfile, false );

				xsource = FileNames.resolve( BACKUPPATH, "THEMES.xml" );
				instream = new File(xsource);
				xsource = PreferenceHelper.getPrefsFilePath( activity, "THEMES.xml" );
				localfile = new File(xsource);
				FileUtils.copyFileOrRemove( instream, localfile, false );

				xsource = FileNames.resolve( BACKUPPATH, "cis.xml" );
				instream = new File(xsource);
				xsource = PreferenceHelper.getPrefsFilePath( activity, "cis.xml" );
				localfile = new File(xsource);
				FileUtils.copyFileOrRemove( instream, localfile, false );

				xsource = FileNames.resolve( BACKUPPATH, "mnp.xml" );
				instream = new File(xsource);
				xsource = PreferenceHelper.getPrefsFilePath( activity, "mnp.xml" );
				localfile = new File(xsource);
				FileUtils.copyFileOrRemove( instream, localfile, false );

				if (!szVersion.equals("1.0")) {
					for (int i = 0; i < 6; ++i) {
						xsource = FileNameUtils.indexedName( i, TextJoiner.join( BACKUPPATH, "contact_appwidget_style" ), ".xml" );
						instream = new File(xsource);
						xsource = PreferenceHelper.getPrefsFilePath( activity, "contact_appwidget_style" + i + ".xml" );
						localfile = new File(xsource);
						FileUtils.copyFileOrRemove( instream, localfile, false );
					}
				}

				String dialRulesFile = BACKUPPATH + activity.dialRulesBackupFile;
				if( activity.serviceBound && activity.dbService != null && activity.dbService.callDatabase != null && activity.dialRulesBackupExists( dialRulesFile ) )
				{
					String importFilePath = dialRulesFile;
					Serializer serializer = new Persister();

					if( importFilePath.length() == 0 ) {
						StringBuilder rootPath = new StringBuilder();
						StringBuilderAppender.appendWithDeviceInfo( rootPath, "/" );
						importFilePath = rootPath.append( activity.dialRulesBackupFile ).toString();
					}

					File tocheck = new File( importFilePath );
					try {
						DialRuleSet rules = serializer.read( DialRuleSet.class, tocheck );
						MainActivity.dialRulesChanged = true;

						DialRule rule;
						long ruleid;

						for( int i = 0; i < rules.list.size(); ++i ) {
							rule = rules.list.get( i );
							ruleid = rule._DIALRULES_COLUMN_ID;
							if( ruleid > 0 ) {
								activity.dbService.callDatabase.saveDialRule( rule );
							} else {
								ruleid = activity.dbService.callDatabase.saveDialRule( rule );
								if( rule._DIALRULES_COLUMN_ID != -1 ) {
									if( rule._DIALRULES_COLUMN_ID == 0 ) {
										rule._DIALRULES_COLUMN_ID = ruleid;
										activity.dbService.callDatabase.saveDialRule( rule );
									}
								} else if( ruleid > 0 ) {
									activity.dbService.callDatabase.deleteDialRule( ruleid );
								}
							}
						}
					} catch( Exception e ) {
						ErrorLogger.log( e, TextBuilder.start( "Preferences " ), 'e', false, "Preferences" );
					}
				}

				String exportedFile = BACKUPPATH + activity.blockedNumbersStoredName;
				if( new File( exportedFile ).exists() )
					activity.importBlockedNumbers( BACKUPPATH + activity.blockedNumbersStoredName );
				else {
					exportedFile = BACKUPPATH + blockedNumbersBackupFile;
					if( new File( exportedFile ).exists() )
						activity.importBlockedNumbers( BACKUPPATH + blockedNumbersBackupFile );
				}

				String formattingRulesFile = BACKUPPATH + activity.formattingRulesBackupFile;

				if( activity.serviceBound && activity.dbService != null && activity.dbService.callDatabase != null && activity.formattingRulesBackupExists( formattingRulesFile ) )
				{
					String importFilePath = formattingRulesFile;
					Serializer serializer = new Persister();

					if( importFilePath.length() == 0 ) {
						StringBuilder rootPath = new StringBuilder();
						StringBuilderAppender.appendWithDeviceInfo( rootPath, "/" );
						importFilePath = rootPath.append( activity.formattingRulesBackupFile ).toString();
					}

					File tocheck = new File( importFilePath );
					try {
						FormattingRuleSet rules = serializer.read( FormattingRuleSet.class, tocheck );
						MainActivity.formattingRulesChanged = true;

						ClassFormattingRule rule;
						long ruleid;

						for( int i = 0; i < rules.list.size(); ++i ) {
							rule = rules.list.get( i );
							ruleid = rule._FORMATTINGRULES_COLUMN_ID;
							if( ruleid > 0 ) {
								activity.dbService.callDatabase.saveFormattingRule( rule );
							} else {
								ruleid = activity.dbService.callDatabase.saveFormattingRule( rule );
								if( rule._FORMATTINGRULES_COLUMN_ID != -1 ) {
									if( rule._FORMATTINGRULES_COLUMN_ID == 0 ) {
										rule._FORMATTINGRULES_COLUMN_ID = ruleid;
										activity.dbService.callDatabase.saveFormattingRule( rule );
									}
								} else if( ruleid > 0 ) {
									activity.dbService.callDatabase.deleteFormattingRule( ruleid );
								}
							}
						}
					} catch( Exception e ) {
						ErrorLogger.log( e, TextBuilder.start( "Preferences " ), 'e', false, "Preferences" );
					}
				}
			}

			activity.deletePreferenceFiles( BACKUPPATH, szVersion );

			if( importReady ) {
				if( !quiet ) {
					sb = TextBuilder.start( "<h1>" );
					PreferenceAppender.appendPreferenceString( activity, R.string.operation_completed, sb, "</h1>", title );
                    ToastMaker.make( activity,
                            HtmlBuilder.appendSetting( sb, "<br><br><b>", activity, source, "</b><br><br>", R.string.operation_completed ),
                            Toast.LENGTH_LONG ).dialog.show();
                }

				activity.restartApp();
			}
			else if( !quiet ) {
                sb = TextBuilder.start( "<h1><font color='#E00000'>" );
                PreferenceAppender.appendPreferenceString( activity, R.string.operation_failed, sb, "</font></h1>", title );
                HtmlBuilder.append( sb, "<br><br><b>", s, "</b><br><br>" );

                HtmlPrefBuilder.buildHtmlPref( activity, R.string.operation_failed, sb, activity, 1 ).dialog.show();
			}
		}

		if( !importReady ) activity.restoreInProgress = false;

		return importReady;
	}

	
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
				activity.addFileToZip(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, "configuration.xml"), "ru.lanlaren.acontactnext_preferences.xml", true);
				
				// сохраняем тему под именем, полученным из имени файла конфигурации
				myApplication.saveThemeSettings(-1, "", -1, "", PhoneNumberUtils2.computeHash(dname), dname);
				
				activity.addFileToZip(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, "THEMES.xml"), "THEMES.xml", false);
				
				for(int i=0;i<6;i++)
				{
					String appWStyleConfious = "contact_appwidget_style"+String.valueOf(i)+".xml";
					activity.addFileToZip(zipOutPutStream, PreferenceHelper.getPrefsFilePath(activity, appWStyleConfious), appWStyleConfious, false);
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
					StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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
			activity.addFileToZip(zipOutPutStream, ContactUtils.getStorageFilePath(activity, activity.backupFileName), activity.backupFileName, true);
			
			ShortcutList sl = activity.exportSimSlots( ContactUtils.getStorageFilePath(activity, activity.callLogSlotsBackupFile) );
			activity.addFileToZip(zipOutPutStream, ContactUtils.getStorageFilePath(activity, activity.callLogSlotsBackupFile), activity.callLogSlotsBackupFile, true);
			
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
				StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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
				StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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
				StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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
				StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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
				StringAppender3.appendThree(message, "<br><br><b>", xerr, "</b><br><br>");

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


    public final void fillEntryArrays()              // заполняет массивы разрешенных действий
    {
        ButtonActions actions = ButtonActions.getInstance(this);

        entries = new CharSequence[actions.totalContactActions];
        entryValues = new CharSequence[actions.totalContactActions];
        entryTitles = new CharSequence[actions.anyContactActions];
        entryValues2 = new CharSequence[actions.anyContactActions];
        entryNames = new CharSequence[actions.pickerActions];
        entryLabels = new CharSequence[actions.pickerActions];
        entryLabels2 = new CharSequence[actions.visibleActions];
        iconEntryValues = new CharSequence[actions.visibleActions];
        int ct = 0;
        int ct_3 = 0;
        int ct4 = 0;
        int ic = 0;
        int n = actions.getCount();
        for (int i = 0; i < n; i ++) {
            ButtonAction ba = actions.getAction(i);
            if (ba.isPhoneAction) {
                entries[ct] = ba.label;
                entryValues[ct] = ba.actionIdText;
                ct++;
            }
            if (ba.isContactAction) {
                entryTitles[ct_3] = ba.label;
                entryValues2[ct_3] = ba.actionIdText;
                ct_3++;
            }
            if (ba.isGroupAction) {
                entryNames[ct4] = ba.label;
                entryLabels[ct4] = ba.actionIdText;
                ct4 ++;
            }
            if (ba.isAvailable) {
                entryLabels2[ic] = ba.label;
                iconEntryValues[ic] = ba.actionIdText;
                ic ++;
            }
        }
    }


    public static void importIconset(Preferences p, Uri fileUri) {
        p.restoreInProgress = true;
        String success = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.load_iconset_from_file_summary);
        String fileDir = ContactUtils.getDataDir();
        for (IconDrawables drawable : myApplication.defaultTheme.iconDrawables.values()) {
            ContactUtils.deletePictureFile(drawable.iconName);
        }
        String errorMessage = "";
        boolean isSuccess = true;

        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(p.getContentResolver().openInputStream(fileUri)));
            byte[] buffer = new byte[1024];

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = entry.getName();

                // Entries that point outside the target folder are skipped
                if (fileName.contains("..")) {
                    zipInputStream.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    new File(fileDir + "/" + fileName).mkdirs();
                } else if (fileName.endsWith(".png") || fileName.equals("iconset.xml")) {
                    FileOutputStream fos = new FileOutputStream(fileDir + "/" + fileName);
                    int byteCount;

                    while ((byteCount = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.close();
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            isSuccess = false;
            errorMessage = e.getMessage();
            ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
        }

        if (!isSuccess) {
            StringBuilder messageBuilder = TextBuilder.create("<h1><font color='#E00000'>");
            PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, "</font></h1>", success);
            HtmlBuilder.appendBlock(messageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
            HtmlPrefBuilder.buildHtmlPref(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, p, 1).dialog.show();
        } else {
            String iconsetFileName = FileNames.concat(fileDir, "/iconset.xml");
            String currentTheme = myApplication.themeName;
            SharedPreferences sharedPreferences = null;

            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }

            Serializer serializer = new Persister();
            File iconsetFile = new File(iconsetFileName);

            try {
                KeyValueList keyValuePairs = serializer.read(KeyValueList.class, iconsetFile);
                String iconsetVersion = "1.2";

                for (int ix3 = 0; ix3 < keyValuePairs.list.size(); ix3++) {
                    KeyValueEntry entry = keyValuePairs.list.get(ix3);
                    if (entry.itemKey.equals("PREF_ICONSET_VER")) {
                        iconsetVersion = (String) entry.itemValue;
                    }
                }

                if (!("|1.0|1.1|1.2|".contains("|" + iconsetVersion + "|"))) {
                    errorMessage = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.unknown_version_of_iconset);
                    isSuccess = false;
                } else {
                    for (int ix3 = 0; ix3 < keyValuePairs.list.size(); ix3++) {
                        KeyValueEntry entry = keyValuePairs.list.get(ix3);

                        if (entry.itemKey.equals("PREF_ICONSET_NAME") || entry.itemKey.equals("PREF_ICONSET_VER")) {
                            String iconsetInfo = (String) entry.itemValue;
                            continue;
                        }

                        if (entry.itemValue instanceof Boolean) {
                            if (editor != null) editor.putBoolean(entry.itemKey, (boolean) entry.itemValue);
                        } else if (entry.itemValue instanceof Float) {
                            if (editor != null) editor.putFloat(entry.itemKey, (float) entry.itemValue);
                        } else if (entry.itemValue instanceof Integer) {
                            if (editor != null) editor.putInt(entry.itemKey, (int) entry.itemValue);
                        } else if (entry.itemValue instanceof Long) {
                            if (editor != null) editor.putLong(entry.itemKey, (long) entry.itemValue);
                        } else if (entry.itemValue instanceof String) {
                            if (editor != null) editor.putString(entry.itemKey, (String) entry.itemValue);
                        }
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
                errorMessage = e.getMessage();
                ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
            }

            if (iconsetFile.exists()) {
                iconsetFile.delete();
            }

            if (!isSuccess) {
                StringBuilder messageBuilder = TextBuilder.create("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, "</font></h1>", success);
                HtmlBuilder.appendBlock(messageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, messageBuilder, p, 1).dialog.show();
            } else {
                if (editor != null) {
                    editor.commit();
                }

                StringBuilder messageBuilder = TextBuilder.create("<h1>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, messageBuilder, "</h1>", success);
                ToastMaker.makeToast(p,
                        HtmlBuilder.appendSetting(messageBuilder, "<br><br><b>", p, fileUri, "</b><br><br>",
                                ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), Toast.LENGTH_LONG).dialog.show();

                PreferenceHelper.putString(p, "application_show_startup_message", p.getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_program_setting_message));
                p.restartApp();
            }
        }

        if (!isSuccess) {
            p.restoreInProgress = false;
        }
    }


    public static void exportIconset(Preferences p, Uri fileUri) {
        String iconFilePath = new File(ContactUtils.getTempDir(), "iconset.xml").getAbsolutePath();
        String iconsetName = CommonUtils.getNameWithoutSuffix(p, fileUri, ".acn.iconset.zip");

        if (!TextUtils.isEmpty(iconsetName)) {
            KeyValueList prefsValues = new KeyValueList();
            prefsValues.list.add(new KeyValueEntry("PREF_ICONSET_NAME", new String(iconsetName)));
            prefsValues.list.add(new KeyValueEntry("PREF_ICONSET_VER", new String("1.2")));

            SharedPreferences sharedPreferences = null;
            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            p.collectPreferenceValues(sharedPreferences != null ? sharedPreferences.getAll() : new HashMap<>(), prefsValues, (PreferenceGroup) p.getPreferenceScreen().findPreference("preference_screen_setup_icons_files"), true);

            String success = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.save_iconset_to_file_summary);
            Serializer serializer = new Persister();
            File iconFile = new File(iconFilePath);
            boolean isSuccess = true;
            String errorMessage = "";

            try {
                serializer.write(prefsValues, iconFile);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                isSuccess = false;
                ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
            }

            String afterText;
            if (!isSuccess) {
                StringBuilder builder1 = TextBuilder.create("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, builder1, "</font></h1>", success);
                HtmlBuilder.appendBlock(builder1, "<br><br><b>", errorMessage, "</b><br><br>");
                String errorText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed);
                afterText = builder1.append(errorText).toString();
            } else {
                try {
                    ZipOutputStream zipOutputStream = new ZipOutputStream(p.getContentResolver().openOutputStream(fileUri, "wt"));
                    p.addFileToZipByName(zipOutputStream, iconFilePath, true);

                    for (IconDrawables drawable : myApplication.defaultTheme.iconDrawables.values()) {
                        p.addFileToZip(zipOutputStream, drawable.iconName);
                    }

                    zipOutputStream.close();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    isSuccess = false;
                    ErrorLogger.logError(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
                }

                if (!isSuccess) {
                    StringBuilder builder2 = TextBuilder.create("<h1><font color='#E00000'>");
                    PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, builder2, "</font></h1>", success);
                    HtmlBuilder.appendBlock(builder2, "<br><br><b>", errorMessage, "</b><br><br>");
                    String errorText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed);
                    afterText = builder2.append(errorText).toString();
                } else {
                    StringBuilder builder3 = TextBuilder.create("<h1>");
                    PreferenceAppender.appendPreferenceString(p, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, builder3, "</h1>", success);
                    String completedText = p.getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed);
                    afterText = builder3.append("<br><br><b>").append(String.valueOf(CommonUtils.getDisplayName(p, fileUri)))
                            .append("</b><br><br>").append(completedText).toString();
                }
            }

            ToastMaker.makeToast(p, Html.fromHtml(afterText), Toast.LENGTH_LONG).dialog.show();
        }
    }


    public static void onIconCheckChanged(Preferences p, ViewStyle style, int slot, Boolean checked, boolean userAction) {
        AGCheckboxPreference checkBox = (AGCheckboxPreference)p.findPreference(style.preference_prefix + ViewStyle.slotSuffix(slot));

        if (checkBox == null) {
            return;
        }

        MainActivity.callInProgress = true;

        if (checked) {
            if (ApiCheck.isSupported()) {
                FileChooserDialog fileChooserDialog = new FileChooserDialog(
                    p,
                    "FileOpen",
                    new ImagePickCallback(p, style, slot, checkBox),
                    new CheckboxRefreshTask(p, checkBox, style, slot),
                    myApplication.currentTheme,
                    2,
                    72
                );
                fileChooserDialog.extension = ".png";
                fileChooserDialog.jpgExtension = ".jpg";
                fileChooserDialog.jpegExtension = ".jpeg";
                fileChooserDialog.gifExtension = ".gif";
                fileChooserDialog.webpExtension = ".webp";
                fileChooserDialog.defaultName = "";
                fileChooserDialog.show(true);
            } else {
                FileDialogs.launch(
                    p,
                    0,
                    new String[]{".png", ".jpg", ".jpeg", ".gif", ".webp"},
                    "",
                    null,
                    new ImageUriCallback(p, style, slot, checkBox));
            }
        } else {
            style.deleteImage(slot);
            checkBox.setChecked(false);

            SharedPreferences sharedPreferences = null;
            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p);
            } catch (Exception e) {
                sharedPreferences = null;
            }

            style.setSlotFlag(slot, false);

            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }
            String preferenceKey = style.preference_prefix + ViewStyle.slotSuffix(slot);
            if (editor != null) {
                editor.putBoolean(preferenceKey, false);
            }

            if (editor != null) {
                editor.commit();
            }

            if (style.styleType < 5) {
                Preference scalingTypePref = p.findPreference(style.preference_prefix + "_scalingtype");
                if (scalingTypePref != null) {
                    scalingTypePref.setEnabled(false);
                }
            }
        }
    }


    /** Shows the preferences just added to an open screen: its list is told that its items changed. */
    public static void reloadScreen(Preferences p, String key) {
        PreferenceScreen screen = (PreferenceScreen) p.findPreference(key);
        if (screen != null) {
            ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
        }
    }

    public static void refreshScreen(Preferences p, String key) {
        PreferenceScreen prefs = (PreferenceScreen) p.findPreference(key);
        prefs.removeAll();
        p.buildGestureScreen(prefs, key);
    }

    public static final String lineSeparator = System.getProperty("line.separator");

    public int currentPosition;

    public String[] itemKeys = null;

    public String dialRulesBackupFileName = "ru.lanlaren.acontactnext_dialrules_backup.xml";


    public final void buildSimPreferences() {
        int i;

        SharedPreferences prefs1 = null;
        try {
            prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }

        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        boolean three_sim_cards = prefs != null ? prefs.getBoolean("three_sim_cards", false) : false;
        final boolean useOnlySim1AndSim2 = !three_sim_cards;
        PreferenceScreen callSettingsScreen = (PreferenceScreen) findPreference("callbuttons_sim_slot_names");

        PreferenceCategory sim123buttonsCategory = CategoryPreferenceFactory
                .createCategory(this, R.string.pref_category_basic_options, callSettingsScreen);


        CheckBoxPreference show_custom_icons_on_call_buttons_for_sim1_and_sim2 = new AGCheckboxPreference(this);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setKey("dualsim_callbtn_show_custom_icons");
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setTitle(R.string.dualsim_callbtn_show_custom_icons_title);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setSummary(R.string.dualsim_callbtn_show_custom_icons_summary);
        show_custom_icons_on_call_buttons_for_sim1_and_sim2.setDefaultValue(false);
        sim123buttonsCategory.addPreference(show_custom_icons_on_call_buttons_for_sim1_and_sim2);

        CheckBoxPreference use_transparent_background_on_call_buttons_for_sim1_and_sim2 = new AGCheckboxPreference(this);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setKey("dualsim_callbtn_use_transparent_background");
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setTitle(R.string.dualsim_callbtn_use_transparent_background_title);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setSummary(R.string.dualsim_callbtn_use_transparent_background_summary);
        use_transparent_background_on_call_buttons_for_sim1_and_sim2.setDefaultValue(false);
        sim123buttonsCategory.addPreference(use_transparent_background_on_call_buttons_for_sim1_and_sim2);


        PreferenceCategory sim12settingsCategory = new AGCategoryPreference(this);
        sim12settingsCategory.setTitle(R.string.pref_subscreen_sim12_settings);
        callSettingsScreen.addPreference(sim12settingsCategory);

        for (i = 1; i <= 3; i++) {
            String s = String.valueOf(i);
            String menuString = FileNames.concat("dualsim_sim", s);

            String simName = FileNames.concat(menuString, "_title");
            String name = FileNames.concat("SIM", s);
            if (prefs1 != null) {
                name = prefs1.getString(simName, name);
            }

            String simColor = FileNames.concat(menuString, "_background_color");
            String colorStr = String.valueOf(i);
            if (prefs1 != null) {
                colorStr = prefs1.getString(simColor, colorStr);
            }
            int colorIndex = Integer.parseInt(colorStr);

            BackgroundCategoryPreference sim1_preference = new BackgroundCategoryPreference(this);
            sim1_preference.setKey(menuString + "_category");
            sim1_preference.setTitle(name);

            Drawable[] simColors = AppSettings2.simColorDrawables;
            if (simColors != null && colorIndex >= 0 && colorIndex < simColors.length) {
                sim1_preference.setBackground(simColors[colorIndex], (i >= 3) ? useOnlySim1AndSim2 : false);
            }
            callSettingsScreen.addPreference(sim1_preference);

            EditTextPreference simMenuSim1 = new EditTextPreference(this);
            simMenuSim1.setKey(menuString + "_title");
            simMenuSim1.setTitle(R.string.name);
            simMenuSim1.setDefaultValue("SIM" + s);
            simMenuSim1.setDialogTitle(R.string.name);
            simMenuSim1.setIcon(myApplication.defaultTheme.nameIcon.getMainIcon());
            sim1_preference.addPreference(simMenuSim1);
            if (i == 3) simMenuSim1.setDependency("three_sim_cards");

            ListPreference sim_slot_color = new SelectionPreference(this);
            sim_slot_color.setDefaultValue("0");
            sim_slot_color.setKey(menuString + "_background_color");
            sim_slot_color.setTitle(R.string.background);
            sim_slot_color.setDialogTitle(R.string.background);
            sim_slot_color.setEntries(R.array.sim_slots_color_names);
            sim_slot_color.setEntryValues(R.array.sim_slots_color_values);
            sim_slot_color.setIcon(myApplication.defaultTheme.backgroundIcon.getMainIcon());
            sim1_preference.addPreference(sim_slot_color);
            if (i == 3) sim_slot_color.setDependency("three_sim_cards");

            final IconDrawables iconDrawables;
            iconDrawables = new IconDrawables(myApplication.defaultTheme, 5, R.string.custom_icon,
                    R.drawable.round_call_36, FileNames.concat(menuString, "_customicon"),
                    new boolean[]{true, true, true});

            CheckBoxPreference image_file_picker = new AGCheckboxPreference(this);
            image_file_picker.setKey(TextBuilder.newBuilder("select_png_icon_file_")
                    .append(iconDrawables.iconName).toString());
            image_file_picker.setTitle(R.string.custom_icon);
            image_file_picker.setDefaultValue(iconDrawables.fromFile);
            image_file_picker.setIcon(iconDrawables.getMainIcon());
            image_file_picker
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (newValue instanceof Boolean)
                                chooseIconImage(iconDrawables, (Boolean) newValue, false, false, 1, 28);
                            return true;
                        }
                    });
            sim1_preference.addPreference(image_file_picker);
            if (i == 3) image_file_picker.setDependency("three_sim_cards");

            if (i == 2) {
                PreferenceCategory sim3enableCategory = CategoryPreferenceFactory.createCategory(this, R.string.three_sim_cards_title, callSettingsScreen);

                CheckBoxPreference three_sim_cards_checkbox = new AGCheckboxPreference(this);
                three_sim_cards_checkbox.setKey("three_sim_cards");
                three_sim_cards_checkbox.setTitle(R.string.three_sim_cards_title);
                three_sim_cards_checkbox.setDefaultValue(false);
                sim3enableCategory.addPreference(three_sim_cards_checkbox);
            }
        }

        if (selectedIndices != null) {
            PreferenceScreen simNamesInHistoryScreen = (PreferenceScreen) findPreference("history_sim_slot_names");

            PreferenceCategory categoryPreference2 = CategoryPreferenceFactory.createCategory(this, R.string.pref_category_basic_options, simNamesInHistoryScreen);
            DialogPreference simMenuSim1 = new SeekBarPreference(this,
                    27, 8, 36);
            simMenuSim1.setKey("dual_sim_call_information_block_icon_size");
            simMenuSim1.setTitle(R.string.icon_size);
            simMenuSim1.setDialogTitle(R.string.icon_size);
            simMenuSim1.setSummary(R.string.icon_size_summary);
            simMenuSim1.setDefaultValue(27);
            simMenuSim1.setPersistent(true);
            categoryPreference2.addPreference(simMenuSim1);

            ListPreference sim_slot_color = new AGCPreferenceList(this);
            sim_slot_color.setKey("dual_sim_call_information_block_show_sim_cards");
            sim_slot_color.setDefaultValue("1");
            sim_slot_color.setEntries(R.array.show_sim_cards_entries);
            sim_slot_color.setEntryValues(R.array.show_sim_cards_values);
            sim_slot_color.setTitle(getString(R.string.dual_sim_call_information_block_show_sim_cards_title));
            sim_slot_color.setDialogTitle(R.string.dual_sim_call_information_block_show_sim_cards_title);
            categoryPreference2.addPreference(sim_slot_color);


            PreferenceCategory categoryPreference21 = new AGCategoryPreference(this);
            categoryPreference21.setTitle(R.string.reset_settings_file_title);
            simNamesInHistoryScreen.addPreference(categoryPreference21);

            Preference resetPreference = new Preference(this);
            resetPreference.setKey("reset_sim_cards_settings_for_callog");
            resetPreference.setTitle(R.string.reset_sim_cards_settings_for_callog_title);
            resetPreference.setSummary(R.string.reset_sim_cards_settings_for_callog_summary);
            resetPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                            builder.setTitle(R.string.reset_sim_cards_settings_for_callog_title)
                                    .setMessage(getString(R.string.reset_sim_cards_settings_for_callog_summary)
                                            + "\n\n" + getString(R.string.are_you_sure))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    restoreInProgress = true;
                                                    boolean error = false;
                                                    SharedPreferences prefs = null;
                                                    try {
                                                        prefs = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        SharedPreferences.Editor prefEditor = null;
                                                        if (prefs != null) {
                                                            prefEditor = prefs.edit();
                                                        }
                                                        // Reset name, color and custom icon flag of every history SIM slot
                                                        for (int i = 0; i < 10 * 7; i++) {
                                                            String simx;
                                                            String sx1 = "sim_slot_";
                                                            simx = sx1 + i;
                                                            if (prefEditor != null) {
                                                                prefEditor.putString(simx + "_name", "Slot " + String.valueOf(i));
                                                                prefEditor.putString(simx + "_color", String.valueOf(i % 9));
                                                                prefEditor.putBoolean("select_png_icon_file_" + simx + "_customicon", false);
                                                            }
                                                        }
                                                        if (prefEditor != null) {
                                                            prefEditor.commit();
                                                        }
                                                        File simIds = new File(PreferenceHelper.getPrefsFilePath(Preferences.this, "SIMIDs.xml"));
                                                        if (simIds.exists()) simIds.delete();
                                                        applySettings(true, false);
                                                        restartApp();
                                                    } catch (Exception e) {
                                                        ErrorLogger.log(e, TextBuilder.newBuilder("Preferences "), 'e', false, "Preferences");
                                                        error = true;
                                                    }
                                                    if (error) {
                                                        restoreInProgress = false;
                                                    }
                                                }
                                            })
                                    .setNegativeButton(android.R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog d = builder.create();
                            d.show();
                            myApplication.currentTheme.styleDialog(d, true);
                            return true;
                        }
                    });
            categoryPreference21.addPreference(resetPreference);


            PreferenceCategory categoryPreference1 = new AGCategoryPreference(this);
            categoryPreference1.setTitle(R.string.pref_title_scr_names_of_sim_in_history);
            simNamesInHistoryScreen.addPreference(categoryPreference1);

            for (i = 0; i < selectedIndices.length; i++) {
                String s = String.valueOf(selectedIndices[i]);
                String menuString = FileNames.concat("sim_slot_", s);

                String simName = FileNames.concat(menuString, "_name");
                String name = FileNames.concat("Slot ", s);
                if (prefs1 != null) name = prefs1.getString(simName, name);

                String simColor = FileNames.concat(menuString, "_color");
                String colorStr = String.valueOf(selectedIndices[i] % 9);
                if (prefs1 != null) colorStr = prefs1.getString(simColor, colorStr);
                int colorIndex = Integer.parseInt(colorStr);

                BackgroundCategoryPreference sim1_preference = new BackgroundCategoryPreference(this);
                sim1_preference.setKey(menuString + "_category");
                sim1_preference.setTitle(name);

                Drawable[] simColors = AppSettings2.simColorDrawables;
                if (simColors != null && colorIndex >= 0 && colorIndex < simColors.length) {
                    sim1_preference.setBackground(simColors[colorIndex], false);
                }
                simNamesInHistoryScreen.addPreference(sim1_preference);

                EditTextPreference slotName = new EditTextPreference(this);
                slotName.setKey(menuString + "_name");
                slotName.setTitle(R.string.name);
                slotName.setDefaultValue("Slot " + s);
                slotName.setDialogTitle(R.string.name);
                slotName.setIcon(myApplication.defaultTheme.nameIcon.getMainIcon());
                sim1_preference.addPreference(slotName);

                ListPreference slot_color = new SelectionPreference(this);
                slot_color.setDefaultValue(String.valueOf(selectedIndices[i] % 5));
                slot_color.setKey(menuString + "_color");
                slot_color.setTitle(R.string.background);
                slot_color.setDialogTitle(R.string.background);
                slot_color.setEntries(R.array.sim_slots_color_names);
                slot_color.setEntryValues(R.array.sim_slots_color_values);
                slot_color.setIcon(myApplication.defaultTheme.backgroundIcon.getMainIcon());
                sim1_preference.addPreference(slot_color);

                final IconDrawables iconDrawables;
                iconDrawables = new IconDrawables(myApplication.defaultTheme, 4, R.string.custom_icon,
                        R.drawable.round_call_36, FileNames.concat(menuString, "_customicon"),
                        new boolean[]{false, true}, null, true);

                CheckBoxPreference image_file_picker = new AGCheckboxPreference(this);
                image_file_picker.setKey(TextBuilder.newBuilder("select_png_icon_file_")
                        .append(iconDrawables.iconName).toString());
                image_file_picker.setTitle(R.string.custom_icon);
                image_file_picker.setDefaultValue(iconDrawables.fromFile);
                image_file_picker.setIcon(iconDrawables.getMainIcon());
                image_file_picker
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                if (newValue instanceof Boolean)
                                    chooseIconImage(iconDrawables, (Boolean) newValue, false, false, 1, 28);
                                return true;
                            }
                        });
                sim1_preference.addPreference(image_file_picker);
            }
        }
    }


    public final void deleteCustomIcons() {
        for (IconDrawables id : myApplication.defaultTheme.customIcons.values()) {
            ContactUtils.deletePictureFile(id.iconName);
        }
        for (final BackgroundSettings id : myApplication.defaultTheme.backgroundSettings.getItems()) {
            ContactUtils.deletePictureFile(id.preference_prefix);
        }
        for (final ViewStyle id : myApplication.defaultTheme.viewStyles.values()) {
            id.deleteImages();
        }
    }


    public void updateBackgroundPreferences(final String prefID1) {
        CheckBoxPreference change_background = (AGCheckboxPreference) PreferenceFinder
                .findPreference(prefID1, "_change_background", this);
        if (change_background == null) return;
        boolean change_backgroundChecked = change_background.isChecked();

        ListPreference backgroundtype = (ListPreference) PreferenceFinder
                .findPreference(prefID1, "_backgroundtype", this);
        if (backgroundtype == null) return;
        String backgroundtypeChecked = backgroundtype.getValue();

        Preference backgroundgradient = PreferenceFinder.findPreference(
                prefID1, "_backgroundgradient", this);
        Preference backgroundcolor2 = PreferenceFinder.findPreference(
                prefID1, "_backgroundcolor2", this);
        Preference backgroundcolor3 = PreferenceFinder.findPreference(
                prefID1, "_backgroundcolor3", this);
        if (backgroundgradient == null || backgroundcolor2 == null
                || backgroundcolor3 == null)
            return;

        if (!backgroundtypeChecked.equals("0") && change_backgroundChecked) {
            if (backgroundtypeChecked.equals("1")) {
                backgroundgradient.setEnabled(true);
                backgroundcolor2.setEnabled(true);
                backgroundcolor3.setEnabled(false);
            } else if (backgroundtypeChecked.equals("2")) {
                backgroundgradient.setEnabled(true);
                backgroundcolor2.setEnabled(true);
                backgroundcolor3.setEnabled(true);
            }
        } else {
            backgroundgradient.setEnabled(false);
            backgroundcolor2.setEnabled(false);
            backgroundcolor3.setEnabled(false);
        }

        // The base background is only used when corners are rounded or padding is set
        boolean useBaseBackground = false;

        if (change_backgroundChecked) {
            SeekBarPreference radiusCorners = (SeekBarPreference) PreferenceFinder
                    .findPreference(prefID1, "_radius_corners", this);
            if (radiusCorners == null) return;
            useBaseBackground = radiusCorners.value > 0;
            if (!useBaseBackground) {
                SeekBarPreference PaddingLeft = (SeekBarPreference) PreferenceFinder
                        .findPreference(prefID1, "_padding_left", this);
                if (PaddingLeft == null) return;
                useBaseBackground = PaddingLeft.value > 0;
                if (!useBaseBackground) {
                    SeekBarPreference PaddingRight = (SeekBarPreference) PreferenceFinder
                            .findPreference(prefID1, "_padding_right", this);
                    if (PaddingRight == null) return;
                    useBaseBackground = PaddingRight.value > 0;
                    if (!useBaseBackground) {
                        SeekBarPreference PaddingTop = (SeekBarPreference) PreferenceFinder
                                .findPreference(prefID1, "_padding_top", this);
                        if (PaddingTop == null) return;
                        useBaseBackground = PaddingTop.value > 0;
                        if (!useBaseBackground) {
                            SeekBarPreference PaddingBottom = (SeekBarPreference) PreferenceFinder
                                    .findPreference(prefID1, "_padding_bottom", this);
                            if (PaddingBottom == null) return;
                            useBaseBackground = PaddingBottom.value > 0;
                        }
                    }
                }
            }
        }

        ListPreference basebackgroundtype = (ListPreference) PreferenceFinder
                .findPreference(prefID1, "_basebackgroundtype", this);
        if (basebackgroundtype == null) return;
        String basebackgroundtypeChecked = basebackgroundtype.getValue();
        Preference basebackgroundcolor = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor", this);
        Preference basebackgroundgradient = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundgradient", this);
        Preference basebackgroundcolor2 = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor2", this);
        Preference basebackgroundcolor3 = PreferenceFinder.findPreference(
                prefID1, "_basebackgroundcolor3", this);
        if (basebackgroundcolor == null || basebackgroundgradient == null
                || basebackgroundcolor2 == null || basebackgroundcolor3 == null)
            return;

        if (!change_backgroundChecked) return;
        if (useBaseBackground) {
            basebackgroundcolor.setEnabled(true);
            basebackgroundtype.setEnabled(true);
            if (basebackgroundtypeChecked.equals("0")
                    || !change_backgroundChecked) {
                basebackgroundgradient.setEnabled(false);
                basebackgroundcolor2.setEnabled(false);
            } else if (basebackgroundtypeChecked.equals("1")) {
                basebackgroundgradient.setEnabled(true);
                basebackgroundcolor2.setEnabled(true);
            } else {
                if (basebackgroundtypeChecked.equals("2")) {
                    basebackgroundgradient.setEnabled(true);
                    basebackgroundcolor2.setEnabled(true);
                    basebackgroundcolor3.setEnabled(true);
                }
                return;
            }
        } else {
            basebackgroundcolor.setEnabled(false);
            basebackgroundtype.setEnabled(false);
            basebackgroundgradient.setEnabled(false);
            basebackgroundcolor2.setEnabled(false);
        }
        basebackgroundcolor3.setEnabled(false);
    }


    public void updateTopMenuPreferences() {
        CheckBoxPreference show_top_menu_secondary_activity = (AGCheckboxPreference) findPreference("top_menu_style_as_dialpad");
        if (show_top_menu_secondary_activity != null)
            show_top_menu_secondary_activity.setEnabled(myApplication.defaultTheme.themeStyle < 2 &&
                    !myApplication.defaultTheme.themeLocked);

        CheckBoxPreference show_bottom_menu_secondary_activity = (AGCheckboxPreference) findPreference("bottom_menu_style_as_dialpad");
        if (show_bottom_menu_secondary_activity != null)
            show_bottom_menu_secondary_activity.setEnabled(myApplication.defaultTheme.themeStyle < 2 &&
                    !myApplication.defaultTheme.themeLocked);

        CheckBoxPreference theme_colors_greyscaled = (AGCheckboxPreference) findPreference("theme_colors_greyscaled");
        if (theme_colors_greyscaled != null)
            theme_colors_greyscaled.setEnabled(!myApplication.defaultTheme.themeLocked);

        CheckBoxPreference show_grid_on_dialpad = (AGCheckboxPreference) findPreference("show_grid_on_dialpad");
        if (show_grid_on_dialpad != null)
            show_grid_on_dialpad.setEnabled(!myApplication.defaultTheme.themeLocked);
    }


	public void updateDependentPreferences(String key) {
		NullSafePreferences nullSafePreferences = new NullSafePreferences(this);   		
		boolean changeBackground;
		boolean useGradient;
		boolean nb, pb, sb;
		if (key.startsWith("cbs_")) {
			CheckBoxPreference changeBackgroundPref = (AGCheckboxPreference) PreferenceFinder.findPreference(key, "_change_background", this);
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
				if (ContactUtils.hasPicture("sim_slot_" + String.valueOf(selectedIndices[slot]) + "_customicon")) {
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
				if (ContactUtils.hasPicture("dualsim_sim" + String.valueOf(slot+1) + "_customicon")) {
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


	@SuppressWarnings("unchecked")
	public final void showLinkedOptionsDefaultsDialog(final int query) {
		String mleftName = "";
		String mrightName = "";
		if ((query == 0) || (query == 1)) {
			ButtonConfig mleft = MainActivity.buttonConfigs.get("cba_bottommenu_middleleftbutton");
			ButtonConfig mright = MainActivity.buttonConfigs.get("cba_bottommenu_middlerightbutton");
			if (mleft.buttonName.length() > 0)
				mleftName = mleft.buttonName;
			else {
				mleftName = mleft.copy.buttonName;
			}
			if (mright.buttonName.length() > 0)
				mrightName = mright.buttonName;
			else {
				mrightName = mright.copy.buttonName;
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
						       mright.hideButton = true;
						       mright.copy.hideButton = true;
						       mright.setActions(iarrMiddleRightShort, iarrMiddleRightLong, iarrMiddleRightDesc,
						          iarrMiddleRightICO);
					       } else {
						       mleft.setActions(new int[] { 45, 45, 45 }, new int[] { 46, 46, 46 },
						          new int[] { 9, 9, 9 }, new int[] { 5, 5, 5 });

						       int[] iarrMiddleRightShort = new int[] { 5, 5, 5 };
						       int[] iarrMiddleRightLong = new int[] { 9, 9, 9 };
						       int[] iarrMiddleRightDesc = new int[] { 9, 9, 9 };
						       int[] iarrMiddleRightICO = new int[] { 9, 9, 9 };
						       mright.hideButton = false;
						       mright.copy.hideButton = false;
						       mright.setActions(iarrMiddleRightShort, iarrMiddleRightLong, iarrMiddleRightDesc,
						          iarrMiddleRightICO);
					       }

					       mleft.savePrefs(new NullSafePreferences(Preferences.this));
					       mright.savePrefs(new NullSafePreferences(Preferences.this));
					       Preferences.this.updateCustomButtonPreference(null, mleft, "cba_bottommenu_middleleftbutton");
					       Preferences.this.updateCustomButtonPreference(null, mright, "cba_bottommenu_middlerightbutton");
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
						       listA2.hideButton = true;
						       listA2.copy.hideButton = true;
						       listA2.setActions(iarrListSWI2Short, iarrListSWI2Long, iarrListSWI2Desc, iarrListSWI2ICO);

						       int[] iarrListEISShort = new int[] { 45, 45, 45 };
						       int[] iarrListEISLong = new int[] { 1002, 1002, 1002 };
						       int[] iarrListEISDesc = new int[] { 17, 17, 17 };
						       int[] iarrListEISICO = new int[] { 17, 17, 17 };
						       listA3.hideButton = true;
						       listA3.copy.hideButton = true;
						       listA3.setActions(iarrListEISShort, iarrListEISLong, iarrListEISDesc, iarrListEISICO);

						       int[] iarrListISI1Short = new int[] { 47, 47, 47 };
						       int[] iarrListISI1Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI1Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI1ICO = new int[] { 17, 17, 17 };
						       listA4.hideButton = true;
						       listA4.copy.hideButton = true;
						       listA4.setActions(iarrListISI1Short, iarrListISI1Long, iarrListISI1Desc, iarrListISI1ICO);

						       int[] iarrListISI2Short = new int[] { 48, 48, 48 };
						       int[] iarrListISI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI2ICO = new int[] { 17, 17, 17 };
						       listA5.hideButton = true;
						       listA5.copy.hideButton = true;
						       listA5.setActions(iarrListISI2Short, iarrListISI2Long, iarrListISI2Desc, iarrListISI2ICO);
					       } else {
						       listA1.setActions(new int[] { 45, 45, 45 }, new int[] { 1002, 1002, 1002 },
						          new int[] { 17, 17, 17 }, new int[] { 17, 17, 17 });

						       int[] iarrListSWI2Short = new int[] { 45, 45, 45 };
						       int[] iarrListSWI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListSWI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListSWI2ICO = new int[] { 17, 17, 17 };
						       listA2.hideButton = false;
						       listA2.copy.hideButton = false;
						       listA2.setActions(iarrListSWI2Short, iarrListSWI2Long, iarrListSWI2Desc, iarrListSWI2ICO);

						       int[] iarrListEISShort = new int[] { 45, 45, 45 };
						       int[] iarrListEISLong = new int[] { 1002, 1002, 1002 };
						       int[] iarrListEISDesc = new int[] { 17, 17, 17 };
						       int[] iarrListEISICO = new int[] { 17, 17, 17 };
						       listA3.hideButton = false;
						       listA3.copy.hideButton = false;
						       listA3.setActions(iarrListEISShort, iarrListEISLong, iarrListEISDesc, iarrListEISICO);

						       int[] iarrListISI1Short = new int[] { 47, 47, 47 };
						       int[] iarrListISI1Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI1Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI1ICO = new int[] { 17, 17, 17 };
						       listA4.hideButton = false;
						       listA4.copy.hideButton = false;
						       listA4.setActions(iarrListISI1Short, iarrListISI1Long, iarrListISI1Desc, iarrListISI1ICO);

						       int[] iarrListISI2Short = new int[] { 48, 48, 48 };
						       int[] iarrListISI2Long = new int[] { 1002, 1002, 1002 };
						       int[] iarrListISI2Desc = new int[] { 17, 17, 17 };
						       int[] iarrListISI2ICO = new int[] { 17, 17, 17 };
						       listA5.hideButton = false;
						       listA5.copy.hideButton = false;
						       listA5.setActions(iarrListISI2Short, iarrListISI2Long, iarrListISI2Desc, iarrListISI2ICO);
					       }

					       listA1.savePrefs(new NullSafePreferences(Preferences.this));
					       listA2.savePrefs(new NullSafePreferences(Preferences.this));
					       listA3.savePrefs(new NullSafePreferences(Preferences.this));
					       listA4.savePrefs(new NullSafePreferences(Preferences.this));
					       listA5.savePrefs(new NullSafePreferences(Preferences.this));

					       Preferences.this.updateCustomButtonPreference(null, listA1,
					          "cba_lists_expandeditem_additional_button1");
					       Preferences.this.updateCustomButtonPreference(null, listA2,
					          "cba_lists_expandeditem_additional_button2");
					       Preferences.this.updateCustomButtonPreference(null, listA3, "cba_lists_expandeditem_action_button");
					       Preferences.this.updateCustomButtonPreference(null, listA4, "cba_lists_expandeditem_icon_sim1");
					       Preferences.this.updateCustomButtonPreference(null, listA5, "cba_lists_expandeditem_icon_sim2");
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
					updateScreenThemeIcon((PreferenceScreen) preference, preference.getKey(), false);
				} else if (key.startsWith("cba_")) {
					// Create click listener for button config screens
					preference.setOnPreferenceClickListener(new ParentScreenLoadClickListener(Preferences.this,
					   currentScreen, key));

					PreferenceScreen testPreference = (PreferenceScreen) (preference);
					if (MainActivity.buttonConfigs.containsKey(key)) {
						ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(key);
						String title = "";
						if (buttonConfig.buttonName.length() > 0)
							title = buttonConfig.buttonName;
						else {
							title = buttonConfig.copy.buttonName;
						}

						testPreference.setTitle(getString(R.string.cba_button_title).replace("%s", title));
						String sumState =
						   getString(buttonConfig.sizeC == 3 ? R.string.cba_button_nobutton_summary
						                                          : R.string.cba_button_button_summary).replace("%s", title);
						String pos = " ";
						if (buttonConfig.sizeA == 0)
							pos += getString(R.string.cba_button_bottom_menu);
						else if (buttonConfig.sizeA == 1)
							pos += getString(R.string.cba_button_top_menu);
						else if (buttonConfig.sizeA == 2)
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
						if (buttonConfig.position == 7) {
							testPreference.setTitle(R.string.interface_settings_screen_edge_gestures_title);
							testPreference.setSummary(R.string.interface_settings_screen_edge_gestures_summary);
						} else {
							testPreference.setTitle(R.string.actions_for_gestures);
							String pos = " ";
							if (buttonConfig.position == 0)
								pos += getString(R.string.cga_button_bottom_menu);
							else if (buttonConfig.position == 1)
								pos += getString(R.string.cga_button_top_menu);
							else if (buttonConfig.position == 2)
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
					updateFontIcon(testPreference, key, false);
				} else if (PreferenceGroup.class.isInstance(preference)) {
					setupPreferenceScreens((PreferenceGroup) preference, currentScreen);
				}
			} else if (PreferenceGroup.class.isInstance(preference)) {
				setupPreferenceScreens((PreferenceGroup) preference, currentScreen);
			}
		}
	}

    public int selectedPosition;


    public final boolean handleCustomScreen(PreferenceScreen preferenceScreen) {
        if (preferenceScreen.hasKey() && preferenceScreen.getRootAdapter().getCount() == 0) {
            String key = preferenceScreen.getKey();
            if (key.startsWith("cbs_")) {
                addBackgroundPreferences(preferenceScreen, key);
                return true;
            }
            if (key.startsWith("cba_")) {
                PreferenceScreen topPreferenceScreen = findContainingScreen(getPreferenceScreen(),
                        preferenceScreen, getPreferenceScreen());
                if (null != topPreferenceScreen)
                    populateButtonScreen(topPreferenceScreen, preferenceScreen, key);
                else
                    return false;
                return true;
            }
            if (key.startsWith("cga_")) {
                buildGestureScreen(preferenceScreen, key);
                return true;
            }
            if (key.startsWith("font_")) {
                buildPagePreferences(preferenceScreen, preferenceScreen.getKey());
                return true;
            }
        }
        return false;
    }


    public final void chooseIconImage(final IconDrawables icon, Boolean select, final boolean groups, boolean multi,
                                      int width, int height) {
        final AGCheckboxPreference checkBoxPreference;
        if (null != (checkBoxPreference = (AGCheckboxPreference) findPreference(
                TextBuilder.of("select_png_icon_file_").append(icon.iconName).toString()))) {
            MainActivity.callInProgress = true;
            final File iconFile = new File(KeyBuilder.build(
                    new StringBuilder().append(ContactUtils.getDataDir()).append("/"), icon.iconName, ".png"));
            if (select) {
                if (ApiCheck.isAvailable()) {
                    FileChooserDialog chooserDialog = new FileChooserDialog(this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String path) {
                            ContactUtils.deletePictureFile(icon.iconName);
                            try {
                                FileUtils.copyFile(new File(path), iconFile);
                            } catch (Exception exception) {
                                ToastMaker.makeText(Preferences.this,
                                        getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
                                ErrorLogger.log(exception, new StringBuilder().append("Preferences "), 'e',
                                        false, "Preferences");
                            }
                            boolean isAvailable;
                            if (isAvailable = iconFile.exists()) {
                                ContactUtils.pictureExtensions.put(icon.iconName, ".png");
                            }
                            checkBoxPreference.setChecked(isAvailable);
                            icon.reloadIcons();
                            checkBoxPreference.setIcon(icon.getMainIcon());

                            if (groups && null != dialogHelper) {
                                dialogHelper.setGravityByName(TextBuilder.of("select_png_icon_file_")
                                        .append(icon.iconName).toString());

                            }
                        }
                    }, new FileChooserDialog.CheckboxSyncListener() {
                        @Override
                        public void onSync() {
                            checkBoxPreference.setChecked(iconFile.exists());
                        }
                    }, myApplication.currentTheme, width, height);
                    chooserDialog.extension = ".png";
                    chooserDialog.defaultName = "";
                    chooserDialog.multiSelect = multi;
                    chooserDialog.show(true);
                } else FileDialogs.launch(this, 0, new String[] {".png"}, "", null,
                        new PickerCallback(2) {
                            @Override
                            public void onUriPicked(Uri uri) {
                                ContactUtils.deletePictureFile(icon.iconName);
                                try {
                                    FileUtils.copyUriToFile(Preferences.this, uri, iconFile);
                                } catch (Exception exception) {
                                    ToastMaker.makeText(Preferences.this,
                                            getString(R.string.cant_create_image_file), Toast.LENGTH_SHORT).toast.show();
                                    ErrorLogger.log(exception, new StringBuilder().append("Preferences "), 'e',
                                            false, "Preferences");
                                }
                                boolean isAvailable;
                                if (isAvailable = iconFile.exists()) {
                                    ContactUtils.pictureExtensions.put(icon.iconName, ".png");
                                }
                                checkBoxPreference.setChecked(isAvailable);
                                icon.reloadIcons();
                                checkBoxPreference.setIcon(icon.getMainIcon());

                                if (groups && null != dialogHelper) {
                                    dialogHelper.setGravityByName(TextBuilder.of("select_png_icon_file_")
                                            .append(icon.iconName).toString());

                                }
                            }

                            @Override
                            public void onCancelled() {
                                checkBoxPreference.setChecked(iconFile.exists());
                            }
                        });
            } else {
                ContactUtils.deletePictureFile(icon.iconName);
                //  Refresh icon
                icon.reloadIcons();
                checkBoxPreference.setIcon(icon.getMainIcon());
                if (groups && null != dialogHelper) {
                    dialogHelper.setGravityByName(TextBuilder.of("select_png_icon_file_")
                            .append(icon.iconName).toString());

                }
            }
        }
    }


    public final void updateDatabaseSummary() {
        UnlimitedSummaryPreference dbPref = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("oci_db_version");
        if (null != dbPref) {
            String dbVersion = OciCache.getInstance(this).getFormattedDataDate();
            // The current database info is used when present, otherwise the fallback one
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo phonesInfo = OciCache.currentInfo;
            int total_reviews_with_text = 0;
            int total_phone_numbers;
            if (phonesInfo == null && (phonesInfo = OciCache.fallbackInfo) == null) {
                total_phone_numbers = 0;
            } else {
                total_phone_numbers = phonesInfo.phoneNumberCount;
            }
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo reviewsInfo = OciCache.currentInfo;
            if (reviewsInfo != null || (reviewsInfo = OciCache.fallbackInfo) != null) {
                total_reviews_with_text = reviewsInfo.reviewCount;
            }
            Objects.requireNonNull(OciCache.getInstance(this));
            DatabaseInfo ratingsInfo = OciCache.currentInfo;
            long total_ratings_without_text;
            if (ratingsInfo == null && (ratingsInfo = OciCache.fallbackInfo) == null) {
                total_ratings_without_text = 0L;
            } else {
                total_ratings_without_text = ratingsInfo.ratingCount;
            }
            StringBuilder infoBuilder;
            if (null != dbVersion) {
                if (total_phone_numbers > 0 && total_reviews_with_text > 0 && total_ratings_without_text > 0) {
                    infoBuilder = new StringBuilder();
                    infoBuilder.append('\n');
                    PreferenceAppender.appendPreferenceString(this, R.string.database, infoBuilder, ": ", dbVersion);
                    dbVersion = infoBuilder.append("\n  • ")
                            .append(getString(R.string.total_phone_numbers))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_phone_numbers)).append("\n  • ")
                            .append(getString(R.string.total_reviews_with_text))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_reviews_with_text)).append("\n  • ")
                            .append(getString(R.string.total_ratings_without_text))
                            .append(": ").append(NumberFormat.getNumberInstance().format(total_ratings_without_text)).append('\n').toString();
                }
            } else dbVersion = "-";
            dbPref.setSummary(dbVersion);
        }
    }


    public String[] groupsSlots = null;


    /**
     * Walks the preference tree and adds searchable entries for every titled preference,
     * expanding the settings of background, button, swipe and font screens.
     */
    public void collectPreferences(PreferenceGroup preferenceGroup, String categoryTitle) {

        for (int j = 0, preferenceCount = preferenceGroup.getPreferenceCount(); j < preferenceCount; j++) {
            Preference preference = preferenceGroup.getPreference(j);

            boolean isPreferenceGroup = PreferenceGroup.class.isInstance(preference);
            boolean isPreferenceScreen = PreferenceScreen.class.isInstance(preference);

            if (preference.hasKey() && !TextUtils.isEmpty(preference.getTitle()) && (!isPreferenceGroup || isPreferenceScreen)) {
                dialRules.add(new SearchIndexEntry(preference.getTitle(), preference.getSummary(), categoryTitle, preference.getKey(), preference.getClass()
                        .getSimpleName()));
            }

            if (isPreferenceGroup) {
                boolean collectRecursively = true;

                if (isPreferenceScreen && preference.hasKey()) {
                    String key = preference.getKey();
                    if (key.startsWith("cbs_")) {
                        collectRecursively = false;

                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String categoryTitle1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();

                        if (myApplication.defaultTheme.settings.backgrounds.containsKey(key)) {
                            BackgroundSettings b = myApplication.defaultTheme.settings.backgrounds.get(key);

                            dialRules.add(new SearchIndexEntry(getString(R.string.change_background_title), getString(R.string.change_background_summary), categoryTitle1, FileNames.concat(
                                    key, "_change_background"), "AGCheckboxPreference"));

                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.background_in_PNG_PNG_9_format_category);
                            String title = getString(R.string.background_in_PNG_PNG_9_format_title);
                            String summary = "";
                            int separatorIndex = title.indexOf(" - ");
                            if (separatorIndex > 0) {
                                summary = title.substring(separatorIndex + 3);
                                title = title.substring(0, separatorIndex);
                            }
                            dialRules.add(new SearchIndexEntry(title, summary, categoryTitle2, FileNames.concat(
                                    key, "_png_background"), "AGCheckboxPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.scaling_type), getMappedStringPref(FileNames.concat(
                                    key, "_scalingtype"), b.scalingtype, R.array.backgroung_image_scaling_types, R.array.backgroung_image_scaling_types_values), categoryTitle2, FileNames.concat(
                                    key, "_scalingtype"), "AGCPreferenceList"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.foreground_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(FileNames.concat(key,
                                    "_backgroundcolor"), b.backgroundcolor, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_backgroundcolor"), "ColorPickerPreference"));

                            dialRules.add(new SearchIndexEntry(getString(R.string.background_type_title), getMappedStringPref(FileNames.concat(
                                    key, "_backgroundtype"), b.backgroundtype, R.array.background_type_entries, R.array.background_type_values), categoryTitle2, FileNames.concat(key, "_backgroundtype"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.gradient_orientation_title), getMappedStringPref(FileNames.concat(
                                    key, "_backgroundgradient"), b.backgroundgradient, R.array.gradient_orientation_entries, R.array.gradient_orientation_values), categoryTitle2, FileNames.concat(
                                    key, "_backgroundgradient"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color2_title), getColorPrefSummary(FileNames.concat(
                                    key, "_backgroundcolor2"), b.backgroundcolor2, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_backgroundcolor2"), "ColorPickerPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color3_title), getColorPrefSummary(FileNames.concat(
                                    key, "_backgroundcolor3"), b.backgroundcolor3, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_backgroundcolor3"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.customize_frame_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.width_stroke_border_title), formatPreferenceString(FileNames.concat(
                                    key, "_frame_width"), b.frame_width, R.string.width_stroke_border_summary), categoryTitle2, FileNames.concat(key, "_frame_width"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(
                                    FileNames.concat(key, "_frame_color"), b.frame_color, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_frame_color"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.corners_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.dialogs_corners_radius_title), formatPreferenceString(
                                    FileNames.concat(key, "_radius_corners"), b.radius_corners, R.string.dialogs_corners_radius_summary), categoryTitle2, FileNames.concat(key, "_radius_corners"), "SeekBarPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.customize_paddings_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_left), formatPreferenceString(
                                    FileNames.concat(key, "_padding_left"), b.padding_left, R.string.font_settings_padding_summury), categoryTitle2, FileNames.concat(key, "_padding_left"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_top), formatPreferenceString(
                                    FileNames.concat(key, "_padding_top"), b.padding_top, R.string.font_settings_padding_summury), categoryTitle2, FileNames.concat(key, "_padding_top"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_right), formatPreferenceString(
                                    FileNames.concat(key, "_padding_right"), b.padding_right, R.string.font_settings_padding_summury), categoryTitle2, FileNames.concat(key, "_padding_right"), "SeekBarPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.font_settings_padding_bottom), formatPreferenceString(
                                    FileNames.concat(key, "_padding_bottom"), b.padding_bottom, R.string.font_settings_padding_summury), categoryTitle2, FileNames.concat(key, "_padding_bottom"), "SeekBarPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.background_title);
                            dialRules.add(new SearchIndexEntry(getString(R.string.color_title), getColorPrefSummary(FileNames.concat(key,
                                    "_basebackgroundcolor"), b.basebackgroundcolor, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_basebackgroundcolor"), "ColorPickerPreference"));

                            dialRules.add(new SearchIndexEntry(getString(R.string.background_type_title), getMappedStringPref(FileNames.concat(
                                    key, "_basebackgroundtype"), b.basebackgroundtype, R.array.background_type_entries, R.array.background_type_values), categoryTitle2, FileNames.concat(key, "_basebackgroundtype"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.gradient_orientation_title), getMappedStringPref(FileNames.concat(
                                    key, "_basebackgroundgradient"), b.basebackgroundgradient, R.array.gradient_orientation_entries, R.array.gradient_orientation_values), categoryTitle2, FileNames.concat(
                                    key, "_basebackgroundgradient"), GradientPickerPreference.class.getSimpleName()));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color2_title), getColorPrefSummary(FileNames.concat(
                                    key, "_basebackgroundcolor2"), b.basebackgroundcolor2, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_basebackgroundcolor2"), "ColorPickerPreference"));
                            dialRules.add(new SearchIndexEntry(getString(R.string.color3_title), getColorPrefSummary(FileNames.concat(
                                    key, "_basebackgroundcolor3"), b.basebackgroundcolor3, R.string.color_summary), categoryTitle2, FileNames.concat(key, "_basebackgroundcolor3"), "ColorPickerPreference"));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(categoryTitle1), (categoryTitle1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    FileNames.concat(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("cba_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String title1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();
                        if (((HashMap) MainActivity.buttonConfigs).containsKey(key)) {
                            ButtonConfig config = (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get(key);

                            String buttonName = (config.buttonName.length() > 0) ? config.buttonName : config.copy.buttonName;

                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, R.string.name);
                            dialRules.add(new SearchIndexEntry(buttonName, getString(R.string.click_to_change_the_name), categoryTitle2, FileNames.concat(
                                    key, "_buttonname"), EditTextPreference.class.getSimpleName()));

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(new StringBuilder().append(title1), (title1.length() > 0) ? " -> " : "", this, R.string.basic_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.different_actions),
                                    getString(R.string.configure_different_actions), categoryTitle2, FileNames.concat(key, "_different_actions"),
                                    "AGCheckboxPreference"));

                            int flags = config.flags;
                            if ((flags & 4) != 4 && (flags & 8) != 8 && config.sizeB != -1 || (flags & 1) == 1) {
                                if ((flags & 2) != 2 && (flags & 0x10) != 16 && (flags & 4) != 4 && (flags & 8) != 8 && config.sizeB != -1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.hide_button), getString(R.string.hide_button_summary), categoryTitle2, FileNames.concat(key,
                                            "_hidebutton"), "AGCheckboxPreference"));
                                    dialRules.add(new SearchIndexEntry(getString(R.string.invisible_button), getString(R.string.invisible_button_summary), categoryTitle2, FileNames.concat(key,
                                            "_invisiblebutton"), "AGCheckboxPreference"));
                                }
                                if ((config.flags & 4) != 4 && (config.flags & 0x20) != 32 && (config.flags & 8) != 8 && config.sizeB != -1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.show_action_icon_title), getString(R.string.show_action_icon_summary), categoryTitle2, FileNames.concat(key,
                                            "_showaction"), "AGCheckboxPreference"));
                                }
                                if ((config.flags & 1) == 1) {
                                    dialRules.add(new SearchIndexEntry(getString(R.string.selected_state_title), getString(R.string.selected_state_summary), categoryTitle2,
                                            FileNames.concat(key, "_showselected"), "AGCheckboxPreference"));
                                    dialRules.add(new SearchIndexEntry(getString(R.string.button_label_title), getString(R.string.button_label_summary), categoryTitle2,
                                            FileNames.concat(key, "_buttonlabel"), "AGCheckboxPreference"));
                                }
                            }

                            // Index 2: contacts, 1: history, 0: favorites; only index 2 is used when actions are shared by all view modes
                            int offset = 0;
                            for (int i = 2; i >= 0 && (i != 1 || config.differentActions); i--) {
                                int prefTitle;
                                if (config.differentActions) {
                                    switch (i) {
                                    case 0:
                                        prefTitle = R.string.actions_in_mode_of_favorites;
                                        break;
                                    case 1:
                                        prefTitle = R.string.actions_in_mode_of_history;
                                        break;
                                    case 2:
                                        prefTitle = R.string.actions_in_mode_of_contacts;
                                        break;
                                    default:
                                        prefTitle = -1;
                                        break;
                                    }
                                } else {
                                    prefTitle = R.string.actions_for_all_view_modes;
                                }

                                if (prefTitle != -1) {
                                    categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, prefTitle);
                                }

                                if ((config.flags & 4) != 4 && (config.flags & 0x20) != 32 && (config.flags & 8) != 8 && config.sizeB != -1) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_staticicon_", i, R.string.static_icon_title, config.staticIcons[i], -1, "_showaction", offset, false, false);
                                    offset += 2;
                                }
                                if ((config.flags & 2) != 2 && (config.flags & 8) != 8) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_onclick_", i, R.string.pref_title_action_on_click, config.onClickActions[i], config.onClickNaActions[i], "",
                                            offset, true, false);
                                    offset += 2;
                                }
                                if ((config.flags & 8) != 8) {
                                    collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_onlongtap_", i, R.string.pref_title_action_on_longtap, config.onLongTapActions[i],
                                            config.onLongTapNaActions[i], "", offset, true, false);
                                    offset += 2;
                                }
                                collectActionListItem(config.sizeA, screen, categoryTitle2, key, "_ondbltap_", i, R.string.pref_title_action_on_doubletap, config.onDoubleTapActions[i], config.onDoubleTapNaActions[i],
                                        "", offset, true, false);
                                offset += 2;
                            }

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    FileNames.concat(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("cga_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        String title1 = TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle()).toString();
                        if (((HashMap) MainActivity.cachedInfo).containsKey(key)) {
                            SwipeSettings config = (SwipeSettings) ((HashMap) MainActivity.cachedInfo).get(key);
                            String categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, R.string.basic_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.different_actions),
                                    getString(R.string.configure_different_actions), categoryTitle2, FileNames.concat(key, "_different_actions"),
                                    "AGCheckboxPreference"));

                            int offset = 0;
                            for (int i = 2; i >= 0 && (i != 1 || config.differentActions); i--) {
                                int prefTitle;
                                if (config.differentActions) {
                                    switch (i) {
                                    case 0:
                                        prefTitle = R.string.actions_in_mode_of_favorites;
                                        break;
                                    case 1:
                                        prefTitle = R.string.actions_in_mode_of_history;
                                        break;
                                    case 2:
                                        prefTitle = R.string.actions_in_mode_of_contacts;
                                        break;
                                    default:
                                        prefTitle = -1;
                                        break;
                                    }
                                } else {
                                    prefTitle = R.string.actions_for_all_view_modes;
                                }

                                if (prefTitle != -1) {
                                    categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this, prefTitle);
                                }

                                collectActionListItem(config.position, screen, categoryTitle2, key, "_onswipeleft_", i, R.string.swipe_left, config.onSwipeLeft[i], config.onSwipeLeftNotAvailable[i], "", offset,
                                        true, true);
                                offset += 2;
                                collectActionListItem(config.position, screen, categoryTitle2, key, "_onswiperight_", i, R.string.swipe_right, config.onSwipeRight[i], config.onSwipeRightNotAvailable[i], "", offset,
                                        true, true);
                                offset += 2;
                                int position = config.position;
                                if (position != 5) {
                                    collectActionListItem(position, screen, categoryTitle2, key, "_onswipeup_", i, R.string.swipe_up, config.onSwipeUp[i], config.onSwipeUpNotAvailable[i], "", offset,
                                            true, true);
                                    offset += 2;
                                    position = config.position;
                                    if (position != 7) {
                                        collectActionListItem(position, screen, categoryTitle2, key, "_onswipedown_", i, R.string.swipe_down, config.onSwipeDown[i], config.onSwipeDownNotAvailable[i], "",
                                                offset, true, true);
                                        offset += 2;
                                    }
                                }
                            }

                            categoryTitle2 = PreferenceKeyBuilder.buildKey(TextBuilder.of(title1), (title1.length() > 0) ? " -> " : "", this,
                                    R.string.pref_title_restore_settings);
                            dialRules.add(new SearchIndexEntry(getString(R.string.restore_default_values_title), "", categoryTitle2,
                                    FileNames.concat(key, "_restore_default_values"), Preference.class.getSimpleName()));
                        }
                    } else if (key.startsWith("font_")) {
                        collectRecursively = false;
                        PreferenceScreen screen = (PreferenceScreen) preference;
                        addStylePreferences(key, TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle())
                                .toString());
                    }
                }

                if (collectRecursively) {
                    collectPreferences((PreferenceGroup) preference,
                            TextBuilder.of(categoryTitle).append((categoryTitle.length() > 0) ? " -> " : "").append(preference.getTitle())
                            .toString());
                }
            }
        }
    }

    public static boolean globalFlag = true;

    public CharSequence[] extraEntries;



    public int currentMode;

    public int currentOffset;


    public int[] simSlotIds = null;


    public PreferenceScreen savedScreen = null;


    public int targetIndex = -1;

    public boolean targetNotFound = false;


    public Dialog searchDialog = null;

    public List<Dialog> searchSubDialogs = null;


    public String[] gravityColumnNames = null;

    // Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM
    public final int[] verticalGravities = {48, 16, 80};

    // Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT
    public final int[] horizontalGravities = {3, 1, 5};

    public PreferenceScreen currentScreen = null;


    public boolean modified = false;

    public String callLogSlotsBackupFileName = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";

    public String blockedNumbersFileName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";

    public String formattingRulesBackupFileName = "ru.lanlaren.acontactnext_formattingrules_backup.xml";


    public final void updateCustomButtonPreference(PreferenceScreen parentScreen, ButtonConfig dcs, String preferenceKey){
        String newName = dcs.buttonName;
        if (newName.length() > 0){
        } else {
            newName = dcs.copy.buttonName;
        }

        PreferenceScreen ps = (PreferenceScreen) findPreference(preferenceKey);
        if (ps == null) return;

        if (parentScreen == null){
            parentScreen = findContainingScreen(getPreferenceScreen(), ps, getPreferenceScreen());
        }
        ps.removeAll();
        populateButtonScreen(parentScreen, ps, preferenceKey);
        ps.setTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_title).replace("%s", newName));

        String sizeSummary = getString((dcs.sizeC == 3) ? ru.lanlaren.acontactnextdonateedition.R.string.cba_button_nobutton_summary : ru.lanlaren.acontactnextdonateedition.R.string.cba_button_button_summary).replace("%s", newName);
        String sizeInfo = " ";
        switch(dcs.sizeA){
            case 0:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_bottom_menu);
                break;
            case 1:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_top_menu);
                break;
            case 2:
                sizeInfo += getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_dialpad);
                break;
            default: break;
        }
        ps.setSummary(sizeSummary + sizeInfo);
        if (ps.getDialog() != null)
            ps.getDialog().setTitle(getString(ru.lanlaren.acontactnextdonateedition.R.string.cba_button_title).replace("%s", newName));
        ((BaseAdapter)parentScreen.getRootAdapter()).notifyDataSetChanged();
    }


    public void openPreferenceByKey(String preferenceKey) {
        Preference pref = findPreference(preferenceKey);
        if (pref == null) {
            // The preference lives on a sub-screen that is built on demand: build it, then retry
            if (preferenceKey.startsWith("cbs_")){
                SearchHighlighter ph = BackgroundSettingKeys.parseKey(preferenceKey);
                if (ph != null){
                    PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null){
                        addBackgroundPreferences(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() { public void run() {
                            openPreferenceByKey(preferenceKey); }}, 100L
                        );
                        return;
                    }
                }
            } else if (preferenceKey.startsWith("cba_")) {
                SearchHighlighter ph = ButtonKeys.findKeySuffix(preferenceKey);
                if (ph != null) {
                    PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null){
                        PreferenceScreen parentScreen = findContainingScreen(getPreferenceScreen(), ps, getPreferenceScreen());
                        if (parentScreen != null) {
                            populateButtonScreen(parentScreen, ps, ph.tag);
                            new Handler().postDelayed(new Runnable() {public void run() {
                                openPreferenceByKey(preferenceKey);}}, 100L
                            );
                            return;
                        }
                    }
                }
            } else if (preferenceKey.startsWith("cga_")) {
                SearchHighlighter ph = SwipeKeys.parseKey(preferenceKey);
                if (ph != null) {
                    final PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null) {
                        buildGestureScreen(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    openPreferenceByKey(preferenceKey);
                                }
                            }, 100L
                        );
                        return;
                    }
                }
            } else if (preferenceKey.startsWith("font_")) {
                SearchHighlighter ph = TextSettingKeys.parseKey(preferenceKey);
                if (ph != null) {
                    final PreferenceScreen ps = (PreferenceScreen)findPreference(ph.tag);
                    if (ps != null) {
                        buildPagePreferences(ps, ph.tag);
                        new Handler().postDelayed(new Runnable() {public void run() {
                                openPreferenceByKey(preferenceKey);}}, 100L
                        );
                        return;
                    }
                }
            }
        }
        if (pref != null){
            targetIndex = findPreferenceIndex(preferenceKey);
            if (targetIndex < 0){
                if (searchDialog != null){
                    if (searchSubDialogs != null){
                        if (searchSubDialogs.size() > 0) {
                            while (searchSubDialogs.size() > 0) {
                                Dialog cd = searchSubDialogs.get(searchSubDialogs.size()-1);
                                cd.dismiss();
                                searchSubDialogs.remove(cd);
                            }
                        }
                    }
                    searchDialog.dismiss();
                    searchDialog = null;
                    searchSubDialogs = null;
                    currentScreen = savedScreen;
                }
                savedScreen = currentScreen;
                targetIndex = findPreferenceIndex(preferenceKey);
                if (targetIndex < 0){
                    targetNotFound = true;
                    String where = findKeyPath("", preferenceKey, null, null, 0, null);
                    if (where.length() > 0)
                        openPreferencePath(preferenceKey, where);
                    return;
                }
            }
            highlightItem(currentScreen, targetIndex);
            targetIndex = -1;
        }
    }


    public final boolean exportSettings(Uri backupFileUri, boolean toast_success, boolean is_autobackup) {
        String operationErrorDescription = "";
        String operationName = getString(
                (is_autobackup) ?
                        ru.lanlaren.acontactnextdonateedition.R.string.pref_title_backup_settings :
                        ru.lanlaren.acontactnextdonateedition.R.string.export_settings_to_file_summary
        );

        boolean success;
        try {
            ZipOutputStream out = new ZipOutputStream(getContentResolver().openOutputStream(backupFileUri, "wt"));

            writeZipEntry(out, "setting_version.dat", "1.1");
            addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, ""), "ru.lanlaren.acontactnext_preferences.xml", false);
            addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, "SIMIDs.xml"), "SIMIDs.xml", false);
            addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, "THEMES.xml"), "THEMES.xml", false);
            addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, "cis.xml"), "cis.xml", false);
            addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, "mnp.xml"), "mnp.xml", false);
            for (int i = 0; i < 6; i++) {
                String fn = "contact_appwidget_style" + String.valueOf(i) + ".xml";
                addFileToZip(out, PreferenceHelper.getPrefsFilePath(this, fn), fn, false);
            }
            exportDialRules(ContactUtils.getStorageFilePath(this, dialRulesBackupFileName));
            addFileToZip(out, ContactUtils.getStorageFilePath(this, dialRulesBackupFileName), dialRulesBackupFileName, true);
            exportBlockedNumbers(ContactUtils.getStorageFilePath(this, blockedNumbersFileName));
            addFileToZip(out, ContactUtils.getStorageFilePath(this, blockedNumbersFileName), blockedNumbersFileName, true);
            exportFormattingRules(ContactUtils.getStorageFilePath(this, formattingRulesBackupFileName));
            addFileToZip(out, ContactUtils.getStorageFilePath(this, formattingRulesBackupFileName), formattingRulesBackupFileName, true);

            for (IconDrawables icons : myApplication.defaultTheme.iconDrawables.values()){
                addFileToZip(out, icons.iconName);
            }
            for (BackgroundSettings bs : myApplication.defaultTheme.backgroundSettings.items()){
                addFileToZip(out, bs.preference_prefix);
            }
            for (ViewStyle style : myApplication.defaultTheme.viewStyles.values()) {
                if (style.is_png_normal_background) {
                    addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(0));
                }
                if (style.styleType >= 5) {
                    if (style.styleType == 7)
                        continue;
                    if (style.is_png_pressed_background) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(1));
                    }
                    if (style.is_png_normal_icon) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(2));
                    }
                    if (style.is_png_pressed_icon) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(3));
                    }
                    if (style.styleType == 5) {
                        if (style.is_png_normal_gi) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(4));
                        }
                        if (style.is_png_pressed_gi) {
                            addFileToZip(out,style.preference_prefix + ViewStyle.slotSuffix(5));
                        }
                    }
                }
            }
            if (simSlotIds != null)
                for (int i = 0; i < simSlotIds.length; i++)
                    addFileToZip(out, "sim_slot_"+String.valueOf(simSlotIds[i])+"_customicon");
            for (int i=0; i < 3; i++)
                addFileToZip(out, "dualsim_sim"+String.valueOf(i+1)+"_customicon");

            out.close();
            success = true;
        } catch (Exception e_23) {
            operationErrorDescription = e_23.getMessage();
            ErrorLogger.log(e_23, new StringBuilder("Preferences "), 'e', false, "Preferences");
            success = false;
        }
        if (success) {
            if (!toast_success){
                StringBuilder message = new StringBuilder();
                message.append("<h1>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, message, "</h1>", operationName);

                ToastMaker.make(this, HtmlBuilder.appendSetting(message, "<br><br><b>",
                    this, backupFileUri, "</b><br><br>", ru.lanlaren.acontactnextdonateedition.R.string.operation_completed),
                        Toast.LENGTH_LONG).toast.show();
            }
        } else {
            if (!toast_success){
                StringBuilder message = new StringBuilder();
                message.append("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
                HtmlBuilder.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
            }
        }

        return success;
    }


    public final String getMappedStringPref(String prefKey, int defValueId, int arrayId, int valuesId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        if (valuesByIndex == null)
            valuesByIndex = new HashMap<Integer, HashMap<String,String> >();

        SharedPreferences preferences = backupData.prefs;
        String value = (preferences != null) ? preferences.getString(prefKey, null) : null;
        if (value == null) value = String.valueOf(defValueId);
        HashMap<String,String> hm = null;
        if (valuesByIndex.containsKey(Integer.valueOf(arrayId)))
            hm = valuesByIndex.get(Integer.valueOf(arrayId));
        else
            try {
                hm = new HashMap<String,String>();
                String[] labels = getResources().getStringArray(arrayId);
                String[] values = getResources().getStringArray(valuesId);
                if (labels.length > 0 && labels.length == values.length){
                    for (int i=0; i < labels.length; i++)
                        hm.put(values[i], labels[i]);
                    valuesByIndex.put(Integer.valueOf(arrayId), hm);
                }
            } catch (Exception e) {hm = null;}
        if (hm == null) return "";
        value = hm.get(value);
        if (value == null) return "";
        return value;
    }


    public final String getMappedCharSequencePref(String prefKey, int defValueId, CharSequence[] labels, CharSequence[] values, int arrayId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        if (valuesByIndex == null)
            valuesByIndex = new HashMap<Integer, HashMap<String,String> >();

        SharedPreferences preferences = backupData.prefs;
        String value = (preferences != null) ? preferences.getString(prefKey, null) : null;
        if (value == null) value = String.valueOf(defValueId);
        HashMap<String,String> hm = null;
        if (valuesByIndex.containsKey(Integer.valueOf(arrayId)))
            hm = valuesByIndex.get(Integer.valueOf(arrayId));
        else
            try {
                hm = new HashMap<String,String>();
                if (labels.length > 0 && labels.length == values.length){
                    for (int i=0; i < labels.length; i++)
                        hm.put(values[i].toString(), labels[i].toString());
                    valuesByIndex.put(Integer.valueOf(arrayId), hm);
                }
            } catch (Exception e) {hm = null;}
        if (hm == null) return "";
        value = hm.get(value);
        if (value == null) return "";
        return value;
    }


    public final void resetThemeToDefault(final int pi, final boolean redraw) {
        ContactUtils.getDataDir();
        refreshIconCaches();
        try {
            String filename = ContactUtils.getDataDir() + "/default.acn.theme.zip";
            String defaultFilename = ContactUtils.getDataDir() + "/theme.xml";

            File f = new File(filename);
            if (f.exists()) f.delete();
            InputStream in = getResources().openRawResource(ru.lanlaren.acontactnextdonateedition.R.raw.theme_default_values);

            byte[] buf = new byte[1024];
            int len;
            FileOutputStream out = new FileOutputStream(defaultFilename);
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.close();

            ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(filename));
            addFileToZipByName(zout, defaultFilename, true);
            zout.close();
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
        }
        applyDefaultThemeFile(pi, redraw);
    }


    public final String getColorPrefSummary(String prefKey, int defValueId, int nameId) {
        if (backupData == null)
            backupData = new NullSafePreferences(this);
        StringBuilder summary = new StringBuilder().append(getString(nameId)).append(" ");
        SharedPreferences preferences = backupData.prefs;
        int color = (preferences != null) ? preferences.getInt(prefKey, defValueId) : defValueId;
        return summary.append(String.format("#%08X", color & 0xFFFFFFFF)).toString();
    }


    public final String getGravityPrefSummary(String prefKey, int defValueIndex, int nameId){
        if (backupData == null) {
            backupData = new NullSafePreferences(this);
        }
        if (gravityColumnNames == null)
            gravityColumnNames = getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.gravity_values_column);
        if (gravityRowNames == null)
            gravityRowNames = getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.gravity_values_row);
        SharedPreferences preferences = backupData.prefs;
        int value = defValueIndex;
        if (preferences != null)
            value = preferences.getInt(prefKey, defValueIndex);
        String label = "";
        for (int i = 0; i < 3; i++){
            for (int j = 0; j < 3; j++) {
                if (value == (verticalGravities[i] | horizontalGravities[j])) {
                    label = gravityColumnNames[j] + ", " + gravityRowNames[i];
                    break;
                }
            }
        }
        return getString(nameId) + " " + label;
    }


    public final boolean exportTheme(Uri toUri, boolean propertyValues, boolean silent, boolean makeActive) {
        String defaultFilename = new File(ContactUtils.getTempDir(), "theme.xml").getAbsolutePath();
        String themeName = CommonUtils.getNameWithoutSuffix(this, toUri, ".acn.theme.zip");
        if (TextUtils.isEmpty(themeName))
            return false;

        KeyValueList settingsOut = new KeyValueList();
        VersionInfo tv = (propertyValues) ? new VersionInfo(this) : null;
        if (propertyValues){
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_ID", Integer.valueOf(myApplication.themeId)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_NAME", String.valueOf(themeName)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_VER", "1.11"));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_PREFERENCES_ID", Integer.valueOf(myApplication.themePreferencesId)));
            settingsOut.list.add(new KeyValueEntry("PREF_THEME_PREFERENCES_NAME", String.valueOf(myApplication.themePreferencesName)));
        }
        SharedPreferences tp = null;
        try {
            tp = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e){ tp = null; }
        KeyValueList ts = new KeyValueList();
        Map<String,?> keys = (tp != null) ? tp.getAll() : new HashMap<String,Object>();
        PreferenceGroup pc = (PreferenceGroup) getPreferenceScreen().findPreference("customize_current_selected_theme");
        collectPreferenceValues(keys, ts, pc, true);

        Collections.sort(ts.list, new Comparator<KeyValueEntry>() {
            @Override
            public int compare(final KeyValueEntry lhs, KeyValueEntry rhs) {
                return lhs.itemKey.compareTo(rhs.itemKey);
            }
        });

        for (KeyValueEntry kve : ts.list){
            settingsOut.list.add(kve);
        }

        boolean success;
        String operationName = getString(ru.lanlaren.acontactnextdonateedition.R.string.save_current_theme_to_file_summary);
        String operationErrorDescription = "";

        Serializer serializer = new Persister();
        File result = new File(defaultFilename);
        try {
            serializer.write(settingsOut, result);
            success = true;
        } catch (Exception e) {
            operationErrorDescription = e.getMessage();
            ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
            success = false;
        }
        if (!success){
            if (silent) return false;
            StringBuilder message = new StringBuilder();
            message.append("<h1><font color='#E00000'>");
            PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
            HtmlBuilder.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
            HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
        } else {
            try {
                ZipOutputStream out = new ZipOutputStream(getContentResolver().openOutputStream(toUri, "wt"));
                if (tv != null) writeZipEntry(out, "setting_version.dat", tv.toString());
                addFileToZipByName(out, defaultFilename, true);
                for (IconDrawables icons : myApplication.defaultTheme.iconDrawables.values()) {
                    addFileToZip(out, icons.iconName);
                }
                for (BackgroundSettings bs : myApplication.defaultTheme.backgroundSettings.items()) {
                    addFileToZip(out, bs.preference_prefix);
                }
                for (ViewStyle style : myApplication.defaultTheme.viewStyles.values()) {
                    if (style.is_png_normal_background) {
                        addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(0));
                    }
                    if (style.styleType >= 5) {
                        if (style.styleType == 7)
                            continue;
                        if (style.is_png_pressed_background) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(1));
                        }
                        if (style.is_png_normal_icon) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(2));
                        }
                        if (style.is_png_pressed_icon) {
                            addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(3));
                        }
                        if (style.styleType == 5) {
                            if (style.is_png_normal_gi) {
                                addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(4));
                            }
                            if (style.is_png_pressed_gi) {
                                addFileToZip(out, style.preference_prefix + ViewStyle.slotSuffix(5));
                            }
                        }
                    }
                }
                out.close();
                success = true;
            } catch (Exception e) {
                operationErrorDescription = e.getMessage();
                ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
                success = false;
            }
            if (!success){
                if (silent) return false;
                StringBuilder message = new StringBuilder();
                message.append("<h1><font color='#E00000'>");
                PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, "</font></h1>", operationName);
                HtmlBuilder.append(message, "<br><br><b>", operationErrorDescription, "</b><br><br>");
                HtmlPrefBuilder.buildHtmlPref(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, message, this, Toast.LENGTH_LONG).toast.show();
            } else {
                if (makeActive){
                    myApplication.saveThemeSettings(myApplication.themeId, themeName,
                            myApplication.themePreferencesId,
                            myApplication.themePreferencesName,
                            -1,
                            ""
                    );
                }
                if (!silent) {
                    StringBuilder message = new StringBuilder();
                    message.append("<h1>");
                    PreferenceAppender.appendPreferenceString(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, message, "</h1>", operationName);

                    ToastMaker.make(this, HtmlBuilder.appendSetting(message, "<br><br><b>",
                        this, toUri, "</b><br><br>", ru.lanlaren.acontactnextdonateedition.R.string.operation_completed),
                            Toast.LENGTH_LONG).toast.show();
                }
            }
        }
        return success;
    }


    public void copyToClipboard(String what, String printPattern, String printData){
        final String logTxt = buildDebugReport(printPattern) + LINE_SEPARATOR + LINE_SEPARATOR + printData;
        CharSequence text = logTxt.replace(LINE_SEPARATOR, "\r\n");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(what, text);
        if (clip != null) {
            clipboard.setPrimaryClip(clip);
            ToastMaker.make(this, getResources().getText(ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), Toast.LENGTH_SHORT).toast.show();
        }
    }








	public int currentIndex;




	public String currentKey = "";


	public int[] positions = null;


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
											new BackgroundImageCallback(Preferences.this, background, png_background),
											new CheckboxRefreshCallback(Preferences.this, png_background, background),
											myApplication.currentTheme,
											2, 0x48);

									fileChooserDialog.extension = ".png";
									fileChooserDialog.jpgExtension = ".jpg";
									fileChooserDialog.jpegExtension = ".jpeg";
									fileChooserDialog.gifExtension = ".gif";
									fileChooserDialog.webpExtension = ".webp";
									if (cbsScreenKeys.contains(background.preference_prefix)) {
										fileChooserDialog.mp4Extension = ".mp4";
									}
									
									fileChooserDialog.defaultName = "";

									fileChooserDialog.show(true);

								} else {
									FileDialogs.launch(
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
							
							ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
							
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


	public final void refreshPreference(String key, String pref_key) {
		GradientPickerPreference gradientPref = (GradientPickerPreference) getPreferenceScreen().findPreference(key + pref_key);
		if (gradientPref != null) {
			gradientPref.setMode(gradientPref.prefMode);
		}
	}


	public final void applyBackgroundIcon(Preference p, String key, boolean isPref) {
		boolean isBackground = p instanceof PreferenceScreen;
		BackgroundSettings defaultBackground = myApplication.defaultTheme.backgrounds.map.containsKey(key) ? myApplication.defaultTheme.backgrounds.map.get(key) : null;
		if (defaultBackground == null) {
			return;
		}
		boolean isPng = defaultBackground.is_png_background;
		if (isPref) {
			if (!isPng) {
				Drawable icon = new ColorDrawable(myApplication.defaultTheme.iconColor);
				p.setIcon(icon);
			} else {
				if (!defaultBackground.change_background) {
					Drawable icon = myApplication.defaultTheme.tintDrawable(defaultBackground.getDrawable(), myApplication.defaultTheme.iconColor);
					p.setIcon(icon);
				} else {
					Drawable icon = defaultBackground.getDrawable();
					p.setIcon(icon);
				}
			}
		} else {
			if (!defaultBackground.change_background) {
				Drawable icon = new ColorDrawable(myApplication.defaultTheme.iconColor);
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
				backgroundsPSSuffix = TextBuilder.startWith("_").append(key.substring(0, i2)).toString();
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
			for (int i = 0; i < myApplication.defaultTheme.colorEntries.size(); i++) {
				final ColorEntry c = myApplication.defaultTheme.colorEntries.get(i);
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
										for (int i = 0; i < myApplication.defaultTheme.colorEntries.size(); i++) {
											final ColorEntry c = myApplication.defaultTheme.colorEntries.get(i);
											c.color = c.themecolor;
											editor.putInt(c.ID, c.color);
										}
										editor.commit();
										buildBaseColorsScreen(myApplication.defaultTheme.overrideBaseColors); 
										MainActivity.callDialogShown = true;
										ToastMaker.makeText(Preferences.this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, Toast.LENGTH_SHORT).toast.show();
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
						myApplication.defaultTheme.styleDialog(al1, true);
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
			ErrorLogger.log(ee, TextBuilder.startWith("Preferences "), 'e', false, "Preferences");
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
			ErrorLogger.log(e, TextBuilder.startWith("Preferences "), 'e', false, "Preferences");
		}
		build_report.append(cp).append(LINE_SEPARATOR);
		return build_report.toString();
	}


	public final void updateCallIcons() {
		setPreferenceIcon(findPreference("highlight_calls_incoming_displayname"), myApplication.defaultTheme.incomingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_missed_displayname"), myApplication.defaultTheme.missedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_rejected_displayname"), myApplication.defaultTheme.rejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_blocked_displayname"), myApplication.defaultTheme.blockedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_answer_externally_displayname"), myApplication.defaultTheme.answeredExternallyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_displayname"), myApplication.defaultTheme.outgoingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_missed_displayname"), myApplication.defaultTheme.outgoingMissedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_busy_displayname"), myApplication.defaultTheme.outgoingBusyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_cancelled_displayname"), myApplication.defaultTheme.outgoingCancelledCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_outgoing_rejected_displayname"), myApplication.defaultTheme.outgoingRejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("highlight_calls_voicemail_displayname"), myApplication.defaultTheme.voicemailCallHighlight.getIcon());

		// vibration
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_ended"), myApplication.defaultTheme.incomingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_missed_call"), myApplication.defaultTheme.missedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_rejected"), myApplication.defaultTheme.rejectedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_blocked"), myApplication.defaultTheme.blockedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_ended"), myApplication.defaultTheme.outgoingCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_not_answered"), myApplication.defaultTheme.outgoingMissedCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_busy"), myApplication.defaultTheme.outgoingBusyCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_cancelled"), myApplication.defaultTheme.outgoingCancelledCallHighlight.getIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_rejected"), myApplication.defaultTheme.outgoingRejectedCallHighlight.getIcon());

		// call state vibration
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_started"), myApplication.defaultTheme.ringingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_incoming_call_answered"), myApplication.defaultTheme.answeredState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_started"), myApplication.defaultTheme.dialingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_alerting"), myApplication.defaultTheme.ringingState.getStateIcon());
		setPreferenceIcon(findPreference("vibrate_when_outgoing_call_answered"), myApplication.defaultTheme.answeredState.getStateIcon());
	}


	public final String formatPreferenceString(String key, int default_value, int resourceText) {
		if (backupData == null)
			backupData = new NullSafePreferences(this);
		String t = getString(resourceText);
		SharedPreferences sp = backupData.prefs;
		t = String.format(t, sp != null ? sp.getInt(key, default_value) : default_value);
		return t;
	}

	public int state;

	public String[] itemValues = null;


	// Restores settings, themes and rule databases from a zip archive
	public final boolean restoreFromZip(Uri uri, boolean quiet, boolean restoreFull) {
		restoreInProgress = true;

		ToastMaker dialog;
		String dataDir = ContactUtils.getDataDir() + "/";
		boolean success = false;

		String errorMessage = "";
		String title = getString(restoreFull ? R.string.pref_title_restore_settings
				: R.string.import_settings_from_file_summary);

		String versionRestore = readSettingVersion(uri, "1.0");

		refreshIconCaches();

		boolean migration = !versionRestore.equals("1.0");
		if (migration)
			deleteCustomIcons(true, true);
		try {

			InputStream fin = null;

			fin = this.getContentResolver().openInputStream(uri);

			BufferedInputStream bis = new BufferedInputStream(fin);
			ZipInputStream zin = new ZipInputStream(bis);
			ZipEntry ze = null;
			byte data[] = new byte[1024];
			int count;
			File baseDir = new File(dataDir);

			while ((ze = zin.getNextEntry()) != null) {
				String zipEntryName = ze.getName();
				if (!isInsideDir(baseDir, new File(String.format("%s%s", dataDir, zipEntryName)))) {
					zin.closeEntry();
					continue;
				}
				if (ze.isDirectory()) {
					String dname = String.format("%s%s", dataDir, zipEntryName);
					File f = new File(dname);
					f.mkdirs();
				} else if (zipEntryName.endsWith(".9.png")
						|| zipEntryName.endsWith(".png")
						|| zipEntryName.endsWith(".jpg")
						|| zipEntryName.endsWith(".gif")
						|| zipEntryName.endsWith(".webp")
						|| zipEntryName.endsWith(".mp4")
						|| zipEntryName.endsWith(".xml")) {
					// only images, videos and xml files are extracted
					String outFile = String.format("%s%s", dataDir,
							zipEntryName);
					FileOutputStream fout = new FileOutputStream(outFile);

					while ((count = zin.read(data)) != -1) {
						fout.write(data, 0, count);
					}

					fout.close();
				}
				zin.closeEntry();
			}

			zin.close();

			success = true;

		} catch (Exception ex) {
			errorMessage = ex.getMessage();
			ErrorLogger.log(ex, TextBuilder.create("Preferences "), 'e', false,
					"Preferences");
		}

		String fileName = "ru.lanlaren.acontactnext_preferences.xml";
		if (!success) {
			if (!quiet) {
				StringBuilder sb = TextBuilder
						.create("<h1><font color='#E00000'>");
				PreferenceAppender.appendPreferenceString(this,
						R.string.operation_failed, sb, "</font></h1>", title);
				HtmlBuilder.append(sb, "<br><br><b>", errorMessage, "</b><br><br>");
				dialog = HtmlPrefBuilder.buildHtmlPref(this,
						R.string.operation_failed, sb, this,
						Toast.LENGTH_LONG);
				dialog.toast.show();
			}
		} else {

			String path = FileNames.resolve(dataDir, fileName);
			File file = new File(path);
			File fileTo = new File(PreferenceHelper.getPrefsFilePath(this, "configuration2.xml"));

			success = FileUtils.copyFileOrRemove(file, fileTo, false);

			if (success) {

				PreferenceHelper.copyPreferences(
						NullSafePreferences.open(this, "configuration2",
								Context.MODE_MULTI_PROCESS),
						new NullSafePreferences(this), true);

				fileName = "SIMIDs.xml";
				path = FileNames.resolve(dataDir, fileName);
				file = new File(path);
				fileTo = new File(PreferenceHelper.getPrefsFilePath(this, fileName));
				FileUtils.copyFileOrRemove(file, fileTo, false);

				fileName = "THEMES.xml";

				path = FileNames.resolve(dataDir, fileName);
				file = new File(path);
				fileTo = new File(PreferenceHelper.getPrefsFilePath(this, fileName));
				FileUtils.copyFileOrRemove(file, fileTo, false);

				fileName = "cis.xml";

				path = FileNames.resolve(dataDir, fileName);
				file = new File(path);
				fileTo = new File(PreferenceHelper.getPrefsFilePath(this, fileName));
				FileUtils.copyFileOrRemove(file, fileTo, false);

				fileName = "mnp.xml";

				path = FileNames.resolve(dataDir, fileName);
				file = new File(path);
				fileTo = new File(PreferenceHelper.getPrefsFilePath(this, fileName));
				FileUtils.copyFileOrRemove(file, fileTo, false);

				if (migration)
					for (int i = 0; i < 6; i++) {
						fileName = "contact_appwidget_style" + i + ".xml";
						path = FileNameUtils.buildName(i, TextJoiner.join(dataDir, "contact_appwidget_style"), ".xml");

						file = new File(path);
						fileTo = new File(PreferenceHelper.getPrefsFilePath(this, fileName));
						FileUtils.copyFileOrRemove(file, fileTo, false);
					}

				fileName = dialRulesBackupFile;

				String filePath = TextBuilder.create(dataDir).append(fileName)
						.toString();

				if (serviceBound && dbService != null
						&& dbService.callDatabase != null
						&& dialRulesBackupExists(filePath)) {

					Serializer serializer = new Persister();
					if (filePath.length() == 0) {
						StringBuilder pathBuilder = new StringBuilder();
						StringBuilderAppender.appendWithDeviceInfo(pathBuilder, "/");
						filePath = pathBuilder.append(dialRulesBackupFile).toString();
					}
					file = new File(filePath);
					try {
						DialRuleSet dialRules = serializer.read(DialRuleSet.class, file);

						dbService.callDatabase.clearDialRules();
						MainActivity.needsSearchRefresh = true;
						DialRule dialRule;
						for (int i = 0; i < dialRules.list.size(); i++) {
							dialRule = dialRules.list.get(i);
							dbService.callDatabase.saveDialRule(dialRule);
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex, TextBuilder.create("Preferences "),
								'e', false, "Preferences");
					}
				}

				File phoneNumberStoredFile = new File(
						TextBuilder.create(dataDir)
								.append(blockedNumbersStoredName).toString());
				if (phoneNumberStoredFile.exists()) {
					importBlockedNumbers2(TextBuilder.create(dataDir)
							.append(blockedNumbersStoredName).toString());
				} else {
					File currentFile = new File(TextBuilder.create(dataDir)
							.append(blockedNumbersBackupFile).toString());
					if (currentFile.exists())
						importBlockedNumbers2(TextBuilder.create(dataDir)
								.append(blockedNumbersBackupFile).toString());
				}

				fileName = formattingRulesBackupFile;
				filePath = TextBuilder.create(dataDir).append(fileName)
						.toString();

				if (serviceBound && dbService != null
						&& dbService.callDatabase != null
						&& formattingRulesBackupExists(filePath)) {
					Serializer serializer = new Persister();
					if (filePath.length() == 0) {
						StringBuilder pathBuilder = new StringBuilder();
						StringBuilderAppender.appendWithDeviceInfo(pathBuilder, "/");
						filePath = pathBuilder.append(formattingRulesBackupFile)
								.toString();
					}

					file = new File(filePath);
					try {
						FormattingRuleSet formattingRules = serializer.read(
								FormattingRuleSet.class, file);

						dbService.callDatabase.clearFormattingRules();
						MainActivity.autoDial2 = true;
						ClassFormattingRule formattingRule;
						for (int i = 0; i < formattingRules.list.size(); i++) {
							formattingRule = formattingRules.list.get(i);
							dbService.callDatabase
									.saveFormattingRule(formattingRule);
						}

					} catch (Exception ex) {
						ErrorLogger.log(ex, TextBuilder.create("Preferences "),
								'e', false, "Preferences");
					}
				}

			}

			deletePreferenceFiles(dataDir, versionRestore);

			if (success) {

				if (!quiet) {
					StringBuilder sb = TextBuilder.create("<h1>");
					PreferenceAppender.appendPreferenceString(this,
							R.string.operation_completed, sb, "</h1>", title);

					ToastMaker.make(this,
							HtmlBuilder.appendSetting(sb, "<br><br><b>", this, uri,
									"</b><br><br>",
									R.string.operation_completed),
							Toast.LENGTH_LONG).toast.show();
				}

				restartApp();
			} else {
				if (!quiet) {
					StringBuilder sb = TextBuilder
							.create("<h1><font color='#E00000'>");
					PreferenceAppender.appendPreferenceString(this,
							R.string.operation_failed, sb, "</font></h1>", title);
					HtmlBuilder.append(sb, "<br><br><b>", errorMessage, "</b><br><br>");
					dialog = HtmlPrefBuilder.buildHtmlPref(this,
							R.string.operation_failed, sb, this,
							Toast.LENGTH_LONG);
					dialog.toast.show();
				}
			}

		}

		if (!success)
			restoreInProgress = false;
		return success;
	}


    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


	public void createPreviewViews() {
		dialogHelper = new ContactListFragment(this, R.layout.main, false, 2);
		backgroundImageHelper = new DialogsPreview(this,
				R.layout.dialogs_preview_layout);
		activityPreview = new BackupImporter(this, R.layout.activity_preview_layout);
		changed = true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file;
		switch (requestCode) {
			case 101:
				if (resultCode == 2) {
					int themeId = -1;
					if (data != null)
						themeId = data.getIntExtra("attr_theme_standard_style_type", -1);
					applyThemeAndRestart(0, themeId);
				} else if (resultCode >= 3)
					applyThemeAndRestart(1, -1);
				break;
			case 102:
				if (resultCode == 2) {
					file = new File(ContactUtils.getDataDir() + "/download.acn.theme.zip");
					if (file.exists())
						applyThemeFileAndRestart(Uri.fromFile(file));
				}
				break;

			case 104:
				if (resultCode == 2) {
					file = new File(ContactUtils.getDataDir() + "/download.acn.config.zip");
					if (file.exists()) {
						final File configFile = file;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						DialogHelper.configure(builder,
								R.string.catalog_of_custom_configurations_title,
								R.string.set_configuration_query, false)
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
												applyConfigurationAndRestart(Uri.fromFile(configFile));
											}
										})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();

						myApplication.currentTheme.styleDialog(dialog, true);
					}
				}
				break;
			case 105:
				updateNotificationPriorityPreference(true);
				break;
			case 107:
				updateBatteryOptimizationPref();
				break;
			case 108:
				CisDescription.clearCache(this);
				updateOciPreferences();
				if (!com.nabinbhandari.android.permissions.AppPermissions.canDrawOverlays(this)
						&& (WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "cis")
						|| WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "mnp"))) {
					DialogUtils.showMessageDialog(this, myApplication.currentTheme,
							R.string.permissions_request_title,
							R.string.overlay_premission_request_notification,
							R.string.allow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									com.nabinbhandari.android.permissions.AppPermissions.requestOverlayPermission(Preferences.this);
								}
							},
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
				}
				break;
			case 109:
				MnpResponse.clearCache(this, false);
				if (!com.nabinbhandari.android.permissions.AppPermissions.canDrawOverlays(this)
						&& (WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "cis")
						|| WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "mnp"))) {
					DialogUtils.showMessageDialog(this, myApplication.currentTheme,
							R.string.permissions_request_title,
							R.string.overlay_premission_request_notification,
							R.string.allow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									com.nabinbhandari.android.permissions.AppPermissions.requestOverlayPermission(Preferences.this);
								}
							},
							android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
				}
				break;
		}
	}

    public CharSequence[] themeEntries;

    public CharSequence[] themeEntryValues;

    public CharSequence[] fontEntries;

    public CharSequence[] fontEntryValues;

    public CharSequence[] iconsetEntries;

    public CharSequence[] iconsetEntryValues;

    public HashMap<Integer, HashMap<String, String>> sectionValues;





    public boolean settingsChanged = false;

    public BroadcastReceiver ociResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Preferences.this.updateDatabaseSummary();
        }
    };


    public int[] usedSIMSlots = null;

    public boolean dialogShown = false;

    public HashSet<String> changedKeys = new HashSet<>();

    public HashSet<String> colorSchemeKeys = new HashSet<>(Arrays.asList(new String[]{"cbs_application_main_screen",
            "cbs_application_main_contacts", "cbs_application_main_history", "cbs_application_main_favorites",
            "cbs_application_other_screens", "cbs_application_incallui"}));

    public String[] themeKeys = null;

    public String[] themeValues = null;

    public final int[] slotOrder = {3, 1, 5};


	/** After a theme was chosen in the theme switcher: mode 0 applies the standard theme, mode 1 restarts with the chosen settings theme. */
	public static class ThemeApplyRunnable implements Runnable {
		public final Preferences owner;
		public final int mode;
		public final int themeId;

		public ThemeApplyRunnable(Preferences owner, int mode, int themeId) {
			this.owner = owner;
			this.mode = mode;
			this.themeId = themeId;
		}

		@Override
		public void run() {
			owner.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mode == 0) {
						owner.resetThemeToDefault(themeId, true);
					} else {
						owner.restartApp();
					}
				}
			});
		}
	}

	/** The settings screen that a file-list dialog works for. */
	public static class PreferencesDialogHolder {
		public final Preferences activity;

		public PreferencesDialogHolder(Preferences activity) {
			this.activity = activity;
		}
	}

	public class ChangeLogTask extends AsyncTask {
		public final Preferences activity = Preferences.this;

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


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (((myApplication) getApplication()).locale != null) {
            Locale currentLanguage = ((myApplication) getApplication()).locale;
            Locale.setDefault(currentLanguage);
            Configuration currentConfiguration = new Configuration();
            currentConfiguration.setLocale(currentLanguage);
            createConfigurationContext(currentConfiguration);
            getBaseContext().getResources().updateConfiguration(currentConfiguration, getBaseContext().getResources().getDisplayMetrics());
        }
        setTheme(myApplication.themeId);
        myApplication.loadTheme(this);
        ThemeManager activeSettings = myApplication.defaultTheme;
        if (activeSettings.monochromeTheme) {
            setTheme((activeSettings.monochromeMode < 2) ? R.style.monochrome_grey_light : R.style.monochrome_grey_dark);
        }
        this.firstIndex = Resources.getSystem().getIdentifier("up", "id", "android");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (ApiLevelCheck.supportsSystemBarColors()) {
            getWindow().setStatusBarColor(myApplication.defaultTheme.statusBarColor);
            getWindow().setNavigationBarColor(myApplication.defaultTheme.statusBarColor);
        }
        addPreferencesFromResource(R.xml.preferences);
        setupActionBar(getActionBar(), null, false);
        getListView().setBackgroundColor(myApplication.defaultTheme.backgroundColor);
        int dividerColor = myApplication.defaultTheme.dividerColor;
        getListView().setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{dividerColor, dividerColor, dividerColor}));
        getListView().setDividerHeight((int) (myApplication.density + 0.5));
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(myApplication.defaultTheme.actionBarColor));
        getActionBar().setTitle(Html.fromHtml(TextBuilder.of("<font color='")
                .append(String.format("#%06X", Integer.valueOf(0xffffff & myApplication.defaultTheme.actionBarTitleColor))).append("'>")
                .append(getString(R.string.action_settings)).append("</font>").toString()));
        int sdkInt = Build.VERSION.SDK_INT;
        getActionBar().setElevation(myApplication.density * 4.0F);
        ListView l = getListView();
        if (l != null) {
            l.setOnItemLongClickListener(new PreferenceLongClickListener(this));
        }
        AccountIconLoader.getInstance(this).preload();
        fillEntryArrays();
        Intent mIntent = getIntent();
        this.usedSIMSlots = mIntent.getIntArrayExtra("usedsimslots");
        boolean openShopOnStart = mIntent.getBooleanExtra("open_shop", false);
        getPreferenceScreen().findPreference("select_user_theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 1);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_user_theme_preferences_only").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 2);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_user_theme_wo_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                Intent intent = new Intent(a, SwitchThemeActivity.class);
                intent.putExtra("switch_theme_mode", 3);
                a.startActivityForResult(intent, 101);
                return true;
            }
        });
        getPreferenceScreen().findPreference("interface_settings_screen_mainmenu").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 0);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("cis_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.this.startActivityForResult(new Intent(Preferences.this, CISMainActivity.class), 108);
                return true;
            }
        });
        getPreferenceScreen().findPreference("oci_check_update_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DBService service = Preferences.this.dbService;
                if (service != null) {
                    ContactsDatabase callDatabase = service.callDatabase;
                    if (callDatabase != null) {
                        ToastMaker toast1;
                        if (callDatabase.checkInternetConnected()) {
                            if (!DatabaseUpdater.running) {
                                if (DatabaseUpdater.isUpdateDue()) {
                                    DatabaseUpdater.getInstance(Preferences.this).startUpdateService(false);
                                    toast1 = ToastMaker.makeText(Preferences.this, R.string.checking_for_updates, Toast.LENGTH_LONG);
                                } else {
                                    toast1 = ToastMaker.makeText(Preferences.this, R.string.oci_db_error_updated_less_hour_ago, Toast.LENGTH_LONG);
                                }
                            } else {
                                toast1 = ToastMaker.makeText(Preferences.this, R.string.wait_message, Toast.LENGTH_LONG);
                            }
                        } else {
                            toast1 = ToastMaker.makeText(Preferences.this, R.string.internet_connection_error, Toast.LENGTH_LONG);
                        }
                        toast1.show();
                    }
                }
                return true;
            }
        });
        Preference pref3f = getPreferenceScreen().findPreference("oci_reset_db");
        if (pref3f != null) {
            pref3f.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!DatabaseUpdater.running) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                        builder.setMessage(R.string.are_you_sure).setTitle(R.string.oci_reset_db_title).setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OciCache.getInstance(Preferences.this).reset();
                                Preferences.this.updateDatabaseSummary();
                                ToastMaker.makeText(Preferences.this, R.string.done, Toast.LENGTH_LONG).toast.show();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        myApplication.defaultTheme.styleDialog(alert, true);
                    } else {
                        ToastMaker.makeText(Preferences.this, R.string.wait_message, Toast.LENGTH_LONG).toast.show();
                    }
                    return true;
                }
            });
        }
        Preference pref3 = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("oci_db_version");
        if (pref3 != null) {
            updateDatabaseSummary();
            pref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Preferences.this.updateDatabaseSummary();
                    return true;
                }
            });
        }
        setupAdditionalPreferences();
        getPreferenceScreen().findPreference("mnp_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.this.startActivityForResult(new Intent(Preferences.this, MNPMainActivity.class), 109);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_bottom_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListPreference bottomMenuMode = (AGCPreferenceList) Preferences.this.getPreferenceScreen().findPreference("bottom_menu_mode");
                if (bottomMenuMode == null) {
                    return true;
                }
                int mode = Integer.valueOf(bottomMenuMode.getValue());
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", mode == 0 ? 1 : 4);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_top_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ListPreference topMenuMode = (AGCPreferenceList) Preferences.this.getPreferenceScreen().findPreference("top_menu_mode");
                if (topMenuMode == null) {
                    return true;
                }
                int mode = Integer.valueOf(topMenuMode.getValue());
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", mode == 0 ? 2 : mode == 1 ? 9 : 10);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_dialpad_menu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 3);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_mainlist_contextmenu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 5);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_dialpad_contextmenu_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 6);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_communications_channels_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                Preferences activity = Preferences.this;
                ListPreference channelsMenuMode = (AGCPreferenceList) activity.getPreferenceScreen().findPreference("communication_channels_menu_mode");
                int mode;
                if (channelsMenuMode != null) {
                    mode = Integer.valueOf(channelsMenuMode.getValue());
                } else {
                    SharedPreferences sharedPref = null;
                    try {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                    } catch (Exception e) {
                    }
                    mode = Integer.parseInt(sharedPref != null ? sharedPref.getString("communication_channels_menu_mode", "1") : "1");
                }
                intent.putExtra("ordered_list_id", mode == 0 ? 7 : 12);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("ccl_order_and_visibility_of_displayed_channels").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 13);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("order_and_visibility_of_displayed_channels").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 14);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("reaorder_listitem_main_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 8);
                Preferences.this.startActivityForResult(intent, 103);
                MainActivity.needsMenuRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_incallui_screen_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 11);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_incallui_swith_buttons_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 15);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_contact_editor_mimetypes_create_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 16);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reorder_contact_editor_mimetypes_edit_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, OrderedListActivity.class);
                intent.putExtra("ordered_list_id", 17);
                Preferences.this.startActivityForResult(intent, 103);
                return true;
            }
        });
        getPreferenceScreen().findPreference("accounts_import_export_contacts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentHelper.show(Preferences.this.getFragmentManager(), true, Preferences.class, 1);
                return true;
            }
        });
        getPreferenceScreen().findPreference("recovering_deleted_contacts_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog selectFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            List accounts = AccountIconLoader.getInstance(Preferences.this).getAccounts(true);
                            int numAccounts = accounts.size();
                            if (numAccounts > 1) {
                                VcardImporter.createAccountDialog(Preferences.this, R.string.import_from_vcf_file, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which >= 0 && which < numAccounts) {
                                            dialog.dismiss();
                                            VcardImporter.importRequested = true;
                                            VcardImporter.fileUri = Uri.fromFile(new File(filename));
                                            VcardImporter.deleteFileAfterImport = PreferenceHelper.getBoolean(Preferences.this, "delete_vcard_file_after_recovering_deleted_contacts", true);
                                            VcardImporter.startImport(Preferences.this, (Account2) accounts.get(which));
                                        }
                                    }
                                }).show();
                            } else {
                                VcardImporter.importRequested = true;
                                VcardImporter.fileUri = Uri.fromFile(new File(filename));
                                VcardImporter.deleteFileAfterImport = PreferenceHelper.getBoolean(Preferences.this, "delete_vcard_file_after_recovering_deleted_contacts", true);
                                VcardImporter.startImport(Preferences.this, numAccounts == 1 ? (Account2) accounts.get(0) : null);
                            }
                        }
                    }, myApplication.defaultTheme);
                    SharedPreferences sharedPref = null;
                    try {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                    } catch (Exception e) {
                    }
                    NullSafeEditor selectedDirectoryEditor = new NullSafeEditor(sharedPref);
                    String backupDirectory = VcardShare.getTrashDirectory();
                    SharedPreferences.Editor editor = selectedDirectoryEditor.editor;
                    if (editor != null) {
                        editor.putString("lastselecteddir_vcf", backupDirectory);
                    }
                    selectedDirectoryEditor.commit();
                    selectFileDialog.extension = ".vcf";
                    selectFileDialog.defaultName = "";
                    selectFileDialog.show(true);
                } else {
                    File directory = new File(VcardShare.getTrashDirectory());
                    if (directory.exists()) {
                        File[] files = directory.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return file.getName().toLowerCase().endsWith(".vcf");
                            }
                        });
                        String[] names = new String[files.length];
                        for (int i = 0; i < files.length; i++) {
                            names[i] = files[i].getName().substring(0, files[i].getName().length() - 4);
                        }
                        DialogUtils.showFileList(Preferences.this, R.string.recover_deleted_contacts,
                                names, myApplication.defaultTheme, new VcfImportListener(new PreferencesDialogHolder(Preferences.this), files));
                    }
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("recovering_deleted_contacts_from_file").setEnabled(VcardShare.hasTrashVcards(this));
        getPreferenceScreen().findPreference("accounts_delete_all_contacts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AccountIconLoader store = AccountIconLoader.getInstance(Preferences.this);
                List<Account2> accounts = store.getAccounts(false);
                if (accounts != null && accounts.size() > 0) {
                    AlertDialog.Builder selectAccountDialog = new AlertDialog.Builder(Preferences.this);
                    AccountAdapter accountListAdapter = new AccountAdapter(selectAccountDialog.getContext(),
                            com.android.contacts.common.util.AccountListHelper.AccountFilter.ACCOUNTS_WITH_CONTACTS_CAN_DELETED);
                    accountListAdapter.itemLayout = R.layout.account_selector_list_item_condensed;
                    DialogInterface.OnClickListener selectAccountListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Preferences activity = Preferences.this;
                            Account2 account = accountListAdapter.accounts.get(which);
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle(R.string.delete_contacts)
                                    .setMessage(Html.fromHtml(TextBuilder.of("<b>")
                                    .append(activity.getString(R.string.delete_all_contacts_from_account))
                                    .append("</b><br>").append(account.getTitle(activity)).append("<br><br>")
                                    .append(activity.getString(R.string.are_you_sure))
                                    .toString())).setCancelable(false)
                                    .setPositiveButton(android.R.string.yes, new DeleteConfirmationDialog(activity, activity, account))
                                    .setNegativeButton(android.R.string.no, new PreferencesCancelListener(activity));
                            AlertDialog ad = alert.create();
                            ad.show();
                            myApplication.defaultTheme.styleDialog(ad, true);
                        }
                    };
                    selectAccountDialog.setTitle(Preferences.this.getString(R.string.delete_all_contacts_from_account));
                    selectAccountDialog.setSingleChoiceItems(accountListAdapter, 0, selectAccountListener);
                    AlertDialog ad = selectAccountDialog.create();
                    ad.show();
                    myApplication.defaultTheme.styleListDialog(ad);
                } else {
                    ToastMaker.makeText(Preferences.this, R.string.noContacts, Toast.LENGTH_SHORT).toast.show();
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("incallui_respond_via_sms_items").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.telecom.action.SHOW_RESPOND_VIA_SMS_SETTINGS");
                Preferences.this.startExternalActivity(intent);
                return true;
            }
        });
        getPreferenceScreen().findPreference("catalog_of_custom_themes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivityForResult(new Intent(a, ActivityCatalogCustomThemes.class), 102);
                return true;
            }
        });
        getPreferenceScreen().findPreference("catalog_of_custom_configurations").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivityForResult(new Intent(a, ActivityCatalogCustomConfigurations.class), 104);
                return true;
            }
        });
        getPreferenceScreen().findPreference("format_number_rules_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityFormattingRulesList.class));
                return true;
            }
        });
        CheckBoxPreference cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_contact_list_picture");
        cb.setIcon(myApplication.defaultTheme.contactListPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.chooseIconImage(myApplication.defaultTheme.contactListPicture, (Boolean) newValue, true, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_unknown_number_list_picture");
        cb.setIcon(myApplication.defaultTheme.unknownNumberListPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.chooseIconImage(myApplication.defaultTheme.unknownNumberListPicture, (Boolean) newValue, true, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_incallui_empty_contact_picture");
        cb.setIcon(myApplication.defaultTheme.incallEmptyContactPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.chooseIconImage(myApplication.defaultTheme.incallEmptyContactPicture, (Boolean) newValue, false, false, 2, 60);
                }
                return true;
            }
        });
        cb = (AGCheckboxPreference) getPreferenceScreen().findPreference("select_png_icon_file_incallui_unknown_number_picture");
        cb.setIcon(myApplication.defaultTheme.incallUnknownNumberPicture.getIcon());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    Preferences.this.chooseIconImage(myApplication.defaultTheme.incallUnknownNumberPicture, (Boolean) newValue, false, false, 2, 60);
                }
                return true;
            }
        });
        boolean videoCallSupported = (CallCapabilities.getCapabilities(this) & 1) != 0;
        if (!CallCapabilities.supportsCallWithNote(this)) {
            findPreference("additional_ways_to_call_phone_numbers_call_with_note").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_call_with_note").setEnabled(false);
        }
        if (!videoCallSupported) {
            findPreference("additional_ways_to_call_phone_numbers_video_call").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_video_call").setEnabled(false);
        }
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_skype").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_skype").setEnabled(false);
        }
        pm = getPackageManager();
        app_installed = false;
        try {
            pm.getPackageInfo("com.viber.voip", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_viber_out").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_viber_out").setEnabled(false);
        }
        pm = getPackageManager();
        app_installed = true;
        try {
            pm.getPackageInfo("com.zadarma.sip", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        if (!app_installed) {
            findPreference("additional_ways_to_call_phone_numbers_zadarma").setEnabled(false);
            findPreference("ccl_additional_ways_to_call_phone_numbers_zadarma").setEnabled(false);
        }
        PreferenceScreen pc1 = (PreferenceScreen) getPreferenceScreen().findPreference("preference_screen_about");
        CheckBoxPreference pref_check_for_updates_title = new AGCheckboxPreference(this);
        pref_check_for_updates_title.setKey("about_check_for_updates_channel");
        pref_check_for_updates_title.setTitle(R.string.about_check_for_updates_channel_title);
        pref_check_for_updates_title.setSummary(R.string.about_check_for_updates_channel_summary);
        pref_check_for_updates_title.setDefaultValue(Boolean.FALSE);
        pc1.addPreference(pref_check_for_updates_title);
        Preference pref_check_for_updates_direct = new AGPreference(this);
        pref_check_for_updates_direct.setKey("about_check_for_updates_direct");
        pref_check_for_updates_direct.setTitle(R.string.check_for_updates);
        pref_check_for_updates_direct.setSummary(R.string.about_check_for_updates_direct_summary);
        pc1.addPreference(pref_check_for_updates_direct);
        Preference pref_check_for_updates_dm = new AGPreference(this);
        pref_check_for_updates_dm.setKey("about_check_for_updates_dm");
        pref_check_for_updates_dm.setTitle(R.string.check_for_updates);
        pref_check_for_updates_dm.setSummary(R.string.about_check_for_updates_dm_summary);
        pc1.addPreference(pref_check_for_updates_dm);
        getPreferenceScreen().findPreference("about_check_for_updates_direct").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ToastMaker.make(Preferences.this.getApplicationContext(), Preferences.this.getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).toast.show();
                new AppUpdater(Preferences.this, true, 28370).checkForUpdates();
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_check_for_updates_dm").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ToastMaker.make(Preferences.this.getApplicationContext(), Preferences.this.getString(R.string.checking_for_updates), Toast.LENGTH_SHORT).toast.show();
                new AppUpdater(Preferences.this, false, 28370).checkForUpdates();
                return true;
            }
        });
        updateUpdatesPreferences();
        getPreferenceScreen().findPreference("save_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.save_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String themeKey = ContactUtils.getDataDir() + "/default.acn.theme.zip";
                        StringBuilder messageBuilder;
                        int titleRes;
                        String closingTag;
                        if (Preferences.this.exportTheme(Uri.fromFile(new File(themeKey)), false, true, false)) {
                            messageBuilder = TextBuilder.of("<h1>");
                            titleRes = R.string.operation_completed;
                            messageBuilder.append(Preferences.this.getString(R.string.operation_completed));
                            closingTag = "</h1>";
                        } else {
                            messageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                            titleRes = R.string.operation_failed;
                            messageBuilder.append(Preferences.this.getString(R.string.operation_failed));
                            closingTag = "</font></h1>";
                        }
                        StringBuilder message = messageBuilder.append(closingTag)
                                .append(Preferences.this.getString(R.string.save_the_current_themes_settings_summary))
                                .append("<br><br>");
                        HtmlPrefBuilder.buildHtmlPref(Preferences.this, titleRes, message, Preferences.this, 1).toast.show();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.load_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.applyDefaultThemeFile(-1, true);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("reset_the_current_themes_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setMessage(R.string.reset_the_current_themes_settings_summary).setTitle(R.string.are_you_sure).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.resetThemeToDefault(-1, true);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_current_theme_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.exportTheme(Uri.fromFile(new File(filename)), true, false, true);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.theme.zip";
                    saveFileDialog.defaultName = myApplication.themeName;
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.theme.zip"}, myApplication.themeName, null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.exportTheme(uri, true, false, true);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_custom_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(activity, "FileOpen", new FilePickHandler(activity), myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(activity, 0, new String[]{".acn.theme.zip"}, "", null, new PreferencesCallback(activity));
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("day_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            PreferenceHelper.putString(Preferences.this, "day_theme_from_file_path", filename);
                            Preferences.this.getPreferenceScreen().findPreference("day_theme_from_file").setSummary(filename);
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.theme.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            File theme = new File(ContactUtils.getDataDir() + "/day_theme.acn.theme.zip");
                            if (theme.exists()) {
                                theme.delete();
                            }
                            try {
                                FileUtils.copyUriToFile(Preferences.this, uri, theme);
                            } catch (IOException ioe) {
                                ContactUtils.logMessage('e', false, "Preferences", ioe.toString());
                            }
                            if (theme.exists()) {
                                PreferenceHelper.putString(Preferences.this, "day_theme_from_file_path", theme.getAbsolutePath());
                                Preferences.this.getPreferenceScreen().findPreference("day_theme_from_file").setSummary(theme.getAbsolutePath());
                            }
                        }
                    });
                }
                return true;
            }
        });
        String dayThemePath = PreferenceHelper.getString(this, "day_theme_from_file_path", null);
        if (!TextUtils.isEmpty(dayThemePath) && FileUtils.fileExists(dayThemePath)) {
            getPreferenceScreen().findPreference("day_theme_from_file").setSummary(dayThemePath);
        }
        getPreferenceScreen().findPreference("night_theme_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            PreferenceHelper.putString(Preferences.this, "night_theme_from_file_path", filename);
                            Preferences.this.getPreferenceScreen().findPreference("night_theme_from_file").setSummary(filename);
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.theme.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.theme.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            File theme = new File(ContactUtils.getDataDir() + "/night_theme.acn.theme.zip");
                            if (theme.exists()) {
                                theme.delete();
                            }
                            try {
                                FileUtils.copyUriToFile(Preferences.this, uri, theme);
                            } catch (IOException ioe) {
                                ContactUtils.logMessage('e', false, "Preferences", ioe.toString());
                            }
                            if (theme.exists()) {
                                PreferenceHelper.putString(Preferences.this, "night_theme_from_file_path", theme.getAbsolutePath());
                                Preferences.this.getPreferenceScreen().findPreference("night_theme_from_file").setSummary(theme.getAbsolutePath());
                            }
                        }
                    });
                }
                return true;
            }
        });
        String nightThemePath = PreferenceHelper.getString(this, "night_theme_from_file_path", null);
        if (!TextUtils.isEmpty(nightThemePath) && FileUtils.fileExists(nightThemePath)) {
            getPreferenceScreen().findPreference("night_theme_from_file").setSummary(nightThemePath);
        }
        getPreferenceScreen().findPreference("export_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.exportSettings(Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.settings.zip";
                    saveFileDialog.defaultName = TextBuilder.of("AGContacts-").append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.settings.zip"},
                            TextBuilder.of("AGContacts-").append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date())).toString(),
                            null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.exportSettings(uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.this.restoreFromZip(Uri.fromFile(f), false, false);
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.settings.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.settings.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.restoreFromZip(uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_settings_patch_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importSettings(Preferences.this, Uri.fromFile(f), false, false);
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.patch.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.patch.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importSettings(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_current_configurations_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportConfigurationsToFile(Preferences.this, Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.config.zip";
                    saveFileDialog.defaultName = myApplication.configurationName;
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.config.zip"}, myApplication.configurationName, null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportConfigurationsToFile(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_configurations_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.this.applyConfigurationAndRestart(Uri.fromFile(f));
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.config.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.config.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.this.applyConfigurationAndRestart(uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("set_default_configuration").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                DialogHelper.setup(alert, R.string.set_default_configuration_title, R.string.set_configuration_query, false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Preferences.this.applyConfigurationAndRestart(null);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_calllog_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportCallLogToFile(Preferences.this, Uri.fromFile(new File(filename)), false, false);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.callog.zip";
                    saveFileDialog.defaultName = TextBuilder.of("AGContacts-Callog-").append(Build.BRAND.replace(' ', '_')).append("-")
                            .append(Build.MODEL.replace(' ', '_')).append("-")
                            .append(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.callog.zip"},
                            TextBuilder.of("AGContacts-Callog-").append(Build.BRAND.replace(' ', '_')).append("-")
                            .append(Build.MODEL.replace(' ', '_')).append("-")
                            .append(new SimpleDateFormat("yyyy_MM_dd-HH_mm").format(new Date())).toString(), null,
                            new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportCallLogToFile(Preferences.this, uri, false, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_callog_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                new RestoreBackupTask().execute(new Uri[]{Uri.fromFile(f)});
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.callog.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.callog.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            new RestoreBackupTask().execute(new Uri[]{uri});
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("clear_all_cis_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // prompt before clear all cis cache
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.clear_all);
                alert.setMessage(R.string.are_you_sure);
                alert.setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        CisDbHelper.getInstance(Preferences.this).clear();
                        CisDescription.clearCache(Preferences.this);
                    }
                });
                alert.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                myApplication.defaultTheme.styleDialog(alertDialog, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_cis_cache_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportRecordsToFile(Preferences.this, Uri.fromFile(new File(filename)), false);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".json";
                    saveFileDialog.defaultName = "cis_cache";
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".json"}, "cis_cache", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportRecordsToFile(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_cis_cache_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importRecordsFromFile(Preferences.this, Uri.fromFile(f), false);
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".json";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".json"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importRecordsFromFile(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_reviews_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportAllRecordsToFile(Preferences.this, Uri.fromFile(new File(filename)), false);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".json";
                    saveFileDialog.defaultName = TextBuilder.of("reviews_").append(new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date())).toString();
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".json"},
                            TextBuilder.of("reviews_").append(new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date())).toString(),
                            null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportAllRecordsToFile(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("import_reviews_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importAllRecordsFromFile(Preferences.this, Uri.fromFile(f), false);
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".json";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".json"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importAllRecordsFromFile(Preferences.this, uri, false);
                        }
                    });
                }
                return true;
            }
        });
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_other_theme_settings_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            KeyValueList kvList = new KeyValueList();
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            Map map = sharedPref != null ? sharedPref.getAll() : new HashMap<>();
                            PreferenceGroup currentTheme = (PreferenceGroup) Preferences.this.getPreferenceScreen().findPreference("customize_current_selected_theme");
                            boolean exportSuccessful = false;
                            Preferences.this.collectPreferenceValues(map, kvList, currentTheme, false);
                            String title = Preferences.this.getString(R.string.export_other_theme_settings_to_XML_file_summary);
                            Serializer serializer = new Persister();
                            File target = new File(filename);
                            String errorMessage;
                            try {
                                serializer.write(kvList, target);
                                errorMessage = "";
                                exportSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (exportSuccessful) {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, exportMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, exportMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, exportMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, exportMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.other.xml";
                    saveFileDialog.defaultName = "custom other";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_other_theme_settings_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.restoreInProgress = true;
                            String title = Preferences.this.getString(R.string.import_other_theme_settings_from_XML_file_summary);
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            String errorMessage;
                            boolean importSuccessful;
                            try {
                                KeyValueList kvList = serializer.read(KeyValueList.class, source);
                                for (int i = 0; i < kvList.list.size(); i++) {
                                    KeyValueEntry entry = kvList.list.get(i);
                                    Object itemValue = entry.itemValue;
                                    if (itemValue instanceof Boolean) {
                                        editor.putBoolean(entry.itemKey, (Boolean) itemValue);
                                    } else if (itemValue instanceof Float) {
                                        editor.putFloat(entry.itemKey, (Float) itemValue);
                                    } else if (itemValue instanceof Integer) {
                                        editor.putInt(entry.itemKey, (Integer) itemValue);
                                    } else if (itemValue instanceof Long) {
                                        editor.putLong(entry.itemKey, (Long) itemValue);
                                    } else if (itemValue instanceof String) {
                                        editor.putString(entry.itemKey, (String) itemValue);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                                importSuccessful = false;
                            }
                            if (importSuccessful) {
                                editor.commit();
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1).toast.show();
                                Preferences.this.finish();
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1).toast.show();
                            }
                            if (!importSuccessful) {
                                Preferences.this.restoreInProgress = false;
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.other.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removePreferenceTree("preference_screen_key_27", "preferences_category_import_export_other_theme_settings_to_XML_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_custom_backgrounds_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportCustomBackgrounds(filename);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.grounds.xml";
                    saveFileDialog.defaultName = "custom backgrounds";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_custom_backgrounds_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            importCustomBackgrounds(filename);
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.grounds.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removePreferenceTree("preference_screen_key_27", "preferences_category_import_export_custom_backgrounds_to_XML_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_custom_backgrounds_to_XML_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportCustomBackgrounds(filename);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.grounds.xml";
                    saveFileDialog.defaultName = "custom backgrounds";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_custom_backgrounds_from_XML_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            importCustomBackgrounds(filename);
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.grounds.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removePreferenceTree("custom_backgrounds_settings_screen", "preference_category_key_5");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_base_colors_to_xml_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportBaseColors(filename);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.colors.xml";
                    saveFileDialog.defaultName = "custom colors";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_base_colors_from_xml_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            String title = Preferences.this.getString(R.string.import_base_colors_from_xml_file_summary);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            boolean importSuccessful = false;
                            String errorMessage;
                            try {
                                ColorList colorList = serializer.read(ColorList.class, source);
                                for (int i = 0; i < colorList.list.size(); i++) {
                                    ColorEntry sourceEntry = colorList.list.get(i);
                                    // make sure the color is allowed to be edited
                                    if (myApplication.defaultTheme.colorEntries.get(sourceEntry.ID) != null) {
                                        myApplication.defaultTheme.colorEntries.get(sourceEntry.ID).color = sourceEntry.color;
                                        editor.putInt(sourceEntry.ID, sourceEntry.color);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                SharedPreferences.Editor sharedEditor = editor.editor;
                                if (sharedEditor != null) {
                                    sharedEditor.putBoolean("override_base_colors_of_theme", true);
                                }
                                CheckBoxPreference chbPref = (AGCheckboxPreference) Preferences.this.getPreferenceScreen().findPreference("override_base_colors_of_theme");
                                if (chbPref != null) {
                                    chbPref.setChecked(true);
                                }
                                editor.commit();
                                Preferences.this.buildBaseColorsScreen(true);
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.colors.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removePreferenceTree("preference_screen_key_27", "preferences_category_import_export_base_colors_to_xml_file");
        }
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_fonts_and_sizes_to_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            TextStyleGroup styleGroup = new TextStyleGroup();
                            for (ViewStyle style : myApplication.defaultTheme.fontStyles.values()) {
                                styleGroup.list.add(new ViewStyle(style));
                            }
                            String title = Preferences.this.getString(R.string.export_fonts_and_sizes_to_XML_file_summary);
                            Serializer serializer = new Persister();
                            File target = new File(filename);
                            boolean exportSuccessful = false;
                            String errorMessage;
                            try {
                                serializer.write(styleGroup, target);
                                errorMessage = "";
                                exportSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (exportSuccessful) {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, exportMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, exportMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder exportMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, exportMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(exportMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, exportMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.fonts.xml";
                    saveFileDialog.defaultName = "custom fonts";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_fonts_and_sizes_from_XML_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            String title = Preferences.this.getString(R.string.import_fonts_and_sizes_from_XML_file_summary);
                            NullSafePreferences sp = new NullSafePreferences(Preferences.this);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            boolean importSuccessful = false;
                            String errorMessage;
                            try {
                                TextStyleGroup styleGroup = serializer.read(TextStyleGroup.class, source);
                                for (int i = 0; i < styleGroup.list.size(); i++) {
                                    ViewStyle customStyle = styleGroup.list.get(i);
                                    // make sure the style is allowed to be edited
                                    if (myApplication.defaultTheme.fontStyles.containsKey(customStyle.preference_prefix)) {
                                        ViewStyle standardStyle = myApplication.defaultTheme.fontStyles.get(customStyle.preference_prefix);
                                        customStyle.original = new ViewStyle(standardStyle.original);
                                        customStyle.revert(sp);
                                        customStyle.save(sp);
                                        PreferenceScreen mPS = (PreferenceScreen) Preferences.this.getPreferenceScreen().findPreference(customStyle.preference_prefix);
                                        mPS.removeAll();
                                        Preferences.this.buildPagePreferences(mPS, customStyle.preference_prefix);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.fonts.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        } else {
            removePreferenceTree("preference_screen_key_27", "preferences_category_import_export_fonts_and_sizes_to_XML_file");
        }
        getPreferenceScreen().findPreference("dialing_rules_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityDialRulesList.class));
                MainActivity.needsSearchRefresh = true;
                return true;
            }
        });
        getPreferenceScreen().findPreference("blocked_numbers_dialog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity a = Preferences.this;
                a.startActivity(new Intent(a, ActivityBlockedNumbers.class));
                return true;
            }
        });
        getPreferenceScreen().findPreference("select_accounts_to_show").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogUtils.selectAccountsToShow(Preferences.this, Preferences.this.dbService, myApplication.defaultTheme, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the store rereads the hidden accounts and refills its contacts tables; the lists reload
                        new DialogUtils.ProgressTask(Preferences.this, myApplication.defaultTheme, Preferences.this.getString(R.string.please_wait),
                                false, null, new app.files.Condition() {
                            @Override
                            public boolean call() {
                                ContactsDatabase.loadAccountSettings(new NullSafePreferences(Preferences.this));
                                if (Preferences.this.dbService != null && Preferences.this.dbService.callDatabase != null)
                                    Preferences.this.dbService.callDatabase.syncRawContactsData(true);
                                return true;
                            }
                        }, null).execute();
                    }
                });
                return true;
            }
        });
        getPreferenceScreen().findPreference("store_or_send_logs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MainActivity.needsListRefresh = true;
                Preferences.this.finish();
                return true;
            }
        });
        getPreferenceScreen().findPreference("sync_with_android").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MainActivity.autoDial2 = true;
                Preferences.this.finish();
                return true;
            }
        });
        getPreferenceScreen().findPreference("monitor_and_send_logs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = Preferences.this;
                LogCollector lc = new LogCollector(context);
                String[] suCmd = {"su", "-c", null};
                if (context.getPackageManager().checkPermission("android.permission.READ_LOGS", "ru.lanlaren.acontactnextdonateedition") != PackageManager.PERMISSION_GRANTED) {
                    Log.e("LogCollector", "we do not have the READ_LOGS permission!");
                    Log.e("LogCollector", "Working around JellyBeans 'feature'...");
                    try {
                        suCmd[2] = String.format("pm grant %s android.permission.READ_LOGS", "ru.lanlaren.acontactnextdonateedition");
                        int res = Runtime.getRuntime().exec(suCmd).waitFor();
                        Log.e("LogCollector", "exec returned: " + res);
                        if (res != 0) {
                            Log.e("LogCollector", "failed to become root");
                        }
                    } catch (Exception ex) {
                        Log.e("LogCollector", "exec(): " + ex);
                        ToastMaker.make(lc.context, "Failed to obtain READ_LOGS permission", Toast.LENGTH_LONG).toast.show();
                    }
                } else {
                    Log.e("LogCollector", "we have the READ_LOGS permission already!");
                }
                ArrayList<String> consoleBuffer = new ArrayList<>();
                lc.collectLogcat(consoleBuffer, "long", null, new String[]{"*:V"});
                Log.e("LogCollector", TextBuilder.of("Lines counter: ").append(String.valueOf(consoleBuffer.size())).toString());
                String rt = lc.writeLog("ru.lanlaren.acontactnextdonateedition_monitor.txt", consoleBuffer, true, "", false);
                int len = rt.length();
                ToastMaker.make(lc.context, len > 0 ? FileNames.join("Log saved to ", rt) : "Can't save log", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_www").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String summary = preference.getSummary().toString();
                String urlString = !summary.startsWith("http://") && !summary.startsWith("https://") ? FileNames.join("http://", summary) : summary;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_support_forum").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String summary = preference.getSummary().toString();
                String urlString = !summary.startsWith("http://") && !summary.startsWith("https://") ? FileNames.join("http://", summary) : summary;
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_4pda").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String urlString = preference.getSummary().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String address = preference.getSummary().toString();
                String versionName = "";
                try {
                    versionName = Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException exinner) {
                }
                String subject = ContactUtils.getAppTitle(Preferences.this) + ", v" + versionName;
                Activity activity = Preferences.this;
                String[] addresses = {address};
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", addresses[0], null));
                intent.putExtra("android.intent.extra.EMAIL", addresses);
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                intent.putExtra("android.intent.extra.TEXT", "");
                boolean started = false;
                try {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.logcollector_sendlog)));
                    started = true;
                } catch (Exception exinner) {
                }
                if (!started) {
                    ContactUtils.sendEmail(Preferences.this, new String[]{address}, subject, "", null);
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.site.example/en_EN/?page_id=409"));
                try {
                    Preferences.this.startActivity(intent);
                } catch (Exception exinner) {
                    ErrorLogger.log(exinner, TextBuilder.of("mPreferenceWebsite - Application not found "), 'e', false, "Preferences");
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("rate_this_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String pname = Preferences.this.getPackageName();
                try {
                    Preferences.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pname)));
                } catch (ActivityNotFoundException exinner) {
                    Preferences.this.startExternalActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + pname)));
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("backup_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                activity.exportSettings(Uri.fromFile(new File(BackupPaths.build(new StringBuilder(), "/settings_backup", ".acn.settings.zip"))), false, true);
                if (new File(BackupPaths.build(new StringBuilder(), "/", "ru.lanlaren.acontactnext_preferences.xml")).exists()) {
                    activity.backupPreferencesFile(ContactUtils.getDataDir() + "/", "1.0");
                }
                Preferences.this.updateRestoreSummary();
                return true;
            }
        });
        (this.lastPreference = getPreferenceScreen().findPreference("restore_settings_file")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                File zipFile = new File(BackupPaths.build(new StringBuilder(), "/settings_backup", ".acn.settings.zip"));
                if (zipFile.exists()) {
                    Preferences.this.restoreFromZip(Uri.fromFile(zipFile), false, true);
                }
                return true;
            }
        });
        updateRestoreSummary();
        getPreferenceScreen().findPreference("reset_settings_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.reset_settings_file_title).setMessage(Preferences.this.getString(R.string.reset_settings_file_message)).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Preferences activity = Preferences.this;
                        boolean success = true;
                        activity.restoreInProgress = true;
                        try {
                            File configurationFile = new File(PreferenceHelper.getPrefsFilePath(activity, "configuration2.xml"));
                            if (!configurationFile.exists()) {
                                if (!configurationFile.getParentFile().exists()) {
                                    configurationFile.getParentFile().mkdirs();
                                }
                                if (!configurationFile.exists()) {
                                    configurationFile.createNewFile();
                                }
                            }
                            // copy the default program preferences from raw resources
                            InputStream is = activity.getResources().openRawResource(R.raw.default_program_preferences);
                            FileOutputStream os = new FileOutputStream(configurationFile);
                            byte[] b = new byte[1024];
                            while (true) {
                                int numberOfBytesRead = is.read(b);
                                if (numberOfBytesRead == -1) {
                                    break;
                                }
                                os.write(b, 0, numberOfBytesRead);
                            }
                            os.close();
                            is.close();
                            PreferenceHelper.copyPreferences(NullSafePreferences.open(activity, "configuration2", Context.MODE_MULTI_PROCESS), new NullSafePreferences(activity), true);
                            File themesFile = new File(PreferenceHelper.getPrefsFilePath(activity, "THEMES.xml"));
                            if (themesFile.exists()) {
                                themesFile.delete();
                            }
                            File simIdsFile = new File(PreferenceHelper.getPrefsFilePath(activity, "SIMIDs.xml"));
                            if (simIdsFile.exists()) {
                                simIdsFile.delete();
                            }
                            File cisFile = new File(PreferenceHelper.getPrefsFilePath(activity, "cis.xml"));
                            if (cisFile.exists()) {
                                cisFile.delete();
                            }
                            File mnpFile = new File(PreferenceHelper.getPrefsFilePath(activity, "mnp.xml"));
                            if (mnpFile.exists()) {
                                mnpFile.delete();
                            }
                            for (int ee = 0; ee < 6; ee++) {
                                File appWidStyleFile = new File(PreferenceHelper.getPrefsFilePath(activity, "contact_appwidget_style" + String.valueOf(ee) + ".xml"));
                                if (appWidStyleFile.exists()) {
                                    appWidStyleFile.delete();
                                }
                            }
                            if (activity.serviceBound) {
                                DBService service = activity.dbService;
                                if (service != null) {
                                    ContactsDatabase callDatabase = service.callDatabase;
                                    if (callDatabase != null) {
                                        callDatabase.clearDialRules();
                                        MainActivity.needsSearchRefresh = true;
                                    }
                                }
                            }
                            activity.exportBlockedNumbers(new BlockedNumberList());
                            MainActivity.autoDial2 = true;
                            if (activity.serviceBound) {
                                DBService service = activity.dbService;
                                if (service != null) {
                                    ContactsDatabase callDatabase = service.callDatabase;
                                    if (callDatabase != null) {
                                        callDatabase.resetSimIds();
                                        MainActivity.autoDial2 = true;
                                    }
                                }
                            }
                            activity.clearCaches();
                            activity.applySettings(true, true);
                            activity.recreateScreen();
                        } catch (Exception ex) {
                            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                            success = false;
                        }
                        if (!success) {
                            activity.restoreInProgress = false;
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("detect_possible_simid_columns").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                Preferences activity = Preferences.this;
                String resultsMessage = "";
                if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(activity)) {
                    Cursor cursor = null;
                    String resultsText = "";
                    try {
                        cursor = activity.getContentResolver().query(myApplication.callLogUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int recordsCount = cursor.getCount();
                            int columnsSize = cursor.getColumnCount();
                            ArrayList<Integer> intS = new ArrayList<>();
                            ArrayList<String> txtS = new ArrayList<>();
                            ArrayList<String> humanReadableColumnName = new ArrayList<>();
                            // columns known not to hold a SIM id
                            HashSet<String> knownCLMNames = new HashSet<>();
                            for (String knownName : "|_id|raw_contact_id|add_for_all_users|post_dial_digits|contactid|voicemail_uri|isprivate|statNew|CallsStat_id|via_number|modified_time|last_modified|normalized_number|photo_uri|quick_messsage|duration_video|logtype|vtcall|contact_id|ring_count|formatted_number|lookup_uri|matched_number|name|numberlabel|numbertype|photo_id|countryiso|data_usage|date|duration|features|geocoded_location|is_read|limit|new|number|presentation|offset|transcription|type|"
                                    .toLowerCase().split("\\|")) {
                                if (knownName.length() > 0) {
                                    knownCLMNames.add(knownName);
                                }
                            }
                            for (int i = 0; i < columnsSize; i++) {
                                String columnName = "null";
                                String name = cursor.getColumnName(i);
                                if (name != null) {
                                    columnName = name;
                                }
                                humanReadableColumnName.add(columnName + " (" + activity.getTypeName(cursor.getType(i)) + ") ");
                                if (!knownCLMNames.contains(columnName.toLowerCase())) {
                                    intS.add(Integer.valueOf(i));
                                    txtS.add(columnName);
                                }
                            }
                            if (intS.size() > 0) {
                                int size = intS.size();
                                StringHashSet[] foundElements = new StringHashSet[size];
                                boolean[] foundElementsState = new boolean[size];
                                for (int i = 0; i < size; i++) {
                                    foundElements[i] = new StringHashSet(activity);
                                    foundElementsState[i] = true;
                                }
                                do {
                                    for (int p = 0; p < size; p++) {
                                        if (foundElementsState[p]) {
                                            int idx = intS.get(p);
                                            cursor.getType(idx);
                                            String val = cursor.getString(idx);
                                            if (val == null) {
                                                val = "null";
                                            }
                                            foundElements[p].add(val);
                                            if (foundElements[p].size() > 20) {
                                                foundElementsState[p] = false;
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                                cursor.moveToFirst();
                                // build results text
                                resultsText = "1. Possible Columns:\n";
                                int pseudo_id = 1;
                                for (int i = 0; i < size; i++) {
                                    int idx = intS.get(i);
                                    int type = cursor.getType(idx);
                                    resultsText = resultsText + "1." + String.valueOf(pseudo_id++) + ". ";
                                    if (foundElements[i].size() <= 1 || foundElements[i].size() > 10) {
                                        resultsText = resultsText + txtS.get(i) + " (" + activity.getTypeName(type) + ") = " + String.valueOf(foundElements[i].size());
                                    } else {
                                        resultsText = resultsText + txtS.get(i) + " (" + activity.getTypeName(type) + ") = " + String.valueOf(foundElements[i].size()) + "\n";
                                        Iterator iterator = foundElements[i].iterator();
                                        while (iterator.hasNext()) {
                                            resultsText = resultsText + (String) iterator.next() + ", ";
                                        }
                                        resultsText = resultsText.substring(0, resultsText.length() - 2);
                                    }
                                    resultsText = resultsText + "\n";
                                    if (idx >= 0 && idx < humanReadableColumnName.size()) {
                                        humanReadableColumnName.set(idx, humanReadableColumnName.get(idx) + "=" + String.valueOf(foundElements[i].size()));
                                    }
                                }
                            }
                            resultsText = resultsText + "\n2. Total CallLog records: " + String.valueOf(recordsCount) + "\n";
                            resultsText = resultsText + "\n3. All Columns:\n";
                            int pseudo_id = 1;
                            for (int i = 0; i < humanReadableColumnName.size(); i++) {
                                resultsText = resultsText + "3." + String.valueOf(pseudo_id++) + ". " + humanReadableColumnName.get(i) + "\n";
                            }
                            resultsMessage = resultsText + "\n";
                        }
                    } catch (Exception ex) {
                        resultsMessage = resultsText + "\n\n" + ex.toString() + "\n";
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (activity.serviceBound) {
                        DBService service = activity.dbService;
                        if (service != null && service.callDatabase != null) {
                            StringBuilder detectedBuilder = TextJoiner.begin(resultsMessage, "\n4. Current detected SIMID column: ");
                            ContactsDatabase callDatabase = activity.dbService.callDatabase;
                            String notDetected = "not detected";
                            String detectedColumn;
                            if (callDatabase.simColumnDetected) {
                                detectedColumn = new StringBuilder().append(callDatabase.simColumnName).append(" (").append(callDatabase.simColumnType).append(")").toString();
                            } else {
                                detectedColumn = "not detected";
                            }
                            resultsMessage = KeyBuilder.build(TextJoiner.begin(KeyBuilder.build(detectedBuilder, detectedColumn, "\n"),
                                    "\n5. Current detected SIMID column values: "),
                                    activity.dbService.callDatabase.simColumnDetected ? new JSONObject(ContactsDatabase.simIdMap).toString() : notDetected, "\n");
                        }
                    }
                }
                StringBuilder messageBuilder = TextJoiner.begin(resultsMessage.length() == 0
                        ? Preferences.this.getString(R.string.msg_cant_detect_possible_simid_column)
                        : resultsMessage, "\n6. ")
                        .append(Preferences.this.getResources().getString(R.string.pref_title_unknown_dualsim_mode))
                        .append(": ");
                final String message = messageBuilder.append(MainActivity.unknownDualSimMode).toString();
                alert.setTitle(R.string.detect_possible_simid_columns_title).setMessage(message).setCancelable(false)
                        .setPositiveButton(R.string.logcollector_sendlog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.sendEmail("support@mail.example", "aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.copyToClipboard("aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.logcollector_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("show_info_about_all_accounts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                AccountIconLoader store = AccountIconLoader.getInstance(Preferences.this);
                List<Account2> accounts = store.getAccounts(false);
                StringBuilder builder = new StringBuilder();
                int index = 1;
                for (Account2 account : accounts) {
                    builder.append(index++);
                    builder.append(". Name='");
                    if (!TextUtils.isEmpty(account.name)) {
                        builder.append(account.name);
                    }
                    builder.append("', Type='");
                    if (!TextUtils.isEmpty(account.type)) {
                        builder.append(account.type);
                    }
                    builder.append("', DataSet='");
                    if (!TextUtils.isEmpty(account.dataSet)) {
                        builder.append(account.dataSet);
                    }
                    builder.append("', Title='");
                    String accountTitle = account.getTitle(Preferences.this);
                    if (!TextUtils.isEmpty(accountTitle)) {
                        builder.append(accountTitle);
                    }
                    builder.append("', Label='");
                    AccountType accountType = store.getAccountType(account.type, account.dataSet);
                    CharSequence label = accountType.getDisplayLabel(Preferences.this);
                    if (!TextUtils.isEmpty(label)) {
                        builder.append(label);
                    } else {
                        builder.append("Empty");
                    }
                    builder.append("', ContactsWritable='");
                    builder.append(accountType.areContactsWritable());
                    builder.append("', GroupMembershipEditable='");
                    builder.append(accountType.isGroupMembershipEditable());
                    builder.append("'\n\n");
                }
                final String message = builder.toString();
                alert.setTitle("Info about all accounts").setMessage(message).setCancelable(false)
                        .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.copyToClipboard("aContact Next Detect Possible SIMID Column",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("decode_and_save_geocodingdb").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String geocodingPrefixFileReader = "/com/google/i18n/phonenumbers/geocoding/data/";
                MappingFileProvider mappingFileProvider = new MappingFileProvider();
                readPrefixData(mappingFileProvider, geocodingPrefixFileReader + "config");
                String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/geocoding";
                ContactUtils.writeTextToFile(FileNames.join(cachePath, "/config.txt"), mappingFileProvider.toString(), true);
                // save files categorized by countrycode_langcode; each config line is "countrycode|lang1,lang2,"
                String[] entries = mappingFileProvider.toString().split("\n");
                for (int i = 0; i < entries.length; i++) {
                    String countryCode = entries[i].substring(0, entries[i].indexOf('|'));
                    for (String langCode : new TreeSet<>(Arrays.asList(entries[i].substring(entries[i].indexOf('|') + 1).split(",")))) {
                        PhonePrefixMap phonePrefixMap = new PhonePrefixMap();
                        if (readPrefixData(phonePrefixMap, geocodingPrefixFileReader + countryCode + "_" + langCode)) {
                            ContactUtils.writeTextToFile(TextBuilder.of(cachePath).append("/").append(langCode).append("/").append(countryCode).append(".txt").toString(), phonePrefixMap.toString(), true);
                        }
                    }
                }
                ToastMaker.make(Preferences.this, "Done", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("decode_and_save_carrierdb").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String carrierPrefixFileReader = "/com/google/i18n/phonenumbers/carrier/data/";
                MappingFileProvider mappingFileProvider = new MappingFileProvider();
                readPrefixData(mappingFileProvider, carrierPrefixFileReader + "config");
                String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carrier";
                ContactUtils.writeTextToFile(FileNames.join(cachePath, "/config.txt"), mappingFileProvider.toString(), true);
                // save files categorized by countrycode_langcode; each config line is "countrycode|lang1,lang2,"
                String[] entries = mappingFileProvider.toString().split("\n");
                for (int i = 0; i < entries.length; i++) {
                    String countryCode = entries[i].substring(0, entries[i].indexOf('|'));
                    for (String langCode : new TreeSet<>(Arrays.asList(entries[i].substring(entries[i].indexOf('|') + 1).split(",")))) {
                        PhonePrefixMap phonePrefixMap = new PhonePrefixMap();
                        if (readPrefixData(phonePrefixMap, carrierPrefixFileReader + countryCode + "_" + langCode)) {
                            ContactUtils.writeTextToFile(TextBuilder.of(cachePath).append("/").append(langCode).append("/").append(countryCode).append(".txt").toString(), phonePrefixMap.toString(), true);
                        }
                    }
                }
                ToastMaker.make(Preferences.this, "Done", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ArrayList<String> list = new ArrayList<>();
                HashSet<Integer> iList = new HashSet<>();
                Preferences.this.flattenPreferenceTree(list, Preferences.this.getPreferenceScreen(), "", 0, 0, iList);
                String filename = ContactUtils.writeLinesToFile(TextBuilder.of("agcontacts_preferences_tree_").append(myApplication.languageCode).append(".txt").toString(), list, true);
                ToastMaker resultToast;
                if (filename.length() > 0) {
                    resultToast = ToastMaker.make(Preferences.this, Preferences.this.getString(R.string.saved_to) + filename, Toast.LENGTH_LONG);
                } else {
                    resultToast = ToastMaker.make(Preferences.this, Preferences.this.getString(R.string.cant_save), Toast.LENGTH_LONG);
                }
                resultToast.toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_theme_default_values").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                Serializer serializer = new Persister();
                InputStream source = activity.getResources().openRawResource(R.raw.theme_default_values);
                try {
                    KeyValueList keyValueList = serializer.read(KeyValueList.class, source);
                    Collections.sort(keyValueList.list, new ItemKeyComparator(activity));
                    KeyValueList target = new KeyValueList();
                    for (KeyValueEntry entry : keyValueList.list) {
                        target.list.add(entry);
                    }
                    serializer.write(target, new File(ContactUtils.getStorageRoot(activity), "agcontacts_theme_devault_values.xml"));
                } catch (Exception ex) {
                }
                ToastMaker.make(Preferences.this, "Exported to agcontacts_theme_devault_values.xml...", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_theme_options_list").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences activity = Preferences.this;
                ArrayList<String> list = new ArrayList<>();
                activity.collectPreferenceKeys((PreferenceGroup) activity.getPreferenceScreen().findPreference("customize_current_selected_theme"), list);
                Collections.sort(list);
                ContactUtils.writeLinesToFile("agcontacts_theme_options_list.xml", list, true);
                ToastMaker.make(Preferences.this, "Exported to agcontacts_theme_options_list.xml...", Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree_xml").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String result;
                try {
                    File XMLFile = new File(ContactUtils.getStorageRoot(Preferences.this), "agcontacts_preferences_tree_" + myApplication.languageCode + ".xml");
                    if (!XMLFile.getParentFile().exists()) {
                        XMLFile.getParentFile().mkdirs();
                    }
                    if (XMLFile.exists()) {
                        XMLFile.delete();
                    }
                    if (!XMLFile.exists()) {
                        XMLFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(XMLFile);
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag("", "Settings");
                    serializer.attribute("", "title", Preferences.this.getString(R.string.action_settings));
                    serializer.attribute("", "product", Preferences.this.getString(R.string.app_name));
                    serializer.attribute("", "version", Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName);
                    serializer.attribute("", "country", myApplication.countryCode);
                    serializer.attribute("", "language", myApplication.languageCode);
                    Preferences.recountPreferences(Preferences.this);
                    serializer.attribute("", "screensNumber", String.valueOf(Preferences.this.dialogSlotCount));
                    serializer.attribute("", "categoriesNumber", String.valueOf(Preferences.this.categoriesNumber));
                    serializer.attribute("", "optionsNumber", String.valueOf(Preferences.this.fourthCount));
                    Preferences activity = Preferences.this;
                    serializer.attribute("", "totalItemsNumber", String.valueOf(activity.dialogSlotCount + activity.categoriesNumber + activity.fourthCount));
                    serializer.attribute("", "settingsVersion", "7.09.09");
                    serializer.attribute("", "fileVersion", "1.0");
                    activity.writePreferencesXml(activity.getPreferenceScreen(), serializer);
                    serializer.endTag("", "Settings");
                    serializer.endDocument();
                    serializer.flush();
                    fos.write(writer.toString().getBytes());
                    fos.close();
                    result = Preferences.this.getString(R.string.saved_to) + XMLFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalArgumentException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalStateException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IOException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (Exception e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                }
                ToastMaker.make(Preferences.this, result, Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("export_settings_tree_named_xml").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String result;
                try {
                    File XMLFile = new File(ContactUtils.getStorageRoot(Preferences.this), "agcontacts_preferences_tree_named_" + myApplication.languageCode + ".xml");
                    if (!XMLFile.getParentFile().exists()) {
                        XMLFile.getParentFile().mkdirs();
                    }
                    if (XMLFile.exists()) {
                        XMLFile.delete();
                    }
                    if (!XMLFile.exists()) {
                        XMLFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(XMLFile);
                    XmlSerializer serializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();
                    serializer.setOutput(writer);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag("", PhoneNumberUtils2.toIdentifier(Preferences.this.getString(R.string.action_settings)));
                    serializer.attribute("", "type", "PreferenceScreen");
                    serializer.attribute("", "product", Preferences.this.getString(R.string.app_name));
                    serializer.attribute("", "version", Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName);
                    serializer.attribute("", "country", myApplication.countryCode);
                    serializer.attribute("", "language", myApplication.languageCode);
                    Preferences.recountPreferences(Preferences.this);
                    serializer.attribute("", "screensNumber", String.valueOf(Preferences.this.dialogSlotCount));
                    serializer.attribute("", "categoriesNumber", String.valueOf(Preferences.this.categoriesNumber));
                    serializer.attribute("", "optionsNumber", String.valueOf(Preferences.this.fourthCount));
                    Preferences activity = Preferences.this;
                    serializer.attribute("", "totalItemsNumber", String.valueOf(activity.dialogSlotCount + activity.categoriesNumber + activity.fourthCount));
                    serializer.attribute("", "settingsVersion", "7.09.09");
                    serializer.attribute("", "fileVersion", "1.0");
                    activity.writeTitledPreferencesXml(activity.getPreferenceScreen(), serializer);
                    serializer.endTag("", PhoneNumberUtils2.toIdentifier(Preferences.this.getString(R.string.action_settings)));
                    serializer.endDocument();
                    serializer.flush();
                    fos.write(writer.toString().getBytes());
                    fos.close();
                    result = Preferences.this.getString(R.string.saved_to) + XMLFile.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalArgumentException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IllegalStateException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (IOException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                } catch (Exception e) {
                    result = e.getMessage();
                    ContactUtils.logMessage('e', false, "Preferences", TextBuilder.of("Preferences ").append(e.toString()).toString());
                }
                ToastMaker.make(Preferences.this, result, Toast.LENGTH_LONG).toast.show();
                return true;
            }
        });
        getPreferenceScreen().findPreference("detect_possible_missed_calls_columns").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                Preferences activity = Preferences.this;
                String resultsMessage = "";
                if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(activity)) {
                    Cursor cursor = null;
                    try {
                        cursor = activity.getContentResolver().query(myApplication.callLogUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            cursor.getCount();
                            int columnsSize = cursor.getColumnCount();
                            ArrayList<Integer> intS = new ArrayList<>();
                            ArrayList<String> txtS = new ArrayList<>();
                            for (int i = 0; i < columnsSize; i++) {
                                String columnName = cursor.getColumnName(i);
                                // only unknown integer columns may flag missed calls
                                boolean candidate = !"|_id|isprivate|moduletype|raw_contact_id|modified_time|quick_messsage|duration_video|logtype|vtcall|contact_id|ring_count|formatted_number|lookup_uri|matched_number|name|numberlabel|numbertype|photo_id|countryiso|data_usage|date|duration|features|geocoded_location|is_read|limit|new|number|presentation|offset|transcription|type|"
                                        .contains("|" + columnName + "|");
                                if (candidate && cursor.getType(i) != Cursor.FIELD_TYPE_INTEGER) {
                                    candidate = false;
                                }
                                if (candidate) {
                                    intS.add(Integer.valueOf(i));
                                    txtS.add(columnName);
                                }
                            }
                            if (intS.size() > 0) {
                                int size = intS.size();
                                boolean[] foundElementsState = new boolean[size];
                                for (int i = 0; i < size; i++) {
                                    foundElementsState[i] = true;
                                }
                                do {
                                    for (int p = 0; p < size; p++) {
                                        if (foundElementsState[p]) {
                                            int idx = intS.get(p);
                                            if (cursor.isNull(idx)) {
                                                foundElementsState[p] = false;
                                            } else {
                                                int value = cursor.getInt(idx);
                                                if (value != 0 && value != 1) {
                                                    foundElementsState[p] = false;
                                                }
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                                cursor.moveToFirst();
                                for (int i = 0; i < size; i++) {
                                    if (foundElementsState[i]) {
                                        resultsMessage = resultsMessage + txtS.get(i);
                                        resultsMessage = resultsMessage + "\n";
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ContactUtils.logMessage('e', false, "Preferences", "Preferences " + ex.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (resultsMessage.length() == 0) {
                    resultsMessage = Preferences.this.getString(R.string.msg_cant_detect_possible_simid_column);
                }
                final String message = resultsMessage;
                alert.setTitle(R.string.detect_possible_missed_calls_columns_title).setMessage(resultsMessage).setCancelable(false)
                        .setPositiveButton(R.string.logcollector_sendlog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.this.sendEmail("support@mail.example", "aContact Next Detect Possible Column of Missed Calls",
                                "ru.lanlaren.acontactnextdonateedition", message);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.logcollector_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        getPreferenceScreen().findPreference("about_program_change_log").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new ChangeLogTask().execute(new String[]{"1"});
                return true;
            }
        });
        if (sdkInt >= 26) {
            updateNotificationPriority(false);
            getPreferenceScreen().findPreference("application_launcher_minimum_notification_priority").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", Preferences.this.getPackageName());
                    intent.putExtra("android.provider.extra.CHANNEL_ID", "defaut");
                    try {
                        Preferences.this.startActivityForResult(intent, 105);
                    } catch (Exception exinner) {
                    }
                    return true;
                }
            });
        }
        getPreferenceScreen().findPreference("application_launcher_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, NotificationAppLauncherPreferences.class);
                try {
                    Preferences.this.startActivityForResult(intent, 105);
                } catch (Exception exinner) {
                }
                return true;
            }
        });
        updateBatteryOptimizationSummary();
        getPreferenceScreen().findPreference("battery_optimization").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Preferences.this.isIgnoringBatteryOptimizations()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                    String msg = Preferences.this.getString(R.string.startup_battery_optimization_message_basis) + " "
                            + Preferences.this.getString(R.string.startup_battery_optimization_message_summury) + "\n\n"
                            + Preferences.this.getString(R.string.startup_battery_optimization_message_query);
                    alert.setTitle(R.string.startup_battery_optimization).setMessage(msg).setCancelable(false)
                            .setPositiveButton(R.string.startup_battery_optimization_disable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                            intent.setData(Uri.parse(TextBuilder.of("package:").append(Preferences.this.getPackageName()).toString()));
                            Preferences.this.startExternalActivityForResult(intent, 107);
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Preferences.this.updateBatteryOptimizationSummary();
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = alert.create();
                    ad.show();
                    myApplication.defaultTheme.styleDialog(ad, true);
                } else {
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    Preferences.this.startExternalActivityForResult(intent, 107);
                }
                return true;
            }
        });
        if (myApplication.themeId != myApplication.themePreferencesId) {
            removePreferenceFromCategory("select_theme_category", "select_user_theme");
        }
        int dualSimTestMode = MainActivity.dualSimTestMode;
        if (dualSimTestMode != 3 && dualSimTestMode != 4) {
            removePreferenceFromScreen("preferencescreen_dualsim_support", "use_mtk_sim_select_dialog");
        }
        if (MainActivity.dialingMode != 0) {
            SharedPreferences pref = null;
            try {
                pref = PreferenceManager.getDefaultSharedPreferences(this);
            } catch (Exception e) {
            }
            if (Integer.parseInt(pref != null ? pref.getString("dial_mode", "3") : "3") == 0) {
                removePreferenceFromScreen("preference_screen_before_calling", "autocreate_dial_rule_when_call");
            }
        } else {
            removePreferenceFromScreen("preference_screen_before_calling", "autocreate_dial_rule_when_call");
        }
        if (sdkInt >= 26) {
            removePreferenceFromCategory("preference_category_incallui_additional_settings", "incallui_defer_blocking_calls");
            if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                boolean hasSamsungSystemApp = false;
                for (ApplicationInfo ai : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && ai.packageName.startsWith("com.samsung.")) {
                        hasSamsungSystemApp = true;
                        break;
                    }
                }
                if (hasSamsungSystemApp) {
                    removePreferenceFromCategory("preference_category_incallui_additional_settings", "incallui_respond_via_sms_items");
                }
            }
        }
        if (Build.VERSION.SDK_INT > 28) {
            removePreferenceFromCategory("performance_optimization", "auto_run_application_in_background");
        }
        removePreferenceFromScreen("preferencescreen_dualsim_support", "dial_over_phone");
        removePreferenceFromScreen("preferencescreen_dualsim_support", "unknown_dualsim_test_modes");
        getPackageManager();
        getPackageManager();
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_theme_options_list");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_theme_default_values");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree_xml");
        removePreferenceFromScreen("pref_screen_service_and_support", "export_settings_tree_named_xml");
        removePreferenceFromScreen("pref_screen_service_and_support", "monitor_and_send_logs");
        removePreferenceFromScreen("pref_screen_service_and_support", "preference_category_staff_only");
        removePreferenceFromScreen("preference_screen_about", "rate_this_app");
        removePreferenceFromScreen("", "preference_screen_shop");
        if (ContactUtils.isMiui10OrLater() && ContactUtils.isIntentAvailable(this, ContactUtils.getMiuiAutostartIntent(this))
                && ContactUtils.isIntentAvailable(this, ContactUtils.getMiuiPowerIntent(this))) {
            getPreferenceScreen().findPreference("preference_miui10plus_optimization_1").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ContactUtils.openMiuiAutostart(Preferences.this, true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("preference_miui10plus_optimization_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ContactUtils.openMiuiPowerSettings(Preferences.this, true);
                    return true;
                }
            });
        } else {
            removePreferenceFromCategory("preference_category_miui10plus_optimization", "preference_miui10plus_optimization_1");
            removePreferenceFromCategory("preference_category_miui10plus_optimization", "preference_miui10plus_optimization_2");
            removePreferenceFromScreen("preference_screen_performance_settings", "preference_category_miui10plus_optimization");
        }
        if (ContactUtils.isEmui81() && ContactUtils.isIntentAvailable(this, ContactUtils.getHuaweiStartupIntent())) {
            getPreferenceScreen().findPreference("preference_emui810_optimization").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = Preferences.this;
                    Intent intent = ContactUtils.getHuaweiStartupIntent();
                    try {
                        context.startActivity(intent);
                    } catch (Exception exinner) {
                    }
                    return true;
                }
            });
        } else {
            removePreferenceFromCategory("preference_category_emui810_optimization", "preference_emui810_optimization");
            removePreferenceFromScreen("preference_screen_performance_settings", "preference_category_emui810_optimization");
        }
        getPreferenceScreen().findPreference("create_program_shortcuts").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                alert.setTitle(R.string.pref_title_create_program_shortcuts)
                        .setMessage(Preferences.this.getResources().getString(R.string.pref_summury_create_program_shortcuts) + "?")
                        .setCancelable(false)
                        .setPositiveButton(Preferences.this.getString(R.string.classic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = null;
                        try {
                            sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                        } catch (Exception e) {
                        }
                        NullSafeEditor editor = new NullSafeEditor(sharedPref);
                        SharedPreferences.Editor sharedEditor = editor.editor;
                        if (sharedEditor != null) {
                            sharedEditor.putInt("create_program_shortcuts", 1);
                        }
                        editor.commit();
                        MainActivity.needsShortcutsCreation = true;
                        Preferences.this.finish();
                        dialog.cancel();
                    }
                }).setNeutralButton(Preferences.this.getString(R.string.circle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = null;
                        try {
                            sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                        } catch (Exception e) {
                        }
                        NullSafeEditor editor = new NullSafeEditor(sharedPref);
                        SharedPreferences.Editor sharedEditor = editor.editor;
                        if (sharedEditor != null) {
                            sharedEditor.putInt("create_program_shortcuts", 2);
                        }
                        editor.commit();
                        MainActivity.needsShortcutsCreation = true;
                        Preferences.this.finish();
                        dialog.cancel();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad = alert.create();
                ad.show();
                myApplication.defaultTheme.styleDialog(ad, true);
                return true;
            }
        });
        try {
            Preference aboutName = (UnlimitedSummaryPreference) getPreferenceScreen().findPreference("about_name");
            aboutName.setTitle(ContactUtils.getAppTitle(this));
            aboutName.setSummary("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
        }
        try {
            ((UnlimitedSummaryPreference) getPreferenceScreen().findPreference("thanks_for_translation"))
                    .setSummary("\n" + getString(R.string.thanks_for_translation_summary) + "\n\n"
                    + getString(R.string.thanks_for_translation_users) + "\n\n");
            ((UnlimitedSummaryPreference) getPreferenceScreen().findPreference("thanks_for_help"))
                    .setSummary("\n" + getString(R.string.thanks_for_help_summary)
                    + "\n\n" + getString(R.string.thanks_for_help_users) + "\n\n"
                    + getString(R.string.thanks_for_help_end) + "\n\n");
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
        }
        setupLauncherIconPref(LaunchContactsActivity.class.getName(), "visible_launcher_icon_contacts");
        setupLauncherIconPref(LaunchHistoryActivity.class.getName(), "visible_launcher_icon_history");
        setupLauncherIconPref(LaunchFavoritesActivity.class.getName(), "visible_launcher_icon_favorites");
        if (Build.VERSION.SDK_INT > 28) {
            removePreferenceFromScreen("preference_screen_before_calling", "force_mark_as_contacted");
        }
        if (myApplication.needsPermissionPrompt) {
            removePreferenceFromScreen("preference_screen_before_calling", "pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_alerting").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_alerting").setSummary(R.string.application_must_be_system);
            findPreference("debug_precise_call_state").setEnabled(false);
            findPreference("debug_precise_call_state").setSummary(R.string.application_must_be_system);
        } else if (myApplication.isSystemApp) {
            removePreferenceFromScreen("preference_screen_before_calling", "pseudo_recognition_of_outgoing_call_statuses");
        } else {
            findPreference("vibrate_when_outgoing_call_answered").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_alerting").setEnabled(false);
            findPreference("vibrate_when_incoming_call_rejected").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_rejected").setEnabled(false);
            findPreference("debug_precise_call_state").setEnabled(false);
            findPreference("vibrate_when_outgoing_call_answered").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_alerting").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_incoming_call_rejected").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_rejected").setSummary(R.string.application_must_be_system);
            findPreference("vibrate_when_outgoing_call_busy").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_cancelled").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_not_answered").setDependency("pseudo_recognition_of_outgoing_call_statuses");
            findPreference("vibrate_when_outgoing_call_not_answered").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("vibrate_when_outgoing_call_busy").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("vibrate_when_outgoing_call_cancelled").setSummary(R.string.pseudo_recognition_of_outgoing_call_statuses_title);
            findPreference("debug_precise_call_state").setSummary(R.string.application_must_be_system);
        }
        findPreference("vibrate_when_call_restore_default_values").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_incoming_call_started", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_incoming_call_started_pattern", "500");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_incoming_call_answered", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_incoming_call_answered_pattern", "100,100,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_incoming_call_ended", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_incoming_call_ended_pattern", "100,100,200,200,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_missed_call", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_missed_call_pattern", "100,100,100,100,100,100,100,100,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_incoming_call_rejected", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_incoming_call_rejected_pattern", "100,100,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_incoming_call_blocked", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_incoming_call_blocked_pattern", "100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_started", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_started_pattern", "100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_alerting", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_alerting_pattern", "500");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_answered", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_answered_pattern", "100,100,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_ended", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_ended_pattern", "100,100,200,200,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_not_answered", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_not_answered_pattern", "100,100,100,100,100,100,100,100,100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_busy", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_busy_pattern", "1000");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_cancelled", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_cancelled_pattern", "100");
                Preferences.setCheckBoxChecked(Preferences.this, "vibrate_when_outgoing_call_rejected", true);
                Preferences.setEditTextValue(Preferences.this, "vibrate_when_outgoing_call_rejected_pattern", "500,500,500");
                PreferenceScreen screen = (PreferenceScreen) Preferences.this.findPreference("preference_screen_vibrate_when_call");
                if (screen != null) {
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
                ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
                return false;
            }
        });
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = null;
        setupPreferenceScreens(preferenceScreen, null);
        buildBaseColorsScreen(myApplication.defaultTheme.overrideBaseColors);
        updateDependentStyles();
        setScreenIcons();
        buildIconSettings();
        if (ApiCheck.useBuiltInFileChooser()) {
            getPreferenceScreen().findPreference("export_base_colors_to_xml_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            exportBaseColors(filename);
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.colors.xml";
                    saveFileDialog.defaultName = "custom colors";
                    saveFileDialog.show(true);
                    return true;
                }
            });
            getPreferenceScreen().findPreference("import_base_colors_from_xml_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.this.restoreInProgress = true;
                            SharedPreferences sharedPref = null;
                            try {
                                sharedPref = PreferenceManager.getDefaultSharedPreferences(Preferences.this);
                            } catch (Exception e) {
                            }
                            NullSafeEditor editor = new NullSafeEditor(sharedPref);
                            String title = Preferences.this.getString(R.string.import_base_colors_from_xml_file_summary);
                            Serializer serializer = new Persister();
                            File source = new File(filename);
                            String errorMessage;
                            boolean importSuccessful;
                            try {
                                ColorList colorList = serializer.read(ColorList.class, source);
                                for (int i = 0; i < colorList.list.size(); i++) {
                                    ColorEntry sourceEntry = colorList.list.get(i);
                                    // make sure the color is allowed to be edited
                                    if (myApplication.defaultTheme.colorEntries.get(sourceEntry.ID) != null) {
                                        myApplication.defaultTheme.colorEntries.get(sourceEntry.ID).color = sourceEntry.color;
                                        editor.putInt(sourceEntry.ID, sourceEntry.color);
                                    }
                                }
                                errorMessage = "";
                                importSuccessful = true;
                            } catch (Exception ex) {
                                errorMessage = ex.getMessage();
                                ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
                                importSuccessful = false;
                            }
                            ToastMaker resultToast;
                            if (importSuccessful) {
                                SharedPreferences.Editor sharedEditor = editor.editor;
                                if (sharedEditor != null) {
                                    sharedEditor.putBoolean("override_base_colors_of_theme", true);
                                }
                                CheckBoxPreference chbPref = (AGCheckboxPreference) Preferences.this.getPreferenceScreen().findPreference("override_base_colors_of_theme");
                                if (chbPref != null) {
                                    chbPref.setChecked(true);
                                }
                                editor.commit();
                                Preferences.this.buildBaseColorsScreen(true);
                                MainActivity.callDialogShown = true;
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_completed, importMessageBuilder, "</h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", filename, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_completed, importMessageBuilder, Preferences.this, 1);
                            } else {
                                StringBuilder importMessageBuilder = TextBuilder.of("<h1><font color='#E00000'>");
                                HtmlBuilder.appendTitle(Preferences.this, R.string.operation_failed, importMessageBuilder, "</font></h1>", title);
                                HtmlBuilder.appendAll(importMessageBuilder, "<br><br><b>", errorMessage, "</b><br><br>");
                                resultToast = HtmlPrefBuilder.buildHtmlPref(Preferences.this, R.string.operation_failed, importMessageBuilder, Preferences.this, 1);
                            }
                            resultToast.toast.show();
                            if (!importSuccessful) {
                                Preferences.this.restoreInProgress = false;
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.colors.xml";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                    return true;
                }
            });
        }
        getPreferenceScreen().findPreference("load_iconset_from_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importIconset(Preferences.this, Uri.fromFile(f));
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.iconset.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.iconset.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_iconset_to_file").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportIconset(Preferences.this, Uri.fromFile(new File(filename)));
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.iconset.zip";
                    saveFileDialog.defaultName = KeyBuilder.build(new StringBuilder(), myApplication.themeName, " Iconset");
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.iconset.zip"},
                            KeyBuilder.build(new StringBuilder(), myApplication.themeName, " Iconset"), null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("load_iconset_from_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog openFileDialog = new FileChooserDialog(Preferences.this, "FileOpen", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            File f = new File(filename);
                            if (f.exists()) {
                                Preferences.importIconset(Preferences.this, Uri.fromFile(f));
                            }
                        }
                    }, myApplication.defaultTheme);
                    openFileDialog.extension = ".acn.iconset.zip";
                    openFileDialog.defaultName = "";
                    openFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 0, new String[]{".acn.iconset.zip"}, "", null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.importIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        getPreferenceScreen().findPreference("save_iconset_to_file_2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ApiCheck.useBuiltInFileChooser()) {
                    FileChooserDialog saveFileDialog = new FileChooserDialog(Preferences.this, "FileSave", new FileChooserDialog.FileSelectListener() {
                        @Override
                        public void onFileSelected(String filename) {
                            Preferences.exportIconset(Preferences.this, Uri.fromFile(new File(filename)));
                        }
                    }, myApplication.defaultTheme);
                    saveFileDialog.extension = ".acn.iconset.zip";
                    saveFileDialog.defaultName = KeyBuilder.build(new StringBuilder(), myApplication.themeName, " Iconset");
                    saveFileDialog.show(true);
                } else {
                    FileDialogs.launch(Preferences.this, 1, new String[]{".acn.iconset.zip"},
                            KeyBuilder.build(new StringBuilder(), myApplication.themeName, " Iconset"), null, new PickerCallback(2) {
                        @Override
                        public void onUriPicked(Uri uri) {
                            Preferences.exportIconset(Preferences.this, uri);
                        }
                    });
                }
                return true;
            }
        });
        AGCPreferenceList keyboardStyle = (AGCPreferenceList) findPreference("dialpad_keyboard_style");
        if (keyboardStyle != null) {
            keyboardStyle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int oldStyle = -1;
                    int newStyle;
                    try {
                        oldStyle = Integer.parseInt(keyboardStyle.getValue());
                        newStyle = Integer.parseInt((String) newValue);
                    } catch (Exception ex) {
                        ContactUtils.logMessage('e', false, "Preferences", ex.toString());
                        newStyle = -1;
                    }
                    if (oldStyle != newStyle && oldStyle != -1) {
                        TextBuilder.of("dialpad_keyboard_style: ").append(String.valueOf(oldStyle)).append("/").append(String.valueOf(newStyle));
                        Preferences activity = Preferences.this;
                        NullSafePreferences sp = new NullSafePreferences(activity);
                        NullSafeEditor editor = sp.edit();
                        String[] fontKeys = {"font_keyb_port_numbers", "font_keyb_port_alphabet1", "font_keyb_port_alphabet2",
                                "font_keyb_land_numbers", "font_keyb_land_alphabet1", "font_keyb_land_alphabet2",
                                "font_keyb_port_action_icons_10", "font_keyb_port_action_icons_29",
                                "font_keyb_land_action_icons_10", "font_keyb_land_action_icons_29"};
                        String[] sizeKeys = {"dialpad_button_height_landscape", "dialpad_button_height_portrait",
                                "dialed_number_field_height_landscape", "dialed_number_field_height_portrait"};
                        int oldButtonHeight = myApplication.defaultTheme.getDialpadButtonHeight(oldStyle);
                        int newButtonHeight = myApplication.defaultTheme.getDialpadButtonHeight(newStyle);
                        int[] oldDefaults = {oldButtonHeight, oldButtonHeight, 42, 42};
                        int[] newDefaults = {newButtonHeight, newButtonHeight, 42, 42};
                        // store the sizes and fonts of the old style under style-specific keys
                        for (int i = 0; i < 4; i++) {
                            int value = sp.getInt(sizeKeys[i], oldDefaults[i]);
                            editor.putInt(sizeKeys[i] + "_" + String.valueOf(oldStyle), value);
                        }
                        for (int i = 0; i < 10; i++) {
                            String key = fontKeys[i];
                            ViewStyle style = myApplication.defaultTheme.fontStyles.get(key);
                            style.load(sp);
                            style.preference_prefix = new StringBuilder().append(key).append("_").append(oldStyle).toString();
                            style.save(sp);
                            style.preference_prefix = key;
                        }
                        // load the sizes and fonts of the new style
                        for (int i = 0; i < 4; i++) {
                            int value = sp.getInt(StringAppender.appendAndBuild(new StringBuilder(), sizeKeys[i], "_", newStyle), newDefaults[i]);
                            editor.putInt(sizeKeys[i], value);
                            ((SeekBarPreference) activity.getPreferenceScreen().findPreference(sizeKeys[i])).setValue(value);
                        }
                        myApplication.defaultTheme.applyDialpadKeyboardStyle(newStyle);
                        for (int i = 0; i < 10; i++) {
                            String key = fontKeys[i];
                            ViewStyle style = myApplication.defaultTheme.fontStyles.get(key);
                            style.preference_prefix = TextJoiner.begin(key, "_").append(newStyle).toString();
                            style.load(sp);
                            style.preference_prefix = key;
                            style.save(sp);
                            PreferenceScreen screen = (PreferenceScreen) activity.getPreferenceScreen().findPreference(key);
                            screen.removeAll();
                            activity.buildPagePreferences(screen, key);
                        }
                        editor.commit();
                        MainActivity.needsMenuRefresh = true;
                    }
                    return true;
                }
            });
        }
        if (ContactUtils.hasNavigationBar(this)) {
            removePreferenceFromCategory("user_interface_basic_settings_common_settings_category", "hardware_buttons");
        }
        ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        if ((sharedPreferences != null ? sharedPreferences.getString("format_number_rules_type", "3") : "3").equals("3")) {
            findPreference("format_number_rules_dialog").setEnabled(true);
        } else {
            findPreference("format_number_rules_dialog").setEnabled(false);
        }
        boolean manualSpaces = NullSafePreferences.forDefault(this).getBoolean("manual_insert_spaces_between_words", true);
        findPreference("zero_as_space_for_text_fields").setEnabled(manualSpaces);
        findPreference("rotate_query_when_search").setEnabled(!manualSpaces);
        setupSearchPreferences();
        bindService(new Intent(this, DBService.class), serviceConnection, 1);
        registerReceiver(ociResetReceiver, new IntentFilter("ru.lanlaren.ocireset"));
        if (openShopOnStart) {
            openPreferenceByKey("preference_screen_shop");
        }
        updateOciPreferences();
        setupMnpPreferences();
        setupShopPreferences();
        buildSimPreferences();
        setupIncallPreferences();
        updateCallIcons();
        setupContactPreferences(false);
        SeekBarPreference dividerHeight = (SeekBarPreference) findPreference("listview_section_divider_height");
        if (dividerHeight != null) {
            dividerHeight.setMaxValue((int) (myApplication.defaultTheme.scale * 6.0F));
        }
        Toast pendingToast = myApplication.toast;
        if (pendingToast != null) {
            pendingToast.cancel();
        }
        if (!openShopOnStart) {
            // reopen the preference that was shown last time
            NullSafePreferences sp = NullSafePreferences.forDefault(this);
            String lastKey = sp.getString("last_preferences_preference_key", "");
            if (lastKey.length() > 0) {
                String lastKeyPath = sp.getString("last_preferences_preference_key_path", "");
                restoreInProgress = true;
                NullSafeEditor editor = sp.edit();
                editor.putString("last_preferences_preference_key", "");
                editor.putString("last_preferences_preference_key_path", "");
                editor.commit();
                restoreInProgress = false;
                openPreferencePath(lastKey, lastKeyPath);
            }
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference.hasKey())
        {
            pendingKey = preference.getKey();
        }
        else if (preferenceScreen.hasKey())
        {
            pendingKey = preferenceScreen.getKey();
        }
        else
        {
            pendingKey = "";
        }

        this.rootScreen = preferenceScreen;
        if (preference instanceof PreferenceScreen)
        {
            this.rootScreen = (PreferenceScreen) preference;

            final Dialog dialog = this.rootScreen.getDialog();
            if (dialog != null)
            {
                if (backupInProgress)
                {
                    currentDialog = dialog;
                    dialogStack = new ArrayList<>();
                    backupInProgress = false;
                }
                else if (currentDialog != null && currentDialog != dialog)
                {
                    dialogStack.add(dialog);
                }

                // Let the dialog draw the system bar backgrounds
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (ApiLevelCheck.supportsBarColors())
                {
                    dialog.getWindow().setStatusBarColor(myApplication.defaultTheme.systemBarColor);
                    dialog.getWindow().setNavigationBarColor(myApplication.defaultTheme.systemBarColor);
                }


                setupActionBar(dialog.getActionBar(), dialog, true);

                PreferenceGroup parentGroup = getParentGroup(this.rootScreen);
                String parentScreenKey = "";
                PreferenceScreen parentScreen = null;
                if (parentGroup != null)
                {
                    if (parentGroup.hasKey())
                    {
                        parentScreenKey = parentGroup.getKey();
                    }
                    else
                    {
                        parentGroup = getParentGroup(parentGroup);
                        if (parentGroup != null && parentGroup.hasKey())
                        {
                            parentScreenKey = parentGroup.getKey();
                        }
                    }
                    if (!(parentGroup instanceof PreferenceScreen))
                    {
                        Preference parentParentGroup = getParentGroup(parentGroup);
                        if (parentParentGroup instanceof PreferenceScreen)
                        {
                            parentScreen = (PreferenceScreen) parentParentGroup;
                        }
                    }
                    else
                    {
                        parentScreen = (PreferenceScreen) parentGroup;
                    }
                }

                dialog.setOnDismissListener(new PreferenceDialogDismissListener(this, parentScreenKey, parentScreen, dialog));

                ListView listView = dialog.findViewById(android.R.id.list);
                if (listView == null)
                {
                    listView = findListView(dialog.findViewById(android.R.id.content));
                }
                if (listView != null)
                {
                    listView.setBackgroundColor(myApplication.defaultTheme.listBackgroundColor);
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{myApplication.defaultTheme.listDividerColor, myApplication.defaultTheme.listDividerColor, myApplication.defaultTheme.listDividerColor});
                    listView.setDivider(gd);
                    listView.setDividerHeight((int) (myApplication.density + 0.5));
                    listView.setOnItemLongClickListener(new PreferenceLongClickListener(this));
                }
                CharSequence title = this.rootScreen.getTitle();
                String strTitle = String.format("#%06X", (0xFFFFFF & myApplication.defaultTheme.titleColor));
                CharSequence ntitle = Html.fromHtml("<font color='" + strTitle + "'>" + title + "</font>");
                dialog.setTitle(ntitle);

                String key = this.rootScreen.getKey();
                if (key != null)
                {
                    PhoneNumberUtils2.computeHash(key);
                    boolean bChanges = false;
                    if (key.startsWith("cbs_"))
                    {
                        if (key.startsWith("cbs_dialog_"))
                        {
                            backupDialogHelper = backgroundImageHelper;
                        }
                        else if (key.endsWith("_other_screens") || key.endsWith("_frame_other"))
                        {
                            backupDialogHelper = activityPreview;
                        }
                        else if (key.endsWith("_main_contacts"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.selectTab(2);
                            }
                        }
                        else if (key.endsWith("_main_history"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.selectTab(1);
                            }
                        }
                        else if (key.endsWith("_main_favorites"))
                        {
                            backupDialogHelper = dialogHelper;
                            if (dialogHelper != null)
                            {
                                dialogHelper.selectTab(0);
                            }
                        }
                        else
                        {
                            backupDialogHelper = dialogHelper;
                        }
                        bChanges = true;
                    }
                    else if (key.startsWith("clr_"))
                    {
                        if (key.startsWith("clr_theme_color_dialog_"))
                        {
                            backupDialogHelper = backgroundImageHelper;
                            bChanges = true;
                        }
                        else if (key.startsWith("clr_theme_color_listview_") || key.startsWith("clr_theme_color_headerfooter_") || key.startsWith("clr_theme_color_bottommenu_") || key.startsWith("clr_theme_color_numpad_"))
                        {
                            backupDialogHelper = dialogHelper;
                            bChanges = true;
                        }
                        else if (key.startsWith("clr_theme_color_activity_"))
                        {
                            backupDialogHelper = activityPreview;
                            bChanges = true;
                        }
                    }
                    else if (key.equals("theme_customize_main_settings_screen"))
                    {
                        backupDialogHelper = dialogHelper;
                        bChanges = true;
                    }
                    else if (key.equals("fully_customize_theme_screen"))
                    {
                        if (!(dialogHelper.closed && backgroundImageHelper.closed && activityPreview.closed))
                        {
                            ListView listView2 = dialog.findViewById(android.R.id.list);
                            if (listView2 != null)
                            {
                                ViewParent parent = listView2.getParent();
                                while (parent != null)
                                {
                                    if (parent instanceof FrameLayout)
                                    {
                                        if (!dialogHelper.closed && dialogHelper.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(dialogHelper);
                                            dialogHelper.show(key);
                                        }
                                        if (!backgroundImageHelper.closed && backgroundImageHelper.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(backgroundImageHelper);
                                            backgroundImageHelper.show(key);
                                        }
                                        if (!activityPreview.closed && activityPreview.getParent() == null)
                                        {
                                            ((FrameLayout) parent).addView(activityPreview);
                                            activityPreview.show(key);
                                        }
                                        break;
                                    }
                                    parent = parent.getParent();
                                }
                            }
                        }
                    }
                    if (bChanges && changed)
                    {
                        // Повторная установка backup-диалога
                        ListView listView2 = dialog.findViewById(android.R.id.list);
                        if (listView2 != null)
                        {
                            if (backupDialogHelper.getParent() != null)
                            {
                                ((ViewGroup) backupDialogHelper.getParent()).removeView(backupDialogHelper);
                            }

                            ViewParent parent = listView2.getParent();
                            while (parent != null)
                            {
                                if (parent instanceof FrameLayout)
                                {
                                    ((FrameLayout) parent).addView(backupDialogHelper);
                                    backupDialogHelper.show(key);
                                    break;
                                }
                                parent = parent.getParent();
                            }
                        }
                    }
                }

                View actionBarView = dialog.findViewById(android.R.id.home);
                if (actionBarView != null)
                {
                    final DismissClickListener2 dl = new DismissClickListener2(this, dialog);
                    ViewParent parent = actionBarView.getParent();
                    if (parent != null)
                    {
                        if (parent instanceof FrameLayout)
                        {
                            ViewGroup parentParent = (ViewGroup) parent.getParent();
                            if (parentParent instanceof LinearLayout)
                            {
                                ((LinearLayout) parentParent).setOnClickListener(dl);
                            }
                            else
                            {
                                ((FrameLayout) parent).setOnClickListener(dl);
                            }
                        }
                        else
                        {
                            actionBarView.setOnClickListener(dl);
                        }
                    }
                }
            }
            String key = preference.getKey();
            if (key != null)
            {
                if (key.equals("fully_customize_theme_screen"))
                {
                }
                else if (key.equals("today_events_settings_screen"))
                {
                }
                else if (key.equals("direct_call_settings_screen"))
                {
                }
            }

            if (selectedIndex >= 0)
            {
                highlightItem((PreferenceScreen) preference, selectedIndex);
                selectedIndex = -1;
            }
        }
        else
        {
            if (preference instanceof SelectionPreference)
            {
                // Обработка списка
                SelectionPreference spinPreference = (SelectionPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.defaultTheme.styleAlertDialog(listDialog, true);

                ListView listView2 = listDialog.getListView();
                if (listView2 != null)
                {
                    String defaultValue = spinPreference.getValue();
                    SharedPreferences sp = null;
                    try
                    {
                        sp = PreferenceManager.getDefaultSharedPreferences(this);
                    }
                    catch (Exception ignored)
                    {
                    }
                    int selection = Integer.valueOf(sp != null ? sp.getString(preference.getKey(), defaultValue) : defaultValue);
                    listView2.setSelection(selection);
                }
            }
            else if (preference instanceof ListPreference)
            {
                // Обработка списка
                ListPreference spinPreference = (ListPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.defaultTheme.styleAlertDialog(listDialog, true);
            }
            else if (preference instanceof EditTextPreference)
            {
                // Обработка диалога ввода
                EditTextPreference spinPreference = (EditTextPreference) preference;
                AlertDialog listDialog = (AlertDialog) spinPreference.getDialog();
                myApplication.defaultTheme.styleAlertDialog(listDialog, true);
                EditText editText = spinPreference.getEditText();
                editText.setTextColor(myApplication.defaultTheme.editTextColor);
            }
            else
            {
                DialogPreference preference1;
                if (preference instanceof SeekBarPreference)
                {
                    // Обработка seekBar preference
                    preference1 = (SeekBarPreference) preference;
                }
                else if (preference instanceof GravityPickerPreference)
                {
                    // Обработка gravity picker preference
                    preference1 = (GravityPickerPreference) preference;
                }
                else if (preference instanceof ColorPickerPreference)
                {
                    // Обработка цветового диалога
                    preference1 = (ColorPickerPreference) preference;
                }
                else
                {
                    return false;
                }

                Dialog dialog2 = preference1.getDialog();
                myApplication.defaultTheme.styleDialog(dialog2);
            }
        }


        return false;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (restoreInProgress) {
            return;
        }
        if (key == null) {
            return;
        }
        // Keys are dispatched by their hash first, then by their text
        int hash = PhoneNumberUtils2.computeHash(key);
        int index = 0;
        if (hash == -1250361747) {
            boolean[] accounts = ContactsDatabase.columnEnabled;
            accounts[0] = prefs.getBoolean("disable_accounts_com_whatsapp", accounts[0]);
        } else {
            SharedPreferences.Editor editor = null;
            if (hash == 727592668) {
                CacheHolder.value = null;
                return;
            }
            if (hash == -242278938) {
                if (InCallPresenter.isACPEnabled(this)) {
                    if (!((NotificationManager) getSystemService("notification")).isNotificationPolicyAccessGranted()) {
                        DialogUtils.showDialog(this, myApplication.currentTheme,
                                ru.lanlaren.acontactnextdonateedition.R.string.permissions_request_title,
                                ru.lanlaren.acontactnextdonateedition.R.string.notification_policy_access_premission_request_notification,
                                ru.lanlaren.acontactnextdonateedition.R.string.allow,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                com.nabinbhandari.android.permissions.AppPermissions.requestNotificationPolicyAccess(Preferences.this);
                            }
                        }, android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        return;
                    }
                }
                return;
            }
            if (hash == 989262995) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[1] = prefs.getBoolean("disable_accounts_com_whatsapp_w4b", accounts[1]);
            } else if (hash == 667125022) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[2] = prefs.getBoolean("disable_accounts_com_viber_voip", accounts[2]);
            } else if (hash == 571288109) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[3] = prefs.getBoolean("disable_accounts_org_telegram_messenger", accounts[3]);
            } else if (hash == 1529677467) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[4] = prefs.getBoolean("disable_accounts_com_skype_raider", accounts[4]);
            } else if (hash == -1639204908) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[5] = prefs.getBoolean("disable_accounts_com_google_android_apps_tachyon", accounts[5]);
            } else if (hash == -642602583) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[6] = prefs.getBoolean("disable_accounts_com_zadarma_sip_account_type", accounts[6]);
            } else if (hash == 1651967790) {
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[7] = prefs.getBoolean("disable_accounts_com_vkontakte_account", accounts[7]);
            } else {
                if (hash != -1759412669) {
                    if (!key.equals("incallui_incoming_call_tts_enabled")
                            && !key.equals("incallui_incoming_call_tts_disabled_speaker")) {
                        if (!key.equals("oci_block_by_rating") && !key.equals("oci_block_everything_except_contacts")
                                && !key.equals("incallui_enable_own_incallui")) {
                            if (hash == 140150442) {
                                updateUpdatesPreferences();
                                return;
                            }
                            if (key.equals("application_launcher_in_status_bar")) {
                                boolean bool_set = prefs.getBoolean("application_launcher_in_status_bar", true);
                                try {
                                    Intent bc_intent = new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT");
                                    bc_intent.putExtra("command", bool_set ? "startforeground" : "stopforeground");
                                    sendBroadcast(bc_intent);
                                    return;
                                } catch (Exception ex) {
                                    ErrorLogger.log(ex, TextBuilder.of("application_launcher_in_status_bar: "), 'e', false,
                                            "Preferences");
                                    return;
                                }
                            }
                            if (key.equals("application_launcher_minimum_notification_priority")) {
                                if (Build.VERSION.SDK_INT < 26) {
                                    sendSettingsBroadcast();
                                }
                                return;
                            }
                            if (key.equals("pref_language")) {
                                ToastMaker.makeText(this,
                                        getString(ru.lanlaren.acontactnextdonateedition.R.string.please_wait_language_changing),
                                        Toast.LENGTH_SHORT).toast.show();
                                myApplication myApp = (myApplication) getApplication();
                                SharedPreferences sharedPref = null;
                                try {
                                    sharedPref = PreferenceManager.getDefaultSharedPreferences(myApp);
                                } catch (Exception ex) {}
                                Configuration config = myApp.getBaseContext().getResources()
                                        .getConfiguration();
                                if (myApp.locale != null) {
                                    myApp.locale = null;
                                }
                                String lang;
                                if (sharedPref != null) {
                                    lang = sharedPref.getString("pref_language", "System");
                                } else {
                                    lang = "System";
                                }
                                if ("System".equals(lang)) {
                                    lang = myApplication.languageCode;
                                }
                                if (!"System".equals(lang) && !config.locale.getLanguage().equals(lang)) {
                                    Locale.setDefault(myApp.locale = new Locale(lang));
                                    myApplication.countryCode = myApp.locale.getCountry();
                                    myApplication.languageName = myApp.locale.getLanguage();
                                    config.setLocale(myApp.locale);
                                    myApp.createConfigurationContext(config);
                                    myApp.getBaseContext().getResources()
                                            .updateConfiguration(config,
                                            myApp.getBaseContext().getResources().getDisplayMetrics());
                                    myApp.updateRussianFlag(myApp.locale);
                                } else {
                                    myApplication.countryCode = config.locale.getCountry();
                                    myApplication.languageName = config.locale.getLanguage();
                                    myApp.updateRussianFlag(config.locale);
                                }
                                MainActivity.callInProgress = true;
                                finish();
                                return;
                            }
                            if (key.equals("dial_mode")) {
                                AGCheckboxPreference call_btn_2 = (AGCheckboxPreference) findPreference("add_2_call_buttons_in_phones_list");
                                boolean old_chk_state = call_btn_2.isChecked();
                                ListPreference cmp_vw_mode_num_call_btn_lst = (ListPreference) findPreference("compact_view_mode_numbers_of_call_button");
                                String old_mode_num = cmp_vw_mode_num_call_btn_lst.getValue();
                                boolean three_modes = ((ListPreference) findPreference("dial_mode")).getValue().equals("3");
                                AlertDialog.Builder bldr = new AlertDialog.Builder(this);
                                String message = TextJoiner.join(TextJoiner.join(TextJoiner.join(StringConcat.concat(TextJoiner.join(TextJoiner.join(TextJoiner.join(StringConcat.concat(getString(ru.lanlaren.acontactnextdonateedition.R.string.do_you_want_to_set_default_values_of_linked_options),
                                        "\n\n"), "1. \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.add_2_call_buttons_in_phones_list_title))
                                        .append("\"\n").toString(), "    = ")
                                        .append(getString(three_modes ? ru.lanlaren.acontactnextdonateedition.R.string.enable
                                        : ru.lanlaren.acontactnextdonateedition.R.string.disable)).append("\n").toString(),
                                        "(\"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.pref_screen_user_interface))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.listview_title))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.lists_of_main_modes_title))
                                        .append("\")\n").toString(), "\n"), "2. \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.compact_view_mode_numbers_call_button_title))
                                        .append("\"\n").toString(), "    = ")
                                        .append(getString(three_modes ? ru.lanlaren.acontactnextdonateedition.R.string.two_buttons
                                        : ru.lanlaren.acontactnextdonateedition.R.string.one_button)).append("\n").toString(),
                                        "(\"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.pref_screen_user_interface))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.bottom_menu_settings_title))
                                        .append("\" / \"")
                                        .append(getString(ru.lanlaren.acontactnextdonateedition.R.string.compact_view_mode_category))
                                        .append("\")").toString();
                                bldr.setTitle(ru.lanlaren.acontactnextdonateedition.R.string.dial_mode_title)
                                        .setMessage(message).setCancelable(false)
                                        .setPositiveButton(android.R.string.yes,
                                        new DialModeClickListener(this, three_modes, old_mode_num, cmp_vw_mode_num_call_btn_lst, old_chk_state, call_btn_2))
                                        .setNegativeButton(android.R.string.no, new PreferencesCancelClickListener(this));
                                AlertDialog alert = bldr.create();
                                alert.show();
                                myApplication.currentTheme.applyDialogStyle(alert, true);
                                return;
                            }
                            if (key.equals("disable_dualsim_support")) {
                                showLinkedOptionsDefaultsDialog(0);
                                return;
                            }
                            if (key.equals("compact_view_mode_numbers_of_call_button")) {
                                showLinkedOptionsDefaultsDialog(1);
                                return;
                            }
                            if (key.equals("add_2_call_buttons_in_phones_list")) {
                                showLinkedOptionsDefaultsDialog(2);
                                return;
                            }
                            if (key.equals("manual_insert_spaces_between_words")) {
                                boolean bool = prefs.getBoolean("manual_insert_spaces_between_words", true);
                                findPreference("zero_as_space_for_text_fields").setEnabled(bool);
                                findPreference("rotate_query_when_search").setEnabled(!bool);
                                return;
                            }
                            if (key.equals("screen_orientation_mode")) {
                                ContactUtils.setActivityOrientation(this,
                                        myApplication.screenOrientationMode = Integer.parseInt(prefs.getString("screen_orientation_mode",
                                        "0")));
                                return;
                            }
                            if (key.startsWith("font_")) {
                                SearchHighlighter reader = TextSettingKeys.parseKey(key);
                                if (reader != null && myApplication.defaultTheme.viewStyles.containsKey(reader.tag)) {
                                    ViewStyle header = myApplication.defaultTheme.viewStyles.get(reader.tag);
                                    header.loadSetting(prefs, reader.spanStyle);
                                    MainActivity.needsMenuRefresh = true;
                                    int property = reader.spanStyle;
                                    StringBuilder builder;
                                    if (property != 24) {
                                        if (property == 26) {
                                            updateBackgroundPreferences2(reader.tag);
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                            return;
                                        }
                                        if (property == 25 || property == 28 || property == 29) {
                                            refreshPreference(reader.tag, "_backgroundtype");
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                            return;
                                        }
                                        if (property == 41) {
                                            if (header.styleType >= 5) {
                                                return;
                                            }
                                            updateBackgroundPreferences2(reader.tag);
                                            builder = new StringBuilder();
                                        } else {
                                            if (property != 35) {
                                                if (property >= 36 && property <= 40) {
                                                    String tag = reader.tag;
                                                    property -= 35;
                                                    updatePreferenceIcon(key, tag, property);
                                                    int changedProperty = reader.spanStyle;
                                                    if (changedProperty >= 39 && changedProperty <= 40) {
                                                        updateShadowIcon(reader.tag, true);
                                                        return;
                                                    }
                                                    if (changedProperty == 36) {
                                                        updateBackgroundIcon(reader.tag, true);
                                                    } else if (changedProperty >= 37 && changedProperty <= 38) {
                                                        updateForeColorIcon(reader.tag, true);
                                                    }
                                                } else {
                                                    if (property != 22) {
                                                        if (property != 30) {
                                                            if (property == 2 && header.styleType == 5) {
                                                                updateFontIcon(null, reader.tag, true);
                                                            }
                                                            return;
                                                        }
                                                        if (header.styleType != 5) {
                                                            return;
                                                        }
                                                        updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_gi"), reader.tag, 4);
                                                        updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_gi"), reader.tag, 5);
                                                        updateShadowIcon(reader.tag, true);
                                                        return;
                                                    }
                                                    int styleType = header.styleType;
                                                    if (styleType < 5 || styleType == 7) {
                                                        return;
                                                    }
                                                    updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_icn"), reader.tag, 2);
                                                    updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_icn"), reader.tag, 3);
                                                    updateForeColorIcon(reader.tag, true);
                                                }
                                                updateScreenThemeIcon(null, reader.tag, true);
                                                return;
                                            }
                                            int styleType = header.styleType;
                                            if (styleType >= 5) {
                                                if (styleType == 7) {
                                                    return;
                                                }
                                                updatePreferenceIcon(key, reader.tag, 0);
                                                updateBackgroundIcon(reader.tag, true);
                                                updateScreenThemeIcon(null, reader.tag, true);
                                                return;
                                            }
                                            updateBackgroundPreferences2(reader.tag);
                                            builder = new StringBuilder();
                                        }
                                    } else {
                                        int styleType = header.styleType;
                                        if (styleType >= 5) {
                                            if (styleType != 7) {
                                                updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_normal_bg"), reader.tag, 0);
                                                updatePreferenceIcon(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_pressed_bg"), reader.tag, 1);
                                                updateBackgroundIcon(reader.tag, true);
                                                updateScreenThemeIcon(null, reader.tag, true);
                                            }
                                            return;
                                        }
                                        updateBackgroundPreferences2(reader.tag);
                                        builder = new StringBuilder();
                                    }
                                    updatePreferenceIcon(KeyBuilder.buildKey(builder, reader.tag, "_normal_bg"), reader.tag, 0);
                                }
                                return;
                            }
                            if (key.startsWith("cbs_")) {
                                SearchHighlighter reader = BackgroundSettingKeys.parseKey(key);
                                if (reader != null && myApplication.defaultTheme.styleCache.contains(reader.tag)) {
                                    myApplication.defaultTheme.styleCache.get(reader.tag).readPreferences(new NullSafePreferences(prefs));
                                    int property = reader.spanStyle;
                                    StringBuilder builder;
                                    if (property == 0) {
                                        updateBackgroundPreferences(reader.tag);
                                        updateDependentPreferences(reader.tag);
                                        builder = new StringBuilder();
                                        applyPreferenceByKey(KeyBuilder.buildKey(builder, reader.tag, "_png_background"), reader.tag, true);
                                    } else if (property != 1 && property != 19) {
                                        if (property != 2) {
                                            if (property == 14) {
                                                updateBackgroundPreferences(reader.tag);
                                                refreshPreference(reader.tag, "_basebackgroundgradient");
                                            } else if (property >= 9 && property <= 13) {
                                                updateBackgroundPreferences(reader.tag);
                                            } else if (property >= 4 && property <= 6) {
                                                refreshPreference(reader.tag, "_backgroundtype");
                                                refreshPreference(reader.tag, "_backgroundgradient");
                                            } else if (property >= 16 && property <= 18) {
                                                refreshPreference(reader.tag, "_basebackgroundtype");
                                                refreshPreference(reader.tag, "_basebackgroundgradient");
                                            }
                                        } else {
                                            updateBackgroundPreferences(reader.tag);
                                            refreshPreference(reader.tag, "_backgroundgradient");
                                        }
                                    } else {
                                        updateBackgroundPreferences(reader.tag);
                                        builder = new StringBuilder();
                                        applyPreferenceByKey(KeyBuilder.buildKey(builder, reader.tag, "_png_background"), reader.tag, true);
                                    }
                                    applyPreferenceByKey(KeyBuilder.buildKey(new StringBuilder(), reader.tag, "_change_background"), reader.tag, false);
                                    String tag = reader.tag;
                                    Preference pref = getPreferenceScreen().findPreference(tag);
                                    if (pref != null) {
                                        applyBackgroundIcon(pref, tag, false);
                                    }
                                    ZoomablePopupLayout popupLayout = backupDialogHelper;
                                    if (popupLayout != null) {
                                        popupLayout.setGravityByName(reader.tag);
                                        return;
                                    }
                                }
                                return;
                            }
                            ContactListFragment helper;
                            if (!key.startsWith("clr_")) {
                                if (key.equals("format_number_rules_type")) {
                                    if (prefs.getString("format_number_rules_type", "3").equals("3")) {
                                        findPreference("format_number_rules_dialog").setEnabled(true);
                                        return;
                                    }
                                    findPreference("format_number_rules_dialog").setEnabled(false);
                                    return;
                                }
                                BackgroundCategoryPreference categoryPref;
                                Drawable drawable;
                                if (key.startsWith("sim_slot_")) {
                                    if (key.endsWith("_name")) {
                                        String sim_slot_tag = com.ibm.icu.impl.number.EndTrimmer.cut(key, 5, 0);
                                        Preference pref = PreferenceFinder.findPreference(sim_slot_tag, "_category", this);
                                        if (pref != null) {
                                            pref.setTitle(prefs.getString(key,
                                                    TextBuilder.of("Slot ").append(sim_slot_tag.substring(9)).toString()));
                                        }
                                        return;
                                    }
                                    if (!key.endsWith("_color")) {
                                        return;
                                    }
                                    String sim_slot_tag = com.ibm.icu.impl.number.EndTrimmer.cut(key, 6, 0);
                                    int clr_idx = Integer.parseInt(prefs.getString(sim_slot_tag + "_color", "0"));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables == null || clr_idx < 0 || clr_idx >= colorDrawables.length) {
                                        return;
                                    }
                                    categoryPref = (BackgroundCategoryPreference) PreferenceFinder.findPreference(sim_slot_tag, "_category", this);
                                    if (categoryPref == null) {
                                        return;
                                    }
                                    drawable = AppSettings2.colorDrawables[clr_idx];
                                    categoryPref.setBackground(drawable, index != 0);
                                    return;
                                }
                                if (key.startsWith("dualsim_sim")) {
                                    if (key.endsWith("_title")) {
                                        String sim_slot_tag = com.ibm.icu.impl.number.EndTrimmer.cut(key, 6, 0);
                                        PreferenceFinder.findPreference(sim_slot_tag, "_category", this)
                                                .setTitle(prefs.getString(key,
                                                TextBuilder.of("SIM").append(sim_slot_tag.substring(11)).toString()));
                                        return;
                                    }
                                    if (!key.endsWith("_background_color")) {
                                        return;
                                    }
                                    String dual_sim_slot_tag = key.substring(0, key.length() - 17);
                                    if (dual_sim_slot_tag.substring(11).equals("3")) {
                                        // the third card's category is shown disabled while three cards are off
                                        index = !prefs.getBoolean("three_sim_cards", false) ? 1 : 0;
                                    }
                                    int clr_code = Integer.parseInt(prefs.getString(StringConcat.concat(dual_sim_slot_tag,
                                            "_background_color"), dual_sim_slot_tag.substring(11)));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables == null || clr_code < 0 || clr_code >= colorDrawables.length) {
                                        return;
                                    }
                                    categoryPref = (BackgroundCategoryPreference) PreferenceFinder.findPreference(dual_sim_slot_tag, "_category", this);
                                    drawable = AppSettings2.colorDrawables[clr_code];
                                    categoryPref.setBackground(drawable, index != 0);
                                    return;
                                }
                                if (key.equals("three_sim_cards")) {
                                    int clr_code = Integer.parseInt(prefs.getString("dualsim_sim3_background_color",
                                            "3"));
                                    Drawable[] colorDrawables = AppSettings2.colorDrawables;
                                    if (colorDrawables != null && clr_code >= 0 && clr_code < colorDrawables.length) {
                                        ((BackgroundCategoryPreference) findPreference("dualsim_sim3_category"))
                                                .setBackground(AppSettings2.colorDrawables[clr_code], !prefs.getBoolean("three_sim_cards", false));
                                    }
                                    return;
                                }
                                if (key.equals("override_base_colors_of_theme")) {
                                    ContactListFragment listFragment = this.dialogHelper;
                                    if (listFragment != null) {
                                        listFragment.setGravityByName(key);
                                    }
                                    DialogsPreview dialogsPreview = backgroundImageHelper;
                                    if (dialogsPreview != null) {
                                        dialogsPreview.setGravityByName(key);
                                    }
                                    BackupImporter backupImporter = activityPreview;
                                    if (backupImporter != null) {
                                        backupImporter.setGravityByName(key);
                                    }
                                    boolean override_base_colors = myApplication.defaultTheme.overrideBaseColors = prefs.getBoolean(key, false);
                                    Preference pref = findPreference("select_user_theme_wo_settings");
                                    if (pref != null) {
                                        pref.setEnabled(!override_base_colors);
                                    }
                                    if (override_base_colors) {
                                        SharedPreferences prefsx = null;
                                        try {
                                            prefsx = PreferenceManager.getDefaultSharedPreferences(this);
                                        } catch (Exception ex) {}
                                        if (prefsx != null) {
                                            editor = prefsx.edit();
                                        }
                                        for (; index < myApplication.defaultTheme.colorEntries.size(); index++) {
                                            ColorEntry itm = myApplication.defaultTheme.colorEntries.get(index);
                                            String colorKey = itm.ID;
                                            int color = itm.color;
                                            if (editor != null) {
                                                editor.putInt(colorKey, color);
                                            }
                                        }
                                        if (editor != null) {
                                            editor.commit();
                                        }
                                        buildBaseColorsScreen(override_base_colors);
                                        MainActivity.callDialogShown = true;
                                        updateUserThemeEnabledState();
                                    } else {
                                        for (String key1 : disabledPreferenceKeys) {
                                            Preference preference = findPreference(key1);
                                            if (preference != null) {
                                                preference.setEnabled(false);
                                            }
                                        }
                                    }
                                    updateTopMenuPreferences();
                                    return;
                                }
                                if (key.equals("bottom_menu_style_as_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("theme_colors_greyscaled")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("show_grid_on_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("top_menu_style_as_dialpad")) {
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else if (key.equals("top_menu_mode")) {
                                    updateTopMenuPreferences2();
                                    helper = this.dialogHelper;
                                    if (helper == null) {
                                        return;
                                    }
                                } else {
                                    if (key.equals("communication_channels_menu_mode")) {
                                        applyCommunicationChannelsMode();
                                        return;
                                    }
                                    if (key.equals("bottom_menu_mode")) {
                                        applyBottomMenuMode(true);
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else if (key.equals("listview_section_new_style")) {
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else if (key.equals("listview_section_divider_height")) {
                                        helper = this.dialogHelper;
                                        if (helper == null) {
                                            return;
                                        }
                                    } else {
                                        if (key.equals("buttons_background_use_gradient")) {
                                            ContactListFragment listFragment = this.dialogHelper;
                                            if (listFragment != null) {
                                                listFragment.setGravityByName(key);
                                            }
                                            DialogsPreview dialogsPreview = backgroundImageHelper;
                                            if (dialogsPreview != null) {
                                                dialogsPreview.setGravityByName(key);
                                            }
                                            updateDependentPreferences(key);
                                            return;
                                        }
                                        if (!key.equals("forms_background_rounded_edge")
                                                && !key.equals("transparent_status_bar")
                                                && !key.equals("invert_icons_color_for_main_screen")
                                                && !key.equals("invert_icons_color_for_other_screens")
                                                && !key.equals("transparent_navigation_bar")
                                                && !key.equals("transparent_navigation_bar_colored")
                                                && !key.equals("navigation_bar_above_content")) {
                                            if (hash != 890252560 && hash != 326726606 && hash != 1306845067
                                                    && hash != 308442475) {
                                                if (hash != 1967473762 && hash != -1552254479 && hash != 1481791182
                                                        && hash != -211972400 && hash != 1787045065 && hash != -230256531
                                                        && hash != -1554711309) {
                                                    if (key.startsWith("highlight_calls_") && (key.endsWith("_typeicon")
                                                            || key.endsWith("typeicon_color"))) {
                                                        updateCallTypeIcon(prefs, key);
                                                    }
                                                    return;
                                                }
                                                MainActivity.callInProgress = true;
                                                return;
                                            }
                                            helper = this.dialogHelper;
                                            if (helper == null) {
                                                return;
                                            }
                                        } else {
                                            helper = this.dialogHelper;
                                            if (helper == null) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                ZoomablePopupLayout popupLayout = backupDialogHelper;
                                if (popupLayout != null) {
                                    popupLayout.setGravityByName(key);
                                }
                                if (!key.equals("clr_theme_color_activity_backgroud")) {
                                    return;
                                }
                                helper = this.dialogHelper;
                                if (helper == null) {
                                    return;
                                }
                            }
                            helper.setGravityByName(key);
                            return;
                        }
                        ShortcutHelper.refreshBlockShortcuts(this);
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 25) {
                        ShortcutHelper.updateTtsShortcut(this);
                    }
                    return;
                }
                boolean[] accounts = ContactsDatabase.columnEnabled;
                accounts[8] = prefs.getBoolean("disable_accounts_com_signal", accounts[8]);
            }
        }
        ContactsDatabase.countEnabledRules();
        MainActivity.autoDial2 = true;
    }




    public ContactListFragment contactListFragment;


    public void applyThemeAndRestart(final int a,
                                     final int b) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.apply_theme)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ThemeApplyRunnable(this,
                        a, b), 1000L);
    }


    public void applyThemeFileAndRestart(final Uri uri
    ) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.apply_theme)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ApplyUriOnUiRunnable(this,
                        uri), 500L);
    }


    public void applyConfigurationAndRestart(final Uri uri
    ) {
        ToastMaker.make(
                myApplication.appContext,
                Html.fromHtml(
                        "<h1>"+getString(R.string.applying_configuration)+"</h1>"+
                                "<br>"+getString(R.string.restart_please_wait)),
                Toast.LENGTH_LONG).toast.show();
        new Handler().postDelayed(
                new ConfigImportRunnable(this, uri)
                , uri == null ? 1000L : 500L);
    }


    public final boolean isPreferenceChecked(String key, NullSafePreferences nsp) {
        AGCheckboxPreference cp = (AGCheckboxPreference) this.findPreference(key);

        if (cp != null) {
            return cp.isChecked();
        }

        if (nsp.prefs != null) {
            return nsp.prefs.getBoolean(key, false);
        } else {
            return false;
        }
    }


    // Slots 0-1 are the background, 2-3 the foreground and 4-5 the shadow of the style
    public final void setPreferenceThemeIcon(
            Preference pref_,
            String key, int key_dr, boolean by_source) {

        ViewStyle style = null;
        if (myApplication.defaultTheme.styles.containsKey(key))
            style = myApplication.defaultTheme.styles.get(key);

        if (style != null)
        {

            Drawable drawable=null;

            boolean from_resid = !style.isSlotEnabled(key_dr);

            if (!from_resid) {
                drawable = style.getDrawable(key_dr);
            } else {
                int resid=-1;
                if (style.styleType>=5 &&
                        style.styleType!=7) {
                    if (key_dr==0 || key_dr==1)
                        resid=style.lastLeftInset;
                    else if (key_dr==2 || key_dr==3)
                        resid=style.lastTopInset;
                    else if (key_dr==4 || key_dr==5)
                        resid=style.lastRightInset;
                }

                if (resid!=-1) drawable=getDrawable(resid);
            }


            if (drawable!=null) {

                LayeredDrawable draw=null;
                PorterDuffColorFilter cf=null;

                if (key_dr<2) {
                    draw = new LayeredDrawable(drawable.mutate(), null);
                    if (from_resid || !style.change_backgroundcolor)
                        drawable = myApplication.currentTheme
                                .tint(draw, myApplication.currentTheme.iconColor);
                    else
                        drawable = draw;
                } else {
                    if (key_dr<4) {
                        draw =
                                new LayeredDrawable(null,
                                        drawable.mutate());
                        if (from_resid || !style.change_forecolor) {
                            cf = new PorterDuffColorFilter(myApplication.currentTheme.iconColor, PorterDuff.Mode.SRC_IN);

                            if (draw.background!=null)
                                draw.background.setColorFilter(cf);
                            if (draw.foreground!=null)
                                draw.foreground.setColorFilter(cf);
                        }
                    } else {

                        draw =
                                new LayeredDrawable(null,
                                        drawable.mutate());
                        if (from_resid || !style.change_shadow) {
                            cf = new PorterDuffColorFilter(myApplication.currentTheme.iconColor, PorterDuff.Mode.SRC_IN);

                            if (draw.background!=null)
                                draw.background.setColorFilter(cf);
                            if (draw.foreground!=null)
                                draw.foreground.setColorFilter(cf);
                        }
                    }
                    drawable=draw;
                }
            }

            pref_.setIcon(drawable);

            if (by_source) {
                PreferenceScreen screen =
                        (PreferenceScreen)
                                getPreferenceScreen().findPreference(key);
                if (screen!=null) {
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
            }
        }
    }


    public final void updateScreenThemeIcon(PreferenceScreen pref, String key, boolean by_source) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.styles.containsKey(key))
            style = myApplication.defaultTheme.styles.get(key);
        if (style != null) {
            if (!(style.styleType >= 5 &&
                    style.styleType != 7)) return;

            Drawable a =
                    (!style.change_backgroundcolor
                            || !style.isSlotEnabled(0))
                            ? null : style.getDrawable(0);

            Drawable b =
                    (!style.change_forecolor
                            || !style.isSlotEnabled(2))
                            ? null : style.getDrawable(2);

            if (style.change_backgroundcolor) {
                if (style.backgroundStateList == null) a = null;
            } else
                a = getDrawable(style.lastLeftInset);
            if (style.change_forecolor) {
                if (style.iconStateList == null) b = null;
            } else
                b = getDrawable(style.lastTopInset);

            LayeredDrawable draw =
                    new LayeredDrawable(a, b);

            if (pref != null) {
                pref.setIcon(null);
                pref.setIcon(draw);
            } else {
                // process by ourself
                if (by_source) {
                    PreferenceScreen screen =
                            (PreferenceScreen)
                                    getPreferenceScreen().findPreference(key);
                    if (screen!=null) {
                        screen.setIcon(draw);
                        PreferenceScreen parent =
                                findContainingScreen(getPreferenceScreen(), screen, getPreferenceScreen());
                        if (parent!=null) {
                            BaseAdapter adapter = ((BaseAdapter) parent.getRootAdapter());
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    public final void applyDefaultThemeFile(
            final int f,
            final boolean found8
    ) {
        String filenm = ContactUtils.getDataDir()
                + "/default.acn.theme.zip";

        File themex = new File(filenm);

        Uri uri = null;
        if (themex.exists()) {
            uri = Uri.fromFile(themex);

            applyThemeFromUri(uri, true, false, f, found8);
        } else {
            // make resetTheme
            resetThemeToDefault(-1, true);
        }


    }


    public void updateUserThemeEnabledState() {

        AGCheckboxPreference obct = (AGCheckboxPreference)findPreference("override_base_colors_of_theme");

        if (obct==null) return;

        boolean actual = obct.isChecked();

        Preference pref = findPreference("select_user_theme_wo_settings");

        if (pref!=null)
            pref.setEnabled(!actual);
    }


    public boolean exportCallLogBackup(String fullFileName) {
        DeviceInfo backup = null;
        if (serviceBound && dbService != null) {
            ContactsDatabase db = dbService.callDatabase;
            if (db == null) return false;

            backup = new DeviceInfo();
            Cursor cr = null;

            if (com.nabinbhandari.android.permissions.AppPermissions.canReadCallLog(this)) {
                backup.isdualsimexists = db.simColumnAvailable;
                backup.dualsimcolumntype = db.simColumnType;
                backup.isdualsimphone = ContactsDatabase.simEnabled;
                backup.buildBRAND = Build.BRAND;
                backup.buildDEVICE = Build.DEVICE;
                backup.buildBOARD = Build.BOARD;
                backup.buildDISPLAY = Build.DISPLAY;
                backup.buildMODEL = Build.MODEL;
                backup.buildPRODUCT = Build.PRODUCT;
                backup.buildRELEASE = Build.VERSION.RELEASE;
                backup.buildSDK = Build.VERSION.SDK_INT;


                try {
                    cr = db.database.rawQuery(
                            "select _id, callog_phone_number, calls_type, datetime, duration_length, simid_value from calllog order by datetime ASC",
                            null);

                    if (cr != null && cr.moveToFirst())
                        do {
                            CallLogEntry clt = new CallLogEntry();
                            if (cr.isNull(1) ||
                                    TextUtils.isEmpty(clt.number = cr.getString(1)))
                                clt.number = "-1";
                            clt.date = cr.getLong(3);
                            clt.exttype = cr.getInt(2);
                            clt.extduration = cr.getLong(4);
                            clt.type = clt.exttype;
                            clt.duration = clt.extduration;
                            // extended types 100-103 are stored as outgoing calls without duration
                            if (clt.exttype==100 || clt.exttype==101 ||
                                    clt.exttype==102 || clt.exttype==103) {
                                clt.type=CallLog.Calls.OUTGOING_TYPE;
                                clt.duration=0;
                            } else if (clt.exttype==CallLog.Calls.MISSED_TYPE ||
                                    clt.exttype==CallLog.Calls.REJECTED_TYPE ||
                                    clt.exttype==CallLog.Calls.BLOCKED_TYPE) {
                                clt.duration=0;
                            }
                            if (ContactsDatabase.timeOffsetHours != 0) {
                                clt.date -= ContactsDatabase.timeOffsetHours * 3600000;
                            }

                            if (db.simColumnAvailable) {
                                if (ContactsDatabase.simMode != 2 &&
                                        !(db.simsPresent &&
                                                db.simCardCount != -1 &&
                                                db.simCardCount <= 1 &&
                                                ContactsDatabase.simMode != 0)) {
                                    clt.simid = cr.getString(5);
                                    if (clt.simid == null)
                                        clt.simid = "-";
                                }
                            }
                            backup.list.add(clt);
                        } while (cr.moveToNext());
                } catch (Exception e) {
                    Log.e("AGC_DBContacts", "getCallogItemsList Exception=" + e.toString());
                } finally {
                    if (cr != null)
                        cr.close();
                }

                try {
                    cr = db.database.rawQuery(
                            "SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid,simid_value,identify_number FROM phone_statistics ORDER BY last_time_contacted DESC",
                            null);

                    if (cr != null && cr.moveToFirst()) {
                        do {
                            long timesContacted = cr.getLong(0);
                            long lastTimeContacted = cr.getLong(1);
                            long lastTimeDuration = cr.getLong(2);
                            String callClogPhoneNumber = cr.getString(3);
                            int contactCallsType = cr.getInt(4);
                            int contactTrusted = cr.getInt(5);
                            int contactSimid = cr.getInt(6);
                            ContactStat cl = new ContactStat(
                                    timesContacted, lastTimeContacted, lastTimeDuration,
                                    callClogPhoneNumber, contactCallsType, contactTrusted,
                                    contactSimid);

                            cl.simid_value = cr.getString(7);

                            backup.listStatistic.add(cl);
                        } while (cr.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e("AGC_DBContacts", "getCallogItemsList Exception=" + e.toString());
                } finally {
                    if (cr != null)
                        cr.close();
                }

            }

            Serializer mPersister = new Persister();
            File tfile = null;

            if (fullFileName.length() == 0) {
                StringBuilder fName = new StringBuilder();
                StringBuilderAppender.appendWithDeviceInfo(fName, "/");
                fName.append(backupFileName);
                fullFileName = fName.toString();
            }

            tfile = new File(fullFileName);

            try {
                mPersister.write(backup, tfile);
            } catch (Exception e) {
                ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
                return false;
            }
            return true;
        }
        return false;
    }


	public final void applyThemeFromUri(final Uri data, final boolean silent, final boolean flagImportCheckConfig, final int timeToWait, final boolean restartAfterApply) {
		final String message = getString(ru.lanlaren.acontactnextdonateedition.R.string.load_custom_theme_from_file_summary);
		final String dir = ContactUtils.getDataDir();
		boolean cancelResult = true;
		String cancelMessage = "";
		if (flagImportCheckConfig) {
			String exportSettings = readSettingVersion(data, "");
			int themeVersion = myApplication.themeId;
			String themeName = myApplication.themeName;
			int prefPicVersion = myApplication.themePreferencesId;
			String prefPicVersionName = myApplication.themePreferencesName;
			int prefConfigVersion = myApplication.configurationId;
			String prefConfigVersionName = myApplication.configurationName;
			int imoprtConfigVersion = -1;
			if ((exportSettings.length() > 0) && (!TextUtils.isEmpty(exportSettings))) {
				try {
					String[] inLines = exportSettings.split("\n");
					if (inLines.length == 6) {
						themeVersion = Integer.valueOf(inLines[0]);
						themeName = (inLines[1]);
						prefPicVersion = Integer.valueOf(inLines[2]);
						prefPicVersionName = (inLines[3]);
						imoprtConfigVersion = Integer.valueOf(inLines[4]);
						prefConfigVersionName = (inLines[5]);
					}
				} catch (Exception ex) {
					ErrorLogger.logException(ex, TextBuilder.create("fromString "), 'e', false, "CTI");
				}
			}
			boolean checkConfigVersion = false;
			if (((myApplication.configurationId == myApplication.defaultConfigurationId) && (imoprtConfigVersion == -1)) || (myApplication.configurationId == imoprtConfigVersion)) {
				checkConfigVersion = false;
			} else {
				checkConfigVersion = true;
			}
			if (checkConfigVersion) {
				cancelMessage = getString(ru.lanlaren.acontactnextdonateedition.R.string.thema_not_applicable_to_current_configuration);
			}
			if (checkConfigVersion) {
				if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					HtmlBuilder.append(htmlMessage, "<br><br><b>", cancelMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), Toast.LENGTH_LONG).show();
				}
			} else {
				cancelResult = false;
			}
		} else {
			cancelResult = false;
		}
		if (!cancelResult) {
			boolean flagSuccessOperation = false;
			String errorMessage = "";
			restoreInProgress = true;
			refreshIconCaches();
			try {
				InputStream is = getContentResolver().openInputStream(data);

				BufferedInputStream bis = new BufferedInputStream(is);
				ZipInputStream zis = new ZipInputStream(bis);
				ZipEntry ze;
				byte buffer[] = new byte[1024];
				// Файлы из архива распаковываются только внутрь каталога данных
				String dirCanonicalPath = new File(dir).getCanonicalPath() + File.separator;

				while ((ze = zis.getNextEntry()) != null) { //open file
					String fileNameUnzipped = ze.getName();
					if (!new File(dir + "/" + fileNameUnzipped).getCanonicalPath().startsWith(dirCanonicalPath)) {
						zis.closeEntry();
						continue;
					}
					if (ze.isDirectory()) {
						File f = new File(dir + "/" + fileNameUnzipped);
						f.mkdirs(); //make dir
					} else {
						if (fileNameUnzipped.endsWith(".9.png") || fileNameUnzipped.endsWith(".png") || fileNameUnzipped.endsWith(".jpg")
								|| fileNameUnzipped.endsWith(".gif") || fileNameUnzipped.endsWith(".webp") || 
								fileNameUnzipped.endsWith(".mp4") || fileNameUnzipped.equals("theme.xml")) {

							FileOutputStream fout = new FileOutputStream(dir + "/" + fileNameUnzipped);
							int size = 0;
							while ((size = zis.read(buffer)) != -1) {
								fout.write(buffer, 0, size);
							}
							fout.close();
						}
					}
					zis.closeEntry();
				}
				zis.close();
				flagSuccessOperation = true;
			} catch (Exception ex) {
				flagSuccessOperation = false;
				errorMessage = ex.getMessage();
				ErrorLogger.logException(ex, TextBuilder.create("Preferences "), 'e', false, "Preferences");
			}
			if (!flagSuccessOperation) {
				if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					HtmlBuilder.append(htmlMessage, "<br><br><b>", errorMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), Toast.LENGTH_LONG).show();
				}
			} else {
				String themeSettingsFile = FileNames.concat(dir, "/theme.xml");
				String themeName = myApplication.themeName;
				int themeVersion = myApplication.themeId;
				String pictVersionName = myApplication.themePreferencesName;
				int pictVersion = myApplication.themePreferencesId;
				NullSafePreferences sharedPreferences = NullSafePreferences.forDefault(this);
				NullSafeEditor outEditor = sharedPreferences.edit();
				KeyValueList cfg;
				Serializer serializer = new Persister();
				String themeFileVer = "1.0";

				File source = new File(themeSettingsFile);
				try {
					cfg = serializer.read(KeyValueList.class, source);
					for (int j = 0; j < cfg.list.size(); j++) {
						KeyValueEntry keyValueEntry = cfg.list.get(j);
						if (keyValueEntry.itemKey.equals("PREF_THEME_VER")) {
							themeFileVer = (String) keyValueEntry.itemValue;
						}
					}

					if (!("|1.0|1.1|1.2|1.3|1.4|1.5|1.6|1.7|1.8|1.9|1.10|1.11|").contains("|" + themeFileVer + "|")) {
						errorMessage = getString(ru.lanlaren.acontactnextdonateedition.R.string.unknown_version_of_theme);
						flagSuccessOperation = false;
					} else {
						for (int j = 0; j < cfg.list.size(); j++) {
							KeyValueEntry keyValueEntry = cfg.list.get(j);
							if (keyValueEntry.itemKey.equals("PREF_THEME_ID")) {
								themeVersion = ((Integer) keyValueEntry.itemValue).intValue();
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_NAME")) {
								themeName = (String) keyValueEntry.itemValue;
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_PREFERENCES_ID")) {
								pictVersion = ((Integer) keyValueEntry.itemValue).intValue();
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_PREFERENCES_NAME")) {
								pictVersionName = (String) keyValueEntry.itemValue;
							} else if (keyValueEntry.itemKey.equals("PREF_THEME_VER")) {
								themeFileVer = (String) keyValueEntry.itemValue;
							} else {
								Object objValue = keyValueEntry.itemValue;
								if ((objValue instanceof Boolean)) {
									outEditor.putBoolean(keyValueEntry.itemKey, ((Boolean) objValue).booleanValue());
								} else if ((objValue instanceof Float)) {
									outEditor.putFloat(keyValueEntry.itemKey, ((Float) objValue).floatValue());
								} else if ((objValue instanceof Integer)) {
									outEditor.putInt(keyValueEntry.itemKey, ((Integer) objValue).intValue());
								} else if ((objValue instanceof Long)) {
									outEditor.putLong(keyValueEntry.itemKey, ((Long) objValue).longValue());
								} else if ((objValue instanceof String)) {
									outEditor.putString(keyValueEntry.itemKey, (String) objValue);
								}
							}
						}
						flagSuccessOperation = true;
					}

				} catch (Exception ex) {
					flagSuccessOperation = false;
					errorMessage = ex.getMessage();
					ErrorLogger.logException(ex, TextBuilder.create("Preferences "), 'e', false, "Preferences");
				}
				if (source.exists()) {
					source.delete();
				}

				if (flagSuccessOperation) {
					outEditor.commit();
					// Преобразование настроек тем предыдущих версий
					boolean updateBaseColors = false;
					boolean updateNumpadButtons = false;
					boolean updateHeaderFooter = false;
					boolean updateInvertIcons = true;
					boolean updateInCallUi = true;
					boolean updateKeyboard = true;
					boolean updateCommunicationChannelSettings = true;
					boolean updateUnknownNumberPictures = true;
					if (themeFileVer.equals("1.0")) {
						for (int i = 0; i < myApplication.currentTheme.colorEntries.size(); i++) {
							ColorEntry colorEntry = myApplication.currentTheme.colorEntries.get(i);
							if (colorEntry.ID.startsWith("clr_theme_color_bottommenu")) {
								int color = (sharedPreferences.getInt(com.ibm.icu.impl.TailAppender.appendFrom(colorEntry.ID, "clr_theme_color_bottommenu".length(), TextBuilder.create("clr_theme_color_headerfooter")), colorEntry.themecolor));
								outEditor.putInt(colorEntry.ID, color);
							}
						}
						outEditor.putBoolean("transparent_status_bar", true);
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						outEditor.commit();
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_bottommenu_buttons_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_pressed", "cbs_bottommenu_buttons_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_selected", "cbs_bottommenu_buttons_selected");
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.1")) {
						outEditor.putBoolean("transparent_status_bar", true);
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						if (themeName.startsWith("MD") && (themeName.startsWith("MD.") || themeName.startsWith("MD "))) {
							outEditor.putBoolean("shadow_dualsim_call_buttons_list", false);
							outEditor.putBoolean("shadow_dualsim_call_buttons_menu", false);
							outEditor.putInt("clr_theme_color_bottommenu_text", 0xFF9E9E9E);
						}
						outEditor.commit();
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.2")) {
						outEditor.putInt("listview_section_divider_height", 0);
						outEditor.putBoolean("listview_section_new_style", false);
						outEditor.commit();
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.3")) {
						pictVersionName = themeName;
						pictVersion = themeVersion;
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.4")) {
						updateBaseColors = true;
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.5")) {
						updateNumpadButtons = true;
						updateHeaderFooter = true;
					} else if (themeFileVer.equals("1.7")) {
						updateInvertIcons = false;
					} else if (themeFileVer.equals("1.8")) {
						updateInvertIcons = false;
						updateInCallUi = false;
					} else if (themeFileVer.equals("1.9")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
					} else if (themeFileVer.equals("1.10")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
						updateCommunicationChannelSettings = false;
					} else if (themeFileVer.equals("1.11")) {
						updateInvertIcons = false;
						updateInCallUi = false;
						updateKeyboard = false;
						updateCommunicationChannelSettings = false;
						updateUnknownNumberPictures = false;
					}
					if (updateBaseColors) {
						ThemeManager currentTheme = myApplication.currentTheme;
						currentTheme.applyTheme(sharedPreferences);
					}
					if (updateNumpadButtons) {
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_normal", "cbs_numpad_addbuttons_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_pressed", "cbs_numpad_addbuttons_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_normal", "cbs_numpad_dialednumber_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_pressed", "cbs_numpad_dialednumber_pressed");
						ThemeManager.copySettings(sharedPreferences, "cbs_numpad_buttons_selected", "cbs_numpad_dialednumber_selected");
					}
					if (updateHeaderFooter) {
						boolean transparentStatusBar = sharedPreferences.getBoolean("transparent_status_bar", true);
						if (transparentStatusBar) {
							outEditor.putBoolean("transparent_navigation_bar", true);
						} else {
							outEditor.putBoolean("transparent_navigation_bar", false);
						}
						outEditor.putBoolean("transparent_navigation_bar_colored", true);
						outEditor.commit();
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_main_screen");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_buttons_normal", "cbs_headerfooter_other_screens");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_iconsbuttons_normal", "cbs_headerfooter_headingslike_normal");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_iconsbuttons_pressed", "cbs_headerfooter_headingslike_pressed");
					}
					if (updateInvertIcons) {
						outEditor.putBoolean("invert_icons_color_for_main_screen", false);
						outEditor.putBoolean("invert_icons_color_for_other_screens", false);
						outEditor.commit();
					}
					if (updateInCallUi) {
						boolean transparentNavigationBarColored = sharedPreferences.getBoolean("transparent_navigation_bar_colored", true);
						if (transparentNavigationBarColored) {
							outEditor.putBoolean("navigation_bar_above_content", false);
							outEditor.putInt("clr_theme_color_activity_navbar", 0xff000000);
							outEditor.putInt("clr_theme_color_incallui_navbar", 0xff000000);
						} else {
							outEditor.putBoolean("navigation_bar_above_content", true);
						}
						outEditor.commit();
						boolean overrideBaseColorsOfTheme = sharedPreferences.getBoolean("override_base_colors_of_theme", false);
						if (overrideBaseColorsOfTheme) {
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_backgroud", "clr_theme_color_incallui_backgroud");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_background", "clr_theme_color_incallui_header_background");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_header", "clr_theme_color_incallui_header");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_headerfooter_subheader", "clr_theme_color_incallui_subheader");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_title", "clr_theme_color_incallui_title");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_text", "clr_theme_color_incallui_text");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_activity_icons", "clr_theme_color_incallui_icons");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_buttons_background_endcolor", "clr_theme_color_incallui_numpad_background");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_icons", "clr_theme_color_incallui_numpad_icons");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_phone_number", "clr_theme_color_incallui_numpad_number");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_digit_symbol", "clr_theme_color_incallui_numpad_digits");
							ThemeManager.copyColor(sharedPreferences, outEditor, "clr_theme_color_numpad_primary_text", "clr_theme_color_incallui_numpad_text");
							outEditor.commit();
						}
						ThemeManager.copySettings(sharedPreferences, "cbs_application_other_screens", "cbs_application_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_bottommenu_other_screens", "cbs_bottommenu_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_listview_other_screens", "cbs_listview_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_other_screens", "cbs_headerfooter_incallui");
						ThemeManager.copySettings(sharedPreferences, "cbs_headerfooter_frame_other", "cbs_headerfooter_frame_incallui");
					}
					if (updateKeyboard) {
						ViewStyle style_prt0 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt1 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt2 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt3 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 0, 0, 7, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt4 = new ViewStyle("font_keyb_port_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_prt4.load(sharedPreferences);
						boolean prtShowDisplayName = sharedPreferences.getBoolean("show_keyb_port_dcdisplayname", true);
						ViewStyle style_prt_dp0 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp1 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp2 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp3 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 7, 0, true, 0, 0, 7, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_prt_dp4 = new ViewStyle("font_keyb_port_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_prt_dp4.load(sharedPreferences);
						ViewStyle style_prt_photo = new ViewStyle("font_keyb_port_dcphotowindow", 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF);
						if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt1)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp1))) {
							style_prt4.padding_right = 46;
							style_prt_dp4.padding_right = 46;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt0)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp0))) {
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt3)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp3))) {
							style_prt4.padding_right = 48;
							style_prt_dp4.padding_right = 48;
							style_prt_photo.change_margins = true;
							style_prt_photo.margin_right = 7;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else if (prtShowDisplayName && (!style_prt4.hasLayoutChanged(style_prt2)) && (!style_prt_dp4.hasLayoutChanged(style_prt_dp2))) {
							style_prt4.padding_right = 51;
							style_prt_dp4.padding_right = 51;
							style_prt_photo.change_margins = true;
							style_prt_photo.margin_right = 10;
							outEditor.putBoolean("show_keyb_port_dcphotowindow", true);
							style_prt4.save(sharedPreferences);
							style_prt_dp4.save(sharedPreferences);
							style_prt_photo.save(sharedPreferences);
						} else {
							outEditor.putBoolean("show_keyb_port_dcphotowindow", false);
						}
						ViewStyle style_l0 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l1 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l2 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, true, 5, 0, 20, 2, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l3 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_l4 = new ViewStyle("font_keyb_land_dccontactnumber", false, 12, 0, false, false, 1, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 85, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_l4.load(sharedPreferences);
						boolean lndShowDisplayName = sharedPreferences.getBoolean("show_keyb_land_dcdisplayname", true);
						ViewStyle style_lnd0 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 46, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd1 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd2 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, true, 5, 2, 20, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd3 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						ViewStyle style_lnd4 = new ViewStyle("font_keyb_land_dcdisplayname", false, 12, 0, false, false, 2, false, 0, 0, 0, 0, false, 5, 0, 5, 0, false, 53, false, 12, false, 0, false, myApplication.currentTheme.defaultFontColor, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF, false, 1, 0, 0, 0xFF000000);
						style_lnd4.load(sharedPreferences);
						ViewStyle style_lnd_photo = new ViewStyle("font_keyb_land_dcphotowindow", 4, false, 5, 0, 5, 0, false, 0, 0, 0, 0, false, 21, false, 36, false, 36, false, 0xFF000000, 0, 6, 0xFFFF0000, 0xFF0000FF);
						if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l1)) && (!style_lnd4.hasLayoutChanged(style_lnd1))) {
							style_l4.padding_right = 46;
							style_lnd4.padding_right = 46;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l0)) && (!style_lnd4.hasLayoutChanged(style_lnd0))) {
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l3)) && (!style_lnd4.hasLayoutChanged(style_lnd3))) {
							style_l4.padding_right = 48;
							style_lnd4.padding_right = 48;
							style_lnd_photo.change_margins = true;
							style_lnd_photo.margin_right = 7;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else if (lndShowDisplayName && (!style_l4.hasLayoutChanged(style_l2)) && (!style_lnd4.hasLayoutChanged(style_lnd2))) {
							style_l4.padding_right = 51;
							style_lnd4.padding_right = 51;
							style_lnd_photo.change_margins = true;
							style_lnd_photo.margin_right = 10;
							outEditor.putBoolean("show_keyb_land_dcphotowindow", true);
							style_l4.save(sharedPreferences);
							style_lnd4.save(sharedPreferences);
							style_lnd_photo.save(sharedPreferences);
						} else {
							outEditor.putBoolean("show_keyb_land_dcphotowindow", false);
						}
						outEditor.commit();
					}
					if (updateCommunicationChannelSettings) {
						outEditor.putBoolean("font_communication_channel_address_word_wrap", true);
						outEditor.putBoolean("font_communication_channel_address_default_word_wrap", true);
						outEditor.commit();
					}
					if (updateUnknownNumberPictures) {
						ContactUtils.copyPictureFile("contact_list_picture", "unknown_number_list_picture", ".png");
						ContactUtils.copyPictureFile("incallui_empty_contact_picture", "incallui_unknown_number_picture", ".png");
					}
					if (flagImportCheckConfig) {
						myApplication.saveThemeSettings(themeVersion, themeName, pictVersion, pictVersionName, -1, "");
					}
					if (!silent) {
						StringBuilder htmlMessage = TextBuilder.create("<h1>");
						HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_completed, htmlMessage, "</h1>",
								message);
						ToastMaker.makeText(this,
								HtmlBuilder.appendSetting(htmlMessage, "<br><br><b>", this, data, "</b><br><br>",
								ru.lanlaren.acontactnextdonateedition.R.string.operation_completed), Toast.LENGTH_LONG).show();
					}
					if (restartAfterApply) {
						PreferenceHelper.putString(this, "application_show_startup_message",
								getString(ru.lanlaren.acontactnextdonateedition.R.string.applying_program_setting_message));
						restartApp();
					}
				} else if (!silent) {
					StringBuilder htmlMessage = TextBuilder.create("<h1><font color='#E00000'>");
					HtmlBuilder.appendTitle(this, ru.lanlaren.acontactnextdonateedition.R.string.operation_failed, htmlMessage, "</font></h1>",
							message);
					HtmlBuilder.append(htmlMessage, "<br><br><b>", errorMessage, "</b><br><br>");
					ToastMaker.makeText(this,
							Html.fromHtml(htmlMessage.append(getString(ru.lanlaren.acontactnextdonateedition.R.string.operation_failed))
							.toString()), Toast.LENGTH_LONG).show();
				}
			}
			if ((!flagSuccessOperation) || (!restartAfterApply)) {
				restoreInProgress = false;
			}
		}
	}

	public int homeIconId;

// home resId
	public int highlightPosition = -1;

	public HashSet<String> collectedKeys = new HashSet<>();

	public NullSafePreferences safePreferences = null;

	public Preference selectedPreference;

	public String callLogBackupFile = "ru.lanlaren.acontactnext_calllog_backup.xml";

	public String blockedNumbersFile = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";


	public CharSequence[] importEntries, importEntryValues, exportEntries, exportEntryValues;


	public Preferences() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					runOnUiThread(new Runnable() { public void run() { createPreviewViews(); } });
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	public final void setPreferenceIcon(final Preference pref, Drawable drawable) {
		if (pref != null) {
			if ((drawable != null)
					&& (drawable instanceof BitmapDrawable)) {
				final StateListDrawable states = new StateListDrawable();

				final Drawable disabledDrawable = drawable.getConstantState().newDrawable().mutate();
				disabledDrawable.setColorFilter(
						myApplication.defaultTheme.disabledIconColor,
						PorterDuff.Mode.SRC_ATOP);
				states.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

				states.addState(StateSet.WILD_CARD, drawable);
				drawable = states;
			}
			pref.setIcon(drawable);
		}
	}


	public ShortcutList exportSimSlots(final String exportp) {
		if ((serviceBound) &&
				(dbService != null) &&
				(dbService.callDatabase != null)) {
			final ShortcutList list = new ShortcutList();
			SharedPreferences preferences = null;
			final Context context = ContactsDatabase.appContext;
			if (context != null) {
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
				} catch (final Exception e) {
				}
			}
			final String dataDir = AppSettings.getDataDirectory();
			for (final Map.Entry<String, Integer> entry : ContactsDatabase.simIdMap.entrySet()) {
				final ShortcutEntry slotEntry = new ShortcutEntry();
				slotEntry.key = entry.getKey();
				final String slot = String.valueOf(slotEntry.slot = entry.getValue().intValue());
				final String prefix = "sim_slot_" + slot;
				String name = "Slot " + slot;
				if (preferences != null) {
					name = preferences.getString(prefix + "_name", name);
				}
				slotEntry.name = name;
				String color = String.valueOf(slotEntry.slot % 9);
				if (preferences != null) {
					color = preferences.getString(prefix + "_color", color);
				}
				slotEntry.bgcolor = color;
				if (AppSettings.isEnabled(prefix + "_customicon")) {
					final String iconPath = dataDir + "/" + prefix + "_customicon.png";
					if (new File(iconPath).exists()) {
						slotEntry.iconfile = prefix + "_customicon.png";
					}
				}
				list.list.add(slotEntry);
			}
			final Serializer serializer = new Persister();

			String fn = exportp;
			if (fn.length() == 0) {
				final StringBuilder builder = new StringBuilder();
				BackupPaths.appendBaseDir(builder, "/");
				fn = builder.append(callLogSlotsBackupFile).toString();
			}
			// Write to a file in the file system.
			final File result = new File(fn);
			try {
				serializer.write(list, result);
			} catch (final Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
			}
			return list;
		}
		return null;
	}


	public boolean exportDialRules(final String exportp) {
		if ((serviceBound) &&
				(dbService != null) &&
				(dbService.callDatabase != null)) {
			// dialrules
			final DialRuleSet drs = new DialRuleSet();
			final Cursor cursor = dbService.callDatabase.queryDialRules(true, -1L, "");
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					final DialRule dr = new DialRule();
					dr._DIALRULES_COLUMN_ID = cursor.getLong(0);
					dr._DIALRULES_COLUMN_NAME = cursor.getString(1);
					dr._DIALRULES_COLUMN_SETID = cursor.getInt(2);
					dr._DIALRULES_COLUMN_ZONEID = cursor.getInt(3);
					dr._DIALRULES_COLUMN_ZONEVALUE = cursor.getString(4);
					dr._DIALRULES_COLUMN_PRIORITY = cursor.getInt(5);
					dr._DIALRULES_COLUMN_MASK = cursor.getString(6);
					dr._DIALRULES_COLUMN_RULE = cursor.getString(7);
					dr._DIALRULES_COLUMN_DUALSIMID = cursor.getInt(8);
					dr._DIALRULES_COLUMN_ISACTIVE = cursor.getInt(9);
					dr._DIALRULES_COLUMN_TESTNUMBER = cursor.getString(10);
					dr._DIALRULES_COLUMN_ACTIONS_LIST = cursor.getString(11);
					drs.list.add(dr);
				}
				while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			final Serializer serializer = new Persister();

			String fn = exportp;
			if (fn.length() == 0) {
				final StringBuilder builder = new StringBuilder();
				BackupPaths.appendBaseDir(builder, "/");
				fn = builder.append(dialRulesBackupFile).toString();
			}
			// Write to a file in the file system.
			final File result = new File(fn);
			try {
				serializer.write(drs, result);
				return true;
			} catch (final Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
			}
		}
		return false;
	}


	public boolean dialRulesBackupExists(final String exportp) {
		String fn = exportp;
		if (fn.length() == 0) {
			final StringBuilder builder = new StringBuilder();
			BackupPaths.appendBaseDir(builder, "/");
			fn = builder.append(dialRulesBackupFile).toString();
		}
		final File file = new File(fn);
		return file.exists();
	}


	public boolean exportFormattingRules(final String exportp) {
		if ((serviceBound) &&
				(dbService != null) &&
				(dbService.callDatabase != null)) {
			// formatting rules
			final FormattingRuleSet frs = new FormattingRuleSet();
			final Cursor cursor = dbService.callDatabase.queryFormattingRules();
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					final ClassFormattingRule fr = new ClassFormattingRule();
					fr._FORMATTINGRULES_COLUMN_ID = cursor.getLong(0);
					fr._FORMATTINGRULES_COLUMN_PRIORITY = cursor.getInt(1);
					fr._FORMATTINGRULES_COLUMN_MASK = cursor.getString(2);
					fr._FORMATTINGRULES_COLUMN_RULE = cursor.getString(3);
					frs.list.add(fr);
				}
				while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			final Serializer serializer = new Persister();

			String fn = exportp;
			if (fn.length() == 0) {
				final StringBuilder builder = new StringBuilder();
				BackupPaths.appendBaseDir(builder, "/");
				fn = builder.append(formattingRulesBackupFile).toString();
			}
			// Write to a file in the file system.
			final File result = new File(fn);
			try {
				serializer.write(frs, result);
				return true;
			} catch (final Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
			}
		}
		return false;
	}


	public boolean formattingRulesBackupExists(final String exportp) {
		String fn = exportp;
		if (fn.length() == 0) {
			final StringBuilder builder = new StringBuilder();
			BackupPaths.appendBaseDir(builder, "/");
			fn = builder.append(formattingRulesBackupFile).toString();
		}
		final File file = new File(fn);
		return file.exists();
	}


	public boolean importBlockedNumbers(final String importp) {
		String fn = importp;
		if (fn.length() == 0) {
			final StringBuilder builder = new StringBuilder();
			BackupPaths.appendBaseDir(builder, "/");
			fn = builder.append(blockedNumbersFile).toString();
		}
		final File importFile = new File(fn);
		if ((importFile.exists()) &&
				(importFile.exists())) {
			final Serializer serializer = new Persister();
			try {
				final BlockedNumberList blocked = serializer.read(BlockedNumberList.class, importFile);
				blocked.buildIndex();
				final BlockedNumberList myb = loadBlockedNumbers();
				int lastModifyCount = 0;
				for (final BlockedNumber n : blocked.list) {
					String mask = n.number_unformatted;
					final int mlen = mask.length();
					if (mlen > 0) {
						// a leading '-' marks a number to remove
						final char c = mask.charAt(0);
						boolean add = true;
						if (c == '-') {
							add = false;
							mask = mask.substring(1);
						}
						int midx = -1;
						for (int i1 = 0; i1 < myb.list.size(); i1++) {
							final BlockedNumber cmp = myb.list.get(i1);
							if (!mask.equals(cmp.number_unformatted)) {
								continue;
							}
							midx = i1;
							break;
						}
						if (midx >= 0) {
							if (add) {
								continue;
							}
							myb.list.remove(midx);
							lastModifyCount++;
							continue;
						}
						else
							if (add) {
								myb.list.add(n);
								lastModifyCount++;
							}
					}
				}
				return lastModifyCount > 0 ? exportBlockedNumbers(myb) : true;
			} catch (final Exception e) {
				ErrorLogger.log(e, new StringBuilder("Preferences "), 'e', false, "Preferences");
			}
		}
		return false;
	}


	public void highlightItem(final PreferenceScreen ps,
			 final int position) {
		final Dialog settingDialog = ps.getDialog();
		if (settingDialog != null) {
			ListView listView = (ListView) settingDialog.findViewById(android.R.id.list);
			if (listView == null) {
				listView = findListView(settingDialog.findViewById(android.R.id.content));
			}
			if (listView != null) {
				listView.setSelection(position);
				final ListView flistView = listView;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {

						final Animation anim = new ScaleAnimation(
								1f, (float) 0.8, 1f, (float) 0.8,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(100);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setRepeatCount(3);
						try {
							final View view = flistView.getChildAt(position - flistView.getFirstVisiblePosition());
							if (view != null) {
								view.startAnimation(anim);
							}
						} catch (final Exception e2) {

						}
					}
				}, 500);
			}
		}
	}


	public final void setupActionBar( final ActionBar ab, final Dialog parentdialog,
			final boolean okbuttonenabled ) {
		if( ab != null ) {
			ab.setDisplayHomeAsUpEnabled( true );
			ab.setBackgroundDrawable( new ColorDrawable( myApplication.defaultTheme.actionBarColor ) );
			ab.setElevation( 4 * myApplication.density );

			// Setting metrics grid
			final float density = myApplication.density;
			final int button_padding = (int) (density * 8);
			final int button_size = (int) (density * 48);

			final LinearLayout linearlayout = new LinearLayout( this );
			linearlayout.setPadding( 0, 0, button_padding / 2, 0 );

			{
				final ImageView button = new ImageView( this );
				button.setImageDrawable(myApplication.defaultTheme.actionIcon.getDrawable());
				button.setBackgroundDrawable( myApplication.defaultTheme.createSelectorBackground() );
				button.setOnClickListener(fullscreenClickListener);
				button.setPadding( button_padding, button_padding, button_padding, button_padding );
				linearlayout.addView( button, new LinearLayout.LayoutParams( button_size, button_size ) );
			}

			if( okbuttonenabled ) {
				final ImageView button = new ImageView( this );
				button.setImageDrawable(myApplication.defaultTheme.okIcon.getDrawable());
				button.setBackgroundDrawable( myApplication.defaultTheme.createSelectorBackground() );
				button.setOnClickListener(finishClickListener);
				button.setPadding( button_padding, button_padding, button_padding, button_padding );
				linearlayout.addView( button, new LinearLayout.LayoutParams( button_size, button_size ) );
			}

			ab.setCustomView( linearlayout, new ActionBar.LayoutParams( ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT ) );
			ab.setDisplayShowCustomEnabled( true );

			if(homeIconId > 0  ) {
				final ImageView  iv = (ImageView) ((parentdialog ==null?
						findViewById(homeIconId) :
						parentdialog.findViewById(homeIconId)));
				if(iv != null) {
					if(iv.getVisibility() == View.VISIBLE)
						iv.setImageDrawable( myApplication.defaultTheme.homeAsUpIcon.getDrawable() );
					else {
						final View v = parentdialog ==null?
								findViewById(android.R.id.home) :
									parentdialog.findViewById(android.R.id.home);
						if( v != null ) {
							final ViewParent parent = v.getParent();
							if ((parent != null) && (parent instanceof FrameLayout)) {
								final FrameLayout vg = (FrameLayout) parent;
								for (int i = 0; i < vg.getChildCount(); i++) {
									final View v2 = vg.getChildAt(i);
									if (v2 != null && v2.getId() == homeIconId) {
										((ImageView) v2).setImageDrawable(myApplication.defaultTheme.homeAsUpIcon.getDrawable());
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}


	public final void setPreferencesEnabled(final String p, final String[] pr,
			final String[] rlt,
			final boolean rf) {
		for (final String r : pr) {

			final Preference pp = PreferenceFinder.findPreference(p, r, this);
			if (pp != null) {
				pp.setEnabled(rf);
			}
		}
		for (final String r : rlt) {
			for (int x = 0; x < 3; x++) {
				final Preference pp = findPreference((new StringBuilder()).append(p).append(r).append(String.valueOf(x)).toString());
				if (pp != null) {
					pp.setEnabled(rf);
				}
			}
		}
	}


	public final void openPreferencePath(final String key, final String path) {
		if (path.length() != 0 && key.length() != 0) {
			final Preference preference = findPreference(key);
			final Handler handler;
			final Runnable runnable;
			if (preference instanceof PreferenceScreen && openPreferenceScreen((PreferenceScreen) preference)) {
				handler = new Handler();
				runnable = new DeferredRefresh(this, key, path);
			} else {
				if (preference != null) {
					highlightPosition = -1;
					PreferenceScreen preferenceScreen = getPreferenceScreen();
					Adapter rootAdapter = preferenceScreen.getRootAdapter();
					// path is "pos|pos|...|pos" or, in its last part, "pos-item" to remember the item to highlight
					final String[] parts = path.split("\\|");
					final int length = parts.length;
					for (int index = 0; index < length; index++) {
						final String part = parts[index];
						if (part.length() > 0) {
							int position;
							try {
								if (index == length - 1) {
									final int dash = part.indexOf('-');
									if (dash > 0) {
										position = Integer.valueOf(part.substring(0, dash));
										highlightPosition = Integer.valueOf(part.substring(dash + 1));
									} else {
										position = Integer.valueOf(part);
									}
								} else {
									position = Integer.valueOf(part);
								}
							} catch (final Exception e) {
								position = -1;
							}
							if (position < 0) {
								return;
							}
							final Object item = rootAdapter.getItem(position);
							if (item == null || !(item instanceof PreferenceScreen)) {
								return;
							}
							final PreferenceScreen screen = (PreferenceScreen) item;
							preferenceScreen.onItemClick(null, null, position, 0L);
							rootAdapter = screen.getRootAdapter();
							preferenceScreen = screen;
						}
					}
					return;
				}
				PreferenceScreen screen = null;
				KeyLocation location;
				if (key.startsWith("cbs_")) {
					location = CbsKeyMap.find(key);
					if (location != null) {
						screen = (PreferenceScreen) findPreference(location.screenKey);
					}
				} else if (key.startsWith("cba_")) {
					location = CbaKeyMap.find(key);
					if (location != null) {
						screen = (PreferenceScreen) findPreference(location.screenKey);
					}
				} else if (key.startsWith("cga_")) {
					location = CgaKeyMap.find(key);
					if (location != null) {
						screen = (PreferenceScreen) findPreference(location.screenKey);
					}
				} else if (key.startsWith("font_")) {
					location = FontKeyMap.find(key);
					if (location != null) {
						screen = (PreferenceScreen) findPreference(location.screenKey);
					}
				}
				if (screen == null || !openPreferenceScreen(screen)) {
					return;
				}
				handler = new Handler();
				runnable = new DeferredUpdate(this, key, path);
			}
			handler.postDelayed(runnable, 100L);
		}
	}


    // Action lists per view mode: contacts (2), favorites (0), history (1) and dialpad buttons
    public CharSequence[] contactsActionEntries, contactsActionValues;

    public CharSequence[] favoritesActionEntries, favoritesActionValues;

    public CharSequence[] historyActionEntries, historyActionValues;

    public CharSequence[] dialpadActionEntries, dialpadActionValues;


    public final void populateButtonScreen(final PreferenceScreen rootScreen,
                                      PreferenceScreen screen, final String prefix) {
        if (!MainActivity.buttonConfigs.containsKey(prefix)) return;
        final ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(prefix);
        String buttonName = (buttonConfig.buttonName.length() > 0)
                ? buttonConfig.buttonName
                : buttonConfig.copy.buttonName;
        screen.setTitle(getString(R.string.cba_button_title)
                .replace("%s", buttonName));
        String summary = (buttonConfig.sizeC == 3)
                ? getString(R.string.cba_button_nobutton_summary)
                : getString(R.string.cba_button_button_summary);
        summary = summary.replace("%s", buttonName) + " ";
        if (buttonConfig.sizeA == 0) {
            summary += getString(R.string.cba_button_bottom_menu);
        } else if (buttonConfig.sizeA == 1) {
            summary += getString(R.string.cba_button_top_menu);
        } else if (buttonConfig.sizeA == 2) {
            summary += getString(R.string.cba_button_dialpad);
        }
        screen.setSummary(summary);

        // Название кнопки
        PreferenceCategory catButton = new AGCategoryPreference(this);
        catButton.setTitle(R.string.name);
        screen.addPreference(catButton);

        final EditTextPreference nameText = new EditTextPreference(this);
        nameText.setKey(prefix + "_buttonname");
        nameText.setTitle(buttonName);
        nameText.setDefaultValue(buttonName);
        nameText.setDialogTitle(R.string.name);
        nameText.setPersistent(true);
        nameText.setSummary(R.string.click_to_change_the_name);
        nameText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                String prefKey = preference.getKey();
                String screenKey = prefKey.substring(0, prefKey.length() - ("_buttonname").length());
                final ButtonConfig buttonConfig = MainActivity.buttonConfigs.get(screenKey);

                String text = (String) newValue;
                if (text.length() <= 0) text = buttonConfig.copy.buttonName;
                buttonConfig.buttonName = text;
                buttonConfig.loadPrefs(new NullSafePreferences(Preferences.this));
                buttonConfig.buttonName = text;
                buttonConfig.savePrefs(new NullSafePreferences(Preferences.this));
                ((EditTextPreference) preference).setText(text);
                ((EditTextPreference) preference).setDefaultValue(text);
                PreferenceScreen screen = (PreferenceScreen) findPreference(screenKey);
                if (screen != null) {
                    screen.setTitle(getString(R.string.cba_button_title)
                            .replace("%s", text));
                    String summaryString = (buttonConfig.sizeC == 3)
                            ? getString(R.string.cba_button_nobutton_summary)
                            : getString(R.string.cba_button_button_summary);
                    summaryString = summaryString.replace("%s", text) + " ";
                    if (buttonConfig.sizeA == 0) {
                        summaryString += getString(R.string.cba_button_bottom_menu);
                    } else if (buttonConfig.sizeA == 1) {
                        summaryString += getString(R.string.cba_button_top_menu);
                    } else if (buttonConfig.sizeA == 2) {
                        summaryString += getString(R.string.cba_button_dialpad);
                    }
                    screen.setSummary(summaryString);
                    screen.getDialog().setTitle(getString(R.string.cba_button_title)
                            .replace("%s", text));
                    ((BaseAdapter) rootScreen.getRootAdapter()).notifyDataSetChanged();
                }
                preference.setTitle(text);
                return false;
            }
        });
        screen.addPreference(nameText);

        // Категория основные настройки
        PreferenceCategory catGeneralButton = new AGCategoryPreference(this);
        catGeneralButton.setTitle(R.string.basic_settings);
        screen.addPreference(catGeneralButton);

        // Один набор действий для всех
        AGCheckboxPreference myDifferentActions = new AGCheckboxPreference(this);
        CheckboxSetup.setupCheckboxPreference(prefix, "_different_actions", myDifferentActions, R.string.different_actions, R.string.configure_different_actions);
        myDifferentActions.setDefaultValue(buttonConfig.differentActions);
        myDifferentActions.setOnPreferenceChangeListener(new SyncToggleListener(this, rootScreen));
        screen.addPreference(myDifferentActions);

        // The flag bits of the button decide which of the options below it supports
        if ((buttonConfig.flags & 4) != 4 && (buttonConfig.flags & 8) != 8 && buttonConfig.sizeB != -1
                || (buttonConfig.flags & 1) == 1) {
            // Скрыть кнопку
            if ((buttonConfig.flags & 2) != 2
                    && (buttonConfig.flags & 0x10) != 0x10
                    && (buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                AGCheckboxPreference myHideButton = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_hidebutton", myHideButton, R.string.hide_button, R.string.hide_button_summary);
                myHideButton.setDefaultValue(buttonConfig.hideButton);
                myHideButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean hidden = (boolean) (Boolean) newValue;
                        String prefKey = preference.getKey();
                        String screenKey = prefKey.substring(0, prefKey.length() - ("_hidebutton").length());
                        setPreferencesEnabled(screenKey, new String[]{
                                        "_invisiblebutton",
                                        "_showaction",
                                        "_showselected",
                                        "_buttonlabel"},
                                new String[]{
                                        "_onclick_",
                                        "_onclick_notavaible_",
                                        "_onlongtap_",
                                        "_onlongtap_notavaible_",
                                        "_ondbltap_",
                                        "_ondbltap_notavaible_"}, !hidden);
                        return true;
                    }
                });
                screen.addPreference(myHideButton);

                AGCheckboxPreference myInvisibleButton = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_invisiblebutton", myInvisibleButton, R.string.invisible_button, R.string.invisible_button_summary);
                myInvisibleButton.setDefaultValue(buttonConfig.invisibleButton);
                myInvisibleButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean invisible = (boolean) (Boolean) newValue;
                        String prefKey = preference.getKey();
                        String screenKey = prefKey.substring(0, prefKey.length() - ("_invisiblebutton").length());
                        setPreferencesEnabled(screenKey, new String[]{
                                        "_hidebutton",
                                        "_showaction",
                                        "_showselected",
                                        "_buttonlabel"},
                                new String[]{
                                        "_onclick_",
                                        "_onclick_notavaible_",
                                        "_onlongtap_",
                                        "_onlongtap_notavaible_",
                                        "_ondbltap_",
                                        "_ondbltap_notavaible_"}, !invisible);
                        return true;
                    }
                });
                screen.addPreference(myInvisibleButton);
            }

            if ((buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 0x20) != 0x20
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                AGCheckboxPreference myShowAction = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_showaction", myShowAction, R.string.show_action_icon_title, R.string.show_action_icon_summary);
                myShowAction.setDefaultValue(buttonConfig.showAction);
                myShowAction.setDisableDependentsState(true);
                screen.addPreference(myShowAction);
            }
            if ((buttonConfig.flags & 1) == 1) {

                AGCheckboxPreference myShowSelected = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_showselected", myShowSelected, R.string.selected_state_title, R.string.selected_state_summary);
                myShowSelected.setDefaultValue(buttonConfig.showSelected);
                screen.addPreference(myShowSelected);

                AGCheckboxPreference myButtonLabel = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(prefix, "_buttonlabel", myButtonLabel, R.string.button_label_title, R.string.button_label_summary);
                myButtonLabel.setDefaultValue(buttonConfig.buttonLabel);
                screen.addPreference(myButtonLabel);

            }
        }

        int listPreferenceCounter = 0;

        for (int mode = 2; mode >= 0; mode--) {
            // Without different actions only one set of actions (mode 2) is shown
            if (mode == 1 && !buttonConfig.differentActions) break;
            AGCategoryPreference category = new AGCategoryPreference(this);
            int title = -1;
            if (buttonConfig.differentActions) {
                switch (mode) {
                    case 0: // favs
                        title = R.string.actions_in_mode_of_favorites;
                        break;
                    case 1: // log
                        title = R.string.actions_in_mode_of_history;
                        break;
                    case 2: // contacts
                        title = R.string.actions_in_mode_of_contacts;
                        break;
                }
            } else {
                title = R.string.actions_for_all_view_modes;
            }
            if (title != -1) category.setTitle(title);
            screen.addPreference(category);
            if ((buttonConfig.flags & 4) != 4
                    && (buttonConfig.flags & 0x20) != 0x20
                    && (buttonConfig.flags & 8) != 8
                    && buttonConfig.sizeB != -1) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_staticicon_", mode, R.string.static_icon_title, buttonConfig.staticIcons[mode], -1, "_showaction", listPreferenceCounter, false, false);
                listPreferenceCounter += 2;
            }
            if ((buttonConfig.flags & 2) != 2 && (buttonConfig.flags & 8) != 8) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_onclick_", mode, R.string.pref_title_action_on_click, buttonConfig.onClickActions[mode], buttonConfig.onClickNaActions[mode], "", listPreferenceCounter, true, false);
                listPreferenceCounter += 2;
            }
            if ((buttonConfig.flags & 8) != 8) {
                addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_onlongtap_", mode, R.string.pref_title_action_on_longtap, buttonConfig.onLongTapActions[mode], buttonConfig.onLongTapNaActions[mode], "", listPreferenceCounter, true, false);
                listPreferenceCounter += 2;
            }

            addActionListPreference(buttonConfig.sizeA, screen, category, prefix, "_ondbltap_", mode, R.string.pref_title_action_on_doubletap, buttonConfig.onDoubleTapActions[mode], buttonConfig.onDoubleTapNaActions[mode], "", listPreferenceCounter, true, false);
            listPreferenceCounter += 2;
        }
        // Восстановить настройки кнопки
        PreferenceCategory catReset = new AGCategoryPreference(this);
        catReset.setTitle(R.string.pref_title_restore_settings);
        screen.addPreference(catReset);

        Preference gotoClear = new Preference(this);
        gotoClear.setTitle(R.string.restore_default_values_title);
        gotoClear.setKey(prefix + "_restore_default_values");
        gotoClear.setOnPreferenceClickListener(new RestoreDefaultsClickListener(this, rootScreen));
        screen.addPreference(gotoClear);
        if (buttonConfig.hideButton) {
            setPreferencesEnabled(prefix, new String[]{
                            "_invisiblebutton",
                            "_showaction",
                            "_showselected",
                            "_buttonlabel"},
                    new String[]{
                            "_onclick_",
                            "_onclick_notavaible_",
                            "_onlongtap_",
                            "_onlongtap_notavaible_",
                            "_ondbltap_",
                            "_ondbltap_notavaible_"}, false);
        } else if (buttonConfig.invisibleButton) {
            setPreferencesEnabled(prefix, new String[]{
                            "_hidebutton",
                            "_showaction",
                            "_showselected",
                            "_buttonlabel"},
                    new String[]{
                            "_onclick_",
                            "_onclick_notavaible_",
                            "_onlongtap_",
                            "_onlongtap_notavaible_",
                            "_ondbltap_",
                            "_ondbltap_notavaible_"}, false);
        }
    }


    public final void deletePreferenceFiles(final String lastPath, String lastRev) {
        File filePref = new File(FileNames.resolve(lastPath, "ru.lanlaren.acontactnext_preferences.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "SIMIDs.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "cis.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(FileNames.resolve(lastPath, "mnp.xml"));
        if (filePref.exists()) filePref.delete();
        if (!lastRev.equals("1.0"))
            for (int i = 0; i < 6; i++) {
                filePref = new File(
                        FileNameUtils.buildIndexedName(
                                i,
                                TextJoiner.join(lastPath, "contact_appwidget_style"),
                                ".xml"
                        )
                );
                if (filePref.exists()) filePref.delete();
            }
        filePref = new File(FileNames.resolve(lastPath, "THEMES.xml"));
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(dialRulesBackupFile).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(blockedNumbersStoredName).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(blockedNumbersBackupFile).toString());
        if (filePref.exists()) filePref.delete();
        filePref = new File(TextBuilder.newBuilder(lastPath).append(formattingRulesBackupFile).toString());
        if (filePref.exists()) filePref.delete();
    }


    /** Copies the stored settings files into lastPath, under the names the restore reads them by. */
    public final void backupPreferencesFile(final String lastPath, String lastRev) {
        FileUtils.copyFileOrRemove(new File(PreferenceHelper.getPrefsFilePath(this, "")),
                new File(FileNames.resolve(lastPath, "ru.lanlaren.acontactnext_preferences.xml")), false);
        String[] names = {"SIMIDs.xml", "cis.xml", "mnp.xml", "THEMES.xml"};
        for (String name : names) {
            FileUtils.copyFileOrRemove(new File(PreferenceHelper.getPrefsFilePath(this, name)), new File(FileNames.resolve(lastPath, name)), false);
        }
        if (!lastRev.equals("1.0"))
            for (int i = 0; i < 6; i++) {
                String name = FileNameUtils.buildIndexedName(i, new StringBuilder("contact_appwidget_style"), ".xml");
                FileUtils.copyFileOrRemove(new File(PreferenceHelper.getPrefsFilePath(this, name)),
                        new File(FileNameUtils.buildIndexedName(i, TextJoiner.join(lastPath, "contact_appwidget_style"), ".xml")), false);
            }
    }


    /** Writes the custom background settings (the cbs_ preferences) to an .acn.grounds.xml file. */
    public final void exportCustomBackgrounds(String filename) {
        KeyValueList kvList = new KeyValueList();
        for (Map.Entry<String, ?> entry : NullSafePreferences.forDefault(this).prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("cbs_")) {
                kvList.list.add(new KeyValueEntry(entry.getKey(), entry.getValue()));
            }
        }
        try {
            new Persister().write(kvList, new File(filename));
            ToastMaker.makeText(this, R.string.operation_completed, Toast.LENGTH_LONG).toast.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
            ToastMaker.makeText(this, getString(R.string.operation_failed) + "\n" + ex.getMessage(), Toast.LENGTH_LONG).toast.show();
        }
    }


    /** Reads the custom background settings of an .acn.grounds.xml file back into the settings. */
    public final void importCustomBackgrounds(String filename) {
        NullSafeEditor editor = NullSafePreferences.forDefault(this).edit();
        try {
            KeyValueList kvList = new Persister().read(KeyValueList.class, new File(filename));
            for (KeyValueEntry entry : kvList.list) {
                Object itemValue = entry.itemValue;
                if (!entry.itemKey.startsWith("cbs_")) {
                    continue;
                } else if (itemValue instanceof Boolean) {
                    editor.putBoolean(entry.itemKey, (Boolean) itemValue);
                } else if (itemValue instanceof Integer) {
                    editor.putInt(entry.itemKey, (Integer) itemValue);
                } else if (itemValue instanceof String) {
                    editor.putString(entry.itemKey, (String) itemValue);
                }
            }
            editor.commit();
            MainActivity.callDialogShown = true;
            ToastMaker.makeText(this, R.string.operation_completed, Toast.LENGTH_LONG).toast.show();
            finish();
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
            ToastMaker.makeText(this, getString(R.string.operation_failed) + "\n" + ex.getMessage(), Toast.LENGTH_LONG).toast.show();
        }
    }


    /** Writes the theme's base colours to an .acn.colors.xml file, as the colour import reads them. */
    public final void exportBaseColors(String filename) {
        ColorList colorList = new ColorList();
        colorList.list.addAll(myApplication.defaultTheme.colorEntries);
        try {
            new Persister().write(colorList, new File(filename));
            ToastMaker.makeText(this, R.string.operation_completed, Toast.LENGTH_LONG).toast.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex, TextBuilder.of("Preferences "), 'e', false, "Preferences");
            ToastMaker.makeText(this, getString(R.string.operation_failed) + "\n" + ex.getMessage(), Toast.LENGTH_LONG).toast.show();
        }
    }


    // The screens below have nothing to set up beyond what onCreate does for them: none of their
    // preferences is looked up anywhere else, and the shop screen is removed in this edition.
    public final void setupAdditionalPreferences() {
    }

    public final void setupSearchPreferences() {
    }

    public final void setupMnpPreferences() {
    }

    public final void setupShopPreferences() {
    }

    public final void setupIncallPreferences() {
    }

    public final void setupContactPreferences(boolean refresh) {
    }


    /** Reads one of the phone number library's prefix data files (its index or a map) from its resources. */
    public static boolean readPrefixData(java.io.Externalizable target, String resource) {
        try {
            InputStream in = PrefixFileReader.class.getResourceAsStream(resource);
            if (in == null) return false;
            java.io.ObjectInputStream objectIn = new java.io.ObjectInputStream(in);
            target.readExternal(objectIn);
            objectIn.close();
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.of("Preferences "), 'e', false, "Preferences");
            return false;
        }
    }


    public void updateUpdatesPreferences() {
        AGCheckboxPreference cbPref = (AGCheckboxPreference) findPreference("about_check_for_updates_channel");
        if (cbPref == null) return;
        AGPreference pref = (AGPreference) findPreference("about_check_for_updates_direct");
        if (pref != null) pref.setEnabled(cbPref.isChecked());
        pref = (AGPreference) findPreference("about_check_for_updates_dm");
        if (pref != null) pref.setEnabled(cbPref.isChecked());
    }


    public final void addActionListPreference(final int sizeA, final PreferenceScreen screen,
                                         final AGCategoryPreference category,
                                         final String prefix, final String key, final int mode, int title,
                                         final int currentValue, final int flag,
                                         final String dependency, final int order,
                                         final boolean flagged, final boolean sharedShortcuts) {

        ListPreference k = new AGCPreferenceList(this);
        k.setKey(TextJoiner.join(prefix, key).append(String.valueOf(mode)).toString());

        boolean b = false;
        if (sizeA == 5) {
            k.setEntries(dialpadActionEntries);
            k.setEntryValues(dialpadActionValues);
            if (key.equals("_staticicon_") || key.equals("_onclick_"))
                b = true;
        } else {
            k.setEntries(mode == 0 ? favoritesActionEntries : mode == 1 ? historyActionEntries : contactsActionEntries);
            k.setEntryValues(mode == 0 ? favoritesActionValues : mode == 1 ? historyActionValues : contactsActionValues);
        }
        k.setTitle(title);
        k.setDialogTitle(title);
        k.setDefaultValue(String.valueOf(currentValue));

        k.setIcon(myApplication.defaultTheme.getActionIcon(2, this, 3, mode, false, currentValue, -1, true, null));
        final boolean finalB = b;
        k.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String prefKey = preference.getKey();
                int iconMode = Integer.valueOf(prefKey.substring(prefKey.length() - 1));
                int val = Integer.valueOf((String) newValue);
                preference.setIcon(myApplication.defaultTheme.getActionIcon(2, Preferences.this, 3, iconMode, false, val, -1, true, null));
                if (finalB) MainActivity.needsMenuRefresh = true;
                if (flagged) {
                    // add or remove alternative action
                    AGCPreferenceList altAction = (AGCPreferenceList) category.findPreference(prefix + key + "notavaible_" + String.valueOf(mode));
                    if (isValidActionCode(val, sharedShortcuts)) {
                        if (altAction != null) {
                            altAction.setTitle(getMessageResourceForCode(val));
                            return true;
                        } else {
                            addActionListPreference(
                                    sizeA,
                                    screen,
                                    category,
                                    prefix,
                                    KeyBuilder.buildKey(new StringBuilder(), key, "notavaible_"),
                                    mode,
                                    getMessageResourceForCode(val),
                                    flag,
                                    -1,
                                    dependency,
                                    order + 1,
                                    false,
                                    sharedShortcuts
                            );
                        }
                    } else {
                        if (altAction != null) category.removePreference(altAction);
                        else return true;
                    }
                    // refresh categories
                    ((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
                }
                return true;
            }
        });
        k.setOrder(order);
        category.addPreference(k);
        if (dependency.length() > 0) k.setDependency(prefix + dependency);
        if (flagged) {
            int val = Integer.valueOf(k.getValue());
            if (isValidActionCode(val, sharedShortcuts))
                addActionListPreference(sizeA, screen, category, prefix, FileNames.resolve(key, "notavaible_"), mode, getMessageResourceForCode(val), flag, -1, dependency, order + 1, false, sharedShortcuts);
        }
    }


    public final void collectActionListItem(int sizeA, PreferenceScreen screen, String cat, String prefix, String key,
                                       int mode, int title, int currentValue, int flag,
                                       String dependency, int order, boolean flagged, boolean sharedShortcuts) {
        List<SearchIndexEntry> list = dialRules;
        String tab = getString(title);
        CharSequence[] entries;
        CharSequence[] entryValues;
        String index;
        if (sizeA == 5) {
            entries = dialpadActionEntries;
            entryValues = dialpadActionValues;
            index = StringAppender.appendAndBuild(new StringBuilder(), prefix, key, mode);
            index = getMappedCharSequencePref(index, currentValue, entries, entryValues, 3);
            String message = ErrorMessages.appendInt(mode, TextJoiner.join(prefix, key));
            list.add(new SearchIndexEntry(tab, index, cat, message, "AGCPreferenceList"));
            if (key.equals("_staticicon_") || key.equals("_onclick_"));
        } else {
            entries = (mode == 0 ? favoritesActionEntries : mode == 1 ? historyActionEntries : contactsActionEntries);
            entryValues = (mode == 0 ? favoritesActionValues : mode == 1 ? historyActionValues : contactsActionValues);
            index = StringAppender.appendAndBuild(new StringBuilder(), prefix, key, mode);
            index = getMappedCharSequencePref(index, currentValue, entries, entryValues, mode);
            String message = ErrorMessages.appendInt(mode, TextJoiner.join(prefix, key));
            list.add(new SearchIndexEntry(tab, index, cat, message, "AGCPreferenceList"));
        }
        if (flagged) {
            int val = currentValue;
            if (isValidActionCode(val, sharedShortcuts))
                collectActionListItem(sizeA, screen, cat, prefix, FileNames.resolve(key, "notavaible_"), mode, getMessageResourceForCode(val), flag, -1, dependency, order + 1, false, sharedShortcuts);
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


	/**
	 * Enables or disables the background preferences of the view style with the given key prefix
	 * (the style screens built by buildPagePreferences),
	 * depending on the selected background type and the "normal background" option.
	 */
	public void updateBackgroundPreferences2(String prefix) {
	    ViewStyle viewStyle;
	    if (myApplication.defaultTheme.viewStyles.containsKey(prefix)) {
	        viewStyle = myApplication.defaultTheme.viewStyles.get(prefix);
	    } else {
	        viewStyle = null;
	    }
	    if (viewStyle == null) {
	        return;
	    }
	    CheckBoxPreference changeColorPref = (AGCheckboxPreference) PreferenceFinder.findPreference(prefix, "_change_backgroundcolor", this);
	    if (changeColorPref == null) {
	        return;
	    }
	    boolean changeColor = changeColorPref.isChecked();
	    CheckBoxPreference normalBgPref = (AGCheckboxPreference) PreferenceFinder.findPreference(prefix, "_normal_bg", this);
	    if (normalBgPref == null) {
	        return;
	    }
	    boolean normalBg = normalBgPref.isChecked();
	    ListPreference scalingTypePref = (ListPreference) PreferenceFinder.findPreference(prefix, "_scalingtype", this);
	    if (scalingTypePref == null) {
	        return;
	    }
	    ListPreference backgroundTypePref = (ListPreference) PreferenceFinder.findPreference(prefix, "_backgroundtype", this);
	    if (backgroundTypePref == null) {
	        return;
	    }
	    Preference colorPref = PreferenceFinder.findPreference(prefix, "_backgroundcolor", this);
	    Preference gradientPref = PreferenceFinder.findPreference(prefix, "_backgroundgradient", this);
	    Preference color2Pref = PreferenceFinder.findPreference(prefix, "_backgroundcolor2", this);
	    Preference color3Pref = PreferenceFinder.findPreference(prefix, "_backgroundcolor3", this);
	    if (colorPref != null && gradientPref != null && color2Pref != null && color3Pref != null) {
	        String backgroundType = backgroundTypePref.getValue();
	        if (normalBg) {
	            scalingTypePref.setEnabled(viewStyle.is_png_normal_background && !viewStyle.ninePatchSlots[0]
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

	/** Re-reads which picture files the data folder holds (icons, backgrounds), after they were replaced. */
	public final void refreshIconCaches() {
		ContactUtils.initDataDir();
	}

	/** Forgets what was read from the old settings' files: the picture files of the data folder are read again. */
	public final void clearCaches() {
		refreshIconCaches();
	}

	/** Makes the app follow the settings now stored: the background service is told, and the main screen rebuilds its menus. */
	public final void applySettings(boolean notifyService, boolean refreshMainScreen) {
		if (notifyService) {
			sendBroadcast(new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT").putExtra("command", "updatesettings"));
		}
		if (refreshMainScreen) {
			MainActivity.needsMenuRefresh = true;
			MainActivity.needsSearchRefresh = true;
		}
	}

	/** Builds the settings screen again from the stored values. */
	public final void recreateScreen() {
		recreate();
	}

	/** Whether the system leaves the app out of battery optimisation. */
	public final boolean isIgnoringBatteryOptimizations() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
	}

	/** The battery optimisation setting shows whether the app is still optimised, and is offered only then. */
	public final void updateBatteryOptimizationSummary() {
		Preference pref = findPreference("battery_optimization");
		if (pref != null) {
			boolean ignoring = isIgnoringBatteryOptimizations();
			pref.setSummary(ignoring ? "" : getString(R.string.startup_battery_optimization_message_summury));
			pref.setEnabled(!ignoring);
		}
	}

	/** The "minimum notification priority" checkbox follows the importance of the default notification channel. */
	public final void updateNotificationPriority(boolean notifyService) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		boolean minimum = false;
		if (notificationManager != null) {
			NotificationChannel channel = notificationManager.getNotificationChannel("defaut");
			if (channel != null) {
				int importance = channel.getImportance();
				minimum = importance == NotificationManager.IMPORTANCE_NONE || importance == NotificationManager.IMPORTANCE_MIN;
				PreferenceHelper.putBoolean(this, "application_launcher_minimum_notification_priority", minimum);
			}
		}
		AGCheckboxPreference checkBox = (AGCheckboxPreference) findPreference("application_launcher_minimum_notification_priority");
		if (checkBox != null) {
			checkBox.setChecked(minimum);
		}
		if (notifyService) {
			sendBroadcast(new Intent("ru.lanlaren.acontactnextdonateedition.DB_SERVICE_RECEIVER_EVENT").putExtra("command", "updatesettings"));
		}
	}

	/** Opens a sub-screen as a tap on it in the screen that holds it would; false when it is not found. */
	public final boolean openPreferenceScreen(PreferenceScreen screen) {
		PreferenceScreen parent = getParentScreen(screen);
		if (parent == null) {
			return false;
		}
		ListAdapter adapter = parent.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == screen) {
				parent.onItemClick(null, null, i, 0L);
				return true;
			}
		}
		return false;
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
                k = findKeyPath(ErrorMessages.appendInt(i, TextJoiner.startWith(aKeyPath, "|")), akey, (PreferenceScreen)adapter.getItem(i), aPreferenceScreen, i, aRootPreferenceScreen);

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
			StringBuilderAppender.appendWithDeviceInfo(sb, "/");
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
				return TextBuilder.of(aparentpath).append(" -> ").append("\"").append(t).append("\"").append(achildpath.length() > 0 ? achildpath : "").toString();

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
						PreferenceHelper.putBoolean(this, "application_launcher_minimum_notification_priority", value);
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


        public final void buildIconSettings() {
        PreferenceScreen preferenceScreenSetupIcons = (PreferenceScreen) getPreferenceScreen().findPreference("preference_screen_setup_icons_files");
        preferenceScreenSetupIcons.removeAll();
        PreferenceCategory pref_category_icons_bottom_menu = new AGCategoryPreference(this);
        pref_category_icons_bottom_menu.setTitle(R.string.pref_category_icons_bottom_menu);
        preferenceScreenSetupIcons.addPreference(pref_category_icons_bottom_menu);
        for (int i = 0; i < 4; i++) {
            PreferenceScreen subScreen = getPreferenceManager().createPreferenceScreen(this);
            subScreen.setLayoutResource(R.layout.preferencescreen);
            subScreen.setKey(TextBuilder.create("pref_category_icons_bottom_menu_preference_screen_key_").append(String.valueOf(i)).toString());
            subScreen.setTitle(R.string.pref_category_icons_bottom_menu);
            switch (i) {
                case 0:
                    subScreen.setTitle(R.string.common_icons);
                    subScreen.setSummary(R.string.common_icons);
                    subScreen.setIcon(myApplication.defaultTheme.commonIcon);
                    break;
                case 1:
                    subScreen.setTitle(R.string.icons_sim1_sim2);
                    subScreen.setSummary(R.string.icons_sim1_sim2);
                    subScreen.setIcon(myApplication.defaultTheme.simIcon);
                    break;
                case 2:
                    subScreen.setTitle(R.string.icons_of_call_type_title);
                    subScreen.setSummary(R.string.icons_of_call_type_title);
                    subScreen.setIcon(myApplication.defaultTheme.callTypeIcon);
                    break;
                case 3:
                    subScreen.setTitle(R.string.icons_switches_and_controls);
                    subScreen.setSummary(R.string.icons_switches_and_controls);
                    subScreen.setIcon(myApplication.defaultTheme.switchesAndControlsIcon);
                    break;
            }
            preferenceScreenSetupIcons.addPreference(subScreen);
            CheckBoxPreference colorizeCustomIconsOfTheme = new AGCheckboxPreference(this);
            colorizeCustomIconsOfTheme.setKey(TextBuilder.create("colorize_custom_icons_of_theme_").append(String.valueOf(i)).toString());
            colorizeCustomIconsOfTheme.setTitle(R.string.colorize_custom_icons_of_theme_title);
            colorizeCustomIconsOfTheme.setSummary(R.string.colorize_custom_icons_of_theme_summary);
            colorizeCustomIconsOfTheme.setDefaultValue(Boolean.valueOf(myApplication.defaultTheme.colorizeIcons[i]));
            colorizeCustomIconsOfTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
              public boolean onPreferenceChange(Preference preference27, Object newValue) {
                if (newValue instanceof Boolean) {
                  MainActivity.callInProgress = true;
                  String key = preference27.getKey();
                  int index = Integer.valueOf(key.substring(key.length() - 1)).intValue();
                  myApplication.defaultTheme.colorizeIcons[index] = ((Boolean)newValue).booleanValue();
                  for (IconDrawables icon : myApplication.defaultTheme.iconsByKey.values()) {
                    if (icon.iconType == index && icon.fromFile) {
                      if (icon.settings.colorizeIcons[icon.iconType]) {
                        icon.tintDrawable(icon.mainIcon, icon.settings.mainIconColor);
                        icon.tintDrawable(icon.thumbIcon, icon.settings.thumbIconColor);
                        icon.tintDrawable(icon.badgeIcon, icon.settings.badgeIconColor);
                        if (icon.hasPressedState) {
                          icon.tintDrawable(icon.pressedIcon, icon.settings.pressedIconColor);
                          icon.tintDrawable(icon.focusedIcon, icon.settings.focusedIconColor);
                          icon.tintDrawable(icon.selectedIcon, icon.settings.selectedIconColor);
                        } 
                        if (icon.hasStatusIcon)
                          icon.tintDrawable(icon.statusIcon, icon.settings.statusIconColor); 
                        if (icon.hasTrailIcon)
                          icon.tintDrawable(icon.trailIcon, icon.settings.statusIconColor); 
                        if (icon.hasActionIcon)
                          icon.tintDrawable(icon.actionIcon, icon.settings.actionIconColor); 
                        if (icon.hasCallIcon)
                          icon.tintDrawable(icon.callIcon, icon.settings.callIconColor); 
                        if (icon.hasMuteIcon)
                          icon.tintDrawable(icon.muteIcon, icon.settings.muteIconColor); 
                        if (icon.hasDeleteIcon)
                          icon.tintDrawable(icon.deleteIcon, -1); 
                        if (icon.hasOverlayIcon) {
                          icon.tintDrawable(icon.overlayIcon, icon.settings.overlayIconColor);
                          continue;
                        } 
                        continue;
                      } 
                      icon.clearColorFilter(icon.mainIcon);
                      icon.clearColorFilter(icon.thumbIcon);
                      icon.clearColorFilter(icon.badgeIcon);
                      if (icon.hasPressedState) {
                        icon.clearColorFilter(icon.pressedIcon);
                        icon.clearColorFilter(icon.focusedIcon);
                        icon.clearColorFilter(icon.selectedIcon);
                      } 
                      if (icon.hasStatusIcon)
                        icon.clearColorFilter(icon.statusIcon); 
                      if (icon.hasTrailIcon)
                        icon.clearColorFilter(icon.trailIcon); 
                      if (icon.hasActionIcon)
                        icon.clearColorFilter(icon.actionIcon); 
                      if (icon.hasCallIcon)
                        icon.clearColorFilter(icon.callIcon); 
                      if (icon.hasMuteIcon)
                        icon.clearColorFilter(icon.muteIcon); 
                      if (icon.hasDeleteIcon)
                        icon.clearColorFilter(icon.deleteIcon); 
                      if (icon.hasOverlayIcon)
                        icon.clearColorFilter(icon.overlayIcon); 
                    } 
                  } 
                } 
                return true;
              }
            });
            subScreen.addPreference(colorizeCustomIconsOfTheme);
            PreferenceCategory selectCustomIconFile = new AGCategoryPreference(this);
            selectCustomIconFile.setTitle(R.string.pref_category_icons_bottom_menu);
            switch (i) {
              case 0:
                selectCustomIconFile.setTitle(R.string.common_icons);
                break;
              case 1:
                selectCustomIconFile.setTitle(R.string.icons_sim1_sim2);
                break;
              case 2:
                selectCustomIconFile.setTitle(R.string.icons_of_call_type_title);
                break;
              case 3:
                selectCustomIconFile.setTitle(R.string.icons_switches_and_controls);
                break;
            } 
            subScreen.addPreference(selectCustomIconFile);
            for (final IconDrawables iconDrawable : myApplication.defaultTheme.iconsByKey.values()) {
              if (iconDrawable.iconType != i) {
                continue;
              } 
              CheckBoxPreference selectPNGIconFile = new AGCheckboxPreference(this);
              selectPNGIconFile.setKey(TextBuilder.create("select_png_icon_file_").append(iconDrawable.iconName).toString());
              String fullTitle = getString(iconDrawable.iconSize);
              String title;
              String summary = "";
              int separatorIndex = fullTitle.indexOf(" - ");
              if (separatorIndex > 0) {
                summary = fullTitle.substring(separatorIndex + 3);
                fullTitle = fullTitle.substring(0, separatorIndex);
              } 
              title = fullTitle;
              selectPNGIconFile.setTitle(title);
              selectPNGIconFile.setSummary(summary);
              selectPNGIconFile.setDefaultValue(Boolean.valueOf(iconDrawable.fromFile));
              selectPNGIconFile.setIcon(iconDrawable.getMainIcon());
              selectPNGIconFile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference28, Object newValue) {
                      if (newValue instanceof Boolean)
                        Preferences.this.chooseIconImage(iconDrawable, (Boolean)newValue, false, myApplication.defaultTheme.colorizeIcons[iconDrawable.iconType], 1, 28); 
                      return true;
                    }
                  });
              subScreen.addPreference(selectPNGIconFile);
            } 
            PreferenceCategory removeIconsCategory = new AGCategoryPreference(this);
            removeIconsCategory.setTitle(R.string.remove_icons);
            subScreen.addPreference(removeIconsCategory);
            Preference resetIconsOfConstructor = new Preference(this);
            resetIconsOfConstructor.setTitle(R.string.remove_custom_icons);
            resetIconsOfConstructor.setKey(TextBuilder.create("restore_custom_icons_of_theme").append(String.valueOf(i)).toString());
            resetIconsOfConstructor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                  public boolean onPreferenceClick(Preference preference27) {
                    String key = preference27.getKey();
                    final int iconType = Integer.valueOf(key.substring(key.length() - 1)).intValue();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Preferences.this);
                    alertDialogBuilder.setTitle(R.string.remove_icons).
                      setMessage(Preferences.this.getResources().getString(R.string.remove_custom_icons) + "?").
                      setCancelable(false).
                      setPositiveButton(17039379, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            boolean hasDeletedFiles = false;
                            for (IconDrawables icon : myApplication.defaultTheme.iconsByKey.values()) {
                              if (icon.iconType == iconType) {
                                CheckBoxPreference checkBoxPreference = (AGCheckboxPreference)Preferences.this.findPreference(TextBuilder.create("select_png_icon_file_").append(icon.iconName).toString());
                                if (checkBoxPreference == null)
                                  return; 
                                if (checkBoxPreference.isChecked()) {
                                  ContactUtils.deletePictureFile(icon.iconName);
                                  icon.reloadIcons();
                                  checkBoxPreference.setIcon(icon.getMainIcon());
                                  checkBoxPreference.setChecked(false);
                                  hasDeletedFiles = true;
                                } 
                              } 
                            } 
                            MainActivity.callInProgress = hasDeletedFiles;
                            ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
                            dialog.cancel();
                          }
                        }).setNegativeButton(17039369, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                          }
                        });
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                    myApplication.defaultTheme.applyDialogStyle(dialog, true);
                    return true;
                  }
                });
            subScreen.addPreference(resetIconsOfConstructor);
            if (i == 1) {
              PreferenceCategory mainModesCategory = new AGCategoryPreference(this);
              mainModesCategory.setTitle(getString(R.string.lists_of_main_modes_title));
              subScreen.addPreference(mainModesCategory);
              CheckBoxPreference colorizeDualSimCallButtonsList = new AGCheckboxPreference(this);
              colorizeDualSimCallButtonsList.setKey("colorize_dualsim_call_buttons_list");
              colorizeDualSimCallButtonsList.setTitle(R.string.colorize_two_call_buttons_title);
              colorizeDualSimCallButtonsList.setSummary(R.string.colorize_two_call_buttons_summary);
              colorizeDualSimCallButtonsList.setDefaultValue(Boolean.valueOf(true));
              mainModesCategory.addPreference(colorizeDualSimCallButtonsList);
              ((Preference)colorizeDualSimCallButtonsList).setDependency("add_2_call_buttons_in_phones_list");
              CheckBoxPreference shadowDualSimCallButtonsList = new AGCheckboxPreference(this);
              shadowDualSimCallButtonsList.setKey("shadow_dualsim_call_buttons_list");
              shadowDualSimCallButtonsList.setTitle(R.string.shadow_dualsim_call_buttons_title);
              shadowDualSimCallButtonsList.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              shadowDualSimCallButtonsList.setDefaultValue(Boolean.valueOf(false));
              mainModesCategory.addPreference(shadowDualSimCallButtonsList);
              ((Preference)shadowDualSimCallButtonsList).setDependency("colorize_dualsim_call_buttons_list");
              SeekBarPreference shadowSizeDualSimCallButtonsList = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeDualSimCallButtonsList.setKey("shadow_size_dualsim_call_buttons_list");
              shadowSizeDualSimCallButtonsList.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsList.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsList.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              shadowSizeDualSimCallButtonsList.setDefaultValue(Integer.valueOf(1));
              shadowSizeDualSimCallButtonsList.setPersistent(true);
              mainModesCategory.addPreference(shadowSizeDualSimCallButtonsList);
              shadowSizeDualSimCallButtonsList.setDependency("shadow_dualsim_call_buttons_list");
              PreferenceCategory compactModeCategory = new AGCategoryPreference(this);
              compactModeCategory.setTitle(getString(R.string.bottom_menu_settings_title) + " (" + getString(R.string.compact_view_mode_category) + ")");
              subScreen.addPreference(compactModeCategory);
              CheckBoxPreference colorizeDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              colorizeDualSimCallButtonsMenu.setKey("colorize_dualsim_call_buttons_menu");
              colorizeDualSimCallButtonsMenu.setTitle(R.string.colorize_two_call_buttons_title);
              colorizeDualSimCallButtonsMenu.setSummary(R.string.colorize_two_call_buttons_summary);
              colorizeDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(true));
              compactModeCategory.addPreference(colorizeDualSimCallButtonsMenu);
              ((Preference)colorizeDualSimCallButtonsMenu).setDependency("disable_dualsim_support");
              CheckBoxPreference shadowDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              shadowDualSimCallButtonsMenu.setKey("shadow_dualsim_call_buttons_menu");
              shadowDualSimCallButtonsMenu.setTitle(R.string.shadow_dualsim_call_buttons_title);
              shadowDualSimCallButtonsMenu.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              shadowDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(false));
              compactModeCategory.addPreference(shadowDualSimCallButtonsMenu);
              ((Preference)shadowDualSimCallButtonsMenu).setDependency("colorize_dualsim_call_buttons_menu");
              SeekBarPreference shadowSizeDualSimCallButtonsMenu = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeDualSimCallButtonsMenu.setKey("shadow_size_dualsim_call_buttons_menu");
              shadowSizeDualSimCallButtonsMenu.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsMenu.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              shadowSizeDualSimCallButtonsMenu.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              shadowSizeDualSimCallButtonsMenu.setDefaultValue(Integer.valueOf(1));
              shadowSizeDualSimCallButtonsMenu.setPersistent(true);
              compactModeCategory.addPreference(shadowSizeDualSimCallButtonsMenu);
              ((Preference)shadowSizeDualSimCallButtonsMenu).setDependency("shadow_dualsim_call_buttons_menu");
              PreferenceCategory inCallUICategory = new AGCategoryPreference(this);
              inCallUICategory.setTitle(getString(R.string.preference_screen_incallui_settings_title));
              subScreen.addPreference(inCallUICategory);
              CheckBoxPreference incaluiColorizeDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              incaluiColorizeDualSimCallButtonsMenu.setKey("incallui_colorize_mobile_operator_icon");
              incaluiColorizeDualSimCallButtonsMenu.setTitle(R.string.colorize_two_call_buttons_title);
              incaluiColorizeDualSimCallButtonsMenu.setSummary(R.string.colorize_two_call_buttons_summary);
              incaluiColorizeDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(true));
              inCallUICategory.addPreference(incaluiColorizeDualSimCallButtonsMenu);
              ((Preference)incaluiColorizeDualSimCallButtonsMenu).setDependency("disable_dualsim_support");
              CheckBoxPreference incaluiShadowDualSimCallButtonsMenu = new AGCheckboxPreference(this);
              incaluiShadowDualSimCallButtonsMenu.setKey("incallui_shadow_mobile_operator_icon");
              incaluiShadowDualSimCallButtonsMenu.setTitle(R.string.shadow_dualsim_call_buttons_title);
              incaluiShadowDualSimCallButtonsMenu.setSummary(R.string.shadow_dualsim_call_buttons_summary);
              incaluiShadowDualSimCallButtonsMenu.setDefaultValue(Boolean.valueOf(false));
              inCallUICategory.addPreference(incaluiShadowDualSimCallButtonsMenu);
              ((Preference)incaluiShadowDualSimCallButtonsMenu).setDependency("incallui_colorize_mobile_operator_icon");
              SeekBarPreference incallUIshadowSizeDualSimCallButtonsMenu = new SeekBarPreference((Context)this, 1, 1, 20);
              incallUIshadowSizeDualSimCallButtonsMenu.setKey("incallui_shadow_size_mobile_operator_icon");
              incallUIshadowSizeDualSimCallButtonsMenu.setTitle(R.string.shadow_size_dualsim_call_buttons_title);
              incallUIshadowSizeDualSimCallButtonsMenu.setDialogTitle(R.string.shadow_size_dualsim_call_buttons_title);
              incallUIshadowSizeDualSimCallButtonsMenu.setSummary(R.string.shadow_size_dualsim_call_buttons_summary);
              incallUIshadowSizeDualSimCallButtonsMenu.setDefaultValue(Integer.valueOf(1));
              incallUIshadowSizeDualSimCallButtonsMenu.setPersistent(true);
              inCallUICategory.addPreference(incallUIshadowSizeDualSimCallButtonsMenu);
              ((Preference)incallUIshadowSizeDualSimCallButtonsMenu).setDependency("incallui_shadow_mobile_operator_icon");
            } else if (i == 2) {
              PreferenceCategory colorsForIconsForCallTypesCategory = CategoryPreferenceFactory.createCategory(this, R.string.colors_for_icons_category, subScreen);
              PreferenceScreen colorsForTypesScreen = getPreferenceManager().createPreferenceScreen(this);
              colorsForTypesScreen.setLayoutResource(R.layout.preferencescreen);
              subScreen.setKey("colors_for_icons_for_call_types_title_preference_screen_key");
              colorsForTypesScreen.setTitle(R.string.colors_for_icons_for_call_types_title);
              colorsForTypesScreen.setSummary(R.string.colors_for_icons_for_call_types_summary);
              colorsForIconsForCallTypesCategory.addPreference(colorsForTypesScreen);
              CheckBoxPreference shadowCallTypeIcons = new AGCheckboxPreference(this);
              shadowCallTypeIcons.setKey("shadow_call_type_icons");
              shadowCallTypeIcons.setTitle(R.string.shadow_call_type_icons_title);
              shadowCallTypeIcons.setSummary(R.string.shadow_call_type_icons_summary);
              shadowCallTypeIcons.setDefaultValue(Boolean.valueOf(false));
              colorsForIconsForCallTypesCategory.addPreference(shadowCallTypeIcons);
              SeekBarPreference shadowSizeCallTypeIcons = new SeekBarPreference((Context)this, 1, 1, 20);
              shadowSizeCallTypeIcons.setKey("shadow_size_call_type_icons");
              shadowSizeCallTypeIcons.setTitle(R.string.shadow_size_call_type_icons_title);
              shadowSizeCallTypeIcons.setDialogTitle(R.string.shadow_size_call_type_icons_title);
              shadowSizeCallTypeIcons.setSummary(R.string.shadow_size_call_type_icons_summary);
              shadowSizeCallTypeIcons.setDefaultValue(Integer.valueOf(1));
              shadowSizeCallTypeIcons.setPersistent(true);
              colorsForIconsForCallTypesCategory.addPreference(shadowSizeCallTypeIcons);
              ((Preference)shadowSizeCallTypeIcons).setDependency("shadow_call_type_icons");
              PreferenceCategory consolidatedCallsCategory = new AGCategoryPreference(this);
              consolidatedCallsCategory.setTitle(R.string.consolidated_calls);
              colorsForTypesScreen.addPreference(consolidatedCallsCategory);
              CheckBoxPreference highlightConsolidatedCalls = new AGCheckboxPreference(this);
              highlightConsolidatedCalls.setKey("highlight_consolidated_calls_typeicon");
              highlightConsolidatedCalls.setTitle(R.string.change_color_title);
              highlightConsolidatedCalls.setSummary(R.string.change_color_summury);
              highlightConsolidatedCalls.setDefaultValue(Boolean.valueOf(false));
              highlightConsolidatedCalls.setIcon(myApplication.defaultTheme.consolidatedCallIcon.getPreviewIcon());
              consolidatedCallsCategory.addPreference(highlightConsolidatedCalls);
              ColorPickerPreference highlightConsolidatedCallsColor = new ColorPickerPreference((Context)this);
              highlightConsolidatedCallsColor.setDefaultValue(Integer.valueOf(-13990505));
              highlightConsolidatedCallsColor.setKey("highlight_consolidated_calls_typeicon_color");
              highlightConsolidatedCallsColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightConsolidatedCallsColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightConsolidatedCallsColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightConsolidatedCallsColor.setPersistent(true);
              consolidatedCallsCategory.addPreference(highlightConsolidatedCallsColor);
              ((Preference)highlightConsolidatedCallsColor).setDependency("highlight_consolidated_calls_typeicon");
              PreferenceCategory incomingCompletedCategory = CategoryPreferenceFactory.createCategory(this, R.string.incoming_call_completed, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingCompleted = new AGCheckboxPreference(this);
              highlightIncomingCompleted.setKey("highlight_calls_incoming_typeicon");
              highlightIncomingCompleted.setTitle(R.string.change_color_title);
              highlightIncomingCompleted.setSummary(R.string.change_color_summury);
              highlightIncomingCompleted.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingCompleted.setIcon(myApplication.defaultTheme.incomingCompletedIcon.getPreviewIcon());
              incomingCompletedCategory.addPreference(highlightIncomingCompleted);
              ColorPickerPreference highlightIncomingCompletedColor = new ColorPickerPreference((Context)this);
              highlightIncomingCompletedColor.setDefaultValue(Integer.valueOf(-13990505));
              highlightIncomingCompletedColor.setKey("highlight_calls_incoming_typeicon_color");
              highlightIncomingCompletedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingCompletedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingCompletedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingCompletedColor.setPersistent(true);
              incomingCompletedCategory.addPreference(highlightIncomingCompletedColor);
              ((Preference)highlightIncomingCompletedColor).setDependency("highlight_calls_incoming_typeicon");
              PreferenceCategory incomingMissedCategory = CategoryPreferenceFactory.createCategory(this, R.string.incoming_call_missed, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingMissed = new AGCheckboxPreference(this);
              highlightIncomingMissed.setKey("highlight_calls_missed_typeicon");
              highlightIncomingMissed.setTitle(R.string.change_color_title);
              highlightIncomingMissed.setSummary(R.string.change_color_summury);
              highlightIncomingMissed.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingMissed.setIcon(myApplication.defaultTheme.missedIcon.getPreviewIcon());
              incomingMissedCategory.addPreference(highlightIncomingMissed);
              ColorPickerPreference highlightIncomingMissedColor = new ColorPickerPreference((Context)this);
              highlightIncomingMissedColor.setDefaultValue(Integer.valueOf(-4379064));
              highlightIncomingMissedColor.setKey("highlight_calls_missed_typeicon_color");
              highlightIncomingMissedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingMissedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingMissedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingMissedColor.setPersistent(true);
              incomingMissedCategory.addPreference(highlightIncomingMissedColor);
              ((Preference)highlightIncomingMissedColor).setDependency("highlight_calls_missed_typeicon");
              PreferenceCategory incomingRejectedCategory = CategoryPreferenceFactory.createCategory(this, R.string.incoming_call_rejected, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingRejected = new AGCheckboxPreference(this);
              highlightIncomingRejected.setKey("highlight_calls_rejected_typeicon");
              highlightIncomingRejected.setTitle(R.string.change_color_title);
              highlightIncomingRejected.setSummary(R.string.change_color_summury);
              highlightIncomingRejected.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingRejected.setIcon(myApplication.defaultTheme.rejectedIcon.getPreviewIcon());
              incomingRejectedCategory.addPreference(highlightIncomingRejected);
              ColorPickerPreference highlightIncomingRejectedColor = new ColorPickerPreference((Context)this);
              highlightIncomingRejectedColor.setDefaultValue(Integer.valueOf(-3321568));
              highlightIncomingRejectedColor.setKey("highlight_calls_rejected_typeicon_color");
              highlightIncomingRejectedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingRejectedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingRejectedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingRejectedColor.setPersistent(true);
              incomingRejectedCategory.addPreference(highlightIncomingRejectedColor);
              ((Preference)highlightIncomingRejectedColor).setDependency("highlight_calls_rejected_typeicon");
              PreferenceCategory incomingBlockedCategory = CategoryPreferenceFactory.createCategory(this, R.string.incoming_call_blocked, colorsForTypesScreen);
              CheckBoxPreference highlightIncomingBlocked = new AGCheckboxPreference(this);
              highlightIncomingBlocked.setKey("highlight_calls_blocked_typeicon");
              highlightIncomingBlocked.setTitle(R.string.change_color_title);
              highlightIncomingBlocked.setSummary(R.string.change_color_summury);
              highlightIncomingBlocked.setDefaultValue(Boolean.valueOf(false));
              highlightIncomingBlocked.setIcon(myApplication.defaultTheme.blockedIcon.getPreviewIcon());
              incomingBlockedCategory.addPreference(highlightIncomingBlocked);
              ColorPickerPreference highlightIncomingBlockedColor = new ColorPickerPreference((Context)this);
              highlightIncomingBlockedColor.setDefaultValue(Integer.valueOf(-8885107));
              highlightIncomingBlockedColor.setKey("highlight_calls_blocked_typeicon_color");
              highlightIncomingBlockedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingBlockedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightIncomingBlockedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightIncomingBlockedColor.setPersistent(true);
              incomingBlockedCategory.addPreference(highlightIncomingBlockedColor);
              ((Preference)highlightIncomingBlockedColor).setDependency("highlight_calls_blocked_typeicon");
              PreferenceCategory answeredExternallyCategory = CategoryPreferenceFactory.createCategory(this, R.string.incoming_call_answer_externally, colorsForTypesScreen);
              CheckBoxPreference highlightAnsweredExternally = new AGCheckboxPreference(this);
              highlightAnsweredExternally.setKey("highlight_calls_answer_externally_typeicon");
              highlightAnsweredExternally.setTitle(R.string.change_color_title);
              highlightAnsweredExternally.setSummary(R.string.change_color_summury);
              highlightAnsweredExternally.setDefaultValue(Boolean.valueOf(false));
              highlightAnsweredExternally.setIcon(myApplication.defaultTheme.answerExternallyIcon.getPreviewIcon());
              answeredExternallyCategory.addPreference(highlightAnsweredExternally);
              ColorPickerPreference highlightAnsweredExternallyColor = new ColorPickerPreference((Context)this);
              highlightAnsweredExternallyColor.setDefaultValue(Integer.valueOf(-7448278));
              highlightAnsweredExternallyColor.setKey("highlight_calls_answer_externally_typeicon_color");
              highlightAnsweredExternallyColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightAnsweredExternallyColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightAnsweredExternallyColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightAnsweredExternallyColor.setPersistent(true);
              answeredExternallyCategory.addPreference(highlightAnsweredExternallyColor);
              ((Preference)highlightAnsweredExternallyColor).setDependency("highlight_calls_answer_externally_typeicon");
              PreferenceCategory outgoingCompletedCategory = CategoryPreferenceFactory.createCategory(this, R.string.outgoing_call_completed, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingCompleted = new AGCheckboxPreference(this);
              highlightOutgoingCompleted.setKey("highlight_calls_outgoing_typeicon");
              highlightOutgoingCompleted.setTitle(R.string.change_color_title);
              highlightOutgoingCompleted.setSummary(R.string.change_color_summury);
              highlightOutgoingCompleted.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingCompleted.setIcon(myApplication.defaultTheme.outgoingCompletedIcon.getPreviewIcon());
              outgoingCompletedCategory.addPreference(highlightOutgoingCompleted);
              ColorPickerPreference highlightOutgoingCompletedColor = new ColorPickerPreference((Context)this);
              highlightOutgoingCompletedColor.setDefaultValue(Integer.valueOf(-16737676));
              highlightOutgoingCompletedColor.setKey("highlight_calls_outgoing_typeicon_color");
              highlightOutgoingCompletedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCompletedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCompletedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingCompletedColor.setPersistent(true);
              outgoingCompletedCategory.addPreference(highlightOutgoingCompletedColor);
              ((Preference)highlightOutgoingCompletedColor).setDependency("highlight_calls_outgoing_typeicon");
              PreferenceCategory outgoingNotAnsweredCategory = CategoryPreferenceFactory.createCategory(this, R.string.outgoing_call_not_answered, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingNotAnswered = new AGCheckboxPreference(this);
              highlightOutgoingNotAnswered.setKey("highlight_calls_outgoing_missed_typeicon");
              highlightOutgoingNotAnswered.setTitle(R.string.change_color_title);
              highlightOutgoingNotAnswered.setSummary(R.string.change_color_summury);
              highlightOutgoingNotAnswered.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingNotAnswered.setIcon(myApplication.defaultTheme.outgoingNotAnsweredIcon.getPreviewIcon());
              outgoingNotAnsweredCategory.addPreference(highlightOutgoingNotAnswered);
              ColorPickerPreference highlightOutgoingNotAnsweredColor = new ColorPickerPreference((Context)this);
              highlightOutgoingNotAnsweredColor.setDefaultValue(Integer.valueOf(-4379064));
              highlightOutgoingNotAnsweredColor.setKey("highlight_calls_outgoing_missed_typeicon_color");
              highlightOutgoingNotAnsweredColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingNotAnsweredColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingNotAnsweredColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingNotAnsweredColor.setPersistent(true);
              outgoingNotAnsweredCategory.addPreference(highlightOutgoingNotAnsweredColor);
              ((Preference)highlightOutgoingNotAnsweredColor).setDependency("highlight_calls_outgoing_missed_typeicon");
              PreferenceCategory outgoingBusyCategory = CategoryPreferenceFactory.createCategory(this, R.string.outgoing_call_busy, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingBusy = new AGCheckboxPreference(this);
              highlightOutgoingBusy.setKey("highlight_calls_outgoing_busy_typeicon");
              highlightOutgoingBusy.setTitle(R.string.change_color_title);
              highlightOutgoingBusy.setSummary(R.string.change_color_summury);
              highlightOutgoingBusy.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingBusy.setIcon(myApplication.defaultTheme.outgoingBusyIcon.getPreviewIcon());
              outgoingBusyCategory.addPreference(highlightOutgoingBusy);
              ColorPickerPreference highlightOutgoingBusyColor = new ColorPickerPreference((Context)this);
              highlightOutgoingBusyColor.setDefaultValue(Integer.valueOf(-3321568));
              highlightOutgoingBusyColor.setKey("highlight_calls_outgoing_busy_typeicon_color");
              highlightOutgoingBusyColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingBusyColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingBusyColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingBusyColor.setPersistent(true);
              outgoingBusyCategory.addPreference(highlightOutgoingBusyColor);
              ((Preference)highlightOutgoingBusyColor).setDependency("highlight_calls_outgoing_busy_typeicon");
              PreferenceCategory outgoingCancelledCategory = CategoryPreferenceFactory.createCategory(this, R.string.outgoing_call_cancelled, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingCancelled = new AGCheckboxPreference(this);
              highlightOutgoingCancelled.setKey("highlight_calls_outgoing_cancelled_typeicon");
              highlightOutgoingCancelled.setTitle(R.string.change_color_title);
              highlightOutgoingCancelled.setSummary(R.string.change_color_summury);
              highlightOutgoingCancelled.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingCancelled.setIcon(myApplication.defaultTheme.outgoingCancelledIcon.getPreviewIcon());
              outgoingCancelledCategory.addPreference(highlightOutgoingCancelled);
              ColorPickerPreference highlightOutgoingCancelledColor = new ColorPickerPreference((Context)this);
              highlightOutgoingCancelledColor.setDefaultValue(Integer.valueOf(-8885107));
              highlightOutgoingCancelledColor.setKey("highlight_calls_outgoing_cancelled_typeicon_color");
              highlightOutgoingCancelledColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCancelledColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingCancelledColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingCancelledColor.setPersistent(true);
              outgoingCancelledCategory.addPreference(highlightOutgoingCancelledColor);
              ((Preference)highlightOutgoingCancelledColor).setDependency("highlight_calls_outgoing_cancelled_typeicon");
              PreferenceCategory outgoingRejectedCategory = CategoryPreferenceFactory.createCategory(this, R.string.outgoing_call_rejected, colorsForTypesScreen);
              CheckBoxPreference highlightOutgoingRejected = new AGCheckboxPreference(this);
              highlightOutgoingRejected.setKey("highlight_calls_outgoing_rejected_typeicon");
              highlightOutgoingRejected.setTitle(R.string.change_color_title);
              highlightOutgoingRejected.setSummary(R.string.change_color_summury);
              highlightOutgoingRejected.setDefaultValue(Boolean.valueOf(false));
              highlightOutgoingRejected.setIcon(myApplication.defaultTheme.outgoingRejectedIcon.getPreviewIcon());
              outgoingRejectedCategory.addPreference(highlightOutgoingRejected);
              ColorPickerPreference highlightOutgoingRejectedColor = new ColorPickerPreference((Context)this);
              highlightOutgoingRejectedColor.setDefaultValue(Integer.valueOf(-4292076));
              highlightOutgoingRejectedColor.setKey("highlight_calls_outgoing_rejected_typeicon_color");
              highlightOutgoingRejectedColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingRejectedColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightOutgoingRejectedColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightOutgoingRejectedColor.setPersistent(true);
              outgoingRejectedCategory.addPreference(highlightOutgoingRejectedColor);
              ((Preference)highlightOutgoingRejectedColor).setDependency("highlight_calls_outgoing_rejected_typeicon");
              PreferenceCategory voicemailCategory = CategoryPreferenceFactory.createCategory(this, R.string.voice_mail, colorsForTypesScreen);
              CheckBoxPreference highlightVoicemail = new AGCheckboxPreference(this);
              highlightVoicemail.setKey("highlight_calls_voicemail_typeicon");
              highlightVoicemail.setTitle(R.string.change_color_title);
              highlightVoicemail.setSummary(R.string.change_color_summury);
              highlightVoicemail.setDefaultValue(Boolean.valueOf(false));
              highlightVoicemail.setIcon(myApplication.defaultTheme.voicemailIcon.getPreviewIcon());
              voicemailCategory.addPreference(highlightVoicemail);
              ColorPickerPreference highlightVoicemailColor = new ColorPickerPreference((Context)this);
              highlightVoicemailColor.setDefaultValue(Integer.valueOf(-7448278));
              highlightVoicemailColor.setKey("highlight_calls_voicemail_typeicon_color");
              highlightVoicemailColor.setTitle(R.string.highlight_calls_typeicon_color_title);
              highlightVoicemailColor.setDialogTitle(R.string.highlight_calls_typeicon_color_title);
              highlightVoicemailColor.setSummary(R.string.highlight_calls_typeicon_color_summary);
              highlightVoicemailColor.setPersistent(true);
              voicemailCategory.addPreference(highlightVoicemailColor);
              ((Preference)highlightVoicemailColor).setDependency("highlight_calls_voicemail_typeicon");
              PreferenceCategory categoryTypeIcons = CategoryPreferenceFactory.createCategory(this, R.string.other_settings, subScreen);
              SeekBarPreference iconHeight = new SeekBarPreference((Context)this, 36, 20, 56);
              iconHeight.setKey("listview_calllog_type_button_height");
              iconHeight.setTitle(R.string.height_of_icon_of_call_type_title);
              iconHeight.setDialogTitle(R.string.height_of_icon_of_call_type_title);
              iconHeight.setSummary(R.string.height_of_icon_of_call_type_summary);
              iconHeight.setDefaultValue(Integer.valueOf(36));
              iconHeight.setPersistent(true);
              categoryTypeIcons.addPreference(iconHeight);
            } 
          } 
        PreferenceCategory pref_category_service = new AGCategoryPreference(this);
        pref_category_service.setTitle(R.string.service_title);
        preferenceScreenSetupIcons.addPreference(pref_category_service);
        PreferenceScreen otherSettings = getPreferenceManager().createPreferenceScreen(this);
        otherSettings.setLayoutResource(R.layout.preferencescreen);
        otherSettings.setKey("service_title_preference_screen_key_2");
        otherSettings.setTitle(R.string.service_title);
        otherSettings.setSummary(R.string.service_summary);
        preferenceScreenSetupIcons.addPreference(otherSettings);
        Preference saveIconsPreference = new Preference((Context)this);
        saveIconsPreference.setTitle(R.string.save_iconset_to_file_title);
        saveIconsPreference.setSummary(R.string.save_iconset_to_file_summary);
        saveIconsPreference.setKey("save_iconset_to_file");
        otherSettings.addPreference(saveIconsPreference);
        Preference loadIconsPreference = new Preference((Context)this);
        loadIconsPreference.setTitle(R.string.load_iconset_from_file_title);
        loadIconsPreference.setSummary(R.string.load_iconset_from_file_summary);
        loadIconsPreference.setKey("load_iconset_from_file");
        otherSettings.addPreference(loadIconsPreference);
    }


    // Reads the settings version stored in a zipped backup; returns the given value if it is absent
    public final String readSettingVersion(Uri uri, String version) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry nextEntry = zipStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                if (!nextEntry.getName().equals("setting_version.dat")) {
                    zipStream.closeEntry();
                    continue;
                }
                byte[] buffer = new byte[1024];
                int read = zipStream.read(buffer);
                if (read != -1) {
                    version = new String(buffer, 0, read);
                }
                zipStream.closeEntry();
                break;
            }
            zipStream.close();
            return version;
        } catch (Exception e) {
            ErrorLogger.log(e, TextBuilder.create("Preferences "), 'e', false, "Preferences");
        }
        return version;
    }


    public final void buildPagePreferences(PreferenceScreen root, String keyRoot) {
        if(myApplication.defaultTheme.viewStyles.containsKey(keyRoot)) {
            final ViewStyle style = myApplication.defaultTheme.viewStyles.get(keyRoot);
            PreferenceCategory pref0;
            if(style.styleType < 3) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_font_title, root);
                AGCheckboxPreference pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_default", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_font);
                pref0.addPreference(pref);

                SeekBarPreference pref1 = new SeekBarPreference(this, style.font_size, 8, 54);
                pref1.setKey(keyRoot + "_font_size");
                pref1.setTitle(R.string.font_settings_font_size);
                pref1.setDialogTitle(R.string.font_settings_font_size);
                pref1.setSummary(R.string.font_settings_font_size_summury);
                pref1.setDefaultValue(style.font_size);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_default");

                final ListPreference pref2 = new AGCPreferenceList(this);
                pref2.setKey(keyRoot + "_font_typeface");
                pref2.setDefaultValue(String.valueOf(style.font_typeface));
                pref2.setEntries(R.array.font_typeface);
                pref2.setEntryValues(R.array.font_typeface_values);
                pref2.setTitle(R.string.font_settings_font_typeface);
                pref2.setDialogTitle(R.string.font_settings_font_typeface);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_default");

                final AGCheckboxPreference pref3 = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_all_caps", pref3, R.string.all_caps, R.string.all_caps_summary);
                pref3.setDefaultValue(style.all_caps);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_default");

                final AGCheckboxPreference pref4 = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_word_wrap", pref4, R.string.font_settings_text_wordwrap, R.string.font_settings_text_wordwrap_summury);
                pref4.setDefaultValue(style.word_wrap);
                pref0.addPreference(pref4);
                pref4.setDependency(keyRoot + "_change_default");

                SeekBarPreference pref5 = new SeekBarPreference(this, style.maxlines, 0, 10);
                pref5.setKey(keyRoot + "_maxlines");
                pref5.setTitle(R.string.font_settings_max_lines_title);
                pref5.setDialogTitle(R.string.font_settings_max_lines_title);
                pref5.setSummary(R.string.font_settings_max_lines_summury);
                pref5.setDefaultValue(style.maxlines);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_default");
            } else if(style.styleType == 5) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.basic_settings, root);
                AGCheckboxPreference pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_default", pref, R.string.hide_button, R.string.hide_button_summary);
                pref.setDefaultValue(style.change_font);
                pref0.addPreference(pref);
            }

            // margins
            pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_margins_title, root);
            AGCheckboxPreference pref = new AGCheckboxPreference(this);
            CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_margins", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
            pref.setDefaultValue(style.change_margins);
            pref0.addPreference(pref);

            SeekBarPreference pref1 = new SeekBarPreference(this, style.margin_left, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_left, pref1, keyRoot, "_margin_left", R.string.font_settings_margin_left, R.string.font_settings_margin_left);
            pref1.setSummary(R.string.font_settings_margin_summury);
            pref1.setPersistent(true);
            pref0.addPreference(pref1);
            pref1.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref2 = new SeekBarPreference(this, style.margin_top, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_top, pref2, keyRoot, "_margin_top", R.string.font_settings_margin_top, R.string.font_settings_margin_top);
            pref2.setSummary(R.string.font_settings_margin_summury);
            pref2.setPersistent(true);
            pref0.addPreference(pref2);
            pref2.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref3 = new SeekBarPreference(this, style.margin_right, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_right, pref3, keyRoot, "_margin_right", R.string.font_settings_margin_right, R.string.font_settings_margin_right);
            pref3.setSummary(R.string.font_settings_margin_summury);
            pref3.setPersistent(true);
            pref0.addPreference(pref3);
            pref3.setDependency(keyRoot + "_change_margins");

            SeekBarPreference pref4 = new SeekBarPreference(this, style.margin_bottom, -300, 300);
            PreferenceSetup.setupSeekBarPreference(style.margin_bottom, pref4, keyRoot, "_margin_bottom", R.string.font_settings_margin_bottom, R.string.font_settings_margin_bottom);
            pref4.setSummary(R.string.font_settings_margin_summury);
            pref4.setPersistent(true);
            pref0.addPreference(pref4);
            pref4.setDependency(keyRoot + "_change_margins");

            // paddings
            if(style.styleType < 5) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_paddings_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_paddings", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_paddings);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.padding_left, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_left, pref1, keyRoot, "_padding_left", R.string.font_settings_padding_left, R.string.font_settings_padding_left);
                pref1.setSummary(R.string.font_settings_padding_summury);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_paddings");

                pref2 = new SeekBarPreference(this, style.padding_top, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_top, pref2, keyRoot, "_padding_top", R.string.font_settings_padding_top, R.string.font_settings_padding_top);
                pref2.setSummary(R.string.font_settings_padding_summury);
                pref2.setPersistent(true);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_paddings");

                pref3 = new SeekBarPreference(this, style.padding_right, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_right, pref3, keyRoot, "_padding_right", R.string.font_settings_padding_right, R.string.font_settings_padding_right);
                pref3.setSummary(R.string.font_settings_padding_summury);
                pref3.setPersistent(true);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_paddings");

                pref4 = new SeekBarPreference(this, style.padding_bottom, -300, 300);
                PreferenceSetup.setupSeekBarPreference(style.padding_bottom, pref4, keyRoot, "_padding_bottom", R.string.font_settings_padding_bottom, R.string.font_settings_padding_bottom);
                pref4.setSummary(R.string.font_settings_padding_summury);
                pref4.setPersistent(true);
                pref0.addPreference(pref4);
                pref4.setDependency(keyRoot + "_change_paddings");
            }

            // gravity
            if(style.styleType != 2 && style.styleType != 3 && style.styleType != 7) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_gravity_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_gravity", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_gravity);
                pref0.addPreference(pref);

                final DialogPreference pref5 = new GravityPickerPreference(this, style.gravity);
                pref5.setDefaultValue(style.gravity);
                pref5.setKey(keyRoot + "_gravity");
                pref5.setTitle(R.string.gravity_title);
                pref5.setDialogTitle(R.string.gravity_title);
                pref5.setSummary(R.string.gravity_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_gravity");
            }

            // height
            if(style.styleType != 3) {
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_height_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_height", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_height);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.height, 0, 1000);
                PreferenceSetup.setupSeekBarPreference(style.height, pref1, keyRoot, "_height", R.string.font_settings_height_title, R.string.font_settings_height_title);
                pref1.setSummary(R.string.font_settings_height_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_height");

                // width
                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.customize_width_title);
                root.addPreference(pref0);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_width", pref, R.string.font_settings_use_default, R.string.font_settings_use_default_summury);
                pref.setDefaultValue(style.change_width);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.width, 0, 1000);
                pref1.setDefaultValue(style.width);
                pref1.setKey(keyRoot + "_width");
                if(style.styleType != 5 && style.styleType != 6) {
                    pref1.setTitle(R.string.font_settings_width_title);
                    pref1.setDialogTitle(R.string.font_settings_width_title);
                } else {
                    pref1.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    pref1.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.font_settings_width_title));
                }
                pref1.setSummary(R.string.font_settings_width_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_width");

                if(style.styleType == 5 || style.styleType == 6) {
                    ListPreference listPref1;
                    listPref1 = new AGCPreferenceList(this);
                    listPref1.setKey(keyRoot + "_scalingtype");
                    listPref1.setDefaultValue(String.valueOf(style.scalingType));
                    listPref1.setEntries(R.array.slider_width_scaling_types_entries);
                    listPref1.setEntryValues(R.array.slider_width_scaling_types_values);
                    listPref1.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    listPref1.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.font_settings_width_title));
                    pref0.addPreference(listPref1);
                    listPref1.setDependency(keyRoot + "_change_width");
                }
            }

            if(style.styleType < 3) {
                // forecolor
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_forecolor_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_forecolor", pref, R.string.change_color_title, R.string.change_color_summury);
                pref.setDefaultValue(style.change_forecolor);
                pref0.addPreference(pref);

                final ColorPickerPreference pref5 = new ColorPickerPreference(this);
                pref5.setDefaultValue(style.forecolor);
                pref5.setKey(keyRoot + "_forecolor");
                pref5.setTitle(R.string.color_title);
                pref5.setDialogTitle(R.string.color_title);
                pref5.setSummary(R.string.color_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_forecolor");

                // shadow
                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.customize_shadow_title);
                root.addPreference(pref0);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_shadow", pref, R.string.change_shadow_setttings_title, R.string.change_shadow_setttings_summary);
                pref.setDefaultValue(style.change_shadow);
                pref0.addPreference(pref);

                pref1 = new SeekBarPreference(this, style.shadow_radius, 1, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_radius, pref1, keyRoot, "_shadow_radius", R.string.radius_title, R.string.radius_title);
                pref1.setSummary(R.string.radius_summary);
                pref1.setPersistent(true);
                pref0.addPreference(pref1);
                pref1.setDependency(keyRoot + "_change_shadow");

                pref2 = new SeekBarPreference(this, style.shadow_dx, -10, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_dx, pref2, keyRoot, "_shadow_dx", R.string.distancex_title, R.string.distancex_title);
                pref2.setSummary(R.string.distancex_summary);
                pref2.setPersistent(true);
                pref0.addPreference(pref2);
                pref2.setDependency(keyRoot + "_change_shadow");

                pref3 = new SeekBarPreference(this, style.shadow_dy, -10, 10);
                PreferenceSetup.setupSeekBarPreference(style.shadow_dy, pref3, keyRoot, "_shadow_dy", R.string.distancey_title, R.string.distancey_title);
                pref3.setSummary(R.string.distancey_summary);
                pref3.setPersistent(true);
                pref0.addPreference(pref3);
                pref3.setDependency(keyRoot + "_change_shadow");

                final ColorPickerPreference pref6 = new ColorPickerPreference(this);
                pref6.setDefaultValue(style.shadow_color);
                pref6.setKey(keyRoot + "_shadow_color");
                pref6.setTitle(R.string.color_title);
                pref6.setDialogTitle(R.string.color_title);
                pref6.setSummary(R.string.color_summary);
                pref6.setPersistent(true);
                pref0.addPreference(pref6);
                pref6.setDependency(keyRoot + "_change_shadow");
            }

            if(style.styleType < 5) {
                // BackgroundColor
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.customize_backgroundcolor_title, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_backgroundcolor", pref, R.string.change_background_title, R.string.change_background_summary);
                pref.setDefaultValue(style.change_backgroundcolor);
                pref0.addPreference(pref);

                final AGCheckboxPreference pref6 = new AGCheckboxPreference( this );
                pref6.setKey( TextBuilder.withPrefix( keyRoot ).append( ViewStyle.slotSuffix( 0 ) ).toString() );
                pref6.setTitle( R.string.background_in_PNG_PNG_9_format_category );
                pref6.setSummary( R.string.background_in_PNG_PNG_9_format_title );

                pref6.setDefaultValue( style.isSlotEnabled( 0 ) );
                pref6.setDisableDependentsState( true );
                pref6.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange( Preference preference, Object newValue )
                    {
                        if ( newValue instanceof Boolean )
                        {
                            Preferences.onIconCheckChanged( Preferences.this, style, 0, (Boolean)newValue, true );
                        }
                        return true;
                    }
                } );
                pref0.addPreference( pref6 );
                setPreferenceThemeIcon( pref6, keyRoot, 0, false );
                pref6.setDependency(keyRoot + "_change_backgroundcolor");

                final ListPreference backImgScalingOptions = new AGCPreferenceList(this);
                backImgScalingOptions.setKey(keyRoot + "_scalingtype");
                backImgScalingOptions.setDefaultValue(String.valueOf(style.scalingType));
                backImgScalingOptions.setEntries(R.array.backgroung_image_scaling_types);
                backImgScalingOptions.setEntryValues(R.array.backgroung_image_scaling_types_values);
                backImgScalingOptions.setTitle(R.string.scaling_type);
                backImgScalingOptions.setDialogTitle(R.string.scaling_type);
                backImgScalingOptions.setEnabled(style.is_png_normal_background && !style.ninePatchSlots[0] && style.change_backgroundcolor);
                pref0.addPreference(backImgScalingOptions);

                final ColorPickerPreference pref5 = new ColorPickerPreference(this);
                pref5.setDefaultValue(style.backgroundcolor);
                pref5.setKey(keyRoot + "_backgroundcolor");
                pref5.setTitle(R.string.color_title);
                pref5.setDialogTitle(R.string.color_title);
                pref5.setSummary(R.string.color_summary);
                pref5.setPersistent(true);
                pref0.addPreference(pref5);
                pref5.setDependency(keyRoot + "_change_backgroundcolor");

                final GradientPickerPreference modePicker = new GradientPickerPreference(this);
                modePicker.setKey(keyRoot + "_backgroundtype");
                modePicker.setMode(5);
                modePicker.setDefaultValue(String.valueOf(style.backgroundtype));
                modePicker.setEntries(R.array.background_type_entries);
                modePicker.setEntryValues(R.array.background_type_values);
                modePicker.setTitle(R.string.background_type_title);
                modePicker.setDialogTitle(R.string.background_type_title);
                modePicker.setSummary(getString(R.string.background_type_summary));
                pref0.addPreference(modePicker);
                modePicker.setDependency(keyRoot + "_change_backgroundcolor");

                final GradientPickerPreference pref7 = new GradientPickerPreference(this);
                pref7.setKey(keyRoot + "_backgroundgradient");
                pref7.setMode(4);
                pref7.setDefaultValue(String.valueOf(style.backgroundgradient));
                pref7.setEntries(R.array.gradient_orientation_entries);
                pref7.setEntryValues(R.array.gradient_orientation_values);
                pref7.setTitle(R.string.gradient_orientation_title);
                pref7.setDialogTitle(R.string.gradient_orientation_title);
                pref7.setSummary(getString(R.string.gradient_orientation_summury));
                pref0.addPreference(pref7);
                pref7.setDependency(keyRoot + "_change_backgroundcolor");

                final ColorPickerPreference pref8 = new ColorPickerPreference(this);
                pref8.setDefaultValue(style.backgroundcolor2);
                pref8.setKey(keyRoot + "_backgroundcolor2");
                pref8.setTitle(R.string.color2_title);
                pref8.setDialogTitle(R.string.color2_title);
                pref8.setSummary(R.string.color_summary);
                pref8.setPersistent(true);
                pref0.addPreference(pref8);
                pref8.setDependency(keyRoot + "_change_backgroundcolor");

                final ColorPickerPreference pref9 = new ColorPickerPreference(this);
                pref9.setDefaultValue(style.backgroundcolor3);
                pref9.setKey(keyRoot + "_backgroundcolor3");
                pref9.setTitle(R.string.color3_title);
                pref9.setDialogTitle(R.string.color3_title);
                pref9.setSummary(R.string.color_summary);
                pref9.setPersistent(true);
                pref0.addPreference(pref9);
                pref9.setDependency(keyRoot + "_change_backgroundcolor");
            } else if(style.styleType != 7) {
                // icons
                pref0 = CategoryPreferenceFactory.createCategory(this, R.string.change_icon, root);
                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_forecolor", pref, R.string.change_icon, R.string.change_default_icon);
                pref.setDefaultValue(style.change_forecolor);
                pref0.addPreference(pref);
                updateForeColorIcon(keyRoot, false);

                if(style.styleType == 5 || style.styleType == 6) {
                    final AGCheckboxPreference pref32 = new AGCheckboxPreference(this);
                    pref32.setKey(keyRoot + "_all_caps");
                    pref32.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.button_label_title));
                    pref32.setDefaultValue(style.all_caps);
                    pref0.addPreference(pref32);
                    pref32.setDependency(keyRoot + "_change_forecolor");

                    final AGCheckboxPreference pref33 = new AGCheckboxPreference(this);
                    pref33.setKey(keyRoot + "_word_wrap");
                    pref33.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.invert_selection));
                    pref33.setDefaultValue(style.word_wrap);
                    pref0.addPreference(pref33);
                    pref33.setDependency(keyRoot + "_change_forecolor");

                    final ColorPickerPreference pref6 = new ColorPickerPreference(this);
                    pref6.setDefaultValue(style.backgroundcolor3);
                    pref6.setKey(keyRoot + "_backgroundcolor3");
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.color_title));
                    pref6.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.color_title));
                    pref6.setSummary(R.string.color_summary);
                    pref6.setPersistent(true);
                    pref0.addPreference(pref6);
                    pref6.setDependency(keyRoot + "_change_forecolor");

                    final ColorPickerPreference pref61 = new ColorPickerPreference(this);
                    pref61.setDefaultValue(style.forecolor);
                    pref61.setKey(keyRoot + "_forecolor");
                    pref61.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.background_color));
                    pref61.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.background_color));
                    pref61.setSummary(R.string.color_summary);
                    pref61.setPersistent(true);
                    pref0.addPreference(pref61);
                    pref61.setDependency(keyRoot + "_change_forecolor");
                }

                // normal icon
                AGCheckboxPreference pref6 = new AGCheckboxPreference(this);
                pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(2)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref6.setTitle(R.string.icon_normal_state);
                    pref6.setSummary(R.string.normal_icon_state);
                } else {
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_icon_state));
                    pref6.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_icon_state));
                }
                pref6.setDefaultValue(style.isSlotEnabled(2));
                pref6.setDisableDependentsState(true);
                pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 2, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref6);
                setPreferenceThemeIcon(pref6, keyRoot, 2, false);
                pref6.setDependency(keyRoot + "_change_forecolor");

                // pressed icon
                AGCheckboxPreference pref7 = new AGCheckboxPreference(this);
                pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(3)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref7.setTitle(R.string.icon_pressed_state);
                    pref7.setSummary(R.string.pressed_icon_state);
                } else {
                    pref7.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                    pref7.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                }
                pref7.setDefaultValue(style.isSlotEnabled(3));
                pref7.setDisableDependentsState(true);
                pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 3, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref7);
                setPreferenceThemeIcon(pref7, keyRoot, 3, false);
                pref7.setDependency(keyRoot + "_change_forecolor");

                pref0 = new AGCategoryPreference(this);
                pref0.setTitle(R.string.change_background_title);
                root.addPreference(pref0);

                pref = new AGCheckboxPreference(this);
                CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_backgroundcolor", pref, R.string.change_background_title, R.string.change_background_summary);
                pref.setDefaultValue(style.change_backgroundcolor);
                pref0.addPreference(pref);

                if(style.styleType == 5 || style.styleType == 6) {
                    ColorPickerPreference pref5 = new ColorPickerPreference(this);
                    pref5.setDefaultValue(style.backgroundcolor);
                    pref5.setKey(keyRoot + "_backgroundcolor");
                    pref5.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref5.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref5.setSummary(R.string.color_summary);
                    pref5.setPersistent(true);
                    pref0.addPreference(pref5);
                    pref5.setDependency(keyRoot + "_change_backgroundcolor");

                    ColorPickerPreference pref8 = new ColorPickerPreference(this);
                    pref8.setDefaultValue(style.backgroundcolor2);
                    pref8.setKey(keyRoot + "_backgroundcolor2");
                    pref8.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.pressed_background_state));
                    pref8.setDialogTitle(PreferenceTextJoiner.joinPreferences(this, R.string.slider, new StringBuilder(), ": ", R.string.pressed_background_state));
                    pref8.setSummary(R.string.color_summary);
                    pref8.setPersistent(true);
                    pref0.addPreference(pref8);
                    pref8.setDependency(keyRoot + "_change_backgroundcolor");
                }

                pref6 = new AGCheckboxPreference(this);
                pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(0)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref6.setTitle(R.string.background_normal_state);
                    pref6.setSummary(R.string.normal_background_state);
                } else {
                    pref6.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_background_state));
                    pref6.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.normal_background_state));
                }
                pref6.setDefaultValue(style.isSlotEnabled(0));
                pref6.setDisableDependentsState( true );
                pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 0, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref6);
                setPreferenceThemeIcon(pref6, keyRoot, 0, false);
                pref6.setDependency(keyRoot + "_change_backgroundcolor");

                pref7 = new AGCheckboxPreference(this);
                pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(1)).toString());
                if(style.styleType != 5 && style.styleType != 6) {
                    pref7.setTitle(R.string.background_pressed_state);
                    pref7.setSummary(R.string.pressed_background_state);
                } else {
                    pref7.setTitle(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                    pref7.setSummary(PreferenceTextJoiner.joinPreferences(this, R.string.button, new StringBuilder(), ": ", R.string.pressed_icon_state));
                }
                pref7.setDefaultValue(style.isSlotEnabled(1));
                pref7.setDisableDependentsState( true );
                pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        if (newValue instanceof Boolean) {
                            Preferences.onIconCheckChanged(Preferences.this, style, 1, (Boolean)newValue, true);
                        }
                        return true;
                    }
                });
                pref0.addPreference(pref7);
                setPreferenceThemeIcon(pref7, keyRoot, 1, false);
                pref7.setDependency(keyRoot + "_change_backgroundcolor");

                updateBackgroundIcon(keyRoot, false);

                if(style.styleType == 5) {
                    pref0 = CategoryPreferenceFactory.createCategory(this, R.string.associated_gesture, root);
                    ListPreference pref22;
                    pref22 = new AGCPreferenceList(this);
                    pref22.setKey(keyRoot + "_font_typeface");
                    pref22.setDefaultValue(String.valueOf(style.font_typeface));
                    pref22.setEntries(R.array.button_gesture_swipes_entries);
                    pref22.setEntryValues(R.array.button_gesture_swipes_values);
                    pref22.setTitle(R.string.gesture);
                    pref22.setDialogTitle(R.string.gesture);
                    pref0.addPreference(pref22);
                    updateFontIcon(pref22, keyRoot, false);

                    pref = new AGCheckboxPreference(this);
                    CheckboxSetup.setupCheckboxPreference(keyRoot, "_change_shadow", pref, R.string.change_gesture_icon, R.string.change_default_gesture_icon);
                    pref.setDefaultValue(style.change_shadow);
                    pref0.addPreference(pref);
                    updateShadowIcon(keyRoot, false);

                    // normal gesture icon
                    pref6 = new AGCheckboxPreference(this);
                    pref6.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(4)).toString());
                    pref6.setTitle(R.string.gesture_icon_normal_state);
                    pref6.setSummary(R.string.normal_icon_state);
                    pref6.setDefaultValue(style.isSlotEnabled(4));
                    pref6.setDisableDependentsState( true );
                    pref6.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if (newValue instanceof Boolean) {
                                Preferences.onIconCheckChanged(Preferences.this, style, 4, (Boolean)newValue, true);
                            }
                            return true;
                        }
                    });
                    pref0.addPreference(pref6);
                    setPreferenceThemeIcon(pref6, keyRoot, 4, false);
                    pref6.setDependency(keyRoot + "_change_shadow");

                    // pressed gesture icon
                    pref7 = new AGCheckboxPreference(this);
                    pref7.setKey(TextBuilder.withPrefix(keyRoot).append(ViewStyle.slotSuffix(5)).toString());
                    pref7.setTitle(R.string.gesture_icon_pressed_state);
                    pref7.setSummary(R.string.pressed_icon_state);
                    pref7.setDefaultValue(style.isSlotEnabled(5));
                    pref7.setDisableDependentsState( true );
                    pref7.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            if (newValue instanceof Boolean) {
                                Preferences.onIconCheckChanged(Preferences.this, style, 5, (Boolean)newValue, true);
                            }
                            return true;
                        }
                    });
                    pref0.addPreference(pref7);
                    setPreferenceThemeIcon(pref7, keyRoot, 5, false);
                    pref7.setDependency(keyRoot + "_change_shadow");
                }
            }

            // restore button
            pref0 = new AGCategoryPreference(this);
            pref0.setTitle(R.string.pref_title_restore_settings);
            root.addPreference(pref0);
            final Preference restorePref = new Preference(this);
            restorePref.setTitle(R.string.restore_default_values_title);
            restorePref.setKey(keyRoot + "_restore_default_values");
            restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String prefKey = preference.getKey();
                    // strip the "_restore_default_values" suffix to get the page key
                    final String keyRoot = prefKey.substring(0, prefKey.length() - "_restore_default_values".length());
                    final AlertDialog.Builder restore = new AlertDialog.Builder(Preferences.this);
                    restore.setTitle(R.string.pref_title_restore_settings)
                       .setMessage(getResources().getString(R.string.restore_default_values_title) + "?")
                       .setCancelable(false)
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               ViewStyle style = myApplication.defaultTheme.viewStyles.get(keyRoot);
                               NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
                               style.revert(prefs);
                               style.save(prefs);
                               PreferenceScreen keyRootScreen = (PreferenceScreen)getPreferenceScreen().findPreference(keyRoot);
                               keyRootScreen.removeAll();
                               buildPagePreferences(keyRootScreen, keyRoot);
                               MainActivity.needsMenuRefresh = true;
                               ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
                               dialog.cancel();
                           }
                       }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                           }
                       });
                    AlertDialog alert = restore.create();
                    alert.show();
                    myApplication.currentTheme.applyToDialog(alert, true);
                    return true;
                }
            });
            root.addPreference(restorePref);
            updateBackgroundPreferences2(keyRoot);
        }
    }




    public final void updateForeColorIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType < 5 || style.styleType == 7) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_forecolor");
        if (pr != null) {
            pr.setIcon(style.change_forecolor ? style.iconStateList : getDrawable(style.lastTopInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }




    public final void updateShadowIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType != 5) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_shadow");
        if (pr != null) {
            pr.setIcon(style.change_shadow ? style.giStateList : getDrawable(style.lastRightInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }




    public final void updatePreferenceIcon(String key, String xml, int id) {
        Preference pr = getPreferenceScreen().findPreference(key);
        if (pr != null) {
            setPreferenceThemeIcon(pr, xml, id, true);
        }
    }




    public final void updateBackgroundIcon(String key, boolean refreshList) {
        ViewStyle style = null;
        if (myApplication.defaultTheme.viewStyles.containsKey(key)) {
            style = myApplication.defaultTheme.viewStyles.get(key);
        } else {
            return;
        }
        if (style == null || style.styleType < 5 || style.styleType == 7) {
            return;
        }
        Preference pr = getPreferenceScreen().findPreference(key + "_change_backgroundcolor");
        if (pr != null) {
            pr.setIcon(style.change_backgroundcolor ? style.backgroundStateList : getDrawable(style.lastLeftInset));
        }
        if (refreshList) {
            PreferenceScreen ps = (PreferenceScreen) getPreferenceScreen().findPreference(key);
            if (ps != null) {
                ((BaseAdapter) ps.getRootAdapter()).notifyDataSetChanged();
            }
        }
    }




    public void updateDependentStyles() {
        String[] a = {"cbs_listview_normal", "cbs_listview_pressed", "cbs_listview_section_normal",
                "cbs_headerfooter_buttons_normal", "cbs_bottommenu_buttons_normal",
                "cbs_headerfooter_iconsbuttons_pressed", "cbs_numpad_buttons_normal", "cbs_dialog_buttons_normal"};
        for (int i = 0; i < 8; i++) {
            updateDependentPreferences(a[i]);
        }
    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }




    @Override
    public void onDestroy() {
        myApplication.unregisterContext(this);
        unregisterReceiver(ociResetReceiver);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceBound = false;
        super.onDestroy();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onPause() {
        super.onPause();
        myApplication.stopAnimations();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }




    @Override
    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }




    public final void addFileToZipByName(ZipOutputStream out, String oldFilePath, boolean deleteAfterArchiving) throws IOException {
        File f = new File(oldFilePath);
        if (f.exists()) {
            String newFilePath = f.getName();
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(f);
            ZipEntry ze = new ZipEntry(newFilePath);
            out.putNextEntry(ze);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
        if (deleteAfterArchiving && f.exists()) {
            f.delete();
        }
    }




    public final void addFileToZip(ZipOutputStream out, String oldFilePath, String newFilePath, boolean deleteAfterArchiving) throws IOException {
        File f = new File(oldFilePath);
        if (f.exists()) {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(f);
            ZipEntry ze = new ZipEntry(newFilePath);
            out.putNextEntry(ze);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            in.close();
        }
        if (deleteAfterArchiving && f.exists()) {
            f.delete();
        }
    }



    /**
     * Adds the search index entries for all settings of the view style stored under the given key,
     * grouped into categories whose path starts with the given parent path.
     */
    public final void addStylePreferences(String prefix, String prefidex) {
        if (myApplication.defaultTheme.viewStyles
                .containsKey(prefix)) {
            final ViewStyle styletype = myApplication.defaultTheme.viewStyles
                    .get(prefix);
            final boolean sliderFlag = styletype.styleType == 5
                    || styletype.styleType == 6;
            if (styletype.styleType < 3) {
                final String cusomizeFontCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                Preferences.this,
                                R.string.customize_font_title);
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_use_default),
                                getString(R.string.font_settings_use_default_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.concat(prefix,
                                        "_change_default"),
                                        "AGCheckboxPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_font_size),
                                formatPreferenceString(FileNames
                                        .concat(prefix, "_font_size"),
                                        styletype.font_size,
                                        R.string.font_settings_font_size_summury),
                                        cusomizeFontCategoryIdex,
                                        FileNames.concat(prefix, "_font_size"),
                                        "SeekBarPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_font_typeface),
                                getMappedStringPref(FileNames
                                        .concat(prefix, "_font_typeface"),
                                        styletype.font_typeface,
                                        R.array.font_typeface,
                                        R.array.font_typeface_values),
                                        cusomizeFontCategoryIdex,
                                        FileNames.concat(prefix, "_font_typeface"),
                                        "AGCPreferenceList"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.all_caps),
                                getString(R.string.all_caps_summary),
                                cusomizeFontCategoryIdex,
                                FileNames.concat(prefix,
                                        "_all_caps"),
                                        "AGCheckboxPreference"));
                dialRules
                        .add(new SearchIndexEntry(
                                getString(R.string.font_settings_text_wordwrap),
                                getString(R.string.font_settings_text_wordwrap_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.concat(prefix, "_word_wrap"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_max_lines_title),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_maxlines"),
                                styletype.maxlines,
                                R.string.font_settings_max_lines_summury),
                                cusomizeFontCategoryIdex,
                                FileNames.concat(prefix, "_maxlines"),
                                "SeekBarPreference"));
            } else if (styletype.styleType == 5) {
                final String cusomizeFontCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.basic_settings);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.hide_button),
                        getString(R.string.hide_button_summary),
                        cusomizeFontCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_default"),
                                "AGCheckboxPreference"));
            }
            final String cusomizeMarginsCategoryIdex = PreferenceKeyBuilder
                    .buildKey(TextBuilder.createBuilder(prefidex),
                            prefidex.length() > 0 ? " -> " : "",
                            Preferences.this,
                            R.string.customize_margins_title);
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_use_default),
                    getString(R.string.font_settings_use_default_summury),
                    cusomizeMarginsCategoryIdex,
                    FileNames.concat(prefix,
                            "_change_margins"),
                            "AGCheckboxPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_left),
                    formatPreferenceString(FileNames
                            .concat(prefix, "_margin_left"),
                            styletype.margin_left,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.concat(prefix, "_margin_left"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_top),
                    formatPreferenceString(FileNames
                            .concat(prefix, "_margin_top"),
                            styletype.margin_top,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.concat(prefix, "_margin_top"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_right),
                    formatPreferenceString(FileNames
                            .concat(prefix, "_margin_right"),
                            styletype.margin_right,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.concat(prefix, "_margin_right"),
                            "SeekBarPreference"));
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.font_settings_margin_bottom),
                    formatPreferenceString(FileNames
                            .concat(prefix, "_margin_bottom"),
                            styletype.margin_bottom,
                            R.string.font_settings_margin_summury),
                            cusomizeMarginsCategoryIdex,
                            FileNames.concat(prefix, "_margin_bottom"),
                            "SeekBarPreference"));
            if (styletype.styleType < 5) {
                final String customizePaddingsCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_paddings_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizePaddingsCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_paddings"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_left),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_padding_left"),
                                styletype.padding_left,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.concat(prefix, "_padding_left"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_top),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_padding_top"),
                                styletype.padding_top,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.concat(prefix, "_padding_top"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_right),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_padding_right"),
                                styletype.padding_right,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.concat(prefix, "_padding_right"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_padding_bottom),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_padding_bottom"),
                                styletype.padding_bottom,
                                R.string.font_settings_padding_summury),
                                customizePaddingsCategoryIdex,
                                FileNames.concat(prefix, "_padding_bottom"),
                                "SeekBarPreference"));
            }
            if (styletype.styleType != 2
                    && styletype.styleType != 3
                    && styletype.styleType != 7) {
                final String customizeGravityCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_gravity_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeGravityCategoryIdex,
                        FileNames.concat(prefix, "_change_gravity"),
                        "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.gravity_title),
                        getGravityPrefSummary(FileNames
                                .concat(prefix, "_gravity"),
                                styletype.gravity,
                                R.string.gravity_summary),
                                customizeGravityCategoryIdex,
                                FileNames.concat(prefix, "_gravity"),
                                GravityPickerPreference.class.getSimpleName()));
            }
            if (styletype.styleType != 3) {
                final String customizeSizeCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_height_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeSizeCategoryIdex,
                        FileNames.concat(prefix, "_change_height"),
                        "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_height_title),
                        formatPreferenceString(FileNames
                                .concat(prefix, "_height"),
                                styletype.height,
                                R.string.font_settings_height_summary),
                                customizeSizeCategoryIdex,
                                FileNames.concat(prefix, "_height"),
                                "SeekBarPreference"));
                final String customizeWidthCategoryIdex = PreferenceKeyBuilder
                        .buildKey(new StringBuilder().append(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_width_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.font_settings_use_default),
                        getString(R.string.font_settings_use_default_summury),
                        customizeWidthCategoryIdex,
                        FileNames.concat(prefix, "_change_width"),
                        "AGCheckboxPreference"));
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.font_settings_width_title),
                            formatPreferenceString(FileNames
                                    .concat(prefix, "_width"),
                                    styletype.width,
                                    R.string.font_settings_width_summary),
                                    customizeWidthCategoryIdex,
                                    FileNames.concat(prefix, "_width"),
                                    "SeekBarPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.font_settings_width_title),
                                    formatPreferenceString(
                                            FileNames.concat(prefix, "_width"),
                                            styletype.width,
                                            R.string.font_settings_width_summary),
                                            customizeWidthCategoryIdex,
                                            FileNames.concat(prefix, "_width"),
                                            "SeekBarPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.font_settings_width_title),
                                    getMappedStringPref(
                                            FileNames.concat(prefix,
                                                    "_scalingtype"),
                                                    styletype.scalingType,
                                                    R.array.slider_width_scaling_types_entries,
                                                    R.array.slider_width_scaling_types_values),
                                                    customizeWidthCategoryIdex,
                                                    FileNames.concat(prefix, "_scalingtype"),
                                                    "AGCPreferenceList"));
                }
            }
            if (styletype.styleType < 3) {
                final String customizeForecolorCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_forecolor_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_color_title),
                        getString(R.string.change_color_summury),
                        customizeForecolorCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_forecolor"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.concat(prefix,
                                "_forecolor"), styletype.forecolor,
                                R.string.color_summary),
                                customizeForecolorCategoryIdex,
                                FileNames.concat(prefix, "_forecolor"),
                                "ColorPickerPreference"));
                final String customizeShadowCategoryIdex = PreferenceKeyBuilder
                        .buildKey(new StringBuilder().append(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_shadow_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_shadow_setttings_title),
                        getString(R.string.change_shadow_setttings_summary),
                        customizeShadowCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_shadow"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.radius_title),
                        formatPreferenceString(FileNames.concat(
                                prefix, "_shadow_radius"),
                                styletype.shadow_radius,
                                R.string.radius_summary),
                                customizeShadowCategoryIdex,
                                FileNames.concat(prefix,
                                        "_shadow_radius"), "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.distancex_title),
                        formatPreferenceString(FileNames.concat(
                                prefix, "_shadow_dx"), styletype.shadow_dx,
                                R.string.distancex_summary),
                                customizeShadowCategoryIdex,
                                FileNames
                                .concat(prefix, "_shadow_dx"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.distancey_title),
                        formatPreferenceString(FileNames.concat(
                                prefix, "_shadow_dy"), styletype.shadow_dy,
                                R.string.distancey_summary),
                                customizeShadowCategoryIdex,
                                FileNames
                                .concat(prefix, "_shadow_dy"),
                                "SeekBarPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.concat(
                                prefix, "_shadow_color"),
                                styletype.shadow_color,
                                R.string.color_summary),
                                customizeShadowCategoryIdex,
                                FileNames.concat(prefix,
                                        "_shadow_color"),
                                        "ColorPickerPreference"));
            }
            if (styletype.styleType < 5) {
                final String customizeBackgroundCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.customize_backgroundcolor_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_background_title),
                        getString(R.string.change_background_summary),
                        customizeBackgroundCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_backgroundcolor"),
                                "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.background_in_PNG_PNG_9_format_category),
                        getString(R.string.background_in_PNG_PNG_9_format_title),
                        customizeBackgroundCategoryIdex,
                        TextBuilder.createBuilder(prefix)
                        .append(ViewStyle.slotSuffix(0))
                        .toString(), "AGCheckboxPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.scaling_type),
                        getMappedStringPref(
                                FileNames.concat(prefix,
                                        "_scalingtype"),
                                        styletype.scalingType,
                                        R.array.backgroung_image_scaling_types,
                                        R.array.backgroung_image_scaling_types_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.concat(prefix,
                                                "_scalingtype"),
                                                "AGCPreferenceList"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color_title),
                        getColorPrefSummary(FileNames.concat(
                                prefix, "_backgroundcolor"),
                                styletype.backgroundcolor,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.concat(prefix,
                                        "_backgroundcolor"),
                                        "ColorPickerPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.background_type_title),
                        getMappedStringPref(
                                FileNames.concat(prefix,
                                        "_backgroundtype"),
                                        styletype.backgroundtype,
                                        R.array.background_type_entries,
                                        R.array.background_type_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.concat(prefix,
                                                "_backgroundtype"),
                                                GradientPickerPreference.class
                                                .getSimpleName()));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.gradient_orientation_title),
                        getMappedStringPref(
                                FileNames.concat(prefix,
                                        "_backgroundgradient"),
                                        styletype.backgroundgradient,
                                        R.array.gradient_orientation_entries,
                                        R.array.gradient_orientation_values),
                                        customizeBackgroundCategoryIdex,
                                        FileNames.concat(prefix,
                                                "_backgroundgradient"),
                                                GradientPickerPreference.class
                                                .getSimpleName()));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color2_title),
                        getColorPrefSummary(FileNames.concat(
                                prefix, "_backgroundcolor2"),
                                styletype.backgroundcolor2,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.concat(prefix,
                                        "_backgroundcolor2"),
                                        "ColorPickerPreference"));
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.color3_title),
                        getColorPrefSummary(FileNames.concat(
                                prefix, "_backgroundcolor3"),
                                styletype.backgroundcolor3,
                                R.string.color_summary),
                                customizeBackgroundCategoryIdex,
                                FileNames.concat(prefix,
                                        "_backgroundcolor3"),
                                        "ColorPickerPreference"));
            } else if (styletype.styleType != 7) {
                final String customizeIconsCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this, R.string.change_icon);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_icon),
                        getString(R.string.change_default_icon),
                        customizeIconsCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_forecolor"),
                                "AGCheckboxPreference"));
                if (sliderFlag) {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.button_label_title),
                                    "", customizeIconsCategoryIdex,
                                    FileNames.concat(prefix,
                                            "_all_caps"), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.invert_selection),
                                    "", customizeIconsCategoryIdex,
                                    FileNames.concat(prefix,
                                            "_word_wrap"), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.color_title),
                                    getColorPrefSummary(
                                            FileNames.concat(prefix,
                                                    "_backgroundcolor3"),
                                                    styletype.backgroundcolor3,
                                                    R.string.color_summary),
                                                    customizeIconsCategoryIdex,
                                                    FileNames.concat(prefix,
                                                            "_backgroundcolor3"),
                                                            "ColorPickerPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_color),
                                    getColorPrefSummary(
                                            FileNames.concat(prefix,
                                                    "_forecolor"),
                                                    styletype.forecolor,
                                                    R.string.color_summary),
                                                    customizeIconsCategoryIdex,
                                                    FileNames.concat(prefix,
                                                            "_forecolor"),
                                                            "ColorPickerPreference"));
                }
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.icon_normal_state),
                            getString(R.string.normal_icon_state),
                            customizeIconsCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(2))
                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.icon_pressed_state),
                            getString(R.string.pressed_icon_state),
                            customizeIconsCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(3))
                                    .toString(), "AGCheckboxPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.normal_icon_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.normal_icon_state),
                                            customizeIconsCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(2))
                                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.pressed_icon_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.pressed_icon_state),
                                            customizeIconsCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(3))
                                                    .toString(), "AGCheckboxPreference"));
                }
                final String cusomizeBackgroundCategoryIdex = PreferenceKeyBuilder
                        .buildKey(TextBuilder.createBuilder(prefidex),
                                prefidex.length() > 0 ? " -> " : "",
                                        Preferences.this,
                                        R.string.change_background_title);
                dialRules
                .add(new SearchIndexEntry(
                        getString(R.string.change_background_title),
                        getString(R.string.change_background_summary),
                        cusomizeBackgroundCategoryIdex,
                        FileNames.concat(prefix,
                                "_change_backgroundcolor"),
                                "AGCheckboxPreference"));
                if (sliderFlag) {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.normal_background_state),
                                    getColorPrefSummary(FileNames
                                            .concat(prefix,
                                                    "_backgroundcolor"),
                                                    styletype.backgroundcolor,
                                                    R.string.color_summary),
                                                    cusomizeBackgroundCategoryIdex,
                                                    FileNames.concat(prefix,
                                                            "_backgroundcolor"),
                                                            "ColorPickerPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.slider,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.pressed_background_state),
                                    getColorPrefSummary(FileNames
                                            .concat(prefix,
                                                    "_backgroundcolor2"),
                                                    styletype.backgroundcolor2,
                                                    R.string.color_summary),
                                                    cusomizeBackgroundCategoryIdex,
                                                    FileNames.concat(prefix,
                                                            "_backgroundcolor2"),
                                                            "ColorPickerPreference"));
                }
                if (styletype.styleType != 5
                        && styletype.styleType != 6) {
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.background_normal_state),
                            getString(R.string.normal_background_state),
                            cusomizeBackgroundCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(0))
                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.background_pressed_state),
                            getString(R.string.pressed_background_state),
                            cusomizeBackgroundCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(
                                    ViewStyle.slotSuffix(1))
                                    .toString(), "AGCheckboxPreference"));
                } else {
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_normal_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.normal_background_state),
                                            cusomizeBackgroundCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(0))
                                                    .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            PreferenceTextJoiner.joinPreferences(
                                    Preferences.this,
                                    R.string.button,
                                    new StringBuilder(),
                                    ": ",
                                    R.string.background_pressed_state),
                                    PreferenceTextJoiner.joinPreferences(
                                            Preferences.this,
                                            R.string.button,
                                            new StringBuilder(),
                                            ": ",
                                            R.string.pressed_background_state),
                                            cusomizeBackgroundCategoryIdex,
                                            TextBuilder
                                            .createBuilder(prefix)
                                            .append(
                                                    ViewStyle.slotSuffix(1))
                                                    .toString(), "AGCheckboxPreference"));
                }
                if (styletype.styleType == 5) {
                    final String cusomizeGestureCategoryIdex = PreferenceKeyBuilder
                            .buildKey(TextBuilder.createBuilder(prefidex),
                                    prefidex.length() > 0 ? " -> " : "",
                                            Preferences.this,
                                            R.string.associated_gesture);
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture),
                            getMappedStringPref(
                                    FileNames.concat(prefix,
                                            "_font_typeface"),
                                            styletype.font_typeface,
                                            R.array.button_gesture_swipes_entries,
                                            R.array.button_gesture_swipes_values),
                                            cusomizeGestureCategoryIdex,
                                            FileNames.concat(prefix,
                                                    "_font_typeface"),
                                                    "AGCPreferenceList"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.change_gesture_icon),
                            getString(R.string.change_default_gesture_icon),
                            cusomizeGestureCategoryIdex,
                            FileNames.concat(prefix,
                                    "_change_shadow"),
                                    "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture_icon_normal_state),
                            getString(R.string.normal_icon_state),
                            cusomizeGestureCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(ViewStyle.slotSuffix(4))
                            .toString(), "AGCheckboxPreference"));
                    dialRules
                    .add(new SearchIndexEntry(
                            getString(R.string.gesture_icon_pressed_state),
                            getString(R.string.pressed_icon_state),
                            cusomizeGestureCategoryIdex,
                            TextBuilder
                            .createBuilder(prefix)
                            .append(ViewStyle.slotSuffix(5))
                            .toString(), "AGCheckboxPreference"));
                }
            }
            final String restoreValuesCategoryIdex = PreferenceKeyBuilder
                    .buildKey(TextBuilder.createBuilder(prefidex),
                            prefidex.length() > 0 ? " -> " : "",
                                    Preferences.this,
                                    R.string.pref_title_restore_settings);
            dialRules
            .add(new SearchIndexEntry(
                    getString(R.string.restore_default_values_title),
                    "",
                    restoreValuesCategoryIdex,
                    FileNames.concat(prefix,
                            "_restore_default_values"),
                            Preference.class.getSimpleName()));
        }
    }

	public CharSequence[] listEntries;




	public int currentTop;

	public int pendingIndex = -1;

	public boolean pendingScroll = false;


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
		if (vs.styleType!=5)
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
			SwipeSettings gestureInfo = (SwipeSettings) MainActivity.cachedInfo.get(screenKey);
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
						final SwipeSettings item = (SwipeSettings) MainActivity.cachedInfo.get(rootkey);
						NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
						item.loadPreferences(prefs);
						item.differentActions = true;
						item.savePreferences(new NullSafePreferences(Preferences.this));
						// rebuild screen
						refreshScreen(Preferences.this, rootkey);
					} else {
						// ask the user what to do with the existing screen values
						AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
						DialogHelper.configure(builder, R.string.different_actions, R.string.do_you_want_to_set_same_actions, false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								final SwipeSettings item = (SwipeSettings) MainActivity.cachedInfo.get(rootkey);
								NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
								item.loadPreferences(prefs);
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
								item.loadPreferences(prefs);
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
							final SwipeSettings copy = item.copy;
							item.keyPrefix = copy.keyPrefix;
							item.differentActions = copy.differentActions;

							for (int idx=0;idx<3; ++idx) {
								item.onSwipeLeft[idx] = item.copy.onSwipeLeft[idx];
								item.onSwipeRight[idx] = item.copy.onSwipeRight[idx];
								item.onSwipeUp[idx] = item.copy.onSwipeUp[idx];
								item.onSwipeDown[idx] = item.copy.onSwipeDown[idx];
								item.onSwipeLeftNotAvailable[idx] = item.copy.onSwipeLeftNotAvailable[idx];
								item.onSwipeRightNotAvailable[idx] = item.copy.onSwipeRightNotAvailable[idx];
								item.onSwipeUpNotAvailable[idx] = item.copy.onSwipeUpNotAvailable[idx];
								item.onSwipeDownNotAvailable[idx] = item.copy.onSwipeDownNotAvailable[idx];
							}

							NullSafePreferences prefs = new NullSafePreferences(Preferences.this);
							item.savePreferences(prefs);
							// rebuild screen
							refreshScreen(Preferences.this, rootkey);
							ToastMaker.makeText(Preferences.this, R.string.restore_completed, Toast.LENGTH_SHORT).toast.show();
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
		// the manifest declares the launcher icons disabled: only an explicit enable shows one
		boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		aliasActivity_pref.setChecked(enabled);

		aliasActivity_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// enable or disable the launcher component
				if (newValue instanceof Boolean) {
					try {
						int state_act = packageManager.getComponentEnabledSetting(cn);
						boolean enabled_old = state_act == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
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
		String path = BackupPaths.build(new StringBuilder(), "/settings_backup", ".acn.settings.zip");
		File file = new File(path);
		if (!file.exists()) {
			file = new File(BackupPaths.build(new StringBuilder(), "/", "ru.lanlaren.acontactnext_preferences.xml"));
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




    public class RestoreBackupTask extends AsyncTask<Uri, Integer, Spanned> {

        public ProgressDialog progressDialog=null;

        public RestoreBackupTask() {
            progressDialog = new ProgressDialog(Preferences.this);
            progressDialog.setMessage(getString(R.string.loading_please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        public void updateProgress(int value) {
            publishProgress(value);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            myApplication.currentTheme.applyDialogTheme(progressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().getDecorView().setKeepScreenOn(true);
        }


        @Override
        public Spanned doInBackground(Uri... params) {
            boolean result = false;
            String errorReg = "";
            Uri uri=params[0];
            ProgressDialog progressDialogs = progressDialog;
            String summary = getString(R.string.import_callog_from_file_summary);
            String dir="";
            InputStream inputStream = null;
            dir = ContactUtils.getStorageRoot(Preferences.this)+"/";
            readSettingVersion(uri, "1.0");

            try {
                inputStream=getContentResolver().openInputStream(uri);

                BufferedInputStream bis = new BufferedInputStream(inputStream);
                ZipInputStream zip = new ZipInputStream(bis);

                ZipEntry entry = null;
                int size;
                byte[] buffer = new byte[1024];
                String dirCanonical = new File(dir).getCanonicalPath() + File.separator;
                while ((entry = zip.getNextEntry()) != null) {
                    String extractedFileName = entry.getName();
                    // skip entries that would end up outside the target directory
                    if (!new File(dir + extractedFileName).getCanonicalPath().startsWith(dirCanonical)) {
                        zip.closeEntry();
                        continue;
                    }
                    if (entry.isDirectory()) {
                        String f_name_ext = dir + extractedFileName;
                        new File(f_name_ext).mkdirs();
                    } else {
                        if (extractedFileName.endsWith(".png") || extractedFileName.endsWith(".xml")) {
                            String f_name_ext = dir + extractedFileName;
                            FileOutputStream fout = new FileOutputStream(f_name_ext);
                            while ((size = zip.read(buffer, 0, buffer.length)) != -1) {
                                fout.write(buffer, 0, size);
                            }
                            fout.close();
                        }
                    }
                    zip.closeEntry();
                }
                zip.close();
                result = true;
            } catch (Exception e) {
                result = false;
                errorReg = e.getMessage();

                StringBuilder sbLog = new StringBuilder();
                ErrorLogger.log(e, sbLog.append("Preferences "),'e',false,"Preferences");

            }
            StringBuilder htmlBuilder = new StringBuilder();
            if (result==false) {
                htmlBuilder.append("<h1><font color='#E00000'>").append(getString(R.string.operation_failed)).append("</font></h1>");
                htmlBuilder.append(summary).append("<br><br><b>").append(errorReg).append("</b><br><br>");

            } else {

                String path = htmlBuilder.append(dir).append(backupFileName).toString();
                String pathSlots = new StringBuilder().append(dir).append(callLogSlotsBackupFile).toString();

                ShortcutList callLogSlots=null;
                if (serviceBound && dbService!=null && dbService.callDatabase!=null) {

                    DeviceInfo deviceInfo;

                    if (path.length()==0){
                        StringBuilder sbPath=new StringBuilder();
                        BackupPaths.appendBaseDir(sbPath, "/");
                        path= sbPath.append(backupFileName).toString();

                    }

                    File fileX=new File(path);
                    if (pathSlots.length()==0){
                        StringBuilder sbSlots=new StringBuilder();
                        BackupPaths.appendBaseDir(sbSlots, "/");
                        pathSlots=sbSlots.append(callLogSlotsBackupFile).toString();
                    }
                    File fileXSlots=new File(pathSlots);

                    if (fileX.exists()) {
                        Serializer serializer = new Persister();
                        try {
                            if (fileXSlots.exists()) {
                                callLogSlots = serializer.read(ShortcutList.class, fileXSlots);
                            } else {
                                callLogSlots = new ShortcutList();
                            }
                            deviceInfo = serializer.read(DeviceInfo.class, fileX);

                            String dirPath = dir;
                            if (dirPath.length() == 0) {

                                dirPath = new StringBuilder().append(ContactUtils.getAppDataDirPath()).append("/").toString();
                            }

                            MainActivity.autoDial2 = dbService.callDatabase.importCallLog(deviceInfo, callLogSlots, dirPath,Preferences.this,progressDialogs,this);

                        } catch (Exception e) {
                            StringBuilder sbLog = new StringBuilder();
                            ErrorLogger.log(e, sbLog.append("Preferences "),'e',false,"Preferences");
                        }
                    }
                    if (fileX.exists()) {
                        fileX.delete();
                    }
                    if (fileXSlots.exists()) {
                        fileXSlots.delete();
                    }

                    if (callLogSlots != null) {
                        for (ShortcutEntry item : callLogSlots.list) {
                            if (item.iconfile != null && item.iconfile.length() > 0) {
                                StringBuilder sbPath = new StringBuilder();
                                String xpath = sbPath.append(dir).append(item.iconfile).toString();

                                File iconFile = new File(xpath);
                                if (isInsideDir(new File(dir), iconFile) && iconFile.exists()) {
                                    iconFile.delete();
                                }

                            }
                        }
                    }
                }

                htmlBuilder = new StringBuilder();
                if (result) {
                    htmlBuilder.append("<h1>").append(getString(R.string.operation_completed)).append("</h1>");
                    htmlBuilder.append(summary).append("<br><br><b>").append(String.valueOf(CommonUtils.getDisplayName(Preferences.this, uri))).append("</b><br><br>");
                } else {
                    htmlBuilder.append("<h1><font color='#E00000'>").append(getString(R.string.operation_failed)).append("</font></h1>");
                    htmlBuilder.append(summary).append("<br><br><b>").append(errorReg).append("</b><br><br>");
                }

            }

            htmlBuilder.append(getString(result?R.string.operation_completed:R.string.operation_failed));
            return Html.fromHtml(htmlBuilder.toString());
        }

        @Override
        public void onPostExecute(final Spanned result) {
            if (progressDialog!=null) {
                progressDialog.getWindow().getDecorView().setKeepScreenOn(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (result != null) {

                ToastMaker.make(Preferences.this, result, Toast.LENGTH_LONG).toast.show();

            }
            restartApp();
        }
    }
}
