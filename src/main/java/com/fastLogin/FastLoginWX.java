/*
 * Runs WeChat login through one process-wide instance. getInstance(context, callBack) creates it
 * on first use, registering the app with the WeChat API, and installs the latest callback.
 * authorize sends the auth request, and the reply comes back through getInstance().onResp. onResp
 * exchanges the code for an access token and then the user profile on a worker thread and posts
 * the result to the main looper.
 */
package com.fastLogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信授权登录，授权结果由 wxapi.WXEntryActivity 交回 onResp
 */
public class FastLoginWX {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private static FastLoginWX instance;
	private Context context;
	private AuthorizeCallBack callBack;
	private IWXAPI api;

	private FastLoginWX(Context context) {
		// The application context is kept so the long-lived singleton does not hold an Activity.
		this.context = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(this.context, APP_ID);
		api.registerApp(APP_ID);
	}

	public static FastLoginWX getInstance(Context context, AuthorizeCallBack callBack) {
		if (instance == null) {
			instance = new FastLoginWX(context);
		}
		// Each call replaces the callback, so only the most recent caller hears the result.
		instance.callBack = callBack;
		return instance;
	}

	/** 当前授权实例，未发起授权时为 null */
	public static FastLoginWX getInstance() {
		return instance;
	}

	public void authorize() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "fast_login";
		api.sendReq(req);
	}

	/**
	 * 微信授权返回
	 */
	public void onResp(SendAuth.Resp resp) {
		// Cancellation and other error codes show a toast and return without calling the callback.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(context, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消授权" : "授权失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final String code = resp.code;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				OtherUserInfo userInfo = null;
				try {
					JSONObject token = new JSONObject(get("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
							+ APP_ID + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code"));
					String openId = token.getString("openid");
					JSONObject info = new JSONObject(get("https://api.weixin.qq.com/sns/userinfo?access_token="
							+ token.getString("access_token") + "&openid=" + openId));
					userInfo = new OtherUserInfo();
					userInfo.type = 1;
					// unionid is preferred as bindId, with openid as the fallback when the profile
					// has none.
					userInfo.bindId = info.optString("unionid", openId);
					userInfo.nickName = info.optString("nickname");
					userInfo.head_img = info.optString("headimgurl");
					// Sex code 2 maps to female; 1, 0 or a missing field (optInt gives 0) map to
					// male.
					userInfo.sex = info.optInt("sex") == 2 ? "女" : "男";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// userInfo is still null if any request or parse step threw, which the main-thread
				// runnable turns into a failure toast.
				final OtherUserInfo result = userInfo;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_SHORT).show();
						} else {
							callBack.success(result, "wx");
						}
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads 1 KB chunks until end of stream and decodes the collected bytes as UTF-8.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
