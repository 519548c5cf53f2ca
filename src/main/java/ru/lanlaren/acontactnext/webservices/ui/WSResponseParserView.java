/*
 * Edits one response-parser entry in a single view. onFinishInflate binds the child input layouts,
 * then wires listeners that keep the enable checkbox label in sync with the name, toggle helper
 * texts, track the position picked in each drop-down and show or hide fields by data type. The
 * three position fields are the only record of drop-down choices. getEditorsValues reads them
 * together with every text field and switch to copy the editor state into responseParserListItem.
 * The delete icon asks for confirmation, then removes this view and the item's entry through the
 * listener's activity. Most handlers finish by calling expandable.e().
 */
package ru.lanlaren.acontactnext.webservices.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.robertlevonyan.views.expandable.Expandable;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity;
import ru.lanlaren.acontactnext.webservices.activities.WSAddEditServiceActivity.ServiceResponseParserListener;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceDataItem;
import ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem;
import ru.lanlaren.acontactnextdonateedition.R;

import util.TextJoiner;

import v7.InputLayoutUtils;

public class WSResponseParserView extends LinearLayout {
    public static final int DEFAULT_POSITION = 0;
    public ArrayAdapter<WSSpanDataItem> dataTypeAdapter;
    public ArrayAdapter<WSSpanDataItem> processingMethodAdapter;
    public ArrayAdapter<WSResponceDataItem> dataItemAdapter;

    public AGTextInputLayout nameLayout;
    public AGTextInputLayout connectorLayout;
    public SwitchMaterial endParsingSwitch;
    public AGTextInputLayout defaultValueLayout;
    public AGTextInputLayout answerPrefixLayout;
    public AGTextInputLayout answerPartsSeparatorLayout;
    public AGTextInputLayout answerPostfixLayout;
    public AGTextInputLayout dataItemIdLayout;
    public AGTextInputLayout dataTypeLayout;
    public AGTextInputLayout processingMethodLayout;
    public AGTextInputLayout regexLayout;
    public AGTextInputLayout emptyRegexLayout;
    public CheckBox enableParserCheckBox;
    public Expandable expandable;
    /**
     * These hold the line counts captured just before each edit of regexLayout and
     * emptyRegexLayout. afterTextChanged compares against them so it reacts only when the count
     * changes.
     */
    public int regexLineCount;
    public int emptyRegexLineCount;
    /**
     * These are the indexes of the last item clicked in each drop-down. As int fields they start
     * at 0 unless a caller sets them, so getEditorsValues and updateVisibilityByDataType read the
     * adapter's first item until a click happens.
     */
    public int dataItemPosition;
    public int processingMethodPosition;
    public int dataTypePosition;
    /**
     * getEditorsValues writes into this model and does nothing while it is null. The delete action
     * reads its ID.
     */
    public WSObjectResponseParserListItem responseParserListItem;
    public ImageView sectionActionView;
    /**
     * The delete action casts this to ServiceResponseParserListener. While it is null, confirming
     * a delete removes nothing.
     */
    public WSAddEditServiceActivity.ResponseParserCallback listener;

    public WSResponseParserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies the checkbox state to every editor, the name included. The checkbox itself is left
     * out, so its own enabled state does not change here. Runs on each checked change.
     */
    public final void updateEditorsEnabled() {
        nameLayout.setEnabled(enableParserCheckBox.isChecked());

        dataItemIdLayout.setEnabled(enableParserCheckBox.isChecked());
        connectorLayout.setEnabled(enableParserCheckBox.isChecked());
        endParsingSwitch.setEnabled(enableParserCheckBox.isChecked());

        dataTypeLayout.setEnabled(enableParserCheckBox.isChecked());
        regexLayout.setEnabled(enableParserCheckBox.isChecked());
        processingMethodLayout.setEnabled(enableParserCheckBox.isChecked());

        emptyRegexLayout.setEnabled(enableParserCheckBox.isChecked());
        defaultValueLayout.setEnabled(enableParserCheckBox.isChecked());

        answerPrefixLayout.setEnabled(enableParserCheckBox.isChecked());
        answerPartsSeparatorLayout.setEnabled(enableParserCheckBox.isChecked());
        answerPostfixLayout.setEnabled(enableParserCheckBox.isChecked());
    }

    /**
     * Uses the typed name as the checkbox label. Falls back to the response_parser string when
     * InputLayoutUtils reports the name empty. Runs after every edit of the name.
     */
    public final void updateParserTitle() {
        if (InputLayoutUtils.isTextEmpty(nameLayout)) {
            enableParserCheckBox.setText(R.string.response_parser);
        } else {
            enableParserCheckBox.setText(nameLayout.getEditText().getText().toString());
        }
    }

    /**
     * Reads the data type at dataTypePosition from the drop-down's adapter and shows only the
     * fields that type uses. Id 1 keeps just prefix and postfix visible. Id 2 shows every field
     * and sets the regex hint. Id 3 shows only the regex field, relabelled as a JSON template. Any
     * other id changes no visibility, but expandable.e() still runs.
     */
    public final void updateVisibilityByDataType() {
        WSSpanDataItem dataItem = (WSSpanDataItem) ((AutoCompleteTextView) dataTypeLayout.getEditText()).getAdapter().getItem(dataTypePosition);

        if (dataItem.getMethodId() == 1) {
            regexLayout.setVisibility(GONE);
            processingMethodLayout.setVisibility(GONE);
            emptyRegexLayout.setVisibility(GONE);
            defaultValueLayout.setVisibility(GONE);
            answerPrefixLayout.setVisibility(VISIBLE);
            answerPartsSeparatorLayout.setVisibility(GONE);
            answerPostfixLayout.setVisibility(VISIBLE);
        } else if (dataItem.getMethodId() == 2) {   // regexp
            regexLayout.setHint(getContext().getString(R.string.cis_regex_expression_title));
            regexLayout.setVisibility(VISIBLE);
            processingMethodLayout.setVisibility(VISIBLE);
            emptyRegexLayout.setVisibility(VISIBLE);
            defaultValueLayout.setVisibility(VISIBLE);
            answerPrefixLayout.setVisibility(VISIBLE);
            answerPartsSeparatorLayout.setVisibility(VISIBLE);
            answerPostfixLayout.setVisibility(VISIBLE);
        } else if (dataItem.getMethodId() == 3) {   // cis json
            regexLayout.setHint(getContext().getString(R.string.cis_json_template_title));
            regexLayout.setVisibility(VISIBLE);
            processingMethodLayout.setVisibility(GONE);
            emptyRegexLayout.setVisibility(GONE);
            defaultValueLayout.setVisibility(GONE);
            answerPrefixLayout.setVisibility(GONE);
            answerPartsSeparatorLayout.setVisibility(GONE);
            answerPostfixLayout.setVisibility(GONE);
        }
        expandable.e();
    }

    /**
     * Copies the editor state into responseParserListItem. The three drop-down ids come from the
     * adapter item at the stored position, not from the visible text, so they change only when an
     * item is clicked.
     */
    public void getEditorsValues() {
        if (responseParserListItem != null) {
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dataItemIdLayout.getEditText();
            WSSpanDataItem dataItem = (WSResponceDataItem) autoCompleteTextView.getAdapter().getItem(dataItemPosition);
            // A null item falls back to id 1. The processing method below uses the same fallback.
            if (dataItem != null) {
                responseParserListItem.setDataItemId(dataItem.getMethodId());
            } else {
                responseParserListItem.setDataItemId(1);
            }

            autoCompleteTextView = (AutoCompleteTextView) processingMethodLayout.getEditText();
            dataItem = (WSSpanDataItem) autoCompleteTextView.getAdapter().getItem(processingMethodPosition);
            if (dataItem != null) {
                responseParserListItem.setProcessingMethodId(dataItem.getMethodId());
            } else {
                responseParserListItem.setProcessingMethodId(1);
            }

            autoCompleteTextView = (AutoCompleteTextView) dataTypeLayout.getEditText();
            dataItem = (WSSpanDataItem) autoCompleteTextView.getAdapter().getItem(dataTypePosition);
            if (dataItem != null) {
                responseParserListItem.setDataType(dataItem.getMethodId());
            } else {
                // Without a data-type item, the type is inferred from the regex text: empty gives
                // 1, and any text, such as "\\d+", gives 2.
                responseParserListItem.setDataType(TextUtils.isEmpty(regexLayout.getEditText().getText().toString()) ? 1 : 2);
            }

            // Text is stored verbatim for every field, including those hidden by
            // updateVisibilityByDataType, so hidden fields keep their old values in the model.
            responseParserListItem.setName(nameLayout.getEditText().getText().toString());
            responseParserListItem.setConnector(connectorLayout.getEditText().getText().toString());
            responseParserListItem.setDefaultValue(defaultValueLayout.getEditText().getText().toString());
            responseParserListItem.setEndParsingIfFound(endParsingSwitch.isChecked());
            responseParserListItem.setEnableParser(enableParserCheckBox.isChecked());

            responseParserListItem.setRegex(regexLayout.getEditText().getText().toString());
            responseParserListItem.setEmptyRegex(emptyRegexLayout.getEditText().getText().toString());
            responseParserListItem.setAnswerPrefix(answerPrefixLayout.getEditText().getText().toString());
            responseParserListItem.setAnswerPartsSeparator(answerPartsSeparatorLayout.getEditText().getText().toString());
            responseParserListItem.setAnswerPostfix(answerPostfixLayout.getEditText().getText().toString());
        }
    }

    public AGTextInputLayout getName() {
        return nameLayout;
    }

    public WSObjectResponseParserListItem getResponseParserListItem() {
        return responseParserListItem;
    }

    /**
     * The child views exist only after inflation, so every lookup and listener is set up here.
     * Until this runs, all view fields used by the other methods are null.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        expandable = findViewById(R.id.expandable);
        enableParserCheckBox = findViewById(R.id.enableParser);
        nameLayout = findViewById(R.id.name);

        dataItemIdLayout = findViewById(R.id.dataItemId);
        connectorLayout = findViewById(R.id.connector);
        endParsingSwitch = findViewById(R.id.endparsing);

        dataTypeLayout = findViewById(R.id.dataType);
        regexLayout = findViewById(R.id.regex);
        processingMethodLayout = findViewById(R.id.processingMethodId);

        emptyRegexLayout = findViewById(R.id.emptyRegex);
        defaultValueLayout = findViewById(R.id.defaultValue);

        answerPrefixLayout = findViewById(R.id.answerPrefix);
        answerPartsSeparatorLayout = findViewById(R.id.answerPartsSeparator);
        answerPostfixLayout = findViewById(R.id.answerPostfix);

        LinearLayout editorsLayout = findViewById(R.id.editorsLayout);

        sectionActionView = findViewById(R.id.sectionAction);

        // Only afterTextChanged does work, so the label is refreshed once per completed change to
        // the name.
        nameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateParserTitle();
            }
        });

        // Clears the helper text when nameLayout.isHelperTextEnabled() is true and otherwise shows the hint, then
        // calls expandable.e(). The other end-icon handlers below follow the same pattern, each
        // with its own hint string.
        nameLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameLayout.setHelperText(nameLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_parser_name_hint));
                expandable.e();
            }
        });


        connectorLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectorLayout.setHelperText(connectorLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_connector_with_previous_result_hint));
                expandable.e();
            }
        });

        emptyRegexLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyRegexLayout.setHelperText(emptyRegexLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_values_that_are_equivalent_to_empty_hint));
                expandable.e();
            }
        });

        // Captures the line count before the edit. After the edit, expandable.e() runs only if the
        // count changed, for example when text wraps from 1 line to 2, not on every keystroke.
        emptyRegexLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                emptyRegexLineCount = emptyRegexLayout.getEditText().getLineCount();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emptyRegexLineCount != emptyRegexLayout.getEditText().getLineCount()) {
                    emptyRegexLineCount = emptyRegexLayout.getEditText().getLineCount();
                    expandable.e();
                }
            }
        });

        defaultValueLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultValueLayout.setHelperText(defaultValueLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_default_value_if_the_result_is_empty_hint));
                expandable.e();
            }
        });

        answerPrefixLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerPrefixLayout.setHelperText(answerPrefixLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_result_prefix_hint));
                expandable.e();
            }
        });

        answerPartsSeparatorLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerPartsSeparatorLayout.setHelperText(answerPartsSeparatorLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_result_parts_connector_hint));
                expandable.e();
            }
        });

        answerPostfixLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerPostfixLayout.setHelperText(answerPostfixLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_result_postfix_hint));
                expandable.e();
            }
        });

        // The hint depends on the current data type: the regex hint for 2 and the JSON template
        // hint for 3. For other ids the helper text is left unchanged, but expandable.e() still
        // runs.
        regexLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WSSpanDataItem dataItem = (WSSpanDataItem) ((AutoCompleteTextView) dataTypeLayout.getEditText()).getAdapter().getItem(dataTypePosition);

                if (dataItem.getMethodId() == 2) {
                    regexLayout.setHelperText(regexLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_regex_expression_hint));
                } else if (dataItem.getMethodId() == 3) {
                    regexLayout.setHelperText(regexLayout.isHelperTextEnabled() ? null : getContext().getString(R.string.cis_json_template_hint));
                }
                expandable.e();
            }
        });

        // Uses the same line-count check as emptyRegexLayout, with regexLineCount as the stored
        // count.
        regexLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                regexLineCount = regexLayout.getEditText().getLineCount();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (regexLineCount != regexLayout.getEditText().getLineCount()) {
                    regexLineCount = regexLayout.getEditText().getLineCount();
                    expandable.e();
                }
            }
        });

        enableParserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateEditorsEnabled();
            }
        });

        // Only a click on a list item updates the stored position. Typing text without picking an
        // item keeps the previous position.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dataItemIdLayout.getEditText();
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                dataItemPosition = pos;
            }
        });

        autoCompleteTextView = (AutoCompleteTextView) processingMethodLayout.getEditText();
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                processingMethodPosition = pos;
            }
        });
        // Picking a data type also re-runs updateVisibilityByDataType, so the shown fields follow
        // the new type at once. The other two drop-downs only record the position.
        autoCompleteTextView = (AutoCompleteTextView) dataTypeLayout.getEditText();
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                dataTypePosition = pos;
                updateVisibilityByDataType();
            }
        });

        // Builds the text assigned as the message: the response_parser title, then the name in
        // quotes on its own line when one is typed, then a blank line and the are_you_sure string.
        sectionActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(R.string.menu_deleteContact);
                String name = getContext().getString(R.string.response_parser);
                if (!InputLayoutUtils.isTextEmpty(nameLayout)) {
                    // join receives the separator "\n\"" before the name, and the closing quote is
                    // appended after it.
                    name = TextJoiner.join(name, "\n\"").append(nameLayout.getEditText().getText().toString()).append("\"").toString();
                }
                name = TextJoiner.join(name, "\n\n")
                        .append(getContext().getString(R.string.are_you_sure))
                        .toString();
                builder.setMessage(name);
                // The confirm handler cancels the dialog first, then does the removal.
                builder.setPositiveButton(R.string.menu_deleteContact, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // The item is captured before the view is removed. The cast assumes the
                        // listener is a ServiceResponseParserListener, whose activity exposes both
                        // responseParsersLayout and the service's parser list.
                        if (listener != null) {
                            WSObjectResponseParserListItem item = responseParserListItem;
                            ServiceResponseParserListener parserListener = (ServiceResponseParserListener) listener;
                            // remove this parser's view and its entry from the edited service
                            parserListener.activity.responseParsersContainer.removeView(WSResponseParserView.this);
                            parserListener.activity.serviceItem.getResponseParserList().deleteItem(item.ID);
                        }

                    }
                });

                // The cancel handler only cancels the dialog, leaving the view and the item
                // unchanged.
                builder.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }
}
