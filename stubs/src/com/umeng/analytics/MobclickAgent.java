/*
 * Stands in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no public
 * registry serves. It records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
