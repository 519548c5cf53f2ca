/*
 * Holds one view's appearance settings (font, margins, paddings, gravity, size, colours, shadow
 * and background) and turns them into Android drawables. Values move between the fields and the
 * preference store under keys made of preference_prefix plus a fixed suffix. load and save move
 * whole groups of keys chosen by styleType, while loadSetting and saveSlotFlag move a single key.
 * After settings change, buildDrawables calls loadImage for up to six image slots, whose files are
 * named by the prefix plus slotSuffix, and then builds state lists or a gradient background. The
 * full constructor and assign store a copy of the settings in original; revert restores from it,
 * and the gravity and margin getters read it when their change flag is off.
 */
package app.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import app.settings.AppSettings2;
import app.settings.ContactUtils;

import app.files.PreferenceHelper;
import app.ui.ScaledBitmapDrawable;
import ninepatch.NinePatchFactory;
import gif.GifChecker;
import gif.GifDrawable;
import webpcheck.WebpChecker;
import drawable.TrackedDrawable;
import pngcheck.PngChecker;
import png.PngDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.lanlaren.acontactnext.myApplication;

@Root
public class ViewStyle {
      @Element(required = false)
      public boolean all_caps;
      /**
       * Line limit that travels with the font group. The shorter constructors and assign force it
       * to 0, and only the full-length forms pass a caller's value through.
       */
      @Element(required = false)
      public int maxlines;
      /**
       * The is_png_* flags record whether slots 0 to 5, in slotSuffix order, use a picture file.
       * loadImage rewrites and saves a flag whenever the file it finds, or fails to find,
       * disagrees with the flag. load, revert and deleteImages also decide from these flags which
       * picture files to delete.
       */
      @Element(required = false)
      public boolean is_png_normal_background;
      @Element(required = false)
      public boolean is_png_pressed_background;
      @Element(required = false)
      public boolean is_png_normal_icon;
      @Element(required = false)
      public boolean is_png_pressed_icon;
      @Element(required = false)
      public boolean is_png_normal_gi;
      @Element(required = false)
      public boolean is_png_pressed_gi;
      /**
       * Stored under the key suffix _change_default, not _change_font. hasSavedStyle also tests
       * that key to decide whether a style was stored.
       */
      @Element
      public boolean change_font;
      /**
       * Starts at 14 in the no-argument, full and copy constructors. The constructors that leave
       * font settings out pass 0 through, so styles built with them carry 0 until load or
       * loadSetting supplies a value.
       */
      @Element
      public int font_size;
      /**
       * Stored as a string: save uses putString and load uses PreferenceHelper.getIntFromString.
       * backgroundtype, backgroundgradient and scalingType follow the same pattern, so both sides
       * must change together if the storage type changes.
       */
      @Element
      public int font_typeface;
      /**
       * Loaded and saved for styleType below 3, and for 5 and 6.
       */
      @Element
      public boolean word_wrap;
      /**
       * When false, getMarginWidth uses the margins held in original instead of the four values
       * below.
       */
      @Element
      public boolean change_margins;
      /**
       * Margins are unscaled units. getMarginWidth multiplies them by myApplication.density and
       * rounds each side separately, and mirror swaps left with right and top with bottom.
       */
      @Element
      public int margin_left;
      @Element
      public int margin_top;
      @Element
      public int margin_right;
      @Element
      public int margin_bottom;
      /**
       * The padding group is loaded and saved only when styleType is below 5.
       */
      @Element
      public boolean change_paddings;
      @Element
      public int padding_left;
      @Element
      public int padding_top;
      @Element
      public int padding_right;
      @Element
      public int padding_bottom;
      /**
       * When false, getHorizontalGravity and getVerticalGravity read original.gravity instead of
       * this value.
       */
      @Element
      public boolean change_gravity;
      /**
       * Bit set split by two masks: the bits kept by & 7 are the horizontal part, and the bits
       * kept by & 112 are the vertical part. mirror and the two setters rewrite one part at a
       * time.
       */
      @Element
      public int gravity;
      @Element
      public boolean change_height;
      /**
       * Height and width, with their change flags, are stored for every styleType except 3.
       */
      @Element
      public int height;
      @Element
      public boolean change_width;
      @Element
      public int width;
      @Element
      public boolean change_forecolor;
      /**
       * The colour is read for styleType below 3, 5 and 6. The other types from 5 upward, except
       * 7, load only change_forecolor.
       */
      @Element
      public int forecolor;
      @Element
      public boolean change_backgroundcolor;
      /**
       * First colour of the gradient built by buildDrawables; backgroundcolor2 and
       * backgroundcolor3 follow it in that order.
       */
      @Element
      public int backgroundcolor;
      /**
       * Chooses the generated background in buildDrawables. A value of 0 or less means none, so
       * defaultBackground is null. 1 gives a two-colour gradient, and any larger value gives a
       * three-colour one.
       */
      @Element
      public int backgroundtype;
      /**
       * Values 1 to 7 pick the gradient orientation in buildDrawables. 0 and any other value fall
       * back to bottom-left to top-right.
       */
      @Element
      public int backgroundgradient;
      @Element
      public int backgroundcolor2;
      @Element
      public int backgroundcolor3;
      @Element
      public boolean change_shadow;
      /**
       * Starts at 1 in the full constructors. The constructors that leave shadows off pass 0,
       * except the one that takes insets, which passes 1.
       */
      @Element
      public int shadow_radius;
      @Element
      public int shadow_dx;
      @Element
      public int shadow_dy;
      @Element
      public int shadow_color;
      /**
       * The five last* fields start at -1. In the code shown, only the constructor with
       * backgroundcolor_inset_* arguments sets them, and the copy constructor does not copy them.
       */
      public int lastGravity;
      public int lastLeftInset;
      public int lastRightInset;
      public int lastTopInset;
      public int lastBottomInset;
      /**
       * Prefix of every preference key and picture file name for this style; for example, prefix p
       * with slot 2 gives p_normal_icn. It is declared without required = false, so the serializer
       * treats it as required.
       */
      @Element
      public String preference_prefix;
      /**
       * Selects which setting groups load and save touch and which image slots buildDrawables
       * loads. Slot 0 is loaded for every type, slots 1 to 3 for 5, 6 and types above 7, and slots
       * 4 and 5 only for 5.
       */
      public int styleType;
      /**
       * Snapshot made by the full constructor and by assign through the copy constructor; the
       * snapshot's own original stays null. revert, the gravity getters and getMarginWidth read
       * it, so it must be set before they run.
       */
      public ViewStyle original;
      /**
       * Per-slot marker, indexed 0 to 5 like slotSuffix. loadImage sets it when the slot's file
       * was decoded as a nine-patch, and getBackgroundDrawable reads it for slot 0.
       */
      public boolean[] ninePatchSlots;
      /**
       * Set by loadImage when a .gif, .webp or validated .png file produced one of the tracked
       * drawables. getDrawable then returns a still BitmapDrawable over bitmaps[slot] instead of
       * the stored drawable.
       */
      public boolean[] animatedSlots;
      /**
       * Defaults to 1. It is passed to ScaledBitmapDrawable for static backgrounds, and a value of
       * 0 on slot 0 turns on the boolean argument given to the animated drawable factories.
       */
      public int scalingType;
      /**
       * Bitmap decoded for each slot by the fallback step in loadImage. It is kept for static
       * images and as the still image of animated ones. Nine-patch slots never reach that step, so
       * their entry stays null.
       */
      public Bitmap[] bitmaps;
      /**
       * Background for types below 5 and for type 7. It holds the slot-0 image when that slot is
       * enabled, otherwise the gradient built from the background colours, or null when
       * backgroundtype is 0 or less.
       */
      public Drawable defaultBackground;
      /**
       * These six fields hold the drawable for slots 0 to 5 in order; setDrawable and getDrawable
       * map slot numbers onto them.
       */
      public Drawable normalBackgroundImage;
      public Drawable pressedBackgroundImage;
      public Drawable normalIconImage;
      public Drawable pressedIconImage;
      public Drawable normalGiImage;
      public Drawable pressedGiImage;
      /**
       * Built by buildDrawables only when both the normal and the pressed background images exist;
       * otherwise it is reset to null.
       */
      public Drawable backgroundStateList;
      public Drawable iconStateList;
      /**
       * Built only for styleType 5, from the normal and pressed gi images.
       */
      public Drawable giStateList;

      /**
       * Sets the defaults but leaves preference_prefix and original null. A caller must set the
       * prefix, and must run assign before using the getters that fall back to original.
       */
      public ViewStyle() {
            this.change_font = false;
            this.font_size = 14;
            this.font_typeface = 0;
            this.word_wrap = false;
            this.all_caps = false;
            this.maxlines = 0;
            this.change_margins = false;
            this.margin_left = 0;
            this.margin_top = 0;
            this.margin_right = 0;
            this.margin_bottom = 0;
            this.change_paddings = false;
            this.padding_left = 0;
            this.padding_top = 0;
            this.padding_right = 0;
            this.padding_bottom = 0;
            this.change_gravity = false;
            this.gravity = 0;
            this.change_height = false;
            this.height = 0;
            this.change_width = false;
            this.width = 0;
            this.change_forecolor = false;
            this.forecolor = 0;
            this.change_backgroundcolor = false;
            this.backgroundcolor = 0;
            this.backgroundtype = 0;
            this.backgroundgradient = 0;
            this.backgroundcolor2 = 0;
            this.backgroundcolor3 = 0;
            this.change_shadow = false;
            // The shadow radius defaults to 1, not 0; isChanged and revert compare and copy it
            // like any other field.
            this.shadow_radius = 1;
            this.shadow_dx = 0;
            this.shadow_dy = 0;
            this.shadow_color = 0;
            this.is_png_normal_background = false;
            this.is_png_pressed_background = false;
            this.is_png_normal_icon = false;
            this.is_png_pressed_icon = false;
            this.is_png_normal_gi = false;
            this.is_png_pressed_gi = false;
            this.defaultBackground = null;
            this.styleType = 0;
            this.normalBackgroundImage = null;
            this.pressedBackgroundImage = null;
            this.normalIconImage = null;
            this.pressedIconImage = null;
            this.normalGiImage = null;
            this.pressedGiImage = null;
            this.backgroundStateList = null;
            this.iconStateList = null;
            this.giStateList = null;
            // The inset and gravity markers start at -1.
            this.lastLeftInset = -1;
            this.lastTopInset = -1;
            this.lastRightInset = -1;
            this.lastBottomInset = -1;
            this.lastGravity = -1;
            // Six entries, one per image slot from 0 to 5. isChanged, revert and the copy
            // constructor loop over exactly six indices, so the length must stay six.
            this.ninePatchSlots = new boolean[]{false, false, false, false, false, false};
            this.animatedSlots = new boolean[]{false, false, false, false, false, false};
            this.bitmaps = new Bitmap[]{null, null, null, null, null, null};
            this.scalingType = 1;
      }

      /**
       * Shortcut without all_caps and maxlines. It delegates to the full constructor with
       * styleType 0, all_caps false and maxlines 0.
       */
      public ViewStyle(String preference_prefix,
                       boolean change_font,
                       int font_size,
                       int font_typeface,
                       boolean word_wrap,
                       boolean change_margins,
                       int margin_left,
                       int margin_top,
                       int margin_right,
                       int margin_bottom,
                       boolean change_paddings,
                       int padding_left,
                       int padding_top,
                       int padding_right,
                       int padding_bottom,
                       boolean change_gravity,
                       int gravity,
                       boolean change_height,
                       int height,
                       boolean change_width,
                       int width,
                       boolean change_forecolor,
                       int forecolor,
                       boolean change_backgroundcolor,
                       int backgroundcolor,
                       int backgroundtype,
                       int backgroundgradient,
                       int backgroundcolor2,
                       int backgroundcolor3,
                       boolean change_shadow,
                       int shadow_radius,
                       int shadow_dx,
                       int shadow_dy,
                       int shadow_color) {
            this(preference_prefix,
                0,
                change_font,
                font_size,
                font_typeface,
                false,
                word_wrap,
                0,
                change_margins,
                margin_left,
                margin_top,
                margin_right,
                margin_bottom,
                change_paddings,
                padding_left,
                padding_top,
                padding_right,
                padding_bottom,
                change_gravity,
                gravity,
                change_height,
                height,
                change_width,
                width,
                change_forecolor,
                forecolor,
                change_backgroundcolor,
                backgroundcolor,
                backgroundtype,
                backgroundgradient,
                backgroundcolor2,
                backgroundcolor3,
                change_shadow,
                shadow_radius,
                shadow_dx,
                shadow_dy,
                shadow_color);
      }

      /**
       * Shortcut that takes all_caps and maxlines but fixes styleType at 0.
       */
      public ViewStyle(String preference_prefix,
                       boolean change_font,
                       int font_size,
                       int font_typeface,
                       boolean all_caps,
                       boolean word_wrap,
                       int maxlines,
                       boolean change_margins,
                       int margin_left,
                       int margin_top,
                       int margin_right,
                       int margin_bottom,
                       boolean change_paddings,
                       int padding_left,
                       int padding_top,
                       int padding_right,
                       int padding_bottom,
                       boolean change_gravity,
                       int gravity,
                       boolean change_height,
                       int height,
                       boolean change_width,
                       int width,
                       boolean change_forecolor,
                       int forecolor,
                       boolean change_backgroundcolor,
                       int backgroundcolor,
                       int backgroundtype,
                       int backgroundgradient,
                       int backgroundcolor2,
                       int backgroundcolor3,
                       boolean change_shadow,
                       int shadow_radius,
                       int shadow_dx,
                       int shadow_dy,
                       int shadow_color) {
            this(preference_prefix,
                0,
                change_font,
                font_size,
                font_typeface,
                all_caps,
                word_wrap,
                maxlines,
                change_margins,
                margin_left,
                margin_top,
                margin_right,
                margin_bottom,
                change_paddings,
                padding_left,
                padding_top,
                padding_right,
                padding_bottom,
                change_gravity,
                gravity,
                change_height,
                height,
                change_width,
                width,
                change_forecolor,
                forecolor,
                change_backgroundcolor,
                backgroundcolor,
                backgroundtype,
                backgroundgradient,
                backgroundcolor2,
                backgroundcolor3,
                change_shadow,
                shadow_radius,
                shadow_dx,
                shadow_dy,
                shadow_color);
      }

      /**
       * Takes all_caps but not maxlines, and forwards styleType 0 and maxlines 0.
       */
      public ViewStyle(String preference_prefix,
                       boolean change_font,
                       int font_size,
                       int font_typeface,
                       boolean all_caps,
                       boolean word_wrap,
                       boolean change_margins,
                       int margin_left,
                       int margin_top,
                       int margin_right,
                       int margin_bottom,
                       boolean change_paddings,
                       int padding_left,
                       int padding_top,
                       int padding_right,
                       int padding_bottom,
                       boolean change_gravity,
                       int gravity,
                       boolean change_height,
                       int height,
                       boolean change_width,
                       int width,
                       boolean change_forecolor,
                       int forecolor,
                       boolean change_backgroundcolor,
                       int backgroundcolor,
                       int backgroundtype,
                       int backgroundgradient,
                       int backgroundcolor2,
                       int backgroundcolor3,
                       boolean change_shadow,
                       int shadow_radius,
                       int shadow_dx,
                       int shadow_dy,
                       int shadow_color) {
            this(preference_prefix,
                0,
                change_font,
                font_size,
                font_typeface,
                all_caps,
                word_wrap,
                0,
                change_margins,
                margin_left,
                margin_top,
                margin_right,
                margin_bottom,
                change_paddings,
                padding_left,
                padding_top,
                padding_right,
                padding_bottom,
                change_gravity,
                gravity,
                change_height,
                height,
                change_width,
                width,
                change_forecolor,
                forecolor,
                change_backgroundcolor,
                backgroundcolor,
                backgroundtype,
                backgroundgradient,
                backgroundcolor2,
                backgroundcolor3,
                change_shadow,
                shadow_radius,
                shadow_dx,
                shadow_dy,
                shadow_color);
      }

      /**
       * Margins, paddings and background only. The font is off with size 0 and typeface 0,
       * gravity, height, width and forecolor are off, and the shadow is off with radius 0.
       */
      public ViewStyle(String preference_prefix, int styleType, boolean change_margins, int margin_left, int margin_top, int margin_right, int margin_bottom, boolean change_paddings, int padding_left, int padding_top, int padding_right, int padding_bottom, boolean change_backgroundcolor, int backgroundcolor, int backgroundtype, int backgroundgradient, int backgroundcolor2, int backgroundcolor3) {
            this(preference_prefix, styleType, false, 0, 0, false, false, 0, change_margins, margin_left, margin_top, margin_right, margin_bottom, change_paddings, padding_left, padding_top, padding_right, padding_bottom, false, 0, false, 0, false, 0, false, 0, change_backgroundcolor, backgroundcolor, backgroundtype, backgroundgradient, backgroundcolor2, backgroundcolor3, false, 0, 0, 0, 0);
      }

      /**
       * Adds gravity, height and width to the previous form; forecolor and shadow stay off with
       * zero values.
       */
      public ViewStyle(String preference_prefix, int styleType, boolean change_margins, int margin_left, int margin_top, int margin_right, int margin_bottom, boolean change_paddings, int padding_left, int padding_top, int padding_right, int padding_bottom, boolean change_gravity, int gravity, boolean change_height, int height, boolean change_width, int width, boolean change_backgroundcolor, int backgroundcolor, int backgroundtype, int backgroundgradient, int backgroundcolor2, int backgroundcolor3) {
            this(preference_prefix, styleType, false, 0, 0, false, false, 0, change_margins, margin_left, margin_top, margin_right, margin_bottom, change_paddings, padding_left, padding_top, padding_right, padding_bottom, change_gravity, gravity, change_height, height, change_width, width, false, 0, change_backgroundcolor, backgroundcolor, backgroundtype, backgroundgradient, backgroundcolor2, backgroundcolor3, false, 0, 0, 0, 0);
      }

      /**
       * Margins, height and width only. Paddings, gravity, colours and the background are off or
       * zero, and backgroundtype 0 means buildDrawables produces no gradient.
       */
      public ViewStyle(String preference_prefix, int styleType, boolean change_margins, int margin_left, int margin_top, int margin_right, int margin_bottom, boolean change_height, int height, boolean change_width, int width) {
            this(preference_prefix, styleType, false, 0, 0, false, false, 0, change_margins, margin_left, margin_top, margin_right, margin_bottom, false, 0, 0, 0, 0, false, 0, change_height, height, change_width, width, false, 0, false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0);
      }

      /**
       * The backgroundcolor_inset_* and backgroundcolor_gravity arguments end up in the last*
       * fields rather than in any colour. font_typeface, forecolor and backgroundcolor are stored,
       * but their change flags are passed as false, and shadow_radius is 1.
       */
      public ViewStyle(String preference_prefix, int styleType, boolean change_margins, int margin_left, int margin_top, int margin_right, int margin_bottom, boolean change_gravity, int gravity, boolean change_height, int height, boolean change_width, int width, int backgroundcolor_inset_left, int backgroundcolor_inset_top, int font_typeface, int backgroundcolor_inset_right, int backgroundcolor_inset_bottom, int backgroundcolor, int forecolor, int backgroundcolor_gravity) {
            this(preference_prefix, styleType, false, 0, font_typeface, false, false, 0, change_margins, margin_left, margin_top, margin_right, margin_bottom, false, 0, 0, 0, 0, change_gravity, gravity, change_height, height, change_width, width, false, forecolor, false, backgroundcolor, 0, 0, 0, 0, false, 1, 0, 0, 0);
            // These assignments come after the delegated constructor has already snapshotted
            // original. Because the copy constructor skips the last* fields, original keeps -1 for
            // all five.
            this.lastLeftInset = backgroundcolor_inset_left;
            this.lastTopInset = backgroundcolor_inset_top;
            this.lastRightInset = backgroundcolor_inset_right;
            this.lastBottomInset = backgroundcolor_inset_bottom;
            this.lastGravity = backgroundcolor_gravity;
      }

      /**
       * Full constructor that every shortcut delegates to. It first applies the same defaults as
       * the no-argument form, then stores the arguments, and finally snapshots itself into
       * original.
       */
      public ViewStyle(String preference_prefix, int styleType, boolean change_font, int font_size, int font_typeface, boolean all_caps, boolean word_wrap, int maxlines, boolean change_margins, int margin_left, int margin_top, int margin_right, int margin_bottom, boolean change_paddings, int padding_left, int padding_top, int padding_right, int padding_bottom, boolean change_gravity, int gravity, boolean change_height, int height, boolean change_width, int width, boolean change_forecolor, int forecolor, boolean change_backgroundcolor, int backgroundcolor, int backgroundtype, int backgroundgradient, int backgroundcolor2, int backgroundcolor3, boolean change_shadow, int shadow_radius, int shadow_dx, int shadow_dy, int shadow_color) {
            this.change_font = false;
            this.font_size = 14;
            this.font_typeface = 0;
            this.word_wrap = false;
            this.all_caps = false;
            this.maxlines = 0;
            this.change_margins = false;
            this.margin_left = 0;
            this.margin_top = 0;
            this.margin_right = 0;
            this.margin_bottom = 0;
            this.change_paddings = false;
            this.padding_left = 0;
            this.padding_top = 0;
            this.padding_right = 0;
            this.padding_bottom = 0;
            this.change_gravity = false;
            this.gravity = 0;
            this.change_height = false;
            this.height = 0;
            this.change_width = false;
            this.width = 0;
            this.change_forecolor = false;
            this.forecolor = 0;
            this.change_backgroundcolor = false;
            this.backgroundcolor = 0;
            this.backgroundtype = 0;
            this.backgroundgradient = 0;
            this.backgroundcolor2 = 0;
            this.backgroundcolor3 = 0;
            this.change_shadow = false;
            this.shadow_radius = 1;
            this.shadow_dx = 0;
            this.shadow_dy = 0;
            this.shadow_color = 0;
            this.is_png_normal_background = false;
            this.is_png_pressed_background = false;
            this.is_png_normal_icon = false;
            this.is_png_pressed_icon = false;
            this.is_png_normal_gi = false;
            this.is_png_pressed_gi = false;
            this.defaultBackground = null;
            this.styleType = 0;
            this.normalBackgroundImage = null;
            this.pressedBackgroundImage = null;
            this.normalIconImage = null;
            this.pressedIconImage = null;
            this.normalGiImage = null;
            this.pressedGiImage = null;
            this.backgroundStateList = null;
            this.iconStateList = null;
            this.giStateList = null;
            this.lastLeftInset = -1;
            this.lastTopInset = -1;
            this.lastRightInset = -1;
            this.lastBottomInset = -1;
            this.lastGravity = -1;
            this.ninePatchSlots = new boolean[]{false, false, false, false, false, false};
            this.animatedSlots = new boolean[]{false, false, false, false, false, false};
            this.bitmaps = new Bitmap[]{null, null, null, null, null, null};
            this.scalingType = 1;
            // Prefix and styleType are set before the argument copy, so the snapshot at the end
            // carries them. styleType also decides which image flags the copy constructor takes.
            this.preference_prefix = preference_prefix;
            this.styleType = styleType;
            this.is_png_normal_background = false;
            this.is_png_pressed_background = false;
            this.is_png_normal_icon = false;
            this.is_png_pressed_icon = false;
            this.is_png_normal_gi = false;
            this.is_png_pressed_gi = false;
            for(int i = 0; i < 6; ++i) {
                  this.ninePatchSlots[i] = false;
                  this.animatedSlots[i] = false;
            }

            this.scalingType = 1;
            // Each argument is stored unchanged, with no range checks; for example, a negative
            // margin or font size is kept as given.
            this.change_font = change_font;
            this.font_size = font_size;
            this.font_typeface = font_typeface;
            this.word_wrap = word_wrap;
            this.all_caps = all_caps;
            this.maxlines = maxlines;
            this.change_margins = change_margins;
            this.margin_left = margin_left;
            this.margin_top = margin_top;
            this.margin_right = margin_right;
            this.margin_bottom = margin_bottom;
            this.change_paddings = change_paddings;
            this.padding_left = padding_left;
            this.padding_top = padding_top;
            this.padding_right = padding_right;
            this.padding_bottom = padding_bottom;
            this.change_gravity = change_gravity;
            this.gravity = gravity;
            this.change_height = change_height;
            this.height = height;
            this.change_width = change_width;
            this.width = width;
            this.change_forecolor = change_forecolor;
            this.forecolor = forecolor;
            this.change_backgroundcolor = change_backgroundcolor;
            this.backgroundcolor = backgroundcolor;
            this.backgroundtype = backgroundtype;
            this.backgroundgradient = backgroundgradient;
            this.backgroundcolor2 = backgroundcolor2;
            this.backgroundcolor3 = backgroundcolor3;
            this.change_shadow = change_shadow;
            this.shadow_radius = shadow_radius;
            this.shadow_dx = shadow_dx;
            this.shadow_dy = shadow_dy;
            this.shadow_color = shadow_color;
            // Must stay last, because the copy constructor reads the fields as they are at that
            // moment. Moving it earlier would snapshot the defaults instead of the arguments.
            this.original = new ViewStyle(this);
      }

      /**
       * Copies the settings only. Drawables, bitmaps, state lists, the last* fields and original
       * are not taken, so the copy has no images until buildDrawables runs on it, and its original
       * is null.
       */
      public ViewStyle(ViewStyle other) {
            // Defaults come first, so any field that the conditional copies below skip keeps these
            // values rather than Java's zero values.
            this.change_font = false;
            this.font_size = 14;
            this.font_typeface = 0;
            this.word_wrap = false;
            this.all_caps = false;
            this.maxlines = 0;
            this.change_margins = false;
            this.margin_left = 0;
            this.margin_top = 0;
            this.margin_right = 0;
            this.margin_bottom = 0;
            this.change_paddings = false;
            this.padding_left = 0;
            this.padding_top = 0;
            this.padding_right = 0;
            this.padding_bottom = 0;
            this.change_gravity = false;
            this.gravity = 0;
            this.change_height = false;
            this.height = 0;
            this.change_width = false;
            this.width = 0;
            this.change_forecolor = false;
            this.forecolor = 0;
            this.change_backgroundcolor = false;
            this.backgroundcolor = 0;
            this.backgroundtype = 0;
            this.backgroundgradient = 0;
            this.backgroundcolor2 = 0;
            this.backgroundcolor3 = 0;
            this.change_shadow = false;
            this.shadow_radius = 1;
            this.shadow_dx = 0;
            this.shadow_dy = 0;
            this.shadow_color = 0;
            this.is_png_normal_background = false;
            this.is_png_pressed_background = false;
            this.is_png_normal_icon = false;
            this.is_png_pressed_icon = false;
            this.is_png_normal_gi = false;
            this.is_png_pressed_gi = false;
            this.defaultBackground = null;
            this.styleType = 0;
            this.normalBackgroundImage = null;
            this.pressedBackgroundImage = null;
            this.normalIconImage = null;
            this.pressedIconImage = null;
            this.normalGiImage = null;
            this.pressedGiImage = null;
            this.backgroundStateList = null;
            this.iconStateList = null;
            this.giStateList = null;
            this.lastLeftInset = -1;
            this.lastTopInset = -1;
            this.lastRightInset = -1;
            this.lastBottomInset = -1;
            this.lastGravity = -1;
            this.ninePatchSlots = new boolean[]{false, false, false, false, false, false};
            this.animatedSlots = new boolean[]{false, false, false, false, false, false};
            this.bitmaps = new Bitmap[]{null, null, null, null, null, null};
            this.scalingType = 1;
            this.preference_prefix = other.preference_prefix;
            this.styleType = other.styleType;
            this.change_font = other.change_font;
            this.font_size = other.font_size;
            this.font_typeface = other.font_typeface;
            this.word_wrap = other.word_wrap;
            this.all_caps = other.all_caps;
            this.maxlines = other.maxlines;
            this.change_margins = other.change_margins;
            this.margin_left = other.margin_left;
            this.margin_top = other.margin_top;
            this.margin_right = other.margin_right;
            this.margin_bottom = other.margin_bottom;
            this.change_paddings = other.change_paddings;
            this.padding_left = other.padding_left;
            this.padding_top = other.padding_top;
            this.padding_right = other.padding_right;
            this.padding_bottom = other.padding_bottom;
            this.change_gravity = other.change_gravity;
            this.gravity = other.gravity;
            this.change_height = other.change_height;
            this.height = other.height;
            this.change_width = other.change_width;
            this.width = other.width;
            this.change_forecolor = other.change_forecolor;
            this.forecolor = other.forecolor;
            this.change_backgroundcolor = other.change_backgroundcolor;
            this.backgroundcolor = other.backgroundcolor;
            this.backgroundtype = other.backgroundtype;
            this.backgroundgradient = other.backgroundgradient;
            this.backgroundcolor2 = other.backgroundcolor2;
            this.backgroundcolor3 = other.backgroundcolor3;
            // The normal-background flag is copied for every styleType; the other five image flags
            // depend on styleType below.
            this.is_png_normal_background = other.is_png_normal_background;

            // Copies element by element into this instance's own fresh arrays, so the two styles
            // never share slot arrays. other must have at least six entries.
            for(int i = 0; i < 6; ++i) {
                  this.ninePatchSlots[i] = other.ninePatchSlots[i];
                  this.animatedSlots[i] = other.animatedSlots[i];
            }

            this.scalingType = other.scalingType;
            // The pressed-background and icon flags are copied only for styleType 5, 6 and types
            // above 7. For example, a copy of a type 3 style keeps them false even when other has
            // them true.
            if (this.styleType >= 5 && this.styleType != 7) {
                  this.is_png_pressed_background = other.is_png_pressed_background;
                  this.is_png_normal_icon = other.is_png_normal_icon;
                  this.is_png_pressed_icon = other.is_png_pressed_icon;
                  // The gi flags are copied only for styleType 5.
                  if (this.styleType == 5) {
                        this.is_png_normal_gi = other.is_png_normal_gi;
                        this.is_png_pressed_gi = other.is_png_pressed_gi;
                  }
            }

            // The shadow values are copied last and for every styleType.
            this.change_shadow = other.change_shadow;
            this.shadow_radius = other.shadow_radius;
            this.shadow_dx = other.shadow_dx;
            this.shadow_dy = other.shadow_dy;
            this.shadow_color = other.shadow_color;
      }

      // Reads the single setting with the given index; unreadable values keep the current one
      public void loadSetting(SharedPreferences preferences, int index) {
            // With null preferences nothing is read and no drawables are rebuilt.
            if (preferences != null) {
                  // Index ranges: 0 to 5 are the font group, 6 to 10 margins, 11 to 15 paddings,
                  // 16 and 17 gravity, 18 to 21 height and width, 22 and 23 forecolor, 24 to 29
                  // background, 30 to 34 shadow, 35 to 40 the slot image flags, and 41
                  // scalingType.
                  switch (index) {
                        case 0: {
                              // Index 0 writes change_font even though its key ends in
                              // _change_default; the same key is used by load, save and
                              // hasSavedStyle.
                              String key = this.preference_prefix + "_change_default";
                              boolean value = this.change_font;
                              try {
                                    // getBoolean throws ClassCastException when the stored value
                                    // has another type. The catch then leaves value equal to the
                                    // current field, so the assignment below changes nothing.
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_font = value;
                              break;
                        }
                        case 1: {
                              String key = this.preference_prefix + "_font_size";
                              int value = this.font_size;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.font_size = value;
                              break;
                        }
                        case 2:
                              // The four string-stored ints (typeface, background type, gradient
                              // and scaling type) go through PreferenceHelper.getIntFromPrefs,
                              // with the current value as the default.
                              this.font_typeface = PreferenceHelper.getIntFromPrefs(preferences, this.preference_prefix + "_font_typeface", this.font_typeface);
                              break;
                        case 3: {
                              String key = this.preference_prefix + "_word_wrap";
                              boolean value = this.word_wrap;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.word_wrap = value;
                              break;
                        }
                        case 4: {
                              String key = this.preference_prefix + "_all_caps";
                              boolean value = this.all_caps;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.all_caps = value;
                              break;
                        }
                        case 5: {
                              String key = this.preference_prefix + "_maxlines";
                              int value = this.maxlines;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.maxlines = value;
                              break;
                        }
                        case 6: {
                              String key = this.preference_prefix + "_change_margins";
                              boolean value = this.change_margins;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_margins = value;
                              break;
                        }
                        case 7: {
                              String key = this.preference_prefix + "_margin_left";
                              int value = this.margin_left;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.margin_left = value;
                              break;
                        }
                        case 8: {
                              String key = this.preference_prefix + "_margin_top";
                              int value = this.margin_top;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.margin_top = value;
                              break;
                        }
                        case 9: {
                              String key = this.preference_prefix + "_margin_right";
                              int value = this.margin_right;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.margin_right = value;
                              break;
                        }
                        case 10: {
                              String key = this.preference_prefix + "_margin_bottom";
                              int value = this.margin_bottom;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.margin_bottom = value;
                              break;
                        }
                        case 11: {
                              String key = this.preference_prefix + "_change_paddings";
                              boolean value = this.change_paddings;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_paddings = value;
                              break;
                        }
                        case 12: {
                              String key = this.preference_prefix + "_padding_left";
                              int value = this.padding_left;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.padding_left = value;
                              break;
                        }
                        case 13: {
                              String key = this.preference_prefix + "_padding_top";
                              int value = this.padding_top;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.padding_top = value;
                              break;
                        }
                        case 14: {
                              String key = this.preference_prefix + "_padding_right";
                              int value = this.padding_right;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.padding_right = value;
                              break;
                        }
                        case 15: {
                              String key = this.preference_prefix + "_padding_bottom";
                              int value = this.padding_bottom;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.padding_bottom = value;
                              break;
                        }
                        case 16: {
                              String key = this.preference_prefix + "_change_gravity";
                              boolean value = this.change_gravity;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_gravity = value;
                              break;
                        }
                        case 17: {
                              String key = this.preference_prefix + "_gravity";
                              int value = this.gravity;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.gravity = value;
                              break;
                        }
                        case 18: {
                              String key = this.preference_prefix + "_change_height";
                              boolean value = this.change_height;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_height = value;
                              break;
                        }
                        case 19: {
                              String key = this.preference_prefix + "_height";
                              int value = this.height;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.height = value;
                              break;
                        }
                        case 20: {
                              String key = this.preference_prefix + "_change_width";
                              boolean value = this.change_width;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_width = value;
                              break;
                        }
                        case 21: {
                              String key = this.preference_prefix + "_width";
                              int value = this.width;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.width = value;
                              break;
                        }
                        case 22: {
                              String key = this.preference_prefix + "_change_forecolor";
                              boolean value = this.change_forecolor;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_forecolor = value;
                              break;
                        }
                        case 23: {
                              String key = this.preference_prefix + "_forecolor";
                              int value = this.forecolor;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.forecolor = value;
                              break;
                        }
                        case 24: {
                              String key = this.preference_prefix + "_change_backgroundcolor";
                              boolean value = this.change_backgroundcolor;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_backgroundcolor = value;
                              break;
                        }
                        case 25: {
                              String key = this.preference_prefix + "_backgroundcolor";
                              int value = this.backgroundcolor;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.backgroundcolor = value;
                              break;
                        }
                        case 26:
                              this.backgroundtype = PreferenceHelper.getIntFromPrefs(preferences, this.preference_prefix + "_backgroundtype", this.backgroundtype);
                              break;
                        case 27:
                              this.backgroundgradient = PreferenceHelper.getIntFromPrefs(preferences, this.preference_prefix + "_backgroundgradient", this.backgroundgradient);
                              break;
                        case 28: {
                              String key = this.preference_prefix + "_backgroundcolor2";
                              int value = this.backgroundcolor2;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.backgroundcolor2 = value;
                              break;
                        }
                        case 29: {
                              String key = this.preference_prefix + "_backgroundcolor3";
                              int value = this.backgroundcolor3;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.backgroundcolor3 = value;
                              break;
                        }
                        case 30: {
                              String key = this.preference_prefix + "_change_shadow";
                              boolean value = this.change_shadow;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.change_shadow = value;
                              break;
                        }
                        case 31: {
                              String key = this.preference_prefix + "_shadow_radius";
                              int value = this.shadow_radius;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.shadow_radius = value;
                              break;
                        }
                        case 32: {
                              String key = this.preference_prefix + "_shadow_dx";
                              int value = this.shadow_dx;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.shadow_dx = value;
                              break;
                        }
                        case 33: {
                              String key = this.preference_prefix + "_shadow_dy";
                              int value = this.shadow_dy;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.shadow_dy = value;
                              break;
                        }
                        case 34: {
                              String key = this.preference_prefix + "_shadow_color";
                              int value = this.shadow_color;
                              try {
                                    value = preferences.getInt(key, value);
                              } catch (Exception e) {
                              }
                              this.shadow_color = value;
                              break;
                        }
                        // Indices 35 to 40 use the same key suffixes that slotSuffix returns for
                        // slots 0 to 5.
                        case 35: {
                              String key = this.preference_prefix + "_normal_bg";
                              boolean value = this.is_png_normal_background;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_normal_background = value;
                              break;
                        }
                        case 36: {
                              String key = this.preference_prefix + "_pressed_bg";
                              boolean value = this.is_png_pressed_background;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_pressed_background = value;
                              break;
                        }
                        case 37: {
                              String key = this.preference_prefix + "_normal_icn";
                              boolean value = this.is_png_normal_icon;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_normal_icon = value;
                              break;
                        }
                        case 38: {
                              String key = this.preference_prefix + "_pressed_icn";
                              boolean value = this.is_png_pressed_icon;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_pressed_icon = value;
                              break;
                        }
                        case 39: {
                              String key = this.preference_prefix + "_normal_gi";
                              boolean value = this.is_png_normal_gi;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_normal_gi = value;
                              break;
                        }
                        case 40: {
                              String key = this.preference_prefix + "_pressed_gi";
                              boolean value = this.is_png_pressed_gi;
                              try {
                                    value = preferences.getBoolean(key, value);
                              } catch (Exception e) {
                              }
                              this.is_png_pressed_gi = value;
                              break;
                        }
                        case 41:
                              this.scalingType = PreferenceHelper.getIntFromPrefs(preferences, this.preference_prefix + "_scalingtype", this.scalingType);
                              break;
                        // An unknown index changes no field, but the drawables below are still
                        // rebuilt.
                        default:
                              break;
                  }

                  // The drawables are rebuilt after every single setting, with the raw preferences
                  // wrapped in NullSafePreferences. loadImage may then overwrite an image flag
                  // just read: for example, index 35 turning is_png_normal_background on with no
                  // picture file makes loadImage save it back as false.
                  this.buildDrawables(new NullSafePreferences(preferences));
            }
      }

      /**
       * Compares every setting that load and save handle, plus scalingType and the two slot
       * arrays. preference_prefix, styleType, drawables, bitmaps and the last* fields are not
       * compared.
       */
      public boolean isChanged(ViewStyle other) {
            // The slot arrays are checked first, so a differing nine-patch or animated marker
            // returns true before any other field is looked at.
            for(int i = 0; i < 6; ++i) {
                  if (this.ninePatchSlots[i] != other.ninePatchSlots[i] || this.animatedSlots[i] != other.animatedSlots[i]) {
                        return true;
                  }
            }

            // A single differing field makes the result true; for example, two styles identical
            // except for shadow_dx 0 and 2 give true.
            return this.change_font != other.change_font || this.font_size != other.font_size || this.font_typeface != other.font_typeface || this.all_caps != other.all_caps || this.word_wrap != other.word_wrap || this.maxlines != other.maxlines || this.change_margins != other.change_margins || this.margin_left != other.margin_left || this.margin_right != other.margin_right || this.margin_top != other.margin_top || this.margin_bottom != other.margin_bottom || this.change_paddings != other.change_paddings || this.padding_left != other.padding_left || this.padding_right != other.padding_right || this.padding_top != other.padding_top || this.padding_bottom != other.padding_bottom || this.change_gravity != other.change_gravity || this.gravity != other.gravity || this.change_height != other.change_height || this.height != other.height || this.change_width != other.change_width || this.width != other.width || this.change_backgroundcolor != other.change_backgroundcolor || this.backgroundcolor != other.backgroundcolor || this.backgroundtype != other.backgroundtype || this.backgroundgradient != other.backgroundgradient || this.backgroundcolor2 != other.backgroundcolor2 || this.backgroundcolor3 != other.backgroundcolor3 || this.change_forecolor != other.change_forecolor || this.forecolor != other.forecolor || this.change_shadow != other.change_shadow || this.shadow_radius != other.shadow_radius || this.shadow_dx != other.shadow_dx || this.shadow_dy != other.shadow_dy || this.shadow_color != other.shadow_color || this.scalingType != other.scalingType || this.is_png_normal_background != other.is_png_normal_background || this.is_png_pressed_background != other.is_png_pressed_background || this.is_png_normal_icon != other.is_png_normal_icon || this.is_png_pressed_icon != other.is_png_pressed_icon || this.is_png_normal_gi != other.is_png_normal_gi || this.is_png_pressed_gi != other.is_png_pressed_gi;
      }

      /**
       * Looks only at margins, paddings, gravity, height and width with their flags, so a change
       * of colour, font or shadow alone returns false.
       */
      public boolean hasLayoutChanged(ViewStyle other) {
            return this.change_margins != other.change_margins || this.margin_left != other.margin_left || this.margin_right != other.margin_right || this.margin_top != other.margin_top || this.margin_bottom != other.margin_bottom || this.change_paddings != other.change_paddings || this.padding_left != other.padding_left || this.padding_right != other.padding_right || this.padding_top != other.padding_top || this.padding_bottom != other.padding_bottom || this.change_gravity != other.change_gravity || this.gravity != other.gravity || this.change_height != other.change_height || this.height != other.height || this.change_width != other.change_width || this.width != other.width;
      }

      /**
       * Restores the settings from original, deletes the picture files of slots whose restored
       * flag is off, and rebuilds the drawables. original must be non-null.
       */
      public void revert(NullSafePreferences preferences) {
            // The prefix is restored first because deleteImage and loadImage build file names and
            // keys from it.
            this.preference_prefix = this.original.preference_prefix;
            this.change_font = this.original.change_font;
            this.font_size = this.original.font_size;
            this.font_typeface = this.original.font_typeface;
            this.word_wrap = this.original.word_wrap;
            this.all_caps = this.original.all_caps;
            this.maxlines = this.original.maxlines;
            this.change_margins = this.original.change_margins;
            this.margin_left = this.original.margin_left;
            this.margin_top = this.original.margin_top;
            this.margin_right = this.original.margin_right;
            this.margin_bottom = this.original.margin_bottom;
            this.change_paddings = this.original.change_paddings;
            this.padding_left = this.original.padding_left;
            this.padding_top = this.original.padding_top;
            this.padding_right = this.original.padding_right;
            this.padding_bottom = this.original.padding_bottom;
            this.change_gravity = this.original.change_gravity;
            this.gravity = this.original.gravity;
            this.change_height = this.original.change_height;
            this.height = this.original.height;
            this.change_width = this.original.change_width;
            this.width = this.original.width;
            this.change_forecolor = this.original.change_forecolor;
            this.forecolor = this.original.forecolor;
            this.change_backgroundcolor = this.original.change_backgroundcolor;
            this.backgroundcolor = this.original.backgroundcolor;
            this.backgroundtype = this.original.backgroundtype;
            this.backgroundgradient = this.original.backgroundgradient;
            this.backgroundcolor2 = this.original.backgroundcolor2;
            this.backgroundcolor3 = this.original.backgroundcolor3;
            // The image flags follow the same styleType filter as the copy constructor, so flags
            // for slots this type does not use are left as they are.
            this.is_png_normal_background = this.original.is_png_normal_background;

            for(int i = 0; i < 6; ++i) {
                  this.ninePatchSlots[i] = this.original.ninePatchSlots[i];
                  this.animatedSlots[i] = this.original.animatedSlots[i];
            }

            this.scalingType = this.original.scalingType;
            if (this.styleType >= 5 && this.styleType != 7) {
                  this.is_png_pressed_background = this.original.is_png_pressed_background;
                  this.is_png_normal_icon = this.original.is_png_normal_icon;
                  this.is_png_pressed_icon = this.original.is_png_pressed_icon;
                  if (this.styleType == 5) {
                        this.is_png_normal_gi = this.original.is_png_normal_gi;
                        this.is_png_pressed_gi = this.original.is_png_pressed_gi;
                  }
            }

            this.change_shadow = this.original.change_shadow;
            this.shadow_radius = this.original.shadow_radius;
            this.shadow_dx = this.original.shadow_dx;
            this.shadow_dy = this.original.shadow_dy;
            this.shadow_color = this.original.shadow_color;
            // Deletion uses the flags just restored. An image added after the snapshot is removed
            // when the snapshot had that slot disabled.
            if (!this.is_png_normal_background) {
                  this.deleteImage(0);
            }

            if (this.styleType >= 5 && this.styleType != 7) {
                  if (!this.is_png_pressed_background) {
                        this.deleteImage(1);
                  }

                  if (!this.is_png_normal_icon) {
                        this.deleteImage(2);
                  }

                  if (!this.is_png_pressed_icon) {
                        this.deleteImage(3);
                  }

                  if (this.styleType == 5) {
                        if (!this.is_png_normal_gi) {
                              this.deleteImage(4);
                        }

                        if (!this.is_png_pressed_gi) {
                              this.deleteImage(5);
                        }
                  }
            }

            // Rebuilt last so that the drawables match the restored flags and the files that
            // remain.
            this.buildDrawables(preferences);
      }

      /**
       * Maps slots 0 to 5 to their key and file-name suffix. Any other number gives an empty
       * string, so the resulting name is the bare prefix.
       */
      public static String slotSuffix(int slot) {
            return slot == 0 ? "_normal_bg" : (slot == 1 ? "_pressed_bg" : (slot == 2 ? "_normal_icn" : (slot == 3 ? "_pressed_icn" : (slot == 4 ? "_normal_gi" : (slot != 5 ? "" : "_pressed_gi")))));
      }

      /**
       * Uses the _change_default key as the marker of a stored style. save writes that key only
       * when styleType is below 3 or equal to 5.
       */
      public static boolean hasSavedStyle(NullSafePreferences preferences, String prefix) {
            return preferences.contains(prefix + "_change_default");
      }

      /**
       * Reads the groups that belong to styleType, each falling back to the current field value,
       * then deletes picture files for disabled slots and rebuilds the drawables. The groups and
       * their conditions must match save exactly, or values written for one type would be read
       * under another.
       */
      public void load(NullSafePreferences preferences) {
            if (preferences != null) {
                  // Types below 3 read the whole font group; type 5 reads only the font flag and
                  // the typeface.
                  if (this.styleType < 3) {
                        this.change_font = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_default", this.change_font);
                        this.font_size = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_font_size", this.font_size);
                        // The typeface is stored as a string, hence getIntFromString; save writes
                        // it with String.valueOf.
                        this.font_typeface = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_font_typeface", this.font_typeface);
                        this.word_wrap = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_word_wrap", this.word_wrap);
                        this.all_caps = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_all_caps", this.all_caps);
                        this.maxlines = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_maxlines", this.maxlines);
                  } else if (this.styleType == 5) {
                        this.change_font = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_default", this.change_font);
                        this.font_typeface = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_font_typeface", this.font_typeface);
                  }

                  // Word wrap and all-caps are read here for types 5 and 6; types below 3 have
                  // already read them above.
                  if (this.styleType == 5 || this.styleType == 6) {
                        this.word_wrap = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_word_wrap", this.word_wrap);
                        this.all_caps = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_all_caps", this.all_caps);
                  }

                  // Margins are read for every styleType.
                  this.change_margins = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_margins", this.change_margins);
                  this.margin_left = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_margin_left", this.margin_left);
                  this.margin_top = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_margin_top", this.margin_top);
                  this.margin_right = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_margin_right", this.margin_right);
                  this.margin_bottom = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_margin_bottom", this.margin_bottom);
                  // Paddings are read only for types below 5.
                  if (this.styleType < 5) {
                        this.change_paddings = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_paddings", this.change_paddings);
                        this.padding_left = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_padding_left", this.padding_left);
                        this.padding_top = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_padding_top", this.padding_top);
                        this.padding_right = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_padding_right", this.padding_right);
                        this.padding_bottom = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_padding_bottom", this.padding_bottom);
                  }

                  // Gravity is skipped for types 2, 3 and 7.
                  if (this.styleType != 2 && this.styleType != 3 && this.styleType != 7) {
                        this.change_gravity = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_gravity", this.change_gravity);
                        this.gravity = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_gravity", this.gravity);
                  }

                  // Height and width are read for every type except 3. The scaling type is read
                  // here only for 5 and 6; types below 5 read it in the background group, and the
                  // other types never load it.
                  if (this.styleType != 3) {
                        this.change_height = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_height", this.change_height);
                        this.height = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_height", this.height);
                        this.change_width = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_width", this.change_width);
                        this.width = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_width", this.width);
                        if (this.styleType == 5 || this.styleType == 6) {
                              this.scalingType = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_scalingtype", this.scalingType);
                        }
                  }

                  // Types below 3 read the forecolor flag and colour. Types 5, 6 and above 7 read
                  // the flag, all of them read the two icon flags, and 5 and 6 also read the
                  // colour and backgroundcolor3. Types 3, 4 and 7 read nothing in this step.
                  if (this.styleType < 3) {
                        this.change_forecolor = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_forecolor", this.change_forecolor);
                        this.forecolor = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_forecolor", this.forecolor);
                  } else if (this.styleType >= 5 && this.styleType != 7) {
                        this.change_forecolor = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_forecolor", this.change_forecolor);
                        if (this.styleType == 5 || this.styleType == 6) {
                              this.forecolor = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_forecolor", this.forecolor);
                              this.backgroundcolor3 = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor3", this.backgroundcolor3);
                        }

                        this.is_png_normal_icon = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_normal_icn", this.is_png_normal_icon);
                        this.is_png_pressed_icon = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_pressed_icn", this.is_png_pressed_icon);
                  }

                  // Types below 3 read the full shadow group. Type 5 reads only the shadow flag
                  // together with the two gi image flags.
                  if (this.styleType < 3) {
                        this.change_shadow = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_shadow", this.change_shadow);
                        this.shadow_radius = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_shadow_radius", this.shadow_radius);
                        this.shadow_dx = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_shadow_dx", this.shadow_dx);
                        this.shadow_dy = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_shadow_dy", this.shadow_dy);
                        this.shadow_color = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_shadow_color", this.shadow_color);
                  } else if (this.styleType == 5) {
                        this.change_shadow = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_shadow", this.change_shadow);
                        this.is_png_normal_gi = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_normal_gi", this.is_png_normal_gi);
                        this.is_png_pressed_gi = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_pressed_gi", this.is_png_pressed_gi);
                  }

                  // Types below 5 read the whole background group, including the scaling type and
                  // the normal-background flag. Types 5, 6 and above 7 read the flag and both
                  // background slot flags, plus two colours for 5 and 6. Type 7 reads no
                  // background setting at all.
                  if (this.styleType < 5) {
                        this.change_backgroundcolor = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_backgroundcolor", this.change_backgroundcolor);
                        this.is_png_normal_background = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_normal_bg", this.is_png_normal_background);
                        this.scalingType = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_scalingtype", this.scalingType);
                        this.backgroundcolor = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor", this.backgroundcolor);
                        this.backgroundtype = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_backgroundtype", this.backgroundtype);
                        this.backgroundgradient = PreferenceHelper.getIntFromString(preferences, this.preference_prefix + "_backgroundgradient", this.backgroundgradient);
                        this.backgroundcolor2 = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor2", this.backgroundcolor2);
                        this.backgroundcolor3 = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor3", this.backgroundcolor3);
                  } else if (this.styleType != 7) {
                        this.change_backgroundcolor = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_change_backgroundcolor", this.change_backgroundcolor);
                        if (this.styleType == 5 || this.styleType == 6) {
                              this.backgroundcolor = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor", this.backgroundcolor);
                              this.backgroundcolor2 = PreferenceHelper.getIntFrom(preferences, this.preference_prefix + "_backgroundcolor2", this.backgroundcolor2);
                        }

                        this.is_png_normal_background = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_normal_bg", this.is_png_normal_background);
                        this.is_png_pressed_background = PreferenceHelper.getBooleanFrom(preferences, this.preference_prefix + "_pressed_bg", this.is_png_pressed_background);
                  }

                  // Slots that are disabled after loading lose their picture file. Slot 0 is
                  // checked for every type; the other slots only for the types that use them.
                  if (!this.is_png_normal_background) {
                        this.deleteImage(0);
                  }

                  if (this.styleType >= 5 && this.styleType != 7) {
                        if (!this.is_png_pressed_background) {
                              this.deleteImage(1);
                        }

                        if (!this.is_png_normal_icon) {
                              this.deleteImage(2);
                        }

                        if (!this.is_png_pressed_icon) {
                              this.deleteImage(3);
                        }

                        if (this.styleType == 5) {
                              if (!this.is_png_normal_gi) {
                                    this.deleteImage(4);
                              }

                              if (!this.is_png_pressed_gi) {
                                    this.deleteImage(5);
                              }
                        }
                  }

                  // Runs after all flags are settled, so loadImage decodes exactly the slots that
                  // are now enabled and can correct any flag whose file is missing.
                  this.buildDrawables(preferences);
            }
      }

      /**
       * Writes the same groups that load reads for this styleType and commits once at the end.
       * Typeface, scaling type, background type and gradient are written as strings so that load's
       * getIntFromString calls can parse them.
       */
      public void save(NullSafePreferences preferences) {
            // All writes go through one editor; nothing is stored until the commit at the end.
            NullSafeEditor edit = preferences.edit();
            if (this.styleType < 3) {
                  edit.putBoolean(this.preference_prefix + "_change_default", this.change_font);
                  edit.putInt(this.preference_prefix + "_font_size", this.font_size);
                  edit.putString(
                          this.preference_prefix + "_font_typeface",
                          String.valueOf(this.font_typeface));
                  edit.putBoolean(this.preference_prefix + "_word_wrap", this.word_wrap);
                  edit.putBoolean(this.preference_prefix + "_all_caps", this.all_caps);
                  edit.putInt(this.preference_prefix + "_maxlines", this.maxlines);
            } else if (this.styleType == 5) {
                  edit.putBoolean(this.preference_prefix + "_change_default", this.change_font);
                  edit.putString(this.preference_prefix + "_font_typeface", String.valueOf(this.font_typeface));
            }

            if (this.styleType == 5 || this.styleType == 6) {
                  edit.putBoolean(this.preference_prefix + "_word_wrap", this.word_wrap);
                  edit.putBoolean(this.preference_prefix + "_all_caps", this.all_caps);
            }

            edit.putBoolean(this.preference_prefix + "_change_margins", this.change_margins);
            edit.putInt(this.preference_prefix + "_margin_left", this.margin_left);
            edit.putInt(this.preference_prefix + "_margin_top", this.margin_top);
            edit.putInt(this.preference_prefix + "_margin_right", this.margin_right);
            edit.putInt(this.preference_prefix + "_margin_bottom", this.margin_bottom);
            if (this.styleType < 5) {
                  edit.putBoolean(this.preference_prefix + "_change_paddings", this.change_paddings);
                  edit.putInt(this.preference_prefix + "_padding_left", this.padding_left);
                  edit.putInt(this.preference_prefix + "_padding_top", this.padding_top);
                  edit.putInt(this.preference_prefix + "_padding_right", this.padding_right);
                  edit.putInt(this.preference_prefix + "_padding_bottom", this.padding_bottom);
            }

            // Gravity is not written for types 2, 3 or 7, matching load.
            if (this.styleType != 2 && this.styleType != 3 && this.styleType != 7) {
                  edit.putBoolean(this.preference_prefix + "_change_gravity", this.change_gravity);
                  edit.putInt(this.preference_prefix + "_gravity", this.gravity);
            }

            if (this.styleType != 3) {
                  edit.putBoolean(this.preference_prefix + "_change_height", this.change_height);
                  edit.putInt(this.preference_prefix + "_height", this.height);
                  edit.putBoolean(this.preference_prefix + "_change_width", this.change_width);
                  edit.putInt(this.preference_prefix + "_width", this.width);
                  if (this.styleType == 5 || this.styleType == 6) {
                        // The scaling type for 5 and 6 is written here. Types below 5 write it in
                        // the background group, and the remaining types never store it.
                        edit.putString(this.preference_prefix + "_scalingtype", String.valueOf(this.scalingType));
                  }
            }

            // Forecolor and the icon flags use the same branches as load. Types 3, 4 and 7 write
            // nothing here.
            if (this.styleType < 3) {
                  edit.putBoolean(this.preference_prefix + "_change_forecolor", this.change_forecolor);
                  edit.putInt(this.preference_prefix + "_forecolor", this.forecolor);
            } else if (this.styleType >= 5 && this.styleType != 7) {
                  edit.putBoolean(this.preference_prefix + "_change_forecolor", this.change_forecolor);
                  if (this.styleType == 5 || this.styleType == 6) {
                        edit.putInt(this.preference_prefix + "_forecolor", this.forecolor);
                        edit.putInt(this.preference_prefix + "_backgroundcolor3", this.backgroundcolor3);
                  }

                  edit.putBoolean(this.preference_prefix + "_normal_icn", this.is_png_normal_icon);
                  edit.putBoolean(this.preference_prefix + "_pressed_icn", this.is_png_pressed_icon);
            }

            // Types below 3 write the shadow group; type 5 writes the shadow flag and the two gi
            // slot flags.
            if (this.styleType < 3) {
                  edit.putBoolean(this.preference_prefix + "_change_shadow", this.change_shadow);
                  edit.putInt(this.preference_prefix + "_shadow_radius", this.shadow_radius);
                  edit.putInt(this.preference_prefix + "_shadow_dx", this.shadow_dx);
                  edit.putInt(this.preference_prefix + "_shadow_dy", this.shadow_dy);
                  edit.putInt(this.preference_prefix + "_shadow_color", this.shadow_color);
            } else if (this.styleType == 5) {
                  edit.putBoolean(this.preference_prefix + "_change_shadow", this.change_shadow);
                  edit.putBoolean(this.preference_prefix + "_normal_gi", this.is_png_normal_gi);
                  edit.putBoolean(this.preference_prefix + "_pressed_gi", this.is_png_pressed_gi);
            }

            // Background group with the same split as load; type 7 writes none of it.
            if (this.styleType < 5) {
                  edit.putBoolean(this.preference_prefix + "_change_backgroundcolor", this.change_backgroundcolor);
                  edit.putBoolean(this.preference_prefix + "_normal_bg", this.is_png_normal_background);
                  edit.putString(this.preference_prefix + "_scalingtype", String.valueOf(this.scalingType));
                  edit.putInt(this.preference_prefix + "_backgroundcolor", this.backgroundcolor);
                  edit.putString(this.preference_prefix + "_backgroundtype", String.valueOf(this.backgroundtype));
                  edit.putString(this.preference_prefix + "_backgroundgradient", String.valueOf(this.backgroundgradient));
                  edit.putInt(this.preference_prefix + "_backgroundcolor2", this.backgroundcolor2);
                  edit.putInt(this.preference_prefix + "_backgroundcolor3", this.backgroundcolor3);
            } else if (this.styleType != 7) {
                  edit.putBoolean(this.preference_prefix + "_change_backgroundcolor", this.change_backgroundcolor);
                  if (this.styleType == 5 || this.styleType == 6) {
                        edit.putInt(this.preference_prefix + "_backgroundcolor", this.backgroundcolor);
                        edit.putInt(this.preference_prefix + "_backgroundcolor2", this.backgroundcolor2);
                  }

                  edit.putBoolean(this.preference_prefix + "_normal_bg", this.is_png_normal_background);
                  edit.putBoolean(this.preference_prefix + "_pressed_bg", this.is_png_pressed_background);
            }

            // A single commit covers every key written above.
            edit.commit();
      }

      /**
       * Resets the style through assign with font, forecolor and shadow off and zero, then sets
       * styleType. No drawables are rebuilt.
       */
      public void init(String preference_prefix,
                       int styleType,
                       boolean change_margins,
                       int margin_left,
                       int margin_top,
                       int margin_right,
                       int margin_bottom,
                       boolean change_paddings,
                       int padding_left,
                       int padding_top,
                       int padding_right,
                       int padding_bottom,
                       boolean change_gravity,
                       int gravity,
                       boolean change_height,
                       int height,
                       boolean change_width,
                       int width,
                       boolean change_backgroundcolor,
                       int backgroundcolor,
                       int backgroundtype,
                       int backgroundgradient,
                       int backgroundcolor2,
                       int backgroundcolor3) {
            this.assign(preference_prefix,
                  false,
                  0,
                  0,
                  false,
                  change_margins,
                  margin_left,
                  margin_top,
                  margin_right,
                  margin_bottom,
                  change_paddings,
                  padding_left,
                  padding_top,
                  padding_right,
                  padding_bottom,
                  change_gravity,
                  gravity,
                  change_height,
                  height,
                  change_width,
                  width,
                  false,
                  0,
                  change_backgroundcolor,
                  backgroundcolor,
                  backgroundtype,
                  backgroundgradient,
                  backgroundcolor2,
                  backgroundcolor3,
                  false,
                  0,
                  0,
                  0,
                  0);

            // styleType is set after assign, so the snapshot that assign stored in original was
            // copied under the previous styleType. That previous value decided which image flags
            // the snapshot took.
            this.styleType = styleType;
      }

      /**
       * Overwrites the settings from the arguments, resets all_caps to false and maxlines to 0,
       * and takes a new snapshot in original. styleType, the image flags, the slot arrays and the
       * drawables are left as they were, and buildDrawables is not called.
       */
      public void assign(String preference_prefix,
                         boolean change_font,
                         int font_size,
                         int font_typeface,
                         boolean word_wrap,
                         boolean change_margins,
                         int margin_left,
                         int margin_top,
                         int margin_right,
                         int margin_bottom,
                         boolean change_paddings,
                         int padding_left,
                         int padding_top,
                         int padding_right,
                         int padding_bottom,
                         boolean change_gravity,
                         int gravity,
                         boolean change_height,
                         int height,
                         boolean change_width,
                         int width,
                         boolean change_forecolor,
                         int forecolor,
                         boolean change_backgroundcolor,
                         int backgroundcolor,
                         int backgroundtype,
                         int backgroundgradient,
                         int backgroundcolor2,
                         int backgroundcolor3,
                         boolean change_shadow,
                         int shadow_radius,
                         int shadow_dx,
                         int shadow_dy,
                         int shadow_color) {
            this.preference_prefix = preference_prefix;
            this.change_font = change_font;
            this.font_size = font_size;
            this.font_typeface = font_typeface;
            this.word_wrap = word_wrap;
            this.all_caps = false;
            this.maxlines = 0;
            this.change_margins = change_margins;
            this.margin_left = margin_left;
            this.margin_top = margin_top;
            this.margin_right = margin_right;
            this.margin_bottom = margin_bottom;
            this.change_paddings = change_paddings;
            this.padding_left = padding_left;
            this.padding_top = padding_top;
            this.padding_right = padding_right;
            this.padding_bottom = padding_bottom;
            this.change_gravity = change_gravity;
            this.gravity = gravity;
            this.change_height = change_height;
            this.height = height;
            this.change_width = change_width;
            this.width = width;
            this.change_forecolor = change_forecolor;
            this.forecolor = forecolor;
            this.change_backgroundcolor = change_backgroundcolor;
            this.backgroundcolor = backgroundcolor;
            this.backgroundtype = backgroundtype;
            this.backgroundgradient = backgroundgradient;
            this.backgroundcolor2 = backgroundcolor2;
            this.backgroundcolor3 = backgroundcolor3;
            this.change_shadow = change_shadow;
            this.shadow_radius = shadow_radius;
            this.shadow_dx = shadow_dx;
            this.shadow_dy = shadow_dy;
            this.shadow_color = shadow_color;
            // The new snapshot replaces any earlier one, so a later revert returns to these
            // values.
            this.original = new ViewStyle(this);
      }

      /**
       * Sets the image flag for a slot in memory only. Numbers outside 0 to 5 are ignored.
       */
      public void setSlotFlag(int slot, boolean value) {
            if (slot == 0) {
                  this.is_png_normal_background = value;
            } else if (slot == 1) {
                  this.is_png_pressed_background = value;
            } else if (slot == 2) {
                  this.is_png_normal_icon = value;
            } else if (slot == 3) {
                  this.is_png_pressed_icon = value;
            } else if (slot == 4) {
                  this.is_png_normal_gi = value;
            } else if (slot == 5) {
                  this.is_png_pressed_gi = value;
            }

      }

      /**
       * Reads the same six flags; any number outside 0 to 5 gives false.
       */
      public boolean isSlotEnabled(int slot) {
            if (slot == 0) {
                  return this.is_png_normal_background;
            } else if (slot == 1) {
                  return this.is_png_pressed_background;
            } else if (slot == 2) {
                  return this.is_png_normal_icon;
            } else if (slot == 3) {
                  return this.is_png_pressed_icon;
            } else if (slot == 4) {
                  return this.is_png_normal_gi;
            } else {
                  return slot == 5 ? this.is_png_pressed_gi : false;
            }
      }

      /**
       * Updates the field and stores only this slot's key; for example, slot 1 with prefix p
       * writes p_pressed_bg. For a number outside 0 to 5 the key is the bare prefix.
       */
      public void saveSlotFlag(NullSafePreferences preferences, int slot, boolean value) {
            this.setSlotFlag(slot, value);
            NullSafeEditor editor = preferences.edit();
            editor.putBoolean(this.preference_prefix + slotSuffix(slot), value);
            editor.commit();
      }

      /**
       * slot must be 0 to 5, because animatedSlots is indexed before any slot check.
       */
      public Drawable getDrawable(int slot) {
            if (this.animatedSlots[slot]) {
                  // Animated slots get a new BitmapDrawable over the still bitmap kept by
                  // loadImage, rather than the tracked drawable stored in the field.
                  return new BitmapDrawable(myApplication.appContext.getResources(), this.bitmaps[slot]);
            } else if (slot == 0) {
                  return this.normalBackgroundImage;
            } else if (slot == 1) {
                  return this.pressedBackgroundImage;
            } else if (slot == 2) {
                  return this.normalIconImage;
            } else if (slot == 3) {
                  return this.pressedIconImage;
            } else if (slot == 4) {
                  return this.normalGiImage;
            } else {
                  return slot == 5 ? this.pressedGiImage : null;
            }
      }

      /**
       * Assigns the field without rebuilding the state lists; buildDrawables builds them from
       * these fields. Numbers outside 0 to 5 are ignored.
       */
      public void setDrawable(int slot, Drawable d) {
            if (slot == 0) {
                  this.normalBackgroundImage = d;
            } else if (slot == 1) {
                  this.pressedBackgroundImage = d;
            } else if (slot == 2) {
                  this.normalIconImage = d;
            } else if (slot == 3) {
                  this.pressedIconImage = d;
            } else if (slot == 4) {
                  this.normalGiImage = d;
            } else if (slot == 5) {
                  this.pressedGiImage = d;
            }

      }

      /**
       * Passes the prefix plus slot suffix to ContactUtils.deletePictureFile. The slot flag and
       * drawable are not changed.
       */
      public void deleteImage(int slot) {
            ContactUtils.deletePictureFile(this.preference_prefix + slotSuffix(slot));
      }

      /**
       * Removes the picture files of enabled slots, the opposite test from load and revert, which
       * remove the files of disabled ones. The flags and drawables stay as they are.
       */
      public void deleteImages() {
            if (this.is_png_normal_background) {
                  this.deleteImage(0);
            }

            if (this.styleType >= 5 && this.styleType != 7) {
                  if (this.is_png_pressed_background) {
                        this.deleteImage(1);
                  }

                  if (this.is_png_normal_icon) {
                        this.deleteImage(2);
                  }

                  if (this.is_png_pressed_icon) {
                        this.deleteImage(3);
                  }

                  if (this.styleType == 5) {
                        if (this.is_png_normal_gi) {
                              this.deleteImage(4);
                        }

                        if (this.is_png_pressed_gi) {
                              this.deleteImage(5);
                        }
                  }
            }

      }

      /**
       * Checks the extensions in a fixed order and returns at the first file that exists. For
       * folder d, prefix p and slot 0, d/p_normal_bg.9.png is tried first, then .png, .jpg, .gif
       * and .webp.
       */
      public boolean hasImageFile(String folderPath, int slot) {
            // A separator is added only when folderPath lacks a trailing slash, so d and d/ give
            // the same path.
            String basePath = folderPath + (folderPath.endsWith("/") ? "" : "/") + this.preference_prefix + slotSuffix(slot);
            if ((new File(basePath + ".9.png")).exists()) {
                  return true;
            } else if ((new File(basePath + ".png")).exists()) {
                  return true;
            } else if ((new File(basePath + ".jpg")).exists()) {
                  return true;
            } else if ((new File(basePath + ".gif")).exists()) {
                  return true;
            } else {
                  return (new File(basePath + ".webp")).exists();
            }
      }

      /**
       * Decodes one slot's picture file into a drawable and a bitmap, and marks the slot as
       * nine-patch or animated. It then makes the slot flag agree with whether an image was
       * obtained. The path is AppSettings2.imagesPath, a slash, the prefix, the slot suffix and
       * the extension returned by ContactUtils.getPictureExtension.
       */
      public void loadImage(NullSafePreferences preferences, int slot) {
            // The markers and bitmap are reset first, so a slot whose file has vanished keeps no
            // stale state.
            this.ninePatchSlots[slot] = false;
            this.animatedSlots[slot] = false;
            if (this.bitmaps[slot] != null) {
                  this.bitmaps[slot] = null;
            }

            // Without preferences only the in-memory flag is cleared; the slot's drawable field is
            // left unchanged and nothing is saved.
            if (preferences == null) {
                  this.setSlotFlag(slot, false);
            } else {
                  boolean hasImage = false;
                  // Cleared before decoding, so a failed decode leaves the slot without a
                  // drawable.
                  this.setDrawable(slot, null);
                  // A null extension means no file; hasImage stays false and the flag is saved as
                  // false below if it was on.
                  String pictureExtension = ContactUtils.getPictureExtension(this.preference_prefix + slotSuffix(slot));
                  if (pictureExtension != null) {
                        String filePath = AppSettings2.imagesPath + "/" + this.preference_prefix + slotSuffix(slot) + pictureExtension;
                        // Nine-patch files are matched by exact extension. A success sets
                        // ninePatchSlots and skips the bitmap fallback, so bitmaps[slot] stays
                        // null for them.
                        if (".9.png".equals(pictureExtension)) {
                              InputStream inputStream = null;

                              try {
                                    inputStream = new FileInputStream(filePath);
                                    // Any exception while decoding is swallowed. hasImage stays
                                    // false, and the fallback below decodes the same file as a
                                    // plain bitmap.
                                    NinePatchDrawable ninePatchDrawable = NinePatchFactory.create(myApplication.appContext, inputStream, null);
                                    if (ninePatchDrawable != null) {
                                          this.setDrawable(slot, ninePatchDrawable);
                                          hasImage = true;
                                          this.ninePatchSlots[slot] = true;
                                    }
                              } catch (Exception ignored) {
                              } finally {
                                    // The stream is closed in finally whether or not decoding
                                    // succeeded, and a failure to close is ignored.
                                    if (inputStream != null) {
                                          try {
                                                inputStream.close();
                                          } catch (IOException ignored) {
                                          }
                                    }

                              }
                        } else {
                              Drawable drawable;
                              // For the animated formats, a format checker validates the file
                              // before a tracked drawable is created. A file that fails the check
                              // or throws leaves hasImage false and goes to the plain bitmap path.
                              if (".gif".equals(pictureExtension)) {
                                    try {
                                          if (!(new GifChecker(filePath)).isValid()) {
                                                hasImage = false;
                                          } else {
                                                // The third argument is true only for slot 0 with
                                                // scalingType 0; for example, scalingType 1, or any
                                                // slot other than 0, gives false.
                                                drawable = new GifDrawable(myApplication.animatedTasks, filePath, slot == 0 && this.scalingType == 0, myApplication.density);
                                                this.setDrawable(slot, drawable);
                                                hasImage = true;
                                                this.animatedSlots[slot] = true;
                                          }
                                    } catch (Exception ignored) {
                                          hasImage = false;
                                    }
                              } else if (".webp".equals(pictureExtension)) {
                                    try {
                                          if (!WebpChecker.isValid(filePath)) {
                                                hasImage = false;
                                          } else {
                                                // Same pattern as GIF, but the drawable is created
                                                // through TrackedDrawable.create with
                                                // myApplication.animatedDrawables instead of
                                                // animatedTasks.
                                                drawable = TrackedDrawable.create(myApplication.animatedDrawables, filePath, slot == 0 && this.scalingType == 0, myApplication.density);
                                                this.setDrawable(slot, drawable);
                                                hasImage = true;
                                                this.animatedSlots[slot] = true;
                                          }
                                    } catch (Exception ignored) {
                                          hasImage = false;
                                    }
                              } else if (".png".equals(pictureExtension)) {
                                    try {
                                          // A .png file that passes PngChecker is handled like the
                                          // animated formats and marked in animatedSlots. One that
                                          // fails the check is decoded as a static bitmap by the
                                          // fallback below.
                                          if (!PngChecker.isValid(filePath)) {
                                                hasImage = false;
                                          } else {
                                                drawable = PngDrawable.create(myApplication.animatedDrawables, filePath, slot == 0 && this.scalingType == 0, myApplication.density);
                                                this.setDrawable(slot, drawable);
                                                hasImage = true;
                                                this.animatedSlots[slot] = true;
                                          }
                                    } catch (Exception ignored) {
                                          hasImage = false;
                                    }
                              }
                        }

                        // Plain bitmap fallback; animated images also keep their first frame as a bitmap
                        if (!hasImage || this.animatedSlots[slot]) {
                              // Reached when nothing was decoded, including for .jpg, which has no
                              // branch above, or when the slot is animated. For example, with a
                              // .jpg no branch matches, the bitmap decodes, it becomes a
                              // BitmapDrawable, and hasImage turns true.
                              Bitmap bitmap = ContactUtils.loadScaledBitmap(myApplication.appContext, filePath);
                              if (bitmap != null) {
                                    // An animated slot keeps its tracked drawable; the bitmap
                                    // serves only as its still image for getDrawable.
                                    if (!this.animatedSlots[slot]) {
                                          this.setDrawable(slot, new BitmapDrawable(myApplication.appContext.getResources(), bitmap));
                                          hasImage = true;
                                    }

                                    this.bitmaps[slot] = bitmap;
                              }
                        }
                  }

                  // A found image enables the slot, and a missing or undecodable one disables it.
                  // Only a mismatch with the current flag writes to the store.
                  if (this.isSlotEnabled(slot) != hasImage) {
                        this.saveSlotFlag(preferences, slot, hasImage);
                  }

            }
      }

      /**
       * Loads the slot images this styleType uses and combines them. Types 5, 6 and above 7 get
       * state lists for pressed and normal images; the other types get defaultBackground from the
       * slot-0 image or a gradient.
       */
      public void buildDrawables(NullSafePreferences preferences) {
            // Slot 0 is loaded for every styleType.
            this.loadImage(preferences, 0);
            if (this.styleType >= 5 && this.styleType != 7) {
                  this.loadImage(preferences, 1);
                  this.loadImage(preferences, 2);
                  this.loadImage(preferences, 3);
                  if (this.styleType == 5) {
                        this.loadImage(preferences, 4);
                        this.loadImage(preferences, 5);
                  }

                  // Each state list is rebuilt from scratch on every call; a missing normal or
                  // pressed image leaves it null.
                  this.backgroundStateList = null;
                  if (this.normalBackgroundImage != null && this.pressedBackgroundImage != null) {
                        StateListDrawable stateListDrawable = new StateListDrawable();
                        // The specific state is added before WILD_CARD because StateListDrawable
                        // uses the first matching entry. Reversing the order would show the normal
                        // image in every state.
                        stateListDrawable.addState(new int[]{16842919}, this.pressedBackgroundImage);
                        stateListDrawable.addState(StateSet.WILD_CARD, this.normalBackgroundImage);
                        this.backgroundStateList = stateListDrawable;
                  }

                  this.iconStateList = null;
                  if (this.normalIconImage != null && this.pressedIconImage != null) {
                        StateListDrawable stateListDrawable = new StateListDrawable();
                        stateListDrawable.addState(new int[]{16842919}, this.pressedIconImage);
                        stateListDrawable.addState(StateSet.WILD_CARD, this.normalIconImage);
                        this.iconStateList = stateListDrawable;
                  }

                  // Only type 5 touches giStateList; for the other types it keeps whatever value
                  // it had.
                  if (this.styleType == 5) {
                        this.giStateList = null;
                        if (this.normalGiImage != null && this.pressedGiImage != null) {
                              StateListDrawable stateListDrawable = new StateListDrawable();
                              // A negative attribute means that state must be off. Enabled but
                              // neither active nor focused shows the normal image; enabled and
                              // either active or focused, but not both, shows the pressed image.
                              stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_active, -android.R.attr.state_focused}, this.normalGiImage);
                              stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_active, -android.R.attr.state_focused}, this.pressedGiImage);
                              stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_active, android.R.attr.state_focused}, this.pressedGiImage);
                              this.giStateList = stateListDrawable;
                        }
                  }
            } else {
                  // Types below 5, and type 7.
                  Drawable background;
                  // Read after loadImage for slot 0, which has already cleared the flag if the
                  // file could not be decoded, so an enabled flag means normalBackgroundImage was
                  // set.
                  if (this.is_png_normal_background) {
                        background = this.normalBackgroundImage;
                  } else {
                        // A type of 0 or less means no generated background, and the early return
                        // leaves defaultBackground null.
                        if (this.backgroundtype <= 0) {
                              this.defaultBackground = null;
                              return;
                        }

                        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BL_TR;
                        // For example, backgroundgradient 6 gives TOP_BOTTOM, while 0 or 8 keeps
                        // BL_TR.
                        switch (this.backgroundgradient) {
                              case 1:
                                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                                    break;
                              case 2:
                                    orientation = GradientDrawable.Orientation.BR_TL;
                                    break;
                              case 3:
                                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                                    break;
                              case 4:
                                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                                    break;
                              case 5:
                                    orientation = GradientDrawable.Orientation.TL_BR;
                                    break;
                              case 6:
                                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                                    break;
                              case 7:
                                    orientation = GradientDrawable.Orientation.TR_BL;
                                    break;
                              default:
                                    break;
                        }

                        // Type 1 uses two colours, and any other positive type uses all three. For
                        // example, backgroundtype 2 with gradient 3 gives a left-to-right gradient
                        // through backgroundcolor, backgroundcolor2 and backgroundcolor3.
                        if (this.backgroundtype == 1) {
                              background = new GradientDrawable(orientation, new int[]{this.backgroundcolor, this.backgroundcolor2});
                        } else {
                              background = new GradientDrawable(orientation, new int[]{this.backgroundcolor, this.backgroundcolor2, this.backgroundcolor3});
                        }
                  }

                  // Stored for getBackgroundDrawable, which copies it in the generated case and
                  // falls back to it in the static case.
                  this.defaultBackground = background;
            }
      }

      /**
       * Chooses how slot 0 is handed to a view, based on its image flag and its nine-patch and
       * animated markers.
       */
      public Drawable getBackgroundDrawable() {
            if (!this.is_png_normal_background) {
                  // Generated background: a new drawable from the shared constant state, mutated
                  // so that changes made by one view do not reach other copies.
                  return this.defaultBackground.getConstantState().newDrawable().mutate();
            } else if (!this.ninePatchSlots[0] && !this.animatedSlots[0]) {
                  // Static picture: a ScaledBitmapDrawable over the stored bitmap using
                  // scalingType, falling back to defaultBackground when no bitmap was decoded.
                  return this.bitmaps[0] == null ? this.defaultBackground : new ScaledBitmapDrawable(myApplication.appContext.getResources(), this.bitmaps[0], this.scalingType);
            } else {
                  // Nine-patch or animated: the stored instance itself is returned, so every
                  // caller shares it.
                  return this.normalBackgroundImage;
            }
      }

      /**
       * Horizontal part of the effective gravity, taken from original when change_gravity is off;
       * for example, gravity 85 gives 85 & 7 = 5.
       */
      public int getHorizontalGravity() {
            return (this.change_gravity ? this.gravity : this.original.gravity) & 7;
      }

      /**
       * Vertical part of the effective gravity; for example, gravity 85 gives 85 & 112 = 80.
       */
      public int getVerticalGravity() {
            return (this.change_gravity ? this.gravity : this.original.gravity) & 112;
      }

      /**
       * Sum of the left and right margins in pixels, each side rounded separately by adding 0.5
       * before truncation. For example, margins 3 and 4 at density 1.5 give 4.5 + 0.5 = 5 and 6.0
       * + 0.5 truncated to 6, so the result is 11.
       */
      public int getMarginWidth() {
            int result;
            if (this.change_margins) {
                  result = (int) ((float) this.margin_left * myApplication.density + 0.5);
                  result += (int) ((float) this.margin_right * myApplication.density + 0.5);
            } else {
                  result = (int) ((float) this.original.margin_left * myApplication.density + 0.5);
                  result += (int) ((float) this.original.margin_right * myApplication.density + 0.5);
            }

            return result;
      }

      /**
       * Flips both axes: swaps left with right and top with bottom for margins and paddings, and
       * exchanges both gravity parts. The change flags and original are not touched.
       */
      public void mirror() {
            int temp = this.margin_left;
            this.margin_left = this.margin_right;
            this.margin_right = temp;
            temp = this.margin_top;
            this.margin_top = this.margin_bottom;
            this.margin_bottom = temp;
            temp = this.padding_left;
            this.padding_left = this.padding_right;
            this.padding_right = temp;
            temp = this.padding_top;
            this.padding_top = this.padding_bottom;
            this.padding_bottom = temp;
            // A value in which both test patterns are set matches the first test. For example,
            // gravity 51 (48 | 3) becomes 53 through setHorizontalGravity(5). The vertical step
            // then finds 48 and calls setVerticalGravity(80), whose test against 5 matches, giving
            // 85.
            if ((this.gravity & 3) == 3) {
                  this.setHorizontalGravity(5);
            } else if ((this.gravity & 5) == 5) {
                  this.setHorizontalGravity(3);
            }

            if ((this.gravity & 48) == 48) {
                  this.setVerticalGravity(80);
            } else if ((this.gravity & 80) == 80) {
                  this.setVerticalGravity(48);
            }

      }

      // Replaces the horizontal part of the gravity, keeping the vertical one
      public final void setHorizontalGravity(int value) {
            // Keeps a recognised vertical pattern and drops every other bit. Because 48 and 80
            // both contain 16, they are tested before 16. For example, gravity 80 with value 3
            // gives 83.
            if ((this.gravity & 48) == 48) {
                  this.gravity = 48 | value;
            } else if ((this.gravity & 80) == 80) {
                  this.gravity = 80 | value;
            } else if ((this.gravity & 16) == 16) {
                  this.gravity = 16 | value;
            } else {
                  // No vertical pattern matched, so the low three bits are cleared and value is
                  // merged in, keeping every other bit.
                  this.gravity = (this.gravity & ~7) | value;
            }

      }

      // Replaces the vertical part of the gravity, keeping the horizontal one
      public final void setVerticalGravity(int value) {
            // Same scheme for the horizontal bits, with 3 and 5 tested before 1 because both
            // contain it. For example, gravity 5 with value 48 gives 53.
            if ((this.gravity & 3) == 3) {
                  this.gravity = 3 | value;
            } else if ((this.gravity & 5) == 5) {
                  this.gravity = 5 | value;
            } else if ((this.gravity & 1) == 1) {
                  this.gravity = 1 | value;
            } else {
                  // The fallback clears the bits in 112 and merges value in, keeping every other
                  // bit.
                  this.gravity = (this.gravity & ~112) | value;
            }

      }
}
