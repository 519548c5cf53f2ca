/*
 * Shows a full-screen search dialog over the settings screen. Each edit of the query field copies
 * the text into the static query and forces loader 0. Its SearchCursorLoader then normalizes that
 * text, publishes regex highlight patterns in highlightPatterns and queries the preferencessearch
 * table on a background thread. onLoadFinished hands the cursor to ResultAdapter, which highlights
 * matches in each row's title, summary and path and loads the row icon through IconLoadTask.
 * Choosing a row dismisses the dialog and opens that preference by key. Static fields keep the
 * query and scroll state between dialog instances, so reopening restores the last search and its
 * position.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import common.LogUtils;
import text.TextBuilder;
import toast.ToastMaker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lanlaren.acontactnext.ContactsDatabase;
import ru.lanlaren.acontactnext.Preferences;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class PreferencesSearchDialog extends Dialog
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Last query text. It is static so it outlives the dialog, and it is the only input the loader
     * reads on its background thread.
     */
    public static String query = "";
    /**
     * Query after lower-casing and blanking, as used for both the SQL selection and the highlight
     * patterns.
     */
    public static String normalizedQuery = "";
    /**
     * Regexes for the current query. Each load replaces the whole list, and ResultAdapter reads it
     * when binding rows.
     */
    public static volatile ArrayList<Pattern> highlightPatterns;
    public static int patternCount;
    /**
     * Written by dismiss and applied by ListStateRestoreTask on the first load of the next dialog.
     */
    public static Parcelable savedListState;
    /**
     * When true, reloadData ignores text changes. The text watcher clears it before every reload.
     */
    public static boolean skipLoad;
    /**
     * True when the query contains '*' or '#'. This switches both pattern building and the SQL
     * clause to their wildcard forms.
     */
    public static boolean wildcardSearch;
    /**
     * Set in onCreate to whether a stored query exists. When set, the first finished load restores
     * the saved scroll instead of jumping to the top.
     */
    public boolean firstLoad = true;

    /**
     * Each enabled flag adds one span kind to every matched group in highlightMatches. The colors
     * are ARGB: black text on light grey.
     */
    public boolean boldHighlight = true;
    public boolean colorHighlight = true;
    public boolean backgroundHighlight = true;
    public int textHighlightColor = 0xFF000000;
    public int backgroundHighlightColor = 0xFFCCCCCC;

    public Preferences preferences;
    public ListView resultList;
    public ImageButton closeButton;
    public ImageButton helpButton;
    public ImageButton clearButton;
    public EditText queryField;
    public ResultAdapter resultAdapter;
    public ContactsDatabase dbHelper;

    /**
     * The activity is cast to Preferences. Its loader manager, system services, findPreference and
     * openPreferenceByKey are all used later.
     */
    public PreferencesSearchDialog(Activity preferences, ContactsDatabase dbHelper) {
        super(preferences);
        this.preferences = (Preferences) preferences;
        this.dbHelper = dbHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setTitle(null);
        // Feature requests must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();
        // A transparent, top-anchored, full-size window with no decor padding lets the layout fill
        // the screen.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wlp.gravity = Gravity.TOP;
        w.setAttributes(wlp);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        w.getDecorView().setPadding(0, 0, 0, 0);

        setContentView(R.layout.dialog_preferences_search);
        // Looks up the platform dialog panel by name. The id may not resolve, hence the null check
        // before clearing its background and padding.
        int dialogId = getContext().getResources().getIdentifier(
                "android:id/parentPanel", null, null);
        View dialogView = findViewById(dialogId);
        if (null != dialogView) {
            dialogView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogView.setPadding(0, 0, 0, 0);
        }

        findViewById(R.id.psHeader).setBackgroundColor(myApplication.currentTheme.headerBackgroundColor);
        // Elevation is 4 dp converted to pixels through the screen density.
        findViewById(R.id.psHeader).setElevation(4 * myApplication.density);

        closeButton = (ImageButton) findViewById(R.id.psClose);
        clearButton = (ImageButton) findViewById(R.id.psClear);
        helpButton = (ImageButton) findViewById(R.id.psHelp);
        queryField = (EditText) findViewById(R.id.psQuery);
        resultList = (ListView) findViewById(R.id.psList);

        findViewById(R.id.psDivider).setBackgroundColor(myApplication.defaultTheme.dividerColor);
        closeButton.setImageDrawable(myApplication.defaultTheme.closeIcon.getDrawable());
        closeButton.setBackgroundDrawable(myApplication.currentTheme.getButtonBackground());
        clearButton.setImageDrawable(myApplication.defaultTheme.clearIcon.getDrawable());
        clearButton.setBackgroundDrawable(myApplication.currentTheme.getButtonBackground());
        helpButton.setImageDrawable(myApplication.defaultTheme.helpIcon.getDrawable());
        helpButton.setBackgroundDrawable(myApplication.currentTheme.getButtonBackground());
        queryField.setTextColor(myApplication.defaultTheme.searchTextColor);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryField.setText("");
                queryField.requestFocus();
                // The 50 ms delay lets the focus request take effect before KeyboardShowTask asks
                // for the keyboard.
                queryField.postDelayed(new KeyboardShowTask(PreferencesSearchDialog.this), 50);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastMaker.makeText(getContext(), R.string.preferences_search_help_text,
                        Toast.LENGTH_LONG).toast.show();
            }
        });

        resultList.setBackgroundColor(Color.TRANSPARENT);
        // Three equal color stops make the gradient a solid line.
        resultList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {myApplication.currentTheme.listDividerColor, myApplication.currentTheme.listDividerColor,
                        myApplication.currentTheme.listDividerColor}));
        // Adding 0.5 rounds one dp to whole pixels. For example, density 1.5 gives (int) 2.0 = 2
        // px, and density 2.75 gives (int) 3.25 = 3 px.
        resultList.setDividerHeight((int) (myApplication.density + 0.5));

        // The adapter starts without a cursor; rows arrive through onLoadFinished.
        resultAdapter = new ResultAdapter(getContext(), null);
        resultList.setAdapter(resultAdapter);

        // Loader 0 must exist before the watcher and setText below, since reloadData fetches it
        // with getLoader(0) and forces it.
        preferences.getLoaderManager().initLoader(0, null, this);
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing skipLoad means every edit in the field starts a new load.
                skipLoad = false;
                reloadData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows without a holder or a preference key are ignored.
                if (v == null) {
                    return;
                }
                ResultViewHolder holder = (ResultViewHolder) v.getTag();
                if (holder == null || TextUtils.isEmpty(holder.prefKey)) {
                    return;
                }
                // Dismissing first saves the list scroll state before the settings screen
                // navigates to the preference.
                dismiss();
                preferences.openPreferenceByKey(holder.prefKey);
            }
        });

        // Only a dialog reopened with a stored query restores the saved scroll position on its
        // first load.
        firstLoad = query.length() > 0;
        // This runs after the watcher is attached, so the stored query reaches reloadData just
        // like typed text.
        queryField.setText(query);
        queryField.setSelection(query.length());
        // Focus and the keyboard are requested only when the query is empty.
        if (query.length() == 0) {
            queryField.requestFocus();
            queryField.postDelayed(new KeyboardShowTask(this), 50);
        }
    }

    private void reloadData() {
        if (!skipLoad) {
            // The field text is copied into the static query before forcing the load, because the
            // loader reads only that field.
            query = queryField.getText().toString();
            preferences.getLoaderManager().getLoader(0).forceLoad();
        }
    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss that happens before onCreate has built the views.
        if (resultList != null) {
            savedListState = resultList.onSaveInstanceState();
        }
        super.dismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader shares the dialog's database helper.
        return new SearchCursorLoader(getContext(), dbHelper);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter's swapCursor also sets the list background, depending on whether any rows
        // came back.
        resultAdapter.swapCursor(data);
        if (firstLoad) {
            firstLoad = false;
            // The 100 ms delay lets the list lay out its new rows before the saved state is
            // applied. Later loads select row 0 instead, so new results show from the top.
            resultList.postDelayed(new ListStateRestoreTask(this), 100);
        } else if (resultList.getCount() > 0) {
            resultList.setSelection(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null also makes the list background transparent again.
        resultAdapter.swapCursor(null);
    }

    /**
     * Static loader that talks to the dialog only through static fields. It reads query and writes
     * normalizedQuery, wildcardSearch, patternCount and highlightPatterns.
     */
    public static class SearchCursorLoader extends CursorLoader {

        public ContactsDatabase dbHelper;

        public SearchCursorLoader(Context context, ContactsDatabase dbHelper) {
            super(context);
            this.dbHelper = dbHelper;
        }

        @Override
        public Cursor loadInBackground() {

            // Stays null for wildcard queries, which rules out the key lookup below.
            String searchText = null;

            // The raw query decides whether it is trimmed before normalization.
            wildcardSearch = query.contains("*") || query.contains("#");
            if (!wildcardSearch) {
                searchText = query.trim();
                normalizedQuery = searchText;
            } else {
                normalizedQuery = query;
            }

            // Lower-case letters and digits, keep the wildcard and exclusion marks, blank the rest
            String source = normalizedQuery;
            String normalized;
            if (source == null) {
                normalized = "";
            } else {
                int length = source.length();
                StringBuffer buffer = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    char ch = source.charAt(i);
                    // Example: "Wi-Fi #2?" becomes "wi-fi #2 ".
                    buffer.append(Character.isLetterOrDigit(ch) ? Character.toLowerCase(ch)
                            : ch == '*' ? '*' : ch == '#' ? '#' : ch == '-' ? '-' : ' ');
                }
                normalized = buffer.toString();
            }
            normalizedQuery = normalized;
            // This gives the same result as the raw check, since both marks survive normalization.
            wildcardSearch =
                    normalizedQuery.contains("*") || normalizedQuery.contains("#");

            ArrayList<Pattern> patterns = new ArrayList<>();
            // Reset on every load.
            patternCount = 0;

            if (normalizedQuery.length() != 0) {

                String searchTextH = normalizedQuery;

                if (!wildcardSearch) {
                    searchTextH = searchTextH.trim();
                }
                // Collapsing runs of spaces, so "a   b" becomes "a b", keeps split from yielding
                // empty words and leaves one space group per gap in the regex.
                while (searchTextH.contains("  ")) {
                    searchTextH = searchTextH.replace("  ", " ");
                }

                if (wildcardSearch) {
                    if (patternCount <= 240) {

                        StringBuffer expr = new StringBuffer();
                        boolean starMask = false;
                        // A leading '*' gives one unanchored pattern instead of the anchored pair.
                        if (searchTextH.charAt(0) == '*') {
                            starMask = true;
                        }

                        boolean wildcardSequence = searchTextH.charAt(0) == '*' ||
                                searchTextH.charAt(0) == '#';
                        boolean wildcardSequencePrev = searchTextH.charAt(searchTextH.length() - 1)
                                == '*' || searchTextH.charAt(searchTextH.length() - 1) == '#';

                        // Literal runs become capture groups, '*' and '#' become lazy wildcards
                        boolean sequenceStarted = false;
                        for (char ltrSym : searchTextH.toCharArray()) {
                            if (ltrSym != '*' && ltrSym != '#') {
                                if (!sequenceStarted) {
                                    expr.append("(");
                                }
                                if (ltrSym == '.') {
                                    expr.append("\\.");
                                } else if (ltrSym != '?') {
                                    expr.append(ltrSym);
                                } else {
                                    expr.append("\\?");
                                }
                                sequenceStarted = true;
                            } else {
                                if (sequenceStarted) {
                                    expr.append(")");
                                }
                                if (ltrSym == '*') {
                                    expr.append(".*?");
                                } else if (ltrSym == '#') {
                                    expr.append(".?");
                                }
                                sequenceStarted = false;
                            }
                        }

                        // This closes a run that reaches the end. For example, "ab*cd" becomes
                        // "(ab).*?(cd)".
                        if (sequenceStarted) {
                            expr.append(")");
                        }

                        // Each space becomes a group matching whitespace or a word boundary, so
                        // "ab cd*" yields "(ab(\s|\b)cd).*?".
                        String regString = expr.toString().replace(" ", "(\\s|\\b)");
                        // A pattern that fails to compile is dropped, and that text is simply left
                        // unhighlighted.
                        try {
                            if (!starMask) {
                                // The pair anchors the run either at the start of the text or
                                // after a space, so it must begin a word. For example, "ab*cd"
                                // gives "^(ab).*?(cd)" and ".*? (ab).*?(cd)".
                                patterns.add(
                                        Pattern.compile("^" + regString));
                                patterns.add(
                                        Pattern.compile(".*? " + regString));
                                patternCount = patternCount + 2;
                            } else {
                                // find can match this pattern anywhere in the text.
                                patterns.add(Pattern.compile(regString));
                                patternCount = patternCount + 1;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Each word without a leading '-' gets a start-of-text pattern and an
                    // after-space pattern, so excluded words are never highlighted. For example,
                    // "ring tone" gives ^(ring), .*? (ring), ^(tone) and .*? (tone).
                    String[] textArray = searchTextH.trim().split(" ");
                    for (String s : textArray) {
                        if (s != null && s.length() != 0 && s.charAt(0) != '-') {
                            try {
                                patterns.add(Pattern.compile("^(" + s + ")"));
                                patterns.add(Pattern.compile(".*? (" + s + ")"));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

            }

            // Published in one assignment after the list is complete.
            highlightPatterns = patterns;

            String searchQuery = normalizedQuery;
            boolean wildcard = wildcardSearch;
            SQLiteDatabase database = dbHelper.database;
            // A missing or closed database is reopened before the helper's field is read again.
            if (database == null || !database.isOpen()) {
                dbHelper.openDatabase();
            }
            database = dbHelper.database;
            // An empty query or an unusable database returns null, which leaves the list empty.
            if (database != null && database.isOpen() && searchQuery.length() > 0) {

                // A query of the form "sk_<key>" looks up a preference by its key
                boolean keyQuery = false;
                // searchText keeps the typed case, unlike normalizedQuery, and at least one
                // character must follow the prefix.
                if (searchText != null && searchText.length() >= 4 && searchText.charAt(0) == 's'
                        && searchText.charAt(1) == 'k' && searchText.charAt(2) == '_') {
                    keyQuery = true;
                    // Only ASCII letters, digits and '_' may follow the prefix. For example,
                    // "sk_ring tone" fails on the space and falls back to the word search.
                    for (int i = 3; i < searchText.length(); i++) {
                        char ch = searchText.charAt(i);
                        if ((ch < '0' || ch > '9') && ch != '_'
                                && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')) {
                            keyQuery = false;
                            break;
                        }
                    }
                }

                String selection;
                if (keyQuery) {
                    // Example: "sk_Ring_Tone" gives key='Ring_Tone'.
                    selection = TextBuilder.startWith("key='").append(searchText.substring(3))
                            .append("'").toString();
                } else {
                    if (wildcard) {
                        selection = dbHelper.buildLikeClause("textindex", searchQuery, false, false);
                    } else if (searchQuery.length() == 0) {
                        selection = null;
                    } else {
                        // The helper's logBuffer is reused as the clause builder, so it and
                        // expressionCount are reset on each load.
                        dbHelper.logBuffer = new StringBuffer();
                        dbHelper.expressionCount = 0;
                        String terms = searchQuery.trim();
                        while (terms.contains("  ")) {
                            terms = terms.replace("  ", " ");
                        }
                        // Every word must match; a leading '-' excludes the word
                        for (String term : terms.trim().split(" ")) {
                            // A lone "-" is skipped.
                            if (term != null && term.length() != 0
                                    && (term.charAt(0) != '-' || term.length() != 1)) {
                                if (dbHelper.logBuffer.length() > 0) {
                                    dbHelper.logBuffer.append(" AND ");
                                }
                                dbHelper.logBuffer.append('(');
                                StringBuffer clause = dbHelper.logBuffer;
                                if (term.charAt(0) == '-') {
                                    clause.append("textindex");
                                    // The '% ' prefix means the term must follow a space in
                                    // textindex, so it only matches at the start of a word.
                                    clause.append(" NOT LIKE '% ");
                                    term = term.substring(1);
                                } else {
                                    clause.append("textindex");
                                    clause.append(" LIKE '% ");
                                }
                                // Example: "ring -vib" gives (textindex LIKE '% ring%') AND
                                // (textindex NOT LIKE '% vib%'). After normalization a term holds
                                // only letters, digits and '-'.
                                clause.append(term).append("%'");
                                dbHelper.logBuffer.append(')');
                            }
                        }
                        selection = dbHelper.logBuffer.toString();
                    }
                    // A query of only "-" builds nothing, so the selection becomes null and every
                    // row is returned.
                    if (selection != null && selection.length() == 0) {
                        selection = null;
                    }
                }

                try {
                    // Failures are logged, and the method falls through to return null.
                    return database.query("preferencessearch", ContactsDatabase.searchColumns,
                            selection, null, null, null, null);
                } catch (Exception e) {
                    LogUtils.log('e', false, "APP_DBContacts", e.toString());
                }
            }
            return null;

        }
    }

    /**
     * Binds result rows. newView stores a ResultViewHolder in each row's tag, and bindView reads
     * it back, so every bound view must come from newView.
     */
    public class ResultAdapter extends ResourceCursorAdapter {

        public ResultAdapter(Context context, Cursor c) {
            // Starts with no cursor and no auto-requery; rows come only through swapCursor.
            super(context, R.layout.dialog_preferences_search_item, null, false);
            LayoutInflater li = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            ResultViewHolder holder = (ResultViewHolder) v.getTag();
            // Cursor columns by position: 1 is the key, 2 the title, 3 the summary and 4 the path.
            holder.prefKey = c.getString(1);
            highlightMatches(holder.titleView, c.getString(2));
            highlightMatches(holder.summaryView, c.getString(3));
            highlightMatches(holder.pathView, c.getString(4));
            // A new background task fetches the icon on every bind.
            new IconLoadTask(holder.iconView).execute(new String[] {holder.prefKey});
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            View v = super.newView(context, c, parent);
            ResultViewHolder holder = new ResultViewHolder(v);
            holder.titleView.setTextColor(myApplication.currentTheme.primaryTextColor);
            holder.summaryView.setTextColor(myApplication.currentTheme.secondaryTextColor);
            holder.pathView.setTextColor(myApplication.currentTheme.secondaryTextColor);
            v.setTag(holder);
            return v;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            // The list gets its themed background only when there are rows. A null cursor counts
            // as zero rows.
            int count = c != null ? c.getCount() : 0;
            if (count == 0) {
                resultList.setBackgroundColor(Color.TRANSPARENT);
            } else {
                resultList.setBackgroundColor(myApplication.currentTheme.listBackgroundColor);
            }
            return super.swapCursor(c);
        }

        public final void highlightMatches(TextView textView, String text) {
            // Empty text hides the view and skips the span work.
            if (text.length() > 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                return;
            }
            SpannableString spanText = new SpannableString(text);
            // Match against lower-cased letters and digits, keeping the original offsets
            int length = text.length();
            StringBuffer buffer = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                char ch = text.charAt(i);
                // Character.toLowerCase(char) returns one char, so the copy keeps the same length
                // and match offsets index spanText directly. Unlike in the query, '-' becomes a
                // space here.
                buffer.append(Character.isLetterOrDigit(ch) ? Character.toLowerCase(ch) : ' ');
            }
            text = buffer.toString();

            try {
                // Before any load, highlightPatterns is null; the catch below then leaves the text
                // plain.
                for (Pattern p : highlightPatterns) {

                    Matcher m = p.matcher(text);
                    // Only the first match of each pattern is used, and every group it captured
                    // gets spans. For example, ".*? (tone)" on "ring tone" puts group 1 at 5 to 9.
                    if (m.find()) {
                        for (int g = 1; g <= m.groupCount(); g++) {
                            int start = m.start(g);
                            int end = m.end(g);
                            // Groups that took no part in the match report -1 and are skipped.
                            if (start >= 0 && end >= 0) {
                                if (boldHighlight) {
                                    spanText.setSpan(new StyleSpan(Typeface.BOLD),
                                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                if (colorHighlight) {
                                    spanText.setSpan(new ForegroundColorSpan(textHighlightColor),
                                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                if (backgroundHighlight) {
                                    spanText.setSpan(new BackgroundColorSpan(backgroundHighlightColor),
                                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            textView.setText(spanText);
        }

    }

    /**
     * Caches one row's views and the key of the preference it shows.
     */
    public class ResultViewHolder {

        public TextView titleView;
        public TextView summaryView;
        public TextView pathView;
        public ImageView iconView;

        public String prefKey;

        /**
         * Runs once per row view. The settings icon is the same for every row, so it is set here
         * rather than in bindView.
         */
        public ResultViewHolder(View v) {
            this.titleView = (TextView) v.findViewById(R.id.psItemTitle);
            this.summaryView = (TextView) v.findViewById(R.id.psItemSummary);
            this.pathView = (TextView) v.findViewById(R.id.psItemPath);
            this.iconView = (ImageView) v.findViewById(R.id.psPreferenceIcon);
            ((ImageView) v.findViewById(R.id.psSettingsIcon)).setImageDrawable(
                    myApplication.defaultTheme.settingsIcon);
        }

    }

    /**
     * Looks up a preference's icon off the main thread. It then shows the icon, or hides the view
     * when the preference is not found or has none.
     */
    public class IconLoadTask extends AsyncTask {

        public ImageView iconView;

        public IconLoadTask(ImageView v) {
            iconView = v;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // params is the one-element key array that bindView passes.
            String key = ((String[]) params)[0];
            Preference preference = preferences.findPreference(key);
            if (preference != null) {
                return preference.getIcon();
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            Drawable icon = (Drawable) o;
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

    }

}
