/*
 * Robolectric tests of the return-goods flow, run against the fake shop server that the ServerRule
 * field starts for each test. The rules screen must have its checkbox ticked before its next
 * button starts ReturnGoodsActivity. That activity holds one list fragment per tab, and the tabs
 * are told apart by their orderState argument. The helpers find a tab's list, count its data rows
 * and read the order id shown in the tab's single row. Orders are put on the server through
 * OrderSupport before the activity is built, because the tabs load while it is set up.
 */
package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.OrderSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReturnGoodsTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void rulesMustBeAcceptedBeforeTheList() {
		ReturnGoodsRuleActivity rules = Robolectric.buildActivity(ReturnGoodsRuleActivity.class).setup().get();
		rules.findViewById(R.id.rule_next).performClick();
		// With the box unticked, tapping next must start nothing.
		assertNull(shadowOf(rules).getNextStartedActivity());
		((CheckBox) rules.findViewById(R.id.rule_checkBox)).setChecked(true);
		rules.findViewById(R.id.rule_next).performClick();
		Intent next = shadowOf(rules).getNextStartedActivity();
		assertEquals(ReturnGoodsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void returnableAndHistoryTabs() {
		OrderSupport.login(server);
		// orderIdShown waits for exactly one row in each tab it reads. So the tab with orderState
		// 6 must hold only the first order, the tab with 8 only the third, and the order made with
		// "n" must show in neither.
		String paid = OrderSupport.order(server, "0", "y", "1");
		OrderSupport.order(server, "0", "n", "1");
		String asked = OrderSupport.order(server, "6", "y", "1");
		ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class).setup().get();
		assertEquals(paid, orderIdShown(activity, 6));
		assertEquals(asked, orderIdShown(activity, 8));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		OrderSupport.login(server);
		// Sixteen orders fill one 15-row page and leave a single order for page two, so the row
		// count tells whether that page arrived.
		for (int i = 0; i < 16; i++) {
			OrderSupport.order(server, "0", "y", "1");
		}
		ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class).setup().get();
		ListView returnable = list(activity, 6);
		ServerRule.waitFor(() -> rows(returnable) == 15);
		OrderSupport.unreachable();
		OrderSupport.tapLoadMore(returnable);
		ServerRule.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// Pointing BASE_URL back at this rule's server lets the second tap reach it. Reaching 16
		// rows then shows that the failed page was asked for again, not skipped.
		ContentUtils.BASE_URL = server.url();
		OrderSupport.tapLoadMore(returnable);
		ServerRule.waitFor(() -> rows(returnable) == 16);
	}

	/** The list of the tab of e.type. */
	private static ListView list(ReturnGoodsActivity activity, int type) {
		ListView list = null;
		// When several fragments carry the same orderState the last one wins, and with no match
		// the result stays null.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("orderState") == type) {
				list = f.getView().findViewById(R.id.base_listview_listviewId);
			}
		}
		return list;
	}

	private static int rows(ListView list) {
		// The adapter's count includes header and footer views, so they are taken off. For
		// example, one header and one footer with a count of 17 gives 15 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The one row of the tab of e.type, as its "订单号：" text shows the order's id. */
	private static String orderIdShown(ReturnGoodsActivity activity, int type) {
		final ListView found = list(activity, type);
		ServerRule.waitFor(() -> rows(found) == 1);
		// Headers come first in the adapter, so position getHeaderViewsCount() is the first data
		// row.
		TextView number = found.getAdapter().getView(found.getHeaderViewsCount(), null, found).findViewById(R.id.order_item_number);
		return number.getText().toString().replace("订单号：", "");
	}
}
