/*
 * Shows paged product search results for the text passed in the launching intent's "data" extra.
 * initView fills the search box, fires the first searchProduct request and attaches the adapter;
 * each response either replaces (page 1) or extends the shared data list, then switches load-more
 * and the empty view. pageNo and isReflash are shared by refresh, load-more, the search button and
 * the response callbacks, and isReflash blocks a second pull until loadComplete clears it. The
 * adapter draws rows from data with a cart button, and the bottom bar either opens MainActivity on
 * a tab or opens the cart.
 */
package com.velmerex.search;

import android.content.Intent;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.util.JsonUtil;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.base.MainActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.AddShoppingCart;
import com.velmerex.product.Bean.Product;
import com.velmerex.product.ProductDetailActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActicity extends SkinableActivity implements View.OnClickListener, IXListViewListener {

	/**
	 * Row views keyed by list position and held softly, so the runtime may clear them under memory
	 * pressure; getView reuses these instead of convertView.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	private TextView ShoppingCartTotalTv;
	private AddCarAnim addCarAnim;
	private AddShoppingCart addShoppingCart;

	private ContentAdapter contentAdapter;
	private ListView contentListView;
	private XPullView xPullView;
	private View emptyView;
	private List<Product> data;
	private EditText editText;

	/**
	 * True while a refresh or load-more request is running; onRefresh and onLoadMore return early
	 * while it is set, and loadComplete clears it on both success and failure.
	 */
	boolean isReflash = false;

	/**
	 * 1-based page sent as e.offset; 1 makes the response replace data, larger values append to
	 * it.
	 */
	private int pageNo = 1;

	@Override
	public void setSwipe() {
		isSwipe = false;
	}

	@Override
	public void setView() {
		this.setContentView(R.layout.yb_search_result_layout);
	}

	@Override
	public void initView() {
		ShoppingCartTotalTv = (TextView) this.findViewById(R.id.home_cart_totalPay);
		ShoppingCartTotalTv.setVisibility(View.GONE);
		addShoppingCart = new AddShoppingCart();
		editText = (EditText) this.findViewById(R.id.search_main_edit);
		xPullView = (XPullView) this.findViewById(R.id.base_listview_xpullView);
		// Both pull gestures start disabled; load-more is switched on later by searchProduct's
		// response, when fewer rows are held than the server total.
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(false);
		xPullView.setIXListViewListener(this);
		contentListView = (ListView) this.findViewById(R.id.base_listview_listviewId);
		contentAdapter = new ContentAdapter();
		emptyView = this.findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);
		View cart_btn = findViewById(R.id.home_rdbt4);
		FrameLayout animation_viewGroup = (FrameLayout) this.findViewById(R.id.search_animationLayout);
		addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
		this.findViewById(R.id.search_main_searchBtn).setOnClickListener(this);
		// The first search runs before the adapter is attached; getCount returns 0 while data is
		// still null, so the list stays empty until the response arrives.
		editText.setText(getIntent().getStringExtra("data"));
		searchProduct(editText.getText().toString().trim());
		contentListView.setAdapter(contentAdapter);
		AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
	}

	@Override
	public void setListener() {
		this.findViewById(R.id.home_1_layout1).setOnClickListener(this);
		this.findViewById(R.id.home_1_layout2).setOnClickListener(this);
		this.findViewById(R.id.home_1_layout3).setOnClickListener(this);
		this.findViewById(R.id.home_1_layout4).setOnClickListener(this);
		this.findViewById(R.id.home_1_layout5).setOnClickListener(this);
		// Opens the detail screen with the id and catalogID of the row that data holds at the
		// clicked position.
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", data.get(position).id);
				intent.putExtra("catalogID", data.get(position).catalogID);
				SearchResultActicity.this.context.startActivity(intent);
			}
		});
	}

	/**
	 * Sends one search request for key at the current pageNo together with the shop id from
	 * ContentUtils, so callers must set pageNo first; the callback merges the rows into data and
	 * redraws the list.
	 */
	private void searchProduct(String key) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.offset", pageNo);
		map.put("key", key);
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEARCH_PRODUCT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// The rows sit under data.list in the response JSON.
				String res = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "list");
				// Page 1 replaces data, so a new search drops earlier rows; later pages append,
				// e.g. 20 rows held plus a page of 20 leaves 40.
				if (pageNo == 1) {
					data = JsonUtil.toObjectList(res, Product.class); // 产品
				} else {
					data.addAll(JsonUtil.toObjectList(res, Product.class));
				}

				// Load-more stays on while fewer rows are held than data.total: 40 held of a total
				// of 55 keeps it on, while 55 of 55 turns it off.
				int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(result, "data"), "total"));
				if (data == null || data.size() < totalCount) {
					xPullView.setPullLoadEnable(true);
				} else {
					xPullView.setPullLoadEnable(false);
				}

				// The empty view shows only when the search returned no rows at all.
				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				contentAdapter.notifyDataSetChanged();
			}

			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
				// A failed page is asked for again on the next load-more.
				if (pageNo > 1) {
					pageNo--;
				}
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Draws data as product rows; getItem and getItemId return placeholders, so the click handler
	 * in setListener reads data by position itself.
	 */
	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Takes the cached view for this exact position; if none was built or its soft
			// reference was cleared, a new row is inflated, tagged with its holder and cached.
			View view = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.yb_product_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Final copy so the cart click below can hand this row's image to the fly-to-cart
			// animation.
			final ViewHolder itemHolder = holder;
			holder.productNameTv.setText(data.get(position).name);
			holder.productDescTv.setText(data.get(position).introduce);
			// Logged-in VIP users see vipPrice, everyone else sees price; with unit "kg" and price
			// "12" the texts read 每kg12元 and ￥12 元/kg.
			if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
				holder.unitDescTv.setText("每" + data.get(position).unit + data.get(position).vipPrice + "元");
				holder.productPriceTv.setText(Html
						.fromHtml("￥" + data.get(position).vipPrice + " <font color=\"#363636\"> 元/" + data.get(position).unit + "</font>"));
			} else {
				holder.unitDescTv.setText("每" + data.get(position).unit + data.get(position).price + "元");
				holder.productPriceTv.setText(Html
						.fromHtml("￥" + data.get(position).price + " <font color=\"#363636\"> 元/" + data.get(position).unit + "</font>"));
			}
			mImageFetcher.loadImage(data.get(position).picture, holder.productIco);
			// A fresh listener is set on every bind, so the cart button always adds the product id
			// at this row's current position after starting the animation.
			holder.shoppingCartIco.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addCarAnim.doAnim(itemHolder.productIco);
					// 放入购物篮
					addShoppingCart.AddCart(ShoppingCartTotalTv, context, data.get(position).id, 1, 1);
				}
			});
			return view;
		}

		class ViewHolder {
			ImageView productIco;
			ImageView shoppingCartIco;
			TextView productNameTv;
			TextView productPriceTv;
			TextView unitDescTv;
			TextView productDescTv;

			public ViewHolder(View v) {
				productIco = (ImageView) v.findViewById(R.id.category_content_list_item_ico);
				shoppingCartIco = (ImageView) v.findViewById(R.id.category_content_list_item_shoppingCart);
				productNameTv = (TextView) v.findViewById(R.id.category_content_list_item_name);
				productPriceTv = (TextView) v.findViewById(R.id.category_content_list_item_price);
				unitDescTv = (TextView) v.findViewById(R.id.category_content_list_item_unitdesc);
				productDescTv = (TextView) v.findViewById(R.id.category_content_list_item_desc);
			}
		}

	}

	@Override
	protected void changeSkin() {

	}

	@Override
	public void onClick(View v) {
		// Bottom tabs 1, 2, 3 and 5 open MainActivity on tabs 0, 1, 2 and 4 and close this screen;
		// tab 4 opens the cart and leaves this screen open.
		switch (v.getId()) {
		case R.id.home_1_layout1:

			startMainAc(0);
			break;
		case R.id.home_1_layout2:
			startMainAc(1);
			break;
		case R.id.home_1_layout3:
			startMainAc(2);
			break;
		case R.id.home_1_layout4:
			Intent intent = new Intent(context, ShoppingCarActivity.class);
			startActivity(intent);
			break;
		case R.id.home_1_layout5:
			startMainAc(4);
			break;
		case R.id.search_main_searchBtn:
			// A new search starts again from the first page and replaces the list.
			pageNo = 1;
			searchProduct(editText.getText().toString().trim());
			break;
		}
	}

	/**
	 * Opens MainActivity on the given tab index and finishes this activity, so it does not stay on
	 * the back stack.
	 */
	private void startMainAc(int index) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
		finish();
	}

	/**
	 * type and pageNo are not used; the search reads the current edit-box text and the pageNo
	 * field that the caller has already set.
	 */
	private void getData(final int type, final int pageNo) {
		searchProduct(editText.getText().toString().trim());
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is running; otherwise restarts at page 1, so the response
		// replaces data.
		if (isReflash) {
			return;
		}
		isReflash = true;
		pageNo = 1;
		getData(1, pageNo);
	}

	@Override
	public void onLoadMore() {
		// Advances pageNo before asking for it; if that page fails, onResponseFailed steps pageNo
		// back so the next load-more asks for the same page again.
		if (isReflash) {
			return;
		}
		isReflash = true;
		pageNo++;
		getData(2, pageNo);
	}

	/**
	 * Run from both response paths; clears isReflash and stops both pull indicators.
	 */
	protected void loadComplete() {
		isReflash = false;
		if (contentListView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	@Override
	public void onLowMemory() {
		// Passes the low-memory signal to the cart animation before the platform's own handling.
		addCarAnim.onLowMemory();
		super.onLowMemory();
	}
}
