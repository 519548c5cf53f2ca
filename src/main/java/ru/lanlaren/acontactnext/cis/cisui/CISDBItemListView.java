/*
 * Builds one CISDBItemView row per cached JSON record, newest request_time first, showing number,
 * names, company and time and hiding each field the record lacks. The sorted list is kept as
 * jsonObjects and returned by getJsonObjectList, so its owner can remove entries and export what
 * remains.
 */
package ru.lanlaren.acontactnext.cis.cisui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.callfilter.web.CommonUtils2;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

public class CISDBItemListView extends LinearLayout {

    /**
     * Set in onFinishInflate; setItems needs it, so rows can be built only after this view is
     * inflated.
     */
    public LayoutInflater inflater;
    public List<JSONObject> jsonObjects;

    public CISDBItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<JSONObject> items, ItemListener itemListener) {
        removeAllViews();
        // Sorts the caller's list in place by request_time descending; e.g. times 500 and 900 give
        // 900 first, since compare(500, 900) returns 1.
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                long requesttime1 = CommonUtils2.optLong(lhs, "request_time");
                long requesttime2 = CommonUtils2.optLong(rhs, "request_time");
                return (requesttime1 > requesttime2) ? -1 : ((requesttime1 == requesttime2) ? 0 : 1);
            }
        });
        // Stores the same list object, not a copy, so later removals by the owner change what
        // getJsonObjectList returns.
        this.jsonObjects = items;
        if (items != null && items.size() > 0) {
            for (JSONObject item : items) {
                // Each record gets a freshly inflated row, with the record and listener attached
                // for its click handlers.
                CISDBItemView view = (CISDBItemView)inflater.inflate(R.layout.cisdbitem_view, null, false);
                view.jsonObject = item;
                view.listener = itemListener;
                // A null or absent key hides the matching field rather than showing empty text.
                if (!item.isNull("number")) {
                    view.numberView.setText(CommonUtils2.optString(item, "number"));
                } else {
                    view.numberView.setVisibility(GONE);
                }
                // The indicator shows only when t_rating is exactly user_review_rating.
                if ("user_review_rating".equals(CommonUtils2.optString(item, "t_rating"))) {
                    view.indicatorView.setVisibility(VISIBLE);
                } else {
                    view.indicatorView.setVisibility(GONE);
                }

                if (!item.isNull("di_displayname")) {
                    view.displayNameView.setText(CommonUtils2.optString(item, "di_displayname"));
                } else {
                    view.displayNameView.setVisibility(GONE);
                }
                if (!item.isNull("di_nickname")) {
                    view.nicknameView.setText(CommonUtils2.optString(item, "di_nickname"));
                } else {
                    view.nicknameView.setVisibility(GONE);
                }
                if (!item.isNull("di_company")) {
                    view.companyView.setText(CommonUtils2.optString(item, "di_company"));
                } else {
                    view.companyView.setVisibility(GONE);
                }
                if (!item.isNull("request_time")) {
                    // Time uses the default DateFormat; records flagged needrerequest get a " -
                    // Waiting rerequest" suffix.
                    view.timeView.setText(DateFormat.getInstance().format(CommonUtils2.optLong(item, "request_time")) + (CommonUtils2.optBoolean(item, "needrerequest", false) ? " - Waiting rerequest" : ""));
                } else {
                    view.timeView.setVisibility(GONE);
                }
                addView(view);
            }
        }
    }

    public List<JSONObject> getJsonObjectList() {
        return jsonObjects;
    }

    /**
     * Declares no methods; rows cast it to CISDBActivity.CISDBActivityItemListener to delete.
     */
    public interface ItemListener {
    }
}
