/*
 * Edits a custom display-name format in a text preference whose dialog shows a live preview built
 * from sample name parts. When the dialog view is bound, the editor's cursor is tinted with the
 * theme accent colour through reflection, and a TextWatcher is attached that calls updatePreview
 * after every edit. showDialog calls updatePreview once more, so the preview is filled before the
 * first keystroke. updatePreview splits the format on '%', replaces segments starting with g, m,
 * f, s or p with sample parts, and writes an HTML message with a help link and the preview into
 * the dialog's message view.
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
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

// Class to support format preview dialog

public class CustomDisplayNameEditPreference extends EditTextPreference {
    public static final int defaultIndex = 0;
    /**
     * The dialog's message view, which updatePreview overwrites; it stays null until
     * onBindDialogView runs.
     */
    public TextView previewView;
    public EditText editor;

    public CustomDisplayNameEditPreference(Context context) {
        super(context);
    }

    public CustomDisplayNameEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDisplayNameEditPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        previewView = (TextView) view.findViewById(android.R.id.message);
        editor = getEditText();
        if (editor != null) {
            int color = myApplication.currentTheme.accentColor;
            // change cursor color in text editor
            boolean noColor = false;
            // Cursor tinting reaches private TextView and Editor fields by name. If any lookup
            // fails, noColor skips the tinting and the default cursor stays.
            Field mCursorDrawableRes = null, mEditor = null, mCursorDrawable = null;
            try {
                mCursorDrawableRes = TextView.class.getDeclaredField(
                        "mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);

                mEditor = TextView.class.getDeclaredField("mEditor");
                mEditor.setAccessible(true);

                mCursorDrawable = mEditor.getType().getDeclaredField(
                        "mCursorDrawable");
                mCursorDrawable.setAccessible(true);
            } catch (Exception e) {
                noColor = true;
            }
            if (!noColor) {
                try {
                    Drawable drawable = editor.getContext().getDrawable(mCursorDrawableRes
                            .getInt(editor));
                    drawable.setColorFilter(color,
                            PorterDuff.Mode.SRC_IN);
                    // Both cursor drawable slots get the tinted drawable. Any failure here is
                    // ignored, so the dialog still opens.
                    mCursorDrawable.set(mEditor.get(editor), new Drawable[]{drawable, drawable});
                } catch (Exception ignored) {
                }

            }

            // Only afterTextChanged does work, so the preview is rebuilt once per edit.
            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomDisplayNameEditPreference.this.updatePreview();
                }
            });

        }
    }

    /**
     * Each segment after a '%' adds a sample part chosen by its first letter, and the rest of that
     * segment becomes the separator placed before the next part. Trace for "%g %f": split gives
     * "", "g " and "f". The empty segment is skipped, leaving parts John and Doe with separators "
     * " and "", so the loop appends John, then " " and Doe, producing John Doe.
     */
    public final void updatePreview() {
        String preview = null;
        String gn, mn, ln, sn, p;
        gn = "John";
        mn = "J.";
        ln = "Doe";
        sn = "Jr.";
        p = "Mr.";

        if (editor != null && previewView != null) {
            String value = editor.getText().toString();
            if (value.contains("%")) {

                String[] strings = value.trim().split("%");
                ArrayList<String> strList = new ArrayList<String>();
                // index 0 is a placeholder, name parts start at index 1
                strList.add("");

                ArrayList<String> delimitersList = new ArrayList<String>();

                for (String s : strings) {

                    int len;
                    len = s.length();
                    // Empty segments come from a leading '%' or from "%%", and they are skipped.
                    if (len == 0)
                        continue;

                    char c = s.charAt(0);
                    // Every segment, including the text before the first '%', is matched on its
                    // first letter. A segment starting with any other letter adds nothing, and its
                    // text is dropped.
                    switch (c) {

                        case 'g':
                            strList.add(gn);
                            delimitersList.add(s.substring(1));
                            break;

                        case 'm':
                            strList.add(mn);
                            delimitersList.add(s.substring(1));
                            break;

                        case 'f':
                            strList.add(ln);
                            delimitersList.add(s.substring(1));
                            break;

                        case 's':
                            strList.add(sn);
                            delimitersList.add(s.substring(1));
                            break;

                        case 'p':
                            strList.add(p);
                            delimitersList.add(s.substring(1));
                            break;
                    }

                }

                if (strList.size() > 1) {
                    StringBuilder previewString = new StringBuilder("");

                    // With a single part, only its value is shown and its trailing text is unused;
                    // for example, "%p." gives Mr.
                    if (strList.size() == 2) {
                        previewString.append(strList.get(1));

                    } else {
                        // del runs one behind i, so the previous part's separator is written
                        // before every part after the first. The last part's trailing text is
                        // never written; for example, "%f, %g!" gives Doe, John.
                        for (int i = 1, del = -1; i < strList.size(); i++, del++) {
                            if (del >= 0) {
                                previewString.append(delimitersList.get(del));
                            }
                            previewString.append(strList.get(i));
                        }
                    }
                    preview = previewString.toString();
                } else {
                    // A format with '%' but no recognised letter gives an empty preview.
                    preview = "";
                }
            } else {
                // no format placeholders: empty preview
                preview = "";
            }
            if (preview != null) {
                String previewText = getContext().getString(R.string.format_description)
                        + ":<br><a href='"
                        + getContext().getString(R.string.datetime_format_url)
                        + "#customdisplaynameformat'>"
                        + getContext().getString(R.string.custom_display_name_format_enabled_title)
                        + "</a><br><br>" + getContext().getString(R.string.format_preview)
                        + ":<br><b>" + preview + "</b>";

                Spanned previewSpan = Html.fromHtml(previewText);
                // Html.fromHtml turns the anchor into a URLSpan. These spans are saved because
                // Linkify.addLinks with a non-zero mask removes existing URLSpans, and the loop
                // below puts them back at their old ranges.
                URLSpan[] spans = previewSpan.getSpans(0, previewSpan.length(),
                        URLSpan.class);
                SpannableString spannable = new SpannableString(previewSpan);
                Linkify.addLinks(spannable, Linkify.ALL);
                for (URLSpan span : spans) {
                    int start = previewSpan.getSpanStart(span);
                    int end = previewSpan.getSpanEnd(span);
                    spannable.setSpan(span, start, end, 0);
                }
                // The text is stored as the dialog message and also set on the view already on
                // screen. LinkMovementMethod makes the links tappable.
                setDialogMessage(spannable);
                previewView.setText(spannable);
                previewView.setMovementMethod(LinkMovementMethod
                        .getInstance());
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence title = getTitle();
        CharSequence text = getText();

        // The row reads "Title: format".
        return (title + ": " + text);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        TextView t = (TextView) view.findViewById(android.R.id.title);
        TextView s = (TextView) view.findViewById(android.R.id.summary);
        // Same theming as the colour preference rows, skipped when no theme is loaded.
        if (myApplication.currentTheme != null) {
            if (t != null) {
                t.setTextColor(myApplication.currentTheme.titleColor);
            }
            if (s != null) {
                s.setTextColor(myApplication.currentTheme.summaryColor);
            }
        }
	}

    @Override
    public void showDialog(Bundle state) {
        // super.showDialog binds the dialog view first, so editor and previewView are set before
        // this first preview. The TextWatcher alone would produce a preview only after an edit.
        super.showDialog(state);
        updatePreview();
    }


}
