package app.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceDrawables {
    public static Drawable load(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
