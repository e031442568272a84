package com.solraria;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that also loads more: pulled down at the top of its content it refreshes,
 * pulled up at the end of the content it asks for the next page, as the Mode allows. The spinner
 * shows during either until setRefreshing(false).
 */
public class SwipeRefreshAndLoadLayout extends SwipeRefreshLayout
{
	public enum Mode
	{
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener
	{
		public void onRefresh();

		public void onLoadMore();
	}

	private OnRefreshListener listener;
	private Mode mode = Mode.PULL_FROM_START;
	private final int touchSlop;
	private float downY;

	public SwipeRefreshAndLoadLayout(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(final OnRefreshListener listener)
	{
		this.listener = listener;
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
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
	}

	public void setmMode(Mode mode)
	{
		this.mode = mode;
		setEnabled(mode != Mode.PULL_FROM_END);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mode != Mode.PULL_FROM_START && !isRefreshing() && downY - ev.getY() > touchSlop && isContentAtEnd())
			{
				setRefreshing(true);
				if (listener != null)
				{
					listener.onLoadMore();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The content is the child after the spinner that SwipeRefreshLayout adds first. */
	private boolean isContentAtEnd()
	{
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content != null && !content.canScrollVertically(1);
	}
}
