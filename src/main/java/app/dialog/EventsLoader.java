/*
 * Background task that finds contact events falling on today and shows them. doInBackground reads
 * its switches from the Long arguments, restores ids from events.dat when the saved preference
 * date is today, queries the contacts provider for event rows and builds one EventRecord per
 * matching, unique event. onPostExecute then opens an EventsToastDialogs dialog wired to listener
 * classes that share this task's fields, or shows an HTML toast in notify mode. The listeners
 * write either checkedIds or viewedIds back to events.dat.
 */
package app.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import app.settings.ContactUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.ui.EventsToastDialogs;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.EventRecord;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

import toast.ToastMaker;

public class EventsLoader extends AsyncTask<Long, Void, EventRecord[]>{
    public Activity activity;
    public NullSafePreferences prefs;
    public DateFormat dateFormat;
    public Calendar calendar;
    public int year;
    public int month;
    public int day;
    public boolean hideViewed;
    /**
     * Ids restored from events.dat plus every event row matched during this load, whether
     * displayed or not; MarkViewedListener writes this list.
     */
    public List<Long> viewedIds;
    /**
     * Ids the user has ticked; it starts as a copy of the restored ids and is the list
     * saveViewedEvents writes to events.dat.
     */
    public List<Long> checkedIds;
    /**
     * -1 means no contact filter; zero or more limits the query to that contact.
     */
    public long contactId;
    public boolean notifyMode;

    public EventsLoader(Activity activity){
        this.activity = activity;
        hideViewed = false;
        contactId = -1;
        notifyMode = false;
        viewedIds = new ArrayList<>();
        checkedIds = new ArrayList<>();
        prefs = new NullSafePreferences(this.activity);
    }

    /**
     * Writes one int preference; when the wrapper holds no underlying editor the put is skipped,
     * but commit is still called on the wrapper.
     */
    public void saveIntPref(String paramName, int value){
        NullSafeEditor editor = prefs.edit();
        SharedPreferences.Editor target = editor.editor;
        if (target != null)
            target.putInt(paramName, value);
        editor.commit();
    }

    @Override
    public EventRecord[] doInBackground(Long ... params){
        EventRecord contactsItem;

        // These fields are set here so onPostExecute formats the title from the same date the
        // events were matched against.
        dateFormat = SimpleDateFormat.getDateInstance();
        final Calendar birthdate = Calendar.getInstance();
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Arguments are positional and optional: for example (1, 42, 0) hides viewed events,
        // limits the query to contact 42 and uses dialog mode, while no arguments keeps the
        // constructor defaults.
        if (params.length > 0)
            hideViewed = params[0] == 1L;

        if (params.length > 1)
            contactId = params[1];

        if (params.length > 2)
            notifyMode = params[2] == 1L;

        // -1 is used when no preference store exists or the key is absent, so it never equals a
        // real year and the saved file is then ignored.
        int viewedYear = prefs.prefs != null ? prefs.prefs.getInt("event_notification_show_year", -1) : -1;
        int viewedMonth = prefs.prefs != null ? prefs.prefs.getInt("event_notification_show_month", -1) : -1;
        int viewedDay = prefs.prefs != null ? prefs.prefs.getInt("event_notification_show_day", -1) : -1;

        // Saved ids only count on the day they were saved; on any other day viewedIds stays empty
        // and no event starts out ticked.
        if ((viewedYear == year) && (viewedDay == day) && (viewedMonth == month)){
            try{
                FileInputStream fis = new FileInputStream(ContactUtils.getStorageFilePath(activity, "events.dat"));
                try{
                    ObjectInputStream is = new ObjectInputStream(fis);
                    //noinspection unchecked
                    viewedIds = (ArrayList<Long>)is.readObject();
                }finally{
                    fis.close();
                }
            }catch(Exception e){
                // A missing or unreadable file is only logged, leaving viewedIds as it was.
                Log.e("GetEvents", e.toString());
            }
        }

        // checkedIds starts as a copy of the restored ids, so the first EventRecord argument below
        // is false for events already ticked.
        for (long id : viewedIds){
            checkedIds.add(id);
        }

        // Keys built from contact id, event name and raw date already emitted, used to drop
        // repeated event rows.
        HashSet<String> uniqueTitles = new HashSet<>();
        List<EventRecord> eventsList = new ArrayList<>();
        Cursor contactDataCursor;

        ContactsDatabase.loadAccountSettings(prefs);

        // The selection is literal SQL text with no selection arguments; contactId is a
        // non-negative long in that branch, so appending it adds only digits.
        StringBuilder where = new StringBuilder(ContactsContract.Data.MIMETYPE)
                .append(" = '")
                .append(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .append("'");

        if (contactId >= 0){
            where.append(" AND ")
                    .append(ContactsContract.Data.CONTACT_ID)
                    .append('=')
                    .append(contactId)
            ;
        }

        String contactsWhere = ContactsDatabase.buildAccountFilter(false);
        // A null filter adds no account restriction.
        if (contactsWhere != null)
        {
            where.append(" AND ").append(contactsWhere);
        }

        // Column order matters: indexes 0 to 5 below read start date, type, label, row id, contact
        // id and display name; rows come sorted by display name.
        contactDataCursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.LABEL,
                        ContactsContract.Data._ID,
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.DISPLAY_NAME
                }, where.toString(), null,
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME
                        + " "
                        + "ASC");
        if (contactDataCursor != null){
            if (contactDataCursor.moveToFirst()){
                do{
                    String eventDate = contactDataCursor.getString(0);
                    // Only ten-character values are parsed; shorter or longer ones are skipped.
                    if ((eventDate != null) && eventDate.length() == 10){
                        boolean ok = false;
                        int startY = 0;
                        int startM = 0;
                        int startD = 0;

                        // Year-month-day is tried first, with fields at offsets 0, 5 and 8; for a
                        // day.month.year value the first four characters include the dot, so
                        // valueOf throws and the patterns below are tried.
                        try{
                            startY = Integer.valueOf(eventDate.substring(0, 4));
                            startM = Integer.valueOf(eventDate.substring(5, 7));
                            startD = Integer.valueOf(eventDate.substring(8, 10));
                            ok = true;
                        }catch(Exception ignored){}
                        // dd.MM.yyyy is tried before MM/dd/yyyy; a value matching neither leaves
                        // ok false and the row is dropped.
                        if (!ok){
                            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                            try{
                                Date dd = sdf.parse(eventDate);
                                birthdate.setTime(dd);
                                startY = birthdate.get(Calendar.YEAR);
                                startM = birthdate.get(Calendar.MONTH) + 1;
                                startD = birthdate.get(Calendar.DAY_OF_MONTH);
                                ok = true;
                            }catch(ParseException ignored){}
                        }
                        if (!ok){
                            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                            try{
                                Date dd = sdf2.parse(eventDate);
                                birthdate.setTime(dd);
                                startY = birthdate.get(Calendar.YEAR);
                                startM = birthdate.get(Calendar.MONTH) + 1;
                                startD = birthdate.get(Calendar.DAY_OF_MONTH);
                                ok = true;
                            }catch(ParseException ignored){}
                        }
                        if (ok){
                            // A null type gives -1 and skips the row.
                            int eventType = contactDataCursor.isNull(1) ? -1 : contactDataCursor.getInt(1);
                            if (eventType >= 0){
                                boolean skipForDay = true;
                                // Birthdays and anniversaries recur, so only month and day must
                                // match today; custom and other events also need the year. Any
                                // other type leaves skipForDay true.
                                if (((eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) || (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY))
                                        && (month == startM) && (day == startD))
                                    skipForDay = false;

                                if (((eventType == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) || (eventType == ContactsContract.CommonDataKinds.Event.TYPE_OTHER))
                                        && (year == startY) && (month == startM) && (day == startD))
                                    skipForDay = false;

                                if (!skipForDay){
                                    long rowId = contactDataCursor.getLong(3);
                                    String displayName = contactDataCursor.getString(5);
                                    int eventTypeStr = contactDataCursor.getInt(1);
                                    String eventName;
                                    switch (eventTypeStr){
                                        case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                                            eventName = activity.getResources().getString(R.string.contact_details_events_birthday);
                                            break;
                                        case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                                            eventName = activity.getResources().getString(R.string.contact_details_events_anniversary);
                                            break;
                                        case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
                                            eventName = activity.getResources().getString(R.string.contact_details_events_other);
                                            break;
                                        case ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM: {
                                            eventName = contactDataCursor.getString(2);
                                            break;
                                        }
                                        default:
                                            eventName = "Unknown";
                                            break;
                                    }

                                    // A custom event whose label is null gets the unknown text.
                                    if (eventName == null)
                                        eventName = activity.getResources().getString(R.string.contact_details_unknown);

                                    // Checked before the id is added below, so this check can hide
                                    // only ids restored from the file; ids first seen in this load
                                    // are never hidden by it.
                                    skipForDay = viewedIds.contains(rowId) && hideViewed;

                                    // Every matching row is recorded, hidden or not, so
                                    // MarkViewedListener can store the whole day's list.
                                    if (!viewedIds.contains(rowId))
                                        viewedIds.add(rowId);

                                    if (!skipForDay){
                                        // Age is the difference in years: a start year 30 below
                                        // the current one appends " - 30 " and the plural form
                                        // picked from year_years split on hyphens.
                                        if ((eventTypeStr == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY)
                                                || (eventTypeStr == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY))
                                            eventName += " - " + String.valueOf(year - startY) + " " + ContactUtils.getPluralForm(year - startY, activity.getString(R.string.year_years).split("-"));

                                        // Rows repeating the same contact, name and raw date yield
                                        // one record only.
                                        String uniqueSign = contactDataCursor.getString(4) + eventName + eventDate;

                                        if (!uniqueTitles.contains(uniqueSign)){
                                            uniqueTitles.add(uniqueSign);

                                            // Calendar months are zero-based
                                            birthdate.set(startY, startM - 1, startD);
                                            // Shadows the contactId field; this is the current
                                            // row's contact.
                                            long contactId = contactDataCursor.getLong(4);
                                            contactsItem = new EventRecord(!checkedIds.contains(rowId), rowId, eventTypeStr, dateFormat.format(birthdate.getTime()), eventName, contactId, displayName);
                                            eventsList.add(contactsItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }while(contactDataCursor.moveToNext());
            }
            contactDataCursor.close();
        }

        uniqueTitles.clear();
        return eventsList.toArray(new EventRecord[eventsList.size()]);
    }

    @Override
    public void onPostExecute(EventRecord[] result){
        final EventRecord[] itemsArray = result;

        final ToastMaker t;
        if (itemsArray.length > 0){
            // Dialog mode closes any dialog already showing and stores the new one in the static
            // MainActivity.appSettings, which other listeners read.
            if (!notifyMode){
                if (MainActivity.appSettings != null && MainActivity.appSettings.isShowing)
                    MainActivity.appSettings.hide(false);

                // The call-log listener is attached only when the host activity is a MainActivity.
                MainActivity.appSettings = EventsToastDialogs.createDialog(activity
                        , 0
                        , null, null
                        , activity.getString(R.string.today_title)
                        , dateFormat.format(calendar.getTime())
                        , false, itemsArray
                        , 3000L
                        , new MarkViewedListener(this)
                        , new EventCheckListener(this, itemsArray)
                        , activity instanceof MainActivity ? new OpenCallLogListener(this) : null
                        , hideViewed
                        , -1
                );

                MainActivity.appSettings.show();

                // When viewed events stay visible, the timer is held and the lock button shows the
                // locked icon, so the dialog stays until the user acts.
                if (!hideViewed){
                    MainActivity.appSettings.holdTimer();
                    ImageButton btnLock = MainActivity.appSettings.content.findViewById(R.id.btnLock);
                    btnLock.setImageResource(R.drawable.ic_lock_white_48dp);
                }
                // Returning here leaves the toast code below to notify mode only.
                return;
            }

            // Notify mode builds an HTML toast: a heading with today's title and date, then each
            // event's bold title followed by its text.
            StringBuilder msg = new StringBuilder("<h1>")
                    .append(activity.getString(R.string.today_title))
                    .append("<br>")
                    .append(dateFormat.format(calendar.getTime()))
                    .append("</h1>");

            for (EventRecord item : itemsArray){
                // Internal links are replaced by their decoded contents and other links stay as
                // they are. For example, a 20-character link at position 5 that decodes to 8
                // characters ends at 13, so the next search starts at 14.
                String note = item.address;
                final List<String> links = ContactUtils.extractUrls(note);
                int startIndex = 0;

                for (String v : links){
                    String contents;

                    if (ContactUtils.isInternalLink(v))
                        contents = ContactUtils.decodeLinkUri(Uri.parse(v));
                    else
                        contents = v;

                    int start = note.indexOf(v, startIndex);
                    int end = start + v.length();

                    if (start == -1)
                        return;

                    if (!v.equals(contents)){
                        note = note.substring(0, start) + contents
                                + note.substring(end);

                        end = start + contents.length();
                    }

                    startIndex = end + 1;
                }
                msg.append("<b>")
                        .append(item.title)
                        .append("</b><br>")
                        .append(note.replace("\n", "<br>"))
                        .append("<br><br>");
            }

            t = ToastMaker.makeToast(activity, Html.fromHtml(msg.toString()), Toast.LENGTH_LONG);
        }else{
            // With no events, the silent modes show nothing; otherwise a short toast says there
            // are none today.
            if (hideViewed || notifyMode)
                return;
            t = (ToastMaker)ToastMaker.makeText(activity, R.string.no_events_today_title, Toast.LENGTH_SHORT);
        }

        t.toast.show();
    }

    /**
     * Overwrites events.dat with checkedIds; the saved preference date decides whether the next
     * load reads it back. Failures are only logged.
     */
    public void saveViewedEvents(){
        try{
            FileOutputStream fos = new FileOutputStream(ContactUtils.getStorageFilePath(activity, "events.dat"));
            try{
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(checkedIds);
            }finally{
                fos.close();
            }
        }catch(Exception e){
            Log.e("GetEvents", e.toString());
        }
    }
}
