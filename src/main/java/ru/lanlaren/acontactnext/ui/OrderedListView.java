package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** A list whose rows are dragged to a new place by their handle view; the adapter stores the new order. */
public class OrderedListView extends ListView {

    public interface OrderChangeListener {
        void onHover(OrderedListView list, int position, boolean over);

        void onDrop(OrderedListView list, View itemView, int oldPosition, int newPosition, boolean alignedTop, long id);

        void onDragStart(OrderedListView list, View itemView, int position, int x, int y, boolean alignedTop, long id);
    }

    public ToastItemsAdapter dragAdapter;
    public boolean dragging;
    public int dragPosition = -1;
    public int targetPosition = -1;
    public boolean aboveTarget;
    public View dragView;
    public long dragStartTime;

    public OrderedListView(Context context) {
        super(context);
    }

    public OrderedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(ToastItemsAdapter adapter) {
        dragAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragAdapter != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION && position < dragAdapter.getCount()) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(dragAdapter.getItemCount());
                if (handle != null) {
                    Rect r = new Rect();
                    handle.getHitRect(r);
                    offsetToRow(handle, row, r);
                    if (r.contains(x, y - row.getTop())) {
                        dragging = true;
                        dragPosition = targetPosition = position;
                        dragView = row;
                        dragStartTime = ev.getEventTime();
                        aboveTarget = true;
                        dragAdapter.onDragStart(this, row, position, getFirstVisiblePosition(), row.getHeight(), aboveTarget,
                                dragAdapter.getItemId(position));
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private static void offsetToRow(View v, View row, Rect r) {
        View p = (View) v.getParent();
        while (p != null && p != row) {
            r.offset(p.getLeft(), p.getTop());
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), y);
                if (position != INVALID_POSITION) {
                    View row = getChildAt(position - getFirstVisiblePosition());
                    // the adapter takes the flag as "drop below the target row" (its lower half)
                    boolean below = y >= row.getTop() + row.getHeight() / 2;
                    if (position != targetPosition || below != aboveTarget) {
                        targetPosition = position;
                        aboveTarget = below;
                        dragAdapter.onHover(this, position, below);
                        invalidateViews();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragAdapter.onDrop(this, dragView, dragPosition,
                        ev.getAction() == MotionEvent.ACTION_UP ? targetPosition : -1, aboveTarget, dragStartTime);
                if (dragAdapter instanceof BaseAdapter) ((BaseAdapter) dragAdapter).notifyDataSetChanged();
                dragView = null;
                return true;
        }
        return true;
    }
}
