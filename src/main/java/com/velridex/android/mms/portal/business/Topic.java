/*
 * A forum post, either parsed from JSON or built empty and then filled through the setters for
 * title, content and isComment. The JSON constructor reads every field: missing numbers become 0,
 * missing strings become empty, and createTime falls back to epoch 0 when its object is absent.
 */
package com.velridex.android.mms.portal.business;

import java.util.Date;

import org.json.JSONObject;

/**
 * 论坛帖子
 */
public class Topic {
	private Long hostContentId;
	private String contentTitle;
	private String content;
	private Integer isComment;	// 1: 允许评论 0: 关闭评论
	private Integer commentNum;
	private Date createTime;
	private String createName;
	private String companyName;

	/**
	 * Leaves every field null, including hostContentId, commentNum and createTime, which have no
	 * setters and so stay null.
	 */
	public Topic() {
	}

	public Topic(JSONObject dataObj) {
		// optLong and optInt return primitives that are boxed here, so a Topic built from JSON
		// never has null numbers.
		hostContentId = dataObj.optLong("hostContentId");
		contentTitle = dataObj.optString("contentTitle");
		content = dataObj.optString("content");
		isComment = dataObj.optInt("isComment");
		commentNum = dataObj.optInt("commentNum");
		JSONObject time = dataObj.optJSONObject("createTime");
		// time is epoch milliseconds inside the createTime object.
		createTime = new Date(time == null ? 0 : time.optLong("time"));
		createName = dataObj.optString("createName");
		companyName = dataObj.optString("companyName");
	}

	public Long getHostContentId() {
		return hostContentId;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getIsComment() {
		return isComment;
	}

	public void setIsComment(Integer isComment) {
		this.isComment = isComment;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getCreateName() {
		return createName;
	}

	public String getCompanyName() {
		return companyName;
	}

}
