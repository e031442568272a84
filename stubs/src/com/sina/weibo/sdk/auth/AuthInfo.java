// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
