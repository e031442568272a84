/*
 * Abstract base list screen with a title bar, a pull-to-refresh plain ListView, an empty-state
 * panel and a bottom area for extra views. A subclass supplies the title, the adapter and getData.
 * Paging runs through onRefresh and onLoadMore, locked until loadComplete. After data arrives, a
 * subclass calls isShowLoadMore and isShowEmptyView to turn pull-to-load on or off and to show the
 * empty panel. Scrolling past row 10 reveals a back-to-top button.
 */
package com.base;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeza.SkinableActivity;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class ListViewBaseActivity extends SkinableActivity implements IXListViewListener
{

	private View titleBar;
	protected View emptyView;
	protected ImageView emptyIco;
	protected TextView emptyTextView;
	private TextView titleName;
	private Button upBtn;
	protected LinearLayout bottomLayout;
	protected XPullView xPullView;
	protected ListView listView;
	private int pageNo = 1;
	protected boolean isShow = true;
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	/**
	 * Total item count the subclass expects to exist; isShowLoadMore compares it with the loaded
	 * list size, and while it stays 0 load-more remains off.
	 */
	protected int totalcount = 0;

	@Override
	protected void changeSkin()
	{

	}

	/**
	 * 设置自定义view
	 */
	@Override
	public void setView()
	{
		this.setContentView(R.layout.base_activity_xplistview);
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView()
	{
		this.emptyView = this.findViewById(R.id.base_listview_emptyLayout);
		this.emptyIco = (ImageView) this.findViewById(R.id.base_listview_empty_ico);
		this.emptyTextView = (TextView) this.findViewById(R.id.base_listview_empty_text);
		// Hidden until isShowEmptyView finds no data.
		this.emptyView.setVisibility(View.GONE);

		this.upBtn = (Button) this.findViewById(R.id.base_listview_upbtn);
		this.upBtn.setVisibility(View.GONE);
		this.bottomLayout = (LinearLayout) this.findViewById(R.id.base_listview_bottomLayout);
		this.xPullView = (XPullView) this.findViewById(R.id.base_listview_xpullView);
		// Load-more starts off and is enabled only by isShowLoadMore.
		this.xPullView.setPullLoadEnable(false);
		this.xPullView.setIXListViewListener(this);
		this.listView = (ListView) this.findViewById(R.id.base_listview_listviewId);
		this.titleBar = this.findViewById(R.id.title_layoutId);
		this.titleName = (TextView) this.findViewById(R.id.title_name);
		this.titleName.setText(getTitleName());
		// Runs after every view, including the title, is bound, so the subclass can rely on them
		// while building the adapter.
		this.setListAdapter(this.listView);
	}

	public void isShowLoadMore(List data)
	{
		// Enables pull-to-load only while more items remain: totalcount 45 with 20 loaded enables
		// it, 45 of 45 disables it, and null data always disables it.
		if (data != null && totalcount > data.size())
		{
			xPullView.setPullLoadEnable(true);
		} else
		{
			xPullView.setPullLoadEnable(false);
		}
	}

	public void isShowEmptyView(List data)
	{
		// Uses a default message and icon.
		isShowEmptyView(data, "暂无此信息", R.drawable.bigcircle1);
	}

	public void isShowEmptyView(List data, String emptyText, int resId)
	{
		// Null and empty lists both show the panel.
		if (data == null || data.isEmpty())
		{
			this.emptyView.setVisibility(View.VISIBLE);
		} else
		{
			this.emptyView.setVisibility(View.GONE);
		}
		// Text and icon are applied even when the panel is hidden, so they are ready for the next
		// empty result.
		this.emptyTextView.setText(emptyText);
		// A resource id of 0 falls back to the default icon.
		if (resId == 0)
		{
			resId = R.drawable.bigcircle1;
		}
		emptyIco.setImageResource(resId);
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
					// Each animation plays once per crossing of row 10, because the visibility
					// checks skip repeated scroll callbacks on the same side.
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
	 * Request lock: set when a request starts and cleared only by loadComplete, so overlapping
	 * pulls do not call getData twice.
	 */
	boolean isReflash = false;

	@Override
	public void onRefresh()
	{
		if (!isReflash)
		{
			isReflash = true;
			pageNo = 1;
			getData(1, pageNo);
		}
	}

	@Override
	public void onLoadMore()
	{
		if (!isReflash)
		{
			isReflash = true;
			// Advanced before the request, e.g. page 1 becomes page 2; not rolled back here on
			// failure.
			pageNo++;
			getData(2, pageNo);
		}
	}

	protected void loadComplete()
	{
		isReflash = false;
		if (listView != null)
		{
			xPullView.stopRefresh();
			// Both indicators are stopped, whichever kind of load just finished.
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

	protected abstract String getTitleName();
}
