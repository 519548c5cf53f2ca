/*
 * Loads app-wide settings into static fields and builds the lookup tables that map typed
 * characters to dial keys. It also matches stored per-SIM preferences to the slots known in
 * simIdMap. loadSettings first builds a grouped key table from button-label resources and
 * preferences, then a parallel label string. It packs the table's distinct characters into sorted
 * ranges (cachedGroups), with each character's key kept in charBuffer. It then reads the other
 * preferences, each falling back to a fixed default when no SharedPreferences object is present,
 * and runs the call log and group reloads. updateSimSlots expects simsPresent and simIdMap to be
 * set first, and records which stored SIM entry sits in which slot in simIdMap2.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import p7.MnpResponse;
import q2.RegionResolver;
import app.model.ClassFormattingRule;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

public class ContactsDatabase {

	public static Context appContext;
	/**
	 * Grouped key table built by loadSettings: each group is a label character, then its
	 * characters, then a closing '%'. For example, key 2 with the label "abc" gives "2abc^%".
	 */
	public static String defaultCountryCode;
	/**
	 * Same length as defaultCountryCode; position i holds the label of the group that owns
	 * position i, so "2abc^%" yields "222222".
	 */
	public static String defaultCountryName;
	/**
	 * Maps a SIM identifier string to its slot number; updateSimSlots compares its keys with
	 * stored subscription ids, ICCIDs and PAH ids.
	 */
	public static HashMap<String, Integer> simIdMap;
	public static boolean callLogEnabled2 = true;
	public static String nameFormat = "%g %m %f";
	public static boolean calllogDisabled = true;
	public static int defaultLimit = 10;
	public static int batchSize = 3;
	public static int timeOffsetHours;
	public static boolean commaStrippingEnabled;
	public static boolean cacheReady;
	public static boolean contactsEnabled = true;
	public static boolean caseInsensitive;
	public static boolean dontShowPhoneTypes;
	public static boolean flagN;
	public static String timeFormat = "HH:mm";
	public static boolean callLogEnabled3;
	public static String timeFormat2 = "HH:mm";
	public static final String[] messengerPackages = {"com.whatsapp", "com.whatsapp.w4b", "com.viber.voip", "org.telegram.messenger",
			"com.skype.raider", "com.google.android.apps.tachyon", "com.zadarma.sip.account.type",
			"com.vkontakte.account", "org.thoughtcrime.securesms"};
	public static boolean allowPrefixSearch = true;
	public static boolean contactsEnabled2 = true;
	public static boolean replaceZeros = true;
	public static boolean simEnabled = true;
	public static int simMode = 1;
	public static boolean forceReloadDatabases = false;
	/**
	 * Key for each sorted distinct table character; it is sized to the full table length, but only
	 * as many leading entries as there are distinct characters are filled.
	 */
	public static char[] charBuffer = new char[0];
	/**
	 * Runs of consecutive character codes over the distinct table characters, in
	 * CharRangeComparator order; for a character c inside a range, its key is charBuffer[index +
	 * (c - first)].
	 */
	public static CharMapping[] cachedGroups = new CharMapping[0];
	public static boolean flagT = true;
	public static boolean alwaysShowCountry = false;
	public static boolean flagV = true;
	public static boolean flagW = true;
	public static boolean flagX = true;
	/**
	 * Stored SIM entry index (0-based) to slot number; null until updateSimSlots runs with
	 * simsPresent true, which resets it to empty.
	 */
	public static HashMap<Integer, Integer> simIdMap2 = null;
	public boolean mnpAvailable;
	public boolean simsPresent;
	public boolean dualSimDetected;
	public Handler handler = new Handler();
	public boolean dirty2 = false;
	public ArrayList<ClassFormattingRule> callLogEntries = new ArrayList<>();
	public Locale locale = null;
	public String regionCode = null;
	/**
	 * -1 means not resolved yet; like regionCode it is resolved once and kept across later
	 * loadSettings calls.
	 */
	public int countryCode = -1;
	/**
	 * Recreated empty on every loadSettings call.
	 */
	public HashMap<String, ContactTypeAdapter> formattingCache = new HashMap<>();
	public ConnectivityManager.NetworkCallback networkCallback;

	/**
	 * Runnable that calls syncRawContactsData(true) on the enclosing instance when run.
	 */
	public final class RefreshTask implements Runnable {

		@Override
		public void run() {
			ContactsDatabase.this.syncRawContactsData(true);
		}
	}

	// Orders character ranges: single-letter ranges first, then by range bounds
	public class CharRangeComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2)
		{
			CharMapping mapping = (CharMapping)obj1;
			CharMapping mapping2 = (CharMapping)obj2;
			// A range that starts with a letter and spans more than one character sorts ahead of
			// any range starting with a non-letter; every other pair falls through to the width
			// comparison.
			if(!Character.isLetter(mapping.first) || !Character.isLetter(mapping2.first))
			{
				if(Character.isLetter(mapping.first))
				{
					if(mapping.first != mapping.endChar)
						return -1;
				} else
				{
					if(Character.isLetter(mapping2.first) && mapping2.first != mapping2.endChar)
						return 1;
				}
			}
			// Equals the width of mapping2 minus the width of mapping (width = endChar - first),
			// so wider ranges come first: a..z (25) against 0..9 (9) gives 9 - 25 = -16, placing
			// a..z first.
			return (mapping2.endChar - mapping.endChar - mapping2.first) + mapping.first;
		}

	}

	/**
	 * One run of consecutive character codes from first to endChar inclusive; index is where first
	 * sits in the sorted distinct-character array, and so in charBuffer.
	 */
	public class CharMapping
	{
		public int index;
		public char first;
		public char endChar;
	}

	/**
	 * Order matters here. The key tables are built first and region data is resolved before the
	 * other preferences. The SIM snapshot is taken just before applyPreferences so the reload
	 * check at the end can detect a change.
	 */
	public void loadSettings() {
		mnpAvailable = MnpResponse.isAvailable(appContext);
		SharedPreferences prefs = null;
		if (appContext != null) {
			// If getting the default preferences fails, prefs stays null and every key falls back
			// to its resource label.
			try {
				prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			} catch(Exception e) {
			}
		}
		// Indexed by key - '2' for keys 2 to 9, so the array needs at least eight entries.
		String[] names = appContext.getResources().getStringArray(ru.lanlaren.acontactnextdonateedition.R.array.buttons_labels);
		// Build the key-to-characters table: each group is "<key><characters>%"
		defaultCountryCode = " !?,.^@$&()-_=;':\"/><\\{}[]%";
		defaultCountryCode += "1%";
		for(char key = '2'; key <= '9'; key=(char)(key+1)) {
			String val = names[(key-'2')];

			if(prefs != null) val = prefs.getString("button_labels_"+key, val);
			// A stored empty string counts as unset, so the resource label is used.
			if(val.length() == 0) val = names[(key-'2')];
			// Every digit group is made to contain '#', which the next line turns into '^'. '*'
			// becomes '|' there too, so '*' and '#' never appear inside a digit group, only in the
			// groups appended after the loop.
			if(val.indexOf('#') < 0) val += "#";
			defaultCountryCode += (key + (val.toLowerCase().replace('*', '|')).replace('#', '^') + "%");
		}
		// Closing groups: '*' alone, '0' with '+', and '#' alone.
		defaultCountryCode += "*%0+%#%";
		// For every character of the table, store the key of its group
		defaultCountryName = "";
		// lastChar carries the current group's label; the '%' that closes a group still gets that
		// label before the next character starts a new group.
		char lastChar = ' ';
		boolean expectLabel = true;
		for(int a = 0; a < defaultCountryCode.length(); a++) {
			if(expectLabel) {
				lastChar = defaultCountryCode.charAt(a);
				expectLabel = false;
			}else if(defaultCountryCode.charAt(a) == '%') expectLabel = true;
			defaultCountryName += lastChar;
		}
		int len = defaultCountryCode.length();
		// Keeps each character once, in first-seen order, before sorting.
		StringBuffer uniqueContacts = new StringBuffer(len);
		for(int a = 0; a < len; a++) {
			char c = defaultCountryCode.charAt(a);
			if(uniqueContacts.indexOf(String.valueOf(c)) < 0) uniqueContacts.append(c);
		}
		char[] chars = uniqueContacts.toString().toCharArray();
		charBuffer = new char[len];
		Arrays.sort(chars);
		// The fixed groups guarantee the table is never empty, so chars[0] always exists.
		char beginChar = chars[0];
		charBuffer[0] = defaultCountryName.charAt(defaultCountryCode.indexOf(beginChar));
		int beginPos = 0;
		int sz = chars.length;
		ArrayList lstRanges = new ArrayList();
		char curChar = beginChar;

		// Split the sorted unique characters into ranges of consecutive codes
		for(int i1 = 1; i1 < sz; i1++) {
			char nextChar = chars[i1];
			// A gap in codes closes the current range. For example, sorted a, b, c, e gives a..c
			// at index 0, and e starts a new range at index 3.
			if(nextChar != curChar + 1) {
				CharMapping range = new CharMapping();
				range.index = beginPos;
				range.first = beginChar;
				range.endChar = curChar;
				lstRanges.add(range);
				beginPos = i1;
				beginChar = nextChar;
			}
			// indexOf finds a character's first occurrence, so a character in several groups takes
			// the earliest group's key. '^' is in the punctuation group and in every digit group,
			// so it maps to the space label.
			charBuffer[i1] = defaultCountryName.charAt(defaultCountryCode.indexOf(nextChar));
			curChar = nextChar;
		}
		// The last open range is closed only after the loop ends.
		CharMapping range = new CharMapping();
		range.index = beginPos;
		range.first = beginChar;
		range.endChar = curChar;
		lstRanges.add(range);
		cachedGroups = new CharMapping[lstRanges.size()];
		lstRanges.toArray(cachedGroups);
		Arrays.sort(cachedGroups, new CharRangeComparator());
		// sharedPreferences is re-read and null-checked before every lookup, and the literal
		// default is used when it is null.
		NullSafePreferences pref = new NullSafePreferences(appContext);
		SharedPreferences sp = pref.sharedPreferences;
		flagX = sp != null ? sp.getBoolean("use_ping_command_for_check_internet", true) : true;
		sp = pref.sharedPreferences;
		flagW = sp != null ? sp.getBoolean("show_geo_descriptions_enable", true) : true;
		sp = pref.sharedPreferences;
		flagT = sp != null ? sp.getBoolean("show_geo_descriptions_unknown_numbers", true) : true;
		sp = pref.sharedPreferences;
		flagV = sp != null ? sp.getBoolean("show_geo_descriptions_carrier", true) : true;
		sp = pref.sharedPreferences;
		alwaysShowCountry = sp != null ? sp.getBoolean("show_geo_descriptions_homeland", false) : false;
		formattingCache = new HashMap<>();
		// Region and country code are resolved only when both geo descriptions and carrier display
		// are on, and only once, because later calls keep values already set.
		if(flagW && flagV) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			if(regionCode == null)
				regionCode = RegionResolver.getRegionCode(appContext, locale);
			if(countryCode == -1)
				countryCode = phoneUtil.getCountryCodeForRegion(regionCode);
		}
		sp = pref.sharedPreferences;
		calllogDisabled = sp != null ? sp.getBoolean("use_own_statistic", true) : true;
		sp = pref.sharedPreferences;
		commaStrippingEnabled = sp != null ? sp.getBoolean("name_order", false) : false;
		sp = pref.sharedPreferences;
		cacheReady = sp != null ? sp.getBoolean("remove_comma_after_last_name", false) : false;
		sp = pref.sharedPreferences;
		flagN = sp != null ? sp.getBoolean("callog_time_format_enabled", false) : false;
		sp = pref.sharedPreferences;
		timeFormat = sp != null ? sp.getString("callog_time_format_string", "HH:mm") : "HH:mm";
		sp = pref.sharedPreferences;
		callLogEnabled2 = sp != null ? sp.getBoolean("custom_display_name_format_enabled", false) : false;
		sp = pref.sharedPreferences;
		nameFormat = sp != null ? sp.getString("custom_display_name_format_string", "%g %m %f") : "%g %m %f";
		sp = pref.sharedPreferences;
		callLogEnabled3 = sp != null ? sp.getBoolean("calldetails_time_format_enabled", false) : false;
		sp = pref.sharedPreferences;
		timeFormat2 = sp != null ? sp.getString("calldetails_time_format_string", "HH:mm") : "HH:mm";
		sp = pref.sharedPreferences;
		contactsEnabled = sp != null ? sp.getBoolean("fts_search_by_words", true) : true;
		loadAccountSettings(pref);
		sp = pref.sharedPreferences;
		// Integer.parseInt throws NumberFormatException if the stored text is not a plain integer,
		// which aborts the rest of loadSettings.
		defaultLimit = Integer.parseInt(sp != null ? sp.getString("phone_number_id_digits", "10") : "10");
		sp = pref.sharedPreferences;
		batchSize = Integer.parseInt(sp != null ? sp.getString("format_number_rules_type", "3") : "3");
		sp = pref.sharedPreferences;
		timeOffsetHours = sp != null ? sp.getInt("history_correct_time_hours", 0) : 0;
		sp = pref.sharedPreferences;
		caseInsensitive = sp != null ? sp.getBoolean("use_nickname_as_name", false) : false;
		sp = pref.sharedPreferences;
		dontShowPhoneTypes = sp != null ? sp.getBoolean("dont_show_phones_types", false) : false;
		sp = pref.sharedPreferences;
		allowPrefixSearch = sp != null ? sp.getBoolean("rotate_query_when_search", true) : true;
		sp = pref.sharedPreferences;
		contactsEnabled2 = sp != null ? sp.getBoolean("manual_insert_spaces_between_words", true) : true;
		sp = pref.sharedPreferences;
		replaceZeros = sp != null ? sp.getBoolean("zero_as_space_for_text_fields", true) : true;
		sp = pref.sharedPreferences;
		forceReloadDatabases = sp != null ? sp.getBoolean("force_reload_databases_on_startup", false) : false;
		// Snapshot of the SIM settings taken before applyPreferences(pref); the check below
		// compares it with the values after that call.
		boolean simEnabled2 = simEnabled;
		int simMode2 = simMode;
		applyPreferences(pref);
		// Call log columns reload only when a SIM setting changed and one of these holds: SIM
		// support is now off while SIMs are present and simMode is not 2, or SIM support is on and
		// there are no SIMs, a dual SIM is detected, or simMode is 0.
		if((simEnabled2 != simEnabled || simMode2 != simMode) && (!simEnabled && simsPresent && simMode != 2 || simEnabled && (!simsPresent || dualSimDetected || simMode == 0))) loadCallLogColumns();
		loadGroupFilter();
	}

	/**
	 * Returns true only when at least one slot preference was written and committed. Three passes
	 * match stored SIM entries to slots by subscription id, ICCID and PAH id, and each applies the
	 * same update. A later pass overwrites the simIdMap2 entry an earlier pass set for the same
	 * SIM index.
	 */
	public final boolean updateSimSlots() {
		if(!simsPresent) return false;
		simIdMap2 = new HashMap<Integer, Integer>();
		NullSafePreferences prefs = new NullSafePreferences(appContext);
		// Stored SIM entries are held in arrays of three, and the reading loop runs up to the
		// stored count, so that count must not exceed three.
		int max = 3;
		SharedPreferences sp = prefs.sharedPreferences;
		int count = sp != null ? sp.getInt("dualsim_sim_nsubs", 0) : 0;
		// These early returns leave simIdMap2 already reset to empty.
		if(count == 0) return false;
		if(simIdMap.size() == 0) return false;
		boolean isValidID[] = new boolean[max];
		String newDualSimLabels[] = new String[max];
		for(int i5 = 0; i5 < max; i5++) {
			isValidID[i5] = true;
			newDualSimLabels[i5] = "";
		}
		boolean isValidColors[] = new boolean[max];
		String simColors[] = new String[max];
		for(int i7 = 0; i7 < max; i7++) {
			isValidColors[i7] = true;
			simColors[i7] = "";
		}
		boolean isValidNsbids[] = new boolean[max];
		String nsbids[] = new String[max];
		for(int i9 = 0; i9 < max; i9++) {
			isValidNsbids[i9] = true;
			nsbids[i9] = "";
		}
		boolean isValidICCIDs[] = new boolean[max];
		String iccids[] = new String[max];
		for(int i11 = 0; i11 < max; i11++) {
			isValidICCIDs[i11] = true;
			iccids[i11] = "";
		}
		boolean isValidPAHIDs[] = new boolean[max];
		String pahids[] = new String[max];
		for(int i13 = 0; i13 < max; i13++) {
			isValidPAHIDs[i13] = true;
			pahids[i13] = "";
		}
		// Preference keys number entries from 1 (dualsim_sim1_...) while the arrays use 0-based
		// indexes. An empty stored id marks that id invalid, so later passes skip it.
		for(int i14 = 0; i14 < count; i14++) {
			newDualSimLabels[i14] = prefs.getString("dualsim_sim"+(i14+1)+"_title", "SIM"+(i14+1));
			iccids[i14] = prefs.getString("dualsim_sim"+(i14+1)+"_iccid", "");
			pahids[i14] = prefs.getString("dualsim_sim"+(i14+1)+"_pahid", "");
			simColors[i14] = prefs.getString("dualsim_sim"+(i14+1)+"_background_color", "");
			nsbids[i14] = prefs.getString("dualsim_sim"+(i14+1)+"_subid", "");
			if(nsbids[i14].length() == 0) isValidNsbids[i14] = false;
			if(iccids[i14].length() == 0) isValidICCIDs[i14] = false;
			if(pahids[i14].length() == 0) isValidPAHIDs[i14] = false;
			if(simColors[i14].length() == 0) isValidColors[i14] = false;
			if(newDualSimLabels[i14].length() == 0 || newDualSimLabels[i14].equals("SIM"+(i14+1))) isValidID[i14] = false;
		}
		boolean success = false;
		NullSafeEditor editor = prefs.edit();
		// Match SIMs to slots by subscription id
		boolean flag = false;
		// Pre-scan: the update loop runs only if at least one valid subscription id is a key of
		// simIdMap.
		for(int i15 = 0; i15 < count; i15++) {
			if(isValidNsbids[i15] && simIdMap.containsKey(nsbids[i15])) {
				flag = true;
				break;
			}
		}
		if(flag) {
			for(int i16 = 0; i16 < count; i16++) {
				if(isValidNsbids[i16]) {
					if (simIdMap.containsKey((String)nsbids[i16])) {
						int a = simIdMap.get((String)nsbids[i16]);
						int slot2 = a;
						String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
						String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
						String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
						String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));

						simIdMap2.put(i16, slot2);
						// The slot is relabelled when its name is empty or still the default "Slot
						// n". It is also relabelled when any id already stored for the slot is
						// non-empty, valid for this SIM, and different from it.
						if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[i16] && !iccid.equals(iccids[i16])) || (pahid.length() > 0 && isValidPAHIDs[i16] && !pahid.equals(pahids[i16])) || (nsbid.length() > 0 && isValidNsbids[i16] && !nsbid.equals(nsbids[i16]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[i16]);
							MainActivity.slotDescriptions[slot2] = newDualSimLabels[i16];
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[i16]);
							// Integer.parseInt throws NumberFormatException if this SIM's stored
							// colour is empty or not numeric.
							MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[i16]);

							success = true;
						}
						// Each id is written when the slot has none yet or when it differs from
						// this SIM's valid id; an empty slot value with an invalid SIM id writes
						// an empty string.
						if(iccid.length() == 0 || (isValidICCIDs[i16] && !iccid.equals(iccids[i16]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[i16]);
							success = true;
						}
						if(pahid.length() == 0 || (isValidPAHIDs[i16] && !pahid.equals(pahids[i16]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[i16]);
							success = true;
						}
						if(nsbid.length() == 0 || (isValidNsbids[i16] && !nsbid.equals(nsbids[i16]))) {
							editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[i16]);
							success = true;
						}

					}
				}
			}
		}
		// Match SIMs to slots by ICCID prefix or suffix
		boolean flag2 = false;
		// The ICCID pass runs only when hasEmptyElement(iccids, count) returns false.
		if(!hasEmptyElement(iccids, count)) {
			for(int i18 = 0; i18 < count; i18++) {
				// The validity check matters: startsWith("") and endsWith("") are true for every
				// key, so an empty ICCID would match any slot.
				if(isValidICCIDs[i18]) {
					Iterator<String> it = simIdMap.keySet().iterator();
					while(it.hasNext()) {
						String k = it.next();
						// A stored ICCID matches a key that begins or ends with it; "1234" matches
						// both "12349999" and "99991234".
						if(k.startsWith(iccids[i18]) || k.endsWith(iccids[i18])) {
							flag2 = true;
						}
					}
				}
			}

			if(flag2) {
				for(int i20 = 0; i20 < count; i20++) {
					if(isValidICCIDs[i20]) {
						Iterator<Map.Entry<String, Integer>> it = simIdMap.entrySet().iterator();
						while(it.hasNext()) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							Integer value = entry.getValue();
							if(k.startsWith(iccids[i20]) || k.endsWith(iccids[i20])) {
								int a = value;
								int slot2 = a;
								String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
								String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
								String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
								String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));
								simIdMap2.put(i20, slot2);

								if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[i20] && !iccid.equals(iccids[i20])) || (pahid.length() > 0 && isValidPAHIDs[i20] && !pahid.equals(pahids[i20])) || (nsbid.length() > 0 && isValidNsbids[i20] && !nsbid.equals(nsbids[i20]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[i20]);
									MainActivity.slotDescriptions[slot2] = newDualSimLabels[i20];
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[i20]);
									MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[i20]);

									success = true;
								}
								if(iccid.length() == 0 || (isValidICCIDs[i20] && !iccid.equals(iccids[i20]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[i20]);
									success = true;
								}
								if(pahid.length() == 0 || (isValidPAHIDs[i20] && !pahid.equals(pahids[i20]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[i20]);
									success = true;
								}
								if(nsbid.length() == 0 || (isValidNsbids[i20] && !nsbid.equals(nsbids[i20]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[i20]);
									success = true;
								}
								// Only the first matching key is used for each SIM entry, and
								// HashMap iteration order decides which key that is.
								break;
							}
						}
					}
				}
			}
		}
		// Match SIMs to slots by exact PAH id
		boolean hasData = false;
		// The PAH id pass runs only when hasEmptyElement(pahids, count) returns false, and unlike
		// the ICCID pass it needs exact equality.
		if(hasEmptyElement(pahids, count))
			hasData = false;
		else
		{
			for(int i21 = 0; i21 < count; i21++) {
				if(isValidPAHIDs[i21]) {
					Iterator<String> it = simIdMap.keySet().iterator();
					while(it.hasNext()) {
						String k = it.next();
						if(k.equals(pahids[i21])) {
							hasData = true;
						}
					}
				}
			}
			if(hasData) {
				for(int i22 = 0; i22 < count; i22++) {
					if(isValidPAHIDs[i22]) {
						Iterator<Map.Entry<String, Integer>> it = simIdMap.entrySet().iterator();
						while(it.hasNext()) {
							Map.Entry<String, Integer> entry = it.next();
							String k = entry.getKey();
							int val2 = entry.getValue();
							if(k.equals(pahids[i22])) {
								int a = val2;
								int slot2 = a;
								String iccid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_iccid", "");
								String pahid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_pahid", "");
								String nsbid = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_subid", "");
								String name = prefs.getString("sim_slot_"+String.valueOf(slot2)+"_name", "Slot "+String.valueOf(slot2));
								simIdMap2.put(i22, slot2);
								if(name.length() == 0 || name.equals("Slot "+String.valueOf(slot2)) || (iccid.length() > 0 && isValidICCIDs[i22] && !iccid.equals(iccids[i22])) || (pahid.length() > 0 && isValidPAHIDs[i22] && !pahid.equals(pahids[i22])) || (nsbid.length() > 0 && isValidNsbids[i22] && !nsbid.equals(nsbids[i22]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_name", newDualSimLabels[i22]);
									MainActivity.slotDescriptions[slot2] = newDualSimLabels[i22];
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_color", simColors[i22]);
									MainActivity.slotColorResources[slot2] = Integer.parseInt(simColors[i22]);

									success = true;
								}
								if(iccid.length() == 0 || (isValidICCIDs[i22] && !iccid.equals(iccids[i22]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_iccid", iccids[i22]);
									success = true;
								}
								if(pahid.length() == 0 || (isValidPAHIDs[i22] && !pahid.equals(pahids[i22]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_pahid", pahids[i22]);
									success = true;
								}
								if(nsbid.length() == 0 || (isValidNsbids[i22] && !nsbid.equals(nsbids[i22]))) {
									editor.putString("sim_slot_"+String.valueOf(slot2)+"_subid", nsbids[i22]);
									success = true;
								}
								break;
							}
						}
					}
				}
			}
		}
		// Preferences are committed once, and only if some value changed; the MainActivity slot
		// arrays were already updated in place before this commit.
		if(success) editor.commit();
		return success;
	}
}
