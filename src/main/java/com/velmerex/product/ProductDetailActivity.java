/*
 * Shows one product, looked up by the "productId" intent extra, and lets the user pick a quantity,
 * add it to the cart, toggle it as a favorite, share it, zoom its images, open its rich detail
 * page and browse recommended products from the same catalog. initView builds the views and starts
 * the detail request. That request's success callback stores productDetail, fills the screen
 * through initValue and initMyViewPager, then chains the recommendation request, which fills
 * recommendData and refreshes HorizontalAdapter. productDetail, recommendData and isCollect are
 * shared state that network callbacks set and click handlers and the adapter read.
 */
package com.velmerex.product;

import android.content.Intent;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.HtmlActivity;
import com.config.URLUtils;
import com.example.android.bitmapfun.util.ContentUtils;
import com.imageUtils.ZoomImageActivity;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.share.ShareActivity3;
import com.obmeza.SkinableActivity;
import com.util.AddCarAnim;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.Advert;
import com.view.HorizontalListView;
import com.view.MyViewPagerAdvert2;
import com.velmerex.R;
import com.velmerex.base.MainActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.ShoppingCarActivity;
import com.velmerex.product.Bean.Product;
import com.velmerex.product.Bean.ProductDetail;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class ProductDetailActivity extends SkinableActivity implements View.OnClickListener {

	private Button collectBtn;
	private TextView productName, productPrice, productArea, evaTv, evaCountTv, buyCountTv, unitTv;
	/**
	 * Quantity sent with add-to-cart; it starts at 1 and buyCountChange keeps it between 1 and
	 * 100.
	 */
	private int buyCount = 1;
	private MyViewPagerAdvert2 myViewPager;
	/**
	 * Read from the launching intent; sent as "e.id" to the detail and favorite requests and
	 * passed on to the evaluation and cart actions.
	 */
	private String productId;
	/**
	 * Pager entries built from the comma-separated images string of the product detail, rebuilt
	 * each time initMyViewPager runs.
	 */
	private List<Advert> advertListDate;
	/**
	 * Set from the detail's isCollect field, where "1" means true, and flipped only after a
	 * favorite request succeeds; it picks both the icon and the isRemove flag sent next.
	 */
	private boolean isCollect; // 是否已经收藏
	/**
	 * Null until the recommendation request succeeds, which getCount treats as an empty list.
	 */
	private List<Product> recommendData;
	private HorizontalListView horizontalListView ;
	private HorizontalAdapter horizontalAdapter ;
	private ScrollView scrollView ;
	/**
	 * Y of the last press on the recommendation list, compared with later move events to measure
	 * vertical drift.
	 */
	private float downY ;
	/**
	 * Created on the first add-to-cart tap and reused for later taps.
	 */
	private AddShoppingCart addShoppingCart ;
	private TextView ShoppingCartTotalTv ;
	/**
	 * Null until the detail request parses successfully, so the views it fills keep their layout
	 * defaults until then.
	 */
	private ProductDetail productDetail ;
	/**
	 * Plays the fly-to-cart animation from the image area toward the cart button, drawn inside the
	 * overlay frame.
	 */
	private AddCarAnim addCarAnim ;

	@Override
	public void onLowMemory() {
		// Forwards the low-memory event to the animation helper before the base class handles it.
		addCarAnim.onLowMemory();
		super.onLowMemory();
	}
	
	@Override
	protected void changeSkin() {
		
	}
	
	@Override
	public void setSwipe(){
		// Clears the inherited isSwipe flag before the base setSwipe runs, so that run reads it as
		// false.
		isSwipe = false ;
		super.setSwipe();
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.yb_activity_product_detail);
	}

	@Override
	public void initView() {
		ShoppingCartTotalTv = (TextView) findViewById(R.id.home_cart_totalPay) ;
		ShoppingCartTotalTv.setVisibility(View.GONE);
		productId = getIntent().getStringExtra("productId");
		collectBtn = (Button) findViewById(R.id.product_detail_collect_btn);
		collectBtn.setBackgroundResource(R.drawable.im_goods_detail_collect);
		productName = (TextView) findViewById(R.id.product_detail_name);
		unitTv = (TextView) findViewById(R.id.product_detail_unit);
		productPrice = (TextView) findViewById(R.id.product_detail_price);
		buyCountTv = (TextView) findViewById(R.id.product_detail_buycount);
		productArea = (TextView) findViewById(R.id.product_detail_productArea);
		evaTv = (TextView) findViewById(R.id.product_detail_eva);
		evaCountTv = (TextView) findViewById(R.id.product_detail_evaCount);
		scrollView = (ScrollView) findViewById(R.id.product_detail_scrollviewId);
		horizontalListView = (HorizontalListView) findViewById(R.id.product_detail_horizontalListView);
		myViewPager = (MyViewPagerAdvert2) findViewById(R.id.groupbuy_home_fragment_viewPagerId);
		 
		// The adapter is attached before any data arrives; getCount reports zero until
		// recommendations load.
		horizontalAdapter = new HorizontalAdapter() ;
		horizontalListView.setAdapter(horizontalAdapter);
		
		View cart_btn = findViewById(R.id.home_rdbt4);
		FrameLayout animation_viewGroup = (FrameLayout) findViewById(R.id.animationLayout);
		// The animation needs the cart button as its target and the overlay frame as the layer to
		// draw in.
		addCarAnim = new AddCarAnim(context, cart_btn, animation_viewGroup);
		
		// Starts the asynchronous detail load; the rest of the screen is filled from its callback.
		getProductDate();
		
		// The total label starts hidden and is handed to AddShoppingCart to fill.
		AddShoppingCart.setShoppingCartTotalPay(ShoppingCartTotalTv, context);
	}

	 
	@Override
	public void setListener() {
		findViewById(R.id.product_detail_minus).setOnClickListener(this);
		findViewById(R.id.product_detail_plus).setOnClickListener(this);
		findViewById(R.id.product_detail_eva_layout).setOnClickListener(this);
		findViewById(R.id.product_detail_detail).setOnClickListener(this);
		findViewById(R.id.product_detail_back_btn).setOnClickListener(this);
		findViewById(R.id.product_detail_share_btn).setOnClickListener(this);
		findViewById(R.id.product_detail_collect_btn).setOnClickListener(this);
		findViewById(R.id.product_detail_cart).setOnClickListener(this);

		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		findViewById(R.id.home_1_layout4).setOnClickListener(this);
		findViewById(R.id.home_1_layout5).setOnClickListener(this);
		
		// A tap opens the zoom viewer with every page's image URL and the tapped index; tapping
		// the second of three images sends a three-URL array and position 1.
		myViewPager.setMyViewPagerOnClickListen(new MyViewPagerAdvert2.MyViewPagerOnClickListen() {
			@Override
			public void myViewPagerOnClickListen(int position, List<Advert> advertListDate) {
				String[] imageData = new String[advertListDate.size()];
				for (int i = 0; i < imageData.length; i++) {
					imageData[i] = advertListDate.get(i).showpic;
				}
				Intent intent = new Intent(context, ZoomImageActivity.class);
				intent.putExtra("data", imageData);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens another instance of this screen for the tapped recommendation, on top of
				// the current one.
				Intent intent = new Intent(context , ProductDetailActivity.class) ;
				intent.putExtra("productId", recommendData.get(position).id) ;
				context.startActivity(intent);
			}
		});
		
		// Returning false leaves the event to the list itself; this handler only tells the outer
		// ScrollView whether it may take over the gesture.
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The move case below measures vertical distance from the Y of the press.
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
						// 纵向移动较小时不让外层ScrollView拦截，以便横向滑动列表
						if(Math.abs(event.getY() - downY)<66.0F){
							scrollView.requestDisallowInterceptTouchEvent(true);
						}
						else
					        scrollView.requestDisallowInterceptTouchEvent(false);
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Fills the top section from productDetail; it is called only from the detail callback, after
	 * a non-null parse.
	 */
	private void initValue() {
		if("1".equals(productDetail.isCollect)){
			isCollect = true ;
		}
		else 
			isCollect = false ;
		setCollectIco();
		
		productName.setText(productDetail.name);
		// Logged-in VIP users see vipPrice and everyone else sees price, each shown as a small
		// currency sign and a large amount; a price of 12.5 renders as a small ￥ followed by a big
		// 12.5.
		if(IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")){
			productPrice.setText(Html.fromHtml("<small>￥</small><big>" + productDetail.vipPrice+ "</big>"));
		}
		else
			productPrice.setText(Html.fromHtml("<small>￥</small><big>" + productDetail.price+ "</big>"));
		
		// A null or empty brand name or standard falls back to the placeholder 暂无.
		if(productDetail.brandName!=null && !productDetail.brandName.equals(""))
			productArea.setText(productDetail.brandName);
		else
			productArea.setText("暂无");
		
		if(productDetail.standard!=null && !productDetail.standard.equals(""))
		 unitTv.setText(productDetail.standard);
		else
			unitTv.setText("暂无");
		
		// The evaluation labels are fixed texts and use no detail field.
		evaCountTv.setText("用户评价");
		evaTv.setText("");

		initMyViewPager();
	}

	/**
	 * Splits images on commas, one pager entry per piece, so "a.jpg,b.jpg" gives two pages; a null
	 * images string gives the pager an empty list.
	 */
	private void initMyViewPager() {
		advertListDate = new ArrayList<Advert>();
		if(productDetail.images!=null){
			String[] imgs = productDetail.images.split(",");
			for (int n = 0; n < imgs.length; n++) {
				Advert advert = new Advert();
				advert.showpic = imgs[n];
				advertListDate.add(advert);
			}
		}
		// Screen width divided by density, in dp; a 1080-pixel screen at density 3.0 gives 360,
		// which is passed as both width and height.
		int width = (int)(Utils.getDisplayWidth(context)/Utils.getDensity(context));
		myViewPager.setAdvertContent(advertListDate, width, width);
		// Checking slideShow first stops a repeated call from starting a second slideshow.
		if(!myViewPager.slideShow){
			myViewPager.setDuration(400) ;
			myViewPager.starSlideshow() ;
		}
	}

	private void setCollectIco() {
		if(isCollect){
			collectBtn.setBackgroundResource(R.drawable.im_goods_detail_collect2);
		}
		else
			collectBtn.setBackgroundResource(R.drawable.im_goods_detail_collect);
	}
	
	/**
	 * Dispatches on view id. Bottom tabs 1, 2, 3 and 5 reopen MainActivity at index 0, 1, 2 and 4,
	 * while tab 4 opens the cart and keeps this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null ;
		switch (v.getId()) {
		case R.id.home_1_layout1:
			startMainAc(0) ;
			break;
		case R.id.home_1_layout2:
			startMainAc(1) ;
			break;
		case R.id.home_1_layout3:
			startMainAc(2) ;
			break;
		case R.id.home_1_layout4:
			intent = new Intent(context, ShoppingCarActivity.class);
			startActivity(intent);
			break;
		case R.id.home_1_layout5:
			startMainAc(4) ;
			break;
		case R.id.product_detail_minus:
			buyCountChange(-1);
			break;
		case R.id.product_detail_plus:
			buyCountChange(1);
			break;
		case R.id.product_detail_detail:
			// Off Wi-Fi, the rich detail opens only after the user confirms the dialog, and cancel
			// does nothing; the return skips the direct call below.
			if(!Utils.isWifiConnected(context)){
				Dialog.showTopicDialogsCustom("当前网络：移动网络\n图文详情建议在Wi-Fi环境下查看\n是否打开？", context, new Dialog.DialogClickBack() {
					
					@Override
					public void define() {
						ViewDetails();
						
					}
					
					@Override
					public void cancel() {
						
					}
				});
				return;
			}
			ViewDetails();
			break;
		case R.id.product_detail_eva_layout:
			intent = new Intent(context , EvaProductActivity.class);
			intent.putExtra("productId", productId);
			context.startActivity(intent);
			break;
		case R.id.product_detail_back_btn:
			finish();
			break;
		case R.id.product_detail_share_btn:
			intent = new Intent(context, ShareActivity3.class);
			intent.putExtra("title","优选商城");
			// Shares the image the pager is showing and the displayed product name, together with
			// a fixed title and link.
			intent.putExtra("imageUrl", myViewPager.getCurrentImageUrl());
			intent.putExtra("message", productName.getText().toString());
			intent.putExtra("url", "http://www.baidu.com/");
			context.startActivity(intent);
			overridePendingTransition(R.anim.normal, R.anim.push_down_in);
			break;
		case R.id.product_detail_collect_btn:
			// Sends isRemove 1 when the product is already collected, so one tap removes it and
			// the next adds it back.
			if(isCollect)
				AddFavorite(1);
			else
				AddFavorite(0);
			break;
		case R.id.product_detail_cart:
			if(addShoppingCart==null)
			  addShoppingCart = new AddShoppingCart() ;
			// Sends productId and the chosen quantity. On success it plays the animation, shows
			// the server message and refreshes the cart total.
			addShoppingCart.AddCart(ShoppingCartTotalTv, context, productId, buyCount, 1, new DefaultHttpCallback(context) {
				
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					int [] start_location = new int[2];//存储图片区在屏幕的X、Y坐标  
					myViewPager.getLocationOnScreen(start_location);//获取图片区在屏幕的坐标  
					// Starts the animation two thirds of the way down the image area; a pager at y
					// 200 with height 600 starts at y 600.
					start_location[1] += myViewPager.getHeight()*2/3 ;
					ShowLog.showLog("start_location[1]="+start_location[1]);
					// With no current image view the animation is skipped, but the toast and the
					// total refresh still run.
					if(myViewPager.getCurrentImageView()!=null)
						addCarAnim.doAnim(myViewPager.getCurrentImageView(),start_location);
					String mesg = JsonUtil.getJsonValueByKey(result, "message");
					if(mesg!=null && !mesg.equals(""))
						ToastUtil.showToast(context, mesg);
				    AddShoppingCart.getTotalCartMoney(context, ShoppingCartTotalTv, null) ;
				}
				
				// Overridden with an empty body, which replaces the default callback's handling of
				// this step.
				@Override
				public void onRequestPrepared() {
					
				}
			}) ;
			break;
		default:
			break;
		}
	}

	private void startMainAc(int index) {
		Intent intent;
		intent = new Intent(context , MainActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
		// Finishing after the launch keeps this detail page from staying under MainActivity.
		finish();
	}
	
	/**
	 * Clamps after adding: at 1 a minus stays at 1, at 100 a plus stays at 100, and the result is
	 * then shown.
	 */
	private void buyCountChange(int amount) {
		buyCount += amount;
		if (buyCount < 1) {
			buyCount = 1;
		} else if (buyCount > 100) {
			buyCount = 100;
		}
		buyCountTv.setText(buyCount+"");
	}

	/**
	 * A non-null relative detailImage gets the image base URL prefixed before it goes into the
	 * detail page query, while one starting with "http" is passed as is. If productDetail is still
	 * null, no url extra is set and only the title is sent.
	 */
	private void ViewDetails() {
		Intent intent = new Intent(context, HtmlActivity.class);
		if(productDetail!=null && productDetail.detailImage!=null && !productDetail.detailImage.startsWith("http"))
			intent.putExtra("url", ContentUtils.BASE_URL + "product!productDetail.action?img=" + ContentUtils.BASE_URL_IMAGE + productDetail.detailImage);
		else if(productDetail!=null)
			intent.putExtra("url", ContentUtils.BASE_URL + "product!productDetail.action?img=" + productDetail.detailImage);
		intent.putExtra("title", "图文详情");
		context.startActivity(intent);
	}

	// 添加收藏
	private void AddFavorite(final int isRemove) {
		// Logged-out users are sent to login and no request is made.
		if (!IsLogin.isLogin(context)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("e.id", productId);
			map.put("isRemove", isRemove);
			map.put("accountId", UserLoginState.getUserInfo().id);
			RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_FAVORITE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String mesg = JsonUtil.getJsonValueByKey(result, "message");
					// Local state follows the flag that was sent, not the response body.
					if (isRemove == 1)
						isCollect = false;
					else
						isCollect = true;
					setCollectIco();
					if (mesg != null && !mesg.equals(""))
						ToastUtil.showToast(context, mesg);
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}

	/**
	 * Adds userId only when the user is logged in. On success it parses the "data" field into
	 * productDetail and, if that is non-null, fills the views and then requests recommendations,
	 * so recommendations always follow the detail.
	 */
	private void getProductDate() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.id", productId);  
		if(IsLogin.isLogin(context)){
			map.put("userId", UserLoginState.getUserInfo().id); 
		}
		RequestEntity requestEntity = new RequestEntity(URLUtils.PRODUCT_DETAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String dataJson = JsonUtil.getJsonValueByKey(result, "data");
				productDetail = JsonUtil.toObject(dataJson, ProductDetail.class) ;
				if (productDetail != null) {
					initValue();
					getRecommendProductDate() ;
				}
			}
		});

		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * Reads productDetail.catalogID, so it needs a parsed detail; it is called only from the
	 * detail callback after the null check. The query is scoped by the configured shop id.
	 */
	private void getRecommendProductDate() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.shopId", com.config.ContentUtils.getShopId(context));  
		map.put("e.catalogID", productDetail.catalogID);  
		RequestEntity requestEntity = new RequestEntity(URLUtils.PRODUCT_DETAIL_RECOMMEND, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String dataJson = JsonUtil.getJsonValueByKey(result, "data");
				recommendData = JsonUtil.toObjectList(dataJson, Product.class);
				// A null parse leaves the adapter untouched; otherwise the new list replaces the
				// old one and the row views are redrawn.
				if (recommendData != null) {
					horizontalAdapter.notifyDataSetChanged() ;
				}
			}
		});

		apiCaller.call(requestEntity, this);
	}
	/**
	 * Row views cached by position behind soft references; the garbage collector may clear them
	 * under memory pressure, and getView then inflates a fresh row.
	 */
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	/**
	 * Renders recommendData as rows and ignores convertView in favor of the position cache.
	 */
	private class HorizontalAdapter extends BaseAdapter {
		 
		@Override
		public int getCount() {
			return recommendData==null?0:recommendData.size() ;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
		    // A missing cache entry and a cleared soft reference both leave view null, which leads
		    // to inflating a new row.
		    if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.yb_product_detail_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.productNameTv.setText(recommendData.get(position).name);

			// Same VIP rule as the main price. The amount is red and the unit grey, so price 8
			// with unit box renders as ￥8/元box.
			if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
				holder.productPriceTv.setText(Html.fromHtml("<font color=\"#ff0000\">" + "<small>￥</small>" + "<big>" + recommendData.get(position).vipPrice
						+ "</big></font>/<font color=\"#9f9f9f\"><small>元"+recommendData.get(position).unit+"</small></font>"));
			} else
				holder.productPriceTv.setText(Html.fromHtml("<font color=\"#ff0000\">" + "<small>￥</small>" + "<big>" + recommendData.get(position).price
						+ "</big></font>/<font color=\"#9f9f9f\"><small>元"+recommendData.get(position).unit+"</small></font>"));
			// The picture loads through the inherited image fetcher into the row's icon.
			mImageFetcher.loadImage(recommendData.get(position).picture, holder.productIco);
			
			return view;
		}

		/**
		 * Holds the row's three child views and is stored as the row tag, so cached rows skip the
		 * findViewById lookups.
		 */
		class ViewHolder {
			ImageView productIco;
			TextView productNameTv, productPriceTv;

			public ViewHolder(View v) {
				productIco = (ImageView) v.findViewById(R.id.product_detail_item_ico);
				productNameTv = (TextView) v.findViewById(R.id.product_detail_item_name);
				productPriceTv = (TextView) v.findViewById(R.id.product_detail_item_price);
			}
		}

	}
}
