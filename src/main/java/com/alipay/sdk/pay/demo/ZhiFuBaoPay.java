/*
 * Builds an Alipay order string from the fixed merchant constants and the caller's subject, body,
 * price and trade number, then signs it with SHA1withRSA using the Base64 PKCS#8 key. pay hands
 * the signed string to PayTask on a new thread because that call blocks. It posts the reply back
 * to the main looper, where getValue pulls resultStatus out of it and the PaidCallBack hears
 * success or failure.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.share.weixin.PaidCallBack;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

/**
 * 支付宝支付
 */
public class ZhiFuBaoPay {

	/** 商户PID */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	/** 商户收款账号 */
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	/** 商户私钥，pkcs8格式，Base64 */
	public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";
	/** 服务器异步通知地址 */
	public static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	private Activity context;

	public ZhiFuBaoPay(Activity context) {
		this.context = context;
	}

	/**
	 * 调用支付宝支付，结果在主线程回调
	 */
	public void pay(String subject, String body, float price, final String tradeNo, final PaidCallBack paidCallBack) {
		// Locale.US keeps the decimal separator a dot on any device locale; e.g. 12.5f becomes
		// "12.50".
		String orderInfo = getOrderInfo(subject, body, String.format(Locale.US, "%.2f", price), tradeNo);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// sign and sign_type are appended after signing, so they are not part of the signed
		// content.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// Bound to the main looper so the toasts and the callback run on the UI thread, not on the
		// worker below.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 支付调用会阻塞，放在子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(context).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String status = getValue(result, "resultStatus");
						// Only "9000" counts as success; every other status, including "8000" and
						// "6001" which just get their own toast, ends in paidFailed.
						if ("9000".equals(status)) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							paidCallBack.paidSuccess(tradeNo);
						} else {
							if ("8000".equals(status)) {
								Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
							} else if ("6001".equals(status)) {
								Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
							}
							paidCallBack.paidFailed();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String tradeNo) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + tradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\""
				+ "&return_url=\"m.alipay.com\"";
	}

	/**
	 * RSA签名，私钥不可用时为空串
	 */
	private static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** 取结果串 key={value} 中的 value */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		// With "resultStatus={9000};memo={}" and key "resultStatus", the first part starts with
		// "resultStatus={" and ends with "}", and the substring drops key length plus two
		// characters in front and one behind, giving "9000"; a null result or no match gives null,
		// which the checks above treat as failure.
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}
}
