/*
 * Receives WeChat payment results and passes them on through the static WeixinPay.paidCallBack.
 * The SDK handle is built with WeixinShare.APP_ID; the activity hands its intent to it and
 * finishes at once.
 */
package com.velmerex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.share.weixin.WeixinPay;
import com.share.weixin.WeixinShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（微信按包名.wxapi.WXPayEntryActivity 启动），交给 WeixinPay.paidCallBack
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, WeixinShare.APP_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// With no callback registered, the result is dropped without a toast.
		if (WeixinPay.paidCallBack == null) {
			return;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The trade number comes from WeixinPay's static field, not from the response.
			WeixinPay.paidCallBack.paidSuccess(WeixinPay.tradeNo);
		} else {
			// The application context is used for the toast, which is shown for both cancel and
			// failure before paidFailed.
			Toast.makeText(getApplicationContext(), resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败", Toast.LENGTH_SHORT).show();
			WeixinPay.paidCallBack.paidFailed();
		}
	}
}
