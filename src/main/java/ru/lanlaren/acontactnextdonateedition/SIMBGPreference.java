/*
 * List preference whose dialog shows one row per SIM-slot background, titled from
 * MainActivity.mSIMSlotsBackgroundTitle. It stores the chosen row index as a string under the
 * preference key. onPrepareDialogBuilder reads the stored index to check the matching row. A row
 * click goes through the adapter back to SetResult, which saves the index and closes the dialog.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.app.AlertDialog;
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
import ru.lanlaren.acontactnext.myApplication;

public class SIMBGPreference extends ListPreference {
    SharedPreferences prefs; 
    String mKey;
    Context mContext;

    public SIMBGPreference(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        mContext = cxt;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mKey = getKey();
        // An unset key reads as "0", which checks the first row.
        int index = Integer.parseInt(prefs.getString(mKey,"0"));

        ListAdapter myadapter = new ColorSelectArrayAdapter(mContext, R.layout.colorselectlist, MainActivity.mSIMSlotsBackgroundTitle, index, this);
        builder.setAdapter(myadapter, this);
        super.onPrepareDialogBuilder(builder); 
    }

    public void SetResult(int index) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(mKey, String.valueOf(index));
        // commit writes synchronously before the dialog is dismissed.
        edit.commit();
        getDialog().dismiss();
    }

	public class ColorSelectArrayAdapter extends ArrayAdapter<String> implements View.OnClickListener {
        int index;
        SIMBGPreference ts;
        int mTextColor;

        public ColorSelectArrayAdapter(Context context, int textViewResourceId, String[] objects, int it, SIMBGPreference ts) {
            super(context, textViewResourceId, objects);
            index = it;
            this.ts = ts;
            mTextColor = mContext.getResources().getColor(R.color.theme_green_color_50);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position and convertView is ignored, so no check
            // state carries over between rows. The id is set to the position so onClick can report
            // it. The context must be an Activity for this cast.
            View myView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.colorselectlist, parent, false);
            myView.setId(position);
            myView.setOnClickListener(this);
			// Backgrounds are indexed by the same position as the titles, so mSIMSlotsBackground
			// needs at least as many entries as the title array.
			myView.setBackgroundDrawable(MainActivity.mSIMSlotsBackground[position]);
            CheckedTextView ctv = (CheckedTextView) myView.findViewById(R.id.ckbox);
			ctv.setCheckMarkDrawable(myApplication.themeDrawables.getRadiobutton_drawable());
            ctv.setText((String) getItem(position));
			ctv.setTextColor(mTextColor);
            if (position == index) 
                ctv.setChecked(true);
            // The checkbox is made non-clickable so taps reach the row's listener.
            ctv.setClickable(false);
            return myView;
        }

        @Override
        public void onClick(View v) {
            ts.SetResult(v.getId());
        }
    }	
}
