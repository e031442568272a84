/*
 * Shows a recommended-products screen whose RecyclerView switches between a two-column grid and a
 * single-column list with dividers when the title bar's right image is tapped. initView builds
 * both adapters and both layout managers once, starts in grid mode and attaches a header image.
 * onClick then swaps the adapter, layout manager and divider together. Pull-to-refresh and
 * load-more share the isReflash flag and the pageNo counter, which getData releases through
 * loadComplete. Row taps in either adapter open ProductDetailActivity, and the cart icon on list
 * rows plays the add-to-cart animation from that row's image.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Test;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.view.recycleView.RecyclerViewHeader;
import com.view.recycleView.view.LoadMoreRecyclerView;
import com.velmerex.R;
import com.velmerex.base.DividerItemDecoration;
import com.velmerex.product.ProductDetailActivity;

public class RecommList2Activity extends SkinableActivity implements
		OnClickListener, IXListViewListener {
	/**
	 * Starts at 2 to match the grid adapter and icon set in initView; onClick flips it between 1
	 * and 2.
	 */
	private int showType = 2;
	private LoadMoreRecyclerView contentListView;
	private ImageView rightView;
	private XPullView xPullView;
	/**
	 * Set by onRefresh and onLoadMore so that a second pull is ignored until loadComplete clears
	 * it.
	 */
	boolean isReflash = false;

	private MyAdapter contentAdapter;
	private MyGridAdapter contentGridAdapter;
	private GridLayoutManager gridLayoutManager;
	private LinearLayoutManager linearLayoutManager;
	private DividerItemDecoration dividerItemDecoration;

	private View emptyView;
	private AddCarAnim addCarAnim;

	/**
	 * Page to request: reset to 1 on refresh and incremented before each load-more.
	 */
	private int pageNo = 1;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setSwipe() {
		isSwipe = false;
	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_mine_recomment_product2);

	}

	private void getdata() {

	}

	@Override
	public void initView() {
		rightView = (ImageView) findViewById(R.id.right_image);
		rightView.setVisibility(View.VISIBLE);
		// This is the same drawable onClick sets when entering grid mode, so the icon agrees with
		// the starting grid layout.
		rightView.setImageResource(R.drawable.goodlist_v3_show_type_list);
		rightView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("精品推荐");

		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		xPullView.setPullLoadEnable(true);
		xPullView.setPullEnable(true);
		xPullView.setIXListViewListener(this);

		// Created once and attached only in list mode; onClick removes it when returning to grid,
		// so each toggle leaves at most one copy attached.
		dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);

		contentListView = (LoadMoreRecyclerView) findViewById(R.id.base_listview_listviewId);

		contentAdapter = new MyAdapter();
		contentGridAdapter = new MyGridAdapter();
		gridLayoutManager = new GridLayoutManager(this, 2);// 定义两列
		linearLayoutManager = new LinearLayoutManager(context);
		// The grid adapter with the two-column manager is the starting state, matching showType 2.
		contentListView.setAdapter(contentGridAdapter);
		contentListView.setLayoutManager(gridLayoutManager);

		RecyclerViewHeader header = RecyclerViewHeader.fromXml(context,
				R.layout.yb_recomm_list_head);
		header.attachTo(contentListView);
		ImageView headImg = (ImageView) header.findViewById(R.id.headImg);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);

		// 获取加入购物车图标
		View cart_btn = findViewById(R.id.home_rdbt4);
		FrameLayout animation_viewGroup = (FrameLayout) findViewById(R.id.animationLayout);
		// One shared animation instance serves every list row's cart tap; onLowMemory forwards to
		// it.
		addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);

		mImageFetcher.loadImage(Test.getUrl(), headImg);
		getdata();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// showType: 1 = list, 2 = grid
			if (showType == 1) {
				showType = 2;
				rightView
						.setImageResource(R.drawable.goodlist_v3_show_type_list);
				// Removing the divider before the swap keeps list dividers off the grid, and it
				// pairs with the add in the else branch.
				contentListView.removeItemDecoration(dividerItemDecoration);
				contentListView.setAdapter(contentGridAdapter);
				contentListView.setLayoutManager(gridLayoutManager);
			} else {
				showType = 1;
				rightView.setImageResource(R.drawable.goodlist_v3_show_type);
				contentListView.addItemDecoration(dividerItemDecoration);
				contentListView.setAdapter(contentAdapter);
				contentListView.setLayoutManager(linearLayoutManager);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Calls loadComplete straight away, so each refresh or load-more clears its flag and stops the
	 * indicators within the same call.
	 */
	private void getData(int type, int pageNo) {

		loadComplete();

	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// A refresh always restarts from page 1, whatever load-more had reached.
			pageNo = 1;
			getData(1, pageNo);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// pageNo advances before the request, so the first load-more after a refresh asks for
			// page 2.
			pageNo++;
			getData(2, pageNo);
		}
	}

	/**
	 * Stops both indicators whichever action started, since isReflash lets only one run at a time.
	 */
	protected void loadComplete() {
		isReflash = false;
		xPullView.stopRefresh();
		xPullView.stopLoadMore();
	}

	@Override
	public void goHome(View v) {
		// RESULT_CANCELED is set on both the home and back exits.
		setResult(RESULT_CANCELED);
		super.goHome(v);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		// Forwarded to the animation before the superclass handles low memory.
		addCarAnim.onLowMemory();
		super.onLowMemory();

	}

	private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			// Fixed count of 25 rows, and every position is bound with the same data.
			return 25;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			// The check always passes, because onCreateViewHolder creates only MyListViewHolder
			// rows.
			if (holder instanceof MyListViewHolder) {
				final MyListViewHolder mHolder = (MyListViewHolder) holder;
				mHolder.productNameTv.setText("乳品糕点");
				// The Html markup renders the currency sign small and the 45 large, followed by
				// .0, giving ￥45.0.
				mHolder.productPriceTv.setText(Html.fromHtml("<small>￥</small><big>"
						+ 45 + "</big>" + ".0"));
				mHolder.productUnitTv.setText("(8枚/盒 18x12.5x4cm)");
				mImageFetcher.loadImage(Test.getUrl(),
						mHolder.productIco);
				// A new listener is set on each bind, replacing the one from the holder's previous
				// position, so the animation starts from the image of the row now shown.
				mHolder.shoppingCartIco.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						addCarAnim.doAnim(mHolder.productIco);
					}
					
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			final View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.yb_product_item, parent, false);
			return new MyListViewHolder(view);
		}

		class MyListViewHolder extends RecyclerView.ViewHolder implements
				OnClickListener {
			ImageView productIco, shoppingCartIco;
			TextView productNameTv, productPriceTv, productUnitTv;

			public MyListViewHolder(View v) {
				super(v);
				productIco = (ImageView) v
						.findViewById(R.id.category_content_list_item_ico);
				shoppingCartIco = (ImageView) v
						.findViewById(R.id.category_content_list_item_shoppingCart);
				productNameTv = (TextView) v
						.findViewById(R.id.category_content_list_item_name);
				productPriceTv = (TextView) v
						.findViewById(R.id.category_content_list_item_price);
				productUnitTv = (TextView) v
						.findViewById(R.id.category_content_list_item_unit);
				// A whole-row tap opens ProductDetailActivity with no extras, the same for every
				// row.
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ProductDetailActivity.class);
				context.startActivity(intent);
			}
		}
	}

	private class MyGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return 25;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			// The unchecked cast holds because onCreateViewHolder returns only MyGridViewHolder.
			MyGridViewHolder mHolder = (MyGridViewHolder) holder;
			mHolder.productNameTv.setText(Test.getflood());
			mHolder.productPriceTv.setText(Html.fromHtml("<small>￥</small><big>"
					+ 45 + "</big>" + ".0"));
			mImageFetcher.loadImage(Test.getUrl(),
					mHolder.productIco);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.yb_recomm_list_item, parent, false);
			return new MyGridViewHolder(view);
		}

		class MyGridViewHolder extends RecyclerView.ViewHolder implements
				OnClickListener {
			ImageView productIco;
			TextView productNameTv, productPriceTv;

			public MyGridViewHolder(View v) {
				super(v);
				productIco = (ImageView) v
						.findViewById(R.id.category_content_list_item_ico);
				productNameTv = (TextView) v
						.findViewById(R.id.category_content_list_item_name);
				productPriceTv = (TextView) v
						.findViewById(R.id.category_content_list_item_price);
				// Grid cells have no cart icon, so a tap only opens the detail screen.
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ProductDetailActivity.class);
				context.startActivity(intent);

			}
		}
	}

}
