/*
 * Collects feedback text and sends it to the consultation endpoint with the logged-in user's id,
 * account, shop id and phone, then closes on success. initView wires the submit view to onClick,
 * which calls AddSuggest. AddSuggest refuses blank input with a toast before it builds the
 * request. The user fields are read from UserLoginState at submit time, so the code expects a
 * logged-in user; SettingActivity opens this screen only when logged in.
 */
package com.velmerex.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import java.util.HashMap;
import java.util.Map;

public class ContactUsActivity extends SkinableActivity implements View.OnClickListener {
	private EditText contentEdit;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_setting_contact_us);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initView() {
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("意见反馈");
		contentEdit = (EditText) findViewById(R.id.contact_us_editTextId);
		findViewById(R.id.contact_us_sumit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_us_sumit:
			AddSuggest();
			break;

		default:
			break;
		}
	}

	private void AddSuggest() {
		// Because of the trim, input made only of spaces counts as empty and is refused.
		String content = contentEdit.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.showToast(context, "反馈的内容不能为空");
		} else {
			Map<String, Object> map = new HashMap<>();
			// Keys are sent exactly as written, most with an "e." prefix and "account" without
			// one; renaming any of them changes the request.
			map.put("e.accountId", UserLoginState.getUserInfo().id);
			map.put("account", UserLoginState.getUserInfo().account);
			map.put("e.shopId", UserLoginState.getUserInfo().shopId);
			map.put("e.tel", UserLoginState.getUserInfo().tel);
			map.put("e.content", content);
			RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_CONSULTATION, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// Only the success path shows the toast and closes the screen; this class adds
					// no handling for failure.
					ToastUtil.showToast(ContactUsActivity.this.context, "提交成功");
					ContactUsActivity.this.finish();

				}
			});
			apiCaller.call(requestEntity, this);
		}
	}
}
