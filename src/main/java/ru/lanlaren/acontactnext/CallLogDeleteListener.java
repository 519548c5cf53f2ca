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
            ContactsDatabase database = owner.dbService.database;
            SQLiteDatabase db = database.db;
            if (db == null || !db.isOpen()) {
                database.open();
            }
            if (database.db != null && database.db.isOpen()) {
                if (database.db == null || !database.db.isOpen()) {
                    database.open();
                }
                long date;
                if (database.db != null && database.db.isOpen()) {
                    date = -1L;
                    try {
                        Cursor cursor = database.db.rawQuery("select datetime from calllog WHERE _id=?", new String[] { callID });
                        if (cursor != null && cursor.moveToFirst()) {
                            date = cursor.getLong(0);
                        } else {
                            date = -1L;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        ContactUtils.log('e', false, "AGC_DBContacts", e.toString());
                    }
                } else {
                    date = -1L;
                }
                if (date != -1L) {
                    if (database.db == null || !database.db.isOpen()) {
                        database.open();
                    }
                    if (database.db != null && database.db.isOpen()) {
                        database.execSQL(database.db, "delete from calllogprocessor where date = " + String.valueOf(date));
                    }
                    if (database.callProcessorDates.containsKey(date)) {
                        database.callProcessorDates.remove(Long.valueOf(date));
                    }
                }
                database.execSQL(database.db, "delete from calllog where _id=" + callID);
            }

            owner.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] { callID });
            if (owner.callLogList.getCount() > 2) {
        	owner.new ReloadTask().execute();
            } else {
        	if (owner.contactId >= 0) {
    	    	owner.new ReloadTask().execute();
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
