/*
 * Holds the data gathered about one phone number: contact fields, photo, loading flags for the
 * photo, contact interactions and the OCI, CIS, GEO and MNP services, and the descriptions those
 * services return. modifyEntryByCISDescription overlays non-empty fields of cisDescription onto
 * the entry and may replace ociDescription. modifyEntryByOCIDescription copies category and
 * subtitle from ociDescription into nickName and notes, so whichever of the two runs last decides
 * those fields. Each method first clears its own "modified" flags, so they describe only its
 * latest call. toString builds a debug dump, rendering the MNP and GEO descriptions as JSON.
 */
package ru.lanlaren.acontactnext.incallui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.callerinfo.CallerInfo;
import app.cis.CisDescription;
import text.TextBuilder;
import geo.GeoDescription;
import mnp.MnpResponse;
import objects.ToStringHelper;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanlaren.acontactnextdonateedition.R;

public class NumberInfoCacheEntry {

	public String nameAlternative;
	public String nickName;
	public String namePrimary;
	public String nameForDisplayContactsPhotoAndVideo;
	public String number;
	public String location;
	public GeoDescription geoDescription;
	public MnpResponse mnpDescription;
	public boolean isHiResPhoto;
	public String label;
	public String orgTitle;
	public String notes;
	public Uri contactUri;
	public long contactID;
	public List<Pair<Calendar, Calendar>> openingHours;
	public Uri lookupUri;
	public String lookupKey;
	public String numberE164;
	public Uri displayPhotoUri;
	public long contactPhotoId;
	public boolean isSipCall;
	public Address locationAddress;
	/**
	 * Defaults to 1, unlike the other numeric fields, which start at 0.
	 */
	public int contactLookupResult = 1;
	public boolean didLocalLookupLock;
	public Uri contactRingtoneUri;
	public long userType = 0;
	public CallerInfo ociDescription;
	public CisDescription cisDescription;

	public Drawable photo;

	/**
	 * toString prints only the OCI, MNP, GEO and CIS loading flags, not the photo or
	 * contact-interactions ones.
	 */
	public boolean isLoadingPhoto;
	public boolean isLoadingContactInteractions;
	public boolean isLoadingOCIService;
	public boolean isLoadingCISService;
	public boolean isLoadingGEOService;
	public boolean isLoadingMNPService;

	/**
	 * Record which fields the last modify call overwrote; the CIS flags are set by
	 * modifyEntryByCISDescription and the OCI flags by modifyEntryByOCIDescription.
	 */
	public boolean isOCIDescriptionByCISDescriptionModified;
	public boolean isNickNameByCISDescriptionModified;
	public boolean isNickNameByOCIDescriptionModified;
	public boolean isNotesByCISDescriptionModified;
	public boolean isNotesByOCIDescriptionModified;
	public boolean isNameByCISDescriptionModified;
	public boolean isOrgTitleByCISDescriptionModified;
	public boolean isGeoinfoByCISDescriptionModified;
	public boolean isNumberByCISDescriptionModified;
	public boolean isLabelByCISDescriptionModified;

	public void modifyEntryByCISDescription(Context context, boolean needHideData)
	{
		// Reset before the null and isEmpty checks, so an absent or empty description leaves every
		// CIS flag false rather than keeping values from an earlier call.
		isOCIDescriptionByCISDescriptionModified = false;
		isNickNameByCISDescriptionModified = false;
		isNotesByCISDescriptionModified = false;
		isNameByCISDescriptionModified = false;
		isOrgTitleByCISDescriptionModified = false;
		isGeoinfoByCISDescriptionModified = false;
		isNumberByCISDescriptionModified = false;
		isLabelByCISDescriptionModified = false;

		if (cisDescription == null)
			return;

		if(cisDescription.isEmpty)
			return;

		// needHideData suppresses the personal fields (name, nickname, notes) and the
		// ociDescription replacement below; company, geo info, number and label still apply. A
		// non-empty display name overwrites both namePrimary and nameAlternative.
		if(!needHideData && !TextUtils.isEmpty(cisDescription.diDisplayName)) {
			nameAlternative = namePrimary = cisDescription.diDisplayName;
			isNameByCISDescriptionModified = true;
		}

		if(!needHideData && !TextUtils.isEmpty(cisDescription.diNickname)) {
			nickName = cisDescription.diNickname;
			isNickNameByCISDescriptionModified = true;
		}

		if(!needHideData && !TextUtils.isEmpty(cisDescription.diNotes)) {
			notes = cisDescription.diNotes;
			isNotesByCISDescriptionModified = true;
		}

		// A company equal to "/callerid.example/" is ignored. "/callfilter.app/" with a non-null
		// context becomes the localized string wrapped in slashes, e.g. "/" + text + "/". With a
		// null context it is kept as is, and any other value is copied unchanged.
		if(!TextUtils.isEmpty(cisDescription.diCompany) && !"/callerid.example/".equals(cisDescription.diCompany)) {
			orgTitle = context != null && "/callfilter.app/".equals(cisDescription.diCompany) ?
					(TextBuilder.begin("/").append(context.getString(R.string.based_on_reviews_from_callfilter_app)).append("/").toString() )
					: cisDescription.diCompany;
			isOrgTitleByCISDescriptionModified = true;
		}

		// Builds a new GeoDescription from the CIS number, callId, tag and geo text, and clears
		// mnpDescription, so toString then prints mnpDescription as "null".
		if(!TextUtils.isEmpty(cisDescription.diGeoInfo)) {
			geoDescription = new GeoDescription(cisDescription.number,cisDescription.callId,
					cisDescription.tag,cisDescription.diGeoInfo);
			mnpDescription = null;
			isGeoinfoByCISDescriptionModified = true;
		}

		if(!TextUtils.isEmpty(cisDescription.diPhoneNumber)) {
			number = cisDescription.diPhoneNumber;
			isNumberByCISDescriptionModified = true;
		}

		if(!TextUtils.isEmpty(cisDescription.diPhoneLabel)) {
			label = cisDescription.diPhoneLabel;
			isLabelByCISDescriptionModified = true;
		}

		if(!needHideData) {
			CallerInfo ciOCI = this.ociDescription;
			// Example: ratingValue 0, no existing ociDescription and diDisplayName "A" gives true.
			// A negative rating, an existing CallerInfo with shouldBlock set, or both name and
			// nickname empty gives false.
			boolean cis_give_info_for_oci = (cisDescription.ratingValue >= 0)
					&& (   (ciOCI == null || !ciOCI.shouldBlock)
					&& (    !TextUtils.isEmpty(cisDescription.diDisplayName)
							|| !TextUtils.isEmpty(cisDescription.diNickname)
					) );
			if(cis_give_info_for_oci) {
				// The new CallerInfo is what a later modifyEntryByOCIDescription call reads.
				this.ociDescription = new CallerInfo(cisDescription);
				isOCIDescriptionByCISDescriptionModified = true;
			}
		}
	}

	/**
	 * Copies display text from ociDescription over nickName and notes, overwriting any values set
	 * from the CIS description if called after it.
	 */
	public void modifyEntryByOCIDescription()
	{
		isNickNameByOCIDescriptionModified = false;
		isNotesByOCIDescriptionModified = false;

		if (ociDescription == null)
			return;

		// Applies only when noDisplayData is false and titleSource is exactly 1. Each target field
		// changes only when its source text is non-empty.
		if(!ociDescription.noDisplayData && ociDescription.titleSource == 1) {
			if(!TextUtils.isEmpty(ociDescription.titleCategory)) {
				nickName = this.ociDescription.titleCategory;
				isNickNameByOCIDescriptionModified = true;
			}
			if(!TextUtils.isEmpty(ociDescription.subtitle)) {
				notes = this.ociDescription.subtitle;
				isNotesByOCIDescriptionModified = true;
			}
		}
	}

	@Override
	public String toString() {
		JSONObject jsonObject;

		ToStringHelper.Builder bldr = new ToStringHelper.Builder(ToStringHelper.simpleNameOf(getClass()), null);
		bldr.add("name", unnamed.CallLogDeleteListener.sanitize(this.namePrimary));
		bldr.add("nameAlternative", unnamed.CallLogDeleteListener.sanitize(this.nameAlternative));
		bldr.add("number", unnamed.CallLogDeleteListener.sanitize(this.number));
		bldr.add("location", unnamed.CallLogDeleteListener.sanitize(this.location));
		bldr.add("label", this.label);
		bldr.add("photo", this.photo);
		bldr.addBoolean("isSipCall", this.isSipCall);
		bldr.add("contactUri", this.contactUri);
		bldr.add("contactID", String.valueOf(this.contactID));
		bldr.add("nickName", this.nickName);
		bldr.add("orgTitle", this.orgTitle);
		bldr.add("lookupUri", this.lookupUri);
		bldr.add("displayPhotoUri", this.displayPhotoUri);
		bldr.add("locationAddress", this.locationAddress);
		bldr.add("openingHours", this.openingHours);
		bldr.addInt("contactLookupResult", this.contactLookupResult);
		bldr.add("userType", String.valueOf(this.userType));
		bldr.add("contactRingtoneUri", this.contactRingtoneUri);
		bldr.addBoolean("isLoadingOCIService", this.isLoadingOCIService);
		bldr.add("ociDescription", this.ociDescription);

		bldr.addBoolean("isLoadingMNPService", this.isLoadingMNPService);

		MnpResponse mnpDesc = this.mnpDescription;
		// A missing description is written as the literal text "null" instead of being omitted.
		if(mnpDesc == null) bldr.add("mnpDescription", "null");
		else {
			jsonObject = new JSONObject();
			// If a put throws, the exception is swallowed and the keys already added are still
			// printed.
			try {
				jsonObject.put("dataValid", mnpDesc.dataValid);
				jsonObject.put("operator", mnpDesc.operator);
				jsonObject.put("region", mnpDesc.region);
				jsonObject.put("moved2operator", mnpDesc.moved2operator);
				jsonObject.put("number", mnpDesc.number);
				jsonObject.put("callid", mnpDesc.callid);
				jsonObject.put("tag", mnpDesc.tag);
				jsonObject.put("protocolVersion", mnpDesc.protocolVersion);
				jsonObject.put("protocolActual", mnpDesc.protocolActual);
				jsonObject.put("intentCount", mnpDesc.intentCount);
				jsonObject.put("intentProcessed", mnpDesc.intentProcessed);
				jsonObject.put("processed", mnpDesc.processed);
				jsonObject.put("moved", mnpDesc.moved);
				jsonObject.put("empty", mnpDesc.empty);
				jsonObject.put("internetAvailable", mnpDesc.internetAvailable);
				jsonObject.put("requestTime", mnpDesc.requestTime);
				jsonObject.put("requestDuration", mnpDesc.requestDuration);
				jsonObject.put("responseCashed", mnpDesc.responseCashed);
			}
			catch (JSONException jsonEx){

			}
			bldr.add("mnpDescription", jsonObject.toString());
		}

		bldr.addBoolean("isLoadingGEOService", this.isLoadingGEOService);

		GeoDescription geoDesc = this.geoDescription;
		if(geoDesc == null) bldr.add("geoDescription", "null");
		else {
			// Same JSON rendering as for the MNP description, with isMobile in place of the moved
			// fields and no request timing fields.
			jsonObject = new JSONObject();
			try {
				jsonObject.put("dataValid", geoDesc.dataValid);
				jsonObject.put("operator", geoDesc.operator);
				jsonObject.put("region", geoDesc.region);
				jsonObject.put("isMobile", geoDesc.isMobile);
				jsonObject.put("number", geoDesc.number);
				jsonObject.put("callid", geoDesc.callid);
				jsonObject.put("tag", geoDesc.tag);
				jsonObject.put("protocolVersion", geoDesc.protocolVersion);
				jsonObject.put("protocolActual", geoDesc.protocolActual);
				jsonObject.put("intentCount", geoDesc.intentCount);
				jsonObject.put("intentProcessed", geoDesc.intentProcessed);
				jsonObject.put("processed", geoDesc.processed);
				jsonObject.put("empty", geoDesc.empty);
			}
			catch (JSONException jsonEx){

			}
			bldr.add("geoDescription", jsonObject.toString());
		}

		bldr.addBoolean("isLoadingCISService", this.isLoadingCISService);

		return bldr.toString();
	}

}
