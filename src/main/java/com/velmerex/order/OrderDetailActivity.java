/*
 * Shows one order loaded from the server: a list header carries the order number, status, amounts,
 * invoice, remark and receiver, and the list rows carry the order's products. onResume calls
 * getData, whose success callback parses the "data" JSON into order and its nested "ordership"
 * object into ordership, refreshes the adapter, then calls setValue to fill the header on the UI
 * thread. The right title icon flips showType between a compact row layout and a detailed one. The
 * header button's action depends on order.status and the payment fields. A confirmed receipt goes
 * through updateOrderState, which reloads the order and sets result code 11.
 */
package com.velmerex.order;

import android.content.Intent;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.login.UserLoginState;
import com.velmerex.mine.UIEva;
import com.velmerex.order.bean.Order;
import com.velmerex.order.bean.Ordership;
import com.velmerex.product.ProductDetailActivity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailActivity extends SkinableActivity implements IXListViewListener,View.OnClickListener {

	protected ListView listView;
	protected XPullView xPullView;
	/**
	 * Header views, all bound in initHead from the inflated list header and filled by setValue.
	 */
	TextView orderNumTv,orderStateTv,orderTotalTv,orderShipPriceTv,sendTimeTv,payTotalTv,
	remarkTv,receiveNameTv,receiveAddressTv,receiveTelTv,receiveCustomerNameTv,invoiceTitleTv,invoiceContentTv;

	/** 缓存Sparse **/
	protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	private int pageNo = 1;

	protected View emptyView;
	private MyAdapter myAdapter;

	/**
	 * Set by onRefresh and onLoadMore and cleared in loadComplete, so a second reload request is
	 * dropped while one is in flight; getData called from onResume neither checks nor sets it.
	 */
	boolean isReflash = false;

	/**
	 * getView reads this to pick the row layout, and onScroll reads it to decide whether
	 * titleLayout shows; only the right title icon changes it.
	 */
	private int showType = 1;//显示类型 1:详情模式 0:列表模式
	private ImageView rightIco;
	private View infoTitleLayout;
	private String orderDate = "";
	private String orderTime = "";

	private View titleLayout;//产品基本信息标题

	private TextView orderTimeTv;//配送时间
	private TextView invoiceTv;//发票
	private TextView payTypeTv;//支付方式
	private TextView totalDescTv;//合计描述
	TextView payBtn;//支付按钮

	private Order order;
	private Ordership ordership;
	private Intent intent;
	private View invoiceLayout;//发票布局
	/**
	 * Copy of the order info heading in the activity layout, outside the list; onScroll shows it
	 * once the list header has scrolled away.
	 */
	private View detailInfoHeadView;//详细数据head
	/**
	 * Replaced in initView by the "orderId" intent extra and sent as e.id; if the extra is absent
	 * getStringExtra returns null, so the "0" default does not survive.
	 */
	private String orderId = "0";//本地id号
	int count = 1;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.yb_order_detail);
	}

	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("订单详情");
		orderId = getIntent().getStringExtra("orderId");
		rightIco = ((ImageView)findViewById(R.id.right_image));
		rightIco.setVisibility(View.VISIBLE);
		rightIco.setImageResource(R.drawable.goodlist_v3_show_type_list);
		rightIco.setOnClickListener(this);
		totalDescTv = (TextView)findViewById(R.id.order_detail_total_desc);

		emptyView = findViewById(R.id.base_listview_emptyLayout);
		emptyView.setVisibility(View.GONE);
		detailInfoHeadView = findViewById(R.id.order_info_head);
		// Looked up before initHead inflates the list header, which reuses this id for
		// infoTitleLayout, so this lookup can only find the copy in the activity layout.
		titleLayout = findViewById(R.id.order_detail_info_titleLayout);
		detailInfoHeadView.setVisibility(View.GONE);
		xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
		// Pull-to-refresh and load-more are both off, so onRefresh is reached only through
		// updateOrderState.
		xPullView.setPullLoadEnable(false);
		xPullView.setPullEnable(false);
		xPullView.setIXListViewListener(this);
		listView = (ListView) findViewById(R.id.base_listview_listviewId);
		// Must run before setAdapter below, because older Android versions throw when a header is
		// added after the adapter is set.
		initHead();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);


	}

	private void initHead() {
		View view =LayoutInflater.from(context).inflate(R.layout.yb_order_detail_head, null);
		// The header occupies list position 0, which the item click handler subtracts before
		// indexing orderProducts.
		listView.addHeaderView(view);
		infoTitleLayout = view.findViewById(R.id.order_detail_info_titleLayout);
		orderNumTv = (TextView)view.findViewById(R.id.order_detail_orderNum);
		orderStateTv = (TextView)view.findViewById(R.id.order_detail_orderState);
		orderTotalTv = (TextView)view.findViewById(R.id.order_detail_total);
		orderShipPriceTv = (TextView)view.findViewById(R.id.order_detail_shipPrice);
		sendTimeTv = (TextView)view.findViewById(R.id.order_detail_sendTime);
		payTotalTv = (TextView)view.findViewById(R.id.order_detail_payTotal);		
		payBtn = (TextView)view.findViewById(R.id.order_detail_payBtn);

		remarkTv= (TextView)view.findViewById(R.id.remark_content);

		invoiceLayout = view.findViewById(R.id.invoice_layout);
		invoiceTitleTv = (TextView)view.findViewById(R.id.invoice_title);		

		receiveNameTv = (TextView)view.findViewById(R.id.order_detail_receve_name);
		receiveTelTv = (TextView)view.findViewById(R.id.order_detail_receve_tel);
		receiveCustomerNameTv = (TextView)view.findViewById(R.id.order_detail_receve_customerName);
		receiveAddressTv = (TextView)view.findViewById(R.id.order_detail_receve_address);

		payBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, for example after
		// OrderPayActivity or UIEva, so the status and button match the server.
		getData();
	}

	private void setValue(){
		// Posts the whole header update to the UI thread, so it runs there whichever thread
		// delivers the HTTP callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The count is the number of product entries, not their quantities: three entries
				// with any amounts read "共3类商品".
				totalDescTv.setText(Html.fromHtml( "共<big><font color=\"#FC683C\">"+order.orderProducts.size()+"</font></big>类商品，总计<big><font color=\"#FC683C\">"+order.amount+"</font></big>元"));
				orderNumTv.setText("订单编号："+order.orderNo);
				orderTotalTv.setText("商品金额："+order.amount);
				orderShipPriceTv.setText("运费金额：￥"+order.fee);
				sendTimeTv.setText("配送日期："+ordership.distributionTime);
				// Only an exact empty string gets the placeholder; a null comment goes straight to
				// setText.
				if("".equals(order.comment)){
					remarkTv.setText("无备注信息");
				}else{
					remarkTv.setText(order.comment);
				}

				//0：货到付款，1：微信支付，2：支付宝支付
				if(order.payType.equals("0")){
					payTotalTv.setText("货到付款支付：￥"+order.amount);
				}else if(order.payType.equals("1")){
					payTotalTv.setText("微信支付：￥"+order.amount);
				}else{
					// Any payType other than "0" and "1" gets this label.
					payTotalTv.setText("支付宝支付：￥"+order.amount);
				}

				//如果等于1 那么发票状态为开，以及发票抬头
				if(order.isInvoice != null){
					if(order.isInvoice.equals("1")){
						invoiceLayout.setVisibility(View.VISIBLE);
						// Only content codes "1" and "2" write text; any other code leaves the
						// layout visible with whatever text it held before.
						if(order.invoiceContent.equals("1")){
							setInvoiceInfo("发票抬头："+order.invoiceHeader+"\n发票内容：水果\n寄送方式：随货");
						}else if(order.invoiceContent.equals("2")){
							setInvoiceInfo("发票抬头："+order.invoiceHeader+"\n发票内容：食品\n寄送方式：随货");							
						}

					}else{
						// The layout's visibility is not changed here; only the text says no
						// invoice is needed.
						setInvoiceInfo("不需要");
					}
				}else{
					setInvoiceInfo("不需要");
				}


				receiveNameTv.setText(ordership.shipname);
				receiveAddressTv.setText("收货地址："+ordership.shipaddress);
				receiveTelTv.setText(ordership.tel);
				// Without this, string concatenation below would print the literal "null" after
				// the label.
				if(ordership.customerName == null){
					ordership.customerName = "";
				}
				receiveCustomerNameTv.setText("客户名称："+ordership.customerName);

				// A status with no case here, such as 3, leaves the text and button as they were.
				// No case sets payBtn back to VISIBLE, so once hidden it stays hidden for this
				// screen even if a later reload changes the status.
				switch(Integer.parseInt(order.status)){
				case 0://未发货
					// A paid order, or a cash-on-delivery one, is waiting to ship and hides the
					// button; an unpaid online order shows 支付 instead.
					if(order.paystatus.equals("y")){
						orderStateTv.setText("订单状态：待发货");
						payBtn.setText("未发货");
						payBtn.setVisibility(View.GONE);
					}else{
						if(order.payType.equals("0")){
							orderStateTv.setText("订单状态：待发货");
							payBtn.setText("未发货");
							payBtn.setVisibility(View.GONE);
						}else{
							orderStateTv.setText("订单状态：待支付");
							payBtn.setText("支付");
						}
					}

					break;
				case 1://已签收
					orderStateTv.setText("订单状态：已签收");
					payBtn.setText("评论");
					break;
				case 2://交易完成
					orderStateTv.setText("订单状态：交易完成");
					payBtn.setVisibility(View.GONE);
					break;
				case 4://交易关闭
					orderStateTv.setText("订单状态：交易关闭");
					payBtn.setVisibility(View.GONE);
					break;
				case 5://已发货
					orderStateTv.setText("订单状态：已发货");
					payBtn.setText("签收");
					break;
				case 6://退单中
					orderStateTv.setText("订单状态：退单中");
					payBtn.setVisibility(View.GONE);
					break;
				case 7://已退单
					orderStateTv.setText("订单状态：已退单");
					payBtn.setVisibility(View.GONE);
					break;
				}

			}
		});
	}

	private void setInvoiceInfo(String content){
		invoiceTitleTv.setText(content);
	}
	/**
	 * 加载数据
	 */
	protected void getData() {
		// Sends the order id with the logged-in user's shop and account id; the response has the
		// order under "data" and the shipping record nested inside it under "ordership".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.id", orderId);//订单id
		map.put("e.shopId", UserLoginState.getUserInfo().shopId);
		map.put("e.accountId", UserLoginState.getUserInfo().id);
		RequestEntity requestEntity = new RequestEntity(URLUtils.ORDER_DETAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Called before parsing so that isReflash is cleared even when the body yields no
				// order.
				loadComplete();
				String orderStr = JsonUtil.getJsonValueByKey(result, "data");
				String orderShipStr = JsonUtil.getJsonValueByKey(orderStr, "ordership");
				order = JsonUtil.toObject(orderStr, Order.class);
				// If the body does not parse into an Order, neither the list nor the header is
				// touched and the previous values stay on screen.
				if(order != null){
					order.setOrderDetail();
					myAdapter.notifyDataSetChanged();
					// Parsed after the adapter refresh because only setValue reads ordership;
					// getView uses order alone.
					ordership = JsonUtil.toObject(orderShipStr, Ordership.class);
					setValue();//设置值
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				loadComplete();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so tapping the first product gives position 1 and
				// index 0 in orderProducts.
				if(position != 0){
					position =position -1;
					Intent intent = new Intent(context,ProductDetailActivity.class);
					intent.putExtra("productId", order.orderProducts.get(position).productID);
					intent.putExtra("catalogID", order.orderProducts.get(position).catalogID);
					context.startActivity(intent);				
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem of 1 or more means the list header has scrolled out of view, so
				// the pinned heading is shown and titleLayout follows showType. The visibility
				// checks skip redundant setVisibility calls on every scroll event.
				if(firstVisibleItem >=1){
					if(showType == 0){
						if(titleLayout.getVisibility() == View.VISIBLE){
							titleLayout.setVisibility(View.GONE);
						}
					}else{
						if(titleLayout.getVisibility() == View.GONE){
							titleLayout.setVisibility(View.VISIBLE);
						}
					}
					if(detailInfoHeadView.getVisibility() == View.GONE){
						detailInfoHeadView.setVisibility(View.VISIBLE);
					}
				}else{
					if(detailInfoHeadView.getVisibility() == View.VISIBLE){
						detailInfoHeadView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image://右边按钮点击
			// Toggles between the detailed mode (1, info rows shown, list icon) and the compact
			// mode (0, info rows hidden, other icon). The adapter refresh then rebuilds every row
			// in the other layout.
			if(showType == 0){
				showType = 1;
				infoTitleLayout.setVisibility(View.VISIBLE);
				rightIco.setImageResource(R.drawable.goodlist_v3_show_type_list);
				if(titleLayout.getVisibility() == View.GONE){
					titleLayout.setVisibility(View.VISIBLE);
				}
			}else {
				showType = 0;
				infoTitleLayout.setVisibility(View.GONE);
				rightIco.setImageResource(R.drawable.goodlist_v3_show_type);
				if(titleLayout.getVisibility() == View.VISIBLE){
					titleLayout.setVisibility(View.GONE);
				}
			}
			myAdapter.notifyDataSetChanged();
			break;

		case R.id.order_detail_payBtn://订单支付按钮
			if(order != null){
				switch(Integer.parseInt(order.status)){
				case 0://未发货
					// A paid, not-yet-shipped order, or a cash-on-delivery one in the branch
					// below, asks for confirmation and then posts status 1.
					if(order.paystatus.equals("y")){
						Dialog.showTopicDialogsCustom("请确认已收到货再签收！", context, new Dialog.DialogClickBack() {

							@Override
							public void define() {
								updateOrderState(order.id,1);	
							}

							@Override
							public void cancel() {

							}
						});
					}else{
						if(order.payType.equals("0")){
							Dialog.showTopicDialogsCustom("请确认已收到货后再签收！", context, new Dialog.DialogClickBack() {

								@Override
								public void define() {
									updateOrderState(order.id,1);	
								}

								@Override
								public void cancel() {

								}
							});
						}else{
							// An unpaid online order opens OrderPayActivity with type 1 and the
							// order's id, number, amount, numeric pay type and delivery time.
							intent = new Intent(this,OrderPayActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("orderId", order.id);//订单id
							intent.putExtra("orderNo",order.orderNo);//订单编号
							intent.putExtra("amount", order.amount);//支付金额
							intent.putExtra("payType", Integer.parseInt(order.payType));//支付方式0：货到付款
							intent.putExtra("sendTime", ordership.distributionTime);
							startActivity(intent);
							setResult(11);
						}

					}

					break;
				case 1://已签收
					// A received order opens UIEva with the order id and its orderdetail.
					Intent intent = new Intent(context,UIEva.class);
					intent.putExtra("orderId", order.id);
					intent.putExtra("orderDetail", order.orderdetail);
					startActivity(intent);
					setResult(11);
					break;
				case 2://交易完成
					break;
				case 4://交易关闭
					break;
				case 5://已发货
					Dialog.showTopicDialogsCustom("请确认已收到货后再签收！", context, new Dialog.DialogClickBack() {

						@Override
						public void define() {
							updateOrderState(order.id,1);		
						}

						@Override
						public void cancel() {

						}
					});
					break;
				case 6://退单中
					break;
				}
			}		
			break;
		}
	}
	/**
	 * 修改状态
	 * @param orderId
	 * @param status
	 */
	private void updateOrderState(String orderId,int status){
		// Posts the new status for the order. On success it reloads through onRefresh, which is
		// skipped if a reload is already running, and sets result code 11, the code every state
		// change on this screen returns.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("e.id", orderId);//订单id
		map.put("e.status", status);
		RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_ORDER_STATE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				onRefresh();
				setResult(11);
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11){
			String title ="";
			if(data!= null){
				title = data.getStringExtra("title");			
			}
			if(title.equals("")){
				invoiceTv.setText("不需要");
			}else{
				invoiceTv.setText(title);
			}
		}else if(requestCode == 15){//点击时间回调
			String time ="";
			if(data!= null){
				time = data.getStringExtra("time");	
			}
			orderTimeTv.setText(time);
		}
	}

	@Override
	public void onRefresh() {
		if(!isReflash){
			isReflash = true;
			pageNo = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if(!isReflash){
			isReflash = true;
			pageNo++;
			getData();
		}
	}

	/**
	 * Runs on both success and failure, so a failed request never leaves isReflash set and blocks
	 * later onRefresh calls.
	 */
	protected void loadComplete() {
		isReflash = false;
		if (listView != null) {
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero until the first successful load, so getView never runs while order is
			// null.
			if(order != null && order.orderProducts != null){
				return order.orderProducts.size();
			}else{
				return 0;
			}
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
			View view = null;
			ViewHolder holder = null;
			ViewHolder2 holder2 = null;
			// In compact mode rows are cached per position in soft references rather than reused
			// through convertView; the cache is never cleared, but each call rebinds the row from
			// the current order.
			if(showType == 0){
				if(cacheSparse.get(position) == null){
					view = null;
				}else{
					view = cacheSparse.get(position).get();
				}
				// The garbage collector may clear a soft reference under memory pressure, so a
				// null from get() also re-inflates the row and caches it again.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.yb_mine_order_list_item, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
					cacheSparse.put(position, new SoftReference<View>(view));
				}else{
					holder = (ViewHolder)view.getTag();
				}
				holder.productName.setText(order.orderProducts.get(position).productName);
				holder.priceTv.setText(Html.fromHtml("￥"+order.orderProducts.get(position).price+"<font color=\"#898989\">元/" + order.orderProducts.get(position).unit + "</font>"));
				mImageFetcher.loadImage(order.orderProducts.get(position).picture, holder.productIco,85,85);
				holder.countTv.setText(Html.fromHtml("<small>X</small>"+order.orderProducts.get(position).number));
			}else if(showType ==1){
			    // Detailed mode inflates a fresh row on every call, with no caching or holder tag.
			    view = LayoutInflater.from(context).inflate(R.layout.yb_mine_order_list_item2, null);
				holder2 = new ViewHolder2(view);
				holder2.productNameTv.setText(order.orderProducts.get(position).productName);
				holder2.productPriceTv.setText(order.orderProducts.get(position).price);
				holder2.productUnitTv.setText(order.orderProducts.get(position).unit);
				holder2.productCountTv.setText(order.orderProducts.get(position).number);
				float price = Float.parseFloat(order.orderProducts.get(position).price);
				// number must parse as an integer and price as a float, or this throws. For
				// example, price "12.5" and number "3" give 37.5, which is passed to
				// Utils.keepDecimal with 2.
				holder2.productTotalTv.setText(Utils.keepDecimal(Integer.parseInt(order.orderProducts.get(position).number)*price,2));
			}


			return view;
		}

		/**
		 * Views of the compact row, stored as the row's tag so a cached row is rebound without new
		 * lookups.
		 */
		class ViewHolder {
			TextView productName;//商品名称
			TextView priceTv;//商品价格 
			TextView countTv;//商品数量  
			ImageView productIco;//商品ico
			public ViewHolder(View v) {
				productName = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectName);
				priceTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_price);
				countTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_count);
				productIco = (ImageView)v.findViewById(R.id.mine_order_shoppingcar_ico);
			}
		}
		/**
		 * Views of the detailed row; it is rebuilt each time and never stored as a tag.
		 */
		class ViewHolder2 {
			TextView productNameTv;//商品名称
			TextView productPriceTv;//商品价格 
			TextView productUnitTv;//商品单位 
			TextView productCountTv;//商品数量 
			TextView productTotalTv;//商品总价 
			public ViewHolder2(View v) {
				productNameTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectName);
				productPriceTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectprice);
				productUnitTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectUnit);
				productCountTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectCount);
				productTotalTv = (TextView)v.findViewById(R.id.mine_order_shoppingcar_prodectTotalPrice);
			}
		}
	}

}
