package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.callerinfo.CallerInfo;
import app.format.pretty.PrettyTimeFormatter;
import app.model.ButtonConfig;
import app.model.ContactStat;
import app.settings.AlphabetIndexer;
import app.model.IconDrawables;
import app.settings.LayoutSettings;
import app.settings.ResourceDrawables;
import app.util.StringUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {

    public static String displayQuery;
    public static boolean firstStart = true;

    public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {

        public Drawable homeIcon;
        public Drawable iconBlocked;
        public String addressLabel;
        public long lastRowId;
        public String dualSimText;
        public AlphabetIndexer sectionIndexer;
        public String emailText;
        public Drawable addressIcon;
        public String blockedLabel;
        public Drawable iconCall;
        public Drawable eventIcon;
        public int currentPosition;
        public Drawable answeredIcon;
        public String birthdayText;
        public String bindNote;
        public Drawable thumbsUpDownIcon;
        public Drawable busyIcon;
        public Drawable thumbUpIcon;
        public boolean binding;
        public String badgeText;
        public Drawable headerBackground;
        public Drawable thumbDownIcon;
        public Drawable blockedIcon;
        public HashSet<Long> selectedIds;
        public String addressText;
        public Drawable cancelledIcon;
        public Drawable defaultIcon;
        public String faxLabel;
        public int cursorType;
        public String answeredExternallyLabel;
        public Drawable badgeDrawable;
        public String emailLabel;
        public long contactId;
        public int groupIndex;
        public String homeLabel;
        public boolean isLastCall;

        public ContactCursorAdapter(Context context) {

            super(context, R.layout.mainlistview_item, null, false);

            contactId = -1;
            cursorType = -1;
            groupIndex = -1;
            currentPosition = -1;
            isLastCall = false;
            binding = true;
            lastRowId = -1;
            selectedIds = new HashSet<Long>();
            sectionIndexer = new AlphabetIndexer(
                    getResources().getStringArray(R.array.grouping_by_date_sections),
                    ContactListFragment.this.context.getString(R.string.empty_company_name),
                    getResources().getString(R.string.starred));

            // rating icons
            thumbUpIcon = ResourceDrawables.load(context, R.drawable.ic_thumb_up_24dp);
            thumbDownIcon = ResourceDrawables.load(context, R.drawable.ic_thumb_down_24dp);
            thumbsUpDownIcon = ResourceDrawables.load(context, R.drawable.ic_thumbs_up_down_24dp);

            myApplication.defaultTheme.tintDrawable(thumbUpIcon, getResources().getColor(R.color.service_icon_positive));
            myApplication.defaultTheme.tintDrawable(thumbDownIcon, getResources().getColor(R.color.service_icon_negative));
            myApplication.defaultTheme.tintDrawable(thumbsUpDownIcon, getResources().getColor(R.color.service_icon_neutral));

            // theme icons
            headerBackground = myApplication.defaultTheme.headerBackgroundIcon.createDrawable();
            iconCall = myApplication.defaultTheme.iconCallIcon.createDrawable();
            homeIcon = myApplication.defaultTheme.homeIconIcon.createDrawable();
            badgeDrawable = myApplication.defaultTheme.badgeDrawableIcon.createDrawable();
            blockedIcon = myApplication.defaultTheme.blockedIconIcon.createDrawable();
            iconBlocked = myApplication.defaultTheme.iconBlockedIcon.createDrawable();
            answeredIcon = myApplication.defaultTheme.answeredIconIcon.createDrawable();
            busyIcon = myApplication.defaultTheme.busyIconIcon.createDrawable();
            cancelledIcon = myApplication.defaultTheme.cancelledIconIcon.createDrawable();
            addressIcon = myApplication.defaultTheme.addressIconIcon.createDrawable();
            eventIcon = myApplication.defaultTheme.eventIconIcon.createDrawable();
            defaultIcon = myApplication.defaultTheme.defaultIconIcon.createDrawable();

            // call type labels
            bindNote = ContactListFragment.this.context.getString(R.string.incoming_call_completed);
            homeLabel = ContactListFragment.this.context.getString(R.string.incoming_call_missed);
            faxLabel = ContactListFragment.this.context.getString(R.string.incoming_call_rejected);
            blockedLabel = ContactListFragment.this.context.getString(R.string.incoming_call_blocked);
            answeredExternallyLabel = ContactListFragment.this.context.getString(R.string.incoming_call_answer_externally);
            emailText = ContactListFragment.this.context.getString(R.string.outgoing_call_сompleted);
            emailLabel = ContactListFragment.this.context.getString(R.string.outgoing_call_not_answered);
            addressText = ContactListFragment.this.context.getString(R.string.outgoing_call_busy);
            dualSimText = ContactListFragment.this.context.getString(R.string.outgoing_call_cancelled);
            addressLabel = ContactListFragment.this.context.getString(R.string.outgoing_call_rejected);
            birthdayText = ContactListFragment.this.context.getString(R.string.voice_mail);
            badgeText = ContactListFragment.this.context.getString(R.string.consolidated_calls);

            bindNote = StringUtils.truncate(bindNote, 45, 2);
            homeLabel = StringUtils.truncate(homeLabel, 45, 2);
            faxLabel= StringUtils.truncate(faxLabel, 45, 2);
            blockedLabel= StringUtils.truncate(blockedLabel, 45, 2);
            answeredExternallyLabel= StringUtils.truncate(answeredExternallyLabel, 45, 2);
            emailText= StringUtils.truncate(emailText, 45, 2);
            emailLabel= StringUtils.truncate(emailLabel, 45, 2);
            addressText= StringUtils.truncate(addressText, 45, 2);
            dualSimText= StringUtils.truncate(dualSimText, 45, 2);
            addressLabel= StringUtils.truncate(addressLabel, 45, 2);
            birthdayText= StringUtils.truncate(birthdayText, 45, 2);
        }

        public final boolean highlightWildcardMatches(Spannable spannable, char[] pattern, char[] text,
                                        int i, int j, int m, int n, int[] starts, int[] lengths,
                                        int k, boolean scan) {

            int[] s = new int[m], l = new int[m];
            for (int ind = 0; ind < k; ind++) {
                s[ind] = starts[ind];
                l[ind] = lengths[ind];
            }

            int pos = i;
            boolean found;
            while (true) {
                if ((pos < m) && (j < n)) {
                    // '*' lets any digits be skipped before the next pattern character
                    if (pos < m && pattern[pos] == '*') {
                        pos++;
                        scan = true;
                        continue;
                    }
                    // '#' matches exactly one digit
                    if ((pos < m) && (j < n) && (pattern[pos] == '#')) {
                        pos++;
                        while ((j < n) && (pos < m) && (!Character.isDigit(text[j]))) {
                            j++;
                        }
                        j++;
                        scan = false;
                        continue;
                    }
                    while ((j < n) && (pos < m) && (!Character.isDigit(text[j]))) {
                        j++;
                    }
                    while ((j < n) && (pos < m) && (scan) && ((!Character.isDigit(text[j])) || ( (Character.isDigit(text[j])) && (text[j]!=pattern[pos]) ))) {
                        j++;
                    }
                    if ((j < n) && (pos < m) && (text[j] == pattern[pos])) {
                        // also try the match starting after this character
                        highlightWildcardMatches(spannable, pattern, text, pos, j+1, m, n, s, l, k, scan);
                        s[k] = j;
                        l[k] = 1;
                        pos++;
                        j++;

                        while ( (pos < m) && (j < n) && (((text[j] == pattern[pos]) || (!Character.isDigit(text[j]))) && (pattern[pos] != '*') && (pattern[pos] != '#')) ) {
                            l[k]++;
                            if (text[j] == pattern[pos]) pos++;
                            j++;
                        }
                        if ((pos < m) && ((pattern[pos] == '*') || (pattern[pos] == '#'))) {
                            k += 1;
                            continue;
                        }
                        if (pos == m) {
                            found = s[k] + l[k] + m < n
                                    && highlightWildcardMatches(spannable, pattern, text, 0, s[k]+l[k], m, n, null, null, 0, true);
                            k += 1;
                        } else {
                            found = s[k] + 1 < n
                                    && highlightWildcardMatches(spannable, pattern, text, 0, s[k]+1, m, n, null, null, 0, true);
                            pos = i;
                        }
                        break;
                    }
                }
                found = false;
                break;
            }
            if (pos == m) { // highlight
                for (int ind = 0; ind < k; ind++) {
                    int iStart = s[ind];
                    int iFinis = s[ind] + l[ind];
                    if (MainActivity.highlightItalic) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.ITALIC);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightBold) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightForeground) {
                        ForegroundColorSpan fastBlue = new ForegroundColorSpan(MainActivity.highlightForegroundColor);
                        spannable.setSpan(fastBlue, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightBackground){
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(MainActivity.highlightBackgroundColor);
                        spannable.setSpan(backgroundColorSpan, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return true;
            }
            return found;
        }

        public final boolean highlightMatches(Spannable spannable, char[] pattern, char[] text,
                                                int i, int j, int m, int n, int[] starts, int[] lengths, int k) {

            int[] s = new int[m], l = new int[m];
            for (int ind=0; ind<k; ind++) {
                s[ind] = starts[ind];
                l[ind] = lengths[ind];
            }

            while ((i < m) && (j < n)) {
                // each pattern part must start at the beginning of a word
                while (j < n && text[j] != ' ') j++;
                while (j < n && text[j] == ' ') j++;
                if ((j < n) && (text[j] == pattern[i])) {
                    highlightMatches(spannable, pattern, text, i, j, m, n, s, l, k);
                    s[k] = j;
                    l[k] = 1;
                    i++;
                    j++;

                    while ((i < m) && (j < n) && (text[j] == pattern[i])) {
                        highlightMatches(spannable, pattern, text, i, j, m, n, s, l, k+1);
                        l[k]++;
                        i++;
                        j++;
                    }
                    k += 1;
                }
            }
            if (i == m) { // highlight
                for (int ind = 0; ind < k; ind++) {
                    int iStart = s[ind] - 1;
                    int iFinis = s[ind] + l[ind] - 1;
                    if (MainActivity.highlightItalic) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.ITALIC);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightBold) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightForeground){
                        ForegroundColorSpan fastBlue = new ForegroundColorSpan(MainActivity.highlightForegroundColor);
                        spannable.setSpan(fastBlue, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.highlightBackground){
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(MainActivity.highlightBackgroundColor);
                        spannable.setSpan(backgroundColorSpan, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return true;
            }
            return false;
        }

        public void bindCallItem(ContactInfoHolder holder, CallerInfo callerInfo) {
            if (callerInfo == null || callerInfo.unknownCaller) {
                holder.noteLayout.setVisibility(View.GONE);
            } else {
                holder.noteLayout.setVisibility(View.VISIBLE);
                if (callerInfo.shouldBlock) {
                    holder.noteIcon.setVisibility(View.VISIBLE);
                    holder.noteIcon.setImageDrawable(iconBlocked);
                } else if (callerInfo.communityRating >= 0) {
                    switch (callerInfo.communityRating) {
                        case 0: holder.noteIcon.setImageDrawable(thumbUpIcon);
                            break;
                        case 2: holder.noteIcon.setImageDrawable(thumbDownIcon);
                            break;
                        default: holder.noteIcon.setImageDrawable(thumbsUpDownIcon);
                    }

                    holder.noteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.noteIcon.setVisibility(View.GONE);
                }
                holder.addressView.setText(callerInfo.hasBlacklist ? callerInfo.subtitle : callerInfo.displayName);
                if (callerInfo.hasRating) {
                    if (callerInfo.communityPositiveCount >= 0) {
                        holder.addressIcon.setVisibility(View.VISIBLE);
                        holder.emailView.setVisibility(View.VISIBLE);
                        holder.emailView.setText(String.valueOf(callerInfo.communityPositiveCount));
                    } else {
                        holder.addressIcon.setVisibility(View.GONE);
                        holder.emailView.setVisibility(View.GONE);
                    }
                    if (callerInfo.communityNegativeCount >= 0) {
                        holder.imIcon.setVisibility(View.VISIBLE);
                        holder.eventView.setVisibility(View.VISIBLE);
                        holder.eventView.setText(String.valueOf(callerInfo.communityNegativeCount));
                    } else {
                        holder.imIcon.setVisibility(View.GONE);
                        holder.eventView.setVisibility(View.GONE);
                    }
                    if (callerInfo.communityNeutralCount >= 0) {
                        holder.emailIcon.setVisibility(View.VISIBLE);
                        holder.imView.setVisibility(View.VISIBLE);
                        holder.imView.setText(String.valueOf(callerInfo.communityNeutralCount));
                    } else {
                        holder.emailIcon.setVisibility(View.GONE);
                        holder.imView.setVisibility(View.GONE);
                    }
                } else {
                    holder.addressIcon.setVisibility(View.GONE);
                    holder.emailView.setVisibility(View.GONE);
                    holder.imIcon.setVisibility(View.GONE);
                    holder.eventView.setVisibility(View.GONE);
                    holder.emailIcon.setVisibility(View.GONE);
                    holder.imView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            lastRowId = System.currentTimeMillis();
            cursorType = currentTab;
            groupIndex = groupMode;
            currentPosition = filterMode;
            selectedIds.clear();
            contactId = -1;

            sectionIndexer.update(
                    newCursor,
                    cursorType,
                    groupIndex,
                    currentPosition,
                    contactGrid != null ? contactGrid.fastScroller : null,
                    layoutSettings != null && layoutSettings.showSections && layoutSettings.showCurrentGroup ? groupNameLayout.getHeight() : 0,
                    layoutSettings != null ? layoutSettings.directOrder : true,
                    layoutSettings != null ? layoutSettings.navigatorPosition : 2);

            if (cursorType == 1 && !myApplication.defaultTheme.searchSettings.enabled) {
                ButtonConfig leftButton = (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_lists_leftbutton");
                int action = leftButton.onClickActions[1];
                int unavailableAction = leftButton.onClickUnavailable[1];
                isLastCall = (action == 1005 || action == 1000 || action == 1007 || action == 1008)
                        && (unavailableAction == 53 || unavailableAction == 8);
            } else {
                isLastCall = false;
            }
            countView.setText(String.valueOf(newCursor != null ? newCursor.getCount() : 0) + (isSearchActive() ? "" : "*"));
            counterText.setText(contactName + " / " + filterText);
            return super.swapCursor(newCursor);
        }

        public void bindContactRow(ContactInfoHolder ho_, ContactStat callerInfo_, boolean last_call_, long call_id_) {
            if (callerInfo_ == null) {
                return;
            }
            boolean last_call = last_call_;
            if (!last_call_ && call_id_ != -1 && call_id_ == callerInfo_.last_time_contacted + callerInfo_.type) {
                last_call = true;
            }
            if (last_call) {
                if (!MainActivity.showCallCount) return;
                ho_.detailView.setVisibility(View.VISIBLE);
                ho_.detailView.setText(
                        (callerInfo_.trusted != 0 ? "\u260F " : "\u260E ") +
                            String.valueOf(callerInfo_.times_contacted));
                return;
            }
            ho_.rightLayout.setVisibility(View.VISIBLE);
            if (layoutSettings.statisticLayout2Lines)	{
                ho_.leftLayout.setVisibility(View.VISIBLE);
            }

            if (MainActivity.showLastCallTime) {
                final long now = System.currentTimeMillis();
                final Time time = new Time();
                time.set(now);
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                time.normalize(true);
                long startOfDay = time.toMillis(true);
                final long threeDaysAgo = startOfDay - (86400000 * 3);
                final long dayAgo = now - 86400000;
                boolean showExtra = true;
                if (callerInfo_.last_time_contacted <= dayAgo && MainActivity.lastCallTimeRecentOnly && !layoutSettings.statisticLayout2Lines)
                {
                    ho_.extraView.setVisibility(View.VISIBLE);
                    ho_.extraView.setText("");
                }
                else {
                    if (MainActivity.lastCallTimeRecentOnly && !layoutSettings.statisticLayout2Lines && callerInfo_.last_time_contacted <= dayAgo)
                    {
                        ho_.extraView.setVisibility(View.GONE);
                        showExtra = false;
                    } else {
                        ho_.extraView.setVisibility(View.VISIBLE);
                    }
                    if (showExtra) {
                        String extraText;
                        if (callerInfo_.last_time_contacted > dayAgo) {
                            extraText = (new PrettyTimeFormatter()).format(
                                    new Date(callerInfo_.last_time_contacted));
                        } else if (callerInfo_.last_time_contacted > threeDaysAgo) {
                            extraText = DateUtils.getRelativeTimeSpanString(
                                    callerInfo_.last_time_contacted,
                                    System.currentTimeMillis(),
                                    DateUtils.DAY_IN_MILLIS,
                                    DateUtils.FORMAT_ABBREV_RELATIVE
                            ).toString();
                        } else {
                            PrettyTimeFormatter formatter = new PrettyTimeFormatter();
                            formatter.referenceDate = new Date(startOfDay);
                            extraText = formatter.format(new Date(callerInfo_.last_time_contacted));
                        }
                        ho_.extraView.setText(extraText);
                    } else {
                        ho_.extraView.setText("");
                    }
                }
            }
            else {
                ho_.extraView.setVisibility(View.VISIBLE);
                ho_.extraView.setText("");
            }
            ho_.numberView.setText(callerInfo_.getDateText(context));
            final long times_contacted = callerInfo_.times_contacted;
            StringBuilder mGroupString = new StringBuilder();
            if (MainActivity.showCallDuration) {
                if (!layoutSettings.statisticLayoutInverted) {
                    if (MainActivity.showCallCount) {
                        if (callerInfo_.trusted == 0) mGroupString.append("\u260E ");
                        else mGroupString.append("\u260F ");
                        mGroupString.append(times_contacted);
                        mGroupString.append(' ');
                    }
                    if (layoutSettings.statisticIconsForFields && MainActivity.showCallDuration &&
                            callerInfo_.last_time_duration > 0
                        )
                        mGroupString.append('\u23F1');
                } else if (layoutSettings.statisticIconsForFields && MainActivity.showCallDuration && callerInfo_.last_time_duration > 0)
                    mGroupString.append('\u23F1');
                if (MainActivity.showCallDuration && callerInfo_.last_time_duration > 0) {
                    mGroupString.append(callerInfo_.getDurationText());
                }
                if (layoutSettings.statisticLayoutInverted && MainActivity.showCallCount) {
                    if (mGroupString.length() > 0)
                        mGroupString.append(' ');
                    if (callerInfo_.trusted != 0) mGroupString.append("\u260F ");
                    else mGroupString.append("\u260E ");
                    mGroupString.append(times_contacted);
                }
            } else {
                if (MainActivity.showCallCount) {
                    if (callerInfo_.trusted != 0) mGroupString.append("\u260F ");
                    else mGroupString.append("\u260E ");
                    mGroupString.append(times_contacted);
                } else if (MainActivity.showCallDuration && callerInfo_.last_time_duration > 0) {
                    if (layoutSettings.statisticIconsForFields) mGroupString.append('\u23F1');
                    mGroupString.append(callerInfo_.getDurationText());
                }
            }
            if (mGroupString.length() > 0) {
                ho_.timeView.setVisibility(View.VISIBLE);
                ho_.timeView.setText(mGroupString.toString());
            } else ho_.timeView.setVisibility(View.GONE);

            if (!layoutSettings.statisticLayout2Lines) {
                if (TextUtils.isEmpty(callerInfo_.phone_number)) {
                    ho_.typeView.setVisibility(View.GONE);
                } else {
                    ho_.typeView.setVisibility(View.VISIBLE);
                    ho_.typeView.setText(
                            callerInfo_.getPhoneText(
                                    dbService != null ? dbService.callDatabase : null
                            )
                    );
                }
            }

            if (callerInfo_.source != 0 && callerInfo_.source < 70) {
                bindTypeLabel(ho_, callerInfo_.type, callerInfo_);
                if (MainActivity.badgeIcons[callerInfo_.source - 1] != null) {
                    ho_.dateView.setVisibility(View.GONE);
                    ho_.smsIcon.setVisibility(View.VISIBLE);
                    ho_.smsIcon.setImageDrawable(MainActivity.badgeIcons[callerInfo_.source - 1].getStatusIcon());
                } else {
                    ho_.dateView.setVisibility(View.VISIBLE);
                    ho_.smsIcon.setVisibility(View.GONE);
                    ho_.dateView.setText(MainActivity.badgeLabels[callerInfo_.source - 1]);
                    ho_.dateView.setBackgroundDrawable(IconDrawables.backgrounds[MainActivity.badgeBackgroundIndexes[callerInfo_.source - 1]].getConstantState().newDrawable());
                }
            } else {
                ho_.dateView.setVisibility(View.GONE);
                ho_.smsIcon.setVisibility(View.GONE);
                bindTypeLabel(ho_, callerInfo_.type, callerInfo_);
            }
        }
    }

    public int filterMode = 0;
    public String contactFilter = "";
    public DBService dbService;
    public boolean dbConnected = false;
    public MainActivity activity = null;
    public int currentTab = 2;
    public TextView countView;
    public MainGridView contactGrid;
    public LayoutSettings layoutSettings;
    public TextView counterText;

    public String contactName = "";
    public int groupMode = 0;
    public String filterText = "";

    public LinearLayout groupNameLayout;

    public String pendingQuery;

}
