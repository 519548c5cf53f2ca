package app.ui;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.callfilter.web.PhoneNumberUtils2;
import app.model.ContactStat;
import app.settings.AlphabetIndexer;
import app.settings.LayoutSettings;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import java.util.HashSet;
import java.util.Objects;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.AGLinearLayout;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
  public static String emptyQuery = "";
  public static String nameSuffix = "";
  public static String plusQuery = "";
  public static boolean digitsOnly;
  public static boolean fullTextSearchShown;
  public static String filterText2;
  public static int defaultButtonHeight = 60;
  public static boolean animateChanges = true;

  public DBService dbService;
  public LayoutSettings displaySettings;
  public String lastSearch;
  public EditText fullTextSearchEdit;
  public ContactCursorAdapter adapter;
  public MainGridView contactGrid;
  public AGLinearLayout bottomInterfaceLayout;
  public String contactFilter = "";
  public boolean dbConnected = false;
  public MainActivity activity = null;
  public int currentTab = 2;
  public int filterMode = 0;
  public int groupMode = 0;
  public int highlightMode = 0;

  public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
    public long contactId = -1L;
    public int cursorType = -1;
    public int groupIndex = -1;
    public int currentPosition = -1;
    public boolean isSectionHeaderVisible = false;
    public boolean binding = true;
    public long lastRowId = -1L;
    public HashSet<Long> selectedIds = new HashSet<>();

    public AlphabetIndexer sectionIndexer;

    public Drawable photoIcon;
    public Drawable homeIcon;
    public Drawable badgeDrawable;
    public Drawable incomingIcon;
    public Drawable outgoingIcon;
    public Drawable missedIcon;
    public Drawable voicemailIcon;
    public Drawable rejectedIcon;
    public Drawable blockedIcon;
    public Drawable answeredExternallyIcon;
    public Drawable customIcon100;
    public Drawable customIcon101;
    public Drawable customIcon102;
    public Drawable customIcon103;
    public Drawable defaultIcon;

    public String incomingLabel;
    public String missedLabel;
    public String rejectedLabel;
    public String blockedLabel;
    public String answeredExternallyLabel;
    public String outgoingLabel;
    public String customLabel100;
    public String customLabel101;
    public String customLabel103;
    public String customLabel102;
    public String voicemailLabel;
    public String defaultLabel;

    public final boolean highlightSimple(
        Spannable spannable,
        char[] query,
        char[] word,
        int qStart,
        int tStart,
        int qLen,
        int tLen) {
      int qPos = qStart, tPos = tStart;
      boolean result = false;
      int matchCount = 0;
      int[] matchStartChar = new int[qLen];
      int[] matchAllChar = new int[qLen];

      while (qPos < qLen && tPos < tLen) {
        // find the first digit equal to the current query char
        while (tPos < tLen
            && (!Character.isDigit(word[tPos]) || word[tPos] != query[qPos])) {
          tPos++;
        }
        // if first letter was not found - skip
        if (tPos >= tLen || word[tPos] != query[qPos]) {
          continue;
        }
        // first letter was found

        matchStartChar[0] = tPos;
        matchAllChar[0] = 1;
        int qPosNext = qPos + 1;
        int tPosNext = tPos + 1;

        // non-digit chars inside the match are taken along
        while (qPosNext < qLen
            && tPosNext < tLen
            && (word[tPosNext] == query[qPosNext] || !Character.isDigit(word[tPosNext]))) {
          matchAllChar[0]++;
          if (word[tPosNext] == query[qPosNext]) {
            qPosNext++;
          }
          tPosNext++;
        }

        if (qPosNext == qLen) {
          // good first match found, try next behind it
          result =
              matchStartChar[0] + matchAllChar[0] + qLen < tLen
                  ? highlightSimple(
                      spannable,
                      query,
                      word,
                      0,
                      matchStartChar[0] + matchAllChar[0],
                      qLen,
                      tLen)
                  : false;
          matchCount = 1;
          qPos = qPosNext;
        } else {
          // great match not found advance to next tPos
          result =
              matchStartChar[0] + 1 < tLen
                  ? highlightSimple(spannable, query, word, 0, matchStartChar[0] + 1, qLen, tLen)
                  : false;
        }
        break;
      }
      // highlight if match found
      if (qPos == qLen) {
        for (int i = 0; i < matchCount; i++) {
          int start = matchStartChar[i];
          int end = matchStartChar[i] + matchAllChar[i];
          if (MainActivity.highlightItalic) {
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          if (MainActivity.boldMatch) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          if (MainActivity.colorMatch) {
            spannable.setSpan(
                    new ForegroundColorSpan(MainActivity.highlightForegroundColor),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          if (MainActivity.backgroundMatch) {
            spannable.setSpan(new BackgroundColorSpan(MainActivity.highlightBackColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
        return true;
      }
      return result;
    }

    public final void highlightRotations(Spannable spannable, String requestString, boolean rotation) {
      char[] query = nameSuffix.toCharArray();
      int queryLength = query.length;
      char[] word = requestString.toCharArray();
      boolean result;
      int rotations = 0;
      String rotationString = nameSuffix;
      boolean rotate = rotation && queryLength > 1 && queryLength < 10;
      do {
        result =
            highlightPatternMatches(
                spannable, query, word, 0, 0, queryLength, word.length, null, null, 0);
        if (rotate) {
          rotations++;
          rotationString = rotationString.substring(1) + rotationString.charAt(0);
          query = rotationString.toCharArray();
        }
      } while (rotate && !result && rotations < queryLength);
    }

    @Override
    public int getCount() {
      return (this.cursorType == currentTab
                      && groupIndex == groupMode
                      && currentPosition == filterMode)
              ? super.getCount()
              : 0;
    }

    @Override
    public int getPositionForSection(int section) {
      return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
      return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
      return sectionIndexer.getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (position >= 0 && displaySettings != null) {
        try {
          View v = super.getView(position, convertView, parent);
          if (v != null) {
            // a row without its holder is not shown
            Objects.requireNonNull((ContactInfoHolder) v.getTag());
            if (binding) {
              if (displaySettings.showSections || displaySettings.showSectionsEnd) {
                bindSectionHeader(v, position);
              }
              if (contactGrid != null)
                if (contactGrid.numColumns > 1) {
                  v.setMinimumHeight(0);
                }
            }
          }
          convertView = v;
        } catch (Exception e) {
        }
      }
      return convertView;
    }

    public final boolean highlightWildcard(Spannable spannable, String requestString) {
      char[] query = plusQuery.toCharArray();
      char[] word = requestString.toCharArray();
      return highlightWildcardMatches(
          spannable, query, word, 0, 0, query.length, word.length, null, null, 0, true);
    }

    public final boolean highlightSimpleName(Spannable spannable, String requestString) {
      char[] query = plusQuery.toCharArray();
      char[] word = requestString.toCharArray();
      return highlightSimple(spannable, query, word, 0, 0, query.length, word.length);
    }

    public final void bindIconText(ContactInfoHolder holder, Drawable icon, String text) {
      holder.photoView.setImageDrawable(icon);
      String requestIcon = "";

      if (displaySettings.horizontalLayout && displaySettings.horizontalLayout2Lines) {
        if (displaySettings.iconsForFields) requestIcon = "\u2713 ";

        holder.labelTextView.setText(requestIcon + text);
      } else if (MainActivity.showCallTypeDescriptionMainlists) {
        if (displaySettings.iconsForFields) requestIcon = "\u2713 ";

        holder.labelTextView.setText(requestIcon + text);
      }
    }

    public final void bindTypeIcon(ContactInfoHolder holder, int type) {
      switch (type) {
        case 1:
          bindIconText(holder, incomingIcon, incomingLabel);
          break;
        case 2:
          bindIconText(holder, outgoingIcon, outgoingLabel);
          break;
        case 3:
          bindIconText(holder, missedIcon, missedLabel);
          break;
        case 4:
          bindIconText(holder, voicemailIcon, voicemailLabel);
          break;
        case 5:
          bindIconText(holder, rejectedIcon, rejectedLabel);
          break;
        case 6:
          bindIconText(holder, blockedIcon, blockedLabel);
          break;
        case 7:
          bindIconText(holder, answeredExternallyIcon, answeredExternallyLabel);
          break;
        case 100:
          bindIconText(holder, customIcon100, customLabel100);
          break;
        case 101:
          bindIconText(holder, customIcon101, customLabel101);
          break;
        case 102:
          bindIconText(holder, customIcon102, customLabel102);
          break;
        case 103:
          bindIconText(holder, customIcon103, customLabel103);
          break;
        default:
          break;
      }
    }

    public final void bindCallDetails(
        ContactInfoHolder holder, ContactStat stat, Drawable icon, String text) {
      holder.callIcon.setVisibility(View.VISIBLE);
      holder.callIcon.setImageDrawable(icon);
      if (displaySettings.statisticLayout2Lines) {
        holder.labelView.setVisibility(View.GONE);
        holder.typeView.setVisibility(View.VISIBLE);
        String requesttypeText = "";
        String requesttypeText2 = "";
        if (displaySettings.statisticLayoutInverted) {
          // phone number first, then the call type
          if (displaySettings.statisticIconsForFields) {
            requesttypeText = "\u2706 ";
            requesttypeText2 = "\u2713 ";
          }

          holder.typeView.setText(requesttypeText + stat.getPhoneText(dbService != null ? dbService.callDatabase:null) + " " + requesttypeText2 + text);
        } else {
          // call type first, then the phone number
          if (displaySettings.statisticIconsForFields) {
            requesttypeText2 = "\u2713 ";
            requesttypeText = "\u2706 ";
          }

          holder.typeView.setText(
              new StringBuilder()
                  .append(requesttypeText2)
                  .append(text)
                  .append(" ")
                  .append(requesttypeText)
                  .append(stat.getPhoneText(dbService != null ? dbService.callDatabase:null))
                  .toString());
        }
      } else if (MainActivity.showCallTypeDescriptionStatistics) {
        holder.labelView.setVisibility(View.VISIBLE);
        holder.labelView.setText(text);
      } else {
        holder.labelView.setVisibility(View.GONE);
      }
    }

    public final void bindTypeLabel(ContactInfoHolder holder, int type, ContactStat stat) {
      switch (type) {
        case 1:
          bindCallDetails(holder, stat, incomingIcon, incomingLabel);
          break;
        case 2:
          bindCallDetails(holder, stat, outgoingIcon, outgoingLabel);
          break;
        case 3:
          bindCallDetails(holder, stat, missedIcon, missedLabel);
          break;
        case 4:
          bindCallDetails(holder, stat, voicemailIcon, voicemailLabel);
          break;
        case 5:
          bindCallDetails(holder, stat, rejectedIcon, rejectedLabel);
          break;
        case 6:
          bindCallDetails(holder, stat, blockedIcon, blockedLabel);
          break;
        case 7:
          bindCallDetails(holder, stat, answeredExternallyIcon, answeredExternallyLabel);
          break;
        case 100:
          bindCallDetails(holder, stat, customIcon100, customLabel100);
          break;
        case 101:
          bindCallDetails(holder, stat, customIcon101, customLabel101);
          break;
        case 102:
          bindCallDetails(holder, stat, customIcon102, customLabel102);
          break;
        case 103:
          bindCallDetails(holder, stat, customIcon103, customLabel103);
          break;
        default:
          bindCallDetails(holder, stat, defaultIcon, defaultLabel);
      }
    }

    public boolean bindColumn(int columnIndex, View view, Cursor cursor) {
      boolean highlighted = false;
      switch (columnIndex) {
        case R.id.tvDisplayName:
          if (!cursor.isNull(2) && !displaySettings.showDisplayName) {
            view.setVisibility(View.VISIBLE);
            SpannableString dname = new SpannableString(cursor.getString(2));
            if (emptyQuery.length() > 0 && displaySettings.searchDisplayName) {
              if (fullTextSearchShown) {
                String lastName = normalizeCase(cursor.getString(2));
                highlightMatches(dname, lastName);
              } else {
                String request = cursor.getString(3);
                if (!MainActivity.autoSpacingEnabled && !digitsOnly) {
                  highlightRotations(dname, request, MainActivity.highlightPrefix);
                } else if (request != null && request.length() > 1) {
                  request = request.substring(1);
                  highlightMatches(dname, request);
                }
              }
            }
            ((TextView) view).setText(dname);
          } else if (cursorType == 1
                  && !displaySettings.showDisplayName) {
            view.setVisibility(View.VISIBLE);
            String request = cursor.getString(6);

            SpannableString dname = new SpannableString(request);

            if (emptyQuery.length() > 0 && displaySettings.searchPhones) {
              if (digitsOnly)
                highlightWildcard(dname, request);
              else
                highlightSimpleName(dname, request);
            }
            ((TextView) view).setText(dname);
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
        case R.id.tvNickname:
          if (!cursor.isNull(4) && !displaySettings.showNickName) {
            view.setVisibility(View.VISIBLE);
            SpannableString nickname = new SpannableString(cursor.getString(4));
            if (emptyQuery.length() > 0 && displaySettings.searchNickName) {
              if (fullTextSearchShown) {
                String lastName = normalizeCase(cursor.getString(4));
                highlightMatches(nickname, lastName);
              } else {
                String request = cursor.getString(5);
                if (!MainActivity.autoSpacingEnabled && !digitsOnly) {
                  highlightRotations(nickname, request, MainActivity.highlightPrefix);
                } else if (request != null && request.length() > 1) {
                  request = request.substring(1);
                  highlightMatches(nickname, request);
                }
              }
            }
            ((TextView) view).setText(nickname);
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
        case R.id.tvContactedSummury:
          if (!cursor.isNull(14) && !displaySettings.showLastContacted) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(cursor.getString(14));
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
        case R.id.tvNote:
          if (!cursor.isNull(10) && !displaySettings.showNote) {
            view.setVisibility(View.VISIBLE);
            if (emptyQuery.length() > 0 && displaySettings.searchNote) {
              SpannableString ssName = new SpannableString(cursor.getString(10));
              if (fullTextSearchShown) {
                String lastName = normalizeCase(cursor.getString(10));
                highlightMatches(ssName, lastName);
              } else {
                String request = cursor.getString(11);
                if (!MainActivity.autoSpacingEnabled && !digitsOnly) {
                  highlightRotations(ssName, request, MainActivity.highlightPrefix);
                } else if (request != null && request.length() > 1) {
                  request = request.substring(1);
                  highlightMatches(ssName, request);
                }
              }
              ((ExpandableTextView) view).setText(ssName);
            } else {
              ((ExpandableTextView) view).setText(cursor.getString(10));
            }
            ((ExpandableTextView) view)
                .setExpanded(
                    myApplication.defaultTheme.getBooleanOption(
                        myApplication.defaultTheme.excludedKeys));
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
        case R.id.tvAllphonenumbers:
          if (displaySettings.showPhones) {
            view.setVisibility(View.GONE);
          } else if (cursorType == 1
                  && !cursor.isNull(18)) {
            view.setVisibility(View.VISIBLE);
            String request = cursor.getString(18);

            SpannableString ssName = new SpannableString(request);

            if (emptyQuery.length() > 0 && displaySettings.searchPhones) {
              if (digitsOnly)
                highlightWildcard(ssName, request);
              else
                highlightSimpleName(ssName, request);
            }
            ((TextView) view).setText(ssName);
          } else if (!cursor.isNull(6)
                  && (cursorType != 1
                  || !cursor.isNull(18)
                  || !MainActivity.hideDuplicateNumberInCalls)) {
            view.setVisibility(View.VISIBLE);

            String request = cursor.getString(6);
            SpannableString ssName = new SpannableString(request);

            if (emptyQuery.length() > 0 && displaySettings.searchPhones) {
              if (digitsOnly)
                highlighted = highlightWildcard(ssName, request);
              else
                highlighted = highlightSimpleName(ssName, request);
            }
            ((TextView) view).setText(ssName);
          } else if (cursorType == 1
                  && MainActivity.allowEmail
                  && MainActivity.compactRows
                  && cursor.isNull(18)
                  && !cursor.isNull(6)
                  && dbConnected
                  && dbService != null
                  && dbService.callDatabase != null) {
            String request = cursor.getString(6);
            if (!TextUtils.isEmpty(request)) {
              request = dbService.callDatabase.lookupNumberInfo(context, request);
              if (!TextUtils.isEmpty(request)) {
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(request);
              } else {
                view.setVisibility(View.GONE);
              }
            } else {
              view.setVisibility(View.GONE);
            }
          } else {
            view.setVisibility(View.GONE);
          }
          return highlighted;
        case R.id.tvOrgtitle:
          if (!cursor.isNull(8) && !displaySettings.showOrgTitle) {
            view.setVisibility(View.VISIBLE);
            SpannableString orgnaization = new SpannableString(cursor.getString(8));
            if (emptyQuery.length() > 0 && displaySettings.searchOrgTitle) {
              if (fullTextSearchShown) {
                String lastName = normalizeCase(cursor.getString(8));
                highlightMatches(orgnaization, lastName);
              } else {
                String request = cursor.getString(9);
                if (!MainActivity.autoSpacingEnabled && !digitsOnly) {
                  highlightRotations(orgnaization, request, MainActivity.highlightPrefix);
                } else if (request != null && request.length() > 1) {
                  request = request.substring(1);
                  highlightMatches(orgnaization, request);
                }
              }
            }
            ((TextView) view).setText(orgnaization);
          } else {
            view.setVisibility(View.GONE);
          }
          return true;
      }
      return false;
    }

    public final void bindNickname(ContactInfoHolder holder, String nickName) {
      if (displaySettings.showNickName || TextUtils.isEmpty(nickName)) {
        holder.nicknameView.setVisibility(View.GONE);
        return;
      }
      holder.nicknameView.setVisibility(View.VISIBLE);
      holder.nicknameView.setText(nickName);
    }

    public final void bindNote(ContactInfoHolder holder, String note) {
      if (displaySettings.showNote || TextUtils.isEmpty(note)) {
        holder.noteView.setVisibility(View.GONE);
        return;
      }
      holder.noteView.setVisibility(View.VISIBLE);
      holder.noteView.setText(note);
    }
  }

  public static final class ContactInfoHolder {
    public ImageView statusIcon;
    public TextView detailView;
    public TextView email2View;
    public TextView timeView;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public TextView dateView;
    public TextView typeView;
    public TextView labelView;
    public TextView countView;
    public ImageView callIcon;
    public ImageView smsIcon;
    public TextView sipView;
    public TextView isdnView;
    public View divider;
    public ImageButton menuButton;
    public LinearLayout actionLayout;
    public View topDivider;
    public View bottomDivider;
    public long contactId;
    public long rawId;
    public long dataId;
    public long timestamp;
    public String lookupKey;
    public String photoUri;
    public boolean starred;
    public boolean selected;
    public NumberInfoCacheEntry cacheEntry;
    public TextView titleView;
    public TextView subtitleView;
    public RoundedQuickContactBadge badgeView;
    public TextView organizationView;
    public TextView nicknameView;
    public TextView departmentView;
    public TextView jobView;
    public TextView phoneticView;
    public ExpandableTextView noteView;
    public LinearLayout extraLayout;
    public ImageView phoneIcon;
    public TextView numberView;
    public ImageView emailIcon;
    public TextView emailView;
    public ImageView imIcon;
    public TextView imView;
    public ImageView addressIcon;
    public TextView addressView;
    public LinearLayout eventLayout;
    public LinearLayout noteLayout;
    public TextView extraView;
    public TextView labelTextView;
    public TextView eventView;
    public ImageView photoView;
  }

  public static final class Placeholder {}

  public class SearchTask extends AsyncTask<Void, Void, Cursor> {
    @Override
    public Cursor doInBackground(Void... params) {
      digitsOnly =
          (emptyQuery.contains("*") || emptyQuery.contains("#"))
              && (fullTextSearchShown || MainActivity.backgroundConfig);
      if (!digitsOnly) {
        emptyQuery = emptyQuery.trim();
      }

      String highlightQuery;

      if (fullTextSearchShown) {
        nameSuffix = normalizeCase(emptyQuery);
        plusQuery = PhoneNumberUtils2.removeChar(emptyQuery, '+');
        highlightQuery = nameSuffix;
      } else {
        nameSuffix = PhoneNumberUtils2.replaceChar(emptyQuery, '+', '0');
        plusQuery =
            PhoneNumberUtils2.removeChar(
                PhoneNumberUtils2.stripSeparators(emptyQuery.replace('\u2423', ' ')), '+');
        if (digitsOnly || (MainActivity.autoSpacingEnabled && MainActivity.compactLayout)) {
          highlightQuery =
              nameSuffix
                  .replace('\u2423', ' ')
                  .replace('0', ' ');
        } else {
          highlightQuery = nameSuffix.replace('\u2423', ' ');
        }
      }

      buildPatterns(highlightQuery);
      Cursor result = dbService.callDatabase.queryContacts(
              nameSuffix,
              currentTab,
              filterMode,
              groupMode,
              fullTextSearchShown,
              displaySettings,
              digitsOnly,
              null,
              MainActivity.excludedKeys);
      return result;
    }

    @Override
    public void onPostExecute(Cursor res) {
      if (res != null) {
        if (!displaySettings.directOrder) refreshListState();
        adapter.swapCursor(res);
        int pos = (displaySettings != null && !displaySettings.directOrder)
                ? contactGrid.getCount() - 1
                : 0;
        contactGrid.setSelection(pos);
      }
    }
  }
}
