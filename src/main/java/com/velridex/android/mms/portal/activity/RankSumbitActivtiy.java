/*
 * Shows a rating form for one app passed in the launching intent, lets the user pick a rank by
 * tapping views wired to setRgRankValue, and posts that rank with the typed text in a background
 * task. getIntentData runs before init because init copies appName and the icon drawable into the
 * header views. A successful save opens RankDetailActivity with the same authApp extra, and the
 * lookup button opens it directly.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.AuthApp;
import com.velridex.android.mms.portal.business.JSONResult;

import java.io.IOException;

public class RankSumbitActivtiy extends Activity {

	Button rankSubmit, rankLookup;
	EditText etContent;

	AuthApp authApp;
	String applicationId, stars_rank;
	Drawable drawable;

	private ImageView goBack;

	private String appName;

	/**
	 * Starts at -1, the sentinel that saveRank checks so nothing is submitted before a rank view
	 * has been tapped.
	 */
	private Integer rankValue = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_submit_activity);
		// Order matters: init reads appName and drawable, and only this call fills them.
		this.getIntentData();
		this.init();
		this.bindEvents();
	}

	private void bindEvents() {
		rankSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveRank(authApp, etContent.getText().toString());
			}
		});

		rankLookup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toNextActivity();
			}
		});

		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RankSumbitActivtiy.this.finish();
			}
		});
	}

	private void init() {

		TextView headView = (TextView) findViewById(R.id.appHeadItemNameId);
		headView.setText("首页 - 客户评分:");

		TextView txt = (TextView) findViewById(R.id.item_app_name);
		txt.setText(appName);
		TextView txt1 = (TextView) findViewById(R.id.item_view_title);
		txt1.setText(appName);

		rankSubmit = (Button) findViewById(R.id.rank_submit);
		rankLookup = (Button) findViewById(R.id.rank_lookup);
		etContent = (EditText) findViewById(R.id.et_content);

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setVisibility(View.VISIBLE);

		ImageView item_view_icon = (ImageView) findViewById(R.id.item_view_icon);
		item_view_icon.setImageDrawable(drawable);

	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		// Everything here depends on the extras; without them, authApp, appName and drawable stay
		// null.
		if (null != this.getIntent().getExtras()) {
			authApp = (AuthApp) this.getIntent().getExtras()
					.getSerializable("authApp");

			Bitmap icon = this.getIntent().getParcelableExtra("icon");
			// Wraps the bitmap passed under the "icon" extra so it can be set on the header
			// ImageView in init.
			drawable = new BitmapDrawable(icon);

			applicationId = authApp.getPkgName();
			appName = authApp.getAppName();
			stars_rank = authApp.getRank().toString();
		}
	}

	protected void saveRank(AuthApp app, final String content) {
		// -1 means no rank has been chosen yet
		if (rankValue == -1) {
			// Example: with no rank tapped, rankValue is still -1, so this toast is shown and no
			// request is made.
			Toast.makeText(this, R.string.msg_rank_save_null, Toast.LENGTH_LONG)
					.show();
			return;
		}

		new BaseTask<String, String, JSONResult>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null,
						context.getText(R.string.msg_rank_saving));
			}

			@Override
			protected void onSuccess(JSONResult result) {
				toNextActivity();
			}

			@Override
			protected void onPostExecute(JSONResult result) {
				// The server message is toasted first, then super.onPostExecute runs, and only
				// after that is the progress dialog dismissed.
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG)
						.show();
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				// rankValue is read when this runs on the background thread, so it is the last
				// value set by setRgRankValue before the task started.
				return MmsPortalApplication.getApp().saveRank(
						authApp.getPkgName(), rankValue, content);
			}
		}.execute("");
	}

	protected void toNextActivity() {
		Intent intent = new Intent(this, RankDetailActivity.class);
		// RankDetailActivity receives the same AuthApp object under the "authApp" key.
		intent.putExtra("authApp", authApp);
		startActivity(intent);
	}

	/**
	 * Takes the rank from the clicked view's tag, so each rank view's tag must be an integer
	 * string; for example, a tag of "4" sets rankValue to 4, while a non-numeric tag makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void setRgRankValue(View v) {
		rankValue = Integer.valueOf(v.getTag().toString());
	}
}
