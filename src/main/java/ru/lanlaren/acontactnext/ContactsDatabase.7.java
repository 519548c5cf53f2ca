/*
 * Rebuilds per-contact call statistics in a local SQLite database in three passes that share one
 * restriction clause. The first pass sums phone_statistics rows into contacts_statistics, using
 * identifynumber to map each number to a contact. The second, optional pass reconciles those rows
 * with the times_contacted counters of the platform contacts provider. The third copies every
 * stored statistic, plus a generated summary text, into the contacts table. Each pass runs in its
 * own transaction, and any exception is logged and ends only that pass, so a later pass can still
 * run on partly refreshed data.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.ConditionVariable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashMap;
import logging.AppLogger;
import model.PhoneStatistic;
import app.callfilter.web.PhoneNumberUtils2;

public class ContactsDatabase {
  public ContentResolver resolver;
  public ConditionVariable loadedSignal;
  public Handler handler = new Handler();
  /**
   * Static context passed to PhoneStatistic.buildSummary when the contacts table is updated, so it
   * must be set before refreshStatistics runs.
   */
  public static Context s_Context;
  public boolean dirty = false;
  public boolean paused = false;
  public boolean dirty2 = false;

  public static boolean[] columnEnabled = { true, true, true, true, true, true, false, false, true };
  public boolean closed;
  /**
   * Number of trailing digits passed to PhoneNumberUtils2.lastDigits to form the short number
   * stored as identify_number in the second pass.
   */
  public static int defaultLimit = 10;
  /**
   * Hour shift added to provider timestamps in the second pass, for example 3 adds 10,800,000 ms.
   */
  public static int timeOffsetHours = 0;
  public static HashMap<Integer, Integer> simIdMap2 = null;

  /**
   * Keyed by contact id and filled by the third pass only when the refresh is restricted to some
   * contacts; entries are added or replaced, never removed here.
   */
  public HashMap<Long, PhoneStatistic> contactsById2 = new HashMap<>();

  /**
   * vbwList is spliced unquoted into an SQL IN list of identify numbers, so it must already be a
   * valid comma-separated literal list. excludeSelect, when given, is appended directly after a
   * contact id column, so it must begin with its own operator, such as " IN (1,2)". With both
   * null, every contact is processed.
   */
  public void refreshStatistics(SQLiteDatabase db, String vbwList, String excludeSelect,
      boolean allowSyncContacts) {
    String exclude = excludeSelect;
    // A ready clause takes precedence, and the numbers are turned into contact ids only when no
    // clause was passed. For example, numbers owned by contacts 12 and 40 give " IN (12,40)".
    if (excludeSelect == null && vbwList != null) {
      boolean parsed = false;
      StringBuffer exclude2 = new StringBuffer(" IN (");
      Cursor c = null;
      try {
        c = db.rawQuery("SELECT DISTINCT " + "contact_id" + " FROM " + "identifynumber" + " WHERE "
            + "identify_number" + " IN (" + vbwList + ")", null);
        if (c != null) {
          if (c.moveToFirst()) {
            do {
              // The comma goes before every id except the first, so no leading or trailing comma
              // appears.
              if (parsed)
                exclude2.append(',');
              exclude2.append(c.getString(0));
              parsed = true;
            } while (c.moveToNext());
          }
        }
        if (c != null)
          c.close();
      } catch (Exception e) {
        // A failed lookup is only logged, and if no id was read before the failure the method
        // returns below.
        AppLogger.log('e', false, "AGC_DBContacts", e.toString());
      }
      exclude2.append(')');
      // no contacts belong to the given numbers: nothing to refresh
      if (!parsed)
        return;
      exclude = exclude2.toString();
    }

    // Ordering by contact id puts each contact's rows next to each other, and ordering by time
    // descending makes the first row of each group its most recent call.
    String qry = "select it.contact_id, ps.times_contacted, ps.last_time_contacted, ps.last_time_duration, ps.callog_phone_number, ps.calls_type, ps.trusted, ps.simid "
        + "from phone_statistics as ps, identifynumber as it where ps.identify_number= it.identify_number"
        + (exclude == null ? "" : " AND " + "it.contact_id" + exclude) + " order by it." + "contact_id" + ", ps."
        + "last_time_contacted" + " DESC";
    Cursor c = null;
    try {
      // do query
      c = db.rawQuery(qry, null);
      if (c != null && c.moveToFirst()) {
        // The first row seeds the first group, and its last-call fields stand for the whole group
        // because it is the newest.
        long prev_id = c.getLong(0); // id
        long total_time = 0;
        long last_time_contacted = c.getLong(2);
        long last_time_duration = c.getLong(3);
        String last_phone_number = c.getString(4); // last_phone_number
        int last_calls_type = c.getInt(5); // last_calls_type
        int simid = c.getInt(7); // simid
        int trusted = 0;
        // Compiled once and reused for every contact, with clearBindings after each execute.
        SQLiteStatement insrt = db.compileStatement(
            "INSERT OR REPLACE INTO contacts_statistics (" + "contact_id" + "," + "times_contacted" + ","
                + "last_time_contacted" + "," + "last_time_duration" + "," + "callog_phone_number" + ","
                + "calls_type" + "," + "trusted" + "," + "simid" + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        db.beginTransaction();
        try {
          do {
            long id = c.getLong(0); // id
            // A new id means the previous group is complete, so its totals are written and the
            // group state is reseeded from the current row. Rows for contacts 5, 5, 7 with counts
            // 3, 2, 4 write contact 5 with 5 here, and contact 7 with 4 after the loop.
            if (prev_id != id) {
              insrt.bindLong(1, prev_id);
              insrt.bindLong(2, total_time);
              insrt.bindLong(3, last_time_contacted);
              insrt.bindLong(4, last_time_duration);
              ContactsDatabase.this.bindNullableString(insrt, 5, last_phone_number);
              insrt.bindLong(6, last_calls_type); // last_calls_type
              insrt.bindLong(7, trusted);
              insrt.bindLong(8, simid); // simid
              insrt.execute();
              insrt.clearBindings();
              total_time = 0;
              prev_id = id;
              last_time_contacted = c.getLong(2);
              last_time_duration = c.getLong(3);
              last_phone_number = c.getString(4); // last_phone_number
              last_calls_type = c.getInt(5); // last_calls_type
              trusted = c.getInt(6);
              simid = c.getInt(7); // simid
            } else if (c.getInt(6) == 1) {
              trusted = 1;
            }
            // Added after any flush, so the current row counts toward the group it starts.
            total_time += c.getLong(1);
          } while (c.moveToNext());

          // No id change follows the last row, so the final group has to be written here.
          insrt.bindLong(1, prev_id);
          insrt.bindLong(2, total_time);
          insrt.bindLong(3, last_time_contacted);
          insrt.bindLong(4, last_time_duration);
          ContactsDatabase.this.bindNullableString(insrt, 5, last_phone_number);
          insrt.bindLong(6, last_calls_type); // last_calls_type
          insrt.bindLong(7, trusted);
          insrt.bindLong(8, simid); // simid
          insrt.execute();
          insrt.clearBindings();
          // Commits only if every group was written; an exception skips this line, and
          // endTransaction then rolls back the whole pass.
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "initContactsStatistics Exception=" + e.toString());
        } finally {
          db.endTransaction();
        }
      }
      if (c != null)
        c.close();
    } catch (Exception e) {
      AppLogger.log('e', false, "AGC_DBContacts", e.toString());
    }
    // The second pass uses the provider's own contact counters so that calls missing from the
    // local tables are still counted.
    if (allowSyncContacts) {
      StringBuilder select = new StringBuilder();
      select.append("times_contacted");
      select.append(">0");
      // The same clause is applied to the provider's _id column, so this pass stays limited to the
      // same contacts.
      if (exclude != null)
        select.append(" AND ").append("_id").append(exclude);
      c = null;
      try {
        c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
            new String[] { "_id", "times_contacted", "last_time_contacted" },
            select.toString(), null, null);
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
          SQLiteStatement insrt = db.compileStatement(
              "INSERT OR REPLACE INTO contacts_statistics (" + "contact_id" + "," + "times_contacted"
                  + "," + "last_time_contacted" + "," + "last_time_duration" + ","
                  + "callog_phone_number" + "," + "calls_type" + "," + "trusted" + ","
                  + "simid" + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
          db.beginTransaction();
          try {
            do {
              // In a do-while loop, continue jumps to the moveToNext condition, so a row with
              // missing counters is skipped without ending the loop.
              if (c.isNull(1) || c.isNull(2))
                continue;
              long id = c.getLong(0);
              int contacted_times = c.getInt(1);
              long last_time_contacted = c.getLong(2);
              if (ContactsDatabase.timeOffsetHours != 0) {
                last_time_contacted += (long) (ContactsDatabase.timeOffsetHours * 60 * 60 * 1000);
              }
              // without a stored row the contact counts as already up to date
              long last_total_time_contacted = contacted_times;
              long last_time_duration = 0;
              int last_calls_type = -1;
              int trusted = 0;
              String fulln = "";
              int simid = 0;
              Cursor c2 = null;
              try {
                c2 = db.rawQuery(
                    "SELECT times_contacted,last_time_contacted,last_time_duration,callog_phone_number,calls_type,trusted,simid FROM contacts_statistics WHERE contact_id="
                        + id,
                    null);
                // A stored row replaces the defaults, including the provider timestamp read above,
                // so the stored last-call data wins.
                if (c2 != null && c2.moveToFirst()) {
                  last_total_time_contacted = c2.getLong(0);
                  last_time_contacted = c2.getLong(1);
                  last_time_duration = c2.getLong(2);
                  fulln = c2.getString(3);
                  last_calls_type = c2.getInt(4);
                  trusted = c2.getInt(5);
                  simid = c2.getInt(6);
                }
                if (c2 != null)
                  c2.close();
              } catch (Exception e) {
                AppLogger.log('e', false, "AGC_DBContacts", e.toString());
              }
              // The row is rewritten only when the provider count is higher. It keeps the stored
              // call details, and the difference goes to addTimesContacted; for example, 4 stored
              // and 7 in the provider passes 3.
              if (last_total_time_contacted < contacted_times) {
                insrt.bindLong(1, id);
                insrt.bindLong(2, contacted_times);
                insrt.bindLong(3, last_time_contacted);
                insrt.bindLong(4, last_time_duration);
                ContactsDatabase.this.bindNullableString(insrt, 5, fulln);
                insrt.bindLong(6, last_calls_type);
                insrt.bindLong(7, trusted);
                insrt.bindLong(8, simid);
                insrt.execute();
                insrt.clearBindings();
                ContactsDatabase.this.addTimesContacted(db, fulln, contacted_times - last_total_time_contacted);
              } else if (contacted_times > 0) {
                if (fulln.length() == 0) {
                  fulln = PhoneNumberUtils2
                      .truncateAtLetter(ContactsDatabase.this.getContactPhoneNumber(id));
                  if (fulln.length() > 0) {
                    String shortn = PhoneNumberUtils2.lastDigits(fulln,
                        ContactsDatabase.defaultLimit);
                    if (shortn.length() > 0) {
                      // A contact reached more than five times is stored as trusted in both
                      // tables.
                      boolean enabled = contacted_times > 5;
                      insrt.bindLong(1, id);
                      insrt.bindLong(2, contacted_times);
                      insrt.bindLong(3, last_time_contacted);
                      insrt.bindLong(4, last_time_duration);
                      ContactsDatabase.this.bindNullableString(insrt, 5, fulln);
                      insrt.bindLong(6, last_calls_type);
                      insrt.bindLong(7, enabled ? 1 : 0);
                      insrt.bindLong(8, simid);
                      insrt.execute();
                      insrt.clearBindings();
                      // Compiled inside the loop, once for each contact that reaches this branch.
                      SQLiteStatement phoneInsrt = db.compileStatement(
                          "INSERT OR REPLACE INTO phone_statistics (" + "identify_number" + ","
                              + "times_contacted" + "," + "last_time_contacted" + ","
                              + "last_time_duration" + "," + "callog_phone_number" + ","
                              + "calls_type" + "," + "trusted" + "," + "simid" + ","
                              + "simid_value" + ")"
                              + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                      try {
                        ContactsDatabase.this.bindNullableString(phoneInsrt, 1, shortn); // number
                        phoneInsrt.bindLong(2, contacted_times);
                        phoneInsrt.bindLong(3, last_time_contacted);
                        phoneInsrt.bindLong(4, last_time_duration);
                        ContactsDatabase.this.bindNullableString(phoneInsrt, 5, fulln); // number
                        phoneInsrt.bindLong(6, last_calls_type);
                        phoneInsrt.bindLong(7, enabled ? 1 : 0);
                        phoneInsrt.bindLong(8, simid);
                        // simid_value is always written as null by this path.
                        ContactsDatabase.this.bindNullableString(phoneInsrt, 9, null);
                        phoneInsrt.execute();
                        phoneInsrt.clearBindings();
                      } catch (Exception e) {
                        // a failed phone statistics insert is ignored
                      }
                    }
                  }
                }
              }
            } while (c.moveToNext());
            // Reached only if no exception escaped a row, so one failing row rolls back the whole
            // provider pass.
            db.setTransactionSuccessful();
          } catch (Exception e) {
            Log.e("AGC_DBContacts",
                "correctContactsStatisticByContactsDB Exception=" + e.toString());
          } finally {
            db.endTransaction();
          }
        }
      } catch (Exception e) {
        Log.e("AGC_DBContacts", "correctContactsStatisticByContactsDB Exception=" + e.toString());
      } finally {
        if (c != null)
          c.close();
      }
    }
    // The third pass reads back whatever contacts_statistics now holds for the selected contacts,
    // including rows left from earlier refreshes.
    qry = "SELECT " + "contact_id" + "," + "times_contacted" + "," + "last_time_contacted" + "," +
        "last_time_duration" + "," + "callog_phone_number" + "," + "calls_type" + "," + "trusted" + "," +
        "simid" + " FROM " + "contacts_statistics" +
        (exclude == null ? "" : " where " + "contact_id" + exclude) + " order by " + "contact_id";
    c = null;
    try {
      c = db.rawQuery(qry, null);
      if (c != null && c.moveToFirst()) {
        // Matches contacts._id against contact_id, so statistics for an id with no contacts row
        // update nothing.
        SQLiteStatement insrt = db.compileStatement(
            "UPDATE contacts SET " + "times_contacted" + "=?," + "last_time_contacted" + "=?,"
                + "contacted_summury" + "=? WHERE _id=?");
        db.beginTransaction();
        try {
          do {
            long id = c.getLong(0);
            long contacted_times = c.getLong(1);
            long last_time_contacted = c.getLong(2);
            long last_time_duration = c.getLong(3);
            String last_phone_number = c.getString(4);
            int cal_type = c.getInt(5);
            int trust = c.getInt(6);
            int simid = c.getInt(7);
            insrt.bindLong(1, contacted_times);
            insrt.bindLong(2, last_time_contacted);
            // The summary text is generated from the same values that are written into the other
            // columns.
            PhoneStatistic ps = new PhoneStatistic(contacted_times, last_time_contacted,
                last_time_duration, last_phone_number, cal_type, trust, simid);
            ContactsDatabase.this.bindNullableString(insrt, 3, ps.buildSummary(ContactsDatabase.s_Context));
            insrt.bindLong(4, id);
            insrt.execute();
            insrt.clearBindings();
            // A second PhoneStatistic is built for the cache, so it is a separate object from the
            // one used to build the summary.
            if (exclude != null) {
              contactsById2.put(id, new PhoneStatistic(contacted_times, last_time_contacted,
                  last_time_duration, last_phone_number, cal_type, trust, simid));
            }
          } while (c.moveToNext());
          db.setTransactionSuccessful();
        } catch (Exception e) {
          Log.e("AGC_DBContacts", "initContactsStatistics Exception=" + e.toString());
        } finally {
          db.endTransaction();
        }
      }
      if (c != null)
        c.close();
    } catch (Exception e) {
      // A query failure is logged and the method returns normally, so callers are not told that
      // the refresh was incomplete.
      AppLogger.log('e', false, "AGC_DBContacts", e.toString());
    }
  }
}
