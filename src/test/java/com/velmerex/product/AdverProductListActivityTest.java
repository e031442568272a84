/*
 * Robolectric tests of AdverProductListActivity, built with the id and title extras it gets when a
 * subject is tapped. Subject "1" lists two pictures, and tapping the second starts
 * ProductDetailActivity for product 102. Subject "3", which has no children, shows the empty
 * layout instead.
 */
package com.velmerex.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerex.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AdverProductListActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** As HomeFragment starts it from a tapped subject. */
	private AdverProductListActivity open(String subjectId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdverProductListActivity.class);
		intent.putExtra("id", subjectId);
		intent.putExtra("title", title);
		return Robolectric.buildActivity(AdverProductListActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheSubjectsPicturesAndOpensTheirProducts() {
		AdverProductListActivity activity = open("1", "新鲜水果节");
		ListView list = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		// The count is polled because the pictures arrive from the server after setup.
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新鲜水果节", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
		// This uses the row view's own click rather than the list's item click, and the started
		// intent is read at once.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("productId"));
	}

	@Test
	public void aSubjectWithoutChildrenShowsTheEmptyView() {
		// The title extra is left null here; only the empty layout is checked.
		AdverProductListActivity activity = open("3", null);
		ServerRule.waitFor(() -> activity.findViewById(R.id.base_listview_emptyLayout).getVisibility() == View.VISIBLE);
	}
}
