/*
 * Tests both payment routes of OrderPayActivity against the test server. payType 1 sends a WeChat
 * PayReq, and the answer comes back through WXPayEntryActivity. payType 2 runs an Alipay PayTask,
 * whose next result the test can set with answerNext. A cancelled payment must leave the server's
 * paystatus at "n" and keep the screen open, while a successful one leads to UIPayScuess.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velmerex.R;
import com.velmerex.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.CartOrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		CartOrderSupport.login(server);
	}

	private static Intent next(Activity activity) {
		// A one-element array lets the lambda store the intent it polls for, since a lambda cannot
		// assign a captured local; waiting covers a start that follows a server reply.
		Intent[] next = new Intent[1];
		ServerRule.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void weixinPayAnswersUnpaidAndTheOrderStaysUnpaid() {
		Intent intent = CartOrderSupport.unpaidOrder(server, 1);
		OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		activity.findViewById(R.id.order_pay_payBtn).performClick();
		Intent answer = next(activity); // WeChat answers through the app's WXPayEntryActivity
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The last PayReq sent carries the prepay id the test server returned for this order.
		assertEquals("wx201506010900000009", ((PayReq) WXAPIFactory.lastReq()).prepayId);
		// Building WXPayEntryActivity with the captured intent delivers the answer; this answer is
		// a cancel, so no screen is started.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();

		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals("n", CartOrderSupport.payStatus(server, intent.getStringExtra("orderId")));
	}

	@Test
	public void weixinPayOfAnOrderPaidMeanwhileShowsTheServersAnswer() {
		Intent intent = CartOrderSupport.unpaidOrder(server, 1);
		OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		// The order is marked paid on the server after the screen opened, so the server refuses,
		// and its error text appears in the toast after 返回错误:.
		server.server().data().find("orders", intent.getStringExtra("orderId")).addProperty("paystatus", "y");
		activity.findViewById(R.id.order_pay_payBtn).performClick();
		ServerRule.waitFor(() -> "返回错误:订单已支付".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
		Intent intent = CartOrderSupport.unpaidOrder(server, 2);
		OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		activity.findViewById(R.id.order_pay_payBtn).performClick();
		ServerRule.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals("n", CartOrderSupport.payStatus(server, intent.getStringExtra("orderId")));
	}

	@Test
	public void aPaymentMadeByTheTestShowsTheResultThenMyOrders() {
		OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class,
				CartOrderSupport.unpaidOrder(server, 2)).setup().get();
		// answerNext("9000") sets the result of the next PayTask; with it the screen opens
		// UIPayScuess, whose my-orders button leads to MyOrderActivity.
		PayTask.answerNext("9000");
		activity.findViewById(R.id.order_pay_payBtn).performClick();
		Intent result = next(activity);
		assertEquals(UIPayScuess.class.getName(), result.getComponent().getClassName());
		UIPayScuess screen = Robolectric.buildActivity(UIPayScuess.class, result).setup().get();
		screen.findViewById(R.id.prder_pay_result_myorderBtn).performClick();
		assertEquals(MyOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
