/*
 * Pairs a contact id with a display name, defaulting to -1 and an empty string; toString returns
 * only the name, so anything that renders the object as text shows that name.
 */
package ru.lanlaren.acontactnext.dataitems;

public class ClassContactListItem {

    public long _CONTACTS_COLUMN_ID = -1;
    public String _CONTACTS_COLUMN_DISPLAYNAME = "";

    public ClassContactListItem(){}

    public ClassContactListItem(long CONTACTS_COLUMN_ID, String CONTACTS_COLUMN_DISPLAYNAME) {
        _CONTACTS_COLUMN_ID = CONTACTS_COLUMN_ID;
        _CONTACTS_COLUMN_DISPLAYNAME = CONTACTS_COLUMN_DISPLAYNAME;
    }

    public String toString() {
        return _CONTACTS_COLUMN_DISPLAYNAME;
    }
}
