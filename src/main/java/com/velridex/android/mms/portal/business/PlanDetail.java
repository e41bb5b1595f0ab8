/*
 * Reads a plan's name, price and introduction from a JSON object as strings; a missing key gives
 * an empty string.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

/**
 * 终端的合约计划
 */
public class PlanDetail {
	String planName;
	String planPrice;
	String planIntroduce;

	public PlanDetail(JSONObject dataObj) {
		planName = dataObj.optString("planName");
		planPrice = dataObj.optString("planPrice");
		planIntroduce = dataObj.optString("planIntroduce");
	}

	public String getPlanName() {
		return planName;
	}

	public String getPlanPrice() {
		return planPrice;
	}

	public String getPlanIntroduce() {
		return planIntroduce;
	}

}
