/*
 * Holds the shared state of a contacts and call-log store: an SQLite handle, a Handler bound to
 * the constructing thread's looper, status flags, a name cache and small value holders.
 * ContactsChangeObserver debounces contact changes by reposting refreshTask, so a burst of
 * notifications leads to one syncRawContactsData(true) run. CallStateListener sets dirty2 on
 * ringing or off-hook, which stops those refreshes from being scheduled. CallLogObserver clears
 * dirty2 after each call-log change, so contact refreshes resume once the log has been updated.
 * DisplayName merges a label, number and name into one display string.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ConditionVariable;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.nabinbhandari.android.permissions.a_2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import app.model.ContactStat;
import app.model.DialRule;
import app.files.PreferenceHelper;

public class ContactsDatabase {
  public SQLiteDatabase database;
  public ContactsDatabaseHelper dbHelper;
  public Handler handler = new Handler();
  public boolean paused = false;
  public boolean dirty2 = false;

  public static Context appContext;

  public ArrayList<DialRule> dialRules = new ArrayList<DialRule>();
  public static boolean dialRulesLoaded = false;

  public static class NumberInfo {
    public NumberInfo(String p1, String p2, String p3, String ext) {
      displayNumber = p1;
      keyPhoneNumber = p2;
      allPhoneNumbers = p3;
      extra = ext;
    }

    public String displayNumber;
    public String keyPhoneNumber;
    public String allPhoneNumbers;
    public String extra;
  }

  // Key used to identify a contact name in the cache
  public static class NameKey {
    public NameKey(String p1) {
      note = p1;
      normalized = transliterate(p1);
    }

    public String note;
    public String normalized;
  }

  public static class CachedName {
    public CachedName(String p1) {
      nickname = p1;
      normalized = transliterate(p1);
    }

    public String nickname;
    public String normalized;
  }

  public static class ContactKey {
    public ContactKey(String p1, String p2) {
      company = p1;
      label = p2;
      // Only the label is transliterated; company is stored as given and has no normalized form.
      normalized = transliterate(p2);
    }

    public String company;
    public String label;
    public String normalized;
  }

  public HashMap<Long, CachedName> cache = new HashMap<Long, CachedName>();

  public final class RefreshTask implements Runnable {

    @Override
    public void run() {
      syncRawContactsData(true);
    }
  }

  public RefreshTask refreshTask = new RefreshTask();

  // Schedules a delayed refresh unless a call is in progress
  public class ContactsChangeObserver extends ContentObserver {
    public ContactsChangeObserver() {
      super(null);
    }
    
    @Override
    public boolean deliverSelfNotifications() {
      // Returning true means changes made by this app's own writes also reach onChange.
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // Removing the pending task before posting restarts the 1500 ms timer, so changes at t=0 and
      // t=1000 give a single sync at about t=2500.
      if (!dirty2) {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500L);
      }
    }
  }

  public class CallStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      if (state == TelephonyManager.CALL_STATE_RINGING ||
          state == TelephonyManager.CALL_STATE_OFFHOOK) {
        // Only ringing and off-hook set the flag; returning to idle does not clear it, and only
        // CallLogObserver.onChange resets it.
        dirty2 = true;
      }
    }
  }

  public static boolean callLogEnabled = true;

  public int expressionCount = 0;
  public ConditionVariable loadedSignal;

  public static int batchSize = 3;
  
  public class DisplayName {
    public String text;
    public String number;
    public String label;
    public String name;
    public String extra;
    public boolean showNumber;
    public boolean hasLabel;
    public boolean hasName;

    public DisplayName(String name_, String number_, String label_, boolean showNumber_, boolean hasName_,
        boolean hasLabel_, String extra_) {
      name = name_;
      number = number_;
      label = label_;
      showNumber = showNumber_;
      hasName = hasName_;
      hasLabel = hasLabel_;
      extra = extra_;
      buildText();
    }

    /**
     * Example with showNumber true, label "Work", number "123", name "Bob": "Work", then " (123)",
     * then ", Bob", giving "Work (123), Bob". With showNumber false the number moves to the end:
     * "Work, Bob, 123".
     */
    public final void buildText() {
      StringBuilder sb = new StringBuilder();

      boolean codeAdded = false; // is the label added?
      boolean numberAdded = false; // is the number added?

      if (!TextUtils.isEmpty(label)) {
        sb.append(label);
        codeAdded = true;
      }

      if (showNumber && !TextUtils.isEmpty(number)) {
        if (codeAdded) { // label is added

          if (!number.equals(label)) { // "84953221234 (84953221234)" disallowed
            sb.append(" (").append(number).append(')');
            numberAdded = true;
          }
        } else { // number is added
          sb.append(number);
          numberAdded = true;
        }
      }

      if (!TextUtils.isEmpty(name)) {
        if (sb.length() != 0) {
          // When the name already contains the shown number, the builder is reset so the number is
          // not printed twice: label "Work", number "123", name "123 Bob" gives "Work, 123 Bob".
          if (numberAdded && name.contains(number)) {
            sb.setLength(0);
            if (codeAdded) {
              sb.append(label).append(", ");
            }
          } else {
            sb.append(", ");
          }
        }
        sb.append(name);
      }

      if (!showNumber && !TextUtils.isEmpty(number)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(number);
      }

      // If every part was empty, text is null rather than an empty string.
      text = (sb.length() == 0) ? null : sb.toString();
    }
  }

  public class CharMapping {
    public int index;
    public char first;
    public char endChar;
  }

  public class CharRangeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      CharMapping m1 = (CharMapping) o1;
      CharMapping m2 = (CharMapping) o2;
      
      // Two letter-starting mappings fall through to the width comparison. Otherwise a mapping
      // whose first char is a letter and whose range spans more than one char sorts ahead of the
      // other.
      if (Character.isLetter(m1.first) && Character.isLetter(m2.first)) {
        // do nothing
      } else if (Character.isLetter(m1.first) && m1.first != m1.endChar) {
        return -1;
      } else if (Character.isLetter(m2.first) && m2.first != m2.endChar) {
        return 1;
      }

      // wider ranges sort before narrower ones
      return (m2.endChar - m2.first) - (m1.endChar - m1.first);
    }
  }

  public static boolean flagX = true;
  public static CharMapping[] cachedGroups = new CharMapping[0];

  public class CallLogObserver extends ContentObserver {

    public CallLogObserver() {
      super(null);
    }

    @Override
    public boolean deliverSelfNotifications() {
      return true;
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);

      // A closed or missing database is reopened first, and the work below runs only if that
      // succeeded.
      if (database == null || !database.isOpen()) {
        openDatabase();
      }

      if (database != null && database.isOpen()) {
        if (callLogEnabled) {

          refresh();
          int missedCalls = 0;
          if (a_2.h(appContext)) {
            Cursor cursor = appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"},
                CallLog.Calls.DATE + " DESC ");

            // The count stays 0 when the cursor is null or has no rows, and it is never allowed
            // below 0.
            if (cursor != null && cursor.moveToFirst()) {
              missedCalls = cursor.getCount();
              if (0 >= missedCalls) {
                missedCalls = 0;
              }
            }
            if (cursor != null) cursor.close();
          }

          // The count is stored before any notification, so readers of the preference see the same
          // value that is sent.
          PreferenceHelper.putInt(appContext, "missed_calls_count", missedCalls);
          
          // A zero count is sent only when both DBService settings are on, while a positive count
          // is always sent. The cast requires appContext to be a DBService instance.
          if (missedCalls <= 0) {
            DBService sc = (DBService) appContext;
            if (sc.launcherInStatusBar && sc.showWidgetCallStatistics) {
              sendMissedCallsCounter(missedCalls);
            }
          } else {
            sendMissedCallsCounter(missedCalls);
          }
          
        } else if (dialRulesLoaded) {
          refresh();
          if (loadedSignal != null) {
            loadedSignal.open();
          }
        }
      }

      // dirty2 is cleared on every call-log change, even when the database could not be opened,
      // which lets ContactsChangeObserver schedule refreshes again.
      dirty2 = false;
    }
  }

  public class CallStats {
    public ContactStat statistic = null;
    public long firstTime = 0L;
    public long lastTime = 0L;
    public int callCount = 0;
    public ContactStat callLogStat = null;
    public long firstDuration = 0L;
    public long endTime = 0L;
    public int callCount2 = 0;
    public int callFlags = 0;
  }

}
