/*
 * Recovers a login password. onCreate reads the imsi extra from the starting intent and hides the
 * result panel. doFindPwd validates the input before findPass asks the application's findLoginPass
 * for the password on a background task. On success, showResult reveals the panel with the
 * returned text, or a fixed placeholder when that text is empty. Validation errors appear as short
 * toasts.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;

import java.io.IOException;

public class FindPwdActivity extends Activity {
	/** 登录使用手机号码 */
	EditText etLoginPhone = null;
	/** 查询结果 */
	RelativeLayout result = null;
	/**
	 * Stays null when the starting intent has no imsi extra, and doFindPwd then reports an error
	 * without sending any request.
	 */
	String imsi=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_activity);
		getIntentBundle();
		init();
	}
	
	/**
	 * 获得上一界面传来入参 
	 */
	private void getIntentBundle(){
		imsi = getIntent().getStringExtra("imsi");
	}

	private void init() {
		etLoginPhone = (EditText) findViewById(R.id.et_login_phone);
		result = (RelativeLayout)findViewById(R.id.result);
		result.setVisibility(View.GONE);
	}

	public void doFindPwd(View v) {
		// The imsi check comes first, so a missing imsi is reported even when a number has been
		// entered. The number is trimmed, so input made only of spaces counts as empty.
		if(imsi==null){
			updateProgress(getString(R.string.find_pass_imsi_err));
		}else if(!NullUtils.isEmpty(etLoginPhone.getText().toString().trim())){
			findPass();
		}else{
			updateProgress(getString(R.string.find_pass_input_number_err));
		}
	}

	/**
	 * 返回上一级菜单
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}
	
	
	/**
	 * 找回密码
	 */
	private void findPass() {
		new BaseTask<String, String, String>(this) {
			private ProgressDialog loadMask;
			
			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, context.getText(R.string.find_pass_network_msg));
			}
			
			@Override
			protected void onSuccess(String result) {
				FindPwdActivity.this.showResult(result);
			}
			
			@Override
			protected void onError() {
				super.onError();
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed after the superclass handling, which is where the result is
				// passed on.
				loadMask.dismiss();
			}
			
			@Override
			protected String doInBack(String... params) throws HttpException, IOException, TaskResultException {
				// The phone number is read from the field again inside the task instead of being
				// passed in, because execute is called with no arguments.
				return MmsPortalApplication.getApp().findLoginPass(etLoginPhone.getText().toString().trim(),imsi,FindPwdActivity.this);
			}
		}.execute();
	}
	
	/**
	 * 找回密码结果显示
	 * @param findedPass
	 */
	protected void showResult(String findedPass) {
		result.setVisibility(View.VISIBLE);
		// A null or empty result still opens the panel, showing the placeholder text instead of a
		// blank line.
		findedPass=NullUtils.isEmpty(findedPass)?"密码为空":findedPass;
		TextView tv = (TextView)findViewById(R.id.result_pass_find);
		tv.setText(findedPass);
	}
	
	/**
	 * 根据运行结果Toast提示用户
	 * @param info
	 */
	private void updateProgress(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
}
