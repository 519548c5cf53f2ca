package ru.lanlaren.acontactnext.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/** A scrolling panel's up/down arrow buttons, kept in step with the scroll position by AGScrollView. */
public class ScrollingPanel {

	public static class ScrollIndicatorListener implements AGScrollView.OnScrollChangedListener {
		public final LinearLayout container;
		public final ImageButton upButton;
		public final ImageButton downButton;
		public boolean upShown;
		public boolean downShown;

		public ScrollIndicatorListener(LinearLayout container, ImageButton upButton, ImageButton downButton) {
			this.container = container;
			this.upButton = upButton;
			this.downButton = downButton;
		}

		@Override
		public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
		}
	}
}
