/*
 * Shows one department's photo albums in a grid, one page at a time, with first, previous, next
 * and last controls, and lets the user open, delete or post an album. Each load runs a background
 * task keyed by companyId, departId and pageNo. Its result replaces ygfcList, records the last
 * page number and decides which paging controls are shown. LoadData returns early while
 * loadingFlag is set. The grid adapter reads ygfcList, and its cells fetch their pictures through
 * the AsyncImageLoader.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.Page;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.ITVDownloadStatus;
import com.velridex.android.mms.portal.business.YgfcBean;
import com.velridex.android.mms.portal.util.AsyncImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ITVYgfcActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	GridView gv_ygfc;
	TextView tv_prev,tv_next,tv_last,tv_pageFrist,tv_fenge;
	Button btn_fbzt;
	
	GirdViewAdapter girdViewAdapter;
	AsyncImageLoader imageDownloader;
	
	String companyId,departId;
	/**
	 * Set when LoadData starts a task and cleared in the onPostExecute of the load task and of the
	 * delete task.
	 */
	private boolean loadingFlag=false;
	/**
	 * The 1-based page to request. The paging controls change it before they call LoadData.
	 */
	private Integer pageNo=1;
	/**
	 * Holds -1 until the first page arrives, then the last page number from the Page result.
	 */
	private Integer lastPageNo=-1;
	
	List<YgfcBean> ygfcList=new ArrayList<YgfcBean>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.itv_ygfc_main_activity);
        // Both keys are read from the extras, which the department selector fills when it starts
        // this screen.
        companyId= this.getIntent().getExtras().getString("companyId");   
        departId= this.getIntent().getExtras().getString("departId");   
		init();
		LoadData();
    }


	@Override
	public void onResume() {
		super.onResume();
		// On first start onResume runs straight after onCreate, so this call usually returns at
		// once because loadingFlag is still set. Later resumes, such as returning from posting or
		// viewing, reload the current page.
		LoadData();
	}
	
	private void init(){
		gv_ygfc=(GridView)findViewById(R.id.gv_ygfc);

		tv_pageFrist=(TextView)findViewById(R.id.tv_pageFrist);
		tv_pageFrist.setOnClickListener(this);
		tv_prev=(TextView)findViewById(R.id.tv_prev);
		tv_fenge=(TextView)findViewById(R.id.tv_fenge);
		tv_prev.setOnClickListener(this);
		tv_next=(TextView)findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_last=(TextView)findViewById(R.id.tv_last);
		tv_last.setOnClickListener(this);	
		btn_fbzt=(Button)findViewById(R.id.btn_fbzt);

		this.imageDownloader = new AsyncImageLoader(this);
		girdViewAdapter=new GirdViewAdapter(this);
		gv_ygfc.setAdapter(girdViewAdapter);


		btn_fbzt.setOnClickListener(this);
		this.gv_ygfc.setOnItemClickListener(this);
		this.registerForContextMenu(this.gv_ygfc);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pageFrist:			
			this.pageNo = 1;
			LoadData();
			break;
		case R.id.tv_prev:
			// parseRecord hides this control on page 1, so from the screen pageNo does not go
			// below 1. Next is likewise hidden on the last page.
			this.pageNo = this.pageNo - 1;
			LoadData();
			break;
		case R.id.tv_next:
			this.pageNo = this.pageNo + 1;
			LoadData();
			break;
		case R.id.tv_last:
			this.pageNo=this.lastPageNo;
			LoadData();
			break;
		case R.id.btn_fbzt:
			Intent i=new Intent(ITVYgfcActivity.this,ITVYgfcPostActivity.class);
			// The department key is sent under the extra name actType, not departId.
			i.putExtra("actType", departId);
			i.putExtra("companyId",companyId);
			startActivity(i);
			break;
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			Intent intent = new Intent(
					ITVYgfcActivity.this,
					ITVYgfcViewPhotoActivity.class);
			intent.putExtra("companyId", this.companyId);
			intent.putExtra("departId", this.departId);
			// position indexes ygfcList directly, which matches the adapter because it shows the
			// list in order.
			intent.putExtra("infoId", ygfcList.get(position).getInfoId());
			intent.putExtra("infoName", ygfcList.get(position).getInfoName());
			intent.putExtra("albumCommentNum", ygfcList.get(position).getCommentNum());
			startActivity(intent);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作列表");
		// Item id 1 is the id that onContextItemSelected maps to deleteAlbum.
		menu.add(0, 1, 0, "删除现场");
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The grid was registered in init, so the menu info carries the long-pressed cell's
		// adapter position.
		int position = menuInfo.position;
		final YgfcBean ygfc = ygfcList.get(position);
		
		switch (item.getItemId()) {
		case 1:
			this.deleteAlbum(String.valueOf(ygfc.getInfoId()));
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}


	private void LoadData() {
		// Blocks a second request while one is running. A page change made during that time is not
		// loaded until the next LoadData call.
		if (this.loadingFlag)
			return;
		this.loadingFlag = true;
		new BaseTask<String, String, Page<YgfcBean>>(this) {
			private ProgressDialog loadMask;

			protected void onPreExecute() {
				this.loadMask = ProgressDialog.show(this.context, null,
						"请稍候...");
			}

			protected void onPostExecute(Page<YgfcBean> result) {
				super.onPostExecute(result);
				this.loadMask.dismiss();
				ITVYgfcActivity.this.loadingFlag = false;
			}

			@Override
			protected Page<YgfcBean> doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return MmsPortalApplication
						.getApp()
						.getYgfcByPage(
								ITVYgfcActivity.this.companyId,
								ITVYgfcActivity.this.departId,
								"0",
								String.valueOf(ITVYgfcActivity.this.pageNo),
								"6");
			}

			protected void onSuccess(Page<YgfcBean> result) {
				if (ITVYgfcActivity.this.ygfcList == null) {
					return; // 界面已关闭
				}
				// The old list is cleared, and then parseRecord points ygfcList at the result's
				// own list.
				ITVYgfcActivity.this.ygfcList.clear();
				ITVYgfcActivity.this.parseRecord(result);
			}
		}.execute(new String[] { "" });
	}

	protected void parseRecord(Page<YgfcBean> result) {
		// The adapter and the click handlers read this field on every use, so replacing the
		// reference is enough for them to see the new page.
		ygfcList = result.getResult();
		this.lastPageNo = result.getLastPageNo();

		boolean isfrist = false;
		boolean isLast = false;

		// With lastPageNo 3, page 1 hides prev and the separator. Page 2 shows prev, next and the
		// separator. Page 3 hides next and the separator. A single-page result, where lastPageNo
		// is 1, hides all three.
		if (this.pageNo.intValue() == 1) {
			this.tv_prev.setVisibility(View.GONE);
			isfrist = true;
		} else {
			this.tv_prev.setVisibility(View.VISIBLE);
			isfrist = false;
		}

		// Integer.equals compares the values; == would compare the boxed objects.
		if (this.pageNo.equals(this.lastPageNo)) {
			isLast = true;
			this.tv_next.setVisibility(View.GONE);
		} else {
			isLast = false;
			this.tv_next.setVisibility(View.VISIBLE);
		}

		if (isfrist || isLast) {
			this.tv_fenge.setVisibility(View.GONE);
		} else {
			this.tv_fenge.setVisibility(View.VISIBLE);
		}

		this.girdViewAdapter.notifyDataSetChanged();
	}	
	
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling ygfcList lets a load that finishes after the screen is gone stop at the null
		// check in onSuccess.
		gv_ygfc=null;
		ygfcList=null;
		girdViewAdapter=null;
		imageDownloader=null;		
	}

    public void doBack(View v) {
        this.finish();
    }


    
	private void deleteAlbum(String actId) {
		new BaseTask<String, String, Void>(this) {

			private ProgressDialog loadMask;

			protected void onPreExecute() {
				this.loadMask = ProgressDialog.show(this.context, null,
						"请稍候...");
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				this.loadMask.dismiss();
				ITVYgfcActivity.this.loadingFlag = false;
			}

			@Override
			protected Void doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				// The album id is the task's only parameter, passed in by execute below.
				return MmsPortalApplication.getApp().deleteAlbum(params[0]);
			}

			protected void onSuccess(Void result) {
				// A successful delete reloads the current page, so the removed album drops out of
				// the grid.
				LoadData();
			}
		}.execute(new String[] { actId });
	}    
    
	private class GirdViewAdapter extends BaseAdapter
	{
		
		private LayoutInflater inflater;
		
		public GirdViewAdapter(Context ctx){
			this.inflater=LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return ygfcList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a bean. The code here reads ygfcList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = this.inflater.inflate(R.layout.itv_ygfc_person_item,
						null);
				holder = new ViewHolder();
				holder.item_view_icon = (ImageView) convertView
						.findViewById(R.id.item_view_icon);
				holder.item_view_title = (TextView) convertView
						.findViewById(R.id.item_view_title);
				convertView.setTag(holder);
			}
			
			// A recycled cell still shows the previous album's picture, so the placeholder is set
			// before the new image is requested.
			holder.item_view_icon.setImageResource(R.drawable.bg_loding);
			YgfcBean photo=ygfcList.get(position);
			

			// A new status object marked downloading goes on the ImageView's tag before the view
			// is handed to the loader.
			ITVDownloadStatus ds = new ITVDownloadStatus();
			ds.setStatus("downloading");
			holder.item_view_icon.setTag(ds);

			imageDownloader.showImage(photo.getInfoPath(), holder.item_view_icon, "480");
			holder.item_view_title.setText(photo.getInfoName());
			
			return convertView;
		}
	}
    
    
	/**
	 * Kept in each cell's tag, so findViewById runs only when a cell is first inflated.
	 */
	static final class ViewHolder {
		ImageView item_view_icon;
		TextView item_view_title;
	}

}
