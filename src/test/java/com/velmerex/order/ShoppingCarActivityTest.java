/*
 * Robolectric tests of the shopping cart screen against the fake shop server. Before each test,
 * CartOrderSupport logs in. Each test then puts cart lines on the server, opens
 * ShoppingCarActivity and drives its buttons. open() waits until the list holds at least one line,
 * so every test adds lines before calling it. The checks read the total labels, the size of the
 * server's cart, the latest toast and the next started activity.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.CartOrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCarActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void login() {
		CartOrderSupport.login(server);
	}

	private ShoppingCarActivity open() {
		final ShoppingCarActivity activity = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.base_listview_listviewId);
		// Lines load asynchronously, so this wait keeps later reads from seeing an empty adapter.
		ServerRule.waitFor(() -> list.getAdapter().getCount() > 0);
		return activity;
	}

	private static String text(ShoppingCarActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLinesAndTotalAndDeletesCheckedLines() {
		CartOrderSupport.cartLine(server, "101", 2);
		CartOrderSupport.cartLine(server, "104", 1);
		ShoppingCarActivity activity = open();
		ListView list = activity.findViewById(R.id.base_listview_listviewId);
		assertEquals(2, list.getAdapter().getCount());
		// The count label shows the number of lines, 2, not the three units. The total falls to
		// ￥39.90 once row 0 is deleted, so that row held 25.60, which is 2 × 12.80 for product
		// 101.
		assertEquals("￥65.50", text(activity, R.id.mine_order_shoppingcar_totalPrice));
		assertEquals("(2)", text(activity, R.id.mine_order_shoppingcar_totalCount));

		// Edit mode is turned on first, so that the item click below marks row 0 for the delete
		// button.
		activity.findViewById(R.id.right_text).performClick(); // 编辑
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.mine_order_shoppingcar_edit_delBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete goes to the server, so both the server's cart and the list must drop to one
		// line.
		ServerRule.waitFor(() -> CartOrderSupport.cartSize(server) == 1 && list.getAdapter().getCount() == 1);
		ServerRule.waitFor(() -> "￥39.90".equals(text(activity, R.id.mine_order_shoppingcar_totalPrice)));
	}

	@Test
	public void goingToTheOrderIsRefusedBelowTheLeastAmount() {
		// Two of product 102 come to 13.00, which is below the 30.00 least amount.
		CartOrderSupport.cartLine(server, "102", 2); // 13.00 < 30.00
		ShoppingCarActivity activity = open();
		activity.findViewById(R.id.mine_order_shoppingcar_sumitBtn).performClick();
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("30.00"));
		// The refusal is only a toast naming 30.00; no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void goingToTheOrderOpensOrderSumitWithTheLines() {
		CartOrderSupport.cartLine(server, "106", 1); // 69.00
		ShoppingCarActivity activity = open();
		activity.findViewById(R.id.mine_order_shoppingcar_sumitBtn).performClick();
		// A one-element array holds the intent, because the lambda can only capture effectively
		// final locals. The start is polled rather than read once.
		Intent[] next = new Intent[1];
		ServerRule.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(OrderSumitActivity.class.getName(), next[0].getComponent().getClassName());
		// The orderData extra carries the chosen lines as JSON, which is parsed back here into
		// ShoppingCar objects.
		assertEquals("106", com.util.JsonUtil.toObjectList(next[0].getStringExtra("orderData"),
				com.velmerex.order.bean.ShoppingCar.class).get(0).id);
	}
}
