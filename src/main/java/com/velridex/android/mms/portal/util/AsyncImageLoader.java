/*
 * Downloads images on one background thread shared by every instance, then posts each result to
 * the main thread. The ImageView's tag is captured when showImage is called and compared by
 * identity once the image arrives. A view whose tag has since been replaced is left alone.
 */
package com.velridex.android.mms.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.velridex.android.base.http.HttpClient;
import com.velridex.android.mms.portal.business.ITVDownloadStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程中逐张下载服务器上的图片（Constant.HOST + 路径），按宽度缩小后显示。
 * 使用自己的 HttpClient，不与界面上的请求争用同一个连接。
 * 只有当 ImageView 的标签仍是发起下载时那个状态为 "downloading" 的 ITVDownloadStatus 时才显示，
 * 显示后将其标记为 "done"。
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	/**
	 * Static and single-threaded, so downloads from all loaders run one after another in the order
	 * they were queued.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private Handler handler;

	private HttpClient httpClient = new HttpClient();

	public AsyncImageLoader(Context context) {
		// Bound to the main looper so the ImageView is touched only on the UI thread.
		handler = new Handler(context.getMainLooper());
	}

	public void showImage(final String path, final ImageView imageView, final String width) {
		// Captured before queuing so the later check can tell whether the view still belongs to
		// this request.
		final Object status = imageView.getTag();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(Constant.HOST + path, width);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Setting the status to done afterwards makes the "downloading" check fail
						// for any repeat delivery to the same status object.
						if (bitmap != null && imageView.getTag() == status
								&& status instanceof ITVDownloadStatus
								&& "downloading".equals(((ITVDownloadStatus) status).getStatus())) {
							imageView.setImageBitmap(bitmap);
							((ITVDownloadStatus) status).setStatus("done");
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, String width) {
		try {
			// Any failure, including a width string that is not a number, yields null, and the
			// posted check then skips the display.
			return ImageHelper.getSmallImage(httpClient.get(url).asStream(), width);
		} catch (Exception e) {
			Log.i(TAG, "error occured while loading from: " + url);
			return null;
		}
	}
}
