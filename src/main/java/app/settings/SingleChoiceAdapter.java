/*
 * Turns a string array into single-choice list rows and restyles each inflated row: text colour
 * and background come from the given AppSettings2, a radio drawable on the right replaces the
 * check mark, and padding is scaled by density. The colour choice is fixed in the constructor, and
 * getView applies it to every row, recycled ones included.
 */
package app.settings;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public class SingleChoiceAdapter extends ArrayAdapter<String> {

	public boolean useCustomColors;
	public AppSettings2 style;
	public float density;

	public SingleChoiceAdapter(Context context, String[] items, AppSettings2 style) {
		super(context, android.R.layout.simple_list_item_single_choice, items);

		this.style = style;

		useCustomColors = false;
		// Custom colours apply only when the theme ids differ and style is the same object as the
		// current theme.
		if (myApplication.themeId != myApplication.themePreferencesId && style == myApplication.currentTheme) {
			useCustomColors = true;
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		density = metrics.density;
		int setting = this.style.setting;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (v instanceof CheckedTextView) {
			CheckedTextView tv = (CheckedTextView) v;
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(useCustomColors ? style.customTextColor : style.defaultTextColor);
			tv.setSingleLine(false);
			tv.setCheckMarkDrawable(null);
			// With custom colours, each row gets its own copy from the default theme's constant
			// state, or null if that theme has none.
			StateListDrawable radioDrawable = useCustomColors
					? ((StateListDrawable) (myApplication.defaultTheme.radioDrawable == null ? null
					: myApplication.defaultTheme.radioDrawable.getConstantState().newDrawable()))
					: myApplication.defaultTheme.getRadioDrawable();
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, radioDrawable, null);
			tv.setBackgroundDrawable(style.getBackgroundDrawable());

			// Multiplying dp by density, adding 0.5 and truncating rounds to the nearest pixel: 16
			// at density 1.5 gives 24.5, then 24.
			tv.setPadding((int) (MainActivity.dialogItemPaddingLeft * density + 0.5), (int) (MainActivity.dialogItemPaddingTop * density + 0.5), (int) (MainActivity.currentMode * density + 0.5), (int) (MainActivity.dialogItemPaddingBottom * density + 0.5));
		}
		return v;
	}

}
