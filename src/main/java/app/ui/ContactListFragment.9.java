package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.model.ViewStyle;
import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class ContactListFragment extends ZoomablePopupLayout {
	public String lastInput;
	public String lastFormatted;
	public float lastKeyTime;
	public float labelTextSize;
	public float secondaryTextSize;
	public Typeface labelTypeface;
	public Typeface boldFont;
	public boolean compact;

	public ImageButton deleteButton;
	public ImageButton backButton;
	public TextView countView;
	public TextView counterText;
	public EditText fullTextSearchEdit;
	public ImageButton addContactButton;
	public Button favoritesButton;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public final void fitText() {
		// calculate available space
		int smallLayoutWidth = (int) (screenWidth * scaleX); // the width of
																// small layout

		LinearLayout keypad = (LinearLayout) findViewById(R.id.normal_keypad);
		float availableBtnWidth = smallLayoutWidth - keypad.getPaddingLeft()
				- keypad.getPaddingRight();

		ViewGroup row = (ViewGroup) findViewById(R.id.button1);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		row = (ViewGroup) findViewById(R.id.button2);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		row = (ViewGroup) findViewById(R.id.button3);
		availableBtnWidth -= row.getPaddingLeft() + row.getPaddingRight();

		availableBtnWidth /= 3; // numbers count per row

		TextView tv = (TextView) findViewById(R.id.btn2Number);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) tv
				.getLayoutParams();
		float availableTextSize = availableBtnWidth - tv.getPaddingLeft()
				- tv.getPaddingRight() - margins.leftMargin - margins.rightMargin;

		tv = (TextView) findViewById(R.id.btn2Primary);
		margins = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		availableTextSize = availableTextSize - tv.getPaddingLeft()
				- tv.getPaddingRight() - margins.leftMargin - margins.rightMargin;

		scaleY = 1.0f;

		applyTextScale(R.id.btn1Number, R.id.btn1Primary, R.id.btn1Secondary);
		applyTextScale(R.id.btn2Number, R.id.btn2Primary, R.id.btn2Secondary);
		applyTextScale(R.id.btn3Number, R.id.btn3Primary, R.id.btn3Secondary);
		applyTextScale(R.id.btn4Number, R.id.btn4Primary, R.id.btn4Secondary);
		applyTextScale(R.id.btn5Number, R.id.btn5Primary, R.id.btn5Secondary);
		applyTextScale(R.id.btn6Number, R.id.btn6Primary, R.id.btn6Secondary);
		applyTextScale(R.id.btn7Number, R.id.btn7Primary, R.id.btn7Secondary);
		applyTextScale(R.id.btn8Number, R.id.btn8Primary, R.id.btn8Secondary);
		applyTextScale(R.id.btn9Number, R.id.btn9Primary, R.id.btn9Secondary);
		applyTextScale(R.id.btnstarNumber, R.id.btnstarPrimary,
				R.id.btnstarSecondary);
		applyTextScale(R.id.btn0Number, R.id.btn0Primary, R.id.btn0Secondary);
		applyTextScale(R.id.btnpoundNumber, R.id.btnpoundPrimary,
				R.id.btnpoundSecondary);

		// check that the label texts fit
		Paint p = new Paint();
		p.setTextScaleX(scaleY);
		p.setTextSize(labelTextSize);
		p.setTypeface(labelTypeface);
		lastKeyTime = p.measureText(lastInput, 0, lastInput.length());
		p.setTextSize(secondaryTextSize);
		p.setTypeface(boldFont);
		lastKeyTime += p.measureText(lastFormatted, 0, lastFormatted.length());
		if (lastKeyTime > availableTextSize) {

			// shrink the text scale until the labels fit
			do {
				scaleY -= 0.05f;

				p.setTextScaleX(scaleY);
				p.setTextSize(labelTextSize);
				p.setTypeface(labelTypeface);
				lastKeyTime = p.measureText(lastInput, 0, lastInput.length());

				p.setTextSize(secondaryTextSize);
				p.setTypeface(boldFont);
				lastKeyTime += p.measureText(lastFormatted, 0,
						lastFormatted.length());
			} while (lastKeyTime > availableTextSize && scaleY > 0);

			if (scaleY > 0.f) {
				applyTextScale(R.id.btn1Number, R.id.btn1Primary,
						R.id.btn1Secondary);
				applyTextScale(R.id.btn2Number, R.id.btn2Primary,
						R.id.btn2Secondary);
				applyTextScale(R.id.btn3Number, R.id.btn3Primary,
						R.id.btn3Secondary);
				applyTextScale(R.id.btn4Number, R.id.btn4Primary,
						R.id.btn4Secondary);
				applyTextScale(R.id.btn5Number, R.id.btn5Primary,
						R.id.btn5Secondary);
				applyTextScale(R.id.btn6Number, R.id.btn6Primary,
						R.id.btn6Secondary);
				applyTextScale(R.id.btn7Number, R.id.btn7Primary,
						R.id.btn7Secondary);
				applyTextScale(R.id.btn8Number, R.id.btn8Primary,
						R.id.btn8Secondary);
				applyTextScale(R.id.btn9Number, R.id.btn9Primary,
						R.id.btn9Secondary);
				applyTextScale(R.id.btnstarNumber, R.id.btnstarPrimary,
						R.id.btnstarSecondary);
				applyTextScale(R.id.btn0Number, R.id.btn0Primary,
						R.id.btn0Secondary);
				applyTextScale(R.id.btnpoundNumber, R.id.btnpoundPrimary,
						R.id.btnpoundSecondary);
			}
		}
	}

	public final void applyTextColor(TextView tv, ViewStyle style, int color) {
		if (style.change_forecolor) {
			tv.setTextColor(style.forecolor);
		} else {
			tv.setTextColor(color);
		}
	}

	public final void applyDefaultBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getDefaultBackground());
		}
	}

	public final void applyPressedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getPressedBackground());
		}
	}

	public final void applySelectedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getSelectedBackground());
		}
	}

	public final void applyFocusedBackground() {
		for (View v : themedViews) {
			v.setBackgroundDrawable(myApplication.defaultTheme.getFocusedBackground());
		}
	}

	public final void applyHighlightBackground() {
		for (View v : themedViews) {
			if (v != null) {
				v.setBackgroundDrawable(myApplication.defaultTheme.getHighlightBackground());
				v.findViewById(R.id.mainListViewRowHighligh)
						.setBackgroundDrawable(myApplication.defaultTheme.getRowHighlightDrawable());
			}
		}
	}

	public Bitmap getPreview() {
		Bitmap previewImage = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		// create a canvas for drawing
		Canvas canvas = new Canvas(previewImage);

		// render the view image on canvas
		draw(canvas);
		return previewImage;
	}

}
