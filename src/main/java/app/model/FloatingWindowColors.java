/*
 * Reads five floating-window colors from the current theme's custom attributes. Each attribute
 * resolves to a color resource, and the typed array is released once all five are read.
 */
package app.model;

import android.content.Context;
import android.content.res.TypedArray;

import ru.lanlaren.acontactnextdonateedition.R;

public class FloatingWindowColors
{
    public int textColor;
    public int shadowColor;
    public int positiveColor;
    public int neutralColor;
    public int negativeColor;

    public FloatingWindowColors(Context context)
    {
        // The order of the attributes sets the indexes 0 to 4 used below.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
                R.attr.floatingWindowTextColor,
                R.attr.floatingWindowTextShadowColor,
                R.attr.floatingWindowPositiveColor,
                R.attr.floatingWindowNeutralColor,
                R.attr.floatingWindowNegativeColor });
        // Each attribute must point to a color resource. A missing attribute gives id 0, and
        // getColor throws Resources.NotFoundException for it.
        textColor = a.getResources().getColor(a.getResourceId(0, 0));
        shadowColor = a.getResources().getColor(a.getResourceId(1, 0));
        positiveColor = a.getResources().getColor(a.getResourceId(2, 0));
        neutralColor = a.getResources().getColor(a.getResourceId(3, 0));
        negativeColor = a.getResources().getColor(a.getResourceId(4, 0));
        // The TypedArray must not be used after recycle, so all values are copied into fields
        // first.
        a.recycle();
    }
}
