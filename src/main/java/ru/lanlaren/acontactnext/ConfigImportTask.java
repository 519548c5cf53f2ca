/*
 * Restores settings on the owner's UI thread, either from the bundled default configuration when
 * the parent's uri is null or from a zip archive at that uri. The default path deletes the theme
 * and widget style files, writes the raw default into configuration2.xml and copies it into the
 * live preferences. The archive path extracts allowed entries under the data directory, copies the
 * defaults, then the archived preference, theme and widget style files, applies version migrations
 * and restarts the app. restoreInProgress is raised at the start and cleared only when the
 * operation fails.
 */
package ru.lanlaren.acontactnext;

import app.settings.ContactUtils;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import app.files.FileUtils;
import app.files.PreferenceHelper;
import app.callfilter.web.StringAppender4;
import app.model.NullSafePreferences;
import app.model.VersionInfo;
import unnamed.FileNames;
import app.settings.ErrorLogger;
import app.settings.FileNameUtils;
import app.settings.HtmlPrefBuilder;
import util.TextJoiner;
import text.TextBuilder;
import toast.ToastMaker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.lanlaren.acontactnextdonateedition.R;

public class ConfigImportTask implements Runnable {

	public final ConfigImportRunnable parent;

	public ConfigImportTask(ConfigImportRunnable parent) {
		this.parent = parent;
	}

	/**
	 * Joins the entry name onto the base path, canonicalizes both, and returns the target only if
	 * it is the base itself or lies under it; otherwise null. Example with base "/d/app/": entry
	 * "sub/a.xml" gives "/d/app/sub/a.xml" and is accepted, while "../x.xml" canonicalizes to
	 * "/d/x.xml", fails the prefix test and yields null. The separator appended to the prefix
	 * stops a sibling such as "/d/app2/x" from matching "/d/app".
	 */
	private static File resolveEntryFile(String basePath, String entryName)
			throws IOException {
		final File base = new File(basePath).getCanonicalFile();
		final File target = new File(basePath + entryName).getCanonicalFile();
		String prefix = base.getPath();
		if (!prefix.endsWith(File.separator)) {
			prefix = prefix + File.separator;
		}
		if (target.equals(base) || target.getPath().startsWith(prefix)) {
			return target;
		}
		return null;
	}

	@Override
	public void run() {
		if (parent.uri == null) {
			parent.owner.restoreInProgress = true;
			final String WindowTitle = parent.owner
					.getString(R.string.set_default_configuration_title);
			ContactUtils.getDataDir();
			// With no archive to read a version from, the version passed to the preference copy is
			// built from the owner itself.
			VersionInfo importedVersion = new VersionInfo(parent.owner);
			// Set default configuration
			boolean success = true;
			parent.owner.refreshIconCaches();
			parent.owner.deleteCustomIcons(true, true);
			// First delete current configurations
			try {
				// Themes
				File toDelete = new File(PreferenceHelper.getPrefsFilePath(parent.owner,
						"THEMES.xml"));
				if (toDelete.exists()) {
					toDelete.delete();
				}
			} catch (Exception e) {
				ErrorLogger.logByLevel(e, TextBuilder.start("Preferences "), 'e', false, "Preferences");
			}
			// Indices 0 to 5 cover contact_appwidget_style0.xml through
			// contact_appwidget_style5.xml; each deletion has its own try so one failure does not
			// stop the rest.
			for (int i = 0; i < 6; i++) {
				try {
					// Widget themes
					File toDelete = new File(PreferenceHelper.getPrefsFilePath(
							parent.owner, "contact_appwidget_style"
									+ String.valueOf(i) + ".xml"));
					if (toDelete.exists()) {
						toDelete.delete();
					}
				} catch (Exception e) {
					ErrorLogger.logByLevel(e, TextBuilder.start("Preferences "), 'e', false, "Preferences");
				}
			}
			try {
				// Configuration
				final File output = new File(PreferenceHelper.getPrefsFilePath(parent.owner,
						"configuration2.xml"));
				// Creates the parent directory and an empty file when absent; the FileOutputStream
				// below then overwrites the file with the raw resource.
				if (!output.exists()) {
					if (!output.getParentFile().exists()) {
						output.getParentFile().mkdirs();
					}
					if (!output.exists()) {
						output.createNewFile();
					}
				}
				// copy default configuration
				InputStream is = parent.owner.getResources()
						.openRawResource(R.raw.default_configuration);
				FileOutputStream fos = new FileOutputStream(output);
				final int length = 1024;
				byte[] buffer = new byte[length];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1; any exception in this block
				// marks the reset failed and skips the preference copy and restart.
				while ((count = is.read(buffer)) != -1)
					fos.write(buffer, 0, count);
				fos.close();
				is.close();
			} catch (Exception e) {
				success = false;
				ErrorLogger.logByLevel(e, TextBuilder.start("Preferences "), 'e', false, "Preferences");
			}
			// Populate target preference file
			if (success == true) {
				// Loads configuration2 in multi-process mode and copies it into the owner's
				// preferences with no filter set, tagged with the owner-derived version.
				PreferenceHelper.copyPreferencesFiltered(NullSafePreferences.open(
						parent.owner, "configuration2",
						Context.MODE_MULTI_PROCESS), new NullSafePreferences(
						parent.owner), false, null, importedVersion);
			}
			StringBuilder sb = new StringBuilder();
			// On success the toast is shown before restartApp runs, and the stored startup message
			// survives the restart.
			if (success == true) {
				sb.append("<h1>");
				sb.append(parent.owner.getString(R.string.operation_completed));
				sb.append("</h1>");
				sb.append(WindowTitle);
				sb.append("<br><br>");
				sb.append(parent.owner
						.getString(R.string.operation_completed));
				ToastMaker.make(
						parent.owner,
						Html.fromHtml(sb
								.toString()),
						Toast.LENGTH_LONG).toast.show();
				// Set message for next application restart
				PreferenceHelper.putString(
						parent.owner,
						"application_show_startup_message",
						parent.owner
								.getString(R.string.applying_program_setting_message));
				// Restart the application
				parent.owner.restartApp();
			} else {
				sb.append("<h1><font color='#E00000'>");
				sb.append(parent.owner
						.getString(R.string.operation_failed));
				sb.append("</font></h1>");
				// The error text slot is left empty here because the reset path keeps no exception
				// message.
				StringAppender4.appendFour(sb, WindowTitle, "<br><br><b>", "", "</b><br><br>");
			}
			// Failure on the reset path is shown through HtmlPrefBuilder rather than the
			// ToastMaker used on success.
			if (success == false) {
				HtmlPrefBuilder
						.buildHtmlPref(
								parent.owner,
								R.string.operation_failed,
								sb,
								parent.owner, 1).toast.show();
			}
			if (success == false)
				parent.owner.restoreInProgress = false;
		} else {
			parent.owner.restoreInProgress = true;
			final String WindowTitle = parent.owner
					.getString(R.string.load_configurations_from_file_title);
			// Extraction target; the trailing slash lets resolveEntryFile append entry names
			// directly to it.
			final String sourcePath = ContactUtils.getDataDir() + "/";
			boolean success;
			String errorMessage = "";
			// An empty version string keeps the owner's current version; otherwise the archive's
			// version string is parsed, so for example "1.0" triggers both migration flags below.
			String oldVersion = parent.owner.readSettingVersion(parent.uri,
					"");
			VersionInfo importedVersion = new VersionInfo(parent.owner);
			if (oldVersion.length() > 0) {
				importedVersion = new VersionInfo();
				importedVersion.fromString(oldVersion);
			}
			parent.owner.refreshIconCaches();
			// Custom icons are deleted only when the imported version reports enabled.
			if (importedVersion.enabled) {
				parent.owner.deleteCustomIcons(true, true);
			}
			// Extract files
			final byte[] buffer = new byte[1024];
			try {
				final InputStream is = parent.owner
						.getContentResolver().openInputStream(parent.uri);
				final ZipInputStream zis = new ZipInputStream(
						new BufferedInputStream(is));
				try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					final String fileName = ze.getName();
					final File entryFile = resolveEntryFile(sourcePath, fileName);
					// Entries that resolve outside the data directory are skipped without writing
					// anything.
					if (entryFile == null) {
						zis.closeEntry();
						continue;
					}
					// Directory entries are created; file entries are written only for the listed
					// image, video, xml and zip extensions, and any other entry is passed over.
					if (ze.isDirectory()) {
						final File fmd = entryFile;
						fmd.mkdirs();
					} else if (fileName.endsWith(".9.png")
							|| fileName.endsWith(".png")
							|| fileName.endsWith(".jpg")
							|| fileName.endsWith(".gif")
							|| fileName.endsWith(".webp")
							|| fileName.endsWith(".mp4")
							|| fileName.endsWith(".xml")
							|| fileName.endsWith(".zip")) {
						FileOutputStream fout;
						// FileOutputStream truncates an existing file; the finally closes it even
						// when reading fails, and that exception then aborts the whole extraction.
						fout = new FileOutputStream(entryFile);
						try {
							int count;
							while ((count = zis.read(buffer)) != -1)
								fout.write(buffer, 0, count);
						} finally {
							fout.close();
						}
					}
					zis.closeEntry();
				}
				} finally {
					zis.close();
				}
				// Reached only when every entry was read without an exception.
				success = true;
			} catch (Exception e) {
				success = false;
				// Kept for the failure toast built at the end.
				errorMessage = e.getMessage();
				ErrorLogger.logByLevel(e, TextBuilder.start("Preferences "), 'e', false, "Preferences");
			}
			if (success == true) {
				// A failed default copy is logged but does not fail the import; only the
				// configuration2 preference copy is skipped.
				boolean defaultCopied = true;
				try {
					// copy the default configuration
					final File output = new File(
							PreferenceHelper.getPrefsFilePath(parent.owner,
									"configuration2.xml"));
					if (!output.exists()) {
						if (!output.getParentFile().exists()) {
							output.getParentFile().mkdirs();
						}
						if (!output.exists()) {
							output.createNewFile();
						}
					}
					InputStream is = parent.owner.getResources()
							.openRawResource(R.raw.default_configuration);
					FileOutputStream fos = new FileOutputStream(output);
					final int length = 1024;
					byte[] buffer_local = new byte[length];
					int count = 0;
					while ((count = is.read(buffer_local)) != -1)
						fos.write(buffer_local, 0, count);
					fos.close();
					is.close();
				} catch (Exception e) {
					defaultCopied = false;
					ErrorLogger.logByLevel(e, TextBuilder.start("Preferences "), 'e', false, "Preferences");
				}
				// Populate target preference file
				if (defaultCopied == true) {
					PreferenceHelper.copyPreferencesFiltered(
							NullSafePreferences.open(parent.owner,
									"configuration2",
									Context.MODE_MULTI_PROCESS),
							new NullSafePreferences(parent.owner), false,
							null, importedVersion);
				}
				// Copy shared preferences to real locations
				String sourceFileName = FileNames.resolve(sourcePath,
						"ru.lanlaren.acontactnext_preferences.xml");
				String targetFileName = PreferenceHelper.getPrefsFilePath(
						parent.owner, "configuration.xml");
				File saveFile = new File(sourceFileName);
				File targetFile = new File(targetFileName);
				// The archived preferences file becomes configuration.xml; this result decides
				// whether the filtered copy, theme and widget copies, migration and restart
				// happen.
				success = FileUtils.copyFileOrRemove(saveFile, targetFile, false);
				if (success == true) {
					HashSet<String> filterItems = new HashSet<String>();
					// Non-empty lines of the raw configurations_filter list form the key set
					// passed as the filter.
					String[] linesOfText = parent.owner.readLinesFromRaw(
							parent.owner, "configurations_filter");
					for (String item : linesOfText) {
						if (item.length() > 0)
							filterItems.add(item);
					}
					// The dual-SIM list is added to the filter unless the imported version is
					// enabled and MainActivity.dialingMode is 1.
					if (importedVersion.enabled == false
							|| MainActivity.dialingMode != 1) {
						linesOfText = parent.owner.readLinesFromRaw(
								parent.owner, "configurations_dualsim");
						for (String item : linesOfText) {
							if (item.length() > 0)
								filterItems.add(item);
						}
					}
					PreferenceHelper.copyPreferencesFiltered(
							NullSafePreferences.open(parent.owner,
									"configuration",
									Context.MODE_MULTI_PROCESS),
							new NullSafePreferences(parent.owner), false,
							filterItems, importedVersion);
					String themesSourceFileName = FileNames.resolve(sourcePath,
							"THEMES.xml");
					String themesTargetFileName = PreferenceHelper.getPrefsFilePath(
							parent.owner, "THEMES.xml");
					// Theme and widget copy results are ignored, so those files do not affect
					// success.
					FileUtils.copyFileOrRemove(new File(themesSourceFileName),
							new File(themesTargetFileName), false);
					// Copy widget themes preference files
					for (int i = 0; i < 6; i++) {
						String widgetSourceFileName = FileNameUtils.indexedName(i,
								TextJoiner.join(sourcePath, "contact_appwidget_style"),
								".xml");
						String widgetTargetFileName = PreferenceHelper.getPrefsFilePath(parent.owner,
								TextBuilder.start("contact_appwidget_style").append(String.valueOf(i))
										.append(".xml").toString());
						FileUtils.copyFileOrRemove(new File(widgetSourceFileName),
								new File(widgetTargetFileName), false);
					}
				}
				// Runs whenever extraction succeeded, even if the preferences copy failed.
				parent.owner.deletePreferenceFiles(sourcePath,
						"1.2");
				// Apply migration of settings
				if (success == true) {
					// Version "1.0" sets both correction flags, "1.1" sets only the list item one,
					// and any other version sets none.
					if (importedVersion.version.equals("1.0")) {
						PreferenceHelper.putBoolean(
								parent.owner,
								"correct_dialpad_starpoundbuttons_longpress",
								true);
						PreferenceHelper.putBoolean(parent.owner,
								"correct_cba_lists_listitem_actions", true);
					} else {
						if (importedVersion.version.equals("1.1")) {
							PreferenceHelper.putBoolean(parent.owner,
									"correct_cba_lists_listitem_actions", true);
						}
					}
					// Set message for next application restart
					PreferenceHelper.putString(
							parent.owner,
							"application_show_startup_message",
							parent.owner
									.getString(R.string.applying_program_setting_message));
					// Restart the application
					parent.owner.restartApp();
				}
			}
			// Covers both failed extraction and a failed preferences copy; errorMessage is empty
			// in the latter case.
			if (success == false) {
				StringBuilder sb = new StringBuilder();
				sb.append("<h1><font color='#E00000'>");
				sb.append(parent.owner
						.getString(R.string.operation_failed));
				sb.append("</font></h1>");
				StringAppender4.appendFour(sb, WindowTitle, "<br><br><b>", errorMessage, "</b><br><br>");
				sb.append(parent.owner
						.getString(R.string.operation_failed));
				ToastMaker.make(
						parent.owner,
						Html.fromHtml(sb
								.toString()),
						Toast.LENGTH_LONG).toast.show();
			}
			if (success == false)
				parent.owner.restoreInProgress = false;
		}
	}

}
