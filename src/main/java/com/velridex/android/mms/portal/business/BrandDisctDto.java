/*
 * Holds one brand's figures for a discount in a traffic query: the brand name and the disctAmount,
 * disctDealedAmount and disctUndealedAmount values. All are read from JSON as strings, and a
 * missing key becomes an empty string.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

/**
 * 流量查询：一项优惠在某一品牌下的使用情况
 */
public class BrandDisctDto {
	private String brandName;
	private String disctAmount;
	private String disctDealedAmount;
	private String disctUndealedAmount;

	public BrandDisctDto(JSONObject dataObj) {
		brandName = dataObj.optString("brandName");
		disctAmount = dataObj.optString("disctAmount");
		disctDealedAmount = dataObj.optString("disctDealedAmount");
		disctUndealedAmount = dataObj.optString("disctUndealedAmount");
	}

	public String getBrandName() {
		return brandName;
	}

	public String getDisctAmount() {
		return disctAmount;
	}

	public String getDisctDealedAmount() {
		return disctDealedAmount;
	}

	public String getDisctUndealedAmount() {
		return disctUndealedAmount;
	}

}
