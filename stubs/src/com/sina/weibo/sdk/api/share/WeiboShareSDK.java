// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here.
// No Weibo app and no network: a request is kept (lastRequest) and answered as after the person
// cancelled, unless a test called answerNext first.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	public static final int ERR_OK = 0;
	public static final int ERR_CANCEL = 1;
	public static final int ERR_FAIL = 2;
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

	private static int nextAnswer = ERR_CANCEL;
	private static BaseRequest lastRequest;

	/** Test hook: the next request answers errCode (ERR_OK sent, ERR_FAIL failed); later ones cancel again. */
	public static void answerNext(int errCode) {
		nextAnswer = errCode;
	}

	/** Test hook: the last request handed over, or null. */
	public static BaseRequest lastRequest() {
		return lastRequest;
	}

	private static int take(BaseRequest request) {
		lastRequest = request;
		int answer = nextAnswer;
		nextAnswer = ERR_CANCEL;
		return answer;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			public int getWeiboAppSupportAPI() {
				return 0;
			}

			public boolean sendRequest(Activity activity, BaseRequest request) {
				// The Weibo app hands its answer back by starting the sender again.
				activity.startActivity(new Intent(activity, activity.getClass()).putExtra(EXTRA_ERR_CODE, take(request)));
				return true;
			}

			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				// The share is answered as above; the listener is left to sign-in.
				return sendRequest(activity, request);
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_CANCEL);
				resp.errMsg = resp.errCode == ERR_FAIL ? "share failed" : "";
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
