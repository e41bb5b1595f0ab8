/*
 * Holds one comment record as a serializable bean, filled either through setters after the
 * no-argument constructor or in one pass from a JSON object. The JSON constructor reads every
 * field by a fixed key, so the object must carry all of them.
 */
package com.velridex.android.mms.portal.business;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable while the set of fields stays the same.
	 */
	private static final long serialVersionUID = -8432318133997540386L;
	private Long comContentId;
	private Long hostContentId;
	private Integer floor;
	private String loginPhone;
	private String commentName;
	private Date createTime;
	private Integer state;
	private String note;
	private String content;
	
	public Comment(){}
	
	/**
	 * A missing or mistyped key makes the matching get call throw JSONException, so no partly
	 * filled Comment is returned; the exception is printed and then rethrown to the caller.
	 */
	public Comment(JSONObject dataObj) throws JSONException {
		try {
			comContentId = dataObj.getLong("comContentId");
			hostContentId = dataObj.getLong("hostContentId");
			floor = dataObj.getInt("floor");
			loginPhone = dataObj.getString("loginPhone");
			commentName = dataObj.getString("commentName");
			// createTime comes as a nested object whose "time" member is epoch milliseconds, as
			// Date(long) expects; for example, {"time":0} gives the epoch start.
			createTime = new Date( dataObj.getJSONObject("createTime").getLong("time") );
			state = dataObj.getInt("state");
			note = dataObj.getString("note");
			content = dataObj.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public Long getComContentId() {
		return comContentId;
	}
	public void setComContentId(Long comContentId) {
		this.comContentId = comContentId;
	}
	public Long getHostContentId() {
		return hostContentId;
	}
	public void setHostContentId(Long hostContentId) {
		this.hostContentId = hostContentId;
	}
	public Integer getFloor() {
		return floor;
	}
	public void setFloor(Integer floor) {
		this.floor = floor;
	}
	public String getLoginPhone() {
		return loginPhone;
	}
	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
	/**
	 * Returns the stored Date object itself, so a caller who changes it also changes this Comment.
	 */
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
