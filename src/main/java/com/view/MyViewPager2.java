package com.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A ViewPager whose pages are ready-made views (FaceLayout's pages of faces).
 */
public class MyViewPager2 extends ViewPager
{
	public MyViewPager2(Context context)
	{
		super(context);
	}

	public MyViewPager2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Shows the views as the pages, in list order, starting at the first.
	 */
	public void setContent(final List<View> views)
	{
		setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				View v = views.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
	}
}
