// Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app), which cannot be had here.
// No Alipay app and no network: pay() keeps the order string (lastPayInfo) and answers 6001, as
// after the person cancelled, unless a test called answerNext first (9000 paid, 4000 failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextStatus = "6001";
	private static String lastPayInfo;

	/** Test hook: the next payment answers resultStatus; later ones cancel again. */
	public static synchronized void answerNext(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** Test hook: the order string of the last payment handed over, or null. */
	public static synchronized String lastPayInfo() {
		return lastPayInfo;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		String status;
		synchronized (PayTask.class) {
			lastPayInfo = payInfo;
			status = nextStatus;
			nextStatus = "6001";
		}
		String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "操作已经取消。" : "系统繁忙，请稍后再试";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
