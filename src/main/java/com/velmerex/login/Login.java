/*
 * Signs a user in by phone number and password through one API call and reports the outcome to an
 * optional listener. login first checks the input. It rejects an empty number, a number that fails
 * Utils.checkPhoneNumber, and an empty password, in that order, each with a toast. It then posts
 * e.tel and e.password to URLUtils.LOGIN. On success it stores the returned data as the login
 * info, saves the username and token in MyShared, and saves the matching city name when the local
 * database has it.
 */
package com.velmerex.login;

import android.app.Activity;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class Login {

    public interface LoginListener {
        public void loginSuccess();

        public void loginFailed(String result);

    }

    public static void login(final Activity context, final String uName,
                             final String pWord, final LoginListener loginListener) {
        // Each check below returns without calling the listener, so bad input produces neither
        // loginSuccess nor loginFailed.
        if (uName.equals("")) {
            ToastUtil.showToast(context, "请先填上手机号码！");
            return;
        }
        if (!Utils.checkPhoneNumber(uName)) {
            ToastUtil.showToast(context, "请填写正确手机号码！");
            return;
        }

        if (pWord.equals("")) {
            ToastUtil.showToast(context, "嘿，密码忘记填啦！");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("e.tel", uName);
        map.put("e.password", pWord);

        // The password sent here may be the stored token when a caller replays saved credentials,
        // as LoginActivity does.
        RequestEntity requsetEntity = new RequestEntity(URLUtils.LOGIN, map);

        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                String res = JsonUtil.getJsonValueByKey(result, "data");
                UserLoginState.saveLoginInfo(res);
                MyShared.saveData("username", uName, context);
                // The server's login token, not the password: the automatic login sends it in its place.
                MyShared.saveData("password", JsonUtil.getJsonValueByKey(result, "token", ""), context);
                CityOper cityOper = new CityOper(context, ContentUtils.databasepath);
                // Runs after saveLoginInfo so that getUserInfo reflects this login; a cityId with
                // no row in the local database leaves currentCity unchanged.
                City city = cityOper.findById(UserLoginState.getUserInfo().cityId);
                if (city != null)
                    MyShared.saveData("currentCity", city.getName(), context);
                ToastUtil.showToast(context, "登录成功");

                // A null listener is allowed; the toast and the stored state still happen.
                if (loginListener != null) {
                    loginListener.loginSuccess();
                }
            }

            @Override
            public void onResponseFailed(String result) {
                // The superclass handles the failure first; the raw result string is then passed
                // on unchanged.
                super.onResponseFailed(result);
                if (loginListener != null) {
                    loginListener.loginFailed(result);
                }
            }
        });
        apiCaller.call(requsetEntity, context);
    }

}
