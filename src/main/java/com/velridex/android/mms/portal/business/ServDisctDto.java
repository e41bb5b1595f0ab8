/*
 * Parses one discount entry of a traffic query from JSON. The figures (description, amount, unit,
 * disctDealedAmount, disctUndealedAmount and overAmount) are all read as strings. A nested array
 * is read into per-brand BrandDisctDto records. Only the constructor fills these fields, and the
 * brand list keeps the array's order.
 */
package com.velridex.android.mms.portal.business;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量查询：一项优惠的使用情况，及其下各品牌的明细
 */
public class ServDisctDto {
	private String totalDesc;
	private String disctAmount;
	private String disctUnit;
	private String disctDealedAmount;
	private String disctUndealedAmount;
	private String overAmount;
	/**
	 * Created empty, so the getter never returns null even when the JSON has no brand array.
	 */
	private List<BrandDisctDto> brandDisctDtoArr = new ArrayList<BrandDisctDto>();

	public ServDisctDto(JSONObject dataObj) {
		totalDesc = dataObj.optString("totalDesc");
		disctAmount = dataObj.optString("disctAmount");
		disctUnit = dataObj.optString("disctUnit");
		disctDealedAmount = dataObj.optString("disctDealedAmount");
		disctUndealedAmount = dataObj.optString("disctUndealedAmount");
		overAmount = dataObj.optString("overAmount");
		JSONArray brands = dataObj.optJSONArray("brandDisctDtoArr");
		// The null test sits in the loop condition, so a missing brandDisctDtoArr leaves the list
		// empty instead of throwing.
		for (int i = 0; brands != null && i < brands.length(); i++) {
			brandDisctDtoArr.add(new BrandDisctDto(brands.optJSONObject(i)));
		}
	}

	public String getTotalDesc() {
		return totalDesc;
	}

	public String getDisctAmount() {
		return disctAmount;
	}

	public String getDisctUnit() {
		return disctUnit;
	}

	public String getDisctDealedAmount() {
		return disctDealedAmount;
	}

	public String getDisctUndealedAmount() {
		return disctUndealedAmount;
	}

	public String getOverAmount() {
		return overAmount;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller are seen here.
	 */
	public List<BrandDisctDto> getBrandDisctDtoArr() {
		return brandDisctDtoArr;
	}

}
