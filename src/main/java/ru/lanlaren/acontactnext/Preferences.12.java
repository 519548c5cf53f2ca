package ru.lanlaren.acontactnext;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;
import app.cis.CisDescription;
import app.dialog.DialogUtils;
import app.files.FileUtils;
import app.files.PreferenceHelper;
import joiner.TextJoiner;
import mnp.MnpResponse;
import app.model.ClassFormattingRule;
import app.model.DialRule;
import app.model.DialRuleSet;
import app.model.FormattingRuleSet;
import app.model.NullSafePreferences;
import paths.FileNames;
import app.settings.ContactUtils;
import settings.DialogHelper;
import app.settings.ErrorLogger;
import app.settings.FileNameUtils;
import settings.HtmlBuilder;
import app.settings.HtmlPrefBuilder;
import app.settings.PreferenceAppender;
import app.settings.StringBuilderAppender;
import strings.TextAppender;
import text.TextBuilder;
import toast.ToastMaker;
import app.ui.BackupImporter;
import app.ui.ContactListFragment;
import app.ui.DialogsPreview;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnextdonateedition.R;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static String blockedNumbersBackupFile = "ru.lanlaren.acontactnext_blockednumbers.xml";

	public CharSequence[] entryTitles;
	public CharSequence[] entryNames;
	public CharSequence[] entryLabels;
	public CharSequence[] entryLabels2;
	public CharSequence[] entryValues2;

	public Preference lastPreference;
	public ContactListFragment dialogHelper;
	public DialogsPreview backgroundImageHelper;
	public BackupImporter activityPreview;
	public DBService dbService;
	public int state;

	public boolean changed = false;
	public boolean serviceBound = false;

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			applyCurrentTheme();
		}
	};

	public boolean modified = false;
	public HashSet<String> disabledPreferenceKeys = new HashSet<>();
	public String[] itemValues = null;
	public boolean restoreInProgress = false;
	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
	public String blockedNumbersStoredName = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";
	public String formattingRulesBackupFile = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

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
				TextAppender.appendAll(sb, "<br><br><b>", errorMessage, "</b><br><br>");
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
								Context.MODE_PRIVATE),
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
						&& dialRulesFileExists(filePath)) {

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
							dbService.callDatabase.insertDialRule(dialRule);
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
						&& formattingRulesFileExists(filePath)) {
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
									.insertFormattingRule(formattingRule);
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
					TextAppender.appendAll(sb, "<br><br><b>", errorMessage, "</b><br><br>");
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

	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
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

						myApplication.receiver.keepDialog(dialog, true);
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
				if (!com.nabinbhandari.android.permissions.a_2.m(this)
						&& (WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "cis")
						|| WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "mnp"))) {
					DialogUtils.showMessageDialog(this, myApplication.receiver,
							R.string.permissions_request_title,
							R.string.overlay_premission_request_notification,
							R.string.allow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									com.nabinbhandari.android.permissions.a_2.q(Preferences.this);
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
				MnpResponse.request(this, false);
				if (!com.nabinbhandari.android.permissions.a_2.m(this)
						&& (WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "cis")
						|| WSInternetServicesList.hasServicesWithRequestMethodBrowser(this, "mnp"))) {
					DialogUtils.showMessageDialog(this, myApplication.receiver,
							R.string.permissions_request_title,
							R.string.overlay_premission_request_notification,
							R.string.allow,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									com.nabinbhandari.android.permissions.a_2.q(Preferences.this);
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

}
