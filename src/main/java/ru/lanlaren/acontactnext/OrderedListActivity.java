/*
 * Shows one of several shared item lists in a drag-and-drop list so the user can arrange it,
 * titled by that list's own string. An "ordered_list_id" extra picks which static list, owned by
 * MainActivity, InCallActivity, QuickContactActivity or CompactContactEditorActivity, is handed to
 * OrderedListAdapter, along with a flag that is passed unchanged to the adapter. Some lists are
 * loaded on demand here when their owner has not filled them yet. The adapter receives the same
 * list object held by the owning class, not a copy made here. The action bar and lists take their
 * colours from the current application theme.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.ui.OrderedListAdapter;

import text.TextBuilder;

import compat.ApiLevelCheck;

import java.util.ArrayList;
import java.util.Collections;

import ru.lanlaren.acontactnext.contacts.activities.CompactContactEditorActivity;
import ru.lanlaren.acontactnext.contacts.quickcontact.QuickContactActivity;
import ru.lanlaren.acontactnext.incallui.InCallActivity;
import ru.lanlaren.acontactnext.ui.OrderedListView;
import ru.lanlaren.acontactnextdonateedition.R;

public class OrderedListActivity extends Activity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(myApplication.themeId);

        //отрисовка фона системных панелей
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // The bar colours are set only when ApiLevelCheck says the platform supports them.
        if (ApiLevelCheck.supportsBarColors())
        {
            getWindow().setStatusBarColor(myApplication.currentTheme.systemBarColor);
            getWindow().setNavigationBarColor(myApplication.currentTheme.systemBarColor);
        }

        this.setContentView(R.layout.ordered_list_activity_layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();

        // With no "ordered_list_id" extra, or an unknown one, the default 0 applies. The main menu
        // list is then shown with the ordered flag true, under the main menu title.
        ArrayList listItems = MainActivity.mainMenuItems;
        boolean isOrderedItems = true;
        int titleResourceId = R.string.main_menu;
        switch (intent.getIntExtra("ordered_list_id", 0))
        {
            case 1:
                titleResourceId = R.string.bottommenu_title;
                listItems = MainActivity.bottomMainMenuItems;
                isOrderedItems = false;
                break;
            case 2:
                titleResourceId = R.string.header_footer_title;
                listItems = MainActivity.topHeaderItems;
                isOrderedItems = false;
                break;
            case 3:
                titleResourceId = R.string.category_dialer;
                listItems = MainActivity.dialRowItems;
                isOrderedItems = false;
                break;
            case 4:
                titleResourceId = R.string.bottommenu_title;
                listItems = MainActivity.bottomCompactMenuItems;
                isOrderedItems = false;
                break;
            case 5:
                titleResourceId = R.string.context_menu;
                listItems = MainActivity.actionItems;
                break;
            case 6:
                titleResourceId = R.string.context_menu;
                listItems = MainActivity.callLogMenuItems;
                break;
            case 7:
                titleResourceId = R.string.communication_channels_title;
                listItems = MainActivity.hiddenContacts;
                isOrderedItems = false;
                // Sorts the shared static list in place, so its owner sees the sorted order too.
                // Cases 8 and 12 do the same.
                Collections.sort(listItems);
                break;
            case 8:
                titleResourceId = R.string.listitem;
                listItems = MainActivity.listItemOrder;
                isOrderedItems = false;
                Collections.sort(listItems);
                break;
            case 9:
                titleResourceId = R.string.header_footer_title;
                listItems = MainActivity.topMainMenuItems;
                isOrderedItems = false;
                break;
            case 10:
                titleResourceId = R.string.header_footer_title;
                listItems = MainActivity.topCompactMenuItems;
                isOrderedItems = false;
                break;
            case 11:
                // These incall lists are filled by InCallActivity.setPreferences and may still be
                // null if that screen has not run yet. Cases 11 and 15 load them on demand.
                if (InCallActivity.listIncallUIScreenItems == null)
                {
                    InCallActivity.setPreferences(this, true);
                }
                titleResourceId = R.string.preference_screen_incallui_settings_title;
                listItems = InCallActivity.listIncallUIScreenItems;
                break;
            case 12:
                titleResourceId = R.string.communication_channels_title;
                listItems = MainActivity.channelItems;
                isOrderedItems = false;
                Collections.sort(listItems);
                break;
            case 13:
                // Both channel lists are filled by one loadPreferences call. Cases 13 and 14
                // therefore check their own list and load when it is null.
                if (QuickContactActivity.primaryChannelItems == null)
                {
                    QuickContactActivity.loadPreferences(this);
                }
                titleResourceId = R.string.communication_channels_title;
                listItems = QuickContactActivity.primaryChannelItems;
                break;
            case 14:
                if (QuickContactActivity.secondaryChannelItems == null)
                {
                    QuickContactActivity.loadPreferences(this);
                }
                titleResourceId = R.string.communication_channels_title;
                listItems = QuickContactActivity.secondaryChannelItems;
                break;
            case 15:
                if (InCallActivity.listIncallUISwitchButtonsItems == null)
                {
                    InCallActivity.setPreferences(this, true);
                }
                titleResourceId = R.string.preference_screen_incallui_settings_title;
                listItems = InCallActivity.listIncallUISwitchButtonsItems;
                break;
            case 16:
                titleResourceId = R.string.qcui_contacts_editor_ui_settings_preference_screen_title;
                // These editor lists are tested for being empty rather than null. They are
                // refilled by createMimetypeItems, which serves both cases 16 and 17.
                if (CompactContactEditorActivity.createItems.isEmpty())
                {
                    CompactContactEditorActivity.createMimetypeItems(this);
                }
                listItems = CompactContactEditorActivity.createItems;
                isOrderedItems = false;
                break;
            case 17:
                titleResourceId = R.string.qcui_contacts_editor_ui_settings_preference_screen_title;
                if (CompactContactEditorActivity.editItems.isEmpty())
                {
                    CompactContactEditorActivity.createMimetypeItems(this);
                }
                listItems = CompactContactEditorActivity.editItems;
                isOrderedItems = false;
                break;
            default:
                break;
        }

        // The layout must declare list1 as an OrderedListView, or this cast fails.
        final OrderedListView listView = (OrderedListView) findViewById(R.id.list1);
        listView.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor}));
        // Rounds the density to whole pixels for a roughly 1dp divider; for example density 1.5
        // gives 2 px.
        listView.setDividerHeight((int) (myApplication.density + 0.5));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        final View footerView = this.getLayoutInflater().inflate(R.layout.ordered_list_activity_footer, null);
        listView.addFooterView(footerView);

        // The item layout ids, such as the drag handle, text, spacers and data view, are passed so
        // the adapter can find them in each row. isOrderedItems is forwarded unchanged.
        listView.setDragNDropAdapter(new OrderedListAdapter(this, listItems, R.layout.ordered_list_activity_item, R.id.handler, R.id.text,
                R.id.topSpacer, R.id.bottomSpacer, R.id.middleSpacer, R.id.dataItem, isOrderedItems));

        // Looks up the platform's internal "up" arrow view by name. The id is 0 when it does not
        // exist, and then the theme icon is not applied.
        final int id = Resources.getSystem().getIdentifier("up", "id", "android");
        if (id > 0)
        {
            final ImageView ivUp = (ImageView) findViewById(id);
            if (ivUp != null) ivUp.setImageDrawable(myApplication.defaultTheme.upArrowIcon.toDrawable());
        }

        getActionBar().setBackgroundDrawable(new ColorDrawable(myApplication.currentTheme.actionBarColor));
        // Masking with 0xFFFFFF drops alpha for the HTML colour; for example 0xFF202020 gives
        // "#202020".
        getActionBar()
                .setTitle(Html.fromHtml(TextBuilder
                        .of("<font color='")
                        .append(String.format("#%06X", (0xFFFFFF & myApplication.currentTheme.actionBarTextColor))).append("'>")
                        .append(getString(titleResourceId)).append("</font>").toString()));

        getActionBar().setElevation(4.0f * myApplication.density);//set elevation
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        // The home button simply finishes this activity instead of navigating to a parent.
        if (android.R.id.home == id)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Discards everything super saved, so a recreated activity rebuilds the list from the
        // intent and the static lists alone.
        savedInstanceState.clear();
    }

}
