/*
 * Shows a two-pane product browser. The left pane is an expandable list whose groups are
 * first-level categories passed in the launching intent as JSON. Its children are the second-level
 * categories of the open group, fetched per group and cached as JSON strings in categoryDatas.
 * Choosing a group or child sets childselectPosition and calls onRefresh, which pages products for
 * that second-level category into one shared data list fed to both a linear and a grid adapter.
 * Sort tabs set orderBy and priceOrder before refreshing, and isReflash lets only one product
 * request run until loadComplete clears it; scrolling the product list hides or reveals the sort
 * bar and bottom bar.
 */
package com.velmerex.product;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import com.util.ShowLog;
import com.util.Utils;
import com.view.MyItemClickListener;
import com.view.recycleView.listener.OnBothRefreshListener;
import com.view.recycleView.view.RefreshRecycleView;
import com.velmerex.R;
import com.velmerex.base.entity.Category;
import com.velmerex.mine.adapter.ProductGridAdapter;
import com.velmerex.mine.adapter.ProductLinearAdapter;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.Bean.Product;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActicity extends SkinableActivity implements
		OnClickListener, OnBothRefreshListener, MyItemClickListener {

	/** 加载图片宽高 */
	private int icoSize;

	private SlidingPaneLayout slidingPaneLayout;
	private ExpandableListView listView;
	private View categoryTab;
	private ImageView categoryTabIco;
	private TextView categoryTabName;
	/** 二级分类布局 */
	private View tabLayout;
	private View tab1, tab2, tab3;
	/** tab icon */
	private ImageView tab2Arrow;
	private TextView tab1Tv, tab2Tv, tab3Tv;
	private RefreshRecycleView contentListView;
	private View headView;
	private View bottomLayout;
	/** 加一动画 */
	private AddCarAnim addCarAnim;
	private AddShoppingCart addShoppingCart;
	/** 购物车商品数量和总价格显示 */
	private TextView ShoppingCartTotalTv;
	private TextView titleTv;
	/** 一级分类列表 */
	private List<Category> categoryOneList;
	/** 二级分类列表 */
	private List<Category> categoryTwoList;
	/** 二级分类 json */
	private String[] categoryDatas;
	/** 商品列表 */
	private List<Product> data;
	private ProductLinearAdapter contentAdapter;
	private ProductGridAdapter contentGridAdapter;

	private ImageView rightView;
	/** 空布局 */
	private View emptyView;

	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	/**
	 * selectPosition marks the highlighted group in getGroupView and is the threshold for the
	 * pinned header; lastClick is the last clicked group, -1 until one is chosen, and is the group
	 * collapsed when another is clicked.
	 */
	private int selectPosition, lastClick = -1;

	private float starY;

	GridLayoutManager gridLayoutManager;
	LinearLayoutManager linearLayoutManager;

	/** 动画 */
	private Animation animationUp, animationUp2, animationDown, animationDown2;

	/** 1单行 2网格 */
	private int showType = 1;

	/**
	 * 当前选中分类
	 */
	private int childselectPosition = -1;

	/**
	 * 金额排序
	 */
	private int priceSort = 2;

	/** 排序方式，5 按价格 */
	private int orderBy = 0;
	private String priceOrder = "";

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setSwipe() {
		isSwipe = false;
	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_category_layout);
		// getDimension returns pixels, so dividing by the screen density gives the size in dp; for
		// example 96 px at density 2.0 gives 48, which loadImage then receives as both width and
		// height.
		icoSize = (int) (getResources().getDimension(
				R.dimen.category_item_ico) / Utils.getDensity(context));
		animationUp = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		animationDown = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		animationUp2 = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
		animationDown2 = AnimationUtils.loadAnimation(context,
				R.anim.push_down_out);
	}

	@Override
	public void initView() {
		ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay);
		ShoppingCartTotalTv.setVisibility(View.GONE);
		rightView = (ImageView) findViewById(R.id.right_image);
		rightView.setVisibility(View.VISIBLE);
		rightView.setImageResource(R.drawable.goodlist_v3_show_type);
		rightView.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_name);
		slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.category_drawerlayout);
		listView = (ExpandableListView) findViewById(R.id.category_listview);
		categoryTab = findViewById(R.id.category_layout);
		categoryTabName = (TextView) findViewById(R.id.category_name);
		categoryTabIco = (ImageView) findViewById(R.id.category_ico);
		categoryTabName.setSelected(true);
		categoryTab.setVisibility(View.GONE);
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
		tab1Tv.setSelected(true);

		tab1.setVisibility(View.VISIBLE);
		tab2Arrow.setVisibility(View.INVISIBLE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);

		// The adapter is attached before categoryOneList is parsed; getGroupCount reports 0 while
		// that list is null, so an intent without category data leaves the pane empty.
		listMuneAdapter = new ListMuneAdapter();

		listView.setAdapter(listMuneAdapter);
		listView.setGroupIndicator(null);
		slidingPaneLayout.openPane();

		contentListView = (RefreshRecycleView) findViewById(R.id.base_listview_xpullView);
		contentListView.setOnBothRefreshListener(this);
		contentListView.AddTopView(headView);
		contentAdapter = new ProductLinearAdapter(mImageFetcher, context);
		contentGridAdapter = new ProductGridAdapter(mImageFetcher, context);
		contentGridAdapter.setOnItemClickListener(this);
		contentAdapter.setOnItemClickListener(this);

		// Both layout managers and both adapters are kept so the right_image toggle can swap them
		// without rebuilding; both adapters are handed the same data list after every product
		// response.
		gridLayoutManager = new GridLayoutManager(this, 2);
		linearLayoutManager = new LinearLayoutManager(context);
		contentListView.setLayoutManager(linearLayoutManager, contentAdapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullEnable(true);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);

		View cart_btn = findViewById(R.id.home_rdbt4);
		FrameLayout animation_viewGroup = (FrameLayout) this
				.findViewById(R.id.animationLayout);

		addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
		String categoryStr = getIntent().getStringExtra("category");
		// Only a non-empty JSON value other than "[]" starts loading; a null, empty or "[]" extra
		// skips all category and product loading.
		if (categoryStr != null && !"".equals(categoryStr)
				&& !"[]".equals(categoryStr)) {
			categoryOneList = JsonUtil.toObjectList(categoryStr, Category.class);
			// The group to open comes from the "position" extra, 0 if absent; it becomes both the
			// clicked and the highlighted group, and child 0 is preselected.
			lastClick = getIntent().getIntExtra("position", 0);
			selectPosition = lastClick;
			childselectPosition = 0;
			setTab(lastClick);
			listView.expandGroup(lastClick);
			// categoryDatas must be sized to the group count before getCategoryData runs, since it
			// indexes this array by group position to cache each group's second-level JSON.
			categoryDatas = new String[categoryOneList.size()];
			getCategoryData(lastClick);
		}
		AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
	}

	/**
	 * Fills the pinned header copy of the group row with the name and icon at position, but takes
	 * the title from lastClick, so callers set lastClick first, as the group-click handler does.
	 */
	private void setTab(int position) {
		categoryTabName.setText(categoryOneList.get(position).name);
		mImageFetcher.loadImage(categoryOneList.get(position).url,
				categoryTabIco, icoSize, icoSize);
		titleTv.setText(categoryOneList.get(lastClick).name);
	}

	/**
	 * Resets to the first second-level category, shows its name as the title, redraws the children
	 * and reloads products; with a null or empty list it returns early and leaves title and
	 * products unchanged.
	 */
	private void setTowCategory() {
		if (categoryTwoList == null || categoryTwoList.isEmpty()) {
			return;
		}

		childselectPosition = 0;
		titleTv.setText(categoryTwoList.get(0).name);
		listMuneAdapter.notifyDataSetChanged();
		onRefresh();
	}

	/**
	 * 获得二级分类
	 */
	private void getCategoryData(final int positon) {
		// Loads the second-level categories of group positon into categoryTwoList, from the
		// categoryDatas cache when a non-empty string is stored for that group, otherwise over the
		// network with the group id as e.id.
		if (categoryDatas[positon] == null || "".equals(categoryDatas[positon])) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.id", categoryOneList.get(positon).id);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.CATALOGS_TWO, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				@Override
				public void onRequestPrepared() {
					super.onRequestPrepared();
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// The raw "data" value is cached even when null or empty; such a value fails
					// the cache check above, so that group is requested again the next time it is
					// opened.
					categoryDatas[positon] = JsonUtil.getJsonValueByKey(result,
							"data");
					if (categoryDatas[positon] != null
							&& !"".equals(categoryDatas[positon])) {
						categoryTwoList = JsonUtil.toObjectList(
								categoryDatas[positon], Category.class);

					} else {
						// The shared list is emptied rather than replaced, so the expanded group
						// redraws with no children.
						if (categoryTwoList != null) {
							categoryTwoList.clear();
						}
					}

					listMuneAdapter.notifyDataSetChanged();
					// If child 0 is already selected, as after initView, products reload at once,
					// with catalog id "0" when the list is empty; otherwise setTowCategory resets
					// to child 0 before reloading, or does nothing on an empty list.
					if (childselectPosition == 0) {
						onRefresh();
					} else {
						setTowCategory();
					}
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// A failure stores nothing in categoryDatas, so reopening the group repeats
					// the request.
					if (categoryTwoList != null) {
						categoryTwoList.clear();
					}
					listMuneAdapter.notifyDataSetChanged();
				}

			});

			apiCaller.call(requestEntity, context);
		} else {
			// A cache hit parses the stored JSON into a new list and always goes through
			// setTowCategory, so the first child is selected again and products reload.
			categoryTwoList = JsonUtil.toObjectList(categoryDatas[positon],
					Category.class);
			setTowCategory();
		}
	}

	@Override
	public void setListener() {
		findViewById(R.id.category_content_tab1_layout)
				.setOnClickListener(this);
		findViewById(R.id.category_content_tab2_layout)
				.setOnClickListener(this);
		findViewById(R.id.category_content_tab3_layout)
				.setOnClickListener(this);
		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		findViewById(R.id.home_1_layout4).setOnClickListener(this);
		findViewById(R.id.home_1_layout5).setOnClickListener(this);
		categoryTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pinned header toggles the last clicked group open or closed; before any
				// group is known it does nothing.
				if (lastClick != -1) {
					if (listView.isGroupExpanded(lastClick)) { // 判断组是否展开
						listView.collapseGroup(lastClick);
					} else if (!listView.isGroupExpanded(lastClick)) {
						listView.expandGroup(lastClick);
					}
				}

			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Shows the pinned header once the first visible row index reaches selectPosition and
			// hides it above that; the index counts flat rows, groups and children alike, against
			// a group index. With group 4 selected and groups 0 to 3 collapsed, the header appears
			// once group 4's own row is the top row.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 标题置顶
				if (firstVisibleItem >= selectPosition) {
					if (categoryTab.getVisibility() == View.GONE) {
						categoryTab.setVisibility(View.VISIBLE);
					}
				} else {
					if (categoryTab.getVisibility() == View.VISIBLE) {
						categoryTab.setVisibility(View.GONE);
					}
				}
			}
		});

		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ShowLog.showLog("groupPosition=" + groupPosition);
				// Three cases: the first click opens the group and loads its children; a click on
				// another group collapses the previous one first, because every group reports the
				// same shared child list; a click on the current group only toggles it without
				// reloading.
				if (lastClick == -1) {
					listView.expandGroup(groupPosition);
					getCategoryData(groupPosition);
				} else if (lastClick != -1 && lastClick != groupPosition) {
					listView.collapseGroup(lastClick);
					listView.expandGroup(groupPosition);
					getCategoryData(groupPosition);
				} else if (lastClick == groupPosition) {
					if (listView.isGroupExpanded(groupPosition)) { // 判断组是否展开
						listView.collapseGroup(groupPosition);
					} else if (!listView.isGroupExpanded(groupPosition)) {
						listView.expandGroup(groupPosition);
					}
				}
				// lastClick is updated before setTab because setTab reads the title from
				// lastClick; setSelection then scrolls the clicked group to the top.
				lastClick = groupPosition;
				selectPosition = groupPosition;
				setTab(groupPosition);
				listView.setSelection(groupPosition);
				listMuneAdapter.notifyDataSetChanged();
				// Returning true consumes the click, so ExpandableListView does not toggle the
				// group itself and undo the expand or collapse done above.
				return true;
			}
		});

		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// childPosition indexes the shared categoryTwoList; the reload goes through
				// onRefresh, so it is skipped while another product request is still pending.
				childselectPosition = childPosition;
				titleTv.setText(categoryTwoList.get(childPosition).name);
				listMuneAdapter.notifyDataSetChanged();
				onRefresh();
				return false;
			}
		});

		contentListView.recyclerView
				.addOnScrollListener(new RecyclerView.OnScrollListener() {

					// lastY holds the previous dy so the sign of consecutive scroll steps can be
					// compared.
					private int lastY;
					/** 同方向连续滑动计数 */
					private int flag;

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);

						// Back at the first two positions with the sort bar shown, the head view
						// is brought back if an earlier upward scroll hid it.
						if ((contentListView.recyclerView
								.getFirstVisiblePosition() == 0 || contentListView.recyclerView
								.getFirstVisiblePosition() == 1)
								&& tabLayout.getVisibility() == View.VISIBLE) {
							if (headView.getVisibility() == View.GONE) {
								headView.startAnimation(animationDown);
								headView.setVisibility(View.VISIBLE);
							}
						}

						// flag counts scroll events whose dy keeps the previous sign, capped at 5;
						// a sign change or a dy of 0 lowers it by one with no lower bound.
						// Starting from lastY 0, seven upward steps in a row are needed: the first
						// lowers flag to -1, the next six raise it to 5.
						if ((lastY < 0 && dy < 0) || (lastY > 0 && dy > 0)) {
							// 上下滑动方向不变时 flag自增

							flag++;
							if (flag > 5) {
								flag = 5;
							}
						} else {
							// 上下滑动方向改变时 flag自减
							flag--;
						}
						lastY = dy;

						// The bars change only after five same-direction steps, and flag then
						// restarts at 0, so a short scroll or a reversal does not toggle them.
						if (flag >= 5) {
							flag = 0;
							// Positive dy means the content moves up; the bars are hidden only
							// once the list has left its first item, and the head view is hidden
							// together with the sort bar.
							if (dy > 0) {
								// vvv--vvv--向上滑动----
								if (contentListView.recyclerView
										.getFirstVisiblePosition() > 0) {

									if (tabLayout.getVisibility() == View.VISIBLE) {
										// vvvv--向上滑动隐藏分类标题
										tabLayout
												.startAnimation(animationUp);
										tabLayout.setVisibility(View.GONE);
										headView.startAnimation(animationUp);
										headView.setVisibility(View.GONE);
									}

									if (bottomLayout.getVisibility() == View.VISIBLE) {

										bottomLayout
												.startAnimation(animationDown2);
										bottomLayout
												.setVisibility(View.GONE);
									}
								}

							} else {
								// vvvv-----向下滑动-----
								if (tabLayout.getVisibility() == View.GONE) {
									// vvvv--向下滑动显示分类标题
									tabLayout
											.startAnimation(animationDown);
									tabLayout.setVisibility(View.VISIBLE);
								}
								// When revealing, the bottom bar is made visible before its
								// animation starts, the reverse of the order used when hiding it.
								if (bottomLayout.getVisibility() == View.GONE) {
									bottomLayout
											.setVisibility(View.VISIBLE);
									bottomLayout
											.startAnimation(animationUp2);
								}

							}
						}

					}
				});

	}

	/**
	 * 一级分类list
	 */
	private ListMuneAdapter listMuneAdapter;

	/**
	 * Groups are categoryOneList, but every group reports the one categoryTwoList as its children,
	 * so child rows only match the group whose categories were loaded last. A new row is inflated
	 * on every call, and getGroup and getChild are not used for data.
	 */
	private class ListMuneAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return categoryOneList == null ? 0 : categoryOneList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categoryTwoList == null ? 0 : categoryTwoList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.yb_category_pane_item, null);
			View selectView = view.findViewById(R.id.category_select_view);
			TextView catoryName = (TextView) view
					.findViewById(R.id.category_name);
			ImageView categoryIco = (ImageView) view
					.findViewById(R.id.category_ico);
			catoryName.setText(categoryOneList.get(position).name);
			mImageFetcher.loadImage(categoryOneList.get(position).url,
					categoryIco, icoSize, icoSize);
			// The highlighted group follows selectPosition, which the group-click handler updates
			// before calling notifyDataSetChanged.
			if (position == selectPosition) {
				selectView.setVisibility(View.VISIBLE);
				catoryName.setSelected(true);
			} else {
				selectView.setVisibility(View.GONE);
				catoryName.setSelected(false);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.yb_category_pane_item2, null);
			View layout = view.findViewById(R.id.category_layout);
			TextView catoryName = (TextView) view
					.findViewById(R.id.category_name);

			catoryName.setText(categoryTwoList.get(childPosition).name);
			// The selected child gets a white background and selected text; every other child gets
			// an opaque light grey background.
			if (childPosition == childselectPosition) {
				catoryName.setSelected(true);
				layout.setBackgroundColor(Color.WHITE);
			} else {
				layout.setBackgroundColor(0xfff2f2f2);
				catoryName.setSelected(false);
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		// Bottom-bar buttons other than the cart finish this screen with result codes 0, 1, 2 or 4
		// for the caller; the cart button opens ShoppingCarActivity and keeps this screen open.
		switch (v.getId()) {
		case R.id.home_1_layout1:
			setResult(0);
			finish();
			break;
		case R.id.home_1_layout2:
			setResult(1);
			finish();
			break;
		case R.id.home_1_layout3: // 优惠
			setResult(2);
			finish();
			break;
		case R.id.home_1_layout4: // 购物车
			Intent intent = new Intent(context, ShoppingCarActivity.class);
			startActivity(intent);
			break;
		case R.id.home_1_layout5:
			setResult(4);
			finish();
			break;
		case R.id.right_image:
			// Switching swaps both the layout manager and the adapter; both adapters already hold
			// the current data, so no reload is needed.
			if (showType == 1) {
				showType = 2;
				rightView
						.setImageResource(R.drawable.goodlist_v3_show_type_list);
				contentListView.setLayoutManager(gridLayoutManager,
						contentGridAdapter);
			} else {
				showType = 1;
				rightView.setImageResource(R.drawable.goodlist_v3_show_type);
				contentListView.setLayoutManager(linearLayoutManager,
						contentAdapter);
			}
			break;
		case R.id.category_content_tab1_layout:
			tab2Arrow.setVisibility(View.INVISIBLE);
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.GONE);
			tab3.setVisibility(View.GONE);
			// Tab 1 sends orderBy 0; priceOrder is left as it was and still goes out as e.isDesc.
			orderBy = 0;
			tab1Tv.setSelected(true);
			tab2Tv.setSelected(false);
			tab3Tv.setSelected(false);
			onRefresh();
			break;
		case R.id.category_content_tab2_layout:

			orderBy = 5;
			// The price direction flips only when the price tab was already active, shown by its
			// arrow being visible; the first tap from another tab reuses the last direction. From
			// the start: first tap sends "", the second "1" with the down arrow, the third ""
			// again with the up arrow.
			if (tab2Arrow.getVisibility() == View.VISIBLE) {
				if (priceOrder.equals("")) {
					priceOrder = "1";
					tab2Arrow.setImageResource(R.drawable.icon_arrow_green_down);
				} else {
					priceOrder = "";
					tab2Arrow.setImageResource(R.drawable.icon_arrow_green_up);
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
		default:
			break;
		}
	}

	/** 网络请求当前页 */
	private int pageNo = 1;
	/**
	 * Set by onRefresh and onLoadMore and cleared only in loadComplete, on success or failure, so
	 * at most one product request is in flight; refresh or load-more calls made meanwhile are
	 * dropped, not queued.
	 */
	boolean isReflash = false;

	private void getdata() {
		String cateoryId;
		// With no child chosen the first second-level category is used; in either branch a null or
		// empty list sends catalog id "0".
		if (childselectPosition == -1) {
			if (categoryTwoList == null || categoryTwoList.isEmpty()) {
				cateoryId = "0";
			} else {
				cateoryId = categoryTwoList.get(0).id;
			}
		} else {
			if (categoryTwoList == null || categoryTwoList.isEmpty()) {
				cateoryId = "0";
			} else {
				cateoryId = categoryTwoList.get(childselectPosition).id;
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// e.offset carries the page number, not an item offset; each page asks for 15 items.
		map.put("e.offset", pageNo);
		map.put("e.pageSize", 15);
		map.put("e.catalogID", cateoryId);
		map.put("e.isDesc", priceOrder);
		map.put("e.orderBy", orderBy);
		map.put("e.shopId", ContentUtils.getShopId(context)
				);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.QUERY_PRODUCT_LIST_BY_ID, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {

			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// loadComplete runs before parsing, so the refresh flag is already cleared even if
				// parsing below throws.
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "list");
				// Page 1 replaces the list; later pages are appended to it.
				if (pageNo == 1) {
					data = JsonUtil.toObjectList(res, Product.class);
				} else {
					data.addAll(JsonUtil.toObjectList(res, Product.class));
				}

				int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "total"));

				// No more pages once the loaded count reaches the server's total: with a total of
				// 32, pages 1 and 2 give 30 items and more remain, then page 3 adds 2 and reaches
				// 32.
				if (data != null && data.size() >= totalCount) {
					contentListView.setIsHasMore(false);
				} else {
					contentListView.setIsHasMore(true);
				}

				// Pull-to-load is switched off while fewer than 4 items are loaded.
				if (data.size() < 4) {
					contentListView.setPullLoadEnable(false);
				} else {
					contentListView.setPullLoadEnable(true);
				}

				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				contentAdapter.notifyDataSetChanged(data);
				contentGridAdapter.notifyDataSetChanged(data);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed page is asked for again on the next load-more.
				if (pageNo > 1) {
					pageNo--;
				}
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
	public void onRefresh() {
		// Restarts at page 1; ignored while a request is pending, so a category or sort change
		// made then does not reload the list.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getdata();
		}

	}

	@Override
	public void onLoadMore() {
		// Advances to the next page before requesting it; the failure handler steps it back.
		if (!isReflash) {
			isReflash = true;
			pageNo++;
			getdata();
		}

	}

	/**
	 * Called from both response handlers; clears isReflash so the next refresh or load-more can
	 * run, and stops both the refresh and load-more indicators.
	 */
	protected void loadComplete() {
		isReflash = false;
		if (listView != null) {
			contentListView.stopRefresh();
			contentListView.stopLoadMore();
		}
	}

	@Override
	public void goHome(View v) {
		// Leaving by home or back reports result 1 to the caller, the same code as the second
		// bottom-bar button.
		setResult(1);
		super.goHome(v);
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		addCarAnim.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onItemClick(View v, ImageView imgview, int position) {
		// position indexes data, which both adapters share. The cart button shows the bottom bar
		// if hidden, plays AddCarAnim from the item image and adds the product, creating
		// AddShoppingCart on first use; any other view opens the product detail with its id and
		// catalog id.
		if (v.getId() == R.id.category_content_list_item_shoppingCart) {
			if (bottomLayout.getVisibility() == View.GONE) {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayout.startAnimation(animationUp2);
			}
			addCarAnim.doAnim(imgview);
			if (addShoppingCart == null) {
				addShoppingCart = new AddShoppingCart();
			}
			addShoppingCart.AddCart(ShoppingCartTotalTv, context,
					data.get(position).id, 1,1);

		} else {
			// 进入商品展示页面
			Intent intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("productId", data.get(position).id);
			intent.putExtra("catalogID", data.get(position).catalogID);
			context.startActivity(intent);
		}
	}

}
