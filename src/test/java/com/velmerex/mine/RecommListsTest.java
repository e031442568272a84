/*
 * Tests the two recommendation lists, RecommGreatListActivity and RecommLocalListActivity, which
 * share the RefreshRecycleView layout. At the start the server holds three great and two local
 * recommendations. The tests switch the great list to a grid and use it, and bind a grid row to a
 * product with no unit. They hold the server's answers to show that a load-more sent before the
 * first page arrives changes nothing. They also retry failed pages and sort the local list by
 * price in both directions.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.JsonElement;
import com.velmerex.R;
import com.velmerex.mine.adapter.ProductGridAdapter;
import com.velmerex.product.ProductDetailActivity;
import com.view.recycleView.view.RefreshRecycleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import shopserver.ShopServer;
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
		// The great list starts with three products.
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 3);
		// Waits until the recycler has child views before switching the layout.
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);
		// right_image swaps the adapter for a ProductGridAdapter with the same three products.
		activity.findViewById(R.id.right_image).performClick();
		assertTrue(list.recyclerView.getAdapter() instanceof ProductGridAdapter);
		assertEquals(3, list.recyclerView.getAdapter().getItemCount());

		// Row 2 of the grid is product 106, which opens its detail screen.
		View row = ProductSupport.row(list.recyclerView, 2);
		assertEquals("花生油", name(row));
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("106", next.getStringExtra("productId"));
		ProductSupport.row(list.recyclerView, 0).findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		// The cart button of row 0 puts one of product 101 in user 1's cart.
		ServerRule.waitFor(() -> ProductSupport.cartCount(server, "1", "101") == 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void gridRowReboundToProductWithoutUnitShowsNoUnit() {
		// Product 106, the third in the list, loses its unit.
		server.server().data().find("products", "106").remove("unit");
		RecommGreatListActivity activity = Robolectric.buildActivity(RecommGreatListActivity.class).setup().get();
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 3);
		activity.findViewById(R.id.right_image).performClick();
		RecyclerView.Adapter<RecyclerView.ViewHolder> grid = list.recyclerView.getAdapter();
		// Binds one holder by hand, first to a product with a unit and then to product 106, so the
		// unit text must be cleared and not kept from the first bind.
		RecyclerView.ViewHolder holder = grid.createViewHolder(list.recyclerView, grid.getItemViewType(0));
		TextView unit = (TextView) holder.itemView.findViewById(R.id.category_content_list_item_unit);
		grid.bindViewHolder(holder, 0);
		assertEquals("元/份", unit.getText().toString());
		grid.bindViewHolder(holder, 2);
		assertEquals("", unit.getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadMoreBeforeTheFirstPageIsIgnored() throws Exception {
		// the server holds its answers until both screens have asked for more
		CountDownLatch hold = new CountDownLatch(1);
		// handlers is private in ShopServer, so reflection fetches the handler already registered
		// for the list request, to be wrapped.
		Field handlers = ShopServer.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		ShopServer.Handler list = ((Map<String, ShopServer.Handler>) handlers.get(server.server())).get("product!recommedQualityProducts");
		// The wrapper waits on the latch and then answers as the old handler did; both screens ask
		// this request.
		server.server().handle("product!recommedQualityProducts", req -> {
			hold.await();
			return list.handle(req);
		});
		RecommGreatListActivity great = Robolectric.buildActivity(RecommGreatListActivity.class).setup().get();
		// Asks for more while the first page is still unanswered.
		great.onLoadMore();
		RecommLocalListActivity local = Robolectric.buildActivity(RecommLocalListActivity.class).setup().get();
		local.onLoadMore();
		// Releasing the latch lets every held request answer.
		hold.countDown();
		RefreshRecycleView greatList = (RefreshRecycleView) great.findViewById(R.id.base_listview_xpullView);
		RefreshRecycleView localList = (RefreshRecycleView) local.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> !great.isReflash && !local.isReflash);
		// Three and two are the starting counts, so the early load-more added nothing and lost
		// nothing.
		assertEquals(3, greatList.recyclerView.getAdapter().getItemCount());
		assertEquals(2, localList.recyclerView.getAdapter().getItemCount());
	}

	@Test
	public void failedPagesAreAskedForAgain() {
		// Adds fourteen products and tags each with recommend 1,2, which puts them in both lists.
		ProductSupport.addProducts(server, "1", "推荐", 14);
		for (JsonElement p : server.server().data().list("products")) {
			if (p.getAsJsonObject().get("name").getAsString().startsWith("推荐")) {
				p.getAsJsonObject().addProperty("recommend", "1,2");
			}
		}
		// the great list: 17 products; its second page fails once
		RecommGreatListActivity great = Robolectric.buildActivity(RecommGreatListActivity.class).setup().get();
		RefreshRecycleView greatList = (RefreshRecycleView) great.findViewById(R.id.base_listview_xpullView);
		// The first page holds fifteen of the seventeen products.
		ServerRule.waitFor(() -> greatList.recyclerView.getAdapter().getItemCount() == 15);
		ContentUtils.BASE_URL = "http://localhost:1/";
		great.onLoadMore();
		ServerRule.waitFor(() -> !great.isReflash);
		ContentUtils.BASE_URL = server.url();
		great.onLoadMore();
		ServerRule.waitFor(() -> !great.isReflash);
		assertEquals(17, greatList.recyclerView.getAdapter().getItemCount());

		// the local list: 16 products; its first page and then its second page fail once
		ContentUtils.BASE_URL = "http://localhost:1/";
		RecommLocalListActivity local = Robolectric.buildActivity(RecommLocalListActivity.class).setup().get();
		RefreshRecycleView localList = (RefreshRecycleView) local.findViewById(R.id.base_listview_xpullView);
		// The first page fails, so the local list stays empty.
		ServerRule.waitFor(() -> !local.isReflash);
		ContentUtils.BASE_URL = server.url();
		// This load-more must ask for page one again, which brings fifteen products.
		local.onLoadMore();
		ServerRule.waitFor(() -> !local.isReflash);
		assertEquals(15, localList.recyclerView.getAdapter().getItemCount());
		ContentUtils.BASE_URL = "http://localhost:1/";
		// Now the second page fails once, and the retry after it brings the sixteenth product.
		local.onLoadMore();
		ServerRule.waitFor(() -> !local.isReflash);
		ContentUtils.BASE_URL = server.url();
		local.onLoadMore();
		ServerRule.waitFor(() -> !local.isReflash);
		assertEquals(16, localList.recyclerView.getAdapter().getItemCount());
	}

	@Test
	public void localListSortsByPriceBothWays() {
		// The local list starts with two products.
		RecommLocalListActivity activity = Robolectric.buildActivity(RecommLocalListActivity.class).setup().get();
		RefreshRecycleView list = (RefreshRecycleView) activity.findViewById(R.id.base_listview_xpullView);
		ServerRule.waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 2);
		StartSupport.settle(() -> list.recyclerView.getChildCount() > 0);
		// The first tap on the price tab sorts cheapest first.
		activity.findViewById(R.id.category_content_tab2_layout).performClick();
		// cheapest first: the order the list already had, so wait for the answer itself
		ServerRule.waitFor(() -> !activity.isReflash);
		assertEquals("香蕉", name(ProductSupport.row(list.recyclerView, 0)));
		// The second tap reverses the order, and the wait ends once the dearest product is shown
		// first.
		activity.findViewById(R.id.category_content_tab2_layout).performClick();
		ServerRule.waitFor(() -> "东北大米".equals(name(ProductSupport.row(list.recyclerView, 0))));
	}
}
