package app.ui;

/** Restores the saved position and scale of the popup layout. */
public class RestoreRunnable implements Runnable {

	public final ZoomablePopupLayout owner;

	public RestoreRunnable(ZoomablePopupLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ZoomablePopupLayout.restoreState(owner);
	}
}
