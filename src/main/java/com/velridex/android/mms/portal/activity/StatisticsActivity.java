/*
 * Shows the statistics page at Constant.URL.STATISTICS in a WebView, keeping links inside it and
 * showing a progress dialog while each page loads. The back key walks the WebView history before
 * leaving the screen. onDestroy dismisses the dialog and tears the WebView down.
 */
package com.velridex.android.mms.portal.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.BaseActivity2;
import com.velridex.android.mms.portal.util.Constant;

public class StatisticsActivity extends BaseActivity2 {

	private WebView web;

	private ProgressDialog loadMask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		this.web = (WebView) findViewById(R.id.webview);

		loadMask = new ProgressDialog(StatisticsActivity.this);
		loadMask.setMessage(getText(R.string.msg_web_loading));

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView rather
				// than handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends the POST data without asking whenever a reload would resubmit a form.
				resend.sendToTarget();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadMask.show();
			}

			public void onPageFinished(WebView view, String url) {
				loadMask.dismiss();
			}
		});

		// Shown before the first load as well; onPageStarted then calls show on the dialog again.
		loadMask.show();
		this.web.loadUrl(Constant.URL.STATISTICS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while there is history; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the WebView is destroyed and the activity goes away.
		loadMask.dismiss();
		this.web.stopLoading();
		this.web.destroy();
		super.onDestroy();
	}

	public void doBack(View v) {
		this.finish();
	}

	@Override
	public void onSkinChanged() {
		
	}
}
