package ru.lanlaren.acontactnext.contacts.quickcontact;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.contacts.Contact;
import ru.lanlaren.acontactnext.ContactsDatabase;

/**
 * The contact card: a title and the entry groups shown on top and below (PopupLayout), built
 * from a loaded Contact. customActions lists data mimetypes left off the card.
 */
public class QuickContactActivity {

    public static String[] customActions;
    public static HashSet<String> customActionsCache;

    public static class PopupLayout {
        public String title;
        public String subtitle;
        public ArrayList<List<ExpandingEntryCardView.CardEntry>> topGroups = new ArrayList<>();
        public ArrayList<List<ExpandingEntryCardView.CardEntry>> bottomGroups = new ArrayList<>();
        public Contact data;
    }

    public static PopupLayout createPopupLayout(Context context, Contact contact,
                                                ContactsDatabase contactListener, boolean dialogMode) {
        if (customActionsCache == null) {
            customActionsCache = customActions == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(customActions));
        }
        PopupLayout layout = new PopupLayout();
        layout.title = contact.displayName;
        layout.subtitle = "";
        layout.data = contact;
        ArrayList<ExpandingEntryCardView.CardEntry> phones = new ArrayList<>();
        for (String[] phone : contact.phones) {
            if (customActionsCache.contains(phone[2])) continue;
            ExpandingEntryCardView.CardEntry entry = new ExpandingEntryCardView.CardEntry();
            entry.label = phone[0];
            entry.value = phone[1];
            phones.add(entry);
        }
        if (!phones.isEmpty()) layout.topGroups.add(phones);
        return layout;
    }
}
