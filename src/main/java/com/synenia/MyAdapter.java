/*
 * Supplies the city list rows and drives the list's pinned section header. In the main list, row 0
 * is the shared hot-city view and every other row is inflated with a header only where
 * letterCharList marks a section start. The search list passes no letterCharList, so it shows no
 * headers. Scrolling passes the first visible item to the list, which asks getPinnedHeaderState
 * and configurePinnedHeader what header to draw. Tapping a row either starts a location request or
 * opens AreaSelectActivity with result code 9 set.
 */
package com.synenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.config.ContentUtils;
import com.location.LocateUtil;
import com.location.entity.Location;
import com.velmerex.R;
import com.velmerex.mine.AreaSelectActivity;

import java.util.List;

public class MyAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
		AbsListView.OnScrollListener {
	private Activity context;
	private List<Integer> letterCharList; // 对应首字母放置位置，不是首字母就是-1
	private List<String> data;
	private LayoutInflater mLayoutInflater;
	/**
	 * Last section-start position seen by configurePinnedHeader, used to name the header when
	 * scrolling back up.
	 */
	int lastPosition;
	private String[] title;
	private boolean isSearch = false;
	/**
	 * Returned as-is for row 0 of the main list instead of an inflated row.
	 */
	private View hotCityGridView;

	public MyAdapter(Activity context, List<String> data,
			List<Integer> letterCharList, String[] title, View hotCityGridView, boolean isSearch) {
		super();
		this.context = context;
		// Kept by reference, so when the activity refills the list, the rows change after the next
		// redraw.
		this.data = data;
		this.letterCharList = letterCharList;
		//索引
		this.title = title; 
		this.isSearch = isSearch;
		this.hotCityGridView = hotCityGridView;
	}

	public void setHotCityGridView(View hotCityGridView) {
		this.hotCityGridView = hotCityGridView;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * On a successful location, writes the city name into row 0 and refreshes; any exception from
	 * that update is printed and dropped.
	 */
	private class StarShowLocate implements LocateUtil.LocateCallback {

		@Override
		public void locateSuccess(Location location, AMapLocation aMapLocation) {
			if(location!=null){
				try {
					data.set(0, location.cityName);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}

		@Override
		public void locateFail(String address) {

		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mLayoutInflater == null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (!isSearch && position == 0) {
			view = hotCityGridView;
		} else {
			// A new row is inflated on every call; convertView is not reused.
			view = mLayoutInflater.inflate(R.layout.citylist_item, null, false);
			TextView textView1 = (TextView) view.findViewById(R.id.mainlist_item_tv01);
			TextView textView2 = (TextView) view
					.findViewById(R.id.mainlist_item_tv02);
			View tv01Layout = null;
			if(isSearch || position != 0)
				tv01Layout = view.findViewById(R.id.mainlist_item_tv01_layout);
				
			// A value of 0 or more is the title index of a section start. With no list, as in
			// search mode, the header area is hidden.
			if (letterCharList != null && letterCharList.get(position) >= 0) {
				if(tv01Layout!=null)
					tv01Layout.setVisibility(View.VISIBLE);
				textView1.setText(title[letterCharList.get(position)]);
			} else {
				if(tv01Layout!=null)
					tv01Layout.setVisibility(View.GONE);
			}
		
			textView2.setText(data.get(position));
			textView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A row with exactly this text starts a new location request, whose callback
					// rewrites row 0. Any other row opens AreaSelectActivity and sets result 9 on
					// the host first.
					if(data.get(position).equals("(点击定位)")){
						new LocateUtil(context,new
								StarShowLocate(),false, ContentUtils.databasepath).startLocation(-1);
					}else {
						Intent intent = new Intent(context,
								AreaSelectActivity.class);
						intent.putExtra("data", data.get(position));
						intent.putExtra("cityName", data.get(position));
						context.setResult(9, intent);
						context.startActivityForResult(intent, 11);
						context.overridePendingTransition(R.anim.push_right_in, R.anim.normal);
					}
				}
			});
			
		}

		return view;
	}

	/**
	 * 获得状态， 这儿就是当pinned headerView需要变换时抛出调用的。第一个参数即firstVisibleItem.
	 * 返回值：0 不显示，1 显示，2 被推上
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Example with letterCharList [0,1,-1,2]: position 1 is VISIBLE, and position 2 is
		// PUSHED_UP because row 3 starts the next section. Position 3, the last row, is GONE, as
		// are row 0 and out-of-range positions.
		if (position <= 0 || (position >= getCount())) {
			return PINNED_HEADER_GONE;
		}
		// 此项无匹配的字母，简单地中pinned header view不需要显示.
		if (letterCharList == null)
			return PINNED_HEADER_GONE;
		if ((position + 1) < getCount()) {
			int nextSectionPosition = letterCharList.get(position + 1);
			// 下一项为另一个indexter，当前section必须从current header
			// view中消息，所以告诉framework移动pinned header
			if (nextSectionPosition >= 0) {
				return PINNED_HEADER_PUSHED_UP;
			} else
				return PINNED_HEADER_VISIBLE;
		} else
			return PINNED_HEADER_GONE;
	}

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
			// A section start shows its own title and is remembered. A row above the remembered
			// start means the list scrolled back into the previous section, whose title index is
			// one less: lastPosition 3 with index 2, scrolled to 2, shows title[1]. Rows below
			// keep the current text.
			if(letterCharList.get(position)>=0){
			((TextView)v.findViewById(R.id.group_title)).setText(title[letterCharList.get(position)]);
			lastPosition = position;
		}else if(lastPosition>position){
			((TextView) v.findViewById(R.id.group_title)).setText(title[letterCharList.get(lastPosition)-1]);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

}
