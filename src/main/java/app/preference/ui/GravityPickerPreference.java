/*
 * Lets the user pick one of nine gravity combinations from a 3 by 3 grid and stores it as an int
 * preference. Rows stand for top, center and bottom, columns for left, center and right, and each
 * cell's value is the OR of its row and column gravity. Each time the dialog opens, the grid is
 * rebuilt from the persisted value. Clicks move the highlight and update selectedGravity, and only
 * a positive close persists it. getSummary turns the persisted value back into column and row
 * labels.
 */
package app.preference.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.settings.AppSettings2;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class GravityPickerPreference extends DialogPreference {
	/**
	 * Passed to getPersistedInt as the fallback whenever no value is stored.
	 */
	public final int defaultKey;

	public TableLayout table;
	/**
	 * Cells in row-major order at index i*3+j, so the click handler can reset all nine.
	 */
	public TextView[] cells = new TextView[9];

	public final String[] rowLabels;
	public final String[] columnLabels;

	public final int[] verticalGravity = new int[]{Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
	public final int[] horizontalGravity = new int[]{Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
	public int selectedGravity;

	public GravityPickerPreference(Context context, int keyResId) {
		super(context, null);
		this.defaultKey = keyResId;
		columnLabels = getContext().getResources().getStringArray(R.array.gravity_values_column);
		rowLabels = getContext().getResources().getStringArray(R.array.gravity_values_row);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary = super.getSummary();
		String str = summary.toString();
		int gravity = getPersistedInt(defaultKey);
		String grav = "";

		// Scans all nine combinations; they are all distinct, so at most one matches. Example:
		// Gravity.TOP | Gravity.RIGHT gives column label 2, then row label 0. When none matches,
		// the summary ends in a bare space.
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j ++)
			{
				if (gravity == (verticalGravity[i] | horizontalGravity[j]))
				{
					grav = columnLabels[j] + ", " + rowLabels[i];
					break;
				}
			}
		}
		return (str + " " + grav);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		 myApplication.currentTheme.styleDialog((AlertDialog) getDialog(), true);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		TextView ttitle = (TextView) view.findViewById(android.R.id.title);
		TextView tsummary = (TextView) view.findViewById(android.R.id.summary);
		AppSettings2 ap = myApplication.currentTheme;
		if (ap != null) {
			if (ttitle != null)
				ttitle.setTextColor(ap.titleTextColor);
			if (tsummary != null)
				tsummary.setTextColor(myApplication.currentTheme.summaryTextColor);
		}
	}

	@Override
	public View onCreateDialogView() {

		// The dialog starts from the stored value, so clicks from a cancelled dialog are dropped.
		selectedGravity = getPersistedInt(defaultKey);

		LayoutInflater mInflater;
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View PickerView = mInflater.inflate(R.layout.preference_layout_gravitypicker, null);

		table = (TableLayout) PickerView.findViewById(R.id.tableGravity);

		for (int i = 0; i < 3; i++) {
			TableRow row = new TableRow(this.getContext());
			row.setLayoutParams(new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

			for (int j = 0; j < 3; j++) {
				// Final so each cell's click listener captures its own combination.
				final int gravity = verticalGravity[i] | horizontalGravity[j];
				TextView cell = new TextView(this.getContext());
				// The line breaks give an otherwise empty cell some height to tap.
				cell.setText("\n\n");
				cell.setBackgroundResource((selectedGravity == gravity)?
						R.drawable.cell_selected:
						R.drawable.cell_normal);
				this.cells[i*3 + j]= cell;
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every cell is reset before the tapped one is highlighted, so only one
						// cell looks selected.
						for (int k = 0; k < 9 ; k++) {
							cells[k].setBackgroundResource(R.drawable.cell_normal);
						}
						v.setBackgroundResource(R.drawable.cell_selected);
						selectedGravity = gravity;
					}
				});
				row.addView(cell, j);
			}

			table.addView(row, i);
		}
		// Shrinking and stretching together make the three columns share the dialog's width.
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);
		return PickerView;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// notifyChanged runs on any positive close, even without persisting, so the summary is
		// redrawn.
		if (positiveResult == true)
		{
			if (shouldPersist()) {
				persistInt(selectedGravity);
			}
			notifyChanged();
		}
	}

}
