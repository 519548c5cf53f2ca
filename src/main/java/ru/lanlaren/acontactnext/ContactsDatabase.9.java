/*
 * Copies the device's contacts from the Android contacts provider into a local SQLite cache and
 * builds SQL search fragments over that cache. fillTableContacts first mirrors raw contact ids and
 * versions through fillTableRawContacts. It then writes one row per aggregated contact, filling
 * optional columns from the instance HashMaps keyed by contact id, so those maps must be loaded
 * before it runs. Static fields hold settings that every instance reads, such as which name column
 * to use, the nickname override and the time offset. buildLikeClause turns typed text with * and #
 * wildcards into LIKE conditions, normalizePhoneNumber formats numbers as E.164, and insertCallLog
 * stores one call event, reopening the database first if needed.
 */
package ru.lanlaren.acontactnext;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.settings.ContactUtils;
import app.model.TimedEvent;
import java.util.HashMap;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;

/**
 * The static fields act as settings that every instance reads, while the instance maps are per-run
 * caches keyed by contact id that fillTableContacts reads but never writes.
 */
public class ContactsDatabase {
  public static Context appContext;
  public static DBService dbService;
  public static boolean customDisplayNameEnabled = true;
  public static int mode = 3;
  /**
   * fillTableContacts adds this many hours to last_time_contacted before formatting it. Zero
   * leaves the value unchanged.
   */
  public static int timeOffsetHours;
  /**
   * When true, fillTableContacts reads display_name_alt as the name column, while display_name is
   * still fetched separately for name_photo_video.
   */
  public static boolean alternativeDisplayName;
  /**
   * When true and a nickname is cached for the contact, the nickname replaces the display name in
   * columns display_name, key_display_name and lower_display_name.
   */
  public static boolean caseInsensitive;
  public static String timeFormat = "HH:mm";
  public static CallStateListener callStateListener = null;
  public static ContactsObserver contactsObserver = null;
  public static Entry[] entries = new Entry[0];
  public String text;
  public Drawable badge;
  public ConditionVariable condition;
  /**
   * logBuffer and count are reset at the start of every buildFtsPermutations call and read back
   * after buildNameLikePermutations returns.
   */
  public StringBuffer logBuffer;
  public int count;
  public boolean dirty = false;

//-----------
  public static class NumberInfo {
    /**
     * displayNumber is bound to phone_number, and the other three fields go to the next three
     * columns. All four are written only when displayNumber is non-null.
     */
    public String displayNumber;
    public String keyPhoneNumber;
    public String allPhoneNumbers;
    public String extra;

    public NumberInfo(String phone1, String phone2, String phone3, String phone4) {
      this.displayNumber = phone1;
      this.keyPhoneNumber = phone2;
      this.allPhoneNumbers = phone3;
      this.extra = phone4;
    }
  }

//------------
  public static class NameKey {
    /**
     * transToEnglish keeps the text exactly as passed, and normalized holds its transliterated
     * form. fillTableContacts stores these in the note columns.
     */
    public String transToEnglish;
    public String normalized;

    public NameKey(String text) {
      this.transToEnglish = text;
      this.normalized = ContactsDatabase.transliterate(text);
    }
  }

//-----------
  public static class CachedName {
    /**
     * Supplies the nickname, key_nickname and lower_nickname columns.
     */
    public String nickname;
    public String normalized;

    public CachedName(String text) {
      this.nickname = text;
      this.normalized = ContactsDatabase.transliterate(text);
    }
  }

//-----------
  public static class ContactKey {
    public String company;
    public String label;
    public String normalized;

    /**
     * normalized is derived from the second argument (label), not from company. label feeds
     * orgtitle and company feeds company_name.
     */
    public ContactKey(String text, String text2) {
      this.company = text;
      this.label = text2;
      this.normalized = ContactsDatabase.transliterate(text2);
    }
  }

  /**
   * Running total of count over all buildFtsPermutations calls. Nothing shown here resets it.
   */
  public int expressionCount = 0;
  /**
   * Optional per-contact data: contactCache feeds the org columns, cache the nickname columns,
   * namesById a display-name override, callLogsById the note columns and phoneInfos the phone
   * columns.
   */
  public HashMap<Long, ContactKey> contactCache = new HashMap<>();
  public HashMap<Long, CachedName> cache = new HashMap<>();
  public HashMap<Long, String> namesById = new HashMap<>();
  public HashMap<Long, NameKey> callLogsById = new HashMap<>();
  public HashMap<Long, NumberInfo> phoneInfos = new HashMap<>();
  public HashMap<Long, TimedEvent> contactsById = new HashMap<>();
  public HashMap<Long, QuickContactActivity.QuickContactInfo> quickContactsById = new HashMap<>();
  /**
   * Must be set before either fill method runs. If it is null, the query throws inside the try,
   * and the method only logs the error.
   */
  public ContentResolver resolver;
  /**
   * Used by insertCallLog, which calls openDatabase when this is null or closed.
   */
  public SQLiteDatabase db;

  /**
   * whereContacts is appended directly after "_id", so it must start with an operator, such as "
   * IN (5,7)". whereRawContacts is a complete condition on view_raw_contacts. A non-null
   * whereContacts switches the insert to INSERT OR REPLACE. Otherwise a duplicate _id makes
   * execute throw, which stops the loop and rolls back the batch.
   */
  public final void fillTableContacts(SQLiteDatabase database, String whereContacts,
    String whereRawContacts) {
    String[] contactProjection;
    // Placeholder company name for contacts without an organization
    String comma = String.valueOf((char)0xFFFF);
    // Index 1 is the name used for display and searching, while index 8 always reads display_name
    // and goes unchanged into name_photo_video.
    contactProjection = new String[9];
    contactProjection[0] = "_id";
    contactProjection[1] = alternativeDisplayName ? "display_name_alt" : "display_name";
    contactProjection[2] = "has_phone_number";
    contactProjection[3] = "photo_id";
    contactProjection[4] = "times_contacted";
    contactProjection[5] = "last_time_contacted";
    contactProjection[6] = "starred";
    contactProjection[7] = "lookup";
    contactProjection[8] = "display_name";
    // Raw contacts are filled first, with the arguments swapped to match that method's (selection,
    // contactSelection) order. This step runs even if the contact query below returns nothing.
    fillTableRawContacts(database, whereRawContacts, whereContacts);
    StringBuilder sb = new StringBuilder();
    // Example: whereContacts " IN (5,7)" and whereRawContacts "deleted=0" give "display_name IS
    // NOT NULL AND _id IN (5,7) AND _id IN (SELECT DISTINCT contact_id FROM view_raw_contacts
    // WHERE deleted=0)".
    sb.append("display_name IS NOT NULL");
    if (whereContacts != null) {
      sb.append(" AND ");
      sb.append("_id").append(whereContacts);
    }
    if (whereRawContacts != null) {
      sb.append(" AND ");
      sb.append("_id").append(" IN (SELECT DISTINCT ").append("contact_id");
      sb.append(" FROM view_raw_contacts WHERE ").append(whereRawContacts).append(")");
    }
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, contactProjection, sb.toString(), null, null); 
      if (cursor != null && cursor.moveToFirst()) {
        if (cursor.getCount() > 0) {
          // The 29 placeholders follow this column list, and every bind index below refers to it.
          // For example, 5 is name, 11 is phone_number, 24 is company_name and 28 is lookup_key.
          SQLiteStatement statement = database.compileStatement(new StringBuilder().append("INSERT ")
            .append(whereContacts != null ? "OR REPLACE " : "")
            .append("INTO ").append("contacts").append(" (")
            .append("_id").append(",").append("display_name").append(",")
            .append("key_display_name").append(",").append("lower_display_name").append(",")
            .append("name").append(",").append("key_name").append(",")
            .append("lower_name").append(",").append("nickname").append(",")
            .append("key_nickname").append(",").append("lower_nickname").append(",")
            .append("phone_number").append(",").append("key_phone_number").append(",")
            .append("all_phone_numbers").append(",").append("key_all_phone_numbers").append(",")
            .append("photo_id").append(",").append("orgtitle").append(",")
            .append("key_orgtitle").append(",").append("lower_orgtitle").append(",")
            .append("has_phone_number").append(",").append("times_contacted").append(",")
            .append("last_time_contacted").append(",").append("contacted_summury").append(",")
            .append("starred").append(",").append("company_name").append(",")
            .append("note").append(",").append("key_note").append(",")
            .append("lower_note").append(",").append("lookup_key").append(",")
            .append("name_photo_video").append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString());
          // All rows share one transaction. If any exception occurs, setTransactionSuccessful is
          // skipped, so endTransaction discards every row from this call.
          database.beginTransaction();
          try {
            do {
              // Skips rows whose chosen name column is null. The query filter only checks
              // display_name, not display_name_alt.
              if (!cursor.isNull(1)) {
                String displayNameRaw = null;
                long contactId = cursor.getLong(0);
                statement.bindLong(1, contactId);
                // lookup goes to lookup_key, and the raw display_name goes to name_photo_video.
                bindNullableString(statement, 28, cursor.getString(7));
                bindNullableString(statement, 29, cursor.getString(8));
                String displayNamePhone = null;
                // A namesById entry overrides the provider name only while
                // customDisplayNameEnabled is true.
                if (customDisplayNameEnabled) {
                  if (namesById.containsKey(contactId)) {
                    displayNamePhone = namesById.get(contactId);
                  } else {
                    displayNamePhone = stripComma(cursor.getString(1));
                  }
                } else {
                  displayNamePhone = stripComma(cursor.getString(1));
                }
                String displayNameNormalized = transliterate(displayNamePhone);
                String displayNameLower = normalizeKey(displayNamePhone);
                // The name column always holds the chosen display name, and columns 6 and 7 hold
                // forms derived from it.
                bindNullableString(statement, 5, displayNamePhone);
                bindNullableString(statement, 6, transliterate(displayNameNormalized));
                bindNullableString(statement, 7, transliterate(displayNameLower));
                String displayNumber = null;
                String keyPhoneNumber = null;
                String allPhoneNumbers = null;
                String extra = null;
                NumberInfo numberInfo;
                // Phone columns 11 to 14 are filled only when has_phone_number is positive and
                // phoneInfos has an entry. Otherwise they stay unbound and are written as NULL.
                if (cursor.getInt(2) > 0 && (numberInfo = phoneInfos.get(contactId)) != null) {
                  displayNumber = numberInfo.displayNumber;
                  keyPhoneNumber = numberInfo.keyPhoneNumber;
                  allPhoneNumbers = numberInfo.allPhoneNumbers;
                  extra = numberInfo.extra;
                }
                if (displayNumber != null) {
                  bindNullableString(statement, 11, displayNumber);
                  bindNullableString(statement, 12, keyPhoneNumber);
                  bindNullableString(statement, 13, allPhoneNumbers);
                  bindNullableString(statement, 14, extra);
                }
                // A missing photo_id is stored as -1 rather than NULL.
                statement.bindLong(15, cursor.isNull(3) ? -1L : cursor.getLong(3));
                String keyName = null;
                String keyNamePhone = null;
                String keyNameLower = null;
                String keyOrgTitle = null;
                // The contactCache label fills orgtitle, key_orgtitle and lower_orgtitle, and its
                // company fills company_name.
                if (contactCache.containsKey(contactId)) {
                  ContactKey contactKey = contactCache.get(contactId);
                  keyName = contactKey.label;
                  keyNamePhone = contactKey.normalized;
                  keyNameLower = normalizeKey(keyName);
                  keyOrgTitle = contactKey.company;
                }
                // With no entry, or with a null label, company_name gets the placeholder character
                // instead, so that column is never left NULL. In that case a cached company is
                // ignored.
                if (keyName != null) {
                  bindNullableString(statement, 16, keyName);
                  bindNullableString(statement, 17, keyNamePhone);
                  bindNullableString(statement, 18, keyNameLower);
                  bindNullableString(statement, 24, keyOrgTitle);
                } else {
                  bindNullableString(statement, 24, comma);
                }
                String keyNickname = null;
                String nicknameNormalized = null;
                String nicknameLower = null;
                if (cache.containsKey(contactId)) {
                  CachedName cachedName = cache.get(contactId);
                  keyNickname = cachedName.nickname;
                  nicknameNormalized = cachedName.normalized;
                  nicknameLower = normalizeKey(keyNickname);
                }
                if (keyNickname != null) {
                  bindNullableString(statement, 8, keyNickname);
                  bindNullableString(statement, 9, nicknameNormalized);
                  bindNullableString(statement, 10, nicknameLower);
                }
                String cachedNickname = null;
                String transToEnglish = null;
                String normalizedNote = null;
                // callLogsById entries fill the note, key_note and lower_note columns.
                if (callLogsById.containsKey(contactId)) {
                  NameKey nameKey = callLogsById.get(contactId);
                  cachedNickname = nameKey.transToEnglish;
                  transToEnglish = nameKey.normalized;
                  normalizedNote = normalizeKey(cachedNickname);
                }
                if (cachedNickname != null) {
                  bindNullableString(statement, 25, cachedNickname);
                  bindNullableString(statement, 26, transToEnglish);
                  bindNullableString(statement, 27, normalizedNote);
                }
                // Columns 2 to 4 take the nickname values only when caseInsensitive is on and a
                // nickname exists. In every other case they mirror the display name values.
                if (caseInsensitive) {
                  if (keyNickname != null) {
                    bindNullableString(statement, 2, keyNickname);
                    bindNullableString(statement, 3, nicknameNormalized);
                    bindNullableString(statement, 4, nicknameLower);
                  } else {
                    bindNullableString(statement, 2, displayNamePhone);
                    bindNullableString(statement, 3, displayNameNormalized);
                    bindNullableString(statement, 4, displayNameLower);
                  }
                } else {
                  bindNullableString(statement, 2, displayNamePhone);
                  bindNullableString(statement, 3, displayNameNormalized);
                  bindNullableString(statement, 4, displayNameLower);
                }
                statement.bindLong(19, cursor.getInt(2));
                Integer timesContacted = cursor.getInt(4);
                statement.bindLong(20, timesContacted);
                statement.bindLong(23, cursor.getInt(6));
                // The summary is built only when times_contacted is positive. Otherwise
                // contacted_summury stays NULL and last_time_contacted is stored unshifted.
                Long lastTimeContacted = cursor.getLong(5);
                if (lastTimeContacted != null && timesContacted > 0) {
                  // Example: timeOffsetHours 3 adds 3 * 3600000 = 10,800,000 ms. The shifted value
                  // is both formatted and stored in last_time_contacted.
                  if (timeOffsetHours != 0) {
                    lastTimeContacted = lastTimeContacted + timeOffsetHours * 3600000;
                  }
                  // Example: a contact reached 4 times gets the formatted date and time followed
                  // by " [4]".
                  displayNameRaw = DateUtils.formatDateTime(appContext, lastTimeContacted, 23) + " [" + timesContacted + "]";
                }
                statement.bindLong(21, lastTimeContacted);
                bindNullableString(statement, 22, displayNameRaw);
                statement.execute();
                // Required because several columns are bound only conditionally. Without it, one
                // contact's phone, nickname, org or note values would carry over into the next
                // row.
                statement.clearBindings();
              }
            } while (cursor.moveToNext());
            database.setTransactionSuccessful();
          } catch (Exception e) {
            Log.e("AGC_DBContacts", "fillTableContacts Exception=" + e.toString());
          } finally {
            database.endTransaction();
          }
        }
      }
    } catch (Exception e) {
      Log.e("AGC_DBContacts", "fillTableContacts Exception=" + e.toString());
    } finally {
      // Runs on every path, including the early exits and the logged failures.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns null for an empty number. Otherwise it collapses runs of spaces, splits the text into
   * words and lets buildNameLikePermutations write into logBuffer. Example: "  ab   cd " becomes
   * the words ["ab","cd"]. Input made only of spaces ends up as a single empty word.
   */
  public String buildFtsPermutations(String namePrefix, String number) {
    if (number.length() == 0) {
      return null;
    }
    // A fresh buffer and counter ensure the returned text and the logged count cover only this
    // call.
    this.logBuffer = new StringBuffer();
    this.count = 0;
    String cleanedNumber = number.trim();
    while(cleanedNumber.contains("  ")) {
      cleanedNumber = cleanedNumber.replace("  ", " ");
    }
    String[] words = cleanedNumber.trim().split(" ");
    buildNameLikePermutations(namePrefix, words, 0);
    ContactUtils.logByLevel('e', false, true, "AGC_DBContacts", namePrefix + " geterateFTSLikePermutation, Count=" + String.valueOf(this.count));
    this.expressionCount += this.count;
    return this.logBuffer.toString();
  }

  /**
   * contactSelection is appended right after "contact_id", so it must begin with an operator.
   * selection is a complete condition, and the two are joined with AND. With both null, the query
   * selects every raw contact. INSERT OR REPLACE lets repeated runs replace conflicting rows
   * instead of failing.
   */
  public final void fillTableRawContacts(SQLiteDatabase database, String selection, String contactSelection) {
    StringBuilder sb = new StringBuilder();
    if (contactSelection != null) {
      sb.append("contact_id" + contactSelection);
    }
    if (selection != null) {
      if (sb.length() > 0) {
        sb.append(" AND ");
      }
      sb.append(selection);
    }
    String[] projection = new String[3];
    projection[0] = "_id";
    projection[1] = "contact_id";
    projection[2] = "version";
    Cursor cursor = null;
    try {
      cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, sb.length() > 0 ? sb.toString() : null, null, null);
      // A null or empty cursor returns early, and the finally block still closes it.
      if (cursor == null || !cursor.moveToFirst()) {
        return;
      }
      if (cursor.getCount() > 0) {
        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO raw_contacts (raw_contact_id,contact_id,version) VALUES (?, ?, ?)");
        database.beginTransaction();
        try {
          do {
              long rawContactId = cursor.getLong(0);
              long contactId = cursor.getLong(1);
              int version = cursor.getInt(2);
              statement.bindLong(1, rawContactId);
              statement.bindLong(2, contactId);
              statement.bindLong(3, version);
              statement.execute();
              statement.clearBindings();
          } while (cursor.moveToNext());
          database.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "fillTableRawContacts Exception=" + e.toString());
        } finally {
          database.endTransaction();
        }
      }
    } catch (Exception e) {
      Log.e("AGC_DBContacts", "fillTableRawContacts Exception=" + e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns null for empty input. Example without fuzzy matching: "ab" becomes "f LIKE '% ab%' OR
   * f LIKE 'ab%'", which matches any word of the field that starts with ab.
   */
  public String buildLikeClause(String fieldName, String rawValue, boolean trimZeros, boolean fuzzyMatch) {
    String wildcardValue;
    if (rawValue.length() == 0) {
      return null;
    }
    char endChar;
    char startChar;
    // Example: "102" becomes "1 2", so each zero acts as a word break.
    if (trimZeros) {
      rawValue = rawValue.replace('0', ' ');
    }
    while (rawValue.contains("  ")) {
      rawValue = rawValue.replace("  ", " ");
    }
    // Only one leading space is dropped, which is enough because runs of spaces were already
    // collapsed to one.
    int offset = rawValue.charAt(0) == ' ' ? 1 : 0;
    wildcardValue = rawValue.substring(offset);
    // Quotes are doubled so the value stays inside its SQL string literal
    wildcardValue = wildcardValue.replace('*', '%').replace('#', '_').replace("'", "''");
    // Both ends are read before % is appended, so the branches below see the typed last character.
    // A trailing space marks a whole-word search.
    endChar = wildcardValue.charAt(wildcardValue.length() - 1);
    startChar = wildcardValue.charAt(0);
    // A trailing space or a trailing * suppresses the implicit prefix wildcard.
    if (endChar != '%' && endChar != ' ') {
      wildcardValue = wildcardValue + "%";
    }
    if (startChar != '%') {
      // Example fuzzyMatch with "ab": "f LIKE '%ab%'", which matches the text anywhere in the
      // field.
      if (fuzzyMatch) {
        String value = wildcardValue;
        String fuzzyClause = fieldName + " LIKE '%" + value + "'";
        return fuzzyClause;
      } else if (endChar == ' ') {
        StringBuilder clauseBuilder = new StringBuilder();
        clauseBuilder.append(fieldName);
        clauseBuilder.append(" LIKE '% ").append(wildcardValue).append("%' OR ").append(fieldName);
        clauseBuilder.append(" LIKE '% ").append(wildcardValue.substring(0, wildcardValue.length() - 1)).append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue.substring(0, wildcardValue.length() - 1));
        clauseBuilder.append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue).append("%'");
        return clauseBuilder.toString();
      } else {
        StringBuilder clauseBuilder = new StringBuilder();
        clauseBuilder.append(fieldName).append(" LIKE '% ").append(wildcardValue).append("' OR ").append(fieldName).append(" LIKE '").append(wildcardValue).append("'");
        return clauseBuilder.toString();
      }
    } else if (endChar == ' ') {
      StringBuilder clauseBuilder = new StringBuilder();
      clauseBuilder.append(fieldName);
      clauseBuilder.append(" LIKE '").append(wildcardValue).append("%' OR ").append(fieldName);
      clauseBuilder.append(" LIKE '").append(wildcardValue.substring(0, wildcardValue.length() - 1)).append("'");
      return clauseBuilder.toString();
    } else {
      String value = wildcardValue;
      String fuzzyClause = fieldName + " LIKE '" + value + "'";
      return fuzzyClause;
    }
  }

  /**
   * Null or empty input gives "". Parsing uses myApplication.countryCode as the default region.
   * Only numbers that libphonenumber judges valid are rewritten to E.164 ("+" followed by country
   * code and national number). Parseable but invalid numbers come back as the original string.
   */
  public String normalizePhoneNumber(String str) {
    if (str == null) {
      return "";
    }
    if (str.length() == 0) {
      return "";
    }
    String formatted = str;
    try {
      PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
      Phonenumber.PhoneNumber parsedNumber = numberUtil.parse(str, myApplication.countryCode);
      boolean isValid = numberUtil.isValidNumber(parsedNumber);
      if (isValid) {
        formatted = numberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
      }
    } catch (NumberParseException e) {
      // Unparseable numbers are returned unchanged
    }
    return formatted;
  }

  /**
   * Maps startTime to date, label to number, level to type and endTime to duration. If the
   * database is still not open after openDatabase, the event is dropped without any log. A failing
   * write is logged and does not propagate.
   */
  public void insertCallLog(TimedEvent event) {
    SQLiteDatabase database = this.db;
    if (database == null || !database.isOpen()) {
      openDatabase();
    }
    SQLiteDatabase reopened = this.db;
    if (reopened != null && reopened.isOpen()) {
      ContentValues values = new ContentValues();
      values.put("date", Long.valueOf(event.startTime));
      values.put("number", event.label);
      values.put("type", Integer.valueOf(event.level));
      values.put("duration", Long.valueOf(event.endTime));
      try {
        this.db.replace("calllogprocessor", null, values);
      } catch (Exception e) {
        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
    }
  }
}
