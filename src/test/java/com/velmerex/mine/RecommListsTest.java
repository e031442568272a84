package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.mine.adapter.ProductGridAdapter;
import com.velmerex.product.ProductDetailActivity;
import com.view.recycleView.view.RefreshRecycleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ProductSupport;
import testsupport.ServerRule;
import testsupport.StartSupport;

@RunWith(RobolectricTestRunner.class)
public class RecommListsTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.category_content_list_item_name)).getText().toString();
	}

	@Test
	public void greatListInGridOpensAndAddsProducts() {
		ProductSupport.login(server, "1");
		RecommGreatListActivity activity = Robolectric.buildActivity(RecommGreatListActivity.class).setup().get();
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 3);
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);
		activity.findViewById(R.id.right_image).performClick();
		assertTrue(list.recyclerView.getAdapter() instanceof ProductGridAdapter);
		assertEquals(3, list.recyclerView.getAdapter().getItemCount());

		View row = ProductSupport.row(list.recyclerView, 2);
		assertEquals("花生油", name(row));
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("106", next.getStringExtra("productId"));
		ProductSupport.row(list.recyclerView, 0).findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		ServerRule.waitFor(() -> ProductSupport.cartCount(server, "1", "101") == 1);
	}

	@Test
	public void localListSortsByPriceBothWays() {
		RecommLocalListActivity activity = Robolectric.buildActivity(RecommLocalListActivity.class).setup().get();
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 2);
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);
		activity.findViewById(R.id.category_content_tab2_layout).performClick();
		// cheapest first: the order the list already had, so wait for the answer itself
		ServerRule.waitFor(() -> !activity.isReflash);
		assertEquals("香蕉", name(ProductSupport.row(list.recyclerView, 0)));
		activity.findViewById(R.id.category_content_tab2_layout).performClick();
		ServerRule.waitFor(() -> "东北大米".equals(name(ProductSupport.row(list.recyclerView, 0))));
	}
}
