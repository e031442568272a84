package com.velmerex.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.velmerex.R;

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
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("orderState") == type) {
				list = (ListView) f.getView().findViewById(R.id.base_listview_listviewId);
			}
		}
		final ListView found = list;
		ServerRule.waitFor(() -> found.getAdapter().getCount() == found.getHeaderViewsCount() + found.getFooterViewsCount() + rows);
		return found;
	}

	private View row(ListView list, int position) {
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
		ListView going = tab(activity, 0, 2);
		View row = row(going, 0);
		assertEquals("订单号：T0n1", text(row, R.id.order_item_number));
		assertEquals("待支付", text(row, R.id.order_item_orderState));
		row.findViewById(R.id.order_item_order_btn2).performClick();
		confirm();
		ServerRule.waitFor(() -> "4".equals(OrderSupport.status(server, id)));
		tab(activity, 0, 1);
	}
}
