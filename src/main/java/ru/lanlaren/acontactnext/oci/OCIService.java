/*
 * Answers a phone-number lookup request by broadcasting community caller data back to the package
 * that asked for it. onCreate takes the cache instance, and onHandleIntent, which IntentService
 * runs on its worker thread, relies on that field. The handler normalises the number to E.164,
 * records the lookup, and reads the cache only when the number is valid and the user has given no
 * rating of their own. It then sends one broadcast, restricted to the requesting package, that
 * carries either the found values or the defaults.
 */
package ru.lanlaren.acontactnext.oci;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.callerid.db.CisDbHelper;

import app.fenvivex.CommunityLabels;

import app.files.PhoneNumbers;

import app.callerid.update.OciCache;
import app.callerid.update.OciCacheEntry;

import java.util.Objects;

public class OCIService extends IntentService {
    /**
     * Incremented in onStartCommand and onHandleIntent respectively; being instance fields, they
     * restart from zero whenever the service instance is recreated.
     */
    public int startCount=0;
    public int handleCount=0;

    /**
     * Set in onCreate; onHandleIntent dereferences it without a null check, so it depends on
     * onCreate having run first.
     */
    public OciCache cache;

    public OCIService() {
        super("OCIService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        handleCount++;
        // A null intent or a missing extra gives a null number, so numberValid is false and the
        // raw value, not an E.164 form, goes to recordLookup and recordNumber.
        String number= intent != null ? intent.getStringExtra("number") : null;
        boolean numberValid = !TextUtils.isEmpty(number);
        String numbere164 = number;
        if (numberValid) numbere164 = PhoneNumbers.toE164(this, number);
        PhoneNumbers.recordLookup(this, numbere164);
        PhoneNumbers.recordNumber(this, numbere164);
        // If toE164 returns null for a non-empty number, this throws and the handler ends without
        // sending any broadcast.
        if (numberValid) Objects.requireNonNull(numbere164);
        // The number is recorded before these checks, so even a request with no intent or no
        // package is logged.
        if (intent == null) return;
        String pkg = intent.getStringExtra("package");
        if (TextUtils.isEmpty(pkg)) return;
        String callid = intent.getStringExtra("callid");
        String tag = intent.getStringExtra("tag");
        // These defaults (empty strings, -1 rating and counts, timestamp 0) are what the requester
        // receives when nothing is found; dataValid stays true in that case.
        boolean dataValid = true;
        String categoryKey = "";
        String title = "";
        String description = "";
        int rating = -1;
        int positiveCount = -1;
        int neutralCount = -1;
        int negativeCount = -1;
        long timestamp = 0;
        if (numberValid) {
            try {
                CisDbHelper db = CisDbHelper.getInstance(this);
                // community data is only reported when the user has no own rating for the number
                if (db.getUserRating(numbere164) == -1) {
                    OciCacheEntry e = cache.queryNumberInfo(numbere164);
                    if (e != null) {
                        rating = e.getSentiment();
                        positiveCount = e.positive;
                        neutralCount = e.neutral;
                        negativeCount = e.negative;
                        categoryKey = CommunityLabels.getCategoryLabel(this, e.categoryId);
                        title = e.title;
                        description = e.comment;
                        timestamp = e.timestamp;
                    }
                }
            } catch (Exception e) {
				// Fields copied before the failure keep their values; for example, if
				// getCategoryLabel throws, rating and the counts are already set, but data_valid
				// is sent as false.
				Log.e("OCIService","onHandleIntent Exception="+e.getMessage());
                dataValid=false;
            }
        }
        try {
            // The protocol version goes out as the string "3", not as an int.
            String rep = "3";
            Intent broadcast=new Intent("ru.lanlaren.ociservice");
            broadcast.setPackage(pkg); //so that nobody else can intercept it
            broadcast.putExtra("number", number);
            broadcast.putExtra("numbere164", numbere164);
            broadcast.putExtra("callid", callid);
            broadcast.putExtra("tag", tag);
            broadcast.putExtra("protocol_version", rep);
            broadcast.putExtra("data_valid", dataValid);
            // Blocking is never requested, and the blacklist, featured and contact titles below
            // are always empty strings.
            boolean shouldBlock = false;
            broadcast.putExtra("should_block", shouldBlock);
            broadcast.putExtra("community_category", categoryKey);
            broadcast.putExtra("community_title", title);
            broadcast.putExtra("community_description", description);
            broadcast.putExtra("community_rating", rating);
            broadcast.putExtra("community_positive_count", positiveCount);
            broadcast.putExtra("community_neutral_count", neutralCount);
            broadcast.putExtra("community_negative_count", negativeCount);
            broadcast.putExtra("blacklist_title", "");
            broadcast.putExtra("blacklist_description", "");
            broadcast.putExtra("featured_title", "");
            broadcast.putExtra("contact_title", "");
            broadcast.putExtra("community_ts", timestamp);
            // Any exception while building or sending is swallowed, so on failure the requester
            // receives no reply.
            sendBroadcast(broadcast);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cache=OciCache.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startCount++;
        return super.onStartCommand(intent, flags, startId);
    }
}
