/*
 * Shows a placed order's number, amount, payment method and delivery time, all read from the
 * launching Intent, and lets the user pay or open the order's details. The pay button acts on
 * payWay: 1 starts a WeChat payment and 2 starts an Alipay payment, each with a PaidCallBack,
 * while any other value closes the screen. isPayBack is set before a payment starts and cleared by
 * either callback. The handler reads it to choose between going to the success screen and
 * dismissing the progress dialog. A successful payment leads to submit, which opens UIPayScuess
 * and closes this activity.
 */
package com.velmerex.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.ZhiFuBaoPay;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.share.weixin.PaidCallBack;
import com.share.weixin.WeixinPay;
import com.obmeza.SkinableActivity;
import com.util.ShowLog;
import com.view.MyProgressDialog;
import com.velmerex.R;

import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends SkinableActivity implements View.OnClickListener {
	private MyProgressDialog dialog;
	private TextView orderNumTv, orderPayTv, orderPayTypeTv, orderSendTimeTv;
	
	/**
	 * Payment method code: 0 is cash on delivery, 1 WeChat, 2 Alipay. It is overwritten from the
	 * "payType" extra in initView.
	 */
	private int payWay = 1; // 默认微信支付
	private String orderId = "0";
	private String orderNo = "0"; // 支付的订单编号 去支付
	private float payTotal;
	
	/**
	 * True while a WeChat or Alipay payment is pending; both paidSuccess and paidFailed reset it
	 * to false.
	 */
	private boolean isPayBack;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message that arrives while a payment is still pending is treated as a finished
			// payment and goes to the success screen with a flag of 0, unlike the 1 passed from
			// paidSuccess.
			if (isPayBack) {
				ShowLog.showLog("handleMessage_submit-回调不成功");
				submit(orderId, payWay, 0);
			} else {
				cancelDialog();
			}
		}
	};

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_order_pay);
		dialog = new MyProgressDialog(context);
		// The user cannot dismiss the dialog by back press or an outside touch, so it stays until
		// cancelDialog dismisses it.
		dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("订单支付");
		
		// 获取紧接着就要全部用的
		orderId = getIntent().getStringExtra("orderId");
		orderNo = getIntent().getStringExtra("orderNo");
		TextView descTv = (TextView)findViewById(R.id.orderPay_desc);
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0){
			descTv.setText("订单提交成功，请尽快支付");
		} else if (type == 1) {
			descTv.setText("订单提交成功，请尽快支付");
		}
		
		orderNumTv = (TextView)findViewById(R.id.order_pay_orderNum);
		orderPayTv = (TextView)findViewById(R.id.order_pay_orderPay);
		orderPayTypeTv = (TextView)findViewById(R.id.order_pay_orderPayType);
		orderSendTimeTv = (TextView)findViewById(R.id.order_pay_ordersendTime);
		orderNumTv.setText("订单编号:  "+orderNo);
		// The "amount" extra must be a numeric string, because Float.parseFloat throws on null or
		// non-numeric text. For example, "12.5" is shown as ￥12.5 in the highlight colour.
		payTotal = Float.parseFloat(getIntent().getStringExtra("amount"));
		orderPayTv.setText(Html.fromHtml("应付金额:&nbsp;&nbsp;<font color=\"#FC683C\">￥"
				+ payTotal + "</font>"));
		
		// A missing "payType" gives 0, which labels the order as cash on delivery and makes the
		// pay button finish the activity instead of starting a payment.
		payWay = getIntent().getIntExtra("payType", 0); // 默认货到付款
		if (payWay == 0) {
			orderPayTypeTv.setText("支付方式:  货到付款");
			((Button)findViewById(R.id.order_pay_payBtn)).setText("货到付款");
		} else if (payWay == 1) {
			orderPayTypeTv.setText("支付方式:  微信支付");
		} else if (payWay == 2) {
			orderPayTypeTv.setText("支付方式:  支付宝支付");
		}
		orderSendTimeTv.setText(getIntent().getStringExtra("sendTime"));
	}
	
	/**
	 * 获取列表。
	 */
	protected void getData(final int typeOfPage, int pageNo) {
		// Requests one page of 15 items from the shopping cart list URL with an empty customer id;
		// the callback adds nothing to the default handling.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("productOrderBean.customer_id", "");
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOPPING_CAR_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			};

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
			}
		});
		apiCaller.call(requestEntity, context);
	}
	

	@Override
	public void setListener() {
		findViewById(R.id.order_pay_payBtn).setOnClickListener(this);
		findViewById(R.id.order_pay_detailBtn).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_pay_detailBtn:
			// Opens the detail screen for the same order id that came in the Intent.
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.order_pay_payBtn:
			pay(payWay, v);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	private void pay(int type, View payBtn) {
        switch (type) {
            case 1:
				// Set before the SDK call so the handler can tell that a payment is still
				// outstanding.
				isPayBack = true;
            	new WeixinPay(context).pay(orderNo, new PaidCallBack() {
					@Override
					public void paidSuccess(String tradeNo) {
						ShowLog.showLog("paidSuccess-微信回调成功");
						isPayBack = false;
						submit(orderId, payWay, 1);
					}
					@Override
					public void paidFailed() {
						cancelDialog();
						ShowLog.showLog("paidFailed-微信回调成功");
						isPayBack = false;
					}
				});
                break;
            case 2:
            	isPayBack = true;
            	new ZhiFuBaoPay(this).pay(getString(R.string.app_name), getString(R.string.app_name), payTotal, orderNo, new PaidCallBack() {
					@Override
					public void paidSuccess(String tradeNo) {
						ShowLog.showLog("paidSuccess-支付宝回调成功");
						isPayBack = false;
						submit(orderId, payWay, 1);
					}
					@Override
					public void paidFailed() {
						cancelDialog();
						ShowLog.showLog("paidFailed-支付宝回调成功");
						isPayBack = false;					}
				});
                break;
            default:
            	// Cash on delivery (0) or any unknown code needs no online payment, so the screen
            	// just closes.
            	finish();
                break;
        }
	}
	
	
	private void submit(String orderid, int payWay, int isSuccessCallback) {
		Intent intent = new Intent(context, UIPayScuess.class);
		startActivity(intent);
		finish();
	}
	
	private void cancelDialog(){
		try {
			// Dismisses only a dialog that exists and is showing; any exception from dismiss is
			// printed and swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
