package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;

/**
 * A list preference in the app's theme colours whose summary shows the chosen entry.
 */
public class AGCPreferenceList extends ListPreference
{
	public AGCPreferenceList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AGCPreferenceList(Context context)
	{
		super(context);
	}

	@Override
	public void setValue(String value)
	{
		super.setValue(value);
		setSummary(TextUtils.isEmpty(value) ? "" : getEntry());
	}

	@Override
	public void onBindView(View view)
	{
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
