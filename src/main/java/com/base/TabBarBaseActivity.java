/*
 * Abstract two-tab screen: left and right buttons in the title bar switch a ViewPager between
 * fragments the subclass supplies. Button clicks and page swipes both pass through index, which
 * remembers the selected tab so the old button is deselected before the new one is selected. The
 * subclass names the tabs and returns the fragment list when initViewPager runs.
 */
package com.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.Utils;
import com.velmerex.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TabBarBaseActivity extends SkinableActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{

	private Button leftBtn, rightBtn;
	private View titleBar;

	@Override
	protected void changeSkin()
	{
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
		// Each button gets a color state list built from the skin's title-text and title-bar
		// colors.
		leftBtn.setTextColor(Utils.createColorStateList(skinManager.getSkinRes(ObmezaRes.titleBar_text, context), skinManager.getSkinRes(ObmezaRes.titleBar, context)));
		rightBtn.setTextColor(Utils.createColorStateList(skinManager.getSkinRes(ObmezaRes.titleBar_text, context), skinManager.getSkinRes(ObmezaRes.titleBar, context)));
	}

	/**
	 * 设置自定义view
	 */
	@Override
	public void setView()
	{
		this.setContentView(R.layout.base_activity_tabbar);
		isCreatImageFetcher = false;
		// Placeholder empty list until initViewPager replaces it with the subclass's fragments.
		fragments = new ArrayList<>();
	}

	public ViewPager viewPager;
	private List<Fragment> fragments;

	@Override
	public void initView()
	{
		titleBar = findViewById(R.id.base_tabbar_titleBar);
		leftBtn = (Button) this.findViewById(R.id.leftBtn);
		rightBtn = (Button) this.findViewById(R.id.rightBtn);
		this.leftBtn.setOnClickListener(this);
		this.rightBtn.setOnClickListener(this);

		this.viewPager = (ViewPager) this.findViewById(R.id.viewPagerId);
		this.viewPager.setOnPageChangeListener(this);
		initViewPager();
		// Matches the initial index of 0, so the left tab starts highlighted.
		this.leftBtn.setSelected(true);

		// CurrentItem stays 0, so the pager opens on the first page.
		viewPager.setCurrentItem(CurrentItem);
	}

	public void initViewPager()
	{
		setTabName(leftBtn, rightBtn);
		// The adapter reads pages from this list by position and sizes the pager from it.
		fragments = getFragments();
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	/**
	 * 设置actvity中的各种监听器
	 */
	@Override
	public void setListener()
	{

	}

	private int CurrentItem = 0;

	@Override
	public void onClick(View v)
	{
		// The old index must be deselected before the switch changes it, otherwise the previous
		// button would stay selected.
		this.setLastBtnFalse();
		switch (v.getId())
		{
			case R.id.leftBtn:
				index = 0;
				this.viewPager.setCurrentItem(0);
				break;
			case R.id.rightBtn:
				index = 1;
				this.viewPager.setCurrentItem(1);
				break;
			default:
				break;
		}
		this.setLastBtnTrue();
	}

	/**
	 * 0 means the left tab and 1 the right; any other value selects and deselects nothing.
	 */
	private int index;

	private void setLastBtnFalse()
	{
		switch (index)
		{
			case 0:
				this.leftBtn.setSelected(false);
				break;
			case 1:
				this.rightBtn.setSelected(false);
				break;
			default:
				break;
		}
	}

	private void setLastBtnTrue()
	{
		switch (index)
		{
			case 0:
				this.leftBtn.setSelected(true);
				break;
			case 1:
				this.rightBtn.setSelected(true);
				break;
			default:
				break;
		}
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter
	{

		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as changed, so pages are removed and
			// re-added whenever the adapter's data set is reported changed.
			return POSITION_NONE;
		}

	}

	private ViewPagerAdapter adapter;

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps the buttons in step when the user swipes: deselect the old tab, record the new
		// position, then select it.
		this.setLastBtnFalse();
		index = position;
		this.setLastBtnTrue();
	}

	/**
	 * 设置两个tab的名字
	 * 
	 * @param leftBtn
	 * @param rightBtn
	 */
	protected abstract void setTabName(Button leftBtn, Button rightBtn);

	/**
	 * Called from initViewPager; its order gives the page order, with position 0 under the left
	 * button and 1 under the right.
	 */
	protected abstract List<Fragment> getFragments();
}
