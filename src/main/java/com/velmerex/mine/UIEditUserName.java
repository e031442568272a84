/*
 * Lets the logged-in user change their nickname. initView prefills the field from the cached user
 * info, and the submit button calls updateAccout, which posts the trimmed name and the user id to
 * URLUtils.updateAccout. On success the cached nickname is updated in place, an "edit_user_info"
 * event is sent through EventUtil and the activity closes. On failure only the default callback
 * handling runs.
 */
package com.velmerex.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.event.BaseEvent;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.EventUtil;
import com.util.ToastUtil;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import java.util.HashMap;
import java.util.Map;

public class UIEditUserName extends BaseActivity implements View.OnClickListener {
    private EditText userNameEdit;

    @Override
    public void setView() {
        setContentView(R.layout.mine_edit_username);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("修改用户名");
        userNameEdit = (EditText) findViewById(R.id.mine_edit_username_Edit);
        // The field is prefilled only when a nickname exists, so a user without one starts with an
        // empty box.
        if (UserLoginState.getUserInfo().nickname != null)
            userNameEdit.setText(UserLoginState.getUserInfo().nickname);
    }

    @Override
    public void setListener() {
        findViewById(R.id.mine_edit_username_sumitBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_edit_username_sumitBtn:
                updateAccout();
                break;

            default:
                break;
        }
    }

    private void updateAccout() {
        // Trimming means whitespace-only input such as "   " becomes "" and is rejected below
        // before any request is built.
        final String userName = userNameEdit.getText().toString().trim();
        if (userName.equals("")) {
            ToastUtil.showToast(context, "请输入用户名！");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("e.nickname", userName);
        map.put("e.id", UserLoginState.getUserInfo().id);
        RequestEntity requestEntity = new RequestEntity(URLUtils.updateAccout, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // The local cache changes only after the server reports success, and it uses the
                // captured userName rather than rereading the field.
                UserLoginState.getUserInfo().nickname = userName;
                EventUtil.sendEvent(new BaseEvent("edit_user_info", null));
                finish();
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
            }
        });
        apiCaller.call(requestEntity, context);
    }

}
