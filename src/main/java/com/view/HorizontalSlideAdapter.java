package com.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Adapter for rows that slide left to show a delete button. Each row is a HorizontalScrollView
 * holding the row's content (sized by mParams to the list's full width) followed by the button.
 * The row's scroll view gets mScrollImpl as its touch listener: let go past half the button's
 * width, the row opens to show the whole button, otherwise it closes; opening a row closes the one
 * open before.
 */
public abstract class HorizontalSlideAdapter extends BaseAdapter
{
	protected Context context;
	/** Layout parameters for each row's content: the full screen width. */
	protected LinearLayout.LayoutParams mParams;
	protected View.OnTouchListener mScrollImpl;
	private HorizontalScrollView openRow;

	public HorizontalSlideAdapter(Context context)
	{
		this.context = context;
		mParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollImpl = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				HorizontalScrollView row = (HorizontalScrollView) v;
				switch (event.getActionMasked())
				{
				case MotionEvent.ACTION_DOWN:
					if (openRow != null && openRow != row)
					{
						openRow.smoothScrollTo(0, 0);
						openRow = null;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The part that scrolls past the content is the delete button.
					int buttonWidth = row.getChildAt(0).getWidth() - row.getWidth();
					if (buttonWidth > 0 && row.getScrollX() >= buttonWidth / 2)
					{
						row.smoothScrollTo(buttonWidth, 0);
						openRow = row;
					} else
					{
						row.smoothScrollTo(0, 0);
						if (openRow == row)
						{
							openRow = null;
						}
					}
					return true;
				}
				return false;
			}
		};
	}

	/** Sets what a tap on a row does. */
	public abstract void setItemOnClick();

	/** Removes the row at position, after its delete button was pressed. */
	public abstract void remove(int position);
}
