/*
 * Describes one configurable background (fill type, gradient direction, up to three colours,
 * border, corner radius, paddings and a second "base" fill) and turns it into an Android Drawable.
 * The @Element fields are serialized by Simple XML and are also saved to and loaded from
 * SharedPreferences under keys built from preference_prefix. The full constructor snapshots its
 * arguments into defaultvalues so RestoreDefaultValues can roll back later. LoadPreferences and
 * RestoreDefaultValues both end by calling afterValuesChanged, which rebuilds backgroundDrawable;
 * until one of them runs, backgroundDrawable stays null.
 */
package ru.lanlaren.acontactnext.dataitems;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.lanlaren.acontactnext.MainActivity;

@Root
public class ClassBackgroundSettings {
    /**
     * Prefix of every SharedPreferences key used by SavePreferences and LoadPreferences; for
     * example, the prefix "x" gives keys such as "x_backgroundcolor" and "x_frame_width". It must
     * be set before either method runs, since LoadPreferences does not read it.
     */
    @Element
    public String preference_prefix;
    /**
     * Saved, loaded and compared by NotEquals, but afterValuesChanged does not read it when
     * building the drawable.
     */
    @Element
    public boolean change_background = false;
    /**
     * Takes one of the BACKGROUND_TYPE_* constants; afterValuesChanged treats any value other than
     * 0 or 1 as a three-colour gradient.
     */
    @Element
    public int backgroundtype = 0;
    /**
     * Direction code mapped in afterValuesChanged: 1 to 7 select specific orientations, and any
     * other value, including 0, gives bottom-left to top-right. It is only read when
     * backgroundtype is not solid.
     */
    @Element
    public int backgroundgradient = 0;
    /**
     * ARGB colour ints passed straight to GradientDrawable; a solid fill uses only
     * backgroundcolor, a two-colour gradient adds backgroundcolor2, and only the three-colour type
     * reads backgroundcolor3.
     */
    @Element
    public int backgroundcolor = 0;
    @Element
    public int backgroundcolor2 = 0;
    @Element
    public int backgroundcolor3 = 0;
    /**
     * Border stroke width handed to setStroke unscaled, unlike radius_corners, which is multiplied
     * by density; no border is drawn unless it is above zero.
     */
    @Element
    public int frame_width = 0;
    @Element
    public int frame_color = 0;
    /**
     * Corner radius before density scaling; any positive value also forces the layered drawable,
     * so the base fill shows in the rounded-off corners.
     */
    @Element
    public int radius_corners = 0;

    /**
     * The four paddings are insets of the top layer inside the LayerDrawable, passed unscaled to
     * setLayerInset; any positive one switches to the layered drawable.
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
     * The base fields describe the bottom layer, using the same encoding as the background fields;
     * they are only drawn when a padding or corner radius is positive.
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
     * Not annotated, so it is neither serialized nor copied; it holds the last result of
     * afterValuesChanged.
     */
    public Drawable backgroundDrawable = null;

    /**
     * Values stored in backgroundtype and basebackgroundtype.
     */
    public static final int BACKGROUND_TYPE_SOLID = 0;
    public static final int BACKGROUND_TYPE_GRADIENT_2_COLORS = 1;
    public static final int BACKGROUND_TYPE_GRADIENT_3_COLORS = 2;

    /**
     * Leaves every field at its declared default, with preference_prefix, defaultvalues and
     * backgroundDrawable all null.
     */
    public ClassBackgroundSettings() {    }

    /**
     * Assigns every persisted field from its argument, then snapshots them into defaultvalues; the
     * last boolean argument is not stored anywhere.
     */
    public ClassBackgroundSettings(
            String _preference_prefix,
            boolean _change_backgroundcolor,
            int _backgroundtype,
            int _backgroundgradient,
            int _backgroundcolor,
            int _backgroundcolor2,
            int _backgroundcolor3,
            int _frame_width,
            int _frame_color,
            int _radius_corners,
            int _padding_left,
            int _padding_top,
            int _padding_right,
            int _padding_bottom,
            int _basebackgroundtype,
            int _basebackgroundgradient,
            int _basebackgroundcolor,
            int _basebackgroundcolor2,
            int _basebackgroundcolor3,
            boolean _offsetinternallayer
    ) {
        preference_prefix = _preference_prefix;
        change_background = _change_backgroundcolor;
        backgroundtype = _backgroundtype;
        backgroundgradient = _backgroundgradient;
        backgroundcolor = _backgroundcolor;
        backgroundcolor2 = _backgroundcolor2;
        backgroundcolor3 = _backgroundcolor3;

        frame_width = _frame_width;
        frame_color = _frame_color;
        radius_corners = _radius_corners;
        padding_left = _padding_left;
        padding_top = _padding_top;
        padding_right =_padding_right;
        padding_bottom = _padding_bottom;

        basebackgroundtype = _basebackgroundtype;
        basebackgroundgradient = _basebackgroundgradient;
        basebackgroundcolor = _basebackgroundcolor;
        basebackgroundcolor2 = _basebackgroundcolor2;
        basebackgroundcolor3 = _basebackgroundcolor3;

        // The snapshot must be taken after all assignments, or it would hold the field defaults.
        // The copy constructor does not copy defaultvalues, so the snapshot has no snapshot of its
        // own.
        defaultvalues = new ClassBackgroundSettings(this);
    }

    public ClassBackgroundSettings(ClassBackgroundSettings value) {
        preference_prefix = value.preference_prefix;
        change_background = value.change_background;
        backgroundcolor = value.backgroundcolor;
        backgroundtype = value.backgroundtype;
        backgroundgradient = value.backgroundgradient;
        backgroundcolor2 = value.backgroundcolor2;
        backgroundcolor3 = value.backgroundcolor3;

        frame_width = value.frame_width;
        frame_color = value.frame_color;
        radius_corners = value.radius_corners;
        padding_left = value.padding_left;
        padding_top = value.padding_top;
        padding_right =value.padding_right;
        padding_bottom = value.padding_bottom;

        basebackgroundcolor = value.basebackgroundcolor;
        basebackgroundtype = value.basebackgroundtype;
        basebackgroundgradient = value.basebackgroundgradient;
        basebackgroundcolor2 = value.basebackgroundcolor2;
        basebackgroundcolor3 = value.basebackgroundcolor3;
    }

    /**
     * Gives a solid single-colour fill with no border, corners or padding, so afterValuesChanged
     * returns a plain GradientDrawable and the base colour 0 is never drawn; the black frame
     * colour is unused while the width is 0.
     */
    public ClassBackgroundSettings(String _preference_prefix, int _backgroundcolor) {
        this(
            _preference_prefix,
            false,
            BACKGROUND_TYPE_SOLID,
            1,
            _backgroundcolor,
            _backgroundcolor,
            _backgroundcolor,
            0,
            0xFF000000,
            0,
            0,0,0,0,
            BACKGROUND_TYPE_SOLID,
            1,
            0,
            0,
            0,
            false
        );
    }

    /**
     * Gives a two-colour gradient with direction code 1, which is bottom to top, with
     * backgroundcolor2 at the top; the third colour repeats the first and is ignored by the
     * two-colour type.
     */
    public ClassBackgroundSettings(String _preference_prefix, int _backgroundcolor, int _backgroundcolor2) {
        this(
            _preference_prefix,
            false,
            BACKGROUND_TYPE_GRADIENT_2_COLORS,
            1,
            _backgroundcolor,
            _backgroundcolor2,
            _backgroundcolor,
            0,
            0xFF000000,
            0,
            0,0,0,0,
            BACKGROUND_TYPE_SOLID,
            1,
            0,
            0,
            0,
            false
        );
    }

    /**
     * Same gradient as the two-colour constructor, plus right and bottom insets of 1 over a solid
     * base in _frame_color, so the base shows as 1-pixel strips along the right and bottom edges.
     */
    public ClassBackgroundSettings(
            String _preference_prefix,
            int _backgroundcolor,
            int _backgroundcolor2,
            int _frame_color
    ) {
        this(
            _preference_prefix,
            false,
            BACKGROUND_TYPE_GRADIENT_2_COLORS,
            1,
            _backgroundcolor,
            _backgroundcolor2,
            _backgroundcolor,
            0,
            0xFF000000,
            0,
            0,0,1,1,
            BACKGROUND_TYPE_SOLID,
            1,
            _frame_color,
            _frame_color,
            _frame_color,
            false
        );
    }

    /**
     * Insets of left 1, top 1, right 1 and bottom 0 over a base gradient running bottom to top
     * from _frame_color to _frame_color2, so the base shows as thin strips on the left, top and
     * right sides.
     */
    public ClassBackgroundSettings(
            String _preference_prefix,
            int _backgroundcolor,
            int _backgroundcolor2,
            int _frame_color,
            int _frame_color2
    ) {
        this(
                _preference_prefix,
                false,
                BACKGROUND_TYPE_GRADIENT_2_COLORS,
                1,
                _backgroundcolor,
                _backgroundcolor2,
                _backgroundcolor,
                0,
                0xFF000000,
                0,
                1,1,1,0,
                BACKGROUND_TYPE_GRADIENT_2_COLORS,
                1,
                _frame_color,
                _frame_color2,
                _frame_color,
                false
        );
    }

    /**
     * Gives a solid fill with border, corner radius and the same padding on all four sides; the
     * base colour 0 fills the padding and the rounded corners.
     */
    public ClassBackgroundSettings(
            String _preference_prefix,
            int _backgroundcolor,
            int _frame_width,
            int _frame_color,
            int _radius_corners,
            int paddings
    ) {
        this(
            _preference_prefix,
            false,
            BACKGROUND_TYPE_SOLID,
            1,
            _backgroundcolor,
            _backgroundcolor,
            _backgroundcolor,
            _frame_width,
            _frame_color,
            _radius_corners,
            paddings,paddings,paddings,paddings,
            BACKGROUND_TYPE_SOLID,
            1,
            0,
            0,
            0,
            true
        );
    }

    /**
     * Set by the full constructor and by every constructor chaining into it; the no-arg and copy
     * constructors leave it null.
     */
    public ClassBackgroundSettings defaultvalues;

    /**
     * Copies the snapshot back field by field and rebuilds the drawable; nothing is persisted
     * until SavePreferences is called.
     */
    public void RestoreDefaultValues() {
        preference_prefix = defaultvalues.preference_prefix;
        change_background = defaultvalues.change_background;
        backgroundtype = defaultvalues.backgroundtype;
        backgroundgradient = defaultvalues.backgroundgradient;
        backgroundcolor = defaultvalues.backgroundcolor;
        backgroundcolor2 = defaultvalues.backgroundcolor2;
        backgroundcolor3 = defaultvalues.backgroundcolor3;

        frame_width = defaultvalues.frame_width;
        frame_color = defaultvalues.frame_color;
        radius_corners = defaultvalues.radius_corners;
        padding_left = defaultvalues.padding_left;
        padding_top = defaultvalues.padding_top;
        padding_right = defaultvalues.padding_right;
        padding_bottom = defaultvalues.padding_bottom;


        basebackgroundtype = defaultvalues.basebackgroundtype;
        basebackgroundgradient = defaultvalues.basebackgroundgradient;
        basebackgroundcolor = defaultvalues.basebackgroundcolor;
        basebackgroundcolor2 = defaultvalues.basebackgroundcolor2;
        basebackgroundcolor3 = defaultvalues.basebackgroundcolor3;

        afterValuesChanged();
    }

    /**
     * Type and gradient codes are stored as strings while the other numbers are stored as ints, so
     * LoadPreferences must read each key with the matching getter. commit writes synchronously,
     * and its boolean result is ignored.
     */
    public void SavePreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(preference_prefix + "_change_background", change_background);
        editor.putInt(preference_prefix + "_backgroundcolor", backgroundcolor);
        editor.putString(preference_prefix + "_backgroundtype", String.valueOf(backgroundtype));
        editor.putString(preference_prefix + "_backgroundgradient", String.valueOf(backgroundgradient));
        editor.putInt(preference_prefix + "_backgroundcolor2", backgroundcolor2);
        editor.putInt(preference_prefix + "_backgroundcolor3", backgroundcolor3);

        editor.putInt(preference_prefix + "_frame_width", frame_width);
        editor.putInt(preference_prefix + "_frame_color", frame_color);
        editor.putInt(preference_prefix + "_radius_corners", radius_corners);
        editor.putInt(preference_prefix + "_padding_left", padding_left);
        editor.putInt(preference_prefix + "_padding_top", padding_top);
        editor.putInt(preference_prefix + "_padding_right", padding_right);
        editor.putInt(preference_prefix + "_padding_bottom", padding_bottom);

        editor.putInt(preference_prefix + "_basebackgroundcolor", basebackgroundcolor);
        editor.putString(preference_prefix + "_basebackgroundtype", String.valueOf(basebackgroundtype));
        editor.putString(preference_prefix + "_basebackgroundgradient", String.valueOf(basebackgroundgradient));
        editor.putInt(preference_prefix + "_basebackgroundcolor2", basebackgroundcolor2);
        editor.putInt(preference_prefix + "_basebackgroundcolor3", basebackgroundcolor3);

        editor.commit();
    }

    /**
     * Each current field value is the fallback for a missing key, so fields keep their constructor
     * defaults until the user changes them. A stored type string that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void LoadPreferences(SharedPreferences prefs) {

        change_background = prefs.getBoolean(preference_prefix + "_change_background", change_background);
        backgroundcolor = prefs.getInt(preference_prefix + "_backgroundcolor", backgroundcolor);
        backgroundtype = Integer.parseInt(prefs.getString(preference_prefix + "_backgroundtype", String.valueOf(backgroundtype)));
        backgroundgradient = Integer.parseInt(prefs.getString(preference_prefix + "_backgroundgradient", String.valueOf(backgroundgradient)));
        backgroundcolor2 = prefs.getInt(preference_prefix + "_backgroundcolor2", backgroundcolor2);
        backgroundcolor3 = prefs.getInt(preference_prefix + "_backgroundcolor3", backgroundcolor3);

        frame_width = prefs.getInt(preference_prefix + "_frame_width", frame_width);
        frame_color = prefs.getInt(preference_prefix + "_frame_color", frame_color);
        radius_corners = prefs.getInt(preference_prefix + "_radius_corners", radius_corners);
        padding_left = prefs.getInt(preference_prefix + "_padding_left", padding_left);
        padding_top = prefs.getInt(preference_prefix + "_padding_top", padding_top);
        padding_right = prefs.getInt(preference_prefix + "_padding_right", padding_right);
        padding_bottom = prefs.getInt(preference_prefix + "_padding_bottom", padding_bottom);

        basebackgroundcolor = prefs.getInt(preference_prefix + "_basebackgroundcolor", basebackgroundcolor);
        basebackgroundtype = Integer.parseInt(prefs.getString(preference_prefix + "_basebackgroundtype", String.valueOf(basebackgroundtype)));
        basebackgroundgradient = Integer.parseInt(prefs.getString(preference_prefix + "_basebackgroundgradient", String.valueOf(basebackgroundgradient)));
        basebackgroundcolor2 = prefs.getInt(preference_prefix + "_basebackgroundcolor2", basebackgroundcolor2);
        basebackgroundcolor3 = prefs.getInt(preference_prefix + "_basebackgroundcolor3", basebackgroundcolor3);

        afterValuesChanged();
    }

    /**
     * Builds the top GradientDrawable from the background fields, then either returns it directly
     * or stacks it over a base layer.
     */
    public void afterValuesChanged() {
        GradientDrawable gradientDrawable;
        // A solid fill is drawn as a gradient between two equal colours, which renders as one
        // uniform colour.
        if (backgroundtype == BACKGROUND_TYPE_SOLID)
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backgroundcolor, backgroundcolor});
        else {
            GradientDrawable.Orientation gradient = GradientDrawable.Orientation.BL_TR;
            // For example, code 3 gives LEFT_RIGHT and code 6 gives TOP_BOTTOM, while 0 or 8 keep
            // the BL_TR default set above.
            switch (backgroundgradient) {
                case 1:
                    gradient = GradientDrawable.Orientation.BOTTOM_TOP;
                    break;
                case 2:
                    gradient = GradientDrawable.Orientation.BR_TL;
                    break;
                case 3:
                    gradient = GradientDrawable.Orientation.LEFT_RIGHT;
                    break;
                case 4:
                    gradient = GradientDrawable.Orientation.RIGHT_LEFT;
                    break;
                case 5:
                    gradient = GradientDrawable.Orientation.TL_BR;
                    break;
                case 6:
                    gradient = GradientDrawable.Orientation.TOP_BOTTOM;
                    break;
                case 7:
                    gradient = GradientDrawable.Orientation.TR_BL;
                    break;
            }
            // Only type 1 uses two colours; type 2, or any other non-zero value such as 5, uses
            // all three.
            if (backgroundtype == BACKGROUND_TYPE_GRADIENT_2_COLORS) {
                gradientDrawable = new GradientDrawable(gradient, new int[]{backgroundcolor, backgroundcolor2});
            } else {
                gradientDrawable = new GradientDrawable(gradient,
                    new int[]{backgroundcolor, backgroundcolor2, backgroundcolor3});
            }
        }
        if (frame_width > 0)
            gradientDrawable.setStroke(frame_width, frame_color);
        // The radius is scaled by screen density and truncated; for example, 8 at density 2.0
        // gives 16 and 5 at density 1.5 gives 7.
        if (radius_corners > 0)
            gradientDrawable.setCornerRadius((int) (radius_corners * MainActivity.metricsDensity));
        // The layered form is needed whenever the base must show, either as strips around the
        // inset top layer or in the corners that a rounded top layer leaves uncovered.
        if ((padding_top > 0) || (padding_left > 0) || (padding_right > 0) || (padding_bottom > 0) || (radius_corners > 0)) {
            GradientDrawable basegradientDrawable;
            if (basebackgroundtype == BACKGROUND_TYPE_SOLID)
                basegradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{basebackgroundcolor, basebackgroundcolor});
            else {
                // Uses the same direction mapping as the top layer, read from
                // basebackgroundgradient.
                GradientDrawable.Orientation basegradient = GradientDrawable.Orientation.BL_TR;
                switch (basebackgroundgradient) {
                    case 1:
                        basegradient = GradientDrawable.Orientation.BOTTOM_TOP;
                        break;
                    case 2:
                        basegradient = GradientDrawable.Orientation.BR_TL;
                        break;
                    case 3:
                        basegradient = GradientDrawable.Orientation.LEFT_RIGHT;
                        break;
                    case 4:
                        basegradient = GradientDrawable.Orientation.RIGHT_LEFT;
                        break;
                    case 5:
                        basegradient = GradientDrawable.Orientation.TL_BR;
                        break;
                    case 6:
                        basegradient = GradientDrawable.Orientation.TOP_BOTTOM;
                        break;
                    case 7:
                        basegradient = GradientDrawable.Orientation.TR_BL;
                        break;
                }
                if (basebackgroundtype == BACKGROUND_TYPE_GRADIENT_2_COLORS) {
                    basegradientDrawable = new GradientDrawable(basegradient, new int[]{basebackgroundcolor, basebackgroundcolor2});
                } else {
                    basegradientDrawable = new GradientDrawable(basegradient,
                            new int[]{basebackgroundcolor, basebackgroundcolor2, basebackgroundcolor3});
                }
            }
            // Index 0 is drawn first and fills the full bounds; index 1 is inset by the paddings,
            // so padding_left 1 leaves a 1-pixel column of base colour on the left.
            Drawable[] layers = new Drawable[2];
            layers[0] = basegradientDrawable;
            layers[1] = gradientDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            layerDrawable.setLayerInset(1,
                    padding_left,
                    padding_top,
                    padding_right,
                    padding_bottom
            );
            backgroundDrawable = layerDrawable;
        } else
            backgroundDrawable = gradientDrawable;
    }

    /**
     * Returns true if any persisted field except preference_prefix differs; defaultvalues and
     * backgroundDrawable are not compared.
     */
    public boolean NotEquals(ClassBackgroundSettings value) {
        return(
               (change_background != value.change_background)
            || (backgroundcolor != value.backgroundcolor)
            || (backgroundtype != value.backgroundtype)
            || (backgroundgradient != value.backgroundgradient)
            || (backgroundcolor2 != value.backgroundcolor2)
            || (backgroundcolor3 != value.backgroundcolor3)
            || (frame_width != value.frame_width)
            || (frame_color != value.frame_color)
            || (radius_corners != value.radius_corners)
            || (padding_left != value.padding_left)
            || (padding_top != value.padding_top)
            || (padding_right != value.padding_right)
            || (padding_bottom != value.padding_bottom)
            || (basebackgroundcolor != value.basebackgroundcolor)
            || (basebackgroundtype != value.basebackgroundtype)
            || (basebackgroundgradient != value.basebackgroundgradient)
            || (basebackgroundcolor2 != value.basebackgroundcolor2)
            || (basebackgroundcolor3 != value.basebackgroundcolor3)
        );
    }
}
