// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, com.tencent.connect), which cannot be had here.
// No network: the user-info request answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "no network", null));
	}
}
