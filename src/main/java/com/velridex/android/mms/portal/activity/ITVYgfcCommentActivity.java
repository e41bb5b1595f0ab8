/*
 * Shows the comments for the item whose id arrives as the "infoId" extra, loading them with a
 * background task into a list view. The post button opens the comment-posting screen. Any
 * RESULT_OK coming back triggers a full reload. On back, the current comment count is returned to
 * the caller.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.Page;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.adapter.ITVDataAdapter;
import com.velridex.android.mms.portal.business.YgfcCommentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ITVYgfcCommentActivity  extends Activity implements View.OnClickListener{

	ListView lv_comments;
	Button btn_fbpinl;
	int infoId,commentNum;
	
	/**
	 * Backing list shared with recordDs; it is refilled in place so notifyDataSetChanged can show
	 * the new rows.
	 */
	private List<Map<String,Object>> recordList=new ArrayList<Map<String,Object>>();
	private ITVDataAdapter recordDs;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.itv_ygfc_comment_activity);
		this.lv_comments=(ListView)this.findViewById(R.id.lv_comments);
		this.btn_fbpinl=(Button)this.findViewById(R.id.btn_fbpinl);
		this.btn_fbpinl.setOnClickListener(this);
		// Both extras fall back to 0 when the caller did not supply them.
		infoId=this.getIntent().getIntExtra("infoId", 0);
		commentNum=this.getIntent().getIntExtra("commentNum", 0);
		recordDs=new ITVDataAdapter(this,R.layout.itv_ygfc_comment_item,recordList);
		this.lv_comments.setAdapter(recordDs);
		LoadData();
		
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only resultCode is checked, so any RESULT_OK, whatever the requestCode, reloads the
		// list.
		switch (resultCode) {
		case RESULT_OK:
			LoadData();	
			break;
		default:
			break;
	    } 
    } 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fbpinl:
			Intent intent =new Intent(ITVYgfcCommentActivity.this,ITVYgfcPostCommentActivity.class);
			intent.putExtra("infoId", infoId);
			intent.putExtra("commentNum", commentNum);
			startActivityForResult(intent,0);
			break;
		}
		
	}
	
	/**
	 * Starts a BaseTask passing infoId, "1" and "1024" as the three arguments to
	 * getYgfcCommentByPage; a progress dialog covers the load, and onSuccess hands the page to
	 * parseRecord.
	 */
	private void LoadData(){
		new BaseTask<String, String, Page<YgfcCommentBean>>(this) {
			private ProgressDialog loadMask;
			protected void onPreExecute() {
				this.loadMask = ProgressDialog.show(this.context, null,"加载中...");
			}
			protected void onPostExecute(Page<YgfcCommentBean> result) {
				super.onPostExecute(result);
				this.loadMask.dismiss();
			}
			@Override
			protected Page<YgfcCommentBean> doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				return MmsPortalApplication.getApp().getYgfcCommentByPage(params[0],params[1],params[2]);
			}
			protected void onSuccess(Page<YgfcCommentBean> result) {
				parseRecord(result);
			}
			
		}.execute(new String[] { String.valueOf(infoId),"1","1024"});
		
	}
	protected void parseRecord(Page<YgfcCommentBean> result) {
		// Clearing first makes a reload replace the rows instead of appending duplicates.
		recordList.clear();
		for (YgfcCommentBean ygfcCommentBean : result.getResult()) {
			Map<String,Object> record=new HashMap<String,Object>();
			// The commenter name gets a trailing colon, so "A" is shown as "A:".
			record.put("item_record_title", (ygfcCommentBean.getCommentName()+":"));
			record.put("item_record_subtitle", (String.valueOf(ygfcCommentBean.getContent())));
			recordList.add(record);
		}		
		// Replaces the count received from the intent with the number actually loaded;
		// onBackPressed returns this value.
		commentNum=recordList.size();
		this.recordDs.notifyDataSetChanged();	
	}
	
    public void doBack(View v) {
    	onBackPressed();
    }
    
    /**
     * Always finishes with RESULT_OK and the commentNum extra, even if nothing was posted.
     */
    public void onBackPressed()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("commentNum",commentNum);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

}
