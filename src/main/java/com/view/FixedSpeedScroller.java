package com.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take mDuration milliseconds, whatever duration the caller asks
 * for. Set into a ViewPager, it fixes the speed of the page change.
 */
public class FixedSpeedScroller extends Scroller
{
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context)
	{
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public void setmDuration(int duration)
	{
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
