/*
 * Abstract base screen with a title bar, a pull-to-refresh container wrapping a slide-to-delete
 * list, and a bottom area that subclasses can fill. A subclass supplies the title, the list
 * adapter and the data loading. Pull gestures reach onRefresh and onLoadMore, which ask getData
 * for a page and block further requests until the subclass calls loadComplete. A back-to-top
 * button animates in once the list scrolls past its tenth row, and animates out when it scrolls
 * back.
 */
package com.base;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.view.HorizontalSlideDeleteListView;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;

import java.lang.ref.SoftReference;

public abstract class HorizontalSlideDeleteListViewBaseActivity extends SkinableActivity implements IXListViewListener
{

	private View titleBar;
	private TextView titleName;
	private Button upBtn;
	protected LinearLayout bottomLayout;
	protected XPullView xPullView;
	protected HorizontalSlideDeleteListView listView;
	/**
	 * Page counter shared by onRefresh and onLoadMore: a refresh resets it to 1, and each
	 * load-more adds 1 before requesting.
	 */
	private int pageNo = 1;
	/**
	 * Cleared by hideUpBtn; after that the scroll listener stops changing the up button, so a
	 * button already visible stays visible.
	 */
	private boolean isShow = true;
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	@Override
	protected void changeSkin()
	{
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	}

	/**
	 * 设置自定义view
	 */
	@Override
	public void setView()
	{
		this.setContentView(R.layout.base_activity_horizontal_slide_delete_listview);
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView()
	{
		this.titleBar = this.findViewById(R.id.title_layoutId);
		this.titleName = (TextView) this.findViewById(R.id.title_name);
		// Subclass callbacks run inside initView, so getTitleName and setListAdapter must work as
		// soon as the layout is inflated.
		this.titleName.setText(getTitleName());
		this.upBtn = (Button) this.findViewById(R.id.base_listview_upbtn);
		this.upBtn.setVisibility(View.GONE);
		this.bottomLayout = (LinearLayout) this.findViewById(R.id.base_listview_bottomLayout);
		this.xPullView = (XPullView) this.findViewById(R.id.base_listview_xpullView);
		// Routes pull-down and pull-up gestures to this activity's onRefresh and onLoadMore.
		this.xPullView.setIXListViewListener(this);
		this.listView = (HorizontalSlideDeleteListView) this.findViewById(R.id.base_listview_listviewId);
		this.setListAdapter(this.listView);
		this.xPullView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false consumes nothing, so the pull view's own touch handling still
				// runs.
				return false;
			}
		});

	}

	/**
	 * 设置actvity中的各种监听器
	 */
	@Override
	public void setListener()
	{
		this.upBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listView.setSelection(0);
			}
		});
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (isShow)
				{
					// The visibility checks make each animation play once per crossing of row 10,
					// not on every scroll callback; e.g. first visible row 12 shows the button,
					// and scrolling back to row 9 hides it.
					if (firstVisibleItem >= 10 && upBtn.getVisibility() == View.GONE)
					{
						Animation push_down_in = AnimationUtils.loadAnimation(context, yb.lib.R.anim.push_down_in);
						upBtn.setVisibility(View.VISIBLE);
						upBtn.startAnimation(push_down_in);
					} else if (firstVisibleItem < 10 && upBtn.getVisibility() == View.VISIBLE)
					{
						Animation push_down_out = AnimationUtils.loadAnimation(context, yb.lib.R.anim.push_down_out);
						upBtn.setVisibility(View.GONE);
						upBtn.startAnimation(push_down_out);
					}
				}
			}
		});
	}

	public void addBottomView(View view)
	{
		bottomLayout.addView(view);
	}

	public void hideUpBtn()
	{
		isShow = false;
	}

	/**
	 * Request lock: set when a refresh or load-more starts and cleared only by loadComplete, so a
	 * subclass that never calls loadComplete gets no further requests.
	 */
	boolean isReflash = false;

	@Override
	public void onRefresh()
	{
		if (!isReflash)
		{
			isReflash = true;
			pageNo = 1;
			// Type 1 marks a refresh; onLoadMore passes type 2.
			getData(1, pageNo);
		}
	}

	@Override
	public void onLoadMore()
	{
		if (!isReflash)
		{
			isReflash = true;
			// The page advances before the request, e.g. from page 1 a load-more asks for page 2;
			// it is not rolled back here if the load fails.
			pageNo++;
			getData(2, pageNo);
		}
	}

	protected void loadComplete()
	{
		isReflash = false;
		if (listView != null)
		{
			// Stops both indicators, since the caller may be finishing either a refresh or a
			// load-more.
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param type
	 * @param pageNo
	 */
	protected abstract void getData(int type, int pageNo);

	/**
	 * 设置listview的adapter
	 */
	protected abstract void setListAdapter(ListView listView);

	/**
	 * Read once, in initView, to set the title text.
	 */
	protected abstract String getTitleName();
}
