/*
 * Finds the contact events that fall on today's date and shows them, either as an HTML toast or as
 * a list dialog in which the user can mark events as viewed. doInBackground reads its options from
 * the Long parameters and restores viewed event IDs from events.dat, but only when the saved
 * viewing date is today. It then queries the contacts provider and returns one ClassContactEvent
 * per distinct event, and onPostExecute chooses how to display them. The two ID lists, the current
 * date fields and dateInstance are filled in doInBackground and then used by onPostExecute and the
 * click listeners, so they only hold meaningful values after the background step has run.
 */
package ru.lanlaren.acontactnext.controls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.Utils;
import ru.lanlaren.acontactnext.dataitems.ClassContactEvent;
import ru.lanlaren.acontactnext.ui.ActivityToast;
import ru.lanlaren.acontactnext.ui.ToastFactory;

/**
 * Parameters: a first element of 1 limits the result to events not seen before, the second is a
 * contact ID where negative means all contacts, and a third of 1 selects the HTML toast instead of
 * the dialog; missing elements keep the constructor defaults.
 */
public class ControlsGetContactsEvents extends AsyncTask<Long, Void, ClassContactEvent[]> {
    
    private Activity mActivity;
    private boolean mNewOnly;
    private long mContactID;
    private boolean mShowBeforeCall;
    /**
     * IDs of today's events already known: restored from events.dat on the same day, extended with
     * every new event the query finds, and written back by saveEventsID.
     */
    List<Long> mEventsIDs;
    /**
     * Copy of mEventsIDs taken before the query; an event counts as new when its ID is absent
     * here, and the per-item toggle in the dialog adds or removes IDs before saveLoadedEventsID
     * writes the list.
     */
    List<Long> mEventsIDsLoaded;

    SharedPreferences sharedPreferences;

    Calendar dateCurrent;
    /**
     * Today's date, set at the start of doInBackground, with a 1-based month so it can be compared
     * with the MM part of event dates.
     */
    int curYear, curMonth, curDay;

    /**
     * Replaced in doInBackground by the set from preferences; each entry adds a NOT condition that
     * drops that account's rows from the query.
     */
    public Set accounts_to_show_list = new HashSet();

    DateFormat dateInstance;

    /**
     * Defaults are all events, all contacts and the dialog display; the preferences object is
     * fetched here so it is ready before the background work starts.
     */
    public ControlsGetContactsEvents(Activity _mActivity){
        super();
        mActivity = _mActivity;
        mNewOnly = false;
        mContactID = -1;
        mShowBeforeCall = false;
        mEventsIDs = new ArrayList<Long>();
        mEventsIDsLoaded = new ArrayList<Long>();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    protected ClassContactEvent[] doInBackground(Long... params) {
        dateInstance = SimpleDateFormat.getDateInstance();
        Calendar dateEvent = Calendar.getInstance();
        dateCurrent = Calendar.getInstance();
        dateCurrent.setTime(new Date());
        curYear = dateCurrent.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; May gives 4 + 1 = 5, matching the "05" in
        // an event date.
        curMonth = dateCurrent.get(Calendar.MONTH)+1;
        curDay = dateCurrent.get(Calendar.DAY_OF_MONTH);
        String strDate;
        int nParams = params.length;
        if (nParams > 0)
            mNewOnly = params[0] == 1;
        if (nParams > 1)
            mContactID = params[1];
        if (nParams > 2)
            mShowBeforeCall = params[2]==1;
        // The -1 defaults never equal a real date, so when nothing has been saved the stored IDs
        // are not read.
        int storedYear = ReadPreferencesIntegerKey("event_notification_show_year", -1);
        int storedMonth = ReadPreferencesIntegerKey("event_notification_show_month", -1);
        int storedDay = ReadPreferencesIntegerKey("event_notification_show_day", -1);
        accounts_to_show_list = sharedPreferences.getStringSet("accounts_to_show_list", new HashSet<String>());

        // Viewed IDs are only restored on the day they were saved; on a new day mEventsIDs stays
        // empty and every one of today's events counts as new.
        if (storedYear == curYear && storedDay == curDay && storedMonth == curMonth)
            readEventsID();
        // The copy is taken before the loop adds today's IDs to mEventsIDs, so it reflects only
        // what was read from the file.
        for (long l: mEventsIDs)
            mEventsIDsLoaded.add(l);

        // Keys made of contact ID, final label and date string already emitted, used to drop
        // repeated rows for the same contact and event.
        HashSet<String> valuesHash = new HashSet<>();
        ArrayList<ClassContactEvent> sbEvents = new ArrayList<ClassContactEvent>();

        String eventWhere = ContactsContract.CommonDataKinds.Event.MIMETYPE+" = ?";
        String[] eventWhereParams = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        // A non-negative contact ID narrows the query to that contact; the arguments must stay in
        // the same order as the placeholders.
        if (mContactID >= 0){
            eventWhere = ContactsContract.CommonDataKinds.Event.CONTACT_ID+" = ? AND "+
                    ContactsContract.CommonDataKinds.Event.MIMETYPE+" = ?";
            eventWhereParams = new String[]{String.valueOf(mContactID), ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        }

        // Each excluded account is stored as "name\ntype"
        ArrayList<String> eventWhereArgs = new ArrayList<>(Arrays.asList(eventWhereParams));
        for (Object anAccounts_to_show_list : accounts_to_show_list) {
            String sAccRec = (String) anAccounts_to_show_list;
            // eventWhere already holds the MIME-type condition at this point, so each account
            // condition is joined with AND.
            if (eventWhere.length() > 0)
                eventWhere += " AND ";
            eventWhere += "NOT (" +
                    ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " +
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "=?) ";
            // The account name is the text before the first newline and the type is the text after
            // it, filling the two placeholders just appended.
            eventWhereArgs.add(sAccRec.substring(0, sAccRec.indexOf('\n')));
            eventWhereArgs.add(sAccRec.substring(sAccRec.indexOf('\n') + 1));
        }

        // Sorted by display name, so the returned array is ordered by contact name; the loop reads
        // columns by index 0 to 5, so this projection order must not change.
        Cursor eventCur = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.LABEL,
                        ContactsContract.CommonDataKinds.Event._ID,
                        ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Event.DISPLAY_NAME
                },
                eventWhere,
                eventWhereArgs.toArray(new String[eventWhereArgs.size()]),
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME + " ASC");

        if (eventCur.moveToFirst()){
            do {
                String eventLabel;
                String eventContactName;
                long eventID;
                long eventContactID;
                boolean bExisting = true;

                strDate = eventCur.getString(0);
                // Only 10-character YYYY-MM-DD strings are parsed and other lengths are skipped;
                // characters 0-4 give the year, 5-7 the month and 8-10 the day.
                if (strDate != null && strDate.length() == 10) {
                    int eventYear, eventMonth, eventDay;
                    try {
                        eventYear = Integer.valueOf(strDate.substring(0, 4));
                        eventMonth = Integer.valueOf(strDate.substring(5, 7));
                        eventDay = Integer.valueOf(strDate.substring(8, 10));
                    } catch (NumberFormatException e) {
                        // continue inside a do-while jumps to the moveToNext() condition, so a
                        // date with non-numeric parts just skips the row.
                        continue;
                    }
                    int eventType = -1;
                    // A null type keeps -1, and the check below then skips the row.
                    if (!eventCur.isNull(1))
                        eventType = eventCur.getInt(1);
                     if (eventType >= 0){
                         bExisting = true;
                         // Birthdays and anniversaries repeat yearly, so only month and day must
                         // match today.
                         if (((eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY |
                                 eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) &&
                                 curMonth == eventMonth && curDay == eventDay))
                             bExisting = false;
                         // Custom and other events must match today's year, month and day.
                         if ((eventType == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM | eventType == ContactsContract.CommonDataKinds.Event.TYPE_OTHER)
                                 && (curYear == eventYear && curMonth == eventMonth && curDay == eventDay))
                             bExisting = false;
                         // Only events taking place today are kept
                         if (bExisting)
                            continue;

                        eventID = eventCur.getLong(3);
                        eventContactName = eventCur.getString(5);
                        eventType = eventCur.getInt(1);
                        // Fallback for types not handled by the switch; a custom event whose label
                        // column is null gets the unknown string just below.
                        eventLabel = "Unknown";
                        switch (eventType) {
                            case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                eventLabel = mActivity.getResources().getString(R.string.contact_details_events_birthday);
                                break;
                            case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                                eventLabel = mActivity.getResources().getString(R.string.contact_details_events_anniversary);
                                break;
                            case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
                                eventLabel = mActivity.getResources().getString(R.string.contact_details_events_other);
                                break;
                            case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM:
                                eventLabel = eventCur.getString(2);
                                break;
                        }
                        if (eventLabel == null)
                            eventLabel = mActivity.getResources().getString(R.string.contact_details_unknown);

                        // An event already in mEventsIDs was seen before; in new-only mode it is
                        // dropped, otherwise it is kept without being added a second time.
                        if (mEventsIDs.contains(eventID)){
                            if (mNewOnly)
                                continue;
                        } else {
                            mEventsIDs.add(eventID);
                        }
                        // Age is the plain year difference, so an event year 25 years back appends
                        // " - 25 " and the plural form picked from the year_years string split on
                        // '-'.
                        if ((eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY|
                                eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY))
                            eventLabel += " - "+String.valueOf(curYear - eventYear) + " "+Utils.getPlurals(curYear - eventYear, mActivity.getString(R.string.year_years).split("-"));

                        String eventContactIDs = eventCur.getString(4);
                        // The key joins the contact ID text, the final label including any age,
                        // and the raw date string.
                        if (!valuesHash.contains(eventContactIDs+eventLabel+strDate)) {
                            valuesHash.add(eventContactIDs+eventLabel+strDate);
                            // The month goes back to Calendar's zero-based value before the date
                            // is formatted with the default locale date format.
                            dateEvent.set(eventYear, eventMonth - 1, eventDay);
                            eventContactID = eventCur.getLong(4);
                            // The first argument marks the event as new when its ID was not in the
                            // list read from the file.
                            sbEvents.add(new ClassContactEvent(!mEventsIDsLoaded.contains(eventID), eventID, eventType, dateInstance.format(dateEvent.getTime()), eventLabel, eventContactID, eventContactName));
                        }
                    }
                }
            } while (eventCur.moveToNext());
        }
        eventCur.close();
        valuesHash.clear();
        return sbEvents.toArray(new ClassContactEvent[sbEvents.size()]);
    }

    @Override
    protected void onPostExecute(ClassContactEvent[] result) {
        // An empty result goes to the final branch.
        if (result.length > 0) {
            if (mShowBeforeCall){
                // Header with the title and today's date; the whole text is HTML and is rendered
                // by Html.fromHtml below.
                StringBuilder sbText = new StringBuilder("<h1>"+ mActivity.getString(R.string.today_title) + "<br>" + dateInstance.format(dateCurrent.getTime()) + "</h1>");
                int start, end;

                String eventContactName, eventLabel, linkText, linkURL;
                for (ClassContactEvent cce: result){
                    eventContactName = cce.eventContactName;
                    eventLabel = cce.eventLabel;
                    // start is the position where the next link search begins within the current
                    // label.
                    start = 0;
                    ArrayList<String> linksInText = Utils.getLinksFromText(eventLabel);
                    for (String clickableText : linksInText) {
                        linkURL = linkText = clickableText;
                        // Program links are shown as the text that parseCryptedURI returns instead
                        // of the raw link.
                        if (Utils.isProgramLink(clickableText))
                            linkText = Utils.parseCryptedURI(Uri.parse(linkURL.toString()));
                        // Find the url string in the label
                        start = eventLabel.indexOf(linkURL, start);
                        end = start + linkURL.length();
                        // If a link is not found in the label, onPostExecute returns and nothing
                        // is shown.
                        if (start == -1)
                            return;
                        // When the shown text differs, the label is rebuilt and end moves to the
                        // end of the replacement; a 20-character link at position 4 replaced by 8
                        // characters gives end 12, and the next search starts at 13.
                        if (!linkURL.equals(linkText)) {
                            eventLabel = eventLabel.substring(0, start) + linkText + eventLabel.substring(end);
                            end = start + linkText.length();
                        }
                        start = end + 1;
                    }
                    // Newlines in labels become <br> because the toast text is HTML.
                    sbText.append("<b>" + eventContactName + "</b><br>" + eventLabel.replace("\n", "<br>") + "<br><br>");
                }
                Toast.makeText(mActivity, Html.fromHtml(sbText.toString()), Toast.LENGTH_LONG).show();
            } else {
                // Any dialog already showing is closed before the new one replaces it in the
                // shared static field.
                if (MainActivity.mActivityToast != null){
                    if (MainActivity.mActivityToast.isShowing())
                        MainActivity.mActivityToast.cancel();
                }
                MainActivity.mActivityToast = ToastFactory.makeEventsListItemsDialog(mActivity,
                        mActivity.getString(R.string.today_title),
                        dateInstance.format(dateCurrent.getTime()),
                        false, result, 3000,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The mark-all listener saves today's date and the full mEventsIDs
                                // list, so later runs on the same day treat all of today's events
                                // as seen.
                                ActivityToast at = (ActivityToast)view.getTag();
                                SavePreferencesIntegerKey("event_notification_show_year", curYear);
                                SavePreferencesIntegerKey("event_notification_show_month", curMonth);
                                SavePreferencesIntegerKey("event_notification_show_day", curDay);
                                saveEventsID();
                                Toast.makeText(mActivity, R.string.events_marked_as_viewed_text, Toast.LENGTH_SHORT).show();
                                if (at.isShowing())
                                    at.cancel();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button sits in a row whose parent carries the ActivityToast
                                // as its tag; the button's own tag is the row's event.
                                View parent = (View) view.getParent();
                                View llItems = (View) parent.getParent();
                                ActivityToast at = (ActivityToast) llItems.getTag();
                                parent.performClick();
                                // The date is read again at click time instead of from the task
                                // fields, so the saved viewing date is the day of the click.
                                Calendar dateCurrent = Calendar.getInstance();
                                dateCurrent.setTime(new Date());
                                int curYear = dateCurrent.get(Calendar.YEAR);
                                int curMonth = dateCurrent.get(Calendar.MONTH)+1;
                                int curDay = dateCurrent.get(Calendar.DAY_OF_MONTH);
                                SavePreferencesIntegerKey("event_notification_show_year", curYear);
                                SavePreferencesIntegerKey("event_notification_show_month", curMonth);
                                SavePreferencesIntegerKey("event_notification_show_day", curDay);
                                ClassContactEvent cce = (ClassContactEvent) view.getTag();
                                // A new item is recorded as viewed; an already viewed item is
                                // removed so it shows as new again.
                                if (cce.eventNew){
                                    if (!mEventsIDsLoaded.contains(cce.eventID))
                                        mEventsIDsLoaded.add(cce.eventID);
                                } else {
                                    if (mEventsIDsLoaded.contains(cce.eventID))
                                        mEventsIDsLoaded.remove(cce.eventID);
                                }
                                // This writes mEventsIDsLoaded to the same events.dat that
                                // saveEventsID uses, so the file holds whichever list was saved
                                // last.
                                saveLoadedEventsID();
                                // The flag flips after saving; false now means viewed.
                                cce.eventNew = !cce.eventNew;
                                if (!cce.eventNew){
                                    // In new-only mode a viewed row is hidden, and the dialog
                                    // closes once no event in result is still new.
                                    if (mNewOnly){
                                        parent.setVisibility(View.GONE);
                                        boolean bHide = true;
                                        for (ClassContactEvent _cce: result){
                                            if (_cce.eventNew){
                                                bHide = false;
                                                break;
                                            }
                                        }
                                        if (bHide)
                                            at.cancel();
                                    } else {
                                        ((ImageButton) view).setImageResource(R.drawable.ic_check_circle_white_36dp);
                                    }
                                } else {
                                    ((ImageButton) view).setImageResource(R.drawable.ic_done_white_36dp);
                                }
                            }
                        }
                );
               MainActivity.mActivityToast.show();
            }
        } else {
            // The no-events message appears only for a full listing; new-only and before-call runs
            // stay silent.
            if (!mNewOnly && !mShowBeforeCall)
                Toast.makeText(mActivity, R.string.no_events_today_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the given default when the key is absent.
     */
    private int ReadPreferencesIntegerKey(String s, int i) {
        return sharedPreferences.getInt(s, i);
    }

    /**
     * commit() writes synchronously, so the value is stored before the method returns.
     */
    public void SavePreferencesIntegerKey(String s, int v) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(s, v);
        editor.commit();
    }

    /**
     * Serializes the whole mEventsIDs list to events.dat in the app's external files directory;
     * I/O errors are swallowed without any report.
     */
    public void saveEventsID() {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(mActivity.getExternalFilesDir(null).getAbsolutePath().toString()+"/events.dat");
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(mEventsIDs);
        }
        catch (IOException e) { }
        finally {
            if (fout != null)
                try { fout.close(); } catch (IOException e) { }
        }
    }
    /**
     * Same file as saveEventsID, but stores the viewed-ID list that the per-item toggle maintains.
     */
    public void saveLoadedEventsID() {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(mActivity.getExternalFilesDir(null).getAbsolutePath().toString()+"/events.dat");
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(mEventsIDsLoaded);
        }
        catch (IOException e) { }
        finally {
            if (fout != null)
                try { fout.close(); } catch (IOException e) { }
        }
    }
    /**
     * Replaces mEventsIDs with the list stored in events.dat; if the file is missing or unreadable
     * the current list is kept.
     */
    public void readEventsID() {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(mActivity.getExternalFilesDir(null).getAbsolutePath().toString()+"/events.dat");
            ObjectInputStream ois = new ObjectInputStream(fin);
            mEventsIDs = (ArrayList<Long>)ois.readObject();
        }
        catch (IOException | ClassNotFoundException e) { }
        finally {
            if (fin != null)
                try { fin.close(); } catch (IOException e) { }
        }
    }
}
