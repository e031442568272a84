/*
 * Tests OrderDetailActivity, which loads one order named by the orderId extra from the test
 * server. The open helper waits until the state label shows the expected text, which shows loading
 * has finished. The tests then drive the single action button, whose role follows the order state:
 * signing for a shipped order, paying an unpaid one, or commenting on a signed one. A final test
 * checks that an order owned by another user is refused.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.mine.UIEva;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.OrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		OrderSupport.login(server);
	}

	private OrderDetailActivity open(String orderId, String state) {
		Intent intent = new Intent().putExtra("orderId", orderId);
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// Waits on the state label because the order loads after setup() returns.
		ServerRule.waitFor(() -> state.equals(text(activity, R.id.order_detail_orderState)));
		return activity;
	}

	private static String text(OrderDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signForShippedOrderThenComment() {
		OrderDetailActivity activity = open("1", "订单状态：已发货");
		assertEquals("订单编号：201507010001", text(activity, R.id.order_detail_orderNum));
		assertEquals("收货地址：福建省厦门市湖里区湖里大道2号", text(activity, R.id.order_detail_receve_address));
		ListView list = activity.findViewById(R.id.base_listview_listviewId);
		// The adapter count is the order's one product line plus one extra item.
		assertEquals(1 + 1, list.getAdapter().getCount());
		activity.findViewById(R.id.order_detail_payBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		// After confirming, the screen reloads from the server: the label reads signed, the status
		// is "1", result code 11 is set for the caller, and the same button then reads 评论 and
		// opens UIEva.
		ServerRule.waitFor(() -> "订单状态：已签收".equals(text(activity, R.id.order_detail_orderState)));
		assertEquals("1", OrderSupport.status(server, "1"));
		assertEquals(11, shadowOf(activity).getResultCode());
		assertEquals("评论", text(activity, R.id.order_detail_payBtn));
		activity.findViewById(R.id.order_detail_payBtn).performClick();
		Intent eva = shadowOf(activity).getNextStartedActivity();
		assertEquals(UIEva.class.getName(), eva.getComponent().getClassName());
		assertEquals("1", eva.getStringExtra("orderId"));
	}

	@Test
	public void payUnpaidOrder() {
		String id = OrderSupport.order(server, "0", "n", "1");
		OrderDetailActivity activity = open(id, "订单状态：待支付");
		// The pay total label joins the payment method with the created order's amount.
		assertEquals("微信支付：￥25.60", text(activity, R.id.order_detail_payTotal));
		activity.findViewById(R.id.order_detail_payBtn).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("orderId"));
	}

	@Test
	public void anotherUsersOrderIsNotShown() {
		// Reassigning order 1 to user 9 makes it another user's order, so the screen must show
		// 订单不存在 and leave its fields empty.
		server.server().data().find("orders", "1").addProperty("userId", "9");
		Intent intent = new Intent().putExtra("orderId", "1");
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		ServerRule.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertEquals("订单不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.order_detail_orderNum));
	}
}
