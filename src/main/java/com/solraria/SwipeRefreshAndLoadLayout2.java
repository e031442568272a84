package com.solraria;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe layout of MyWaterfallView2: the same refresh and load-more gestures, Mode and
 * OnRefreshListener as SwipeRefreshAndLoadLayout.
 */
public class SwipeRefreshAndLoadLayout2 extends SwipeRefreshAndLoadLayout
{
	public SwipeRefreshAndLoadLayout2(Context context)
	{
		super(context);
	}

	public SwipeRefreshAndLoadLayout2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
