/*
 * Keeps a list of geographic region descriptions, joined with '~', as the text of an edit-text
 * preference, and can fill that list from the device contacts. Binding the row wires a play icon
 * to a confirmation dialog. On OK it reads every contact phone number, resolves each to a region
 * description with libphonenumber and its offline geocoder, and replaces the text with the joined
 * result. The edit dialog shows a linked hint message in place of the default one, and its cursor
 * is tinted with the theme accent color.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import q2.RegionResolver;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class OwnRegionsEditPreference extends EditTextPreference {

    public ImageView playIconView;
    public EditText editor;
    public TextView messageView;

    public OwnRegionsEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OwnRegionsEditPreference(Context context) {
        super(context);
    }

    public OwnRegionsEditPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The icon is looked up in the row layout, and its click listener is attached again on
        // every binding.
        playIconView = view.findViewById(R.id.ivPlayIcon);
        playIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.own_regions_list_title)
                        .setMessage(R.string.own_regions_list_request_generate_by_contact_numbers)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any exception other than a per-number parse failure stops the
                                // scan and is shown as a long toast with the exception text.
                                Cursor cursor = null;
                                try {
                                    // Only the NUMBER column is projected, with no selection or
                                    // sort order, so column 0 below is the raw number string.
                                    cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                                            null, null, null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                                        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

                                        // The configuration locale is passed to the region
                                        // resolver and also sets the language of the geocoder's
                                        // descriptions.
                                        Locale locale = getContext().getResources().getConfiguration().locale;

                                        Set<String> nums = new HashSet<String>();
                                        Set<String> nums2 = new HashSet<String>();
                                        Set<String> geos = new HashSet<String>();

                                        // Numbers written without a leading '+' are parsed
                                        // relative to this region.
                                        String defaultLocation = RegionResolver.getDefaultRegion(getContext(), locale);

                                        do {
                                            String number = cursor.getString(0);
                                            // Empty numbers and raw strings already seen are
                                            // skipped. The check compares raw text, so two
                                            // different spellings of one number are each parsed.
                                            if (!TextUtils.isEmpty(number) && !nums.contains(number)) {
                                                nums.add(number);
                                                try {
                                                    // A leading '+' carries its own country code, so no
                                                    // default region is given. Otherwise the resolved
                                                    // default region supplies it.
                                                    Phonenumber.PhoneNumber numberProto = number.charAt(0) == '+' ? util.parse(number, "") :
                                                            util.parse(number, defaultLocation);
                                                    // Numbers that libphonenumber does not judge valid
                                                    // are skipped without error.
                                                    if (util.isValidNumber(numberProto)) {
                                                        number = util.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                                                        if (!nums2.contains(number)) {
                                                            // Only non-empty descriptions are kept. The set
                                                            // merges duplicates, so several contacts in one city
                                                            // add a single entry.
                                                            String geo = geocoder.getDescriptionForValidNumber(numberProto, locale);
                                                            if (!TextUtils.isEmpty(geo))
                                                                geos.add(geo);
                                                        }
                                                    }
                                                } catch (NumberParseException ignored) {}
                                            }
                                        } while(cursor.moveToNext());

                                        // When no description was found, the existing text is
                                        // kept. Otherwise the entries are joined with '~' in the
                                        // set's iteration order, which is unspecified: {A, B} can
                                        // become "A~B" or "B~A". setText then replaces and
                                        // persists the value.
                                        if (geos.size() > 0) {
                                            StringBuilder sb = new StringBuilder();
                                            for (String s : geos) {
                                                if (sb.length() > 0)
                                                    sb.append('~');
                                                sb.append(s);
                                            }
                                            if (sb.length() > 0)
                                                setText(sb.toString());
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                                } finally {
                                    // The cursor is closed on every path, including after an
                                    // exception.
                                    if (cursor != null)
                                        cursor.close();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                // Styling is applied after show(), to the dialog the builder returned.
                myApplication.defaultTheme.styleDialog(dialog, true);
            }
        });

        // The icon tint follows the enabled state: the theme icon color when enabled, the disabled
        // icon color otherwise.
        if (playIconView != null)
            playIconView.setColorFilter(isEnabled() ? myApplication.defaultTheme.iconColor : myApplication.defaultTheme.disabledIconColor);

        TextView textView = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);

        if (myApplication.defaultTheme != null) {
            if (textView != null) textView.setTextColor(myApplication.defaultTheme.titleColor);
            if (summary != null) summary.setTextColor(myApplication.defaultTheme.summaryColor);
        }
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The message view and editor are kept for showDialog, which runs after this binding.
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

            // The cursor is tinted only if all three reflective lookups above succeeded; a failure
            // while loading or storing the drawable keeps the default cursor.
            if (mCursorDrawableField != null) {
                try {
                    Context context = editor.getContext();
                    Drawable drawable = context.getDrawable(mCursorResField.getInt(editor));
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    Drawable[] drawables = {drawable, drawable};
                    mCursorDrawableField.set(mEditorField.get(editor), drawables);
                } catch (Exception ignored) {}
            }

            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    @Override
    public CharSequence getSummary() {
        // An empty or null stored list shows the "undefined" string instead of a blank summary.
        return TextUtils.isEmpty(getText()) ? getContext().getString(R.string.undefined) : getText();
    }

    @Override
    public void showDialog(Bundle state) {
        // The superclass binds the dialog view first, which sets editor and messageView. Only then
        // is the default message replaced with the HTML hint.
        super.showDialog(state);

        if (editor != null && messageView != null) {
            Spanned text = Html.fromHtml(getContext().getString(R.string.own_regions_hint_message));

            // Original anchors are saved and reapplied after Linkify, which would otherwise drop
            // them.
            URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
            SpannableString ss = new SpannableString(text);
            Linkify.addLinks(ss, Linkify.ALL);
            for (URLSpan urlSpan : urls) {
                int end = text.getSpanEnd(urlSpan);
                ss.setSpan(urlSpan, text.getSpanStart(urlSpan), end, 0);
            }
            setDialogMessage(ss);
            messageView.setText(ss);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
