/*
 * Adds products to the server-side cart and keeps a badge TextView showing the cart's item count.
 * AddCart posts the change and, by default, then refreshes the count through getTotalCartMoney.
 * That method caches the server's cartGoodCount through MyShared under "shoppingCartTotal" and
 * calls setShoppingCartTotalPay to draw it. setShoppingCartTotalPay reads the cached value and
 * fetches again when none is cached, so after the first fetch the badge draws from cache. Requests
 * need a logged-in user; otherwise AddCart opens the login screen.
 */
package com.velmerex.product;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.JsonUtil;
import com.util.MyShared;
import com.util.ToastUtil;
import com.util.Utils;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;

import java.util.HashMap;
import java.util.Map;

public class AddShoppingCart {

	/**
	 * Same as the six-argument form with no callback, so the default toast-and-refresh handling
	 * runs.
	 */
	public void AddCart(final TextView ShoppingCartTotalTv, final Context context, final String productId,
			final int count, final int isAdd) {
		AddCart(ShoppingCartTotalTv, context, productId, count, isAdd, null);
	}
	
	public synchronized void AddCart(final TextView ShoppingCartTotalTv, final Context context, final String productId,
			final int count, final int isAdd,DefaultHttpCallback defaultHttpCallback) {
		if (!IsLogin.isLogin(context)) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.productId", productId);
			map.put("e.shopId", UserLoginState.getUserInfo().shopId);
			map.put("e.userId", UserLoginState.getUserInfo().id);
			map.put("e.quanity", count);
			map.put("isAdd", isAdd);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.ADD_SHOPPING_CART, map);
			// A caller-supplied callback replaces the default one; then no toast is shown and the
			// badge is not refreshed here.
			if(defaultHttpCallback==null){
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
						context) {
					@Override
					public void onRequestPrepared() {
					}
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String mesg = JsonUtil.getJsonValueByKey(result,
								"message");
						if (mesg != null && !mesg.equals("")) {
							ToastUtil.showToast(context, mesg);
						}
						// Refreshes the badge after every successful response, whatever the
						// message says.
						getTotalCartMoney(context, ShoppingCartTotalTv,null);
					}
				});
				apiCaller.call(requestEntity, context);
			}else{
				ApiCaller apiCaller = new ApiCaller(defaultHttpCallback);
				apiCaller.call(requestEntity, context);
			}
		}
	}

	/**
	 * Does nothing when logged out. With a caller callback, the count is neither cached nor drawn
	 * here.
	 */
	public static void getTotalCartMoney(final Context context,
			final TextView ShoppingCartTotalTv,DefaultHttpCallback defaultHttpCallback) {
		if (IsLogin.isLogin(context)) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.shopId", UserLoginState.getUserInfo().shopId);
			map.put("e.userId", UserLoginState.getUserInfo().id);

			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_TOTAL_CART_MONEY, map);
			if(defaultHttpCallback==null){
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
						context) {
					@Override
					public void onRequestPrepared() {
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String total = JsonUtil.getJsonValueByKey(result,
								"cartGoodCount");

						// A missing count is cached as "0", so the next read does not see "-1" and
						// go back to the server.
						if (total == null || total.equals("")) {
							total = "0";
						}
						MyShared.saveData("shoppingCartTotal", total, context);
						setShoppingCartTotalPay(ShoppingCartTotalTv, context);
					}
				});
				apiCaller.call(requestEntity, context);
			}else{
				ApiCaller apiCaller = new ApiCaller(defaultHttpCallback);
				apiCaller.call(requestEntity, context);
			}
		}
	}

	public static void setShoppingCartTotalPay(
			final TextView ShoppingCartTotalTv, final Context context) {
		if (!IsLogin.isLogin(context)) {
			ShoppingCartTotalTv.setVisibility(View.GONE);
		} else {
			// The default "-1" marks an uncached count and triggers a fetch, whose success calls
			// back here with a value.
			String total = MyShared.getString("shoppingCartTotal", "-1",
					context);
			if (total == null || total.equals("")) {
				total = "0";
			}
			// "-1" means no count is cached yet
			if (total.equals("-1")) {
				getTotalCartMoney(context, ShoppingCartTotalTv,null);
			} else {
				if (ShoppingCartTotalTv != null) {
					// The count is parsed as a float and formatted with zero decimals. Above 999
					// it is clamped and shown with a plus sign: 1200 becomes 999 and then "999+".
					// Zero or below hides the badge.
					float totalCount = Float.parseFloat(total);
					if (totalCount > 0) {
						ShoppingCartTotalTv.setVisibility(TextView.VISIBLE);
						if (totalCount > 999) {
							totalCount = 999;
							total=Utils.keepDecimal(totalCount, 0) + "+";
						}else{
							total=Utils.keepDecimal(totalCount, 0);
						}
					} else {
						ShoppingCartTotalTv.setVisibility(View.GONE);
					}
					// Runs in both branches; when the badge is hidden, the raw cached string is
					// set.
					ShoppingCartTotalTv.setText(total);
				}
			}
		}
	}
}
