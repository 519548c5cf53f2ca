package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ThemeItem;
import app.ui.ButtonSettings;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * A small picture of the settings screen in a theme: a header, a setting title and its summary,
 * drawn in the theme's colours.
 */
public class StandardThemePreferencesPreview extends ButtonSettings {

    public LinearLayout previewLayout;
    public TextView headerText;
    public TextView titleText;
    public TextView summaryText;

    public StandardThemePreferencesPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflate2(Context context) {
        super.inflate2(context);
        LayoutInflater.from(context).inflate(R.layout.standard_theme_preferences_preview, this, true);
    }

    public void bindViews(ThemeItem themeData, int mode) {
        this.themeItem = themeData;
        this.mode = mode;
        if (!bound) return;
        bound = false;
        previewLayout = findViewById(R.id.standardThemePreferencesPreviewLayout);
        headerText = findViewById(R.id.preferencesPreviewHeader);
        titleText = findViewById(R.id.preferencesPreviewTitle);
        summaryText = findViewById(R.id.preferencesPreviewSummary);
    }

    public void applyTheme() {
        if (themeItem == null || previewLayout == null) return;
        previewLayout.setBackgroundColor(themeItem.applicationBackgroundColor);
        headerText.setBackgroundColor(themeItem.darkButtonsBackgroundColor);
        headerText.setTextColor(themeItem.darkButtonsForegroundColor);
        headerText.setText(themeItem.displayName != null ? themeItem.displayName : themeItem.styleName);
        titleText.setTextColor(themeItem.listViewItemLine1Color);
        summaryText.setTextColor(themeItem.listViewItemLine2Color);
    }
}
