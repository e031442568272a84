/*
 * Tests the links of CustomerCenterActivity. Question rows open CommonProblemActivity at the
 * question's index, and the last row opens it with -1. Two buttons open the feedback screen and
 * the return-rules screen. Each test starts only once the list holds its five rows.
 */
package com.velmerex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;
import com.velmerex.mine.setting.ContactUsActivity;
import com.velmerex.order.ReturnGoodsRuleActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private CustomerCenterActivity activity;
	private ListView list;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(CustomerCenterActivity.class, new Intent()).setup().get();
		list = (ListView) activity.findViewById(R.id.customer_center_qusetionList);
		// The header, the three seed questions and "更多".
		ServerRule.waitFor(() -> list.getCount() == 5);
	}

	/**
	 * Clicks a list row and returns the intent that the click started, or null if none.
	 */
	private Intent click(int position) {
		list.performItemClick(null, position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void questionOpensItsAnswer() {
		TextView title = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.mine_customer_center_tv);
		assertEquals("会员有什么优惠？", title.getText().toString());
		Intent next = click(3);
		assertEquals(CommonProblemActivity.class.getName(), next.getComponent().getClassName());
		// Row 3 comes after the header, so it holds the third question, and the index passed on is
		// 2, one less than the row.
		assertEquals(2, next.getIntExtra("position", 0));
		// Row 4, the more row, passes -1 instead of a question index.
		assertEquals(-1, click(4).getIntExtra("position", 0));
	}

	@Test
	public void linksToFeedbackAndReturnRules() {
		activity.findViewById(R.id.mine_setting_feedBack).performClick();
		assertEquals(ContactUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.mine_customer_return_goods).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReturnGoodsRuleActivity.class.getName(), next.getComponent().getClassName());
		// The return rules are opened with type 1.
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
