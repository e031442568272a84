/*
 * Shows the reviews of the product whose productId is in the launching intent, under a header with
 * the average score, a star bar and the good-review percentage. initView wires the pull view and
 * adapter, then loads page 1. onRefresh reloads page 1 and onLoadMore asks for the next page. Both
 * share the isReflash flag, so a pull is ignored while an earlier pull's request is pending. Each
 * response fills the header, appends reviews, enables load-more while fewer reviews than the
 * server's total are held, and toggles the empty view. loadComplete, called on success and on
 * failure, clears the flag and stops the pull animations.
 */
package com.velmerex.product;

import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.MyRatingBar;
import com.view.MyRatingBarEva;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.product.Bean.ProductEva;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaProductActivity extends SkinableActivity implements
		IXListViewListener {

	private TextView totalEvaTv, evaPercentageTv;
	private List<ProductEva> EvaList;
	private MyRatingBarEva myRatingBarEva;
	/**
	 * Row views by position, held softly so the collector can free them under memory pressure.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	protected View emptyView;
	protected XPullView xPullView;
	protected ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Last page requested; advanced in onLoadMore and reset to 1 in onRefresh.
	 */
	private int pageNo = 1;
	int count = 1;
	/**
	 * True while a pull-triggered request is pending; cleared by loadComplete.
	 */
	boolean isReflash = false;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_eva_layout);
	}

	@Override
	public void initView() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText(Html.fromHtml("商品评论"));

		myRatingBarEva = (MyRatingBarEva) findViewById(R.id.eva_ratingbarId);
		// The header bar only displays the average and takes no input.
		myRatingBarEva.setEnabled(false);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);

		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		// Load-more stays off until a response shows that more reviews exist.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);

		listView = (ListView) findViewById(R.id.base_listview_listviewId);
		totalEvaTv = (TextView) findViewById(R.id.eva_totalEVa);
		evaPercentageTv = (TextView) findViewById(R.id.eva_totalPre);

		EvaList = new ArrayList<ProductEva>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		myRatingBarEva.setStarDrawable(R.drawable.v3_icon_star_off, R.drawable.yb_eva_front_bg);// 读入星星图片
		myRatingBarEva.setStarAttribute(5, 25, 1); // 设置星星数量、宽度、间隙
		myRatingBarEva.setStar(0.0f);

		setValue();

		// The first load uses type 1 directly, without setting isReflash.
		getData(1, 1);
	}

	private void setValue() {

	}

	/**
	 * With type 1, pageNo is kept when a request fails. Any other type appends to the list and
	 * steps pageNo back on failure.
	 */
	protected void getData(final int type, int pageNo) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("e.offset", pageNo);
		// pageNo goes out as e.offset with a fixed e.pageSize of 15.
		map.put("e.pageSize", 15);
		map.put("e.productId", getIntent().getStringExtra("productId"));
		RequestEntity requestEntity = new RequestEntity(URLUtils.COMMENT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this.context) {
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			public void onResponseSuccess(String result) {
				int totalcount = 0;
				super.onResponseSuccess(result);
				loadComplete();
				// type 1 reloads the list from the first page
				if (type == 1) {
					EvaList.clear();
				}

				String totalLevel = JsonUtil.getJsonValueByKey(result, "totalLevel");
				String goodRate = JsonUtil.getJsonValueByKey(result, "goodRate");
				// Header parse errors are caught so the list still updates. E.g. goodRate 0.953
				// becomes 95.3 to one decimal, and totalLevel 4.5 lights four and a half stars.
				try {
					evaPercentageTv.setText(Utils.keepDecimal(Float.parseFloat(goodRate) * 100, 1) + "%好评");
					totalEvaTv.setText(totalLevel + "分");
					myRatingBarEva.setStar(Float.parseFloat(totalLevel));

				} catch (Exception e) {
					e.printStackTrace();
				}
				String res = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "list");
				// The total is read from the top level of the response, not from data, and must
				// parse as an integer.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total"));
				// An empty string or "[]" adds nothing, so the list keeps what it already holds.
				if (res != null && !"".equals(res) && !"[]".equals(res))
					EvaList.addAll(JsonUtil.toObjectList(res, ProductEva.class));
				// E.g. with total 40 and 30 held, load-more stays on; once 40 are held it turns
				// off.
				if (EvaList.size() >= totalcount) {
					xPullView.setPullLoadEnable(false);
				} else {
					xPullView.setPullLoadEnable(true);
				}
				if (EvaList == null || EvaList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				myAdapter.notifyDataSetChanged();
			}

			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed page is asked for again on the next load-more.
				if (type != 1) {
					EvaProductActivity.this.pageNo--;
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EvaList == null ? 0 : EvaList.size();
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
			View view;
			// Rows are cached by position and convertView is ignored. A cleared soft reference
			// means the row is inflated again.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}

			final ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.yb_eva_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.evaNameTv.setText(EvaList.get(position).nickname);

			holder.evaContentTv.setText(EvaList.get(position).content);

			holder.evaTimeTv.setText(EvaList.get(position).createTime);

			// commentLevel must be an integer string; it sets the row bar's progress.
			holder.myRatingBarEva.setProgress(Integer.parseInt(EvaList.get(
					position).commentLevel));

			return view;
		}

		class ViewHolder {
			private TextView evaNameTv, evaContentTv, evaTimeTv, replyTv;
			private LinearLayout contentImgLayout;
			private MyRatingBar myRatingBarEva;

			public ViewHolder(View v) {
				super();
				evaNameTv = (TextView) v.findViewById(R.id.eva_item_evaName);
				evaContentTv = (TextView) v
						.findViewById(R.id.eva_item_evaContent);
				evaTimeTv = (TextView) v.findViewById(R.id.eva_item_time);
				replyTv = (TextView) v.findViewById(R.id.eva_item_evaReply);
				contentImgLayout = (LinearLayout) v
						.findViewById(R.id.eva_item_evaContentImgLayout);
				myRatingBarEva = (MyRatingBar) v
						.findViewById(R.id.eva_item_ratingbarId);
			}

		}

	}

	@Override
	public void onRefresh() {
		// Refresh is ignored while a pull-triggered request is pending.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getData(1, pageNo);
		}
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request runs. pageNo advances before sending and goes back if the
		// request fails.
		if (!isReflash) {
			isReflash = true;
			pageNo++;
			getData(2, pageNo);
		}
	}

	/**
	 * Both response callbacks call this, so the flag resets when a request ends either way.
	 */
	protected void loadComplete() {
		isReflash = false;
		// listView is assigned in initView just before xPullView is used, so this check passes
		// once the views are set up.
		if (listView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

}
