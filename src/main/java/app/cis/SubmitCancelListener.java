package app.cis;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.cis.CISReviewActivity;

// "Cancel" of the send-review question: closes the dialog, the review stays in the editor
public class SubmitCancelListener implements DialogInterface.OnClickListener {
    public final CISReviewActivity activity;

    public SubmitCancelListener(CISReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
