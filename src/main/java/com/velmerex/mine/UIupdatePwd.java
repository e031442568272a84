/*
 * Changes the logged-in user's password. onClick trims the three fields into oldPwd, newPwd and
 * confirmPwd, checks them in order, and calls UpdatePwd only if all checks pass. UpdatePwd sends
 * the user id with the new and old passwords to URLUtils.UPDATE_PASS. On success the new password
 * is also saved locally under "password" and the screen closes. Failures with result codes 1 to 3
 * show the server's message.
 */
package com.velmerex.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import java.util.HashMap;
import java.util.Map;

public class UIupdatePwd extends SkinableActivity implements View.OnClickListener {
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    /**
     * These values are kept in fields because UpdatePwd and its success callback read newPwd and
     * oldPwd after onClick has returned.
     */
    private String oldPwd = "", newPwd, confirmPwd;

    @Override
    protected void changeSkin() {

    }

    @Override
    public void setView() {
        setContentView(R.layout.vd_mine_update_pwd);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("修改密码");
        oldPwdEdit = (EditText) findViewById(R.id.update_pwd_oldpwd);
        newPwdEdit = (EditText) findViewById(R.id.update_pwd_newpwd);
        confirmPwdEdit = (EditText) findViewById(R.id.update_pwd_confirm_pwd);
    }

    @Override
    public void setListener() {
        findViewById(R.id.mine_update_pwd_sumit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_update_pwd_sumit:
                oldPwd = oldPwdEdit.getText().toString().trim();
                newPwd = newPwdEdit.getText().toString().trim();
                confirmPwd = confirmPwdEdit.getText().toString().trim();
                // The checks stop at the first failure, so only one toast appears; the request is
                // sent only when the old and new passwords are non-empty and the trimmed
                // confirmation equals the new one exactly.
                if (oldPwd.equals("")) {
                    ToastUtil.showToast(context, "请输入旧密码");
                } else if (newPwd.equals("")) {
                    ToastUtil.showToast(context, "请输入新密码");
                } else if (!confirmPwd.equals(newPwd)) {
                    ToastUtil.showToast(context, "请输入确认密码");
                } else {
                    UpdatePwd();
                }
                break;

            default:
                break;
        }
    }

    private void UpdatePwd() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("e.id", UserLoginState.getUserInfo().id);
        // e.password carries the new password and e.password2 the old one.
        map.put("e.password", newPwd);
        map.put("e.password2", oldPwd);
        RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_PASS, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(UIupdatePwd.this.context, "修改成功");
                // The password is saved only after the server accepts it, so a rejected change
                // leaves the stored value as it was.
                MyShared.saveData("password", newPwd, context);
                finish();
            }

            @Override
            public void onResponseFailed(String result) {
                // resultCode is read from the failure body; codes 1, 2 and 3 show the body's
                // message field as a toast, and any other code falls through to the default
                // failure handling.
                int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
                switch (resultCode) {
                    case 1:
                    case 2:
                    case 3:
                        ToastUtil.showToast(UIupdatePwd.this.context, JsonUtil.getJsonValueByKey(result, "message"));
                        break;

                    default:
                        super.onResponseFailed(result);
                        break;
                }
            }
        });
        apiCaller.call(requestEntity, context);
    }
}
