/*
 * Exercises three reusable bases through small subclasses. GridViewBaseActivity is tested for
 * paging and its empty view, TabBarBaseActivity for buttons kept in step with its pager, and
 * BaseFragment for event delivery and startActivity. GoodsGrid never loads anything itself.
 * getData only records the page number, and answer feeds a page in by hand as a server reply
 * would.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.base.event.BaseEvent;
import com.util.EventUtil;
import com.velmerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReusableBasesTest {

	/** A paged grid screen as a subclass writes one: 20 items a page, 45 in all. */
	public static class GoodsGrid extends GridViewBaseActivity {
		List<String> data = new ArrayList<>();
		List<Integer> pagesAsked = new ArrayList<>();

		@Override
		protected String getTitleName() {
			return "商品";
		}

		@Override
		protected void setListAdapter(GridView listView) {
			listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data));
		}

		@Override
		protected void getData(int loadType, int p) {
			pagesAsked.add(p);
		}

		/**
		 * Adds the page, sets totalcount to 45 and then lets the base decide on the load-more
		 * state and the empty view from the data. loadComplete is called last, ending the current
		 * load so that a later onLoadMore is accepted.
		 */
		void answer(List<String> page) {
			data.addAll(page);
			totalcount = 45;
			isShowLoadMore(data);
			isShowEmptyView(data);
			loadComplete();
		}
	}

	public static class TwoTabs extends TabBarBaseActivity {
		@Override
		protected void setTabName(Button leftBtn, Button rightBtn) {
			leftBtn.setText("全部");
			rightBtn.setText("待付款");
		}

		@Override
		protected List<Fragment> getFragments() {
			return Arrays.<Fragment>asList(new Fragment(), new Fragment());
		}
	}

	public static class EventFragment extends BaseFragment {
		BaseEvent received;

		@Override
		public void onEventMainThread(BaseEvent event) {
			received = event;
		}
	}

	@Test
	public void gridScreenPagesAndShowsEmptyView() {
		GoodsGrid grid = Robolectric.buildActivity(GoodsGrid.class).setup().get();
		assertEquals("商品", ((TextView) grid.findViewById(R.id.title_name)).getText().toString());

		grid.onRefresh();
		grid.onLoadMore(); // ignored while page 1 loads
		assertEquals(Arrays.asList(1), grid.pagesAsked);
		// An empty first page leaves data empty, so the empty layout is expected to be visible.
		grid.answer(new ArrayList<String>());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.base_listview_emptyLayout).getVisibility());

		grid.answer(Arrays.asList("苹果", "香蕉"));
		// With two items the empty layout hides again. Two of 45 leave more to load, so the next
		// onLoadMore asks for page 2.
		assertEquals(View.GONE, grid.findViewById(R.id.base_listview_emptyLayout).getVisibility());
		grid.onLoadMore();
		assertEquals(Arrays.asList(1, 2), grid.pagesAsked);
	}

	@Test
	public void tabBarButtonsAndPagerMoveTogether() {
		TwoTabs tabs = Robolectric.buildActivity(TwoTabs.class).setup().get();
		Button left = (Button) tabs.findViewById(R.id.leftBtn);
		Button right = (Button) tabs.findViewById(R.id.rightBtn);
		assertEquals("待付款", right.getText().toString());

		// One click moves the pager to the second page and marks only the clicked button selected.
		right.performClick();
		assertEquals(1, tabs.viewPager.getCurrentItem());
		assertTrue(right.isSelected());
		assertFalse(left.isSelected());

		// The pager drives the buttons too: changing its page directly moves the selection back to
		// the left button.
		tabs.viewPager.setCurrentItem(0);
		assertTrue(left.isSelected());
		assertFalse(right.isSelected());
	}

	@Test
	public void fragmentGetsEventsAndStartsScreens() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		EventFragment fragment = new EventFragment();
		// commitNow attaches the fragment synchronously, so context and mImageFetcher are already
		// set for the assertions that follow.
		host.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
		assertSame(host.get(), fragment.context);
		assertNotNull(fragment.mImageFetcher);

		BaseEvent event = new BaseEvent(BaseEvent.CHANGE_DATA, null);
		EventUtil.sendEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(event, fragment.received);

		// A null intent is expected to start nothing rather than throw.
		fragment.startActivity(null);
		assertNull(shadowOf(host.get()).getNextStartedActivity());
		fragment.startActivity(new Intent(host.get(), HtmlActivity.class));
		assertEquals(HtmlActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

		host.destroy();
		// received is cleared first, so any delivery after the host's destroy would show up in the
		// last assertion.
		fragment.received = null;
		EventUtil.sendEvent(new BaseEvent(BaseEvent.CHANGE_DATA, null));
		assertNull(fragment.received);
	}
}
