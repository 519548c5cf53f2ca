package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import app.settings.AlphabetIndexer;
import app.settings.LayoutSettings;

import java.util.ArrayList;
import java.util.HashSet;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;
import app.model.SavedListItem;

public class ContactListFragment extends BaseDialog {
  public static String filterText2;
  public static int columnWidth;
  public static String accountName, accountType;
  public boolean dbConnected = false;
  public static int defaultCode = 42;
  public String contactFilter = "";
  public ContactCursorAdapter adapter;
  public MainActivity activity = null;
  public LayoutSettings displaySettings;
  public int currentTab = 2;
  public int filterMode = 0;
  public DBService dbService;
  public String contactName = "";
  public String dialedText = "";
  public int groupMode = 0;
  public String pendingQuery;
  public String filterText = "";
  public int highlightMode = 0;
  public int bottomMenuBgState = 0;
  public int changedCount = 0;
  public TextView counterText;
  public int dividerHeight = 0;

  public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
    public boolean isSectionHeaderVisible = false;
    public boolean binding = true;
    public AlphabetIndexer sectionIndexer;
    public long contactId = -1;
    public long lastRowId = -1;
    public int cursorType = -1;
    public int groupIndex = -1;
    public int currentPosition = -1;
    public HashSet<Long> selectedIds = new HashSet<Long>();
    public Drawable addressIcon;
    public String addressLabel;
    public Drawable emailIcon;
    public String emailLabel;
    public Drawable eventIcon;
    public String blockedLabel;
    public Drawable cancelledIcon;
    public Drawable iconCall;
    public Drawable rejectedIcon;
    public Drawable notAnsweredIcon;
    public Drawable answerExternallyIcon;
    public String answeredExternallyLabel;
    public Drawable blockedIcon;
    public Drawable homeIcon;
    public Drawable badgeDrawable;
    public Drawable headerBackground;
    public String dualSimText;
    public Drawable busyIcon;
    public String birthdayText;
    public String homeLabel;
    public String emailText;
    public Drawable defaultIcon;
    public String bindNote;
    public String faxLabel;
    public String badgeText;

    @Override
    public View newView(android.content.Context context, Cursor cursor, ViewGroup parent) {
      View view = super.newView(context, cursor, parent);
      ContactInfoHolder holder = new ContactInfoHolder();
      holder.selected = true;
      holder.itemId = -1;
      if (displaySettings.columnsNumber == 1 && MainActivity.customItemOrder) {
        // Reorder the row's children according to the saved item order
        LinearLayout container = ((LinearLayout) view.findViewById(R.id.list_item_container));
        ArrayList<SavedListItem> listItems = MainActivity.listItemOrder;
        int childCount = container.getChildCount();
        View[] oldLayoutViews = new View[childCount];
        for (int i = 0; i < childCount; i++) {
          View childView = container.getChildAt(i);
          int childId = childView.getId();
          for (SavedListItem savedListItem : listItems) {
            if (savedListItem.id == childId) {
              oldLayoutViews[savedListItem.position] = childView;
              break;
            }
          }
        }
        container.removeAllViews();
        for (int i = 0; i < childCount; i++) {
          container.addView(oldLayoutViews[i]);
        }
      }
      if (displaySettings.columnsNumber > 1) {
        boolean onlyName = false;
        if (displaySettings.showPhoto && displaySettings.showDisplayName && displaySettings
            .showNickName && displaySettings.showOrgTitle && displaySettings.showPhones
            && displaySettings.showLastContacted && displaySettings.showNote && !displaySettings
            .showCurrentGroup && !displaySettings.showDivider && !displaySettings
                .showSections && !displaySettings.showSectionsEnd && !displaySettings.showRightButton) {
          onlyName = true;
        }
        view.findViewById(R.id.list_item_container).setVisibility(onlyName ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_roundedQuickContactBadgePhoto)
            .setPadding(0, onlyName ? 0 : (int) (5 * density + 0.5), 0, 0);
      }
      view.setBackgroundDrawable(myApplication.defaultTheme.backgroundDrawable());
      ((LinearLayout) view.findViewById(R.id.mainListViewRowHighligh))
          .setBackgroundDrawable(myApplication.defaultTheme.highlightDrawable());
      if (displaySettings.sectionsOnTop) {
        holder.nameView = (TextView) view.findViewById(R.id.tvSectionName);
        holder.organizationView = (TextView) view.findViewById(R.id.tvSectionNameBottom);
        holder.nameView.setBackgroundDrawable(myApplication.defaultTheme.sectionDrawable());
        holder.organizationView.setBackgroundDrawable(myApplication.defaultTheme.sectionDrawableBottom());
      }
      else {
        holder.nameView = (TextView) view.findViewById(R.id.tvSectionNameBottom);
        holder.organizationView = (TextView) view.findViewById(R.id.tvSectionName);
        holder.nameView.setBackgroundDrawable(myApplication.defaultTheme.sectionDrawableBottom());
        holder.organizationView.setBackgroundDrawable(myApplication.defaultTheme.sectionDrawable());
      }
      myApplication.defaultTheme.applySectionTextStyle(holder.nameView, myApplication.defaultTheme.sectionTypeface,
          myApplication.defaultTheme.sectionTextColor, myApplication.defaultTheme.sectionTextSize, false, true);
      myApplication.defaultTheme.applySectionTextStyle(holder.organizationView,
          myApplication.defaultTheme.bottomSectionTypeface, myApplication.defaultTheme.sectionTextColor,
          myApplication.defaultTheme.sectionTextSize, false, true);
      holder.badgeView =
          (RoundedQuickContactBadge) view.findViewById(R.id.roundedQuickContactBadgePhoto);
      holder.firstLineView = (TextView) view.findViewById(R.id.tvDisplayName);
      holder.nicknameView = (TextView) view.findViewById(R.id.tvNickname);
      holder.noteView = (ExpandableTextView) view.findViewById(R.id.tvNote);
      holder.jobView = (TextView) view.findViewById(R.id.tvOrgtitle);
      holder.departmentView = (TextView) view.findViewById(R.id.tvAllphonenumbers);
      holder.phoneticView = (TextView) view.findViewById(R.id.tvContactedSummury);
      holder.noteLayout = (LinearLayout) view.findViewById(R.id.llServiceInfo);
      holder.noteIcon = (ImageView) view.findViewById(R.id.ivServiceIcon);
      holder.addressView = (TextView) view.findViewById(R.id.tvServiceTitle);
      holder.addressIcon = (ImageView) view.findViewById(R.id.ivServiceIconPositive);
      holder.emailView = (TextView) view.findViewById(R.id.tvServicePositiveCount);
      holder.emailIcon = (ImageView) view.findViewById(R.id.ivServiceIconNeutral);
      holder.imView = (TextView) view.findViewById(R.id.tvServiceNeutralCount);
      holder.imIcon = (ImageView) view.findViewById(R.id.ivServiceIconNegative);
      holder.eventView = (TextView) view.findViewById(R.id.tvServiceNegativeCount);
      holder.eventLayout = (LinearLayout) view.findViewById(R.id.llCallogInfoHorAdditional);
      if (displaySettings.horizontalLayout) {
        if (displaySettings.horizontalLayoutInverted) {
          view.findViewById(R.id.llCallogInfoHor).setVisibility(View.GONE);
          view.findViewById(R.id.llCallogInfo).setVisibility(View.GONE);
          holder.extraLayout = (LinearLayout) view.findViewById(R.id.llCallogInfoHor2);
          holder.titleView = (TextView) view.findViewById(R.id.tvCallogTimeHor2);
          holder.labelTextView = (TextView) view.findViewById(R.id.tvCalllogTypeHor2);
          holder.statusView = (TextView) view.findViewById(R.id.tvCalllogRelativeTimeHor2);
          holder.detailView = (TextView) view.findViewById(R.id.tvCalllogDurationHor2);
          holder.subtitleView = (TextView) view.findViewById(R.id.tvCalllogSummaryHor2);
          holder.avatarView = (ImageView) view.findViewById(R.id.ivCallogTypeHor2);
          holder.photoView = (ImageView) view.findViewById(R.id.ivCallogOperatorIconHor2);
          holder.dualSimText = (TextView) view.findViewById(R.id.tvCalllogDualsimTextHor2);
        }
        else {
          view.findViewById(R.id.llCallogInfoHor2).setVisibility(View.GONE);
          view.findViewById(R.id.llCallogInfo).setVisibility(View.GONE);
          holder.extraLayout = (LinearLayout) view.findViewById(R.id.llCallogInfoHor);
          holder.titleView = (TextView) view.findViewById(R.id.tvCallogTimeHor);
          holder.labelTextView = (TextView) view.findViewById(R.id.tvCalllogTypeHor);
          holder.statusView = (TextView) view.findViewById(R.id.tvCalllogRelativeTimeHor);
          holder.detailView = (TextView) view.findViewById(R.id.tvCalllogDurationHor);
          holder.subtitleView = (TextView) view.findViewById(R.id.tvCalllogSummaryHor);
          holder.avatarView = (ImageView) view.findViewById(R.id.ivCallogTypeHor);
          holder.photoView = (ImageView) view.findViewById(R.id.ivCallogOperatorIconHor);
          holder.dualSimText = (TextView) view.findViewById(R.id.tvCalllogDualsimTextHor);
        }
        if (displaySettings.horizontalLayout2Lines) {
          holder.eventLayout.setVisibility(View.VISIBLE);
          holder.labelTextView.setVisibility(View.GONE);
          holder.statusView.setVisibility(View.GONE);
          if (displaySettings.horizontalLayoutInverted) {
            holder.labelTextView =
                (TextView) view.findViewById(R.id.tvCalllogRelativeTimeHorAdditional);
            holder.statusView = (TextView) view.findViewById(R.id.tvCalllogTypeHorAdditional);
          }
          else {
            holder.labelTextView = (TextView) view.findViewById(R.id.tvCalllogTypeHorAdditional);
            holder.statusView =
                (TextView) view.findViewById(R.id.tvCalllogRelativeTimeHorAdditional);
          }
        }
        else {
          holder.eventLayout.setVisibility(View.GONE);
        }
        if (!MainActivity.showCallTypeText && (!displaySettings.horizontalLayout || !displaySettings
            .horizontalLayout2Lines)) {
          holder.labelTextView.setVisibility(View.GONE);
        }
        else {
          holder.labelTextView.setVisibility(View.VISIBLE);
        }
      }
      else {
        view.findViewById(R.id.llCallogInfoHor).setVisibility(View.GONE);
        view.findViewById(R.id.llCallogInfoHor2).setVisibility(View.GONE);
        holder.eventLayout.setVisibility(View.GONE);
        holder.extraLayout = (LinearLayout) view.findViewById(R.id.llCallogInfo);
        if (MainActivity.callLogInfoWidth != 42 || MainActivity.callLogInfoRightMargin != 5) {
          LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams((int) (MainActivity.callLogInfoWidth * density),
                  LinearLayout.LayoutParams.MATCH_PARENT);
          lp.rightMargin = (int) (MainActivity.callLogInfoRightMargin * density + 0.5);
          lp.topMargin = (int) (5 * density + 0.5);
          lp.bottomMargin = (int) (5 * density + 0.5);
          lp.leftMargin = (int) (5 * density + 0.5);
          holder.extraLayout.setLayoutParams(lp);
        }
        holder.titleView = (TextView) view.findViewById(R.id.tvCallogTime);
        holder.labelTextView = (TextView) view.findViewById(R.id.tvCalllogType);
        if (MainActivity.showCallTypeText) {
          holder.labelTextView.setVisibility(View.VISIBLE);
        }
        else {
          holder.labelTextView.setVisibility(View.GONE);
        }
        holder.statusView = (TextView) view.findViewById(R.id.tvCalllogRelativeTime);
        if (MainActivity.showRelativeTime) {
          holder.statusView.setVisibility(View.VISIBLE);
        }
        else {
          holder.statusView.setVisibility(View.GONE);
        }
        holder.detailView = (TextView) view.findViewById(R.id.tvCalllogDuration);
        holder.subtitleView = (TextView) view.findViewById(R.id.tvCalllogSummary);
        holder.avatarView = (ImageView) view.findViewById(R.id.ivCallogType);
        holder.photoView = (ImageView) view.findViewById(R.id.ivCallogOperatorIcon);
        if (MainActivity.callTypeIconHeight != 36) {
          holder.avatarView.setLayoutParams(
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                  (int) (MainActivity.callTypeIconHeight * density)));
        }
        holder.dualSimText = (TextView) view.findViewById(R.id.tvCalllogDualsimText);
        float scaleX = displaySettings.iconsForFields ? 0.8f : 1.0f;
        holder.titleView.setTextScaleX(scaleX);
        holder.labelTextView.setTextScaleX(scaleX);
        holder.detailView.setTextScaleX(scaleX);
        holder.subtitleView.setTextScaleX(scaleX);
      }
      if (displaySettings.statisticLayoutInverted) {
        view.findViewById(R.id.llStatisticInfoHor).setVisibility(View.GONE);
        holder.eventLayout2 = (LinearLayout) view.findViewById(R.id.llStatisticInfoHor2);
        holder.timeView = (TextView) view.findViewById(R.id.tvStatisticTimeHor2);
        holder.typeView = (TextView) view.findViewById(R.id.tvStatisticTypeHor2);
        holder.phoneView = (TextView) view.findViewById(R.id.tvStatisticPhoneHor2);
        holder.relativeTimeView = (TextView) view.findViewById(R.id.tvStatisticRelativeTimeHor2);
        holder.durationView = (TextView) view.findViewById(R.id.tvStatisticDurationHor2);
        holder.statisticIcon = (ImageView) view.findViewById(R.id.ivStatisticTypeHor2);
        holder.statisticOperatorIcon = (ImageView) view.findViewById(R.id.ivStatisticOperatorIconHor2);
        holder.statisticDualSimText = (TextView) view.findViewById(R.id.tvStatisticDualsimTextHor2);
      }
      else {
        view.findViewById(R.id.llStatisticInfoHor2).setVisibility(View.GONE);
        holder.eventLayout2 = (LinearLayout) view.findViewById(R.id.llStatisticInfoHor);
        holder.timeView = (TextView) view.findViewById(R.id.tvStatisticTimeHor);
        holder.typeView = (TextView) view.findViewById(R.id.tvStatisticTypeHor);
        holder.phoneView = (TextView) view.findViewById(R.id.tvStatisticPhoneHor);
        holder.relativeTimeView = (TextView) view.findViewById(R.id.tvStatisticRelativeTimeHor);
        holder.durationView = (TextView) view.findViewById(R.id.tvStatisticDurationHor);
        holder.statisticIcon = (ImageView) view.findViewById(R.id.ivStatisticTypeHor);
        holder.statisticOperatorIcon = (ImageView) view.findViewById(R.id.ivStatisticOperatorIconHor);
        holder.statisticDualSimText = (TextView) view.findViewById(R.id.tvStatisticDualsimTextHor);
      }
      holder.statisticAdditionalLayout =
          (LinearLayout) view.findViewById(R.id.llStatisticInfoHorAdditional);
      boolean horStatisticTwoLines = displaySettings.statisticLayout2Lines;
      holder.statisticAdditionalLayout.setVisibility(View.GONE);
      if (horStatisticTwoLines) {
        holder.typeView.setVisibility(View.GONE);
        holder.phoneView.setVisibility(View.GONE);
        holder.relativeTimeView.setVisibility(View.GONE);
        if (displaySettings.statisticLayoutInverted) {
          holder.phoneView = (TextView) view.findViewById(R.id.tvStatisticRelativeTimeHorAdditional);
          holder.typeView = (TextView) view.findViewById(R.id.tvStatisticTypeHorAdditional);
          holder.relativeTimeView = (TextView) view.findViewById(R.id.tvStatisticPhoneHorAdditional);
        }
        else {
          holder.phoneView = (TextView) view.findViewById(R.id.tvStatisticPhoneHorAdditional);
          holder.typeView = (TextView) view.findViewById(R.id.tvStatisticTypeHorAdditional);
          holder.relativeTimeView =
              (TextView) view.findViewById(R.id.tvStatisticRelativeTimeHorAdditional);
        }
      }
      holder.rightButtonDivider = view.findViewById(R.id.viewRightButtonDivider);
      holder.rightButton = (ImageButton) view.findViewById(R.id.ibRightButton);
      holder.rightButton.setBackgroundDrawable(myApplication.defaultTheme.rightButtonDrawable());
      myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTypeface,
          myApplication.defaultTheme.nameColor);
      myApplication.defaultTheme.applyTextStyle(holder.nicknameView,
          myApplication.defaultTheme.nicknameTypeface, myApplication.defaultTheme.nicknameColor);
      myApplication.defaultTheme.applyExpandableTextStyle(holder.noteView,
          myApplication.defaultTheme.noteTypeface, myApplication.defaultTheme.detailColor);
      holder.noteView.setExpandIndicatorColor(
          myApplication.defaultTheme.expandIndicatorColor(myApplication.defaultTheme.noteTypeface,
              myApplication.defaultTheme.detailColor));
      myApplication.defaultTheme.applyTextStyle(holder.jobView, myApplication.defaultTheme.orgTypeface,
          myApplication.defaultTheme.nicknameColor);
      myApplication.defaultTheme.applyTextStyle(holder.departmentView, myApplication.defaultTheme.phoneTypeface,
          myApplication.defaultTheme.detailColor);
      myApplication.defaultTheme.applyTextStyle(holder.phoneticView, myApplication.defaultTheme.contactedTypeface,
          myApplication.defaultTheme.detailColor);
      if (myApplication.defaultTheme.isDarkTheme()) {
        holder.titleView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.labelTextView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.statusView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.dualSimText.setTextColor(myApplication.defaultTheme.textColorSecondary);
        holder.detailView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.subtitleView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.timeView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.typeView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.phoneView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.relativeTimeView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.statisticDualSimText.setTextColor(myApplication.defaultTheme.textColorSecondary);
        holder.durationView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.addressView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.emailView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.eventView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.imView.setTextColor(myApplication.defaultTheme.textColorPrimary);
        holder.rightButtonDivider.setBackgroundColor(myApplication.defaultTheme.dividerColor);
      }
      holder.noteLayout.setVisibility(View.GONE);
      if (displaySettings.showRightButton) {
        holder.rightButtonDivider.setVisibility(View.VISIBLE);
        holder.rightButton.setVisibility(View.VISIBLE);
        if (MainActivity.rightButtonWidth != 48) {
          holder.rightButton.setLayoutParams(
              new LinearLayout.LayoutParams((int) (MainActivity.rightButtonWidth * density),
                  LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (holder.rightButton != null) {
          holder.rightButton.setOnClickListener(ContactListFragment.this);
          holder.rightButton.setTag(holder);
        }
      }
      else {
        holder.rightButtonDivider.setVisibility(View.GONE);
        holder.rightButton.setVisibility(View.GONE);
      }
      if (displaySettings.showPhoto) {
        holder.badgeView.setVisibility(View.VISIBLE);
        holder.badgeView.setMainActivity(null);
        if (displaySettings.photoSize != 56) {
          int photoSize = (int) (displaySettings.photoSize * density);
          holder.badgeView
              .setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
        }
        if (holder.badgeView != null) {
          holder.badgeView.setOnClickListener(ContactListFragment.this);
          holder.badgeView.setTag(holder);
        }
      }
      else {
        holder.badgeView.setVisibility(View.GONE);
      }
      holder.expandedContentLayout = (LinearLayout) view.findViewById(R.id.list_item_expanded_content);
      holder.contactId = -1;
      holder.rawId = -2;
      holder.expandedContentLayout.setVisibility(View.GONE);
      View topDivider;
      View bottomDivider;
      if (displaySettings.sectionsOnTop) {
        topDivider = view.findViewById(R.id.sectionDivider);
        bottomDivider = view.findViewById(R.id.viewBottomDivider);
      }
      else {
        topDivider = view.findViewById(R.id.viewBottomDivider);
        bottomDivider = view.findViewById(R.id.sectionDivider);
      }
      holder.sectionDivider = topDivider;
      holder.bottomDivider = bottomDivider;
      if (displaySettings.showDivider) {
        bottomDivider.setVisibility(View.GONE);
        holder.sectionDivider.setVisibility(View.VISIBLE);
        if (MainActivity.dividerUseDrawable) {
          holder.sectionDivider.setBackgroundDrawable(myApplication.defaultTheme.sectionDividerDrawable);
        }
        else {
          holder.sectionDivider.setBackgroundColor(myApplication.defaultTheme.sectionDividerColor);
        }
        if (MainActivity.listDividerHeight != 1) {
          holder.sectionDivider.setLayoutParams(
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                  MainActivity.listDividerHeight));
        }
      }
      else {
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
      }
      holder.noteView.setTag(holder);
      view.setTag(holder);
      return view;
    }


  }


}
