package helpers;

import android.content.DialogInterface;

import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;

// "No" of the delete-service question: closes the dialog and keeps the service
public class DeleteServiceCancelListener implements DialogInterface.OnClickListener {
    public final WSAddEditServiceActivity activity;

    public DeleteServiceCancelListener(WSAddEditServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
