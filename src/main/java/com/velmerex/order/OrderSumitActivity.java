/*
 * Runs the checkout screen for a cart passed in as JSON under the "orderData" extra. The items are
 * listed under a header that holds the address, delivery time, payment type, invoice and remark
 * fields. Each header choice comes from a picker activity that is launched with its own request
 * code; the result is read back in onActivityResult and stored in fields that sumitOrder later
 * sends. The default address is fetched at start and drawn through the Handler. A successful
 * submit opens OrderPayActivity and closes this screen. The right title icon switches the rows
 * between two layouts using showType.
 */
package com.velmerex.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.internet.http.ApiCaller;
import com.internet.http.DefaultHttpCallback;
import com.internet.http.RequestEntity;
import com.obmeza.SkinableActivity;
import com.util.DateTimePickDialogUtil;
import com.util.JsonUtil;
import com.util.TimePickDialogUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.IXListViewListener;
import com.view.XPullView;
import com.velmerex.R;
import com.velmerex.address.AddressEntity;
import com.velmerex.address.AddressManageActivity;
import com.velmerex.login.IsLogin;
import com.velmerex.login.UserLoginState;
import com.velmerex.order.bean.ShoppingCar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every click from the title icon, the submit button and the four header rows goes through the
 * single onClick switch. The pull-list callbacks are wired to getData, but both pull modes are
 * turned off in initView.
 */
public class OrderSumitActivity extends SkinableActivity implements IXListViewListener, View.OnClickListener {

    
    protected ListView listView;
    protected View emptyView;
    protected XPullView xPullView;
    private MyAdapter myAdapter;
    
    /**
     * Holds soft references to row views, keyed by adapter position, and is used only when
     * showType is 0. The collector may clear an entry at any time; getView then sees null and
     * inflates that row again.
     */
    protected SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
    /**
     * Page counter for getData. onRefresh resets it to 1 and onLoadMore increments it before the
     * request is made.
     */
    private int pageNo = 1;
    
    private TextView sumitBtn;
    private List<ShoppingCar> shoppingCarList;
    /**
     * Set only by setTotalPrice, as a two-decimal string. The same string is sent as e.amount and
     * passed to the payment screen.
     */
    private String totalPrice = "0.0";
    /**
     * Sum of every item's total0 count, rebuilt by setTotalPrice and sent as e.quantity.
     */
    private int totalQuantity = 0;
    private TextView totalCountTv;
    
    private View detailInfoHeadView;
    private View titleLayout;
    private ImageView rightIco;
    private TextView invoiceTv;
    private View infoTitleLayout;
    private TextView payTypeTv;
    private TextView orderTimeTv;
    private EditText remarkEdit;
    
    private TextView addressTv;
    private TextView customerNameTv;
    private TextView telTv;
    private TextView nameTv;
    private View addAddressView;
    private View addressLayout;
    /**
     * Stays null until the default address loads or the address picker returns one. sumitOrder
     * blocks submission while it is null or has an empty id.
     */
    private AddressEntity addressEntity;
    
    /**
     * Any message, whatever its what value, only redraws the address block. Both address sources
     * post message 1 after they change addressEntity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            setAddress();
        }
    };
    
    int count = 1;
    /** 是否正在加载数据的标志 */
    boolean isReflash=false;  
    /**
     * 1 selects the table row layout, which shows a per-row total and the column title. 0 selects
     * the image row layout, which uses cacheSparse. Only these two values are ever assigned.
     */
    private int showType = 1;
    // 配送信息
    private String orderDate = "";
    private String orderTime = ""; 
    private int isInvoice = 0;          // 是否需要发票
    private int invoiceContent = 1;     // 发票内容
    private int invoiceType = 1;        // 发票类型
    /**
     * -1 means nothing has been chosen yet. The picker's result codes map to 1 → 2, 2 → 1 and 3 →
     * 0.
     */
    private int payType = -1;           // 支付方式
    
    private TimePickDialogUtil timePickDialogUtil;
    private DateTimePickDialogUtil dateTimePickDialogUtil;
    private String time = "";
    /**
     * An empty value means no delivery time has been picked, and sumitOrder refuses to submit in
     * that case.
     */
    private String date = "";
    private List<String> payTypes;
    
    @Override
    public void setView() {
        setContentView(R.layout.yb_order_sumit);
    }

    @Override
    public void initView() {
        payTypes = new ArrayList<String>();
        payTypes.add("支付宝支付");
        payTypes.add("微信支付");
        dateTimePickDialogUtil = new DateTimePickDialogUtil();
        timePickDialogUtil = new TimePickDialogUtil();
        ((TextView) findViewById(R.id.title_name)).setText("订单结算");
        
        rightIco = (ImageView) findViewById(R.id.right_image);
        rightIco.setVisibility(View.VISIBLE);
        rightIco.setImageResource(R.drawable.goodlist_v3_show_type_list);
        rightIco.setOnClickListener(this);
        
        emptyView = findViewById(R.id.base_listview_emptyLayout);
        emptyView.setVisibility(View.GONE);
        detailInfoHeadView = findViewById(R.id.order_info_head);
        titleLayout = findViewById(R.id.order_detail_info_titleLayout);
        detailInfoHeadView.setVisibility(View.GONE);
        
        xPullView = (XPullView) findViewById(R.id.base_listview_xpullView);
        xPullView.setPullLoadEnable(false);
        xPullView.setPullEnable(false);
        xPullView.setIXListViewListener(this);
        listView = (ListView) findViewById(R.id.base_listview_listviewId);
        
        shoppingCarList = new ArrayList<ShoppingCar>();
        
        sumitBtn = (TextView) findViewById(R.id.mine_order_shoppingcar_sumitOrder);
        totalCountTv = (TextView) findViewById(R.id.mine_order_shoppingcar_totalCount);
        
        // initHead has to run before listView.setAdapter below, because older ListView versions
        // reject addHeaderView once an adapter is set. The default address request is sent after
        // the header views exist, so setAddress has views to fill.
        initHead();
        getDefaultAddress();
        String orderData = getIntent().getStringExtra("orderData");
        // An absent, empty or "[]" extra leaves the empty list from above in place. If parsing
        // returns null, getCount and setTotalPrice treat that as no items.
        if (orderData != null && !"".equals(orderData) && !"[]".equals(orderData)) {
            shoppingCarList = JsonUtil.toObjectList(orderData, ShoppingCar.class);
        }
        setTotalPrice();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
    }
    
    /**
     * Adds quantity × unit price for each item, using vipPrice when a logged-in user's isVip is
     * "1". For example, items (total0 "2", price "3.5") and (total0 "1", price "4") give total
     * 11.0, totalQuantity 3 and 2 categories. A non-numeric total0 or price throws
     * NumberFormatException. The sum is kept as a float before it is formatted.
     */
    private synchronized void setTotalPrice() {
        float total = 0;
        int totalCategory = 0;
        totalQuantity = 0;
        if (shoppingCarList != null) {
            for (ShoppingCar shoppingCar : shoppingCarList) {
                if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
                    total += Integer.parseInt(shoppingCar.total0) * Float.parseFloat(shoppingCar.vipPrice) ;
                } else {
                    total += Integer.parseInt(shoppingCar.total0) * Float.parseFloat(shoppingCar.price) ;
                }
                totalQuantity += Integer.parseInt(shoppingCar.total0);
            }
            totalCategory = shoppingCarList.size();
        }
        totalPrice = Utils.keepDecimal(total, 2);
        // Shows the number of distinct items, not totalQuantity, next to the formatted price.
        totalCountTv.setText(Html.fromHtml("共<big><font color=\"#FC683C\">"+totalCategory+"</font></big>类商品，总计<big><font color=\"#FC683C\">"+totalPrice+"</font></big>元"));
    }

    private void initHead() {
        // The header becomes list row 0, which is why onScroll treats firstVisibleItem >= 1 as
        // meaning the header has scrolled away.
        View headView = LayoutInflater.from(context).inflate(R.layout.yb_order_sumit_head, null);
        listView.addHeaderView(headView);
        // 备注
        remarkEdit = (EditText) headView.findViewById(R.id.sumit_order_remarks);
        // 发票
        invoiceTv = (TextView) headView.findViewById(R.id.order_detail_invoice);
        
        infoTitleLayout = headView.findViewById(R.id.order_detail_info_titleLayout);
        // Starts in the table layout, to match the list icon set in initView.
        showType = 1;
        infoTitleLayout.setVisibility(View.VISIBLE);
        payTypeTv = (TextView) headView.findViewById(R.id.order_detail_payTpye);
        orderTimeTv = (TextView) headView.findViewById(R.id.order_detail_orderTimeTv);
        
        addressTv = (TextView) headView.findViewById(R.id.sumit_order_address_address);
        customerNameTv = (TextView) headView.findViewById(R.id.sumit_order_address_customerName);
        telTv = (TextView) headView.findViewById(R.id.sumit_order_address_tel);
        nameTv = (TextView) headView.findViewById(R.id.sumit_order_address_name);
        addAddressView = headView.findViewById(R.id.sumit_order_address_AddAddress);
        addressLayout = headView.findViewById(R.id.sumit_order_address_Layout);
        
        // Shows the "add address" prompt until setAddress gets an address.
        addAddressView.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        
        headView.findViewById(R.id.order_detail_orderAddress).setOnClickListener(this);
        headView.findViewById(R.id.order_detail_orderTime).setOnClickListener(this);
        headView.findViewById(R.id.order_detail_payType).setOnClickListener(this);
        headView.findViewById(R.id.order_detail_invoiceLayout).setOnClickListener(this);
    }
    
    // 设置收货地址
    private void setAddress() {
        // With an address, fills its four fields and swaps the prompt for the detail block. With
        // null, shows the prompt again.
        if (addressEntity != null) {
            addressTv.setText("收货地址：" + addressEntity.address);
            customerNameTv.setText("客户名称：" + addressEntity.customerName);
            telTv.setText(addressEntity.phone);
            nameTv.setText(addressEntity.name);
            addAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addAddressView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void changeSkin() {
        
    }
    
    /**
     * Requests one page of 15 cart entries with an empty customer id. Neither callback reads the
     * response. Both only call loadComplete, which clears isReflash and stops the pull indicators.
     */
    protected void getData(int type,int pageNo) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        map.put("productOrderBean.customer_id", "");
        RequestEntity requestEntity = new RequestEntity(
                URLUtils.SHOPPING_CAR_LIST, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {
                super.onRequestPrepared();
            }
            
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                loadComplete();
            }
            
            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                loadComplete();
            }
        });
        apiCaller.call(requestEntity, context);
    }
    
    // 提交订单
    protected void sumitOrder() {
        // Checks run in a fixed order: address, then delivery date, then payment type. The first
        // one that is missing shows a toast and nothing is sent. Time is not checked; only date
        // is.
        String addressId = "";
        String remark = remarkEdit.getText().toString();
        if (addressEntity != null) addressId = addressEntity.id;
        if (addressId.equals("")) {
            ToastUtil.showToast(context, "请添加收货地址");
        } else if (date.equals("")) {
            ToastUtil.showToast(context, "请选择配送时间");
        } else if (payType == -1) {
            ToastUtil.showToast(context, "请选择支付方式");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("e.invoiceContent", invoiceContent);
            map.put("e.invoiceType", invoiceType);
            // After an invoice is declined, this text is the "不需要" label set in onActivityResult.
            // It is still sent, but with isInvoice 0.
            map.put("e.invoiceHeader", invoiceTv.getText().toString());
            map.put("e.isInvoice", isInvoice);
            map.put("e.comment", remark);
            map.put("e.shopId", UserLoginState.getUserInfo().shopId);
            map.put("e.payType", payType);
            // The same two-decimal string that setTotalPrice produced and that is passed to the
            // payment screen.
            map.put("e.amount", totalPrice);
            map.put("address.id", addressId);
            map.put("orderShip.distributionDate", date);
            // Sends date and time joined by one space. The date alone goes in distributionDate.
            map.put("orderShip.distributionTime", date + " " + time);
            map.put("e.quantity", totalQuantity);
            map.put("e.accountId", UserLoginState.getUserInfo().id);
            RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_ORDER,map);
            ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
                @Override
                public void onRequestPrepared() {
                    super.onRequestPrepared();
                }
                
                @Override
                public void onResponseSuccess(String result) {
                    super.onResponseSuccess(result);
                    // Result code 12 tells the launching screen that an order was created.
                    // finish() then removes this screen so Back does not return to a submitted
                    // form.
                    setResult(12); 
                    String orderId = JsonUtil.getJsonValueByKey(result, "orderId");
                    String orderNo = JsonUtil.getJsonValueByKey(result, "orderNo");
                    Intent intent = new Intent(context, OrderPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("amount", totalPrice);
                    intent.putExtra("payType", payType);
                    intent.putExtra("sendTime", date + " " + time);
                    startActivity(intent);
                    finish();
                }
                
                @Override
                public void onResponseFailed(String result) {
                    super.onResponseFailed(result);
                    // Failure only resets the pull state; the form and its choices are kept, so
                    // the user can submit again.
                    loadComplete();
                }
            });
            apiCaller.call(requestEntity, context);
        }
    }
    
    @Override
    public void setListener() {
        sumitBtn.setOnClickListener(this);
        // Shows a floating copy of the header (detailInfoHeadView) once the list header scrolls
        // off screen, and hides it when the header is back. The column title follows showType: it
        // is visible for 1 and hidden for 0. Each visibility check avoids calling setVisibility
        // when nothing changes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 1) {
                    if (showType == 0) {
                        if (titleLayout.getVisibility() == View.VISIBLE)
                            titleLayout.setVisibility(View.GONE);
                    } else {
                        if (titleLayout.getVisibility() == View.GONE)
                            titleLayout.setVisibility(View.VISIBLE);
                    }
                    if (detailInfoHeadView.getVisibility() == View.GONE)
                        detailInfoHeadView.setVisibility(View.VISIBLE);
                } else {
                    if (detailInfoHeadView.getVisibility() == View.VISIBLE)
                        detailInfoHeadView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Rows map one-to-one to shoppingCarList. The ListView places the header separately, so
     * positions here start at the first cart item. getItem and getItemId return fixed
     * placeholders.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shoppingCarList != null ? shoppingCarList.size() : 0;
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
            // Neither branch uses convertView. Layout 0 reuses its own cached view for the same
            // position. Layout 1 inflates a fresh view on every call and keeps no holder.
            View view = null;
            if (showType == 0) {
                
                // 用软引用缓存每行的视图
                if (cacheSparse.get(position) == null) {
                    view = null;
                } else {
                    view = cacheSparse.get(position).get();
                }
                
                ViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.yb_mine_order_list_item, null);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                    // The holder is stored as the tag so a cached view can skip findViewById the
                    // next time it is used.
                    cacheSparse.put(position, new SoftReference<View>(view));
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                holder.productName.setText(shoppingCarList.get(position).name);
                if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
                    holder.priceTv.setText(Html
                            .fromHtml("￥"
                                    + shoppingCarList.get(position).vipPrice
                                    + "<font color=\"#898989\">元/"
                                    + shoppingCarList.get(position).unit
                                    + "</font>"));
                } else {
                    holder.priceTv.setText(Html
                            .fromHtml("￥"
                                    + shoppingCarList.get(position).price
                                    + "<font color=\"#898989\">元/"
                                    + shoppingCarList.get(position).unit
                                    + "</font>"));
                }
                // Loads the item's picture into the row icon at 85 × 85.
                mImageFetcher.loadImage(shoppingCarList.get(position).picture, holder.productIco,
                        85, 85);
                holder.countTv.setText(Html.fromHtml("<small>X</small>" + shoppingCarList.get(position).total0));
            } else if (showType == 1) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.yb_mine_order_list_item2, null);
                ViewHolder2 holder = new ViewHolder2(view);
                
                if (IsLogin.isLogin(context) && UserLoginState.getUserInfo().isVip.equals("1")) {
                    holder.productPriceTv.setText(shoppingCarList.get(position).vipPrice);
                    // Row total is quantity × unit price, formatted to two decimals. For example,
                    // total0 "3" and vipPrice "2.5" give 7.50.
                    holder.productTotalTv.setText(Utils.keepDecimal(Integer.parseInt(shoppingCarList.get(position).total0) * Double.parseDouble(shoppingCarList.get(position).vipPrice), 2));
                } else {
                    holder.productPriceTv.setText(shoppingCarList.get(position).price);
                    holder.productTotalTv.setText(Utils.keepDecimal(Integer.parseInt(shoppingCarList.get(position).total0) * Double.parseDouble(shoppingCarList.get(position).price), 2));
                }
                
                holder.productNameTv.setText(shoppingCarList.get(position).name);
                holder.productUnitTv.setText(shoppingCarList.get(position).unit);
                holder.productCountTv.setText(shoppingCarList.get(position).total0);
            }
            return view;
        }

        /**
         * Field lookups for the image row layout, created once per inflated view.
         */
        class ViewHolder {
            TextView productName, priceTv, countTv;
            ImageView productIco;
            
            public ViewHolder(View v) {
                productName = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectName);
                priceTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_price);
                countTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_count);
                productIco = (ImageView) v.findViewById(R.id.mine_order_shoppingcar_ico);
            }
        }
        
        /**
         * Field lookups for the table row layout. A new one is built on every getView call.
         */
        class ViewHolder2 {
            TextView productNameTv,productPriceTv,productUnitTv,productCountTv,productTotalTv;
            
            public ViewHolder2(View v) {
                productNameTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectName);
                productPriceTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectprice);
                productUnitTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectUnit);
                productCountTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectCount);
                productTotalTv = (TextView) v.findViewById(R.id.mine_order_shoppingcar_prodectTotalPrice);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker uses its own request code, matched in onActivityResult: invoice 11, address
        // 16, time 15, payment 13.
        switch (v.getId()) {
            case R.id.right_image:
                // Toggles between the two layouts, updating the icon and both title areas, then
                // rebuilds every row with notifyDataSetChanged.
                if (showType == 0) {
                    showType = 1;
                    infoTitleLayout.setVisibility(View.VISIBLE);
                    rightIco.setImageResource(R.drawable.goodlist_v3_show_type_list);
                    if (titleLayout.getVisibility() == View.GONE) titleLayout.setVisibility(View.VISIBLE);
                } else {
                    showType = 0;
                    infoTitleLayout.setVisibility(View.GONE);
                    rightIco.setImageResource(R.drawable.goodlist_v3_show_type);
                    if (titleLayout.getVisibility() == View.VISIBLE) titleLayout.setVisibility(View.GONE);
                }
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.order_detail_invoiceLayout:
                Intent intent = new Intent(this, InvoiceActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.order_detail_orderAddress:
                Intent addressIntent = new Intent(this, AddressManageActivity.class);
                addressIntent.putExtra("type", 1);
                startActivityForResult(addressIntent, 16);
                break;
            case R.id.mine_order_shoppingcar_sumitOrder:
                sumitOrder();
                break;
            case R.id.order_detail_orderTime:
                Intent timeIntent = new Intent(this, DataTimePicker.class);
                startActivityForResult(timeIntent, 15);
                break;
            case R.id.order_detail_payType:
                Intent payTypeIntent = new Intent(context, PayTypeChoseActivity.class);
                startActivityForResult(payTypeIntent, 13);
                break;
            default:
                break;
        }
    }
    
    /**
     * Sends the logged-in account id, reads the "data" value from the response and parses it as an
     * AddressEntity. The handler then redraws the address block.
     */
    private void getDefaultAddress() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accountId", UserLoginState.getUserInfo().id);
        RequestEntity requestEntity = new RequestEntity(URLUtils.GET_DEFAULT_ADDRESS, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                String addressListStr = JsonUtil.getJsonValueByKey(result, "data");
                addressEntity = JsonUtil.toObject(addressListStr, AddressEntity.class);
                handler.sendEmptyMessage(1);
            }
        });
        apiCaller.call(requestEntity, context);
    }

    @Override
    public void onRefresh() {
        // Starts only when no load is pending. Page 1 is requested again.
        if (!isReflash){  
            isReflash=true;  
            pageNo = 1;
            getData(1,pageNo);  
        }  
    }

    @Override
    public void onLoadMore() {
        // Starts only when no load is pending. The page number is increased before the request.
        if(!isReflash){         
            isReflash=true;  
            pageNo++;  
            getData(2,pageNo);
        }  
    }
    
    /** 获取数据后停止刷新和加载更多 */
    protected void loadComplete() {
        isReflash = false;
        // The null check is on listView, but both stop calls go to xPullView.
        if (listView != null) {
            xPullView.stopRefresh();
            xPullView.stopLoadMore();
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invoice result is a "title" string shaped as header&&type&&content. For example,
        // "Header&&2&&1" gives label "Header", invoiceType 2, invoiceContent 1 and isInvoice 1.
        // Fewer than three parts, or parts that are not numbers, throw. A missing or empty title
        // means no invoice; the old type and content values are kept.
        if (requestCode == 11) {
            String title = "";
            if (data != null)
                title = data.getStringExtra("title");
            if (title != null && !title.equals("")) {
                isInvoice = 1;
                String[] content = title.split("&&");
                invoiceTv.setText(content[0]);
                invoiceType = Integer.parseInt(content[1]);
                invoiceContent = Integer.parseInt(content[2]);
            } else {
                invoiceTv.setText("不需要");
                isInvoice = 0;
            }
        } else if (requestCode == 15) {
            // Date and time are replaced only when data is present. The label is rewritten either
            // way and shows whatever the fields already held.
            if (data != null) {
                date = data.getStringExtra("date");
                time = data.getStringExtra("time");
            }
            orderTimeTv.setText(date + " " + time);
        } else if (requestCode == 13) {
            // Any other result code leaves payType unchanged. This includes the canceled code when
            // the picker is closed with Back.
            switch (resultCode) {
                case 1:
                    payTypeTv.setText("支付宝支付");
                    payType = 2;
                    break;
                case 2:
                    payTypeTv.setText("微信支付");
                    payType = 1;
                    break;
                case 3:
                    payTypeTv.setText("货到付款");
                    payType = 0;
                    break;
            }
        } else if (requestCode == 16) {
            // Only result code 12 with data replaces the address. Any other return keeps the
            // current address.
            if (resultCode == 12 && data != null) {
                addressEntity = (AddressEntity) data.getSerializableExtra("address");
                handler.sendEmptyMessage(1);
            }
        }
    }
}
