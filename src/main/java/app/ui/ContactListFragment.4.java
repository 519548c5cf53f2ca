package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.yqritc.scalablevideoview.ScalableVideoView;
import java.util.HashMap;
import java.util.HashSet;
import app.model.ButtonConfig;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.AGLinearLayout;
import ru.lanlaren.acontactnextdonateedition.R;
import app.settings.AppSettings2;
import app.settings.ContactUtils;
import app.settings.LayoutSettings;
import app.settings.ListItem;

public class ContactListFragment extends ZoomablePopupLayout {
    public static String filterText2 = "";
    public static HashSet<Integer> clickableViewIds;
    public static String filterText;
    public AGLinearLayout bottomMenuLayout;
    public View mainScreenLayout;
    public TextView dialedLabel;
    public LinearLayout groupNameLayout;
    public LinearLayout bottomBar;
    public LayoutSettings displaySettings;
    public String currentGroup;
    public ImageButton backButton;
    public ImageButton deleteButton;
    public TextView countView;
    public TextView counterText;
    public EditText fullTextSearchEdit;
    public ImageButton addContactButton;
    public ImageButton addButton;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public TextView countLabel;
    public TextView counterLabel;
    public ImageView iconView;
    public ImageButton btnLeftKey;
    public ImageButton btnRightKey;
    public ImageButton btnSpecialKey;
    public ImageButton btnCallKey;
    public Button favoritesButton;
    public Button historyButton;
    public Button contactsButton;
    public Button actionButtonFour;
    public TextView footerLabel;
    public ContactCursorAdapter adapter;
    public MainGridView contactGrid;
    public AGLinearLayout leftPanel;
    public AGLinearLayout bottomInterfaceLayout;
    public String contactFilter = "";
    public int currentTab = 2;
    public int groupMode = 0;
    public int dividerHeight = 0;
    public boolean roundedEdgeEnabled = AppSettings2.showRoundedEdge;

    @Override
    public void initClickListener() {
        setOnClickListener(this);

        if (clickableViewIds != null) {
            clickableViewIds.clear();
            clickableViewIds = null;
        }

        clickableViewIds = new HashSet<>();
        clickableViewIds.add(R.id.full_text_search_query_layout);
        clickableViewIds.add(R.id.ibFullTextSearchQueryClose);
        clickableViewIds.add(R.id.ibFullTextSearchQueryClear);

        clickableViewIds.add(
                MainActivity.navigatorMode == 0 ?
                R.id.top_main_header_layout :
                        MainActivity.navigatorMode == 1 ?
                                R.id.top_navigator_menu_main :
                                R.id.top_navigator_menu_compact);

        clickableViewIds.add(R.id.ll_main_header_title_subtitle);
        clickableViewIds.add(R.id.ll_mainModeIndicator);
        clickableViewIds.add(R.id.ib_mainOptionsMenu);
        clickableViewIds.add(R.id.ib_mainFilteringMode);
        clickableViewIds.add(R.id.ib_mainGroupingMode);
        clickableViewIds.add(R.id.ib_mainVisibilityMode);

        clickableViewIds.add(R.id.btnTopLeftCompact);
        clickableViewIds.add(R.id.btnTopRightCompact);
        clickableViewIds.add(R.id.btnTopMiddle0Compact);
        clickableViewIds.add(R.id.btnTopMiddle1Compact);

        clickableViewIds.add(R.id.btnTopFavorites);
        clickableViewIds.add(R.id.btnTopHistory);
        clickableViewIds.add(R.id.btnTopContacts);
        clickableViewIds.add(R.id.btnTopDialpad);

        // dialpad views
        clickableViewIds.add(R.id.keyboardUpDnView);
        clickableViewIds.add(R.id.button0);
        clickableViewIds.add(R.id.button1);
        clickableViewIds.add(R.id.button2);
        clickableViewIds.add(R.id.button3);
        clickableViewIds.add(R.id.button4);
        clickableViewIds.add(R.id.button5);
        clickableViewIds.add(R.id.button6);
        clickableViewIds.add(R.id.button7);
        clickableViewIds.add(R.id.button8);
        clickableViewIds.add(R.id.button9);
        clickableViewIds.add(R.id.buttonstar);
        clickableViewIds.add(R.id.buttonpound);

        clickableViewIds.add(R.id.dialButton);
        clickableViewIds.add(R.id.deleteButton);		// backspace
        clickableViewIds.add(R.id.dialingNumberFieldFrameLayout);	//  number input area
        clickableViewIds.add(R.id.tvDialedNumber);                  //  number input area
        clickableViewIds.add(R.id.tvDialedContact);				    //  contact name
        clickableViewIds.add(R.id.ivDialedContactPhoto);		    //  contact photo

        //bottom navigator views
        clickableViewIds.add(MainActivity.useMainBottomNavigator ?
                R.id.bottom_navigator_menu_main :
                R.id.bottom_navigator_menu_compact);

        clickableViewIds.add(R.id.btnLeftCompact);
        clickableViewIds.add(R.id.btnRightCompact);
        clickableViewIds.add(R.id.btnMiddle0Compact);
        clickableViewIds.add(R.id.btnMiddle1Compact);

        clickableViewIds.add(R.id.btnFavorites);
        clickableViewIds.add(R.id.btnHistory);
        clickableViewIds.add(R.id.btnContacts);
        clickableViewIds.add(R.id.btnDialpad);

        // contact row controls
        clickableViewIds.add(R.id.ibRightButton);                   // right button
        clickableViewIds.add(R.id.roundedQuickContactBadgePhoto);   // contact photo
        clickableViewIds.add(R.id.mainListViewRowItem);
        // expanded row controls
        clickableViewIds.add(R.id.mlec_additional_button1);
        clickableViewIds.add(R.id.mlec_additional_button2);
        clickableViewIds.add(R.id.mlec_expanded_item_layout_row);
        clickableViewIds.add(R.id.mlec_action_button);
        clickableViewIds.add(R.id.mlec_additional_button);
        clickableViewIds.add(R.id.mlec_action_icon);
        clickableViewIds.add(R.id.mlec_icon_sim2);
        clickableViewIds.add(R.id.mlec_icon_sim1);
        clickableViewIds.add(R.id.mlec_icon_alternate);
        clickableViewIds.add(R.id.mlec_third_icon);
        clickableViewIds.add(R.id.mlec_fourth_icon);
        clickableViewIds.add(R.id.mlec_fifth_icon);
        clickableViewIds.add(R.id.mlec_sixth_icon);
        clickableViewIds.add(R.id.tvNote);

        for (Integer id : clickableViewIds) {
            View v = findViewById(id);
            if (v != null)
                v.setOnClickListener(this);
        }

        Context context = this.context;

        // main interface layout parts
        FrameLayout mainInterfaceLayout = (FrameLayout) findViewById(R.id.main_frame_layout);

        leftPanel = (AGLinearLayout) findViewById(R.id.top_navigator_menu);
        bottomInterfaceLayout = (AGLinearLayout) findViewById(R.id.bottom_interface3);
        bottomMenuLayout = (AGLinearLayout) findViewById(R.id.bottom_navigator_menu);
        mainScreenLayout = findViewById(R.id.main_screen_layout);

        ScalableVideoView videoView = (ScalableVideoView) findViewById(R.id.main_screen_layout_video);
        videoView.setVisibility(View.GONE);

        leftPanel.setThemeDrawablesCallerID(anchorTop);
        bottomInterfaceLayout.setThemeDrawablesCallerID(anchorTop);
        bottomMenuLayout.setThemeDrawablesCallerID(anchorTop);

        this.backButton = (ImageButton) findViewById(R.id.dialButton);
        this.deleteButton = (ImageButton) findViewById(R.id.deleteButton);      // backspace
        this.titleLabel = (EditText) findViewById(R.id.tvSearchQuery);          //  search query
        this.groupNameLayout = (LinearLayout) findViewById(R.id.tvGroupNameLayout);    // group name layout
        this.bottomBar = (LinearLayout) findViewById(R.id.listLayout);
        this.dialedLabel = (TextView) findViewById(R.id.tvGroupName);           //  group name
        this.subtitleLabel = (TextView) findViewById(R.id.tvDialedNumber);      //  dialed number
        this.countLabel = (TextView) findViewById(R.id.tvDialedNumberLabel);    //  dialed number label
        this.counterLabel = (TextView) findViewById(R.id.tvDialedContact);      //  contact name
        this.iconView = (ImageView) findViewById(R.id.ivDialedContactPhoto);    //  contact photo
        this.adapter = new ContactCursorAdapter(context);
        this.contactGrid = (MainGridView) findViewById(R.id.lvMainListView);
        this.contactGrid.setThemeDrawablesCallerID(anchorTop);

        ContactInfoHolder contacts = new ContactInfoHolder();
        contacts.selected = false;
        contacts.starred = false;
        contacts.lookupKey = "";
        contacts.dataId = -1;

        this.contactGrid.setTag(contacts);

        this.footerLabel = (TextView) findViewById(R.id.main_header);           //  main header

        this.fullTextSearchEdit = (EditText) findViewById(R.id.editFullTextSearchQuery);    // edit full text search query
        this.addContactButton = (ImageButton) findViewById(R.id.ibFullTextSearchQueryClose);    // close full text search
        this.addButton = (ImageButton) findViewById(R.id.ibFullTextSearchQueryClear);           // clear full text search

        this.countView = (TextView) findViewById(R.id.tvItemsCount);            // items count

        this.counterText = (TextView) findViewById(R.id.tvSubModeInfo);            // sub mode info

        this.actionButtonFour = (Button) findViewById(R.id.btnDialpad);               // dialpad button

        final ImageButton iBMainModeIndicator = (ImageButton) findViewById(R.id.ib_mainModeIndicator);

        this.btnLeftKey = (ImageButton) findViewById(R.id.btnLeftCompact);
        this.btnCallKey = (ImageButton) findViewById(R.id.btnRightCompact);
        this.btnRightKey = (ImageButton) findViewById(R.id.btnMiddle0Compact);
        this.btnSpecialKey = (ImageButton) findViewById(R.id.btnMiddle1Compact);

        this.favoritesButton = (Button) findViewById(R.id.btnFavorites);
        this.historyButton = (Button) findViewById(R.id.btnHistory);
        this.contactsButton = (Button) findViewById(R.id.btnContacts);

        this.titleLabel.setEnabled(false);

        this.titleLabel.setSelected(true);
        this.contactGrid.setAdapter(this.adapter);

        this.contactGrid.setAlphabetIndexer(this.adapter.sectionIndexer);

        this.contactGrid.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);

        this.contactGrid.setScrollingCacheEnabled(MainActivity.enableSearch);
        this.contactGrid.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);

        this.contactGrid.setFastScrollEnabled(true);

        if (MainActivity.customScrollFriction) this.contactGrid.setFriction(ViewConfiguration.getScrollFriction() / 2);
        this.contactGrid.setOnScrollListener
                (
                        new AbsListView.OnScrollListener()
                        {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int score)
                            {
                            }


                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItems)
                            {
                                if (displaySettings == null || (displaySettings != null && !displaySettings.showCurrentGroup))
                                    return;

                                int n = adapter.getSections().length;

                                boolean resetFlag = true;

                                if (n > 0) {
                                    int currentSection = adapter.sectionIndexer.getSectionForPosition(firstVisibleItem);

                                    if (currentSection >= 0 && currentSection < n) {

                                        final String filter = ((ListItem) adapter.getSections()[currentSection]).getLabel();

                                        resetFlag = false;

                                        if (!filter.equals(contactFilter)) {
                                            dialedLabel.setText(filter);
                                            contactFilter = filter;
                                        }
                                    }
                                }

                                if (resetFlag) {
                                    dialedLabel.setText(" ");
                                    contactFilter = "";
                                }
                            }
                        }
                );

        contactGrid.interceptTouch = true;

        findViewById(R.id.full_text_search_query_layout).setVisibility(View.GONE);

        if (MainActivity.swapNavigatorMenus) {
            // swap the top header and search bar with the bottom navigator
            LinearLayout navLayout = (LinearLayout) findViewById(R.id.top_navigator_menu);
            int count = navLayout.getChildCount();
            int id = MainActivity.navigatorMode == 0 ? R.id.top_main_header_layout :
                    MainActivity.navigatorMode == 1 ? R.id.top_navigator_menu_main :
                            R.id.top_navigator_menu_compact;
            int idx0 = -1, idx1 = -1;
            View v0 = null, v1 = null;

            for (int i = 0; i < count; i++) {
                View v = navLayout.getChildAt(i);
                int cid = v.getId();
                if (cid == id) {
                    idx0 = i;
                    v0 = v;
                } else if (cid == R.id.full_text_search_query_layout) {
                    idx1 = i;
                    v1 = v;
                }

                if (v0 != null && v1 != null)
                    break;
            }

            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_navigator_menu);
            count = bottomLayout.getChildCount();
            id = MainActivity.useMainBottomNavigator ? R.id.bottom_navigator_menu_main : R.id.bottom_navigator_menu_compact;
            int idx2 = -1;
            View v2 = null;

            for (int i = 0; i < count; i++) {
                View v = bottomLayout.getChildAt(i);
                int cid = v.getId();
                if (cid == id) {
                    idx2 = i;
                    v2 = v;
                    break;
                }
            }

            if (v0 != null && v1 != null && v2 != null) {
                navLayout.removeViewAt(idx0);
                navLayout.removeViewAt(idx1);
                bottomLayout.removeViewAt(idx2);

                navLayout.addView(v2, idx1);
                bottomLayout.addView(v1, idx2);
                bottomLayout.addView(v0, idx2);

                bottomMenuLayout.setBackgroundDrawable(null);
            }
        }
        else {
            bottomMenuLayout.setBackgroundDrawable(null);
        }

        if (persistent) {
            if (ContactUtils.isFullScreenMode() && myApplication.defaultTheme.tintStatusBar) {
                findViewById(R.id.empty_transparent_layout).setBackgroundColor(myApplication.defaultTheme.statusBarColor);
            }
            else {
                findViewById(R.id.empty_transparent_layout).setBackgroundDrawable(null);
            }

            if (myApplication.defaultTheme.showStatusBarSpacer) {
                View v = findViewById(R.id.empty_transparent_layout);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, ContactUtils.statusBarHeight));
                }
            }
            else {
                findViewById(R.id.empty_transparent_layout).setVisibility(View.GONE);
            }
        }

        ((AGLinearLayout) findViewById(R.id.top_navigator_menu)).touchHelper.enabled = false;
        ((AGLinearLayout) findViewById(R.id.bottom_interface3)).touchHelper.enabled = false;
        ((AGLinearLayout) findViewById(R.id.bottom_navigator_menu)).touchHelper.enabled = false;

        if (MainActivity.isStarredEnabled)   ((ImageView) findViewById(R.id.iv_VS_icon)).setVisibility(View.VISIBLE);
        else                                 ((ImageView) findViewById(R.id.iv_VS_icon)).setVisibility(View.GONE);

        if (roundedEdgeEnabled) findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.VISIBLE);

        setDefaultBackgrounds(true, true);
        contactGrid.setClipToPadding(false);
    }

    public final void refreshListState() {
        int oldNumberOfColumns = 1;
        boolean previousDirectOrder = true;
        boolean previousShowCurrentGroup = true;
        boolean previousQuickNavigator = true;

        if (displaySettings != null) {
            oldNumberOfColumns = displaySettings.columnsNumber;
            previousShowCurrentGroup = displaySettings.showCurrentGroup;
            previousDirectOrder = displaySettings.directOrder;
            previousQuickNavigator = displaySettings.quickNavigator;
        }

        this.displaySettings = new LayoutSettings(context, portrait, this.currentTab, this.groupMode);

        if (filterText2.length() > 0) {
            int settingsMode = displaySettings.searchGroupingMode;
            if (settingsMode >= 0 && settingsMode != groupMode) {
                groupMode = settingsMode;

                this.displaySettings = new LayoutSettings(context, portrait, this.currentTab, settingsMode);

                updateGroupingLabel();
            }
        }

        if (displaySettings.showCurrentGroup) {
            if (groupNameLayout.getVisibility() != View.VISIBLE) {
                groupNameLayout.setVisibility(View.VISIBLE);
                contactGrid.invalidateViews();
            }
        }
        else {
            if (groupNameLayout.getVisibility() == View.VISIBLE) {
                groupNameLayout.setVisibility(View.GONE);
                contactGrid.invalidateViews();
            }
        }

        this.contactGrid.setPadding(0, 0, 0, computeBottomInset(true));

        if (previousDirectOrder != displaySettings.directOrder) {
            this.contactGrid.setStackFromBottom(!displaySettings.directOrder);
        }

        this.contactGrid.setFastScrollEnabled(false);

        if (displaySettings.quickNavigator) {
            this.contactGrid.setFastScrollEnabled(true);
        }

        if (displaySettings.columnsNumber != oldNumberOfColumns) {
            this.contactGrid.setNumColumns(displaySettings.columnsNumber);
        }

        if (displaySettings.columnsNumber != oldNumberOfColumns
                && (displaySettings.columnsNumber == 1 || oldNumberOfColumns == 1)) {
            adapter.setViewResource(
                    displaySettings.columnsNumber == 1 ?
                            R.layout.mainlistview_item :
                            R.layout.maingridview_item);
        }

        ((ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_lists_rightbutton")).enabled[currentTab] = this.displaySettings.showRightButton;
        ((ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_lists_leftbutton")).enabled[currentTab] = this.displaySettings.showPhoto;

        this.contactGrid.setAdapter(adapter);
    }

}
