/*
 * Builds a phone terminal record from one JSON object, storing every value as a string for
 * display, with the price and id reformatted on the way in. Fields are package-private, so classes
 * in this package can read them without the getters.
 */
package com.velridex.android.mms.portal.business;

import org.json.JSONObject;

public class PlanPhone {
	String terminalName;
	String cpuSize;
	String screenResolution;
	String cameraPixel;
	String screenSize;
	String systemMemory;
	String contractPrice;
	String terminalId;
	String imagePath;
	String note;
	
	/**
	 * All reads use opt methods, which do not throw for missing keys. The catch therefore only
	 * takes effect if dataObj is null, and in that case every field stays null.
	 */
	public PlanPhone(JSONObject dataObj){
		try {
			terminalName = dataObj.optString("terminalName");
			cpuSize = dataObj.optString("cpuSize");
			screenResolution = dataObj.optString("screenResolution");
			cameraPixel = dataObj.optString("cameraPixel");
			screenSize = dataObj.optString("screenSize");
			systemMemory = dataObj.optString("systemMemory");
			// The currency sign is prepended unconditionally, so a missing price yields just "¥",
			// and a price of 1999 yields "¥1999".
			contractPrice = "¥" + dataObj.optString("contractPrice");
			// optInt gives 0 for a missing or non-numeric id, so terminalId becomes "0" in that
			// case; a numeric string like "15" is parsed to 15 and stored as "15".
			terminalId = String.valueOf(dataObj.optInt("terminalId"));
			imagePath = dataObj.optString("imagePath");
			note = dataObj.optString("note");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public String getCpuSize() {
		return cpuSize;
	}

	public void setCpuSize(String cpuSize) {
		this.cpuSize = cpuSize;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public String getCameraPixel() {
		return cameraPixel;
	}

	public void setCameraPixel(String cameraPixel) {
		this.cameraPixel = cameraPixel;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getSystemMemory() {
		return systemMemory;
	}

	public void setSystemMemory(String systemMemory) {
		this.systemMemory = systemMemory;
	}

	public String getContractPrice() {
		return contractPrice;
	}

	public void setContractPrice(String contractPrice) {
		this.contractPrice = contractPrice;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	
}
