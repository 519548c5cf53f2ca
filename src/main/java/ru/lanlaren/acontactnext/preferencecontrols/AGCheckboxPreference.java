/*
 * A checkbox preference whose bound row takes its checkbox drawable from the default theme and its
 * title and summary colours from the current theme. Each theme and each view is null-checked on
 * its own, so either styling step can apply without the other.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;

public class AGCheckboxPreference extends CheckBoxPreference {
    public AGCheckboxPreference(Context context) {
        super(context);
    }

    public AGCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        CheckBox checkBoxView = (CheckBox)view.findViewById(android.R.id.checkbox);
        TextView titleTView = (TextView)view.findViewById(android.R.id.title);
        TextView summaryTView = (TextView)view.findViewById(android.R.id.summary);
        // The button drawable comes from defaultTheme while the text colours below come from
        // currentTheme, so the two themes are checked separately.
        if (myApplication.defaultTheme!=null && checkBoxView!=null) checkBoxView.setButtonDrawable(myApplication.defaultTheme.getCheckboxDrawable());
        if (myApplication.currentTheme!=null) {
            if (titleTView!=null) titleTView.setTextColor(myApplication.currentTheme.titleTextColor);
            if (summaryTView!=null) summaryTView.setTextColor(myApplication.currentTheme.summaryTextColor);
        }
    }
}
