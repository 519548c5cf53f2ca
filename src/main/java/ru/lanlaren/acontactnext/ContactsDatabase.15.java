/*
 * Builds in-memory caches of contact data (nicknames, notes, organization with title, phone
 * numbers) from the Android contacts provider, and rewrites dialed numbers through an ordered list
 * of dial rules. Each cacheTable method clears its map, queries the provider with a selection made
 * from an optional contact id condition plus an optional raw clause, and refills the map keyed by
 * contact id. cacheTablePhones also writes every number into the identifynumber SQLite table in
 * one transaction. applyDialRules keeps its last input and output in instance fields, so a repeat
 * call with the same number skips the rule scan. The static appContext must be set before phone
 * labels or network checks are used, since it is dereferenced without checks.
 */
package ru.lanlaren.acontactnext;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.os.ConditionVariable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import logging.AppLogger;
import app.model.ContactStat;
import app.model.DialRule;
import app.model.IdHolder;
import app.filter.NetworkUtils;
import app.callfilter.web.PhoneNumberUtils2;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;

/**
 * Instance maps are plain HashMaps that the cache methods refill in place, so readers see whatever
 * the last call left.
 */
public class ContactsDatabase {
  /**
   * Supplies the Resources that turn phone type codes into labels and the connectivity system
   * service.
   */
  public static Context appContext;

  /**
   * Passed as the second argument of PhoneNumberUtils2.identifyKey when the identify_number column
   * is built.
   */
  public static int defaultLimit = 10;

  public static int timeOffsetHours;

  /**
   * When true, cacheTablePhones uses an empty label for every number, so display strings hold just
   * the number and duplicates are compared by number alone.
   */
  public static boolean dontShowPhoneTypes;

  public static String timeFormat2 = "HH:mm";

  /**
   * One of the conditions identifyNumber needs before it calls getMnpOperator.
   */
  public static boolean flagV = true;

  /**
   * Forwarded to NetworkUtils.isInternetAvailable by checkInternetConnected.
   */
  public static boolean flagX = true;

  /**
   * Last input number that applyDialRules fully processed; an equal input returns lastOutput
   * without scanning.
   */
  public String displayName;

  public String lastOutput;

  /**
   * The holder value recorded at the end of that scan; it is copied back to the caller's holder on
   * a repeat only when autoSync is set.
   */
  public int contactType;

  /**
   * Set when a matching rule carried a dual SIM id; cleared at the start of every fresh scan.
   */
  public boolean autoSync;

  public String lastFormatted;

  public boolean identifyReady;

  public ConditionVariable conditionVariable;

  public StringBuffer logBuffer;

  public int count;

  /**
   * checkNetworkConnected resets both flags to false before recomputing.
   */
  public boolean networkConnected = false;

  public boolean internetAvailable = false;

  /**
   * Ignores null intents and any action other than the blocked numbers update.
   */
  public BroadcastReceiver blockedNumbersReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      if ("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS".equals(intent.getAction())) {
        ContactsDatabase.this.updateBlockedNumbers();
      }
    }
  };

  public HashMap<String, ContactStat> contactsByNumber = new HashMap<>();

  public HashMap<Long, ContactStat> contactsById = new HashMap<>();

  public int operationCount = 0;

  public HashMap<Long, ContactKey> orgTitleCache = new HashMap<>();

  public HashMap<Long, CachedName> nicknameCache = new HashMap<>();

  public HashMap<Long, String> contactTextCache = new HashMap<>();

  public HashMap<Long, NameKey> noteCache = new HashMap<>();

  public HashMap<Long, NumberInfo> phoneCache = new HashMap<>();

  /**
   * Order matters: applyDialRules records rules by their index in this list, so reordering changes
   * which rules fire first and which are skipped as used.
   */
  public ArrayList<DialRule> dialRules = new ArrayList<>();

  /**
   * True makes applyDialRules chain rewrites, rescanning from the first rule after each one; false
   * returns the first non-empty rewrite.
   */
  public boolean active = true;

  public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();

  public HashMap<String, QuickContactActivity.QuickContactInfo> quickContactsByKey = new HashMap<>();

  /**
   * Default region for libphonenumber parsing; with null, only numbers written with a leading plus
   * and country code can be parsed.
   */
  public String regionCode = null;

  public boolean autoIdentify;

  public ContentResolver resolver;

  /**
   * Keeps the raw nickname together with its transliterate form, computed once when the row is
   * cached.
   */
  public static class CachedName
  {
    public String nickname;

    public String normalized;

    public CachedName(String nickname)
    {
      this.nickname = nickname;
      this.normalized = ContactsDatabase.transliterate(nickname);
    }
  }

  /**
   * company holds the company text, or a one-character marker when only a title exists; label
   * holds the combined text built by cacheTableOrgtitle.
   */
  public static class ContactKey
  {
    public String company;

    public String label;

    public String normalized;

    public ContactKey(String company, String label)
    {
      this.company = company;
      this.label = label;
      this.normalized = ContactsDatabase.transliterate(label);
    }
  }

  public static class NameKey
  {
    public String note;

    public String normalized;

    public NameKey(String note)
    {
      this.note = note;
      this.normalized = ContactsDatabase.transliterate(note);
    }
  }

  /**
   * Filled by cacheTablePhones in this order: first display string, first normalized key, all
   * display strings joined by newlines, all keys joined by spaces.
   */
  public static class NumberInfo
  {
    public String displayNumber;

    public String keyPhoneNumber;

    public String allPhoneNumbers;

    public String extra;

    public NumberInfo(String displayNumber, String keyPhoneNumber, String allPhoneNumbers, String extra)
    {
      this.displayNumber = displayNumber;
      this.keyPhoneNumber = keyPhoneNumber;
      this.allPhoneNumbers = allPhoneNumbers;
      this.extra = extra;
    }
  }

  // Applies the matching dial rules; while rules are active, matching starts over after each change
  // and a rule is used once. The last input and result are remembered.
  public String applyDialRules(String number, long contactId, IdHolder idHolder) {
    // Null or empty input returns an empty string and leaves the remembered fields untouched.
    if (TextUtils.isEmpty(number)) {
      return "";
    }
    // On a repeat, changes to dialRules or to the contact's accounts since the first call are not
    // seen.
    if (number.equals(this.displayName)) {
      if (this.autoSync) {
        idHolder.value = this.contactType;
      }
      return this.lastOutput;
    }
    // Reset before scanning; only a matching rule with a dual SIM id sets it again.
    this.autoSync = false;
    // Zone 1 rules look in this string for their zone value wrapped in bars.
    String accounts = getContactAccounts(contactId);
    String contactIdString = "";
    // A negative id means no contact, so the id text stays empty and zone 2 rules cannot match.
    if (contactId >= 0L) {
      contactIdString = String.valueOf(contactId);
    }
    // Each rule gets this normalized form next to the current text; it is recomputed after every
    // rewrite so later rules see the new number.
    String normalized = PhoneNumberUtils2.normalizeForDialRules(number);
    HashSet<Integer> usedRules = new HashSet<>();
    String current = number;
    boolean restart = true;
    rulesLoop:
    while (restart) {
      for (int i = 0; i < this.dialRules.size(); i++) {
        if (this.active && usedRules.contains(i)) {
          continue;
        }
        DialRule rule = this.dialRules.get(i);
        // Zone 1 matches by account, zone 2 by contact id taken as the text before the first bar
        // of the zone value, and any other zone always matches. Example: zone value "42|x" matches
        // contact 42; "|42" has its bar at index 0 and never matches.
        int zoneId = rule._DIALRULES_COLUMN_ZONEID;
        boolean matches;
        if (zoneId == 1) {
          matches = accounts.contains("|" + rule._DIALRULES_COLUMN_ZONEVALUE + "|");
        } else if (zoneId != 2) {
          matches = true;
        } else if (contactId >= 0L) {
          int separator = rule._DIALRULES_COLUMN_ZONEVALUE.indexOf('|');
          matches = separator > 0 && contactIdString.equals(rule._DIALRULES_COLUMN_ZONEVALUE.substring(0, separator));
        } else {
          matches = false;
        }
        if (matches) {
          String result = rule.apply(current, normalized);
          // An empty result means the rule made no rewrite, so the scan moves to the next rule.
          if (result.length() != 0) {
            // A positive dual SIM id overwrites the caller's holder; a later chained rule may
            // overwrite it again.
            if (rule._DIALRULES_COLUMN_DUALSIMID > 0) {
              idHolder.value = rule._DIALRULES_COLUMN_DUALSIMID;
              this.autoSync = true;
            }
            // In this mode the remembered fields are not updated, so the next call with the same
            // number scans again.
            if (!this.active) {
              return result;
            }
            // Marking the index stops a rule from firing twice, which bounds the loop. Example:
            // with rules A then B, A rewrites, the rescan skips A, B rewrites, and the next pass
            // finds nothing and ends.
            usedRules.add(i);
            normalized = PhoneNumberUtils2.normalizeForDialRules(result);
            current = result;
            restart = true;
            continue rulesLoop;
          }
        }
      }
      // Reached only after a full pass with no rewrite.
      restart = false;
    }
    // The remembered fields are stored only on this path.
    this.contactType = idHolder.value;
    this.displayName = number;
    this.lastOutput = current;
    return current;
  }

  /**
   * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
   */
  public final void bindStringOrNull(SQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * Moves state 0 to 1 when type is 7, 2 or 1 and value is at least 10, and moves any nonzero
   * state to 0 on type 6. Example: (0, 2, 12) gives 1, (0, 2, 9) stays 0, (1, 6, 0) gives 0, (3,
   * 2, 50) stays 3.
   */
  public final int adjustCallState(int current, int type, long value) {
    if (current == 0) {
      if ((type == 7 || type == 2 || type == 1) && value >= 10L) {
        current = 1;
      }
    } else if (type == 6) {
      current = 0;
    }
    return current;
  }

  /**
   * contactIdFilter is appended right after the column name, so it must start with an operator
   * such as " = 7" or " IN (1,2)"; extraSelection is added as raw SQL after AND.
   */
  public final void cacheTableNickname(String contactIdFilter, String extraSelection) {
    nicknameCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/nickname");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"},
              builder.toString(), null, null);
      // A null cursor or any query failure lands in the catch and is only logged, leaving the map
      // empty or partly filled.
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String nickname = cursor.getString(1);
          // Empty nicknames are skipped; a later row for the same contact replaces an earlier one.
          if (!TextUtils.isEmpty(nickname)) {
            nicknameCache.put(contactId, new CachedName(nickname));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableNickname Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Same selection rules and failure handling as cacheTableNickname, applied to note rows.
   */
  public final void cacheTableNote(String contactIdFilter, String extraSelection) {
    noteCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/note");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1"},
              builder.toString(), null, null);
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String note = cursor.getString(1);
          if (!TextUtils.isEmpty(note)) {
            noteCache.put(contactId, new NameKey(note));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableNote Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Example: company "Foo" with title "Lead" stores label "Foo, Lead"; company only stores label
   * "Foo"; title only stores label "Lead" and the marker as company.
   */
  public final void cacheTableOrgtitle(String contactIdFilter, String extraSelection) {
    // Stands in for the company when only a title is present.
    String emptyCompany = String.valueOf('\uffff');
    orgTitleCache.clear();
    StringBuilder builder = new StringBuilder();
    builder.append("mimetype");
    builder.append(" = '");
    builder.append("vnd.android.cursor.item/organization");
    builder.append("'");
    if (contactIdFilter != null) {
      builder.append(" AND ");
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      builder.append(" AND ");
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id", "data1", "data4"},
              builder.toString(), null, null);
      if (cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(0);
          String company = cursor.getString(1);
          String title = cursor.getString(2);
          // Rows where both company and title are empty are skipped.
          if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
            if (company == null) {
              company = "";
            }
            if (title == null) {
              title = "";
            }
            // The company length is taken before the title is rewritten, and it decides whether
            // the marker is used.
            int length = company.length();
            if (length > 0) {
              if (title.length() > 0) {
                title = company + ", " + title;
              } else {
                title = company;
              }
            }
            company = length <= 0 ? emptyCompany : company;
            orgTitleCache.put(contactId, new ContactKey(company, title));
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTableOrgtitle Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  // Writes every phone number to the identifynumber table and caches the numbers of each contact;
  // numbers repeated with the same label within a contact are skipped.
  public void cacheTablePhones(SQLiteDatabase database, String contactIdFilter, String extraSelection) {
    phoneCache.clear();
    StringBuilder builder = new StringBuilder();
    // No mimetype clause is needed here, so when both parts are null the selection is passed as
    // null and every phone row is read.
    if (contactIdFilter != null) {
      builder.append("contact_id");
      builder.append(contactIdFilter);
    }
    if (extraSelection != null) {
      if (builder.length() > 0) {
        builder.append(" AND ");
      }
      builder.append(extraSelection);
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
              new String[]{"contact_id", "data1", "data2", "data3"},
              builder.length() > 0 ? builder.toString() : null, null,
              "contact_id, is_super_primary DESC");
      // The sort groups rows by contact with the super-primary number first; the loop depends on
      // this to detect contact changes and to make that number the contact's display number.
      if (!cursor.moveToFirst()) {
        return;
      }
      HashSet<String> seen = new HashSet<>();
      int count = cursor.getCount();
      if (count <= 0) {
        return;
      }
      // OR REPLACE makes a conflicting row replace the stored one instead of failing the
      // transaction.
      SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO identifynumber (identify_number,contact_id,identify_phone_number,identify_only_number,identify_only_label) VALUES (?, ?, ?, ?, ?)");
      // All inserts share one transaction; an exception skips setTransactionSuccessful, so
      // endTransaction rolls back every insert.
      database.beginTransaction();
      try {
        long contactId = cursor.getLong(0);
        String number = formatNumber(cursor.getString(1));
        String key = PhoneNumberUtils2.normalizeNumber(number);
        String identifyKey = PhoneNumberUtils2.identifyKey(number, defaultLimit);
        String typeLabel;
        if (!cursor.isNull(2) && !dontShowPhoneTypes) {
          typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                  cursor.getInt(2), cursor.getString(3));
        } else {
          typeLabel = "";
        }
        // Entries combine label and number, raw and normalized, so the same number with the same
        // label is written once per contact, while the same number under a different label counts
        // as new.
        seen.add(typeLabel + number);
        seen.add(typeLabel + key);
        String display;
        if (typeLabel.length() > 0) {
          display = number + " " + typeLabel;
        } else {
          display = number;
        }
        bindStringOrNull(statement, 1, identifyKey);
        statement.bindLong(2, contactId);
        bindStringOrNull(statement, 3, display);
        bindStringOrNull(statement, 4, number);
        bindStringOrNull(statement, 5, typeLabel);
        statement.execute();
        // Bindings are cleared so no value from this row carries over to the next execute.
        statement.clearBindings();
        // With a single row the contact's first and full values are the same strings.
        if (count == 1) {
          phoneCache.put(contactId, new NumberInfo(display, key, display, key));
        } else {
          String allDisplays = display;
          String allKeys = key;
          while (cursor.moveToNext()) {
            if (contactId == cursor.getLong(0)) {
              String nextNumber = formatNumber(cursor.getString(1));
              String nextIdentifyKey = PhoneNumberUtils2.identifyKey(nextNumber, defaultLimit);
              String nextKey = PhoneNumberUtils2.normalizeNumber(nextNumber);
              String nextLabel;
              if (!cursor.isNull(2) && !dontShowPhoneTypes) {
                nextLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                        cursor.getInt(2), cursor.getString(3));
              } else {
                nextLabel = "";
              }
              // A duplicate is skipped entirely: no insert and no addition to the joined strings.
              if (seen.contains(nextLabel + nextNumber) || seen.contains(nextLabel + nextKey)) {
                continue;
              }
              seen.add(nextLabel + nextNumber);
              seen.add(nextLabel + nextKey);
              allKeys = allKeys + " " + nextKey;
              String nextDisplay;
              if (nextLabel.length() > 0) {
                nextDisplay = nextNumber + " " + nextLabel;
              } else {
                nextDisplay = nextNumber;
              }
              allDisplays = allDisplays + "\n" + nextDisplay;
              bindStringOrNull(statement, 1, nextIdentifyKey);
              statement.bindLong(2, contactId);
              bindStringOrNull(statement, 3, nextDisplay);
              bindStringOrNull(statement, 4, nextNumber);
              bindStringOrNull(statement, 5, nextLabel);
              statement.execute();
              statement.clearBindings();
            } else {
              phoneCache.put(contactId, new NumberInfo(display, key, allDisplays, allKeys));
              seen.clear();
              contactId = cursor.getLong(0);
              String firstNumber = formatNumber(cursor.getString(1));
              allKeys = PhoneNumberUtils2.normalizeNumber(firstNumber);
              String firstIdentifyKey = PhoneNumberUtils2.identifyKey(firstNumber, defaultLimit);
              String firstLabel;
              if (!cursor.isNull(2) && !dontShowPhoneTypes) {
                firstLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(appContext.getResources(),
                        cursor.getInt(2), cursor.getString(3));
              } else {
                firstLabel = "";
              }
              seen.add(firstLabel + firstNumber);
              seen.add(firstLabel + allKeys);
              if (firstLabel.length() > 0) {
                allDisplays = firstNumber + " " + firstLabel;
              } else {
                allDisplays = firstNumber;
              }
              bindStringOrNull(statement, 1, firstIdentifyKey);
              statement.bindLong(2, contactId);
              bindStringOrNull(statement, 3, allDisplays);
              bindStringOrNull(statement, 4, firstNumber);
              bindStringOrNull(statement, 5, firstLabel);
              statement.execute();
              statement.clearBindings();
              // display and key now refer to the new contact's first number, for the flush when
              // the next contact starts.
              display = allDisplays;
              key = allKeys;
            }
          }
          // Flushes the last contact, which no contact change ever reaches.
          phoneCache.put(contactId, new NumberInfo(display, key, allDisplays, allKeys));
        }
        database.setTransactionSuccessful();
      } catch (Exception exception) {
        Log.e("AGC_DBContacts", "cacheTablePhones Exception=" + exception.toString());
      } finally {
        database.endTransaction();
      }
    } catch (Exception exception) {
      Log.e("AGC_DBContacts", "cacheTablePhones Exception=" + exception.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Checks only the first count entries, so count must not exceed the array length; returns true
   * at the first null or empty one.
   */
  public final boolean hasEmptyElement(String[] values, int count)
  {
    for (int i = 0; i < count; i++)
    {
      if (values[i] == null) {
        return true;
      }
      if (values[i].length() == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * A parse failure is swallowed and leaves parsed null, so nothing happens. Otherwise the
   * operator lookup runs only for a valid number with autoIdentify, identifyReady and flagV all
   * set, and gets both the E.164 form and the raw text.
   */
  public final void identifyNumber(String phoneNumber) {
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber parsed = null;
    try {
      parsed = phoneUtil.parse(phoneNumber, this.regionCode);
    } catch (NumberParseException parseException) {}

    if ((parsed != null) && (phoneUtil != null) && (phoneUtil.isValidNumber(parsed)) && (this.autoIdentify)
            && (this.identifyReady) && (flagV)) {
      getMnpOperator(phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164), phoneNumber, true, null);
    }
  }

  /**
   * Stores the result in internetAvailable as well as returning it; the debug log is written only
   * when the debug flag is on.
   */
  public final boolean checkInternetConnected()
  {
    this.internetAvailable = NetworkUtils.isInternetAvailable(appContext, flagX);
    if (myApplication.debugCisService) {
      AppLogger.debug("AGC_DBContacts", "checkInternetConnected internetAvailable=" + this.internetAvailable);
    }
    return this.internetAvailable;
  }

  /**
   * Both flags start false and only networkConnected is recomputed, from whether an active network
   * exists and is connected; any exception counts as disconnected.
   */
  public final boolean checkNetworkConnected()
  {
    this.networkConnected = false;
    this.internetAvailable = false;
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");

      if ((connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected())) {
        this.networkConnected = true;
      } else {
        this.networkConnected = false;
      }
    }
    catch (Exception exception)
    {
      this.networkConnected = false;
    }

    if (myApplication.debugCisService) {
      AppLogger.debug("AGC_DBContacts", "networkConnected=" + this.networkConnected + ", internetAvailable=" + this.internetAvailable);
    }
    return this.networkConnected;
  }

  /**
   * Empties the five contact data caches; the quick contact maps are cleared only by
   * clearQuickContactCaches.
   */
  public final void clearCaches() {
    orgTitleCache.clear();
    nicknameCache.clear();
    noteCache.clear();
    contactTextCache.clear();
    phoneCache.clear();
  }

  /**
   * The maps are public fields that can be reassigned, so each is checked for null before
   * clearing.
   */
  public void clearQuickContactCaches() {
    HashMap<Long, QuickContactActivity.QuickContactInfo> byId = quickContactsById;
    if (byId != null) {
      byId.clear();
    }
    HashMap<String, QuickContactActivity.QuickContactInfo> byKey = quickContactsByKey;
    if (byKey != null) {
      byKey.clear();
    }
  }
}
