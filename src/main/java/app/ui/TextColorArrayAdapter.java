/*
 * Adapter that paints the closed-state item in a fixed text color and styles drop-down rows from
 * the shared theme. getView recolors on every call, while getDropDownView styles only newly
 * created rows but always resets their text. Items must be non-null, since both methods call
 * toString on them.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;

public class TextColorArrayAdapter extends ArrayAdapter {
	public int textColor;
	public Drawable dropDownBackground = null;

	public TextColorArrayAdapter(Context context, int resource, Object[] objects, int xtextColor, int gravity) {
		super(context, resource, objects);
		this.textColor = xtextColor;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The background is fetched again when none is cached or when the list's current
		// background differs from the cached one.
		if (parent != null && parent instanceof ListView) {
			if (dropDownBackground == null || ((ListView) parent).getBackground() != dropDownBackground) {
				dropDownBackground = myApplication.defaultTheme.getDropDownBackground((ListView) parent);
			}
		}

		// Theme styling is applied only when a row is first created; recycled rows keep the
		// styling they already have.
		if (convertView == null) {
			convertView = super.getView(position, convertView, parent);
			myApplication.defaultTheme.applyDropDownStyle((TextView)convertView);
		}
		// always set text, also on recycled views
		TextView cv = (TextView)convertView;
		cv.setText(getItem(position).toString());
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cv = (TextView) super.getView(position, convertView, parent);
		cv.setTextColor(textColor);				
		cv.setBackgroundColor(Color.TRANSPARENT);
		cv.setText(getItem(position).toString());
		return cv;
	}

}
