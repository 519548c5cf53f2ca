package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import ru.lanlaren.acontactnext.MainActivity;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;
import settings.ListSettings;

public class ContactListFragment extends ZoomablePopupLayout {
    public static int bottomMenuHeight = 48;
    public static int buttonWidth;
    public static String accountType;
    public static String filterText2;
    public static int columnWidth;
    public static int defaultPadding = 16;
    public static int defaultCode = 42;
    public static boolean fullTextSearchShown;

    public ListSettings displaySettings;

    public boolean keyboardVisible = true;
    public boolean isAnimated = true;

    public String searchText;

    public boolean keyboardHidden;

    public int cachedBottomInset = 0;
    public int savedBottomInset = 0;

    public ImageButton backButton;

    public final void applyPrimaryButtonStyles() {
        if (portrait) {
            applyKeyStyle((TextView) findViewById(R.id.btn1Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarPrimary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Primary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundPrimary), myApplication.appSettings.portraitPrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
        } else {
            applyKeyStyle((TextView) findViewById(R.id.btn1Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarPrimary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Primary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundPrimary), myApplication.appSettings.landscapePrimaryKeyStyle, myApplication.appSettings.primaryKeyTextSize);
        }
    }

    public final void applySecondaryButtonStyles() {
        if (portrait) {
            applyKeyStyle((TextView) findViewById(R.id.btn1Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarSecondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Secondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundSecondary), myApplication.appSettings.portraitSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
        } else {
            applyKeyStyle((TextView) findViewById(R.id.btn1Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn2Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn3Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn4Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn5Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn6Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn7Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn8Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn9Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnstarSecondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btn0Secondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
            applyKeyStyle((TextView) findViewById(R.id.btnpoundSecondary), myApplication.appSettings.landscapeSecondaryKeyStyle, myApplication.appSettings.secondaryKeyTextSize);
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

}
