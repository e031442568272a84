/*
 * Measurement and layout make the same walk over the visible children, so the rows that onMeasure
 * counts are the rows onLayout draws. A child wraps to a new row when it and the gap before it
 * would pass the right edge. The first child of a row never wraps, so a child wider than the
 * layout gets a row to itself.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, GAP_DP apart, starting a new row when the next
 * child would pass the right edge (hot cities, hot keywords). Children's margins are kept; the
 * height is the sum of the rows and the gaps between them.
 */
public class AutoFlowLayout extends ViewGroup
{
	private static final int GAP_DP = 8;
	private final int gap;

	public AutoFlowLayout(Context context)
	{
		this(context, null);
	}

	public AutoFlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The gap is converted from dp to pixels and rounded: at density 2.75, 8 × 2.75 + 0.5 =
		// 22.5, giving 22 px.
		gap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit the wrap test never fires, and every child goes on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps an oversized child from leaving an empty row behind it.
			// For example, with maxWidth 300, gap 22 and a row 200 wide, a child 100 wide needs
			// 322, so it starts a new row.
			if (lineWidth > 0 && lineWidth + gap + cw > maxWidth)
			{
				width = Math.max(width, lineWidth);
				height += lineHeight + gap;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? gap : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The last row is never closed inside the loop, so its width and height are added here.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize holds the wanted size within an AT_MOST or EXACTLY limit from the parent.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Child positions are relative to this view, so the right limit is r − l, not r.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x already includes the gap after the previous child (see below), so this test
			// matches the one in onMeasure.
			if (x > getPaddingLeft() && x + cw > maxRight)
			{
				x = getPaddingLeft();
				y += lineHeight + gap;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin, top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			// The gap is added after every child, including the last on a row; it is dropped when
			// the row wraps.
			x += cw + gap;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		// MarginLayoutParams are needed because onMeasure and onLayout cast every child's params
		// to that type.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p)
	{
		// Returning false makes ViewGroup convert other params through
		// generateLayoutParams(LayoutParams).
		return p instanceof MarginLayoutParams;
	}
}
