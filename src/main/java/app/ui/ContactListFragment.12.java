package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import app.settings.ContactAlphabetIndexer;
import app.settings.ContactUtils;
import app.settings.LayoutSettings;
import java.util.HashSet;

import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;

public class ContactListFragment extends ZoomablePopupLayout {

    public DBService dbService;
    public boolean dbConnected = false;
    public MainActivity activity = null;
    public LayoutSettings displaySettings;

    public ImageButton backButton;
    public ImageButton deleteButton;
    public Button historyButton;
    public Button contactsButton;
    public Button favoritesButton;

    public float lastKeyTime;
    public String lastInput;
    public String lastFormatted;
    public Typeface boldFont;
    public float secondaryTextSize;
    public String searchQuery;

    public ImageButton btnCallKey;
    public Typeface labelTypeface;
    public float labelTextSize;
    public Typeface lightFont;
    public Typeface detailTypeface;

    public float scaleY = 1.0F;

    public static HashSet<Integer> clickableViewIds;
    public static boolean fullTextSearchShown;
    public static String filterText2;

    public TextView titleLabel;
    public TextView subtitleLabel;
    public ImageView iconView;
    public TextView countLabel;

    public TextView footerLabel;
    public TextView counterLabel;

    public ImageButton btnLeftKey;
    public ImageButton btnRightKey;
    public boolean keyboardHidden;

    public boolean isAnimated = true;

    public ContactCursorAdapter adapter;

    public final void resetBackgroundsFromTheme() {
        for (View view : views) {
            view.setBackgroundDrawable(null);
            view.setBackgroundDrawable(myApplication.defaultTheme.getDefaultBackground());
        }
    }

    public final void applyNormalBackgrounds() {
        for (View view : views) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getNormalBackground());
        }
    }

    public final void applyPressedBackgrounds() {
        for (View view : views) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getPressedBackground());
        }
    }

    public final void applySelectedBackgrounds() {
        for (View view : views) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getSelectedBackground());
        }
    }

    public final void applyThemeColorBackground() {
        for (View view : views) {
            if (view != null) {
                view.setBackgroundColor(myApplication.defaultTheme.themeColor);
            }
        }
    }

    public final void updateLayout(int mode) {
        applyLayoutMode(mode, true);
    }

    public final void applyThemeImageButtons() {
        for (View view : views) {
            if (view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton)view;
                imageButton.setImageDrawable(null);
                imageButton.setImageDrawable(myApplication.defaultTheme.buttonStyle.getBackgroundDrawable());
            }
        }
    }

    public final void applyThemeBackgroundOrColor() {

        for (View view : views) {
            if (view != null) {
                if (MainActivity.isSyncing) {
                    view.setBackgroundDrawable(myApplication.defaultTheme.syncBackground);
                } else {
                    view.setBackgroundColor(myApplication.defaultTheme.idleColor);
                }
            }
        }
    }

    // Remembers the widest label combination measured so far together with its text, size and font.
    public final void measureLabelWidths(int id1, int id2, int id3, final String firstName, final String orgName, final String title) {
        Paint paint = new Paint();
        float firstNameWidth = 0;
        float orgNameWidth = 0;
        float titleWidth = 0;
        TextView firstNameLabel = (TextView) findViewById(id1);
        firstNameLabel.setText(firstName);
        firstNameWidth = firstNameLabel.getTextSize();
        labelTextSize = firstNameWidth;
        paint.setTextSize(labelTextSize);

        paint.setTypeface(labelTypeface);
        firstNameWidth = paint.measureText(firstName, 0, firstName.length());

        TextView orgNameLabel = (TextView) findViewById(id2);
        orgNameLabel.setText(orgName);

        orgNameWidth = orgNameLabel.getTextSize();
        paint.setTextSize(orgNameWidth);
        paint.setTypeface(lightFont);
        orgNameWidth = paint.measureText(orgName, 0, orgName.length());

        TextView titleLabel = (TextView) findViewById(id3);
        titleLabel.setText(title);
        titleWidth = titleLabel.getTextSize();
        paint.setTextSize(titleWidth);
        paint.setTypeface(detailTypeface);

        titleWidth = paint.measureText(title, 0, title.length());
        if (firstNameWidth + (orgNameWidth < titleWidth ? titleWidth : orgNameWidth) > lastKeyTime) {
            lastInput = firstName;
            secondaryTextSize = orgNameWidth < titleWidth ? titleLabel.getTextSize() : orgNameLabel.getTextSize();
            lastKeyTime = firstNameWidth + (orgNameWidth < titleWidth ? titleWidth : orgNameWidth);
            lastFormatted = orgNameWidth < titleWidth ? title : orgName;
            boldFont = orgNameWidth < titleWidth ? detailTypeface : lightFont;
        }
    }

    public final void applyTextScale(int id1, int id2, int id3) {
        ((TextView) findViewById(id1)).setTextScaleX(scaleY);
        ((TextView) findViewById(id2)).setTextScaleX(scaleY);
        ((TextView) findViewById(id3)).setTextScaleX(scaleY);
    }

    public void applyNavBarState(boolean isVisible) {
        applyNavBarMode(isVisible, true);
    }

    public void setDBService(final DBService dbService) {
        if (dbService != null) {
            dbConnected = true;
            this.dbService = dbService;
            if (!persistent) {
                this.selectTab(2);
            }
        } else {
            dbConnected = false;
        }
    }

    public void setMainActivity(MainActivity activity) {
        this.activity = activity;
    }

    public void updateNavBar(boolean keyboardHidden) {
        this.keyboardHidden = keyboardHidden;
        if (myApplication.defaultTheme.navigationEnabled) {
            isAnimated = !(ContactUtils.hasScreenSize && ContactUtils.enabled && portrait && myApplication.defaultTheme.navigationEnabled && myApplication.defaultTheme.transparentNavEnabled);
            if (isAnimated) {
                findViewById(ru.lanlaren.acontactnextdonateedition.R.id.bottom_navigator_transparent_navbar).setVisibility(View.GONE);
            } else {
                setTransparentNavBar(keyboardHidden);
            }
        }
    }

    public final void applyLayoutMargins() {
        myApplication.defaultTheme.refreshSettings();
        if (!myApplication.defaultTheme.fixedLayout) {
            if (myApplication.defaultTheme.wideLayout) {
                myApplication.defaultTheme.styleHolder.style.margin_left = myApplication.defaultTheme.styleHolder.style.margin_right = 4;
            } else {
                myApplication.defaultTheme.styleHolder.style.margin_left = myApplication.defaultTheme.styleHolder.style.margin_right = 0;
            }
            myApplication.defaultTheme.styleHolder.style.forecolor = myApplication.defaultTheme.textColor;
        }
    }

    public final void resetViews() {
        setViews(true);
    }

    public final void resetMainFrame() {
        views.clear();
        views.add(findViewById(ru.lanlaren.acontactnextdonateedition.R.id.main_frame_layout));
    }

    public final void setViews(boolean check) {
        if (check) {
            views.clear();
        }
        views.add(backButton);
        views.add(deleteButton);
    }

    public class ContactCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {
        public Drawable homeIcon;
        public long contactId = -1L;
        public int cursorType = -1;
        public Drawable nicknameIcon;
        public Drawable typeLabelIcon;
        public Drawable iconCall;
        public int groupIndex = -1;
        public int currentPosition = -1;
        public ContactAlphabetIndexer sectionIndexer;
        public Drawable eventIcon;
        public String addressLabel;
        public Drawable addressIcon;
        public String addressText;
        public String homeLabel;
        public String emailLabel;
        public String emailText;
        public String birthdayText;
        public Drawable faxIcon;
        public Drawable defaultIcon;
        public Drawable missedIcon;
        public boolean isSectionHeaderVisible = false;
        public String blockedLabel;
        public String answeredExternallyLabel;
        public Drawable blockedIcon;
        public Drawable answeredIcon;
        public Drawable busyIcon;
        public Drawable cancelledIcon;
        public String faxLabel;
        public String dualSimText;
        public boolean binding = true;
        public String bindNote;
        public long lastRowId = -1L;
        public HashSet<Long> selectedIds = new HashSet<Long>();
        public String badgeText;
        public Drawable badgeDrawable;
        public Drawable headerBackground;

        // Shows the section label in the top or bottom header view depending on the row's place in its section.
        public final void bindSectionHeader(final View view, final int position) {
            ContactInfoHolder holder = (ContactInfoHolder) view.getTag();
            if (holder == null) {
                return;
            }
            boolean isCurrentGroup = true;

            if (holder.nameView != null && holder.organizationView != null) {
                int curGroup = this.sectionIndexer.getSectionForPosition(position);

                boolean normalMode;
                if (displaySettings.showSections) {
                    normalMode = true;

                    if (displaySettings.showSectionsEnd) {
                        if (
                                (curGroup <= 0 && displaySettings.showCurrentGroup) ||
                                        getPositionForSection(curGroup) != position) {
                            normalMode = false;
                        }
                    } else {
                        int nextGroupPosition = getPositionForSection(curGroup + 1);
                        if (nextGroupPosition != position + 1 && !(nextGroupPosition == -1 && position == getCount() - 1)) {
                            normalMode = false;
                        }
                    }

                } else {
                    normalMode = false;
                }

                if (normalMode) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(this.sectionIndexer.getSectionLabel(curGroup));
                    holder.sectionHeaderView.setVisibility(View.GONE);
                } else {
                    if (displaySettings.showDivider && (position > 0 || !displaySettings.showSectionsEnd)) {
                        holder.sectionHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        holder.sectionHeaderView.setVisibility(View.GONE);
                    }
                    holder.nameView.setText("");
                    if (holder.nameView.getVisibility() == View.VISIBLE) {
                        holder.nameView.setVisibility(View.GONE);
                    }
                }

                if (displaySettings.showSecondarySections) {
                    if (!displaySettings.showSectionsEnd) {
                        if (
                                (curGroup <= 0 && displaySettings.showCurrentGroup) ||
                                        getPositionForSection(curGroup) != position) {
                            isCurrentGroup = false;
                        }
                    } else {
                        int nextGroupPosition = getPositionForSection(curGroup + 1);
                        if (nextGroupPosition != position + 1 && !(nextGroupPosition == -1 && position == getCount() - 1)) {
                            isCurrentGroup = false;
                        }
                    }

                } else {
                    isCurrentGroup = false;
                }

                if (isCurrentGroup) {
                    holder.organizationView.setVisibility(View.VISIBLE);
                    holder.organizationView.setText(this.sectionIndexer.getSectionLabel(curGroup));
                } else {
                    holder.organizationView.setText("");
                    if (holder.organizationView.getVisibility() == View.VISIBLE) {
                        holder.organizationView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    public class KeyboardDimensions {
        public int fullHeight;
        public int minHeight;
        public int baseSize;
    }
}
