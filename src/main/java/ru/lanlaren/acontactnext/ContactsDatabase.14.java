/*
 * Keeps a local SQLite copy of contacts, call log statistics, dial rules and formatting rules,
 * plus in-memory maps keyed by number and id, and offers lookups and updates over them. Nearly
 * every method first reopens the database through openDatabase when the handle is null or closed.
 * If the handle is still unusable, the method gives up quietly, returning -1, null, false or
 * nothing. Changes to starred flags send a reload broadcast so list screens refresh. clearAll
 * empties the tables and then reruns the loading, caching and fill steps in a fixed order to
 * rebuild them. Static fields hold settings that every instance shares.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.ConditionVariable;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.Log;

import app.callfilter.web.PhoneNumberUtils2;
import app.model.BlockedNumberList;
import app.model.ClassFormattingRule;
import app.model.ContactStat;
import app.model.DialRule;
import app.model.TimedEvent;
import app.settings.ContactUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class ContactsDatabase
{

    public static String defaultCountryCode;
    public static String defaultCountryName;
    public static boolean customDisplayNameEnabled = true;
    public static String nameFormat	= "%g %m %f";
    /**
     * When true, updateContactsByCalllog returns at once and copies no contact counters into the
     * local table.
     */
    public static boolean calllogDisabled = true;
    public static int defaultLimit = 10;
    
    /**
     * Added to last_time_contacted in updateContactsByCalllog after converting hours to
     * milliseconds; for example 3 adds 10,800,000 ms before the date is formatted.
     */
    public static int timeOffsetHours = 0;
    public static boolean cacheReady = false;
    /**
     * Chooses how normalizeKey builds search keys: phone-number normalization when true, plain
     * lowercasing when false.
     */
    public static boolean contactsEnabled = true;
    public static boolean callogTimeFormatEnabled = false;
    /**
     * Decides whether getGroupContactIds emits "_id IN (...)" (keep the filtered group) or "_id
     * NOT IN (...)" (exclude it).
     */
    public static boolean groupInclusive = false;
    public static int cacheLimit = 6;

    /**
     * Selection passed to the ContactsContract Data query in getGroupContactIds; an empty string
     * means no group restriction, and it must be non-null before that method runs.
     */
    public static String contactFilter;
    public static boolean[] columnEnabled = { true, true, true, true, true, true, false, false, true };
    public static boolean allowPrefixSearch = true;
    /**
     * When true, clearAll leaves the calllog table in place while still emptying the contact
     * tables.
     */
    public static boolean deleteExisting = false;
    public static boolean forceReloadDatabases = false;
    /**
     * While false, refresh sends a mode-0 reload broadcast after syncing the call log.
     */
    public static boolean dialRulesLoaded = false;
    /**
     * Aliases SQLite's ROWID as _id, the column name Android cursor adapters expect.
     */
    public static final String[] callLogProjection = new String[] { "ROWID as _id", "key", "title", "summary", "path" };
    public static Context appContext;
    public static CharMapping[] cachedGroups = new CharMapping[0];
    public static boolean flagV = true;

    /**
     * Returns the _id of the first dialrules row that matches every set field of the rule, or -1
     * when the database can't be opened, no field is set, nothing matches or the query throws.
     * Text fields count only when non-empty, and the zone id counts only when it is zero or more.
     * For example, a rule with only a mask and zone id 2 gives "mask=? AND zone_id=2" with one
     * bound argument.
     */
    public long findDialRuleId(DialRule dialRule)
    {
      long ret = -1L;
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen())) {
              return ret;
      }

      StringBuilder filter = new StringBuilder();
      ArrayList<String> args = new ArrayList<String>();
      if (dialRule._DIALRULES_COLUMN_NAME.length() > 0)
      {
        filter.append("rule_name");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_NAME);
      }

      if (dialRule._DIALRULES_COLUMN_MASK.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("mask");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_MASK);
      }

      if (dialRule._DIALRULES_COLUMN_RULE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("rule");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_RULE);
      }

      // The zone id is numeric, so it is appended inline instead of bound; a negative value leaves
      // the zone out of the filter.
      if (dialRule._DIALRULES_COLUMN_ZONEID >= 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("zone_id");
        filter.append("=");
        filter.append(dialRule._DIALRULES_COLUMN_ZONEID);
      }

      if (dialRule._DIALRULES_COLUMN_ZONEVALUE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("zone_value");
        filter.append("=?");
        args.add(dialRule._DIALRULES_COLUMN_ZONEVALUE);
      }

      // With no criteria the query would match any row, so -1 is returned instead.
      if (filter.length() == 0)
        return ret;

      String query = new StringBuilder().append("select _id from dialrules WHERE ").append(filter.toString()).toString();
      try {
        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[0]));
        if ((cursor != null) && (cursor.moveToFirst()))
        	ret = cursor.getLong(0);
        if (cursor != null)
        	cursor.close();
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }

      return ret;
    }

    /**
     * Deletes every row tied to the given contact ids from four tables, using one IN list built by
     * joinIds. It then drops each id from the quick-contact and id caches so in-memory lookups no
     * longer return the removed contacts.
     */
    public void deleteContacts(HashSet<Long> tIds)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      String filter = PhoneNumberUtils2.joinIds(tIds);
      execSqlSafely(this.database, new StringBuilder().append("delete from raw_contacts where contact_id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from contacts where _id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from identifynumber where contact_id IN (").append(filter).append(')').toString());
      execSqlSafely(this.database, new StringBuilder().append("delete from contacts_statistics where contact_id IN (").append(filter).append(')').toString());
      Iterator<Long> ids = tIds.iterator();
      while (ids.hasNext())
      {
        long contactId = ids.next().longValue();
        removeQuickContact(contactId);
        removeFromIdCache(contactId);
      }
    }

    /**
     * Returns a cursor over dialrules, highest priority first, or null on failure; the caller must
     * close it. The WHERE clause grows step by step: an optional is_active filter, then zone_id 2
     * rows whose zone_value starts with "appId|", then zone_id 0 rows whose mask equals
     * extraCriteria. For example, includeInactive=false, appId=5 and an empty extraCriteria give
     * "WHERE is_active=1 AND zone_id=2 AND zone_value LIKE '5|%' ORDER BY priority DESC".
     */
    public Cursor queryDialRules(boolean includeInactive, long appId, String extraCriteria) {
        SQLiteDatabase database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      openDatabase();
    database2 = this.database;
    if ((database2 == null) || (!database2.isOpen())) {
      return null;
    }
    String whereClause = "";
    if (!includeInactive)
      whereClause = "WHERE is_active=1 ";
    StringBuilder whereSb = new StringBuilder(whereClause);
    // A negative appId skips the application condition entirely.
    if (appId >= 0L) {
      StringBuilder cond = new StringBuilder();
      // The keyword depends on whether the is_active clause was written; every fragment ends with
      // a space so the next piece or ORDER BY can follow directly.
      cond.append(whereClause.length() == 0 ? "WHERE " : "AND ").append("zone_id").append("=2 AND ").append("zone_value");
      cond.append(" LIKE '").append(String.valueOf(appId)).append("|%' ");
      whereSb.append(cond.toString());
    }
    whereClause = whereSb.toString();
    whereSb = new StringBuilder(whereClause);
    if (extraCriteria.length() != 0) {
      StringBuilder maskCond = new StringBuilder();
      // The mask is written into the SQL text rather than bound, so it goes through sqlEscape
      // before being quoted.
      maskCond.append(whereClause.length() != 0 ? "AND " : "WHERE ").append("zone_id").append("=0 AND ").append("mask");
      maskCond.append("='").append(PhoneNumberUtils2.sqlEscape(extraCriteria)).append("' ");
      whereSb.append(maskCond.toString());
    }
    whereClause = whereSb.toString();
    String query = new StringBuilder().append("select _id, rule_name, set_id, zone_id, zone_value, priority, mask, rule, dualsim_id, is_active, test_number, actions_list from dialrules ").append(whereClause).append("ORDER BY priority DESC").toString();
    try {
      return this.database.rawQuery(query, null);
    } catch (Exception e) {
      ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      return null;
    }
    }

    /**
     * Sets the starred flag of one local contact row and sends a mode-2 reload broadcast; if the
     * update throws, the error is logged and no broadcast is sent.
     */
    public void setStarred(long contactId, boolean isStarred)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      ContentValues values = new ContentValues();
      values.put("starred", Integer.valueOf(isStarred ? 1 : 0));
      try {
        this.database.update("contacts", values, "_id= ?", new String[] { String.valueOf(contactId) });
        sendReloadBroadcast(2);
      } catch (Exception e) {
            ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
    }

    /**
     * Same lookup pattern as findDialRuleId, over mask and rule only: returns the first matching
     * formattingrules _id, or -1 when both fields are empty, nothing matches or the query fails.
     */
    public long findFormattingRuleId(ClassFormattingRule rule)
    {
      long ret = -1L;
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen())) {
    	  return ret;
      }

      StringBuilder filter = new StringBuilder();
      ArrayList<String> args = new ArrayList<String>();
      if (rule._FORMATTINGRULES_COLUMN_MASK.length() > 0)
      {
        filter.append("mask");
        filter.append("=?");
        args.add(rule._FORMATTINGRULES_COLUMN_MASK);
      }

      if (rule._FORMATTINGRULES_COLUMN_RULE.length() > 0)
      {
        if (filter.length() > 0)
          filter.append(" AND ");
        filter.append("rule");
        filter.append("=?");
        args.add(rule._FORMATTINGRULES_COLUMN_RULE);
      }

      if (filter.length() == 0)
        return ret;

      String query = new StringBuilder().append("select _id from formattingrules WHERE ").append(filter.toString()).toString();
      try {
        Cursor cursor = this.database.rawQuery(query, args.toArray(new String[0]));
        if ((cursor != null) && (cursor.moveToFirst()))
        	ret = cursor.getLong(0);
        if (cursor != null)
        	cursor.close();
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }

      return ret;
    }

    /**
     * Sets the starred flag for all contacts in a comma-separated id list that the caller
     * supplies, inserted unchanged into an IN clause, then sends a mode-2 reload broadcast.
     */
    public void setStarredForIds(String starred, boolean isStarred)
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return;
      ContentValues values = new ContentValues();
      values.put("starred", Integer.valueOf(isStarred ? 1 : 0));
      try {
        this.database.update("contacts", values, new StringBuilder().append("_id IN (").append(starred).append(")").toString(), null);
        sendReloadBroadcast(2);
      } catch (Exception e) {
	        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
	    }
    }

    /**
     * Returns every formatting rule, highest priority first, or null when the database is
     * unavailable or the query throws; the caller closes the cursor.
     */
    public Cursor queryFormattingRules() {
        SQLiteDatabase database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      openDatabase();
    database2 = this.database;
    if ((database2 == null) || (!database2.isOpen()))
      return null;
    String query = "select _id, priority, mask, rule from formattingrules ORDER BY priority DESC";
    try {
      return this.database.rawQuery(query, null);
    } catch (Exception e) {
        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
    }
    return null;
    }

    /**
     * Gives the search key for text: phone-number normalization when contacts are enabled,
     * otherwise a lowercased copy.
     */
    public final String normalizeKey(String text) {
      if (contactsEnabled)
        return PhoneNumberUtils2.normalizeForSearch(text);
      return text.toLowerCase();
    }
    
    /**
     * Queues a timed event unless its level is 1 or 2; the list is created on the first accepted
     * event, so it stays null until then.
     */
    public void addPendingCall(TimedEvent call) {
        String separator = ContactUtils.lineSeparator;
        int level = call.level;
        if ((level == 1) || (level == 2))
            return;
        
        if (fillPhotoAndVideoColumn == null)
            fillPhotoAndVideoColumn = new ArrayList<TimedEvent>();
        
        fillPhotoAndVideoColumn.add(call);
    }

    /**
     * Rebuilds the local store from scratch and returns false only if the database can't be
     * opened. Delete failures are only logged, so the rebuild still runs and true is returned. The
     * steps run in order: clear quick contacts, empty the tables, reload call log entries and dial
     * rules, fill the caches, fill the contacts and call log tables, reindex, then recompute
     * statistics.
     */
    public boolean clearAll()
    {
      SQLiteDatabase database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        openDatabase();
      database2 = this.database;
      if ((database2 == null) || (!database2.isOpen()))
        return false;
      clearQuickContacts();
      try {
        this.database.delete("raw_contacts", null, null);
        this.database.delete("contacts", null, null);
        // With deleteExisting set, existing call log rows survive the wipe.
        if (!deleteExisting)
          this.database.delete("calllog", null, null);
        this.database.delete("identifynumber", null, null);
      } catch (Exception e) {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      reloadCallLogEntries();

      loadDialRules();
      loadCallLogCache();

      // The account filter is built with false for the caching passes and with true for
      // fillTableContacts.
      String contactFilter2 = buildAccountFilter(false);
      cacheOrganizations(null, contactFilter2);
      cacheNicknames(null, contactFilter2);
      cacheNotes(null, contactFilter2);
      cacheCustomDisplayNames(null);
      cachePhones(this.database, null, contactFilter2);
      fillTableContacts(this.database, null, buildAccountFilter(true));

      fillCallLogTable(this.database, null);

      reindexCallLog(this.database, null);
      clearCaches();
      rebuildPhonesStatistics(this.database);
      // Entries stored by loadStatistics, including cached nulls, are dropped so the next lookups
      // read fresh rows after refreshStatistics.
      contactsById2.clear();
      refreshStatistics(this.database, null, null, false);
      return true;
    }
    
    public ContentResolver resolver;
    public ContactsDatabaseHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Events queued by addPendingCall; stays null until the first one is added.
     */
    public List<TimedEvent> fillPhotoAndVideoColumn;
    public boolean dirty = false;
    public boolean paused = false;
    public boolean dirty2 = false;
    public BlockedNumberList syncState = null;
    public HashMap<String, ContactStat> contactsByNumber = new HashMap<String, ContactStat>();
    /**
     * Per-contact statistics filled by loadStatistics, which also stores null for contacts that
     * have no statistics row.
     */
    public HashMap<Long, ContactStat> contactsById2 = new HashMap<Long, ContactStat>();
    public HashMap<Long, String> namesById = new HashMap<Long, String>();
    public HashMap<Long, NameKey> callLogsById = new HashMap<Long, NameKey>();
    public HashMap<Long, TimedEvent> contactsById = new HashMap<Long, TimedEvent>();
    public String[] projection;
    public StringBuffer logBuffer;
    public ConditionVariable loadedSignal;
    public boolean autoSync;
    public int count;
    
    /**
     * Broadcasts the reload action with paramInt as the "mode" extra (this class sends 0 and 2).
     * Any exception, including one from an unset appContext, is logged instead of thrown.
     */
    public final void sendReloadBroadcast(int paramInt)
    {
      try
      {
        Intent localIntent = new Intent();
        localIntent.setAction("ru.lanlaren.acontactnextdonateedition.RELOADLIST");
        localIntent.putExtra("mode", paramInt);
        appContext.sendBroadcast(localIntent);
        return;
      }
      catch (Exception localException)
      {
          ContactUtils.writeLog('e', false, false, "AGC_DBContacts", new StringBuilder().append("SendRealoadListMessage: ").append(localException.toString()).toString());
      }
    }
    
    // Builds an "_id IN (...)" or "_id NOT IN (...)" selection from the contacts matching contactFilter;
    // returns null when no filter is set or the lookup failed before any id was read.
    public final String getGroupContactIds()
    {
      if (contactFilter.length() == 0)
        return null;
      StringBuffer sb = new StringBuffer(new StringBuilder().append("_id").append(groupInclusive ? " IN (" : " NOT IN (").toString());
      boolean hasResult = false;
      Cursor cursor = null;
      try
      {
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, contactFilter, null, null);
        // When no contact matches, "-1" is written so the list is never empty and the selection
        // stays valid SQL.
        if ((cursor == null) || (!cursor.moveToFirst()))
        {
          sb.append("-1");
          hasResult = true;
        }
        else
        {
          do
          {
            // Commas go only between ids. An id can appear more than once because Data holds
            // several rows per contact, and repeats in an IN list do no harm.
            if (hasResult)
              sb.append(',');
            sb.append(cursor.getString(0));
            hasResult = true;
          }
          while (cursor.moveToNext());
        }
      }
      catch (Exception e)
      {
        Log.e("AGC_DBContacts", "getGroupContactIDs Exception=" + e.toString());
      }
      finally
      {
        if (cursor != null)
          cursor.close();
      }
      sb.append(')');
      // hasResult is still false only if the query threw before any id was read; null then tells
      // the caller to apply no group filter.
      if (hasResult)
        return sb.toString();
      return null;
    }

    /**
     * Takes phones as a ready-made SQL list of identify_number values and collects the distinct
     * local contact ids behind them. It then reads times_contacted and last_time_contacted for
     * those ids from the system Contacts provider and writes them, plus a summary, into the local
     * contacts table in one transaction. For example, a count of 3 gives a summary of the
     * formatted date followed by " [3]".
     */
    public final void updateContactsByCalllog(String phones)
    {
      if (calllogDisabled)
    	return;
      if (phones == null)
    	return;
      StringBuffer sb = new StringBuffer("_id IN (");
      boolean replaceFirst = false;

      try
      {
        Cursor cursor = database.rawQuery(new StringBuilder().append("SELECT DISTINCT contact_id FROM identifynumber WHERE identify_number IN (" + phones + ")").toString(), null);

        if ((cursor != null) && (cursor.moveToFirst()))
        {
          do
          {
                if (replaceFirst)
                    sb.append(',');
                sb.append(cursor.getString(0));
                replaceFirst = true;
          }
          while (cursor.moveToNext());
        }

        if (cursor != null) {
      	  cursor.close();
        }
      } 
      catch (Exception e) 
      {
          ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      sb.append(')');
      // If no numbers matched a contact the IN list is empty, so the provider query is skipped.
      if (!replaceFirst)
        return;

      Cursor cursor3 = null;
      try {
        cursor3 = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "times_contacted", "last_time_contacted" }, sb.toString(), null, null);
        if ((cursor3 != null) && (cursor3.moveToFirst()) && (cursor3.getCount() > 0))
        {
          // One compiled statement is reused for every row: bound, executed and cleared each time,
          // which saves reparsing the UPDATE per contact.
          SQLiteStatement statement = database.compileStatement("UPDATE contacts SET times_contacted=?,last_time_contacted=?,contacted_summury=? WHERE _id=?");
          database.beginTransaction();
          try
          {
            do
            {
              statement.bindLong(4, cursor3.getLong(0));
              Integer localInteger = cursor3.getInt(1);
              statement.bindLong(1, localInteger.intValue());
              Long localLong = cursor3.getLong(2);
              String str = null;
              // The summary stays null for contacts never contacted, so their contacted_summury
              // column is cleared rather than given a zero-count date.
              if ((localLong != null) && (localInteger.intValue() > 0))
              {
                if (timeOffsetHours != 0)
                  localLong = localLong + timeOffsetHours * 3600000;
                str = DateUtils.formatDateTime(appContext, localLong, 23) + " [" + localInteger + "]";
              }
              statement.bindLong(2, localLong);
              bindNullableString(statement, 3, str);
              statement.execute();
              statement.clearBindings();
            }
            while (cursor3.moveToNext());
            // Success is marked only after every row is written; an exception inside the loop
            // skips this line, so endTransaction rolls back all updates from this call.
            database.setTransactionSuccessful();
          }
          catch (Exception localExecption_3)
          {
            Log.e("AGC_DBContacts", new StringBuilder().append("updateContactsByCalllog Exception=").append(localExecption_3.toString()).toString());
          }
          finally
          {
            database.endTransaction();
          }
        }
      } catch (Exception e) {
          Log.e("AGC_DBContacts", new StringBuilder().append("updateContactsByCalllog Exception=").append(e.toString()).toString());
      } finally {
        if (cursor3 != null)
      	  cursor3.close();
      }

    }
    
    /**
     * Reopens the database if needed, then syncs call log items with false. While dial rules are
     * not yet loaded, it also asks the list screens to reload with mode 0.
     */
    public void refresh()
    {
      if ((database == null) || (!database.isOpen()))
        openDatabase();
      if ((database != null) && (database.isOpen()))
      {
        syncCallLogItems(false);
        if (!dialRulesLoaded)
          sendReloadBroadcast(0);
      }
    }
    
    /**
     * Reads one contacts_statistics row into a ContactStat and caches the result in contactsById2,
     * even when it is null, for example when the contact has no row. Unlike the other methods it
     * does not call openDatabase, so a null or closed handle ends in the catch block and caches
     * null.
     */
    public ContactStat loadStatistics(long contactId)
    {
    	ContactStat stat = null;
      try
      {
        Cursor cursor = database.rawQuery(new StringBuilder().append("SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM contacts_statistics WHERE contact_id=").append(contactId).toString(), null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          stat = new ContactStat(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
        }
        if (cursor != null)
        	cursor.close();
      }
      catch (Exception e) {
           ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
      }
      contactsById2.put(contactId, stat);
      return stat;
    }
    
}
