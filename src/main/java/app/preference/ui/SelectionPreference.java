package app.preference.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A list preference chosen from a dialog; its summary shows the chosen entry.
 */
public class SelectionPreference extends ListPreference {

    public SelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionPreference(Context context) {
        super(context);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(TextUtils.isEmpty(value) ? "" : getEntry());
    }
}
