package helpers;

import android.text.TextUtils;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;

public class InputFieldUtils {
    // True when the layout has no edit text or its text is empty
    public static boolean isEmpty(AGTextInputLayout layout) {
        return layout.getEditText() == null || TextUtils.isEmpty(layout.getEditText().getText());
    }
}
