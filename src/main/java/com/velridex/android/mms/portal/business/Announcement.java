/*
 * Builds an announcement from a server JSON object; a missing title or content becomes an empty
 * string.
 */
package com.velridex.android.mms.portal.business;

import java.util.Date;

import org.json.JSONObject;

/**
 * 公告
 */
public class Announcement {
	String newsTitle;
	String newsContent;
	Date createTime;

	public Announcement(JSONObject dataObj) {
		newsTitle = dataObj.optString("newsTitle");
		newsContent = dataObj.optString("newsContent");
		JSONObject time = dataObj.optJSONObject("createTime");
		// createTime arrives as an object with a millisecond time field. When that object is
		// missing, the date falls back to epoch 0 instead of null.
		createTime = new Date(time == null ? 0 : time.optLong("time"));
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public Date getCreateTime() {
		return createTime;
	}

}
