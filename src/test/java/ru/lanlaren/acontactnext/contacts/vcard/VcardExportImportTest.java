package ru.lanlaren.acontactnext.contacts.vcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import host.ContactsStubProvider;

/** Job 4: a file without vCards imports nothing (the export/import round trip is SettingsScreenTest's). */
@RunWith(RobolectricTestRunner.class)
public class VcardExportImportTest {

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
