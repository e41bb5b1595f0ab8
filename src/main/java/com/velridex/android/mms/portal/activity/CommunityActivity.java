/*
 * Shows a grid of shortcut entries built from Constant.COMMUNITY_ACTIVITY_LIST and opens the one
 * the user picks. init reads the subscriber id and fills recordList with one map per entry (title,
 * target class, icon and type 2), then wires the click handlers. A click stores the target intent
 * and title in the two pending fields and calls doRecordAction. That task sends imsi and the title
 * to recordAction in the background and starts the stored intent on success. The pending fields
 * are the only link between the click and the task, so they must be set before doRecordAction
 * runs.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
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

public class CommunityActivity extends Activity {
	private GridView gvNews;
	private ImageView goBack;
	private TextView appHeadItemNameId;
	/**
	 * Subscriber id from the telephony service, which can be null when it is unavailable; it is
	 * passed unchanged to recordAction.
	 */
	private String imsi;
	private DataAdapter recordDs;
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	/**
	 * Written by the click listener just before doRecordAction, and read later by the task's
	 * doInBack and onSuccess.
	 */
	private Intent pendingAction_Intent;
	private String pendingAction_Name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		init();
	}

	/**
	 * 初始化信息
	 */
	private void init() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imsi = tm.getSubscriberId();
		gvNews = (GridView)super.findViewById(R.id.gv_news);
		this.appHeadItemNameId = (TextView)super.findViewById(R.id.appHeadItemNameId);
		this.goBack = (ImageView)super.findViewById(R.id.go_back);
		this.goBack.setVisibility(View.VISIBLE);
		recordDs = new DataAdapter(this, R.layout.grid_item, recordList, false);
		gvNews.setAdapter(recordDs);
		appHeadItemNameId.setText("首页 - 应用管理:");
		for(CommonActivityEntity activityEntity : Constant.COMMUNITY_ACTIVITY_LIST){
			Map<String, Object> record = new HashMap<String, Object>();
			// The title is found by indexing the string array whose resource id the entry
			// supplies, using the entry's own index into that array.
			record.put("item_record_title", getResources().getStringArray(activityEntity.getTitleId())[activityEntity.getTitleIndex()]);
			record.put("item_record_data", activityEntity.getIntent());
			record.put("item_record_icon", activityEntity.getIconId());
			record.put("item_record_type", 2);
			recordList.add(record);
		}
		recordDs.notifyDataSetChanged();
		bindEvents();
	}

	/**
	 * 绑定事件
	 */
	private void bindEvents() {
		gvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> record = recordList.get(position);
				// Entries whose data is null do nothing on click; otherwise the data is cast to a
				// Class and used as the explicit intent target.
				if(NullUtils.isNotNull(record.get("item_record_data"))){
					Intent intent = new Intent(CommunityActivity.this, (Class<?>)record.get("item_record_data"));
					pendingAction_Name = (String)record.get("item_record_title");
					pendingAction_Intent = intent;
					doRecordAction();
				}
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}

	private void doRecordAction(){
		new BaseTask<String, String, Void>(this) {
			private ProgressDialog loadMask;
			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, "请稍候...");
			}

			@Override
			protected void onSuccess(Void result) {
				// Any failure to launch the target is printed and not rethrown.
				try {
					CommunityActivity.this.startActivity(pendingAction_Intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected Void doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				// Nothing from the execute argument is used here; the request depends only on imsi
				// and the pending title.
				return MmsPortalApplication.getApp().recordAction(imsi, pendingAction_Name);
			}
		}.execute("");
	}
}
