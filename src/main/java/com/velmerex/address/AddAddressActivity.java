/*
 * Screen for creating or editing a delivery address and for deleting an existing one. When an
 * AddressEntity arrives in the "address" extra, setEditValue fills the form and the entity's id is
 * sent with saves; otherwise a new address is posted. Province, city and area ids, plus the
 * comma-joined pcadetail, come from three sources that overwrite one another: the existing entity,
 * the locate callback, and the result from AddressSelectActivity. Save validates the form and
 * posts it to SAVE_ADDRESS, delete posts to DEL_CUSTOMER_ADDRESS, and both end by returning result
 * code 12 and finishing.
 */
package com.velmerex.address;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.CityOper;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加地址
 */
public class AddAddressActivity extends SkinableActivity implements
		View.OnClickListener {
	private LocateUtil locateUtil;
	private TextView titleName;

	public void setView() {
		setContentView(R.layout.mine_activity_addaddress);
		// A null value means a new address; when present, the form is filled from it and its id is
		// included in the save request.
		addressEntity = (AddressEntity) getIntent().getSerializableExtra(
				"address");

	}

	private TextView addressTypeTv, areaTv;// 需要保存的内容
	private EditText nameEdit, customNameEdit, telNumEdit, detailAddressEdit;
	private ImageView defaultBtn;
	private List<String> addressType;
	/**
	 * The ids start as empty strings and isDefault as "n"; they are sent as they are unless the
	 * entity, a location fix or the area picker fills them.
	 */
	private String address, telStr = "", receiverName,
			customerName = "", isDefault = "n", proviceid = "", cityid = "",
			areaId = "", pcadetail = "";
	private AddressEntity addressEntity;
	private CityOper cityOper;

	@Override
	public void initView() {
		// These are the labels offered by the address-type popup.
		addressType = new ArrayList<String>();
		addressType.add("公司");
		addressType.add("家庭");
		cityOper = new CityOper(context, ContentUtils.databasepath);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("编辑地址");
		TextView rightTv = (TextView) findViewById(R.id.right_text);
		rightTv.setText("定位");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
		addressTypeTv = (TextView) findViewById(R.id.mine_add_address_addressTypeTv);
		defaultBtn = (ImageView) findViewById(R.id.mine_add_address_defaultBtn);
		areaTv = (TextView) findViewById(R.id.mine_add_address_area);
		nameEdit = (EditText) findViewById(R.id.mine_add_address_name);
		customNameEdit = (EditText) findViewById(R.id.mine_add_address_customName);
		telNumEdit = (EditText) findViewById(R.id.mine_add_address_telNum);
		detailAddressEdit = (EditText) findViewById(R.id.mine_add_address_detailAddress);
		// These fields are prefilled from the logged-in user; setEditValue at the end of initView
		// overwrites them when editing, so it has to run after these lines.
		customNameEdit.setText(UserLoginState.getUserInfo().nickname);
		telNumEdit.setText(UserLoginState.getUserInfo().tel);
		TextView saveBtn = (TextView) findViewById(R.id.mine_add_address_saveBtn);
		TextView delBtn = (TextView) findViewById(R.id.mine_add_address_delBtn);
		// A "type" extra equal to 1 shows the delete button; delAddress reads addressEntity.id, so
		// this mode also needs an "address" extra.
		if (getIntent().getIntExtra("type", 0) == 1) {
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.GONE);
		}
		locateUtil = new LocateUtil(this, new LocateUtil.LocateCallback() {

			@Override
			public void locateSuccess(Location location, AMapLocation amap) {
				// The area text is space-separated, for example province A, city B and area C give
				// "A B C"; the detail field is the located address with that exact text removed.
				areaTv.setText(location.provinceName + " " + location.cityName
						+ " " + location.areaName);
				detailAddressEdit.setText(location.address.replace(areaTv
						.getText().toString(), ""));
				try {
					proviceid = cityOper
							.findByFullName(location.provinceName).getId();

					if (location.cityName != null&& !location.cityName.equals("")) {
						// A city name without the 市 suffix gets it appended before lookup, so "X"
						// becomes "X市", because the lookup is by full name.
						if (!location.cityName.contains("市")) {
							location.cityName = location.cityName + "市";
						}
						cityid = cityOper.findByFullName(location.cityName)
								.getId();
					}
					areaId = cityOper.findByFullName(location.areaName).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is built after the suffix step, so it holds the suffixed city name.
				pcadetail = location.provinceName + "," + location.cityName
						+ "," + location.areaName;

			}

			@Override
			public void locateFail(String fail) {

			}
		}, true, ContentUtils.databasepath);

		setEditValue();

	}

	private void setEditValue() {
		if (addressEntity != null) {
			nameEdit.setText(addressEntity.name);
			telNumEdit.setText(addressEntity.mobile);
			customNameEdit.setText(addressEntity.customerName);
			proviceid = addressEntity.province;
			cityid = addressEntity.city;
			areaId = addressEntity.area;
			pcadetail = addressEntity.pcadetail;
			// Any isdefault value other than "n", including null, is treated as the default
			// address.
			if ("n".equals(addressEntity.isdefault)) {
				isDefault = "n";
				defaultBtn
						.setImageResource(R.drawable.v3_address_edit_checkbox_off);
			} else {
				isDefault = "y";
				defaultBtn
						.setImageResource(R.drawable.v3_address_edit_checkbox_on);
			}
			try {
				// The stored pcadetail is comma-joined, so "A,B,C" shows as "ABC"; that text is
				// then removed from the stored address to leave the detail part.
				areaTv.setText(addressEntity.pcadetail.replace(",", ""));
				detailAddressEdit.setText(addressEntity.address.replace(areaTv
						.getText().toString(), ""));
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	public void setListener() {
		findViewById(R.id.mine_add_address_saveBtn).setOnClickListener(this);
		findViewById(R.id.mine_add_address_delBtn).setOnClickListener(this);
		findViewById(R.id.mine_add_address_address).setOnClickListener(this);
		findViewById(R.id.mine_add_address_addressType).setOnClickListener(
				this);
		defaultBtn.setOnClickListener(this);
	}

	/**
	 * 新增收获地址
	 */
	private void addAddress() {
		customerName = customNameEdit.getText().toString().trim();
		telStr = telNumEdit.getText().toString().trim();
		receiverName = nameEdit.getText().toString().trim();
		// Spaces are dropped from the area text before joining, so "A B C" plus "1 Road" is sent
		// as "ABC1 Road".
		address = areaTv.getText().toString().trim().replace(" ", "")
				+ detailAddressEdit.getText().toString().trim();
		// The checks run in this order and only the first failure is shown; nothing is sent unless
		// all pass, including the phone-format check, which runs last.
		if (receiverName.equals("")) {
			ToastUtil.showToast(context, "收获人姓名不能为空");
		} else if (telStr.equals("")) {
			ToastUtil.showToast(context, "手机号码不能为空");
		} else if (areaTv.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "所在地区不能为空");
		} else if (detailAddressEdit.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "详细地址不能为空");
		} else if (!Utils.checkPhoneNumber(telStr)) {
			ToastUtil.showToast(context, "手机号码 错误");
		} else {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("accountId", UserLoginState.getUserInfo().id);
			map.put("e.name", receiverName);
			map.put("e.phone", telStr);
			map.put("e.province", proviceid);
			map.put("e.city", cityid);
			map.put("e.area", areaId);
			map.put("e.pcadetail", pcadetail);
			map.put("e.address", address);
			map.put("e.customerName", customerName);
			map.put("e.isdefault", isDefault);
			if (addressEntity != null) {// 更新
				map.put("e.id", addressEntity.id);
			}
			RequestEntity requsetEntity = new RequestEntity(
					URLUtils.SAVE_ADDRESS, map);
			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(context) {

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							ToastUtil.showToast(context, "保存成功");
							// delAddress returns the same result code 12, so the caller cannot
							// tell a save from a delete by the code alone.
							setResult(12);
							finish();
						}
					});
			apiCaller.call(requsetEntity, context);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:// 定位
			// Results arrive in locateSuccess, which overwrites the area text, the detail text and
			// the ids.
			locateUtil.startLocation(-1);
			break;
		case R.id.mine_add_address_address:// 地址
			Intent intent = new Intent(context, AddressSelectActivity.class);
			// Request code 11 is the value onActivityResult checks for.
			startActivityForResult(intent, 11);
			break;
		case R.id.mine_add_address_addressType:// 地址类型
			selectAddressType(v, addressType);
			break;

		case R.id.mine_add_address_defaultBtn:// 默认地址
			// Tapping toggles between "n" and "y" and swaps the checkbox image to match.
			if (isDefault.equals("n")) {
				isDefault = "y";
				defaultBtn
						.setImageResource(R.drawable.v3_address_edit_checkbox_on);
			} else {
				isDefault = "n";
				defaultBtn
						.setImageResource(R.drawable.v3_address_edit_checkbox_off);
			}
			break;
		case R.id.mine_add_address_saveBtn:// 保存
			addAddress();
			break;
		case R.id.mine_add_address_delBtn:
			delAddress();
			break;
		}
	}

	/**
	 * The popup is kept as a field so the item-click handler can dismiss it; each call to
	 * selectAddressType replaces it.
	 */
	PopupWindow popupWindow;

	/**
	 * 地址类型
	 * 
	 * @param view
	 * @param list
	 */
	private void selectAddressType(View view, final List<String> list) {
		ListView poplistView = new ListView(context);
		poplistView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.yb_address_popu_item, list));
		popupWindow = new PopupWindow(poplistView,
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_popu_bg));
		popupWindow.showAsDropDown(view);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that was passed to the adapter.
				addressTypeTv.setText(list.get(position));
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 删除当前地址
	 * 
	 */
	private void delAddress() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("accountId", UserLoginState.getUserInfo().id);
		// This requires a non-null addressEntity; its id is sent under "ids".
		map.put("ids", addressEntity.id);
		RequestEntity requsetEntity = new RequestEntity(
				URLUtils.DEL_CUSTOMER_ADDRESS, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "删除成功");
				setResult(12);
				finish();
			}
		});
		apiCaller.call(requsetEntity, context);
	}

	@Override
	protected void changeSkin() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any non-null data from request 11 replaces the area
		// text and all three ids.
		if (requestCode == 11 && data != null) {
			areaTv.setText(data.getStringExtra("address"));
			proviceid = data.getStringExtra("proviceid");
			cityid = data.getStringExtra("cityid");
			areaId = data.getStringExtra("areaid");
			// Spaces become commas so that pcadetail matches the comma-joined form, for example "A
			// B C" becomes "A,B,C".
			pcadetail = data.getStringExtra("address").replace(" ", ",");
		}

	}
}
