package com.larswerkman.lobsterpicker.sliders;

import android.content.Context;
import android.util.AttributeSet;

/** The colour picker's hue slider. */
public class LobsterHueSlider extends LobsterHsvSlider {

    public LobsterHueSlider(Context context) {
        super(context);
    }

    public LobsterHueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobsterHueSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int component() {
        return 0;
    }
}
