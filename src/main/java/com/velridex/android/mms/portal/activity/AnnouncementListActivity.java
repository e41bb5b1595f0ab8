/*
 * Shows the announcement page in a WebView, with a progress dialog that stays up while pages load.
 * The back button steps through the WebView history before leaving the screen. Opening the screen
 * records the current time in the default shared preferences and cancels a pending notification.
 * onDestroy tears down the dialog and the WebView.
 */
package com.velridex.android.mms.portal.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.BaseActivity2;
import com.velridex.android.mms.portal.util.Constant;

import java.util.Date;

/** 
 * 类说明：<br/>
 * 1. 用WebView加载公告页面。<br/>
 *
 */
public class AnnouncementListActivity extends BaseActivity2 {
    
    private ImageView goBack;
    private WebView wvContent;
    /**
     * Shown by init before the first load and on every page start; dismissed on each page finish
     * and in onDestroy.
     */
    private ProgressDialog loadMask;
    
    /**
     * 
     * @see com.velridex.android.mms.portal.util.BaseActivity2#onSkinChanged()
     */
    @Override
    public void onSkinChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_list_activity);
        
        goBack = (ImageView) this.findViewById(R.id.go_back);
        goBack.setVisibility(View.VISIBLE);
        wvContent = (WebView) this.findViewById(R.id.wv_content);
        // The dialog is created here, before init, because the WebViewClient callbacks and the
        // first show call both use it.
        loadMask = new ProgressDialog(this);
        loadMask.setMessage(this.getText(R.string.msg_web_loading));
        
        init();
        
    }

    private void init() {
        wvContent.setWebViewClient(new WebViewClient(){

            /**
             * 
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps link clicks inside the
                // WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            /**
             * 
             * @see android.webkit.WebViewClient#onFormResubmission(android.webkit.WebView, android.os.Message, android.os.Message)
             */
            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                    Message resend) {
                // Re-posts the form data without prompting whenever a page reached by a form
                // submission is reloaded.
                resend.sendToTarget();
            }

            /**
             * 
             * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadMask.show();
            }

            /**
             * 
             * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                loadMask.dismiss();
            }
            
        });

        // JavaScript is enabled before loadUrl runs, so the first page loads with it on.
        wvContent.getSettings().setJavaScriptEnabled(true);

        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnnouncementListActivity.this.finish();
            }
            
        });

        // Shown before loadUrl so the dialog is already up before onPageStarted fires.
        loadMask.show();
        wvContent.loadUrl(Constant.URL.ANNOUNCEMENT);
        
        // 保存信息读取日期。
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = shared.edit();
        // Stored as milliseconds since the epoch, overwriting any earlier value under the same
        // key.
        editor.putLong("preference_read_time", new Date().getTime());
        editor.commit();
        
        //清除未读信息提醒。
        NotificationManager nm = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
    
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        // Back moves to the previous WebView page while one exists. Only on the first page does
        // the default handling run and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvContent.canGoBack()) {
            wvContent.goBack();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    /**
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The dialog is dismissed while the activity still exists, then loading stops and the
        // WebView is destroyed before the superclass teardown.
        loadMask.dismiss();
        wvContent.stopLoading();
        wvContent.destroy();
        super.onDestroy();
    }

    /**
     * Has the same effect as the go_back click listener set in init.
     */
    public void doBack(View v) {
        finish();
    }
}
