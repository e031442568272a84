/*
 * Shows a paged list of recommended products for the current shop, either as a one-column list or
 * a two-column grid, with tabs that re-sort by default order, by price (the direction can be
 * toggled) or by order type 6. initView wires the views and loads page 1. onRefresh and onLoadMore
 * reach getdata only while isReflash is false, and loadComplete clears the flag after success or
 * failure. Both adapters get the same data list on every response, so switching layout needs no
 * reload. A scroll listener hides the tab bar, list header and bottom bar after sustained upward
 * finger motion and shows the bars again on sustained downward motion. An item click either adds
 * the product to the cart with a flying animation or opens its detail page.
 */
package com.velmerex.mine;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.util.JsonUtil;
import com.view.MyItemClickListener;
import com.view.recycleView.GridSpacingItemDecoration;
import com.view.recycleView.listener.OnBothRefreshListener;
import com.view.recycleView.view.RefreshRecycleView;
import com.velmerex.R;
import com.velmerex.base.DividerItemDecoration;
import com.velmerex.mine.adapter.ProductGridAdapter;
import com.velmerex.mine.adapter.ProductLinearAdapter;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.AddShoppingCart;
import com.velmerex.product.Bean.Product;
import com.velmerex.product.ProductDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommGreatListActivity extends SkinableActivity implements
		View.OnClickListener, OnBothRefreshListener,MyItemClickListener{
	private ImageView rightView;
	private RefreshRecycleView contentListView;
	private LinearLayoutManager linearLayoutManager;
	private GridSpacingItemDecoration gridSpacingItemDecoration;
	private GridLayoutManager gridLayoutManager;
	private View emptyView;
	private ProductLinearAdapter contentAdapter;
	private ProductGridAdapter contentGridAdapter;
	private TextView tab1Tv, tab2Tv, tab3Tv;
	private AddShoppingCart addShoppingCart;
	private View tab1, tab2, tab3;
	private View tabLayout;
	private ImageView tab2Arrow;
	private View bottomLayout;
	private TextView ShoppingCartTotalTv;
	/**
	 * The dy of the previous scroll event, compared with the current dy to tell whether the
	 * direction has held.
	 */
	private int lastY;
	private Animation animationUp;
	private Animation animationDown;
	private Animation animationUp2;
	private Animation animationDown2;
	private AddCarAnim addCarAnim;
	private List<Product> data; // list中的数据
	private DividerItemDecoration dividerItemDecoration;
	/**
	 * Run counter for same-direction scroll events. It is capped at 5 and can go negative, and
	 * reaching 5 fires the show or hide step.
	 */
	private int flag;
	/**
	 * 1 means the linear layout and 2 means the grid. Only the right_image button toggles it.
	 */
	private int showType = 1;
	/**
	 * Sent as e.orderBy: 0 from tab 1, 5 from the price tab and 6 from tab 3.
	 */
	private int orderBy = 0;
	/**
	 * Sent as e.isDesc, holding either "" or "1". It flips only when the price tab is clicked
	 * while its arrow is already showing.
	 */
	private String priceOrder = "";
	boolean isReflash = false;// 防止重复请求
	/**
	 * One-based page sent as e.offset. A refresh resets it to 1, load-more increments it before
	 * the request, and some failures step it back.
	 */
	private int pageNo = 1;
	private View headView;

	@Override
	protected void changeSkin() {
	}



	/**
	 * 设置不允许划动
	 */
	@Override
	public void setSwipe() {
		isSwipe=false;
	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_mine_recomment_product);

		// Loaded once and reused. animationUp and animationDown hide and show the tab bar and
		// header, while animationDown2 and animationUp2 hide and show the bottom bar.
		animationUp = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		animationDown = AnimationUtils.loadAnimation(context,
				R.anim.push_up_in);
		animationUp2 = AnimationUtils.loadAnimation(context,
				R.anim.push_down_in);
		animationDown2 = AnimationUtils.loadAnimation(context,
				R.anim.push_down_out);
	}

	/**
	 * Builds the query from pageNo, a fixed page size of 15, the current sort fields and the shop
	 * id, then posts it. Both callbacks call loadComplete first, which reopens refresh and
	 * load-more.
	 */
	private void getdata(final int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.offset", pageNo);
		map.put("e.pageSize", 15);
		map.put("type", 1);
		map.put("e.isDesc", priceOrder); // 价格的排序
		map.put("e.orderBy", orderBy); // 排序类型：0综合排序，5价格
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.QUERY_RECOMED_PRODUCT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				String listJson = JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "list");
				// Page 1 replaces the list, so a re-sort or pull-to-refresh drops the old rows.
				// Later pages append to it.
				if (pageNo == 1) {
					data = JsonUtil.toObjectList(listJson,
							Product.class);
				} else {
					data.addAll(JsonUtil.toObjectList(listJson,
							Product.class));
				}
				int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "total"));
				// Load-more stays enabled until the rows held reach the server total. For example,
				// with a total of 40, page 2 holds 30 rows so more is allowed, and page 3 brings
				// 40 so it stops.
				if (data != null && data.size() >= totalCount) {
					contentListView.setIsHasMore(false);
				} else {
					contentListView.setIsHasMore(true);
				}
				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Both adapters are updated so the layout not on screen is already current when
				// the user toggles.
				contentAdapter.notifyDataSetChanged(data);
				contentGridAdapter.notifyDataSetChanged(data);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed page is asked for again by the next load-more; page 1 while no list
				// has loaded.
				if (pageNo > 1 || data == null) {
					// Example: a failed first load with no list moves pageNo to 0, so onLoadMore's
					// increment asks for page 1 again. A failed refresh after page 1 has loaded
					// leaves pageNo at 1.
					pageNo--;
				}
				// On failure the rows already loaded stay on screen, and the empty view appears
				// only if nothing has loaded.
				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				contentAdapter.notifyDataSetChanged(data);
				contentGridAdapter.notifyDataSetChanged(data);
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void initView() {
		ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay);
		ShoppingCartTotalTv.setVisibility(View.GONE);
		rightView = (ImageView) findViewById(R.id.right_image);
		rightView.setVisibility(View.VISIBLE);
		rightView.setImageResource(R.drawable.goodlist_v3_show_type);
		rightView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("精品推荐");
		headView = LayoutInflater.from(context).inflate(
				R.layout.yb_category_listview_head, null);

		tabLayout = findViewById(R.id.catory_tab_layout);
		bottomLayout = findViewById(R.id.home_bottom_bar);
		tab1 = findViewById(R.id.category_content_tab1);
		tab2 = findViewById(R.id.category_content_tab2);
		tab3 = findViewById(R.id.category_content_tab3);
		tab2Arrow = (ImageView) findViewById(R.id.category_content_tab2_arrow);

		tab1Tv = (TextView) findViewById(R.id.category_content_tab1_tv);
		tab2Tv = (TextView) findViewById(R.id.category_content_tab2_tv);
		tab3Tv = (TextView) findViewById(R.id.category_content_tab3_tv);
		// Starts on the default-order tab with the price arrow hidden. tab1 to tab3 are the
		// indicator views under the tab labels.
		tab1Tv.setSelected(true);
		tab1.setVisibility(View.VISIBLE);
		tab2Arrow.setVisibility(View.INVISIBLE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);
		contentListView = (RefreshRecycleView) findViewById(R.id.base_listview_xpullView);
		contentListView.setOnBothRefreshListener(this);
		// This header is the view the scroll listener slides out and back in.
		contentListView.AddTopView(headView); // 添加头部view
		contentAdapter = new ProductLinearAdapter<Product>(mImageFetcher,context); // 商品列表
		contentGridAdapter = new ProductGridAdapter<Product>(mImageFetcher,context);
		contentGridAdapter.setOnItemClickListener(this);
		contentAdapter.setOnItemClickListener(this);


			gridLayoutManager = new GridLayoutManager(this, 2);
		linearLayoutManager = new LinearLayoutManager(context);


		// Starts in linear mode to match showType 1.
		contentListView.setLayoutManager(linearLayoutManager,contentAdapter);

		contentListView.setPullEnable(true);
		contentListView.setPullLoadEnable(true);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);
		View cart_btn = findViewById(R.id.home_rdbt4); // 购物车
		FrameLayout animation_viewGroup = (FrameLayout) findViewById(R.id.animationLayout);
		addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
		// Set directly rather than through onRefresh, so pulls and load-mores are ignored until
		// the first response reaches loadComplete.
		isReflash = true;
		getdata(1);
		AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);

	}



	@Override
	public void setListener() {
		findViewById(R.id.category_content_tab1_layout).setOnClickListener(this);
		findViewById(R.id.category_content_tab2_layout).setOnClickListener(this);
		findViewById(R.id.category_content_tab3_layout).setOnClickListener(this);
		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		findViewById(R.id.home_1_layout4).setOnClickListener(this);
		findViewById(R.id.home_1_layout5).setOnClickListener(this);
		contentListView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Positions 0 and 1 count as the top. There the header returns if the tab bar is
				// showing but the header was hidden.
				if (contentListView.recyclerView.getFirstVisiblePosition() == 0||contentListView.recyclerView.getFirstVisiblePosition()==1) { // 当listview滑动到最上面时
					if (tabLayout.getVisibility() == View.VISIBLE) { // 头部是展示时
						if (headView.getVisibility()==View.GONE) {
							headView.startAnimation(animationDown);
							headView.setVisibility(View.VISIBLE);
						}
					}
				}
				// Trace from rest: the first event with dy 10 meets lastY 0 and drops flag to -1.
				// The next six events with dy 10 raise it to 5 and fire, and each reversal lowers
				// it by only one.
				if ((lastY < 0 && dy < 0) || (lastY > 0 && dy > 0)) {
					flag++;
					if (flag > 5) {
						flag = 5;
					}
				} else {
					flag--;
				}
				lastY = dy;
				if (flag >= 5) {
					flag = 0;

					// Positive dy means the content moves up. The bars are hidden only once the
					// list has left its first row.
					if (dy > 0) { // 手指向上滑动时
						if (contentListView.recyclerView.getFirstVisiblePosition() > 0) { // 当列表不在顶部时，才做动画

							if (tabLayout.getVisibility() == View.VISIBLE) { // 头部可见时
								tabLayout.startAnimation(animationUp);
								tabLayout.setVisibility(View.GONE);
								headView.startAnimation(animationUp); // 使listview的头部消失
								headView.setVisibility(View.GONE);
							}
							if (bottomLayout.getVisibility() == View.VISIBLE) {
								bottomLayout.startAnimation(animationDown2);
								bottomLayout.setVisibility(View.GONE);
							}
						}
					} else {
						// Sustained downward motion shows the tab bar and bottom bar at any
						// position. The header comes back only through the near-top check above.
						if (tabLayout.getVisibility() == View.GONE) {
							tabLayout.startAnimation(animationDown);
							tabLayout.setVisibility(View.VISIBLE);
						}
						if (bottomLayout.getVisibility() == View.GONE) {
							bottomLayout.setVisibility(View.VISIBLE);
							bottomLayout.startAnimation(animationUp2);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The bottom-bar items finish with result codes 0, 1, 2 and 4 for the caller, except the
		// fourth item, which opens the cart and keeps this screen.
		switch (v.getId()) {
			case R.id.home_1_layout1:
				setResult(0);
				finish();
				break;
			case R.id.home_1_layout2:
				setResult(1);
				finish();
				break;
			case R.id.home_1_layout3:
				setResult(2);
				finish();
				break;
			case R.id.home_1_layout4:
				intent = new Intent(context, ShoppingCarActivity.class);
				startActivity(intent);
				break;
			case R.id.home_1_layout5:
				setResult(4);
				finish();
				break;
			// The layout manager and adapter are swapped together. Both adapters already hold
			// data, so nothing is refetched.
			case R.id.right_image: // 切换展示方式
				if(showType == 1){
					showType = 2;
					rightView.setImageResource(R.drawable.goodlist_v3_show_type_list);
					contentListView.setLayoutManager(gridLayoutManager,contentGridAdapter);
				} else {
					showType = 1;
					rightView.setImageResource(R.drawable.goodlist_v3_show_type);
					contentListView.setLayoutManager(linearLayoutManager,contentAdapter);
				}
				break;
			case R.id.category_content_tab1_layout:
				tab1.setVisibility(View.VISIBLE);
				tab2.setVisibility(View.GONE);
				tab3.setVisibility(View.GONE);
				orderBy = 0;
				tab1Tv.setSelected(true);
				tab2Tv.setSelected(false);
				tab3Tv.setSelected(false);
				tab2Arrow.setVisibility(View.INVISIBLE);
				// The new orderBy is stored even when onRefresh skips the fetch because a request
				// is running. It then takes effect on the next request.
				onRefresh();
				break;
			case R.id.category_content_tab3_layout:
				orderBy = 6;
				tab2Arrow.setVisibility(View.INVISIBLE);
				tab1.setVisibility(View.GONE);
				tab2.setVisibility(View.GONE);
				tab3.setVisibility(View.VISIBLE);
				tab1Tv.setSelected(false);
				tab2Tv.setSelected(false);
				tab3Tv.setSelected(true);
				onRefresh();
				break;
			case R.id.category_content_tab2_layout:
				orderBy = 5;
				// A first click on the price tab only shows the arrow with the current direction.
				// Clicking again while the tab is selected flips priceOrder and the arrow image.
				if (tab2Arrow.getVisibility() == View.VISIBLE) {
					if (priceOrder.equals("")) {
						priceOrder = "1";
						tab2Arrow
								.setImageResource(R.drawable.icon_arrow_green_down);
					} else {
						priceOrder = "";
						tab2Arrow
								.setImageResource(R.drawable.icon_arrow_green_up);
					}
				}
				tab1.setVisibility(View.GONE);
				tab2Arrow.setVisibility(View.VISIBLE);
				tab2.setVisibility(View.VISIBLE);
				tab3.setVisibility(View.GONE);
				tab1Tv.setSelected(false);
				tab2Tv.setSelected(true);
				tab3Tv.setSelected(false);
				onRefresh();
				break;
		}

	}

	@Override
	public void onRefresh() {
		// The guard keeps a second request from starting while one is running.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getdata(1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// Incremented before the request. A failure in getdata steps it back so the same page
			// is asked for again.
			pageNo++;
			getdata(2);
		}
	}

	/**
	 * Runs on both success and failure, which keeps isReflash from staying true and blocking later
	 * loads.
	 */
	protected void loadComplete() {
		isReflash = false;
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
	}

	@Override
	public void goHome(View v) {
		// Leaving by home or back returns result 0, the same code as the first bottom-bar item.
		setResult(0);
		super.goHome(v);
	}

	@Override
	public void onBackPressed() {
		setResult(0);
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		this.addCarAnim.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onItemClick(View v, ImageView imgview,int position) {
		switch (v.getId()) {
			case R.id.category_content_list_item_shoppingCart:
				// The bottom bar is shown first so the cart button that the flying animation
				// targets is on screen.
				if (bottomLayout.getVisibility() == View.GONE) {
					bottomLayout.setVisibility(View.VISIBLE);
					bottomLayout.startAnimation(animationUp2);
				}
				addCarAnim.doAnim(imgview);
				if (addShoppingCart == null) {
					addShoppingCart = new AddShoppingCart();
				}
				addShoppingCart.AddCart(ShoppingCartTotalTv, context, data.get(position).id, 1,
						1);
				break;
			default:
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", data.get(position).id);
				intent.putExtra("catalogID", data.get(position).catalogID);
				context.startActivity(intent);
				break;
		}
	}
}
