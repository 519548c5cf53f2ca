/*
 * Styles the rows of a dialog list that has no choice marker. ArrayAdapter inflates the stock
 * one-line row from the given strings, and getView then recolors the row, gives it the themed item
 * background and pads it.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class AlertDialogNoneChoiseAdapter extends ArrayAdapter<String>
{
	public AlertDialogNoneChoiseAdapter(Context context_p, String[] groups)
    {
        super(context_p, android.R.layout.simple_list_item_1, groups);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Let ArrayAdapter construct the View, if it can.
    	
    	View v = super.getView(position, convertView, parent);
        
        if (v instanceof TextView)
        {
        	TextView tv = (TextView) v;
            // Unlike the choice adapters, this row fills the list's width instead of using a width
            // measured from the screen.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextColor(MainActivity.clr_theme_color_dialog_text);
            tv.setBackgroundDrawable(myApplication.themeDrawables.getBackground_dialogs_items());
            
            // Adding 0.5 before the cast rounds to the nearest pixel. For example, 5 dp at density
            // 1.5 is 7.5, which becomes 8; plain truncation would give 7.
            int left = (int) (MainActivity.dialogs_listitem_padding_left * MainActivity.metricsDensity + 0.5);
            int top = (int) (MainActivity.dialogs_listitem_padding_top * MainActivity.metricsDensity + 0.5);
            int right = (int) (MainActivity.dialogs_listitem_padding_right * MainActivity.metricsDensity + 0.5);
            int bottom = (int) (MainActivity.dialogs_listitem_padding_bottom * MainActivity.metricsDensity + 0.5);
            
            tv.setPadding(left, top, right, bottom);
        }
        
        return v;
    }
    
}
