/*
 * Keeps CallbackClickSpan links in an EditTextExtended whole. Spans hit by an edit are recorded
 * before the change; afterwards, internal links among them are deleted entirely and the text is
 * re-linkified. The editor's updatingSpans flag blocks re-entry while these deletions and
 * linkifyText fire the watcher again.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.settings.ContactUtils;

import java.util.ArrayList;

import ru.lanlaren.acontactnext.ui.CallbackClickSpan;
import ru.lanlaren.acontactnext.ui.EditTextExtended;

public class SpanTrackingWatcher implements TextWatcher {
	public SpanTrackingWatcher(EditTextExtended editText) {
		this.editText = editText;
		this.spansInRange = new ArrayList<>();
	}

	public final EditTextExtended editText;
	public final ArrayList<CallbackClickSpan> spansInRange;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (editText.updatingSpans)
			return;
		if (count > 0) {
			// Keep track of all spans which intersect the changed range
			int end = start + count;

			final Editable text = editText.getEditableText();
			CallbackClickSpan[] spans = text.getSpans(start, end, CallbackClickSpan.class);
			for (final CallbackClickSpan span : spans) {
				final int spanStart = text.getSpanStart(span);
				final int spanEnd = text.getSpanEnd(span);
				// getSpans also returns spans that only touch the range, so this check keeps real
				// overlaps only. A span at 5..10 with a change at start 10, count 2 is skipped,
				// since its end is not past 10.
				if (spanStart < end && spanEnd > start) {
					spansInRange.add(span);
				}
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (editText.updatingSpans)
			return;
		final Editable text = editText.getText();

		int selStart = editText.getSelectionStart(), selEnd = editText.getSelectionEnd();
		if (selStart == selEnd) {
			CallbackClickSpan[] spans = text.getSpans(selStart, selEnd, CallbackClickSpan.class);

			// A collapsed caret touching an internal link removes that link's whole text.
			if (spans.length > 0 && ContactUtils.isInternalLink(spans[0].text)) {
				text.replace(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]), "");
				text.removeSpan(spans[0]);
			}
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editText.updatingSpans)
			return;
		editText.updatingSpans = true;

		final Editable text = editText.getEditableText();
		for (final CallbackClickSpan span : spansInRange) {
			final int spanStart = text.getSpanStart(span);
			final int spanEnd = text.getSpanEnd(span);
			text.removeSpan(span);

			if (spanStart != spanEnd) {
				if (ContactUtils.isInternalLink(span.text)) {
					text.delete(spanStart, spanEnd);
				}
			}
		}
		spansInRange.clear();

		int selStart = editText.getSelectionStart(), selEnd = editText.getSelectionEnd();

		editText.linkifyText();

		editText.updatingSpans = false;

		// Restores the old selection only where it still fits the new text length. Otherwise it
		// collapses to selStart if that fits, and otherwise it leaves the selection as it is.
		if (editText.getText().length() > selEnd || (editText.getText().length() == selEnd && selStart == selEnd)) {
			editText.setSelection(selStart, selEnd);
		}else if (editText.getText().length() > selStart) {
			editText.setSelection(selStart, selStart);
		}
	}
}
