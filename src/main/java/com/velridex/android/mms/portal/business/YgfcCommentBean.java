/*
 * Reads a comment's author name and text from JSON; a missing key gives an empty string.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

/**
 * 实况分享专辑的评论
 */
public class YgfcCommentBean {
	private String commentName;
	private String content;

	public YgfcCommentBean(JSONObject dataObj) {
		commentName = dataObj.optString("commentName");
		content = dataObj.optString("content");
	}

	public String getCommentName() {
		return commentName;
	}

	public String getContent() {
		return content;
	}

}
