package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnextdonateedition.R;

/** Job 3: groups are created, renamed, given a ringtone, used as a filter and deleted, and a contact is put into one. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupsScreenTest {

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String titles(ContentResolver cr) {
        StringBuilder sb = new StringBuilder();
        Cursor c = cr.query(ContactsContract.Groups.CONTENT_URI, new String[]{"title"}, null, null, "title");
        while (c.moveToNext()) sb.append(c.getString(0)).append(';');
        c.close();
        return sb.toString();
    }

    private static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(R.id.input_text_edit)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The titles the screen's list shows, laid out on a phone-sized window. */
    private static String shown(android.app.Activity a, int id) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        collect(root, id, sb);
        return sb.toString();
    }

    private static void collect(View v, int id, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) sb.append(((TextView) v).getText()).append(';');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, sb);
    }

    /** The main screen's menu -> edit groups: the screen it opens. */
    private static ContactGroupsActivity editGroups(MainActivity main) {
        ScreensTestSupport.mainMenu(main, R.string.menu_edit_groups);
        ContactGroupsActivity edit = Robolectric.buildActivity(ContactGroupsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return edit;
    }

    /** Job 3: a group created and renamed from the main menu shows its name in the list, the rename field,
     *  the ringtone question and the picker's group filter; a contact is put into it; it is deleted. */
    @Test
    public void createRenameMembershipRingtoneFilterDelete() {
        DBService db = ScreensTestSupport.bindDbService();
        long contactId = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        ContactsStubProvider.addContact("Boris Ivanov", "+7 912 345-67-02");
        MainActivity main = ScreensTestSupport.startMain();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        ContactGroupsActivity edit = editGroups(main);
        edit.findViewById(R.id.ibAddGroup).performClick();
        answer("Family");
        assertEquals("Family;", titles(cr));
        assertEquals("Family;", shown(edit, R.id.tvTitle));
        // an empty name creates nothing
        edit.findViewById(R.id.ibAddGroup).performClick();
        answer("");
        assertEquals("Family;", titles(cr));

        // a tap on the row opens its dialog with the name to change
        View row = edit.listView.getChildAt(0);
        edit.listView.performItemClick(row, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Family", ((EditText) rename.findViewById(R.id.input_text_edit)).getText().toString());
        answer("Relatives");
        assertEquals("Relatives;", titles(cr));
        assertEquals("Relatives;", shown(edit, R.id.tvTitle));
        long groupId = edit.groupItems.get(0).id;

        // the contact's details -> menu "groups" opens the membership screen
        ActivityCalllogDetails details = Robolectric.buildActivity(ActivityCalllogDetails.class,
                new Intent().putExtra("item_contact_id", contactId)).setup().get();
        ScreensTestSupport.settle();
        details.onMenuAction(7);
        ContactGroupsActivity member = Robolectric.buildActivity(ContactGroupsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Relatives;", shown(member, R.id.tvTitle));
        member.listView.performItemClick(member.listView.getChildAt(0), 0, 0);
        member.findViewById(R.id.button1).performClick();
        Cursor m = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                "mimetype='vnd.android.cursor.item/group_membership'", null, null);
        assertTrue(m.moveToFirst());
        assertEquals(groupId, m.getLong(0));
        m.close();

        // the group (one contact now) is given a ringtone: its members get it
        edit = editGroups(main);
        assertEquals("Relatives;", shown(edit, R.id.tvTitle));
        edit.listView.getChildAt(0).findViewById(R.id.ivAction).performClick();
        assertTrue(edit.findViewById(R.id.ibSetRingtone).isEnabled());  // the group has a member
        edit.findViewById(R.id.ibSetRingtone).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.intent.extra.ringtone.PICKED_URI", android.net.Uri.parse("content://media/internal/audio/media/7")));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("'Relatives'"));
        answer(null);
        ScreensTestSupport.settle();
        Cursor r = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"custom_ringtone"}, "_id=" + contactId, null, null);
        assertTrue(r.moveToFirst() && "content://media/internal/audio/media/7".equals(r.getString(0)));
        r.close();

        // the contact picker's filter -> group: the group is listed; its pick filters the picker by it
        SelectContactActivity pick = Robolectric.buildActivity(SelectContactActivity.class, new Intent().putExtra("MODE", 1)).setup().get();
        ScreensTestSupport.settle();
        pick.findViewById(R.id.ibItemsFiltering).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(2);
        Intent filter = shadowOf(pick).getNextStartedActivityForResult().intent;
        ContactGroupsActivity groups = Robolectric.buildActivity(ContactGroupsActivity.class, filter).setup().get();
        settle();
        assertEquals("Relatives;", shown(groups, R.id.tvTitle));
        groups.listView.performItemClick(groups.listView.getChildAt(0), 0, 0);
        shadowOf(pick).receiveResult(filter, shadowOf(groups).getResultCode(), null);
        ScreensTestSupport.settle();
        assertTrue(shown(pick, R.id.tvSubModeInfo), shown(pick, R.id.tvSubModeInfo).contains("(Relatives)"));

        edit = editGroups(main);
        edit.groupItems.get(0).pinned = true;
        edit.findViewById(R.id.ibDeleteGroup).performClick();
        answer(null);
        assertEquals("", titles(cr));
    }
}
