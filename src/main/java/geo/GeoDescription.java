package geo;

import android.text.TextUtils;

/**
 * Where a phone number is registered (region, operator, mobile or not), as a caller-id service
 * described it.
 */
public class GeoDescription {
    public boolean dataValid;
    public String operator;
    public String region;
    public boolean isMobile;
    public String number;
    public String callid;
    public String tag;
    public int protocolVersion;
    public boolean protocolActual;
    public int intentCount;
    public int intentProcessed;
    public boolean processed;
    public boolean empty;
    public boolean isEmpty;

    public GeoDescription(String number, String callId, String tag, String geoInfo) {
        this.number = number;
        this.callid = callId;
        this.tag = tag;
        this.region = geoInfo;
        this.dataValid = !TextUtils.isEmpty(geoInfo);
        this.processed = true;
        this.empty = this.isEmpty = TextUtils.isEmpty(geoInfo);
    }

    /** Region and operator, comma separated; null when neither is known. */
    public String getText() {
        if (TextUtils.isEmpty(region)) {
            return TextUtils.isEmpty(operator) ? null : operator;
        }
        return TextUtils.isEmpty(operator) ? region : region + ", " + operator;
    }
}
