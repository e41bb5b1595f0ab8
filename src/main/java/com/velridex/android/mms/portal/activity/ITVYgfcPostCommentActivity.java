/*
 * Lets the user write a comment on an item and post it without blocking the screen. The item id
 * and current comment count come from the launching intent, and the count is shown in a label.
 * Pressing the post button trims the text; if any text remains, a background task sends the id and
 * text through the application object. After a successful post the count goes up by one, and a
 * dialog returns the new count to the caller and finishes the screen.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;

import java.io.IOException;

public class ITVYgfcPostCommentActivity extends Activity implements View.OnClickListener
{
	Button btn_fbzt;
	EditText et_content;
	TextView tv_plcount;
	/**
	 * Comes from the launching intent and goes up after each successful post; the dialog sends it
	 * back as the result extra "commentNum".
	 */
	int commentNum;
	int infoId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.itv_ygfc_post_commment_activity); 
        init();
	}
	
	private void init()
	{
		// Absent extras default to 0 for both the count and the id.
		commentNum = getIntent().getIntExtra("commentNum", 0);
		infoId = getIntent().getIntExtra("infoId", 0);
		tv_plcount = (TextView)findViewById(R.id.tv_plcount);
		btn_fbzt = (Button)findViewById(R.id.btn_fbzt);
		et_content = (EditText)findViewById(R.id.et_content);
		btn_fbzt.setOnClickListener(this);
		tv_plcount.setText(commentNum+"");
	}

	@Override
	public void onClick(View v)
    {
        switch (v.getId())
        {
        	case R.id.btn_fbzt:
        		String content = et_content.getText().toString().trim();
        		// Input of only spaces trims to empty, so nothing is posted and focus returns to
        		// the text field.
        		if(content == null || content.equals(""))
        		{
        			et_content.requestFocus();
        			break;
        		}
        		// The numeric id is sent as text, for example 42 becomes "42".
        		postComment(infoId+"", content);
        }
    }
	
	private void postComment(String actId, String content)
	{
		 BaseTask<String, String, Void> postComment = new BaseTask<String, String, Void>(this)
		{
    		private ProgressDialog loadMask;
    		@Override
    		protected void onPreExecute()
    		{
    			// Shown on the UI thread before the request starts and dismissed in onPostExecute.
    			loadMask = ProgressDialog.show(context, null, "发表中....");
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
    			// params[0] is the id and params[1] the text, in the order given at execute.
    			return MmsPortalApplication.getApp().postComment(params[0], params[1]);
    		}
    		@Override
    		protected void onSuccess(Void result)
    		{
    			// For example, a count of 3 becomes 4 and is shown before the dialog opens.
    			commentNum++;
    			tv_plcount.setText(commentNum+"");
    			// The dialog cannot be cancelled, so it closes only through its button, which sets
    			// the result before finishing.
    			new AlertDialog.Builder(ITVYgfcPostCommentActivity.this).setTitle("评论提示").setMessage("评论成功!")
    			.setNeutralButton("确定", new  DialogInterface.OnClickListener() {  
			           public void onClick(DialogInterface dialog, int which) {
			        	   Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("commentNum", commentNum);
							intent.putExtras(bundle);
			        	   ITVYgfcPostCommentActivity.this.setResult(RESULT_OK, intent);
			        	   ITVYgfcPostCommentActivity.this.finish();
			        } 
    			}).setCancelable(false).show();
    		}
		};
		postComment.execute(actId, content);
	}
	/**
	 * Acts like pressing back, which does not set the count result.
	 */
	public void doBack(View v)
	{
		this.onBackPressed();
	}
}
