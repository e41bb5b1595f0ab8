/*
 * Lets a user change their password. onCreate binds four input fields, and the button handler
 * doChangePwd checks them locally before sending the username, old password and new password to
 * the application's changePwd call on a background task. A progress dialog covers the request and
 * the server's message is toasted. The screen closes itself only when the result reports success.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.JSONResult;

import java.io.IOException;

public class ChangePwdActivity extends Activity {
	private EditText etUsername;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etRePwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_activity);
		etUsername = (EditText)findViewById(R.id.et_username);
		etOldPwd = (EditText)findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText)findViewById(R.id.et_new_pwd);
		etRePwd = (EditText)findViewById(R.id.et_re_pwd);
		
	}
	
	public void doBack(View v){
		finish();
	}
	
	/**
	 * Checks run in order and stop at the first failure: an empty field, then a new password that
	 * differs from the repeated one, then a new password under 6 characters. For example, "abc12"
	 * typed twice passes the first two checks and fails the length check. Only when all three pass
	 * is the task started.
	 */
	public void doChangePwd(View v){
		String username = etUsername.getText().toString();
		String oldPwd = etOldPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();
		String rePwd = etRePwd.getText().toString();
		if(NullUtils.isEmpty(username) || NullUtils.isEmpty(oldPwd) || NullUtils.isEmpty(newPwd) || NullUtils.isEmpty(rePwd)){
			Toast.makeText(this, R.string.msg_change_pwd_null, Toast.LENGTH_LONG).show();
		}else if(!newPwd.equals(rePwd)){
			Toast.makeText(this, R.string.msg_change_pwd_not_confirm, Toast.LENGTH_LONG).show();
		}else if(newPwd.length()<6){
			Toast.makeText(this, R.string.msg_change_pwd_not_long_enough, Toast.LENGTH_LONG).show();
		}else{
			// The three execute arguments arrive in doInBack as params[0], params[1] and
			// params[2], in the order username, old password, new password; the repeated password
			// is never sent.
			new BaseTask<String, String, JSONResult>(this) {
				private ProgressDialog loadMask;
				@Override
				protected void onPreExecute() {
					loadMask = ProgressDialog.show(context, null, context.getText(R.string.msg_change_pwd_saving));
				}
				
				@Override
				protected void onPostExecute(JSONResult result) {
					// The dialog is dismissed only after the superclass handling has run, so it
					// stays on screen during that call.
					super.onPostExecute(result);
					loadMask.dismiss();
				}

				@Override
				protected JSONResult doInBack(String... params) throws HttpException,
						IOException, TaskResultException {
					return MmsPortalApplication.getApp().changePwd(params[0], params[1], params[2]);
				}

				@Override
				protected void onSuccess(JSONResult result) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					if(result.getSuccess()){
						// doBack ignores its View argument, so null is enough to finish this
						// screen.
						ChangePwdActivity.this.doBack(null);
					}
				}
			}.execute(username, oldPwd, newPwd);
		}
	}
}
