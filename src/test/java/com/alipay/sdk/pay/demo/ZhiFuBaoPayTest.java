/*
 * Drives ZhiFuBaoPay's pay through PayTask. It checks the order text that PayTask last received,
 * and it checks which PaidCallBack method runs for each answer. The pay helper waits for the
 * callback, so each call returns its outcome as text.
 */
package com.alipay.sdk.pay.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.share.weixin.PaidCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhiFuBaoPayTest {

	private String pay(Activity activity, String tradeNo) throws InterruptedException {
		final StringBuilder answer = new StringBuilder();
		new ZhiFuBaoPay(activity).pay("订单", "商品", 12.5f, tradeNo, new PaidCallBack() {
			public void paidSuccess(String no) {
				answer.append("paid ").append(no);
			}

			public void paidFailed() {
				answer.append("failed");
			}
		});
		// Polls up to 200 rounds of 10 ms, about two seconds, idling the main looper each round so
		// a callback posted to it can run. An empty string means no callback came in time.
		for (int i = 0; i < 200 && answer.length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer.toString();
	}

	@Test
	public void unpaidUnlessTheTestSetsThePaymentAsMade() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("failed", pay(activity, "NO1"));
		assertTrue(PayTask.lastPayInfo().contains("out_trade_no=\"NO1\"&subject=\"订单\"&body=\"商品\"&total_fee=\"12.50\""));

		// The test expects this answer to hold for the next payment only, since NO3 after it fails
		// again.
		PayTask.answerNext("9000");
		assertEquals("paid NO2", pay(activity, "NO2"));
		assertEquals("failed", pay(activity, "NO3"));
	}
}
