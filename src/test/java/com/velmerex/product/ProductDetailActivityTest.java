/*
 * Robolectric tests of ProductDetailActivity against the fake shop server. open() starts the
 * screen for one product id and waits until both the name and the horizontal recommendation list
 * have loaded, so later checks read loaded views. The first test stays logged out. It walks from
 * the detail to the zoomed pictures, the comments, the HTML detail page fetched over HTTP,
 * sharing, and the login screen opened by the cart button. The second test logs in as user 1 and
 * checks the favourite toggle and adding a picked quantity to the cart, both against the server's
 * data.
 */
package com.velmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.HtmlActivity;
import com.imageUtils.ZoomImageActivity;
import com.share.ShareActivity3;
import com.velmerex.R;
import com.velmerex.login.LoginActivity;
import com.view.HorizontalListView;
import com.view.MyViewPagerAdvert2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.ProductSupport;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private ProductDetailActivity open(String productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("productId", productId);
		ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.product_detail_name);
		HorizontalListView recommended = (HorizontalListView) activity.findViewById(R.id.product_detail_horizontalListView);
		ServerRule.waitFor(() -> name.getText().length() > 0 && recommended.getAdapter().getCount() > 0);
		return activity;
	}

	@Test
	public void showsProductPicturesAndRecommendationsAndOpensItsPages() throws Exception {
		// A null user leaves the app logged out, which the cart tap at the end of this test relies
		// on.
		ProductSupport.login(server, null);
		ProductDetailActivity activity = open("101");
		assertEquals("红富士苹果", ((TextView) activity.findViewById(R.id.product_detail_name)).getText().toString());
		assertEquals("￥12.80", ((TextView) activity.findViewById(R.id.product_detail_price)).getText().toString());
		assertEquals("500g", ((TextView) activity.findViewById(R.id.product_detail_unit)).getText().toString());
		// the same catalogue's products, best sellers first
		assertEquals(2, ((HorizontalListView) activity.findViewById(R.id.product_detail_horizontalListView)).getAdapter().getCount());

		MyViewPagerAdvert2 pictures = (MyViewPagerAdvert2) activity.findViewById(R.id.groupbuy_home_fragment_viewPagerId);
		((ImageView) pictures.mViewPager.getChildAt(0)).performClick();
		Intent zoom = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// Picture paths come back as absolute URLs built on the server's base URL.
		assertEquals(server.url() + "images/p101.png", zoom.getStringArrayExtra("data")[0]);

		activity.findViewById(R.id.product_detail_eva_layout).performClick();
		Intent eva = shadowOf(activity).getNextStartedActivity();
		assertEquals(EvaProductActivity.class.getName(), eva.getComponent().getClassName());
		assertEquals("101", eva.getStringExtra("productId"));

		// on mobile data 图文详情 asks first; confirmed, it opens the server's page of the detail picture
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is forced to mobile data, so the detail button asks before loading
		// anything.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.findViewById(R.id.product_detail_detail).performClick();
		// Nothing starts until the dialog's second button confirms.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		Intent html = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
		// The HtmlActivity is built from the started intent, so the URL its WebView loads comes
		// from that intent.
		HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, html).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.home_fashion_detail_webViewId)).getLastLoadedUrl();
		// The page is fetched for real from the rule's server, and its HTML must embed the detail
		// picture by absolute URL. The body is used as the assertion message, so a mismatch prints
		// it.
		try (InputStream in = new URL(url).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(body, body.contains("<img src=\"" + server.url() + "images/p101d.png\""));
		}

		activity.findViewById(R.id.product_detail_share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity3.class.getName(), share.getComponent().getClassName());
		// The share message is the product's name.
		assertEquals("红富士苹果", share.getStringExtra("message"));

		// logged out, the cart button asks for a login and sends nothing
		activity.findViewById(R.id.product_detail_cart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The logged-out tap must send no cart entry to the server.
		assertEquals(0, server.server().data().list("carts").size());
	}

	@Test
	public void favouriteTogglesAndCartAdds() {
		ProductSupport.login(server, "1");
		ProductDetailActivity activity = open("102");
		activity.findViewById(R.id.product_detail_collect_btn).performClick();
		// Collecting goes to the server, so favorites must then hold a single entry for product
		// 102.
		ServerRule.waitFor(() -> server.server().data().list("favorites").size() == 1);
		assertEquals("102", server.server().data().list("favorites").get(0).getAsJsonObject().get("productId").getAsString());
		// shown as collected when opened again
		ProductDetailActivity again = open("102");
		again.findViewById(R.id.product_detail_collect_btn).performClick();
		ServerRule.waitFor(() -> server.server().data().list("favorites").size() == 0);

		// the quantity picked with + goes into the cart, and the badge counts it
		activity.findViewById(R.id.product_detail_plus).performClick();
		activity.findViewById(R.id.product_detail_plus).performClick();
		activity.findViewById(R.id.product_detail_cart).performClick();
		TextView badge = (TextView) activity.findViewById(R.id.home_cart_totalPay);
		ServerRule.waitFor(() -> "3".equals(badge.getText().toString()));
		assertEquals(3, ProductSupport.cartCount(server, "1", "102"));
		// Logged in, the cart tap starts no activity, unlike the login screen opened in the
		// logged-out test.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
