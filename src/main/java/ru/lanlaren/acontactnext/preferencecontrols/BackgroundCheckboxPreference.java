/*
 * Checkbox preference whose row uses the SIM background category layout, with an image button next
 * to the title that shows a background swatch. setBackgroundDrawable can be called before or after
 * the row is bound: it stores the drawable and the disabled flag and applies them at once if the
 * button is known. onBindView applies them again on every bind. The button is gray when the row is
 * disabled or when no drawable was set.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.lanlaren.acontactnext.R;

public class BackgroundCheckboxPreference extends CheckBoxPreference {
    Drawable drawableBackground = null;
    TextView textViewTitle = null;
    ImageButton imageButtonSIMBackground = null;
    boolean isDisabled = false;

    public BackgroundCheckboxPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    public BackgroundCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    public void setBackgroundDrawable(Drawable drawable, boolean _isDisabled) {
        isDisabled = _isDisabled;
        // Builds a separate Drawable instance from the source's constant state instead of keeping
        // the caller's instance. The source must not be null.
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

        // Both views are looked up again on each bind because the row view can change between
        // binds. The layout must contain the simbackground button, since it is used without a null
        // check.
        textViewTitle = (TextView) view.findViewById(android.R.id.title);
        imageButtonSIMBackground = (ImageButton) view.findViewById(R.id.simbackground);
        if (drawableBackground != null && !isDisabled) {
            imageButtonSIMBackground.setBackgroundDrawable((drawableBackground));
        } else {
            imageButtonSIMBackground.setBackgroundColor(Color.GRAY);
        }
    }

}
