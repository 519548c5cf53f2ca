package com.larswerkman.lobsterpicker.sliders;

import android.content.Context;
import android.util.AttributeSet;

/** The colour picker's brightness slider. */
public class LobsterBrightnessSlider extends LobsterHsvSlider {

    public LobsterBrightnessSlider(Context context) {
        super(context);
    }

    public LobsterBrightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobsterBrightnessSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int component() {
        return 2;
    }
}
