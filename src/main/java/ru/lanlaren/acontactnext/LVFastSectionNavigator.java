/*
 * Shows a full-screen grid of buttons, one per section label passed in the "sectionsarray" extra,
 * and returns the tapped label's index through the activity result code. The column count comes
 * from the view and grouping modes and is reduced until the buttons fit the screen width. Labels
 * are then laid out row by row. The "quick_navigator_show_grid" preference switches between plain
 * buttons and wrapped cells whose gaps show the table background as grid lines. When "directorder"
 * is false, the view starts scrolled to the bottom.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Date;

import ru.lanlaren.acontactnextdonateedition.R;

public class LVFastSectionNavigator extends Activity implements View.OnClickListener {

	/**
	 * Converts dp values to pixels throughout; it is read from myApplication.density when the
	 * activity object is created.
	 */
	public float scale = myApplication.density;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		setContentView(R.layout.fast_section_navigator);
		getWindow().setBackgroundDrawable(myApplication.defaultTheme.getWindowBackground());

		if (myApplication.defaultTheme.backgroundConfig.change_background) {
			// Adds 10 dp to each of the theme's background paddings, and +0.5 rounds to the
			// nearest pixel. With scale 2 and padding_left 5, the left padding is 20 + 10 = 30 px.
			int diff_x = (int) (10 * scale + 0.5);
			int diff_y =  (int) (10 * scale + 0.5);
			getWindow().getDecorView().setPadding(diff_x + (int) (myApplication.defaultTheme.backgroundConfig.padding_left * scale + 0.5),
										diff_y + (int) (myApplication.defaultTheme.backgroundConfig.padding_top * scale + 0.5),
										diff_x + (int) (myApplication.defaultTheme.backgroundConfig.padding_right * scale + 0.5),
										diff_y + (int) ((myApplication.defaultTheme.backgroundConfig.padding_bottom * scale + 0.5)));
		}

		SharedPreferences sp = null;
		// If preferences cannot be read, sp stays null and the plain, non-grid layout is used.
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(this);
		} catch (Exception e) {}
		boolean quickNavigatorShowGrid = false;
		if (sp != null){
			quickNavigatorShowGrid = sp.getBoolean("quick_navigator_show_grid", false);
		}

		ScrollView sclayout = (ScrollView)findViewById(R.id.scrollView1);
		TableLayout rlayout = (TableLayout)findViewById(R.id.fast_scroll_table);
		if (quickNavigatorShowGrid) {
			// In grid mode the table background shows through the 1–2 px paddings and margins,
			// which draws the grid lines.
			rlayout.setBackgroundColor(myApplication.defaultTheme.selectionEnd);
			rlayout.setPadding(1, 1, 2, 1);
		} else {
			rlayout.setBackgroundColor(0x00000000);
		}


		Intent intent = getIntent();
		String [] myArray = intent.getStringArrayExtra("sectionsarray");
		int view_mode = intent.getIntExtra("viewmode", 0);
		int require_grouping = intent.getIntExtra("groupingmode", 0);
		boolean dir_order = intent.getBooleanExtra("directorder", true);

		// Leaving without a tap returns RESULT_OK; onClick replaces this with the chosen index.
		setResult(RESULT_OK);

		if (myArray.length>0){
			int columns = 5;
			int n_rows = 0;
			int arrayLen = myArray.length;
			int button_width = 0;

			// View mode 1 uses 3 columns and grouping uses 1; otherwise there are 5. Only the 5-
			// and 3-column cases are fitted to the screen width.
			if (view_mode == 1) {
				columns = 3;
			} else if (require_grouping > 0) {
				columns = 1;
			}

			if (columns == 5 || columns == 3) {
				int avail_width = getWindowManager().getDefaultDisplay().getWidth();

				if (columns == 5) {
					// Five-column buttons are sized for 36 dp wide labels, matching the 36 dp text
					// size set below.
					button_width = (int) (36 * scale);
				} else if (columns == 3) {
					// Three-column buttons are sized from a fixed sample date, measured at 24 dp.
					// The date uses the call-log format when it is enabled and formats without
					// error, else "dd MMM, E", with commas turned into line breaks as on the
					// buttons.
					Paint paint = new Paint();
					paint.setTextSize(24 * scale);
					Date date = new Date(2000, 11, 30, 0, 0);
					String dateString = null;
					if (MainActivity.callogDateFormatEnabled) {
						try {
							dateString = DateFormat.format(MainActivity.callogDateFormatString, date).toString();
						} catch (Exception e) {
							Log.e("MainActivity", e.toString());
						}
					}
					if (dateString == null) {
						dateString = DateFormat.format("dd MMM, E", date).toString();
					}
					String testStr = dateString.replace(',', '\n');
					button_width = (int) paint.measureText(testStr, 0, testStr.length());
				}
				Button bt = new Button(this);
				int padding = bt.getPaddingLeft();
				// Adds a default Button's own left and right padding to the text width.
				button_width = padding + bt.getPaddingRight() + button_width;
				// Reduce the column count until the buttons fit into the screen width.
				while (avail_width < button_width*columns + (int)(((quickNavigatorShowGrid ? (4 * columns) : 0) + 20) * scale)) {
					columns --;
					if (columns == 1)
						break;
				}

			}
			// Rounds up, so 12 labels in 5 columns make 2 + 1 = 3 rows.
			n_rows = arrayLen/columns + ((arrayLen%columns)>0 ? 1 : 0);

			// A single row with fewer labels than columns shrinks to the label count; for example,
			// 3 labels in 5 columns become 3 columns, leaving no empty cells.
			if (n_rows == 1) {
				if (columns > arrayLen)
					columns = arrayLen;
			}

			for (int i=0; i<n_rows; ++i){
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				if (quickNavigatorShowGrid)
					tr.setPadding(1, 1, 0, 1);
				for (int j=0; j<columns; ++j){
					// Labels fill rows left to right, so pos is the index into myArray.
					int pos = i * columns + j;
					if (pos < arrayLen) {
						String str = myArray[pos];
						Button bt = new Button(this);
						bt.setBackgroundDrawable(myApplication.defaultTheme.getNavigatorButtonBackground());
						if (view_mode == 1) {
							bt.setTextColor(myApplication.defaultTheme.activeDialog);
						} else {
							// Without grouping, outside view mode 1, a label whose lowercase form
							// is absent from MainActivity.ftsQueryText is coloured by whether
							// ftsQueryExtra contains it; every other label gets activeDialog.
							if (require_grouping == 0 &&
									MainActivity.ftsQueryText.indexOf(str.toLowerCase()) < 0) {
								if (MainActivity.ftsQueryExtra.indexOf(str.toLowerCase()) >= 0) {
									bt.setTextColor(myApplication.defaultTheme.dialPosition);
								} else {
									bt.setTextColor(myApplication.defaultTheme.accessibilityEnabled);
								}
							} else {
								bt.setTextColor(myApplication.defaultTheme.activeDialog);
							}
						}
						bt.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
						bt.setPadding(0, 20, 0, 20);
						if (view_mode == 1) {
							bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
						} else if (require_grouping != 0) {
							bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
							bt.setPadding(0, 20, 0, 20);
						} else {
							bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
						}
						if (view_mode == 1) {
							str = str.replace(',', '\n');
						}
						bt.setText(str);
						bt.setOnClickListener(this);
						// The tag stores the array index as a string, which onClick parses back.
						bt.setTag(Long.toString(pos));

						if (quickNavigatorShowGrid) {
							TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							bt.setLayoutParams(lp);
							TableRow.LayoutParams llpb = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// Every cell except the last in the row gets a 2 px right margin; that
							// gap shows the table background as a vertical line.
							llpb.setMargins(0, 0, (j < (columns - 1) ? 2 : 0), 0);
							LinearLayout rootll = new LinearLayout(this);
							rootll.setBackgroundColor(Color.WHITE);
							LinearLayout bl = new LinearLayout(this);
							bl.setBackgroundColor(myApplication.defaultTheme.columnOffsets);
							bl.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							rootll.setLayoutParams(llpb);
							bl.addView(bt);
							rootll.addView(bl);
							tr.addView(rootll);
						} else {
							// Width 0 leaves sizing to setStretchAllColumns below, which shares
							// the row width between the columns.
							TableRow.LayoutParams dlp = new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT);
							bt.setLayoutParams(dlp);
							tr.addView(bt);
						}
					} else {
						// In grid mode the empty trailing cells of the last row get blank filler,
						// so the cell background continues to the row's end; otherwise those cells
						// are simply left out.
						if (quickNavigatorShowGrid) {
							TextView tv = new TextView(this);
							tv.setText(" ");
							TableRow.LayoutParams dlp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							tv.setLayoutParams(dlp);
							TableRow.LayoutParams llpb = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
							llpb.setMargins(0, 0, 0, 0);
							LinearLayout bl = new LinearLayout(this);
							bl.setBackgroundColor(myApplication.defaultTheme.columnOffsets);
							bl.setLayoutParams(llpb);
							bl.addView(tv);
							tr.addView(bl);
						}
					}
				}
				rlayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		rlayout.setStretchAllColumns(true);
		if (dir_order == false) {
			// Posting defers the scroll until the table has been laid out, so fullScroll can reach
			// the real bottom.
			sclayout.post(new Runnable() {
			    public void run() {
			    	sclayout.fullScroll(ScrollView.FOCUS_DOWN);
			    }
			});
		}
	}

	@Override
	public void onClick(View view) {
		// The result code is index + 1, so the first label returns 1 and never collides with
		// RESULT_OK (-1) or RESULT_CANCELED (0).
		setResult(Integer.parseInt((String)view.getTag()) + 1);
		finish();
	}

	@Override
	  public void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    // Clears the saved state, so nothing is restored later; the grid is always rebuilt from
	    // the intent.
	    outState.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Animations stop while the screen is hidden and restart in onResume.
		myApplication.stopAnimations();
	}

	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
	}
}
