/*
 * Holds one background style: either a color or gradient fill with an optional frame, rounded
 * corners and padding over a base layer, or a picture file in the backgrounds directory named
 * after the prefix. Values come from the constructors, from the simple-xml @Element fields, or
 * from preferences whose keys join the prefix with a fixed suffix; savePreferences writes those
 * keys back. Reading preferences sets needsReload and, when loadPending is set, starts a thread
 * that runs loadBackground. The getters wait for that thread, load on the calling thread if
 * needsReload is still set, and then hand out drawables, usually as copies made from the loaded
 * drawable's constant state.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import app.settings.AppSettings2;
import app.settings.ContactUtils;
import app.settings.PrefReader;
import app.callfilter.web.KeyBuilder;
import app.settings.ErrorLogger;
import text.TextBuilder;
import unnamed.FileNames;
import app.ui.ScaledBitmapDrawable;
import drawable.TrackedDrawable;
import png.PngDrawable;
import pngcheck.PngChecker;
import gif.GifChecker;
import gif.GifDrawable;
import webpcheck.WebpChecker;
import ninepatch.NinePatchFactory;
import ru.lanlaren.acontactnext.myApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BackgroundSettings {
    /**
     * Tag for the loader-thread errors and the wait messages; the picture decoders log under the
     * separate tag "CBS".
     */
    final static String TAG = "AGC_CBS";

    /**
     * Set only by loadOnResult when ch is -1; readPreferences clears it and starts loadingThread,
     * so one pending request gives one thread.
     */
    public boolean loadPending = false;
    /**
     * Holds the last thread that readPreferences started and is never reset to null, so later
     * waits join it again; a join on a finished thread returns at once.
     */
    public Thread loadingThread = null;
    /**
     * True from creation and after every preference read; only a completed loadBackground sets it
     * to false. awaitLoaded and getViewBackgroundDrawable use it to decide whether to wait and
     * load.
     */
    public boolean needsReload = true;

    /**
     * Snapshot taken by the full constructor. The copy constructor does not copy this field, so
     * the snapshot's own original is null, and the prefix-and-copy constructor needs
     * other.original to be non-null.
     */
    public BackgroundSettings original;

    /**
     * Base of every preference key and also the file name, without extension, of the background
     * picture.
     */
    @Element
    public String preference_prefix;

    @Element
    public boolean change_background = false;

    /**
     * With required = false, XML that lacks these two elements leaves false and 1 in place.
     */
    @Element(required = false)
    public boolean is_png_background = false;
    /**
     * A value of 0 becomes the true flag passed to the GIF, WebP and PNG drawables; the raw value
     * goes to ScaledBitmapDrawable.
     */
    @Element(required = false)
    public int scalingtype = 1;

    /**
     * In createDrawable, 0 gives a solid fill, 1 a two-color gradient and any other value a
     * three-color gradient.
     */
    @Element
    public int backgroundtype = 0;
    /**
     * Values 1 to 7 select a gradient orientation in createDrawable; 0 and any other value give
     * BL_TR.
     */
    @Element
    public int backgroundgradient = 0;
    @Element
    public int backgroundcolor = 0;
    @Element
    public int backgroundcolor2 = 0;
    @Element
    public int backgroundcolor3 = 0;

    /**
     * Applied as a stroke only when above 0, and used without density scaling, unlike
     * radius_corners.
     */
    @Element
    public int frame_width = 0;
    @Element
    public int frame_color = 0;
    /**
     * Multiplied by myApplication.density before use; any value above 0 also makes createDrawable
     * add the base layer.
     */
    @Element
    public int radius_corners = 0;

    /**
     * The four paddings are the insets of the main fill inside the base layer, passed to
     * setLayerInset unscaled.
     */
    @Element
    public int padding_left = 0;
    @Element
    public int padding_top = 0;
    @Element
    public int padding_right = 0;
    @Element
    public int padding_bottom = 0;

    /**
     * The base-layer fields use the same encoding as backgroundtype, backgroundgradient and the
     * three colors.
     */
    @Element
    public int basebackgroundtype = 0;
    @Element
    public int basebackgroundgradient = 0;
    @Element
    public int basebackgroundcolor = 0;
    @Element
    public int basebackgroundcolor2 = 0;
    @Element
    public int basebackgroundcolor3 = 0;

    /**
     * Sets scalingtype to 1 and the three picture flags to false whatever the caller's intent,
     * then keeps a copy of the result in original.
     */
    public BackgroundSettings(String preference_prefix, boolean change_background, int backgroundtype,
                              int backgroundgradient, int backgroundcolor, int backgroundcolor2, int backgroundcolor3,
                              int frame_width, int frame_color, int radius_corners,
                              int padding_left, int padding_top, int padding_right, int padding_bottom,
                              int basebackgroundtype, int basebackgroundgradient, int basebackgroundcolor, int basebackgroundcolor2, int basebackgroundcolor3) {
        this.preference_prefix = preference_prefix;
        this.change_background = change_background;
        this.is_png_background = false;
        this.isNinePatch = false;
        this.isAnimated = false;
        this.isVideo = false;
        this.scalingtype = 1;
        this.backgroundtype = backgroundtype;
        this.backgroundgradient = backgroundgradient;
        this.backgroundcolor = backgroundcolor;
        this.backgroundcolor2 = backgroundcolor2;
        this.backgroundcolor3 = backgroundcolor3;
        this.frame_width = frame_width;
        this.frame_color = frame_color;
        this.radius_corners = radius_corners;
        this.padding_left = padding_left;
        this.padding_top = padding_top;
        this.padding_right = padding_right;
        this.padding_bottom = padding_bottom;
        this.basebackgroundtype = basebackgroundtype;
        this.basebackgroundgradient = basebackgroundgradient;
        this.basebackgroundcolor = basebackgroundcolor;
        this.basebackgroundcolor2 = basebackgroundcolor2;
        this.basebackgroundcolor3 = basebackgroundcolor3;
        this.original = new BackgroundSettings(this);
    }

    /**
     * All fields keep their declared defaults and original stays null.
     */
    public BackgroundSettings() {
    }

    /**
     * Copies every setting and picture flag, but not original, drawable, thumbnail or the loading
     * state; needsReload stays at its default true, so the copy loads its own drawable on first
     * use.
     */
    public BackgroundSettings(BackgroundSettings other) {
        this.preference_prefix = other.preference_prefix;
        this.change_background = other.change_background;
        this.is_png_background = other.is_png_background;
        this.isNinePatch = other.isNinePatch;
        this.isAnimated = other.isAnimated;
        this.isVideo = other.isVideo;
        this.scalingtype = other.scalingtype;
        this.backgroundcolor = other.backgroundcolor;
        this.backgroundtype = other.backgroundtype;
        this.backgroundgradient = other.backgroundgradient;
        this.backgroundcolor2 = other.backgroundcolor2;
        this.backgroundcolor3 = other.backgroundcolor3;
        this.frame_width = other.frame_width;
        this.frame_color = other.frame_color;
        this.radius_corners = other.radius_corners;
        this.padding_left = other.padding_left;
        this.padding_top = other.padding_top;
        this.padding_right = other.padding_right;
        this.padding_bottom = other.padding_bottom;
        this.basebackgroundcolor = other.basebackgroundcolor;
        this.basebackgroundtype = other.basebackgroundtype;
        this.basebackgroundgradient = other.basebackgroundgradient;
        this.basebackgroundcolor2 = other.basebackgroundcolor2;
        this.basebackgroundcolor3 = other.basebackgroundcolor3;
    }

    /**
     * Copies other under a new prefix, giving both the copy and its original snapshot that prefix,
     * so the two use the same preference keys and picture file name.
     */
    public BackgroundSettings(String preference_prefix, BackgroundSettings other) {
        this(other);
        this.original = new BackgroundSettings(other.original);
        this.preference_prefix = preference_prefix;
        this.original.preference_prefix = preference_prefix;
    }

    /**
     * Solid fill: backgroundtype 0, all three colors equal to color, frame width 0, radius 0 and
     * no padding, so createDrawable returns the plain fill with no base layer.
     */
    public BackgroundSettings(String preference_prefix, int color) {
        this(preference_prefix, false, 0, 1, color, color, color, 0, 0xFF000000, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0);
    }

    /**
     * backgroundtype 1 with gradient 1 gives a BOTTOM_TOP gradient from backgroundcolor to
     * backgroundcolor2; padding_right and padding_bottom are 1, so the fill sits over a solid
     * basebackgroundcolor layer that shows as a one-unit line on the right and bottom edges.
     */
    public BackgroundSettings(String preference_prefix, int backgroundcolor, int backgroundcolor2, int basebackgroundcolor) {
        this(preference_prefix, false, 1, 1, backgroundcolor, backgroundcolor2, backgroundcolor, 0, 0xFF000000, 0, 0, 0, 1, 1, 0, 1, basebackgroundcolor, basebackgroundcolor, basebackgroundcolor);
    }

    public BackgroundSettings(String preference_prefix, int backgroundcolor, int backgroundcolor2, int basebackgroundcolor, int basebackgroundcolor2) {
        // Same BOTTOM_TOP gradient, but padding is 1 on the left, top and right and the base is
        // itself a BOTTOM_TOP gradient from basebackgroundcolor to basebackgroundcolor2, showing
        // on those three edges.
        this(preference_prefix, false, 1, 1, backgroundcolor, backgroundcolor2, backgroundcolor, 0, 0xFF000000, 0, 1, 1, 1, 0, 1, 1, basebackgroundcolor, basebackgroundcolor2, basebackgroundcolor);
    }

    /**
     * With ch -1 the values are read and a background load is started on a new thread; with 0 the
     * values are read without loading; with any other value nothing is read, yet needsReload is
     * still set and a load left pending from an earlier call still starts.
     */
    public void loadOnResult(NullSafePreferences prefs, int ch) {
        if (ch == -1) {
            this.loadPending = true;
        } else if (ch != 0) {
            prefs = null;
        }
        readPreferences(prefs);
    }

    /**
     * Each key falls back to the current field value, so a missing key keeps the old setting. The
     * three choice fields and scalingtype go through PrefReader.readChoice because savePreferences
     * stores them as strings.
     */
    public void readPreferences(NullSafePreferences prefs) {
        if (prefs != null) {
            this.change_background = prefs.getBoolean(build(preference_prefix,"_change_background"),this.change_background);
            this.is_png_background = prefs.getBoolean(build(preference_prefix,"_png_background"),this.is_png_background);
            String key;
            key = build(preference_prefix,"_scalingtype");
            this.scalingtype = PrefReader.readChoice(this.scalingtype, prefs, key);
            key = build(preference_prefix,"_backgroundtype");
            this.backgroundtype = PrefReader.readChoice(this.backgroundtype, prefs, key);
            key = build(preference_prefix,"_backgroundgradient");
            this.backgroundgradient = PrefReader.readChoice(this.backgroundgradient, prefs, key);
            this.backgroundcolor = prefs.getInt(build(preference_prefix,"_backgroundcolor"),this.backgroundcolor);
            this.backgroundcolor2 = prefs.getInt(build(preference_prefix,"_backgroundcolor2"),this.backgroundcolor2);
            this.backgroundcolor3 = prefs.getInt(build(preference_prefix,"_backgroundcolor3"),this.backgroundcolor3);
            this.frame_width = prefs.getInt(build(preference_prefix,"_frame_width"),this.frame_width);
            this.frame_color = prefs.getInt(build(preference_prefix,"_frame_color"),this.frame_color);
            this.radius_corners = prefs.getInt(build(preference_prefix,"_radius_corners"),this.radius_corners);
            this.padding_left = prefs.getInt(build(preference_prefix,"_padding_left"),this.padding_left);
            this.padding_top= prefs.getInt(build(preference_prefix,"_padding_top"),this.padding_top);
            this.padding_right = prefs.getInt(build(preference_prefix,"_padding_right"),this.padding_right);
            this.padding_bottom = prefs.getInt(build(preference_prefix,"_padding_bottom"),this.padding_bottom);
            key = build(preference_prefix,"_basebackgroundtype");
            this.basebackgroundtype = PrefReader.readChoice(this.basebackgroundtype, prefs, key);
            key = build(preference_prefix,"_basebackgroundgradient");
            this.basebackgroundgradient = PrefReader.readChoice(this.basebackgroundgradient, prefs, key);
            this.basebackgroundcolor = prefs.getInt(build(preference_prefix,"_basebackgroundcolor"),this.basebackgroundcolor);
            this.basebackgroundcolor2 = prefs.getInt(build(preference_prefix,"_basebackgroundcolor2"),this.basebackgroundcolor2);
            this.basebackgroundcolor3 = prefs.getInt(build(preference_prefix,"_basebackgroundcolor3"),this.basebackgroundcolor3);

            // The prefix goes to ContactUtils.deletePictureFile only when the picture option is
            // off after reading.
            if (!this.is_png_background) {
                ContactUtils.deletePictureFile(preference_prefix);
            }
        }

        // Set even when prefs is null, so the next getter reloads the drawable from the current
        // fields.
        needsReload = true;
        if (loadPending) {
            loadPending = false;
            // If loadBackground throws, the error is only logged and needsReload stays true, so a
            // later awaitLoaded or getViewBackgroundDrawable loads again on its own thread.
            loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadBackground();
                    } catch (Exception e) {
                        Log.e(TAG, preference_prefix + ": " + e.toString());
                    }
                }
            });
            loadingThread.start();
        }
    }

    /**
     * Every key in readPreferences, loadPreference and savePreferences is built here from the same
     * prefix and suffix, which keeps the three methods on the same keys.
     */
    private static String build(String prefix, String suffix) {
        return KeyBuilder.concat(new StringBuilder(), prefix, suffix);
    }

    /**
     * Refreshes a single value chosen by Option: 0 and 1 are the two flags, 2 to 18 follow the
     * field order from backgroundtype to basebackgroundcolor3, and 19 is scalingtype. Choice
     * fields go through Integer.parseInt, so a stored string that is not a number throws
     * NumberFormatException. No load is started and the picture file is left alone.
     */
    public void loadPreference(SharedPreferences prefs, int Option) {
        if (prefs != null) {
            switch (Option) {
                case 0:
                    this.change_background = prefs.getBoolean(build(preference_prefix,"_change_background"),this.change_background);
                    break;
                case 1:
                    this.is_png_background = prefs.getBoolean(build(preference_prefix,"_png_background"),this.is_png_background);
                    break;
                case 2:
                    this.backgroundtype = Integer.parseInt(prefs.getString(build(preference_prefix,"_backgroundtype"),String.valueOf(backgroundtype)));
                    break;
                case 3:
                    this.backgroundgradient = Integer.parseInt(prefs.getString(build(preference_prefix,"_backgroundgradient"),String.valueOf(backgroundgradient)));
                    break;
                case 4:
                    this.backgroundcolor = prefs.getInt(build(preference_prefix,"_backgroundcolor"),this.backgroundcolor);
                    break;
                case 5:
                    this.backgroundcolor2 = prefs.getInt(build(preference_prefix,"_backgroundcolor2"),this.backgroundcolor2);
                    break;
                case 6:
                    this.backgroundcolor3 = prefs.getInt(build(preference_prefix,"_backgroundcolor3"),this.backgroundcolor3);
                    break;
                case 7:
                    this.frame_width = prefs.getInt(build(preference_prefix,"_frame_width"),this.frame_width);
                    break;
                case 8:
                    this.frame_color = prefs.getInt(build(preference_prefix,"_frame_color"),this.frame_color);
                    break;
                case 9:
                    this.radius_corners = prefs.getInt(build(preference_prefix,"_radius_corners"),this.radius_corners);
                    break;
                case 10:
                    this.padding_left = prefs.getInt(build(preference_prefix,"_padding_left"),this.padding_left);
                    break;
                case 11:
                    this.padding_top= prefs.getInt(build(preference_prefix,"_padding_top"),this.padding_top);
                    break;
                case 12:
                    this.padding_right = prefs.getInt(build(preference_prefix,"_padding_right"),this.padding_right);
                    break;
                case 13:
                    this.padding_bottom = prefs.getInt(build(preference_prefix,"_padding_bottom"),this.padding_bottom);
                    break;
                case 14:
                    this.basebackgroundtype = Integer.parseInt(prefs.getString(build(preference_prefix,"_basebackgroundtype"),String.valueOf(basebackgroundtype)));
                    break;
                case 15:
                    this.basebackgroundgradient = Integer.parseInt(prefs.getString(build(preference_prefix,"_basebackgroundgradient"),String.valueOf(basebackgroundgradient)));
                    break;
                case 16:
                    this.basebackgroundcolor = prefs.getInt(build(preference_prefix,"_basebackgroundcolor"),this.basebackgroundcolor);
                    break;
                case 17:
                    this.basebackgroundcolor2 = prefs.getInt(build(preference_prefix,"_basebackgroundcolor2"),this.basebackgroundcolor2);
                    break;
                case 18:
                    this.basebackgroundcolor3 = prefs.getInt(build(preference_prefix,"_basebackgroundcolor3"),this.basebackgroundcolor3);
                    break;
                case 19:
                    this.scalingtype = Integer.parseInt(prefs.getString(build(preference_prefix,"_scalingtype"),String.valueOf(scalingtype)));
                    break;
                default:
                    break;
            }
            // Set for any Option, including values outside 0 to 19 that change nothing, but only
            // when prefs is non-null.
            needsReload = true;
        }
    }

    /**
     * Compares every stored setting except preference_prefix. The nine-patch, animated and video
     * flags count only when neither object still needs a reload, because loadBackground is what
     * sets them. A null other throws.
     */
    public boolean differsFrom(BackgroundSettings other) {
        if (this.change_background != other.change_background) return true;
        if (this.is_png_background != other.is_png_background) return true;
        if (this.isNinePatch != other.isNinePatch || this.isAnimated != other.isAnimated || this.isVideo != other.isVideo) {
            if (this.needsReload == other.needsReload && !this.needsReload) return true;
        }
        if (this.backgroundcolor != other.backgroundcolor) return true;
        if (this.scalingtype != other.scalingtype) return true;
        if (this.backgroundtype != other.backgroundtype) return true;
        if (this.backgroundgradient != other.backgroundgradient) return true;
        if (this.backgroundcolor2 != other.backgroundcolor2) return true;
        if (this.backgroundcolor3 != other.backgroundcolor3) return true;
        if (this.frame_width != other.frame_width) return true;
        if (this.frame_color != other.frame_color) return true;
        if (this.radius_corners != other.radius_corners) return true;
        if (this.padding_left != other.padding_left) return true;
        if (this.padding_top != other.padding_top) return true;
        if (this.padding_right != other.padding_right) return true;
        if (this.padding_bottom != other.padding_bottom) return true;
        if (this.basebackgroundcolor != other.basebackgroundcolor) return true;
        if (this.basebackgroundtype != other.basebackgroundtype) return true;
        if (this.basebackgroundgradient != other.basebackgroundgradient) return true;
        if (this.basebackgroundcolor2 != other.basebackgroundcolor2) return true;
        if (this.basebackgroundcolor3 != other.basebackgroundcolor3) return true;
        return false;
    }

    /**
     * Choice fields are written as strings, matching the parsing in readPreferences and
     * loadPreference. The picture-kind flags are not saved, since loadBackground rebuilds them
     * from the file extension.
     */
    public void savePreferences(NullSafePreferences prefs) {
        NullSafeEditor ed = prefs.edit();
        ed.putBoolean(build(preference_prefix,"_change_background"),this.change_background);
        ed.putBoolean(build(preference_prefix,"_png_background"),this.is_png_background);
        ed.putString(build(preference_prefix,"_scalingtype"),String.valueOf(scalingtype));
        ed.putInt(build(preference_prefix,"_backgroundcolor"),this.backgroundcolor);
        ed.putString(build(preference_prefix,"_backgroundtype"),String.valueOf(backgroundtype));
        ed.putString(build(preference_prefix,"_backgroundgradient"),String.valueOf(backgroundgradient));
        ed.putInt(build(preference_prefix,"_backgroundcolor2"),this.backgroundcolor2);
        ed.putInt(build(preference_prefix,"_backgroundcolor3"),this.backgroundcolor3);
        ed.putInt(build(preference_prefix,"_frame_width"),this.frame_width);
        ed.putInt(build(preference_prefix,"_frame_color"),this.frame_color);
        ed.putInt(build(preference_prefix,"_radius_corners"),this.radius_corners);
        ed.putInt(build(preference_prefix,"_padding_left"),this.padding_left);
        ed.putInt(build(preference_prefix,"_padding_top"),this.padding_top);
        ed.putInt(build(preference_prefix,"_padding_right"),this.padding_right);
        ed.putInt(build(preference_prefix,"_padding_bottom"),this.padding_bottom);
        ed.putInt(build(preference_prefix,"_basebackgroundcolor"),this.basebackgroundcolor);
        ed.putString(build(preference_prefix,"_basebackgroundtype"),String.valueOf(basebackgroundtype));
        ed.putString(build(preference_prefix,"_basebackgroundgradient"),String.valueOf(basebackgroundgradient));
        ed.putInt(build(preference_prefix,"_basebackgroundcolor2"),this.basebackgroundcolor2);
        ed.putInt(build(preference_prefix,"_basebackgroundcolor3"),this.basebackgroundcolor3);
        ed.commit();
    }

    /**
     * Builds the fill from the current fields. Example: backgroundtype 2, backgroundgradient 3 and
     * radius 10 at density 2 give a LEFT_RIGHT three-color gradient with 20-pixel corners, and the
     * radius alone is enough to wrap it in a LayerDrawable over the base.
     */
    private Drawable createDrawable() {
        GradientDrawable background;
        if (backgroundtype == 0) {
            background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { backgroundcolor, backgroundcolor });
        } else {
            // BL_TR is the fallback when backgroundgradient is 0 or outside 1 to 7.
            GradientDrawable.Orientation go = GradientDrawable.Orientation.BL_TR;
            switch (backgroundgradient) {
                case 1: go = GradientDrawable.Orientation.BOTTOM_TOP; break;
                case 2: go = GradientDrawable.Orientation.BR_TL; break;
                case 3: go = GradientDrawable.Orientation.LEFT_RIGHT; break;
                case 4: go = GradientDrawable.Orientation.RIGHT_LEFT; break;
                case 5: go = GradientDrawable.Orientation.TL_BR; break;
                case 6: go = GradientDrawable.Orientation.TOP_BOTTOM; break;
                case 7: go = GradientDrawable.Orientation.TR_BL; break;
            }
            if (backgroundtype == 1) {
                background = new GradientDrawable(go,new int[] { backgroundcolor, backgroundcolor2 });
            } else {
                background = new GradientDrawable(go,new int[] { backgroundcolor, backgroundcolor2, backgroundcolor3 });
            }
        }
        if (this.frame_width > 0) {
            background.setStroke(this.frame_width, this.frame_color);
        }
        if (this.radius_corners > 0) {
            background.setCornerRadius((int) (this.radius_corners * myApplication.density));
        }

        Drawable drawable = background;
        // Any padding, or rounded corners, adds a full-size base layer that fills the padding
        // strip or the areas left outside the corners.
        if (this.padding_top > 0 || this.padding_left > 0 || this.padding_right > 0 || this.padding_bottom > 0 || this.radius_corners > 0) {
            GradientDrawable base_background;

            if (this.basebackgroundtype == 0) {
                base_background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { this.basebackgroundcolor, this.basebackgroundcolor });
            } else {
                GradientDrawable.Orientation go = GradientDrawable.Orientation.BL_TR;
                switch (this.basebackgroundgradient) {
                    case 1: go = GradientDrawable.Orientation.BOTTOM_TOP; break;
                    case 2: go = GradientDrawable.Orientation.BR_TL; break;
                    case 3: go = GradientDrawable.Orientation.LEFT_RIGHT; break;
                    case 4: go = GradientDrawable.Orientation.RIGHT_LEFT; break;
                    case 5: go = GradientDrawable.Orientation.TL_BR; break;
                    case 6: go = GradientDrawable.Orientation.TOP_BOTTOM; break;
                    case 7: go = GradientDrawable.Orientation.TR_BL; break;
                }
                if (this.basebackgroundtype == 1) {
                    base_background = new GradientDrawable(go,new int[] { this.basebackgroundcolor, this.basebackgroundcolor2 });
                } else {
                    base_background = new GradientDrawable(go,new int[] { this.basebackgroundcolor, this.basebackgroundcolor2, this.basebackgroundcolor3 });
                }
            }

            // Layer 0 is drawn first, so the base sits under the main fill; only layer 1 is inset
            // by the paddings.
            Drawable drawables[] = new Drawable[2];
            drawables[0] = base_background;
            drawables[1] = drawable;
            drawable = new LayerDrawable(drawables);
            ((LayerDrawable)drawable).setLayerInset(0, 0, 0, 0, 0);
            ((LayerDrawable)drawable).setLayerInset(1, this.padding_left, this.padding_top, this.padding_right, this.padding_bottom);
        }

        return drawable;
    }

    /**
     * Scaled bitmap of the picture or the video frame; createThumbnailDrawable uses it when it is
     * present.
     */
    public transient Bitmap thumbnail = null;
    /**
     * Result of the last load. It is left unchanged when no picture extension is found, and set to
     * null when the picture needs a fallback bitmap that cannot be loaded.
     */
    public transient Drawable drawable = null;
    /**
     * The three picture-kind flags are cleared at the start of each picture load and set by the
     * branch that matches the extension.
     */
    public boolean isNinePatch = false;
    public boolean isAnimated = false;
    public boolean isVideo = false;

    /**
     * For a fill, the drawable is rebuilt from the fields. For a picture, the file path is
     * backgroundsDir, a slash, the prefix and the extension, and the extension picks the decoder.
     * Clearing needsReload at the end tells the waiting getters that loading has finished.
     */
    public void loadBackground() {
        if (!is_png_background) {
            drawable = createDrawable();
        } else {
            this.isNinePatch = false;
            this.isAnimated = false;
            this.isVideo = false;
            if (thumbnail != null) thumbnail = null;

            final String extension = ContactUtils.getPictureExtension(preference_prefix);
            if (extension != null) {
                final String fn = AppSettings2.backgroundsDir + "/" + preference_prefix + extension;
                // false when the picture could not be decoded; a scaled bitmap is loaded instead
                boolean isAvailable = true;
                // A null result from the factory, or any exception, marks the picture as
                // unavailable so that the scaled bitmap below is used. The stream is closed in
                // finally and errors from close are ignored.
                if (".9.png".equals(extension)) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(fn);
                        NinePatchDrawable ninePatch = (NinePatchDrawable) (drawable = NinePatchFactory.create(myApplication.appContext, is, null));
                        if (ninePatch != null) {
                            isNinePatch = true;
                        } else {
                            isAvailable = false;
                        }
                    } catch (Exception e) {
                        Log.e("CBS", "9.PNG: "+e.toString());
                        isAvailable = false;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else if (".mp4".equals(extension)) {
                    // Only a still frame is taken, and isAvailable stays true, so the
                    // scaled-bitmap step below is skipped and this frame stays as the thumbnail.
                    this.isVideo = true;
                    this.thumbnail = ThumbnailUtils.createVideoThumbnail(fn, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                } else if (".gif".equals(extension)) {
                    // GifChecker validates the file before any decoding; an invalid file or an
                    // exception leads to the bitmap fallback.
                    try{
                        GifChecker gc = new GifChecker(fn);
                        if (gc.isValid()) {
                            drawable = new GifDrawable(myApplication.animatedTasks, fn, (this.scalingtype==0), myApplication.density);
                            isAnimated = true;
                        } else {
                            isAvailable = false;
                        }
                    }catch(Exception e){
                        Log.e("CBS", "GIF: "+e.toString());
                        isAvailable = false;
                    }
                } else if (".webp".equals(extension)) {
                    try{
                        // WebP and PNG files are validated first in the same way, and every valid
                        // file is marked as animated.
                        if (WebpChecker.isValid(fn)) {
                            drawable = TrackedDrawable.create(myApplication.animatedDrawables, fn, (this.scalingtype==0), myApplication.density);
                            isAnimated = true;
                        } else {
                            isAvailable = false;
                        }
                    }catch(Exception e){
                        Log.e("CBS", "WEBP: " + e.toString());
                        isAvailable = false;
                    }
                } else if (".png".equals(extension)) {
                    try{
                        if (PngChecker.isValid(fn)) {
                            drawable = PngDrawable.create(myApplication.animatedDrawables, fn, (this.scalingtype==0), myApplication.density);
                            isAnimated = true;
                        } else {
                            isAvailable = false;
                        }
                    }catch(Exception e){
                        Log.e("CBS", "PNG: " + e.toString());
                        isAvailable = false;
                    }
                } else {
                    // Any other extension is not decoded here and goes straight to the scaled
                    // bitmap.
                    isAvailable = false;
                }

                // Animated pictures also get a scaled still bitmap, as do pictures that failed to
                // decode. If that bitmap is null, drawable is cleared even when the animation
                // itself loaded, so only nine-patch and video results skip this call.
                if ((!isAvailable || isAnimated) && (this.thumbnail = ContactUtils.loadScaledBitmap(myApplication.appContext,fn)) == null) {
                    drawable = null;
                }
            }
        }
        // Reached even when decoding failed, so a broken file is not retried; needsReload stays
        // set only when an exception escapes this method.
        needsReload = false;
    }

    /**
     * Falls back to getDrawable, which may load on the calling thread, when no thumbnail exists,
     * as with fills and decoded nine-patches.
     */
    public final Drawable createThumbnailDrawable() {
        if (thumbnail == null) {
            return getDrawable();
        }
        ScaledBitmapDrawable sd = new ScaledBitmapDrawable(myApplication.appContext.getResources(), thumbnail, scalingtype);
        return sd;
    }

    /**
     * Checks whether a background picture file for this prefix exists in the given directory.
     */
    public boolean hasBackgroundFile(String ds) {
        // A slash is added only when ds does not already end with one, so "/d" and "/d/" both give
        // "/d/" plus the prefix; the extensions are then tried in order and the first existing
        // file ends the search.
        final String pictname = TextBuilder.start(ds).append(ds.endsWith("/") ? "" : "/").append(preference_prefix).toString();
        if (new File(FileNames.withExtension(pictname, ".9.png")).exists()) return true;
        if (new File(FileNames.withExtension(pictname, ".png")).exists()) return true;
        if (new File(FileNames.withExtension(pictname, ".jpg")).exists()) return true;
        if (new File(FileNames.withExtension(pictname, ".gif")).exists()) return true;
        if (new File(FileNames.withExtension(pictname, ".webp")).exists()) return true;
        if (new File(FileNames.withExtension(pictname, ".mp4")).exists()) return true;
        return false;
    }

    /**
     * Loads on the calling thread only when drawable is null, so a drawable from an earlier load
     * is returned even while needsReload is set. The result is null when a picture and its
     * fallback bitmap both failed.
     */
    public final Drawable getDrawable() {
        if (drawable == null) {
            loadBackground();
        }
        return drawable;
    }

    /**
     * Waits for any running load first. Fills are copied through their constant state and mutated,
     * so changes to the copy do not reach the cached drawable; a nine-patch is returned as the
     * shared instance; videos and all other pictures get the thumbnail wrapper.
     */
    public Drawable getDisplayDrawable() {
        awaitLoaded();

        if (isVideo) {
            return createThumbnailDrawable();
        }

        if (!is_png_background) {
            return getDrawable().getConstantState().newDrawable().mutate();
        } else if (isNinePatch) {
            return getDrawable();
        } else {
            return createThumbnailDrawable();
        }
    }

    /**
     * An interrupted or failed join is logged and the load then runs on the calling thread. The
     * method returns this so callers can chain a getter.
     */
    public BackgroundSettings awaitLoaded() {
        if (needsReload) {
            if (loadingThread != null) {
                try {
                    Log.e(TAG, "getBackgroundDrawable backgroundLoadingThread: wait loading...");
                    loadingThread.join();
                } catch (Exception e) {
                    ErrorLogger.log(e, TextBuilder.start("getBackgroundDrawable backgroundLoadingThread: "), TAG);
                }
            }

            if (needsReload) { // the loading thread may not have loaded the background
                loadBackground();
            }
        }
        return this;
    }

    /**
     * Without a view, an animated picture comes back as the shared base drawable rather than a
     * per-view copy.
     */
    public Drawable getBackgroundDrawable() {
        return getViewBackgroundDrawable(null);
    }

    /**
     * Waits the same way as awaitLoaded, then picks by kind: nine-patches get a new unmutated
     * instance, fills a mutated copy, and pictures that are neither animated nor nine-patch get
     * the thumbnail wrapper. If the view, the base drawable or any of the three application maps
     * is null, an animated picture returns the shared base, which may be null.
     */
    public Drawable getViewBackgroundDrawable(View v) {
        if (needsReload) {
            if (loadingThread != null) {
                try {
                    Log.e(TAG, "getBackgroundDrawable backgroundLoadingThread: wait loading...");
                    loadingThread.join();
                } catch (Exception e) {
                    ErrorLogger.log(e, TextBuilder.start("getBackgroundDrawable backgroundLoadingThread: "), TAG);
                }
            }
            if (needsReload) {
                loadBackground();
            }
        }

        if (this.is_png_background) {
            if (this.isNinePatch) {
                return getDrawable().getConstantState().newDrawable();
            } else if (this.isAnimated) {
                final Drawable base = getDrawable();
                final String key = this.preference_prefix;
                final String interfacePackage = myApplication.languageCode;
                Drawable copy = null;
                HashMap<View, HashMap<String, Drawable>> viewDrawables = myApplication.viewDrawableMap;
                // Copies are cached per view and prefix. Example: two views with the same prefix
                // get two copies, while the same view asking twice gets the first copy back.
                if (v != null && viewDrawables != null && myApplication.drawableContexts != null && myApplication.drawableViews != null && base != null) {
                    HashMap<String, Drawable> d = viewDrawables.get(v);
                    if (d == null) {
                        d = new HashMap<String, Drawable>();
                        myApplication.viewDrawableMap.put(v,d);
                    } else {
                        copy = d.get(key);
                    }
                    if (copy != null) {
                        return copy;
                    }

                    // every view gets its own copy so that animation state is not shared
                    copy = base.getConstantState().newDrawable();
                    d.put(key, copy);

                    // Each new copy is registered both against its view and in the set for the
                    // view's Context, so the copies can later be looked up by view or by Context.
                    myApplication.drawableViews.put(copy, v);

                    HashSet<Drawable> drawables;
                    Context c = v.getContext();
                    drawables = myApplication.drawableContexts.get(c);
                    if (drawables == null) {
                        drawables = new HashSet<Drawable>();
                        myApplication.drawableContexts.put(c,drawables);
                    }
                    drawables.add(copy);

                    return copy;

                }
                return base;
            } else {
                return this.createThumbnailDrawable();
            }
        } else {
            // Same path as for fills in getDisplayDrawable: a new mutated instance for each call,
            // so callers never share state with the cached drawable.
            return this.getDrawable().getConstantState().newDrawable().mutate();
        }
    }
}
