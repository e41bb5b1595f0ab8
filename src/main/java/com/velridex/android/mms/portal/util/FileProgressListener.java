/*
 * Callback interface reporting a byte size for a download or an upload.
 */
package com.velridex.android.mms.portal.util;

public interface FileProgressListener {

	public void onDownloadSize(long sizeByte);
	public void onUpSize(long sizeByte);
}
