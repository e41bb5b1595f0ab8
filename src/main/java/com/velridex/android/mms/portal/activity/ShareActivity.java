/*
 * Opens an SMS compose screen with the preset text_sms_body and no recipient, then finishes at
 * once so this activity leaves nothing on screen. ACTION_SENDTO with an empty smsto: URI restricts
 * the handler to messaging apps, which read the text from the sms_body extra.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velridex.android.mms.portal.R;

/**
 * 分享：打开短信编辑界面，内容为推荐本应用的短信，随后关闭。
 */
public class ShareActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getString(R.string.text_sms_body));
		startActivity(intent);
		finish();
	}
}
