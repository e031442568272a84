/*
 * Tests the question list of CommonProblemActivity against the shop server, which starts with
 * three questions. One test opens the screen at a given position, and checks that opening another
 * group closes the first. The other adds nine questions and fails one load-more by pointing
 * BASE_URL at a port where the request fails. It then checks that the retry brings in the two
 * questions that are left.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.JsonObject;
import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void opensTheAskedAnswerAndKeepsOneOpen() {
		CommonProblemActivity activity = Robolectric.buildActivity(CommonProblemActivity.class,
				new Intent().putExtra("position", 1)).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.common_problem_ExpandableListView);
		ServerRule.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertTrue(list.isGroupExpanded(1));
		TextView answer = (TextView) list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
				.findViewById(R.id.mine_common_problem_tv);
		assertEquals("在我的订单中选择订单，点击申请退货并填写原因。", answer.getText().toString());

		// Clicks the header of group 2 by its flat position; only one group stays open afterwards.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		assertTrue(list.isGroupExpanded(2));
		assertFalse(list.isGroupExpanded(1));
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() {
		// Adds questions 4 to 12, making twelve in all: a first page of ten and two left for the
		// next.
		for (int i = 4; i <= 12; i++) {
			JsonObject question = new JsonObject();
			question.addProperty("title", "问题" + i);
			question.addProperty("content", "回答" + i);
			server.server().data().add("questions", question);
		}
		CommonProblemActivity activity = Robolectric.buildActivity(CommonProblemActivity.class, new Intent()).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.common_problem_ExpandableListView);
		ServerRule.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		// BASE_URL is a shared static, so each failing call is followed by setting it back to the
		// server's address.
		ContentUtils.BASE_URL = "http://localhost:1/";
		activity.onLoadMore();
		// isReflash falls once the request has ended, whether it failed or not.
		ServerRule.waitFor(() -> !activity.isReflash);
		ContentUtils.BASE_URL = server.url();
		activity.onLoadMore();
		ServerRule.waitFor(() -> !activity.isReflash);
		// Twelve shows the retry asked for the same second page: a skipped page would leave ten,
		// and a repeated one would give more than twelve.
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());
	}
}
