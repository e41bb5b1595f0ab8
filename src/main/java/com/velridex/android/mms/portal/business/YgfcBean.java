/*
 * Reads an item's ID, name, path and comment count from JSON; missing numbers become 0 and missing
 * strings become empty.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

/**
 * 实况分享：专辑或照片
 */
public class YgfcBean {
	private int infoId;
	private String infoName;
	private String infoPath;
	private int commentNum;

	public YgfcBean(JSONObject dataObj) {
		infoId = dataObj.optInt("infoId");
		infoName = dataObj.optString("infoName");
		infoPath = dataObj.optString("infoPath");
		commentNum = dataObj.optInt("commentNum");
	}

	public int getInfoId() {
		return infoId;
	}

	public String getInfoName() {
		return infoName;
	}

	public String getInfoPath() {
		return infoPath;
	}

	public int getCommentNum() {
		return commentNum;
	}

}
