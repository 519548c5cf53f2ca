/*
 * Keeps a local SQLite copy of the system call log and raw contacts in step with the platform
 * providers, and builds place and carrier text for phone numbers. getGeoDescription parses a
 * number with libphonenumber against a locale, region and country code that are worked out once,
 * then stores the result per input string in formattingCache. syncCallLogItems compares local
 * calllog ids with provider ids, deletes ids that are gone, fills new ones, then reindexes and
 * broadcasts. syncRawContactsData merges two raw-contact lists, both sorted by contact id, to find
 * contacts that changed, then purges and rebuilds them across several tables and caches. Both sync
 * methods open the database themselves when it is closed, and they share the database, the
 * resolver and the static flags.
 */
package ru.lanlaren.acontactnext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import app.model.BlockedNumberList;
import app.model.ContactStat;
import app.model.DialRule;
import app.model.TimedEvent;
import region.RegionResolver;
import app.settings.ContactUtils;
import app.util.TextJoiner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ContactsDatabase {

    public static Context        appContext;
    public static DBService    dbService;
    public static int            count;
    public StringBuffer logBuffer;
    public int state;
	
    public boolean paused         = false;
    public boolean dirty2          = false;
    public static boolean category5Enabled2 = true;
    
    public BlockedNumberList syncState    = null;
    public HashMap<String, ContactStat> contactsByNumber   = new HashMap<String, ContactStat>();
    public HashMap<Long, ContactStat> contactsById2 = new HashMap<Long, ContactStat>();
    public HashMap<Long, String> namesById     = new HashMap<Long, String>();
	
    public ContactsDatabaseHelper dbHelper;
    public ContentResolver resolver;
    public SQLiteDatabase database;
    public static final String[] callLogProjection = new String[] {"ROWID as _id", "key", "title", "summary", "path"};

    public HashMap<Long, TimedEvent> contactsById = new HashMap<Long, TimedEvent>(); // Таблица последних событий по id контакта.
    
    public static CharMapping[] cachedGroups = new CharMapping[0];
    public static boolean[] columnEnabled = new boolean[] {true, true, true, true, true, true, false, false, true};
    public static int timeOffsetHours;
    public static boolean callogTimeFormatEnabled;
    /**
     * When true, syncCallLogItems keeps local calllog rows whose ids no longer exist in the
     * provider instead of deleting them.
     */
    public static boolean deleteExisting = false;
    public static String selectFilter;

    public static String defaultCountryName;
    public boolean mnpEnabled;
    public boolean autoSync;
    public boolean autoIdentify;
    public ArrayList<DialRule> dialRules = new ArrayList<DialRule>();
    /**
     * While true, syncCallLogItems only fills new rows and skips the contact and statistics
     * updates, the reindexing and the broadcast.
     */
    public static boolean dialRulesLoaded       = false;
    public static boolean flagT   = true;
    public static boolean flagV   = true;    // Флаг: определять оператора номера.
    public static boolean flagW = true;    // Флаг: определять местоположение номера телефона.
    public static boolean alwaysShowCountry = false; // Показывать страну номера, даже если код страны в номере совпадает с кодом страны текущего региона.
	
    /**
     * locale, regionCode and countryCode start empty (null, or -1 for countryCode) and are set on
     * the first uncached lookup in getGeoDescription; every later number reuses them.
     */
    public Locale locale = null;
    public String regionCode = null;
    public int countryCode     = -1;
    /**
     * Keyed by the exact input string, so two spellings of the same number are parsed and cached
     * separately; failed parses are cached too.
     */
    public HashMap<String,DisplayName> formattingCache = new HashMap<String,DisplayName>(); // Кэш сведений о номере: номер телефона -> описание.
	
    /**
     * Returns the text of a cached or newly built DisplayName, or null when context is null, flagW
     * is off or the number is empty.
     */
    public String getGeoDescription(Context context, String number) {
        if (context == null || !flagW) return null;
        if ((number == null) || (TextUtils.isEmpty(number))) return null;

        DisplayName geo = null;
        // On a cache hit nothing is parsed again; the only extra work is the retry below, which
        // runs when hasName is set, hasLabel is clear and paused is true, and stores
        // startMnpLookup's result in hasLabel.
        if (formattingCache.containsKey(number)) {
            geo = formattingCache.get(number);
            if (geo != null && geo.hasName && !geo.hasLabel && paused)
                geo.hasLabel = startMnpLookup(appContext, geo.extra, number, null);
        } else {
            PhoneNumberUtil phoneUtil  = PhoneNumberUtil.getInstance();
            PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

            if (locale == null)
                locale = context.getResources().getConfiguration().locale;

            if (regionCode == null)
                regionCode = RegionResolver.getRegionCode(context, locale);
            if (countryCode == -1)
                countryCode = phoneUtil.getCountryCodeForRegion(regionCode);

            PhoneNumberToCarrierMapper carrierMapper = null;
            if (flagV)
                carrierMapper = PhoneNumberToCarrierMapper.getInstance();

            boolean hasMnp = false, hasCare = false, nodata = false;
            Phonenumber.PhoneNumber pn;
            String description = null, origin = null, carrier = null, e164 = null;

            // An unparseable number leaves pn null, so an entry with all-null fields is still
            // cached and the same string is not parsed again.
            try {
                pn = phoneUtil.parse(number, regionCode);
            } catch (NumberParseException e) {
                pn = null;
            }

            if ((pn != null) && (phoneUtil != null) && (phoneUtil.isValidNumber(pn))) {
                description = geocoder.getDescriptionForValidNumber(pn, locale);
                String country = geocoder.getCountryNameForNumber(pn, locale);

                // Example: with region code 7, a Moscow number gets just "Moscow", while a code-49
                // number with description "Berlin" and country "Germany" becomes "Berlin,
                // Germany"; the country is also left off when the description already contains it.
                if (!TextUtils.isEmpty(description)) {
                    if (!TextUtils.isEmpty(country) && (alwaysShowCountry || countryCode != pn.getCountryCode()) && (!description.contains(country)))
                        description = TextJoiner.concat(description, ", ", country);
                } else if (!TextUtils.isEmpty(country))
                    description = country;
                else
                    description = null;

                // The operator lookup runs only when all three flags are set, so e164 stays null
                // otherwise and is passed as null to DisplayName.
                if (autoIdentify && mnpEnabled && flagV) {
                    e164   = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
                    origin = getMnpOperator(e164, number, true, null);
                    // Ответы "-1" и "-2" - служебные коды, а не название оператора.
                    if ("-1".equals(origin)) {
                        nodata = true;
                        origin = null;
                    } else if ("-2".equals(origin)) {
                        nodata = true;
                        hasCare = true;
                        origin = null;
                    }
                }

                // Uses offline carrier data only; hasMnp takes the result of isMobile.
                if (carrierMapper != null) {
                    carrier = carrierMapper.getNameForNumber(pn, locale);
                    hasMnp  = carrierMapper.isMobile(pn);
                }
            }

            geo = new DisplayName(description, carrier, origin, hasMnp, nodata, hasCare, e164);
            formattingCache.put(number, geo);
        }

        return (geo != null) ? geo.text : null;
    }

    /**
     * Синхронизация таблицы calllog с системным журналом вызовов.
     */
    public boolean syncCallLogItems(boolean getKeys) {

        // Returns false before any database work when the h check fails.
        if (!com.nabinbhandari.android.permissions.a_2.h(appContext)) return false;

        // Opens the database lazily; the second check covers an openDatabase call that leaves it
        // null or closed.
        if ((database == null) || (!database.isOpen()))
            openDatabase();

        if ((database == null) || (!database.isOpen())) return false;

        boolean ok = false;
        // Holds the local calllog ids. After the provider pass it keeps only ids the provider no
        // longer has. If this query fails, the set stays empty and every provider id is treated as
        // new.
        HashSet<Long> existing = new HashSet<Long>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select _id from calllog", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    existing.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeCalllogItems Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Builds an SQL " IN (…)" tail. ok serves both as the comma flag and as the "something
        // new" flag. Example: provider ids 5,6,7 and local ids 5,9 give existing={9} and newIds "
        // IN (6,7)".
        StringBuffer newIds = new StringBuffer(" IN (");
        cursor = null;
        try {
            cursor = resolver.query(myApplication.callLogUri, new String[] {"_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    if (existing.contains(id))
                        existing.remove(id);
                    else {
                        if (ok)
                            newIds.append(',');

                        newIds.append(cursor.getString(0));
                        ok = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeCalllogItems Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The closing parenthesis is always appended, but the clause is only used when ok is true,
        // so an empty " IN ()" never reaches SQL.
        newIds.append(')');

        boolean deleted = false;
        if ((existing.size() > 0) && (!deleteExisting)) {
            StringBuffer removeIds = new StringBuffer(" IN (");
            boolean ok2 = false;
            for (long id : existing) {
                if (ok2)
                    removeIds.append(',');

                removeIds.append(id);
                ok2 = true;
            }
            removeIds.append(')');
            if (ok2) {
                String values = removeIds.toString();
                execSqlSafely(database, "delete from calllog where _id" + values);
                deleted = true;
            }
        }

        // changed stays true once new ids exist, even if filling throws, because the exception is
        // only logged; with no new ids it reports whether stale rows were deleted.
        boolean changed = true;
        if (ok) {
            String values = newIds.toString();
            try {
                String filter = "_id" + values;
                // The keys returned by fillCallLogTable drive the contact update and the
                // statistics refresh for just the inserted rows.
                String keys = fillCallLogTable(database, filter);
                if (!dialRulesLoaded) {
                    updateContactsByCalllog(keys);
                    updateCallLogItems(database, values);
                    refreshStatistics(database, keys, null, false);
                }
            } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());			
        	    }
        } else
            changed = deleted;
        existing.clear();
        // Reindexing and the type-0 reload broadcast happen only after a real change, and the
        // broadcast also needs getKeys.
        if (!dialRulesLoaded) {
            if (changed)
                reindexCallLog(database, null);
            if (getKeys && changed)
                sendReloadBroadcast(0);	
        }
        return changed;
    }
	
    /**
     * Синхронизация id контактов и их версий с системными raw-контактами.
    */
    public void syncRawContactsData(boolean sendIntent) {
        if ((database == null) || (!database.isOpen()))
            openDatabase();

        if ((database == null) || (!database.isOpen())) return;

        long[] oldIds = null, newIds = null;
        int[]  oldVers = null;
        int j = 0, rowCount = 0;
        HashSet<Long> removed = new HashSet<Long>();
        Cursor cursor = null;
        try {
            // Provider rows are sorted by contact_id, then _id, to match the local query below.
            // The parallel arrays hold raw _id in oldIds, contact_id in newIds and version in
            // oldVers. If the query fails or returns nothing, rowCount is 0 and every local
            // contact ends up in removed.
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {"_id", "contact_id", "version"}, buildAccountFilter(true), null, "contact_id ASC, _id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int num = cursor.getCount();
                if (num > 0) {
                    oldIds = new long[num];
                    newIds = new long[num];
                    oldVers = new int[num];
                    do {
                        oldIds[rowCount] = cursor.getLong(0);
                        newIds[rowCount] = cursor.getLong(1);
                        oldVers[rowCount] = cursor.getInt(2);
                        rowCount++;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeRawContactsData Exception="+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Сравнение локальной таблицы raw_contacts с системной выборкой:
        // изменённые, удалённые и новые контакты попадают в removed.
        long id1 = -1;
        cursor = null;
        try {
            // Same ordering as the provider query, so one forward pass with index j into the
            // arrays is enough to compare them.
            cursor = database.rawQuery("select raw_contact_id, contact_id, version from raw_contacts order by contact_id ASC, raw_contact_id ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                rows:
                do {
                    long id = cursor.getLong(1);
                    // id1 is the contact id last marked or skipped; later local rows of that
                    // contact are ignored.
                    if (id1 == id)
                        continue;
                    long id0 = cursor.getLong(0);
                    int version = cursor.getInt(2);
                    // On the same contact id, rows whose raw id and version both match advance j.
                    // On any mismatch, j skips the rest of that contact's provider rows and the
                    // contact is marked below.
                    if (j < rowCount) {
                        if (id == newIds[j]) {
                            if ((id0 == oldIds[j]) && (version == oldVers[j])) {
                                j++;
                                continue;
                            }
                            while (++j < rowCount && newIds[j] == id) {}
                        } else if (id > newIds[j]) {
                            id1 = newIds[j];
                            if (!removed.contains(id1))
                                removed.add(id1);
                            while (true) {
                                if (j >= rowCount)
                                    continue rows;
                                if (newIds[j] != id1) {
                                    if (newIds[j] == id) {
                                        if ((id0 == oldIds[j]) && (version == oldVers[j])) {
                                            j++;
                                            continue rows;
                                        }
                                        while (++j < rowCount && newIds[j] == id) {}
                                        break;
                                    }
                                    if (newIds[j] > id)
                                        break;
                                    id1 = newIds[j];
                                    if (!removed.contains(id1))
                                        removed.add(id1);
                                }
                                j++;
                            }
                        }
                    }
                    if (!removed.contains(id))
                        removed.add(id);
                    id1 = id;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("AGC_DBContacts", "synchronizeRawContactsData Exception="+e.toString());
        } finally {
		if (cursor != null)
		    cursor.close();
        }
        // Provider rows left after the local pass belong to contacts that are missing locally;
        // each distinct contact id is marked.
        if (j < rowCount) {
            id1 = newIds[j];
            removed.add(id1);
            j++;
            while (j < rowCount) {
                if (id1 != newIds[j]) {
                    id1 = newIds[j];
                    if (!removed.contains(id1))
                        removed.add(id1);
                }
                j++;
            }
        }

        boolean ok = false;
        // removed mixes new, changed and deleted contact ids; all are purged and rebuilt the same
        // way, and the quick-contact, id and photo caches are cleared for each.
        if (removed.size() > 0) {
            StringBuffer removeIds = new StringBuffer(" IN (");
            boolean ok2 = false;
            for (long id : removed) {
                if (ok2)
                    removeIds.append(',');
                removeIds.append(id);
                removeQuickContact(id);
                removeFromIdCache(id);
                if (dbService != null)
                    if ((dbService.contactPhotoLoader != null) && (dbService.contactPhotoLoader.memoryCache.bitmaps.containsKey(id)))
                        dbService.contactPhotoLoader.memoryCache.bitmaps.remove(id);
                ok2 = true;
            }
            String values = removeIds.append(')').toString();
            try {
        	    // The cache steps run first, while the local rows for these ids still exist. Then
        	    // four tables lose those contacts, phones and contacts are refilled from the
        	    // provider, and the call log, caches and statistics are rebuilt in that order.
        	    String accountFilter = buildAccountFilter(false);
        	    cacheNicknames(values, accountFilter);
        	    cacheNotes(values, accountFilter);
        	    cacheOrganizations(values, accountFilter);
        	    cacheCustomDisplayNames(values);
        	    execSqlSafely(database, "delete from raw_contacts where contact_id" + values);
        	    execSqlSafely(database, "delete from contacts where _id" + values);
        	    execSqlSafely(database, "delete from identifynumber where contact_id" + values);
        	    execSqlSafely(database, "delete from contacts_statistics where contact_id" + values);
        	    cachePhones(database, values, accountFilter);
        	    fillTableContacts(database, values, buildAccountFilter(true));
        	    reindexCallLog(database, null);
        	    clearCaches();
        	    refreshStatistics(database, null, values, false);
            } catch (Exception e) {
                ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
            }
            removed.clear();
            ok = true;
        }
        if (sendIntent && ok)
            sendReloadBroadcast(1);
    }

}
