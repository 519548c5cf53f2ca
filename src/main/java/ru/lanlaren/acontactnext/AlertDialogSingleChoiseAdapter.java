/*
 * Builds the rows of a single-choice dialog list from a string array. ArrayAdapter inflates the
 * stock single-choice row, and getView then restyles it: a fixed width measured in the
 * constructor, the dialog text color, wrapped text, a themed radio button on the right, a themed
 * background and rounded padding.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

@SuppressWarnings("deprecation")
public class AlertDialogSingleChoiseAdapter extends ArrayAdapter<String>
{
    int mSrcWidth = 0;
    int mSrcHeight = 0;
    float mScrDensity = 0;

    int mItemWidth = 0;
    
    public AlertDialogSingleChoiseAdapter(Context context_p, String[] groups)
    {
        super(context_p, android.R.layout.simple_list_item_single_choice, groups);
        
        DisplayMetrics metrics = context_p.getResources().getDisplayMetrics();
        
        mSrcWidth = metrics.widthPixels;
        mSrcHeight = metrics.heightPixels;
        mScrDensity = metrics.density;
        
        // The row width is the screen width minus twice the sum of the corner radius, 10 dp and 20
        // dp, each rounded to pixels. For example, at density 2 with a radius of 8 that is 1080 -
        // 2 * (16 + 20 + 40) = 928 on a 1080-pixel screen.
        mItemWidth = mSrcWidth - (((int)(MainActivity.dialogs_corners_radius * mScrDensity + 0.5)+(int)(10 * mScrDensity + 0.5)+(int)(20 * mScrDensity + 0.5))*2);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Let ArrayAdapter construct the View, if it can.
    	
    	View v = super.getView(position, convertView, parent);
        
        // Views that aren't a CheckedTextView pass through unchanged.
        if (v instanceof CheckedTextView)
        {
            CheckedTextView tv = (CheckedTextView) v;
            tv.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextColor(MainActivity.clr_theme_color_dialog_text);
            tv.setSingleLine(false);
            
            // The stock radio mark is removed and the theme's radio drawable is placed as the
            // right compound drawable, so only one marker shows.
            tv.setCheckMarkDrawable(null);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.themeDrawables.getRadiobutton_drawable_dialogs(), null);
            
            tv.setBackgroundDrawable(myApplication.themeDrawables.getBackground_dialogs_items());
            
            // The padding is dp times density plus 0.5, so it rounds to the nearest pixel; for
            // example, 5 dp at density 1.5 gives 8.
            int left = (int) (MainActivity.dialogs_listitem_padding_left * MainActivity.metricsDensity + 0.5);
            int top = (int) (MainActivity.dialogs_listitem_padding_top * MainActivity.metricsDensity + 0.5);
            int right = (int) (MainActivity.dialogs_listitem_padding_right * MainActivity.metricsDensity + 0.5);
            int bottom = (int) (MainActivity.dialogs_listitem_padding_bottom * MainActivity.metricsDensity + 0.5);
            
            tv.setPadding(left, top, right, bottom);
        }
        
        return v;
    }
    
}
