/*
 * Runs Weibo OAuth login. soHandler starts authorization. On a valid token it saves the token with
 * AccessTokenKeeper, fetches the user's profile with UsersAPI, and reports screen name, large
 * avatar and sex to the AuthorizeCallBack as type 3 with tag "wb". Authorization through the Weibo
 * client returns through the hosting Activity, which must forward its onActivityResult to the
 * method of the same name here.
 */
package com.fastLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.share.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONObject;

/**
 * 新浪微博授权登录
 */
public class FastLoginWB {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	private Activity context;
	private AuthorizeCallBack callBack;
	private SsoHandler mSsoHandler;

	public FastLoginWB(Activity context, AuthorizeCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * 开始授权（有微博客户端时走客户端，否则走网页）
	 */
	public void soHandler() {
		// Kept in a field so onActivityResult can hand the client's result back to the handler
		// that started it.
		mSsoHandler = new SsoHandler(context, new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE));
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				final Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				// An invalid session stops here, before the token is saved or the profile is
				// requested.
				if (!token.isSessionValid()) {
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				}
				AccessTokenKeeper.writeAccessToken(context, token);
				// UsersAPI.show takes the uid as a number, so the string uid from the token is
				// parsed to a long.
				new UsersAPI(context, APP_KEY, token).show(Long.parseLong(token.getUid()), new RequestListener() {
					@Override
					public void onComplete(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response);
						} catch (Exception e) {
							Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						OtherUserInfo userInfo = new OtherUserInfo();
						userInfo.type = 3;
						userInfo.bindId = token.getUid();
						userInfo.nickName = json.optString("screen_name");
						userInfo.head_img = json.optString("avatar_large");
						// Any gender other than "f", including an empty or missing field, maps to
						// male.
						userInfo.sex = "f".equals(json.optString("gender")) ? "女" : "男";
						callBack.success(userInfo, "wb");
					}

					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, "授权失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 客户端授权结果，需在 Activity 的 onActivityResult 中调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null until soHandler has run, in which case the result is ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
