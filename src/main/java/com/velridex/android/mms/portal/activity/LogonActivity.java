/*
 * Runs the login screen. On start it restores the saved login code, password and save-password
 * checkbox from default shared preferences and reads the SIM subscriber ID. doLogon saves or
 * removes the credentials and then calls login, which runs the request on a background task with
 * the inputs disabled. A response carrying a "record" object may post an unread-count
 * notification, then opens HomeActivity and finishes this screen. An error re-enables the inputs
 * and shows a dialog with the task's message.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;

import java.io.IOException;

import org.json.JSONObject;

public class LogonActivity extends Activity {
	private EditText etLogonCode;

	private EditText etPassword;

	private CheckBox cbSavePass;
	
	private CheckBox cbBindImsi;
	
	private TextView tvProgress;
	
	private TextView tvVersion;

	private Button btnLogon;

	private String loginCode;

	private String password;
	
	private PackageInfo packageInfo;
	
	private boolean bindImsi;
	
	private String imsi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logon_activity);

		etLogonCode = (EditText) findViewById(R.id.et_logon_code);
		etPassword = (EditText) findViewById(R.id.et_password);
		cbSavePass = (CheckBox) findViewById(R.id.cb_save_pass);
		cbBindImsi = (CheckBox) findViewById(R.id.cb_bind_imsi);
		tvProgress = (TextView) findViewById(R.id.progress_text);
		btnLogon = (Button) findViewById(R.id.btn_logon);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Defaults to true, so on first launch the save-password box starts checked.
		cbSavePass.setChecked(preference.getBoolean("password_saved", true));
		etLogonCode.setText(preference.getString("username", ""));
		etPassword.setText(preference.getString("password", ""));
		try {
			// If the package lookup fails, the exception is swallowed and the version text keeps
			// its layout value.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion.setText("v " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		TelephonyManager tm =(TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// getSubscriberId can return null, for example with no SIM. The value is passed unchanged
		// to doLogon and to the find-password screen.
		imsi = tm.getSubscriberId();
	}

	public void doLogon(View view) {
		loginCode = etLogonCode.getText().toString();
		password = etPassword.getText().toString();
		bindImsi = cbBindImsi.isChecked();
		
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preference.edit();
		// Preferences are written before the request is sent, so the save choice sticks even if
		// login fails. Unchecking the box removes any stored credentials.
		editor.putBoolean("password_saved", cbSavePass.isChecked());
		if (cbSavePass.isChecked()) {
			editor.putString("username", etLogonCode.getText().toString());
			editor.putString("password", etPassword.getText().toString());
		} else {
			editor.remove("username");
			editor.remove("password");
		}
		editor.commit();

		login();
	}

	public void login() {
		new BaseTask<String, Object, JSONObject>(this) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				updateProgress(getString(R.string.login_status_logging_in));
				disableLogin();
			}

			@Override
			protected JSONObject doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(LogonActivity.this);
				// Defaults to 0 when no read time has been stored, and is passed unchanged to
				// doLogon.
				long readTime = preference.getLong("preference_read_time", 0);
				return MmsPortalApplication.getApp().doLogon(loginCode,
						password, imsi, bindImsi, getApplicationContext(), readTime);
			}

			@Override
			protected void onSuccess(JSONObject jsonObject) {
				JSONObject record = jsonObject.optJSONObject("record");
				// Only a response carrying a record object leads onward; without one, this method
				// does nothing further.
				if (null != record) {
					String msg = jsonObject.optString("msg");
					// A toast appears only when the server message differs from the fixed success
					// text.
					if (!msg.equals("登录成功!")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
					int noReadCount = record.optInt("nonReadMsgNum");
					// A notification is posted only when the unread count is positive; a missing
					// field reads as 0.
					if (noReadCount > 0) {
						String content = context.getString(
								R.string.msg_announcement_no_read,
								noReadCount);
	
						NotificationManager nm = (NotificationManager) context
								.getSystemService(NOTIFICATION_SERVICE);
						Intent i = new Intent(context,
								AnnouncementListActivity.class);
						PendingIntent pt = PendingIntent.getActivity(context, 0,
								i, PendingIntent.FLAG_UPDATE_CURRENT);
	
						Notification noRead = new Notification(
								R.drawable.icon_launcher,
								content,
								System.currentTimeMillis());
						noRead.setLatestEventInfo(context,
								context.getText(R.string.app_name),
								content, pt);
						// FLAG_AUTO_CANCEL removes the notification when tapped. Using the fixed
						// id 1 means repeated logins replace it instead of adding more.
						noRead.flags |= Notification.FLAG_AUTO_CANCEL;
						nm.notify(1, noRead);
					}
	
					Intent intent = new Intent(getBaseContext(),
							HomeActivity.class);
					
					// optInt yields 0 when the record has no splashVersion.
					intent.putExtra("SplashVersion", record.optInt("splashVersion"));
					startActivity(intent);
					// finish removes the login screen, so Back from the home screen does not
					// return here.
					finish();
				}
			}

			@Override
			protected void onError() {
				updateProgress("登录失败");
				enableLogin();
				AlertDialog.Builder builder = new AlertDialog.Builder(
				LogonActivity.this);
				builder.setTitle("错误提示");
				// message is a field of the BaseTask holding the failure text.
				builder.setMessage("登录失败:" + this.message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

		}.execute("");
	}

	private void updateProgress(String progress) {
		tvProgress.setText(progress);
	}

	private void enableLogin() {
		etLogonCode.setEnabled(true);
		etPassword.setEnabled(true);
		btnLogon.setEnabled(true);
		// Focus returns to the login code field so the user can retry.
		etLogonCode.requestFocus();
	}

	private void disableLogin() {
		etLogonCode.setEnabled(false);
		etPassword.setEnabled(false);
		btnLogon.setEnabled(false);
	}

	public void doChangePwd(View view) {
		Intent intent = new Intent(this, ChangePwdActivity.class);
		startActivity(intent);
	}
	
	public void doFindPwd(View view) {
		Intent intent = new Intent(this, FindPwdActivity.class);
		// imsi may be null here, as noted where it is read.
		intent.putExtra("imsi", imsi);
		startActivity(intent);
	}
}
