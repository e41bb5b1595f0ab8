/*
 * Shows a welcome line with the logged-in staff name and a grid of shortcut entries built from
 * Constant.COMMON_ACTIVITY_LIST. Tapping an entry sends the entry's title and the device's
 * subscriber ID to recordAction in a background task, with a progress dialog shown meanwhile. The
 * target activity is started only from that task's onSuccess. The grid adapter and the click
 * handler share recordList, so a grid position is an index into that list.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.DataAdapter;
import com.velridex.android.mms.portal.business.CommonActivityEntity;
import com.velridex.android.mms.portal.util.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：欢迎信息及常用功能宫格，点击时记录操作后打开对应界面。
 */
public class HomeActivity extends Activity {
	private GridView gvHome;
	private String imsi;
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		// The subscriber ID is read once here and reused for every tap. TelephonyManager returns
		// null when no SIM is available, and that value is passed on unchanged.
		imsi = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();

		TextView tvWelcome = (TextView) findViewById(R.id.tv_welcome_msg);
		tvWelcome.setText(getString(R.string.msg_welcome,
				MmsPortalApplication.getApp().getUser(this).getStaffName()));

		for (CommonActivityEntity activityEntity : Constant.COMMON_ACTIVITY_LIST) {
			Map<String, Object> record = new HashMap<String, Object>();
			// Each title is one element of a string-array resource, picked by the entry's index
			// within that array.
			record.put("item_record_title", getResources().getStringArray(
					activityEntity.getTitleId())[activityEntity.getTitleIndex()]);
			// item_record_data holds the target activity class; the click handler casts it back to
			// Class to build the Intent.
			record.put("item_record_data", activityEntity.getIntent());
			record.put("item_record_icon", activityEntity.getIconId());
			recordList.add(record);
		}
		gvHome = (GridView) findViewById(R.id.gv_home);
		gvHome.setAdapter(new DataAdapter(this, R.layout.grid_item, recordList, false));
		gvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match recordList indexes because the same list was given to the
				// adapter.
				Map<String, Object> record = recordList.get(position);
				openAfterRecord((String) record.get("item_record_title"), new Intent(
						HomeActivity.this, (Class<?>) record.get("item_record_data")));
			}
		});
	}

	/**
	 * Records the action on the server, then opens intent. Keeping startActivity in onSuccess, not
	 * in onPostExecute, means the screen opens only through BaseTask's success path.
	 */
	private void openAfterRecord(final String action, final Intent intent) {
		new BaseTask<String, String, Void>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, "请稍候...");
			}

			@Override
			protected Void doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				// The result carries no value; what counts is whether recordAction returns without
				// throwing.
				return MmsPortalApplication.getApp().recordAction(imsi, action);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected void onSuccess(Void result) {
				// The Intent was built at click time, so it targets the class of the tapped entry.
				startActivity(intent);
			}
		}.execute("");
	}
}
