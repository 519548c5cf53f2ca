package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ContactsStubProvider;
import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.activities.ContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.editor.CompactContactEditorFragment;
import ru.lanlaren.acontactnext.contacts.editor.ContactEditorView;
import ru.lanlaren.acontactnext.contacts.editor.TextFieldsEditorView;

/** Job 2: the editor (and the full editor) saves changed fields through the provider, a new contact too; leaving unchanged saves nothing. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditorScreenTest {

    private static CompactContactEditorActivity open(Intent intent) {
        CompactContactEditorActivity editor = Robolectric.buildActivity(CompactContactEditorActivity.class, intent).setup().get();
        ScreensTestSupport.settle();
        return editor;
    }

    /** Types into the first field editor of the mimetype. */
    private static void type(CompactContactEditorActivity editor, String mimeType, String text) {
        for (ContactEditorView field : ((CompactContactEditorFragment) editor.editorFragment).fieldEditors)
            if (field.getKind().mimeType.equals(mimeType)) {
                ((TextFieldsEditorView) field).setEditorText(0, text);
                return;
            }
        throw new AssertionError("no editor for " + mimeType);
    }

    private static String data(String mimeType, String where) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"data1"}, "mimetype=? AND " + where, new String[] {mimeType}, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(';');
        c.close();
        return sb.toString();
    }

    @Test
    public void editSavesChangesAndNewContactIsCreated() {
        DBService db = ScreensTestSupport.bindDbService();
        long id = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + id));

        CompactContactEditorActivity editor = open(edit);
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        editor = open(edit);
        type(editor, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+7 912 345-67-99");
        type(editor, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "anna@example.org");
        type(editor, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "1990-05-17");
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        assertEquals("+79123456799;", data(phone, "contact_id=" + id).replaceAll("[^+0-9;]", ""));
        assertEquals("anna@example.org;", data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "contact_id=" + id));
        assertEquals("1990-05-17;", data(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "contact_id=" + id));

        // the full editor of the contact's raw contact (as the raw contact picker opens it)
        Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"_id"}, "contact_id=" + id, null, null);
        raw.moveToFirst();
        Intent full = new Intent(RuntimeEnvironment.getApplication(), ContactEditorActivity.class).setAction("com.android.contacts.action.FULL_EDIT")
                .setData(Uri.parse("content://com.android.contacts/raw_contacts/" + raw.getLong(0)))
                .putExtra("raw_contact_id_to_display_alone", raw.getLong(0)).putExtra("raw_contact_display_alone_is_read_only", false);
        raw.close();
        editor = Robolectric.buildActivity(ContactEditorActivity.class, full).setup().get();
        type(editor, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "Anya");
        editor.onBackPressed();
        assertEquals("Anya;", data(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "contact_id=" + id));

        editor = open(new Intent(Intent.ACTION_INSERT, android.provider.Contacts.People.CONTENT_URI).putExtra("phone", "+7 912 345-67-05"));
        type(editor, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Gleb Orlov");
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Anna Petrova;Gleb Orlov;", data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "1"));
        assertEquals("+79123456705;", data(phone, "display_name='Gleb Orlov'").replaceAll("[^+0-9;]", ""));
        // the app's contacts store (which the lists read) takes the new contact in when it syncs on the change
        db.callDatabase.syncRawContactsData(false);
        Cursor list = db.callDatabase.queryContacts("", 2, 0, 0, true, null, false, null, null);
        StringBuilder names = new StringBuilder();
        while (list.moveToNext()) names.append(list.getString(list.getColumnIndex("display_name"))).append(';');
        list.close();
        assertEquals("Anna Petrova;Gleb Orlov;", names.toString());
    }

    /** Job 2: the main menu's "new contact" asks the system for an editor of new contacts; the app's editor answers it. */
    @Test
    public void newContactFromTheMainMenuOpensTheEditor() {
        ScreensTestSupport.bindDbService();
        MainActivity main = ScreensTestSupport.startMain();
        ScreensTestSupport.mainMenu(main, ru.lanlaren.acontactnextdonateedition.R.string.menu_new_contacts);
        Intent insert = shadowOf(main).getNextStartedActivity();
        // as the system resolves a started intent: its type from the provider its data names
        insert.setDataAndType(insert.getData(), insert.resolveType(main.getContentResolver()));
        java.util.List<android.content.pm.ResolveInfo> found = main.getPackageManager().queryIntentActivities(insert, 0);
        assertEquals(1, found.size());
        assertEquals(CompactContactEditorActivity.class.getName(), found.get(0).activityInfo.name);
    }

    /** Job 2: a photo picked from the gallery (the photo dialog's gallery item) is saved into the contact's photo row. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the editor shows the picked file
    public void galleryPhotoIsSaved() throws Exception {
        ScreensTestSupport.bindDbService();
        long id = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        CompactContactEditorActivity editor = open(new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + id)));
        editor.openGallery();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"data15"}, "mimetype=? AND contact_id=" + id, new String[] {ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        org.junit.Assert.assertTrue(c.moveToFirst() && c.getBlob(0).length > 0);
        c.close();
    }

    /** Job 2: a photo picked in the photo dialog is the one its "save to file" item writes, also for a contact without a stored photo. */
    @Test
    public void pickedPhotoIsSavedToFile() throws Exception {
        ScreensTestSupport.bindDbService();
        long id = ContactsStubProvider.addContact("Anna Petrova", "+7 912 345-67-01");
        CompactContactEditorActivity editor = open(new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + id)));
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            out.write(new byte[]{1, 2, 3});
        }
        new app.editor.GalleryPhotoPickerCallback(null, editor).onUriPicked(Uri.fromFile(png));
        java.io.File saved = new java.io.File(png.getParent(), "saved_photo.png");
        saved.delete();
        new app.editor.PhotoSourceCallback(null, editor, true).onFileSelected(saved.getPath());
        assertEquals(3, saved.length());
    }
}
