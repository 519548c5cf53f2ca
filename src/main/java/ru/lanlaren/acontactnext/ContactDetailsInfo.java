/*
 * Holds a contact's display name, nickname, organization title and photo id, which defaults to -1.
 */
package ru.lanlaren.acontactnext;

public class ContactDetailsInfo
{
	String CONTACTS_COLUMN_DISPLAYNAME = "";
	String CONTACTS_COLUMN_NICKNAME = "";
	String CONTACTS_COLUMN_ORGTITLE = "";
	long CONTACTS_COLUMN_PHOTOID = -1;
}
