/*
 * List adapter for the theme switcher. Each row shows the theme's name and, when the activity has
 * a style for the row's styleId, a preview of that style. The activity's themeMode picks the
 * preview kind: the preferences-screen preview for modes 2 and 4, the standard preview otherwise.
 * navigatorMode picks how the name is shortened.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.lanlaren.acontactnext.SwitchThemeActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.StandardThemePreferencesPreview;
import ru.lanlaren.acontactnext.ui.StandardThemePreview;
import ru.lanlaren.acontactnextdonateedition.R;
import app.model.ThemeItem;
import app.model.ThemeStat;
import ru.lanlaren.acontactnext.StringUtils;

public class ThemeListAdapter2 extends ArrayAdapter<ThemeStat> {
	public final SwitchThemeActivity activity;

	public ThemeListAdapter2(SwitchThemeActivity activity, Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row, so background, label colour and preview are
		// set again here on every call.
		final View v = super.getView(position, convertView, parent);
        final  ThemeStat item = getItem(position);
        v.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
        final TextView tv =  (TextView)v.findViewById(R.id.gotoText);
        String n = item.name;
        // Below navigatorMode 2 the name is cut at its first dot, so "Dark.xml" shows as "Dark";
        // otherwise StringUtils.trimAtChar shortens it.
        tv.setText(activity.navigatorMode < 2 ? n.substring(0, n.indexOf('.')) : StringUtils.trimAtChar(n, 46, 1));
        tv.setTextColor(myApplication.defaultTheme.listItemTextColor);
		final int ti2 = item.styleId;
		// Without a matching style the preview views are left untouched.
		if (activity.themeStyles.containsKey(ti2)) {
			final ThemeItem t = activity.themeStyles.get(ti2);
			switch (activity.themeMode) {
			case 2:
			case 4:
				// Each branch hides the other preview container, so a row shows only one of the
				// two previews.
				v.findViewById(R.id.gotoPreview).setVisibility(ViewGroup.GONE);
				v.findViewById(R.id.gotoPreviewPreferences).setBackgroundColor(t.applicationBackgroundColor);
				StandardThemePreferencesPreview pp = (StandardThemePreferencesPreview)v.findViewById(R.id.itemStandardThemePreviewPreferences);
				pp.bindViews(t, activity.themeMode);
				pp.applyTheme();
				break;
			default:
				// Preview drawables are only built while t.theme is still null.
				if (t.theme == null) t.createPreviewDrawables(activity.themeMode);
				v.findViewById(R.id.gotoPreviewPreferences).setVisibility(ViewGroup.GONE);
				v.findViewById(R.id.gotoPreview).setBackgroundColor(t.applicationBackgroundColor);
				StandardThemePreview p = (StandardThemePreview)v.findViewById(R.id.itemStandardThemePreview);
				p.bindViews(t, activity.themeMode);
				p.applyTheme();
			}
		}
		return v;
	}
}
