package com.robertlevonyan.views.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Vertical layout around an editor section whose height follows its content
public class Expandable extends LinearLayout {
    public Expandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // Measures the content again after a child's visibility or text changed
    public void e() {
        requestLayout();
        invalidate();
    }
}
