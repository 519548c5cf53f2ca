/*
 * Holds app-wide contact and call-log settings in static fields, and per instance several
 * in-memory caches backed by a private SQLite database and the platform contacts and call-log
 * providers. Phone statistics are keyed by an "identify number" (the trailing digits of a phone
 * number); they are read from contactsByNumber first and from the phone_statistics table
 * otherwise, and addTimesContacted updates both. cacheCustomDisplayNames rebuilds namesById from
 * structured-name rows using the nameFormat template and the account filters. getMnpOperator and
 * loadCallLogCache open the database lazily, while loadPhoneStatistics uses the database field as
 * it stands. buildNameLikePermutations writes into the logBuffer and count fields, so the caller
 * must reset them before each use.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ConditionVariable;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.nabinbhandari.android.permissions.a_2;
import app.settings.ContactUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import model.PhoneStatistic;
import model.SyncState;
import app.model.TimedEvent;
import app.callfilter.web.PhoneNumberUtils2;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;

public class ContactsDatabase {

	public static Context appContext;

	public static HashMap<String, Integer> simIdMap;

	public static boolean customDisplayNameEnabled = true;

	/**
	 * A template of %-prefixed letters: g given, m middle, f family, p prefix, s suffix. Any text
	 * after a letter and before the next % is the delimiter placed after that field.
	 */
	public static String nameFormat = "%g %m %f";

	/**
	 * Number of trailing digits handed to lastDigits when addTimesContacted derives the identify
	 * number.
	 */
	public static int defaultLimit = 10;

	public static int keyGeneration;

	public static boolean callLogEnabled2;

	public static boolean contactsEnabled = true;

	public static String timeFormat = "HH:mm";

	public static boolean commaStrippingEnabled;

	/**
	 * Read by cacheCustomDisplayNames; contacts belonging to each listed account are left out of
	 * namesById.
	 */
	public static Set<String> accountKeys = new HashSet<String>();

	public static int cacheLimit = 6;

	public static boolean simEnabled = true;

	public static boolean callLogEnabled = true;

	public static CharMapping[] cachedGroups = new CharMapping[0];

	public static boolean featureEnabled = true;

	public static boolean optionEnabled = true;

	/**
	 * When true, probeCallLogWrite does nothing.
	 */
	public boolean dbBlocked;

	public ConditionVariable loadedSignal;

	/**
	 * Accumulates the SQL condition text that buildNameLikePermutations produces; count tracks how
	 * many conditions it holds.
	 */
	public StringBuffer logBuffer;

	public int count;

	public boolean dirty = false;

	public boolean paused = false;

	public SyncState syncState = null;

	/**
	 * Keyed by identify number. loadPhoneStatistics stores null for numbers that have no row, and
	 * get returns null for those too, so they are queried again on each lookup.
	 */
	public HashMap<String, PhoneStatistic> contactsByNumber = new HashMap<String, PhoneStatistic>();

	public HashMap<Long, ContactKey> contactCache = new HashMap<Long, ContactKey>();

	public HashMap<Long, String> namesById = new HashMap<Long, String>();

	public HashMap<Long, TimedEvent> contactsById = new HashMap<Long, TimedEvent>();

	public ContentResolver resolver;

	public SQLiteDatabase database;

	/**
	 * Returns the operator cached in mnp_phones, "-1" when there is no row or the database can't
	 * be opened, and "-2" when an online lookup was started and reported success.
	 */
	public String getMnpOperator(String phoneNumber, String identifyNumber, boolean forceQuery, NumberInfoCacheEntry mnpCache) {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		String operator = "-1";
		if (database != null && database.isOpen()) {
			Cursor cursor = null;

			try {
				cursor = database.rawQuery("SELECT mnp_operator FROM mnp_phones WHERE mnp_number=?", new String[] { String.valueOf(phoneNumber) });
				if (cursor != null && cursor.moveToFirst()) {
					operator = cursor.getString(0);
				} else if (forceQuery && paused) {
					boolean foundOnline = startMnpLookup(appContext, phoneNumber, identifyNumber, mnpCache);
					if (foundOnline) {
						operator = "-2";
					}
				}
			} catch (Exception e) {
				Log.e("AGC_DBContacts", "getMNPNumber Exception="+e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return operator;
	}

	public void flushIfDirty() {
		if (dirty) {
			checkInternetConnected();
		}
	}
	
	public PhoneStatistic getPhoneStatistics(String phoneNumber, String identifyNumber) {
		PhoneStatistic result = contactsByNumber.get(identifyNumber);
		return (result != null) ? result : loadPhoneStatistics(phoneNumber, identifyNumber);
	}
	
	/**
	 * The UPDATE runs on the db argument, but the current statistics are read through the database
	 * field via getPhoneStatistics. Unknown numbers return early, so this never inserts a row.
	 */
	public final void addTimesContacted(SQLiteDatabase db, String phoneNumber, long timesNumber) {
		String identifyNumber  = PhoneNumberUtils2.lastDigits(phoneNumber, defaultLimit);
		PhoneStatistic phoneStat = getPhoneStatistics(phoneNumber, identifyNumber);
		if (phoneStat == null)
			return;
		phoneStat.times_contacted += timesNumber;
		contactsByNumber.put(identifyNumber, phoneStat);
		SQLiteStatement stat = db.compileStatement("UPDATE phone_statistics SET times_contacted=? WHERE identify_number=?");
		try {
			stat.bindLong(1, phoneStat.times_contacted);
			bindNullableString(stat, 2, identifyNumber);
			stat.execute();
			stat.clearBindings();
		} catch (Exception e) {
		}
	}

	/**
	 * The column order in the SELECT must match the PhoneStatistic constructor's parameter order.
	 * A query failure is logged and null is cached.
	 */
	public PhoneStatistic loadPhoneStatistics(String phoneNumber, String identifyNumber) {
		PhoneStatistic result = null;
		try {
			Cursor cursor = database.rawQuery("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM phone_statistics WHERE identify_number=?", new String[] { String.valueOf(identifyNumber) });
			if (cursor != null && cursor.moveToFirst()) {
				result = new PhoneStatistic(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
		}
		contactsByNumber.put(identifyNumber, result);
		return result;
	}

	/**
	 * cacheId is appended directly after the contact-id column name, so it must carry its own
	 * operator, e.g. "=42" or " IN (1,2)". namesById is cleared first, so every early return
	 * leaves it empty.
	 */
	public final void cacheCustomDisplayNames(String cacheId) {
		namesById.clear();

		if (!customDisplayNameEnabled) return;

		if (!nameFormat.contains("%")) return;

		// Example: "%g %m %f" splits into "", "g ", "m ", "f". The empty piece is skipped, giving
		// columns given, middle, family with delimiters " ", " ", "".
		String[] fieldList = nameFormat.trim().split("%");
		ArrayList<String> columnList = new ArrayList<String>();
		ArrayList<String> delimiterList = new ArrayList<String>();
		columnList.add(Data.CONTACT_ID);
		for (String field : fieldList) {
			if (field.length() == 0)
				continue;

			String column;
			switch (field.charAt(0)) {
			case 'g' :
				column = StructuredName.GIVEN_NAME;
				break;
			case 'f' :
				column = StructuredName.FAMILY_NAME;
				break;
			case 'm' :
				column = StructuredName.MIDDLE_NAME;
				break;
			case 'p' :
				column = StructuredName.PREFIX;
				break;
			case 's' :
				column = StructuredName.SUFFIX;
				break;
			// An unrecognised letter drops that piece entirely, including its delimiter text.
			default :
				continue;
			}

			columnList.add(column);
			String delimiter = field.substring(1);
			delimiterList.add(delimiter);
		}

		// Only the contact id was collected, meaning no recognised field, so nothing is queried.
		if (columnList.size() == 1)
			return;

		int nameColumnCount = columnList.size();
		String[] projection = columnList.toArray(new String[nameColumnCount]);

		StringBuilder selection = new StringBuilder();
		selection.append(StructuredName.MIMETYPE);
		selection.append(" = '");
		selection.append(StructuredName.CONTENT_ITEM_TYPE);
		selection.append("'");
		if (cacheId != null) {
			selection.append(" AND ");
			selection.append(Data.CONTACT_ID);
			selection.append(cacheId);
		}

		selection.append(" AND ");
		StringBuilder filter = new StringBuilder();
		boolean isFilter = false, userAccount = false;
		// Each key holds the account name and the account type separated by a line feed
		for (String key : accountKeys) {
			String accountName = key.substring(0, key.indexOf((char) 10));
			String accountType = key.substring(key.indexOf((char) 10) + 1);
			if ("null".equals(accountName) && "null".equals(accountType)) {
				userAccount = true;
				continue;
			}
			if (isFilter)
				filter.append(" AND ");

			filter.append("NOT (");
			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append("='");
			filter.append(accountName.replace("'", "''"));
			filter.append("' AND ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append("='");
			filter.append(accountType.replace("'", "''"));
			filter.append("')");
			isFilter = true;
		}
		// The "null"/"null" key makes the filter require a non-null account name and type.
		if (userAccount) {
			if (filter.length() > 0)
				filter.append(" AND ");

			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append(" IS NOT NULL AND ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append(" IS NOT NULL");
		}
		if (filter.length() > 0)
			filter.append(" AND ");

		// These account types are always excluded, whatever accountKeys holds.
		filter.append(RawContacts.ACCOUNT_TYPE);
		filter.append(" NOT IN ('com.whatsapp.w4b','com.whatsapp','com.viber.voip','com.vkontakte.account','com.google.android.apps.tachyon','com.zadarma.sip.account.type','com.skype.raider','org.telegram.messenger','org.thoughtcrime.securesms')");
		// Without the "null"/"null" key, the filter becomes ((exclusions) OR name IS NULL OR type
		// IS NULL), so rows with no account always pass.
		if (!userAccount && filter.length() > 0) {
			filter.insert(0, '(');
			filter.append(") OR ");
			filter.append(RawContacts.ACCOUNT_NAME);
			filter.append(" IS NULL OR ");
			filter.append(RawContacts.ACCOUNT_TYPE);
			filter.append(" IS NULL");
			filter.insert(0, '(');
			filter.append(')');
		}
		selection.append(filter.toString());

		Cursor cursor = null;
		try {
			cursor = resolver.query(Data.CONTENT_URI, projection,
					selection.toString(), null, null);
			if (cursor.moveToFirst()) {
				do {
					// Rows without a contact id are skipped. A later row for the same contact
					// overwrites the earlier name.
					if (cursor.isNull(0))
						continue;

					long contactId = cursor.getLong(0);
					StringBuilder displayName = new StringBuilder();
					int delimiterIndex = -1;
					for (int i = 1; i < nameColumnCount; i++) {
						String nameField = cursor.getString(i);
						if (!TextUtils.isEmpty(nameField)) {
							// The delimiter inserted is the one following the previous non-empty
							// field. Example: given "Ann", empty middle, family "Lee" gives "Ann"
							// + " " (given's delimiter) + "Lee" = "Ann Lee"; the middle's
							// delimiter is never used.
							if (delimiterIndex >= 0) {
								displayName.append( delimiterList.get(delimiterIndex) );
							}
							displayName.append(nameField);
							delimiterIndex = i - 1;
						}
					}

					String displayField = displayName.toString();
					if (!TextUtils.isEmpty(displayField)) {
						namesById.put(contactId, displayField);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e("AGC_DBContacts", "cacheTableCustomDisplayNames Exception="+e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	// Appends LIKE conditions for every ordering of the words, up to a fixed number of conditions
	public final void buildNameLikePermutations(String selection, String[] words, int depth) {
		// At the deepest level, each permutation adds two conditions. For words ann, lee that is
		// col LIKE '% ann% lee%' (each word starting after a space) OR col LIKE 'ann% lee%' (text
		// starting with the first word).
		if (depth == words.length - 1) {
			// Once count passes 240, nothing more is appended, but the recursion still visits all
			// n! orderings.
			if (count > 240) {
				return;
			}
			if (logBuffer.length() > 0) {
				logBuffer.append(" OR ");
			}
			logBuffer.append(selection+" LIKE '");
			StringBuffer sb = new StringBuffer();
			for (String word : words) {
				sb.append("% ");
				sb.append(word.replace("'", "''"));
			}
			logBuffer.append(sb);
			logBuffer.append("%'");
			logBuffer.append(" OR "+selection+" LIKE '");
			sb.delete(0, 2);
			logBuffer.append(sb);
			logBuffer.append("%'");
			count += 2;
		} else {
			// Swaps a word into position depth, recurses, then swaps it back, so words is in its
			// original order after each call. An empty array appends nothing.
			for (int i = depth; i < words.length; i++) {
				String temp = words[depth];
				words[depth] = words[i];
				words[i] = temp;

				buildNameLikePermutations(selection, words, depth+1);
			
				temp = words[depth];
				words[depth] = words[i];
				words[i] = temp;
			}
		}

	}
	
	public boolean isSyncReady() {
		// False when no sync state has been set.
		return syncState != null ? !syncState.empty : false;
	}

	/* probes whether the call log is writable by inserting and removing a test entry */
	public void probeCallLogWrite() {
		boolean permissionCheck = a_2.h(appContext);
		if (!permissionCheck) {
			return;
		}
		// Runs only when SIM support is enabled, the database isn't blocked and the call log is
		// empty. callLogEnabled stays false during the probe and is set back to true afterwards,
		// whatever the outcome.
		if (simEnabled && !dbBlocked && isCalllogEmpty()) {
			callLogEnabled = false;
			
			long testTime = System.currentTimeMillis();
			Uri uri = null;
			try {
				ContentValues values = new ContentValues();
				values.put(Calls.NUMBER, "1234567890");
				values.put(Calls.DATE, testTime);
				values.put(Calls.DURATION, 0);
				values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
				values.put(Calls.NEW, 0);
				values.put(Calls.CACHED_NAME, "");
				values.put(Calls.CACHED_NUMBER_TYPE, 0);
				values.put(Calls.CACHED_NUMBER_LABEL, "");
				uri = resolver.insert(myApplication.callLogUri, values);
				if (uri != null) {
					loadCallLogColumns();
					// A simIdMap with exactly one entry after loadCallLogColumns is cleared and
					// saved empty.
					if (simIdMap.size() == 1) {
						simIdMap.clear();
						saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
					}
				}
			} catch (Exception e){
				ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
			}
			if (uri != null) {
				try {
					resolver.delete(uri, null, null);
				} catch (Exception ex) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
				}
			}
			// If the log is still not empty, for instance because the insert returned no uri or
			// the delete failed, the test row is deleted by matching the exact values inserted.
			// Note that this targets CallLog.Calls.CONTENT_URI, not myApplication.callLogUri.
			if (!isCalllogEmpty()) {
				try {
					resolver.delete(
							CallLog.Calls.CONTENT_URI, "number='1234567890'"+" AND date="+String.valueOf(testTime)+" AND duration="+0+" AND type="+String.valueOf(Calls.OUTGOING_TYPE)+" AND new="+0, null 					
							);
				} catch (Exception ex) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", ex.toString());
				}
			}
			callLogEnabled = true;
		}
	}
	
	//Loads the cached call log entries from the private calllogprocessor table
	public final void loadCallLogCache () {
		contactsById.clear();
		Cursor cursor = null;
		try {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				try {
					 cursor = database.rawQuery("select date, number, type, duration from calllogprocessor ORDER BY date ASC", null);
				} catch (Exception er) {
					ContactUtils.logMessage('e', false, "AGC_DBContacts", er.toString());
				}
			}
		} catch (Exception e) {
			ContactUtils.logMessage('e', false, "AGC_DBContacts", e.getMessage());
		}
		// If the database can't be opened or the query fails, cursor stays null and contactsById
		// remains empty after the clear above.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long time = cursor.getLong(0);
				// Entries are keyed by date, so rows sharing a timestamp overwrite each other;
				// because of the ascending order, the last row read wins.
				contactsById.put(time, new TimedEvent(time, cursor.getString(1), cursor.getInt(2), cursor.getLong(3)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
