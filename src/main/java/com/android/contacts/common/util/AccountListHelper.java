/*
 * Which accounts an account list offers.
 */
package com.android.contacts.common.util;

public class AccountListHelper {
    public enum AccountFilter {
        /** Accounts that take new contacts (the device's local account included). */
        ACCOUNTS_CONTACT_WRITABLE,
        /** Accounts whose contacts may be deleted. */
        ACCOUNTS_WITH_CONTACTS_CAN_DELETED
    }
}
