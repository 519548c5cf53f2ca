/*
 * Gives a plain preference row the current theme's title and summary colors, keeping the default
 * colors while no theme is loaded.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;

public class AGPreference extends Preference
{
    public AGPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AGPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AGPreference(Context context)
    {
        super(context);
    }

    @Override
    public void onBindView(View view)
    {
        // Coloring runs after the base bind, so it overrides the colors the base class applied.
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);
        if(myApplication.currentTheme != null)
        {
            if(title != null)
                title.setTextColor(myApplication.currentTheme.titleTextColor);
            if(summary != null)
                summary.setTextColor(myApplication.currentTheme.summaryTextColor);
        }
    }
}
