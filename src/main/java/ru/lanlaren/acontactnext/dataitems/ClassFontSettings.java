/*
 * Holds one set of display-styling values (font size and typeface, margins, paddings, gravity,
 * size, colours, a gradient background and a shadow) for XML through Simple XML annotations, and
 * copies them to and from SharedPreferences under keys built from preference_prefix. The
 * full-argument constructor snapshots its arguments into defaultvalues, and RestoreDefaultValues
 * later copies them back. SavePreferences and LoadPreferences use the same key suffixes.
 * LoadPreferences and RestoreDefaultValues both end with afterValuesChanged, which rebuilds
 * gradientDrawable from the background fields. NotEquals tells whether two sets differ in any
 * stored styling value.
 */
package ru.lanlaren.acontactnext.dataitems;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ClassFontSettings
{
	/**
	 * Saved under the key suffix "_change_default", not "_change_font"; every other field's key
	 * suffix matches its own name.
	 */
	@Element
	public boolean change_font = false;
	@Element
	public int font_size = 14;
	/**
	 * A Typeface style constant. SharedPreferences holds it as decimal text rather than as an int,
	 * so the stored text must parse as an integer.
	 */
	@Element
	public int font_typeface = Typeface.NORMAL;
	@Element
	public boolean word_wrap = false;

	@Element
	public boolean change_margins = false;
	@Element
	public int margin_left = 0;
	@Element
	public int margin_top = 0;
	@Element
	public int margin_right = 0;
	@Element
	public int margin_bottom = 0;

	@Element
	public boolean change_paddings = false;
	@Element
	public int padding_left = 0;
	@Element
	public int padding_top = 0;
	@Element
	public int padding_right = 0;
	@Element
	public int padding_bottom = 0;

	@Element
	public boolean change_gravity = false;
	@Element
	public int gravity = Gravity.NO_GRAVITY;

	@Element
	public boolean change_height = false;
	@Element
	public int height = 0;
	@Element
	public boolean change_width = false;
	@Element
	public int width = 0;
	@Element
	public boolean change_forecolor = false;
	@Element
	public int forecolor = Color.TRANSPARENT;
	@Element
	public boolean change_backgroundcolor = false;
	@Element
	public int backgroundcolor = Color.TRANSPARENT;
	/**
	 * Chooses what afterValuesChanged builds. 0 or below builds nothing, 1 builds a two-colour
	 * gradient from backgroundcolor and backgroundcolor2, and any larger value adds
	 * backgroundcolor3. SharedPreferences holds it as text.
	 */
	@Element
	public int backgroundtype = 0;
	/**
	 * Index 0 to 7 into the orientations in afterValuesChanged; any other value keeps BL_TR, the
	 * same as 0. SharedPreferences holds it as text.
	 */
	@Element
	public int backgroundgradient = 0;
	@Element
	public int backgroundcolor2 = Color.TRANSPARENT;
	@Element
	public int backgroundcolor3 = Color.TRANSPARENT;

	@Element
	public boolean change_shadow = false;
	@Element
	public int shadow_radius = 1;
	@Element
	public int shadow_dx = 0;
	@Element
	public int shadow_dy = 0;
	@Element
	public int shadow_color = Color.TRANSPARENT;

	public GradientDrawable gradientDrawable = null;

	/**
	 * Start of every SharedPreferences key: prefix "list" gives keys such as "list_font_size". The
	 * prefix itself is never written there, and NotEquals ignores it. Because it is concatenated,
	 * a null prefix yields keys beginning with "null".
	 */
	@Element
	public String preference_prefix;

	public ClassFontSettings defaultvalues;

	/**
	 * Keeps the field initialiser values and leaves defaultvalues null, so RestoreDefaultValues
	 * cannot be used on such an instance.
	 */
	public ClassFontSettings ()
	{
	}

	public ClassFontSettings (ClassFontSettings copy)
	{
		this.preference_prefix = copy.preference_prefix;

		this.change_font = copy.change_font;
		this.font_size = copy.font_size;
		this.font_typeface = copy.font_typeface;
		this.word_wrap = copy.word_wrap;

		this.change_margins = copy.change_margins;
		this.margin_left = copy.margin_left;
		this.margin_top = copy.margin_top;
		this.margin_right = copy.margin_right;
		this.margin_bottom = copy.margin_bottom;

		this.change_paddings = copy.change_paddings;
		this.padding_left = copy.padding_left;
		this.padding_top = copy.padding_top;
		this.padding_right = copy.padding_right;
		this.padding_bottom = copy.padding_bottom;

		this.change_gravity = copy.change_gravity;
		this.gravity = copy.gravity;

		this.change_height = copy.change_height;
		this.height = copy.height;
		this.change_width = copy.change_width;
		this.width = copy.width;
		this.change_forecolor = copy.change_forecolor;
		this.forecolor = copy.forecolor;
		this.change_backgroundcolor = copy.change_backgroundcolor;
		this.backgroundcolor = copy.backgroundcolor;
		this.backgroundtype = copy.backgroundtype;
		this.backgroundgradient = copy.backgroundgradient;
		this.backgroundcolor2 = copy.backgroundcolor2;
		this.backgroundcolor3 = copy.backgroundcolor3;

		this.change_shadow = copy.change_shadow;
		this.shadow_radius = copy.shadow_radius;
		this.shadow_dx = copy.shadow_dx;
		this.shadow_dy = copy.shadow_dy;
		this.shadow_color = copy.shadow_color;
	}

	/**
	 * Parameters follow field order; _change_facecolor and _facecolor fill change_forecolor and
	 * forecolor. afterValuesChanged is not called here, so gradientDrawable stays null after
	 * construction.
	 */
	public ClassFontSettings (
			   String _preference_prefix

			,boolean _change_font
			,int _font_size
			,int _font_typeface
			,boolean _word_wrap

			,boolean _change_margins
			,int _margin_left
			,int _margin_top
			,int _margin_right
			,int _margin_bottom

			,boolean _change_paddings
			,int _padding_left
			,int _padding_top
			,int _padding_right
			,int _padding_bottom

			,boolean _change_gravity
			,int _gravity

			,boolean _change_height
			,int _height
			,boolean _change_width
			,int _width
			,boolean _change_facecolor
			,int _facecolor
			,boolean _change_backgroundcolor
			,int _backgroundcolor
			,int _backgroundtype
			,int _backgroundgradient
			,int _backgroundcolor2
			,int _backgroundcolor3

			,boolean _change_shadow
			,int _shadow_radius
			,int _shadow_dx
			,int _shadow_dy
			,int _shadow_color )
	{
		preference_prefix = _preference_prefix;

		change_font = _change_font;
		font_size = _font_size;
		font_typeface = _font_typeface;
		word_wrap = _word_wrap;

		change_margins = _change_margins;
		margin_left = _margin_left;
		margin_top = _margin_top;
		margin_right = _margin_right;
		margin_bottom = _margin_bottom;

		change_paddings = _change_paddings;
		padding_left = _padding_left;
		padding_top = _padding_top;
		padding_right = _padding_right;
		padding_bottom = _padding_bottom;

		change_gravity = _change_gravity;
		gravity = _gravity;

		change_height = _change_height;
		height = _height;
		change_width = _change_width;
		width = _width;
		change_forecolor = _change_facecolor;
		forecolor = _facecolor;
		change_backgroundcolor = _change_backgroundcolor;
		backgroundcolor = _backgroundcolor;
		backgroundtype = _backgroundtype;
		backgroundgradient = _backgroundgradient;
		backgroundcolor2 = _backgroundcolor2;
		backgroundcolor3 = _backgroundcolor3;

		change_shadow = _change_shadow;
		shadow_radius = _shadow_radius;
		shadow_dx = _shadow_dx;
		shadow_dy = _shadow_dy;
		shadow_color = _shadow_color;

		// Must stay the last statement, since the snapshot copies the fields as assigned above;
		// placed earlier it would record the initialiser values instead. The snapshot's own
		// defaultvalues is null.
		defaultvalues = new ClassFontSettings(this);
	}

// функция приведения значений полей к значениям по умолчанимю, определенным в конструкторе
	public void RestoreDefaultValues ()
	{
		// Copies every @Element field back from the snapshot, preference_prefix included.
		// defaultvalues must be non-null, meaning this instance came from the full-argument
		// constructor; otherwise this first access throws NullPointerException.
		preference_prefix = defaultvalues.preference_prefix;

		change_font = defaultvalues.change_font;
		font_size = defaultvalues.font_size;
		font_typeface = defaultvalues.font_typeface;
		word_wrap = defaultvalues.word_wrap;

		change_margins = defaultvalues.change_margins;
		margin_left = defaultvalues.margin_left;
		margin_top = defaultvalues.margin_top;
		margin_right = defaultvalues.margin_right;
		margin_bottom = defaultvalues.margin_bottom;

		change_paddings = defaultvalues.change_paddings;
		padding_left = defaultvalues.padding_left;
		padding_top = defaultvalues.padding_top;
		padding_right = defaultvalues.padding_right;
		padding_bottom = defaultvalues.padding_bottom;

		change_gravity = defaultvalues.change_gravity;
		gravity = defaultvalues.gravity;

		change_height = defaultvalues.change_height;
		height = defaultvalues.height;
		change_width = defaultvalues.change_width;
		width = defaultvalues.width;
		change_forecolor = defaultvalues.change_forecolor;
		forecolor = defaultvalues.forecolor;
		change_backgroundcolor = defaultvalues.change_backgroundcolor;
		backgroundcolor = defaultvalues.backgroundcolor;
		backgroundtype = defaultvalues.backgroundtype;
		backgroundgradient = defaultvalues.backgroundgradient;
		backgroundcolor2 = defaultvalues.backgroundcolor2;
		backgroundcolor3 = defaultvalues.backgroundcolor3;

		change_shadow = defaultvalues.change_shadow;
		shadow_radius = defaultvalues.shadow_radius;
		shadow_dx = defaultvalues.shadow_dx;
		shadow_dy = defaultvalues.shadow_dy;
		shadow_color = defaultvalues.shadow_color;

		// Brings gradientDrawable in line with the restored background values.
		afterValuesChanged();
	}

// функция записи всех значений полей в переданный настроечный файл
	public void SavePreferences (SharedPreferences sharedPreferences)
	{
		// All writes go through one editor and are stored together at commit. Key suffixes must
		// stay identical to those read in LoadPreferences, or saved values will not be found.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// change_font is written under the "_change_default" suffix.
		editor.putBoolean (preference_prefix+"_change_default", change_font);
		editor.putInt (preference_prefix+"_font_size", font_size);
		// Stored as a string, so LoadPreferences parses it back; backgroundtype and
		// backgroundgradient below are stored the same way.
		editor.putString (preference_prefix+"_font_typeface", String.valueOf(font_typeface));
		editor.putBoolean (preference_prefix+"_word_wrap", word_wrap);

		editor.putBoolean (preference_prefix+"_change_margins", change_margins);
		editor.putInt (preference_prefix+"_margin_left", margin_left);
		editor.putInt (preference_prefix+"_margin_top", margin_top);
		editor.putInt (preference_prefix+"_margin_right", margin_right);
		editor.putInt (preference_prefix+"_margin_bottom", margin_bottom);

		editor.putBoolean (preference_prefix+"_change_paddings", change_paddings);
		editor.putInt (preference_prefix+"_padding_left", padding_left);
		editor.putInt (preference_prefix+"_padding_top", padding_top);
		editor.putInt (preference_prefix+"_padding_right", padding_right);
		editor.putInt (preference_prefix+"_padding_bottom", padding_bottom);

		editor.putBoolean (preference_prefix+"_change_gravity", change_gravity);
		editor.putInt (preference_prefix+"_gravity", gravity);

		editor.putBoolean (preference_prefix+"_change_height", change_height);
		editor.putInt (preference_prefix+"_height", height);
		editor.putBoolean (preference_prefix+"_change_width", change_width);
		editor.putInt (preference_prefix+"_width", width);

		editor.putBoolean (preference_prefix+"_change_forecolor", change_forecolor);
		editor.putInt (preference_prefix+"_forecolor", forecolor);

		editor.putBoolean (preference_prefix+"_change_backgroundcolor", change_backgroundcolor);
		editor.putInt (preference_prefix+"_backgroundcolor", backgroundcolor);
		editor.putString (preference_prefix+"_backgroundtype", String.valueOf(backgroundtype));
		editor.putString (preference_prefix+"_backgroundgradient", String.valueOf(backgroundgradient));
		editor.putInt (preference_prefix+"_backgroundcolor2", backgroundcolor2);
		editor.putInt (preference_prefix+"_backgroundcolor3", backgroundcolor3);

		editor.putBoolean (preference_prefix+"_change_shadow", change_shadow);
		editor.putInt (preference_prefix+"_shadow_radius", shadow_radius);
		editor.putInt (preference_prefix+"_shadow_dx", shadow_dx);
		editor.putInt (preference_prefix+"_shadow_dy", shadow_dy);
		editor.putInt (preference_prefix+"_shadow_color", shadow_color);

		// commit writes to storage synchronously before returning.
		editor.commit();
	}

// функция чтения всех значений полей из переданного настроечного файла
	public void LoadPreferences (SharedPreferences sharedPreferences)
	{
		// Each getter falls back to the field's current value, so a missing key leaves that field
		// unchanged. For example, with no "_font_size" key stored, a freshly built no-argument
		// instance keeps font_size 14.
		change_font = sharedPreferences.getBoolean (preference_prefix+"_change_default", change_font);
		font_size = sharedPreferences.getInt (preference_prefix+"_font_size", font_size);
		// The stored text must be a decimal integer, or Integer.parseInt throws
		// NumberFormatException. getString throws ClassCastException if the key holds a non-string
		// value.
		font_typeface = Integer.parseInt (sharedPreferences.getString (preference_prefix+"_font_typeface", String.valueOf(font_typeface)));
		word_wrap = sharedPreferences.getBoolean (preference_prefix+"_word_wrap", word_wrap);

		change_margins = sharedPreferences.getBoolean (preference_prefix+"_change_margins", change_margins);
		margin_left = sharedPreferences.getInt (preference_prefix+"_margin_left", margin_left);
		margin_top = sharedPreferences.getInt (preference_prefix+"_margin_top", margin_top);
		margin_right = sharedPreferences.getInt (preference_prefix+"_margin_right", margin_right);
		margin_bottom = sharedPreferences.getInt (preference_prefix+"_margin_bottom", margin_bottom);

		change_paddings = sharedPreferences.getBoolean (preference_prefix+"_change_paddings", change_paddings);
		padding_left = sharedPreferences.getInt (preference_prefix+"_padding_left", padding_left);
		padding_top = sharedPreferences.getInt (preference_prefix+"_padding_top", padding_top);
		padding_right = sharedPreferences.getInt (preference_prefix+"_padding_right", padding_right);
		padding_bottom = sharedPreferences.getInt (preference_prefix+"_padding_bottom", padding_bottom);

		change_gravity = sharedPreferences.getBoolean (preference_prefix+"_change_gravity", change_gravity);
		gravity = sharedPreferences.getInt (preference_prefix+"_gravity", gravity);

		change_height = sharedPreferences.getBoolean (preference_prefix+"_change_height", change_height);
		height = sharedPreferences.getInt (preference_prefix+"_height", height);
		change_width = sharedPreferences.getBoolean (preference_prefix+"_change_width", change_width);
		width = sharedPreferences.getInt (preference_prefix+"_width", width);

		change_forecolor = sharedPreferences.getBoolean (preference_prefix+"_change_forecolor", change_forecolor);
		forecolor = sharedPreferences.getInt (preference_prefix+"_forecolor", forecolor);

		change_backgroundcolor = sharedPreferences.getBoolean (preference_prefix+"_change_backgroundcolor", change_backgroundcolor);
		backgroundcolor = sharedPreferences.getInt (preference_prefix+"_backgroundcolor", backgroundcolor);
		backgroundtype = Integer.parseInt (sharedPreferences.getString (preference_prefix+"_backgroundtype", String.valueOf(backgroundtype)));
		backgroundgradient = Integer.parseInt (sharedPreferences.getString (preference_prefix+"_backgroundgradient", String.valueOf(backgroundgradient)));
		backgroundcolor2 = sharedPreferences.getInt (preference_prefix+"_backgroundcolor2", backgroundcolor2);
		backgroundcolor3 = sharedPreferences.getInt (preference_prefix+"_backgroundcolor3", backgroundcolor3);

		change_shadow = sharedPreferences.getBoolean (preference_prefix+"_change_shadow", change_shadow);
		shadow_radius = sharedPreferences.getInt (preference_prefix+"_shadow_radius", shadow_radius);
		shadow_dx = sharedPreferences.getInt (preference_prefix+"_shadow_dx", shadow_dx);
		shadow_dy = sharedPreferences.getInt (preference_prefix+"_shadow_dy", shadow_dy);
		shadow_color = sharedPreferences.getInt (preference_prefix+"_shadow_color", shadow_color);

		// Rebuilds gradientDrawable from the freshly loaded background fields.
		afterValuesChanged();
	}

// функция выполнения необходимых действий со значениями всех величнин после присвоения ей их значений из настроечного файла
	public void afterValuesChanged ()
	{
		// For backgroundtype 0 or below nothing is built, and an earlier gradientDrawable is kept
		// rather than cleared.
		if(backgroundtype > 0)
		{
			// This starting value also covers any backgroundgradient outside 0 to 7.
			GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BL_TR;
			switch (backgroundgradient)
			{
				case 0:
					orientation = GradientDrawable.Orientation.BL_TR;
					break;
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
			}
			// For example, backgroundtype 2 with backgroundgradient 6 gives a top-to-bottom
			// gradient through backgroundcolor, backgroundcolor2 and backgroundcolor3, while type
			// 1 uses only the first two colours.
			if (backgroundtype == 1)
			{
				gradientDrawable =  new GradientDrawable(orientation, new int[] { backgroundcolor, backgroundcolor2 });
			}
			else
			{
				gradientDrawable =  new GradientDrawable(orientation, new int[] { backgroundcolor, backgroundcolor2, backgroundcolor3 });
			}
		}
	}

// функция проверки неравенства текущего набора параметров переданному
	public boolean NotEquals (ClassFontSettings other)
	{
		// Returns true as soon as any compared field differs. It checks every @Element field
		// except preference_prefix and ignores gradientDrawable and defaultvalues; other must not
		// be null.
		return (change_font!=other.change_font
				|| font_size!=other.font_size
				|| font_typeface!=other.font_typeface

				|| word_wrap!=other.word_wrap

				|| change_margins!=other.change_margins

				|| margin_left!=other.margin_left
				|| margin_right!=other.margin_right
				|| margin_top!=other.margin_top
				|| margin_bottom!=other.margin_bottom

				|| change_paddings!=other.change_paddings

				|| padding_left!=other.padding_left
				|| padding_right!=other.padding_right
				|| padding_top!=other.padding_top
				|| padding_bottom!=other.padding_bottom

				|| change_gravity!=other.change_gravity
				|| gravity!=other.gravity

				|| change_height!=other.change_height
				|| height!=other.height
				|| change_width!=other.change_width
				|| width!=other.width

				|| change_backgroundcolor!=other.change_backgroundcolor
				|| backgroundcolor!=other.backgroundcolor
				|| backgroundtype!=other.backgroundtype
				|| backgroundgradient!=other.backgroundgradient
				|| backgroundcolor2!=other.backgroundcolor2
				|| backgroundcolor3!=other.backgroundcolor3

				|| change_forecolor!=other.change_forecolor
				|| forecolor!=other.forecolor

				|| change_shadow != other.change_shadow
				|| shadow_radius != other.shadow_radius
				|| shadow_dx != other.shadow_dx
				|| shadow_dy != other.shadow_dy
				|| shadow_color != other.shadow_color
		);
	}
}
