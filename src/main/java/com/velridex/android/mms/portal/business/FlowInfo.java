/*
 * Holds customer, terminal, brand and main-offer fields copied from one JSON object, and is
 * Serializable so the whole record can be written and read back as one value.
 */
package com.velridex.android.mms.portal.business;

import java.io.Serializable;

import org.json.JSONObject;

public class FlowInfo implements Serializable{
	/**
	 * A fixed serialVersionUID means recompiling the class does not by itself make older
	 * serialized copies unreadable; adding or removing fields still changes the serialized form.
	 */
	private static final long serialVersionUID = 5932931927747234630L;
	
	private String custname;
	private String terminaltype;
	private String brand;
	private String mainoffername;
	private String mainoffereffdate;
	private String mainoffernameexpdate;
	
	/**
	 * Every field uses optString, which returns an empty string for a missing key instead of
	 * throwing, so no field is left null after construction. The two date fields are kept as raw
	 * strings with no parsing.
	 */
	public FlowInfo(JSONObject dataObj){
		custname = dataObj.optString("custname");
		terminaltype = dataObj.optString("terminaltype");
		brand = dataObj.optString("brand");
		mainoffername = dataObj.optString("mainoffername");
		mainoffereffdate = dataObj.optString("mainoffereffdate");
		mainoffernameexpdate = dataObj.optString("mainoffernameexpdate");
	}
	
	public String getCustname() {
		return custname;
	}
	public void setCustname(String custname) {
		this.custname = custname;
	}
	public String getTerminaltype() {
		return terminaltype;
	}
	public void setTerminaltype(String terminaltype) {
		this.terminaltype = terminaltype;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getMainoffername() {
		return mainoffername;
	}
	public void setMainoffername(String mainoffername) {
		this.mainoffername = mainoffername;
	}
	public String getMainoffereffdate() {
		return mainoffereffdate;
	}
	public void setMainoffereffdate(String mainoffereffdate) {
		this.mainoffereffdate = mainoffereffdate;
	}
	public String getMainoffernameexpdate() {
		return mainoffernameexpdate;
	}
	public void setMainoffernameexpdate(String mainoffernameexpdate) {
		this.mainoffernameexpdate = mainoffernameexpdate;
	}
	
	
}
