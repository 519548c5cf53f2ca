package ru.lanlaren.acontactnext.contacts.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContactsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;

import app.vcard.ContactVcardComposer;
import app.vcard.VcardFormat;
import host.ContactsStubProvider;

/** Job 4: export all contacts to a .vcf file and import it again (the file is removed after import); a bad file imports nothing. */
@RunWith(RobolectricTestRunner.class)
public class VcardExportImportTest {

    @Test
    public void exportedContactsComeBackFromTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsStubProvider.install();
        ContactsStubProvider.addContact("Ann Lee", "+15551234");
        // export as VcardShare.writeVcard does
        ContactVcardComposer composer = new ContactVcardComposer(activity, VcardFormat.parseConfigType("v30_generic"), true, new HashSet<String>());
        assertTrue(composer.init(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, null, RawContactsEntity.CONTENT_URI));
        File file = new File(activity.getExternalFilesDir(null), "all.vcf");
        FileWriter writer = new FileWriter(file);
        while (!composer.isAfterLast()) writer.write(composer.nextEntry());
        writer.close();
        composer.release();

        ContactsStubProvider.install();
        VcardImporter.fileUri = Uri.fromFile(file);
        VcardImporter.deleteFileAfterImport = true;
        VcardImporter.startImport(activity, null);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"display_name", "data1"},
                "mimetype=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Ann Lee", c.getString(0));
        assertEquals("+15551234", c.getString(1));
        c.close();
        assertFalse(file.exists());
    }

    @Test
    public void aFileWithoutVcardsImportsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsStubProvider.install();
        assertEquals(0, VcardImporter.importVcards(activity.getContentResolver(),
                new ByteArrayInputStream("N:Lee;Ann\nTEL:+1555\nnot a vcard".getBytes()), null));
        Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
