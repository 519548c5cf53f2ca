/*
 * List preference that shows each SIM slot background as a full-row preview with its title and a
 * radio button, and stores the chosen index as a string under the preference key. The rows come
 * from MainActivity's title and background arrays, which share indexes. A row click goes from the
 * adapter to SetResult, which saves the index and closes the dialog.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.myApplication;

public class SIMBGPreference extends ListPreference {
    // Context
    Context mContext;
    SharedPreferences prefs;
    String mKey;

    // Constructor
    public SIMBGPreference(Context context) {
        super(context, null);
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Constructor that we are instantiated from the layout XML file.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public SIMBGPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mKey = getKey();
        int index;
        // The stored value must be a numeric string. When nothing is stored, index 0 is marked as
        // selected.
        String indexstring = prefs.getString(mKey, "0");
        index = Integer.parseInt(indexstring);

        // Row clicks are handled by the adapter's own listener, while this preference is also
        // passed as the dialog's click listener.
        ListAdapter listAdapter = new ColorSelectArrayAdapter(mContext, R.layout.colorselectlist, MainActivity.mSIMSlotsBackgroundTitle, index, this);
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Stores the index of the clicked item to the shared preferences
     * file and closes the dialog.
     *
     * @param clicked Which item was clicked to close the dialog.
     */
    public void SetResult(int clicked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mKey, String.valueOf(clicked));
        // commit writes synchronously. The value goes straight into the shared preferences rather
        // than through setValue.
        editor.commit();
        Dialog dialog = getDialog();
        dialog.dismiss();
    }

    /**
     * The list adapter that builds each row in the list of available
     * SIM slot backgrounds.
     */
    public class ColorSelectArrayAdapter
            extends ArrayAdapter<String>
            implements View.OnClickListener {

        int index; // The currently selected index
        SIMBGPreference ts; // The parent dialog preference

        int mTextColor; // The text color of the list items

        /**
         * Creates the adapter with the row layout, the item titles and
         * the index of the currently selected item.
         *
         * @param context   The current context: the dialog.
         * @param textViewResourceId The layout id.
         * @param objects The objects for which list items are created.
         * @param selected The index of the currently selected list item.
         * @param ts The dialog preference itself.
         */
        public ColorSelectArrayAdapter(Context context, int textViewResourceId, String[] objects, int selected, SIMBGPreference ts) {
            super(context, textViewResourceId, objects);
            this.index = selected;
            this.ts = ts;

            // The text colour comes from a fixed colour resource, not from the MainActivity theme
            // colours.
            mTextColor = mContext.getResources().getColor(R.color.theme_green_color_50);
        }

        /**
         * Builds a row of the list. Each row shows one SIM slot
         * background.
         *
         * @param position The position in the list for which to build a
         *                 row.
         * @param convertView The view that we are ultimately returning.
         * @param parent The parent group for the row we are constructing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The context must be an Activity, because its layout inflater builds the rows.
            Activity owner = (Activity) getContext();

            // A new row is inflated on every call, and convertView is not reused.
            View row = owner.getLayoutInflater().inflate(R.layout.colorselectlist,
                    parent, false);
            // The position is kept as the view id so that onClick can pass it to SetResult.
            row.setId(position);
            row.setOnClickListener(this);

            // mSIMSlotsBackground must have an entry for every title position.
            row.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[position]);

            // Bind the item title
            CheckedTextView tb = (CheckedTextView) row.findViewById(R.id.ckbox);
            tb.setCheckMarkDrawable(myApplication.themeDrawables.getRadiobutton_drawable_dialogs());
            tb.setText((String) getItem(position));
            tb.setTextColor(mTextColor);

            // Check the currently selected item
            if (position == index) {
                tb.setChecked(true);
            }

            // A non-clickable checkbox lets touches reach the row's own click listener.
            tb.setClickable(false);
            return row;
        }

        /**
         * When the user clicks on a list item, this method gives its
         * parent dialog the index of the selected item, so that it
         * will dismiss itself and persist the value to the shared
         * preferences file.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            ts.SetResult(v.getId());
        }
    }
}
