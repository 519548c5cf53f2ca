package ru.lanlaren.acontactnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.ContactsStubProvider;

/**
 * Pending until MainActivity, myApplication and the store's helpers build (move to src/test/java then).
 * Jobs 1, 2, 3 and 5 of the data part: DBService starts and opens the store, which fills from the
 * contacts and call-log providers, follows a new contact, counts the calls per contact, and answers
 * keypad-digit and letter searches.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        ContactsStubProvider.install();
        ContactsStubProvider.addContact("Anna Petrova", "+79161234567");
        ContactsStubProvider.addContact("Boris Ivanov", "+79167654321");
        long now = System.currentTimeMillis();
        ContactsStubProvider.addCall("+79161234567", CallLog.Calls.INCOMING_TYPE, now - 60000, 42);
        ContactsStubProvider.addCall("+79161234567", CallLog.Calls.OUTGOING_TYPE, now - 30000, 18);
        ContactsStubProvider.addCall("+79167654321", CallLog.Calls.MISSED_TYPE, now - 10000, 0);
    }

    private static int count(ContactsDatabase db, String sql, String... args) {
        Cursor c = db.database.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void serviceStartsFillsTheStoreAndFollowsChanges() {
        DBService service = Robolectric.buildService(DBService.class).create().get();
        assertNotNull(((DBService.ServiceBinder) service.onBind(null)).getService().callDatabase);
        ContactsDatabase db = service.callDatabase;
        assertEquals(2, count(db, "select count(*) from contacts"));
        assertEquals(3, count(db, "select count(*) from calllog"));
        // statistics per contact come from the call log
        assertEquals(2, count(db, "select times_contacted from contacts_statistics cs join contacts c on c._id = cs.contact_id where c.display_name = ?", "Anna Petrova"));

        ContactsStubProvider.addContact("Vera Smirnova", "+79160000001");
        db.contactsObserver.onChange(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, count(db, "select count(*) from contacts where display_name = ?", "Vera Smirnova"));

        service.onStartCommand(new android.content.Intent("ru.lanlaren.acontactnextdonateedition.dbserviceaction.startforeground"), 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);
    }

    private static String firstName(Cursor c) {
        try {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("display_name")) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    @Test
    public void searchByKeypadDigitsLettersAndNumber() {
        ContactsDatabase db = Robolectric.buildService(DBService.class).create().get().callDatabase;
        // "Boris" on the keypad: B=2 o=6 r=7 i=4 s=7
        assertEquals("Boris Ivanov", firstName(db.queryContacts("26747", 0, 0, 0, false, null, true, null, null)));
        assertEquals("Anna Petrova", firstName(db.queryContacts("pet", 0, 0, 0, true, null, true, null, null)));
        assertEquals("Boris Ivanov", firstName(db.queryContacts("7654321", 0, 0, 0, false, null, true, null, null)));
    }

    @Test
    public void callStatisticsComeFromTheCallLog() {
        ContactsDatabase db = Robolectric.buildService(DBService.class).create().get().callDatabase;
        String anna = "from contacts_statistics cs join contacts c on c._id = cs.contact_id where c.display_name = ?";
        assertEquals(18, count(db, "select last_time_duration " + anna, "Anna Petrova"));
        assertEquals(1, count(db, "select count(*) from calllog where calls_type = ?", String.valueOf(CallLog.Calls.MISSED_TYPE)));
    }
}
