package com.fastLogin;

/**
 * 第三方授权成功后回调用户信息
 */
public interface AuthorizeCallBack {
	/**
	 * @param userInfo 第三方用户信息
	 * @param type "wx" 微信, "qq" QQ, "wb" 新浪微博
	 */
	void success(OtherUserInfo userInfo, String type);
}
