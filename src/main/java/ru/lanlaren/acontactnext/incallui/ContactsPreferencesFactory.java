package ru.lanlaren.acontactnext.incallui;

import android.content.Context;

import contacts.ContactsPreferences;

/**
 * Factory class for {@link ContactsPreferences}.
 */
public class ContactsPreferencesFactory {

    /**
     * Creates a new {@link ContactsPreferences} object.
     */
    public static ContactsPreferences newContactsPreferences(Context context) {
        return new ContactsPreferences(context);
    }
}
