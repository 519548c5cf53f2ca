package app.cis;

import android.view.View;

import app.ui.KeyboardVisibilityDetector;
import ru.lanlaren.acontactnext.cis.CISReviewActivity;

// While the keyboard is up the review screen folds its hint texts to leave room for the inputs
public class CallerLookupCallback implements KeyboardVisibilityDetector.KeyboardListener {
    public final CISReviewActivity activity;

    public CallerLookupCallback(CISReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight) {
        if (keyboardVisible) {
            activity.rateCallComment.setVisibility(View.GONE);
            activity.selectCategoryComment.setVisibility(View.GONE);
            activity.enterTitleComment.setVisibility(View.GONE);
            activity.enterCommentComment.setVisibility(View.GONE);
        }
    }
}
