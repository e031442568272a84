/*
 * Starts a WeChat payment for one order. pay(tradeNo, callback) stores the order number and
 * callback in static fields and runs GetPayParamsTask. The task posts the order number to the
 * server off the UI thread. On the UI thread it then passes the reply to pay(jsonStr). That method
 * reads the "data" object into a PayReq and sends it through the IWXAPI registered in the
 * constructor. Because the fields are static, they are shared by every WeixinPay instance. A later
 * call to pay overwrites the order number an earlier task has not yet posted.
 */
package com.share.weixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ContentUtils;
import com.internet.http.HttpHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import yb.lib.R;

/**
 * 微信支付
 */
public class WeixinPay {

	private Context context;
	private IWXAPI api;
	public static PaidCallBack paidCallBack;
	public static String tradeNo;

	public WeixinPay(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, WeixinShare.APP_ID);
		// Registers the app id with the WeChat SDK so that api.sendReq below can reach the WeChat
		// client.
		api.registerApp(WeixinShare.APP_ID);
	}

	public void pay(String tradeNo, PaidCallBack paidCallBack) {
		WeixinPay.paidCallBack = paidCallBack;
		WeixinPay.tradeNo = tradeNo;
		// onPreExecute shows a dialog, so this must run on a thread that can show UI, normally the
		// main thread.
		new GetPayParamsTask().execute();
	}

	/**
	 * 调用微信支付
	 * @param jsonStr
	 */
	private void pay(String jsonStr) {
		try {
			// A null reply gets the server-error toast; a non-null reply is checked for resultCode
			// "0".
			if (jsonStr != null) {
				Log.d("PayActivity", "onPostExecute, accessToken = " + jsonStr);
					String payParams = JsonUtil.getJsonValueByKey(jsonStr, "data");
					String resultCode = JsonUtil.getJsonValueByKey(jsonStr, "resultCode");
					Log.e("get server pay params:", "" + payParams);
					// "data" is read only when resultCode is "0", so an error answer, which need
					// not carry it, reaches the error toast below. A "data" value that is not a
					// JSON object throws here and ends in the catch.
					JSONObject json = "0".equals(resultCode) ? new JSONObject(payParams) : null;
					// A payment request is built only when resultCode is "0".
					if (null != json && resultCode.equals("0")) {
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
						api.sendReq(req);
					} else {
						// On a nonzero resultCode, the server's "message" value is logged and
						// shown to the user.
						Log.d("PAY_GET", "返回错误:"+JsonUtil.getJsonValueByKey(jsonStr, "message")+" ,"
								+ "resultCode="+resultCode);
						Toast.makeText(context, "返回错误:" + JsonUtil.getJsonValueByKey(jsonStr, "message"),
								Toast.LENGTH_SHORT).show();
					}
			
			} else {
				Log.d("PAY_GET", "服务器请求错误");
				Toast.makeText(context, "服务器请求错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "服务器请求错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 获取jsonStr
	 *
	 */
	private class GetPayParamsTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Stays on screen until onPostExecute dismisses it.
			dialog = ProgressDialog.show(context, "提示", "正在获取access token...");
		}
		
		@Override
		protected String doInBackground(Void... params) {
		    String url = ContentUtils.BASE_URL + "appOrder!doWeinXinRequest.action";
			Log.e("tag", "get access token, url = " + url);
			Log.e("tag", "orderNo = " + tradeNo);
			
			// If HttpHelper.post throws, the empty initial value is returned, and onPostExecute
			// treats it like null.
			String result = "";
			Map<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("orderNo", tradeNo);
			try {
				result = HttpHelper.post(url, postParams, 0, null);
				if (result == null) {
					return null;
				}

				if (result.length() == 0) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Null or empty replies stop here with the access-token failure toast, so pay(result)
			// only receives a non-empty string.
			if (result == null || result.equals("")) {
				Toast.makeText(context,
						context.getString(R.string.get_access_token_fail),
						Toast.LENGTH_LONG).show();
				return;
			}
			pay(result);
		}
	}
	
}
