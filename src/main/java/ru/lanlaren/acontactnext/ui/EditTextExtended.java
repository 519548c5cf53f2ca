/*
 * An EditText that turns URLs in its text into clickable CallbackClickSpans. Internal links are
 * shown in a decoded, readable form while the span keeps the raw link. getPlainText maps the
 * display back to raw links, and insertSpanText and getSelectedText use the same mapping.
 * onSelectionChanged makes a caret placed in an internal link select the whole link. The shared
 * SpanClickMovementMethod delivers clicks, and the constructor links the text it starts with.
 */
package ru.lanlaren.acontactnext.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import app.settings.ContactUtils;
import app.callfilter.web.KeyBuilder;
import text.TextBuilder;
import app.ui.SpanClickMovementMethod;
import app.ui.SpanTrackingWatcher;
import app.ui.ContactAdapter;
import util.TextJoiner;
import unnamed.FileNames;

import java.util.ArrayList;

public class EditTextExtended extends EditText
{
	public EditTextExtended(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// One movement-method instance is created lazily and shared by every field.
		if(SpanClickMovementMethod.instance == null)
			SpanClickMovementMethod.instance = new SpanClickMovementMethod();
		this.setMovementMethod(SpanClickMovementMethod.instance);
		
		// Raising updatingSpans makes onSelectionChanged ignore the selection events raised while
		// the spans are being built.
		updatingSpans = true;
		linkifyText();
		updatingSpans = false;
		
		addTextChangedListener(new SpanTrackingWatcher(this));
		
		this.setCustomSelectionActionModeCallback(new ContactAdapter(this));
	}
	
	/**
	 * Replaces the selection with text, working in raw-link coordinates so that decoded link text
	 * is never split.
	 */
	public void insertSpanText(String text)
	{
		// When the field is not focused, min and max span all the text, so the inserted text
		// replaces everything.
		int min = 0;
		int max = getText().length();
		
		if (isFocused())
		{
			final int selStart = getSelectionStart();
			final int selEnd = getSelectionEnd();
			
			// Sorting the ends makes a backwards selection work, and clamping to 0 makes an absent
			// selection (-1) count as position 0.
			min = Math.max(0, Math.min(selStart, selEnd));
			max = Math.max(0, Math.max(selStart, selEnd));
		}
		
		Editable ed = this.getText();
		String allText = ed.toString();
		String t = allText;
		int startPadding = 0;
		
		CallbackClickSpan[] spans = ed.getSpans(0, ed.toString().length(), CallbackClickSpan.class);
		if (spans.length != 0)
		{
			/* replace internal spans with their initial text so we can insert text correctly */
			for (int i = 0; i < spans.length; i++)
			{
				if (ContactUtils.isInternalLink(spans[i].text))
				{
					// Span offsets are positions in the displayed text, and startPadding shifts
					// them by the growth from links already expanded.
					int start = ed.getSpanStart(spans[i]) + startPadding;
					int end = ed.getSpanEnd(spans[i]) + startPadding;
					
					String tt1 = t.substring(0, start);
					String tt2 = t.substring(end);
					String tt = KeyBuilder.build(TextBuilder.of(tt1), spans[i].text, tt2);
					t = tt;
					
					// For example, a link shown as "John" (4 chars) at 10..14 whose raw text is 20
					// chars gives 16. A caret at 20 moves to 36, and an edge inside 10..14 is
					// moved to start or to end.
					int addpadding = spans[i].text.length() - end + start;
					if (min > start)
					{
						if (min >= end)
						{
							min += addpadding;
						}
						else
						{
							min = start;
						}
					}
					if (max > start)
					{
						if (max >= end)
						{
							max += addpadding;
						}
						else
						{
							max = end + addpadding;
						}
					}
					
					startPadding += addpadding;
				}
			}
		}
		
		String tt1 = t.substring(0, min);
		String tt2 = t.substring(max);
		
		// Puts a space between the inserted text and whatever follows it.
		if (!tt2.startsWith(" "))
		{
			tt2 = FileNames.concat(" ", tt2);
		}
		
		t = tt1 + text + tt2;
		
		// All spans are dropped here, because the text is set as a plain string.
		this.setPlainText(t);
	}
	
	/**
	 * updatingSpans holds off onSelectionChanged while spans are rebuilt. spansEnabled turns
	 * linkifyText off entirely.
	 */
	public boolean updatingSpans = false;
	public boolean spansEnabled = true;
	
	public CallbackClickSpan.StringCallback spanClickListener = new CallbackClickSpan.StringCallback()
	{
		@Override
		public void accept(String t)
		{
			// The field must be hosted by an Activity, or this cast throws when a link is clicked.
			ContactUtils.openLink((Activity)getContext(), t, 1);
		}
	};
	
	/**
	 * Rebuilds the spans from the raw text. Each URL is found in turn after the previous one,
	 * shown decoded if it is an internal link, and wrapped in a span, with a space kept after it.
	 * text2 tracks the displayed string so offsets stay aligned with s.
	 */
	public void linkifyText()
	{
		if(!spansEnabled) return;
		
		String text = getPlainText();
		String text2 = text.toString();
		ArrayList<String> matches = ContactUtils.extractUrls(text2);
		
		// Without URLs the current text and its spans are left as they are.
		if(matches.isEmpty()) return;
		
		SpannableString s = SpannableString.valueOf(text);
		int startPos = 0;
		
		for(String match : matches)
		{
			String disp = match;
			if(ContactUtils.isInternalLink(match))
				disp = ContactUtils.decodeLinkUri(Uri.parse(match));
			
			CallbackClickSpan newSpan =
					new CallbackClickSpan(spanClickListener, null, match);
			
			// The search starts after the previous match, so repeated URLs map to successive
			// occurrences.
			int start = text2.indexOf(match, startPos);
			int end = start + match.length();
			// If a URL is not found, the method returns before setText, so nothing changes.
			if(start == -1) return;
			
			if(!match.equals(disp))
			{
				text2 = com.ibm.icu.impl.TailAppender.appendFrom(text2, end, new StringBuilder().append(text2.substring(0, start)).append(disp));
				Editable editableText = new SpannableStringBuilder();
				editableText.append(s, 0, s.length());
				// Editing through a SpannableStringBuilder keeps the spans already set on earlier
				// links.
				editableText.replace(start, end, disp);
				s = SpannableString.valueOf(editableText);
				// The span then covers the decoded text that is shown, not the raw link.
				end = start + disp.length();
			}
			
			s.setSpan(newSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Skips the separator space that the steps below make sure follows the link.
			startPos = end + 1;
			
			// A link at the very end gets a trailing space appended.
			if(end == text2.length())
			{
				Editable editableText = new SpannableStringBuilder();
				editableText.append(s, 0, s.length());
				editableText.append(' ');
				s = SpannableString.valueOf(editableText);
				
				text2 = TextJoiner.join(text2, " ").toString();
			}
			else if(end < text2.length() - 1 && text2.charAt(end) != ' ')
			{
				Editable editableText = new SpannableStringBuilder();
				editableText.append(s, 0, s.length());
				editableText.insert(end, " ");
				s = SpannableString.valueOf(editableText);
				
				text2 = text2.substring(0, end) + " " + text2.substring(end);
			}
		}
		
		setText(s);
		
		MovementMethod movementMethod = this.getMovementMethod();
		// setText can replace the movement method, so the span-aware one is set again.
		if(movementMethod == null || !(movementMethod instanceof SpanClickMovementMethod))
		{
			if(SpanClickMovementMethod.instance == null)
				SpanClickMovementMethod.instance = new SpanClickMovementMethod();
			this.setMovementMethod(SpanClickMovementMethod.instance);
		}
	}
	
	/**
	 * Returns the text with each internal link's displayed form swapped back for its raw link.
	 * Other URLs already appear as raw text.
	 */
	public String getPlainText()
	{
		Editable t = getText();
		
		String allText = t.toString();
		String text = allText;
		
		/* replace internal spans with their initial text
		*/
		CallbackClickSpan[] spans = t.getSpans(0, t.toString().length(), CallbackClickSpan.class);
		if (spans.length != 0)
		{
			// Going from the last span to the first means each replacement leaves the offsets of
			// earlier spans valid, provided the spans come back in text order.
			for (int i = spans.length - 1; i >= 0; i--)
			{
				if (ContactUtils.isInternalLink(spans[i].text))
				{
					int start = t.getSpanStart(spans[i]);
					int end = t.getSpanEnd(spans[i]);
					
					String tt1 = text.substring(0, start);
					String tt2 = text.substring(end);
					String tt = KeyBuilder.build(TextBuilder.of(tt1), spans[i].text, tt2);
					text = tt;
				}
			}
		}
		
		return text;
	}
	
	public void setPlainText(String text)
	{
		this.setText(text);
	}
	
	/**
	 * Uses the selection, or the whole text when unfocused. If the first span found covers exactly
	 * that range and holds an internal link, it returns the raw link. Otherwise it returns the
	 * displayed characters.
	 */
	public String getSelectedText()
	{
		int min = 0;
		int max = getText().length();
		
		if (isFocused())
		{
			final int selStart = getSelectionStart();
			final int selEnd = getSelectionEnd();
			
			min = Math.max(0, Math.min(selStart, selEnd));
			max = Math.max(0, Math.max(selStart, selEnd));
		}
		
		/* return the link text when the selection covers exactly one internal link span
		 */
		CallbackClickSpan[] spans = getText().getSpans(min, max, CallbackClickSpan.class);
		if (spans != null && spans.length != 0)
		{
			int spanStart = getText().getSpanStart(spans[0]);
			int spanEnd = getText().getSpanEnd(spans[0]);
			String realSpanText = spans[0].text;
			
			if (min == spanStart && max == spanEnd && realSpanText != null)
			{
				if (ContactUtils.isInternalLink(realSpanText))
				{
					return realSpanText;
				}
			}
		}
		
		return getText().subSequence(min, max).toString();
	}
	
	/**
	 * A collapsed caret inside an internal link is widened to select the whole link. Setting that
	 * selection calls this method again with the full range, and that call reaches super because
	 * its start and end differ.
	 */
	@Override
	public void onSelectionChanged(int selStart, int selEnd)
	{
		// Ignored while linkifyText runs from the constructor.
		if (updatingSpans)
			return;
		
		CallbackClickSpan[] spans;
		spans = getText().getSpans(selStart, selEnd, CallbackClickSpan.class);
		if (spans.length != 0)
		{
			// Only a plain caret is widened, so a range the user drags is kept as it is.
			if (selStart == selEnd && ContactUtils.isInternalLink(spans[0].text))
			{
				int spanStart = getText().getSpanStart(spans[0]);
				int spanEnd = getText().getSpanEnd(spans[0]);
				if (selStart != spanStart || spanEnd != selEnd)
				{
					Selection.setSelection(getText(), spanStart, spanEnd);
					if (inSelectionAdjust)
						return;
					
					MovementMethod movementMethod = this.getMovementMethod();
					if (movementMethod != null)
					{
						if (movementMethod instanceof SpanClickMovementMethod)
						{
							inSelectionAdjust = true;
							SpanClickMovementMethod smm = (SpanClickMovementMethod) movementMethod;
							float lastTouchX = SpanClickMovementMethod.lastX;
							float lastTouchY = SpanClickMovementMethod.lastY;
							int lastTouchState = SpanClickMovementMethod.lastMetaState;
							inSelectionAdjust = false;
						}
					}
					// Returns without super for the caret position that was replaced.
					return;
				}
			}
		}
		
		super.onSelectionChanged(selStart, selEnd);
	}
	
	public boolean inSelectionAdjust = false;
}
