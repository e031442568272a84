package com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for a tall picture (a product's detail image): it takes the width it is given and
 * a height that keeps the picture's proportions, so a scrolling parent shows all of it.
 */
public class LargeImgView extends ImageView
{
	public LargeImgView(Context context)
	{
		super(context);
	}

	public LargeImgView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		setScaleType(ScaleType.FIT_XY);
		setMeasuredDimension(width, height);
	}
}
