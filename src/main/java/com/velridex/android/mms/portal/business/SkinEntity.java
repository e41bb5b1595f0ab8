/*
 * Holds a skin's name, title and icon value. They are set only by the constructor and have no
 * setters.
 */
package com.velridex.android.mms.portal.business;

public class SkinEntity {
	
	private String name;
	private String title;
	private Integer icon;
	
	public SkinEntity(String name, String title, Integer icon) {
		this.name = name;
		this.title = title;
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public Integer getIcon() {
		return icon;
	}
	
}
