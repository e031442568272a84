// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, com.tencent.connect), which cannot be had here.
// No QQ app and no network. Sign-in always answers cancelled. A share keeps its parameters
// (lastShareParams) and answers as after the person cancelled, unless a test called answerNext.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	public static final int ANSWER_COMPLETE = 0;
	public static final int ANSWER_CANCEL = 1;
	public static final int ANSWER_ERROR = 2;

	private static int nextAnswer = ANSWER_CANCEL;
	private static Bundle lastShareParams;
	private final QQToken token = new QQToken();

	/** Test hook: the next share answers ANSWER_COMPLETE (sent) or ANSWER_ERROR (failed); later ones cancel again. */
	public static void answerNext(int answer) {
		nextAnswer = answer;
	}

	/** Test hook: the parameters of the last share handed over, or null. */
	public static Bundle lastShareParams() {
		return lastShareParams;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
		return 0;
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	private static void share(Bundle params, IUiListener listener) {
		lastShareParams = params;
		int answer = nextAnswer;
		nextAnswer = ANSWER_CANCEL;
		if (answer == ANSWER_COMPLETE) {
			listener.onComplete(new JSONObject());
		} else if (answer == ANSWER_ERROR) {
			listener.onError(new UiError(-6, "share failed", null));
		} else {
			listener.onCancel();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
