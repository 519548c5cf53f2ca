/*
 * Runs the app's settings screen: it loads the preference tree from XML, attaches click and change
 * handlers that open dialogs, copy files or write values, and reacts to shared-preference changes
 * while the screen is in front. Several handlers do not apply their effect here; they set static
 * flags on MainActivity such as bNeedActivityRestart or bNeedActivitySendLogs and then finish, so
 * that activity does the work. Backup and restore copy the default shared-preferences XML file
 * between the app's private data directory and a folder on external storage, and restore or reset
 * ends in program_restart, which schedules a relaunch and kills the process. A nested AsyncTask
 * pages through a bundled change-log text, styled by VersionDescriptionSpannable and dated by
 * VersionToDate.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Deprecation warnings are suppressed for the whole class because it relies on the
 * PreferenceActivity calls addPreferencesFromResource and findPreference. The class is its own
 * shared-preference listener, but only between onResume and onPause.
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Log tag used when the browser or mail intent finds no handling activity.
	 */
	private static final String TAG = "aContact+++ Preferences";
	private Preference mPreferenceSelectUserTheme;
	private Preference mPreferenceSelectAccountsToShow;
	private Preference mPreferenceSendLogs;
	private Preference mPreferenceWebsite;
	private Preference mPreferenceBackupSettings;
	private Preference mPreferenceRestoreSettings;
	private Preference mPreferenceResetSettings;
	private Preference mPreferenceDonate;
	private Preference mPreferenceDetectPossibleSIMIDColumns;
	private Preference mPreferenceCreateShortcuts;
	private Preference mPreferenceChangeLog;
	/**
	 * Platform line separator, used only to build the mail report text; collectPhoneInfo and
	 * collectCPUInfo use a literal "\n" instead.
	 */
	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Returns the absolute path of the backup folder under external storage and creates it on
	 * first use. The result of mkdirs is not checked, so a folder that cannot be made only shows
	 * up later when a file in it fails to open.
	 */
	public static String getBackupDir() {
		File backupDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/aContactNext");
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
		return backupDir.getAbsolutePath();
	}

	/**
	 * Gives a nested PreferenceScreen, which opens as its own Dialog, an up arrow and makes
	 * tapping it dismiss that dialog. It does nothing when the screen has no dialog yet, so it
	 * must run after the framework has shown the screen, as onPreferenceTreeClick does.
	 */
	public static void initializeActionBar(PreferenceScreen preferenceScreen) {
		final Dialog dialog = preferenceScreen.getDialog();

		if (dialog != null) {
			// Inialize the action bar
			ActionBar abDialog = dialog.getActionBar();
			if (abDialog != null) {
				abDialog.setDisplayHomeAsUpEnabled(true);
			}

			// Apply custom home button area click listener to close the
			// PreferenceScreen because PreferenceScreens are dialogs which
			// swallow
			// events instead of passing to the activity
			View homeBtn = dialog.findViewById(android.R.id.home);

			if (homeBtn != null) {
				OnClickListener dismissDialogClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};

				// Prepare yourselves for some hacky programming
				ViewParent homeBtnContainer = homeBtn.getParent();

				// The home button is an ImageView inside a FrameLayout
				if (homeBtnContainer != null) {

					// The listener goes on the widest view found: the LinearLayout holding icon
					// and title if present, else the FrameLayout around the icon; only when the
					// parent is not a FrameLayout does the home view itself get it.
					if (homeBtnContainer instanceof FrameLayout) {
						ViewGroup containerParent = (ViewGroup) homeBtnContainer
								.getParent();

						if (containerParent != null
								&& containerParent instanceof LinearLayout) {
							// This view also contains the title text, set the
							// whole view as
							// clickable
							((LinearLayout) containerParent)
									.setOnClickListener(dismissDialogClickListener);
						} else {
							// Just set it on the parent then
							((FrameLayout) homeBtnContainer)
									.setOnClickListener(dismissDialogClickListener);
						}
					} else {
						// The 'If all else fails' default case
						homeBtn.setOnClickListener(dismissDialogClickListener);
					}
				}
			}
		}
	}

	/**
	 * Handles one custom-icon checkbox. Checking it opens a picker limited to ".png" files and
	 * copies the chosen file to aContactNext/<imagepath> on external storage; unchecking deletes
	 * that file. The restart flag is set up front so MainActivity is rebuilt with the new icon set
	 * either way.
	 */
	private void ChoiceImageFile(CheckBoxPreference preference,
			String imagepath, Boolean boolVal) {
		MainActivity.bNeedActivityRestart = true;
		// Final copy so the anonymous cancel listener can reach the checkbox.
		final CheckBoxPreference mCheckBoxPreference = preference;
		final File dstPath = new File(Environment.getExternalStorageDirectory()
				+ "/aContactNext/" + imagepath);
		if (boolVal) {
			File mPath = new File(Environment.getExternalStorageDirectory()
					+ "//");
			FileSelectDialog fileDialog = new FileSelectDialog(this, mPath);
			fileDialog.setFileEndsWith(".png");
			fileDialog
					.addFileListener(new FileSelectDialog.FileSelectedListener() {
						public void fileSelected(File file) {
							// The old icon is removed before copying, so a failed copy leaves no
							// icon file and only the toast reports it.
							if (dstPath.exists())
								dstPath.delete();
							try {
								CopyFile(file, dstPath);
							} catch (IOException e) {
								Toast.makeText(Preferences.this,
										"Can't create image file...",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			fileDialog
					.addCancelListener(new FileSelectDialog.CancelSelectedListener() {
						// The change listener already returned true and checked the box, so
						// cancelling the picker resets the box to match whether an icon file is
						// actually present.
						public void cancelSelected() {
							mCheckBoxPreference.setChecked(dstPath.exists());
						}
					});
			fileDialog.showDialog();
		} else {
			if (dstPath.exists())
				dstPath.delete();
		}
	}

	/**
	 * Copies src to dst in 1 KB chunks, overwriting dst. Both streams are closed by
	 * try-with-resources even when a read or write throws, and the IOException is passed on to the
	 * caller.
	 */
	public void CopyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
		     OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Styles change-log text in place. The first line, up to the first '\n', is underlined and
	 * bold, so text must contain a newline; WhatsNewTask always puts "\n\n" after the version
	 * header. Then text between double quotes becomes bold italic, text between "..." markers
	 * italic, each "->" bold italic, and each "\n \n" spacer is shrunk.
	 */
	private void VersionDescriptionSpannable(Spannable spannable, String text) {
		spannable.setSpan(new UnderlineSpan(), 0, text.indexOf('\n'),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				text.indexOf('\n'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int iQuoteIdxStart = 0;
		int nLength = text.length();
		// Pairs quotes in order: the first and second quote form one span, the third and fourth
		// the next, and so on; an unpaired last quote is ignored.
		while (true) {
			iQuoteIdxStart = text.indexOf('\042', iQuoteIdxStart);
			// The search ends at the first miss and also at a match at index 0, so a quote that
			// opens the text is never styled.
			if (iQuoteIdxStart <= 0)
				break;
			int iQuoteIdxEnd = text.indexOf('\042', iQuoteIdxStart + 1);
			if (iQuoteIdxEnd <= 0)
				break;
			spannable.setSpan(
					new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),
					iQuoteIdxStart + 1, iQuoteIdxEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (iQuoteIdxEnd + 1 >= nLength)
				break;
			iQuoteIdxStart = iQuoteIdxEnd + 1;
		}

		iQuoteIdxStart = 0;
		// Pairs "..." markers the same way; for "x ...later... y" the markers sit at 2 and 10, so
		// the italic span covers 5 to 10, the word between them.
		while (true) {
			iQuoteIdxStart = text.indexOf("...", iQuoteIdxStart);
			if (iQuoteIdxStart <= 0)
				break;
			int iQuoteIdxEnd = text.indexOf("...", iQuoteIdxStart + 1);
			if (iQuoteIdxEnd <= 0)
				break;
			spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
					iQuoteIdxStart + 3, iQuoteIdxEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (iQuoteIdxEnd + 1 >= nLength)
				break;
			iQuoteIdxStart = iQuoteIdxEnd + 1;
		}

		int iTagIdxStart = 0;
		// Each "->" arrow gets its own two-character span; the search restarts one past the match
		// so consecutive arrows are all found.
		while (true) {
			iTagIdxStart = text.indexOf("->", iTagIdxStart);
			if (iTagIdxStart <= 0)
				break;
			spannable.setSpan(
					new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),
					iTagIdxStart, iTagIdxStart + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (iTagIdxStart + 1 >= nLength)
				break;
			iTagIdxStart++;
		}

		iTagIdxStart = 0;
		// WhatsNewTask joins change-log lines with "\n \n"; shrinking those three characters to
		// 30% size makes the blank line between entries a thin gap instead of a full line.
		while (true) {
			iTagIdxStart = text.indexOf("\n \n", iTagIdxStart);
			// Returns rather than breaks because this is the last pass and nothing follows the
			// loop.
			if (iTagIdxStart <= 0)
				return;
			spannable.setSpan(new RelativeSizeSpan((float) 0.3), iTagIdxStart,
					iTagIdxStart + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (iTagIdxStart + 1 >= nLength)
				break;
			iTagIdxStart++;
		}
	}

	/**
	 * Turns a version name into a localized long date. Everything up to the second '.' is dropped;
	 * of the rest, the first digit is a year offset, the next two the month and the next two the
	 * day. For "2.7.50312" the digits are "50312", giving year digit 5, month 03 and day 12.
	 */
	private String VersionToDate(String sVersion) {
		String sDateDigits = sVersion
				.substring(sVersion.indexOf('.') + 1);
		sDateDigits = sDateDigits.substring(sDateDigits.indexOf('.') + 1);
		String yyyy = sDateDigits.substring(0, 1);
		String mm = sDateDigits.substring(1, 3);
		String dd = sDateDigits.substring(3, 5);
		// The deprecated Date constructor counts years from 1900 and months from 0, hence the
		// added 110 on the year digit and the minus one on the month. A digit group shorter than
		// five characters throws StringIndexOutOfBoundsException.
		Date dt = new Date(Integer.valueOf(yyyy) + 110,
				Integer.valueOf(mm) - 1, Integer.valueOf(dd));
		DateFormat f = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
		return f.format(dt);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen and wires every handler; any key missing from R.xml.preferences would
		// make its findPreference return null and the following listener call throw.
		super.onCreate(savedInstanceState);

		// The theme is applied before any preference content is added, so the views built next use
		// it.
		setTheme(myApplication.mThemeId);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.preferences);

		mPreferenceSelectUserTheme = getPreferenceScreen().findPreference(
				"select_user_theme");
		// Opening the theme picker sets the restart flag at once, so MainActivity rebuilds with
		// whatever theme is chosen there.
		mPreferenceSelectUserTheme
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(Preferences.this,
								SwitchThemeActivity.class));
						MainActivity.bNeedActivityRestart = true;
						return true;
					}

				});

		// Nine checkboxes follow the same pattern, each tied to its own icon file name; the
		// listener returns true so the box toggles immediately, and ChoiceImageFile later corrects
		// it if the picker is cancelled.
		final CheckBoxPreference bottom_menu_favorites_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_favorites_select_icon");
		bottom_menu_favorites_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_favorites_select_icon,
									"favorites.png", (Boolean) newValue);
						}
						return true;
					}
				});
		
		final CheckBoxPreference bottom_menu_history_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_history_select_icon");
		bottom_menu_history_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_history_select_icon,
									"history.png", (Boolean) newValue);
						}
						return true;
					}
				});
		
		final CheckBoxPreference bottom_menu_contacts_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_contacts_select_icon");
		bottom_menu_contacts_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_contacts_select_icon,
									"contacts.png", (Boolean) newValue);
						}
						return true;
					}
				});
		
		final CheckBoxPreference bottom_menu_dialpad_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_dialpad_select_icon");
		bottom_menu_dialpad_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_dialpad_select_icon,
									"dialpad.png", (Boolean) newValue);
						}
						return true;
					}
				});
		
		final CheckBoxPreference bottom_menu_call_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_call_select_icon");
		bottom_menu_call_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_call_select_icon,
									"call.png", (Boolean) newValue);
						}
						return true;
					}
				});

		final CheckBoxPreference bottom_menu_call_sim1_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_call_sim1_select_icon");
		bottom_menu_call_sim1_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_call_sim1_select_icon,
									"call_sim1.png", (Boolean) newValue);
						}
						return true;
					}
				});

		final CheckBoxPreference bottom_menu_call_sim2_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_call_sim2_select_icon");
		bottom_menu_call_sim2_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_call_sim2_select_icon,
									"call_sim2.png", (Boolean) newValue);
						}
						return true;
					}
				});

		final CheckBoxPreference bottom_menu_kbd_hide_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_kbd_hide_select_icon");
		bottom_menu_kbd_hide_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_kbd_hide_select_icon,
									"kbd_hide.png", (Boolean) newValue);
						}
						return true;
					}
				});

		final CheckBoxPreference bottom_menu_kbd_show_select_icon = (CheckBoxPreference) getPreferenceManager()
				.findPreference("bottom_menu_kbd_show_select_icon");
		bottom_menu_kbd_show_select_icon
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							ChoiceImageFile(bottom_menu_kbd_show_select_icon,
									"kbd_show.png", (Boolean) newValue);
						}
						return true;
					}
				});

		// Lists every account seen on phone rows in a multi-choice dialog and stores the ticked
		// ones under "accounts_to_show_list" when OK is pressed.
		mPreferenceSelectAccountsToShow = getPreferenceScreen().findPreference(
				"select_accounts_to_show");
		mPreferenceSelectAccountsToShow
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// All accounts
						HashMap<String, String> mapAccounts = new HashMap<String, String>();
						// For account type and account name columns
						String[] PROJECTION = new String[] {
								Phone.ACCOUNT_NAME, Phone.ACCOUNT_TYPE };
						// Only account name and type are read from all phone rows, so the list has
						// one entry per distinct account that owns at least one number.
						Cursor cur = getContentResolver().query(Phone.CONTENT_URI,
								PROJECTION, null, null, null);
						if (cur.moveToFirst()) {
							do {
								final String accountName = cur.getString(0);
								final String accountType = cur.getString(1);
								// Keyed by "type|name" so repeated rows collapse to one entry; the
								// value keeps the reversed "name|type" form used for display.
								if (!mapAccounts.containsKey(accountType + "|"
										+ accountName)) {
									mapAccounts.put(accountType + "|" + accountName,
											accountName + "|" + accountType);
								}
							} while (cur.moveToNext());
						}
						if (cur != null) {
							cur.close();
						}

						Collection<String> collectionAccounts = mapAccounts.values();
						final ArrayList<String> accounts = new ArrayList<String>();
						Iterator<String> itr = collectionAccounts.iterator();
						while (itr.hasNext()) {
							String accrec = itr.next();
							// Splits at the first '|', so a value "Home|local" becomes "Home" and
							// "local" on two lines; these exact strings are what the stored set
							// holds and is compared against.
							accounts.add(accrec.substring(0, accrec.indexOf('|')) + "\n" 
									+ accrec.substring(accrec.indexOf('|') + 1));
						}

						final int nItems = accounts.size();
						final String[] itemsNames = new String[nItems];
						final boolean[] itemsChecked = new boolean[nItems];

						Set<String> setAccounts = new HashSet<String>();
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(Preferences.this);
						// Items already in the saved set start ticked; entries in the set for
						// accounts no longer present are simply not shown.
						setAccounts = sharedPreferences.getStringSet(
								"accounts_to_show_list", new HashSet<String>());
						for (int i = 0; i < nItems; i++) {
							itemsNames[i] = accounts.get(i);
							if (setAccounts.contains(itemsNames[i]))
								itemsChecked[i] = true;
							else
								itemsChecked[i] = false;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								Preferences.this);
						builder.setTitle(R.string.disable_accounts_title);
						// The adapter is passed with a null click listener because item clicks are
						// handled on the ListView after the dialog is shown.
						builder.setAdapter(new AlertDialogMultiChoiseAdapter(
								Preferences.this, itemsNames), null);

						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									// Rebuilds the set from itemsChecked and commits it, replacing
									// the old set entirely, so unticked accounts are removed.
									public void onClick(DialogInterface dialog, int id) {
										Set<String> setAccounts = new HashSet<String>();
										for (int i = 0; i < nItems; i++) {
											if (itemsChecked[i]) {
												setAccounts.add(itemsNames[i]);
											}
										}
										SharedPreferences sharedPreferences = PreferenceManager
												.getDefaultSharedPreferences(Preferences.this);
										SharedPreferences.Editor editor = sharedPreferences
												.edit();
										editor.putStringSet("accounts_to_show_list",
												setAccounts);
										editor.commit();
										dialog.cancel();
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();

						// The ListView exists only after show, so choice mode, click handling and
						// the initial ticks are set here rather than on the builder.
						ListView list = dialog.getListView();
						list.setItemsCanFocus(false);
						list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The view's own checked state is copied into itemsChecked, which
								// is the only state the OK button reads.
								if (view instanceof CheckedTextView) {
									itemsChecked[position] = ((CheckedTextView) view)
											.isChecked();
								}
							}
						});
						// The index is incremented inside the argument, so each call ticks row
						// index with itemsChecked for that same index before moving on.
						for (int index = 0; index < nItems;) {
							list.setItemChecked(index, itemsChecked[index++]);
						}
						myApplication.themeDrawables.RemoveAlertDialogDivider(dialog);
						return true;
					}
				});

		mPreferenceSendLogs = getPreferenceScreen().findPreference(
				"store_or_send_logs");
		mPreferenceSendLogs
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Log collection is left to MainActivity, which sees this flag after the
						// screen finishes.
						MainActivity.bNeedActivitySendLogs = true;
						finish();
						return true;
					}

				});

		mPreferenceWebsite = getPreferenceScreen().findPreference("about_www");
		mPreferenceWebsite
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The summary text doubles as the web address; a scheme prefix is added
						// when it lacks one so Uri.parse yields a link a browser will open.
						String sdata = preference.getSummary().toString();
						if (!sdata.startsWith("http://")
								&& !sdata.startsWith("https://")) {
							sdata = "http://" + sdata;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(sdata));
						try {
							startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG,
									"mPreferenceWebsite - Application not found", e);
						}
						
						
						return true;
					}

				});

		mPreferenceBackupSettings = getPreferenceScreen().findPreference("backup_settings_file");
		mPreferenceBackupSettings
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The restore summary is refreshed right after a backup so it shows the
						// new file time and becomes enabled.
						backupSettings();
						mPreferenceRestoreSettings_SetSummary();
						return true;
					}
				});

		mPreferenceRestoreSettings = getPreferenceScreen().findPreference("restore_settings_file");
		mPreferenceRestoreSettings
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Restart only after a successful copy, so the new settings file is read
						// by a fresh process instead of the values SharedPreferences already holds
						// in memory.
						if( restoreSettings() )
							program_restart();
						return true;
					}
				});
		// Sets the restore entry's state once on entry, disabling it when no backup file exists.
		mPreferenceRestoreSettings_SetSummary();

		mPreferenceResetSettings = getPreferenceScreen().findPreference("reset_settings_file");
		mPreferenceResetSettings
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Preferences.this);
						builder.setTitle(R.string.reset_settings_file_title)
								.setMessage(
										getString(R.string.reset_settings_file_message))
								.setCancelable(false)
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												// The dialog is closed first because program_restart
												// ends with killing the process.
												dialog.cancel();
												// Both the "THEMES" store and the default
												// preferences are emptied and committed
												// synchronously before the restart, so the
												// relaunched process starts with defaults.
												SharedPreferences pref = myApplication.getContext()
														.getSharedPreferences("THEMES", Context.MODE_PRIVATE);
												pref.edit().clear().commit();
												SharedPreferences settings = PreferenceManager
														.getDefaultSharedPreferences(Preferences.this);
												settings.edit().clear().commit();
												program_restart();
											}
										})
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
						return true;
					}
				});

		mPreferenceDonate = getPreferenceScreen().findPreference("about_donate");
		mPreferenceDonate
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Preferences.this);
						// The donation text is an HTML string resource, turned into styled text
						// with links.
						builder.setTitle(R.string.pref_title_donate)
								.setMessage(
										Html.fromHtml(
												getResources()
														.getString(
																R.string.pref_text_donate)))
								.setCancelable(false)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						// The message TextView exists only after show; it then gets
						// LinkMovementMethod so links in the HTML text respond to taps.
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
						((TextView) alert.findViewById(android.R.id.message))
								.setMovementMethod(LinkMovementMethod.getInstance());
						return true;
					}
				});

		mPreferenceDetectPossibleSIMIDColumns = getPreferenceScreen().findPreference("detect_possible_simid_columns");
		mPreferenceDetectPossibleSIMIDColumns
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Preferences.this);
						// The scan result is shown to the user and can be mailed as the body of a
						// report.
						String sMsg = DetectPossibleSIMIDColumn();
						// An empty result means the scan found no candidate columns or failed, so
						// a fixed message replaces it.
						if( sMsg.length() == 0 )
							sMsg = getString(R.string.msg_cant_detect_possible_simid_column);
						// The current manual dual-SIM mode from MainActivity is appended so a
						// report carries both the scan and that setting.
						sMsg = sMsg + '\n' + getResources().getString(R.string.pref_title_unknown_dualsim_mode) + ": " + String.valueOf(MainActivity.iManuaDualSIMMode);
						final String sColumnsData = sMsg;
						builder.setTitle(R.string.detect_possible_simid_columns_title)
								.setMessage(sMsg)
								.setCancelable(false)
								.setPositiveButton(R.string.logcollector_sendlog,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												sendLog("support@devmail.example",
														"aContact Next Detect Possible SIMID Column",
														"ru.lanlaren.acontactnextdonateedition", 
														sColumnsData);
												dialog.cancel();
											}
										})
								.setNegativeButton(R.string.logcollector_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
						AlertDialog alert = builder.create();
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
						return true;
					}
				});
		mPreferenceChangeLog = getPreferenceScreen().findPreference("about_program_change_log");
		mPreferenceChangeLog
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// "1" asks WhatsNewTask for the notes of the installed version; other
						// arguments are change-log header lines.
						WhatsNewTask wnTask = new WhatsNewTask();
						wnTask.execute("1");
						return true;
					}
				});

		mPreferenceCreateShortcuts = getPreferenceScreen().findPreference("create_program_shortcuts");
		mPreferenceCreateShortcuts
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Preferences.this);
						// The three buttons map to: Classic stores 1 and Circle stores 2 under
						// "create_program_shortcuts", No stores nothing. Creating the shortcuts is
						// left to MainActivity, which is asked to restart.
						builder.setTitle(R.string.pref_title_create_program_shortcuts)
								.setMessage(
										getResources()
										.getString(
												R.string.pref_summury_create_program_shortcuts)+"?")
								.setCancelable(false)
								.setPositiveButton ( getString(R.string.Classic), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												SharedPreferences sharedPreferences = PreferenceManager
														.getDefaultSharedPreferences(Preferences.this);
												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												editor.putInt("create_program_shortcuts", 1);
												editor.commit();
												MainActivity.bNeedActivityRestart = true;
												finish();
												dialog.cancel();
											}
										})
								.setNeutralButton ( getString(R.string.Circle), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												SharedPreferences sharedPreferences = PreferenceManager
														.getDefaultSharedPreferences(Preferences.this);
												SharedPreferences.Editor editor = sharedPreferences
														.edit();
												editor.putInt("create_program_shortcuts", 2);
												editor.commit();
												MainActivity.bNeedActivityRestart = true;
												finish();
												dialog.cancel();
											}
										})
								.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
						AlertDialog alert = builder.create();
						alert.show();
						myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
						return true;
					}
				});
		
		// The about entry shows the installed version name; if the package lookup fails the
		// summary stays as defined in XML.
		try {
			getPreferenceScreen().findPreference("about_name")
					.setSummary(
							getPackageManager().getPackageInfo(
									getPackageName(), 0).versionName + ", Donate edition");
		} catch (NameNotFoundException e) {
		}
		// The orientation setting is a string holding a Configuration orientation constant; a
		// missing key falls back to ORIENTATION_UNDEFINED. A non-numeric value would make parseInt
		// throw.
		int iOrientationMode = Integer
				.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
						.getString("screen_orientation_mode",
								String.valueOf(Configuration.ORIENTATION_UNDEFINED)));
		// Any value other than the three constants leaves the requested orientation unchanged.
		switch ( iOrientationMode ) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_UNDEFINED:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		default:
			break;
		}
	};
	
	/**
	 * Relaunches the whole app: an alarm fires MainActivity 100 ms from now, this activity
	 * finishes, and the process sends itself SIGKILL. The restart flag is cleared first, since the
	 * relaunch comes from the alarm.
	 */
	public void program_restart( ) {
		MainActivity.bNeedActivityRestart = false;
		AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, 
				PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
		finish();
		android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
	}
	
	/**
	 * Scans the call log for columns not in a known list and reports, per column, either its
	 * distinct values or how many it has, as one "name:type (...)" line each. Any exception is
	 * swallowed and whatever text was built so far, possibly empty, is returned; the cursor is
	 * closed in every case.
	 */
	public String DetectPossibleSIMIDColumn() {
		String sResult = "";
		Cursor mCursor = null;
		
		try {
			mCursor = this.getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI,
					null, null, null, null);

			if (mCursor != null && mCursor.moveToFirst()) {
				@SuppressWarnings("unused")
				int nRecordCount = mCursor.getCount();
				int nColumns = mCursor.getColumnCount();
				ArrayList<Integer> alColumns = new ArrayList<Integer>();
				ArrayList<String> alColumnNames = new ArrayList<String>();
				// Every name is enclosed in '|', so the contains check below only matches whole
				// column names: "date" matches "|date|" but "date_sent" does not.
				String sKnownColumns = 
						"|_id|raw_contact_id|modified_time|quick_messsage|duration_video"
						+"|logtype|vtcall|contactid|ring_count|formatted_number"
						+"|lookup_uri|matched_number|name|numberlabel|numbertype"
						+"|photo_id|countryiso|data_usage|date|duration"
						+"|features|geocoded_location|is_read|limit|new"
						+"|number|presentation|offset|transcription|type|"; 

				for (int i = 0; i < nColumns; i++) {
					String sColumnName = mCursor.getColumnName(i);
					boolean bAddToTest = true;
					if( sKnownColumns.contains("|" + sColumnName + "|") ) {
						bAddToTest = false;
					}
					if( bAddToTest ) {
						// The column type is judged on the first row only; columns holding floats
						// or blobs there are left out.
						int iColumnType = mCursor.getType(i);
						if( iColumnType != Cursor.FIELD_TYPE_INTEGER
								&& iColumnType != Cursor.FIELD_TYPE_STRING) {
							bAddToTest = false;
						}
					}
					
					if( bAddToTest ) {
						alColumns.add(i);
						alColumnNames.add(sColumnName);
					}
				}
				
				// With no candidate columns the result stays empty.
				if( alColumns.size() > 0 ) {
					nColumns = alColumns.size();
					// A named local subclass lets the code create an array of string lists, which
					// a generic ArrayList<String>[] would not allow directly.
					class StringList extends ArrayList<String> {};

					@SuppressWarnings("unchecked")
					StringList [] mValues = (StringList[]) new StringList[nColumns];
					boolean [] mValuesCheck = new boolean[nColumns];
					int i = 0;
					for(int j = 0; j < nColumns; j++ ) {
						mValues[j] = new StringList();
						mValuesCheck[j] = true;
					}
					// Collects distinct values per column over all rows; a column stops being
					// tracked once it has more than 10 distinct values or yields a null string.
					do {
						for(int j = 0; j < nColumns; j++ ) {
							if( mValuesCheck[j] ) {
								i = alColumns.get(j);
								String value;
								int iColumnType = mCursor.getType(i);
								// SQL NULL is recorded as the text "null", so it counts as one
								// distinct value.
								if( mCursor.isNull(i) ) {
									value = "null";
								} else if( iColumnType == Cursor.FIELD_TYPE_INTEGER ) {
									value = String.valueOf(mCursor.getInt(i));
								} else {
									value = mCursor.getString(i);
								}
								if( value != null ) {
									boolean bValueExists = false;
									for(int k = 0; k < mValues[j].size(); k++ ) {
										if( value.equals(mValues[j].get(k)) ) { 
											bValueExists = true;
											break;
										}
									}
									
									if( !bValueExists ) {
										mValues[j].add(value);
										// Tracking stops at the 11th distinct value, so a list
										// never grows beyond 11 entries and the report below can
										// tell small from large sets.
										if( mValues[j].size() > 10 ) {
											mValuesCheck[j] = false;
										}
									}
								} else {
									mValuesCheck[j] = false;
								}
							}
						}
					} while (mCursor.moveToNext());
					// Back to the first row so the type shown in the report matches the one used
					// in the filter above.
					mCursor.moveToFirst();

					for(int j = 0; j < nColumns; j++ ) {
						i = alColumns.get(j);
						int iColumnType = mCursor.getType(i);
						// Columns with 2 to 10 distinct values are listed, e.g. a column seen as 0
						// and 1 gives "col:integer (values: 0, 1)"; one value or more than 10 give
						// only the count.
						if( mValues[j].size() > 1 && mValues[j].size() <= 10 ) {
							sResult = sResult + alColumnNames.get(j) + ":" 
									+ (iColumnType == Cursor.FIELD_TYPE_INTEGER? "integer":"string" ) 
									+ " (values: ";
							for(int k = 0; k < mValues[j].size(); k++ ) {
								sResult = sResult + mValues[j].get(k) + ", ";
							}
							// Drops the trailing ", " after the last value.
							sResult = sResult.substring(0, sResult.length() - 2);
							sResult = sResult + ")\n";
						} else {
							sResult = sResult + alColumnNames.get(j) + ":" 
									+ (iColumnType == Cursor.FIELD_TYPE_INTEGER? "integer":"string" ) 
									+ " (values count: ";
							sResult = sResult + String.valueOf(mValues[j].size());
							sResult = sResult + ")\n";
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return sResult;
	}

	/**
	 * Opens a mail app with the recipient, subject, and a body made of the device report header, a
	 * blank line and message. With no mail app installed only a log entry is written.
	 */
	public void sendLog(String email, String subject, String preface, String message) {
		Uri emailUri = Uri.parse("mailto:" + email);
		StringBuilder sb = new StringBuilder();
		String content = getReportHeader(preface);
		sb.append(content).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		sb.append(message);
		content = sb.toString();
		Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "sendLog - Application not found", e);
		}
	}

	/**
	 * The header is the preface line followed by program version and time, device build fields,
	 * and the contents of /proc/cpuinfo, each block separated by line separators.
	 */
	private String getReportHeader(String preface) {
		StringBuilder sb = new StringBuilder(preface).append(LINE_SEPARATOR);
		sb.append(LINE_SEPARATOR).append(getReportProgramVersion());
		sb.append(LINE_SEPARATOR).append(collectPhoneInfo());
		sb.append(LINE_SEPARATOR).append(collectCPUInfo()).append(LINE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * Version name then the current date and time in the default locale format, padded with blank
	 * lines; if the package lookup fails only the time is written.
	 */
	private String getReportProgramVersion() {
		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
		try {
			sb.append(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
					.append(LINE_SEPARATOR);
		} catch (NameNotFoundException e) {
		}
		sb.append(DateFormat.getDateTimeInstance().format(new Date()))
				.append(LINE_SEPARATOR)
				.append(LINE_SEPARATOR);
		return sb.toString();
	
	}
	
	/**
	 * Device identity from Build fields, one "NAME:value" per line.
	 */
	private String collectPhoneInfo() {
		return "Phone Info:\n" + String.format(
				"BRAND:%s\nDEVICE:%s\nBOARD:%s\nDISPLAY:%s\nMODEL:%s\nPRODUCT:%s\nRELEASE:%s\n",
				 Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT,
				 Build.VERSION.RELEASE);
	}

	/**
	 * Reads /proc/cpuinfo through a "cat" child process and appends its output chunk by chunk; on
	 * an IOException the stack trace is printed and only the text read so far is returned.
	 */
	private String collectCPUInfo() {
		String result = "CPU Info:\n";
		try {

			String[] args = { "cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			int count;
			while ((count = in.read(re)) != -1) {
				result += new String(re, 0, count);
			}
			in.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return result;
	}	
	
	/**
	 * The action-bar home arrow closes the screen; every other item goes to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;

		// Handle item selection
		if (android.R.id.home == item.getItemId()) {
			finish();
			retval = true;
		} else {
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}
	
	/**
	 * Reads a raw resource, looked up by name at run time, as an array of trimmed lines. An empty
	 * file or a read error gives an empty array, so callers never get null.
	 */
	public String[] readRawTextFile(Context ctx, String sTxtResName) {
		ArrayList<String> alFileData = new ArrayList<String>();
		InputStream inputStream = ctx.getResources().openRawResource(
			ctx.getResources().getIdentifier(sTxtResName, "raw", ctx.getPackageName()));
        
		boolean bDone = false;
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		try {
			while ((line = buffreader.readLine()) != null) {
				alFileData.add(line.trim());
				bDone = true;
			}
		} catch (IOException e) {
			// A failed read discards lines already collected, since bDone decides the result.
			bDone = false;
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		if (bDone)
			return alFileData.toArray(new String[alFileData.size()]);
		else
			return new String[0];
	}	
	
	/**
	 * Restyles the dialog of a list preference after the framework has shown it; getDialog returns
	 * the dialog only at that point.
	 */
	public static void changeAlertDialog(ListPreference preference) {
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		myApplication.themeDrawables.RemoveAlertDialogDivider(dialog);
	}

	public static void changeAlertDialog(EditTextPreference preference) {
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		myApplication.themeDrawables.RemoveAlertDialogDivider(dialog);
		EditText edittext = preference.getEditText();
		// The edit field takes the dialer number colour from MainActivity so its text matches the
		// current theme.
		edittext.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
	}


	
	/**
	 * super runs first because it opens the clicked item's dialog or sub-screen, which the
	 * branches below then restyle. False is returned, so the click is still treated as not
	 * consumed.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);

		if (preference instanceof PreferenceScreen) {
			initializeActionBar((PreferenceScreen) preference);
		} else if (preference instanceof ListPreference) {
			changeAlertDialog((ListPreference) preference);
		} else if (preference instanceof EditTextPreference) {
			changeAlertDialog((EditTextPreference) preference);
		} else if (preference instanceof SeekBarPreference) {
			Dialog dialog = ((SeekBarPreference)preference).getDialog();
			myApplication.themeDrawables.RemoveDialogDivider(dialog);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// The listener is active only while the screen is visible, matching the unregister in
		// onPause, so changes made elsewhere in the background do not trigger a restart here.
		super.onResume();
		// Listen for preference changes while visible
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Applies the new locale through the application object, then finishes with the restart flag
	 * set so MainActivity is rebuilt in the new language.
	 */
	public void ChangeLanguage() {
		((myApplication)getApplication()).ChangeLanguage();
		
		// Restart program
		MainActivity.bNeedActivityRestart = true;
		finish();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only two keys are acted on here; every other change is simply stored by the framework.
		if ((key.equals("pref_language"))) {
			Toast.makeText(this, "Please white, language changed... ", Toast.LENGTH_SHORT).show();
			ChangeLanguage();
		} else if ((key.equals("screen_orientation_mode"))) {
			// Same mapping as in onCreate, applied at once when the user picks a new orientation.
			int iOrientationMode = Integer
					.parseInt(sharedPreferences.getString("screen_orientation_mode",
							String.valueOf(Configuration.ORIENTATION_UNDEFINED)));
			switch ( iOrientationMode ) {
				case Configuration.ORIENTATION_PORTRAIT:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Configuration.ORIENTATION_UNDEFINED:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Name of the default shared-preferences file, derived from the running package.
	 */
	private String getPreferencesFileName( ) {
		return getPackageName() + "_preferences.xml";
	}

	private String getBackupFileName( ) {
		// The backup keeps a fixed name independent of getPackageName, so the restore side looks
		// for exactly this file.
		return "ru.lanlaren.acontactnext_preferences.xml";
	}
	
	/**
	 * Absolute path of that file inside the app's private data directory under shared_prefs.
	 */
	private String getSettingsFilePath( ) {
		return Environment.getDataDirectory().getAbsolutePath()
				+ "/data/" + getPackageName() + "/shared_prefs/" + getPreferencesFileName();
	}

	/**
	 * Copies the settings XML byte for byte to the backup folder, replacing any earlier backup,
	 * and reports the outcome with a toast. When the settings file does not exist nothing is
	 * copied and the error toast appears.
	 */
	private void backupSettings( ) {
		File settingsFile = new File(getSettingsFilePath( ));
		boolean bDone = false;
		if( settingsFile.exists() ) {
			try {
				File backupFile = new File(getBackupDir() + "/" + getBackupFileName( ));
				if (!backupFile.getParentFile().exists()) {
					backupFile.getParentFile().mkdirs();
				}
				if (!backupFile.exists()) {
					backupFile.createNewFile();
				}
				try (FileInputStream input = new FileInputStream(settingsFile);
				     FileOutputStream output = new FileOutputStream(backupFile)) {
					byte[] buffer = new byte[1024];
					while (true) {
						int count = input.read(buffer);
						// A read count of -1 at end of file falls into the else branch, which
						// marks success; any exception skips that and leaves bDone false.
						if (count > 0) {
							output.write(buffer, 0, count);
						} else {
							input.close();
							output.close();
							bDone = true;
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		if( bDone )
	        Toast.makeText(this, R.string.backup_settings_complited, Toast.LENGTH_SHORT).show();
		else 
	        Toast.makeText(this, R.string.backup_settings_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Enables the restore entry and puts the backup file's modification time in its summary when
	 * the file exists; otherwise disables it.
	 */
	private void mPreferenceRestoreSettings_SetSummary( ) {
		File backupFile = new File(getBackupDir() + "/" + getBackupFileName( ));
		if( backupFile.exists() ) {
			Date lastModified = new Date(backupFile.lastModified());
			// SimpleDateFormat with no pattern uses the default locale's short date and time
			// style.
			String prsLastModified = (new SimpleDateFormat()).format(lastModified);
			if( prsLastModified.length() > 0 ) {
				mPreferenceRestoreSettings.setEnabled(true);
				mPreferenceRestoreSettings.setSummary(getResources()
						.getString(R.string.pref_summury_restore_settings ) + " (" + prsLastModified + ")");
				return;
			}
		}
		mPreferenceRestoreSettings.setEnabled(false);
	}
	
	/**
	 * Copies the backup file over the settings XML, creating the folder and file if needed, and
	 * returns true only when the full copy finished. A missing backup or any exception yields
	 * false and the error toast.
	 */
	private boolean restoreSettings( ) {
		boolean bDone = false;
		try {
			File backupFile = new File(getBackupDir() + "/" + getBackupFileName( ));
			if( backupFile.exists() ) {
				File settingsFile = new File(getSettingsFilePath( ));
				if (!settingsFile.exists()) {
					if (!settingsFile.getParentFile().exists()) {
						settingsFile.getParentFile().mkdirs();
					}
					if (!settingsFile.exists()) {
						settingsFile.createNewFile();
					}
				}
				try (FileInputStream input = new FileInputStream(backupFile);
				     FileOutputStream output = new FileOutputStream(settingsFile)) {
					byte[] buffer = new byte[1024];
					while (true) {
						int count = input.read(buffer);
						if (count > 0) {
							output.write(buffer, 0, count);
						} else {
							input.close();
							output.close();
							bDone = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		if( bDone )
	        Toast.makeText(this, R.string.restore_settings_complited, Toast.LENGTH_SHORT).show();
		else 
	        Toast.makeText(this, R.string.restore_settings_error, Toast.LENGTH_SHORT).show();
		return bDone;
	}
	
	/**
	 * Shows one change-log section per dialog. The argument is "1" for the installed version or a
	 * header line beginning "v2." taken from the bundled text, and "<<" and ">>" buttons start a
	 * new task for the neighbouring section.
	 */
	class WhatsNewTask extends AsyncTask<String, Void, String> {

	    @Override
	    protected String doInBackground(String... params) {
	    	// No work off the UI thread; the argument is handed straight to onPostExecute.
	    	return(params[0]);
	    }

	    @Override
	    protected void onPostExecute(final String result) {
	    	// An empty argument shows nothing.
	    	if( result.length() > 0 ) {
		        runOnUiThread(new Runnable() {
		            @Override
		            public void run() {

		        		String ver = "";
		        		try {
		        			ver = getPackageManager().getPackageInfo(
		        					getPackageName(), 0).versionName;
		        		} catch (NameNotFoundException e1) {
		        		}
		        		final String VERSION_NAME = ver;
		        		AlertDialog.Builder dcbuilder = new AlertDialog.Builder(Preferences.this);
		        		String[] whatsnew = readRawTextFile(Preferences.this, "whatsnew_text");
		        		String changelog = "";
		        		// The installed version's notes get a "v<version>" heading, since the text
		        		// before the first header has none.
		        		if( result.equals("1") )
		        			changelog = "v" + VERSION_NAME + "\n\n";
		        		boolean bAdd = false;
		        		String sStart = "!!!";
		        		String sPrev = "";
		        		String sCurrent = "";
		        		// For "1" collection starts with the first line of the file; for a header,
		        		// collection starts only once that header is met and sPrev preset to "1"
		        		// lets "<<" reach the installed-version notes.
		        		if( result.equals("1") ) {
		        			bAdd = true;
		        		} else {
		        			sPrev = "1";
			        		sStart = result;
		        		}
		        		for( String line : whatsnew ) {
			        		if( bAdd ) {
			        			// The next header ends the section and becomes the ">>" target.
			        			if( line.startsWith("v2.") ) {
			        				sStart = line;
			        				bAdd = false;
			        				// Trailing newlines are trimmed so the message ends on text;
			        				// the "\n \n" joins between lines stay for
			        				// VersionDescriptionSpannable.
			        				while( changelog.endsWith("\n") ) {
			        					changelog = changelog.substring(0, changelog.length() - 1);
			        				}
			        				break;
			        			} else {
			        				// Blank lines are skipped; each kept line is followed by the
			        				// short spacer that VersionDescriptionSpannable shrinks.
			        				if( line.length() > 0 )
			        					changelog = changelog + line + "\n \n";
			        			}
			        		} else if( line.startsWith("v2.") ) {
			        			// Lines before the requested header are skipped; each other header
			        			// met on the way is remembered as the "<<" target, so it ends as
			        			// the header just before the shown one.
			        			if( line.equals(sStart) ) {
			        				sCurrent = sStart;
			        				changelog = changelog + sCurrent + "\n\n";
			        				bAdd = true;
			        			} else {
			        				sPrev = line;
			        			}
			        		}
		        		}
		        		// Reaching the end of the file while still collecting means no later
		        		// section exists, so the ">>" button is dropped.
		        		if( bAdd ) 
		        			sStart = "";
		        		if( changelog.length() > 0 ) {
			        		Spannable messageText = new SpannableString(changelog);
			        		VersionDescriptionSpannable(messageText, changelog);
			        		// The installed version is dated from its version name; other sections
			        		// from their own header line via VersionToDate.
			        		dcbuilder.setTitle( 
			        				result.equals("1")? 
			        					getResources().getString(R.string.app_name)
			        						+ "\n" + VersionToDate(VERSION_NAME):
			        					getResources().getString(R.string.about_program_change_log_title)
			        						+ "\n" + VersionToDate(sCurrent))
			        				.setMessage(messageText)
			        				.setCancelable(false)
			        				.setPositiveButton(android.R.string.ok,
			        						new DialogInterface.OnClickListener() {
			        							public void onClick(DialogInterface dialog, int id) {
			        								dialog.cancel();
			        							}
			        						});
			        		// "<<" appears only when a section before the shown one exists, which
			        		// is never the case for "1".
			        		if( sPrev.length() > 0 ) {
			        			final String sPrevision = sPrev;
			        			dcbuilder.setNeutralButton("<<",
				        				new DialogInterface.OnClickListener() {
				        					public void onClick(DialogInterface dialog, int id) {
			        							dialog.cancel();
			        							new WhatsNewTask().execute(sPrevision);
				        					}
			        					});
			        		}
			        		// ">>" appears only when a following header was found.
			        		if( sStart.length() > 0 ) {
			        			final String sNext = sStart;
			        			dcbuilder.setNegativeButton(">>",
			        					new DialogInterface.OnClickListener() {
			        						public void onClick(DialogInterface dialog, int id) {
			        							dialog.cancel();
			        							new WhatsNewTask().execute(sNext);
			        						}
			        					});
			        		}
			        		AlertDialog alert = dcbuilder.create();
			        		alert.show();
			        		myApplication.themeDrawables.RemoveAlertDialogDivider(alert);
							// Applied after show, once the dialog window exists.
							myApplication.themeDrawables.AlertDialogFullScreen(Preferences.this, alert);
		        		}
		            }
		       });
	    	}

	    }
	}

}
