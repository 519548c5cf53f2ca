package com.larswerkman.lobsterpicker.sliders;

import android.content.Context;
import android.util.AttributeSet;

/** The colour picker's saturation slider. */
public class LobsterSaturationSlider extends LobsterHsvSlider {

    public LobsterSaturationSlider(Context context) {
        super(context);
    }

    public LobsterSaturationSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobsterSaturationSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int component() {
        return 1;
    }
}
