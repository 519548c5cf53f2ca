/*
 * Builds ActivityToast popups from inflated layouts for three kinds of content: a titled text
 * message, a list of contact events, and a short info message with one action button. Each factory
 * inflates its layout, wires button listeners, wraps the view in a new ActivityToast, sets its
 * length and returns it to the caller. The toast is created only after the listeners exist, so
 * handlers reach it through view tags that are set on the buttons afterwards.
 */
package ru.lanlaren.acontactnext.ui;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.Utils;
import ru.lanlaren.acontactnext.dataitems.ClassContactEvent;

public class ToastFactory {

	public static ActivityToast makeEventsListTextDialog(final Activity activity, String message, Spanned rawmessage, long length, View.OnClickListener allOnClick) {
		// Passing the decor view with attachToRoot false resolves the layout's root parameters
		// without adding the view to the window.
		final View view = activity.getLayoutInflater().inflate(R.layout.view_toast_events_list_text_dialog, (ViewGroup) activity.getWindow().getDecorView(), false);
		view.findViewById(R.id.btnAction).setOnClickListener(allOnClick);
		((TextView) view.findViewById(R.id.txtTitle)).setText(message);
		((TextView) view.findViewById(R.id.txtMessage)).setText(rawmessage);
		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set after construction, so every click relies on that setTag call
				// having run first.
				ActivityToast at = (ActivityToast)v.getTag();
				if (at.isShowing()) at.cancel();
			}
		});
		view.findViewById(R.id.btnLock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityToast at = (ActivityToast)v.getTag();
				if (at.isShowing()) {
					// Lock toggles freezing: the closed-lock icon marks a frozen toast and the
					// open-lock icon an unfrozen one. Clicks while the toast is not showing change
					// nothing.
					if (!at.isFreeze())	{
						((ImageButton) view.findViewById(R.id.btnLock)).setImageResource(R.drawable.ic_lock_white_48dp);
						at.freeze();
					} else {
						((ImageButton) view.findViewById(R.id.btnLock)).setImageResource(R.drawable.ic_lock_open_white_48dp);
						at.unfreeze();
					}
				}
			}
		});
		ActivityToast at = new ActivityToast(activity, view);
		// Without these tags the handlers would get null from getTag. The action button is tagged
		// too, so allOnClick can reach the toast.
		view.findViewById(R.id.btnAction).setTag(at);
		view.findViewById(R.id.btnClose).setTag(at);
		view.findViewById(R.id.btnLock).setTag(at);
		at.setLength(length);
		return at;
	}

	public static ActivityToast makeEventsListItemsDialog(final Activity activity, String message, final String subject, boolean showdates, ClassContactEvent[] list, long length, View.OnClickListener allOnClick, View.OnClickListener itemDeleted) {
		final boolean lshowdates = showdates;
		final View view = activity.getLayoutInflater().inflate(R.layout.view_toast_events_list_items_dialog, (ViewGroup) activity.getWindow().getDecorView(), false);
		view.findViewById(R.id.btnAction).setOnClickListener(allOnClick);
		((TextView) view.findViewById(R.id.txtTitle)).setText(message);
		// An empty subject hides the subtitle row instead of leaving a blank line. A null subject
		// would throw here.
		if (subject.length() > 0) {
			((TextView) view.findViewById(R.id.txtSubTitle)).setText(subject);
		} else {
			view.findViewById(R.id.txtSubTitle).setVisibility(View.GONE);
		}
		final LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llItems);
		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityToast at = (ActivityToast)v.getTag();
				if (at.isShowing()) at.cancel();
			}
		});
		view.findViewById(R.id.btnLock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityToast at = (ActivityToast)v.getTag();
				if (at.isShowing()) {
					if (!at.isFreeze()) {
						((ImageButton) view.findViewById(R.id.btnLock)).setImageResource(R.drawable.ic_lock_white_48dp);
						at.freeze();
					} else {
						((ImageButton) view.findViewById(R.id.btnLock)).setImageResource(R.drawable.ic_lock_open_white_48dp);
						at.unfreeze();
					}
				}
			}
		});
		final ActivityToast at = new ActivityToast(activity, view);
		view.findViewById(R.id.btnAction).setTag(at);
		view.findViewById(R.id.btnClose).setTag(at);
		view.findViewById(R.id.btnLock).setTag(at);
		at.setLength(length);
		// Tagging the container also lets code holding only llItems reach the toast.
		llItems.setTag(at);
		for (final ClassContactEvent cce : list) {
			// With a null root the item's XML root layout attributes are dropped, and addView
			// gives it the container's default params.
			final View vi = activity.getLayoutInflater().inflate(R.layout.view_toast_events_list_items_dialog_item_layout, null);
			llItems.addView(vi);
			final TextView t = (TextView) vi.findViewById(R.id.txtMessage);
			// For name X, date D and label "a\nb" with dates on, this yields "<b>X</b>
			// (D)<br>a<br>b". The newlines are replaced because HTML rendering would otherwise
			// collapse them.
			t.setText(Html.fromHtml("<b>" + cce.eventContactName + "</b>" + (lshowdates ? " (" + cce.eventStartDate + ")" : "") + "<br>" + cce.eventLabel.replace("\n", "<br>")));
			// The first listener passes the clicked span text to Utils.clickifyAction with 0. The
			// second ignores its text.
			Utils.clickify(t, new ClickSpanExtended.OnClickListener() {
				@Override
				public void onClick(String s) {
					Utils.clickifyAction(activity, s, 0);
				}
			}, new ClickSpanExtended.OnClickListener() {
				@Override
				public void onClick(String s) {
				}
			});
			t.setTag(at);
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an item row calls relong on the toast, but only while it is showing.
					ActivityToast at = (ActivityToast)t.getTag();
					if (at.isShowing()) at.relong();
				}
			});
			final ImageButton ib = (ImageButton) vi.findViewById(R.id.btnAction);
			// Events that are no longer new get a check icon. New ones keep the layout's default
			// icon.
			if (!cce.eventNew) ib.setImageResource(R.drawable.ic_check_circle_white_36dp);
			// The event in the tag tells the shared itemDeleted listener which item was pressed.
			ib.setTag(cce);
			ib.setOnClickListener(itemDeleted);
		}
		return at;
	}

	/**
	 * This dialog has no close or lock button, and its action button gets no toast tag, so onClick
	 * cannot reach the toast through getTag.
	 */
	public static ActivityToast makeInfoDialog(final Activity activity, long length, String text, String acttext, View.OnClickListener onClick) {
		final View view = activity.getLayoutInflater().inflate(R.layout.view_toast_info_dialog, (ViewGroup) activity.getWindow().getDecorView(), false);
		view.findViewById(R.id.btnAction).setOnClickListener(onClick);
		((TextView) view.findViewById(R.id.txtMessage)).setText(text);
		((Button) view.findViewById(R.id.btnAction)).setText(acttext);
		ActivityToast at = new ActivityToast(activity, view);
		at.setLength(length);
		return at;
	}

}
