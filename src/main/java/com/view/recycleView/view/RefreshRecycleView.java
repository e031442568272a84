package com.view.recycleView.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.view.recycleView.listener.OnBothRefreshListener;

import yb.lib.R;

/**
 * A paged RecyclerView list: views given to AddTopView sit above it; pulled down at its top, it
 * asks the listener to refresh (until stopRefresh); scrolled down to its last item while the
 * caller says there is more (setIsHasMore), it shows a loading footer and asks for the next page
 * (until stopLoadMore). setPullEnable and setPullLoadEnable switch either off.
 */
public class RefreshRecycleView extends LinearLayout
{
	public LoadMoreRecyclerView recyclerView;
	private final LinearLayout topLayout;
	private final SwipeRefreshLayout swipeLayout;
	private final View footer;
	private OnBothRefreshListener listener;
	private boolean pullLoadEnable = true;
	private boolean hasMore = true;
	private boolean loading;

	public RefreshRecycleView(Context context)
	{
		this(context, null);
	}

	public RefreshRecycleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		topLayout = new LinearLayout(context);
		topLayout.setOrientation(VERTICAL);
		addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		swipeLayout = new SwipeRefreshLayout(context);
		recyclerView = new LoadMoreRecyclerView(context);
		swipeLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = LayoutInflater.from(context).inflate(R.layout.layout_loading_footer, this, false);
		footer.setVisibility(GONE);
		addView(footer);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (listener != null)
				{
					listener.onRefresh();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy)
			{
				if (dy > 0 && pullLoadEnable && hasMore && !loading && !rv.canScrollVertically(1))
				{
					loading = true;
					footer.setVisibility(VISIBLE);
					if (listener != null)
					{
						listener.onLoadMore();
					}
				}
			}
		});
	}

	public void setOnBothRefreshListener(OnBothRefreshListener listener)
	{
		this.listener = listener;
	}

	/** Adds a view above the list (it does not scroll with it). */
	public void AddTopView(View view)
	{
		topLayout.addView(view);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter)
	{
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	public void setPullEnable(boolean enable)
	{
		swipeLayout.setEnabled(enable);
	}

	public void setPullLoadEnable(boolean enable)
	{
		pullLoadEnable = enable;
	}

	/** Whether a further page exists; without one, reaching the end loads nothing. */
	public void setIsHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
	}

	public void stopRefresh()
	{
		swipeLayout.setRefreshing(false);
	}

	public void stopLoadMore()
	{
		loading = false;
		footer.setVisibility(GONE);
	}
}
