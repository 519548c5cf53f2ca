/*
 * Deletes call-log entries after permissions are granted, first from the app's own call database,
 * then from the system call log, then refreshes the lists.
 */
package ru.lanlaren.acontactnext;

import android.provider.CallLog;

import androidx.activity.result.PermissionCallback;

import app.callfilter.web.KeyBuilder;

public class DeleteCallLogPermissionCallback extends PermissionCallback {
    final DeleteCallLogClickListener listener;

    public DeleteCallLogPermissionCallback(DeleteCallLogClickListener listener) {
        super(1);
        this.listener=listener;
    }

    @Override
    public void onGranted() {
        listener.mainActivity.dbService.callDatabase.deleteCallLogs(listener.number);
        // The selection starts with _id IN ( and ends with ), so the number field serves as the
        // list of call-log row ids to remove.
        listener.mainActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, KeyBuilder.build(new StringBuilder().append("_id IN ("), listener.number, ")"), null);
        listener.mainActivity.refreshContacts2();
    }
}
