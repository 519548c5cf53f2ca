/*
 * Shows a themed grid of buttons, one for each label in the launching intent's "sectionsarray"
 * extra, and returns the tapped one as the activity result. A "viewmode" extra of 1 gives three
 * columns of 24 sp text in one colour. Any other value gives five columns of 36 sp text, coloured
 * by which search-alphabet row contains the label. Each button's tag holds its array index.
 */
package ru.lanlaren.acontactnextdonateedition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;

public class LVFastSectionNavigator extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fast_section_navigator);

        this.getWindow().setBackgroundDrawable(myApplication.themeDrawables.getDialogsBackground());

        ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
        sv.setBackgroundColor(MainActivity.clr_theme_color_application_backgroud_color);

        Button b = null;
        TableLayout tblSFS = (TableLayout) findViewById(R.id.fast_scroll_table);
        tblSFS.setStretchAllColumns(true);
        long nItems = 0;
        long nColumns = 0;
        long nRows = 0;
        int idx = 0;
        String str = "";
        Intent intent = getIntent();
        // The caller must supply this extra; when it is absent the result is null and
        // extStr.length below throws.
        String[] extStr = intent.getStringArrayExtra("sectionsarray");
        int ViewMode = intent.getIntExtra("viewmode", 0);
        // An empty array builds no rows, leaving only the themed, empty scroll view.
        if (extStr.length > 0) {
            nItems = extStr.length;
            nColumns = 5;
            if (ViewMode == 1) {
                nColumns = 3;
            }
            // Rows round up; e.g. 12 labels in 5 columns give 12 / 5 = 2, plus 1 for the remainder
            // of 2, so 3 rows.
            nRows = nItems / nColumns;
            if ((nItems % nColumns) > 0) {
                nRows++;
            }
            for (int iRow = 0; iRow < nRows; iRow++) {
                TableRow tblRow = new TableRow(this);
                tblRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                for (int iColumn = 0; iColumn < nColumns; iColumn++) {
                    // Row-major index; e.g. row 2, column 1 with 5 columns gives 11. Cells past
                    // the last label are skipped, so the final row may be short.
                    idx = (int) ((iRow * nColumns) + iColumn);
                    if (idx < nItems) {
                        str = extStr[idx];
                        b = new Button(this);
                        b.setBackgroundDrawable(myApplication.themeDrawables.getButtonsBackground());
                        if (ViewMode == 1) {
                            b.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
                        } else {
                            // The lowercased label is looked up with indexOf, so any substring of
                            // the first-row string matches; otherwise the second row, then the
                            // primary colour, decides.
                            if (MainActivity.searchAlphabetFirstRow.indexOf(str.toLowerCase()) >= 0) {
                                b.setTextColor(MainActivity.clr_theme_color_dialer_button_number);
                            } else {
                                if (MainActivity.searchAlphabetSecondRow.indexOf(str.toLowerCase()) >= 0) {
                                    b.setTextColor(MainActivity.clr_theme_color_dialer_button_secondary);
                                } else {
                                    b.setTextColor(MainActivity.clr_theme_color_dialer_button_primary);
                                }
                            }
                        }

                        b.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        if (ViewMode == 1) {
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        } else {
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                        }
                        // Commas in a label become line breaks, so "a,b" shows on two lines.
                        b.setText(str.replace(',', '\n'));
                        b.setOnClickListener(this);
                        // The array index is stored as text and parsed back in onClick.
                        String sIdx = Long.toString(idx);
                        b.setTag(sIdx);
                        // Zero width lets the stretched table columns set each button's width.
                        TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        b.setLayoutParams(params);
                        tblRow.addView(b);
                    }
                }
                tblSFS.addView(tblRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Adding one means no choice returns 0, the value of RESULT_CANCELED, so index 0 reports 1.
     */
    @Override
    public void onClick(View v) {
        // Result code is the chosen section index plus one
        setResult(1 + Integer.parseInt(v.getTag().toString()));
        finish();
    }

}
