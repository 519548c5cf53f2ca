package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A vibration pattern typed as milliseconds separated by commas (e.g. "500" or "200,100,200");
 * its summary shows the pattern.
 */
public class VibratePatternPreference extends EditTextPreference {

    public VibratePatternPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public VibratePatternPreference(Context context) {
        super(context);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(text);
    }
}
