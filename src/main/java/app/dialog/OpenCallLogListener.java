/*
 * Opens call-log details for the contact of a tapped event. A record with its flag set is first
 * marked as checked through the shared loader, with today's date saved so the next load reads the
 * file back. The listener then looks up the phone number through a bound DBService, closes the
 * dialog and starts ActivityCalllogDetails.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import ru.lanlaren.acontactnext.ActivityCalllogDetails;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;

import app.callfilter.web.PhoneNumberUtils2;
import app.model.EventRecord;
import app.ui.ActivityLock;

public class OpenCallLogListener implements View.OnClickListener{
    public final EventsLoader loader;

    public OpenCallLogListener(EventsLoader eventsLoader){
        loader = eventsLoader;
    }

    @Override
    public void onClick(View rec){
        // Views without an EventRecord tag are ignored.
        if (rec == null)
            return;

        final Object tag = rec.getTag();

        if (tag == null)
            return;

        if (!(tag instanceof EventRecord))
            return;

        final EventRecord record = (EventRecord)tag;

        // Unlike EventCheckListener, this does not flip the record's flag.
        if (record.flag){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            loader.saveIntPref("event_notification_show_year", year);
            loader.saveIntPref("event_notification_show_month", month);
            loader.saveIntPref("event_notification_show_day", day);

            if (!loader.checkedIds.contains(record.timestamp))
                loader.checkedIds.add(record.timestamp);

            loader.saveViewedEvents();
        }

        final Activity activity = loader.activity;
        DBService service = null;

        if (activity != null){
            final MainActivity mainActivity = (MainActivity)activity;

            // A service is used only when bound and holding a call database; otherwise service
            // stays null and nothing is opened.
            if (mainActivity.serviceBound){
                final DBService dbService = mainActivity.dbService;

                if (dbService != null && dbService.callDatabase != null)
                    service = dbService;
            }
        }
        boolean canCall = false;
        String number;

        // record.duration is passed as the contact id; a negative value or no service skips the
        // lookup and the launch.
        if ((record.duration >= 0) && (service != null)){
            number = service.callDatabase.getContactPhoneNumber(record.duration);

            // An empty lookup leaves canCall false and passes the raw result on as the number.
            if (!TextUtils.isEmpty(number)){
                canCall = true;
                number = PhoneNumberUtils2.truncateAtLetter(number);
            }

            final View rowView = (View)rec.getParent();
            if (rowView != null){
                final Object rowTag = rowView.getTag();

                if (rowTag instanceof ActivityLock){
                    final ActivityLock lock = (ActivityLock)rowTag;

                    // hide(true) is used here, while the other listeners pass false.
                    if (lock.isShowing){
                        lock.hide(true);
                    }
                }
            }
            Intent intent = new Intent(loader.activity, ActivityCalllogDetails.class);
            intent.putExtra("item_calllog_id", -1);
            intent.putExtra("item_contact_id", record.duration);
            intent.putExtra("item_number", number);
            intent.putExtra("item_cancall", canCall);
            // Launch failures are ignored; by then the dialog is already closed.
            try{
                loader.activity.startActivityForResult(intent, 103);
            }catch(Exception ignored){}
        }
    }
}
