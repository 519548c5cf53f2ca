/*
 * Receives the result of a blocked-number lookup for one number. When no block entry id comes
 * back, it opens the block dialog for that number inside the blocked-numbers container. Otherwise
 * it shows a short toast saying the number is already blocked. The parent listener supplies the
 * fragment manager, context and resources.
 */
package app.blocking;

import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import app.provider.BlockChecker;
import app.dialogs.BlockDialogs;
import app.res.StringResources;
import ru.lanlaren.acontactnextdonateedition.R;

public class BlockNumberCheckCallback implements BlockChecker.OnCheckCompleteListener {
	public final String number;
	public final String formattedNumber;
	public final CallLogDeleteListener parent;
	
	public BlockNumberCheckCallback(CallLogDeleteListener parent, String number, String formattedNumber) {
		this.parent = parent;
		this.number = number;
		this.formattedNumber = formattedNumber;
	}
	
	@Override
	public void onCheckComplete(Integer id) {
		if (id == null) { // Number isn't blocked, show dialog
			// The formatted number goes in as the second argument of formatNumber, and the result
			// becomes the dialog's display name.
			final String name = PhoneNumberUtils.formatNumber(number, formattedNumber);
			BlockDialogs.show(id, number, 	formattedNumber, name, R.id.blocked_numbers_activity_container, parent.getFragmentManager(), parent);
		} else
			Toast.makeText(parent.context,
					StringResources.format(parent.getResources(), R.string.alreadyBlocked, number),
					Toast.LENGTH_SHORT).show();
	}
}
