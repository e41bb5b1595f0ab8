/*
 * Lists apps reported by the server with their local install state, and lets the user download,
 * update or uninstall them. Each onResume calls loadData, which fetches the list on a background
 * task and hands it to parseData. parseData rebuilds recordList and picks an arrow icon by
 * comparing the server version code with the installed one. A list click switches on that icon:
 * update and download start a DownloadTask whose callback, doCallback, opens the saved file with
 * the package installer, while delete opens the system uninstall screen.
 */
package com.velridex.android.mms.portal.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.task.DownloadTask;
import com.velridex.android.base.util.DownloadCallback;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.DataAdapter;
import com.velridex.android.mms.portal.business.AuthApp;
import com.velridex.android.mms.portal.util.BaseActivity2;
import com.velridex.android.mms.portal.util.Constant;
import com.velridex.android.mms.portal.util.IconFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends BaseActivity2 implements DownloadCallback.Callback{
	private ListView lvApps;
	private ImageView goBack;
	private TextView appHeadItemNameId;
	private DataAdapter recordDs;
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.config_activity);
		this.lvApps = (ListView)super.findViewById(R.id.lv_apps);
		this.appHeadItemNameId = (TextView)super.findViewById(R.id.appHeadItemNameId);
		this.goBack = (ImageView)super.findViewById(R.id.go_back);
		this.goBack.setVisibility(View.VISIBLE);
		this.recordDs = new DataAdapter(this, R.layout.list_item, recordList, true);
		this.lvApps.setAdapter(recordDs);
		this.init();
	}

	@Override
	public void onSkinChanged() {
	}

	private void init(){
		this.appHeadItemNameId.setText("首页 - 应用下载:");
		this.lvApps.setBackgroundResource(R.drawable.list_bg_round);
		bindEvents();
	}
	
	private void bindEvents(){
		this.lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> record = recordList.get(position);
				final AuthApp authApp = (AuthApp)record.get("item_record_data");
				
				// The icon resource id stored by parseData selects the action; any other value
				// makes the click do nothing.
				switch (Integer.valueOf(record.get("item_record_arrow").toString())) {
				case R.drawable.icon_update:
				case R.drawable.icon_download:
					// The source URL is the APK base path followed by the app's relative URL, and
					// the file is saved in the download folder as the app name plus ".apk"; for
					// example, an app named Mail is saved as Mail.apk.
					new DownloadTask(ConfigActivity.this, MmsPortalApplication.getApp().getHttpClient())
							.execute(new DownloadCallback(Constant.PATH.APK+authApp.getApkUrl(),
									Constant.PATH.DOWNLOAD_PATH+authApp.getAppName()+".apk", ConfigActivity.this));
					break;
				case R.drawable.icon_delete:
					deleteApk(authApp);
					break;
				}
			}
		});
		this.goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadData() {
		new BaseTask<String, String, List<AuthApp>>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, context.getText(R.string.msg_apps_loading));
			}

			@Override
			protected void onSuccess(List<AuthApp> result) {
				parseData(result);
			}

			@Override
			protected void onPostExecute(List<AuthApp> result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected List<AuthApp> doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return MmsPortalApplication.getApp().getAllApp(ConfigActivity.this);
			}

		}.execute("");
	}

	private void parseData(List<AuthApp> apps) {
		// The list is cleared first, so each reload replaces the rows instead of appending to
		// them.
		recordList.clear();
		for (AuthApp authApp : apps) {
			// Apps matched by Constant.isFilteredApp get no row at all.
			if(!Constant.isFilteredApp(authApp.getPkgName())){
				Map<String, Object> record = new HashMap<String, Object>();
				try{
					// getPackageInfo throws when the package is not installed, and the catch turns
					// that case into the download icon. For an installed app, a server version
					// code of 12 against a local 10 gives the update icon, while 10 against 10, or
					// a newer local copy, gives the delete icon.
					PackageInfo packageInfo = getPackageManager().getPackageInfo(authApp.getPkgName(), 0);
					String localVersionName = "V"+packageInfo.versionName;
					record.put("item_record_subtitle", localVersionName);
					if(authApp.getVersionCode()>packageInfo.versionCode){
						record.put("item_record_arrow", R.drawable.icon_update);
					}else{
						record.put("item_record_arrow", R.drawable.icon_delete);
					}
				}catch(Exception e){
					record.put("item_record_arrow", R.drawable.icon_download);
				}
				record.put("item_record_title", authApp.getAppName());
				record.put("item_record_counts", "最新版本："+authApp.getVersionName());
				record.put("item_record_icon", IconFilter.getIcon(ConfigActivity.this, authApp.getPkgName()));
				record.put("item_record_rank", authApp.getRank().toString());
				record.put("item_record_data", authApp);
				// The type is a string here, unlike the grid screen, which stores the number 2.
				record.put("item_record_type", "1");
				recordList.add(record);
			}
		}
		recordDs.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every return to this screen, not only the first time, so the
		// icons reflect an install or uninstall that has just finished.
		loadData();
	}

	@Override
	public void doCallback(String savePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// A file URI with the APK MIME type asks the system package installer to open the
		// downloaded file.
		intent.setDataAndType(Uri.parse("file://"+savePath), "application/vnd.android.package-archive");  
        startActivity(intent);
	}
	
	private void deleteApk(AuthApp authApp){
		Uri packageUri;
		try {
			// The package info is read only to take its name. If the app is not installed, the
			// exception is swallowed and no screen opens.
			packageUri = Uri.fromParts("package", this.getPackageManager().getPackageInfo(authApp.getPkgName(), 0).packageName, null);
			Intent intent = new Intent(
					Intent.ACTION_DELETE,
					packageUri);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
