/*
 * A screen that lets the logged-in user change their password. It reads the old password, the new
 * one and a confirmation, then validates them in order. It sends the change together with the user
 * id and account taken from UserLoginState's cached user. On success it saves the new password
 * under "password" so that the stored value matches, then closes.
 */
package com.velmerex.login;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.velmerex.R;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends SkinableActivity{
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText newPwdEdit2;
	private String oldPwd = "";
	private String newPwd = "";
	private String newPwd2 = "";
	
	@Override
	protected void changeSkin() {
		
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_activity_update_password);
	}

	@Override
	public void initView() {
		oldPwdEdit = (EditText)findViewById(R.id.update_pwd_oldPwd);
		newPwdEdit = (EditText)findViewById(R.id.update_pwd_newPwd);
		newPwdEdit2 = (EditText)findViewById(R.id.update_pwd_newPwd2);
	}

	@Override
	public void setListener() {
		findViewById(R.id.update_pwd_submitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePwd();
			}
		});
	}
	
	private void updatePwd(){
		oldPwd = oldPwdEdit.getText().toString().trim();
		newPwd = newPwdEdit.getText().toString().trim();
		newPwd2 = newPwdEdit2.getText().toString().trim();
		if(oldPwd.equals("")){
			ToastUtil.showToast(context, "旧密码不能为空");
		}else if(newPwd.equals("")){
			ToastUtil.showToast(context, "新密码不能为空");
		}else if(newPwd2.equals("")){
			ToastUtil.showToast(context, "确认密码不能为空");
		}else if(!newPwd.equals(newPwd2)){
			ToastUtil.showToast(context, "两次输入的新密码不一致");
			newPwdEdit.setText("");
			newPwdEdit2.setText("");
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			// This needs a stored login, because the id and account come from the User that
			// UserLoginState parsed.
			map.put("userBean.userId", UserLoginState.getUserInfo().id);
			map.put("userBean.userName", UserLoginState.getUserInfo().account);
			map.put("userBean.passWord", oldPwd);
			// newPwd2 equals newPwd once this branch is reached, so either value would do.
			map.put("userBean.newPassWord", newPwd2);
			RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_PASSWORD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "密码修改成功");
						MyShared.saveData("password", newPwd2, context);
						finish();
					}

					@Override
					public void onResponseFailed(String result) {
						// This closes the progress dialog instead of calling
						// super.onResponseFailed, so this method reports the failure itself.
						super.dismissDialog();
						int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
						switch (resultCode) {
						case 1:
							ToastUtil.showToast(context, "修改密码不成功,请重试");
							break;
						case 2:
							ToastUtil.showToast(context, "原密码输入错误");
							break;
						case 3:
							ToastUtil.showToast(context, "修改密码异常");
							break;
						// For any code other than 1-3, the raw resultCode is shown and the whole
						// response is logged.
						default:
							ToastUtil.showToast(context, "出错啦:resultCode="+JsonUtil.getJsonValueByKey(result, "resultCode"));
							Log.e(context.getClass().getName(), "出错啦："+result);
							break;
						}
					}
			});
			apiCaller.call(requestEntity, context);
		}
	}
}
