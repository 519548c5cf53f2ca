/*
 * Lists every entry of MainActivity.themeColors as a preview row showing the theme's ten shades. A
 * tap stores that theme's id through myApplication.setThemeId and then restarts the app process.
 * The restart schedules MainActivity with AlarmManager and then kills the current process.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SwitchThemeActivity extends ListActivity {

	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity itself is styled with the currently selected theme id.
		setTheme(myApplication.mThemeId);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayAdapter<ThemeColors> adapter = new ArrayAdapter<ThemeColors>(this,
				R.layout.theme_select_preview_item, MainActivity.themeColors) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View row;
				// Rows are recycled: convertView is reused when given, and every view colored
				// below is set again on each call, so no color from a previous item survives.
				if (convertView == null) {
					row = mInflater.inflate(
							R.layout.theme_select_preview_item, null);
				} else {
					row = convertView;
				}

				ThemeColors d = getItem(position);
				row.findViewById(R.id.tspi_ThemeFrameTop).setBackgroundColor(
						d.mColor50);
				row.findViewById(R.id.tspi_ThemeFrameBottom)
						.setBackgroundColor(d.mColor900);

				// The outer frame color is chosen from the title. ".Light" gets shade 700, ".Dark"
				// or "Black" gets 900, and anything else gets 500. ".Light" is tested first, so a
				// title containing both ".Light" and "Black" uses 700.
				if (d.mTitle.contains(".Light")) {
					row.findViewById(R.id.tspi_ThemeFrame).setBackgroundColor(
							d.mColor700);
				}
				else if (d.mTitle.contains(".Dark")) 
				{
					row.findViewById(R.id.tspi_ThemeFrame).setBackgroundColor(
							d.mColor900);
				}
				else if (d.mTitle.contains("Black")) 
				{
					row.findViewById(R.id.tspi_ThemeFrame).setBackgroundColor(
							d.mColor900);
				}
				else {
					row.findViewById(R.id.tspi_ThemeFrame).setBackgroundColor(
							d.mColor500);
				}

				TextView tv;
				
				tv = (TextView) row.findViewById(R.id.tspi_ThemeName);
				tv.setText(d.mTitle);
				tv.setTextColor(d.mColor50);

				row.findViewById(R.id.tspi_ThemeFrameInside)
						.setBackgroundColor(d.mColor900);

				// Shades 50 to 400 are labeled in the darkest shade 900, and shades 500 to 900 in
				// the lightest shade 50.
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor50);
				tv.setTextColor(d.mColor900);
				tv.setBackgroundColor(d.mColor50);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor100);
				tv.setTextColor(d.mColor900);
				tv.setBackgroundColor(d.mColor100);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor200);
				tv.setTextColor(d.mColor900);
				tv.setBackgroundColor(d.mColor200);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor300);
				tv.setTextColor(d.mColor900);
				tv.setBackgroundColor(d.mColor300);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor400);
				tv.setTextColor(d.mColor900);
				tv.setBackgroundColor(d.mColor400);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor500);
				tv.setTextColor(d.mColor50);
				tv.setBackgroundColor(d.mColor500);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor600);
				tv.setTextColor(d.mColor50);
				tv.setBackgroundColor(d.mColor600);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor700);
				tv.setTextColor(d.mColor50);
				tv.setBackgroundColor(d.mColor700);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor800);
				tv.setTextColor(d.mColor50);
				tv.setBackgroundColor(d.mColor800);
				tv = (TextView) row.findViewById(R.id.tspi_ThemeColor900);
				tv.setTextColor(d.mColor50);
				tv.setBackgroundColor(d.mColor900);

				return row;
			}
		};

		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);

				ThemeColors d = (ThemeColors) getListView().getAdapter()
						.getItem(position);
				myApplication.setThemeId(d.mId);

				// программа будет перезапущена в модифицированной теме
				program_restart();

			}
		});

	}

	/**
	 * Order matters: the alarm must be registered before the kill, since nothing in this process
	 * runs afterward. The 100 ms RTC alarm then starts MainActivity in a new process; RTC uses
	 * wall-clock time and does not wake the device.
	 */
	public void program_restart() {
        MainActivity.bNeedActivityRestart=false;
		AlarmManager alm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
		PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
		finish();
		// Killing the process discards all static state, so the next launch begins from scratch.
		Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The action-bar Up arrow, enabled in onCreate, just closes this screen without changing
		// the theme.
		if (android.R.id.home == item.getItemId()) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
