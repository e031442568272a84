package com.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：同一时间只显示一条，新的提示替换旧的
 */
public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 取消正在显示的提示 */
	public static void canleToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
