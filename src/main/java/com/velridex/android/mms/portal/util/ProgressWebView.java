/*
 * Shows a modal loading dialog while a WebView loads a page. It pops up as soon as the view is
 * constructed, is cancelled when progress reaches 100, is shown again when a later load reports
 * less, and is dismissed when the view leaves its window.
 */
package com.velridex.android.mms.portal.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.velridex.android.mms.portal.R;

public class ProgressWebView extends WebView {

	ProgressDialog loadMask;
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// The dialog appears at construction, before any URL is loaded, and stays until progress
		// reaches 100 or the view is detached.
		loadMask=ProgressDialog.show(context, null, context.getString(R.string.msg_web_loading));
		setWebChromeClient(new WebChromeClient());
	}
	@Override
	protected void onDetachedFromWindow() {
		// Dismissing here keeps the dialog from outliving the view when the page closes mid-load.
		loadMask.dismiss();
		super.onDetachedFromWindow();
	}
	public class WebChromeClient extends android.webkit.WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value below 100 re-shows a hidden dialog, so each new page load shows it again.
			if(newProgress==100) loadMask.cancel();
			else if(!loadMask.isShowing())loadMask.show();
			super.onProgressChanged(view, newProgress);
		}
		
	}
	
}
