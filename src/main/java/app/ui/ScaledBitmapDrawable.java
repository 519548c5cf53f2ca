/*
 * Draws a bitmap into its bounds using one of four layouts picked by scaleMode: centre crop,
 * stretch, fit at the top, or crop from the left. Any other mode value draws nothing. A
 * BitmapConstantState holds the same bitmap, resources and mode, so newDrawable can build an
 * equivalent instance. srcRect is one reused Rect that serves as the source or the destination,
 * depending on the mode.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScaledBitmapDrawable extends Drawable {

	public Rect srcRect;
	public Bitmap bitmap;
	public Resources resources;
	public int scaleMode;
	public Paint paint;
	public BitmapConstantState constantState;

	/** Defines an object that contains the drawable's state. */
	public static final class BitmapConstantState extends
			Drawable.ConstantState {
		public Bitmap bitmap;
		public Resources resources;
		public int scaleMode;

		public BitmapConstantState(Resources resources, Bitmap bitmap, int scaleMode) {
			this.bitmap = bitmap;
			this.resources = resources;
			this.scaleMode = scaleMode;
		}

		@Override
		public int getChangingConfigurations() {
			return 0;
		}

		@Override
		public Drawable newDrawable() {
			// The new drawable gets the same Bitmap object, not a copy.
			return new ScaledBitmapDrawable(resources, bitmap, scaleMode);
		}
	}

	/**
	 * Initializes a new instance of the ScaledBitmapDrawable
	 * 
	 * @param src
	 *            the source Bitmap.
	 */
	public ScaledBitmapDrawable(Resources resources, Bitmap src, int scaleMode) {
		srcRect = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		bitmap = src;
		this.resources = resources;
		this.scaleMode = scaleMode;
		this.constantState = new BitmapConstantState(resources, bitmap,
				scaleMode);
	}

	@Override
	public void draw(Canvas canvas) {

		Rect bounds = getBounds();
		float scale;
		int dw;

		if (bitmap != null) {
			switch (scaleMode) {
				case 0:
					// crop the centre of the bitmap to the aspect ratio of the bounds
					if (bounds.width() <= 0 || bounds.height() <= 0)
						return;
					// This is the bitmap-pixels-per-bound-pixel ratio that still fits both axes.
					// With a 400x400 bitmap and 200x100 bounds, scale = min(2, 4) = 2 and the
					// source rect becomes (0, 100, 400, 300), a centred strip with the bounds' 2:1
					// shape.
					scale = Math.min((float) bitmap.getWidth()
							/ bounds.width(),
							(float) bitmap.getHeight()
									/ bounds.height());
					float scaledWidth = scale * bounds.width();
					float scaledHeight = scale * bounds.height();
					srcRect.set(
							(int) (bitmap.getWidth() - scaledWidth) / 2,
							(int) (bitmap.getHeight() - scaledHeight) / 2,
							(int) (bitmap.getWidth() + scaledWidth) / 2,
							(int) (bitmap.getHeight() + scaledHeight) / 2);
					canvas.drawBitmap(bitmap, srcRect, bounds, paint);
					break;
				case 1:
					// stretch the whole bitmap over the bounds
					if (bounds.width() <= 0 || bounds.height() <= 0)
						return;
					srcRect.set(0, 0, bitmap.getWidth(),
							bitmap.getHeight());
					canvas.drawBitmap(bitmap, srcRect, bounds, paint);
					break;
				case 2:
					// fit the whole bitmap inside the bounds, centred horizontally at the top
					if (bounds.width() <= 0 || bounds.height() <= 0)
						return;
					// Here scale maps the bitmap onto the bounds. A 400x400 bitmap in 200x100
					// bounds gives min(0.5, 0.25) = 0.25, a 100x100 image and dw = 50, so the
					// destination is (50, 0, 150, 100) for bounds starting at zero.
					scale = Math.min(bounds.width() / (float) bitmap.getWidth(),
							(float) bounds.height() / bitmap.getHeight());
					scaledWidth = scale * bitmap.getWidth();
					scaledHeight = scale * bitmap.getHeight();
					dw = (int) (bounds.width() - scaledWidth) / 2;
					srcRect.set(bounds.left + dw, bounds.top, bounds.right
							- dw, bounds.top + (int) scaledHeight);
					// srcRect is the destination here, and a null source draws the whole bitmap.
					canvas.drawBitmap(bitmap, null, srcRect, paint);
					break;
				case 3:
					// crop from the left edge of the bitmap, centred vertically
					if (bounds.width() <= 0 || bounds.height() <= 0)
						return;
					scale = Math.min((float) bitmap.getWidth()
							/ bounds.width(),
							(float) bitmap.getHeight()
									/ bounds.height());
					scaledWidth = scale * bounds.width();
					scaledHeight = scale * bounds.height();
					// This uses the same scale as the centre crop but anchors at x = 0. A 400x100
					// bitmap in 100x100 bounds gives (0, 0, 100, 100) instead of the centre crop's
					// (150, 0, 250, 100).
					srcRect.set(
							0,
							(int) (bitmap.getHeight() - scaledHeight) / 2,
							(int) (scaledWidth),
							(int) (bitmap.getHeight() + scaledHeight) / 2);
					canvas.drawBitmap(bitmap, srcRect, bounds, paint);
					break;
			}
		}
	}

	@Override
	public final ConstantState getConstantState() {
		return constantState;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
