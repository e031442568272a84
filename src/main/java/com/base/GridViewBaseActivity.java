/*
 * Base screen for a paged grid with pull-to-refresh, load-more, an empty-state view and a
 * back-to-top button. A subclass supplies the title, the grid adapter and getData. Pulling down
 * calls getData(1, 1), and loading more calls getData(2, next page). isReflash blocks new requests
 * until the subclass calls loadComplete. The subclass sets totalcount and calls isShowLoadMore and
 * isShowEmptyView with the loaded list to update the footer and the empty state.
 */
package com.base;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeza.SkinableActivity;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 
 * @classDescription : 通用界面
 */
public abstract class GridViewBaseActivity extends SkinableActivity implements IXListViewListener {

	protected abstract String getTitleName();

	protected abstract void setListAdapter(GridView listView);

	/** 列表展示 */
	protected GridView listView;
	/** 列表无数据 */
	protected View emptyView;
	protected ImageView emptyIco;
	protected TextView emptyTextView;
	/** 滑动加载 */
	protected XPullView xPullView;
	/** 回到顶部 */
	private Button upBtn;
	/**
	 * Last page requested; refresh resets it to 1 and each load-more raises it by one.
	 */
	private int pageNo = 1;
	protected boolean isShow = true;
	protected LinearLayout bottomLayout;
	
	private TextView titleName;
	
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	@Override
	protected void changeSkin() {
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.base_activity_xpgridview);
	}

	@Override
	public void initView() {
		// These lookups must run before setListener, which uses upBtn and listView. Load-more
		// starts disabled until isShowLoadMore finds more items on the server.
		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyIco = (ImageView) findViewById(R.id.base_listview_empty_ico);
		emptyTextView = (TextView) findViewById(R.id.base_listview_empty_text);
		emptyView.setVisibility(View.GONE);
		upBtn = (Button) findViewById(R.id.base_listview_upbtn);
		upBtn.setVisibility(View.GONE);
		bottomLayout=(LinearLayout) findViewById(R.id.base_listview_bottomLayout);
		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);
		listView = (GridView) findViewById(R.id.base_gridview_gridviewId);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(getTitleName());
		setListAdapter(listView);
	}
	
	/**
	 * @todo:是否启用加载更多
	 * @param data
	 * 
	 */
	public void isShowLoadMore(List data) {
		// Load-more stays on only while the server total exceeds the loaded count: totalcount 45
		// with 20 items enables it, while 45 items or a null list disables it.
		if (null != data && totalcount > data.size()) {
			xPullView.setPullLoadEnable(true);
		} else {
			xPullView.setPullLoadEnable(false);
		}
	}

	/**
	 * @todo:列表无数据时启用，默认提示：暂无此信息
	 * @param data
	 * 
	 */
	public void isShowEmptyView(List data) {
		isShowEmptyView(data, "暂无此信息", R.drawable.bigcircle1);
	}

	/**
	 * @todo:列表无数据时启用
	 * @param data
	 * @param emptyText
	 *            提示信息
	 * @param resId
	 *            背景图片
	 * 
	 */
	public void isShowEmptyView(List data, String emptyText, int resId) {
		if (null != data && !data.isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		// The text and image are set even when the empty view stays hidden; a resId of 0 falls
		// back to the default image.
		emptyTextView.setText(emptyText);
		resId = (resId == 0) ? R.drawable.bigcircle1 : resId;
		emptyIco.setImageResource(resId);
	}

	@Override
	public void setListener() {
		// 回到顶部
		upBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With isShow on, the button appears once firstVisibleItem reaches 10 and hides
				// below that. The visibility checks make each animation play only when the state
				// changes, not on every scroll event.
				if (isShow) {
					if (firstVisibleItem >= 10 && upBtn.getVisibility() == View.GONE) {
						Animation animation = AnimationUtils.loadAnimation(context, yb.lib.R.anim.push_down_in);
						upBtn.setVisibility(View.VISIBLE);
						upBtn.startAnimation(animation);
					} else if (firstVisibleItem < 10 && upBtn.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(context, yb.lib.R.anim.push_down_out);
						upBtn.setVisibility(View.GONE);
						upBtn.startAnimation(animation);
					}
				}
			}
		});
	}
	
	public void addBottomView(View v){
		bottomLayout.addView(v);
	}

	public void hideUpBtn() {
		// Stops the scroll handler from changing the button; a button already shown stays visible.
		isShow = false;
	}

	protected abstract void getData(int loadType, int pageNo);

	/**
	 * Guards against overlapping loads: onRefresh or onLoadMore sets it, and only loadComplete
	 * clears it.
	 */
	boolean isReflash = false;

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getData(1, pageNo);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// pageNo advances before the request, e.g. from 1 to 2 on the first load-more.
			pageNo++;
			getData(2, pageNo);
		}
	}

	/**
	 * @todo:加载完成
	 */
	protected void loadComplete() {
		isReflash = false;
		if (null != listView) {
			// Both indicators are stopped, since either a refresh or a load-more may have been
			// running.
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	/**
	 * Total item count reported by the server; isShowLoadMore compares it with the loaded list
	 * size.
	 */
	protected int totalcount = 0;
}
