/*
 * Handles a tap on an event row's check button in the today's-events dialog. It saves today's date
 * to preferences, adds or removes the record's id in the loader's shared checkedIds and writes
 * that list through the loader. Then it flips the record's flag and updates the row. The
 * ActivityLock is read from the tag of the row's parent.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.Date;

import ru.lanlaren.acontactnextdonateedition.R;

import app.model.EventRecord;
import app.ui.ActivityLock;

public class EventCheckListener implements View.OnClickListener{
    public final EventsLoader loader;
    public final EventRecord[] items;

    public EventCheckListener(EventsLoader eventsLoader, EventRecord[] itemsArray){
        loader = eventsLoader;
        items = itemsArray;
    }

    @Override
    public void onClick(View ib){
        final View rowView = (View)ib.getParent();
        // The button's parent is the row, and the row's parent carries the ActivityLock as its
        // tag; a missing tag only skips the lock steps.
        final ActivityLock appSettings = (ActivityLock)((View)rowView.getParent()).getTag();

        if (appSettings != null && appSettings.isShowing)
            appSettings.restartTimer();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The loader reads events.dat back only when these three saved values equal the current
        // date, so saving them keeps today's ticks on the next load.
        loader.saveIntPref("event_notification_show_year", year);
        loader.saveIntPref("event_notification_show_month", month);
        loader.saveIntPref("event_notification_show_day", day);

        final EventRecord rec = (EventRecord)ib.getTag();

        // A set flag adds the id and a cleared one removes it; the contains checks keep the list
        // free of duplicates.
        if (rec.flag){
            if (!loader.checkedIds.contains(rec.timestamp))
                loader.checkedIds.add(rec.timestamp);
        }else{
            if (loader.checkedIds.contains(rec.timestamp))
                loader.checkedIds.remove(rec.timestamp);
        }

        loader.saveViewedEvents();

        // The flag flips only after saving, so the branch below sees the new state, where a
        // cleared flag means the event is now ticked.
        rec.flag = !rec.flag;

        if (!rec.flag){
            if (loader.hideViewed){
                rowView.setVisibility(View.GONE);

                boolean hideDlg = true;

                // With viewed rows hidden, the dialog closes once no record in the shared array
                // still has its flag set.
                for (EventRecord item : items){
                    if (item.flag){
                        hideDlg = false;
                        break;
                    }
                }

                if (hideDlg && appSettings != null)
                    appSettings.hide(false);
            }else
                ((ImageButton)ib).setImageResource(R.drawable.ic_check_circle_white_36dp);
        } else
            ((ImageButton)ib).setImageResource(R.drawable.ic_done_white_36dp);
    }
}
