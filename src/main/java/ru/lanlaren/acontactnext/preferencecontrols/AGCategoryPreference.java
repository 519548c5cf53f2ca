/*
 * A preference category header that is given a red background when its view is created. On each
 * bind, the title picks up the current theme's background drawable and summary text colour, if a
 * theme is set. The bind step runs after creation, so the theme's drawable sits on the title on
 * top of the red view background.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;

public class AGCategoryPreference extends PreferenceCategory {
    public AGCategoryPreference(Context context) {
        super(context);
    }

    public AGCategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGCategoryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View onCreateView(ViewGroup parent)
    {
        final View view = super.onCreateView(parent);
        view.setBackgroundColor(0xFFFF0000);
        return view;
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        TextView titleTView = (TextView)view.findViewById(android.R.id.title);
        if (titleTView != null && myApplication.currentTheme!=null) {
            // A fresh drawable is made from the constant state so each title owns its own instance
            // and state changes on one view do not leak to others; a null theme drawable clears
            // the title background.
            titleTView.setBackgroundDrawable(myApplication.currentTheme.backgroundDrawable==null?null:myApplication.currentTheme.backgroundDrawable.getConstantState().newDrawable());
            titleTView.setTextColor(myApplication.currentTheme.summaryTextColor);
        }
    }
}
