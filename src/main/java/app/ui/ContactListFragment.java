package app.ui;
import android.util.SparseBooleanArray;
import app.model.BackgroundSettings;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.settings.LayoutSettings;
import app.callfilter.web.PhoneNumberUtils2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;
import ru.lanlaren.acontactnext.DBService;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.MainGridView;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnext.ui.AGLinearLayout;
import ru.lanlaren.acontactnextdonateedition.R;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import ru.lanlaren.acontactnext.PhotoSource;
import android.view.ViewGroup;
import app.model.ButtonConfig;
import app.settings.AppSettings2;
import ru.lanlaren.acontactnext.RoundedQuickContactBadge;
import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import com.yqritc.scalablevideoview.ScalableVideoView;
import java.util.HashMap;
import app.settings.ContactUtils;
import app.settings.ListItem;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.graphics.Paint;
import app.model.SavedListItem;
import java.util.List;
import unnamed.StringConcat;
import app.callfilter.web.KeyBuilder;
import android.graphics.Canvas;
import app.model.ViewStyle;
import android.graphics.drawable.ColorDrawable;
import app.model.ColorEntry;
import app.model.IconDrawables;
import app.model.NullSafePreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import text.TextBuilder;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.text.format.DateUtils;
import android.text.format.Time;
import app.model.ContactStat;
import app.callerinfo.CallerInfo;
import app.cis.CisDescription;
import app.callerid.update.OciCache;
import app.format.pretty.PrettyTimeFormatter;
import java.util.Date;
import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.incallui.NumberInfoCacheEntry;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import java.util.regex.Matcher;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import app.settings.AlphabetIndexer;
import app.settings.ResourceDrawables;
import android.os.AsyncTask;
import android.text.SpannableString;
import java.util.Objects;
import ru.lanlaren.acontactnext.StringUtils;

/**
 * Screen that shows the contacts grid together with the dialpad, the header and the navigator buttons.
 */
public class ContactListFragment extends ZoomablePopupLayout {
    public String filterText = "";
    public static String searchString = "";
    public static String plusQuery = "";
    // true when the query contains '*' or '#' wildcards and wildcard search applies
    public static boolean wildcardMode;
    public static ArrayList<Pattern> highlightPatterns;
    public static int patternCount;
    public static boolean textSearchMode;
    public static HashSet<Integer> keyCodeSet;
    public static String accountName;
    public static String accountType;
    public static boolean fitTextEnabled;
    public static String displayName;
    public static String filterText2;

    public static int buttonWidth;
    public static int columnWidth;
    public static int keyHeight = 42;
    public static int defaultPadding = 16;
    public static int columnCount = 1;
    public static int itemWidth = 60;
    public static boolean showAlphabet = true;
    public static boolean showSecondAlphabet = true;
    public static boolean showActionIcons = true;
    public static boolean animateChanges = true;
    public static boolean compactLayout;
    // dialpad keys, primary labels
    public static final int[] primaryButtonIds = {R.id.btn1Primary,
            R.id.btn2Primary, R.id.btn3Primary,
            R.id.btn4Primary, R.id.btn5Primary,
            R.id.btn6Primary, R.id.btn7Primary,
            R.id.btn8Primary, R.id.btn9Primary,
            R.id.btnstarPrimary, R.id.btn0Primary,
            R.id.btnpoundPrimary};
    // dialpad keys, secondary labels
    public static final int[] secondaryButtonIds = {R.id.btn1Secondary,
            R.id.btn2Secondary, R.id.btn3Secondary,
            R.id.btn4Secondary, R.id.btn5Secondary,
            R.id.btn6Secondary, R.id.btn7Secondary,
            R.id.btn8Secondary, R.id.btn9Secondary,
            R.id.btnstarSecondary, R.id.btn0Secondary,
            R.id.btnpoundSecondary};
    public static final int[] statusIconIds = {R.id.iv_VM_icon,
            R.id.iv_FTS_icon, R.id.iv_SB_icon,
            R.id.iv_VS_icon};
    public static final int[] speedDialButtonIds = {R.id.iv_SD_button2,
            R.id.iv_SD_button3, R.id.iv_SD_button4,
            R.id.iv_SD_button5, R.id.iv_SD_button6,
            R.id.iv_SD_button7, R.id.iv_SD_button8,
            R.id.iv_SD_button9};
    public static int bottomMenuHeight = 48;
    public AGLinearLayout leftPanel;
    public View mainScreenLayout;
    public TextView dialedLabel;

    public LinearLayout groupNameLayout;
    public LinearLayout buttonsLayout;

	/**
	 * Reference to the database service, used for contact database interaction.
	 */
	public DBService dbService;
    public String lastInput;
    public String lastFormatted;
    public LayoutSettings layoutSettings;
    public float labelTextSize;
    public float secondaryTextSize;
    public float effectiveScale;
    public Typeface labelTypeface;
    public Typeface boldFont;
    public Typeface lightFont;
    public String currentQuery;
    public Typeface detailTypeface;

    public boolean keyboardHidden;
    public boolean dbConnected = false;

    public ImageButton btnLeftKey;

    public ImageButton btnSpecialKey;

    public TextView titleLabel;

    public TextView subtitleLabel;

    public EditText fullTextSearchEdit;

    public ImageButton backButton;

    public ImageButton deleteButton;

    public TextView counterLabel;

    public TextView footerLabel;

    public TextView countLabel;

    public TextView counterText;

    public ImageView iconView;

    public ImageButton addContactButton;

    public ImageButton addButton;

    public ImageButton btnCallKey;

    public ImageButton btnRightKey;
    public Button actionButtonOne;
    public Button actionButtonTwo;
    public Button actionButtonThree;

    public Button actionButtonFour;
    public TextView statusLabel;
    public ContactCursorAdapter adapter;

    public MainGridView contactGrid;
    public AGLinearLayout bottomMenuLayout;
    public AGLinearLayout topPanel;

	/**
	 * Current name filter input (text search string).
	 */
	public String contactName = "";
    public boolean initialized = false;

	/**
	 * Reference to the main activity.
	 */
	public MainActivity activity = null;

    // ── Состояние текущей вкладки / экрана ────────────────────────────────────

    /** 0 — избранное, 1 — история, 2 — контакты. */
    public int currentTab = 2;

	/**
	 * Current numeric filter mode.
	 */
	public int filterMode = 0;

	/**
	 * String representation of sequence of keys pressed on dial panel.
	 */
	public String dialedText = "";
	public static String nameSuffix = "";

	/**
	 * Current grouping mode for contact display.
	 */
	public int groupMode = 0;
    public String groupName = "";

    // Background states: 0/1 - default, 2 - common background, 3..5 - background of tab 0..2
    public int highlightMode = 0;
    public int changedCount = 0;
    public int dividerHeight = 0;
    public int bottomMenuBgState = 0;
    public int errorCount = 0;
    public boolean roundedEdgeEnabled = AppSettings2.showRoundedEdge;

    // ── Состояние клавиатуры ──────────────────────────────────────────────────

    public boolean keyboardVisible = true;
	public float scaleX = 1.0f;
    public float scaleY = 1.0F;

    public boolean isAnimated = true;

    public int cachedBottomInset = 0;
    public int savedBottomInset = 0;

    // Builds patterns for every order of the query words; each word must start a word in the name.
    public static void addPermutationPatterns(String[] words, int index) {
        if (index == words.length - 1) {
            if (patternCount <= 240) {
                StringBuffer buffer = new StringBuffer();
                boolean first = true;
                for (String word : words) {
                    buffer.append(first ? "^(" : ".*? (");
                    buffer.append(word);
                    buffer.append(")");
                    first = false;
                }
                try {
                    highlightPatterns.add(Pattern.compile(buffer.toString()));
                    highlightPatterns.add(Pattern.compile(".*? " + buffer.substring(1)));
                    patternCount += 2;
                } catch (Exception ignored) {}
            }
        } else {
            for (int i = index; i < words.length; i++) {
                String swap = words[index];
                words[index] = words[i];
                words[i] = swap;
                addPermutationPatterns(words, index + 1);
                String restore = words[index];
                words[index] = words[i];
                words[i] = restore;
            }
        }
    }

    public static void buildHighlightPatterns(String query) {
        wildcardMode = (query.contains("*") || query.contains("#")) && (textSearchMode || MainActivity.wildcardSearchEnabled);
        highlightPatterns = new ArrayList<>();
        patternCount = 0;
        if (query.length() == 0) {
            return;
        }
        if (!wildcardMode) {
            query = query.trim();
        }
        while (query.contains("  ")) {
            query = query.replace("  ", " ");
        }
        String escaped = query.replace("+", "\\+");
        if (wildcardMode) {
            if (patternCount <= 240) {
                StringBuffer buffer = new StringBuffer();
                boolean leadingWildcard = escaped.charAt(0) == '*';
                boolean inGroup = false;
                // '*' matches any run of characters, '#' matches at most one character
                for (char c : escaped.toCharArray()) {
                    if (c != '*' && c != '#') {
                        if (!inGroup) {
                            buffer.append("(");
                        }
                        if (c == '.') {
                            buffer.append("\\.");
                        } else if (c != '?') {
                            buffer.append(c);
                        } else {
                            buffer.append("\\?");
                        }
                        inGroup = true;
                    } else {
                        if (inGroup) {
                            buffer.append(")");
                        }
                        if (c == '*') {
                            buffer.append(".*?");
                        } else if (c == '#') {
                            buffer.append(".?");
                        }
                        inGroup = false;
                    }
                }
                if (inGroup) {
                    buffer.append(")");
                }
                String regex = buffer.toString().replace(" ", "(\\s|\\b)");
                try {
                    if (leadingWildcard) {
                        highlightPatterns.add(Pattern.compile(regex));
                        patternCount += 1;
                    } else {
                        highlightPatterns.add(Pattern.compile("^" + regex));
                        highlightPatterns.add(Pattern.compile(".*? " + regex));
                        patternCount += 2;
                    }
                } catch (Exception ignored) {}
            }
        } else {
            addPermutationPatterns(escaped.trim().split(" "), 0);
        }
    }

    public static String toSearchCase(String text) {
        return MainActivity.customLowerCase ? PhoneNumberUtils2.normalizeForSearch(text) : text.toLowerCase();
    }

    public final void applyButtonDrawables() {
        GradientDrawable shape = (GradientDrawable) myApplication.defaultTheme.normalLayers.findDrawableByLayerId(R.id.button_dark_normal_topline);
        shape.setColor(myApplication.defaultTheme.topLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.normalLayers.findDrawableByLayerId(R.id.button_dark_normal_leftline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.leftLineColor, myApplication.defaultTheme.leftLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.normalLayers.findDrawableByLayerId(R.id.button_dark_normal_rightline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.rightLineColor, myApplication.defaultTheme.rightLineColor);
        GradientDrawable background = (GradientDrawable) myApplication.defaultTheme.normalLayers.findDrawableByLayerId(R.id.button_dark_normal_background);
        myApplication.defaultTheme.applyEdgeColors(background, myApplication.defaultTheme.backgroundStart, myApplication.defaultTheme.backgroundEnd);
        myApplication.defaultTheme.normalCopy = (myApplication.defaultTheme.normalLayers != null) ? myApplication.defaultTheme.normalLayers.getConstantState().newDrawable().mutate() : null;

        shape = (GradientDrawable) myApplication.defaultTheme.pressedLayers.findDrawableByLayerId(R.id.button_dark_pressed_topline);
        shape.setColor(myApplication.defaultTheme.topLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.pressedLayers.findDrawableByLayerId(R.id.button_dark_pressed_leftline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.leftLineColor, myApplication.defaultTheme.leftLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.pressedLayers.findDrawableByLayerId(R.id.button_dark_pressed_rightline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.rightLineColor, myApplication.defaultTheme.rightLineColor);
        background = (GradientDrawable) myApplication.defaultTheme.pressedLayers.findDrawableByLayerId(R.id.button_dark_pressed_background);
        myApplication.defaultTheme.applyEdgeColors(background, myApplication.defaultTheme.backgroundEnd, myApplication.defaultTheme.backgroundStart);

        shape = (GradientDrawable) myApplication.defaultTheme.selectedLayers.findDrawableByLayerId(R.id.button_dark_selected_topline);
        shape.setColor(myApplication.defaultTheme.topLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.selectedLayers.findDrawableByLayerId(R.id.button_dark_selected_leftline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.leftLineColor, myApplication.defaultTheme.leftLineColor);
        shape = (GradientDrawable) myApplication.defaultTheme.selectedLayers.findDrawableByLayerId(R.id.button_dark_selected_rightline);
        myApplication.defaultTheme.applyEdgeColors(shape, myApplication.defaultTheme.rightLineColor, myApplication.defaultTheme.rightLineColor);
        background = (GradientDrawable) myApplication.defaultTheme.selectedLayers.findDrawableByLayerId(R.id.button_dark_selected_background);
        myApplication.defaultTheme.applyEdgeColors(background, myApplication.defaultTheme.backgroundEnd, myApplication.defaultTheme.backgroundStart);
        myApplication.defaultTheme.applyStateDrawables(
                myApplication.defaultTheme.normalBackground.change_background ? myApplication.defaultTheme.normalBackground.getBackgroundDrawable() : myApplication.defaultTheme.normalLayers,
                myApplication.defaultTheme.pressedBackground.change_background ? myApplication.defaultTheme.pressedBackground.getBackgroundDrawable() : myApplication.defaultTheme.pressedLayers,
                myApplication.defaultTheme.selectedBackground.change_background ? myApplication.defaultTheme.selectedBackground.getBackgroundDrawable() : myApplication.defaultTheme.selectedLayers
        );
    }

    public final void runSearch() {
        boolean wildcard = (filterText.contains("*") || filterText.contains("#"))
                && (textSearchMode || MainActivity.wildcardSearchEnabled);
        wildcardMode = wildcard;
        if (!wildcard) {
            filterText = filterText.trim();
        }
        String query;
        if (textSearchMode) {
            searchString = toSearchCase(filterText);
            plusQuery = PhoneNumberUtils2.removeChar(filterText, '+');
            query = searchString;
        } else {
            searchString = PhoneNumberUtils2.replaceChar(filterText, '+', '0');
            plusQuery = PhoneNumberUtils2.removeChar(android.telephony.PhoneNumberUtils.convertKeypadLettersToDigits(filterText.replace('\u2423', ' ')), '+');
            query = wildcardMode || MainActivity.zeroAsSeparator && MainActivity.separatorSearchEnabled
                    ? searchString.replace('\u2423', ' ').replace('0', ' ')
                    : searchString.replace('\u2423', ' ');
        }
        buildHighlightPatterns(query);
        Cursor cursor = dbService.callDatabase.queryContacts(searchString, currentTab, filterMode, groupMode, textSearchMode,
                layoutSettings, wildcardMode, null, MainActivity.searchOptions);
        if (cursor != null) {
            if (!layoutSettings.directOrder) {
                prepareListUpdate();
            }
            adapter.swapCursor(cursor);
            LayoutSettings settings = layoutSettings;
            // bottom-up lists keep the last item in view
            int position = settings != null && !settings.directOrder ? contactGrid.getCount() - 1 : 0;
            contactGrid.setSelection(position);
        }
    }
    public static int defaultCode = 42;

    public static final class Placeholder {}

    public Drawable getButtonDrawable(int id, int layoutDirection, int theme, int iconId, boolean isOtherRightIcon, Object info) {
        // info may carry a ContactInfoHolder or a Placeholder
        ContactInfoHolder ci = null;
        Placeholder ph = null;
        if (info != null) {
            if (info instanceof ContactInfoHolder) {
                ci = (ContactInfoHolder) info;
            } else if (info instanceof Placeholder) {
                ph = (Placeholder) info;
            }
        }
        switch (id) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39: {
                // Numeric button with a contact picture
                if (activity != null && activity.labels != null
                        && activity.contactIds != null && activity.expandedFlags != null) {
                    final int position = id - 32;
                    if (activity.contactIds[position] >= 0) {
                        PhotoSource ph2 = dbService.contactPhotoLoader;
                        Bitmap bmp = ph2.memoryCache.get(activity.contactIds[position]);
                        if (bmp != null) {
                            return new BitmapDrawable(bmp);
                        } else {
                            // Use default picture
                            return activity.defaultIcon;
                        }
                    } else if (activity.expandedFlags[position]) {
                        return activity.defaultIcon;
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.dialButton, theme);
                    }
                } else {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.dialButton, theme);
                }
            }
            case 40:
                if (!MainActivity.autoSpacingEnabled) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.plusButton, theme);
                } else if (isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.plusButton, theme);
                } else {
                    boolean isTextField = titleLabel.getInputType() == InputType.TYPE_CLASS_TEXT;
                    if (isTextField) {
                        int pos = Math.min(Math.max(titleLabel.getSelectionStart(), 0),
                                Math.max(titleLabel.getSelectionEnd(), 0));
                        if (pos == 0) {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.plusButton, theme);
                        } else {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.spaceButton, theme);
                        }
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.spaceButton, theme);
                    }
                }
            case 43:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.sendButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 44:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.groupButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 45:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.copyButton, theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.copyButton, theme);
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 46:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.favoritesButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 47:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.callStyle(), theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    if (MainActivity.dialingMode == 1) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.callStyle(), theme);
                    } else {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.copyButton, theme);
                    }
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 48:
                if (MainActivity.dialingMode == 1) {

                    if (ci == null && ph == null) {
                        if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                            return myApplication.defaultTheme.drawableFor(
                                    myApplication.defaultTheme.endCallStyle(), theme);
                        } else {
                            return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                    theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                        }
                    } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.endCallStyle(), theme);
                    } else if (ph != null) {
                        throw null;
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 49:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.callLogButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 50:
                if (MainActivity.dialingMode == 1
                        && !isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.smsButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 51:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.voicemailButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 53:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.addContactButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 54:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.drawableFor(
                                myApplication.defaultTheme.mergeButton, theme);
                    } else {
                        return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.mergeButton, theme);
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 55:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.hiddenContactsButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }

            case 1000:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.muteButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1001:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.muteButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1002:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.speakerButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1003:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.holdButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1004:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.recordButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1005:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.drawableFor(
                            myApplication.defaultTheme.transferButton, theme);
                } else {
                    return myApplication.defaultTheme.fallbackDrawable(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
        }
        return null;
    }

    public int getButtonLabelRes(int id, int layoutDirection, int theme, int iconId, boolean isOtherRightIcon, Object info) {
        // info may carry a ContactInfoHolder or a Placeholder
        ContactInfoHolder ci = null;
        Placeholder ph = null;
        if (info != null) {
            if (info instanceof ContactInfoHolder) {
                ci = (ContactInfoHolder) info;
            } else if (info instanceof Placeholder) {
                ph = (Placeholder) info;
            }
        }
        switch (id) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                return myApplication.defaultTheme.dialButton.labelRes;
            case 40:
                if (!MainActivity.autoSpacingEnabled ) {
                    return R.string.buttonplus;
                } else if (isSearchActive()) {
                    return R.string.buttonplus;
                } else {
                    boolean isTextField = titleLabel.getInputType() == InputType.TYPE_CLASS_TEXT;
                    if (isTextField) {
                        int pos = Math.min(Math.max(titleLabel.getSelectionStart(), 0),
                                Math.max(titleLabel.getSelectionEnd(), 0));
                        if (pos == 0) {
                            // At the start of the field the key enters '+'
                            return R.string.buttonplus;
                        } else {
                            return R.string.buttonspace;
                        }
                    } else {
                        return R.string.buttonspace;
                    }
                }
            case 43:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.sendButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 44:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.groupButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 45:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.copyButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.copyButton.labelRes;
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 46:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.favoritesButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 47:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.shareButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    if (MainActivity.dialingMode == 1) {
                        return myApplication.defaultTheme.shareButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.copyButton.labelRes;
                    }
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 48:

                if (MainActivity.dialingMode == 1) {
                    if (ci == null && ph == null) {
                        if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                            return myApplication.defaultTheme.deleteButton.labelRes;
                        } else {
                            return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                    theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                        }
                    } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                        return myApplication.defaultTheme.deleteButton.labelRes;
                    } else if (ph != null) {
                        throw null;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 49:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.callLogButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 50:
                if (MainActivity.dialingMode == 1
                        && !isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.smsButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 51:
                if (!isSearchActive()) {
                    return myApplication.defaultTheme.voicemailButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 53:
                if (!isSearchActive()) {
                    return R.string.action_add_to_contacts;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 54:
                if (ci == null && ph == null) {
                    if (isNotSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                        return myApplication.defaultTheme.mergeButton.labelRes;
                    } else {
                        return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                                theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                    }
                } else if (ci != null && ci.starred && !TextUtils.isEmpty(ci.lookupKey)) {
                    return myApplication.defaultTheme.mergeButton.labelRes;
                } else if (ph != null) {
                    throw null;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }
            case 55:
                if (!isSearchActive() && (keyboardVisible || MainActivity.badgesVisible)) {
                    return myApplication.defaultTheme.hiddenContactsButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 9, isOtherRightIcon, info);
                }

            case 1000:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.muteButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1001:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.muteButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1002:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.speakerButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1003:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.holdButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1004:
                if (ci != null && ci.selected || ph != null) {
                    return myApplication.defaultTheme.recordButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }
            case 1005:
                if (ci != null && ci.selected && ci.dataId >= 0) {
                    return myApplication.defaultTheme.transferButton.labelRes;
                } else {
                    return myApplication.defaultTheme.fallbackLabel(CONTACT_LIST, ONE_HAND_RIGHT,
                            theme, iconId, false, layoutDirection, 17, isOtherRightIcon, info);
                }

        }
        return R.string.contact_details_unknown;
    }

    // Returns -2 when no mode is selected or the selected background has its flag set
    public final int clampByTheme(int value) {
        int mode = dividerHeight;
        if (mode != 0) {
            boolean isNinePatch = false;
            switch (mode) {
                case 2:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundB.isNinePatch;
                    break;
                case 3:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundE.isNinePatch;
                    break;
                case 4:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundD.isNinePatch;
                    break;
                case 5:
                    isNinePatch = myApplication.defaultTheme.themeBackgroundC.isNinePatch;
                    break;
            }
            if (!isNinePatch) {
                return value;
            }
        }

        return -2;
    }

    public static HashSet<Integer> clickableViewIds;

    public Button contactsButton;

    public static int pendingCount;
    public static boolean fullTextSearchShown;
    public String searchQuery;

    public final void updateKeypadViews(int firstKeyCode, int lastKeyCode, View parentView) {
        boolean visible = parentView != null;
        boolean forceUpdates = visible || keyboardVisible;
        final boolean[] dirtyFlags = {false, false, false, false};
        int layoutIndex = -1;
        boolean labelChanged = false;

        for (ButtonConfig config : MainActivity.buttonConfigs.values()) {

            if (visible) {
                if (config.sizeA != 5) {
                    continue;
                }

                layoutIndex = 0;
            } else {
                if (config.sizeA == 5) continue;
                if (config.sizeA == 0) {
                    layoutIndex = 1;
                } else if (config.sizeA == 1) {
                    layoutIndex = 2;
                } else if (config.sizeA == 2) {
                    layoutIndex = 3;
                }
            }

            int clickAction = config.onClickActions[currentTab];
            int longTapAction = config.onLongTapActions[currentTab];
            boolean isBadge = false;
            boolean actionAvailabilityChanged = false;
            if (config.sizeA == 2) {
                if (config.sizeC == 2) {
                    if (config.sizeB == R.id.iv_VM_icon || config.sizeB == R.id.iv_FTS_icon
                            || config.sizeB == R.id.iv_VS_icon) {
                        if (showActionIcons) {
                            actionAvailabilityChanged = true;
                            clickAction = config.onClickNaActions[currentTab];
                            longTapAction = config.onLongTapNaActions[currentTab];
                        }
                    } else if (config.sizeB != R.id.iv_SB_icon && animateChanges) {
                        actionAvailabilityChanged = true;
                        isBadge = true;
                        clickAction = config.onClickNaActions[currentTab];
                        longTapAction = config.onLongTapNaActions[currentTab];
                    }
                }
            }
            if ((firstKeyCode < 0 || clickAction >= firstKeyCode && clickAction <= lastKeyCode
                    || config.onClickNaActions[currentTab] == 40) && (visible
                    || (config.sizeB != -1 && !config.hideButton && !config.invisibleButton))) {

                View targetView = null;
                Object tag = null;
                if (visible) {
                    if (config.sizeB != -1) {
                        targetView = parentView.findViewById(config.sizeB);
                        tag = parentView.getTag();
                    }
                } else {
                    targetView = findViewById(config.sizeB);
                }
                if (visible && (config.hideButton || config.invisibleButton)) {
                    for (int valueId : config.extraValues) {
                        if (valueId != config.sizeB) {
                            View targetView2 = parentView.findViewById(valueId);
                            if (targetView2 != null) {
                                targetView2.setVisibility(config.hideButton ? View.GONE : View.INVISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }

                        }
                    }
                } else if (targetView != null) {
                    if (isBadge)
                        ((RoundedQuickContactBadge) targetView).setNoMask(clickAction < 32 || clickAction > 39);

                    // 52 hides the button, 56 makes it invisible
                    if (!(clickAction == 52 || clickAction == 56)) {

                        if ((longTapAction == 52 || longTapAction == 56)
                                && ((clickAction >= 43 && clickAction <= 100) ||
                                (clickAction >= 1000 && clickAction < 2000))) {
                            int textResId = getButtonLabelRes(clickAction, longTapAction, config.sizeA,
                                    currentTab, forceUpdates, tag);
                            if (textResId == R.string.hide_button) {
                                if (targetView.getVisibility() != View.GONE) {
                                    targetView.setVisibility(View.GONE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                                continue;
                            } else if (textResId == R.string.invisible_button) {
                                if (targetView.getVisibility() != View.INVISIBLE) {
                                    targetView.setVisibility(View.INVISIBLE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                                continue;
                            } else if (targetView.getVisibility() != View.VISIBLE) {
                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }

                        } else if (targetView.getVisibility() != View.VISIBLE) {
                            if ((this.containsKeyCode(config.onClickActions) || containsKeyCode(config.onLongTapActions))
                                    && config.enabled[currentTab]) {
                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            } else {
                                if (!actionAvailabilityChanged || clickAction == 17)
                                    continue;

                                if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                    MainActivity mainActivity = activity;
                                    if (mainActivity != null) {
                                        boolean[] expandedFlags = mainActivity.expandedFlags;
                                        if (expandedFlags != null && !expandedFlags[clickAction - 32])
                                            continue;
                                    }
                                }

                                targetView.setVisibility(View.VISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }
                        }

                        if (config.sizeC == 0) {
                            boolean useDefaultIcon;

                            if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                int slot = clickAction - 32;
                                MainActivity mainActivity = activity;
                                if (mainActivity != null) {
                                    boolean[] expandedFlags = mainActivity.expandedFlags;
                                    if (expandedFlags == null) {
                                        useDefaultIcon = true;
                                    } else if (!expandedFlags[slot]) {
                                        ImageView slotView = (ImageView) targetView;
                                        AppSettings2 theme = myApplication.defaultTheme;
                                        slotView.setImageDrawable(theme.getPlaceholderDrawable(theme.emptySlotIcon, config.sizeA));
                                        useDefaultIcon = false;
                                    } else {
                                        long[] contactIds = mainActivity.contactIds;
                                        if (contactIds == null || contactIds[slot] < 0L) {
                                            useDefaultIcon = true;
                                        } else {
                                            dbService.contactPhotoLoader.loadPhotoInto(contactIds[slot], targetView, 24.0F, 4.0F,
                                                    this.activity.iconDrawables, slot);
                                            useDefaultIcon = false;
                                        }
                                    }
                                } else {
                                    useDefaultIcon = false;
                                }
                            } else {
                                useDefaultIcon = true;
                            }

                            if (useDefaultIcon) {
                                ImageButton btnLeft = (ImageButton) targetView;
                                AppSettings2 settings2 = myApplication.defaultTheme;
                                btnLeft.setImageDrawable(settings2.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                        this.currentTab, !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                        forceUpdates, tag));
                            }

                        } else if (config.sizeC == 1) {
                            if (fitTextEnabled) {
                                Button btnLeft = (Button) targetView;
                                boolean useDefaultIcon;

                                if (config.showAction && clickAction >= 32 && clickAction <= 39) {
                                    int slot = clickAction - 32;
                                    MainActivity mainActivity = activity;
                                    if (mainActivity != null) {
                                        boolean[] expandedFlags = mainActivity.expandedFlags;
                                        if (expandedFlags == null) {
                                            useDefaultIcon = true;
                                        } else if (!expandedFlags[slot]) {
                                            AppSettings2 theme = myApplication.defaultTheme;
                                            btnLeft.setCompoundDrawablesWithIntrinsicBounds(null,
                                                    theme.getPlaceholderDrawable(theme.emptySlotIcon, config.sizeA), null, null);
                                            useDefaultIcon = false;
                                        } else {
                                            long[] contactIds = mainActivity.contactIds;
                                            if (contactIds == null || contactIds[slot] < 0L) {
                                                useDefaultIcon = true;
                                            } else {
                                                dbService.contactPhotoLoader.loadPhotoInto(contactIds[slot], targetView, 24.0F, 4.0F,
                                                        this.activity.iconDrawables, slot);
                                                useDefaultIcon = false;
                                            }
                                        }
                                    } else {
                                        useDefaultIcon = false;
                                    }
                                } else {
                                    useDefaultIcon = true;
                                }

                                if (useDefaultIcon) {
                                    btnLeft.setCompoundDrawablesWithIntrinsicBounds(null,
                                            myApplication.defaultTheme.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                                    this.currentTab,
                                                    !config.showAction,
                                                    config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                                    config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                                    forceUpdates, tag),
                                            null, null);
                                }

                                String oldText = btnLeft.getText().toString();
                                AppSettings2 settings = myApplication.defaultTheme;
                                String newText = this.context.getString(settings.getButtonTextRes(this.anchor, this.context, config.sizeA,
                                        this.currentTab,
                                        !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[this.currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[this.currentTab],
                                        forceUpdates, tag));

                                newText = config.buttonLabel ? (!config.showAction && config.buttonName.length() > 0 ? config.buttonName : newText) : "";
                                if (!oldText.equals(newText)) {
                                    btnLeft.setText(newText);
                                    labelChanged = true;
                                }
                            }

                        } else if (config.sizeC == 2) {
                            if ((config.flags & 2) == 2 || (config.flags & 8) == 8) {
                                boolean useDefaultIcon;

                                if (config.showAction) {
                                    int unavailableAction = config.onClickNaActions[currentTab];
                                    if (unavailableAction >= 32 && unavailableAction <= 39) {
                                        int slot = unavailableAction - 32;
                                        MainActivity mainActivity = activity;
                                        if (mainActivity != null) {
                                            boolean[] expandedFlags = mainActivity.expandedFlags;
                                            if (expandedFlags == null) {
                                                useDefaultIcon = true;
                                            } else if (!expandedFlags[slot]) {
                                                ImageView slotView = (ImageView) targetView;
                                                AppSettings2 theme = myApplication.defaultTheme;
                                                slotView.setImageDrawable(theme.getPlaceholderDrawable(theme.hiddenSlotIcon, config.sizeA));
                                                targetView.setVisibility(View.INVISIBLE);
                                                useDefaultIcon = false;
                                            } else {
                                                long[] contactIds = mainActivity.contactIds;
                                                if (contactIds == null || contactIds[slot] < 0L) {
                                                    useDefaultIcon = true;
                                                } else {
                                                    dbService.contactPhotoLoader.loadPhoto(contactIds[slot], targetView);

                                                    if (targetView.getVisibility() != View.VISIBLE)
                                                        targetView.setVisibility(View.VISIBLE);

                                                    useDefaultIcon = false;
                                                }
                                            }
                                        } else {
                                            useDefaultIcon = false;
                                        }
                                    } else {
                                        useDefaultIcon = true;
                                    }
                                } else {
                                    useDefaultIcon = true;
                                }
                                if (useDefaultIcon) {
                                    ImageView slotView = (ImageView) targetView;
                                    AppSettings2 settings = myApplication.defaultTheme;
                                    slotView.setImageDrawable(settings.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                            this.currentTab, !config.showAction,
                                            config.showAction ? config.onClickNaActions[currentTab] : config.staticIcons[this.currentTab],
                                            config.showAction ? config.onLongTapNaActions[currentTab] : config.staticIcons[this.currentTab],
                                            forceUpdates, tag));
                                }
                            } else {
                                ImageView slotView = (ImageView) targetView;
                                slotView.setImageDrawable(myApplication.defaultTheme.getButtonDrawable(this.anchor, this.context, config.sizeA,
                                        currentTab, !config.showAction,
                                        config.showAction ? clickAction : config.staticIcons[currentTab],
                                        config.showAction ? longTapAction : config.staticIcons[currentTab],
                                        forceUpdates, tag));
                            }
                        }

                        if ((config.flags & 1) == 1) {
                            if (config.showSelected) {
                                int index;
                                if (config.showAction) {
                                    index = clickAction;
                                } else {
                                    index = config.staticIcons[currentTab];
                                }

                                targetView.setSelected(index == currentTab);
                            } else if (targetView.isSelected()) {
                                targetView.setSelected(false);
                            }
                        }
                    } else {
                        if (visible) {
                            for (int valueId : config.extraValues) {
                                if (valueId != config.sizeB) {
                                    View targetView2 = parentView.findViewById(valueId);
                                    if (targetView2 != null) {
                                        targetView2.setVisibility(clickAction == 52 ? View.GONE : View.INVISIBLE);
                                        dirtyFlags[layoutIndex] = true;
                                    }

                                }
                            }
                        } else {
                            if (clickAction == 52) {
                                if (targetView.getVisibility() != View.GONE) {
                                    targetView.setVisibility(View.GONE);
                                    dirtyFlags[layoutIndex] = true;
                                }
                            } else if (targetView.getVisibility() != View.INVISIBLE) {
                                targetView.setVisibility(View.INVISIBLE);
                                dirtyFlags[layoutIndex] = true;
                            }
                        }
                    }
                }
            }

        }
        if (dirtyFlags[1]) {
            invalidateVisibleChildren(MainActivity.bottomMenuCompact ? R.id.bottom_navigator_menu_main :
                    R.id.bottom_navigator_menu_compact);
        }
        if (dirtyFlags[2]) {
            invalidateVisibleChildren(
                    MainActivity.navigatorMode == 0  ?  R.id.top_main_header_layout:
                            MainActivity.navigatorMode == 1  ? R.id.top_navigator_menu_main:
                                    R.id.top_navigator_menu_compact);
        }
        if (dirtyFlags[3]) {
            View keypadView = findViewById(R.id.keypad);

            if (keypadView.getVisibility() == View.VISIBLE) {

                View keyboardView = findViewById(R.id.bottom_interface3);

                ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
                params.height = this.clampByTheme(getKeyboardDimensions().fullHeight);
                keyboardView.requestLayout();

            }
        }
        if (labelChanged)
            fitBottomNavText();
    }

    @Override
    public void clearViews(String propertyName) {
        titleLabel.setText("1234567");
        titleLabel.setSelected(true);
        themedViews.clear();
        switch (propertyName) {
            case "cbs_numpad_buttons_normal":
            case "cbs_numpad_buttons_pressed":
            case "cbs_numpad_buttons_selected":
                this.collectKeypadViews();
                break;
            case "cbs_numpad_addbuttons_normal":
            case "cbs_numpad_addbuttons_pressed":
                setViews(true);
                break;
            case "cbs_numpad_dialednumber_normal":
            case "cbs_numpad_dialednumber_pressed":
            case "cbs_numpad_dialednumber_selected":
                this.collectInputViews();
                break;
            case "cbs_headerfooter_buttons_normal":
            case "cbs_headerfooter_buttons_pressed":
            case "cbs_headerfooter_buttons_selected":
                this.collectTopViews();
                break;
            case "cbs_bottommenu_buttons_normal":
            case "cbs_bottommenu_buttons_pressed":
            case "cbs_bottommenu_buttons_selected":
                this.collectBottomViews();
                break;
            case "cbs_headerfooter_iconsbuttons_normal":
            case "cbs_headerfooter_iconsbuttons_pressed":
                this.collectOptionViews();
                break;
            case "cbs_headerfooter_headingslike_normal":
            case "cbs_headerfooter_headingslike_pressed":

                this.collectModeIndicatorViews();
                break;
            case "cbs_listview_normal":
            case "cbs_listview_pressed":
                collectViews(0, true);
                break;
            case "cbs_listview_section_normal":
                collectLabelViews();
                break;
            case "cbs_listview_iconsbuttons_normal":
            case "cbs_listview_iconsbuttons_pressed":
                collectViews(1, true);
                break;
            default:
                if (!propertyName.startsWith("clr_")) {
                    if (propertyName.startsWith("theme_customize_main_settings_screen")) {
                        this.resetMainFrame();
                    }

                    return;
                }

                String colorGroup;
                if (propertyName.startsWith("clr_theme_color_activity")) {
                    colorGroup = "clr_theme_color_activity";
                } else if (propertyName.startsWith("clr_theme_color_headerfooter")) {
                    colorGroup = "clr_theme_color_headerfooter";
                } else if (propertyName.startsWith("clr_theme_color_bottommenu")) {
                    colorGroup = "clr_theme_color_bottommenu";
                } else if (propertyName.startsWith("clr_theme_color_listview")) {
                    colorGroup = "clr_theme_color_listview";
                } else if (propertyName.startsWith("clr_theme_color_numpad")) {
                    colorGroup = "clr_theme_color_numpad";
                } else if (propertyName.startsWith("clr_theme_color_dialog")) {
                    colorGroup = "clr_theme_color_dialog";
                } else {
                    colorGroup = "";
                }

                if (colorGroup.equals("clr_theme_color_listview")) {
                    this.collectViews(0, true);
                } else if (colorGroup.equals("clr_theme_color_headerfooter")) {
                    this.collectTopViews();
                } else if (colorGroup.equals("clr_theme_color_bottommenu")) {
                    this.collectBottomViews();
                } else if (colorGroup.equals("clr_theme_color_numpad")) {
                    this.collectKeypadViews();
                    this.setViews(false);
                    this.themedViews.add(titleLabel);
                }

        }

    }

    @Override
    public void show(String propertyName) {
        super.show(propertyName);
        applyKeyboardMode(keyboardVisible, true);

    }
    public LinearLayout bottomBar;
    public LayoutSettings displaySettings;
    public String currentGroup;

    public TextView countView;

    // ── Нижние кнопки ─────────────────────────────────────────────────────────

    public Button favoritesButton;

    public Button historyButton;
    public AGLinearLayout bottomInterfaceLayout;

    public String contactFilter = "";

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
        clickableViewIds.add(R.id.iv_FTS_icon);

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
        clickableViewIds.add(R.id.digitsText);                      //  the typed number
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
        // letters typed in the search box narrow the list as the dial pad's digits do
        this.fullTextSearchEdit.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(android.text.Editable s) {
                if (!fullTextSearchShown) return;
                emptyQuery = s.toString();
                reloadCursor();
            }
        });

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
            if (myApplication.defaultTheme.fullScreenMode && myApplication.defaultTheme.tintStatusBar) {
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

        // no gesture tracking on the panels: their buttons get the touches
        for (int panelId : new int[]{R.id.top_navigator_menu, R.id.bottom_interface3, R.id.bottom_navigator_menu}) {
            ((AGLinearLayout) findViewById(panelId)).touchHelper.initialized = false;
            ((AGLinearLayout) findViewById(panelId)).touchEnabled = false;
        }

        if (MainActivity.isStarredEnabled)   ((ImageView) findViewById(R.id.iv_VS_icon)).setVisibility(View.VISIBLE);
        else                                 ((ImageView) findViewById(R.id.iv_VS_icon)).setVisibility(View.GONE);

        if (roundedEdgeEnabled) findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.VISIBLE);

        setDefaultBackgrounds(true, true);
        // the theme's colours and icons, the dial row's action icons (search box, spaces, voice search) among them
        applyTheme(false, true);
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
    public String tabTitle;

    // Screen and layout mode the theme's fallback button drawables are asked for.
    public static final int CONTACT_LIST = 2;
    public static final int ONE_HAND_RIGHT = 1;

    // View groups the theme preview restyles.
    public static final int[] numpadButtonIds = {R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8,
            R.id.button9, R.id.buttonstar, R.id.button0, R.id.buttonpound};
    public static final int[] numpadAddButtonIds = {R.id.dialButton, R.id.deleteButton};
    public static final int[] headerButtonIds = {R.id.btnTopFavorites, R.id.btnTopHistory,
            R.id.btnTopContacts, R.id.btnTopDialpad, R.id.btnTopLeftCompact,
            R.id.btnTopMiddle0Compact, R.id.btnTopMiddle1Compact, R.id.btnTopRightCompact};
    public static final int[] bottomMenuButtonIds = {R.id.btnFavorites, R.id.btnHistory,
            R.id.btnContacts, R.id.btnDialpad, R.id.btnLeftCompact, R.id.btnMiddle0Compact,
            R.id.btnMiddle1Compact, R.id.btnRightCompact};
    public static final int[] headerIconIds = {R.id.ib_mainOptionsMenu, R.id.ib_mainModeIndicator,
            R.id.ib_mainFilteringMode, R.id.ib_mainGroupingMode, R.id.ib_mainVisibilityMode};
    public static final int[] headingIds = {R.id.main_header, R.id.tvSubModeInfo, R.id.tvItemsCount};

    // Views whose backgrounds follow the normal/pressed/selected theme state.
    public ArrayList<View> themedViews = new ArrayList<View>();
    // Theme caller id handed to the panels' touch helpers.
    public int anchorTop = 1;
    public boolean useDarkKeypad;

    public final void setGroupBackground(int[] ids, Drawable background) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null)
                v.setBackgroundDrawable(background == null ? null : background.getConstantState().newDrawable());
        }
    }

    public final void invalidateGroup(int[] ids) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) v.invalidate();
        }
    }

    public final void refreshList() {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (contactGrid != null) contactGrid.invalidateViews();
    }

    public final boolean isKeyboardExpanded() {
        return keyboardVisible;
    }

    public final void applyKeyboardSliderBackground(boolean expanded) {
        BackgroundSettings bg = expanded ? myApplication.defaultTheme.keyboardSliderExpandedBg
                : myApplication.defaultTheme.keyboardSliderCollapsedBg;
        View slider = findViewById(R.id.keyboardUpDnView);
        if (slider != null && bg != null && bg.change_background)
            slider.setBackgroundDrawable(bg.getBackgroundDrawable());
    }

    public final void applyKeyboardMode(boolean visible, boolean animated) {
        setKeyboardVisibility(visible, animated);
        applyKeyboardSliderBackground(visible);
    }

    public final void applyKeyStyle(TextView tv, ViewStyle style, int textSize) {
        if (tv == null) return;
        if (style != null && style.change_font) {
            tv.setTextSize(style.font_size);
            tv.setTypeface(tv.getTypeface(), style.font_typeface);
        } else {
            tv.setTextSize(textSize);
        }
    }

    public final void applyNumpadButtonBackgrounds() {
        setGroupBackground(numpadButtonIds, myApplication.defaultTheme.getDialpadButtonBackground());
    }

    public final void applyNumpadAddButtonBackgrounds() {
        setGroupBackground(numpadAddButtonIds, myApplication.defaultTheme.getDialButtonBackground());
    }

    public final void applyDialedNumberBackgrounds() {
        setGroupBackground(new int[]{R.id.dialingNumberFieldFrameLayout}, myApplication.defaultTheme.getDialedLabelBackground());
    }

    public final void applyHeaderButtonBackgrounds() {
        setGroupBackground(headerButtonIds, myApplication.defaultTheme.getTopNavigatorButtonBackground());
    }

    public final void applyBottomMenuButtonBackgrounds() {
        setGroupBackground(bottomMenuButtonIds, myApplication.defaultTheme.getNavigatorButtonBackground());
    }

    public final void applyHeaderIconBackgrounds() {
        setGroupBackground(headerIconIds, myApplication.defaultTheme.getHeaderButtonBackground());
    }

    public final void applyHeadingBackgrounds() {
        setGroupBackground(headingIds, myApplication.defaultTheme.getHeaderTextBackground());
    }

    public final void applyListBackgrounds() {
        setListViewBackground(true);
        refreshList();
    }

    public final void setDefaultBackgrounds(boolean lists, boolean buttons) {
        if (buttons) {
            applyNumpadButtonBackgrounds();
            applyNumpadAddButtonBackgrounds();
            applyDialedNumberBackgrounds();
            applyHeaderButtonBackgrounds();
            applyBottomMenuButtonBackgrounds();
            applyHeaderIconBackgrounds();
            applyHeadingBackgrounds();
        }
        if (lists) applyListBackgrounds();
    }

    public final void refreshFormsBackground() {
        setScreenBackgrounds(true);
    }

    public final void updateNumpadButtons() {
        invalidateGroup(numpadButtonIds);
    }

    public final void updateNumpadAddButtons() {
        invalidateGroup(numpadAddButtonIds);
    }

    public final void updateDialedNumber() {
        invalidateVisibleChildren(R.id.dialingNumberFieldFrameLayout);
    }

    public final void updateHeaderButtons() {
        invalidateGroup(headerButtonIds);
    }

    public final void updateBottomMenuButtons() {
        invalidateGroup(bottomMenuButtonIds);
    }

    public final void updateHeaderIconButtons() {
        invalidateGroup(headerIconIds);
    }

    public final void updateHeadings() {
        invalidateGroup(headingIds);
    }

    public final void updateHeaderDrawables() {
        invalidateVisibleChildren(R.id.top_navigator_menu);
    }

    public final void updateBottomMenuDrawables() {
        invalidateVisibleChildren(R.id.bottom_navigator_menu);
    }

    public final void updateNumpadIcons() {
        invalidateGroup(numpadAddButtonIds);
        invalidateGroup(statusIconIds);
    }

    public final void applyNumpadIcons(boolean animated) {
        applyButtonDrawables();
    }

    public final void updateSections() {
        refreshList();
    }

    public final void updateSectionDividers() {
        refreshList();
    }

    public final void applySectionBackgrounds() {
        refreshList();
    }

    public final void applyListIcons() {
        refreshList();
    }

    public final void applyListDivider() {
        refreshList();
    }

    public final void applyButtonsDivider() {
        refreshList();
    }

    public final void applyPhotoStyle() {
        refreshList();
    }

    public final void prepareListUpdate() {
        // stop a running fling before the cursor changes under it
        if (contactGrid != null) contactGrid.smoothScrollBy(0, 0);
    }

    public final void refreshMenuLayout() {
        findViewById(R.id.bottom_navigator_menu_main).setVisibility(MainActivity.bottomMenuCompact ? View.GONE : View.VISIBLE);
        findViewById(R.id.bottom_navigator_menu_compact).setVisibility(MainActivity.bottomMenuCompact ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_main_header_layout).setVisibility(MainActivity.flagN4 ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_navigator_menu_main).setVisibility(MainActivity.navigatorMode == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_navigator_menu_compact).setVisibility(MainActivity.navigatorMode == 2 ? View.VISIBLE : View.GONE);
    }

    public final void applyLayoutMode(int mode, boolean refresh) {
        if (refresh) refreshList();
    }

    public final void applyNavBarMode(boolean visible, boolean animated) {
        findViewById(R.id.bottom_navigator_transparent_navbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ContactListFragment(Context paramContext, int paramInt1, boolean paramBoolean, int paramInt2) {
        super(paramContext, paramInt1, "MainActivityPreview", paramBoolean, paramInt2);
    }

    public void selectTab(int paramInt) {
        this.currentTab = paramInt;

        setScreenBackgrounds(false);

        updateKeypadViews(-1, -1, null);

        switch (this.currentTab) {
            case 0:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_favorites);
                break;
            case 1:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_history);
                break;

            case 2:
                this.tabTitle = getResources().getString(R.string.bottom_navigator_contacts);

                break;
        }
        switch (this.currentTab) {
            case 0:
                this.filterMode = MainActivity.favoritesFilterMode;

                this.contactName = getResources().getStringArray(R.array.filtering_modes_favorites)[filterMode];
                this.groupMode = MainActivity.favoriteSortMode;
                this.filterText = getResources().getStringArray(R.array.grouping_modes_favorites)[groupMode];
                break;
            case 1:
                this.filterMode = 0;

                this.contactName = getResources().getStringArray(R.array.filtering_modes_history)[filterMode];
                this.groupMode = MainActivity.alternateSortMode;
                int[] groupValues = getResources().getIntArray(R.array.grouping_modes_history_values);
                String[] groupNames = getResources().getStringArray(R.array.grouping_modes_history);
                // Position of the current grouping mode among the history values, 0 if absent
                int index = 0;
                for (int i = 0; i < groupValues.length; i++) {
                    if (groupValues[i] == this.groupMode) {
                        index = i;
                        break;
                    }
                }
                this.filterText = groupNames[index];
                break;
            case 2:
                this.filterMode = MainActivity.contactsFilterMode;
                if (this.filterMode == 2) {
                    this.contactName = ((this.activity == null) || (this.activity.autoFocus) ? "" : "!") + getResources().getStringArray(R.array.filtering_modes_contacts)[this.filterMode] + " (" + this.dialedText + ")";
                } else {
                    this.contactName = getResources().getStringArray(R.array.filtering_modes_contacts)[this.filterMode];
                }
                this.groupMode = MainActivity.contactsGroupMode;

                this.filterText = getResources().getStringArray(R.array.grouping_modes_contacts)[this.groupMode];
                break;
        }
        this.footerLabel.setText(this.tabTitle);
        refreshListState();

        reloadCursor();
    }

    public final void collectViews(int viewType, boolean clearExisting) {

        if (clearExisting) views.clear();
        int visibleItems = Math.max(8, this.adapter.getCount());

        for (int i = 0; i < visibleItems; i++) {
            View rootView = this.contactGrid.getChildAt(i);
            if (rootView == null) continue;

            if (viewType == 0) {
                views.add(rootView);
            } else {
                ContactInfoHolder holder = (ContactInfoHolder) rootView.getTag();

                if (holder != null) {
                    View target = null;

                    switch (viewType) {
                        case 3:
                            target = holder.sectionDivider;
                            break;
                        case 2:
                            target = holder.bottomDivider;
                            break;
                        case 1:
                            target = holder.rightButton;
                            break;
                        case 4:
                            target = holder.badgeView;
                            break;
                        case 5:
                            target = holder.nameView;
                            break;
                        case 6:
                            target = holder.firstLineView;
                            break;
                        case 7:
                            target = holder.nicknameView;
                            break;
                        case 8:
                            target = holder.jobView;
                            break;
                        case 9:
                            target = holder.noteView;
                            break;
                        case 10:
                            target = holder.departmentView;
                            break;
                        case 11:
                            target = holder.phoneticView;
                            break;
                        case 12:
                            target = holder.titleView;
                            break;
                        case 13:
                            target = holder.dualSimText;
                            break;
                        case 14:
                            target = holder.subtitleView;
                            break;
                    }
                    if (target != null) {
                        views.add(target);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        if (this.persistent) {
            return;
        }

        int viewId = paramView.getId();

        // a mode button: the main screen goes to its mode, or on the mode shown opens the section navigator (a swipe over
        // it: the next or previous mode)
        if ((viewId == R.id.btnFavorites || viewId == R.id.btnHistory || viewId == R.id.btnContacts)
                && activity != null) {
            activity.onClick(paramView);
            return;
        }
        if (viewId == R.id.btnFavorites) {
            selectTab(0);
        } else if (viewId == R.id.btnHistory) {
            selectTab(1);
        } else if (viewId == R.id.btnContacts) {
            selectTab(2);
        } else if (viewId == R.id.iv_FTS_icon) {
            showFullTextSearch(true);
        } else if (viewId == R.id.ibFullTextSearchQueryClose) {
            showFullTextSearch(false);
        } else if (viewId == R.id.ibFullTextSearchQueryClear) {
            fullTextSearchEdit.setText("");
        } else if (
                (viewId == R.id.btnDialpad) ||
                        (viewId == R.id.keyboardUpDnView) ||
                        (viewId == R.id.tvDialedNumberLabel) ||
                        (viewId == R.id.tvSearchQuery)) {
            setKeyboardVisibility(!this.keyboardVisible, true);
            updateKeyboardState();
        } else {
            updateKeyboardState();
            // dial pad keys, dial and delete, the compact menu's buttons, the options menu: the main screen handles them
            if (activity != null) activity.onClick(paramView);
        }
    }


    /** Opens the search box over the list (full text search: letters match names, nicknames, notes), or closes it and shows the whole list. */
    public void showFullTextSearch(boolean show) {
        fullTextSearchShown = show;
        findViewById(R.id.full_text_search_query_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        emptyQuery = "";
        fullTextSearchEdit.setText("");
        if (show) fullTextSearchEdit.requestFocus();
        reloadCursor();
    }

    public final void collectLabelViews() {
        collectViews(5, true);
        views.add(this.dialedLabel);
    }

    public final void applyBadgeSizes() {
        for (Object obj : views) {
            if (obj instanceof RoundedQuickContactBadge) {
                RoundedQuickContactBadge badge = (RoundedQuickContactBadge) obj;

                if (displaySettings.showPhoto) {
                    badge.setDrawParams(MainActivity.iconSize, MainActivity.scrollPosition, MainActivity.selectedPosition, MainActivity.backgroundColor);

                    int width = badge.getWidth();
                    int height = badge.getHeight();

                    badge.onSizeChanged(10, 10, width, height);
                    badge.onSizeChanged(width, height, 10, 10);

                    badge.invalidate();
                }
            }
        }
    }

    public final void collectBottomViews() {
        views.clear();
        views.add(this.actionButtonFour);
        views.add(this.favoritesButton);
        views.add(this.historyButton);
        views.add(this.contactsButton);
        views.add(this.btnLeftKey);
        views.add(this.btnCallKey);
        views.add(this.btnRightKey);
        views.add(this.btnSpecialKey);
    }

    public final void collectTopViews() {
        views.clear();
        views.add(findViewById(R.id.btnTopFavorites));
        views.add(findViewById(R.id.btnTopHistory));
        views.add(findViewById(R.id.btnTopContacts));
        views.add(findViewById(R.id.btnTopDialpad));
        views.add(findViewById(R.id.btnTopLeftCompact));
        views.add(findViewById(R.id.btnTopMiddle0Compact));
        views.add(findViewById(R.id.btnTopMiddle1Compact));
        views.add(findViewById(R.id.btnTopRightCompact));
    }

    public final void collectModeIndicatorViews() {
        views.clear();
        views.add(findViewById(R.id.ll_mainModeIndicator));
        views.add(findViewById(R.id.ll_main_header_title_subtitle));
    }

    public final void collectOptionViews() {
        views.clear();
        views.add(addContactButton);
        views.add(addButton);
        views.add(findViewById(R.id.ib_mainOptionsMenu));
        views.add(findViewById(R.id.ib_mainFilteringMode));
        views.add(findViewById(R.id.ib_mainGroupingMode));
        views.add(findViewById(R.id.ib_mainVisibilityMode));
    }

    public final void setKeyboardVisibility(boolean visible, boolean animate) {
        boolean wasVisible = keyboardVisible;
        int savedInset = 0, savedOffset = 0;
        if (displaySettings != null && !displaySettings.directOrder && portrait && !visible && animate) {
            int lastVisible = contactGrid.getLastVisiblePosition();
            if (lastVisible > 0 && lastVisible == contactGrid.getCount() - 1) {
                int firstVisible = contactGrid.getFirstVisiblePosition();
                View lastItem = contactGrid.getChildAt(lastVisible - firstVisible);
                if (lastItem != null) {
                    savedInset = contactGrid.getPaddingBottom();
                    int top = lastItem.getBottom();
                    int gridHeight = contactGrid.getHeight();
                    if (top > 0 && top < gridHeight) {
                        savedOffset = gridHeight - top;
                    }
                }
            }
        }

        View keypad = findViewById(R.id.keypad);
        View modeIndicator = findViewById(R.id.dial_digits_delete);
        View keyboardUpDown = findViewById(R.id.keyboardUpDnView);
        this.keyboardVisible = visible;

        View bottomInterface = findViewById(R.id.bottom_interface3);
        KeyboardDimensions dims = getKeyboardDimensions();
        int newHeight;
        if (this.keyboardVisible) {
            newHeight = clampByTheme(dims.fullHeight);
        } else {
            newHeight = dims.minHeight;
            if (dividerHeight == 0) {
                newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        if (bottomInterface.getLayoutParams().height != newHeight) {
            bottomInterface.getLayoutParams().height = newHeight;
        }

        if (visible) {
            myApplication.defaultTheme.setButtonBackground(keyboardUpDown,
                    myApplication.defaultTheme.keyboardBackgroundShown.change_background ?
                            myApplication.defaultTheme.keyboardBackgroundShown.getViewBackgroundDrawable(keyboardUpDown) :
                            myApplication.defaultTheme.keyboardShownColor);
            modeIndicator.setVisibility(View.VISIBLE);
            keypad.setVisibility(View.VISIBLE);
            keyboardUpDown.setClickable(true);
        } else {
            keypad.setVisibility(View.GONE);
            if (!MainActivity.badgesVisible) {
                modeIndicator.setVisibility(View.GONE);
            } else {
                modeIndicator.setVisibility(View.VISIBLE);
            }
            myApplication.defaultTheme.setButtonBackground(keyboardUpDown,
                    myApplication.defaultTheme.keyboardBackgroundHidden.change_background ?
                            myApplication.defaultTheme.keyboardBackgroundHidden.getViewBackgroundDrawable(keyboardUpDown) :
                            myApplication.defaultTheme.keyboardHiddenColor);
            boolean isEmpty = titleLabel.getInputType() == InputType.TYPE_NULL;
            if (!isEmpty) {
                titleLabel.setRawInputType(InputType.TYPE_NULL);
                titleLabel.clearFocus();
            }
        }

        updateKeyboardState();
        updateKeypadViews(9, 9, null);

        if (displaySettings != null && !displaySettings.directOrder) {
            contactGrid.setPadding(0, 0, 0, computeBottomInset(true));

            if (portrait && (!wasVisible && visible || !visible && wasVisible) && animate) {

                contactGrid.getPaddingBottom();

                int compensator = !visible && savedOffset > 0 && savedOffset <= savedInset
                        ? savedInset - savedOffset
                        : savedBottomInset;
                contactGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            contactGrid.smoothScrollBy(savedBottomInset, 200);
                        } else {
                            contactGrid.smoothScrollBy(-compensator, 50);
                        }
                    }
                }, 50L);
            }
        }
    }

    public void updateKeyboardState() {
        boolean interactiveMode = isNotSearchActive();

        if (MainActivity.dialingMode == 1 &&
                interactiveMode &&
                (this.keyboardVisible || MainActivity.badgesVisible) &&
                MainActivity.badgesVisible) {
            boolean applyDialingRules = MainActivity.applyDialingRulesForSendCalls;
        }

        updateKeypadViews(43, 100, null);

        if (interactiveMode) {
            titleLabel.setSelected(true);
        } else {
            titleLabel.setSelected(false);
        }
    }

    public final void collectKeypadViews() {
        views.clear();
        views.add(findViewById(R.id.button0));
        views.add(findViewById(R.id.button1));
        views.add(findViewById(R.id.button2));
        views.add(findViewById(R.id.button3));
        views.add(findViewById(R.id.button4));
        views.add(findViewById(R.id.button5));
        views.add(findViewById(R.id.button6));
        views.add(findViewById(R.id.button7));
        views.add(findViewById(R.id.button8));
        views.add(findViewById(R.id.button9));
        views.add(findViewById(R.id.buttonstar));
        views.add(findViewById(R.id.buttonpound));
    }

    public final void collectInputViews() {
        views.clear();
        views.add(this.titleLabel);
    }

    public final void applyButtonStyles() {
        GradientDrawable normalTop = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_topline);
        normalTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable normalLeft = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_leftline);
        myApplication.defaultTheme.setGradientColors(normalLeft, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalSideColor);

        GradientDrawable normalRight = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_rightline);
        myApplication.defaultTheme.setGradientColors(normalRight, myApplication.defaultTheme.normalOuterColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable normalBg = (GradientDrawable) myApplication.defaultTheme.normalButtons.findDrawableByLayerId(R.id.button_dark_normal_background);
        myApplication.defaultTheme.setGradientColors(normalBg, myApplication.defaultTheme.normalFaceColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable pressedTop = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_topline);
        pressedTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable pressedLeft = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_leftline);
        myApplication.defaultTheme.setGradientColors(pressedLeft, myApplication.defaultTheme.normalSideColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable pressedRight = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_rightline);
        myApplication.defaultTheme.setGradientColors(pressedRight, myApplication.defaultTheme.normalOuterColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable pressedBg = (GradientDrawable) myApplication.defaultTheme.pressedButtons.findDrawableByLayerId(R.id.button_dark_pressed_background);
        myApplication.defaultTheme.setGradientColors(pressedBg, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalFaceColor);

        GradientDrawable selectedTop = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_topline);
        selectedTop.setColor(myApplication.defaultTheme.buttonTopLineColor);

        GradientDrawable selectedLeft = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_leftline);
        myApplication.defaultTheme.setGradientColors(selectedLeft, myApplication.defaultTheme.normalSideColor, myApplication.defaultTheme.normalEdgeColor);

        GradientDrawable selectedRight = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_rightline);
        myApplication.defaultTheme.setGradientColors(selectedRight, myApplication.defaultTheme.normalFaceColor, myApplication.defaultTheme.normalOuterColor);

        GradientDrawable btnGradient = (GradientDrawable) myApplication.defaultTheme.selectedButtons.findDrawableByLayerId(R.id.button_dark_selected_background);
        myApplication.defaultTheme.setGradientColors(btnGradient, myApplication.defaultTheme.normalEdgeColor, myApplication.defaultTheme.normalFaceColor);

        myApplication.defaultTheme.setSegmentBackgrounds(
                myApplication.defaultTheme.leftSegmentBackground.change_background ? myApplication.defaultTheme.leftSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.normalButtons,
                myApplication.defaultTheme.middleSegmentBackground.change_background ? myApplication.defaultTheme.middleSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.pressedButtons,
                myApplication.defaultTheme.rightSegmentBackground.change_background ? myApplication.defaultTheme.rightSegmentBackground.getBackgroundDrawable() : myApplication.defaultTheme.selectedButtons
        );
    }

    // Pixel heights of the bottom keyboard area, collapsed and expanded
    private KeyboardDimensions getKeyboardDimensions() {
        KeyboardDimensions dims = new KeyboardDimensions();
        dims.baseSize = defaultPadding;
        if (findViewById(R.id.keyboardUpDnView).getVisibility() == View.GONE) {
            dims.baseSize = 0;
        }
        int baseSize = dims.baseSize;
        float collapsed = (MainActivity.badgesVisible ? defaultCode : 0) + baseSize;
        float scale = ZoomablePopupLayout.density;
        dims.minHeight = (int) (collapsed * scale);
        dims.fullHeight = (int) ((columnWidth * 4 + baseSize + defaultCode) * scale);
        return dims;
    }

    public class KeyboardDimensions {
        public int fullHeight;
        public int minHeight;
        public int baseSize;
    }
    public int backgroundLevelTopMenu = 0;
    public int backgroundLevelNumPad = 0;

    private void setNumPadBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.numPadBgTab0.change_background){
                    backgroundLevelNumPad =3;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab0.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.numPadBgTab1.change_background){
                    backgroundLevelNumPad =4;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab1.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.numPadBgTab2.change_background){
                    backgroundLevelNumPad =5;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgTab2.getViewBackgroundDrawable(bottomInterfaceLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (backgroundLevelNumPad>2){
                if (myApplication.defaultTheme.numPadBgFallback.change_background){
                    backgroundLevelNumPad =2;
                    myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgFallback.getViewBackgroundDrawable(bottomInterfaceLayout));
                    return;
                }
            } else{
                if (myApplication.defaultTheme.numPadBgFallback.change_background){
                    if (p_animated||(backgroundLevelNumPad !=2)){
                        backgroundLevelNumPad =2;
                        myApplication.defaultTheme.applyViewBackground(bottomInterfaceLayout, myApplication.defaultTheme.numPadBgFallback.getViewBackgroundDrawable(bottomInterfaceLayout));
                    }
                    return;
                }
                if (!p_animated&&(backgroundLevelNumPad ==0)) {
                    return;
                }
            }
            backgroundLevelNumPad =0;
            bottomInterfaceLayout.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private void setBottomMenuBackground(boolean p_animated){
        if (bottomMenuLayout.getVisibility()!= View.VISIBLE){ return;}
        boolean l_background_set = false;

        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.bottomMenuBgTab0.change_background){
                    bottomMenuBgState =3;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab0.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.bottomMenuBgTab1.change_background){
                    bottomMenuBgState =4;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab1.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.bottomMenuBgTab2.change_background){
                    bottomMenuBgState =5;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgTab2.getViewBackgroundDrawable(bottomMenuLayout));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (bottomMenuBgState>2){
                if (myApplication.defaultTheme.bottomMenuBgFallback.change_background){
                    bottomMenuBgState =2;
                    myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgFallback.getViewBackgroundDrawable(bottomMenuLayout));
                    return;
                }
            } else{
                if (myApplication.defaultTheme.bottomMenuBgFallback.change_background){
                    if (p_animated||(bottomMenuBgState !=2)){
                        bottomMenuBgState =2;
                        myApplication.defaultTheme.applyViewBackground(bottomMenuLayout, myApplication.defaultTheme.bottomMenuBgFallback.getViewBackgroundDrawable(bottomMenuLayout));
                    }
                    return;
                }
                if (!p_animated&&(bottomMenuBgState ==0)) {
                    return;
                }
            }
            bottomMenuBgState =0;
            bottomMenuLayout.setBackgroundDrawable(null);
        }

    }

    private void setTopMenuBackground(boolean p_animated){
        if (leftPanel.getVisibility()!= View.VISIBLE){ return;}
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.topMenuBgTab0.change_background){
                    backgroundLevelTopMenu =3;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab0.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.topMenuBgTab1.change_background){
                    backgroundLevelTopMenu =4;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab1.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.topMenuBgTab2.change_background){
                    backgroundLevelTopMenu =5;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgTab2.getViewBackgroundDrawable(leftPanel));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (backgroundLevelTopMenu>2){
                if (myApplication.defaultTheme.topMenuBgFallback.change_background){
                    backgroundLevelTopMenu =2;
                    myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgFallback.getViewBackgroundDrawable(leftPanel));
                }else {
                    backgroundLevelTopMenu =0;
                    leftPanel.setBackgroundDrawable(myApplication.defaultTheme.defaultBackgroundDrawable.getConstantState().newDrawable());
                }
            } else{
                if (myApplication.defaultTheme.topMenuBgFallback.change_background){
                    if (p_animated||(backgroundLevelTopMenu !=2)){
                        backgroundLevelTopMenu =2;
                        myApplication.defaultTheme.applyViewBackground(leftPanel, myApplication.defaultTheme.topMenuBgFallback.getViewBackgroundDrawable(leftPanel));
                    }
                }else {
                    if (p_animated||(backgroundLevelTopMenu !=0)) {
                        backgroundLevelTopMenu =0;
                        leftPanel.setBackgroundDrawable(myApplication.defaultTheme.defaultBackgroundDrawable.getConstantState().newDrawable());
                    }
                }
            }
        }

    }

    private void setTopMenuFrameBackground(boolean p_animated){
        if (!p_animated){return;}

        if (myApplication.defaultTheme.topMenuFrameBg.change_background){
            View l_changed_background_topMenu = null;
            switch (MainActivity.navigatorMode) {
                case 0:{
                    l_changed_background_topMenu = findViewById(R.id.top_main_header_layout);
                    break;
                }
                case 1:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_main);
                    break;
                }
                case 2:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_compact);
                    break;
                }
            }
            if(l_changed_background_topMenu!=null) {
                myApplication.defaultTheme.applyViewBackground(l_changed_background_topMenu, myApplication.defaultTheme.topMenuFrameBg.getViewBackgroundDrawable(l_changed_background_topMenu));
            }
            l_changed_background_topMenu = findViewById(R.id.full_text_search_query_layout);
            myApplication.defaultTheme.applyViewBackground(l_changed_background_topMenu, myApplication.defaultTheme.topMenuFrameBg.getViewBackgroundDrawable(l_changed_background_topMenu));

        } else
        {
            View l_changed_background_topMenu = null;
            switch (MainActivity.navigatorMode) {
                case 0:{
                    l_changed_background_topMenu = findViewById(R.id.top_main_header_layout);
                    break;
                }
                case 1:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_main);
                    break;
                }
                case 2:{
                    l_changed_background_topMenu = findViewById(R.id.top_navigator_menu_compact);
                    break;
                }
            }
            if(l_changed_background_topMenu!=null) {
                myApplication.defaultTheme.applyViewBackgroundOptional(l_changed_background_topMenu, null,true);
            }

            myApplication.defaultTheme.applyViewBackgroundOptional(findViewById(R.id.full_text_search_query_layout), null,true);
        }
    }
    private void setMainScreenBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.mainBgTab0.change_background){
                    highlightMode =3;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab0.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.mainBgTab1.change_background){
                    highlightMode =4;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab1.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.mainBgTab2.change_background){
                    highlightMode =5;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgTab2.getViewBackgroundDrawable(mainScreenLayout),false);
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (highlightMode>2){
                if (myApplication.defaultTheme.mainBgFallback.change_background){
                    highlightMode =2;
                    myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgFallback.getViewBackgroundDrawable(mainScreenLayout),false);
                    return;
                }
                if (!myApplication.defaultTheme.isDayNightMode()){
                    highlightMode =0;
                } else {
                    highlightMode =1;
                }
            } else{
                if (myApplication.defaultTheme.mainBgFallback.change_background){
                    if (p_animated||(highlightMode !=2)){
                        highlightMode =2;
                        myApplication.defaultTheme.applyViewBackgroundOptional(mainScreenLayout, myApplication.defaultTheme.mainBgFallback.getViewBackgroundDrawable(mainScreenLayout),false);
                    }
                    return;
                }
                if (!myApplication.defaultTheme.isDayNightMode()){
                    if (!p_animated&&(highlightMode ==0)){
                        return;
                    }
                    highlightMode =0;
                } else {
                    if (!p_animated&&(highlightMode ==1)){
                        return;
                    }
                    highlightMode =1;
                }
            }
            mainScreenLayout.setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
        }

    }

    private void setListViewBackground(boolean p_animated){
        boolean l_background_set = false;
        switch (currentTab){

            case 0: {
                if (myApplication.defaultTheme.listBgTab0.change_background){
                    changedCount =3;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab0.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                } else {
                    l_background_set = false;
                }
                break;
            }
            case 1: {
                if (myApplication.defaultTheme.listBgTab1.change_background){
                    changedCount =4;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab1.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
            case 2: {
                if (myApplication.defaultTheme.listBgTab2.change_background){
                    changedCount =5;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgTab2.getViewBackgroundDrawable(bottomBar));
                    l_background_set = true;
                }else {
                    l_background_set = false;
                }

                break;
            }
        }

        if (!l_background_set){
            if (changedCount>2){
                if (myApplication.defaultTheme.listBgFallback.change_background){
                    changedCount =2;
                    myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgFallback.getViewBackgroundDrawable(bottomBar));
                } else{
                    changedCount =0;
                    bottomBar.setBackgroundDrawable(null);
                }
            } else{
                if (myApplication.defaultTheme.listBgFallback.change_background){
                    if (p_animated||(changedCount !=2)){
                        changedCount =2;
                        myApplication.defaultTheme.applyViewBackground(bottomBar, myApplication.defaultTheme.listBgFallback.getViewBackgroundDrawable(bottomBar));
                    }
                } else {
                    if (p_animated||(changedCount !=0)){
                        changedCount =0;
                        bottomBar.setBackgroundDrawable(null);
                    }
                }
            }
        }

    }
    private void setScreenBackgrounds(boolean p_animated){
        setMainScreenBackground(p_animated);
        setTopMenuBackground(p_animated);
        setListViewBackground(p_animated);
        setNumPadBackground(p_animated);
        setBottomMenuBackground(p_animated);
        setTopMenuFrameBackground(p_animated);
    }

    private void setTransparentNavBar(boolean show) {
        if (isAnimated) {
            return;
        }

        View transparentBar = findViewById(R.id.bottom_navigator_transparent_navbar);
        transparentBar.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void set_clr_theme_color_listview_item_TextView(int controlcode) {
        for (View view : themedViews) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String tmp = textView.getText().toString();
                switch (controlcode) {

                    case 5: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.primaryTextStyle, myApplication.defaultTheme.primaryTextColor,
                                true,
                                false);
                        break;
                    }
                    case 6: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.secondaryTextStyle, myApplication.defaultTheme.secondaryTextColor,
                                true,
                                true);
                        break;
                    }
                    case 7: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.numberTextStyle, myApplication.defaultTheme.numberTextColor,
                                true,
                                true);
                        break;
                    }
                    case 8: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.labelTextStyle, myApplication.defaultTheme.numberTextColor,
                                true,
                                true);
                        break;
                    }
                    case 9: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.sectionTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 10: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.favoritesTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 11: {
                        myApplication.defaultTheme.applyTextStyle(textView, myApplication.defaultTheme.defaultSortTextStyle, myApplication.defaultTheme.sectionTextColor,
                                true,
                                true);
                        break;
                    }
                    case 12:
                    case 14: {
                        textView.setTextColor(myApplication.defaultTheme.infoTextColor);
                        break;
                    }
                    case 13: {
                        textView.setTextColor(myApplication.defaultTheme.noteTextColor);
                        break;
                    }
                }
                // Resetting the text forces the view to redraw with the new style
                textView.setText("Update...");
                textView.setText(tmp);
            }
        }


    }
    private void setupButtonsHeight(int buttonId) {
        ViewGroup layoutButton2 = (ViewGroup) findViewById(buttonId);
        LinearLayout.LayoutParams newParams =
                new LinearLayout.LayoutParams(buttonWidth, (int)(columnWidth * density));
        layoutButton2.setLayoutParams(newParams);
    }

    private void setupDialpadButtonBackground(int buttonId) {
        View dialpadButton = findViewById(buttonId);
        dialpadButton.setBackgroundDrawable(myApplication.defaultTheme.getDialButtonBackground());
    }

    public final void refreshNumberLabels() {
        if (useDarkKeypad) {
            applyTextColor((TextView) findViewById(R.id.btn1Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn2Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn3Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn4Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn5Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn6Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn7Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn8Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn9Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btnstarNumber), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btn0Number), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            applyTextColor((TextView) findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.keypadDarkStyle, myApplication.defaultTheme.keypadTextColor);
            return;
        }
        applyTextColor((TextView) findViewById(R.id.btn1Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn2Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn3Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn4Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn5Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn6Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn7Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn8Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn9Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btnstarNumber), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btn0Number), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
        applyTextColor((TextView) findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.keypadLightStyle, myApplication.defaultTheme.keypadTextColor);
    }

    public String searchText;

    public final void applyPrimaryButtonStyles() {
        if (portrait) {
            applyKeyStyle((TextView) findViewById(R.id.btn1Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Primary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.portraitPrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
        } else {
            applyKeyStyle((TextView) findViewById(R.id.btn1Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Primary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.landscapePrimaryKeyStyle, myApplication.defaultTheme.primaryKeyTextSize);
        }
    }

    public final void applySecondaryButtonStyles() {
        if (portrait) {
            applyKeyStyle((TextView) findViewById(R.id.btn1Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Secondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.portraitSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
        } else {
            applyKeyStyle((TextView) findViewById(R.id.btn1Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Secondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.landscapeSecondaryKeyStyle, myApplication.defaultTheme.secondaryKeyTextSize);
        }
    }

    /** Returns the bottom inset in pixels; the cached value is reused unless a recomputation is forced. */
    public final int computeBottomInset(boolean forced) {

        if (!forced && cachedBottomInset != 0) {
            return cachedBottomInset;
        }

        int localPadding = defaultPadding;
        int localMenu = bottomMenuHeight;

        if (findViewById(R.id.keyboardUpDnView).getVisibility() == View.GONE) {
            localPadding = 0;
        }

        if (MainActivity.navigatorOnTop) {
            if (fullTextSearchShown) {
                if (!MainActivity.measureSearchLayoutHeight) {
                    localMenu = MainActivity.buttonSize;
                    if (findViewById(R.id.full_text_search_query_layout).getVisibility() == View.GONE) {
                        localMenu = 0;
                    }
                } else {
                    if (findViewById(R.id.full_text_search_query_layout).getVisibility() != View.VISIBLE) {
                        localMenu = 0;
                    } else {
                        localMenu = (int) (findViewById(R.id.full_text_search_query_layout).getHeight() / density);
                    }
                }
            } else {
                switch (MainActivity.navigatorMode) {
                    case 1:
                        localMenu = MainActivity.keyHeight;
                        if (findViewById(R.id.top_navigator_menu_main).getVisibility() == View.GONE) {
                            localMenu = 0;
                        }
                        break;
                    case 0:
                        if (!MainActivity.hideSearchBox) {
                            localMenu = MainActivity.blockedStyle;
                            if (findViewById(R.id.top_main_header_layout).getVisibility() == View.GONE) {
                                localMenu = 0;
                            }
                        } else {
                            if (findViewById(R.id.top_main_header_layout).getVisibility() == View.VISIBLE) {
                                localMenu = (int) (findViewById(R.id.top_main_header_layout).getHeight() / density);
                            } else {
                                localMenu = 0;
                            }
                        }
                        break;
                    case 2:
                        localMenu = MainActivity.digitWidth;
                        if (findViewById(R.id.top_navigator_menu_compact).getVisibility() == View.GONE) {
                            localMenu = 0;
                        }
                        break;
                }
            }
        } else {
            if (MainActivity.bottomMenuCompact) {
                if (findViewById(R.id.bottom_navigator_menu_main).getVisibility() == View.GONE) {
                    localMenu = 0;
                }
            } else {
                if (findViewById(R.id.bottom_navigator_menu_compact).getVisibility() == View.GONE) {
                    localMenu = 0;
                }
            }
        }

        int bottomInset;

        int bottomOffset = MainActivity.bottomOffset;

        if (isAnimated || keyboardHidden) {
            bottomOffset = 0;
        }

        if (portrait) {
            bottomInset = 0;
            if (displaySettings != null && !displaySettings.directOrder) {
                if (keyboardVisible) {
                    bottomInset = bottomInset + (int) (columnWidth * 4 * density);
                    if (MainActivity.badgesVisible) {
                        savedBottomInset = bottomInset;
                    }
                    bottomInset = bottomInset + (int) (defaultCode * density);
                    if (!MainActivity.badgesVisible) {
                        savedBottomInset = bottomInset;
                    }
                } else {
                    if (MainActivity.badgesVisible) {
                        bottomInset += (int) (defaultCode * density);
                    }
                }
            } else {
                if (MainActivity.badgesVisible) {
                    bottomInset += (int) (defaultCode * density);
                }
            }
            bottomInset += (int) (localPadding * density) + (int) (localMenu * density) + (int) (bottomOffset * density);
        } else {
            bottomInset = 0;
        }

        cachedBottomInset = bottomInset;
        return bottomInset;
    }

	public String lastQuery;

	public boolean compact;

	/**
	 * Applies the current theme colors, drawables, and styles to UI components.
	 * <p>
	 * This method updates the appearance of key interface elements such as
	 * buttons, backgrounds and the search box based on the active theme.
	 *
	 */
	public final void applyTheme(boolean forceHighlight, boolean fullRefresh) {
		titleLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		dialedLabel.setBackgroundDrawable(myApplication.defaultTheme.getDialedLabelBackground());
		subtitleLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		countLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		counterLabel.setTextColor(myApplication.defaultTheme.headerTextColor);
		addContactButton.setImageDrawable(myApplication.defaultTheme.addContactIcon.getHeaderDrawable());
		addButton.setImageDrawable(myApplication.defaultTheme.addIcon.getHeaderDrawable());
		addContactButton.setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		addButton.setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());

		highlightMode = 0;
		if (forceHighlight || myApplication.defaultTheme.useMainBackgroundColor()) {
			highlightMode = 1;
			mainScreenLayout.setBackgroundColor(myApplication.defaultTheme.mainBackgroundColor);
		}


		fullTextSearchEdit.setTextColor(myApplication.defaultTheme.topTextColor);
		footerLabel.setTextColor(myApplication.defaultTheme.footerTextColor);
		countView.setTextColor(myApplication.defaultTheme.footerTextColor);
		counterText.setTextColor(myApplication.defaultTheme.counterTextColor);
		Button btnTopFav= (Button) findViewById(R.id.btnTopFavorites);
		btnTopFav.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopHist= (Button) findViewById(R.id.btnTopHistory);
		btnTopHist.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopCont= (Button) findViewById(R.id.btnTopContacts);
		btnTopCont.setTextColor(myApplication.defaultTheme.topTextColor);
		Button btnTopDial= (Button) findViewById(R.id.btnTopDialpad);
		btnTopDial.setTextColor(myApplication.defaultTheme.topTextColor);

		///buttons background
		backButton.setBackgroundDrawable(myApplication.defaultTheme.getKeyButtonBackground());
		deleteButton.setBackgroundDrawable(myApplication.defaultTheme.getKeyButtonBackground());



		findViewById(R.id.ll_mainModeIndicator).setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());
		findViewById(R.id.ll_main_header_title_subtitle).setBackgroundDrawable(myApplication.defaultTheme.getHeaderBackground());

		///buttons background
		findViewById(R.id.ib_mainOptionsMenu).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainFilteringMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainGroupingMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());
		findViewById(R.id.ib_mainVisibilityMode).setBackgroundDrawable(myApplication.defaultTheme.getHeaderButtonBackground());

		if (fullRefresh){
			///buttons images
			((ImageButton)findViewById(R.id.ib_mainOptionsMenu)).setImageDrawable(myApplication.defaultTheme.optionsMenuIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainFilteringMode)).setImageDrawable(myApplication.defaultTheme.filteringModeIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainGroupingMode)).setImageDrawable(myApplication.defaultTheme.groupingModeIcon.getHeaderDrawable());
			((ImageButton)findViewById(R.id.ib_mainVisibilityMode)).setImageDrawable(myApplication.defaultTheme.visibilityModeIcon.getHeaderDrawable());
		}



		titleLabel.setBackgroundDrawable(myApplication.defaultTheme.getTitleBackground());
		if (fullRefresh) {
			titleLabel.setPadding(10, 0, 10, 0);
			subtitleLabel.setPadding(10, 0, 10, 0);
			countLabel.setPadding(10, 0, 10, 0);
			counterLabel.setPadding(10, 0, 10, 0);
		}

		if (fullRefresh){
			((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(myApplication.defaultTheme.sbIndicatorIcon.getIndicatorDrawable());
		}
		findViewById(R.id.iv_SB_icon).setVisibility(MainActivity.autoSpacingEnabled ? View.VISIBLE : View.GONE);
		final View spacer = findViewById(R.id.keyboardUpDnView);
		myApplication.defaultTheme.applyBackground(spacer,
				myApplication.defaultTheme.keyboardPanelBackground.change_background ? myApplication.defaultTheme.keyboardPanelBackground.getViewBackgroundDrawable(spacer)
					: myApplication.defaultTheme.defaultKeyboardPanelBackground);
		if (fullRefresh){
			((ImageView) findViewById(R.id.iv_VM_icon)).setImageDrawable(myApplication.defaultTheme.vmIndicatorIcon.getIndicatorDrawable());
			((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(myApplication.defaultTheme.ftsIndicatorIcon.getIndicatorDrawable());
			((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(myApplication.defaultTheme.vsIndicatorIcon.getIndicatorDrawable());
		}
		//dialpad
		btnLeftKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnCallKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnRightKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		btnSpecialKey.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		if (fullRefresh){
			btnSpecialKey.setImageDrawable(myApplication.defaultTheme.getSpecialKeyIcon().getButtonDrawable());
		}
		//bottom navigator
		actionButtonFour.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		actionButtonFour.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		favoritesButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		favoritesButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		historyButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		historyButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		contactsButton.setBackgroundDrawable(myApplication.defaultTheme.getDialpadButtonBackground());
		contactsButton.setTextColor(myApplication.defaultTheme.bottomNavigatorTextColor);
		if (fullRefresh) {
			historyButton.setText(R.string.bottom_navigator_history);
			contactsButton.setText(R.string.bottom_navigator_contacts);
			actionButtonFour.setText(R.string.bottom_navigator_keypad);
			favoritesButton.setText(R.string.bottom_navigator_favorites);
			actionButtonFour.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.keypadNavIcon.getButtonDrawable(), null, null);
			favoritesButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.favoritesNavIcon.getButtonDrawable(), null, null);
			historyButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.historyNavIcon.getButtonDrawable(), null, null);
			contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.contactsNavIcon.getButtonDrawable(), null, null);
		}

		//top navigator
		btnTopFav.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopFav.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopFav.setText(R.string.bottom_navigator_favorites);
			btnTopFav.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.favoritesNavIcon.getButtonDrawable(), null, null);
		}
		btnTopHist.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopHist.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopHist.setText(R.string.bottom_navigator_history);
			btnTopHist.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.historyNavIcon.getButtonDrawable(), null, null);
		}
		btnTopCont.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopCont.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopCont.setText(R.string.bottom_navigator_contacts);
			btnTopCont.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.contactsNavIcon.getButtonDrawable(), null, null);
		}
		btnTopDial.setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		btnTopDial.setTextColor(myApplication.defaultTheme.topTextColor);
		if (fullRefresh) {
			btnTopDial.setText(R.string.contact_details_groups);
			btnTopDial.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.groupsNavIcon.getButtonDrawable(), null, null);
		}

		findViewById(R.id.btnTopLeftCompact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopMiddle0Compact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopMiddle1Compact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());
		findViewById(R.id.btnTopRightCompact).setBackgroundDrawable(myApplication.defaultTheme.getTopNavigatorButtonBackground());

		if (fullRefresh) {
			countView.setText("");
			counterText.setText("");
		}
	}


	public final String buildButtonKey(char key, SharedPreferences myPreferences, String[] dialpadTextTable){
		String resid = "button_labels_" + String.valueOf(key);
		String defaultVal = dialpadTextTable[(int)key - '2'];
		String val = myPreferences.getString(resid, defaultVal);
		if (val.length() == 0) {
			val = defaultVal;
		}
		if (val.indexOf('#') < 0){
			val = StringConcat.concat(val, "#");
		}
		val = val.toLowerCase();
		val = val.replace('*', '|').replace('#', '^');
		return String.valueOf(key) + "" + val + '%';
	}


	public final boolean hasSecondAlphabetSupport(SharedPreferences myPreferences) {
		//check for conflicts
		String allKeys = "1^!?,.@$&()-_=;':\"/><\\{}[]%";
		String[] dialpadTextTable = getResources().getStringArray(R.array.buttons_labels);
		for (char key = '2'; key <= '9'; ++key) {
			allKeys = allKeys + buildButtonKey(key, myPreferences, dialpadTextTable);
		}
		allKeys = StringConcat.concat(allKeys, "*^%0^ +%#^%");
		String testStr = "";
		boolean found = false;
		for (boolean start = true, start2 = false; ; ) {
			for (int i = 0; i < allKeys.length(); ++i) {
				if (start) {
					start2 = true;
					start = false;
				} else if (allKeys.charAt(i) == '%') {
					start = true;
				} else if (allKeys.charAt(i) == '^') {
					String rest = testStr.substring(1);
					if ((rest.indexOf('|') >= 0 ? StringUtils.getPart(rest, 124, 1) : "").length() > 0) {
						found = true;
						break;
					}
					testStr = "";
					start2 = false;
				}
				if (!start && start2) {
					testStr += allKeys.charAt(i);
				}
			}
			break;
		}
		return found;
	}

	public void refreshItem(int id, int top) {
		updateKeypadViews(id, top, null);
	}

	public final boolean containsKeyCode(int[] numbers) {
		for (int i=0;i<numbers.length;i++) {
			if ((numbers[i] == 52) || (numbers[i] == 56)) {
				return true;
			}
		}
		return false;
	}

	public final void invalidateVisibleChildren(int viewId){
		View root = findViewById(viewId);
		if (root == null) return;
		if (root.getVisibility() != View.VISIBLE) return;
		if (root instanceof LinearLayout) {
			int i, count;
			LinearLayout yourLayout = (LinearLayout)root;
			count = yourLayout.getChildCount();
			for (i = 0; i < count; ++i){
				View child = yourLayout.getChildAt(i);
				if (child == null) continue;
				if (child.getVisibility() != View.VISIBLE) continue;
				child.invalidate();
				child.requestLayout();
			}
		}

	}

	public final void updateGroupingLabel() {
		String[] labels;
		switch (currentTab) {
			case 0:
				labels =  this.getResources().getStringArray(R.array.grouping_modes_favorites);
				if (labels == null) return;
				if (labels.length <= groupMode) return;
				filterText = labels[groupMode];
				break;
			case 1:
				int[] values = this.getResources().getIntArray(R.array.grouping_modes_history_values);
				labels = this.getResources().getStringArray(R.array.grouping_modes_history);
				if (values == null) return;
				if (labels == null) return;
				if (labels.length <= 0) return;
				if (labels.length != values.length) return;
				int highlighted = 0;
				for (int i = 0; i < values.length; ++i)
					if (values[i] == groupMode) {
						highlighted = i;
						break;
					}
				if (labels.length <= highlighted) return;
				filterText = labels[highlighted];
				break;
			case 2:
				labels =  this.getResources().getStringArray(R.array.grouping_modes_contacts);
				if (labels == null) return;
				if (labels.length <= groupMode) return;
				filterText = labels[groupMode];
		}
	}

	public final void fitBottomNavText() {
		if (!MainActivity.bottomMenuCompact) return;
		if (!fitTextEnabled) return;
		int width = (int) ((float)screenWidth * scaleX);
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_navigator_menu_main);
		width -= ll.getPaddingLeft() + ll.getPaddingRight();
		Paint p = new Paint();
		p.setTextSize(favoritesButton.getTextSize());
		p.setTextScaleX(1.0f);
		String text;
		text = "";
		float maxLen = 0;
		int views = 0;
		for (int i = 0; i < ll.getChildCount(); ++i) {
			if (ll.getChildAt(i).getVisibility() != View.VISIBLE) continue;
			++views;
			Button b = (Button)ll.getChildAt(i);
			b.setTextScaleX(1.0f);
			String btext = b.getText().toString();
			float len = p.measureText(btext, 0, btext.length());
			if (maxLen < len) {
				maxLen = len;
				text = btext;
			}
		}
		if (views == 0) return;
		float availableWidth = (float)width / (float)views;
		availableWidth = availableWidth - favoritesButton.getPaddingLeft() - favoritesButton.getPaddingRight();
		if (maxLen <= availableWidth) return;
		float textScale = 1.0f;
		do {
			textScale -= 0.05f;
			p.setTextScaleX(textScale);
		} while ((p.measureText(text, 0, text.length()) > availableWidth) && (textScale > 0));
		if (textScale > 0.0f)
			for (int i = 0; i < ll.getChildCount(); ++i) {
				if (ll.getChildAt(i).getVisibility() != View.VISIBLE) continue;
				((Button)ll.getChildAt(i)).setTextScaleX(textScale);
			}
	}

	public final boolean isAnimationsEnabled() {
		return keyboardVisible;
	}

	public final boolean isNotSearchActive() {
		return !isSearchActive();
	}

	public final boolean isSearchActive() {
		if (!persistent) return false;
		return compact;
	}

	/**
	 * Fetches updated state from the associated MainActivity.
	 */
	public void updateFromActivity() {
		if (activity != null) compact = activity.isCallActive();
	}

	/**
	 * Reloads the list: the main list through a background search task, a persistent
	 * (preview) list by swapping in its first rows, queried at once.
	 */
	public void reloadCursor() {
		if (!dbConnected) return;
		if (!persistent) {
			final SearchTask task = new SearchTask();
			task.execute(new Void[0]);
		} else {
			Cursor cursor = dbService.callDatabase.queryContacts(
					nameSuffix, currentTab, filterMode, groupMode,
					fullTextSearchShown, displaySettings, false, "20",
					MainActivity.excludedKeys);

			adapter.swapCursor(cursor);
			int pos = 0;
			if ((displaySettings != null) && (!displaySettings.directOrder))
				pos = contactGrid.getCount() - 1;
			contactGrid.setSelection(pos);
		}
	}

	/**
	 * Rearranges the child views within a LinearLayout based on the specified list of SavedListItem objects.
	 * This method changes the order of views in the LinearLayout according to the information in the list.
	 *
	 */
	public void reorderChildren(int yourLayoutId, List<SavedListItem> okListIds) {
		LinearLayout yourLayout = (LinearLayout) findViewById(yourLayoutId);
		int count = yourLayout.getChildCount();
		int i;
		View[] viewList = new View[count];
		for (i = 0; i < count; ++i) {
			View child = yourLayout.getChildAt(i);
			int id = child.getId();
			for (SavedListItem item: okListIds) {
				if (item.id == id) {
					viewList[item.position] = child;
					break;
				}
			}
		}

		yourLayout.removeAllViews();
		for (i = 0; i < count; ++i) {
			yourLayout.addView(viewList[i]);
		}
	}

    public float lastKeyTime;

	public final void fitText() {
		// calculate available space
		int smallLayoutWidth = (int) (screenWidth * scaleX); // the width of
																// small layout

		LinearLayout keypad = (LinearLayout) findViewById(R.id.normal_keypad);
		float availableBtnWidth = smallLayoutWidth - keypad.getPaddingLeft()
				- keypad.getPaddingRight();

		ViewGroup row = (ViewGroup) findViewById(R.id.button1);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		row = (ViewGroup) findViewById(R.id.button2);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		row = (ViewGroup) findViewById(R.id.button3);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		availableBtnWidth /= 3; // numbers count per row

		TextView tv = (TextView) findViewById(R.id.btn2Number);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) tv
				.getLayoutParams();
		float availableTextSize = availableBtnWidth - tv.getPaddingLeft()
				- tv.getPaddingRight() - margins.leftMargin - margins.rightMargin;

		tv = (TextView) findViewById(R.id.btn2Primary);
		margins = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		availableTextSize = availableTextSize - tv.getPaddingLeft()
				- tv.getPaddingRight() - margins.leftMargin - margins.rightMargin;

		scaleY = 1.0f;

		applyTextScale(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
		applyTextScale(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
		applyTextScale(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
		applyTextScale(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
		applyTextScale(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
		applyTextScale(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
		applyTextScale(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
		applyTextScale(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
		applyTextScale(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
		applyTextScale(R.id.btnstarNumber, R.id.btnstarPrimary,
				R.id.btnstarSecondary);
		applyTextScale(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
		applyTextScale(R.id.btnpoundNumber, R.id.btnpoundPrimary,
				R.id.btnpoundSecondary);

		// check that the label texts fit
		Paint p = new Paint();
		p.setTextScaleX(scaleY);
		p.setTextSize(labelTextSize);
		p.setTypeface(labelTypeface);
		lastKeyTime = p.measureText(lastInput, 0, lastInput.length());
		p.setTextSize(secondaryTextSize);
		p.setTypeface(boldFont);
		lastKeyTime += p.measureText(lastFormatted, 0, lastFormatted.length());
		if (lastKeyTime > availableTextSize) {

			// shrink the text scale until the labels fit
			do {
				scaleY -= 0.05f;

				p.setTextScaleX(scaleY);
				p.setTextSize(labelTextSize);
				p.setTypeface(labelTypeface);
				lastKeyTime = p.measureText(lastInput, 0, lastInput.length());

				p.setTextSize(secondaryTextSize);
				p.setTypeface(boldFont);
				lastKeyTime += p.measureText(lastFormatted, 0,
						lastFormatted.length());
			} while (lastKeyTime > availableTextSize && scaleY > 0);

			if (scaleY > 0.f) {
				applyTextScale(R.id.btn1Number, R.id.btn1Primary,
						R.id.btn1Secondary);
				applyTextScale(R.id.btn2Number, R.id.btn2Primary,
						R.id.btn2Secondary);
				applyTextScale(R.id.btn3Number, R.id.btn3Primary,
						R.id.btn3Secondary);
				applyTextScale(R.id.btn4Number, R.id.btn4Primary,
						R.id.btn4Secondary);
				applyTextScale(R.id.btn5Number, R.id.btn5Primary,
						R.id.btn5Secondary);
				applyTextScale(R.id.btn6Number, R.id.btn6Primary,
						R.id.btn6Secondary);
				applyTextScale(R.id.btn7Number, R.id.btn7Primary,
						R.id.btn7Secondary);
				applyTextScale(R.id.btn8Number, R.id.btn8Primary,
						R.id.btn8Secondary);
				applyTextScale(R.id.btn9Number, R.id.btn9Primary,
						R.id.btn9Secondary);
				applyTextScale(R.id.btnstarNumber, R.id.btnstarPrimary,
						R.id.btnstarSecondary);
				applyTextScale(R.id.btn0Number, R.id.btn0Primary,
						R.id.btn0Secondary);
				applyTextScale(R.id.btnpoundNumber, R.id.btnpoundPrimary,
						R.id.btnpoundSecondary);
			}
		}
	}

	public final void applyTextColor(TextView tv, ViewStyle style, int color) {
		if (style.change_forecolor) {
			tv.setTextColor(style.forecolor);
		} else {
			tv.setTextColor(color);
		}
	}

	public final void applyDefaultBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getDefaultBackground());
		}
	}

	public final void applyPressedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getPressedBackground());
		}
	}

	public final void applySelectedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getSelectedBackground());
		}
	}

	public final void applyFocusedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getFocusedBackground());
		}
	}

	public final void applyHighlightBackground() {
		for (View v : themedViews) {
			if (v != null) {
				v.setBackgroundDrawable(myApplication.defaultTheme.getHighlightBackground());
				v.findViewById(R.id.mainListViewRowHighligh)
						.setBackgroundDrawable(myApplication.defaultTheme.getRowHighlightDrawable());
			}
		}
	}

	public Bitmap getPreview() {
		Bitmap previewImage = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		// create a canvas for drawing
		Canvas canvas = new Canvas(previewImage);

		// render the view image on canvas
		draw(canvas);
		return previewImage;
	}

    public static boolean isDarkModeActive;

    public final void applyItemBackgrounds() {
        for (View view : themedViews) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getItemBackground());
        }
    }

    @Override
    public void setGravityByName(String sizeType) {
        super.setGravityByName(sizeType);
        MainActivity.callDialogShown = true;
        NullSafePreferences prefs = NullSafePreferences.forDefault(getContext());
        switch (sizeType) {
            case "cbs_application_main_screen":
                myApplication.defaultTheme.mainScreenBg.readPreferences(prefs);
                setMainScreenBackground(true);
                break;
            case "cbs_application_main_contacts":
                myApplication.defaultTheme.mainContactsBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_application_main_history":
                myApplication.defaultTheme.mainHistoryBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_application_main_favorites":
                myApplication.defaultTheme.mainFavoritesBg.readPreferences(prefs);
                setMainScreenBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_headerfooter_main_screen":
                myApplication.defaultTheme.headerMainScreenBg.readPreferences(prefs);
                setTopMenuBackground(true);
                break;
            case "cbs_headerfooter_main_contacts":
                myApplication.defaultTheme.headerMainContactsBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_headerfooter_main_history":
                myApplication.defaultTheme.headerMainHistoryBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_headerfooter_main_favorites":
                myApplication.defaultTheme.headerMainFavoritesBg.readPreferences(prefs);
                setTopMenuBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_headerfooter_frame_main":
                myApplication.defaultTheme.headerFrameBg.readPreferences(prefs);
                setTopMenuFrameBackground(true);
                break;
            case "cbs_headerfooter_buttons_normal": {
                myApplication.defaultTheme.headerButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_buttons_pressed": {
                myApplication.defaultTheme.headerButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_buttons_selected": {
                myApplication.defaultTheme.headerButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.headerButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.headerButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.headerButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.headerButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerButtonsDefault3;
                myApplication.defaultTheme.applyHeaderButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyHeaderButtonBackgrounds();
            }
            break;
            case "cbs_headerfooter_iconsbuttons_normal": {
                myApplication.defaultTheme.headerIconsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerIconsDefault;
                myApplication.defaultTheme.applyHeaderIcons(layerDrawable1, layerDrawable1s);
                applyHeaderIconBackgrounds();
            }
            break;
            case "cbs_headerfooter_iconsbuttons_pressed": {
                myApplication.defaultTheme.headerIconsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headerIconsDefault;
                myApplication.defaultTheme.applyHeaderIcons(layerDrawable1, layerDrawable1s);
                applyHeaderIconBackgrounds();
            }
            break;
            case "cbs_headerfooter_headingslike_normal": {
                myApplication.defaultTheme.headingsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headingsNormalBg.change_background ?
                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headingsPressedBg.change_background ?
                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headingsDefault;
                myApplication.defaultTheme.applyHeadings(layerDrawable1, layerDrawable1s);
                applyHeadingBackgrounds();
            }
            break;
            case "cbs_headerfooter_headingslike_pressed": {
                myApplication.defaultTheme.headingsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.headingsNormalBg.change_background ?
                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.headingsPressedBg.change_background ?
                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.headingsDefault;
                myApplication.defaultTheme.applyHeadings(layerDrawable1, layerDrawable1s);
                applyHeadingBackgrounds();
            }
            break;
            case "cbs_bottommenu_main_screen":
                myApplication.defaultTheme.bottomMenuMainScreenBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                break;
            case "cbs_bottommenu_main_contacts":
                myApplication.defaultTheme.bottomMenuMainContactsBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_bottommenu_main_history":
                myApplication.defaultTheme.headerMainHistoryBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_bottommenu_main_favorites":
                myApplication.defaultTheme.headerMainFavoritesBg.readPreferences(prefs);
                setBottomMenuBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_listview_main_screen":
                myApplication.defaultTheme.listMainScreenBg.readPreferences(prefs);
                setListViewBackground(true);
                break;
            case "cbs_listview_main_contacts":
                myApplication.defaultTheme.listContactsBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 2) break;
                selectTab(2);
                break;
            case "cbs_listview_main_history":
                myApplication.defaultTheme.listHistoryBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 1) break;
                selectTab(1);
                break;
            case "cbs_listview_main_favorites":
                myApplication.defaultTheme.listFavoritesBg.readPreferences(prefs);
                setListViewBackground(true);
                if (currentTab == 0) break;
                selectTab(0);
                break;
            case "cbs_numpad_main_screen":
                myApplication.defaultTheme.numpadMainScreenBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_contacts":
                myApplication.defaultTheme.numpadMainContactsBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 2) {
                    selectTab(2);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_history":
                myApplication.defaultTheme.numpadMainHistoryBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 1) {
                    selectTab(1);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_main_favorites":
                myApplication.defaultTheme.numpadMainFavoritesBg.readPreferences(prefs);
                setNumPadBackground(true);
                if (currentTab != 0) {
                    selectTab(0);
                }
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_kbdslider_expanded":
                myApplication.defaultTheme.keyboardSliderExpandedBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_kbdslider_collapsed":
                myApplication.defaultTheme.keyboardSliderCollapsedBg.readPreferences(prefs);
                setNumPadBackground(true);
                applyKeyboardSliderBackground(keyboardVisible);
                break;
            case "cbs_numpad_buttons_normal": {
                myApplication.defaultTheme.numpadButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_buttons_pressed": {
                myApplication.defaultTheme.numpadButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_buttons_selected": {
                myApplication.defaultTheme.numpadButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadButtonsDefault3;
                myApplication.defaultTheme.applyNumpadButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyNumpadButtonBackgrounds();
            }
            break;
            case "cbs_numpad_addbuttons_normal": {
                myApplication.defaultTheme.numpadAddNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault2;
                myApplication.defaultTheme.applyNumpadAdd(layerDrawable1, layerDrawable1s);
                applyNumpadAddButtonBackgrounds();
            }
            break;
            case "cbs_numpad_addbuttons_pressed": {
                myApplication.defaultTheme.numpadAddPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.numpadAddDefault2;
                myApplication.defaultTheme.applyNumpadAdd(layerDrawable1, layerDrawable1s);
                applyNumpadAddButtonBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_normal": {
                myApplication.defaultTheme.dialedNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_pressed": {
                myApplication.defaultTheme.dialedPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_numpad_dialednumber_selected": {
                myApplication.defaultTheme.dialedSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.dialedNormalBg.change_background ?
                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.dialedPressedBg.change_background ?
                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.dialedSelectedBg.change_background ?
                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.dialedDefault3;
                myApplication.defaultTheme.applyDialedNumber(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyDialedNumberBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_normal": {
                myApplication.defaultTheme.bottomButtonsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_pressed": {
                myApplication.defaultTheme.bottomButtonsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_bottommenu_buttons_selected": {
                myApplication.defaultTheme.bottomButtonsSelectedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.bottomButtonsNormalBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.bottomButtonsPressedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault2;
                Drawable layerDrawable1sel = myApplication.defaultTheme.bottomButtonsSelectedBg.change_background ?
                        myApplication.defaultTheme.bottomButtonsSelectedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.bottomDefault3;
                myApplication.defaultTheme.applyBottomMenuButtons(layerDrawable1, layerDrawable1s, layerDrawable1sel);
                applyBottomMenuButtonBackgrounds();
            }
            break;
            case "cbs_listview_normal": {
                myApplication.defaultTheme.listNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listNormalBg.change_background ?
                        myApplication.defaultTheme.listNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.listPressedBg.change_background ?
                        myApplication.defaultTheme.listPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListDrawables(layerDrawable1, layerDrawable1s);
            }
            applyListBackgrounds();
            break;
            case "cbs_listview_pressed": {
                myApplication.defaultTheme.listPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listNormalBg.change_background ?
                        myApplication.defaultTheme.listNormalBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault1;
                Drawable layerDrawable1s = myApplication.defaultTheme.listPressedBg.change_background ?
                        myApplication.defaultTheme.listPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListDrawables(layerDrawable1, layerDrawable1s);
            }
            applyListBackgrounds();
            break;
            case "cbs_listview_section_normal":
                myApplication.defaultTheme.listSectionBg.readPreferences(prefs);
                updateSectionDividers();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "cbs_listview_iconsbuttons_normal": {
                myApplication.defaultTheme.listIconsNormalBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                applyItemBackgrounds();
                break;
            }
            case "cbs_listview_iconsbuttons_pressed": {
                myApplication.defaultTheme.listIconsPressedBg.readPreferences(prefs);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                applyItemBackgrounds();
                break;
            }
            case "clr_theme_color_listview_backgroud_color": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listBackgroundColor = colorEntry.color;
                myApplication.defaultTheme.tintShape(
                        (GradientDrawable) myApplication.defaultTheme.listDefault1.findDrawableByLayerId(R.id.listview_item_background_normal_background),
                        myApplication.defaultTheme.listBackgroundColor);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                updateLayout(0);
                applyListBackgrounds();
                break;
            }
            case "clr_theme_color_activity_backgroud": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.activityBackgroundColor = colorEntry.color;
                setMainScreenBackground(true);
                break;
            }
            case "clr_theme_color_listview_item_pressed": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listPressedColor = colorEntry.color;
                myApplication.defaultTheme.tintShape(
                        (GradientDrawable) myApplication.defaultTheme.listDefault2.findDrawableByLayerId(R.id.menu_pressed_background),
                        myApplication.defaultTheme.listPressedColor);
                Drawable layerDrawable1 = myApplication.defaultTheme.listIconsNormalBg.change_background ?
                        myApplication.defaultTheme.listIconsNormalBg.getBackgroundDrawable() :
                        new ColorDrawable(0x00000000);
                Drawable layerDrawable1s = myApplication.defaultTheme.listIconsPressedBg.change_background ?
                        myApplication.defaultTheme.listIconsPressedBg.getBackgroundDrawable() :
                        myApplication.defaultTheme.listDefault2;
                myApplication.defaultTheme.applyListIconDrawables(layerDrawable1, layerDrawable1s);
                updateLayout(0);
                applyListBackgrounds();
                break;
            }
            case "clr_theme_color_listview_icons": {
                ColorEntry colorEntry = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry.color = prefs.getInt(colorEntry.ID, colorEntry.themecolor);
                myApplication.defaultTheme.listIconsColor = colorEntry.color;
                for (IconDrawables drawables : myApplication.defaultTheme.iconDrawables.values()) {
                    drawables.tintStatusIcon();
                }
                if (MainActivity.animateScroll) {
                    myApplication.defaultTheme.refreshIcons();
                }
                updateLayout(1);
                applyListIcons();
                contactGrid.invalidate();
                break;
            }
            case "select_png_icon_file_contact_list_picture":
                contactGrid.setAdapter(adapter);
                break;
            case "clr_theme_color_listview_list_divider": {
                ColorEntry colorEntry2 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry2.color = prefs.getInt(colorEntry2.ID, colorEntry2.themecolor);
                myApplication.defaultTheme.listDividerColor = colorEntry2.color;
                myApplication.defaultTheme.listDividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                        0x00000000, myApplication.defaultTheme.listDividerColor, 0x00000000});
                if (myApplication.defaultTheme.listRefreshEnabled) {
                    updateSectionDividers();
                }
                updateLayout(2);
                applyListDivider();
                if (!myApplication.defaultTheme.listRefreshEnabled) break;
                updateSections();
                applySectionBackgrounds();
            }
            break;
            case "clr_theme_color_listview_section_title": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.listSectionTitleColor = colorEntry3.color;
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            }
            case "clr_theme_color_listview_section_background_endcolor": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.sectionBackgroundEndColor = colorEntry3.color;
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                break;
            }
            case "clr_theme_color_listview_section_background_startcolor": {
                ColorEntry colorEntry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                colorEntry3.color = prefs.getInt(colorEntry3.ID, colorEntry3.themecolor);
                myApplication.defaultTheme.sectionBackgroundStartColor = colorEntry3.color;
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                break;
            }
            case "forms_background_rounded_edge":
                if (roundedEdgeEnabled = prefs.getBoolean("forms_background_rounded_edge", false)) {
                    findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_mainRoundedEdge).setVisibility(View.GONE);
                }
                refreshFormsBackground();
                break;
            case "listview_section_new_style":
                myApplication.defaultTheme.listSectionNewStyle = prefs.getBoolean("listview_section_new_style", true);
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "listview_section_divider_height":
                myApplication.defaultTheme.listSectionDividerHeight = prefs.getInt("listview_section_divider_height", (int) (ZoomablePopupLayout.density + 0.5));
                updateSectionDividers();
                updateSections();
                applySectionBackgrounds();
                updateSections();
                set_clr_theme_color_listview_item_TextView(5);
                break;
            case "buttons_background_use_gradient":
                myApplication.defaultTheme.buttonsGradient = prefs.getBoolean("buttons_background_use_gradient", false);
                updateSectionDividers();
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerLayers.findDrawableByLayerId(R.id.button_normal_background),
                        myApplication.defaultTheme.headerLayersStartColor, myApplication.defaultTheme.headerLayersEndColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_leftline),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerLeftLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_rightline),
                        myApplication.defaultTheme.headerRightLineColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault1.findDrawableByLayerId(R.id.button_dark_normal_background),
                        myApplication.defaultTheme.headerStartColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_leftline),
                        myApplication.defaultTheme.headerLeftLineColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_rightline),
                        myApplication.defaultTheme.headerRightLineColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault2.findDrawableByLayerId(R.id.button_dark_pressed_background),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_leftline),
                        myApplication.defaultTheme.headerLeftLineColor, myApplication.defaultTheme.headerBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_rightline),
                        myApplication.defaultTheme.headerStartColor, myApplication.defaultTheme.headerRightLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.headerButtonsDefault3.findDrawableByLayerId(R.id.button_dark_selected_background),
                        myApplication.defaultTheme.headerBgColor, myApplication.defaultTheme.headerStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_leftline),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomLeftLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_rightline),
                        myApplication.defaultTheme.bottomRightLineColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault1.findDrawableByLayerId(R.id.button_dark_normal_background),
                        myApplication.defaultTheme.bottomStartColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_leftline),
                        myApplication.defaultTheme.bottomLeftLineColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_rightline),
                        myApplication.defaultTheme.bottomRightLineColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault2.findDrawableByLayerId(R.id.button_dark_pressed_background),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomStartColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_leftline),
                        myApplication.defaultTheme.bottomLeftLineColor, myApplication.defaultTheme.bottomBgColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_rightline),
                        myApplication.defaultTheme.bottomStartColor, myApplication.defaultTheme.bottomRightLineColor);
                myApplication.defaultTheme.applyGradient((GradientDrawable) myApplication.defaultTheme.bottomDefault3.findDrawableByLayerId(R.id.button_dark_selected_background),
                        myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomStartColor);
                updateNumpadButtons();
                applyNumpadButtonBackgrounds();
                updateNumpadAddButtons();
                applyNumpadAddButtonBackgrounds();
                updateDialedNumber();
                applyDialedNumberBackgrounds();
                updateSections();
                applySectionBackgrounds();
                updateHeaderButtons();
                applyHeaderButtonBackgrounds();
                updateBottomMenuButtons();
                applyBottomMenuButtonBackgrounds();
                refreshFormsBackground();
                break;
            default:
                // Параметры отрисовки фотографий контактов
                if (gravity == 890252560) {
                    MainActivity.iconSize = Integer.parseInt(prefs.getString("photo_drawtype", "2"));
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 326726606) {
                    MainActivity.scrollPosition = prefs.getInt("photo_drawtype_stroke_width", 0);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 1306845067) {
                    MainActivity.selectedPosition = prefs.getInt("photo_drawtype_stroke_offset", 0);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (gravity == 308442475) {
                    MainActivity.backgroundColor = prefs.getInt("photo_drawtype_stroke_color", -2143141310);
                    updateLayout(4);
                    applyPhotoStyle();
                } else if (sizeType.equals("bottom_menu_mode")) {
                    MainActivity.bottomMenuCompact = Integer.parseInt(prefs.getString("bottom_menu_mode", "1")) == 0;
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else if (sizeType.equals("top_menu_mode")) {
                    MainActivity.navigatorMode = Integer.parseInt(prefs.getString("top_menu_mode", "0"));
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else if (sizeType.equals("show_mode_header")) {
                    MainActivity.flagN4 = prefs.getBoolean("show_mode_header", true);
                    refreshMenuLayout();
                    selectTab(currentTab);
                    refreshFormsBackground();
                } else {
                    if (sizeType.equals("override_base_colors_of_theme") || sizeType.equals("bottom_menu_style_as_dialpad") || sizeType.equals("top_menu_style_as_dialpad") || sizeType.equals("theme_colors_greyscaled") || sizeType.equals("show_grid_on_dialpad")) {
                        myApplication.defaultTheme.refreshAllIcons();
                        if (MainActivity.colorizeDualsimCallButtonsMenu) {
                            myApplication.defaultTheme.refreshIconsDualsim();
                        }
                        if (MainActivity.animateScroll) {
                            myApplication.defaultTheme.refreshIcons();
                        }
                        applyTheme(true, false);
                        selectTab(currentTab);
                        applyKeyboardSliderBackground(!isKeyboardExpanded());
                        applyKeyboardSliderBackground(!isKeyboardExpanded());
                        refreshNumberLabels();
                        applyPrimaryButtonStyles();
                        applySecondaryButtonStyles();
                        updateNumpadButtons();
                        applyNumpadButtonBackgrounds();
                        updateNumpadAddButtons();
                        applyNumpadAddButtonBackgrounds();
                        updateDialedNumber();
                        applyDialedNumberBackgrounds();
                        updateSections();
                        applySectionBackgrounds();
                        set_clr_theme_color_listview_item_TextView(5);
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                        updateLayout(2);
                        applyListDivider();
                        updateHeaderIconButtons();
                        applyHeaderIconBackgrounds();
                        updateHeadings();
                        applyHeadingBackgrounds();
                        updateLayout(1);
                        applyItemBackgrounds();
                        updateLayout(0);
                        applyListBackgrounds();
                        updateLayout(1);
                        applyListIcons();
                        updateLayout(3);
                        applyButtonsDivider();
                        updateLayout(6);
                        set_clr_theme_color_listview_item_TextView(6);
                        updateLayout(7);
                        set_clr_theme_color_listview_item_TextView(7);
                        updateLayout(8);
                        set_clr_theme_color_listview_item_TextView(8);
                        updateLayout(9);
                        set_clr_theme_color_listview_item_TextView(9);
                        updateLayout(10);
                        set_clr_theme_color_listview_item_TextView(10);
                        updateLayout(11);
                        set_clr_theme_color_listview_item_TextView(11);
                        refreshFormsBackground();
                    } else if (sizeType.equals("clr_theme_color_listview_buttons_divider")) {
                        ColorEntry colorEntry4 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry4.color = prefs.getInt(colorEntry4.ID, colorEntry4.themecolor);
                        myApplication.defaultTheme.buttonsDividerColor = colorEntry4.color;
                        updateLayout(3);
                        applyButtonsDivider();
                    } else if (sizeType.equals("clr_theme_color_listview_item_line1_color")) {
                        ColorEntry colorEntry5 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry5.color = prefs.getInt(colorEntry5.ID, colorEntry5.themecolor);
                        myApplication.defaultTheme.line1Color = colorEntry5.color;
                        updateLayout(6);
                        set_clr_theme_color_listview_item_TextView(6);
                    } else if (sizeType.equals("clr_theme_color_listview_item_line2_color")) {
                        ColorEntry colorEntry6 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry6.color = prefs.getInt(colorEntry6.ID, colorEntry6.themecolor);
                        myApplication.defaultTheme.line2Color = colorEntry6.color;
                        updateLayout(7);
                        set_clr_theme_color_listview_item_TextView(7);
                        updateLayout(8);
                        set_clr_theme_color_listview_item_TextView(8);
                        collectViews(7, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_line3_color")) {
                        ColorEntry colorEntry7 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry7.color = prefs.getInt(colorEntry7.ID, colorEntry7.themecolor);
                        myApplication.defaultTheme.line3Color = colorEntry7.color;
                        updateLayout(9);
                        set_clr_theme_color_listview_item_TextView(9);
                        updateLayout(10);
                        set_clr_theme_color_listview_item_TextView(10);
                        updateLayout(11);
                        set_clr_theme_color_listview_item_TextView(11);
                        collectViews(10, false);
                        collectViews(9, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_small_color")) {
                        if (currentTab != 1) {
                            selectTab(1);
                        }
                        ColorEntry colorEntry8 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry8.color = prefs.getInt(colorEntry8.ID, colorEntry8.themecolor);
                        myApplication.defaultTheme.smallColor = colorEntry8.color;
                        updateLayout(12);
                        set_clr_theme_color_listview_item_TextView(12);
                        updateLayout(14);
                        set_clr_theme_color_listview_item_TextView(14);
                        collectViews(12, false);
                    } else if (sizeType.equals("clr_theme_color_listview_item_dualsim_color")) {
                        if (currentTab != 1) {
                            selectTab(1);
                        }
                        ColorEntry colorEntry9 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry9.color = prefs.getInt(colorEntry9.ID, colorEntry9.themecolor);
                        myApplication.defaultTheme.dualsimColor = colorEntry9.color;
                        updateLayout(13);
                        set_clr_theme_color_listview_item_TextView(13);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_background")) {
                        ColorEntry colorEntry10 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry10.color = prefs.getInt(colorEntry10.ID, colorEntry10.themecolor);
                        myApplication.defaultTheme.headerBgColor = colorEntry10.color;
                        updateHeaderDrawables();
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                        setTopMenuBackground(true);
                        themedViews.add(findViewById(R.id.keyboardUpDnView));
                    } else if (sizeType.equals("clr_theme_color_headerfooter_background_startcolor") || sizeType.equals("clr_theme_color_headerfooter_background_topline") || sizeType.equals("clr_theme_color_headerfooter_background_leftline") || sizeType.equals("clr_theme_color_headerfooter_background_rightline")) {
                        ColorEntry colorEntry11 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry11.color = prefs.getInt(colorEntry11.ID, colorEntry11.themecolor);
                        if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.headerStartColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_topline")) {
                            myApplication.defaultTheme.headerTopLineColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_leftline")) {
                            myApplication.defaultTheme.headerLeftLineColor = colorEntry11.color;
                        } else if (sizeType.endsWith("_rightline")) {
                            myApplication.defaultTheme.headerRightLineColor = colorEntry11.color;
                        }
                        updateHeaderDrawables();
                        updateHeaderButtons();
                        applyHeaderButtonBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_bottommenu_background")) {
                        ColorEntry colorEntry12 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry12.color = prefs.getInt(colorEntry12.ID, colorEntry12.themecolor);
                        myApplication.defaultTheme.bottomBgColor = colorEntry12.color;
                        updateBottomMenuDrawables();
                        myApplication.defaultTheme.numpadDisplayDrawable = context.getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayDrawable, myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomIconsColor);
                        if (!isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayDrawable);
                        } else {
                            applyKeyboardSliderBackground(false);
                        }
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                        themedViews.add(findViewById(R.id.keyboardUpDnView));
                    } else if (sizeType.equals("clr_theme_color_bottommenu_background_startcolor") || sizeType.equals("clr_theme_color_bottommenu_background_topline") || sizeType.equals("clr_theme_color_bottommenu_background_leftline") || sizeType.equals("clr_theme_color_bottommenu_background_rightline")) {
                        ColorEntry colorEntry13 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry13.color = prefs.getInt(colorEntry13.ID, colorEntry13.themecolor);
                        if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.bottomStartColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_topline")) {
                            myApplication.defaultTheme.bottomTopLineColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_leftline")) {
                            myApplication.defaultTheme.bottomLeftLineColor = colorEntry13.color;
                        } else if (sizeType.endsWith("_rightline")) {
                            myApplication.defaultTheme.bottomRightLineColor = colorEntry13.color;
                        }
                        updateBottomMenuDrawables();
                        updateBottomMenuButtons();
                        applyBottomMenuButtonBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_headerfooter_pressed")) {
                        ColorEntry colorEntry14 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry14.color = prefs.getInt(colorEntry14.ID, colorEntry14.themecolor);
                        myApplication.defaultTheme.headerPressedColor = colorEntry14.color;
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.headerIconsDefault.findDrawableByLayerId(R.id.menu_pressed_background),
                                myApplication.defaultTheme.headerPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.headingsDefault.findDrawableByLayerId(R.id.menu_pressed_background),
                                myApplication.defaultTheme.headerPressedColor);
                        myApplication.defaultTheme.applyHeaderIcons(myApplication.defaultTheme.headerIconsNormalBg.change_background ?
                                        myApplication.defaultTheme.headerIconsNormalBg.getBackgroundDrawable() :
                                        new ColorDrawable(0x00000000),
                                myApplication.defaultTheme.headerIconsPressedBg.change_background ?
                                        myApplication.defaultTheme.headerIconsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.headerIconsDefault);
                        myApplication.defaultTheme.applyHeadings(myApplication.defaultTheme.headingsNormalBg.change_background ?
                                        myApplication.defaultTheme.headingsNormalBg.getBackgroundDrawable() :
                                        new ColorDrawable(0x00000000),
                                myApplication.defaultTheme.headingsPressedBg.change_background ?
                                        myApplication.defaultTheme.headingsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.headingsDefault);
                        updateHeaderIconButtons();
                        applyHeaderIconBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_headerfooter_header")) {
                        ColorEntry colorEntry15 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry15.color = prefs.getInt(colorEntry15.ID, colorEntry15.themecolor);
                        myApplication.defaultTheme.headerColor = colorEntry15.color;
                        footerLabel.setTextColor(myApplication.defaultTheme.headerColor);
                        themedViews.clear();
                        themedViews.add(footerLabel);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_subheader")) {
                        ColorEntry colorEntry16 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry16.color = prefs.getInt(colorEntry16.ID, colorEntry16.themecolor);
                        myApplication.defaultTheme.subheaderColor = colorEntry16.color;
                        titleLabel.setTextColor(myApplication.defaultTheme.subheaderColor);
                        subtitleLabel.setTextColor(myApplication.defaultTheme.subheaderColor);
                        themedViews.clear();
                        themedViews.add(titleLabel);
                        themedViews.add(subtitleLabel);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_text")) {
                        ColorEntry colorEntry17 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry17.color = prefs.getInt(colorEntry17.ID, colorEntry17.themecolor);
                        myApplication.defaultTheme.textColor = colorEntry17.color;
                        fullTextSearchEdit.setTextColor(myApplication.defaultTheme.textColor);
                        themedViews.clear();
                        themedViews.add(fullTextSearchEdit);
                    } else if (sizeType.equals("clr_theme_color_headerfooter_icons")) {
                        ColorEntry colorEntry18 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry18.color = prefs.getInt(colorEntry18.ID, colorEntry18.themecolor);
                        myApplication.defaultTheme.headerIconsColor = colorEntry18.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintFocusedIcon();
                        }
                        ((ImageButton) findViewById(R.id.ib_mainOptionsMenu)).setImageDrawable(myApplication.defaultTheme.optionsMenuIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainFilteringMode)).setImageDrawable(myApplication.defaultTheme.filteringIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainGroupingMode)).setImageDrawable(myApplication.defaultTheme.groupingIcon.getFocusedIcon());
                        ((ImageButton) findViewById(R.id.ib_mainVisibilityMode)).setImageDrawable(myApplication.defaultTheme.visibilityIcon.getFocusedIcon());
                        btnLeftKey.setImageDrawable(myApplication.defaultTheme.headerIcon1.getFocusedIcon());
                        btnRightKey.setImageDrawable(myApplication.defaultTheme.headerIcon2.getFocusedIcon());
                        selectTab(currentTab);
                        updateHeaderButtons();
                    } else if (sizeType.equals("clr_theme_color_bottommenu_text")) {
                        ColorEntry colorEntry21 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        colorEntry21.color = prefs.getInt(colorEntry21.ID, colorEntry21.themecolor);
                        myApplication.defaultTheme.bottomTextColor = colorEntry21.color;
                        favoritesButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        historyButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        contactsButton.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        actionButtonFour.setTextColor(myApplication.defaultTheme.bottomTextColor);
                        themedViews.clear();
                        themedViews.add(favoritesButton);
                        themedViews.add(historyButton);
                        themedViews.add(contactsButton);
                        themedViews.add(actionButtonFour);
                    } else if (sizeType.equals("clr_theme_color_bottommenu_icons")) {
                        ColorEntry entry3 = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry3.color = prefs.getInt(entry3.ID, entry3.themecolor);
                        myApplication.defaultTheme.bottomIconsColor = entry3.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintPressedIcon();
                        }
                        if (MainActivity.colorizeDualsimCallButtonsMenu) {
                            myApplication.defaultTheme.refreshIconsDualsim();
                        }
                        actionButtonFour.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon1.getPressedIcon(), null, null);
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon2.getPressedIcon(), null, null);
                        historyButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon3.getPressedIcon(), null, null);
                        contactsButton.setCompoundDrawablesWithIntrinsicBounds(null, myApplication.defaultTheme.bottomIcon4.getPressedIcon(), null, null);
                        myApplication.defaultTheme.numpadDisplayDrawable = context.getDrawable(R.drawable.bg_num_key_down_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayDrawable, myApplication.defaultTheme.bottomBgColor, myApplication.defaultTheme.bottomIconsColor);
                        if (!isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayDrawable);
                        } else {
                            applyKeyboardSliderBackground(false);
                        }
                        selectTab(currentTab);
                        updateBottomMenuButtons();
                    } else if (sizeType.startsWith("clr_theme_color_numpad_buttons_")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        boolean numpadDisplayChanged = false;
                        if (sizeType.endsWith("_endcolor")) {
                            myApplication.defaultTheme.numpadEndColor = entry.color;
                            numpadDisplayChanged = true;
                        } else if (sizeType.endsWith("_startcolor")) {
                            myApplication.defaultTheme.numpadStartColor = entry.color;
                        } else if (sizeType.endsWith("_frame_lines")) {
                            myApplication.defaultTheme.numpadFrameColor = entry.color;
                        } else if (sizeType.endsWith("_pressed")) {
                            myApplication.defaultTheme.numpadPressedColor = entry.color;
                        } else if (sizeType.endsWith("_selected")) {
                            myApplication.defaultTheme.numpadSelectedColor = entry.color;
                        }
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadButtonsDefault3.findDrawableByLayerId(R.id.button_selected_background),
                                myApplication.defaultTheme.numpadSelectedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.numpadAddDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_frame),
                                myApplication.defaultTheme.numpadFrameColor);
                        myApplication.defaultTheme.applyGradient(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault1.findDrawableByLayerId(R.id.button_normal_background),
                                myApplication.defaultTheme.numpadStartColor, myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault2.findDrawableByLayerId(R.id.button_pressed_frame),
                                myApplication.defaultTheme.numpadEndColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault2.findDrawableByLayerId(R.id.button_pressed_background),
                                myApplication.defaultTheme.numpadPressedColor);
                        myApplication.defaultTheme.tintShape(
                                (GradientDrawable) myApplication.defaultTheme.dialedDefault3.findDrawableByLayerId(R.id.button_selected_background),
                                myApplication.defaultTheme.numpadSelectedColor);
                        myApplication.defaultTheme.applyNumpadButtons(myApplication.defaultTheme.numpadButtonsNormalBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault1,
                                myApplication.defaultTheme.numpadButtonsPressedBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault2,
                                myApplication.defaultTheme.numpadButtonsSelectedBg.change_background ?
                                        myApplication.defaultTheme.numpadButtonsSelectedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadButtonsDefault3);
                        myApplication.defaultTheme.applyNumpadAdd(myApplication.defaultTheme.numpadAddNormalBg.change_background ?
                                        myApplication.defaultTheme.numpadAddNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadAddDefault1,
                                myApplication.defaultTheme.numpadAddPressedBg.change_background ?
                                        myApplication.defaultTheme.numpadAddPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.numpadAddDefault2);
                        myApplication.defaultTheme.applyDialedNumber(myApplication.defaultTheme.dialedNormalBg.change_background ?
                                        myApplication.defaultTheme.dialedNormalBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault1,
                                myApplication.defaultTheme.dialedPressedBg.change_background ?
                                        myApplication.defaultTheme.dialedPressedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault2,
                                myApplication.defaultTheme.dialedSelectedBg.change_background ?
                                        myApplication.defaultTheme.dialedSelectedBg.getBackgroundDrawable() :
                                        myApplication.defaultTheme.dialedDefault3);
                        if (numpadDisplayChanged) {
                            myApplication.defaultTheme.numpadDisplayPressed = context.getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable();
                            myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayPressed, myApplication.defaultTheme.numpadEndColor, myApplication.defaultTheme.numpadIconsColor);
                            if (isKeyboardExpanded()) {
                                findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayPressed);
                            } else {
                                applyKeyboardSliderBackground(true);
                            }
                        }
                        updateNumpadButtons();
                        applyNumpadButtonBackgrounds();
                        updateNumpadAddButtons();
                        applyNumpadAddButtonBackgrounds();
                        updateDialedNumber();
                        applyDialedNumberBackgrounds();
                    } else if (sizeType.equals("clr_theme_color_numpad_icons")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.numpadIconsColor = entry.color;
                        for (IconDrawables dr : myApplication.defaultTheme.iconDrawables.values()) {
                            dr.tintSelectedIcon();
                        }
                        myApplication.defaultTheme.numpadDisplayPressed = context.getDrawable(R.drawable.bg_num_key_display).getConstantState().newDrawable();
                        myApplication.defaultTheme.applyDisplayGradient(myApplication.defaultTheme.numpadDisplayPressed, myApplication.defaultTheme.numpadEndColor, myApplication.defaultTheme.numpadIconsColor);

                        ((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(null);
                        backButton.setImageDrawable(null);
                        deleteButton.setImageDrawable(null);
                        ((ImageView) findViewById(R.id.iv_FTS_icon)).setImageDrawable(myApplication.defaultTheme.ftsIcon.getSelectedIcon());
                        ((ImageView) findViewById(R.id.iv_VS_icon)).setImageDrawable(myApplication.defaultTheme.voiceSearchIcon.getSelectedIcon());
                        ((ImageView) findViewById(R.id.iv_SB_icon)).setImageDrawable(myApplication.defaultTheme.sbIcon.getSelectedIcon());
                        deleteButton.setImageDrawable(myApplication.defaultTheme.deleteIconPrimary.getSelectedIcon());
                        if (MainActivity.bottomMenuCompact) {
                            if (backButton.getVisibility() != View.VISIBLE) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                            backButton.setImageDrawable((MainActivity.isStarredEnabled && isDarkModeActive ? myApplication.defaultTheme.voiceSearchIcon : myApplication.defaultTheme.callIconSecondary).getSelectedIcon());
                        } else if (MainActivity.isStarredEnabled && isDarkModeActive) {
                            if (backButton.getVisibility() != View.VISIBLE) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                            backButton.setImageDrawable(myApplication.defaultTheme.voiceSearchIcon.getSelectedIcon());
                        } else if (backButton.getVisibility() == View.VISIBLE) {
                            backButton.setVisibility(View.GONE);
                        }
                        updateNumpadIcons();
                        if (isKeyboardExpanded()) {
                            findViewById(R.id.keyboardUpDnView).setBackgroundDrawable(myApplication.defaultTheme.numpadDisplayPressed);
                        } else {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                        applyNumpadIcons(false);
                    } else if (sizeType.equals("clr_theme_color_numpad_digit_symbol")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.digitSymbolColor = entry.color;
                        refreshNumberLabels();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_primary_text")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.primaryTextColor = entry.color;
                        applyPrimaryButtonStyles();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_secondary_text")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.secondaryTextColor = entry.color;
                        applySecondaryButtonStyles();
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateNumpadButtons();
                    } else if (sizeType.equals("clr_theme_color_numpad_phone_number")) {
                        ColorEntry entry = myApplication.defaultTheme.colorEntries.get(sizeType);
                        entry.color = prefs.getInt(entry.ID, entry.themecolor);
                        myApplication.defaultTheme.phoneNumberColor = entry.color;
                        counterText.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        countView.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        countLabel.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        counterLabel.setTextColor(myApplication.defaultTheme.phoneNumberColor);
                        if (!isKeyboardExpanded()) {
                            applyKeyboardSliderBackground(true);
                        }
                        updateDialedNumber();
                    }
                }
        }
    }
  public static int defaultButtonHeight = 60;
	public static final int[] actionIconIds = {R.id.iv_VM_icon, R.id.iv_FTS_icon, R.id.iv_SB_icon, R.id.iv_VS_icon};
	public String lastFormattedSecondary;
	public String savedText;
	public boolean stateFlag;
	public ImageButton extraButton;
	public ImageButton leftNavButton;
	public ImageButton rightNavButton;
	public Button mainButton;
	public int currentMode = 0;
	public float bottomWidthRatio = 1.0F;

	@Override
	public void updateScreenSize()
	{
		super.updateScreenSize();
		
		boolean isPortrait = true;
		this.portrait = true;
		if (screenWidth > screenHeight)
		{
			isPortrait = false;
			this.portrait = false;
		}
		
		int alignment;
		if (isPortrait)
		{
    		bottomWidthRatio = prefStore.getInt("bottomui_port_width", 100) / 100.0F;
			alignment = Integer.parseInt(prefStore.getString("bottomui_port_align_mode", "5"));
		} 
		else
		{
			bottomWidthRatio = prefStore.getInt("bottomui_land_width", 50) / 100.0F;
			alignment = Integer.parseInt(prefStore.getString("bottomui_land_align_mode", "5"));
		}
		
		isDarkModeActive = prefStore.getBoolean("show_voice_recognize_button", true);
		prefStore.getBoolean("keyboard_expand_call_button", true);
		
		fitTextEnabled = prefStore.getBoolean("hide_bottom_navigation_menu", true);
		
		int bottomWidth = (int)(screenWidth * bottomWidthRatio);
		
		int lastKeyboardStyle = columnCount;
		columnCount = Integer.parseInt(prefStore.getString("dialpad_keyboard_style", "1"));
		
		if(columnCount != lastKeyboardStyle || columnCount != 1)
    	{
    		View keypadView = null;

   			switch (columnCount)
	    	{
	    	case 1:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_vertical, null);
	    		break;
	    		
	    	case 0:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_horizontal, null);
	    		break;
	    		
	    	case 2:
	    		keypadView = LayoutInflater.from(context).inflate(R.layout.dialer_keypad_float, null);
	    		break;
	    	}
   			
    		if(keypadView != null)
	    	{
	    		LinearLayout keypad = (LinearLayout)findViewById(R.id.keypad);
	    		keypad.removeAllViews();
	    		LinearLayout.LayoutParams params_kp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    		params_kp.gravity = Gravity.BOTTOM;
	    		keypad.addView(keypadView, params_kp);
	    	}
    	}
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bottomWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = alignment;
		LinearLayout bottomInterface = (LinearLayout)findViewById(R.id.bottom_interface2);
		bottomInterface.setLayoutParams(params);
    	
    	// Hide/Show MainScreen Buttons depending on ButtonConfig Settings
        for(ButtonConfig btnCfg : MainActivity.buttonConfigs.values())
		{
	    	boolean isVisibleSearchButton = ((btnCfg.sizeA != 5) && ((btnCfg.flags & 2) != 2) && ((btnCfg.flags & 4) != 4) && ((btnCfg.flags & 8) != 8) && btnCfg.sizeB != -1);
	    	
	    	for(int buttonID : btnCfg.extraValues)
	    	{
		    	if(isVisibleSearchButton)
		    	{
		    		findViewById(buttonID).setVisibility(((btnCfg.hideButton) ? View.GONE : ((btnCfg.invisibleButton) ? View.INVISIBLE : View.VISIBLE)));
		    	}
	    	}
	   	}
    	
    	if(!AppSettings2.optionsMenuAllowed)
    	{
	    	findViewById(R.id.ib_mainOptionsMenu).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainFilteringMode).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainGroupingMode).setVisibility(View.GONE);
	    	findViewById(R.id.ib_mainVisibilityMode).setVisibility(View.GONE);
    	}
    	
	    if(MainActivity.classicBottomMenu)
	    {
	    	reorderChildren(R.id.bottom_navigator_menu_main, MainActivity.bottomMainMenuItems);
	    }
	    if(!MainActivity.classicBottomMenu)
	    {
	    	reorderChildren(R.id.bottom_navigator_menu_compact, MainActivity.bottomCompactMenuItems);
	    }
	    
	    if(MainActivity.navigatorMode == 0)
	    {
	    	reorderChildren(R.id.top_main_header_layout, MainActivity.topHeaderItems);
	    }
	    if(MainActivity.navigatorMode == 1)
	    {
	    	reorderChildren(R.id.top_navigator_menu_main, MainActivity.topMainMenuItems);
	    }
	    if(MainActivity.navigatorMode == 2)
	    {
	    	reorderChildren(R.id.top_navigator_menu_compact, MainActivity.topCompactMenuItems);
	    }
	    
	    reorderChildren(R.id.voicemailAndDialAndDelete, MainActivity.dialRowItems);
	    
    	if(!MainActivity.defaultSearchLayoutStyle)
		{
			myApplication.defaultTheme.applyBackgroundStyle((LinearLayout)findViewById(R.id.full_text_search_query_layout), MainActivity.searchLayoutStyle);
		}
    	
    	if(!fullTextSearchShown)
		{
			if(MainActivity.flagN4)
			{
				if(MainActivity.navigatorMode == 0)
				{
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.VISIBLE) findViewById(R.id.top_main_header_layout).setVisibility(View.VISIBLE);
					if(!MainActivity.defaultTopHeaderStyle)
					{
						myApplication.defaultTheme.applyBackgroundStyle((LinearLayout)findViewById(R.id.top_main_header_layout), MainActivity.topHeaderStyle);
					}			
				} else if(MainActivity.navigatorMode == 1)
				{
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.VISIBLE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.VISIBLE);
					fitBottomNavText();
					if(MainActivity.topMenuHeight != 54)
					{
						LinearLayout topNavMainLayout = (LinearLayout)findViewById(R.id.top_navigator_menu_main);
						LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(MainActivity.topMenuHeight * ZoomablePopupLayout.density));
						topNavMainLayout.setLayoutParams(newParams);
					}
				} else
				{
					if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
					if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.VISIBLE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.VISIBLE);
					if(MainActivity.topMenuHeight != 48)
					{
						LinearLayout topNavCompactLayout = (LinearLayout)findViewById(R.id.top_navigator_menu_compact);
						LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(MainActivity.topMenuHeight * ZoomablePopupLayout.density));
						topNavCompactLayout.setLayoutParams(newParams);
					}
				}
			} else
			{
				if(findViewById(R.id.top_main_header_layout).getVisibility() != View.GONE) findViewById(R.id.top_main_header_layout).setVisibility(View.GONE);
				if(findViewById(R.id.top_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_main).setVisibility(View.GONE);
				if(findViewById(R.id.top_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.top_navigator_menu_compact).setVisibility(View.GONE);
			}
		}
    	// Reset MenuHeight
    	bottomMenuHeight = (MainActivity.classicBottomMenu) ? prefStore.getInt("bottom_menu_classic_view_height", 54) : prefStore.getInt("bottom_menu_menu_height", 48);
    	fitTextEnabled = prefStore.getBoolean("hide_bottom_navigation_menu", true);
    	// Search field hint
    	if(MainActivity.searchHintEnabled && !MainActivity.searchHintSuppressed)
	    {
	    	if(fullTextSearchEdit.getHint() == null) fullTextSearchEdit.setHint(R.string.full_text_search_hint);
	    } else
	    {
	    	if(fullTextSearchEdit.getHint() != null) fullTextSearchEdit.setHint(null);
	    }
    	setupDialpadButtonBackground(R.id.button0);
    	setupDialpadButtonBackground(R.id.button1);
    	setupDialpadButtonBackground(R.id.button2);
    	setupDialpadButtonBackground(R.id.button3);
    	setupDialpadButtonBackground(R.id.button4);
    	setupDialpadButtonBackground(R.id.button5);
    	setupDialpadButtonBackground(R.id.button6);
    	setupDialpadButtonBackground(R.id.button7);
    	setupDialpadButtonBackground(R.id.button8);
    	setupDialpadButtonBackground(R.id.button9);
    	setupDialpadButtonBackground(R.id.buttonstar);
    	setupDialpadButtonBackground(R.id.buttonpound);
    	
    	//Save Previous Configuration Settings
    	boolean lastShowAlphabet = showAlphabet;
    	boolean lastShowSecondAlphabet = showSecondAlphabet;
    	boolean lastShowActionIcons = showActionIcons;
    	boolean lastAnimateChanges = animateChanges;
    	
    	showAlphabet = prefStore.getBoolean("dialpad_keyboard_show_alphabet", true);
    	showSecondAlphabet = prefStore.getBoolean("dialpad_keyboard_show_second_alphabet", true) && hasSecondAlphabetSupport(prefStore);
    	showActionIcons = prefStore.getBoolean("dialpad_keyboard_show_action_icons_10", true);
    	animateChanges = prefStore.getBoolean("dialpad_keyboard_show_action_icons_29", true);

    	// Update visibility when hidden or changed
		if(!showAlphabet || showAlphabet != lastShowAlphabet)
    	{
    		int realVisibility = (showAlphabet) ? View.VISIBLE : View.GONE;
    		int currentVisibility;
    		
    		for (int buttonId1 : primaryButtonIds)
    		{
	    		currentVisibility = findViewById(buttonId1).getVisibility();
	    		if(currentVisibility != realVisibility)
	    		{
	    			findViewById(buttonId1).setVisibility(realVisibility);	
	    		}
    		}
    	}
    	
    	if(!showSecondAlphabet || showSecondAlphabet != lastShowSecondAlphabet)
    	{
    		int realVisibility2 = (showSecondAlphabet) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId2 : secondaryButtonIds)
    		{
	    		currentSecVisibility = findViewById(buttonId2).getVisibility();
	    		if(currentSecVisibility != realVisibility2)
	    		{
	    			findViewById(buttonId2).setVisibility(realVisibility2);	
	    		}
    		}
    	}
    	
    	if(!showActionIcons || showActionIcons != lastShowActionIcons)
    	{
    		int realVisibility3 = (showActionIcons) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId3 : actionIconIds)
    		{
        		currentSecVisibility = findViewById(buttonId3).getVisibility();
        		if(currentSecVisibility != realVisibility3)
        		{
        			findViewById(buttonId3).setVisibility(realVisibility3);	
        		}
    		}
    	}
    	
    	if(!animateChanges || animateChanges != lastAnimateChanges)
    	{
    		int realVisibility4 = (animateChanges) ? View.VISIBLE : View.GONE;
    		int currentSecVisibility;
    		
    		for (int buttonId4 : speedDialButtonIds)
    		{
        		currentSecVisibility = findViewById(buttonId4).getVisibility();
        		if(currentSecVisibility != realVisibility4)
        		{
        			findViewById(buttonId4).setVisibility(realVisibility4);	
        		}
    		}
    	}	

    	// Apply theme styles to labels, digits and icons
    	if(isPortrait)
    	{
    		myApplication.defaultTheme.applyTextStyle(titleLabel, myApplication.defaultTheme.titleStylePort, myApplication.defaultTheme.labelColor, true, false, false, false, null, true);
    		myApplication.defaultTheme.applyTextStyle(subtitleLabel, myApplication.defaultTheme.subtitleStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(countLabel, myApplication.defaultTheme.countStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(counterLabel, myApplication.defaultTheme.counterStylePort, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyIconStyle(iconView, myApplication.defaultTheme.iconStylePort);
    		
    		subtitleLabel.setVisibility(View.INVISIBLE);
    		counterLabel.setVisibility(View.INVISIBLE);
    		countLabel.setVisibility(View.INVISIBLE);
    		iconView.setVisibility(View.INVISIBLE);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarNumber), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Number), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.numberStylePort, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VM_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_FTS_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SB_icon), myApplication.defaultTheme.iconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VS_icon), myApplication.defaultTheme.iconTintPort);
    		
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button2), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button3), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button4), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button5), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button6), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button7), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button8), myApplication.defaultTheme.secondaryIconTintPort);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button9), myApplication.defaultTheme.secondaryIconTintPort);
    		
    		if(showAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Primary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.primaryStylePort, myApplication.defaultTheme.primaryColor);
			}
    		
    		if(showSecondAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Secondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.secondaryStylePort, myApplication.defaultTheme.secondaryColor);
			}
    	} else
    	{
    		myApplication.defaultTheme.applyTextStyle(titleLabel, myApplication.defaultTheme.titleStyleLand, myApplication.defaultTheme.labelColor, true, false, false, false, null, true);
    		myApplication.defaultTheme.applyTextStyle(subtitleLabel, myApplication.defaultTheme.subtitleStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(countLabel, myApplication.defaultTheme.countStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyTextStyle(counterLabel, myApplication.defaultTheme.counterStyleLand, myApplication.defaultTheme.labelColor, true, true, false, true, null, true);
    		myApplication.defaultTheme.applyIconStyle(iconView, myApplication.defaultTheme.iconStyleLand);
    		
    		subtitleLabel.setVisibility(View.INVISIBLE);
    		counterLabel.setVisibility(View.INVISIBLE);
    		countLabel.setVisibility(View.INVISIBLE);
    		iconView.setVisibility(View.INVISIBLE);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarNumber), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Number), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundNumber), myApplication.defaultTheme.numberStyleLand, myApplication.defaultTheme.numberColor);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VM_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_FTS_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SB_icon), myApplication.defaultTheme.iconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_VS_icon), myApplication.defaultTheme.iconTintLand);
    		
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button2), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button3), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button4), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button5), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button6), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button7), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button8), myApplication.defaultTheme.secondaryIconTintLand);
    		myApplication.defaultTheme.applyIconStyle((ImageView)findViewById(R.id.iv_SD_button9), myApplication.defaultTheme.secondaryIconTintLand);
    		
    		if(showAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarPrimary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Primary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundPrimary), myApplication.defaultTheme.primaryStyleLand, myApplication.defaultTheme.primaryColor);
			}
    		
    		if(showSecondAlphabet)
			{
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn1Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn2Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn3Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn4Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn5Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn6Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn7Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn8Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn9Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnstarSecondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btn0Secondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
	    		myApplication.defaultTheme.applyNumberStyle((TextView)findViewById(R.id.btnpoundSecondary), myApplication.defaultTheme.secondaryStyleLand, myApplication.defaultTheme.secondaryColor);
			}
    	}
    	
    	labelTypeface = ((TextView)findViewById(R.id.btn1Number)).getTypeface();
		lightFont = ((TextView)findViewById(R.id.btn1Primary)).getTypeface();
		detailTypeface = ((TextView)findViewById(R.id.btn1Secondary)).getTypeface();
    	
		String[] buttons_labels = getResources().getStringArray(R.array.buttons_labels);
		accountName = "";
		accountType = "";

		displayName = "1^!?,.@$&()-_=;':\"/><\\{}[]%";
		
		for (char c = (char)('2'); c <= '9'; ++c) 
		{
			displayName = displayName + buildButtonKey(c, prefStore, buttons_labels);
		}
		
		displayName = KeyBuilder.build(new StringBuilder(), displayName, "*^%0^ +%#^%");
		
		filterText2 = "";
		boolean mUseCapitalLetters = prefStore.getBoolean("t9_use_capital_letters", true);
		
		// Split the key description into the key character and its label texts
		char buttonName = ' ';
		String clipboard = "";
		int keyIndex = -1;
		boolean lastToken = true;
		boolean bIsAccountName = false;
		lastFormatted = "";
		lastFormattedSecondary = "";
		lastKeyTime = 0;

		for (int i=0; i < displayName.length(); i++ ) 
		{
			if (lastToken) 
			{ 
				buttonName = displayName.charAt(i);
				lastToken = false;
				bIsAccountName = true;
				keyIndex++;
			} else if (displayName.charAt(i) == '%') 
			{
				lastToken = true;
			} else if (displayName.charAt(i) == '^') 
			{
				String number = clipboard.substring(0, 1);
				
				String account = clipboard.substring(1);
				String type;
				if (account.indexOf('|') >= 0) 
				{
					String name = account.substring(0, account.indexOf('|'));
					type = StringUtils.substringAfterChar(account, 124, 1);
					account = name;
				} else
				{
					type = "";
				}
				accountName = KeyBuilder.build(new StringBuilder(), accountName, account);
				accountType = KeyBuilder.build(new StringBuilder(), accountType, type);
				
				if(mUseCapitalLetters) 
				{
					account = account.toUpperCase();
					type = type.toUpperCase();
				}
				
				switch (keyIndex) 
				{
				case 0:
					measureLabelWidths(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary, number, account, type);
					break;
				case 1:
					measureLabelWidths(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary, number, account, type);
					break;
				case 2:
					measureLabelWidths(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary, number, account, type);
					break;
				case 3:
					measureLabelWidths(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary, number, account, type);
					break;
				case 4:
					measureLabelWidths(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary, number, account, type);
					break;
				case 5:
					measureLabelWidths(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary, number, account, type);
					break;
				case 6:
					measureLabelWidths(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary, number, account, type);
					break;
				case 7:
					measureLabelWidths(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary, number, account, type);
					break;
				case 8:
					measureLabelWidths(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary, number, account, type);
					break;
				case 9:
					measureLabelWidths(R.id.btnstarNumber, R.id.btnstarPrimary, R.id.btnstarSecondary, number, account, type);
					break;
				case 10:
					measureLabelWidths(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary, number, account, type);
					break;
				case 11:
					measureLabelWidths(R.id.btnpoundNumber, R.id.btnpoundPrimary, R.id.btnpoundSecondary, number, account, type);
					break;
				}								
				clipboard = "";
				bIsAccountName = false;
			}
			// append character to filter string
			filterText2 += buttonName;
			// update the clipboard text; the key character itself starts it
			if (!lastToken && bIsAccountName) 
			{ 
				clipboard = TextBuilder.from(clipboard).append(displayName.charAt(i)).toString();
			}
		}
		
		fitText();
		
		int lastUpDownHeight = defaultPadding;
		defaultPadding = prefStore.getInt((isPortrait) ? "keyboard_updn_slider_height_portrait": "keyboard_updn_slider_height_landscape", 16);
		
		if(defaultPadding != 16 || defaultPadding != lastUpDownHeight)
		{
			findViewById(R.id.keyboardUpDnView).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(defaultPadding * ZoomablePopupLayout.density)));
		}
			
		int lastDialButtonHeight = columnWidth;
		int lastDialingNumberInputField = defaultCode;
		
		//Set Buttons Width, Button Frame Width and Dialpad Height
		defaultButtonHeight = myApplication.defaultTheme.computeButtonHeight(columnCount);
		
		columnWidth = prefStore.getInt((isPortrait) ? "dialpad_button_height_portrait": "dialpad_button_height_landscape", defaultButtonHeight);
		defaultCode = prefStore.getInt((isPortrait) ? "dialed_number_field_height_portrait": "dialed_number_field_height_landscape", 42);
		
		if(defaultCode != 42 || defaultCode != lastDialingNumberInputField)
		{
			findViewById(R.id.dialButton).setLayoutParams(new LinearLayout.LayoutParams((int)(50 * ZoomablePopupLayout.density), (int)(defaultCode * ZoomablePopupLayout.density)));
			findViewById(R.id.dialingNumberFieldFrameLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(defaultCode * ZoomablePopupLayout.density), 1));
			findViewById(R.id.deleteButton).setLayoutParams(new LinearLayout.LayoutParams((int)(50 * ZoomablePopupLayout.density), (int)(defaultCode * ZoomablePopupLayout.density)));
		}

		buttonWidth = (bottomWidth/3);

		if(columnWidth != defaultButtonHeight || lastDialButtonHeight != columnWidth)
		{
			setupButtonsHeight(R.id.buttonstar); //*
			setupButtonsHeight(R.id.button0); //0
			setupButtonsHeight(R.id.buttonpound); //#
			setupButtonsHeight(R.id.button7); //7
			setupButtonsHeight(R.id.button8); //8
			setupButtonsHeight(R.id.button9); //9
			setupButtonsHeight(R.id.button4); //4
			setupButtonsHeight(R.id.button5); //5
			setupButtonsHeight(R.id.button6); //6
			setupButtonsHeight(R.id.button1); //1
			setupButtonsHeight(R.id.button2); //2
			setupButtonsHeight(R.id.button3); //3
		}
		
		if(fitTextEnabled)
		{
			if(MainActivity.classicBottomMenu)
			{
				if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.VISIBLE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.VISIBLE);
				fitBottomNavText();
				if(bottomMenuHeight != 54)
				{
					LinearLayout bottomMainLayout = (LinearLayout)findViewById(R.id.bottom_navigator_menu_main);
					LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(bottomMenuHeight * ZoomablePopupLayout.density));
					bottomMainLayout.setLayoutParams(newParams);
				}
			} else
			{
				int navButtonWidth = bottomWidth / 5;
				int wideNavButtonWidth = navButtonWidth * 3 / 2;
				leftNavButton = (ImageButton) findViewById(R.id.btnLeftCompact);
				rightNavButton = (ImageButton) findViewById(R.id.btnRightCompact);
				leftNavButton.setLayoutParams(new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				rightNavButton.setLayoutParams(new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				
				if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
				if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.VISIBLE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.VISIBLE);
				if(bottomMenuHeight != 48)
				{
					LinearLayout bottomCompactLayout = (LinearLayout)findViewById(R.id.bottom_navigator_menu_compact);
					LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(bottomMenuHeight * ZoomablePopupLayout.density));
					bottomCompactLayout.setLayoutParams(newParams);
				}
			}
		} else
		{
			if(findViewById(R.id.bottom_navigator_menu_main).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_main).setVisibility(View.GONE);
			if(findViewById(R.id.bottom_navigator_menu_compact).getVisibility() != View.GONE) findViewById(R.id.bottom_navigator_menu_compact).setVisibility(View.GONE);
		}
		
		myApplication.defaultTheme.applyLabelStyle(dialedLabel, myApplication.defaultTheme.dialedStyle, myApplication.defaultTheme.dialedColor, myApplication.defaultTheme.dialedFlags, false, true);

		setScreenBackgrounds(true);
		
		findViewById(R.id.bottom_navigator_transparent_navbar).setVisibility(View.GONE);
		applyButtonStyles();
		refreshItem(-1, -1);
	}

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
            isAnimated = !(ContactUtils.hasScreenSize && ContactUtils.optionEnabled && portrait && myApplication.defaultTheme.navigationEnabled && myApplication.defaultTheme.transparentNavEnabled);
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
    public AlphabetIndexer sectionIndexer;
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

                    if (!displaySettings.showSectionsEnd) {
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
                    holder.nameView.setText(this.sectionIndexer.sectionTitle(curGroup));
                    holder.sectionDivider.setVisibility(View.GONE);
                } else {
                    if (displaySettings.showDivider && (position > 0 || !displaySettings.showSectionsEnd)) {
                        holder.sectionDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.sectionDivider.setVisibility(View.GONE);
                    }
                    holder.nameView.setText("");
                    if (holder.nameView.getVisibility() == View.VISIBLE) {
                        holder.nameView.setVisibility(View.GONE);
                    }
                }

                if (displaySettings.showSectionsEnd) {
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
                    holder.organizationView.setText(this.sectionIndexer.sectionTitle(curGroup));
                } else {
                    holder.organizationView.setText("");
                    if (holder.organizationView.getVisibility() == View.VISIBLE) {
                        holder.organizationView.setVisibility(View.GONE);
                    }
                }

            }
        }
        public Drawable iconBlocked;
        public Drawable bindTypeLabel;
        public Drawable bindColumn;
        public Drawable bindNickname;

        @SuppressWarnings("deprecation")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CallerInfo ociInfo;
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
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor1Enabled
                                ? myApplication.defaultTheme.accountColor1 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 2:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor2Enabled
                                ? myApplication.defaultTheme.accountColor2 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 3:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor3Enabled
                                ? myApplication.defaultTheme.accountColor3 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 4:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor4Enabled
                                ? myApplication.defaultTheme.accountColor4 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 5:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor5Enabled
                                ? myApplication.defaultTheme.accountColor5 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 6:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor6Enabled
                                ? myApplication.defaultTheme.accountColor6 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 7:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor7Enabled
                                ? myApplication.defaultTheme.accountColor7 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 100:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor100Enabled
                                ? myApplication.defaultTheme.accountColor100 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 101:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor101Enabled
                                ? myApplication.defaultTheme.accountColor101 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 102:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor102Enabled
                                ? myApplication.defaultTheme.accountColor102 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                    case 103:
                        myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTextStyle,
                                AppSettings2.accountColor103Enabled
                                ? myApplication.defaultTheme.accountColor103 : myApplication.defaultTheme.defaultNameColor, true, true);
                        break;
                }
            }
            cursor.getString(6);
            bindColumn(R.id.tvDisplayName, holder.firstLineView, cursor);
            bindColumn(R.id.tvNickname, holder.nicknameView, cursor);
            bindColumn(R.id.tvNote, holder.noteView, cursor);
            bindColumn(R.id.tvOrgtitle, holder.jobView, cursor);
            bindColumn(R.id.tvAllphonenumbers, holder.departmentView, cursor);
            holder.eventLayout2.setVisibility(View.GONE);
            holder.statisticAdditionalLayout.setVisibility(View.GONE);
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
                holder.titleView.setText(sipAddress);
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
                    bindTypeIcon(holder, cursor.getInt(12));
                    int badgeIndex = badgeType - 1;
                    if (MainActivity.badgeIcons[badgeIndex] != null) {
                        holder.dualSimText.setVisibility(View.GONE);
                        holder.photoView.setVisibility(View.VISIBLE);
                        holder.photoView.setImageDrawable(MainActivity.badgeIcons[badgeIndex].getBadgeIcon());
                    } else {
                        holder.dualSimText.setVisibility(View.VISIBLE);
                        holder.photoView.setVisibility(View.GONE);
                        holder.dualSimText.setText(MainActivity.badgeLabels[badgeIndex]);

                        holder.dualSimText.setBackgroundDrawable(AppSettings2.badgeBackgrounds[MainActivity.badgeColorIndexes[badgeIndex]].getConstantState().newDrawable());
                    }
                } else {
                    holder.dualSimText.setVisibility(View.GONE);
                    holder.photoView.setVisibility(View.GONE);

                    bindTypeIcon(holder, cursor.getInt(12));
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
                    bindColumn(R.id.tvContactedSummury,
                            holder.phoneticView, cursor);
                }
            }

            if (MainActivity.showContactStats) {
                if (((displaySettings.showLastContacted) && (cursorType != 1 || !displaySettings.showLastContacted
                        || !MainActivity.showContactStatsInCallLog)) || !dbConnected
                        || dbService == null || dbService.callDatabase == null) {
                } else {
                    long timestampToUse;
                    if ((displaySettings.showLastContacted) || (cursorType != 1)) {
                        timestampToUse = -1;
                    } else {
                        timestampToUse = cursor.getLong(19) + cursor.getInt(12);
                    }

                    if (holder.dataId != -1) {
                        ContactStat contactStat = dbService.callDatabase.contactsById2.get(holder.dataId);
                        if (contactStat == null) {
                            contactStat = dbService.callDatabase.loadStatistics(holder.dataId);
                        }
                        bindContactRow(holder, contactStat, displaySettings.showLastContacted, timestampToUse);
                    } else if (cursorType == 1) {
                        String phoneNumber = cursor.getString(6);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            ContactStat contactStat = dbService.callDatabase.getPhoneStatistics(phoneNumber,
                                    PhoneNumberUtils2.lastDigits(phoneNumber, ContactsDatabase.numberIdDigits));
                            bindContactRow(holder, contactStat, displaySettings.showLastContacted, timestampToUse);
                        }
                    }
                }
            }

            if (activity != null && (cursorType == 1) && (holder.dataId == -1L)) {
                boolean hasNumberDescriptions;
                if (dbConnected && (dbService != null) && (dbService.callDatabase != null)) {
                    hasNumberDescriptions = dbService.callDatabase.lookupAllowed;
                } else {
                    hasNumberDescriptions = false;
                }

                if ((activity.hasOciService) || ((activity.cisAvailable) && (activity.cisReady)) || (hasNumberDescriptions)) {
                    String number = cursor.getString(6);
                    if (!TextUtils.isEmpty(number)) {
                        if ((activity.hasOciService) && (ociInfo = activity.findContactInfo(number)) != null) {
                            applyOciDescription(holder, ociInfo);
                            shouldExtractDescription = ociInfo.noDisplayData;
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
                                            ociInfo = holder.cacheEntry.ociDescription;
                                            boolean shouldForceUpdate = false;
                                            if ((ociInfo != null) && (!ociInfo.noDisplayData)) {
                                                long cacheTimestamp = -1L;
                                                if (ociInfo.hasTimestamp()) {
                                                    cacheTimestamp = holder.cacheEntry.ociDescription.communityTimestamp;
                                                } else if (OciCache.hasStableDb) {
                                                    cacheTimestamp = OciCache.versionTimeMillis;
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
                                            } else if (nameOciDescription == null || nameOciDescription.noDisplayData) {
                                                holder.addressView.setVisibility(View.VISIBLE);
                                                holder.addressView.setText(name);
                                            }
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isNickNameByCISDescriptionModified) {
                                            bindNickname(holder, cacheEntry.nickName);
                                        }
                                        cacheEntry = holder.cacheEntry;
                                        if (cacheEntry.isNotesByCISDescriptionModified) {
                                            bindNote(holder, cacheEntry.notes);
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
                                            if (localCallerInfo.dataValid) {
                                                activity.fillContactLookup(localCallerInfo);
                                                cacheEntry.ociDescription = localCallerInfo;
                                            } else {
                                                ociInfo = activity.contactCache3.get(localCallerInfo.number);
                                                if (ociInfo == null) {
                                                    ociInfo = activity.findContactInfo(holder.cacheEntry.ociDescription.number);
                                                    activity.contactCache3.put(holder.cacheEntry.ociDescription.number, ociInfo);
                                                }
                                                if (ociInfo != null) {
                                                    holder.cacheEntry.ociDescription = ociInfo;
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
                                baseSubtitle = dbService.callDatabase.getGeoDescription(ContactListFragment.this.context, number);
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

            holder.expandedContentLayout.setVisibility(View.GONE);
        }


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

            if (!ociDescription.noDisplayData) {
                if (holder.cacheEntry == null)
                    holder.cacheEntry = new NumberInfoCacheEntry();
                NumberInfoCacheEntry cacheEntry = holder.cacheEntry;
                if (cacheEntry != null) {
                    cacheEntry.ociDescription = ociDescription;

                    if (cacheEntry.cisDescription != null && !cacheEntry.cisDescription.isEmpty) {
                        // keep the existing description when it was requested after the community data
                        long communityTimestamp = (ociDescription.hasTimestamp()) ? cacheEntry.ociDescription.communityTimestamp : (OciCache.hasStableDb) ? OciCache.versionTimeMillis : -1;
                        if ((communityTimestamp != -1) && cacheEntry.cisDescription.requestTime > communityTimestamp)
                            return;
                    }
                    cacheEntry.modifyEntryByOCIDescription();

                    // modify UI
                    bindCallItem(holder, cacheEntry.ociDescription);

                    if (cacheEntry.isNickNameByOCIDescriptionModified)
                        bindNickname(holder, cacheEntry.nickName);
                    if (cacheEntry.isNotesByOCIDescriptionModified)
                        bindNote(holder, cacheEntry.notes);
                }
            }
        }
    public Drawable emailIcon;
    public Drawable rejectedIcon;
    public Drawable notAnsweredIcon;
    public Drawable answerExternallyIcon;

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
      if (!displaySettings.showSectionsEnd) {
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
      // the theme's icon of the rows' right button (listview_item_right_button), as the blocked numbers' rows show it
      holder.rightButton.setImageDrawable(myApplication.defaultTheme.icons.getMainIcon());
      myApplication.defaultTheme.applyTextStyle(holder.firstLineView, myApplication.defaultTheme.nameTypeface,
          myApplication.defaultTheme.nameColor);
      myApplication.defaultTheme.applyTextStyle(holder.nicknameView,
          myApplication.defaultTheme.nicknameTypeface, myApplication.defaultTheme.nicknameColor);
      myApplication.defaultTheme.applyExpandableTextStyle(holder.noteView,
          myApplication.defaultTheme.noteTypeface, myApplication.defaultTheme.detailColor);
      ((ImageButton) holder.noteView.findViewById(R.id.expand_collapse)).setColorFilter(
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
      if (!displaySettings.showSectionsEnd) {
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
        public Drawable thumbsUpDownIcon;
        public Drawable thumbUpIcon;
        public Drawable thumbDownIcon;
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
            incomingIcon = myApplication.defaultTheme.incomingCallIcon.createDrawable();
            outgoingIcon = myApplication.defaultTheme.outgoingCallIcon.createDrawable();
            missedIcon = myApplication.defaultTheme.missedCallIcon.createDrawable();
            voicemailIcon = myApplication.defaultTheme.voicemailCallIcon.createDrawable();
            blockedIcon = myApplication.defaultTheme.blockedIconIcon.createDrawable();
            iconBlocked = myApplication.defaultTheme.iconBlockedIcon.createDrawable();
            answeredExternallyIcon = myApplication.defaultTheme.answeredExternallyCallIcon.createDrawable();
            customIcon101 = myApplication.defaultTheme.busyCallIcon.createDrawable();
            customIcon103 = myApplication.defaultTheme.cancelledCallIcon.createDrawable();
            customIcon102 = myApplication.defaultTheme.outgoingRejectedCallIcon.createDrawable();
            rejectedIcon = myApplication.defaultTheme.rejectedCallIcon.createDrawable();
            customIcon100 = myApplication.defaultTheme.notAnsweredCallIcon.createDrawable();
            defaultIcon = myApplication.defaultTheme.defaultIconIcon.createDrawable();

            // call type labels
            incomingLabel = ContactListFragment.this.context.getString(R.string.incoming_call_completed);
            missedLabel = ContactListFragment.this.context.getString(R.string.incoming_call_missed);
            rejectedLabel = ContactListFragment.this.context.getString(R.string.incoming_call_rejected);
            blockedLabel = ContactListFragment.this.context.getString(R.string.incoming_call_blocked);
            answeredExternallyLabel = ContactListFragment.this.context.getString(R.string.incoming_call_answer_externally);
            outgoingLabel = ContactListFragment.this.context.getString(R.string.outgoing_call_completed);
            customLabel100 = ContactListFragment.this.context.getString(R.string.outgoing_call_not_answered);
            customLabel101 = ContactListFragment.this.context.getString(R.string.outgoing_call_busy);
            customLabel103 = ContactListFragment.this.context.getString(R.string.outgoing_call_cancelled);
            customLabel102 = ContactListFragment.this.context.getString(R.string.outgoing_call_rejected);
            voicemailLabel = ContactListFragment.this.context.getString(R.string.voice_mail);
            defaultLabel = ContactListFragment.this.context.getString(R.string.consolidated_calls);

            incomingLabel = StringUtils.truncate(incomingLabel, 45, 2);
            missedLabel = StringUtils.truncate(missedLabel, 45, 2);
            rejectedLabel= StringUtils.truncate(rejectedLabel, 45, 2);
            blockedLabel= StringUtils.truncate(blockedLabel, 45, 2);
            answeredExternallyLabel= StringUtils.truncate(answeredExternallyLabel, 45, 2);
            outgoingLabel= StringUtils.truncate(outgoingLabel, 45, 2);
            customLabel100= StringUtils.truncate(customLabel100, 45, 2);
            customLabel101= StringUtils.truncate(customLabel101, 45, 2);
            customLabel103= StringUtils.truncate(customLabel103, 45, 2);
            customLabel102= StringUtils.truncate(customLabel102, 45, 2);
            voicemailLabel= StringUtils.truncate(voicemailLabel, 45, 2);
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
                    if (MainActivity.boldMatch) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.colorMatch) {
                        ForegroundColorSpan fastBlue = new ForegroundColorSpan(MainActivity.highlightForegroundColor);
                        spannable.setSpan(fastBlue, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.backgroundMatch){
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(MainActivity.highlightBackColor);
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
                    if (MainActivity.boldMatch) {
                        StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
                        spannable.setSpan(style, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.colorMatch){
                        ForegroundColorSpan fastBlue = new ForegroundColorSpan(MainActivity.highlightForegroundColor);
                        spannable.setSpan(fastBlue, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.backgroundMatch){
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(MainActivity.highlightBackColor);
                        spannable.setSpan(backgroundColorSpan, iStart, iFinis, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                return true;
            }
            return false;
        }

        public void bindCallItem(ContactInfoHolder holder, CallerInfo callerInfo) {
            if (callerInfo == null || callerInfo.noDisplayData) {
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
                holder.addressView.setText(callerInfo.shouldBlock ? callerInfo.subtitle : callerInfo.title);
                if (callerInfo.showRating) {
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

            sectionIndexer.rebuildSections(
                    newCursor,
                    cursorType,
                    groupIndex,
                    currentPosition,
                    contactGrid != null ? contactGrid.scroller : null,
                    layoutSettings != null && layoutSettings.showSections && layoutSettings.showCurrentGroup ? groupNameLayout.getHeight() : 0,
                    layoutSettings != null ? layoutSettings.directOrder : true,
                    layoutSettings != null ? layoutSettings.navigatorPosition : 2);

            if (cursorType == 1 && !myApplication.defaultTheme.searchSettings.enabled) {
                ButtonConfig leftButton = (ButtonConfig) ((HashMap) MainActivity.buttonConfigs).get("cba_lists_leftbutton");
                int action = leftButton.onClickActions[1];
                int unavailableAction = leftButton.onClickNaActions[1];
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
            ho_.eventLayout2.setVisibility(View.VISIBLE);
            if (layoutSettings.statisticLayout2Lines)	{
                ho_.statisticAdditionalLayout.setVisibility(View.VISIBLE);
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
                    ho_.relativeTimeView.setVisibility(View.VISIBLE);
                    ho_.relativeTimeView.setText("");
                }
                else {
                    if (MainActivity.lastCallTimeRecentOnly && !layoutSettings.statisticLayout2Lines && callerInfo_.last_time_contacted <= dayAgo)
                    {
                        ho_.relativeTimeView.setVisibility(View.GONE);
                        showExtra = false;
                    } else {
                        ho_.relativeTimeView.setVisibility(View.VISIBLE);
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
                            formatter.reference = new Date(startOfDay);
                            extraText = formatter.format(new Date(callerInfo_.last_time_contacted));
                        }
                        ho_.relativeTimeView.setText(extraText);
                    } else {
                        ho_.relativeTimeView.setText("");
                    }
                }
            }
            else {
                ho_.relativeTimeView.setVisibility(View.VISIBLE);
                ho_.relativeTimeView.setText("");
            }
            ho_.durationView.setText(callerInfo_.getDateText(context));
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
                    ho_.statisticDualSimText.setVisibility(View.GONE);
                    ho_.statisticOperatorIcon.setVisibility(View.VISIBLE);
                    ho_.statisticOperatorIcon.setImageDrawable(MainActivity.badgeIcons[callerInfo_.source - 1].getStatusIcon());
                } else {
                    ho_.statisticDualSimText.setVisibility(View.VISIBLE);
                    ho_.statisticOperatorIcon.setVisibility(View.GONE);
                    ho_.statisticDualSimText.setText(MainActivity.badgeLabels[callerInfo_.source - 1]);
                    ho_.statisticDualSimText.setBackgroundDrawable(AppSettings2.badgeBackgrounds[MainActivity.badgeBackgroundIndexes[callerInfo_.source - 1]].getConstantState().newDrawable());
                }
            } else {
                ho_.statisticDualSimText.setVisibility(View.GONE);
                ho_.statisticOperatorIcon.setVisibility(View.GONE);
                bindTypeLabel(ho_, callerInfo_.type, callerInfo_);
            }
        }

    public Drawable photoIcon;
    public Drawable incomingIcon;
    public Drawable outgoingIcon;
    public Drawable voicemailIcon;
    public Drawable answeredExternallyIcon;
    public Drawable customIcon100;
    public Drawable customIcon101;
    public Drawable customIcon102;
    public Drawable customIcon103;

    public String incomingLabel;
    public String missedLabel;
    public String rejectedLabel;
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
            highlightMatches(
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
      holder.avatarView.setImageDrawable(icon);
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
      holder.statisticIcon.setVisibility(View.VISIBLE);
      holder.statisticIcon.setImageDrawable(icon);
      if (displaySettings.statisticLayout2Lines) {
        holder.phoneView.setVisibility(View.GONE);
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
        holder.phoneView.setVisibility(View.VISIBLE);
        holder.phoneView.setText(text);
      } else {
        holder.phoneView.setVisibility(View.GONE);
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
                String lastName = toSearchCase(cursor.getString(2));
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
                String lastName = toSearchCase(cursor.getString(4));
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
                String lastName = toSearchCase(cursor.getString(10));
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
            // the library's ExpandableTextView takes its expanded state with the text
            SparseBooleanArray collapsed = new SparseBooleanArray();
            collapsed.put(0, !myApplication.defaultTheme.getBooleanOption(
                        myApplication.defaultTheme.excludedKeys));
            ((ExpandableTextView) view).setText(((ExpandableTextView) view).getText(), collapsed, 0);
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
              request = dbService.callDatabase.getGeoDescription(context, request);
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
                String lastName = toSearchCase(cursor.getString(8));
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
    public static String emptyQuery = "";

    public String pendingQuery;

    public static String displayQuery;
    public static boolean firstStart = true;
  public static boolean digitsOnly;
  public String lastSearch;

  public static final class ContactInfoHolder {
    public TextView firstLineView;
    public TextView nameView;
    public TextView statusView;
    public TextView phoneView;
    public TextView relativeTimeView;
    public TextView durationView;
    public TextView dualSimText;
    public TextView statisticDualSimText;
    public ImageView noteIcon;
    public ImageView avatarView;
    public ImageView statisticIcon;
    public ImageView statisticOperatorIcon;
    public ImageButton rightButton;
    public View rightButtonDivider;
    public View sectionDivider;
    public LinearLayout eventLayout2;
    public LinearLayout statisticAdditionalLayout;
    public LinearLayout expandedContentLayout;
    public long itemId;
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
        nameSuffix = toSearchCase(emptyQuery);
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

      buildHighlightPatterns(highlightQuery);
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
