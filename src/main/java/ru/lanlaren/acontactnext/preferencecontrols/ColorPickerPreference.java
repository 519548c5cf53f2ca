/*
 * Stores an ARGB colour as a persisted int, shows it as a square icon and a hex summary, and edits
 * it in a dialog built around a LobsterPicker with shade, opacity, hue, saturation and brightness
 * sliders. selectedColor is the working value shared by the dialog, the picker's colour listener,
 * the step buttons and the hex editor. It is reloaded from storage each time the dialog view is
 * built, and it is written back only when the dialog closes with a positive result. showDialog
 * pins the activity's orientation before the dialog opens, and onDialogClosed restores the app's
 * orientation mode afterwards. refreshIcon redraws the icon from the persisted value and records
 * the enabled state, so getSummary can notice when that state changes.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import util.TextJoiner;

import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.sliders.LobsterBrightnessSlider;
import com.larswerkman.lobsterpicker.sliders.LobsterHueSlider;
import com.larswerkman.lobsterpicker.sliders.LobsterOpacitySlider;
import com.larswerkman.lobsterpicker.sliders.LobsterSaturationSlider;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

import com.larswerkman.lobsterpicker.OnColorListener;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

import app.preference.ui.HexColorFilter;
import app.preference.ui.ColorHexApplyListener;

import app.ui.RepeatClickListener;

public final class ColorPickerPreference extends DialogPreference {

    /**
     * Fallback colour used when nothing is persisted. It comes from the android:defaultValue
     * attribute when the preference is built from XML, and from the fixed constant otherwise.
     */
    public final int defaultColor;
    public LobsterPicker picker;
    public LobsterShadeSlider shadeSlider;
    public LobsterOpacitySlider opacitySlider;
    public LobsterHueSlider hueSlider;
    public LobsterSaturationSlider saturationSlider;
    public LobsterBrightnessSlider brightnessSlider;
    public TextView colorText;
    public TextView historyText;
    /**
     * Working colour of the open dialog. The picker listener and the step buttons overwrite it,
     * and only onDialogClosed persists it, on a positive result.
     */
    public int selectedColor;
    /**
     * Reassigned from getContext() in showDialog. showDialog and onDialogClosed cast it to
     * Activity, and the hex editor builds its views with it.
     */
    public Context context;
    /**
     * Enabled state at the last refreshIcon call. getSummary compares against it to decide whether
     * the icon must be rebuilt.
     */
    public boolean lastEnabled;

    public ColorPickerPreference(Context context) {
        super(context, null);
        this.context = context;
        defaultColor = 0x00000032;
        // selectedColor is still 0 here, so the icon shows the persisted colour, or 0 when none is
        // stored.
        refreshIcon();
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Initialize instance variables.
        defaultColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue",
                0x00000032);
        refreshIcon();
    }

    /**
     * Clears the current icon and recycles its bitmap when it is a BitmapDrawable, then installs a
     * ColorDrawable. Exceptions from both setIcon calls are swallowed, so a failed icon update
     * doesn't stop the preference from binding.
     */
    public final void refreshIcon() {
        // Replace the color icon; disabled preferences get a gray icon
        Drawable icon = getIcon();
        if (icon != null) {
            try {
                setIcon(null);
                if ((icon instanceof BitmapDrawable)) {
                    BitmapDrawable bd = (BitmapDrawable) icon;
                    Bitmap b = bd.getBitmap();
                    bd.setCallback(null);
                    if (b != null) {
                        b.recycle();
                    }
                }
            } catch (Exception e) {
            }
        }
        // selectedColor is only the fallback when nothing is stored, so the icon reflects the
        // saved value rather than a colour still being edited in the dialog.
        final int color = getPersistedInt(selectedColor);
        Drawable d;
        // Saved for getSummary, which calls back here when isEnabled() no longer matches it.
        lastEnabled = isEnabled();
        if (lastEnabled)
            d = new ColorDrawable(color);
        else
            d = new ColorDrawable(myApplication.currentTheme.disabledColor); // Gray icon for disabled color preference
        try {
            setIcon(d);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        // Set icon view size:
        android.view.ViewGroup.LayoutParams lp = icon.getLayoutParams();
        final float scale = myApplication.density;
        // 48 dp is converted to pixels with rounding. At density 2.0, 2.0 * 48 + 0.5 = 96.5, which
        // truncates to 96 px; at 1.5 the result is 72.5, so 72 px.
        lp.height = lp.width = (int) (scale * 48.0F + 0.5); // Set standard icon size for preferences - 48 dp x 48 dp
        icon.setLayoutParams(lp);
        TextView t = (TextView) view.findViewById(android.R.id.title);
        TextView s = (TextView) view.findViewById(android.R.id.summary);
        // Text colours are themed only when a theme is loaded; otherwise the default colours stay.
        if (myApplication.currentTheme != null) {
            if (t != null) {
                t.setTextColor(myApplication.currentTheme.titleColor);
            }
            if (s != null) {
                s.setTextColor(myApplication.currentTheme.summaryColor);
            }
        }
	}

    /**
     * When restore is true, the persisted int is read with defaultColor as the fallback; otherwise
     * defaultValue is the Integer produced by onGetDefaultValue. The value is persisted and the
     * icon rebuilt only when it differs from selectedColor, so a repeat call with the same value
     * does nothing.
     */
    @Override
    public void onSetInitialValue(boolean restore, Object defaultValue) {
        int value;
        if (restore)
            value = getPersistedInt(defaultColor);
        else
            value = (Integer) defaultValue;
        if (value != selectedColor) {
            selectedColor = value;
            persistInt(value);
            refreshIcon();
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Runs on both OK and Cancel, before the early return. It releases the orientation pinned
        // in showDialog by reapplying the app's configured orientation mode.
        ContactUtils.setActivityOrientation((Activity) context, myApplication.screenOrientationMode);
        if (!positiveResult)
            return;
        // Writes only when the preference is persistent and has a key.
        if (shouldPersist())
            persistInt(selectedColor);
        refreshIcon();
        // notifyChanged rebinds the row, so getSummary re-reads the stored colour for the hex
        // text.
        notifyChanged();
    }

    /**
     * Maps the current rotation to the matching ActivityInfo orientation constant and locks the
     * activity to it while the dialog is open. Any failure, such as context not being an Activity,
     * is swallowed, and the dialog is still shown.
     */
    @Override
    public void showDialog(Bundle state) {
        // lock the activity to its current orientation while the dialog is shown
        try {
            Activity activity = (Activity) context;
            // Holds the Surface rotation, 0 to 3, until the switch below replaces it with an
            // ActivityInfo constant.
            int orientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // device whose natural orientation is portrait
            if (((orientation == 0 || orientation == 2) && (screenHeight > screenWidth)) ||
                    ((orientation == 1 || orientation == 3) && (screenWidth > screenHeight))) {
                // Example: rotation 1 (90 degrees) on a 1920x1080 screen is wide, so it takes this
                // branch and becomes landscape.
                switch (orientation) {
                    case Surface.ROTATION_0: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
                    case Surface.ROTATION_90: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    break;
                    case Surface.ROTATION_180: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                    break;
                    case Surface.ROTATION_270: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                    break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            } else {
                // device whose natural orientation is landscape
                switch (orientation) {
                    // Here the mapping is shifted by one step. For example, rotation 90 on a
                    // device that now shows a tall screen becomes portrait, and 270 becomes
                    // reverse portrait.
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
        }
        // super.showDialog builds the dialog view through onCreateDialogView, so picker exists
        // only after this call.
        super.showDialog(state);
        context = getContext();
        // Seeds the picker with the stored colour that onCreateDialogView just loaded into
        // selectedColor.
        picker.setColor(selectedColor);
        myApplication.currentTheme.styleDialog((AlertDialog) getDialog(), true);
    }

    @Override
    public View onCreateDialogView() {
        // The stored colour is reloaded each time the view is built, so a choice abandoned with
        // Cancel doesn't carry over into the next opening.
        selectedColor = getPersistedInt(defaultColor);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.preference_layout_colorpicker, null);

        picker = (LobsterPicker) view.findViewById(R.id.lobsterpicker);

        shadeSlider = (LobsterShadeSlider) view.findViewById(R.id.shadeslider);

        opacitySlider = (LobsterOpacitySlider) view.findViewById(R.id.opacityslider);

        hueSlider = (LobsterHueSlider) view.findViewById(R.id.hueslider);

        saturationSlider = (LobsterSaturationSlider) view.findViewById(R.id.saturationslider);

        brightnessSlider = (LobsterBrightnessSlider) view.findViewById(R.id.brightnesslider);
        // theme color for the pointer shadows
        hueSlider.setPointerShadowColor(myApplication.currentTheme.accentColor);
        saturationSlider.setPointerShadowColor(myApplication.currentTheme.accentColor);
        brightnessSlider.setPointerShadowColor(myApplication.currentTheme.accentColor);
        // change sliders background color depending on the selected theme:
        hueSlider.setSliderBackgroundColor(myApplication.currentTheme.sliderBackgroundColor);
        saturationSlider.setSliderBackgroundColor(myApplication.currentTheme.sliderBackgroundColor);
        brightnessSlider.setSliderBackgroundColor(myApplication.currentTheme.sliderBackgroundColor);
        colorText = (TextView) view.findViewById(R.id.lobsterColorText);
        historyText = (TextView) view.findViewById(R.id.lobsterHistoryText);
        colorText.setTextColor(myApplication.currentTheme.accentColor); // Theme color
        historyText.setTextColor(myApplication.currentTheme.accentColor); // Theme color
        TextView htext = (TextView) view.findViewById(R.id.lobsterHTitle);
        htext.setTextColor(myApplication.currentTheme.accentColor); //Theme color
        htext = (TextView) view.findViewById(R.id.lobsterSTitle);
        htext.setTextColor(myApplication.currentTheme.accentColor); //Theme color
        htext = (TextView) view.findViewById(R.id.lobsterVTitle);
        htext.setTextColor(myApplication.currentTheme.accentColor); //Theme color
        htext = (TextView) view.findViewById(R.id.lobsterATitle);
        htext.setTextColor(myApplication.currentTheme.accentColor); //Theme color
        htext = (TextView) view.findViewById(R.id.lobsterColorTextLabel);
        myApplication.currentTheme.styleLabel(false, htext);
        htext = (TextView) view.findViewById(R.id.lobsterHistoryTextLabel);
        myApplication.currentTheme.styleLabel(false, htext);
        View vdivider = view.findViewById(R.id.lobsterDivider);
        vdivider.setBackgroundColor(myApplication.currentTheme.dividerColor);
        // Each slider becomes a decorator of the picker; the step buttons below act on these same
        // slider instances.
        picker.addDecorator(shadeSlider);
        picker.addDecorator(opacitySlider);
        picker.addDecorator(hueSlider);
        picker.addDecorator(saturationSlider);
        picker.addDecorator(brightnessSlider);

        picker.setColorHistoryEnabled(true);
        // The history records the colour the dialog opened with.
        picker.setHistory(selectedColor);

        // Add intelligent clicking functionality for a,h,s,v buttons:
        Button bminusA = (Button) view.findViewById(R.id.button_minusA);
        myApplication.currentTheme.styleButton(bminusA); //Theme color
        // Opacity steps by 1 within 0..255; the check stops the minus button at 0.
        bminusA.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (opacitySlider.getOpacity() > 0) {
                    // the library's setOpacity hands the colour on the chain itself
                    opacitySlider.setOpacity(opacitySlider.getOpacity() - 1);
                    opacitySlider.invalidate();
                }
            }
        }));
        Button bminusH = (Button) view.findViewById(R.id.button_minusH);
        myApplication.currentTheme.styleButton(bminusH); //Theme color
        bminusH.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hue is stepped on the slider's v field, pushed back through setHsvComponentValue
                // and then r.setColor with the slider and its t, and redrawn. The check keeps v at
                // 0 or above.
                if (hueSlider.v > 0) {
                    hueSlider.v--;
                    hueSlider.setHsvComponentValue(hueSlider.v);
                    hueSlider.r.setColor(hueSlider, hueSlider.t);
                    hueSlider.invalidate();
                }
            }
        }));
        Button bminusS = (Button) view.findViewById(R.id.button_minusS);
        myApplication.currentTheme.styleButton(bminusS); //Theme color
        bminusS.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same steps as the hue button, with a lower bound of 0.
                if (saturationSlider.v > 0) {
                    saturationSlider.v--;
                    saturationSlider.setHsvComponentValue(saturationSlider.v);
                    saturationSlider.r.setColor(saturationSlider, saturationSlider.t);
                    saturationSlider.invalidate();
                }
            }
        }));
        Button bminusV = (Button) view.findViewById(R.id.button_minusV);
        myApplication.currentTheme.styleButton(bminusV); //Theme color
        bminusV.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same steps as the hue button, with a lower bound of 0.
                if (brightnessSlider.v > 0) {
                    brightnessSlider.v--;
                    brightnessSlider.setHsvComponentValue(brightnessSlider.v);
                    brightnessSlider.r.setColor(brightnessSlider, brightnessSlider.t);
                    brightnessSlider.invalidate();
                }
            }
        }));
        // Plus buttons
        Button bplusA = (Button) view.findViewById(R.id.button_plusA);
        myApplication.currentTheme.styleButton(bplusA); //Theme color
        bplusA.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops at 255, the top of the opacity range.
                if (opacitySlider.getOpacity() < 255) {
                    // the library's setOpacity hands the colour on the chain itself
                    opacitySlider.setOpacity(opacitySlider.getOpacity() + 1);
                    opacitySlider.invalidate();
                }
            }
        }));
        Button bplusH = (Button) view.findViewById(R.id.button_plusH);
        myApplication.currentTheme.styleButton(bplusH); //Theme color
        bplusH.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hue's upper bound is 359, unlike the 255 used for saturation and brightness. For
                // example, with v at 359, further presses are ignored.
                if (hueSlider.v < 359) {
                    hueSlider.v++;
                    hueSlider.setHsvComponentValue(hueSlider.v);
                    hueSlider.r.setColor(hueSlider, hueSlider.t);
                    hueSlider.invalidate();
                }
            }
        }));
        Button bplusS = (Button) view.findViewById(R.id.button_plusS);
        myApplication.currentTheme.styleButton(bplusS); //Theme color
        bplusS.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saturation's v stops at 255.
                if (saturationSlider.v < 255) {
                    saturationSlider.v++;
                    saturationSlider.setHsvComponentValue(saturationSlider.v);
                    saturationSlider.r.setColor(saturationSlider, saturationSlider.t);
                    saturationSlider.invalidate();
                }
            }
        }));
        Button bplusV = (Button) view.findViewById(R.id.button_plusV);
        myApplication.currentTheme.styleButton(bplusV); //Theme color
        bplusV.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Brightness's v stops at 255.
                if (brightnessSlider.v < 255) {
                    brightnessSlider.v++;
                    brightnessSlider.setHsvComponentValue(brightnessSlider.v);
                    brightnessSlider.r.setColor(brightnessSlider, brightnessSlider.t);
                    brightnessSlider.invalidate();
                }
            }
        }));


        // The edit button and a tap on the hex label both open the same hex editor for this
        // preference.
        Button editButton = (Button) view.findViewById(R.id.lobsterColorTextEdit);
        myApplication.currentTheme.styleButton(editButton); //Theme color
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHexEditor(ColorPickerPreference.this);
            }
        });

        // Color hex editor
        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHexEditor(ColorPickerPreference.this);
            }
        });
        // Eight upper-case hex digits in AARRGGBB order; for example, 0xFF336699 formats as
        // #FF336699. historyText keeps this starting value, while colorText follows the picker.
        final String colorValueHEX = String.format("#%08X", (selectedColor & 0xFFFFFFFF));
        colorText.setText(colorValueHEX);
        historyText.setText(colorValueHEX);
        // Keeps selectedColor and the hex label in step with the picker. onDialogClosed later
        // persists whatever value this listener last stored.
        OnColorListener colorListener = new OnColorListener() {
            @Override
            public void onColorChanged(int newColor) {
                selectedColor = newColor;
                final String colorValueHEX = String.format("#%08X", (newColor & 0xFFFFFFFF));
                colorText.setText(colorValueHEX);
            }

            @Override
            public void onColorSelected(int oldColor) {
                selectedColor = oldColor;
                final String colorValueHEX = String.format("#%08X", (oldColor & 0xFFFFFFFF));
                colorText.setText(colorValueHEX);
            }
        };
        // register the listener with the picker
        picker.addOnColorListener(colorListener);
        return view;
    }

    /**
     * Reads the XML default as an integer. If the attribute can't be read that way, defaultColor
     * is returned instead, and onSetInitialValue receives whichever value results.
     */
    @Override
    public Object onGetDefaultValue(final TypedArray a, final int index) {
        try {
            return a.getInteger(index, defaultColor);
        } catch (Exception e) {
            return new Integer(defaultColor);
        }
    }

    /**
     * Appends the stored colour's hex value to the XML summary. The appended part, from the end of
     * the parent summary to the end of the text, is bold when enabled and struck through when
     * disabled. For example, summary Background with colour 0xFF000000 gives Background #FF000000.
     */
    @Override
    public CharSequence getSummary() {
        // Display selected color value as summary => colorValueHEX
        final CharSequence superSummary = super.getSummary();
        final String parentSummary = superSummary == null ? "" : superSummary.toString();
        final String colorValueHEX = String.format("#%08X", (getPersistedInt(defaultColor) & 0xFFFFFFFF));

        String summary = TextJoiner.join(parentSummary, " ", colorValueHEX);
        final SpannableString span = new SpannableString(summary);
        span.setSpan(isEnabled() ? new StyleSpan(Typeface.BOLD) : new StrikethroughSpan(), parentSummary.length(), span.length(), 0);
        // refresh the icon when the enabled state has changed
        if (lastEnabled != isEnabled()) {
            // Preference.onBindView reads getSummary on each bind, so this is where a setEnabled
            // change reaches the icon.
            refreshIcon();
        }
        return span;
    }

    /**
     * Static helper used by the edit button and the hex label. It edits the colour in a separate
     * AlertDialog on top of the picker dialog.
     */
    public static void showHexEditor(final ColorPickerPreference preference) {
        final EditText editText = new EditText(preference.context);
        // Capital letters, the visible-password variation and no suggestions keep the typed digits
        // exactly as entered.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // HexColorFilter receives the preference itself; the length filter caps input at 8
        // characters, one per AARRGGBB hex digit.
        editText.setFilters(new InputFilter[]{new HexColorFilter(preference),
                new InputFilter.LengthFilter(8)});
        editText.setTextColor(myApplication.currentTheme.accentColor);
        // Prefilled without the leading #; for example, 0x80FF0000 shows as 80FF0000.
        editText.setText(String.format("%08X", (preference.selectedColor & 0xFFFFFFFF)));
        // OK hands the text to ColorHexApplyListener together with the preference. Cancel only
        // closes the editor and leaves selectedColor unchanged.
        AlertDialog dlg = new AlertDialog.Builder(preference.context)
                .setTitle(preference.context.getResources().getString(R.string.color_title) + " (AARRGGBB hex)")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new ColorHexApplyListener(preference, editText))
                .setNegativeButton(android.R.string.cancel, null).show();
        myApplication.currentTheme.styleDialog(dlg, true);
    }

}
