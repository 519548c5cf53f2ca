/*
 * Themes each row of a plain, choice-free dialog list built from the platform's simple one-line
 * item layout. It applies the same text colour, menu background and density-scaled padding as the
 * choice adapters, without any check mark.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public class AlertDialogNoneChoiseAdapter extends ArrayAdapter<String> {

    public AlertDialogNoneChoiseAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows come back through convertView, so every style below is set again on each
        // call.
        View view = super.getView(position, convertView, parent);
        // A row that is not a TextView is returned as is, which keeps the cast safe from
        // exceptions.
        if (!(view instanceof TextView)) {
            return view;
        }

        TextView textView = (TextView)view;
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
        textView.setBackgroundDrawable(myApplication.themeDrawables.getMenusBackground());

        // The int cast truncates; e.g. padding 8 at density 1.5 gives exactly 12 pixels, while 5
        // gives 7.
        textView.setPadding(
                (int)(MainActivity.dialogs_listitem_padding_left *MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_top*MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_right*MainActivity.metricsDensity),
                (int)(MainActivity.dialogs_listitem_padding_bottom*MainActivity.metricsDensity));

        return view;
    }
}
