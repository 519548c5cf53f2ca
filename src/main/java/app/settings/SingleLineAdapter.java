/*
 * Turns a string array into plain list rows built from the platform layout. Each row gets the text
 * colour and background of the given AppSettings2 and padding scaled by density. The colour choice
 * is fixed in the constructor, and getView applies it to every row.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public class SingleLineAdapter extends ArrayAdapter<String> {

	public boolean useCustomColors;
	public AppSettings2 style;
	public float density;

	public SingleLineAdapter(Context context, String[] defaultPreferenceItems, AppSettings2 style) {
		super(context, android.R.layout.simple_list_item_1, defaultPreferenceItems);

		this.style = style;
		useCustomColors = false;
		if (myApplication.themeId != myApplication.themePreferencesId && style == myApplication.currentTheme) {
			useCustomColors = true;
		}

		// Density is read from the application-wide value and turns the dp padding constants into
		// pixels in getView.
		density = myApplication.density;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(useCustomColors ? style.customTextColor : style.defaultTextColor);
			tv.setBackgroundDrawable(style.getBackgroundDrawable());
			// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2 gives
			// 20.5, then 20. Right padding uses currentMode.
			tv.setPadding((int) (MainActivity.dialogItemPaddingLeft * density + 0.5), (int) (MainActivity.dialogItemPaddingTop * density + 0.5), (int) (MainActivity.currentMode * density + 0.5), (int) (MainActivity.dialogItemPaddingBottom * density + 0.5));
		}
		return v;
	}

}
