/*
 * Decodes an image stream and, when the image is wider than the given width, shrinks it to that
 * width while keeping its aspect ratio.
 */
package com.velridex.android.mms.portal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

	/**
	 * 读取图片，宽度超过 width 时按比例缩小到该宽度
	 * 
	 * @param is 图片输入流，读完后关闭
	 * @param width 最大宽度（像素）
	 * @return 图片，无法解码时为 null
	 */
	public static Bitmap getSmallImage(InputStream is, String width) {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				// The stream is closed in finally, so it is closed even when decoding throws; a
				// failure to close is ignored.
				is.close();
			} catch (IOException e) {
			}
		}
		// Parsed after the stream is closed, so a width that is not a number throws
		// NumberFormatException with the stream already closed.
		int maxWidth = Integer.parseInt(width);
		if (bitmap == null || bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		// Example: 1200x800 with width 300 gives 800*300/1200 = 200. Math.max keeps a very wide,
		// short image at least 1 pixel tall.
		int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
		Bitmap small = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		// createScaledBitmap may return the same object, so the original is recycled only when a
		// separate bitmap was made.
		if (small != bitmap) {
			bitmap.recycle();
		}
		return small;
	}
}
