/*
 * ImageFetcher reports a loaded bitmap or a failed url through this pair.
 */
package com.imageUtils;

import android.graphics.Bitmap;

/**
 * 图片加载结果，在主线程回调；p 为调用时传入的位置
 */
public interface ImageCallBack {
	void onSuccessCallBack(Bitmap bitmap, int p);

	void onFailCallBack(String url);
}
