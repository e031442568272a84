/*
 * Stores the logged-in user as JSON in shared preferences under "user_info" and caches the parsed
 * User in a static field. saveLoginInfo clears the cache so that the next getUserInfo parses the
 * new JSON. getUserInfo returns null while nothing is stored.
 */
package com.velmerex.login;

import com.base.MyApplication;
import com.util.JsonUtil;
import com.util.MyShared;

public class UserLoginState {

	private static User user;
	public static String USER_INFO = "user_info";

	/**
	 * 保存登陆信息
	 */
	public static void saveLoginInfo(String userJson) {
		user = null;
		MyShared.saveData(USER_INFO, userJson, MyApplication.getContext());
	}
	
	/**
	 * 获取登陆用户信息
	 */
	public static User getUserInfo() {
		if(user == null){
			String res = MyShared.getString(USER_INFO, "", MyApplication.getContext());
			if (!res.equals("")) {
				user = JsonUtil.toObject(res, User.class);
			}
		}
		return user;
	}
	
	/**
	 * 退出登陆
	 */
	public static void cleanUserInfo(){
		// Logging out also removes the saved password that the registration and password-change
		// screens write.
		MyShared.removeData(USER_INFO, MyApplication.getContext());
		MyShared.removeData("password", MyApplication.getContext());
		user = null;
	}
}
