/*
 * Sets each cell's offsets from its column, worked out as position % spanCount. The left and right
 * offsets are split so that every column gives up the same width and the gap between columns stays
 * horizontalSpacing.
 */
package com.view.recycleView;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid (GridLayoutManager): horizontalSpacing between columns,
 * verticalSpacing between rows, and with includeEdge the same gaps along the grid's outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
{
	private final int horizontalSpacing;
	private final int verticalSpacing;
	private final boolean includeEdge;

	public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge)
	{
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		// A layout manager that isn't a grid is treated as one column.
		int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position, such as one being removed, gets no offsets.
		if (position == RecyclerView.NO_POSITION)
		{
			return;
		}
		int column = position % spanCount;
		if (includeEdge)
		{
			// With spacing 30 and 3 columns, the left and right offsets are 30/10, 20/20 and
			// 10/30. Every column loses 40, and each gap is 10 + 20 = 30.
			outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
			outRect.right = (column + 1) * horizontalSpacing / spanCount;
			// The top offset goes only on the first row; the bottom offset goes on every row,
			// including the last.
			if (position < spanCount)
			{
				outRect.top = verticalSpacing;
			}
			outRect.bottom = verticalSpacing;
		} else
		{
			// With spacing 30 and 3 columns, the offsets are 0/20, 10/10 and 20/0. Every column
			// loses 20, and the outer edges get none.
			outRect.left = column * horizontalSpacing / spanCount;
			outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
			if (position >= spanCount)
			{
				outRect.top = verticalSpacing;
			}
		}
	}
}
