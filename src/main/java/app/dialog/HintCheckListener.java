/*
 * Handles the check button on a hint row. It adds or removes the hint's id in the task's
 * shownHintIdsSnapshot, writes that list to hints.dat and asks a MainActivity host to reload its
 * hints. It then flips the record's flag and updates the row, the navigation buttons and the
 * dialog. In mark-read mode, clearing the last flagged hint closes the dialog and reopens the tips
 * dialog through HintsLoadTask.
 */
package app.dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import app.settings.ContactUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.EventRecord;
import app.ui.ActivityLock;

public class HintCheckListener implements View.OnClickListener{
    public final HintsLoadTask hints;
    public final EventRecord[] items;

    public HintCheckListener(HintsLoadTask hintsLoadTask, EventRecord[] itemsArray){
        hints = hintsLoadTask;
        items = itemsArray;
    }

    @Override
    public void onClick(View ib){
        // The button sits two levels inside the row, and the row's parent is the page whose tag
        // holds the ActivityLock.
        final View rowView = (View)((View)ib.getParent()).getParent();
        final View pageContent = (View)rowView.getParent();
        final ActivityLock appSettings = (ActivityLock)pageContent.getTag();

        // The row's own click handler runs before the check state changes.
        rowView.performClick();

        final EventRecord rec = (EventRecord)ib.getTag();

        // A set flag adds the id and a cleared one removes it, without creating duplicates.
        if (rec.flag){
            if (!hints.shownHintIdsSnapshot.contains(rec.timestamp))
                hints.shownHintIdsSnapshot.add(rec.timestamp);
        }else{
            if (hints.shownHintIdsSnapshot.contains(rec.timestamp))
                hints.shownHintIdsSnapshot.remove(rec.timestamp);
        }

        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(ContactUtils.getDataFilePath("hints.dat"));
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(hints.shownHintIdsSnapshot);
            fos.close();

            // The reload runs only after the file is written, so MainActivity reads the updated
            // list; a write failure skips it.
            final Activity context = hints.context;
            if (context instanceof MainActivity){
                ((MainActivity) context).loadHints();
            }
        }catch(Exception e){
            Log.e("GetHints", e.toString());
        }finally{
            if (fos != null){
                try{
                    fos.close();
                }catch(IOException e){
                    Log.e("GetHints", e.toString());
                }
            }
        }

        // Flipped after saving; a cleared flag means the hint now counts as checked.
        rec.flag = !rec.flag;

        if (!rec.flag){
            if (hints.markRead){
                rowView.setVisibility(View.GONE);

                boolean hideDlg = true;
                int itemsLeft = 0;

                // Counts hints still flagged: with one other hint left, itemsLeft is 1 and the
                // previous and next buttons are hidden; with none left the dialog closes instead.
                for (EventRecord item : items){
                    if (item.flag){
                        itemsLeft++;
                        hideDlg = false;
                    }
                }

                if (hideDlg){
                    HintsLoadTask.showTipsDialog(hints, hints.markRead);

                    if (appSettings != null)
                        appSettings.hide(false);

                    return;
                }

                if (itemsLeft < 2 && appSettings != null){
                    appSettings.content.findViewById(R.id.btnNext).setVisibility(View.GONE);
                    appSettings.content.findViewById(R.id.btnPrev).setVisibility(View.GONE);
                }
            }else{
                ((ImageButton)ib).setImageResource(R.drawable.ic_check_circle_white_36dp);

                // Any toggle that keeps the row visible restarts the auto-close timer.
                if (appSettings != null)
                    appSettings.restartTimer();
            }
        }else{
            ((ImageButton)ib).setImageResource(R.drawable.ic_done_white_36dp);

            if (appSettings != null)
                appSettings.restartTimer();
        }

    }
}
