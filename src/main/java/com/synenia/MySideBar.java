package com.synenia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the city lists. Its entries match the lists' group titles one to one
 * ("自" stands for the first group, the cities set up by the shop; I, O, U and V start no city),
 * top to bottom in equal rows. A touch reports the index of the entry under the finger each time
 * it changes, and the end of the touch.
 */
public class MySideBar extends View
{
	private String[] letters = { "自", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
			"P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener
	{
		/** section: index of the entry under the finger, which is also the list's group index. */
		public void onTouchingLetterChanged(int section);

		public void onTouchingLetterEnd();
	}

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context)
	{
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The entries, one per list group, top to bottom. */
	public void setLetter(String[] letters)
	{
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float rowHeight = (float) getHeight() / letters.length;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(rowHeight * 0.8f, getWidth() * 0.7f));
		for (int i = 0; i < letters.length; i++)
		{
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			canvas.drawText(letters[i], getWidth() / 2f, rowHeight * (i + 1) - rowHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			choose = -1;
			invalidate();
			if (listener != null)
			{
				listener.onTouchingLetterEnd();
			}
			return true;
		}
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(letters.length - 1, index));
		if (index != choose)
		{
			choose = index;
			invalidate();
			if (listener != null)
			{
				listener.onTouchingLetterChanged(index);
			}
		}
		return true;
	}
}
