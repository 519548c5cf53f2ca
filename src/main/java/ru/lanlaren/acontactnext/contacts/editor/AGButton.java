/*
 * Wraps a Button inside a FrameLayout together with a small TextView that can float above it as a
 * label. The constructor builds both children, hides the label and attaches a text watcher that is
 * handed this view. setFloatHintShown, gated by hintEnabled, slides the label in or out with the
 * loaded animations. When the label shows, the button moves down by the hint height and its
 * minimum height shrinks by the same amount, so the row keeps its height. Most public setters
 * forward to the inner button and some also to the label, and focus on the button becomes the
 * label's selected state.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.editor.AGButtonTextWatcher;
import ru.lanlaren.acontactnextdonateedition.R;

public class AGButton extends FrameLayout implements View.OnFocusChangeListener {
    public Button button;
    /**
     * Gate for every change made through setFloatHintShown; it starts false, so the label stays
     * hidden until setHintEnabled(true) is called.
     */
    public boolean hintEnabled;
    /**
     * This is the same object handed to the button in the constructor, and its topMargin is edited
     * in place to push the button below a shown label.
     */
    public LayoutParams buttonParams;
    public Animation hideHintAnimation;
    public LayoutParams hintParams;
    /**
     * Pixel height reserved for the label, read from a dimension resource; it is used as the
     * button's top margin while the label is shown.
     */
    public int hintSize;
    public TextView hintView;
    /**
     * Minimum row height in pixels; it starts from a dimension resource and is replaced by
     * setMinHeight, so show and hide use the latest value.
     */
    public int minLineItemHeight;
    public Animation showHintAnimation;
    
    public AGButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In a layout editor preview nothing is built, so every child view and field stays null or
        // zero.
        if (!isInEditMode()) {
            context = getContext();
            button = new Button(context);
            hintView = new TextView(context);
            button.setOnFocusChangeListener(this);
            showHintAnimation = AnimationUtils.loadAnimation(context, R.anim.txt_bottom_up);
            hideHintAnimation = AnimationUtils.loadAnimation(context, R.anim.txt_bottom_down);
            // The values -1 and -2 are the library's MATCH_PARENT and WRAP_CONTENT: full width,
            // with height fitted to content.
            buttonParams = new LayoutParams(-1, -2);
            hintParams = new LayoutParams(-1, -2);
            hintSize = getContext().getResources().getDimensionPixelSize(R.dimen.editor_form_hint_size);
            minLineItemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.text_editor_min_line_item_height);
            button.setLayoutParams(buttonParams);
            hintView.setLayoutParams(hintParams);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setBackgroundDrawable(null);
            hintView.setGravity(Gravity.TOP);
            hintView.setTextColor(-16777216);
            button.setTextColor(-16777216);
            context = getContext();
            button.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            hintView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            hintView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 2, getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 2);
            button.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 0, getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_right_padding), 0);
            // The label is added first and the button second, so the button is drawn over it at
            // the frame's top until a top margin moves it down.
            addView(hintView);
            addView(button);
            // The label starts GONE, which is the only state from which setFloatHintShown will
            // show it.
            hintView.setVisibility(View.GONE);
            hintEnabled = false;
            // The watcher is registered last, after the button, the label and the fields reachable
            // through this view have all been set.
            button.addTextChangedListener(new AGButtonTextWatcher(this));
        }
    }

    /**
     * Reverses a show and, unlike setFloatHintShown, ignores hintEnabled. It does nothing if the
     * label is already GONE. Otherwise it animates the label out, resets the top margin to 0 and
     * restores the full minimum height, for example from 32 back to 48.
     */
    public final void hideFloatHint() {
        if (hintView.getVisibility() != View.GONE) {
            hintView.setVisibility(View.GONE);
            hintView.startAnimation(hideHintAnimation);
            button.setGravity(Gravity.CENTER_VERTICAL);
            if (buttonParams != null) {
                buttonParams.topMargin = 0;
                button.setMinHeight(minLineItemHeight);
            }
        }
    }

    private void setFloatHintGravity(int n) {
        hintView.setGravity(n);
    }

    private void setFloatHintTextBackGround(Drawable drawable) {
        button.setBackgroundDrawable(drawable);
    }

    private void setFloatHintTextSize(int n) {
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, n);
    }

    private void setPassword(boolean bl) {
        if (bl) {
            button.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    
    private void setTextBackGround(Drawable drawable) {
        button.setBackgroundDrawable(drawable);
    }

    private void setTextGravity(int n) {
        button.setGravity(n);
    }

    private void setTextSize(int n) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, n);
    }

    public Button getButton() {
        return button;
    }

    public String getText() {
        return button.getText().toString();
    }

    /**
     * Registered only on the inner button. The button's focus becomes the label's selected state,
     * so a selector color list passed to setFloatHintTextColor can tint the label while the button
     * is focused.
     */
    @Override
    public void onFocusChange(View view, boolean bl) {
        hintView.setSelected(bl);
    }

    public void setFloatHintText(CharSequence charSequence) {
        hintView.setText(charSequence);
    }

    public void setFloatHintTextColor(ColorStateList colorStateList) {
        // A null list is ignored and the previous color stays.
        if (colorStateList != null) {
            hintView.setTextColor(colorStateList);
        }
    }

    /**
     * Does nothing while hintEnabled is false. Showing requires the label to be GONE, and hiding
     * requires it to be VISIBLE and goes through hideFloatHint. Repeat calls in the same state do
     * nothing. Showing copies the button's left padding to the label so the two texts line up.
     */
    public void setFloatHintShown(boolean bl) {
        if (hintEnabled) {
            if (bl && hintView.getVisibility() == View.GONE) {
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.startAnimation(showHintAnimation);
                    hintView.setPadding(button.getPaddingLeft(), hintView.getPaddingTop(), hintView.getPaddingRight(), hintView.getPaddingBottom());
                    button.setGravity(Gravity.CENTER_VERTICAL);
                    if (buttonParams != null) {
                        // Example: with hintSize 16 and minLineItemHeight 48, the top margin
                        // becomes 16 and the button minimum becomes 32, so label and button still
                        // total 48.
                        buttonParams.topMargin = hintSize;
                        button.setMinHeight(minLineItemHeight - buttonParams.topMargin);
                    }
                }
            } else if (!(bl || hintView.getVisibility() != View.VISIBLE)) {
                hideFloatHint();
            }
        }
    }

    /**
     * Resolves the string resource through the context and delegates to the CharSequence overload;
     * an unknown id makes getText throw.
     */
    public final void setHint(int floatHintTextId) {
        setHint(getContext().getResources().getText(floatHintTextId));
    }

    /**
     * The same text serves as the button's empty-state hint and as the floating label.
     */
    public void setHint(CharSequence hint) {
        button.setHint(hint);
        setFloatHintText(hint);
    }

    /**
     * When disabling, the label is hidden before the flag is cleared, because setFloatHintShown
     * does nothing once hintEnabled is false. Enabling does not show the label by itself.
     */
    public void setHintEnabled(boolean bl) {
        if (hintEnabled != bl) {
            if (!bl) {
                setFloatHintShown(false);
            }
            hintEnabled = bl;
        }
    }

    public void setHintTextColor(int n) {
        button.setHintTextColor(n);
    }

    public void setHintTextColor(ColorStateList colorStateList) {
        button.setHintTextColor(colorStateList);
    }

    public void setImeOptions(int n) {
        button.setImeOptions(n);
    }

    public void setInputType(int n) {
        button.setInputType(n);
    }

    /**
     * Stores the value so later show and hide compute the button minimum from it, and applies it
     * to both the frame and the button.
     */
    public void setMinHeight(int n) {
        minLineItemHeight = n;
        setMinimumHeight(n);
        button.setMinHeight(n);
    }

    public void setMinLines(int n) {
        button.setMinLines(n);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    public void setText(CharSequence charSequence) {
        button.setText(charSequence);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void setTextAlignment(int n) {
        hintView.setTextAlignment(n);
        button.setTextAlignment(n);
    }

    public void setTextColor(int n) {
        button.setTextColor(n);
    }

    /**
     * A null list is ignored and the previous color stays.
     */
    public void setTextColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            button.setTextColor(colorStateList);
        }
    }
    
    @Override
    @SuppressLint({"NewApi"})
    public void setTextDirection(int n) {
        button.setTextDirection(n);
        hintView.setTextDirection(n);
    }
    
    /**
     * This float overload uses TextView's default unit, scaled pixels, like the private int
     * variant.
     */
    public void setTextSize(float f) {
        button.setTextSize(f);
    }
}
