/*
 * List adapter for the theme switcher. Each row shows a name, a check mark on the row matching the
 * activity's navigatorMode, and up to two theme previews. The row comes from ArrayAdapter and is
 * then restyled with the default theme. Two ThemeItem entries are looked up in the activity's
 * themeStyles map by the item's themeId and themeIndex. For each one found, themeMode picks the
 * standard preview or, for modes 2 and 4, the preferences-style preview, and the other is hidden.
 */
package app.settings;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.ThemeItem;
import ru.lanlaren.acontactnext.SwitchThemeActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.StandardThemePreferencesPreview;
import ru.lanlaren.acontactnext.ui.StandardThemePreview;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Перечень тем приложения
 */
public class ThemeListAdapter extends ArrayAdapter<ThemeInfo> {

    public final SwitchThemeActivity activity;

    public ThemeListAdapter(SwitchThemeActivity activity, Context context, int resource,
                            int textViewResourceId, List<ThemeInfo> objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and fills the text view passed to the
        // constructor from the item's toString.
        View v = super.getView(position, convertView, parent);

        ThemeInfo item = getItem(position);

        TextView gotoText = (TextView) v.findViewById(R.id.gotoText);
        TextView gotoSpace = (TextView) v.findViewById(R.id.gotoSpace);
        TextView gotoMark = (TextView) v.findViewById(R.id.gotoMark);

        v.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
        gotoText.setText(item.themeName);
        gotoText.setTextColor(myApplication.defaultTheme.itemTextColor);
        gotoSpace.setTextColor(myApplication.defaultTheme.itemTextColor);
        // The list position itself is compared with navigatorMode, so the mark goes on the row
        // whose index equals that mode.
        if (position == activity.navigatorMode) {
            gotoMark.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the numeric HTML entity into the check mark character.
            gotoMark.setText(Html.fromHtml("&#x2713"));
            gotoMark.setTextColor(myApplication.defaultTheme.itemTextColor);

        } else {
            // Needed because convertView may be a recycled row that still shows a mark from
            // another position.
            gotoMark.setVisibility(View.GONE);
        }

        // first theme of the row

        if (activity.themeStyles.containsKey(item.themeId)) {
            ThemeItem themeItem = activity.themeStyles.get(item.themeId);
            if (activity.themeMode != 2 &&
                activity.themeMode != 4) {
                // Drawables are created only while themeItem.theme is null.
                if (themeItem.theme == null) {
                    themeItem.createPreviewDrawables(activity.themeMode);
                }
                // Hides the preferences-style container, paints the standard one with the theme's
                // background color, then binds the preview and applies the theme.
                v.findViewById(R.id.gotoPreviewPreferences).setVisibility(View.GONE);
                View gotoPreview = v.findViewById(R.id.gotoPreview);
                gotoPreview.setBackgroundColor(themeItem.applicationBackgroundColor);
                StandardThemePreview preview = (StandardThemePreview) v.findViewById(R.id.itemStandardThemePreview);
                preview.bindViews(themeItem, activity.themeMode);
                preview.applyTheme();
            } else {
                v.findViewById(R.id.gotoPreview).setVisibility(View.GONE);
                View gotoPreviewPreferences = v.findViewById(R.id.gotoPreviewPreferences);
                gotoPreviewPreferences.setBackgroundColor(themeItem.applicationBackgroundColor);
                StandardThemePreferencesPreview preview = (StandardThemePreferencesPreview) v.findViewById(R.id.itemStandardThemePreviewPreferences);
                preview.bindViews(themeItem, activity.themeMode);
                preview.applyTheme();
            }
        }

        // second theme of the row

        if (activity.themeStyles.containsKey(item.themeIndex)) {
            ThemeItem themeItem = activity.themeStyles.get(item.themeIndex);
            if (activity.themeMode != 2 &&
                activity.themeMode != 4) {
                if (themeItem.theme == null) {
                    themeItem.createPreviewDrawables(activity.themeMode);
                }
                v.findViewById(R.id.gotoPreviewPreferences2).setVisibility(View.GONE);
                View gotoPreview = v.findViewById(R.id.gotoPreview2);
                gotoPreview.setBackgroundColor(themeItem.applicationBackgroundColor);
                StandardThemePreview preview = (StandardThemePreview) v.findViewById(R.id.itemStandardThemePreview2);
                preview.bindViews(themeItem, activity.themeMode);
                preview.applyTheme();
            } else {
                v.findViewById(R.id.gotoPreview2).setVisibility(View.GONE);
                View gotoPreviewPreferences = v.findViewById(R.id.gotoPreviewPreferences2);
                gotoPreviewPreferences.setBackgroundColor(themeItem.applicationBackgroundColor);
                StandardThemePreferencesPreview preview =
                        (StandardThemePreferencesPreview) v.findViewById(R.id.itemStandardThemePreviewPreferences2);
                preview.bindViews(themeItem, activity.themeMode);
                preview.applyTheme();
            }
        }

        return v;
    }
}
