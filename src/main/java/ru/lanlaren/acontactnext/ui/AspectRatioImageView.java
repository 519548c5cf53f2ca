/*
 * An image view that takes the width it is offered and sets its height so the drawable's aspect
 * ratio is kept.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{
	public AspectRatioImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		// For example, width 300 with a 400×200 drawable gives 300 × 200 / 400 = 150. The height
		// spec is ignored, a drawable must be set, and an intrinsic width of 0 throws
		// ArithmeticException.
		setMeasuredDimension(width, (((width * getDrawable().getIntrinsicHeight()) / getDrawable().getIntrinsicWidth())));
	}
}
