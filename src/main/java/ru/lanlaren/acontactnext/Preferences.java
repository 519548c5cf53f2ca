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
import settings.HtmlBuilder;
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
import model.DialRule;
import app.model.DialRuleSet;
import app.model.FormattingRuleSet;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.SearchIndexEntry;
import text.TextBuilder;
import messages.ToastMaker;
import concat.TextJoiner;
import paths.FileNames;
import strings.StringUtils;
import html.HtmlAppender;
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

						DBContacts callDatabase = dbService.callDatabase;
						if( callDatabase.db == null || !callDatabase.db.isOpen() ) {
							callDatabase.openDatabase();
						}
						if( callDatabase.db != null && callDatabase.db.isOpen() ) {
							callDatabase.execSQL( callDatabase.db, "delete from preferencessearch" );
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
									values.put( "key", item.key );
									values.put( "title", item.title );
									values.put( "summary", item.summary );
									values.put( "path", item.path );
									values.put( "type", item.type );
									values.put( "categories", item.categories );
									values.put( "tags", item.tags );
									values.put( "textindex", item.textIndex );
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
				path = Preferences.this.getPreferencePath( "", pendingKey, null, null, 0, null );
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
			String rest = StringUtils.substringAfter( version, 46, 1 );
			String month = rest.substring( 0, rest.indexOf( '.' ) );
			rest = StringUtils.substringAfter( rest, 46, 1 );
			String day = rest.substring( 0, rest.indexOf( '.' ) );
			date = new Date( Integer.valueOf( year ).intValue() + 110, Integer.valueOf( month ).intValue() - 1,
					Integer.valueOf( day ).intValue() );
		}
		else {
			String build = StringUtils.substringAfter( StringUtils.substringAfter( version, 46, 1 ), 46, 1 );
			String year = build.substring( 0, 1 );
			String month = build.substring( 1, 3 );
			String day = build.substring( 3, 5 );
			date = new Date( Integer.valueOf( year ).intValue() + 110, Integer.valueOf( month ).intValue() - 1,
					Integer.valueOf( day ).intValue() );
		}
		return DateFormat.getDateInstance( DateFormat.LONG, Locale.getDefault() ).format( date );
	}

	public static void showPreference( Preferences activity, String key ) {
		activity.openPreference( key, null, null, 0, null, 0 );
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
                HtmlAppender.appendHtml( sb, "<br><br><b>", s, "</b><br><br>" );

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
				if( activity.serviceBound && activity.dbService != null && activity.dbService.callDatabase != null && activity.dialRulesFileExists( dialRulesFile ) )
				{
					String importFilePath = dialRulesFile;
					Serializer serializer = new Persister();

					if( importFilePath.length() == 0 ) {
						StringBuilder rootPath = new StringBuilder();
						StringBuilderAppender.appendPath( rootPath, "/" );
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
								activity.dbService.callDatabase.updateDialRule( rule );
							} else {
								ruleid = activity.dbService.callDatabase.insertDialRule( rule );
								if( rule._DIALRULES_COLUMN_ID != -1 ) {
									if( rule._DIALRULES_COLUMN_ID == 0 ) {
										rule._DIALRULES_COLUMN_ID = ruleid;
										activity.dbService.callDatabase.updateDialRule( rule );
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

				if( activity.serviceBound && activity.dbService != null && activity.dbService.callDatabase != null && activity.formattingRulesFileExists( formattingRulesFile ) )
				{
					String importFilePath = formattingRulesFile;
					Serializer serializer = new Persister();

					if( importFilePath.length() == 0 ) {
						StringBuilder rootPath = new StringBuilder();
						StringBuilderAppender.appendPath( rootPath, "/" );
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
								activity.dbService.callDatabase.updateFormattingRule( rule );
							} else {
								ruleid = activity.dbService.callDatabase.insertFormattingRule( rule );
								if( rule._FORMATTINGRULES_COLUMN_ID != -1 ) {
									if( rule._FORMATTINGRULES_COLUMN_ID == 0 ) {
										rule._FORMATTINGRULES_COLUMN_ID = ruleid;
										activity.dbService.callDatabase.updateFormattingRule( rule );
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
                HtmlAppender.appendHtml( sb, "<br><br><b>", s, "</b><br><br>" );

                HtmlPrefBuilder.buildHtmlPref( activity, R.string.operation_failed, sb, activity, 1 ).dialog.show();
			}
		}

		if( !importReady ) activity.restoreInProgress = false;

		return importReady;
	}
}
