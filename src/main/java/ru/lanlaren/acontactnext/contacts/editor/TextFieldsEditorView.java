/*
 * Builds and manages one editable row of contact data: a vertical stack of floating-hint text
 * editors, one per field of a DataKind. bind() creates those editors from the field descriptors
 * and a PhotoSource, themes them, loads autocomplete and phone formatting, and pushes every text
 * change back through onFieldChanged. The collapsed flag is shared by bind(), the expansion toggle
 * and updateEmptyEditorsVisibility to decide which optional or mode-specific editors are shown.
 * onFinishInflate() must run before bind(), because it locates the editor container and reads the
 * minimum line height. Save and restore carry the per-editor visibilities across recreation.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TtsSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AccountType;
import app.kind.DataKind;
import model.AccountRecord;
import model.PhotoSource;
import phone.PhoneFormattingTask;
import ru.lanlaren.acontactnext.StringUtils;
import widget.AutoCompleteLoaderTask;
import widget.EditorAnimator;
import app.editor.FloatingHintLayout;
import widget.ViewIdGenerator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.lanlaren.acontactnext.contacts.activities.ContactEditorActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * Hosts the editors inside mEditorContainer and rebuilds the whole set on every bind, so editor
 * indexes always match the positions in the kind's field list.
 */
public class TextFieldsEditorView extends ContactEditorView {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Parcels the per-editor visibility codes as a count followed by the values; the Parcel
     * constructor reads them back in that same order.
     */
    public static class SavedState extends BaseSavedState {
        /**
         * Holds one View visibility code per editor, in editor index order.
         */
        public int[] visibilities;
        public boolean collapsed;

        /**
         * Sizes the array from the leading count before readIntArray fills it, because
         * readIntArray needs an array of exactly the written length.
         */
        public SavedState(Parcel source) {
            super(source);
            visibilities = new int[source.readInt()];
            source.readIntArray(visibilities);
            collapsed = source.readInt() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(visibilities.length);
            dest.writeIntArray(visibilities);
            dest.writeInt(collapsed ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Holds the editors from the last bind, indexed like kind.fieldList; it stays null until the
     * first bind.
     */
    public FloatingHintLayout[] mEditors = null;
    public View mTopSpace = null;
    public ViewGroup mEditorContainer = null;
    public ImageView expansionView;
    public View expansionViewContainer;
    /**
     * Starts as true, so optional empty fields and expanded-only fields are hidden on the first
     * bind.
     */
    public boolean collapsed = true;
    /**
     * Set to true once any field is collapsed-only or expanded-only; bind never resets it to
     * false.
     */
    public boolean hasHiddenEditors;
    public int minLineItemHeight;
    /**
     * Remembered even while collapsed, so bind can apply it again through
     * updateEmptyEditorsVisibility.
     */
    public boolean showEmptyEditors;
    public DataKind mLastKind;
    /**
     * Lists the field columns whose editors updateEmptyEditorsVisibility may show or hide while
     * they hold no text.
     */
    public String[] mVisibleOnEmptyKeys;
    /**
     * Records the container height before an expand or collapse, so the animation can start from
     * the old height.
     */
    public int editorsHeight;

    public TextFieldsEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asks the input method to show the keyboard for the first child of the container; a failed
     * request is only logged.
     */
    @Override
    public void focusFirstEditor() {
        // A FloatingHintLayout is a wrapper, so its inner text editor is taken, because the soft
        // keyboard must target the text view itself.
        View view = mEditorContainer.getChildAt(0);
        if (view instanceof FloatingHintLayout) {
            FloatingHintLayout inputLayout = (FloatingHintLayout) view;
            view = inputLayout.getTextEditor();
        }

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            boolean result = imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            if (!result) {
                Log.w("AGC_TextFieldsEditorView", "Failed to show soft input method.");
            }
        }
    }

    /**
     * Builds one editor per field, in field-list order. Each editor gets its theme, id, hint,
     * input type, text, change listener and visibility, and is then added to the container. The
     * expansion toggle is set up last, and onBindCompleted() runs at the end.
     */
    @Override
    public void bind(DataKind kind, PhotoSource photoSource, AccountRecord account,
                     boolean hasSet, ViewIdGenerator viewIdGenerator) {
        super.bind(kind, photoSource, account, hasSet, viewIdGenerator);

        // Removes the editors of a previous bind first; the toggle calls bind again on the same
        // view, and without this the editors would be doubled.
        if (mEditors != null) {
            for (FloatingHintLayout mEditor : mEditors) {
                mEditorContainer.removeView(mEditor);
            }
        }
        // A null field list gives zero editors, so the loop is skipped and the expansion toggle
        // ends up INVISIBLE.
        int editorCount = (kind.fieldList == null ? 0 : kind.fieldList.size());
        mEditors = new FloatingHintLayout[editorCount];
        boolean hasVisibleEditors = false;
        for (int index = 0; index < editorCount; index++) {
            final AccountType.FieldDescriptor field = kind.fieldList.get(index);
            FloatingHintLayout editor = new FloatingHintLayout(getContext());
            // Only name, display-name and organization kinds get autocomplete. The loader task is
            // started only when the host is a ContactEditorActivity.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(kind.mimeType)
                            || "#displayName".equals(kind.mimeType)
                            || CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(kind.mimeType)) {
                if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(kind.mimeType)) {
                    editor.getTextEditor().setDropDownBackgroundDrawable(myApplication
                            .defaultTheme.getDropDownBackground(null));
                    if (getContext() instanceof ContactEditorActivity) {
                        ContactEditorActivity editorActivity = (ContactEditorActivity) getContext();
                        // The allowed columns are built once and cached on the activity, so later
                        // binds skip the preference lookup. When the preference is missing or
                        // cannot be read, it counts as enabled.
                        if (editorActivity.organizationAutoCompleteColumns == null) {
                            SharedPreferences sharedPreferences = null;
                            try {
                                sharedPreferences = PreferenceManager
                                        .getDefaultSharedPreferences(editorActivity);
                            } catch (Exception e) {
                                sharedPreferences = null;
                            }
                            // Company and title are switched on or off together; when disabled,
                            // the empty array means no organization field ever gets a loader.
                            if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                    "contact_editor_dynamic_lists_Organization", true) : true) {
                                editorActivity.organizationAutoCompleteColumns = new String[] {
                                        CommonDataKinds.Organization.COMPANY,
                                        CommonDataKinds.Organization.TITLE
                                };
                            } else {
                                editorActivity.organizationAutoCompleteColumns = new String[] { };
                            }
                        }
                        // Starts a loader task only when this field's column is in the cached
                        // list; other fields stay plain editors.
                        boolean canDisplay = false;
                        for (String item : editorActivity.organizationAutoCompleteColumns) {
                            if (item != null && item.equals(field.column)) {
                                canDisplay = true;
                                break;
                            }
                        }
                        if (canDisplay) {
                            new AutoCompleteLoaderTask(getContext(), editor.getTextEditor(),
                                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                    field.column, account.getAccountName(), account.getAccountType())
                                    .execute();
                        }
                    }
                } else {
                    // The display-name column never gets name autocomplete; every other
                    // structured-name column is checked against the cached list.
                    if (!StructuredName.DISPLAY_NAME.equals(field.column)) {
                        editor.getTextEditor().setDropDownBackgroundDrawable(
                                myApplication.defaultTheme.getDropDownBackground(null)
                        );
                        if (getContext() instanceof ContactEditorActivity) {
                            final ContactEditorActivity editorActivity = (ContactEditorActivity) getContext();
                            // Each of the five name parts has its own preference, defaulting to
                            // true. For example, turning off only MIDDLE_NAME caches four columns,
                            // and the middle-name editor gets no loader.
                            if (editorActivity.nameAutoCompleteColumns == null) {
                                ArrayList<String> dynamicList = new ArrayList<String>();
                                SharedPreferences sharedPreferences = null;
                                try {
                                    sharedPreferences = PreferenceManager
                                            .getDefaultSharedPreferences(editorActivity);
                                } catch (Exception e) {
                                    sharedPreferences = null;
                                }
                                if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                        "contact_editor_dynamic_lists_structured_name_PREFIX",
                                        true) : true) {
                                    dynamicList.add(StructuredName.PREFIX);
                                }
                                if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                        "contact_editor_dynamic_lists_structured_name_GIVEN_NAME",
                                        true) : true) {
                                    dynamicList.add(StructuredName.GIVEN_NAME);
                                }
                                if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                        "contact_editor_dynamic_lists_structured_name_MIDDLE_NAME",
                                        true) : true) {
                                    dynamicList.add(StructuredName.MIDDLE_NAME);
                                }
                                if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                        "contact_editor_dynamic_lists_structured_name_FAMILY_NAME",
                                        true) : true) {
                                    dynamicList.add(StructuredName.FAMILY_NAME);
                                }
                                if (sharedPreferences != null ? sharedPreferences.getBoolean(
                                        "contact_editor_dynamic_lists_structured_name_SUFFIX",
                                        true) : true) {
                                    dynamicList.add(StructuredName.SUFFIX);
                                }
                                // An empty list still becomes a non-null array, so this block runs
                                // only once per activity, even when every part is disabled.
                                if (dynamicList.size() > 0) {
                                    editorActivity.nameAutoCompleteColumns = dynamicList.toArray(
                                            new String[dynamicList.size()]);
                                } else {
                                    editorActivity.nameAutoCompleteColumns = new String[] { };
                                }
                            }
                            boolean canDisplay = false;
                            for (String item : editorActivity.nameAutoCompleteColumns) {
                                if (item != null && item.equals(field.column)) {
                                    canDisplay = true;
                                    break;
                                }
                            }
                            if (canDisplay) {
                                new AutoCompleteLoaderTask(getContext(), editor.getTextEditor(),
                                        StructuredName.CONTENT_ITEM_TYPE, field.column,
                                        account.getAccountName(),
                                        account.getAccountType())
                                        .execute();
                            }
                        }
                    }
                }
            }

            // Sizes the editor to the full width of the container, with a height that fits its
            // content.
            editor.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Floating hints are shown only inside a ContactEditorActivity that has hints enabled.
            final boolean showHint = getContext() instanceof ContactEditorActivity
                            && ((ContactEditorActivity) getContext()).isHintEnabled();
            editor.setHintEnabled(showHint);

            final Resources resources = getResources();
            final float textSize = resources.getDimensionPixelSize(R.dimen
                    .editor_form_text_size);
            editor.editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final float hintSize = resources.getDimensionPixelSize(R.dimen
                    .editor_form_hint_size);
            editor.floatHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
            // Adds 0.5 before the int cast to round to the nearest pixel; for example, 12.6 px
            // becomes 13.
            editor.hintSize = (int) (editor.floatHintView.getTextSize() + 0.5f);
            final int selectedColor = myApplication.defaultTheme.textColor;
            final int inactiveColor = myApplication.defaultTheme.lineColor;
            // Entries are matched in order, and the empty state set matches anything, so the
            // default entry must come last. A selected hint uses the text color, and any other
            // state uses the line color.
            editor.floatHintView.setTextColor(
                    new ColorStateList(new int[][] {
                            new int[] { android.R.attr.state_selected }, // selected
                            new int[] { }                                // default
                    }, new int[] {
                            selectedColor,
                            inactiveColor
                    }));
            editor.setHintTextColor(
                    myApplication.defaultTheme.hintColor);
            editor.setTextColor(myApplication.defaultTheme.textColor);
            editor.getTextEditor().getBackground().setColorFilter(
                    myApplication.defaultTheme.lineColor,
                    PorterDuff.Mode.SRC_ATOP);
            {
                // Let the cursor take the text color instead of a drawable
                final AutoCompleteTextView text = editor.getTextEditor();
                // Setting the cursor resource to 0 through reflection fails on platforms without
                // this field; the exception is swallowed so binding continues with the default
                // cursor.
                try {
                    final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(text, Integer.valueOf(0));
                } catch (Exception e) {
                }
            }
            mEditors[index] = editor;
            // The id comes from the generator for this account, kind, source and index, so a
            // rebind gives the same field the same id; the expansion toggle depends on this to
            // restore focus.
            editor.setId(viewIdGenerator.getId(account, kind,
                    photoSource, index));

            // Only a positive resource id is used as the hint; 0 or below leaves the editor with
            // no hint.
            if (field.titleRes > 0) {
                editor.setHint(field.titleRes);
            }

            int inputType = field.inputType;
            editor.setInputType(inputType);
            // Phone-class fields get the async formatter when formatting is enabled. They are
            // always laid out left-to-right, so digits keep their order in right-to-left locales.
            if (inputType == InputType.TYPE_CLASS_PHONE) {
                if (isPhoneFormattingEnabled()) {
                    new PhoneFormattingTask(
                            getContext(),
                            editor.getTextEditor(), false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
                editor.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            editor.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            editor.setMinHeight(minLineItemHeight);
            editor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_ACTION_NEXT);

            final String key = field.column;
            final String str = photoSource.getAsString(key);
            // For phone kinds with formatting on, the stored value is wrapped with TTS spans, so
            // accessibility services read it as a phone number.
            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(kind.mimeType) &&
                                                isPhoneFormattingEnabled()) {
                editor.setText(PhoneNumberUtils.createTtsSpannable(str));
            } else {
                editor.setText(str);
            }
            // Runs once for every field, so after the loop the delete button reflects the last
            // field's stored value.
            setDeleteButtonVisible(!TextUtils.isEmpty(str));
            // The listener keeps the column key from this iteration, so each editor reports
            // changes under its own field.
            editor.editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s,
                                        int start, int before, int count) {
                    // Checks the kind's MIME type again on every change, through getKind(), rather
                    // than using the kind passed to bind.
                    if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(
                                                        getKind().mimeType)) {
                        if (isPhoneFormattingEnabled()) {
                            if (s instanceof Spannable) {
                                Spannable spannable = (Spannable) s;
                                TtsSpan[] ttsSpans = spannable.getSpans(0,
                                        s.length(),
                                        TtsSpan.class);
                                // Clears every old TTS span before adding one over the whole text;
                                // otherwise each keystroke would add another span over the edited
                                // range.
                                for (int i = 0; i < ttsSpans.length; ++i) {
                                    spannable.removeSpan(ttsSpans[i]);
                                }
                                PhoneNumberUtils.addTtsSpan(spannable, 0, s.length());
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                // Runs after every edit, including setText calls such as clear(), and passes the
                // full current text to onFieldChanged under the field's column.
                @Override
                public void afterTextChanged(Editable s) {
                    onFieldChanged(key, s.toString());
                }
            });
            // A kind that has already been set stays read-only, even when the view itself is
            // enabled.
            editor.setEnabled(isEnabled() && !hasSet);
            editor.setOnFocusChangeListener(mFocusChangeListener);

            // The value computed here is copied into hasVisibleEditors after each field. It
            // therefore becomes true at the first mode-specific field or the first optional empty
            // field, and then stays true.
            boolean editorHasContent = false;
            // Collapsed-only fields show only while collapsed, and expanded-only fields show only
            // while expanded, whatever their content.
            if (field.collapsedOnly) {
                hasHiddenEditors = true;
                editor.setVisibility(collapsed ? VISIBLE : GONE);
                editorHasContent = true;
            } else if (field.expandedOnly) {
                hasHiddenEditors = true;
                editor.setVisibility(collapsed ? GONE : VISIBLE);
                editorHasContent = true;
            } else {
                // A field is hidden only when it is optional, has no text and the view is
                // collapsed. For example, an empty optional middle name is GONE while collapsed
                // and VISIBLE after expanding.
                final boolean isEditorEmpty = !StringUtils.hasText(str);
                final boolean couldHide = isEditorEmpty && field.optional;
                final boolean isEditorHidden = collapsed && couldHide;
                editor.setVisibility(isEditorHidden ? GONE : VISIBLE);
                editorHasContent = hasVisibleEditors || couldHide;
            }
            mEditorContainer.addView(editor);
            hasVisibleEditors = editorHasContent;
        }
        // Applies the stored empty-editor setting to the new editors; while collapsed it only
        // keeps the flag.
        updateEmptyEditorsVisibility(showEmptyEditors);
        if (expansionView != null) {
            expansionView.setImageResource(collapsed ? R.drawable
                                    .ic_menu_expander_minimized_holo_light :
                    R.drawable.ic_menu_expander_maximized_holo_light);
            myApplication.defaultTheme.applyIconTint(expansionView);

            // The toggle becomes INVISIBLE rather than GONE, so the row layout keeps its space
            // when no field can be hidden or switched.
            expansionViewContainer.setVisibility(hasVisibleEditors ? VISIBLE : INVISIBLE);
            expansionView.setEnabled((!hasSet) && isEnabled());
        }
        onBindCompleted();
    }

    /**
     * Returns false unless the host is a ContactEditorActivity. The first call reads the
     * preference (default true, and also true if it cannot be read) and caches it on the activity,
     * so later calls skip the lookup.
     */
    public final boolean isPhoneFormattingEnabled() {
        boolean mustFormattingPhones = false;
        if (getContext() instanceof ContactEditorActivity) {
            final ContactEditorActivity editorActivity = (ContactEditorActivity) getContext();
            if (editorActivity.formatEnteredNumberLoaded) {
                mustFormattingPhones = editorActivity.formatEnteredNumber;
            } else {
                SharedPreferences sharedPreferences = null;
                try {
                    sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(editorActivity);
                } catch (Exception e) {
                    sharedPreferences = null;
                }
                if (sharedPreferences != null) {
                    mustFormattingPhones =
                            sharedPreferences.getBoolean(
                                    "contact_editor_formatting_entered_number", true);
                } else {
                    mustFormattingPhones = true;
                }
                editorActivity.formatEnteredNumber = mustFormattingPhones;
                editorActivity.formatEnteredNumberLoaded = true;
            }
        }
        return mustFormattingPhones;
    }

    /**
     * Also enables or disables every editor and the toggle. Whenever the inherited bound flag is
     * set, they stay disabled, even when enabled is true.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (mEditors != null) {
            for (int index = 0; index < mEditors.length; index++) {
                mEditors[index].setEnabled(!bound && enabled);
            }
        }
        if (expansionView != null) {
            expansionView.setEnabled((!bound) && enabled);
        }
    }

    /**
     * Empties each editor; every setText fires the change listener, so each field is reported as
     * an empty string.
     */
    @Override
    public void clear() {
        // Remove text from each of the fields.
        if (mEditors != null) {
            for (FloatingHintLayout editor : mEditors) {
                editor.setText("");
            }
        }
    }

    /**
     * Returns true only when every child of the container has empty text; an empty container
     * counts as empty. Every child is cast to FloatingHintLayout.
     */
    @Override
    public boolean isEmpty() {
        boolean isEmpty = true;
        // Check the empty edit text
        for (int index = 0; index < mEditorContainer.getChildCount(); index++) {
            FloatingHintLayout editor = (FloatingHintLayout) mEditorContainer.getChildAt(index);
            // Stops at the first non-empty editor, because one filled field makes the whole row
            // non-empty.
            isEmpty = TextUtils.isEmpty(editor.getText());
            if (!isEmpty) {
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Locates the container, top space and expansion views after inflation, and reads the minimum
     * line height; bind relies on all of these being set.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);

        minLineItemHeight =  getContext().getResources().
                getDimensionPixelSize(R.dimen.text_editor_min_line_item_height);
        mTopSpace = findViewById(R.id.editorTopSpace);
        mEditorContainer = (ViewGroup) findViewById(R.id.editors);
        expansionView = (ImageView) findViewById(R.id.expansion_view);
        expansionViewContainer = findViewById(R.id.expansion_view_container);
        if (expansionViewContainer != null) {
            // The click listener is attached only when the layout has an expansion container.
            expansionViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the height and the focused child before rebinding, because bind
                    // replaces every editor.
                    editorsHeight = mEditorContainer.getHeight();
                    View child = getFocusedChild();
                    int childId = child != null ? child.getId() : View.NO_ID;
                    // Flips the mode before rebinding, so bind computes each editor's visibility
                    // for the new mode.
                    collapsed = !collapsed;
                    onExpansionChanged();
                    // Rebuilds the editors from the inherited kind, photoSource, account, bound
                    // and viewIdGenerator values.
                    bind(kind, photoSource, account,
                                            bound, viewIdGenerator);
                    // Editor ids are stable across binds, so the same field can get focus back. If
                    // no child had focus (NO_ID), or that field is now GONE, focus goes to this
                    // view instead.
                    View findViewById = findViewById(childId);
                    if (findViewById == null
                            || findViewById.getVisibility() == View.GONE) {
                        findViewById = TextFieldsEditorView.this;
                    }
                    findViewById.requestFocus();
                    // Animates from the height captured before the toggle to the new layout
                    // height.
                    EditorAnimator.instance.animateHeightChange(mEditorContainer, editorsHeight);
                }
            });
        }
    }

    /**
     * Restores at most as many visibilities as both the current editors and the saved array allow.
     * For example, 5 saved values and 3 editors restore only the first 3.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        collapsed = ss.collapsed;

        int length = Math.min(mEditors == null ? 0 : mEditors.length,
                              ss.visibilities == null ? 0 : ss.visibilities.length);
        for (int index = 0; index < length; index++) {
            mEditors[index].setVisibility(ss.visibilities[index]);
        }
    }

    /**
     * Saves each editor's current visibility by index; with no editors bound, it saves an empty
     * array.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.collapsed = collapsed;
        int length = mEditors == null ? 0 : mEditors.length;
        ss.visibilities = new int[length];
        for (int index = 0; index < length; index++) {
            ss.visibilities[index] = mEditors[index].getVisibility();
        }
        return ss;
    }

    /**
     * Does nothing when any editor already holds focus; otherwise it focuses the first VISIBLE
     * editor, if there is one.
     */
    @Override
    public void focusFirstVisibleEditor() {
        if (mEditors == null || mEditors.length == 0) return;
        FrameLayout editorWithFocus = null;
        boolean hasFocus = false;
        for (FrameLayout editor : mEditors) {
            // The first visible editor is recorded, but the loop keeps going to check whether a
            // later editor already has focus.
            if (editorWithFocus == null && editor.getVisibility() == VISIBLE) {
                editorWithFocus = editor;
            }
            if (editor.hasFocus()) {
                hasFocus = true;
                break;
            }
        }
        if (!hasFocus && editorWithFocus != null) {
            editorWithFocus.requestFocus();
        }
    }

    /**
     * The index must be within the bound editors; setting text triggers onFieldChanged through the
     * listener.
     */
    public void setEditorText(int index, String text) {
        FloatingHintLayout editor = mEditors[index];
        editor.setText(text);
    }

    /**
     * Shows or hides only editors that have no text and whose column is in mVisibleOnEmptyKeys;
     * non-empty editors are never hidden here.
     */
    public void updateEmptyEditorsVisibility(boolean show) {
        showEmptyEditors = show;
        // The flag is stored before this return, so a collapsed view applies it on a later bind
        // after expanding.
        if (collapsed) return;
        if (mEditors == null || mLastKind == null || mVisibleOnEmptyKeys == null) return;
        int editorCount = mLastKind.fieldList == null ? 0 : mLastKind.fieldList.size();
        // A mismatch between mLastKind's field count and the editor count means the indexes would
        // not line up, so nothing is changed.
        if (editorCount != mEditors.length) return;
        for (int index = 0; index < editorCount; index++) {
            AccountType.FieldDescriptor field = mLastKind.fieldList.get(index);
            if (mEditors[index] != null && mEditors[index].getText() != null
                    && mEditors[index].getText().length() == 0) {
                for (String key : mVisibleOnEmptyKeys) {
                    if (key != null && key.equals(field.column)) {
                        mEditors[index].setVisibility(show ? VISIBLE : GONE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Changes the top space only when its visibility differs from the requested state; with no top
     * space in the layout, it does nothing.
     */
    public void setTopSpaceVisible(boolean status) {
        if (mTopSpace != null) {
            if (status) {
                if (mTopSpace.getVisibility() != VISIBLE) {
                    mTopSpace.setVisibility(VISIBLE);
                }
            } else {
                if (mTopSpace.getVisibility() != GONE) {
                    mTopSpace.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Shared by every editor: on any focus gain or loss it sends request 6 to the editor listener,
     * if one is set, then calls updateFocusState().
     */
    public View.OnFocusChangeListener mFocusChangeListener =
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (getEditorListener() != null) {
                            getEditorListener().onEditorChanged(6);
                        }
                        updateFocusState();
                    }
                };
}
