/*
 * Themes each row of a single-choice dialog list built from the platform's single-choice item
 * layout. When a row is a CheckedTextView, it sets the theme text colour, the radio-button check
 * mark, the menu background and density-scaled padding from static theme fields.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public class AlertDialogSingleChoiseAdapter extends ArrayAdapter<String> {

    public AlertDialogSingleChoiseAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Styling runs on every call because the parent adapter may hand back a recycled
        // convertView.
        View view = super.getView(position, convertView, parent);
        // Rows that are not CheckedTextView skip styling, so the cast below never throws.
        if (!(view instanceof CheckedTextView)) {
            return view;
        }

        CheckedTextView textView = (CheckedTextView)view;
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));


        textView.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
        // The radio drawable marks this list as single choice, where the multi-choice adapter uses
        // the checkbox drawable instead.
        textView.setCheckMarkDrawable(myApplication.themeDrawables.getRadiobutton_drawable());

        textView.setBackgroundDrawable(myApplication.themeDrawables.getMenusBackground());

        // Values are scaled by screen density and truncated; e.g. 10 at density 2.0 becomes 20
        // pixels.
        textView.setPadding(
                (int)(MainActivity.dialogs_listitem_padding_left *MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_top*MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_right*MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_bottom*MainActivity.metricsDensity));

        return view;
    }
}
