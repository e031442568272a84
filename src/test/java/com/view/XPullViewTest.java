/*
 * Exercises XPullView wrapping a ListView at 480x800, dragging down from the top to refresh and up
 * from the bottom to load more while counting listener calls. setUp adds the list and calls
 * onFinishInflate itself, since no inflation runs for a view made in code, then measures and lays
 * out before setting the listener. The tests check that a second drag does nothing while a refresh
 * or load is in progress, and that the matching stop call lets the next drag fire again.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XPullViewTest
{
	private XPullView pull;
	private int refreshes, loads;

	@Before
	public void setUp()
	{
		pull = new XPullView(RuntimeEnvironment.getApplication());
		pull.addView(new ListView(RuntimeEnvironment.getApplication()));
		pull.onFinishInflate();
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 800);
		pull.setIXListViewListener(new IXListViewListener()
		{
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
	}

	private void drag(float fromY, float toY)
	{
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// The drag passes through its halfway point before the end, so the view sees the travel in
		// two move steps before the lift.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownRefreshesOnceUntilStopped()
	{
		// A 10px drag is expected to stay below the refresh threshold.
		drag(100, 110); // too short: no refresh
		assertEquals(0, refreshes);
		drag(100, 500);
		assertEquals(1, refreshes);
		drag(100, 500); // still refreshing
		assertEquals(1, refreshes);
		pull.stopRefresh();
		// After stopRefresh, the view's first child is expected back at height 0.
		assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
		drag(100, 500);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pullUpLoadsMoreOnceUntilStoppedAndOnlyWhenEnabled()
	{
		pull.setPullLoadEnable(false);
		// With loading disabled, a 500px upward drag from near the bottom is expected to call
		// nothing.
		drag(700, 200);
		assertEquals(0, loads);
		pull.setPullLoadEnable(true);
		drag(700, 200);
		assertEquals(1, loads);
		drag(700, 200);
		assertEquals(1, loads);
		pull.stopLoadMore();
		drag(700, 200);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}

	@Test
	public void pullDownDisabledDoesNotRefresh()
	{
		pull.setPullEnable(false);
		drag(100, 500);
		assertEquals(0, refreshes);
	}
}
