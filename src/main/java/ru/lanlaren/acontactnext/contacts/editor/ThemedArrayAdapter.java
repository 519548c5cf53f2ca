/*
 * Array adapter for photo menu items. Each row shows the item's label through toString, and
 * TextView rows are painted with the app theme's list-item background and text color.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.lanlaren.acontactnext.myApplication;

public class ThemedArrayAdapter extends ArrayAdapter<PhotoMenuBuilder.PhotoMenuItem> {

    public ThemedArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        // The theme is reapplied on every call so recycled rows keep it; rows that are not
        // TextViews are returned unthemed.
        if (view instanceof TextView) {

            TextView textView = (TextView) view;

            //background
            view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());

            //text color
            textView.setTextColor(myApplication.defaultTheme.listItemTextColor);
        }

        return view;
    }
}
