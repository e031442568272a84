/*
 * Robolectric tests of SearchResultActicity, opened with the search words in its data extra,
 * against the fake shop server. Results come 15 per page, and the footer of the XPullView loads
 * the next one. To make a page fail, the search action's handler is swapped for one that throws a
 * Fail, then restored by registering ProductArea again. Typing new words and pressing the search
 * button replaces the listed results with the first page for those words. Each result row also has
 * its own cart button, whose effect is checked in the server's cart.
 */
package com.velmerex.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.product.ProductDetailActivity;
import com.view.XPullView;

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

@RunWith(RobolectricTestRunner.class)
public class SearchResultActicityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** As FindFragment starts it with the typed words. */
	private SearchResultActicity open(String words) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActicity.class);
		intent.putExtra("data", words);
		return Robolectric.buildActivity(SearchResultActicity.class, intent).setup().get();
	}

	@Test
	public void findsProductsAddsToCartAndOpensOne() {
		ProductSupport.login(server, "1");
		SearchResultActicity activity = open("苹果");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		// Only one product matches 苹果, so the list has a single row.
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("红富士苹果", ((TextView) row.findViewById(R.id.category_content_list_item_name)).getText().toString());
		row.findViewById(R.id.category_content_list_item_shoppingCart).performClick();
		// The row's cart button must put one of product 101 into user 1's server cart.
		ServerRule.waitFor(() -> ProductSupport.cartCount(server, "1", "101") == 1);

		// Here the list's item click, not the row view's own click, opens the detail.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("productId"));
	}

	@Test
	public void pagesUntilTheTotalAndShowsEmptyForNoMatch() {
		ProductSupport.addProducts(server, "11", "水果", 20);
		SearchResultActicity activity = open("水果");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 15);
		activity.onLoadMore();
		// Twenty products match 水果: 15 on the first page and 5 after onLoadMore, while the empty
		// layout stays hidden.
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals(View.GONE, activity.findViewById(R.id.base_listview_emptyLayout).getVisibility());

		SearchResultActicity none = open("没有这个");
		// Words with no match show the empty layout on a second screen.
		ServerRule.waitFor(() -> none.findViewById(R.id.base_listview_emptyLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedPageLoadsOnTheNextTapAndANewSearchStartsOver() {
		ProductSupport.addProducts(server, "11", "水果", 20);
		ProductSupport.addProducts(server, "12", "蔬菜", 20);
		SearchResultActicity activity = open("水果");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		XPullView pull = (XPullView) activity.findViewById(R.id.base_listview_xpullView);
		View more = pull.getChildAt(pull.getChildCount() - 1);
		View loading = more.findViewById(yb.lib.R.id.xlistview_footer_progressbar);
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 15);

		AtomicInteger failed = new AtomicInteger();
		// Search requests now throw a Fail, and each one is counted.
		server.server().handle("product!searchProducts.action", req -> {
			failed.incrementAndGet();
			throw new Fail(1, "网络错误");
		});
		more.performClick();
		// One tap must make exactly one request, and the footer's progress bar must hide once that
		// request fails.
		ServerRule.waitFor(() -> failed.get() == 1 && loading.getVisibility() == View.GONE);
		new ProductArea().register(server.server());
		more.performClick();
		ServerRule.waitFor(() -> loading.getVisibility() == View.GONE);
		// A count of 20 after the second tap shows that the failed second page was asked for
		// again.
		assertEquals(20, list.getAdapter().getCount());

		// other words: their first page in place of the list
		((EditText) activity.findViewById(R.id.search_main_edit)).setText("蔬菜");
		activity.findViewById(R.id.search_main_searchBtn).performClick();
		// The count leaving 20 signals that the new results have arrived. A count of 15 rather
		// than 35 shows they replaced the old rows instead of being appended.
		ServerRule.waitFor(() -> list.getAdapter().getCount() != 20);
		assertEquals(15, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The first row belongs to the new words.
		assertEquals("蔬菜 1", ((TextView) row.findViewById(R.id.category_content_list_item_name)).getText().toString());
	}
}
