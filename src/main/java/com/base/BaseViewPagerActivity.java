/*
 * Base screen of swipeable fragment pages under a tab strip. A subclass sets a layout holding
 * base_viewpager_horizontalTabView and base_viewpager, calls baseInit to bind them, then calls
 * initData with titles and fragments. Tab clicks move the pager, and page changes move the tab
 * highlight and notify an optional listener. The adapter reads the baseFragments field and reports
 * every item as moved, so each notifyDataSetChanged rebuilds all pages.
 */
package com.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.util.Utils;
import com.view.HorizontalTabView;
import com.velmerex.R;

import java.util.ArrayList;
import java.util.List;

public class BaseViewPagerActivity extends BaseActivity {

	protected static final String TAG = "BaseViewPagerActivity";

	/** 头部导航栏 */
	protected HorizontalTabView horizontalTabView;

	/** 主viewPage */
	protected ViewPager baseViewPager;

	/** 主viewpage适配器 */
	protected BaseViewPagerActivity.HomePageAdapter basePagerAdapter;

	/** fragemnt数据 */
	protected List<Fragment> baseFragments = new ArrayList<Fragment>();
	
	protected List<String> baseTitles = new ArrayList<String>();

	@Override
	public void setView() {
		isCreatImageFetcher=false;
	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {
	}

	protected void baseInit(){
		horizontalTabView = (HorizontalTabView) findViewById(R.id.base_viewpager_horizontalTabView);
		baseViewPager = (ViewPager) findViewById(R.id.base_viewpager);
		basePagerAdapter = new BaseViewPagerActivity.HomePageAdapter(getSupportFragmentManager());
		baseViewPager.setAdapter(basePagerAdapter);
		// Keeps up to four pages on each side of the current one alive, so switching among nearby
		// tabs needs no rebuild.
		baseViewPager.setOffscreenPageLimit(4);
		horizontalTabView.setOnTabClickListener(new HorizontalTabView.OnTabClickListener() {

			@Override
			public void OnClickTab(View view, int position) {
				baseViewPager.setCurrentItem(position);
			}
		});
		baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				horizontalTabView.setCurrentTab(position);
				// The listener is read on each page change, so it may be set through
				// setOnChangePageListener after baseInit.
				if (null!=onChangePageListener) {
					onChangePageListener.onChnagePage(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});
	}
	
	protected void initData(List<String> baseTitles,List<Fragment> baseFragments) {
		horizontalTabView.addTab(baseTitles, Utils.getDisplayWidth(context));
		try {
			// One title or none hides the strip and leaves a bare pager; two or more titles show
			// it.
			if (baseTitles.size()<=1) {
				horizontalTabView.setVisibility(View.GONE);
			}else{
				horizontalTabView.setVisibility(View.VISIBLE);
			}
			switchFragment(baseFragments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清空页面并刷新适配器
	public void switchFragment(List<Fragment> fragments) {
		// Drops the laid-out page views and notifies the adapter; because getItemPosition returns
		// POSITION_NONE, every page is recreated from baseFragments.
		baseViewPager.removeAllViewsInLayout();
		basePagerAdapter.notifyDataSetChanged();
	}

	public class HomePageAdapter extends FragmentStatePagerAdapter {
		public HomePageAdapter(FragmentManager fm) {
			super(fm);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			// position must be below baseFragments.size().
			return baseFragments.get(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return baseFragments.size();
		}
	}

	@Override
	protected void onDestroy() {
		baseFragments = null;
		System.gc();
		super.onDestroy();
	}
	
	public void goHome(View v) {
		finish();
		outActivityAnimation();
	}
	
	private OnChangePageListener onChangePageListener;
	
	public void setOnChangePageListener(OnChangePageListener onChangePageListener) {
		this.onChangePageListener = onChangePageListener;
	}
	
}
