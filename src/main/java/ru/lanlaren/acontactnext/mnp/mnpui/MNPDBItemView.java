/*
 * Displays one cached record as a row and handles its two actions. Tapping the row looks the
 * record's number up again in MnpCacheManager and, if it is found, shows the full service data in
 * a dialog; tapping the delete icon asks for confirmation and then hands the row to the listener.
 * The list view sets jsonObject and listener right after inflating the row, and both click
 * handlers read jsonObject, so a row must be populated before it is clicked.
 */
package ru.lanlaren.acontactnext.mnp.mnpui;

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

import app.callfilter.web.CommonUtils2;

import app.files.PhoneNumbers;

import util.TextJoiner;

import org.json.JSONObject;

import mnp.MnpResponse;

import app.mnp.MnpCacheManager;

import ru.lanlaren.acontactnextdonateedition.R;

public class MNPDBItemView extends LinearLayout {
    public TextView numberView;
    public TextView regionView;
    public TextView operatorView;
    public TextView timeView;
    public ImageView deleteButton;
    public ImageView indicatorView;
    /**
     * The record this row shows; set by the list view and shared with its items list.
     */
    public JSONObject jsonObject;
    /**
     * May be null, in which case a confirmed delete does nothing.
     */
    public MNPDBItemListView.ItemActionListener listener;

   public MNPDBItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        numberView = (TextView) findViewById(R.id.tvNumber);
        regionView = (TextView) findViewById(R.id.tvRegion);
        operatorView = (TextView) findViewById(R.id.tvOperator);
        timeView = (TextView) findViewById(R.id.tvTime);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        indicatorView = (ImageView) findViewById(R.id.ivIndicator);
        // Nothing is shown when the number is missing or empty, or when the cache has no entry for
        // it.
        this.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = null;
                MnpResponse response = null;
                if (!jsonObject.isNull("number")) {
                    number = CommonUtils2.optString(jsonObject, "number");
                    if (!TextUtils.isEmpty(number)) {
                        // The lookup uses the normalized form of the number, not the text as
                        // stored.
                        String normalized = PhoneNumbers.normalize(getContext(), number);
                        Intent intent = new Intent("ru.lanlaren.mnpservice");
                        if (MnpCacheManager.getInstance(getContext()).fillIntentByNumber(normalized, intent)) {
                            // These two extras mark the data as valid and as coming from the cache
                            // before MnpResponse reads the intent's extras.
                            intent.putExtra("data_valid", true);
                            intent.putExtra("response_cashed", true);
                            response = new MnpResponse(intent.getExtras());
                        }
                    }
                }
                if (response != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The dialog message is the response's own string form.
                    builder.setTitle(R.string.show_mnp_service_data).setMessage(response.toString())
                            .setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                alert.setTitle(R.string.menu_deleteContact);
                String message = getContext().getString(R.string.are_you_sure);
                if (!jsonObject.isNull("number")) {
                    String number = CommonUtils2.optString(jsonObject, "number");
                    if (!TextUtils.isEmpty(number)) {
                        // When present, the number is placed above the question with one blank
                        // line between them.
                        message = TextJoiner.concat(number, "\n\n", message);
                    }
                }
                alert.setMessage(message);
                alert.setPositiveButton(R.string.menu_deleteContact, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The dialog closes before the listener removes this row from the list.
                        dialog.cancel();
                        if (listener != null) {
                            listener.onDeleteItem(MNPDBItemView.this);
                        }
                    }
                });
                alert.setNegativeButton(R.string.custom_message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

    }



    /**
     * Returns whatever numberView shows; when the record had no number, the field is hidden but
     * keeps whatever text it had from the layout.
     */
    public String getNumber() {
        return numberView.getText().toString();
    }



}
