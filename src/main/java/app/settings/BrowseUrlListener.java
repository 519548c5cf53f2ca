/*
 * Handles a pick from a list dialog of web addresses. For a position within items, it calls
 * forgetContact with the call-log row, then launches a VIEW intent for the URL at the same
 * position in urls.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import ru.lanlaren.acontactnext.MainActivity;

public final class BrowseUrlListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;
	public final List items;
	public final MainActivity.CallLogViewHolder adapterItem;
	public final List urls;

	public BrowseUrlListener(MainActivity activity, List items, MainActivity.CallLogViewHolder adapterItem, String email, List urls) {
		this.activity = activity;
		this.items = items;
		this.adapterItem = adapterItem;
		this.urls = urls;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity activity = this.activity;
		List items = this.items;
		MainActivity.CallLogViewHolder adapterItem = this.adapterItem;
		List urls = this.urls;
		// The bounds check uses items but the code indexes urls, so the two lists must line up by
		// position. Negative which values, which dialogs use for buttons, are ignored.
		if (which >= 0 && which < items.size()) {
			activity.forgetContact(adapterItem);
			activity.launchIntent(new Intent("android.intent.action.VIEW", Uri.parse((String) urls.get(which))));
		}
	}

}
