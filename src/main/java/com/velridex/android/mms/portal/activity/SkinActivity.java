/*
 * Lists the skins from Constant.SKIN_LIST in a grid and, once the user confirms in a dialog,
 * applies the tapped one through setCurrentSkin inherited from BaseActivity2. Each skin becomes a
 * map whose keys the DataAdapter binds to grid item views. init fills the list, notifies the
 * adapter and then attaches the click listener.
 */
package com.velridex.android.mms.portal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.DataAdapter;
import com.velridex.android.mms.portal.business.SkinEntity;
import com.velridex.android.mms.portal.util.BaseActivity2;
import com.velridex.android.mms.portal.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinActivity extends BaseActivity2 {

	private GridView gvNews;

	/**
	 * Shared with the adapter, so adding rows here and calling notifyDataSetChanged is what
	 * refreshes the grid.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	private DataAdapter recordDs;

	private String currentSkin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_activity);

		gvNews = (GridView) findViewById(R.id.gv_news);
		recordDs = new DataAdapter(this, R.layout.grid_item, recordList, false);
		gvNews.setAdapter(recordDs);

		init();
	}

	private void init() {
		Map<String, Object> record;

		for (SkinEntity skinEntity : Constant.SKIN_LIST) {
			record = new HashMap<String, Object>();
			record.put("item_record_title", skinEntity.getTitle());
			// item_record_data carries the skin name that is applied on confirm; the title is only
			// used for display and the dialog text.
			record.put("item_record_data", skinEntity.getName());
			record.put("item_record_icon", skinEntity.getIcon());
			recordList.add(record);
		}

		recordDs.notifyDataSetChanged();

		bindEvents();
	}

	private void bindEvents() {
		gvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> record = recordList.get(position);
				// Set as soon as an item is tapped, before confirmation; pressing cancel leaves
				// the field set but applies nothing.
				currentSkin = (String) record.get("item_record_data");

				String title = (String) record.get("item_record_title");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SkinActivity.this);
				builder.setTitle("提示");
				builder.setMessage("设置背景：" + title);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the field at confirm time, so it applies the skin from the
								// most recent tap.
								setCurrentSkin(currentSkin);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	public void doBack(View v) {
		this.finish();
	}

	/**
	 * Left empty: this screen does nothing extra when the skin changes.
	 */
	@Override
	public void onSkinChanged() {
		
	}

}
