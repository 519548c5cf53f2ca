package app.provider;

import android.net.Uri;

public class ProviderChangeObserver extends BlockChecker.UriContentObserver {

	public final BlockChecker.UriChangeListener listener;

	public ProviderChangeObserver(BlockChecker manager, BlockChecker.UriChangeListener listener) {
		super(null);
		this.listener = listener;
	}

	/**
	 * Passes the changed uri on to the listener, if one is set.
	 */
	@Override
	public void onChange(int registrationId, Object registration, Uri uri) {
		if (listener != null) {
			listener.onUriChanged(uri);
		}
	}
}
