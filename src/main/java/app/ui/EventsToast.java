package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.files.ActionListener;

/**
 * A tour of tooltips: shows the text of each item next to its anchor view, one after the other,
 * each for the time its length asks (SpeedDialItem.scaledLength ms). A tap skips to the next one.
 * After the last one the listener gets the target object.
 */
public class EventsToast {
	public final Activity activity;
	public final int parentView;
	public final int page;
	public final ArrayList<SpeedDialItem> items;
	public final ActionListener actionListener;
	public final Object targetObject;
	public final boolean animated;
	public boolean isShowing;
	public int current = -1;
	public PopupWindow popup;
	public final Handler handler = new Handler();
	public final Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	public EventsToast(Activity activity, int parentView, int page, ArrayList<SpeedDialItem> items,
			ActionListener actionListener, Object targetObject, boolean animated) {
		this.activity = activity;
		this.parentView = parentView;
		this.page = page;
		this.items = items;
		this.actionListener = actionListener;
		this.targetObject = targetObject;
		this.animated = animated;
	}

	public EventsToast(Activity activity, int parentView, ActionListener actionListener, Object targetObject,
			ArrayList<SpeedDialItem> items, int page, boolean animated) {
		this(activity, parentView, page, items, actionListener, targetObject, animated);
	}

	public void show() {
		isShowing = true;
		current = -1;
		showNext();
	}

	public void showNext() {
		dismissPopup();
		current++;
		while (current < items.size() && (items.get(current).anchorView == null
				|| items.get(current).anchorView.getVisibility() != View.VISIBLE)) {
			current++;
		}
		if (current >= items.size()) {
			hide();
			if (actionListener != null) actionListener.onAction(targetObject);
			return;
		}
		SpeedDialItem item = items.get(current);
		TextView text = new TextView(activity);
		text.setText(item.spannedText);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(nextRunnable);
				showNext();
			}
		});
		popup = new PopupWindow(text, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if (animated) popup.setAnimationStyle(android.R.style.Animation_Toast);
		try {
			popup.showAsDropDown(item.anchorView);
		} catch (RuntimeException e) {
			// the anchor is not attached to a window
		}
		handler.postDelayed(nextRunnable, Math.max(item.scaledLength, 1000));
	}

	public void hide() {
		handler.removeCallbacks(nextRunnable);
		dismissPopup();
		isShowing = false;
	}

	private void dismissPopup() {
		if (popup != null && popup.isShowing()) popup.dismiss();
		popup = null;
	}
}
