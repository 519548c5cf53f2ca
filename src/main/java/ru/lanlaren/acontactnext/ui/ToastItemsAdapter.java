/*
 * A list adapter that also receives order-change events and reports an item count.
 */
package ru.lanlaren.acontactnext.ui;

import android.widget.ListAdapter;

public interface ToastItemsAdapter extends ListAdapter, OrderedListView.OrderChangeListener {
    public abstract int getItemCount();
}
