/*
 * Reports soft-keyboard visibility to a listener by measuring, on each global layout of the
 * activity's first content child, how much of the root view's height lies outside the visible
 * window frame. The static map keeps one detector per listener. Attaching the same listener again
 * unhooks and replaces the old detector, and detaching the content view from its window releases
 * it.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
	public View contentView;
    public KeyboardListener listener;
    public static HashMap<KeyboardListener,KeyboardVisibilityDetector> instances = 
    	new HashMap<KeyboardListener,KeyboardVisibilityDetector>();
    public float density = 1.0f;
    
    public static interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight);
    }
    
    public static void attach(Activity activity, KeyboardListener listener)
    {
    	if (instances.containsKey(listener))
    	{
    		// The old detector's listener is cleared and its layout listener removed, so only the
    		// new detector reports to this listener.
    		KeyboardVisibilityDetector instance = instances.get(listener);
    		
    		instance.listener = null;
    		instance.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(instance);
    		
    		instances.remove(listener);
    	}
    	
    	instances.put(listener, new KeyboardVisibilityDetector(activity, listener));
    }

    public KeyboardVisibilityDetector(Activity activity, KeyboardListener listener) {
        this.listener = listener;

        ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = contentViewGroup.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                release();
            }
        });

        density = activity.getResources().getDisplayMetrics().density;
    }

    private void release() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The map entry is dropped only while it still points at this detector, so a newer
        // detector attached for the same listener stays registered.
        if (listener != null && instances.get(listener) == this)
            instances.remove(listener);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
		Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        int screenHeight = contentView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        // More than 150 dp means the keypad is shown.
        boolean isKeyboardShowing = ((keypadHeight/density) > 150);
        
        // Dividing by density turns pixels into dp. At density 2, a hidden height of 400 px is 200
        // dp, above the 150 dp cut, so the keyboard counts as shown. The height handed on is that
        // pixel value minus the frame's top.
        if (listener != null)
        	listener.onKeyboardVisibilityChanged(
        	isKeyboardShowing, keypadHeight-r.top);
    }
}
