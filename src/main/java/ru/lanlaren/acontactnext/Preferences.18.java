package ru.lanlaren.acontactnext;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import helpers.AppSettings;
import helpers.BackupPaths;
import app.settings.ErrorLogger;
import app.settings.PreferenceFinder;
import java.io.File;
import java.util.HashSet;
import java.util.Map;
import lookup.KeyLocation;
import app.model.BlockedNumber;
import app.model.BlockedNumberList;
import model.CbaKeyMap;
import model.CbsKeyMap;
import model.CgaKeyMap;
import app.model.ClassFormattingRule;
import app.model.DialRule;
import app.model.DialRuleSet;
import model.FontKeyMap;
import app.model.FormattingRuleSet;
import app.model.NullSafePreferences;
import app.model.ShortcutEntry;
import app.model.ShortcutList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public boolean serviceBound = false;
	public int homeIconId;// home resId
	public int highlightPosition = -1;
	public HashSet<String> collectedKeys = new HashSet<>();
	public NullSafePreferences safePreferences = null;
	public Preference selectedPreference;
	public DBService dbService;
	// Backup file names
	public String dialRulesBackupFile = "ru.lanlaren.acontactnext_dialrules_backup.xml";
	public String callLogBackupFile = "ru.lanlaren.acontactnext_calllog_backup.xml";
	public String callLogSlotsBackupFile = "ru.lanlaren.acontactnext_calllog_slots_backup.xml";
	public String blockedNumbersFile = "ru.lanlaren.acontactnext_blockednumbers_stored.xml";
	public String formattingRulesBackupFile = "ru.lanlaren.acontactnext_formattingrules_backup.xml";

	public CharSequence[] importEntries, importEntryValues, exportEntries, exportEntryValues;

	public Preferences() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					delayedInit();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public final void setPreferenceIcon(final Preference pref, Drawable drawable) {
		if (pref != null) {
			if ((drawable != null)
					&& (drawable instanceof BitmapDrawable)) {
				final StateListDrawable states = new StateListDrawable();

				final Drawable disabledDrawable = drawable.getConstantState().newDrawable().mutate();
				disabledDrawable.setColorFilter(
						myApplication.theme.disabledIconColor,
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
				(dbService.dbHelper != null)) {
			final ShortcutList list = new ShortcutList();
			SharedPreferences preferences = null;
			final Context context = DatabaseHelper.appContext;
			if (context != null) {
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
				} catch (final Exception e) {
				}
			}
			final String dataDir = AppSettings.getDataDirectory();
			for (final Map.Entry<String, Integer> entry : DatabaseHelper.simSlots.entrySet()) {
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
				(dbService.dbHelper != null)) {
			// dialrules
			final DialRuleSet drs = new DialRuleSet();
			final Cursor cursor = dbService.dbHelper.queryDialRules(true, -1L, "");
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
				(dbService.dbHelper != null)) {
			// formatting rules
			final FormattingRuleSet frs = new FormattingRuleSet();
			final Cursor cursor = dbService.dbHelper.queryFormattingRules();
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
				blocked.normalize();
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
				return lastModifyCount > 0 ? saveBlockedNumbers(myb) : true;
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
			ab.setBackgroundDrawable( new ColorDrawable( myApplication.theme.actionBarColor ) );
			ab.setElevation( 4 * myApplication.density );

			// Setting metrics grid
			final float density = myApplication.density;
			final int button_padding = (int) (density * 8);
			final int button_size = (int) (density * 48);

			final LinearLayout linearlayout = new LinearLayout( this );
			linearlayout.setPadding( 0, 0, button_padding / 2, 0 );

			{
				final ImageView button = new ImageView( this );
				button.setImageDrawable(myApplication.icons.actionIcon.getDrawable());
				button.setBackgroundDrawable( myApplication.theme.createSelectorBackground() );
				button.setOnClickListener(actionButtonListener);
				button.setPadding( button_padding, button_padding, button_padding, button_padding );
				linearlayout.addView( button, new LinearLayout.LayoutParams( button_size, button_size ) );
			}

			if( okbuttonenabled ) {
				final ImageView button = new ImageView( this );
				button.setImageDrawable(myApplication.icons.okIcon.getDrawable());
				button.setBackgroundDrawable( myApplication.theme.createSelectorBackground() );
				button.setOnClickListener(okButtonListener);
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
						iv.setImageDrawable( myApplication.icons.homeAsUpIcon.getDrawable() );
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
										((ImageView) v2).setImageDrawable(myApplication.icons.homeAsUpIcon.getDrawable());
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

			final Preference pp = PreferenceFinder.find(p, r, this);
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
				runnable = new OpenPathTask(this, key, path);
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
				runnable = new OpenGroupPathTask(this, key, path);
			}
			handler.postDelayed(runnable, 100L);
		}
	}

}
