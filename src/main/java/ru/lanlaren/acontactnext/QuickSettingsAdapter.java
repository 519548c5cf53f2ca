/*
 * Binds ActionItem rows for the quick-settings list. Each row shows an optional header, an icon, a
 * title, a subtitle, and the item's choices joined as a path. Colours and icons come from the
 * shared default theme. Items without a callback get a check icon that toggles the item's own
 * checked flag. Items with a callback hide it, and SettingsItemClickListener runs the callback
 * instead. The row and the check icon both carry the item as their tag, so click handlers can find
 * it.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ActionItem;

import java.util.List;

import ru.lanlaren.acontactnextdonateedition.R;

public class QuickSettingsAdapter extends ArrayAdapter<ActionItem> {

    public final LayoutInflater inflater;

    public QuickSettingsAdapter(MainActivity.QuickSettingsTask outer, Context context, int resource, List<ActionItem> preferencesList, LayoutInflater inflater) {
        super(context, resource, preferencesList);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionItem innerPref;
        View retval;

        // Recycles convertView when given; a fresh row is inflated only when there is none.
        if (convertView == null) {
            retval = inflater.inflate(R.layout.quick_settings_list_item_layout, null);
        } else {
            retval = convertView;
        }

        innerPref = getItem(position);
        // a header resource of -1 means the item has no header
        if (innerPref.count == -1) {
            retval.findViewById(R.id.tvHeader).setVisibility(View.GONE);
            retval.findViewById(R.id.tvHeaderDivider).setVisibility(View.GONE);
        } else {
            TextView headerLabel = (TextView) retval.findViewById(R.id.tvHeader);
            headerLabel.setVisibility(View.VISIBLE);
            retval.findViewById(R.id.tvHeaderDivider).setVisibility(View.VISIBLE);
            retval.findViewById(R.id.tvHeaderDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
            headerLabel.setTextColor(myApplication.defaultTheme.titleColor);
            // count is passed to setText(int), so it is used as a string resource id for the
            // header text.
            headerLabel.setText(innerPref.count);
        }
        // A null icon hides the image view, so a recycled row never keeps an earlier item's icon.
        if (innerPref.icon != null) {
            retval.findViewById(R.id.ivIcon).setVisibility(View.VISIBLE);
            ((ImageView) retval.findViewById(R.id.ivIcon)).setImageDrawable(innerPref.icon);
        } else {
            retval.findViewById(R.id.ivIcon).setVisibility(View.GONE);
        }
        ((TextView) retval.findViewById(R.id.tvTitle)).setText(innerPref.title);
        ((TextView) retval.findViewById(R.id.tvTitle)).setTextColor(myApplication.defaultTheme.titleColor);
        ((TextView) retval.findViewById(R.id.tvDescription)).setText(innerPref.subtitle);
        ((TextView) retval.findViewById(R.id.tvDescription)).setTextColor(myApplication.defaultTheme.descriptionColor);
        TextView tvSettingsPath = (TextView) retval.findViewById(R.id.tvSettingsPath);
        StringBuilder choicesPath = new StringBuilder();
        boolean wasAppended = false;
        // Joins the choices with " -> ": ["Calls", "Filter"] gives "Calls -> Filter", and an empty
        // list gives empty text.
        for (String choice : innerPref.choices) {
            if (wasAppended) {
                choicesPath.append(" -> ");
            }
            choicesPath.append(choice);
            wasAppended = true;
        }
        tvSettingsPath.setText(choicesPath.toString());
        tvSettingsPath.setTextColor(myApplication.defaultTheme.pathColor);
        ImageView ivAction = ((ImageView) retval.findViewById(R.id.ivAction));
        // The tag is reset on every bind, so a recycled row's listener toggles the item now shown,
        // not an earlier one.
        ivAction.setTag(innerPref);
        ivAction.setImageDrawable((innerPref.checked ? myApplication.defaultTheme.checkedIcon : myApplication.defaultTheme.uncheckedIcon).getDrawable());
        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionItem innerPref = (ActionItem) v.getTag();
                if (innerPref == null) return;
                // The flag lives on the ActionItem, so the toggled state survives the row being
                // recycled and rebound.
                innerPref.checked = !innerPref.checked;
                ImageView img = (ImageView) v;
                img.setImageDrawable((innerPref.checked ? myApplication.defaultTheme.checkedIcon : myApplication.defaultTheme.uncheckedIcon).getDrawable());
            }
        });
        // Callback items hide the check icon and its divider, and a row click runs the callback
        // instead.
        if (innerPref.callback != null) {
            ivAction.setVisibility(View.GONE);
            retval.findViewById(R.id.viewRightButtonDivider).setVisibility(View.GONE);
        } else {
            ivAction.setVisibility(View.VISIBLE);
            retval.findViewById(R.id.viewRightButtonDivider).setVisibility(View.VISIBLE);
        }
        ((ImageView) retval.findViewById(R.id.ivSettings)).setImageDrawable(myApplication.defaultTheme.settingsIcon);
        retval.findViewById(R.id.viewRightButtonDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);

        // SettingsItemClickListener reads this tag to find which item was clicked.
        retval.setTag(innerPref);
        return retval;
    }
}
