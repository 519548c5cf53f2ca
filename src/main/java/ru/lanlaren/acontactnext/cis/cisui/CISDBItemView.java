/*
 * Displays a single cached-record row. Clicking the row rebuilds the cached caller-info for its
 * number through CisDbHelper and shows it in a dialog. The delete icon asks for confirmation and
 * then hands the row to the listener, which removes it from the cache and the list. jsonObject and
 * listener are set by CISDBItemListView after inflation, and the child views are found in
 * onFinishInflate, so both must be in place before any click.
 */
package ru.lanlaren.acontactnext.cis.cisui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callerid.db.CisDbHelper;

import app.callfilter.web.CommonUtils2;

import app.cis.CisDescription;

import app.files.PhoneNumbers;

import org.json.JSONObject;

import ru.lanlaren.acontactnext.cis.cisactivities.CISDBActivity;
import ru.lanlaren.acontactnextdonateedition.R;

public class CISDBItemView extends LinearLayout {

    public TextView numberView;
    public TextView displayNameView;
    public TextView nicknameView;
    public TextView companyView;
    public TextView timeView;
    public ImageView deleteButton;
    public ImageView indicatorView;
    /**
     * Record backing this row; read by both click handlers and removed from the list's data on
     * delete.
     */
    public JSONObject jsonObject;
    public CISDBItemListView.ItemListener listener;

    public CISDBItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Returns the displayed number text, which deleteRecord uses as the cache key.
     */
    public String getNumber() {
        return numberView.getText().toString();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        numberView = (TextView)findViewById(R.id.tvNumber);
        displayNameView = (TextView)findViewById(R.id.tvDisplayName);
        nicknameView = (TextView)findViewById(R.id.tvNickname);
        companyView = (TextView)findViewById(R.id.tvCompany);
        timeView = (TextView)findViewById(R.id.tvTime);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        indicatorView = (ImageView) findViewById(R.id.ivIndicator);
        // Builds a CisDescription only when the record has a non-empty number that CisDbHelper can
        // turn into intent extras; otherwise a click does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CisDescription cisDescription;
                if (!jsonObject.isNull("number")) {
                    String number = CommonUtils2.optString(jsonObject, "number");
                    if (!TextUtils.isEmpty(number)) {
                        // The number is reformatted by PhoneNumbers before the cache lookup, so
                        // the raw stored text is not what is passed here.
                        String storableNumber = PhoneNumbers.formatNumber(getContext(), number);
                        Intent in = new Intent("ru.lanlaren.cisservice");
                        // Extras are added and the description built only when
                        // fillIntentFromRecord returns true.
                        if (CisDbHelper.getInstance(getContext()).fillIntentFromRecord(storableNumber, in)) {
                            // These flags mark the data as valid and served from cache with no
                            // captcha request, before the extras become the CisDescription.
                            in.putExtra("data_valid", true);
                            in.putExtra("response_cashed", true);
                            in.putExtra("captcharequest", false);
                            cisDescription = new CisDescription(in.getExtras());
                        } else {
                            cisDescription = null;
                        }
                    } else {
                        cisDescription = null;
                    }
                } else {
                    cisDescription = null;
                }
                if (cisDescription != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The description's toString text is the dialog message; OK just closes it.
                    builder.setTitle(R.string.show_cis_info).setMessage(cisDescription.toString()).setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.menu_deleteContact);

                String message = getContext().getString(R.string.are_you_sure);
                // When present, the number is shown above the confirmation text, e.g. the number,
                // a blank line, then the are-you-sure message.
                if (!jsonObject.isNull("number")) {
                    String number = CommonUtils2.optString(jsonObject, "number");
                    if (!TextUtils.isEmpty(number)) {
                        message = number + "\n\n" + message;
                    }
                }

                builder.setMessage(message);
                builder.setPositiveButton(R.string.menu_deleteContact,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // With no listener the dialog closes without deleting; a listener
                                // of any other ItemListener type would fail the cast with
                                // ClassCastException.
                                if (listener != null) {
                                    ((CISDBActivity.CISDBActivityItemListener)listener).deleteRecord(CISDBItemView.this);
                                }
                            }
                        }
                );
                builder.setNegativeButton(R.string.custom_message_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
                builder.show();
            }
        });
    }
}
