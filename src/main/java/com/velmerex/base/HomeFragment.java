/*
 * Builds a home screen: a list whose header holds an advert pager, four shortcut buttons and a
 * stack of promotion blocks, followed by a paged product list. On create, subject JSON cached from
 * the last session fills the header first. getHeadData then fetches fresh subjects, parses them
 * into productList1–6, and chains getData to load page one of productList7, which backs the
 * adapter. A separate request sets a countdown; a Timer lowers it each second and posts to
 * handler, which writes hours, minutes and seconds into the limit block. isReflash makes a pull
 * gesture a no-op while the previous one is pending, and onDestroy writes the latest subject JSON
 * back to the cache file.
 */
package com.velmerex.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.event.BaseEvent;
import com.synenia.CityListActivity2;
import com.config.ContentUtils;
import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableFragment;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.Advert;
import com.view.IXListViewListener;
import com.view.MyViewPagerAdvert2;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.base.entity.Subject;
import com.velmerex.login.IsLogin;
import com.velmerex.login.LoginActivity;
import com.velmerex.mine.MineCollectionListActivity;
import com.velmerex.mine.RecommGreatListActivity;
import com.velmerex.mine.RecommLocalListActivity;
import com.velmerex.order.MyOrderActivity;
import com.velmerex.product.AdverProductListActivity;
import com.velmerex.product.ProductDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends SkinableFragment implements
		View.OnClickListener, IXListViewListener {

	/**
	 * locationTv shows the shop's city name; tapping loadFailedView runs onRefresh.
	 */
	public TextView locationTv, loadFailedView;
	public String cityName = "";
	private XPullView xPullView;
	/**
	 * A 1-based page number sent as e.offset: reset to 1 by onRefresh, raised before a load-more
	 * request and lowered again if that request fails.
	 */
	private int pageNo = 1;
	private ListView xListView;
	private TextView limitTime1, limitTime2, limitTime3;
	private ImageView limitBuy1, limitBuy2, limitBuy3;
	private MyViewPagerAdvert2 myViewPager;
	private MyAdapter projectAdapter;
	/**
	 * Header content width in pixels (display width minus 8dp), set in initHead; every header
	 * image and list image is sized from it.
	 */
	private int width;
	private Intent intent;
	Timer timer;
	/**
	 * Remaining countdown in milliseconds: lowered by the Timer thread and read by handler on the
	 * main thread.
	 */
	private long limitTime;
	private LinearLayout customerLayout;
	/**
	 * Header sources are productList1 (pager adverts), 2 and 6 (three-slot blocks), 3 (one banner
	 * per entry) and 4 and 5 (three-image blocks); productList7 is the paged list shown by
	 * MyAdapter.
	 */
	private List<Subject> productList7, productList1, productList2,
			productList3, productList4, productList5, productList6;

	/**
	 * Raw pixel width of the default display, used only to size the advert pager.
	 */
	private int diaplayWidth;
	private TextView noReadMesgTv;

	private final String HOME_RECOMMED_LIST_CACHE = "cache_home_recommedList.txt";
	private final String HOME_ADVER_CACHE = "cache_home_adver.txt";
	/**
	 * Raw "data" string of the subjects response: read from the cache file at start, replaced by
	 * each successful fetch, saved in onDestroy.
	 */
	private String lastCacheInfo_recommed;// 服务端推荐商品列表

	@Override
	protected void changeSkin() {
	}

	/**
	 * Width × wrap_content params applied to each list row's image.
	 */
	LinearLayout.LayoutParams recomedParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.yb_home_fragment_home, null);
		diaplayWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// initView must run before showCacheInfo, because that path needs projectAdapter,
		// customerLayout and myViewPager to exist.
		initView(view);
		event();
		getLimitTime();
		showCacheInfo();
		return view;
	}

	public void initView(View v) {

		setTitleStytle(v);

		// This lookup is replaced below by the pager inside the header view, which is the one the
		// rest of the class drives.
		myViewPager = (MyViewPagerAdvert2) v
				.findViewById(R.id.groupbuy_home_fragment_viewPagerId);

		locationTv = (TextView) v.findViewById(R.id.title_location);

		v.findViewById(R.id.right_location).setOnClickListener(this);

		// The header is inflated on its own and added to the list, so it scrolls with the products
		// and takes list position 0.
		View view = LayoutInflater.from(context).inflate(
				R.layout.yb_home_fragment_home_item_head, null);

		view.findViewById(R.id.home_1).setOnClickListener(this);
		view.findViewById(R.id.home_2).setOnClickListener(this);
		view.findViewById(R.id.home_3).setOnClickListener(this);
		view.findViewById(R.id.home_4).setOnClickListener(this);

		myViewPager = (MyViewPagerAdvert2) view
				.findViewById(R.id.groupbuy_home_fragment_viewPagerId);

		loadFailedView = (TextView) view
				.findViewById(R.id.groupbuy_home_fragment_loadFailedId);
		loadFailedView.setOnClickListener(this);

		xListView = (ListView) v.findViewById(R.id.home_newproduct_listid);
		// On older Android versions a header view has to be added before setAdapter, so this order
		// is kept.
		xListView.addHeaderView(view);

		xPullView = (XPullView) v.findViewById(R.id.comment_fragment_xpullView);
		// Load-more stays off until getData sees that fewer items are loaded than the server
		// total.
		xPullView.setPullLoadEnable(false);
		xPullView.setIXListViewListener(this);

		projectAdapter = new MyAdapter();
		xListView.setAdapter(projectAdapter);

		initHead(view);

		// Pager position indexes productList1 in the same order initMyViewPager used to build the
		// adverts, so the nth slide opens the nth subject's product list.
		myViewPager
				.setMyViewPagerOnClickListen(new MyViewPagerAdvert2.MyViewPagerOnClickListen() {
					@Override
					public void myViewPagerOnClickListen(int position,
							List<Advert> advertListDate) {
						intent = new Intent(context,
								AdverProductListActivity.class);
						intent.putExtra("id", productList1.get(position).id);
						intent.putExtra("title", productList1.get(position).name);
						context.startActivity(intent);

					}

				});
	}

	private void initHead(View v) {
		// Example: a 1080 px display at density 3 gives 1080 − 24 = 1056 px.
		width = (int) (Utils.getDisplayWidth(context) - 8
				* Utils.getDensity(context));
		recomedParams = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		locationTv.setText(ContentUtils.getShopCityNameId(context));
		customerLayout = (LinearLayout) v
				.findViewById(R.id.home_customer_layout);
	}

	/**
	 * Rebuilds every header block from scratch, in the order 2, 3, 4, 5, 6. Each block's title
	 * comes from its first entry's name, and null or empty lists add nothing.
	 */
	private void setHeadData() {
		customerLayout.removeAllViews();
		if (productList2 != null && !productList2.isEmpty()) {
			customerLayout.addView(getHeadView1(1, productList2.get(0).name,
					productList2));
		}
		if (productList3 != null && !productList3.isEmpty()) {
			for (Subject subject : productList3) {
				customerLayout.addView(getHeadView2(subject));
			}
		}
		if (productList4 != null && !productList4.isEmpty()) {
			customerLayout.addView(getHeadView3(productList4.get(0).name,
					productList4));

		}
		if (productList5 != null && !productList5.isEmpty()) {
			customerLayout.addView(getHeadView3(productList5.get(0).name,
					productList5));

		}
		if (productList6 != null && !productList6.isEmpty()) {
			customerLayout.addView(getHeadView1(2, productList6.get(0).name,
					productList6));

		}
	}

	/**
	 * Fills a three-slot block, placing each entry in slot 1, 2 or 3 by its order1 value. Other
	 * values are skipped, and a repeated value overwrites the earlier entry's image and listener.
	 * Type 2 hides the countdown row and opens the subject's product list. Any other type keeps
	 * the countdown and opens a product detail through onClick.
	 */
	private View getHeadView1(int type, final String title,
			final List<Subject> list) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.yb_home_fragment_home_item_head_1, null);
		TextView titleTv = (TextView) v.findViewById(R.id.home_limit_title);
		titleTv.setText(title);
		if (type == 2) {
			v.findViewById(R.id.home_limit_time_layout).setVisibility(View.GONE);
			// These locals shadow the fields, so building a type-2 block never retargets the
			// countdown block's views.
			ImageView limitBuy1 = (ImageView) v
					.findViewById(R.id.home_limit_buy1);
			ImageView limitBuy2 = (ImageView) v
					.findViewById(R.id.home_limit_buy2);
			ImageView limitBuy3 = (ImageView) v
					.findViewById(R.id.home_limit_buy3);
			// Each slot is a third of width, e.g. 1056 / 3 = 352 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (list != null) {
				for (int n = 0; n < list.size(); n++) {
					// Copied to a final local so each listener keeps its own entry.
					final Subject subject = list.get(n);
					if ("1".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy1,
								params, width / 3);
						limitBuy1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent(context,
										AdverProductListActivity.class);
								intent.putExtra("id", subject.id);
								intent.putExtra("title", title);
								startActivity(intent);

							}
						});
					}
					if ("2".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy2,
								params, width / 3);
						limitBuy2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent(context,
										AdverProductListActivity.class);
								intent.putExtra("id", subject.id);
								intent.putExtra("title", title);
								startActivity(intent);

							}
						});
					}
					if ("3".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy3,
								params, width / 3);
						limitBuy3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent(context,
										AdverProductListActivity.class);
								intent.putExtra("id", subject.id);
								intent.putExtra("title", title);
								startActivity(intent);

							}
						});
					}
				}
			}
		} else {
			// Here the views go into fields: handler writes the countdown into limitTime1–3. A
			// later rebuild points them at the newest block.
			limitTime1 = (TextView) v.findViewById(R.id.home_limit_buy_time1);
			limitTime2 = (TextView) v.findViewById(R.id.home_limit_buy_time2);
			limitTime3 = (TextView) v.findViewById(R.id.home_limit_buy_time3);
			limitBuy1 = (ImageView) v.findViewById(R.id.home_limit_buy1);
			limitBuy2 = (ImageView) v.findViewById(R.id.home_limit_buy2);
			limitBuy3 = (ImageView) v.findViewById(R.id.home_limit_buy3);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (list != null) {
				for (int n = 0; n < list.size(); n++) {
					if ("1".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy1,
								params, width / 3);
						// Clicks go through onClick, which opens the product kept in the slot's
						// tag.
						limitBuy1.setTag(list.get(n).productId);
						limitBuy1.setOnClickListener(this);
					}
					if ("2".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy2,
								params, width / 3);
						limitBuy2.setTag(list.get(n).productId);
						limitBuy2.setOnClickListener(this);
					}
					if ("3".equals(list.get(n).order1)) {
						mImageFetcher.loadImage(list.get(n).picture, limitBuy3,
								params, width / 3);
						limitBuy3.setTag(list.get(n).productId);
						limitBuy3.setOnClickListener(this);
					}
				}
			}
		}
		return v;
	}

	/**
	 * One banner per subject at full width, with a 5dp top margin (15 px at density 3). A tap
	 * opens the subject's product list, titled with the subject's name.
	 */
	private View getHeadView2(final Subject subject) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.yb_home_fragment_home_item_head_2, null);
		ImageView advice1 = (ImageView) v.findViewById(R.id.home_advice1);
		advice1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(context, AdverProductListActivity.class);
				intent.putExtra("id", subject.id);
				intent.putExtra("title", subject.name);
				startActivity(intent);

			}
		});
		LinearLayout.LayoutParams paramsAdvice = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsAdvice.setMargins(0, (int) (5 * Utils.getDensity(context)), 0, 0);
		mImageFetcher.loadImage(subject.picture, advice1, paramsAdvice, width);
		return v;
	}

	/**
	 * Three images in two widths. Slot 1 uses 0.404 of width; slots 2 and 3 share the 0.595
	 * params. At width 1056 that gives 426 px and 628 px after int truncation.
	 */
	private View getHeadView3(final String title, final List<Subject> list) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.yb_home_fragment_home_item_head_3, null);

		TextView titleTv = (TextView) v.findViewById(R.id.home_czqx_title);
		titleTv.setText(title);
		ImageView czqx1 = (ImageView) v.findViewById(R.id.home_czqx_1);
		ImageView czqx2 = (ImageView) v.findViewById(R.id.home_czqx_2);
		ImageView czqx3 = (ImageView) v.findViewById(R.id.home_czqx_3);
		LinearLayout.LayoutParams paramsczqx1 = new LinearLayout.LayoutParams(
				(int) (width * 0.404), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsczqx2 = new LinearLayout.LayoutParams(
				(int) (width * 0.595), LinearLayout.LayoutParams.WRAP_CONTENT);
		if (list != null) {
			for (int n = 0; n < list.size(); n++) {
				final Subject subject = list.get(n);
				if ("1".equals(list.get(n).order1)) {
					mImageFetcher.loadImage(list.get(n).picture, czqx1,
							paramsczqx1, (int) (width * 0.404));
					czqx1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							intent = new Intent(context,
									AdverProductListActivity.class);
							intent.putExtra("id", subject.id);
							intent.putExtra("title", title);
							startActivity(intent);

						}
					});
				}
				if ("2".equals(list.get(n).order1)) {
					mImageFetcher.loadImage(list.get(n).picture, czqx2,
							paramsczqx2, (int) (width * 0.595));
					czqx2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							intent = new Intent(context,
									AdverProductListActivity.class);
							intent.putExtra("id", subject.id);
							intent.putExtra("title", title);
							startActivity(intent);

						}
					});
				}
				if ("3".equals(list.get(n).order1)) {
					mImageFetcher.loadImage(list.get(n).picture, czqx3,
							paramsczqx2, (int) (width * 0.595));
					czqx3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							intent = new Intent(context,
									AdverProductListActivity.class);
							intent.putExtra("id", subject.id);
							intent.putExtra("title", title);
							startActivity(intent);

						}
					});
				}
			}
		}
		return v;
	}

	/**
	 * 获取头部数据
	 */
	private void getHeadData() {
		// Requests the header subjects for the current shop.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOW_SUBJECTS,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Keeps the raw data for the cache, rebuilds the header, then loads page one of
				// the list. The list is therefore only requested after a successful header
				// response.
				lastCacheInfo_recommed = JsonUtil.getJsonValueByKey(result,
						"data");
				getHeadJsonData(lastCacheInfo_recommed);
				getData(1);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// On failure no list request follows; only the pull state is reset.
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 获取限时购买时间
	 */
	private void getLimitTime() {
		// Requests the begin and end times of the timed sale for the current shop.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SHOW_LIMIT_TIME, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String data = JsonUtil.getJsonValueByKey(result, "data");
				String starTimeStr = JsonUtil.getJsonValueByKey(data,
						"immediateBeginTime");
				String endTimeStr = JsonUtil.getJsonValueByKey(data,
						"immediateEndTime");

				// The difference is treated as milliseconds, because the timer subtracts 1000 per
				// second. E.g. end 4600000 − begin 1000000 = 3600000, one hour; a negative span
				// becomes 0.
				long limitTime = Long.parseLong(endTimeStr)
						- Long.parseLong(starTimeStr);
				if (limitTime < 0) {
					limitTime = 0;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				starLimitBuyTime(limitTime);
			}

			@Override
			public void onResponseFailed(String result) {
				// Unlike the other callbacks, this one does not call super; it only resets the
				// pull state.
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Parses keys type1 to type6 of the subject data, then rebuilds the header blocks and the
	 * pager. It is used for both cached and freshly fetched data.
	 */
	private void getHeadJsonData(String jsonRes) {
		productList1 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type1"), Subject.class);
		productList2 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type2"), Subject.class);
		productList3 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type3"), Subject.class);
		productList4 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type4"), Subject.class);
		productList5 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type5"), Subject.class);
		productList6 = JsonUtil.toObjectList(
				JsonUtil.getJsonValueByKey(jsonRes, "type6"), Subject.class);
		setHeadData();
		initMyViewPager();
	}

	/**
	 * Cancels any running timer so refreshes don't stack countdowns. The first tick runs at delay
	 * 0, so the shown value starts one second below the span. The task runs on the Timer's thread,
	 * so it posts to handler instead of touching views.
	 */
	private void starLimitBuyTime(long time) {
		if (timer != null) {
			timer.cancel();
		}
		limitTime = time;

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				limitTime = limitTime - 1000;
				// At zero the value is clamped and the timer stops; that tick's message still
				// updates the display.
				if (limitTime <= 0) {
					limitTime = 0;
					timer.cancel();
				}
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	/**
	 * Splits milliseconds into unwrapped hours, minutes and seconds, e.g. 3725000 → "1:2:5"; hours
	 * can exceed 23.
	 */
	private String getTimeCountdown(long time) {
		int hour = (int) (time / 1000 / 60 / 60);
		int minu = (int) (time / 1000 / 60 % 60);
		int second = (int) (time / 1000 % 60);
		return hour + ":" + minu + ":" + second;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Pads each part below 10 with a leading zero, so "1:2:5" shows as 01, 02, 05. The
				// catch absorbs the exception raised while no countdown block has been built and
				// limitTime1–3 are null.
				String[] time = getTimeCountdown(limitTime).split(":");
				if (Integer.parseInt(time[0]) < 10) {
					limitTime1.setText("0" + time[0]);
				} else {
					limitTime1.setText(time[0]);
				}
				if (Integer.parseInt(time[1]) < 10) {
					limitTime2.setText("0" + time[1]);
				} else {
					limitTime2.setText(time[1]);
				}
				if (Integer.parseInt(time[2]) < 10) {
					limitTime3.setText("0" + time[2]);
				} else {
					limitTime3.setText(time[2]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 显示缓存数据
	 */
	private void showCacheInfo() {
		// Read errors are swallowed, so a missing cache file just means no cached header. A
		// non-empty cache fills the header before the network answers, and getHeadData then runs
		// in every case.
		try {
			lastCacheInfo_recommed = Utils.readTxtFile(context,
					HOME_RECOMMED_LIST_CACHE);
		} catch (Exception e) {

		}
		if (lastCacheInfo_recommed != null
				&& !lastCacheInfo_recommed.equals("")) {
			getHeadJsonData(lastCacheInfo_recommed);
		}

		// 通知容器更新数据
		projectAdapter.notifyDataSetChanged();
		getHeadData();

	}

	/**
	 * Wires list row taps to the product detail screen.
	 */
	public void event() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position 0 is the list header
				if (position < 1) {
					return;
				}
				Intent intent = new Intent(context, ProductDetailActivity.class);
				// Subtracts 1 because the header occupies list position 0.
				intent.putExtra("productId", productList7.get(position - 1).productId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 获取列表数据
	 */
	private void getData(final int loadType) {
		// 参数
		Map<String, Object> map = new HashMap<String, Object>();
		// The page number itself is sent as the offset.
		map.put("e.offset", pageNo);
		map.put("e.shopId", ContentUtils.getShopId(context));
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SHOW_SUBJECT_7, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Clears the pending flag first, so a later pull is accepted even if parsing below
				// throws.
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "list");
				// Page 1 replaces the list and later pages append to it. Load-more stays on while
				// fewer items than total are loaded: with a total of 25, it stays on at 20 items
				// and turns off at 25.
				if (pageNo == 1) {
					productList7 = JsonUtil
							.toObjectList(res, Subject.class);
				} else {
					productList7.addAll(JsonUtil
							.toObjectList(res, Subject.class));
				}

				int totalCount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						JsonUtil.getJsonValueByKey(result, "data"), "total"));
				if (productList7 != null && productList7.size() >= totalCount) {
					xPullView.setPullLoadEnable(false);
				} else {
					xPullView.setPullLoadEnable(true);
				}
				projectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// A failed load-more takes back its page, so the next pull asks for it again.
				if (loadType == 2) {
					pageNo--;
				}
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * Turns each productList1 entry into an advert carrying only its picture. Size is passed as
	 * display width over density with half that height, e.g. 1080 / 3 = 360 and 180. The slideshow
	 * starts only if it isn't already running, so repeated refreshes don't restart it.
	 */
	private void initMyViewPager() {
		List<Advert> advertListDate = new ArrayList<Advert>();
		if (productList1 != null && !productList1.isEmpty()) {
			for (int n = 0; n < productList1.size(); n++) {
				Advert advert = new Advert();
				advert.showpic = productList1.get(n).picture;
				advertListDate.add(advert);
			}
		}
		int width = (int) (diaplayWidth / Utils.getDensity(context));
		int height = (int) (width * 0.5);
		myViewPager.setAdvertContent(advertListDate, width, height);

		if (!myViewPager.slideShow) {
			myViewPager.setDuration(400);
			myViewPager.starSlideshow();
		}
	}

	/**
	 * Branches that return launch on their own; branches that break set intent and share the
	 * launch at the end. home_3 and home_4 send a logged-out user to login instead. The limit-buy
	 * slots read their productId from the tag set in getHeadView1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imgeview:
			return;
		case R.id.home_upbtn:
			xListView.setSelection(2);
			return;
		case R.id.groupbuy_home_fragment_loadFailedId:
			onRefresh();
			return;
		case R.id.right_location:
			intent = new Intent(context, CityListActivity2.class);
			// Request code 11 goes through the fragment, whose onActivityResult only forwards to
			// super. home_1, home_2 and home_4 use the activity's startActivityForResult with code
			// 15, so those results reach the activity.
			startActivityForResult(intent, 11);
			return;
		case R.id.home_1:
			intent = new Intent(context, RecommGreatListActivity.class);
			getActivity().startActivityForResult(intent, 15);
			return;
		case R.id.home_2:
			intent = new Intent(context, RecommLocalListActivity.class);
			getActivity().startActivityForResult(intent, 15);
			return;
		case R.id.home_3:
			if (!IsLogin.isLogin(context)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(context, MyOrderActivity.class);
			break;
		case R.id.home_4:
			if (!IsLogin.isLogin(context)) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(context, MineCollectionListActivity.class);
			getActivity().startActivityForResult(intent, 15);
			return;
		case R.id.home_limit_buy1:
			intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("productId", (String) v.getTag());
			break;
		case R.id.home_limit_buy2:
			intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("productId", (String) v.getTag());
			break;
		case R.id.home_limit_buy3:
			intent = new Intent(context, ProductDetailActivity.class);
			intent.putExtra("productId", (String) v.getTag());
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Backs the product list with productList7; the count is 0 while it is null. getView inflates
	 * a fresh row on each call and loads the row image at width using recomedParams. getItem and
	 * getItemId are not relied on, because onItemClick reads productList7 directly.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return productList7 == null ? 0 : productList7.size();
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

			View v = LayoutInflater.from(context).inflate(
					R.layout.yb_home_fragment_home_item_xlistview, null);
			TextView nameTv = (TextView) v
					.findViewById(R.id.fragment_home_itme_name);

			TextView desTv = (TextView) v
					.findViewById(R.id.fragment_home_itme_des);

			TextView priceTv = (TextView) v
					.findViewById(R.id.fragment_home_itme_price);
			ImageView ico = (ImageView) v.findViewById(R.id.home_itme_imgico);
			mImageFetcher.loadImage(productList7.get(position).picture, ico,
					recomedParams, width);
			return v;
		}
	}

	/**
	 * Shows a positive count and hides the badge otherwise; nothing happens while noReadMesgTv is
	 * null.
	 */
	public void setNoReadMesgCount(int count) {
		if (count > 0) {
			if (noReadMesgTv != null) {
				noReadMesgTv.setVisibility(View.VISIBLE);
				noReadMesgTv.setText(count + "");
			}
		} else {
			if (noReadMesgTv != null)
				noReadMesgTv.setVisibility(View.GONE);
		}
	}

	/**
	 * True from the start of a refresh or load-more until loadComplete, so that a second pull is
	 * ignored in between.
	 */
	boolean isReflash = false;

	@Override
	public void onRefresh() {
		// Resets to page 1, reloads the header (which chains the list request) and restarts the
		// countdown request.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getHeadData();
			getLimitTime();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			pageNo++;
			getData(2);
		}
	}

	/**
	 * Clears the pending flag and stops both pull indicators. Every success and failure path of
	 * the three requests calls it, except a successful header or countdown response.
	 */
	private void loadComplete() {
		isReflash = false;
		if (xListView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	@Override
	public void onEventMainThread(BaseEvent event) {
		super.onEventMainThread(event);
		// A store change or login re-reads the city name and reloads everything for the new shop.
		if (event.getAction().equals("Store_change")
				|| event.getAction().equals("Login")) {
			locationTv.setText(ContentUtils.getShopCityNameId(context));
			onRefresh();
		}
	}

	@Override
	public void onDestroy() {
		// Persists the latest subject data for the next launch, then cancels the timer so no ticks
		// post after destruction.
		try {
			Utils.saveTxtFile(context, HOME_RECOMMED_LIST_CACHE,
					lastCacheInfo_recommed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
