/*
 * Robolectric tests of EvaProductActivity, opened with a productId extra, against the comments
 * held by the fake shop server. The first test checks the summary score and percentage and the
 * first row's content, writer and rating. The others add comments straight into the server's data
 * to make a second page. That page is loaded by calling onLoadMore directly, or by tapping the
 * pull view's footer once a failing handler has been swapped in and then replaced by registering
 * ProductArea again.
 */
package com.velmerex.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmerex.R;
import com.view.MyRatingBar;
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
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class EvaProductActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private EvaProductActivity open(String productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaProductActivity.class);
		intent.putExtra("productId", productId);
		return Robolectric.buildActivity(EvaProductActivity.class, intent).setup().get();
	}

	@Test
	public void showsCommentsWithTheirRatings() {
		EvaProductActivity activity = open("101");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		TextView total = (TextView) activity.findViewById(R.id.eva_totalEVa);
		// The summary is empty until the server replies, so its length is polled.
		ServerRule.waitFor(() -> total.getText().length() > 0);
		assertEquals("4分", total.getText().toString());
		assertEquals("50.0%好评", ((TextView) activity.findViewById(R.id.eva_totalPre)).getText().toString());
		// newest first, with the writer's nickname and level
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("个头偏小", ((TextView) row.findViewById(R.id.eva_item_evaContent)).getText().toString());
		assertEquals("测试用户", ((TextView) row.findViewById(R.id.eva_item_evaName)).getText().toString());
		assertEquals(3f, ((MyRatingBar) row.findViewById(R.id.eva_item_ratingbarId)).getProgress(), 0f);
	}

	/**
	 * Each comment is by user 1 on product 101 at level 4, and goes straight into the server's
	 * comments list.
	 */
	private void addComments(int n) {
		for (int i = 0; i < n; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("userId", "1");
			c.addProperty("productId", "101");
			c.addProperty("content", "评论" + i);
			c.addProperty("commentLevel", "4");
			server.server().data().add("comments", c);
		}
	}

	@Test
	public void pagesUntilTheTotalAndShowsEmptyWithoutComments() {
		// Product 101 already has 2 comments, so 16 more make 18: 15 on the first page and 3 after
		// onLoadMore.
		addComments(16);
		EvaProductActivity activity = open("101");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 15);
		activity.onLoadMore();
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 18);

		// Product 103 has no comments, so a second screen shows the empty layout.
		EvaProductActivity none = open("103");
		ServerRule.waitFor(() -> none.findViewById(R.id.base_listview_emptyLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappingMoreAgainAfterAFailedPageLoadsThatPage() {
		addComments(16);
		EvaProductActivity activity = open("101");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		XPullView pull = (XPullView) activity.findViewById(R.id.base_listview_xpullView);
		// The footer is the pull view's last child. Its progress bar is what the waits below
		// watch.
		View more = pull.getChildAt(pull.getChildCount() - 1);
		View loading = more.findViewById(yb.lib.R.id.xlistview_footer_progressbar);
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 15);

		AtomicInteger failed = new AtomicInteger();
		// Comment-list requests now throw a Fail, and each one is counted.
		server.server().handle("userComment!userCommentList.action", req -> {
			failed.incrementAndGet();
			throw new Fail(1, "网络错误");
		});
		more.performClick();
		// One tap must make exactly one request, and the progress bar must hide once that request
		// fails.
		ServerRule.waitFor(() -> failed.get() == 1 && loading.getVisibility() == View.GONE);

		new ProductArea().register(server.server());
		more.performClick();
		ServerRule.waitFor(() -> loading.getVisibility() == View.GONE);
		// A count of 18 after the second tap shows that the failed second page was requested
		// again.
		assertEquals(18, list.getAdapter().getCount());
	}
}
