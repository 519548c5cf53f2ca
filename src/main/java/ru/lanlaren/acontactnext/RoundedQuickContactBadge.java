/*
 * Clips a contact photo to a configurable shape and can draw an outline ring around it. The
 * constructor loads the shape and stroke settings into static fields that every badge shares,
 * taking them from MainActivity when it is locked and from preferences otherwise. onSizeChanged
 * builds a filled mask bitmap and an outline bitmap with createMask, or reuses the static cache
 * when the size matches. onDraw renders the photo off screen, keeps only the pixels under the mask
 * through DST_IN compositing, then paints the ring on top. Clicks and long clicks are redirected
 * when the badge sits in the call-log details screen.
 */
package ru.lanlaren.acontactnext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import java.lang.reflect.Field;

import app.files.PreferenceHelper;
import shapes.PathMatrixFactory;

public class RoundedQuickContactBadge extends QuickContactBadge implements View.OnLongClickListener {
  public static int drawType; // mask shape: 0 square, 1 and 3-7 rounded squares, 2 circle, 8-16 path-based shapes
  /**
   * Stroke sizes are held in pixels after density scaling, and are static, so the most recently
   * constructed badge or setDrawParams call decides them for all badges.
   */
  public static int strokeWidth = 0;
  public static int strokeOffset = 0;
  public static int strokeColor = 0;
  /**
   * A value of -1 means nothing is cached; the cached bitmaps are handed to every badge whose size
   * matches.
   */
  public static int cachedWidth = -1;
  public static int cachedHeight = -1;
  public static Bitmap cachedMask = null;
  public static Bitmap cachedStroke = null;
  /**
   * Per-view references that may point at the same objects as cachedMask and cachedStroke.
   */
  public Bitmap maskBitmap = null;
  public Bitmap strokeBitmap = null;
  public MainActivity mainActivity = null;
  public ActivityCalllogDetails calllogDetails = null;
  public boolean cropCenter = false;
  public boolean noMask = false;
  /**
   * Reused by onDraw for the centre-cropped source region, so no Rect is allocated per frame.
   */
  public Rect sourceRect = new Rect();
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG; this paint draws the cropped photo.
   */
  public Paint paint = new Paint(1);

  public RoundedQuickContactBadge(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (MainActivity.isLocked) {
      drawType = MainActivity.photoDrawType;
      // Rounds dp to pixels: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5 px.
      strokeWidth = (int) (MainActivity.photoDrawStrokeWidth * myApplication.density + 0.5f);
      strokeOffset = (int) (MainActivity.photoDrawStrokeOffset * myApplication.density + 0.5f);
      // When locked, the ring takes the app background colour instead of the stored stroke colour.
      strokeColor = MainActivity.backgroundColor;
    }
    else {
      // The shape is stored as a string preference; the default "2" selects the circle.
      drawType = Integer.parseInt(PreferenceHelper.getString(getContext(), "photo_drawtype", "2"));
      strokeWidth = PreferenceHelper.getInt(getContext(), "photo_drawtype_stroke_width", 0);
      strokeOffset = PreferenceHelper.getInt(getContext(), "photo_drawtype_stroke_offset", 0);
      strokeWidth = (int) (strokeWidth * myApplication.density + 0.5f);
      strokeOffset = (int) (strokeOffset * myApplication.density + 0.5f);
      strokeColor = PreferenceHelper.getInt(getContext(), "photo_drawtype_stroke_color", 0x80424242);
    }
    // Uses reflection to null the superclass's private mOverlay field; if the lookup or assignment
    // throws, the exception is swallowed and the overlay stays.
    try {
      Field field = QuickContactBadge.class.getDeclaredField("mOverlay");
    
      field.setAccessible(true);
      field.set(this, null);
    }
    catch (Exception e) {
    }
    setOnLongClickListener(this);
  }

  /**
   * Returns a transparent bitmap holding either an opaque filled shape (isMask true), whose alpha
   * drives the DST_IN step in onDraw, or the outline drawn in strokeColor at strokeWidth. Returns
   * null when cropCenter is set and the visible rect is empty.
   */
  public final Bitmap createMask(int width, int height, boolean isMask) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    if (bitmap == null) return null;
      Canvas canvas = new Canvas(bitmap);
      Paint drawPaint = new Paint();
      drawPaint.setAntiAlias(true);
      canvas.drawARGB(0,0,0,0);
      if (isMask) {
        drawPaint.setColor(0xff424242);
      } 
      else {
        drawPaint.setColor(strokeColor);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(strokeWidth);
      }
      // Crop mode shapes the whole visible rectangle instead of a centred square. Circle and path
      // shapes (2 and 8-16) fall to the default plain rectangle here.
      if (cropCenter) {
        Rect rect = new Rect();
        this.getLocalVisibleRect(rect);
        float rectWidth = (float) rect.width();
        float rectHeight = (float) rect.height();
        if (rectWidth == 0 || rectHeight == 0) return null;
        int left = rect.left;
        int top = rect.top;
        // Example with a 100x80 rect at (0,0), stroke 4 and offset 2: the mask becomes 88x68 at
        // (6,6), and the outline becomes 92x72 at (4,4).
        if (strokeWidth > 0) {
          rectWidth -= strokeWidth * 2;
          if (isMask) {
            rectWidth -= strokeOffset * 2;
            rectHeight -= strokeWidth * 2;
            rectHeight -= strokeOffset * 2;
            left += strokeWidth + strokeOffset;
            top += strokeWidth + strokeOffset;
          } 
          else {
            rectHeight -= strokeWidth * 2;
            left += strokeWidth;
            top += strokeWidth;
          }
        }
        // The shorter side sets the proportional corner radii; for 88x68, case 4 uses (int)(68 /
        // 10) = 6.
        int drawRad = Math.min((int) rectWidth, (int) rectHeight);
        switch (drawType) {
          case 1:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), myApplication.fourDp, myApplication.fourDp, drawPaint);
            break;
          case 3:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), myApplication.eightDp, myApplication.eightDp, drawPaint);
            break;
          case 4:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), (int) (drawRad / 10), (int) (drawRad / 10), drawPaint);
            break;
          case 5:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), (int) (drawRad / 5), (int) (drawRad / 5), drawPaint);
            break;
          case 6:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), (int) (drawRad / 3.33f), (int) (drawRad / 3.33f), drawPaint);
            break;
          case 7:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), (int) (drawRad / 2.5f), (int) (drawRad / 2.5f), drawPaint);
            break;
          default:
            canvas.drawRect(new RectF((float) left, (float) top, (float) (left + rectWidth), (float) (top + rectHeight)), drawPaint);
            break;
        }
      } 
      else {
        // Without cropping, the shape is a square whose side c is the shorter dimension, centred
        // on the longer axis; 120x80 gives c = 80 and left = 20.
        int left = 0;
        int top = 0;
        int c = 0;
        if (width > height) {
          left = (width - height) / 2;
          c = height;
        } 
        else if (width < height) {
          top = (height - width) / 2;
          c = width;
        } 
        else {
          c = width;
        }
        // This inset also leaves a 1 px margin on each side. With c = 80, stroke 4 and offset 2,
        // the mask side is 80 - 8 - 2 - 4 = 66 at left 20 + 7 = 27, and the outline side is 70 at
        // left 25.
        if (strokeWidth > 0) {
          c -= strokeWidth * 2;
          if (isMask) {
            c -= 2;
            c -= strokeOffset * 2;
            left += strokeWidth + strokeOffset + 1;
            top += strokeWidth + strokeOffset + 1;
          } 
          else {
            c -= 2;
            left += strokeWidth + 1;
            top += strokeWidth + 1;
          }
        }
        int d;
        // Case 0 draws a square, but any value not listed draws nothing, leaving a fully
        // transparent bitmap.
        switch (drawType) {
          case 1:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), myApplication.fourDp, myApplication.fourDp, drawPaint);
            break;
          case 2:
            canvas.drawOval(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), drawPaint);
            break;
          case 3:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), myApplication.eightDp, myApplication.eightDp, drawPaint);
            break;
          case 4:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), (int) (c / 10), (int) (c / 10), drawPaint);
            break;
          case 5:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), (int) (c / 5), (int) (c / 5), drawPaint);
            break;
          case 6:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), (int) (c / 3.33f), (int) (c / 3.33f), drawPaint);
            break;
          case 7:
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), (int) (c / 2.5f), (int) (c / 2.5f), drawPaint);
            break;
          // Traces |x|^3 + |y|^3 = d^3 one vertex per pixel, upper half left to right and then
          // lower half back, around the origin. It is then mapped through the PathMatrixFactory
          // matrix and shifted so the origin lands on the square's centre.
          case 8:
            d = (int) (c / 2);
            double a = d * d * d;
            Path path = new Path();
            path.moveTo(-d, 0);

            for (int x = -d; x <= d; x++) {
              path.lineTo(x, (float) Math.cbrt(a - Math.abs(x * x * x)));
            }

            for (int x = d; x >= -d; x--) {
              path.lineTo(x, (float) -Math.cbrt(a - Math.abs(x * x * x)));
            }

            Matrix matrix = PathMatrixFactory.createMatrix(path);
            matrix.postTranslate(left + d, top + d);
            path.transform(matrix);
            canvas.drawPath(path, drawPaint);
            break;
          case 9:
            // Cases 9-13 share one superellipse builder, differing only in the e parameter passed.
            canvas.drawPath(createSuperellipsePath(left, top, c / 2, 0.5f), drawPaint);
            break;
          case 10:
            canvas.drawPath(createSuperellipsePath(left, top, c / 2, 0.6f), drawPaint);
            break;
          case 11:
            canvas.drawPath(createSuperellipsePath(left, top, c / 2, 0.7f), drawPaint);
            break;
          case 12:
            canvas.drawPath(createSuperellipsePath(left, top, c / 2, 0.8f), drawPaint);
            break;
          case 13:
            canvas.drawPath(createSuperellipsePath(left, top, c / 2, 0.95f), drawPaint);
            break;
          case 14:
            // y = d - |x| yields a diamond with corners at (±d, 0) and (0, ±d).
            d = (int) (c / 2);
            double fd = d;
            Path diamondPath = new Path();
            diamondPath.moveTo(-d, 0);

            for (int x = -d; x <= d; x++) {
              diamondPath.lineTo(x, (float) (fd - Math.abs(x)));
            }

            for (int x = d; x >= -d; x--) {
              diamondPath.lineTo(x, (float) -(fd - Math.abs(x)));
            }

            Matrix ml = PathMatrixFactory.createMatrix(diamondPath);
            ml.postTranslate(left + d, top + d);
            diamondPath.transform(ml);
            canvas.drawPath(diamondPath, drawPaint);
            break;
          case 15:
            // y = (d^0.75 - |x|^0.75)^1.33 is a concave four-pointed curve; at x = 0 it reaches
            // roughly d, since 1.33 is close to 1/0.75.
            d = (int) (c / 2);
            fd = Math.pow(d, 0.75);
            Path starPath = new Path();
            starPath.moveTo(-d, 0);

            for (int x = -d; x <= d; x++) {
              starPath.lineTo(x, (float) Math.pow(fd - Math.pow(Math.abs(x), 0.75), 1.33));
            }

            for (int x = d; x >= -d; x--) {
              starPath.lineTo(x, (float) -Math.pow(fd - Math.pow(Math.abs(x), 0.75), 1.33));
            }

            Matrix ms = PathMatrixFactory.createMatrix(starPath);
            ms.postTranslate(left + d, top + d);
            starPath.transform(ms);
            canvas.drawPath(starPath, drawPaint);
            break;
          case 16:
            // y = (sqrt d - sqrt|x|)^2 gives y = d at x = 0 and y = 0 at x = ±d, bowing inward
            // between them.
            d = (int) (c / 2);
            fd = Math.sqrt(d);
            Path boobsPath = new Path();
            boobsPath.moveTo(-d, 0);

            for (int x = -d; x <= d; x++) {
              boobsPath.lineTo(x, (float) Math.pow(fd - Math.sqrt(Math.abs(x)), 2));
            }

            for (int x = d; x >= -d; x--) {
              boobsPath.lineTo(x, (float) -Math.pow(fd - Math.sqrt(Math.abs(x)), 2));
            }

            Matrix mb = PathMatrixFactory.createMatrix(boobsPath);
            mb.postTranslate(left + d, top + d);
            boobsPath.transform(mb);
            canvas.drawPath(boobsPath, drawPaint);
            break;
          case 0:
            canvas.drawRect(new RectF((float) left, (float) top, (float) (left + c), (float) (top + c)), drawPaint);
            break;
          default:
            break;
        }
      }
    return bitmap;
  }

  /**
   * Builds y = sqrt((b^2 - x^2) / (1 - e^2 x^2 / a^2)) with a = b, giving height b at x = 0 and 0
   * at x = ±a. A larger e pushes the sides outward toward a square. For b = 50, e = 0.5 and x =
   * 25: (2500 - 625) / 0.9375 = 2000, so y ≈ 44.7 against 43.3 for a circle.
   */
  public static Path createSuperellipsePath(int left, int top, int b, float e) {
    int a = b;
    double ea = e * e;
    double aa = a * a;
    double bb = b * b;
    double xx = ea / aa;
    Path path = new Path();
    path.moveTo(-a, 0);

    for (int x = -a; x <= a; x++) {
      double xq = x;

      xq *= x;
      path.lineTo(x, (float) Math.sqrt((bb - xq) / (1 - xx * xq)));
    }

    for (int x = a; x >= -a; x--) {
      double xq = x;

      xq *= x;
      path.lineTo(x, (float) -Math.sqrt((bb - xq) / (1 - xx * xq)));
    }

    Matrix matrix = PathMatrixFactory.createMatrix(path);
    // Shifts the origin to the centre of the 2b square whose corner is (left, top).
    matrix.postTranslate(left + a, top + b);
    path.transform(matrix);
    return path;
  }

  /**
   * Changes only the shared static settings and rebuilds no bitmaps. Existing masks stay in use
   * until onSizeChanged runs with a size that misses the cache.
   */
  public void setDrawParams(int drawtype, int strokewidth, int strokeoffset, int strokecolor) {
    drawType = drawtype;
    strokeWidth = (int) (strokewidth * myApplication.density + 0.5f);
    strokeOffset = (int) (strokeoffset * myApplication.density + 0.5f);
    strokeColor = strokecolor;
  }

  @Override
  public void onClick(View v) {
    if (mainActivity == null) {
      if (calllogDetails != null) {
        View hdrBtns = (View) v.getParent();

        if (hdrBtns != null) {
          hdrBtns.setPressed(true);
          hdrBtns.performClick();
        }
      }
      else {
        super.onClick(v);
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (noMask) {
      super.onDraw(canvas);
    }
    else {
      if ((maskBitmap != null) && !maskBitmap.isRecycled()) {
        Bitmap bitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        if (bitmap != null) {
          Canvas canv = new Canvas(bitmap);
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
          // Centre crop uses scale = min(dw/w, dh/h), which takes the largest source region with
          // the view's aspect ratio. A 400x300 photo in a 100x100 view gives scale 3, so the
          // region is 300x300 and sourceRect is (50, 0, 350, 300).
          if (cropCenter) {
            Drawable drawable = getDrawable();

            if (drawable != null) {
              if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                float dw;
                float dh;
                float w = getWidth();
                float h = getHeight();
                
                // A null bitmap, a non-bitmap drawable or no drawable makes this frame draw
                // nothing at all.
                if (bm == null) return;
                
                dw = bm.getWidth();
                dh = bm.getHeight();

                float cscale = Math.min(dw / w, dh / h);
                float csw = w * cscale;
                float csh = h * cscale;

                sourceRect.set((int) (dw - csw) / 2, (int) (dh - csh) / 2, (int) (dw + csw) / 2, (int) (dh + csh) / 2);
                canv.drawBitmap(bm, sourceRect, new Rect(0, 0, getWidth(), getHeight()), this.paint);
              }
              else {
                return;
              }
            }
            else {
              return;
            }
          }
          else {
            // Sends the normal image drawing into the off-screen canvas so it can be masked.
            super.onDraw(canv);
          }
          if ((maskBitmap != null) && !maskBitmap.isRecycled()) {
            canv.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The ring is drawn unmasked over the photo, and only when a stroke width is set and
            // its bitmap is still live.
            if ((strokeWidth != 0) && (strokeBitmap != null) && !strokeBitmap.isRecycled()) {
              canvas.drawBitmap(strokeBitmap, 0, 0, null);
            }
          }
        }
      }
      else {
        // Without a usable mask, for example before the first size change or after createMask
        // returned null, the photo is drawn unclipped.
        super.onDraw(canvas);
      }
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (mainActivity == null) {
      if (calllogDetails != null) {
        if (calllogDetails.headerTouchConsumed()) {
          super.onClick(v);
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Zero sizes keep whatever bitmaps the view already had.
    if ((w <= 0) || (h <= 0)) return;
    // The cache is keyed only on width, height and whether a ring is needed. Two 96x96 badges
    // share one mask, and a 64x64 badge replaces the cache so the next 96x96 one rebuilds.
    if ((cachedMask != null) && (cachedWidth == w) && (cachedHeight == h) && ((strokeWidth == 0) || (cachedStroke != null))) {
      maskBitmap = cachedMask;
      if (strokeWidth != 0) strokeBitmap = cachedStroke;
    }
    else {
      maskBitmap = createMask(w, h, true);
      if (strokeWidth != 0) strokeBitmap = createMask(w, h, false);
      if (maskBitmap != null) {
        cachedWidth = w;
        cachedHeight = h;
        cachedMask = maskBitmap;
        if (strokeWidth != 0) cachedStroke = strokeBitmap;
      }
      else {
        // Clearing the cache after a failed build makes the next size change try again.
        cachedMask = null;
        cachedStroke = null;
        cachedWidth = -1;
        cachedHeight = -1;
      }
    }
  }

  public void setCalllogDetails(ActivityCalllogDetails calld) {
    calllogDetails = calld;
  }

  /**
   * createMask reads this during onSizeChanged, so set it before layout or the mask keeps its old
   * shape until the size changes.
   */
  public void setCropCenter(boolean crop) {
    cropCenter = crop;
  }

  public void setMainActivity(MainActivity main) {
    mainActivity = main;
  }

  /**
   * When true, onDraw skips masking and the ring entirely.
   */
  public void setNoMask(boolean no) {
    noMask = no;
  }
}
