// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, com.tencent.connect), which cannot be had here.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
