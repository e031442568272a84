package com.util;

import android.util.Log;

import com.velmerex.BuildConfig;

/**
 * 调试日志，只在 DEBUG 版本输出
 */
public class ShowLog {

	private static final String TAG = "velmerex";

	public static void showLog(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
