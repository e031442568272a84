package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of HorizontalSlideDeleteListViewBaseActivity. Its rows (from a HorizontalSlideAdapter)
 * are HorizontalScrollViews that slide sideways to show a delete button; the list itself only takes
 * vertical drags, as a ListView does, so the sideways ones reach the rows.
 */
public class HorizontalSlideDeleteListView extends ListView
{
	public HorizontalSlideDeleteListView(Context context)
	{
		super(context);
	}

	public HorizontalSlideDeleteListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
