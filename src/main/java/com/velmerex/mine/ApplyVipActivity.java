/*
 * Collects a VIP shop-owner application (name, phone, sex, shop name, email, address and an
 * optional head picture) and uploads it as a multipart form. Submission runs in order: applyVip
 * validates the fields and shows the progress dialog, compressImage shrinks the chosen picture on
 * a worker thread, and handler brings control back to the main thread. There submitApply builds
 * the form and upLoad sends it. The head picture comes from onActivityResult, where album or
 * camera output goes to a 250x250 crop whose bitmap is saved and its path stored in headPath. On
 * success the server's message is shown and the screen closes.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.config.URLUtils;
import com.getImageUtil.ChoosePhoto;
import com.getImageUtil.GetImageDialog;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.MultipartFormEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.MyProgressDialog;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我-->申请vip成为店主
 *
 */
public class ApplyVipActivity extends SkinableActivity implements View.OnClickListener{

	private ImageView headImageView;   //头像
	private EditText nameEdit,  telNumEdit, shopNameEdit, detailAddressEdit, emailEdit; //name 电话 地址等项
	private TextView titleName, sexTypeTv;
	
	private String telStr = "", receiverName;   // 电话号码 收货人姓名
	private int sex = 3;  //3 表示默认值，未选择
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Empty until a cropped picture is saved in onActivityResult; compressImage treats empty as no
	 * picture.
	 */
	private String headPath = "";
	private String address;
	private String email;
	private List<String> sexType;
	PopupWindow popupWindow;
	
	@Override
	public void setView() {
		setContentView(R.layout.mine_apply_vip);
	}

	@Override
	protected void changeSkin() {
	}

	@Override
	public void initView() {
		// Index order matters: selectSexType stores position+1, so 男 is sent as 1 and 女 as 2.
		sexType = new ArrayList<>();
		sexType.add("男");
		sexType.add("女");
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("VIP申请");
		headImageView = (ImageView) findViewById(R.id.apply_vip_headIco);
		sexTypeTv = (TextView) findViewById(R.id.mine_apply_vip_sex);
		
		nameEdit = (EditText) findViewById(R.id.mine_add_address_name);
		telNumEdit = (EditText) findViewById(R.id.mine_add_address_telNum);
		emailEdit = (EditText) findViewById(R.id.mine_add_address_mailBox);
		shopNameEdit = (EditText) findViewById(R.id.mine_add_address_shopName);
		detailAddressEdit = (EditText) findViewById(R.id.mine_add_address_detailAddress);
		//  绑定显示用户信息
		nameEdit.setText(UserLoginState.getUserInfo().nickname);
		telNumEdit.setText(UserLoginState.getUserInfo().tel);
	}
	
	@Override
	public void setListener() {
		findViewById(R.id.apply_vip_headIco).setOnClickListener(this);
		findViewById(R.id.mine_add_address_saveBtn).setOnClickListener(this);
		findViewById(R.id.mine_apply_vip_sexLayout).setOnClickListener(this);
	}
	
	//申请成为VIP
	private void applyVip(){
		telStr = telNumEdit.getText().toString().trim();
		receiverName = nameEdit.getText().toString().trim();
		address = detailAddressEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();

		// Checks run in order and stop at the first failure, each with its own toast; the format
		// check on the phone comes after the emptiness checks, so an empty number reports as
		// empty.
		if (receiverName.equals("")) {
			ToastUtil.showToast(context, "收获人姓名不能为空");
			return;
		}

		if (telStr.equals("")) {
			ToastUtil.showToast(context, "手机号码不能为空");
			return;
		}

		if (detailAddressEdit.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, "详细地址不能为空");
			return;
		}

		if (!Utils.checkPhoneNumber(telStr)) {
			ToastUtil.showToast(context, "手机号码 错误");
			return;
		}
		// Email is optional: only a non-empty value is format-checked.
		if(!email.equals("") && !Utils.isEmail(email)){
			ToastUtil.showToast(context, "邮箱地址不准确，请重新填写！");
			return;
		}
		// The dialog is created once and reused on later attempts; it is dismissed in submitApply
		// or in the upload callbacks.
		if(myProgressDialog == null){
			myProgressDialog = new MyProgressDialog(context, "加载中...");
			myProgressDialog.show();
		}else{
			myProgressDialog.show();
		}
		// Always called. With no head picture it posts straight to handler, so submission goes
		// through one path.
		compressImage(headPath);
	}
	
	//压缩图片
	String newPath;
	/**
	 * Compresses the picture at imgPath into temp.jpg on a background thread, then posts message
	 * 1. A failed compression is only logged, and submission still proceeds.
	 */
	private void compressImage(final String imgPath){
		if(imgPath == null || imgPath.equals("")){
			handler.sendEmptyMessage(1);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// newPath is the field submitApply later puts in the form under "image".
				newPath = Utils.createFile(context, "temp.jpg");
				try {
					ChoosePhoto.CommpressAndsaveBitmap(imgPath, newPath, 400);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * Created on the activity's main thread, so message 1 runs submitApply there, where reading
	 * the EditTexts and dismissing the dialog is allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				submitApply();
			}
		}
	};
	
	//上传申请VIP信息
	private void submitApply() {
		// Without a logged-in user there is no id to send, so the dialog is closed and nothing is
		// uploaded.
		if(UserLoginState.getUserInfo() == null){
			myProgressDialog.dismiss();
			return;
		}		
		Map<String, Object> map = new HashMap<String, Object>();
		// Form fields use the "e." prefix; shop name is read here, untrimmed, rather than in
		// applyVip.
		map.put("e.id", UserLoginState.getUserInfo().id);
		map.put("e.shopId", UserLoginState.getUserInfo().shopId);
		map.put("e.sex",sex);
		map.put("e.nickname",receiverName);
		map.put("e.tel",telStr);
		map.put("e.shopName",shopNameEdit.getText().toString());
		map.put("e.email",email);
		map.put("e.address", address);
		
		Map<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("image", newPath);
		MultipartFormEntity multipartFormEntity = new MultipartFormEntity(URLUtils.APPLY_VIP);
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		
		upLoad(multipartFormEntity);
	}
	
	public void upLoad(MultipartFormEntity multipartFormEntity){	
		 multipartFormEntity.setMode(3);  
		 multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
	
			@Override
			public void onRequestPrepared() {
				
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				myProgressDialog.dismiss();
				ToastUtil.showToast(context, JsonUtil.getJsonValueByKey(result, "message"));
				// The screen closes only on success; on failure it stays open with the entered
				// data so the user can submit again.
				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				myProgressDialog.dismiss();
			}

		});
		
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_add_address_saveBtn:   // 提交申请
			applyVip();
			break;
		case R.id.apply_vip_headIco:   //设置头像
			// Opens the picture source dialog; the picked or captured image comes back through
			// onActivityResult.
			GetImageDialog.PicDialog(this, 1, R.drawable.btn_4_bg_green);
			break;
		case R.id.mine_apply_vip_sexLayout: //选择性别
			selectSexType(v, sexType);
			break;
		default:
			break;
		}
	}
	
	private void selectSexType(View view, final List<String> list){
		ListView poplistView = new ListView(context);
		poplistView.setAdapter(new ArrayAdapter<String>(context, R.layout.yb_address_popu_item ,list));
		popupWindow =new PopupWindow(poplistView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key input such as back while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popu_bg));
		popupWindow.showAsDropDown(view);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 gives 1 and position 1 gives 2, replacing the default 3 that means
				// unselected.
				sex = position+1;
				sexTypeTv.setText(list.get(position));
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ChoosePhoto.REQUEST_ALBUM:
			if (data != null) {
				try {
					// Only the first selected path is used; any exception, such as a missing
					// extra, is logged and the crop is skipped.
					List<CharSequence> paths = data.getCharSequenceArrayListExtra("data");
					Uri newUri = Uri.fromFile(new File(paths.get(0)
							.toString()));
					ChoosePhoto.pictureZoom(newUri, this, 250, 250);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.REQUEST_CAMERA:
			// The camera writes to the path held in ChoosePhoto.imageFile; the crop starts only if
			// that file exists.
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile()) {
				Uri uri = Uri.fromFile(imageFile);
				ChoosePhoto.pictureZoom(uri, this, 250, 250);
			}
			break;
		case ChoosePhoto.REQUEST_ZOOM:
			if (data != null) {
				Bitmap bitmap = data.getExtras().getParcelable("data");
				headImageView.setImageBitmap(bitmap);
				// headPath now points to the saved crop, which applyVip passes to compressImage.
				headPath = Utils.saveImageToDisk(bitmap, "head_ico.png", context);
			}
			break;
		default:
			break;
		}
	};
}
