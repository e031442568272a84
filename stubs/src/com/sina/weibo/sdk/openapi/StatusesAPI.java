// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here.
// No network: every post answers with an exception.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("no network"));
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		listener.onWeiboException(new WeiboException("no network"));
	}
}
