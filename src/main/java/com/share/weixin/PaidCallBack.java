/*
 * Payment outcome: the trade number on success, nothing on failure.
 */
package com.share.weixin;

/**
 * 支付结果回调
 */
public interface PaidCallBack {
	void paidSuccess(String tradeNo);

	void paidFailed();
}
