/*
 * Keeps one shared in-memory copy of the phone's contacts, favorites and call log, and turns it
 * into MatrixCursor lists filtered by a keypad-style search pattern, with section headers kept in
 * alListSections. getInstance creates the single instance; its constructor reads preferences,
 * chooses query columns, loads the persisted key caches and registers call-log, raw-contact and
 * call-state listeners. A full load runs getContactsOrganizationAndWork, LoadContactsList,
 * LoadFavoritesList and LoadHistoryList in that order, because each later step reads the id
 * arrays, lookup keys and phone index that an earlier step fills. Names and numbers become digit
 * keys through a table that setAlphabet builds from the button labels, and saveMaps stores the key
 * caches as JSON in SharedPreferences. Listener events cancel the pending task and queue a reload
 * on a single-thread executor, which then broadcasts a reload-list intent; cursor rebuilds
 * synchronize on the instance.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public final class ContactAccessor {

	/**
	 * One phone row of a contact, stored in alContactsIndex. alContact_Idx is the position of the
	 * owning contact in the list built by LoadContactsItems, and LoadCalllogItems uses it to fetch
	 * that contact from alContacts.
	 */
	static class ClassPhoneInfo
	{
		public int alContact_Idx;
		public String CONTACT_PHONE_NUMBER;
		public String CONTACT_PHONE_TYPE;
		public String CONTACT_PHONE_LABEL;
		
		public ClassPhoneInfo(int idx, String ph, String type, String lbl)
		{ 
			alContact_Idx = idx;
			CONTACT_PHONE_NUMBER = ph;
			CONTACT_PHONE_TYPE = type;
			CONTACT_PHONE_LABEL = lbl;
		}
	};
	
	/**
	 * Organization text of one contact and its search key. Both start as empty strings, so
	 * contacts without an organization row still give non-null values when read from
	 * mapCompanyTitle.
	 */
	static class ClassOrgAndTitle
	{
		public String COMPANY_TITLE = "";
		public String KeysCompanyTitle = "";
	};

	/**
	 * A run of consecutive character codes from first to last; a character ch inside the run
	 * translates to translatetableChars[ch - first + offs].
	 */
	class CharInterval 
	{
		public char first;
		public char last;
		public int offs;
	}

	/**
	 * Orders intervals for getTranslatedChar, which scans them in order. The result is the width
	 * of o2 minus the width of o1, so a..z (width 25) sorts before 0..9 (width 9). When only one
	 * interval starts with a letter and spans more than one character, that interval comes first
	 * whatever the widths.
	 */
	class CharIntervalComparator implements Comparator<CharInterval> {
		@Override
		public int compare(CharInterval o1, CharInterval o2) {
			if(Character.isLetter(o1.first) && Character.isLetter(o2.first))
				return o2.last-o1.last-o2.first+o1.first;
			else if(Character.isLetter(o1.first))
			{
				if(o1.first!=o1.last)
					return -1;
			}
			else if(Character.isLetter(o2.first))
			{
				if(o2.first!=o2.last)
					return 1;
			}
			return o2.last-o1.last-o2.first+o1.first;
		}
	}

	/**
	 * Contact id stored per lookup key in mapLookupkeys; LoadGroupItems uses it to turn
	 * group-member lookup keys into array indexes.
	 */
	static class LookupKeyInfo
	{
		public long CONTACT_ID;
		
		public LookupKeyInfo(long id)
		{ 
			CONTACT_ID = id;
		}
	};

	/**
	 * Chosen by setQueryStrings from the name-order preference; PEOPLE_SORT sorts by the same
	 * column.
	 */
	public static String CONTACT_DISPLAY_NAME_FIELD;
	public static String PEOPLE_SORT;
	/**
	 * Column order matters: LoadContactsItems reads by position, 0 name, 1 number, 2 type, 3
	 * label, 4 photo, 5 super-primary flag, 6 contact id, 7 times contacted, 8 and 9 account type
	 * and name.
	 */
	public static String[] PEOPLE_PHONE_PROJECTION;
	public static  String[] PEOPLE_CONTACTS_PROJECTION;
	/**
	 * Read by position in LoadCalllogItems; index 8, the SIM column, is present only when
	 * existsMTKColumnsInTable found one.
	 */
	public static String[] CALL_LOG_PROJECTION;
	/**
	 * Output columns of every result cursor; the numeric slots of arrayOfValuesCurrent in both
	 * MakeResult methods follow this order.
	 */
	public static String[] MATRIX_PROJECTION;
	
	/**
	 * Unfiltered cursors kept per view; ReloadListItems returns them when there is no filter and
	 * no forced rebuild.
	 */
	MatrixCursor matrixcursorContacts;
	MatrixCursor matrixcursorFavorites;
	MatrixCursor matrixcursorHistory;

	private static ContactAccessor mInstance = null;
	ContentResolver mContentResolver;	

	/**
	 * A single worker thread, so full reloads and history reloads never overlap; a newly submitted
	 * task waits behind the one that is running.
	 */
	ExecutorService executorserviceThreadPool = Executors.newSingleThreadExecutor();
	private static final String TAG = "ContactAccessor";
	/**
	 * searchAlphabet and searchKeys have equal length: the character of searchKeys at position i
	 * is the keypad key for the character of searchAlphabet at i.
	 */
	private static String searchAlphabet;
	private static String searchKeys;
	/**
	 * 0 selects word-prefix smart search, 1 word-start search, and any other value plain substring
	 * search, as the branches in the load and result methods show.
	 */
	public static int matchSearchType;
	public static boolean bLoadOrgAndTitle = false;
	/**
	 * setQueryStrings sets this to true; it selects how MakeResultCalllogCursor numbers the SIM
	 * column.
	 */
	public static boolean bUseNamesSIMInHistoryValue = false;
	/**
	 * Set by the call-state listener and cleared only when a history reload completes; while it is
	 * true, raw-contact changes do not queue a full reload.
	 */
	public static boolean bOnPhoneCallEvent = false;
	/**
	 * Lets ReloadListItems log the time from construction to the first list build only once.
	 */
	private boolean bFullLoaded = false;
	private long startLoadTime; 
	
	public static boolean bLastNameFirst = false;
	public static boolean smart_search_use_uppercase_delimiters = false;

	/**
	 * Section headers (label and first cursor row) from the latest result build; each view keeps
	 * its own copy in the three lists below so a cached cursor can restore them.
	 */
	public static ArrayList<CallogDateSectionsInfo> alListSections;
	public static ArrayList<CallogDateSectionsInfo> listsectionsHistory;
	public static ArrayList<CallogDateSectionsInfo> listsectionsFavorites;
	public static ArrayList<CallogDateSectionsInfo> listsectionsContacts;
	/**
	 * The three item lists are swapped by reference once a load completes rather than refilled in
	 * place, although call-log grouping later rewrites fields of the alHistory items.
	 */
	public static ArrayList<BaseListItemClass> alContacts;
	public static ArrayList<BaseListItemClass> alFavorites;
	public static ArrayList<BaseListItemClass> alHistory;
	public static HashMap<String, LookupKeyInfo> mapLookupkeys;
	/**
	 * Maps the caller-id key of each phone number of each loaded contact to that phone's details;
	 * a later number with the same key overwrites the earlier entry.
	 */
	public static HashMap<String, ClassPhoneInfo> alContactsIndex;
	/**
	 * Indexed by contact id minus iMinContactID and sized iMaxContactID - iMinContactID + 1; ids
	 * above iMaxContactID are never used as indexes.
	 */
	public static ClassOrgAndTitle mapCompanyTitle[];
	/**
	 * SIM column text mapped to a small integer, assigned in order of first appearance and saved
	 * in the SIMIDs preferences file.
	 */
	public static HashMap<String, Integer> mapSIMID;
	public static long iMinContactID;
	public static long iMaxContactID;
	/**
	 * -77 marks that no SIM value has been seen yet; LoadCalllogItems replaces it with the first
	 * value it reads.
	 */
	public static int iMinSimID;
	public static int iMaxSimID;
 
	/**
	 * Each entry is "account name\naccount type"; LoadContactsList leaves the phone rows of every
	 * listed account out of the contacts query.
	 */
	public static Set accounts_to_show_list = new HashSet();
	public static String sCurrentContactsGroup = "";
	// true marks a contact hidden by the current group filter
	public static boolean ContactGroupArray[]; 

	/**
	 * 0 shows every call, 1 folds same-day calls from one contact or number, 2 to 4 keep only
	 * missed, incoming or outgoing calls with the same folding.
	 */
	public static int iCurrentHistroryMode = 0;
	/**
	 * 0 lists starred contacts; any other value lists contacted ones by frequency and splits them
	 * into A and B groups.
	 */
	public static int iCurrentFavoritesMode = 0;
	/**
	 * Number of trailing digits that identify a phone number when call-log entries are matched to
	 * contacts.
	 */
	public static int iCallerIDDigitsNumber = 10;
	
	/**
	 * Total times-contacted of the loaded favorites, the base of the percentage thresholds in
	 * GroupFavoritesItems.
	 */
	private int iFavTimesContactedSum = 0;

	final int sdkVersion;

	/**
	 * Which SIM column name existsMTKColumnsInTable found, 1 to 8, or 0 when none.
	 */
	int iMTKSimIDColumn;
	boolean bDualSimFound;
	/**
	 * True for the iccid and sim_index columns, whose text values go through mapSIMID instead of
	 * being read as integers.
	 */
	boolean isMTKSimIDColumnString;

	/**
	 * When false, the three key maps below are neither read nor written.
	 */
	private static boolean bCacheKeyStrings = true; 
	/**
	 * Dirty flags: saveMaps writes a map only when its flag is set, then clears the flag.
	 */
	private static boolean mapStringToKeyModifyed; 
	private static boolean mapIdentifyNumberToKeyModifyed; 
	private static boolean mapUnformatedNumberToKeyModifyed; 
	/**
	 * Key caches indexed by the raw input string, filled by StringToKey_Smart,
	 * GetPhoneNumberIdentifyContactKey and GetUnformattedPhoneNumber.
	 */
	private static HashMap<String, String> mapStringToKey = new HashMap<String, String>(); 
	private static HashMap<String, String> mapUnformatedNumberToKey = new HashMap<String, String>(); 
	private static HashMap<String, String> mapIdentifyNumberToKey = new HashMap<String, String>(); 

	/**
	 * Handles of queued reloads, kept so that a new listener event can cancel the previous task
	 * before queuing its own.
	 */
	private Future futureLoadAllDataTables = null;
	private Future futureLoadHistoryTables = null;
	
	private static ContactAccessorPhoneStateListener contactaccessorPhoneStateListener = null;
	private static ContactAccessorRawContactsContentObserver contactaccessorRawContactsContentObserver = null;
	private static ContactAccessorCallogContentObserver contactaccessorCallogContentObserver = null;

	/**
	 * Replaced on every getInstance call; used for preferences, resources and broadcasts.
	 */
	private static Context mContext = null;
 
	/**
	 * Order matters here: getInstance assigns mContext before construction because setPreferences
	 * reads it, and setPreferences runs before setQueryStrings because the display-name column
	 * depends on bLastNameFirst.
	 */
	public ContactAccessor(boolean _bCacheKeyStrings)
	{
		bCacheKeyStrings = _bCacheKeyStrings;
		
		bDualSimFound = false;
		iMTKSimIDColumn = 0;
		isMTKSimIDColumnString = false;
		iMinSimID = -77;
		iMaxSimID = -77;
 
			
		// Build.VERSION.SDK holds the API level as text, which is parsed once for the version
		// check in setQueryStrings.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		setPreferences();
		setQueryStrings();

		mapLookupkeys = new HashMap<String, LookupKeyInfo>();
		mapSIMID = loadSIMIDsMap();

		bFullLoaded = false;
		startLoadTime = System.currentTimeMillis();
		
		mapStringToKeyModifyed = false;
		mapIdentifyNumberToKeyModifyed = false;
		mapUnformatedNumberToKeyModifyed = false;
		// Persisted caches are loaded only when caching is on; otherwise the maps keep their
		// current contents.
		if(bCacheKeyStrings)
		{	
			mapStringToKey = loadMapStringToKey("mapStringToKey", "mapStringToKey");
			mapIdentifyNumberToKey = loadMapStringToKey("mapIdentifyNumberToKey", "mapStringToKey");
			mapUnformatedNumberToKey = loadMapStringToKey("mapUnformatedNumberToKey", "mapStringToKey");
		}

		alListSections = new ArrayList<CallogDateSectionsInfo>();
		listsectionsContacts = new ArrayList<CallogDateSectionsInfo>();
		listsectionsHistory = new ArrayList<CallogDateSectionsInfo>();
		listsectionsFavorites = new ArrayList<CallogDateSectionsInfo>();

		alFavorites= new ArrayList<BaseListItemClass>();
		alHistory= new ArrayList<BaseListItemClass>();
		alContacts = new ArrayList<BaseListItemClass>();
		alContactsIndex = new HashMap<String, ClassPhoneInfo>();
		
		// Listeners are created and registered last, after all lists exist, because their
		// callbacks queue reloads that read those lists.
		contactaccessorRawContactsContentObserver = new ContactAccessorRawContactsContentObserver();
		contactaccessorCallogContentObserver = new ContactAccessorCallogContentObserver();
		contactaccessorPhoneStateListener = new ContactAccessorPhoneStateListener();
		TelephonyManager mTelephonyManager = (TelephonyManager)
		myApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(contactaccessorPhoneStateListener,  PhoneStateListener.LISTEN_CALL_STATE); 
		myApplication.getAppContext().getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, contactaccessorCallogContentObserver); 
		myApplication.getAppContext().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactaccessorRawContactsContentObserver); 
	}

	/**
	 * Builds a comma-terminated list of the ItemIDs folded into the group whose head is at
	 * iTopItemIdx. It scans iGroupStart..iGroupEnd and keeps only items whose iGroupItem points at
	 * the same head, since other calls can lie inside that range. Example: head 3 with range 3..6
	 * where items 4 and 6 were folded into it gives "id3,id4,id6,".
	 */
	public static String GetCalllogItemsCollapsed(int iTopItemIdx)
	{
		int nItems = alHistory.size();
		String asResult="";
		if(nItems>0 && iTopItemIdx>=0 && iTopItemIdx<nItems)
		{
			BaseListItemClass alTopItem = alHistory.get(iTopItemIdx); 
			int is = alTopItem.iGroupStart; 
			int ie = alTopItem.iGroupEnd;
			int iGroupItem = alTopItem.iGroupItem;
			for(int iIdx=is; iIdx <= ie; iIdx++)
			{
				BaseListItemClass alItem = alHistory.get(iIdx); 
				if(alItem.iGroupItem==iGroupItem)
				{
					asResult += alItem.ItemID+",";
				}
			}
		}
		else
			asResult=",";
		return asResult;
	}

	/**
	 * Expects name in the "positions|keys" form made by StringToKey_Smart, such as "0,4.5,11.|4826
	 * 738687", and returns SmartSearch's match list. It returns "" when either argument is null,
	 * the pattern is empty, or the name is shorter than 3 characters or than the pattern.
	 */
	public static String SmartFindMatch(String name, String pattern)
	{
		String sMatchPositions = "";
		
		if(name != null && pattern != null)
		{
			int nPattern = pattern.length(); 
      if (nPattern != 0)
			{
				int nName = name.length(); 
				if (nName >= 3 && nPattern <= nName)
				{
					// The word ranges sit before the first '|' and the digit keys after it.
					String sKey = name.substring(name.indexOf('|')+1);
	    		String sPosition = name.substring(0, name.indexOf('|'));
	    		sMatchPositions = SmartSearch(sKey, sPosition, pattern);
				}
			}
		}
		return sMatchPositions;
	}
	
	/**
	 * Matches sPattern as a sequence of word prefixes in word order and returns "start,length."
	 * for each matched piece. Example: keys "4826 738687", words "0,4.5,11.", pattern "47": no
	 * word starts with "47", so the prefix shrinks to "4", which matches word 0; the tail "7" is
	 * searched recursively in the later words and matches word 5, giving "0,1.5,1.". It returns ""
	 * when no split of the pattern fits.
	 */
	private static String SmartSearch(String sValue, String sPos, String sPattern)
	{
		int iPatternPos;
		int iWordStart;
		int iWordEnd;
		int nTemplateB;
		String sCurrentPos;
		String sWord;
		String sTemplateB;
		String sTemplateE;
		String sTmpMatchPos;
		String sMatchPositions = "";
		boolean bFound;
		
		sTemplateE = "";
		sTemplateB = sPattern;
		iPatternPos = sPattern.length();
		bFound = false;
												
		// Each pass tries the current prefix sTemplateB against every word; on failure the prefix
		// loses its last character and the dropped tail becomes sTemplateE.
		while(sTemplateB.length() > 0 && !bFound)
		{
			nTemplateB = sTemplateB.length();
  		sCurrentPos = sPos;
			while(sCurrentPos.length() > 0)
			{
    		// sCurrentPos holds "start,end." pairs; each iteration consumes one pair, so
    		// afterwards it lists only the later words, which is exactly what the recursive call
    		// must search.
    		iWordStart = Integer.valueOf(sCurrentPos.substring(0, sCurrentPos.indexOf(',')));
    		iWordEnd = Integer.valueOf(sCurrentPos.substring(sCurrentPos.indexOf(',')+1, sCurrentPos.indexOf('.')));
    		
    		sCurrentPos = sCurrentPos.substring(sCurrentPos.indexOf('.')+1);
    		sWord = sValue.substring(iWordStart, iWordEnd);
    		
        // The word has to begin with the whole prefix and be at least as long as it.
        if(!(sWord.length() < nTemplateB || sWord.indexOf(sTemplateB)!=0))
        {
        	if(sTemplateE.length() <= 0)
        	{	
        		sMatchPositions = String.valueOf(iWordStart) + "," + String.valueOf(nTemplateB) + ".";
        		bFound = true;
        		break;
        	}					        	
        	else
        	{
        		// The rest of the pattern must match in a later word, so matches keep the word
        		// order.
        		sTmpMatchPos = SmartSearch(sValue, sCurrentPos, sTemplateE);
        		if(sTmpMatchPos.length() > 0)
        		{
        			sMatchPositions = String.valueOf(iWordStart) + "," + String.valueOf(nTemplateB) + "." + sTmpMatchPos;
        			bFound = true;
        			break;
        		}
        	}				        
        }
			}
			// Once the prefix has shrunk to empty the outer loop ends and "" is returned.
			if(!bFound)
			{
				iPatternPos --;
				sTemplateE = sPattern.substring(iPatternPos);
				sTemplateB = sPattern.substring(0, iPatternPos);
			}
		}			
		return sMatchPositions;
	}

	/**
	 * Key for substring search: every character is lowercased and translated to its keypad key,
	 * except '+', which stays as it is. Null gives "".
	 */
	public static String StringToKey_AnyPos(String str)
	{
		if(str == null)       
			return "";
		else
		{
			int nLen = str.length();
			StringBuffer sRes = new StringBuffer(str);
			char alpha; 
			for(int i = 0; i < nLen; i++)
			{
				alpha = str.charAt(i); 
				if(alpha == '+')
				{	
					sRes.setCharAt(i, '+');				
				}
				else
					sRes.setCharAt(i, getTranslatedChar(Character.toLowerCase(alpha)));				
			}
			return sRes.toString();
		}
	}

	/**
	 * Like StringToKey_AnyPos but spaces are also kept, so FindMatch can detect a word start by
	 * the space before it.
	 */
	public static String StringToKey_Word(String str)
	{
		if(str == null)       
			return "";
		else
		{
			int nLen = str.length();
			StringBuffer sRes = new StringBuffer(str);
			char alpha; 
			for(int i = 0; i < nLen; i++)
			{
				alpha = str.charAt(i); 
				if(alpha == '+')
				{	
					sRes.setCharAt(i, '+');				
				}
				else if(alpha == ' ')
				{	
					sRes.setCharAt(i, ' ');				
				}
				else 
					sRes.setCharAt(i, getTranslatedChar(Character.toLowerCase(alpha)));				
			}
			return sRes.toString();
		}
	}
	
  /**
   * Builds "word ranges|keys" for smart search. With the usual keypad labels, "Ivan Petrov"
   * becomes "0,4.5,11.|4826 738687": the space translates to key 0, closes the word 0..4 and
   * starts the next word after itself, and the end closes 5..11. Results are cached by input when
   * caching is on.
   */
  public static String StringToKey_Smart(String str)
  {
		if(str == null)       
			return "";
		else if(bCacheKeyStrings && mapStringToKey.containsKey(str))
		{
			return mapStringToKey.get(str);
		}
  	else
		{
			int nLen = str.length();
			int iLastPos = 0;
			StringBuffer sRes = new StringBuffer(str);
			StringBuffer sWords = new StringBuffer();
			char cT,ch; 
			for(int i = 0; i < nLen; i++)
			{
	      ch = str.charAt(i);
	      cT = getTranslatedChar(Character.toLowerCase(ch));
	      // Keys 2 to 9 cover letters and digits; a literal digit, or an uppercase letter when
	      // smart_search_use_uppercase_delimiters is on, starts a new word at i, so "ivanPetrov"
	      // splits before the P into "0,4.4,10.".
	      if(cT >= '2' && cT <= '9') 
	      {
	      	if(i-iLastPos>0 && (Character.isDigit(ch) || (smart_search_use_uppercase_delimiters && Character.isUpperCase(ch) )) )
	        {
	      		sWords.append(String.valueOf(iLastPos));
	      		sWords.append(',');
	      		sWords.append(String.valueOf(i));
	      		sWords.append('.');
	      		iLastPos = i;
	        }
	        sRes.setCharAt(i, cT);
	      }  
	      else if(cT == '1')
	      {
	      	if(i-iLastPos>0)
	        {
	      		sWords.append(String.valueOf(iLastPos));
	      		sWords.append(',');
	      		sWords.append(String.valueOf(i));
	      		sWords.append('.');
	      		iLastPos = i;
	        }
	      	if(ch != '1')
	      	{	
	      		iLastPos = i + 1;
	      		sRes.setCharAt(i, ' ');
	      	}
	      	else
	      		sRes.setCharAt(i, '1');
	      } 
	      else if(cT == '0')
	      {
	      	if(i-iLastPos>0)
	        {
	      		sWords.append(String.valueOf(iLastPos));
	      		sWords.append(',');
	      		sWords.append(String.valueOf(i));
	      		sWords.append('.');
	      		iLastPos = i;
	        }
	      	if(ch != '0')
	      	{	
	      		iLastPos = i + 1;
	      		sRes.setCharAt(i, ' ');
	      	}
	      	else
	      		sRes.setCharAt(i, '0');
	      }
	      else
	      	sRes.setCharAt(i, cT);
			}
			// Closes the final word, which the loop leaves open.
			if(nLen-iLastPos>0)
      {
      	sWords.append(String.valueOf(iLastPos));
      	sWords.append(',');
      	sWords.append(String.valueOf(nLen));
      	sWords.append('.');
      }
			if(bCacheKeyStrings)
			{	
				mapStringToKey.put(str, sWords+"|"+sRes);
				mapStringToKeyModifyed = true;
			}
			return sWords+"|"+sRes;
		}
	}

	/**
	 * Returns the index of pattern in name, or -1 for an empty pattern, an empty name or a pattern
	 * longer than the name. In word mode, not forced to any position and with matchSearchType
	 * other than 2, only a match at index 0 or right after a space counts: "anna maria" with "ma"
	 * returns 5.
	 */
	public static int FindMatch(String name, String pattern, boolean bAnywarePosition)
	{
		int idx=-1;
		int nPattern = pattern.length(); 
		if (nPattern == 0)   
			return -1;
		int nName = name.length(); 
		if (nName == 0 || nPattern > nName)    
			return -1;
		// A match at index 0 leaves idx at 0, which ends the loop and is returned as a word start.
		if(!bAnywarePosition && matchSearchType!=2)
		{
			int iPN = nName-nPattern;   
			do
			{
				idx = name.indexOf(pattern,idx+1);
				if (idx > 0)
				{
					if(name.charAt(idx-1)==' ')
						return idx;
					// The search gives up once the next start would reach nName - nPattern.
					if(idx+1>=iPN)
						idx = -1;
				}
			} while(idx > 0);
		}
		else 
			return name.indexOf(pattern);
		return idx;
	}

	/**
	 * Switches caching on or off; nothing changes when the value is the same. Turning it on
	 * reloads all three maps from preferences and resets the dirty flags.
	 */
	public static void setUseStringsCache(boolean _bCacheKeyStrings)
	{
		if(bCacheKeyStrings!=_bCacheKeyStrings)
		{
			bCacheKeyStrings = _bCacheKeyStrings;
			mapStringToKeyModifyed = false;
			mapIdentifyNumberToKeyModifyed = false;
			mapUnformatedNumberToKeyModifyed = false;
			if(bCacheKeyStrings)
			{	
				mapStringToKey = loadMapStringToKey("mapStringToKey", "mapStringToKey");
				mapIdentifyNumberToKey = loadMapStringToKey("mapIdentifyNumberToKey", "mapStringToKey");
				mapUnformatedNumberToKey = loadMapStringToKey("mapUnformatedNumberToKey", "mapStringToKey");
			}
			else
			{
				// Turning caching off clears memory only; the saved preferences remain for when it
				// is switched on again.
				mapStringToKey.clear();
				mapIdentifyNumberToKey.clear();
				mapUnformatedNumberToKey.clear(); 
			}
		}
	}
	
  /**
   * Returns the one shared instance, creating it and setting its resolver on the first call. Later
   * calls only replace the context and apply the caching flag.
   */
  public static synchronized ContactAccessor getInstance(Context _context, ContentResolver cr, boolean _bCacheKeyStrings)
  {
	  // Assigned before construction because the constructor's setPreferences reads mContext.
	  mContext = _context;
    if(mInstance == null)
    {
      mInstance = new ContactAccessor(_bCacheKeyStrings);
      mInstance.setContentResolver(cr);
    }
    else
    	setUseStringsCache(_bCacheKeyStrings);
    return mInstance;
  }
	
	/**
	 * Both tables stay empty until setAlphabet runs, so before that every character translates to
	 * ' '.
	 */
	private static char[] translatetableChars = {};
	private static CharInterval[] translatetableIntervals = {};

	/**
	 * Finds the interval containing ch and indexes translatetableChars from that interval's
	 * offset; with 'a'..'z' at offset 40, 'c' reads entry 42. Characters in no interval give ' '.
	 */
	private static char getTranslatedChar(char ch)
	{
		int nInterval = translatetableIntervals.length;
		for(int cInterval = 0; cInterval < nInterval; cInterval++)
		{
			CharInterval ci=translatetableIntervals[cInterval];
			if(ch >= ci.first && ch<=ci.last)
				return translatetableChars[(ch-ci.first)+ci.offs];
		}
		return ' ';
	}

  /**
   * Removes spaces, parentheses and hyphens but keeps '+' and every other character: "(555)
   * 123-4567" becomes "5551234567". Null gives "" and results are cached by input when caching is
   * on.
   */
  private static String GetUnformattedPhoneNumber(String asNumber)
  {
		if(asNumber == null)       
			return "";
		if(bCacheKeyStrings && mapUnformatedNumberToKey.containsKey(asNumber))
		{
			return mapUnformatedNumberToKey.get(asNumber);
		}
		else
		{
			int count = asNumber.length();
			StringBuffer output = new StringBuffer(count);
			for (int i = 0; i < count; i++)
			{
				char ch = asNumber.charAt(i);
				if (ch == ' ' || ch == '(' || ch == ')' || ch == '-') 
					continue;
				else
					output.append(ch);				
			}
			if(bCacheKeyStrings)
			{	
				mapUnformatedNumberToKey.put(asNumber, output.toString());
				mapUnformatedNumberToKeyModifyed = true;
			}
			return output.toString();
		}
	}

  /**
   * Reads a JSON object stored as a string under key _map in preferences file _sharedpref and
   * copies its string values into a new map. All three caches use the key "mapStringToKey", each
   * in its own file.
   */
  private static HashMap<String, String> loadMapStringToKey(String _sharedpref, String _map)
  {
    long startTime = System.currentTimeMillis();
	  HashMap<String, String> outputMap = new HashMap<String, String>();
	  SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences(_sharedpref, Context.MODE_PRIVATE);
	  if (pSharedPref != null)
	  {
	    try
	    {
	    	// A missing entry defaults to "{}", which gives an empty map.
	    	String jsonString = pSharedPref.getString(_map, (new JSONObject()).toString());
	    	JSONObject jsonObject = new JSONObject(jsonString);
	    	Iterator<String> keysItr = jsonObject.keys();
	    	while(keysItr.hasNext()) 
	    	{
	    		String key = keysItr.next();
	    		// A non-string value throws here; the catch keeps the entries copied so far and
	    		// the load continues without them.
	    		String value = (String) jsonObject.get(key);
	    		outputMap.put(key, value);
	    	}
	    } 
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	  LogOperationTime("loadMapStringToKey "+_sharedpref+"/"+_map, startTime);  
		return outputMap;
	}

  private static void LogOperationTime(String LogItem, long startTime)
  {
    long endTime   = System.currentTimeMillis();
    long totalTime = endTime - startTime;
    Log.i(TAG, LogItem + " - Duration: "+String.valueOf(totalTime)+" ms"); 
  } 

  /**
   * Broadcasts the reload-list action; the image-cache extra is added only when requested.
   */
  private void SendRealoadListMessage(boolean checkandupdateImagesCache)
  {
    Intent i = new Intent();
    i.setAction("ru.lanlaren.acontactnextdonateedition.RELOADLIST"); 
    if(checkandupdateImagesCache)
      i.putExtra("CheckAndUpdateImagesCache", true); 
    mContext.sendBroadcast(i);
  }
  
	/**
	 * Cancels a running or queued task with interruption and then polls every 50 ms until the
	 * Future reports done. Null, finished or cancelled futures are left alone.
	 */
	private void ForceStopBackgroundTask(Future future)
	{
    if(future!=null && !future.isDone() && !future.isCancelled())
    {
      future.cancel(true);
      while(!future.isDone())
      {
        try { Thread.sleep(50); } catch(InterruptedException localInterruptedException) { }
      }
    }		
	}

  public void setContentResolver(ContentResolver cr)
  {
  	this.mContentResolver = cr;
  }

	/**
	 * Returns one group of the alphabet for key cBtn: the key, its lowercased labels and a closing
	 * '%'. cBtn - 50 maps '2' to 0 and '9' to 7 in the default label array. An empty preference
	 * falls back to the default, and '#' is added when absent. Example: '2' with "abc" gives
	 * "2abc^%", because '#' becomes '^' and '*' becomes '|'.
	 */
	private String getButtonLabelsString(char cBtn, SharedPreferences prefs, String[] sLanguageBtnsLbls) 
	{
		String retval = prefs.getString("button_labels_"+String.valueOf(cBtn), sLanguageBtnsLbls[cBtn-50]); 
		if(retval.length() == 0)
			retval = sLanguageBtnsLbls[cBtn-50];
		if(retval.indexOf('#')<0)
			retval+='#';  
		return String.valueOf(cBtn)+retval.toLowerCase().replace('*','|').replace('#','^')+"%";
	}

  public void setAlphabet()
  {
  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext); 
  	String[] sLanguageBtnsLbls = mContext.getResources().getStringArray(R.array.buttons_labels); 
  
    // The alphabet is a chain of groups, each a key character followed by the characters on that
    // key and ended by '%'.
    searchAlphabet ="1!?,.^@$&()-_=;':\"/><\\{}[]%";
    for(char chB='2'; chB <= '9'; chB ++)
    	searchAlphabet += getButtonLabelsString(chB, prefs, sLanguageBtnsLbls); 
    searchAlphabet +="*^%0 +^%#^%";

    searchKeys="";
    boolean bGetKey = true;
    char cKey = ' ';
    // Each character, including the key itself and the closing '%', is paired with its group's
    // key: "2abc^%" yields "222222".
    for(int i = 0; i < searchAlphabet.length(); i++)
    {
    	if(bGetKey)
    	{	
    		cKey = searchAlphabet.charAt(i);
    		bGetKey = false;
    	}	
      else if(searchAlphabet.charAt(i)=='%')
    	{	
    		bGetKey=true;
    	}
      searchKeys += cKey;
    }
    MakeAlphabetMap();
  }

  /**
   * Builds the translation tables from searchAlphabet: unique characters are sorted, runs of
   * consecutive codes become CharIntervals, and translatetableChars holds each sorted character's
   * key.
   */
  private void MakeAlphabetMap()
  {
    int iS;
    int nAlphabet=searchAlphabet.length();
    
    StringBuffer sbAlphabet=new StringBuffer(nAlphabet);
    for(int i=0;i<nAlphabet;i++)
    {
    	char ch = searchAlphabet.charAt(i); 
    	// Keeps the first occurrence of each character, so duplicates such as '^' and '%', present
    	// in several groups, are stored once.
    	if(sbAlphabet.indexOf(String.valueOf(ch))<0)
    		sbAlphabet.append(ch);
    }
    char alphabet[] = sbAlphabet.toString().toCharArray();
    
    // Sized by the full alphabet length, which is at least the number of unique characters written
    // below.
    translatetableChars = new char[nAlphabet];
    
    Arrays.sort(alphabet);
    char ch = alphabet[0];
    char chS = ch,chE=ch;
    iS=0;
    translatetableChars[0] = searchKeys.charAt(searchAlphabet.indexOf(chS));
    nAlphabet = alphabet.length;
    ArrayList<CharInterval> alIntervals = new ArrayList<CharInterval>();
    for(int i = 1; i < nAlphabet; i++)
    {
      ch = alphabet[i];
      // A gap in codes closes the current interval; for example, '!' and '"' form one run and '$'
      // starts the next with offset 2.
      if(ch!=chE+1)
      {
      	CharInterval ci = new CharInterval();
      	ci.offs=iS;
      	ci.first=chS;
      	ci.last=chE;
        alIntervals.add(ci);
        chE=ch;
        chS=ch;
        iS=i;
      }
      else
        chE=ch;
      // indexOf finds the first group containing ch, so a duplicated character takes the key of
      // its first group.
      translatetableChars[i] = searchKeys.charAt(searchAlphabet.indexOf(ch));
    }
  	CharInterval ci = new CharInterval();
  	ci.offs=iS;
  	ci.first=chS;
  	ci.last=chE;
    alIntervals.add(ci);
    
    int nIntervals = alIntervals.size();
    translatetableIntervals = new CharInterval[nIntervals];
    alIntervals.toArray(translatetableIntervals);
    // Sorting changes only the scan order in getTranslatedChar; the intervals never overlap.
    Arrays.sort(translatetableIntervals,new CharIntervalComparator());
  }

  /**
   * Reverse lookup in mapSIMID: returns the SIM text assigned to simnum, or "" when none has it.
   */
  public String getSIMID(int simnum)
  {
  	String retval = "";
    for(String key : mapSIMID.keySet()) 
    {
      Integer value = mapSIMID.get(key);
      if(value.intValue()==simnum)
      {
      	retval = key;
      	break;
      }
    }
    return retval;
  }
	
  /**
   * Writes back only the caches changed since the last save, and only while caching is on.
   */
  public void saveMaps()
  {
  	if(bCacheKeyStrings)
  	{	
	    if(mapStringToKeyModifyed)
	    {  
	      saveMapStringToKey("mapStringToKey", "mapStringToKey", mapStringToKey);
	      mapStringToKeyModifyed = false;
	    }
	    if(mapIdentifyNumberToKeyModifyed)
	    {  
	      saveMapStringToKey("mapIdentifyNumberToKey", "mapStringToKey", mapIdentifyNumberToKey);
	      mapIdentifyNumberToKeyModifyed = false;
	    }
	    if(mapUnformatedNumberToKeyModifyed)
	    {  
	      saveMapStringToKey("mapUnformatedNumberToKey", "mapStringToKey", mapUnformatedNumberToKey);
	      mapUnformatedNumberToKeyModifyed = false;
	    }
  	}
  }

  /**
   * Empties the smart-key cache in memory and removes its saved copy, so every name is translated
   * again with the current alphabet.
   */
  public void ClearSmartStringKeysCache()
  {
    mapStringToKey.clear();
    mapStringToKeyModifyed = false;
		SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences("mapStringToKey", Context.MODE_PRIVATE);
		if (pSharedPref != null)
		  pSharedPref.edit().remove("mapStringToKey").commit();
  }

  /**
   * The identify-number map is saved under the key "mapStringToKey" in its own file, so that key
   * is the one removed here.
   */
  public void ClearIdentifyNumberKeysCache()
  {
    mapIdentifyNumberToKey.clear();
    mapIdentifyNumberToKeyModifyed = false;
		SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences("mapIdentifyNumberToKey", Context.MODE_PRIVATE);
		if (pSharedPref != null)
		  pSharedPref.edit().remove("mapStringToKey").commit();
  }
	
  /**
   * Stores inputMap as a JSON string under key _map in file _sharedpref; the timing is logged only
   * when the preferences were obtained.
   */
  private void saveMapStringToKey(String _sharedpref, String _map, HashMap<String, String> inputMap)
  {
  	long startTime = System.currentTimeMillis();
  	SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences(_sharedpref, Context.MODE_PRIVATE);
		if (pSharedPref != null)
		{
			JSONObject jsonObject = new JSONObject(inputMap);
			String jsonString = jsonObject.toString();
			SharedPreferences.Editor editor = pSharedPref.edit();
			// The old entry is removed and committed before the new one is written, so the file is
			// written twice.
			editor.remove(_map).commit();
			editor.putString(_map, jsonString);
			editor.commit();
	    LogOperationTime("saveMapStringToKey"+_sharedpref+"/"+_map, startTime);  
		}
	}

  /**
   * Saves mapSIMID so SIM numbers keep the same integers across runs.
   */
  private void saveSIMIDsMap(HashMap<String, Integer> inputMap)
  {
  	SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences("SIMIDs", Context.MODE_PRIVATE);
		if (pSharedPref != null)
		{
			JSONObject jsonObject = new JSONObject(inputMap);
			String jsonString = jsonObject.toString();
			SharedPreferences.Editor editor = pSharedPref.edit();
			editor.remove("mapSIMID").commit();
			editor.putString("mapSIMID", jsonString);
			editor.commit();
		}
	}

  private HashMap<String, Integer> loadSIMIDsMap()
  {
	  HashMap<String, Integer> outputMap = new HashMap<String, Integer>();
	  SharedPreferences pSharedPref = myApplication.getAppContext().getSharedPreferences("SIMIDs", Context.MODE_PRIVATE);
	  if (pSharedPref != null)
	  {
	    try
	    {
	    	String jsonString = pSharedPref.getString("mapSIMID", (new JSONObject()).toString());
	    	JSONObject jsonObject = new JSONObject(jsonString);
	    	Iterator<String> keysItr = jsonObject.keys();
	    	while(keysItr.hasNext()) 
	    	{
	    		String key = keysItr.next();
	    		// JSON integers parse as Integer, the type saveSIMIDsMap wrote; any other value
	    		// throws and the rest is skipped.
	    		Integer value = (Integer) jsonObject.get(key);
	    		outputMap.put(key, value);
	    	}
	    } 
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
		return outputMap;
	}
	
  /**
   * Reads the user options into static fields; the numeric options are stored as strings, so
   * non-numeric text makes parseInt throw.
   */
  public void setPreferences()
  {	
  	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext); 
  	bLastNameFirst = prefs.getBoolean("name_order", false); 
  	smart_search_use_uppercase_delimiters = prefs.getBoolean("smart_search_use_uppercase_delimiters", false); 
  	matchSearchType = Integer.parseInt( prefs.getString("search_type", "0")); 
  	accounts_to_show_list = prefs.getStringSet("accounts_to_show_list", new HashSet<String>());
  	sCurrentContactsGroup = prefs.getString("contacts_group_default", "");
  	iCurrentHistroryMode = Integer.parseInt( prefs.getString("default_history_mode", "1")); 
  	iCurrentFavoritesMode = Integer.parseInt( prefs.getString("default_favorites_mode", "0")); 
  	iCallerIDDigitsNumber = Integer.parseInt( prefs.getString("phone_number_id_digits", "10")); 
  }


  /**
   * Builds the projections and sort order from the current options and the detected SIM column,
   * and replaces the three cached cursors with empty ones.
   */
  public void setQueryStrings()
  {
    bUseNamesSIMInHistoryValue = true; 
    
    // The alternative display name, last name first, is used only from API level 8 on.
    if(sdkVersion >= 8 && bLastNameFirst)
    	CONTACT_DISPLAY_NAME_FIELD = ContactsContract.Contacts.Entity.DISPLAY_NAME_ALTERNATIVE;
    else
    	CONTACT_DISPLAY_NAME_FIELD = ContactsContract.Contacts.Entity.DISPLAY_NAME_PRIMARY;
    
    PEOPLE_SORT = CONTACT_DISPLAY_NAME_FIELD+" COLLATE LOCALIZED ASC";
  
    PEOPLE_PHONE_PROJECTION = new String[] { 
    		CONTACT_DISPLAY_NAME_FIELD,
    		ContactsContract.Contacts.Entity.DATA1,
    		ContactsContract.Contacts.Entity.DATA2,
    		ContactsContract.Contacts.Entity.DATA3,
    		ContactsContract.Contacts.Entity.PHOTO_ID,
    		ContactsContract.Contacts.Entity.IS_SUPER_PRIMARY,
    		ContactsContract.Contacts.Entity.CONTACT_ID,
    		ContactsContract.Contacts.Entity.TIMES_CONTACTED,
    		ContactsContract.RawContacts.ACCOUNT_TYPE, 
    		ContactsContract.RawContacts.ACCOUNT_NAME
    		};
  
    PEOPLE_CONTACTS_PROJECTION = new String[] { 
    		CONTACT_DISPLAY_NAME_FIELD,
    		CallLog.Calls.CACHED_PHOTO_ID,
    		CallLog.Calls._ID,
    		ContactsContract.Contacts.Entity.TIMES_CONTACTED
    		};

    // The call-log projection gets a ninth column only when a SIM column name was found.
    bDualSimFound=false;
    iMTKSimIDColumn = existsMTKColumnsInTable();
		if( iMTKSimIDColumn > 0)
		{
			isMTKSimIDColumnString=false;
			// iccid and sim_index carry text, so LoadCalllogItems maps them through mapSIMID.
			if(iMTKSimIDColumn==3 || iMTKSimIDColumn==5 )
				isMTKSimIDColumnString=true;
		  bDualSimFound=true;
		  
		  CALL_LOG_PROJECTION = new String[] {
					CallLog.Calls._ID, //0
					CallLog.Calls.CACHED_NAME, //1
					CallLog.Calls.NUMBER, //2
					CallLog.Calls.CACHED_NUMBER_TYPE, //3
					CallLog.Calls.CACHED_NUMBER_LABEL, //4
					CallLog.Calls.TYPE, //5
					CallLog.Calls.DATE, //6
					CallLog.Calls.DURATION, //7
										iMTKSimIDColumn ==1?"simid":
					(iMTKSimIDColumn ==2?"moduletype":  
					(iMTKSimIDColumn ==3?"iccid":
					(iMTKSimIDColumn ==4?"sim_id":
					(iMTKSimIDColumn ==5?"sim_index":
					(iMTKSimIDColumn ==6?"subscription":
					(iMTKSimIDColumn ==7?"sub_id":
					"phone_type"))))))  //8
				};
		}
		else 
		{	
		  CALL_LOG_PROJECTION = new String[] {
					CallLog.Calls._ID, //0
					CallLog.Calls.CACHED_NAME, //1
					CallLog.Calls.NUMBER, //2
					CallLog.Calls.CACHED_NUMBER_TYPE, //3
					CallLog.Calls.CACHED_NUMBER_LABEL, //4
					CallLog.Calls.TYPE, //5
					CallLog.Calls.DATE, //6
					CallLog.Calls.DURATION //7
				};
		}

    MATRIX_PROJECTION = new String[] { 
    		"_id", //0
    		"name", //1
    		"phone_number", //2
    		"phone_type", //3
    		"phone_type_label", //4
    		"photo_id", //5
    		"contact_id", //6
    		"org_and_title", //7
    		"calllog_type", //8
    		"calllog_date", //9
    		"calllog_duration", //10
    		"name_match", //11
    		"number_match", //12
    		"orgtitle_match", //13
    		"calllog_repeats", //14
    		"calllog_array_idx", //15
    		"calllog_simid", //16
    		};

    // Cached cursors are reset empty because the column set may have changed.
    matrixcursorContacts = new MatrixCursor(MATRIX_PROJECTION);
    matrixcursorFavorites = new MatrixCursor(MATRIX_PROJECTION);
    matrixcursorHistory = new MatrixCursor(MATRIX_PROJECTION);
  }
 
	// Probes the call log for vendor-specific SIM id columns; returns the index of the first one found, or 0
	private int existsMTKColumnsInTable()  
	{
    Cursor mCursor = null;
		
    // Each probe asks the call log for one candidate column; a provider without it throws, the
    // exception is ignored and the next candidate is tried, so the first name found wins.
    try
		{
			String[] Projection = new String[] {"simid"};
    	// "LIMIT 0" in the sort clause asks for no rows; only the returned column set matters.
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, "date DESC LIMIT 0");
      if(mCursor.getColumnIndex("simid") != -1)
        return 1;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 

   	try
 		{
 			String[] Projection = new String[] {"moduletype"};
     	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, "date DESC LIMIT 0");
       if(mCursor.getColumnIndex("moduletype") != -1)
         return 2;
     }
     catch(Exception e)
     {
     }
     finally
     {
       if (mCursor != null)
         mCursor.close(); 
       mCursor = null;
     } 
     
    // From here the probes omit the "LIMIT 0" clause.
    try
		{
			String[] Projection = new String[] {"iccid"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("iccid") != -1)
        return 3;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 
    
    try
		{
    	String[] Projection = new String[] {"sim_id"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("sim_id") != -1)
        return 4;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 

    try
		{
    	String[] Projection = new String[] {"sim_index"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("sim_index") != -1)
        return 5;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 

    try
		{
    	String[] Projection = new String[] {"subscription"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("subscription") != -1)
        return 6;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 

    try
		{
    	String[] Projection = new String[] {"sub_id"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("sub_id") != -1)
        return 7;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 
    
    try
		{
    	String[] Projection = new String[] {"phone_type"};
    	mCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, Projection, null, null, null);
      if(mCursor.getColumnIndex("phone_type") != -1)
        return 8;
    }
    catch(Exception e)
    {
    }
    finally
    {
      if (mCursor != null)
        mCursor.close(); 
      mCursor = null;
    } 
    return 0;
  }

  /**
   * Lists groups that are not deleted and contain contacts with phones, each as "title (count)".
   * Slot 0 is left unfilled, so the array is one longer than the group count, and a single-slot
   * array is returned when there are none.
   */
  public String[] LoadGroupsList()
  {
    String iGroupCount = "";
    String sGroup = "";
    int iItem = 1;
     
    long startTime = System.currentTimeMillis();
    Log.i(TAG, "LoadGroupsList - Start"); 
    
    String[] strItems = null;
    Cursor cur = mContentResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, 
    		new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_WITH_PHONES}, 
    		ContactsContract.Groups.DELETED + "=" + 0 + " AND " + 
    		ContactsContract.Groups.SUMMARY_WITH_PHONES+">0", null, null);
    if(cur.moveToFirst()) 
    {
      int nGroups = cur.getCount();
      strItems = new String[nGroups+1];
      do
    	{
    		sGroup = cur.getString(1);
    		iGroupCount = cur.getString(2);
    		strItems[iItem] = sGroup+" ("+iGroupCount+")";
    		iItem++;
    	} 
    	while(cur.moveToNext());
    }
    if (cur != null)
      cur.close();
    
    Log.i(TAG, "LoadGroupsList - End"); 
    LogOperationTime("LoadGroupsList", startTime); 

    if(strItems==null)
    	strItems = new String[1];
    return strItems;
  }

  /**
   * Selects a group by title and rebuilds the contacts list in the calling thread.
   */
  public void LoadGroupItems(String _sCurrentContactsGroup)
  {
  	sCurrentContactsGroup = _sCurrentContactsGroup;
  	LoadGroupItems(false);
  }

  /**
   * Rebuilds ContactGroupArray for sCurrentContactsGroup and then the cached contacts cursor.
   * Requires the array and mapLookupkeys from getContactsOrganizationAndWork. An interrupted
   * background run returns without rebuilding the cursor.
   */
  public void LoadGroupItems(boolean runInBackground)
  {
  	Thread currentThread = Thread.currentThread();

    String sLK;
     
    long startTime = System.currentTimeMillis();
    Log.i(TAG, "LoadGroupItems - Start"); 
    	
  	long iGroupID = -1;
  	
  	String sGroup = sCurrentContactsGroup;
		int nArrSize = (int) (iMaxContactID - iMinContactID + 1);
  	
    // An empty group name shows every contact.
    if(sGroup.length()==0)
    {
    	for(int i1 = 0; i1 < nArrSize; i1++)
    		ContactGroupArray[i1] = false;
    }  
    else
    {
    	// A named group first hides everyone, then unhides each member found below.
    	for(int i1 = 0; i1 < nArrSize; i1++)
    		ContactGroupArray[i1] = true; 
    	
  	  Cursor cur = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, 
  	  		new String[]{ContactsContract.Groups._ID}, 
  	  		ContactsContract.Groups.DELETED + "=" + 0 + " AND " + 
  	  		ContactsContract.Groups.TITLE+"=?", new String[] {sGroup}, null);
  	  if(cur.moveToFirst()) 
  	    iGroupID = cur.getLong(0);
  	  if (cur != null)
        cur.close();
  	  
  	  if(iGroupID>=0)
  	  {  
  	    // Member rows carry the group id in DATA1; their lookup keys are turned into contact ids
  	    // through mapLookupkeys.
  	    cur = mContentResolver.query(ContactsContract.Data.CONTENT_URI, 
  		     new String[]{ContactsContract.Data.LOOKUP_KEY}, 
  		     ContactsContract.Data.DATA1+" = ?", new String[] {String.valueOf(iGroupID)}, ContactsContract.Data._ID);
  	    if(cur.moveToFirst())
  	    { 
	      do
	  		{
	    	  if(runInBackground && currentThread.isInterrupted()) 
	    	  {
	    	    cur.close();
	    	    return;
	    	  }
	    		else
	    		{
	    			sLK = cur.getString(0);
	    			if(mapLookupkeys.containsKey(sLK))
	    			{
	    				LookupKeyInfo localLookupKeyInfo = mapLookupkeys.get(sLK);
	    				// Ids above iMaxContactID would index past the array and are skipped.
	    				if(localLookupKeyInfo.CONTACT_ID<=iMaxContactID)
	    				  ContactGroupArray[(int) (localLookupKeyInfo.CONTACT_ID - iMinContactID)] = false; 
	    			}
	    		} 
	  		}
	  		while(cur.moveToNext());
  	    }	
  	  	if (cur != null)
        cur.close();
  	  }
    }
  	
    Log.i(TAG, "LoadGroupItems - End"); 
    LogOperationTime("LoadGroupItems", startTime); 
  	
  	if(!runInBackground || !currentThread.isInterrupted())
  	{
  	  synchronized (this) {
  	  // The cursor and its section snapshot are replaced together under the instance lock, the
  	  // same lock ReloadListItems holds.
  	  matrixcursorContacts = (MatrixCursor) ReloadListItems("", 2, true, runInBackground);
  	  listsectionsContacts.clear();
  		for(CallogDateSectionsInfo cdsi: alListSections)
  		{
  			listsectionsContacts.add(cdsi);
  		}
  	  }
    }
  }

  /**
   * Runs the four load steps in their required order, checking for interruption before each when
   * running in the background.
   */
  public void getAllTablesData(boolean runInBackground) 
  {
  	if(runInBackground && Thread.currentThread().isInterrupted()) 
  		return;
  	else
  		getContactsOrganizationAndWork(runInBackground);
  	if(runInBackground && Thread.currentThread().isInterrupted()) 
  		return;
  	else
  		LoadContactsList(runInBackground);
  	if(runInBackground && Thread.currentThread().isInterrupted()) 
  		return;
  	else
  		LoadFavoritesList(runInBackground);
  	if(runInBackground && Thread.currentThread().isInterrupted()) 
  		return;
  	else
  		LoadHistoryList(runInBackground);
  }

  /**
   * First step of a full load: records each contact's lookup key and the contact-id range, sizes
   * mapCompanyTitle and ContactGroupArray to that range, then fills the organization text and
   * keys. With no contacts it returns right after the arrays are allocated.
   */
  public void getContactsOrganizationAndWork(boolean runInBackground) 
  {
    long startTime = System.currentTimeMillis();
  	Thread currentThread = Thread.currentThread();

    String orgName = ""; 
    String title = ""; 
    String str = "";
     
    Log.i(TAG, "getContactsOrganizationAndWork - Start");
    
    bLoadOrgAndTitle = true;

    int iContactsCount = 0; 
    long iContactIDCur = 0;

    // iMinContactID starts at 0 and is only lowered, so with ids of zero or more the arrays are
    // indexed by contact id directly.
    iMinContactID = 0;
		iMinContactID = 0;

    mapLookupkeys.clear();
    Cursor contactCur = mContentResolver.query( 
    	  ContactsContract.Contacts.CONTENT_URI, 
    	  new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY }, 
    	  null, null, PEOPLE_SORT);
    	
    if(contactCur.moveToFirst())
    { 
    	String strLK; 
    	iContactsCount = contactCur.getCount();
	    do
		  {
	    	if(runInBackground && currentThread.isInterrupted()) 
	    	{
	    		contactCur.close();
	    		return;
	    	}
	    	else
	    	{
	        iContactIDCur = contactCur.getLong(0);
	    		if(iMinContactID>iContactIDCur)
	    			iMinContactID=iContactIDCur;
	        if(iMaxContactID<iContactIDCur)
	        	iMaxContactID=iContactIDCur;
	        strLK = contactCur.getString(1);
	        // For a repeated lookup key the first contact seen keeps it.
	        if(!mapLookupkeys.containsKey(strLK))
	        {
	          LookupKeyInfo localLookupKeyInfo = new LookupKeyInfo(iContactIDCur);
	          mapLookupkeys.put(strLK, localLookupKeyInfo);
	        }
	    	}
		  }
		  while(contactCur.moveToNext());
    }	
    if (contactCur != null)
      contactCur.close();
    
  	// With ids from 0 to 1500 the arrays get 1501 entries.
  	int nArrSize = (int) (iMaxContactID - iMinContactID + 1);
  	mapCompanyTitle = new ClassOrgAndTitle[nArrSize];
  	ContactGroupArray = new boolean[nArrSize];
  	for(int i1 = 0; i1 < nArrSize; i1++)
  	{
  		mapCompanyTitle[i1] = new ClassOrgAndTitle();
  	}	  	
  	
    if(iContactsCount==0)
    	return;
    if(runInBackground && currentThread.isInterrupted()) 
    	return;
    
    String orgWhere = ContactsContract.Data.MIMETYPE + " = ?";
    String[] orgWhereParams = new String[]{ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
    	    
    Cursor orgCur = mContentResolver.query(ContactsContract.Data.CONTENT_URI, 
        new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE}, 
        orgWhere, orgWhereParams, null);
    if(orgCur.moveToFirst()) 
    {
      int iOrgIdx = orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
      int iTitleIdx = orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
      int iContactIDIdx = orgCur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
    	do
    	{
    		if(runInBackground && currentThread.isInterrupted()) 
    		{
    			orgCur.close();
    			return;
    		}
    		else
    		{
      		long iContactID = orgCur.getLong(iContactIDIdx);
    			orgName = orgCur.getString(iOrgIdx);
    			title = orgCur.getString(iTitleIdx);
    			
    			if(orgName==null) orgName="";
    			if(title==null) title="";

    		  // Joins as "Company, Title", or uses whichever part is present; a contact with
    		  // several organization rows keeps the last one read.
    		  str = orgName;
    			if(str.length() > 0)
    			{
    				if(title.length() > 0)
    				{
    				  str = str + ", " + title;
    				}	
    			}	
    			else
    			{	
    				str = title;
    			}
    			
    			ClassOrgAndTitle coat = new ClassOrgAndTitle(); 
    			coat.COMPANY_TITLE = str;
    			// The key is built the same way as name keys for the current search type, so one
    			// matcher handles both.
    			if(matchSearchType==0)
    				coat.KeysCompanyTitle = StringToKey_Smart(str);
    			else if(matchSearchType==1)
    				coat.KeysCompanyTitle = StringToKey_Word(str);
    			else
    				coat.KeysCompanyTitle = StringToKey_AnyPos(str);
    			if(iContactID<=iMaxContactID)
    				mapCompanyTitle[(int) (iContactID - iMinContactID)] = coat;
    		}
    	} 
    	while(orgCur.moveToNext());
    }	
  	if (orgCur != null)
  	  orgCur.close();
  	
    Log.i(TAG, "getContactsOrganizationAndWork - End");    
    LogOperationTime("getContactsOrganizationAndWork", startTime); 
  }

  /**
   * Loads phone rows of every account not excluded by accounts_to_show_list, folds them into one
   * item per contact, swaps the result into alContacts and then applies the group filter.
   */
  public void LoadContactsList(boolean runInBackground) 
  {
   	long startTime = System.currentTimeMillis();
    Log.i(TAG, "LoadContactsList - Start");    

    String strWhere="";
    ArrayList<String> alWhereArgs = new ArrayList<String>();
    
    ArrayList<BaseListItemClass> alLoadedContacts = new ArrayList<BaseListItemClass>();

	  alContactsIndex.clear();  
  
  	for(Object object:accounts_to_show_list) 
  	{
  		String sAccRec = (String) object;
  		
      if(strWhere.length() > 0)
	    	strWhere += " AND ";
      // One NOT clause per excluded account, with the two placeholders filled from the text before
      // and after the newline.
      strWhere += "NOT (account_name=? AND account_type=?) ";
      alWhereArgs.add(sAccRec.substring(0, sAccRec.indexOf('\n')));
      alWhereArgs.add(sAccRec.substring(sAccRec.indexOf('\n')+1));
  	}

    Log.i(TAG, "LoadContactsList - Where: "+strWhere);    
    if(!runInBackground || !Thread.currentThread().isInterrupted()) 
    {
    	LoadContactsItems(mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
    		PEOPLE_PHONE_PROJECTION, strWhere, alWhereArgs.toArray(new String[alWhereArgs.size()]), PEOPLE_SORT), 
    		alLoadedContacts, true, runInBackground);
  	  if(runInBackground && Thread.currentThread().isInterrupted()) 
  		  return;

  	  // The new list is published only after loading completes; LoadGroupItems then builds the
  	  // cursor from it.
  	  alContacts = alLoadedContacts;
  	  LoadGroupItems(runInBackground);
      Log.i(TAG, "LoadContactsList - End");    
      LogOperationTime("LoadContactsList", startTime); 		
    }
  }


  /**
   * Sets the favorites mode and reloads the favorites in the calling thread.
   */
  public void LoadFavoritesList(int _iCurrentFavoritesMode)
  {
  	iCurrentFavoritesMode = _iCurrentFavoritesMode;
  	LoadFavoritesList(false);
  }

  /**
   * Loads favorites into a fresh list, groups it, swaps it into alFavorites and rebuilds the
   * cached favorites cursor. Contacts loaded here are not added to alContactsIndex.
   */
  public void LoadFavoritesList(boolean runInBackground) 
  {
    String strWhere;
    String strSort;
    
    ArrayList<BaseListItemClass> alLoadedContacts = new ArrayList<BaseListItemClass>();

    // Mode 0 selects starred rows by name; any other mode selects rows contacted at least once,
    // most contacted first.
    if(iCurrentFavoritesMode==0)
    {	
      strWhere="starred=1"; 
      strSort = PEOPLE_SORT;
    }
    else
    {	
      strWhere="times_contacted > 0"; 
      strSort = "times_contacted DESC, "+PEOPLE_SORT;
    }	

    // The returned sum is stored before grouping because GroupFavoritesItems divides by it.
    iFavTimesContactedSum = LoadContactsItems(mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
  		PEOPLE_PHONE_PROJECTION, strWhere, null, strSort), alLoadedContacts, false, runInBackground);
    if(runInBackground && Thread.currentThread().isInterrupted()) 
  	  return;

    GroupFavoritesItems(alLoadedContacts, iCurrentFavoritesMode);
    if(runInBackground && Thread.currentThread().isInterrupted()) 
  	  return;

    alFavorites = alLoadedContacts;
    synchronized (this) {
    matrixcursorFavorites = (MatrixCursor) ReloadListItems("", 0, true, runInBackground);
    listsectionsFavorites.clear();
		for(CallogDateSectionsInfo cdsi: alListSections)
		{
			listsectionsFavorites.add(cdsi);
		}		
    }
  }

  /**
   * In mode 1 marks the most contacted items 'A' until their running total passes 80% of all
   * contacts, then 'B' until it passes 95%. Example: counts 50, 35, 10, 5 of 100: the first gets
   * A, the second, reaching 85%, gets B, the third, at 95%, gets B, and at the fourth, 100%, the
   * method returns, leaving that item and any after it unchanged.
   */
  private void GroupFavoritesItems(ArrayList<BaseListItemClass> alList, int iGroupMode)  
  {
    char CurGroup;
    int CurFavSum;  
    
    int numItems = alList.size();
    if(numItems > 0 && iFavTimesContactedSum > 0)
  	{
    	if (iGroupMode == 1) 
      {
    		CurGroup = 'A';
    		CurFavSum = 0;
    		for (int iIdx = 0; iIdx < numItems; iIdx++) 
    		{
    			BaseListItemClass alItem = alList.get(iIdx); 
    			CurFavSum += alItem.iTimesContacted;
    			if (CurGroup == 'A') 
    			{
    				// Integer percentage; the item that crosses 80% is already marked 'B'.
    				if(CurFavSum*100 / iFavTimesContactedSum > 80) 
    				{
    					CurGroup = 'B';
    				}
    			} 
    			else if (CurGroup == 'B') 
    			{
    				if(CurFavSum*100 / iFavTimesContactedSum > 95) 
    				{
    					return;
    				}
    			}
    			alItem.ABCGroup = CurGroup;
    		}
      }
    }
  }

  /**
   * Loads the whole call log newest first, attaches contact data, swaps the list into alHistory
   * and groups it, which also rebuilds the history cursor. MainActivity.bLockHistoryChange is set
   * during the load and cleared at the end.
   */
  public void LoadHistoryList(boolean runInBackground) 
  {
    long startTime = System.currentTimeMillis();
    Log.i(TAG, "LoadHistoryList - Start");    

		MainActivity.bLockHistoryChange = true;
		
		ArrayList<BaseListItemClass> alLoadedContacts= new ArrayList<BaseListItemClass>();

		LoadCalllogItems(mContentResolver.query(CallLog.Calls.CONTENT_URI,
			CALL_LOG_PROJECTION, null, null, "date DESC"), alLoadedContacts, runInBackground);
		if(runInBackground && Thread.currentThread().isInterrupted()) 
			return;

    // Grouping runs on the published list, so its grouping fields are rewritten after the swap.
    alHistory = alLoadedContacts;
    
    GroupCalllogItems(alHistory, iCurrentHistroryMode, runInBackground);

		MainActivity.bLockHistoryChange = false;
		Log.i(TAG, "LoadHistoryList - End");    
		LogOperationTime("LoadHistoryList", startTime); 
  }

  /**
   * Queues a full background reload only when all three lists are empty, and returns whether it
   * did.
   */
  public boolean CheckAndRefreshAllData() 
  {
		boolean res = false;	
  	if(alFavorites.size()==0 && alHistory.size()==0 && alContacts.size()==0)
  	{	
			res = true;
	  	ForceStopBackgroundTask(futureLoadAllDataTables);
  		futureLoadAllDataTables = executorserviceThreadPool.submit(new LoadAllDataTablesRunnable());
		}
		return res;
  }

	/**
	 * Returns the cursor for view 0 favorites, 1 history or 2 contacts. With a filter or
	 * bForceReload a new cursor is built, which also refills alListSections; otherwise the cached
	 * cursor is returned and its saved sections are copied back into alListSections. Any other
	 * view value returns null.
	 */
	public synchronized Cursor ReloadListItems(String filter, int iCurrentViewMode, boolean bForceReload, boolean runInBackground)
	{
 		// Only the first call after construction logs the full loading time.
 		if(!bFullLoaded)
 		{	
 			bFullLoaded = true;
 	    LogOperationTime("Full loading time", startLoadTime); 
 		}	
 		Cursor res=null;
 	
		switch(iCurrentViewMode)
		{
		case 0:
			if(bForceReload || filter.length() > 0) 
			  res = MakeResultContactsCursor(alFavorites, filter, iCurrentFavoritesMode, false, runInBackground);
			else
			{	
  			res = matrixcursorFavorites;
  			alListSections.clear();
  			for(CallogDateSectionsInfo cdsi: listsectionsFavorites)
  			{
  				alListSections.add(cdsi);
  			}
			}	
			break;
		case 1:
			if(bForceReload || filter.length() > 0) 
  			res = MakeResultCalllogCursor(alHistory, filter, runInBackground);
			else
			{	
  			res = matrixcursorHistory;
  			alListSections.clear();
  			for(CallogDateSectionsInfo cdsi: listsectionsHistory)
  			{
  				alListSections.add(cdsi);
  			}
			}	
			break;
		case 2:
			if(bForceReload || filter.length() > 0) 
			  res = MakeResultContactsCursor(alContacts, filter, 0, true, runInBackground);
			else
			{	
  			res = matrixcursorContacts;
  			alListSections.clear();
  			for(CallogDateSectionsInfo cdsi: listsectionsContacts)
  			{
  				alListSections.add(cdsi);
  			}
			}	
			break;
		}
	  return res;
	}

	/**
	 * Builds a cursor of the items that match filter, or of all items when the filter is empty,
	 * and rebuilds alListSections. iSectionType 0 makes a section per uppercase first letter of
	 * the name; any other value uses ABCGroup. Returns null when interrupted in the background.
	 */
	private Cursor MakeResultContactsCursor(ArrayList<BaseListItemClass> alList, String filter, int iSectionType, 
			boolean bContacts, boolean runInBackground) 
	{
  	Thread currentThread = Thread.currentThread();

		BaseListItemClass alItem;

    String[] arrayOfValuesCurrent;
    arrayOfValuesCurrent = new String[MATRIX_PROJECTION.length]; 
    	
		String sSmartSearchName="";
		String sSmartSearchOrgAndTitle="";
		int ip1, ip2, ip3, ip4;      

		int iIdx;
		int iCursorPos = 0;

		int isp,icpc,ipc,ipd;

		boolean bFilter;
		
		long startTime = System.currentTimeMillis();
    Log.i(TAG, "MakeResultContactsCursor - Start");    
		
    alListSections.clear();
		
    MatrixCursor localMatrixCursor = new MatrixCursor(MATRIX_PROJECTION);
    
    // bFilter is true when there is nothing to filter, and then every item is included.
    if(filter.length()==0) 
    	bFilter=true;
    else 
    	bFilter = false;

    int nItems = alList.size(); 
    if(nItems > 0)
    {
    	char prevLetter = 0; 
      char Letter = '#';
    	for (iIdx = 0; iIdx < nItems; iIdx++) 
			{
    		if(runInBackground && currentThread.isInterrupted()) 
    			return null;

      	alItem = alList.get(iIdx); 

      	if(bContacts)
      	{	
      		// skip contacts hidden by the current group filter
      		if(alItem.ContactID <= iMaxContactID && ContactGroupArray[(int) (alItem.ContactID - iMinContactID)])
      			continue;
      	}

        ip1=-1;
        ip2=-1;
        ip3=-1;
        ip4=-1;
    		sSmartSearchName = "";
    		sSmartSearchOrgAndTitle = "";

    		if(!bFilter)
    		{	
    		  // Smart mode yields match-position strings and sets ip1 or ip3 to 0 when one is
    		  // found; the other modes yield indexes from FindMatch.
    		  if(matchSearchType==0)
    		  {
    		    sSmartSearchName = SmartFindMatch(alItem.KeysName, filter);
    		  	if(sSmartSearchName.length()>0)
    		  		ip1 = 0;
    		  	
    		  	sSmartSearchOrgAndTitle = SmartFindMatch(alItem.KeysOrgAndTitle, filter);
    		  	if(sSmartSearchOrgAndTitle.length()>0)
    		  		ip3 = 0;
    		  }
    		  else
    		  {
    		  	ip1 = FindMatch(alItem.KeysName, filter, false);
    		  	ip3 = FindMatch(alItem.KeysOrgAndTitle, filter, false);
    		  }
    		  // The main number is searched anywhere; all numbers are searched only when the main
    		  // one does not match.
    		  ip2 = FindMatch(alItem.KeysPhoneNumber, filter, true);
    		  if(ip2<0)
      		  ip4 = FindMatch(alItem.AllPhoneNumbersKeys, filter, true);
    		}  

    		// An item is added when unfiltered or when any of the four searches matched.
    		if(bFilter || ip1>=0 || ip2>=0 || ip3>=0 || ip4>=0)
    		{ 
      		arrayOfValuesCurrent[1] = alItem.Name;
      		// When the main number matched, the unformatted key is shown so the match offset in
      		// column 12 lines up with it.
      		if(ip2>=0)
        	{	
      			arrayOfValuesCurrent[2] = alItem.KeysPhoneNumber;
      			arrayOfValuesCurrent[3] = alItem.PhoneType;
      			arrayOfValuesCurrent[4] = alItem.PhoneLabel;
        	}
      		else if(ip4>=0)
        	{	
      			// AllPhoneNumbersKeys is a '|'-separated list; counting separators before the
      			// match finds which number matched. Example: keys "|111|222|" with a match at 5:
      			// the nearest '|' is at 4 and two separators come before, so the number is "222"
      			// and the offset within it is 5-4-1 = 0.
      			isp=-1;
        		ipc=0;
        	  for(ipd=ip4-1;ipd>=0;ipd--)
        	  {
        	  	if(alItem.AllPhoneNumbersKeys.charAt(ipd)=='|')
        	  	{
        	  		if(isp==-1) 
        	  			isp=ipd;
        	  		ipc++;
        	  	}
        	  }	
        		arrayOfValuesCurrent[2] = alItem.AllPhoneNumbersKeys.substring(isp+1,alItem.AllPhoneNumbersKeys.indexOf('|',isp+1));
        		ip2 = ip4-isp-1;

        		// The same separator count picks the matching fields from the type and label
        		// lists: with types "|2|3|", skipping two separators lands on "3".
        		icpc=ipc;
        		isp=0;
        		while(icpc>0)
        		{
        			isp = alItem.AllPhoneNumbersLabels.indexOf('|',isp)+1;
        			icpc--;
        		}  
        		arrayOfValuesCurrent[4] = alItem.AllPhoneNumbersLabels.substring(isp,alItem.AllPhoneNumbersLabels.indexOf('|',isp));

        		icpc=ipc;
        		isp=0;
        		while(icpc>0)
        		{
        			isp = alItem.AllPhoneNumbersTypes.indexOf('|',isp)+1;
        			icpc--;
        		}  
        		arrayOfValuesCurrent[3] = alItem.AllPhoneNumbersTypes.substring(isp,alItem.AllPhoneNumbersTypes.indexOf('|',isp));
        	}
      		else
        	{	
      			arrayOfValuesCurrent[2] = alItem.PhoneNumber;
      			arrayOfValuesCurrent[3] = alItem.PhoneType;
      			arrayOfValuesCurrent[4] = alItem.PhoneLabel;
        	}
      		// Columns 0 and 6 both carry the contact id; columns 8 to 10 and 14 to 16 are not set
      		// for contacts.
      		arrayOfValuesCurrent[5] = alItem.PhotoID;
      		arrayOfValuesCurrent[0] = alItem.ItemID;
      		arrayOfValuesCurrent[6] = alItem.ItemID;
      		arrayOfValuesCurrent[7] = alItem.OrgAndTitle;
      		if(matchSearchType==0)
      		{
      		  arrayOfValuesCurrent[11] = sSmartSearchName;
      		  arrayOfValuesCurrent[13] = sSmartSearchOrgAndTitle;
      		}
      		else
      		{	
      		  arrayOfValuesCurrent[11] = String.valueOf(ip1);
      		  arrayOfValuesCurrent[13] = String.valueOf(ip3);
      		}	
					arrayOfValuesCurrent[12] = String.valueOf(ip2);
					
          if(iSectionType == 0) 
          {
					  // An empty name keeps the previous letter, so it stays in the current
					  // section.
					  if (alItem.Name.length()>0)
				      Letter = Character.toUpperCase(alItem.Name.charAt(0));
          }
          else 
          	Letter = alItem.ABCGroup;
        	if(Letter != prevLetter) 
        	{
        	  prevLetter = Letter;
        	  alListSections.add(new CallogDateSectionsInfo(String.valueOf(prevLetter), iCursorPos));
        	}

        	localMatrixCursor.addRow(arrayOfValuesCurrent);
        	iCursorPos++;	
    		}
			}
    }
		Log.i(TAG, "MakeResultContactsCursor - End");    
		LogOperationTime("MakeResultContactsCursor", startTime); 

		return localMatrixCursor;
	}

	/**
	 * Turns a phone cursor into one item per contact, folding consecutive rows that share contact
	 * id column 6. The first row of a contact sets its main number; later rows are added to
	 * AllPhoneNumbers* and replace the main number when flagged super-primary. With bLT the
	 * contacts phone index is filled too. Returns the sum of times contacted, or 0 when
	 * interrupted; the cursor is always closed.
	 */
	private int LoadContactsItems(Cursor paramCursor, ArrayList<BaseListItemClass> alList, boolean bLT, boolean runInBackground)
	{
  	Thread currentThread = Thread.currentThread();
    
		int iCount;
		BaseListItemClass alItem;
    String supn;
    String spn,spt,spl;
		long idContactCurrent;
		ClassOrgAndTitle coat;
  	int iSumTimesContacted = 0;

  	long startTime = System.currentTimeMillis();
    String LogItem = "LoadContactsItems"+(bLT?"Contacts":"Favorites"); 
    Log.i(TAG, LogItem + " - ClearList - Start");    
    alList.clear();
    Log.i(TAG, LogItem + " - ClearList - End");    
    LogOperationTime("LoadContactsItems - ClearList", startTime); 
    
    Log.i(TAG, LogItem + " - Start");    
    
    if(paramCursor!=null && paramCursor.moveToFirst())
    { 
	  	int nRrows = paramCursor.getCount();
	  	if(nRrows > 0)
	  	{
		    // The first row is handled before the loop because the loop only starts new items on
		    // an id change.
		    alItem = new BaseListItemClass();
	  		iCount=0;
	      alItem.ContactID = paramCursor.getLong(6); 
	      alItem.Name = paramCursor.getString(0); 
	      alItem.PhoneNumber = paramCursor.getString(1);
	      alItem.PhoneType = paramCursor.getString(2);
	      alItem.PhoneLabel = paramCursor.getString(3);
	      alItem.PhotoID = paramCursor.getString(4); 
	      alItem.ItemID = String.valueOf(alItem.ContactID);
	      
	      // Organization data comes from mapCompanyTitle, so getContactsOrganizationAndWork must
	      // have run first.
	      if(alItem.ContactID <= iMaxContactID)
	      {
	      	coat = mapCompanyTitle[(int) (alItem.ContactID - iMinContactID)];
	      	alItem.OrgAndTitle = coat.COMPANY_TITLE;
	      	alItem.KeysOrgAndTitle = coat.KeysCompanyTitle;
	      }
      	else 
	      	alItem.OrgAndTitle = "";

	      if(matchSearchType==0)
	    		alItem.KeysName = StringToKey_Smart(alItem.Name);
	    	else if(matchSearchType==1)
	    		alItem.KeysName =  StringToKey_Word(alItem.Name);
	    	else
	    		alItem.KeysName =  StringToKey_AnyPos(alItem.Name);

	      alItem.KeysPhoneNumber = GetUnformattedPhoneNumber(alItem.PhoneNumber); 
	      // iCount is the position this item will take in alList, which LoadCalllogItems later
	      // uses to find the contact.
	      if(bLT)
	      	alContactsIndex.put(GetPhoneNumberIdentifyContactKey(alItem.KeysPhoneNumber), 
	      			new ClassPhoneInfo(iCount, alItem.PhoneNumber, alItem.PhoneType, alItem.PhoneLabel));
	      alItem.iTimesContacted = paramCursor.getInt(7);

	      alItem.account_type = paramCursor.getString(8);
    	  alItem.account_name = paramCursor.getString(9);
    	  
	      iSumTimesContacted += alItem.iTimesContacted;

	      idContactCurrent = alItem.ContactID;  
	      // A single row needs no loop; moving past it and reading would fail.
	      if(nRrows!=1) 
	      {
		      paramCursor.moveToNext();
		      do
				  { 
			    	if(runInBackground && currentThread.isInterrupted()) 
			    	{
			    		paramCursor.close();
			  		  return 0;
			    	}

			      // A new contact id closes the current item and starts the next one from this
			      // row.
			      if(idContactCurrent != paramCursor.getLong(6))
						{	
			      	alList.add(alItem);
	      	  	iCount++;
				      alItem = new BaseListItemClass();
				      alItem.ContactID = paramCursor.getLong(6); 
				      alItem.Name = paramCursor.getString(0); 
				      alItem.PhoneNumber = paramCursor.getString(1);
				      alItem.PhoneType = paramCursor.getString(2);
				      alItem.PhoneLabel = paramCursor.getString(3);
				      alItem.PhotoID	= paramCursor.getString(4); 
				      alItem.ItemID = String.valueOf(alItem.ContactID);
		      
				      if(alItem.ContactID <= iMaxContactID)
				      {
				      	coat = mapCompanyTitle[(int) (alItem.ContactID - iMinContactID)];
				      	alItem.OrgAndTitle = coat.COMPANY_TITLE;
				      	alItem.KeysOrgAndTitle = coat.KeysCompanyTitle;
				      }
			      	else 
				      alItem.OrgAndTitle = "";
	
	    		  	if(matchSearchType==0)
      		      alItem.KeysName = StringToKey_Smart(alItem.Name);
      		    else if(matchSearchType==1)
      		    	alItem.KeysName = StringToKey_Word(alItem.Name);
      		    else
      		    	alItem.KeysName = StringToKey_AnyPos(alItem.Name);

				      alItem.KeysPhoneNumber = GetUnformattedPhoneNumber(alItem.PhoneNumber); 
				      if(bLT)
				      	alContactsIndex.put(GetPhoneNumberIdentifyContactKey(alItem.KeysPhoneNumber), 
				      			new ClassPhoneInfo(iCount, alItem.PhoneNumber, alItem.PhoneType, alItem.PhoneLabel));
				      alItem.iTimesContacted = paramCursor.getInt(7);

				      alItem.account_type = paramCursor.getString(8);
			    	  alItem.account_name = paramCursor.getString(9);

			    	  iSumTimesContacted += alItem.iTimesContacted;

				      idContactCurrent = alItem.ContactID;
			      }
			      else
			      {
			      	// On a contact's second row the list still holds only its first character, so
			      	// the first row's number is added before the new one.
			      	if(alItem.AllPhoneNumbersKeys.length()==1)
			      	{
				    	  alItem.AllPhoneNumbersKeys += alItem.KeysPhoneNumber+"|";
				    	  alItem.AllPhoneNumbersTypes += getNotNullString(alItem.PhoneType)+"|";
				    	  alItem.AllPhoneNumbersLabels += getNotNullString(alItem.PhoneLabel)+"|";
			      	}
			    	  spn = paramCursor.getString(1);
				      supn = GetUnformattedPhoneNumber(spn); 
			    	  spt = paramCursor.getString(2);
			    	  spl = paramCursor.getString(3);
			    	  alItem.AllPhoneNumbersKeys += supn+"|";
			    	  alItem.AllPhoneNumbersTypes += getNotNullString(spt)+"|";
			    	  alItem.AllPhoneNumbersLabels += getNotNullString(spl)+"|";
			    	  if(bLT)
			      		alContactsIndex.put(GetPhoneNumberIdentifyContactKey(supn), 
			      		new ClassPhoneInfo(iCount, spn, spt, spl));
				      // A super-primary row becomes the main number shown for the contact.
				      if(paramCursor.getInt(5)!=0)
			    	  {
				        alItem.PhoneNumber = spn;
					      alItem.KeysPhoneNumber = supn;
				        alItem.PhoneType = spt;
				        alItem.PhoneLabel = spl;
			    	  }
			      }	
				  }
				  while(paramCursor.moveToNext());
	      	// The last item is added after the loop ends.
	      	alList.add(alItem);
	      	iCount++;
	      }
	      else
	    	  alList.add(alItem);
	  	}
    }
    if (paramCursor != null)
      paramCursor.close();
    Log.i(TAG, LogItem + " - End");    
    LogOperationTime(LogItem, startTime); 

	  return iSumTimesContacted;
	}

  private String getNotNullString(String str)
  {
  	return (str==null) ? "" : str;
  }
  
  /**
   * Resets every item to a group of its own, then folds calls according to iGroupMode and rebuilds
   * the cached history cursor. Folded items get bSkip, point iGroupItem at their head, and extend
   * the head's iGroupEnd and numRepeatsGroup. The list must be sorted newest first, as
   * LoadHistoryList queries it.
   */
  public void GroupCalllogItems(ArrayList<BaseListItemClass> alList, int iGroupMode, boolean runInBackground)
  {
    int j,k;
    int numItems;
    BaseListItemClass alItemJ,alItemK;
    long tchGroup;
    boolean bGroupIt;
    String ptchName;
    int thisCallType;
  	Thread currentThread = Thread.currentThread();

    iCurrentHistroryMode = iGroupMode;
    
    numItems = alList.size();

    if(numItems>0)
    {
      for(j=0; j < numItems; j++)
      {
    	  alItemJ = alList.get(j);
    	  alItemJ.bSkip = false;
    	  alItemJ.numRepeatsGroup = 1;
    	  alItemJ.iGroupItem = j;
        alItemJ.iGroupStart = j;
        alItemJ.iGroupEnd = j;
      }
      
      if(iGroupMode > 0)
      {
      	if(iGroupMode == 1) // All by contacts
        {
          // Mode 1: each unskipped head absorbs later calls from the same day that belong to the
          // same contact, or, for calls without a contact, the same number. Example: same-day
          // calls A, B, A give head 0 with range 0..2 and 2 repeats; the B call stays its own head
          // inside that range.
          j=0;
      	  while(j < numItems)
          {
        	  if(runInBackground && currentThread.isInterrupted()) 
        		  return;
        	  else
        	  {  
        	    while(j < numItems && alList.get(j).bSkip)
                j++;
      
              if(j>=numItems)
      	        break;

              alItemJ = alList.get(j);
              tchGroup = alItemJ.CalllogDateAligned;
      	      ptchName = alItemJ.PhoneNumber;
      	      long oIdContact = alItemJ.ContactID;
              alItemJ.iGroupStart = j;
              alItemJ.iGroupEnd = j;
              alItemJ.iGroupItem = j;
                 
              k=j+1;
              // Sorting by date keeps calls of one day contiguous, so the scan stops at the first
              // call from another day.
              while(k < numItems && alList.get(k).CalllogDateAligned == tchGroup)
              {            
                alItemK = alList.get(k);

                if(alItemK.bSkip)
                {
                	k++;
                	continue;
                }
                
                bGroupIt = false; 
			      	  if(oIdContact != -1)
			      	  {	
			      	  	if(alItemK.ContactID == oIdContact)
			      	  		bGroupIt = true; 
			      	  }
			      	  else if(ptchName.equals(alItemK.PhoneNumber))
              	bGroupIt = true; 
    	     
                if(bGroupIt)
                {
                	alItemJ.numRepeatsGroup++;
                  alItemJ.iGroupEnd = k;
                  alItemK.bSkip = true;
                  alItemK.iGroupItem = j;
                }
                k++;
              }
              j++;
        	  }
          }
        }
        else if(iGroupMode >= 2 && iGroupMode <= 4) // By call type
        {
          // Modes 2 to 4 keep only the selected call type; every other call is marked skipped,
          // then heads fold same-day calls as in mode 1.
          thisCallType = CallLog.Calls.OUTGOING_TYPE;
                  
          switch(iGroupMode)
          {
          case 2:
            thisCallType = CallLog.Calls.MISSED_TYPE;
            break;
          case 3:
            thisCallType = CallLog.Calls.INCOMING_TYPE;
            break;
          case 4:
            thisCallType = CallLog.Calls.OUTGOING_TYPE;
            break;
          }      
      	
          j=0;
      	  while(j < numItems)
          {
            while(j < numItems && alList.get(j).bSkip)
              j++;
            if(j>=numItems)
            {
              break;  
            }	
            // Skip to some call type
            while(j < numItems && alList.get(j).iCallType!=thisCallType)
            {
            	alList.get(j).bSkip = true;
              j++;
            }
            if(j>=numItems)
            {
              break;  
            }	

            alItemJ = alList.get(j);
      	    
            tchGroup = alItemJ.CalllogDateAligned;
      	      ptchName = alItemJ.PhoneNumber;
      	      long oIdContact = alItemJ.ContactID;
              alItemJ.iGroupStart = j;
              alItemJ.iGroupEnd = j;
                alItemJ.iGroupItem = j;
              k=j+1;
              
              while(k < numItems && alList.get(k).CalllogDateAligned == tchGroup)
              {            
                alItemK = alList.get(k);
                
                // A call of another type inside the day is skipped rather than folded.
                if(alItemK.iCallType!=thisCallType)
                	alItemK.bSkip = true;
                
                if(alItemK.bSkip)
                {
                  k++;
                  continue;
                }
                
                bGroupIt = false; 
			      	  if(oIdContact != -1)
			      	  {	
			      	  	if(alItemK.ContactID == oIdContact)
			      	  		bGroupIt = true; 
			      	  }
			      	  else if(ptchName.equals(alItemK.PhoneNumber))
                bGroupIt = true; 
    	     
                if(bGroupIt)
                {
                  alItemJ.numRepeatsGroup++;
                  alItemJ.iGroupEnd = k;
                  alItemK.bSkip = true;
                  alItemK.iGroupItem = j;
                }
                k++;
              }
              j++;
            }
          }
        }
      }
      
	    // The cursor and its section snapshot are replaced together under the instance lock.
	    if(!runInBackground || !currentThread.isInterrupted()) 
      {
      	  synchronized (this) {
      	  matrixcursorHistory = (MatrixCursor) ReloadListItems("", 1, true, runInBackground);
      	  listsectionsHistory.clear();
    		for(CallogDateSectionsInfo cdsi: alListSections)
    		{
    			listsectionsHistory.add(cdsi);
    		}
      	  }
      }
    }
    
  /**
   * Builds a history cursor from the unskipped items that match filter, with a date section each
   * time the aligned day changes. Column 15 holds the item's index in alList for
   * GetCalllogItemsCollapsed, and column 14 its repeat count. Unlike the contacts builder, only
   * the main number is searched.
   */
  private Cursor MakeResultCalllogCursor(ArrayList<BaseListItemClass> alList, String filter, boolean runInBackground)
	{
  	Thread currentThread = Thread.currentThread();

		BaseListItemClass alItem;

    String[] arrayOfValuesCurrent;
    arrayOfValuesCurrent = new String[MATRIX_PROJECTION.length]; 
    	
		String sSmartSearchName="";
		String sSmartSearchOrgAndTitle="";
		int ip1, ip2, ip3;      

		int iIdx;
		int iCursorPos = 0;

		boolean bFilter;
		
		long startTime = System.currentTimeMillis();
		Log.i(TAG, "MakeResultCalllogCursor - Start"); 

    alListSections.clear();
		
    MatrixCursor localMatrixCursor = new MatrixCursor(MATRIX_PROJECTION);
    
    if(filter.length()==0) 
    	bFilter=true;
    else 
    	bFilter = false;

    long prevdate = 0;
    int nItems = alList.size();
    if(nItems > 0)
    {	
    	for(iIdx = 0; iIdx < nItems; iIdx ++) 
			{
    		if( runInBackground && currentThread.isInterrupted()) 
          return null;
    		else
    		{  
	      	alItem = alList.get(iIdx); 
	
	      	// Folded calls appear only through their group head.
	      	if(alItem.bSkip)
	      		continue;
	
	        ip1=-1;
	        ip2=-1;
	        ip3=-1;
	    		sSmartSearchName = "";
	    		sSmartSearchOrgAndTitle = "";
	
	    		if(!bFilter)
	    		{	
	    		  if(matchSearchType==0)
	    		  {
	    		    sSmartSearchName = SmartFindMatch(alItem.KeysName, filter);
	    		  	if(sSmartSearchName.length()>0)
	    		  		ip1 = 0;
	    		  	
	    		  	sSmartSearchOrgAndTitle = SmartFindMatch(alItem.KeysOrgAndTitle, filter);
	    		  	if(sSmartSearchOrgAndTitle.length()>0)
	    		  		ip3 = 0;
	    		  }
	    		  else
	    		  {
	    		  	ip1 = FindMatch(alItem.KeysName, filter, false);
	    		  	ip3 = FindMatch(alItem.KeysOrgAndTitle, filter, false);
	    		  }
	    		  ip2 = FindMatch(alItem.KeysPhoneNumber, filter, true);
	    		}  
	
	    		if(bFilter || ip1>=0 || ip2>=0  || ip3>=0)
	    		{ 
	      		arrayOfValuesCurrent[1] = alItem.Name;
	      		if(ip2>=0)
	      			arrayOfValuesCurrent[2] = alItem.KeysPhoneNumber;
	      		else
	      			arrayOfValuesCurrent[2] = alItem.PhoneNumber;
	      		arrayOfValuesCurrent[3] = alItem.PhoneType;
	      		arrayOfValuesCurrent[4] = alItem.PhoneLabel;
	      		arrayOfValuesCurrent[5] = alItem.PhotoID;
	      		arrayOfValuesCurrent[0] = alItem.ItemID;
	      		arrayOfValuesCurrent[6] = String.valueOf(alItem.ContactID);
	      		arrayOfValuesCurrent[7] = alItem.OrgAndTitle;
	      		arrayOfValuesCurrent[9] = alItem.CallDate;
	      		arrayOfValuesCurrent[8] = alItem.CallType;
	      		arrayOfValuesCurrent[10] = alItem.CallDuration;
	      		if(matchSearchType==0)
	      		{
	      		  arrayOfValuesCurrent[11] = sSmartSearchName;
	      		  arrayOfValuesCurrent[13] = sSmartSearchOrgAndTitle;
	      		}
	      		else
	      		{	
	      		  arrayOfValuesCurrent[11] = String.valueOf(ip1);
	      		  arrayOfValuesCurrent[13] = String.valueOf(ip3);
	      		}	
  					arrayOfValuesCurrent[12] = String.valueOf(ip2);
	      		arrayOfValuesCurrent[14] = String.valueOf(alItem.numRepeatsGroup);
	      		arrayOfValuesCurrent[15] = String.valueOf(iIdx);
	      		// Column 16 numbers the SIM: "0" when only one value was seen or none, both ids
	      		// still -77. Otherwise numbering is 1-based from the lowest id when names are used
	      		// and the range is at most 50, else 1 for the lowest and 2 for the highest.
	      		// Example: ids 0 and 1 give "1" and "2".
	      		if(iMinSimID==iMaxSimID)
	      			arrayOfValuesCurrent[16] = "0";
						else
						{	
							if(bUseNamesSIMInHistoryValue)
							{
					  	if(iMaxSimID-iMinSimID<=50)
		      			arrayOfValuesCurrent[16] = String.valueOf(alItem.iSIMID-iMinSimID+1);
					  	else
		      			arrayOfValuesCurrent[16] = "0";
							}	
							else
							{
								if(alItem.iSIMID==iMinSimID)
				      	  arrayOfValuesCurrent[16] = "1";
				        else if(alItem.iSIMID==iMaxSimID) 
				      	  arrayOfValuesCurrent[16] = "2";
				      	else 
				      		arrayOfValuesCurrent[16] = "0";
							}	
						}	
						
					  // Items come newest first, so each new day starts a section labelled with
					  // that day.
					  if(alItem.CalllogDateAligned != prevdate)
					  {	
					    prevdate = alItem.CalllogDateAligned;
				      alListSections.add(new CallogDateSectionsInfo(DateFormat.format("dd MMM, E", prevdate).toString(), iCursorPos));
					  }  
        	localMatrixCursor.addRow(arrayOfValuesCurrent);
        	iCursorPos++;	
	    		}
    		}
			}
    }
		Log.i(TAG, "MakeResultCalllogCursor - End");    
		LogOperationTime("MakeResultCalllogCursor", startTime); 

		return localMatrixCursor;
	}

  /**
   * Reads each call-log row into an item, aligns its date to local midnight, fills name, photo and
   * organization from the matching contact when its caller-id key is in alContactsIndex, and
   * otherwise uses the call log's cached values. With a SIM column it records the SIM id and
   * widens iMinSimID and iMaxSimID.
   */
  private void LoadCalllogItems(Cursor paramCursor, ArrayList<BaseListItemClass> alList, boolean runInBackground)
  {
  	Thread currentThread = Thread.currentThread();
    boolean bDualSIM = bDualSimFound; 

    Log.i(TAG, "LoadCalllogItems - Start");    
	

    long startTime = System.currentTimeMillis();
    alList.clear();
    Time tm = new Time();
    if(paramCursor!=null && paramCursor.moveToFirst())
    { 
		  do
		  { 
	    	if(runInBackground && currentThread.isInterrupted()) 
	    	{
	    		paramCursor.close();
	    		return;
	    	}

	      BaseListItemClass alItem = new BaseListItemClass();

	      // -1 marks a call without a matching contact; grouping and MakeContactPhoneNumberList
	      // both test for it.
	      alItem.ContactID = -1;
	      alItem.PhoneNumber = paramCursor.getString(2);
	      alItem.KeysPhoneNumber = GetUnformattedPhoneNumber(alItem.PhoneNumber); 
	      alItem.ItemID = paramCursor.getString(0);
	      alItem.CallDate = paramCursor.getString(6);
	      alItem.CallType = paramCursor.getString(5);
	      alItem.iCallType = paramCursor.getInt(5);
	      alItem.CallDuration = paramCursor.getString(7);

    	  // Zeroing the time fields gives the same value for every call of one local day, e.g. a
    	  // call at 15:42 maps to that day's 00:00.
    	  tm.set(paramCursor.getLong(6));
		    tm.hour = 0;
		    tm.minute = 0;
		    tm.second = 0;
		    tm.normalize(true);
		    alItem.CalllogDateAligned = tm.toMillis(true);

		    // alContactsIndex and alContacts must come from the same contacts load, since
		    // alContact_Idx is a position in that list.
		    ClassPhoneInfo ciIdx = alContactsIndex.get(GetPhoneNumberIdentifyContactKey(alItem.KeysPhoneNumber));
	      if(ciIdx != null)
		    {
	      	BaseListItemClass blic = alContacts.get(ciIdx.alContact_Idx);
		    	
	        alItem.Name = blic.Name;
	        alItem.KeysName = blic.KeysName;
	        alItem.PhotoID = blic.PhotoID;
	       	alItem.ContactID = blic.ContactID; 
	        alItem.PhoneNumber = ciIdx.CONTACT_PHONE_NUMBER;
	        alItem.PhoneType = ciIdx.CONTACT_PHONE_TYPE;
	        alItem.PhoneLabel = ciIdx.CONTACT_PHONE_LABEL;
	        alItem.OrgAndTitle = blic.OrgAndTitle;
	        alItem.KeysOrgAndTitle = blic.KeysOrgAndTitle;
		    }
	      else
		    {
		      alItem.Name = paramCursor.getString(1);
		      alItem.PhoneType = paramCursor.getString(3);
		      alItem.PhoneLabel = paramCursor.getString(4);
		      alItem.PhotoID = null;
		      alItem.OrgAndTitle = "";
		      alItem.KeysOrgAndTitle = "";
  		    if(matchSearchType==0)
      	    alItem.KeysName = StringToKey_Smart(alItem.Name);
      	  else if(matchSearchType==1)
      	  	alItem.KeysName = StringToKey_Word(alItem.Name);
      	  else
      	  	alItem.KeysName = StringToKey_AnyPos(alItem.Name);
		    }	

	      if(bDualSIM)
	      {
	      	if(isMTKSimIDColumnString)
	      	{	
	      		// A null SIM text is stored under "-".
	      		String s = paramCursor.getString(8);
	      		if(s==null)
	      			s = "-";
	          Integer liid;
	          if(mapSIMID.containsKey(s))
	            liid = mapSIMID.get(s);
	          else
	          {
	            // An unseen value gets the next integer, the current map size: 0 for the first,
	            // then 1.
	            liid = new Integer(mapSIMID.size());
	            mapSIMID.put(s, liid);
	          } 
	          alItem.iSIMID = liid.intValue(); 
	      	}
	      	else 
	          alItem.iSIMID = paramCursor.getInt(8);
            
	        if(iMinSimID==-77)
	          iMinSimID = alItem.iSIMID;
	        else if(iMinSimID>alItem.iSIMID)
	          iMinSimID = alItem.iSIMID;

	        if(iMaxSimID==-77)
	          iMaxSimID = alItem.iSIMID;
	        else if(iMaxSimID<alItem.iSIMID)
	          iMaxSimID = alItem.iSIMID;
	      }
	
	      alList.add(alItem);
		  }
		  while(paramCursor.moveToNext());
    }
    if (paramCursor != null)
      paramCursor.close();

    // Newly assigned SIM integers are saved so later loads reuse them.
    if(bDualSIM)
    {
    	if(isMTKSimIDColumnString)
        saveSIMIDsMap(mapSIMID);
    }

    Log.i(TAG, "LoadCalllogItems - End");    
    LogOperationTime("LoadCalllogItems", startTime); 
  }

  /**
   * Caller-id key: strips spaces, parentheses, hyphens and '+' and keeps the last
   * iCallerIDDigitsNumber characters. With 10 digits, "+1 (555) 123-4567" becomes "15551234567"
   * and then "5551234567". Null gives "".
   */
  private String GetPhoneNumberIdentifyContactKey(String asNumber) 
  {
		if(asNumber == null)       
			return "";
		if(bCacheKeyStrings && mapIdentifyNumberToKey.containsKey(asNumber))
		{
			return mapIdentifyNumberToKey.get(asNumber);
		}
		else
		{
			int count = asNumber.length();
			StringBuffer output = new StringBuffer(count);
			for (int i = 0; i < count; i++) 
			{
			  char ch = asNumber.charAt(i);
			  if (ch == ' ' || ch == '(' || ch == ')' || ch == '-' || ch == '+') 
				  continue;
			  else
			  {
				  output.append(ch);				
			  }
			}
		  
			// Only numbers no longer than the digit count are cached; shortened results are
			// returned before the cache step.
			int ipos = output.length()-iCallerIDDigitsNumber;
			if(ipos>0)
				return output.substring(ipos);
			else
			{
				if(bCacheKeyStrings)
				{	
					mapIdentifyNumberToKey.put(asNumber, output.toString());
					mapIdentifyNumberToKeyModifyed = true;
				}
				return output.toString();
			}	
		}
	}

  /**
   * Returns "number\nlabel" entries for every phone of a contact. A negative contact id, as used
   * for call-log entries without a contact, gives only strPhone without a query. Long.valueOf
   * throws when the id text is not a number.
   */
  public static String[] MakeContactPhoneNumberList(String strContactID, String strPhone, Context context) 
  {
    Cursor pCur;
    String[] sRetVal;
    
    long iContactID = Long.valueOf(strContactID);

    if(iContactID < 0)
      sRetVal = new String[]{strPhone}; 
    else
    {
  	  ContentResolver cr = context.getContentResolver();
      int iIdx;

      sRetVal = new String[0];

      pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
          new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL}, 
          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{strContactID}, null);
      if(pCur.moveToFirst())
      {	
      	sRetVal = new String[pCur.getCount()];
      	iIdx=0;
        do
        {
        	sRetVal[iIdx] = pCur.getString(0)+"\n";
  		    // getTypeLabel gives the localized type name, or the custom label for a custom type; a
  		    // null type falls back to the unknown-detail string.
  		    if(!pCur.isNull(1))
  		    	sRetVal[iIdx] += (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(
          	  context.getResources(),
            		pCur.getInt(1),
            		pCur.getString(2));
  		    else
  		    	sRetVal[iIdx] += context.getResources().getString(R.string.contact_details_unknown);
        	iIdx++;
        }
        while(pCur.moveToNext());
      }
      if (pCur != null)
        pCur.close();
    }
    return sRetVal;
  }

	/**
	 * Reacts to call-log changes by replacing any pending history reload with a new one.
	 */
	private class ContactAccessorCallogContentObserver extends ContentObserver 
	{

		public ContactAccessorCallogContentObserver() 
		{
			// No Handler is given, so onChange is not posted to a particular thread.
			super(null);
		}

		@Override
		public boolean deliverSelfNotifications() 
		{
			return true;
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			super.onChange(selfChange);
			Log.w(TAG, "ContactAccessorCallogContentObserver - Event");	
    	// The previous history task is cancelled first, so at most one queued history reload
    	// remains per event.
    	ForceStopBackgroundTask(futureLoadHistoryTables);
    	futureLoadHistoryTables = executorserviceThreadPool.submit(new LoadHistoryTablesRunnable());
		}
	}
  
  /**
   * History reload task: reloads frequency-based favorites first, since their order depends on
   * call counts, then the call log, and finally flags the list for recalculation and broadcasts a
   * reload without the image-cache check.
   */
  class LoadHistoryTablesRunnable implements Runnable
  {  
    @Override
	  public void run()
    {
      if(!Thread.currentThread().isInterrupted())
    	{	
      	if(iCurrentFavoritesMode==1)
      	{	
          LoadFavoritesList(true);
          if(Thread.currentThread().isInterrupted()) 
        	  return;
      	}	

        LoadHistoryList(true);
    	  if(!Thread.currentThread().isInterrupted()) 
        {
          MainActivity.bNeedRecalcList=true;
          SendRealoadListMessage(false);
    		  // Clearing the flag here re-enables full reloads on raw-contact changes after a
    		  // call.
    		  bOnPhoneCallEvent = false;
        }
    	}
    }
  }

	/**
	 * Reacts to raw-contact changes with a full reload, unless a call event has been flagged and
	 * not yet cleared by a history reload.
	 */
	private class ContactAccessorRawContactsContentObserver extends ContentObserver 
	{

		public ContactAccessorRawContactsContentObserver() 
		{
			super(null);
		}

		@Override
		public boolean deliverSelfNotifications() 
		{
			return true;
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			super.onChange(selfChange);
			Log.w(TAG, "ContactAccessorRawContactsContentObserver - Event");	
			if(!bOnPhoneCallEvent)
			{	
				Log.w(TAG, "ContactAccessorRawContactsContentObserver - LoadAllDataTables");	
		    ForceStopBackgroundTask(futureLoadAllDataTables);
		    futureLoadAllDataTables = executorserviceThreadPool.submit(new LoadAllDataTablesRunnable());
			}	
		}
	}

  /**
   * Full reload task; when it finishes uninterrupted it flags the list and broadcasts a reload
   * that also asks for an image-cache check.
   */
  class LoadAllDataTablesRunnable implements Runnable
  {  
    @Override
	  public void run()
    {
      if(!Thread.currentThread().isInterrupted())
    	{	
        getAllTablesData(true);
    	  if(!Thread.currentThread().isInterrupted()) 
        {
          MainActivity.bNeedRecalcList=true;
          SendRealoadListMessage(true);
        }
    	}
    }
  }

  /**
   * Sets bOnPhoneCallEvent when a call rings or goes off-hook; going idle leaves it set, and only
   * LoadHistoryTablesRunnable clears it.
   */
  private class ContactAccessorPhoneStateListener extends PhoneStateListener
	{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			switch(state) 
			{
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					bOnPhoneCallEvent = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					bOnPhoneCallEvent = true;
					break;
			}
		}
	}

}
