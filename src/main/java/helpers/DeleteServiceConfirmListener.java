package helpers;

import android.app.Activity;
import android.content.DialogInterface;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

// "Yes" of the delete-service question: removes the edited service with its parsers and closes the editor
public class DeleteServiceConfirmListener implements DialogInterface.OnClickListener {
    public final WSAddEditServiceActivity activity;

    public DeleteServiceConfirmListener(WSAddEditServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.serviceItem.DeleteItem();
        activity.setResult(Activity.RESULT_FIRST_USER + 3);
        activity.finish();
    }
}
