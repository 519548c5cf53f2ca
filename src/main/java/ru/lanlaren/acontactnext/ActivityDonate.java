/*
 * Shows donation information inside the app's themed header layout. onCreate applies the app
 * theme, builds the header holder, hides unused header controls and the purchase and PayPal views,
 * and fills the remaining text view with either an HTML link or a fixed message. A window-insets
 * listener pads the decor for the system bars and updates the shared ContactUtils.hasScreenSize
 * flag. Lifecycle callbacks start and stop the app-wide animations and pause, resume and release
 * the video state held in billingState.
 */
package ru.lanlaren.acontactnext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import app.model.ItemViewHolder;
import app.model.VideoHolder;
import app.settings.ContactUtils;

import ru.lanlaren.acontactnextdonateedition.R;

@SuppressWarnings({"ExtractMethodRecommender", "unused"})
public class ActivityDonate extends Activity implements View.OnClickListener {
	public ItemViewHolder donateHelper;
	// This holder is passed to createItemHolder and later to myApplication's pause, resume and
	// release calls, so it must live as long as the activity.
	public VideoHolder billingState = new VideoHolder();
	public boolean themeEnabled;

	@Override
	public void onClick(View v) {
		// Both the header title and the back button close the screen with result code 2.
		switch (v.getId()) {
			case R.id.headerTitleSubtitle:
			case R.id.ib_Backward: {
				setResult(2);
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(myApplication.themeId);

		// The result is passed to createItemHolder as its enabled flag.
		themeEnabled = ContactUtils.isAccessibilityEnabled(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donate_layout);

		donateHelper = myApplication.defaultTheme.createItemHolder(this, this, R.string.pref_title_donate,
				themeEnabled, billingState);

		findViewById(R.id.tv_activity_subtitle).setVisibility(View.GONE);
		findViewById(R.id.groups_action_add).setVisibility(View.GONE);
		findViewById(R.id.ib_OptionsMenu).setVisibility(View.GONE);

		if (myApplication.defaultTheme.backgroundSettings.change_background) {
			View listLayout = this.findViewById(R.id.listLayout);
			myApplication.defaultTheme.setBackground(listLayout, myApplication.defaultTheme.backgroundSettings.getViewBackgroundDrawable(listLayout));
		}

		((TextView) findViewById(R.id.textViewHeader)).setText(Html.fromHtml(
				getString(R.string.pref_text_donate_header)));

		// Locales whose string is empty get the fixed English message instead of a link.
		boolean yasupported = getString(R.string.pref_text_donate_yandex).length() > 0;

		findViewById(R.id.textViewPurchasePro).setVisibility(View.GONE);
		findViewById(R.id.textViewPaypal).setVisibility(View.GONE);

		if (yasupported) {
			String msg = 1 + ". " +
					getString(R.string.pref_text_donate_yandex) +
					"<br>- <a href=\"https://yoomoney.ru/to/YOUR_WALLET_ID\">" +
					getString(R.string.pref_text_donate_yandex_link) +
					"</a>";
			((TextView) findViewById(R.id.textViewYandex)).setText(Html.fromHtml(msg));
			((TextView) findViewById(R.id.textViewYandex)).setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			((TextView) findViewById(R.id.textViewYandex)).setText(
					"At the moment, unfortunately, support for the development of the project from your country is not possible.");
		}
		// Theme colors are applied even to the two views hidden above.
		if (myApplication.defaultTheme.useThemeColors()) {
			((TextView) findViewById(R.id.textViewPurchasePro)).setTextColor(myApplication.defaultTheme.textColor);
			((TextView) findViewById(R.id.textViewPaypal)).setTextColor(myApplication.defaultTheme.textColor);
			((TextView) findViewById(R.id.textViewYandex)).setTextColor(myApplication.defaultTheme.textColor);
		}

		ContactUtils.setActivityOrientation(this, myApplication.screenOrientationMode);
		getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
				// Only one side receives the navigation inset per pass, checked in the order left,
				// then right, then bottom.
				int nav_right = 0, nav_left = 0, nav_bottom = 0;
				int margin_left = 0, margin_right = 0, margin_bottom = 0, margin_top;
				int ri = 0, li = 0, bi = 0;

				// When the status bar is hidden, no top padding is reserved.
				if (myApplication.defaultTheme.hideStatusBar)
					margin_top = 0;
				else
					margin_top = windowInsets.getSystemWindowInsetTop();

				ContactUtils.hasScreenSize = false;

				if (windowInsets.getSystemWindowInsetLeft() != 0) {
					nav_left = li = windowInsets.getSystemWindowInsetLeft();
					margin_left = li;
					ContactUtils.hasScreenSize = true;
				} else if (windowInsets.getSystemWindowInsetRight() != 0) {
					nav_right = ri = windowInsets.getSystemWindowInsetRight();
					margin_right = ri;
					ContactUtils.hasScreenSize = true;
				} else if (windowInsets.getSystemWindowInsetBottom() != 0) {
					nav_bottom = bi = windowInsets.getSystemWindowInsetBottom();
					// The bottom padding is skipped only when the navigation bar is both
					// transparent and hidden.
					if (!myApplication.defaultTheme.transparentNavBar || !myApplication.defaultTheme.hideNavigation)
						margin_bottom = bi;
					// Any non-zero left or right inset sets hasScreenSize, but a bottom inset
					// needs to be at least 2.
					if (bi > 1)
						ContactUtils.hasScreenSize = true;
				}

				myApplication.defaultTheme.applyStatusBarColor(ActivityDonate.this);

				ContactUtils.setDecorPadding(ActivityDonate.this, margin_left, margin_top, margin_right, margin_bottom);
				if (myApplication.defaultTheme.transparentNavBar) {
					ContactUtils.updateNavigationBarView(donateHelper, nav_left, nav_right, nav_bottom);
				}
				myApplication.defaultTheme.setNavBarMargins(ActivityDonate.this,
						ActivityDonate.this.findViewById(R.id.bottom_margin_layout_transparent_navbar),
						ActivityDonate.this.findViewById(R.id.bottom_margin_layout_notransparent_navbar),
						false);

				// Consuming the insets stops child views from applying them a second time.
				return windowInsets.consumeSystemWindowInsets();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super drops everything saved, including view state, so nothing is
		// restored on recreation.
		outState.clear();
	}

	@Override
	public void onDestroy() {
		// The context is unregistered and the video released before super.onDestroy tears the
		// activity down.
		myApplication.unregisterContext(this);
		myApplication.releaseVideo(billingState);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		myApplication.stopAnimations();
		myApplication.pauseVideo(billingState);
	}

	@Override
	public void onResume() {
		super.onResume();
		myApplication.startAnimations();
		myApplication.resumeVideo(billingState);
	}
}
