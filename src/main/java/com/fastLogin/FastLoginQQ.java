/*
 * Starts QQ login as soon as it is constructed. On completion, loginListener stores the openid and
 * access token on the Tencent instance, then requests the user profile and reports it to the
 * AuthorizeCallBack as type 2 with tag "qq". Errors and cancellation in either step show a toast.
 */
package com.fastLogin;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ授权登录，创建即开始授权
 */
public class FastLoginQQ {

	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private Activity context;
	private AuthorizeCallBack callBack;
	private Tencent mTencent;

	public FastLoginQQ(Activity context, AuthorizeCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
		// loginListener is a field initializer, which Java runs before the constructor body, so it
		// is already set here.
		mTencent.login(context, "all", loginListener);
	}

	private IUiListener loginListener = new BaseListener() {
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				final String openId = json.getString("openid");
				mTencent.setOpenId(openId);
				mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
				new UserInfo(context, mTencent.getQQToken()).getUserInfo(new BaseListener() {
					@Override
					public void onComplete(Object response) {
						JSONObject info = (JSONObject) response;
						OtherUserInfo userInfo = new OtherUserInfo();
						userInfo.type = 2;
						userInfo.bindId = openId;
						userInfo.nickName = info.optString("nickname");
						userInfo.head_img = info.optString("figureurl_qq_2");
						userInfo.sex = info.optString("gender");
						callBack.success(userInfo, "qq");
					}
				});
			} catch (Exception e) {
				// A login reply missing openid, access_token or expires_in throws from getString
				// and ends up here.
				Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Gives both listeners the same error and cancel toasts, so subclasses supply only onComplete.
	 */
	private abstract class BaseListener implements IUiListener {
		@Override
		public void onError(UiError e) {
			Toast.makeText(context, "授权失败:" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
		}
	}
}
