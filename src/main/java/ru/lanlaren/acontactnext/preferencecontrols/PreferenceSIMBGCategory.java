/*
 * Preference category header using the SIM background layout, with an image button beside the
 * title that shows a background swatch. setBackgroundDrawable stores the drawable and the disabled
 * flag and applies them if the row is already bound. onBindView applies them again on every bind
 * and shows gray when the row is disabled or when nothing was set.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.lanlaren.acontactnext.R;

public class PreferenceSIMBGCategory extends PreferenceCategory {
    Drawable drawableBackground = null;
    TextView textViewTitle = null;
    ImageButton imageButtonSIMBackground = null;
    boolean isDisabled = false;

    public PreferenceSIMBGCategory(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    public PreferenceSIMBGCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    public void setBackgroundDrawable(Drawable drawable, boolean _isDisabled) {
        isDisabled = _isDisabled;
        // Keeps its own Drawable built from the source's constant state instead of the caller's
        // instance. The source must not be null.
        drawableBackground = drawable.getConstantState().newDrawable();
        if (imageButtonSIMBackground != null && !isDisabled) {
            imageButtonSIMBackground.setBackgroundDrawable(drawableBackground);
        } else if (textViewTitle != null) {
            imageButtonSIMBackground.setBackgroundColor(Color.GRAY);
        }

    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        textViewTitle = (TextView) view.findViewById(android.R.id.title);
        // The layout must contain the simbackground image button, because it is used here without
        // a null check.
        imageButtonSIMBackground = (ImageButton) view.findViewById(R.id.simbackground);
        if (drawableBackground != null && !isDisabled) {
            imageButtonSIMBackground.setBackgroundDrawable((drawableBackground));
        } else {
            imageButtonSIMBackground.setBackgroundColor(Color.GRAY);
        }
    }

}
