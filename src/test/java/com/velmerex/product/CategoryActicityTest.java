/*
 * Robolectric tests of CategoryActicity, opened with the server's catalogue list and a tapped
 * position, as the screen receives them. A RefreshRecycleView shows products 15 at a time, and
 * dragging to its end asks for the next page. To force a failed page, the tests swap the server's
 * handler for one that throws a Fail, then put the working handlers back by registering
 * ProductArea again. An expandable pane switches catalogue, and an empty catalogue shows the empty
 * layout. The cart button on a row updates the shared cart badge.
 */
package com.velmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velmerex.R;
import com.view.recycleView.view.RefreshRecycleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import shopserver.Fail;
import shopserver.area.ProductArea;
import testsupport.ProductSupport;
import testsupport.ServerRule;
import testsupport.StartSupport;

@RunWith(RobolectricTestRunner.class)
public class CategoryActicityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** As CategoryFragment starts it: the first-level catalogues and the tapped position. */
	private CategoryActicity open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActicity.class);
		// The catalogues are passed as the JSON text of the server's catalogs list, and position
		// picks which one was tapped.
		intent.putExtra("category", server.server().data().list("catalogs").toString());
		intent.putExtra("position", position);
		return Robolectric.buildActivity(CategoryActicity.class, intent).setup().get();
	}

	@Test
	public void showsProductsOfFirstChildAndAddsToCart() {
		// User "1" is logged in, so the cart tap below reaches that user's server cart.
		ProductSupport.login(server, "1");
		CategoryActicity activity = open(0);
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 2);
		View row = ProductSupport.row(list.recyclerView, 0);
		assertEquals("红富士苹果", ((TextView) row.findViewById(R.id.category_content_list_item_name)).getText().toString());

		row.findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		TextView badge = (TextView) activity.findViewById(R.id.home_cart_totalPay);
		ServerRule.waitFor(() -> "1".equals(badge.getText().toString()));
		// The server's cart for user 1 must hold one of product 101, not just a badge showing 1.
		assertEquals(1, ProductSupport.cartCount(server, "1", "101"));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void pagesUntilTheTotalAndShowsEmptyForNoProducts() {
		// The 20 added products join the 2 already in that catalogue, so paging by 15 gives 15 and
		// then 22.
		ProductSupport.addProducts(server, "11", "水果", 20);
		CategoryActicity activity = open(0);
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 15);
		// the rows are laid out under the tabs, and dragging to the end of the list loads page 2
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);
		// The loop stops once page 2 arrives, allowing up to ten drags.
		for (int i = 0; i < 10 && list.recyclerView.getAdapter().getItemCount() == 15; i++) {
			ProductSupport.dragUp(list.recyclerView);
		}
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 22);
		assertEquals(View.GONE, activity.findViewById(R.id.base_listview_emptyLayout).getVisibility());

		// the second child catalogue, 时令蔬菜, after its one product is gone
		server.server().data().list("products").remove(server.server().data().find("products", "103"));
		android.widget.ExpandableListView pane = (android.widget.ExpandableListView) activity.findViewById(R.id.category_listview);
		// Position 2 is a flat position in the expandable pane, so it counts group rows as well as
		// child rows.
		pane.performItemClick(null, 2, 0);
		// With 103 removed, that catalogue has no products, so the list empties and the empty
		// layout shows.
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.base_listview_emptyLayout).getVisibility());
		assertEquals("时令蔬菜", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
	}

	@Test
	public void pullingAgainAfterAFailedPageLoadsThatPage() {
		ProductSupport.addProducts(server, "11", "水果", 20);
		CategoryActicity activity = open(0);
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		// The child at index 2 is held as the loading view from before the first page, so its
		// visibility can be polled later.
		View loading = list.getChildAt(2);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 15);
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);

		// page 2 fails on the network
		AtomicInteger failed = new AtomicInteger();
		// Every request to this action now throws a Fail. The requests are counted so that the
		// drags stop after the first failure.
		server.server().handle("product!selectProductsByCatalogId.action", req -> {
			failed.incrementAndGet();
			throw new Fail(1, "网络错误");
		});
		for (int i = 0; i < 10 && failed.get() == 0; i++) {
			ProductSupport.dragUp(list.recyclerView);
		}
		// The loading view must hide again after the failure.
		ServerRule.waitFor(() -> failed.get() > 0 && loading.getVisibility() == View.GONE);

		// back up the list a little and pull up to its end again
		new ProductArea().register(server.server());
		// Each round moves up 100 pixels and drags to the end again, up to ten times, until the
		// count leaves 15.
		for (int i = 0; i < 10 && list.recyclerView.getAdapter().getItemCount() == 15; i++) {
			list.recyclerView.scrollBy(0, -100);
			ProductSupport.dragUp(list.recyclerView);
		}
		ServerRule.waitFor(() -> loading.getVisibility() == View.GONE);
		// A count of 22 shows that page 2 was asked for again after failing, not skipped.
		assertEquals(22, list.recyclerView.getAdapter().getItemCount());
	}
}
