/*
 * Holds one entry made of an icon resource id, a title resource id, a title index and an Activity
 * class, all set together by the constructor and changeable through setters.
 */
package com.velridex.android.mms.portal.business;

import android.app.Activity;

public class CommonActivityEntity {
	
	private Integer iconId;
	private Integer titleId;
	private Integer titleIndex;
	/**
	 * A Class object, not an android Intent; nothing in this class builds an Intent from it.
	 */
	private Class<? extends Activity> intent;
	
	public CommonActivityEntity(Integer iconId, Integer titleId, Integer titleIndex, Class<? extends Activity> intent) {
		super();
		this.iconId = iconId;
		this.titleId = titleId;
		this.titleIndex = titleIndex;
		this.intent = intent;
	}
	public Integer getIconId() {
		return iconId;
	}
	public void setIconId(Integer iconId) {
		this.iconId = iconId;
	}
	public Integer getTitleId() {
		return titleId;
	}
	public void setTitleId(Integer titleId) {
		this.titleId = titleId;
	}
	public Class<? extends Activity> getIntent() {
		return intent;
	}
	public void setIntent(Class<? extends Activity> intent) {
		this.intent = intent;
	}
	public Integer getTitleIndex() {
		return titleIndex;
	}
	public void setTitleIndex(Integer titleIndex) {
		this.titleIndex = titleIndex;
	}
	
	
}
