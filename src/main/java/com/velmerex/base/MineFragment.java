/*
 * Builds the account page: a header with avatar, name and member status, plus a row of entries
 * that each open another screen. setValue fills the header from UserLoginState. It runs at
 * start-up, on the Login, edit_user_info and log_out events, and after an avatar upload. To change
 * the avatar, the head icon opens a picture dialog, and onActivityResult sends a gallery or camera
 * image to be cropped at 250 x 250. The cropped Bitmap goes to compressImage, which writes it to
 * disk on a worker thread and then posts to handler. UpdateUserHead and upLoad then send it as a
 * multipart request, and on success the stored login info is replaced and the header refreshed.
 */
package com.velmerex.base;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.BaseEvent;
import com.config.URLUtils;
import com.getImageUtil.ChoosePhoto;
import com.getImageUtil.GetImageDialog;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.MultipartFormEntity;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.address.AddressManageActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.ApplyVipActivity;
import com.velmerex.mine.CustomerCenterActivity;
import com.velmerex.mine.MineCollectionListActivity;
import com.velmerex.mine.UIEditUserName;
import com.velmerex.mine.setting.SettingActivity;
import com.velmerex.order.MyOrderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 * 
 */
public class MineFragment extends SkinableFragment implements View.OnClickListener {
	private Intent intent;

	private ImageView headImg;
	private Animation shakeAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params of yb_mine_main are not resolved
		// against container.
		View view = inflater.inflate(R.layout.yb_mine_main, null);
		// Set before init so that the avatar load started by setValue shows the head drawable
		// while the picture is fetched.
		mImageFetcher.setLoadingImage(R.drawable.head);
		init(view);
		return view;
	}

	private void init(View v) {
		shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_x);
		v.findViewById(R.id.go_home).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.title_name)).setText("我的元本");
		ImageView settingBtn = (ImageView) v.findViewById(R.id.right_image);
		settingBtn.setVisibility(View.VISIBLE);
		settingBtn.setImageResource(R.drawable.account_v3_setting_icon);
		settingBtn.setOnClickListener(this);
		setTitleStytle(v);
		
		headImg = (ImageView) v.findViewById(R.id.mine_detail_head_headIco);
		headImg.setOnClickListener(this);
		nameTv = (TextView) v.findViewById(R.id.mine_detail_head_name);
		mySignTv = (TextView) v.findViewById(R.id.mine_detail_head_sign);
		focusTv = (TextView) v.findViewById(R.id.mine_main_focusTv);
		v.findViewById(R.id.home_mine_customer).setOnClickListener(this);
		v.findViewById(R.id.home_mine_query_order).setOnClickListener(this);
		v.findViewById(R.id.home_mine_collect).setOnClickListener(this);
		v.findViewById(R.id.home_mine_manage_address).setOnClickListener(this);
		v.findViewById(R.id.home_mine_query_vip).setOnClickListener(this);
		v.findViewById(R.id.home_mine_query_customer).setOnClickListener(this);
		v.findViewById(R.id.mine_detail_head_name).setOnClickListener(this);

		// setValue writes to headImg, nameTv and mySignTv, so it must run after they are bound
		// above.
		setValue();
	}

	TextView nameTv, mySignTv;
	private TextView focusTv, fansTv;

	/**
	 * With a logged-in user, it shows the status label, loads the picture URL into headImg and
	 * shows the nickname; with no user, it shows the default head, the login or register prompt
	 * and an empty status.
	 */
	public void setValue() {
		if (UserLoginState.getUserInfo() != null) {
			// Only the exact string "1" gives the VIP label; any other value gets the
			// ordinary-user label.
			if (UserLoginState.getUserInfo().isVip.equals("1")) {
				mySignTv.setText("VIP用户");
			} else {
				mySignTv.setText("普通用户");
			}
			mImageFetcher.loadImage(UserLoginState.getUserInfo().picture, headImg);
			// A null or empty nickname falls back to the phone number in tel.
			if (UserLoginState.getUserInfo().nickname != null
					&& !UserLoginState.getUserInfo().nickname.equals("")) {
				nameTv.setText(UserLoginState.getUserInfo().nickname);
			} else {
				nameTv.setText(UserLoginState.getUserInfo().tel);
			}
		} else {
			headImg.setImageResource(R.drawable.head);
			nameTv.setText("登录/注册");
			mySignTv.setText("");
		}
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
       super.onEventMainThread(event);
       // Only these three actions refresh the header; any other event goes only to the superclass.
       if(event.getAction().equals("Login")
			||event.getAction().equals("edit_user_info")
			||event.getAction().equals("log_out")){
		setValue();
       }
	}
	
	
	/**
	 * Builds a 500 ms horizontal shake without starting it. translationX goes 0, -delta, +delta,
	 * -delta, +delta, -delta, +delta at fractions 0, .10, .26, .42, .58, .74 and .90, then back to
	 * 0 at 1. delta is the spacing_medium dimension in pixels, so with delta 16 the view swings 16
	 * px left and right three times.
	 */
	public static ObjectAnimator nope(View view) {
		int delta = view.getResources().getDimensionPixelOffset(
				R.dimen.spacing_medium);

		PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(
				View.TRANSLATION_X, Keyframe.ofFloat(0f, 0),
				Keyframe.ofFloat(.10f, -delta), Keyframe.ofFloat(.26f, delta),
				Keyframe.ofFloat(.42f, -delta), Keyframe.ofFloat(.58f, delta),
				Keyframe.ofFloat(.74f, -delta), Keyframe.ofFloat(.90f, delta),
				Keyframe.ofFloat(1f, 0f));

		return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX)
				.setDuration(500);
	}

	@Override
	public void onClick(View v) {
		
		// The settings icon and the dial-customer entry work without a login. When IsLogin reports
		// no user, every other click opens LoginActivity and returns. The single-argument IsLogin
		// call opens nothing itself, so the launch here is needed.
		if(v.getId() == R.id.home_mine_customer|| v.getId() == R.id.right_image){
			
		}else {
			if (!IsLogin.isLogin(context)) {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				return;
			}
		}
		
		
		switch (v.getId()) {
		case R.id.right_image:
			intent = new Intent(getActivity(), SettingActivity.class);
			// Started through the host activity, so the result for request 11 goes to that
			// activity's onActivityResult and not to this fragment's.
			getActivity().startActivityForResult(intent, 11);
			break;
		case R.id.mine_detail_head_headIco:
			// Reachable only after the login check above, which UpdateUserHead relies on when it
			// reads getUserInfo().id.
			GetImageDialog.PicDialog(getActivity(), 1, R.drawable.btn_4_bg_green);
			break;
		case R.id.mine_detail_head_name:
			intent = new Intent(getActivity(), UIEditUserName.class);
			startActivity(intent);
			break;
		case R.id.home_mine_query_order://我的订单
			intent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.home_mine_collect://我的收藏
			intent = new Intent(getActivity(), MineCollectionListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_mine_manage_address://管理收货地址
			intent = new Intent(getActivity(), AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.home_mine_query_vip://申请VIP
			intent = new Intent(getActivity(), ApplyVipActivity.class);
			startActivity(intent);
			break;
		case R.id.home_mine_query_customer://客服中心
			intent = new Intent(getActivity(), CustomerCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.home_mine_customer://打电话给客服
			Utils.callDial(context, getResources().getString(R.string.customer_tel));
			break;
		}
	}

	/**
	 * Writes the bitmap to temp.jpg through Utils.saveImageToDisk on a worker thread, keeping disk
	 * I/O off the main thread. It then posts message 1 so that UpdateUserHead runs on the
	 * handler's thread after newPath is set.
	 */
	private void compressImage(final Bitmap bitmap) {
		if (bitmap == null) {
			handler.sendEmptyMessage(1);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				newPath = Utils.saveImageToDisk(bitmap, "temp.jpg", context);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, it binds to the Looper of the thread that creates
	 * the fragment; it acts only on what == 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UpdateUserHead();
			}
		}
	};

	/**
	 * Written by the worker thread in compressImage and read by UpdateUserHead once the message
	 * arrives.
	 */
	String newPath;

	/**
	 * Sends the user id as text field e.id and the saved image path as file field headImageFile to
	 * URLUtils.UPDATE_USER_HEAD.
	 */
	private void UpdateUserHead() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.id", UserLoginState.getUserInfo().id);

		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("headImageFile", newPath);
		MultipartFormEntity multipartFormEntity = new MultipartFormEntity(
				URLUtils.UPDATE_USER_HEAD);
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		upLoad(multipartFormEntity);
	}

	public void upLoad(MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared("正在保存...");
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "头像更新成功");
				// The response's data value replaces the stored login info, so the setValue call
				// after it shows the new picture URL.
				UserLoginState.saveLoginInfo(JsonUtil.getJsonValueByKey(result, "data"));
				setValue();
				
				
			}
		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 相册选择
			if (data != null) {
				try {
					// Only the first entry of the list is used. A missing or empty list throws,
					// the catch swallows it, and no crop starts.
					ArrayList<CharSequence> result = data
							.getCharSequenceArrayListExtra("data");
					Uri uri = Uri.fromFile(new File(result.get(0).toString()));
					ChoosePhoto.pictureZoom(uri, this, 250, 250);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:// 拍照后，剪切图片处理
			// This branch reads the path in ChoosePhoto.imageFile rather than data, and does
			// nothing unless that path is an existing regular file.
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile()) {
				Uri imageUri = Uri.fromFile(imageFile);
				ChoosePhoto.pictureZoom(imageUri, this, 250, 250);
			}
			break;
		case 3:// 从相册选图或拍照后，剪切存本地后，处理、回显并上传头像
			if (data != null) {
				Bundle extras = data.getExtras();
				// The cropped image arrives as a Bitmap parcelable under the key "data".
				Bitmap bitmap = extras.getParcelable("data");
				compressImage(bitmap);
			}
			break;
		}
	}

	@Override
	protected void changeSkin() {

	}
}
