/*
 * Shows the shop's categories in a pull-to-refresh RecyclerView and opens CategoryActicity when a
 * row is tapped. Creating the view sets up the list and calls onRefresh. onRefresh sets a busy
 * flag and sends one request with the shop id. The response callback clears the flag through
 * loadComplete, parses the JSON "data" array into dataList and redraws the adapter. It also keeps
 * the raw array text in categoryStr, so a row click can pass the whole list and the row index to
 * the next screen.
 */
package com.velmerex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.view.recycleView.view.LoadMoreRecyclerView;
import com.velmerex.R;
import com.velmerex.base.entity.Category;
import com.velmerex.product.CategoryActicity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类别
 */
public class CategoryFragment extends SkinableFragment implements IXListViewListener {

	private XPullView xPullView;
	private Intent intent;
	private LoadMoreRecyclerView recyclerView;
	private MyAdapter myAdapter;

	/**
	 * Stays null until a response brings a non-empty array; the adapter counts null as zero rows.
	 */
	private List<Category> dataList;
	private int icoSize;
	private String categoryStr = "";

	@Override
	protected void changeSkin() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_main, null);
		init(view);
		return view;
	}

	private void init(View v) {
		setTitleStytle(v);
		v.findViewById(R.id.go_home).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.title_name)).setText("分类");
		// Divides the dimension in pixels by the screen density. For example, 80 px at density 2
		// gives 40, which is used as both width and height when each icon loads.
		icoSize = (int) (getResources().getDimension(R.dimen.x40) / Utils.getDensity(context));
		xPullView = (XPullView) v.findViewById(R.id.base_listview_xpullView);
		xPullView.setPullEnable(true);
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);

		recyclerView = (LoadMoreRecyclerView) v.findViewById(R.id.find_listView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
		myAdapter = new MyAdapter();
		recyclerView.setAdapter(myAdapter);
		onRefresh();

	}

	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(URLUtils.CATALOGS_ONE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {

			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Runs before parsing, so the busy flag and the pull indicators are reset whatever
				// the response holds.
				loadComplete();
				categoryStr = JsonUtil.getJsonValueByKey(result, "data");

				// A null, empty or "[]" payload keeps the previous dataList, so a refresh that
				// returns nothing leaves the rows already shown.
				if (categoryStr != null && !"".equals(categoryStr) && !"[]".equals(categoryStr)) {
					dataList = JsonUtil.toObjectList(categoryStr, Category.class);
				}

				myAdapter.notifyDataSetChanged();

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				myAdapter.notifyDataSetChanged();
			}

		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * onRefresh and onLoadMore share this busy flag. It is set before a request and cleared only
	 * in loadComplete, which both response paths call, so any pull made while a request is pending
	 * is ignored.
	 */
	boolean isReflash = false;

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getData();
		}
	}

	private int pageNo = 1;

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			++pageNo;
			getData();
		}
	}

	/**
	 * Stops both indicators because either kind of pull may have started the request.
	 */
	protected void loadComplete() {
		isReflash = false;
		xPullView.stopRefresh();
		xPullView.stopLoadMore();
	}

	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

		@Override
		public int getItemCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			holder.categoryName.setText(dataList.get(position).name);
			holder.categoryDes.setText(dataList.get(position).threeProductNames);

			mImageFetcher.loadImage(dataList.get(position).url, holder.categoryIco, icoSize, icoSize);

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.yb_category_item, parent, false));
		}

		class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			ImageView categoryIco;
			TextView categoryName;
			TextView categoryDes;

			public MyViewHolder(View view) {
				super(view);
				categoryIco = (ImageView) view.findViewById(R.id.category_ico);
				categoryName = (TextView) view.findViewById(R.id.category_name);
				categoryDes = (TextView) view.findViewById(R.id.category_categoryList);
				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CategoryActicity.class);
				// Sends the tapped row index together with the raw JSON text of the whole list,
				// not a single Category.
				intent.putExtra("position", getPosition());
				intent.putExtra("category", categoryStr);
				// Starts through the host activity with request code 15, so Android delivers the
				// result to that activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, 15);
			}
		}
	}
}
