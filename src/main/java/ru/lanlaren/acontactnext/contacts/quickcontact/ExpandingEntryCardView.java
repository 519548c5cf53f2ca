package ru.lanlaren.acontactnext.contacts.quickcontact;

/**
 * The entries of a contact card: each shows a label, a value and an extra line, grouped into the
 * card's top and bottom groups (QuickContactActivity.PopupLayout); the vCard text share lists them.
 */
public class ExpandingEntryCardView {

    public static class CardEntry {
        public String label;
        public String value;
        public String extra;
    }
}
