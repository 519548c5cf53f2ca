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
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.model.PhoneContact;
import host.ContactsStubProvider;
import ru.lanlaren.acontactnextdonateedition.R;

/** Job 3: groups are created, renamed and deleted, and a contact is put into one. */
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

    @Test
    public void createRenameMembershipDelete() {
        ScreensTestSupport.bindDbService();
        ScreensTestSupport.startMain();
        long contactId = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        ContactGroupsActivity edit = Robolectric.buildActivity(ContactGroupsActivity.class,
                new Intent().putExtra("MODE", 1)).setup().get();
        settle();
        edit.findViewById(R.id.ibAddGroup).performClick();
        answer("Family");
        assertEquals("Family;", titles(cr));
        // an empty name creates nothing
        edit.findViewById(R.id.ibAddGroup).performClick();
        answer("");
        assertEquals("Family;", titles(cr));

        PhoneContact family = edit.groupItems.get(0);
        edit.showGroupDialog(family.id, family.name, true, null);
        answer("Relatives");
        assertEquals("Relatives;", titles(cr));

        // the contact's details -> menu "groups" opens the membership screen
        ActivityCalllogDetails details = Robolectric.buildActivity(ActivityCalllogDetails.class,
                new Intent().putExtra("item_contact_id", contactId)).setup().get();
        ScreensTestSupport.settle();
        details.onMenuAction(7);
        ContactGroupsActivity member = Robolectric.buildActivity(ContactGroupsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        settle();
        member.groupItems.get(0).pinned = true;
        member.findViewById(R.id.button1).performClick();
        Cursor m = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
                "mimetype='vnd.android.cursor.item/group_membership'", null, null);
        assertTrue(m.moveToFirst());
        assertEquals(family.id, m.getLong(0));
        m.close();

        edit.groupItems.get(0).pinned = true;
        edit.findViewById(R.id.ibDeleteGroup).performClick();
        answer(null);
        assertEquals("", titles(cr));
    }
}
