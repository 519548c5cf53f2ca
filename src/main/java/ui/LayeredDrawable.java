package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a background layer and a foreground layer (either may be missing) over the same bounds.
 */
public class LayeredDrawable extends Drawable {

    public final Drawable background;
    public final Drawable foreground;

    public LayeredDrawable(Drawable background, Drawable foreground) {
        this.background = background;
        this.foreground = foreground;
        Drawable size = foreground != null ? foreground : background;
        if (size != null) {
            setBounds(0, 0, size.getIntrinsicWidth(), size.getIntrinsicHeight());
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (background != null) {
            background.setBounds(bounds);
        }
        if (foreground != null) {
            foreground.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        int w = background != null ? background.getIntrinsicWidth() : -1;
        return foreground != null ? Math.max(w, foreground.getIntrinsicWidth()) : w;
    }

    @Override
    public int getIntrinsicHeight() {
        int h = background != null ? background.getIntrinsicHeight() : -1;
        return foreground != null ? Math.max(h, foreground.getIntrinsicHeight()) : h;
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (foreground != null) {
            foreground.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
        if (foreground != null) {
            foreground.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
