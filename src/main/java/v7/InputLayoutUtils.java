package v7;

import android.text.TextUtils;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;

public class InputLayoutUtils {
    // True when the layout has no edit text or only blanks in it
    public static boolean isTextEmpty(AGTextInputLayout layout) {
        return layout.getEditText() == null || TextUtils.isEmpty(layout.getEditText().getText().toString().trim());
    }
}
