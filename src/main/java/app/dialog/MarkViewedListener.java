/*
 * Marks all of today's events as viewed. It saves the loader's date to preferences, writes the
 * loader's viewedIds to events.dat, shows a confirmation toast and closes the dialog whose
 * ActivityLock is the clicked page's tag.
 */
package app.dialog;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.settings.ContactUtils;
import app.ui.ActivityLock;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import ru.lanlaren.acontactnextdonateedition.R;

import toast.ToastMaker;

public class MarkViewedListener implements View.OnClickListener{
    public final EventsLoader loader;

    public MarkViewedListener(EventsLoader eventsLoader){
        loader = eventsLoader;
    }

    @Override
    public void onClick(View currentPage){
        final ActivityLock appSettings = (ActivityLock)currentPage.getTag();

        // The date is the loader's load date, not the click date, so it matches the day the events
        // were matched.
        loader.saveIntPref("event_notification_show_year", loader.year);
        loader.saveIntPref("event_notification_show_month", loader.month);
        loader.saveIntPref("event_notification_show_day", loader.day);

        // Stores every event of the day as viewed
        try{
            FileOutputStream fos = new FileOutputStream(ContactUtils.getStorageFilePath(loader.activity, "events.dat"));
            try{
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // This writes viewedIds rather than checkedIds, so rows left out of the list also
                // count as viewed on the next load.
                os.writeObject(loader.viewedIds);
            }finally{
                fos.close();
            }
        }catch(Exception e){
            Log.e("GetEvents", e.toString());
        }

        ToastMaker.makeText(loader.activity, R.string.events_marked_as_viewed_text, Toast.LENGTH_SHORT).toast.show();

        if (appSettings.isShowing)
            appSettings.hide(false);
    }
}
