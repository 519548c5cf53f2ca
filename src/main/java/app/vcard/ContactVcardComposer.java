package app.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Base64;

import java.util.Set;

/**
 * Writes the contacts a query selects as vCard text, one contact per {@link #nextEntry()}, from
 * their data rows (names, phones, e-mails, addresses, organisation, notes, web sites, events,
 * nicknames, photo). Mimetypes in the omitted set are left out.
 */
public class ContactVcardComposer {

    private final Context context;
    private final int vcardType;
    private final Set<String> omitted;
    private Cursor contacts;
    private Uri entityUri;

    public ContactVcardComposer(Context context, int vcardType, boolean careHandlerErrors, Set<String> omittedMimetypes) {
        this.context = context;
        this.vcardType = vcardType;
        this.omitted = omittedMimetypes;
    }

    public boolean init(Uri contentUri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Uri entityUri) {
        this.entityUri = entityUri;
        contacts = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
        if (contacts == null) {
            return false;
        }
        if (!contacts.moveToFirst()) {
            release();
            return false;
        }
        return true;
    }

    public int getCount() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean isAfterLast() {
        return contacts == null || contacts.isAfterLast();
    }

    public String nextEntry() {
        long contactId = contacts.getLong(0);
        contacts.moveToNext();
        return compose(contactId);
    }

    public void release() {
        if (contacts != null) {
            contacts.close();
            contacts = null;
        }
    }

    private boolean v30() {
        return (vcardType & VcardFormat.FLAG_V30) != 0;
    }

    private String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == ';' || c == '\\' || (c == ',' && v30())) {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void line(StringBuilder out, String name, String... values) {
        StringBuilder v = new StringBuilder();
        boolean ascii = true;
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                v.append(';');
            }
            String e = escape(values[i]);
            for (char c : e.toCharArray()) {
                if (c > 127) {
                    ascii = false;
                }
            }
            v.append(e);
        }
        out.append(name);
        if (!ascii && !v30()) {
            out.append(";CHARSET=UTF-8");
        }
        out.append(':').append(v).append("\r\n");
    }

    private static String typeOf(int type, String phoneOrMail) {
        switch (type) {
            case 1: return "HOME";
            case 3: return "WORK";
            case 2: return "Phone".equals(phoneOrMail) ? "CELL" : "OTHER";
            default: return "OTHER";
        }
    }

    private String compose(long contactId) {
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VCARD\r\n").append(v30() ? "VERSION:3.0\r\n" : "VERSION:2.1\r\n");
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(entityUri, null, RawContactsEntity.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null);
        boolean named = false;
        if (c != null) {
            try {
                int mimeCol = c.getColumnIndex(RawContactsEntity.MIMETYPE);
                while (c.moveToNext()) {
                    String mime = mimeCol < 0 ? null : c.getString(mimeCol);
                    if (mime == null || (omitted != null && omitted.contains(mime))) {
                        continue;
                    }
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mime) && !named) {
                        named = true;
                        line(out, "N", s(c, StructuredName.FAMILY_NAME), s(c, StructuredName.GIVEN_NAME),
                                s(c, StructuredName.MIDDLE_NAME), s(c, StructuredName.PREFIX), s(c, StructuredName.SUFFIX));
                        line(out, "FN", s(c, StructuredName.DISPLAY_NAME));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                        out.append("TEL;").append(v30() ? "TYPE=" : "").append(typeOf(i(c, Phone.TYPE), "Phone"));
                        out.append(':').append(escape(s(c, Phone.NUMBER))).append("\r\n");
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                        out.append("EMAIL;").append(v30() ? "TYPE=" : "").append(typeOf(i(c, Email.TYPE), "Email"));
                        out.append(':').append(escape(s(c, Email.ADDRESS))).append("\r\n");
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                        line(out, "ADR", s(c, StructuredPostal.POBOX), "", s(c, StructuredPostal.STREET),
                                s(c, StructuredPostal.CITY), s(c, StructuredPostal.REGION),
                                s(c, StructuredPostal.POSTCODE), s(c, StructuredPostal.COUNTRY));
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                        line(out, "ORG", s(c, Organization.COMPANY));
                        if (s(c, Organization.TITLE).length() > 0) {
                            line(out, "TITLE", s(c, Organization.TITLE));
                        }
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
                        line(out, "NOTE", s(c, Note.NOTE));
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                        line(out, "URL", s(c, Website.URL));
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                        line(out, "NICKNAME", s(c, Nickname.NAME));
                    } else if (Event.CONTENT_ITEM_TYPE.equals(mime) && i(c, Event.TYPE) == Event.TYPE_BIRTHDAY) {
                        line(out, "BDAY", s(c, Event.START_DATE));
                    } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                        int col = c.getColumnIndex(Photo.PHOTO);
                        byte[] photo = col < 0 ? null : c.getBlob(col);
                        if (photo != null && (vcardType & VcardFormat.FLAG_REFRAIN_IMAGE_EXPORT) == 0) {
                            out.append(v30() ? "PHOTO;ENCODING=b;TYPE=JPEG:" : "PHOTO;ENCODING=BASE64;JPEG:")
                                    .append(Base64.encodeToString(photo, Base64.NO_WRAP)).append("\r\n\r\n");
                        }
                    } else if ((vcardType & VcardFormat.FLAG_USE_ANDROID_PROPERTY) != 0 && mime.startsWith("vnd.")) {
                        String[] values = new String[16];
                        values[0] = mime;
                        for (int k = 1; k <= 15; k++) {
                            int col = c.getColumnIndex("data" + k);
                            values[k] = col < 0 || k == 15 ? "" : s(c, "data" + k);
                        }
                        line(out, "X-ANDROID-CUSTOM", values);
                    }
                }
            } finally {
                c.close();
            }
        }
        if (!named) {
            line(out, "N", "", "", "", "", "");
            line(out, "FN", "");
        }
        out.append("END:VCARD\r\n");
        return out.toString();
    }

    private static String s(Cursor c, String column) {
        int col = c.getColumnIndex(column);
        if (col < 0 || c.isNull(col)) {
            return "";
        }
        try {
            return c.getString(col);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static int i(Cursor c, String column) {
        int col = c.getColumnIndex(column);
        return col < 0 || c.isNull(col) ? 0 : c.getInt(col);
    }
}
