/*
 * Shows and edits a list of blocked phone numbers that is stored as an XML file through the Simple
 * XML Persister. LoadBlockedNumbersTask reads the list in the background, and its onPostExecute
 * sorts it and rebuilds the ListView adapter through updateAdapter. The add/edit and unblock
 * dialogs change blockedNumbers.list and blockedNumberSet together, save the file, then either
 * re-run the task or rebuild the adapter. selectedNumber carries the number to scroll to across
 * that reload. A number passed in the "_BLOCK_NUMBER" intent extra opens the matching dialog once,
 * after the first load. Options-menu items back the list up to a separate file and restore it from
 * there.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.BlockedNumbersKeyListener;
import app.settings.BlockedNumbersMenuClickListener;
import app.settings.ContactUtils;
import settings.DialogHelper;
import app.settings.FileUtils;
import app.callfilter.web.PhoneNumberUtils2;
import app.files.PhoneNumbers;
import app.model.BlockedNumber;
import app.model.BlockedNumberList;
import app.model.CommentsLoader;
import app.model.ItemViewHolder;
import app.model.VideoHolder;

import toast.ToastMaker;

import unnamed.FileNames;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The activity is its own listener: row action buttons and header buttons call onClick, and list
 * row taps call onItemClick.
 */
public class ActivityBlockedNumbers extends Activity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener {

    public ListView listView;

    /**
     * Null until LoadBlockedNumbersTask runs. A load or a restore replaces the whole object, while
     * add, edit and unblock change its list in place.
     */
    public BlockedNumberList blockedNumbers;

    /**
     * Holds the separator-stripped form of each entry for quick membership tests. Every add to or
     * remove from blockedNumbers.list is mirrored here, so the two must stay in step.
     */
    public HashSet<String> blockedNumberSet;

    public boolean darkTheme;

    public BlockedNumbersAdapter adapter;

    /**
     * selectedNumber is the stripped number that the next updateAdapter scrolls to and then
     * clears. pendingBlockNumber is the raw number from the intent and is also cleared there.
     */
    public String selectedNumber, pendingBlockNumber;

    public ItemViewHolder headerView;

    /**
     * Becomes false on the first background load, so the intent's number opens a dialog only once
     * per activity instance.
     */
    public boolean firstLoad = true;

    public MenuItem backupMenuItem, restoreMenuItem;

    /**
     * The same holder is given to createHeader and then resumed, paused and released along with
     * the activity lifecycle.
     */
    public VideoHolder headerState = new VideoHolder();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(myApplication.themeId);

        darkTheme = ContactUtils.isAccessibilityEnabled(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listactivity_layout);

        headerView = myApplication.defaultTheme.createHeader(this, this,
                R.string.blocked_numbers, darkTheme,
                headerState);

        if (myApplication.defaultTheme.backgroundSettings.change_background) {
            View mainlayout = findViewById(R.id.listLayout);
            myApplication.defaultTheme.setViewBackground(mainlayout, myApplication.defaultTheme.
                    backgroundSettings.getBackgroundFor(mainlayout));
        }
        if (myApplication.defaultTheme.useCustomColors()) {
            TextView textView = (TextView) findViewById(R.id.textListViewComment);
            textView.setTextColor(myApplication.defaultTheme.commentTextColor);
            View view = findViewById(R.id.divHeaderLine);
            view.setBackgroundColor(myApplication.defaultTheme.headerDividerColor);
        }
        firstLoad = true;
        // A missing extra becomes "" so later length() and isEmpty checks never see null.
        // selectedNumber is stripped so it can match number_unformatted entries.
        pendingBlockNumber = getIntent().getStringExtra("_BLOCK_NUMBER");
        if (pendingBlockNumber == null) {
            pendingBlockNumber = "";
            selectedNumber = "";
        } else {
            selectedNumber = PhoneNumberUtils2.stripSeparators(pendingBlockNumber);
        }
        // If the preferences cannot be read, sp stays null and rightWidth keeps the default of 48.
        SharedPreferences sp = null;
        try {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception e) {
        }
        float mPadding = myApplication.density;
        int rightWidth = 48;
        if (sp != null) {
            rightWidth = sp.getInt("listview_details_right_button_width", 48);
        }
        TextView tv = (TextView) findViewById(R.id.tv_activity_subtitle);
        tv.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.groupsdetailslistview);
        if (myApplication.defaultTheme.backgroundSettings.change_background) {
            myApplication.defaultTheme.setViewBackground(listView, myApplication.defaultTheme.
                    backgroundSettings.getBackgroundFor(listView));
        }
        listView.setDrawingCacheEnabled(MainActivity.drawingCacheEnabled);
        listView.setScrollingCacheEnabled(MainActivity.enableSearch);
        listView.setAnimationCacheEnabled(MainActivity.animationCacheEnabled);
        if (MainActivity.customScrollFriction) {
            listView.setFriction(ViewConfiguration.getScrollFriction() / 2);
        }
        listView.setOnCreateContextMenuListener(this);
        listView.setFastScrollEnabled(false);
        listView.setOnItemClickListener(this);

        GradientDrawable d = null;
        // When hasError is set, the divider fades from transparent at both ends to the divider
        // color in the middle; otherwise it is a solid line of that color.
        if (MainActivity.hasError) {
            d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0,
                    myApplication.defaultTheme.listDividerColor, 0});
        } else {
            d = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                            myApplication.defaultTheme.listDividerColor,
                            myApplication.defaultTheme.listDividerColor,
                            myApplication.defaultTheme.listDividerColor});
        }
        listView.setDivider(d);
        listView.setDividerHeight(MainActivity.contactLimit);
        ContactUtils.setActivityOrientation(ActivityBlockedNumbers.this,
                myApplication.screenOrientationMode);

        // Only one side inset is honoured, checked in the order left, right, bottom. The top inset
        // is dropped in full-screen mode. ContactUtils.hasScreenSize turns true for any left or right
        // inset, or for a bottom inset larger than 1.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int left = 0, top = myApplication.defaultTheme.fullScreen ? 0 : insets.getSystemWindowInsetTop();
                // bottom is the raw inset used for the header bar, bottomPadding the one applied to the window
                int right = 0, bottom = 0, bottomPadding = 0;
                ContactUtils.hasScreenSize = false;
                if (insets.getSystemWindowInsetLeft() != 0) {
                    left = insets.getSystemWindowInsetLeft();
                    ContactUtils.hasScreenSize = true;
                } else if (insets.getSystemWindowInsetRight() != 0) {
                    right = insets.getSystemWindowInsetRight();
                    ContactUtils.hasScreenSize = true;
                } else if (insets.getSystemWindowInsetBottom() != 0) {
                    bottom = insets.getSystemWindowInsetBottom();
                    // With a translucent, overlaid navigation bar the window gets no bottom
                    // padding, so content draws under the bar. The header bar is still placed
                    // using the raw value; for example, a bottom inset of 48 gives bottomPadding 0
                    // but positionBar receives 48.
                    if (myApplication.defaultTheme.translucentNavigation && myApplication.defaultTheme.navigationOverlay)
                        bottomPadding = 0;
                    else
                        bottomPadding = bottom;
                    if (bottom > 1)
                        ContactUtils.hasScreenSize = true;
                }
                myApplication.defaultTheme.applySystemBarColors(ActivityBlockedNumbers.this);
                ContactUtils.setDecorPadding(ActivityBlockedNumbers.this, left, top, right, bottomPadding);
                if (myApplication.defaultTheme.translucentNavigation)
                    ContactUtils.updateNavigationBarView(headerView, left, right, bottom);
                myApplication.defaultTheme.applyListInsets(ActivityBlockedNumbers.this, listView);
                // Consuming the insets stops them reaching child views, since the padding has
                // already been applied to the window.
                return insets.consumeSystemWindowInsets();
            }
        });
        // Argument 0 reads the file from storage; any other value only sorts the list already in
        // memory and rebinds it.
        new LoadBlockedNumbersTask().execute(0);
    }

    /**
     * Serves both for adding (empty strings) and for editing a row. originalNumber, the stripped
     * old number, identifies the entry being replaced.
     */
    public void showAddDialog(final String oldNumber, final String oldComment) {
        final String number = oldNumber;
        final String originalNumber = PhoneNumberUtils2.stripSeparators(oldNumber);
        final String comment = oldComment;
        LinearLayout lLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lLayout.setLayoutParams(params);
        lLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText numberEdit = new EditText(this);
        numberEdit.setHint(R.string.pref_subscreen_set_font_phonenumber_name);
        numberEdit.setText(number);
        numberEdit.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        numberEdit.setLayoutParams(params1);
        if (myApplication.defaultTheme.useCustomColors()) {
            numberEdit.setTextColor(myApplication.defaultTheme.dialogTextColor);
        }
        lLayout.addView(numberEdit);

        final AutoCompleteTextView commentEdit = new AutoCompleteTextView(this);
        commentEdit.setHint(R.string.pref_subscreen_set_font_details_smalltext_name);
        commentEdit.setText(comment);
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        commentEdit.setLayoutParams(params2);
        if (myApplication.defaultTheme.useCustomColors()) {
            commentEdit.setTextColor(myApplication.defaultTheme.dialogTextColor);
        }
        lLayout.addView(commentEdit);

        new CommentsLoader(this, commentEdit, blockedNumbers).execute();
        AlertDialog.Builder dlgAbout = new AlertDialog.Builder(this)
                .setTitle(R.string.block_number)
                .setView(lLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.block, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newNumber = numberEdit.getText().toString();
                        String strippedNewNumber = PhoneNumberUtils2.stripSeparators(newNumber);
                        String newComment = commentEdit.getText().toString();
                        // Does nothing when the stripped number is empty. It also does nothing
                        // when number, stripped number and comment are all unchanged and the
                        // number is already blocked, so pressing Block on an untouched edit writes
                        // nothing.
                        if (strippedNewNumber.length() == 0 ||
                                (number.equals(newNumber) && originalNumber.equals(strippedNewNumber) &&
                                        comment.equals(newComment) &&
                                        blockedNumberSet.contains(strippedNewNumber))) {
                            return;
                        }
                        // When editing, the old entry is removed first, so changing a number
                        // replaces the entry rather than adding a second one.
                        if (originalNumber.length() > 0 &&
                                blockedNumberSet.contains(originalNumber)) {
                            for (int i = 0; i < blockedNumbers.list.size(); i++) {
                                BlockedNumber bn = blockedNumbers.list.get(i);
                                String curr = bn.number_unformatted;
                                if (originalNumber.equals(curr)) {
                                    blockedNumberSet.remove(originalNumber);
                                    blockedNumbers.list.remove(i);
                                    break;
                                }
                            }
                        }
                        // Any existing entry for the new number is also dropped, so it appears
                        // once with the new comment. For example, editing A into an already
                        // blocked B removes both A and B, then adds a single B.
                        if (blockedNumberSet.contains(strippedNewNumber)) {
                            for (int i = 0; i < blockedNumbers.list.size(); i++) {
                                BlockedNumber bn = blockedNumbers.list.get(i);
                                String curr = bn.number_unformatted;
                                if (strippedNewNumber.equals(curr)) {
                                    blockedNumberSet.remove(strippedNewNumber);
                                    blockedNumbers.list.remove(i);
                                    break;
                                }
                            }
                        }
                        // Makes the reload scroll to the entry just added.
                        selectedNumber = strippedNewNumber;
                        // The new entry is appended at the end; the reload below sorts it into
                        // place.
                        blockedNumbers.list.add(new BlockedNumber(0L, 0L, newNumber, strippedNewNumber,
                                newComment));
                        blockedNumberSet.add(selectedNumber);
                        // The index is rebuilt and the file saved before the reload, so the stored
                        // file and the shown list match.
                        blockedNumbers.buildIndex();
                        saveBlockedNumbers();
                        // Argument 1 skips reading the file: the task sorts the in-memory list and
                        // rebuilds the adapter.
                        new LoadBlockedNumbersTask().execute(1);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dlgAbout.create();
        alert.show();
        myApplication.defaultTheme.styleDialog(alert, true);
    }

    /**
     * Takes a displayed or raw number and strips it to match the set. It returns without a dialog
     * when the number is empty or has no exact entry.
     */
    public final void showUnblockDialog(final String number) {
        final String strippedNumber = PhoneNumberUtils2.stripSeparators(number);
        if (strippedNumber.length() == 0 || !blockedNumberSet.contains(strippedNumber)) {
            return;
        }
        AlertDialog.Builder dlgAbout = new AlertDialog.Builder(this)
                .setTitle(R.string.blocked_numbers)
                .setMessage((getString(R.string.unblock) + " " + number + "?"))
                .setCancelable(false)
                .setPositiveButton(R.string.unblock, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Tracks the preceding entry's stripped number so that, after removal, the
                        // selection moves to the row above. If the first row is removed, previous
                        // stays "" and updateAdapter scrolls to the top.
                        String previous = "";
                        for (int i = 0; i < blockedNumbers.list.size(); i++) {
                            BlockedNumber bn = blockedNumbers.list.get(i);
                            String curr = bn.number_unformatted;
                            if (strippedNumber.equals(curr)) {
                                blockedNumberSet.remove(strippedNumber);
                                blockedNumbers.list.remove(i);
                                saveBlockedNumbers();
                                selectedNumber = previous;
                                // Removing an entry keeps the list sorted, so the adapter is
                                // rebuilt directly without re-running the load task.
                                updateAdapter(ActivityBlockedNumbers.this);
                                blockedNumbers.buildIndex();
                                break;
                            }
                            previous = curr;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = dlgAbout.create();
        alert.show();
        myApplication.defaultTheme.styleDialog(alert, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_Backward:
            case R.id.headerTitleSubtitle: {
                finish();
            }
            break;

            case R.id.ib_OptionsMenu: {
                openOptionsMenu();
            }
            break;

            // The row button's tag is the row's number TextView, set in BlockedNumberViewHolder,
            // so the formatted number shown on that row is what gets offered for unblocking.
            case R.id.button_action: {
                View pv = (View) v.getTag();
                if (pv == null) {
                    break;
                }
                TextView tv = (TextView) pv;
                String number = tv.getText().toString();
                showUnblockDialog(number);
            }
            break;

            case R.id.groups_action_add: {
                showAddDialog("", "");
            }
            break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item IDs 4 and 5 are the ones onOptionsItemSelected switches on.
        backupMenuItem = menu.add(0, 4, 0, R.string.blockednumbers_backup_title);
        restoreMenuItem = menu.add(0, 5, 0, R.string.blockednumbers_restore_title);
        updateRestoreMenuItem();
        return true;
    }

    /**
     * Replaces the system options menu with a dialog listing the titles of the visible items. vi
     * and titles are built in the same order, so the listener can map a chosen position back to
     * its MenuItem. Returning false keeps the system menu itself from opening.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlockedNumbers.this);
        List<MenuItem> visibleitems = new ArrayList<MenuItem>();
        List<String> visibleTitles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if (mi.isVisible()) {
                visibleitems.add(mi);
                visibleTitles.add(mi.getTitle().toString());
            }
        }
        MenuItem[] vi = visibleitems.toArray(new MenuItem[0]);
        String[] titles = visibleTitles.toArray(new String[0]);
        builder.setItems(titles, new BlockedNumbersMenuClickListener(this, vi));
        builder.setOnKeyListener(new BlockedNumbersKeyListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        myApplication.defaultTheme.styleDialog(dialog, true);
        return false;
    }

    /**
     * Shows the restore item only when the backup file exists, titled with the file's modification
     * time in the default locale format. If the backup is missing but a file named
     * ru.lanlaren.acontactnext_blockednumbers.xml exists at the same location, it is renamed to the
     * backup name. The method then calls itself again, which now finds the backup.
     */
    public final void updateRestoreMenuItem() {
        File file = new File(FileUtils.appendAll(new StringBuilder(), "/",
                "ru.lanlaren.acontactnext_blockednumbers_backup.xml")
        );
        if (file.exists()) {
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat simpleDate = new SimpleDateFormat();
            String lastMod = simpleDate.format(lastModDate);
            // An empty formatted date falls through and hides the item.
            if (lastMod.length() > 0) {
                restoreMenuItem.setVisible(true);
                restoreMenuItem.setTitle(getResources().getString(R.string.blockednumbers_restore_title) +
                        "\n(" + lastMod + ")");
                return;
            }
        } else {
            File file2 = new File(FileUtils.appendAll(new StringBuilder(), "/",
                    "ru.lanlaren.acontactnext_blockednumbers.xml")
            );
            if (file2.exists()) {
                try {
                    if (file2.renameTo(file)) {
                        updateRestoreMenuItem();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("ActivityBlockedNumbers", e.toString());
                }
            }
        }
        restoreMenuItem.setVisible(false);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Clearing the bundle after super means no saved view state comes back on recreation;
        // onCreate reloads the list from the file instead.
        savedInstanceState.clear();
    }

    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        myApplication.resumeVideo(headerState);
    }

    @Override
    public void onPause() {
        super.onPause();
        myApplication.stopAnimations();
        myApplication.pauseVideo(headerState);
    }

    /**
     * The header holder is released before super.onDestroy runs.
     */
    public void onDestroy() {
        myApplication.unregisterContext(this);
        myApplication.releaseVideo(headerState);
        super.onDestroy();
    }

    /**
     * Builds a new adapter over the live list on each call, then scrolls. If selectedNumber is
     * set, it selects that entry's row; for example, a match at index 3 selects row 3. Otherwise
     * it selects row 0. Nothing is selected when the list is empty.
     */
    public static void updateAdapter(ActivityBlockedNumbers activity) {
        activity.adapter = activity.new BlockedNumbersAdapter(activity, R.layout.activity_blocked_numbers_item_list_layout,
                activity.blockedNumbers.list);
        activity.listView.setAdapter(activity.adapter);
        if (activity.adapter.getCount() > 0) {
            if (activity.selectedNumber.length() > 0) {
                for (int i = 0; i < activity.blockedNumbers.list.size(); i++) {
                    BlockedNumber bn = activity.blockedNumbers.list.get(i);
                    if (activity.selectedNumber.equals(bn.number_unformatted)) {
                        activity.listView.setSelection(i);
                        break;
                    }
                }
                // Both fields are cleared even when no row matched, so later reloads neither
                // scroll back nor reopen the intent dialog.
                activity.selectedNumber = "";
                activity.pendingBlockNumber = "";
            } else {
                activity.listView.setSelection(0);
            }
        }
    }

    /**
     * doInBackground runs off the UI thread and only touches data; the dialogs and the adapter
     * update happen in onPostExecute on the UI thread.
     */
    public class LoadBlockedNumbersTask extends AsyncTask<Integer, Integer, Integer> {

        public boolean initialLoad = false;

        public String loadError;

        @Override
        public Integer doInBackground(Integer... params) {
            // Reset on each run, so only the run that flips firstLoad can open the intent dialog.
            initialLoad = false;
            if (params[0] == 0) {
                if (new File(ContactUtils.getStorageFilePath(ActivityBlockedNumbers.this,
                        "ru.lanlaren.acontactnext_blockednumbers.xml")).exists()) {
                    Serializer serializer = new Persister();
                    File file = new File(ContactUtils.getStorageFilePath(ActivityBlockedNumbers.this,
                            "ru.lanlaren.acontactnext_blockednumbers.xml"));
                    try {
                        // If the read throws, blockedNumbers keeps its previous value. On the
                        // first load that value is null, and the next step replaces it with an
                        // empty list.
                        blockedNumbers = serializer.read(BlockedNumberList.class, file);
                        blockedNumbers.buildIndex();
                        blockedNumberSet = blockedNumbers.getUnformattedNumbers();
                    } catch (Exception e) {
                        loadError = e.toString();
                    }
                }
                if (blockedNumbers == null) {
                    blockedNumbers = new BlockedNumberList();
                    blockedNumberSet = blockedNumbers.getUnformattedNumbers();
                }
                if (firstLoad) {
                    firstLoad = false;
                    initialLoad = true;
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // An unreadable file is reported, so the user can restore a backup before a save
            // overwrites it.
            if (loadError != null) {
                ToastMaker.makeText(ActivityBlockedNumbers.this, loadError, Toast.LENGTH_SHORT).toast.show();
            }
            // Sorts in place using NumberComparator on the UI thread, where the adapter reads the
            // list; lists with zero or one entry are left as they are.
            if (blockedNumbers.list.size() > 1) {
                Collections.sort(blockedNumbers.list, new NumberComparator(this));
            }
            // Runs only after the initial load and only when the intent supplied a number. A
            // number that isBlocked reports as blocked but that has no exact entry in the set is
            // matched against the masks in list order. The first mask that is a prefix of the
            // number is offered for unblocking as that prefix joined with "*".
            if (initialLoad && !TextUtils.isEmpty(pendingBlockNumber) && !TextUtils.isEmpty(selectedNumber)) {
                if (blockedNumbers.isBlocked(selectedNumber)) {
                    if (blockedNumberSet.contains(selectedNumber)) {
                        showUnblockDialog(pendingBlockNumber);
                    } else {
                        // The number is blocked by a mask: find the first mask it starts with
                        String prefix = "";
                        if (!TextUtils.isEmpty(selectedNumber) && blockedNumbers.prefixes.size() != 0) {
                            for (String mask : blockedNumbers.prefixes) {
                                if (selectedNumber.startsWith(mask)) {
                                    prefix = mask;
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(prefix))
                            showUnblockDialog(FileNames.concat(prefix, "*"));
                    }
                } else {
                    // A number that is not reported as blocked opens the add dialog. If the number
                    // still has an exact entry, that entry's comment is pre-filled; otherwise the
                    // comment is empty.
                    if (blockedNumberSet.contains(selectedNumber)) {
                        String comment = "";
                        if (!TextUtils.isEmpty(selectedNumber)) {
                            for (BlockedNumber bn : blockedNumbers.list) {
                                if (selectedNumber.equals(bn.number_unformatted)) {
                                    if (!TextUtils.isEmpty(bn.comment)) {
                                        comment = bn.comment;
                                    }
                                    break;
                                }
                            }
                        }
                        showAddDialog(pendingBlockNumber, comment);
                    } else
                        showAddDialog(pendingBlockNumber, "");
                }
            }
            // The adapter is rebuilt after every run, whether the task loaded the file or only
            // sorted.
            updateAdapter(ActivityBlockedNumbers.this);
        }
    }

    /**
     * Writes the whole list to the storage file. A failed write is shown in a toast, and
     * PhoneNumbers.notifyChanged runs either way.
     */
    public void saveBlockedNumbers() {
        Serializer serializer = new Persister();
        File file = new File(ContactUtils.getStorageFilePath(this,
                "ru.lanlaren.acontactnext_blockednumbers.xml"));
        try {
            serializer.write(blockedNumbers, file);
        } catch (Exception e) {
            ToastMaker.makeText(ActivityBlockedNumbers.this, e.toString(), Toast.LENGTH_SHORT).toast.show();
        }
        PhoneNumbers.notifyChanged(ActivityBlockedNumbers.this);
    }

    public class BlockedNumbersAdapter extends ArrayAdapter<BlockedNumber> {

        public LayoutInflater inflater;

        public BlockedNumbersAdapter(Context context, int resource,
                                     List<BlockedNumber> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView together with the holder stored in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            BlockedNumberViewHolder viewHolder;
            if (convertView == null) {
                view = inflater.inflate(
                        R.layout.activity_blocked_numbers_item_list_layout, null);
                viewHolder = new BlockedNumberViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (BlockedNumberViewHolder) view.getTag();
            }
            BlockedNumber blockedNumber = getItem(position);
            viewHolder.numberView.setText(blockedNumber.number);
            // An empty comment hides the second line and clears its text, so a recycled row never
            // shows a previous row's comment.
            if (TextUtils.isEmpty(blockedNumber.comment)) {
                viewHolder.commentView.setVisibility(View.GONE);
                viewHolder.commentView.setText("");
            } else {
                viewHolder.commentView.setVisibility(View.VISIBLE);
                viewHolder.commentView.setText(blockedNumber.comment);
            }
            return view;
        }
    }

    /**
     * Styles a row once, when the row is inflated. The action button's tag points at numberView
     * rather than at a string, so after the row is recycled and rebound, onClick still reads the
     * number the row currently shows.
     */
    public class BlockedNumberViewHolder {

        public final TextView numberView, commentView;

        public BlockedNumberViewHolder(View view) {
            view.setBackgroundDrawable(myApplication.defaultTheme.getListItemBackground());
            numberView = (TextView) view.findViewById(R.id.view_Number);
            commentView = (TextView) view.findViewById(R.id.view_Comment);

            myApplication.defaultTheme.applyTextStyle(numberView,
                    myApplication.defaultTheme.phoneNumberFont, myApplication.defaultTheme.phoneNumberColor);
            myApplication.defaultTheme.applyTextStyle(commentView, myApplication.defaultTheme.smallTextFont,
                    myApplication.defaultTheme.smallTextColor);

            View rightButtonDivider = view.findViewById(R.id.viewRightButtonDivider);
            if (myApplication.defaultTheme.useCustomColors()) {
                rightButtonDivider.setBackgroundColor(myApplication.defaultTheme.rightButtonDividerColor);
            }

            ImageButton rightButton = (ImageButton) view.findViewById(R.id.button_action);
            rightButton.setBackgroundDrawable(myApplication.defaultTheme.getButtonBackground());
            rightButton.setImageDrawable(myApplication.defaultTheme.icons.getActionIcon());
            rightButton.setOnClickListener(ActivityBlockedNumbers.this);
            rightButton.setTag(numberView);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Writes the current list to the backup file and shows a toast with the outcome. It
            // then refreshes the restore item so its title shows the new backup time.
            case 4: {
                Serializer serializer = new Persister();
                File file = new File(FileUtils.appendAll(new StringBuilder(), "/",
                        "ru.lanlaren.acontactnext_blockednumbers_backup.xml")
                );
                boolean result = true;
                try {
                    serializer.write(blockedNumbers, file);
                } catch (Exception e) {
                    result = false;
                }
                int resId = result ? R.string.backup_completed : R.string.backup_error;
                int duration = ToastMaker.defaultDuration;
                CharSequence text = getResources().getText(resId);

                ToastMaker.makeText(ActivityBlockedNumbers.this, text, Toast.LENGTH_SHORT).toast.show();
                updateRestoreMenuItem();
            }
            break;

            // After confirmation, replaces the list and set with the backup's contents and saves
            // them as the main file. If the read fails, the current list is kept and an error
            // toast is shown. Either way the list is re-sorted and rebound.
            case 5: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                DialogHelper.setTitleAndMessage(builder,
                        R.string.blocked_numbers,
                        R.string.blockednumbers_restore_query_text,
                        false).setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean result = false;
                                File file = new File(FileUtils.appendAll(new StringBuilder(), "/",
                                        "ru.lanlaren.acontactnext_blockednumbers_backup.xml")
                                );
                                if (file.exists()) {
                                    Serializer serializer = new Persister();
                                    File restoreFile = new File(FileUtils.appendAll(new StringBuilder(), "/",
                                            "ru.lanlaren.acontactnext_blockednumbers_backup.xml"
                                    ));
                                    try {
                                        blockedNumbers = serializer.read(BlockedNumberList.class, restoreFile);
                                        blockedNumbers.buildIndex();
                                        blockedNumberSet = blockedNumbers.getUnformattedNumbers();
                                        saveBlockedNumbers();
                                        result = true;
                                    } catch (Exception e) {
                                    }
                                }
                                int resId = result ? R.string.restore_completed : R.string.restore_error;
                                int duration = ToastMaker.defaultDuration;
                                CharSequence text = getResources().getText(resId);

                                ToastMaker.makeText(ActivityBlockedNumbers.this, text, Toast.LENGTH_SHORT).toast.show();
                                new LoadBlockedNumbersTask().execute(1);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                myApplication.defaultTheme.styleDialog(dialog, true);
            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Tapping a row opens the edit dialog with the row's displayed number and comment. A view with
     * no holder tag is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlockedNumberViewHolder viewHolder = (BlockedNumberViewHolder) view.getTag();
        if (viewHolder == null) {
            return;
        }
        showAddDialog(viewHolder.numberView.getText().toString(), viewHolder.commentView.getText().toString());
    }
}
