/*
 * Lists the apps in the current user's authApps, showing each app's icon, name and rank, and opens
 * RankSumbitActivtiy for the tapped app. The AuthApp and its icon bitmap are passed as extras.
 * Each row is a map in recordList: the adapter reads the title, icon and rank keys, and the click
 * handler reads item_record_data and item_record_icon back by position.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.DataAdapter;
import com.velridex.android.mms.portal.business.AuthApp;
import com.velridex.android.mms.portal.util.IconFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户评分：列出用户可用的系统及其评分，点击后进入评分界面。
 */
public class RankActivity extends Activity {
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_activity);

		for (AuthApp authApp : MmsPortalApplication.getApp().getUser(this).getAuthApps()) {
			// When IconFilter yields null, the launcher icon is used instead, so every row has a
			// drawable for the click handler to read.
			Drawable icon = IconFilter.getIcon(this, authApp.getPkgName());
			if (icon == null) {
				icon = getResources().getDrawable(R.drawable.icon_launcher);
			}
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("item_record_title", authApp.getAppName());
			record.put("item_record_icon", icon);
			record.put("item_record_rank", authApp.getRank());
			// The AuthApp itself is stored so the click can forward it; as a Serializable it can
			// go into an Intent extra.
			record.put("item_record_data", authApp);
			recordList.add(record);
		}
		ListView lvApps = (ListView) findViewById(R.id.lv_apps);
		lvApps.setAdapter(new DataAdapter(this, R.layout.list_item, recordList, true));
		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> record = recordList.get(position);
				Intent intent = new Intent(RankActivity.this, RankSumbitActivtiy.class);
				intent.putExtra("authApp", (AuthApp) record.get("item_record_data"));
				// A Drawable cannot be put into an Intent, so the icon is sent as its Bitmap. This
				// assumes every stored icon is a BitmapDrawable; any other kind makes the cast
				// throw ClassCastException.
				intent.putExtra("icon", ((BitmapDrawable) record.get("item_record_icon")).getBitmap());
				startActivity(intent);
			}
		});
	}
}
