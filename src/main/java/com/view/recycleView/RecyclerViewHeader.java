package com.view.recycleView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A header over the first row of a RecyclerView that scrolls away with the list. attachTo puts it
 * in the list's parent: over the list in a FrameLayout (or RelativeLayout), where the first row is
 * pushed down by the header's height and the header follows the scrolling, or just above the list
 * in a LinearLayout.
 */
public class RecyclerViewHeader extends FrameLayout
{
	public RecyclerViewHeader(Context context)
	{
		super(context);
	}

	/** A header holding the given layout. */
	public static RecyclerViewHeader fromXml(Context context, int layoutRes)
	{
		RecyclerViewHeader header = new RecyclerViewHeader(context);
		LayoutInflater.from(context).inflate(layoutRes, header, true);
		return header;
	}

	public void attachTo(final RecyclerView recycler)
	{
		ViewGroup parent = (ViewGroup) recycler.getParent();
		int index = parent.indexOfChild(recycler);
		if (parent instanceof LinearLayout)
		{
			parent.addView(this, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			return;
		}
		parent.addView(this, index + 1, new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		recycler.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView rv, RecyclerView.State state)
			{
				RecyclerView.LayoutManager lm = rv.getLayoutManager();
				int span = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
				int position = rv.getChildAdapterPosition(view);
				if (position >= 0 && position < span)
				{
					outRect.top = getHeight();
				}
			}
		});
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy)
			{
				setTranslationY(-rv.computeVerticalScrollOffset());
			}
		});
		addOnLayoutChangeListener(new OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom)
			{
				if (bottom - top != oldBottom - oldTop)
				{
					recycler.invalidateItemDecorations();
				}
			}
		});
	}
}
