/*
 * Shows a preference category header with a picture button and themed title and summary. The
 * button shows a stored background drawable, or gray when the transparent flag is set.
 * setBackground may run before or after the row is bound. It always stores the drawable, and
 * applies it at once only when the button already exists. onBindView looks up the views again and
 * applies whatever was stored.
 */
package app.preference.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class BackgroundCategoryPreference extends PreferenceCategory{

    /**
     * Holds a new Drawable made from the caller's constant state, so state the button sets on it
     * does not reach the caller's instance.
     */
    public Drawable background = null;
    public TextView titleView = null;
    public ImageButton pictureButton = null;
    /**
     * When true the button shows plain gray even though a drawable is stored.
     */
    public boolean transparent = false;

    public BackgroundCategoryPreference(Context c) {
        super(c);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    // as the settings screen's XML declares it (found there by key)
    public BackgroundCategoryPreference(Context c, android.util.AttributeSet attrs) {
        super(c, attrs);
        setLayoutResource(R.layout.preference_layout_simbg_category);
    }

    public void setBackground(Drawable bg, boolean transparentFlag)
    {
        this.transparent = transparentFlag;
        background = bg.getConstantState().newDrawable();
        // The button is null until the first bind; in that case the drawable is only kept, and
        // onBindView applies it later.
        if ((pictureButton != null) && !transparent)
            pictureButton.setBackgroundDrawable(background);
        else if (titleView != null) {
            pictureButton.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // These references are refreshed on every bind, so a later setBackground call targets the
        // views currently shown.
        titleView = (TextView) view.findViewById(android.R.id.title);
        pictureButton = (ImageButton) view.findViewById(R.id.simbackground);
        if ((background != null) && ! transparent)
            pictureButton.setBackgroundDrawable(background);
        else
            pictureButton.setBackgroundColor(Color.GRAY);

        // The default theme's extra icon is drawn over the button's background only when every
        // link of this chain is present; otherwise the button shows just its background.
        if (myApplication.defaultTheme != null) {
            if (myApplication.defaultTheme.simIconDrawables != null) {
                if (myApplication.defaultTheme.simIconDrawables.getExtraIcon() != null) {
                    pictureButton.setImageDrawable(myApplication.defaultTheme.simIconDrawables.getExtraIcon());
                }
            }
        }

        TextView tsummary = (TextView) view.findViewById(android.R.id.summary);
        if (myApplication.currentTheme != null) {
            if (titleView != null) {
                titleView.setTextColor(myApplication.currentTheme.titleTextColor);
                // A null theme background clears the title's background; otherwise the title gets
                // its own copy of it.
                titleView.setBackgroundDrawable((myApplication.currentTheme.categoryTitleBackground == null) ? null : myApplication.currentTheme.categoryTitleBackground.getConstantState().newDrawable());
            }
            if (tsummary != null)
                tsummary.setTextColor(myApplication.currentTheme.summaryTextColor);
        }
    }
}
