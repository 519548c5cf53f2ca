/*
 * Dialog preference that stores a Gravity value chosen from a 3 by 3 grid of cells. Each cell
 * combines the vertical gravity of its row with the horizontal gravity of its column. Opening the
 * dialog reads the persisted value and highlights the matching cell. Clicking a cell only changes
 * the pending value, which is written when the dialog closes with a positive result. The summary
 * finds the persisted value in the same grid and appends the column and row labels.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ru.lanlaren.acontactnext.R;
import ru.lanlaren.acontactnext.myApplication;

public class GravityPickerPreference extends DialogPreference {
    private static final int DEFAULT_CURRENT_VALUE = 50;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res-auto";

    private static final String ATTR_DEFAULT_VALUE = "defaultValue";

    /**
     * Used when nothing is persisted. The XML constructor reads it from the defaultValue attribute
     * and falls back to DEFAULT_CURRENT_VALUE.
     */
    private final int mDefaultValue;
    /**
     * Pending selection. It is reloaded from storage each time the dialog view is created, so a
     * choice from a cancelled dialog is discarded.
     */
    private int mCurrentValue;
    private TableLayout mGravityTable;
    /**
     * Cells in row-major order at index row * 3 + column, so the click handler can reset all nine.
     */
    private TextView[] mTextViewArray = new TextView[9];

    final int[] mRowGravity = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
    final int[] mColumnGravity = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};

    public GravityPickerPreference(Context context, int _DEFAULT_CURRENT_VALUE) {
        super(context, null);
        mDefaultValue = _DEFAULT_CURRENT_VALUE;
    }

    public GravityPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultValue = attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        myApplication.themeDrawables.RemoveAlertDialogDivider((AlertDialog) getDialog());
    }

    @Override
    protected View onCreateDialogView() {
        mCurrentValue = getPersistedInt(mDefaultValue);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.preference_layout_gravitypicker, null);

        mGravityTable = (TableLayout) view.findViewById(R.id.tableGravity);
        for (int i = 0; i < 3; i++) {
            TableRow tableRow = new TableRow(getContext());
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(layoutParams);
            for (int j = 0; j < 3; j++) {
                // For example, row 0 column 0 gives Gravity.TOP | Gravity.LEFT, which is 48 | 3 =
                // 51. A persisted value that equals no cell leaves every cell unselected.
                final int iGravity = mRowGravity[i] | mColumnGravity[j];
                TextView tv = new TextView(getContext());
                // The line breaks give the otherwise empty cell a height of several text lines.
                tv.setText("\n\n");
                if (mCurrentValue == iGravity)
                    tv.setBackgroundResource(R.drawable.cell_selected);
                else
                    tv.setBackgroundResource(R.drawable.cell_normal);
                mTextViewArray[i * 3 + j] = tv;
                tv.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // This loop reuses the name j only to reset all nine cells. The stored
                        // value comes from the iGravity captured for this cell.
                        for (int j = 0; j < 9; j++) {
                            mTextViewArray[j].setBackgroundResource(R.drawable.cell_normal);
                        }
                        v.setBackgroundResource(R.drawable.cell_selected);
                        mCurrentValue = iGravity;
                    }


                });
                tableRow.addView(tv, j);
            }
            mGravityTable.addView(tableRow, i);
        }
        // Shrinking and stretching all columns makes the three cells share the row width.
        mGravityTable.setShrinkAllColumns(true);
        mGravityTable.setStretchAllColumns(true);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        super.onDialogClosed(positiveResult);
        // A cancel leaves both the stored value and the summary unchanged.
        if (positiveResult) {
            if (shouldPersist()) {
                persistInt(mCurrentValue);
            }
            notifyChanged();
        }
    }

    @Override
    public String getSummary() {
        String summarytext;
        final CharSequence superSummary = super.getSummary();
        summarytext = superSummary == null ? "" : superSummary.toString();

        // The column label comes first, then the row label. For example, Gravity.TOP |
        // Gravity.RIGHT matches row 0, column 2. A value that matches no cell gives the summary
        // followed by a space. Both label arrays need at least three entries.
        int value = getPersistedInt(mDefaultValue);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int iGravity = mRowGravity[i] | mColumnGravity[j];
                if (value == iGravity) {
                    return summarytext + " " + getContext().getResources().getStringArray(R.array.gravity_values_column)[j] + ", " +
                            getContext().getResources().getStringArray(R.array.gravity_values_row)[i];
                }
            }
        }
        return summarytext + " ";
    }
}
