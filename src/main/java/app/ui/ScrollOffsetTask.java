/*
 * Smoothly scrolls an OrderedListView by the gap between a target offset and its current vertical
 * scroll, read when the task runs rather than when it is created.
 */
package app.ui;

import ru.lanlaren.acontactnext.ui.OrderedListView;

public class ScrollOffsetTask implements Runnable {
    public final OrderedListView listView;
    public final int offset;

    public ScrollOffsetTask(OrderedListView listView, int offset) {
        this.listView = listView;
        this.offset = offset;
    }

    @Override
    public void run() {

        final int initialScroll = listView.getScrollY();
        listView.smoothScrollByOffset(offset - initialScroll);

    }
}
