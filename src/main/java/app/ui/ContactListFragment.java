package app.ui;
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
import settings.AppSettings;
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

public class ContactListFragment extends ZoomablePopupLayout {
    public static String filterText = "";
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
    public boolean dbConnected;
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
    public ContactAdapter adapter;
    public MainGridView contactGrid;
    public AGLinearLayout bottomMenuLayout;
    public AGLinearLayout topPanel;
    public String contactName = "";
    public boolean initialized = false;
    public MainActivity activity = null;
    public int currentTab = 2;
    public int filterMode = 0;
    public String dialedText = "";
    public String nameSuffix = "";
    public int groupMode = 0;
    public String groupName = "";
    public int highlightMode = 0;
    public int changedCount = 0;
    public int dividerHeight = 0;
    public int bottomMenuBgState = 0;
    public int errorCount = 0;
    public boolean roundedEdgeEnabled = AppSettings.roundedEdgeDefault;
    public boolean keyboardVisible = true;
    public float scaleX = 1.0F;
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
        return MainActivity.customLowerCase ? PhoneNumberUtils2.normalizeLowerCase(text) : text.toLowerCase();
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
            plusQuery = PhoneNumberUtils2.filterDigits(filterText, '+');
            query = searchString;
        } else {
            searchString = PhoneNumberUtils2.toKeypadDigits(filterText, '+', '0');
            plusQuery = PhoneNumberUtils2.filterDigits(PhoneNumberUtils2.lettersToDigits(filterText.replace('\u2423', ' ')), '+');
            query = wildcardMode || MainActivity.zeroAsSeparator && MainActivity.separatorSearchEnabled
                    ? searchString.replace('\u2423', ' ').replace('0', ' ')
                    : searchString.replace('\u2423', ' ');
        }
        buildHighlightPatterns(query);
        Cursor cursor = dbService.database.searchContacts(searchString, currentTab, filterMode, groupMode, textSearchMode,
                layoutSettings, wildcardMode, null, MainActivity.searchOptions);
        if (cursor != null) {
            if (!layoutSettings.listFromTop) {
                prepareListUpdate();
            }
            adapter.swapCursor(cursor);
            LayoutSettings settings = layoutSettings;
            // bottom-up lists keep the last item in view
            int position = settings != null && !settings.listFromTop ? contactGrid.getCount() - 1 : 0;
            contactGrid.setSelection(position);
        }
    }
}
