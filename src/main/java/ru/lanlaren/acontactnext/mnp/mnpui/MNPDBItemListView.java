/*
 * Builds one row per cached MNP record from inflated item views, newest request first. setItems
 * owns the display: it clears the old rows, sorts the given list in place, and keeps that same
 * list as items for the activity's export and delete code. It then fills each row's text fields
 * from the record's JSON keys.
 */
package ru.lanlaren.acontactnext.mnp.mnpui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.callfilter.web.CommonUtils2;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

public class MNPDBItemListView extends LinearLayout {
    /**
     * Implemented by the activity; rows call it once the user confirms a delete.
     */
    public interface ItemActionListener {
        void onDeleteItem(MNPDBItemView view);
    }

    /**
     * The list last passed to setItems, held by reference rather than copied.
     */
    public List<JSONObject> items;
    public LayoutInflater inflater;

    public MNPDBItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<JSONObject> getJsonObjectList() {
        return items;
    }

    public void setItems(final List<JSONObject> items, final ItemActionListener listener) {
        removeAllViews();
        // Sorts descending by request_time: records with times 5 and 9 end up as 9 then 5, and
        // equal times compare as 0.
        Collections.sort(items, new Comparator<JSONObject>() {
            public int compare(final JSONObject o1, final JSONObject o2) {
                long l1 = CommonUtils2.optLong(o1, "request_time");
                long l2 = CommonUtils2.optLong(o2, "request_time");
                return (l1 > l2) ? -1 : (l1 == l2) ? 0 : 1;
            }
        });
        this.items = items;
        if (items != null && items.size() > 0) {
            for (JSONObject item : items) {
                // inflater is only assigned in onFinishInflate, so setItems needs this view to
                // have finished inflating first.
                MNPDBItemView view = (MNPDBItemView) inflater.inflate(R.layout.mnpdbitem_view, null, false);
                // The row keeps the very object from items, which lets the activity remove it from
                // the list on delete.
                view.jsonObject = item;
                view.listener = listener;
                if (!item.isNull("number")) {
                    view.numberView.setText(CommonUtils2.optString(item, "number"));
                } else {
                    view.numberView.setVisibility(View.GONE);
                }
                if (!item.isNull("region")) {
                    view.regionView.setText(CommonUtils2.optString(item, "region"));
                } else {
                    view.regionView.setVisibility(View.GONE);
                }
                // With moved2operator "B" and operator "A" the row shows "B (A)" and the indicator
                // appears; if operator is empty or also "B", it shows just "B"; with
                // moved2operator empty it shows operator, or hides the field when both are empty.
                boolean moved = false;
                String moved2Operator = CommonUtils2.optString(item, "moved2operator");
                String operator = CommonUtils2.optString(item, "operator");
                if (TextUtils.isEmpty(moved2Operator)) {
                    if (TextUtils.isEmpty(operator)) {
                        view.operatorView.setVisibility(View.GONE);
                    } else {
                        view.operatorView.setText(operator);
                    }
                } else {
                    if (TextUtils.isEmpty(operator) || moved2Operator.equals(operator)) {
                        view.operatorView.setText(moved2Operator);
                    } else {
                        moved = true;
                        view.operatorView.setText(moved2Operator + " (" + operator + ")");
                    }
                }
                if (moved) {
                    view.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    view.indicatorView.setVisibility(View.GONE);
                }
                // The stored value is passed to DateFormat as milliseconds and shown in its
                // default short date and time style.
                if (!item.isNull("request_time")) {
                    view.timeView.setText(DateFormat.getInstance().format(CommonUtils2.optLong(item, "request_time")));
                } else {
                    view.timeView.setVisibility(View.GONE);
                }
                addView(view);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
