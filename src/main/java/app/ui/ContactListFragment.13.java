package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import app.settings.AppSettings2;
import settings.ContactSectionIndexer;
import app.settings.LayoutSettings;
import app.model.ContactStat;
import app.callerinfo.CallerInfo;
import app.cis.CisDescription;
import app.callerid.update.OciCache;
import app.format.pretty.PrettyTimeFormatter;
import app.callfilter.web.PhoneNumberUtils2;
import java.util.Date;
import java.util.HashSet;

import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
    public boolean dbConnected = false;
    public DBService dbService;
    public int currentTab = 2;
    public LayoutSettings displaySettings;
    public ImageButton btnLeftKey;
    public ImageButton btnCallKey;
    public TextView countLabel;
    public TextView subtitleLabel;
    public ImageButton addContactButton;
    public int filterMode = 0;
    public String filterText = "";
    public int bottomMenuBgState = 0;
    public static String accountName;
    public static String accountType;
    public static String displayName;
    public static boolean fullTextSearchShown;
    public static int columnWidth;
    public static int buttonWidth;
    public int changedCount = 0;
    public static int pendingCount;
    public int errorCount = 0;
    public static boolean animateChanges = true;
    public int dividerHeight = 0;
    public static HashSet<Integer> clickableViewIds;

    public static final class Placeholder {
    }

    public String contactFilter = "";
    public static String emptyQuery = "";
    public String searchQuery;
    public MainActivity activity = null;
    public static String nameSuffix = "";

    public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
        public ContactSectionIndexer sectionIndexer;

        public int cursorType = -1;
        public int groupIndex = -1;
        public int currentPosition = -1;
        public boolean isSectionHeaderVisible = false;
        public Drawable iconCall;
        public Drawable homeIcon;
        public Drawable badgeDrawable;
        public Drawable iconBlocked;
        public Drawable bindTypeLabel;
        public Drawable bindColumn;
        public Drawable bindNickname;
        public Drawable headerBackground;
        public Drawable blockedIcon;
        public Drawable busyIcon;
        public Drawable cancelledIcon;
        public Drawable addressIcon;
        public Drawable eventIcon;
        public String emailLabel;
        public String homeLabel;
        public String faxLabel;
        public String birthdayText;
        public String dualSimText;
        public String addressLabel;
        public String emailText;
        public String bindNote;
        public String answeredExternallyLabel;
        public String blockedLabel;
        public String badgeText;

        public boolean binding = true;
        public long lastRowId = -1;
        public long contactId = -1;
        public HashSet<Long> selectedIds = new HashSet<>();

        @SuppressWarnings("deprecation")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CallerInfo cachedFenviVex;
            NumberInfoCacheEntry cacheEntry;
            long rawId;
            long viewContactId;
            boolean shouldExtractDescription = true;
            binding = false;
            if (this.cursorType < 0) {
                return;
            }
            if ((this.cursorType == 1) && (cursor.getColumnCount() != 20)) {
                return;
            }

            ContactInfoHolder holder = (ContactInfoHolder) view.getTag();
            rawId = holder.contactId;
            viewContactId = holder.rawId;
            long dataId = holder.dataId;
            holder.contactId = lastRowId;
            holder.rawId = cursor.getLong(0);
            holder.dataId = cursor.isNull(1) ? -1 : cursor.getLong(1);
            long dataIdVal = holder.dataId;
            // an unchanged row is rebound only when it is the highlighted one
            if ((holder.rawId == viewContactId) && (dataIdVal == dataId) && (rawId == holder.contactId)) {
                if (contactId != holder.rawId) {
                    return;
                }
            }
            binding = true;
            holder.nameView.setVisibility(View.GONE);
            holder.organizationView.setVisibility(View.GONE);
            holder.starred = true;
            holder.timestamp = -1;
            if (((AppSettings2.accountColor1Enabled) || (AppSettings2.accountColor2Enabled) || (AppSettings2.accountColor3Enabled) ||
                    AppSettings2.accountColor7Enabled || AppSettings2.accountColor6Enabled || AppSettings2.accountColor5Enabled || AppSettings2.accountColor4Enabled ||
                    AppSettings2.accountColor100Enabled || AppSettings2.accountColor101Enabled || AppSettings2.accountColor102Enabled || AppSettings2.accountColor103Enabled)
                    && (cursorType == 1)) {
                int accountType = cursor.getInt(12);
                switch (accountType) {
                    case 1:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor1Enabled
                                ? myApplication.defaultTheme.accountColor1 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 2:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor2Enabled
                                ? myApplication.defaultTheme.accountColor2 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 3:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor3Enabled
                                ? myApplication.defaultTheme.accountColor3 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 4:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor4Enabled
                                ? myApplication.defaultTheme.accountColor4 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 5:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor5Enabled
                                ? myApplication.defaultTheme.accountColor5 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 6:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor6Enabled
                                ? myApplication.defaultTheme.accountColor6 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 7:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor7Enabled
                                ? myApplication.defaultTheme.accountColor7 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 100:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor100Enabled
                                ? myApplication.defaultTheme.accountColor100 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 101:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor101Enabled
                                ? myApplication.defaultTheme.accountColor101 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 102:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor102Enabled
                                ? myApplication.defaultTheme.accountColor102 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                    case 103:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, AppSettings2.accountColor103Enabled
                                ? myApplication.defaultTheme.accountColor103 : myApplication.defaultTheme.defaultNameColor,
                                myApplication.defaultTheme.nameTextStyle, true, true);
                        break;
                }
            }
            cursor.getString(6);
            bindField(R.id.tvDisplayName, holder.firstLineView, cursor);
            bindField(R.id.tvNickname, holder.nicknameView, cursor);
            bindField(R.id.tvNote, holder.noteView, cursor);
            bindField(R.id.tvOrgtitle, holder.jobView, cursor);
            bindField(R.id.tvAllphonenumbers, holder.departmentView, cursor);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.phoneticView.setVisibility(View.GONE);
            if (cursorType == 1) {
                holder.timestamp = cursor.getLong(13);
                if (!cursor.isNull(18)) {
                    String photoUri = cursor.getString(18);
                    holder.photoUri = photoUri;
                } else {
                    String photoUri = cursor.getString(6);
                    holder.photoUri = photoUri;
                }
                String truncatedPhoneNumber = PhoneNumberUtils2.truncateAtLetter(holder.photoUri);
                holder.lookupKey = truncatedPhoneNumber;
                if (!TextUtils.isEmpty(truncatedPhoneNumber)) {
                    char firstChar = holder.lookupKey.charAt(0);
                    // special numbers start with '-'
                    if (firstChar == '-') {
                        if (holder.lookupKey.equals("-1")) {
                            holder.firstLineView.setVisibility(View.VISIBLE);
                            holder.firstLineView.setText(MainActivity.hiddenNumberLabel);
                            holder.departmentView.setVisibility(View.GONE);
                            holder.starred = false;
                        } else if (holder.lookupKey.equals("-2")) {
                            holder.firstLineView.setVisibility(View.VISIBLE);
                            holder.firstLineView.setText(MainActivity.unknownNumberLabel);
                            holder.departmentView.setVisibility(View.GONE);
                            holder.starred = false;
                        }
                    }
                } else {
                    holder.firstLineView.setVisibility(View.VISIBLE);
                    holder.firstLineView.setText(MainActivity.hiddenNumberLabel);
                    holder.departmentView.setVisibility(View.GONE);
                    holder.starred = false;
                }

                holder.extraLayout.setVisibility(View.VISIBLE);
                holder.eventLayout.setVisibility((displaySettings.horizontalLayout && displaySettings.horizontalLayout2Lines)
                        ? View.VISIBLE : View.GONE);
                holder.detailView.setVisibility(View.GONE);
                if (!MainActivity.showCallTime && !(displaySettings.horizontalLayout && displaySettings
                        .horizontalLayout2Lines)) {
                    if (displaySettings.horizontalLayout) {
                        holder.statusView.setText("");
                    }
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    Time mainTime = new Time();
                    mainTime.set(currentTimeMillis);
                    mainTime.hour = 0;
                    mainTime.minute = 0;
                    mainTime.second = 0;
                    mainTime.normalize(true);
                    long todayMillis = mainTime.toMillis(true);
                    long startOfCurrentWeek = todayMillis - 3 * 24 * 3600 * 1000L;  // 3 days
                    long lastContactedTime = cursor.getLong(19);
                    long oneDayAgo = currentTimeMillis - (24 * 3600L * 1000L);
                    if (lastContactedTime <= oneDayAgo && MainActivity.showTimeOnlyForRecentCalls
                            && !(displaySettings.horizontalLayout && displaySettings.horizontalLayout2Lines)) {
                        if (displaySettings.horizontalLayout) {
                            holder.statusView.setText("");
                        } else {
                            holder.statusView.setVisibility(View.GONE);
                        }
                    } else {
                        int showContactedTime;
                        if (MainActivity.showTimeOnlyForRecentCalls) {
                            boolean isHorizontalLayout = displaySettings.horizontalLayout;
                            if (lastContactedTime > oneDayAgo) {
                                if (!isHorizontalLayout)
                                    holder.statusView.setVisibility(View.VISIBLE);
                                showContactedTime = 1;
                            } else {
                                if (!isHorizontalLayout)
                                    holder.statusView.setVisibility(View.GONE);
                                showContactedTime = (displaySettings.horizontalLayout
                                        && displaySettings.horizontalLayout2Lines) ? 1 : 0;
                            }
                        } else {
                            showContactedTime = 1;
                        }

                        if (showContactedTime != 0) {
                            String fmtDate;
                            if (lastContactedTime > oneDayAgo) {
                                PrettyTimeFormatter prettyFormatter = new PrettyTimeFormatter();
                                Date lastCallDate = new Date(lastContactedTime);
                                fmtDate = prettyFormatter.format(lastCallDate);
                            } else if (holder.timestamp > startOfCurrentWeek) {
                                CharSequence relativeFormatted = DateUtils.getRelativeTimeSpanString(
                                        holder.timestamp, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 262144);
                                fmtDate = relativeFormatted.toString();
                            } else {
                                Date referenceDate = new Date(todayMillis);
                                PrettyTimeFormatter prettyFormatter = new PrettyTimeFormatter();
                                prettyFormatter.reference = referenceDate;
                                Date lastCallDate = new Date(holder.timestamp);
                                fmtDate = prettyFormatter.format(lastCallDate);
                            }
                            holder.statusView.setText(fmtDate);
                        } else if (displaySettings.horizontalLayout) {
                            holder.statusView.setText("");
                        }
                    }
                }
                String sipAddress = (displaySettings.iconsForFields ? "⌚" : "") + cursor.getString(14);
                holder.sipView.setText(sipAddress);
                long aggregatedCount = cursor.getLong(16);
                StringBuilder stringBuilder = new StringBuilder();
                if (!MainActivity.arrangeCallInfoByLayout) {
                    if (aggregatedCount <= 1 || !MainActivity.showCallCount) {
                        if (displaySettings.iconsForFields) stringBuilder.append("⌛");
                        stringBuilder.append(cursor.getString(15));
                    } else if (!displaySettings.iconsForFields) {
                        stringBuilder.append("[").append(aggregatedCount).append("]");
                    } else {
                        stringBuilder.append("↺").append(aggregatedCount);
                    }
                } else {
                    if (displaySettings.horizontalLayout) {
                        if (displaySettings.horizontalLayoutInverted) {
                            if (displaySettings.iconsForFields) {
                                stringBuilder.append("⌛");
                            }
                        } else {
                            if ((aggregatedCount > 1) && MainActivity.showCallCount) {
                                if (displaySettings.iconsForFields) {
                                    stringBuilder.append("↺").append(aggregatedCount);
                                } else
                                    stringBuilder.append("[").append(aggregatedCount).append("]");

                                stringBuilder.append(" ");
                            }
                            if (displaySettings.iconsForFields) {
                                stringBuilder.append("⌛");
                            }
                        }
                        stringBuilder.append(cursor.getString(15));
                        if (displaySettings.horizontalLayoutInverted) {
                            if (aggregatedCount > 1) {
                                if (MainActivity.showCallCount) {
                                    stringBuilder.append(" ");
                                    if (!displaySettings.iconsForFields) {
                                        stringBuilder.append("[").append(aggregatedCount).append("]");
                                    } else {
                                        stringBuilder.append("↺").append(aggregatedCount);
                                    }
                                }
                            }
                        }
                    } else {
                        if (displaySettings.iconsForFields) stringBuilder.append("⌛");
                        stringBuilder.append(cursor.getString(15));
                        if ((aggregatedCount > 1) && MainActivity.showCallCount) {
                            stringBuilder.append(" ");
                            if (!displaySettings.iconsForFields) {
                                stringBuilder.append("[").append(aggregatedCount).append("]");
                            } else {
                                stringBuilder.append("↺").append(aggregatedCount);
                            }
                        }
                    }
                }
                holder.subtitleView.setText(stringBuilder.toString());

                int badgeType = cursor.getInt(17);
                if (badgeType != 0 && badgeType < 70) {
                    bindAccountIcon(holder, cursor.getInt(12));
                    int badgeIndex = badgeType - 1;
                    if (MainActivity.badgeIcons[badgeIndex] != null) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.photoView.setImageDrawable(MainActivity.badgeIcons[badgeIndex].getBadgeDrawable());
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.photoView.setVisibility(View.GONE);
                        holder.titleView.setText(MainActivity.badgeLabels[badgeIndex]);

                        holder.titleView.setBackgroundDrawable(AppSettings2.badgeBackgrounds[MainActivity.badgeColorIndexes[badgeIndex]].getConstantState().newDrawable());
                    }
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.photoView.setVisibility(View.GONE);

                    bindAccountIcon(holder, cursor.getInt(12));
                }
            } else {
                String truncatedPhoneNumber;
                String photoUri = cursor.getString(16);
                holder.photoUri = photoUri;
                truncatedPhoneNumber = PhoneNumberUtils2.truncateAtLetter(holder.photoUri);
                holder.lookupKey = truncatedPhoneNumber;
                if (TextUtils.isEmpty(truncatedPhoneNumber)) {
                    holder.starred = false;
                }

                holder.extraLayout.setVisibility(View.GONE);
                holder.eventLayout.setVisibility(View.GONE);

                if (!MainActivity.showContactStats) {
                    bindField(R.id.tvContactedSummury,
                            holder.phoneticView, cursor);
                }
            }

            if (MainActivity.showContactStats) {
                if (((displaySettings.receiver) && (cursorType != 1 || !displaySettings.receiver
                        || !MainActivity.showContactStatsInCallLog)) || !dbConnected
                        || dbService == null || dbService.callDatabase == null) {
                } else {
                    long timestampToUse;
                    if ((displaySettings.receiver) || (cursorType != 1)) {
                        timestampToUse = -1;
                    } else {
                        timestampToUse = cursor.getLong(19) + cursor.getInt(12);
                    }

                    if (holder.dataId != -1) {
                        ContactStat contactStat = dbService.callDatabase.statCache.get(holder.dataId);
                        if (contactStat == null) {
                            contactStat = dbService.callDatabase.loadStat(holder.dataId);
                        }
                        bindContactRow(holder, contactStat, displaySettings.receiver, timestampToUse);
                    } else if (cursorType == 1) {
                        String phoneNumber = cursor.getString(6);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            ContactStat contactStat = dbService.callDatabase.findStatByNumber(phoneNumber,
                                    PhoneNumberUtils2.lastDigits(phoneNumber, ContactsDatabase.numberMatchLength));
                            bindContactRow(holder, contactStat, displaySettings.receiver, timestampToUse);
                        }
                    }
                }
            }

            if (activity != null && (cursorType == 1) && (holder.dataId == -1L)) {
                boolean hasNumberDescriptions;
                if (dbConnected && (dbService != null) && (dbService.callDatabase != null)) {
                    hasNumberDescriptions = dbService.callDatabase.hasNumberDescriptions();
                } else {
                    hasNumberDescriptions = false;
                }

                if ((activity.hasOciService) || ((activity.cisAvailable) && (activity.cisReady)) || (hasNumberDescriptions)) {
                    String number = cursor.getString(6);
                    if (!TextUtils.isEmpty(number)) {
                        if ((activity.hasOciService) && (cachedFenviVex = activity.contactCache3.get(number)) != null) {
                            applyOciDescription(holder, cachedFenviVex);
                            shouldExtractDescription = cachedFenviVex.unknownCaller;
                        }

                        if ((activity.cisAvailable) && (activity.cisReady)) {
                            CisDescription description = activity.contactCache2.get(number);
                            if (description != null) {
                                if (!description.isEmpty) {
                                    if (holder.cacheEntry == null) {
                                        holder.cacheEntry = new NumberInfoCacheEntry();
                                    }
                                    cacheEntry = holder.cacheEntry;
                                    if (cacheEntry != null) {
                                        cacheEntry.cisDescription = description;
                                        boolean forceOciCacheUpdate = false;
                                        if (!description.isUserReviewData()) {
                                            cachedFenviVex = holder.cacheEntry.ociDescription;
                                            boolean shouldForceUpdate = false;
                                            if ((cachedFenviVex != null) && (!cachedFenviVex.unknownCaller)) {
                                                long cacheTimestamp = -1L;
                                                if (cachedFenviVex.hasTimestamp()) {
                                                    cacheTimestamp = holder.cacheEntry.ociDescription.communityTimestamp;
                                                } else if (OciCache.isLoaded()) {
                                                    cacheTimestamp = OciCache.lastUpdateTime;
                                                }
                                                if ((cacheTimestamp != -1)
                                                        && (description.requestTime < cacheTimestamp)) {
                                                    shouldForceUpdate = true;
                                                }
                                            }
                                            forceOciCacheUpdate = shouldForceUpdate;
                                        }
                                        holder.cacheEntry.modifyEntryByCISDescription(context, forceOciCacheUpdate);
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isNameByCISDescriptionModified) {
                                            String name = cacheEntry.namePrimary;
                                            CallerInfo nameOciDescription = cacheEntry.ociDescription;
                                            if (TextUtils.isEmpty(name)) {
                                                holder.addressView.setVisibility(View.GONE);
                                                holder.addressView.setText(null);
                                            } else if (nameOciDescription == null || nameOciDescription.unknownCaller) {
                                                holder.addressView.setVisibility(View.VISIBLE);
                                                holder.addressView.setText(name);
                                            }
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isNickNameByCISDescriptionModified) {
                                            bindNicknameText(holder, cacheEntry.nickName);
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isNotesByCISDescriptionModified) {
                                            bindNoteText(holder, cacheEntry.notes);
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isOrgTitleByCISDescriptionModified) {
                                            String orgTitle = cacheEntry.orgTitle;
                                            if (!displaySettings.showOrgTitle && !TextUtils.isEmpty(orgTitle)) {
                                                holder.jobView.setVisibility(View.VISIBLE);
                                                holder.jobView.setText(orgTitle);
                                            } else {
                                                holder.jobView.setVisibility(View.GONE);
                                            }
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isOCIDescriptionByCISDescriptionModified) {
                                            CallerInfo localCallerInfo = cacheEntry.ociDescription;
                                            if (localCallerInfo.valid) {
                                                activity.fillContactLookup(localCallerInfo);
                                                cacheEntry.ociDescription = localCallerInfo;
                                            } else {
                                                cachedFenviVex = activity.contactCache3.get(localCallerInfo.number);
                                                if (cachedFenviVex == null) {
                                                    cachedFenviVex = activity.findContactInfo(holder.cacheEntry.ociDescription.number);
                                                    activity.contactCache3.put(holder.cacheEntry.ociDescription.number, cachedFenviVex);
                                                }
                                                if (cachedFenviVex != null) {
                                                    holder.cacheEntry.ociDescription = cachedFenviVex;
                                                }
                                            }
                                            bindCallItem(holder, holder.cacheEntry.ociDescription);
                                        }
                                    }
                                }

                                shouldExtractDescription = description.isEmpty;
                            }

                        }
                        if ((!activity.hasOciService) && ((!activity.cisAvailable) || (!activity.cisReady))) {
                            String baseSubtitle;
                            if (hasNumberDescriptions) {
                                baseSubtitle = dbService.callDatabase.getNumberDescription(number);
                            } else {
                                baseSubtitle = null;
                            }

                            CallerInfo stat;
                            if (baseSubtitle != null) {
                                stat = new CallerInfo(number, true, blockedLabel, baseSubtitle);
                                activity.contactCache3.put(number, stat);
                                applyOciDescription(holder, stat);
                                shouldExtractDescription = false;
                            } else {
                                stat = new CallerInfo(number, false, null, null);
                                activity.contactCache3.put(number, stat);
                            }
                        }
                    }
                }
            }

            if (shouldExtractDescription) {
                holder.noteLayout.setVisibility(View.GONE);
            }
            if (displaySettings.showPhoto) {
                long photoId = !cursor.isNull(7) ? cursor.getLong(7) : -1L;

                if (photoId > 0) {
                    dbService.contactPhotoLoader.loadPhoto(holder.dataId, holder.badgeView);
                } else if (holder.dataId != -1) {  // real contact
                    holder.badgeView.setImageDrawable(myApplication.defaultTheme.contactAvatar.getMainIcon());
                } else if (isSectionHeaderVisible) {
                    holder.badgeView.setImageDrawable(myApplication.defaultTheme.alternateAvatar.getMainIcon());
                } else {
                    holder.badgeView.setImageDrawable(myApplication.defaultTheme.unknownAvatar.getMainIcon());
                }
            }

            updateKeypadViews(-1, -1, view);

            if (selectedIds.contains(holder.rawId)) {
                LayoutSettings settings = displaySettings;
                if (settings != null) {
                    int columnsNumber = settings.columnsNumber;
                }
            }

            holder.actionLayout.setVisibility(View.GONE);
        }

    }
}
