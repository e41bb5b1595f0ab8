/*
 * Downloads a file over HTTP to a local path in the background while a modal dialog shows a
 * progress bar and a size counter, then runs the caller's DownloadCallback if the download was not
 * cancelled. The constructor builds the dialog once, and onPreExecute resets it and shows it.
 * doInBack streams the response to disk and stores the byte count and total in shared fields, and
 * onProgressUpdate moves the bar and posts runnableUi to rewrite the size text. The dialog's
 * button sets interceptFlag, which the copy loop checks before each read and onSuccess checks
 * before calling back.
 */
package com.velridex.android.base.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.http.HttpClient;
import com.velridex.android.base.http.HttpResponse;
import com.velridex.android.base.util.BeanUtils;
import com.velridex.android.base.util.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 将执行动作与文件下载的过程绑定的封装类
 */
public class DownloadTask extends BaseTask<DownloadCallback, Integer, Boolean> {
    
    private ProgressBar  progressBar;
    private TextView     progressText;
    private Dialog       downloadDialog;
    private HttpClient   httpClient;
    private DownloadCallback downloadCallback;
    /**
     * Written by the dialog button and read by the copy loop and onSuccess; true stops the loop
     * before its next read and suppresses the callback.
     */
    private Boolean      interceptFlag = false;
    /**
     * Bytes written so far and the response's content length, both stored by the copy loop for
     * runnableUi; a negative length is shown as an unknown size.
     */
    private int          progressCount;
    private long         progressLength;
    
    /**
     * Reads the fields when it runs, not when it is posted, so the text can be ahead of the bar.
     */
    Runnable             runnableUi    = new Runnable() {
                                           
                                           @Override
                                           public void run() {
                                               progressText.setText(convertProgressString(
                                                       DownloadTask.this.progressCount, progressLength));
                                           }
                                       };
    
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the task.
     */
    private Handler      handler       = new Handler();
    
    public DownloadTask( Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
        this.progressBar = new ProgressBar(context);
        // Passes FALSE for ProgressBar's mOnlyIndeterminate field; a ProgressBar built without a
        // horizontal style is indeterminate-only and would ignore the setIndeterminate(false)
        // below.
        BeanUtils
                .setFieldValue(this.progressBar, "mOnlyIndeterminate", Boolean.FALSE);
        this.progressBar.setIndeterminate(false);
        this.progressBar.setProgressDrawable(context.getResources()
                .getDrawable(android.R.drawable.progress_horizontal));
        this.progressBar.setIndeterminateDrawable(context.getResources()
                .getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(this.progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The top margin equals the bar's 20-pixel height, so the right-aligned text sits under
        // the bar.
        lp.setMargins(0, 20, 0, 0);
        this.progressText = new TextView(context);
        this.progressText.setLayoutParams(lp);
        layout.addView(this.progressText);
        this.downloadDialog = new AlertDialog.Builder(context).setView(layout)
                .setTitle("文件下载中")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        interceptFlag = true;
                    }
                }).create();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears any cancel from an earlier run; making the dialog non-cancelable leaves its
        // button as the only way to stop the download.
        interceptFlag = false;
        this.progressBar.setProgress(0);
        this.downloadDialog.setCancelable(false);
        this.downloadDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        this.progressBar.setProgress(values[0]);
        this.handler.post(runnableUi);
    }
    
    @Override
    protected void onError() {
        super.onError();
        this.progressBar.setProgress(0);
        this.downloadDialog.dismiss();
    }
    
    @Override
    protected void onSuccess(Boolean result) {
        // Checks interceptFlag itself rather than result, so a cancel pressed after the loop ended
        // also suppresses the callback.
        this.progressBar.setProgress(100);
        this.downloadDialog.dismiss();
        if (!interceptFlag) {
            this.downloadCallback.doCallback();
        }
    }
    
    @Override
    protected Boolean doInBack(DownloadCallback... params) throws HttpException,
            IOException, TaskResultException {
        // Only the first parameter is used; it supplies the URL, the request parameters and the
        // save path, and it is kept for onSuccess.
        this.downloadCallback = params[0];
        HttpResponse rp = this.httpClient.get(this.downloadCallback.getUrl(),
                this.downloadCallback.getParams());
        Long length = rp.getContentLength();
        InputStream is = rp.asStream();
        File saveFile = new File(this.downloadCallback.getSavePath());
        // a plain file in the way of the parent directory is removed first
        if (saveFile.getParentFile().exists() && saveFile.getParentFile().isFile()) {
            saveFile.getParentFile().delete();
        }
        saveFile.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(saveFile);
            Integer count = 0;
            Integer numread = -1;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks until end of stream or a cancel; a cancel leaves the
            // partly written file in place.
            while (!interceptFlag) {
                numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                os.write(buf, 0, numread);
                count += numread;
                // Percentage of the content length, e.g. 512 of 2048 bytes gives (512/2048)*100 =
                // 25.
                int progress = (int) (((float) count / length) * 100);
                this.progressCount = count;
                this.progressLength = length;
                publishProgress(progress);
            }
            os.flush();
            // False whenever interceptFlag is set by the time of return.
            return !interceptFlag;
        } finally {
            // The nested finally closes the input stream even when closing the output throws.
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
        
    }
    
    private String convertProgressString(int progressCount, long progressLength) {
        return new StringBuilder().append(convertSizeString(progressCount)).append("/")
                .append(convertSizeString(progressLength)).toString();
    }
    
    /**
     * Below 1 MiB the size is shown in KB, otherwise in MB, with two decimals: 1536 gives
     * 1536/1024 = 1.50KB and 3145728 gives 3.00MB. A negative size, as from an unknown content
     * length, gives a fixed placeholder text.
     */
    private String convertSizeString(long number) {
        String s = "";
        if (number < 0) {
            s = "未知大小";
        } else {
            String unit = "MB";
            float size = 0;
            if (number < ( 1024 * 1024 )) {
                unit = "KB";
                size = number / 1024.00f;
            } else {
                size = number / ( 1024 * 1024.00f );
            }
            DecimalFormat formater = new DecimalFormat("#0.00");
            s = new StringBuilder().append(formater.format(size)).append(unit).toString();
        }
        return s;
    }
    
}
