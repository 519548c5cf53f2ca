package app.cis;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;
import ru.lanlaren.acontactnextdonateedition.R;

// Check changes of the review screen's groups: mode 0 is the rating, mode 1 the category
public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final CISReviewActivity activity;
    public final int mode;

    public RadioCheckListener(CISReviewActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mode == 0) {
            if (checkedId == R.id.radioButtonRateCallPositive)
                activity.selectRating(0);
            else if (checkedId == R.id.radioButtonRateCallNeutral)
                activity.selectRating(1);
            else if (checkedId == R.id.radioButtonRateCallNegative)
                activity.selectRating(2);
        } else {
            RadioButton button = group.findViewById(checkedId);
            if (button != null && button.isChecked() && button.getTag() instanceof Integer
                    && activity.selectedCategory != (Integer) button.getTag())
                activity.selectCategory((Integer) button.getTag());
        }
    }
}
