/*
 * Shows a list of image addresses full screen, one per page of a ViewPager, starting at the
 * requested index. Each page loads its image through the activity's image fetcher. Tapping an
 * image or the close button ends the activity.
 */
package com.imageUtils;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.velmerex.R;

/**
 * 大图浏览：extra "data" 为图片地址数组，"position" 为先显示的一张，左右划动看其他
 */
public class ZoomImageActivity extends BaseActivity {

	private ViewPager viewPager;
	private String[] urls;

	@Override
	public void setSwipe() {
		// 左右划动用于翻图
		isSwipe = false;
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_zoom_layout);
	}

	@Override
	public void initView() {
		urls = getIntent().getStringArrayExtra("data");
		// A missing "data" extra becomes an empty array, so getCount returns 0 and the pager shows
		// nothing.
		if (urls == null) {
			urls = new String[0];
		}
		viewPager = (ViewPager) findViewById(R.id.browse_largerImamge_viewPagerId);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page gets a freshly inflated ImageView. That view is added to the container and
			// is also returned as the page key. isViewFromObject compares it by identity, and
			// destroyItem removes it again.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.base_zoom_layout_item,
						container, false);
				mImageFetcher.loadImage(urls[position], imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This must come after setAdapter, because it selects a page of that adapter. Without a
		// "position" extra the first image is shown.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public void setListener() {
		findViewById(R.id.zoom_layout_clost_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
