/*
 * Reports whether a user is signed in by testing UserLoginState.getUserInfo() for null. The
 * two-argument form can also open LoginActivity and passes loginType along as an extra. The
 * one-argument form passes -1, so it only checks.
 */
package com.velmerex.login;

import android.content.Context;
import android.content.Intent;

/**
 * 功能:登录判断类<br>
 *
 */
public class IsLogin {

    /**
     * 判断是否已登录；未登录且loginType不为-1时打开登录页
     *
     * @return 是否是登录状态
     */
    public static boolean isLogin(Context context, int loginType) {
        boolean reslut;
        if (UserLoginState.getUserInfo() == null) {
            reslut = false;
            // -1 is the value that suppresses opening the login page; any other value, 0 included,
            // opens it.
            if (loginType != -1) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("loginType", loginType);
                context.startActivity(intent);
            }
        } else {
            reslut = true;
        }
        return reslut;
    }

    public static boolean isLogin(Context context) {
        return isLogin(context, -1);
    }

}
