/*
 * Adapter for multiple-choice dialog lists that restyles each row from an AppSettings2 style. Each
 * row gets a text color, a checkbox drawable on the right in place of the platform check mark, the
 * style's background, and padding scaled by density. Whether custom colors and a fresh checkbox
 * copy are used is decided once, in the constructor.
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

public class MultiChoiceAdapter extends ArrayAdapter<String> {

	public boolean useCustomColors;
	public AppSettings2 style;
	public float density;

	public MultiChoiceAdapter(Context context, String[] items, AppSettings2 style) {
		super(context, android.R.layout.simple_list_item_multiple_choice, items);

		this.style = style;
		useCustomColors = false;
		// Custom colors apply only when the active theme id differs from the preferences theme id
		// and this style is the very object held as the current theme; the check compares
		// references.
		if (myApplication.themeId != myApplication.themePreferencesId && style == myApplication.currentTheme) {
			useCustomColors = true;
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// density turns the dp paddings from MainActivity into pixels in getView.
		density = metrics.density;

		int setting = this.style.setting;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The platform multiple-choice layout gives a CheckedTextView. Any other view is returned
		// unchanged.
		if (v instanceof CheckedTextView) {
			CheckedTextView tv = (CheckedTextView) v;
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(useCustomColors ? style.customTextColor : style.defaultTextColor);
			tv.setSingleLine(false);
			// The standard check mark is removed, and the checkbox is added below as a right
			// compound drawable, so the row shows one indicator, not two.
			tv.setCheckMarkDrawable(null);
			// With custom colors, a new copy is built from the constant state so each row has its
			// own drawable state. A null checkboxDrawable gives no drawable at all.
			StateListDrawable checkBoxDrawable = useCustomColors
					? ((StateListDrawable) (myApplication.defaultTheme.checkboxDrawable == null ? null
					: myApplication.defaultTheme.checkboxDrawable.getConstantState().newDrawable()))
					: myApplication.defaultTheme.getCheckboxDrawable();
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, checkBoxDrawable, null);
			tv.setBackgroundDrawable(style.getBackgroundDrawable());

			// The casts truncate, so 5 dp at density 1.5 gives 7 pixels, from 7.5. The right
			// padding comes from MainActivity.currentMode.
			tv.setPadding((int) (MainActivity.dialogItemPaddingLeft * density), (int) (MainActivity.dialogItemPaddingTop * density), (int) (MainActivity.currentMode * density), (int) (MainActivity.dialogItemPaddingBottom * density));
		}
		return v;
	}

}
