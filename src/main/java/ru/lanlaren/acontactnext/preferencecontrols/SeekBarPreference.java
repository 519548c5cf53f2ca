/*
 * Lets the user pick an integer between minValue and maxValue in a dialog with a seek bar and
 * minus and plus buttons, and stores it as a persisted int. The seek bar works in offsets from
 * minValue. onProgressChanged maps them back into value, and the buttons also change value by
 * moving the bar. The choice is persisted only when the dialog closes with a positive result. The
 * summary resource serves as a format string filled with the persisted value.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import app.ui.RepeatClickListener;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    public final int minValue;
    public final int defaultValue;
    public int maxValue;
    /**
     * Working value while the dialog is open. After a cancel it can hold an unconfirmed choice
     * until the next dialog creation reloads it from storage.
     */
    public int value;

    public SeekBar seekBar;
    public TextView currentValueView;

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        // The cast depends on the superclass having built an AlertDialog.
        myApplication.defaultTheme.styleDialog((AlertDialog) getDialog(), true);
    }

    /**
     * A new maximum reaches the seek bar only when the dialog view is next created.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The value is set, persisted when persistence is allowed, and the row is refreshed at once,
     * with no range check.
     */
    public void setValue(int value) {
        this.value = value;
        if (shouldPersist())
            persistInt(this.value);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence superSummary = super.getSummary();
        String summary = superSummary == null ? "" : superSummary.toString();
        int value = defaultValue;
        try {
            value = getPersistedInt(value);
        }
        catch (Exception ignored) {}
        // The summary is a format pattern. For example, "Every %d min" with a persisted 30 gives
        // "Every 30 min", and defaultValue is used when nothing is stored.
        return String.format(summary, value);
    }

    public SeekBarPreference(Context context, final int default_value, final int minValue, final int maxValue) {
        super(context, null);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = default_value;
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // minValue and maxValue are read from the app namespace, with fallbacks 0 and 100.
        // defaultValue is read from the android namespace, with fallback 50.
        this.minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "minValue", 0);
        this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "maxValue", 100);
        this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);

        if (myApplication.defaultTheme != null) {
            if (textView != null) textView.setTextColor(myApplication.defaultTheme.titleColor);
            if (summary != null) summary.setTextColor(myApplication.defaultTheme.summaryColor);
        }
    }

    @Override
    public View onCreateDialogView() {
        // Each dialog starts from the persisted value, or from defaultValue if nothing is stored.
        value = defaultValue;
        try {
            value = getPersistedInt(value);
        }
        catch (Exception ignored) {}

        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = factory.inflate(R.layout.seekbarpreference, null);

        ((TextView)layout.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
        ((TextView)layout.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));

        seekBar = layout.findViewById(R.id.seek_bar);
        // The bar runs from 0 to maxValue - minValue. For example, a range of 10 to 60 gives a bar
        // of 0 to 50, and value 35 becomes progress 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        currentValueView = layout.findViewById(R.id.current_value);
        currentValueView.setText(Integer.toString(value));
        currentValueView.setTextColor(myApplication.defaultTheme.accentColor);
        ((TextView)layout.findViewById(R.id.min_value)).setTextColor(myApplication.defaultTheme.accentColor);
        ((TextView)layout.findViewById(R.id.max_value)).setTextColor(myApplication.defaultTheme.accentColor);

        Button button = (Button) layout.findViewById(R.id.button_minus);
        myApplication.defaultTheme.styleButton(button);
        // Minus decrements only while value is above minValue. Setting the progress then fires
        // onProgressChanged, which recomputes the same value and updates the label.
        button.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value > minValue) {
                    value--;
                    seekBar.setProgress(value - minValue);
                }
            }
        })
        );

        button = (Button) layout.findViewById(R.id.button_plus);
        myApplication.defaultTheme.styleButton(button);
        button.setOnTouchListener(new RepeatClickListener(400, 100,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus increments only while value is below maxValue and updates the bar and label
                // the same way as minus.
                if (value < maxValue) {
                    value++;
                    seekBar.setProgress(value - minValue);
                }
            }
            })
        );
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A cancelled dialog persists nothing.
        if (!positiveResult)
            return;

        if (shouldPersist())
            persistInt(value);

        notifyChanged();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // If the attribute is missing, the fallback is the current value field.
        return a.getInteger(index, value);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Progress is an offset, so progress 25 with minValue 10 gives 35, and the label is
        // updated in the same step.
        this.value = minValue + value;
        currentValueView.setText(Integer.toString(this.value));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored int is read with the current value as fallback. Otherwise the
        // declared default is used, which must be an Integer. In both cases the result is
        // persisted at once.
        value = (restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
        persistInt(value);
    }
}
