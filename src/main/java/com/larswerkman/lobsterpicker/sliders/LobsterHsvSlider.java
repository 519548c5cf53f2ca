package com.larswerkman.lobsterpicker.sliders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.LobsterSlider;

/**
 * The app's own slider for one HSV component of the picker's colour (hue 0..359, saturation and
 * brightness 0..255), chained after the picker like the library's opacity slider: it takes the
 * colour of the chain (r, t), shows the component (v) and hands the changed colour on.
 */
public abstract class LobsterHsvSlider extends LobsterSlider {

    public LobsterPicker.Chain r;
    public int t;
    public int v;
    public final float[] hsv = new float[3];
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LobsterHsvSlider(Context context) {
        super(context);
    }

    public LobsterHsvSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobsterHsvSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 0 hue, 1 saturation, 2 brightness. */
    public abstract int component();

    public int maxValue() {
        return component() == 0 ? 359 : 255;
    }

    @Override
    public void onColorChanged(LobsterPicker.Chain chain, int color) {
        r = chain;
        t = color;
        Color.colorToHSV(color, hsv);
        v = component() == 0 ? (int) hsv[0] : (int) (hsv[component()] * 255f);
        pointerPaint.setColor(color);
        chain.setColor(this, t);
        invalidate();
    }

    @Override
    public int getColor() {
        return t;
    }

    /** Sets the component to value and recomputes the colour; the caller hands it on the chain. */
    public void setHsvComponentValue(int value) {
        v = value;
        hsv[component()] = component() == 0 ? value : value / 255f;
        t = Color.HSVToColor(Color.alpha(t), hsv);
        pointerPaint.setColor(t);
    }

    public void setPointerShadowColor(int color) {
        pointerShadowPaint.setColor(color);
        invalidate();
    }

    public void setSliderBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(pointerShadowRadius, getHeight() / 2);
        int steps = component() == 0 ? 7 : 2;
        int[] colors = new int[steps];
        float[] shade = hsv.clone();
        for (int i = 0; i < steps; i++) {
            float f = i / (float) (steps - 1);
            shade[component()] = component() == 0 ? f * 360f % 360f : f;
            colors[i] = Color.HSVToColor(shade);
        }
        if (component() == 0) {
            colors[steps - 1] = colors[0];
        }
        paint.setShader(new LinearGradient(0, 0, length, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, -thickness / 2f, length, thickness / 2f, backgroundPaint);
        canvas.drawRect(0, -thickness / 2f, length, thickness / 2f, paint);
        float x = length * v / (float) maxValue();
        canvas.drawCircle(x, 0, pointerShadowRadius, pointerShadowPaint);
        canvas.drawCircle(x, 0, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = Math.max(0, Math.min(length, event.getX() - pointerShadowRadius));
            setHsvComponentValue(Math.round(x / length * maxValue()));
            if (r != null) {
                r.setColor(this, t);
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
