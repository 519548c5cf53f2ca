package app.ui;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;
import app.callerinfo.CallerInfo;
import app.callerid.update.OciCache;

public class ContactListFragment extends ZoomablePopupLayout {
    public static ArrayList<Pattern> highlightPatterns;
    public static int pendingCount;
    public static String filterText2;
    public static int defaultCode = 0x2a;

    public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
        public Drawable bindNickname;
        public Drawable cancelledIcon;
        public Drawable iconBlocked;
        public String homeLabel;
        public String bindNote;


        public final void highlightMatches(Spannable spannable, String number) {
            try {
                for (Pattern pattern : ContactListFragment.highlightPatterns) {
                    Matcher m = pattern.matcher(number);
                    if (m.find()) {
                        for (int i=1; i<=m.groupCount(); i++) {
                            int start = m.start(i);
                            int end = m.end(i);
                            if (start>=0 && end>=0) {
                                if (MainActivity.highlightItalic)
                                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (MainActivity.boldMatch)
                                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (MainActivity.colorMatch)
                                    spannable.setSpan(new ForegroundColorSpan(MainActivity.highlightForegroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (MainActivity.backgroundMatch)
                                    spannable.setSpan(new BackgroundColorSpan(MainActivity.highlightBackColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        public void applyOciDescription(final ContactListFragment.ContactInfoHolder holder, CallerInfo ociDescription) {

            if (!ociDescription.unknownCaller) {
                if (holder.cacheEntry == null)
                    holder.cacheEntry = new NumberInfoCacheEntry();
                NumberInfoCacheEntry cacheEntry = holder.cacheEntry;
                if (cacheEntry != null) {
                    cacheEntry.ociDescription = ociDescription;

                    if (cacheEntry.cisDescription != null && !cacheEntry.cisDescription.isEmpty) {
                        // keep the existing description when it was requested after the community data
                        long communityTimestamp = (ociDescription.hasTimestamp()) ? cacheEntry.ociDescription.communityTimestamp : (OciCache.isLoaded()) ? OciCache.loadedAt : -1;
                        if ((communityTimestamp != -1) && cacheEntry.cisDescription.requestTime > communityTimestamp)
                            return;
                    }
                    cacheEntry.modifyEntryByOCIDescription();

                    // modify UI
                    bindCallItem(holder, cacheEntry.ociDescription);

                    if (cacheEntry.isNickNameByOCIDescriptionModified)
                        setNickname(holder, cacheEntry.nickName);
                    if (cacheEntry.isNotesByOCIDescriptionModified)
                        setNotes(holder, cacheEntry.notes);
                }
            }
        }

    }
}
