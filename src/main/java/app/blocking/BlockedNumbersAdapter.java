/*
 * Adapter for the blocked-numbers list that colours each bound row after an asynchronous block
 * lookup. Rows start in the secondary text colour with no block id tag, and a later callback
 * recolours a row and stores its block id if the number turns out to be blocked. Because list rows
 * are recycled, a per-row token held in a weak map lets a late callback tell whether its row has
 * since been rebound.
 */
package app.blocking;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import app.provider.BlockChecker;
import app.phone.NumberNormalizer;
import com.android.contacts.common.list.ContactListItemView;
import ru.lanlaren.acontactnextdonateedition.R;

public class BlockedNumbersAdapter extends BaseDialog {
	public Resources resources;
	public BlockChecker blockChecker;
	/**
	 * Maps each row view to the token of its latest bind; the weak keys let discarded views drop
	 * out of the map.
	 */
	private final Map<View, Object> pendingChecks = new WeakHashMap<View, Object>();

	public BlockedNumbersAdapter(Context context) {
		super(context);
		resources = context.getResources();
		// Every shortcut is switched off first, then only shortcut 5 is switched back on.
		for (int i = 0; i < shortcutEnabled.length; ++i)
			shortcutEnabled[i] = false;
		setShortcutEnabled(5, true);
		blockChecker = new BlockChecker(context.getContentResolver());
	}

	@Override
	public void bindView(View view, int partition, Cursor cursor, int position) {
		super.bindView(view, partition, cursor, position);
		final ContactListItemView row = (ContactListItemView)view;
		// Cleared first so a recycled row never keeps the block id of the number it showed before.
		row.setTag(R.id.block_id, null);
		final Object checkToken = new Object();
		pendingChecks.put(row, checkToken);
		final int textColor = resources.getColor(R.color.dialtacts_secondary_text_color);
		row.getDataView().setTextColor(textColor);
		row.getLabelView().setTextColor(textColor);
		final String n = getPhoneNumber(position);
		final String nkey = NumberNormalizer.getCountryIso(bound);
		blockChecker.checkBlocked(new BlockChecker.OnCheckCompleteListener() {
			@Override
			public void onCheckComplete(Integer i) {
				// This is an identity check: if the row was rebound after this lookup began, the
				// map holds a newer token and this stale result is ignored.
				if (i != null && pendingChecks.get(row) == checkToken) {
					row.setTag(R.id.block_id, i);
					final int textColor2 = resources.getColor(R.color.blocked_number_block_color);
					row.getDataView().setTextColor(textColor2);
					row.getLabelView().setTextColor(textColor2);
				}
			}
		}, n, nkey);
	}
	
	@Override
	public boolean setSectionHeaders(boolean value) {
		// Shortcut 5 stays enabled when shortcutOverride is set, even if the headers are turned
		// off.
		boolean result = setShortcutEnabled(5, value || shortcutOverride);
		return result;
	}
}
