/*
 * Renders a contact avatar in one of two modes chosen by the static sUseImage flag: a photo masked
 * to a shape picked from preferences, with an optional stroke outline, or a coloured tile carrying
 * an uppercase letter or a fallback icon. The first constructor call loads preferences, resources
 * and bitmaps into static fields that every later instance shares. draw builds or reuses a shared
 * shape mask through createShapeBitmap, composes into it the photo placed by drawTile, and then
 * overlays the stroke. Until setLetterAndColor runs, the letter tile shows the default colour and
 * the contact-type icon.
 */
package app.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.callfilter.web.WebRequestHelper;

import java.io.File;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * A subclass of {@link android.graphics.drawable.Drawable} that draws either a contact
 * photo clipped to a configurable shape, or a letter (the first character of the display
 * name) centered on a tile with its background colour selected from a palette.
 */
public class LetterTileDrawable extends Drawable {
    /**
     * Shared by all instances for the letter tile: the constructor sets its typeface, centre
     * alignment and anti-aliasing once, and draw changes its colour, alpha and text size on every
     * call.
     */
    public static final Paint sPaint = new Paint();
    /**
     * Scratch rectangle reused for the glyph bounds of the letter and for the source rectangle in
     * drawTile, so its contents only hold until the next of those calls.
     */
    public static final Rect sBoundsRect = new Rect();
    /**
     * One-character buffer passed to getTextBounds and drawText for the letter.
     */
    public static final char[] sChars = new char[1];
    /**
     * Corner radii in pixels for shape types 1 and 3, derived from the display density once in the
     * constructor.
     */
    public static int sMarginSmall;
    public static int sMarginLarge;
    public static float sDensity;
    /**
     * Palette of tile colours; while it is null, the constructor treats the static setup as not
     * yet done.
     */
    public static TypedArray sColors;
    public static int sDefaultColor;
    public static int sFontColor;
    public static float sLetterToTileRatio;
    public static Bitmap sContactPicture;
    public static Bitmap sBusinessPicture;
    public static Bitmap sPersonPicture;
    public static Bitmap sVoicemailPicture;
    /**
     * Shape index read from the photo_drawtype preference; createShapeBitmap maps 0 to 16 onto
     * shapes, and any other value draws nothing into the mask.
     */
    public static int sShapeType;
    /**
     * Stroke width and offset are held in pixels, already scaled by density from the preference
     * values; a width of 0 turns the outline off.
     */
    public static int sStrokeWidth;
    public static int sStrokeOffset;
    public static int sStrokeColor;
    /**
     * Shape mask and stroke bitmaps shared across instances, valid for the size in sCachedWidth
     * and sCachedHeight, where -1 means no size is cached.
     */
    public static Bitmap sCachedBitmap = null;
    public static Bitmap cachedStrokeBitmap = null;
    public static int sCachedWidth = -1;
    public static int sCachedHeight = -1;
    /**
     * When true, draw shows the masked photo; when false, it shows the letter tile.
     */
    public static boolean sUseImage = true;
    /**
     * Photo for this avatar; when null, draw falls back to sContactPicture.
     */
    public final Bitmap mBitmap;
    /**
     * Per-instance paint changed by setAlpha and setColorFilter; drawTile draws bitmaps with it
     * and the letter tile copies its alpha.
     */
    public final Paint mPaint;
    public int mColor;
    public int mContactType = 1; // 1 = person, 2 = business, 3 = voicemail
    /**
     * mScale sizes the icon or letter relative to the smaller side of the bounds, and mOffsetY
     * shifts it vertically as a fraction of the bounds height.
     */
    public float mScale = 1.0f;
    public float mOffsetY = 0.0f; // Offset the letter tile down or up
    public boolean mCircle = false;
    public Character mLetter = null;
    /**
     * This instance's handle on the shape and stroke bitmaps, either freshly built or taken from
     * the static cache in draw.
     */
    public Bitmap mCachedShape;
    public Bitmap mCachedStroke;

    /**
     * Constructor for basic LetterTileDrawable, which draws letter in the center of the tile.
     *
     * @param res Resources
     */
    public LetterTileDrawable(Context context, Resources res, Bitmap bitmap) {
        this.mBitmap = bitmap;
        // Static setup runs only for the first instance; later instances reuse the loaded values,
        // so preference changes made afterwards are not read again here.
        if (sColors == null) {
            final float density = context.getResources().getDisplayMetrics().density;
            sDensity = density;
            // Preload all the values
            sMarginSmall = (int) (4 * density + 0.5); // 4dp corner radius
            sMarginLarge = (int) (8 * density + 0.5); // 8dp corner radius
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The shape type is stored as a string preference and parsed here; the default 2
            // selects the oval.
            sShapeType = Integer.parseInt(sharedPrefs.getString("photo_drawtype", "2"));
            sStrokeWidth = sharedPrefs.getInt("photo_drawtype_stroke_width", 0);
            sStrokeOffset = sharedPrefs.getInt("photo_drawtype_stroke_offset", 0);
            sStrokeColor = sharedPrefs
                    .getInt("photo_drawtype_stroke_color", 0x80424242);
            // Converts dp to px with rounding; for example, a width of 2 at density 3 gives 6.5,
            // truncated to 6.
            sStrokeWidth = (int) (sStrokeWidth * sDensity + 0.5f);
            sStrokeOffset = (int) (sStrokeOffset * sDensity + 0.5f);
            sColors = res.obtainTypedArray(R.array.letter_tile_colors);
            sDefaultColor = res.getColor(R.color.letter_tile_default_color);
            sFontColor = res.getColor(R.color.letter_tile_font_color);
            sLetterToTileRatio = res.getFraction(R.dimen.letter_to_tile_ratio, 1, 1);

            // Load contact picture
            File taskPictureFile = new File(
                    WebRequestHelper.getCacheDirectory(context) + "/contact_list_picture.png");
            // A picture in the cache directory replaces the bundled contact picture and is padded
            // to a square so that it fits the square target in drawTile.
            if (taskPictureFile.exists()) {
                sContactPicture = cropToSquare(BitmapFactory.decodeFile(
                        taskPictureFile.getAbsolutePath()));
            }
            if (sContactPicture == null) {
                sContactPicture = BitmapFactory.decodeResource(res,
                        R.drawable.ic_contact_list_picture);
            }

            sPersonPicture = BitmapFactory.decodeResource(res, R.drawable.ic_person_white_120dp);
            sBusinessPicture = BitmapFactory.decodeResource(res, R.drawable.ic_business_white_120dp);
            sVoicemailPicture = BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_avatar);
            final Paint paint = sPaint;
            paint.setTypeface(Typeface.create(res.getString(
                    R.string.letter_tile_letter_font_family), Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
        }
        // Each instance gets its own paint with bitmap filtering and dithering so that scaled
        // photos and icons draw smoothly.
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        this.mColor = sDefaultColor;
    }

    /**
     * Returns the shared default photo, loading it lazily: the cached file is tried first, and the
     * bundled resource is used when the file is absent or fails to decode.
     */
    public static Bitmap getDefaultPicture(Context ctx) {
        if (sContactPicture == null) {
            // Load contact picture
            File taskPictureFile = new File(
                    WebRequestHelper.getCacheDirectory(ctx) + "/contact_list_picture.png");
            if (taskPictureFile.exists()) {
                sContactPicture = cropToSquare(BitmapFactory.decodeFile(
                        taskPictureFile.getAbsolutePath()));
            }
            if (sContactPicture == null) {
                sContactPicture = BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.ic_contact_list_picture);
            }
        }
        return sContactPicture;
    }

    /**
     * Drops and reloads the default photo so a changed cache file is picked up; if it was never
     * loaded, nothing happens and the next getDefaultPicture call loads it.
     */
    public static void resetDefaultPicture(Context ctx) {
        if (sContactPicture != null) {
            sContactPicture = null;
            getDefaultPicture(ctx);
        }
    }

    /**
     * Pads a non-square bitmap to a square of its larger side, with the image centred and
     * transparent bands beside it; square input and null come back unchanged. For 100x60, dy = 20,
     * so the image lands in (0, 20, 100, 80) of a 100x100 bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Paint sPaint = new Paint();
        sPaint.setFilterBitmap(true);
        sPaint.setDither(true);
        // Centers the bitmap on a square canvas of its larger side
        int newSize;
        Rect sPhotoBounds;
        if (width < height) {
            int dx = (height - width) / 2;
            newSize = height;
            sPhotoBounds = new Rect(dx, 0, width + dx, height);
        } else {
            int dy = (width - height) / 2;
            newSize = width;
            sPhotoBounds = new Rect(0, dy, width, height + dy);
        }
        Bitmap cropped = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(bitmap, null, sPhotoBounds, sPaint);
        return cropped;
    }

    /**
     * Builds a closed outline centred on (offsetX + radius, offsetY + radius) by sampling one
     * point per integer x from -radius to radius along the upper half, then back along the lower
     * half with y negated. At x = ±radius the numerator a2 - b*b is zero, so the outline meets the
     * horizontal axis there. n enters only through b2 = n*n / a2; with n = 0 the denominator is 1
     * and the points lie on a circle of the given radius.
     */
    public static Path createSuperellipsePath(int offsetX, int offsetY, int radius, float n) {
        double b;
        double a = radius;
        double a2 = a * a;
        double b2 = n * n / a2;
        final Path path = new Path();
        path.moveTo(-radius, 0);
        for (int x = -radius; x <= radius; x++) {
            b = x;
            double y = Math.sqrt((a2 - (b * b)) / (1 - b2 * b * b));
            path.lineTo(x, (float) y);
        }
        for (int x = radius; x >= -radius; x--) {
            b = x;
            double y = -Math.sqrt((a2 - (b * b)) / (1 - b2 * b * b));
            path.lineTo(x, (float) y);
        }
        // Points are built around the origin, so this translation moves the centre to its target;
        // the contour is closed before the transform.
        Matrix transformMatrix = PathMatrixFactory.closePathToMatrix(path);
        transformMatrix.postTranslate(offsetX + radius, offsetY + radius);
        path.transform(transformMatrix);
        return path;
    }

    /**
     * Creates a Bitmap with the configured avatar shape, either filled or as a stroke outline
     */
    public final Bitmap createShapeBitmap(int width, int height, boolean isFill) {
        // The bitmap keeps the full requested size, while the shape is drawn as a square of the
        // smaller side centred along the longer one.
        final Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (cropped == null) {
            return null;
        }
        final Canvas canvas = new Canvas(cropped);
        final Paint sPaint = new Paint();
        sPaint.setAntiAlias(true);

        //  Set transparent background
        canvas.drawARGB(0, 0, 0, 0);

        final int BACKGROUND_COLOR = 0xFF424242;
        if (isFill) {
            sPaint.setColor(BACKGROUND_COLOR);
        } else {
            // The outline uses the stroke colour and width from preferences; a stroke is centred
            // on the shape edge, so half of it lies outside the traced square.
            sPaint.setColor(sStrokeColor);
            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setStrokeWidth(sStrokeWidth);
        }
        int draw_width = width;
        int draw_offset_x = 0;
        int draw_offset_y = 0;
        // Example: 100x80 gives draw_offset_x = 10 and draw_width = 80; when the height is larger,
        // draw_width keeps the width and only the vertical offset changes.
        if (width > height) {
            draw_offset_x = (width - height) / 2;
            draw_width = height;
        } else if (width < height) {
            draw_offset_y = (height - width) / 2;
        }
        // Leave room for the stroke
        if (sStrokeWidth > 0) {
            // Shrinks the square so the outline fits in the bitmap. With stroke 6 and offset 0 on
            // 100x80, both variants end at draw_width 66 and offsets (17, 7); a positive
            // sStrokeOffset pulls only the filled shape further in, leaving a gap between photo
            // and outline.
            draw_width -= (sStrokeWidth * 2);
            if (isFill) {
                draw_width -= ((sStrokeOffset + 1) * 2);
                draw_offset_x += (sStrokeWidth + sStrokeOffset + 1);
                draw_offset_y += (sStrokeWidth + sStrokeOffset + 1);
            } else {
                draw_width -= 2;
                draw_offset_x += (sStrokeWidth + 1);
                draw_offset_y += (sStrokeWidth + 1);
            }
        }
        final RectF rect;
        double a;
        double b;
        // Cases 0 to 7 are rectangles with growing corner radii plus the oval; cases 8 to 16 trace
        // outlines point by point. Any other type leaves the bitmap transparent, and in draw that
        // hides the photo entirely.
        switch (sShapeType) {
            case 0:
                canvas.drawRect(new RectF(draw_offset_x, draw_offset_y,
                                draw_offset_x + draw_width, draw_offset_y + draw_width),
                        sPaint);
                break;
            case 1:
                canvas.drawRoundRect(new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width), sMarginSmall, sMarginSmall, sPaint);
                break;
            case 2:
                canvas.drawOval(new RectF(draw_offset_x, draw_offset_y,
                                draw_offset_x + draw_width, draw_offset_y + draw_width),
                        sPaint);
                break;
            case 3:
                canvas.drawRoundRect(new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width), sMarginLarge, sMarginLarge, sPaint);
                break;
            case 4:
                rect = new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width);
                // The radius is a fraction of the side: draw_width 66 gives 6 here, 13 for case 5,
                // 19 for case 6 and 26 for case 7.
                canvas.drawRoundRect(rect, draw_width / 10, draw_width / 10, sPaint);
                break;
            case 5:
                rect = new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width);
                canvas.drawRoundRect(rect, draw_width / 5, draw_width / 5, sPaint);
                break;
            case 6:
                rect = new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width);
                canvas.drawRoundRect(rect, (int) (draw_width / 3.33f), (int) (draw_width / 3.33f), sPaint);
                break;
            case 7:
                rect = new RectF(draw_offset_x, draw_offset_y,
                        draw_offset_x + draw_width, draw_offset_y + draw_width);
                canvas.drawRoundRect(rect, (int) (draw_width / 2.5f), (int) (draw_width / 2.5f), sPaint);
                break;
            case 8: // |x|^3 + |y|^3 = r^3
                // With half-width r, y = cbrt(r³ - |x|³), so the points run from (-r, 0) through
                // (0, r) to (r, 0); draw_width 66 gives r = 33 and b = 35937.
                final int translateOthersTo = draw_width / 2;
                b = translateOthersTo * translateOthersTo * translateOthersTo;
                final Path path = new Path();
                path.moveTo(-translateOthersTo, 0);
                for (int x = -translateOthersTo; x <= translateOthersTo; x++) {
                    double y = Math.cbrt(b - Math.abs(x * x * x));
                    path.lineTo(x, (float) y);
                }
                for (int x = translateOthersTo; x >= -translateOthersTo; x--) {
                    double y = -Math.cbrt(b - Math.abs(x * x * x));
                    path.lineTo(x, (float) y);
                }
                // Closing joins the last lower-half point back to the start, and the translation
                // moves the origin-centred outline to the middle of the drawing square.
                final Matrix transformMatrix = PathMatrixFactory.closePathToMatrix(path);
                transformMatrix.postTranslate(draw_offset_x + translateOthersTo, draw_offset_y + translateOthersTo);
                path.transform(transformMatrix);
                canvas.drawPath(path, sPaint);
                break;
            case 9: // 1/2
                // The superellipse cases differ only in n; the radius is half the square side,
                // truncated for odd widths.
                canvas.drawPath(createSuperellipsePath(draw_offset_x, draw_offset_y, draw_width / 2, 0.5f), sPaint);
                break;
            case 10: // 3/5
                canvas.drawPath(createSuperellipsePath(draw_offset_x, draw_offset_y, draw_width / 2, 0.6f), sPaint);
                break;
            case 11: // 7/10
                canvas.drawPath(createSuperellipsePath(draw_offset_x, draw_offset_y, draw_width / 2, 0.7f), sPaint);
                break;
            case 12: // 4/5
                canvas.drawPath(createSuperellipsePath(draw_offset_x, draw_offset_y, draw_width / 2, 0.8f), sPaint);
                break;
            case 13: // 19/20
                canvas.drawPath(createSuperellipsePath(draw_offset_x, draw_offset_y, draw_width / 2, 0.95f), sPaint);
                break;
            case 14: // Rhombus
                // y = r - |x| gives straight edges that meet at the midpoints of the square's four
                // sides, a diamond.
                final int xCenter = draw_width / 2;
                final Path path1 = new Path();
                final double r = xCenter;
                path1.moveTo(-xCenter, 0);
                for (int x = -xCenter; x <= xCenter; x++) {
                    a = r - Math.abs(x);
                    path1.lineTo(x, (float) a);
                }
                for (int x = xCenter; x >= -xCenter; x--) {
                    a = r - Math.abs(x);
                    a *= -1;
                    path1.lineTo(x, (float) a);
                }
                final Matrix transformMatrix1 = PathMatrixFactory.closePathToMatrix(path1);
                transformMatrix1.postTranslate(xCenter + draw_offset_x, xCenter + draw_offset_y);
                path1.transform(transformMatrix1);
                canvas.drawPath(path1, sPaint);
                break;
            case 15: // Something like a squircle
                final int translateOthersTo2 = draw_width / 2;
                // b = r^0.75, so at x = 0 the height is b^1.33, close to r, and at |x| = r the
                // base reaches 0 and y is 0.
                b = Math.pow(translateOthersTo2, 0.75);
                final Path path2 = new Path();
                final double posY = b;
                path2.moveTo(0 - translateOthersTo2, 0);
                for (int x = -translateOthersTo2; x <= translateOthersTo2; x++) {
                    double y = Math.pow(posY - Math.pow(Math.abs(x), 0.75), 1.33);
                    path2.lineTo(x, (float) y);
                }
                for (int x = translateOthersTo2; x >= -translateOthersTo2; x--) {
                    double y = Math.pow(posY - Math.pow(Math.abs(x), 0.75), 1.33);
                    y *= -1;
                    path2.lineTo(x, (float) y);
                }
                final Matrix transformMatrix2 = PathMatrixFactory.closePathToMatrix(path2);
                transformMatrix2.postTranslate(draw_offset_x + translateOthersTo2, draw_offset_y + translateOthersTo2);
                path2.transform(transformMatrix2);
                canvas.drawPath(path2, sPaint);
                break;
            case 16: // |x|^(1/2) + |y|^(1/2) = r^(1/2)
                final int translateOthersTo3 = draw_width / 2;
                // y = (√r - √|x|)² bends the sides inward: it is r at x = 0, r/4 at |x| = r/4, and
                // 0 at |x| = r.
                b = Math.sqrt(translateOthersTo3);
                final Path path3 = new Path();
                path3.moveTo(0 - translateOthersTo3, 0);
                for (int x = -translateOthersTo3; x <= translateOthersTo3; x++) {
                    double y = Math.pow(b - Math.sqrt(Math.abs(x)), 2);
                    path3.lineTo(x, (float) y);
                }
                for (int x = translateOthersTo3; x >= -translateOthersTo3; x--) {
                    double y = Math.pow(b - Math.sqrt(Math.abs(x)), 2);
                    y *= -1;
                    path3.lineTo(x, (float) y);
                }
                final Matrix transformMatrix3 = PathMatrixFactory.closePathToMatrix(path3);
                transformMatrix3.postTranslate(draw_offset_x + translateOthersTo3, draw_offset_y + translateOthersTo3);
                path3.transform(transformMatrix3);
                canvas.drawPath(path3, sPaint);
                break;
        }
        return cropped;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Nothing is drawn while the drawable is hidden or before its bounds are set.
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
        if (sUseImage) {
            int crop_width = bounds.width();
            int crop_height = bounds.height();
            if (crop_width > 0 && crop_height > 0) {
                // Rebuilds the shared mask when none exists, when the size differs from the cached
                // one, or when a stroke is configured but no stroke bitmap is cached; otherwise
                // every instance of the same size reuses the same bitmaps.
                if (sCachedBitmap == null || sCachedWidth != crop_width
                        || sCachedHeight != crop_height
                        || (sStrokeWidth != 0 && cachedStrokeBitmap == null)) {
                    mCachedShape = createShapeBitmap(crop_width, crop_height, true);
                    if (sStrokeWidth != 0) {
                        mCachedStroke = createShapeBitmap(crop_width, crop_height, false);
                    }
                    // A failed build clears the whole cache so that the next draw retries instead
                    // of reusing bitmaps of another size.
                    if (mCachedShape != null) {
                        sCachedWidth = crop_width;
                        sCachedHeight = crop_height;
                        sCachedBitmap = mCachedShape;
                        if (sStrokeWidth != 0) {
                            cachedStrokeBitmap = mCachedStroke;
                        }
                    } else {
                        sCachedBitmap = null;
                        cachedStrokeBitmap = null;
                        sCachedWidth = -1;
                        sCachedHeight = -1;
                    }
                } else {
                    mCachedShape = sCachedBitmap;
                    if (sStrokeWidth != 0) {
                        mCachedStroke = cachedStrokeBitmap;
                    }
                }
            }
            // Without a mask there is nothing to compose the photo into, so the avatar is skipped.
            if (mCachedShape == null) {
                return;
            }
            // Offscreen layer the size of the mask: the photo is drawn first, then the mask with
            // DST_IN keeps photo pixels only where the mask is opaque, scaled by the mask's alpha.
            final Bitmap cropped = Bitmap.createBitmap(mCachedShape.getWidth(), mCachedShape.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(cropped);
            final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Bitmap profile = mBitmap;
            int _h;
            int _w;
            if (profile != null) {
                // _h receives the width and _w the height; drawTile uses them as the right and
                // bottom of the source rectangle, so the whole bitmap is sampled.
                _h = profile.getWidth();
                _w = profile.getHeight();
            } else {
                profile = sContactPicture;
                _h = profile.getWidth();
                _w = profile.getHeight();
            }
            // Resize photo
            drawTile(profile, _h, _w, c);
            // Draw shape
            c.drawBitmap(mCachedShape, 0f, 0f, sPaint);
            sPaint.setXfermode(null);
            // The composed layer and the stroke are drawn at the canvas origin at their own size,
            // with the stroke last so that it sits over the photo's edge.
            canvas.drawBitmap(cropped, 0f, 0f, null);
            // Draw stroke
            if (sStrokeWidth != 0) {
                canvas.drawBitmap(mCachedStroke, 0f, 0f, null);
            }
            return;
        }
        // Draw text image
        sPaint.setColor(mColor);
        // The colour was just replaced together with its alpha, so the alpha from setAlpha is
        // applied again for the background.
        sPaint.setAlpha(mPaint.getAlpha());
        // Draw letter tile.
        final Rect bounds1 = getBounds();
        // Using the smaller side keeps the circle and the letter inside non-square bounds.
        final int minDimension = Math.min(bounds1.width(), bounds1.height());
        if (mCircle) {
            canvas.drawCircle(bounds1.centerX(), bounds1.centerY(), minDimension / 2, sPaint);
        } else {
            canvas.drawRect(bounds1, sPaint);
        }
        if (mLetter != null) {
            // Draw the letter only if the first character is an ASCII letter
            sChars[0] = mLetter;
            // The text size scales with the smaller tile side, mScale and the resource ratio.
            sPaint.setTextSize(mScale * sLetterToTileRatio * minDimension);
            sPaint.getTextBounds(sChars, 0, 1, sBoundsRect);
            sPaint.setColor(sFontColor);
            // The glyph bounds' exact centre is negative for glyphs above the baseline, so
            // subtracting it moves the baseline until the glyph's visual centre sits on the tile
            // centre plus the mOffsetY shift.
            canvas.drawText(sChars, 0, 1, bounds1.centerX(), bounds1.centerY() + mOffsetY * bounds1
                    .height() - sBoundsRect.exactCenterY(), sPaint);
        } else {
            // Draw the default image if there is no letter to be drawn
            Bitmap img;
            // Unknown contact types fall back to the person icon.
            switch (mContactType) {
                case 2:
                    img = sBusinessPicture;
                    break;
                case 3:
                    img = sVoicemailPicture;
                    break;
                case 1:
                default:
                    img = sPersonPicture;
                    break;
            }
            // The icon is scaled into the same centred square that drawTile uses for photos.
            int _h1 = img.getWidth();
            int _w1 = img.getHeight();
            // Resize contact picture
            drawTile(img, _h1, _w1, canvas);
        }
    }

    /**
     * Takes the letter from the first character of the display name and picks the
     * background colour from the hash of the key
     */
    public LetterTileDrawable setLetterAndColor(final String displayName, final String key) {
        // Only ASCII letters yield a letter; digits, symbols, other scripts and empty names leave
        // mLetter null, so draw shows the contact-type icon.
        Character firstChar = null;
        if (displayName != null && displayName.length() > 0) {
            final char first = displayName.charAt(0);
            if (('A' <= first && first <= 'Z') || ('a' <= first && first <= 'z')) {
                firstChar = Character.toUpperCase(displayName.charAt(0));
            }
        }
        mLetter = firstChar;
        int color = sDefaultColor;
        // The same key always maps to the same palette entry; for example, a hash of 23 with 8
        // colours selects index 7. Voicemail contacts and empty keys keep the default colour.
        if (!TextUtils.isEmpty(key) && mContactType != 3) {
            final int index = (int) ((Math.abs(key.hashCode())) % sColors.length());
            color = sColors.getColor(index, sDefaultColor);
        }
        mColor = color;
        return this;
    }


    @Override
    public void setAlpha(int alpha) {
        // Affects bitmaps drawn by drawTile and, through the copied alpha, the letter tile
        // background.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Applies only to bitmaps drawn with mPaint in drawTile; the shared letter paint and the
        // composed mask layer do not use it.
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Fits the bitmap into a square centred in the bounds, with a side of mScale times the smaller
     * bounds side, shifted down by mOffsetY times the height. For bounds (0, 0, 200, 100), mScale
     * 1 and mOffsetY 0.1, size is 50 and the target is (50, 10, 150, 110).
     */
    public final void drawTile(Bitmap bitmap, int _h, int _w, Canvas canvas) {
        final Rect destRect = copyBounds();
        final int minDimension = Math.min(destRect.width(), destRect.height());
        final int size = (int) (mScale * minDimension / 2);
        destRect.set((destRect.centerX() - size),
                (int) (mOffsetY * destRect.height() + (float) (destRect.centerY() - size)),
                (destRect.centerX() + size),
                (int) (mOffsetY * destRect.height() + (float) (destRect.centerY() + size)));
        // sBoundsRect is shared static scratch, so it holds the full source size only for this
        // call.
        sBoundsRect.set(0, 0, _h, _w);
        canvas.drawBitmap(bitmap, sBoundsRect, destRect, mPaint);
    }
}
