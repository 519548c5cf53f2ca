package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Loads one contact (by its contacts or lookup uri) from the contacts provider into a Contact.
 */
public class ContactLoader {

    public Context context;
    public Uri lookupUri;
    public Contact contact;

    public ContactLoader(Context context, Uri lookupUri, boolean loadGroupMetaData,
                         boolean loadInvitableAccountTypes, boolean postViewNotification,
                         boolean computeFormattedPhoneNumber) {
        this.context = context;
        this.lookupUri = lookupUri;
    }

    public Contact loadInBackground() {
        Contact contact = new Contact();
        this.contact = contact;
        try {
            Cursor c = context.getContentResolver().query(lookupUri,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null) c.close();
                contact.status = Contact.Status.NOT_FOUND;
                return contact;
            }
            contact.id = c.getLong(0);
            contact.displayName = c.getString(1);
            c.close();
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contact.id)}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), c.getInt(0), c.getString(1));
                    contact.phones.add(new String[]{String.valueOf(label), c.getString(2), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
                }
                c.close();
            }
            contact.status = Contact.Status.LOADED;
        } catch (Exception e) {
            contact.status = Contact.Status.ERROR;
        }
        return contact;
    }

    /** Drops the loaded contact. */
    public void reset() {
        contact = null;
    }
}
