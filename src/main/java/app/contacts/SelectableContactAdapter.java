/*
 * Shows contacts in a list. In selection mode, rows of the first partition carry checkboxes whose
 * checked state mirrors the selectedIds set of contact ids. P_2 builds each row view with theme
 * styling, and g binds it. During binding, g tags each checkbox with the row's id from cursor
 * column 0, and checkClickListener reads that tag back to add or remove the id. Changes from
 * checkbox clicks, setSelectedIds and toggleSelection are reported to the listener. The listener
 * must be a SelectionFragment, because it is cast to one.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.picker.ContactPickerFragment;
import app.widget.ContactItemView;

import r4.d_2;
import w4.j_2;

import java.util.TreeSet;

import ru.lanlaren.acontactnext.myApplication;

public class SelectableContactAdapter extends j_2 {

    public SelectionListener listener;
    public boolean selectionMode;
    public TreeSet<Long> selectedIds = new TreeSet<>();

    public interface SelectionListener {
    }

    public final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long id = (Long)((CheckBox)v).getTag();
            if(((CheckBox)v).isChecked())
                selectedIds.add(id);
            else
                selectedIds.remove(id);
            if(listener != null) {
                // The emptiness check reads the set through the fragment's p adapter rather than
                // this one, so p is expected to be this adapter. When the last id is unchecked,
                // the picker callback's onSelectionCleared runs instead of updateSelectionState.
                if(((SelectableContactAdapter) ((SelectionFragment) listener).p).selectedIds.size() == 0)
                    ((ContactPickerFragment.SelectionCallback)((SelectionFragment) listener).pickerCallback).onSelectionCleared();
                else
                    ((SelectionFragment) listener).updateSelectionState();
            }
        }
    };

    @Override
    public d_2 P_2(Context context, int partitionIndex, Cursor cursor,
                                      int position, ViewGroup parent) {
        d_2 v = super.P_2(context, partitionIndex, cursor, position, parent);
        v.setInternalPadding(myApplication.defaultTheme.contactItemPadding);
        v.setBackgroundDrawable(myApplication.defaultTheme.getContactItemBackground());

        myApplication.defaultTheme.applyNameTextStyle(v.getNameTextView());

        return v;
    }

    @Override
    public void g(View itemView, int partition, Cursor cursor, int position) {
        super.g(itemView, partition, cursor, position);

        final d_2 contactView = (d_2) itemView;
        boolean isFirstPartition = partition == 0L;
        // In selection mode, the row itself is clickable only outside the first partition, or at
        // position 0 when w is set; these are exactly the rows without a checkbox. Example: with
        // selectionMode true, partition 0 and position 3, clickClickable is true, so the row is
        // not clickable.
        boolean clickClickable = ((position != 0 || !w) && isFirstPartition) || !selectionMode;
        contactView.setClickable(!clickClickable);

        // only rows of the first partition get a checkbox, and only in selection mode
        boolean showCheckBox = !((position == 0 && w) || !selectionMode || !isFirstPartition);
        if(!showCheckBox) {
            contactView.b(contactView.I);
        }
        else {
            CheckBox cb = contactView.getCheckBox();
            // Column 0 holds the id. Setting the checked state on every bind keeps a reused view
            // in line with selectedIds, and the tag is what checkClickListener reads back.
            long id = cursor.getLong(0);
            cb.setChecked(selectedIds.contains(id));
            cb.setTag(id);
            cb.setOnClickListener(checkClickListener);
        }

        TextView headerTextView = contactView.getHeaderTextView();
        if(headerTextView!=null) {
            myApplication.defaultTheme.applyHeaderTextStyle(headerTextView);
        }

    }

    public SelectableContactAdapter(Context context) {
        super(context);
    }

    public void setSelectedIds(TreeSet<Long> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
        if(listener!=null)
            ((SelectionFragment)listener).updateSelectionState();
    }

    /**
     * Unlike a checkbox click, this always calls updateSelectionState, even when the set ends up
     * empty.
     */
    public void toggleSelection(long id) {
        if(selectedIds.contains(id)) {
            selectedIds.remove(id);
        }
        else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
        if(listener!=null)
            ((SelectionFragment)listener).updateSelectionState();
    }

    @Override
    public View s(Context context, int partitionIndex, Cursor cursor, int position, ViewGroup parent) {
        return P_2(context, partitionIndex, cursor, position, parent);
    }

    @Override
    public View v(Context context, ViewGroup parent) {
        ContactItemView headerView = new ContactItemView(context, null, parent);
        myApplication.defaultTheme.applyPinnedHeaderStyle(headerView);
        return headerView;
    }

}
