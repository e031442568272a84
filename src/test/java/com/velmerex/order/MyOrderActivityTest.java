/*
 * Tests of MyOrderActivity, the tabbed order list, run against seeded orders and orders created by
 * OrderSupport on the test server. The tab helper finds the fragment whose orderState argument
 * matches and waits until its adapter holds the expected rows plus headers and footers; tests use
 * it to wait for each reload after an action. The row helper asks the adapter for a freshly bound
 * view at a data position, and confirm presses the second button of the latest dialog. Order
 * status is always read back from the server.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.example.android.bitmapfun.util.ContentUtils;
import com.util.JsonUtil;
import com.velmerex.R;
import com.velmerex.mine.UIEva;
import com.velmerex.order.bean.OrderProduct;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.OrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		OrderSupport.login(server);
	}

	/** The list of the tab of e.type (0 进行中, 3 已完成, 4 已取消, 5 退单), once it holds rows. */
	private ListView tab(MyOrderActivity activity, int type, int rows) {
		ListView list = null;
		// Matched by the orderState argument each tab fragment carries, not by its position in the
		// pager.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("orderState") == type) {
				list = (ListView) f.getView().findViewById(R.id.base_listview_listviewId);
			}
		}
		// Copied into a final local because the lambda below can capture only effectively final
		// variables.
		final ListView found = list;
		// The adapter count includes header and footer views, so the expected total is headers +
		// footers + rows.
		ServerRule.waitFor(() -> found.getAdapter().getCount() == found.getHeaderViewsCount() + found.getFooterViewsCount() + rows);
		return found;
	}

	private View row(ListView list, int position) {
		// position is a data index; adding the header count makes 0 the first order, and passing
		// no recycled view makes getView bind afresh.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_btn2).performClick();
	}

	@Test
	public void cancelUnpaidOrder() {
		String id = OrderSupport.order(server, "0", "n", "1");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The ongoing tab holds the new unpaid order plus seed order 1, so it has 2 rows; after
		// the cancel (server status "4") the reload leaves 1.
		ListView going = tab(activity, 0, 2);
		View row = row(going, 0);
		assertEquals("订单号：T0n1", text(row, R.id.order_item_number));
		assertEquals("待支付", text(row, R.id.order_item_orderState));
		row.findViewById(R.id.order_item_order_btn2).performClick();
		confirm();
		ServerRule.waitFor(() -> "4".equals(OrderSupport.status(server, id)));
		tab(activity, 0, 1);
	}

	@Test
	public void confirmReceiptMovesOrderToCompleted() {
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Before signing, the completed tab has seed order 2 and the ongoing tab has shipped order
		// 1.
		ListView completed = tab(activity, 3, 1);
		View row = row(tab(activity, 0, 1), 0);
		assertEquals("已发货", text(row, R.id.order_item_orderState));
		assertEquals("签收", text(row, R.id.order_item_order_btn));
		row.findViewById(R.id.order_item_order_btn).performClick();
		confirm();
		// Status "1" is what the server stores once receipt is confirmed; the ongoing tab then
		// empties.
		ServerRule.waitFor(() -> "1".equals(OrderSupport.status(server, "1")));
		tab(activity, 0, 0);
		((ViewPager) activity.findViewById(R.id.base_viewpager)).setCurrentItem(1);
		// After switching pages, the completed tab is waited on for 2 rows, with the newly signed
		// order at position 1.
		View signed = row(tab(activity, 3, 2), 1);
		assertEquals("已签收", text(signed, R.id.order_item_orderState));
		// signed just now: within the 48 hours a return is offered beside the comment
		assertEquals("退单", text(signed, R.id.order_item_order_btn2));
		assertEquals(View.VISIBLE, signed.findViewById(R.id.order_item_order_btn2).getVisibility());
	}

	@Test
	public void payOnlyUnpaidOnlineOrders() {
		String cod = OrderSupport.order(server, "0", "n", "0");
		String online = OrderSupport.order(server, "0", "n", "2");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Orders are listed newest first, so the online order, created last, is row 0 and the
		// cash-on-delivery order is row 1.
		ListView going = tab(activity, 0, 3);
		View codRow = row(going, 1);
		// An unpaid cash-on-delivery order shows no pay button, only the second (cancel) button.
		assertEquals("【货到付款】待发货", text(codRow, R.id.order_item_orderState));
		assertEquals(View.GONE, codRow.findViewById(R.id.order_item_order_btn).getVisibility());
		assertEquals(View.VISIBLE, codRow.findViewById(R.id.order_item_order_btn2).getVisibility());
		View row = row(going, 0);
		assertEquals("支付", text(row, R.id.order_item_order_btn));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_item_order_btn).getVisibility());
		row.findViewById(R.id.order_item_order_btn).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(online, pay.getStringExtra("orderId"));
		// payType 2 and amount "25.60" are carried over from the order, and the cash-on-delivery
		// order keeps status "0".
		assertEquals(2, pay.getIntExtra("payType", -1));
		assertEquals("25.60", pay.getStringExtra("amount"));
		assertEquals("0", OrderSupport.status(server, cod));
	}

	@Test
	public void aRowThatShowedCashOnDeliveryOffersPaymentForTheNextOrder() {
		OrderSupport.order(server, "0", "n", "2");
		String cod = OrderSupport.order(server, "0", "n", "0");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Cancels the cash-on-delivery order in row 0; after the reload, row 0's freshly bound
		// view must show the pay button, so visibility hidden for cash on delivery must not carry
		// over.
		row(tab(activity, 0, 3), 0).findViewById(R.id.order_item_order_btn2).performClick();
		confirm();
		ServerRule.waitFor(() -> "4".equals(OrderSupport.status(server, cod)));
		View row = row(tab(activity, 0, 2), 0); // the row view of the cancelled order, bound anew
		assertEquals("支付", text(row, R.id.order_item_order_btn));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_item_order_btn).getVisibility());
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		// Fifteen new orders plus seed order 1 make 16, but only 15 show at first, so the 16th
		// needs a load-more.
		for (int i = 0; i < 15; i++) {
			OrderSupport.order(server, "0", "n", "1");
		}
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView going = tab(activity, 0, 15);
		// The first load-more fails and shows the network toast; restoring ContentUtils.BASE_URL
		// lets the retry succeed, and reaching 16 rows shows the failed page was asked for again,
		// not skipped.
		OrderSupport.unreachable();
		OrderSupport.tapLoadMore(going);
		ServerRule.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		ContentUtils.BASE_URL = server.url();
		OrderSupport.tapLoadMore(going);
		tab(activity, 0, 16);
	}

	@Test
	public void returnPaidOrder() {
		// A paid order ("y") awaiting shipment offers only the return button; confirming it sets
		// status "6".
		String id = OrderSupport.order(server, "0", "y", "1");
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		View row = row(tab(activity, 0, 2), 0);
		assertEquals("待发货", text(row, R.id.order_item_orderState));
		assertEquals(View.GONE, row.findViewById(R.id.order_item_order_btn2).getVisibility());
		row.findViewById(R.id.order_item_order_btn).performClick();
		confirm();
		ServerRule.waitFor(() -> "6".equals(OrderSupport.status(server, id)));
		// A new activity is built so the tabs load fresh from the server, where the order now sits
		// in the return tab (state 5).
		MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		assertEquals("退单中", text(row(tab(again, 5, 1), 0), R.id.order_item_orderState));
	}

	@Test
	public void signedOrderOffersCommentAndDetails() {
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Seed order 2 is signed and sits in the completed tab; its comment button passes its id
		// and detail JSON, and tapping the row itself opens the detail screen.
		View row = row(tab(activity, 3, 1), 0);
		assertEquals("评论", text(row, R.id.order_item_order_btn));
		// signed in 2015: past the 48 hours, no return
		assertEquals(View.GONE, row.findViewById(R.id.order_item_order_btn2).getVisibility());
		row.findViewById(R.id.order_item_order_btn).performClick();
		Intent eva = shadowOf(activity).getNextStartedActivity();
		assertEquals(UIEva.class.getName(), eva.getComponent().getClassName());
		assertEquals("2", eva.getStringExtra("orderId"));
		assertEquals(2, JsonUtil.toObjectList(eva.getStringExtra("orderDetail"), OrderProduct.class).size());
		row.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("orderId"));
	}
}
