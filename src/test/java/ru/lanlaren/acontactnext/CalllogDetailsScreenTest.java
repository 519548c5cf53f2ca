package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ContactsStubProvider;

/** Job 1: the details of a number list its calls; deleting an entry removes it from the call log. */
@RunWith(RobolectricTestRunner.class)
public class CalllogDetailsScreenTest {
    private static int calls() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void callsOfANumberAndDeletingOne() {
        DBService db = ScreensTestSupport.bindDbService();
        ScreensTestSupport.startMain();
        long now = System.currentTimeMillis();
        long first = ContactsStubProvider.addCall("+7 912 345-67-08", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 75);
        ContactsStubProvider.addCall("+7 912 345-67-08", CallLog.Calls.MISSED_TYPE, now - 7200000L, 0);
        db.callDatabase.syncCallLogItems(false);

        Intent intent = new Intent().putExtra("item_calllog_id", first).putExtra("item_contact_id", -1L)
                .putExtra("item_number", "+79123456708").putExtra("item_cancall", true);
        ActivityCalllogDetails details = Robolectric.buildActivity(ActivityCalllogDetails.class, intent).setup().get();
        ScreensTestSupport.settle();
        assertTrue(details.callLogList.getAdapter().getCount() >= 2);

        new CallLogDeleteListener(details, String.valueOf(first)).onClick(null, 0);
        ScreensTestSupport.settle();
        assertEquals(1, calls());
    }
}
