/*
 * Pairs a Spinner with a floating label TextView inside a FrameLayout. Unlike the button wrapper,
 * it shifts the spinner with padding and gravity rather than a margin. The constructor builds and
 * adds both children and hides the label. setFloatHintShown, gated by hintEnabled, animates the
 * label in or out and rebalances the spinner's vertical padding. Adapter, selection, listener and
 * popup setters forward to the spinner, and the spinner's focus becomes the label's selected
 * state.
 */
package ru.lanlaren.acontactnext.contacts.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ru.lanlaren.acontactnextdonateedition.R;

public class AGSpinner extends FrameLayout implements View.OnFocusChangeListener {
    
    /**
     * Gate for every change made through setFloatHintShown; it starts false, so the label stays
     * hidden until setHintEnabled(true) is called.
     */
    public boolean hintEnabled;
    
    public Animation hideHintAnimation;
    
    /**
     * Pixel height of the label, used as the spinner's vertical padding budget when the label is
     * shown or hidden.
     */
    public int hintSize;
    
    public TextView hintView;
    
    public Animation showHintAnimation;
    
    public Spinner spinner;
    
    public LayoutParams spinnerParams;
    
    public LayoutParams hintParams;
    
    public AGSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In a layout editor preview nothing is built, so the spinner, the label and the other
        // fields stay null or zero.
        if (!isInEditMode()) {
            context = getContext();
            spinner = new Spinner(context);
            hintView = new TextView(context);
            spinner.setOnFocusChangeListener(this);
            showHintAnimation = AnimationUtils.loadAnimation(context, R.anim.txt_bottom_up);
            hideHintAnimation = AnimationUtils.loadAnimation(context, R.anim.txt_bottom_down);
            spinnerParams = new LayoutParams(-1, -2);
            hintParams = new LayoutParams(-1, -2);
            hintSize = getContext().getResources().getDimensionPixelSize(R.dimen.editor_form_hint_size);
            getContext().getResources().getDimensionPixelSize(R.dimen.text_editor_min_line_item_height);
            spinner.setLayoutParams(spinnerParams);
            hintView.setLayoutParams(hintParams);
            spinner.setGravity(Gravity.CENTER_VERTICAL);
            spinner.setBackgroundDrawable(null);
            hintView.setTextColor(-16777216);
            context = getContext();
            hintView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            hintView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 2, getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 2);
            // Vertical padding starts at 0 and changes only after the label is first shown or
            // hidden.
            spinner.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_label_right_padding), 0, getContext().getResources().getDimensionPixelSize(R.dimen.editor_spinner_right_padding), 0);
            // The label is added first, so the spinner is drawn over it; the spinner's top padding
            // leaves room for it.
            addView(hintView);
            addView(spinner);
            // The label starts GONE, which is the only state from which setFloatHintShown will
            // show it.
            hintView.setVisibility(View.GONE);
            hintEnabled = false;
        }
    }

    private void setFloatHintGravity(int n) {
        hintView.setGravity(n);
    }

    private void setFloatHintTextBackGround(Drawable drawable) {
        spinner.setBackgroundDrawable(drawable);
    }

    private void setFloatHintTextSize(int n) {
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, n);
    }
    
    private void setTextBackGround(Drawable drawable) {
        spinner.setBackgroundDrawable(drawable);
    }
    
    private void setTextGravity(int n) {
        spinner.setGravity(n);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Registered only on the inner spinner. Its focus becomes the label's selected state, so a
     * selector passed to setFloatHintTextColor can recolor the label.
     */
    @Override
    public void onFocusChange(View view, boolean bl) {
        hintView.setSelected(bl);
    }

    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        spinner.setAdapter(spinnerAdapter);
    }
    
    public void setFloatHintText(CharSequence charSequence) {
        hintView.setText(charSequence);
    }
    
    public void setFloatHintTextColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            hintView.setTextColor(colorStateList);
        }
    }
    

    /**
     * Example with hintSize 20: showing sets the top padding to 20, the bottom to 0 and bottom
     * gravity, so the selection sits under the label. Hiding sets both paddings to 10 with
     * centered gravity, so the total vertical padding stays 20 and the row height does not jump.
     */
    public void setFloatHintShown(boolean bl) {
        if (hintEnabled) {
            if (bl && hintView.getVisibility() == View.GONE) {
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.startAnimation(showHintAnimation);
                    hintView.setPadding(spinner.getPaddingLeft(), hintView.getPaddingTop(), hintView.getPaddingRight(), hintView.getPaddingBottom());
                    spinner.setPadding(spinner.getPaddingLeft(), hintSize, spinner.getPaddingRight(), 0);
                    spinner.setGravity(Gravity.BOTTOM);
                }
            } else if (!bl && hintView.getVisibility() == View.VISIBLE && hintView.getVisibility() != 8) {
                hintView.setVisibility(View.GONE);
                hintView.startAnimation(hideHintAnimation);
                spinner.setPadding(spinner.getPaddingLeft(), hintSize / 2, spinner.getPaddingRight(), hintSize / 2);
                spinner.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }
    
    /**
     * When disabling, the label is hidden before the flag is cleared, since setFloatHintShown does
     * nothing once hintEnabled is false.
     */
    public void setHintEnabled(boolean hintEnabled) {
        if (this.hintEnabled != hintEnabled) {
            if (!hintEnabled) {
                setFloatHintShown(false);
            }
            this.hintEnabled = hintEnabled;
        }
    }
    
    /**
     * Sets only the frame's minimum height; the spinner and the show and hide padding are
     * unaffected.
     */
    public void setMinHeight(int height) {
        setMinimumHeight(height);
    }
    
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }
    
    public void setPopupBackgroundDrawable(Drawable popupBackgroundDrawable) {
        spinner.setPopupBackgroundDrawable(popupBackgroundDrawable);
    }
    
    public void setSelection(int i) {
        spinner.setSelection(i);
    }
    
    @Override
    @SuppressLint({"NewApi"})
    public void setTextAlignment(int n) {
        hintView.setTextAlignment(n);
        spinner.setTextAlignment(n);
    }
    
    @Override
    @SuppressLint({"NewApi"})
    public void setTextDirection(int n) {
        spinner.setTextDirection(n);
        hintView.setTextDirection(n);
    }
}
