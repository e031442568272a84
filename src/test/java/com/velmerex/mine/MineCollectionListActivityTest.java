package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.product.ProductDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;

import testsupport.MineSupport;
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
		activity.findViewById(R.id.right_text).performClick();
		MineSupport.row(list, 0).performClick();
		MineSupport.row(list, 1).performClick();
		activity.findViewById(R.id.clooect_bottom_layout_cancel_collect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 0);
		assertEquals(0, server.server().data().list("favorites").size());
	}

	@Test
	public void addsToCart() {
		MineSupport.row(list, 1).findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		ServerRule.waitFor(() -> server.server().data().list("carts").size() == 1);
		assertEquals("101", server.server().data().list("carts").get(0).getAsJsonObject().get("productId").getAsString());
	}
}
