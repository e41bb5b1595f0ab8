/*
 * Wraps a server reply. The constructor reads only success and msg; the payload is attached
 * afterwards through setResultArray or setResultObject. A missing success reads as false and a
 * missing msg as an empty string. Both payload fields stay null until they are set, so callers
 * must know which of the two was filled.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器返回结果：{"success":..,"msg":..,"record":..}
 */
public class JSONResult {
	private boolean success;
	private String msg;
	private JSONArray resultArray;
	private JSONObject resultObject;

	public JSONResult(JSONObject dataObj) {
		success = dataObj.optBoolean("success");
		msg = dataObj.optString("msg");
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public JSONArray getResultArray() {
		return resultArray;
	}

	public void setResultArray(JSONArray resultArray) {
		this.resultArray = resultArray;
	}

	public JSONObject getResultObject() {
		return resultObject;
	}

	public void setResultObject(JSONObject resultObject) {
		this.resultObject = resultObject;
	}

}
