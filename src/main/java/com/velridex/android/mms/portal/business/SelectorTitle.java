/*
 * A key/label pair read from JSON, with the source field names chosen by type.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

/**
 * 实况分享的选择项：地市（发布单位）或分享标签
 */
public class SelectorTitle {
	private String key;
	private String label;

	/**
	 * @param type 0: 地市 1: 分享标签
	 */
	public SelectorTitle(JSONObject dataObj, int type) {
		// Only 0 selects companyId and companyName; any other value, not just 1, reads actType and
		// actTypeName.
		if (type == 0) {
			key = dataObj.optString("companyId");
			label = dataObj.optString("companyName");
		} else {
			key = dataObj.optString("actType");
			label = dataObj.optString("actTypeName");
		}
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

}
