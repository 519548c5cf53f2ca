/*
 * Stands in for Android's contacts provider (ContactsContract.AUTHORITY, and "contacts" of the legacy
 * People API) and call-log provider (CallLog.AUTHORITY), which are host parts that Robolectric lacks.
 * One in-memory SQLite database holds contacts, raw contacts, data rows, groups and calls; queries,
 * inserts, updates and deletes run on it as given (projection, selection, arguments, sort order).
 * Columns a projection names that the tables lack come back as NULL.
 *
 * Use: ContactsStubProvider.install(); then addContact("Ann", "+123"), addCall("+123", type, date, secs).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsStubProvider extends ContentProvider {

    private static SQLiteDatabase db;

    private static final String CONTACT_COLS = "display_name, display_name_alt, sort_key, sort_key_alt, lookup, "
            + "starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, "
            + "photo_id INTEGER, photo_uri, photo_thumb_uri, photo_file_id INTEGER, has_phone_number INTEGER DEFAULT 0, "
            + "in_visible_group INTEGER DEFAULT 1, in_default_directory INTEGER DEFAULT 1, custom_ringtone, "
            + "send_to_voicemail INTEGER DEFAULT 0, pinned INTEGER DEFAULT 0, display_name_source INTEGER DEFAULT 40, "
            + "contact_last_updated_timestamp INTEGER DEFAULT 0, phonebook_label, contact_status, contact_presence INTEGER";

    /** Makes a fresh, empty database and registers the provider for its authorities. */
    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CONTACT_COLS + ")");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_name, account_type, data_set, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1, "
                + "dirty INTEGER DEFAULT 0, sourceid, starred INTEGER DEFAULT 0, custom_ringtone, "
                + "send_to_voicemail INTEGER DEFAULT 0, display_name, display_name_alt, sort_key, times_contacted INTEGER DEFAULT 0, "
                + "last_time_contacted INTEGER DEFAULT 0, aggregation_mode INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts");
        StringBuilder data = new StringBuilder("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, mimetype, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, "
                + "data_version INTEGER DEFAULT 0, data_sync1, data_sync2, data_sync3, data_sync4");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i < 15 ? " TEXT" : ""); // TEXT, as on the device
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, "
                + "r.account_type AS account_type, r.deleted AS deleted, c.display_name AS display_name, "
                + "c.display_name_alt AS display_name_alt, c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt, "
                + "c.lookup AS lookup, c.starred AS starred, c.times_contacted AS times_contacted, "
                + "c.last_time_contacted AS last_time_contacted, c.photo_id AS photo_id, c.photo_uri AS photo_uri, "
                + "c.photo_thumb_uri AS photo_thumb_uri, c.has_phone_number AS has_phone_number, "
                + "c.in_visible_group AS in_visible_group, c.custom_ringtone AS custom_ringtone, "
                + "c.send_to_voicemail AS send_to_voicemail, c.pinned AS pinned "
                + "FROM data_rows d JOIN raw_contacts r ON d.raw_contact_id = r._id LEFT JOIN contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title, notes, system_id, "
                + "account_name, account_type, data_set, sourceid, deleted INTEGER DEFAULT 0, "
                + "group_visible INTEGER DEFAULT 1, should_sync INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0, "
                + "favorites INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0, "
                + "dirty INTEGER DEFAULT 0, version INTEGER DEFAULT 1)");
        // the groups summary counts each group's contacts, as the device's does
        db.execSQL("CREATE VIEW groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT r.contact_id) FROM data_rows d "
                + "JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = '"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND d.data1 = g._id "
                + "AND r.deleted = 0) AS summ_count FROM groups g");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number, date INTEGER, "
                + "duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name, numbertype INTEGER, "
                + "numberlabel, is_read INTEGER DEFAULT 0, countryiso, geocoded_location, lookup_uri, matched_number, "
                + "normalized_number, formatted_number, photo_id INTEGER DEFAULT 0, photo_uri, presentation INTEGER DEFAULT 1, "
                + "subscription_id, subscription_component_name, features INTEGER DEFAULT 0, data_usage INTEGER, "
                + "voicemail_uri, transcription, via_number, post_dial_digits, phone_account_address, "
                + "last_modified INTEGER DEFAULT 0, add_for_all_users INTEGER DEFAULT 1, block_reason INTEGER DEFAULT 0, "
                + "call_screening_app_name, call_screening_component_name)");
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStubProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStubProvider.class, "contacts"); // the legacy People API's authority
    }

    /** Adds a contact with one mobile number; returns the contact id. */
    public static long addContact(String name, String number) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        c.put("display_name_alt", name);
        c.put("sort_key", name);
        c.put("sort_key_alt", name);
        c.put("has_phone_number", number == null ? 0 : 1);
        c.put("phonebook_label", name.substring(0, 1).toUpperCase());
        long contactId = db.insert("contacts", null, c);
        db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?", new Object[] {"lookup" + contactId, contactId});
        ContentValues r = new ContentValues();
        r.put("contact_id", contactId);
        r.put("display_name", name);
        long rawId = db.insert("raw_contacts", null, r);
        ContentValues d = new ContentValues();
        d.put("raw_contact_id", rawId);
        d.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        d.put("data1", name);
        db.insert("data_rows", null, d);
        if (number != null) {
            d = new ContentValues();
            d.put("raw_contact_id", rawId);
            d.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            d.put("data1", number);
            d.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            d.put("data4", number.replaceAll("[^+0-9]", ""));
            db.insert("data_rows", null, d);
        }
        return contactId;
    }

    /** Adds a call-log row (type: CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE ...); returns its id. */
    public static long addCall(String number, int type, long date, long durationSeconds) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", durationSeconds);
        Cursor c = db.rawQuery("SELECT display_name FROM data WHERE mimetype = ? AND data1 = ?",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number});
        if (c.moveToFirst()) v.put("name", c.getString(0));
        c.close();
        return db.insert("calls", null, v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The table (or view) a URI names, with an extra condition from its path. */
    private static String[] target(Uri uri) {
        List<String> p = uri.getPathSegments();
        String first = p.isEmpty() ? "" : p.get(0);
        String table;
        String where = null;
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            table = "calls";
            if (p.size() > 1 && "filter".equals(p.get(1)) && p.size() > 2)
                where = "number LIKE '%" + p.get(2).replace("'", "''") + "%'";
            else if (p.size() > 1) where = "_id = " + Long.parseLong(p.get(1));
            return new String[] {table, where};
        }
        switch (first) {
            case "raw_contacts": table = "raw_contacts"; break;
            case "groups": table = "groups"; break;
            case "groups_summary": table = "groups_summary"; break;
            case "raw_contact_entities": table = "data"; break;
            case "data": table = "data";
                if (p.size() > 1 && "phones".equals(p.get(1)))
                    where = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
                else if (p.size() > 1 && "emails".equals(p.get(1)))
                    where = "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
                else if (p.size() > 1) where = "_id = " + Long.parseLong(p.get(1));
                if (p.size() > 3 && "filter".equals(p.get(2)))
                    where += " AND (data1 LIKE '%" + p.get(3).replace("'", "''") + "%' OR display_name LIKE '%"
                            + p.get(3).replace("'", "''") + "%')";
                break;
            case "phone_lookup": table = "data";
                where = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND data1 = '"
                        + (p.size() > 1 ? p.get(1).replace("'", "''") : "") + "'";
                break;
            default: table = "contacts";
                if (p.size() > 1 && "filter".equals(p.get(1)))
                    where = p.size() > 2 ? "display_name LIKE '%" + p.get(2).replace("'", "''") + "%'" : null;
                else if (p.size() > 1 && "strequent".equals(p.get(1))) where = "(starred = 1 OR times_contacted > 0)";
                else if (p.size() > 2 && "lookup".equals(p.get(1))) where = "lookup = '" + p.get(2).replace("'", "''") + "'";
                else if (p.size() > 1 && p.get(1).matches("\\d+")) where = "_id = " + p.get(1);
        }
        if ("raw_contacts".equals(table) && p.size() > 1 && p.get(1).matches("\\d+")) where = "_id = " + p.get(1);
        if ("groups".equals(table) && p.size() > 1 && p.get(1).matches("\\d+")) where = "_id = " + p.get(1);
        return new String[] {table, where};
    }

    private static String and(String a, String b) {
        if (a == null || a.isEmpty()) return b;
        if (b == null || b.isEmpty()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static Set<String> columns(String table) {
        Set<String> cols = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) cols.add(c.getString(1));
        c.close();
        return cols;
    }

    private static String localSql(String s) {
        return s == null ? null : s.replaceAll("(?i)COLLATE\\s+(LOCALIZED|UNICODE)", "COLLATE NOCASE");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        Set<String> have = columns(t[0]);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null) sql.append("*");
        else for (int i = 0; i < projection.length; i++) {
            if (i > 0) sql.append(", ");
            String col = projection[i];
            if (have.contains(col) || !col.matches("\\w+")) sql.append(localSql(col));
            else sql.append("NULL AS ").append(col);
        }
        sql.append(" FROM ").append(t[0]);
        String where = and(t[1], localSql(selection));
        if (where != null) sql.append(" WHERE ").append(where);
        String limit = uri.getQueryParameter("limit");
        if (sortOrder != null && !sortOrder.isEmpty()) sql.append(" ORDER BY ").append(localSql(sortOrder));
        if (limit != null && (sortOrder == null || !sortOrder.toUpperCase().contains("LIMIT"))) sql.append(" LIMIT ").append(Integer.parseInt(limit));
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri)[0];
        if ("data".equals(table)) table = "data_rows";
        ContentValues v = new ContentValues();
        Set<String> have = columns(table);
        for (String k : values.keySet()) if (have.contains(k)) v.put(k, values.getAsString(k));
        if ("raw_contacts".equals(table) && !v.containsKey("contact_id")) {
            long contactId = db.insert("contacts", "display_name", new ContentValues());
            db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?", new Object[] {"lookup" + contactId, contactId});
            v.put("contact_id", contactId);
        }
        long id = db.insert(table, "_id", v);
        if ("data_rows".equals(table)) syncContact(v.getAsLong("raw_contact_id"), v.getAsString("mimetype"), v.getAsString("data1"));
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Keeps a contact's name and phone flag in step with the data rows written through the provider. */
    private static void syncContact(Long rawId, String mimetype, String data1) {
        if (rawId == null) return;
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && data1 != null)
            db.execSQL("UPDATE contacts SET display_name = ?, display_name_alt = ?, sort_key = ?, sort_key_alt = ? "
                    + "WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)", new Object[] {data1, data1, data1, data1, rawId});
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype))
            db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] {rawId});
    }

    /** Tells observers; like the real provider, a contacts change also reaches observers of raw contacts. */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())
                && !uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString()))
            getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        String table = "data".equals(t[0]) ? "data_rows" : t[0];
        ContentValues v = new ContentValues();
        Set<String> have = columns(table);
        for (String k : values.keySet()) if (have.contains(k)) v.put(k, values.getAsString(k));
        if (v.size() == 0) return 0;
        List<String> rows = new ArrayList<String>();
        if ("data_rows".equals(table)) { // selected through the data view; a change raises its raw contact's version, as on the device
            Cursor c = db.rawQuery("SELECT _id FROM data" + (and(t[1], selection) == null ? "" : " WHERE " + and(t[1], selection)), selectionArgs);
            while (c.moveToNext()) rows.add(c.getString(0));
            c.close();
        }
        int n = "data_rows".equals(table) ? db.update(table, v, "_id IN (" + android.text.TextUtils.join(",", rows) + ")", null)
                : db.update(table, v, and(t[1], selection), selectionArgs);
        if ("raw_contacts".equals(table)) { // as on the device: a change raises the version; a contact is starred when one of its raw contacts is
            String w = and(t[1], selection) == null ? "" : " WHERE " + and(t[1], selection);
            Object[] args = selectionArgs == null ? new Object[0] : selectionArgs;
            db.execSQL("UPDATE raw_contacts SET version = version + 1" + w, args);
            if (v.containsKey("starred"))
                db.execSQL("UPDATE contacts SET starred = (SELECT MAX(starred) FROM raw_contacts r WHERE r.contact_id = contacts._id) "
                        + "WHERE _id IN (SELECT contact_id FROM raw_contacts" + w + ")", args);
        }
        for (String id : rows) {
            Cursor c = db.rawQuery("SELECT raw_contact_id, mimetype, data1 FROM data_rows WHERE _id = ?", new String[] {id});
            if (c.moveToFirst()) {
                db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[] {c.getLong(0)});
                syncContact(c.getLong(0), c.getString(1), c.getString(2));
            }
            c.close();
        }
        changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        String table = "data".equals(t[0]) ? "data_rows" : t[0];
        int n;
        if ("contacts".equals(table)) {
            List<String> ids = new ArrayList<String>();
            Cursor c = db.rawQuery("SELECT _id FROM contacts" + (and(t[1], selection) == null ? "" : " WHERE " + and(t[1], selection)), selectionArgs);
            while (c.moveToNext()) ids.add(c.getString(0));
            c.close();
            for (String id : ids) {
                db.execSQL("DELETE FROM data_rows WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new Object[] {id});
                db.execSQL("DELETE FROM raw_contacts WHERE contact_id = ?", new Object[] {id});
                db.execSQL("DELETE FROM contacts WHERE _id = ?", new Object[] {id});
            }
            n = ids.size();
        } else if ("data_rows".equals(table)) { // selected through the data view, which has the contact's columns
            n = db.delete(table, "_id IN (SELECT _id FROM data" + (and(t[1], selection) == null ? "" : " WHERE " + and(t[1], selection)) + ")",
                    selectionArgs);
        } else {
            n = db.delete(table, and(t[1], selection), selectionArgs);
        }
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        List<String> p = uri.getPathSegments();
        String kind = "contacts".equals(uri.getAuthority()) && !p.isEmpty() && "people".equals(p.get(0)) ? "person"
                : ContactsContract.AUTHORITY.equals(uri.getAuthority()) && !p.isEmpty() && "contacts".equals(p.get(0)) ? "contact" : null;
        return kind == null ? null : (p.size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }
}
