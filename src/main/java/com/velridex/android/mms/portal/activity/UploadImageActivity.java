/*
 * Lets the user pick an image from a content picker or take a camera photo, shows a preview, and
 * uploads it with a typed description. init reads batchNo, actType and pzOrbd from the launching
 * intent and starts either the picker or the camera. onActivityResult turns the result into a JPEG
 * file and stores its path in mMediaCapturePath. That path is shared by the preview, the upload
 * task and the result handed back to the caller. Camera photos are rewritten in place by their
 * EXIF orientation, and picked images are copied to a timestamped JPEG under the external "temp"
 * directory. The upload button runs UploadImageTask, whose dialogs return path, description and
 * server record to the caller, retry, or finish.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.Constant;
import com.velridex.android.mms.portal.util.ImageHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UploadImageActivity extends Activity{
	
	String batchNo;
	String actType;
	/**
	 * Set by launchCamera before the camera starts and by the picker branch after the copy is
	 * written; the upload task and the success dialog both read it at the time they run.
	 */
	String mMediaCapturePath = "";
	ImageView imageView1;
	Button mBt_upimg;
	EditText mEt_des;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_image);
		init();
	}
	
	
	private void init(){
		batchNo = this.getIntent().getStringExtra("batchNo");
		actType = this.getIntent().getStringExtra("actType");
		// Defaults to 0 when the extra is absent; any value other than Constant.BENGDI opens the
		// camera.
		int pzOrbd = this.getIntent().getIntExtra("pzOrbd", 0);
		if(pzOrbd == Constant.BENGDI){
			// The picker accepts any image MIME type and reports back through onActivityResult
			// with Constant.BEND_REQ.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			startActivityForResult(intent, Constant.BEND_REQ);
		}else{
			launchCamera();
		}
		// startActivityForResult returns at once and its result arrives later in onActivityResult,
		// which uses imageView1 for the preview, so these lookups must stay in init.
		imageView1 = (ImageView)this.findViewById(R.id.iv_photo);
		mBt_upimg = (Button)this.findViewById(R.id.bt_upimg);
		mEt_des = (EditText)this.findViewById(R.id.et_des);
		handleEvent();
	}
	
	private void handleEvent(){
		mBt_upimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The description is read when the button is clicked and reaches doInBack as
				// params[0].
				new UploadImageTask(UploadImageActivity.this,"上传中...").execute(new String[]{mEt_des.getText().toString()});
			}
		});
	}

	
   /**
    * Overwrites gb with bm as a quality-100 JPEG. Errors while opening or writing the stream are
    * printed, not rethrown, so only the close in finally can throw IOException to the caller.
    */
   public void saveFile(Bitmap bm, File gb) throws IOException {  
      BufferedOutputStream bos = null;   
      try { 
        bos = new BufferedOutputStream(new FileOutputStream(gb));  
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);  
        bos.flush();  
        bos.close(); 
      } 
      catch (Exception e) { 
    	  e.printStackTrace();
      }    
      finally{
            if(bos!=null)
                bos.close();
      }
      
  }  
   
   /**
    * Decodes the file through ImageHelper.getSmallImage with size argument "1024", rotates it by
    * degree with a filtered Matrix, and writes the result back over the same file. Any failure is
    * printed and the method returns normally.
    */
   private void remoteBitmap(int degree,String imageUri){
	   Matrix matrix = new Matrix();
       matrix.postRotate(degree);
       File file = new File(imageUri);
       try {
    	   Bitmap smallImage  = ImageHelper.getSmallImage(new FileInputStream(file),"1024");
	       Bitmap rotatedImage = Bitmap.createBitmap(smallImage, 0, 0, smallImage.getWidth(), smallImage.getHeight(), matrix, true);
	       // The source is recycled before the save, so only the rotated bitmap is held while the
	       // JPEG is written.
	       if(!smallImage.isRecycled()){
	    	   smallImage.recycle();
	       }
	       this.saveFile(rotatedImage, file);
	       if(!rotatedImage.isRecycled()){
	    	   rotatedImage.recycle();
	       }
	   } catch (Exception e) {
		  e.printStackTrace();
	   }
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker or camera result closes the activity, so the upload screen
		// is never left without an image source.
		if (resultCode != RESULT_OK) {
			this.finish(); 
			return;
		} 
        switch (requestCode) {
            case Constant.PAIZ_REQ:
            	int degree = 0;
            	try {
            		ExifInterface exifInterface = new ExifInterface(mMediaCapturePath);
            		// A missing tag gives -1, and that, ORIENTATION_NORMAL or any other value
            		// leaves degree at 0. For example, ORIENTATION_ROTATE_90 gives 90, so
            		// remoteBitmap rotates the file 90 degrees before the preview.
            		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
            		switch (orientation) {
	            		case ExifInterface.ORIENTATION_ROTATE_90:
	            			degree = 90;
	            			break;
	    				case ExifInterface.ORIENTATION_ROTATE_180:    
	    					degree = 180;   
	    					break;   
	    				case ExifInterface.ORIENTATION_ROTATE_270:    
	    					degree = 270;
	    					break;
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	// Only rotated photos are rewritten. An unreadable EXIF block also leaves degree
            	// at 0, so that file is previewed as the camera saved it.
            	if(degree != 0){
            		remoteBitmap(degree, mMediaCapturePath);
            	}
            	this.showImagePreview(new File(mMediaCapturePath));
               break;
            case Constant.BEND_REQ:
            	// The picker returns a content Uri. It is decoded through the ContentResolver with
            	// the screen width in pixels as the size argument.
            	Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
	            Bitmap bitmap = null; 
				try {
					WindowManager wm = this.getWindowManager();
					bitmap  = ImageHelper.getSmallImage(cr.openInputStream(uri),wm.getDefaultDisplay().getWidth()+"");
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}  
				if(bitmap != null){
					// The picked image is copied to external storage so that the upload and the
					// returned "path" refer to a plain file.
					String sdStatus = Environment.getExternalStorageState();   
		            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {    
		            	Toast.makeText(this, "SD卡不存在!", Toast.LENGTH_LONG).show();     
		            } else {
		            FileOutputStream b = null;  
		            try{   
		                File file = new File(Environment.getExternalStorageDirectory(), "temp"); 
		                if(!file.exists()){//如果目录不存在 
		                	file.mkdir();      
		                }     
		                String fileName ="";    
		                // Names the copy after the current time, to the second, plus ".jpg".
		                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  //格式化时间  
		                Date date = new Date();   // 取时间         
		                fileName = sdf.format(date);   
		                fileName += ".jpg";       
		                File f = new File(file, fileName);   
		                b = new FileOutputStream(f.getAbsolutePath());  
		                // Quality 70 here, while saveFile uses 100 for rotated camera photos.
		                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
		                b.flush();     
		                b.close(); 
		                // Assigned only after the write and close succeed, so a failed copy keeps
		                // the previous path.
		                mMediaCapturePath = f.getAbsolutePath();
		                this.showImagePreview(f);
		            }catch(Exception ex){
		            	ex.printStackTrace();
		            }finally{
		            	if(b != null){
		            		try{ b.close(); }catch(IOException e){ e.printStackTrace(); }
		            	}
		            } 
		            }
				}
	            // The decoded bitmap is recycled whether or not the copy was written. The preview
	            // does not depend on it because showImagePreview decodes again from the file.
	            if(bitmap != null && !bitmap.isRecycled()){
		    		bitmap.recycle();
		    	}
            default:
            	break;
        }
	}
	
	
	/**
	 * Decodes the file at half the screen width; if the file is missing, the stack trace is
	 * printed and the ImageView keeps whatever it showed before.
	 */
	private void showImagePreview(File file){
		Bitmap bitmap = null;
        try {
			WindowManager wm = this.getWindowManager();
			bitmap  = ImageHelper.getSmallImage(new FileInputStream(file),(wm.getDefaultDisplay().getWidth()/2)+"");
			imageView1.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
	}
	
	private void launchCamera()  { 
	  // Without mounted external storage, only a dialog is shown, so the camera is not started and
	  // mMediaCapturePath keeps its earlier value.
	  String state = Environment.getExternalStorageState(); // Check if SDCard is available
	  if (!state.equals(Environment.MEDIA_MOUNTED)) 
	  {		  
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    dialogBuilder.setTitle("需要 SD 卡");
	    dialogBuilder.setMessage("上传媒体需要一张已挂载的 SD 卡。");
	    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
	    {
	      public void onClick(DialogInterface dialog, int whichButton) 
	      {
	        dialog.dismiss();
	      }
	    });
		  dialogBuilder.setCancelable(true);
		  AlertDialog alert = dialogBuilder.create();
		  alert.show();
	  }
	  else
	  {
		  // The path is external storage, then temp, then a file named tmp-<current millis>.jpg.
		  // EXTRA_OUTPUT tells the camera app to write the full photo there instead of returning a
		  // thumbnail.
		  mMediaCapturePath = Environment.getExternalStorageDirectory() + File.separator + "temp" 
				   + File.separator + "tmp-" + System.currentTimeMillis() + ".jpg";
		  Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		  i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mMediaCapturePath)));
		  File directory = new File(mMediaCapturePath).getParentFile();
		  // The parent directory must exist before the camera writes into it. If it cannot be
		  // created, a toast is shown and the camera is not launched.
		  if (!directory.exists() && !directory.mkdirs())
		  {
			  try
			  {
				  throw new IOException("Path to file could not be created.");
			  } 
			  catch (IOException e)
			  {
				  e.printStackTrace();
				  Toast.makeText(this, "无法创建照片的保存目录!", Toast.LENGTH_LONG).show();
				  return;
			  }
		  }
		  startActivityForResult(i, Constant.PAIZ_REQ);
	  }
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Its public signature with a View parameter fits an android:onClick layout attribute. It
	 * finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void doBack(View view) {
		this.finish();
	}
	
	private class UploadImageTask extends BaseTask<String, String, JSONObject> {

		public UploadImageTask(Context context, String loadingMsg) {
			super(context, loadingMsg);
		}

		@Override
		protected JSONObject doInBack(String... params)throws HttpException, IOException, TaskResultException {
			// Sends the file at mMediaCapturePath together with batchNo, actType and the
			// description passed in params[0].
			return MmsPortalApplication.getApp().uploadImage(new File(mMediaCapturePath), batchNo, actType,params[0]);
		}

		@Override
		protected void onSuccess(final JSONObject jsonObject) {
			// A null response finishes the activity without setting a result.
			if(jsonObject==null) {
				UploadImageActivity.this.finish();
				return;
			}
			// optBoolean yields false when "success" is absent or not a boolean, so such a
			// response takes the failure dialog.
			if(jsonObject.optBoolean("success")) {
				new AlertDialog.Builder(UploadImageActivity.this)
						.setTitle("上传提示")
					    .setMessage("上传成功!")
					    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(); 
								Bundle bundle = new Bundle(); 
								if(mMediaCapturePath != null){
									bundle.putString("path", mMediaCapturePath);
									bundle.putString("name", mEt_des.getText().toString());
									// optString gives an empty string when the response has no
									// "record" field.
									bundle.putString("record", jsonObject.optString("record"));
									intent.putExtras(bundle); 
									setResult(Activity.RESULT_OK, intent);
								}else{
									setResult(Activity.RESULT_CANCELED, intent);
								}
								UploadImageActivity.this.finish();
							}
						}).show();
			} else {
				new AlertDialog.Builder(UploadImageActivity.this)
						.setTitle("上传提示")
					    .setMessage("上传失败!")
					    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								// The retry starts a fresh task and re-reads the description, so
								// edits made since the failure are sent.
								new UploadImageTask(UploadImageActivity.this,"上传中...").execute(new String[]{mEt_des.getText().toString()});
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								UploadImageActivity.this.finish();
							}
						}).show();
			}
		}

		@Override
		protected void onError() {
			// A thrown error gets the same retry-or-cancel dialog as a response whose "success" is
			// false, and cancelling finishes the activity without setting a result.
			new AlertDialog.Builder(UploadImageActivity.this)
					.setTitle("上传提示")
				    .setMessage("上传失败!")
				    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							new UploadImageTask(UploadImageActivity.this,"上传中...").execute(new String[]{mEt_des.getText().toString()});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							UploadImageActivity.this.finish();
						}
					}).show();
		}

	}
	
}
