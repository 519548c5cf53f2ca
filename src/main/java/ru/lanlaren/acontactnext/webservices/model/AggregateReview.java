/*
 * Maps JSON review objects to plain objects holding a rating, category, title, comment and ts
 * string. The array overload walks each index and converts it with the object overload.
 */
package ru.lanlaren.acontactnext.webservices.model;

import app.callfilter.web.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregateReview {
	
	private int categoryId;
	private String comment;
	private int rating;
	private String title;
	private String ts;
	
	 /**
	  * Never returns null: a null or empty array gives an empty list. A non-object element makes
	  * getJSONObject throw and is skipped, so [ {..}, 5, {..} ] yields two reviews.
	  */
	 public static List<AggregateReview> from(JSONArray jsonarr) {
	   	List<AggregateReview> list = new ArrayList<AggregateReview>();
    	if (jsonarr != null && jsonarr.length() > 0) {
    		for (int i = 0; i < jsonarr.length(); i++) {
    			AggregateReview o = null;
    			try {
    				o = AggregateReview.from(jsonarr.getJSONObject(i));
    			} catch (JSONException ex) {}
    			
    			if (o != null) list.add(o);
    		}
    	}
    	return list;
	}
	
	public static AggregateReview from(JSONObject jobj) {
		AggregateReview o = new AggregateReview();

		// Rating gets 1 and categoryId gets 0 as fallbacks passed to CommonUtils2, while the three
		// string fields are read without a fallback argument.
		o.setRating(CommonUtils2.optIntWithFallback(jobj, "rating", 1));
		o.setCategoryId(CommonUtils2.optIntWithFallback(jobj, "categoryId", 0));
		o.setTitle(CommonUtils2.optString(jobj, "title"));
		o.setComment(CommonUtils2.optString(jobj, "comment"));
		o.setTs(CommonUtils2.optString(jobj, "ts"));

		return o;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getComment() {
		return comment;
	}

	public int getRating() {
		return rating;
	}

	public String getTitle() {
		return title;
	}

	public String getTs() {
		return ts;
	}

	public void setCategoryId(int value) {
		this.categoryId = value;
	}

	public void setComment(String value) {
		this.comment = value;
	}

	public void setRating(int value) {
		this.rating = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void setTs(String value) {
		this.ts = value;
	}
}
