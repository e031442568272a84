/*
 * Lays an adapter's items into vertical columns inside one horizontal row that scrolls as a whole.
 * Each populate discards every view and asks the adapter for all items again. It measures each
 * item at the column width and appends it to the column that is shortest so far. Data changes, a
 * new adapter or column count, and a width change all trigger it.
 */
package com.solraria;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import yb.lib.R;

/**
 * A waterfall of columns (app:numColumns, default 2, app:itemMargin between items): each item of
 * the adapter goes under the column that is shortest so far, and the whole scrolls vertically.
 * Meant for pages of modest length: it keeps every item's view.
 */
public class StaggeredGridView extends ScrollView
{
	private final LinearLayout columnsLayout;
	private int columnCount;
	private final int itemMargin;
	private ListAdapter adapter;

	/**
	 * Any change or invalidation of the adapter's data rebuilds the whole grid.
	 */
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			populate();
		}

		@Override
		public void onInvalidated()
		{
			populate();
		}
	};

	public StaggeredGridView(Context context)
	{
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
		// There is at least one column, so the width division in populate never divides by zero.
		columnCount = Math.max(1, a.getInt(R.styleable.StaggeredGridView_numColumns, 2));
		itemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_itemMargin, 0);
		a.recycle();
		columnsLayout = new LinearLayout(context);
		columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(columnsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter)
	{
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null)
		{
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setColumnCount(int count)
	{
		columnCount = Math.max(1, count);
		populate();
	}

	/** A ScrollView has no fast-scroll thumb: this shows or hides its scroll bar instead. */
	public void setFastScrollEnabled(boolean enabled)
	{
		setVerticalScrollBarEnabled(enabled);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change alters the columns; the rebuild is posted so it runs after the
		// current layout pass.
		if (w != oldw)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					populate();
				}
			});
		}
	}

	/** Deals the items out to the columns, each to the shortest; waits until the width is known. */
	private void populate()
	{
		columnsLayout.removeAllViews();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0, so nothing is built; the onSizeChanged call that
		// follows rebuilds the grid.
		if (adapter == null || width <= 0)
		{
			return;
		}
		// Each column has one margin on its left, plus one margin at the right edge: a width of
		// 720, a margin of 10 and 2 columns give (720 - 30) / 2 = 345.
		int columnWidth = (width - itemMargin * (columnCount + 1)) / columnCount;
		int[] heights = new int[columnCount];
		LinearLayout[] columns = new LinearLayout[columnCount];
		for (int c = 0; c < columnCount; c++)
		{
			columns[c] = new LinearLayout(getContext());
			columns[c].setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = itemMargin;
			columnsLayout.addView(columns[c], lp);
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Ties go to the lowest index, so the first item always lands in column 0.
			int shortest = 0;
			for (int c = 1; c < columnCount; c++)
			{
				if (heights[c] < heights[shortest])
				{
					shortest = c;
				}
			}
			View item = adapter.getView(i, null, columns[shortest]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = itemMargin;
			item.setLayoutParams(lp);
			item.measure(widthSpec, heightSpec);
			// Adds the item's measured height plus its top margin, e.g. 200 + 10 = 210.
			heights[shortest] += item.getMeasuredHeight() + itemMargin;
			columns[shortest].addView(item);
		}
	}
}
