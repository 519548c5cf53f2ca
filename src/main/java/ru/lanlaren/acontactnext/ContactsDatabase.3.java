/*
 * Holds the app's shared contact and call-log state: static settings read from preferences,
 * in-memory caches keyed by contact id or phone number, and a handle to the app's own SQLite
 * database. Settings loaded by loadPreferences decide whether setDualSimSettings probes the system
 * call log for a column that tells SIM cards apart, and that probe fixes both the projection used
 * for call-log queries and the persisted map from SIM values to indexes. The clearing and deleting
 * methods remove database rows and the matching in-memory entries together. Each database write
 * first reopens the connection through openDatabase if it is closed.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import mnp.MnpResponse;
import app.mnp.MnpCacheManager;
import app.settings.ContactUtils;
import app.settings.QuickContactLoader;
import telephony.SimInfoUtils;
import text.StringResources;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import ru.lanlaren.acontactnext.contacts.quickcontact.ExpandingEntryCardView;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;

import app.model.ContactStat;
import app.model.DialRule;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import app.model.TimedEvent;

public class ContactsDatabase {
  /**
   * Passed unchecked to the preference and MNP cache helpers by saveSimIdMap, setDualSimSettings
   * and clearMnpCache; only loadGroupFilter tests it for null.
   */
  public static Context appContext;
  /**
   * Selection built by loadGroupFilter; it stays empty when no groups are stored.
   */
  public static String contactFilter;
  public static boolean groupInclusive;
  /**
   * Maps each distinct value of the SIM column (nulls stored as "-") to an index given in
   * first-seen order, persisted as JSON under file "SIMIDs" and key "mapSIMID".
   */
  public static HashMap<String,Integer> simIdMap;
  public static int countryOffset;
  public static boolean simEnabled = true;
  public static boolean deleteExisting = false;
  /**
   * Parsed from a preference string: 2 keeps the SIM column out of the projection, and 0 keeps it
   * in even when only a fallback column was found.
   */
  public static int simMode = 1;
  public static ThemeDownloadFinishedRunnable[] cachedGroups = new ThemeDownloadFinishedRunnable[0];
  public static boolean primaryOptionEnabled = true;
  public static boolean alwaysShowCountry = false;
  public static boolean secondaryOptionEnabled = true;
  public static boolean tertiaryOptionEnabled = true;
  /**
   * lastNumber, lastFormatted, defaultPhoto and badge are filled from resources the first time a
   * placeholder card is built, then shared by every later placeholder.
   */
  public String lastNumber;
  public String lastFormatted;
  public Drawable defaultPhoto;
  public Drawable badge;
  public boolean hasPostDialDigits;
  public boolean simColumnAvailable;
  public boolean simColumnFallback;
  public int simCardCount;
  public boolean simColumnDetected;
  /**
   * Cursor type code of the SIM column; a null type (0) is replaced by the first non-null value's
   * type, or by 3 (string) when every value is null.
   */
  public int simColumnType;
  public String simColumnName;
  /**
   * Call-log columns chosen at the end of setDualSimSettings.
   */
  public String[] projection;
  public Handler handler = new Handler();
  public boolean paused = false;
  public boolean dirty2 = false;
  /**
   * contactsByNumber and contactsById2 are emptied together with the MNP tables in clearMnpCache.
   */
  public HashMap<String,ContactStat> contactsByNumber = new HashMap<>();
  public HashMap<Long,ContactStat> contactsById2 = new HashMap<>();
  public HashMap<Long,NameKey> callLogsById = new HashMap<>();
  public ArrayList<DialRule> dialRules = new ArrayList<>();
  /**
   * deleteCallLogs removes entries from this map using the date values of the deleted rows.
   */
  public HashMap<Long,TimedEvent> contactsById = new HashMap<>();
  public HashMap<Long,QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
  public HashMap<String,QuickContactActivity.QuickContactInfo> quickContactsByNumber = new HashMap<>();
  public int countryCode = -1;
  /**
   * Emptied by clearMnpCache so numbers are formatted again with fresh lookup data.
   */
  public HashMap<String,CachedNumberInfo> formattingCache = new HashMap<>();
  public ContentResolver resolver;
  public SQLiteDatabase database;

  /**
   * Try to fetch information from CallLog.
   * @return first call id & date in ms[len=2], else null
   */
  public final long[] getLastCallLogIdAndDate(){
    long idAndDate[] = null;
    Cursor cursor = null;
    try {
      // Appending LIMIT to the sort order makes the provider return only the oldest row, so the
      // result is {id, date} of the first call.
      cursor = resolver.query(myApplication.callLogUri,
                          new String[]{"_id", "date"},
                          null,
                          null,
                          "date ASC LIMIT 1"
                               );
      if (cursor != null) {
        if (cursor.moveToFirst()){
          idAndDate = new long[2];
          idAndDate[0] = cursor.getLong(0);
          idAndDate[1] = cursor.getLong(1);
        }
      }
    } catch (Exception ex) {
      // A failed query is logged and yields null, the same result as an empty call log.
      Log.e("AGC_DBContacts", "getCalllogLastIdAndDate Exception="+ex.toString());
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return idAndDate;
  }

  public boolean startMnpLookup(Context ctx,
                                String number,
                                String formatted_number,
                                NumberInfoCacheEntry nice){
    // No request is made without a context or a formatted number; the caller sees false, as for a
    // rejected request.
    if (ctx == null)
      return false;
    if (TextUtils.isEmpty(formatted_number))
      return false;

    boolean res = MnpResponse.requestLookup(ctx,
                                paused,
                                ctx.getPackageName(),
                                number,
                                formatted_number,
                                null,
                                false,
                                false);
    // The entry is marked as loading only when the request was accepted, so nothing waits on a
    // lookup that never started.
    if (res) {
      if (nice != null)
        nice.isLoadingMNPService = true;
    }
    return res;
  }

  public void clearMnpCache(){
    if (database==null || !database.isOpen())
      openDatabase();
    // If the app database cannot be opened the method returns here, leaving the MNP table and all
    // in-memory caches untouched.
    if (database!=null && database.isOpen())
      execSqlSafely(database, "delete from mnp_phones");
    else
      return;
    MnpCacheManager mnpCache = MnpCacheManager.getInstance(appContext);
    SQLiteDatabase mnpDatabase = mnpCache.database;
    if (mnpDatabase == null || !mnpDatabase.isOpen())
      mnpCache.openDatabase();
    // The field is read again because openDatabase may have replaced the database object fetched
    // above.
    mnpDatabase = mnpCache.database;
    if (mnpDatabase != null && mnpDatabase.isOpen()) {
      try {
        // A failure here is only logged; the in-memory caches below are still cleared.
        mnpDatabase.execSQL("delete from mnp_records");
      } catch (Exception ex) {
        Log.e("MNPDBHelper", ex.toString());
      }
    }
    // Caches built from lookup results are dropped so later calls rebuild them from the emptied
    // tables.
    formattingCache.clear();
    clearQuickContacts();
    contactsByNumber.clear();
    contactsById2.clear();
  }

  public final void saveSimIdMap(final String fileName, final String key, final HashMap<String,Integer> map) {
    NullSafePreferences prefs = NullSafePreferences.open(appContext, fileName, Context.MODE_PRIVATE);
    // The map is stored as a JSON object string, for example {"-":0,"1":1}.
    String st = new JSONObject(map).toString();
    NullSafeEditor editor = prefs.edit();
    // The key is removed and committed, then written and committed again; a null inner editor
    // skips that step but the commit still runs.
    SharedPreferences.Editor removeEditor = editor.editor;
    if (removeEditor != null)
      removeEditor.remove(key);
    editor.commit();
    SharedPreferences.Editor putEditor = editor.editor;
    if (putEditor != null)
      putEditor.putString(key, st);
    editor.commit();
    // Slot assignment is refreshed after every save so it follows the persisted map.
    updateSimSlots();
  }

  public void loadGroupFilter() {
    String s = "";
    // The shared filter is reset first, so when preferences cannot be read no group filter is
    // applied.
    String filter = contactFilter = "";
    SharedPreferences sharedPreferences = null;
    if (appContext != null) {
      try {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
      } catch (Exception ignored) {}
    }
    if (sharedPreferences != null)
      s = sharedPreferences.getString("contacts_groups_to_show_list_string", "");
    // Without preferences the group setting defaults to inclusive.
    groupInclusive = sharedPreferences != null ? sharedPreferences.getBoolean("contacts_groups_to_show_display", true) : true;
    int len = 0;
    if (s.length() > 0) {
      // len 1 means a single group id and 2 a comma-separated list; a string starting with a comma
      // counts as a single id.
      len = s.indexOf(',') > 0 ? 2 : 1;
    }
    if (len > 0) {
      // Example: "3,7" gives GROUP_ROW_ID IN (3,7) AND MIMETYPE='<group membership item type>',
      // while "3" gives GROUP_ROW_ID=3 with the same MIME condition.
      String exceptState = len == 1 ? "=" + s : " IN (" + s;
      String closeState = len == 1 ? "" : ")";
      filter = new StringBuilder()
                     .append(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)
                     .append(exceptState)
                     .append(closeState)
                     .append(" AND ")
                     .append(ContactsContract.Data.MIMETYPE)
                     .append("='")
                     .append(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                     .append("'")
                     .toString();
    }
    contactFilter = filter;
  }

  public QuickContactActivity.QuickContactInfo getContactCard(Activity activity,
                                                              long contactId,
                                                              String number,
                                                              boolean isIncoming){
    // A non-negative id means a stored contact, whose card is loaded once and cached per id.
    if (contactId >= 0) {
      if (quickContactsById.containsKey(contactId)) {
        return quickContactsById.get(contactId);
      } else {
        Uri lookUpUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                             String.valueOf(contactId));
        QuickContactLoader l = new QuickContactLoader(activity, this, lookUpUri, false, null);
        QuickContactActivity.QuickContactInfo qci = l.loadQuickContact();
        // Only successful loads are cached; a null card falls through to return null and is loaded
        // again on the next call.
        if (qci != null) {
          quickContactsById.put(contactId, qci);
          return qci;
        }
      }
    } else if (!TextUtils.isEmpty(number)) {
      // A negative id with a number yields a one-entry placeholder card, cached per number so it
      // is built only once.
      if (quickContactsByNumber.containsKey(number)) {
        return quickContactsByNumber.get(number);
      } else{
        // Placeholder card for a number without a contact
        QuickContactActivity.QuickContactInfo d = new QuickContactActivity.QuickContactInfo();
        d.title = "";
        d.subtitle = "";
        d.extraEntries = new ArrayList<>();
        ArrayList<ExpandingEntryCardView.ContactCardEntry> header = new ArrayList<>();
        ArrayList body = new ArrayList<>();
        if (lastNumber == null)
          lastNumber = activity.getResources().getString(ru.lanlaren.acontactnextdonateedition.R.string.UNKNOWN_NUMBER);
        if (lastFormatted == null)
          lastFormatted = activity.getResources().getString(ru.lanlaren.acontactnextdonateedition.R.string.call_other);
        if (defaultPhoto == null)
          defaultPhoto = activity.getDrawable(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_phone_24dp);
        if (badge == null)
          badge = activity.getDrawable(ru.lanlaren.acontactnextdonateedition.R.drawable.ic_message_24dp_mirrored);

        // A geographic description is looked up only for incoming calls; outgoing placeholders
        // leave that field null.
        ExpandingEntryCardView.ContactCardEntry e = new ExpandingEntryCardView.ContactCardEntry(
          -1,
          number,
          "vnd.android.cursor.item/phone_v2",
          defaultPhoto,
          number,
          isIncoming ? getGeoDescription(activity, number) : null,
          null,
          lastNumber,
          null,
          StringResources.getPhoneContentDescription(lastFormatted+" "+lastNumber+" "+number, number),
          null,
          badge,
          null,
          null,
          true,
          false,
          null,
          null,
          null,
          null,
          1,
          null,
          ru.lanlaren.acontactnextdonateedition.R.drawable.ic_phone_24dp,
          null, null, null, null, null,
          null, null, null, null, null,
          null, null, null, null, null,
          false);
        header.add(e);
        // entryGroups is a list of groups, each a list of card entries; here it holds one group
        // with the single phone entry.
        body.add(header);
        d.entryGroups = body;
        d.data = null;
        quickContactsByNumber.put(number, d);
        return d;
      }
    }
    // Reached when the id is negative and the number empty, or when loading a contact's card
    // failed.
    return null;
  }

  public void deleteCallLogs(String what) {
    if (database==null || !database.isOpen())
      openDatabase();
    if (database!=null && database.isOpen()) {
      if (database==null || !database.isOpen())
        openDatabase();
      String fnd = null;
      if (database!=null && database.isOpen()) {
        // The datetime values of the rows to delete are gathered first, because calllogprocessor
        // rows are matched by date rather than by _id.
        String w = "select datetime from calllog WHERE _id IN (" + what + ")";
        try {
          Cursor c = database.rawQuery(w, null);
          boolean ok = false;
          StringBuffer sb = new StringBuffer();
          // Builds a comma-separated list such as "d1,d2"; with no rows or a failed query fnd
          // stays null and the processor and map cleanup is skipped.
          if ((c != null) && (c.moveToFirst())) {
            boolean next = false;
            do {
              if (next) {
                sb.append(',');
              }
              sb.append(c.getString(0));
              next = true;
            } while(c.moveToNext());
            ok = true;
          }
          if (c != null) {
            c.close();
          }
          if (ok) {
            fnd = sb.toString();
          }
        } catch (Exception et) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", et.toString());
        }
      }
      if (fnd != null) {
        if (database==null || !database.isOpen())
          openDatabase();
        if (database!=null && database.isOpen()) {
          execSqlSafely(database, "delete from calllogprocessor where date IN (" + fnd + ")");
        }
        // Each date is parsed as a long and its entry removed from contactsById; an unparsable
        // value is logged and the loop goes on.
        String[] f = fnd.split(",");
        for (String s : f) {
          try {
            long L = Long.valueOf(s.trim());
            if (contactsById.containsKey(L)) {
              contactsById.remove(L);
            }
          } catch (Exception et) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", et.toString());
          }
        }
      }

      // Deletes the call log entries
      execSqlSafely(database, "delete from calllog where _id IN (" + what + ")");
    }
  }

  /**
   * Looks for the call log column that holds the SIM card of a call
   * and builds the call log projection.
   */
  public final void setDualSimSettings() {
    // A count of -1 is later read as unknown and, like several cards, allows a fallback SIM
    // column.
    simCardCount = SimInfoUtils.getSimCardCount(appContext);
    // The saved map is loaded first so values seen in earlier runs keep their indexes.
    simIdMap = loadJsonMap("SIMIDs", "mapSIMID");
    simColumnDetected = false;
    simColumnType = -1;
    // Candidates are tried in this order and the first one that really distinguishes SIMs is kept.
    String[] columns = {"iccid", "subscription_id", "simid", "moduletype", "subscription", "sim_id", "sim_index",
            "sub_id", "phone_type"};
    boolean postDialDigits = false;
    if (com.nabinbhandari.android.permissions.a_2.h(appContext)) {
      Cursor cursor = null;
      try {
        // A one-row query only tests whether the provider accepts the column; an exception counts
        // as the column being absent.
        cursor = resolver.query(myApplication.callLogUri, new String[]{"post_dial_digits"}, null, null,
                "date DESC LIMIT 1");
        postDialDigits = cursor != null && cursor.getColumnIndex("post_dial_digits") != -1;
      } catch (Exception ex) {
        ContactUtils.logMessageExtended('e', false, false, "AGC_DBContacts",
                "isPostDialDigitsExists " + ex.toString());
        postDialDigits = false;
      } finally {
        if (cursor != null)
          cursor.close();
      }
    }
    hasPostDialDigits = postDialDigits;
    simColumnAvailable = false;
    simColumnFallback = false;
    // Probing for a SIM column happens only when SIM support is enabled in settings.
    if (simEnabled && com.nabinbhandari.android.permissions.a_2.h(appContext)) {
      String fallbackColumn = "";
      int fallbackSize = 0;
      int fallbackType = -1;
      boolean firstSmallColumn = true;
      for (int index = 0; index < columns.length; index++) {
        String column = simColumnName = columns[index];
        Cursor cursor = null;
        boolean failed;
        try {
          cursor = resolver.query(myApplication.callLogUri, new String[]{column}, null, null, "date DESC LIMIT 1");
          if (cursor != null) {
            if (cursor.getColumnIndex(simColumnName) != -1) {
              simColumnAvailable = true;
              simColumnFallback = false;
            }
            failed = false;
          } else {
            failed = true;
          }
        } catch (Exception ex) {
          failed = true;
        } finally {
          if (cursor != null)
            cursor.close();
        }
        // Columns the provider rejects are skipped without reading their values.
        if (failed || !simColumnAvailable)
          continue;
        simColumnDetected = true;
        HashMap<String,Integer> values = new HashMap<>();
        Cursor valuesCursor = null;
        // A column with missing values needs more than two distinct values
        int maxSingleSimSize = 1;
        try {
          valuesCursor = resolver.query(myApplication.callLogUri, new String[]{simColumnName}, null, null,
                  simColumnName + " ASC");
          if (valuesCursor != null && valuesCursor.moveToFirst()) {
            simColumnType = valuesCursor.getType(0);
            boolean mapChanged = false;
            do {
              String value;
              if (valuesCursor.isNull(0)) {
                value = "-";
                maxSingleSimSize = 2;
              } else {
                value = valuesCursor.getString(0);
                if (simColumnType == 0)
                  simColumnType = valuesCursor.getType(0);
              }
              if (value == null) {
                value = "-";
                maxSingleSimSize = 2;
              }
              // A new value gets the current map size as its index, so indexes run 0..n-1 in the
              // order values are first seen.
              if (!simIdMap.containsKey(value)) {
                simIdMap.put(value, simIdMap.size());
                mapChanged = true;
              }
              if (!values.containsKey(value))
                values.put(value, values.size());
            } while (valuesCursor.moveToNext());
            if (simColumnType == 0)
              simColumnType = 3;
            // The map is written back only when a new value was added.
            if (mapChanged)
              saveSimIdMap("SIMIDs", "mapSIMID", simIdMap);
          }
        } catch (Exception ex) {
          Log.e("AGC_DBContacts", "setDualSIMSettings Exception=" + ex.toString());
        } finally {
          if (valuesCursor != null)
            valuesCursor.close();
        }
        int size = values.size();
        // A column with too few values is not used directly; the first such column is remembered
        // as a fallback and the search continues.
        if (size <= maxSingleSimSize) {
          if (firstSmallColumn) {
            fallbackColumn = simColumnName;
            fallbackType = simColumnType;
            fallbackSize = size;
            firstSmallColumn = false;
          }
          simColumnAvailable = false;
          simColumnFallback = false;
          continue;
        }
        break;
      }
      // The fallback is used only when no column qualified and the fallback column held at least
      // one value.
      if (!simColumnAvailable && fallbackSize > 0) {
        simColumnAvailable = true;
        simColumnFallback = true;
        simColumnName = fallbackColumn;
        simColumnType = fallbackType;
      }
    }
    if (simColumnAvailable) {
      int mode = simMode;
      // Except in mode 2, the SIM column is used when it qualified outright; a fallback column is
      // used only when the card count is unknown, above one, or mode is 0. Example: a fallback
      // column with one card and mode 1 gives a projection without it.
      if (mode != 2 && (!simColumnFallback || simCardCount == -1 || simCardCount > 1 || mode == 0)) {
        updateSimSlots();
        if (hasPostDialDigits) {
          projection = new String[]{"_id", "number", "type", "date", "duration", "post_dial_digits", simColumnName};
          return;
        }
        projection = new String[]{"_id", "number", "type", "date", "duration", simColumnName};
        return;
      }
    }
    // post_dial_digits is added whenever the earlier probe found that column, with or without a
    // SIM column.
    if (hasPostDialDigits) {
      projection = new String[]{"_id", "number", "type", "date", "duration", "post_dial_digits"};
    } else {
      projection = new String[]{"_id", "number", "type", "date", "duration"};
    }
  }

  public void loadPreferences(NullSafePreferences prefs) {
    // A null argument is replaced by a wrapper built from the app context.
    if (prefs == null) {
      prefs = new NullSafePreferences(appContext);
    }
    // The wrapped preferences may be null; each setting then takes the default shown in its read.
    SharedPreferences sp = prefs.preferences;
    deleteExisting = sp!=null ? sp.getBoolean("unlimited_callog",false):false;
    sp = prefs.preferences;
    simEnabled = sp!=null ? sp.getBoolean("disable_dualsim_support",true):true;
    sp = prefs.preferences;
    // The mode is stored as a string and parsed here; a non-numeric value makes parseInt throw
    // NumberFormatException.
    simMode = Integer.parseInt(sp!=null ? sp.getString("dual_sim_call_information_block_show_sim_cards","1"):"1");
  }
}
