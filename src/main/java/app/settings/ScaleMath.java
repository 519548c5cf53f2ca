/*
 * Scales value by from/to, adds shift, then multiplies by scale; for example, 5, 2, 10, 1, 3 gives
 * 6.
 */
package app.settings;

public final class ScaleMath
{
	public static float scaleValue(final float value, final float from, final float to, final float shift, final float scale)
		{ return (value * from / to + shift) * scale; }
}
