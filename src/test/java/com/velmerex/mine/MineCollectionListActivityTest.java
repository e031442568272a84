/*
 * Tests MineCollectionListActivity, the favourites list of user 1. Before each test the user
 * favours products 101 and 103. Row 0 shows product 103 and row 1 shows product 101. The
 * right_text button turns on edit mode, clicks then check rows, and removal needs a confirming tap
 * in a dialog. Two tests send requests to an address where they fail, and check what the next
 * load-more brings.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.JsonElement;
import com.velmerex.R;
import com.velmerex.product.ProductDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;

import testsupport.MineSupport;
import testsupport.ProductSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MineCollectionListActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private MineCollectionListActivity activity;
	private RecyclerView list;

	@Before
	public void open() {
		MineSupport.login(server, "1");
		MineSupport.favorite(server, "1", "101");
		MineSupport.favorite(server, "1", "103");
		activity = Robolectric.buildActivity(MineCollectionListActivity.class, new Intent()).setup().get();
		list = (RecyclerView) activity.findViewById(R.id.base_listview_listviewId);
		// Waits for both favourites, so no test touches a row before the list has them.
		ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
	}

	@Test
	public void showsFavouritesAndOpensProduct() {
		TextView name = (TextView) MineSupport.row(list, 0).findViewById(R.id.category_content_list_item_name);
		assertEquals("西兰花", name.getText().toString());
		MineSupport.row(list, 0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("productId"));
	}

	@Test
	public void removesCheckedFavourites() {
		// In edit mode a row click checks the row instead of opening the product.
		activity.findViewById(R.id.right_text).performClick();
		MineSupport.row(list, 0).performClick();
		MineSupport.row(list, 1).performClick();
		activity.findViewById(R.id.clooect_bottom_layout_cancel_collect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
		assertEquals(0, server.server().data().list("favorites").size());
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() {
		// Adds fourteen products whose names start with the given word, and the loop favours each
		// of them, making sixteen favourites.
		ProductSupport.addProducts(server, "1", "收藏", 14);
		for (JsonElement p : server.server().data().list("products")) {
			if (p.getAsJsonObject().get("name").getAsString().startsWith("收藏")) {
				MineSupport.favorite(server, "1", p.getAsJsonObject().get("id").getAsString());
			}
		}
		// Reloads from the first page, which holds fifteen rows and leaves one for the next page.
		activity.onRefresh();
		ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 15);
		ContentUtils.BASE_URL = "http://localhost:1/";
		activity.onLoadMore();
		ServerRule.waitFor(() -> !activity.isReflash);
		ContentUtils.BASE_URL = server.url();
		activity.onLoadMore();
		ServerRule.waitFor(() -> !activity.isReflash);
		// Sixteen shows the second page was asked for again after its failed attempt.
		assertEquals(16, list.getAdapter().getItemCount());
	}

	@Test
	public void editAndLoadMoreAfterTheFirstPageFailed() {
		// The first page fails, so this screen starts with no rows.
		ContentUtils.BASE_URL = "http://localhost:1/";
		MineCollectionListActivity failed = Robolectric.buildActivity(MineCollectionListActivity.class, new Intent()).setup().get();
		ServerRule.waitFor(() -> !failed.isReflash);
		ContentUtils.BASE_URL = server.url();
		failed.findViewById(R.id.right_text).performClick();
		// With no rows, select-all checks nothing, and the remove button only asks the user to
		// choose a product.
		failed.findViewById(R.id.clooect_bottom_layout_edit_select_all).performClick();
		failed.findViewById(R.id.clooect_bottom_layout_cancel_collect).performClick();
		assertEquals("请选择要移除的商品", ShadowToast.getTextOfLatestToast());
		// Even after the failed first page, a load-more must bring both favourites, so it asks for
		// page one again.
		failed.onLoadMore();
		RecyclerView failedList = (RecyclerView) failed.findViewById(R.id.base_listview_listviewId);
		ServerRule.waitFor(() -> failedList.getAdapter().getItemCount() == 2);
	}

	@Test
	public void addsToCart() {
		// Row 1 is product 101, and its cart button adds it to user 1's cart.
		MineSupport.row(list, 1).findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		ServerRule.waitFor(() -> server.server().data().list("carts").size() == 1);
		assertEquals("101", server.server().data().list("carts").get(0).getAsJsonObject().get("productId").getAsString());
	}
}
