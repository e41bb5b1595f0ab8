/*
 * Shows one album as a horizontal Gallery strip with a large preview above it. On creation it
 * reads the album's identifiers from intent extras, then LoadData fetches the records on a
 * background task. parseRecord stores them in ygfcList, which both the adapter and the preview
 * read. Selecting a gallery item, or pressing the previous and next buttons, calls showImage to
 * update the preview and caption. Child screens report back through onActivityResult: request 0
 * refreshes the comment count and request 1 reloads the album. The preview's context menu deletes
 * the selected picture or sets it as the cover.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ITVYgfcViewPhotoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	Gallery gallery;
    ImageView iv_img;
    TextView tv_detail,tv_comment;
    
    ImageAdapter imageAdapter;
    private AsyncImageLoader imageDownloader ;
    /**
     * Guards LoadData so that a call made while a fetch is still running is ignored; onPostExecute
     * clears it again.
     */
    private boolean loadingFlag = false;
    
    Button btn_chakpl, btn_fabpl, btn_before, bth_next;
    Button btn_upload_img;
    String departId, companyId, infoName;
    int infoId, albumCommentNum;
    
    /**
     * Backs both the gallery adapter and the preview. parseRecord replaces the whole list, and
     * onDestroy sets it to null, which onSuccess checks so that a fetch finishing after the screen
     * closes changes nothing.
     */
    List<YgfcBean> ygfcList = new ArrayList<YgfcBean>();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itv_ygfc_activity);
		
		init();
		LoadData();
	}
	
	private void init(){
		gallery = (Gallery) findViewById(R.id.gallery);
		iv_img = (ImageView)findViewById(R.id.iv_img);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        tv_comment = (TextView)findViewById(R.id.tv_comment);
        btn_chakpl = (Button)findViewById(R.id.btn_chakpl);
        btn_fabpl = (Button)findViewById(R.id.btn_fabpl);
        btn_before = (Button)findViewById(R.id.btn_before);
        bth_next = (Button)findViewById(R.id.bth_next);
        btn_upload_img = (Button)findViewById(R.id.btn_upload_img);
        
        imageDownloader = new AsyncImageLoader(ITVYgfcViewPhotoActivity.this);
        imageAdapter = new ImageAdapter(this);
        
        // The launching intent must supply these extras; an int extra that is missing reads as 0.
        companyId = getIntent().getExtras().getString("companyId");
        departId = getIntent().getExtras().getString("departId");
        infoId = getIntent().getExtras().getInt("infoId");
        infoName = getIntent().getExtras().getString("infoName");
        albumCommentNum = getIntent().getExtras().getInt("albumCommentNum");
        
        //画廊留言
        if(albumCommentNum > 0)
        	btn_chakpl.setVisibility(View.VISIBLE);
        
        tv_comment.setText("(" + albumCommentNum + "条评论)");
        
        bth_next.setOnClickListener(this);
        btn_chakpl.setOnClickListener(this);
        btn_fabpl.setOnClickListener(this);
        btn_before.setOnClickListener(this);
        
        btn_upload_img.setOnClickListener(this);
        
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemSelectedListener(this);
        // Long-pressing the large preview opens the menu built in onCreateContextMenu.
        registerForContextMenu(iv_img);
	}
	
	private void LoadData(){
		if(!loadingFlag){
			loadingFlag = true;
			new BaseTask<String, String, Page<YgfcBean>>(this) {
				private ProgressDialog loadMask;

				@Override
				protected void onPreExecute() {
					loadMask = ProgressDialog.show(
							context,
							null,
							context.getText(R.string.msg_topic_list_loading));
				}

				@Override
				protected void onPostExecute(Page<YgfcBean> result) {
					super.onPostExecute(result);
					loadMask.dismiss();
					loadingFlag = false;
				}

				@Override
				protected Page<YgfcBean> doInBack(String... params)
						throws HttpException, IOException, TaskResultException {
					// Requests page "0" with a page size of "100", passing every argument as a
					// string; infoId is turned into text by concatenation.
					return MmsPortalApplication.getApp().getYgfcByPage(companyId, departId, infoId + "", "0", "100");
				}

				@Override
				protected void onSuccess(Page<YgfcBean> result) {
					if (ygfcList == null) {
						return; // 界面已关闭
					}
					ygfcList.clear();
					parseRecord(result);
				}

			}.execute("");	
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_chakpl:
			Intent intent = new Intent(ITVYgfcViewPhotoActivity.this, ITVYgfcCommentActivity.class);
			intent.putExtra("infoId", infoId);
			intent.putExtra("commentNum", albumCommentNum);
			// Request code 0 is shared by the view-comments and post-comments screens, so
			// onActivityResult reads the updated commentNum from either one.
			startActivityForResult(intent, 0);
			break;
		
		case R.id.btn_fabpl:
			Intent intent2 = new Intent(ITVYgfcViewPhotoActivity.this, ITVYgfcPostCommentActivity.class);
			intent2.putExtra("infoId", infoId);
			intent2.putExtra("commentNum", albumCommentNum);
			startActivityForResult(intent2, 0);
			break;
			
		case R.id.btn_upload_img:
			Intent intent3 = new Intent(ITVYgfcViewPhotoActivity.this, ITVYgfcPostActivity.class);
			// The upload screen receives departId under "actType" and infoId as the string
			// "batchNo". Request code 1 makes onActivityResult reload the album once an upload
			// returns OK.
			intent3.putExtra("actType", departId);
			intent3.putExtra("batchNo", infoId + "");
			intent3.putExtra("infoName", infoName);
			intent3.putExtra("companyId", companyId);
			startActivityForResult(intent3, 1);
			break;
		
		case R.id.btn_before:
			int selected = gallery.getSelectedItemPosition();
			// The step is bounded at both ends. With 5 items, previous does nothing at position 0
			// and next does nothing at position 4. The selection change then reaches
			// onItemSelected, which updates the preview.
			if(selected > 0){
				gallery.setSelection(selected - 1);
			}
			break;
		case R.id.bth_next:
			int selected1 = gallery.getSelectedItemPosition();
			if(selected1 < ygfcList.size() - 1){
				gallery.setSelection(selected1 + 1);
			}
			break;
		}
	}
	
	/**
	 * Reads the outer ygfcList on every call, so the count follows whichever list parseRecord last
	 * installed. getItem returns the position itself, not the bean.
	 */
	public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        
        public ImageAdapter(Context c) {
            mContext = c;
        }
        
        public int getCount() {
            return ygfcList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	// convertView is ignored, so every call builds a new view and issues a new load
        	// request for that position.
        	ImageView i = new ImageView(mContext);
        	i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            i.setImageResource(R.drawable.bg_loding);
            
            ITVDownloadStatus downloadStatus = new ITVDownloadStatus();
            downloadStatus.setStatus("downloading");
            i.setTag(downloadStatus);
            imageDownloader.showImage(ygfcList.get(position).getInfoPath(), i, "480");
            return i;
        }
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		showImage(position);
	}
	
	/**
	 * Resets the preview to the placeholder, requests the image, fades it in and sets the caption.
	 * The view-comments button depends on the album-wide albumCommentNum, not on the chosen photo.
	 */
	private void showImage(int position){
		iv_img.setImageResource(R.drawable.bg_loding);
		ITVDownloadStatus downloadStatus = new ITVDownloadStatus();
        downloadStatus.setStatus("downloading");
		iv_img.setTag(downloadStatus);
		imageDownloader.showImage(ygfcList.get(position).getInfoPath(), iv_img, "480");
		Animation anim = AnimationUtils.loadAnimation(ITVYgfcViewPhotoActivity.this, android.R.anim.fade_in);
	    iv_img.startAnimation(anim);
	    tv_detail.setText(ygfcList.get(position).getInfoName());
	    
	    if(albumCommentNum > 0)
        	btn_chakpl.setVisibility(View.VISIBLE);
	    else
	    	btn_chakpl.setVisibility(View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// With an empty album no items are added, so a long-press shows no menu.
		if(ygfcList.size() > 0){
			menu.setHeaderTitle("操作列表");
			menu.add(0, 1, 0, "删除图片");
			menu.add(0, 2, 0, "设为封面");	
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// Acts on the gallery's current selection rather than on the preview view. The two stay in
		// step through onItemSelected.
		int position = gallery.getSelectedItemPosition();
		YgfcBean ygfc = ygfcList.get(position);
		switch (item.getItemId()){
			case 1:
				// Item ids 1 and 2 match the ids given to menu.add in onCreateContextMenu.
				deleteImage(String.valueOf(ygfc.getInfoId()));
				return true;
			case 2:
				setCover(String.valueOf(ygfc.getInfoId()));
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. For request 0 the returned intent must carry
		// commentNum.
		if (resultCode == RESULT_OK) {
			if(requestCode == 0){
				albumCommentNum = data.getExtras().getInt("commentNum");
				tv_comment.setText("(" + albumCommentNum + "条评论)");
				if(albumCommentNum > 0)
		        	btn_chakpl.setVisibility(View.VISIBLE);
			    else
			    	btn_chakpl.setVisibility(View.GONE);
			}else if(requestCode == 1){
				LoadData();
			}		
		}
    }
	
	/**
	 * An empty result clears the preview; otherwise the first record is shown.
	 * notifyDataSetChanged makes the gallery recount against the new list.
	 */
	protected  void parseRecord(Page<YgfcBean> result){
		ygfcList = result.getResult();
		if(ygfcList.size() == 0)
			iv_img.setImageDrawable(null);
		else
			showImage(0);
        imageAdapter.notifyDataSetChanged();	
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Drops the references held by the activity; a LoadData still in flight then returns early
	    // in onSuccess.
	    ygfcList = null;
        gallery = null;
    	iv_img = null;
    	imageAdapter = null;
    	imageDownloader = null;
	    System.gc();
	}
	
	/**
	 * Public and taking a View, so it can be bound from a layout onClick attribute.
	 */
	public void doBack(View v){
		finish();
	}
	
	/**
	 * Sends the picture's id and shows a toast on success; the list is not reloaded afterwards.
	 */
	private void setCover(String actId){
		new BaseTask<String, String, Void>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, "请稍候...");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadMask.dismiss();
				loadingFlag = false;
			}

			@Override
			protected Void doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				return MmsPortalApplication.getApp().setCover(params[0]);
			}

			@Override
			protected void onSuccess(Void result) {
				Toast.makeText(ITVYgfcViewPhotoActivity.this, "设置成功!", Toast.LENGTH_SHORT).show();
			}

		}.execute(actId);
	}
	
	/**
	 * After a successful delete, LoadData refetches the album, so the gallery and preview drop the
	 * removed picture.
	 */
	private void deleteImage(String actId){
		new BaseTask<String, String, Void>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, "请稍候...");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadMask.dismiss();
				loadingFlag = false;
			}

			@Override
			protected Void doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				return MmsPortalApplication.getApp().deleteImage(params[0]);
			}

			@Override
			protected void onSuccess(Void result) {
				LoadData();
			}

		}.execute(actId);
	}
}
