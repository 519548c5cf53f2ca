/*
 * Shows one purchasable feature as a preference row: its label, a purchase icon while it is not
 * purchased, and a summary that adds the trial state in the theme highlight color. All feature
 * data come through the full constructor. The attribute constructor leaves productCode null, so
 * such rows get the plain summary.
 */
package ru.lanlaren.acontactnext.preferencecontrols;

import android.content.Context;
import android.graphics.Paint;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.ContactUtils;

import ru.lanlaren.acontactnext.myApplication;
import ru.lanlaren.acontactnextdonateedition.R;

public class PurchasedItemPreference extends Preference {
    public String itemText;
    public TextView textView;
    public ImageView imageView;
    public boolean purchased;
    public String productCode;

    public int extraCount;
    public int trialDaysLeft;
    public int extraDaysLeft;

    public PurchasedItemPreference(Context context, String text,
                                   boolean purchased, String productCode,
                                   int extraCount, int trialDaysLeft, int extraDaysLeft) {
        super(context);
        itemText = text;
        this.purchased = purchased;
        this.productCode = productCode;

        this.extraCount = extraCount;
        this.trialDaysLeft = trialDaysLeft;
        this.extraDaysLeft = extraDaysLeft;
    }

    public PurchasedItemPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        textView = view.findViewById(R.id.purchasedItemTextView);
        imageView = view.findViewById(R.id.purchasedItemImageView);
        if (textView != null) {
            textView.setText(itemText);
            // Strike-through marks a feature that is neither purchased nor enabled.
            if (!purchased && !isEnabled()) {
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // Purchased rows keep whatever image the layout provides. Unpurchased rows get the enabled
        // or disabled purchase icon.
        if (!purchased && imageView != null)
            imageView.setImageDrawable(isEnabled() ? myApplication.defaultTheme.purchaseIcon : myApplication.defaultTheme.disabledPurchaseIcon);

        TextView textView = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);

        if (myApplication.defaultTheme != null) {
            if (textView != null) textView.setTextColor(myApplication.defaultTheme.titleColor);
            if (summary != null) summary.setTextColor(myApplication.defaultTheme.summaryColor);
        }
    }

    @Override
    public CharSequence getSummary() {
        String summaryStr = super.getSummary().toString();
        SpannableString summary = null;
        // Disabled rows, rows without a product code and the "e1" product show the base summary
        // unchanged. Every other row gets a trial status line.
        if (!isEnabled()) {
            summary = new SpannableString(summaryStr);

        } else if (productCode == null) {
            summary = new SpannableString(summaryStr);
        } else if (productCode.equals("e1")) {
            summary = new SpannableString(summaryStr);
        } else {
            String s;

            // Days from 0 to 15 count as a running day trial, and at exactly 15 the "left" note is
            // omitted. For example, trialDaysLeft 7 with extraCount 2 gives the trial label with
            // "(left)", then 7 and the day word, then "+ 2" and the times word. Plural words come
            // from '-'-separated resource strings passed to ContactUtils.getPluralForm.
            if (trialDaysLeft>=0&&trialDaysLeft<=15) { // trial period, days
                s = getContext().getString(R.string.trial_period) +
                        (trialDaysLeft == 15 ? "" : " (" + getContext().getString(R.string.left) + ")") + ": " +
                        String.valueOf(trialDaysLeft) + " " +
                        ContactUtils.getPluralForm(trialDaysLeft, getContext().getString(R.string.day_days).split("-")) +
                        (extraCount>0 ? " + " + String.valueOf(extraCount) + " " +
                         ContactUtils.getPluralForm(extraCount, getContext().getString(R.string.time_times).split("-")) : "")
                ;
            } else if (extraCount>0&&extraDaysLeft>0) { // trial period, times
                // Reached only when trialDaysLeft is outside 0 to 15. The count shown is
                // extraDaysLeft, worded with the times forms.
                s = getContext().getString(R.string.trial_period) + " (" + getContext().getString(R.string.left) + "): " +
                        String.valueOf(extraDaysLeft) + " " +
                        ContactUtils.getPluralForm(extraDaysLeft, getContext().getString(R.string.time_times).split("-"));
            }
            else
                s = getContext().getString(R.string.trial_period_has_expired) + " " +
                    getContext().getString(R.string.for_further_use_you_should_purchase_this_feature);
            // Two line breaks separate the base summary from the status. The highlight span starts
            // where the base text ends, so it covers only the breaks and the status.
            summary = new SpannableString(summaryStr + "\n\n" + s);
            summary.setSpan(new ForegroundColorSpan(myApplication.defaultTheme.highlightColor), summaryStr.length(), summary.length(), 0);
        }
        return summary;
    }
}
