/*
 * Deletes one call-log entry when a dialog button is clicked. It first removes the matching
 * `calllog` row from the app's own call database. If that row has a datetime, it also removes the
 * `calllogprocessor` rows with the same date and the `contactsById` entry keyed by that date. It
 * then deletes the system call-log row with the same id. Finally it either reloads the owning
 * details activity, switches it to contact details, or closes it. The app database is reopened
 * whenever it is found closed before a step.
 */
package ru.lanlaren.acontactnext;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import app.settings.ContactUtils;

public class CallLogDeleteListener implements DialogInterface.OnClickListener {
	public final ActivityCalllogDetails owner;
	public final String callID;
	
	public CallLogDeleteListener(ActivityCalllogDetails owner, String callID) {
	    this.owner = owner;
	    this.callID = callID;
	}
	
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The database is fetched from the owner's service on every click, so the listener
            // uses whichever connection is current at that moment.
            ContactsDatabase database = owner.dbService.callDatabase;
            SQLiteDatabase db = database.database;
            // If reopening fails, the whole app-database block below is skipped, but the system
            // call-log delete further down still runs.
            if (db == null || !db.isOpen()) {
                database.openDatabase();
            }
            if (database.database != null && database.database.isOpen()) {
                if (database.database == null || !database.database.isOpen()) {
                    database.openDatabase();
                }
                long date;
                if (database.database != null && database.database.isOpen()) {
                    // -1 means "no date found". It stays -1 when the row is missing, the cursor is
                    // empty or the query throws, and that skips the date-based deletions.
                    date = -1L;
                    try {
                        Cursor cursor = database.database.rawQuery("select datetime from calllog WHERE _id=?", new String[] { callID });
                        if (cursor != null && cursor.moveToFirst()) {
                            date = cursor.getLong(0);
                        } else {
                            date = -1L;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        // The exception is only logged, so deletion continues with date still -1.
                        ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    }
                } else {
                    date = -1L;
                }
                if (date != -1L) {
                    if (database.database == null || !database.database.isOpen()) {
                        database.openDatabase();
                    }
                    if (database.database != null && database.database.isOpen()) {
                        // Removes every processor row with this exact date, so several rows go if
                        // they share the timestamp.
                        database.execSqlSafely(database.database, "delete from calllogprocessor where date = " + String.valueOf(date));
                    }
                    // containsKey autoboxes the long to a Long, the same key that remove is given
                    // explicitly.
                    if (database.contactsById.containsKey(date)) {
                        database.contactsById.remove(Long.valueOf(date));
                    }
                }
                // Runs whether or not a date was found, so the calllog row is removed in both
                // cases.
                database.execSqlSafely(database.database, "delete from calllog where _id=" + callID);
            }

            // Uses the same id against the system provider, and runs even when the app database
            // could not be opened.
            owner.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] { callID });
            // With more than two items in the list, only a reload is needed. Otherwise a
            // contact-bound screen reloads and shows contact details, and a screen without a
            // contact returns result code 2 and closes.
            if (owner.callLogList.getCount() > 2) {
        	owner.new CallLogLoader().execute();
            } else {
        	if (owner.contactId >= 0) {
    	    	owner.new CallLogLoader().execute();
                if (!owner.showingContactDetails) {
        	    owner.showingContactDetails = true;
        	    owner.updateListVisibility();
	    	}
            } else {
            	owner.setResult(2);
            	owner.finish();
        	
            }
            }
	}
}
