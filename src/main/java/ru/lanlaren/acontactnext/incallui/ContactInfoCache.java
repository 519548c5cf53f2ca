package ru.lanlaren.acontactnext.incallui;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

import app.callerinfo.CallerInfo;
import app.cis.CisDescription;
import app.filter.NetworkUtils;
import geo.GeoDescription;
import mnp.MnpResponse;
import ru.lanlaren.acontactnext.geo.GEOService;

/**
 * Looks up the caller of a call in the contacts (name, label, photo) and keeps the result per call
 * id, so each screen and the notification ask only once.
 */
public class ContactInfoCache {

    private static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.LOOKUP_KEY,
            PhoneLookup.TYPE,
            PhoneLookup.LABEL,
            PhoneLookup.PHOTO_ID,
            PhoneLookup.CUSTOM_RINGTONE,
    };

    private final Context mContext;
    private final HashMap<String, NumberInfoCacheEntry> mInfoMap = new HashMap<>();

    public ContactInfoCache(Context context) {
        mContext = context;
    }

    public NumberInfoCacheEntry getInfo(String callId) {
        return mInfoMap.get(callId);
    }

    /**
     * Finds the caller's details and reports them through the callback (contact info, then the
     * photo when there is one). Results are cached per call.
     */
    public void findInfo(Call call, boolean isIncoming, NumberInfoCacheEntryCallback callback) {
        final String callId = call.getId();
        NumberInfoCacheEntry entry = mInfoMap.get(callId);
        if (entry == null) {
            entry = lookup(call);
            mInfoMap.put(callId, entry);
            if (entry.contactLookupResult != 2 && !TextUtils.isEmpty(entry.number) && CisDescription.isServiceAllowed(mContext)) {
                requestCis(callId, entry, callback);
                requestOci(callId, entry, callback);
            }
            if (!TextUtils.isEmpty(entry.number)) {
                requestGeo(callId, entry, callback);
                requestMnp(callId, entry, callback);
            }
        }
        callback.onContactInfoComplete(callId, entry);
        if (entry.photo != null) {
            callback.onImageLoadComplete(callId, entry);
        }
    }

    /**
     * Waits on the application context (the screen may close first) for a service's answer about
     * this call, matched by its "callid" extra, once.
     */
    private abstract class ServiceAnswer extends BroadcastReceiver {
        private final String callId;

        ServiceAnswer(String callId, String action) {
            this.callId = callId;
            mContext.getApplicationContext().registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!callId.equals(intent.getStringExtra("callid"))) {
                return;
            }
            mContext.getApplicationContext().unregisterReceiver(this);
            onAnswer(intent);
        }

        abstract void onAnswer(Intent intent);
    }

    /** Asks the caller-id service about a caller not in the contacts; its answer goes into the entry and to the callback. */
    private void requestCis(final String callId, final NumberInfoCacheEntry entry, final NumberInfoCacheEntryCallback callback) {
        entry.isLoadingCISService = true;
        new ServiceAnswer(callId, "ru.lanlaren.cisservice") {
            @Override
            void onAnswer(Intent intent) {
                entry.isLoadingCISService = false;
                entry.cisDescription = new CisDescription(intent.getExtras());
                callback.onCISServiceComplete(callId, entry);
            }
        };
        CisDescription.startCisService(mContext, "incall", NetworkUtils.isNetworkConnected(mContext),
                mContext.getPackageName(), entry.number, callId, null, false, false, null);
    }

    /** Asks the region service where the caller's number is registered (region, operator); its answer goes into the entry and to the callback. */
    private void requestGeo(final String callId, final NumberInfoCacheEntry entry, final NumberInfoCacheEntryCallback callback) {
        entry.isLoadingGEOService = true;
        new ServiceAnswer(callId, "ru.lanlaren.geoservice") {
            @Override
            void onAnswer(Intent intent) {
                entry.isLoadingGEOService = false;
                GeoDescription geo = new GeoDescription(entry.number, callId, intent.getStringExtra("tag"), intent.getStringExtra("region"));
                geo.operator = intent.getStringExtra("operator");
                geo.isMobile = intent.getBooleanExtra("ismobile", false);
                geo.dataValid = intent.getBooleanExtra("data_valid", false);
                entry.geoDescription = geo;
                callback.onGEOServiceComplete(callId, entry);
            }
        };
        mContext.startService(new Intent(mContext, GEOService.class).putExtra("number", entry.number)
                .putExtra("package", mContext.getPackageName()).putExtra("callid", callId).putExtra("tag", "incall"));
    }

    /** Asks the offline caller-id database about the caller; its answer goes into the entry and to the callback. */
    private void requestOci(final String callId, final NumberInfoCacheEntry entry, final NumberInfoCacheEntryCallback callback) {
        entry.isLoadingOCIService = true;
        new ServiceAnswer(callId, "ru.lanlaren.ociservice") {
            @Override
            void onAnswer(Intent intent) {
                entry.isLoadingOCIService = false;
                entry.ociDescription = new CallerInfo(intent.getExtras());
                callback.onOCIServiceComplete(callId, entry);
            }
        };
        CallerInfo.startOciService(mContext, mContext.getPackageName(), entry.number, callId, "incall");
    }

    /** Asks the number-portability service which operator the caller's number now belongs to; its answer goes into the entry and to the callback. */
    private void requestMnp(final String callId, final NumberInfoCacheEntry entry, final NumberInfoCacheEntryCallback callback) {
        entry.isLoadingMNPService = true;
        new ServiceAnswer(callId, MnpResponse.ACTION) {
            @Override
            void onAnswer(Intent intent) {
                entry.isLoadingMNPService = false;
                entry.mnpDescription = new MnpResponse(intent.getExtras());
                callback.onMNPServiceComplete(callId, entry);
            }
        };
        MnpResponse.requestLookup(mContext, NetworkUtils.isNetworkConnected(mContext), mContext.getPackageName(), entry.number, callId, "incall", false, false);
    }

    public void clearCache() {
        mInfoMap.clear();
    }

    private NumberInfoCacheEntry lookup(Call call) {
        NumberInfoCacheEntry entry = new NumberInfoCacheEntry();
        String number = call.getNumber();
        entry.number = number;
        entry.isSipCall = call.getHandle() != null && "sip".equals(call.getHandle().getScheme());
        entry.contactLookupResult = 1;
        if (TextUtils.isEmpty(number)) {
            return entry;
        }
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            c = mContext.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                entry.contactID = c.getLong(0);
                entry.namePrimary = entry.nameAlternative = c.getString(1);
                entry.lookupKey = c.getString(2);
                int type = c.isNull(3) ? 0 : c.getInt(3);
                entry.label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        mContext.getResources(), type, c.getString(4)).toString();
                entry.contactPhotoId = c.isNull(5) ? 0 : c.getLong(5);
                String ringtone = c.getString(6);
                entry.contactRingtoneUri = TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
                entry.contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, entry.contactID);
                if (entry.lookupKey != null) {
                    entry.lookupUri = ContactsContract.Contacts.getLookupUri(entry.contactID, entry.lookupKey);
                }
                entry.contactLookupResult = 2;
                loadPhoto(entry);
            }
        } catch (Exception e) {
            Log.e(this, "Contact lookup failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return entry;
    }

    private void loadPhoto(NumberInfoCacheEntry entry) {
        if (entry.contactUri == null || entry.contactPhotoId == 0) {
            return;
        }
        try (InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                mContext.getContentResolver(), entry.contactUri, true)) {
            if (is != null) {
                entry.photo = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
                entry.isHiResPhoto = true;
            }
        } catch (Exception e) {
            Log.e(this, "Photo load failed", e);
        }
    }
}
