/*
 * Holds one caller-info lookup result as two parallel field sets, caption strings and display
 * values, plus request metadata, and moves it between components. The Bundle constructor parses
 * raw extras, normalises the vote counts and rating, and derives isProtocolV2, hasMoreIntents and
 * isEmpty. The Parcel constructor and writeToParcel copy every field, derived flags included, so
 * both must keep the same order. toString, toPlainString and getDisplayLabel turn a parsed
 * instance into text. Static helpers start the lookup service with an explicit Intent, broadcast a
 * cache-clear request, put CallerInfo values into an Intent, and check stored data and the
 * preference switch.
 */
package app.cis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;

import app.callerid.db.CisDbHelper;
import app.callerinfo.CallerInfo;
import app.model.NullSafePreferences;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;

/**
 * Each caption field such as displayName pairs with a display field such as diDisplayName; the
 * caption heads the value when the text builders render it.
 */
public class CisDescription implements Parcelable
{
    /**
     * Shared by every instance and filled on the first getDisplayLabel call that finds no name;
     * the shown code never resets it, so later calls reuse that first localized string.
     */
    public static String cachedUnknownName;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read. Booleans travel as bytes, and only the
     * value 1 reads as true.
     */
    private CisDescription(Parcel parcel)
    {        
        captchaRequest = parcel.readByte() == 1;
        needRerequest = parcel.readByte() == 1;
        dataValid = parcel.readByte() == 1;
        isEmpty = parcel.readByte() == 1;
        
        protocolVersion = parcel.readString();
        isProtocolV2 = parcel.readByte() == 1;

        internetAvailable = parcel.readByte() == 1;
        
        diDisplayName = parcel.readString();
        diCompany = parcel.readString();
        ratingValue = parcel.readInt();
        positiveCount = parcel.readInt();
        neutralCount = parcel.readInt();
        negativeCount = parcel.readInt();
        diPhoneNumber = parcel.readString();
        diPhoneLabel = parcel.readString();
        diNotes = parcel.readString();
        diNickname = parcel.readString();
        diGeoInfo = parcel.readString();
        diUserData1 = parcel.readString();
        diUserData2 = parcel.readString();
        diUserData3 = parcel.readString();
        diUserData4 = parcel.readString();
        diUserData5 = parcel.readString();
        
        displayName = parcel.readString();
        company = parcel.readString();
        resultRating = parcel.readString();
        positiveCountText = parcel.readString();
        neutralCountText = parcel.readString();
        negativeCountText = parcel.readString();
        phoneNumber = parcel.readString();
        phoneLabel = parcel.readString();
        notes = parcel.readString();
        nickname = parcel.readString();
        geoInfo = parcel.readString();
        userData1 = parcel.readString();
        userData2 = parcel.readString();
        userData3 = parcel.readString();
        userData4 = parcel.readString();
        userData5 = parcel.readString();
        
        number = parcel.readString();
        numberE164 = parcel.readString();
        callId = parcel.readString();
        tag = parcel.readString();        
        requester = parcel.readString();
        
        intentCount = parcel.readInt();
        intentProcessed = parcel.readInt();
        hasMoreIntents = parcel.readByte() == 1;
        
        requestTime = parcel.readLong();
        requestDuration = parcel.readLong();
        responseCached = parcel.readByte() == 1;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CisDescription> CREATOR = new Creator<CisDescription>()
    {
        @Override
        public CisDescription createFromParcel(Parcel parcel)
        {           
            CisDescription data = new CisDescription(parcel);
            return data;
        }

        @Override
        public CisDescription[] newArray(int size)
        {
            return new CisDescription[size];
        }
    };
    
    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the derived flags isEmpty, isProtocolV2 and hasMoreIntents as stored instead of
     * recomputing them, so a parcelled copy keeps whatever the Bundle constructor decided.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeByte((byte) (captchaRequest ? 1 : 0));
        parcel.writeByte((byte) (needRerequest ? 1 : 0));
        parcel.writeByte((byte) (dataValid  ? 1 : 0));
        parcel.writeByte((byte) (isEmpty  ? 1 : 0));
        
        parcel.writeString(protocolVersion);
        parcel.writeByte((byte) (isProtocolV2  ? 1 : 0));
        
        parcel.writeByte((byte) (internetAvailable  ? 1 : 0));
        
        parcel.writeString(diDisplayName);
        parcel.writeString(diCompany);
        parcel.writeInt(ratingValue);
        parcel.writeInt(positiveCount);
        parcel.writeInt(neutralCount);
        parcel.writeInt(negativeCount);
        parcel.writeString(diPhoneNumber);
        parcel.writeString(diPhoneLabel);
        parcel.writeString(diNotes);
        parcel.writeString(diNickname);
        parcel.writeString(diGeoInfo);
        parcel.writeString(diUserData1);
        parcel.writeString(diUserData2);
        parcel.writeString(diUserData3);
        parcel.writeString(diUserData4);
        parcel.writeString(diUserData5);
        
        parcel.writeString(displayName);
        parcel.writeString(company);
        parcel.writeString(resultRating);
        parcel.writeString(positiveCountText);
        parcel.writeString(neutralCountText);
        parcel.writeString(negativeCountText);
        parcel.writeString(phoneNumber);
        parcel.writeString(phoneLabel);
        parcel.writeString(notes);
        parcel.writeString(nickname);
        parcel.writeString(geoInfo);
        parcel.writeString(userData1);
        parcel.writeString(userData2);
        parcel.writeString(userData3);
        parcel.writeString(userData4);
        parcel.writeString(userData5);
        
        parcel.writeString(number);
        parcel.writeString(numberE164);
        parcel.writeString(callId);
        parcel.writeString(tag);        
        parcel.writeString(requester);        

        parcel.writeInt(intentCount);
        parcel.writeInt(intentProcessed);
        parcel.writeByte((byte) (hasMoreIntents  ? 1 : 0));
        
        parcel.writeLong(requestTime);
        parcel.writeLong(requestDuration);
        parcel.writeByte((byte) (responseCached ? 1 : 0));
    }

    /**
     * Missing string keys become null, missing booleans false, and missing longs 0. Numeric
     * display values go through getIntFromBundle, so -1 marks an absent or unparsable number.
     */
    public CisDescription(Bundle bundle)
    {  
        captchaRequest = bundle.getBoolean("captcharequest", false);
        needRerequest = bundle.getBoolean("needrerequest", false);
        dataValid = bundle.getBoolean("data_valid", false);
        internetAvailable = bundle.getBoolean("inetavailable", false);
        
        displayName = bundle.getString("t_displayname");
        company = bundle.getString("t_company");
        resultRating = bundle.getString("t_rating");
        positiveCountText = bundle.getString("t_positive_count");
        neutralCountText = bundle.getString("t_neutral_count");
        negativeCountText = bundle.getString("t_negative_count");
        phoneNumber = bundle.getString("t_phonenumber");
        phoneLabel = bundle.getString("t_phonelabel");
        notes = bundle.getString("t_notes");
        nickname = bundle.getString("t_nickname");
        geoInfo = bundle.getString("t_geoinfo");
        userData1 = bundle.getString("t_userdata1");
        userData2 = bundle.getString("t_userdata2");
        userData3 = bundle.getString("t_userdata3");
        userData4 = bundle.getString("t_userdata4");
        userData5 = bundle.getString("t_userdata5");
        
        diDisplayName = bundle.getString("di_displayname");
        diCompany = bundle.getString("di_company");
        diPhoneNumber = bundle.getString("di_phonenumber");
        diPhoneLabel = bundle.getString("di_phonelabel");
        diNotes = bundle.getString("di_notes");
        diNickname = bundle.getString("di_nickname");
        diGeoInfo = bundle.getString("di_geoinfo");
        
        positiveCount = getIntFromBundle(bundle, "di_positive_count");
        neutralCount = getIntFromBundle(bundle, "di_neutral_count");
        negativeCount = getIntFromBundle(bundle, "di_negative_count");
        ratingValue = getIntFromBundle(bundle, "di_rating");
                
        // When no count is positive, all three become -1, so appendRating hides them and the
        // isEmpty test below can pass; for example 0, 0 and -1 all turn into -1, while the
        // reported ratingValue is kept.
        if (positiveCount <= 0 && neutralCount <= 0 && negativeCount <= 0)
        {
            positiveCount = -1;
            neutralCount = -1;
            negativeCount = -1;
        }
        else
        {
            // With at least one positive count, negative counts are clamped to 0 before the
            // comparison. For example positive 3, neutral -1 and negative 1 give neutral 0, and 3
            // > 0 + 1 sets ratingValue 0. With positive 2, neutral 2 and negative 1, neither side
            // outweighs the rest, so ratingValue becomes 1.
            if (positiveCount < 0)
                positiveCount = 0;
            
            if (neutralCount < 0)
                neutralCount = 0;
            
            if (negativeCount < 0)
                negativeCount = 0;
            
            // the vote counts override the reported rating: 0 positive, 1 neutral, 2 negative
            if (negativeCount > positiveCount + neutralCount)
                ratingValue = 2;
            else if (positiveCount > neutralCount + negativeCount)
                ratingValue = 0;
            else 
                ratingValue = 1;
        }
        
        // Request identifiers come back unchanged from the extras so the result can be matched to
        // the lookup that asked for it.
        number = bundle.getString("number");
        numberE164 = bundle.getString("numbere164");
        callId = bundle.getString("callid");
        tag = bundle.getString("tag");
        requester = bundle.getString("requester");
        
        // A missing request_time gives 0, which toString formats as the start of the epoch in the
        // local time zone.
        requestTime = bundle.getLong("request_time");
        requestDuration = bundle.getLong("request_duration");
        responseCached = bundle.getBoolean("response_cashed", false);
        
        diUserData1 = bundle.getString("di_userdata1");
        diUserData2 = bundle.getString("di_userdata2");
        diUserData3 = bundle.getString("di_userdata3");
        diUserData4 = bundle.getString("di_userdata4");
        diUserData5 = bundle.getString("di_userdata5");
        
        // Without a protocol_version the version counts as "1". Any value other than exactly "2"
        // clears dataValid, which in turn forces isEmpty to true.
        protocolVersion = bundle.getString("protocol_version", "1");
        isProtocolV2 = "2".equals(protocolVersion);
        if (!isProtocolV2)
            dataValid = false;

        // If three reply intents are announced and one is processed, hasMoreIntents is true. When
        // both keys are missing, both counts are 0 and it is false.
        intentCount = bundle.getInt("intent_count", 0);
        intentProcessed = bundle.getInt("intent_processed", 0);
        hasMoreIntents = intentCount > intentProcessed;
    
        // Invalid data is always empty. Valid data is empty only when the rating and all three
        // counts are negative and all seven named display strings are empty; diUserData1 to
        // diUserData5 are not part of this test.
        if (!dataValid)
            isEmpty = true;
        else
            isEmpty = ratingValue < 0 &&
                      positiveCount < 0 && 
                      neutralCount < 0 &&
                      negativeCount < 0 &&
                      TextUtils.isEmpty(diDisplayName) && 
                      TextUtils.isEmpty(diCompany) && 
                      TextUtils.isEmpty(diPhoneNumber) && 
                      TextUtils.isEmpty(diPhoneLabel) && 
                      TextUtils.isEmpty(diNotes) && 
                      TextUtils.isEmpty(diNickname) && 
                      TextUtils.isEmpty(diGeoInfo);
    }
    
    /**
     * Tests the raw caption extras against four marker strings and returns true on the first
     * match. An extra that is absent never matches because the comparison is made on the constant.
     */
    public static boolean isUserReviewIntent(Intent intent)
    {
        if ("user_review_rating".equals(intent.getStringExtra("t_rating")))
            return true;
        
        if ("user_review_category".equals(intent.getStringExtra("t_nickname")))
            return true;
        
        if ("user_review_title".equals(intent.getStringExtra("t_displayname")))
            return true;
        
        if ("user_review_comment".equals(intent.getStringExtra("t_notes")))
            return true;
        
        return false;
    }
    
    /**
     * Makes the same marker test as isUserReviewIntent on a parsed instance's caption fields; both
     * methods must use the same marker and field pairs to agree.
     */
    public boolean isUserReviewData()
    {
        if ("user_review_rating".equals(resultRating))
            return true;
        
        if ("user_review_category".equals(nickname))
            return true;
        
        if ("user_review_title".equals(displayName))
            return true;
        
        if ("user_review_comment".equals(notes))
            return true;
        
        return false;
    }
    
    /**
     * Returns true as soon as the service list reports CIS object services. Otherwise it counts
     * rows in the cis_records table and returns true only for a positive count. A database that is
     * still unavailable after the reopen attempt leaves the count at 0, so the result is false.
     */
    public static boolean hasStoredData(Context context)
    {
        if (WSInternetServicesList.hasCISObjectServices(context, "cis"))
            return true;

        CisDbHelper cisDataBase = CisDbHelper.getInstance(context);
        long cisRecCount = 0;        
        SQLiteDatabase database = cisDataBase.database;
        // A null or closed handle is reopened first, and the field is then read again because
        // reopenDatabase may replace the handle.
        if (database == null || !database.isOpen())
        {
            cisDataBase.reopenDatabase();
        }
        database = cisDataBase.database;
        
        if (database != null && database.isOpen())
            cisRecCount = DatabaseUtils.queryNumEntries(cisDataBase.database, "cis_records");

        if (cisRecCount > 0)
            return true;
        
        return false;
    }
    
    /**
     * Reads service_allowed from the cis preferences opened in mode 0. Both an absent key and a
     * null preferences object give false, so the service is off until the flag is written.
     */
    public static boolean isServiceAllowed(Context context)
    {
        SharedPreferences sharedPrefs = NullSafePreferences.open(context, "cis", 0).prefs;
        if (sharedPrefs != null)
        {          
            return sharedPrefs.getBoolean("service_allowed", false);
        }

        return false;
    }
    
    /**
     * Only string-typed extras are parsed. It returns -1 when the extra is absent, empty or not a
     * valid int; "12a" and "3000000000", which overflows int, both give -1.
     */
    public static int getIntExtraSafe(Intent intent, String name)
    {
        int retVal = -1;
        String strExtra = intent.getStringExtra(name);
        if (!TextUtils.isEmpty(strExtra))
        {
            try
            {
                retVal = Integer.valueOf(strExtra);
            }
            catch (Exception e)
            {
            }
        }
        
        return retVal;
    }
    
    /**
     * Accepts Integer, String or Long values and returns -1 for an absent key, any other type or
     * an unparsable string. A String holds a decimal number, as putDisplayExtras writes it.
     */
    public final int getIntFromBundle(Bundle bundle, String name)
    {
        int retVal = -1;
        Object objVal = bundle.get(name);
        if (objVal instanceof Integer)
        {
            retVal = bundle.getInt(name, -1);
        }
        else if (objVal instanceof String)
        {
            String strExtra = bundle.getString(name);
            if (!TextUtils.isEmpty(strExtra))
            {
                try
                {
                    retVal = Integer.valueOf(strExtra);
                }
                catch (Exception e)
                {
                }
            }            
        }
        else if (objVal instanceof Long)
        {
            // The cast keeps only the low 32 bits, so 4294967297L becomes 1.
            retVal = (int) bundle.getLong(name, -1);
        }
        
        return retVal;
    }

    /**
     * For each of seven values it removes the old display and caption extras first, so values from
     * an earlier lookup cannot survive, then writes new ones only when present. Numbers are
     * written as strings, which getIntFromBundle parses back. A null ci leaves the intent
     * untouched.
     */
    public static void putDisplayExtras(Intent intent, CallerInfo ci)
    {
        if (ci != null)
        {
            intent.removeExtra("di_displayname");
            intent.removeExtra("t_displayname");
            if (!TextUtils.isEmpty(ci.title))
            {
                intent.putExtra("di_displayname", ci.title);
                intent.putExtra("t_displayname", "oci_displayname");
            }
            
            intent.removeExtra("di_nickname");
            intent.removeExtra("t_nickname");
            if (!TextUtils.isEmpty(ci.titleCategory))
            {
                intent.putExtra("di_nickname", ci.titleCategory);
                intent.putExtra("t_nickname", "oci_nickname");
            }

            intent.removeExtra("di_notes");
            intent.removeExtra("t_notes");
            if (!TextUtils.isEmpty(ci.subtitle))
            {
                intent.putExtra("di_notes", ci.subtitle);
                intent.putExtra("t_notes", "oci_notes");
            }
            
            intent.removeExtra("di_rating");
            intent.removeExtra("t_rating");
            // A negative rating or count means no value, so neither extra is written and the
            // Bundle constructor later reads -1.
            if (ci.communityRating >= 0)
            {
                intent.putExtra("di_rating", String.valueOf(ci.communityRating));
                intent.putExtra("t_rating", "oci_rating");
            }
            
            intent.removeExtra("di_positive_count");
            intent.removeExtra("t_positive_count");
            if (ci.communityPositiveCount >= 0)
            {
                intent.putExtra("di_positive_count", String.valueOf(ci.communityPositiveCount));
                intent.putExtra("t_positive_count", "oci_count_positive");
            }
            
            intent.removeExtra("di_negative_count");
            intent.removeExtra("t_negative_count");
            if (ci.communityNegativeCount >= 0)
            {
                intent.putExtra("di_negative_count", String.valueOf(ci.communityNegativeCount));
                intent.putExtra("t_negative_count", "oci_count_negative");
            }
            
            intent.removeExtra("di_neutral_count");
            intent.removeExtra("t_neutral_count");
            if (ci.communityNeutralCount >= 0)
            {
                intent.putExtra("di_neutral_count", String.valueOf(ci.communityNeutralCount));
                intent.putExtra("t_neutral_count", "oci_count_neutral");
            }
        }
    }

    /**
     * Builds a multi-section text with a blank line between sections. Each section has a heading
     * line and a value line, and the heading shows the caption followed by the fallback label in
     * brackets. Name fields, counts, the rating, notes and user data appear only when present, and
     * the metadata sections always follow.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        appendField(builder, diDisplayName, this.displayName, "Display name", true);
        appendField(builder, diNickname, this.nickname, "Nickname", true);
        appendField(builder, diCompany, this.company, "Company", true);
        appendField(builder, diPhoneNumber, this.phoneNumber, "Phone number", true);
        appendField(builder, diPhoneLabel, this.phoneLabel, "Phone label", true);
        appendField(builder, diGeoInfo, this.geoInfo, "Geo info", true);
        
        appendRating(builder, positiveCount, positiveCountText, "Positive Rating Count", true);
        appendRating(builder, neutralCount, neutralCountText, "Neutral Rating Count", true);
        appendRating(builder, negativeCount, negativeCountText, "Negative Rating Count", true);
        
        // Only values 0, 1 and 2 map to a word; any other non-negative value prints the heading
        // with an empty line under it.
        if (ratingValue >= 0)
        {
            if (builder.length() > 0) builder.append("\n\n");
            String label = "Result Rating";
            if (TextUtils.isEmpty(resultRating))
            {
                builder.append(label);
            }
            else
            {
                builder.append(resultRating);
                builder.append(" [");
                builder.append(label);
                builder.append(']');
            }
            
            builder.append('\n');
            
            if (ratingValue == 0)
                builder.append("POSITIVE");
            else if (ratingValue == 2)
                builder.append("NEGATIVE");
            else if (ratingValue == 1)
                builder.append("NEUTRAL");
        }
        
        appendField(builder, diNotes, this.notes, "Notes", true);
        appendField(builder, diUserData1, this.userData1, "User Data 1", true);
        appendField(builder, diUserData2, this.userData2, "User Data 2", true);
        appendField(builder, diUserData3, this.userData3, "User Data 3", true);
        appendField(builder, diUserData4, this.userData4, "User Data 4", true);
        appendField(builder, diUserData5, this.userData5, "User Data 5", true);
        
        // This first metadata section always follows, so the result is never empty; the length
        // check only avoids a leading blank line when no field section came before.
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("Response Cashed");
        builder.append('\n');
        builder.append(responseCached ? "Yes" : "No");
        
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("Request Time");
        builder.append('\n');
        // The long is formatted as milliseconds since the epoch in the default locale's short date
        // and time style.
        builder.append(DateFormat.getInstance().format(requestTime));
        
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("Request Duration");
        builder.append('\n');
        builder.append(requestDuration);
        builder.append(" ms");
        
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("Protocol: v");
        builder.append(protocolVersion);
        
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("isValid: ");
        builder.append(dataValid);
        
        if (builder.length() > 0) builder.append("\n\n");
        builder.append("isInternetAvailable: ");
        builder.append(internetAvailable);
        
        return builder.toString();
    }
    
    /**
     * Holds the same text fields as toString, but without bracketed labels, vote counts, the
     * rating or request metadata; a caption, when present, still replaces the fallback label.
     */
    public String toPlainString()
    {
        StringBuilder builder = new StringBuilder();
        appendField(builder, diDisplayName, this.displayName, "Display name", false);
        appendField(builder, diNickname, this.nickname, "Nickname", false);
        appendField(builder, diCompany, this.company, "Company", false);
        appendField(builder, diPhoneNumber, this.phoneNumber, "Phone number", false);
        appendField(builder, diPhoneLabel, this.phoneLabel, "Phone label", false);
        appendField(builder, diGeoInfo, this.geoInfo, "Geo info", false);
        
        appendField(builder, diNotes, this.notes, "Notes", false);
        appendField(builder, diUserData1, this.userData1, "User Data 1", false);
        appendField(builder, diUserData2, this.userData2, "User Data 2", false);
        appendField(builder, diUserData3, this.userData3, "User Data 3", false);
        appendField(builder, diUserData4, this.userData4, "User Data 4", false);
        appendField(builder, diUserData5, this.userData5, "User Data 5", false);
        
        return builder.toString();
    }

    /**
     * Gives "Name (Nickname)" when both are present and either one alone otherwise; both empty
     * gives the platform's unknown-name string, cached in cachedUnknownName.
     */
    public String getDisplayLabel(Context context)
    {
        StringBuilder builder = new StringBuilder();
        
        boolean hasDisplayName = !TextUtils.isEmpty(diDisplayName);
        if (hasDisplayName)
            builder.append(diDisplayName);
        
        boolean hasNickname = !TextUtils.isEmpty(diNickname);
        if (hasNickname)
        {
            if (hasDisplayName)
                builder.append(" (");
            
            builder.append(diNickname);            
            if (hasDisplayName)
                builder.append(")");
        }
        
        String displayLabel;
        if (hasDisplayName || hasNickname)            
            displayLabel = builder.toString();
        else 
        {
            if (cachedUnknownName == null)
                cachedUnknownName = context.getString(android.R.string.unknownName);
            displayLabel = cachedUnknownName;
        }
        
        // The fallback lookup is the only way to get null here; this guard keeps the returned
        // label non-null.
        if (displayLabel == null)
            displayLabel = "";
        
        return displayLabel;
    }
    
    /**
     * Nothing is added when the value is empty. With value "X", an empty caption and label
     * "Company", it adds "Company\nX". With caption "Org" and addLabel true it adds "Org
     * [Company]\nX", and with addLabel false just "Org\nX".
     */
    public final void appendField(StringBuilder builder, String value,
            String aboveText, String label, boolean addLabel)
    {
        if (!TextUtils.isEmpty(value))
        {
            if (builder.length() > 0) builder.append("\n\n");
            if (TextUtils.isEmpty(aboveText))
                builder.append(label);
            else
            {
                builder.append(aboveText);
                if (addLabel)
                {
                    builder.append(" [");
                    builder.append(label);
                    builder.append(']');
                }
            }
            
            builder.append('\n');
            builder.append(value);
        }
    }
    
    /**
     * Same layout as appendField but gated on value >= 0, so a count of 0 is printed and the -1
     * marker is hidden.
     */
    public final void appendRating(StringBuilder builder, int value,
            String aboveText, String label, boolean addLabel)
    {
        if (value >= 0)
        {
            if (builder.length() > 0) builder.append("\n\n");
            if (TextUtils.isEmpty(aboveText))
                builder.append(label);
            else
            {
                builder.append(aboveText);
                if (addLabel)
                {
                    builder.append(" [");
                    builder.append(label);
                    builder.append(']');
                }
            }
            
            builder.append('\n');
            builder.append(value);
        }
    }
    
    /**
     * Sends an explicit-component intent carrying the lookup request. startService gives null when
     * no matching service is found; any exception is logged and reported as false, so callers only
     * learn whether the start request was accepted.
     */
    public static boolean startCisService(Context context,
            String requester,
            boolean internetAvailable, String packageName, String number, String callId,  
            String tag, boolean forceRequest, boolean fromJournal, CallerInfo ci) 
    {        
        ComponentName cn = null;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("ru.lanlaren.acontactnextdonateedition", "ru.lanlaren.acontactnext.cis.CIService"));

        intent.putExtra("package", packageName);
        intent.putExtra("number", number);
        intent.putExtra("callid", callId);
        // the tag argument is passed on so the reply can be matched to the caller
        intent.putExtra("tag", tag);
        intent.putExtra("forcerequest", forceRequest);
        intent.putExtra("only", fromJournal);
              
        intent.putExtra("inetavailable", internetAvailable);
        // The boolean tells the receiver whether a yacbdata extra follows, so it need not probe
        // for the object.
        intent.putExtra("hasyacbdata", ci != null);
        if (ci != null)
            intent.putExtra("yacbdata", ci);

        intent.putExtra("requester", requester);
        
        try
        {
            cn = context.startService(intent);
        }
        catch (Exception e)
        {
            Log.e("ClassCISDescription", e.toString());
        }

        return cn != null;
    }
    
    /**
     * Sends a broadcast, limited to one package, whose extras look like a complete, valid
     * version-2 reply for the number "clearcache". When the Bundle constructor parses it,
     * isProtocolV2 is true, dataValid stays true and hasMoreIntents is false because count and
     * processed are both 1. Send failures are only logged.
     */
    public static void clearCache(Context context)
    {        
        Intent intent = new Intent("ru.lanlaren.cisservice"); 
        intent.setPackage("ru.lanlaren.acontactnextdonateedition");
        intent.putExtra("number", "clearcache");
        intent.putExtra("protocol_version", "2");
        intent.putExtra("request_time", System.currentTimeMillis());
        intent.putExtra("request_duration", 0L);
        intent.putExtra("data_valid", true);
        intent.putExtra("response_cashed", false);
        int intentCount = 1;
        intent.putExtra("intent_count", intentCount);
        intent.putExtra("intent_processed", intentCount);

        try 
        {
            context.sendBroadcast(intent);             
        }
        catch (Exception e)
        {
            Log.e("ClassCISDescription", e.toString());
        }        
    }
    
    /**
     * Set only by the Bundle constructor from protocolVersion; a parcelled copy carries the stored
     * value.
     */
    public boolean isProtocolV2;
    public String protocolVersion;

    /**
     * Derived in the Bundle constructor and always true when dataValid is false.
     */
    public boolean isEmpty;

    public boolean dataValid;
    public boolean captchaRequest;
    public boolean needRerequest;
    public boolean internetAvailable;

    public String number;
    public String numberE164;
    public String callId;
    public String tag;
    public String requester;
    
    /**
     * Number of reply intents announced and already handled; hasMoreIntents is true when the first
     * exceeds the second.
     */
    public int intentCount;
    public int intentProcessed;
    public boolean hasMoreIntents;

    // captions shown above the display values
    public String displayName;
    public String company;
    public String resultRating;
    public String positiveCountText;
    public String neutralCountText;
    public String negativeCountText;
    public String phoneNumber;
    public String phoneLabel;
    public String notes;
    public String nickname;
    public String geoInfo;
    public String userData1;
    public String userData2;
    public String userData3;
    public String userData4;
    public String userData5;

    // display values
    public String diDisplayName;
    public String diCompany;
    /**
     * After the Bundle constructor, -1 means no rating and 0, 1 and 2 mean positive, neutral and
     * negative. A reported value is kept only when no count is positive.
     */
    public int ratingValue;
    /**
     * The three counts are either all -1 or all zero or more after the Bundle constructor.
     */
    public int positiveCount;
    public int neutralCount;
    public int negativeCount;
    public String diPhoneNumber;
    public String diPhoneLabel;
    public String diNotes;
    public String diNickname;
    public String diGeoInfo;
    public String diUserData1;
    public String diUserData2;
    public String diUserData3;
    public String diUserData4;
    public String diUserData5;

    /**
     * Time in milliseconds since the epoch; requestDuration is also in milliseconds, as toString's
     * " ms" suffix shows.
     */
    public long requestTime;
    public long requestDuration;
    public boolean responseCached;
}
