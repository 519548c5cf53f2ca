/*
 * Contact badge that clips its drawn photo to a square, rounded square or circle chosen by
 * MainActivity.photo_drawtype, and routes clicks through an owning MainActivity or CalllogDetails.
 * onSizeChanged builds an alpha mask matching the view size, and onDraw paints the normal badge
 * offscreen and keeps only the pixels under that mask. If both owners are set, MainActivity wins;
 * with neither, the stock QuickContactBadge click runs.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import java.lang.reflect.Field;

public class RoundedQuickContactBadge extends QuickContactBadge implements View.OnLongClickListener {

    public RoundedQuickContactBadge(Context context) {
        super(context);
        init();
    }

    public RoundedQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);  
        init();     
    }

    public RoundedQuickContactBadge(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Opaque shape on a transparent background, rebuilt on every size change; onDraw reads it, so
     * the view must be sized before it is drawn.
     */
    Bitmap maskImage;   
    
    MainActivity mMainActivity = null;
    CalllogDetails mCalllogDetails = null;
    
    public void setMainActivity(MainActivity ma) {
    	mMainActivity = ma;
    }

    public void setCalllogDetails(CalllogDetails cd) {
        mCalllogDetails = cd;
    }
    
    private void init()
    {
    	// убираем изображение overlay
        try {
                // Reflection on the platform's private field; any failure is swallowed and leaves
                // the overlay in place.
                Field f = QuickContactBadge.class.getDeclaredField("mOverlay");
                f.setAccessible(true);
                f.set(this, null);
        } catch (Exception e) {}
        
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	if (mMainActivity != null)
    	{
    		// A false result from CheckLVSwipe drops the click entirely.
    		if(!mMainActivity.CheckLVSwipe(v))
    			return;
    		// если разрешено переопределение действий на фото то обрадатываем клик - по свойствам
        	if (MainActivity.bEnableRedefineActionsOnPhoto)
        		mMainActivity.ClickAction(v, 6);
        	else
                super.onClick(v);
    	} 
    	else if (mCalllogDetails != null)
        {
    	    if (!mCalllogDetails.CheckHeaderSwipe())
    	    	return;
    	    super.onClick(v);
        }
    	else
            super.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
    	if (mMainActivity != null)
    	{
    		if(!mMainActivity.CheckLVSwipe(v))
    			return false;
        	// если разрешено переопределение действий на фото то обрадатываем клик - по свойствам
	    	if (MainActivity.bEnableRedefineActionsOnPhoto) 
	    	{
	    		// A long press hands code 8 to ClickAction (a plain click passes 6) and consumes
	    		// the event.
	    		mMainActivity.ClickAction(v, 8);
	    		return true;
	    	}
    	} 
    	else if (mCalllogDetails != null)
        {
    	    // Under CalllogDetails a long press performs the normal badge click when the
    	    // header-swipe check passes, and it is consumed either way.
    	    if (mCalllogDetails.CheckHeaderSwipe())
                super.onClick(v);
            return true;
        }
    	// если переопределения не разрешено - обрабатываем как обычно
    	return false;
    }
    
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        maskImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);

        final Paint maskPaint = new Paint();
        RectF mMaskRect = null;

        maskPaint.setAntiAlias(true);

        maskCanvas.drawARGB(0, 0, 0, 0);

        // Only the mask's alpha matters to the DST_IN blend in onDraw, so the gray is arbitrary.
        // With drawtype 2 on a 96x96 view, the oval fills the bounds and the corners outside it
        // stay at alpha 0.
        maskPaint.setColor(0xff424242);

        // A photo_drawtype outside 0 to 2 draws no shape and leaves the mask fully transparent, so
        // onDraw shows nothing.
        switch (MainActivity.photo_drawtype)
        {
            // рисуем изображение контакта в квадрате - т.е. не меняем
        case 0:
                mMaskRect = new RectF(0,0,w,h);
                maskCanvas.drawRect(mMaskRect, maskPaint);
                break;
            // рисуем изображение контакта в скругленном квадрате
        case 1:
                mMaskRect = new RectF(0,0,w,h);
                // The corner radius is a fixed 10 pixels, not scaled by density.
                maskCanvas.drawRoundRect(mMaskRect, 10, 10, maskPaint);
                break;
            // рисуем изображение контакта в круге
        case 2:
                mMaskRect = new RectF(0,0,w,h);
                maskCanvas.drawOval(mMaskRect, maskPaint);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final Bitmap mutableBitmap = Bitmap.createBitmap(maskImage.getWidth(), maskImage.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas maskedCanvas= new Canvas(mutableBitmap);
        final Paint maskedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps badge pixels only where the mask is opaque, scaling their alpha by the
        // mask's alpha.
        maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        super.onDraw(maskedCanvas);
        maskedCanvas.drawBitmap(maskImage, 0, 0, maskedPaint);
        maskedPaint.setXfermode(null);

        canvas.drawBitmap(mutableBitmap, 0, 0, null);        
    }
}
