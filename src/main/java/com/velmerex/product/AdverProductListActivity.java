/*
 * Shows a paged list of subject entries for the id passed in the launching intent. Each entry is
 * drawn as one picture that opens ProductDetailActivity for its productId. setListAdapter reads
 * the intent, builds the adapter and loads page 1, and later pages come through getData. Each
 * response appends to dataList (cleared on page 1), toggles the empty view, enables load-more
 * while fewer items than the server's total are held, and refreshes the adapter. Rows are cached
 * per position in the inherited cacheSparse, and images load through the inherited mImageFetcher.
 */
package com.velmerex.product;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.ListViewBaseActivity;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.util.JsonUtil;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.base.entity.Subject;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdverProductListActivity extends ListViewBaseActivity {

	/**
	 * Sent as e.pid. It is set from the intent in setListAdapter, so a request made before then
	 * sends an empty string.
	 */
	private String id = "";
	private MyAdapter myAdapter;
	private List<Subject> dataList;

	/**
	 * Layout and display width are passed to the image loader for every row.
	 */
	private LinearLayout.LayoutParams params;
	private int width;

	@Override
	public void setView() {
		setContentView(R.layout.yb_product_adver_layout);
	}

	@Override
	protected String getTitleName() {
		// Falls back to a fixed default title when the intent has no "title" extra.
		String titleName = getIntent().getStringExtra("title");
		if (titleName == null) {
			titleName = "专题页";
		}
		return titleName;
	}

	@Override
	protected void getData(int typen, int pageNo) {
		getDateList(pageNo);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		id = getIntent().getStringExtra("id");
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		width = Utils.getDisplayWidth(context);
		dataList = new ArrayList<Subject>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		// Loads the first page at once, so the list fills without a pull.
		getDateList(1);
	}

	private void getDateList(final int pageNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.pid", id);
		map.put("e.shopId", ContentUtils.getShopId(context));
		// The page number itself goes out as e.offset, e.g. 2 for the second page.
		map.put("e.offset", pageNo);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_SUBJECT,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// Page 1 replaces the list; later pages append.
				if (pageNo == 1) {
					dataList.clear();
				}
				String res = JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "list");
				List<Subject> list = JsonUtil.toObjectList(res, Subject.class);
				if (list != null) {
					dataList.addAll(list);
				}
				if (dataList == null || dataList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// The total comes from data.total and must parse as an integer. E.g. with total 25
				// and 25 items held, load-more turns off; with 20 held it stays on.
				int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "total"));
				if (dataList == null || dataList.size() >= totalCount) {
					xPullView.setPullLoadEnable(false);
				} else {
					xPullView.setPullLoadEnable(true);
				}
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}

		});
		apiCaller.call(requestEntity, this);
	}

	private class MyAdapter extends BaseAdapter {


		private int lastPosition = -1;

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh listener is set on each bind, so a cached view opens the product at its
			// current position.
			View v = getViewItem(position);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("productId",
							dataList.get(position).productId);
					startActivity(intent);

				}
			});
			return v;
		}

		private View getViewItem(final int position) {
			// item views are cached per position through soft references
			View view;
			ViewHolder holder;
			// A cache miss and a view freed by the collector both lead to inflating a new row.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}

			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.yb_product_adver_list_item, null);

				holder = new ViewHolder(view);
				view.setTag(holder);
				// The cache is keyed by position and convertView is not used, so a row is reused
				// only at its own index.
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The image loads again on every bind, whether the row was cached or not.
			mImageFetcher.loadImage(dataList.get(position).picture,
					holder.imageView, params, width);

			return view;
		}

		class ViewHolder {
			ImageView imageView;

			public ViewHolder(View v) {
				imageView = (ImageView) v.findViewById(R.id.imageView);
			}

		}

	}


}
