/*
 * Stacks a small label over an AutoCompleteTextView inside a FrameLayout and turns the hint into a
 * floating label once the field holds text. The constructor builds both children and attaches a
 * FloatHintTextWatcher, which calls updateFloatHint and hideFloatHint as the text fills or
 * empties. Showing the label is gated by hintEnabled, which starts false. While the label shows,
 * the editor is pushed down by hintSize and its minimum height shrinks by the same amount; hiding
 * undoes both. Most public setters forward to the editor, and a few reach both views.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.lanlaren.acontactnextdonateedition.R;

public class FloatingHintLayout extends FrameLayout implements View.OnFocusChangeListener {
    public AutoCompleteTextView editor;
    public TextView floatHintView;
    /**
     * The full row height. While the label shows, the editor's minimum becomes minHeight -
     * hintSize.
     */
    public int minHeight;
    public Animation showAnimation;
    public Animation hideAnimation;
    /**
     * Kept so that hideFloatHint and updateFloatHint can change the editor's top margin after the
     * layout params were set.
     */
    public FrameLayout.LayoutParams editorLayoutParams;
    public FrameLayout.LayoutParams hintLayoutParams;
    public int hintSize;
    /**
     * Starts false, so no label floats until setHintEnabled(true) is called.
     */
    public boolean hintEnabled;

    public FloatingHintLayout(Context context) {
        super(context);

        Context c = getContext();

        editor = new AutoCompleteTextView(c);
        floatHintView = new TextView(c);
        editor.setOnFocusChangeListener(this);
        showAnimation = AnimationUtils.loadAnimation(c, R.anim.txt_bottom_up);
        hideAnimation = AnimationUtils.loadAnimation(c, R.anim.txt_bottom_down);

        editorLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintSize = ViewDimens.dimenPixelSize(this, R.dimen.editor_form_hint_size);
        minHeight = ViewDimens.dimenPixelSize(this, R.dimen.text_editor_min_line_item_height);

        editor.setLayoutParams(editorLayoutParams);
        floatHintView.setLayoutParams(hintLayoutParams);

        editor.setGravity(Gravity.CENTER_VERTICAL);
        floatHintView.setGravity(Gravity.TOP);

        Context themeContext = getContext();
        editor.setTextAppearance(themeContext, android.R.style.TextAppearance_Medium);
        floatHintView.setTextAppearance(themeContext, android.R.style.TextAppearance_Small);

        // The colour is set after setTextAppearance because the appearance would otherwise replace
        // it.
        floatHintView.setTextColor(Color.BLACK);
        editor.setTextColor(Color.BLACK);

        floatHintView.setPadding(ViewDimens.dimenPixelSize(this, R.dimen.editor_spinner_label_right_padding), 2,
                ViewDimens.dimenPixelSize(this, R.dimen.editor_spinner_label_right_padding), 2);
        editor.setPadding(ViewDimens.dimenPixelSize(this, R.dimen.editor_spinner_label_right_padding), ViewDimens.dimenPixelSize(this, R.dimen.spacing_big),
                ViewDimens.dimenPixelSize(this, R.dimen.editor_spinner_label_right_padding), ViewDimens.dimenPixelSize(this, R.dimen.spacing_big));

        // The label goes in first, so the editor, added last, draws above it. The label stays at
        // the top while the editor moves below it through its top margin.
        addView(floatHintView);
        addView(editor);

        floatHintView.setVisibility(GONE);
        hintEnabled = false;

        // The watcher is added last, once both views exist and hintEnabled is set, because it
        // reads the label's visibility.
        editor.addTextChangedListener(new FloatHintTextWatcher(this));

    }

    private void setFloatHintGravity(int gravity) {
        floatHintView.setGravity(gravity);
    }

    private void setFloatHintTextBackGround(Drawable drawable) {
        editor.setBackgroundDrawable(drawable);
    }

    private void setFloatHintTextSize(int size) {
        floatHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private void setPassword(boolean password) {
        if (password) {
            editor.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    private void setTextBackGround(Drawable drawable) {
        editor.setBackgroundDrawable(drawable);
    }

    private void setTextGravity(int gravity) {
        editor.setGravity(gravity);
    }

    private void setTextSize(int size) {
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public AutoCompleteTextView getTextEditor() {
        return this.editor;
    }

    public String getText() {
        return editor.getText().toString();
    }

    /**
     * Does nothing when the label is already GONE, so repeated calls do not replay the hide
     * animation. Otherwise it restores the centred gravity, zero top margin and full minHeight
     * that updateFloatHint changed. It does not check hintEnabled.
     */
    public final void hideFloatHint() {
        if (floatHintView.getVisibility() != GONE) {
            floatHintView.setVisibility(GONE);
            floatHintView.startAnimation(hideAnimation);
            editor.setGravity(Gravity.CENTER_VERTICAL);
            if (editorLayoutParams != null) {
                editorLayoutParams.topMargin = 0;
                editor.setMinHeight(minHeight);
            }
        }
    }

    /**
     * The label's selected state follows the editor's focus, so a colour list passed to
     * setFloatHintTextColor can colour the label by focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        floatHintView.setSelected(hasFocus);
    }

    public void setFloatHintText(CharSequence text) {
        floatHintView.setText(text);
    }

    public void setFloatHintTextColor(ColorStateList textColor) {
        if (textColor != null) {
            floatHintView.setTextColor(textColor);
        }
    }

    public final void setHint(int resourceId) {
        setHint(getContext().getResources().getText(resourceId));
    }

    /**
     * One text serves both as the editor's inline hint and as the floating label, so the label
     * repeats what the empty field showed.
     */
    public void setHint(CharSequence hint) {
        editor.setHint(hint);
        setFloatHintText(hint);
    }

    public void setHintEnabled(boolean enabled) {
        // Disabling calls updateFloatHint(false) while hintEnabled is still true, so a visible
        // label is hidden before the flag drops. Once the flag is false, updateFloatHint returns
        // early.
        if (hintEnabled != enabled) {
            if (!enabled) {
                updateFloatHint(false);
            }
            hintEnabled = enabled;
        }
    }

    public void setHintTextColor(int color) {
        editor.setHintTextColor(color);
    }

    public void setHintTextColor(ColorStateList color) {
        editor.setHintTextColor(color);
    }

    public void setImeOptions(int imeOptions) {
        editor.setImeOptions(imeOptions);
    }

    public void setInputType(int type) {
        editor.setInputType(type);
    }

    /**
     * Stored so that later show and hide steps size the editor from the new value; the layout's
     * own minimum height changes too.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        setMinimumHeight(minHeight);
        editor.setMinHeight(minHeight);
    }

    public void setMinLines(int minLines) {
        editor.setMinLines(minLines);
    }

    /**
     * Clicks go to the editor, not to the frame.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        editor.setOnClickListener(onClickListener);
    }

    public void setText(CharSequence text) {
        editor.setText(text);
    }

    @Override
    @SuppressLint("NewApi")
    public void setTextAlignment(int textAlignment) {
        floatHintView.setTextAlignment(textAlignment);
        editor.setTextAlignment(textAlignment);
    }

    public void setTextColor(int color) {
        editor.setTextColor(color);
    }

    public void setTextColor(ColorStateList textColor) {
        if (textColor != null) {
            editor.setTextColor(textColor);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setTextDirection(int textDirection) {
        editor.setTextDirection(textDirection);
        floatHintView.setTextDirection(textDirection);
    }

    public void setTextSize(float size) {
        editor.setTextSize(size);
    }

    /**
     * Shows the label only when it is GONE, hides it only when it is VISIBLE, and acts only while
     * hintEnabled is true. Example: minHeight 56 and hintSize 14 give the editor a top margin of
     * 14 and a minimum of 42, so the row still measures 56.
     */
    public void updateFloatHint(boolean enabled) {

        if (!hintEnabled) {
            return;
        }

        if (enabled && (floatHintView.getVisibility() == View.GONE)) {

            if (floatHintView.getVisibility() != VISIBLE) {

                floatHintView.setVisibility(VISIBLE);
                floatHintView.startAnimation(showAnimation);
                // The label takes the editor's left and right padding so that both texts start at
                // the same x.
                floatHintView.setPadding(editor.getPaddingLeft(), floatHintView.getPaddingTop(),
                        editor.getPaddingRight(), floatHintView.getPaddingBottom());
                // Bottom gravity keeps the typed text just under the label.
                editor.setGravity(Gravity.BOTTOM);
                if (editorLayoutParams != null) {
                    editorLayoutParams.topMargin = hintSize;
                    editor.setMinHeight(minHeight - hintSize);
                }
            }
        } else if (!enabled && (floatHintView.getVisibility() == VISIBLE)) {
            hideFloatHint();
        }
    }
}
