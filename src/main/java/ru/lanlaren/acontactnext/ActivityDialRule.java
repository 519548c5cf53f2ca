/*
 * Edits one dial rule: a mask that a dialed number must match, a rule that rewrites the matched
 * number, and the rule's name, zone, priority and SIM, with a live test of mask and rule against a
 * sample number. onCreate builds and themes the views, attaches listeners that copy each control's
 * value into the shared dialRule object, and binds DBService as its last step. Only
 * onServiceConnected loads the stored rule, or fills defaults from the launching intent, and
 * pushes those values into the controls; this fires the same listeners. Every change to the mask,
 * rule or test text reruns updateTestResult, which shows the outcome and enables the save button
 * only when the test passes. Saving, deleting or going back finishes the activity with result code
 * 1 or 2.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.ContactUtils;
import settings.DialogHelper;
import app.model.DialRule;
import app.model.IdLabel;
import app.model.ItemViewHolder;
import app.model.VideoHolder;
import app.callfilter.web.PhoneNumberUtils2;
import app.ui.KeyboardVisibilityDetector;
import app.ui.RepeatClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lanlaren.acontactnextdonateedition.R;

/**
 * onClick picks its action from the clicked view's id, so this one listener handles the back and
 * header views, the save button, the delete button and both expandable comment labels.
 */
public class ActivityDialRule extends Activity implements View.OnClickListener {

    /**
     * Id of the rule to edit, read from the _DIALRULES_COLUMN_ID extra. It is -1 when the extra is
     * absent; the delete button is then hidden and loadRule returns a blank rule.
     */
    public long      ruleId;
    /**
     * Contact from the launching intent, or -1. When set, its name becomes the subtitle, and
     * choosing the contact zone points the rule at this contact.
     */
    public long      contactId;
    public String    contactName;
    /**
     * Number from the intent, never null because a missing extra becomes an empty string. It is
     * used as the subtitle and, when no contact is given, to prefill a new rule.
     */
    public String    number;
    /**
     * Working copy of the rule. Listeners write control values into it and the save button stores
     * it. onServiceConnected replaces it with the loaded rule, so values written before the
     * connection are dropped and then rewritten from the loaded rule.
     */
    public DialRule  dialRule;
    public boolean   isDarkTheme;
    public String   sim1Title;
    public String   sim2Title;
    public String   sim3Title;
    /**
     * Header bar built by the theme, passed again to updateNavigationBarView on each inset pass.
     */
    public ItemViewHolder themedView;
    /**
     * Adapters for the zone spinner. The account adapter is built in onCreate. The contact adapter
     * stays null until the database service connects, so choosing the contact zone before that
     * keeps whatever adapter the spinner already has.
     */
    public ArrayAdapter<String>  accountAdapter   = null;
    public ArrayAdapter<IdLabel> contactAdapter   = null;
    public TextView  priorityCommentLabel;
    public TextView  zoneCommentLabel;
    public TextView  dualSimCommentLabel;
    public TextView  resultCommentLabel;
    public SeekBar   prioritySeekBar;
    public ImageButton seekMinusButton;
    public ImageButton seekPlusButton;
    public RadioGroup zoneRadioGroup;
    public Spinner    zoneSpinner;
    public RadioGroup dualSimRadioGroup;
    public EditText   maskEdit;
    public EditText   ruleEdit;
    public EditText   testEdit;
    public EditText   nameEdit;
    public ImageButton optionsButton;
    /**
     * Last keyboard state reported. It stops the layout swap from repeating for the same state and
     * is passed to applyBottomMargin.
     */
    public boolean keyboardShown = false;
    /**
     * These three views are set on every inset pass. Before the first pass they are null, and
     * keyboard changes then only update keyboardShown.
     */
    public View bottomMarginView = null;
    public View transparentNavbarLayout = null;
    public View opaqueNavbarLayout = null;
    public VideoHolder lifecycleListener = new VideoHolder();
    public TextView maskCommentLabel;
    public TextView ruleCommentLabel;
    /**
     * False shows only the comment text up to its first colon. Each tap on the label flips it.
     */
    public boolean maskCommentExpanded;
    public boolean ruleCommentExpanded;
    /**
     * True between onServiceConnected and either disconnection or destruction. onDestroy unbinds
     * only while it is set.
     */
    public boolean serviceBound = false;
    /**
     * Null until the service connects. Saving and deleting go through its callDatabase.
     */
    public DBService dbService;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle is cleared after super has filled it, so a recreated activity restores no
        // view state and rebuilds everything from the intent and the database.
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Checks the mask and rule against the test number and writes either an error or the rewritten
     * number into resultCommentLabel. It reads the live EditText contents instead of dialRule,
     * because the text watchers call it in onTextChanged, before afterTextChanged has stored the
     * new text. Separators are stripped from the test number first. The regex path uses the mask
     * as typed, while the code path strips the mask too.
     */
    public static void updateTestResult(ActivityDialRule activity) {
        String mask = activity.maskEdit.getText().toString();
        String rule = activity.ruleEdit.getText().toString();
        String test = PhoneNumberUtils2.stripSeparators(activity.testEdit.getText().toString());

        // error message
        String message = "";
        // if rule or mask is *CODE# or #code#, then we don't refuse
        boolean need_check = false;
        // When mask and rule are both star codes, they go to a plain string comparison instead of
        // the regex path. Once this flag is set, the feature-code check below is skipped.
        if(PhoneNumberUtils2.isStarCode(rule) && PhoneNumberUtils2.isStarCode(mask)) {
            need_check = true;
        }

        // copy rule: mask "*" with rule "N"
        if (mask.length() == 1 && rule.length() == 1 &&
                mask.charAt(0) == '*' && rule.charAt(0) == 'N') {
            // A mask of "*" with a rule of "N" passes for any test number, even an empty one, and
            // the result shows the rule text "N". The message is then non-empty, so every later
            // check is skipped.
            message = message + activity.getString(R.string.error_test_success);
            message = message + activity.getString(R.string.result_title);
            message = message + ": " + rule;
        }

        // error exists flag
        boolean error = false;
        // Only an empty message reaches the real checks, so the copy case above bypasses both the
        // emptiness check and the regex.
        if (message.length() == 0) {
            // check empty
            if(mask.length() == 0 || rule.length() == 0) {
                // An empty mask or rule sets error but the method keeps going. Every later step
                // checks error, so this stays the only message.
                message = message + activity.getString(R.string.error_mask_or_rule_empty);
                error = true;
            }

            // if rule or mask is a feature code, then we don't refuse
            boolean can_compare_with_no_error = false;
            // Feature codes are considered only when the star-code case did not already apply.
            // Both mask and rule must be codes.
            if(!need_check && PhoneNumberUtils2.isFeatureCode(rule) &&
                    PhoneNumberUtils2.isFeatureCode(mask)) {
                can_compare_with_no_error = true;
            }

            // Code path: the mask with separators stripped must equal the stripped test number
            // exactly. No wildcards apply here, and the result shows the rule unchanged.
            if (need_check || can_compare_with_no_error) {
                if(!error) {
                    // An empty test number fails here unless the stripped mask is empty too, and
                    // the emptiness check above has already ruled that out.
                    if(!PhoneNumberUtils2.stripSeparators(mask).equals(test)) {
                        message = message + activity.getString(R.string.dialrules_error_mask_failed);
                        error = true;
                    } else {
                        message = message + activity.getString(R.string.error_test_success);
                        message = message + activity.getString(R.string.result_title);
                        message = message + ": " + rule;
                    }
                }
            } else {
                // m stays null unless the match succeeds. The substitution step below runs only
                // when error is still false, which means it has a match.
                Pattern p = null;
                Matcher m = null;

                // rule with the matched groups substituted, shown as the result
                String result = "";
                // copy for change
                String mask_copy = mask;
                String rule_copy = rule;

                // make regex
                if(!error) {
                    // The anchors force the whole test number to match, not just part of it. For
                    // example, mask +7#* becomes ^\+7(\d)([\d\+]*)$ after the steps below.
                    mask = "^" + mask + "$";
                    // plus +
                    mask = mask.replace("+", "\\+");
                    // point .
                    mask = mask.replace(".", "\\.");
                    // return N true symbol instead of (.)
                    mask = mask.replace("/N", "__");
                    // Each escape is protected by first turning /X into a two-underscore marker,
                    // then expanding the bare symbol, then turning the marker back into the plain
                    // character. The dot was escaped before (.) is inserted, so this group keeps
                    // its any-character meaning. Here N becomes one any-character group.
                    mask = mask.replace("N", "(.)");
                    mask = mask.replace("__", "N");
                    // # becomes a one-digit group. /# is protected first and ends as a plain #,
                    // which has no regex meaning.
                    mask = mask.replace("/#", "__");
                    // replace # with one digit regex
                    mask = mask.replace("#", "(\\d)");
                    mask = mask.replace("__", "#");
                    // replace * with zero or more digits regex
                    mask = mask.replace("/*", "__");
                    // regex zero or more digits or ++ for * star code
                    mask = mask.replace("*", "([\\d\\+]*)");
                    mask = mask.replace("__", "\\*");

                    // at this moment we have mask built as regular expression

                    // compose java regex pattern
                    try {
                        // Other regex characters in the mask, such as brackets, braces or ?, are
                        // not escaped. A mask that is not a valid pattern is therefore reported as
                        // a compile failure instead of throwing out of this method.
                        p = Pattern.compile(mask);
                    }
                    catch (Exception e) {
                        message = message + activity.getString(R.string.mask_title);
                        message = message + ": ";
                        message = message + activity.getString(R.string.error_compile_failed);
                        error = true;
                    }

                    // next comparison will return true if matches
                    if(!error) {
                        // matches() requires the whole test string to match, just as the anchors
                        // do. For example, ^8(\d)([\d\+]*)$ accepts 89161234567 but rejects
                        // 79161234567.
                        m = p.matcher(test);
                        if (!m.matches()) {
                            message = message + activity.getString(R.string.dialrules_error_mask_failed);
                            error = true;
                        }
                    }
                }

                if(!error) {
                    // replace escaped symbols
                    mask_copy = mask_copy.replace("/*", "_");
                    mask_copy = mask_copy.replace("/#", "_");
                    mask_copy = mask_copy.replace("/N", "_");

                    // calculate all symbols: # * N to compare asterics count with N
                    int mask_symbols_count = 0;
                    // Counts every unescaped #, * and N in the mask. Each of them became one
                    // capture group above.
                    for(int i = 0; i < mask_copy.length(); i++) {
                        char ch = mask_copy.charAt(i);
                        if(ch == '#' || ch == '*' || ch == 'N') mask_symbols_count++;
                    }

                    // treat /N as ASCII symbol not ordinary N rule symbol
                    boolean is_N_escaped = rule_copy.indexOf("/N") >= 0;
                    if(is_N_escaped)rule_copy = rule_copy.replace("/N", "__");

                    // calculate number of N to compare with asterics count
                    int rule_symbols_count = 0;
                    for(int i = 0; i < rule_copy.length(); i++) {
                        char ch = rule_copy.charAt(i);
                        if(ch == 'N') rule_symbols_count++;
                    }

                    if(is_N_escaped) rule_copy = rule_copy.replace("__", "N");

                    // compare asterics count with number of N
                    if(mask_symbols_count != rule_symbols_count) {
                        message = message + activity.getString(R.string.dialrules_error_rule_count_failed);
                        error = true;
                    }
                }

                // substitute matched groups into the rule
                if(!error) {

                    // copy for change
                    String rule_copy2 = rule_copy;

                    // replace each N in the rule with the matching group of the test number
                    boolean is_N_escaped2 = rule_copy2.indexOf("/N") >= 0;
                    if(is_N_escaped2)rule_copy2 = rule_copy2.replace("/N", "__");
                    // Walks the groups in order and fills the leftmost remaining N each time, so
                    // the i-th wildcard of the mask lands in the i-th N of the rule. For example,
                    // mask 8#*, rule +7NN and test 89161234567 give groups 9 and 161234567, and
                    // the result is +79161234567.
                    for (int i = 1; i <= m.groupCount(); i++) {
                        String groupStr = m.group(i);
                        int start = m.start(i);
                        int end = m.end(i);
                        // Takes the same span as m.group(i), but cuts it straight from the
                        // stripped test number using the group's start and end.
                        groupStr = test.substring(start, end);
                        // This check makes groups beyond the last N in the rule get dropped
                        // instead of replacing anything.
                        int k = rule_copy2.indexOf('N');
                        if (k >= 0) {
                            // replaceFirst reads "N" as a regex and groupStr as replacement text.
                            // A digit or plus sign is copied unchanged.
                            rule_copy2 = rule_copy2.replaceFirst("N", groupStr);
                        }
                    }
                    if(is_N_escaped2)rule_copy2 = rule_copy2.replace("__", "N");

                    // copy rule with substituted fields
                    result = rule_copy2;

                    // now compose message
                    message = message + activity.getString(R.string.error_test_success);
                    message = message + activity.getString(R.string.result_title);
                    message = message + ": " + result;

                }
            }
        }

        // Removes one trailing newline, since a message string resource may end with one, so the
        // label has no blank last line.
        if(message.endsWith("\n")) {
            message = message.substring(0, message.length() - 1);
        }

        // Every outcome ends here: success, empty input, a failed match, a compile failure or a
        // count mismatch.
        activity.resultCommentLabel.setText(message);

        boolean is_enabled = !error;

        // The options button is the save action in onClick, so it is disabled whenever the test
        // reports an error. The theme helper also receives the back icon drawable.
        myApplication.defaultTheme.setButtonEnabled(is_enabled, activity.optionsButton, myApplication.defaultTheme.backIcon.getIconDrawable());
    }

    /**
     * Lists the distinct account names found in the contacts provider's raw contacts, in the order
     * first seen, for the account zone spinner. Each row is checked against the names kept so far.
     * A null cursor or an empty result gives an empty adapter.
     */
    ArrayAdapter<String> createAccountAdapter() {
        List<String> stringList = new ArrayList<String>();
        Cursor mAccountCursor = getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[] {"account_name", "account_type"},
                null, null, null);
        if (mAccountCursor != null) {
            if (mAccountCursor.moveToFirst()){
            	do {
            		String string = mAccountCursor.getString(0);
            		mAccountCursor.getString(1);
            		if (!stringList.contains(string)) {
            			stringList.add(string);
            		}
            	} while (mAccountCursor.moveToNext());
            }
            // The cursor is closed only after the loop, and only when the query returned one.
            mAccountCursor.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, stringList.toArray(new String[stringList.size()])) {

            // Theme background last resolved for the dropdown list. resolveListBackground is
            // called again only when nothing is cached yet or when the list's current background
            // is a different object.
            public Drawable cachedBackground = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	// A recycled view is reused. Its text, color, empty background and single-line
            	// ellipsis are set again every time, because the row may have shown another item
            	// before.
            	if(convertView == null) {
            		convertView = super.getView(position, convertView, parent);
            	}
                TextView tv = (TextView) convertView;
                tv.setTextColor(myApplication.defaultTheme.textColor);
                tv.setBackgroundDrawable(null);
                // Each row shows the account name string as it is.
                tv.setText(this.getItem(position).toString());
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
            	if (parent != null && parent instanceof ListView) {
            		Drawable currentBg = ((ListView) parent).getBackground();
            		if (cachedBackground == null || currentBg != cachedBackground) {
            			cachedBackground = myApplication.defaultTheme.resolveListBackground((ListView) parent);
            		}
            	}

                if(convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                	// The dropdown style is applied only when a row view is first created. A
                	// recycled row keeps that style and just gets new text.
                	myApplication.defaultTheme.applyDropDownStyle((TextView) convertView);
                }
                TextView tv = (TextView) convertView;
                tv.setText(this.getItem(position).toString());
                return convertView;
            }

        };
        return adapter;
    }

    /**
     * Reads every contact id and display name from the app's own contacts table, sorted by name,
     * into an adapter for the contact zone spinner. It needs dbService, so it runs from
     * onServiceConnected. The database is opened if it is closed. If it still cannot be opened, or
     * the query throws, the list stays empty and the error is logged.
     */
    ArrayAdapter<IdLabel> createContactAdapter() {
        final List<IdLabel> identifiers = new ArrayList<IdLabel>();
        ContactsDatabase dbContacts = dbService.callDatabase;
        {
            {
                // The condition amounts to "the database is null or closed". openDatabase is
                // expected to leave it open, and the check below confirms that before querying.
                if((dbContacts.database == null) || (dbContacts.database != null
                        && !dbContacts.database.isOpen())) {
                    dbContacts.openDatabase();
                }
                // next contact items from db
                if(dbContacts.database != null && dbContacts.database.isOpen())
                try {
                    // Sorting by display_name fixes the spinner order, and onServiceConnected and
                    // the zone listener use that order when they search for a contact's row by id.
                    Cursor cursor = dbContacts.database.rawQuery("select _id, display_name from contacts Order by display_name ASC", null);
                    if(cursor != null && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(0);
                            String display_name = cursor.getString(1);
                              // The id is kept so the zone value can be stored as "id|name" and
                              // the row found again later.
                              IdLabel item = new IdLabel(id, display_name);
                              identifiers.add(item);
                        }
                        while (cursor.moveToNext());
                    }
                    // The cursor is closed on the normal path. If anything throws, only the log
                    // call runs.
                    if(cursor != null) cursor.close();
                } catch (Exception e) {
                      ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                }
            }

        }
        ArrayAdapter<IdLabel> adapter = new ArrayAdapter<IdLabel>(this,
                android.R.layout.simple_list_item_1, identifiers.toArray(new IdLabel[identifiers.size()])) {

            // Same caching as in the account adapter: resolve the list background again only when
            // it has changed.
            public Drawable cachedBackground = null;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	if(convertView == null) {
            		convertView = super.getView(position, convertView, parent);
            	}
                TextView tv = (TextView) convertView;
                tv.setTextColor(myApplication.defaultTheme.textColor);
                tv.setBackgroundDrawable(null);
                // Rows show IdLabel.name. The id stays with the item for the zone value.
                tv.setText(this.getItem(position).name);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
            	if (parent != null && parent instanceof ListView) {
            		Drawable currentBg = ((ListView) parent).getBackground();
            		if (cachedBackground == null || currentBg != cachedBackground) {
            			cachedBackground = myApplication.defaultTheme.resolveListBackground((ListView) parent);
            		}
            	}

                if(convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                	// Styled only when the view is created, like the account rows.
                	myApplication.defaultTheme.applyDropDownStyle((TextView) convertView);
                }
                TextView tv = (TextView) convertView;
                tv.setText(this.getItem(position).name);
                return convertView;
            }

        };
        return adapter;
    }

    /**
     * Builds the screen in a fixed order: theme and layout, header bar, keyboard and inset
     * handling, preferences and intent extras, then each control with its listener. The controls
     * start empty. The rule's values arrive only once the bindService call at the end connects, so
     * every listener must already be attached to copy those values into dialRule.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and the no-title feature are set before setContentView. Android applies the
        // window feature only if it is requested before content is set, and the layout inflates
        // with the theme that is active at that moment.
        setTheme(myApplication.themeId);
        isDarkTheme = ContactUtils.isAccessibilityEnabled(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // hide the title bar
        setContentView(R.layout.activity_dial_rule);

        // The header bar uses this activity as click listener. lifecycleListener is the same
        // holder that onPause, onResume and onDestroy pause, resume and release.
        themedView = myApplication.defaultTheme.createThemedBar(this, this,
                R.string.dialrules_dialrule_title, isDarkTheme, false, myApplication.defaultTheme.backIcon, myApplication.defaultTheme.titleIcon, lifecycleListener);

        // Apply custom background if enabled
        if (myApplication.defaultTheme.backgroundSettings.change_background) {
            // A custom background is computed from, and applied to, the root list layout only when
            // the theme setting enables it.
            View rootLayout = findViewById(R.id.listLayout);
            myApplication.defaultTheme.applyBackground(rootLayout, myApplication.defaultTheme.backgroundSettings.computeBackground(rootLayout));
        }

        // When the keyboard opens, this hides the bottom margin and shows the opaque navbar layout
        // instead of the transparent one. When it closes, both are restored. These views are set
        // by the inset listener, so before its first pass only keyboardShown changes.
        KeyboardVisibilityDetector.attach(this, new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isOpen, int keyboardHeight) {
                if(keyboardShown != isOpen) {
                    keyboardShown = isOpen;
                    if(bottomMarginView != null) {
                        if(isOpen) {
                            bottomMarginView.setVisibility(View.GONE);
                            if(transparentNavbarLayout != null && opaqueNavbarLayout != null) {
                                transparentNavbarLayout.setVisibility(View.GONE);
                                opaqueNavbarLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            bottomMarginView.setVisibility(View.VISIBLE);
                            if(transparentNavbarLayout != null) {
                                if(opaqueNavbarLayout != null) {
                                    opaqueNavbarLayout.setVisibility(View.GONE);
                                    transparentNavbarLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });

        // get secondary settings
        SharedPreferences sharedPref = null;
        // If reading preferences fails, the default titles SIM1, SIM2 and SIM3 are used.
        try {sharedPref = PreferenceManager.getDefaultSharedPreferences(this);} catch (Exception e) {}
        sim1Title = (sharedPref != null) ? sharedPref.getString("dualsim_sim1_title", "SIM1") : "SIM1";
        sim2Title = (sharedPref != null) ? sharedPref.getString("dualsim_sim2_title", "SIM2") : "SIM2";
        sim3Title = (sharedPref != null) ? sharedPref.getString("dualsim_sim3_title", "SIM3") : "SIM3";

        // obtain received data
        Intent intent = getIntent();
        // -1 marks a missing id. Missing strings become empty, so later code can call length() on
        // them without a null check.
        ruleId = intent.getLongExtra("_DIALRULES_COLUMN_ID",    -1);
        contactId = intent.getLongExtra("_DIALRULES_CONTACT_ID",    -1);
        contactName = intent.getStringExtra("_DIALRULES_CONTACT_NAME");
        if(contactName == null) contactName = "";
        number = intent.getStringExtra("_DIALRULES_NUMBER");
        if(number == null) number = "";

        // setup database values object
        dialRule = new DialRule();

        // The subtitle shows the contact name first, otherwise the number, and is hidden when
        // neither is given.
        if(contactId >= 0) {
            ((TextView) findViewById(R.id.tv_activity_subtitle)).setText(contactName);

        }
        else if(number.length() > 0) {
            ((TextView) findViewById(R.id.tv_activity_subtitle)).setText(number);
        }
        else {
            findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);
        }

        // init comments labels
        priorityCommentLabel = (TextView)findViewById(R.id.textViewPriorityCommentLabel);
        // These comment labels are rewritten by the listeners to show the current choice for each
        // setting.
        zoneCommentLabel = (TextView)findViewById(R.id.textViewZoneCommentLabel);
        dualSimCommentLabel = (TextView)findViewById(R.id.textViewDualSIMCommentLabel);
        resultCommentLabel = (TextView)findViewById(R.id.textViewResultCommentLabel);

        // set radio button drawables and titles
        ((RadioButton)findViewById(R.id.radioButtonAll)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonAll)).setText(R.string.dialrules_zone_all);
        ((RadioButton)findViewById(R.id.radioButtonAccount)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonAccount)).setText(R.string.dialrules_zone_account);
        ((RadioButton)findViewById(R.id.radioButtonContact)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonContact)).setText(R.string.dialrules_zone_contact);
        ((RadioButton)findViewById(R.id.radioButtonDualSIMDefault)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonDualSIMDefault)).setText(R.string.dialrules_notchange_title);
        ((RadioButton)findViewById(R.id.radioButtonDualSIM1)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonDualSIM1)).setText(sim1Title);
        ((RadioButton)findViewById(R.id.radioButtonDualSIM2)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonDualSIM2)).setText(sim2Title);
        ((RadioButton)findViewById(R.id.radioButtonDualSIM3)).setButtonDrawable(myApplication.defaultTheme.getRadioDrawable());
        ((RadioButton)findViewById(R.id.radioButtonDualSIM3)).setText(sim3Title);

        // add colons to labels
        ((TextView)findViewById(R.id.textViewNameLabel)).setText(getString(R.string.dialrules_name_title) + ":");
        ((TextView)findViewById(R.id.textViewNameCommentLabel)).setText(R.string.dialrules_name_comment);
        ((TextView)findViewById(R.id.textViewZoneLabel)).setText(getString(R.string.dialrules_zone_title) + ":");
        ((TextView)findViewById(R.id.textViewPriorityLabel)).setText(getString(R.string.priority_title) + ":");
        ((TextView)findViewById(R.id.textViewMaskLabel)).setText(getString(R.string.mask_title) + ":");
        ((TextView)findViewById(R.id.textViewRuleLabel)).setText(getString(R.string.rule_title) + ":");
        ((TextView)findViewById(R.id.textViewDualSIMLabel)).setText(getString(R.string.dialrules_dualsim_title) + ":");
        ((TextView)findViewById(R.id.textViewTestLabel)).setText(getString(R.string.dialrules_test_title) + ":");
        ((TextView)findViewById(R.id.textViewTestCommentLabel)).setText(R.string.dialrules_test_comment);
        ((TextView)findViewById(R.id.textViewResultLabel)).setText(getString(R.string.result_title) + ":");

        // The mask and rule comments can expand and collapse. Tapping them goes to onClick, which
        // keeps the expanded flags in step.
        maskCommentLabel = (TextView)findViewById(R.id.textViewMaskCommentLabel);
        ruleCommentLabel = (TextView)findViewById(R.id.textViewRuleCommentLabel);

        maskCommentExpanded = false;
        String source = getString(R.string.dialrules_mask_comment);
        // A collapsed comment shows its text up to the first colon, followed by a period. For
        // example, "Mask symbols: # digit" shows as "Mask symbols.". A text without a colon is
        // shown in full.
        if(source.indexOf(':') >= 0) {
            source = source.substring(0, source.indexOf(':'));
            source = source + ".";
        }
        maskCommentLabel.setText(Html.fromHtml(source));
        // A collapsed label carries the collapsed icon at its right. When expanded, onClick moves
        // the expanded icon below the text.
        maskCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.collapsedIcon.toDrawable(), null);
        maskCommentLabel.setOnClickListener(this);
        
        ruleCommentExpanded = false;
        source = getString(R.string.dialrules_rule_comment);
        if(source.indexOf(':') >= 0) {
            source = source.substring(0, source.indexOf(':'));
            source = source + ".";
        }
        ruleCommentLabel.setText(Html.fromHtml(source));
        ruleCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.collapsedIcon.toDrawable(), null);
        ruleCommentLabel.setOnClickListener(this);

        // apply theme colors
        if (myApplication.defaultTheme.isDarkTheme()) {
            // Label, text and comment colors are set only for a dark theme. Otherwise the colors
            // from the layout remain.
            findViewById(R.id.divHeaderLine).setBackgroundColor(myApplication.defaultTheme.dividerColor);
            ((TextView)findViewById(R.id.textViewNameLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewZoneLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewPriorityLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewMaskLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewRuleLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewDualSIMLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewTestLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((TextView)findViewById(R.id.textViewResultLabel)).setTextColor(myApplication.defaultTheme.labelColor);
            ((EditText)findViewById(R.id.editTextName)).setTextColor(myApplication.defaultTheme.textColor);
            ((EditText)findViewById(R.id.editTextTest)).setTextColor(myApplication.defaultTheme.textColor);
            ((EditText)findViewById(R.id.editTextMask)).setTextColor(myApplication.defaultTheme.textColor);
            ((EditText)findViewById(R.id.editTextRule)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonAll)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonAccount)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonContact)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonDualSIMDefault)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonDualSIM1)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonDualSIM2)).setTextColor(myApplication.defaultTheme.textColor);
            ((RadioButton)findViewById(R.id.radioButtonDualSIM3)).setTextColor(myApplication.defaultTheme.textColor);
            ((TextView)findViewById(R.id.textViewNameCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewZoneCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewPriorityCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewDualSIMCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewMaskCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewRuleCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewTestCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
            ((TextView)findViewById(R.id.textViewResultCommentLabel)).setTextColor(myApplication.defaultTheme.commentColor);
        }

        // initialize seekbar and its handlers
        prioritySeekBar = (SeekBar)findViewById(R.id.seekBarPriority);
        // changeProgressColor casts this drawable to a LayerDrawable whose android.R.id.progress
        // layer is a ClipDrawable, so the resource has to keep that structure.
        prioritySeekBar.setProgressDrawable(
            getDrawable(R.drawable.seek_bar_drawable));
        prioritySeekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String priorityValue = null;

                // Progress falls into five bands of 200: 0–199 is ultralow in gray, 200–399 low in
                // blue, 400–599 medium in green, 600–799 high in yellow, and 800 and up ultrahigh
                // in red. For example, 750 shows the high title followed by "(750)".
                if(progress >= 0 && progress < 200) {
                    changeProgressColor(seekBar, Color.GRAY);
                    priorityValue = getString(R.string.priority_ultralow_title);
                }
                else if(progress >= 200 && progress < 400) {
                    changeProgressColor(seekBar, Color.BLUE);
                    priorityValue = getString(R.string.priority_low_title);
                }
                else if(progress >= 400 && progress < 600) {
                    changeProgressColor(seekBar, Color.GREEN);
                    priorityValue = getString(R.string.priority_medium_title);
                }
                else if(progress >= 600 && progress < 800) {
                    changeProgressColor(seekBar, Color.YELLOW);
                    priorityValue = getString(R.string.priority_high_title);
                }
                else {
                    changeProgressColor(seekBar, Color.RED);
                    priorityValue = getString(R.string.priority_ultrahigh_title);
                }

                // Every change is written to dialRule, including setProgress calls from code and
                // from the +/- buttons, so loading a rule stores its priority again.
                dialRule._DIALRULES_COLUMN_PRIORITY = progress;
                priorityCommentLabel.setText(priorityValue + " (" + Integer.toString(progress) + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // MULTIPLY tints only the progress layer. Each call replaces the filter set by the
            // previous one.
            public void changeProgressColor(SeekBar seekBar, int color) {

                LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
                // the progress layer is a clip drawable
                ClipDrawable secondDrawable = (ClipDrawable) (progressDrawable.findDrawableByLayerId(android.R.id.progress));

                //now color it!
                secondDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            }
        });

        // init minus and plus buttons
        seekMinusButton = (ImageButton)findViewById(R.id.seekBarMinus);
        seekPlusButton  = (ImageButton)findViewById(R.id.seekBarPlus);
        seekMinusButton.setImageDrawable(myApplication.defaultTheme.minusIcon.toDrawable());
        seekPlusButton.setImageDrawable(myApplication.defaultTheme.plusIcon.toDrawable());
        
        // Each click moves the progress down by one and stops at 0. The touch listener turns a
        // held press into repeated clicks.
        seekMinusButton.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = prioritySeekBar.getProgress();
                if(value > 0) {
                    value--;
                    prioritySeekBar.setProgress(value);
                }
            }
        }));
        seekPlusButton.setOnTouchListener(new RepeatClickListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = prioritySeekBar.getProgress();
                // Each click moves the progress up by one and stops at 1000.
                if(value < 1000) {
                    value++;
                    prioritySeekBar.setProgress(value);
                }
            }
        }));
        
        // init dualSIM radio group
        dualSimRadioGroup = (RadioGroup)findViewById(R.id.radioGroupDualSIM);
        dualSimRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {

                // store the SIM, then update comment field
                switch(checkedId) {
                case R.id.radioButtonDualSIMDefault:
                    // SIM id 0 stands for the "do not change" choice, and 1 to 3 select the
                    // matching SIM button. An unknown id leaves the stored value as it is.
                    dialRule._DIALRULES_COLUMN_DUALSIMID = 0;
                    break;
                case R.id.radioButtonDualSIM1:
                    dialRule._DIALRULES_COLUMN_DUALSIMID = 1;
                    break;
                case R.id.radioButtonDualSIM2:
                    dialRule._DIALRULES_COLUMN_DUALSIMID = 2;
                    break;
                case R.id.radioButtonDualSIM3:
                    dialRule._DIALRULES_COLUMN_DUALSIMID = 3;
                    break;
                default:
                    break;
                }
                // Shows the checked button's text, which for the SIM buttons is the title read
                // from preferences.
                dualSimCommentLabel.setText(((RadioButton)findViewById(checkedId)).getText());
             }
        });

        // init controls from zone settings
        zoneRadioGroup  = (RadioGroup)findViewById(R.id.radioGroupZone);
        zoneSpinner = (Spinner)findViewById(R.id.spinnerZone);

        // apply theme background to the closed spinner view
        LayerDrawable spinnerBg = myApplication.defaultTheme.spinnerBackground;
        // The spinner gets its own drawable instance, created from the theme drawable's constant
        // state, instead of sharing one instance with other views.
        zoneSpinner.setBackgroundDrawable(spinnerBg == null ? null : (LayerDrawable) spinnerBg.getConstantState().newDrawable());

        // spinner popup has no background of its own
        zoneSpinner.setPopupBackgroundDrawable(null);

        // The account adapter is built right away, because it needs only the contacts provider and
        // not the database service.
        accountAdapter  = createAccountAdapter();

        zoneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {

                // next update adapter
                switch(checkedId) {
                case R.id.radioButtonAll:
                    // Zone 0 applies everywhere, so the spinner is hidden. The previous zone value
                    // stays in dialRule.
                    dialRule._DIALRULES_COLUMN_ZONEID = 0;
                    zoneSpinner.setVisibility(View.GONE);
                    break;
                case R.id.radioButtonAccount:
                    // Zone 1 uses the account adapter. If the accounts list is empty, nothing can
                    // be selected and the zone value stays as it was.
                    dialRule._DIALRULES_COLUMN_ZONEID = 1;
                    if(accountAdapter != null) {
                        zoneSpinner.setAdapter(accountAdapter);
                    }
                    zoneSpinner.setVisibility(View.VISIBLE);
                    break;
                case R.id.radioButtonContact:
                    // Zone 2 uses the contact adapter. While that adapter is null, the spinner is
                    // shown with whatever adapter it already had.
                    dialRule._DIALRULES_COLUMN_ZONEID = 2;
                    if(contactAdapter != null) {
                        zoneSpinner.setAdapter(contactAdapter);
                        // setup current value
                        if(contactId >= 0) {
                            // When the intent named a contact, the zone value is set to that
                            // contact, replacing any value that was loaded, and the spinner moves
                            // to that contact's row, or row 0 if it is not found. For example,
                            // contact 42 named Office gives "42|Office", so k is 2 and cid is 42.
                            dialRule._DIALRULES_COLUMN_ZONEVALUE = String.valueOf(contactId) + "|" + contactName;
                            String value = dialRule._DIALRULES_COLUMN_ZONEVALUE;
                            if(value.length() > 0) {
                                int k = value.indexOf('|');
                                int item = 0;
                                if(k > 0) {
                                    long cid = Long.valueOf(value.substring(0, k));
                                    for(int i = 0; i < contactAdapter.getCount(); i++) {
                                        IdLabel il= contactAdapter.getItem(i);
                                        if(il.id == cid) {
                                            item = i;
                                            break;
                                        }
                                    }
                                }
                                // This break leaves only the switch, so the comment label below is
                                // still updated.
                                zoneSpinner.setSelection(item);
                                zoneSpinner.setVisibility(View.VISIBLE);
                                break;
                            }
                            else {
                                if(zoneSpinner.getAdapter().getCount() > 0) {
                                    zoneSpinner.setSelection(0);
                                }
                            }
                        }
                    }
                    zoneSpinner.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
                // Shows the radio button's title. A later spinner selection extends it with the
                // chosen value.
                zoneCommentLabel.setText(((RadioButton)findViewById(checkedId)).getText());
             }
        });

        // Stores the selected item as the zone value: "id|name" for a contact, or the account name
        // for an account. It can also be fired by setSelection calls from code, so loading a rule
        // stores the selected value again.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The checked radio button decides how the item is read, because the spinner's
                // adapter is swapped between the account and contact lists.
                if(zoneRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonContact) {
                    // obtain object from adapter
                    ArrayAdapter adapter = (ArrayAdapter)zoneSpinner.getAdapter();
                    IdLabel item = (IdLabel)adapter.getItem(pos);
                    dialRule._DIALRULES_COLUMN_ZONEVALUE = String.valueOf(item.id) + "|" + item.name;
                }
                else {
                    ArrayAdapter adapter = (ArrayAdapter)zoneSpinner.getAdapter();
                    dialRule._DIALRULES_COLUMN_ZONEVALUE = adapter.getItem(pos).toString();
                }
                CharSequence title = ((RadioButton)findViewById(zoneRadioGroup.
                        getCheckedRadioButtonId())).getText();
                Object valueName = zoneSpinner.getAdapter().getItem(pos);
                // The comment shows the zone title followed by the selected item in parentheses.
                String v = title + " (" + valueName + ")";
                zoneCommentLabel.setText(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // init options button
        optionsButton = (ImageButton)findViewById(R.id.ib_OptionsMenu);

        // show the delete button only for existing rules
        findViewById(R.id.groups_action_add).setVisibility((ruleId >= 0) ? View.VISIBLE : View.GONE);

        // init editboxes and set listeners
        maskEdit = (EditText)findViewById(R.id.editTextMask);
        ruleEdit = (EditText)findViewById(R.id.editTextRule);
        testEdit = (EditText)findViewById(R.id.editTextTest);
        nameEdit = (EditText)findViewById(R.id.editTextName);
        // SRC_ATOP tints each edit field's underline with the theme's line color.
        maskEdit.getBackground().setColorFilter(myApplication.defaultTheme.editLineColor, PorterDuff.Mode.SRC_ATOP);
        ruleEdit.getBackground().setColorFilter(myApplication.defaultTheme.editLineColor, PorterDuff.Mode.SRC_ATOP);
        testEdit.getBackground().setColorFilter(myApplication.defaultTheme.editLineColor, PorterDuff.Mode.SRC_ATOP);
        nameEdit.getBackground().setColorFilter(myApplication.defaultTheme.editLineColor, PorterDuff.Mode.SRC_ATOP);

        // The name only goes into dialRule. It plays no part in the test.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                dialRule._DIALRULES_COLUMN_NAME = s.toString();
            }
        });
        // The test reruns in onTextChanged, before afterTextChanged stores the text in dialRule.
        // This works because updateTestResult reads the EditTexts directly.
        maskEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTestResult(ActivityDialRule.this);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                dialRule._DIALRULES_COLUMN_MASK = s.toString();
            }
        });
        // Rule edits rerun the test the same way as mask edits, then store the text.
        ruleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                updateTestResult(ActivityDialRule.this);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                dialRule._DIALRULES_COLUMN_RULE = s.toString();
            }
        });
        // Test number edits rerun the test. The raw text is stored, with separators kept; only the
        // test itself strips them.
        testEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                updateTestResult(ActivityDialRule.this);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                dialRule._DIALRULES_COLUMN_TESTNUMBER = s.toString();
            }
        });

        // hide dual SIM controls when not supported
        if(MainActivity.dualSimSupported == false) {
            // When MainActivity reports no dual SIM support, the SIM label, comment and buttons
            // are hidden. dialRule keeps whatever SIM id it loaded.
            findViewById(R.id.textViewDualSIMLabel).setVisibility(View.GONE);
            dualSimCommentLabel.setVisibility(View.GONE);
            findViewById(R.id.textViewDualSIMLayout).setVisibility(View.GONE);
        }
        else 
        {
            // get secondary settings
            SharedPreferences threeSimPref = null;
            // The SIM3 button is hidden unless the three_sim_cards preference is on. A failed
            // preference read counts as off.
            try {threeSimPref = PreferenceManager.getDefaultSharedPreferences(this);} catch (Exception e) {}
            boolean three_sim_cards = (threeSimPref != null) ? threeSimPref.getBoolean("three_sim_cards", false) : false;
            if(three_sim_cards == false) {
                findViewById(R.id.radioButtonDualSIM3).setVisibility(View.GONE);
            }
        }

        // apply screen orientation
        ContactUtils.setActivityOrientation(this,
                myApplication.screenOrientationMode);

        // Recomputes the padding each time insets are dispatched. It returns consumed insets so
        // child views do not add padding for the system bars again.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                int top = 0;
                int left = 0;
                int right = 0;
                int bottom = 0;
                int bottomPadding = 0;

                // The top inset is used only outside fullscreen mode.
                if(myApplication.defaultTheme.fullscreenMode == false) {
                    top = windowInsets.getSystemWindowInsetTop();
                }
                // hasScreenSize is a shared static flag. It is reset on every pass and set again
                // when the left or right inset is non-zero, or when the bottom padding is above 1.
                ContactUtils.hasScreenSize = false;
                if (windowInsets.getSystemWindowInsetLeft() != 0) {
                    left = windowInsets.getSystemWindowInsetLeft();
                    ContactUtils.hasScreenSize = true;
                }
                if (windowInsets.getSystemWindowInsetRight() != 0) {
                    right = windowInsets.getSystemWindowInsetRight();
                    ContactUtils.hasScreenSize = true;
                }
                if (windowInsets.getSystemWindowInsetBottom() != 0) {
                    bottom = windowInsets.getSystemWindowInsetBottom();

                    // with the navbar layout enabled, the bottom padding is kept only for a
                    // small navbar (150 or less), whose inset may also be dropped
                    if(myApplication.defaultTheme.navbarLayoutEnabled) {
                        // For example, with a bottom inset of 126 and the navbar layout on, if
                        // computeNavbarHeight gives 150 or less, bottomPadding becomes 126, and
                        // bottom drops to 0 when hideNavbarInset is set. If it gives more than
                        // 150, bottomPadding stays 0 and bottom keeps 126.
                        if(myApplication.defaultTheme.computeNavbarHeight(bottom) <= 150) {
                            bottomPadding = bottom;
                            if(myApplication.defaultTheme.hideNavbarInset == true) {
                                bottom = 0;
                            }
                        }
                    }
                    else {
                        // Without the navbar layout, the whole bottom inset is used as padding.
                        bottomPadding = bottom;
                    }

                    if(bottomPadding > 1) {
                        ContactUtils.hasScreenSize = true;
                    }
                }

                // init system bars appearance
                myApplication.defaultTheme.updateWindowFlags(ActivityDialRule.this);

                boolean needLayouts = (myApplication.defaultTheme.navbarLayoutEnabled);
                // init padding for statusbar, leftbar, rightbar and navigationbar
                ContactUtils.setDecorPadding(ActivityDialRule.this, left, top, right, bottom);

                // The navbar view gets bottomPadding instead of bottom, so it keeps its height
                // even when the decor padding has dropped the inset.
                if (myApplication.defaultTheme.navbarLayoutEnabled)
                    ContactUtils.updateNavigationBarView(themedView, left, right, bottomPadding);

                // request additional bottom margin if transparent navbar support is enabled
                bottomMarginView = myApplication.defaultTheme.applyBottomMargin(ActivityDialRule.this, findViewById(R.id.bottom_margin_layout_transparent_navbar), findViewById(R.id.bottom_margin_layout_notransparent_navbar), keyboardShown);
                // These fields are refreshed on every pass for the keyboard listener.
                transparentNavbarLayout = findViewById(R.id.bottom_margin_layout_transparent_navbar);
                opaqueNavbarLayout = findViewById(R.id.bottom_margin_layout_notransparent_navbar);
                return windowInsets.consumeSystemWindowInsets();
            }
        });

        // Bind to service to get database access
        Intent dbIntent = new Intent(this, DBService.class);
        // Loading the rule starts only when this binding connects. Until then dialRule is a blank
        // DialRule and the contact adapter is null.
        bindService(dbIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Releases the header's media holder and unbinds from the service, but only if the binding
        // ever connected.
        myApplication.unregisterContext(this);
        myApplication.releaseVideo(lifecycleListener);
        if (serviceBound) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animations and the header media stop while the screen is not in front, and onResume
        // starts them again.
        myApplication.stopAnimations();
        myApplication.pauseVideo(lifecycleListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        myApplication.startAnimations();
        myApplication.resumeVideo(lifecycleListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The rule actually reaches the screen in onServiceConnected. Every control is set here, and
     * each one fires the listener that writes its value back into dialRule.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DBService.ServiceBinder binder = (DBService.ServiceBinder) service;
            dbService = binder.getService();
            serviceBound = true;
            // The contact adapter is built before the zone is checked below, so the zone listener
            // fired by check() can attach it.
            contactAdapter = createContactAdapter();
            dialRule = loadRule(dbService.callDatabase, ruleId);
            // An id of -1 marks a rule that was not loaded. With a contact from the intent, it
            // defaults to that contact's zone and priority 750, which is in the high band. With
            // only a number, it defaults to the all zone and priority 250, the low band, with
            // mask, rule, name and test number built from that number.
            if (dialRule._DIALRULES_COLUMN_ID == -1 && contactId >= 0) {
                dialRule._DIALRULES_COLUMN_NAME = contactName;
                dialRule._DIALRULES_COLUMN_ZONEID = 2;
                dialRule._DIALRULES_COLUMN_PRIORITY = 750;
                dialRule._DIALRULES_COLUMN_ZONEVALUE = String.valueOf(contactId) + "|" + contactName;
            } else if (dialRule._DIALRULES_COLUMN_ID == -1 && number.length() > 0) {
                dialRule._DIALRULES_COLUMN_ZONEID = 0;
                dialRule._DIALRULES_COLUMN_PRIORITY = 250;
                dialRule._DIALRULES_COLUMN_MASK = PhoneNumberUtils2.formatNumberForDial(number);
                dialRule._DIALRULES_COLUMN_RULE = PhoneNumberUtils2.insertWaitSeparators(number);
                dialRule._DIALRULES_COLUMN_NAME = dialRule._DIALRULES_COLUMN_TESTNUMBER = number;
            }
            // Setting each control fires its listener, which writes the same value back into
            // dialRule and updates the comment labels.
            prioritySeekBar.setProgress(dialRule._DIALRULES_COLUMN_PRIORITY);
            // Zone ids other than 0 and 1 select the contact button. SIM ids other than 0, 1 and 2
            // select SIM3.
            zoneRadioGroup.check(dialRule._DIALRULES_COLUMN_ZONEID == 0 ? R.id.radioButtonAll : dialRule._DIALRULES_COLUMN_ZONEID == 1 ? R.id.radioButtonAccount : R.id.radioButtonContact);
            dualSimRadioGroup.check(dialRule._DIALRULES_COLUMN_DUALSIMID == 0 ? R.id.radioButtonDualSIMDefault : dialRule._DIALRULES_COLUMN_DUALSIMID == 1 ? R.id.radioButtonDualSIM1 : dialRule._DIALRULES_COLUMN_DUALSIMID == 2 ? R.id.radioButtonDualSIM2 : R.id.radioButtonDualSIM3);
            nameEdit.setText(dialRule._DIALRULES_COLUMN_NAME);
            // A prefilled name means the form already has content, so the soft keyboard starts
            // hidden.
            if (dialRule._DIALRULES_COLUMN_NAME.length() > 0) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            // Each setText on rule, mask and test reruns updateTestResult. Only the last call,
            // made once all three hold their values, gives the final result and the final
            // save-button state.
            ruleEdit.setText(dialRule._DIALRULES_COLUMN_RULE);
            maskEdit.setText(dialRule._DIALRULES_COLUMN_MASK);
            testEdit.setText(dialRule._DIALRULES_COLUMN_TESTNUMBER);
            int checkedId = zoneRadioGroup.getCheckedRadioButtonId();
            // For the account zone, the zone listener has already attached the account adapter.
            // The stored account name is selected if it is in the list; otherwise the first
            // account is selected.
            if (checkedId == R.id.radioButtonAccount) {
                String value = dialRule._DIALRULES_COLUMN_ZONEVALUE;
                if (((ArrayAdapter) zoneSpinner.getAdapter()).getPosition(value) >= 0) {
                    zoneSpinner.setSelection(((ArrayAdapter) zoneSpinner.getAdapter()).getPosition(value));
                } else if (((ArrayAdapter) zoneSpinner.getAdapter()).getCount() > 0) {
                    zoneSpinner.setSelection(0);
                }
            } else if (checkedId == R.id.radioButtonContact) {
                // For the contact zone, the row is found by the id before '|', and row 0 is used
                // when that id is missing. If the value is empty and no contacts exist, the method
                // returns before setSelection is called on an empty adapter.
                zoneSpinner.setAdapter(contactAdapter);
                String value = dialRule._DIALRULES_COLUMN_ZONEVALUE;
                int selectedIndex = 0;
                if (value.length() > 0) {
                    int k = value.indexOf('|');
                    if (k > 0) {
                        long cid = Long.valueOf(value.substring(0, k));
                        for (int i = 0; i < contactAdapter.getCount(); i++) {
                            IdLabel il = contactAdapter.getItem(i);
                            if (il.id == cid) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                } else if (zoneSpinner.getAdapter().getCount() <= 0) {
                    return;
                }
                zoneSpinner.setSelection(selectedIndex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes. The dbService reference is kept.
            serviceBound = false;
        }
    };

    /**
     * Returns a blank DialRule when ruleId is negative, when the database cannot be opened, when
     * no row has that id, or when the query throws, in which case the error is logged. The id is a
     * non-negative long, so only digits are added to the SQL text.
     */
    private DialRule loadRule(ContactsDatabase db, long ruleId) {
        DialRule rule = new DialRule();
        if (ruleId >= 0) {
            if (db.database == null || !db.database.isOpen()) {
                db.openDatabase();
            }
            if (db.database != null && db.database.isOpen()) {
                String query = "select _id, rule_name, set_id, zone_id, zone_value, priority, mask, rule, dualsim_id, is_active, test_number, actions_list from dialrules WHERE _id = " + String.valueOf(ruleId);
                try {
                    Cursor cursor = db.database.rawQuery(query, null);
                    // Fields are read by position, so this order must match the column order of
                    // the select list.
                    if (cursor != null && cursor.moveToFirst()) {
                        rule._DIALRULES_COLUMN_ID = cursor.getLong(0);
                        rule._DIALRULES_COLUMN_NAME = cursor.getString(1);
                        rule._DIALRULES_COLUMN_SETID = cursor.getInt(2);
                        rule._DIALRULES_COLUMN_ZONEID = cursor.getInt(3);
                        rule._DIALRULES_COLUMN_ZONEVALUE = cursor.getString(4);
                        rule._DIALRULES_COLUMN_PRIORITY = cursor.getInt(5);
                        rule._DIALRULES_COLUMN_MASK = cursor.getString(6);
                        rule._DIALRULES_COLUMN_RULE = cursor.getString(7);
                        rule._DIALRULES_COLUMN_DUALSIMID = cursor.getInt(8);
                        rule._DIALRULES_COLUMN_ISACTIVE = cursor.getInt(9);
                        rule._DIALRULES_COLUMN_TESTNUMBER = cursor.getString(10);
                        rule._DIALRULES_COLUMN_ACTIONS_LIST = cursor.getString(11);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                }
            }
        }
        return rule;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Intent resultData = null;
        switch(v.getId()) {
        case R.id.ib_Backward:
        case R.id.headerTitleSubtitle:
            // Result 2 tells the caller the screen was left without saving.
            ActivityDialRule.this.setResult(2);
            ActivityDialRule.this.finish();
            return;
        case R.id.ib_OptionsMenu:
            // Saves all of dialRule as edited and returns its id under _DIALRULES_COLUMN_ID with
            // result 1. The button is enabled only while the test passes.
            dbService.callDatabase.saveDialRule(dialRule);
            resultData = new Intent();
            resultData.putExtra("_DIALRULES_COLUMN_ID", dialRule._DIALRULES_COLUMN_ID);
            ActivityDialRule.this.setResult(1, resultData);
            ActivityDialRule.this.finish();
            return;
        case R.id.groups_action_add:
            {
                // The id is captured for the dialog callback. This button is visible only for a
                // rule that was opened by id.
                final long saved_ruleId = ruleId;
                AlertDialog.Builder adb = new AlertDialog.Builder(ActivityDialRule.this);
                DialogHelper.buildConfirm(adb, R.string.delete_rule_title, R.string.delete_rule_query, false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dbService.callDatabase.deleteDialRule(saved_ruleId);
                            Intent resultData = new Intent();
                            // -1 tells the caller that the rule no longer exists.
                            resultData.putExtra("_DIALRULES_COLUMN_ID", -1);
                            setResult(1, resultData);
                            ActivityDialRule.this.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                AlertDialog ad = adb.create();
                ad.show();

                // Styled after show(), because an AlertDialog creates its buttons only when it is
                // shown.
                myApplication.defaultTheme.styleDialog(ad, true);
            }
            return;
        case R.id.textViewMaskCommentLabel:
            // Expanded shows the full HTML comment with the expanded icon below it. Collapsed cuts
            // the text at the first colon, the same way as in onCreate, and puts the collapsed
            // icon back at the right.
            maskCommentExpanded = !maskCommentExpanded;
            {
                String source = getString(R.string.dialrules_mask_comment);
                if(maskCommentExpanded == false && source.indexOf(':') >= 0) {
                        source = source.substring(0, source.indexOf(':'));
                        source = source + ".";
                }
                maskCommentLabel.setText(Html.fromHtml(source));
                if(maskCommentExpanded) {
                    maskCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, myApplication.defaultTheme.expandedIcon.toDrawable());
                }
                else {
                    maskCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.collapsedIcon.toDrawable(), null);
                }
            }
            return;
        case R.id.textViewRuleCommentLabel:
            // Same toggle as the mask comment, applied to the rule comment and its own flag.
            ruleCommentExpanded = !ruleCommentExpanded;
            {
                String source = getString(R.string.dialrules_rule_comment);
                if(ruleCommentExpanded == false && source.indexOf(':') >= 0) {
                        source = source.substring(0, source.indexOf(':'));
                        source = source + ".";
                }
                ruleCommentLabel.setText(Html.fromHtml(source));
                if(ruleCommentExpanded) {
                    ruleCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, myApplication.defaultTheme.expandedIcon.toDrawable());
                }
                else {
                    ruleCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, myApplication.defaultTheme.collapsedIcon.toDrawable(), null);
                }
            }
            return;
        default:
            return;
        }
    }
}
