package ru.lanlaren.acontactnext.contacts.quickcontact;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;

import app.contacts.Contact;
import app.model.NullSafePreferences;
import app.model.SavedListItem;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The contact card: a title and the entry groups shown on top and below (PopupLayout), built
 * from a loaded Contact. customActions lists data mimetypes left off the card.
 */
public class QuickContactActivity {

    public static String[] customActions;
    public static HashSet<String> customActionsCache;
    /** Order and visibility of the card's communication channels, on top and below (OrderedListActivity edits them). */
    public static ArrayList<SavedListItem> primaryChannelItems;
    public static ArrayList<SavedListItem> secondaryChannelItems;

    /** Reads the order and visibility of the card's channels. */
    public static void loadPreferences(Context context) {
        NullSafePreferences prefs = new NullSafePreferences(context);
        primaryChannelItems = channelItems(context, prefs, "qc_primary_channel_items",
                new int[]{R.string.incallui_button_voice, R.string.appwidget_button_sms_title});
        secondaryChannelItems = channelItems(context, prefs, "qc_secondary_channel_items",
                new int[]{R.string.contact_details_email, R.string.contact_details_postal_address,
                        R.string.contact_details_website, R.string.contact_details_events, R.string.contact_details_note});
    }

    private static ArrayList<SavedListItem> channelItems(Context context, NullSafePreferences prefs, String prefix, int[] titles) {
        ArrayList<SavedListItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            items.add(new SavedListItem(prefix, context.getString(titles[i]), i, i, true).load(prefs));
        }
        Collections.sort(items);
        return items;
    }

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
