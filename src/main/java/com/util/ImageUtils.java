package com.util;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 等比缩小到不超过 width x height 的缩略图；已经够小的图原样返回
	 */
	public static Bitmap creatThumb(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
