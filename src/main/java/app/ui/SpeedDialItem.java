/*
 * Holds HTML text parsed into a SpannableString, a line count estimated from the text's length,
 * and optional anchor-view bookkeeping. The one-argument constructor fills the text fields and
 * resets the rest. The two-argument constructor also records the anchor as the first entry of a
 * new view list.
 */
package app.ui;

import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialItem {
	public SpannableString spannedText = null;
	public int scaledLength = 0;
	public int lineCount = 0;
	public View anchorView = null;
	public int anchorIndex;
	public List<View> viewList = null;
	public int selectedIndex = -1;
	public int firstVisible = 0;
	public int lastVisible = 0;
	public int startOffset = 0;
	public int endOffset = 0;
	
	public SpeedDialItem(View anchorView, String charSequence) {
		this(charSequence);
		this.anchorView = anchorView;
		viewList = new ArrayList<View>();
		viewList.add(this.anchorView);
	}
 
	public SpeedDialItem(String charSequence) {
		super();
		spannedText = new SpannableString(Html.fromHtml(charSequence));
		// Estimates one line per 40/3 characters, rounded: 40 characters give 3.0 + 0.5, truncated
		// to 3, so scaledLength is 3000 and lineCount is 3. 7 characters give 1.025, so lineCount
		// is 1, and empty text gives 0.
		scaledLength = (int)(spannedText.toString().length() * 3.0f / 40.0f + 0.5f); 
		scaledLength *= 1000;
		lineCount = scaledLength / 1000;
		anchorView = null;
		viewList = null;
		selectedIndex = -1;
		firstVisible = 0;
		lastVisible = 0;
		startOffset = 0;
		endOffset = 0;
	}
}
