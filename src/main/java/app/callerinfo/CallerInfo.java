/*
 * Carries the identification data for one phone number, along with the display choices derived
 * from it: title, subtitle, whether to show the rating, and where the title came from. Three
 * public constructors fill the raw fields from a CisDescription, from a Bundle of string-keyed
 * extras, or from a blacklist entry, and then pick the title and subtitle. Instances cross
 * component boundaries as a Parcelable. The private Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them. Two static helpers look up and start an external service
 * component named by fixed package and class strings.
 */
package app.callerinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import app.cis.CisDescription;

public class CallerInfo implements Parcelable {

	/**
	 * Factory that Android's Parcel machinery needs to rebuild instances and arrays of this class.
	 */
	public static final Creator<CallerInfo> CREATOR = new Creator<CallerInfo>() {
		public CallerInfo createFromParcel(Parcel in) {
			return new CallerInfo(in);
		}

		public CallerInfo[] newArray(int size) {
			return new CallerInfo[size];
		}
	};

	/**
	 * Both the CIS and blacklist constructors set this to true; the Bundle constructor also treats
	 * a missing "data_valid" key as true.
	 */
	public boolean dataValid;
	public boolean shouldBlock;
	public String number;
	public String numberE164;
	public String callId;
	public String tag;
	public String protocolVersion;
	/**
	 * Derived from protocolVersion equal to "3"; the CIS and blacklist constructors set it to true
	 * directly.
	 */
	public boolean protocolV3;
	// community rating, -1 if absent
	public int communityRating;
	// number of positive ratings
	public int communityPositiveCount;
	// number of neutral ratings
	public int communityNeutralCount;
	// number of negative ratings
	public int communityNegativeCount;
	// community category string
	public String communityCategory;
	// community title string
	public String communityTitle;
	// community description string
	public String communityDescription;
	// blacklisted title
	public String blacklistTitle;
	// blacklist description
	public String blacklistDescription;
	// featured title
	public String featuredTitle;
	// contact title
	public String contactTitle;
	// community data timestamp
	public long communityTimestamp;

	// rating is shown together with the title
	public boolean showRating;
	// subtitle is taken from the blacklist description
	public boolean blacklistDescriptionShown;
	// title source: 0 - blacklist or other, 1 - community data, 2 - CIS data
	public int titleSource;
	// no display data
	public boolean noDisplayData;

	public String title;
	public String subtitle;
	// community category shown together with the community title
	public String titleCategory;

	/**
	 * Create from parcel
	 */
	private CallerInfo(Parcel in) {
		// The read order must match writeToParcel field for field, because any mismatch shifts
		// every later value. communityTimestamp is read last even though it is declared earlier.
		dataValid = in.readByte() == 1 ? true : false;
		shouldBlock = in.readByte() == 1 ? true : false;
		number = in.readString();
		numberE164 = in.readString();
		callId = in.readString();
		tag = in.readString();
		protocolVersion = in.readString();
		protocolV3 = in.readByte() == 1 ? true : false;
		communityRating = in.readInt();
		communityPositiveCount = in.readInt();
		communityNeutralCount = in.readInt();
		communityNegativeCount = in.readInt();
		communityCategory = in.readString();
		communityTitle = in.readString();
		communityDescription = in.readString();
		blacklistTitle = in.readString();
		blacklistDescription = in.readString();
		featuredTitle = in.readString();
		contactTitle = in.readString();

		// Booleans travel as single bytes: 1 means true and any other value means false.
		showRating = in.readByte() == 1 ? true : false;
		blacklistDescriptionShown = in.readByte() == 1 ? true : false;
		noDisplayData = in.readByte() == 1 ? true : false;
		titleSource = in.readInt();

		title = in.readString();
		subtitle = in.readString();
		titleCategory = in.readString();
		communityTimestamp = in.readLong();
	}

	/**
	 * Builds a record from CIS data. The rating is shown, titleSource is 2, the blacklist,
	 * featured and contact fields stay null, and communityCategory is left unset.
	 */
	public CallerInfo(CisDescription cis) {
		this.dataValid = true;
		this.shouldBlock = false;
		this.number = cis.number;
		this.numberE164 = cis.numberE164;
		this.callId = cis.callId;
		this.tag = cis.tag;
		this.protocolVersion = "3";
		this.protocolV3 = true;
		this.communityRating = cis.ratingValue;
		this.communityPositiveCount = cis.positiveCount;
		this.communityNeutralCount = cis.neutralCount;
		this.communityNegativeCount = cis.negativeCount;
		// The display name is preferred for the title and the nickname for the description, each
		// falling back to the other. With display name "Shop" and an empty nickname, both become
		// "Shop"; with both set, they stay distinct.
		this.communityTitle = TextUtils.isEmpty(cis.diDisplayName) ? cis.diNickname : cis.diDisplayName;
		this.communityDescription = TextUtils.isEmpty(cis.diNickname) ? cis.diDisplayName : cis.diNickname;
		this.showRating = true;
		this.blacklistTitle = null;
		this.blacklistDescription = null;
		this.blacklistDescriptionShown = false;
		this.featuredTitle = null;
		this.contactTitle = null;
		this.communityTimestamp = 0L;

		this.titleSource = 2;
		this.noDisplayData = false;
		this.title = this.communityTitle;
		this.subtitle = this.communityDescription;
	}

	/**
	 * Counts and rating default to -1 when their keys are absent. communityTimestamp defaults to
	 * 0, which hasTimestamp treats as no timestamp. The title is taken from the first non-empty of
	 * blacklist title, community title, community category and featured title. noDisplayData is
	 * set only when all four are empty.
	 */
	public CallerInfo(Bundle extras) {
		this.dataValid = extras.getBoolean("data_valid", true);
		this.shouldBlock = extras.getBoolean("should_block", false);
		this.number = extras.getString("number");
		this.numberE164 = extras.getString("numbere164");
		this.callId = extras.getString("callid");
		this.tag = extras.getString("tag");
		this.protocolVersion = extras.getString("protocol_version", "2");
		this.protocolV3 = "3".equals(this.protocolVersion);
		this.communityRating = extras.getInt("community_rating", -1);
		this.communityPositiveCount = extras.getInt("community_positive_count", -1);
		this.communityNeutralCount = extras.getInt("community_neutral_count", -1);
		this.communityNegativeCount = extras.getInt("community_negative_count", -1);
		this.communityCategory = extras.getString("community_category");
		this.communityTitle = extras.getString("community_title");
		this.communityDescription = extras.getString("community_description");
		this.blacklistTitle = extras.getString("blacklist_title");
		this.blacklistDescription = extras.getString("blacklist_description");
		this.featuredTitle = extras.getString("featured_title");
		this.contactTitle = extras.getString("contact_title");
		this.communityTimestamp = extras.getLong("community_ts");

		this.showRating = false;
		this.blacklistDescriptionShown = false;
		this.titleSource = 0;
		// TITLE
		if (!TextUtils.isEmpty(this.blacklistTitle)) {// ЧС
			this.noDisplayData = false;
			this.title = this.blacklistTitle;
			if (!TextUtils.isEmpty(this.blacklistDescription)) {// Описание из базы ЧС
				this.subtitle = this.blacklistDescription;
				// This flag is raised only in this branch, where the blacklist's own description
				// becomes the subtitle.
				this.blacklistDescriptionShown = true;
			} else if (!TextUtils.isEmpty(this.communityCategory)) {// категория
				this.subtitle = this.communityCategory;
			} else if (!TextUtils.isEmpty(this.communityTitle)) {// помечено
				this.subtitle = this.communityTitle;
			} else if (!TextUtils.isEmpty(this.communityDescription)) {// Описание номера
				this.subtitle = this.communityDescription;
			} else if (!TextUtils.isEmpty(this.featuredTitle)) {// Featured title
				this.subtitle = this.featuredTitle;
			} else if (!TextUtils.isEmpty(this.contactTitle)) {// Contact title
				this.subtitle = this.contactTitle;
			}
		} else
		// Маркировка
		if (!TextUtils.isEmpty(this.communityTitle)) {
			// A community title marks the source as community data.
			this.titleSource = 1;
			this.noDisplayData = false;
			this.title = this.communityTitle;
			// -1 is the absent default, so the rating is shown only for a real value; a rating of
			// 0 still counts as present.
			if (this.communityRating >= 0)
				this.showRating = true;
			if (!TextUtils.isEmpty(this.communityDescription))
				this.subtitle = this.communityDescription;
			else if (!TextUtils.isEmpty(this.featuredTitle))
				this.subtitle = this.featuredTitle;
			else if (!TextUtils.isEmpty(this.contactTitle))
				this.subtitle = this.contactTitle;
			// The category is shown beside the title only in this branch, and it may be null.
			this.titleCategory = this.communityCategory;
		} else {
			// category
			if (TextUtils.isEmpty(this.communityCategory)) {
				if (TextUtils.isEmpty(this.featuredTitle)) {
					// With no title source at all, title and subtitle both stay null.
					this.noDisplayData = true;
				} else {
					// The featured title path keeps titleSource 0 and no rating, and it only
					// considers the contact title for the subtitle.
					this.noDisplayData = false;
					this.title = this.featuredTitle;
					if (!TextUtils.isEmpty(this.contactTitle))
						this.subtitle = this.contactTitle;
				}
			} else {
				// The category stands in as the title, with the same rating and subtitle rules as
				// the community title branch.
				this.titleSource = 1;
				this.noDisplayData = false;
				this.title = this.communityCategory;
				if (this.communityRating >= 0)
					this.showRating = true;
				if (!TextUtils.isEmpty(this.communityDescription))
					this.subtitle = this.communityDescription;
				else if (!TextUtils.isEmpty(this.featuredTitle))
					this.subtitle = this.featuredTitle;
				else if (!TextUtils.isEmpty(this.contactTitle))
					this.subtitle = this.contactTitle;
			}
		}
	}

	/**
	 * Builds a record from a blacklist entry alone. Every community field is marked absent (-1 or
	 * null). An empty title gives noDisplayData true with title null, whatever the blocked flag
	 * says.
	 */
	public CallerInfo(String number, boolean blocked, String title, String description) {
		this.dataValid = true;
		this.shouldBlock = blocked;
		this.number = number;
		this.numberE164 = null;
		this.callId = null;
		this.tag = null;
		this.protocolVersion = "3";
		this.protocolV3 = true;
		this.communityRating = -1;
		this.communityPositiveCount = -1;
		this.communityNeutralCount = -1;
		this.communityNegativeCount = -1;
		this.communityCategory = null;
		this.communityTitle = null;
		this.communityDescription = null;
		this.blacklistTitle = title;
		this.blacklistDescription = description;
		this.featuredTitle = null;
		this.contactTitle = null;
		this.communityTimestamp = 0L;
		this.showRating = false;
		this.blacklistDescriptionShown = false;
		this.titleSource = 0;
		// TITLE
		if (!TextUtils.isEmpty(title)) {
			this.noDisplayData = false;
			this.title = title;
			if (!TextUtils.isEmpty(description)) {
				this.blacklistDescriptionShown = true;
				this.subtitle = description;
			}
		} else {
			this.noDisplayData = true;
		}
	}

	/**
	 * Returns true when PackageManager resolves the fixed service component; otherwise
	 * NameNotFoundException is logged and false is returned.
	 */
	public static boolean isOciServiceInstalled(PackageManager pm) {
		try {
			ComponentName cn = new ComponentName("ru.lanlaren.acontactnextdonateedition", "ru.lanlaren.acontactnext.oci.OCIService");
			pm.getServiceInfo(cn, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(CallerInfo.class.getSimpleName(), e.toString());
			return false;
		}
		return true;
	}
	
	public boolean hasTimestamp() {
		// Both 0 (the Bundle default and the value the other constructors set) and -1 mean no
		// timestamp.
		return communityTimestamp != 0 && communityTimestamp != -1; 
	}
	
	/**
	 * Sends an explicit intent to the fixed service, carrying package, number, callid and tag.
	 * Returns true only when startService reports a component; any exception it throws is
	 * swallowed and reported as false.
	 */
	public static boolean startOciService(Context context, String packageName, String number, String callId, String tag) {
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("ru.lanlaren.acontactnextdonateedition", "ru.lanlaren.acontactnext.oci.OCIService");
		intent.setComponent(cn);
		intent.putExtra("package", packageName);
		intent.putExtra("number", number);
		intent.putExtra("callid", callId);
		intent.putExtra("tag", tag);
		ComponentName c = null;
		try {
			c = context.startService(intent);
		} catch (Exception e) {
		}
		return c != null;
	}

	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// This write order is the wire format that the private Parcel constructor reads back; both
		// must change together.
		out.writeByte((byte) (dataValid ? 1 : 0));
		out.writeByte((byte) (shouldBlock ? 1 : 0));
		out.writeString(this.number);
		out.writeString(this.numberE164);
		out.writeString(this.callId);
		out.writeString(this.tag);
		out.writeString(this.protocolVersion);
		out.writeByte((byte) (protocolV3 ? 1 : 0));
		out.writeInt(this.communityRating);
		out.writeInt(this.communityPositiveCount);
		out.writeInt(this.communityNeutralCount);
		out.writeInt(this.communityNegativeCount);
		out.writeString(this.communityCategory);
		out.writeString(this.communityTitle);
		out.writeString(this.communityDescription);
		out.writeString(this.blacklistTitle);
		out.writeString(this.blacklistDescription);
		out.writeString(this.featuredTitle);
		out.writeString(this.contactTitle);
		// The three display flags come before titleSource, in the same order the constructor reads
		// them.
		out.writeByte((byte) (showRating ? 1 : 0));
		out.writeByte((byte) (blacklistDescriptionShown ? 1 : 0));
		out.writeByte((byte) (noDisplayData ? 1 : 0));
		out.writeInt(this.titleSource);
		out.writeString(this.title);
		out.writeString(this.subtitle);
		out.writeString(this.titleCategory);
		out.writeLong(this.communityTimestamp);
	}

}
