/*
 * Hosts the app's main tabbed screen. A five-button bottom bar switches the home, category, find
 * and mine fragments inside one container by hiding the previous fragment and showing the chosen
 * one, adding it the first time it is used. The cart button instead opens a separate activity, and
 * that activity's result code picks the next tab. During setup the screen starts location, which
 * either checks the saved shop's city against the located area or fetches the nearest shop. It
 * also reports device details until the server accepts them and checks for an update. Static
 * fields let upLoad, which needs no instance, drive the progress bar of the live screen.
 */
package com.velmerex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.base.event.BaseEvent;
import com.synenia.CityListActivity2;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.MultipartFormEntity;
import com.internet.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.EventUtil;
import com.util.GetPhoneInfo;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.velmerex.R;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.AddShoppingCart;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends SkinableActivity implements View.OnClickListener {

	private static boolean isExit;// 程序是否要退出
	/**
	 * Static so that upLoad and its callbacks can reach the current screen without an instance. It
	 * is set in setView, so upLoad must not run before a MainActivity has been created.
	 */
	private static Context context;

	public static TextView progressText;
	private Dialog aDialog;

	/**
	 * Index of the selected tab, from 0 to 4. The selection helpers read it to unselect the old
	 * button before it changes and to select the new one after. onClick never sets it to 3.
	 */
	public int index;
	private ImageView btn1;
	private ImageView btn2;
	private ImageView btn3;
	private ImageView btn4;
	private ImageView btn5;
	private TextView ShoppingCartTotalTv;
	private View bottomBar;
	public boolean isStop = false;
	public boolean isDelete = true;

	public static ProgressBar bar;
	/**
	 * Receives each upload progress value as msg.what from upLoad's onProgressUpdate and applies
	 * it to the bar on the handler's thread. bar must already have been assigned by initView
	 * before any upload reports progress.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bar.setProgress(msg.what);
		}
	};
	/**
	 * True from the moment an upload request is prepared until it either succeeds or fails.
	 */
	public static boolean isUpload = false;

	private HomeFragment homeFragment;
	private FindFragment findMainFragment;
	private CategoryFragment categoryFragment;
	private MineFragment mineFragment;

	private LocateUtil locateUtil;
	public static Dialog creatingProgress;

	/**
	 * Recolours the bottom bar from the current skin. It needs bottomBar, which initView assigns.
	 */
	@Override
	protected void changeSkin() {
		bottomBar.setBackgroundColor(skinManager.getSkinRes(
				ObmezaRes.home_bottom_bg, context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isSwipe = false;
		// No saved state: setView and initView make and add the tab fragments anew, so the
		// manager restores none beneath them after a rotation or process restore.
		super.onCreate(null);
	}

	/**
	 * Creates all four tab fragments up front, and getInstanceByIndex still recreates any that is
	 * null. CurrentItem falls back to its initial value 0 when the intent has no currentItem
	 * extra.
	 */
	@Override
	public void setView() {

		setContentView(R.layout.base_activity_main3);
		context = this;
		CurrentItem = getIntent().getIntExtra("currentItem", CurrentItem);
		isCreatImageFetcher = false;
		homeFragment = new HomeFragment();
		findMainFragment = new FindFragment();
		categoryFragment = new CategoryFragment();
		mineFragment = new MineFragment();
	}

	/**
	 * Pairs with the static exit(): once exit() has been called, this screen finishes itself the
	 * next time it restarts after being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isExit)
			finish();

	}

	@Override
	public void initView() {
		ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay);
		ShoppingCartTotalTv.setVisibility(View.GONE);
		bottomBar = findViewById(R.id.home_bottom_bar);

		btn1 = (ImageView) findViewById(R.id.home_rdbt1);
		btn2 = (ImageView) findViewById(R.id.home_rdbt2);
		btn3 = (ImageView) findViewById(R.id.home_rdbt3);
		btn4 = (ImageView) findViewById(R.id.home_rdbt4);
		btn5 = (ImageView) findViewById(R.id.home_rdbt5);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		findViewById(R.id.home_1_layout4).setOnClickListener(this);
		findViewById(R.id.home_1_layout5).setOnClickListener(this);

		// Btn1 starts selected because only the home fragment is added here. The other fragments
		// are added by changeFragment the first time their tab is chosen.
		btn1.setSelected(true);

		// The upload progress bar stays hidden until upLoad prepares a request.
		bar = (ProgressBar) findViewById(R.id.home_uploadVideoProgressId);
		bar.setVisibility(View.GONE);
		// commitAllowingStateLoss lets this transaction go through even after the activity's state
		// has been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.home_content, getInstanceByIndex(0))
				.show(getInstanceByIndex(0)).commitAllowingStateLoss();
	}

	/**
	 * 处理定位信息
	 */
	@Override
	public void setListener() {

		locateUtil = new LocateUtil(this, new LocateUtil.LocateCallback() {

			@Override
			public void locateSuccess(Location location, AMapLocation aMapLocation) {
				// A logged-in user with a chosen shop (id not "0") is prompted only when the first
				// four characters of the located adCode do not prefix the saved shop city id. For
				// example, adCode 350203 gives 3502, so a city id of 350200 passes silently.
				// Everyone else has the nearest shop fetched for them.
				if (IsLogin.isLogin(context)
						&& !"0".equals(ContentUtils.getShopId(context))) {
					if (!ContentUtils.getShopCityId(context).startsWith(
							location.adCode.substring(0, 4))) {
						switchStoreDialog(location.cityName, location.adCode);
					}
				} else {
					getNearShop(location.lat, location.lng);
				}
			}

			@Override
			public void locateFail(String text) {
				ToastUtil.showToast(context, text);
				// With no location and no shop, fixed fallback coordinates are used so that a
				// nearest shop is still fetched. A user who already has a shop keeps it.
				if ("0".equals(ContentUtils.getShopId(context)))
					getNearShop(24.527713, 118.186364);
			}
		}, true, ContentUtils.databasepath);
		locateUtil.startLocation(-1);
		// 上报一次设备信息（成功前每次启动都报），并检查新版本
		if (MyShared.getInt("first2", 0, context) != 1) {
			GetPhoneInfo.getNumFromTel(this, getString(R.string.app_name));
			// saveClientInfo stores "first2" as 1 on success and -1 on failure, so only a success
			// stops the report on later launches.
			saveClientInfo();
		}
		// Errors from the update check are only logged, so they cannot stop the rest of setup.
		try {
			checkAppUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the shop nearest the given coordinates and saves the returned shopId and
	 * cityId through ContentUtils. It then posts a Store_change event so that listeners can react
	 * to the new store.
	 */
	private void getNearShop(double lat, double lon) {
		Map<String, Object> map = new HashMap<>();
		map.put("latitude", lat);
		map.put("longitude", lon);
		RequestEntity requestEntity = new RequestEntity("address!getLatelyShop.action", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String shopId = JsonUtil.getJsonValueByKey(result, "shopId");
				String cityId = JsonUtil.getJsonValueByKey(result, "cityId");
				ContentUtils.saveShopId(context, shopId, cityId);
				EventUtil.sendEvent(new BaseEvent("Store_change", null));
			}

		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Static so that other screens can start an upload. The call uses the entity's own listener,
	 * and progress is shown in this screen's bar through the static handler.
	 */
	public static void upLoad(final MultipartFormEntity multipartFormEntity) {
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
				bar.setVisibility(View.VISIBLE);
				multipartFormEntity.count++;
				isUpload = true;
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				handler.sendEmptyMessage(values[0]);
			}

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(context, "上传成功");
				bar.setVisibility(View.GONE);
				isUpload = false;
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				isUpload = false;
				bar.setVisibility(View.GONE);
				// Each attempt increments count when its request is prepared, so a retry happens
				// only while count is at most 1. Starting from 0, the first failure (count 1)
				// retries once, and a second failure (count 2) stops.
				if (multipartFormEntity.count <= 1) {
					upLoad(multipartFormEntity);
				}

			}
		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}

	/**
	 * Hides the fragment at lastIndex and shows the chosen one, adding it to the container on
	 * first use. When checkedId equals lastIndex, the same fragment is hidden and shown in one
	 * transaction, so it stays visible. lastIndex is updated after the commit, so it names the
	 * fragment last shown.
	 */
	public void changeFragment(int checkedId) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (!getInstanceByIndex(checkedId).isAdded()) {
			fragmentTransaction.hide(getInstanceByIndex(lastIndex))
					.add(R.id.home_content, getInstanceByIndex(checkedId))
					.show(getInstanceByIndex(checkedId));
		} else {
			fragmentTransaction.hide(getInstanceByIndex(lastIndex))
					.show(getInstanceByIndex(checkedId));
		}
		fragmentTransaction.commitAllowingStateLoss();
		lastIndex = checkedId;
	}

	/**
	 * Returns the cached fragment for a tab index, creating it if it is null. Indexes 3 and 4 both
	 * return the same mine fragment, and any other index returns null.
	 */
	private Fragment getInstanceByIndex(int index) {
		Fragment f = null;
		switch (index) {
		case 0:
			if (homeFragment == null)
				homeFragment = new HomeFragment();
			f = homeFragment;
			break;
		case 1:
			if (categoryFragment == null)
				categoryFragment = new CategoryFragment();
			f = categoryFragment;
			break;
		case 2:
			if (findMainFragment == null)
				findMainFragment = new FindFragment();
			f = findMainFragment;
			break;
		case 3:
			if (mineFragment == null)
				mineFragment = new MineFragment();
			f = mineFragment;
			break;

		case 4:
			if (mineFragment == null)
				mineFragment = new MineFragment();
			f = mineFragment;
			break;
		}
		return f;
	}

	/**
	 * Unselects the old tab's button, switches tabs, then selects the button for index. The cart
	 * branch leaves index unchanged, so the previous tab's button is selected again while the
	 * login or cart screen opens.
	 */
	@Override
	public void onClick(View v) {
		setLastBtnFalse();
		switch (v.getId()) {
		case R.id.home_1_layout1:
		case R.id.home_rdbt1:
		case R.id.home_rdbt1_text:
			index = 0;
			changeFragment(index);
			break;
		case R.id.home_1_layout2:
		case R.id.home_rdbt2:
		case R.id.home_rdbt2_text:
			index = 1;
			changeFragment(index);
			break;
		case R.id.home_1_layout3:
		case R.id.home_rdbt3:
		case R.id.home_rdbt3_text:
			index = 2;
			changeFragment(index);
			break;
		case R.id.home_1_layout4:
		case R.id.home_rdbt4:
		case R.id.home_rdbt4_text:
			if (!IsLogin.isLogin(context)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, ShoppingCarActivity.class);
				startActivityForResult(intent, 15);
			}
			break;
		case R.id.home_1_layout5:
		case R.id.home_rdbt5:
		case R.id.home_rdbt5_text:
			index = 4;
			changeFragment(index);
			break;
		}
		setLastBtnTrue();
	}

	/**
	 * Sends the device and app version details gathered in GetPhoneInfo, sending a null imsi as
	 * "0". The outcome is kept in "first2", which setListener reads on the next launch.
	 */
	private void saveClientInfo() {
		if (GetPhoneInfo.imsi == null) {
			GetPhoneInfo.imsi = "0";
		}
		Map<String, Object> map = new HashMap<>();

		map.put("sysversion", GetPhoneInfo.version_release);
		map.put("apkversion", GetPhoneInfo.versionName);
		map.put("systype", "android");
		map.put("imsi", GetPhoneInfo.imsi);
		map.put("imei", GetPhoneInfo.imei);
		map.put("device", GetPhoneInfo.device);
		map.put("manufacturer", GetPhoneInfo.manufacturer);
		map.put("operators", GetPhoneInfo.operator);
		map.put("resolution", GetPhoneInfo.resolution);
		map.put("networking", GetPhoneInfo.network_type);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SAVE_CLIENT_INFO, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				MyShared.saveData("first2", 1, context);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				ToastUtil.showToast(context, "保存客户信息失败");
				MyShared.saveData("first2", -1, context);
			}

		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	protected void onDestroy() {
		isReceiver = false;
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Releases the location helper before the base class tears the activity down.
		if (locateUtil != null) {
			locateUtil.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Must run before index changes, because it unselects the button for the current index.
	 */
	private void setLastBtnFalse() {
		switch (index) {
		case 0:
			btn1.setSelected(false);
			break;
		case 1:
			btn2.setSelected(false);
			break;
		case 2:
			btn3.setSelected(false);
			break;
		case 3:
			btn4.setSelected(false);
			break;
		case 4:
			btn5.setSelected(false);
			break;
		}
	}

	/**
	 * Runs after index is set and selects the button for the new tab. Indexes outside 0 to 4
	 * select nothing.
	 */
	private void setLastBtnTrue() {
		switch (index) {
		case 0:
			btn1.setSelected(true);
			break;
		case 1:
			btn2.setSelected(true);
			break;
		case 2:
			btn3.setSelected(true);
			break;
		case 3:
			btn4.setSelected(true);
			break;
		case 4:
			btn5.setSelected(true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exit("再点击一次退出");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Only sets a static flag; the screen finishes later, in onRestart, not immediately.
	 */
	public static void exit() {
		isExit = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 is forwarded to the home fragment and 1, 2 to the mine fragment, which are
		// not called by the activity framework here.
		if (requestCode == 9) {
			if (homeFragment != null)
				homeFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1 || requestCode == 2) {
			// 头像的相册选图、拍照（GetImageDialog 从本页发起）交给我的页
			if (mineFragment != null)
				mineFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 15) {
			// The cart screen's result code names the next tab: 0, 1, 2 and 4 switch tabs, and 3
			// reopens the cart. If the cart finishes without setting a result (RESULT_CANCELED,
			// which is 0), the home tab is shown. RESULT_OK (-1) matches no case and keeps the
			// current tab.
			setLastBtnFalse();
			switch (resultCode) {
			case 0:
				index = 0;
				changeFragment(index);
				break;
			case 1:
				index = 1;
				changeFragment(index);
				break;
			case 2:
				index = 2;
				changeFragment(index);
				break;
			case 3:
				Intent intent = new Intent(context, ShoppingCarActivity.class);
				startActivityForResult(intent, 15);
				break;
			case 4:
				index = 4;
				changeFragment(index);
				break;

			}
			setLastBtnTrue();
		}
	}

	/**
	 * A relaunch into this existing screen takes the tab from the "index" extra, defaulting to 0
	 * for the home tab.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setLastBtnFalse();
		index = intent.getIntExtra("index", 0);
		changeFragment(index);
		setLastBtnTrue();
	}

	@Override
	public void outActivityAnimation() {
		overridePendingTransition(R.anim.normal, R.anim.push_scal_out);
	}

	/**
	 * Index of the fragment last shown, which changeFragment reads to know which fragment to hide.
	 */
	private int lastIndex = 0;
	private boolean isReceiver;
	private Vibrator vibrator;

	private long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启


	private int CurrentItem = 0;

	/**
	 * Confirming does not change the store itself; it only opens the city list so the user can
	 * pick a city. The dialog is stretched to the full display width. A BadTokenException, thrown
	 * when the window token is no longer valid, is only logged.
	 */
	private void switchStoreDialog(String cityName, String areaid) {
		aDialog = new Dialog(context, R.style.dialog2);
		try {
			if (null != context) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.yb_swtich_store_layout, null);
				TextView normalConfirmBtn = (TextView) view
						.findViewById(R.id.update_confirm);
				TextView cancelBtn = (TextView) view
						.findViewById(R.id.update_cancel);
				TextView desTv = (TextView) view
						.findViewById(R.id.update_describe);
				desTv.setText("是否将城市切换到" + cityName + "?");
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						aDialog.dismiss();
					}
				});
				normalConfirmBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						aDialog.dismiss();
						Intent intent = new Intent(context, CityListActivity2.class);
						startActivity(intent);
					}
				});
				aDialog.setContentView(view);
				aDialog.setCanceledOnTouchOutside(true);
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = aDialog.getWindow()
						.getAttributes();
				lp.width = display.getWidth();
				aDialog.getWindow().setAttributes(lp);
				aDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the cart total view to AddShoppingCart on every resume, so the total is updated after
	 * returning from other screens such as the cart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
	}
}
