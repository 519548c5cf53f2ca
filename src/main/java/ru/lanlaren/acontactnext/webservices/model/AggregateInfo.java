/*
 * Holds counts of positive, negative and neutral reviews plus a list of reviews. It is built
 * either empty or from a JSON object whose "aggregateReviews" array is turned into items by
 * AggregateReview.from.
 */
package ru.lanlaren.acontactnext.webservices.model;

import app.callfilter.web.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aggregated review information: counts of positive, negative and neutral
 * reviews and the list of aggregated reviews.
 */
public class AggregateInfo {

	private int positive2;
	private int negative2;
	private int neutral2;
	public List<AggregateReview> aggregateReviews;
	
	/**
	 * Starts with zero counts and an empty, non-null list, which the JSON constructor keeps as its
	 * defaults.
	 */
	public AggregateInfo() {
		positive2 = 0;
		negative2 = 0;
		neutral2 = 0;
		aggregateReviews = new ArrayList<AggregateReview>();
	}

	public AggregateInfo(JSONObject jobj) {
		this();
		if (jobj != null) {
			try {
				positive2 = CommonUtils2.optInt(jobj, "positive2");
				negative2 = CommonUtils2.optInt(jobj, "negative2");
				neutral2 = CommonUtils2.optInt(jobj, "neutral2");
				// getJSONArray throws when the key is missing or not an array. The catch swallows
				// this, so counts already read stay set while the list remains the empty one from
				// this().
				aggregateReviews = AggregateReview.from(jobj.getJSONArray("aggregateReviews"));
			} catch (JSONException ex) {}
		}
	}

	public List<AggregateReview> getAggregateReviews() {
		return aggregateReviews;
	}

	public int getNegative2() {
		return negative2;
	}

	public int getNeutral2() {
		return neutral2;
	}

	public int getPositive2() {
		return positive2;
	}

	public void setAggregateReviews(List<AggregateReview> value) {
		aggregateReviews = value;
	}

	public void setNegative2(int value) {
		negative2 = value;
	}

	public void setNeutral2(int value) {
		neutral2 = value;
	}

	public void setPositive2(int value) {
		positive2 = value;
	}

}
