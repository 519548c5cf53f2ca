/*
 * Loads and saves one list layout's display and search options in the default shared preferences.
 * Every key is a fixed name plus a suffix built from orientation, layout type and position, so
 * each combination keeps its own values. The constructor reads them with defaults that depend on
 * layout type and position, callers change the public fields, and save() writes them back under
 * the same suffix. The divider flag is masked by MainActivity.accountFilterMode when loaded and
 * merged back when saved, so the stored choice survives while that mode is 0.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import ru.lanlaren.acontactnext.MainActivity;

public class LayoutSettings {
    public int columnsNumber;
    public boolean showSections;
    public boolean showSectionsEnd;
    public boolean showPhoto;
    public int photoSize;
    public boolean showDisplayName;
    public boolean showNickName;
    public boolean showOrgTitle;
    public boolean showPhones;
    public boolean showLastContacted;
    public boolean showRightButton;
    public boolean showDivider;
    public boolean showNote;
    public boolean searchDisplayName;
    public boolean searchNickName;
    public boolean searchOrgTitle;
    public boolean searchPhones;
    public boolean searchNote;
    public boolean directOrder;
    public boolean quickNavigator;
    public int navigatorPosition;
    /**
     * The search view mode and grouping mode use -1 both as the initial value and as the default
     * when read.
     */
    public int searchViewMode = -1;
    public int searchGroupingMode = -1;
    /**
     * Position of a second layout whose search view and grouping modes save() also writes; a
     * negative value skips that write.
     */
    public int otherIndex = -1;
    public int otherSearchViewMode = -1;
    public int otherSearchGroupingMode = -1;
    public boolean horizontalLayout;
    public boolean horizontalLayoutInverted;
    public boolean iconsForFields;
    public boolean horizontalLayout2Lines;
    public boolean statisticLayoutInverted;
    public boolean statisticIconsForFields;
    public boolean statisticLayout2Lines;
    public boolean showCurrentGroup;
    /**
     * The divider value as read from storage, kept apart from showDivider, which is forced off
     * while the account filter mode is 0.
     */
    private boolean storedShowDivider;

    public int layoutType;
    public boolean portrait;
    public int position;
    public Context context;

    public LayoutSettings(Context context, boolean portrait, int layoutType, int position) {
        this.context = context;
        this.layoutType = layoutType;
        this.position = position;
        this.portrait = portrait;

        // Example: portrait, layout type 1 and position 0 give "_port1_0", so the column key is
        // "mlvms_ColumnsNumber_port1_0".
        String suffix = (portrait) ? "_port" : "_land";
        suffix += String.valueOf(layoutType) + "_";
        suffix += position;

        NullSafePreferences prefs = new NullSafePreferences(context);

        // Default columns: 1 for any layout type above 0, otherwise 3 in portrait and 5 in
        // landscape.
        columnsNumber = prefs.getInt("mlvms_ColumnsNumber" + suffix, (layoutType > 0) ? 1 : (portrait ? 3 : 5));
        showCurrentGroup = prefs.getBoolean("mlvms_ShowCurrentGroup" + suffix,  layoutType > 0);
        // Sections default to on for a layout type above 0 or a position above 0.
        showSections = prefs.getBoolean("mlvms_ShowSections" + suffix, (layoutType > 0) || (position > 0));
        showSectionsEnd = prefs.getBoolean("mlvms_ShowSectionsEnd" + suffix, false);
        showPhoto = prefs.getBoolean("mlvms_ShowPhoto" + suffix, true);
        photoSize = prefs.getInt("mlvms_PhotoSize" + suffix, (layoutType > 0) ? 56 : 100);
        showDisplayName = prefs.getBoolean("mlvms_ShowDisplayName" + suffix,false);
        showNickName = prefs.getBoolean("mlvms_ShowNickName" + suffix, layoutType <= 0);
        showOrgTitle = prefs.getBoolean("mlvms_ShowOrgTitle" + suffix, layoutType <= 0);
        showPhones = prefs.getBoolean("mlvms_ShowPhones" + suffix, layoutType <= 0);
        // Unlike the other fields, which default on only for types up to 0, this one defaults on
        // for types up to 1.
        showLastContacted = prefs.getBoolean("mlvms_ShowLastContacted" + suffix, layoutType <= 1);
        showRightButton = prefs.getBoolean("mlvms_ShowRightButton" + suffix, layoutType > 0);
        storedShowDivider = prefs.getBoolean("mlvms_ShowDivider" + suffix, false);
        showDivider = storedShowDivider && (MainActivity.accountFilterMode != 0);
        showNote = prefs.getBoolean("mlvms_ShowNote" + suffix, layoutType <= 0);
        searchDisplayName = prefs.getBoolean("mlvms_SearchDisplayName" + suffix, true);
        // These search defaults are true for any type other than 0, negative types included.
        searchNickName = prefs.getBoolean("mlvms_SearchNickName" + suffix, layoutType != 0);
        searchOrgTitle = prefs.getBoolean("mlvms_SearchOrgTitle" + suffix, layoutType != 0);
        searchPhones = prefs.getBoolean("mlvms_SearchPhones" + suffix, layoutType != 0);
        searchNote = prefs.getBoolean("mlvms_SearchNote" + suffix, layoutType != 0);
        directOrder = prefs.getBoolean("mlvms_DirectOrder" + suffix, true);
        quickNavigator = prefs.getBoolean("mlvms_QuickNavigator" + suffix, layoutType != 0);
        navigatorPosition = prefs.getInt("mlvms_NavigatorPosition" + suffix, 2);
        searchViewMode = prefs.getInt("mlvms_SearchViewMode" + suffix, -1);
        searchGroupingMode = prefs.getInt("mlvms_SearchGroupingMode" + suffix, -1);
        // Horizontal options are read only for layout type 1; for other types they keep the field
        // default, false.
        if (layoutType == 1) {
            horizontalLayout = prefs.getBoolean("mlvms_HorizontalLayout" + suffix, false);
            horizontalLayoutInverted = prefs.getBoolean("mlvms_HorizontalLayoutInverted" + suffix, true);
            // The default follows the horizontalLayout value just read, so this line must stay
            // after it.
            iconsForFields = prefs.getBoolean("mlvms_IconsForFields" + suffix, horizontalLayout);
            horizontalLayout2Lines = prefs.getBoolean("mlvms_HorizontalLayout2Lines" + suffix, true);
        }

        statisticLayoutInverted = prefs.getBoolean("mlvms_StatisticLayoutInverted" + suffix, false);
        statisticIconsForFields = prefs.getBoolean("mlvms_StatisticIconsForFields" + suffix, true);
        statisticLayout2Lines = prefs.getBoolean("mlvms_StatisticLayout2Lines" + suffix, true);
    }

    public void save() {
        String suffix = (portrait) ? "_port" : "_land";
        suffix += String.valueOf(layoutType) + "_";
        suffix += position;

        // preferences stays null when context is null or the lookup throws, and NullSafeEditor is
        // given that null as it is.
        SharedPreferences preferences = null;
        if (context != null) {
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            } catch (Exception e) {
            }
        }
        NullSafeEditor editor = new NullSafeEditor(preferences);

        editor.putInt("mlvms_ColumnsNumber" + suffix, columnsNumber);
        editor.putBoolean("mlvms_ShowCurrentGroup" + suffix, showCurrentGroup);
        editor.putBoolean("mlvms_ShowSections" + suffix, showSections);
        editor.putBoolean("mlvms_ShowSectionsEnd" + suffix, showSectionsEnd);
        editor.putBoolean("mlvms_ShowPhoto" + suffix, showPhoto);
        editor.putInt("mlvms_PhotoSize" + suffix, photoSize);
        editor.putBoolean("mlvms_ShowDisplayName" + suffix, showDisplayName);
        editor.putBoolean("mlvms_ShowNickName" + suffix, showNickName);
        editor.putBoolean("mlvms_ShowOrgTitle" + suffix, showOrgTitle);
        editor.putBoolean("mlvms_ShowPhones" + suffix, showPhones);
        editor.putBoolean("mlvms_ShowLastContacted" + suffix, showLastContacted);
        editor.putBoolean("mlvms_ShowRightButton" + suffix, showRightButton);
        // With a filter mode other than 0 the current flag is saved as it is. With mode 0, where
        // showDivider was forced false on load, the stored value is OR-ed in: a stored true is
        // written again (true, load false, save true), so the divider can be switched on but not
        // off in that mode.
        editor.putBoolean("mlvms_ShowDivider" + suffix, (MainActivity.accountFilterMode != 0) ? showDivider : (showDivider || storedShowDivider));
        editor.putBoolean("mlvms_ShowNote" + suffix, showNote);
        editor.putBoolean("mlvms_SearchDisplayName" + suffix, searchDisplayName);
        editor.putBoolean("mlvms_SearchNickName" + suffix, searchNickName);
        editor.putBoolean("mlvms_SearchOrgTitle" + suffix, searchOrgTitle);
        editor.putBoolean("mlvms_SearchPhones" + suffix, searchPhones);
        editor.putBoolean("mlvms_SearchNote" + suffix, searchNote);
        editor.putBoolean("mlvms_DirectOrder" + suffix, directOrder);
        editor.putBoolean("mlvms_QuickNavigator" + suffix, quickNavigator);
        editor.putInt("mlvms_NavigatorPosition" + suffix, navigatorPosition);
        editor.putInt("mlvms_SearchViewMode" + suffix, searchViewMode);
        editor.putInt("mlvms_SearchGroupingMode" + suffix, searchGroupingMode);

        // The other layout shares orientation and layout type and differs only in index, e.g.
        // "_port1_2" for otherIndex 2.
        if (otherIndex >= 0) {
            String otherSuffix = portrait ? "_port" : "_land";
            otherSuffix += String.valueOf(layoutType) + "_";
            otherSuffix += otherIndex;

            editor.putInt("mlvms_SearchViewMode" + otherSuffix, otherSearchViewMode);
            editor.putInt("mlvms_SearchGroupingMode" + otherSuffix, otherSearchGroupingMode);
        }

        // Like the load, this writes the horizontal keys only for layout type 1, so saving another
        // type never overwrites them.
        if (layoutType == 1) {
            editor.putBoolean("mlvms_HorizontalLayout" + suffix, horizontalLayout);
            editor.putBoolean("mlvms_HorizontalLayoutInverted" + suffix, horizontalLayoutInverted);
            editor.putBoolean("mlvms_IconsForFields" + suffix, iconsForFields);
            editor.putBoolean("mlvms_HorizontalLayout2Lines" + suffix, horizontalLayout2Lines);
        }
        editor.putBoolean("mlvms_StatisticLayoutInverted" + suffix, statisticLayoutInverted);
        editor.putBoolean("mlvms_StatisticIconsForFields" + suffix, statisticIconsForFields);
        editor.putBoolean("mlvms_StatisticLayout2Lines" + suffix, statisticLayout2Lines);
        // commit() is called once, after all the puts.
        editor.commit();
    }
}
