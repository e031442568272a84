/*
 * onLayout builds a child for every adapter item whenever mDataChanged is set. It measures each
 * child at the list's height and places them side by side, shifted left by mCurrentX. Drags and
 * flings don't lay the list out again: scrollToX moves the existing children by the change in
 * offset. A fling runs on mScroller and is stepped in computeScroll. mMaxX, set on each layout,
 * bounds the offset.
 */
package com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right (a product page's recommended products): every item of the
 * adapter becomes a child as wide as it wants and as high as the list; a sideways drag or fling
 * scrolls them, a tap reports the item to the OnItemClickListener. Meant for short lists: it keeps
 * every item's view.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	/**
	 * The offset the content is scrolled left by, kept between 0 and mMaxX.
	 */
	private int mCurrentX;
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * The flag starts true so the first layout builds the children.
	 */
	private boolean mDataChanged = true;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	public HorizontalListView(Context context)
	{
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				mScroller.forceFinished(true);
				// Returning true for the down event is needed so the later move and up events keep
				// arriving here.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// distanceX is positive when the finger moves left, which scrolls the content
				// further left.
				scrollToX(mCurrentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The velocity is negated: a fling to the right lowers the offset, and the offset
				// stays within 0 to mMaxX.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					// Only x is tested. Children are added in adapter order, so index i is also
					// the adapter position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
					{
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to its left end.
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		if (mDataChanged)
		{
			mDataChanged = false;
			// The children are rebuilt from scratch, and getView receives no view to reuse.
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++)
			{
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null)
				{
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout doesn't request another layout while this one is running.
				addViewInLayout(child, -1, lp, true);
			}
		}
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is used as given. WRAP_CONTENT or MATCH_PARENT leaves the width up to
			// the child.
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(ws, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			x += child.getMeasuredWidth();
		}
		// For example, children 900 px wide in a list 400 px wide with no padding give mMaxX =
		// 500. When the children fit, mMaxX is 0.
		mMaxX = Math.max(0, x + getPaddingRight() - (right - left));
		// The offset is held in range again, in case the list got shorter.
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
		x = getPaddingLeft() - mCurrentX;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
	}

	private void scrollToX(int x)
	{
		int clamped = Math.max(0, Math.min(x, mMaxX));
		// Scrolling from 100 to 130 gives dx = −30, moving every child 30 px left.
		int dx = mCurrentX - clamped;
		mCurrentX = clamped;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).offsetLeftAndRight(dx);
		}
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			scrollToX(mScroller.getCurrX());
			// computeScroll runs during drawing, so posting again keeps the fling going until the
			// scroller finishes.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The items may take the touch themselves; the gestures are read here all the same.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
