/*
 * Robolectric tests of the order-comment screen UIEva, run against the test server that ServerRule
 * provides. Each test signs in, opens the screen with an orderId extra and an orderDetail JSON
 * extra, and clicks submit. It then checks the toast, whether the activity finishes, and what the
 * server's comments collection holds. Each test counts the comments before submitting, so new
 * comments can be found by index and refused submissions are shown to add none.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopData;
import testsupport.OrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class UIEvaTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** Opened as MyOrderFragment opens it for the signed-for seed order 2 (香蕉, 东北大米). */
	private UIEva open() {
		OrderSupport.login(server);
		JsonObject order = server.server().data().find("orders", "2");
		// The detail extra is the order's orderdetail array written back to a JSON string, so each
		// order line becomes one list row; the seed order has two.
		Intent intent = new Intent().putExtra("orderId", "2").putExtra("orderDetail", order.get("orderdetail").toString());
		return Robolectric.buildActivity(UIEva.class, intent).setup().get();
	}

	@Test
	public void commentWithRating() {
		UIEva activity = open();
		ListView list = activity.findViewById(R.id.eva_listview);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// Taken before submitting, so the two comments posted next are read back at indexes seeded
		// and seeded + 1, in row order.
		int seeded = server.server().data().list("comments").size();
		((EditText) first.findViewById(R.id.eva_edit)).setText("很新鲜");
		((ViewGroup) first.findViewById(R.id.eva_ratingbarId)).getChildAt(2).performClick();
		// The first row was given text and its third star (child index 2) was clicked, which the
		// server records as score 3; the second row is left untouched and is stored with empty
		// content and score 5.
		activity.findViewById(R.id.eva_sumitBtn).performClick();
		ServerRule.waitFor(activity::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// On success the screen hands result code 13 back to its caller, and the order keeps
		// status "2".
		assertEquals(13, shadowOf(activity).getResultCode());
		assertEquals("2", OrderSupport.status(server, "2"));
		JsonObject banana = server.server().data().list("comments").get(seeded).getAsJsonObject();
		assertEquals("102", ShopData.string(banana, "productId"));
		assertEquals("很新鲜", ShopData.string(banana, "content"));
		assertEquals("3", ShopData.string(banana, "score"));
		JsonObject rice = server.server().data().list("comments").get(seeded + 1).getAsJsonObject();
		assertEquals("", ShopData.string(rice, "content"));
		assertEquals("5", ShopData.string(rice, "score"));
	}

	@Test
	public void unreadableOrderDetailSubmitsWithoutCrashing() {
		OrderSupport.login(server);
		// An orderDetail that is not JSON must still let the screen open, and submit must end in a
		// toast rather than an exception.
		Intent intent = new Intent().putExtra("orderId", "2").putExtra("orderDetail", "不是订单");
		UIEva activity = Robolectric.buildActivity(UIEva.class, intent).setup().get();
		int seeded = server.server().data().list("comments").size();
		activity.findViewById(R.id.eva_sumitBtn).performClick();
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Nothing is stored and the screen stays open.
		assertTrue(!activity.isFinishing());
		assertEquals(seeded, server.server().data().list("comments").size());
	}

	@Test
	public void orderNotSignedForCannotBeCommented() {
		UIEva activity = open();
		int seeded = server.server().data().list("comments").size();
		// The status is changed on the server after the screen opened, so only a check made at
		// submit time can refuse the comment.
		server.server().data().find("orders", "2").addProperty("status", "5");
		activity.findViewById(R.id.eva_sumitBtn).performClick();
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("订单当前状态不能评论", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		assertEquals(seeded, server.server().data().list("comments").size());
	}
}
