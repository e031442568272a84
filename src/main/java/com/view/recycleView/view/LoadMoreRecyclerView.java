package com.view.recycleView.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the paged lists (inside an XPullView or a RefreshRecycleView, which do the
 * loading), with the ListView-style question of which item is at the top.
 */
public class LoadMoreRecyclerView extends RecyclerView
{
	public LoadMoreRecyclerView(Context context)
	{
		super(context);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The adapter position of the first item shown, or NO_POSITION while none is. */
	public int getFirstVisiblePosition()
	{
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager)
		{
			return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
		}
		return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
	}
}
