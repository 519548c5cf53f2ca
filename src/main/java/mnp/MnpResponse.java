package mnp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import geo.GeoDescription;

/**
 * The answer of the number-portability service (MNPService, broadcast "ru.lanlaren.mnpservice"):
 * which operator a number belongs to, whether it moved and where to. Also starts a lookup
 * (requestLookup) and asks the listeners to drop their cached answers (clearCache).
 */
public class MnpResponse {
    public static final String ACTION = "ru.lanlaren.mnpservice";
    public static final String SERVICE = "ru.lanlaren.acontactnext.mnp.MNPService";

    public boolean dataValid;
    public String operator;
    public String region;
    public String moved2operator;
    public String number;
    public String callid;
    public String tag;
    public int protocolVersion;
    public boolean protocolActual;
    public int intentCount;
    public int intentProcessed;
    public boolean processed;
    public boolean moved;
    public boolean empty;
    public boolean isEmpty;
    public boolean internetAvailable;
    public long requestTime;
    public long requestDuration;
    public boolean responseCashed;

    public MnpResponse(Bundle extras) {
        dataValid = extras.getBoolean("data_valid", true);
        operator = extras.getString("operator");
        region = extras.getString("region");
        moved2operator = extras.getString("moved2operator");
        number = extras.getString("number");
        callid = extras.getString("callid");
        tag = extras.getString("tag");
        String version = extras.getString("protocol_version", "1");
        try {
            protocolVersion = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            protocolVersion = 1;
        }
        protocolActual = "3".equals(version);
        internetAvailable = extras.getBoolean("inetavailable", false);
        requestTime = extras.getLong("request_time");
        requestDuration = extras.getLong("request_duration");
        responseCashed = extras.getBoolean("response_cashed", false);
        intentCount = extras.getInt("intent_count", 0);
        intentProcessed = extras.getInt("intent_processed", 0);
        moved = !TextUtils.isEmpty(moved2operator);
        empty = isEmpty = !dataValid
                || (TextUtils.isEmpty(operator) && TextUtils.isEmpty(region) && !moved);
        processed = true;
    }

    /** The service is part of this package and enabled. */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    /** Starts a lookup of number; the answer comes back as the broadcast with callid and tag. */
    public static boolean requestLookup(Context context, boolean internetAvailable, String packageName, String number,
                                        String callId, String tag, boolean forceRequest, boolean onlyMobile) {
        if (context == null || TextUtils.isEmpty(number)) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
        intent.putExtra("number", number);
        intent.putExtra("package", packageName);
        intent.putExtra("callid", callId);
        intent.putExtra("tag", tag);
        intent.putExtra("inetavailable", internetAvailable);
        intent.putExtra("forcerequest", forceRequest);
        intent.putExtra("only", onlyMobile);
        try {
            return context.startService(intent) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Tells the listeners to forget the cached answers; with resetData the stored operators are deleted too (the store's clearMnpCache). */
    public static void clearCache(Context context, boolean resetData) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("number", "clearcache");
        intent.putExtra("data_valid", true);
        intent.putExtra("reset_data", resetData);
        context.sendBroadcast(intent);
    }

    /** Region and operator (the new one when the number moved), comma separated; null when neither is known. */
    public String getText() {
        String op = moved ? moved2operator : operator;
        if (TextUtils.isEmpty(region)) {
            return TextUtils.isEmpty(op) ? null : op;
        }
        return TextUtils.isEmpty(op) ? region : region + ", " + op;
    }

    /** This answer's text, with the region of the geo description where this one has none. */
    public String combineWith(GeoDescription geo) {
        String op = moved ? moved2operator : operator;
        String reg = !TextUtils.isEmpty(region) ? region : (geo != null ? geo.region : null);
        if (TextUtils.isEmpty(op) && geo != null) {
            op = geo.operator;
        }
        if (TextUtils.isEmpty(reg)) {
            return TextUtils.isEmpty(op) ? null : op;
        }
        return TextUtils.isEmpty(op) ? reg : reg + ", " + op;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("number", number);
            json.put("operator", operator);
            json.put("region", region);
            json.put("moved2operator", moved2operator);
            json.put("dataValid", dataValid);
            json.put("responseCashed", responseCashed);
            json.put("requestTime", requestTime);
            json.put("requestDuration", requestDuration);
            return json.toString(2);
        } catch (JSONException e) {
            return String.valueOf(number);
        }
    }
}
