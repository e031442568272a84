/*
 * Tests RefreshRecycleView, which holds a SwipeRefreshLayout for pull-to-refresh and a
 * RecyclerView that asks for more when scrolled to its end. setUp sets a listener that counts both
 * callbacks and an adapter of 30 rows, each 100px tall. It then sets the view as 480x800 activity
 * content and idles the looper so the list is laid out. Load-more is checked by scrolling the
 * inner list directly, and refresh by dispatching a drag to the second child.
 */
package com.view.recycleView.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.view.recycleView.listener.OnBothRefreshListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshRecycleViewTest
{
	private RefreshRecycleView list;
	private int refreshes, loads;

	@Before
	public void setUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new RefreshRecycleView(activity);
		list.setOnBothRefreshListener(new OnBothRefreshListener()
		{
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		list.setLayoutManager(new LinearLayoutManager(activity), new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
			{
				View v = new View(parent.getContext());
				v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return new RecyclerView.ViewHolder(v) {};
			}
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
			// 30 rows of 100px make 3000px of content in an 800px view, so a scroll of 1000 does
			// not reach the end.
			public int getItemCount() { return 30; }
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scrollingToTheEndLoadsOnceUntilStoppedWhileThereIsMore()
	{
		list.recyclerView.scrollBy(0, 1000);
		assertEquals(0, loads); // not at the end yet
		// A scroll far past the end stops at the last row and is expected to trigger exactly one
		// load.
		list.recyclerView.scrollBy(0, 100000);
		assertEquals(1, loads);
		// Scrolling back 200 and forward 400 returns to the end, giving the list a fresh chance to
		// ask for more.
		list.recyclerView.scrollBy(0, -200);
		list.recyclerView.scrollBy(0, 400);
		assertEquals(1, loads); // still loading
		list.stopLoadMore();
		list.recyclerView.scrollBy(0, -200);
		list.recyclerView.scrollBy(0, 400);
		assertEquals(2, loads);
		list.stopLoadMore();
		// With no more data, reaching the end again must not load.
		list.setIsHasMore(false);
		list.recyclerView.scrollBy(0, -200);
		list.recyclerView.scrollBy(0, 400);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}

	@Test
	public void pullingDownAtTheTopStartsARefreshUntilStopped()
	{
		// The drag goes to the second child, the SwipeRefreshLayout.
		View swipe = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Moves go in 30px steps from y 60 to 630, 20 moves in all, with the event time offset by
		// y in ms; the lift at 650 ends a pull of 600px from the down point.
		for (int y = 60; y <= 650; y += 30)
		{
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
		// The listener is called at the end of the spinner's settling animation, which does not
		// run under Robolectric; the pull has started the refresh, and stopRefresh ends it.
		android.support.v4.widget.SwipeRefreshLayout swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) swipe;
		assertEquals(true, swipeLayout.isRefreshing());
		list.stopRefresh();
		assertEquals(false, swipeLayout.isRefreshing());
		assertEquals(0, loads);
	}
}
