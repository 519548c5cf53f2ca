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

/** Job 1: the details of a number (opened as the history opens them) list its calls; a row's SMS button, copy and delete act on it; tapping one makes the main screen call it. */
@RunWith(RobolectricTestRunner.class)
public class CalllogDetailsScreenTest {
    private static int calls() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The latest dialog's list item with this text, clicked. */
    private static void chooseItem(String text) {
        android.widget.ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (text.equals(items.getAdapter().getItem(i))) {
                org.robolectric.Shadows.shadowOf(items).performItemClick(i);
                ScreensTestSupport.settle();
                return;
            }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void callsOfANumberAndTheirActions() {
        DBService db = ScreensTestSupport.bindDbService();
        MainActivity main = ScreensTestSupport.startMain();
        long now = System.currentTimeMillis();
        ContactsStubProvider.addCall("+7 912 345-67-08", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 75);
        ContactsStubProvider.addCall("+7 912 345-67-08", CallLog.Calls.MISSED_TYPE, now - 7200000L, 0);
        db.callDatabase.syncCallLogItems(false);

        // as the history's details action opens it: the row's number only
        main.startActivityForResult(new Intent(main, ActivityCalllogDetails.class).putExtra("item_number", "+7 912 345-67-08"), 103);
        Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        ActivityCalllogDetails details = Robolectric.buildActivity(ActivityCalllogDetails.class, intent).setup().get();
        ScreensTestSupport.settle();
        android.view.View root = details.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals(3, details.callLogList.getAdapter().getCount()); // two calls and the statistics footer
        android.view.View row = details.callLogList.getChildAt(0);

        // a row's SMS button writes to the number; its long tap copies the number, or deletes the call
        row.findViewById(ru.lanlaren.acontactnextdonateedition.R.id.sms_button).performClick();
        Intent sms = org.robolectric.Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("+79123456708", sms.getData().getSchemeSpecificPart().replaceAll("[^+0-9]", ""));
        details.onItemLongClick(details.callLogList, row, 0, 0);
        chooseItem(details.getString(ru.lanlaren.acontactnextdonateedition.R.string.action_copy_to_clipboard));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) details.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("+79123456708", clip.getText().toString().replaceAll("[^+0-9]", ""));
        details.onItemLongClick(details.callLogList, details.callLogList.getChildAt(1), 1, 0);
        chooseItem(details.getString(ru.lanlaren.acontactnextdonateedition.R.string.action_delete_from_history));
        ScreensTestSupport.confirmLatestDialog();
        assertEquals(1, calls());

        // tapping the remaining call goes back to the main screen, which calls its number
        root.layout(0, 0, 1080, 1920);
        details.callLogList.performItemClick(details.callLogList.getChildAt(0), 0, details.callLogList.getItemIdAtPosition(0));
        assertEquals(android.app.Activity.RESULT_FIRST_USER, org.robolectric.Shadows.shadowOf(details).getResultCode());
        org.robolectric.Shadows.shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_FIRST_USER,
                org.robolectric.Shadows.shadowOf(details).getResultIntent());
        Intent call = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+79123456708", call.getData().getSchemeSpecificPart().replaceAll("[^+0-9]", ""));
    }

    private static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Job 7: today's birthday shows when the main screen starts (as set) and in the details of its contact, not in another's. */
    @Test
    public void todaysBirthdayShownWithTheContact() {
        ScreensTestSupport.bindDbService();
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

        // with "today's events at start" on, the main screen shows them as it starts
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("today_events_on_start", "0").commit();
        MainActivity.appSettings = null;
        ScreensTestSupport.startMain();
        String shown = texts(MainActivity.appSettings.content);
        assertTrue(shown, shown.contains("Anna Petrova") && !shown.contains("Boris Ivanov"));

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
