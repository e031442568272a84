package com.velmerex.base;

import android.content.Context;

/**
 * A line between the items of a RecyclerView list (orientation LinearLayoutManager.VERTICAL or
 * HORIZONTAL), drawn with the theme's list divider: the support library's own decoration.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration
{
	public DividerItemDecoration(Context context, int orientation)
	{
		super(context, orientation);
	}
}
