/*
 * A preference row that shows its whole summary on as many lines as it needs instead of cutting it
 * off, and takes its title and summary text colours from the app's current theme when one is set.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings2;

import ru.lanlaren.acontactnext.myApplication;

public class UnlimitedSummaryPreference extends Preference
{
	public UnlimitedSummaryPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public UnlimitedSummaryPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		
		TextView title = (TextView)view.findViewById(android.R.id.title);
		TextView summary = (TextView)view.findViewById(android.R.id.summary);
		
		// Removing the line limit and the ellipsis lets long summaries wrap in full.
		summary.setMaxLines(Integer.MAX_VALUE);
		summary.setEllipsize(null);
		AppSettings2 theme = myApplication.currentTheme;
		// With no current theme, the default text colours are left in place.
		if(theme != null)
		{
			if(title != null)
			{
				title.setTextColor(theme.titleTextColor);
			}
			summary.setTextColor(myApplication.currentTheme.summaryTextColor);
		}
	}
}
