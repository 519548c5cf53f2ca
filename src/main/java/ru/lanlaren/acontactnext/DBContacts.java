/*
 * Keeps a local SQLite mirror of the Android contacts and call log. It adds lowercase and dial-pad
 * key forms of names, nicknames, organizations and notes for LIKE searches, a table linking call
 * numbers to contacts through an identify key, and tables of dial and formatting rules.
 * getInstance builds one instance, which probes the call log for a dual-SIM column, opens and
 * syncs the database, then registers observers and a call-state listener. Full and incremental
 * loads fill per-contact HashMaps from the providers, merge them into contact rows, then clear
 * them. A call-state flag holds back contact refreshes until the next call-log change.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

import ru.lanlaren.acontactnext.dataitems.ClassContactListItem;
import ru.lanlaren.acontactnext.dataitems.ClassDialRule;
import ru.lanlaren.acontactnext.dataitems.ClassFormattingRule;

/**
 * Runs as a process-wide singleton. The open database, caches and dual-SIM detection live in
 * instance fields. Preferences and the character-to-key tables live in static fields, because the
 * static getKeyString reads those tables.
 */
public class DBContacts {

	private static final String TAG = "DBContacts";
	private static final String TABLE_CONTACTS = "contacts";
	private static final String TABLE_CALLLOG = "calllog";
	private static final String TABLE_IDENTIFYNUMBER = "identifynumber";
	private static final String TABLE_DIALRULES = "dialrules";
	private static final String TABLE_FORMATTINGRULES = "formattingrules";
	private static final String DB_NAME = "contactsdb";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade. That drops the contacts, call log
	 * and identify-number tables and rebuilds them from the providers. The dial and formatting
	 * rule tables are not dropped and survive.
	 */
	private static final int DB_VERSION = 80;

	/**
	 * Most text fields come in three forms. The plain value is kept as is. The lower_ copy, made
	 * with toLowerCase, serves word-permutation (FTS) search. The key_ copy, made by getKeyString,
	 * starts with a space and maps each character to its dial-pad key for digit search.
	 */
	public final static String CONTACTS_COLUMN_ID					= "_id";							// Integer	- ID контакта
	public final static String CONTACTS_COLUMN_DISPLAYNAME			= "display_name" ;					// Text		- Отображаемое имя контакта
	public final static String CONTACTS_COLUMN_LOWERDISPLAYNAME		= "lower_display_name";				// Text		- Маленькими буквами как есть
	public final static String CONTACTS_COLUMN_KEYDISPLAYNAME		= "key_display_name";				// Text		- Маленькими буквами по ключу
	public final static String CONTACTS_COLUMN_NAME					= "name";							// Text		- ФИО контакта
	public final static String CONTACTS_COLUMN_LOWERNAME			= "lower_name";						// Text		- Маленькими буквами как есть
	public final static String CONTACTS_COLUMN_KEYNAME				= "key_name";						// Text		- Маленькими буквами по ключу
	public final static String CONTACTS_COLUMN_NICKNAME				= "nickname";						// Text		- Никнейм контакта
	public final static String CONTACTS_COLUMN_LOWERNICKNAME		= "lower_nickname";					// Text		- Маленькими буквами как есть
	public final static String CONTACTS_COLUMN_KEYNICKNAME			= "key_nickname";					// Text		- Маленькими буквами по ключу
	/**
	 * Holds the contact's first number after the provider sort by IS_SUPER_PRIMARY, followed by a
	 * space and its type label, as built in cacheTablePhones.
	 */
	public final static String CONTACTS_COLUMN_PHONENUMBER			= "phone_number";					// Text		- Основной номер телефона контакта
	public final static String CONTACTS_COLUMN_KEYPHONENUMBER		= "key_phone_number";				// Text		- Цифровой ключ основного номера телефона контакта
	/**
	 * Numbers with their labels are joined by newlines here. The key column holds the unformatted
	 * numbers joined by spaces, and phone search matches that key column with a single '%…%' LIKE.
	 */
	public final static String CONTACTS_COLUMN_ALLPHONENUMBERS		= "all_phone_numbers";				// Text		- Массив всех номеров телефона контакта
	public final static String CONTACTS_COLUMN_KEYALLPHONENUMBERS	= "key_all_phone_numbers";			// Text		- Массив цифровых ключей всех номеров телефона контакта
	public final static String CONTACTS_COLUMN_PHOTOID				= "photo_id";						// Integer	- ID фото контакта
	public final static String CONTACTS_COLUMN_ORGTITLE				= "orgtitle";						// Text		- Организация и должность контакта
	public final static String CONTACTS_COLUMN_LOWERORGTITLE		= "lower_orgtitle";					// Text		- Маленькими буквами как есть
	public final static String CONTACTS_COLUMN_KEYORGTITLE			= "key_orgtitle";					// Text		- Маленькими буквами по ключу
	public final static String CONTACTS_COLUMN_HAS_PHONE_NUMBER		= "has_phone_number";				// Boolean	- Флаг есть ли телефон у контакта
	/**
	 * These strings double as provider column names: updateTableCalllog passes CONTACTS_COLUMN_ID,
	 * this constant and the next straight into a ContactsContract.Contacts query.
	 */
	public final static String CONTACTS_COLUMN_TIMES_CONTACTED		= "times_contacted";				// Integer	- Сколько раз входил контакт в вызовы
	public final static String CONTACTS_COLUMN_LAST_TIME_CONTACTED	= "last_time_contacted";			// Integer	- Время последнего вызова по контакту
	public final static String CONTACTS_COLUMN_CONTACTED_SUMMARY	= "contacted_summury";				// Text		- Дата последнего вызова [Количество вызовов]
	public final static String CONTACTS_COLUMN_STARRED				= "starred";						// Boolean	- Признак избранного контакта
	/**
	 * Always written. It holds the company name, or the single character U+FFFF when the contact
	 * has no organization or an empty company. Under the ascending company sort in getAllData,
	 * those contacts therefore fall after names made of ordinary characters.
	 */
	public final static String CONTACTS_COLUMN_COMPANYNAME			= "company_name";					// Text		- Компания контакта
	public final static String CONTACTS_COLUMN_NOTE					= "note";							// Text		- Заметки контакта
	public final static String CONTACTS_COLUMN_LOWERNOTE			= "lower_note";						// Text		- Маленькими буквами как есть
	public final static String CONTACTS_COLUMN_KEYNOTE				= "key_note";						// Text		- Маленькими буквами по ключу

	/**
	 * Copied from CallLog.Calls._ID, so the largest local value marks how far updateTableCalllog
	 * has already imported.
	 */
	public final static String CALLLOG_COLUMN_ID					= "_id";							// Integer	- ID вызова
	public final static String CALLLOG_COLUMN_PHONENUMBER			= "callog_phone_number";			// Text		- Номер телефона вызова
	public final static String CALLLOG_COLUMN_KEYPHONENUMBER		= "key_callog_phone_number";		// Text		- Цифровой ключ номера телефона вызова
	public final static String CALLLOG_COLUMN_DATETIME				= "datetime";						// Integer	- Время начала вызова в миллисекундах
	/**
	 * Start time shifted by history_correct_time_hours and cut back to local midnight by
	 * fillTableCalllog. getAllData groups on it, and getContactCallogAllItemsIDs filters a single
	 * day by it.
	 */
	public final static String CALLLOG_COLUMN_DATE					= "date";							// Integer	- Дата начала вызова в миллисекундах
	public final static String CALLLOG_COLUMN_TYPE					= "calls_type";						// Integer	- Тип вызова 1-Входящий 2-Исходящий 3-Пропущенный
	public final static String CALLLOG_COLUMN_TIME					= "time";							// Text		- Время начала вызова в читабельном формате
	/**
	 * Built as minutes and two-digit seconds; for example 125 seconds is stored as 2:05.
	 */
	public final static String CALLLOG_COLUMN_DURATION				= "duration";						// Text		- Продолжительность вызова в читабельном формате
	/**
	 * The number is the raw dual-SIM value's index in mapDualSIMStringSIMIDs plus one.
	 */
	public final static String CALLLOG_COLUMN_SIMID					= "simid";							// Integer	- ID Сим карты от 1 или 0 если DUALSIM отключен
	/**
	 * Computed with StringUtils.GetPhoneNumberIdentifyContactKey from the formatted number and
	 * iCallerIDDigitsNumber, the same way as in the identify-number table, so the two can be
	 * joined. Calls with no matching contact keep NULL contact columns through the LEFT JOIN.
	 */
	public final static String CALLLOG_COLUMN_IDENTIFYNUMBER		= "identify_number";				// Text		- Идентификатор номера телефона вызова для связки с таблицей контактов

	/**
	 * _id is the provider contact ID, bound directly from ContactsContract.Contacts._ID, so local
	 * rows can be replaced, deleted and joined by provider IDs. Column order here differs from the
	 * INSERT in fillTableContacts, which names every column explicitly.
	 */
	private static final String DB_CREATE_TABLE_CONTACTS =
			"create table " + TABLE_CONTACTS + "(" +
					CONTACTS_COLUMN_ID					+" integer primary key, "+
					CONTACTS_COLUMN_DISPLAYNAME			+" text, "+
					CONTACTS_COLUMN_KEYDISPLAYNAME 		+" text, "+
					CONTACTS_COLUMN_LOWERDISPLAYNAME 	+" text, "+
					CONTACTS_COLUMN_NAME				+" text, "+
					CONTACTS_COLUMN_KEYNAME 			+" text, "+
					CONTACTS_COLUMN_LOWERNAME 			+" text, "+
					CONTACTS_COLUMN_NICKNAME			+" text, "+
					CONTACTS_COLUMN_KEYNICKNAME			+" text, "+
					CONTACTS_COLUMN_LOWERNICKNAME		+" text, "+
					CONTACTS_COLUMN_PHONENUMBER			+" text, "+
					CONTACTS_COLUMN_KEYPHONENUMBER 		+" text, "+
					CONTACTS_COLUMN_ALLPHONENUMBERS 	+" text, "+
					CONTACTS_COLUMN_KEYALLPHONENUMBERS 	+" text, "+
					CONTACTS_COLUMN_PHOTOID				+" integer, "+
					CONTACTS_COLUMN_ORGTITLE			+" text, "+
					CONTACTS_COLUMN_KEYORGTITLE			+" text,"+
					CONTACTS_COLUMN_LOWERORGTITLE		+" text,"+
					CONTACTS_COLUMN_HAS_PHONE_NUMBER	+" integer, "+
					CONTACTS_COLUMN_TIMES_CONTACTED		+" integer, "+
					CONTACTS_COLUMN_LAST_TIME_CONTACTED	+" integer, "+
					CONTACTS_COLUMN_CONTACTED_SUMMARY	+" text, "+
					CONTACTS_COLUMN_STARRED				+" integer, "+
					CONTACTS_COLUMN_COMPANYNAME			+" text,"+
					CONTACTS_COLUMN_NOTE				+" text, "+
					CONTACTS_COLUMN_KEYNOTE				+" text, "+
					CONTACTS_COLUMN_LOWERNOTE			+" text "+
					");";

	/**
	 * Created without IF NOT EXISTS, like the contacts table. onUpgrade drops both first, so the
	 * create always runs against a missing table.
	 */
	private static final String DB_CREATE_TABLE_CALLLOG =
			"create table " + TABLE_CALLLOG + "(" +
					CALLLOG_COLUMN_ID					+" integer primary key, "+
					CALLLOG_COLUMN_PHONENUMBER			+" text, "+
					CALLLOG_COLUMN_KEYPHONENUMBER		+" text, "+
					CALLLOG_COLUMN_IDENTIFYNUMBER		+" text, "+
					CALLLOG_COLUMN_TYPE					+" integer, "+
					CALLLOG_COLUMN_DATETIME				+" integer, "+
					CALLLOG_COLUMN_DATE					+" integer, "+
					CALLLOG_COLUMN_TIME					+" text, "+
					CALLLOG_COLUMN_DURATION				+" text, "+
					CALLLOG_COLUMN_SIMID				+" integer"+
					");";

	public final static String IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER		= "identify_number";				// Text		- Цифровой номер телефона контакта для идентификации
	public final static String IDENTIFYNUMBER_COLUMN_CONTACTID			= "contact_id";						// Integer	- ID контакта
	public final static String IDENTIFYNUMBER_COLUMN_PHONENUMBER		= "identify_phone_number";			// Text		- Номер телефона контакта

	/**
	 * The identify key is the primary key, and cacheTablePhones writes with INSERT OR REPLACE.
	 * When two contact numbers produce the same key, the row written last decides which contact a
	 * call is shown under.
	 */
	private static final String DB_CREATE_TABLE_IDENTIFYNUMBER =
			"create table " + TABLE_IDENTIFYNUMBER + "("+
					IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" text primary key, "+
					IDENTIFYNUMBER_COLUMN_CONTACTID		+" integer, "+
					IDENTIFYNUMBER_COLUMN_PHONENUMBER	+" text "+
					");";

	public final static String DIALRULES_COLUMN_ID			= "_id";
	public final static String DIALRULES_COLUMN_NAME		= "rule_name";
	public final static String DIALRULES_COLUMN_SETID		= "set_id";
	public final static String DIALRULES_COLUMN_ZONEID		= "zone_id";
	public final static String DIALRULES_COLUMN_ZONEVALUE	= "zone_value";
	public final static String DIALRULES_COLUMN_PRIORITY	= "priority";
	public final static String DIALRULES_COLUMN_MASK		= "mask";
	public final static String DIALRULES_COLUMN_RULE		= "rule";
	public final static String DIALRULES_COLUMN_DUALSIMID	= "dualsim_id";
	public final static String DIALRULES_COLUMN_ISACTIVE	= "is_active";
	public final static String DIALRULES_COLUMN_TESTNUMBER	= "test_number";
	public final static String DIALRULES_COLUMN_ACTIONS_LIST= "actions_list";

	/**
	 * IF NOT EXISTS, together with the try block in onCreate, lets onUpgrade rerun onCreate
	 * without touching existing rules. getDialRulesCursor matches zone 2 rules by a zone_value
	 * starting with a contact ID and a bar, and zone 0 rules by a mask equal to the unformatted
	 * number.
	 */
	private static final String DB_CREATE_TABLE_DIALRULES =
			"create table IF NOT EXISTS " + TABLE_DIALRULES + "("+
					DIALRULES_COLUMN_ID				+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
					DIALRULES_COLUMN_NAME			+" text, "+
					DIALRULES_COLUMN_SETID			+" integer NOT NULL, "+
					DIALRULES_COLUMN_ZONEID			+" integer NOT NULL, "+
					DIALRULES_COLUMN_ZONEVALUE		+" text, "+
					DIALRULES_COLUMN_PRIORITY		+" integer NOT NULL, "+
					DIALRULES_COLUMN_MASK			+" text NOT NULL, "+
					DIALRULES_COLUMN_RULE			+" text NOT NULL, "+
					DIALRULES_COLUMN_DUALSIMID		+" integer NOT NULL, "+
					DIALRULES_COLUMN_ISACTIVE		+" integer NOT NULL, "+
					DIALRULES_COLUMN_TESTNUMBER		+" text, "+
					DIALRULES_COLUMN_ACTIONS_LIST	+" text "+
					");";

	public final static String FORMATTINGRULES_COLUMN_ID		= "_id";
	public final static String FORMATTINGRULES_COLUMN_PRIORITY	= "priority";
	public final static String FORMATTINGRULES_COLUMN_MASK		= "mask";
	public final static String FORMATTINGRULES_COLUMN_RULE		= "rule";

	/**
	 * Rules are read back highest priority first. formatPhoneNumber uses the first rule whose
	 * checkRule accepts the number, so priority decides between overlapping masks.
	 */
	private static final String DB_CREATE_TABLE_FORMATTINGRULES =
			"create table IF NOT EXISTS " + TABLE_FORMATTINGRULES + "("+
					FORMATTINGRULES_COLUMN_ID		+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
					FORMATTINGRULES_COLUMN_PRIORITY	+" integer NOT NULL, "+
					FORMATTINGRULES_COLUMN_MASK		+" text NOT NULL, "+
					FORMATTINGRULES_COLUMN_RULE		+" text NOT NULL "+
					");";

	/**
	 * Per-contact cache entry filled by cacheTableOrgtitle. The key form is computed in the
	 * constructor, so the character tables from setAlphabet must already exist. open ensures this
	 * by calling setPreferences before the helper can run onCreate.
	 */
	static class ClassContactOrgtitleInfo {
		public String CONTACT_COMPANY_NAME;
		public String CONTACT_ORGTITLE;
		public String KEY_CONTACT_ORGTITLE;
		public ClassContactOrgtitleInfo(String _company, String _orgtitle) {
			CONTACT_COMPANY_NAME = _company;
			CONTACT_ORGTITLE = _orgtitle;
			KEY_CONTACT_ORGTITLE = getKeyString(_orgtitle);
		}
	}
	/**
	 * Nickname cache entry. The constructor argument is the nickname text, stored together with
	 * its getKeyString form.
	 */
	static class ClassContactNicknameInfo {
		public String CONTACT_NICKNAME;
		public String KEY_CONTACT_NICKNAME;
		public ClassContactNicknameInfo(String orgtitle) {
			CONTACT_NICKNAME = orgtitle;
			KEY_CONTACT_NICKNAME = getKeyString(orgtitle);
		}
	}
	/**
	 * Note cache entry holding the note text and its getKeyString form.
	 */
	static class ClassContactNoteInfo {
		public String CONTACT_NOTE;
		public String KEY_CONTACT_NOTE;
		public ClassContactNoteInfo(String orgtitle) {
			CONTACT_NOTE = orgtitle;
			KEY_CONTACT_NOTE = getKeyString(orgtitle);
		}
	}
	/**
	 * Result of cacheTablePhones for one contact. fillTableContacts copies it field by field into
	 * the four phone columns.
	 */
	static class ClassContactPhonesInfo {
		public String CONTACT_PHONE_NUMBER;
		public String KEY_CONTACT_PHONE_NUMBER;
		public String ALL_CONTACT_PHONE_NUMBERS;
		public String KEY_ALL_CONTACT_PHONE_NUMBERS;
		public ClassContactPhonesInfo(String phone_number, String key_phone_number, String all_phone_numbers, String key_all_phone_numbers) {
			CONTACT_PHONE_NUMBER = phone_number;
			KEY_CONTACT_PHONE_NUMBER = key_phone_number;
			ALL_CONTACT_PHONE_NUMBERS = all_phone_numbers;
			KEY_ALL_CONTACT_PHONE_NUMBERS = key_all_phone_numbers;
		}
	}
	/**
	 * A run of consecutive character codes from first to last. The key of character ch is
	 * translatetableChars[(ch - first) + offs], where offs is the position of first in the sorted,
	 * de-duplicated alphabet.
	 */
	class CharInterval {
		public char first;
		public char last;
		public int offs;
	}
	/**
	 * Orders runs for the linear scan in getTranslatedChar. When both runs start with letters, or
	 * neither does, the result is o2's width minus o1's, so wider runs come first: widths 2 and 5
	 * give 3, which puts the wider run ahead. A multi-character letter run always precedes a
	 * non-letter run. A one-character letter run is compared by width.
	 */
	class CharIntervalComparator implements Comparator<CharInterval> {
		@Override public int compare(CharInterval o1, CharInterval o2) {
			int res;
			if (Character.isLetter(o1.first) && Character.isLetter(o2.first)) {
				res = o2.last - o1.last - o2.first + o1.first;
			} else if (Character.isLetter(o1.first)) {
				res = (o1.first == o1.last) ? o2.last - o1.last - o2.first + o1.first : -1;
			} else if (Character.isLetter(o2.first)) {
				res = (o2.first == o2.last) ? o2.last - o1.last - o2.first + o1.first : 1;
			} else {
				res = o2.last - o1.last - o2.first + o1.first;
			}
			return res;
		}
	}

	/**
	 * Reacts to any change under RawContacts. super(null) supplies no Handler, so onChange is not
	 * posted to a looper and runs directly on the thread that delivers the notification.
	 */
	private class ContactAccessorRawContactsContentObserver extends ContentObserver {
		public ContactAccessorRawContactsContentObserver() {
			super(null);
		}
		/**
		 * Returning true also asks for notifications caused by this process's own changes.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}
		@Override public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.w(TAG, "ContactAccessorRawContactsContentObserver - Event");
			// Skipped while the call flag is set. Contact changes in that window are applied only
			// by a later updateTableContacts run, because the call-log observer refreshes calls
			// alone.
			if (!bOnPhoneCallEvent) updateTableContacts(mDB);
		}
	}
	/**
	 * Imports new calls, then clears bOnPhoneCallEvent. Clearing the flag re-enables the contact
	 * refreshes that the raw-contacts observer skipped during the call.
	 */
	private class ContactAccessorCallogContentObserver extends ContentObserver {
		public ContactAccessorCallogContentObserver() {
			super(null);
		}
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}
		@Override public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.w(TAG, "ContactAccessorCallogContentObserver - Event");
			updateTableCalllog();
			bOnPhoneCallEvent = false;
		}
	}
	/**
	 * Only sets the flag. The IDLE state leaves it set, so contact refreshes stay blocked after
	 * hang-up until the call-log observer fires.
	 */
	private class ContactAccessorPhoneStateListener extends PhoneStateListener {
		@Override public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
				case TelephonyManager.CALL_STATE_RINGING:
					bOnPhoneCallEvent = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					bOnPhoneCallEvent = true;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					break;
			}
		}
	}

	/**
	 * Writable database shared by every query and update method. It is assigned in open after
	 * getWritableDatabase returns, so it is still unset while the helper's onCreate runs on first
	 * creation; onCreate therefore works on its own db argument.
	 */
	private SQLiteDatabase mDB;
	private DBContactsHelper mDBContactsHelper;

	/**
	 * Replaced on every getInstance call, even though the instance is built only once. The
	 * constructor and all provider and preference access read it.
	 */
	private static Context mContext;
	private static DBContacts mInstance = null;
	/**
	 * Maps each raw dual-SIM column value to an index equal to the map's size when the value is
	 * first seen, so indexes run 0, 1, 2 in discovery order. The map is saved as JSON in the
	 * SIMIDs preferences, which keeps the numbers stable across restarts.
	 */
	public static HashMap<String, Integer> mapDualSIMStringSIMIDs;

	/**
	 * Parallel strings built by setAlphabet. searchAlphabet lists characters in groups ended by
	 * '%', and searchKeys holds, at the same position, the key of that character's group.
	 */
	private static String searchKeys;
	private static String searchAlphabet;
	/**
	 * Lookup tables made by MakeAlphabetMap. They start empty, and until setAlphabet runs,
	 * getTranslatedChar turns every character into a space.
	 */
	private static CharInterval[] translatetableIntervals = new CharInterval[0];
	private static char[] translatetableChars = new char[0];

	/**
	 * Digit count handed to StringUtils.GetPhoneNumberIdentifyContactKey for both contact numbers
	 * and call numbers. Changing it without a full reload leaves the stored keys on the old count.
	 */
	public static int iCallerIDDigitsNumber = 7;
	/**
	 * 0 leaves numbers as they are. 1 and 2 format valid numbers with libphonenumber in NATIONAL
	 * or INTERNATIONAL form. 3 applies the user's formatting rules.
	 */
	public static int iFormatNumberRulesType = 0;
	/**
	 * Hours added to every call timestamp and last-contacted timestamp before it is stored or
	 * formatted; for example 3 adds 10,800,000 ms.
	 */
	public static int history_correct_time_hours = 0;
	public static boolean bLastNameFirst = false;
	public static boolean use_nickname_as_name = false;
	/**
	 * Each entry is an account name and an account type separated by a newline. The sync queries
	 * build NOT (account_name=… AND account_type=…) from every entry, so rows from these accounts
	 * are left out.
	 */
	public static Set accounts_to_show_list = new HashSet();
	public static Set contacts_groups_to_show_list = new HashSet();
	/**
	 * When true, non-FTS name searches of 2 to 9 characters also try every rotation of the query.
	 */
	public static boolean rotate_query_when_search = true;
	public static boolean enable_dualsim_support = true;
	/**
	 * When true, open rebuilds everything through ReloadAllData unless the database was just
	 * created. When false, open only applies incremental updates.
	 */
	public static boolean force_sync_with_android_on_startup = true;

	/**
	 * The first call constructs the instance, which opens the database, may load all contacts and
	 * calls, and registers observers, all on the caller's thread. mContext is assigned first
	 * because the constructor reads it.
	 */
	public static synchronized DBContacts getInstance(Context _context) {
		mContext = _context;
		if(mInstance == null) mInstance = new DBContacts();
		return mInstance; 
	}
	public void setContentResolver(ContentResolver cr) {
		mContentResolver = cr;
	}

	/**
	 * Stores the map as one JSON string under mapSIMID in the private SIMIDs preferences. The
	 * remove is committed on its own before the new value is put and committed.
	 */
	private void saveDualSIMStringsSIMIDsMap(HashMap<String, Integer> inputMap){
		SharedPreferences pSharedPref = mContext.getSharedPreferences("SIMIDs", Context.MODE_PRIVATE);
		if (pSharedPref != null){
			JSONObject jsonObject = new JSONObject(inputMap);
			String jsonString = jsonObject.toString();
			SharedPreferences.Editor editor = pSharedPref.edit();
			editor.remove("mapSIMID").commit();
			editor.putString("mapSIMID", jsonString);
			editor.commit();
		} 
	}
	/**
	 * Returns the current in-memory map as JSON text.
	 */
	public String getDualSIMStringsSIMIDsMap(){
		JSONObject jsonObject = new JSONObject(mapDualSIMStringSIMIDs);
		return jsonObject.toString();
	}
	/**
	 * Rebuilds the map from the saved JSON. A missing key parses as an empty object and yields an
	 * empty map. Each value is cast to Integer, and any exception ends the loop, returning the
	 * entries read so far.
	 */
	private HashMap<String, Integer> loadDualSIMStringsSIMIDsMap(){
		HashMap<String, Integer> outputMap = new HashMap<String, Integer>();
		SharedPreferences pSharedPref = mContext.getSharedPreferences("SIMIDs", Context.MODE_PRIVATE);
		if (pSharedPref != null){
			try{
				String jsonString = pSharedPref.getString("mapSIMID", (new JSONObject()).toString());
				JSONObject jsonObject = new JSONObject(jsonString);
				for (Iterator<String> keysItr = jsonObject.keys(); keysItr.hasNext();){
					String key = keysItr.next();
					Integer value = (Integer)jsonObject.get(key);
					outputMap.put(key, value);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return outputMap;
	}

	/**
	 * Projection for the contacts-table queries in getAllData. _id is listed twice so that
	 * positions 0 to 11 line up in role with the mode 1 call-log query, where 0 is the call ID and
	 * 1 the contact ID. Positions 12 to 16 differ between the two.
	 */
	private static final String[] CONTACTS_COLUMNS = new String[] {
			CONTACTS_COLUMN_ID,
			CONTACTS_COLUMN_ID,
			CONTACTS_COLUMN_DISPLAYNAME,
			CONTACTS_COLUMN_KEYDISPLAYNAME,
			CONTACTS_COLUMN_NICKNAME,
			CONTACTS_COLUMN_KEYNICKNAME,
			CONTACTS_COLUMN_ALLPHONENUMBERS,
			CONTACTS_COLUMN_PHOTOID,
			CONTACTS_COLUMN_ORGTITLE,
			CONTACTS_COLUMN_KEYORGTITLE,
			CONTACTS_COLUMN_NOTE,
			CONTACTS_COLUMN_KEYNOTE,
			CONTACTS_COLUMN_TIMES_CONTACTED,
			CONTACTS_COLUMN_LAST_TIME_CONTACTED,
			CONTACTS_COLUMN_CONTACTED_SUMMARY,
			CONTACTS_COLUMN_COMPANYNAME,
			CONTACTS_COLUMN_PHONENUMBER };

	/**
	 * Loads preferences first, because setAlphabet's tables feed getKeyString during onCreate.
	 * getWritableDatabase runs onCreate on a missing database, or onUpgrade (which calls onCreate)
	 * on a version change; either way bCreated is set and the data is already full. A forced sync
	 * otherwise reloads everything. Without it, formatting rules are loaded and only changed
	 * contacts and new calls are applied.
	 */
	public void open() {
		setPreferences();
		mDBContactsHelper =  new DBContactsHelper(mContext, DB_NAME, null, DB_VERSION);
		mDB = mDBContactsHelper.getWritableDatabase();
		if (force_sync_with_android_on_startup){
			if (!mDBContactsHelper.bCreated) ReloadAllData();
		}else{
			initFormatPhoneNumber();
			updateTableContacts(mDB);
			updateTableCalllog();
		}
	}
	/**
	 * Stops call-state callbacks and both observers before closing the helper; the singleton and
	 * the mDB reference stay in place.
	 */
	public void close() {
		((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(contactaccessorPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mContext.getContentResolver().unregisterContentObserver(contactaccessorRawContactsContentObserver);
		mContext.getContentResolver().unregisterContentObserver(contactaccessorCallogContentObserver);
		if (mDBContactsHelper!=null) mDBContactsHelper.close();
	}

	/**
	 * Rereads every preference into the static fields and rebuilds the key tables. Dual-SIM
	 * detection reruns only when the preference and the current detection disagree. The group
	 * filter string is rebuilt last.
	 */
	public void setPreferences() {
		setAlphabet();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		bLastNameFirst = prefs.getBoolean("name_order", false);
		accounts_to_show_list = prefs.getStringSet("accounts_to_show_list",new HashSet<String>());
		// parseInt throws NumberFormatException if the stored string is not a whole number.
		iCallerIDDigitsNumber = Integer.parseInt(prefs.getString("phone_number_id_digits","7"));
		iFormatNumberRulesType = Integer.parseInt(prefs.getString("format_number_rules_type","0"));
		history_correct_time_hours = prefs.getInt("history_correct_time_hours", 0);
		use_nickname_as_name = prefs.getBoolean("use_nickname_as_name", false);
		rotate_query_when_search = prefs.getBoolean("rotate_query_when_search", true);
		enable_dualsim_support = prefs.getBoolean("disable_dualsim_support", true);
		force_sync_with_android_on_startup = prefs.getBoolean("force_sync_with_android_on_startup", true);
		// Disabling support while a column is in use reruns detection, which leaves
		// isDualSIMColumnExists false and drops the column from CALL_LOG_PROJECTION. Enabling
		// support while no column was found probes the call log again.
		if ((!enable_dualsim_support) && (isDualSIMColumnExists)) {
			setDualSIMSettings();
		} else if ((enable_dualsim_support) && (!isDualSIMColumnExists)) {
			setDualSIMSettings();
		}
		setContactGroupsIDs();
	}

	public String makeLikeQuery(String sConumnName, String strQuery) {
		return makeLikeQuery(sConumnName, strQuery, false);
	}

	/**
	 * Running total of LIKE terms for the current getAllData call, reset at its start; it is only
	 * written to the log.
	 */
	private int iQueryLikeTotalExpressions = 0;

	/**
	 * Output buffer and term count shared by makeLikeQueryFTS and its recursive helpers; each
	 * makeLikeQueryFTS call resets both.
	 */
	private StringBuffer strlikeFTS;
	private int strlikeFTSCount;

	/**
	 * Builds the FTS condition. Repeated spaces are collapsed, the words are split, and each
	 * ordering of the words becomes two LIKE terms: one requires every word to start after a
	 * space, the other also allows the first word at the very start. For "ann lee" on column c the
	 * result is c LIKE '% ann% lee%' OR c LIKE 'ann% lee%' OR c LIKE '% lee% ann%' OR c LIKE 'lee%
	 * ann%'.
	 */
	public String makeLikeQueryFTS(String sConumnName, String strQuery) {
		// Only the empty string returns null. A query of spaces alone trims to one empty word and
		// yields c LIKE '% %' OR c LIKE '%'.
		if (strQuery.length() == 0) {
			return null;
		}
		strlikeFTS=new StringBuffer();
		strlikeFTSCount=0;
		while (strQuery.contains("  ")) strQuery=strQuery.replace("  "," ");
		strQuery=strQuery.trim();
		String[] Words = strQuery.split(" ");
		geterateFTSLikePermutation(sConumnName, Words, 0);
		Utils.writeLog('e', bDebugBuild , true, TAG, sConumnName+" geterateFTSLikePermutation, Count="+String.valueOf(strlikeFTSCount));
		iQueryLikeTotalExpressions+=strlikeFTSCount;
		return strlikeFTS.toString();
	}

	/**
	 * Swap-based permutation. Position i takes each remaining word in turn, the rest is permuted
	 * recursively, and the second swap restores the array for the next choice. Every ordering is
	 * still visited after the term cap is reached, so n words always cost n! leaf calls.
	 */
	private void geterateFTSLikePermutation(String sConumnName, String[] array, int i) {
		// A single word reaches this branch at once with i = 0, giving exactly one ordering.
		if (i == array.length - 1) {
			geterateFTSLikeSentence(sConumnName, array);
		} else
			for (int j = i; j < array.length; j++) {
				aswap(array, i, j);
				geterateFTSLikePermutation(sConumnName, array, i + 1);
				aswap(array, i, j);
			}
	}

	private static void aswap(String a[], int i, int j) {
		String t = a[i];
		a[i] = a[j];
		a[j] = t;
	}

	/**
	 * Appends the two terms for one ordering. The cap is checked before appending and the count
	 * rises by 2, so at most 121 orderings (242 terms) are written. Five words (120 orderings) fit
	 * fully; six or more are cut off.
	 */
	private void geterateFTSLikeSentence(String sConumnName, String[] array) {
		if (strlikeFTSCount>240) return;
		if (strlikeFTS.length()>0) strlikeFTS.append(" OR ");
		strlikeFTS.append(sConumnName+" LIKE '");
		StringBuffer strlike=new StringBuffer();
		for (String item : array) {
			strlike.append( "% " );
			strlike.append( item );
		}
		strlikeFTS.append(strlike);strlikeFTS.append("%'");
		// substring(2) drops the leading "% ", so this term matches values that begin with the
		// first word.
		strlikeFTS.append(" OR "+sConumnName+" LIKE '"+strlike.substring( 2 ));strlikeFTS.append("%'");
		strlikeFTSCount+=2;
	}

	/**
	 * Constant false here, so the timing blocks are skipped and Utils.writeLog receives false as
	 * its debug argument.
	 */
	private static boolean bDebugBuild = false;

	/**
	 * Doubles single quotes so the text can sit inside a quoted SQL literal. % and _ are left
	 * untouched and still act as LIKE wildcards.
	 */
	private static String likeText(String s) {
		return s.replace("'", "''");
	}

    /**
     * Builds the digit-search condition for a key column. Key values start with a space, and
     * spaces and punctuation become spaces, so '% q%' means the query starts a word. Each further
     * term splits the query into consecutive pieces, each of which must start a later word, in
     * order. With enough depth all 2^(n-1) splits appear: "526" gives '% 526%', '% 5% 26%', '% 5%
     * 2% 6%' and '% 52% 6%'.
     */
    public String makeLikeQuery(String sConumnName, String strQuery, boolean bRotated) {
		if (strQuery.length() == 0) {
			return null;
		}
		int iQueryLikeExpressions = 1;
		StringBuffer strlike = new StringBuffer(sConumnName + " LIKE '% " + likeText(strQuery) + "%'");
		int nLen=strQuery.length();
		// LevelLimit caps the nested split loops, which bounds the number of terms. Up to 9
		// characters allow 4 split points (5 pieces), 10 to 12 allow 3, 13 to 26 allow 2, and
		// longer queries 1.
		int LevelLimit=4;
		if (nLen>26) LevelLimit=1; else
		if (nLen>12) LevelLimit=2; else
		if (nLen>9) LevelLimit=3;
		// Rotated variants get tighter limits. 8 characters allow 3 split points, 9 and 10 allow
		// 2, and longer ones only single splits, since 0 and 1 both leave just the outer loop. Up
		// to 7 characters keep 4.
		if (bRotated) {
			if (nLen>10) LevelLimit=0; else
			if (nLen>8) LevelLimit=2; else
			if (nLen>7) LevelLimit=3;
		}

		// Worked count for a 4-character query at level 4: 1 base term, three 2-piece terms, three
		// 3-piece terms and one 4-piece term give 8 = 2^3. A 30-character query at level 1 gives 1
		// + 29 = 30 terms.
		for (int i = 1; i < nLen; i++) {
			String sLeft=strQuery.substring( 0, i );
			String sRight=strQuery.substring( i );
			strlike.append(" OR " + sConumnName + " LIKE '% " + likeText(sLeft) + "% " + likeText(sRight) + "%'");iQueryLikeExpressions++;
			Utils.writeLog('i', bDebugBuild , true, TAG, "1sp (i="+String.valueOf( i )+"): "+ " LIKE '% " + sLeft + "% " + sRight + "%'");
			if (LevelLimit > 1)
			for (int j = 1; j < (nLen-i); j++) {
				String sLeft2=sRight.substring( 0, j );
				String sRight2=sRight.substring( j );
				Utils.writeLog('i', bDebugBuild , true, TAG, "2sp, j<nLen-i (j="+String.valueOf( j )+"): "+ " LIKE '% " + sLeft + "% " + sLeft2 + "% " + sRight2 + "%'");
				strlike.append(" OR " + sConumnName + " LIKE '% " + likeText(sLeft) + "% " + likeText(sLeft2) + "% " + likeText(sRight2) + "%'");iQueryLikeExpressions++;
				if (LevelLimit > 2)
				for (int k = 1; k < (nLen-i-j); k++) {
					String sLeft3=sRight2.substring( 0, k );
					String sRight3=sRight2.substring( k );
					Utils.writeLog('i', bDebugBuild , true, TAG, "3sp, k<nLen-i-j (k="+String.valueOf( k )+"): "+ " LIKE '% " + sLeft + "% " + sLeft2 + "% " + sLeft3 + "% " + sRight3 + "%'");
					strlike.append(" OR " + sConumnName + " LIKE '% " + likeText(sLeft) + "% " + likeText(sLeft2) + "% " + likeText(sLeft3) + "% " + likeText(sRight3) + "%'");iQueryLikeExpressions++;
					if (LevelLimit > 3)
					for (int l = 1; l < (nLen-i-j-k); l++) {
						String sLeft4=sRight3.substring( 0, l );
						String sRight4=sRight3.substring( l );
						Utils.writeLog('i', bDebugBuild , true, TAG, "4sp, l<nLen-i-j-k (l="+String.valueOf( l )+"): "+ " LIKE '% " + sLeft + "% " + sLeft2 + "% " + sLeft3 + "% " + sLeft4 + "% " + sRight4 + "%'");
						strlike.append(" OR " + sConumnName + " LIKE '% " + likeText(sLeft) + "% " + likeText(sLeft2) + "% " + likeText(sLeft3) + "% " + likeText(sLeft4) + "% " + likeText(sRight4) + "%'");iQueryLikeExpressions++;
					}
				}
			}
		}
		Utils.writeLog('w', bDebugBuild , true, TAG, strlike.toString());
		Utils.writeLog('e', bDebugBuild , true, TAG, sConumnName+" Expressions: "+String.valueOf(iQueryLikeExpressions)+" / "+String.valueOf(nLen)+" / "+String.valueOf(LevelLimit));
		iQueryLikeTotalExpressions += iQueryLikeExpressions;
		return strlike.toString();
	}

	/**
	 * WHERE fragment for the Data table that selects group-membership rows of the chosen groups.
	 * It is empty when no group is chosen, which makes getGroupContactIDs return null.
	 */
	static String stringContactGroupsIDsFilter;
	/**
	 * Each stored group ID goes through Long.parseLong, which throws on a non-numeric entry. IDs
	 * are joined in the set's iteration order: groups 3 and 7 give GROUP_ROW_ID IN (3,7) AND the
	 * group-membership MIMETYPE, while a single group uses =3 instead of IN.
	 */
	public void setContactGroupsIDs() {
		stringContactGroupsIDsFilter = "";
		contacts_groups_to_show_list = PreferenceManager.getDefaultSharedPreferences(mContext).getStringSet("contacts_groups_to_show_list",new HashSet<String>());
		StringBuffer sbGroupsIDs = new StringBuffer();
		int nGroups = 0;
		Iterator e = contacts_groups_to_show_list.iterator();
		while (e.hasNext()) {
			if (nGroups > 0) sbGroupsIDs.append(',');
			sbGroupsIDs.append(Long.parseLong((String)(e.next())));
			nGroups++;
		}
		if (nGroups > 0) {
			stringContactGroupsIDsFilter =
			ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID+(nGroups==1?"="+sbGroupsIDs.toString():" IN ("+sbGroupsIDs.toString()+")")+
			" AND "+ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'";
		}
	}
	/**
	 * Turns the group filter into an _id IN (…) clause for the local contacts table by reading
	 * member contact IDs from the Data table; a contact in several chosen groups is listed once
	 * per group. It returns null when no group is chosen or no member is found, and getAllData
	 * then applies no group condition at all.
	 */
	private String getGroupContactIDs() {
		if (stringContactGroupsIDsFilter.length() == 0) return null;
		long startOperationTime=0;
		if (bDebugBuild){
			startOperationTime = System.currentTimeMillis();
			Utils.writeLog('w', bDebugBuild , true, TAG, "getGroupContactIDs - Start");
		}
		boolean bExists = false;
		StringBuffer sbContactsIDs = new StringBuffer(CONTACTS_COLUMN_ID+" IN (");
		Cursor cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID }, stringContactGroupsIDsFilter, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (bExists) sbContactsIDs.append(',');
					sbContactsIDs.append(cursor.getString(0));
					bExists = true;
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		sbContactsIDs.append(')');
		if (bDebugBuild) {
			Utils.writeLog('w', bDebugBuild , true, TAG, "getGroupContactIDs - End");
			Utils.LogOperationTime(TAG, "getGroupContactIDs", startOperationTime, bDebugBuild , true);
		}
		return bExists ? sbContactsIDs.toString() : null;
	}
	/**
	 * Reads the display fields of one local contact. A missing row leaves the returned object as
	 * constructed, NULL text becomes an empty string, and a NULL photo ID becomes -1.
	 */
	public ContactDetailsInfo getContactData(long longContactID) {
		ContactDetailsInfo cdi = new ContactDetailsInfo();
		Cursor cursor = mDB.query(TABLE_CONTACTS,
				new String[] {
			CONTACTS_COLUMN_DISPLAYNAME,
			CONTACTS_COLUMN_NICKNAME,
			CONTACTS_COLUMN_ORGTITLE,
			CONTACTS_COLUMN_PHOTOID },
			CONTACTS_COLUMN_ID+"="+longContactID, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cdi.CONTACTS_COLUMN_DISPLAYNAME = cursor.isNull(0)?"":cursor.getString(0);
				cdi.CONTACTS_COLUMN_NICKNAME = cursor.isNull(1)?"":cursor.getString(1);
				cdi.CONTACTS_COLUMN_ORGTITLE = cursor.isNull(2)?"":cursor.getString(2);
				cdi.CONTACTS_COLUMN_PHOTOID = cursor.isNull(3)?-1:cursor.getLong(3);
			}
		}
		if (cursor != null) cursor.close();
		return cdi;
	}
	/**
	 * A non-negative contact ID selects calls whose identify key maps to that contact, and column
	 * 1 then comes from the identify table (the contact's stored number with its label). Otherwise
	 * calls are matched by the identify key of stringNumber, and column 1 is the call's own
	 * number. Both queries return newest first with the same column order.
	 */
	public Cursor getContactCallogCursor(long longContactID, String stringNumber) {
		String sqlQuery;
		if (longContactID >= 0) {
			sqlQuery = "select "+
	"ht."+CALLLOG_COLUMN_ID+", "+
	"it."+IDENTIFYNUMBER_COLUMN_PHONENUMBER+", "+
	"ht."+CALLLOG_COLUMN_TYPE+", "+
	"ht."+CALLLOG_COLUMN_DATE+", "+
	"ht."+CALLLOG_COLUMN_TIME+", "+
	"ht."+CALLLOG_COLUMN_DURATION+", "+
	CALLLOG_COLUMN_SIMID+" from "+TABLE_CALLLOG+" as ht "+
	"LEFT JOIN "+TABLE_IDENTIFYNUMBER+" as it on ht."+CALLLOG_COLUMN_IDENTIFYNUMBER+" = it."+IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" "+
	"WHERE it."+IDENTIFYNUMBER_COLUMN_CONTACTID+" = "+String.valueOf(longContactID)+" "+
	"ORDER BY ht."+CALLLOG_COLUMN_DATETIME+" DESC";
		} else {
			sqlQuery = "select "+
	CALLLOG_COLUMN_ID+", "+
	CALLLOG_COLUMN_PHONENUMBER+", "+
	CALLLOG_COLUMN_TYPE+", "+
	CALLLOG_COLUMN_DATE+", "+
	CALLLOG_COLUMN_TIME+", "+
	CALLLOG_COLUMN_DURATION+", "+
	CALLLOG_COLUMN_SIMID+" from "+TABLE_CALLLOG+" "+
	"WHERE "+CALLLOG_COLUMN_IDENTIFYNUMBER+" = '"+StringUtils.GetPhoneNumberIdentifyContactKey(stringNumber, iCallerIDDigitsNumber)+"' "+
	"ORDER BY "+CALLLOG_COLUMN_DATETIME+" DESC";
		}
		return mDB.rawQuery(sqlQuery, null);
	}
	/**
	 * Builds the WHERE clause piece by piece: the first piece starts with WHERE, later ones with
	 * AND. A contact ID adds zone 2 rules whose zone_value starts with that ID and a bar, such as
	 * 42|…. A non-empty number adds zone 0 rules whose mask equals
	 * StringUtils.GetUnformattedPhoneNumberWithPlus of it. Given both, the conditions require zone
	 * 2 and zone 0 at once, so the cursor is empty. Rows come highest priority first.
	 */
	public Cursor getDialRulesCursor(boolean showInActiveItems, long _contid, String _number) {
		String sqlWhere = "";
		if (!showInActiveItems) sqlWhere += "WHERE "+DIALRULES_COLUMN_ISACTIVE+"=1 ";
		sqlWhere += _contid < 0 ? "" : (!sqlWhere.equals("")?"AND ":"WHERE ")+DIALRULES_COLUMN_ZONEID+"=2 AND "+DIALRULES_COLUMN_ZONEVALUE+" LIKE '"+String.valueOf(_contid)+"|%' ";
		sqlWhere += _number.equals("") ? "" : (!sqlWhere.equals("")?"AND ":"WHERE ")+DIALRULES_COLUMN_ZONEID+"=0 AND "+DIALRULES_COLUMN_MASK+"='"+StringUtils.GetUnformattedPhoneNumberWithPlus(_number)+"' ";
		String sqlQuery = "select "+
		DIALRULES_COLUMN_ID+", "+
		DIALRULES_COLUMN_NAME+", "+
		DIALRULES_COLUMN_SETID+", "+
		DIALRULES_COLUMN_ZONEID+", "+
		DIALRULES_COLUMN_ZONEVALUE+", "+
		DIALRULES_COLUMN_PRIORITY+", "+
		DIALRULES_COLUMN_MASK+", "+
		DIALRULES_COLUMN_RULE+", "+
		DIALRULES_COLUMN_DUALSIMID+", "+
		DIALRULES_COLUMN_ISACTIVE+", "+
		DIALRULES_COLUMN_TESTNUMBER+", "+
		DIALRULES_COLUMN_ACTIONS_LIST+" from "+TABLE_DIALRULES+" "+sqlWhere+
		"ORDER BY "+DIALRULES_COLUMN_PRIORITY+" DESC";
		return mDB.rawQuery(sqlQuery, null);
	}
	public void deleteDialRule(long _id) {
		mDB.execSQL("delete from "+TABLE_DIALRULES+" where "+DIALRULES_COLUMN_ID+" = "+String.valueOf(_id));
	}
	public void deleteAllDialRules() {
		mDB.execSQL("delete from "+TABLE_DIALRULES);
	}
	/**
	 * Returns a default ClassDialRule when _id is negative or no row has that ID. Otherwise every
	 * column is copied in select order.
	 */
	public ClassDialRule getDialRuleObject(long _id) {
		ClassDialRule cdrRule = new ClassDialRule();
		if (_id >= 0) {
			String sqlQuery = "select "+
			DIALRULES_COLUMN_ID+", "+
			DIALRULES_COLUMN_NAME+", "+
			DIALRULES_COLUMN_SETID+", "+
			DIALRULES_COLUMN_ZONEID+", "+
			DIALRULES_COLUMN_ZONEVALUE+", "+
			DIALRULES_COLUMN_PRIORITY+", "+
			DIALRULES_COLUMN_MASK+", "+
			DIALRULES_COLUMN_RULE+", "+
			DIALRULES_COLUMN_DUALSIMID+", "+
			DIALRULES_COLUMN_ISACTIVE+", "+
			DIALRULES_COLUMN_TESTNUMBER+", "+
			DIALRULES_COLUMN_ACTIONS_LIST+" from "+TABLE_DIALRULES+" "+
			"WHERE "+DIALRULES_COLUMN_ID+" = "+String.valueOf(_id);
			Cursor cursor = mDB.rawQuery(sqlQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					cdrRule._DIALRULES_COLUMN_ID = cursor.getLong(0);
					cdrRule._DIALRULES_COLUMN_NAME = cursor.getString(1);
					cdrRule._DIALRULES_COLUMN_SETID = cursor.getInt(2);
					cdrRule._DIALRULES_COLUMN_ZONEID = cursor.getInt(3);
					cdrRule._DIALRULES_COLUMN_ZONEVALUE = cursor.getString(4);
					cdrRule._DIALRULES_COLUMN_PRIORITY = cursor.getInt(5);
					cdrRule._DIALRULES_COLUMN_MASK = cursor.getString(6);
					cdrRule._DIALRULES_COLUMN_RULE = cursor.getString(7);
					cdrRule._DIALRULES_COLUMN_DUALSIMID = cursor.getInt(8);
					cdrRule._DIALRULES_COLUMN_ISACTIVE = cursor.getInt(9);
					cdrRule._DIALRULES_COLUMN_TESTNUMBER = cursor.getString(10);
					cdrRule._DIALRULES_COLUMN_ACTIONS_LIST = cursor.getString(11);
				}
			}
			if (cursor != null) cursor.close();
		}
		return cdrRule;
	}
	/**
	 * A non-negative ID writes through replace, which overwrites the row with that ID or creates
	 * it under that ID, and the given ID is returned. A negative ID omits _id so AUTOINCREMENT
	 * assigns one, and insert's result is returned, which is -1 on failure.
	 */
	public long putDialRule(ClassDialRule cdrRule) {
		long _id = cdrRule._DIALRULES_COLUMN_ID;
		ContentValues cv = new ContentValues();
		if (cdrRule._DIALRULES_COLUMN_ID>=0) cv.put(DIALRULES_COLUMN_ID, cdrRule._DIALRULES_COLUMN_ID);
		cv.put(DIALRULES_COLUMN_NAME, cdrRule._DIALRULES_COLUMN_NAME);
		cv.put(DIALRULES_COLUMN_SETID, cdrRule._DIALRULES_COLUMN_SETID);
		cv.put(DIALRULES_COLUMN_ZONEID, cdrRule._DIALRULES_COLUMN_ZONEID);
		cv.put(DIALRULES_COLUMN_ZONEVALUE, cdrRule._DIALRULES_COLUMN_ZONEVALUE);
		cv.put(DIALRULES_COLUMN_PRIORITY, cdrRule._DIALRULES_COLUMN_PRIORITY);
		cv.put(DIALRULES_COLUMN_MASK, cdrRule._DIALRULES_COLUMN_MASK);
		cv.put(DIALRULES_COLUMN_RULE, cdrRule._DIALRULES_COLUMN_RULE);
		cv.put(DIALRULES_COLUMN_DUALSIMID, cdrRule._DIALRULES_COLUMN_DUALSIMID);
		cv.put(DIALRULES_COLUMN_ISACTIVE, cdrRule._DIALRULES_COLUMN_ISACTIVE);
		cv.put(DIALRULES_COLUMN_TESTNUMBER, cdrRule._DIALRULES_COLUMN_TESTNUMBER);
		cv.put(DIALRULES_COLUMN_ACTIONS_LIST, cdrRule._DIALRULES_COLUMN_ACTIONS_LIST);
		if (cdrRule._DIALRULES_COLUMN_ID>=0) {
			 mDB.replace(TABLE_DIALRULES, null, cv);
		} else {
			_id = mDB.insert(TABLE_DIALRULES, null, cv);
		}
		return _id;
	}
	/**
	 * Changes only is_active for one rule; a missing ID updates nothing.
	 */
	public void setDialRuleIsActive(long _DIALRULES_COLUMN_ID, boolean isActive) {
		ContentValues cv = new ContentValues();
		cv.put(DIALRULES_COLUMN_ISACTIVE, isActive?1:0);
		mDB.update(TABLE_DIALRULES, cv, "_id= ?", new String[] {String.valueOf(_DIALRULES_COLUMN_ID)});
	}

	/**
	 * Highest priority first. initFormatPhoneNumber keeps this order, and the order decides which
	 * rule formatPhoneNumber tries first.
	 */
	public Cursor getFormattingRulesCursor() {
		String sqlQuery = "select "+
		FORMATTINGRULES_COLUMN_ID+", "+
		FORMATTINGRULES_COLUMN_PRIORITY+", "+
		FORMATTINGRULES_COLUMN_MASK+", "+
		FORMATTINGRULES_COLUMN_RULE+" from "+TABLE_FORMATTINGRULES+" "+
		"ORDER BY "+FORMATTINGRULES_COLUMN_PRIORITY+" DESC";
		return mDB.rawQuery(sqlQuery, null);
	}
	public void deleteFormattingRule(long _id) {
		mDB.execSQL("delete from "+TABLE_FORMATTINGRULES+" where "+FORMATTINGRULES_COLUMN_ID+" = "+String.valueOf(_id));
	}
	public void deleteAllFormattingRules() {
		mDB.execSQL("delete from "+TABLE_FORMATTINGRULES);
	}
	/**
	 * Returns a default ClassFormattingRule when _id is negative or missing; otherwise the four
	 * columns are copied in select order.
	 */
	public ClassFormattingRule getFormattingRuleObject(long _id) {
		ClassFormattingRule cdrRule = new ClassFormattingRule();
		if (_id >= 0) {
			String sqlQuery = "select "+
			FORMATTINGRULES_COLUMN_ID+", "+
			FORMATTINGRULES_COLUMN_PRIORITY+", "+
			FORMATTINGRULES_COLUMN_MASK+", "+
			FORMATTINGRULES_COLUMN_RULE+" from "+TABLE_FORMATTINGRULES+" "+
			"WHERE "+FORMATTINGRULES_COLUMN_ID+" = "+String.valueOf(_id);
			Cursor cursor = mDB.rawQuery(sqlQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					cdrRule._FORMATTINGRULES_COLUMN_ID = cursor.getLong(0);
					cdrRule._FORMATTINGRULES_COLUMN_PRIORITY = cursor.getInt(1);
					cdrRule._FORMATTINGRULES_COLUMN_MASK = cursor.getString(2);
					cdrRule._FORMATTINGRULES_COLUMN_RULE = cursor.getString(3);
				}
			}
			if (cursor != null) cursor.close();
		}
		return cdrRule;
	}
	/**
	 * Same ID handling as putDialRule. The in-memory rule list is reloaded only by
	 * initFormatPhoneNumber, so stored changes affect formatting after the next open or
	 * ReloadAllData.
	 */
	public long putFormattingRule(ClassFormattingRule cdrRule) {
		long _id = cdrRule._FORMATTINGRULES_COLUMN_ID;
		ContentValues cv = new ContentValues();
		if (cdrRule._FORMATTINGRULES_COLUMN_ID>=0) cv.put(FORMATTINGRULES_COLUMN_ID, cdrRule._FORMATTINGRULES_COLUMN_ID);
		cv.put(FORMATTINGRULES_COLUMN_PRIORITY, cdrRule._FORMATTINGRULES_COLUMN_PRIORITY);
		cv.put(FORMATTINGRULES_COLUMN_MASK, cdrRule._FORMATTINGRULES_COLUMN_MASK);
		cv.put(FORMATTINGRULES_COLUMN_RULE, cdrRule._FORMATTINGRULES_COLUMN_RULE);
		if (cdrRule._FORMATTINGRULES_COLUMN_ID>=0) {
			 mDB.replace(TABLE_FORMATTINGRULES, null, cv);
		} else {
			_id = mDB.insert(TABLE_FORMATTINGRULES, null, cv);
		}
		return _id;
	}

	/**
	 * itemsIDs is pasted into the IN list as it comes, in the comma form returned by
	 * getContactCallogAllItemsIDs. Only local rows are removed. updateTableCalllog imports
	 * provider rows above the local maximum _id, so removing the newest local rows lets a later
	 * update import them again, and ReloadAllData restores them all.
	 */
	public void DBDeleteCallogItemsIDs(String itemsIDs) {
		mDB.execSQL("delete from "+TABLE_CALLLOG+" where "+CALLLOG_COLUMN_ID+" IN ("+itemsIDs+")");
	}
	public void DBDeleteAllCallogItems() {
		mDB.execSQL("delete from "+TABLE_CALLLOG);
	}
	public void DBDeleteCallogItemByID(String itemID) {
		mDB.execSQL("delete from "+TABLE_CALLLOG+" where "+CALLLOG_COLUMN_ID+"="+itemID);
	}
	/**
	 * Collects local call IDs as a comma list, either for a contact (through the identify table)
	 * or for a number's identify key. A non-negative longDate limits the list to one day and must
	 * be the midnight-aligned value that fillTableCalllog stores; a negative value means all days.
	 * Returns null when nothing matches.
	 */
	public String getContactCallogAllItemsIDs(long longContactID, String stringNumber, long longDate) {
		String sqlQuery;
		if (longContactID >= 0) {
			sqlQuery = "select ht._id from "+TABLE_CALLLOG+" as ht "+
				"LEFT JOIN "+TABLE_IDENTIFYNUMBER+" as it on ht."+CALLLOG_COLUMN_IDENTIFYNUMBER+" = it."+IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" "+
				"WHERE "+(longDate>=0?"ht."+CALLLOG_COLUMN_DATE+"="+String.valueOf(longDate)+" AND ":"")+"it."+IDENTIFYNUMBER_COLUMN_CONTACTID+" = "+String.valueOf(longContactID)+" ";
		} else {
			sqlQuery = "select "+CALLLOG_COLUMN_ID+" from "+TABLE_CALLLOG+" "+
				"WHERE "+(longDate>=0?CALLLOG_COLUMN_DATE+"="+String.valueOf(longDate)+" AND ":"")+CALLLOG_COLUMN_IDENTIFYNUMBER+" = '"+StringUtils.GetPhoneNumberIdentifyContactKey(stringNumber, iCallerIDDigitsNumber)+"' ";
		}
		boolean bExists = false;
		Cursor cursor = mDB.rawQuery(sqlQuery, null);
		StringBuffer sbIDs = new StringBuffer();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (bExists) sbIDs.append(',');
					sbIDs.append(cursor.getString(0));
					bExists = true;
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		return bExists ? sbIDs.toString() : null;
	}
	/**
	 * Builds and runs the list query. iMode 0 lists starred contacts, 1 the call log joined to
	 * contacts, 2 all contacts; any other mode returns null. A non-empty strQuery adds an OR chain
	 * over the fields enabled in mainListViewModeSettings, all of them when it is null. bFTS picks
	 * word-permutation matching on the lower_ columns instead of digit splits on the key_ columns.
	 */
	public Cursor getAllData(String strQuery, int iMode, int iFilteringMode, int iGroupingMode, boolean bFTS, MainListViewModeSettings mainListViewModeSettings) {
		boolean SearchDisplayName;
		if (mainListViewModeSettings != null)
			SearchDisplayName = mainListViewModeSettings.SearchDisplayName;
		else
			SearchDisplayName = true;
		boolean SearchNickName;
		if (mainListViewModeSettings != null)
			SearchNickName = mainListViewModeSettings.SearchNickName;
		else
			SearchNickName = true;
		boolean SearchOrgTitle;
		if (mainListViewModeSettings != null)
			SearchOrgTitle = mainListViewModeSettings.SearchOrgTitle;
		else
			SearchOrgTitle = true;
		boolean SearchPhones;
		if (mainListViewModeSettings != null)
			SearchPhones = mainListViewModeSettings.SearchPhones;
		else
			SearchPhones = true;
		boolean SearchNote;
		if (mainListViewModeSettings != null)
			SearchNote = mainListViewModeSettings.SearchNote;
		else
			SearchNote = true;

		String sQueryStr;
		String strSubModeWhere;
		String strSumModeSort;
		String sqlQuery;
		Cursor cursor = null;
		iQueryLikeTotalExpressions = 0;
		// free text goes into quoted LIKE literals, so quotes must be doubled
		if (bFTS) strQuery = strQuery.replace("'", "''");
		switch (iMode) {
			case 0:
				// Mode 0 lists starred contacts only, with has-phone added when iFilteringMode is
				// 1. Grouping 1 or 2 puts the most-contacted or most-recent contacts first, with
				// localized name order after.
				strSubModeWhere = CONTACTS_COLUMN_STARRED+"=1";
				strSumModeSort = CONTACTS_COLUMN_DISPLAYNAME +" COLLATE LOCALIZED ASC";
				if (iFilteringMode == 1) strSubModeWhere+=" AND "+CONTACTS_COLUMN_HAS_PHONE_NUMBER+"=1";
				if (iGroupingMode == 1)
					strSumModeSort = CONTACTS_COLUMN_TIMES_CONTACTED +" DESC, " + strSumModeSort;
				else if (iGroupingMode == 2)
					strSumModeSort = CONTACTS_COLUMN_LAST_TIME_CONTACTED +" DESC, " + strSumModeSort;
				if (strQuery.length() > 0) {
					if (bFTS) {
						sQueryStr=SearchDisplayName?makeLikeQueryFTS(CONTACTS_COLUMN_LOWERDISPLAYNAME, strQuery):"";
						// The nickname columns are skipped when use_nickname_as_name is set,
						// because the display columns already hold the nickname whenever one
						// exists.
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNOTE, strQuery)):"";
						// Phone digits are matched as a plain substring of the space-joined number
						// keys, with every '+' in the query replaced by '0'.
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CONTACTS_COLUMN_KEYALLPHONENUMBERS+" LIKE '%"+strQuery.replace('+', '0')+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CONTACTS_COLUMN_KEYALLPHONENUMBERS+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					} else {
						int nQueryStr = strQuery.length();
						// With rotation on and a query shorter than 10, the unrotated query is
						// also built under the rotated limits.
						sQueryStr=SearchDisplayName?makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQuery, rotate_query_when_search ? nQueryStr < 10 : false):"";
						if (SearchDisplayName)
							if (rotate_query_when_search && nQueryStr > 1 && nQueryStr < 10) {
								String strQueryRotate = strQuery;
								for (int irotate = 0; irotate < strQueryRotate.length()-1; irotate++) {
									strQueryRotate = strQueryRotate.substring(1)+strQueryRotate.charAt( 0 );
									sQueryStr+=(sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQueryRotate, true);
								}
							}
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNOTE, strQuery)):"";
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CONTACTS_COLUMN_KEYALLPHONENUMBERS+" LIKE '%"+likeText(strQuery.replace('+', '0'))+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CONTACTS_COLUMN_KEYALLPHONENUMBERS+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					}
					// An empty chain, which happens when every search flag is off, becomes null so
					// that only the starred condition remains.
					if(sQueryStr != null && sQueryStr.length() == 0) sQueryStr = null;
					sQueryStr = strSubModeWhere + (sQueryStr != null ? " AND ("+sQueryStr+")" : "");
				} else {
					sQueryStr = strSubModeWhere;
				}
				Utils.writeLog('e', bDebugBuild , true, TAG, "Total Expressions: "+String.valueOf(iQueryLikeTotalExpressions));
				cursor = mDB.query(TABLE_CONTACTS, CONTACTS_COLUMNS, sQueryStr, null, null, null, strSumModeSort);
				break;
			// Mode 1 searches the joined contact columns and the call's own number key.
			// Unqualified column names work because each of them exists in only one of the joined
			// tables.
			case 1:
				sQueryStr="";
				if (strQuery.length() > 0) {
					if (bFTS) {
						sQueryStr=SearchDisplayName?makeLikeQueryFTS(CONTACTS_COLUMN_LOWERDISPLAYNAME, strQuery):"";
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNOTE, strQuery)):"";
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CALLLOG_COLUMN_KEYPHONENUMBER+" LIKE '%"+strQuery.replace('+', '0')+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CALLLOG_COLUMN_KEYPHONENUMBER+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					} else {
						int nQueryStr = strQuery.length();
						sQueryStr=SearchDisplayName?makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQuery, rotate_query_when_search ? nQueryStr < 10 : false):"";
						if (SearchDisplayName)
							if (rotate_query_when_search && nQueryStr > 1 && nQueryStr < 10) {
								String strQueryRotate = strQuery;
								for (int irotate = 0; irotate < strQueryRotate.length()-1; irotate++) {
									strQueryRotate = strQueryRotate.substring(1)+strQueryRotate.charAt( 0 );
									sQueryStr+=(sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQueryRotate, true);
								}
							}
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNOTE, strQuery)):"";
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CALLLOG_COLUMN_KEYPHONENUMBER+" LIKE '%"+likeText(strQuery.replace('+', '0'))+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CALLLOG_COLUMN_KEYPHONENUMBER+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					}
				}
				// A positive filter picks one call type: 1 missed, 2 incoming, 3 outgoing. Any
				// other positive value falls back to outgoing.
				if (iFilteringMode > 0) {
					int iCallTypeInSearch = CallLog.Calls.OUTGOING_TYPE;
					switch (iFilteringMode) {
						case 1:
							iCallTypeInSearch = CallLog.Calls.MISSED_TYPE;
							break;
						case 2:
							iCallTypeInSearch = CallLog.Calls.INCOMING_TYPE;
							break;
						case 3:
							iCallTypeInSearch = CallLog.Calls.OUTGOING_TYPE;
							break;
						default:
							break;
					}
					sQueryStr = (sQueryStr.length() > 0 ? (CALLLOG_COLUMN_TYPE+"=" + String.valueOf(iCallTypeInSearch) + " AND (" + sQueryStr + ")") : (CALLLOG_COLUMN_TYPE+"=" + String.valueOf(iCallTypeInSearch)));
				}
				// The WHERE keyword is added only here, so an empty condition leaves the query
				// unfiltered.
				if (sQueryStr.length()>0) sQueryStr = "WHERE "+sQueryStr.trim()+" ";
				// Grouping 1 collapses calls to one row per day and per contact, or per identify
				// key when no contact matches, with the call count in column 16. Other groupings
				// keep every call and put 0 there. SQLite fills the non-aggregated columns from
				// one of the group's rows.
				if (iGroupingMode==1) {
					sqlQuery = "select "+
					"ht."+CALLLOG_COLUMN_ID+", "+
					"ct."+CONTACTS_COLUMN_ID+", "+
					"ct."+CONTACTS_COLUMN_DISPLAYNAME+", "+
					"ct."+CONTACTS_COLUMN_KEYDISPLAYNAME+", "+
					"ct."+CONTACTS_COLUMN_NICKNAME+", "+
					"ct."+CONTACTS_COLUMN_KEYNICKNAME+", "+
					"ht."+CALLLOG_COLUMN_PHONENUMBER+", "+
					"ct."+CONTACTS_COLUMN_PHOTOID+", "+
					"ct."+CONTACTS_COLUMN_ORGTITLE+", "+
					"ct."+CONTACTS_COLUMN_KEYORGTITLE+", "+
					"ct."+CONTACTS_COLUMN_NOTE+", "+
					"ct."+CONTACTS_COLUMN_KEYNOTE+", "+
					"ht."+CALLLOG_COLUMN_TYPE+", "+
					"ht."+CALLLOG_COLUMN_DATE+", "+
					"ht."+CALLLOG_COLUMN_TIME+", "+
					"ht."+CALLLOG_COLUMN_DURATION+", "+
					"count(ht."+CALLLOG_COLUMN_DURATION+"), "+
					"ht."+CALLLOG_COLUMN_SIMID+", "+
					"it."+IDENTIFYNUMBER_COLUMN_PHONENUMBER+" "+
					"from "+TABLE_CALLLOG+" as ht "+
					"LEFT JOIN "+TABLE_IDENTIFYNUMBER+" as it on ht."+CALLLOG_COLUMN_IDENTIFYNUMBER+" = it."+IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" "+
					"LEFT JOIN "+TABLE_CONTACTS+" as ct on it."+IDENTIFYNUMBER_COLUMN_CONTACTID+" = ct."+CONTACTS_COLUMN_ID+" "+
					sQueryStr+
					"GROUP BY ht."+CALLLOG_COLUMN_DATE+", IFNULL(ct."+CONTACTS_COLUMN_ID+",ht."+CALLLOG_COLUMN_IDENTIFYNUMBER+") "+
					"ORDER BY ht."+CALLLOG_COLUMN_DATETIME+" DESC";
				} else {
					sqlQuery = "select "+
					"ht."+CALLLOG_COLUMN_ID+", "+
					"ct."+CONTACTS_COLUMN_ID+", "+
					"ct."+CONTACTS_COLUMN_DISPLAYNAME+", "+
					"ct."+CONTACTS_COLUMN_KEYDISPLAYNAME+", "+
					"ct."+CONTACTS_COLUMN_NICKNAME+", "+
					"ct."+CONTACTS_COLUMN_KEYNICKNAME+", "+
					"ht."+CALLLOG_COLUMN_PHONENUMBER+", "+
					"ct."+CONTACTS_COLUMN_PHOTOID+", "+
					"ct."+CONTACTS_COLUMN_ORGTITLE+", "+
					"ct."+CONTACTS_COLUMN_KEYORGTITLE+", "+
					"ct."+CONTACTS_COLUMN_NOTE+", "+
					"ct."+CONTACTS_COLUMN_KEYNOTE+", "+
					"ht."+CALLLOG_COLUMN_TYPE+", "+
					"ht."+CALLLOG_COLUMN_DATE+", "+
					"ht."+CALLLOG_COLUMN_TIME+", "+
					"ht."+CALLLOG_COLUMN_DURATION+", "+
					"0, "+
					"ht."+CALLLOG_COLUMN_SIMID+", "+
					"it."+IDENTIFYNUMBER_COLUMN_PHONENUMBER+" "+
					"from "+TABLE_CALLLOG+" as ht "+
					"LEFT JOIN "+TABLE_IDENTIFYNUMBER+" as it on ht."+CALLLOG_COLUMN_IDENTIFYNUMBER+" = it."+IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" "+
					"LEFT JOIN "+TABLE_CONTACTS+" as ct on it."+IDENTIFYNUMBER_COLUMN_CONTACTID+" = ct."+CONTACTS_COLUMN_ID+" "+
					sQueryStr+
					"ORDER BY ht."+CALLLOG_COLUMN_DATETIME+" DESC";
				}
				Utils.writeLog('e', bDebugBuild , true, TAG, "Total Expressions: "+String.valueOf(iQueryLikeTotalExpressions));
				cursor = mDB.rawQuery(sqlQuery, null);
				break;
			// Mode 2 lists all contacts, optionally only those with phones (filter 1) or in the
			// chosen groups (filter 2). Grouping 3 sorts by company, where U+FFFF places contacts
			// without one last.
			case 2:
				strSubModeWhere = null;
				strSumModeSort = CONTACTS_COLUMN_DISPLAYNAME +" COLLATE LOCALIZED ASC";
				if (iFilteringMode == 1) strSubModeWhere = CONTACTS_COLUMN_HAS_PHONE_NUMBER+"=1";
				else if (iFilteringMode == 2) strSubModeWhere = getGroupContactIDs();
				if (iGroupingMode == 1)
					strSumModeSort = CONTACTS_COLUMN_TIMES_CONTACTED +" DESC, " + strSumModeSort;
				else if (iGroupingMode == 2)
					strSumModeSort = CONTACTS_COLUMN_LAST_TIME_CONTACTED +" DESC, " + strSumModeSort;
				else if (iGroupingMode == 3)
					strSumModeSort = CONTACTS_COLUMN_COMPANYNAME +" ASC, " + strSumModeSort;
				if (strQuery.length() > 0) {
					if (bFTS) {
						sQueryStr=SearchDisplayName?makeLikeQueryFTS(CONTACTS_COLUMN_LOWERDISPLAYNAME, strQuery):"";
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQueryFTS(CONTACTS_COLUMN_LOWERNOTE, strQuery)):"";
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CONTACTS_COLUMN_KEYALLPHONENUMBERS+" LIKE '%"+strQuery.replace('+', '0')+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CONTACTS_COLUMN_KEYALLPHONENUMBERS+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					} else {
						int nQueryStr = strQuery.length();
						sQueryStr=SearchDisplayName?makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQuery, rotate_query_when_search ? nQueryStr < 10 : false):"";
						if (SearchDisplayName)
							if (rotate_query_when_search && nQueryStr > 1 && nQueryStr < 10) {
								String strQueryRotate = strQuery;
								for (int irotate = 0; irotate < strQueryRotate.length()-1; irotate++) {
									strQueryRotate = strQueryRotate.substring(1)+strQueryRotate.charAt( 0 );
									sQueryStr+=(sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYDISPLAYNAME, strQueryRotate, true);
								}
							}
						if (!use_nickname_as_name)
							sQueryStr+=SearchNickName?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNICKNAME, strQuery)):"";
						sQueryStr+=SearchOrgTitle?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYORGTITLE, strQuery)):"";
						sQueryStr+=SearchNote?((sQueryStr.length()>0?" OR ":"")+makeLikeQuery(CONTACTS_COLUMN_KEYNOTE, strQuery)):"";
						sQueryStr+=SearchPhones?((sQueryStr.length()>0?" OR ":"")+CONTACTS_COLUMN_KEYALLPHONENUMBERS+" LIKE '%"+likeText(strQuery.replace('+', '0'))+"%'"):"";
						Utils.writeLog('e', bDebugBuild , true, TAG, CONTACTS_COLUMN_KEYALLPHONENUMBERS+" Like, Count="+String.valueOf(1));
						iQueryLikeTotalExpressions+=1;
					}
					if(sQueryStr != null && sQueryStr.length() == 0) sQueryStr = null;
					// Without a mode condition, the search chain is used alone. With neither a
					// condition nor a search, the selection is null and every contact is returned.
					if (strSubModeWhere != null) sQueryStr = strSubModeWhere + (sQueryStr != null ? " AND ("+sQueryStr+")" : "");
				} else {
					sQueryStr = strSubModeWhere;
				}
				Utils.writeLog('e', bDebugBuild , true, TAG, "Total Expressions: "+String.valueOf(iQueryLikeTotalExpressions));
				cursor = mDB.query(TABLE_CONTACTS, CONTACTS_COLUMNS, sQueryStr, null, null, null, strSumModeSort);
				break;
		}
		return cursor;
	}
	/**
	 * Returns every local contact ID and display name, ordered by SQLite's default text comparison
	 * rather than the LOCALIZED collation used in getAllData.
	 */
	public ArrayList<ClassContactListItem> getAllContactsNames() {
		String sqlQuery = "select "+
		CONTACTS_COLUMN_ID+", "+
		CONTACTS_COLUMN_DISPLAYNAME+
		" from "+TABLE_CONTACTS+" Order by "+
		CONTACTS_COLUMN_DISPLAYNAME+" ASC";
		Cursor cursor = mDB.rawQuery(sqlQuery, null);
		ArrayList<ClassContactListItem> stringContactsNames = new ArrayList<ClassContactListItem>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					stringContactsNames.add( new ClassContactListItem( cursor.getLong(0), cursor.getString(1) ) );
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
		return stringContactsNames;
	}
	/**
	 * Creates and fills the database on first use; bCreated tells open that the data is already
	 * fresh.
	 */
	private class DBContactsHelper extends SQLiteOpenHelper {
		public boolean bCreated = false;
		public DBContactsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Builds all five tables, then fills the mirror tables from the providers using the db
		 * argument, because mDB is assigned only after getWritableDatabase returns. The caches
		 * must be filled before fillTableContacts reads them, and cacheTablePhones also writes the
		 * identify rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			bCreated = true;
			db.execSQL(DB_CREATE_TABLE_CONTACTS);
			db.execSQL(DB_CREATE_TABLE_CALLLOG);
			db.execSQL(DB_CREATE_TABLE_IDENTIFYNUMBER);
			// The rule tables use IF NOT EXISTS and a swallowed exception, so rerunning onCreate
			// from onUpgrade keeps the existing rules.
			try {
				db.execSQL(DB_CREATE_TABLE_DIALRULES);
			}catch(Exception e) {
			}
			try {
				db.execSQL(DB_CREATE_TABLE_FORMATTINGRULES);
			}catch(Exception e) {
			}
			// While mDB is still unset, the rules query inside throws and is caught, leaving the
			// rule list empty; the freshly created rules table is empty anyway.
			initFormatPhoneNumber();
			cacheTableOrgtitle(db, null);
			cacheTableNickname(db, null);
			cacheTableNote(db, null);
			cacheTablePhones(db, null);
			fillTableContacts(db, null);
			fillTableCalllog(db, null);
			clearCacheTables(db);
		}

		/**
		 * Drops only the three mirror tables, then rebuilds and refills them through onCreate.
		 * onCreate also sets bCreated, so open skips a second reload.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Utils.writeLog('e', false , TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDENTIFYNUMBER);
			onCreate(db);
		}
	}

	/**
	 * Returns one searchAlphabet group for a dial-pad button: the digit, its lowercase label
	 * characters with '*' turned into '|' and '#' into '^', and a closing '%'. A missing or empty
	 * preference falls back to the resource entry at cBtn-'2', so the array needs entries for 2
	 * through 9. A '#' is appended when absent, so labels abc on 2 give "2abc^%".
	 */
	private String getButtonLabelsString(char cBtn, SharedPreferences prefs, String[] sLanguageBtnsLbls) {
		String retval = prefs.getString("button_labels_" + String.valueOf(cBtn), sLanguageBtnsLbls[cBtn-'2']);
		if (retval.length() == 0) retval = sLanguageBtnsLbls[cBtn-'2'];
		if (retval.indexOf('#') < 0) retval += "#";
		return (String.valueOf(cBtn) + (retval.toLowerCase().replace('*', '|').replace('#', '^') + "%"));
	}

    /**
     * Builds searchAlphabet from a punctuation group, the digit 1, one group per button 2 to 9,
     * and then groups for '*', for '0' with '+', and for '#'. The loop takes each group's first
     * character as its key and writes that key for every character of the group, the closing '%'
     * included. Punctuation thus maps to a space, '+' to 0, and, with labels abc on 2, each of a,
     * b and c to 2.
     */
    public void setAlphabet() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String[] sLanguageBtnsLbls = mContext.getResources().getStringArray(R.array.buttons_labels);
        searchAlphabet = " !?,.^@$&()-_=;':\"/><\\{}[]%";
        searchAlphabet += "1%";
		for (char chB='2'; chB<='9'; chB++) searchAlphabet += getButtonLabelsString(chB, prefs, sLanguageBtnsLbls);
		searchAlphabet += "*%0+%#%";
		searchKeys = "";
		boolean bGetKey = true;
		char cKey = ' ';
		for (int i=0; i<searchAlphabet.length(); i++) {
			if (bGetKey) {
				cKey = searchAlphabet.charAt(i);
				bGetKey = false;
			} else {
				if (searchAlphabet.charAt(i) == '%') bGetKey = true;
			}
			searchKeys += cKey;
		}
		MakeAlphabetMap();
    }

	/**
	 * Sorts the distinct characters of searchAlphabet, cuts them into runs of consecutive codes
	 * and stores each character's key at its sorted position. searchAlphabet.indexOf finds the
	 * first occurrence, so a character listed in two groups gets the earlier group's key. Example:
	 * sorted ' ', '!', 'a', 'b', 'c' give runs ' '..'!' at offset 0 and 'a'..'c' at offset 2, and
	 * 'b' reads translatetableChars[1 + 2].
	 */
	private void MakeAlphabetMap() {
		int nAlphabet = searchAlphabet.length();
		StringBuffer sbAlphabet = new StringBuffer(nAlphabet);
		for (int i=0; i<nAlphabet; i++) {
			char ch=searchAlphabet.charAt(i);
			if (sbAlphabet.indexOf(String.valueOf(ch)) < 0) sbAlphabet.append(ch);
		}
		char[] alphabet = sbAlphabet.toString().toCharArray();
		// Sized by the full searchAlphabet length, which is at least the number of distinct
		// characters, so every sorted index fits.
		translatetableChars = new char[nAlphabet];
		Arrays.sort(alphabet);
		// alphabet[0] always exists because searchAlphabet starts with the fixed punctuation
		// group.
		char chS=alphabet[0], chE=chS;
		int iS=0;
		translatetableChars[0] = searchKeys.charAt(searchAlphabet.indexOf(chS));
		nAlphabet = alphabet.length;
		ArrayList<CharInterval> alIntervals = new ArrayList<CharInterval>();
		for (int i=1; i<nAlphabet; i++) {
			char ch = alphabet[i];
			if (ch != chE+1) {
				CharInterval ci = new CharInterval();
				ci.offs = iS;
				ci.first = chS;
				ci.last = chE;
				alIntervals.add(ci);
				chE = chS = ch;
				iS = i;
			} else {
				chE = ch;
			}
			translatetableChars[i] = searchKeys.charAt(searchAlphabet.indexOf(ch));
		}
		// The last open run is closed after the loop, because the loop only closes a run when a
		// gap follows it.
		CharInterval ci = new CharInterval();
		ci.offs = iS;
		ci.first = chS;
		ci.last = chE;
		alIntervals.add(ci);
		int nIntervals = alIntervals.size();
		translatetableIntervals = new CharInterval[nIntervals];
		alIntervals.toArray(translatetableIntervals);
		Arrays.sort(translatetableIntervals, new CharIntervalComparator());
	}

	/**
	 * Scans the runs in comparator order. A character outside every run, such as a letter missing
	 * from all button labels, becomes a space.
	 */
	private static char getTranslatedChar(char ch) {
		for (int cInterval=0, nInterval=translatetableIntervals.length; cInterval < nInterval; cInterval++) {
			CharInterval ci = translatetableIntervals[cInterval];
			if (ch >= ci.first && ch <= ci.last) {
				return translatetableChars[(ch - ci.first) + ci.offs];
			}
		}
		return ' ';
    }

    /**
     * Returns a space followed by one key per character, each lowercased first; null gives an
     * empty string. With labels abc on 2 and mno on 6, "Bob" becomes " 262". The leading space
     * lets '% q%' LIKE terms match at the start of the value.
     */
    public static String getKeyString(String str) {
        if (str == null) {
            return "";
        }
        char alpha;
        int nLen=str.length()+1;
        StringBuffer sRes=new StringBuffer(" "+str);
        for (int i=1; i<nLen; i++) {
			alpha = str.charAt(i-1);
			sRes.setCharAt(i, getTranslatedChar( Character.toLowerCase( alpha ) ) );
        }
        return sRes.toString();
    }
    
    /**
     * Empties the four per-contact maps after fillTableContacts has used them; the db argument is
     * not read.
     */
    private void clearCacheTables(SQLiteDatabase db) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "clearCacheTables - Start");
		}
		indexContactsOrgtitles.clear();
		indexContactsNicknames.clear();
		indexContactsNotes.clear();
		indexContactsPhones.clear();
		if (bDebugBuild) {
			Utils.writeLog('w', bDebugBuild , true, TAG, "clearCacheTables - End");
			Utils.LogOperationTime(TAG, "clearCacheTables", startOperationTime, bDebugBuild , true);
		}
    }
    
    /**
     * Maps a contact ID to its organization entry. When a contact has several organization rows,
     * the last one read wins.
     */
    HashMap<Long, ClassContactOrgtitleInfo> indexContactsOrgtitles = new HashMap<Long, ClassContactOrgtitleInfo>();
    
    /**
     * sContactsIDsFilter is a fragment such as " IN (4,9)" appended directly after the contact ID
     * column; null loads every contact. The stored title is "Company, Title", either part alone
     * when the other is empty, or an empty string when both are empty.
     */
    private void cacheTableOrgtitle(SQLiteDatabase db, String sContactsIDsFilter) {
		long startOperationTime=0;
		final String emptyOrg = String.valueOf('\uFFFF');
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableOrgtitle - Start");
		}
		indexContactsOrgtitles.clear();
		final String orgWhere = ContactsContract.Data.MIMETYPE + " = ?"+(sContactsIDsFilter==null?"":" AND "+ContactsContract.CommonDataKinds.Organization.CONTACT_ID+sContactsIDsFilter);
        final String[] orgWhereParams = new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor orgCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
        		new String[] {
                ContactsContract.CommonDataKinds.Organization.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE },
                orgWhere,
                orgWhereParams,
                null);
        if (orgCur.moveToFirst()) {
            do {
                long contactId = orgCur.getLong(0);
                String orgName = orgCur.getString(1);
                String title = orgCur.getString(2);
                if (orgName == null) orgName = "";
                if (title == null) title = "";
                String retval;
                int nOrgName = orgName.length();
                if (nOrgName > 0) {
                	if (title.length() > 0) retval = orgName + ", " + title;
                	else retval = orgName;
                } else {
                	retval = title;
                }
                // The company field gets U+FFFF when the company is empty, matching the value
                // fillTableContacts binds for contacts with no organization.
                indexContactsOrgtitles.put(contactId, new ClassContactOrgtitleInfo(nOrgName > 0 ? orgName : emptyOrg, retval));
            } while (orgCur.moveToNext());
        }
        if (orgCur != null) orgCur.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableOrgtitle - End");
        	Utils.LogOperationTime(TAG, "cacheTableOrgtitle", startOperationTime, bDebugBuild , true);
		}
    }
    
    HashMap<Long, ClassContactNicknameInfo> indexContactsNicknames = new HashMap<Long, ClassContactNicknameInfo>();

    /**
     * Fills indexContactsNicknames for all contacts or for the filtered IDs. NULL nicknames are
     * skipped, and the last row per contact wins.
     */
    private void cacheTableNickname(SQLiteDatabase db, String sContactsIDsFilter) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableNickname - Start");
		}
		indexContactsNicknames.clear();
		final String orgWhere = ContactsContract.Data.MIMETYPE + " = ?"+(sContactsIDsFilter==null?"":" AND "+ContactsContract.CommonDataKinds.Nickname.CONTACT_ID+sContactsIDsFilter);
        final String[] orgWhereParams = new String[]{ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};
        Cursor dataCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
        		new String[] {
                ContactsContract.CommonDataKinds.Nickname.CONTACT_ID,
                ContactsContract.CommonDataKinds.Nickname.NAME },
                orgWhere,
                orgWhereParams,
                null);
        if (dataCur.moveToFirst()) {
            do {
                long contactId = dataCur.getLong(0);
                String dataValue = dataCur.getString(1);
                if (dataValue != null) indexContactsNicknames.put(contactId, new ClassContactNicknameInfo(dataValue));
            } while (dataCur.moveToNext());
        }
        if (dataCur != null) dataCur.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableNickname - End");
        	Utils.LogOperationTime(TAG, "cacheTableNickname", startOperationTime, bDebugBuild , true);
		}
    }
    
    HashMap<Long, ClassContactNoteInfo> indexContactsNotes = new HashMap<Long, ClassContactNoteInfo>();

    /**
     * Fills indexContactsNotes the same way: NULL notes are skipped, and the last row per contact
     * wins.
     */
    private void cacheTableNote(SQLiteDatabase db, String sContactsIDsFilter) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableNote - Start");
		}
		indexContactsNotes.clear();
		final String orgWhere = ContactsContract.Data.MIMETYPE + " = ?"+(sContactsIDsFilter==null?"":" AND "+ContactsContract.CommonDataKinds.Note.CONTACT_ID+sContactsIDsFilter);
        final String[] orgWhereParams = new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
        Cursor dataCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
        		new String[] {
                ContactsContract.CommonDataKinds.Note.CONTACT_ID,
                ContactsContract.CommonDataKinds.Note.NOTE },
                orgWhere,
                orgWhereParams,
                null);
        if (dataCur.moveToFirst()) {
            do {
                long contactId = dataCur.getLong(0);
                String dataValue = dataCur.getString(1);
                if (dataValue != null) indexContactsNotes.put(contactId, new ClassContactNoteInfo(dataValue));
            } while (dataCur.moveToNext());
        }
        if (dataCur != null) dataCur.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTableNote - End");
        	Utils.LogOperationTime(TAG, "cacheTableNote", startOperationTime, bDebugBuild , true);
		}
    }
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Formatting rules in descending priority, filled only by initFormatPhoneNumber.
     */
    private ArrayList<ClassFormattingRule> alListFormattingRules = new ArrayList<ClassFormattingRule>();
	/**
	 * Reloads the rule list. If the query throws, for example while mDB is unset, the list stays
	 * empty and mode 3 then leaves numbers unchanged.
	 */
	private void initFormatPhoneNumber() {
		alListFormattingRules.clear();
		Cursor cursor = null;
		try{
			cursor = getFormattingRulesCursor();
		}catch(Exception e) {
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					alListFormattingRules.add(new ClassFormattingRule(
						cursor.getLong(0),
						cursor.getInt(1),
						cursor.getString(2),
						cursor.getString(3)
					));
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) cursor.close();
	}
    /**
     * Mode 0 returns the input as it is; an empty string stays empty, and numbers starting with
     * '*' are never reformatted. Mode 3 unformats the number and returns the first matching rule's
     * result, or the original input when no rule matches. Modes 1 and 2 parse with
     * myApplication.sProgramLocale as the default region and rewrite only numbers libphonenumber
     * deems valid. A parse error or any other mode value returns the input.
     */
    public String formatPhoneNumber(String number) {
		if (iFormatNumberRulesType!=0) {
			if (number.length() == 0) {
				number = "";
			} else if (number.charAt(0) != '*') {
				if (iFormatNumberRulesType == 3) {
					String _number = StringUtils.GetUnformattedPhoneNumberWithPlus(number);
					for(int iRuleIdx=0;iRuleIdx<alListFormattingRules.size();iRuleIdx++) {
						ClassFormattingRule cdrRule = alListFormattingRules.get(iRuleIdx);
						if (cdrRule.checkRule(_number)) {
							number = cdrRule.formatNumber(_number);
							break;
						}
					}
				} else {
					try {
						Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, myApplication.sProgramLocale);
						if (phoneUtil.isValidNumber(numberProto)) {
							if (iFormatNumberRulesType==1) number = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
							else if (iFormatNumberRulesType==2) number = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
						}
					} catch (NumberParseException e) {}
				}
			}
		}
		return number;
    }
    
    /**
     * Maps a contact ID to its aggregated phone info, built by cacheTablePhones and read by
     * fillTableContacts.
     */
    HashMap<Long, ClassContactPhonesInfo> indexContactsPhones = new HashMap<Long, ClassContactPhonesInfo>();

    /**
     * Reads phone rows sorted by contact ID, super-primary first, and walks them once. The first
     * row of each contact becomes its main number, later rows are appended to the all-numbers
     * strings, and a change of contact ID stores the finished entry. Every row is also written to
     * the identify table in one transaction. Formatted numbers A (label L1) and B (label L2) give
     * main "A L1", all "A L1" and "B L2" joined by a newline, and their keys joined by a space.
     */
    public void cacheTablePhones(SQLiteDatabase db, String sContactsIDsFilter) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTablePhones - Start");
		}
    	indexContactsPhones.clear();
		String strWhere;
		// Without an ID filter the account exclusions apply. With one, only those contacts are
		// read and the exclusions are not added.
		if (sContactsIDsFilter==null) {
			strWhere = "";
	    	Iterator e = accounts_to_show_list.iterator();
	    	while (e.hasNext()) {
	    		String sAccRec = (String)(e.next()); 
		    	if (strWhere.length()>0) strWhere+=" AND ";
		    	strWhere+="NOT (account_name='"+sAccRec.substring( 0, sAccRec.indexOf( '\n' ) )+"' AND account_type='"+sAccRec.substring( sAccRec.indexOf( '\n' ) + 1 )+"') ";
	    	}
		    if (strWhere.length()==0) strWhere = null;
		} else {
			strWhere = ContactsContract.CommonDataKinds.Phone.CONTACT_ID+sContactsIDsFilter;
		}
    	Cursor phonesCursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
    			new String[] {
    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    			ContactsContract.CommonDataKinds.Phone.NUMBER,
    			ContactsContract.CommonDataKinds.Phone.TYPE,
    			ContactsContract.CommonDataKinds.Phone.LABEL },
    			strWhere,
    			null,
    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID+", "+ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+" DESC");
    	// An empty result writes no identify rows and caches nothing.
    	if (phonesCursor.moveToFirst()) {
    		int nRrows = phonesCursor.getCount();
    		if (nRrows > 0) {
    		    String sql = "INSERT OR REPLACE INTO "+TABLE_IDENTIFYNUMBER+" ("+
    		    		IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+","+
    		    		IDENTIFYNUMBER_COLUMN_CONTACTID+","+
    		    		IDENTIFYNUMBER_COLUMN_PHONENUMBER+") VALUES (?, ?, ?)";
    		    db.beginTransaction();
    		    SQLiteStatement stmt = db.compileStatement(sql);
    		    try {
        			// The first row is handled before the loop, so the loop can compare each
        			// following row's contact ID with the current one.
        			long contactId = phonesCursor.getLong(0);
        			String strPhoneNumber = formatPhoneNumber(phonesCursor.getString(1));
        	        String strKeyPhoneNumber = StringUtils.GetUnformattedPhoneNumber(strPhoneNumber);
        			String strIdentifyPhoneKey = StringUtils.GetPhoneNumberIdentifyContactKey(strPhoneNumber, iCallerIDDigitsNumber);
        			String strPhoneLabel = "";
                    if (!phonesCursor.isNull(2)) strPhoneLabel = (String)(ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), phonesCursor.getInt(2), phonesCursor.getString(3)));
        			String strAllPhoneKeyNumbers = StringUtils.GetUnformattedPhoneNumber(strPhoneNumber);
        			strPhoneNumber += " "+strPhoneLabel;
        			String strAllPhoneNumbers = strPhoneNumber;
        			stmt.bindString(1, strIdentifyPhoneKey);
        			stmt.bindLong(2, contactId);
        			stmt.bindString(3, strAllPhoneNumbers);
        			stmt.execute();
        			stmt.clearBindings();
        			// A single row means a single contact, which is stored at once.
        			if (nRrows==1) {
        				indexContactsPhones.put(contactId, new ClassContactPhonesInfo(strPhoneNumber, strKeyPhoneNumber, strAllPhoneNumbers, strAllPhoneKeyNumbers));
        			} else {
            			while (phonesCursor.moveToNext()) {
            				// A new contact ID stores the previous contact's entry and starts
            				// fresh strings from this row, which becomes the new contact's main
            				// number.
            				if (contactId != phonesCursor.getLong(0)) {
                				indexContactsPhones.put(contactId, new ClassContactPhonesInfo(strPhoneNumber, strKeyPhoneNumber, strAllPhoneNumbers, strAllPhoneKeyNumbers));
            					contactId = phonesCursor.getLong(0);
            		    		    strPhoneNumber = formatPhoneNumber(phonesCursor.getString(1));
            	    	            strKeyPhoneNumber = StringUtils.GetUnformattedPhoneNumber(strPhoneNumber);
            	    	            String strIdentifyPhoneKey1 = StringUtils.GetPhoneNumberIdentifyContactKey(strPhoneNumber, iCallerIDDigitsNumber);
            					    String strPhoneLabel1 = "";
                	                if (!phonesCursor.isNull(2)) strPhoneLabel1 = (String)(ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), phonesCursor.getInt(2), phonesCursor.getString(3)));
            					    strAllPhoneKeyNumbers = StringUtils.GetUnformattedPhoneNumber(strPhoneNumber);
            		    		    strPhoneNumber += " "+strPhoneLabel1;
            		    		    strAllPhoneNumbers = strPhoneNumber;
            	    	    		stmt.bindString(1, strIdentifyPhoneKey1);
            	    	    		stmt.bindLong(2, contactId);
            	    	    		stmt.bindString(3, strAllPhoneNumbers);
            	    	    		stmt.execute();
            	    	    		stmt.clearBindings();
            				} else {
            					// Same contact: this number with its label is appended to the
            					// newline list and its key to the space list, while the main
            					// number stays the first row's.
            					String slabel = "";
        	    	    	    String snumber = formatPhoneNumber(phonesCursor.getString(1));
        	    	    	    String sidentifynumber = StringUtils.GetPhoneNumberIdentifyContactKey(snumber, iCallerIDDigitsNumber);
                                if (!phonesCursor.isNull(2)) slabel = (String)(ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), phonesCursor.getInt(2), phonesCursor.getString(3)));
        	    	    	    strAllPhoneKeyNumbers += " "+StringUtils.GetUnformattedPhoneNumber(snumber);
        	    	    	    snumber += " "+slabel;
        	    	    	    strAllPhoneNumbers += "\n"+snumber;
        	    	    		stmt.bindString(1, sidentifynumber);
        	    	    		stmt.bindLong(2, contactId);
        	    	    		stmt.bindString(3, snumber);
        	    	    		stmt.execute();
        	    	    		stmt.clearBindings();
            				}
            			}
        				// Stores the last contact, which no change of ID follows.
        				indexContactsPhones.put(contactId, new ClassContactPhonesInfo(strPhoneNumber, strKeyPhoneNumber, strAllPhoneNumbers, strAllPhoneKeyNumbers));
    	    		}
    		    	// Reached only when every insert succeeded; otherwise endTransaction in
    		    	// finally rolls the identify rows back.
    		    	db.setTransactionSuccessful();
    		    } finally {
    		    	db.endTransaction();
    		    }
    		}
    	}
        if (phonesCursor != null) phonesCursor.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "cacheTablePhones - End");
        	Utils.LogOperationTime(TAG, "cacheTablePhones", startOperationTime, bDebugBuild , true);
		}
    }

    /**
     * Merges provider contacts with the four caches into contact rows. A null filter reads every
     * named contact outside the excluded accounts with plain INSERT, so the table must already be
     * empty, as in onCreate and ReloadAllData. A filter reads only those IDs and uses INSERT OR
     * REPLACE to overwrite existing rows. Bindings are cleared after each execute, so columns
     * without data stay NULL.
     */
    private void fillTableContacts(SQLiteDatabase db, String sContactsIDsFilter) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "fillTableContacts - Start");
		}
		final String emptyOrg = String.valueOf('\uFFFF');
		// Column 1 is the alternative display name when bLastNameFirst is set, and every
		// name-derived column follows that choice.
		String[] PEOPLE_CONTACTS_PROJECTION = new String[] {
			ContactsContract.Contacts._ID,							// 0
			bLastNameFirst ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Contacts.DISPLAY_NAME,	// 1
			ContactsContract.Contacts.HAS_PHONE_NUMBER,				// 2
			ContactsContract.Contacts.PHOTO_ID,						// 3
			ContactsContract.Contacts.TIMES_CONTACTED,				// 4
			ContactsContract.Contacts.LAST_TIME_CONTACTED,			// 5
			ContactsContract.Contacts.STARRED };					// 6
		String strWhere = "";
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL";
		boolean bInsertOrReplace=false;
		if (sContactsIDsFilter==null) {
	    	Iterator e = accounts_to_show_list.iterator();
	    	while (e.hasNext()) {
	    		String sAccRec = (String)(e.next()); 
		    	if (strWhere.length()>0) strWhere+=" AND ";
		    	strWhere += "NOT (account_name='"+sAccRec.substring( 0, sAccRec.indexOf( '\n' ) )+"' AND account_type='"+sAccRec.substring( sAccRec.indexOf( '\n' ) + 1 )+"') ";
	    	}
		    if (strWhere.length()>0) {
		    	// Keeps contacts that have at least one raw contact outside the excluded accounts,
		    	// using a subquery on view_raw_contacts.
		    	selection += " AND "+ContactsContract.Contacts._ID+" IN (SELECT DISTINCT "+ContactsContract.RawContacts.CONTACT_ID+" FROM view_raw_contacts WHERE "+strWhere+")";
		    }
		} else {
			bInsertOrReplace = true;
			selection += " AND "+ContactsContract.Contacts._ID+sContactsIDsFilter;
		}
		Cursor dataCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				PEOPLE_CONTACTS_PROJECTION,
				selection,
				null,
				null);
		if (dataCursor != null) {
			if (dataCursor.moveToFirst()) {
				int nRrows = dataCursor.getCount();
				if (nRrows > 0) {
					String sql = "INSERT "+(bInsertOrReplace?"OR REPLACE ":"")+"INTO "+TABLE_CONTACTS+" ("+
							CONTACTS_COLUMN_ID+","+
							CONTACTS_COLUMN_DISPLAYNAME+","+
							CONTACTS_COLUMN_KEYDISPLAYNAME+","+
							CONTACTS_COLUMN_LOWERDISPLAYNAME+","+
    	    	    		CONTACTS_COLUMN_NAME+","+
    	    	    		CONTACTS_COLUMN_KEYNAME+","+
    	    	    		CONTACTS_COLUMN_LOWERNAME+","+
    	    	    		CONTACTS_COLUMN_NICKNAME+","+
    	    	    		CONTACTS_COLUMN_KEYNICKNAME+","+
    	    	    		CONTACTS_COLUMN_LOWERNICKNAME+","+
    	    	    		CONTACTS_COLUMN_PHONENUMBER+","+
    	    	    		CONTACTS_COLUMN_KEYPHONENUMBER+","+
							CONTACTS_COLUMN_ALLPHONENUMBERS+","+
							CONTACTS_COLUMN_KEYALLPHONENUMBERS+","+
							CONTACTS_COLUMN_PHOTOID+","+
							CONTACTS_COLUMN_ORGTITLE+","+
							CONTACTS_COLUMN_KEYORGTITLE+","+
							CONTACTS_COLUMN_LOWERORGTITLE+","+
							CONTACTS_COLUMN_HAS_PHONE_NUMBER+","+
                    		CONTACTS_COLUMN_TIMES_CONTACTED+","+
                    		CONTACTS_COLUMN_LAST_TIME_CONTACTED+","+
                    		CONTACTS_COLUMN_CONTACTED_SUMMARY+","+
                    		CONTACTS_COLUMN_STARRED+","+
                    		CONTACTS_COLUMN_COMPANYNAME+","+
                    		CONTACTS_COLUMN_NOTE+","+
                    		CONTACTS_COLUMN_KEYNOTE+","+
                    		CONTACTS_COLUMN_LOWERNOTE+
                    		")"+
							" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				    db.beginTransaction();
				    SQLiteStatement stmt = db.compileStatement(sql);
				    try {
					    do {
							// A NULL name in column 1 skips the contact entirely.
							if (!dataCursor.isNull(1)) {
			        			long contactId = dataCursor.getLong(0);
			    	    		stmt.bindLong(1, contactId);
			    	    		String strCONTACTS_COLUMN_NAME = dataCursor.getString(1);
			    	            String strCONTACTS_COLUMN_KEYNAME = getKeyString(strCONTACTS_COLUMN_NAME);
			    	            String strCONTACTS_COLUMN_LOWERNAME = strCONTACTS_COLUMN_NAME.toLowerCase();
			    	            stmt.bindString(5, strCONTACTS_COLUMN_NAME);
			    	            stmt.bindString(6, strCONTACTS_COLUMN_KEYNAME);
			    	            stmt.bindString(7, strCONTACTS_COLUMN_LOWERNAME);
			    	    		String phoneNumber=null, phoneKeyNumber=null, strCONTACTS_COLUMN_ALLPHONENUMBERS=null, strCONTACTS_COLUMN_KEYALLPHONENUMBERS=null;
			    	    	    // The phone cache is consulted only when the provider reports a
			    	    	    // number; otherwise the four phone columns stay NULL.
			    	    	    if (dataCursor.getInt(2) > 0) {
			    	    	    	ClassContactPhonesInfo ccpi = indexContactsPhones.get(contactId);
					    	    	if (ccpi != null) {
							    	    phoneNumber = ccpi.CONTACT_PHONE_NUMBER;
							    	    phoneKeyNumber = ccpi.KEY_CONTACT_PHONE_NUMBER;
							    	    strCONTACTS_COLUMN_ALLPHONENUMBERS = ccpi.ALL_CONTACT_PHONE_NUMBERS;
							    	    strCONTACTS_COLUMN_KEYALLPHONENUMBERS = ccpi.KEY_ALL_CONTACT_PHONE_NUMBERS;
					    	    	}
			    	    	    }
			    	    	    if (phoneNumber != null) {
				    	    		stmt.bindString(11, phoneNumber);
				    	    		stmt.bindString(12, phoneKeyNumber);
				    	    		stmt.bindString(13, strCONTACTS_COLUMN_ALLPHONENUMBERS);
				    	    		stmt.bindString(14, strCONTACTS_COLUMN_KEYALLPHONENUMBERS);
			    	    	    }
			    	    		stmt.bindLong(15, dataCursor.getLong(3)); // PHOTO_ID
			    	    		String strCONTACTS_COLUMN_ORGTITLE = null, strCONTACTS_COLUMN_KEYORGTITLE = null, strCONTACTS_COLUMN_LOWERORGTITLE = null, strCONTACTS_COLUMN_COMPANY_NAME = null;
			    	    	    if (indexContactsOrgtitles.containsKey(contactId)) {
			    	    	    	ClassContactOrgtitleInfo ccoi = indexContactsOrgtitles.get(contactId);
			    	    	    	strCONTACTS_COLUMN_ORGTITLE = ccoi.CONTACT_ORGTITLE;
			    	    	    	strCONTACTS_COLUMN_KEYORGTITLE = ccoi.KEY_CONTACT_ORGTITLE;
			    	    	    	strCONTACTS_COLUMN_LOWERORGTITLE = ccoi.CONTACT_ORGTITLE.toLowerCase();
			    	    	    	strCONTACTS_COLUMN_COMPANY_NAME = ccoi.CONTACT_COMPANY_NAME;
			    	    	    }
			    	    	    // Without an organization, only the company column is bound, to
			    	    	    // U+FFFF, so company sorting puts the contact last.
			    	    	    if (strCONTACTS_COLUMN_ORGTITLE != null) {
					    	    	stmt.bindString(16, strCONTACTS_COLUMN_ORGTITLE); // ORG_TITLE
					    	    	stmt.bindString(17, strCONTACTS_COLUMN_KEYORGTITLE); // KEY_ORG_TITLE
					    	    	stmt.bindString(18, strCONTACTS_COLUMN_LOWERORGTITLE); // LOWER_ORG_TITLE
					    	    	stmt.bindString(24, strCONTACTS_COLUMN_COMPANY_NAME); // COMPANY_NAME
			    	    	    } else {
					    	    	stmt.bindString(24, emptyOrg); // COMPANY_NAME
			    	    	    }
			    	    		String strCONTACTS_COLUMN_NICKNAME = null, strCONTACTS_COLUMN_KEYNICKNAME = null, strCONTACTS_COLUMN_LOWERNICKNAME = null;
			    	    	    if (indexContactsNicknames.containsKey(contactId)) {
			    	    	    	ClassContactNicknameInfo ccni = indexContactsNicknames.get(contactId);
			    	    	    	strCONTACTS_COLUMN_NICKNAME = ccni.CONTACT_NICKNAME;
			    	    	    	strCONTACTS_COLUMN_KEYNICKNAME = ccni.KEY_CONTACT_NICKNAME;
			    	    	    	strCONTACTS_COLUMN_LOWERNICKNAME = ccni.CONTACT_NICKNAME.toLowerCase();
			    	    	    }
			    	    	    if (strCONTACTS_COLUMN_NICKNAME != null) {
					    	    	stmt.bindString(8, strCONTACTS_COLUMN_NICKNAME); // NICKNAME
					    	    	stmt.bindString(9, strCONTACTS_COLUMN_KEYNICKNAME); // KEY_NICKNAME
					    	    	stmt.bindString(10, strCONTACTS_COLUMN_LOWERNICKNAME); // LOWER_NICKNAME
			    	    	    }
			    	    		String strCONTACTS_COLUMN_NOTE = null, strCONTACTS_COLUMN_KEYNOTE = null, strCONTACTS_COLUMN_LOWERNOTE = null;
			    	    	    if (indexContactsNotes.containsKey(contactId)) {
			    	    	    	ClassContactNoteInfo ccni = indexContactsNotes.get(contactId);
			    	    	    	strCONTACTS_COLUMN_NOTE = ccni.CONTACT_NOTE;
			    	    	    	strCONTACTS_COLUMN_KEYNOTE = ccni.KEY_CONTACT_NOTE;
			    	    	    	strCONTACTS_COLUMN_LOWERNOTE = ccni.CONTACT_NOTE.toLowerCase();
			    	    	    }
			    	    	    if (strCONTACTS_COLUMN_NOTE != null) {
					    	    	stmt.bindString(25, strCONTACTS_COLUMN_NOTE); // NOTE
					    	    	stmt.bindString(26, strCONTACTS_COLUMN_KEYNOTE); // KEY_NOTE
									stmt.bindString(27, strCONTACTS_COLUMN_LOWERNOTE); // NOTE lower
			    	    	    }
				        		// With use_nickname_as_name, the display columns hold the nickname
				        		// when one exists and the name otherwise; the name columns 5 to 7
				        		// always keep the name.
				        		if (use_nickname_as_name) {
				        			if (strCONTACTS_COLUMN_NICKNAME != null) {
							    		stmt.bindString(2, strCONTACTS_COLUMN_NICKNAME);
							    		stmt.bindString(3, strCONTACTS_COLUMN_KEYNICKNAME);
							    		stmt.bindString(4, strCONTACTS_COLUMN_LOWERNICKNAME);
				        			} else {
							    		stmt.bindString(2, strCONTACTS_COLUMN_NAME);
							    		stmt.bindString(3, strCONTACTS_COLUMN_KEYNAME);
    	    	    		    			stmt.bindString(4, strCONTACTS_COLUMN_LOWERNAME);
				        			}
				        		} else {
						    		stmt.bindString(2, strCONTACTS_COLUMN_NAME);
						    		stmt.bindString(3, strCONTACTS_COLUMN_KEYNAME);
									stmt.bindString(4, strCONTACTS_COLUMN_LOWERNAME);
				        		}
		    	    		stmt.bindLong(19, dataCursor.getInt(2)); // HAS_PHONE_NUMBER
		    	    		Integer longCONTACTS_COLUMN_TIMES_CONTACTED = dataCursor.getInt(4); // TIMES_CONTACTED
		    	    		stmt.bindLong(20, longCONTACTS_COLUMN_TIMES_CONTACTED);
		    	    		stmt.bindLong(23, dataCursor.getInt(6)); // STARRED
		    	    		// getLong yields a primitive, so the boxed date is never null. The
		    	    		// summary is built only when the contact was contacted at least once,
		    	    		// for example "<formatted date> [4]" after four contacts.
		    	    		Long date = dataCursor.getLong(5); // LAST_TIME_CONTACTED
		    	    		String contactedsummary = null;
		    	    		if ((date != null) && (longCONTACTS_COLUMN_TIMES_CONTACTED != null) && (longCONTACTS_COLUMN_TIMES_CONTACTED.intValue() > 0)) {
		    	    			// The hour correction is added only inside this branch, so a
		    	    			// contact with zero contacts keeps the raw timestamp in
		    	    			// last_time_contacted.
		    	    			if (history_correct_time_hours != 0) date += history_correct_time_hours * 60 * 60 * 1000;
		        				int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
		    	    			contactedsummary = DateUtils.formatDateTime(mContext, date, flags) + " [" + longCONTACTS_COLUMN_TIMES_CONTACTED + "]";
		    	    		}
		    	    		stmt.bindLong(21, date);
		    	    		if (contactedsummary == null) {
			    	    		stmt.bindNull(22);
		    	    		} else {
			    	    		stmt.bindString(22, contactedsummary);
		    	    		}
		    	    		stmt.execute();
		    	    		stmt.clearBindings();
		        		}
				    } while (dataCursor.moveToNext());
			    	db.setTransactionSuccessful();
				    } finally {
				    	db.endTransaction();
				    }
				}
			}
		}
		if (dataCursor != null) dataCursor.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "fillTableContacts - End");
        	Utils.LogOperationTime(TAG, "fillTableContacts", startOperationTime, bDebugBuild , true);
		}
    }
    
    /**
     * Returns max(_id) of the local call log. The value is -1 only when the query yields no row,
     * which updateTableCalllog treats as nothing imported yet.
     */
    private long getTableCalllogMaxID() {
		long retval = -1;
		Cursor cursor = mDB.rawQuery("SELECT max("+CALLLOG_COLUMN_ID+") FROM "+TABLE_CALLLOG, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				retval = cursor.getLong(0);
			}
		}
		if (cursor != null) cursor.close();
    	return retval;
    }
    
    ContentResolver mContentResolver;
    /**
     * Set by the call-state listener on ringing or off-hook and cleared by the call-log observer.
     * While it is set, raw-contacts changes do not trigger updateTableContacts.
     */
    public boolean bOnPhoneCallEvent = false;
    /**
     * Created once in the constructor and unregistered in close.
     */
    private static ContactAccessorPhoneStateListener contactaccessorPhoneStateListener = null;
    private   static ContactAccessorRawContactsContentObserver contactaccessorRawContactsContentObserver = null;
    private   static ContactAccessorCallogContentObserver contactaccessorCallogContentObserver = null;
    
    /**
     * Imports calls whose provider _id is above the local maximum, or only calls marked new when
     * the local query returns no row. fillTableCalllog returns the quoted identify keys it wrote,
     * and their contact IDs are looked up in the identify table. Those contacts then get times
     * contacted, last contact time and summary refreshed from the provider in one transaction. A
     * reload broadcast is sent in every case.
     */
    public void updateTableCalllog() {
		long startOperationTime = 0;
		if (bDebugBuild) {
			startOperationTime = System.currentTimeMillis();
			Utils.writeLog('w', bDebugBuild, true, TAG, "updateTableCalllog - Start");
		}
		String scalllogcallsfilter;
		long lastcalllogcallsid = getTableCalllogMaxID();
		if (lastcalllogcallsid >= 0) {
			scalllogcallsfilter = CALLLOG_COLUMN_ID+">"+String.valueOf( lastcalllogcallsid );
		} else {
			scalllogcallsfilter = CallLog.Calls.NEW+"=1";
		}
        String sIdentifyNumbers = fillTableCalllog(mDB, scalllogcallsfilter);
        if (sIdentifyNumbers != null) {
        	// updating changed contacts
    		StringBuffer sbContactsChangedIDs = new StringBuffer(CONTACTS_COLUMN_ID+" IN (");
    		boolean bExists = false;
    		// sIdentifyNumbers is already quoted and comma-joined, so it drops straight into the
    		// IN list.
    		Cursor cursor = mDB.rawQuery("SELECT DISTINCT "+IDENTIFYNUMBER_COLUMN_CONTACTID+" FROM "+TABLE_IDENTIFYNUMBER+" WHERE "+IDENTIFYNUMBER_COLUMN_IDENTIFYNUMBER+" IN ("+sIdentifyNumbers+")", null);
    		if (cursor != null) {
    			if (cursor.moveToFirst()) {
    				do {
    					if (bExists) sbContactsChangedIDs.append(',');
    					sbContactsChangedIDs.append(cursor.getString(0));
    					bExists = true;
    				} while (cursor.moveToNext());
    			}
    		}
    		if (cursor != null) cursor.close();
    		sbContactsChangedIDs.append(')');
    		if (bExists) {
    			// updating contacted summary of changed contacts
            	Cursor dataCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { CONTACTS_COLUMN_ID, CONTACTS_COLUMN_TIMES_CONTACTED, CONTACTS_COLUMN_LAST_TIME_CONTACTED }, sbContactsChangedIDs.toString(), null, null);
        		// The selection is the _id IN (…) list built above, evaluated by the contacts
        		// provider, whose column names the local constants share.
        		if (dataCursor != null) {
        			if (dataCursor.moveToFirst()) {
        				if (dataCursor.getCount() > 0) {
    	        		    String sql = "UPDATE "+TABLE_CONTACTS+" SET "+CONTACTS_COLUMN_TIMES_CONTACTED+"=?,"+CONTACTS_COLUMN_LAST_TIME_CONTACTED+"=?,"+CONTACTS_COLUMN_CONTACTED_SUMMARY+"=? WHERE "+CONTACTS_COLUMN_ID+"=?";
    	        		    mDB.beginTransaction();
    	        		    SQLiteStatement stmt = mDB.compileStatement(sql);
    	        		    try {
    	        		        do {
    			        			long contactId = dataCursor.getLong(0);
    			    	    		stmt.bindLong(4, contactId);
    	    		    		    	Integer longCONTACTS_COLUMN_TIMES_CONTACTED = dataCursor.getInt(1); // TIMES_CONTACTED
    	    		    		    	stmt.bindLong(1, longCONTACTS_COLUMN_TIMES_CONTACTED);
    	    		    	    		Long date = dataCursor.getLong(2); // LAST_TIME_CONTACTED
    		    	    	    		String contactedsummary = null;
    	    		    	    		if ((date != null) && (longCONTACTS_COLUMN_TIMES_CONTACTED != null) && (longCONTACTS_COLUMN_TIMES_CONTACTED.intValue() > 0)) {
    	    		    	    			// Same hour correction and summary format as
    	    		    	    			// fillTableContacts, so an incremental update writes
    	    		    	    			// the same values as a full load.
    	    		    	    			if (history_correct_time_hours != 0) date += history_correct_time_hours * 60 * 60 * 1000;
    	    		        				int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
    	    		    	    			contactedsummary = DateUtils.formatDateTime(mContext, date, flags) + " [" + longCONTACTS_COLUMN_TIMES_CONTACTED + "]";
    	    		    	    		}
    	    		    	    		stmt.bindLong(2, date);
    	    		    	    		if (contactedsummary == null) {
    	    			    	    		stmt.bindNull(3);
    	    		    	    		} else {
    	    			    	    		stmt.bindString(3, contactedsummary);
    	    		    	    		}
    	    		    	    		stmt.execute();
    	    		    	    		stmt.clearBindings();
    	    			    	} while (dataCursor.moveToNext());
    		    		    	mDB.setTransactionSuccessful();
    	        		    } finally {
    	        		    	mDB.endTransaction();
    	        		    }
        				}
        			}
        		}
        		if (dataCursor != null) dataCursor.close();
    		}
        }
		SendRealoadListMessage();
		if (bDebugBuild) {
			Utils.writeLog('w', bDebugBuild, true, TAG, "updateTableCalllog - End");
			Utils.LogOperationTime(TAG, "updateTableCalllog", startOperationTime, bDebugBuild , true);
		}
    }
    
    /**
     * Applies contact changes in two passes. First, contacts with a raw contact flagged DIRTY,
     * outside the excluded accounts, get their caches rebuilt, their identify rows deleted and
     * rewritten, and their rows replaced. Second, every local contact whose ID is not among the
     * provider's current contacts is deleted together with its identify rows.
     */
    private void updateTableContacts(SQLiteDatabase db) {
		long startOperationTime = 0;
		if (bDebugBuild){
			startOperationTime = System.currentTimeMillis();
			Utils.writeLog('w', bDebugBuild, true, TAG, "updateTableContacts - Start");
		}
		String strWhere = "";
    	Iterator e = accounts_to_show_list.iterator();
    	while (e.hasNext()) {
    		String sAccRec = (String)(e.next()); 
	    	if (strWhere.length() > 0) strWhere += " AND ";
	    	strWhere += "NOT (account_name='"+sAccRec.substring( 0, sAccRec.indexOf( '\n' ) )+"' AND account_type='"+sAccRec.substring( sAccRec.indexOf( '\n' ) + 1 )+"') ";
    	}
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL";
		// selectionAll is limited by account and DELETED=0 only when some accounts are excluded;
		// otherwise it covers every named contact.
		String selectionAll = ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL";
		if (strWhere.length()>0) {
			selection += " AND "+ContactsContract.Contacts._ID+" IN (SELECT DISTINCT "+ContactsContract.RawContacts.CONTACT_ID+" FROM view_raw_contacts WHERE "+ContactsContract.RawContacts.DIRTY+"=1"+" AND "+strWhere+")";
			selectionAll += " AND "+ContactsContract.Contacts._ID+" IN (SELECT DISTINCT "+ContactsContract.RawContacts.CONTACT_ID+" FROM view_raw_contacts WHERE "+ContactsContract.RawContacts.DELETED+"=0"+" AND "+strWhere+")";
		} else {
			selection += " AND "+ContactsContract.Contacts._ID+" IN (SELECT DISTINCT "+ContactsContract.RawContacts.CONTACT_ID+" FROM view_raw_contacts WHERE "+ContactsContract.RawContacts.DIRTY+"=1)";
		}
		StringBuffer sbContactsChangedIDs = new StringBuffer(" IN (");
		boolean bExists = false;
		Cursor dataCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { CONTACTS_COLUMN_ID }, selection,	null, null);
		if (dataCursor != null) {
			if (dataCursor.moveToFirst()) {
				do {
					if (bExists) sbContactsChangedIDs.append(',');
					sbContactsChangedIDs.append(dataCursor.getString(0));
					bExists = true;
				} while (dataCursor.moveToNext());
			}
		}
		if (dataCursor != null) dataCursor.close();
		sbContactsChangedIDs.append(')');
		if (bExists) {
			Utils.writeLog('w', bDebugBuild , true, TAG, "Change contacts ID "+sbContactsChangedIDs.toString());
			String sContactsChangedIDs = sbContactsChangedIDs.toString();
			cacheTableOrgtitle(db, sContactsChangedIDs);
			cacheTableNickname(db, sContactsChangedIDs);
			cacheTableNote(db, sContactsChangedIDs);
			// Old identify rows are deleted first, so numbers removed from a changed contact stop
			// resolving to it before cacheTablePhones writes the current ones.
			db.execSQL("delete from "+TABLE_IDENTIFYNUMBER+" where "+IDENTIFYNUMBER_COLUMN_CONTACTID+sContactsChangedIDs.toString());
			cacheTablePhones(db, sContactsChangedIDs);
			fillTableContacts(db, sContactsChangedIDs);
			clearCacheTables(db);
		}
    	dataCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { CONTACTS_COLUMN_ID }, selectionAll, null, null);
		StringBuffer sbContactsAllIDs = new StringBuffer(" NOT IN (");
		boolean bAddComma = false;
		if (dataCursor != null) {
			if (dataCursor.moveToFirst()) {
				do {
					if (bAddComma) sbContactsAllIDs.append(',');
					sbContactsAllIDs.append(dataCursor.getString(0));
					bAddComma = true;
				} while (dataCursor.moveToNext());
			}
		}
		if (dataCursor != null) dataCursor.close();
		sbContactsAllIDs.append(')');
		// If the provider returns no contacts at all, no delete runs, so an empty provider list
		// never clears the local table.
		if (bAddComma) {
			db.execSQL("delete from " + TABLE_CONTACTS + " where " + CONTACTS_COLUMN_ID + sbContactsAllIDs.toString());
			db.execSQL("delete from " + TABLE_IDENTIFYNUMBER + " where " + IDENTIFYNUMBER_COLUMN_CONTACTID + sbContactsAllIDs.toString());
			Utils.writeLog('i', bDebugBuild , true, TAG, sbContactsAllIDs.toString());
		}
		SendRealoadListMessage();
		if (bDebugBuild) {
			Utils.writeLog('w', bDebugBuild, true, TAG, "updateTableContacts - End");
			Utils.LogOperationTime(TAG, "updateTableContacts", startOperationTime, bDebugBuild , true);
		}
    }
    /**
     * Broadcasts a fixed reload action, with no extras, after every contacts or call-log update.
     */
    private void SendRealoadListMessage() {
		Intent i = new Intent();
    	i.setAction( "ru.lanlaren.acontactnextdonateedition.RELOADLIST" );
		mContext.sendBroadcast( i );
    }
    /**
     * Returns the distinct account names of a contact's raw contacts, each followed by a bar and
     * the whole list starting with one, such as |a|b|. Checking for |name| keeps one name from
     * matching inside another. No rows give "|", and a NULL account name is added as the text
     * null.
     */
    public String getContactAccounts(long _id) {
		String arrayAccounts = "|";
		Cursor cur = mContentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.ACCOUNT_NAME }, ContactsContract.RawContacts.CONTACT_ID+"="+String.valueOf(_id), null, null);
		if (cur.moveToFirst()) {
			do {
				String accountName = cur.getString(0);
				if (!arrayAccounts.contains("|"+accountName+"|")) arrayAccounts += accountName+"|";
			} while (cur.moveToNext());
		}
		if (cur != null) cur.close();
		return arrayAccounts;
    }
    /**
     * Reads mContext, which getInstance sets before calling it. Dual-SIM detection runs before
     * open, so CALL_LOG_PROJECTION exists when onCreate or a reload reads the call log. At that
     * point enable_dualsim_support still holds its static value, and setPreferences inside open
     * reruns detection if the stored preference differs. Observers and the call-state listener are
     * registered only after the initial sync.
     */
    public DBContacts() { 
    	setContentResolver(mContext.getContentResolver());
    	setDualSIMSettings();
    	open();
		contactaccessorRawContactsContentObserver = new ContactAccessorRawContactsContentObserver();
		contactaccessorCallogContentObserver = new ContactAccessorCallogContentObserver();
		contactaccessorPhoneStateListener = new ContactAccessorPhoneStateListener();
		((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(contactaccessorPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, contactaccessorCallogContentObserver);
        mContext.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactaccessorRawContactsContentObserver);
    }

	/**
	 * Returns the column chosen by setDualSIMSettings; when none is accepted, it holds the last
	 * name probed.
	 */
	public String getDualSIMColumnName(){
		return stringDualSIMColumnName;
	}

	/**
	 * Set whenever a column is accepted. fillTableCalllog then reads the column as text and maps
	 * it through mapDualSIMStringSIMIDs.
	 */
	boolean isDualSIMColumnString;
	public boolean isDualSIMColumnExists;
	String stringDualSIMColumnName;
	/**
	 * Projection for call-log reads; index 5 is the dual-SIM column only while
	 * isDualSIMColumnExists is true.
	 */
	String[] CALL_LOG_PROJECTION;
    /**
     * Probes candidate call-log columns in order, with a different order from API 21, and accepts
     * the first whose non-null values contain at least two distinct entries. If none qualifies,
     * the last existing column probed is used when it held exactly one distinct value. Every
     * distinct value met in an existing column goes into the persistent map, even if the column is
     * later rejected, and the map is saved when it grows.
     */
    private void setDualSIMSettings() {
		long startOperationTime=0;
		mapDualSIMStringSIMIDs = loadDualSIMStringsSIMIDsMap();
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "setDualSIMSettings - Start");
		}
		isDualSIMColumnString = false;
		String stringsDualSIMPossibleColumns[] = {"simid", "moduletype", "iccid", "subscription", "sim_id", "sim_index", "sub_id", "phone_type", "subscription_id"};
		if (Build.VERSION.SDK_INT >= 21){
			stringsDualSIMPossibleColumns = (new String[] {"iccid", "subscription_id", "simid", "moduletype", "subscription", "sim_id", "sim_index", "sub_id", "phone_type"});
		}
		String possibleDualSIMColumnName = "";
		int possibleDualSIMColumnCount = 0, currentDualSIMColumnCount = 0;
		isDualSIMColumnExists = false;
		if (enable_dualsim_support){
			for (int i=0; i < stringsDualSIMPossibleColumns.length; i++) {
				stringDualSIMColumnName = stringsDualSIMPossibleColumns[i];
				Cursor mCursor = null;
				try {
					// The LIMIT rides in the sort-order argument, so the probe reads at most one
					// row. A provider that rejects the column throws, and the exception counts as
					// the column being absent.
					mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, new String[] {stringDualSIMColumnName}, null, null, "date DESC LIMIT 1");
					if (mCursor.getColumnIndex(stringDualSIMColumnName) != -1) isDualSIMColumnExists = true;
				} catch (Exception e) {
				} finally {
					if (mCursor != null) mCursor.close();
				}
				if (isDualSIMColumnExists) {
					isDualSIMColumnString = true;
					HashMap<String, Integer> mapTestDualSIMStringSIMIDs = new HashMap<String, Integer>();
					boolean bDualSIMStringValuesAdded = false;
					mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, new String[] {stringDualSIMColumnName}, stringDualSIMColumnName+" IS NOT NULL", null, stringDualSIMColumnName+" ASC");
					if (mCursor != null) {
						if (mCursor.moveToFirst()) {
							do {
								String s = mCursor.getString(0);
								if (!mapDualSIMStringSIMIDs.containsKey(s)) {
									Integer liid = new Integer(mapDualSIMStringSIMIDs.size());
									mapDualSIMStringSIMIDs.put(s, liid);
									bDualSIMStringValuesAdded = true;
								}
								if (!mapTestDualSIMStringSIMIDs.containsKey(s)) {
									Integer liid = new Integer(mapTestDualSIMStringSIMIDs.size());
									mapTestDualSIMStringSIMIDs.put(s, liid);
								}
							} while (mCursor.moveToNext());
							if (bDualSIMStringValuesAdded) saveDualSIMStringsSIMIDsMap(mapDualSIMStringSIMIDs);
						}
					}
					if (mCursor != null) mCursor.close();
					currentDualSIMColumnCount = mapTestDualSIMStringSIMIDs.size();
					if (currentDualSIMColumnCount>1) {
						if (bDebugBuild) Log.e(TAG, "Detect DualSIM Column Name: "+stringDualSIMColumnName+" (Count: "+String.valueOf(currentDualSIMColumnCount)+")");
						break;
					} else {
						possibleDualSIMColumnName = stringDualSIMColumnName;
						possibleDualSIMColumnCount = currentDualSIMColumnCount;
						isDualSIMColumnExists = false;
						if (bDebugBuild) Log.e(TAG, "Possible DualSIM Column Name: "+possibleDualSIMColumnName+" (Count: "+String.valueOf(possibleDualSIMColumnCount)+")");
					}
				}
			}
			// Fallback to a column that exists but shows only one SIM value.
			if ((!isDualSIMColumnExists) && (possibleDualSIMColumnCount>0)) {
				isDualSIMColumnExists = true;
				stringDualSIMColumnName = possibleDualSIMColumnName;
				if (bDebugBuild) Log.e(TAG, "Detect DualSIM Column Name: "+stringDualSIMColumnName+" (Count: "+String.valueOf(currentDualSIMColumnCount)+")");
			}
		}
		if (isDualSIMColumnExists) {
			CALL_LOG_PROJECTION = new String[] {
				CallLog.Calls._ID,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.DATE,
				CallLog.Calls.DURATION,
				stringDualSIMColumnName };
		} else {
			CALL_LOG_PROJECTION = new String[] {
				CallLog.Calls._ID,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.DATE,
				CallLog.Calls.DURATION };
		}
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "setDualSIMSettings - End");
        	Utils.LogOperationTime(TAG, "setDualSIMSettings", startOperationTime, bDebugBuild , true);
		}
    }
	/**
	 * Copies call-log rows into the local table. A null filter loads everything with plain INSERT
	 * and returns null. A filter uses INSERT OR REPLACE and returns the distinct identify keys
	 * written, each quoted and comma-joined for an IN list, or null if there are none. Rows with a
	 * NULL number, or one that is empty after formatting, are skipped.
	 */
	private String fillTableCalllog(SQLiteDatabase db, String sCallogFilter) {
		long startOperationTime=0;
		if (bDebugBuild){
        	startOperationTime = System.currentTimeMillis();
        	Utils.writeLog('w', bDebugBuild , true, TAG, "fillTableCalllog - Start");
		}
		HashSet<String> hsIdentifyNumbers = new HashSet<String>();
		boolean bInsertOrReplace = sCallogFilter != null;
        Time tm = new Time();
    	Cursor dataCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, sCallogFilter, null, null);
    	if (dataCursor!=null) {
    		if (dataCursor.moveToFirst()) {
    			int nRrows = dataCursor.getCount();
	    		if (nRrows > 0) {
			    	boolean bDualSIMStringValuesAdded = false;
			    	String sql = "INSERT "+(bInsertOrReplace?"OR REPLACE ":"")+"INTO "+TABLE_CALLLOG+" ("+
			    			CALLLOG_COLUMN_ID+","+
			    			CALLLOG_COLUMN_PHONENUMBER+","+
			    			CALLLOG_COLUMN_KEYPHONENUMBER+","+
			    			CALLLOG_COLUMN_IDENTIFYNUMBER+","+
			    			CALLLOG_COLUMN_TYPE+","+
			    			CALLLOG_COLUMN_DATETIME+","+
							CALLLOG_COLUMN_DATE+","+
			    			CALLLOG_COLUMN_TIME+","+
			    			CALLLOG_COLUMN_DURATION+","+
			    			CALLLOG_COLUMN_SIMID+")"+
			    			" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				    db.beginTransaction();
				    SQLiteStatement stmt = db.compileStatement(sql);
				    try {
					    do {
					    	if (!dataCursor.isNull(1)) {
			        			long callogId = dataCursor.getLong(0);
			    	    		stmt.bindLong(1, callogId);
			    		    	String strCALLLOG_COLUMN_PHONENUMBER = formatPhoneNumber(dataCursor.getString(1));
			    		    	if (!TextUtils.isEmpty(strCALLLOG_COLUMN_PHONENUMBER)) {
			    		            String strCALLLOG_COLUMN_KEYPHONENUMBER = StringUtils.GetUnformattedPhoneNumber(strCALLLOG_COLUMN_PHONENUMBER);
			    		            String strCALLLOG_COLUMN_IDENTIFYNUMBER = StringUtils.GetPhoneNumberIdentifyContactKey(strCALLLOG_COLUMN_PHONENUMBER, iCallerIDDigitsNumber);
			    		            if (bInsertOrReplace) hsIdentifyNumbers.add(strCALLLOG_COLUMN_IDENTIFYNUMBER);
			    		            stmt.bindString(2, strCALLLOG_COLUMN_PHONENUMBER);
			    		    		stmt.bindString(3, strCALLLOG_COLUMN_KEYPHONENUMBER);
			    		    		stmt.bindString(4, strCALLLOG_COLUMN_IDENTIFYNUMBER);
			    		    		stmt.bindLong(5, dataCursor.getInt(2)); // TYPE
			    		    		long date = dataCursor.getLong(3); // DATE
			    		    		if (history_correct_time_hours != 0) date += history_correct_time_hours*60*60*1000;
		    		    			stmt.bindLong(6, date);
			        				// FORMAT_SHOW_TIME alone gives just the clock time of the
			        				// call.
			        				int flags = DateUtils.FORMAT_SHOW_TIME;
			    		    		String strCALLLOG_COLUMN_TIME = DateUtils.formatDateTime(mContext, date, flags);
			    		    		stmt.bindString(8, strCALLLOG_COLUMN_TIME);
			    		    		long duration = dataCursor.getLong(4); // DURATION
			    		    		// Example: 125 s gives 2 minutes and 5 seconds, written 2:05;
			    		    		// 45 s gives 0:45.
			    		    		long minutes = 0;
			    		    		if (duration >= 60L) {
			    		    			minutes = duration / 60L;
			    		    			duration -= minutes * 60L;
			    		    		}
			    		    		long seconds = duration;
				                    String strCALLLOG_COLUMN_DURATION = String.format("%d:%02d", minutes, seconds);
			    		    		stmt.bindString(9, strCALLLOG_COLUMN_DURATION);
			    			        // Zeroing the time fields and normalizing gives local midnight
			    			        // of the call's day. Every call on that day therefore stores
			    			        // the same date value for grouping and day filters.
			    			        tm.set(date);
			        				  tm.hour = 0;
			        				  tm.minute = 0;
			        				  tm.second = 0;
			            			  tm.normalize(true);
			            			  long aligneddate = tm.toMillis(true);
			            			  stmt.bindLong(7, aligneddate);
			    		    		int iCALLLOG_COLUMN_SIMID = 0;
			    		    		if (isDualSIMColumnExists) {
				    		    		if (isDualSIMColumnString) {
					    		    		String s = dataCursor.getString(5); // DUALSIM
					    		    		// A NULL SIM value is mapped under the key -, so it
					    		    		// still receives a stable index.
					    		    		if (s == null) s = "-";
											Integer liid;
											if (mapDualSIMStringSIMIDs.containsKey(s)) {
												liid = mapDualSIMStringSIMIDs.get(s);
											} else {
												liid = new Integer(mapDualSIMStringSIMIDs.size());
												mapDualSIMStringSIMIDs.put(s, liid);
												bDualSIMStringValuesAdded = true;
											}
											// The stored index plus one: 1 is the first SIM value
											// ever seen, and 0 is left for logs without a dual-SIM
											// column.
											iCALLLOG_COLUMN_SIMID = liid.intValue() + 1;
				    		    		} else {
					    		    		iCALLLOG_COLUMN_SIMID = dataCursor.getInt(5) + 1;
				    		    		}
			    		    		}
			    		    		stmt.bindLong(10, iCALLLOG_COLUMN_SIMID);
			    		    		stmt.execute();
			    		    		stmt.clearBindings();
			    		    	}
					    	}
				    	} while (dataCursor.moveToNext());
					    db.setTransactionSuccessful();
				    } finally {
				    	db.endTransaction();
				    }
			    	// The map is saved after the transaction, and only when new SIM values
			    	// appeared.
			    	if (bDualSIMStringValuesAdded) saveDualSIMStringsSIMIDsMap(mapDualSIMStringSIMIDs);
	    		}
    		}
    	}
		if (dataCursor != null) dataCursor.close();
		if (bDebugBuild) {
        	Utils.writeLog('w', bDebugBuild , true, TAG, "fillTableCalllog - End");
        	Utils.LogOperationTime(TAG, "fillTableCalllog", startOperationTime, bDebugBuild , true);
		}
		if (!bInsertOrReplace) return null;
		StringBuffer sbIdentifyNumbers = new StringBuffer();
		Iterator<String> itr = hsIdentifyNumbers.iterator();
		while (itr.hasNext()) {
			if (sbIdentifyNumbers.length() > 0) sbIdentifyNumbers.append(',');
			sbIdentifyNumbers.append("'"+itr.next().toString()+"'");
		}
		return sbIdentifyNumbers.length() > 0 ? sbIdentifyNumbers.toString() : null;
	}

	/**
	 * Full rebuild. It empties the three mirror tables (the rule tables stay), reloads formatting
	 * rules before any number is formatted, fills the caches, then the contacts and the call log,
	 * and frees the caches. Contact keys and call identify keys are both recomputed here from the
	 * same rules and digit count, so they stay joinable after either setting changes.
	 */
	public void ReloadAllData() {
		mDB.delete(TABLE_CONTACTS, null, null);
		mDB.delete(TABLE_CALLLOG, null, null);
		mDB.delete(TABLE_IDENTIFYNUMBER, null, null);
		initFormatPhoneNumber();
		cacheTableOrgtitle(mDB, null);
		cacheTableNickname(mDB, null);
		cacheTableNote(mDB, null);
		cacheTablePhones(mDB, null);
		fillTableContacts(mDB, null);
		fillTableCalllog(mDB, null);
		clearCacheTables(mDB);
	}
}
