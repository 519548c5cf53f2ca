/*
 * Adapts a list of service items for a drag-to-reorder list view. The order array maps each shown
 * slot to an index in items, built from each item's Position, and every position-based lookup goes
 * through it. Drag callbacks record the dragged slot and the slot under it, and getView uses them
 * to pick which of four sub-layouts each row shows. A drop moves one entry within order, writes
 * every item's new position through one shared preference editor and commits it.
 * notifyDataSetChanged rebuilds order from the items.
 */
package app.floatinfo;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.lanlaren.acontactnext.ui.OrderedListView;
import ru.lanlaren.acontactnext.ui.ToastItemsAdapter;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnextdonateedition.R;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;

public class ReorderAdapter extends ArrayAdapter implements ToastItemsAdapter {
    /**
     * Slot-to-item map: order[slot] is the index in items of the item shown at that slot.
     */
    public int[] order;
    public int count;
    public List<WSInternetServicesListItem> items;
    public int itemLayoutRes;
    public int handleId;
    public int textId;
    public int checkBoxId;
    public int frontLayoutId;
    public int secondLayoutId;
    public int thirdLayoutId;
    public int fourthLayoutId;
    /**
     * Slot being dragged, or -1 when no drag is active; onDragStart sets it and onDrop clears it.
     */
    public int expandedIndex;
    /**
     * Height given to the hover row's spacer layout: the drag y plus 12 dp.
     */
    public int expandedHeight;
    /**
     * Slot under the dragged row and the alignedTop flag reported for it; getView reads both to
     * choose the spacer.
     */
    public int hoverPosition;
    public boolean hoverFlag;
    public boolean showCheckBoxes;
    public int backgroundColor;
    public float density;
    public StateListDrawable checkDrawable;
    public LayoutInflater inflater;
    /**
     * A single editor kept for the adapter's life; drops and checkbox changes both write into it.
     */
    public NullSafeEditor orderEditor;

    public ReorderAdapter(final Context context,
                          final NullSafePreferences preferences,
                          final List<WSInternetServicesListItem> items,
                          final int itemLayoutRes,
                          final int handleId,
                          final int textId,
                          final int checkBoxId,
                          final int frontLayoutId,
                          final int secondLayoutId,
                          final int thirdLayoutId,
                          final int fourthLayoutId,
                          final boolean showCheckBoxes) {
        super(context, itemLayoutRes, items);
        backgroundColor = context.getResources().getColor(android.R.color.darker_gray);
        density = context.getResources().getDisplayMetrics().density;
        checkDrawable = new StateListDrawable();
        checkDrawable.addState(new int[] {android.R.attr.state_pressed}, context.getDrawable(R.drawable.outline_check_box_24));
        checkDrawable.addState(new int[] {android.R.attr.state_checked}, context.getDrawable(R.drawable.outline_check_box_24));
        checkDrawable.addState(StateSet.WILD_CARD, context.getDrawable(R.drawable.outline_check_box_outline_blank_24));
        this.showCheckBoxes = showCheckBoxes;
        expandedIndex = -1;
        hoverPosition = -1;
        hoverFlag = false;
        this.frontLayoutId = frontLayoutId;
        this.secondLayoutId = secondLayoutId;
        this.thirdLayoutId = thirdLayoutId;
        this.fourthLayoutId = fourthLayoutId;
        this.itemLayoutRes = itemLayoutRes;
        this.textId = textId;
        this.checkBoxId = checkBoxId;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        orderEditor = preferences.edit();
        this.handleId = handleId;
        this.items = items;
        // order depends on items, so resetOrder must run after items is assigned.
        resetOrder();
    }

    public final void resetOrder() {
        // Builds the inverse of the items' Position values, which must be a permutation of
        // 0..size-1: a duplicate leaves some slot at its default 0, and a value outside that range
        // throws. Example: Positions [2,0,1] give order [1,2,0].
        order = new int[count = items.size()];
        for (int i = 0; i < count; i++) {
            final int p = items.get(i).Position;
            order[p] = i;
        }
    }

    @Override
    public void onHover(final OrderedListView list, final int position, final boolean over) {
        hoverPosition = position;
        hoverFlag = over;
    }

    @Override
    public int getItemCount() {
        return handleId;
    }

    @Override
    public void onDrop(final OrderedListView list, final View itemView, final int oldPosition,
                       int newPosition, final boolean alignedTop, final long id) {
        // Clearing expandedIndex ends the drag display even when the drop is ignored below.
        expandedIndex = -1;
        if (newPosition == -1) {
            return;
        }
        if (oldPosition == newPosition) {
            return;
        }
        // The dragged item's index is read before the shift loops overwrite order[oldPosition].
        final int k = order[oldPosition];
        if (newPosition < 0) {
            newPosition = 0;
        }
        // Out-of-range targets are clamped to the first or last slot.
        if (newPosition > getCount() - 1) {
            newPosition = getCount() - 1;
        }
        // Shift the entries between the old and the target slot, then place the moved one
        if (oldPosition < newPosition) {
            // Moving down: with alignedTop false the target moves back one slot, then the entries
            // after oldPosition shift up one. Example: [a,b,c,d] from 0 to 3 with alignedTop true
            // gives [b,c,d,a]; with it false, [b,c,a,d].
            if (!alignedTop) {
                newPosition--;
            }
            for (int i = oldPosition; i < newPosition; i++) {
                order[i] = order[i + 1];
            }
        } else if (newPosition < oldPosition) {
            // Moving up: with alignedTop true the target moves forward one slot, then the entries
            // before oldPosition shift down one. Example: [a,b,c,d] from 3 to 0 with alignedTop
            // true gives [a,d,b,c].
            if (alignedTop) {
                newPosition++;
            }
            for (int i = oldPosition; i > newPosition; i--) {
                order[i] = order[i - 1];
            }
        }
        order[newPosition] = k;
        // Every item gets its new slot as its position, so a later resetOrder rebuilds this same
        // order.
        for (int i = 0; i < count; i++) {
            items.get(order[i]).setPosition(orderEditor, i);
        }
        orderEditor.commit();
    }

    @Override
    public void onDragStart(final OrderedListView list, final View itemView,
                            final int position, final int x, final int y,
                            final boolean alignedTop, final long id) {
        expandedIndex = position;
        hoverPosition = position;
        hoverFlag = alignedTop;
        // 12 dp converted to pixels; e.g. y=40 at density 2 gives 64.
        expandedHeight = y + (int) (12 * density);
    }

    @Override
    public int getCount() {
        // Uses items.size() rather than count; order matches it only after resetOrder, which
        // notifyDataSetChanged runs.
        return items.size();
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // This and the following position-based overrides translate the slot through order, so the
        // base adapter always receives item indices.
        return super.getDropDownView(order[position], convertView, parent);
    }

    @Override
    public Object getItem(final int position) {
        return super.getItem(order[position]);
    }

    @Override
    public long getItemId(final int position) {
        return super.getItemId(order[position]);
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(order[position]);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled view is reused; each branch below sets the visibility of all four layouts, so
        // none keeps the visibility from its last slot.
        View inflated = (null == convertView)
            ? inflater.inflate(itemLayoutRes, null)
            : convertView;
        WSInternetServicesListItem f = items.get(order[position]);
        final LinearLayout front = (LinearLayout) inflated.findViewById(frontLayoutId);
        final LinearLayout middle = (LinearLayout) inflated.findViewById(secondLayoutId);
        final LinearLayout middle2 = (LinearLayout) inflated.findViewById(thirdLayoutId);
        final LinearLayout back = (LinearLayout) inflated.findViewById(fourthLayoutId);
        front.setBackgroundColor(backgroundColor);
        middle2.setBackgroundColor(backgroundColor);
        middle.setBackgroundColor(backgroundColor);
        ((ImageView) inflated.findViewById(handleId)).setImageResource(R.drawable.outline_reorder_24);
        ((TextView) inflated.findViewById(textId)).setText(f.getName());
        if (showCheckBoxes) {
            CheckBox checkBox = (CheckBox) inflated.findViewById(checkBoxId);
            checkBox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked, so if a recycled view's previous listener fires,
            // it reads this slot and writes this item's own Checked value.
            checkBox.setTag(position);
            checkBox.setChecked(f.Checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    final int p = (Integer) buttonView.getTag();
                    // The slot from the tag goes through order to reach the item; the change goes
                    // into the shared editor that onDrop commits.
                    items.get(order[p]).setChecked(orderEditor, isChecked);
                }
            });
        } else {
            inflated.findViewById(checkBoxId).setVisibility(View.GONE);
        }
        // With no drag, only back shows. During a drag, the dragged slot shows only middle2, and
        // the hover slot shows back plus a spacer of expandedHeight (middle when hoverFlag is set,
        // else front). Every other slot shows only back.
        if (expandedIndex >= 0) {
            if (position == expandedIndex) {
                middle2.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
                front.setVisibility(View.GONE);
                middle.setVisibility(View.GONE);
            } else if (position == hoverPosition) {
                back.setVisibility(View.VISIBLE);
                middle2.setVisibility(View.GONE);
                if (hoverFlag) {
                    front.setVisibility(View.GONE);
                    middle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedHeight));
                    middle.setVisibility(View.VISIBLE);
                } else {
                    middle.setVisibility(View.GONE);
                    front.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedHeight));
                    front.setVisibility(View.VISIBLE);
                }
            } else {
                back.setVisibility(View.VISIBLE);
                middle2.setVisibility(View.GONE);
                middle.setVisibility(View.GONE);
                front.setVisibility(View.GONE);
            }
        } else {
            back.setVisibility(View.VISIBLE);
            middle2.setVisibility(View.GONE);
            middle.setVisibility(View.GONE);
            front.setVisibility(View.GONE);
        }
        return inflated;
    }

    @Override
    public boolean isEnabled(final int position) {
        return super.isEnabled(order[position]);
    }

    @Override
    public void notifyDataSetChanged() {
        // order is rebuilt before observers are told, so rows redrawn afterwards read the new
        // mapping.
        resetOrder();
        super.notifyDataSetChanged();
    }
}
