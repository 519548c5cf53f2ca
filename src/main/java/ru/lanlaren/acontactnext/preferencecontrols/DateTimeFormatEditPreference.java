/*
 * Edits a date/time format pattern and shows, inside the edit dialog, a live preview of a fixed
 * moment rendered with that pattern. Binding the dialog view captures that moment, the message
 * view and the editor, tints the cursor and attaches a text watcher. Every edit then calls
 * updatePreview, which rebuilds the dialog message from string resources plus the formatted time.
 * showDialog lets the superclass create and bind the dialog view first, so these fields are set
 * before the first preview is built.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class DateTimeFormatEditPreference extends EditTextPreference {
    public static final int DEFAULT_VALUE = 0;

    public EditText editor;

    public Date now;
    public TextView messageView;

    /**
     * The editor text is formatted against the `now` captured at bind time, so the preview does
     * not tick while the user types. If either view is missing, or DateFormat.format throws on the
     * pattern, preview stays null and the message is left unchanged, so the last valid preview
     * stays visible.
     */
    public final void updatePreview() {
        String preview = null;
        if (editor != null && messageView != null)
            try {
                preview = DateFormat.format(editor.getText(), now).toString();
            } catch (Exception e) {}

        if (preview != null) {

            // The formatted time is placed in bold under the preview label, after a link to the
            // format reference. For example, the pattern "dd.MM.yyyy" shows the captured date in
            // that form.
            String s = getContext().getString(R.string.format_description) + ":" +
                        "<br><a href='" + getContext().getString(R.string.datetime_format_url) + "#datetimeformat'>" +
                        getContext().getString(R.string.datetime_format) + "</a>" +
                        "<br><br>" + getContext().getString(R.string.format_preview) + ":<br><b>" + preview + "</b>";
            Spanned text = Html.fromHtml(s);

            // Anchor spans are collected before Linkify runs because Linkify.addLinks removes
            // existing URLSpans from the spannable it changes. The loop below puts the collected
            // anchors back at their original ranges.
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            SpannableString ss = new SpannableString(text);
            Linkify.addLinks(ss, Linkify.ALL);
            for (URLSpan urlSpan : urls) {
                int end = text.getSpanEnd(urlSpan);
                ss.setSpan(urlSpan, text.getSpanStart(urlSpan), end, 0);
            }
            // setDialogMessage stores the text for later dialog creations, while setText updates
            // the view already on screen. LinkMovementMethod makes the links respond to taps.
            setDialogMessage(ss);
            messageView.setText(ss);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        updatePreview();
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The moment to preview is taken once for each dialog binding.
        now = new Date();
        messageView = view.findViewById(android.R.id.message);

        editor = getEditText();

        if (editor != null) {
            final int textColor = myApplication.defaultTheme.accentColor;
            // Tint the text cursor through the hidden TextView/Editor fields
            Field mCursorResField = null;
            Field mEditorField = null;
            Field mCursorDrawableField = null;
            try {
                mCursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorResField.setAccessible(true);

                mEditorField = TextView.class.getDeclaredField("mEditor");
                mEditorField.setAccessible(true);

                mCursorDrawableField = mEditorField.getType().getDeclaredField("mCursorDrawable");
                mCursorDrawableField.setAccessible(true);
            } catch (Exception e) {
                mCursorResField = null;
                mEditorField = null;
                mCursorDrawableField = null;
            }

            // A non-null cursor-drawable field means all three lookups succeeded, since any
            // failure sets them all to null. The cursor resource is loaded, tinted with the theme
            // accent color and stored in both slots of the editor's cursor drawable array. Any
            // exception here leaves the default cursor in place.
            if (mCursorDrawableField != null) {
                try {
                    Context context = editor.getContext();
                    Drawable drawable = context.getDrawable(mCursorResField.getInt(editor));
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    Drawable[] drawables = {drawable, drawable};
                    mCursorDrawableField.set(mEditorField.get(editor), drawables);
                } catch (Exception ignored) {}
            }

            // Each finished text change rebuilds the preview.
            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    updatePreview();
                }
            });
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Title and summary colors come from the app theme only when a theme is set, and missing
        // views are skipped.
        TextView textView = view.findViewById(android.R.id.title);
        TextView summaryText = view.findViewById(android.R.id.summary);
        if (myApplication.defaultTheme != null) {
            if (textView != null) textView.setTextColor(myApplication.defaultTheme.titleColor);
            if (summaryText != null) summaryText.setTextColor(myApplication.defaultTheme.summaryColor);
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary joins the title and the stored pattern, for example "Time: HH:mm".
        return getTitle() + ": " + getText();
    }

    public DateTimeFormatEditPreference(Context context) {
        super(context);
    }

    public DateTimeFormatEditPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DateTimeFormatEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
