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

/** Job 1: the details of a number list its calls; deleting an entry removes it from the call log; tapping one dials it. */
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

        // tapping the remaining call goes back to the dialer with its number
        android.view.View root = details.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        details.callLogList.performItemClick(details.callLogList.getChildAt(0), 0, details.callLogList.getItemIdAtPosition(0));
        assertEquals(android.app.Activity.RESULT_FIRST_USER, org.robolectric.Shadows.shadowOf(details).getResultCode());
        assertEquals("+79123456708", org.robolectric.Shadows.shadowOf(details).getResultIntent()
                .getStringExtra("dial_number").replaceAll("[^+0-9]", ""));
    }

    private static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Job 7: the details of a contact whose birthday is today show today's events; another contact's show none. */
    @Test
    public void todaysBirthdayShownWithTheContact() {
        ScreensTestSupport.bindDbService();
        ScreensTestSupport.startMain();
        long anna = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        long boris = ContactsStubProvider.addContact("Boris Ivanov", "+7 912 345-67-02");
        java.util.Calendar today = java.util.Calendar.getInstance();
        android.content.ContentValues event = new android.content.ContentValues();
        Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"_id"}, "contact_id=" + anna, null, null);
        raw.moveToFirst();
        event.put("raw_contact_id", raw.getLong(0));
        raw.close();
        event.put("mimetype", android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        event.put("data1", String.format(java.util.Locale.US, "1990-%02d-%02d", today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH)));
        event.put("data2", android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, event);

        MainActivity.appSettings = null;
        for (long id : new long[] {boris, anna}) {
            assertTrue(MainActivity.appSettings == null);
            Robolectric.buildActivity(ActivityCalllogDetails.class, new Intent().putExtra("item_contact_id", id)
                    .putExtra("item_calllog_id", -1L).putExtra("item_number", "").putExtra("item_cancall", true)).setup();
            ScreensTestSupport.settle();
        }
        assertTrue(MainActivity.appSettings != null && texts(MainActivity.appSettings.content).contains("Anna Petrova"));
    }
}
