/*
 * Lists the departments of one company and opens the album screen for the department that is
 * tapped. The company key arrives in the launching Intent's extras as companyId and is kept in a
 * field. That field feeds both the background fetch and the next screen. Loading and display work
 * as in the company list: the task result refills recordList, and then the adapter is notified so
 * the ListView redraws.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.SelectorTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 部门选择界面
 * 
 */

public class ITVDepartmentSelectorActivity extends Activity {

	private ListView lvApps;
	private List<SelectorTitle> recordList = new ArrayList<SelectorTitle>();
	private ITVCommonListAdapter recordDs;
	/**
	 * The empty default holds only until init overwrites it from the extras.
	 */
	private String companyId = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_selectorlist_activity);
		init();
	}

	private void init() {
		
		// This screen expects to be started with extras that carry companyId, as the company
		// selector's click handler supplies.
		this.companyId = this.getIntent().getExtras().getString("companyId");
		
		lvApps = (ListView) findViewById(R.id.lv_apps);
		
		recordDs = new ITVCommonListAdapter(this);
		lvApps.setAdapter(recordDs);
		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				SelectorTitle record = ITVDepartmentSelectorActivity.this.recordList.get(position);
				Intent i = new Intent(ITVDepartmentSelectorActivity.this,ITVYgfcActivity.class);
				// The album screen gets both keys: the tapped department's key and the company
				// key, forwarded unchanged.
				i.putExtra("departId", record.getKey());
				i.putExtra("companyId", ITVDepartmentSelectorActivity.this.companyId);
				startActivity(i);
			}
		});
		loadData();
	}

	/**
	 *  加载数据
	 */
	private void loadData() {
		// The task takes no parameters. doInBack reads companyId from the field on the background
		// thread, and the dialog shown in onPreExecute is closed in onPostExecute.
		new BaseTask<String, String, List<SelectorTitle>>(this) {
			private ProgressDialog loadMask;
			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(this.context, null,"正在获取数据...");
			}

			protected void onSuccess(List<SelectorTitle> result) {
				// The list is refilled in place and then the adapter is notified. Both the adapter
				// and the click listener index this list by position.
				ITVDepartmentSelectorActivity.this.recordList.clear();
				for (SelectorTitle s : result) {
					ITVDepartmentSelectorActivity.this.recordList.add(s);
				}
				ITVDepartmentSelectorActivity.this.recordDs
						.notifyDataSetChanged();
			}

			protected void onPostExecute(List<SelectorTitle> result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected List<SelectorTitle> doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return MmsPortalApplication.getApp().getDepartment(ITVDepartmentSelectorActivity.this.companyId);
			}
		}.execute(new String[0]);
	}


	public void doBack(View v) {
		this.finish();
	}
	
	private class ITVCommonListAdapter extends BaseAdapter {
		private Context context;
		public ITVCommonListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public SelectorTitle getItem(int position) {
			// An out-of-range position gives null instead of throwing; the exception is only
			// printed.
			SelectorTitle i = null;
			try {
				i = recordList.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//根据position返回一个控件
		public View getView(int position, View view, ViewGroup group) {
			LayoutInflater inflater = LayoutInflater.from(context);
			//根据position拿到对应的部门
			SelectorTitle record = getItem(position);
			// Recycled rows are kept, and only the title text changes for each position.
			if(view==null){
				//创建itv_commonlist_item布局的根视图
				view = inflater.inflate(R.layout.itv_commonlist_item, null);
			}
			((TextView)view.findViewById(R.id.title1)).setText(record.getLabel());
			// INVISIBLE, rather than GONE, keeps the unused second line's space, so rows keep the
			// same height.
			view.findViewById(R.id.title2).setVisibility(View.INVISIBLE);
			//返回view
			return view;
		}
	}
}
