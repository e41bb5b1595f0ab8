/*
 * Lets a user gather images into one batch and submit them under a title, after a server
 * permission check passes. onCreate reads companyId and runs the permission task; only its success
 * path calls init, which wires the buttons and grid and either fetches a new batch number or
 * reuses the one passed in the intent. Each image comes back from UploadImageActivity through
 * onActivityResult as a map in recordList, which the grid adapter reads directly. Submit turns
 * recordList into a JSON-like string for createAlbum, and tapping a grid cell removes that entry
 * after a confirmation.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.Constant;
import com.velridex.android.mms.portal.util.ImageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ITVYgfcPostActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	Button btn_paizsc;
	Button btn_bengdsc;
	Button btn_fbzt_submit;
	Button btn_fbzt_cancel;
	GridView gv_ygfc;
	private static String ITEM_RECORD_NO;
	/**
	 * One map per returned image, with its title, file path and record number; the adapter holds
	 * this same list instance, so adding or removing here and calling notifyDataSetChanged updates
	 * the grid.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	private ImageGvDataAdapter recordDs;
	EditText et_zhut;
	String actType;
	/**
	 * Either copied from the intent, which means adding to an existing batch, or filled in later
	 * by the getBatchNo task.
	 */
	String batchNo;
	String infoName;
	String companyId;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itv_ygfc_post_activity);
        // getExtras() is used without a null check, so the launching intent must carry extras.
        companyId = getIntent().getExtras().getString("companyId");
        getAuthority();
    }
    
    /**
     * The grid and buttons get no listeners until onSuccess calls init, so nothing on screen
     * responds before the check passes. The error dialog cannot be cancelled, and its only button
     * closes the activity.
     */
    private void getAuthority()
    {
    	BaseTask<String, String, Void> getAuthority = new BaseTask<String, String, Void>(this)
		{
    		private ProgressDialog loadMask;
    		@Override
    		protected void onPreExecute()
    		{
    			// context is inherited from BaseTask, which is built with this activity.
    			loadMask = ProgressDialog.show(context, null, "请稍候...");
    		}
    		@Override
    		protected void onPostExecute(Void result)
    		{
    			super.onPostExecute(result);
    			loadMask.dismiss();
    		}
    		@Override
    		protected Void doInBack(String... params) throws HttpException, IOException, TaskResultException
    		{
    			return MmsPortalApplication.getApp().getYgfcAuthority(companyId);
    		}
    		@Override
    		protected void onSuccess(Void result)
    		{
    			init();
    		}
    		@Override
    		protected void onError()
    		{
    			new AlertDialog.Builder(ITVYgfcPostActivity.this).setTitle("提示").setMessage("您的帐号无权进行此操作。")
				.setPositiveButton("确定", new  DialogInterface.OnClickListener() 
				{  
	                   public void onClick(DialogInterface dialog, int which) {
	                	    ITVYgfcPostActivity.this.finish();
	                	} 
				}).setCancelable(false).show();
    		}
		};
		getAuthority.execute("");
    }
    
    /**
     * actType is read here rather than in onCreate, so it stays unset until permission is granted.
     */
    private void init(){
    	 actType = getIntent().getExtras().getString("actType");
    	 btn_paizsc = (Button)findViewById(R.id.btn_paizsc);
         btn_bengdsc = (Button)findViewById(R.id.btn_bengdsc);
         btn_fbzt_submit = (Button)findViewById(R.id.btn_fbzt_submit);
         btn_fbzt_cancel = (Button)findViewById(R.id.btn_fbzt_cancel);
         btn_paizsc.setOnClickListener(this);
         btn_bengdsc.setOnClickListener(this);
         btn_fbzt_submit.setOnClickListener(this);
         btn_fbzt_cancel.setOnClickListener(this);
         et_zhut = (EditText)findViewById(R.id.et_zhut);
		 gv_ygfc = (GridView)findViewById(R.id.gv_ygfc);
    	 recordDs= new ImageGvDataAdapter(this, R.layout.itv_ygfc_fuj_item, recordList);
    	 gv_ygfc.setAdapter(recordDs);
    	 gv_ygfc.setOnItemClickListener(this);
     	 // If no batchNo was passed, a new batch is requested and the title stays editable. If one
     	 // was passed, the stored infoName is shown and locked, because the album title already
     	 // exists.
     	 if(getIntent().getExtras().getString("batchNo") == null){
	       getBatchNo();
	       infoName = null;
	     }else{
	         batchNo = getIntent().getExtras().getString("batchNo");
	         infoName = getIntent().getExtras().getString("infoName");
	         et_zhut.setText(infoName);
	         et_zhut.setEnabled(false);
	     }
    }
    
    /**
     * The result is written to the batchNo field only on success. If the fetch fails, the screen
     * closes, because uploads cannot be tagged without a batch.
     */
    private void getBatchNo(){
    	BaseTask<String, String, String> getBatchNo = new BaseTask<String, String, String>(this){
    		private ProgressDialog loadMask;
    		@Override
    		protected void onPreExecute(){
    			loadMask = ProgressDialog.show(context, null, "加载中...");
    		}
    		@Override
    		protected void onPostExecute(String result)
    		{
    			super.onPostExecute(result);
    			loadMask.dismiss();
    		}
    		@Override
    		protected String doInBack(String... params) throws HttpException, IOException, TaskResultException{
    			return MmsPortalApplication.getApp().getBatchNo();
    		}
    		@Override
    		protected void onSuccess(String result)
    		{
    			ITVYgfcPostActivity.this.batchNo = result;
    		}
    		@Override
    		protected void onError(){
    			Toast.makeText(ITVYgfcPostActivity.this, "获取流水号失败！", Toast.LENGTH_SHORT).show();
    			ITVYgfcPostActivity.this.finish();
    		}
    	};
    	getBatchNo.execute("");
    }

	/**
	 * position is captured as final so the dialog callback removes the row that was tapped.
	 * Removing shifts later entries down by one, and notifyDataSetChanged redraws the grid to
	 * match.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) { 
		/**弹出图片删除提示窗**/
		new AlertDialog.Builder(ITVYgfcPostActivity.this).setTitle("删除提示").setMessage("是否删除")
		.setPositiveButton("删除", new  DialogInterface.OnClickListener() 
		{  
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            	recordList.remove(position);
            	recordDs.notifyDataSetChanged();
            }  
		}).setNegativeButton("取消", new  DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {     
            	dialog.cancel();
            }  
		}).show(); 	
	}
	
	@Override
	public void onClick(View v)
	{
		// Both upload buttons pass the current batch and action type. Only the local-file button
		// adds pzOrbd=Constant.BENGDI, so UploadImageActivity can tell the two sources apart by
		// that extra. The request codes differ, but onActivityResult handles both the same way.
		Intent i = new Intent(ITVYgfcPostActivity.this, UploadImageActivity.class);
		i.putExtra("batchNo", batchNo);
		i.putExtra("actType", actType); 
		switch (v.getId())
		{
		    case R.id.btn_paizsc:
		    	
		    	startActivityForResult(i, Constant.PAIZ_REQ);
		        break;
		    
		    case R.id.btn_bengdsc:
		    	i.putExtra("pzOrbd", Constant.BENGDI);
		    	startActivityForResult(i, Constant.BEND_REQ);
		        break;
		        
		    case R.id.btn_fbzt_submit:
		    	String zhuti = et_zhut.getText().toString(); 
		    	// The trim means a title of only spaces is rejected as well.
		    	if(zhuti == null || zhuti.trim().equals(""))
		    	{
		    		Toast.makeText(ITVYgfcPostActivity.this, "标题不能为空!", Toast.LENGTH_LONG).show();
		    		break;
		    	}
		    	
		    	if(recordList.size() == 0){
		    		Toast.makeText(ITVYgfcPostActivity.this, "至少上传一张图片!", Toast.LENGTH_LONG).show();
		    		break;
		        }
		    	
		    	// escape the title so it stays inside its quoted value
		    	String safeZhuti = zhuti.replace("\\", "\\\\").replace("'", "\\'");
		    	StringBuilder sb = new StringBuilder();
		    	sb.append("{actIds:[");
		    	// Builds a single string with unquoted keys and single-quoted values. The first
		    	// entry carries the title, and carries isMain:1 only for a new batch; each entry
		    	// but the last is followed by a comma. For two records a and b with title T in a
		    	// new batch, the result is {actIds:[{actId:a,isMain:1,actName:'T'},{actId:b}]}.
		    	// Because actName is single-quoted, the title has its backslashes and apostrophes
		    	// escaped first, so O'Neil becomes O\'Neil.
		    	for (int j = 0; j < recordList.size(); j++)
				{
					Map<String, Object> map = recordList.get(j);
					String str ="";
					if(j == 0){
						if(getIntent().getExtras().getString("batchNo") == null)
						  str = "{actId:" + map.get(ITEM_RECORD_NO) + ",isMain:1,actName:'"+ safeZhuti +"'}" + (recordList.size() > 1 ? "," : "");
						else 
						  str = "{actId:" + map.get(ITEM_RECORD_NO) + ",actName:'"+ safeZhuti +"'}" + (recordList.size() > 1 ? "," : "");
					}else if(j == recordList.size()-1){ str = "{actId:" + map.get(ITEM_RECORD_NO) + "}";}
					 else{str = "{actId:" + map.get(ITEM_RECORD_NO) + "},";}
					sb.append(str);
				}
                sb.append("]}");
		    	final String jsonParam = sb.toString();
		    	BaseTask<String, String, Void> createAlbumTask = new BaseTask<String, String, Void>(this)
				{
		    		private ProgressDialog loadMask;
		    		@Override
		    		protected void onPreExecute(){
		    			loadMask = ProgressDialog.show(context, null, "上传中....");
		    		}
		    		@Override
		    		protected void onPostExecute(Void result){
		    			super.onPostExecute(result);
		    			loadMask.dismiss();
		    			// After the upload finishes, the contents of the temp directory on
		    			// external storage are cleared whatever the outcome. The UI work above
		    			// runs first, so a delete error only prints a stack trace.
		    			File f = new File(Environment.getExternalStorageDirectory(), "temp");
		    			try {
							del(f.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
		    		@Override
		    		protected Void doInBack(String... params) throws HttpException, IOException, TaskResultException
		    		{   
		    			return MmsPortalApplication.getApp().createAlbum(params[0]);
		    		}
		    		@Override
		    		protected void onSuccess(Void result)
		    		{   
		    			Toast.makeText(context, "操作成功!", Toast.LENGTH_LONG).show();
		    			// RESULT_OK tells the caller that an album was created.
		    			ITVYgfcPostActivity.this.setResult(Activity.RESULT_OK);
		    			ITVYgfcPostActivity.this.finish();
		    		}
		    		@Override
		    		protected void onError()
		    		{  
		    			Toast.makeText(context, "上传失败,请重试!", Toast.LENGTH_LONG).show();
		    		}
				};
				createAlbumTask.execute(jsonParam);
		        break;
		        
		    case R.id.btn_fbzt_cancel:
		    	this.finish();
		    	break;    
		}
		
	}
	
	 @Override
	 protected void onActivityResult(int requestCode,int resultCode,Intent data)
	 {
	   // A cancelled or failed upload screen adds nothing. On success, name, path and record
	   // become the title, icon and number of a new grid entry, and the icon is later loaded from
	   // the path as a file.
	   if(resultCode==RESULT_OK){
	     Bundle bundle = data.getExtras();

	     Map<String, Object> record = new HashMap<String, Object>();
	     record.put("item_record_title", bundle.getString("name"));
	     record.put("item_record_icon", bundle.getString("path"));
	     record.put(ITEM_RECORD_NO, bundle.getString("record"));
	     recordList.add(record);
	     recordDs.notifyDataSetChanged();
	     super.onActivityResult(requestCode, resultCode, data);
	  }
    }
	/**
	 * Draws each entry of the shared list as a grid cell from the given item layout.
	 */
	private class ImageGvDataAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>> recordList;
		private Integer layoutId;
		
		public ImageGvDataAdapter(Activity context, Integer layoutId, List<Map<String, Object>> recordList)
		{
			this.context = context;
			this.recordList = recordList;
			this.layoutId = layoutId;
		}
		@Override
		public int getCount()
		{
			return recordList.size();
		}
		@Override
		public Map<String, Object> getItem(int index)
		{
			// An out-of-range index yields an empty map, so getView draws a blank cell instead of
			// throwing.
			Map<String, Object> map ;
			try { 
				map =recordList.get(index);
			} catch (Exception e) { 
				map = new HashMap<String, Object>();
			}
			return map;
		}
		@Override
		public long getItemId(int index)
		{
			return index;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			Map<String, Object> record = getItem(index);
			// A new view is inflated on every call and convertView is ignored, so each cell is
			// rebuilt from its map.
			View view = inflater.inflate(layoutId.intValue(), null);
			if (record.containsKey("item_record_title") &&
					NullUtils.isNotNull(record.get("item_record_title")))
			{
				TextView tvTitle = (TextView) view.findViewById(R.id.item_view_title);
				// A Spanned title is set as-is so its styling survives; any other value is shown
				// via toString.
				if (record.get("item_record_title") instanceof Spanned)
				{
					tvTitle.setText((Spanned)record.get("item_record_title"));
				} else
				{
					tvTitle.setText(record.get("item_record_title").toString());
				}
			}
			if (record.containsKey("item_record_subtitle") &&
					NullUtils.isNotNull(record.get("item_record_subtitle")))
			{
				TextView tvTitle = (TextView) view.findViewById(R.id.item_view_subtitle);
				tvTitle.setText(record.get("item_record_subtitle").toString());
			}
			if (record.containsKey("item_record_icon") &&
					NullUtils.isNotNull(record.get("item_record_icon"))){
				ImageView icon = (ImageView) view.findViewById(R.id.item_view_icon);
				// The icon value can be a String, which is read as a file path and passed to
				// ImageHelper.getSmallImage with "150", or a Drawable, which is used directly.
				// Anything else is parsed as a resource id. If the file is missing, the stack
				// trace is printed and the layout's default image stays.
				if (record.get("item_record_icon") instanceof String)
				{
					String url = record.get("item_record_icon").toString();
					try
					{
						icon.setImageBitmap(ImageHelper.getSmallImage(new FileInputStream(url),"150"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else if (record.get("item_record_icon") instanceof Drawable) {
					Drawable iconD = (Drawable) record.get("item_record_icon");
					icon.setImageDrawable(iconD);
				}else {
					icon.setImageResource(Integer.valueOf(record.get("item_record_icon").toString()));
				}
			}
			return view;
		}
	}
	
	/**
	 * Non-directories and missing paths are ignored. An empty directory is deleted itself. For a
	 * non-empty one, each child is deleted and subdirectories are emptied recursively first, but
	 * the directory itself stays. For temp holding x.jpg and sub/y.jpg, y.jpg, sub and x.jpg are
	 * removed, and temp remains.
	 */
	private void del(String filepath) throws IOException{
        File f = new File(filepath);
        if (f.exists() && f.isDirectory()){
            if (f.listFiles().length == 0){
                f.delete();
            }else{
                File delFile[] = f.listFiles();
                int i = f.listFiles().length;
                for (int j = 0; j < i; j++){
                    if (delFile[j].isDirectory()){
                        del(delFile[j].getAbsolutePath());
                    }
                    delFile[j].delete();
                }
            }
        }
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {    
	        return super.onKeyDown(keyCode, event);  
    }  	
    
	
	@Override
	public void onDestroy(){
		  super.onDestroy();
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute needs; it
	 * closes the screen without setting a result.
	 */
	public void doBack(View v)
	{
		this.finish();
	}
}
