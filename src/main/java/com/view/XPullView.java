package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import yb.lib.R;

/**
 * Wraps a scrolling view (ListView, GridView, RecyclerView, ScrollView ...) given as its child in
 * the layout. Pulled down while the child is at its top, a header opens; let go past
 * READY_DP it stays open and asks the listener to refresh until stopRefresh. Pulled up while the
 * child is at its end (or its footer tapped), the footer asks the listener for more until
 * stopLoadMore. setPullEnable and setPullLoadEnable switch either gesture on and off.
 */
public class XPullView extends LinearLayout
{
	/** Pull past this (dp) to refresh or load more when let go. */
	private static final int READY_DP = 60;
	/** A pull moves the header by this share of the finger's way. */
	private static final float RESISTANCE = 0.5f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener listener;
	private View content;
	private View header;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private View footer;
	private TextView footerHint;
	private ProgressBar footerProgress;

	private boolean pullEnable = true;
	private boolean pullLoadEnable = true;
	private int headerState = STATE_NORMAL;
	private int footerState = STATE_NORMAL;

	private final int touchSlop;
	private final int readyHeight;
	private float downY;
	/** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
	private int dragging;

	public XPullView(Context context)
	{
		this(context, null);
	}

	public XPullView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		readyHeight = (int) (READY_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		footer = inflater.inflate(R.layout.xlistview_footer2, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (getChildCount() > 0)
		{
			content = getChildAt(0);
			// The content takes the room that the header and footer leave.
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		addView(header, 0);
		addView(footer);
	}

	public void setIXListViewListener(IXListViewListener listener)
	{
		this.listener = listener;
	}

	/** Switches pull-down-to-refresh on or off. */
	public void setPullEnable(boolean enable)
	{
		pullEnable = enable;
		if (!enable && headerState != STATE_LOADING)
		{
			setHeaderHeight(0);
		}
	}

	/** Shows or hides the footer, and with it the load-more gesture. */
	public void setPullLoadEnable(boolean enable)
	{
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
		if (!enable)
		{
			setFooterState(STATE_NORMAL);
		}
	}

	/** Closes the header after a refresh. */
	public void stopRefresh()
	{
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** Puts the footer back after a load-more. */
	public void stopLoadMore()
	{
		setFooterState(STATE_NORMAL);
		footer.setPadding(0, 0, 0, 0);
	}

	private boolean canPullDown()
	{
		return pullEnable && headerState != STATE_LOADING
				&& (content == null || !content.canScrollVertically(-1));
	}

	private boolean canPullUp()
	{
		return pullLoadEnable && footerState != STATE_LOADING
				&& (content == null || !content.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = 0;
			break;
		}
		return dragging != 0;
	}

	private void startDrag(float dy)
	{
		if (dragging != 0)
		{
			return;
		}
		if (dy > touchSlop && canPullDown())
		{
			dragging = 1;
		} else if (dy < -touchSlop && canPullUp())
		{
			dragging = -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch (an empty list): keep the gesture.
			downY = ev.getY();
			dragging = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDrag(dy);
			if (dragging == 1)
			{
				int height = (int) (Math.max(dy, 0) * RESISTANCE);
				setHeaderHeight(height);
				setHeaderState(height >= readyHeight ? STATE_READY : STATE_NORMAL);
			} else if (dragging == -1)
			{
				int pull = (int) (Math.max(-dy, 0) * RESISTANCE);
				footer.setPadding(0, 0, 0, pull);
				setFooterState(pull >= readyHeight ? STATE_READY : STATE_NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging == 1)
			{
				if (headerState == STATE_READY)
				{
					startRefresh();
				} else
				{
					setHeaderHeight(0);
				}
			} else if (dragging == -1)
			{
				footer.setPadding(0, 0, 0, 0);
				if (footerState == STATE_READY)
				{
					startLoadMore();
				}
			}
			dragging = 0;
			return true;
		}
		return true;
	}

	private void startRefresh()
	{
		setHeaderState(STATE_LOADING);
		setHeaderHeight(readyHeight);
		if (listener != null)
		{
			listener.onRefresh();
		}
	}

	private void startLoadMore()
	{
		if (!pullLoadEnable || footerState == STATE_LOADING)
		{
			return;
		}
		setFooterState(STATE_LOADING);
		if (listener != null)
		{
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height)
	{
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private void setHeaderState(int state)
	{
		headerState = state;
		headerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		headerHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state)
	{
		footerState = state;
		footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
}
