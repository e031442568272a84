/*
 * A screen that serves two flows, chosen by the "registerType" intent extra: 0 creates an account
 * and 1 resets a password using a phone number and an SMS code. setView reads the extras, and
 * initView then uses registerType to set the title and button text and to hide or show the
 * nickname row. The code button requests an SMS and starts a 30-second countdown. The submit
 * button copies the inputs into the phone, pWord, userName and ramdonCode fields, which the submit
 * methods then read. After a successful registration, the phone and password are stored and
 * LoginActivity is opened. A location lookup started in initView fills cityId, provinceid and
 * areaid.
 */
package com.velmerex.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.CityOper;
import com.fastLogin.OtherUserInfo;
import com.getImageUtil.ChoosePhoto;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.MultipartFormEntity;
import com.internet.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends SkinableActivity implements View.OnClickListener {

	private EditText userEdit;
	private EditText phoneEdit;
	private EditText pwdEdit;
	private EditText randomCodeEdit;
	private Button getRandomCodeBtn;
	private TimeCount time;
	private OtherUserInfo userInfo;
	/**
	 * onClick treats every value other than 1 as registration, but initView sets the title and row
	 * visibility only for 0 and 1.
	 */
	private int registerType;// 0：普通注册 1：找回密码
	private Button submitBtn;
	private TextView titleName;
	private View userEditLayout;
	/**
	 * These start as "" so that submitRegister's equals("") checks see an empty string, not null,
	 * if it runs before testRandomCode copies the inputs.
	 */
	private String phone = "";
	private String pWord = "";
	private String userName = "";
	private String ramdonCode;
	private CityOper cityOper;
	/**
	 * RegisterLocate fills these only after a successful location fix; otherwise they keep their
	 * "" defaults.
	 */
	String cityId = "";
	String provinceid = "";
	String areaid = "";
	String newPath;

	@Override
	public void setView() {
		setContentView(R.layout.mine_activity_register);
		// This must run before initView, which branches on registerType.
		registerType = getIntent().getIntExtra("registerType", 0);
		userInfo = (OtherUserInfo) getIntent().getSerializableExtra("userInfo");
	}

	@Override
	public void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		submitBtn = (Button) findViewById(R.id.register_registerBtn);
		userEditLayout = findViewById(R.id.register_useredit_Layout);

		// Reset mode hides the nickname row because resetPassWord never reads userEdit.
		if (registerType == 1) {
			titleName.setText("找回密码");
			submitBtn.setText("确  定");
			userEditLayout.setVisibility(View.GONE);
		} else if (registerType == 0) {
			titleName.setText("注  册");
			userEditLayout.setVisibility(View.VISIBLE);
		}

		userEdit = (EditText) findViewById(R.id.register_user_edt);
		phoneEdit = (EditText) findViewById(R.id.register_phone_edt);
		pwdEdit = (EditText) findViewById(R.id.register_pasword_edt);
		randomCodeEdit = (EditText) findViewById(R.id.register_testword_edt);
		getRandomCodeBtn = (Button) findViewById(R.id.register_get_testword);
		// The countdown lasts 30000 ms with 1000 ms ticks. It is only created here; getRandomCode
		// starts it after the SMS request succeeds.
		time = new TimeCount(30000, 1000);
		cityOper = new CityOper(context, ContentUtils.databasepath);
		// Location results arrive asynchronously through RegisterLocate.
		new LocateUtil(this, new RegisterLocate(), false, ContentUtils.databasepath)
				.startLocation(-1);
	}

	@Override
	public void setListener() {
		findViewById(R.id.register_registerBtn).setOnClickListener(this);
		getRandomCodeBtn.setOnClickListener(this);
	}

	/**
	 * Both paths end in message 1, so submitRegister always runs through the handler. An empty
	 * path posts the message at once; otherwise the image is compressed to temp.jpg on a worker
	 * thread first.
	 */
	private void compressImage(final String imgPath) {
		if (null == imgPath || imgPath.equals("")) {
			handler.sendEmptyMessage(1);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				newPath = Utils.createFile(context, "temp.jpg");
				ChoosePhoto.CommpressAndsaveBitmap(imgPath, newPath, 400);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * The handler is created with the activity, so submitRegister runs on the main thread even
	 * when the message comes from the compression thread. It handles only what == 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				submitRegister();
			}
		};
	};

	/**
	 * The checks run in order and show only the first failure. For example, the password "abc12"
	 * passes the empty check but has length 5, so the 6-16 message is shown. The verification code
	 * is not checked here and is sent as it is.
	 */
	private void submitRegister() {
		if (userName.equals("")) {
			ToastUtil.showToast(context, "请输入用户名！");
		} else if (phone.equals("")) {
			ToastUtil.showToast(context, "请输入手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else if (pWord.equals("")) {
			ToastUtil.showToast(context, "嘿，密码忘记填啦！");
		} else if (pWord.length() < 6 || pWord.length() > 16) {
			ToastUtil.showToast(context, "嘿，密码长度必须是6-16位");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.nickname", userName);
			map.put("e.tel", phone);
			map.put("e.password", pWord);
			map.put("e.vcode", ramdonCode);
			RequestEntity requestEntity = new RequestEntity(URLUtils.REGUER, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				@Override
				public void onRequestPrepared() {
					super.onRequestPrepared("正在注册...");
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// The phone number is stored as "username" so that LoginActivity, opened with
					// login=true, can use the new credentials. This screen then closes.
					MyShared.saveData("username", phone, context);
					MyShared.saveData("password", pWord, context);
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("login", true);
					startActivity(intent);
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

	/**
	 * Mode 3 is set on the entity before the call. The listener is set on the entity and read back
	 * through mOnHttpListener, so ApiCaller uses that same callback. On success it opens login
	 * like submitRegister does, but it does not save credentials.
	 */
	private void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);

		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared("正在注册...");
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("login", true);
				startActivity(intent);
				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}

		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	/**
	 * 重置密码
	 */
	private void resetPassWord() {
		// Unlike registration, this flow requires a non-empty code and applies no 6-16 length rule
		// to the password.
		ramdonCode = randomCodeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		pWord = pwdEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "手机号码填错了，检查下！");
		} else if (ramdonCode.equals("")) {
			ToastUtil.showToast(context, "验证码不能少啦！");
		} else if (pWord.equals("")) {
			ToastUtil.showToast(context, "嘿，密码忘记填啦！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.tel", phone);
			map.put("e.password", pWord);
			map.put("e.vcode", ramdonCode);
			RequestEntity requestEntity = new RequestEntity(URLUtils.USER_RESET_PWD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(RegisterActivity.this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "密码设置成功");
					finish();
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Only the result codes 1, 2 and 3 get their own messages; any other code
					// shows nothing beyond what the base callback does.
					int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
					switch (resCode) {
					case 1:
						ToastUtil.showToast(context, "重置失败，请重试");
						break;
					case 2:
						ToastUtil.showToast(context, "验证码错误");
						break;
					case 3:
						ToastUtil.showToast(context, "验证码超时，已失效");
						break;
					}
				}

			});
			apiCaller.call(requestEntity, this);
		}
	}

	/**
	 * This only copies the four inputs into the fields and hands off to submitRegister; the code
	 * itself is not verified here.
	 */
	private void testRandomCode() {
		ramdonCode = randomCodeEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		pWord = pwdEdit.getText().toString().trim();
		userName = userEdit.getText().toString().trim();
		submitRegister();
	}

	private void getRandomCode() {
		phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			ToastUtil.showToast(context, "请先填上手机号码！");
		} else if (!Utils.checkPhoneNumber(phone)) {
			ToastUtil.showToast(context, "请填写正确的手机号码！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.tel", phone);
			// registerType is sent as "type", so the server knows whether the SMS is for
			// registration or for a reset.
			map.put("type", registerType);
			RequestEntity requestEntity = new RequestEntity(URLUtils.GET_RANDOM_CODE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(RegisterActivity.this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "短信已发送，请注意接收");
					// The countdown starts only on success, so a failed request leaves the button
					// enabled.
					time.start();
				}


			});
			apiCaller.call(requestEntity, this);
		}
	}


	/**
	 * onTick disables the button and shows the whole seconds left; for example, 12500 ms shows
	 * "12秒". onFinish enables the button again and restores its label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getRandomCodeBtn.setText("获取验证码");
			getRandomCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getRandomCodeBtn.setEnabled(false);
			getRandomCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_testword:// 获取验证码
			getRandomCode();
			break;
		case R.id.register_registerBtn:// 注册或者重置密码
			if (registerType == 1) {
				resetPassWord();
			} else {
				testRandomCode();
			}
			break;

		}
	}

	@Override
	protected void changeSkin() {

	}


	private class RegisterLocate implements LocateUtil.LocateCallback {

		@Override
		public void locateSuccess(Location location, AMapLocation aMapLocation) {
			// 获取定位信息
			try {
				String longitude = String.valueOf(location.lng);// 经度
				String latitude = String.valueOf(location.lat);// 纬度
				String cityName = location.cityName;

				// "市" is appended so the name matches the city's full name in the database.
				if (!cityName.contains("市")) {
					cityName += "市";
				}
				areaid = location.adCode;
				cityId = cityOper.findByFullName(cityName).getId();
				// The province id is the city id's first two characters followed by "0000"; for
				// example, city "110100" gives "110000". Any exception, such as a null name or no
				// match, is caught, and the earlier values remain.
				provinceid = cityId.substring(0, 2) + "0000";
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void locateFail(String text) {
			// A failure is only logged, and the location ids keep their defaults.
			Log.e("register_locate", "定位失败");
		}

	}
}
