/*
 * A dialog preference that stores a time of day as a long of epoch milliseconds and shows it with
 * the device's time format. The constructor creates the calendar that holds the value.
 * onSetInitialValue loads it from storage or from the XML default, using parseTime for "H:MM"
 * strings. The dialog's TimePicker is created and then filled from the calendar. On Apply,
 * onDialogClosed writes the picked hour and minute back, refreshes the summary and persists the
 * value once the change listener accepts it.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class TimePreference extends DialogPreference
{
	/**
	 * Takes each date's milliseconds since UTC midnight and subtracts them, so the result can be
	 * negative. For example, 10:00 UTC minus 09:30 UTC gives 1,800,000.
	 */
	static public int timeOfDayDifference(Date date1, Date date2)
	{
		return (int)(date1.getTime() % (1000 * 60 * 60 * 24)) - (int)(date2.getTime() % (1000 * 60 * 60 * 24));
	}
	
	/**
	 * Empty or null input gives 0. Text with a colon after its first character is read as hours
	 * and minutes. Any other text must be a plain millisecond count, otherwise Long.parseLong
	 * throws NumberFormatException.
	 */
	static public long parseTime(String data)
	{
		if(TextUtils.isEmpty(data)) return 0;
		
		if(data.indexOf(':') > 0)
		{
			long hours = Long.parseLong(data.substring(0, data.indexOf(':')));
			long minutes = Long.parseLong(data.substring(data.indexOf(':') + 1));
			// Subtracting the local raw offset makes the clock time read back in the default zone
			// match the text. For "07:30" in a zone at UTC+3 this gives 27,000,000 - 10,800,000 =
			// 16,200,000, which is 04:30 UTC, or 07:30 local.
			return ((hours * 60) + minutes) * 60L * 1000L
					+ TimeZone.getTimeZone("GMT").getRawOffset()
					- TimeZone.getDefault().getRawOffset();
		}
		else
		{
			return Long.parseLong(data);
		}
	}
	
	/**
	 * Stays null until onCreateDialogView runs, so it is only usable while a dialog exists.
	 */
	public TimePicker picker = null;
	public Calendar calendar;
	
	@Override
	public void showDialog(Bundle state)
	{
		super.showDialog(state);
		// Runs after super.showDialog because getDialog() returns null before the dialog is built.
		myApplication.currentTheme.applyDialogTheme((AlertDialog)getDialog(), true);
	}
	
	public TimePreference(Context context)
	{
		this(context, null);
	}
	
	public TimePreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}
	
	public TimePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		setPositiveButtonText(R.string.apply);
		setNegativeButtonText(R.string.cancel);
		
		calendar = new GregorianCalendar();
	}
	
	
	@Override
	public CharSequence getSummary()
	{
		if(calendar == null) return null;
		return DateFormat.getTimeFormat(getContext())
				.format(new Date(calendar.getTimeInMillis()));
	}
	
	@Override
	public void onBindDialogView(View v)
	{
		super.onBindDialogView(v);
		// DialogPreference calls onCreateDialogView before this method, so picker is already set.
		picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	@Override
	public View onCreateDialogView()
	{
		picker = new TimePicker(getContext());
		// The picker follows the device's 12/24-hour setting, as getSummary does.
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return (picker);
	}
	
	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if(positiveResult)
		{
			// Only the hour and minute change, and the date, seconds and milliseconds keep their
			// earlier values. The summary is refreshed even when the listener later rejects the
			// value.
			calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
			calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
			setSummary(getSummary());
			if(callChangeListener(calendar.getTimeInMillis()))
			{
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			}
		}
	}
	
	@Override
	public Object onGetDefaultValue(TypedArray a, int index)
	{
		// Keeps the XML default as a string, for example "07:30", which onSetInitialValue passes
		// to parseTime.
		return (a.getString(index));
	}
	
	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		if(restoreValue)
		{
			if(defaultValue == null)
			{
				// With no default, the stored long is read, and the current time is used when
				// nothing is stored.
				calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			}
			else
			{
				// With a default, the stored value is read as a string and parsed, and the default
				// string is used when nothing is stored.
				calendar.setTimeInMillis(parseTime(getPersistedString((String)defaultValue)));
			}
		}
		else
		{
			if(defaultValue == null)
			{
				calendar.setTimeInMillis(System.currentTimeMillis());
			}
			else
			{
				calendar.setTimeInMillis(parseTime((String)defaultValue));
			}
		}
		
		setSummary(getSummary());
	}
}
