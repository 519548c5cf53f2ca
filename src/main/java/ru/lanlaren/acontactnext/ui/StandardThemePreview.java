/*
 * Builds a small mock screen and paints it with the colors and drawables of one ThemeItem. The
 * screen has a header, two list rows with name, title and phone-number text, a search field with
 * sample digits, a twelve-key keypad and a three-button bottom bar. inflate2 inflates the layout
 * into this view and, when scale is not 1, scales the root and corrects its size and margins.
 * bindViews records the theme item and mode and, while the bound flag is set, looks up each child
 * view into a public field. applyTheme then reads themeItem.theme, styles those views and disables
 * the search field and bottom buttons. The calls must come in that order, because applyTheme uses
 * the root that inflate2 sets and fields that stay null until bindViews fills them.
 */
package ru.lanlaren.acontactnext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lanlaren.acontactnextdonateedition.R;

import app.ui.ButtonSettings;

import app.model.ThemeItem;

/**
 * Exposes each styled child as a public field so callers can reach it after bindViews. scale,
 * baseWidth, baseHeight, multiplier, mode, themeItem and bound are not declared here, so they come
 * from ButtonSettings.
 */
public class StandardThemePreview extends ButtonSettings {
    /**
     * Root of the inflated layout. It is assigned in inflate2, not in bindViews, and it is the
     * view that gets scaled and given new layout params.
     */
    public LinearLayout standardThemePreviewLayout;

    public LinearLayout topMainHeaderLayout;

    /**
     * Only row 1 has a section name and section divider; row 2 has the item views without them.
     */
    public View row1SectionDivider;
    public TextView row1SectionName;

    public LinearLayout row1ListItemLayout;
    public View row1ViewRightButtonDivider;
    public TextView row1DisplayName;
    public TextView row1OrgTitle;
    public TextView row1AllPhoneNumbers;
    public ImageButton row1RightButton;

    public LinearLayout row2ListItemLayout;
    public View row2ViewRightButtonDivider;
    public TextView row2DisplayName;
    public TextView row2OrgTitle;
    public TextView row2AllPhoneNumbers;
    public ImageButton row2RightButton;

    public EditText searchQueryField;
    public ImageButton dialButton;
    public ImageButton deleteButton;
    public LinearLayout keypadLayout;

    /**
     * Each key has a container view, whose background applyTheme sets or clears, and number,
     * primary and secondary text views, which are colored one by one.
     */
    public View button1;
    public TextView btn1Primary;
    public TextView btn1Number;
    public TextView btn1Secondary;

    public View button2;
    public TextView btn2Primary;
    public TextView btn2Number;
    public TextView btn2Secondary;

    public View button3;
    public TextView btn3Primary;
    public TextView btn3Number;
    public TextView btn3Secondary;

    public View button4;
    /**
     * Keys 4, 6, 7 and 8 also hold an icon, tinted with keypadIconColor along with the dial and
     * delete buttons.
     */
    public ImageView ftsIcon;
    public TextView btn4Primary;
    public TextView btn4Number;
    public TextView btn4Secondary;

    public View button5;
    public TextView btn5Primary;
    public TextView btn5Number;
    public TextView btn5Secondary;

    public View button6;
    public ImageView vmIcon;
    public TextView btn6Primary;
    public TextView btn6Number;
    public TextView btn6Secondary;

    public View button7;
    public ImageView sbIcon;
    public TextView btn7Primary;
    public TextView btn7Number;
    public TextView btn7Secondary;

    public View button8;
    public ImageView vsIcon;
    public TextView btn8Primary;
    public TextView btn8Number;
    public TextView btn8Secondary;

    public View button9;
    public TextView btn9Primary;
    public TextView btn9Number;
    public TextView btn9Secondary;

    public View buttonStar;
    public TextView btnStarPrimary;
    public TextView btnStarNumber;
    public TextView btnStarSecondary;

    public View button0;
    public TextView btn0Primary;
    public TextView btn0Number;
    public TextView btn0Secondary;

    public View buttonPound;
    public TextView btnPoundPrimary;
    public TextView btnPoundNumber;
    public TextView btnPoundSecondary;

    public LinearLayout keyboardUpDownLayout;

    /**
     * The three compact buttons are tinted on both styling paths, but only the drawable path sets
     * their backgrounds.
     */
    public LinearLayout bottomNavigatorMenuLayout;
    public ImageButton leftCompactButton;
    public ImageButton middle0CompactButton;
    public ImageButton rightCompactButton;

    /**
     * Only passes through to ButtonSettings; no child views exist yet, because inflation happens
     * later in inflate2.
     */
    public StandardThemePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflate2(Context context) {
        // Runs the ButtonSettings version first. The next line attaches standard_theme_preview to
        // this view (attachToRoot true), so later findViewById calls on this view can find its
        // children.
        super.inflate2(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.standard_theme_preview, this, true);
        standardThemePreviewLayout = findViewById(R.id.standardThemePreviewLayout);
        // Any scale other than exactly 1 takes the compensated-size branch; at 1 the root just
        // fills this view.
        if (scale != 1) {
            // A view scales around its pivot, which by default is its center. The root keeps its
            // layout box and draws smaller or larger inside it, centered on that box.
            standardThemePreviewLayout.setScaleX(scale);
            standardThemePreviewLayout.setScaleY(scale);
            // Size the layout unscaled and shift it so the scaled content stays in place
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (baseWidth * multiplier + 1), (int) (baseHeight * multiplier + 1));
            // The width is baseWidth times multiplier, plus one before truncation, so it is never
            // cut below the unscaled size. The margin is half the size change, which puts the
            // scaled content's left edge on the parent's left edge. With baseWidth 100, multiplier
            // 2 and scale 0.5, the width is 201 and the margin is (50 - 100) / 2 * 2 - 0.5 =
            // -50.5, which truncates to -50. That cancels the 50 pixels the center pivot leaves
            // empty on the left.
            linearLayoutParams.leftMargin = (int) ((baseWidth * scale - baseWidth) / 2* multiplier - 0.5);
            // The same arithmetic applies vertically. For a scale above 1 the margin is positive:
            // with baseHeight 100, multiplier 1 and scale 2 it is 49 (50 - 0.5, truncated). That
            // pushes the root down by about the 50 pixels the enlarged content would hang above
            // its box.
            linearLayoutParams.topMargin = (int) ((baseHeight * scale - baseHeight) / 2 * multiplier - 0.5);
            standardThemePreviewLayout.setLayoutParams(linearLayoutParams);
        } else {
            // At scale 1 baseWidth, baseHeight and multiplier are not used, and the root matches
            // this view's size in both directions.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            standardThemePreviewLayout.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Stores the theme item and mode on every call, even when the lookups below are skipped, so
     * the next applyTheme uses the newest values.
     */
    public void bindViews(ThemeItem themeData, int mode) {
        this.themeItem = themeData;
        this.mode = mode;

        // The lookups run only while bound is true, and this line clears it, so they happen once
        // until bound is set again. A call while bound is false leaves every view field as it was,
        // which is null if the lookups never ran.
        if (!bound) return;
        bound = false;

        // findViewById returns null for an id missing from the inflated layout, and the cast
        // throws ClassCastException if the view has another type.
        topMainHeaderLayout = (LinearLayout)findViewById(R.id.top_main_header_layout);

        row1ListItemLayout = (LinearLayout)findViewById(R.id.row1_mainListViewRowItem);
        row2ListItemLayout = (LinearLayout)findViewById(R.id.row2_mainListViewRowItem);

        keypadLayout = (LinearLayout)findViewById(R.id.keypad_layout);
        bottomNavigatorMenuLayout = (LinearLayout)findViewById(R.id.bottom_navigator_menu_compact);
        keyboardUpDownLayout = (LinearLayout)findViewById(R.id.keyboardUpDnView);
        dialButton = (ImageButton)findViewById(R.id.dialButton);
        deleteButton = (ImageButton)findViewById(R.id.deleteButton);
        searchQueryField = (EditText)findViewById(R.id.tvSearchQuery);
        // Key containers and icons are assigned without casts; the icons rely on the generic
        // return type of findViewById to become ImageView.
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button0 = findViewById(R.id.button0);
        buttonStar = findViewById(R.id.buttonstar);
        buttonPound = findViewById(R.id.buttonpound);
        ftsIcon = findViewById(R.id.iv_FTS_icon);
        vmIcon = findViewById(R.id.iv_VM_icon);
        sbIcon = findViewById(R.id.iv_SB_icon);
        vsIcon = findViewById(R.id.iv_VS_icon);

        // Number, primary and secondary labels are fetched in three passes over the twelve keys;
        // star and pound use lowercase ids.
        btn1Number = (TextView)findViewById(R.id.btn1Number);
        btn2Number = (TextView)findViewById(R.id.btn2Number);
        btn3Number = (TextView)findViewById(R.id.btn3Number);
        btn4Number = (TextView)findViewById(R.id.btn4Number);
        btn5Number = (TextView)findViewById(R.id.btn5Number);
        btn6Number = (TextView)findViewById(R.id.btn6Number);
        btn7Number = (TextView)findViewById(R.id.btn7Number);
        btn8Number = (TextView)findViewById(R.id.btn8Number);
        btn9Number = (TextView)findViewById(R.id.btn9Number);
        btn0Number = (TextView)findViewById(R.id.btn0Number);
        btnStarNumber = (TextView)findViewById(R.id.btnstarNumber);
        btnPoundNumber = (TextView)findViewById(R.id.btnpoundNumber);

        btn1Primary = (TextView)findViewById(R.id.btn1Primary);
        btn2Primary = (TextView)findViewById(R.id.btn2Primary);
        btn3Primary = (TextView)findViewById(R.id.btn3Primary);
        btn4Primary = (TextView)findViewById(R.id.btn4Primary);
        btn5Primary = (TextView)findViewById(R.id.btn5Primary);
        btn6Primary = (TextView)findViewById(R.id.btn6Primary);
        btn7Primary = (TextView)findViewById(R.id.btn7Primary);
        btn8Primary = (TextView)findViewById(R.id.btn8Primary);
        btn9Primary = (TextView)findViewById(R.id.btn9Primary);
        btn0Primary = (TextView)findViewById(R.id.btn0Primary);
        btnStarPrimary = (TextView)findViewById(R.id.btnstarPrimary);
        btnPoundPrimary = (TextView)findViewById(R.id.btnpoundPrimary);

        btn1Secondary = (TextView)findViewById(R.id.btn1Secondary);
        btn2Secondary = (TextView)findViewById(R.id.btn2Secondary);
        btn3Secondary = (TextView)findViewById(R.id.btn3Secondary);
        btn4Secondary = (TextView)findViewById(R.id.btn4Secondary);
        btn5Secondary = (TextView)findViewById(R.id.btn5Secondary);
        btn6Secondary = (TextView)findViewById(R.id.btn6Secondary);
        btn7Secondary = (TextView)findViewById(R.id.btn7Secondary);
        btn8Secondary = (TextView)findViewById(R.id.btn8Secondary);
        btn9Secondary = (TextView)findViewById(R.id.btn9Secondary);
        btn0Secondary = (TextView)findViewById(R.id.btn0Secondary);
        btnStarSecondary = (TextView)findViewById(R.id.btnstarSecondary);
        btnPoundSecondary = (TextView)findViewById(R.id.btnpoundSecondary);

        // The two list rows are told apart only by their row1_ and row2_ id prefixes.
        row1DisplayName = (TextView)findViewById(R.id.row1_tvDisplayName);
        row2DisplayName = (TextView)findViewById(R.id.row2_tvDisplayName);
        row1OrgTitle = (TextView)findViewById(R.id.row1_tvOrgtitle);
        row2OrgTitle = (TextView)findViewById(R.id.row2_tvOrgtitle);
        row1AllPhoneNumbers = (TextView)findViewById(R.id.row1_tvAllphonenumbers);
        row2AllPhoneNumbers = (TextView)findViewById(R.id.row2_tvAllphonenumbers);
        row1SectionName = (TextView)findViewById(R.id.row1_tvSectionName);
        row1SectionDivider = findViewById(R.id.row1_sectionDivider);
        row1ViewRightButtonDivider = findViewById(R.id.row1_viewRightButtonDivider);
        row2ViewRightButtonDivider = findViewById(R.id.row2_viewRightButtonDivider);
        row1RightButton = (ImageButton)findViewById(R.id.row1_ibRightButton);
        row2RightButton = (ImageButton)findViewById(R.id.row2_ibRightButton);

        // The three compact buttons are both tinted and disabled by applyTheme.
        leftCompactButton = (ImageButton)findViewById(R.id.btnLeftCompact);
        middle0CompactButton = (ImageButton)findViewById(R.id.btnMiddle0Compact);
        rightCompactButton = (ImageButton)findViewById(R.id.btnRightCompact);
    }

    /**
     * Picks one of three paths from mode and scale. Mode 1 with scale 0.5 takes the plain-color
     * path. Mode 3 at any scale, or any mode at scale 1 (mode 1 included), takes the drawable
     * path. Any other case, such as mode 2 at scale 0.5, returns without touching a view and
     * leaves the search field and bottom buttons enabled. Both paths dereference themeItem and the
     * fields from bindViews.
     */
    public void applyTheme() {
        // Scaled preview in mode 1 uses plain colors without button background drawables
        if (mode == 1 && scale != 1) {
            // The header gets a flat color here, while the drawable path uses
            // getHeaderBackground().
            topMainHeaderLayout.setBackgroundColor(themeItem.theme.headerBackgroundColor);

            standardThemePreviewLayout.setBackgroundColor(themeItem.theme.backgroundColor);

            row1ListItemLayout.setBackgroundColor(themeItem.theme.listItemBackgroundColor);
            row2ListItemLayout.setBackgroundColor(themeItem.theme.listItemBackgroundColor);
            keypadLayout.setBackgroundColor(themeItem.theme.keypadBackgroundColor);
            bottomNavigatorMenuLayout.setBackgroundColor(themeItem.theme.bottomMenuBackgroundColor);
            // The up/down strip gets the same keyboardUpDownBackground drawable on both paths.
            keyboardUpDownLayout.setBackgroundDrawable(themeItem.theme.keyboardUpDownBackground);
            // Setting null removes any drawable left by an earlier applyTheme on the drawable
            // path, so a preview that switches paths does not keep old key or button backgrounds.
            dialButton.setBackgroundDrawable(null);
            deleteButton.setBackgroundDrawable(null);
            searchQueryField.setBackgroundDrawable(null);
            button1.setBackgroundDrawable(null);
            button2.setBackgroundDrawable(null);
            button3.setBackgroundDrawable(null);
            button4.setBackgroundDrawable(null);
            button5.setBackgroundDrawable(null);
            button6.setBackgroundDrawable(null);
            button7.setBackgroundDrawable(null);
            button8.setBackgroundDrawable(null);
            button9.setBackgroundDrawable(null);
            button0.setBackgroundDrawable(null);
            buttonStar.setBackgroundDrawable(null);
            buttonPound.setBackgroundDrawable(null);
            // Color filters tint the image content and do not depend on the backgrounds cleared
            // above.
            dialButton.setColorFilter(themeItem.theme.keypadIconColor);
            deleteButton.setColorFilter(themeItem.theme.keypadIconColor);
            ftsIcon.setColorFilter(themeItem.theme.keypadIconColor);
            vmIcon.setColorFilter(themeItem.theme.keypadIconColor);
            sbIcon.setColorFilter(themeItem.theme.keypadIconColor);
            vsIcon.setColorFilter(themeItem.theme.keypadIconColor);

            // Every key's number label takes keypadNumberColor; primary and secondary labels
            // follow with their own colors.
            btn1Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn2Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn3Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn4Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn5Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn6Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn7Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn8Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn9Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn0Number.setTextColor(themeItem.theme.keypadNumberColor);
            btnStarNumber.setTextColor(themeItem.theme.keypadNumberColor);
            btnPoundNumber.setTextColor(themeItem.theme.keypadNumberColor);

            btn1Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn2Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn3Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn4Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn5Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn6Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn7Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn8Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn9Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn0Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btnStarPrimary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btnPoundPrimary.setTextColor(themeItem.theme.keypadPrimaryTextColor);

            btn1Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn2Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn3Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn4Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn5Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn6Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn7Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn8Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn9Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn0Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btnStarSecondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btnPoundSecondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);

            // Name, title and phone-number text get separate theme colors, the same for both rows.
            row1DisplayName.setTextColor(themeItem.theme.displayNameColor);
            row2DisplayName.setTextColor(themeItem.theme.displayNameColor);
            row1OrgTitle.setTextColor(themeItem.theme.orgTitleColor);
            row2OrgTitle.setTextColor(themeItem.theme.orgTitleColor);
            row1AllPhoneNumbers.setTextColor(themeItem.theme.phoneNumbersColor);
            row2AllPhoneNumbers.setTextColor(themeItem.theme.phoneNumbersColor);
            // Row 2 has no section name or divider, so only row 1's are colored.
            row1SectionName.setTextColor(themeItem.theme.sectionNameColor);
            row1SectionDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row1ViewRightButtonDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row2ViewRightButtonDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row1RightButton.setColorFilter(themeItem.theme.rightButtonColor);
            row2RightButton.setColorFilter(themeItem.theme.rightButtonColor);

            // The search field's drawable was cleared above; this gives it a solid background
            // color.
            searchQueryField.setBackgroundColor(themeItem.theme.searchQueryBackgroundColor);
            searchQueryField.setTextColor(themeItem.theme.searchQueryTextColor);
            // Fixed sample digits give searchQueryTextColor visible text in the preview.
            searchQueryField.setText("1234567");

            // On this path the bottom buttons keep whatever background they already had; only
            // their icon tint changes.
            leftCompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
            middle0CompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
            rightCompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
        } else if (mode == 3 || scale == 1) {
            // On this path backgrounds come from getter methods on the theme, called once per
            // view, so each view gets the result of its own call.
            topMainHeaderLayout.setBackgroundDrawable(themeItem.theme.getHeaderBackground());

            // The root, list rows, keypad and bottom bar take the same flat colors as on the
            // plain-color path.
            standardThemePreviewLayout.setBackgroundColor(themeItem.theme.backgroundColor);

            row1ListItemLayout.setBackgroundColor(themeItem.theme.listItemBackgroundColor);
            row2ListItemLayout.setBackgroundColor(themeItem.theme.listItemBackgroundColor);
            keypadLayout.setBackgroundColor(themeItem.theme.keypadBackgroundColor);
            bottomNavigatorMenuLayout.setBackgroundColor(themeItem.theme.bottomMenuBackgroundColor);
            keyboardUpDownLayout.setBackgroundDrawable(themeItem.theme.keyboardUpDownBackground);
            // Dial and delete both take getDialButtonBackground().
            dialButton.setBackgroundDrawable(themeItem.theme.getDialButtonBackground());
            deleteButton.setBackgroundDrawable(themeItem.theme.getDialButtonBackground());
            searchQueryField.setBackgroundDrawable(themeItem.theme.getSearchQueryBackground());
            // Each of the twelve key containers takes getKeypadButtonBackground().
            button1.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button2.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button3.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button4.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button5.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button6.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button7.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button8.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button9.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            button0.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            buttonStar.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            buttonPound.setBackgroundDrawable(themeItem.theme.getKeypadButtonBackground());
            // Icon tints match the plain-color path exactly; only the background handling differs.
            dialButton.setColorFilter(themeItem.theme.keypadIconColor);
            deleteButton.setColorFilter(themeItem.theme.keypadIconColor);
            ftsIcon.setColorFilter(themeItem.theme.keypadIconColor);
            vmIcon.setColorFilter(themeItem.theme.keypadIconColor);
            sbIcon.setColorFilter(themeItem.theme.keypadIconColor);
            vsIcon.setColorFilter(themeItem.theme.keypadIconColor);

            btn1Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn2Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn3Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn4Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn5Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn6Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn7Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn8Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn9Number.setTextColor(themeItem.theme.keypadNumberColor);
            btn0Number.setTextColor(themeItem.theme.keypadNumberColor);
            btnStarNumber.setTextColor(themeItem.theme.keypadNumberColor);
            btnPoundNumber.setTextColor(themeItem.theme.keypadNumberColor);

            btn1Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn2Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn3Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn4Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn5Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn6Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn7Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn8Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn9Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btn0Primary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btnStarPrimary.setTextColor(themeItem.theme.keypadPrimaryTextColor);
            btnPoundPrimary.setTextColor(themeItem.theme.keypadPrimaryTextColor);

            btn1Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn2Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn3Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn4Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn5Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn6Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn7Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn8Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn9Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btn0Secondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btnStarSecondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);
            btnPoundSecondary.setTextColor(themeItem.theme.keypadSecondaryTextColor);

            row1DisplayName.setTextColor(themeItem.theme.displayNameColor);
            row2DisplayName.setTextColor(themeItem.theme.displayNameColor);
            row1OrgTitle.setTextColor(themeItem.theme.orgTitleColor);
            row2OrgTitle.setTextColor(themeItem.theme.orgTitleColor);
            row1AllPhoneNumbers.setTextColor(themeItem.theme.phoneNumbersColor);
            row2AllPhoneNumbers.setTextColor(themeItem.theme.phoneNumbersColor);
            row1SectionName.setTextColor(themeItem.theme.sectionNameColor);

            row1SectionDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row1ViewRightButtonDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row2ViewRightButtonDivider.setBackgroundColor(themeItem.theme.dividerColor);
            row1RightButton.setColorFilter(themeItem.theme.rightButtonColor);
            row2RightButton.setColorFilter(themeItem.theme.rightButtonColor);

            searchQueryField.setBackgroundColor(themeItem.theme.searchQueryBackgroundColor);
            searchQueryField.setTextColor(themeItem.theme.searchQueryTextColor);
            searchQueryField.setText("1234567");

            // The tint is set on both paths, but only here do the bottom buttons also get a
            // background.
            leftCompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
            middle0CompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
            rightCompactButton.setColorFilter(themeItem.theme.bottomMenuIconColor);
            // Only the drawable path sets the bottom menu button backgrounds, so a later
            // plain-color call leaves them in place.
            leftCompactButton.setBackgroundDrawable(themeItem.theme.getBottomMenuButtonBackground());
            middle0CompactButton.setBackgroundDrawable(themeItem.theme.getBottomMenuButtonBackground());
            rightCompactButton.setBackgroundDrawable(themeItem.theme.getBottomMenuButtonBackground());
        } else {
            // Neither path matched, so the disabling below is skipped as well.
            return;
        }

        // Reached from both styling paths. A disabled EditText accepts no input, so the sample
        // query cannot be edited in the preview.
        searchQueryField.setEnabled(false);

        // Disabled buttons do not respond to clicks, so taps on the preview's bottom bar do
        // nothing.
        leftCompactButton.setEnabled(false);
        middle0CompactButton.setEnabled(false);
        rightCompactButton.setEnabled(false);
    }
}
