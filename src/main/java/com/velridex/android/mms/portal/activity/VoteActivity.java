/*
 * Shows a grid of apps that can be voted for, lets the user toggle a selection on each, and
 * submits the chosen entries as one vote request. onCreate binds the adapter to recordList, then
 * loadData fetches the vote counts in a background task and parseData refills recordList in place.
 * The adapter, the click listener and doVote all read the same recordList by position, and each
 * row keeps its selection flag on the AuthApp stored under "item_record_data". After a successful
 * vote the list is reloaded, which resets every flag to 0.
 */
package com.velridex.android.mms.portal.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.DataAdapter;
import com.velridex.android.mms.portal.business.AppVote;
import com.velridex.android.mms.portal.business.AuthApp;
import com.velridex.android.mms.portal.business.JSONResult;
import com.velridex.android.mms.portal.util.BaseActivity2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteActivity extends BaseActivity2 {
	private GridView gvApps;	// 所有应用 GridView
	private DataAdapter recordDs;	// 成员应用容器源数据
	/**
	 * The adapter is built on this same list instance, so it must be cleared and refilled in
	 * place, followed by notifyDataSetChanged, rather than replaced.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_activity);
		gvApps = (GridView)this.findViewById(R.id.gv_apps);
		recordDs = new DataAdapter(this,R.layout.grid_item,recordList,true);
		gvApps.setAdapter(recordDs);		
		init();
	}
	private void init(){
		loadData();
		bindEvents();
	}
	private void loadData() {
		new BaseTask<String, String, List<AppVote>>(VoteActivity.this) {
			private ProgressDialog loadMask;
			protected void onPreExecute() {
				// The dialog is shown on the UI thread before the fetch starts and is dismissed in
				// onPostExecute once super.onPostExecute has run.
				loadMask = ProgressDialog.show(context, null, "正在获取投票数据...");
			}
			@Override
			protected void onSuccess(List<AppVote> result) {
				VoteActivity.this.parseData(result);
			}
			protected void onPostExecute(List<AppVote> result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}
			@Override
			protected List<AppVote> doInBack(String... params) throws HttpException, IOException, TaskResultException {
				return MmsPortalApplication.getApp().getAppVotes();
			}
		}.execute("");
	}
	
	/**
	 * Each AppVote becomes an AuthApp whose title includes the vote count; for example, name
	 * "Mail" with 12 votes gives "Mail (12票)". The icon comes from the vote's resource id, and the
	 * selection starts at 0, so any earlier choices are lost on reload. Rows keep the order of
	 * appVotes, and that order later decides the sysCode sent in doVote.
	 */
	private void parseData(List<AppVote> appVotes){
		recordList.clear();
		List<AuthApp> apps = new ArrayList<AuthApp>();
		for (int i = 0; i < appVotes.size(); i++) {
			AuthApp app = new AuthApp();
			app.setAppName(appVotes.get(i).getAppName()+" ("+appVotes.get(i).getVotes()+"票)");
			app.setIconDrawable(this.getResources().getDrawable(appVotes.get(i).getIconResId()));
			app.setSelected(0);
			app.setAppDesc(appVotes.get(i).getAppDesc());
			apps.add(app);
		}
		for (AuthApp authApp : apps) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("item_record_title", authApp.getAppName());
			record.put("item_record_icon", authApp.getIconDrawable());
			record.put("item_record_selected", authApp.getSelected());
			record.put("item_record_data", authApp);
			record.put("item_record_type", "1");
			recordList.add(record);
		}
		recordDs.notifyDataSetChanged();
	}
	private void bindEvents(){
		gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position indexes recordList directly, which relies on the adapter
					// showing rows in list order.
					Map<String, Object> record = recordList.get(position);
					AuthApp authApp = (AuthApp) record.get("item_record_data");
					// The visible icon is changed directly instead of through
					// notifyDataSetChanged, and the map entry is updated as well so the stored
					// value matches the icon.
					ImageView icon = (ImageView)view.findViewById(R.id.item_view_rank);
					// The flag toggles between 0 and 1, and only the change to selected shows the
					// app's description in a long toast.
					if(authApp.getSelected() == 0){					
						authApp.setSelected(1);
						record.put("item_record_selected", authApp.getSelected());
						icon.setImageDrawable(getResources().getDrawable(R.drawable.select_true));
						// 提示
						Toast.makeText(getApplicationContext(), authApp.getAppDesc(), Toast.LENGTH_LONG).show();
					}else{
						authApp.setSelected(0);
						record.put("item_record_selected", authApp.getSelected());
						icon.setImageDrawable(getResources().getDrawable(R.drawable.select_false));
					}			
			}
		});
	}
	public void doBack(View view) {
		this.finish();
	}

	@Override
	public void onSkinChanged() {
		
	}
	
	/**
	 * 投票
	 * @param view
	 */
	public void doVote(View view) {
		// Only flags equal to 1 are counted; if there are none, an alert is shown and no request
		// is sent.
		int selectedNum = 0;
		for (int i = 0; i < recordList.size(); i++) {
			AuthApp authApp = (AuthApp) recordList.get(i).get("item_record_data");
			if(authApp.getSelected() == 1){
				selectedNum++;
			}
		}
		if(selectedNum==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.info);
			builder.setMessage("请选择投票项目！");
			builder.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();			
		}else{
			new BaseTask<String, String, JSONResult>(VoteActivity.this) {
				private ProgressDialog loadMask;
				protected void onPreExecute() {
					loadMask = ProgressDialog.show(context, null, "请稍候...");
				}
				@Override
				protected void onSuccess(JSONResult result) {
					// Reloads the list, which rebuilds recordList and clears every selection; the
					// OK button of the success dialog also calls loadData.
					VoteActivity.this.loadData();
				}
				protected void onPostExecute(JSONResult result) {
					loadMask.dismiss();
					// A null result, or one whose getSuccess is false, goes to the failure dialog,
					// and the message is appended only when a result exists.
					if(result!=null&&result.getSuccess()){
						AlertDialog.Builder builder = new AlertDialog.Builder(VoteActivity.this);
						builder.setTitle(R.string.info);
						String msg = result.getMsg();
						builder.setMessage(msg);
						builder.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										VoteActivity.this.loadData();
									}
								});
						builder.show();						
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(VoteActivity.this);
						builder.setTitle(R.string.info);
						String msg = "投票失败！";
						if(result!=null){
							msg += "错误代码："+result.getMsg();
						}
						builder.setMessage(msg);
						builder.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();						
					}
				}
				@Override
				protected JSONResult doInBack(String... params) throws HttpException, IOException, TaskResultException {
					// The body is built by concatenation, with each selected row's 1-based
					// position as its sysCode. For example, selecting rows 0 and 2 gives
					// "{sysCodes:[{sysCode:1},{sysCode:3},]}". recordList is read here on the
					// task's background thread.
					String jsonString = "{sysCodes:[";
					for (int i = 0; i < recordList.size(); i++) {
						AuthApp authApp = (AuthApp) recordList.get(i).get("item_record_data");
						if(authApp.getSelected() == 1){
							jsonString += "{sysCode:"+(i+1)+"},";
						}
					}
					jsonString += "]}";
					return MmsPortalApplication.getApp().voteApp(jsonString);
				}
			}.execute("");
		}		
	}
	
	/**
	 * 查看投票结果
	 * @param v
	 */
	public void doRank(View v) {
		// Opens the ranking screen with no extras; this screen stays on the back stack.
		Intent i = new Intent(this, VoteRankActivity.class);
		startActivity(i);
	}
}
