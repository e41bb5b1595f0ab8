/*
 * Mutable holder for one status string, null until setStatus is called.
 */
package com.velridex.android.mms.portal.business;

public class ITVDownloadStatus {
	String status;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
