/*
 * Shows a floating dialog-style screen where the user rates a call from a phone number, picks a
 * category, and enters a title and a comment, then sends, updates or deletes that review on a web
 * service. onCreate fills the form in order of preference: from the local caller-info record if
 * this screen saved it, then from other data in that record, then from the intent extras, then
 * from the OciCache entry. Each select and set method updates both the widget and a saved
 * baseline, and isUnchanged compares the live values with that baseline to decide whether closing
 * needs a confirmation. SendReviewTask and DeleteReviewTask post JSON in the background. On
 * success they rewrite or remove the local record, broadcast a reset and close the screen.
 */
package ru.lanlaren.acontactnext.cis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.callerid.db.CisDbHelper;
import app.callerid.update.OciCache;
import app.callerid.update.OciCacheEntry;
import app.cis.CallerLookupCallback;
import settings.DeleteCancelListener;
import utils.IntentUtils;
import app.cis.RadioCheckListener;
import app.cis.ReviewCacheUpdater;
import app.cis.SuggestionLoadTask;
import app.filter.NetworkUtils;
import app.files.PhoneNumbers;
import app.model.FloatingWindowColors;
import app.fenvivex.CommunityLabels;
import settings.DialogHelper;
import text.TextBuilder;
import toast.ToastMaker;
import app.ui.KeyboardVisibilityDetector;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.ui.MultiRowsRadioGroup;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnextdonateedition.R;

/**
 * The activity is its own click listener. All help-text toggles and the three buttons go through
 * onClick.
 */
public class CISReviewActivity extends Activity implements View.OnClickListener {

    public static final int NO_VALUE = 0;

    /**
     * Supplies the label colors for the category buttons. It is built once in onCreate, before the
     * buttons are created.
     */
    public FloatingWindowColors palette;
    /**
     * Screen density, used to turn dp margins into pixels for the category buttons.
     */
    public float density;

    public boolean loaded = false;

    /**
     * The raw number from the intent. normalizedNumber is the key for the local record, the cache
     * lookup and every JSON request. formattedNumber is only shown in the header.
     */
    public String number;
    public String normalizedNumber;
    public String formattedNumber;
    public String intentTitle;
    public String intentDescription;

    /**
     * Current rating as a screen index: 0 positive, 1 neutral, 2 negative, or -1 when none is
     * chosen.
     */
    public int selectedRating = -1;
    /**
     * Current category id taken from CommunityLabels, or -1 when none is chosen.
     */
    public int selectedCategory = -1;
    /**
     * Live title text. It is kept in step with the input by setTitle and by the TextWatcher added
     * at the end of onCreate.
     */
    public String titleText = "";
    public String commentText = "";

    /**
     * True only when the local record holds a rating and category saved by this screen. It enables
     * Delete and makes Submit remove the old review before sending the new one.
     */
    public boolean editing = false;

    public FlexboxLayout categoryLayout;
    public TextView rateCallTitle;
    public TextView selectCategoryTitle;
    public TextView enterTitleTitle;
    public TextView enterCommentTitle;
    public TextView rateCallComment;
    public TextView selectCategoryComment;
    public TextView enterTitleComment;
    public TextView enterCommentComment;
    public AutoCompleteTextView titleInput;
    public AutoCompleteTextView commentInput;

    public Button cancelButton;
    public Button deleteButton;
    public Button submitButton;

    /**
     * Baseline values written by selectRating, selectCategory, setTitle and setComment.
     * isUnchanged compares against them, and the delete requests send them so the server can find
     * the previous review.
     */
    public int savedRating = -1;
    public int savedCategory = -1;
    public String savedTitle = "";
    public String savedComment = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cis_review);

        palette = new FloatingWindowColors(this);
        density = getResources().getDisplayMetrics().density;

        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        intentTitle = intent.getStringExtra("title");
        intentDescription = intent.getStringExtra("description");

        // finish() only schedules the close. The rest of onCreate still runs, with the number set
        // to an empty string.
        normalizedNumber = PhoneNumbers.normalize(this, number);
        if(TextUtils.isEmpty(normalizedNumber)){
            normalizedNumber = "";
            finish();
        }

        formattedNumber = PhoneNumbers.format(this, normalizedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        // The callback is given the whole activity, so it can reach the fields set up below.
        KeyboardVisibilityDetector.attach(this, new CallerLookupCallback(this));

        {
            // Builds one radio button per primary category. Each button's tag is its category id,
            // which is how selectCategory finds it later. registerButton lets the custom group
            // treat buttons placed in the flexbox as one choice.
            categoryLayout = findViewById(R.id.flexboxLayoutSelectCategory);
            MultiRowsRadioGroup radioGroup = findViewById(R.id.radioGroupSelectCategory);
            ViewGroup.MarginLayoutParams params;
            RadioButton radioButton;
            // Converts 8dp to pixels, rounded to the nearest pixel. For example, density 1.33
            // gives 10.64 + 0.5 = 11.14, which becomes 11.
            int margin = (int)(8 * density + 0.5);
            for(int i=0; i<CommunityLabels.primaryCategoryIds.length; i++){
                final int category = CommunityLabels.primaryCategoryIds[i];
                radioButton = new RadioButton(this);
                radioButton.setBackground(getDrawable(R.drawable.selector_review_category));
                // Without the radio circle, the selector background alone shows which category is
                // checked.
                radioButton.setButtonDrawable(null);
                String categoryLabel = CommunityLabels.getCategoryLabel(this, category);
                radioButton.setText(categoryLabel);
                radioButton.setContentDescription(getString(R.string.category) + ": " + categoryLabel);

                // groups the category ids by the palette color used for their label
                int textColorCategory;
                switch(category){
                    case 8:
                    case 9:
                    case 15:
                    case 16:
                    case 17:
                    case 100:
                    case 101:
                    case 102:
                        textColorCategory = 0;
                        break;
                    case 1:
                    case 6:
                    case 13:
                    case 18:
                        textColorCategory = 1;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 10:
                    case 11:
                        textColorCategory = 2;
                        break;
                    default:
                        textColorCategory = 3;
                        break;
                }
                switch(textColorCategory){
                    case 0:
                        // The shift binds tighter than |, so this ORs in 0xFF000000 and forces
                        // full opacity. For example, 0x4000FF00 becomes 0xFF00FF00. The default
                        // case uses textColor unchanged.
                        radioButton.setTextColor(palette.positiveColor | 0b11111111 << 24);
                        break;
                    case 1:
                        radioButton.setTextColor(palette.neutralColor | 0b11111111 << 24);
                        break;
                    case 2:
                        radioButton.setTextColor(palette.negativeColor | 0b11111111 << 24);
                        break;
                    default:
                        radioButton.setTextColor(palette.textColor);
                        break;
                }
                radioButton.setShadowLayer(3, 0, 0, palette.shadowColor);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // The id is boxed as an Integer tag and unboxed again by selectCategory and
                // restoreCategory.
                radioButton.setTag(category);
                params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = margin;
                params.topMargin = margin;
                categoryLayout.addView(radioButton, params);
                radioGroup.registerButton(radioButton);
            }
        }
        rateCallTitle = findViewById(R.id.tvRateCallTitle);
        selectCategoryTitle = findViewById(R.id.tvSelectCategoryTitle);
        enterTitleTitle = findViewById(R.id.tvEnterTitleTitle);
        enterCommentTitle = findViewById(R.id.tvEnterCommentTitle);
        rateCallComment = findViewById(R.id.tvRateCallComment);
        selectCategoryComment = findViewById(R.id.tvSelectCategoryComment);
        enterTitleComment = findViewById(R.id.tvEnterTitleComment);
        enterCommentComment = findViewById(R.id.tvEnterCommentComment);
        titleInput = findViewById(R.id.editTextEnterTitle);
        commentInput = findViewById(R.id.editTextCommentTitle);
        cancelButton = findViewById(R.id.buttonCancel);
        deleteButton = findViewById(R.id.buttonDelete);
        submitButton = findViewById(R.id.buttonSubmit);

        rateCallTitle.setOnClickListener(this);
        selectCategoryTitle.setOnClickListener(this);
        enterTitleTitle.setOnClickListener(this);
        enterCommentTitle.setOnClickListener(this);
        rateCallComment.setOnClickListener(this);
        selectCategoryComment.setOnClickListener(this);
        enterTitleComment.setOnClickListener(this);
        enterCommentComment.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Submit stays off until selectCategory finds a matching button. Delete stays off unless
        // an editable review is found below.
        submitButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // The window does not close itself on an outside tap. With the two flags, touches outside
        // reach onTouchEvent as ACTION_OUTSIDE, and that handler asks before discarding edits.
        setFinishOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        rateCallTitle.setText(formattedNumber + "\n" + getString(R.string.rate_the_call));

        editing = false;
        CisDbHelper db = CisDbHelper.getInstance(this);
        Intent dbIntent = new Intent("ru.lanlaren.cisservice");
        dbIntent.setPackage(getPackageName());
        // Copies the stored record for this number into dbIntent's extras. The t_ extras hold
        // markers such as "user_review_rating", which show that a field was written by
        // SendReviewTask.
        boolean dbIntentOk = db.fillIntentFromRecord(normalizedNumber, dbIntent);

        if(dbIntentOk){
            // Each later field is restored only if the ones before it succeeded. A review counts
            // as the user's own only when at least rating and category carry the markers.
            if("user_review_rating".equals(dbIntent.getStringExtra("t_rating"))){
                restoreRating(dbIntent);
            }
            if(hasRating() && "user_review_category".equals(dbIntent.getStringExtra("t_nickname"))){
                restoreCategory(dbIntent);
            }
            if(hasRating() && hasCategory() && "user_review_title".equals(dbIntent.getStringExtra("t_displayname"))){
                restoreTitle(dbIntent);
            }
            if(hasRating() && hasCategory() && "user_review_comment".equals(dbIntent.getStringExtra("t_notes"))){
                restoreComment(dbIntent);
            }
            // Both present means an own review: open in edit mode. Otherwise the marker checks are
            // dropped and whatever the record holds is used to prefill a new review.
            if(hasRating() && hasCategory()){
                editing = true;
                deleteButton.setEnabled(true);
            }else{
                deleteButton.setVisibility(View.GONE);
                // This time restoreRating may derive a rating from the stored vote counts, because
                // the marker check no longer applies.
                restoreRating(dbIntent);
                if(hasRating()) {
                    restoreCategory(dbIntent);
                    if(!hasCategory()){
                        // A restored rating with no known category label falls back to category
                        // 14.
                        selectCategory(14);
                    }
                    restoreTitle(dbIntent);
                    restoreComment(dbIntent);
                }else{
                    // With no rating but a company name, a positive rating and category 16 are
                    // preset, using the company as the title. The nickname is preferred over the
                    // notes as the comment.
                    String company = dbIntent.getStringExtra("di_company");
                    if(!TextUtils.isEmpty(company)){
                        selectRating(0);
                        selectCategory(16);
                        setTitle(company);
                        String nickname = dbIntent.getStringExtra("di_nickname");
                        if(!TextUtils.isEmpty(nickname)){
                            setComment(nickname);
                        }else{
                            restoreComment(dbIntent);
                        }
                    }
                    // Nothing usable in the record, so the cached review from OciCache is tried.
                    if(!hasRating()) {
                        loadSavedReview();
                    }
                }
            }
        }else{
            deleteButton.setVisibility(View.GONE);
            // No local record. Title and description passed by the caller prefill the form the
            // same way a company name does.
            if(!TextUtils.isEmpty(intentTitle)){
                selectRating(0);
                selectCategory(16);
                setTitle(intentTitle);
                setComment(intentDescription);
            }else{
                loadSavedReview();
            }
        }

        {
            // The check listeners are attached only after the prefill above, so the setChecked
            // calls made while restoring do not reach them.
            RadioGroup radioGroup = findViewById(R.id.radioGroupRateCall);
            radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        }

        {
            MultiRowsRadioGroup radioGroup = findViewById(R.id.radioGroupSelectCategory);
            radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        }

        // Attached after setTitle and setComment ran, so titleText follows only later edits.
        // setTitle sets titleText itself.
        titleInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                titleText = s.toString();
            }

        });

        commentInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                commentText = s.toString();
            }

        });

        ReviewCacheUpdater.update(this);
    }

    /**
     * Turns a screen index into the rating code sent in JSON. Positive 0 becomes 1, neutral 1
     * becomes 3, negative 2 becomes 2, and anything else, including -1, becomes 0.
     */
    public static int toRatingValue(CISReviewActivity context, int rating) {
        switch (rating) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Uses the cached sentiment, category, title and comment as both the form values and the
     * baseline. Nothing is selected when the cache has no entry.
     */
    public final void loadSavedReview(){
        OciCache ociCache = OciCache.getInstance(this);
        OciCacheEntry entry = ociCache.queryNumberInfo(normalizedNumber);
        if(entry != null){
            selectRating(entry.getSentiment());
            selectCategory(entry.categoryId);
            setTitle(entry.title);
            setComment(entry.comment);
        }
    }

    /**
     * First takes di_rating as an integer, using -1 when it is empty or not a number. If that
     * fails and the rating was not saved by this screen, it derives one from vote counts, with
     * negative counts treated as 0. For example, positive 5, neutral 1, negative 2 gives 2 > 6
     * false and 5 > 3 true, so 0 (positive). Positive 2, neutral 2, negative 1 gives 1, neutral.
     */
    public final void restoreRating(Intent dbIntent) {
        int rating = -1;
        String ratingString = dbIntent.getStringExtra("di_rating");
        if(!TextUtils.isEmpty(ratingString)){
            try{
                rating = Integer.parseInt(ratingString);
            }catch(Exception e){
                rating = -1;
            }
        }
        if(rating == -1 && !"user_review_rating".equals(dbIntent.getStringExtra("t_rating"))){
            int positiveCount = IntentUtils.getIntExtraSafe(dbIntent, "di_positive_count");
            int neutralCount = IntentUtils.getIntExtraSafe(dbIntent, "di_neutral_count");
            int negativeCount = IntentUtils.getIntExtraSafe(dbIntent, "di_negative_count");
            // When no count is above zero, the rating stays -1 and selectRating clears it.
            if((positiveCount > 0) || (neutralCount > 0) || (negativeCount > 0)){
                if(positiveCount < 0){
                    positiveCount = 0;
                }
                if(neutralCount < 0){
                    neutralCount = 0;
                }
                if(negativeCount < 0){
                    negativeCount = 0;
                }
                if(negativeCount > (positiveCount + neutralCount)){
                    rating = 2;
                }else{
                    if(positiveCount > (neutralCount + negativeCount)){
                        rating = 0;
                    }else{
                        rating = 1;
                    }
                }
            }
        }
        selectRating(rating);
    }

    /**
     * The record stores the category as its display label in di_nickname. This finds the id by
     * exact match against the current labels, so a label saved in another language matches nothing
     * and gives -1.
     */
    public final void restoreCategory(Intent dbIntent) {
        int category = -1;
        String categoryString = dbIntent.getStringExtra("di_nickname");
        if(!TextUtils.isEmpty(categoryString)){
            for(int i=0; i<CommunityLabels.primaryCategoryIds.length; i++){
                int categoryId = CommunityLabels.primaryCategoryIds[i];
                if(categoryString.equals(CommunityLabels.getCategoryLabel(this, categoryId))){
                    selectCategory(categoryId);
                    return;
                }
            }
        }
        selectCategory(category);
    }

    public final void restoreTitle(Intent dbIntent) {
        setTitle(dbIntent.getStringExtra("di_displayname"));
    }

    public final void restoreComment(Intent dbIntent) {
        setComment(dbIntent.getStringExtra("di_notes"));
    }

    /**
     * Any value outside 0..2 is stored as -1. A valid rating checks its radio button and reveals
     * the category section. The baseline is reset to the new value either way, so programmatic
     * selection never counts as a change.
     */
    public final void selectRating(final int rating){
        selectedRating = rating;
        if(hasRating()) {
            switch (selectedRating) {
                case 0:
                    ((RadioButton) findViewById(R.id.radioButtonRateCallPositive)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton) findViewById(R.id.radioButtonRateCallNeutral)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) findViewById(R.id.radioButtonRateCallNegative)).setChecked(true);
                    break;
                default:
                    break;
            }
            LinearLayout linearLayout = findViewById(R.id.llSelectCategory);
            if(linearLayout.getVisibility() != View.VISIBLE){
                linearLayout.setVisibility(View.VISIBLE);
            }
        }else{
            selectedRating = -1;
        }
        savedRating = selectedRating;
    }

    /**
     * Checks the first button whose tag equals the id. Only a match reveals the title and comment
     * sections and enables Submit. Suggestion loading for both inputs starts for any id other than
     * -1, even when no button matches.
     */
    public final void selectCategory(final int category){
        selectedCategory = category;
        if(hasCategory()) {
            final int childCount = categoryLayout.getChildCount();
            View child;
            for(int i=0; i<childCount; i++){
                child = categoryLayout.getChildAt(i);
                if(child instanceof RadioButton){
                    if(selectedCategory == (Integer)((RadioButton)child).getTag()){
                        ((RadioButton)child).setChecked(true);
                        LinearLayout linearLayout = findViewById(R.id.llEnterTitle);
                        if(linearLayout.getVisibility() != View.VISIBLE){
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        linearLayout = findViewById(R.id.llEnterComment);
                        if(linearLayout.getVisibility() != View.VISIBLE){
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        if(!submitButton.isEnabled()){
                            submitButton.setEnabled(true);
                        }
                        break;
                    }
                }
            }
            // Two separate tasks use the same category label. The last argument is true for the
            // title input and false for the comment input.
            SuggestionLoadTask suggestionLoadTask = new SuggestionLoadTask(this, titleInput, CommunityLabels.getCategoryLabel(this, selectedCategory), true);
            suggestionLoadTask.execute();
            suggestionLoadTask = new SuggestionLoadTask(this, commentInput, CommunityLabels.getCategoryLabel(this, selectedCategory), false);
            suggestionLoadTask.execute();
        }else{
            selectedCategory = -1;
        }
        savedCategory = selectedCategory;
    }

    /**
     * A null or empty title leaves the input text as it is but stores "" as both the live value
     * and the baseline.
     */
    public final void setTitle(String title){
        if(!TextUtils.isEmpty(title)) {
            titleInput.setText(title);
        }else{
            title = "";
        }
        titleText = title;
        savedTitle = titleText;
    }

    /**
     * Same as setTitle, for the comment field: empty or null input becomes "" without touching the
     * widget.
     */
    public final void setComment(String comment){
        if(!TextUtils.isEmpty(comment)) {
            commentInput.setText(comment);
        }else{
            comment = "";
        }
        commentText = comment;
        savedComment = commentText;
    }

    @Override
    public void onClick(View v) {
        TextView textView;
        // Tapping a section's heading or its help text shows or hides that section's help text.
        switch(v.getId()){
            case R.id.tvRateCallTitle:
            case R.id.tvRateCallComment:
                textView = rateCallComment;
                if(textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }else{
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvSelectCategoryTitle:
            case R.id.tvSelectCategoryComment:
                textView = selectCategoryComment;
                if(textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }else{
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvEnterTitleTitle:
            case R.id.tvEnterTitleComment:
                textView = enterTitleComment;
                if(textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }else{
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvEnterCommentTitle:
            case R.id.tvEnterCommentComment:
                textView = enterCommentComment;
                if(textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }else{
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buttonCancel:
                // Closes at once when nothing differs from the baseline. Otherwise it asks first.
                if(isUnchanged()){
                    finish();
                }else{
                    confirmDiscard();
                }
                break;
            case R.id.buttonDelete:
                // only an existing review can be deleted
                if(editing) {
                    // The connection is checked before the dialog opens. A failed request later is
                    // reported again by DeleteReviewTask.
                    if(!NetworkUtils.isNetworkConnected(this)) {
                        ToastMaker.makeToast(this, getResources().getText(R.string.internet_connection_error), Toast.LENGTH_LONG).toast.show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    DialogHelper.styleDialog(builder, R.string.deleting_review, R.string.delete_review_query, false)
                            .setPositiveButton(android.R.string.yes, new ReviewSecondClickListener(this))
                            .setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
                    builder.create().show();
                }
                break;
            case R.id.buttonSubmit:
                // A new review is always confirmed and sent. An edited review with no changes just
                // closes the screen, since sending it again would post the same data.
                if(!editing || !isUnchanged()) {
                    if(!NetworkUtils.isNetworkConnected(this)) {
                        ToastMaker.makeToast(this, getResources().getText(R.string.internet_connection_error), Toast.LENGTH_LONG).toast.show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder
                            .setTitle(editing ? R.string.update_review : R.string.send_review)
                            .setMessage(editing ? R.string.update_review_query : R.string.send_review_query)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes,
                                    new ReviewFirstClickListener(this))
                            .setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
                    builder.create().show();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the live values with the baseline from the last select or set call, using equals
     * for the strings. The strings are never null, because setTitle, setComment and the watchers
     * store non-null values.
     */
    public final boolean isUnchanged() {
        return (selectedRating == savedRating) &&
                (selectedCategory == savedCategory) &&
                (titleText.equals(savedTitle)) &&
                (commentText.equals(savedComment));
    }

    /**
     * Only the three screen indices 0, 1 and 2 count as a rating.
     */
    public final boolean hasRating() {
        return (selectedRating >= 0) && (selectedRating <= 2);
    }

    /**
     * Any id other than -1 counts, including ids with no button in the layout.
     */
    public final boolean hasCategory() {
        return selectedCategory != -1;
    }

    /**
     * Titles and messages depend on editing. Yes closes the activity, No only dismisses the
     * dialog, and the dialog cannot be dismissed by back.
     */
    public final void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(editing
                ? R.string.cancel_review_editing
                : R.string.cancel_adding_review)
                .setMessage(editing
                        ? R.string.exit_without_saving_changes_query
                        : R.string.cancel_adding_review_query
                )
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        CISReviewActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the current form to the review service and, on success, saves it as the local record.
     * It reads the activity's fields from a background thread.
     */
    public class SendReviewTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... args) {

            //delete first
            if(editing) {
                // In edit mode the old review, described by the baseline values, is posted to
                // /delete first. Its response is not checked, and a failure there does not stop
                // the send.
                JSONObject jsonObject;
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("number", normalizedNumber);
                    jsonObject.put("rating", toRatingValue(CISReviewActivity.this, savedRating));
                    jsonObject.put("categoryId", savedCategory);
                    jsonObject.put("title", savedTitle);
                    jsonObject.put("comment", savedComment);
                    NetworkUtils.httpPost(NetworkUtils.getReviewsUrl() + "/delete", jsonObject.toString(), 1000, 5000);
                }catch(JSONException e){
                    Log.e("CIS_CISReviewActivity", TextBuilder.begin("SendReviewTask delete JSONException=").append(e.getMessage()).toString());
                }
            }

            //send
            boolean sent = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("number", normalizedNumber);
                jsonObject.put("rating", toRatingValue(CISReviewActivity.this, selectedRating));
                jsonObject.put("categoryId", selectedCategory);
                jsonObject.put("title", titleText);
                jsonObject.put("comment", commentText);
                // Success means an HTTP status in the 2xx range. For example, 201 / 100 = 2, while
                // 404 / 100 = 4. A JSONException leaves sent false.
                sent = NetworkUtils.httpPost(NetworkUtils.getReviewsUrl(), jsonObject.toString(), 1000, 5000).getResultCode() / 100 == 2;
            }catch(JSONException e){
                Log.e("CIS_CISReviewActivity", TextBuilder.begin("SendReviewTask JSONException=").append(e.getMessage()).toString());
            }
            return sent;
        }

        @Override
        public void onPostExecute
                (
                        final Boolean result
                ) {
            // On failure the form stays open with its values, so the user can retry.
            if(!result) {
                ToastMaker.makeToast(CISReviewActivity.this, getResources().getText(R.string.internet_connection_error), Toast.LENGTH_LONG).toast.show();
                return;
            }

            CisDbHelper db = CisDbHelper.getInstance(CISReviewActivity.this);
            // The old record is dropped before a new one is saved under the same number.
            db.deleteRecord(normalizedNumber);

            Intent dbIntent = new Intent("ru.lanlaren.cisservice");
            dbIntent.setPackage(getPackageName());

            WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
            // These marker strings are the ones onCreate tests, so reopening this screen finds an
            // own review and enters edit mode. The rating is stored as the screen index 0 to 2,
            // not the toRatingValue code, matching the integer parse in restoreRating.
            WSResponceParserMethods.getInstance(1).setResponseDataItemValue(1, "", titleText, "user_review_title", true);
            WSResponceParserMethods.getInstance(1).setResponseDataItemValue(8, "", commentText, "user_review_comment", true);
            WSResponceParserMethods.getInstance(1).setResponseDataItemValue(9, "", CommunityLabels.getCategoryLabel(CISReviewActivity.this, selectedCategory), "user_review_category", true);
            WSResponceParserMethods.getInstance(1).setResponseDataItemValue(16, "", String.valueOf(selectedRating), "user_review_rating", true);

            // Header extras stored with the record, set to show that the record came from this
            // screen and not from a network lookup.
            dbIntent.putExtra("number", normalizedNumber);
            dbIntent.putExtra("callid", (String)null);
            dbIntent.putExtra("tag", (String)null);
            dbIntent.putExtra("inetavailable", false);
            dbIntent.putExtra("requester", (String)null);
            dbIntent.putExtra("protocol_version", "2");
            dbIntent.putExtra("request_time", System.currentTimeMillis());
            dbIntent.putExtra("request_duration", 0L);
            dbIntent.putExtra("data_valid", true);
            dbIntent.putExtra("needrerequest", false);
            dbIntent.putExtra("captcharequest", false);
            dbIntent.putExtra("response_cashed", false);

            // Copies the four items set above into dbIntent before the record is saved.
            WSResponceParserMethods.getInstance(1).putResponseDataItemsResultsToIntent(dbIntent);

            dbIntent.putExtra("intent_count", 1);
            dbIntent.putExtra("intent_processed", 1);

            db.saveIntentRecord(dbIntent);

            // Tells receivers in the app package to reset. A failed send is only logged, and the
            // screen still closes.
            Intent broadcast = new Intent("ru.lanlaren.ocireset");
            broadcast.setPackage("ru.lanlaren.acontactnextdonateedition");
            broadcast.putExtra("command", "reset");
            try {
                sendBroadcast(broadcast);
            }catch(Exception e){
                Log.e("CIS_CISReviewActivity", e.toString());
            }

            CISReviewActivity.this.finish();
        }
    }

    /**
     * Removes the review described by the baseline values. The local record is deleted only after
     * a 2xx response, so a failure leaves both copies in place.
     */
    public class DeleteReviewTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... args) {

            boolean deleted = false;
            JSONObject jsonObject;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("number", normalizedNumber);
                jsonObject.put("rating", toRatingValue(CISReviewActivity.this, savedRating));
                jsonObject.put("categoryId", savedCategory);
                jsonObject.put("title", savedTitle);
                jsonObject.put("comment", savedComment);
                // Status check as in SendReviewTask: only a 2xx response counts as deleted.
                deleted = NetworkUtils.httpPost(NetworkUtils.getReviewsUrl() + "/delete", jsonObject.toString(), 1000, 5000).getResultCode() / 100 == 2;
            }catch(JSONException e){
                Log.e("CIS_CISReviewActivity", TextBuilder.begin("DeleteReviewTask JSONException=").append(e.getMessage()).toString());
            }
            return deleted;
        }

        @Override
        public void onPostExecute
                (
                        final Boolean result
                ) {
            if(!result) {
                ToastMaker.makeToast(CISReviewActivity.this, getResources().getText(R.string.internet_connection_error), Toast.LENGTH_LONG).toast.show();
                return;
            }
            CisDbHelper db = CisDbHelper.getInstance(CISReviewActivity.this);
            db.deleteRecord(normalizedNumber);

            // Same reset broadcast as after sending, so other parts of the app see the removal.
            Intent broadcast = new Intent("ru.lanlaren.ocireset");
            broadcast.setPackage("ru.lanlaren.acontactnextdonateedition");
            broadcast.putExtra("command", "reset");
            try {
                sendBroadcast(broadcast);
            }catch(Exception e){
                Log.e("CIS_CISReviewActivity", e.toString());
            }

            CISReviewActivity.this.finish();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing outState drops the saved view state. After a recreation, onCreate rebuilds the form
     * from the record, the intent or the cache, and unsent edits are lost.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of the window flags set in onCreate. A tap outside the
        // window is handled like Cancel.
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()){
            if(isUnchanged()){
                finish();
            }else{
                confirmDiscard();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the system never closes the screen directly. It closes only
        // when nothing changed or the user confirms.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isUnchanged()){
                finish();
            }else{
                confirmDiscard();
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
